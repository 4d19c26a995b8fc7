package com.evnotec.inputmethod.newui.control.impl;

/**
 * 键盘模式
 * 
 */
public class KeyboardModeType {

    /** 传统键盘模式 */
    public static final int TRADITIONAL = 0;

    /** 智能键盘模式 */
    public static final int INTELLIGENT = 1;

    /** 自定义键盘模式 */
    public static final int CUSTOM = 2;

}
