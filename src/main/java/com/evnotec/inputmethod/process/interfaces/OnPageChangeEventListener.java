package com.evnotec.inputmethod.process.interfaces;

import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;

/**
 * 页面事件的监听器
 */
public interface OnPageChangeEventListener {
    /**
     * 当用户点击输入法页面跳转切换的按钮时，调用该方法
     * 
     * @param currentPage
     *            当前页数（从0开始）
     * @param pageFlipType
     *            按下具体切换按钮的类型 {@link OnKeyActionListener.Direction}
     * @return 判定能否跳转 true 可以跳转 false 不可以跳转
     */
    boolean onPageEvent(OnKeyActionListener.Direction pageFlipType,int currentPage);

    /**
     * 当用户点击光标切换的按钮时，调用该方法
     * 
     * @param cursorType
     */
    boolean onCursorEvent(OnKeyActionListener.Direction cursorType);
    
    /***
     * 切换键盘
     * @param type int 标记类型 Direction = Left/righ 则是左 右 切换  Down
     * @param tagName String 需要切换键盘tag name
     */
    void onSwitchKeyboard(OnKeyActionListener.Direction type, String tagName);
    
}
