/*
 * Plays one sound already loaded into a SoundPool off the calling thread, using the pool, sound id
 * and volumes fixed at construction. The task's result is true when play returned a non-zero
 * stream id.
 */
package com.evnotec.audio;

import android.media.SoundPool;
import android.os.AsyncTask;

/**
 * 在后台播放已载入 SoundPool 的提示音
 */
public class EarconsPlayTask extends AsyncTask<Void, Void, Boolean> {
    private final SoundPool soundPool;
    private final int soundId;
    private final float leftVolume;
    private final float rightVolume;

    /**
     * Both volumes go to SoundPool.play unchanged, which expects each in the range 0.0 to 1.0.
     */
    public EarconsPlayTask(SoundPool soundPool, int soundId, float leftVolume, float rightVolume) {
        this.soundPool = soundPool;
        this.soundId = soundId;
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // SoundPool.play 失败时返回0；优先级0，不循环，原速
        return soundPool.play(soundId, leftVolume, rightVolume, 0, 0, 1.0f) != 0;
    }
}
