package net.evnotec.inputmethod.worker

import androidx.work.ListenableWorker
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import net.evnotec.inputmethod.BackendRun
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.db.CommonWord
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 7: the automatic word backup runs for members only; membership is what the server says. */
@RunWith(RobolectricTestRunner::class)
class WordBackupWorkerTest {

    @Test
    fun automaticBackupOnlyForMembers() {
        val app = RuntimeEnvironment.getApplication()
        val phone = "13800000003"
        val server = BackendRun.start()
        try {
            server.addAccount(phone, "abc123", "自动备份")
            BackendRun.signIn(server, phone)
            GlobalVariables.autoBackupDict = true
            val words = EntryPointAccessors.fromApplication(app, RepositoryEntryPoints::class.java).commonWordsRepository()
            runBlocking(Dispatchers.IO) {
                words.insert(CommonWord().apply { content = "稍后回电" })
                assertEquals(ListenableWorker.Result.failure(), WordBackupWorker.backup(app))
                assertNull(server.userDictOf(phone))
                server.setVipEndTime(phone, "2099-12-31")
                assertEquals(ListenableWorker.Result.success(), WordBackupWorker.backup(app))
                assertNotNull(server.userDictOf(phone))
            }
        } finally {
            GlobalVariables.autoBackupDict = false
            WordBackupWorker.lastBackupMillis = 0
            server.stop()
        }
    }
}
