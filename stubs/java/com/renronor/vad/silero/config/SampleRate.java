/* Stand-in for the Silero VAD library classes (android-vad, not served on Maven Central): only the members the project calls. No model runs: a frame counts as speech when its loudness passes a threshold. */
package com.renronor.vad.silero.config;

public enum SampleRate {
    SAMPLE_RATE_16K(16000);

    public final int value;

    SampleRate(int value) {
        this.value = value;
    }
}
