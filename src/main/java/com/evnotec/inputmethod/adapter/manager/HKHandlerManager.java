/*
 * Turns hardware key events into input-method actions, using an adapter that maps key codes to
 * AdapterKey entries. processCode asks the adapter for the keyboard response style and runs
 * handleKeyAction only for CLICK_UP_LONG_DOWN. There, a first key-down sends hover feedback and a
 * repeated down of a held key fires the long-press mapping once. Key-up fires the click mapping
 * unless a long press already took it. Multi-tap keys cycle a text list through multiTapIndex,
 * driven by repeated taps, the left/right arrows and a 700 ms handler message that ends the cycle.
 * All collaborators come through setters and are used without checks, so they must be set before
 * events arrive.
 */
package com.evnotec.inputmethod.adapter.manager;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.evnotec.inputmethod.adapter.HKAdapterHandler;
import com.evnotec.inputmethod.adapter.entity.data.AdapterKey;
import com.evnotec.inputmethod.adapter.entity.data.AdapterKey.HandleType;
import com.evnotec.inputmethod.adapter.entity.data.HKAdapterData;
import com.evnotec.inputmethod.adapter.entity.data.HKAdapterData.RESPONSE_STYLE;
import com.evnotec.inputmethod.adapter.entity.data.HKInputData;
import com.evnotec.inputmethod.adapter.entity.data.HKInputData.PressType;
import com.evnotec.inputmethod.adapter.entity.data.HKUnit;
import com.evnotec.inputmethod.adapter.impl.hardkeyboard.HKAdapterCode;
import com.evnotec.inputmethod.adapter.interfaces.IDeviceAdapter;
import com.evnotec.inputmethod.newui.control.impl.ViewFocusManager;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.newui.entity.state.impl.InputState;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.process.impl.EngineKeyHandler;
import com.evnotec.inputmethod.process.interfaces.DecodeHelper;
import com.evnotec.inputmethod.process.interfaces.IImeService;
import com.evnotec.inputmethod.process.interfaces.KeyProcessor;
import com.evnotec.inputmethod.setting.Settings;

import java.util.ArrayList;

/**
 * 类名：HKHandlerManager 描述：具体协调盲人助手事件传递的类 输入：KeyEvent, 适配器，按键代码 输出：HandleType
 *
 */
public class HKHandlerManager {

	private IImeService imeService;

	protected HKAdapterHandler mHKAdapterHandler;
	private InputModeManager inputModeManager;
	private EngineKeyHandler engineKeyHandler;
	private HKInputData inputData;
	/**
	 * Multi-tap key being cycled; null when no cycle is active or the last mapped key was not
	 * multi-tap.
	 */
	private AdapterKey multiKey;
	/**
	 * Index into the current key's multi-tap texts; -1 means no choice has been made in this
	 * cycle.
	 */
	private int multiTapIndex;

	private KeyProcessor keyProcessor;
	private ViewFocusManager focusManager;
	private DecodeHelper decodeHelper;

