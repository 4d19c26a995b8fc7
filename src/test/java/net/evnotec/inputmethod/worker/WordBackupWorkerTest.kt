/*
 * Checks the automatic backup of the word store through WordBackupWorker. With the auto-backup
 * preference on, creating the input method enqueues a unique work named "WordBackupWork". A direct
 * call to backup for a non-member fails and uploads nothing. Once the account is a member, the
 * enqueued work is started by its id and the test waits for the upload. The local common word is
 * then deleted and restored through the backup screen. The finally block resets the statics the
 * test touched, since they outlive it.
 */
package net.evnotec.inputmethod.worker

import android.view.View
import androidx.startup.InitializationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.evnotec.inputmethod.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.evnotec.inputmethod.BackendRun
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.db.CommonWord
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.ui.user.BackupAndRecoverActivity
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** With automatic backup on, the input method enqueues the word backup; it uploads for members only, and a restore reads it back. */
@RunWith(RobolectricTestRunner::class)
class WordBackupWorkerTest {

    @Test
    fun automaticBackupOnlyForMembers() {
        val app = RuntimeEnvironment.getApplication()
        val phone = "13800000003"
        // as at process start, the manifest's start-up provider initialises WorkManager (Robolectric starts no provider itself)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.evnotec.inputmethod.androidx-startup")
        val server = BackendRun.start()
        try {
            server.addAccount(phone, "abc123", "自动备份")
            BackendRun.signIn(server, phone)
            // The preference is on before the service is created, so creating the service finds
            // automatic backup enabled and enqueues the work.
            SharedPreferencesUtils.getSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_auto_backup_dict_key), true).commit()
            val words = EntryPointAccessors.fromApplication(app, RepositoryEntryPoints::class.java).commonWordsRepository()
            runBlocking(Dispatchers.IO) { words.insert(CommonWord().apply { content = "稍后回电" }) }
            val ime = Robolectric.buildService(EvnotecIme::class.java).create().get()
            // The direct call runs before the account is a member: it returns failure and the
            // server stores no dictionary for the phone.
            runBlocking(Dispatchers.IO) { assertEquals(ListenableWorker.Result.failure(), WordBackupWorker.backup(app)) }
            assertNull(server.userDictOf(phone))

            server.setVipEndTime(phone, "2099-12-31")
            // single() fails unless exactly one work exists under that unique name.
            val work = WorkManager.getInstance(ime).getWorkInfosForUniqueWork("WordBackupWork").get().single()
            // what the job scheduler does once the constraints hold
            WorkManagerImpl.getInstance(ime).startWork(work.id.toString())
            // The upload happens after the member end date is set, so it is the member check that
            // now lets it through.
            BackendRun.until("the automatic backup") { server.userDictOf(phone) != null }

            runBlocking(Dispatchers.IO) { words.delete(words.findAll().first()) }
            val screen = Robolectric.buildActivity(BackupAndRecoverActivity::class.java).setup().get()
            // Only the user dictionary is selected for recovery, and it carries the common words
            // back.
            screen.binding.userDict.isChecked = true
            BackendRun.until("the backup info") { screen.binding.lastBackupTime.text.isNotEmpty() }
            screen.binding.buttonRecover.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ok).performClick()
            BackendRun.until("the recovery") { screen.binding.buttonRecover.isEnabled }
            assertEquals(listOf("稍后回电"), runBlocking(Dispatchers.IO) { words.findAll().first().map { it.content } })
        } finally {
            // These statics keep their values across tests, so the auto-backup flag, the last
            // backup time and the service instance are reset here.
            GlobalVariables.autoBackupDict = false
            WordBackupWorker.lastBackupMillis = 0
            ReflectionHelpers.setStaticField(EvnotecIme::class.java, "instance", null)
            server.stop()
        }
    }
}
