/*
 * Runs the update path against a backend run whose latest-app answer the test sets. The About
 * screen first reports no newer version, then shows a dialog for a newer one. Confirming the
 * dialog starts AppUpdateActivity, which downloads the APK and finishes after starting
 * AppInstallActivity with the file path. A fake package installer is registered so the hand-over's
 * view intent can resolve. The second test gives a download URL with no file behind it and checks
 * that the update screen neither finishes nor starts anything.
 */
package net.evnotec.inputmethod.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.BackendRun
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** About -> check for an update -> download the APK -> hand it to the installer. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    @Test
    fun checkDownloadAndInstall() {
        val server = BackendRun.start()
        try {
            // The bytes cycle through 0 to 250, so a truncated or shifted copy fails the byte
            // comparison.
            val apk = ByteArray(20_000) { (it % 251).toByte() }
            // With version code 72 the check ends in the up-to-date toast; the later answer with
            // code 80 brings the update dialog.
            server.setLatestApp("输入法", "8.2.7", 72, "", apk)
            val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
            about.findViewById<View>(R.id.check_update).performClick()
            BackendRun.until("the answer") { ShadowToast.getTextOfLatestToast() == "已经是最新版本了" }

            server.setLatestApp("输入法", "8.3.0", 80, "修复问题", apk)
            about.findViewById<View>(R.id.check_update).performClick()
            BackendRun.until("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.findViewById<TextView>(R.id.message1).text.contains("8.3.0"))
            dialog.findViewById<View>(R.id.button_ok).performClick()

            val update = Robolectric.buildActivity(AppUpdateActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
            // The update activity finishing is taken as the sign that the download completed and
            // the installer screen was started.
            BackendRun.until("the download") { update.isFinishing }
            val install = shadowOf(update).nextStartedActivity
            val path = install.getStringExtra(AppInstallActivity.EXTRA_FILE_URI)!!
            assertArrayEquals(apk, File(path).readBytes())
            assertEquals(File(update.getExternalFilesDir(null), "inputmethod.apk").absolutePath, path)

            // the system's package installer takes the file through the app's FileProvider
            val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
            // The installer is added with an ACTION_VIEW filter for the APK type, so the shadow
            // package manager has an activity matching the hand-over's intent.
            shadowOf(update.packageManager).addActivityIfNotPresent(installer)
            shadowOf(update.packageManager).addIntentFilterForActivity(installer,
                IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive").apply { addCategory(Intent.CATEGORY_DEFAULT) })
            val handOver = Robolectric.buildActivity(AppInstallActivity::class.java, install).setup().get()
            val opened = shadowOf(handOver).nextStartedActivity
            assertEquals("application/vnd.android.package-archive", opened.type)
            // The installer receives a content URI rather than a file path.
            assertEquals("content", opened.data!!.scheme)
            // The hand-over starts exactly one activity.
            assertNull(shadowOf(handOver).nextStartedActivity)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aFailedDownloadIsNotHandedToTheInstaller() {
        val server = BackendRun.start()
        try {
            val missing = AppUpdateActivity.intentFor(RuntimeEnvironment.getApplication(), server.baseUrl() + "/files/apk/99.apk")
            val update = Robolectric.buildActivity(AppUpdateActivity::class.java, missing).setup().get()
            // the stand-in answers 404 at once; nothing can end the wait but a (wrong) hand-over
            repeat(50) {
                // Each round runs the main looper's posted work and then lets the download thread
                // progress; 50 rounds of 20 ms give it about a second.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertFalse(update.isFinishing)
            assertNull(shadowOf(update).nextStartedActivity)
        } finally {
            server.stop()
        }
    }
}