	/**
	 * Key codes currently held down, used to tell a first press from auto-repeat downs of the same
	 * key.
	 */
	private ArrayList<Integer> pressedKeys;
	private int pendingKeyCode;
	private final int noKeyCode = -9999;
	/**
	 * Set when a long-press mapping fires, so the matching key-up is swallowed instead of also
	 * firing the click mapping.
	 */
	private boolean skipNextKey;
	/**
	 * Bound to the looper of the thread that builds this object, so the multi-tap timeout runs on
	 * that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 4 is the multi-tap timeout posted on key-up; each key-down removes it, so a
			// quick next tap continues the cycle.
			if (msg.what == 4) {
				resetMultiTap((AdapterKey) msg.obj);
			}
		}
	};

	public HKHandlerManager(IImeService imeService) {
		this.multiTapIndex = -1;
		this.imeService = imeService;
	}

	private AdapterKey.HandleType handleKeyAction(KeyEvent event,
			IDeviceAdapter<HKUnit, HKInputData> adapter, int keyCode, int action) {

		if (action == KeyEvent.ACTION_DOWN) {
			handler.removeMessages(4);
			// markKeyPressed is true only for a repeat down of a key already held, which counts as
			// a long press; a first down registers the key and takes the hover branch.
			if (markKeyPressed(keyCode)) {
				// skipNextKey stays set until key-up, so further auto-repeat downs after the
				// long-press dispatch do nothing.
				if (!skipNextKey && hasMappedKey(adapter, keyCode, action, true)) {
					skipNextKey = true;
					return dispatchKey(lookupKey(adapter, keyCode, action, true));
				}
			} else {
				if (isArrowKey(keyCode)) {
					return handleArrowKey(keyCode, action);
				} else if (hasMappedKey(adapter, keyCode, action, false)) {
					AdapterKey key = lookupKey(adapter, keyCode, action, false);
					// Tapping a different mapped key closes the previous key's multi-tap cycle
					// through resetMultiTap before the new key is handled.
					if (multiKey != null
							&& multiKey.getMapKeyCode() != key.getMapKeyCode()) {
						resetMultiTap(multiKey);
					}
					byte mode = inputModeManager
							.getSubInputMode(InputModeType.Input_Panel);
					// Panel sub-modes 8 and 3 turn multi-tap off, so the key is treated as a plain
					// mapped key there.
					if (key.isMultiKey() && mode != 8
							&& mode != 3) {
						multiKey = key;
						String[] input = key.getMultiTextInput();
						if (input != null && input.length > 0) {
							// Advances with wrap-around on each down: with three texts the first
							// tap takes -1 to 0, and a tap at index 2 gives (2+1)%3 = 0.
							multiTapIndex++;
							multiTapIndex = multiTapIndex % input.length;
						}
					} else {
						multiKey = null;
					}
					notifyHoverEnter(keyCode, key);
				} else {
					// Unmapped keys still send hover feedback with null texts, then fall to
					// default handling.
					notifyHoverEnter(keyCode, null);
					return HandleType.DEFAULT_HANDLE;
				}
			}
			return HandleType.NO_HANDLE;
		} else {

			handler.removeMessages(1);
			// Removing the key from the held list makes its next down count as a fresh press.
			releaseKey(keyCode);
			pendingKeyCode = noKeyCode;

			// The key-up that ends a long press is consumed here and clears the flag.
			if (skipNextKey) {
				skipNextKey = false;
				return HandleType.NO_HANDLE;
			}
			if (isArrowKey(keyCode)) {
				return handleArrowKey(keyCode, action);
			} else if (hasMappedKey(adapter, keyCode, action, false)) {
				AdapterKey key = lookupKey(adapter, keyCode, action, false);

				// A handle type set on the mapping overrides all other dispatch for this key.
				if (key.getHandleType() != null) {
					return key.getHandleType();
				}
				byte mode = inputModeManager
						.getSubInputMode(InputModeType.Input_Panel);
				if (key.isMultiKey() && mode != 8
						&& mode != 3) {
					// Multi-tap keys return NO_HANDLE and pass the current text to onMultiTap
					// rather than dispatching. Message 4 ends the cycle after a pause.
					startMultiTap(key);
					handler.sendMessageDelayed(handler.obtainMessage(4, key), 700);
				} else {
					return dispatchMappedKey(adapter, key);
				}
			} else {
				return HandleType.DEFAULT_HANDLE;
			}
		}
		// Reached only after a multi-tap key-up, which has already shown its current text.
		return HandleType.NO_HANDLE;
	}

	/**
	 * Records keyCode as held and reports whether it was already held; a missing or empty list is
	 * recreated, so a key pressed alone returns false.
	 */
	private boolean markKeyPressed(int keyCode) {

		if (pressedKeys == null || pressedKeys.isEmpty()) {
			pressedKeys = new ArrayList<>();
			pressedKeys.add(keyCode);
			return false;
		}
		for (Integer i : pressedKeys) {
			if (keyCode == i) {
				return true;
			}
		}
		pressedKeys.add(keyCode);
		return false;
	}

	private void releaseKey(int keyCode) {
		if (pressedKeys == null || pressedKeys.isEmpty()) {
			return;
		}

		if (pressedKeys.contains(keyCode)) {
			// The cast to Integer makes remove drop the value rather than the element at that
			// index.
			pressedKeys.remove((Integer) keyCode);
		}
	}

