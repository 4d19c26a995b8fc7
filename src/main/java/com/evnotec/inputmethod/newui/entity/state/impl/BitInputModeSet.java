/*
 * Holds a list of input modes and answers whether a given mode matches any of them. parse reads a
 * mode expression: commas separate alternatives, '|' joins items that must hold together, and
 * "(a;b)" lists the choices for one item. A leading '~' stands for every value of that type, from
 * its InputModeType.number bound down to 0, except the given value and any later entries in the
 * parentheses. A '|' group is expanded as strings into every combination before each combination
 * becomes one BitInputMode.
 */
package com.evnotec.inputmethod.newui.entity.state.impl;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitInputModeSet implements InputModeSet {

	/**
	 * Stays null until parse, merge or the array constructor runs; contain treats null as a match
	 * for any mode but an empty list as a match for none.
	 */
	private ArrayList<InputMode> modes;

	public BitInputModeSet() {
	}

	public BitInputModeSet(InputMode[] modeSet) {
		modes = new ArrayList<InputMode>();
		for (InputMode im : modeSet) {
			modes.add(im);
		}
	}

	/**
	 * Builds the product of the combinations so far and the new item's choices, joined with '|'.
	 * On the first call expandChildren is null, so the item list itself is returned. For example,
	 * ["S6_1"] followed by ["S7_1","S7_8"] gives ["S6_1|S7_1","S6_1|S7_8"], and an empty item list
	 * empties the whole product.
	 */
	private ArrayList<String> combineStrings(ArrayList<String> expandChildren,
			ArrayList<String> expandStringItem) {
		if (expandChildren == null) {
			return expandStringItem;
		}
		ArrayList<String> strList = new ArrayList<String>();
		for (String prefix : expandChildren) {
			for (String item : expandStringItem) {
				String combine = prefix + "|" + item;
				strList.add(combine);
			}
		}
		return strList;
	}

	/**
	 * Expects the item without its '~' and then drops the 'S'. For "S6_1", index is 5 and
	 * InputModeType.number(5) is 8, so it returns S6_8 down to S6_0 except S6_1, which makes nine
	 * strings.
	 */
	private ArrayList<String> expandToStrings(String item) {
		ArrayList<String> strList = new ArrayList<String>();
		String strMode = item.substring(1);
		// S1_0 Edit_Property:EDIT_INVALID
		String[] tmp_str = SkinUtils.splitString(strMode, '_');
		int existed = Integer.decode(tmp_str[1]);
		int index = Integer.decode(tmp_str[0]) - 1;
		int modeTypeNum = InputModeType.number(index);
		for (int i = modeTypeNum; i >= 0; i--) {
			if (i == existed) {
				continue;
			} else {
				String strTmp = "S" + (index + 1) + "_" + i;
				strList.add(strTmp);
			}
		}
		return strList;
	}

	/**
	 * Uses the same expansion as expandToStrings, but each value becomes a separate BitInputMode
	 * with only that one type set; an out-of-range index gives an empty list.
	 */
	private ArrayList<InputMode> expandToModes(String item) {
		ArrayList<InputMode> modeList = new ArrayList<InputMode>();
		String strMode = item.substring(1);
		// S1_0 Edit_Property:EDIT_INVALID
		String[] tmp_str = SkinUtils.splitString(strMode, '_');
		int existed = Integer.decode(tmp_str[1]);
		int index = Integer.decode(tmp_str[0]) - 1;
		int modeTypeNum = InputModeType.number(index);
		for (int i = modeTypeNum; i >= 0; i--) {
			if (i == existed) {
				continue;
			} else {
				InputMode inputMode = new BitInputMode();
				int count = InputModeType.count();
				if (index >= 0 && index < count) {
					inputMode
							.setSubInputMode((byte) i, InputModeType.values()[index]);
					modeList.add(inputMode);
				}
			}
		}
		return modeList;
	}

	private ArrayList<String> parseStringItem(String item) {
		boolean abol = item.startsWith("~");
		boolean skip = item.contains("(") && item.contains(")");
		ArrayList<String> strArray = new ArrayList<String>();
		if (!abol && !skip) {
			strArray.add(item);
		} else if (!abol && skip) {
			String strings = extractParenthesized(item);
			String[] modeStrings = SkinUtils.splitString(strings, ';');
			for (String strSingle : modeStrings) {
				strArray.add(strSingle);
			}
		} else if (abol && !skip) {
			ArrayList<String> modeList = expandToStrings(item.substring(1));
			strArray.addAll(modeList);
		} else if (abol && skip) {
			// Unlike parseModeItem, the '~' stays on item here; the regular expression reads only
			// inside the parentheses, so the result is the same.
			String strings = extractParenthesized(item);
			String[] modeStrings = SkinUtils.splitString(strings, ';');
			if (modeStrings.length == 1) {
				ArrayList<String> modeList = expandToStrings(modeStrings[0]);
				strArray.addAll(modeList);
				return strArray;
			}
			ArrayList<String> modeList = expandToStrings(modeStrings[0]);
			strArray.addAll(modeList);
			for (int i = 1; i < modeStrings.length; i++) {
				// Removal matches by string equality, so an exclusion takes effect only when
				// written exactly as the expansion writes it, e.g. "S6_3".
				strArray.remove(modeStrings[i]);
			}
		}
		return strArray;
	}

	/**
	 * Returns the text inside the first pair of parentheses, matched non-greedily, so
	 * "~(S6_1;S6_3)" gives "S6_1;S6_3"; returns null when there is no pair.
	 */
	private String extractParenthesized(String modeString) {
		Pattern p = Pattern.compile("\\((.*?)\\)");
		Matcher m = p.matcher(modeString);
		while (m.find()) {
			return m.group(1);
		}
		return null;
	}

	/**
	 * Parses one "S<n>_<v>" item into a mode with that single slot set; an index outside 1 to
	 * count() leaves the mode empty.
	 */
	private InputMode parseSingleMode(String sMode) {
		InputMode inputMode = new BitInputMode();
		String strMode = sMode.substring(1);
		// S1_0 Edit_Property:EDIT_INVALID
		String[] tmp_str = SkinUtils.splitString(strMode, '_');
		// 状态的个数
		int count = InputModeType.count();
		int index = Integer.decode(tmp_str[0]) - 1;
		if (index >= 0 && index < count) {
			inputMode.setSubInputMode(Byte.decode(tmp_str[1]),
					InputModeType.values()[index]);
		}
		return inputMode;
	}

	private ArrayList<InputMode> parseModeItem(String sModeItem) {
		boolean abol = sModeItem.startsWith("~");
		boolean skip = sModeItem.contains("(") && sModeItem.contains(")");
		ArrayList<InputMode> modeList = new ArrayList<InputMode>();
		if (!abol && !skip) {
			modeList.add(parseSingleMode(sModeItem));
		} else if (!abol && skip) {
			String strings = extractParenthesized(sModeItem);
			String[] modeStrings = SkinUtils.splitString(strings, ';');
			for (String sMode : modeStrings) {
				modeList.add(parseSingleMode(sMode));
			}
		} else if (abol && !skip) {
			ArrayList<InputMode> modes = expandToModes(sModeItem.substring(1));
			modeList.addAll(modes);
		} else if (abol && skip) {
			String strings = extractParenthesized(sModeItem.substring(1));
			String[] modeStrings = SkinUtils.splitString(strings, ';');
			if (modeStrings.length == 1) {
				ArrayList<InputMode> modes = expandToModes(modeStrings[0]);
				modeList.addAll(modes);
				return modeList;
			}
			ArrayList<InputMode> modes = expandToModes(modeStrings[0]);
			modeList.addAll(modes);
			for (int i = 1; i < modeStrings.length; i++) {
				// Removal relies on BitInputMode.equals, which compares every slot, so it drops
				// the expanded mode whose single slot equals the excluded one.
				modeList.remove(parseSingleMode(modeStrings[i]));
			}
		}
		return modeList;
	}

	/**
	 * Without '|' the item is parsed straight into modes. Otherwise each item is expanded to
	 * strings and multiplied out, and each combination becomes one mode with all of its slots set.
	 */
	private ArrayList<InputMode> parseModeGroup(String sMode) {
		if (sMode.contains("|") == false) {
			return parseModeItem(sMode);
		}
		ArrayList<InputMode> modeList = new ArrayList<InputMode>();
		String[] modeItems = SkinUtils.splitString(sMode, '|');
		ArrayList<String> expandStringItem = null;
		ArrayList<String> expandChildren = null;
		for (int i = 0; i < modeItems.length; i++) {
			expandStringItem = parseStringItem(modeItems[i]);
			expandChildren = combineStrings(expandChildren, expandStringItem);
		}
		if (expandChildren == null || expandChildren.isEmpty()) {
			return modeList;
		}
		for (String combination : expandChildren) {
			String[] modes = SkinUtils.splitString(combination, '|');
			InputMode inputMode = new BitInputMode();
			for (String item : modes) {
				String[] str;
				str = SkinUtils.splitString(item.substring(1), '_');
				// 状态的个数
				int count = InputModeType.count();
				int index = Integer.decode(str[0]) - 1;
				if (index >= 0 && index < count) {
					inputMode.setSubInputMode(Byte.decode(str[1]),
							InputModeType.values()[index]);
				}
			}
			modeList.add(inputMode);
		}
		return modeList;
	}

	@Override
	public boolean contain(InputMode mode) {
		// A null list or a null mode counts as a match, so an unparsed set restricts nothing.
		if (modes == null || mode == null) {
			return true;
		}
		for (InputMode m : modes) {
			if (m.contain(mode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the list itself, while the InputMode objects stay shared with this set; returns null
	 * when there is no list.
	 */
	@Override
	public BitInputModeSet deepClone() {
		if (modes != null) {
			BitInputModeSet bim = new BitInputModeSet();
			bim.modes = (ArrayList<InputMode>) modes.clone();
			return bim;
		}
		return null;
	}

	@Override
	public InputMode getCommonMode() {
		// 根据模式集合中每个模式每个类型子模式的部分，合并成一个
		if (modes == null || modes.isEmpty()) {
			return null;
		}
		InputMode mode = new BitInputMode(); // 合并后的模式
		InputModeType[] types = InputModeType.values();
		for (InputModeType type : types) {
			// -1 means no mode has been read yet, -2 means the modes disagree, and only a value of
			// 0 or more is written. E.g. Input_Method 1 and 1 gives 1, while Input_Panel 1 and 8
			// leaves that slot at 0.
			byte subMode = -1; // 初始值，不可用的子模式值
			for (InputMode m : modes) {
				if (subMode == -1) {
					subMode = m.getSubInputMode(type);
				} else if (subMode != m.getSubInputMode(type)) {
					// 子模式值不一致，该子类型不兼容
					subMode = -2;
					break;
				}
			}
			if (subMode >= 0) {
				mode.setSubInputMode(subMode, type);
			}
		}
		return mode;
	}

	@Override
	public InputMode[] getModeSet() {
		if (modes == null) {
			return null;
		}
		InputMode[] inputModes = new InputMode[modes.size()];
		for (int i = 0; i < modes.size(); i++) {
			inputModes[i] = modes.get(i);
		}
		return inputModes;
	}

	/**
	 * The reverse of contain: returns true when mode covers some listed mode, meaning every
	 * non-zero slot of that listed mode matches mode.
	 */
	public boolean instanceOf(InputMode mode) {
		// 判断输入mode是否包含模式集合中的某个值
		if (modes == null || mode == null) {
			return true;
		}
		for (InputMode m : modes) {
			if (mode.contain(m)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void merge(InputModeSet set) {
		if (set == null) {
			return;
		}
		InputMode[] ms = set.getModeSet();
		if (ms == null || ms.length == 0)
			return;
		// The list is created before contain is called, because contain returns true for a null
		// list and would then reject every mode.
		if (modes == null) {
			modes = new ArrayList<InputMode>();
		}
		for (InputMode m : ms) {
			if (!this.contain(m)) {
				modes.add(m);
			}
		}
	}

	@Override
	public boolean parse(String strInputMode) {
		String sModes = strInputMode;
		String[] strModes = SkinUtils.splitString(sModes, ',');
		modes = new ArrayList<InputMode>();
		for (int i = 0; i < strModes.length; i++) {
			String sMode = strModes[i];
			ArrayList<InputMode> inputModeList = parseModeGroup(sMode);
			modes.addAll(inputModeList);
		}
		return true;
	}

	@Override
	public String toString() {
		if (modes == null || modes.isEmpty()) {
			return "is empty";
		}

		StringBuffer sb = new StringBuffer();
		for (InputMode m : modes) {
			sb.append(m.toString());
			sb.append(",");
		}
		return sb.toString();
	}
}
