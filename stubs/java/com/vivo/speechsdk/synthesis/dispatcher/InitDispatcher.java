/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.synthesis.dispatcher;

import android.os.Handler;
import android.os.Looper;

import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;

/** Delivers init results on the callback looper, or at once when it has none. */
public class InitDispatcher {
    private final Handler handler;
    private volatile InitListener listener;

    public InitDispatcher(Looper looper) {
        handler = looper == null ? null : new Handler(looper);
    }

    public void setListener(InitListener listener) {
        this.listener = listener;
    }

    public void onSuccess() {
        run(() -> { if (listener != null) listener.onSuccess(); });
    }

    public void onError(SpeechError error) {
        run(() -> { if (listener != null) listener.onError(error); });
    }

    private void run(Runnable r) {
        if (handler == null) r.run(); else handler.post(r);
    }
}
