/*
 * Builds one keyboard area from AreaData: setData turns each row's key data into Key objects,
 * hands Selector data to new Selector objects together with this area, and records per-row counts
 * and which special key kinds occur. It then creates the drawing, the View and the touch response
 * and links them. Touch and hover events go to the response object unless the current gesture was
 * cancelled, and key redraw requests come back through the invalidate callbacks to the view.
 * Directional focus moves search the key list by geometry. mAreaView and mAreaResponse stay null
 * until setData, so it must run before getView, addChildGrid, removeChildGrid, reset or the touch
 * handlers.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeCommunicant;
import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.constants.DataContentType;
import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.entity.constants.KeyType;
import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.CellKeyData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyData;
import com.evnotec.inputmethod.newui.entity.data.RowData;
import com.evnotec.inputmethod.newui.entity.data.ScriptKeyData;
import com.evnotec.inputmethod.newui.entity.data.SelectorData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.control.impl.AreaResponse;
import com.evnotec.inputmethod.newui.view.control.impl.PhoneAreaResponse;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnInvalidateListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.display.Selector;
import com.evnotec.inputmethod.newui.view.display.interfaces.FocusTarget;
import com.evnotec.inputmethod.newui.view.display.interfaces.Grid;
import com.evnotec.inputmethod.newui.view.display.interfaces.IArea;
import com.evnotec.inputmethod.newui.view.display.interfaces.IAreaView;
import com.evnotec.inputmethod.newui.view.draw.impl.AreaDrawing;
import com.evnotec.inputmethod.newui.view.skin.SkinMeasure;

import java.util.ArrayList;
import java.util.List;

/**
 * Display class of Area
 * 
 * 普通的按键区域实现，负责按键的生成、绘制与触摸、焦点事件的处理
 */
public class NormalArea implements IArea, OnInvalidateListener {

    // View Data
    /**
     * 当前Area的数据
     */
    protected AreaData mAreaData;

    /**
     * 当前Area的上下文对象
     */
    protected Context mContext;

    /** 用于生成并响应该Area下不同类型Key响应事件的方法实现类 */
    protected OnActionDespatchListener mActionDespatchListener;

    /**
     * 按键焦点改变时的回调方法
     */
    protected OnViewFocusChangeListener mFocusChangeListener;

    /**
     * AreaResponse instance，用于处理该Area的触摸事件响应
     */
    protected AreaResponse mAreaResponse;
    /**
     * 该Area生成绘制数据并负责绘制的实例
     */
    protected AreaDrawing mViewDrawing;
    /**
     * 输入模式的通信对象，在生成Selector时使用
     */
    protected InputModeCommunicant mInputModeCommunicant;

    /** 与具体显示相关、完成相关信息显示的实现类 */
    protected IAreaView mAreaView;

    /**
     * 该Area内Key数据的list
     */
    protected List<Key> mKeys;

    /**
     * 该Area是横屏还是竖屏的构造数据
     */
    protected boolean mLandScape;

    /**
     * Key last reported through onKeySelect; obtainKeys clears it, and reset() resets that key
     * before forgetting it, while resetAll keeps it.
     */
    protected Key mSelectKey;

    /**
     * 记录此Area内的特殊按键：0为功能类型106，1为功能类型104或105（箭头键），2为含有键码-1011的按键，3为功能类型107或111
     */
    protected boolean[] mContainKeys;

    /**
     * Set by onCancel; while true, onTouchEvent and onHoverEvent return false without reaching
     * mAreaResponse. It is cleared by a primary ACTION_DOWN, ACTION_HOVER_ENTER, reset, resetAll
     * and resume.
     */
    protected boolean mCancelTouch;

    /**
     * 记录此Area内每一行的按键数量
     */
    protected int[] mRowSize;

