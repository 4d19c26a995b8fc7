/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.tts.api;

import android.os.Bundle;

import com.vivo.speechsdk.api.SpeechError;

public interface ISynthesizeProListener {
    void onBufferProgress(int reqId, int beginPos, int endPos, byte[] info, int bufferId);

    void onEnd(int reqId);

    void onError(SpeechError error, int reqId);

    void onEvent(int reqId, Bundle params, int bufferId);

    void onPlayCompleted(int reqId);

    void onPlayProgress(int reqId, int beginPos, int endPos, int progressType);

    void onSpeakBegin(int reqId);

    void onSpeakPaused(int reqId);

    void onSpeakResumed(int reqId);
}
