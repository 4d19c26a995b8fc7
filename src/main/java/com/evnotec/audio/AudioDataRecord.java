/*
 * Writes PCM audio to a .wav file while it is being recorded. startRecord opens the file and
 * writes a 44-byte header whose two size fields start at zero. appendDate adds raw sample bytes
 * after the header and counts them in dataLength. endRecord writes the real sizes into the header
 * and closes the file. Calls must come in that order: before startRecord, or while external
 * storage is not mounted, raf stays null and appended data is dropped.
 */
package com.evnotec.audio;

import android.os.Environment;

import com.evnotec.util.log.Logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 实时录音
 */
public class AudioDataRecord {

  /**
   * Open only between startRecord and endRecord; while it is null, appendDate and the header
   * update do nothing.
   */
  private RandomAccessFile raf = null;
  /**
   * Bytes of sample data written so far; it becomes the data chunk size, and the RIFF chunk size
   * is this plus 36.
   */
  private int dataLength = 0;
  private short channels = 0;
  private int sampleRate = 0;
  private short bitsPerSample = 0;
  private String filePath = null;

  public AudioDataRecord(String filePath, short channels, int sampleRate, short bitsPerSample) {
    if (filePath == null) {
      throw new NullPointerException();
    }

    dataLength = 0;
    // The .wav suffix is always added, so callers pass the path without an extension.
    this.filePath = filePath + ".wav";
    this.channels = channels;
    this.sampleRate = sampleRate;
    this.bitsPerSample = bitsPerSample;

    File file = new File(this.filePath);
    File folder = file.getParentFile();
    if (!folder.exists()) {
      folder.mkdirs();
    }
    // An earlier recording at the same path is removed, so each instance starts from an empty
    // file.
    if (file.exists()) {
      file.delete();
    }
  }

  private boolean isStorageMounted() {
    boolean exist = false;
    String status = Environment.getExternalStorageState();
    if (status.equals(Environment.MEDIA_MOUNTED)) {
      exist = true;
    }
    return exist;
  }

  /**
   * 获取Wav文件头需要的参数，写入头文件中，最终生成的文件只可以.wav为后缀
   */
  private void updateHeader() {
    if (raf != null && isStorageMounted()) {
      try {
        // With no data written, the header keeps its zero sizes and the file is left open for
        // endRecord to close.
        if (dataLength == 0) {
          return;
        }
        // WAV sizes are little-endian but RandomAccessFile writes big-endian, hence reverseBytes.
        // Offset 4 holds the RIFF size (everything after the first 8 bytes) and offset 40 the data
        // size; 32000 data bytes give 32036 and 32000.
        raf.seek(4);
        raf.writeInt(Integer.reverseBytes(dataLength + 36));
        raf.seek(40);
        raf.writeInt(Integer.reverseBytes(dataLength));
        raf.close();
      } catch (IOException e) {
        if (Logging.isDebugLogging()) {
          Logging.d("AudioDataRecord", "refreshHead IOException", e);
        }
      }
    }
  }

  private void writeHeader() {
    if (isStorageMounted()) {
      try {
        raf = new RandomAccessFile(this.filePath, "rw");
        raf.setLength(0); // Set file length to 0,to prevent unexpected data.
        // RIFF/WAVE 表头
        raf.writeBytes("RIFF"); // ChunkID
        raf.writeInt(0); // ChunkSize
        raf.writeBytes("WAVE"); // Format
        // FormatChunk
        raf.writeBytes("fmt "); // Subchunk1ID
        raf.writeInt(Integer.reverseBytes(16)); // Subchunk1Size
        raf.writeShort(Short.reverseBytes((short) 1)); // AudioFormat
        raf.writeShort(Short.reverseBytes(channels)); // NumChannels
        raf.writeInt(Integer.reverseBytes(sampleRate)); // SampleRate
        // For 16000 Hz, 16-bit mono: ByteRate is 16000*16*1/8 = 32000 bytes per second, and
        // BlockAlign below is 1*16/8 = 2 bytes per frame.
        raf.writeInt(Integer.reverseBytes(sampleRate * bitsPerSample * channels / 8)); // ByteRate
        raf.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8))); // BlockAlign
        raf.writeShort(Short.reverseBytes(bitsPerSample)); // BitsPerSample
        // DataChunk
        raf.writeBytes("data"); // Subchunk2ID
        raf.writeInt(0); // Subchunk2Size
      } catch (FileNotFoundException e) {
        if (Logging.isDebugLogging()) {
          Logging.d("AudioDataRecord", "writeHead FileNotFoundException", e);
        }
      } catch (IOException e) {
        if (Logging.isDebugLogging()) {
          Logging.d("AudioDataRecord", "writeHead IOException", e);
        }
      }
    }
  }

  /**
   * 添加数据
   *
   * @param buf
   */
  public void appendDate(byte[] buf) {
    if (raf != null && isStorageMounted()) {
      try {
        raf.write(buf);
        dataLength += buf.length;
      } catch (IOException e) {
        if (Logging.isDebugLogging()) {
          Logging.d("AudioDataRecord", "appendDate IOException", e);
        }
      }
    }
  }

  /**
   * 结束录音，关闭文件
   */
  public void endRecord() {
    updateHeader();
    if (raf != null) {
      try {
        raf.close();
      } catch (IOException e) {
        if (Logging.isDebugLogging()) {
          Logging.d("AudioDataRecord", "endRecord IOException", e);
        }
      }
    }
    raf = null;
  }

  /**
   * 开始录音，结果写入头文件，最终生成文件为录音的根部路径
   */
  public void startRecord() {
    writeHeader();
  }
}
