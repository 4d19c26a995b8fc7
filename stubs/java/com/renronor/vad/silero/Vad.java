/* Stand-in for the Silero VAD library classes (android-vad, not served on Maven Central): only the members the project calls. No model runs: a frame counts as speech when its loudness passes a threshold. */
package com.renronor.vad.silero;

import android.content.Context;

import com.renronor.vad.silero.config.FrameSize;
import com.renronor.vad.silero.config.Mode;
import com.renronor.vad.silero.config.SampleRate;

public final class Vad {
    private Vad() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Mode mode = Mode.NORMAL;
        private SampleRate sampleRate = SampleRate.SAMPLE_RATE_16K;
        private int speechDurationMs;
        private int silenceDurationMs;

        public Builder setContext(Context context) { return this; }
        public Builder setMode(Mode mode) { this.mode = mode; return this; }
        public Builder setSampleRate(SampleRate rate) { this.sampleRate = rate; return this; }
        /** Frames are as long as the buffers passed in. */
        public Builder setFrameSize(FrameSize size) { return this; }
        public Builder setSpeechDurationMs(int ms) { this.speechDurationMs = ms; return this; }
        public Builder setSilenceDurationMs(int ms) { this.silenceDurationMs = ms; return this; }

        public VadSilero build() {
            return new VadSilero(mode, sampleRate.value, speechDurationMs, silenceDurationMs);
        }
    }
}
