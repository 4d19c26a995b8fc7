/* Stand-in for the iFlytek MSC speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** Reported on init without SpeechUtility, as the SDK does. */
    public static final int ERROR_NO_UTILITY = 21001;
    /** Reported on every start: no recognizer stands behind this stand-in. */
    public static final int ERROR_NO_RECOGNIZER = 20006;
    private static SpeechRecognizer recognizer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        int code = SpeechUtility.getUtility() != null ? 0 : ERROR_NO_UTILITY;
        if (listener != null) {
            recognizer.handler.post(() -> listener.onInit(code));
        }
        return recognizer;
    }

    public static synchronized SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    /** "params" with a null value clears every parameter. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        handler.post(() -> listener.onError(new SpeechError(ERROR_NO_RECOGNIZER, "语音识别不可用")));
        return ERROR_NO_RECOGNIZER;
    }

    public void stopListening() {
    }

    public void cancel() {
    }

    public boolean isListening() {
        return false;
    }

    public synchronized boolean destroy() {
        handler.removeCallbacksAndMessages(null);
        if (recognizer == this) {
            recognizer = null;
        }
        return true;
    }
}
