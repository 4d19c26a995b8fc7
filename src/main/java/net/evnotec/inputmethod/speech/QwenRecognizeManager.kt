/*
 * Records 16 kHz mono 16-bit PCM from the microphone, streams it over a WebSocket to a speech
 * recognition server, and hands the final text to the voice input callback. start checks the
 * cached token and refreshes it if it has expired. startRecording then opens a socket and buffers
 * audio until a QwenListener sets the shared started flag. After that it sends a start message
 * with the hotwords, replays the buffer and streams live chunks until isRecording clears.
 * Recording ends through stop, cancel, a handler message scheduled on VAD noise, a 60-second cap,
 * a read error or a socket close. A request sequence number lets listeners of replaced sockets
 * ignore their own events.
 */
package net.evnotec.inputmethod.speech

import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Build
import android.os.Looper
import android.os.Message
import android.util.Base64

import com.renronor.vad.silero.Vad
import com.renronor.vad.silero.VadListener
import com.renronor.vad.silero.VadSilero
import com.renronor.vad.silero.config.FrameSize
import com.renronor.vad.silero.config.Mode
import com.renronor.vad.silero.config.SampleRate
import com.evnotec.inputmethod.R

import dagger.hilt.android.EntryPointAccessors

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.ImeAnalytics
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.WeTextProcessing
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.network.repository.AsrRepository
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.utils.WeakReferenceHandler
import net.evnotec.inputmethod.utils.removeLastPunctuation
import net.evnotec.inputmethod.utils.removePunctuation
import net.evnotec.inputmethod.vo.TencentAsrToken

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString.Companion.toByteString

import org.json.JSONObject

/**
 * One AudioRecord and one VAD instance are created lazily and reused across sessions. The
 * recording loop runs on Dispatchers.IO, while callbacks and toasts are posted to the main looper
 * through mainHandler.
 */
