package com.evnotec.inputmethod.newui.entity.constants;

/**
 * Description: 输入面板布局
 */
public class InputDisplayType {
    /**
     * 左右手键盘
     */
    public static final int INPUT_DISPLAY_BOTH_HANDS = 0;
    /**
     * 仅左手键盘
     */
    public static final int INPUT_DISPLAY_LEFT_HAND = 1;
    /**
     * 仅右手键盘
     */
    public static final int INPUT_DISPLAY_RIGHT_HAND = 2;
}
