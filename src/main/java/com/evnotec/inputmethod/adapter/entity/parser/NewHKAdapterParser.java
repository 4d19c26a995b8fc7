/*
 * Builds one HKAdapterData from ini key/value properties. Each key goes through parserProperty,
 * which either writes a value onto the object being built or, for the *_SET keys, fetches the
 * named sections from mParserSet and feeds them back through the inherited parserProperty(map).
 * The nesting is layout sections, then mapping sections, then status sections, then code sections.
 * The current* fields act as a cursor, so a nested section's keys land on the object created just
 * before it was parsed. newParserData must run before any property, because most branches write
 * into adapterData.
 */
package com.evnotec.inputmethod.adapter.entity.parser;

import com.evnotec.inputmethod.adapter.entity.data.AdapterKey;
import com.evnotec.inputmethod.adapter.entity.data.AdapterKeyboard;
import com.evnotec.inputmethod.adapter.entity.data.AdapterLayout;
import com.evnotec.inputmethod.adapter.entity.data.HKAdapterData;
import com.evnotec.inputmethod.adapter.entity.data.MapKey;
import com.evnotec.inputmethod.adapter.entity.data.MapKeySet;
import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewBaseParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.entity.state.impl.BitInputModeSet;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 置于adapter包内的ini解析类
 * 
 * @name NewHKAdapterParser
 */
public class NewHKAdapterParser extends NewBaseParser<HKAdapterData> {

	/**
	 * Result object, replaced by newParserData on each parse and handed out by obtainResult.
	 */
	private HKAdapterData adapterData;
	/**
	 * Created lazily by whichever keyboard key comes first, and shared by all of them. Only the
	 * KEYBOARD_TYPE branch attaches it to adapterData.
	 */
	private AdapterKeyboard adapterKeyboard;
	/**
	 * Replaced with a fresh instance for each section named in LAYOUT_SET. LAYOUT_MODE attaches
	 * the current instance to adapterData.
	 */
	private AdapterLayout adapterLayout;
	/**
	 * Cursor for the innermost level: the PRESS_TYPE, HANDLE_TYPE, ACTION_TYPE, CODE, MULTI_INPUT,
	 * INPUT and SEQUENCE keys write here.
	 */
	private AdapterKey currentAdapterKey;
	/**
	 * Cursor for a status entry: MODE writes here, and MAP_CODE_SET adds the finished AdapterKeys
	 * to it.
	 */
	private MapKey currentMapKey;
	/**
	 * Cursor for the key set that EXTRA and MAP_STATUS_SET apply to.
	 */
	private MapKeySet currentKeySet;

	public NewHKAdapterParser(IParserSet mParserSet) {
		super(mParserSet);
	}

	@Override
	protected void newPreParser() {
	}

	@Override
	protected void newParserData() {
		adapterData = new HKAdapterData();
	}

