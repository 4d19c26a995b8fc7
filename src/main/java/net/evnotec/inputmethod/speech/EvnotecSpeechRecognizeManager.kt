/*
 * Streams microphone audio to a speech-recognition server over a WebSocket and turns the text it
 * sends back into one result for the voice-input callback. start resets the result state, and
 * startRecording lazily opens the recorder and VAD, then launches an IO coroutine. That coroutine
 * sends a JSON config, loops sending 2048-byte PCM chunks, and sends an is_speaking false marker
 * when the loop ends. The loop runs while isRecording is set; stop, cancel, the auto-stop message
 * and the failure path end it by clearing that flag. The socket listener collects partial text
 * and, on the final message, adjusts punctuation on the main thread before calling onResult.
 */
package net.evnotec.inputmethod.speech

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Looper
import android.os.Message
import com.renronor.vad.silero.Vad
import com.renronor.vad.silero.VadListener
import com.renronor.vad.silero.VadSilero
import com.renronor.vad.silero.config.FrameSize
import com.renronor.vad.silero.config.Mode
import com.renronor.vad.silero.config.SampleRate
import com.evnotec.inputmethod.R
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.WeakReferenceHandler
import net.evnotec.inputmethod.network.ServerOverrideInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString.Companion.toByteString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("MissingPermission")
class EvnotecSpeechRecognizeManager(
    private val context: EvnotecIme,
    private val callback: VoiceInputManager.VoiceInputCallback
) : SpeechRecognitionService {
    /**
     * SupervisorJob keeps the scope usable after a failed session; the recording coroutine itself
     * switches to Dispatchers.IO.
     */
    private val recognizeScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var autoStop: Boolean = false
    private var recognizeJob: Job? = null
    private var vad: VadSilero? = null
    private val client: OkHttpClient by lazy { OkHttpClient.Builder().addInterceptor(ServerOverrideInterceptor()).build() }
    private var audioRecord: AudioRecord? = null
    /**
     * Shared between the IO loop, which reads it each chunk, and the main thread, where stop and
     * cancel clear it.
     */
    private val isRecording = AtomicBoolean(false)
    @Volatile
    private var currentWebSocket: WebSocket? = null
    private val recognizeText = StringBuilder()
    /**
     * Once set by cancel, neither the final-message path nor onFailure delivers a result.
     */
    private var canceled: Boolean = false
    /**
     * Online partial text received since the last offline segment; the final result is allAsrText
     * followed by asrText.
     */
    private var asrText: String = ""
    private var allAsrText: String = ""
    private val hotWords = StringBuilder()
    /**
     * Builds the session config sent as the first frame; chunk_size is parsed from "5, 10, 5" into
     * the array [5, 10, 5]. On any exception it returns an empty string.
     */
    fun getMessage(isSpeaking: Boolean): String {
        return try {
            val jsonObject = JSONObject().apply {
                put("mode", "2pass")
                val chunkSize = JSONArray()
                for (item in "5, 10, 5".split(",")) {
                    chunkSize.put(item.trim().toInt())
                }
                put("chunk_size", chunkSize)
                put("chunk_interval", 10)
                put("wav_name", "default")
                put("hotwords", hotWords.toString().trim())
                put("wav_format", "pcm")
                put("is_speaking", isSpeaking)
            }
            jsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Clears text from the previous session before recording so results do not carry over.
     */
    override fun start(autoStop: Boolean) {
        this.autoStop = autoStop
        recognizeText.clear()
        allAsrText = ""
        asrText = ""
        canceled = false
        startRecording()
    }

    /**
     * Bound to the main looper, so stop and the callbacks posted through it run on the main
     * thread.
     */
    private val mainHandler by lazy {
        SpeechHandler(this)
    }

    private val autoStopRunnable = Runnable { stop() }

    internal class SpeechHandler(parent: EvnotecSpeechRecognizeManager) :
        WeakReferenceHandler<EvnotecSpeechRecognizeManager>(parent, Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?, reference: EvnotecSpeechRecognizeManager?) {
            // Message 1 is the delayed auto-stop after the voice input timeout
            when (msg?.what) {
                1 -> {
                    reference?.stop()
                }
            }
        }

        /**
         * An already pending message is not rescheduled, so silence frames reported one after
         * another do not push the deadline back. With a 3000 ms timeout, stop runs 3000 ms after
         * the first silence frame unless speech removes the message first.
         */
        fun autoStopDelay(timeout: Int) {
            if (hasMessages(1)) {
                return
            }
            sendEmptyMessageDelayed(1, timeout.toLong())
        }

    }

    /**
     * The recorder and VAD are reused across sessions; only release clears audioRecord. If the
     * recorder fails to initialize, a toast is shown and no coroutine starts, so the callback gets
     * nothing.
     */
    fun startRecording() {
        if (audioRecord == null) {
            val minBufferSize =
                AudioRecord.getMinBufferSize(
                    16000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
                )
            // The buffer is at least 2048 bytes, the size of each read in the loop.
            val audioRecord = AudioRecord(
                GlobalVariables.audioSource,
                16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                max(minBufferSize, 2048)
            )
            if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release()
                context.showShortToast(R.string.voice_input_start_error)
                return
            }
            this.audioRecord = audioRecord
        }
        if (vad == null) {
            vad = Vad.builder()
                .setContext(context)
                .setMode(Mode.NORMAL)
                .setSampleRate(SampleRate.SAMPLE_RATE_16K)
                .setFrameSize(FrameSize.FRAME_SIZE_1024)
                .setSpeechDurationMs(300)
                .setSilenceDurationMs(50)
                .build()
        }

        recognizeJob = recognizeScope.launch(Dispatchers.IO) {
            val audioRecord = audioRecord ?: return@launch
            var webSocket: WebSocket? = null
            val request: Request =
                Request.Builder().url("wss://asr.voice-service.example:443/voiceInput").build()
            try {
                webSocket = client.newWebSocket(request, webSocketListener)
                currentWebSocket = webSocket
                // The loop runs only if the config frame was queued; if send returns false, the
                // end marker is sent straight away.
                isRecording.set(webSocket.send(getMessage(true)))
                audioRecord.startRecording()
                mainHandler.post { callback.onBeginningOfSpeech() }
                if (autoStop) {
                    mainHandler.autoStopDelay(GlobalVariables.voiceInputTimeout)
                }
                // 2048 bytes hold 1024 16-bit mono samples, which matches FRAME_SIZE_1024 given to
                // the VAD.
                val data = ByteArray(2048)
                // The loop has no suspension point, so job cancellation alone does not end it.
                // Only clearing isRecording, or a read error, does.
                while (isRecording.get()) {
                    // Blocks until audio arrives; a negative value is an AudioRecord error code
                    // and ends the loop.
                    val bytes = audioRecord.read(data, 0, data.size)
                    if (bytes < 0) {
                        isRecording.set(false)
                        break
                    }
                    val volume = calculateVolume(data, 16)
                    if (bytes > 0) {
                        webSocket.send(ByteBuffer.wrap(data, 0, bytes).toByteString())
                    }
                    // Speech cancels the pending auto-stop, silence schedules it again
                    vad?.setContinuousSpeechListener(data, object : VadListener {
                        override fun onSpeechDetected() {
                            mainHandler.removeMessages(1)
                        }

                        override fun onNoiseDetected() {
                            if (autoStop) {
                                mainHandler.autoStopDelay(GlobalVariables.voiceInputTimeout)
                            }
                        }
                    })
                    // Volume is posted once per chunk, so the UI updates about every 64 ms at 16
                    // kHz.
                    mainHandler.post { callback.onVolumeChange(volume) }
                }
                // Only announces the end of speech; the socket stays open so the server can send
                // its final text, and the listener closes it.
                webSocket.send(JSONObject().apply {
                    put("is_speaking", false)
                }.toString())
                audioRecord.stop()
                mainHandler.post { callback.onEndOfSpeech() }
            } catch (e: Exception) {
                e.printStackTrace()
                // Code 1001 closes the socket, and an empty result tells the callback that
                // recognition ended without text.
                webSocket?.close(1001, e.message)
                mainHandler.post { callback.onResult("") }
            }
        }
    }

    /**
     * Only clears the flag: the loop finishes its current read, then sends the end marker, and the
     * result arrives later through the listener.
     */
    fun stop() {
        LogUtils.v("EvnotecSpeechRecognizeManager", "stop")
        isRecording.set(false)
    }

    /**
     * Sets canceled before closing the socket so that any final message or failure still in flight
     * produces no result.
     */
    override fun cancel() {
        recognizeJob?.cancel()
        canceled = true
        isRecording.set(false)
        currentWebSocket?.close(1000, "关闭WebSocket连接")
    }

    override fun speechFinished() {
        stop()
    }

    /**
     * After this, the next startRecording builds a new AudioRecord.
     */
    fun release() {
        stop()
        audioRecord?.release()
        audioRecord = null
    }

    override fun isListening() = isRecording.get()

    companion object {
        // Returns a loudness figure from the standard deviation of the samples, sqrt(power minus
        // mean squared), scaled by 10·√2 over the full-scale amplitude, plus 1, then log10 times
        // 10. For 16-bit silence it gives 0; a standard deviation of 3276.7 gives log10(2.414)·10
        // ≈ 3; full-scale swings of ±32767 give about 11. Bit depths other than 8 or 16 return 0.
        fun calculateVolume(data: ByteArray, bit: Int): Int {
            val rawData = when (bit) {
                8 -> IntArray(data.size) { data[it].toInt() }
                16 -> IntArray(data.size / 2) {
                    // little-endian signed 16-bit sample
                    val low = data[it * 2].toInt() and 0xff
                    val high = data[it * 2 + 1].toInt() and 0xff
                    (low + (high shl 8)).toShort().toInt()
                }

                else -> null
            }
            var volume = 0
            if (rawData != null && rawData.isNotEmpty()) {
                var power = 0f
                // Each 16-bit square is at most 32768², which still fits in an Int before
                // conversion to Float.
                rawData.forEach { power += (it * it).toFloat() }
                power /= rawData.size
                var avg = 0f
                rawData.forEach {
                    avg += it.toFloat()
                }
                avg /= rawData.size
                val maxAmplitude = (2.0.pow((bit - 1).toDouble()) - 1).toInt()
                val db = (log10(sqrt((power - avg * avg).toDouble()) * 10 * sqrt(2.0) / maxAmplitude + 1) * 10).toInt()
                if (db >= 0) volume = db
            }
            return volume
        }
    }

    private val webSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            LogUtils.v("EvnotecSpeechRecognizeManager", "socket connected")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            LogUtils.v("EvnotecSpeechRecognizeManager", "receive msg : $text")
            // Ignores frames from a socket that an earlier session left open.
            if (webSocket !== currentWebSocket) return
            try {
                val jsonObject = JSONObject(text)
                val text = jsonObject.getString("text")
                val isFinal = jsonObject.getBoolean("is_final")
                if (text != "") {
                    // An offline segment replaces the online partial text it covers: after online
                    // "今天" and "天气", asrText is "今天天气"; an offline "今天天气。" then moves to
                    // allAsrText and asrText is cleared.
                    if (jsonObject.getString("mode") == "2pass-offline") {
                        asrText = ""
                        allAsrText += text
                    } else {
                        asrText += text
                    }
                }
                // The result is built on the main thread so it sees the text and settings in the
                // order the messages arrived.
                if (isFinal && !canceled) {
                    webSocket.close(1000, "关闭WebSocket连接")
                    mainHandler.post {
                        var resultText = (allAsrText + asrText).replace("\r", "")
                        // For results of 6 to 8 characters whose second-to-last character is not
                        // 的, a comma or full stop right after 的 is removed: "好的，谢谢。" becomes
                        // "好的谢谢。".
                        if (resultText.length <= 8 && resultText.length >= 6 && resultText[resultText.length - 2] != '的') {
                            resultText = resultText.replace(Regex("的[。，]"), "的")
                        }
                        // Scheme "0" removes every Chinese comma, full stop, question and
                        // exclamation mark, scheme "2" drops one trailing mark, and any other
                        // value leaves the text unchanged.
                        when (GlobalVariables.punctuationScheme) {
                            "0" -> resultText = resultText.replace(Regex("[，。？！]"), "")
                            "2" -> {
                                if (resultText.matches(Regex(".+(，|。|？|！)"))) {
                                    resultText = resultText.substring(0, resultText.length - 1)
                                }
                            }
                        }
                        // The empty result is still passed to onResult after the toast.
                        if (resultText.isEmpty()) {
                            context.showShortToast(R.string.voice_input_empty)
                        }
                        // A sentence ending in 吗 is treated as a question: "好吗。" becomes "好吗？".
                        if (resultText.length >= 2 && resultText.takeLast(2) == "吗。") {
                            resultText = resultText.dropLast(1) + "？"
                        }
                        callback.onResult(resultText)
                    }
                }
            } catch (e: JSONException) {
                // Malformed JSON, or a message without text, is_final or mode, is rethrown on
                // OkHttp's thread.
                throw RuntimeException(e)
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            LogUtils.v("EvnotecSpeechRecognizeManager", "socket closed")
        }

        // The toast appears only if recording was still running and the host could not be
        // resolved; stop ends the loop, and an empty result reports the failure unless the session
        // was canceled.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            t.printStackTrace()
            if (webSocket !== currentWebSocket) return
            mainHandler.post {
                LogUtils.v("EvnotecSpeechRecognizeManager", "on failure:${t.message},response = $response")
                if (isListening()) {
                    t.message?.apply {
                        if (contains("Unable to resolve host")) {
                            context.showShortToast(R.string.socket_connected_failed)
                        }
                    }
                }
                stop()
                if (!canceled) {
                    callback.onResult("")
                }
            }

        }
    }

}
