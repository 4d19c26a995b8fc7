/*
 * Exposes a binder stub that lets a bound screen-reader client drive the input method (commit
 * text, delete, read the clipboard, move between candidates). It also lets the input method call
 * back into that client through a stored IScreenReaderController. Binder calls run off the main
 * thread, so the editing calls post their work to a main-looper handler and poll a flag until it
 * finishes, which lets them return its result. The companion holds the live service in instance,
 * set in onCreate and cleared in onDestroy. Its static forwarders do nothing until both that
 * instance and a controller exist.
 */
package net.evnotec.inputmethod

import android.app.Service
import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import com.evnotec.inputmethod.R
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.evnotec.imeopensdk.IScreenReaderController
import net.evnotec.imeopensdk.IEvnotecImeOpenService
import net.evnotec.inputmethod.keyboard.SelectedCandidateManager
import net.evnotec.inputmethod.utils.LogUtils

/**
 * 开放服务
 *
 */
class ImeOpeService : Service() {

    /**
     * Runs editing work on the main thread for calls that arrive on binder threads.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Client callback registered through setScreenReaderController. It is null before registration
     * and again after onDestroy, and every outgoing call does nothing while it is null.
     */
    private var controller: IScreenReaderController? = null

    companion object {

        private var instance: ImeOpeService? = null

        /**
         * True only when a service instance exists and a client controller has been registered.
         */
        val isBind: Boolean
            get() = instance?.controller != null

        /**
         * Reset to true whenever the service is destroyed.
         */
        var beforeConnected = true
        fun speak(text: String?, queueMode: Int, flags: Int) {
            instance?.speak(text, queueMode, flags)
        }

        @Throws(RemoteException::class)
        fun performClick(textList: List<String>): Boolean {
            // Returns false when there is no service instance or no registered controller.
            return instance?.performClick(textList) ?: false
        }

        @Throws(RemoteException::class)
        fun interruptFeedback() {
            instance?.interruptFeedback()
        }

        fun setTouchExplorePassThrough(rect: Rect) {
            instance?.setTouchExplorePassThrough(rect)
        }

        fun onInputModeChanged(fullScreenMode: Boolean) {
            instance?.onInputModeChanged(fullScreenMode)
        }

        fun requestTouchExploration(enabled: Boolean) {
            instance?.requestTouchExploration(enabled)
        }
    }

