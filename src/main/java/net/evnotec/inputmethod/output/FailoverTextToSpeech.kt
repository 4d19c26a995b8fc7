/*
 * Keeps one TextToSpeech instance at a time in tts. initEngine creates it, and the init result is
 * posted to the main thread and handled by onTtsInit. On success, onTtsInit attaches the progress
 * listener and sets isReady. On failure, it records the engine as tried, shuts it down and starts
 * the next installed engine. All listener callbacks go through one main-thread Handler. Done,
 * error and stop events are merged into onUtteranceCompleted with a success flag. speak checks
 * isReady and tts before every request, and shutdown clears both.
 */
package net.evnotec.inputmethod.output

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import net.evnotec.inputmethod.utils.LogUtils

/**
 * TextToSpeech that starts with the system's default engine and, when an engine fails to
 * initialise, moves on to the next installed engine not yet tried. Callbacks arrive on the main
 * thread. Requests are flushed: the caller keeps its own queue and sends one utterance at a time.
 */
class FailoverTextToSpeech(context: Context) {

    interface FailoverTtsListener {
        fun onTtsInitialized(success: Boolean)
        fun onUtteranceStarted(utteranceId: String?)
        fun onUtteranceCompleted(utteranceId: String?, success: Boolean)
        fun onUtteranceRangeStarted(utteranceId: String?, start: Int, end: Int)
    }

    private val context: Context = context.applicationContext ?: context
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Copy-on-write so listeners can be added while a posted callback is iterating.
     */
    private val listeners = CopyOnWriteArrayList<FailoverTtsListener>()
    /**
     * Package names already tried. The system default, started with a null engine, is only
     * recorded under its name after it fails.
     */
    private val triedEngines = HashSet<String>()
    private var tts: TextToSpeech? = null

    var isReady = false
        private set

    private val progressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) {
            // The engine calls these on its own thread; posting moves them to the main thread.
            handler.post { listeners.forEach { it.onUtteranceStarted(utteranceId) } }
        }

        override fun onDone(utteranceId: String?) = notifyCompleted(utteranceId, true)

        @Deprecated("Deprecated in Java")
        override fun onError(utteranceId: String?) = notifyCompleted(utteranceId, false)

        override fun onError(utteranceId: String?, errorCode: Int) = notifyCompleted(utteranceId, false)

        // Stop and both error forms report success=false; only onDone reports true.
        override fun onStop(utteranceId: String?, interrupted: Boolean) = notifyCompleted(utteranceId, false)

        override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) {
            handler.post { listeners.forEach { it.onUtteranceRangeStarted(utteranceId, start, end) } }
        }
    }

    init {
        initEngine(null)
    }

    private fun initEngine(engine: String?) {
        engine?.let { triedEngines.add(it) }
        // created is captured by reference, so the posted block reads the new instance even when
        // onInit fires inside the constructor; tts is only the fallback.
        var created: TextToSpeech? = null
        val onInit = TextToSpeech.OnInitListener { status ->
            handler.post { onTtsInit(created ?: tts, status == TextToSpeech.SUCCESS) }
        }
        created = if (engine == null) TextToSpeech(context, onInit) else TextToSpeech(context, onInit, engine)
        tts = created
    }

    private fun onTtsInit(initialised: TextToSpeech?, success: Boolean) {
        // Results from an instance that was replaced or shut down are ignored, since tts no longer
        // points to it.
        if (initialised == null || initialised !== tts) return
        if (success) {
            initialised.setOnUtteranceProgressListener(progressListener)
            isReady = true
            listeners.forEach { it.onTtsInitialized(true) }
            return
        }
        // Recording the failed default engine by package keeps it from being picked again from the
        // installed list.
        initialised.defaultEngine?.let { triedEngines.add(it) }
        initialised.shutdown()
        val engines = ArrayList<String>()
        TextToSpeechUtils.reloadInstalledTtsEngines(context.packageManager, engines)
        // E.g. installed [a, b, c] with {a} tried gives b; once all are tried, tts is cleared and
        // listeners get onTtsInitialized(false).
        val next = engines.firstOrNull { it !in triedEngines }
        LogUtils.w(TAG, "tts engine failed to initialise, next: %s", next)
        if (next != null) {
            initEngine(next)
        } else {
            tts = null
            listeners.forEach { it.onTtsInitialized(false) }
        }
    }

    fun addListener(listener: FailoverTtsListener) {
        listeners.add(listener)
    }

    /**
     * Speaks at once, replacing whatever is playing. Without text (only earcons or haptics go with
     * the utterance) or without a ready engine the utterance completes at once, unsuccessfully when
     * the engine is missing. [preventDeviceSleep] is accepted for the callers' signature; no wake
     * lock is taken.
     */
    @Suppress("UNUSED_PARAMETER")
    fun speak(
        text: CharSequence?,
        locale: Locale?,
        pitch: Float,
        rate: Float,
        params: HashMap<String, String>,
        stream: Int,
        volume: Float,
        preventDeviceSleep: Boolean
    ) {
        val utteranceId = params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID]
        val engine = tts
        // Not ready or no engine completes as a failure; empty text completes as a success,
        // without calling the engine.
        if (!isReady || engine == null) {
            notifyCompleted(utteranceId, false)
            return
        }
        if (text.isNullOrEmpty()) {
            notifyCompleted(utteranceId, true)
            return
        }
        // Without a locale the engine keeps whatever language was set last.
        if (locale != null) engine.language = locale
        engine.setPitch(pitch)
        engine.setSpeechRate(rate)
        val bundle = Bundle()
        for ((key, value) in params) bundle.putString(key, value)
        bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, stream)
        bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume)
        // QUEUE_FLUSH drops anything queued or playing; a refused request is reported as a failed
        // completion.
        if (engine.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, utteranceId) != TextToSpeech.SUCCESS) {
            notifyCompleted(utteranceId, false)
        }
    }

    fun stopAll() {
        // Before initialization nothing is stopped.
        if (isReady) tts?.stop()
    }

    fun shutdown() {
        // Cleared first, so later speak calls complete as failures, and a pending onTtsInit for
        // this instance is ignored because tts becomes null.
        isReady = false
        tts?.shutdown()
        tts = null
    }

    private fun notifyCompleted(utteranceId: String?, success: Boolean) {
        handler.post { listeners.forEach { it.onUtteranceCompleted(utteranceId, success) } }
    }

    companion object {
        private const val TAG = "FailoverTextToSpeech"
    }
}
