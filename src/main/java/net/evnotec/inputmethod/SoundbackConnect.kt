/*
 * Links the input method to an external screen-reader service over a binder interface, and mirrors
 * most requests to ImeOpeService. connectToSoundBack starts the bind. The SoundBackConnection
 * callbacks then obtain the remote interface and register imeConnection, so the service can edit
 * text through InputProcessor on the main thread. Outgoing calls use the remote service while
 * isValid holds and otherwise fall back to ImeOpeService or GlobalVariables. A request made before
 * ImeOpeService is bound is parked in taskAfterConnected, and shutdown unbinds whichever
 * connection is held.
 */
package net.evnotec.inputmethod

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Rect
import android.media.AudioAttributes
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.processor.InputProcessor
import net.evnotec.inputmethod.utils.BuildVersionUtils
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.soundback.IEvnotecImeConnection
import net.evnotec.soundback.IEvnotecImeService

class SoundbackConnect(private val service: EvnotecIme, private val inputProcessor: InputProcessor) {
    /**
     * Guards the connection fields, which the binding callbacks write while outgoing calls read
     * them.
     */
    private val lock = Any()
    /**
     * Binder calls into imeConnection arrive on binder threads, so editing work is posted here to
     * run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Non-null from a successful bindService until a callback arrives, which stops
     * connectToSoundBack from binding twice.
     */
    private var connectingConnection: SoundBackConnection? = null
    /**
     * Set only once onServiceConnected has registered imeConnection.
     */
    private var soundbackConnection: SoundBackConnection? = null
    private var imeService: IEvnotecImeService? = null

    /**
     * Callback object handed to the remote service. Edits are posted to the main thread, while
     * getClipData and isInputViewShown answer directly on the calling binder thread.
     */
    private val imeConnection = object : IEvnotecImeConnection.Stub() {

        override fun delete() {
            handler.post {
                inputProcessor.handleBackspaceKey()
            }
        }

        override fun commitText(text: String?) {
            handler.post { inputProcessor.commitText(text) }
        }

        override fun deleteAll() {
            handler.post {
                // Does nothing when no editor is attached.
                val currentInputConnection = service.currentInputConnection ?: return@post
                // Moving the cursor to the start first puts the whole text after it, so deleting
                // up to Int.MAX_VALUE code points after the cursor clears the field.
                currentInputConnection.setSelection(0, 0)
                currentInputConnection.deleteSurroundingTextInCodePoints(0, Int.MAX_VALUE)
            }
        }

        override fun getClipData(): String? = getClipText(service)?.toString()

        override fun isInputViewShown(): Boolean = service.isInputViewShown
    }

    fun bind() {
        connectToSoundBack()
    }

