/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.synthesis;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.engine.BaseEngine;
import com.vivo.speechsdk.tts.api.ISynthesizeProListener;

/** No synthesis engine stands behind this: init fails, so the caller stays uninitialised. */
public class Synthesizer {
    public static final int ERROR_NO_SYNTHESIZER = 30002;

    private Synthesizer() {
    }

    public int init(Bundle params) {
        return ERROR_NO_SYNTHESIZER;
    }

    public int speak(Bundle params, ISynthesizeProListener listener) {
        return ERROR_NO_SYNTHESIZER;
    }

    public void doAction(int action, Bundle params) {
    }

    public Bundle getSupportSpeakers() {
        return new Bundle();
    }

    public boolean isSpeaking() {
        return false;
    }

    public void uploadText(String text) {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public static class Builder {
        public Builder setLooper(Looper looper) {
            return this;
        }

        public Builder setEngine(BaseEngine<?> engine) {
            return this;
        }

        public Synthesizer build() {
            return new Synthesizer();
        }
    }
}
