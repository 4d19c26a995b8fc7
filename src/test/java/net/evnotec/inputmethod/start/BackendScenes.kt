/*
 * Runs the start command's backend scenes in sequence against one backend server the caller
 * supplies. run adds one account, and account then signs it in, logs out and signs in again
 * through the SoundBack code, so the later scenes run as that signed-in user. Each scene drives
 * real activities or the input method service under Robolectric, waits with until for asynchronous
 * server replies, and passes screens and dialogs to StartProgram.show under scene names; println
 * lines and toasts report what the run saw.
 */
package net.evnotec.inputmethod.start

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evnotec.inputmethod.R
import com.evnotec.inputmethod.ttapi.SoundBackEntryActivity
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.evnotec.inputmethod.BackendRun.until
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.PolicyManager
import net.evnotec.inputmethod.db.CommonWord
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.server.BackendStandIn
import net.evnotec.inputmethod.ui.AboutActivity
import net.evnotec.inputmethod.ui.AppInstallActivity
import net.evnotec.inputmethod.ui.AppUpdateActivity
import net.evnotec.inputmethod.ui.SoundBackLoginApi
import net.evnotec.inputmethod.ui.dict.CellDictActivity
import net.evnotec.inputmethod.ui.dict.OnlineWordBankFragment
import net.evnotec.inputmethod.ui.user.BackupAndRecoverActivity
import net.evnotec.inputmethod.ui.user.InnerTestActivity
import net.evnotec.inputmethod.ui.user.UserCenterActivity
import net.evnotec.inputmethod.ui.user.login.LoginActivity
import net.evnotec.inputmethod.ui.user.login.LoginByFragment
import net.evnotec.inputmethod.ui.user.login.LoginFragment
import net.evnotec.inputmethod.utils.CrossPlatformTextUtils
import net.evnotec.inputmethod.vo.DictWord
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The start command's backend scenes, against the backend stand-in the run started. */
object BackendScenes {
    private const val PHONE = "13800000000"
    /**
     * Read on each use, so it always refers to the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Order matters: account must come first because the cloud clip scene relies on the session it
     * leaves.
     */
    @JvmStatic
    fun run(server: BackendStandIn) {
        server.addAccount(PHONE, "abc123", "演示用户")
        account(server)
        backup()
        update(server)
        cloudClips(server)
        cellDicts(server)
    }

    /** Phone and password (a wrong one first), user centre, logout, SoundBack code, inner test. */
    private fun account(server: BackendStandIn) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        StartProgram.show("login_by", login.window.decorView)
        (login.supportFragmentManager.findFragmentById(android.R.id.content) as LoginByFragment).binding.loginAccount.performClick()
        val form = login.supportFragmentManager.findFragmentById(android.R.id.content) as LoginFragment
        form.binding.editPhone.setText(PHONE)
        // A wrong password first, so the server's refusal produces a toast.
        form.binding.editPassword.setText("abc124")
        form.binding.buttonLogin.performClick()
        until("the server's answer") { ShadowToast.getTextOfLatestToast() != null }
        toast()
        StartProgram.show("login_account", login.window.decorView)
        form.binding.editPassword.setText("abc123")
        form.binding.buttonLogin.performClick()
        // A successful login finishes the activity and starts the user centre, taken from
        // nextStartedActivity.
        until("login") { login.isFinishing }
        toast()
        val centre = userCentre(shadowOf(login).nextStartedActivity)
        centre.binding.logout.performClick()
        StartProgram.show("logout_dialog", ShadowDialog.getLatestDialog().window!!.decorView)
        // Confirming the logout dialog signs the user out before the SoundBack login.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ok).performClick()

