/*
 * Bit flags for the parts of the input display whose content is to be shown or updated. A caller
 * ORs several flags into one int and tests it with contain. Each flag is a different power of two.
 * ALL_TYPE is -1, so it has every bit set.
 */
package com.evnotec.inputmethod.newui.entity.constants;

/**
 * Description: 展示部分的内容
 */
public class DataContentType {
    //全部
    public static final int ALL_TYPE = -1;
    //侯选词
    public static final int CANDIDAT_WORDS = 1;
    //Composing
    public static final int COMPOSING_TEXT = 2;
    //组合词
    public static final int COMBINATION_WORDS = 4;
    //标题
    public static final int MENU_TITLE = 16;
    //语音音量
    public static final int SPEECH_VOLUM = 32;
    //符号的内容
    public static final int SYMBOL_CONTENT = 8;
    //表情 颜文字 常用语
    public static final int EXPRESSION_CONTENT = 32768;
    //云拼音候选位置
    public static final int PY_CLOUD_POS = 16384;
    //语音输入状态：正在聆听、正在识别等
    public static final int SPEECH_STATUS = 64;
    //语音键
    public static final int SPEECH_KEY_STATE = 0x00010000;
    //LOGO状态
    public static final int LOGO_STATE = 256;
    //大小写
    public static final int ENGLISH_CASE = 0x00000080;

    //菜单状态：气泡/点阵/切换数字
    public static final int MENU_WINDOW_STATE = 0x00000200;
    //布局菜单内容
    public static final int LAYOUT_MENU_CONTENT = 0x00000800;
    //菜单气泡显示方向
    public static final int MENU_ARROW = 0x00001000;
    //气泡显示已选内容
    public static final int BALLOON_SHOW = 0x00002000;
    //数字/符号状态
    public static final int DIGIT_TRANSFORM = 0x00000400;

    //判断type中是否含有compareType中的任一位
    public static boolean contain(int type, int compareType) {
        // This is true if any bit is shared, not only if all are. For example,
        // contain(COMPOSING_TEXT|MENU_TITLE = 18, 16) is true, contain(18, 1|4) is false,
        // contain(ALL_TYPE, x) is true for any nonzero x, and contain(x, 0) is always false.
        return (type & compareType) != 0;
    }
}
