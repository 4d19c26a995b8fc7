/*
 * Routes keyboard input for the input method. Hardware key events come in through processKeyEvent.
 * Soft keyboard callbacks (onKeyPress, onKeyRepeat, onKeyRelease, onFunctionKey, onText and the
 * rest) arrive separately, and each is turned into calls on FunctionKeyHandler, EngineKeyHandler
 * or the decode helper. Hardware events may first go to a device adapter through a lazily built
 * HKHandlerManager whose verdict can end processing early; otherwise modifier keys update
 * ModifiedMetaKeyHelper state and handleProcessKeyEvent maps the key, on release, to a function
 * code, a focus choice or committed text. The fields keyHandled, inputEnabled and
 * cursorChangeCount carry state from one call to the next. setInputModeManager and
 * setViewFocusManager must be called before key events arrive, because most paths dereference
 * those managers; decoder queries go to DecodeHelper2 and hover callbacks to
 * TalkbackActionProcessor.
 */
package com.evnotec.inputmethod.process.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.evnotec.inputmethod.R;
import com.evnotec.inputmethod.adapter.HKAdapterHandler;
import com.evnotec.inputmethod.adapter.entity.data.AdapterKey;
import com.evnotec.inputmethod.adapter.entity.data.HKInputData;
import com.evnotec.inputmethod.adapter.entity.data.HKUnit;
import com.evnotec.inputmethod.adapter.interfaces.AdapterService;
import com.evnotec.inputmethod.adapter.interfaces.IDeviceAdapter;
import com.evnotec.inputmethod.adapter.manager.HKHandlerManager;
import com.evnotec.inputmethod.business.inputdecode.CandidateLongPressHandleStatus;
import com.evnotec.inputmethod.business.inputdecode.PreinputType;
import com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode;
import com.evnotec.inputmethod.newui.control.impl.ViewFocusManager;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.control.interfaces.OnContentChangeListener;
import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.entity.data.LayoutData;
import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.newui.entity.state.impl.InputState;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.display.interfaces.OnTouchDespatchListener;
import com.evnotec.inputmethod.process.ContactInsert;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.process.interfaces.DecodeHelper;
import com.evnotec.inputmethod.process.interfaces.IImeService;
import com.evnotec.inputmethod.process.interfaces.KeyProcessor;
import com.evnotec.inputmethod.process.interfaces.OnPageChangeEventListener;
import com.evnotec.inputmethod.setting.Settings;
import com.evnotec.inputmethod.talkback.TalkbackManager;
import com.evnotec.util.DialogBuilder;
import com.evnotec.util.PhoneInfoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * KeyProcessor for the phone layout: the constructor builds the handlers, and the managers,
 * adapter service and listeners are supplied afterwards through setters.
 */
public class PhoneActionProcessor implements KeyProcessor {
    private IImeService imeService;

    private Context context;

    private DecodeHelper decodeHelper;

    private ViewFocusManager viewFocusManager;

    private FunctionKeyHandler functionKeyHandler;

    private EngineKeyHandler engineKeyHandler;

    private EditKeyHandler editKeyHandler;

    private BaseModifiedMetaKeyListener metaKeyListener;

    private TalkbackActionProcessor talkbackActionProcessor;

    /**
     * Count of selection-change callbacks still expected from edits made by the IME itself.
     * changCursorChangeListenerState raises it and updateSelection consumes it, so those callbacks
     * do not clear candidates. It is volatile, so a write by one thread is visible to reads on
     * others.
     */
    private volatile int cursorChangeCount;

    /**
     * Set when a counted selection change moved the end back by more than one. The next uncounted
     * change in English layout sub-mode 2 then only clears this flag instead of clearing
     * candidates.
     */
    private boolean selectionJumped;

    /**
     * Result of the latest handleProcessKeyEvent. It is kept between calls because ACTION_DOWN
     * events and KEYCODE_BACK return whatever value the previous event left here.
     */
    private boolean keyHandled;

    /**
     * Cleared by onKeyRepeat when a repeated backspace empties the spelling, and set back to true
     * by every onKeyPress and onKeyRelease. While it is false, text, engine, speech-candidate and
     * function key callbacks return without acting.
     */
    private boolean inputEnabled = true;

    private InputModeManager inputModeManager;

    private HKAdapterHandler adapterHandler;

    private AdapterService adapterService;

    /**
     * Created on the first adapter dispatch in dispatchToAdapter and null until then, so every
     * resetMultiKey call checks it first.
     */
    private HKHandlerManager handlerManager = null;

    /**
     * Builds the handlers in order: editKeyHandler is taken from functionKeyHandler, so
     * functionKeyHandler must exist first. The talkback processor is shared with
     * functionKeyHandler, and the meta key listener is registered with the static
     * ModifiedMetaKeyHelper.
     */
    public PhoneActionProcessor(IImeService imeService) {
        this.imeService = imeService;
        this.context = imeService.getContext();
        decodeHelper = new DecodeHelper2(imeService);
        functionKeyHandler = new FunctionKeyHandler(imeService, decodeHelper);
        engineKeyHandler = new EngineKeyHandler(imeService, decodeHelper);
        // The same edit handler is later given to adapterHandler, so the soft keyboard and adapter
        // paths edit through one object.
        editKeyHandler = functionKeyHandler.getEditKeyHandler();
        metaKeyListener = new PhoneModifiedMetaKeyListener();
        talkbackActionProcessor = new TalkbackActionProcessor(this.imeService);
        functionKeyHandler.setTalkBackActionProcessor(talkbackActionProcessor);
        ModifiedMetaKeyHelper.setModifiedMetaKeyListener(metaKeyListener);
    }

