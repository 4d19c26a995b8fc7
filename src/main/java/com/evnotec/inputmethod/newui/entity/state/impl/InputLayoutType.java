/*
 * Byte values for the Input_Layout slot. Several names share a value; for example, EMPTY_CAND,
 * HANDWRITING_HALF and DIGIT_NUMBER are all 1, so a stored byte alone does not say which name was
 * meant. number() returns 4, so '~' expansion yields only 0 to 4 and never the symbol values from
 * 12 to 32.
 */
package com.evnotec.inputmethod.newui.entity.state.impl;

public class InputLayoutType {
    public static final byte UNDEFINED = 0;
    public static final byte MAIN_KEY_9 = 1; // 九宫
    public static final byte MAIN_KEY_26 = 2;
    public static final byte MAIN_CUSTOM = 3; // 自定义九宫 
    public static final byte MAIN_DOUBLE_KEY = 4; // 双拼键盘

    public static final byte EMPTY_CAND = 1; // 空候选
    public static final byte HANDWRITING_HALF = 1; // 半候选手写
    public static final byte DIGIT_NUMBER = 1; // 数字键盘

    public static final byte HANDWRITING_FULL = 2; // 整屏H
    public static final byte DIGIT_SYMBOL = 2; // 标点符号
    public static final byte DIGIT_CAND = 2; // 有候选
    public static final byte SYMBOL_CH_1 = 21; // 常用文本符号 
    public static final byte SYMBOL_CH_2 = 22; // 运算百科符号 
    public static final byte SYMBOL_CH_3 = 23; // 生物专业符号
    public static final byte SYMBOL_DIGIT = 12; // 数学符号
    public static final byte SYMBOL_SYMBOL = 13; // 标点符号
    public static final byte SYMBOL_EXPRESSION = 14; // 表情 

    public static final byte SYMBOL_EN_1 = 31; // 常用英文标点 
    public static final byte SYMBOL_EN_2 = 32; // 英文标点表情

    public static int number() {
        return 4;
    }
}