    private val binder = object : IEvnotecImeOpenService.Stub() {
        // A null text commits the candidate at SelectedCandidateManager.selectedPosition instead
        // of literal text. The call returns false without posting anything if there is no IME
        // instance, the current keyboard needs touch exploration, or the token is null.
        override fun commitText(token: IBinder?, text: String?): Boolean {
            val ime = EvnotecIme.instance ?: return false
            ime.keyboardManager.currentKeyboardType()?.let {
                if (it.keyboardNeedTouchExploration()) {
                    return false
                }
            }
            var re = false
            val timeout = AtomicInteger(0)
            if (isValid(token)) {
                handler.post {
                    re = if (text == null) {
                        EvnotecIme.instance?.inputProcessor?.commitSelectedCandidate(
                            SelectedCandidateManager.selectedPosition
                        ) ?: false
                    } else {
                        EvnotecIme.instance?.inputProcessor?.commitText(text) ?: false
                    }
                    timeout.set(1)
                }
                // Blocks the binder thread in 5 ms steps until the posted block sets the flag. If
                // the sleep throws, the loop exits and the current value of re is returned, which
                // is still false if the block has not run yet.
                while (timeout.get() == 0) {
                    try {
                        Thread.sleep(5)
                    } catch (e: Exception) {
                        break
                    }
                }
            }
            return re
        }

        // Uses the same guards and wait as commitText, performing one backspace on the main
        // thread.
        override fun delete(token: IBinder?): Boolean {
            val ime = EvnotecIme.instance ?: return false
            ime.keyboardManager.currentKeyboardType()?.let {
                if (it.keyboardNeedTouchExploration()) {
                    return false
                }
            }
            var re = false
            val timeout = AtomicInteger(0)
            if (isValid(token)) {
                handler.post {
                    re = EvnotecIme.instance?.inputProcessor?.handleBackspaceKey() ?: false
                    timeout.set(1)
                }
                while (timeout.get() == 0) {
                    try {
                        Thread.sleep(5)
                    } catch (e: Exception) {
                        break
                    }
                }
            }
            return re
        }

        override fun deleteAll(token: IBinder?): Boolean {
            val ime = EvnotecIme.instance ?: return false
            ime.keyboardManager.currentKeyboardType()?.let {
                if (it.keyboardNeedTouchExploration()) {
                    return false
                }
            }
            var re = false
            val timeout = AtomicInteger(0)
            if (isValid(token)) {
                handler.post {
                    // Moving the cursor to 0 leaves nothing before it, so deleting Int.MAX_VALUE
                    // code points after it clears the whole field. The result is false when there
                    // is no input connection.
                    re = EvnotecIme.instance?.currentInputConnection?.let { inputConnection ->
                        inputConnection.setSelection(0, 0)
                        inputConnection.deleteSurroundingTextInCodePoints(0, Int.MAX_VALUE)
                    } ?: false
                    timeout.set(1)
                }
                while (timeout.get() == 0) {
                    try {
                        Thread.sleep(5)
                    } catch (e: Exception) {
                        break
                    }
                }
            }
            return re
        }

        // The clipboard text is read directly on the calling thread, without the main-thread hop
        // used by the editing calls.
        override fun getClipData(token: IBinder?): String? {
            if (!isValid(token)) {
                return null
            }
            return this@ImeOpeService.getClipText()?.toString()
        }

        // Reports false when no IME instance exists.
        override fun isInputViewShown(token: IBinder?): Boolean {
            return EvnotecIme.instance?.isInputViewShown ?: false
        }

        override fun setScreenReaderController(
            token: IBinder?,
            controller: IScreenReaderController?
        ) {
            // Stores the controller, then runs any task queued in
            // SoundbackConnect.taskAfterConnected. The task is cleared afterwards, so a later
            // registration does not repeat it.
            this@ImeOpeService.controller = controller
            SoundbackConnect.taskAfterConnected?.let {
                it.run()
            }
            SoundbackConnect.taskAfterConnected = null
        }

        override fun selectPreviousOrNextCandidatas(token: IBinder?, isNext: Boolean): Boolean {
            if (isValid(token) && isInputViewShown(token)) {
                EvnotecIme.instance?.let {
                    it.keyboardManager.currentKeyboardType()?.let {
                        if (it.keyboardNeedTouchExploration()) {
                            return false
                        }
                    }
                    // The action runs later on the main dispatcher, so true means the move was
                    // launched, not completed. The string chosen by isNext is the action key
                    // passed to the gesture controller.
                    it.imeScope.launch(Dispatchers.Main) {
                        val action = if (isNext) {
                            this@ImeOpeService.getString(R.string.shortcut_value_next_char_or_candidate)
                        } else {
                            this@ImeOpeService.getString(R.string.shortcut_value_previous_char_or_candidate)
                        }
                        it.gestureController.performAction(action)
                    }
                    return true
                }
            }
            return false
        }

        // A non-null token is the only check made. A null token is logged and rejected.
        fun isValid(binder: IBinder?): Boolean {
            return (binder != null).also {
                if (!it) {
                    LogUtils.e("ImeOpeService", "invalid calling instance")
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Published so the companion forwarders can reach this service.
        instance = this
    }

    @Throws(RemoteException::class)
    fun performClick(textList: List<String>): Boolean = controller?.performClick(binder, textList) ?: false

    @Throws(RemoteException::class)
    fun interruptFeedback() {
        controller?.interrupt(binder)
    }

    fun setTouchExplorePassThrough(rect: Rect) {
        // The Rect is flattened into left, top, right and bottom ints for the remote call.
        controller?.setTouchExplorePassThrough(
            binder,
            rect.left,
            rect.top,
            rect.right,
            rect.bottom
        )
    }

    fun requestTouchExploration(enabled: Boolean) {
        controller?.requestTouchExplorationState(binder, enabled)
    }

    fun speak(text: String?, queueMode: Int, flags: Int) {
        controller?.speak(binder, text, queueMode, flags)
    }

    fun onInputModeChanged(fullScreenMode: Boolean) {
        controller?.onInputModeChanged(binder, fullScreenMode)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the static instance and the controller makes isBind false and stops forwarders
        // from reaching a destroyed service.
        beforeConnected = true
        instance = null
        controller = null
    }
}
