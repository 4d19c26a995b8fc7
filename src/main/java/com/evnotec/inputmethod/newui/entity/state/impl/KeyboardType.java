/*
 * Values for the Keyboard_Type slot; hasHardKeyboard tests for 1.
 */
package com.evnotec.inputmethod.newui.entity.state.impl;

public class KeyboardType {
	public static final byte Hard_Keyboard = 1; // 硬键盘

	public static int number() {
		return 2;
	}
}
