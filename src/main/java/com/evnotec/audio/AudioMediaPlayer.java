/*
 * Plays audio through two Android players: a MediaPlayer for one file, asset or URI at a time, and
 * a SoundPool for short resource sounds that are loaded once and cached by resource id. Each
 * setDataSource variant resets the MediaPlayer, loads a source, attaches the shared completion and
 * error listeners and sets initialized. stop and player errors clear the flag again, as do
 * failures in start or setLooping. Completion, preparation and error events are forwarded to the
 * single OnMediaListener when one is set. release frees both players.
 */
package com.evnotec.audio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.util.SparseIntArray;

import androidx.annotation.RequiresApi;

import com.evnotec.util.log.Logging;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioMediaPlayer {

  private MediaPlayer mediaPlayer;
  /**
   * True once a setDataSource variant has loaded a source without throwing; for setDataSourceAsync
   * it does not mean preparation has finished.
   */
  private boolean initialized = false;
  private Context appContext;
  private OnMediaListener mediaListener;

  public interface OnMediaListener {
    void onError(MediaPlayer mp, int what, int extra);

    void onCompleted(MediaPlayer mp);

    void onPrepared(MediaPlayer mp);
  }


  // This is the main reference to the underlying SoundPool
  private SoundPool soundPool;

  // Maps resource IDs to soundpool ids
  private final SparseIntArray soundIds = new SparseIntArray();

  @SuppressWarnings("deprecation")
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public AudioMediaPlayer(Context context) {
    appContext = context.getApplicationContext();
    mediaPlayer = new MediaPlayer();
    // SoundPool.Builder exists from API 21, the level after KITKAT_WATCH. Older devices, or a
    // builder that throws, fall back to the legacy constructor with 10 streams on STREAM_MUSIC.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
      try {
        soundPool = createSoundPool();
      } catch (Exception e) {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
      }
    } else {
      soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }
  }

  public synchronized boolean isInitialized() {
    return this.initialized;
  }

  public boolean isPlaying() {
    try {
      // Errors such as a player in an illegal state are reported as not playing rather than
      // thrown.
      return mediaPlayer.isPlaying();
    } catch (Exception ignored) {
      return false;
    }
  }

  /***
   * 暂停播放
   */
  public synchronized void pause() {
    try {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.pause();
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * 播放听感
   *
   * @param soundId
   */
  public void playAuditory(int soundId) {
    // Plays at full volume on both channels.
    playAuditory(soundId, 1.0f, 1.0f);
  }

  /**
   * 播放指定路径的音频
   */
  public void playSoundWithVolume(String path, float volume) {
    if (path != null && mediaPlayer != null) {
      FileInputStream fis = null;
      try {
        fis = new FileInputStream(path);
        FileDescriptor fd = fis.getFD();
        // This path neither sets initialized nor installs the error listener; only the completion
        // listener is attached after prepare.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(fd);
        AudioManager audioManager = ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE));
        int streamType = AudioManager.STREAM_MUSIC;
        if (audioManager.isWiredHeadsetOn()) {
          streamType = AudioManager.STREAM_MUSIC;
        } else {
          streamType = AudioManager.STREAM_RING;
        }
        mediaPlayer.setAudioStreamType(streamType);
        mediaPlayer.prepare();
        mediaPlayer.setOnCompletionListener(completionListener);
        if (!mediaPlayer.isPlaying()) {
          mediaPlayer.setVolume(volume, volume);
          mediaPlayer.start();
        }
      } catch (Exception e) {
        Logging.d("AudioPlayer", "playSoundWithVolume Exception", e);
      } finally {
        // MediaPlayer lets the caller close the descriptor once setDataSource returns, so the
        // stream is closed on every path.
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
          }
        }
      }
    }
  }

  public synchronized void release() {
    // 释放SoundPool
    try {
      if (mediaPlayer != null) {
        mediaPlayer.release();
      }
      if (soundPool != null) {
        soundPool.release();
      }
    } catch (Exception e) {
      Logging.d("AudioPlayer", "release error");
    }
  }

  public synchronized void setDataSource(final AssetFileDescriptor fd) {
    try {
      mediaPlayer.reset();
      // This variant starts playback by itself once the player reports it is prepared, replacing
      // any forwarding listener set earlier.
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
          mp.start();
        }
      });
      mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.prepare();
    } catch (Exception e) {
      if (Logging.isDebugLogging()) {
        Logging.d("AudioPlayer", "setDataSource Exception", e);
      }
      e.printStackTrace();
      initialized = false;
      return;
    } finally {
      // The asset descriptor is closed on success and on failure alike, so the caller must not
      // reuse it.
      if (fd != null) {
        try {
          fd.close();
        } catch (IOException e) {
        }
      }
    }
    mediaPlayer.setOnCompletionListener(completionListener);
    mediaPlayer.setOnErrorListener(errorListener);
    initialized = true;
  }

  public synchronized void setDataSourceAsync(String path) {
    try {
      mediaPlayer.reset();
      mediaPlayer.setDataSource(path);
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnPreparedListener(preparedListener);
      // Returns before preparation ends. initialized is set now, and preparedListener later tells
      // the OnMediaListener when playback can start.
      mediaPlayer.prepareAsync();
    } catch (Exception e) {
      initialized = false;
      return;
    }
    mediaPlayer.setOnCompletionListener(completionListener);
    mediaPlayer.setOnErrorListener(errorListener);
    initialized = true;
  }

  /**
   * 设置循环播放
   *
   * @param looping
   */
  public synchronized void setLooping(boolean looping) {
    try {
      mediaPlayer.setLooping(looping);
    } catch (Exception e) {
      Logging.d("AudioPlayer", "setLooping error");
      initialized = false;
    }
  }

  public void setOnMediaListener(OnMediaListener mediaListener) {
    this.mediaListener = mediaListener;
  }

  public synchronized void start() {
    try {
      mediaPlayer.start();
    } catch (Exception e) {
      Logging.d("AudioPlayer", "start error");
      initialized = false;
    }
  }

  public synchronized void stop() {
    try {
      mediaPlayer.stop();
    } catch (Exception e) {
      Logging.d("AudioPlayer", "stop error");
    }
    // Cleared even when stop throws, so isInitialized reports false after any stop.
    initialized = false;
  }

  // 播放听感资源
  public void playAuditory(final int resId, final float rightVolume, final float leftVolume) {
    // SparseIntArray returns 0 for a missing key, and this code treats 0 as not yet loaded.
    int soundId = soundIds.get(resId);
    if (soundId != 0) {// 声音资源已加载
      // The parameters are declared right then left, while the task receives left then right.
      new EarconsPlayTask(soundPool, soundId, leftVolume, rightVolume).execute();
    } else {// 声音资源第一次加载
      soundPool
          .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool loadedPool, int sampleId, int status) {
              if (sampleId != 0 && status == 0) {
                new EarconsPlayTask(soundPool, sampleId, leftVolume, rightVolume)
                    .execute();
              }
            }
          });
      // The id is stored at once, so a repeat call made while loading takes the play branch above
      // with that id.
      soundIds.put(resId, soundPool.load(appContext, resId, 1));
    }
  }

  MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

    @Override
    public void onCompletion(MediaPlayer mp) {
      if (mediaListener != null) {
        mediaListener.onCompleted(mp);
      }
    }
  };

  MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(MediaPlayer mp) {
      if (mediaListener != null) {
        mediaListener.onPrepared(mp);
      }
    }
  };

  MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
      if (mediaListener != null) {
        mediaListener.onError(mp, what, extra);
      }
      initialized = false;
      mp.reset();
      // Returning true marks the error as handled, so MediaPlayer does not also call the
      // completion listener. The reset player needs a new data source.
      return true;
    }
  };

  @SuppressLint("NewApi")
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private SoundPool createSoundPool() {
    // Accessibility usage with at most 10 simultaneous streams, the same stream count as the
    // legacy fallback.
    AudioAttributes audioAttributes =
        new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
    return new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(audioAttributes)
        .build();
  }

  /**
   * 播放资源路径
   * @param path
   */
  public synchronized void setDataSource(String path) {
    try {
      mediaPlayer.reset();
      // Without a prepared listener, playback waits for an explicit start() call.
      mediaPlayer.setOnPreparedListener(null);
      if (path.startsWith("content://") || path.startsWith("android.resource://")) {
        mediaPlayer.setDataSource(appContext, Uri.parse(path));
      } else {
        mediaPlayer.setDataSource(path);
      }
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.prepare();
    } catch (Exception e) {
      initialized = false;
      return;
    }
    mediaPlayer.setOnCompletionListener(completionListener);
    mediaPlayer.setOnErrorListener(errorListener);
    initialized = true;
  }
}