    /**
     * Builds a mask of the system meta bits whose IME-side state is OFF and clears them in one
     * call. For example, SHIFT OFF and ALT not OFF gives META_SHIFT_MASK alone, so only shift is
     * cleared; if neither is OFF, no call is made.
     */
    private void clearModifiedMetaStates() {
        int clearStates = 0;

        if (ModifiedMetaKeyHelper.getModifiedMetaState(1) == BaseModifiedMetaKeyListener.ModifiedMetaState.OFF) { // SHIFT
            clearStates |= KeyEvent.META_SHIFT_MASK;
        }
        if (ModifiedMetaKeyHelper.getModifiedMetaState(2) == BaseModifiedMetaKeyListener.ModifiedMetaState.OFF) { // ALT
            clearStates |= KeyEvent.META_ALT_MASK;
        }

        if (clearStates != 0) {
            imeService.clearMetaState(clearStates);
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * Speech results become candidates only while input is enabled and nothing is being spelled;
     * otherwise they are dropped.
     */
    @Override
    public void setSpeechCandidateList(ArrayList<String> data) {
        if (!inputEnabled) {
            return;
        }

        if (decodeHelper.isSpellEmpty()) {
            decodeHelper.setSpeechCandidateList(data);
        }
    }

    @Override
    public void onStartInputView() {
        editKeyHandler.onStartInputView();
    }

    @Override
    public void setPreinputTextSupport(LayoutData.PreinputTextSupport support) {
        inputModeManager.isMainPanel();
    }

    @Override
    public void handleVolumChanged(int delta) {
    }

    @Override
    public void setTalkbackManager(TalkbackManager talkbackManager) {
        talkbackActionProcessor.setTalkbackManager(talkbackManager);
    }

    /**
     * Registers this processor with the manager before storing it, then passes the manager on to
     * functionKeyHandler.
     */
    @Override
    public void setViewFocusManager(ViewFocusManager manager) {
        manager.setKeyProcessor(this);
        this.viewFocusManager = manager;
        functionKeyHandler.setViewFocusManager(viewFocusManager);
    }

    @Override
    public void setSpeechRecordTitle() {
    }

    @Override
    public void setSpeechWatingTitle() {
    }

    /**
     * Hands the same manager to the decode helper and both key handlers. Talkback does not receive
     * it here; the hover methods pass it on each call instead.
     */
    @Override
    public void setInputModeManager(InputModeManager imm) {
        this.inputModeManager = imm;
        decodeHelper.setInputModeManager(inputModeManager);
        engineKeyHandler.setInputModeManager(inputModeManager);
        functionKeyHandler.setInputModeManager(inputModeManager);
    }

    @Override
    public void resetMultiAdapterKey() {
        if (handlerManager != null) {
            handlerManager.resetMultiKey();
        }
    }

    @Override
    public void resetSpeechTextMatch() {
    }

    /**
     * A null service stores null, and processKeyEvent then skips adapter dispatch. A non-null
     * service gets a new adapterHandler wired with inputModeManager and viewFocusManager as they
     * are at this moment, so those should be set first.
     */
    @Override
    public void setAdapterService(AdapterService adapterService) {
        this.adapterService = adapterService;
        if (this.adapterService != null) {
            adapterHandler = new HKAdapterHandler(imeService, decodeHelper, editKeyHandler);
            adapterHandler.setAdapterSevice(this.adapterService);
            adapterHandler.setInputModeManager(inputModeManager);
            adapterHandler.setViewFocusManager(viewFocusManager);
        }
    }

    /**
     * Maps hardware keys to actions only on ACTION_UP. Other actions leave keyHandled as it is and
     * return it. The meta adjustment at the end runs for both actions of every non-modifier key.
     */
    public boolean handleProcessKeyEvent(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Most branches act only while the soft input view is shown; with it hidden they
            // report the key unhandled.
            boolean inputView = imeService.isInputViewShown();
            final byte inputMethod = inputModeManager.getSubInputMode(InputModeType.Input_Method);
            final byte inputPanel = inputModeManager.getSubInputMode(InputModeType.Input_Panel);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // the back key keeps the previous handled state
                    break;

                // CALL cancels speech but always reports unhandled, so the system still receives
                // the key.
                case KeyEvent.KEYCODE_CALL:
                    functionKeyHandler.processKey(KeyCode.KEYCODE_SPEECH_CANCEL, 0);
                    keyHandled = false;
                    break;

                // ALT and SHIFT together switch the keyboard type. For example, holding SHIFT and
                // releasing ALT triggers the switch, and releasing ALT alone reports unhandled.
                case KeyEvent.KEYCODE_ALT_LEFT:
                    if (event.isShiftPressed()) {
                        functionKeyHandler.processKey(KeyCode.KEYCODE_SWITCH_KEYBOARD_TYPE, 0);
                        keyHandled = true;
                    } else {
                        keyHandled = false;
                    }
                    break;

                case KeyEvent.KEYCODE_SHIFT_LEFT:
                    if (event.isAltPressed()) {
                        functionKeyHandler.processKey(KeyCode.KEYCODE_SWITCH_KEYBOARD_TYPE, 0);
                        keyHandled = true;
                    } else {
                        keyHandled = false;
                    }
                    break;

                case KeyEvent.KEYCODE_SPACE:
                    // With the view hidden on a hardware keyboard that does not show candidates,
                    // ALT+SPACE is left to the system. Otherwise upper case is first forced back
                    // to lower, and the symbol switch is chosen by mode: the soft keyboard in
                    // pinyin mode uses the general soft/hard symbol switch, and every other mode
                    // uses the plain one.
                    if (event.isAltPressed()) { // ALT+SPACE
                        if (!inputView && Environment.getInstance().hasHardKeyboard()
                                && !imeService.showCandidatesForHardkeyboard()) {
                            keyHandled = false;
                        } else {
                            if (ModifiedMetaKeyHelper.getCaseState() == BaseModifiedMetaKeyListener.CaseState.UPPER) {
                                functionKeyHandler.processKey(KeyCode.KEYCODE_SHIFT_LOWER, 0);
                            }
                            if (inputModeManager.isSoftKeyboard() && inputModeManager.isPinyinMode()) {
                                keyHandled =
                                        functionKeyHandler.processKey(KeyCode.KEYCODE_SWITCH_GENERAL_SOFT_HARD_SYM, 0);
                            } else {
                                keyHandled =
                                        functionKeyHandler.processKey(KeyCode.KEYCODE_SWITCH_SYM, 0);
                            }
                        }

                    } else if (event.isShiftPressed()) { // shift+space
                        keyHandled =
                                functionKeyHandler.processKey(KeyCode.KEYCODE_SWITCH_METHOD, 0);
                    } else {
                        keyHandled =
                                functionKeyHandler.processKey(KeyCode.KEYCODE_SPACE, 0);
                    }
                    break;

                case KeyEvent.KEYCODE_ENTER:
                    keyHandled =
                            inputView ? functionKeyHandler.processKey(KeyCode.KEYCODE_ENTER, 0)
                                    : false;
                    break;

                // Backspace is taken only while the view is shown and there are candidates, or on
                // a hardware keyboard in symbol mode; in every other case it reports unhandled.
                case KeyEvent.KEYCODE_DEL:
                    if (inputView && (!decodeHelper.isCandidateListEmpty()
                            || Environment.getInstance().hasHardKeyboard() && inputModeManager.isSymbolMode())) {
                        keyHandled = functionKeyHandler.processKey(KeyCode.KEYCODE_BACKSPACE, 0);
                    } else {
                        keyHandled = false;
                    }
                    break;

                // Codes 2000 and 2001 go to FunctionKeyHandler for up and down. Up, down and
                // center also reset the hardware multi-key state; left and right do not.
                case KeyEvent.KEYCODE_DPAD_UP:
                    keyHandled = inputView ? functionKeyHandler.processKey(2000, 0) : false;
                    if (handlerManager != null) {
                        handlerManager.resetMultiKey();
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    keyHandled = inputView ? functionKeyHandler.processKey(2001, 0) : false;
                    if (handlerManager != null) {
                        handlerManager.resetMultiKey();
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    keyHandled = inputView ? functionKeyHandler.processKey(KeyCode.KEYCODE_CURSOR_LEFT, 0) : false;
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    keyHandled = inputView ? functionKeyHandler.processKey(KeyCode.KEYCODE_CURSOR_RIGHT, 0) : false;
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    keyHandled = inputView ? functionKeyHandler.processKey(KeyCode.KEYCODE_CURSOR_CENTER, 0) : false;
                    if (handlerManager != null) {
                        handlerManager.resetMultiKey();
                    }
                    break;

                // While menu is held and nothing is spelled, C, V and X report unhandled. In every
                // other case they fall through to the default handling.
                case KeyEvent.KEYCODE_C:
                case KeyEvent.KEYCODE_V:
                case KeyEvent.KEYCODE_X:
                    if (ModifiedMetaKeyHelper.isMenuPressed() && decodeHelper.isSpellEmpty()) {
                        keyHandled = false;
                        break;
                    }
                    // fall through
                default:
                    // The device-specific language key is checked first; then printing keys go to
                    // handlePrintingKey, and anything else is unhandled.
                    if (handleMotoXt316Key(keyCode, event)) {
                        keyHandled = true;
                    } else if (event.isPrintingKey()) {
                        keyHandled = handlePrintingKey(event, inputView, inputMethod, inputPanel);
                    } else {
                        keyHandled = false;
                    }
                    break;
            }

        }

        // Modifier keys are skipped here because processKeyEvent already passed them to
        // ModifiedMetaKeyHelper. After a handled key, OFF meta states are also cleared from the
        // system meta state.
        if (!KeyEvent.isModifierKey(keyCode)) {
            ModifiedMetaKeyHelper.adjustMetaAfterKeypress(keyCode, event);

            if (keyHandled) {
                clearModifiedMetaStates();
            }
        }

        return keyHandled;
    }

    /**
     * Returns false at once if the editor info is invalid. Otherwise adapter dispatch may end the
     * call, modifier keys update meta and case state, and everything then goes through
     * handleProcessKeyEvent.
     */
    @Override
    public boolean processKeyEvent(int keyCode, KeyEvent event) {
        int keyAction = event.getAction();

        if (!inputModeManager.isEditinfoValid()) {
            return false;
        }

        // initialize the editor info on the first key down
        if (keyAction == KeyEvent.ACTION_DOWN && inputModeManager.getInputMode().isEmpty()) {
            inputModeManager.setEditorInfo(imeService.getEditorInfo(), false);
        }

        if (adapterService != null) {
            IDeviceAdapter<HKUnit, HKInputData> adapter = adapterService.getAdapter();
            if (adapter != null) {
                // NO_HANDLE returns true and SYSTEM_HANDLE returns false, both skipping the rest
                // of processing. Any other type continues with normal key handling.
                AdapterKey.HandleType type = dispatchToAdapter(event, adapter, keyCode, keyAction);
                switch (type) {
                    case NO_HANDLE:
                        return true;
                    case SYSTEM_HANDLE:
                        return false;
                    default:
                        break;
                }
            }
        }

        final byte inputMethodMode = inputModeManager.getSubInputMode(InputModeType.Input_Method);
        final byte panelMode = inputModeManager.getSubInputMode(InputModeType.Input_Panel);
        // Modifier events update the helper first; clearing the OFF states straight after keeps
        // the system meta state in step with the helper.
        if (ModifiedMetaKeyHelper.isModifierKey(keyCode, event)) {
            ModifiedMetaKeyHelper.handleModifierKeyEvent(keyCode, event);
            clearModifiedMetaStates();

            // In English input, shift sets the displayed case to match the helper's new case
            // state. In other input, a shift release with method and panel sub-modes both at 1
            // sends engine code 39 instead.
            if ((keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)) {
                if (inputModeManager.isEnglishInput()) {
                    switch (ModifiedMetaKeyHelper.getCaseState()) {
                        case LOWER:
                            functionKeyHandler.processKey(KeyCode.KEYCODE_SHIFT_LOWER, 0);
                            break;
                        case UPPER:
                            functionKeyHandler.processKey(KeyCode.KEYCODE_SHIFT_UPPER, 0);
                            break;
                        case CAP_LOCK:
                            functionKeyHandler.processKey(KeyCode.KEYCODE_CAP_LOCK, 0);
                            break;
                        default:
                            break;
                    }
                } else {
                    if (keyAction == KeyEvent.ACTION_UP && inputMethodMode == 1 && panelMode == 1) {
                        engineKeyHandler.processKey(39, null);
                    }
                }
            }
        }

        if (keyAction == KeyEvent.ACTION_DOWN) {
            // On devices where PhoneInfoUtils.isMotoA953 holds, a PAGE_DOWN press while alt is
            // locked turns the IME meta state off and reports unhandled. Otherwise the press goes
            // through the modifier handling and reports handled. handleProcessKeyEvent returns
            // this value for the down event, since its switch runs only on ACTION_UP.
            if (PhoneInfoUtils.isMotoA953() && keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                if (ModifiedMetaKeyHelper.isAltLocked()) {
                    ModifiedMetaKeyHelper.setImeMetaState(BaseModifiedMetaKeyListener.ModifiedMetaState.OFF.ordinal());
                    keyHandled = false;
                } else {
                    ModifiedMetaKeyHelper.handleModifierKeyEvent(keyCode, event);
                    ModifiedMetaKeyHelper.adjustMetaAfterKeypress(keyCode, event);
                    keyHandled = true;
                }
            }

            // Every key down is announced through talkback, with the key code as the view type and
            // no description.
            onHoverEnter(keyCode, null, null);
        }

        return handleProcessKeyEvent(keyCode, event);
    }

    /**
     * Wires handlerManager once, on first use, with the managers and handlers held at that moment,
     * then lets it classify the event.
     */
    private AdapterKey.HandleType dispatchToAdapter(KeyEvent event, IDeviceAdapter<HKUnit, HKInputData> adapter, int keyCode, int keyAction) {
        if (handlerManager == null) {
            handlerManager = new HKHandlerManager(imeService);
            handlerManager.setViewFocusManager(viewFocusManager);
            handlerManager.setInputModeManager(inputModeManager);
            handlerManager.setDecodeHelper(decodeHelper);
            handlerManager.setDispatchListener(this);
            handlerManager.setEnginHandler(engineKeyHandler);
            handlerManager.setAdapterHandler(adapterHandler);
        }

        return handlerManager.processCode(event, adapter, keyCode);
    }

    /**
     * Repeated backspace deletes while input is enabled. hadSpell is read before the deletion so
     * that a repeat which empties a non-empty spelling can disable input. For example, with
     * spelling "ni", two repeats clear it, and later repeats return false until the key is pressed
     * or released again. Space repeats are skipped while isCandidateSpaceBlocked holds; other keys
     * repeat through onFunctionKey, with the repeat count as key state.
     */
    @Override
    public boolean onKeyRepeat(int keyCode, int repeatCount) {
        boolean handled = false;
        if (keyCode == KeyCode.KEYCODE_BACKSPACE) {
            boolean hadSpell = !decodeHelper.isSpellEmpty();
            handled = inputEnabled ? functionKeyHandler.processKey(KeyCode.KEYCODE_BACKSPACE, 0) : false;
            if (hadSpell && decodeHelper.isSpellEmpty()) {
                inputEnabled = false;
            }
        } else if (keyCode == KeyCode.KEYCODE_SPACE) {
            if (!isCandidateSpaceBlocked()) {
                handled = onFunctionKey(keyCode, repeatCount);
            }
        } else {
            handled = onFunctionKey(keyCode, repeatCount);
        }

        return handled;
    }

    @Override
    public boolean onKeyRepeatTimeout(int keyCode) {
        return keyCode == KeyCode.KEYCODE_BACKSPACE;
    }

    /**
     * Every press re-enables input. Backspace is sent with key state 1 on press and 2 on release,
     * so FunctionKeyHandler sees both edges. Always returns true.
     */
    @Override
    public boolean onKeyPress(int keyCode) {
        // reset inputEnabled
        inputEnabled = true;
        if (keyCode == KeyCode.KEYCODE_BACKSPACE) {
            functionKeyHandler.processKey(KeyCode.KEYCODE_BACKSPACE, 1);
        }
        return true;
    }

    @Override
    public boolean onKeyRelease(int keyCode) {
        // reset inputEnabled
        inputEnabled = true;
        if (keyCode == KeyCode.KEYCODE_BACKSPACE) {
            functionKeyHandler.processKey(KeyCode.KEYCODE_BACKSPACE, 2);
        }
        /* 重置硬件键盘多键按法的变量 */
        if (handlerManager != null) {
            handlerManager.resetMultiKey();
        }
        // Releasing space while speech recognition runs completes the recognition and reports
        // handled; any other release returns false.
        if (keyCode == KeyCode.KEYCODE_SPACE && isSpeechRecognizerRunning()) {
            functionKeyHandler.processKey(KeyCode.KEYCODE_SPEECH_COMPLETE, 0);
            return true;
        }

        return false;
    }

    /**
     * Returns false while input is disabled. The separator goes to the engine as code 39. Code
     * -1051 also goes there only with input setting type 1, shuangpin setting 2 and candidates
     * present; otherwise it falls through to the checks below. Code -1303 is consumed without
     * action. Function keys go to FunctionKeyHandler, except user settings, -1302, accessibility
     * and speech switches, which are refused while candidates exist. Menu panel keys are consumed,
     * and any other code is committed as its char.
     */
    @Override
    public boolean onFunctionKey(int keyCode, int keyState) {
        if (!inputEnabled) {
            return false;
        }

        boolean handled = false;

        if (keyCode == KeyCode.KEYCODE_SEPARATOR) {
            return engineKeyHandler.processKey(39, null);
        } else if (keyCode == -1303) {
            return true;
        } else if (keyCode == -1051) {
            if (Settings.getInputSettingType() == 1
                    && Settings.getShuangpinSetting() == 2
                    && !decodeHelper.isCandidateListEmpty()) {
                return engineKeyHandler.processKey(39, null);
            }
        }

        if (KeyCode.isFunctionKey(keyCode)) {
            if ((!imeService.isCandidateListEmpty()) && (keyCode == KeyCode.KEYCODE_USER_SETTING
                    || keyCode == -1302 || keyCode == KeyCode.KEYCODE_SWITCH_ACCESSIBILITY_MODE
                    || keyCode == KeyCode.KEYCODE_SWITCH_SPEECH)) {
                return false;
            }

            handled = functionKeyHandler.processKey(keyCode, keyState);
            return handled;
        } else if (KeyCode.isMenuPanelKey(keyCode)) {
            return true;
        } else {
            commitSimpleText(String.valueOf((char) keyCode));
            return true;
        }
    }

    /**
     * Only the first character picks the path, so text must be non-empty. A letter on the Chinese
     * main panel goes to the engine and the rest of the text is not used. A digit while pinyin
     * candidates exist is consumed without effect. Everything else is committed.
     */
    @Override
    public boolean onText(String text, int displayType) {
        if (!inputEnabled) {
            return false;
        }

        if (Character.isLetter(text.charAt(0)) && inputModeManager.isMainPanel()
                && inputModeManager.isChineseMode()) {
            engineKeyHandler.processKey(text.charAt(0), null);
        } else if (Character.isDigit(text.charAt(0)) && !decodeHelper.isCandidateListEmpty()
                && inputModeManager.isPinyinMode()) {
        } else {
            commitSimpleText(text, displayType);
        }

        return true;
    }

    @Override
    public boolean commitSimpleText(String text) {
        return commitSimpleText(text, 0);
    }

    @Override
    public boolean onSwitchLayout(InputMode mode) {
        return false;
    }

    /**
     * A single string is committed. Several strings become the candidate list when nothing is
     * being spelled. An empty array, or several strings during spelling, returns false.
     */
    @Override
    public boolean onTextInput(String[] charsForDisplay) {
        if (!inputEnabled) {
            return false;
        }

        if (charsForDisplay.length == 1) {
            commitSimpleText(charsForDisplay[0]);
            return true;
        } else if (charsForDisplay.length > 1 && decodeHelper.isSpellEmpty()) {
            List<String> list = Arrays.asList(charsForDisplay);
            decodeHelper.setCandidateList(list);
            return true;
        }
        return false;
    }

    @Override
    public boolean chooseCandidateWord(int displayType, String chars) {
        return functionKeyHandler.chooseAndUpdate(displayType, chars);
    }

    /**
     * If candidates exist in candidate state 67108864, the pending preinput is committed before
     * the decoder reset. Then, if commit is false, the text becomes the new preinput; if true, the
     * preinput is committed and the input mode state updated.
     */
    @Override
    public boolean onMultiTap(String text, boolean commit) {
        if (!decodeHelper.isCandidateListEmpty() && decodeHelper.getCandidateState() == 67108864) {
            imeService.commitPreinputText();
        }
        decodeHelper.reset();
        if (!commit) {
            imeService.setPreinputText(text, 0, PreinputType.NORMAL);
        } else {
            imeService.commitPreinputText();
            inputModeManager.updateStateForInput();
        }
        return true;
    }

    @Override
    public void playVoice(int stateId) {
        talkbackActionProcessor.playVoice(stateId);
    }

    /**
     * setInputModeManager does not forward the manager to talkback, so each hover call passes the
     * current manager before delegating.
     */
    @Override
    public void onHoverEnter(int viewType, String desc, String[] candidateDescs) {
        talkbackActionProcessor.setInputModeManager(inputModeManager);
        talkbackActionProcessor.onHoverEnter(viewType, desc, candidateDescs);
    }

    @Override
    public void onHoverExit(int viewType, String desc, String[] candidateDescs) {
        talkbackActionProcessor.setInputModeManager(inputModeManager);
        talkbackActionProcessor.onHoverExit(viewType, desc, candidateDescs);
    }

    @Override
    public void onHoverChange(String desc, boolean resetDirection) {
        talkbackActionProcessor.setInputModeManager(inputModeManager);
        talkbackActionProcessor.onHoverChange(desc, resetDirection);
    }

    @Override
    public int getComposingCursorIndex() {
        return -1;
    }

    /**
     * With no IME-caused changes pending, a change of selection end in English mode with layout
     * sub-mode 2 clears candidates; if selectionJumped is set, the flag is consumed instead. While
     * changes are pending, a forward move by n subtracts n, and a backward move subtracts one and
     * sets selectionJumped if it moved back more than one. For example, with a count of 3, end 10
     * to 12 leaves 1; then 12 to 9 leaves 0 and sets the flag. The count is never left negative.
     */
    @Override
    public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                int candidatesStart, int candidatesEnd) {
        if (cursorChangeCount <= 0) {
            if (inputModeManager.isEnglishMode()) {
                if (inputModeManager.getSubInputMode(InputModeType.Input_Layout) == 2) {
                    if (newSelEnd != oldSelEnd) {
                        if (selectionJumped) {
                            selectionJumped = false;
                        } else {
                            clearCandidate();
                        }
                    }
                }
            }
            cursorChangeCount = 0;
        } else {
            if (newSelEnd > oldSelEnd) {
                cursorChangeCount -= (newSelEnd - oldSelEnd);
            } else {
                if (oldSelEnd - newSelEnd > 1) {
                    selectionJumped = true;
                    cursorChangeCount--;
                } else {
                    cursorChangeCount--;
                }
            }

            if (cursorChangeCount < 0) {
                cursorChangeCount = 0;
            }
        }
    }

    /**
     * Delta 0 resets the pending count; any other value is added, and updateSelection treats a
     * count at or below zero as nothing pending.
     */
    @Override
    public void changCursorChangeListenerState(int delta) {
        if (delta == 0) {
            cursorChangeCount = 0;
        } else {
            cursorChangeCount += delta;
        }
    }

    @Override
    public int composingTextLength() {
        return decodeHelper.getComposingTextLength();
    }

    @Override
    public int getValidTextLength() {
        return decodeHelper.getValidTextLength();
    }

    @Override
    public void setOnDespatchTouchEvent(OnTouchDespatchListener listener) {
    }

    @Override
    public int getInputWidth() {
        return imeService.getInputWidth();
    }

    @Override
    public int getInputHeight() {
        return imeService.getInputHeight();
    }

    @Override
    public int getKeyboardHeight() {
        return imeService.getKeyboardHeight();
    }

    @Override
    public int getComposingHeight() {
        return imeService.getComposingHeight();
    }

    @Override
    public int getDisplayHeight() {
        return imeService.getDisplayHeight();
    }

    @Override
    public int getCandidateHeight() {
        return imeService.getCandidateHeight();
    }

    @Override
    public int getMenuOffsetX() {
        return imeService.getMenuOffsetX();
    }

    @Override
    public void simulateSetHcrCandidateList(List<String> candidates, boolean isChinese) {
    }

    @Override
    public void updateLayout() {
    }

    /* Decoder */
    @Override
    public boolean decodeAnew() {
        boolean decodeResult = false;
        if (inputModeManager.isChineseMode()) {
            decodeResult = decodeHelper.decodeAnew();
        }
        if (!decodeResult) {
            decodeHelper.reset();
        }
        functionKeyHandler.startInputView();
        return decodeResult;
    }

    @Override
    public String getComposingTextForDisplay() {
        return decodeHelper.getComposingDisplayText();
    }

    @Override
    public int getCandidateState() {
        return decodeHelper.getCandidateState();
    }

    @Override
    public int getFixedTextLength() {
        return decodeHelper.getFixedTextLength();
    }

    @Override
    public int getActivePosForDisplay() {
        return decodeHelper.getActivePosForDisplay();
    }

    @Override
    public int[] getNeedRevertPosition() {
        return decodeHelper.getNeedRevertArea();
    }

    @Override
    public boolean checkHasMoreCandidateWord(int index) {
        return decodeHelper.checkHasMoreCandidateWord(index);
    }

    @Override
    public int getCandidateWordCount() {
        return decodeHelper.getCandidateWordCount();
    }

    @Override
    public String getCandidateWordContent(int index) {
        return decodeHelper.getCandidateWordContent(index);
    }

    @Override
    public int getCandidateWordType(int index) {
        return decodeHelper.getCandidateWordType(index);
    }

    @Override
    public int getCombinationWordCount() {
        return decodeHelper.getCombinationWordCount();
    }

    @Override
    public String getCombinationWord(int index) {
        return decodeHelper.getCombinationWord(index);
    }

    @Override
    public int getCombinationSelectPos() {
        return decodeHelper.getCombinationSelectPos();
    }

    @Override
    public boolean chooseCombinationWord(int index) {
        return functionKeyHandler.chooseAndUpdateCombination(index);
    }

    @Override
    public boolean onEngineKey(int keyCode, String text) {
        if (!inputEnabled) {
            return false;
        }

        return engineKeyHandler.processKey(keyCode, text);
    }

    @Override
    public void clearCandidate() {
        decodeHelper.reset();
    }

    @Override
    public boolean isCandidateListEmpty() {
        return decodeHelper.isCandidateListEmpty();
    }

    @Override
    public FunctionKeyHandler getFunctionKey() {
        if (functionKeyHandler != null){
            return functionKeyHandler;
        }
        return null;
    }

    public IImeService getImeService() {
        return imeService;
    }

    @Override
    public String getLayoutTag() {
        return imeService.getLayoutTag();
    }

    /**
     * True when candidates exist, the candidate state is 83886080 and selecting candidates with
     * space is turned off in settings.
     */
    private boolean isCandidateSpaceBlocked() {
        return !decodeHelper.isCandidateListEmpty()
                && decodeHelper.getCandidateState() == 83886080
                && !Settings.isSpaceSelectCandidateEnable();
    }

    /**
     * Candidate state 67108864 shows composing in every mode. Otherwise, English preinput support,
     * speech, symbol or edit mode, or the letter panel each hide it, and any other case shows it.
     */
    @Override
    public boolean canComposingShow() {
        if (decodeHelper.getCandidateState() == 67108864) {
            return true;
        }

        if (decodeHelper.isEnglishPreinputTextSupport()) {
            return false;
        }
        if (inputModeManager.isSpeechMode()) {
            return false;
        }

        if (inputModeManager.isSymbolMode() || inputModeManager.isEditMode()) {
            return false;
        }
        if (inputModeManager.isLetterPanel()) {
            return false;
        }

        return true;
    }

    @Override
    public void setSmartDecoder(SmartDecode smartDecode) {
        decodeHelper.setSmartDecode(smartDecode);
    }

    /**
     * Null or empty text returns false. While spelling, the index of the focused Key is passed
     * with the text, so the focus must be a Key and viewFocusManager must be set. With no spelling
     * or no focus, -1 is passed.
     */
    public boolean commitSimpleText(String text, int showTextType) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int focusIndex = -1;
        if (!decodeHelper.isSpellEmpty()) {
            Key key = (Key) viewFocusManager.getFocus();
            if (key != null) {
                focusIndex = key.getIndex();
            }
        }
        decodeHelper.inputText(text, focusIndex, showTextType);
        return true;
    }

