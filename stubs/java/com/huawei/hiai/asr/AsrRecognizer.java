/* Stand-in for the Huawei HiAI ASR SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition. */
package com.huawei.hiai.asr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AsrRecognizer {
    /** Reported on every start: no recognition engine stands behind this stand-in. */
    public static final int ERROR_NO_ENGINE = 3;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AsrListener listener;

    public static AsrRecognizer createAsrRecognizer(Context context) {
        return new AsrRecognizer();
    }

    public void init(Intent params, AsrListener listener) {
        this.listener = listener;
        handler.post(() -> { if (this.listener != null) this.listener.onInit(new Bundle()); });
    }

    public void startListening(Intent params) {
        handler.post(() -> { if (listener != null) listener.onError(ERROR_NO_ENGINE); });
    }

    public void stopListening() {
    }

    public void cancel() {
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
