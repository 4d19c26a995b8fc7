/*
 * Turns adapter hardware key codes into input-method actions. processKey tests for symbol-switch
 * keys first, then sends mode switching, backspace, space and combination cycling to private
 * handlers, which act through the input-mode manager, decode helper, focus manager and IME
 * service. It returns NO_HANDLE for codes it consumes and DEFAULT_HANDLE for any other. The
 * input-mode and focus managers arrive through setters, so both must be set before the first key.
 */
package com.evnotec.inputmethod.adapter;

import android.content.Context;

import com.evnotec.inputmethod.adapter.entity.data.AdapterKey;
import com.evnotec.inputmethod.adapter.impl.hardkeyboard.HKAdapterCode;
import com.evnotec.inputmethod.adapter.interfaces.AdapterService;
import com.evnotec.inputmethod.newui.control.impl.ViewFocusManager;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.process.impl.EditKeyHandler;
import com.evnotec.inputmethod.process.interfaces.DecodeHelper;
import com.evnotec.inputmethod.process.interfaces.IImeService;
import com.evnotec.inputmethod.setting.Settings;

/**
 * 硬键盘适配的按键处理
 */
public class HKAdapterHandler {

    private AdapterService adapterService;
    private InputModeManager inputModeManager;
    private IImeService imeService;
    private ViewFocusManager viewFocusManager;
    private DecodeHelper decodeHelper;
    private EditKeyHandler editKeyHandler;
    private Context context;

    /**
     * Leaves every collaborator null, so on this instance setInputModeManager and any key
     * processing throw NullPointerException.
     */
    public HKAdapterHandler() {
    }

    /**
     * 构造函数
     */
    public HKAdapterHandler(IImeService service, DecodeHelper mDecodeHelper,
                            EditKeyHandler mEditKeyHandler) {
        this.imeService = service;
        context = imeService.getContext();
        this.decodeHelper = mDecodeHelper;
        this.editKeyHandler = mEditKeyHandler;
    }

    /**
     * 处理：符号切换
     */
    private void handleSymbolSwitch(int code) {
        if (!imeService.isInputViewShown() && Environment.getInstance().hasHardKeyboard()
            ) {
            imeService.showCandidatesForHardkeyboard();
        }
        openSymbolPanel(code);
    }

    /**
     * 处理：返回
     */
    private void handleBackspace() {
        // Sub-mode 2 of the input panel, and symbol mode with a hard keyboard, are both left by
        // returning to the previous panel; only in other cases does the key delete.
        if (inputModeManager.getSubInputMode(InputModeType.Input_Panel) == 2) {
            inputModeManager.returnLastPanel();
        } else {
            if (Environment.getInstance().hasHardKeyboard() &&
                    inputModeManager.isSymbolMode()) {
                inputModeManager.returnLastPanel();
            } else {
                decodeHelper.delete(0);
            }

        }
    }

    /**
     * 处理：空格
     */
    private void handleSpace() {
        // The first case that applies wins. Without candidates, a pending spelling is committed as
        // fixed text, or else a focused item is confirmed. With candidates, focus is confirmed
        // unless the candidate state equals 83886080 and the space-select setting is off. Only
        // cases that reach the end reset decoding and commit a plain space.
        if (inputModeManager.getSubInputMode(InputModeType.Input_Panel) == 2) {
            inputModeManager.returnLastPanel();
        }
        int candifateState = decodeHelper.getCandidateState();
        if (decodeHelper.isCandidateListEmpty()) {
            if (!decodeHelper.isSpellEmpty()) {
                decodeHelper.commitFixedText();
                return;
            }
            if (viewFocusManager.hasFocus()) {
                viewFocusManager.confirmFocus();
                return;
            }
        } else {
            if (candifateState != 83886080
                    || Settings.isSpaceSelectCandidateEnable()) {
                viewFocusManager.confirmFocus();
                return;
            }
        }
        decodeHelper.reset();
        imeService.commitTextWithPreinput(" ", 0);

    }

    /**
     * Advances the selected combination word cyclically: with 3 words, 0 becomes 1 and 2 wraps to
     * 0, while an unselected -1 is first treated as 0 and so becomes 1. With no words, it opens
     * the symbol panel instead when the candidate state equals 83886080.
     */
    private void cycleCombinationWord() {
        final int curSize = decodeHelper.getCombinationWordCount();
        if (0 == curSize) {
            if (decodeHelper.getCandidateState() == 83886080
                    ) {
                handleSymbolSwitch(KeyCode.KEYCODE_SWITCH_SYM);
            }
            return;
        }
        int pos = decodeHelper.getCombinationSelectPos();
        if (-1 == pos) {
            pos = 0;
        }
        if (pos == curSize - 1) {
            pos = -1;
        }
        pos += 1;
        chooseAndUpdateCombination(pos);
    }

