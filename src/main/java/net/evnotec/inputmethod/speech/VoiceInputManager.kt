/*
 * Runs voice input for the keyboard service: it picks a recognition backend from the global engine
 * setting, starts and stops it, and commits each recognized result through the input processor.
 * Every backend built here reports to one internal callback, which handles the side effects (start
 * tone, wake lock, audio focus, media muting, foreground notification, analytics) and then
 * forwards each event to the registered listeners. The last committed result is kept as an undo
 * record. The next selection update fills in its range, and the record is dropped once the editor
 * text no longer matches it. onStartInput must run before startListening, because startListening
 * uses the backend chosen there; onFinishInput tears down every backend and clears the listeners.
 */
package net.evnotec.inputmethod.speech

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.WindowManager
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.ImeAnalytics
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.isAudioPlaybackActive
import net.evnotec.inputmethod.isHeadphoneOn
import net.evnotec.inputmethod.output.FeedbackController
import net.evnotec.inputmethod.processor.InputProcessor
import net.evnotec.inputmethod.speech.sauc.SaucRecognizeManager
import net.evnotec.inputmethod.speech.tencent.TencentCloudRecognizeManager
import net.evnotec.inputmethod.ui.PermissionRequestActivity
import net.evnotec.inputmethod.ui.settings.VoiceInputPreferencesActivity
import net.evnotec.inputmethod.ui.user.UserCenterActivity
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.utils.BuildVersionUtils
import net.evnotec.inputmethod.utils.EventState
import net.evnotec.inputmethod.utils.NotificationUtils
import net.evnotec.inputmethod.utils.ZhConverterUtils
import net.evnotec.inputmethod.utils.hasMicPermissions

class VoiceInputManager(val service: EvnotecIme, val inputProcessor: InputProcessor, val feedbackController: FeedbackController, val imeAnalytics: ImeAnalytics) {

    /**
     * Undo record for the last committed result. start and end stay 0 until the first selection
     * update after the commit sets them; equality compares the text and both ends.
     */
    class UndoText(val text: String, var start: Int, var end: Int){
        override fun equals(other: Any?): Boolean {
            if(this===other) return true
            if(other !is UndoText) return false
            if(text != other.text) return false
            if(start != other.start) return false
            if(end!=other.end) return false
            return true
        }

        override fun hashCode(): Int {
            return (text.hashCode()*31+start.hashCode())*31+end.hashCode()
        }

        override fun toString(): String {
            return "UndoText(text=$text, start=$start, end=$end)"
        }
    }

    /**
     * Listener interface for the UI; each method is called after the internal callback has done
     * its own side effects.
     */
    interface VoiceInputCallback {
        fun onBeginningOfSpeech()

        fun onEndOfSpeech()

        fun onResult(text: String)

        fun onUndoStateChanged(enabled: Boolean)

        fun onVolumeChange(volume: Int)
    }

