/*
 * Application entry point under Hilt. At process start it stores itself for static access,
 * initialises TokenManager and then PolicyManager, and starts the SDKs if the policy was already
 * accepted. getDeviceId reads ANDROID_ID once and then serves it from a cache.
 */
package net.evnotec.inputmethod

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import dagger.hilt.android.HiltAndroidApp
import net.evnotec.inputmethod.network.TokenManager

@HiltAndroidApp
class EvnotecImeApplication : Hilt_EvnotecImeApplication() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so getDeviceId can work from this point on.
        appContext = this
        TokenManager.init(this)
        // PolicyManager is initialised before policyAccepted is read below.
        PolicyManager.init(this)
        // a process started for the input method alone needs the SDKs too, once the policy was accepted
        if (PolicyManager.policyAccepted) {
            PolicyManager.initSDK(this)
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null
        /**
         * Cached after the first successful read; before onCreate "" is returned without caching,
         * so an early call does not fix the value at "".
         */
        private var deviceId: String? = null

        /**
         * 设备标识（ANDROID_ID），应用启动前为空字符串
         */
        @SuppressLint("HardwareIds")
        fun getDeviceId(): String {
            deviceId?.let { return it }
            val context = appContext ?: return ""
            // A null ANDROID_ID becomes "" and is cached as such.
            val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            deviceId = id
            return id
        }
    }
}
