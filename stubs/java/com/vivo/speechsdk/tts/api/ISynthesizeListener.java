/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.tts.api;

import android.os.Bundle;

import com.vivo.speechsdk.api.SpeechError;

public interface ISynthesizeListener {
    void onBufferProgress(int reqId, int beginPos, int endPos, byte[] info);

    void onEnd();

    void onError(SpeechError error);

    void onEvent(int reqId, Bundle params);

    void onPlayCompleted();

    void onPlayProgress(int reqId, int beginPos, int endPos);

    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();
}
