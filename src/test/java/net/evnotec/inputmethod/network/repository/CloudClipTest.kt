package net.evnotec.inputmethod.network.repository

import android.view.View
import com.evnotec.inputmethod.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.evnotec.inputmethod.BackendRun
import net.evnotec.inputmethod.clipboard.ClipboardManageActivity
import net.evnotec.inputmethod.db.ClipData
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.utils.CrossPlatformTextUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** N6: the cloud clips of a signed-in user, the cross-device paste, and the manage screen of the local clips. */
@RunWith(RobolectricTestRunner::class)
class CloudClipTest {

    @Test
    fun cloudClipsAndCrossDevicePaste() {
        val phone = "13800000002"
        val server = BackendRun.start()
        val repos = EntryPointAccessors.fromApplication(RuntimeEnvironment.getApplication(), RepositoryEntryPoints::class.java)
        val clips = repos.cloudClipRepository()
        try {
            server.addAccount(phone, "abc123", "剪贴板用户")
            runBlocking(Dispatchers.IO) {
                assertEquals(403, clips.cloudClips().first().code)
                BackendRun.signIn(server, phone)
                assertTrue(clips.addToCloud("第一条").first().data!!)
                assertTrue(clips.addToCloud("第二条").first().data!!)
                val list = clips.cloudClips().first().data!!
                assertEquals(listOf("第二条", "第一条"), list.map { it.clipData })
                assertTrue(clips.deleteFromCloud(list[1].id).first().isSuccessful)
                assertEquals(listOf("第二条"), server.cloudClipsOf(phone))

                val long = "另一台设备上复制的文字。".repeat(20)
                server.setCrossDeviceClip(phone, long)
                val pasted = repos.crossDeviceCopyRepository().pasteCrossDevice().first()
                assertEquals(long, CrossPlatformTextUtils.processDownloadText(pasted.data!!))
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun manageScreenListsAndDeletesClips() {
        val clips = EntryPointAccessors.fromApplication(RuntimeEnvironment.getApplication(), RepositoryEntryPoints::class.java).clipDataRepository()
        runBlocking(Dispatchers.IO) {
            clips.insert(ClipData().apply { clipData = "复制的第一段"; updateTime = 1 })
            clips.insert(ClipData().apply { clipData = "复制的第二段"; updateTime = 2 })
        }
        val screen = Robolectric.buildActivity(ClipboardManageActivity::class.java).setup().get()
        BackendRun.until("the clips") { screen.binding.list.adapter?.itemCount == 2 }
        screen.binding.selectAll.performClick()
        assertTrue(screen.binding.delete.isEnabled)
        screen.binding.delete.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ok).performClick()
        BackendRun.until("the deletion") { screen.binding.list.visibility == View.GONE }
        assertEquals(0, runBlocking(Dispatchers.IO) { clips.findAll().first().size })
    }
}
