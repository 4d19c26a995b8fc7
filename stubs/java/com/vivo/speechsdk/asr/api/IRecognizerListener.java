/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.asr.api;

import android.os.Bundle;

import com.vivo.speechsdk.api.SpeechError;

public interface IRecognizerListener {
    void onResult(int type, String resJson);

    void onVolumeChanged(int volume, byte[] audio);

    void onSpeechStart();

    void onSpeechEnd();

    void onRecordStart();

    void onRecordEnd();

    void onEnd();

    void onEvent(int eventType, Bundle bundle);

    void onError(SpeechError error);
}
