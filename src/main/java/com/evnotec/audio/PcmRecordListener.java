package com.evnotec.audio;

/**
 * PCM录音监听。
 *
 */
public interface PcmRecordListener {

  /**
   * 开始录音
   */
  void startReadData();

  /**
   * 获取到录音的原始数据
   *
   * @param buffer 录音数据
   * @param size 录音数据大小
   */
  void hasRecordData(byte[] buffer, int size);

  /**
   * 录音失败
   *
   * @param errorCode 错误码
   */
  void onError(int errorCode);
}
