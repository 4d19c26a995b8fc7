/*
 * Wraps TelephonyManager's legacy PhoneStateListener to track the call state and notify callbacks
 * with the old and new state. startMonitoring and stopMonitoring register and unregister it,
 * guarded by the monitoring flag, so repeated calls do nothing. Callbacks run only when the
 * reported state differs from the stored one.
 */
package net.evnotec.inputmethod

import android.content.Context
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.hasReadPhoneStatePermission

/**
 * 监听通话状态（0 空闲、1 响铃、2 通话中）。Android 12 起需要 READ_PHONE_STATE 权限，
 * 没有权限时不监听，授权后可再次调用 startMonitoring。
 */
class CallStateMonitor(private val context: Context) {
    private val listeners = ArrayList<(oldState: Int, newState: Int) -> Unit>()
    /**
     * Starts as idle, so a first report of idle notifies no one, while a first report of ringing
     * (1) notifies with (0, 1).
     */
    private var callState = TelephonyManager.CALL_STATE_IDLE
    private var monitoring = false

    @Suppress("DEPRECATION")
    private val phoneStateListener = object : PhoneStateListener() {
        @Deprecated("Deprecated in Java")
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            val oldState = callState
            callState = state
            // Iterates over a copy, so a callback that adds a listener during notification doesn't
            // break the loop.
            if (oldState != state) listeners.toList().forEach { it(oldState, state) }
        }
    }

    /**
     * Looked up on each access; it may be null on devices without telephony.
     */
    private val telephonyManager: TelephonyManager?
        get() = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    @Suppress("DEPRECATION")
    fun startMonitoring() {
        if (monitoring) return
        // Without the permission on Android 12+ this returns quietly with monitoring still false,
        // so a later call after the grant can register.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !context.hasReadPhoneStatePermission()) return
        try {
            // The elvis only fires when the manager is null; in that case monitoring stays false.
            telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE) ?: return
            monitoring = true
        } catch (e: SecurityException) {
            // A SecurityException leaves monitoring false, so the next start call tries again.
            LogUtils.w("CallStateMonitor", "no permission to listen call state: %s", e.message)
        }
    }

    @Suppress("DEPRECATION")
    fun stopMonitoring() {
        if (!monitoring) return
        // LISTEN_NONE unregisters this listener; callState keeps its last value.
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        monitoring = false
    }

    fun addCallStateChangedListener(listener: (oldState: Int, newState: Int) -> Unit) {
        listeners.add(listener)
    }
}
