/*
 * Byte values for the Input_Method slot, from 1 to 8; number() returns 8, the highest value that
 * '~' expansion reaches.
 */
package com.evnotec.inputmethod.newui.entity.state.impl;

public class InputMethodType {
	public static final byte Pinyin = 1;
	public static final byte Bihua = 2;
	public static final byte Handwriting = 3;
	public static final byte English = 4;
	public static final byte Letter = 5;
	public static final byte Digit = 6;
	public static final byte Symbol = 7;
	public static final byte HandwritingPad = 8;

	public static int number() {
		return 8;
	}
}