    /**
     * Letters depend on the panel sub-mode. Panel 3 returns to the last panel and continues. Panel
     * 2 swallows letters unless the speech state is an error, in which case it returns to the last
     * panel and continues. Method 5 with panel 1, or panel 5, commits the letter directly in the
     * case given by Input_Type.
     */
    private boolean handlePrintingKey(KeyEvent event, boolean inputView, byte inputMethod,
                                      byte inputPanel) {
        // The char is resolved with the meta state kept by ModifiedMetaKeyHelper, not the event's
        // own meta state.
        int keyCode = event.getUnicodeChar(ModifiedMetaKeyHelper.getMetaState());
        if (Character.isLetter(keyCode)) {
            if (inputPanel == 3) {
                inputModeManager.returnLastPanel();
            } else if (inputPanel == 2) {
                byte state = inputModeManager.getSubInputMode(InputModeType.Input_State);
                if (!InputState.isSpeechError(state)) {
                    return true;
                }
                inputModeManager.returnLastPanel();
            } else if ((inputMethod == 5 && inputPanel == 1)
                    || inputPanel == 5) {
                byte type = inputModeManager.getSubInputMode(InputModeType.Input_Type);
                // Input_Type 1 gives lower case and any other value upper case; isUpperCase
                // likewise counts 2 and 3 as upper.
                boolean isLower = (type == 1);
                keyCode = isLower ? Character.toLowerCase(keyCode) : Character.toUpperCase(keyCode);
                commitSimpleText(String.valueOf((char) keyCode));
                return true;
            }
        } else if (Character.isDigit(keyCode)) {
            // Digits choose a focused item only when something has focus; otherwise they report
            // unhandled. For example, '3' gives 51 - 49 = 2.
            if (viewFocusManager.hasFocus()) {
                // '1'..'9' select focus 0..8, '0' selects 9
                keyCode = (keyCode == '0') ? 9 : keyCode - '1';
                viewFocusManager.confirmFocus(keyCode);
                return true;
            } else {
                return false;
            }
        }

        return handleCharacterKey(event, keyCode, inputView);
    }

