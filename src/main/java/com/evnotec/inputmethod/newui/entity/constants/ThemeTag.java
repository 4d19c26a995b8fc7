/*
 * Integer tags that label keyboard areas and keys for theming, each written as KEYBOARD (1) plus
 * an offset. Area tags mostly sit between 11 and 32 and key tags between 101 and 111, with
 * outliers at 50, 51, 80 and 81. Every value in the class is distinct, and declaration order does
 * not follow numeric order.
 */
package com.evnotec.inputmethod.newui.entity.constants;

public class ThemeTag {
    public static final int KEYBOARD = 0x1;
    /**
     * The offsets are not declared in order. For example, CANDIDATE_AREA is 1 + 10 = 11, while
     * COMBINATION_AREA, declared after SYM_NAVIGATION_AREA (13), is 12. A new tag's offset must be
     * checked against the whole list, not just its neighbours.
     */
    public static final int CANDIDATE_AREA = KEYBOARD + 10;
    public static final int SYM_NAVIGATION_AREA = KEYBOARD + 12;
    public static final int COMBINATION_AREA = KEYBOARD + 11;
    public static final int SYM_CONTENT_AREA = KEYBOARD + 14;
    public static final int EXP_CONTENT_AREA = KEYBOARD + 31;
    public static final int EXP_NAVIGATION_AREA = KEYBOARD + 29;
    // 语音识别、提示、处理界面
    public static final int SPEECH_WAIT_AREA = KEYBOARD + 15;
    public static final int SPEECH_RECORD_AREA = KEYBOARD + 16;
    public static final int SPEECH_TITEL_AREA = KEYBOARD + 17;
    public static final int CAND_PANEL_COMB_AREA = KEYBOARD + 18;
    public static final int CAND_PANEL_CONTENT_AREA = KEYBOARD + 19;
    public static final int CAND_PANEL_CONTENT_SCROLL_AREA = KEYBOARD + 24;
    @Deprecated
    public static final int LAYOUT_MENU_AREA = KEYBOARD + 25;
    public static final int HCR_AREA = KEYBOARD + 20;
    // 语音识别、提示、处理界面
    public static final int SPEECH_WAIT_AREA_PAD = KEYBOARD + 21;
    public static final int SPEECH_WAIT_BTN_PAD = KEYBOARD + 22;
    public static final int SPEECH_LANGUAGE_AREA = KEYBOARD + 23;
    // keys
    public static final int CANDIDATE_KEY = KEYBOARD + 100;
    public static final int COMBINATION_KEY = KEYBOARD + 101;
    public static final int ARROW_BACKWARD_KEY = KEYBOARD + 103;
    public static final int ARROW_FORWARD_KEY = KEYBOARD + 104;
    public static final int LOGO_KEY = KEYBOARD + 105;
    public static final int SWITCH_MENU_KEY = KEYBOARD + 106;
    @Deprecated
    public static final int SWITCH_MENU_CONTENT_KEY = KEYBOARD + 107;
    public static final int LAYOUT_SWITCH_MENU_KEY = KEYBOARD + 109;
    public static final int SPEECH_KEY = KEYBOARD + 110;
    /**
     * COMPOSING_AREA takes 109, inside the key block, between SWITCH_MENU_CONTENT_KEY (108) and
     * LAYOUT_SWITCH_MENU_KEY (110).
     */
    public static final int COMPOSING_AREA = KEYBOARD + 108;
    public static final int MENU_KEY = KEYBOARD + 102;
    
    /**
     * The expression keys take 50 and 51, between the area block and the key block.
     */
    public static final int EXPRESSION_CANDIDATE_KEY = KEYBOARD + 49;
    public static final int EXPRESSION_CONTENT_KEY = KEYBOARD + 50;

    /**
     * These two areas take 80 and 81, outside the range of the other area tags.
     */
    public static final int HKB_SYM_CONTENT_AREA = KEYBOARD +79;
    public static final int SKB_HOME_AREA_PAD = KEYBOARD +80;

}
