/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.core;

import android.os.Looper;

public class SpeechContext {
    public Looper getCallbackLooper() {
        return Looper.getMainLooper();
    }
}
