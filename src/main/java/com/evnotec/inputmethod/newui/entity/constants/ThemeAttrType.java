/*
 * Theme attribute type tags held in the top byte of an int.
 */
package com.evnotec.inputmethod.newui.entity.constants;

/**
 * Description: 主题属性的类型
 */
public class ThemeAttrType {
    public static final int LAYOUT = 0x10000000;
    public static final int KEYBOARD = 0x03000000;
    public static final int KEY = 0x06000000;
    public static final int AREA = 0x05000000;
    public static final int BALLOON = 0x04000000;
    public static final int COMPOSING = 0x20000000;

    public static final int BAR = 0x07000000;
    /**
     * Only LAYOUT and COMPOSING have bits under MASK; the other tags give 0 when ANDed with it.
     */
    public static final int MASK = 0xF0000000;
}
