/*
 * Describes one incoming key event or data query passed to HKAdapterData.getMapCode: input type,
 * code type, key value, press type, input mode and action type. A new instance is a key-code
 * input. The reset methods refill these fields so one instance can serve event after event, but
 * they leave inputType as it was.
 */
package com.evnotec.inputmethod.adapter.entity.data;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;

/**
 * 用来标示输入的内容<br>
 * 这里包含的是输入内容的几种形式
 * 
 * @function
 * @categories 适配器实体
 */
public class HKInputData {

	/** 输入的类型 <br>
	 * 0、按键输入<br>
	 * 1、适配器数据输入
	 */
	private int inputType;
	public static final int TYPE_HKINPUT_CODE = 0;
	public static final int TYPE_HKINPUT_DATA = 1;

	/** 输入的按键类型 */
	public enum CodeType {
		SCAN_CODE, KEY_CODE, MAP_CODE
	};

	private CodeType codeType;

	/**
	 * 作用
	 * <ul>
	 * <li>UP_SUIT:适用UP</li>
	 * <li>DOWN_SUIT:适用DOWN</li>
	 * <li>BOTH_SUIT：适用UP和DOWN</li>
	 * </ul>
	 */
	private AdapterKey.ActionType actionType;

	/** 输入的按键值 */
	private Object keyValue;

	/** 输入的按键的按下类型 */
	private PressType pressType;

	/** 输入的输入模式 */
	private InputMode inputMode;

	/** 输入的按下类型
	 * <ul>
	 * <li>CLICK:单击</li>
	 * <li>LONG_PRESS:长按</li>
	 * <li>DOUBLE_CLICK:双击</li>
	 * </ul>
	 */
	public enum PressType {
		CLICK, LONG_PRESS, DOUBLE_CLICK
	};

	/** 供实体类使用 */
	public HKInputData() {
		// These defaults make a new instance a key-code lookup; keyValue, pressType, inputMode and
		// actionType stay null until set.
		inputType = TYPE_HKINPUT_CODE;
		codeType = CodeType.KEY_CODE;

	}

	/**
	 * 供单独创建KeyCode使用
	 * 
	 * @param keyValue
	 *            输入的按键的值
	 */
	public HKInputData(Object keyValue) {
		this();
		this.keyValue = keyValue;
	}

	/**
	 * 创建方法
	 * 
	 * @param inputMode
	 *            输入模式
	 * @param keyValue
	 *            按键值
	 * @param pressType
	 *            按下类型
	 */
	public HKInputData(InputMode inputMode, Object keyValue, PressType pressType) {
		// Calls the no-argument constructor first so inputType and codeType get their defaults.
		this();
		this.inputMode = inputMode;
		this.keyValue = keyValue;
		this.pressType = pressType;
	}

	public AdapterKey.ActionType getActionType() {
		return actionType;
	}

	public CodeType getCodeType() {
		return codeType;
	}

	public InputMode getInputMode() {
		return inputMode;
	}

	public int getInputType() {
		return inputType;
	}

	public Object getKeyValue() {
		return keyValue;
	}

	public PressType getPressType() {
		return pressType;
	}

	/** 根据PressType和ActionType以及keyCode来重置HKData */
	public void reset(InputMode inputMode, int keyCode, PressType pressType, int actionType) {
		this.inputMode = inputMode;
		this.keyValue = keyCode;
		this.pressType = pressType;
		// This overload forces KEY_CODE whatever code type the instance had before.
		this.codeType = CodeType.KEY_CODE;
		setActionType(actionType);
	}

	public void reset(InputMode inputMode, int keyCode, PressType pressType, CodeType codeType, int actionType) {
		this.inputMode = inputMode;
		this.keyValue = keyCode;
		this.pressType = pressType;
		this.codeType = codeType;
		setActionType(actionType);
	}

	public void setActionType(AdapterKey.ActionType actionType) {
		this.actionType = actionType;
	}

	/**
	 * 
	 * @param actionCode
	 *            0:DOWN_SUIT ,1: UP_SUIT
	 */
	public void setActionType(int actionCode) {
		// Codes other than 0 and 1 keep the previous action type, so a reused instance reset with,
		// say, 2 still carries the action from its last event.
		if (actionCode == 1) {
			actionType = AdapterKey.ActionType.UP_SUIT;
		} else if (actionCode == 0) {
			actionType = AdapterKey.ActionType.DOWN_SUIT;
		}
	}

	public void setCodeType(CodeType codeType) {
		this.codeType = codeType;
	}

	public void setInputMode(InputMode inputMode) {
		this.inputMode = inputMode;
	}

	public void setInputType(int inputType) {
		// Set to TYPE_HKINPUT_DATA to make getMapCode look up a named data item; the key value
		// must then be a String.
		this.inputType = inputType;
	}

	public void setKeyValue(Object keyValue) {
		this.keyValue = keyValue;
	}

	public void setPressType(PressType pressType) {
		this.pressType = pressType;
	}
}
