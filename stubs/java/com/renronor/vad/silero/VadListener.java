/* Stand-in for the Silero VAD library classes (android-vad, not served on Maven Central): only the members the project calls. No model runs: a frame counts as speech when its loudness passes a threshold. */
package com.renronor.vad.silero;

public interface VadListener {
    void onSpeechDetected();

    void onNoiseDetected();
}
