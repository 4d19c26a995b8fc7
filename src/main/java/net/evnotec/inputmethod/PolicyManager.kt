/*
 * Records privacy-policy consent in shared preferences and starts the analytics and speech SDKs.
 * init must run first to load the saved flag into policyAccepted. agreePolicy persists consent
 * once and can start the SDKs immediately. initSDK configures Umeng analytics, reports the consent
 * grant, then initializes the vivo speech SDK with device and app details.
 */
package net.evnotec.inputmethod

import android.content.Context
import android.os.Build
import com.evnotec.inputmethod.R
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.vivo.speechsdk.api.InitListener
import com.vivo.speechsdk.api.SpeechError
import com.vivo.speechsdk.api.SpeechSdk
import java.io.File
import net.evnotec.inputmethod.utils.ApkUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

object PolicyManager {

    /**
     * Read-only from outside; it stays false until init loads the preference or agreePolicy runs.
     */
    var policyAccepted = false
        private set

    fun init(context: Context) {
        policyAccepted =
            SharedPreferencesUtils.getSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_accept_privacy_policy_key), false)
    }

    fun agreePolicy(context: Context, initNow: Boolean = false) {
        // Once accepted, later calls neither rewrite the preference nor start the SDKs, even with
        // initNow set to true.
        if (policyAccepted) {
            return
        }
        SharedPreferencesUtils.getSharedPreferences(context)
            .edit()
            .putBoolean(context.getString(R.string.pref_accept_privacy_policy_key), true)
            .apply()
        if (initNow) {
            initSDK(context)
        }
        // Set only after initSDK returns, so an exception during SDK start-up leaves the flag
        // false.
        policyAccepted = true
    }

    fun initSDK(context: Context) {
        UMConfigure.init(
            context,
            context.getString(R.string.um_app_key),
            "EVNOTEC",
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        // Consent is reported after UMConfigure.init, and page tracking is then switched to
        // automatic collection.
        UMConfigure.submitPolicyGrantResult(context, true)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        PolicyManager.initSpeechSdk(context)
    }

    fun initSpeechSdk(context: Context) {
        // The speech engine's working directory is a vivo_asr folder under the app's external
        // files directory.
        SpeechSdk.init(context, SpeechSdk.SdkParams.Builder()
            .withVaid(EvnotecImeApplication.getDeviceId())
            .withModel(Build.BRAND)
            .withSysVer(Build.VERSION.CODENAME)
            .withAppVer(ApkUtils.getVerName(context))
            .withProduct("evnotec_inputmethod")
            .withAnVer(Build.VERSION.RELEASE)
            .withNetEnable(true)
            .withDebugEnable(false)
            .withLogValue(2)
            .withPkg(context.packageName)
            .add("key_work_dir", File(context.getExternalFilesDir(null), "vivo_asr").absolutePath)
            .build(),
            object : InitListener {
                // Both callbacks are empty, so the outcome of speech SDK initialization is neither
                // observed nor recorded.
                override fun onSuccess() {

                }

                override fun onError(error: SpeechError) {

                }
            })
    }
}
