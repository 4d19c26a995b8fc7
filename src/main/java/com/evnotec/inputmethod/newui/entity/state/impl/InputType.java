/*
 * Byte values for the Input_Type slot; the English case constants reuse symbol values, e.g.
 * English_Lowercase and Digit_Symbol are both 1. number() returns 21, so '~' expansion spans 0 to
 * 21.
 */
package com.evnotec.inputmethod.newui.entity.state.impl;

public class InputType {
	public static final byte Digit_Symbol = 1; // 数学符号 
	public static final byte Chinese_Symbol = 2; // 中文标点 
	public static final byte English_Symbol = 3; // 英文标点
	public static final byte English_Lowercase = 1; // 英文小写
	public static final byte English_Uppercase = 3; // 英文大写
	public static final byte English_Capitalize = 2; // 英文首大写
	public static final byte Web_Symbol = 5; // 网址标点
	public static final byte Emoji_Symbol = 7; // 表情
	public static final byte Second_Symbol = 6; // 数字后标点
	public static final byte special_symbol = 8; // 一些特殊的数学符号
	public static final byte Common_Symbol = 9; // 常用数字符号
	public static final byte General_Cn_Symbol = 13; // 一般中文符号
	public static final byte General_En_Symbol = 14; // 一般英文符号

	public static int number() {
		return 21;
	}

}
