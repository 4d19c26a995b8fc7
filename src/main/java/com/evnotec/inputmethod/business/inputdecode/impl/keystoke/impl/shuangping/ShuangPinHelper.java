/*
 * Converts between pinyin letters and shuangpin key codes by delegating to one ShuangpinData, with
 * an int scheme id choosing which loaded table to use. getShuangPinSequence expands letters into
 * stored code strings, and decodePinyinToShuangpin maps high codes back to their letters. A scheme
 * must be loaded through setShuangpinType before any lookup.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl.shuangping;

import android.content.Context;

public class ShuangPinHelper {

	private ShuangpinData data;

	private static int BYTE_MASK = 0xff;
	private static int SHIFT_OFFSET = 0x20;
	
	public ShuangPinHelper(Context context) {
		data = new ShuangpinData(context);
	}

	public String decodePinyinToShuangpin(String pinyinStr, int id) {
		if (pinyinStr == null || pinyinStr.length() == 0)
			return pinyinStr;
		char[] shuangpinArray = this.decodePinyinToShuangpin(pinyinStr
				.toCharArray(), id);
		return new String(shuangpinArray);
	}

	/**
	 * A character with no mapping adds nothing, so the result can be shorter than the input. With
	 * id 0 the result is an empty string.
	 */
	public String getShuangPinSequence(String pinyinStr, int shuangpinId) {
		if (pinyinStr == null || pinyinStr.length() == 0)
			return null;
		else
			pinyinStr = pinyinStr.toLowerCase();
			final int len = pinyinStr.length();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < len; i++) {
				String seq = getShuangPinSequence(pinyinStr.charAt(i),
						shuangpinId);
				if (seq != null)
					sb.append(seq);
			}
			return sb.toString();
	}

	public boolean ifCanWithIng(char c) {
		return data.ifCanWithIng(c);
	}

	public void setShuangpinType(int id) {
		data.setShuangpinType(id);
	}
	
	/**
	 * Id 0, null or empty input returns the same array, not a new one.
	 */
	public char[] decodePinyinToShuangpin(char[] pinyinChar, int idWhichSp) {
		if (pinyinChar == null || pinyinChar.length == 0
				|| idWhichSp == 0)
			return pinyinChar;
		final int length = pinyinChar.length;
		char[] res = new char[length];
		for (int i = 0; i < length; i++) {
			char current = pinyinChar[i];

			// Characters below 0xDC pass through unchanged.
			if (current < data.MIN_BACKWARD_KEY)
				res[i] = current;
			else {
				int offset = 0;
				// characters above the backward range are masked into it and shifted afterwards
				if (current > data.MAX_BACKWARD_KEY) {
					current &= BYTE_MASK;
					offset = SHIFT_OFFSET;
				}
				char backWard = data.getBackwardKey(current, idWhichSp);
				// For an input of 0x1DC, the low byte 0xDC is looked up and 0x20 is subtracted, so
				// a stored 'a' comes out as 'A'.
				res[i] = (char) (backWard - offset);
			}

		}
		return res;
	}
	
	public String getShuangPinSequence(char pinyinChar, int idWhichSp) {
		if ((pinyinChar < data.MIN_FORWARD_KEY || pinyinChar > data.MAX_FORWARD_KEY)
				&& pinyinChar != data.CHAR_SEPARET || idWhichSp == 0)
			return null;
		return data.getForwardkey(pinyinChar, idWhichSp);
	}
}
