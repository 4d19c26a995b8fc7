/*
 * Routes the keyboard's function keys, meaning switches, cursor and page moves, space, enter,
 * back, speech and panel keys, to the objects that carry them out. processKey sends edit keys to
 * an EditKeyHandler and handles most other keys at once through InputModeManager, DecodeHelper,
 * ViewFocusManager and IImeService. Method, symbol, digit and edit-clear switches are deferred:
 * processKey commits the preinput, resets the decoder and sets a pending flag, and the decoder's
 * cleared callback then posts a message to a main-looper Handler that performs the switch. Speech
 * input uses one of two recognizers, picked by the engine setting, and collects results in
 * speechResult until a finish commits them. The mode manager, focus manager and talkback processor
 * setters must run before keys are processed.
 */
package com.evnotec.inputmethod.process.impl;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl.KeystokeDecoder;
import com.evnotec.inputmethod.newui.control.impl.InputLayoutManager;
import com.evnotec.inputmethod.newui.control.impl.ViewFocusManager;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.entity.data.ConfigInfo;
import com.evnotec.inputmethod.newui.entity.data.LayoutSet;
import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener.Direction;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.skin.LayoutDataGetter;
import com.evnotec.inputmethod.newui.view.skin.SkinManager;
import com.evnotec.inputmethod.permission.RequestPermissionHelper;
import com.evnotec.inputmethod.process.ContactInsert;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.process.interfaces.DecodeHelper;
import com.evnotec.inputmethod.process.interfaces.IImeService;
import com.evnotec.inputmethod.process.interfaces.OnPageChangeEventListener;
import com.evnotec.inputmethod.setting.Settings;
import com.evnotec.inputmethod.talkback.TalkbackHelper;
import com.evnotec.speechrecognizer.ISpeechResultListener;
import com.evnotec.speechrecognizer.SpeechRecognitionManager;
import com.evnotec.speechrecognizer.SpeechRecognizerHandler;
import com.evnotec.util.NetworkUtils;
import com.evnotec.util.RequestPermissionUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 功能按键处理器
 *
 */
public class FunctionKeyHandler implements ISpeechResultListener{

    /**
     * Recognizer used when the engine setting matches neither named literal; it is started,
     * stopped and cancelled directly, and a delayed message 9 finishes its session.
     */
    private SpeechRecognitionManager speechRecognitionManager;
    /**
     * Dialog-based recognizer, used only when the engine setting equals the first literal that
     * beginSpeechRecognition, stopSpeechRecognition and cancelSpeechInput test.
     */
    private SpeechRecognizerHandler speechRecognizerHandler;
    /**
     * True from the start of recognition until a cancel or finish; message 9 checks it so that a
     * session already ended is not finished a second time.
     */
    private boolean speechRecognizerRunning;

    private IImeService imeService;
    private EditKeyHandler editKeyHandler;
    private OnPageChangeEventListener pageChangeListener;

    private DecodeHelper decodeHelper;
    private ViewFocusManager viewFocusManager;
    private InputModeManager inputModeManager;
    private TalkbackActionProcessor talkbackActionProcessor;
    private UIHandler uiHandler;
    private boolean candidateConfirmed;
    private Context context;

    private boolean pendingEditClear = false;

    private boolean pendingMethodSwitch = false;

    private boolean pendingSymbolSwitch = false;

    private boolean pendingInputModeSwitch = false;

    /**
     * One slot shared by the method, symbol and digit deferred switches, so the code of the latest
     * deferred key is the one the posted switch uses.
     */
    private int pendingKeyCode;

    /**
     * Public and static, so every instance shares one value; toggleHalfScreenMode sets it to false
     * when the gesture area is dismissed and to true when it is shown.
     */
    public static Boolean sAccessibleMode = true;

    /**
     * Collects the text passed to onResult during one session; onSpeechRecognizerFinish commits
     * and empties it, and cancelSpeechInput empties it without committing.
     */
    private String speechResult = "";

    /**
     * Runs the switch that processKey deferred until the decoder has cleared its candidates. Only
     * one pending action is handled per callback, in the order edit clear, method switch, symbol
     * switch, input-mode switch. The edit-clear and input-mode flags are cleared here. The method
     * flag is cleared by UIHandler only when the switch succeeds, so a failed method switch is
     * tried again on the next clear. The symbol flag is cleared by UIHandler after one attempt.
     */
    private KeystokeDecoder.OnCandidateClearedListener candidateClearedListener = new KeystokeDecoder.OnCandidateClearedListener() {
        @Override
        public void onCandidateCleaered() {
            // The switches are posted rather than run inline, so they run on the main looper after
            // this callback and the current key handling have returned.
            if (pendingEditClear) {
                uiHandler.sendEmptyMessage(5);
                pendingEditClear = false;
            } else if (pendingMethodSwitch) {
                uiHandler.sendEmptyMessage(6);
            } else if (pendingSymbolSwitch) {
                uiHandler.sendEmptyMessage(7);
            }else if (pendingInputModeSwitch) {
                uiHandler.sendEmptyMessage(8);
                pendingInputModeSwitch = false;
            }
        }
    };


    /**
     * 构造方法
     *
     * @param imeService，输入法服务实现
     * @param decodeHelper，编码输入助手
     */
    public FunctionKeyHandler(IImeService imeService, DecodeHelper decodeHelper) {
        // inputModeManager, viewFocusManager and talkbackActionProcessor stay null until their
        // setters are called, so those setters must run before processKey.
        this.imeService = imeService;
        // context has to be assigned before setSpeechSetting, which passes it to both recognizers.
        this.context = imeService.getContext();
        this.decodeHelper = decodeHelper;
        this.editKeyHandler = EditKeyHandlerFactory.create(imeService);
        setSpeechSetting();
        // uiHandler is created before the listener is registered because every cleared callback
        // posts to it.
        this.uiHandler = new UIHandler(this);
        KeystokeDecoder.setOnCandidateClearedListener(candidateClearedListener);
    }

