/*
 * Account flows against the backend server, each starting from a fresh server with one account.
 * The flows are a password login with checks made on the form, a login through the SoundBack app's
 * code, the member status shown in the user centre, logout, a token the server has expired, and
 * the inner-test code. Completion of asynchronous work is detected through BackendRun.until on a
 * visible effect: a toast, a finishing activity or a re-enabled button. openUserCentre and
 * assertGoesToLogin hold the checks shared by the flows.
 */
package net.evnotec.inputmethod.ui.user.login

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import com.evnotec.inputmethod.R
import com.evnotec.inputmethod.ttapi.SoundBackEntryActivity
import net.evnotec.inputmethod.BackendRun
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.network.TokenManager
import net.evnotec.inputmethod.server.BackendStandIn
import net.evnotec.inputmethod.ui.SoundBackLoginApi
import net.evnotec.inputmethod.ui.user.InnerTestActivity
import net.evnotec.inputmethod.ui.user.UserCenterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Logins, user centre, logout, a stale token, the inner-test code (a stale token there too), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val phone = "13800000000"
    private lateinit var server: BackendStandIn

    @Before
    fun startServer() {
        server = BackendRun.start()
        server.addAccount(phone, "abc123", "测试用户")
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun passwordLoginUserCentreAndLogout() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        (login.supportFragmentManager.findFragmentById(android.R.id.content) as LoginByFragment).binding.loginAccount.performClick()
        val form = login.supportFragmentManager.findFragmentById(android.R.id.content) as LoginFragment
        form.binding.editPhone.setText("2380000000")
        form.binding.editPassword.setText("abc123")
        // A number that does not match the account's 11-digit format keeps the login button
        // disabled, even with a valid password.
        assertFalse(form.binding.buttonLogin.isEnabled)
        form.binding.editPhone.setText(phone)
        form.binding.editPassword.setText("123456")
        form.binding.buttonLogin.performClick()
        // The toast is checked straight after the click, with no wait, so this rejection is made
        // on the screen itself.
        assertEquals(login.getString(R.string.password_too_simple), ShadowToast.getTextOfLatestToast())

        form.binding.editPassword.setText("abc124")
        form.binding.buttonLogin.performClick()
        BackendRun.until("the server's answer") { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        // A wrong password shows the server's message and opens nothing.
        assertNull(shadowOf(login).nextStartedActivity)

        form.binding.editPassword.setText("abc123")
        form.binding.buttonLogin.performClick()
        // A successful login finishes the login screen and starts the user centre with the intent
        // checked in openUserCentre.
        BackendRun.until("login") { login.isFinishing }
        val centre = openUserCentre(shadowOf(login).nextStartedActivity)
        assertEquals("基础会员：未开通", centre.binding.vipEndTime.text.toString())
        // The account has no member end time, so the screen reports none and the input method is
        // not marked as a member.
        assertFalse(EvnotecIme.isVip)

        centre.binding.logout.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ok).performClick()
        assertTrue(centre.isFinishing)
        // Logout leaves an empty token rather than none, and any later screen that needs the
        // account sends the user to login.
        assertEquals("", TokenManager.getInstance().get())
        assertGoesToLogin(Robolectric.buildActivity(UserCenterActivity::class.java).setup().get())
    }

    @Test
    fun soundBackCodeLoginMemberThenStaleToken() {
        val app = RuntimeEnvironment.getApplication()
        // the SoundBack app is installed (outside this app): its login screen answers the request
        val request = Intent(SoundBackLoginApi.ACTION_LOGIN).setPackage(SoundBackLoginApi.SOUNDBACK_PACKAGE)
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = SoundBackLoginApi.SOUNDBACK_PACKAGE; name = "LoginActivity" }
        }
        // Registering a resolver entry makes the login intent resolve to the SoundBack package, so
        // the login screen can start it.
        shadowOf(app.packageManager).addResolveInfoForIntent(request, info)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        (login.supportFragmentManager.findFragmentById(android.R.id.content) as LoginByFragment).binding.loginBy.performClick()
        assertEquals(SoundBackLoginApi.ACTION_LOGIN, shadowOf(login).nextStartedActivity.action)

        // SoundBack answers by starting the entry activity with the code it got for the account
        fun answer(code: String) = Robolectric.buildActivity(SoundBackEntryActivity::class.java, Intent()
            .putExtra("net.evnotec.intent.extra.RESULT_CODE", Activity.RESULT_OK)
            .putExtra("net.evnotec.intent.extra.RESULT", code)).setup()
        answer("not-a-code")
        BackendRun.until("the server's answer") { ShadowToast.getTextOfLatestToast() == "授权码无效或已过期" }
        // The end date is set before the real code is issued, so the login already sees a member
        // account.
        server.setVipEndTime(phone, "2099-12-31")
        answer(server.issueSoundBackCode(phone))
        BackendRun.until("login") { login.isFinishing }
        val centre = openUserCentre(shadowOf(login).nextStartedActivity)
        assertEquals("基础会员：2099-12-31 到期", centre.binding.vipEndTime.text.toString())
        assertTrue(EvnotecIme.isVip)

        server.expireTokens(phone)
        assertGoesToLogin(Robolectric.buildActivity(UserCenterActivity::class.java).setup().get())
        // After the server expires the tokens, the user centre sends the user to login and clears
        // the member flag.
        assertFalse(EvnotecIme.isVip)
    }

    @Test
    fun innerTestCodeRequestAndCheck() {
        BackendRun.signIn(server, phone)
        server.expireTokens(phone)
        // The inner-test screen reacts to an expired token the same way the user centre does.
        assertGoesToLogin(Robolectric.buildActivity(InnerTestActivity::class.java).setup().get())

        BackendRun.signIn(server, phone)
        val screen = Robolectric.buildActivity(InnerTestActivity::class.java).setup().get()
        // The screen requests its code as soon as it opens, and shows that same code in its text
        // view.
        BackendRun.until("the code") { screen.code != null }
        assertEquals(screen.code, screen.binding.innerTestCode.text.toString())
        screen.checkInnerTest()
        // The check button is disabled while a check runs, so its re-enabling marks the end.
        BackendRun.until("the check") { screen.binding.buttonInnerTest.isEnabled }
        assertEquals(screen.getString(R.string.inner_test_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(EvnotecIme.innerCheckSuccess)

        // Only after the server approves the code does the same check succeed and set
        // innerCheckSuccess.
        server.approveInnerTestCode(screen.code)
        screen.checkInnerTest()
        BackendRun.until("the check") { screen.binding.buttonInnerTest.isEnabled }
        assertEquals(screen.getString(R.string.inner_test_success), ShadowToast.getTextOfLatestToast())
        assertTrue(EvnotecIme.innerCheckSuccess)
    }

    /**
     * Checks that the intent targets the user centre, builds the screen with that intent and waits
     * for the nickname from the server.
     */
    private fun openUserCentre(intent: Intent): UserCenterActivity {
        assertEquals(UserCenterActivity::class.java.name, intent.component!!.className)
        val centre = Robolectric.buildActivity(UserCenterActivity::class.java, intent).setup().get()
        BackendRun.until("the user") { centre.binding.nickname.text.toString() == "测试用户" }
        return centre
    }

    /**
     * Passes when the screen finishes and the last activity it started is the login screen.
     */
    private fun assertGoesToLogin(screen: Activity) {
        BackendRun.until("the answer") { screen.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
