/*
 * Keeps the input view's layout in step with the current input mode. Mode changes, page and cursor
 * events and content changes arrive through the listener methods and become calls on an
 * InputDisplayNormal view, a GestureOverlay and a GestureProcessManager. Layout data comes from
 * the skin's LayoutDataGetter and is turned into displayLayoutData by InputDisplayDataManager; the
 * view then reads it back through the IViewData getters here. The layout tag serves as the
 * layout's identity: data is rebound only when the tag changes, and symbol panels store
 * "symbol_<type>_<page>" in it to track paging. setGestureManager has to be called before any mode
 * or content change, since both use that manager directly.
 */
package com.evnotec.inputmethod.newui.control.impl;

import android.content.Context;
import android.view.View;

import com.evnotec.inputmethod.newui.control.impl.gesture.GestureOverlay;
import com.evnotec.inputmethod.newui.control.interfaces.IGestureListener;
import com.evnotec.inputmethod.newui.control.interfaces.IViewData;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.control.interfaces.OnContentChangeListener;
import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.DisplayLayoutData;
import com.evnotec.inputmethod.newui.entity.data.KeyData;
import com.evnotec.inputmethod.newui.entity.data.KeyboardData;
import com.evnotec.inputmethod.newui.entity.data.LayoutData;
import com.evnotec.inputmethod.newui.entity.data.RowData;
import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.OnInputModeChangeListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener.Direction;
import com.evnotec.inputmethod.newui.view.display.impl.InputDisplayNormal;
import com.evnotec.inputmethod.newui.view.display.interfaces.DisplayCallback;
import com.evnotec.inputmethod.newui.view.display.interfaces.IInputLayout;
import com.evnotec.inputmethod.newui.view.skin.LayoutDataGetter;
import com.evnotec.inputmethod.newui.view.skin.SkinManager;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.process.GestureProcessManager;
import com.evnotec.inputmethod.process.interfaces.OnPageChangeEventListener;
import com.evnotec.inputmethod.talkback.TalkbackManager;
import com.evnotec.util.log.Logging;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 输入布局管理器 主要实现处理具体的输入模式的处理，并响应输入模式的变化
 * 
 */
