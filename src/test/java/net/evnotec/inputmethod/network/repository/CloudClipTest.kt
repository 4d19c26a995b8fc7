/*
 * Exercises clipboard features against a running backend through the repositories of the Hilt
 * graph and through the input method's panels. The first test shows that cloud clips need a
 * signed-in user, come back newest first, can be deleted, and that a cross-device paste
 * round-trips long text through processDownloadText; it then picks a cloud clip from the keyboard
 * menu. The second registers a content provider for the screen reader's clipboard, pastes from the
 * history panel, switches the clipboard source in settings so copies made in other apps are
 * listed, and finally deletes one of them from the manage screen. Each test stops its backend in a
 * finally block.
 */
package net.evnotec.inputmethod.network.repository

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.evnotec.inputmethod.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.evnotec.inputmethod.BackendRun
import net.evnotec.inputmethod.ImeHarness
import net.evnotec.inputmethod.clipboard.ClipboardManageActivity
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.ui.settings.UserDictionaryActivity
import net.evnotec.inputmethod.utils.CrossPlatformTextUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog

/** The cloud clips of a signed-in user and their panel, the cross-device paste, the history panel of the screen reader's and of the own clipboard, and the manage screen of the local clips. */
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
                // Before sign-in the server answers 403.
                assertEquals(403, clips.cloudClips().first().code)
                BackendRun.signIn(server, phone)
                assertTrue(clips.addToCloud("第一条").first().data!!)
                assertTrue(clips.addToCloud("第二条").first().data!!)
                val list = clips.cloudClips().first().data!!
                // Newest first: the second clip added is listed before the first.
                assertEquals(listOf("第二条", "第一条"), list.map { it.clipData })
                // list[1] is the older clip, 第一条, so only 第二条 stays on the server.
                assertTrue(clips.deleteFromCloud(list[1].id).first().isSuccessful)
                assertEquals(listOf("第二条"), server.cloudClipsOf(phone))

                // 20 copies of the sentence, long enough that the paste must carry the whole text.
                val long = "另一台设备上复制的文字。".repeat(20)
                server.setCrossDeviceClip(phone, long)
                val pasted = repos.crossDeviceCopyRepository().pasteCrossDevice().first()
                assertEquals(long, CrossPlatformTextUtils.processDownloadText(pasted.data!!))
            }
            val ime = ImeHarness.start("26")
            ime.tap("菜单")
            ime.tap("云收藏")
            // The cloud panel fills from the server asynchronously, so the row is awaited before
            // it is picked.
            BackendRun.until("the cloud clip row") { ime.candidates().contains("第二条") }
            ime.pick("第二条")
            assertEquals("第二条", ime.text())
        } finally {
            server.stop()
        }
    }

    @Test
    fun historyPanelPastesAClipAndTheManageScreenDeletesAShownOne() {
        // The screen reader's clipboard (another app) serves the history panel: text, then id.
        ShadowContentResolver.registerProviderInternal("net.evnotec.soundback.providers.ClipData", object : ContentProvider() {
            override fun onCreate() = true
            // Each query returns one row with the column order text then id; the id 7 is only a
            // key.
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
                MatrixCursor(arrayOf("clip_text", "_id")).apply { addRow(arrayOf<Any>("读屏里复制的一段", 7)) }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, v: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            // Reports one row changed for any update and deletes nothing.
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 1
        })
        val server = BackendRun.start()
        try {
            val ime = ImeHarness.start("26")
            ime.tap("剪贴板")
            BackendRun.until("the clip row") { ime.candidates().contains("读屏里复制的一段") }
            ime.pick("读屏里复制的一段")
            assertEquals("读屏里复制的一段", ime.text())
            // Leaves the clipboard panel so it can be opened again after the source switch.
            ime.keyboard.findViewById<View>(R.id.back).performClick()

            // Switched to the input method's own clipboard, the panel lists what was copied in other apps.
            val dictionary = Robolectric.buildActivity(UserDictionaryActivity::class.java).setup().get()
                .supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
            // Toggling this preference switches the panel to the input method's own clipboard.
            dictionary.findPreference<TwoStatePreference>(dictionary.getString(R.string.pref_clipboard_source_key))!!.performClick()
            val copied = ime.ime.getSystemService(ClipboardManager::class.java)
            copied.setPrimaryClip(ClipData.newPlainText(null, "会议改到三点"))
            copied.setPrimaryClip(ClipData.newPlainText(null, "带上合同"))
            // Copies reach the input method's queue asynchronously; two copies mean both were
            // seen.
            BackendRun.until("the copies") { ime.ime.clipboard.clipQueue.size == 2 }
            ime.tap("剪贴板")
            assertTrue(ime.candidates().containsAll(listOf("会议改到三点", "带上合同")))
            ime.pick("会议改到三点")
            // The pick appends to the text already in the field.
            assertEquals("读屏里复制的一段会议改到三点", ime.text())
        } finally {
            server.stop()
        }

        val clips = EntryPointAccessors.fromApplication(RuntimeEnvironment.getApplication(), RepositoryEntryPoints::class.java).clipDataRepository()
        val screen = Robolectric.buildActivity(ClipboardManageActivity::class.java).setup().get()
        val list = screen.binding.list
        // Finds a row among the laid-out children that is shown and displays this text, or null.
        fun row(text: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.isShown && it.findViewById<TextView>(R.id.data).text == text }
        BackendRun.until("the rows") { row("会议改到三点") != null && row("带上合同") != null }
        // Selecting a row enables delete; the confirmation dialog's OK removes it.
        row("会议改到三点")!!.performClick()
        assertTrue(screen.binding.delete.isEnabled)
        screen.binding.delete.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ok).performClick()
        BackendRun.until("the deletion") { row("会议改到三点") == null }
        // The local store held both copies, and only the one not deleted remains.
        assertEquals(listOf("带上合同"), runBlocking(Dispatchers.IO) { clips.findAll().first().map { it.clipData } })
    }
}
