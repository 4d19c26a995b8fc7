/*
 * Holds a hardware keyboard adapter's data and answers lookups against it. Key mappings live in
 * three sorted maps keyed by scan code, key code and action name, each filled through its put
 * method. getMapCode routes an HKInputData either to a named data lookup or to a key lookup in the
 * map chosen by the input's code type, and wraps the result in an HKUnit whose exist flag says
 * whether anything matched. The layout and keyboard objects must be set before the methods that
 * dereference them are used.
 */
package com.evnotec.inputmethod.adapter.entity.data;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

import java.util.Set;
import java.util.TreeMap;

/**
 * 硬件键盘适配器的数据格式
 * 
 * @function 硬件适配器数据
 * @categories 适配器实体
 * 
 */
public class HKAdapterData extends BaseAdapterData {

	public static final int TYPE_KB_EFFICTIVE_FORCE = 1;
	public static final int TYPE_KB_EFFICTIVE_WEAK = 2;
	public static final int TYPE_KEYBOARD_SOFT9 = 2;
	public static final int TYPE_KEYBOARD_HARD9 = 1;

	/** 布局数据 */
	private AdapterLayout adapterLayoutData;
	/** 键盘数据 */
	private AdapterKeyboard adapterKeyboard;
	/** 硬件键盘提示 */
	private String hardKeyboardTip;

	/**
	 * 硬件键盘是否实效提示
	 * 
	 * <ul>
	 * <li>1：强语气，</li>
	 * <li>2：弱语气</li>
	 * </ul>
	 */
	private int kbTipEffective;
	/** 扫描码存储输入法的数据格式 */
	private TreeMap<Integer, MapKeySet> scanCodeMap = new TreeMap<Integer, MapKeySet>();

	/** 映射码存储输入法的数据格式 */
	private TreeMap<Integer, MapKeySet> keyCodeMap = new TreeMap<Integer, MapKeySet>();

	/** 动作码存储输入法的数据格式 */
	private TreeMap<String, MapKeySet> actionMap = new TreeMap<String, MapKeySet>();

	/** 键码的几种反映类型 */
	public enum RESPONSE_STYLE {
		/**
		 * 
		 * <ul>
		 * <li>CLICK_UP_LONG_DOWN 单击UP 长按DOWN</li>
		 * <li>CLICK_DOWN_LONG_DOWN 单击DOWN 长按DOWN</li>
		 * <li>CLICK_DOWN_LONG_UP 单击DOWN 长按UP</li>
		 * <li>CLICK_UP_LONG_UP 单击UP 长按UP</li>
		 * </ul>
		 */
		CLICK_UP_LONG_DOWN, CLICK_DOWN_LONG_DOWN, CLICK_DOWN_LONG_UP, CLICK_UP_LONG_UP
	};

	/**
	 * Stays CLICK_UP_LONG_UP until setResponseStyle runs; that setter can only produce two of the
	 * other styles.
	 */
	private RESPONSE_STYLE responseStyle = RESPONSE_STYLE.CLICK_UP_LONG_UP;

	/**
	 * Maps a fixed set of data names to fields; an unknown name returns a unit with exist false
	 * and a null value. The key value must be a non-null String, else the cast or equals call
	 * throws, and keyboard_switch_type_list also needs adapterKeyboard set.
	 */
	private HKUnit findDataUnit(HKInputData inputData) {
		HKUnit unit = new HKUnit();
		unit.setIsExist(true);
		String keyValue = (String) inputData.getKeyValue();
		if (keyValue.equals("keyboard_type")) {
			unit.setMapValue(adapterKeyboard);
		} else if (keyValue.equals("keyboard_tip")) {
			unit.setMapValue(hardKeyboardTip);
		} else if (keyValue.equals("keyboard_tip_effictive")) {
			unit.setMapValue(kbTipEffective);
		} else if (keyValue.equals("keyboard_layout_data")) {
			unit.setMapValue(adapterLayoutData);
		} else if (keyValue.equals("keyboard_response_style")) {
			unit.setMapValue(responseStyle);
		} else if (keyValue.equals("keyboard_switch_type_list")) {
			unit.setMapValue(adapterKeyboard.getSwitchKeyBoardType());
		} else {
			unit.setIsExist(false);
		}
		return unit;
	}

