/*
 * Streams microphone audio to the Tencent Cloud real-time speech recognition WebSocket and reports
 * progress and the final text to a VoiceInputCallback. init() loads cached credentials from
 * preferences or fetches and stores new ones, and onStartInput() prepares the hot-word list.
 * start() resets per-session state and launches an IO coroutine that signs and opens the socket,
 * sends PCM frames, and feeds a VAD that arms or clears an auto-stop timer on the main-thread
 * SpeechHandler. stop(), cancel() and the timer only clear isRecording; that ends the read loop,
 * which then sends an end message. The socket listener collects final slices and, when the server
 * marks the end, posts the result to the callback.
 */
package net.evnotec.inputmethod.speech.tencent

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Build
import android.os.Looper
import android.os.Message
import com.renronor.vad.silero.Vad
import com.renronor.vad.silero.VadListener
import com.renronor.vad.silero.VadSilero
import com.renronor.vad.silero.config.FrameSize
import com.renronor.vad.silero.config.Mode
import com.renronor.vad.silero.config.SampleRate
import com.evnotec.inputmethod.R
import dagger.hilt.android.EntryPointAccessors
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.network.repository.AsrRepository
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.speech.SpeechRecognitionService
import net.evnotec.inputmethod.speech.EvnotecSpeechRecognizeManager
import net.evnotec.inputmethod.speech.VoiceInputManager
import net.evnotec.inputmethod.utils.JsonUtils
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.utils.WeakReferenceHandler
import net.evnotec.inputmethod.utils.removeLastPunctuation
import net.evnotec.inputmethod.utils.removePunctuation
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONObject

/**
 * One AudioRecord and one VAD are created lazily and reused across sessions; the text buffers are
 * reset at every start().
 */
