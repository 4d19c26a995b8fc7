package com.evnotec.inputmethod.newui.entity.constants;

/**
 * Description: 输入面板的类型
 */
public class InputWindowType {
    //窗口无变化
    public static final int INPUT_WINDOW_NO_CHANGE = 0;
    // 窗口位置、大小发生改变时使用
    public static final int INPUT_WINDOW_POS_CHANGE = 1;
    // 窗口大小发生改变时使用
    public static final int INPUT_WINDOW_SIZE_CHANGE = 2;
}
