/*
 * Callback through which display code asks for the heights of the candidate, composing, input and
 * keyboard regions, the input width, and the menu key's x offset.
 */
package com.evnotec.inputmethod.newui.view.display.interfaces;

public interface DisplayCallback {

    /**
     * 获取候选区域高度
     */
    int getCandidateHeight();

    /**
     * 获取编码区域高度
     */
    int getComposingHeight();

    /**
     * 带菜单的显示高度
     */
    int getDisplayHeight();

    /**
     * 获取输入区域高度
     */
    int getInputHeight();

    /**
     * 获取输入区域宽度
     */
    int getInputWidth();

    /**
     * 获取键盘区域高度
     */
    int getKeyboardHeight();

    /**
     * 获取自定义布局菜单键显示x坐标偏移量
     */
    int getMenuOffsetX();

}