    private void handleModeSwitch() {
        if (inputModeManager.getSubInputMode(InputModeType.Input_Panel) == 2) {
            inputModeManager.returnLastPanel();
        }
        // Read before reset and before leaving symbol mode, so the decision uses the mode at the
        // time of the key press.
        boolean pinyinMode = inputModeManager.isPinyinMode();
        decodeHelper.reset();
        if (inputModeManager.isSymbolMode()) {
            inputModeManager.returnLastPanel();
        }

        // The cycle runs from pinyin or Bihua to English case 1, from case 1 to case 3, from case
        // 3 to digits, and from digits back to pinyin. Because shouldSwitchToBihua returns false,
        // pinyin never moves to Bihua here, and English with any other sub-mode changes nothing.
        if (pinyinMode) {
            if (shouldSwitchToBihua()) {
                inputModeManager.switchToBihua();
            } else {
                inputModeManager.switchMethod(false);
                inputModeManager.switchEnglishCase((byte) 1);
            }
            return;
        }
        if (inputModeManager.isBiHuaMode()) {
            inputModeManager.switchMethod(false);
            inputModeManager.switchEnglishCase((byte) 1);
            return;
        }
        if (inputModeManager.isEnglishInput()) {
            byte subInputMode = inputModeManager.getSubInputMode(InputModeType.Input_Type);
            if (subInputMode == 1) {
                inputModeManager.switchEnglishCase((byte) 3);
                return;
            }
            if (subInputMode == 3) {
                inputModeManager.switchDigitMethod();
                return;
            }
        }
        if (inputModeManager.isDigitMethod()) {
            inputModeManager.switchDigit2PyMethod();
        }
    }

    /**
     * 是否应该切换到笔画
     */
    private boolean shouldSwitchToBihua() {
        return false;
    }

    public boolean chooseAndUpdateCombination(int index) {
        decodeHelper.chooseCombinationWord(index);
        return true;
    }

    /**
     * 按键分发
     */
    public AdapterKey.HandleType processKey(int code, int type) {
        // Symbol-switch keys return here, so they never reach the cases below.
        if (KeyCode.isSymbolSwitchKey(code)) {
            handleSymbolSwitch(code);
            return AdapterKey.HandleType.NO_HANDLE;
        }
        switch (code) {
            case HKAdapterCode.HKKEYCODE_SWITCH_MODE:
                handleModeSwitch();
                break;
            // Code 21 and the keyboard-type switch are consumed without any action, so they still
            // return NO_HANDLE and default handling is skipped.
            case 21:
                break;
            case HKAdapterCode.HKKEYCODE_DELETE:
                handleBackspace();
                break;
            case HKAdapterCode.HKKEYCODE_SPACE:
                handleSpace();
                break;
            case HKAdapterCode.HKKEYCODE_SWITCH_KEYBOARD_TYPE:
                break;
            case HKAdapterCode.HKKEYCODE_SWITCH_COMB:
                cycleCombinationWord();
                break;
            default:
                return AdapterKey.HandleType.DEFAULT_HANDLE;
        }
        return AdapterKey.HandleType.NO_HANDLE;
    }

    public void setAdapterSevice(AdapterService adapterSevice) {
        this.adapterService = adapterSevice;
    }

    /**
     * Also hands the manager to editKeyHandler, so the three-argument constructor must have
     * supplied one.
     */
    public void setInputModeManager(InputModeManager inputModeManager) {
        this.inputModeManager = inputModeManager;
        editKeyHandler.setInputModeManager(inputModeManager);
    }

    public void setViewFocusManager(ViewFocusManager viewFocusManager) {
        this.viewFocusManager = viewFocusManager;
    }

    /**
     * 打开符号Panel
     */
    private boolean openSymbolPanel(int code) {
        // Works as a toggle: a symbol key pressed while already in symbol mode returns to the
        // previous panel instead of opening another.
        if (inputModeManager.isSymbolMode()) {
            inputModeManager.returnLastPanel();
            return true;
        }
        // Pending text is committed and, while a spelling is open, the focused key's index goes to
        // inputText, all before reset clears the decoding state.
        imeService.commitPreinputText();
        if (!decodeHelper.isSpellEmpty()) {
            Key curKey = (Key) viewFocusManager.getFocus();
            if (null != curKey) {
                decodeHelper.inputText(null, curKey.getIndex(), 0);
            }
        }
        decodeHelper.reset();
        // 14 is the fallback: the other-general-symbol key picks 13 unless the input type is
        // already 13, and any unlisted code maps to |-1201 - code| + 1, e.g. code -1204 gives 3 +
        // 1 = 4.
        byte subInput = 14;
        boolean isChinese = inputModeManager.isChineseMode();
        if (code == KeyCode.KEYCODE_SWITCH_SYM) {
            subInput = isChinese ? (byte) 2 : (byte) 3;
        } else if (code == KeyCode.KEYCODE_SWITCH_GENERAL_SYM) {
            subInput = isChinese ? (byte) 13
                    : (byte) 14;
        } else if (KeyCode.KEYCODE_SWITCH_OTHER_GENERAL_SYM == code) {
            if (inputModeManager.getSubInputMode(InputModeType.Input_Type) != 13) {
                subInput = 13;
            }
        } else {
            int k = Math.abs(-1201 - code)
                    + 1;
            subInput = (byte) k;
        }

        inputModeManager.switchToSymbol(subInput);

        return true;
    }
}
