/*
 * Contract for the object that owns the current input mode. The is-queries report which panel,
 * language or entry state is active, and the switch methods move between them. Setters attach the
 * content, engine-mode and input-mode listeners. Configuration changes, resets and editor binding
 * also pass through it, so callers can drive mode changes through this interface alone. The
 * meaning of each boolean result is left to the implementation.
 */
package com.evnotec.inputmethod.newui.control.interfaces;

import android.view.inputmethod.EditorInfo;

import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.OnInputModeChangeListener;
import com.evnotec.inputmethod.process.interfaces.OnEngineModeChangeListener;

/**
 * 输入状态（软键盘、语音、手写、数字、中文、标点、字母、切换手势等）管理器接口
 */
public interface InputModeManager {
    void changeLocked();

    void configurationChange(int orientation, boolean backStatusChanged);

    InputMode getInputMode();

    /**
     * Looks up by InputModeType and answers with a byte rather than an enum, so callers compare
     * the result against byte codes.
     */
    byte getSubInputMode(InputModeType inputModeType);

    boolean isBiHuaMode();

    boolean isChineseMode();

    boolean isContactsPredict();

    boolean isDigitMethod();

    boolean isDigitState();

    boolean isEditMode();

    boolean isEditinfoValid();

    boolean isEnglishInput();

    boolean isEnglishMode();

    boolean isIndependentHcrMode();

    boolean isLetterPanel();

    boolean isMainPanel();

    boolean isPinyinMode();

    boolean isPredictState();

    boolean isSoftKeyboard();

    boolean isSpeechMode();

    boolean isSymbolMode();

    void notifyEngineModeChange();

    void reset();

    void returnLastPanel();

    void returnMainPanel();

    void setContactsPredict(boolean isContactsPredict);

    boolean setEditorInfo(EditorInfo attribute, boolean restarting);

    void setInputModeWithNoNotice(InputMode inputMode);

    void setInputModeWithNotice(InputMode inputMode);

    /**
     * Each of these three setters takes a single listener, unlike the add, remove and clear
     * registration in InputModeCommunicant.
     */
    void setOnContentChangeListener(OnContentChangeListener listener);

    void setOnEngineModeChangeListener(OnEngineModeChangeListener listener);

    void setOnInputModeChangeListener(OnInputModeChangeListener listener);

    void setSelected(boolean isSelected);

    void switchAbDigitState(byte type);

    void switchAssociativeWordClearKeyState(byte state);

    boolean switchDigit2PyMethod();

    boolean switchDigitMethod();

    void switchEnglishCase(byte type);

    void switchInputPanel(byte inputPanel);

    void switchInputState(byte state);

    boolean switchLayout(byte layout);

    boolean switchMethod(boolean forward);

    boolean switchMethodEnToAb();

    boolean switchSymbolLayout(int item, boolean force);

    boolean switchSymbolType(byte layout);

    boolean switchToBihua();

    void switchToDigit();

    void switchToEmoji();

    void switchToLetterPanelMode();

    /**
     * Has an overload with an isRemind flag; this one-argument form leaves that choice to the
     * implementation.
     */
    void switchToSpeech(byte engineType);

    void switchToSpeech(byte engineType, boolean isRemind);

    void switchToSymbol(byte layout);

    void updateStateForInput();
}