	private HKUnit findKeyUnit(HKInputData inputData) {
		HKUnit unit = new HKUnit();
		MapKeySet mapSet;
		HKInputData.CodeType codeType = inputData.getCodeType();
		// The key value is cast to Integer for key and scan codes and to String for action names,
		// so a value of the other type throws ClassCastException; a null code type throws
		// NullPointerException at the switch itself.
		switch (codeType) {
		case KEY_CODE:
			mapSet = getKeyCodeMapSet((Integer) inputData.getKeyValue());
			break;
		case SCAN_CODE:
			mapSet = getScanCodeMapSet((Integer) inputData.getKeyValue());
			break;
		case MAP_CODE:
			mapSet = getActionMapSet((String) inputData.getKeyValue());
			break;
		default:
			mapSet = getKeyCodeMapSet((Integer) inputData.getKeyValue());
			break;
		}
		if (mapSet == null) {
			unit.setIsExist(false);
		} else {
			Set<MapKey> keySet = mapSet.getMapKeySet();
			if (keySet == null || keySet.isEmpty()) {
				unit.setIsExist(false);
			} else {
				InputMode inputMode = inputData.getInputMode();
				HKInputData.PressType pressType = inputData.getPressType();
				AdapterKey.ActionType actionType = inputData.getActionType();
				// Returns the first match in set iteration order: the MapKey's mode set must
				// contain the input mode, the press types must be equal, and the entry's action
				// type must be BOTH_SUIT or equal the input's. For example a DOWN_SUIT CLICK entry
				// matches a CLICK down event but not a CLICK up event or a LONG_PRESS; if the
				// input's action type is null, only BOTH_SUIT entries match.
				for (MapKey key : keySet) {
					InputModeSet modeSet = key.getInputModeSet();
					if (modeSet != null && modeSet.contain(inputMode)) {
						for (AdapterKey keyData : key.getAdapterKeySet()) {
							HKInputData.PressType kPressType = keyData.getPressType();
							AdapterKey.ActionType kActionType = keyData.getActionType();
							if (kPressType == pressType && (kActionType == AdapterKey.ActionType.BOTH_SUIT || kActionType == actionType)) {
								unit.setIsExist(true);
								unit.setMapValue(keyData);
								return unit;
							}
						}
					}
				}
				// Reached when entries exist but none fits the mode, press and action type, which
				// is reported the same way as an absent code.
				unit.setIsExist(false);
			}
		}
		return unit;
	}

	public Set<String> getActionList() {
		return actionMap.keySet();
	}

	public MapKeySet getActionMapSet(String key) {
		return actionMap.get(key);
	}

	public AdapterKeyboard getAdapterKeyboard() {
		return adapterKeyboard;
	}

	public AdapterLayout getAdapterLayoutData() {
		return adapterLayoutData;
	}

	public String getHardKeyboardTip() {
		return hardKeyboardTip;
	}

	public int getKBTipEffictive() {
		return kbTipEffective;
	}

	/**
	 * The int is boxed for the TreeMap lookup; a code with no entry gives null, which findKeyUnit
	 * treats as no match.
	 */
	public MapKeySet getKeyCodeMapSet(int key) {
		return keyCodeMap.get(key);
	}

	/**
	 * Throws NullPointerException if setAdapterLayoutData has not been called; setLayoutPath below
	 * has the same precondition.
	 */
	public String getLayoutPath() {
		return adapterLayoutData.getLayoutPath();
	}

	/**
	 * 查映射码
	 * 
	 * @param inputData
	 * @return
	 */
	public HKUnit getMapCode(HKInputData inputData) {
		int type = inputData.getInputType();
		// Any input type other than TYPE_HKINPUT_DATA, including the default TYPE_HKINPUT_CODE,
		// goes to the key lookup.
		if (type == HKInputData.TYPE_HKINPUT_DATA) {
			return findDataUnit(inputData);
		} else {
			return findKeyUnit(inputData); // 查找码
		}
	}

	public RESPONSE_STYLE getResponseStyle() {
		return responseStyle;
	}

	/**
	 * 获取硬件扫描码的映射码。
	 * 
	 * @param key
	 * @return
	 */
	public MapKeySet getScanCodeMapSet(int key) {
		return scanCodeMap.get(key);
	}

	public void putActionMap(String key, MapKeySet value) {
		actionMap.put(key, value);
	}

	public void putKeyCodeMap(int key, MapKeySet value) {
		keyCodeMap.put(key, value);
	}

	public void putScanCodeMap(int key, MapKeySet value) {
		scanCodeMap.put(key, value);
	}

	public void setAdapterKeyboard(AdapterKeyboard adapterKeyboard) {
		this.adapterKeyboard = adapterKeyboard;
	}

	public void setAdapterLayoutData(AdapterLayout adapterLayoutData) {
		this.adapterLayoutData = adapterLayoutData;
	}

	public void setHardKeyboardTip(String hardKeyboardTip) {
		this.hardKeyboardTip = hardKeyboardTip;
	}

	public void setKBTipEffictive(int kbTipEffictiveCode) {
		this.kbTipEffective = kbTipEffictiveCode;
	}

	public void setLayoutPath(InputModeSet inputModeSet, String layoutPath) {
		adapterLayoutData.setInputModeSet(inputModeSet);
		adapterLayoutData.setLayoutPath(layoutPath);

	}

	public void setResponseStyle(int responseStyleCode) {
		// Only 0 picks CLICK_UP_LONG_DOWN; any other code, for example 1 or 3, picks
		// CLICK_DOWN_LONG_DOWN.
		if (responseStyleCode == 0) {
			responseStyle = RESPONSE_STYLE.CLICK_UP_LONG_DOWN;
		} else {
			responseStyle = RESPONSE_STYLE.CLICK_DOWN_LONG_DOWN;
		}
	}

	@Override
	public String toString() {
		return "HKAdapterData [mHardKeyBoardTip=" + hardKeyboardTip + ", mKBTipEffictive=" + kbTipEffective
				+ ", mScanCodeMap=" + scanCodeMap + ", mKeyCodeMap=" + keyCodeMap + ", mActionMap=" + actionMap
				+ ", mAdapterLayoutData=" + adapterLayoutData + ", mAdapterKeyboard=" + adapterKeyboard
				+ ", mResponseStyle=" + responseStyle + "]";
	}
}
