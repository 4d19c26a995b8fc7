/*
 * Runs voice input for the input method through the vivo ASREngine and reports back through
 * VoiceInputCallback. init creates and sets up the engine once, then pushes the hot words saved in
 * preferences. start opens a session with the options from getBundle. The listener passes volume,
 * recording start, end and final text to the callback. resultBuffer is shared state that gathers
 * final text for one session; it is emptied by start and by onSpeechStart. start does nothing
 * until init has created the engine.
 */
package net.evnotec.inputmethod.speech

import android.os.Bundle

import androidx.core.os.bundleOf

import com.evnotec.inputmethod.R
import com.vivo.speechsdk.api.InitListener
import com.vivo.speechsdk.api.SpeechError
import com.vivo.speechsdk.asr.api.ASREngine
import com.vivo.speechsdk.asr.api.IRecognizerListener
import com.vivo.speechsdk.asr.api.IUpdateHotWordListener
import com.vivo.speechsdk.common.utils.LogUtil

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.utils.JsonUtils
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.utils.StringUtils
import net.evnotec.inputmethod.vo.VivoRecognize

class VivoRecognizeManager(private val context: EvnotecIme, private val callback: VoiceInputManager.VoiceInputCallback)
    : SpeechRecognitionService {
    /**
     * Null until init runs; once set it is never cleared, so later init calls only push hot words
     * again.
     */
    private var mEngine: ASREngine? = null
    /**
     * Holds final text for the current session; each final result is appended and the whole buffer
     * is sent to the callback.
     */
    private val resultBuffer = StringBuffer()

    private val vivoRecognizeListener = object : IRecognizerListener {
        override fun onResult(type: Int, resJson: String) {
            LogUtils.v(TAG, "resJson: $resJson")
            val recognize = JsonUtils.fromJson(resJson, VivoRecognize::class.java)
            // Results that fail to parse or are not marked is_last are only logged, so partial
            // text never reaches the callback.
            if (recognize != null && recognize.is_last) {
                val text = recognize.text
                // Dots replace 。 only when the punctuation scheme is "1" and containsChinese finds
                // no Chinese in the text; otherwise the text is kept as is.
                if (GlobalVariables.punctuationScheme == "1" && !with(StringUtils) { text.containsChinese() }) {
                    //将结果中的 。 转换成 .
                    resultBuffer.append(text.replace("。", "."))
                } else {
                    resultBuffer.append(text)
                }
                callback.onResult(resultBuffer.toString())
                // Calls this listener's own onSpeechEnd, which only logs.
                onSpeechEnd()
            }
        }

        override fun onVolumeChanged(volume: Int, audio: ByteArray) {
            callback.onVolumeChange(volume)
        }

        override fun onSpeechStart() {
            LogUtils.v(TAG, "onSpeechStart")
            // Clears text left from an earlier session so it is not sent again.
            resultBuffer.setLength(0)
        }

        override fun onSpeechEnd() {
            LogUtils.v(TAG, "onSpeechEnd")
        }

        override fun onRecordStart() {
            LogUtils.v(TAG, "onRecordStart")
            callback.onBeginningOfSpeech()
        }

        override fun onRecordEnd() {
            LogUtils.v(TAG, "onRecordEnd")
        }

        override fun onEnd() {
            LogUtils.v(TAG, "onEnd")
            callback.onEndOfSpeech()
        }

        override fun onEvent(eventType: Int, bundle: Bundle) {
            LogUtils.v(TAG, "onEvent eventType=$eventType")
        }

        override fun onError(error: SpeechError) {
            LogUtils.v(TAG, "onError : $error")
            // Text already gathered is still delivered before the error toast, so a failed session
            // does not lose what was recognized.
            if (resultBuffer.length > 0) {
                callback.onResult(resultBuffer.toString())
            }
            onSpeechEnd()
            // Code 30200 and code 15001 each show their own string resource; any other code shows
            // the engine's description.
            when (error.code) {
                30200 -> context.showShortToast(R.string.voice_input_empty)
                15001 -> context.showShortToast(R.string.socket_connected_failed)
                else -> context.showShortToast(error.description)
            }
        }
    }

    fun uploadHotWord() {
        // Returns early when no hot word set is saved under the preference key.
        val hotwords = SharedPreferencesUtils.getSharedPreferences(context).getStringSet(context.getString(R.string.pref_voice_input_correction_words_key), null)?.toTypedArray()
                ?: return
        if (hotwords.isEmpty()) return
        val params = bundleOf("key_hotword_content" to hotwords)
        // Sends false, so the engine is not asked to force the update.
        params.putBoolean("key_force_update", false)
        // Does nothing if the engine has not been created yet.
        mEngine?.updateHotWord(params, object : IUpdateHotWordListener {
            override fun onSuccess() {
                LogUtils.d(TAG, "update hot word success")
            }

            override fun onError(error: SpeechError?) {
                LogUtil.d(TAG, "Engine:${error?.code}  ${error?.message}")
            }
        })
    }

    fun init() {
        // Only the first call builds the engine; hot words are pushed after init reports success,
        // or at once on later calls.
        if (mEngine == null) {
            mEngine = ASREngine.createEngine()
            val bundle = Bundle()
            /**********【设置项】应用信息***********/
            bundle.putString("key_appid", "YOUR_VIVO_APP_ID")
            bundle.putString("key_appkey", "YOUR_VIVO_APP_KEY")
            bundle.putInt("key_engine_mode", 1)
            bundle.putString("key_engine_type", "shortasrinput")
            /*****************引擎初始化****************/
            mEngine?.init(bundle, object : InitListener {
                override fun onSuccess() {
                    uploadHotWord()
                    LogUtil.d(TAG, "引擎初始化成功")
                }

                override fun onError(error: SpeechError) {
                    LogUtil.d(TAG, "Engine:${error.code}${error.message}")
                }
            })
        } else {
            uploadHotWord()
        }
    }

    override fun start(image: Boolean) {
        // Without init the call returns without starting or showing a toast.
        mEngine ?: return
        val error = mEngine!!.start(getBundle(), vivoRecognizeListener)
        if (error != 0) {
            context.showShortToast(R.string.voice_input_start_error)
        }
        // Runs even when start returned a nonzero code, so the buffer is always empty when a new
        // session begins.
        resultBuffer.setLength(0)
    }

    fun getBundle(): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("key_inner_record", true)
        bundle.putInt("key_request_mode", 1)
        bundle.putInt("key_silence_count", 4)
        // toInt throws on a non-numeric value.
        bundle.putInt("key_punctuation", GlobalVariables.punctuationScheme.toInt())//是否要标点
        bundle.putInt("key_audio_source", GlobalVariables.audioSource)
        bundle.putInt("key_vad_front_time", 5000) //前端点
        // The end-of-speech silence time comes from the user's voice input timeout setting.
        bundle.putInt("key_vad_end_time", GlobalVariables.voiceInputTimeout)
        bundle.putBoolean("key_vad_enable", true)
        bundle.putInt("key_asr_time_out", 5000)
        bundle.putBoolean("key_encode_enable", true)
        return bundle
    }

    fun stop() {
        LogUtils.v(TAG, "stop")
        mEngine?.stop()
    }

    override fun cancel() {
        LogUtils.v(TAG, "cancel")
        mEngine?.cancel()
    }

    override fun speechFinished() {
        LogUtils.v(TAG, "speechFinished")
        // The session ends through stop, unlike cancel, which calls the engine's cancel.
        stop()
    }

    /**
     * Reports false while no engine exists.
     */
    override fun isListening() = mEngine?.isListening ?: false

    companion object {
        private const val TAG = "VivoRecognizeManager"
    }
}
