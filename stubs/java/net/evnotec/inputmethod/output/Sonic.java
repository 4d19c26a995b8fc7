/* Stand-in for the single-file Sonic audio library (not served by any registry here): only the members the project calls. 16-bit little-endian PCM; the speed change is a plain overlap-add time stretch (pitch kept), the volume a gain with clipping. */
package net.evnotec.inputmethod.output;

import java.io.ByteArrayOutputStream;

public class Sonic {
    private final int numChannels;
    private final int window;
    private float speed = 1f;
    private float volume = 1f;
    private short[] input = new short[0];
    private double inPos;
    private float[] tail;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    public Sonic(int sampleRate, int numChannels) {
        this.numChannels = Math.max(1, numChannels);
        this.window = Math.max(2, sampleRate / 50) & ~1;
    }

    public void setSpeed(float speed) {
        if (speed > 0) this.speed = speed;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void writeBytesToStream(byte[] data, int length) {
        int n = length / 2 / numChannels;
        short[] merged = new short[input.length + n];
        System.arraycopy(input, 0, merged, 0, input.length);
        for (int i = 0; i < n; i++) {
            int sum = 0;
            for (int c = 0; c < numChannels; c++) {
                int at = (i * numChannels + c) * 2;
                sum += (short) ((data[at] & 0xff) | (data[at + 1] << 8));
            }
            merged[input.length + i] = (short) (sum / numChannels);
        }
        input = merged;
        process();
    }

    /** Returns up to maxBytes processed bytes, or 0 when none are waiting. */
    public int readBytesFromStream(byte[] buffer, int maxBytes) {
        byte[] ready = output.toByteArray();
        int count = Math.min(maxBytes, ready.length);
        System.arraycopy(ready, 0, buffer, 0, count);
        output.reset();
        output.write(ready, count, ready.length - count);
        return count;
    }

    /** Hann-windowed frames taken every hop * speed input samples and laid every hop output samples. */
    private void process() {
        int hop = window / 2;
        while ((int) inPos + window <= input.length) {
            int start = (int) inPos;
            float[] frame = new float[window];
            for (int i = 0; i < window; i++) {
                double w = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / window);
                frame[i] = (float) (input[start + i] * w);
            }
            for (int i = 0; i < hop; i++) {
                emit(frame[i] + (tail == null ? 0 : tail[i]));
            }
            tail = new float[hop];
            System.arraycopy(frame, hop, tail, 0, hop);
            inPos += hop * speed;
        }
        int consumed = Math.min((int) inPos, input.length);
        short[] rest = new short[input.length - consumed];
        System.arraycopy(input, consumed, rest, 0, rest.length);
        input = rest;
        inPos -= consumed;
    }

    private void emit(float sample) {
        int v = Math.round(sample * volume);
        v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        for (int c = 0; c < numChannels; c++) {
            output.write(v & 0xff);
            output.write((v >> 8) & 0xff);
        }
    }
}