    /**
     * Returns false when the screen reader is disabled or binding fails. Returns true when a bind
     * is pending, a connection is already established, or the bind starts.
     */
    fun connectToSoundBack(): Boolean {
        if (!isSoundBackEnabled(service)) return false
        if (soundbackConnection != null || connectingConnection != null) {
            LogUtils.v(LOG_TAG, "soundback service is connected")
            return true
        }
        val soundbackConnection = SoundBackConnection()
        val intent = Intent("evnotec.intent.action.IME_SERVICE").apply {
            setPackage("com.android.tback")
        }
        val result = try {
            service.bindService(intent, soundbackConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            LogUtils.e(LOG_TAG, "fail to bind service,cause ${e.message}")
            false
        }
        if (result) {
            this.connectingConnection = soundbackConnection
        }
        return result
    }

    /**
     * Touches the remote service and ImeOpeService in turn.
     */
    fun requestTouchExploration(requestTouchExplorationMode: Boolean, keyBound: Rect? = null) {
        // On R and later, a key rectangle turns the request into a pass-through region. Disabling
        // zeroes the rectangle's left and top in place, so Rect(100,200,500,800) becomes
        // (0,0,500,800).
        if (BuildVersionUtils.isAtLeastR() && keyBound != null) {
            if (!requestTouchExplorationMode) {
                keyBound.left = 0
                keyBound.top = 0
            }
            setTouchExplorePassThrough(keyBound)
            return
        }
        if (isValid()) {
            LogUtils.v(LOG_TAG, "requestTouchExploration $requestTouchExplorationMode")
            synchronized(lock) { imeService }?.requestTouchExplorationState(
                callerIdentity,
                requestTouchExplorationMode
            )
        }
        // The ImeOpeService path applies only when TalkMan is enabled.
        if (!isTalkManEnabled(service)) return
        if (ImeOpeService.isBind) {
            service.imeScope.launch(Dispatchers.IO) {
                ImeOpeService.requestTouchExploration(requestTouchExplorationMode)
            }
        } else {
            // Assigning replaces any earlier parked task, so only the latest request is kept.
            taskAfterConnected = Runnable {
                service.imeScope.launch(Dispatchers.IO) {
                    ImeOpeService.requestTouchExploration(requestTouchExplorationMode)
                }
            }
        }

    }

    fun onInputModeChanged(fullScreenMode: Boolean) {
        LogUtils.v(LOG_TAG, "fullScreenMode $fullScreenMode")
        if (isValid()) {
            synchronized(lock) { imeService }?.onInputModeChanged(callerIdentity, fullScreenMode)
        }
        // Sent to ImeOpeService whether or not the remote service is connected.
        service.imeScope.launch(Dispatchers.IO) {
            ImeOpeService.onInputModeChanged(fullScreenMode)
        }
    }

    fun getAudioUsage(): Int {
        return if (isValid()) {
            // Falls back to media if the service was lost between the validity check and the call.
            synchronized(lock) { imeService }?.getAudioUsate(callerIdentity) ?: AudioAttributes.USAGE_MEDIA
        } else {
            // Used while not connected.
            GlobalVariables.audioUsage
        }
    }

    fun setTouchExplorePassThrough(keyBound: Rect) {
        LogUtils.v(LOG_TAG, "setTouchExplorePassThrough $keyBound")
        if (isValid()) {
            // Sends the four edges as separate ints.
            synchronized(lock) { imeService }?.setTouchExplorePassThrough(
                callerIdentity,
                keyBound.left,
                keyBound.top,
                keyBound.right,
                keyBound.bottom
            )
        }
        if (ImeOpeService.isBind) {
            service.imeScope.launch(Dispatchers.IO) {
                ImeOpeService.setTouchExplorePassThrough(keyBound)
            }
        } else {
            taskAfterConnected = Runnable {
                service.imeScope.launch(Dispatchers.IO) {
                    ImeOpeService.setTouchExplorePassThrough(keyBound)
                }
            }
        }
    }

    fun speak(text: String, queueMode: Int, flags: Int) {
        if (isValid()) {
            imeService?.speak(callerIdentity, text, queueMode, flags)
        } else {
            // Only the first speech request before ImeOpeService binds is delayed by 200 ms.
            // Clearing beforeConnected sends later requests straight through.
            if (!ImeOpeService.isBind && ImeOpeService.beforeConnected) {
                ImeOpeService.beforeConnected = false
                handler.postDelayed({
                    ImeOpeService.speak(text, queueMode, flags)
                }, 200)
            } else {
                ImeOpeService.speak(text, queueMode, flags)
            }
        }
    }

    fun interruptFeedback() {
        if (isValid()) {
            imeService?.interrupt(callerIdentity)
        }
        // Feedback is interrupted on both channels.
        ImeOpeService.interruptFeedback()
    }

    fun performAction(action: Int, arguments: String) {
        // Skips the isValid check and does nothing while imeService is null.
        imeService?.performAction(callerIdentity, action, arguments)
    }

    fun notifyInputMethodExpanded(expand: Boolean) {
        // 10000: keyboard expanded, 10001: keyboard collapsed
        performAction(if (expand) 10000 else 10001, "")
    }

    fun performClick(nodeTexts: List<String>): Boolean {
        // Tries the connected service first, then ImeOpeService if TalkMan is enabled, and
        // otherwise reports no click.
        return if (isValid()) {
            imeService?.performClick(callerIdentity, nodeTexts) ?: false
        } else if (isTalkManEnabled(service)) {
            ImeOpeService.performClick(nodeTexts)
        } else {
            false
        }
    }

    /**
     * Also requires the screen reader to still be enabled, so turning it off stops remote calls
     * even while bound.
     */
    fun isValid(): Boolean =
        (soundbackConnection != null && imeService != null && isSoundBackEnabled(service))

    /**
     * The remote interface's own binder is sent as the caller token. It is null while not
     * connected.
     */
    val callerIdentity: IBinder?
        get() = imeService?.asBinder()

    /**
     * onServiceConnected clears connectingConnection before setting soundbackConnection. Unbinding
     * the pending connection, or else the established one, therefore releases the binding.
     */
    fun shutdown() {
        synchronized(lock) {
            connectingConnection?.let {
                service.unbindService(it)
                connectingConnection = null
            } ?: kotlin.run {
                soundbackConnection?.let {
                    service.unbindService(it)
                    soundbackConnection = null
                }
            }
        }
    }

    private inner class SoundBackConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            synchronized(lock) {
                connectingConnection = null
                // The interface is registered with imeConnection before soundbackConnection is
                // set, so isValid turns true only after registration.
                imeService = IEvnotecImeService.Stub.asInterface(binder)
                imeService?.setImeConnection(callerIdentity, imeConnection)
                soundbackConnection = this
            }
        }

        /**
         * Clearing all three fields makes isValid false and lets connectToSoundBack bind again.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            synchronized(lock) {
                connectingConnection = null
                soundbackConnection = null
                imeService = null
            }
        }

        /**
         * A dead binding is handled like a disconnect.
         */
        override fun onBindingDied(name: ComponentName?) {
            onServiceDisconnected(name)
        }

        /**
         * A null binding is handled like a disconnect.
         */
        override fun onNullBinding(name: ComponentName?) {
            onServiceDisconnected(name)
        }
    }

    companion object {
        const val LOG_TAG = "SoundbackConnect"

        /**
         * Kept in the companion object, so every instance shares one parked task.
         */
        var taskAfterConnected: Runnable? = null
    }

}
