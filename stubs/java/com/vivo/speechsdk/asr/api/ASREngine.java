/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.asr.api;

import android.os.Bundle;

import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;

public class ASREngine {
    /** Returned by start: there is no recognizer behind this stand-in. */
    public static final int ERROR_NO_RECOGNIZER = 30001;
    private boolean initialized;
    private Bundle hotWords;

    public static ASREngine createEngine() {
        return new ASREngine();
    }

    public void init(Bundle params, InitListener listener) {
        initialized = SpeechSdk.isInit();
        if (initialized) {
            listener.onSuccess();
        } else {
            listener.onError(new SpeechError(20002));
        }
    }

    public void updateHotWord(Bundle params, IUpdateHotWordListener listener) {
        hotWords = params;
        listener.onSuccess();
    }

    /** Nothing records or recognizes here, so starting always fails. */
    public int start(Bundle params, IRecognizerListener listener) {
        return ERROR_NO_RECOGNIZER;
    }

    public void stop() {
    }

    public void cancel() {
    }

    public boolean isListening() {
        return false;
    }
}