    /**
     * A set, so registering the same listener twice still delivers each event once.
     */
    private val callbacks = mutableSetOf<VoiceInputCallback>()

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The dim lock keeps the screen on during dictation, and ON_AFTER_RELEASE keeps it lit a
     * little longer after release.
     */
    @SuppressLint("InvalidWakeLockTag")
    private val wakeLock = (service.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
            "VoiceInputManager")
    private val audioManager = service.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * -1 means no volume was recorded when speech began; onEndOfSpeech unmutes only when this
     * holds another value, then resets it.
     */
    private var mediaVolume = -1
    /**
     * getStreamMinVolume exists only from API 28; older versions use 0.
     */
    private val minVolume = if (BuildVersionUtils.isAtLeastP()) audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC) else 0
    /**
     * The lock is taken without a timeout, and wakeLockRunnable is posted for 14 s later. The
     * runnable releases and re-acquires the lock, which posts itself again, so the lock is renewed
     * every 14 s until releaseWakeLock removes the pending runnable.
     */
    private fun keepScreenOn() {
        if (!wakeLock.isHeld) {
            wakeLock.acquire()
            handler.postDelayed(wakeLockRunnable, 14000)
        }
    }

    private val punctuationConverter = PunctuationConverter()

    private fun releaseWakeLock() {
        if (wakeLock.isHeld) {
            wakeLock.release()
            handler.removeCallbacks(wakeLockRunnable)
        }
    }

    /**
     * Shows a notification under R.id.voice_input_notification and moves the service to the
     * foreground while the microphone is in use; startListening calls it only when
     * BuildVersionUtils.isP() is true.
     */
    private fun startForeground() {
        val notification = NotificationUtils.createNotification(service, "", "天坦输入法正在使用麦克风", "", null)
        service.startForeground(R.id.voice_input_notification, notification)
    }

    private fun stopForeground() {
        // Passing true also removes the notification; every onEndOfSpeech calls this, even when no
        // foreground start happened.
        service.stopForeground(true)
    }

    /**
     * Chosen by onStartInput and set to null by onFinishInput; an empty engine setting leaves the
     * previous choice in place.
     */
    private var speechRecognitionService: SpeechRecognitionService? = null
    private var undoText: UndoText? = null
    private val wakeLockRunnable = Runnable {
        releaseWakeLock()
        keepScreenOn()
    }

    // 蓝牙耳机监听
    var focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange -> }
        private set

    /**
     * hasStarted pairs one begin with one end, so repeated begin reports from a backend, or an end
     * after cancel(), do not repeat the side effects or listener calls.
     */
    private val voiceInputCallback = object : VoiceInputCallback {
        var hasStarted: Boolean = false
        override fun onBeginningOfSpeech() {
            if (hasStarted) return
            hasStarted = true

            feedbackController.playAuditory(R.raw.viafly_tone_start)
            service.interrupt()
            keepScreenOn()
            // Transient focus is requested only with headphones on; the same listener object is
            // passed to abandonAudioFocus at the end.
            if (service.isHeadphoneOn()) {
                audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // The volume is recorded even when it is already at the minimum. In that case no mute
            // is sent here, but onEndOfSpeech still sends ADJUST_UNMUTE because mediaVolume is no
            // longer -1.
            if (GlobalVariables.muteMediaDuringVoiceInput && service.isAudioPlaybackActive()) {
                mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                if (mediaVolume > minVolume) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
                }
            }
            var engine = GlobalVariables.voiceRecognizeEngine
            // The analytics event gets "net.evnotec.qwen.new" for this engine id. The stored
            // setting is not changed.
            if(engine == "net.evnotec.qwen.VOICE_INPUT")engine = "net.evnotec.qwen.new"
            imeAnalytics.onStartVoiceInput(engine)
            callbacks.forEach { it.onBeginningOfSpeech() }
        }

        // Audio focus, the muted stream and the foreground state are restored before the
        // hasStarted check, so cancel() restores them even when speech never began.
        override fun onEndOfSpeech() {
            if (service.isHeadphoneOn()) {
                audioManager.abandonAudioFocus(focusChangeListener);
            }
            if (mediaVolume != -1) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
                mediaVolume = -1
            }
            stopForeground()
            // Listener notification, wake lock release and the finish analytics happen only once
            // per started session.
            if (!hasStarted) return
            hasStarted = false

            callbacks.forEach { it.onEndOfSpeech() }
            releaseWakeLock()
            imeAnalytics.onFinishVoiceInput()
        }

        override fun onVolumeChange(volume: Int) {
            callbacks.forEach { it.onVolumeChange(volume) }
        }

        override fun onResult(text: String) {
            // Punctuation is converted first, then the text goes through toTraditional; a null
            // result becomes an empty string.
            val source = ZhConverterUtils.toTraditional(punctuationConverter.convert(text)) ?: ""
            // An empty result commits nothing and leaves the undo record unchanged, but listeners
            // still receive the empty string.
            if (source.isNotEmpty()) {
                // Set before commitText so that the selection update the commit triggers is
                // treated as the one that records the result's range.
                shouldRecordSelectionChanged = true
                undoText = UndoText(source.toString(), 0, 0)
                EventState.setFlag(6)
                inputProcessor.commitText(source)
            }
            callbacks.forEach { it.onResult(source.toString()) }
        }

        override fun onUndoStateChanged(enabled: Boolean) {
            callbacks.forEach { it.onUndoStateChanged(enabled) }
        }

    }

    /**
     * All backends are built once with the shared callback; onStartInput only chooses which one
     * speechRecognitionService points to.
     */
    private val recognitionManager = SpeechRecognitionManager(service, voiceInputCallback)

    private val huaWeiSpeechRecognitionManager = HuaWeiSpeechRecognitionManager(service, voiceInputCallback)
    private val vivoRecognizeManager = VivoRecognizeManager(service, voiceInputCallback)
    private val qwenRecognizeManager = QwenRecognizeManager(service, voiceInputCallback, imeAnalytics)
    private val saucRecognizeManager = SaucRecognizeManager(service, voiceInputCallback, imeAnalytics)
    private val evnotecSpeechRecognizeManager = EvnotecSpeechRecognizeManager(service, voiceInputCallback)
    private var shouldRecordSelectionChanged = false

    /**
     * The first update after a commit records the range from the smaller start to the larger end.
     * Example: cursor at 5, "hello" committed gives old 5..5 and new 10..10, so the range is 5..10
     * and undo turns on. Every later update checks that the editor text still holds the same text
     * at that range.
     */
    fun onUpdateSelection(oldSelStart:Int, oldSelEnd:Int, newSelStart:Int, newSelEnd:Int) {
        if (undoText == null) return

        if (shouldRecordSelectionChanged) {
            shouldRecordSelectionChanged = false
            val start = minOf(oldSelStart, newSelStart)
            val end = maxOf(oldSelEnd, newSelEnd)
            undoText?.start = start
            undoText?.end = end
            voiceInputCallback.onUndoStateChanged(true)
        } else {
            val text = service.getEditText()
            // Empty text, or text shorter than the recorded end, means the result is gone, so the
            // record is dropped and undo is turned off.
            if (text.isNullOrEmpty() || text.length < undoText!!.end) {
                voiceInputCallback.onUndoStateChanged(false)
                undoText = null
            } else if (undoText!!.start in 0..text.length && undoText!!.end in 0..text.length && undoText!!.start < undoText!!.end) {
                val substring = text.toString().substring(undoText!!.start, undoText!!.end)
                if (!TextUtils.equals(substring, undoText!!.text)) {
                    voiceInputCallback.onUndoStateChanged(false)
                    undoText = null
                }
            }
        }
    }

    fun supportUndo(): Boolean = undoText != null

    /**
     * Moves the cursor to the start of the result and deletes forward by its code point count, so
     * a character outside the BMP counts as one. Returns false without a record or an input
     * connection. The record is not cleared here; the selection update that follows runs the check
     * in onUpdateSelection.
     */
    fun undo(): Boolean {
        val text = undoText ?: return false

        val inputConnection = service.getCurrentInputConnection() ?: return false

        inputConnection.setSelection(text.start, text.start)
        return inputConnection.deleteSurroundingTextInCodePoints(0, text.text.codePoints().count().toInt())
    }

    fun lastVoiceInput(): String? {
        return undoText?.text
    }

    fun registerVoiceInputCallback(callback: VoiceInputCallback) {
        callbacks.add(callback)
    }

    fun unregisterVoiceInputCallback(callback: VoiceInputCallback) {
        callbacks.remove(callback)
    }

    /**
     * Unlike onFinishInput, this tells the listeners that undo is off.
     */
    fun resetUndo() {
        undoText = null
        voiceInputCallback.onUndoStateChanged(false)
    }

    /**
     * Both the qwen and iflytek ids use qwenRecognizeManager. The SVIP-only backends are selected
     * even without SVIP but are not started, and startListening then shows the login dialog
     * instead. Any other non-empty id goes to the generic manager as its engine name. The delay
     * after voice input is set on the generic manager whatever engine is chosen.
     */
    fun onStartInput() {
        val voiceRecognizeEngine = GlobalVariables.voiceRecognizeEngine
        if (TextUtils.equals(voiceRecognizeEngine, "com.huawei.hiai")) {
            huaWeiSpeechRecognitionManager.init(service)
            speechRecognitionService = huaWeiSpeechRecognitionManager
        } else if (TextUtils.equals(voiceRecognizeEngine, "com.vivo.speechsdk.VOICE_INPUT")) {
            vivoRecognizeManager.init()
            speechRecognitionService = vivoRecognizeManager
        } else if (TextUtils.equals(voiceRecognizeEngine, "net.evnotec.qwen.VOICE_INPUT") ||
                TextUtils.equals(voiceRecognizeEngine, "net.evnotec.iflytek.VOICE_INPUT")
        ) {
            if (EvnotecIme.isSvip) {
                qwenRecognizeManager.init()
                qwenRecognizeManager.onStartInput()
            }
            speechRecognitionService = qwenRecognizeManager
        }else if(TextUtils.equals(voiceRecognizeEngine,"net.evnotec.sauc")){
            if (EvnotecIme.isSvip) {
                saucRecognizeManager.onStartInput()
            }
            speechRecognitionService = saucRecognizeManager
        } else if (!voiceRecognizeEngine.isNullOrEmpty()) {
            recognitionManager.setRecognizeEngine(voiceRecognizeEngine)
            speechRecognitionService = recognitionManager
        }
        recognitionManager.setTurnOffRecognitionDelayMs(GlobalVariables.waitMillisAfterVoiceInput)
    }

    fun isListening(): Boolean {
        return speechRecognitionService?.isListening() ?: false
    }

    /**
     * The local service shadows the property and names the backend; this.service is the keyboard
     * service.
     */
    fun startListening(hasCheckPermission: Boolean = true) {
        if (service.hasMicPermissions()) {
            val service = speechRecognitionService
            // SVIP users may use any backend; others may use every backend except the three paid
            // types checked here.
            if (EvnotecIme.isSvip || service !is TencentCloudRecognizeManager && service !is QwenRecognizeManager && service !is SaucRecognizeManager) {
                if (BuildVersionUtils.isP()) {
                    startForeground()
                }
                service?.start(hasCheckPermission)
            } else {
                showLoginDialog()
            }
        } else {
            // Without microphone permission the keyboard hides and a permission activity opens;
            // NEW_TASK is required to start an activity from a service context.
            this.service.hideSelf()
            val intent = PermissionRequestActivity.intentFor(service, arrayOf(Manifest.permission.RECORD_AUDIO))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.service.startActivity(intent)
        }
    }

    /**
     * The dialog is themed through a wrapper and attached to the keyboard view's window token, so
     * it can appear above the keyboard.
     */
    private fun showLoginDialog() {
        val context = ContextThemeWrapper(service, R.style.Theme_EvnotecIme)
        val alertDialog = EvnotecDialog(context)
                .setDialogTitle(R.string.alert_login)
                .setMessage1(R.string.alert_svip_message)
                .setNegativeButton(R.string.switch_interface) { _, _ ->
                    val intent = Intent(service, VoiceInputPreferencesActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    service.startActivity(intent)
                }
                .setPositiveButton(R.string.go_login) { _, _ ->
                    val intent = Intent(service, UserCenterActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    service.startActivity(intent)
                }

        alertDialog.window?.attributes?.token = service.keyboardManager.keyboardView.windowToken
        alertDialog.window?.attributes?.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
        alertDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        alertDialog.show()
    }

    /**
     * Asks the backend to finish; a final result may still arrive through onResult.
     */
    fun stopListening() {
        speechRecognitionService?.speechFinished()
    }

    /**
     * onEndOfSpeech is called directly so that focus, muting and foreground state are restored
     * even when the backend does not report an end.
     */
    fun cancel() {
        speechRecognitionService?.cancel()
        voiceInputCallback.onEndOfSpeech()
    }

    /**
     * After this no backend is selected and no listeners remain, so listeners must register again
     * and onStartInput must run before the next startListening.
     */
    fun onFinishInput() {
        cancel()
        stopListening()

        recognitionManager.reset()
        huaWeiSpeechRecognitionManager.release()
        evnotecSpeechRecognizeManager.release()
        qwenRecognizeManager.release()
        saucRecognizeManager.release()
        speechRecognitionService = null

        undoText = null
        callbacks.clear()

        releaseWakeLock()
    }
}