    /**
     * 启动语音识别
     *
     * @param keyCode
     */
    private void beginSpeechRecognition(int keyCode) {
        // When the keyboard is hidden it returns without marking the key or setting
        // speechRecognizerRunning.
        if (!imeService.isInputViewShown()) {
            return;
        }
        talkbackActionProcessor.playVoiceEnter();
        if (Settings.getSpaceShakeSwitch()) {
            talkbackActionProcessor.playHaptic(R.array.pattern_speech_recognize);
        }
        // Shows the speech panel first; cancelSpeechInput and onSpeechRecognizerFinish leave it
        // again through returnLastPanel.
        this.inputModeManager.switchToSpeech((byte) 1);

        int duration = Settings.getSpeechDuration();
        int symbolType = Settings.getSpeechSymbolType();
        String recognizeEngine = Settings.getSpeechEngine();
        // For the first literal the handler shows its own dialog, set up with the duration and
        // symbol settings. For the second literal nothing is started here. Any other value uses
        // speechRecognitionManager.
        if ("iflytek".equals(recognizeEngine)) {
            speechRecognizerHandler.setParamDuration(duration);
            speechRecognizerHandler.setParamSymbolType(symbolType);
            speechRecognizerHandler.setParam();
            speechRecognizerHandler.showSpeechDialog();
        } else if (!"baidu".equals(recognizeEngine)) {

            // A session still listening is cancelled so that startListening begins a fresh one.
            if (speechRecognitionManager.isListening()) {
                speechRecognitionManager.cancel();
            }
            speechRecognitionManager.startListening();
            // The duration setting is in seconds; for example, 30 becomes a 30000 ms auto-off
            // delay.
            speechRecognitionManager.setTurnOffRecognitionDelayMs(duration * 1000);
        }
        // Reached for every engine value, including the one that starts nothing above.
        imeService.setKeySelected(keyCode, true);
        speechRecognizerRunning = true;
    }

    /**
     * 播报并应用当前拼音键盘类型
     */
    private void toggleNineKeyInput() {
        // Keeps the stored type, with 0 staying 0 and any other value becoming 1, and announces it
        // before switchMethod(true) rebuilds the method; toggleFullKeyInput is the variant that
        // flips it.
        if (Settings.getInputSettingType() == 0) {
            Settings.setInputSettingType(0);
            imeService.speechText("拼音九键", true);
        } else {
            Settings.setInputSettingType(1);
            imeService.speechText("拼音全键", true);
        }
        inputModeManager.switchMethod(true);

    }

    /**
     * 启动语音输入
     */
    private void startSpeechInput(int keyCode) {
        beginSpeechRecognition(keyCode);
    }

    /**
     * 进入编辑面板
     *
     * @return 是否已切换
     */
    private boolean openInputPanel() {
        // Works only from the main panel or edit mode; elsewhere it returns false, and processKey
        // still reports the key as handled.
        if (inputModeManager.isMainPanel() || inputModeManager.isEditMode()) {
            this.inputModeManager.switchInputPanel((byte) 4);
            return true;
        }
        return false;
    }

    /**
     * 退出面板模式 进入主键盘模式
     */
    private void exitPanel() {
        // Ends an active selection in the edit handler before the panel is left.
        if (editKeyHandler.isSelected()) {
            editKeyHandler.stopSelect();
        }
        // When the panel being left is not panel 4, pending preinput is committed and candidates
        // cleared; from panel 4 they are left untouched.
        if (inputModeManager.getSubInputMode(InputModeType.Input_Panel) != 4) {
            imeService.commitPreinputText();
            imeService.clearCandidate();
        }
        this.inputModeManager.returnLastPanel();

    }

    /**
     * 切换英文大小写
     */
    private void cycleEnglishCase() {
        // Cycles 1 → 2 → 3 → 1; any other current value, such as 0, goes to 1.
        byte mode = this.inputModeManager.getSubInputMode(InputModeType.Input_Type);
        byte newMode;
        switch (mode) {
            case 1:
                newMode = 2;
                break;
            case 2:
                newMode = 3;
                break;
            default:
                newMode = 1;
        }
        switchEnglishCase(newMode);
    }

    /**
     * 按空格键
     */
    private void handleSpaceKey() {
        int stateMode = decodeHelper.getCandidateState();
        // With candidates shown: in one candidate state, and only with English preinput support, a
        // space is fed to the decoder at the focused key's index. Otherwise the focused candidate
        // is confirmed, unless space-select is off and the state is the other constant, in which
        // case the decoder is reset and a plain space committed.
        if (!decodeHelper.isCandidateListEmpty()) {
            if (stateMode == 50331648 && decodeHelper.isEnglishPreinputTextSupport()) {
                Key key = (Key) this.viewFocusManager.getFocus();
                // If no key has focus, this branch does nothing.
                if (key != null) {
                    int index = key.getIndex();
                    decodeHelper.inputText(" ", index, 0);
                }
            } else {
                if (Settings.isSpaceSelectCandidateEnable() || stateMode != 83886080) {
                    this.viewFocusManager.confirmFocus();
                } else {
                    decodeHelper.reset();
                    imeService.commitTextWithPreinput(" ", 0);
                }
            }
        } else {
            // With no candidates: a pending spelling is committed as fixed text, otherwise a
            // focused item is confirmed, otherwise a space is committed.
            if (!decodeHelper.isSpellEmpty()) {
                decodeHelper.commitFixedText();
            } else {
                if (this.viewFocusManager.hasFocus()) {
                    this.viewFocusManager.confirmFocus();
                } else {
                    decodeHelper.reset();
                    imeService.commitTextWithPreinput(" ", 0);
                }
            }
        }
    }

