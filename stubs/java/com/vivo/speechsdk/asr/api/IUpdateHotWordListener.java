/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.asr.api;

import com.vivo.speechsdk.api.SpeechError;

public interface IUpdateHotWordListener {
    void onSuccess();

    void onError(SpeechError error);
}
