/*
 * Streams microphone audio over a WebSocket to a speech recognition service and hands the
 * recognized text to the input method callback. start checks the microphone and the token, then
 * runs runRecognitionLoop on the IO dispatcher. That loop opens the socket and buffers audio until
 * SaucListener.onOpen sets connected. It then sends a first request carrying hot words, followed
 * by audio packets until isRecording turns false. SaucListener parses the binary responses and
 * posts the final text to the main thread, while SpeechHandler on the main looper ends recording
 * after silence when autoStop is on. The flags canceled, connected and isRecording are shared by
 * the IO loop, the socket callbacks and the main thread, and currentRequestSeq lets a superseded
 * socket's listener ignore its own events.
 */
package net.evnotec.inputmethod.speech.sauc

import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Base64
import android.util.Log

import com.renronor.vad.silero.Vad
import com.renronor.vad.silero.VadListener
import com.renronor.vad.silero.VadSilero
import com.renronor.vad.silero.config.FrameSize
import com.renronor.vad.silero.config.Mode
import com.renronor.vad.silero.config.SampleRate
import com.evnotec.inputmethod.R

import dagger.hilt.android.EntryPointAccessors

import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.firstOrNull

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.ImeAnalytics
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.network.ServerOverrideInterceptor
import net.evnotec.inputmethod.network.repository.AsrRepository
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.speech.SpeechRecognitionService
import net.evnotec.inputmethod.speech.EvnotecSpeechRecognizeManager
import net.evnotec.inputmethod.speech.VoiceInputManager
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.removeLastPunctuation
import net.evnotec.inputmethod.utils.removePunctuation
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.vo.TencentAsrToken

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance keeps its AudioRecord and VAD across sessions; hotWords holds whatever the latest
 * onStartInput built, so that call should come before start to reflect current preferences.
 */
