package com.evnotec.inputmethod.newui.entity.constants;

/**
 * Description: 用于描述Composing是否是固定状态
 */
public class ComposingState {
    //未固定的拼音
    public final static int NORMAL = 1;
    //已固定的拼音
    public final static int FIXED = 2;
    //无效
    public final static int INVALID = 3;
}
