/* Stand-in for the Silero VAD library classes (android-vad, not served on Maven Central): only the members the project calls. No model runs: a frame counts as speech when its loudness passes a threshold. */
package com.renronor.vad.silero.config;

public enum Mode {
    NORMAL(0.02f);

    /** Loudness (RMS as a share of full scale) above which a frame counts as speech. */
    public final float threshold;

    Mode(float threshold) {
        this.threshold = threshold;
    }
}
