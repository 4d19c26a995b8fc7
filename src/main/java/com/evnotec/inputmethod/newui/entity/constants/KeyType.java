/*
 * One int describes a key. Its low byte holds a function type and the next byte holds a response
 * type. The set and get helpers edit or read one field without touching the other.
 */
package com.evnotec.inputmethod.newui.entity.constants;

public class KeyType {
    public static final int FUNC_TYPE_NORMAL = 0x00000001;
    public static final int FUNC_TYPE_EXPRESSION_CANDIDATE = 0x00000032;
    public static final int FUNC_TYPE_EXPRESSION_CONTENT = 0x00000033;
    public static final int FUNC_TYPE_CANDIDATE = 0x00000065; //候选词
    public static final int FUNC_TYPE_COMBINATION = 0x00000066;//组合符号
    public static final int FUNC_TYPE_MENU = 0x00000067;// 菜单键盘
    public static final int FUNC_TYPE_ARROW_BACKWARD = 0x00000068; //具有向左功能的箭头按键
    public static final int FUNC_TYPE_ARROW_FORWARD = 0x00000069;// 具有向右功能的箭头按键
    public static final int FUNC_TYPE_LOGO = 0x0000006A; //具有指示图片功能的按键
    public static final int FUNC_TYPE_SWITCH_MENU = 0x0000006B; // 含有序号或数据的首选项按键
    public static final int FUN_TYPE_DIGIT = 0x0000006D; // 具有指示序号功能的大按键
    public static final int FUNC_LAYOUT_MENU_CONTENT = 0x0000006C;
    public static final int FUNC_TYPE_LAYOUT_SWITCH_MENU = 0x0000006E;
    public static final int FUNC_TYPE_SPEECH_KEY = 0x0000006F;

    public static final int RESP_TYPE_NORMAL = 0X00000100;
    public static final int RESP_TYPE_LABEL = 0X00000200;
    public static final int RESP_TYPE_REPEAT = 0X00000300;// 循环执行当前响应，如果当前为一次响应，自动修改为循环执行响应
    public static final int RESP_TYPE_LOOP = 0X00000400;// 连续执行，第一次长按触发，不能松手，直到松手或边界，如：长按翻页
    public static final int RESP_TYPE_INVALID = 0X00000500;

    public static int setFunctionType(int type, int functionType) {
        // This keeps every bit except the low byte, and any bits of functionType above the low
        // byte are dropped. For example, setFunctionType(0x465, FUNC_TYPE_LOGO) gives 0x46A.
        return (type & 0xFFFFFF00) | (functionType & 0x000000FF);
    }

    public static int setResponseType(int type, int respType) {
        // This replaces bits 8 to 15 only. For example, setResponseType(FUNC_TYPE_CANDIDATE 0x65,
        // RESP_TYPE_LOOP 0x400) gives 0x465, and getFunctionType on that result returns 0x65.
        return (type & 0xFFFF00FF) | (respType & 0x0000FF00);
    }

    public static int getFunctionType(int type) {
        return type & 0x000000FF;
    }

    public static int getResponseType(int type) {
        return type & 0x0000FF00;
    }
}
