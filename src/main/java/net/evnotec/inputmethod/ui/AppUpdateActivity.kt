/*
 * Downloads an update APK from the URL carried as intent data, shows the percent done in a loading
 * dialog, then hands the saved file path to AppInstallActivity and closes.
 */
package net.evnotec.inputmethod.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import net.evnotec.inputmethod.DownloadManager
import net.evnotec.inputmethod.network.repository.DownloadRepository
import net.evnotec.inputmethod.ui.widget.loading.createAndShowLoadingDialog

@AndroidEntryPoint
class AppUpdateActivity : Hilt_AppUpdateActivity() {

    /**
     * Hilt injects this during super.onCreate, so it may only be used after that call.
     */
    @Inject
    lateinit var repository: DownloadRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val downloadUrl = intent.data?.toString()
        // Without a URL there is nothing to download, so the screen closes.
        if (downloadUrl == null || downloadUrl.isEmpty()) {
            finish()
            return
        }
        val downloadManager = DownloadManager(applicationContext, repository)
        val dialog = createAndShowLoadingDialog(this)
        downloadManager.addDownloadListener(object : DownloadManager.DownloadListener {
            override fun progress(
                tag: String,
                progress: Int
            ) {
                dialog.setLoadingText("$progress%")
            }

            override fun complete(
                tag: String,
                fileUri: String
            ) {
                dialog.dismiss()
                val intent = AppInstallActivity.intentFor(this@AppUpdateActivity, fileUri)
                // With CLEAR_TOP, an AppInstallActivity already in the task is brought forward and
                // the activities above it are cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
        })
        downloadManager.enqueue("evnotec_ime", "inputmethod.apk", downloadUrl)
    }

    companion object {

        /**
         * The URL travels as the intent's data URI, which onCreate reads back as a string.
         */
        fun intentFor(context: Context, downloadUrl: String): Intent {
            val intent = Intent(context, AppUpdateActivity::class.java)
            intent.data = Uri.parse(downloadUrl)
            return intent
        }
    }

}