    /**
     * 该Area的构造方法
     * 
     * @param context 构造数据的上下文对象
     * @param actionDespatchListener 用于生成并响应该Area下不同类型Key响应事件的方法实现类
     * @param focusChangeListener 按键焦点改变时的回调方法
     */
    public NormalArea(Context context, OnActionDespatchListener actionDespatchListener,
            OnViewFocusChangeListener focusChangeListener) {
        mContext = context;
        mActionDespatchListener = actionDespatchListener;
        this.mFocusChangeListener = focusChangeListener;
        mKeys = new ArrayList<>();
        // Four flags because the special-key checks in obtainKeys and addChildGrid use indices 0
        // to 3; they start false and only setData clears them again.
        mContainKeys = new boolean[4];
    }

    /**
     * 隐藏按键的上标，并取消按键的强制选中状态
     * 
     * @param key 要处理的按键
     */
    private void hideSuperscript(Key key) {
        CellKeyData superscript = key.getKeyData().getDefaultSuperscriptData();
        // Without an action listener nothing changes, not even the forced selection; with one but
        // no superscript, only the forced selection is cleared.
        if (mActionDespatchListener == null) {
            return;
        }
        if (superscript != null) {
            superscript.setVisibility(false);
        }
        key.setSelectedForce(false);
    }

    /**
     * 确定有无上标，如其没有则默认生成一个，并将其隐藏
     * 
     * @param key 要处理的按键
     */
    private void prepareSuperscript(Key key) {
        // Fills in only what the default superscript lacks: the superscript itself with a fixed
        // gravity, a foreground style under key 1, dimens, and a square margin. Cover and hidden
        // visibility are set on every call, overriding existing values. The margin is truncated to
        // int, so a 6.5px dimension gives 6 on each side.
        KeyData data = key.getKeyData();
        ScriptKeyData scf = data.getDefaultSuperscriptData();
        if (scf == null) {
            scf = new ScriptKeyData();
            scf.setGravity(272);
            data.addScriptKeyData(scf);
        }
        scf.setCover(true);
        if (scf.getDefaultForegroundStyle() == null) {
            StyleData nstyle = new StyleData();
            scf.addForegroundStyle(1, nstyle);
        }
        DimensData dimens = scf.getDimens();
        if (dimens == null) {
            dimens = new DimensData();
            scf.setDimens(dimens);
        }
        if (dimens.getMargin() == null) {
            int m = (int) mContext.getResources().getDimension(R.dimen.contact_tel_rect);
            dimens.setMargin(new Rect(m, m, m, m));
        }
        scf.setVisibility(false);
    }

    @Override
    public void addChildGrid(Grid child) {
        // Only the first matching branch applies, so a logo key is never checked for the more
        // keycode. Unlike obtainKeys, a more key also gets its superscript prepared here, and
        // ordinary keys take the current case state. The key is appended to the end of mKeys and
        // mRowSize is left unchanged, so getKeyCount keeps the counts from the last setData.
        final Key key = (Key) child;
        key.reset();
        int type = KeyType.getFunctionType(key.getKeyType());
        if (type == KeyType.FUNC_TYPE_LOGO) {
            mContainKeys[0] = true;
            hideSuperscript(key);
        } else if (type == KeyType.FUNC_TYPE_ARROW_BACKWARD || type == KeyType.FUNC_TYPE_ARROW_FORWARD) {
            mContainKeys[1] = true;
        } else if (key.containKeycode(KeyCode.KEYCODE_MORE)) {
            mContainKeys[2] = true;
            prepareSuperscript(key);
        } else if (type == KeyType.FUNC_TYPE_SWITCH_MENU || type == KeyType.FUNC_TYPE_SPEECH_KEY) {
            mContainKeys[3] = true;
        } else if (mActionDespatchListener != null) {
            // 大小写状态
            boolean uppercase = mActionDespatchListener.isUpperCase();
            key.changeCaseState(uppercase);
        }
        mKeys.add(key);
        // 更新显示
        mAreaView.refresh(key.getInvalidateKeyRect());
    }

    @Override
    public void clearFocus() {
        // Only the first focused key in the window is cleared.
        FocusTarget fk = findFocus();
        if (fk != null) {
            fk.clearFocus();
        }
    }

    /**
     * 创建绘制实例
     */
    protected void createAreaDrawing() {
        mViewDrawing = new AreaDrawing();
    }

