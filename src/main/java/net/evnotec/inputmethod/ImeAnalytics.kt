/*
 * Forwards input-method events to the analytics agent as named events with a description string,
 * and measures how long voice input lasts between the start and finish calls.
 */
package net.evnotec.inputmethod

import android.content.Context
import android.os.SystemClock
import com.umeng.analytics.MobclickAgent

class ImeAnalytics(private val context: Context) {

    fun onActionPerform(actionDes: String) {
        MobclickAgent.onEvent(context, "shortcut_action", actionDes)
    }

    fun onGesture(gestureDes: String) {
        MobclickAgent.onEvent(context, "gesture", gestureDes)
    }

    fun onKeyUp(text: CharSequence) {
        MobclickAgent.onEvent(context, "key_function", text.toString())
    }


    private var voiceInputStartTime = 0L

    fun onStartVoiceInput(packageName: String?) {
        // The event is skipped for a null or empty package name, but the start time is still
        // recorded.
        if (!packageName.isNullOrEmpty()) {
            MobclickAgent.onEvent(context, "voice_input_interface", packageName)
        }
        voiceInputStartTime = SystemClock.uptimeMillis()
    }

    fun onFinishVoiceInput() {
        val m = hashMapOf<String, Any>()
        // Reports whole seconds since the last start, truncated; for example, 2500 ms becomes 2.
        m["time"] = (SystemClock.uptimeMillis() - voiceInputStartTime) / 1000
        MobclickAgent.onEventObject(context, "voice_input_time", m)
    }

    fun onnetworkTimeout() {
        MobclickAgent.onEvent(context, "recognize_failed")
    }
}