    /**
     * 停止语音识别
     */
    private void stopSpeechRecognition() {
        String recognizeEngine = Settings.getSpeechEngine();
        // Uses the same engine split as beginSpeechRecognition. For the manager, message 9 arrives
        // 500 ms after stopListening and finishes the session only if it is still running, which
        // commits speechResult.
        if ("iflytek".equals(recognizeEngine)) {
            speechRecognizerHandler.handleSpeechFinish();
        } else if (!"baidu".equals(recognizeEngine)) {
            speechRecognitionManager.stopListening();
            uiHandler.sendEmptyMessageDelayed(9,500);
        }
    }

    /**
     * 切换键区大小 一般和无障碍工具配合使用
     */
    private void toggleHalfScreenMode() {
        InputLayoutManager mViewManager = imeService.getInputLayoutManager();
        TalkbackHelper talkbackHelper = TalkbackHelper.getInstance(context);
        // Flips between two states. In one the gesture area is shown, touch exploration stopped
        // and sAccessibleMode true. In the other the area is hidden, touch exploration started and
        // the flag false. The matching word is spoken with interruption.
        if (mViewManager.isNeedShowGestureArea()) {
            mViewManager.dismissGestureArea();
            mViewManager.setNeedShowGestureArea(false);
            talkbackHelper.startTouchExploration();
            talkbackHelper.speakWithInterrupt("半屏");
            sAccessibleMode = false;
        } else {
            mViewManager.showGestureArea();
            mViewManager.setNeedShowGestureArea(true);
            talkbackHelper.stopTouchExploration();
            talkbackHelper.speakWithInterrupt("全屏");
            sAccessibleMode = true;
        }
    }

    private void toggleAbDigit() {
        // Only the change from true to false pushes a state (1) to the mode manager; the change
        // from false to true only updates the setting.
        if (Settings.isShowABDigit()) {
            this.inputModeManager.switchAbDigitState((byte) 1);
            Settings.setShowABDigit(false);
        } else {
            Settings.setShowABDigit(true);
        }

    }

    private void switchToLayoutPrimary() {
        this.inputModeManager.switchLayout((byte) 1);

    }

    private void switchToEmojiPanel() {
        this.inputModeManager.switchToEmoji();
    }

    private void switchToLayoutSecondary() {
        this.inputModeManager.switchLayout((byte) 2);

    }

    private void handleSwitchLeftKey() {
        // Picks a target from the current panel, method and layout. Panel 8 starts speech, panel 3
        // goes through switchInputMethod with PY_EN, and panel 2 opens the English symbol layout.
        // Panel 1 with method 1 and layout 1 opens the digit panel, and panel 1 with method 4 and
        // layout 2 uses EN_PY. Other combinations do nothing.
        byte panel = this.inputModeManager.getSubInputMode(InputModeType.Input_Panel);
        byte input = this.inputModeManager.getSubInputMode(InputModeType.Input_Method);
        byte layout = this.inputModeManager.getSubInputMode(InputModeType.Input_Layout);
        // These targets are called directly, so, unlike processKey's deferred switches, there is
        // no resetInput before them.
        if (panel == 8) {
            checkSpeechPrerequisites(KeyCode.KEYCODE_SWITCH_SPEECH);
        } else if (panel == 3) {
            switchInputMethod(KeyCode.KEYCODE_SWITCH_PY_EN);
        } else if (panel == 2) {
            handleSymbolLayoutKey(KeyCode.KEYCODE_SWITCH_SYM_ENGLISH);
        } else if (panel == 1 && input == 1 && layout == 1) {
            switchToDigitPanel(KeyCode.KEYCODE_SWITCH_SYMBOL_DIGIT);
        }else if (panel == 1 && input == 4 && layout == 2) {
            switchInputMethod(KeyCode.KEYCODE_SWITCH_EN_PY);
        }
    }

    private void handleSwitchRightKey() {
        // Mirrors handleSwitchLeftKey. Panel 8 uses EN_PY, panel 3 starts speech and panel 2 opens
        // the digit panel. Panel 1 with method 1 and layout 1 uses PY_EN, and panel 1 with method
        // 4 and layout 2 opens the English symbol layout.
        byte panel = this.inputModeManager.getSubInputMode(InputModeType.Input_Panel);
        byte input = this.inputModeManager.getSubInputMode(InputModeType.Input_Method);
        byte layout = this.inputModeManager.getSubInputMode(InputModeType.Input_Layout);
        if (panel == 8) {
            switchInputMethod(KeyCode.KEYCODE_SWITCH_EN_PY);
        } else if (panel == 3) {
            checkSpeechPrerequisites(KeyCode.KEYCODE_SWITCH_SPEECH);
        } else if (panel == 2) {
            switchToDigitPanel(KeyCode.KEYCODE_SWITCH_SYMBOL_DIGIT);
        } else if (panel == 1 && input == 1 && layout == 1) {
            switchInputMethod(KeyCode.KEYCODE_SWITCH_PY_EN);
        }else if (panel == 1 && input == 4 && layout == 2) {
            handleSymbolLayoutKey(KeyCode.KEYCODE_SWITCH_SYM_ENGLISH);
        }
    }

    /**
     * 切换键盘输入方式
     */
    private void toggleFullKeyInput() {
        // Flips the stored type between 0 and 1, announces the new one, and then lets
        // switchMethod(true) rebuild the method.
        if (Settings.getInputSettingType() == 0) {
            Settings.setInputSettingType(1);
            imeService.speechText("拼音全键", true);
        } else {
            Settings.setInputSettingType(0);
            imeService.speechText("拼音九键", true);
        }

        inputModeManager.switchMethod(true);

    }

    private void switchAbDigitMode() {
        this.inputModeManager.switchAbDigitState((byte) 2);
    }

