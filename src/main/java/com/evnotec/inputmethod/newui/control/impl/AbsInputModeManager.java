/*
 * Tracks and switches an input method's mode, stored as byte sub-modes (method, layout, panel,
 * state, type and others) in one of two InputMode objects: one for a hardware keyboard and one for
 * the on-screen keyboard. setEditorInfo classifies the focused editor and passes the result
 * through setEditMode into skin-configured modes, settings-derived modes or subclass defaults. The
 * switch methods change panel or method and report through three listeners: the engine listener
 * gets method and layout, the input-mode listener gets the set of changed sub-mode types, and the
 * content listener gets a content kind. Panel changes push six-byte snapshots onto a stack that
 * returnLastPanel and returnMainPanel restore from. Settings supplies preferred methods, layouts
 * and assist type, and subclasses supply fallback layouts and soft-keyboard defaults.
 */
package com.evnotec.inputmethod.newui.control.impl;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.control.interfaces.OnContentChangeListener;
import com.evnotec.inputmethod.newui.control.interfaces.OnFullscreenModeChangeListener;
import com.evnotec.inputmethod.newui.entity.constants.DataContentType;
import com.evnotec.inputmethod.newui.entity.data.ConfigInfo;
import com.evnotec.inputmethod.newui.entity.state.impl.BitInputMode;
import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.entity.state.interfaces.OnInputModeChangeListener;
import com.evnotec.inputmethod.newui.view.skin.LayoutDataGetter;
import com.evnotec.inputmethod.newui.view.skin.SkinManager;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.process.impl.ModifiedMetaKeyHelper;
import com.evnotec.inputmethod.process.interfaces.OnEngineModeChangeListener;
import com.evnotec.inputmethod.setting.Settings;
import net.evnotec.inputmethod.utils.ImeServiceHelper;

import java.util.EnumSet;
import java.util.Stack;

/**
 * Base class for the mode manager. Subclasses must supply getDefaultLayoutForSpecialMethod and
 * initInputModeDefault. The fullscreen listener passed to the constructor is called on every
 * dispatch that reaches a registered input-mode listener, so it must not be null once that
 * listener is set.
 */
public abstract class AbsInputModeManager implements InputModeManager {
    /**
     * Receives the set of changed sub-mode types, the current mode and whether the view is shown,
     * via dispatchInputModeChange; nothing is dispatched while it is null.
     */
    private OnInputModeChangeListener mInputModeListener;

    /** 是否使用联系人预测 */
    private boolean mContactsPredict = false;

    /** 当前使用的模式 */
    protected InputMode mCurrentMode;

    /** 状态变化的时候调用这个监听器 */
    private OnEngineModeChangeListener mEngineModeListener;

    /** 内容变化监听器 */
    private OnContentChangeListener mContentChangeListener;

    /**
     * Editor class code last computed by setEditorInfo. It starts at 1 for invalid editor info or
     * unmatched input classes, then is set to 2 (plain text), 3, 4, 5, 7, 8 or 9 from the input
     * type.
     */
    private byte mEditProperty;

    /**
     * Called from dispatchInputModeChange and setInputModeWithNoNotice, with no null check, after
     * every reported change.
     */
    private OnFullscreenModeChangeListener mFullscreenListener;

    /** 保存软键盘模式 */
    private InputMode mSoftKeyboardMode = new BitInputMode();

    /** 保存硬键盘模式 */
    private InputMode mHardKeyboardMode = new BitInputMode();

    /** 布局是否改变 */
    protected boolean mLayoutChanged;

    /**
     * Snapshots taken by recordPanelHistory before a panel switch, each holding panel, layout,
     * state, type, other layout and method in that order. pop returns the newest snapshot; get(0)
     * is the oldest, which returnMainPanel and notifyEngineModeChange consult to find the state of
     * the main panel.
     */
    private Stack<byte[]> mPanelHistory = new Stack<byte[]>();

    /**
     * True for every editor whose property is not 2, so password, number, phone, date, email and
     * URI fields skip settings persistence and orientation re-layout.
     */
    private boolean mTextEditor;

    /**
     * Whether the input view is currently shown, as last passed to setEditorInfo. Soft-keyboard
     * config modes are applied only while it is true, and reset clears it.
     */
    protected boolean mViewShown;

    /**
     * Chooses the hard- or soft-keyboard mode object from the current environment, so mCurrentMode
     * is never null after construction.
     */
    public AbsInputModeManager(OnFullscreenModeChangeListener listener) {
        if (checkKeyboardState()) {
            mCurrentMode = mHardKeyboardMode;
        } else {
            mCurrentMode = mSoftKeyboardMode;
        }
        mFullscreenListener = listener;
    }

    /**
     * Applies modes for a new editor, then stamps Edit_Property and Edit_Action onto the current
     * mode and reports both. With a hardware keyboard, plain text (2) gets pinyin as the main
     * method. For example, keyboardType 8 leads to applyDefaultModes(false, true, 2), which makes
     * method 5 the main method and 1 the other.
     */
    private void setEditMode(byte keyboardType, byte editAction) {
        if (checkKeyboardState()) {
            boolean pinyinMain = false;
            boolean hardEnglishOff = true;
            // Only plain-text editors consult the hard-keyboard English setting. Any other editor
            // type keeps hardEnglishOff true, so its secondary method is 5.
            if (keyboardType == 2) {
                pinyinMain = true;
                hardEnglishOff = !Settings.isHardKeyboardEnglishInputEnable();
            }
            applyDefaultModes(pinyinMain, hardEnglishOff, (byte) 2);
        } else {
            // On the soft keyboard, nothing is applied while the view is hidden. Otherwise the
            // skin's matching mode set is tried first and the subclass default is used only when
            // it is missing or empty.
            if (mViewShown && !applyConfigModes(keyboardType)) {
                // 软键盘下，没有匹配的配置模式时采用默认的键盘模式
                initInputModeDefault(keyboardType);
            }
        }
        // Runs after the mode application above because applyDefaultModes writes Edit_Property 2
        // and Edit_Action 1, which these two lines overwrite with the real values.
        mCurrentMode.setSubInputMode(keyboardType, InputModeType.Edit_Property);
        mCurrentMode.setSubInputMode(editAction, InputModeType.Edit_Action);
        EnumSet<InputModeType> enumset = EnumSet.noneOf(InputModeType.class);
        enumset.add(InputModeType.Edit_Property);
        enumset.add(InputModeType.Edit_Action);
        dispatchInputModeChange(enumset, mCurrentMode);
        notifyEngineModeChange();
    }

    protected abstract byte getDefaultLayoutForSpecialMethod(byte method, boolean isLandscape);

    protected abstract void initInputModeDefault(byte keyboardType);

    protected boolean checkKeyboardState() {
        return Environment.getInstance().hasHardKeyboard();
    }

