package com.evnotec.inputmethod.business.inputdecode;

/**
 * 预输入正常输入或者匹配输入
 * 
 */
public enum PreinputType {
    /**
     * 正常输入,供解码使用
     */
    NORMAL,

    /**
     * 输入进行匹配候选准备
     */
    MATCH
}