    /**
     * 选择并提交候选词
     *
     * @param index 候选词索引
     * @param label 未使用
     * @return 索引是否有效
     */
    public boolean chooseAndUpdate(int index, String label) {
        // For example, with 5 candidates, indexes 0 to 4 are chosen, while 5 or -1 return false
        // and leave the decoder untouched.
        if ((index < 0) || (index >= this.decodeHelper.getCandidateWordCount())) {
            return false;
        }
        this.decodeHelper.chooseCandidateWord(index);
        return true;
    }

    /**
     * 提交候选词
     *
     * @param candidateWordIndex 候选词索引
     * @return 总是返回true
     */
    public boolean chooseAndUpdateCombination(int candidateWordIndex) {
        // There is no range check; the index goes straight to the decoder.
        this.decodeHelper.chooseCombinationWord(candidateWordIndex);
        return true;
    }

    public EditKeyHandler getEditKeyHandler() {
        return this.editKeyHandler;
    }

    @Override
    public View getInputView() {
        return this.imeService.getInputView();
    }

    /**
     * 是否处于语音识别状态
     *
     * @return 是否正在识别
     */
    public boolean isSpeechRecognizerRunning() {
        return speechRecognizerRunning;
    }

    /**
     * 处理功能按键
     *
     * @param keyCode
     * @param keyValue
     * @return 按键是否已处理
     */
    public boolean processKey(int keyCode, int keyValue) {
        // The order of tests matters. Edit keys come first, then the digit switch key before the
        // general symbol-switch test so it takes the digit route, then symbol and method keys,
        // then layout-tag keys, and only then the switch.
        if (KeyCode.isEditFunKey(keyCode)) {
            this.editKeyHandler.processKey(keyCode);
            return true;
        } else if (keyCode == KeyCode.KEYCODE_SWITCH_SYMBOL_DIGIT) {
            // Deferred switch: preinput is committed, the decoder is reset and the key code
            // stored, and the switch itself waits for the decoder's cleared callback.
            resetInput();
            pendingInputModeSwitch = true;
            pendingKeyCode = keyCode;
            return true;
        } else if (KeyCode.isSymbolSwitchKey(keyCode)) {
            resetInput();
            pendingSymbolSwitch = true;
            pendingKeyCode = keyCode;
            return true;
        } else if (KeyCode.isMethodSwitchKey(keyCode)) {
            resetInput();
            pendingMethodSwitch = true;
            pendingKeyCode = keyCode;
            return true;
        } else if (KeyCode.isSwitchInputModeKey(keyCode)) {
            // Returns switchLayoutByTag's result, which is false only when no layout data source
            // exists.
            return this.switchLayoutByTag(keyCode);
        }
        switch (keyCode) {
            case -1310:
                toggleSymbolMode();
                break;
            // This case and the ADD and SWITCH_EXPRESSION cases do nothing but still return true,
            // so the key is consumed.
            case KeyCode.KEYCODE_SWITCH_BOTH_HANDS:
                break;
            case KeyCode.KEYCODE_EMOJI:
                switchToEmojiPanel();
                break;
            case KeyCode.KEYCODE_BACKSPACE:
                this.deleteText(keyValue);
                break;
            case -1084:
                toggleNineKeyInput();
                break;
            case -1062:
                switchToLayoutPrimary();
                break;
            case KeyCode.KEYCODE_CURSOR_CENTER:
                handleCursorMove(Direction.CENTER,keyValue);
                break;
            case KeyCode.KEYCODE_CONFIRM:
                handleConfirmKey();
                break;
            case -1302:
                toggleFullKeyInput();
                break;
            case 2000:
                handleSwitchRightKey();
                break;
            case 2001:
                handleSwitchLeftKey();
                break;
            case -1069:
                handleDeleteKey();
                break;
            case KeyCode.KEYCODE_SPEECH_CANCEL:
                cancelSpeechInput(keyCode);
                break;
            case KeyCode.KEYCODE_SPEECH_COMPLETE:
                stopSpeechRecognition();
                break;
            case KeyCode.KEYCODE_CONTACT_INSERT:
                insertContacts();
                break;
            case KeyCode.KEYCODE_SWITCH_ASSOCIATIVE_WORD_OPEN_UP:
                toggleAssociativeWordClear();
                break;
            case KeyCode.KEYCODE_SWITCH_SPEECH:
                checkSpeechPrerequisites(keyCode);
                break;
            case -1063:
                switchToLayoutSecondary();
                break;
            case -1074:
                handleSymbolLayoutKey(keyCode);
                break;
            case -1073:
                handleSymbolLayoutKey(keyCode);
                break;
            case KeyCode.KEYCODE_UNLOCK:
            case KeyCode.KEYCODE_LOCK:
                this.lockInput();
                break;
            case KeyCode.KEYCODE_CAP_LOCK:
                this.switchEnglishCase((byte) 3);
                break;
            case KeyCode.KEYCODE_SHIFT_UPPER:
                this.switchEnglishCase((byte) 2);
                break;
            case KeyCode.KEYCODE_SHIFT_LOWER:
                this.switchEnglishCase((byte) 1);
                break;
            case KeyCode.KEYCODE_SHIFT:
                this.cycleEnglishCase();
                break;
            case KeyCode.KEYCODE_BACK:
                handleBackKey();
                break;
            case KeyCode.KEYCODE_SWITCH_ACCESSIBILITY_MODE:
                toggleHalfScreenMode();
                break;
            case KeyCode.KEYCODE_SPACE:
                this.handleSpaceKey();
                break;
            case -1079:
                toggleAbDigit();
                break;
            case -1077:
                handleKeyB();
                break;
            case KeyCode.KEYCODE_ADD:
                break;
            case KeyCode.KEYCODE_RETURN:
                exitPanel();
                break;
            case KeyCode.KEYCODE_MORE:
                this.openInputPanel();
                break;
            case KeyCode.KEYCODE_ENTER:
                handleEnterKey();
                break;
            case KeyCode.KEYCODE_USER_SETTING:
                openMainActivity();
                break;

            case -1045:
                handleKeyC();
                break;
            case KeyCode.KEYCODE_HIDE:
                this.imeService.hideSoftWindow();
                break;
            case -1051:
                // Edit clear: same reset as the deferred switches, after which message 5 sets AB
                // digit state 2; no key code is stored for it.
                resetInput();
                pendingEditClear = true;
                break;
            case KeyCode.KEYCODE_LEFT:
                moveCandidateOrCursor(Direction.LEFT, keyValue);
                break;
            case KeyCode.KEYCODE_UP:
                moveCandidateOrCursor(Direction.UP, keyValue);
                break;
            case KeyCode.KEYCODE_RIGHT:
                moveCandidateOrCursor(Direction.RIGHT, keyValue);
                break;
            case KeyCode.KEYCODE_DOWN:
                moveCandidateOrCursor(Direction.DOWN, keyValue);
                break;
            case -1048:
                handleKeyA();
                break;
            case KeyCode.KEYCODE_SWITCH_EXPRESSION:
                break;
            case KeyCode.KEYCODE_PAGE_LEFT:
                handlePageEvent(Direction.LEFT, keyValue, null);
                break;
            case KeyCode.KEYCODE_PAGE_RIGHT:
                handlePageEvent(Direction.RIGHT, keyValue, null);
                break;
            case KeyCode.KEYCODE_PAGE_UP:
                handlePageEvent(Direction.UP, keyValue, null);
                break;
            case KeyCode.KEYCODE_PAGE_DOWN:
                handlePageEvent(Direction.DOWN, keyValue, null);
                break;
            case KeyCode.KEYCODE_CURSOR_UP:
                handleCursorMove(Direction.UP, keyValue);
                break;
            case KeyCode.KEYCODE_CURSOR_DOWN:
                handleCursorMove(Direction.DOWN, keyValue);
                break;
            case KeyCode.KEYCODE_CURSOR_RIGHT:
                handleCursorMove(Direction.RIGHT, keyValue);

                break;
            case KeyCode.KEYCODE_CURSOR_LEFT:
                handleCursorMove(Direction.LEFT, keyValue);
                break;
            default:
                // Only keys not matched anywhere return false, leaving them to the caller.
                return false;
        }
        return true;
    }