@SuppressLint("MissingPermission")
class TencentCloudRecognizeManager(
    private val context: EvnotecIme,
    private val callback: VoiceInputManager.VoiceInputCallback
) : SpeechRecognitionService {

    /**
     * Built with defaults on first use; every session's WebSocket shares this client.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .build()
    }

    /**
     * Resolved through the Hilt entry point on every access rather than cached.
     */
    private val repository: AsrRepository
        get() = EntryPointAccessors.fromApplication(context, RepositoryEntryPoints::class.java).asrRepository()

    /**
     * Stays null until startRecording builds a recorder that reaches STATE_INITIALIZED; release()
     * sets it back to null so the next session builds a new one.
     */
    private var audioRecord: AudioRecord? = null

    /**
     * Built on the first startRecording and kept for all later sessions.
     */
    private var vad: VadSilero? = null
    private var recognizeJob: Job? = null

    /**
     * The SupervisorJob keeps one failed recognition from cancelling the scope; the recording
     * coroutine itself runs on Dispatchers.IO.
     */
    private val recognizeScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Atomic because the main thread writes it through stop(), cancel() and the auto-stop message
     * while the IO read loop polls it.
     */
    private val isRecording = AtomicBoolean(false)

    /**
     * flag that auto stop
     */
    private var autoStop = false

    // cancel recognize
    private var canceled = false

    /**
     * result text
     */
    private var recognizeText = StringBuilder()

    /**
     * Text of the most recent server message, overwritten by each message; used as the result only
     * when no final slice was collected.
     */
    private var tempResult = ""

    /**
     * asr secretKey
     */
    private var key: String = ""

    /**
     * asr secretId
     */
    private var id: String = ""

    /**
     * asr token
     */
    private var token = ""

    /**
     * An empty value makes signing and URL building use the APP_ID constant instead.
     */
    private var appId = ""

    /**
     * hot words
     */
    private var hotWords = StringBuilder()

    /**
     * Only stores the credentials; the public init() calls it after a cache hit or after a
     * successful fetch.
     */
    private fun init(key: String, id: String, token: String, appId: String) {
        this.key = key
        this.id = id
        this.token = token
        this.appId = appId
    }

    /**
     * Builds the hot-word parameter from at most 128 saved words, taken in the set's iteration
     * order, each weighted 8: {"foo","bar"} becomes "foo|8,bar|8". A missing preference leaves it
     * empty; startRecording reads it for each new session.
     */
    fun onStartInput() {
        val sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context)
        val hotWordSet =
            sharedPreferences.getStringSet(context.getString(R.string.pref_voice_input_correction_words_key), null)
        hotWords.clear()
        hotWordSet?.run {
            val str = take(128).map {
                "$it|8"
            }.joinToString(",")
            hotWords.append(str)
        }
        LogUtils.v(TAG, "hot words = $hotWords")
    }

    /**
     * Cached credentials are used only when the stored expiry is later than
     * System.currentTimeMillis() and key, id and token are all non-empty; appId may be empty.
     * Otherwise the fetch runs asynchronously, so a start() before it finishes signs with whatever
     * the fields held before. A failed fetch is only logged.
     */
    fun init() {
        val sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context)
        val expired = sharedPreferences.getLong(context.getString(R.string.pref_asr_token_expired_time_key), 0)
        val key = sharedPreferences.getString(context.getString(R.string.pref_asr_secrete_key_key), "") ?: ""
        val id = sharedPreferences.getString(context.getString(R.string.pref_asr_secrete_id_key), "") ?: ""
        val token = sharedPreferences.getString(context.getString(R.string.pref_asr_token_key), "") ?: ""
        val appId = sharedPreferences.getString(context.getString(R.string.pref_asr_app_id_key), "") ?: ""
        if (expired > System.currentTimeMillis() && key.isNotEmpty() && id.isNotEmpty() && token.isNotEmpty()) {
            init(key, id, token, appId)
        } else {
            context.imeScope.launch {
                val result = repository.getAsrToken().firstOrNull()
                val asrToken = result?.data
                if (asrToken != null) {
                    init(asrToken.tmpSecretKey, asrToken.tmpSecretId, asrToken.token, asrToken.appId)
                    sharedPreferences.edit()
                        .putLong(context.getString(R.string.pref_asr_token_expired_time_key), asrToken.expiredTime)
                        .putString(context.getString(R.string.pref_asr_secrete_key_key), asrToken.tmpSecretKey)
                        .putString(context.getString(R.string.pref_asr_secrete_id_key), asrToken.tmpSecretId)
                        .putString(context.getString(R.string.pref_asr_token_key), asrToken.token)
                        .putString(context.getString(R.string.pref_asr_app_id_key), asrToken.appId)
                        .apply()
                } else {
                    LogUtils.w(TAG, "token get err ${result?.msg}")
                }
            }
        }
    }

    /**
     * Clears the previous session's text and cancel flag before recording; autoStop decides
     * whether silence can end the session.
     */
    override fun start(autoStop: Boolean) {
        this.autoStop = autoStop
        recognizeText.clear()
        tempResult = ""
        canceled = false
        startRecording()
    }

    private fun startRecording() {
        // Uses the larger of the platform minimum and one read's size: SEND_SIZE * 2 = 2048 bytes,
        // that is 1024 16-bit mono samples, or 64 ms at 16 kHz.
        if (audioRecord == null) {
            //录制
            val bufferSize: Int =
                max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, AUDIO_FORMAT), SEND_SIZE * 2)
            val audioFormat = AudioFormat.Builder()
                .setEncoding(AUDIO_FORMAT)
                .setSampleRate(SAMPLE_RATE)
                .setChannelMask(CHANNEL).build()
            val builder = AudioRecord.Builder()
                .setAudioSource(GlobalVariables.audioSource)
                .setAudioFormat(audioFormat)
                .setBufferSizeInBytes(bufferSize)
            // setPrivacySensitive exists only on API 30 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.setPrivacySensitive(true)
            }
            // If the builder throws UnsupportedOperationException, the legacy constructor is tried
            // with the same parameters.
            val newAudioRecord = try {
                builder.build()
            } catch (e: UnsupportedOperationException) {
                AudioRecord(GlobalVariables.audioSource, SAMPLE_RATE, CHANNEL, AUDIO_FORMAT, bufferSize)
            }
            // On failure no job is launched and no callback fires; audioRecord stays null, so the
            // next start() tries again.
            if (newAudioRecord.state != AudioRecord.STATE_INITIALIZED) {
                newAudioRecord.release()
                context.showShortToast(R.string.voice_input_start_error)
                return
            }
            audioRecord = newAudioRecord
        }
        // The 1024-sample frame matches the 1024 samples returned by each full read below.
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
            val localAudioRecord = audioRecord ?: return@launch
            var webSocket: WebSocket? = null
            try {
                val recognizerRequest = SpeechRecognizerRequest.init()
                recognizerRequest.secretid = id
                // Timestamps are in seconds, and the request is valid for 3 * 60 * 60 = 10800 s.
                recognizerRequest.timestamp = System.currentTimeMillis() / 1000
                recognizerRequest.expired = System.currentTimeMillis() / 1000 + 3 * 60 * 60
                recognizerRequest.engineModelType = GlobalVariables.voiceInputLanguage
                // Server-side punctuation filtering is on only for scheme "2".
                recognizerRequest.filterPunc = if (GlobalVariables.punctuationScheme == "2") 1 else 0
                recognizerRequest.hotwordList = hotWords.toString()
                recognizerRequest.voiceId = UUID.randomUUID().toString()

                // The signature is made from the sorted, unencoded parameters, while the request
                // URL is built from the encoded ones; the steps must keep this split.
                val params = recognizerRequest.toTreeMap()

                val url1 = SignHelper.createUrl(params)

                val signStr = SignHelper.createSign(DEFAULT_RT_SIGN_PREFIX, url1, appId.ifEmpty { APP_ID }, key)
                val encodedUrl = SignHelper.encode(params)
                val requestUrl = SignHelper.createUrl(encodedUrl)
                val finalUrl =
                    SignHelper.createRequestUrl(URL, requestUrl, appId.ifEmpty { APP_ID })

                val request = Request.Builder()
                    .addHeader(HEADER_AUTHORIZATION, signStr)
                    .addHeader(HEADER_TOKEN, token)
                    .addHeader(HEADER_HOST, DEFAULT_HOST)
                    .url(finalUrl).build()
                // The connection opens asynchronously, and OkHttp queues frames sent before it is
                // open.
                webSocket = client.newWebSocket(request, webSocketListener)
                // The flag is set before recording starts. stop(), cancel() and the auto-stop
                // message only clear it, which ends the read loop; a read error clears it too.
                isRecording.set(true)
                localAudioRecord.startRecording()

                mainHandler.post {
                    callback.onBeginningOfSpeech()
                }
                // Timeouts below 2000 ms are raised to 2000 ms.
                val timeOut = GlobalVariables.voiceInputTimeout.coerceAtLeast(2000)
                // Armed before any speech is detected, so a session with only silence still ends.
                if (autoStop) {
                    mainHandler.autoStopDelay(timeOut)
                }
                val vadListener: VadListener = object : VadListener {
                    // Speech removes the pending stop. Noise re-arms it only when none is pending,
                    // so the timeout counts from the first noise after speech.
                    override fun onSpeechDetected() {
                        // 取消自动停止
                        mainHandler.removeMessages(MSG_AUTO_STOP)
                    }

                    override fun onNoiseDetected() {
                        if (autoStop) {
                            mainHandler.autoStopDelay(timeOut)
                        }
                    }
                }
                val buffer = ByteArray(SEND_SIZE * 2)
                while (isRecording.get()) {
                    // A negative value is an AudioRecord error code and ends the session the same
                    // way stop() does.
                    val read = localAudioRecord.read(buffer, 0, SEND_SIZE * 2)
                    if (read < 0) {
                        isRecording.set(false)
                        break
                    }
                    // Volume and VAD use the whole buffer even after a short read, so the tail can
                    // hold bytes from the previous frame.
                    val maxValue = EvnotecSpeechRecognizeManager.calculateVolume(buffer, 16)
                    if (read > 0) {
                        val buf = ByteBuffer.wrap(buffer, 0, read)
                        webSocket.send(buf.toByteString())
                    }
                    vad?.setContinuousSpeechListener(buffer, vadListener)
                    mainHandler.post {
                        callback.onVolumeChange(maxValue)
                    }
                }

                // The end message tells the server no more audio follows; its reply with end == 1
                // delivers the result through the listener.
                val jsonObject = JSONObject()
                jsonObject.put("type", "end")
                webSocket.send(jsonObject.toString())
                //结束录制
                localAudioRecord.stop()
                mainHandler.post {
                    callback.onEndOfSpeech()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Any exception closes the socket with code 1001 and reports an empty result.
                webSocket?.close(1001, ex.message)
                mainHandler.post {
                    callback.onResult("")
                }
            }
        }
    }

    /**
     * Only clears the flag; the loop finishes its current read, and the text arrives later from
     * the server.
     */
    fun stop() {
        LogUtils.v(TAG, "stop")
        isRecording.set(false)
    }

    /**
     * The loop has no suspension points, so clearing the flag is what stops it. With canceled set,
     * the end reply is ignored and onResult is not called for that session.
     */
    override fun cancel() {
        recognizeJob?.cancel()
        canceled = true
        isRecording.set(false)
    }

    override fun speechFinished() {
        stop()
    }

    override fun isListening(): Boolean = isRecording.get()

    /**
     * The VAD is kept; only the recorder is freed.
     */
    fun release() {
        stop()
        audioRecord?.release()
        audioRecord = null
    }

    /**
     * Posts to the main looper and holds the manager only weakly.
     */
    private val mainHandler: SpeechHandler by lazy { SpeechHandler(this) }

    internal class SpeechHandler(parent: TencentCloudRecognizeManager) :
        WeakReferenceHandler<TencentCloudRecognizeManager>(parent, Looper.getMainLooper()) {

        /**
         * Does nothing while a stop is pending, so repeated calls never push the deadline later.
         */
        fun autoStopDelay(timeOut: Int) {
            if (hasMessages(MSG_AUTO_STOP)) {
                return
            }
            sendEmptyMessageDelayed(MSG_AUTO_STOP, timeOut.toLong())
        }

        /**
         * ref is null once the manager has been collected, and the message is then dropped.
         */
        override fun handleMessage(msg: Message?, ref: TencentCloudRecognizeManager?) {
            when (msg?.what) {
                MSG_AUTO_STOP -> ref?.stop()
                else -> {}
            }
        }

    }

    companion object {
        private const val TAG = "TencentCloudRecognizeManager"
        private const val SAMPLE_RATE = 16000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT

        /**
         * Counted in samples; byte counts are twice this value.
         */
        private const val SEND_SIZE = 128 * 8

        private const val APP_ID = "YOUR_TENCENT_APP_ID"
        private const val DEFAULT_RT_SIGN_PREFIX = "asr.cloud.tencent.com/asr/v2/"
        private const val URL = "wss://asr.cloud.tencent.com/asr/v2/"
        const val HEADER_TOKEN = "X-TC-Token"
        const val HEADER_AUTHORIZATION = "Authorization"
        private const val DEFAULT_HOST = "asr.cloud.tencent.com"
        const val HEADER_HOST = "Host"

        private const val MSG_AUTO_STOP = 0x01
    }

    /**
     * One listener serves every session and reads canceled, recognizeText and tempResult from
     * OkHttp's thread.
     */
    private val webSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            LogUtils.v(TAG, "on Open")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            LogUtils.v(TAG, text)
            val recognizerResponse =
                JsonUtils.fromJson(
                    text, SpeechRecognizerResponse::class.java
                )
            recognizerResponse?.run {
                // On end == 1 the socket is closed normally, and the accumulated final text is
                // preferred over the last partial text. An empty result shows a toast but is still
                // delivered. Scheme "0" strips all punctuation and "2" strips only the trailing
                // mark.
                if (end == 1 && !canceled) {
                    webSocket.close(1000, "关闭WebSocket连接")
                    mainHandler.post(Runnable {
                        var result = recognizeText.toString()
                            .ifEmpty {
                                tempResult
                            }
                        if (result.isEmpty()) {
                            LogUtils.v(TAG, "empty result $text")
                            context.showShortToast(R.string.voice_input_empty)
                        }
                        when (GlobalVariables.punctuationScheme) {
                            "0" -> result = removePunctuation(result)
                            "2" -> result = removeLastPunctuation(result)
                        }
                        callback.onResult(result)
                    })
                    return
                }
                // Every non-final message replaces tempResult, even with empty text; only
                // sliceType 2 is appended. Partials "hel", "hello" and then final "hello" add
                // "hello" once.
                val voiceTextStr = result?.voiceTextStr
                tempResult = voiceTextStr ?: ""
                if (voiceTextStr.isNullOrEmpty().not()) {
                    if (result?.sliceType == 2) {
                        recognizeText.append(voiceTextStr)
                    }
                }
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            LogUtils.v(TAG, "socket closed,code = $code,reason = $reason")
        }

        // The toast appears only while still listening and for host-resolution errors; the session
        // is always stopped and an empty result is reported.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            t.printStackTrace()
            mainHandler.post {
                LogUtils.v(TAG, "on failure:" + t.message + ",response = " + response)
                if (isListening()) {
                    if (t.message?.contains("Unable to resolve host") == true) {
                        context.showShortToast(R.string.socket_connected_failed)
                    }
                }
                stop()
                callback.onResult("")
            }
        }
    }

}
