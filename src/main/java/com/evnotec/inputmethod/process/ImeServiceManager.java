/*
 * Coordinates an Android input method service with its key processor, input-mode manager, layout
 * manager, gesture manager and screen-reader helpers, and keeps the editor's composing (preinput)
 * text in step with them. The host service drives lifecycle calls in order: startInput,
 * startInputView, then updateSelection and processKeyEvent while typing, then finishInputView or
 * finishInput, both of which funnel into hideWindow to reset state. Collaborators are injected
 * after construction, so setKeyActionProcessor and setInputModeManager must run before
 * setInputMethodService, setSmartDecode and createRealInputView, which call into both.
 * createRealInputView rebuilds the layout and registers it for mode, content, engine and page
 * events, while a looper-bound handler runs delayed screen-reader announcements.
 */
package com.evnotec.inputmethod.process;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evnotec.inputmethod.adapter.interfaces.AdapterService;
import com.evnotec.inputmethod.adapter.manager.AdapterManager;
import com.evnotec.inputmethod.business.inputdecode.PreinputType;
import com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode;
import com.evnotec.inputmethod.newui.control.impl.InputLayoutManager;
import com.evnotec.inputmethod.newui.control.impl.ViewFocusManager;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.control.interfaces.OnFullscreenModeChangeListener;
import com.evnotec.inputmethod.newui.entity.constants.DataContentType;
import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.process.impl.FunctionKeyHandler;
import com.evnotec.inputmethod.process.impl.ModifiedMetaKeyHelper;
import com.evnotec.inputmethod.process.interfaces.IImeService;
import com.evnotec.inputmethod.process.interfaces.KeyProcessor;
import com.evnotec.inputmethod.process.interfaces.OnEngineModeChangeListener;
import com.evnotec.inputmethod.setting.Settings;
import com.evnotec.inputmethod.talkback.TTSManager;
import com.evnotec.inputmethod.talkback.TalkbackHelper;
import com.evnotec.inputmethod.talkback.TalkbackManager;
import com.evnotec.speechrecognizer.DisplayUtils;
import net.evnotec.inputmethod.utils.ImeServiceHelper;
import com.evnotec.util.PhoneInfoUtils;
import com.evnotec.util.ScreenBroadcastReceiver;
import com.evnotec.util.log.Logging;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 代表输入法，处理键盘事件和TTS
 */
