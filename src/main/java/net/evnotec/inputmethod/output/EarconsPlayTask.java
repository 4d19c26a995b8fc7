/*
 * Plays one SoundPool sound from an AsyncTask background step, then reports on the main thread,
 * through an optional listener, whether playback started.
 */
package net.evnotec.inputmethod.output;

import android.media.SoundPool;
import android.os.AsyncTask;

/**
 * The task for playing earcons.
 */
public class EarconsPlayTask extends AsyncTask<Void, Integer, Boolean> {
    public SoundPool mSoundPool;
    public int soundId;
    public float volume;
    public float rate;
    public OnEarconsPlayResultListener listener;

    public EarconsPlayTask(SoundPool soundPool, int soundId, float volume, float rate,
                           OnEarconsPlayResultListener listener) {
        this.mSoundPool = soundPool;
        this.soundId = soundId;
        this.volume = volume;
        this.rate = rate;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        // SoundPool.play returns a nonzero stream id on success and 0 on failure. Both channels
        // get the same volume, priority is 0, loop 0 plays the sound once, and rate scales the
        // playback speed.
        return mSoundPool.play(soundId, volume, volume, 0, 0, rate) != 0 ? true : false;
    }

    @Override
    public void onPostExecute(Boolean success) {
        // A null result is treated as failure before the listener is called, so the listener only
        // receives a plain boolean.
        if (success == null) {
            success = false;
        }
        if (listener == null) {
            return;
        }
        listener.onEarconsPlayResult(success);
    }

    public interface OnEarconsPlayResultListener {
        /**
         * Call back with the result of playing earcons.
         *
         * @param success Whether the earcon is played successfully
         */
        void onEarconsPlayResult(boolean success);
    }
}
