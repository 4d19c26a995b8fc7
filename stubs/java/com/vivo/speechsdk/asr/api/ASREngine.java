/* Stand-in for the vivo speech SDK's ASR engine (not served by any registry here): only the members the
   project calls. It records from the microphone as the SDK does (key_inner_record) but recognizes
   nothing: once audio frames arrive it answers with the text the run or test sets as what was said
   (system property evnotec.said), a partial result first, then the final one; with nothing set it
   answers as the engine does for silence (error 30200 after the front VAD time). */
package com.vivo.speechsdk.asr.api;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ASREngine {
    /** Returned by start when the engine is not initialized or already listening. */
    public static final int ERROR_NOT_READY = 30001;
    /** Reported when the microphone cannot be opened. */
    public static final int ERROR_RECORD = 30100;
    /** Reported when nothing was said. */
    public static final int ERROR_NO_SPEECH = 30200;
    /** Result type of onResult. */
    public static final int RESULT_TEXT = 1;
    /** 16 kHz, 16-bit mono: bytes per millisecond. */
    private static final int BYTES_PER_MS = 32;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private Bundle hotWords;
    private volatile boolean listening;
    private volatile boolean stopped;
    private volatile boolean canceled;

    public static ASREngine createEngine() {
        return new ASREngine();
    }

    public void init(Bundle params, InitListener listener) {
        initialized = SpeechSdk.isInit();
        if (initialized) {
            listener.onSuccess();
        } else {
            listener.onError(new SpeechError(20002));
        }
    }

    public void updateHotWord(Bundle params, IUpdateHotWordListener listener) {
        hotWords = params;
        listener.onSuccess();
    }

    public int start(Bundle params, IRecognizerListener listener) {
        if (!initialized || listening) {
            return ERROR_NOT_READY;
        }
        listening = true;
        stopped = false;
        canceled = false;
        int source = params.getInt("key_audio_source", MediaRecorder.AudioSource.MIC);
        int frontMs = params.getInt("key_vad_front_time", 5000);
        int endMs = params.getInt("key_vad_end_time", 2000);
        new Thread(() -> listen(source, frontMs, endMs, listener), "vivo-asr").start();
        return 0;
    }

    /** Records until the VAD time has passed (the front time for silence, the end time after speech) or stop. */
    private void listen(int source, int frontMs, int endMs, IRecognizerListener listener) {
        String said = System.getProperty("evnotec.said", "");
        int size = Math.max(AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1280);
        AudioRecord record = new AudioRecord(source, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            finish(listener, () -> listener.onError(new SpeechError(ERROR_RECORD)));
            return;
        }
        record.startRecording();
        main.post(listener::onRecordStart);
        byte[] frame = new byte[1280];
        long heard = 0;
        long limit = (long) (said.isEmpty() ? frontMs : endMs) * BYTES_PER_MS;
        while (!stopped && !canceled && heard < limit) {
            int n = record.read(frame, 0, frame.length);
            if (n <= 0) {
                break;
            }
            if (heard == 0 && !said.isEmpty()) {
                main.post(() -> {
                    listener.onSpeechStart();
                    listener.onResult(RESULT_TEXT, result(said.substring(0, (said.length() + 1) / 2), false));
                });
            }
            heard += n;
            byte[] audio = Arrays.copyOf(frame, n);
            int volume = volume(audio);
            main.post(() -> listener.onVolumeChanged(volume, audio));
        }
        record.stop();
        record.release();
        main.post(listener::onRecordEnd);
        boolean spoke = heard > 0 && !said.isEmpty();
        finish(listener, () -> {
            if (canceled) {
                return;
            }
            if (!spoke) {
                listener.onError(new SpeechError(ERROR_NO_SPEECH, "未检测到说话"));
            } else {
                listener.onResult(RESULT_TEXT, result(said, true));
                listener.onSpeechEnd();
            }
        });
    }

    private void finish(IRecognizerListener listener, Runnable answer) {
        main.post(() -> {
            listening = false;
            answer.run();
            listener.onEnd();
        });
    }

    private static String result(String text, boolean last) {
        try {
            return new JSONObject().put("is_last", last).put("text", text).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 0..30 from the frame's mean absolute amplitude. */
    private static int volume(byte[] pcm) {
        long sum = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
        }
        return (int) Math.min(30, sum / Math.max(1, pcm.length / 2) / 1000);
    }

    public void stop() {
        stopped = true;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isListening() {
        return listening;
    }
}
