/*
 * Records which keyboard grid has focus, which one is pressed and which parent area holds the
 * focus, as view callbacks report changes. When the focused or pressed grid is a candidate key and
 * a KeyProcessor is set, it moves the processor's candidate selection to that key's index, passing
 * true for focus and false for press. Clearing focus or resetting the press cancels that
 * selection. The two confirmFocus methods then confirm either the focused key or a key looked up
 * by position inside the focus parent.
 */
package com.evnotec.inputmethod.newui.control.impl;

import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.constants.KeyType;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.display.interfaces.Grid;
import com.evnotec.inputmethod.newui.view.display.interfaces.IArea;
import com.evnotec.inputmethod.process.interfaces.KeyProcessor;

public class ViewFocusManager implements OnViewFocusChangeListener {
    public enum TouchMode {
        No_Touch,       //无触摸
        Only_Touch,     //手指触摸
        Stylus_Touch    //触笔触控
    }

    // 焦点对象管理属性
    private Grid focusedGrid;        // 当前焦点对象
    private Grid focusParentGrid; // 焦点GRID的父级区域
    private Grid pressedGrid;     // 当前按压对象

    private KeyProcessor keyProcessor;

    /**
     * 获取焦点处理对象
     *
     * @return 焦点对象
     */
    @Override
    public Grid getFocus() {
        // Focus counts only while a parent area is also recorded; a focused grid with no parent
        // reads as no focus, and hasFocus follows this.
        if (focusParentGrid != null)
            return this.focusedGrid;
        return null;
    }

    /**
     * 获取焦点父级对象
     *
     * @return 焦点父级对象
     */
    public Grid getFocusParent() {
        // Mirrors getFocus: the parent is reported only while some grid is focused.
        if (focusedGrid != null)
            return focusParentGrid;
        return null;
    }

    /**
     * 获取触摸屏类型
     *
     * @return 触控模式
     */
    @Override
    public TouchMode getTouchMode() {
        // Always reports finger touch.
        return TouchMode.Only_Touch;
    }

    /**
     * 判断当前是否有焦点
     *
     * @return true 有焦点，false 不带焦点
     */
    public boolean hasFocus() {
        return getFocus() != null;
    }

    /**
     * 当焦点改变时触发
     *
     * @param grid 获取焦点的对象，这是唯一的焦点
     */
    @Override
    public void onFocusChanged(Grid grid) {
        // Clears the old grid's focus before replacing it. A non-null grid is cast to Key, so it
        // must be a Key. Passing null only drops the old focus and, unlike onFocusClear, leaves
        // the candidate selection as it was.
        if (focusedGrid != grid) {
            if (focusedGrid != null) {
                focusedGrid.clearFocus();
            }
            focusedGrid = grid;
            if (keyProcessor != null && grid != null) {
                // 101: 候选项按键
                if (((Key) grid).getKeyFuncType() == KeyType.FUNC_TYPE_CANDIDATE) {
                    keyProcessor.setCandidateSelectedPos(((Key) grid).getIndex(), true);
                }
            }
        }
    }

    /**
     * 当焦点取消选择时触发
     */
    @Override
    public void onFocusClear() {
        // Cancels the candidate selection only when the grid losing focus is a candidate key; the
        // focus parent is left unchanged.
        if (focusedGrid != null) {
            if (keyProcessor != null) {
                if (((Key) focusedGrid).getKeyFuncType() == KeyType.FUNC_TYPE_CANDIDATE) {
                    keyProcessor.cancelCandidateSelected(false);
                }
            }
            focusedGrid = null;
        }
    }

    /**
     * 当焦点对象所属父区域改变时触发
     *
     * @param parentGrid 获得焦点查找上级主体对象
     */
    @Override
    public void onFocusParentChange(Grid parentGrid) {
        if (this.focusParentGrid != parentGrid)
            focusParentGrid = parentGrid;
    }

    /**
     * 当按压对象改变时触发
     *
     * @param grid 被按压的对象
     */
    @Override
    public void onPressChanged(Grid grid) {
        // Unlike focus changes, the previously pressed grid is not told anything here; only the
        // tracked reference and the candidate selection move.
        if (pressedGrid != grid) {
            pressedGrid = grid;
            if (keyProcessor != null && grid != null) {
                if (((Key) grid).getKeyFuncType() == KeyType.FUNC_TYPE_CANDIDATE) {
                    keyProcessor.setCandidateSelectedPos(((Key) grid).getIndex(), false);
                }
            }
        }
    }

    /**
     * 当按压状态重置时触发
     */
    @Override
    public void onPressReset() {
        if (pressedGrid != null) {
            if (keyProcessor != null) {
                if (((Key) pressedGrid).getKeyFuncType() == KeyType.FUNC_TYPE_CANDIDATE) {
                    keyProcessor.cancelCandidateSelected(false);
                }
            }
            pressedGrid = null;
        }
    }

    /**
     * 确认处理
     *
     * @return 处理结果
     */
    public boolean confirmFocus() {
        if (focusedGrid != null && focusedGrid instanceof Key) {
            ((Key) focusedGrid).confirm();
            return true;
        }
        return false;
    }

    /**
     * 触发某按钮的确认
     *
     * @return 处理结果
     */
    public boolean confirmFocus(int keyIndex) {
        // The focus parent is cast to IArea, so it must be an area. The result is false when there
        // is no focus, no parent or no key at that position.
        IArea area = (IArea) getFocusParent();
        if (area != null) {
            Key key = area.getDisplayKeyByPosition(keyIndex);
            if (key != null) {
                key.confirm();
                return true;
            }
        }

        return false;
    }

    /**
     * Until this is set, the callbacks only update the tracked grids and never touch candidate
     * selection.
     */
    public void setKeyProcessor(KeyProcessor keyProcessor) {
        this.keyProcessor = keyProcessor;
    }
}