    /**
     * 创建触摸事件的响应类实例
     */
    protected void createAreaResponse() {
        mAreaResponse = new PhoneAreaResponse(mContext, this);
        mAreaResponse.setOnActionDespatchListener(mActionDespatchListener);
        mAreaResponse.setOnInvalidateListener(this);
    }

    /**
     * 创建显示类
     */
    protected void createAreaView() {
        mAreaView = new NormalAreaView(mContext);
    }

    @Override
    public Grid findFocus() {
        // Linear scan over the window from getKeyStartIndex to getKeyEndIndex, which here is the
        // whole list; the first focused key wins.
        if (mKeys == null) {
            return null;
        }
        Key key;
        int start = getKeyStartIndex();
        int count = getKeyEndIndex();
        for (int i = start; i < count; i++) {
            key = mKeys.get(i);
            if (key.hasFocus()) {
                return key;
            }
        }
        return null;
    }

    @Override
    public int getAreaType() {
        return mAreaData.getAreaType();
    }

    @Override
    public StyleData getBackStyle() {
        return mAreaData.getStyle();
    }

    @Override
    public DimensData getDimens() {
        return mAreaData.getDimens();
    }

    @Override
    public Key getDisplayKeyByPosition(int position) {
        Key key;
        if (mKeys.isEmpty()) {
            return null;
        }
        int start = getKeyStartIndex();
        int count = getKeyEndIndex();
        int index = 0;
        for (int i = start; i < count; i++, index++) {
            key = mKeys.get(i);
            if (index == position) {
                return key;
            }
        }
        return null;
    }

    @Override
    public DimensData getDividerDimens(int index) {
        if (mAreaData != null) {
            return mAreaData.getSeparatorDimensData();
        }
        return null;
    }

    @Override
    public StyleData getDividerStyle(int index) {
        if (mAreaData != null) {
            return mAreaData.getSeparatorStyleData();
        }
        return null;
    }

    @Override
    public InputModeSet getInputModeSet() {
        return mAreaData.getInputModeSet();
    }

    @Override
    public int getKeyCount(int row) {
        // Gives 0 before obtainKeys has run or for a row at or past the row count, e.g. 3 rows and
        // row 3 gives 0.
        return mRowSize != null && mRowSize.length > row ? mRowSize[row] : 0;
    }

    @Override
    public int getKeyEndIndex() {
        return mKeys.size();
    }

    @Override
    public int getKeyStartIndex() {
        return 0;
    }

    @Override
    public int getRowCount() {
        return mRowSize == null ? 0 : mRowSize.length;
    }

    @Override
    public AreaData.LayoutType getSeparatorLayoutType(int index) {
        if (mAreaData != null) {
            return mAreaData.getSeparatorLayoutType();
        }
        return null;
    }

    @Override
    public Rect getSize() {
        if (mAreaView != null) {
            return mAreaView.getSize();
        }
        return null;
    }

    @Override
    public List<Key> getTotalKey() {
        // Returns the live list, not a copy, so callers that change it change this area's keys.
        return mKeys;
    }

    @Override
    public int getTotalKeyCount() {
        return (mKeys.size());
    }

    @Override
    public View getView() {
        return mAreaView.getView();
    }

