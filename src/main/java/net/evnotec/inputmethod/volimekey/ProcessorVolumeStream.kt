/*
 * Intercepts volume up and down key events while both full-screen mode and the volume shortcut
 * setting are on, and turns the presses that VolumeButtonPatternDetector recognises into gesture
 * actions. Only the first down and each up of a press are forwarded to the detector, which reports
 * matches back through onPatternMatched. Each match is wrapped in a message and delivered by
 * VolumeStreamHandler to onPatternMatchedInternal. That reads the action string stored in shared
 * preferences for the pattern and key, then starts it through GestureController on the service's
 * coroutine scope unless it equals the unassigned value.
 */
package net.evnotec.inputmethod.volimekey

import android.os.Message
import android.view.KeyEvent
import android.view.ViewConfiguration

import com.evnotec.inputmethod.R

import kotlinx.coroutines.launch

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.gesture.GestureController
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.utils.WeakReferenceHandler

/**
 * The one message code used for every matched pattern, so removeMessages on it drops any match
 * still waiting in the queue.
 */
private const val VOL_STREAM_WHAT_SINGLE_LONG_DOUBLE_TAP = 0

/**
 * 连续摁音量键快捷键处理器
 */
class ProcessorVolumeStream(
    val service: EvnotecIme,
    val gestureController: GestureController
) :
    VolumeButtonPatternDetector.OnPatternMatchListener {

    /**
     * Created before the init block so that the block can register this processor as the
     * detector's listener.
     */
    val patternDetector = VolumeButtonPatternDetector(service)
    val volumeHandler: VolumeStreamHandler

    init {
        volumeHandler = VolumeStreamHandler(this)
        patternDetector.setOnPatternMatchListener(this)
    }

    /**
     * Set between a down and the next up. It is shared by both keys, so repeated downs from a held
     * key, and a down on the other key while one is held, are consumed without reaching the
     * detector.
     */
    var isDown = false

    fun onKeyEvent(keyEvent: KeyEvent): Boolean {
        // Returning false reports the event as not handled here.
        if (!(GlobalVariables.fullScreenMode && GlobalVariables.volumeKeyShortcutEnabled)) return false
        if (keyEvent.keyCode != KeyEvent.KEYCODE_VOLUME_UP
            && keyEvent.keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
        ) return false
        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            if (!isDown) {
                isDown = true
                return patternDetector.onKeyEvent(keyEvent)
            }
            return true
        } else if (keyEvent.action == KeyEvent.ACTION_UP) {
            isDown = false
            return patternDetector.onKeyEvent(keyEvent)
        }
        // Actions other than down and up are left unhandled.
        return false
    }

    class VolumeStreamHandler(parent: ProcessorVolumeStream) :
        WeakReferenceHandler<ProcessorVolumeStream>(parent) {
        // Timeout between discrete key presses (single taps).
        val patternMinWaitMs = ViewConfiguration.getDoubleTapTimeout().toLong()

        /**
         * arg1 carries the pattern and arg2 the key code; if parent arrives null or the code
         * differs, the message is ignored.
         */
        override fun handleMessage(msg: Message?, parent: ProcessorVolumeStream?) {
            when (msg?.what) {
                VOL_STREAM_WHAT_SINGLE_LONG_DOUBLE_TAP -> parent?.onPatternMatchedInternal(
                    msg.arg1,
                    msg.arg2
                )
            }
        }

        /**
         * Every branch sends the same message. The only difference is that a pending match is
         * removed first when the shortcut setting is on. For example, if two matches are queued
         * before the handler runs, only the second is delivered.
         */
        fun postPatternMatched(pattern: Int, volume: Int) {
            val msg =
                obtainMessage(VOL_STREAM_WHAT_SINGLE_LONG_DOUBLE_TAP, pattern, volume)
            if (GlobalVariables.volumeKeyShortcutEnabled) {
                removeMessages(VOL_STREAM_WHAT_SINGLE_LONG_DOUBLE_TAP)
                when (pattern) {
                    VolumeButtonPatternDetector.SHORT_PRESS_PATTERN -> sendMessage(msg)
                    VolumeButtonPatternDetector.LONG_PRESS_PATTERN -> sendMessage(msg)
                    else -> sendMessage(msg)
                }
            } else {
                if (pattern == VolumeButtonPatternDetector.LONG_PRESS_PATTERN) {
                    sendMessage(msg)
                } else {
                    sendMessage(msg)
                }
            }
        }
    }

    /**
     * Called by the detector; the match is only queued here and handled later from the handler's
     * message loop.
     */
    override fun onPatternMatched(pattern: Int, volume: Int) {
        volumeHandler.postPatternMatched(pattern, volume)
    }

    // Pattern 1 is a single tap, pattern 2 a long press.
    fun onPatternMatchedInternal(pattern: Int, volume: Int) {
        // Pattern values other than these two are ignored.
        when (pattern) {
            VolumeButtonPatternDetector.SHORT_PRESS_PATTERN -> handleSingleLongOrDoubleTap(
                pattern,
                volume
            )
            VolumeButtonPatternDetector.LONG_PRESS_PATTERN -> {
                handleSingleLongOrDoubleTap(pattern, volume)
                // Only a long press resets the detector's state, and only after its action has
                // been handed to the coroutine scope.
                patternDetector.clearState()
            }
        }
    }

    fun handleSingleLongOrDoubleTap(pattern: Int, volume: Int) {
        // Checked again at delivery, so turning the setting off after a match was queued still
        // suppresses its action.
        if (!GlobalVariables.volumeKeyShortcutEnabled) return
        val action = actionFromVolumeButton(pattern, volume)
        if (action != service.getString(R.string.shortcut_value_unassigned)) {
            // The action is not awaited; this method returns without waiting for performAction to
            // finish.
            service.imeScope.launch {
                gestureController.performAction(action)
            }
        }
    }

    /**
     * For example, SHORT_PRESS_PATTERN with KEYCODE_VOLUME_DOWN reads the single-click down
     * preference. Any other pattern or key code, a missing preference, or a stored null all give
     * the unassigned value.
     */
    fun actionFromVolumeButton(pattern: Int, volume: Int): String {
        val prefs = SharedPreferencesUtils.getSharedPreferences(service)
        var defaultAction = service.getString(R.string.shortcut_value_unassigned)
        when (pattern) {
            VolumeButtonPatternDetector.SHORT_PRESS_PATTERN -> {
                when (volume) {
                    KeyEvent.KEYCODE_VOLUME_UP -> {
                        defaultAction = prefs.getString(
                            service.getString(R.string.pref_shortcut_volume_single_click_up_key),
                            defaultAction
                        ) ?: return defaultAction
                    }
                    KeyEvent.KEYCODE_VOLUME_DOWN -> {
                        defaultAction = prefs.getString(
                            service.getString(R.string.pref_shortcut_volume_single_click_down_key),
                            defaultAction
                        ) ?: return defaultAction
                    }
                }
            }
            VolumeButtonPatternDetector.LONG_PRESS_PATTERN -> {
                when (volume) {
                    KeyEvent.KEYCODE_VOLUME_UP -> {
                        defaultAction = prefs.getString(
                            service.getString(R.string.pref_shortcut_volume_long_click_up_key),
                            defaultAction
                        ) ?: return defaultAction
                    }
                    KeyEvent.KEYCODE_VOLUME_DOWN -> {
                        defaultAction = prefs.getString(
                            service.getString(R.string.pref_shortcut_volume_long_click_down_key),
                            defaultAction
                        ) ?: return defaultAction
                    }
                }
            }
        }
        return defaultAction
    }

}