    /**
     * 释放语音资源
     */
    public void release() {
        this.speechRecognitionManager.reset();
        speechRecognizerHandler.release();
    }

    /**
     * Also hands the manager to the edit handler so both act on the same mode state.
     */
    public void setInputModeManager(InputModeManager inputModeManager) {
        this.inputModeManager = inputModeManager;
        this.editKeyHandler.setInputModeManager(inputModeManager);
    }

    /**
     * 设置页面事件监听器
     *
     * @param listener
     */
    public void setOnPageChangeEventListener(OnPageChangeEventListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * 设置语音设置
     */
    public void setSpeechSetting() {
        // Each call builds new recognizers that report back to this object; the constructor calls
        // it once.
        speechRecognizerHandler = new SpeechRecognizerHandler(context, this);
        speechRecognitionManager = new SpeechRecognitionManager(context, this);
    }

    public void setTalkBackActionProcessor(TalkbackActionProcessor talkbackActionProcessor) {
        this.talkbackActionProcessor = talkbackActionProcessor;
        this.editKeyHandler.setTalkBackActionProcessor(talkbackActionProcessor);
    }

    /**
     * 设置光标管理器
     *
     * @param mgr
     */
    public void setViewFocusManager(ViewFocusManager mgr) {
        this.viewFocusManager = mgr;
    }

    @Override
    public boolean showDialog(Dialog dlg) {
        // Lets the recognizers show their dialogs through the IME service; it always reports true.
        imeService.showDialog(dlg);
        return true;
    }

    /**
     * 启动输入视图时设置语音识别引擎
     */
    public void startInputView() {
        String recognizeEngine = Settings.getSpeechEngine();
        // Only values other than the two named literals reach the manager, the same values for
        // which beginSpeechRecognition uses it.
        if (!TextUtils.equals(recognizeEngine, "baidu")
                && !TextUtils.equals(recognizeEngine, "iflytek")) {
            speechRecognitionManager.setRecognizeEngine(recognizeEngine);
        }
    }

    /**
     * 切换符号类型
     */
    private void toggleSymbolMode() {
        byte mode = inputModeManager.getSubInputMode(InputModeType.Input_Type);
        // Type 3 becomes 2, and any other type becomes 3.
        byte type = (mode == 3) ? (byte) 2 : (byte) 3;
        inputModeManager.switchToSymbol(type);
    }

    /**
     * 切换符号布局
     *
     * @param keyCode
     * @return 是否已切换
     */
    private boolean handleSymbolLayoutKey(int keyCode) {
        // When a spelling is pending, an empty string is fed to the decoder at the focused key's
        // index before the layout changes; with no focused key nothing is fed.
        if (!decodeHelper.isSpellEmpty()) {
            Key key = (Key) this.viewFocusManager.getFocus();
            if (key != null) {
                decodeHelper.inputText("", key.getIndex(), 0);
            }
        }
        // Read once before any switch; most cases return false without switching when this already
        // equals their target layout.
        byte mode = inputModeManager.getSubInputMode(InputModeType.Input_Type);
        switch (keyCode) {
            case KeyCode.KEYCODE_SWITCH_GENERAL_SYMBOL:
                if (mode == 9) {
                    return false;
                }
                inputModeManager.switchSymbolLayout(9, true);
                return true;
            case KeyCode.KEYCODE_SWITCH_SYMBOL_SPECIAL:
                if (mode == 8) {
                    return false;
                }
                inputModeManager.switchSymbolLayout(8, true);
                return true;
            case KeyCode.KEYCODE_SWITCH_GENERAL_CN_SYM:
                // Read before switchToSymbol(2) runs; Chinese mode then picks layout 9, otherwise
                // layout 3.
                boolean chineseMode = inputModeManager.isChineseMode();
                inputModeManager.switchToSymbol((byte) 2);
                if (chineseMode) {
                    inputModeManager.switchSymbolLayout(9, true);
                } else {
                    inputModeManager.switchSymbolLayout(3, true);
                }
                return true;
            case -1074:
                // The two relative cases pass -1, differing only in the flag, and return the
                // manager's own result.
                return inputModeManager.switchSymbolLayout(-1, false);
            case -1073:
                return inputModeManager.switchSymbolLayout(-1, true);
            case -1205:
                if (mode == 5) {
                    return false;
                }
                inputModeManager.switchSymbolLayout(5, true);
                return true;
            case KeyCode.KEYCODE_SWITCH_SYM_EMOTICON:
                if (mode == 7) {
                    return false;
                }
                inputModeManager.switchSymbolLayout(7, true);
                return true;
            case KeyCode.KEYCODE_SWITCH_SYM_ENGLISH:
                if (mode == 3) {
                    return false;
                }
                inputModeManager.switchSymbolLayout(3, true);
                return true;
            case KeyCode.KEYCODE_SWITCH_SYM_CHINESE:
                if (mode == 2) {
                    return false;
                }
                inputModeManager.switchSymbolLayout(2, true);
                return true;
            case KeyCode.KEYCODE_SWITCH_SYM_DIGIT:
                if (mode == 1) {
                    return false;
                }
                inputModeManager.switchSymbolLayout(1, true);
                return true;
            default:
                return false;
        }
    }


    /**
     * 开始语音识别
     *
     * @param keyCode
     */
    private void checkSpeechPrerequisites(int keyCode) {
        // The decoder is reset first, even when network or permission checks stop the start.
        decodeHelper.reset();
        // 检查网络
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Without a network the tip is spoken, the speech key unselected, and recognition not
            // started.
            String localSugest = getStringResource(R.string.tip_suggestion_send_no_net);
            imeService.speechText(localSugest, true);
            imeService.setKeySelected(keyCode, false);
            return;
        }
        // 录音权限
        final TalkbackHelper talkbackHelper = TalkbackHelper.getInstance(context);
        if (RequestPermissionUtil.checkPermission(context, Manifest.permission.RECORD_AUDIO)) {
            startSpeechInput(keyCode);

        } else {


            // Without the recording permission a request dialog is shown, with touch exploration
            // on while it is up and off on dismiss. Nothing in this method starts recognition
            // after a grant.
            Dialog dlg = RequestPermissionHelper
                    .requestPermissions(context,
                            context.getString(R.string.request_record_permission_title),
                            context.getString(R.string.request_record_permission_content),
                            context.getString(R.string.request_permission_button_text),
                            new String[]{Manifest.permission.RECORD_AUDIO});
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                    talkbackHelper.stopTouchExploration();
                }
            });
            talkbackHelper.startTouchExploration();
            imeService.showDialog(dlg);
        }
    }

    /**
     * 插入联系人
     */
    private void insertContacts() {
        // The predicted name is read as the argument before decodeHelper.reset() runs below.
        new ContactInsert(context, decodeHelper, imeService).queryContacts(-1,
                decodeHelper.getContactNamePredict());
        decodeHelper.reset();
    }


    /**
     * 切换输入方式
     *
     * @param keyCode
     * @return 按键是否已处理
     */
    private boolean switchInputMethod(int keyCode) {
        // EN_PY selects Chinese, PY_EN selects non-Chinese, and SWITCH_METHOD selects the opposite
        // of the current mode. Any other code returns false, which keeps pendingMethodSwitch set
        // in UIHandler.
        boolean switchToChineseMode = false;
        switch (keyCode) {
            case KeyCode.KEYCODE_SWITCH_EN_PY:
                switchToChineseMode = true;
                break;
            case KeyCode.KEYCODE_SWITCH_PY_EN:
                break;
            case KeyCode.KEYCODE_SWITCH_METHOD:
                switchToChineseMode = !inputModeManager.isChineseMode();
                break;
            default:
                return false;
        }

        // 切换输入法的同时，清除状态
        if (inputModeManager.switchMethod(switchToChineseMode)) {
            imeService.clearMetaState(KeyEvent.META_SHIFT_MASK);
            ModifiedMetaKeyHelper.clearMetaKeyState(KeyEvent.META_SHIFT_MASK);
            ModifiedMetaKeyHelper.setClearState(true);
        }
        imeService.setKeySelected(keyCode, true);
        return true;
    }

    private void lockInput() {
        // Both the lock and unlock keys reach this method.
        inputModeManager.changeLocked();
        talkbackActionProcessor.speakText("已锁定");
    }

    /**
     * 通过本地广播启动主界面
     */
    private void openMainActivity() {
        // A local broadcast reaches only receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("android.intent.action.START_MAINACTIVITY");
        intent.setComponent(new ComponentName("com.evnotec.inputmethod", "com.evnotec.inputmethod.LocalReceiver"));
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 切换联想词清理键开启状态
     */
    private void toggleAssociativeWordClear() {

        // Nothing changes during contact prediction. Otherwise the setting and key state flip
        // together: shown becomes state 1 and hidden, and hidden becomes state 2 and shown.
        if (inputModeManager.isContactsPredict()) {
            return;
        } else {

            if (Settings.isShowAssociativeWordOpenUp()) {
                inputModeManager.switchAssociativeWordClearKeyState((byte) 1);
                Settings.setShowAssociativeWordOpenUp(false);
            } else {
                inputModeManager.switchAssociativeWordClearKeyState((byte) 2);
                Settings.setShowAssociativeWordOpenUp(true);
            }
        }
    }

    /**
     * 切换到数字小键盘
     *
     * @param keyCode
     */
    private boolean switchToDigitPanel(int keyCode) {
         // Same step as in handleSymbolLayoutKey but feeding null; the method always returns true.
         if (!decodeHelper.isSpellEmpty()) {
            Key key = (Key) this.viewFocusManager.getFocus();
            if (key != null) {
                decodeHelper.inputText(null, key.getIndex(), 0);
            }
        }
        this.inputModeManager.switchToDigit();
        return true;
    }

    /**
     * 取消识别录音
     *
     * @param keyCode
     */
    private void cancelSpeechInput(int keyCode) {
        // Leaves the speech panel, unselects the key and stops the engine in use, then clears
        // speechResult and speechRecognizerRunning so a pending message 9 commits nothing.
        inputModeManager.returnLastPanel();
        imeService.setKeySelected(KeyCode.KEYCODE_SWITCH_SPEECH, false);
        String recognizeEngine = Settings.getSpeechEngine();
        if ("iflytek".equals(recognizeEngine)) {
            speechRecognizerHandler.cancelSpeech();
        } else if (!"baidu".equals(recognizeEngine)) {
            speechRecognitionManager.stopListening();
        }
        speechResult = "";
        speechRecognizerRunning = false;
    }


    /**
     * 切换到指定键盘
     */
    private boolean switchLayoutByTag(int keyCode) {
        // Preinput is committed first, even when the method then returns false.
        imeService.commitPreinputText();
        LayoutDataGetter dataGetter = SkinManager.getInstance().getLayoutDataGetter();
        if (dataGetter == null) {
            return false;
        }

        boolean isScreenLandScape = Environment.getInstance().isScreenLandscape();
        ConfigInfo configInfo = dataGetter.getConfigInfo(isScreenLandScape);
        int index = 0;

        InputMode inputMode = inputModeManager.getInputMode();
        List<LayoutSet> layoutSets = configInfo.getSwitchLayoutSet();

        // Takes the first layout set whose mode set contains the current mode; if none matches,
        // index stays 0.
        for (int i = 0; i < layoutSets.size(); i++) {
            LayoutSet layoutSet = layoutSets.get(i);
            if (layoutSet.getModeSet().contain(inputMode)) {
                index = i;
                break;
            }
        }

        LayoutSet layoutSet = layoutSets.get(index);
        List<String> leftSwitchLayoutTagList = layoutSet.getLayoutTagList();
        // indexOf gives -1 when the current tag is not in the list.
        int currIndex = leftSwitchLayoutTagList.indexOf(imeService.getLayoutTag());
        // 按键码从 -1090 起依次对应布局标签的索引
        int nextIndex = -1090 - keyCode;
        // Example: keyCode -1092 gives nextIndex 2. With current index 0 the keyboard switches to
        // tag 2; with current index 2 nothing happens; with -1 any non-negative target switches.
        // The method returns true in all three.
        if (nextIndex > currIndex) {
            notifyKeyboardSwitch(Direction.NONE, leftSwitchLayoutTagList.get(nextIndex));
        } else if (nextIndex < currIndex) {
            notifyKeyboardSwitch(Direction.NONE, leftSwitchLayoutTagList.get(nextIndex));
        }
        return true;
    }

    /**
     * @param id 字符串资源ID
     * @return 资源字符串
     */
    private String getStringResource(int id) {
        return context.getResources().getString(id);
    }

    /**
     * 处理返回键
     *
     * @return 总是返回true
     */
    private boolean handleBackKey() {
        // With a hard keyboard on panel 2 it goes back one panel; otherwise, if the keyboard is
        // shown, it is hidden; otherwise a back key event is sent.
        if (Environment.getInstance().hasHardKeyboard()
                && inputModeManager.getSubInputMode(InputModeType.Input_Panel) == 2) {
            inputModeManager.returnLastPanel();
        } else if (imeService.isInputViewShown()) {
            // Called before hiding, so each back press that hides the window flips the gesture
            // area and sAccessibleMode.
            toggleHalfScreenMode();
            imeService.hideSoftWindow();
        } else {
            imeService.sendKeyEvent(KeyEvent.KEYCODE_BACK);
        }
        return true;
    }

    /**
     * 处理Enter键。
     */
    private void handleEnterKey() {
        // A pending spelling is committed as fixed text and no newline is sent; otherwise any
        // candidate preinput is committed and the decoder reset before the newline.
        if (!decodeHelper.isSpellEmpty()) {
            decodeHelper.commitFixedText();
        } else {
            if (!decodeHelper.isCandidateListEmpty()) {
                imeService.commitPreinputText();
                decodeHelper.reset();
            }
            imeService.sendKeyChar('\n');
        }
    }

    /**
     * 切换英文大小写状态
     *
     * @param newMode
     */
    private void switchEnglishCase(byte newMode) {
        inputModeManager.switchEnglishCase(newMode);
    }

    /**
     * 替换游标前的一部分文本
     *
     * @param str
     * @param db
     * @param newCursorPosition
     */
    private void replaceTextBeforeCursor(String str, int db, int newCursorPosition) {
        // A null string does nothing.
        if (null != str) {

            imeService.changCursorChangeListenerState(1);
            // Example: str "abc", db 2. Text "ab" before the cursor commits only "c"; text "xy"
            // deletes 2 characters and commits "abc".
            String textBeforeCursor = imeService.getInputConnection().getTextBeforeCursor(db, 0).toString();
            if (str.startsWith(textBeforeCursor)) {
                imeService.commitText(str.substring(textBeforeCursor.length()), newCursorPosition);
            } else {
                imeService.getInputConnection().deleteSurroundingText(db, 0);
                imeService.commitText(str, newCursorPosition);
            }
        }
    }

    /* 删除文本框内容 */
    private void deleteText(int keyValue) {
        // keyValue is passed through to the decoder unchanged.
        decodeHelper.delete(keyValue);
    }

    /** 上下左右键 */
    private boolean moveCandidateOrCursor(OnKeyActionListener.Direction direction, int keyValue) {
        // With an empty candidate list, the edit handler moves the text cursor. Otherwise
        // handleCursorMove is tried, and when the listener does not take the move the edit
        // handler moves the text cursor.
        if (this.imeService.isCandidateListEmpty()) {
            // Returns true in both branches, because handleCursorMove also always returns true.
            this.editKeyHandler.handleDirectionKey(direction, keyValue);
            return true;
        }
        return handleCursorMove(direction, keyValue);

    }

    /**
     * 提交预输入文本并重置编码。
     */
    private void resetInput() {
        this.imeService.commitPreinputText();
        this.decodeHelper.reset();
    }

    /* 移动光标 */
    private boolean handleCursorMove(OnKeyActionListener.Direction direction, int keyValue) {
        boolean isCurEnoughFocus = false;
        // CENTER commits the preinput and confirms focus. Other directions go to
        // pageChangeListener. When neither takes the move, or no listener is set, the edit handler
        // moves the text cursor.
        if (direction == Direction.CENTER) {
            imeService.commitPreinputText();
            isCurEnoughFocus = this.viewFocusManager.confirmFocus();
        } else {
            if (pageChangeListener != null) {
                isCurEnoughFocus = pageChangeListener.onCursorEvent(direction);
            }
        }
        if (!isCurEnoughFocus) {
            this.editKeyHandler.handleDirectionKey(direction, keyValue);
        }
        return true;
    }

    /**
     * 确认键
     */
    private void handleConfirmKey() {
        int stateMode = decodeHelper.getCandidateState();
        // Checked in order: candidates confirm the focused one, a spelling commits its display
        // text and resets, a focused item is confirmed, and otherwise only a reset happens.
        if (!decodeHelper.isCandidateListEmpty()) {
            candidateConfirmed = true;
            this.viewFocusManager.confirmFocus();
        } else if (!decodeHelper.isSpellEmpty()) {
            String str = this.decodeHelper.getComposingDisplayText();
            if (null != str) {
                imeService.commitTextWithPreinput(str, stateMode);
            }
            decodeHelper.reset();
        } else if (viewFocusManager.hasFocus()) {
            this.viewFocusManager.confirmFocus();
        } else {
            decodeHelper.reset();
        }
    }


    private boolean handlePageEvent(OnKeyActionListener.Direction direction, int rotation, String suffix) {
        if (this.pageChangeListener != null) {
            // Rotation 1 is consumed without a page change; without a listener the event returns
            // false.
            if (rotation == 1) {
                return true;
            }
            return pageChangeListener.onPageEvent(direction, rotation);
        }
        return false;
    }

    private void handleDeleteKey() {
        // With English preinput support, text before the cursor up to the spelling's length is
        // replaced by "". For spelling "hao", 3 characters are deleted unless that text is empty.
        // An empty commit and a decoder reset follow either way.
        if (decodeHelper.isEnglishPreinputTextSupport()) {
            String str = decodeHelper.getInputSpell();
            if (null != str) {
                replaceTextBeforeCursor("", str.length(), 50331648);
            }
        }
        imeService.commitText("", 0);
        decodeHelper.reset();
    }

    /**
     * 通知键盘切换
     *
     * @param direction 方向
     * @param label     键盘标识
     */
    private void notifyKeyboardSwitch(Direction direction, String label) {
        // Without a listener the switch request is dropped.
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onSwitchKeyboard(direction, label);
        }
    }

    @Override
    public void onResult(String result) {
        // Partial results are appended: "ni" then "hao" gives "nihao".
        speechResult += result;
    }

    @Override
    public void onSpeechRecognizerFinish(String result) {

        // Commits the text collected by onResult rather than the argument; message 9 calls this
        // with "".
        imeService.commitSimpleText(speechResult);
        speechResult = "";
        inputModeManager.returnLastPanel();
        imeService.setKeySelected(KeyCode.KEYCODE_SWITCH_SPEECH, false);
        imeService.resetGestureSelect();
        speechRecognizerRunning = false;
    }

    // 以下按键被消费但不做任何处理
    /**
     * A键，无操作
     * */
    private void handleKeyA() {

    }

    /**
     * B键，无操作
     * */
    private void handleKeyB() {

    }
    /**
     * C键，无操作
     * */
    private void handleKeyC() {

    }

    private class UIHandler extends Handler {

        /**
         * Used only for message 1; if the handler has been collected the message is dropped.
         */
        private WeakReference<FunctionKeyHandler> handlerRef;

        public UIHandler(FunctionKeyHandler handler) {
            // Bound to the main looper, so every posted switch runs on the UI thread.
            super(Looper.getMainLooper());
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void handleMessage(Message msg) {
            FunctionKeyHandler handler = handlerRef.get();
            if (handler == null) return;
            switch (msg.what) {
                case 1:
                    // arg1 carries the key code to mark as selected.
                    handler.beginSpeechRecognition(msg.arg1);
                    break;
                case 5:
                    switchAbDigitMode();
                    break;
                case 6:
                    // The flag stays set whenever switchInputMethod returns false, that is, for a
                    // code other than the three method codes.
                    pendingMethodSwitch = !switchInputMethod(pendingKeyCode);
                    break;
                case 7:
                    // handleSymbolLayoutKey also returns false when the target layout is already
                    // active, so pendingSymbolSwitch is cleared whatever it returns.
                    handleSymbolLayoutKey(pendingKeyCode);
                    pendingSymbolSwitch = false;
                    break;
                case 8:
                    // pendingInputModeSwitch has already been cleared by the cleared listener when
                    // this runs.
                    switchToDigitPanel(pendingKeyCode);
                    break;
                case 9:
                    // The delayed finish after stopListening; skipped when a cancel or an earlier
                    // finish has already ended the session.
                    if(speechRecognizerRunning){
                        onSpeechRecognizerFinish("");
                    }
                    break;
                default:
                    break;
            }
        }

    }

}