	/**
	 * Routes a key bound for the input engine by panel. Panels 3 and 8 go straight to
	 * handleEngineInput. Panel 2 returns to the last panel on a speech error and otherwise
	 * swallows the key. Input method 5 on panel 1, or panel 5, commits the character directly.
	 */
	public HandleType handleEngineKey(int keyCode, String mapInputMode) {

		boolean isShowInputView = imeService.isInputViewShown();
		byte inputMode = inputModeManager.getSubInputMode(InputModeType.Input_Method);

		byte panel = inputModeManager.getSubInputMode(InputModeType.Input_Panel);

		if (panel == 3 || panel == 8) {
		} else if (panel == 2) {
			byte speechState = inputModeManager
					.getSubInputMode(InputModeType.Input_State);
			if (InputState.isSpeechError(speechState)) {
				inputModeManager.returnLastPanel();
			} else {
				return HandleType.NO_HANDLE;
			}
		} else if ((inputMode == 5 && panel == 1)
				|| panel == 5) {
			byte state = inputModeManager
					.getSubInputMode(InputModeType.Input_Type);
			// Input_Type 1 lowercases and any other value uppercases: key code 97 commits "A"
			// unless the type is 1.
			if (state == 1) {
				keyCode = Character.toLowerCase(keyCode);
			} else {
				keyCode = Character.toUpperCase(keyCode);
			}
			char keyChar = (char) keyCode;
			keyProcessor.commitSimpleText(String.valueOf(keyChar));
			return HandleType.NO_HANDLE;
		}
		return handleEngineInput(keyCode, mapInputMode, isShowInputView,
				inputMode, panel);
	}

	/**
	 * Only the CLICK_UP_LONG_DOWN style is processed; any other style returns DEFAULT_HANDLE
	 * without touching key state.
	 */
	public HandleType processCode(KeyEvent event,
			IDeviceAdapter<HKUnit, HKInputData> adapter, int keyCode) {
		int action = event.getAction();
		RESPONSE_STYLE responseStyle = getResponseStyle(adapter);
		switch (responseStyle) {
		case CLICK_UP_LONG_DOWN:

			return handleKeyAction(event, adapter, keyCode, action);
		default:

			break;
		}
		return HandleType.DEFAULT_HANDLE;
	}

	/**
	 * Drops the multi-tap key but leaves multiTapIndex and any shown text as they are.
	 */
	public void resetMultiKey() {
		if (multiKey != null && multiKey.isMultiKey()) {

			multiKey = null;
		}
	}

	/**
	 * Ends a multi-tap cycle: confirms pending candidates, reports the current text to onMultiTap
	 * with true, then sets the index to -1. If confirmCandidates has already reset the index, no
	 * text is reported.
	 */
	protected void resetMultiTap(AdapterKey key) {

		confirmCandidates();

		String[] inputs = key.getMultiTextInput();
		if (inputs != null && multiTapIndex >= 0 && inputs.length > multiTapIndex) {

			keyProcessor.onMultiTap(inputs[multiTapIndex], true);
		}

		multiTapIndex = -1;
	}

	public void setAdapterHandler(HKAdapterHandler adapterHandler) {
		this.mHKAdapterHandler = adapterHandler;
	}

	public void setDecodeHelper(DecodeHelper decodeHelper) {
		this.decodeHelper = decodeHelper;
	}

	public void setDispatchListener(KeyProcessor listener) {
		this.keyProcessor = listener;
	}

	public void setEnginHandler(EngineKeyHandler handler) {
		this.engineKeyHandler = handler;
	}

	public void setInputModeManager(InputModeManager inputModeManager) {
		this.inputModeManager = inputModeManager;
	}

	public void setViewFocusManager(ViewFocusManager focusManager) {
		this.focusManager = focusManager;
	}

	/**
	 * Used for long-press downs and for non-multi-tap click ups. Multi-tap keys report their
	 * current text. Click mappings with an engine sequence go to handleEngineKey, while long-press
	 * mappings with one commit that sequence as text. Everything else goes to the adapter handler.
	 */
	private AdapterKey.HandleType dispatchKey(AdapterKey key) {
		if (key.isMultiKey()) {

			return commitMultiTap(key.getMultiTextInput());
		} else {
			String engineKey = key.getEngineSequence();
			PressType pressType = key.getPressType();
			if (pressType == PressType.CLICK && engineKey != null) {

				return handleEngineKey(key.getMapKeyCode(), engineKey);
			} else if (pressType == PressType.LONG_PRESS && engineKey != null) {
				// Falls back to DEFAULT_HANDLE when the processor reports that the text was not
				// committed.
				if (keyProcessor.commitSimpleText(engineKey)) {
					return AdapterKey.HandleType.NO_HANDLE;
				}
				return HandleType.DEFAULT_HANDLE;
			} else {

				return mHKAdapterHandler.processKey(key.getMapKeyCode(),
						0);
			}
		}
	}