public class ImeServiceManager implements IImeService, DialogInterface.OnDismissListener,
        PopupWindow.OnDismissListener, OnEngineModeChangeListener, OnFullscreenModeChangeListener {

    /**
     * Holds the most recently constructed manager; getInstance returns null until a constructor
     * has run.
     */
    private static ImeServiceManager instance;

    private Context context;
    private InputMethodService inputMethodService;
    private Dialog dialog;
    private PopupWindow popupWindow = null;
    /**
     * Injected through setKeyActionProcessor; most typing, candidate and speech calls are
     * forwarded to it, so it must be set before any of them.
     */
    private KeyProcessor keyProcessor;
    private InputLayoutManager inputLayoutManager;
    private ScreenBroadcastReceiver screenReceiver;
    private InputModeManager inputModeManager;
    private TTSManager ttsManager;
    private TalkbackManager talkbackManager;

    private ViewFocusManager viewFocusManager;

    private GestureProcessManager gestureProcessManager;
    private AdapterService adapterService;
    private UIHandler uiHandler;
    /**
     * Event time of the last ACTION_DOWN seen by handleCursorKey, used to tell short volume
     * presses (key up within 1000 ms) from long ones.
     */
    private long lastKeyDownTime;

    private boolean statusIconShown;

    private Toast toast;

    /**
     * Set just before a dialog is shown and cleared on dismissal, so isDialogShowing reports true
     * even before the dialog window itself reports showing.
     */
    private boolean dialogShowing;

    private SmartDecode smartDecode;

    public static final int ACTION_START_SPEECH = 201;
    public static final int ACTION_COMMIT_TEXT = 202;
    public static final int ACTION_SHOW_INPUT_METHOD = 205;
    public static final int ACTION_HIDDEN_INPUT_METHOD = 206;
    public static final int ACTION_DOUBLE_CLICK = 207;
    public static final int ACTION_DOUBLE_CLICK_FINISH = 208;

    /**
     * 构造函数
     * 
     * @param context
     */
    public ImeServiceManager(Context context) {
        this.context = context;
        viewFocusManager = new ViewFocusManager();

        environment = Environment.getInstance();
        // The handler binds to the looper of the constructing thread, so the manager must be built
        // on a thread that has one.
        uiHandler = new UIHandler(this);
        talkbackManager = new TalkbackManager(context);

        adapterService = new AdapterManager(context);
        adapterService.installAdapterService();

        // Talkback resources are created here only when accessibility is already on;
        // startInputView separately calls init when the talkback manager reports it has not been
        // initialised.
        if (talkbackManager.accessibilityEnable(getContext())) {
            talkbackManager.create();
        }
        // Published after the constructor's own setup; the injected collaborators are still null
        // at this point.
        instance = this;
    }

    public static ImeServiceManager getInstance() {
        return instance;
    }

    /**
     * 当前输入模式, 见
     * {@link SmartDecode#setInputMode(int)}
     */
    private int currentInputMode;

    /**
     * Incremented by startInput and zeroed by finishInput; startInputView treats a count above one
     * with an invalid editor as a stale start and hides the keyboard.
     */
    private int pendingStartCount; // 延迟启动输入法计数器
    /**
     * Non-null only while composing text set through setPreinputText is still open in the editor;
     * getPreinputText and isPreinputText expose it only for PreinputType.MATCH.
     */
    private String preinputText; // 记录预输入的内容

    /**
     * Length of the composing region last reported by updateSelection; a later report of the same
     * length is taken as the cue to commit the composition.
     */
    private int preinputLength;

    /**
     * Shared device state, queried for hard-keyboard presence and screen orientation.
     */
    private Environment environment;

    public void hideInputWindow() {
    }

    @Override
    public void changCursorChangeListenerState(int state) {
        keyProcessor.changCursorChangeListenerState(state);
    }

    @Override
    public void clearCandidate() {
        keyProcessor.clearCandidate();
    }

    @Override
    public void clearEditBox() {
        // Selects all text through the context-menu action and then sends a delete key, so the
        // whole field is erased; nothing happens without a live connection.
        InputConnection ic = inputMethodService.getCurrentInputConnection();
        if (ic != null) {
            ic.performContextMenuAction(android.R.id.selectAll);
            inputMethodService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        }
    }

    @Override
    public void clearMetaState(int states) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.clearMetaKeyStates(states);
        }
    }

    @Override
    public void clearPreinputStatus() {
        preinputText = null;
        preinputLength = 0;
    }

    /**
     * 提交预输入的字符串
     * 
     * @see #preinputText
     */
    @Override
    public void commitPreinputText() {
        // The length is reset first, so it is cleared even when nothing is composing.
        preinputLength = 0;
        if (preinputText == null) {
            return;
        }

        // finishComposingText leaves the composed characters in the field and only ends the
        // composing span; preinputText is cleared only when a service is attached.
        if (inputMethodService != null) {
            InputConnection ic = inputMethodService.getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
            preinputText = null;
        }

    }

    @Override
    public void commitSimpleText(String text) {
        keyProcessor.commitSimpleText(text);
    }

    @Override
    public void commitText(String text, int newCursorPosition) {
        // Null text is ignored entirely, leaving the preinput state untouched.
        if (text != null) {
            InputConnection ic = inputMethodService.getCurrentInputConnection();
            if (ic != null) {
                // The key processor is notified before the commit. The text is committed with
                // cursor position 1, which places the cursor after it, and under the platform's
                // rules it replaces any active composing region.
                keyProcessor.onStartInputView();
                ic.commitText(text, 1);
            }

            // Committed text consumes the composing region, so the preinput record is dropped.
            clearPreinputStatus();
        }
    }

    @Override
    public void commitTextWithPreinput(String text, int newCursorPosition) {
        // Only a cursor position of 0 finalises the open composition first, so the new text lands
        // after it; any other value lets commitText replace the composing region.
        boolean shouldClear = newCursorPosition == 0;
        if (shouldClear) {
            commitPreinputText();
        }
        commitText(text, newCursorPosition);
    }

    public void configurationChanged(int appPrivateCommand, boolean defaultImeVisible) {
        // The layout adapts and the open composition is finalised before the mode manager sees the
        // change; candidates are cleared after that.
        if (inputLayoutManager != null) {
            inputLayoutManager.configurationChange();
        }
        commitPreinputText();
        inputModeManager.configurationChange(appPrivateCommand, defaultImeVisible);
        keyProcessor.clearCandidate();
        // When appPrivateCommand has the value-2 bit set, input modes are reset, the status icon
        // is hidden on soft-keyboard devices, and meta states are cleared both in the editor (mask
        // 7) and in ModifiedMetaKeyHelper.
        if ((appPrivateCommand & 2) != 0) {
            inputModeManager.reset();

            if (!Environment.getInstance().hasHardKeyboard() && statusIconShown) {
                inputMethodService.hideStatusIcon();
                statusIconShown = false;
            } else {
                inputMethodService.isInputViewShown();
            }

            InputConnection ic = getInputConnection();
            if (ic != null) {
                ic.clearMetaKeyStates(7);
            }
            ModifiedMetaKeyHelper.resetAllMetaState();
        }
        // Key highlights and any dialog are reset whatever the command bits are.
        resetAllKey();
        dismissDialog();
    }

    /**
     * With a hard keyboard, the full input layout is placed in the candidates area; otherwise no
     * candidates view is supplied and the layout comes from createInputView.
     */
    public View createCandidateView() {
        if (hasHardKeyboard()) {
            return createRealInputView();
        }
        return null;
    }

    public View createInputView() {
        // Both branches build a fresh layout through createRealInputView, which also stores it in
        // inputView.
        if (isSoftKeyboardRequired()) {
            return createRealInputView();
        } else {
            inputView = createRealInputView();
        }
        return inputView;
    }

    private View inputView;

    public View createRealInputView() {
        // Tears down the current layout, then makes sure the TTS manager exists and builds a new
        // gesture manager before the layout that depends on it.
        destroyInputLayout();
        initTTSManager();
        initGestureProcessManager();

        if (inputLayoutManager != null) {
            inputLayoutManager.destroy();
            inputLayoutManager = null;
        }
        // The new layout becomes the listener for mode, content, engine-result and page events in
        // place of the old one, so keyProcessor and inputModeManager must already be injected.
        inputLayoutManager = new InputLayoutManager(context, talkbackManager, inputModeManager,
                keyProcessor, viewFocusManager, gestureProcessManager);
        inputLayoutManager.setGestureManager(gestureProcessManager);
        inputModeManager.setOnInputModeChangeListener(inputLayoutManager);
        inputModeManager.setOnContentChangeListener(inputLayoutManager);
        keyProcessor.setOnEngineResultChangeListener(inputLayoutManager);
        keyProcessor.setAdapterService(adapterService);
        keyProcessor.setTalkbackManager(talkbackManager);
        keyProcessor.setOnPageChangeEventListener(inputLayoutManager);
        inputView = inputLayoutManager.getInputView();
        inputLayoutManager.forbidTalkbackFocus();
        if (talkbackManager != null) {
            talkbackManager.setImeServiceManager(this);
        }
        return inputView;
    }

    /**
     * 输入法销毁
     */
    public void destroy() {

        // finishInput runs hideWindow, which still uses keyProcessor and inputModeManager, so the
        // key processor is destroyed only afterwards.
        dismissDialog();
        dismissPopupWindow();
        finishInput();
        destroyInputLayout();
        hideInputWindow();

        keyProcessor.destroy();

        if (ttsManager != null) {
            ttsManager.release();
        }

        if (talkbackManager.accessibilityEnable(getContext())) {
            talkbackManager.hideWindow();
        }

        // The receiver is unregistered only when one has been set.
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
        }

        talkbackManager.destroy();
    }

    public void destroyInputLayout() {
        if (inputLayoutManager != null) {
            inputLayoutManager.destroy();
        }
    }

    @Override
    public boolean dismissDialog() {
        // Returns true only when a dialog was showing or flagged as showing; the flag is cleared
        // before dismiss so that later checks see the dialog as closed.
        boolean bDismiss = false;
        if (isDialogShowing()) {
            dialogShowing = false;
            dialog.dismiss();
            bDismiss = true;
        }
        return bDismiss;
    }

    @Override
    public void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Lifecycle counters; only their sum is used, by isInputStateChanged, to spot an unusual
     * sequence of start, finish and hide calls.
     */
    private int finishInputCount;
    private int startInputCount;
    private int finishInputViewCount;
    private int hideWindowCount;

    public void finishInput() {
        // After this reset, a single following startInput leaves the count at one, so
        // startInputView does not treat it as a stale start.
        finishInputCount++;
        pendingStartCount = 0; // 结束输入时，重置未决启动事件计数器
        hideWindow();

        // The status icon is dropped only on hard-keyboard devices where it is marked as shown.
        if (environment.hasHardKeyboard() && statusIconShown) {
            inputMethodService.hideStatusIcon();
            statusIconShown = false;
        }
    }

    public void finishInputView() {
        finishInputViewCount++;
        hideWindow();
    }

    /**
     * This and the other size getters delegate to the layout, so they need a layout already built
     * by createRealInputView.
     */
    @Override
    public int getCandidateHeight() {
        return inputLayoutManager.getCandidateHeight();
    }

    @Override
    public int getComposingHeight() {
        return inputLayoutManager.getComposingHeight();
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public int getDisplayHeight() {
        return inputLayoutManager.getDisplayHeight();
    }


    @Override
    public EditorInfo getEditorInfo() {
        return inputMethodService.getCurrentInputEditorInfo();
    }

    @Override
    public InputMethodService getImeService() {
        return inputMethodService;
    }

    @Override
    public InputConnection getInputConnection() {
        return inputMethodService.getCurrentInputConnection();
    }

    @Override
    public int getInputHeight() {
        return inputLayoutManager.getInputHeight();
    }

    @Override
    public InputLayoutManager getInputLayoutManager() {
        return inputLayoutManager;
    }

    @Override
    public InputModeManager getInputModeManager() {
        return inputModeManager;
    }

    @Override
    public View getInputView() {
        return inputView;
    }

    @Override
    public int getInputWidth() {
        return inputLayoutManager.getInputWidth();
    }

    public KeyProcessor getKeyActionProcessor() {
        return keyProcessor;
    }

    @Override
    public int getKeyboardHeight() {
        return inputLayoutManager.getKeyboardHeight();
    }

    @Override
    public String getLayoutTag() {
        return inputLayoutManager.getLayoutTag();
    }

    @Override
    public int getMenuOffsetX() {
        return inputLayoutManager.getMenuOffsetX();
    }

    @Override
    public String getPreinputText(PreinputType type) {
        if (type == PreinputType.MATCH) {
            return preinputText;
        }
        return null;
    }

    public TalkbackManager getTalkbackManager() {
        return talkbackManager;
    }

    public void handleVolumChanged(int type) {
        keyProcessor.handleVolumChanged(type);
    }

    @Override
    public void hideSoftWindow() {
        // On a real hard keyboard the window is hidden directly before the hide request; both
        // calls are skipped when no service is attached.
        if (inputMethodService != null) {
            if (environment.hasRealHardKeyboard()) {
                inputMethodService.hideWindow();
            }
            inputMethodService.requestHideSelf(0);
        }
    }

    /**
     * Central reset shared by finishInput and finishInputView. The composition is finalised before
     * candidates and modes are cleared, so typed text stays in the editor.
     */
    public void hideWindow() {
        hideWindowCount++;
        commitPreinputText();
        keyProcessor.resetSpeechTextMatch();
        keyProcessor.clearCandidate();
        inputModeManager.reset();
        viewFocusManager.onFocusClear();
        if (inputLayoutManager != null) {
            inputLayoutManager.hideLayout();
            inputLayoutManager.recycle();
        }
        // Sending the speech-cancel function key stops any recognition in progress.
        keyProcessor.onFunctionKey(KeyCode.KEYCODE_SPEECH_CANCEL, 0);
        // 清空预匹配文本
        preinputText = null;
        // 关闭对话框
        dismissDialog();
        dismissPopupWindow();
        keyProcessor.resetMultiAdapterKey();
        // Screen-reader input is hidden only if startInputView started it, and the flag is cleared
        // so the next startInputView starts it again.
        if (talkbackManager.accessibilityEnable(getContext()) && talkbackInputStarted) {
            talkbackManager.hideWindow();
            talkbackInputStarted = false;
        }

        if (gestureProcessManager != null) {
            gestureProcessManager.hideWindow();
        }
    }

    @Override
    public boolean isCandidateListEmpty() {
        return keyProcessor.isCandidateListEmpty();
    }

    /**
     * 对话框是否正显示?
     */
    public boolean isDialogShowing() {
        // Because && binds tighter than ||, this is true when the dialog window reports showing or
        // when the dialogShowing flag is set.
        return dialog != null && dialog.isShowing() || dialogShowing;
    }

    @Override
    public boolean isInputViewShown() {
        // With a hard keyboard the layout may sit in the candidates area instead, so the view's
        // own visibility is checked when the service reports the input view hidden; it returns
        // false if neither holds.
        if (environment.hasHardKeyboard()) {
            boolean shown = inputMethodService.isInputViewShown();
            if (shown) {
                return true;
            }
            if (inputView != null) {
                return inputView.isShown();
            }
        } else {
            return inputMethodService.isInputViewShown();
        }
        return false;
    }

    /**
     * 判断{@link #inputView}是否可用（已显示且窗口令牌存活）
     */
    public boolean isInputViewTokenAlive() {
        // Requires the view to be on screen with a live window token, which showDialog and
        // showMenuAtLocation check before attaching windows to it.
        return inputView != null && inputMethodService != null && inputView.isShown()
                && inputView.getWindowToken() != null && inputView.getWindowToken().isBinderAlive();
    }

    public boolean isInputWindowViewValid() {
        // True only for portrait soft-keyboard use with the input-window setting on; on
        // soft-keyboard devices it is the exact complement of isSoftKeyboardRequired.
        return !environment.hasHardKeyboard() && Settings.isInputWindowEnable()
                && !environment.isScreenLandscape();
    }

    @Override
    public boolean isPreinputText(PreinputType type) {
        return type == PreinputType.MATCH && preinputText != null;
    }

    @Override
    public boolean isTbStart() {
        return talkbackManager.accessibilityEnable();
    }

    @Override
    public void launchActivity(Class<?> appCls) {
        Intent intent = new Intent(inputMethodService, appCls);
        launchActivity(intent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Registered on dialogs shown through showDialog, so the flag follows the dialog when the
        // user closes it.
        dialogShowing = false;
    }

    @Override
    public void onDismiss() {
        // Runs when a popup shown with updateImeParam closes: the input state switches back to 1,
        // the layout is told the menu state changed, and the popup reference is dropped.
        switchToNormalInputState();
        if (inputLayoutManager != null) {
            inputLayoutManager.onContentChanged(DataContentType.MENU_WINDOW_STATE);
        }
        popupWindow = null;
    }

    @Override
    public void onEngineModeChange(int inputEngine, int engineMode) {
        handleEngineModeChange(inputEngine, engineMode);
    }

    public void onResultForSimulation(List<String> result) {
        keyProcessor.simulateSetHcrCandidateList(result, true);
    }

    @Override
    public void onInputModeChange(int inputMode, int imeMode) {
    }

    public boolean processKeyEvent(int keyCode, KeyEvent event) {
        // Any key other than left or right Shift or Alt closes an open popup menu.
        if (keyCode != KeyEvent.KEYCODE_SHIFT_LEFT && keyCode != KeyEvent.KEYCODE_SHIFT_RIGHT
                && keyCode != KeyEvent.KEYCODE_ALT_LEFT && keyCode != KeyEvent.KEYCODE_ALT_RIGHT) {
            dismissPopupWindow();
        }
        // Volume keys claimed by handleCursorKey during screen-reader input are not passed on to
        // the key processor.
        if (handleCursorKey(keyCode, event)) {
            return true;
        }

        return keyProcessor.processKeyEvent(keyCode, event);
    }

    @Override
    public void resetAllKey() {
        if (inputLayoutManager != null) {
            inputLayoutManager.resetAll();
        }
    }

    @Override
    public void resetAllKeyPress() {
        if (inputLayoutManager != null) {
            inputLayoutManager.reset();
        }
    }

    @Override
    public void resetGestureSelect() {
        gestureProcessManager.stopSelect();
    }

    public void resetInputLayout() {
        if (inputLayoutManager != null) {
            inputLayoutManager.resetInputLayout();
        }
        if (keyProcessor != null) {
            keyProcessor.updateLayout();
        }
    }

    @Override
    public void sendKeyChar(char ch) {
        inputMethodService.sendKeyChar(ch);
    }

    @Override
    public void sendKeyEvent(int code) {
        inputMethodService.sendDownUpKeyEvents(code);
    }

    public void setContext(Context context) {
        keyProcessor.setInputModeManager(inputModeManager);
    }

    /**
     * @param info
     */
    public void setEditorInfo(EditorInfo info, boolean restarting) {
        // The mode manager reports whether the editor change needs fresh candidates, and the
        // candidate list is cleared only in that case.
        if (inputModeManager.setEditorInfo(info, restarting)) {
            clearCandidate();
        }
    }

    public void setInputMethodService(InputMethodService inputMethodService) {
        // keyProcessor and inputModeManager must be injected before this call, since it hands the
        // mode and focus managers to the key processor.
        this.inputMethodService = inputMethodService;
        keyProcessor.setInputModeManager(inputModeManager);
        keyProcessor.setViewFocusManager(viewFocusManager);
    }

    public void setInputModeManager(InputModeManager inputModeManager) {
        this.inputModeManager = inputModeManager;
    }

    public void setKeyActionProcessor(KeyProcessor keyProcessor) {
        this.keyProcessor = keyProcessor;
    }

    @Override
    public void setKeySelected(int key, boolean selected) {
        // Key 0 is ignored, as is any call made before a layout exists.
        if (key == 0) {
            return;
        }
        if (inputLayoutManager != null) {
            inputLayoutManager.setKeySelected(key, selected);
        }
    }


    /**
     * 设置预输入的单词
     * 
     * @param text 具体预输入单词
     * @param newCursorPosition
     */
    @Override
    public void setPreinputText(String text, int newCursorPosition, PreinputType type) {
        // Replaces the composing region with the text and leaves the cursor after it, clears the
        // meta states in mask 247, records the text and resets the mode manager's selection flag;
        // null text changes nothing.
        if (text != null) {
            InputConnection ic = inputMethodService.getCurrentInputConnection();
            if (ic != null) {
                ic.setComposingText(text, 1);
            }
            clearMetaState(247);
            preinputText = text;
            inputModeManager.setSelected(false);
        }
    }

    public void setSmartDecode(SmartDecode smartDecode) {
        // Registers this manager for engine-mode changes, which flow through
        // handleEngineModeChange into updateSmartSoftInputMode; keyProcessor and inputModeManager
        // must already be set.
        this.smartDecode = smartDecode;
        keyProcessor.setSmartDecoder(smartDecode);
        inputModeManager.setOnEngineModeChangeListener(this);
    }

    @Override
    public void setSpeechCandidateList(ArrayList<String> candidateList) {
        keyProcessor.setSpeechCandidateList(candidateList);
    }

    public void setSpeechRecordTitle() {
        keyProcessor.setSpeechRecordTitle();
    }

    public void setSpeechWatingTitle() {
        keyProcessor.setSpeechWatingTitle();
    }

    @Override
    public boolean showCandidatesForHardkeyboard() {
        // A hard-keyboard session may begin before any view exists, so one is built on demand and
        // installed as the candidates view.
        if (inputView == null) {
            inputMethodService.setCandidatesView(createRealInputView());
        }

        // The candidates area is shown only for a valid editor, and the return value tells the
        // caller whether it was.
        if (ImeServiceHelper.isEditorInfoValid(getEditorInfo())) {
            setEditorInfo(getEditorInfo(), true);
            inputMethodService.setCandidatesViewShown(true);
            return true;
        }
        return false;
    }

    @Override
    public void showDialog(Dialog dialog) {
        showDialog(dialog, true);
    }

    @Override
    public void showMenuAtLocation(View parentLayout, PopupWindow popup, int gravity, int x, int y,
            boolean updateImeParam) {
        // The popup is not shown without a live input-window token or while a dialog is up.
        if (!isInputViewTokenAlive()) {
            return;
        }
        if (isDialogShowing()) {
            return;
        }
        popupWindow = popup;
        popup.showAtLocation(parentLayout, gravity, x, getAdjustedMenuOffsetY(y));
        // Only with updateImeParam does this manager receive the popup's dismissal, so only then
        // does onDismiss restore the input state.
        if (updateImeParam) {
            popup.setOnDismissListener(this);
            inputLayoutManager.onContentChanged(DataContentType.MENU_WINDOW_STATE);
            inputLayoutManager.resume();
        }
    }

    @Override
    public void showToastTip(int id) {
        showToastTip(context.getString(id));
    }

    @Override
    public void showToastTip(String msg) {
        // The returned Toast replaces the stored one and is passed back on the next call.
        toast = DisplayUtils.showToastTip(context, toast, msg);
    }

    public boolean simulateKeyEvent(int key) {
        if (key == 0) {
            return false;
        }
        return inputLayoutManager != null ? inputLayoutManager.simulateKeyEvent(key) : false;
    }

    public void speakHide() {
        // Runs only when accessibility is on and the talkback manager has been initialised.
        if (talkbackManager.accessibilityEnable(getContext()) && talkbackManager.mHasInitTalkbackManager) {
            talkbackManager.finishInputView();
        }
    }

    @Override
    public void speechText(String text, boolean interrupt) {
        ttsManager.speak(text, interrupt);
    }

    public void startInput(EditorInfo info) {
        // startInputCount feeds isInputStateChanged, and pendingStartCount marks a start not yet
        // matched by finishInput.
        startInputCount++;
        pendingStartCount += 1; // 输入法尝试启动 计数器
        if (environment.hasHardKeyboard()) {
            // 实体键盘下编辑框无效时隐藏已显示的软键盘
            if (isInputViewShown() && !ImeServiceHelper.isEditorInfoValid(info)) {
                hideSoftWindow();
            }
        }

        // Soft-keyboard devices receive their editor info later, in startInputView.
        if (environment.hasHardKeyboard()) {
            setEditorInfo(info, false);
        }
        ModifiedMetaKeyHelper.resetAllMetaState(); // 重置修饰键状态
        preinputText = null; // 清空预输入标记
    }

    // 读屏输入视图是否已启动
    private boolean talkbackInputStarted;

    public void startInputView(EditorInfo info, boolean restarting) {
        
        // A second or later start without finishInput, on an invalid editor, only hides a visible
        // keyboard and stops. Example: startInput called twice with no finishInput leaves a count
        // of 2, so an invalid editor returns here.
        if (!ImeServiceHelper.isEditorInfoValid(info) && pendingStartCount > 1) {
            if (isInputViewShown()) {
                hideSoftWindow();
            }
            return;
        }
        
        // On a fresh start, the screen reader is initialised once. A layout announcement is
        // scheduled after 500 ms when the lifecycle sum looks unusual, and the fullscreen-gesture
        // toggle is scheduled after 100 ms unless accessible mode is on.
        if (!restarting) {
            if (!talkbackManager.mHasInitTalkbackManager) {
                talkbackManager.init(getContext(), getInputView());
                talkbackManager.setImeServiceManager(this);
            }
            if (isInputStateChanged(finishInputViewCount, finishInputCount, startInputCount, hideWindowCount)) {
                uiHandler.sendEmptyMessageDelayed(MSG_ANNOUNCE_CURRENT_LAYOUT, 500);
            }
            if (!FunctionKeyHandler.sAccessibleMode) {
                uiHandler.sendEmptyMessageDelayed(MSG_TOGGLE_FULLSCREEN_GESTURE, 100);
            }
        }
        if (talkbackManager.accessibilityEnable(getContext()) && !talkbackInputStarted) { // 如果无障碍模式开启并且读屏没起动
            talkbackInputStarted = true;
            talkbackManager.startInputView();
        }

        setEditorInfo(info, true); // 设置编辑框内容

        if (inputMethodService.isInputViewShown()) {
            inputMethodService.setCandidatesViewShown(true);
        }

        // The engine re-decodes before the gesture and key processors are told the view has
        // started.
        keyProcessor.decodeAnew();
        if (gestureProcessManager != null) {
            gestureProcessManager.onStartInputView();
        }
        if (keyProcessor != null) {
            keyProcessor.onStartInputView();
        }
    }

    @Override
    public void startTB() {
        talkbackManager.hideWindow();
    }

    @Override
    public void stopTB() {
        talkbackManager.startInputView();
    }

    public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
            int newSelEnd, int candidatesStart, int candidatesEnd) {

        // Compares the composing length with the one recorded on the previous call. Example:
        // candidatesStart 5 and candidatesEnd 8 give 3; with preinputLength 0 it is stored as 3,
        // and a next report of 3 commits and clears candidates (except in English mode with layout
        // submode 2), then resets it to 0. A zero-length region leaves the stored length alone.
        int newLength = candidatesEnd - candidatesStart;
        if (newLength != 0) {
            if (newLength - preinputLength == 0) {
                // 英文严格布局下选择后不清空预输入
                if (!inputModeManager.isEnglishMode() || inputModeManager.getSubInputMode(InputModeType.Input_Layout) != 2) {
                    commitPreinputText();
                    clearCandidate();
                }

                preinputLength = 0;
            } else {
                preinputLength = newLength;
            }
        }
        // The key processor always sees the selection change, after any commit above.
        keyProcessor.updateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);

    }

    /**
     * <p>
     * Update inputmode and inputmode's decoder to support smart decode
     *
     * @return 1 if the decoder accepted the mode, 0 if it rejected it, -1 if no mode was chosen
     */
    protected int updateSmartSoftInputMode(int inputEngine, int engineMode, boolean hasHardware) {
        // Starts at 20, which remains the result for engine 4 with a mode other than 2 or 4.
        int decodeMode = 20;

        // Engine 1 starts at 8 when the shuangpin setting is nonzero and at 1 otherwise, then ORs
        // in flags by engine mode and settings. Example: shuangpin off, mode 2, correction and mix
        // input on, no hardware keyboard gives 1 | 4 | 0x30 = 53.
        if (inputEngine == 1) {
            boolean shuangpinOn = Settings.getShuangpinSetting() != 0;
            decodeMode = shuangpinOn ? 8 : 1;
            if (engineMode == 1) {
                if (!Settings.isMixInputEnable()) {
                    decodeMode |= 0x10;
                } else {
                    decodeMode = decodeMode | 4 | 0x10;
                }
            } else if (engineMode == 2) {
                if (Settings.isCorrectionEnable() && Settings.isMixInputEnable() && !hasHardware) {
                    if (!shuangpinOn) {
                        decodeMode = decodeMode | 4 | 0x30;
                    } else {
                        decodeMode |= 4;
                    }
                } else if (Settings.isCorrectionEnable() && !hasHardware) {
                    if (!shuangpinOn) {
                        decodeMode |= 0x30;
                    }
                } else if (Settings.isMixInputEnable()) {
                    decodeMode = decodeMode | 4 | 0;
                } else {
                    decodeMode |= 0;
                }
            } else if (engineMode == 4) {
                if (Settings.isMixInputEnable()) {
                    decodeMode = decodeMode | 4 | 0x20;
                } else {
                    decodeMode |= 0x20;
                }
            } else {
                if (!Settings.isMixInputEnable()) {
                    decodeMode |= 0x10;
                } else {
                    decodeMode = decodeMode | 4 | 0x10;
                }
            }
        } else if (inputEngine == 4) {
            // For engine 4, mode 2 gives 52 with correction on and no hardware keyboard, and 4
            // otherwise; mode 4 gives 36.
            if (engineMode == 2) {
                if (Settings.isCorrectionEnable() && !hasHardware) {
                    decodeMode = 52;
                } else {
                    decodeMode = 4;
                }
            } else if (engineMode == 4) {
                decodeMode = 36;
            }
        } else if (inputEngine == 2) {
            decodeMode = 66;
        } else {
            decodeMode = 17;
        }

        // The mode is recorded before the decoder is asked, so currentInputMode holds the
        // requested value even when setInputMode returns false and 0 is returned.
        if (decodeMode != 0) {
            currentInputMode = decodeMode;
            boolean result = smartDecode.setInputMode(decodeMode);
            if (result) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    private void initGestureProcessManager() {
        // Built fresh for each layout and wired to this manager, the talkback manager, the focus
        // manager and the key processor, so keyProcessor must already be set.
        gestureProcessManager = new GestureProcessManager(context, this);
        gestureProcessManager.setTalkbackAction(talkbackManager);
        gestureProcessManager.setViewFocusManager(viewFocusManager);
        gestureProcessManager.setKeyProcessor(keyProcessor);
        gestureProcessManager.setTtsManager(talkbackManager);
    }

    private void initTTSManager() {
        // Created once and reused across layout rebuilds; destroy releases it.
        if (ttsManager == null) {
            ttsManager = new TTSManager(context, talkbackManager);
        }
    }

    private boolean hasHardKeyboard() {
        return environment.hasHardKeyboard();
    }

    private boolean isSoftKeyboardRequired() {
        // required when there is no hard keyboard and the input window is off or the screen is landscape
        return !environment.hasHardKeyboard()
                && (!Settings.isInputWindowEnable()
                || Settings.isInputWindowEnable() && environment.isScreenLandscape());
    }

    private static final int MSG_TOGGLE_FULLSCREEN_GESTURE = 2;
    private static final int MSG_ANNOUNCE_CURRENT_LAYOUT = 1;

    static class UIHandler extends Handler {

        /**
         * The weak reference lets a queued delayed message outlive the manager without keeping it
         * reachable; once it is collected, handleMessage drops the message.
         */
        private WeakReference<ImeServiceManager> managerRef;

        public UIHandler(ImeServiceManager manager) {
            super(Looper.myLooper());
            this.managerRef = new WeakReference<ImeServiceManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ImeServiceManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ANNOUNCE_CURRENT_LAYOUT:
                    manager.announceCurrentLayout();
                    break;
                case MSG_TOGGLE_FULLSCREEN_GESTURE:
                    manager.toggleFullscreenGesture();
                    break;
            }
        }

    }

    private void toggleFullscreenGesture() {

        TalkbackHelper helper = TalkbackHelper.getInstance(context);
        // Reads the accessible-mode flag again when the delayed message runs. When the flag is
        // off, the gesture area is removed and touch exploration starts; when it is on, the area
        // is shown and exploration stops. Each path speaks its own announcement, interrupting
        // current speech.
        if (!FunctionKeyHandler.sAccessibleMode) {
            this.inputLayoutManager.dismissGestureArea();
            this.inputLayoutManager.setNeedShowGestureArea(false);
            helper.startTouchExploration();
            helper.speakWithInterrupt("半屏");
        } else {
            this.inputLayoutManager.showGestureArea();
            this.inputLayoutManager.setNeedShowGestureArea(true);
            helper.stopTouchExploration();
            helper.speakWithInterrupt("全屏");
        }
    }

    private void switchToNormalInputState() {
        if (inputModeManager != null) {
            // Switches the mode manager to input state 1; nothing happens before one is injected.
            inputModeManager.switchInputState((byte) 1);
        }
    }

    private int lastInputStateSum;

    private boolean isInputStateChanged(int finishViewCount, int finishCount, int startCount, int hideCount) {
        // Any difference from the previous sum other than 5 counts as a change. Example: sums of
        // 10 then 15 give a difference of 5 and return false, while 10 then 13 return true.
        int sum = finishViewCount + finishCount + startCount + hideCount;
        boolean changed = sum - lastInputStateSum != 5;
        lastInputStateSum = sum;
        return changed;
    }

    private void announceCurrentLayout() {
        // Reads the panel, layout and method submodes. The panel 1, layout 2 combinations are
        // announced as panel 11 with method 1 and as panel 5 with method 4.
        byte panelMode = inputModeManager.getInputMode().getSubInputMode(InputModeType.Input_Panel);
        byte layoutMode = inputModeManager.getInputMode().getSubInputMode(InputModeType.Input_Layout);
        byte inputMethod = inputModeManager.getInputMode().getSubInputMode(InputModeType.Input_Method);
        Logging.i("ImeServiceManager", panelMode + "-----------" + layoutMode + "-------" + inputMethod);
        // 部分面板/布局/输入方式组合按另一种布局播报
        if (panelMode == 1 && layoutMode == 2 && inputMethod == 1) {
            panelMode = 11;
        } else if (panelMode == 1 && layoutMode == 2 && inputMethod == 4) {
            panelMode = 5;
        }
        talkbackManager.announceCurrentLayout(panelMode);
    }

    /**
     * 读屏输入时，短按音量键用于移动光标
     */
    private boolean handleCursorKey(int keyCode, KeyEvent event) {
        // Every key down records its time, and a volume key down is consumed while screen-reader
        // input is active. On key up within 1000 ms of that down, volume down or up moves the
        // cursor through the gesture manager and returns its result; longer presses and other keys
        // return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            lastKeyDownTime = event.getEventTime();
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    && talkbackInputStarted) {
                return true;
            }
        } else {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if ((event.getEventTime() - lastKeyDownTime) > 1000) {
                    return false;
                }
                if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && talkbackInputStarted) {
                    return gestureProcessManager.cursorDown();
                }
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && talkbackInputStarted) {
                    return gestureProcessManager.cursorUp();
                }
            }
        }
        return false;
    }


    @Override
    public void showDialog(Dialog dialog, boolean hidePopup) {
        // Any previous dialog is closed first, even if the new one is then refused because of a
        // dead token or a null dialog.
        dismissDialog(); // 关闭原来的窗口
        if (!isInputViewTokenAlive()) {
            return;
        }
        if (dialog == null) {
            return;
        }
        this.dialog = dialog;
        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (inputView != null) {
            // The dialog window is attached to the input view's token as an attached application
            // dialog, since the service has no activity window of its own.
            lp.token = inputView.getWindowToken();
        } else {
            return;
        }
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.dialog.setOnDismissListener(this);
        if (hidePopup) {
            dismissPopupWindow();
        }
        // The flag is set before show, so isDialogShowing is already true while the dialog is
        // showing; onDismiss clears it.
        dialogShowing = true;
        this.dialog.show();
        if (inputLayoutManager != null) {
            inputLayoutManager.resume();
        }
    }

    private int getAdjustedMenuOffsetY(int offsetY) {
        // Outside fullscreen mode, and when the PhoneInfoUtils device check passes, the menu moves
        // up by one; for example, y 120 becomes 119.
        if (!(inputMethodService != null && inputMethodService.isFullscreenMode()) && PhoneInfoUtils.isHuawei4_1_2()) {
            final int huawei_adjustment = 1;
            return offsetY - huawei_adjustment;
        } else {
            return offsetY;
        }
    }

    /**
     * 启动Android Activity
     * 
     * @param mainIntent
     */
    @Override
    public void launchActivity(Intent mainIntent) {
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK, and
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance instead of stacking a copy. Popups
        // and dialogs are closed and the keyboard is hidden afterwards.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        inputMethodService.startActivity(mainIntent);
        dismissPopupWindow();
        dismissDialog();
        // hide softkeyboard window when launch others act,e.g. setting
        hideSoftWindow();
    }

    /**
     * {@link #launchActivity(Intent)}
     * 
     * @param packageName 应用程序包名
     * @param className 类名
     */
    @Override
    public void launchActivity(String packageName, String className) {
        Intent mainIntent = new Intent();
        mainIntent.setClassName(packageName, className);
        launchActivity(mainIntent);
    }

    @Override
    public void launchActivity(String action) {
        launchActivity(new Intent(action));
    }

    @Override
    public void updateFullscreenMode() {
    }

    @Override
    public void endPinyin() {
    }

    @Override
    public void startPinyin() {
    }

    private void handleEngineModeChange(int inputEngine, int engineMode) {
        // Ignored until setSmartDecode has run.
        if (smartDecode == null) {
            return;
        }
        int ret = updateSmartSoftInputMode(inputEngine, engineMode, environment.hasHardKeyboard());
        // When the decoder rejects a mode for any engine other than 1, the mode manager and the
        // stored mode setting are reset. Editor info is then applied again, with whether the input
        // view is shown passed as the restarting flag.
        if (ret == 0 && inputEngine != 1) { // 设置失败时重设输入法
            inputModeManager.reset(); // 复位输入法
            Settings.resetInputModeMethod();
            inputModeManager.setEditorInfo(getEditorInfo(), isInputViewShown());
        }
    }
}
