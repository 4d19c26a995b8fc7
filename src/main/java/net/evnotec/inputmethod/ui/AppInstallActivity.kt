/*
 * Launches the system package installer for an APK path passed in an extra, and finishes in every
 * path, including errors. From Android N it uses a FileProvider content URI with a read grant,
 * since plain file URIs cannot be shared there; older versions pass the file URI with a new-task
 * flag.
 */
package net.evnotec.inputmethod.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.FileProvider
import java.io.File
import net.evnotec.inputmethod.utils.BuildVersionUtils

class AppInstallActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fileUri = intent.getStringExtra(EXTRA_FILE_URI)
        // Only non-empty paths ending in .apk go on; anything else closes at once.
        if (fileUri == null || fileUri.isEmpty() || !fileUri.endsWith(".apk")) {
            finish()
            return
        }
        openApk(fileUri)
    }

    private fun openApk(fileUri: String) {
        val file = File(fileUri)
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            if (BuildVersionUtils.isAtLeastN()) {
                // Assigning flags replaces any flags already on the intent rather than adding to
                // them.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.setDataAndType(
                    FileProvider.getUriForFile(this,
                        packageName + ".providers.FileProvider", file),
                    "application/vnd.android.package-archive")
            } else {
                intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // Starting only when some activity resolves avoids an ActivityNotFoundException; the
            // screen closes either way.
            val resolved = packageManager.queryIntentActivities(intent, 0)
            if (resolved.size > 0) startActivity(intent)
            finish()
        } catch (e: Throwable) {
            e.printStackTrace()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A successful result for request 101 retries with the same extra, which onCreate already
        // checked as non-null.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            val fileUri = intent.getStringExtra(EXTRA_FILE_URI)
            openApk(fileUri!!)
        } else {
            finish()
        }
    }

    companion object {

        const val EXTRA_FILE_URI = "file_uri"

        fun intentFor(context: Context, fileUri: String): Intent {
            val intent = Intent(context, AppInstallActivity::class.java)
            intent.putExtra(EXTRA_FILE_URI, fileUri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

}