    /**
     * The engine path applies on the main panel in pinyin mode, English layout sub-mode 2, or
     * English with assist type 1. Letters go to the engine, but with the view hidden only when a
     * hardware keyboard shows candidates; otherwise they return false. Code 39 reaches the engine
     * only in pinyin with a non-empty spelling, and other chars fall through to commit. Outside
     * the engine path, a code of 0 from getUnicodeChar commits event.getCharacters() instead.
     */
    private boolean handleCharacterKey(KeyEvent event, int keyCode, boolean inputView) {
        byte assistSwitch = inputModeManager.getSubInputMode(InputModeType.Assist_Type);

        boolean isAssistOn = (assistSwitch == 1);
        boolean isEnglishMode = inputModeManager.isEnglishMode();
        if ((inputModeManager.isPinyinMode()
                || (isEnglishMode && inputModeManager.getSubInputMode(InputModeType.Input_Layout) == 2) || (isEnglishMode && isAssistOn))
                && inputModeManager.isMainPanel()) {

            if (Character.isLetter(keyCode)) {
                if (!inputView) {
                    if (Environment.getInstance().hasHardKeyboard() && imeService.showCandidatesForHardkeyboard())
                        return engineKeyHandler.processKey(keyCode, null);
                    else
                        return false;
                }
                return engineKeyHandler.processKey(keyCode, null);
            } else if (keyCode == 39) {
                if (inputModeManager.isPinyinMode() && !decodeHelper.isSpellEmpty()) {
                    return engineKeyHandler.processKey(keyCode, null);
                }
            }
        } else {
            if (keyCode == 0) {
                return commitSimpleText(event.getCharacters());
            }
        }
        return commitSimpleText(String.valueOf((char) keyCode));
    }