class QwenRecognizeManager(
    private val context: EvnotecIme,
    private val callback: VoiceInputManager.VoiceInputCallback,
    private val imeAnalytics: ImeAnalytics
) : SpeechRecognitionService {
    /**
     * Runs once per instance from the init block. On IO it copies every .fst asset into
     * filesDir/wetextprocessing_models and yields that absolute path. On Default it initializes
     * WeTextProcessing under initLock, skipping the call when this instance has already
     * initialized the same path.
     */
    private suspend fun ensureWeTextInitialized() {
        val modelDir = withContext(Dispatchers.IO) {
            // Copy the .fst models from assets to internal filesDir
            val dest = File(context.filesDir, "wetextprocessing_models")
            if (!dest.exists()) dest.mkdirs()
            val am = context.assets
            // List all .fst files in assets root
            val fstNames = (am.list("")?.toList() ?: emptyList())
                .filter { it.endsWith(".fst") }
            // Throwing here ends the coroutine before WeTextProcessing.init is reached.
            if (fstNames.isEmpty()) throw IllegalStateException("No .fst assets found in app/src/main/assets")
            for (name in fstNames) {
                val outFile = File(dest, name)
                // Each asset is rewritten on every call, even when the file already exists in
                // dest.
                am.open(name).use { ins ->
                    FileOutputStream(outFile).use { out -> ins.copyTo(out) }
                }
            }
            dest.absolutePath
        }

        // Initialize WeTextProcessing on background dispatcher with synchronization
        withContext(Dispatchers.Default) {
            synchronized(initLock) {
                // The path is the same on every call, so within one instance init runs at most
                // once.
                if (initializedModelDir != modelDir) {
                    WeTextProcessing.init(modelDir)
                    initializedModelDir = modelDir
                }
            }
        }
    }

    // Tracks which model dir has been initialized to avoid repeated init
    @Volatile
    private var initializedModelDir: String? = null
    private val initLock = Any()

    /**
     * Resolved through the Hilt entry point on every access rather than cached.
     */
    private val repository: AsrRepository
        get() = EntryPointAccessors
            .fromApplication(context, RepositoryEntryPoints::class.java)
            .asrRepository()

    private var recognizeJob: Job? = null
    /**
     * SupervisorJob keeps one failed recognition job from cancelling the scope. The recording job
     * itself overrides the dispatcher with IO.
     */
    private val recognizeScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Set on each start. When true, silence detected by the VAD schedules a stop.
     */
    private var autoStop = false
    private val canceled = AtomicBoolean(false)

    private var audioRecord: AudioRecord? = null
    private val isRecording = AtomicBoolean(false)
    /**
     * Holds the bearer token and socket URL. start and onStartInput treat the token as usable only
     * while the current time is before expiredTime.
     */
    private val asrTokenRef = AtomicReference(TencentAsrToken())

    /**
     * Bound to the main looper, so auto-stop messages and posted callbacks run on the UI thread.
     */
    private val mainHandler by lazy { SpeechHandler(this) }
    private var vad: VadSilero? = null

    /**
     * Raised each time a socket is created. Each QwenListener keeps the value it was built with
     * and treats any mismatch as a stale socket.
     */
    private var currentRequestSeq = 0

    /**
     * Built on first use with a connect timeout of 10 s, a read timeout of 120 s and a write
     * timeout of 15 s.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build()
    }

    fun init() {
    }

    /**
     * Refreshes an expired token in the background and rebuilds hotWords. For example, user words
     * {"a","b"} plus the two fixed words give a comma-joined string of four entries. With the
     * correction switch off, hotWords stays empty and sendStart omits the context field.
     */
    fun onStartInput() {
        if (!isTokenValid()) {
            context.imeScope.launch(Dispatchers.IO) { refreshToken(0) }
        }
        // Qwen context hotwords: build from settings
        hotWords.clear()
        val sp = SharedPreferencesUtils.getSharedPreferences(context)
        if (sp.getBoolean(context.getString(R.string.pref_voice_input_correction_switch), true)) {
            val words = sp.getStringSet(
                context.getString(R.string.pref_voice_input_correction_words_key),
                null
            ) ?: emptySet()
            val set = (words + setOf("星禾", "读屏"))
            // take(128) keeps the first 128 entries in the set's iteration order.
            hotWords.append(set.take(128).joinToString(separator = ","))
        }
    }

    private val started = AtomicBoolean(false)
    private var hotWords = StringBuilder()

    /**
     * Kotlin runs initializers in order, so initLock and initializedModelDir above already exist
     * when this launches.
     */
    init {
        context.imeScope.launch { ensureWeTextInitialized() }
    }

    private fun isTokenValid(): Boolean {
        val token = asrTokenRef.get()
        return System.currentTimeMillis() < token.expiredTime
    }

    /**
     * isRecording is set before any token refresh, so isListening reports true while the refresh
     * runs. If the refresh fails, the flag is cleared and the repository message is shown as a
     * toast.
     */
    override fun start(autoStop: Boolean) {
        this.autoStop = autoStop
        canceled.set(false)
        started.set(false)
        isRecording.set(true)

        // Ensure token before connecting
        if (!isTokenValid()) {
            context.imeScope.launch {
                val result = refreshToken(0)
                if (result.success) {
                    // The refresh completes inside imeScope, so startRecording is posted back to
                    // the main looper.
                    mainHandler.post { startRecording() }
                } else {
                    isRecording.set(false)
                    mainHandler.post { showShortToast(context, result.message) }
                }
            }
        } else {
            startRecording()
        }
    }

    /**
     * If the AudioRecord cannot be initialized, the session ends with a toast and no socket is
     * opened.
     */
    private fun startRecording() {
        if (!ensureAudioRecord()) {
            isRecording.set(false)
            showShortToast(context, R.string.voice_input_start_error)
            return
        }

        ensureVad()

        recognizeJob = recognizeScope.launch(Dispatchers.IO) {
            val record = audioRecord ?: return@launch
            // 2048 bytes is 1024 16-bit samples, which is 64 ms at 16 kHz. This matches the VAD
            // frame size of 1024.
            val bufferSize = 1024 * 2
            val buffer = ByteArray(bufferSize)
            var socket: WebSocket? = null
            // Holds audio captured before the socket opens, so speech spoken during the connection
            // is not lost. It grows past the initial 16384 bytes as needed.
            val audioCollect: ByteArrayOutputStream =
                ByteArrayOutputStream(bufferSize * 8)
            try {
                val net = asrTokenRef.get()
                val request = Request.Builder()
                    .addHeader("Authorization", "Bearer " + net.token)
                    .url(net.url)
                    .build()
                // The sequence number is raised before the listener is created, so this listener's
                // requestSeq is the current one and any earlier socket becomes stale.
                currentRequestSeq += 1
                socket = client.newWebSocket(request, QwenListener(currentRequestSeq))

                mainHandler.post { callback.onBeginningOfSpeech() }
                record.startRecording()

                // This timestamp is also the base for the 60-second cap in the streaming loop.
                // After a reconnect it is reset, so the cap counts from the last connection
                // attempt.
                var startPrepareTime = System.currentTimeMillis()
                // Timeout for connection and readiness
                var isReconnect = false
                while (!started.get()) {
                    val n = record.read(buffer, 0, buffer.size)
                    if (n > 0) {
                        audioCollect.write(buffer, 0, n)
                    }
                    //如果超过4秒，认为链接超时，需要重新连接一次
                    if (System.currentTimeMillis() - startPrepareTime >= 4 * 1000) {
                        // The new sequence number given to the retry socket makes the closed
                        // socket's listener ignore its later events.
                        socket?.close(1001, "timeout")
                        // Retry once
                        if (!isReconnect) {
                            isReconnect = true
                            startPrepareTime = System.currentTimeMillis()
                            currentRequestSeq += 1
                            socket = client.newWebSocket(
                                request,
                                QwenListener(currentRequestSeq)
                            )
                            continue
                        }
                        // A second 4-second timeout means about 8 s have passed without onOpen, so
                        // the session is abandoned.
                        isRecording.set(false)
                        finishRecording(record)
                        imeAnalytics.onnetworkTimeout()
                        mainHandler.post { showShortToast(context, "服务器连接超时") }
                        return@launch
                    }
                    if (canceled.get()) {
                        LogUtils.d("QwenRecognizeManager", "cancelled")
                        socket?.close(1001, "cancelled")
                        finishRecording(record)
                        return@launch
                    }
                }

                // 3200 * 2 = 6400 bytes, which is 0.2 s of audio. If stop came before the socket
                // opened and no more than this was buffered, nothing is sent. A larger buffer is
                // still sent even when stop has already been requested.
                if (!isRecording.get() && audioCollect.size() <= 3200 * 2) {
                    // Insufficient audio already recorded
                    socket?.close(1001, "insufficient audio")
                    finishRecording(record)
                    return@launch
                }

                // The start message must come before any binary audio frame.
                sendStart(socket)

                var total = 0
                if (audioCollect.size() > 0) {
                    val pending = audioCollect.toByteArray()
                    sendAudio(socket, pending, 0, pending.size)
                    total += pending.size
                }
                // The configured timeout is floored at 2000 ms. For example, a setting of 1500
                // gives 2000.
                val autoStopTimeout = max(GlobalVariables.voiceInputTimeout, 2000)

                // Auto-stop delayed message while waiting for speech to start
                if (autoStop) {
                    mainHandler.autoStopDelay(autoStopTimeout)
                }

                // Speech removes the pending stop. Noise schedules one only when none is queued,
                // because autoStopDelay ignores repeated calls. The timeout therefore counts from
                // the first noise frame after the last speech.
                val speechListener = object : VadListener {
                    override fun onSpeechDetected() {
                        // Stop scheduled auto stop while speaking
                        mainHandler.removeMessages(1)
                    }

                    override fun onNoiseDetected() {
                        if (autoStop) {
                            mainHandler.autoStopDelay(autoStopTimeout)
                        }
                    }
                }

                // Audio loop to stream to server
                while (isRecording.get()) {
                    // Only the flag is cleared, so the chunk read in this iteration is still sent
                    // before the loop ends.
                    if (System.currentTimeMillis() - startPrepareTime > 60 * 1000) {
                        isRecording.set(false) // force stop at 60s
                    }
                    // read blocks until audio is available, which paces this loop at the recording
                    // rate. A read error, such as a microphone held elsewhere, ends the loop.
                    val n = record.read(buffer, 0, buffer.size)
                    if (n < 0) {
                        isRecording.set(false)
                        break
                    }
                    // The volume is computed over the whole buffer even when n is smaller than the
                    // buffer.
                    val volume = EvnotecSpeechRecognizeManager.calculateVolume(buffer, 16)
                    if (n > 0) {
                        sendAudio(socket, buffer, 0, n)
                        total += n
                    }
                    vad?.setContinuousSpeechListener(buffer, speechListener)
                    mainHandler.post {
                        callback.onVolumeChange(volume)
                    }
                }

                // The stop message, which asks the server for a final result, is sent only if more
                // than 6400 bytes (0.2 s) were streamed. Otherwise the socket is closed and no
                // result arrives.
                if (total > 3200 * 2) {
                    socket?.send("{\"type\":\"stop\"}")
                } else {
                    socket?.close(1000, "close")
                }

                // The AudioRecord is stopped but kept for the next session. The socket stays open
                // until the final or error message closes it.
                finishRecording(record)

            } catch (e: Exception) {
                e.printStackTrace()
                isRecording.set(false)
                mainHandler.removeMessages(1)
                runCatching { record.stop() }
                socket?.close(1001, e.message)
                mainHandler.post { callback.onResult("") }
            }
        }
    }

    /**
     * 创建16kHz单声道16位PCM的AudioRecord
     */
    private fun getAudioRecord(): AudioRecord {
        val minBufferSize = AudioRecord.getMinBufferSize(
            16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        val bufferSize = max(minBufferSize, 1024 * 2)
        val audioFormat = AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setSampleRate(16000).setChannelMask(AudioFormat.CHANNEL_IN_MONO)
            .build()
        val builder = AudioRecord.Builder()
            .setAudioSource(GlobalVariables.audioSource)
            .setAudioFormat(audioFormat)
            .setBufferSizeInBytes(bufferSize)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setPrivacySensitive(true)
        }
        return try {
            // configure audio recorder
            builder.build()
        } catch (e: UnsupportedOperationException) {
            AudioRecord(
                GlobalVariables.audioSource, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, max(minBufferSize, 1024 * 2)
            )
        }
    }

    /**
     * A record that did not reach STATE_INITIALIZED is released and not stored, so the next start
     * tries again.
     */
    private fun ensureAudioRecord(): Boolean {
        if (audioRecord == null) {
            val record = getAudioRecord()
            if (record.state != AudioRecord.STATE_INITIALIZED) {
                record.release()
                return false
            }
            audioRecord = record
        }
        return true
    }

    /**
     * The 1024-sample frame matches one 2048-byte read. Speech needs 300 ms to be reported, and
     * silence needs 50 ms.
     */
    private fun ensureVad() {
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
    }

    /**
     * Only clears the flag. The streaming loop sees it on its next iteration, then sends stop or
     * closes the socket.
     */
    fun stop() {
        LogUtils.v("QwenRecognizeManager", "stop")
        isRecording.set(false)
    }

    /**
     * Cancelling the job does not interrupt a blocking record.read. The loops end through the
     * canceled and isRecording flags, and canceled also makes onMessage discard results.
     */
    override fun cancel() {
        recognizeJob?.cancel()
        canceled.set(true)
        isRecording.set(false)
    }

    override fun speechFinished() {
        stop()
    }

    override fun isListening(): Boolean = isRecording.get()

    /**
     * Clearing audioRecord makes the next startRecording build a new recorder.
     */
    fun release() {
        stop()
        audioRecord?.release()
        audioRecord = null
    }

    /**
     * The pending auto-stop message is removed first, so a queued stop cannot fire after the
     * session has ended.
     */
    private fun finishRecording(record: AudioRecord) {
        mainHandler.removeMessages(1)
        record.stop()
        mainHandler.post { callback.onEndOfSpeech() }
    }

    private fun sendAudio(socket: WebSocket?, data: ByteArray, offset: Int, length: Int) {
        socket?.send(data.toByteString(offset, length))
    }

    /**
     * For example, it produces
     * {"type":"start","payload":{"format":"pcm","sample_rate":16000,"context":"a,b"}}. The context
     * key is added only when hotWords is non-empty.
     */
    private fun sendStart(socket: WebSocket?) {
        val payload = JSONObject()
            .put("format", "pcm")
            .put("sample_rate", 16000)
        if (hotWords.toString().isNotEmpty()) {
            payload.put("context", hotWords.toString())
        }
        val start = JSONObject().put("type", "start").put("payload", payload)
        socket?.send(start.toString())
    }

    /**
     * Bound to the requestSeq of the socket it serves. Every event handler compares that value
     * with currentRequestSeq before it changes shared state.
     */
    inner class QwenListener(private val requestSeq: Int) : WebSocketListener() {
        /**
         * Opening the current socket sets started, which ends the pre-connection buffering loop. A
         * stale socket that opens late is closed instead.
         */
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            LogUtils.v("QwenRecognizeManager", "onOpen")
            if (requestSeq != currentRequestSeq) {
                webSocket.close(1000, "stale")
                return
            }
            started.set(true)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            LogUtils.v("QwenRecognizeManager", "onMessage " + text)
            // Messages from a cancelled session or a replaced socket close that socket and produce
            // no result.
            val stale = requestSeq != currentRequestSeq

            // canceled 或已经被下一次会话取代
            if (canceled.get() || stale) {
                webSocket.close(1000, "close")
                return
            }
            try {
                val json = JSONObject(text)
                val type = json.optString("type")
                // An empty final text shows a toast but is still passed on. Scheme "0" strips all
                // punctuation, "2" strips only the last mark, and any other value keeps it. One
                // fixed literal replacement is then applied before inverse normalization.
                if (type == "final") {
                    val result = json.optJSONObject("result")?.optString("text") ?: ""
                    mainHandler.post {
                        var message = result
                        if (message.isEmpty()) {
                            LogUtils.v("QwenRecognizeManager", "empty result: " + text)
                            showShortToast(context, R.string.voice_input_empty)
                        }
                        message = when (GlobalVariables.punctuationScheme) {
                            "0" -> removePunctuation(message)
                            "2" -> removeLastPunctuation(message)
                            else -> message
                        }
                        message = WeTextProcessing.inverse_normalize(
                            message.replace(
                                "艾特qq点com",
                                "@qq.com"
                            )
                        )
                        callback.onResult(message)
                    }
                    // Closing after the final result leads to onClosed, which ends the session.
                    webSocket.close(1000, "close")
                } else if (type == "error") {
                    webSocket.close(1000, "close")
                    val err = json.optJSONObject("error")
                    val code = err?.optString("code") ?: ""
                    var message = err?.optString("message") ?: ""
                    LogUtils.w("QwenRecognizeManager", "asr error code=$code message=$message")
                    mainHandler.post {
                        if (code == "unauthorized" || code == "token_expired") message = "授权失败"
                        else if (message.isEmpty()) message = "服务器返回数据出错"
                        showShortToast(context, message)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * For the current socket, any close marks the session canceled and stops recording, so the
         * streaming loop exits and later messages are dropped.
         */
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            LogUtils.v("QwenRecognizeManager", "socket closed, code=$code, reason=$reason")
            val stale = requestSeq != currentRequestSeq
            if (!stale) {
                canceled.set(true)
                isRecording.set(false)
            }
        }

        /**
         * A close from the server is answered, so onClosed runs and ends the session.
         */
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        /**
         * Failures on stale sockets are ignored. A host-resolution failure or an HTTP 401 shows a
         * toast, and other failures end silently through cancel.
         */
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            LogUtils.d(
                "QwenRecognizeManager",
                "onFailure: " + t.message + ", response=" + response
            )
            if (requestSeq != currentRequestSeq) return
            mainHandler.post {
                if (t.message != null && t.message!!.contains("Unable to resolve host")) {
                    showShortToast(context, R.string.socket_connected_failed)
                } else if (response?.code == 401) {
                    showShortToast(context, "授权失败")
                }
            }
            cancel()
        }
    }

    /**
     * Message what == 1 is the auto-stop signal, handled on the main looper. The handler calls
     * stop() only when the referent passed in is non-null.
     */
    private class SpeechHandler(outer: QwenRecognizeManager) :
        WeakReferenceHandler<QwenRecognizeManager>(outer, Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?, ref: QwenRecognizeManager?) {
            if (msg?.what == 1 && ref != null) {
                ref.stop()
            }
        }

        /**
         * If a stop is already queued, it keeps its original delay. onSpeechDetected removes it,
         * which lets the next call schedule a fresh one.
         */
        fun autoStopDelay(timeout: Int) {
            if (hasMessages(1)) {
                return
            }
            sendEmptyMessageDelayed(1, timeout.toLong())
        }
    }

    // Refresh Qwen ASR token
    private suspend fun refreshToken(retry: Int): Result {
        val pair = repository.getQwenToken().firstOrNull()
        val net: TencentAsrToken? = pair?.data
        if (net == null) {
            asrTokenRef.set(TencentAsrToken())
            return Result(false, "获取授权失败：" + (pair?.msg ?: "请检查网络"))
        }
        // Base64 decode token for Qwen
        net.token = decodeToken(net.token)
        asrTokenRef.set(net)
        return Result(true, "")
    }

    /**
     * Decodes Base64 without line wrapping as UTF-8 and drops the last character of the decoded
     * text. Any decoding exception yields an empty string.
     */
    private fun decodeToken(token: String): String {
        return try {
            val decoded = Base64.decode(token, Base64.NO_WRAP)
            decoded.toString(Charsets.UTF_8).dropLast(1)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * success tells start whether to begin recording. message is shown as a toast on failure and
     * is empty on success.
     */
    data class Result(val success: Boolean, val message: String)

    companion object
}
