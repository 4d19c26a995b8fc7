/*
 * Byte values for the Input_State slot, in a main-keyboard group and a speech group whose values
 * overlap; number() returns 7, which covers SPEECH_INPUT.
 */
package com.evnotec.inputmethod.newui.entity.state.impl;

/**
 * 定义输入状态
 */
public class InputState {
	public static final byte MAIN_IDLE = 1; // 主键盘输入无内容
	public static final byte MAIN_INPUT = 2; // 主键盘输入有内容
	public static final byte MAIN_PREDICT = 3; // 主键盘输入出现预测，用于数字键盘
	public static final byte MAIN_DIGIT = 6; // 数字键盘下的任一状态，用于数字键盘

	public static final byte SPEECH_RECORD = 1; // 说话在录音中
	public static final byte SPEECH_WAIT = 2; // 说话已完成，等待申请词条
	public static final byte SPEECH_INPUT = 7; // 说话申请的词条可以输入
	public static final byte SPEECH_ERROR = 3; // 说话失败，右侧按钮显示重试
	public static final byte SPEECH_TIMEOUT_ERROR = 4; // 语音录音超时 
	public static final byte SPEECH_NONET_ERROR = 5; // 没有网络 
	public static final byte SPEECH_RECORDER_ERROR = 6; // 语音录音异常 

	/**
	 * Checks the value only, so 3 to 6 count as speech errors even when they come from the main
	 * group, such as MAIN_DIGIT 6.
	 */
	public static boolean isSpeechError(byte state) {
		return (state == SPEECH_ERROR || state == SPEECH_TIMEOUT_ERROR
				|| state == SPEECH_NONET_ERROR || state == SPEECH_RECORDER_ERROR);
	}

	public static int number() {
		return 7;
	}

}