    /**
     * Only when the key is KEYCODE_LAN_SWITCH_XT316 and PhoneInfoUtils.isMotoXT316 holds: with alt
     * it switches keyboard type, without alt the input method, and it reports handled either way.
     */
    private boolean handleMotoXt316Key(int keyCode, KeyEvent event) {
        if (keyCode == KeyCode.KEYCODE_LAN_SWITCH_XT316 && PhoneInfoUtils.isMotoXT316()) {
            if (event.isAltPressed()) {
                functionKeyHandler.processKey(KeyCode.KEYCODE_SWITCH_KEYBOARD_TYPE, 0);
            } else {
                functionKeyHandler.processKey(KeyCode.KEYCODE_SWITCH_METHOD, 0);
            }
            return true;
        }
        return false;
    }

    @Override
    public void setOnPageChangeEventListener(OnPageChangeEventListener listener) {
        functionKeyHandler.setOnPageChangeEventListener(listener);
    }

    @Override
    public void setOnEngineResultChangeListener(OnContentChangeListener listener) {
        decodeHelper.setOnEngineResultChangeListener(listener);
    }

    @Override
    public void setCandidateSelectedPos(int pos, boolean toStatic) {
        decodeHelper.setCandidateSelectedPos(pos, toStatic);
    }

    @Override
    public void setCandidatePageEnd(int id, int globalId) {
        decodeHelper.setCandidatePageEnd(id, globalId);
    }