public class InputLayoutManager implements OnInputModeChangeListener, OnContentChangeListener, OnPageChangeEventListener,
        IViewData, DisplayCallback {

    private static final String TAG = "InputLayoutManager";

    /** 显示展示数据 */
    private DisplayLayoutData displayLayoutData;

    /**
     * Turns LayoutData plus an input mode into the DisplayLayoutData held above, and also supplies
     * the menu offset and display height that this class reports.
     */
    private InputDisplayDataManager displayDataManager;
    /** 输入模式 */
    private InputMode inputMode;

    /** 输入模式维护,主要实现对输入模式的维护，并还原输入模式以及分发输入模式的变化 */
    private InputModeManager inputModeManager;

    /** 手势叠加处理管理 */
    private GestureOverlay gestureOverlay;

    /** 手势事件处理 */
    private GestureProcessManager mGestureProcessManager;

    /** 是否需要显示手势区域 */
    private boolean needShowGestureArea = true;

    /** 输入布局显示接口，封装实际的View处理 */
    private IInputLayout inputLayout;

    private Context context;

    /** 键盘布局环境配置，保存当前键盘是否是横屏等状态的维护。也包括当前设备是否有硬件键盘等 */
    private Environment environment;

    /**
     * TalkBackFocus改变时回调
     */
    protected OnViewFocusChangeListener mFocusChangeListener;

    /** TalkBack语音管理器 */
    private TalkbackManager talkbackManager;

    public InputLayoutManager(Context context, TalkbackManager talkbackManager, InputModeManager inputModeManager,
            OnActionDespatchListener responder, OnViewFocusChangeListener mFocusChangeListener, IGestureListener gestureListener) {

        this.context = context;

        this.mFocusChangeListener = mFocusChangeListener;

        this.inputModeManager = inputModeManager;

        this.displayDataManager = new InputDisplayDataManager(context, inputModeManager);

        this.environment = Environment.getInstance();

        // Every display call in this class goes through this one view object, and the gesture
        // overlay below is handed the same instance.
        this.inputLayout = new InputDisplayNormal(context, responder,
                mFocusChangeListener);

        this.talkbackManager = talkbackManager;

        // The overlay receives this manager and the shared inputLayout. The GestureProcessManager
        // is not created here; it arrives later through setGestureManager.
        this.gestureOverlay = new GestureOverlay(this.context, this, inputLayout, gestureListener);
    }

    public void update2InputLayout() {
    }

    /**
     * 手动更新输入布局
     */
    public void updateInputLayout() {
        // Reads the mode from inputModeManager and does not store it in the inputMode field, so
        // updateSymbolLayout keeps using the mode recorded by the last onInputModeChange.
        InputMode inputMode = inputModeManager.getInputMode();
        LayoutDataGetter layoutDataGetter = getLayoutDataGetter();
        // The same mode yields different layout data in landscape and portrait; with no getter the
        // layout counts as missing.
        LayoutData layoutData = layoutDataGetter == null ? null
                : layoutDataGetter.getLayoutData(inputMode, environment.isScreenLandscape());
        // The view is cleared first, so a missing layout leaves it empty and also nulls
        // displayLayoutData, which forces the next loadInputLayout to rebind. Unlike
        // loadInputLayout, this path binds without comparing tags and neither updates the gesture
        // manager nor shows the gesture area.
        inputLayout.clearLayout();
        if (layoutData != null) {
            bindDisplayData(layoutData, inputMode);
            inputLayout.setInputMode(inputMode, Direction.NONE, true);
        } else {
            displayLayoutData = null;
        }
    }

    /**
     * 更新特殊字符布局
     * 
     * @param symbolType
     *            特殊字符类型
     * @param next
     *            是否是下一页
     * @param force
     *            是否强制刷新
     * @param readable
     *            为true时不翻页，直接加载当前页
     */
    public void updateSymbolLayout(int symbolType, boolean next, boolean force, boolean readable) {
        // Without a hardware keyboard, the call goes on only when force is true.
        if (!environment.hasHardKeyboard() && !force) {
            return;
        }

        // Acts only while the mode recorded by onInputModeChange has panel 3 or 13; otherwise
        // nothing changes. Setting Input_Type before loading lets selectInputTypeKey later
        // highlight the key for the new symbol type.
        if (inputMode != null
                && (inputMode.getSubInputMode(InputModeType.Input_Panel) == 3 || inputMode
                        .getSubInputMode(InputModeType.Input_Panel) == 13)) {
            // 符号输入中
            inputMode.setSubInputMode((byte) symbolType, InputModeType.Input_Type);

            LayoutData layoutData = displayLayoutData == null ? null : displayLayoutData.getLayoutData();
            if (layoutData != null && layoutData.getKeyboards() != null) {
                // Page is -1 when the shown layout belongs to another symbol type. For example,
                // shown tag "symbol_2_1" with type 2 gives page 2 on next and page 0 on previous;
                // for a different type, next gives page 0. With readable set, the parsed page is
                // loaded unchanged.
                int page = findSymbolPage(layoutData, symbolType);
                if (!readable) {
                    // Stepping back from page 0 or below only announces that there is no previous
                    // page. Stepping forward past the end is announced in loadSymbolPage.
                    if (page <= 0) {
                        if (!next) {
                            talkbackManager.speak("没有上一页");
                            return;
                        }
                    }

                    page += (next ? +1 : -1);
                }
                loadSymbolPage(symbolType, layoutData, page);
            }
        }
    }

    /**
     * Reads the page from the third "_"-separated part of the tag, so "symbol_7_-1" gives -1. A
     * missing or non-numeric part counts as page 0. Returns -1 when the tag does not start with
     * "symbol_" followed by the type. The tag must not be null.
     */
    private int findSymbolPage(LayoutData layoutData, int symbolType) {
        String tag = layoutData.getTag();
        Logging.i(TAG, String.format("get symbol page,tag = %s,symbol type = %d", tag, symbolType));
        if (tag.startsWith("symbol_" + symbolType)) {
            int page = 0;
            try {
                page = Integer.valueOf(tag.split("_")[2]);
            } catch (Exception ex) {
                page = 0;
            }
            return page;
        }
        return -1;
    }

    /**
     * Writes the tag in the form findSymbolPage parses: type 3, page 1 gives "symbol_3_1". A null
     * layout is skipped, which lets onInputModeChange call this before knowing whether the getter
     * returned anything.
     */
    private void setSymbolTag(LayoutData layoutData, int symbolType, int page) {
        if (layoutData == null)
            return;

        String tag = String.format("%s_%s_%s", "symbol", symbolType, page);
        layoutData.setTag(tag);
        Logging.i(TAG, "update symbol tag : " + tag);
    }

    /**
     * 加载某一页的符号键盘
     * 
     * @param symbolType
     * @param layoutData
     * @param page
     */
    private void loadSymbolPage(int symbolType, LayoutData layoutData, int page) {

        // The new tag goes on this clone, not on the layout held by displayLayoutData. That is why
        // the tag comparison in loadInputLayout sees a change and rebinds.
        layoutData = layoutData.clone();
        BaseData keyboards = layoutData.getKeyboards().clone();
        layoutData.setKeyboards(keyboards);

        // Requires the keyboard's first area to have at least two rows, with at least one key in
        // the second. That row and its first key are the templates for every symbol row and key;
        // the first and last rows are kept as they are.
        AreaData areaData = (AreaData) ((KeyboardData) keyboards).getAreaDataSet().get(0);
        RowData templateRow = (RowData) areaData.getRowSet().get(1);
        KeyData templateKey = (KeyData) templateRow.getKeySet().get(0);

        ArrayList<RowData> rowSet = areaData.getRowSet();
        RowData firstRow = rowSet.get(0);
        RowData lastRow = rowSet.get(rowSet.size() - 1);

        // The new row order is the first row, exactly three symbol rows (empty ones included),
        // then the last row. A five-row template therefore becomes first row + 3 generated rows +
        // last row.
        ArrayList<RowData> newRowSet = new ArrayList<RowData>();
        newRowSet.add(firstRow);

        // Symbol type 7 gets keys "12.5%p" wide; every other type gets "20%p".
        boolean wide = symbolType == 7;
        SymbolDataManager mSymbolDataManager = SymbolDataManager.getInstance();
        int rowCount = 0;
        // Each of the three rows asks SymbolDataManager for that type, page and row. Each returned
        // string becomes a clone of the template key carrying that text and width.
        for (int row = 0; row < 3; row++) {
            List<String> chars = mSymbolDataManager.getSymbolsByType(symbolType, page, row);
            ArrayList<BaseData> keySet = new ArrayList<BaseData>();
            for (String ch : chars) {
                KeyData key = templateKey.clone();
                key.setText(ch);
                DimensData dimens = key.getDimens();
                String widthString = wide ? "12.5%p" : "20%p";
                dimens.setWidthString(widthString);
                key.setDimens(dimens);
                keySet.add(key);
            }
            RowData newRow = templateRow.clone();
            newRow.setKeySet(keySet);
            newRowSet.add(newRow);

            if (!keySet.isEmpty()) {
                rowCount++;
            }
        }
        // When all three rows are empty, the page is past the end: nothing is loaded, the tag
        // stays, and talkback announces there is no next page. This applies to any page index that
        // yields no symbols, whichever direction led there.
        if (rowCount == 0) {
            talkbackManager.speak("没有下一页");
            return;
        }

        newRowSet.add(lastRow);
        areaData.setRowSet(newRowSet);

        // Uses the inputMode field recorded by onInputModeChange, and marks the type's switch key
        // once the new layout is in place.
        setSymbolTag(layoutData, symbolType, page);
        loadInputLayout(inputMode, layoutData, Direction.NONE, true);
        selectInputTypeKey();
    }

    /**
     * 根据当前的输入类型，选中对应的类型按键
     */
    private void selectInputTypeKey() {
        // Maps Input_Type to its switch key. Types 0, 4, 6 and any value not listed select
        // nothing, and no key is deselected here.
        int type = inputMode.getSubInputMode(InputModeType.Input_Type);
        switch (type) {
        case 1:
            setKeySelected(KeyCode.KEYCODE_SWITCH_SYM_DIGIT, true);
            break;
        case 2:
            setKeySelected(KeyCode.KEYCODE_SWITCH_SYM_CHINESE, true);
            break;
        case 3:
            setKeySelected(KeyCode.KEYCODE_SWITCH_SYM_ENGLISH, true);
            break;
        case 5:
            setKeySelected(-1205, true);
            break;
        case 7:
            setKeySelected(KeyCode.KEYCODE_SWITCH_SYM_EMOTICON, true);
            break;
        case 8:
            setKeySelected(KeyCode.KEYCODE_SWITCH_SYMBOL_SPECIAL, true);
            break;
        case 9:
            setKeySelected(KeyCode.KEYCODE_SWITCH_GENERAL_SYMBOL, true);
            break;
        }
    }

    /**
     * 布局数据导入处理
     * 
     * @param inputMode
     *            模式，当显示模式和输入模式不一致时使用外部传递进来的
     * @param layoutData
     *            布局数据
     * @param mKeepDirection
     *            焦点方向
     * @param updateKeyState
     *            是否更新按键状态
     */
    private void loadInputLayout(InputMode inputMode, LayoutData layoutData, Direction mKeepDirection,
            boolean updateKeyState) {
        // A null layout changes nothing: not the view, the gesture manager or the overlay.
        if (layoutData != null) {
            if (Logging.isDebugLogging()) {
                Logging.i(TAG, "loadInputLayout layout tag : " + layoutData.getTag() + inputMode.getSubInputMode(InputModeType.Input_Panel));
            }
            // Data is rebound only when nothing is shown or the tag differs, so a different layout
            // carrying the same tag keeps the old display data. resetInputLayout clears
            // displayLayoutData to force a rebind.
            if (this.displayLayoutData == null || !layoutData.getTag().equals(this.displayLayoutData.getTag())) {
                bindDisplayData(layoutData, inputMode);
            }
            inputLayout.setInputMode(inputMode, mKeepDirection, updateKeyState);

            // mGestureProcessManager must already have been set through setGestureManager.
            mGestureProcessManager.setInputMode(inputMode);
            // The overlay is shown again on each load while needShowGestureArea is true, so a
            // dismissal from configurationChange lasts only until the next load.
            if (needShowGestureArea) {
                gestureOverlay.show("loadInputLayout");
            }
        }
    }

    @Override
    public void onInputModeChange(EnumSet<InputModeType> states, InputMode mNewInputMode, boolean ignore) {
        // Ignored unless a hardware keyboard is present or ignore is true; null and empty modes
        // are ignored as well.
        if (environment.hasHardKeyboard() || ignore) {
            if ((mNewInputMode != null) && !mNewInputMode.isEmpty()) {
                LayoutDataGetter layoutDataGetter = getLayoutDataGetter();
                LayoutData layoutData = (layoutDataGetter == null) ? null : layoutDataGetter.getLayoutData(mNewInputMode,
                        environment.isScreenLandscape());
                // 记录最近改变的输入模式
                this.inputMode = mNewInputMode;
                // The mode is stored before the Select_State checks, so even when those return
                // early, updateSymbolLayout and selectInputTypeKey work with the new mode.
                byte type = inputMode.getSubInputMode(InputModeType.Input_Panel);
                // Panel 3 is tagged as page 0 of its Input_Type. Panel 13 is tagged as page -1 of
                // type 7, so the first updateSymbolLayout with next turns to page 0. A
                // Select_State change on either panel returns without reloading.
                if (type == 3) {
                    // 特殊符号或者数字
                    if (states.contains(InputModeType.Select_State)) {
                        return;
                    }
                    setSymbolTag(layoutData, inputMode.getSubInputMode(InputModeType.Input_Type), 0);
                } else if (type == 13) {
                    if (states.contains(InputModeType.Select_State)) {
                        return;
                    }
                    setSymbolTag(layoutData, 7, -1);
                }
                // If the getter gave no layout, loadInputLayout does nothing, yet the key
                // selection below still runs on the layout already shown.
                loadInputLayout(mNewInputMode, layoutData, Direction.NONE, true);

                // Only the first matching branch selects a key, checked in order: pinyin with
                // panel 1, digit panel, panel 3, then Input_Method 4.
                if (this.inputMode.isPinyinMode() && type == 1) {
                    // 中文输入
                    setKeySelected(KeyCode.KEYCODE_SWITCH_EN_PY, true);
                } else if (this.inputMode.isDigitPanel()) {
                    // 数字输入
                    setKeySelected(KeyCode.KEYCODE_SWITCH_SYMBOL_DIGIT, true);
                } else if (type == 3) {
                    // 根据类别选择字符对应的选中按键
                    selectInputTypeKey();
                } else if (this.inputMode.getSubInputMode(InputModeType.Input_Method) == 4) {
                    // 英文输入
                    setKeySelected(KeyCode.KEYCODE_SWITCH_PY_EN, true);
                }

            }
        }
    }

    private void switchKeyboard(Direction direction, String skinName) {
    }

    /**
     * Always reports the page event as handled.
     */
    @Override
    public boolean onPageEvent(Direction direction, int page) {
        inputLayout.changePage(direction, page);
        return true;
    }

    /**
     * Content changes go to both the view and the gesture manager, which must already be set.
     */
    @Override
    public void onContentChanged(int type) {
        inputLayout.notifyContentChange(type);
        mGestureProcessManager.notifyContentChange(type);
    }

    @Override
    public void onSwitchKeyboard(Direction direction, String name) {
        switchKeyboard(direction, name);
    }

    /**
     * Reports the event as handled only when the layout has something focusable; otherwise returns
     * false and focus stays where it is.
     */
    @Override
    public boolean onCursorEvent(Direction direction) {
        if (inputLayout.hasFocusable()) {
            inputLayout.requestFocus(direction);
            return true;
        }
        return false;
    }

    @Override
    public DisplayLayoutData getDisplayLayoutData() {
        return displayLayoutData;
    }

    /**
     * Reads the Environment singleton, the same instance held in the environment field.
     */
    @Override
    public boolean isLandScape() {
        return Environment.getInstance().isScreenLandscape();
    }

    /**
     * 
     * 绑定显示数据处理，每次输入布局发生变化时处理
     * 
     * @param layoutData
     * @param inputMode
     */
    private void bindDisplayData(LayoutData layoutData, InputMode inputMode) {
        // 绑定数据到控件上
        this.displayLayoutData = this.displayDataManager.loadDispalyData(layoutData, inputMode);
        // 再次设置数据生效
        this.inputLayout.setViewData(this);

    }

    /**
     * The getter is fetched from SkinManager on every call, so a skin change takes effect on the
     * next layout load; callers treat null as no layout.
     */
    private LayoutDataGetter getLayoutDataGetter() {
        return SkinManager.getInstance().getLayoutDataGetter();
    }

    /**
     * 重置全部输入显示
     */
    public void resetAll() {
        this.inputLayout.resetAll();
    }

    public void recycle() {
        this.inputLayout.recycle();
    }

    /**
     * 输入显示类的重置操作
     */
    public void reset() {
        this.inputLayout.reset();
    }

    /**
     * 隐藏布局
     */
    public void hideLayout() {
        this.inputLayout.hideLayout();
    }

    /**
     * 恢复输入布局的状态
     */
    public void resume() {
        this.inputLayout.resume();
    }

    /**
     * 销毁
     */
    public void destroy() {
        // 隐藏窗口
        inputLayout.hideLayout();
        gestureOverlay.dismiss("destroy");
    }

    /**
     * needShowGestureArea is read only by loadInputLayout; showGestureArea ignores it.
     */
    public boolean isNeedShowGestureArea() {
        return needShowGestureArea;
    }

    public void setNeedShowGestureArea(boolean needShowGestureArea) {
        this.needShowGestureArea = needShowGestureArea;
    }

    /**
     * 
     * 配置信息改变【如横、竖切换】
     */
    public void configurationChange() {
        // 手势区域消失
        this.gestureOverlay.dismiss("configurationChange");
    }

    /**
     * 
     * 重置输入布局【包括显示数据】
     */
    public void resetInputLayout() {
        // Nulling the data makes the next loadInputLayout rebind even a layout whose tag matches
        // the previous one; getLayoutTag returns null in the meantime.
        this.inputLayout.clearLayout();
        // 置空展示数据
        this.displayLayoutData = null;

    }

    public void setGestureManager(GestureProcessManager manager) {
        this.mGestureProcessManager = manager;
    }

    public void setKeySelected(int keyCode, boolean selected) {
        this.inputLayout.setKeySelected(keyCode, selected);
    }

    /**
     * 获取菜单横向偏移
     * 
     * @return x
     */
    @Override
    public int getMenuOffsetX() {
        return displayDataManager.getMenuOffsetX();
    }

    public void showGestureArea() {
        gestureOverlay.show("showGestureArea");
    }

    public void dismissGestureArea() {
        gestureOverlay.dismiss("dismissGestureArea");
    }

    /**
     * Requires bound display data, which is null after resetInputLayout or after updateInputLayout
     * finds no layout.
     */
    @Override
    public LayoutData getLayoutData() {
        return displayLayoutData.getLayoutData();
    }

    public String getLayoutTag() {
        // Null while no display data is bound.
        if (displayLayoutData == null) {
            return null;
        }
        return displayLayoutData.getTag();
    }

    /**
     * 去除无障碍焦点
     */
    public void forbidTalkbackFocus() {
        this.inputLayout.forbidTalkbackFocus();
    }

    @Override
    public int getInputWidth() {
        // The view's sizes are truncated toward zero by the casts here and below, so 320.9 becomes
        // 320.
        return (int) inputLayout.getInputWidth();
    }

    @Override
    public int getInputHeight() {
        return (int) inputLayout.getInputHeight();
    }

    @Override
    public int getKeyboardHeight() {
        return (int) inputLayout.getKeyboardHeight();
    }

    @Override
    public int getComposingHeight() {
        return (int) inputLayout.getComposingHeight();
    }

    @Override
    public int getCandidateHeight() {
        return (int) inputLayout.getCandidateHeight();
    }

    public View getCandidateView() {
        return inputLayout.getCandidateView();
    }

    public View getInputView() {
        return inputLayout.getInputView();
    }

    public View getKeyboardView() {
        return inputLayout.getKeyboardView();
    }

    @Override
    public int getDisplayHeight() {
        return displayDataManager.getDisplayHeight();
    }

    public boolean simulateKeyEvent(int keyCode) {
        return this.inputLayout.simulateKeyEvent(keyCode);
    }

}
