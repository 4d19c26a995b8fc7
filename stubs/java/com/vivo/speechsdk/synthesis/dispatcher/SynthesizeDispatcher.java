/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.synthesis.dispatcher;

import android.os.Handler;
import android.os.Looper;

import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.tts.api.ISynthesizeProListener;

/** Delivers synthesis callbacks on the callback looper, or at once when it has none. */
public class SynthesizeDispatcher {
    private final Handler handler;
    private final ISynthesizeProListener listener;

    public SynthesizeDispatcher(Looper looper, ISynthesizeProListener listener) {
        handler = looper == null ? null : new Handler(looper);
        this.listener = listener;
    }

    public void onError(SpeechError error, int reqId) {
        run(() -> listener.onError(error, reqId));
    }

    public void onEnd(int reqId) {
        run(() -> listener.onEnd(reqId));
    }

    private void run(Runnable r) {
        if (listener == null) return;
        if (handler == null) r.run(); else handler.post(r);
    }
}