    @Override
    public void setComposingCursorIndex(int cursorPos) {
        decodeHelper.setComposingCursorIndex(cursorPos);
    }

    @Override
    public void cancelCandidateSelected(boolean excludeStatic) {
        decodeHelper.cancelCandidateSelected(excludeStatic);
    }

    @Override
    public boolean isEnglishInput() {
        return inputModeManager.isEnglishInput();
    }

    /**
     * Non-English input always gives false; in English input, Input_Type values 2 and 3 count as
     * upper case and all others as lower.
     */
    @Override
    public boolean isUpperCase() {
        if (!isEnglishInput()) {
            return false;
        }
        boolean upper = false;
        byte caseMode = inputModeManager.getSubInputMode(InputModeType.Input_Type);
        if (caseMode == 3
                || caseMode == 2) {
            upper = true;
        }
        return upper;
    }

    /**
     * Delete and Recover build a confirmation message from the matching format string with the
     * word inserted; the word is changed only when the positive button is pressed. AttachContact
     * opens contact operations instead, and Unaltered shows nothing.
     */
    private void showCandidateLongPressDialog(final int index, final String item, final CandidateLongPressHandleStatus longPressStatus) {
        String msgFormat = null;
        switch (longPressStatus) {
            case Delete:
                msgFormat = context.getString(R.string.dialog_message_delete_user_word);
                break;
            case Recover:
                msgFormat = context.getString(R.string.dialog_message_recover_user_word);
                break;
            case AttachContact:
                ContactInsert contactInsert = new ContactInsert(context, decodeHelper, imeService);
                contactInsert.showContactsOperation(index, item);
                return;
            case Unaltered:
            default:
                return;
        }

        String title = context.getString(R.string.dialog_title_manage_user_word);
        // msgFormat is set here, because every case that leaves it null returns before this line.
        String message = String.format(msgFormat, item);
        AlertDialog dialog =
                (AlertDialog) DialogBuilder.createDecisionDialog(context, title, message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    decodeHelper.manageUserWord(index, item, longPressStatus);
                                }
                            }
                        });
        imeService.showDialog(dialog);
    }

    /**
     * Returns true for any status other than Unaltered, when a dialog or contact menu has been
     * opened. The dialog's answer arrives later through its click listener, not through this
     * return value.
     */
    @Override
    public boolean manageCandidateWord(int index, String item) {
        CandidateLongPressHandleStatus longPressStatus =
                decodeHelper.getLongPressHandlStatus(index, item);
        // 弹出夹子菜单和弹出删除用户词条提示
        showCandidateLongPressDialog(index, item, longPressStatus);
        return (longPressStatus != CandidateLongPressHandleStatus.Unaltered);
    }

    @Override
    public boolean isSpeechRecognizerRunning() {
        return functionKeyHandler.isSpeechRecognizerRunning();
    }

}
