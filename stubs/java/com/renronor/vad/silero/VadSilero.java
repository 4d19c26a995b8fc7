/* Stand-in for the Silero VAD library classes (android-vad, not served on Maven Central): only the members the project calls. No model runs: a frame counts as speech when its loudness passes a threshold. */
package com.renronor.vad.silero;

import com.renronor.vad.silero.config.Mode;

public class VadSilero {
    private final Mode mode;
    private final int sampleRate;
    private final int speechDurationMs;
    private final int silenceDurationMs;
    private int speechMs;
    private int silenceMs;

    VadSilero(Mode mode, int sampleRate, int speechDurationMs, int silenceDurationMs) {
        this.mode = mode;
        this.sampleRate = sampleRate;
        this.speechDurationMs = speechDurationMs;
        this.silenceDurationMs = silenceDurationMs;
    }

    /**
     * Takes 16-bit little-endian mono PCM. Speech is reported once it has lasted speechDurationMs,
     * noise once silence has lasted silenceDurationMs; in between neither is called.
     */
    public synchronized void setContinuousSpeechListener(byte[] audio, VadListener listener) {
        short[] samples = AudioUtils.INSTANCE.toShortArray(audio);
        if (samples.length == 0) return;
        double sum = 0;
        for (short s : samples) {
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / samples.length) / 32768.0;
        int frameMs = samples.length * 1000 / sampleRate;
        if (rms > mode.threshold) {
            speechMs += frameMs;
            silenceMs = 0;
            if (speechMs >= speechDurationMs) listener.onSpeechDetected();
        } else {
            silenceMs += frameMs;
            speechMs = 0;
            if (silenceMs >= silenceDurationMs) listener.onNoiseDetected();
        }
    }
}
