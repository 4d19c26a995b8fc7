/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.common.module;

import android.os.HandlerThread;
import android.os.Looper;

import com.vivo.speechsdk.api.SpeechSdk;
import com.vivo.speechsdk.core.SpeechContext;

public final class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();
    private final SpeechContext speechContext = new SpeechContext();
    private HandlerThread workThread;

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public synchronized Looper workLooper() {
        if (workThread == null) {
            workThread = new HandlerThread("speech_work");
            workThread.start();
        }
        return workThread.getLooper();
    }

    /** Null until SpeechSdk.init has run, as the callers expect. */
    public SpeechContext getSpeechContext() {
        return SpeechSdk.isInit() ? speechContext : null;
    }
}
