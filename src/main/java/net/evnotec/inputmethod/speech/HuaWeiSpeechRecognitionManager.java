/*
 * Wraps the HiAI AsrRecognizer behind the SpeechRecognitionService interface and passes its
 * listener events on to a VoiceInputCallback. The engine counts as supported only when the
 * com.huawei.hiai package is installed with a high enough version code. init creates and sets up
 * the recognizer once; start begins a session; stop, cancel and release act on that recognizer.
 * Partial results are appended to a shared buffer that speechFinished hands to the callback. A
 * final result clears that buffer and delivers its own parsed text instead. The listening flag
 * follows the engine's begin-of-speech and end-of-speech events.
 */
package net.evnotec.inputmethod.speech;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.asr.AsrRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaWeiSpeechRecognitionManager implements SpeechRecognitionService {
    /**
     * Collects the partial text of the current session; it is cleared when a session starts and
     * when a final result arrives.
     */
    public final StringBuffer recognizeResult = new StringBuffer();
    public VoiceInputManager.VoiceInputCallback callback;
    public AsrRecognizer asrRecognizer;
    /**
     * Wait time in milliseconds for voice activity detection. start doubles it for the front wait,
     * giving 2000 ms at the default.
     */
    public int duration = 1000;
    /**
     * Guards init so that only one recognizer is built per init/release cycle; release sets it
     * back to false.
     */
    public boolean hasInit = false;
    public boolean isListening = false;

    public HuaWeiSpeechRecognitionManager(Context context, VoiceInputManager.VoiceInputCallback callback) {
        // The callback is kept only when the engine is supported. Otherwise it stays null and
        // every listener event skips delivery.
        if (isSupportAsr(context)) {
            this.callback = callback;
        }
    }

    /**
     * Must run before start, because start calls the recognizer directly. It does nothing if the
     * engine is missing or init has already run.
     */
    public void init(Context context) {
        if (isSupportAsr(context) && !hasInit) {
            asrRecognizer = AsrRecognizer.createAsrRecognizer(context);
            Intent intent = new Intent();
            // 设置前端等待时间，异常超时
            intent.putExtra("vad_front_wait_ms", duration);
            // 设置后端点静音检测时间，即静音多久后引擎自动给出识别结果
            intent.putExtra("vad_end_wait_ms", duration);
            // 音频来源：麦克风
            intent.putExtra("audio_src_type", MediaRecorder.AudioSource.MIC);
            asrRecognizer.init(intent, asrListener);
            hasInit = true;
        }
    }

    @Override
    public void start(boolean autoStop) {
        // Drops text left from an earlier session, so this session's partial results start from
        // empty.
        recognizeResult.delete(0, recognizeResult.length());
        Intent intent = new Intent();
        intent.putExtra("vad_end_wait_ms", duration);
        // Here the front wait is twice the end wait, while init sets both to duration.
        intent.putExtra("vad_front_wait_ms", duration * 2);
        intent.putExtra("audio_src_type", MediaRecorder.AudioSource.MIC);
        asrRecognizer.startListening(intent);
    }

    @Override
    public void speechFinished() {
        // Stops listening first, then delivers whatever partial text has been gathered, which may
        // be an empty string.
        stop();
        if (callback != null) {
            callback.onResult(recognizeResult.toString());
        }
    }

    @Override
    public boolean isListening() {
        return isListening;
    }

    @Override
    public void cancel() {
        if (asrRecognizer != null) {
            asrRecognizer.cancel();
        }
    }

    public void stop() {
        if (asrRecognizer != null) {
            asrRecognizer.stopListening();
        }
    }

    public void release() {
        if (asrRecognizer != null) {
            // Destroys the engine and clears hasInit, so a later init builds a fresh recognizer.
            asrRecognizer.destroy();
            asrRecognizer = null;
            hasInit = false;
        }
    }

    public AsrListener asrListener = new AsrListener() {
        @Override
        public void onInit(Bundle bundle) {
        }

        @Override
        public void onBeginningOfSpeech() {
            if (callback != null) {
                callback.onBeginningOfSpeech();
            }
            // The flag turns true only once speech is detected, not when start is called.
            isListening = true;
        }

        @Override
        public void onRmsChanged(float rms) {
            if (callback != null) {
                // The float RMS is truncated to an int, so 3.7 becomes 3.
                callback.onVolumeChange((int) rms);
            }
        }

        @Override
        public void onBufferReceived(byte[] bytes) {

        }

        @Override
        public void onEndOfSpeech() {
            if (callback != null) {
                callback.onEndOfSpeech();
            }
            isListening = false;
        }

        @Override
        public void onError(int error) {
            Log.v("HuaWeiSpeechRecognitionManager", "onError " + error);
            // Every error delivers an empty result so the caller's session ends.
            if (callback != null) {
                callback.onResult("");
            }
        }

        @Override
        public void onResults(Bundle bundle) {
            // A final result replaces any gathered partial text. The parsed value can be null, and
            // it is passed to the callback as is.
            recognizeResult.delete(0, recognizeResult.length());
            String result = parseHuaWeiResult(bundle.getString("results_recognition"));
            if (callback != null) {
                callback.onResult(result);
            }
        }

        @Override
        public void onPartialResults(Bundle bundle) {
            String result = parseHuaWeiResult(bundle.getString("results_recognition"));
            // Only non-empty partials are appended; the parser returns null for empty or
            // unparsable input.
            if (!TextUtils.isEmpty(result)) {
                recognizeResult.append(result);
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }

        @Override
        public void onRecordStart() {

        }

        @Override
        public void onRecordEnd() {

        }

        @Override
        public void onEnd() {

        }

        @Override
        public void onLexiconUpdated(String lexicon, int result) {

        }
    };

    /**
     * Returns the word field of the first entry in the JSON result array, so
     * {"result":[{"word":"hi"}]} gives hi. Empty input, an empty array, a missing key or malformed
     * JSON all yield null.
     */
    public static String parseHuaWeiResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject resultJson = new JSONObject(result);
            JSONArray items = resultJson.getJSONArray("result");
            if (items != null && items.length() > 0) {
                return items.getJSONObject(0).getString("word");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isSupportAsr(Context context) {
        // 判断设备是否支持华为语音识别
        PackageManager manager = context.getPackageManager();
        try {
            // 这里的包名com.huawei.hiai指的是语音识别服务的包名
            PackageInfo info = manager.getPackageInfo("com.huawei.hiai", 0);
            //输出版本信息用来判断
            Log.d("HuaWeiSpeechRecognitionManager", "Engine versionName: " + info.versionName + " ,versionCode: " + info.versionCode);
            // Only version codes above 801000300 count as supported; a missing package returns
            // false.
            return info.versionCode > 801000300;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("HuaWeiSpeechRecognitionManager", "not support asr");
            return false;
        }
    }
}
