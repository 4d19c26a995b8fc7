/*
 * Starts PermissionRequestActivity to ask for permissions and keeps callbacks per request code
 * until the result comes back through onPermissionResult. requestPermissions must run before
 * onPermissionResult for the same code, or no callback is found. The granted callback is posted to
 * the main thread after 500 ms, while the denied one runs at once on the caller's thread.
 */
package net.evnotec.inputmethod.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import java.util.HashMap
import net.evnotec.inputmethod.ui.PermissionRequestActivity

object PermissionController {

    /**
     * Keyed by request code; an entry lives from requestPermissions until onPermissionResult
     * removes it.
     */
    private val actAfterGranted = HashMap<Int, Runnable?>()
    private val actAfterDined = HashMap<Int, Runnable?>()
    private val delayHandler = Handler(Looper.getMainLooper())

    fun hasPostNotificationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED

    fun requestPermissions(
        context: Context, perms: Array<String>, rationale: String? = null,
        requestCode: Int = 0, needAlertDenied: Boolean = true,
        actionGranted: Runnable? = null, actionDined: Runnable? = null
    ) {
        Log.v("PermissionController", "Request permissions $perms,request code $requestCode")
        val intent = PermissionRequestActivity.intentFor(
            context, perms, requestCode,
            rationale, needAlertDenied
        )
        context.startActivity(intent)
        // While a request with the same code is pending, the first callbacks are kept and the new
        // ones are dropped.
        if (!actAfterGranted.containsKey(requestCode)) {
            actAfterGranted[requestCode] = actionGranted
            actAfterDined[requestCode] = actionDined
        }
    }

    fun onPermissionResult(
        requestCode: Int,
        granted: Boolean
    ) {
        // Both entries are removed before anything runs, so a second result for the same code runs
        // no callback.
        val actionGranted = actAfterGranted.remove(requestCode)
        val actionDined = actAfterDined.remove(requestCode)
        Log.v("PermissionController", "requestCode $requestCode permission result $granted")
        // This run is Kotlin's scope function, not Runnable.run: its block only posts
        // actionGranted with a delay, and it is skipped when no callback was stored.
        if (granted) actionGranted?.run {
            Log.v("PermissionController", "run act after result true")
            delayHandler.postDelayed(actionGranted, 500L)
        }
        else actionDined?.run()
    }
}
