/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.tts.api;

import android.os.Bundle;

public interface ISynthesize {
    int speak(Bundle params, ISynthesizeProListener listener);

    void stop();

    void pause();

    void resume();

    boolean isSpeaking();

    void uploadText(String text);

    Bundle getSupportSpeakers();
}
