/*
 * Speeds up or amplifies text-to-speech playback beyond what the engine offers. When the speed or
 * volume multiple exceeds 1, speak has the engine synthesize to a cache file, while this object,
 * registered as the engine's progress listener, passes each PCM chunk from onAudioAvailable
 * through a Sonic instance into a streaming AudioTrack. Long text is cut into pieces of roughly 24
 * characters held in speechQueue, which onDone and onError start one after another. Otherwise
 * speak hands the text straight to the engine. Callbacks for the caller's utterance are forwarded
 * to the listener given to the constructor, and setupTextToSpeech must run before speak does
 * anything.
 */
package net.evnotec.inputmethod.output;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import net.evnotec.inputmethod.utils.LogUtils;

/**
 * 通过音频处理合成自定义倍速的语音
 */
public class DoubleSpeedTextToSpeech extends UtteranceProgressListener {
    public final Context context;
    public TextToSpeech tts;
    /**
     * Guards audioTrack, which shutdown and initAudioTrack replace while engine callbacks and
     * setPlayVolume read it.
     */
    public final Object audioTrackLock = new Object();
    public AudioTrack audioTrack;
    public Sonic sonic;
    /**
     * Guards lastUtteranceId between speak and onDone.
     */
    public final Object lock = new Object();
    public UtteranceProgressListener utteranceProgressListener;
    public float speed;
    /**
     * Set by onBeginSynthesis when Sonic mode is active, and cleared when a flushing speak starts,
     * when the queue runs dry in onDone, or on an error with no pieces left. While it is true, a
     * long speak only queues its pieces without starting one.
     */
    public boolean isSynthesisToFile = false;
    public String cacheDirPath;
    public File cacheDir;
    /**
     * Pieces of a long text still waiting to be synthesized; every access synchronizes on the list
     * itself.
     */
    public LinkedList<SpeechItem> speechQueue = new LinkedList<>();
    public Bundle speechParams;
    /**
     * Maps an utterance id to its cache file. Later pieces of a long text are written to the file
     * stored under lastUtteranceId.
     */
    public HashMap<String, File> cache = new HashMap<>();
    /**
     * Format of the current synthesis as reported by onBeginSynthesis; when any of these three
     * values changes, the track and the Sonic are rebuilt.
     */
    public int sampleRateInHz = 16000;
    public int channelCount = 1;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public float volumeMultiple = 1;
    /**
     * Ids whose start was forwarded in Sonic mode and whose done has not yet been forwarded.
     */
    public HashSet<String> utteranceQueue = new HashSet<>();
    public String lastUtteranceId;
    public int audioSessionId = AudioManager.AUDIO_SESSION_ID_GENERATE;
    public int audioUsage;
    /**
     * useSonic requires this flag, and setupTextToSpeech resets it to true.
     */
    public boolean shouldSpeedUp = true;

    public class SpeechItem {
        public String text;
        public String utteranceId;
    }

    public DoubleSpeedTextToSpeech(Context context, UtteranceProgressListener listener) {
        this.utteranceProgressListener = listener;
        this.context = context;
        initCacheDir(context);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // One generated session id is shared by every AudioTrack this object builds later.
        this.audioSessionId = audioManager.generateAudioSessionId();
    }

