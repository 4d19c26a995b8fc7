/*
 * Holds one hard-key mapping entry: what a matched key press outputs (a map code, one or several
 * text inputs, an engine sequence, an extra value) and the conditions it matches under, namely a
 * press type and an action type. Entries are filled through setters, several of which turn integer
 * codes from a configuration into enum values. HKAdapterData.findKeyUnit reads pressType and
 * actionType to pick the first entry whose press type equals the incoming one and whose action
 * type is BOTH_SUIT or equal to the incoming one.
 */
package com.evnotec.inputmethod.adapter.entity.data;

import java.util.Arrays;

/**
 * 描述硬码的功能逻辑
 * 
 */
public class AdapterKey {
	/**
	 * 作用
	 * <ul>
	 * <li>UP_SUIT:适用UP</li>
	 * <li>DOWN_SUIT:适用DOWN</li>
	 * <li>BOTH_SUIT：适用UP和DOWN</li>
	 * </ul>
	 */
	public enum ActionType {
		/**
		 * BOTH_SUIT is the field default, so a new entry matches both down and up events until
		 * setActionType narrows it.
		 */
		DOWN_SUIT, UP_SUIT, BOTH_SUIT
	}

	/**
	 * 处理类型
	 * <ul>
	 * <li>NO_HANDLE无处理</li>
	 * <li>DEFAULT_HANDLE默认处理</li>
	 * <li>SYSTEM_HANDLE系统处理</li>
	 * </ul>
	 */
	public enum HandleType {
		NO_HANDLE, DEFAULT_HANDLE, SYSTEM_HANDLE
	}

	/** 键的按键类型 */
	private HKInputData.PressType pressType = HKInputData.PressType.CLICK;
	/**
	 * 作用
	 * <ul>
	 * <li>UP_SUIT:适用UP</li>
	 * <li>DOWN_SUIT:适用DOWN</li>
	 * <li>BOTH_SUIT：适用UP和DOWN</li>
	 * </ul>
	 */
	private ActionType actionType = ActionType.BOTH_SUIT;

	/**
	 * Leaves out textInput, actionType and handleType, so two entries that differ only in those
	 * print the same.
	 */
	@Override
	public String toString() {
		return "AdapterKeyCode [mPressType=" + pressType + ", mTextInput=" + Arrays.toString(multiTextInput)
				+ ", mEngineSequence=" + engineSequence + ", mExtraValue=" + extraValue + ", mMapKeyCode=" + mapKeyCode
				+ "]";
	}

	/** 符合条件时 输出的值(映射码) */
	private int mapKeyCode;
	/** 符合条件时 输出的输入值 */
	private String textInput;
	/** 符合条件时 输出的多个输入值 */
	private String[] multiTextInput;
	/** 符合条件时 输出的输入值(用于设置引擎序列) */
	private String engineSequence;
	/** 附加值 */
	private String extraValue;
	/** 处理类型 */
	private HandleType handleType;

	public AdapterKey() {
	}

	public AdapterKey(HKInputData.PressType pressType) {
		this.pressType = pressType;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public String getEngineSequence() {
		return engineSequence;
	}

	public String getExtraValue() {
		return extraValue;
	}

	public HandleType getHandleType() {
		return handleType;
	}

	public int getMapKeyCode() {
		return mapKeyCode;
	}

	public String[] getMultiTextInput() {
		return multiTextInput;
	}

	public HKInputData.PressType getPressType() {
		return pressType;
	}

	public String getTextInput() {
		return textInput;
	}

	/**
	 * @function 是否是输入
	 * @return
	 */
	public boolean isInputKey() {
		// Only null counts as no input; an empty string still makes this true.
		return textInput != null;
	}

	/**
	 * @function 是否是复合键
	 * @return
	 */
	public boolean isMultiKey() {
		// Null and an empty array are both treated as not a multi key.
		return multiTextInput != null && multiTextInput.length > 0;
	}

	/**
	 * 
	 * @param actionCode
	 *            0:UP_SUIT ,1: DOWN_SUIT
	 */
	public void setActionType(int actionCode) {
		// Codes other than 0 and 1 leave the action type unchanged, so a new entry given such a
		// code keeps BOTH_SUIT.
		if (actionCode == 0) {
			actionType = ActionType.UP_SUIT;
		} else if (actionCode == 1) {
			actionType = ActionType.DOWN_SUIT;
		}
	}

	public void setEngineSequence(String sequence) {
		this.engineSequence = sequence;
	}

	public void setExtraValue(String extraValue) {
		this.extraValue = extraValue;
	}

	/**
	 * 
	 * @function 设置按键处理类型
	 * @param handleTypeCode
	 *            1:NO_HANDLE ,2: DEFAULT_HANDLE,3:SYSTEM_HANDLE
	 */
	public void setHandleType(int handleTypeCode) {
		// Codes outside 1 to 3 leave handleType as it was, which is null on a new entry.
		if (handleTypeCode == 1) {
			this.handleType = HandleType.NO_HANDLE;
		} else if (handleTypeCode == 2) {
			this.handleType = HandleType.DEFAULT_HANDLE;
		} else if (handleTypeCode == 3) {
			this.handleType = HandleType.SYSTEM_HANDLE;
		}
	}

	public void setMapKeyCode(int mapKeyCode) {
		this.mapKeyCode = mapKeyCode;
	}

	public void setMultiTextInput(String[] multiTextInput) {
		this.multiTextInput = multiTextInput;
	}

	public void setPressType(HKInputData.PressType pressType) {
		this.pressType = pressType;
	}

	/**
	 * 按编码设置按键类型
	 * 
	 * @param pressTypeCode
	 *            1:CLICK ,2: LONG_PRESS,3:DOUBLE_CLICK,其他:CLICK
	 */
	public void setPressType(int pressTypeCode) {
		// Unlike the other code setters here, an unknown code resets to CLICK instead of keeping
		// the old value; for example 0 and 4 both give CLICK.
		if (pressTypeCode == 1) {
			pressType = HKInputData.PressType.CLICK;
		} else if (pressTypeCode == 2) {
			pressType = HKInputData.PressType.LONG_PRESS;
		} else if (pressTypeCode == 3) {
			pressType = HKInputData.PressType.DOUBLE_CLICK;
		} else {
			pressType = HKInputData.PressType.CLICK;
		}
	}

	public void setTextInput(String textInput) {
		this.textInput = textInput;
	}

}