class SaucRecognizeManager(
    private val context: EvnotecIme,
    private val callback: VoiceInputManager.VoiceInputCallback,
    private val imeAnalytics: ImeAnalytics,
) :
    SpeechRecognitionService {
    /**
     * Outcome of refreshToken; message is empty on success and is shown as a toast by start on
     * failure.
     */
    private data class Result(val success: Boolean, val message: String)

    /**
     * Set on every start; when true, silence reported by the VAD schedules a stop through
     * mainHandler.
     */
    private var autoStop = false
    private var recognizeJob: Job? = null
    private var audioRecord: AudioRecord? = null
    private var vad: VadSilero? = null
    /**
     * Atomic because refreshToken replaces it from imeScope coroutines while the recognition loop
     * reads it on an IO thread; isTokenValid decides whether the held value is usable.
     */
    private val asrTokenRef: AtomicReference<TencentAsrToken> =
        AtomicReference(TencentAsrToken())
    private val uid: String = "tt"
    private val client by lazy {
        OkHttpClient.Builder()
            .addInterceptor(ServerOverrideInterceptor())
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }
    /**
     * SupervisorJob keeps the scope usable after one recognition job fails or is cancelled, so the
     * next start can launch again.
     */
    private val recognizeScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Set by cancel and by onFailure; read by the connection wait loop and by the final-result
     * handler, which then closes the socket without delivering text.
     */
    private val canceled = AtomicBoolean(false)
    /**
     * Incremented for every new socket, and each SaucListener captures the value it was created
     * with, so open and failure events from a socket abandoned after the 4 s timeout are ignored.
     */
    private var currentRequestSeq: Int = 0
    /**
     * True from start until stop, cancel, a socket failure or the 60 s limit; the loop turns the
     * switch to false into the last audio packet.
     */
    private val isRecording = AtomicBoolean(false)
    private val connected = AtomicBoolean(false)
    /**
     * JSON string placed in the first request; empty when correction is switched off or no words
     * are stored.
     */
    private var hotWords: String = ""
    /**
     * Resolved through the Hilt entry point on every access rather than cached.
     */
    private val repository: AsrRepository
        get() = EntryPointAccessors.fromApplication(context, RepositoryEntryPoints::class.java)
            .asrRepository()

    /**
     * Prefetches a token in the background when the current one is invalid, then rebuilds
     * hotWords; for example, three stored words become
     * {"hotwords":[{"word":...},{"word":...},{"word":...}]}.
     */
    fun onStartInput() {
        if (!isTokenValid()) {
            context.imeScope.launch(Dispatchers.IO) {
                refreshToken()
            }
        }

        // Cleared first so that a disabled switch or an empty word set drops hot words left from
        // an earlier input session.
        hotWords = ""
        val sp = SharedPreferencesUtils.getSharedPreferences(context)
        if (!sp.getBoolean(
                context.getString(R.string.pref_voice_input_correction_switch), true
            )
        ) return

        val key =
            context.getString(R.string.pref_voice_input_correction_words_key)
        val words = sp.getStringSet(key, null) ?: emptySet()
        if (words.isEmpty()) {
            return
        }

        val hotWordsArray = JSONArray()
        // At most 128 words are sent; the set's iteration order decides which ones when there are
        // more.
        for (w in words.take(128)) {
            hotWordsArray.put(JSONObject().put("word", w))
        }
        hotWords = JSONObject().put("hotwords", hotWordsArray).toString()
    }

    /**
     * Order matters: a delayed AUTO_STOP from the previous session is removed so it cannot end
     * this one, and the flags are reset before the microphone is checked.
     */
    override fun start(autoStop: Boolean) {
        this.autoStop = autoStop
        mainHandler.removeMessages(SpeechHandler.AUTO_STOP)
        canceled.set(false)
        connected.set(false)
        // Set before any token refresh, so isListening already reports true while the token is
        // being fetched.
        isRecording.set(true)
        val micReady = ensureAudioRecord()
        if (!micReady) {
            isRecording.set(false)
            showShortToast(context, R.string.voice_input_start_error)
            return
        }

        ensureVad()
        if (isTokenValid()) {
            startRecording()
        } else {
            // After a successful refresh, recording starts on the main thread. On failure, the
            // recording flag is cleared and the user sees the message.
            context.imeScope.launch() {
                val result = refreshToken()
                if (result.success) {
                    mainHandler.post {
                        startRecording()
                    }
                } else {
                    mainHandler.post {
                        isRecording.set(false)
                        showShortToast(context, result.message)
                    }
                }
            }
        }
    }

    /**
     * The job is kept so cancel can reach it; it runs on IO because AudioRecord.read blocks.
     */
    private fun startRecording() {
        recognizeJob = recognizeScope.launch(Dispatchers.IO) {
            runRecognitionLoop()
        }
    }

    /**
     * Only clears the flag; the loop sees it after its next read, sends that chunk as the last
     * packet, and the service's final response then delivers the text.
     */
    fun stop() {
        Log.d("SaucRecognizeManager", "stop")
        isRecording.set(false)
    }

    /**
     * The loop has no suspension points, so cancelling the job does not stop it mid-read; it ends
     * by seeing isRecording false, and the canceled flag makes the final result be dropped.
     */
    override fun cancel() {
        recognizeJob?.cancel()
        canceled.set(true)
        isRecording.set(false)
    }

    /**
     * Ends like stop, so the audio captured so far is still recognized.
     */
    override fun speechFinished() {
        stop()
    }

    override fun isListening(): Boolean = isRecording.get()

    /**
     * The released recorder is cleared so ensureAudioRecord builds a new one on the next start.
     */
    fun release() {
        stop()
        audioRecord?.release()
        audioRecord = null
    }

    /**
     * Stops but keeps the recorder for reuse, and reports end of speech on the main thread.
     */
    private fun finishRecording(audioRecord: AudioRecord) {
        audioRecord.stop()
        mainHandler.post {
            callback.onEndOfSpeech()
        }
    }

    /**
     * Both conditions are required: an unexpired token with 0 points still counts as invalid and
     * triggers a refresh.
     */
    private fun isTokenValid(): Boolean {
        val token = asrTokenRef.get()
        return System.currentTimeMillis() < token.expiredTime && token.points > 0
    }

    /**
     * Returns at once when no recorder exists; otherwise it connects, drains the cached audio,
     * then streams until stopped, with any exception closing the socket and reporting end of
     * speech.
     */
    private suspend fun runRecognitionLoop() {
        val audioRecord = audioRecord ?: return
        // Allows exactly one reconnect after the first 4 s connection timeout.
        val reconnectAttempted = AtomicBoolean(false)
        var webSocket: WebSocket? = null

        try {
            val token = asrTokenRef.get()
            val request = Request.Builder()
                .url("wss://openspeech.bytedance.com/api/v3/sauc/bigmodel_nostream")
                .header("X-Api-Access-Key", "Jwt; ${token.token}")
                .header("X-Api-App-Key", token.appId)
                .header("X-Api-Resource-Id", "volc.seedasr.sauc.duration")
                .header("X-Api-Request-Id", UUID.randomUUID().toString())
                .header("X-Api-Sequence", "-1")
                .build()

            // 1. 建立 WebSocket 连接
            currentRequestSeq++
            webSocket = client.newWebSocket(request, SaucListener(currentRequestSeq))
            // Posted before the socket is open so the UI shows listening while the connection is
            // still pending.
            mainHandler.post {
                callback.onBeginningOfSpeech()
            }
            // 2. 开启录音
            audioRecord.startRecording()
            // 2048 bytes of 16-bit mono audio is 1024 samples, or 64 ms at 16 kHz, matching the
            // VAD's FRAME_SIZE_1024.
            val buffer = ByteArray(2048)
            // Initial capacity of 16384 bytes holds about 512 ms of audio and grows if the
            // connection takes longer.
            val pendingAudio = ByteArrayOutputStream(16384)
            var startTime = System.currentTimeMillis()
            // Audio read before the socket opens is cached and sent after the first packet
            while (!connected.get()) {
                val ret = audioRecord.read(buffer, 0, buffer.size)
                if (ret > 0) {
                    pendingAudio.write(buffer, 0, ret)
                }
                // After 4000 ms without onOpen the socket is closed and a second one is opened
                // with the same request; if that one also takes 4000 ms, recording ends without
                // anything being sent. Cached audio keeps growing across both attempts.
                if (System.currentTimeMillis() - startTime >= 4000) {
                    Log.d("SaucRecognizeManager", "timeout")
                    webSocket?.close(1001, "timeout")
                    if (reconnectAttempted.get()) return finishRecording(audioRecord)
                    startTime = System.currentTimeMillis()
                    currentRequestSeq++
                    webSocket = client.newWebSocket(
                        request,
                        SaucListener(
                            currentRequestSeq
                        )
                    )
                    reconnectAttempted.set(true)
                    continue
                }

                // Cancellation is only polled here, while waiting for the connection. After that,
                // the main loop ends through isRecording or a read error.
                if (canceled.get()) {
                    Log.d("SaucRecognizeManager", "已取消")
                    finishRecording(audioRecord)
                    webSocket?.close(1001, "cancelled")
                    return
                }

            }
            // 3. 发送首包（含 hotwords）
            val fullRequest =
                SaucProtocol.buildFullClientRequest(1, "pcm", uid, hotWords)
            webSocket?.send(ByteString.of(*fullRequest))
            Log.d("SaucRecognizeManager", "发送首包")
            var seq = 1
            if (pendingAudio.size() > 0) {
                ++seq
                val audioRequest = SaucProtocol.buildAudioOnlyRequest(
                    seq, false, pendingAudio.toByteArray()
                )
                webSocket?.send(ByteString.of(*audioRequest))
                Log.d("SaucRecognizeManager", "发送数据0 $seq = ${pendingAudio.size()}")
            }

            // Never below 2000 ms: a voiceInputTimeout of 1500 gives 2000, and one of 3000 gives
            // 3000.
            val voiceDelayMs =
                max(GlobalVariables.voiceInputTimeout, 2000).toLong()
            // Scheduled up front so a session that starts in silence still stops on its own.
            if (autoStop) {
                mainHandler.autoStopDelay(voiceDelayMs)
            }
            // Noise schedules a stop only when none is pending, so ongoing silence does not push
            // it back; speech removes the pending stop, and the next silence starts a new
            // countdown.
            val vadListener: VadListener = object : VadListener {
                override fun onNoiseDetected() {
                    if (autoStop) {
                        mainHandler.autoStopDelay(voiceDelayMs)
                    }
                }

                override fun onSpeechDetected() {
                    mainHandler.removeMessages(SpeechHandler.AUTO_STOP)
                }
            }
            // Once 60 s have passed, isRecording is cleared before the read, so the chunk read in
            // that same pass is sent as the last packet.
            val maxDurationMs = 60 * 1000
            val loopStartTime = System.currentTimeMillis()
            while (true) {
                if (System.currentTimeMillis() - loopStartTime > maxDurationMs) isRecording.set(false)
                val ret = audioRecord.read(buffer, 0, buffer.size)

                // A negative value is an AudioRecord error code; the socket is closed without a
                // last packet, so no result arrives.
                if (ret < 0) {
                    Log.e("SaucRecognizeManager", "录音读取失败: $ret")
                    isRecording.set(false)
                    webSocket?.close(1001, "read error")
                    mainHandler.post { callback.onEndOfSpeech() }
                    break
                }

                if (ret > 0) {
                    val volume =
                        EvnotecSpeechRecognizeManager.calculateVolume(buffer, 16)
                    mainHandler.post { callback.onVolumeChange(volume) }
                    // Read after the chunk was captured, so a stop during the read still sends
                    // that audio, flagged as last.
                    val islast = !isRecording.get()
                    seq++
                    // The last packet carries a negative sequence number
                    if (islast) seq = -seq
                    val audioRequest = SaucProtocol.buildAudioOnlyRequest(
                        seq, islast, if (ret == buffer.size) buffer else buffer.copyOf(ret)
                    )
                    webSocket?.send(ByteString.of(*audioRequest))
                    if (islast) {
                        finishRecording(audioRecord)
                        Log.d("SaucRecognizeManager", "发送数据结束s $seq")
                        break
                    }
                    if (autoStop) {
                        // The VAD is fed only when autoStop is on, one 1024-sample frame per full
                        // read.
                        vad?.setContinuousSpeechListener(buffer, vadListener)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("SaucRecognizeManager", "识别异常: ${e.message}")
            webSocket?.close(1001, e.message)
            mainHandler.post {
                callback.onEndOfSpeech()
            }
        }
    }

    /**
     * Stores the token only after decoding it; when no data comes back, the held token is reset so
     * isTokenValid fails, and the message falls back to a network hint.
     */
    private suspend fun refreshToken(tokenType: Int = 0): Result {
        val result = repository.getAsrTokenSauc(tokenType).firstOrNull()
        val token = result?.data ?: run {
            asrTokenRef.set(TencentAsrToken())
            LogUtils.w("SaucRecognizeManager", "token get err ${result?.msg}")
            val errorMsg = result?.msg ?: "请检查网络"
            return Result(false, "获取授权失败：$errorMsg")
        }
        token.token = decodeToken(token.token)
        asrTokenRef.set(token)
        return Result(true, "")
    }

    /**
     * Base64 without line wrapping, decoded as UTF-8 with its final character removed; undecodable
     * input gives an empty token.
     */
    private fun decodeToken(encoded: String): String {
        return try {
            val decodedBytes = Base64.decode(encoded, Base64.NO_WRAP)
            String(decodedBytes, Charsets.UTF_8).dropLast(1)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Reuses an existing recorder; a new one that fails to initialize is released and the field
     * stays null, so the next start tries again.
     */
    private fun ensureAudioRecord(): Boolean {
        if (audioRecord == null) {
            val newAudioRecord = buildAudioRecord()
            if (newAudioRecord.state != AudioRecord.STATE_INITIALIZED) {
                newAudioRecord.release()
                Log.e("SaucRecognizeManager", "AudioRecord 初始化失败")
                return false
            }
            audioRecord = newAudioRecord
        }
        return true
    }

    /**
     * The buffer is twice the platform minimum but at least 4096 bytes: a minimum of 1280 gives
     * 4096, and 3840 gives 7680.
     */
    private fun buildAudioRecord(): AudioRecord {
        val sampleRateInHz = 16000
        val channelConfig = AudioFormat.CHANNEL_IN_MONO
        val audioFormat = AudioFormat.ENCODING_PCM_16BIT
        val minBufferSize = (AudioRecord.getMinBufferSize(
            sampleRateInHz, channelConfig, audioFormat
        ) * 2).coerceAtLeast(4096)
        val format = AudioFormat.Builder().setEncoding(audioFormat)
            .setSampleRate(sampleRateInHz)
            .setChannelMask(channelConfig)
            .build()
        val builder =
            AudioRecord.Builder().setAudioSource(GlobalVariables.audioSource)
                .setAudioFormat(format)
                .setBufferSizeInBytes(minBufferSize)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setPrivacySensitive(true)
        }
        // The builder throws UnsupportedOperationException for unsupported settings; the
        // deprecated constructor retries with the same parameters, and the caller checks the
        // resulting state.
        return try {
            builder.build()
        } catch (e: UnsupportedOperationException) {
            @Suppress("DEPRECATION")
            AudioRecord(
                GlobalVariables.audioSource,
                sampleRateInHz,
                channelConfig,
                audioFormat,
                minBufferSize
            )
        }
    }

    /**
     * Built once and reused; its 16 kHz rate and 1024-sample frames match the recorder and the
     * read buffer.
     */
    private fun ensureVad() {
        if (vad == null) {
            vad = Vad.builder().setContext(context)
                .setMode(Mode.NORMAL)
                .setSampleRate(SampleRate.SAMPLE_RATE_16K)
                .setFrameSize(FrameSize.FRAME_SIZE_1024)
                .setSpeechDurationMs(300) // Specifies the duration of audio that must contain voice (speech) to be recognized as speech.
                .setSilenceDurationMs(50) // Specifies the duration of audio that must contain no voice (non-speech) to be recognized as non-speech.
                .build()
        }
    }

    /**
     * Bound to the requestSeq it was created with; only the listener of the newest socket marks
     * the connection open, reports failures or delivers results.
     */
    inner class SaucListener(private val requestSeq: Int) : WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            Log.d(
                "SaucRecognizeManager",
                "WebSocket 已连接, X-Tt-Logid: ${response.header("X-Tt-Logid")}"
            )
            if (requestSeq != currentRequestSeq) return
            connected.set(true)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            Log.d("SaucRecognizeManager", "收到文本消息: $text")
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            try {
                val response = SaucProtocol.parseResponse(bytes.toByteArray())
                Log.d(
                    "SaucRecognizeManager",
                    "识别结果: code=${response.code}, isLast=${response.isLastPackage}, msg=${response.payloadMsg}"
                )

                // A nonzero code closes the socket without posting a result.
                if (response.code != 0) {
                    Log.e("SaucRecognizeManager", "服务器错误: ${response.payloadMsg}")
                    webSocket.close(1000, "error")
                    return
                }

                // Only the last package yields text; earlier responses are only logged. A token
                // refresh of type 1 is started after every last package, even one that is then
                // dropped.
                if (response.isLastPackage) {
                    context.imeScope.launch(Dispatchers.IO) {
                        refreshToken(1)
                    }

                    // Drops the result if the session was cancelled or this socket was replaced.
                    if (canceled.get() || requestSeq != currentRequestSeq) {
                        webSocket.close(1000, "close")
                        return
                    }

                    // 解析结果
                    var text = extractText(response.payloadMsg)
                    val resultText = if (text.isNotEmpty()) {
                        // Scheme "0" strips all punctuation, "2" strips only trailing punctuation,
                        // and any other value keeps the text unchanged.
                        text = when (GlobalVariables.punctuationScheme) {
                            "0" -> removePunctuation(text)
                            "2" -> removeLastPunctuation(text)
                            else -> text
                        }
                        text
                    } else {
                        ""
                    }
                    // An empty result shows a retry hint instead of calling onResult.
                    mainHandler.post {
                        if (resultText.isEmpty()) {
                            showShortToast(context, "没有识别到结果，请重试")
                        } else {
                            callback.onResult(resultText)
                        }
                    }

                }
            } catch (e: Exception) {
                Log.e("SaucRecognizeManager", "解析响应异常: ${e.message}")
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Log.d("SaucRecognizeManager", "WebSocket 已关闭: code=$code, reason=$reason")
        }

        /**
         * Events from a replaced socket are ignored; otherwise a toast names a DNS failure, a 401
         * or the raw message. Clearing isRecording and setting canceled ends the wait loop or
         * makes the streaming loop send its last packet, and any later result is dropped.
         */
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.e("SaucRecognizeManager", "WebSocket 失败: ${t.message}, response=$response")
            if (requestSeq != currentRequestSeq) return
            mainHandler.post {
                when {
                    t.message?.contains("Unable to resolve host") == true -> showShortToast(
                        context,
                        R.string.socket_connected_failed
                    )

                    response?.code == 401 -> showShortToast(context, "授权失败")
                    else -> showShortToast(context, "出错了: ${t.message}")
                }
            }
            isRecording.set(false)
            canceled.set(true)
        }
    }

    /**
     * Expects {"result":{"text":...}}; blank, malformed or text-less payloads give an empty
     * string.
     */
    private fun extractText(payloadMsg: String): String {
        if (payloadMsg.isBlank()) return ""
        return try {
            val root = JSONObject(payloadMsg)
            root.optJSONObject("result")?.optString("text", "") ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    companion object {

    }

    /**
     * Runs on the main looper, so AUTO_STOP calls stop on the main thread.
     */
    private class SpeechHandler(val parent: SaucRecognizeManager) :
        Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == AUTO_STOP) {
                parent.stop()
            }
        }

        /**
         * Keeps a pending stop rather than rescheduling it: noise at 0 ms and again at 1500 ms
         * with a 2000 ms delay still stops at 2000 ms.
         */
        fun autoStopDelay(delayMs: Long) {
            if (hasMessages(AUTO_STOP)) {
                return
            }
            sendEmptyMessageDelayed(AUTO_STOP, delayMs)
        }

        companion object {
            const val AUTO_STOP = 1
        }
    }

    /**
     * Lazy, so the handler is created on first access rather than while the object is being
     * constructed.
     */
    private val mainHandler by lazy { SpeechHandler(this) }
}