    public final void initCacheDir(Context context) {
        // Device-protected storage is preferred, so the directory is usable before the user
        // unlocks the device; the ordinary cache dir is the fallback.
        Context directStorageAwareContext = ContextCompat.createDeviceProtectedStorageContext(context);
        File cacheDir = directStorageAwareContext != null ? new File(directStorageAwareContext.getCacheDir(), "tts_temp") :
                new File(context.getCacheDir(), "tts_temp");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        this.cacheDir = cacheDir;
        // Files left from an earlier run are removed at start; cache file names are only
        // timestamps and are not matched to anything.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    file.delete();
                } catch (Exception ignored) {
                }
            }
        }
        this.cacheDirPath = cacheDir.getAbsolutePath();
    }

    public void setupTextToSpeech(TextToSpeech textToSpeech) {
        // Releases any track built for a previous engine before adopting the new one. Registering
        // this object as the listener is what routes audio through onAudioAvailable.
        shutdown();
        tts = textToSpeech;
        tts.setOnUtteranceProgressListener(this);
        shouldSpeedUp = true;
        initAudioTrack();
    }

    public void setAudioUsage(int usage) {
        if (audioUsage != usage) {
            audioUsage = usage;
            // Usage is fixed when an AudioTrack is built, so a change rebuilds the track.
            // initAudioTrack builds nothing unless useSonic holds.
            shutdown();
            initAudioTrack();
        }
    }

    public void setSpeedMultiple(float speedMultiple) {
        if (speedMultiple != speed) {
            speed = speedMultiple;
            // shutdown also drops the Sonic, so the next one is created with the new speed. When
            // useSonic is false no track is built and speak passes text straight to the engine.
            shutdown();
            if (useSonic()) {
                initAudioTrack();
            }
        }
    }

    public int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        if (tts == null) {
            return TextToSpeech.ERROR;
        }
        synchronized (lock) {
            // Recorded before the pass-through branch, so onDone compares callbacks against the
            // most recent utterance in either mode.
            lastUtteranceId = utteranceId;
        }
        if (!useSonic()) {
            return tts.speak(text, queueMode, params, utteranceId);
        }
        // Any mode other than QUEUE_ADD discards the remaining pieces of an earlier long text and
        // clears the running flag.
        if (queueMode != TextToSpeech.QUEUE_ADD) {
            try {
                isSynthesisToFile = false;
                synchronized (speechQueue) {
                    speechQueue.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return TextToSpeech.ERROR;
            }
        }
        if (!TextUtils.isEmpty(text)) {
            setPlayVolume(params);
            // The cache file is named by the current millisecond and registered under the caller's
            // id.
            File cacheFile = new File(cacheDirPath, String.valueOf(System.currentTimeMillis()));
            if (cacheDir == null || !cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            cache.put(utteranceId, cacheFile);
            // Text of 24 characters or fewer is synthesized in one piece under the caller's id.
            if (text.length() <= 24) {
                return tts.synthesizeToFile(text, params, cacheFile, utteranceId);
            }
            // Longer text is split and queued, and params are copied for the later
            // synthesizeToFile calls made from onDone and onError. The first queued piece carries
            // the caller's id. It starts here only when no synthesis is running; otherwise the
            // queue is continued by onDone.
            splitAndAddToQueue(text);
            speechParams = params.deepCopy();
            if (!isSynthesisToFile) {
                SpeechItem item = pollSpeechItem();
                return item != null ? tts.synthesizeToFile(item.text, params, cacheFile, item.utteranceId) : TextToSpeech.ERROR;
            }
        } else if (utteranceProgressListener != null && !TextUtils.isEmpty(utteranceId)) {
            utteranceProgressListener.onDone(utteranceId);
        }
        return TextToSpeech.SUCCESS;
    }

    public final void setPlayVolume(Bundle params) {
        if (!params.containsKey(TextToSpeech.Engine.KEY_PARAM_VOLUME)) {
            return;
        }
        float volume = params.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME);
        AudioTrack audioTrack;
        // The reference is copied under the lock so setVolume runs outside it.
        synchronized (audioTrackLock) {
            audioTrack = this.audioTrack;
        }
        if (audioTrack != null) {
            setupVolume(audioTrack, volume);
        }
    }

    /**
     * Cuts text into pieces that end at a split symbol. The cut is searched backwards from up to
     * 24 characters ahead, and a full 24-character jump is taken when no symbol is found. Example:
     * for 30 characters with a comma at index 10 only, the first cut scans back from 24 to 10,
     * giving 0..10; the next scans back from 29 and reaches start 11, jumps, clamps to 29, and
     * gives 11..29.
     */
    public final void splitAndAddToQueue(CharSequence text) {
        String source = text.toString();
        final int apart = 24;
        int start = 0, end = apart;
        while (start < source.length()) {
            if (end >= source.length()) {
                end = source.length() - 1;
            }
            char c = source.charAt(end);
            while (!isSplitTextSymbol(c) && end > start) {
                c = source.charAt(--end);
            }
            if (start == end) {
                end += apart;
            }
            if (end >= source.length()) {
                end = source.length() - 1;
            }
            String subText = source.substring(start, end + 1);
            SpeechItem speechItem = new SpeechItem();
            speechItem.text = subText;
            if (start == 0) {
                speechItem.utteranceId = lastUtteranceId;
            } else {
                // Later pieces are named sub_soundback, then their start, then the caller's id;
                // for utterance u1, the piece starting at 11 becomes sub_soundback_11_u1. The
                // prefix hides them from the listener, and the suffix lets onDone match them with
                // contains.
                speechItem.utteranceId = String.format("%s_%d_%s", "sub_soundback", start, lastUtteranceId);
            }
            synchronized (speechQueue) {
                speechQueue.add(speechItem);
            }
            start = end + 1;
            end += apart;
        }
    }

    private SpeechItem pollSpeechItem() {
        synchronized (speechQueue) {
            return speechQueue.poll();
        }
    }

    /**
     * Unlike stop, this releases the track and drops the Sonic; only initAudioTrack recreates
     * them, and only when useSonic holds.
     */
    public void shutdown() {
        synchronized (audioTrackLock) {
            if (audioTrack != null) {
                this.audioTrack.release();
                audioTrack = null;
            }
        }
        sonic = null;
    }

    @Override
    public void onStart(String utteranceId) {
        // Pieces after the first start silently, so the listener sees one start per long text.
        if (utteranceId != null && utteranceId.startsWith("sub_soundback")) {
            return;
        }
        if (utteranceProgressListener != null) {
            if (useSonic()) {
                // 结束其它任务
                for (String id : utteranceQueue) {
                    if (TextUtils.equals(id, utteranceId)) {
                        continue;
                    }
                    utteranceProgressListener.onDone(id);
                }
                utteranceQueue.clear();
                utteranceQueue.add(utteranceId);
            }
            LogUtils.v("DoubleSpeedTextToSpeech","onStart : %s",utteranceId);
            utteranceProgressListener.onStart(utteranceId);
        }
    }

    @Override
    public void onDone(String utteranceId) {
        String lastId;
        synchronized (lock) {
            lastId = lastUtteranceId;
        }
        if (!TextUtils.isEmpty(utteranceId) && lastId != null) {
            if (useSonic()) {
                // Only callbacks whose id contains the latest id count in Sonic mode, so done
                // events of superseded utterances are dropped. A finished piece starts the next
                // one into the same cache file. An empty queue stops the track and sends a single
                // onDone with the caller's id.
                if (utteranceId != null && utteranceId.contains(lastId)) {
                    SpeechItem item = pollSpeechItem();
                    if (item != null) {
                        tts.synthesizeToFile(item.text, speechParams, cache.get(lastId), item.utteranceId);
                    } else {
                        isSynthesisToFile = false;
                        stop();
                        if (utteranceProgressListener != null) {
                            LogUtils.v("DoubleSpeedTextToSpeech","onDone : %s", lastId);
                            utteranceProgressListener.onDone(lastId);
                            utteranceQueue.remove(lastId);
                        }
                    }
                }
            } else if (utteranceProgressListener != null) {
                utteranceProgressListener.onDone(utteranceId);
                utteranceQueue.remove(utteranceId);
            }
        }
    }

    @Override
    public void onError(String utteranceId) {
        // In Sonic mode, an error on one piece does not end a long text. The next queued piece is
        // synthesized, and the listener hears of the error only when none remain.
        if (useSonic()) {
            SpeechItem item = pollSpeechItem();
            if (item != null) {
                tts.synthesizeToFile(item.text, speechParams, cache.get(lastUtteranceId), item.utteranceId);
                return;
            }
            isSynthesisToFile = false;
        }
        if (this.utteranceProgressListener != null) {
            if (utteranceId != null && utteranceId.startsWith("sub_soundback_")) {
                // Strips the piece prefix so the listener sees the caller's id. For
                // sub_soundback_11_u1, the search for '_' starts at index 14, finds index 16, and
                // leaves u1.
                utteranceId = utteranceId.substring(utteranceId.indexOf('_', "sub_soundback_".length()) + 1);
            }
            utteranceProgressListener.onError(utteranceId);
        }
    }

    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        super.onStop(utteranceId, interrupted);
        // The track keeps playing audio already written to it, so it is stopped here along with
        // the engine.
        if (useSonic()) {
            stop();
        }
        if (utteranceProgressListener != null) {
            this.utteranceProgressListener.onStop(utteranceId, interrupted);
        }
    }

    @Override
    public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount) {
        super.onBeginSynthesis(utteranceId, sampleRateInHz, audioFormat, channelCount);
        // A different rate, format or channel count, for example a voice at 22050 Hz, rebuilds the
        // track, whose format is fixed at creation, and the Sonic, which takes the rate.
        if (this.sampleRateInHz != sampleRateInHz || this.audioFormat != audioFormat || this.channelCount != channelCount) {
            this.sampleRateInHz = sampleRateInHz;
            this.channelCount = channelCount;
            this.audioFormat = audioFormat;
            shutdown();
            initAudioTrack();
        }
        // Marks the chunks that follow as ones to play through Sonic.
        isSynthesisToFile = useSonic();
    }

    @Override
    public void onAudioAvailable(String utteranceId, byte[] audio) {
        super.onAudioAvailable(utteranceId, audio);
        // Only chunks of the first or only piece reach the listener.
        if (utteranceProgressListener != null && !utteranceId.startsWith("sub_soundback")) {
            utteranceProgressListener.onAudioAvailable(utteranceId, audio);
        }
        if (useSonic() && isSynthesisToFile) {
            String lastId = lastUtteranceId;
            // Chunks from an utterance that is no longer the latest are dropped, so a superseded
            // synthesis is not played.
            if (lastId == null || !utteranceId.contains(lastId)) return;
            AudioTrack audioTrack;
            synchronized (audioTrackLock) {
                audioTrack = this.audioTrack;
            }
            if (audioTrack == null) {
                return;
            }
            // A failing write is logged and only loses that chunk.
            try {
                //写入数据，进行倍速处理，播放
                writeWithDoubleSpeed(audioTrack, sonic, audio);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteCacheFile(String utteranceId) {
        // Removes the map entry along with the file, so a later lookup by that id returns null
        // instead of a deleted file.
        File file = cache.remove(utteranceId);
        if (file != null) {
            try {
                file.delete();
            } catch (Exception ignored) {
            }
        }
    }

    public final void stop() {
        // Stops playback but keeps the track, unlike shutdown; writeWithDoubleSpeed calls play
        // again on the next chunk.
        synchronized (audioTrackLock) {
            if (audioTrack != null) {
                this.audioTrack.stop();
            }
        }
    }

    public final void initAudioTrack() {
        if (useSonic()) {
            synchronized (audioTrackLock) {
                // Creates only missing objects, so repeated calls keep the current track. If
                // creation fails, audioTrack stays null and onAudioAvailable skips playback.
                if (audioTrack == null) {
                    audioTrack = createStreamingAudioTrack();
                }
                if (sonic == null) {
                    sonic = createSonic(speed, volumeMultiple);
                }
            }
        }
    }

    public final boolean useSonic() {
        // Example: speed 1.5 with volume multiple 1 gives true; the initial speed of 0 gives
        // false, so the engine plays directly.
        return (speed > 1 || volumeMultiple > 1) && shouldSpeedUp;
    }

    public final AudioTrack createStreamingAudioTrack() {
        // 仅支持 PCM 编码
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
            case AudioFormat.ENCODING_PCM_16BIT:
            case AudioFormat.ENCODING_PCM_FLOAT:
                break;
            default:
                return null;
        }
        int channelConfig = getChannelConfig(channelCount);
        // The 1024-byte floor also applies when getMinBufferSize returns one of its negative error
        // codes.
        int minBufferSize = Math.max(1024, AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat));
        AudioFormat trackFormat = new AudioFormat.Builder()
                .setChannelMask(channelConfig)
                .setEncoding(audioFormat)
                .setSampleRate(sampleRateInHz)
                .build();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(audioUsage)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        AudioTrack audioTrack = new AudioTrack(audioAttributes, trackFormat, minBufferSize,
                AudioTrack.MODE_STREAM, audioSessionId);
        // A failed track is released, and the stored rate is set to 0 so the next onBeginSynthesis
        // sees a mismatch and tries to build the track again.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            sampleRateInHz = 0;
            return null;
        }
        return audioTrack;
    }

    public static int getChannelConfig(int channelCount) {
        switch (channelCount) {
            case 1:
                return AudioFormat.CHANNEL_OUT_MONO;
            case 2:
                return AudioFormat.CHANNEL_OUT_STEREO;
        }
        // Channel counts other than 1 or 2 produce 0.
        return 0;
    }

    public final Sonic createSonic(float speed, float volume) {
        // The Sonic is built with the current sample rate and a channel count of 1, whatever
        // channelCount holds.
        Sonic sonic = new Sonic(sampleRateInHz, 1);
        sonic.setSpeed(speed);
        sonic.setVolume(volume);
        return sonic;
    }

    public static boolean isSplitTextSymbol(char text) {
        String source = String.valueOf(text);
        // 取换行、逗号、句号、问号、感叹号、逗号、分号、空格  作为分隔符
        String regex = "[\n，。？?！!,;； ]";
        // matches needs the whole one-character string to fit, so this tests whether the character
        // is in the class.
        return source.matches(regex);
    }

    public static void writeWithDoubleSpeed(AudioTrack audioTrack, Sonic sonic, byte[] audio) {
        // Starts playback lazily, which also restarts a track halted by stop.
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.play();
        }
        // The buffer holds twice the input, for example 1280 bytes for a 640-byte chunk. The loop
        // keeps reading until Sonic returns nothing, so larger output still comes out over several
        // reads.
        int innerBuffSize = audio.length * 2;
        byte[] innerBuffer = new byte[innerBuffSize];
        sonic.writeBytesToStream(audio, audio.length);
        int readByteCount = 0;
        do {
            readByteCount = sonic.readBytesFromStream(innerBuffer, innerBuffSize);
            if (readByteCount > 0) {
                audioTrack.write(innerBuffer, 0, readByteCount);
            }
        } while (readByteCount > 0);
    }

    public static void setupVolume(AudioTrack audioTrack, float volume) {
        audioTrack.setVolume(volume);
    }
}
