package com.evnotec.inputmethod.business.inputdecode;

/** 错误码 */
public class SmartDecodeErrorCode {
    /** 错误码, 达到最大长度. */
    public static final int INPUT_REACH_MAX_LENGTH = 1;

    /** 错误码, 输入分词的操作符号符合规则, 第一个为分词 操作符 */
    public static final int INPUT_FIRST_PARTICIPLES_OPERATOR = 2;
    /** 错误码, 输入分词的操作符号符合规则, 重复输入分词 操作符 */
    public static final int INPUT_DUPLICATED_PARTICIPLES_OPERATOR = 2;
    /** 错误码，手写达到最大码点 */
    public static final int HCR_LOCAL_DECODE_POINTS = 17;
    /** 错误码，手写达到网络最大码点 */
    public static final int HCR_NET_DECODE_POINTS = 18;
}
