/*
 * Wraps the iFlytek SpeechRecognizer so dictation text reaches a VoiceInputCallback. init() must
 * run before start(). Without it, iat stays null and start() returns silently. start() checks the
 * purchase flag, applies the parameters and begins listening. The listener collects partial
 * results in resultBuffer and hands the joined text to the callback on the last result or on an
 * error. stop() and speechFinished() stop listening, and cancel() cancels the recognizer.
 */
package net.evnotec.inputmethod.speech

import android.os.Bundle
import android.text.TextUtils
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.utils.LogUtils

/**
 * 迅飞语音识别管理类
 */
class IflytekRecognizeManager(val context: EvnotecIme, val callback: VoiceInputManager.VoiceInputCallback) : SpeechRecognitionService {
    private var iat: SpeechRecognizer? = null
    private var hasInit = false

    fun init() {
        // Reuses a recognizer that already exists and creates one only when none is returned.
        iat = SpeechRecognizer.getRecognizer()
        if (iat == null) {
            iat = SpeechRecognizer.createRecognizer(context) { code ->
                LogUtils.v(TAG, "SpeechRecognizer init() code = $code")
                hasInit = code == 0
            }
        }
    }

    override fun start(flag: Boolean) {
        if (!EvnotecIme.supportIflytekVoiceInput) {
            context.showShortToast(R.string.use_iflytek_voice_input_after_buy)
            return
        }
        if (iat == null) {
            return
        }
        setParams()
        iat!!.startListening(recognizeListener)
        // Clears any text left from an earlier session. onBeginOfSpeech clears it again when
        // speech starts.
        resultBuffer.setLength(0)
    }


    private val recognizeListener = object : RecognizerListener {
        override fun onVolumeChanged(volume: Int, data: ByteArray){
            callback.onVolumeChange(volume)
        }

        override fun onBeginOfSpeech() {

            LogUtils.v(TAG, "onBeginOfSpeech")
            resultBuffer.setLength(0)
            callback.onBeginningOfSpeech()
        }

        override fun onEndOfSpeech() {
            LogUtils.v(TAG, "onEndOfSpeech")
            callback.onEndOfSpeech()
        }

        override fun onResult(result: RecognizerResult?, isLast: Boolean) {
            LogUtils.v(TAG, "result : " + result?.resultString + ",isLast = " + isLast)
            // A null result appends nothing, so the buffer only grows with real text.
            resultBuffer.append(result?.resultString ?: "")
            if (isLast) {
                // With scheme "2", the engine is asked for punctuation (see setParams). The last
                // character is then dropped unless searchSymbolValue returns it unchanged. For
                // example, if the buffer holds "你好。" and the lookup gives something other than
                // "。", the callback gets "你好". A result of one character is never trimmed.
                if(GlobalVariables.punctuationScheme == "2" && resultBuffer.length > 1) {
                    val lastResult = resultBuffer.substring(resultBuffer.length - 1)
                    val lastPunctuation = EvnotecIme.instance?.searchSymbolValue(lastResult)
                    if(! TextUtils.equals(lastResult, lastPunctuation)) {
                        resultBuffer.delete(resultBuffer.length - 1, resultBuffer.length)
                    }
                }
                callback.onResult(resultBuffer.toString())
                // Calls the listener's own end handler, so the callback is also told that speech
                // ended after the final text.
                onEndOfSpeech()
            }
        }

        override fun onError(error: SpeechError?) {
            LogUtils.v(TAG, "onError : $error")
            // Partial text is still delivered before the session ends and the error toast appears.
            if (resultBuffer.length > 0) {
                callback.onResult(resultBuffer.toString())
            }
            onEndOfSpeech()
            context.showShortToast(error?.errorDescription)
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {

        }

    }

    /**
     * 参数设置
     */
    fun setParams() {

        if (iat == null) {
            return;
        }
        //清空参数
        iat!!.setParameter("params", null);
        //设置听写引擎
        iat!!.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        iat!!.setParameter("result_type", "plain");
        //设置语言
        iat!!.setParameter("language", "zh_cn");
        // 设置语言区域
        iat!!.setParameter("accent", "mandarin");
        // 设置语音前端点: 静音超时时间，即用户多长时间不说话则当做超时处理
        iat!!.setParameter("vad_bos", GlobalVariables.voiceInputTimeout.toString());
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        iat!!.setParameter("vad_eos", GlobalVariables.voiceInputTimeout.toString());
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        val punctuation = GlobalVariables.punctuationScheme;
        // Scheme "2" is sent to the engine as "1", and the trailing mark is trimmed later in
        // onResult. Any other scheme value is passed through unchanged.
        iat!!.setParameter("asr_ptt", if(punctuation == "2") "1" else punctuation);
    }

    fun stop() {
        LogUtils.v(TAG, "stop")
        iat?.stopListening()
    }

    override fun cancel() {
        LogUtils.v(TAG, "cancel")
        iat?.cancel()
    }

    override fun speechFinished() {
        LogUtils.v(TAG, "speechFinished")
        // Finishing speech only stops listening. Results still arrive through onResult, unlike
        // cancel().
        stop()
    }

    /**
     * Shared by start() and the listener callbacks. Each session rebuilds it from empty.
     */
    private val resultBuffer = StringBuffer()

    companion object {
        private const val TAG = "IflytekRecognizeManager"
    }

    override fun isListening(): Boolean {
        // Reports false when init() has not set a recognizer.
        return iat?.isListening ?: false
    }
}
