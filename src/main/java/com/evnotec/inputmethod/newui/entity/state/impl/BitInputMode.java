/*
 * Stores an input mode as one byte per InputModeType, indexed by the type's ordinal, where 0 means
 * the type is unset and matches anything in contain. A mode is built empty, copied from another
 * mode, or read from a '|'-joined string such as "S6_1|S7_8". setInputMode(String) instead reads
 * plain comma-separated bytes in ordinal order. The is* queries and setSubInputMode all reach a
 * slot through the same ordinal index.
 */
package com.evnotec.inputmethod.newui.entity.state.impl;

import android.text.TextUtils;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.Arrays;

/**
 * 默认的模式模型
 */
public class BitInputMode implements InputMode {

	public class MyByte {

		public MyByte(byte value, byte negation) {
			mByte = value;
			mNegation = negation;
		}

		public byte mByte;
		public byte mNegation;
	}

	/**
	 * The length is InputModeType.count(), so slot i holds the value for
	 * InputModeType.values()[i].
	 */
	private byte[] subModes;

	public BitInputMode() {
		subModes = new byte[InputModeType.count()];
	}

	public BitInputMode(InputMode im) {
		this();
		this.setInputMode(im);
	}

	/**
	 * A null or empty string leaves every slot at 0.
	 */
	public BitInputMode(String sInputMode) {
		this();
		parseSubModes(sInputMode);
	}

	/**
	 * Each non-zero slot here must equal the same slot in im, and zero slots match anything; for
	 * example, a mode with only Input_Method=1 contains any mode whose Input_Method is 1.
	 */
	@Override
	public boolean contain(InputMode im) {
		// The cast throws ClassCastException for any other InputMode implementation, because the
		// byte arrays are compared directly.
		BitInputMode b = (BitInputMode) im;
		for (int i = 0, ISize = subModes.length; i < ISize; i++) {
			if (subModes[i] != 0 && subModes[i] != b.subModes[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares every slot, so unlike contain, zero slots must match as well.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof BitInputMode)) {
			return false;
		}
		for (InputModeType type : InputModeType.values()) {
			if (this.getSubInputMode(type) != ((BitInputMode) o)
					.getSubInputMode(type)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public byte getSubInputMode(InputModeType type) {
		return subModes[type.ordinal()];
	}

	@Override
	public boolean hasHardKeyboard() {
		return (getSubInputMode(InputModeType.Keyboard_Type) == KeyboardType.Hard_Keyboard);
	}

	@Override
	public boolean isDigitMode() {
		return (getSubInputMode(InputModeType.Input_Method) == InputMethodType.Digit);
	}

	@Override
	public boolean isDigitPanel() {
		return (getSubInputMode(InputModeType.Input_Panel) == InputPanelType.Digit_Panel);
	}

	@Override
	public boolean isEmpty() {
		for (int i = 0, len = subModes.length; i < len; i++) {
			if (subModes[i] != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isLocked() {
		// Only 1 counts as locked; both 0 (unset) and 2 (set unlocked) read as false.
		return getSubInputMode(InputModeType.Lock_State) == 1;
	}

	@Override
	public boolean isPinyinMode() {
		return (getSubInputMode(InputModeType.Input_Method) == InputMethodType.Pinyin);
	}

	@Override
	public boolean isSelected() {
		return (getSubInputMode(InputModeType.Select_State) == 1);
	}

	@Override
	public void setEmpty() {
		Arrays.fill(subModes, (byte) 0);
	}

	@Override
	public void setInputMode(InputMode im) {
		if (im != null) {
			InputModeType[] types = InputModeType.values();
			for (int i = 0, len = InputModeType.count(); i < len; i++) {
				InputModeType type = types[i];
				setSubInputMode(im.getSubInputMode(type), type);
			}
		}
	}

	@Override
	public void setInputMode(String mode) {
		if (!TextUtils.isEmpty(mode)) {
			String[] modes = mode.split(",");
			if (modes != null) {
				// Types without a comma-separated value are left unset.
				setEmpty();
				for (int i = 0; i < modes.length; i++) {
					if (i >= subModes.length) {
						break;
					}
					// Byte.parseByte throws NumberFormatException for a non-numeric part; by then
					// the slots have been cleared and the earlier parts already written.
					subModes[i] = Byte.parseByte(modes[i]);
				}
			}
		} else {
			setEmpty();
		}
	}

	@Override
	public boolean setLocked(boolean lock) {
		// 1 为锁定，2 为未锁定
		return setSubInputMode((byte) (lock ? 1 : 2), InputModeType.Lock_State);
	}

	@Override
	public boolean setSelected(boolean select) {
		// 1 为选中，2 为未选中
		return setSubInputMode((byte) (select ? 1 : 2), InputModeType.Select_State);
	}

	/**
	 * Returns true only when the stored byte differs from subInputMode, so callers can tell
	 * whether anything changed.
	 */
	@Override
	public boolean setSubInputMode(byte subInputMode, InputModeType type) {
		int ordinal = type.ordinal();
		if (subModes[ordinal] != subInputMode) {
			subModes[ordinal] = subInputMode;
			return true;
		}
		return false;
	}

	private void parseSubModes(String sModes) {
		if (TextUtils.isEmpty(sModes)) {
			return;
		}
		String[] strModes = SkinUtils.splitString(sModes, '|');
		for (String mode : strModes) {
			// Drops the leading letter, so "S7_8" becomes "7_8"; the number before '_' is a
			// 1-based type index and the number after it is the value.
			String strMode = mode.substring(1);
			String[] tmp_str = SkinUtils.splitString(strMode, '_');
			byte iSubMode = Byte.decode(tmp_str[1]);
			int iIndex = Integer.decode(tmp_str[0]) - 1;
			// With "7_8" this sets Input_Panel (ordinal 6) to 8; an index outside 1 to count()
			// throws ArrayIndexOutOfBoundsException.
			setSubInputMode(iSubMode, InputModeType.values()[iIndex]);
		}
	}

	/**
	 * Writes every slot as "S<n>_<v>" joined by commas, with n counting from 1, for example
	 * "S1_0,S2_0".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		int len = subModes.length;
		for (int i = 0; i < len; i++) {
			sb.append("S" + (i + 1) + "_" + subModes[i]);
			if (i < len - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
}
