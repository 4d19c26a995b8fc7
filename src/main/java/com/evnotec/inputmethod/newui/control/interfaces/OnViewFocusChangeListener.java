/*
 * Callback contract between focus tracking and a view: the view reports its touch mode and current
 * Grid focus, and is told when focus clears, moves or changes parent, and when a press changes or
 * is reset.
 */
package com.evnotec.inputmethod.newui.control.interfaces;

import com.evnotec.inputmethod.newui.control.impl.ViewFocusManager;
import com.evnotec.inputmethod.newui.view.display.interfaces.Grid;

/**
 * 控件焦点变化监听回调接口
 */
public interface OnViewFocusChangeListener {
    // 触摸模式
    ViewFocusManager.TouchMode getTouchMode();

    // 获取焦点
    Grid getFocus();

    // 清除焦点
    void onFocusClear();

    // 焦点变化回调
    void onFocusChanged(Grid focus);

    void onFocusParentChange(Grid focus);

    // 焦点按压变化回调
    void onPressChanged(Grid focus);

    // 焦点按压被取消回调
    void onPressReset();
}