    @Override
    public boolean hasFocus() {
        if (mKeys == null) {
            return false;
        }
        Key key;
        int start = getKeyStartIndex();
        int count = getKeyEndIndex();
        for (int i = start; i < count; i++) {
            key = mKeys.get(i);
            if (key.hasFocus()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasFocusable() {
        if (mKeys == null) {
            return false;
        }
        Key key;
        int start = getKeyStartIndex();
        int count = getKeyEndIndex();
        for (int i = start; i < count; i++) {
            key = mKeys.get(i);
            if (key.isFocusable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFocusable() {
        // The area never takes focus itself, and focusSearch returns null, so directional moves go
        // through requestFocus(direction) and searchFocusKey.
        return false;
    }

    @Override
    public Grid focusSearch(final OnKeyActionListener.Direction direction) {
        return null;
    }

    /**
     * view data or ui size created over
     */
    protected void notifyContentDataChanged() {
        // Passes a fixed content-type mask to the typed overload, which tests it for the English
        // case and speech-key bits and then redraws the whole area.
        notifyContentDataChanged(70528);
    }

    @Override
    public Grid obtainChildGrid(BaseData data, boolean landScape) {
        // Casting to KeyData means any other BaseData subtype throws ClassCastException here.
        KeyData kd = (KeyData) data;
        Key key = new Key(mContext, this, mActionDespatchListener, mFocusChangeListener);
        key.setKeyData(kd, landScape);
        return key;
    }

    /**
     * 生成此Area下全部的Key集合，并记录每一行的按键数量
     */
    protected void obtainKeys(boolean landScape) {
        // If the row set is null nothing is reset: mKeys, mRowSize and mSelectKey keep their
        // previous values. Keys are appended in row order, so a key's index in mKeys is its
        // running position across rows. mRowSize counts every entry of a row, Selector entries
        // included, though only Key entries enter mKeys; e.g. rows of 3 keys, nothing, and 2 keys
        // plus a selector give {3, 0, 3} and 5 keys.
        int count;
        Key keyClient;

        List<RowData> rows = mAreaData.getRowSet();
        if (rows != null) {
            count = rows.size(); // 行数
            mRowSize = new int[count];
            mKeys.clear();
            mSelectKey = null;

            int type;
            for (int i = 0; i < count; i++) {
                List<BaseData> keys = rows.get(i).getKeySet();
                if (keys == null || keys.isEmpty()) {
                    mRowSize[i] = 0;
                    continue;
                }
                for (BaseData data : keys) {
                    // 处理通用选择项
                    if (data instanceof SelectorData) {
                        Selector selector = new Selector(mContext, mActionDespatchListener,
                                mFocusChangeListener);
                        selector.setData((SelectorData) data, mInputModeCommunicant, this,
                                landScape);
                        continue;
                    }

                    keyClient = (Key) obtainChildGrid(data, landScape);
                    type = KeyType.getFunctionType(keyClient.getKeyType());

                    if (type == KeyType.FUNC_TYPE_LOGO) {
                        mContainKeys[0] = true;
                        // Logo keys get their superscript hidden; more keys are only flagged here
                        // and their superscript is left untouched.
                        hideSuperscript(keyClient);
                    } else if (type == KeyType.FUNC_TYPE_ARROW_BACKWARD || type == KeyType.FUNC_TYPE_ARROW_FORWARD) {
                        mContainKeys[1] = true;
                    } else if (keyClient.containKeycode(KeyCode.KEYCODE_MORE)) {
                        mContainKeys[2] = true;
                    } else if (type == KeyType.FUNC_TYPE_SWITCH_MENU || type == KeyType.FUNC_TYPE_SPEECH_KEY) {
                        mContainKeys[3] = true;
                    }
                    mKeys.add(keyClient);
                }
                mRowSize[i] = keys.size();
            }
        }
    }

    @Override
    public void onCancel() {
        // Blocks the rest of the current gesture; the next down or hover-enter lifts the block.
        mCancelTouch = true;
    }

    @Override
    public void onHoverChange() {
    }

    @Override
    public boolean onHoverEvent(final MotionEvent me) {
        // A new hover sequence clears an earlier cancel before the check, so a cancel lasts only
        // until the next hover enter.
        if (me.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) {
            mCancelTouch = false;
        }
        if (mCancelTouch) {
            return false;
        }
        return mAreaResponse.onHover(me);
    }

    @Override
    public void onInvalidate() {
        // Does nothing before createAreaView has run.
        if (mAreaView != null) {
            mAreaView.refresh();
        }
    }

    @Override
    public void onKeyInvalidate(Rect rect) {
        if (mAreaView != null) {
            mAreaView.refresh(rect);
        }
    }

    /**
     * 记录当前选中的键，并更新上一个选中键的强制选中状态
     * 
     * @param key 目前选中的键
     */
    @Override
    public void onKeySelect(Key key) {
        // 选中的是mSelectKey时让其强制选中；否则若已有另一个不同索引的mSelectKey，
        // 先更新它的状态，再记住当前选中的键
        if (mSelectKey != key) {
            // Example: A selected, then B with a different index, forces A off and remembers B;
            // selecting B again forces B on. A different Key with the same index as A replaces A
            // without clearing it.
            if (mSelectKey != null) {
                if (mSelectKey.getIndex() != key.getIndex()) {
                    mSelectKey.setSelectedForce(false);
                }
            }
            mSelectKey = key;
        } else {
            mSelectKey.setSelectedForce(true);
        }
    }

    @Override
    public boolean onTouchMove(int x, int y) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // getAction is unmasked, so only a primary-pointer down clears the cancel flag; secondary
        // pointer downs do not.
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            mCancelTouch = false;
        }
        if (mCancelTouch) {
            return false;
        }
        return mAreaResponse.onTouch(me);
    }

    @Override
    public void recycle() {

    }

    @Override
    public void removeChildGrid(Grid child) {
        // Removes the first equal element; mRowSize is unchanged and only the removed key's
        // rectangle is redrawn.
        Key key = (Key) child;
        mKeys.remove(key);
        // 更新显示
        mAreaView.refresh(key.getInvalidateKeyRect());
    }

    @Override
    public boolean requestFocus() {
        // Already focused means true without moving; otherwise no key is focused, so the downward
        // search starts from the area's top edge.
        if (hasFocus()) {
            return true;
        } else {
            return requestFocus(OnKeyActionListener.Direction.DOWN);
        }
    }

    @Override
    public void reset() {
        // Only the remembered selected key is reset, while resetAll resets every key but keeps
        // mSelectKey.
        mAreaResponse.reset();
        if (mSelectKey != null) {
            mSelectKey.reset();
            mSelectKey = null;
        }
        mCancelTouch = false;
    }

    @Override
    public void resetAll() {
        for (Key key : mKeys) {
            key.reset();
        }
        mAreaResponse.reset();
        mCancelTouch = false;
    }

    @Override
    public void resume() {
        // Lets the response resume and drops any pending cancel so the next gesture is handled.
        mAreaResponse.resume();
        mCancelTouch = false;
    }

    /**
     * 按指定方向查找下一个可获得焦点的按键
     * 
     * @param direction 查找方向
     * @param rect 当前焦点所在的区域，为null时从该Area的边缘开始查找
     * @return 找到的按键，没有则返回null
     */
    protected Grid searchFocusKey(final OnKeyActionListener.Direction direction, RectF rect) {
        // Candidates are focusable keys lying wholly beyond the reference rectangle in the given
        // direction; two best candidates are kept, one by SkinMeasure's direction measure and one
        // by its offset measure. With a null rectangle a strip just outside the opposite edge is
        // used, e.g. DOWN uses (0,-1)-(1,0), so every key with y of 0 or more qualifies.
        List<Key> alldis = getTotalKey();
        if (alldis != null) {
            DimensData lDim;
            final int start = getKeyStartIndex();
            final int count = getKeyEndIndex();
            RectF crect = rect;
            Grid mini = null;
            Grid minioff = null;
            for (int i = start; i < count; i++) {
                Key next = alldis.get(i);
                if (!next.isFocusable()) {
                    continue;
                }
                lDim = next.getDimens();
                switch (direction) {
                    case UP:
                        if (crect == null) {
                            crect = new RectF(0, getDimens().getHeight(), 1, getDimens().getHeight() + 1);
                        }
                        // A key qualifies upward when its bottom is at or above the rounded-up
                        // top, e.g. top 100.2 rounds to 101 and a key at y 60 with height 40 ends
                        // at 100, so it qualifies.
                        if (Math.ceil(crect.top) >= (lDim.getY() + lDim.getHeight())) {
                            mini = SkinMeasure.findShorterDirectionGrid(direction, crect, mini, next);
                            minioff = SkinMeasure.findShorterOffsetGrid(direction, crect, minioff, next);
                        }
                        break;
                    case DOWN:
                        if (crect == null) {
                            crect = new RectF(0, -1, 1, 0);
                        }
                        // Rounding the bottom down lets touching keys count, e.g. bottom 199.7
                        // becomes 199 and a key at y 200 qualifies.
                        if (Math.floor(crect.bottom) <= lDim.getY()) {
                            mini = SkinMeasure.findShorterDirectionGrid(direction, crect, mini, next);
                            minioff = SkinMeasure.findShorterOffsetGrid(direction, crect, minioff, next);
                        }
                        break;
                    case RIGHT:
                        if (crect == null) {
                            // The right edge of -1 lets every key with x of -1 or more qualify.
                            crect = new RectF(0, 0, -1, 1);
                        }
                        if (Math.floor(crect.right) <= lDim.getX()) {
                            mini = SkinMeasure.findShorterDirectionGrid(direction, crect, mini, next);
                            minioff = SkinMeasure.findShorterOffsetGrid(direction, crect, minioff, next);
                        }
                        break;
                    case LEFT:
                        if (crect == null) {
                            // The strip sits just past the area's right edge, so every key whose
                            // right side is within the width qualifies.
                            crect = new RectF(getDimens().getWidth(), 0, getDimens().getWidth() + 1, 1);
                        }
                        if (Math.ceil(crect.left) >= (lDim.getX() + lDim.getWidth())) {
                            mini = SkinMeasure.findShorterDirectionGrid(direction, crect, mini, next);
                            minioff = SkinMeasure.findShorterOffsetGrid(direction, crect, minioff, next);
                        }
                        break;
                }
            }
            // Returns null unless both searches produced a key.
            if (mini != null && minioff != null) {
                // 两种查找结果一致
                if (mini == minioff) {
                    return mini;
                } else {
                    // 方向查找的结果完全位于偏移查找的结果之前时取方向查找的结果
                    boolean fullline = false;
                    // Example for DOWN: mini at y 100 with height 40 ends at 140, which is at or
                    // before minioff at y 150, so mini is returned; with minioff at y 120 the rows
                    // overlap and minioff is returned.
                    switch (direction) {
                        case UP:
                            fullline = ((mini.getDimens().getY() >= minioff.getDimens().getY() + minioff
                                    .getDimens().getHeight()));
                            break;
                        case DOWN:
                            fullline = ((mini.getDimens().getY() + mini.getDimens().getHeight()) <= minioff
                                    .getDimens().getY());
                            break;
                        case LEFT:
                            fullline = ((mini.getDimens().getX() >= minioff.getDimens().getX() + minioff
                                    .getDimens().getWidth()));
                            break;
                        case RIGHT:
                            fullline = ((mini.getDimens().getX() + mini.getDimens().getWidth()) <= minioff
                                    .getDimens().getX());
                            break;
                    }
                    if (fullline) {
                        return mini;
                    } else {
                        return minioff;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void setData(AreaData data, InputModeCommunicant iic, boolean landScape) {
        // 清除特殊按键的记录
        for (int i = 0; i < mContainKeys.length; i++) {
            mContainKeys[i] = false;
        }
        this.mLandScape = landScape;
        mAreaData = data;
        mInputModeCommunicant = iic;

        // 创建按键以及显示及响应类
        obtainKeys(landScape); // 生成Key的View和数据内容，同时生成Selector的View数据
        // Each call creates a new drawing, view and response; callers holding an earlier getView
        // result keep the old View. The view and drawing must exist before setDataAndDrawing, and
        // mKeys before the final notify.
        createAreaDrawing(); // 生成该Area的绘制类实例
        createAreaView();// 生成该Area的显示类实例
        createAreaResponse(); // 生成该Area的触摸反馈类实例
        setDataAndDrawing(landScape);
        notifyContentDataChanged();// 通知全部内容已更新
    }

    /**
     * 设置该Area的按键Data和Drawing的装入关联
     * 
     * @param landScape 该Area是否横屏
     */
    protected void setDataAndDrawing(boolean landScape) {
        // The drawing takes this area as its data source before the view receives it, so the view
        // has a drawing for its first onDraw.
        mAreaView.setStyleAndDimens(mAreaData.getStyle(), mAreaData.getDimens());
        mViewDrawing.setData(this);
        mAreaView.setViewDrawing(mViewDrawing);
    }

    /**
     * 更新上下箭头键的状态
     * 
     * @param arrowup 为上箭头状态，是否可用
     * @param arrowdown 为下箭头状态，是否可用
     * @param m 要更新的按键的目标标记
     */
    @Override
    public void updateArrowKey(boolean arrowup, boolean arrowdown, int m) {
        // Does nothing unless an arrow key was flagged. Only keys whose target tag equals m
        // change: backward keys follow arrowdown and forward keys follow arrowup. The changed
        // keys' bounds are merged and rounded outward for one redraw, e.g. (10,0,50,40) and
        // (60,0,100,40) give (10,0,100,40); RectF.union replaces the empty start rectangle with
        // the first bounds.
        if (mContainKeys[1]) {
            final int start = getKeyStartIndex();
            final int count = getKeyEndIndex();
            RectF rect = new RectF();
            Key key;
            for (int i = start; i < count; i++) {
                key = mKeys.get(i);
                if (key.getKeyTargetTag() == m) {
                    int type = KeyType.getFunctionType(key.getKeyType());
                    if (type == KeyType.FUNC_TYPE_ARROW_BACKWARD) {
                        key.setDisabled(!arrowdown);
                        rect.union(key.getKeySize());
                    } else if (type == KeyType.FUNC_TYPE_ARROW_FORWARD) {
                        key.setDisabled(!arrowup);
                        rect.union(key.getKeySize());
                    }
                }
            }
            if (!rect.isEmpty()) {
                Rect mr = new Rect();
                rect.roundOut(mr);
                onKeyInvalidate(mr);
            }

        }
    }

    @Override
    public void notifyContentDataChanged(final int type) {
        // The case pass stops at the first key whose changeCaseState returns false, so keys after
        // it keep their old case. Flag 3 is also set by switch-menu keys, but only the first
        // speech key found has its forced selection cleared. The whole area is redrawn whatever
        // the mask contains.
        if (DataContentType.contain(type, DataContentType.ENGLISH_CASE)) {
            if (mActionDespatchListener != null) {
                boolean uppercase = mActionDespatchListener.isUpperCase();
                for (Key key : mKeys) {
                    if (!key.changeCaseState(uppercase)) {
                        break;
                    }
                }
            }
        }
        if (mContainKeys[3] && DataContentType.contain(type, DataContentType.SPEECH_KEY_STATE)) {
            if (mActionDespatchListener != null) {
                for (Key key : mKeys) {
                    if (KeyType.getFunctionType(key.getKeyData().getType()) == KeyType.FUNC_TYPE_SPEECH_KEY) {
                        key.setSelectedForce(false);
                        break;
                    }
                }
            }
        }
        onInvalidate();
    }

    @Override
    public boolean requestFocus(OnKeyActionListener.Direction direction) {
        // The focused key's dimens become the reference rectangle (x, y, x + width, y + height);
        // without focus the search starts from the area's edge.
        Grid focus = findFocus();
        if (focus != null) {
            DimensData ndim = focus.getDimens();
            return requestFocus(direction, new RectF(ndim.getX(), ndim.getY(), ndim.getX() + ndim.getWidth(), ndim.getY()
                    + ndim.getHeight()));
        }
        return requestFocus(direction, null);
    }

    @Override
    public boolean requestFocus(OnKeyActionListener.Direction direction, RectF rect) {
        FocusTarget next = searchFocusKey(direction, rect);
        if (next != null && (next.requestFocus())) {
            // Reached only after the key accepted focus; the listener must be non-null here and
            // learns that this area now holds focus.
            mFocusChangeListener.onFocusParentChange(this);
            return true;
        }
        return false;
    }
}