        // the SoundBack app (outside) answers the login request through its entry activity
        val request = Intent(SoundBackLoginApi.ACTION_LOGIN).setPackage(SoundBackLoginApi.SOUNDBACK_PACKAGE)
        // Registers an activity for the login intent so the request to SoundBack resolves and is
        // started.
        shadowOf(app.packageManager).addResolveInfoForIntent(request, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = SoundBackLoginApi.SOUNDBACK_PACKAGE; name = "Login" }
        })
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        (again.supportFragmentManager.findFragmentById(android.R.id.content) as LoginByFragment).binding.loginBy.performClick()
        println("=== login by SoundBack asked " + shadowOf(again).nextStartedActivity.action)
        // The entry activity is started as if SoundBack answered with RESULT_OK and a code the
        // server issued for this phone, which completes the login.
        Robolectric.buildActivity(SoundBackEntryActivity::class.java, Intent()
            .putExtra("net.evnotec.intent.extra.RESULT_CODE", Activity.RESULT_OK)
            .putExtra("net.evnotec.intent.extra.RESULT", server.issueSoundBackCode(PHONE))).setup()
        until("login") { again.isFinishing }
        userCentre(shadowOf(again).nextStartedActivity)

        val inner = Robolectric.buildActivity(InnerTestActivity::class.java).setup().get()
        // The code is loaded asynchronously when the screen opens, so it is awaited before the
        // check.
        until("the inner-test code") { inner.code != null }
        // the run approves nothing: the check answers "not approved"
        inner.checkInnerTest()
        // The button is enabled again once the check has answered.
        until("the check") { inner.binding.buttonInnerTest.isEnabled }
        toast()
        StartProgram.show("inner_test", inner.window.decorView)
    }

    private fun userCentre(intent: Intent): UserCenterActivity {
        val centre = Robolectric.buildActivity(UserCenterActivity::class.java, intent).setup().get()
        // The nickname fills in after the user is fetched, so showing waits for it.
        until("the user") { centre.binding.nickname.text.isNotEmpty() }
        StartProgram.show("user_center", centre.window.decorView)
        return centre
    }

    /** Back up settings, a user word (through the running input method) and a common word, then restore them. */
    private fun backup() {
        // Creates the service without an input view, which is enough to add a user word.
        PolicyManager.init(app)
        val service = Robolectric.buildService(EvnotecIme::class.java)
        val ime = service.create().get()
        ime.addToUserDb2(31088, listOf(DictWord().apply { inPhr = "演示词"; inPys = "yan'shi'ci"; freq = 5 }))
        val words = EntryPointAccessors.fromApplication(app, RepositoryEntryPoints::class.java).commonWordsRepository()
        runBlocking(Dispatchers.IO) { words.insert(CommonWord().apply { content = "我马上到" }) }
        // Both steps use the same flow on a fresh screen: wait for the backup info, tick settings
        // and user dictionary, press the button, confirm, and wait for the button to be enabled
        // again.
        for (step in listOf("backup", "recover")) {
            val screen = Robolectric.buildActivity(BackupAndRecoverActivity::class.java).setup().get()
            until("the backup info") { screen.binding.lastBackupTime.text.isNotEmpty() && screen.model.backup.userKey != null }
            screen.binding.settings.isChecked = true
            screen.binding.userDict.isChecked = true
            val button = if (step == "backup") screen.binding.buttonBackup else screen.binding.buttonRecover
            button.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ok).performClick()
            until(step) { button.isEnabled }
            StartProgram.show(step, screen.window.decorView)
            StartProgram.show(step + "_result", ShadowDialog.getLatestDialog().window!!.decorView)
            ShadowDialog.getLatestDialog().dismiss()
        }
        // Prints the phrases found under the pys key after the restore.
        println("=== user words after restore " + ime.getUserDb()["pys"]!!.map { it.inPhr })
        // the service ends with the scene (its onDestroy needs the input view, not made here)
        ReflectionHelpers.setStaticField(EvnotecIme::class.java, "instance", null)
    }

    /** About -> check for an update -> download -> installer. */
    private fun update(server: BackendStandIn) {
        // The package is 64 KiB of bytes counting 0 to 255 and wrapping, so byte 300 is 44.
        server.setLatestApp("输入法", "8.3.0", 80, "修复已知问题", ByteArray(64 * 1024) { it.toByte() })
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        StartProgram.show("about", about.window.decorView)
        about.findViewById<View>(R.id.check_update).performClick()
        until("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        StartProgram.show("update_dialog", ShadowDialog.getLatestDialog().window!!.decorView)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ok).performClick()
        // The update screen receives the intent the about screen started after the dialog's OK.
        val update = Robolectric.buildActivity(AppUpdateActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        // The update screen finishes once the download is done and the install screen has been
        // started.
        until("the download") { update.isFinishing }
        val install = shadowOf(update).nextStartedActivity
        println("=== downloaded " + install.getStringExtra(AppInstallActivity.EXTRA_FILE_URI))
        val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        // Registers an installer that handles VIEW of the package-archive type, so the hand-over
        // intent resolves.
        shadowOf(app.packageManager).addActivityIfNotPresent(installer)
        shadowOf(app.packageManager).addIntentFilterForActivity(installer,
            IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val handOver = Robolectric.buildActivity(AppInstallActivity::class.java, install).setup().get()
        println("=== installer asked: " + shadowOf(handOver).nextStartedActivity)
    }

    /** Server part of the cloud clips: cloud clips and the cross-device paste through the repositories. */
    private fun cloudClips(server: BackendStandIn) {
        val repos = EntryPointAccessors.fromApplication(app, RepositoryEntryPoints::class.java)
        server.setCrossDeviceClip(PHONE, "从另一台设备复制的文字")
        runBlocking(Dispatchers.IO) {
            val clips = repos.cloudClipRepository()
            // Adds two clips for the signed-in user; first() waits for each reply.
            clips.addToCloud("云剪贴板第一条").first()
            clips.addToCloud("云剪贴板第二条").first()
            val list = clips.cloudClips().first().data.orEmpty()
            println("=== cloud clips " + list.map { it.clipData })
            // Deletes the last entry of the list, which the second print shows is gone.
            clips.deleteFromCloud(list.last().id).first()
            println("=== after delete " + clips.cloudClips().first().data.orEmpty().map { it.clipData })
            val pasted = repos.crossDeviceCopyRepository().pasteCrossDevice().first().data
            // The double-bang assumes the server returned the clip set before the loop.
            println("=== cross-device paste: " + CrossPlatformTextUtils.processDownloadText(pasted!!))
        }
    }

    /** Online list, download one, the local list with it selected. */
    private fun cellDicts(server: BackendStandIn) {
        // Two dictionaries, one with two words and one with one; the last argument is the file's
        // word lines.
        server.addCellDict("成语大全", "一心一意,三心二意", 2, "一心一意 yi'xin'yi'yi 100\n三心二意 san'xin'er'yi 90\n".toByteArray())
        server.addCellDict("网络流行语", "点赞", 1, "点赞 dian'zan 100\n".toByteArray())
        val controller = Robolectric.buildActivity(CellDictActivity::class.java).setup()
        val screen = controller.get()
        // Page 1 holds the online list; its fragment and first row appear asynchronously.
        screen.binding.viewPager.currentItem = 1
        var row: View? = null
        until("the online list") {
            layOut(screen)
            val online = screen.supportFragmentManager.fragments.filterIsInstance<OnlineWordBankFragment>().firstOrNull()
            // Null until the list has been laid out and bound, so the loop keeps calling layOut.
            row = (online?.view as RecyclerView?)?.findViewHolderForAdapterPosition(0)?.itemView
            row != null
        }
        StartProgram.show("cell_dict_online", screen.window.decorView)
        row!!.findViewById<View>(R.id.download).performClick()
        // The download is complete once the success toast's text appears.
        until("the download") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.cell_dict_load_success) }
        toast()
        // Page 0 is the local list, awaited until it has rows.
        screen.binding.viewPager.currentItem = 0
        until("the local list") { layOut(screen); (screen.findViewById<RecyclerView>(R.id.list)?.childCount ?: 0) > 0 }
        StartProgram.show("cell_dict_local", screen.window.decorView)
    }

    /**
     * Measures and lays out the whole window at 1080 by 1920 so the RecyclerViews create their
     * rows.
     */
    private fun layOut(screen: Activity) {
        val root = screen.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    private fun toast() = println("=== toast: " + ShadowToast.getTextOfLatestToast())
}