    /**
     * Applies the skin's mode list for this editor property and returns false when there is none.
     * The first entry replaces the whole current mode and is then adjusted from Settings. Each
     * later entry only names a panel, which is switched to with history recording and
     * notification, so a list of three entries stacks two panel switches over the first mode.
     */
    private boolean applyConfigModes(byte editProperty) {
        InputMode[] modes = getEditModeSet(editProperty);
        if (modes == null || modes.length == 0) {
            return false;
        }
        int index = 0;
        for (InputMode mode : modes) {
            if (index == 0) {
                mCurrentMode.setInputMode(mode);
                // 这里处理设置，软键盘
                applyInputModeFromSettings();
            } else {
                byte panel = mode.getSubInputMode(InputModeType.Input_Panel);
                switchInputPanel(panel);
                // Panel 5 always gets Input_Type 1. Its layout is 2 when the AB-digit setting is
                // on and 1 otherwise, which is the same rule switchToLetterPanelMode uses.
                if (panel == 5) {
                    mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Type);
                    if (Settings.isShowABDigit()) {
                        mCurrentMode.setSubInputMode((byte) 2, InputModeType.Input_Layout);
                    } else {
                        mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Layout);
                    }
                }
            }
            index++;
        }

        // Keyboard_Type is forced to 2 after all entries, so a value carried in a config entry
        // never survives.
        mCurrentMode.setSubInputMode((byte) 2, InputModeType.Keyboard_Type);
        return true;
    }

    /**
     * Reports only method and input type to the engine, without layout; setSubInputModeNotify uses
     * it for Input_Type changes.
     */
    private void notifyInputModeChange() {
        if (mEngineModeListener != null) {
            mEngineModeListener.onInputModeChange(
                    getSubInputMode(InputModeType.Input_Method),
                    getSubInputMode(InputModeType.Input_Type));
        }
    }

    /**
     * 通知引擎输入模式被修改了
     */
    @Override
    public void notifyEngineModeChange() {
        // Works out the layout the engine should use. On the main panel it is the current layout.
        // On any other panel it is the layout saved in the oldest history snapshot, but only if
        // that snapshot was taken on panel 1. When no layout is found it stays 0, and
        // onEngineModeChange is skipped while onInputModeChange is still sent. Example: in a
        // symbol panel entered from main panel layout 3, the engine receives layout 3, not the
        // symbol layout.
        byte method = 0, layout = 0;
        if (mEngineModeListener == null) {
            return;
        }
        method = getSubInputMode(InputModeType.Input_Method);

        if (isMainPanel()) {
            layout = getSubInputMode(InputModeType.Input_Layout);
        } else {
            if (mPanelHistory.size() > 0) {
                byte[] bs = mPanelHistory.get(0);
                if (bs[0] == 1) {
                    layout = bs[1];
                }
            }
        }
        if (layout != 0) {
            mEngineModeListener.onEngineModeChange(method, layout);
        }
        mEngineModeListener.onInputModeChange(method, getSubInputMode(InputModeType.Input_Type));
    }

    /**
     * Lets outside code announce that expression content changed, using the same content listener
     * as the symbol and speech switches.
     */
    public void notifyExpressionContentChanged() {
        notifyContentChanged(DataContentType.EXPRESSION_CONTENT);
    }

    /**
     * 通知内容被修改了
     *
     * @param type 变化类型
     */
    private void notifyContentChanged(int type) {
        if (mContentChangeListener != null) {
            mContentChangeListener.onContentChanged(type);
        }
    }

    /**
     * 改变子模式
     *
     * @param newValue
     * @param type
     * @param dispatch true 将上报变化
     */
    private void setSubInputModeNotify(byte newValue, InputModeType type, boolean dispatch) {
        // Everything below runs only when the mode object reports the value as a change (returns
        // true), so setting an unchanged value produces no notifications.
        if (mCurrentMode.setSubInputMode(newValue, type)) {
            // Setting Input_State to 1 while on panel 4 first pops the panel history, so that
            // panel is left before the state update is reported.
            if (type == InputModeType.Input_State) {
                if (newValue == 1) {
                    if (getSubInputMode(InputModeType.Input_Panel) == 4) {
                        returnLastPanel();
                    }
                }
            }

            mCurrentMode.setSubInputMode(newValue, type);

            if (dispatch) {
                // Method and layout changes go to the engine with the resolved layout, Input_Type
                // changes go only as method/type, and every change type is then dispatched to the
                // input-mode listener.
                if (type == InputModeType.Input_Method
                        || type == InputModeType.Input_Layout) {
                    notifyEngineModeChange();
                } else if (type == InputModeType.Input_Type) {
                    notifyInputModeChange();
                }
                dispatchInputModeChange(EnumSet.of(type), mCurrentMode);
            }
            // In English input, a type change also tells the content listener that the letter case
            // changed, even when dispatch is false.
            if (isEnglishInput() && type == InputModeType.Input_Type) {
                notifyContentChanged(DataContentType.ENGLISH_CASE);
            }
        }
    }

    /**
     * Pushes a snapshot of the current six sub-modes before a panel switch. Nothing is recorded
     * when type is not Input_Panel, when the new panel equals the current one, or when the current
     * panel or layout is 0. A repeated switch into panel 5 from panel 5 is also skipped, which
     * keeps stacked letter panels from piling up entries.
     */
    private void recordPanelHistory(byte newValue, InputModeType type) {
        byte[] bs = new byte[6];
        bs[0] = mCurrentMode.getSubInputMode(InputModeType.Input_Panel);
        bs[1] = mCurrentMode.getSubInputMode(InputModeType.Input_Layout);
        bs[2] = mCurrentMode.getSubInputMode(InputModeType.Input_State);
        bs[3] = mCurrentMode.getSubInputMode(InputModeType.Input_Type);
        bs[4] = mCurrentMode.getSubInputMode(InputModeType.Other_Layout);
        bs[5] = mCurrentMode.getSubInputMode(InputModeType.Input_Method);
        if (bs[0] == 0 || bs[1] == 0) {
            return;
        }
        if (type == InputModeType.Input_Panel
                && newValue != mCurrentMode.getSubInputMode(InputModeType.Input_Panel)) {
            int cnt = mPanelHistory.size();
            int index = 0;
            while (cnt != 0) {
                index++;
                if (index >= cnt) {
                    break;
                }
            }
            // In the common path a non-empty history leaves index equal to cnt, so control reaches
            // the push branch below.
            if (index < cnt && cnt != 0) {
                for (int i = index + 1; i < cnt; i++) {
                    mPanelHistory.remove(mPanelHistory.size() - 1);
                }
            } else {
                // The push is suppressed only when the newest snapshot has the same panel as the
                // current one and that panel is 5. Any other combination adds a new entry.
                if (!mPanelHistory.empty()) {
                    if (mPanelHistory.peek()[0] == bs[0]) {
                        if (bs[0] == 5) {
                            return;
                        }
                    }
                }
                mPanelHistory.push(bs);
            }
        }
    }

    /**
     * 返回上一个记录的 面板记录
     */
    @Override
    public void returnLastPanel() {
        // Pops the newest snapshot and restores it. If the letter panel is showing with method 4
        // and layout 2, method 1 is set first, although the snapshot's own method then overwrites
        // it. With an empty history and a non-main panel, the mode is rebuilt from Settings and
        // the engine is told. With an empty history on the main panel, nothing happens.
        if (mPanelHistory.size() > 0) {
            if (isEnglishPanelState()) {
                mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Method);
            }
            restoreModeState(mPanelHistory.pop());
            dispatchInputModeChange(EnumSet.of(InputModeType.Input_Panel), mCurrentMode);
        } else if (!isMainPanel()) {
            initInputModeFromSettings();
            notifyEngineModeChange();
            dispatchInputModeChange(EnumSet.of(InputModeType.Input_Panel), mCurrentMode);
        }
    }

    /**
     * 返回到主面板
     */
    @Override
    public void returnMainPanel() {
        // Returns to panel 1 without popping the history. The oldest snapshot is reused only when
        // it was taken on the main panel; otherwise the main-panel mode is rebuilt from Settings.
        // It does nothing on the main panel, which lets every switch method call it
        // unconditionally before changing method or layout.
        if (!isMainPanel()) {
            if (mPanelHistory.size() > 0) {
                byte[] bs = mPanelHistory.get(0);
                if (bs[0] == 1) {
                    restoreModeState(bs);
                } else {
                    initInputModeFromSettings();
                }
            } else {
                initInputModeFromSettings();
            }
        }
    }

    /**
     * 恢复记录的面板状态
     */
    private void restoreModeState(byte[] bs) {
        // Writes the snapshot back in the same byte order recordPanelHistory used, so the two
        // methods must be changed together.
        mCurrentMode.setSubInputMode(bs[0], InputModeType.Input_Panel);
        mCurrentMode.setSubInputMode(bs[1], InputModeType.Input_Layout);
        mCurrentMode.setSubInputMode(bs[2], InputModeType.Input_State);
        mCurrentMode.setSubInputMode(bs[3], InputModeType.Input_Type);
        mCurrentMode.setSubInputMode(bs[4], InputModeType.Other_Layout);
        mCurrentMode.setSubInputMode(bs[5], InputModeType.Input_Method);

        // A snapshot that restores English input with type 0 is given type 1, so English input
        // never comes back with the type value the Chinese paths use.
        if (isEnglishInput() && bs[3] == 0) {
            mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Type);
        }
    }

    /**
     * Matches exactly the state that switchAbDigitState and switchToLetterPanelMode (with the
     * AB-digit setting on) produce: method 4, panel 5, layout 2.
     */
    private boolean isEnglishPanelState() {
        return mCurrentMode.getSubInputMode(InputModeType.Input_Method) == 4
                && mCurrentMode.getSubInputMode(InputModeType.Input_Panel) == 5
                && mCurrentMode.getSubInputMode(InputModeType.Input_Layout) == 2;
    }

    @Override
    public void changeLocked() {
        // Flips the lock flag and redraws the symbol layout for the current type. The content
        // listener must be an InputLayoutManager, or the cast fails.
        mCurrentMode.setLocked(!mCurrentMode.isLocked());
        byte type = mCurrentMode.getSubInputMode(InputModeType.Input_Type);
        InputLayoutManager manager = (InputLayoutManager) mContentChangeListener;
        manager.updateSymbolLayout(type, false, mViewShown, true);
    }

    @Override
    public void configurationChange(int mask, boolean isLandscape) {
        // refreshLayoutState runs before mCurrentMode is switched, so it acts on the mode that was
        // active before the configuration change.
        refreshLayoutState(isLandscape);
        boolean keyboardState = this.checkKeyboardState();
        boolean screenOrientation = Environment.getInstance().isScreenLandscape();
        // Mask bit 2 re-selects the mode object from keyboard presence. Mask bit 1 alone
        // re-applies orientation layouts only on the soft keyboard. A hardware keyboard keeps its
        // mode unchanged, and a mask with neither bit only refreshes the layout state.
        if ((mask & 2) != 0) {
            if (keyboardState) {
                mCurrentMode = mHardKeyboardMode;
            } else {
                mCurrentMode = mSoftKeyboardMode;
                updateLayoutForOrientation(screenOrientation);
            }
        } else if ((mask & 1) != 0) {
            if (!keyboardState) {
                updateLayoutForOrientation(screenOrientation);
            }
        }
    }

    @Override
    public InputMode getInputMode() {
        return mCurrentMode;
    }

    @Override
    public byte getSubInputMode(InputModeType id) {
        return mCurrentMode.getSubInputMode(id);
    }

    /**
     * Rebuilds the main-panel mode from Settings: panel 1, state 1, stored assist type and
     * Keyboard_Type 2. The comma-separated method setting must split into at least two bytes. The
     * Chinese preference decides which one is the main method: with it off, modes[1] becomes the
     * main method and modes[0] the other.
     */
    protected void initInputModeFromSettings() {
        boolean landscape = Environment.getInstance().isScreenLandscape();
        byte[] modes = SkinUtils.splitByte(Settings.getInputModeMethod(landscape), ',');
        boolean chinesePreferred = Settings.isChineseMode();
        byte assistType = Settings.getAssistType();
        byte inputMethod;
        byte otherMethod;
        if (chinesePreferred) {
            inputMethod = modes[0];
            otherMethod = modes[1];
        } else {
            inputMethod = modes[1];
            otherMethod = modes[0];
        }
        mCurrentMode.setSubInputMode(inputMethod, InputModeType.Input_Method);
        mCurrentMode.setSubInputMode(otherMethod, InputModeType.Other_Method);

        // A stored layout of 0 means no saved choice for that method and orientation, so the
        // subclass default for the method is used instead.
        byte layout = Settings.getInputModeLayout(inputMethod, landscape);
        if (layout == 0) {
            layout = getDefaultLayoutForSpecialMethod(inputMethod, landscape);
        }
        byte otherLayout = Settings.getInputModeLayout(otherMethod, landscape);
        if (otherLayout == 0) {
            otherLayout = getDefaultLayoutForSpecialMethod(otherMethod, landscape);
        }
        mCurrentMode.setSubInputMode(layout, InputModeType.Input_Layout);
        mCurrentMode.setSubInputMode(otherLayout, InputModeType.Other_Layout);
        mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Panel);
        mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_State);

        mCurrentMode.setSubInputMode(assistType, InputModeType.Assist_Type);
        // Input_Type 0 goes with a Chinese preference and 1 with English, matching
        // applyInputModeFromSettings and applyDefaultModes.
        if (chinesePreferred) {
            mCurrentMode.setSubInputMode((byte) 0, InputModeType.Input_Type);
        } else {
            mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Type);
        }
        mCurrentMode.setSubInputMode((byte) 2, InputModeType.Keyboard_Type);
    }

    /**
     * 是否处于笔画输入状态
     */
    @Override
    public boolean isBiHuaMode() {
        return getSubInputMode(InputModeType.Input_Method) == 2;
    }

    /**
     * 当前的输入方式是中文输入法的时候，就返回true
     */
    @Override
    public boolean isChineseMode() {
        byte type = getSubInputMode(InputModeType.Input_Method);
        return isChineseMethod(type);
    }

    /**
     * Methods 1, 2, 3 and 8 count as Chinese. This set decides type 0 versus 1 and, in
     * setInputModeWithNoNotice, whether the other method slot is swapped.
     */
    private boolean isChineseMethod(byte method) {
        return method == 1
                || method == 2
                || method == 3
                || method == 8;
    }

    @Override
    public boolean isContactsPredict() {
        return mContactsPredict;
    }

    /**
     * 是不是数字符号面板的输入方式
     */
    @Override
    public boolean isDigitMethod() {
        byte method = getSubInputMode(InputModeType.Input_Method);
        return method == 6;
    }

    @Override
    public boolean isDigitState() {
        byte state = getSubInputMode(InputModeType.Input_State);
        return state == 6;

    }

    @Override
    public boolean isEditMode() {
        return getSubInputMode(InputModeType.Input_Panel) == 6;
    }

    /**
     * 编辑信息是否是有效的
     */
    @Override
    public boolean isEditinfoValid() {
        // An Edit_Property of 1 is what setEditorInfo leaves for unusable editor info or an input
        // class it does not map, so only that value is treated as invalid.
        return getSubInputMode(InputModeType.Edit_Property) != 1;
    }

    @Override
    public boolean isEnglishInput() {
        byte inputMode = getSubInputMode(InputModeType.Input_Method);

        byte ime_panel = getSubInputMode(InputModeType.Input_Panel);
        // English input means method 4 or 5 on the main panel, or panel 5 with any method. Methods
        // 4 or 5 on a symbol or speech panel do not count.
        if ((inputMode == 4 || inputMode == 5)
                && ime_panel == 1) {
            return true;
        }
        return ime_panel == 5;
    }

    @Override
    public boolean isEnglishMode() {
        // Unlike isEnglishInput, this ignores the panel and accepts only method 4, excluding
        // assist type 2.
        byte type = getSubInputMode(InputModeType.Input_Method);
        byte assistType = getSubInputMode(InputModeType.Assist_Type);
        return isEnglishMethodAssist(type, assistType);
    }

    @Override
    public boolean isIndependentHcrMode() {
        return getSubInputMode(InputModeType.Input_Method) == 8;
    }

    @Override
    public boolean isLetterPanel() {
        return getSubInputMode(InputModeType.Input_Panel) == 5;
    }

    /**
     * 是否处于主面板状态
     */
    @Override
    public boolean isMainPanel() {
        return getSubInputMode(InputModeType.Input_Panel) == 1;
    }

    /**
     * 是否处于拼音输入法
     */
    @Override
    public boolean isPinyinMode() {
        return getSubInputMode(InputModeType.Input_Method) == 1;
    }

    @Override
    public boolean isPredictState() {
        byte state = getSubInputMode(InputModeType.Input_State);
        return state == 3;
    }

    @Override
    public boolean isSoftKeyboard() {
        // Asks the mode object itself rather than the environment, so it reflects the mode chosen
        // at the last selection, not a keyboard attached since.
        return !mCurrentMode.hasHardKeyboard();
    }

    /**
     * 是否处于语音面板
     */
    @Override
    public boolean isSpeechMode() {
        byte currentPanel = getSubInputMode(InputModeType.Input_Panel);
        return currentPanel == 2;
    }

    /**
     * 是不是 符号输入状态
     */
    @Override
    public boolean isSymbolMode() {
        byte ime_panel = getSubInputMode(InputModeType.Input_Panel);
        // Panels 3 and 13 both count as symbol mode, which is why switchSymbolLayout and
        // switchSymbolType also accept the emoji panel set by switchToEmoji.
        return ime_panel == 3 ||
                ime_panel == 13;
    }

    /**
     * 重置输入模式状态
     */
    @Override
    public void reset() {
        // Order matters: layouts are prepared for the current orientation and English case is
        // reset to 1 while the mode still holds data; then history and mode are cleared and the
        // view is marked hidden.
        boolean isLandscape = Environment.getInstance().isScreenLandscape();
        refreshLayoutState(isLandscape);
        if (isEnglishInput()) {
            switchSubInputMode((byte) 1, InputModeType.Input_Type);
        }
        mPanelHistory.clear();
        mCurrentMode.setEmpty();
        mViewShown = false;
    }

    /**
     * Persists the assist type only for a non-empty soft-keyboard mode in a plain-text editor, and
     * never stores 0. As a result, a toggle made in a password or number field is not remembered.
     */
    private void saveAssistType() {
        if (mCurrentMode.isEmpty()) {
            return;
        }
        if (mCurrentMode.hasHardKeyboard()) {
            // 硬键盘不记录助手类型
            return;
        }
        if (mTextEditor) {
            // 密码框以及数字输入框不包含助手类型
            return;
        }
        byte assistType = getSubInputMode(InputModeType.Assist_Type);
        if (assistType != 0) {
            Settings.setAssistType(assistType);
        }
    }

    /**
     * 为横竖屏切换布局作准备
     *
     * @param isLandscape
     */
    private void refreshLayoutState(boolean isLandscape) {
        // Runs only while the view is shown, the mode is filled, the soft keyboard is active and
        // the editor is plain text; any other case leaves state untouched.
        if (!mViewShown) {
            return;
        }
        if (mCurrentMode.isEmpty()) {
            return;
        }

        if (mCurrentMode.hasHardKeyboard()) {
            return;
        }
        if (mTextEditor) {
            // 密码框以及数字输入框不包含助手类型
            return;
        }
        // On the main panel, the other layout is synced directly. On another panel, the oldest
        // main-panel snapshot is applied to a temporary copy of the mode, and the field is pointed
        // back at the original object before returning.
        byte mode = getSubInputMode(InputModeType.Input_Panel);
        if (mode == 1) {
            syncOtherLayout();
        } else {
            if (mPanelHistory.size() > 0) {
                byte[] bs = mPanelHistory.get(0);
                if (bs[0] == 1) {
                    InputMode tmpMode = mCurrentMode;
                    mCurrentMode = new BitInputMode(tmpMode);
                    restoreModeState(bs);
                    syncOtherLayout();
                    mCurrentMode = tmpMode;
                }
            }
        }
    }

    /**
     * With keyboard mode type 0, the other method's layout is set to follow the main layout. Any
     * other keyboard mode type keeps the two layouts independent.
     */
    private void syncOtherLayout() {
        byte mainLayout = mCurrentMode.getSubInputMode(InputModeType.Input_Layout);
        int keyboardMode = Settings.getKeyboardModeType();
        if (keyboardMode == 0) {
            mCurrentMode.setSubInputMode(mainLayout, InputModeType.Other_Layout);
        }
    }

    /**
     * 输入法为英文且助手类型不为 2 时返回 true
     */
    private boolean isEnglishMethodAssist(byte type, byte assistType) {
        if (type != 4) {
            return false;
        }
        return assistType != 2;
    }

    /**
     * 通知输入模式的变化
     */
    private void dispatchInputModeChange(EnumSet<InputModeType> type, InputMode mode) {
        // Nothing is sent when no listener is registered or the type set is empty. Every sent
        // change is followed by a fullscreen-mode update.
        if (mInputModeListener != null) {
            if (!type.isEmpty()) {
                mInputModeListener.onInputModeChange(type, mode, mViewShown);
                mFullscreenListener.updateFullscreenMode();
            }
        }
    }

    /**
     * 根据编辑框信息更新输入模式
     */
    @Override
    public boolean setEditorInfo(EditorInfo editorInfo, boolean viewShown) {
        // With no hardware keyboard, a call reporting the view hidden while it is shown is ignored
        // and returns false, so the shown state is not lost.
        if (!Environment.getInstance().hasHardKeyboard()) {
            // 非硬键盘的情况下，当软键盘正在显示的时候，又调用到这里
            if (mViewShown && !viewShown) {
                return false;
            }
        }
        // Defaults to property 1 and action 1, which stay in place when the editor info is not
        // valid.
        mEditProperty = 1;
        byte action = 1;
        if (ImeServiceHelper.isEditorInfoValid(editorInfo)) {
            int type = editorInfo.inputType;

            // Example: TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_EMAIL_ADDRESS gives property 5,
            // while TYPE_CLASS_TEXT with no special variation gives 2 and later leaves mTextEditor
            // false.
            switch (type & InputType.TYPE_MASK_CLASS) {
                case InputType.TYPE_CLASS_DATETIME:
                    mEditProperty = 7;
                    break;
                case InputType.TYPE_CLASS_NUMBER:
                    mEditProperty = 8;
                    break;
                case InputType.TYPE_CLASS_PHONE:
                    mEditProperty = 9;
                    break;
                case InputType.TYPE_CLASS_TEXT:
                    switch (type & InputType.TYPE_MASK_VARIATION) {
                        case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                        case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                        case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                            // 密码框
                            mEditProperty = 4;
                            break;
                        case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                            mEditProperty = 5;
                            break;
                        case InputType.TYPE_TEXT_VARIATION_URI:
                            mEditProperty = 3;
                            break;
                        default:
                            mEditProperty = 2;
                            break;
                    }
                    break;
                default:
                    break;
            } // 编辑框类型决定，enter键状态
            // IME_FLAG_NO_ENTER_ACTION is part of the mask, so when that flag is set the value
            // matches no case and the action stays 1. Example: IME_ACTION_DONE with the flag set
            // gives 1 instead of 6.
            switch (editorInfo.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                case EditorInfo.IME_ACTION_GO:
                    action = 2;
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    action = 5;
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    action = 3;
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    action = 4;
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    action = 6;
                    break;
                default:
                    action = 1;
                    break;
            }
        }
        // The mode object is re-selected before comparing, so the stored Edit_Action and
        // Edit_Property are read from the object that will be used.
        mCurrentMode = checkKeyboardState() ? mHardKeyboardMode : mSoftKeyboardMode;
        // setEditMode runs only when the shown state, action or property differs from what the
        // mode holds. The method returns true exactly in that case, so refocusing the same kind of
        // field is a no-op.
        if (mViewShown != viewShown ||
                mCurrentMode.getSubInputMode(InputModeType.Edit_Action) != action ||
                mCurrentMode.getSubInputMode(InputModeType.Edit_Property) != mEditProperty) {
            mViewShown = viewShown;
            if (mEditProperty == 2) {
                mTextEditor = false;
            } else {
                mTextEditor = true;
            }
            setEditMode(mEditProperty, action);
            return true;
        }
        return false;
    }

    /**
     * 获取编辑框类型所匹配的输入模式集合
     */
    private InputMode[] getEditModeSet(byte editProperty) {
        // Each step can come back empty: no layout getter, no config for the current orientation,
        // or no mode set for this property. All of these return null, which callers treat like an
        // empty array.
        LayoutDataGetter layoutDataGetter = SkinManager.getInstance().getLayoutDataGetter();

        if (layoutDataGetter == null) {
            return null;
        }
        ConfigInfo configInfo = layoutDataGetter.getConfigInfo(Environment.getInstance()
                .isScreenLandscape());
        if (configInfo == null) {
            return null;
        }
        InputModeSet inputModeSet;
        inputModeSet = configInfo.getEditMatchedMode(editProperty);

        if (inputModeSet == null) {
            return null;
        }

        return inputModeSet.getModeSet();
    }

    /**
     * Applies the stored method and layout choices on top of a config mode. The comma-separated
     * method setting must yield at least two bytes. Swaps are made only when both stored layouts
     * are non-zero, so a missing layout never replaces the config mode's own layout.
     */
    private void applyInputModeFromSettings() {
        boolean landscape = Environment.getInstance().isScreenLandscape();
        byte[] modes = SkinUtils.splitByte(Settings.getInputModeMethod(landscape), ',');
        byte layout = Settings.getInputModeLayout(modes[0], landscape);
        byte otherLayout = Settings.getInputModeLayout(modes[1], landscape);
        // For non-plain-text editors, the config mode's Chinese or English choice decides which
        // method is the main one, and the assist type from Settings is not applied.
        if (mTextEditor) {
            // 密码框以及数字输入框不包含助手类型
            if (layout != 0
                    && otherLayout != 0) {
                if (isChineseMode()) {
                    mCurrentMode.setSubInputMode(modes[0], InputModeType.Input_Method);
                    mCurrentMode.setSubInputMode(layout, InputModeType.Input_Layout);
                    mCurrentMode.setSubInputMode(modes[1], InputModeType.Other_Method);
                    mCurrentMode.setSubInputMode(otherLayout, InputModeType.Other_Layout);
                } else {
                    mCurrentMode.setSubInputMode(modes[1], InputModeType.Input_Method);
                    mCurrentMode.setSubInputMode(otherLayout, InputModeType.Input_Layout);
                    mCurrentMode.setSubInputMode(modes[0], InputModeType.Other_Method);
                    mCurrentMode.setSubInputMode(layout, InputModeType.Other_Layout);
                }
            }
        } else {
            boolean isChinese = Settings.isChineseMode();
            if (layout != 0
                    && otherLayout != 0) {
                // When the stored preference agrees with the config mode, modes[0] with its layout
                // becomes the main method. When they disagree, modes[1] does.
                if (isChinese == isChineseMode()) {
                    mCurrentMode.setSubInputMode(modes[0], InputModeType.Input_Method);
                    mCurrentMode.setSubInputMode(layout, InputModeType.Input_Layout);
                    mCurrentMode.setSubInputMode(modes[1], InputModeType.Other_Method);
                    mCurrentMode.setSubInputMode(otherLayout, InputModeType.Other_Layout);
                } else {
                    mCurrentMode.setSubInputMode(modes[1], InputModeType.Input_Method);
                    mCurrentMode.setSubInputMode(otherLayout, InputModeType.Input_Layout);
                    mCurrentMode.setSubInputMode(modes[0], InputModeType.Other_Method);
                    mCurrentMode.setSubInputMode(layout, InputModeType.Other_Layout);
                }
            } else if (isChinese != isChineseMode()) {
                byte otherMethod = mCurrentMode.getSubInputMode(InputModeType.Other_Method);
                byte otherLayoutType = mCurrentMode.getSubInputMode(InputModeType.Other_Layout);
                byte inputMethod = mCurrentMode.getSubInputMode(InputModeType.Input_Method);
                byte layoutType = mCurrentMode.getSubInputMode(InputModeType.Input_Layout);
                mCurrentMode.setSubInputMode(otherMethod, InputModeType.Input_Method);
                mCurrentMode.setSubInputMode(otherLayoutType, InputModeType.Input_Layout);

                mCurrentMode.setSubInputMode(inputMethod, InputModeType.Other_Method);
                mCurrentMode.setSubInputMode(layoutType, InputModeType.Other_Layout);


            }
            byte assistType = Settings.getAssistType();
            if (assistType != 0) {
                mCurrentMode.setSubInputMode(assistType, InputModeType.Assist_Type);
            }
        }
        // Input_Type is derived last from the method that ended up as the main one: 0 for Chinese
        // methods, 1 otherwise.
        if (this.isChineseMode()) {
            mCurrentMode.setSubInputMode((byte) 0,
                    InputModeType.Input_Type);
        } else {
            mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Type);
        }
    }

    @Override
    public void setContactsPredict(boolean predict) {
        mContactsPredict = predict;
    }

    /**
     * 将输入模式中对应的值，设置为参数中的值，但是不向上层报告变化的情况
     */
    @Override
    public void setInputModeWithNoNotice(InputMode mode) {
        // Copies every sub-mode of the argument whose value is above 0, so zero fields leave the
        // current value alone; a null argument does nothing. A panel change is recorded in history
        // before the overwrite. Despite the missing input-mode dispatch, the engine listener and
        // fullscreen listener are still notified.
        if (mode != null) {
            //记录原来的布局和输入方式
            byte beforeOtherLayout = mCurrentMode.getSubInputMode(InputModeType.Input_Layout);
            byte beforeOtherMethod = mCurrentMode.getSubInputMode(InputModeType.Input_Method);
            for (InputModeType type : InputModeType.values()) {
                byte value = mode.getSubInputMode(type);
                if (value > 0) {
                    if (type == InputModeType.Input_Panel) {
                        if (value != mCurrentMode.getSubInputMode(type)) {
                            recordPanelHistory(value, type);
                        }
                    }
                    mCurrentMode.setSubInputMode(value, type);
                }
            }
            // When the new main method's Chinese or English class differs from the old one, the
            // old main method and layout move into the Other slots and Input_Type follows the new
            // class. Example: main method 1 replaced by 4 stores 1 as the other method and sets
            // type 1.
            boolean bChinese = isChineseMethod(mCurrentMode.getSubInputMode(InputModeType.Input_Method));
            if (isChineseMethod(beforeOtherMethod) != bChinese) {
                //设置了另一个 方式
                mCurrentMode.setSubInputMode(beforeOtherMethod, InputModeType.Other_Method);
                mCurrentMode.setSubInputMode(beforeOtherLayout, InputModeType.Other_Layout);
                if (!bChinese) {
                    mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Type);
                } else {
                    mCurrentMode.setSubInputMode((byte) 0, InputModeType.Input_Type);
                }
            }
            mLayoutChanged = true;
            notifyEngineModeChange();
            mFullscreenListener.updateFullscreenMode();
        }
    }

    /**
     * 将输入模式中对应的值，设置为参数中的值，并且向上层报告变化的情况
     */
    @Override
    public void setInputModeWithNotice(InputMode mode) {
        // Adds an Input_Method dispatch to the input-mode listener on top of what
        // setInputModeWithNoNotice already reports.
        setInputModeWithNoNotice(mode);
        notifyEngineModeChange();
        dispatchInputModeChange(EnumSet.of(InputModeType.Input_Method), mCurrentMode);
    }

    @Override
    public void setOnContentChangeListener(OnContentChangeListener listener) {
        mContentChangeListener = listener;
    }

    @Override
    public void setOnEngineModeChangeListener(OnEngineModeChangeListener listener) {
        // Sends the current method, layout and type at once, so a newly attached engine starts in
        // sync.
        mEngineModeListener = listener;
        notifyEngineModeChange();
    }

    @Override
    public void setOnInputModeChangeListener(OnInputModeChangeListener listener) {
        // Dispatches Input_Layout straight away so a new listener draws the current layout. This
        // requires the fullscreen listener to be non-null.
        mInputModeListener = listener;
        // 通知一下当前的设置
        EnumSet<InputModeType> enumset = EnumSet.noneOf(InputModeType.class);
        enumset.add(InputModeType.Input_Layout);
        dispatchInputModeChange(enumset, mCurrentMode);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only reports Select_State when the mode object says the flag actually changed.
        if (mCurrentMode.setSelected(selected)) {
            dispatchInputModeChange(EnumSet.of(InputModeType.Select_State), mCurrentMode);
        }
    }

    @Override
    public void switchAbDigitState(byte layought) {
        // Records the current panel first, then forces letter panel 5 with method 4, layout 2 and
        // type 1. That combination is exactly what isEnglishPanelState later detects. The argument
        // is not read.
        recordPanelHistory((byte) 5, InputModeType.Input_Panel);
        mCurrentMode.setSubInputMode((byte) 5, InputModeType.Input_Panel);
        mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Type);
        mCurrentMode.setSubInputMode((byte) 4, InputModeType.Input_Method);
        mCurrentMode.setSubInputMode((byte) 2, InputModeType.Input_Layout);
        EnumSet<InputModeType> enumset = EnumSet.noneOf(InputModeType.class);
        enumset.add(InputModeType.Input_Panel);
        enumset.add(InputModeType.Input_Type);
        enumset.add(InputModeType.Input_Layout);
        dispatchInputModeChange(enumset, mCurrentMode);
    }

    /**
     * 变更联想词清除符号
     *
     * @param type
     */
    @Override
    public void switchAssociativeWordClearKeyState(byte type) {
        // Associative-key changes apply only in input state 3; in any other state the call is
        // ignored.
        if (getSubInputMode(InputModeType.Input_State) == 3) {
            switchSubInputMode(type,
                    InputModeType.Associative_Word_Key_State_Type);
        }
    }

    @Override
    public boolean switchDigit2PyMethod() {
        // Has an effect only when the main method is not 1. The current layouts are swapped so
        // pinyin takes the previous other layout, and method 4 or 5 is stored as the other method
        // with the previous main layout. Returns false when pinyin is already active.
        if (mCurrentMode.getSubInputMode(
                InputModeType.Input_Method) != 1) {
            returnMainPanel();
            byte curMethod;
            if (Settings.isHardKeyboardEnglishInputEnable()) {
                curMethod = 4;
            } else {
                curMethod = 5;
            }
            byte otherLayout = mCurrentMode.getSubInputMode(InputModeType.Other_Layout);
            byte layout = mCurrentMode.getSubInputMode(InputModeType.Input_Layout);
            mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Method);
            mCurrentMode.setSubInputMode(otherLayout, InputModeType.Input_Layout);
            mCurrentMode.setSubInputMode(curMethod, InputModeType.Other_Method);
            mCurrentMode.setSubInputMode(layout, InputModeType.Other_Layout);
            mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Type);
            notifyEngineModeChange();
            dispatchInputModeChange(EnumSet.of(InputModeType.Input_Method), mCurrentMode);
            return true;
        }
        return false;
    }

    /**
     * 数字符号功能切换
     */
    @Override
    public boolean switchDigitMethod() {
        // When the method is already 6, nothing changes and the call returns false. Otherwise a
        // non-Chinese method and its layout are saved into the Other slots, so a Chinese method's
        // other slot is preserved, and then method 6 with layout 1 and type 0 is set.
        byte method = mCurrentMode.getSubInputMode(InputModeType.Input_Method);
        if (method != 6) {
            returnMainPanel();
            if (!this.isChineseMode()) {
                byte layout = mCurrentMode.getSubInputMode(InputModeType.Input_Layout);
                mCurrentMode.setSubInputMode(method, InputModeType.Other_Method);
                mCurrentMode.setSubInputMode(layout, InputModeType.Other_Layout);
            }
            mCurrentMode.setSubInputMode((byte) 6, InputModeType.Input_Method);
            mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Layout);
            mCurrentMode.setSubInputMode((byte) 0, InputModeType.Input_Type);
            notifyEngineModeChange();
            dispatchInputModeChange(EnumSet.of(InputModeType.Input_Method), mCurrentMode);
            return true;
        }
        return false;
    }

    /**
     * 英文输入时切换大小写
     *
     * @param type 大小写类型
     */
    @Override
    public void switchEnglishCase(byte type) {
        // Case changes apply only in English input. With the capitalize setting off, a request for
        // type 2 is turned into 3.
        if (isEnglishInput()) {
            if (!Settings.isEnglishCapitalizeEnable()) {// 设置没有打开开头大写
                if (type == 2) {
                    type = 3;
                }
            }
            switchSubInputMode(type, InputModeType.Input_Type);
        }
    }

    @Override
    public void switchInputPanel(byte panel) {
        // Goes through the recording path, so every panel switched to here can later be undone by
        // returnLastPanel.
        switchSubInputMode(panel, InputModeType.Input_Panel);
    }

    @Override
    public void switchInputState(byte state) {
        // For state 3, the associative-key type is prepared before the state is reported: 1 with
        // contacts prediction, otherwise 2 or 1 depending on the open-up setting.
        if (state == 3) {
            if (mContactsPredict) {
                mCurrentMode.setSubInputMode(
                        (byte) 1,
                        InputModeType.Associative_Word_Key_State_Type);
            } else if (Settings.isShowAssociativeWordOpenUp()) {
                mCurrentMode.setSubInputMode(
                        (byte) 2,
                        InputModeType.Associative_Word_Key_State_Type);
            } else {
                mCurrentMode.setSubInputMode(
                        (byte) 1,
                        InputModeType.Associative_Word_Key_State_Type);
            }
        }
        switchSubInputMode(state, InputModeType.Input_State);
    }

    /**
     * 切换布局
     */
    @Override
    public boolean switchLayout(byte layout) {
        // Leaves any side panel first. The engine and listener are told only when the layout
        // actually differs, and mLayoutChanged marks the change. The return value is false in both
        // cases.
        returnMainPanel();
        if (layout != mCurrentMode.getSubInputMode(InputModeType.Input_Layout)) {
            mLayoutChanged = true;
            mCurrentMode.setSubInputMode(layout, InputModeType.Input_Layout);

            notifyEngineModeChange();
            dispatchInputModeChange(EnumSet.of(InputModeType.Input_Layout), mCurrentMode);
        }

        return false;
    }

    @Override
    public boolean switchMethod(boolean showSoftKeyboard) {
        // The true branch sets method 1 with layout 1 or 2 from the input setting type but leaves
        // Input_Type unchanged. The false branch sets method 4, layout 2 and type 1.
        returnMainPanel();
        if (showSoftKeyboard) {
            mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Method);
            mCurrentMode.setSubInputMode(Settings.getInputSettingType() == 0 ?
                    (byte) 1 :
                    (byte) 2, InputModeType.Input_Layout);
        } else {
            mCurrentMode.setSubInputMode((byte) 4, InputModeType.Input_Method);
            mCurrentMode.setSubInputMode((byte) 2, InputModeType.Input_Layout);
            mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Type);
        }
        notifyEngineModeChange();
        dispatchInputModeChange(EnumSet.of(InputModeType.Input_Method), mCurrentMode);
        return true;
    }

    /**
     * 切换助手类型
     */
    @Override
    public boolean switchMethodEnToAb() {
        // Toggles the assist type: 1 becomes 2, and any other value, including 0, becomes 1. The
        // result is persisted when allowed and reported. It returns true when the new value is 1,
        // for example true after a change from 2 to 1.
        boolean is50Mode = mCurrentMode.getSubInputMode(
                InputModeType.Assist_Type) == 1;
        byte method = 1;
        if (is50Mode) {
            method = 2;
        }
        mCurrentMode.setSubInputMode(method, InputModeType.Assist_Type);
        saveAssistType();
        notifyEngineModeChange();
        dispatchInputModeChange(EnumSet.of(InputModeType.Input_Method), mCurrentMode);
        return !is50Mode;
    }

    /**
     * 在符号面板中 切换符号布局。
     *
     * @param type 符号类型，-1 表示使用当前类型
     */
    @Override
    public boolean switchSymbolLayout(int type, boolean animOut) {
        if (!isSymbolMode()) {
            return false;
        }
        // Requires the content listener to be an InputLayoutManager. A type of -1 redraws the
        // current Input_Type; any other value is stored first, truncated to a byte.
        InputLayoutManager manager = (InputLayoutManager) mContentChangeListener;
        if (type == -1) {
            type = getSubInputMode(InputModeType.Input_Type);
        } else {
            mCurrentMode.setSubInputMode((byte) type, InputModeType.Input_Type);
        }
        manager.updateSymbolLayout(type, animOut, mViewShown, false);
        return true;
    }

    /**
     * 切换符号类型
     *
     * @param type
     */
    @Override
    public boolean switchSymbolType(byte type) {
        if (!isSymbolMode()) {
            return false;
        }
        // Symbol types always use layout 21 and method 7 here, unlike switchToSymbol, which picks
        // 21 or 31 by type.
        mCurrentMode.setSubInputMode((byte) 21, InputModeType.Input_Layout);
        mCurrentMode.setSubInputMode((byte) 7, InputModeType.Input_Method);
        mCurrentMode.setSubInputMode(type, InputModeType.Input_Type);

        EnumSet<InputModeType> enumset = EnumSet.noneOf(InputModeType.class);
        enumset.add(InputModeType.Input_Type);
        dispatchInputModeChange(enumset, mCurrentMode);

        notifyContentChanged(DataContentType.SYMBOL_CONTENT);
        return true;
    }

    /**
     * 切换到笔画输入法
     */
    @Override
    public boolean switchToBihua() {
        // Mirrors switchDigitMethod for method 2. It also sets mLayoutChanged, and it returns
        // false without side effects when method 2 is already active.
        byte method = mCurrentMode.getSubInputMode(InputModeType.Input_Method);
        if (method != 2) {
            returnMainPanel();
            if (!this.isChineseMode()) {
                byte layout = mCurrentMode.getSubInputMode(InputModeType.Input_Layout);
                mCurrentMode.setSubInputMode(method, InputModeType.Other_Method);
                mCurrentMode.setSubInputMode(layout, InputModeType.Other_Layout);
            }
            mCurrentMode.setSubInputMode((byte) 2, InputModeType.Input_Method);
            mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Layout);
            mCurrentMode.setSubInputMode((byte) 0, InputModeType.Input_Type);
            notifyEngineModeChange();
            dispatchInputModeChange(EnumSet.of(InputModeType.Input_Method), mCurrentMode);
            mLayoutChanged = true;
            return true;
        }
        return false;
    }

    @Override
    public void switchToDigit() {
        // Recorded here once; the panel is then set and dispatched without recording again.
        recordPanelHistory((byte) 8, InputModeType.Input_Panel);
        setSubInputModeNotify((byte) 8, InputModeType.Input_Panel, true);
    }

    @Override
    public void switchToEmoji() {
        // The emoji panel's method, layout and type are written even when the panel was already
        // 13. Unlocking, dispatch and symbol-layout redraw happen only when the panel value
        // changed.
        recordPanelHistory((byte) 13, InputModeType.Input_Panel);
        boolean change = mCurrentMode.setSubInputMode((byte) 13,
                InputModeType.Input_Panel);
        mCurrentMode.setSubInputMode((byte) 7, InputModeType.Input_Method);
        mCurrentMode.setSubInputMode((byte) 21, InputModeType.Input_Layout);
        mCurrentMode.setSubInputMode((byte) 7, InputModeType.Input_Type);
        if (!change) {
            return;
        }
        mCurrentMode.setLocked(false);
        dispatchInputModeChange(EnumSet.of(InputModeType.Input_Panel), mCurrentMode);
        notifyContentChanged(DataContentType.SYMBOL_CONTENT);
        // Runs after the panel is set to 13, so the isSymbolMode check inside switchSymbolLayout
        // passes and type 7 is drawn with the exit animation flag.
        switchSymbolLayout(7, true);
    }

    @Override
    public void switchToLetterPanelMode() {
        // Pushes the current state and then shows panel 5 with type 1 and layout 2 or 1 by the
        // AB-digit setting. Panel, type and layout are reported together.
        recordPanelHistory((byte) 5, InputModeType.Input_Panel);
        mCurrentMode.setSubInputMode((byte) 5, InputModeType.Input_Panel);
        mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Type);
        if (Settings.isShowABDigit()) {
            mCurrentMode.setSubInputMode((byte) 2, InputModeType.Input_Layout);
        } else {
            mCurrentMode.setSubInputMode((byte) 1,
                    InputModeType.Input_Layout);
        }
        EnumSet<InputModeType> enumset = EnumSet.noneOf(InputModeType.class);
        enumset.add(InputModeType.Input_Panel);
        enumset.add(InputModeType.Input_Type);
        enumset.add(InputModeType.Input_Layout);
        dispatchInputModeChange(enumset, mCurrentMode);
    }

    @Override
    public void switchToSpeech(byte switchType) {
        // The single-argument form reports only when the panel or state actually changes.
        switchToSpeech(switchType, false);
    }

    /**
     * 切换到语音面板
     *
     * @param switchType 语音面板的输入状态
     */
    @Override
    public void switchToSpeech(byte switchType, boolean anyChange) {
        // Both setters run before the early return, so the panel and state are updated even when
        // nothing is reported. anyChange forces a report; a panel change is reported as
        // Input_Panel, otherwise as Input_State.
        recordPanelHistory((byte) 2, InputModeType.Input_Panel);
        boolean panel = mCurrentMode.setSubInputMode((byte) 2,
                InputModeType.Input_Panel);
        boolean state = mCurrentMode.setSubInputMode(switchType, InputModeType.Input_State);
        if (!anyChange && !panel && !state) {
            return;
        }
        if (panel) {
            dispatchInputModeChange(EnumSet.of(InputModeType.Input_Panel), mCurrentMode);
        } else {
            dispatchInputModeChange(EnumSet.of(InputModeType.Input_State), mCurrentMode);
        }
        notifyContentChanged(DataContentType.SPEECH_STATUS);
    }

    @Override
    public void switchToSymbol(byte type) {
        recordPanelHistory((byte) 3, InputModeType.Input_Panel);
        boolean panel = mCurrentMode.setSubInputMode((byte) 3,
                InputModeType.Input_Panel);
        // Only types 2 and 3 change the layout, to 21 and 31. Other types keep the current layout
        // while the method becomes 7.
        switch (type) {
            case 2:
                mCurrentMode.setSubInputMode((byte) 21,
                        InputModeType.Input_Layout);
                break;
            case 3:
                mCurrentMode.setSubInputMode((byte) 31,
                        InputModeType.Input_Layout);
                break;
        }
        mCurrentMode.setSubInputMode((byte) 7, InputModeType.Input_Method);

        boolean symbolType = mCurrentMode.setSubInputMode(type, InputModeType.Input_Type);
        if (!panel && !symbolType) {
            return;
        }
        // On first entry to the panel, hardware keyboards are always unlocked. On-screen keyboards
        // lock for types 1, 5, 13 and 14 and unlock otherwise. A type-only change keeps the lock
        // as it was.
        if (panel) {
            if (mCurrentMode.hasHardKeyboard()) {
                mCurrentMode.setLocked(false);
            } else {
                if (type == 1
                        || type == 5
                        || type == 13
                        || type == 14) {
                    mCurrentMode.setLocked(true);
                } else {
                    mCurrentMode.setLocked(false);
                }
            }
            dispatchInputModeChange(EnumSet.of(InputModeType.Input_Panel), mCurrentMode);
        } else {
            dispatchInputModeChange(EnumSet.of(InputModeType.Input_Type), mCurrentMode);
        }
        notifyContentChanged(DataContentType.SYMBOL_CONTENT);
    }

    /**
     * Central path for user-driven sub-mode changes: history is recorded for panel changes, then
     * the value is set and reported with dispatch on.
     */
    private void switchSubInputMode(byte newValue, InputModeType type) {
        recordPanelHistory(newValue, type);
        setSubInputModeNotify(newValue, type, true);
    }

    /**
     * 对 输入方式做一个更新
     */
    @Override
    public synchronized void updateStateForInput() {
        byte newValue;
        getSubInputMode(InputModeType.Input_Panel);

        // After a character is typed in English with type 2 and no shift lock, the case drops back
        // to 1 and the meta-key state is cleared, so a single shift affects one letter.
        byte casel = getSubInputMode(InputModeType.Input_Type);
        if (isEnglishInput() && casel == 2 && !ModifiedMetaKeyHelper.isShiftLock()) {
            newValue = 1;
            switchSubInputMode(newValue, InputModeType.Input_Type);
            ModifiedMetaKeyHelper.clearMetaKeyState(193);
        }
    }

    /**
     * Re-derives methods and layouts for a new orientation on the soft keyboard. Non-plain-text
     * editors and empty modes are skipped. Stored layouts are preferred. If either is 0, the
     * current layouts are saved as the choice for this orientation when the skin has a mode set
     * for the editor; otherwise subclass defaults are used.
     */
    private void updateLayoutForOrientation(boolean isLandscape) {
        if (mTextEditor) {
            // 密码框以及数字输入框不包含助手类型
            return;
        }
        if (mCurrentMode.isEmpty()) {
            return;
        }
        // Unlike initInputModeFromSettings, the methods are written to the mode right away, before
        // their layouts are resolved.
        byte[] modes = SkinUtils.splitByte(Settings.getInputModeMethod(isLandscape), ',');
        boolean isChinese = Settings.isChineseMode();

        int keyboardType = Settings.getKeyboardModeType();

        byte method;
        byte otherMethod;
        if (isChinese) {
            method = modes[0];
            otherMethod = modes[1];
        } else {
            method = modes[1];
            otherMethod = modes[0];
        }
        mCurrentMode.setSubInputMode(method, InputModeType.Input_Method);
        mCurrentMode.setSubInputMode(otherMethod, InputModeType.Other_Method);
        byte layout = Settings.getInputModeLayout(method, isLandscape);
        byte otherLayout = Settings.getInputModeLayout(otherMethod, isLandscape);
        if (layout == 0
                || otherLayout == 0) {
            byte keyBoardType = mCurrentMode.getSubInputMode(InputModeType.Edit_Property);

            InputMode[] editModes = getEditModeSet(keyBoardType);
            if (editModes != null && editModes.length > 0) {
                layout = mCurrentMode.getSubInputMode(InputModeType.Input_Layout);
                otherLayout = mCurrentMode.getSubInputMode(InputModeType.Other_Layout);
                Settings.setInputModeLayout(layout, method, isLandscape);
                Settings.setInputModeLayout(otherLayout, otherMethod, isLandscape);
            } else {
                layout = getDefaultLayoutForSpecialMethod(method, isLandscape);
                otherLayout = getDefaultLayoutForSpecialMethod(otherMethod, isLandscape);
            }

        }
        // With keyboard mode type not 0, new layouts are applied to the main panel directly, or
        // written into the oldest main-panel snapshot so returnMainPanel restores them. With type
        // 0, the layouts are instead persisted when no such snapshot exists, and the current main
        // panel is left unchanged.
        if (mCurrentMode.getSubInputMode(InputModeType.Input_Panel) == 1) {
            if (keyboardType != 0) {
                mCurrentMode.setSubInputMode(layout, InputModeType.Input_Layout);
                mCurrentMode.setSubInputMode(otherLayout, InputModeType.Other_Layout);
            }
        } else {
            if (!mPanelHistory.isEmpty()) {
                byte[] bytes = mPanelHistory.get(0);
                if (bytes[0] == 1) {
                    if (keyboardType != 0) {
                        bytes[1] = layout;
                        bytes[4] = otherLayout;
                    }
                } else {
                    if (keyboardType == 0) {
                        Settings.setInputModeLayout(layout, method, isLandscape);
                        Settings.setInputModeLayout(otherLayout, otherMethod, isLandscape);
                    }
                }
            } else {
                if (keyboardType == 0) {
                    Settings.setInputModeLayout(layout, method, isLandscape);
                    Settings.setInputModeLayout(otherLayout, otherMethod, isLandscape);
                }
            }
        }
        // Method and layout are reported together, and the engine is then told, because either may
        // have changed above.
        EnumSet<InputModeType> enumset = EnumSet.noneOf(InputModeType.class);
        enumset.add(InputModeType.Input_Method);
        enumset.add(InputModeType.Input_Layout);
        dispatchInputModeChange(enumset, mCurrentMode);
        notifyEngineModeChange();

    }

    /**
     * Builds a hard-keyboard or fallback mode on panel 1 with state 1. pinyinMain puts method 1 in
     * front and the English method behind; otherwise the order is reversed. The English method is
     * 5 when hardEnglishOff and 4 otherwise. Both slots share the given layout. Example: (true,
     * false, 2) gives method 1 and other method 4, both with layout 2, and type 0.
     */
    private void applyDefaultModes(boolean pinyinMain, boolean hardEnglishOff, byte layout) {
        byte secondaryMethod = (byte) (hardEnglishOff ? 5 : 4);
        mCurrentMode.setSubInputMode(pinyinMain ? (byte) 1 : secondaryMethod,
                InputModeType.Input_Method);//主面板 显示的就是中文还是英文的键盘
        mCurrentMode.setSubInputMode(layout, InputModeType.Input_Layout);
        mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Panel);//主键盘

        mCurrentMode.setSubInputMode(!pinyinMain ? (byte) 1 : secondaryMethod,
                InputModeType.Other_Method);
        mCurrentMode.setSubInputMode(layout, InputModeType.Other_Layout);

        mCurrentMode.setSubInputMode((byte) 2, InputModeType.Edit_Property);
        mCurrentMode.setSubInputMode((byte) 1, InputModeType.Edit_Action);
        mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_State);
        if (isChineseMode()) {
            mCurrentMode.setSubInputMode((byte) 0, InputModeType.Input_Type);
        } else {
            mCurrentMode.setSubInputMode((byte) 1, InputModeType.Input_Type);
        }
        mCurrentMode.setSubInputMode((byte) 2, InputModeType.Keyboard_Type);
    }
}
