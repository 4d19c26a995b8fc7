/* Stand-in for the Huawei HiAI ASR SDK (not served by any registry here): only the members the project
   calls. It records from the microphone (audio_src_type) but recognizes nothing: once audio frames
   arrive it answers with the text the run or test sets as what was said (system property
   evnotec.said), a partial result first, then the final one after the end wait; with nothing set it
   reports no speech after the front wait, as the engine does for silence. */
package com.huawei.hiai.asr;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsrRecognizer {
    /** Reported when the microphone cannot be opened. */
    public static final int ERROR_AUDIO = 3;
    /** Reported when nothing was said before the front wait ended. */
    public static final int ERROR_NO_SPEECH = 6;
    /** 16 kHz, 16-bit mono: bytes per millisecond. */
    private static final int BYTES_PER_MS = 32;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AsrListener listener;
    private volatile boolean listening;
    private volatile boolean stopped;
    private volatile boolean canceled;

    public static AsrRecognizer createAsrRecognizer(Context context) {
        return new AsrRecognizer();
    }

    public void init(Intent params, AsrListener listener) {
        this.listener = listener;
        handler.post(() -> { if (this.listener != null) this.listener.onInit(new Bundle()); });
    }

    public void startListening(Intent params) {
        AsrListener l = listener;
        if (l == null || listening) {
            return;
        }
        listening = true;
        stopped = false;
        canceled = false;
        int source = params.getIntExtra("audio_src_type", MediaRecorder.AudioSource.MIC);
        int frontMs = params.getIntExtra("vad_front_wait_ms", 2000);
        int endMs = params.getIntExtra("vad_end_wait_ms", 1000);
        new Thread(() -> listen(l, source, frontMs, endMs), "hiai-asr").start();
    }

    /**
     * Records until the wait has passed (the front wait for silence, the end wait after speech),
     * stopListening or cancel. A stop ends the speech without a final result: the partial results
     * already hold the text heard.
     */
    private void listen(AsrListener l, int source, int frontMs, int endMs) {
        String said = System.getProperty("evnotec.said", "");
        int size = Math.max(AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1280);
        AudioRecord record = new AudioRecord(source, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            post(() -> { listening = false; l.onError(ERROR_AUDIO); l.onEnd(); });
            return;
        }
        record.startRecording();
        post(l::onRecordStart);
        byte[] frame = new byte[1280];
        long heard = 0;
        long limit = (long) (said.isEmpty() ? frontMs : endMs) * BYTES_PER_MS;
        while (!stopped && !canceled && heard < limit) {
            int n = record.read(frame, 0, frame.length);
            if (n <= 0) {
                break;
            }
            if (heard == 0 && !said.isEmpty()) {
                Bundle partial = results(said.substring(0, (said.length() + 1) / 2));
                post(() -> { l.onBeginningOfSpeech(); l.onPartialResults(partial); });
            }
            heard += n;
        }
        record.stop();
        record.release();
        boolean spoke = heard > 0 && !said.isEmpty();
        boolean userStopped = stopped;
        post(() -> {
            listening = false;
            l.onRecordEnd();
            if (spoke) {
                l.onEndOfSpeech();
            }
            if (!canceled && !userStopped) {
                if (spoke) {
                    l.onResults(results(said));
                } else {
                    l.onError(ERROR_NO_SPEECH);
                }
            }
            l.onEnd();
        });
    }

    /** Posts to the listener unless destroy came first. */
    private void post(Runnable r) {
        handler.post(() -> { if (listener != null) r.run(); });
    }

    /** The result bundle: {"result":[{"word":text}]} under results_recognition. */
    private static Bundle results(String text) {
        Bundle b = new Bundle();
        try {
            JSONObject word = new JSONObject().put("word", text);
            b.putString("results_recognition", new JSONObject().put("result", new JSONArray().put(word)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return b;
    }

    public void stopListening() {
        stopped = true;
    }

    public void cancel() {
        canceled = true;
    }

    public void destroy() {
        canceled = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