	/**
	 * Refills the shared inputData before the lookup; a missing unit, or one that does not exist,
	 * means the key has no mapping.
	 */
	private boolean hasMappedKey(
			IDeviceAdapter<HKUnit, HKInputData> adapter, int keyCode,
			int action, boolean isPressed) {
		prepareInputData(keyCode, action, isPressed);
		HKUnit unit = adapter.getMappingValue(inputData);
		return (unit != null && unit.isExist());
	}

	private void notifyHoverEnter(int keyCode, AdapterKey key) {
		String input = key == null ? null : key.getTextInput();
		String[] inputs = key == null ? null : key.getMultiTextInput();
		keyProcessor.onHoverEnter(keyCode, input, inputs);
	}

	/**
	 * While a multi-tap key is active, left and right step through its texts on key-up only, and
	 * both down and up are swallowed. Otherwise both arrows fall to default handling.
	 */
	private AdapterKey.HandleType handleArrowKey(int keyCode, int action) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (multiKey != null && multiKey.isMultiKey()) {
				if (action == KeyEvent.ACTION_UP) {
					multiTapIndex--;
					// Adding the length before the second modulo keeps the index non-negative:
					// with three texts, stepping left from 0 gives (-1%3+3)%3 = 2.
					multiTapIndex = (multiTapIndex
							% multiKey.getMultiTextInput().length
							+ multiKey.getMultiTextInput().length)
							% multiKey.getMultiTextInput().length;
					startMultiTap(multiKey);
				}
				return HandleType.NO_HANDLE;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (multiKey != null && multiKey.isMultiKey()) {
				if (action == KeyEvent.ACTION_UP) {
					multiTapIndex++;
					multiTapIndex = multiTapIndex
							% multiKey.getMultiTextInput().length;
					startMultiTap(multiKey);
				}

				return HandleType.NO_HANDLE;
			}
		}
		return HandleType.DEFAULT_HANDLE;
	}

	/**
	 * Click dispatch order: codes HKAdapterCode flags as before-function go to the adapter
	 * handler, and input keys commit their text. The separator code sends character 39 to the
	 * engine. All remaining keys take dispatchKey.
	 */
	private AdapterKey.HandleType dispatchMappedKey(
			IDeviceAdapter<HKUnit, HKInputData> adapter, AdapterKey key) {
		int keyCode = key.getMapKeyCode();
		if (HKAdapterCode.isBeforeFunctionCode(keyCode)) {

			return mHKAdapterHandler.processKey(key.getMapKeyCode(),
					0);
		} else if (key.isInputKey()) {

			String input = key.getTextInput();
			keyProcessor.commitSimpleText(input);
			return HandleType.NO_HANDLE;
		} else {
			if (keyCode == KeyCode.KEYCODE_SEPARATOR) {
				// 39 is the apostrophe character
				engineKeyHandler.processKey(39, null);
				return HandleType.NO_HANDLE;
			} else {
				return dispatchKey(key);
			}
		}

	}

	/**
	 * Long-press path for multi-tap keys: an unset index is clamped to 0, and an index past the
	 * end falls back to the first text.
	 */
	private AdapterKey.HandleType commitMultiTap(
			String[] multiTextInput) {
		if (multiTapIndex < 0) {

			multiTapIndex = 0;
		}

		if (multiTextInput != null && multiTextInput.length > multiTapIndex) {
			keyProcessor.onMultiTap(multiTextInput[multiTapIndex], false);
			return HandleType.NO_HANDLE;
		}

		keyProcessor.onMultiTap(multiTextInput[0], false);
		return HandleType.NO_HANDLE;
	}

	/**
	 * Shows the current text without ending the cycle; an index of -1 or equal to the list length
	 * is treated as 0. Candidates are confirmed first, and if that resets the index, the first
	 * text is shown.
	 */
	private void startMultiTap(AdapterKey key) {

		confirmCandidates();
		int keyCode = key.getMapKeyCode();
		String[] inputs = key.getMultiTextInput();
		if (multiTapIndex < 0) {

			multiTapIndex = 0;
		}
		if (multiTapIndex == inputs.length) {
			multiTapIndex = 0;
		}

		if (inputs != null && inputs.length > multiTapIndex) {

			keyProcessor.onMultiTap(inputs[multiTapIndex], false);
		}
	}

	/**
	 * Confirms the focused candidate when the list is not empty, except when the candidate state
	 * is 83886080 and space selection is off. Confirming also restarts the multi-tap index at -1.
	 */
	private void confirmCandidates() {

		int candidateState = decodeHelper.getCandidateState();

		if (!decodeHelper.isCandidateListEmpty()) {

			if (candidateState != 83886080 || Settings.isSpaceSelectCandidateEnable()) {

				focusManager.confirmFocus();
				multiTapIndex = -1;
			}
		}
	}

	/**
	 * Expects a mapping to exist, since the unit's value is cast to AdapterKey; callers run
	 * hasMappedKey with the same arguments first.
	 */
	private AdapterKey lookupKey(
			IDeviceAdapter<HKUnit, HKInputData> adapter, int keyCode,
			int action, boolean isPressed) {
		prepareInputData(keyCode, action, isPressed);
		HKUnit map = adapter.getMappingValue(inputData);
		Object mapValue = map.getMapValue();
		return (AdapterKey) mapValue;
	}

	/**
	 * Fills the shared inputData as a key lookup (input type 0) from the current input mode, key
	 * code and action; held repeats query the LONG_PRESS mapping and others the CLICK mapping.
	 */
	private void prepareInputData(int keyCode, int action, boolean isPressed) {
		PressType pressType = isPressed ? PressType.LONG_PRESS
				: PressType.CLICK;

		if (inputData == null) {
			inputData = new HKInputData();
		}
		inputData.setInputType(0);
		inputData.reset(inputModeManager.getInputMode(), keyCode, pressType,
				action);
	}

	/**
	 * Reuses the shared inputData as a setting lookup (input type 1) named keyboard_response_style
	 * and casts the unit's value to RESPONSE_STYLE.
	 */
	private RESPONSE_STYLE getResponseStyle(
			IDeviceAdapter<HKUnit, HKInputData> adapter) {
		if (inputData == null) {
			inputData = new HKInputData();
		}
		inputData.setInputType(1);
		inputData.setKeyValue("keyboard_response_style");

		HKUnit unit = adapter.getMappingValue(inputData);
		HKAdapterData.RESPONSE_STYLE value = (HKAdapterData.RESPONSE_STYLE) unit
				.getMapValue();
		return value;
	}

	/**
	 * Pinyin, stroke, or English with layout 2 get special routing on the main panel. There a key
	 * with an engine mapping goes to the engine when the input view or hard-keyboard candidates
	 * are shown, and to default handling otherwise. Key 39 in pinyin with spelling under way also
	 * goes to the engine. Every other case commits the key code as one character.
	 */
	private AdapterKey.HandleType handleEngineInput(int keyCode,
			String mapInputMode, boolean isShowInputView, byte inputMode,
			byte panel) {

		if ((inputModeManager.isPinyinMode() || inputModeManager
				.isBiHuaMode())
				|| (inputModeManager.isEnglishInput() && inputModeManager
						.getSubInputMode(InputModeType.Input_Layout) == 2)) {
			if (inputModeManager.isMainPanel()) {
				if (mapInputMode != null) {
					if (isShowInputView
							|| (Environment.getInstance().hasHardKeyboard() && imeService
									.showCandidatesForHardkeyboard())) {

						engineKeyHandler.processKey(keyCode, mapInputMode);
						return HandleType.NO_HANDLE;
					} else {
						return HandleType.DEFAULT_HANDLE;
					}
				} else if (keyCode == 39
						&& inputModeManager.isPinyinMode()
						&& !decodeHelper.isSpellEmpty()) {

					engineKeyHandler.processKey(keyCode, null);
					return HandleType.NO_HANDLE;
				}
			}
		}
		if (inputModeManager.isChineseMode()) {
			inputModeManager.isLetterPanel();
		}
		// The key code is narrowed to a char, so code 65 commits "A".
		String code = String.valueOf((char) keyCode);
		keyProcessor.commitSimpleText(code);
		return HandleType.NO_HANDLE;
	}

	private boolean isArrowKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
	}

}
