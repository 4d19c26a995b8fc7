/*
 * Runs the backup screen end to end against the backend server that BackendRun starts, plus one
 * failing request. The round trip signs in, sets a preference, inserts a common word through the
 * Room repository and adds a user word through the created input method, then backs all three up.
 * It then changes all three and recovers them, checking that each value comes back.
 * BackendRun.until blocks until its condition holds; the tests use it for every asynchronous
 * server answer. open() prepares each screen: both checkboxes are set and the first answer has
 * arrived.
 */
package net.evnotec.inputmethod.ui.user

import android.view.View
import android.widget.TextView
import com.evnotec.inputmethod.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.evnotec.inputmethod.BackendRun
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.PolicyManager
import net.evnotec.inputmethod.db.CommonWord
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.vo.DictWord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** Settings, user words (through the running input method) and common words (Room) go to the server and come back. */
@RunWith(RobolectricTestRunner::class)
class BackupAndRecoverTest {

    @Test
    fun backupThenRecover() {
        val app = RuntimeEnvironment.getApplication()
        val phone = "13800000001"
        val server = BackendRun.start()
        val service = Robolectric.buildService(EvnotecIme::class.java)
        try {
            server.addAccount(phone, "abc123", "备份用户")
            BackendRun.signIn(server, phone)
            val prefs = SharedPreferencesUtils.getSharedPreferences(app)
            val key = app.getString(R.string.pref_chinese_association_key)
            // The preference is saved as false so that flipping it to true later shows whether
            // recovery restores it.
            prefs.edit().putBoolean(key, false).commit()
            val words = EntryPointAccessors.fromApplication(app, RepositoryEntryPoints::class.java).commonWordsRepository()
            runBlocking(Dispatchers.IO) { words.insert(CommonWord().apply { content = "我在路上" }) }
            PolicyManager.init(app)
            val ime = service.create().get()
            // The same id goes to deleteUserDb below, so this word is removed and then expected
            // back after recovery.
            ime.addToUserDb2(31088, listOf(DictWord().apply { inPhr = "测试词"; inPys = "ce'shi'ci"; freq = 5 }))

            val backup = open()
            backup.binding.buttonBackup.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ok).performClick()
            // The backup button is disabled while the backup runs, so its re-enabling marks the
            // end.
            BackendRun.until("the backup") { backup.binding.buttonBackup.isEnabled }
            // The result title lists one line per part backed up: settings, user dictionary and
            // common words.
            assertEquals("设置 : 备份成功;\n用户词库 : 备份成功;\n常用语 : 备份成功;", dialogTitle())
            // The uploaded settings text holds the preference key in quotes.
            assertTrue(server.settingsOf(phone).contains("\"$key\""))
            val archive = server.userDictOf(phone)
            assertNotEquals("the word archive is stored encrypted", 'P'.code.toByte(), archive[0])

            // All three parts are changed, so recovery has something to undo, and the emptied user
            // dictionary is checked before recovering.
            prefs.edit().putBoolean(key, true).commit()
            runBlocking(Dispatchers.IO) { words.delete(words.findAll().first()) }
            ime.deleteUserDb(31088)
            assertTrue(ime.getUserDb()["pys"]!!.isEmpty())

            val recover = open()
            // Recovery waits until the screen has loaded a version for the backed-up settings.
            BackendRun.until("the backed-up settings") { recover.model.backupSettings.version != null }
            recover.binding.buttonRecover.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ok).performClick()
            BackendRun.until("the recovery") { recover.binding.buttonRecover.isEnabled }
            // The recovery title reports settings and, on a single line, user dictionary and
            // common words.
            assertEquals("设置 : 恢复成功;\n用户词库和常用语 : 恢复成功;", dialogTitle())
            assertFalse(prefs.getBoolean(key, true))
            assertEquals(listOf("我在路上"), runBlocking(Dispatchers.IO) { words.findAll().first().map { it.content } })
            assertEquals(listOf("测试词"), ime.getUserDb()["pys"]!!.map { it.inPhr })
        } finally {
            // the service ends with the test (its onDestroy needs the input view, not made here)
            ReflectionHelpers.setStaticField(EvnotecIme::class.java, "instance", null)
            server.stop()
        }
    }

    @Test
    fun failedRequestShowsItsMessage() {
        // no token: the server answers 403, the screen says why and offers nothing to restore
        val server = BackendRun.start()
        try {
            val screen = open()
            assertFalse(screen.binding.buttonRecover.isEnabled)
            assertEquals("登录已失效，请重新登录", dialogTitle())
        } finally {
            server.stop()
        }
    }

    /**
     * Results and errors are both read from the title view of the latest dialog.
     */
    private fun dialogTitle() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString()

    /**
     * The two checkboxes choose what is backed up or recovered. The wait ensures the first request
     * has been answered. In the failing test, the backup time text is filled even though the
     * request failed.
     */
    private fun open(): BackupAndRecoverActivity {
        val screen = Robolectric.buildActivity(BackupAndRecoverActivity::class.java).setup().get()
        screen.binding.settings.isChecked = true
        screen.binding.userDict.isChecked = true
        BackendRun.until("the backup info") { screen.binding.lastBackupTime.text.isNotEmpty() }
        return screen
    }
}
