/*
 * Requests the runtime permissions listed in its intent, optionally after an explanation dialog,
 * and reports granted or denied to PermissionController under the request code. Every outcome
 * finishes the activity, including a cancelled explanation and an exception, which is reported as
 * denied and rethrown. A denial that comes back within 500 ms of the request is treated as
 * permanent and, when the intent asks for it, leads to a dialog offering the app settings screen.
 */
package net.evnotec.inputmethod.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.utils.PermissionController

class PermissionRequestActivity : Activity() {

    /**
     * Uptime in milliseconds when the request was sent, used to time how fast a denial comes back.
     */
    private var requestTime: Long = 0
    /**
     * Replaced in onCreate by the request_code extra, falling back to 13.
     */
    private var requestCode = 13

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestCode = intent.getIntExtra("request_code", 13)
        showPermissionDialogIfNeed()
    }

    private fun request() {
        val permissions: Array<String>? = intent.getStringArrayExtra("permissions")
        // A missing permissions extra becomes an empty array; the time is stamped right after the
        // request is made.
        requestPermissions(permissions ?: arrayOf(), requestCode)
        requestTime = SystemClock.uptimeMillis()
    }

    private fun showPermissionDialogIfNeed() {
        // With no explanation text the request goes straight out; cancelling the dialog reports
        // denial without asking.
        if (!TextUtils.isEmpty(intent.getStringExtra("permission_explain"))) {
            AlertDialog.Builder(this)
                .setTitle(R.string.title_permission_request)
                .setMessage(intent.getStringExtra("permission_explain"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    request()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                    PermissionController.onPermissionResult(requestCode, false)
                }
                .show()
        } else {
            request()
        }
    }

    private fun showPermissionDinedDialog() {
        // Both buttons close the dialog and finish; only the positive one first opens this app's
        // details page in Settings, where a failed launch is just logged.
        val onClickListener = DialogInterface.OnClickListener { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:$packageName")
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            dialog.dismiss()
            finish()
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_permission_dined)
            .setMessage(R.string.dialog_message_permission_dined)
            .setPositiveButton(R.string.button_go_settings, onClickListener)
            .setNegativeButton(android.R.string.cancel, onClickListener)
            .setCancelable(false)
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            // Any single denial reports false and stops; true is reported only when no result is
            // denied, including an empty result array. Example: a request at 1000 ms and a denial
            // at 1300 ms give 300 < 500, so the settings dialog may show; a denial at 2500 ms only
            // finishes.
            if (requestCode == this.requestCode) {
                for (grantResult in grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        // 检测到权限被拒绝后，在规定的时间内判定为权限被禁止。
                        val dined = SystemClock.uptimeMillis() - requestTime < 500L
                        // 权限被禁止后，提示用户是否开启拒绝的权限。
                        if (dined && intent.getBooleanExtra("need_alert_dined", false)) {
                            showPermissionDinedDialog()
                        } else {
                            finish()
                        }
                        PermissionController.onPermissionResult(requestCode, false)
                        return
                    }
                }
                finish()
                PermissionController.onPermissionResult(requestCode, true)
            } else {
                // A result for a different code still finishes and reports denial under that
                // received code.
                finish()
                PermissionController.onPermissionResult(requestCode, false)
            }
        } catch (t: Throwable) {
            finish()
            PermissionController.onPermissionResult(requestCode, false)
            throw t
        }
    }

    companion object {

        /**
         * Builds a plain request: default code 13, no explanation, no settings prompt and no
         * NEW_TASK flag.
         */
        fun intentFor(context: Context, permissions: Array<String>): Intent {
            val intent = Intent(context, PermissionRequestActivity::class.java)
            intent.putExtra("permissions", permissions)
            return intent
        }

        fun intentFor(
            context: Context,
            permissions: Array<String>,
            code: Int,
            explain: String?,
            needAlertDined: Boolean
        ): Intent {
            val intent = Intent(context, PermissionRequestActivity::class.java)
            intent.putExtra("permissions", permissions)
            intent.putExtra("permission_explain", explain)
            intent.putExtra("request_code", code)
            intent.putExtra("need_alert_dined", needAlertDined)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

}
