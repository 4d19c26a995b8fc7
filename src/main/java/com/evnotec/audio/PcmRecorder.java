/*
 * Records PCM audio through AudioRecord in 40 ms frames and passes it to a PcmRecordListener,
 * either one frame per callback or several frames merged into one. startRecording only posts a
 * message; the handler then resets the session, starts the AudioRecord, reads once and arms a
 * one-shot timer. Frames are read by the periodic position notification, or by a background
 * polling loop that the timer or a late read starts. Every read runs under one static lock.
 * Nothing is delivered until a nonzero byte arrives, and release posts a message that drops the
 * timer and the AudioRecord.
 */
package com.evnotec.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.evnotec.util.log.Logging;
import com.evnotec.util.thread.AsyncExecutor;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 调用{@link #startRecording()}等待{@link PcmRecordListener#hasRecordData(byte[], int)}回调数据.
 * <p/>
 * <p>
 * Note: 使用之后调用{@link PcmRecorder#release()}.
 *
 * @see AudioRecord
 */
public class PcmRecorder {

    /**
     * 8k 采样率量化
     */
    public static final int SAMPLE_RATE_8K = 8000;

    /**
     * 默认采样率
     */
    public static final int DEFAULT_SAMPLE_RATE = 16000;

    /**
     * 默认采样率bit
     */
    public static final short DEFAULT_BIT_SAMPLES = 16;

    /**
     * 默认通道数
     */
    public static final short DEFAULT_CHANNELS = 1;

    /**
     * Frame length in milliseconds: at 16000 Hz a frame is 16000 * 40 / 1000 = 640 samples, or
     * 1280 bytes at 16-bit mono.
     */
    public static final int DEFAULT_TIMER_INTERVAL = 40;
    /**
     * Frames merged per callback by the no-argument constructor: five 1280-byte frames give 6400
     * bytes, 200 ms of audio, per hasRecordData call.
     */
    public static final int DEFAULT_TIMER_INTERVAL_CNT = 5;
    /**
     * 80 ms, two frames: the delay of the one-shot read timer and the largest gap allowed between
     * data reads before polling takes over.
     */
    public static final int DOUBLE_DEFAULT_TIMER_INTERVAL = DEFAULT_TIMER_INTERVAL * 2;
    public static final int HALF_DEFAULT_TIMER_INTERVAL = DEFAULT_TIMER_INTERVAL / 2;
    public static final short DEFAULT_RECORDLOG_CNT = 2;
    /**
     * The AudioRecord buffer holds ten frames, 400 ms, which is 12800 bytes at defaults, raised to
     * the platform minimum when that is larger.
     */
    public static final int RECORD_BUFFER_TIMES_FOR_FRAME = 10;
    /**
     * Silence limit; at 40 ms counted per read, 125 all-zero reads reach it.
     */
    public static final int TIME_OUT_SILENT = 1000 * 5;

    /**
     * Static, so one monitor serializes reads, queue access and release across every instance and
     * across the notification, handler and polling threads.
     */
    private static final byte[] lock = new byte[0];

    /**
     * One-shot fallback timer armed at start; stopReadTimer cancels it once a second read in the
     * session returns data.
     */
    private Timer readTimer;

    private TimerTask readTimerTask;

    private AudioRecord audioRecord;

    private byte readBuffer[];

    /**
     * True while the polling loop runs; the position listener skips its own read then, so only the
     * loop reads.
     */
    private volatile boolean reading;

    /**
     * Frames merged per callback; 1 or less delivers each read straight from readBuffer and leaves
     * mergeBuffer and dataQueue null.
     */
    private int bufferCount;

    /**
     * Refilled and handed to the listener on each merge, so its contents change after the callback
     * returns.
     */
    private byte[] mergeBuffer;

    /**
     * Copies of frames awaiting a merge; the queue is emptied whenever it reaches bufferCount, so
     * add never meets a full queue.
     */
    private ArrayBlockingQueue<byte[]> dataQueue;

    private PcmRecordListener recordListener;

    private int readCount;

    private AudioTrackPlayer audioPlayer;

    /**
     * Bytes read this session, silent reads included; only its becoming positive matters, to stop
     * the fallback timer.
     */
    private int recordedBytes = 0;

    /**
     * Time of the last read that returned data; 0 after start, so the first read is never treated
     * as late.
     */
    private long lastReadTime;

    /**
     * Set by the first nonzero byte of a session and kept; until then reads are not delivered.
     */
    private boolean hasVoice;

    /**
     * Milliseconds counted as silent before voice; zeroed by the constructor, not on each start.
     */
    private int silentMs;

    /**
     * Runs on the looper of the thread that built the recorder: what 0 starts a session, what 1
     * releases. One queue keeps start and release in call order and lets release cancel a start
     * not yet run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startRecordingInternal();
                    break;
                case 1:
                    releaseRecorder();
                    break;
            }
        }
    };

    /**
     * Per-session counters are reset before the AudioRecord starts; if starting throws, the
     * listener gets onError(-1) and no read or timer follows.
     */
    private void startRecordingInternal() {
        lastReadTime = 0;
        recordedBytes = 0;
        readCount = 0;
        hasVoice = false;
        if (Logging.isDebugLogging()) Logging.d("PcmRecorder", "AudioPlayer create and release");
        audioPlayer = new AudioTrackPlayer(AudioManager.STREAM_MUSIC);
        audioPlayer.play(0, null);
        audioPlayer.release();

        if (recordListener != null) {
            recordListener.startReadData();
        }

        if (Logging.isDebugLogging()) Logging.d("PcmRecorder", "startRecording really");
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            if (Logging.isDebugLogging()) Logging.d("PcmRecorder", "startRecording Exception", e);
            if (recordListener != null) {
                recordListener.onError(-1);
            }
            return;
        }
        if (Logging.isDebugLogging()) Logging.d("PcmRecorder", "startRecording readRecordData");
        // The first read and the timer are set up under the lock so a position notification cannot
        // read between them.
        synchronized (lock) {
            readRecordData();
            startReadTimer();
        }

        if (Logging.isDebugLogging()) Logging.d("PcmRecorder", "startRecording success");
    }

    /**
     * Called after each frameSamples frames; does nothing after release nulls audioRecord or while
     * the polling loop reads.
     */
    private AudioRecord.OnRecordPositionUpdateListener positionListener = new AudioRecord.OnRecordPositionUpdateListener() {
        @Override
        public void onPeriodicNotification(AudioRecord recorder) {
            if (audioRecord == null || reading) {
                return;
            }

            synchronized (lock) {
                readRecordData();
            }

        }

        @Override
        public void onMarkerReached(AudioRecord recorder) {
        }
    };

    public PcmRecorder() {
        this(MediaRecorder.AudioSource.MIC, DEFAULT_CHANNELS, DEFAULT_BIT_SAMPLES, DEFAULT_SAMPLE_RATE, DEFAULT_TIMER_INTERVAL_CNT);
    }

    /**
     * Constructs an PCM recorder using AudioRecorder.
     */
    public PcmRecorder(int audioSource, short channels, short bitSample, int sampleRate, int bufferCount) {
        this.bufferCount = bufferCount;
        // Samples per 40 ms frame: 16000 Hz gives 640, 8000 Hz gives 320.
        int frameSamples = sampleRate * DEFAULT_TIMER_INTERVAL / 1000;
        // Bytes per frame: 640 samples * 16 bits * 1 channel / 8 = 1280.
        int bufferSize = frameSamples * bitSample * channels / 8;
        int recordBufferSize = RECORD_BUFFER_TIMES_FOR_FRAME * bufferSize;
        // Any channel count but 1 selects stereo, and any bit depth but 16 selects 8-bit.
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        int audioEncoding = bitSample == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int min = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding);

        if (Logging.isDebugLogging()) Logging.w("PcmRecorder",
                "MinBufferSize = " + min + ", "
                        + "recordBufferSize = " + recordBufferSize + ", "
                        + "bufferSize = " + bufferSize);
        //过小，则重设
        if (recordBufferSize < min) {
            recordBufferSize = min;
        }
        // Construction can leave the recorder in STATE_UNINITIALIZED, which startRecording checks.
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioEncoding, recordBufferSize);
        audioRecord.setRecordPositionUpdateListener(positionListener);
        audioRecord.setPositionNotificationPeriod(frameSamples);
        readBuffer = new byte[bufferSize];

        if (bufferCount > 1) {
            mergeBuffer = new byte[bufferSize * bufferCount];
            dataQueue = new ArrayBlockingQueue<byte[]>(bufferCount);
        }

        silentMs = 0;

    }

    /**
     * Drains frames queued but not yet merged and returns them joined in queue order, for example
     * three 1280-byte frames as one 3840-byte array. Returns null when merging is off or the queue
     * is empty; drained frames never reach hasRecordData.
     */
    public byte[] getRecordData() {
        synchronized (lock) {
            if (dataQueue == null) {
                return null;
            }

            int size = dataQueue.size();
            if (size > 0) {
                int maxSize = 0;
                for (byte[] record : dataQueue) {
                    if (record != null) {
                        maxSize += record.length;
                    }
                }
                final byte[] ret = new byte[maxSize];
                int offset = 0;
                while (!dataQueue.isEmpty()) {
                    byte[] record = dataQueue.poll();
                    if (record != null) {
                        System.arraycopy(record, 0, ret, offset, record.length);
                        offset += record.length;
                    }
                }
                return ret;
            }
            return null;
        }
    }

    /**
     * Releases the resources associated with this PCM recorder object.
     */
    public void release() {
        // A release within 500 ms of the last startRecording is posted 500 ms late: start at t and
        // release at t+200 ms releases near t+700 ms. Either way a start not yet handled is
        // removed and never runs.
        if (System.currentTimeMillis() - lastStartTime < 500) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(1, 500);
        } else {
            handler.removeMessages(0);
            handler.sendEmptyMessage(1);
        }
    }

    public void setRecordListener(PcmRecordListener listener) {
        recordListener = listener;
    }

    private void stopReadTimer() {
        if (readTimer != null) {
            readTimer.cancel();
            readTimer.purge();
            readTimer = null;
        }

        if (readTimerTask != null) {
            readTimerTask.cancel();
            readTimerTask = null;
        }
    }

    /**
     * When startRecording last posted a start; 0 before any, which makes a release before any
     * start immediate.
     */
    private long lastStartTime;

    /**
     * Returns false after release, when the AudioRecord is uninitialized, or while it records;
     * otherwise returns true before recording begins, so a start failure arrives later through
     * onError(-1).
     */
    public boolean startRecording() {
        if (Logging.isDebugLogging()) Logging.d("PcmRecorder", "startRecording");
        if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            return false;
        }
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            return false;
        }

        // Dropping a pending start makes repeated calls before the handler runs start only once.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
        lastStartTime = System.currentTimeMillis();
        return true;

    }

    /**
     * Callers hold the lock. Reads at most one frame, tracks silence and timing, then delivers
     * audio directly or through the merge queue.
     */
    private void readRecordData() {
        if (audioRecord == null) {
            return;
        }

        int record = audioRecord.read(readBuffer, 0, readBuffer.length);
        if (readCount < DEFAULT_RECORDLOG_CNT) {
            readCount++;
        }

        if (record > 0) {
            // A previous read this session already returned data, so notifications are flowing and
            // the fallback timer is cancelled; the session's first data read never stops it.
            if (recordedBytes > 0) {
                stopReadTimer();
            }

            recordedBytes += record;
            // Any nonzero byte counts, so either byte of a 16-bit sample can mark voice.
            if (!hasVoice) {
                // 出现非零采样即视为有声音
                for (int i = 0; i < record; ++i) {
                    if (readBuffer[i] != 0) {
                        hasVoice = true;
                        break;
                    }
                }
                silentMs += DEFAULT_TIMER_INTERVAL;
                // After 5000 ms counted without voice, returns before the timing check, so silent
                // reads no longer start polling.
                if (!hasVoice && silentMs >= TIME_OUT_SILENT) {
                    return;
                }
            }

            long curr = System.currentTimeMillis();
            // Data reads more than two frames apart start the polling loop: last at 1000 ms and
            // now at 1090 ms gives 90 > 80.
            if (!reading && lastReadTime > 0 && curr - lastReadTime > DOUBLE_DEFAULT_TIMER_INTERVAL) {
                startReadAsync();
            }
            lastReadTime = curr;

            if (!hasVoice) {
                return;
            }

            // Frames are copied because readBuffer is reused; the fifth 1280-byte frame fills the
            // queue and one 6400-byte block goes out. Short reads make offset smaller, so offset
            // is the length passed.
            if (bufferCount > 1) {
                byte[] tmpBuffer = new byte[record];
                System.arraycopy(readBuffer, 0, tmpBuffer, 0, record);
                dataQueue.add(tmpBuffer);

                if (dataQueue.size() >= bufferCount) {
                    int offset = 0;
                    while (!dataQueue.isEmpty()) {
                        byte[] data = dataQueue.poll();
                        if (data != null) {
                            System.arraycopy(data, 0, mergeBuffer, offset, data.length);
                            offset += data.length;
                        }
                    }

                    if (recordListener != null) {
                        recordListener.hasRecordData(mergeBuffer, offset);
                    }
                }

            } else {
                if (recordListener != null) {
                    // readBuffer is overwritten by the next read.
                    recordListener.hasRecordData(readBuffer, record);
                }
            }

        } else {
            // A read of zero bytes or an error code still counts 40 ms of silence until voice is
            // found.
            if (!hasVoice) {
                silentMs += DEFAULT_TIMER_INTERVAL;
            }
        }
    }

    /**
     * Taking the lock waits out a read in progress; once audioRecord is null, startRecording
     * returns false and the loop and listener stop reading.
     */
    private void releaseRecorder() {
        synchronized (lock) {
            stopReadTimer();

            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    /**
     * The check and set run under the lock, so at most one polling loop runs; readRecordData calls
     * this while already holding the lock, which Java monitors allow.
     */
    private void startReadAsync() {
        synchronized (lock) {
            if (!reading) {
                reading = true;
                AsyncExecutor.execute(readRunnable);
            }
        }
    }

    /**
     * Clears reading for the new session; the loop starts after 80 ms unless a second data read
     * cancels the timer first.
     */
    private void startReadTimer() {
        readTimer = new Timer();
        reading = false;
        readTimerTask = new TimerTask() {
            @Override
            public void run() {
                Logging.d("PcmRecorder", "startReadTimer");
                startReadAsync();
            }
        };
        readTimer.schedule(readTimerTask, DOUBLE_DEFAULT_TIMER_INTERVAL);
    }

    /**
     * Reads a frame under the lock, sleeps 20 ms without it so release and notifications can get
     * in, and re-checks the recording state; once recording stops it clears reading so
     * notifications read again.
     */
    private Runnable readRunnable = new Runnable() {

        @Override
        public void run() {
            boolean recording = false;
            synchronized (lock) {
                recording = audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            }

            while (recording) {
                synchronized (lock) {
                    readRecordData();
                }

                try {
                    Thread.sleep(HALF_DEFAULT_TIMER_INTERVAL);
                } catch (InterruptedException e) {
                }

                synchronized (lock) {
                    recording = audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
                }
            }
            reading = false;
        }
    };

}
