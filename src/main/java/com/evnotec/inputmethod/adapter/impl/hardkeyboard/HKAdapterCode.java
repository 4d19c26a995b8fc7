/*
 * Holds the negative codes of hard-keyboard function keys, plus a check for whether such a key
 * runs ahead of the letter keys after it.
 */
package com.evnotec.inputmethod.adapter.impl.hardkeyboard;

public class HKAdapterCode {

	/**
	 * 切换键盘类型功能键
	 */
	public static final int HKKEYCODE_SWITCH_KEYBOARD_TYPE = -2001;
	/**
	 * 空格功能键
	 */
	public static final int HKKEYCODE_SPACE = -2004;
	/**
	 * 切换组合键功能键
	 */
	public static final int HKKEYCODE_SWITCH_COMB = -2003;
	/**
	 * 切换符号功能键
	 */
	public static final int HKKEYCODE_SWITCH_SYMBOLE = -1200;
	/**
	 * 切换模式功能键
	 */
	public static final int HKKEYCODE_SWITCH_MODE = -2005;

	/**
	 * 删除键功能键
	 */
	public static final int HKKEYCODE_DELETE = -2006;

	/**
	 * 判断功能键在硬键盘输入流程中的顺序是否优先于之后字母按键
	 * @param actionCode 判断码
	 * @return true为優先执行 或者false为不优先
	 */
	public static boolean isBeforeFunctionCode(int actionCode) {
		// All six constants above give true. Any other code gives false, for example -2002, which
		// none of them uses.
		if (HKAdapterCode.HKKEYCODE_DELETE == actionCode
				|| HKAdapterCode.HKKEYCODE_SWITCH_MODE == actionCode
				|| HKAdapterCode.HKKEYCODE_SWITCH_SYMBOLE == actionCode
				|| HKAdapterCode.HKKEYCODE_SWITCH_COMB == actionCode
				|| HKAdapterCode.HKKEYCODE_SPACE == actionCode
				|| HKAdapterCode.HKKEYCODE_SWITCH_KEYBOARD_TYPE == actionCode) {
			return true;
		}
		return false;

	}
}
