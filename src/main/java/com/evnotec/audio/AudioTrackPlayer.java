/*
 * Streams 16 kHz mono 16-bit PCM through one AudioTrack created at construction. play writes a
 * buffer in chunks while holding lock. stop can be called from any thread; it sets a volatile flag
 * that ends the write loop between chunks. release stops and frees the track under the same lock,
 * after which play returns at once.
 */
package com.evnotec.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioTrackPlayer {

  private AudioTrack audioTrack = null;
  private int streamType = AudioManager.STREAM_MUSIC;
  private int sampleRate = 16000;
  private int bufferSize = 0;
  /**
   * Reset at the start of each play, so a stop() made before play has no effect on it.
   */
  private volatile boolean stopRequested = false;
  private final byte[] lock = new byte[0];

  public AudioTrackPlayer(int streamType) {
    this.streamType = streamType;
    bufferSize =
        AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
    synchronized (lock) {
      if (audioTrack != null) {
        release();
      }
      try {
        // If the arguments are rejected, the track stays null and every play call returns
        // immediately.
        audioTrack =
            new AudioTrack(this.streamType, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
      } catch (IllegalArgumentException e) {

      }
    }
  }

  public void play(int sampleRate, byte[] audioData) {
    if (audioTrack == null) {
      return;
    }
    if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
      return;
    }
    stopRequested = false;
    synchronized (lock) {
      try {
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
          if (!stopRequested) {
            audioTrack.play();
          }
        }
      } catch (IllegalStateException e) {

      }
      if (audioData != null) {
        int offset = 0;
        // With sampleRate 16000, each chunk is 2000 bytes (1000 samples, 62.5 ms); a 5000-byte
        // buffer is written as 2000, 2000 and 1000 bytes.
        while ((offset < audioData.length) && !stopRequested) {
          // chunk size is derived from the player's own sample rate
          int length = this.sampleRate / 8;
          if (audioData.length - offset < length) {
            length = audioData.length - offset;
          }
          audioTrack.write(audioData, offset, length);
          offset += length;
        }
      }
    }
  }

  public void release() {
    synchronized (lock) {
      if (audioTrack != null) {
          try {
              if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                  audioTrack.stop();
              }
          } catch (IllegalStateException e) {

          }
          audioTrack.release();
          audioTrack = null;
      }

    }
  }

  public void stop() {
    stopRequested = true;
  }
}