	@Override
	protected boolean parserProperty(String keyName, String keyValue) {
		// Keys are matched ignoring case. A matched key returns true and an unmatched one returns
		// false.
		if (keyName.equalsIgnoreCase("DEVICES_NAME")) {
			adapterData.setDeviceName(keyValue);
		} else if (keyName.equalsIgnoreCase("DEVICES_ID")) {
			adapterData.setDeviceId(keyValue);
		} else if (keyName.equalsIgnoreCase("KEYBOARD_TYPE")) {
			if (adapterKeyboard == null) {
				adapterKeyboard = new AdapterKeyboard();
			}
			// Re-attaching on every KEYBOARD_TYPE is harmless, since it is the same instance each
			// time.
			adapterKeyboard.setDefaultKeyBoardType(SkinUtils.getInt(keyValue));
			adapterData.setAdapterKeyboard(adapterKeyboard);
		} else if (keyName.equalsIgnoreCase("KEYBOARD_LAYOUT")) {
			if (adapterKeyboard == null) {
				adapterKeyboard = new AdapterKeyboard();
			}
			adapterKeyboard.setKeyBoardLayout(SkinUtils.getInt(keyValue));
		} else if (keyName.equalsIgnoreCase("KEYBOARD_SHOW_EFFITIVE")) {
			if (adapterKeyboard == null) {
				adapterKeyboard = new AdapterKeyboard();
			}
			adapterKeyboard.setKTShowEffitive(SkinUtils.getInt(keyValue));
		} else if (keyName.equalsIgnoreCase("KEYBOARD_FOOTNOTE")) {
			if (adapterKeyboard == null) {
				adapterKeyboard = new AdapterKeyboard();
			}
			InputModeSet modeSet = new BitInputModeSet();
			modeSet.parse(keyValue);
			adapterKeyboard.setShowFootList(modeSet);
		} else if (keyName.equalsIgnoreCase("LAYOUT_MODE")) {
			if (adapterLayout == null) {
				adapterLayout = new AdapterLayout();
			}
			InputModeSet modeSet = new BitInputModeSet();
			modeSet.parse(keyValue);
			adapterLayout.setInputModeSet(modeSet);
			adapterData.setAdapterLayoutData(adapterLayout);
		} else if (keyName.equalsIgnoreCase("LAYOUT_MAP_PATH")) {
			if (adapterLayout == null) {
				adapterLayout = new AdapterLayout();
			}
			adapterLayout.setLayoutPath(keyValue);
		} else if (keyName.equalsIgnoreCase("LAYOUT_SET")) {
			// For example "a,b" parses section a into one new AdapterLayout and section b into
			// another. The layout keys in each section, such as LAYOUT_MODE, then fill that
			// instance.
			String[] layouts = SkinUtils.splitString(keyValue, ',');
			if (layouts != null && layouts.length > 0) {
				for (String layoutName : layouts) {
					adapterLayout = new AdapterLayout();
					TreeMap<String, String> map = mParserSet
							.getParserProperties(layoutName);
					parserProperty(map);
				}
			}
		} else if (keyName.equalsIgnoreCase("SWITCH_KEYBOARD_TYPE")) {
			if (adapterKeyboard == null) {
				adapterKeyboard = new AdapterKeyboard();
			}
			String[] switchKBTypes = SkinUtils.splitString(keyValue, ',');
			if (switchKBTypes != null && switchKBTypes.length > 0) {
				ArrayList<Integer> list = new ArrayList<Integer>();
				for (String KBType : switchKBTypes) {
					// Each entry must be a plain integer; Integer.valueOf throws
					// NumberFormatException otherwise. For example "1,3" stores [1, 3].
					int keyBoardType = Integer.valueOf(KBType);
					list.add(Integer.valueOf(keyBoardType));
				}
				adapterKeyboard.setSwitchKeyBoardType(list);
			}
		} else if (keyName.equalsIgnoreCase("SWITCH_MODE_TYPE")) {
			if (adapterKeyboard == null) {
				adapterKeyboard = new AdapterKeyboard();
			}
			InputModeSet modeSet = new BitInputModeSet();
			modeSet.parse(keyValue);
			adapterKeyboard.setSwitchModeType(modeSet);
		} else if (keyName.equalsIgnoreCase("KEYBOARD_TIP")) {
			adapterData.setHardKeyboardTip(keyValue);
		} else if (keyName.equalsIgnoreCase("RESPONSE_STYLE")) {
			adapterData.setResponseStyle(Integer.valueOf(keyValue));
		} else if (keyName.equalsIgnoreCase("KEYBOARD_TYPE_EFFICTIVE")) {
			if (adapterLayout == null) {
				adapterLayout = new AdapterLayout();
			}
			adapterLayout.setKBTypeEffictive(SkinUtils.getInt(keyValue));
		} else if (keyName.equalsIgnoreCase("KEYBOARD_TIP_EFFICTIVE")) {
			adapterData.setKBTipEffictive(SkinUtils.getInt(keyValue));
		} else if (keyName.equalsIgnoreCase("MAPPING_SET")) {
			String[] mappings = SkinUtils.splitString(keyValue, ',');
			if (mappings != null && mappings.length > 0) {
				for (String mapping : mappings) {
					// A KEY_CODE, SCANCODE or ACTION key inside the section replaces this set with
					// one registered in adapterData.
					currentKeySet = new MapKeySet();
					TreeMap<String, String> map = mParserSet
							.getParserProperties(mapping);
					parserProperty(map);
				}
			}
		} else if (keyName.equalsIgnoreCase("KEY_CODE")) {
			int keyCode = SkinUtils.getInt(keyValue);
			// The new set is registered under the key code. The EXTRA and MAP_STATUS_SET keys that
			// follow then fill it through currentKeySet.
			currentKeySet = new MapKeySet();
			adapterData.putKeyCodeMap(keyCode, currentKeySet);
		} else if (keyName.equalsIgnoreCase("SCANCODE")) {
			int scanCode = SkinUtils.getInt(keyValue);
			currentKeySet = new MapKeySet();
			adapterData.putScanCodeMap(scanCode, currentKeySet);
		} else if (keyName.equalsIgnoreCase("ACTION")) {
			currentKeySet = new MapKeySet();
			adapterData.putActionMap(keyValue, currentKeySet);
		} else if (keyName.equalsIgnoreCase("EXTRA")) {
			// Applies to whichever set the latest KEY_CODE, SCANCODE, ACTION or MAPPING_SET
			// created.
			currentKeySet.setExtraKey(keyValue);
		} else if (keyName.equalsIgnoreCase("MAP_STATUS_SET")) {
			String[] mappings = SkinUtils.splitString(keyValue, ',');
			// Each named section gets a fresh MapKey, which its MODE and MAP_CODE_SET keys fill.
			// The MapKey is added to currentKeySet only after the recursive parse, so that parse
			// must leave currentKeySet pointing at the same set.
			for (String mapping : mappings) {
				currentMapKey = new MapKey();
				TreeMap<String, String> map = mParserSet
						.getParserProperties(mapping);
				parserProperty(map);
				currentKeySet.addMapKey(currentMapKey);
			}
		} else if (keyName.equalsIgnoreCase("MODE")) {
			InputModeSet modeSet = new BitInputModeSet();
			modeSet.parse(keyValue);
			currentMapKey.setInputModeSet(modeSet);
		} else if (keyName.equalsIgnoreCase("MAP_CODE_SET")) {
			String[] mappings = SkinUtils.splitString(keyValue, ',');
			// Same pattern one level down: each section fills a fresh AdapterKey, which is then
			// added to currentMapKey.
			for (String mapping : mappings) {
				currentAdapterKey = new AdapterKey();
				TreeMap<String, String> map = mParserSet
						.getParserProperties(mapping);
				parserProperty(map);
				currentMapKey.addAdapterKey(currentAdapterKey);
			}
		} else if (keyName.equalsIgnoreCase("PRESS_TYPE")) {
			int pressType = SkinUtils.getInt(keyValue);
			currentAdapterKey.setPressType(pressType);
		} else if (keyName.equalsIgnoreCase("HANDLE_TYPE")) {
			int handleType = SkinUtils.getInt(keyValue);
			currentAdapterKey.setHandleType(handleType);
		} else if (keyName.equalsIgnoreCase("ACTION_TYPE")) {
			int actionType = SkinUtils.getInt(keyValue);
			currentAdapterKey.setActionType(actionType);
		} else if (keyName.equalsIgnoreCase("CODE")) {
			int code = SkinUtils.getInt(keyValue);
			currentAdapterKey.setMapKeyCode(code);
		} else if (keyName.equalsIgnoreCase("MULTI_INPUT")) {
			// A leading comma would be lost by splitting on commas, so it is kept as a literal
			// first entry and only the rest is split. For example ",a,b" gives ",", followed by
			// the pieces of "a,b".
			if (keyValue.startsWith(",")) {
				List<String> list = new ArrayList<String>();
				list.add(",");
				String leftStr = keyValue.substring(1);
				String[] multiInteputs = SkinUtils.splitString(leftStr, ',');
				for (int i = 0; i < multiInteputs.length; i++) {
					String input = multiInteputs[i];
					list.add(input);
				}
				int size = list.size();
				String[] multiInputArr = list.toArray(new String[size]);
				currentAdapterKey.setMultiTextInput(multiInputArr);
			} else {
				String[] multiInteputs = SkinUtils.splitString(keyValue, ',');
				currentAdapterKey.setMultiTextInput(multiInteputs);
			}
		} else if (keyName.equalsIgnoreCase("INPUT")) {
			currentAdapterKey.setTextInput(keyValue);
		} else if (keyName.equalsIgnoreCase("SEQUENCE")) {
			currentAdapterKey.setEngineSequence(keyValue);
		} else {
			// Returning false leaves the unknown key to the caller.
			return false;
		}
		return true;
	}

	@Override
	protected void handleSelectData(TreeMap<String, String> currentSelect,
			TreeMap<String, String> currentUnSelect) {

	}

	@Override
	protected HKAdapterData obtainResult() {
		// This is null until newParserData has run.
		return adapterData;
	}

}
