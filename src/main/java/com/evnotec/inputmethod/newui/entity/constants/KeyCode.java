/*
 * Integer codes for the keyboard's keys and actions, plus range checks that sort a code into a
 * family. Codes at or below -1000 are internal function keys, codes from -1 to -999 are menu-panel
 * actions, and a few positive codes sit beside them. The helpers test numeric ranges rather than
 * listing constants, so a constant's value decides which family it joins. A new code must be
 * placed inside or outside the right range on purpose. Several sub-ranges are packed tightly, such
 * as -1040 to -1028 for editing and -1094 to -1090 for panel switches.
 */
package com.evnotec.inputmethod.newui.entity.constants;

public class KeyCode {
    /*
     * 内部按键的定义 方便统一维护
     */
    public static final int KEYCODE_INVALID = -1;

    /**
     * Internal key codes run downward from -1001, and each satisfies isFunctionKey, which accepts
     * anything at or below -1000.
     */
    public static final int KEYCODE_ENTER = -1001;

    public static final int KEYCODE_CURSOR_LEFT = -1002;

    public static final int KEYCODE_CURSOR_RIGHT = -1003;

    public static final int KEYCODE_CURSOR_UP = -1004;

    public static final int KEYCODE_CURSOR_DOWN = -1005;

    public static final int KEYCODE_SETTING = -1006;

    public final static int KEYCODE_BACKSPACE = -1007;

    @Deprecated
    public final static int KEYCODE_SWITCH_LAYOUT_WITH_DIALOG = -1008;

    public final static int KEYCODE_HIDE = -1009;

    public static final int KEYCODE_RETURN = -1010;

    public static final int KEYCODE_MORE = -1011;

    public static final int KEYCODE_PAGE_LEFT = -1012;

    public static final int KEYCODE_PAGE_RIGHT = -1013;

    public static final int KEYCODE_PAGE_UP = -1014;

    public static final int KEYCODE_PAGE_DOWN = -1015;

    public static final int KEYCODE_SHIFT_LOWER = -1016;

    public static final int KEYCODE_SHIFT_UPPER = -1017;

    public static final int KEYCODE_CAP_LOCK = -1018;

    public static final int KEYCODE_LOCK = -1019;

    public static final int KEYCODE_UNLOCK = -1020;

    public static final int KEYCODE_SHIFT = -1021;

    public static final int KEYCODE_ADD = -1022;

    /**
     * 关闭全部菜单
     */
    public static final int KEYCODE_CLEAR = -1069;

    public static final int KEYCODE_SEPARATOR = -1070;

    public static final int KEYCODE_SPACE = -1071;

    public static final int KEYCODE_BACK = -1072;

    public static final int KEYCODE_SWITCH_RIGHT = -1073;

    public static final int KEYCODE_SWITCH_LEFT = -1074;

    public static final int KEYCODE_SWITCH_DOWN = -1075;

    /**
     * This shares -1074 with KEYCODE_SWITCH_LEFT, and KEYCODE_PAGE_TO_DOWN shares -1075 with
     * KEYCODE_SWITCH_DOWN. Code comparing values cannot tell either pair apart, and a Java switch
     * cannot list both names of a pair as case labels.
     */
    public static final int KEYCODE_PAGE_TO_UP = -1074;

    public static final int KEYCODE_PAGE_TO_DOWN = -1075;

    public static final int KEYCODE_SWITCH_SOGOU_DIGIT = -1076;

    public static final int KEYCODE_SWITCH_EN_TO_AB = -1077;

    public static final int KEYCODE_CURSOR_CENTER = -1078; // CENTERkey

    public static final int KEYCODE_SWITCH_DIGIT_CAND = -1079; // 候选区的数字切换

    public static final int KEYCODE_SWITCH_SYM_TO_PY = -1084; // 符号功能

    /**
     * -40 lies in the menu-panel range, so isMenuPanelKey returns true for it and isFunctionKey
     * returns false.
     */
    public static final int KEYCODE_CLOUD_PINYIN = -40; // 云拼音

    /**************************** 触屏功能菜单键 ****************************/
    /*
     * 触屏快捷菜单功能配置
     */
    public static final int KEYCODE_MENU = -2; // 触屏快捷菜单

    /**
     * Menu actions use negatives from -2 to -46, all inside the range isMenuPanelKey accepts. The
     * values are not in order (-24 comes before -23, and -36 sits among the -2x codes), so scan
     * the whole list before picking a free value.
     */
    public static final int KEYCODE_MENU_SETTING = -3; // 设置页面

    public static final int KEYCODE_HCR_AREA_SETTING = -4; // 手写区域设置

    public static final int KEYCODE_HCR_SENSITIVE = -5; // 感度

    public static final int KEYCODE_SKIN_SETTING = -6; // 选肤

    public static final int KEYCODE_HEIGHT_SETTING = -7; // 键盘长宽

    public static final int KEYCODE_FRIEND_SHARE = -8; // 分享到朋友圈

    public static final int KEYCODE_VERSION_UPDATE = -9; // 版本更新

    public static final int KEYCODE_APP_RECOMMEND = -10;

    public static final int KEYCODE_GUIDE = -11;

    public static final int KEYCODE_HOTWORD = -12;

    public static final int KEYCODE_SUGGESTION = -13;

    public static final int KEYCODE_AUTO_UPDATE = -14;

    public static final int KEYCODE_AUTO_HOTWORD = -15;

    public static final int KEYCODE_NOTIFY = -16;

    public static final int KEYCODE_DOWNLOAD = -17;

    public static final int KEYCODE_SWITCH_EDIT_MENU = -18;

    public static final int KEYCODE_SWITCH_LAYOUT_WITH_MENU = -19;

    public static final int KEYCODE_SMS = -20;

    public static final int KEYCODE_CHINESE_SIMPLIFIED_OR_TRADITIONAL = -21;

    public static final int KEYCODE_ACCOUNT = -24;

    public static final int KEYCODE_DICT = -23;

    public static final int KEYCODE_ABOUT = -25;

    public static final int KEYCODE_ALPHA_SETTING = -36;

    public static final int KEYCODE_LAYOUT = -26;

    public static final int KEYCODE_STATISTICS = -27;

    public static final int KEYCODE_KEYBOARD_CORRECTION = -28;

    public static final int KEYCODE_CN_EN_MIXINPUT = -29;

    public static final int KEYCODE_KEY_POP = -30;

    public static final int KEYCODE_CAND_FONT_SIZE = -31;

    public static final int KEYCODE_KEY_VOICE = -32;

    public static final int KEYCODE_KEY_VIBRATION = -33;

    public static final int KEYCODE_NIGHT_MODE = -34;

    public static final int KEYCODE_SKIN_INFO = -35;

    public static final int KEYCODE_MORE_VIEW = -37; // 更多图标按钮

    public static final int KEYCODE_CLOUD_HCR = -38;

    public static final int KEYCODE_SANZHOUNIAN = -41; // 三周年

    public static final int KEYCODE_EXPRESSION = -39;

    public static final int KEYCODE_OFFLINE_SPEECH = -43;

    /*******************
     * 插件
     ******************/
    // 启用插件
    public static final int KEYCODE_ENABLE_PLUGIN = -44;
    // 插件服务
    public static final int KEYCODE_PLUGIN = -42;

    public static final int KEYCODE_CHRISMAS_SCRAWL = -45;

    public static final int KEYCODE_MASHANGSONGFU = -46;

    /* 自定义的按键 */

    public static final int KEYCODE_USER_SETTING = -1312;

    /**
     * The custom codes -1302 and -1311 to -1313 match no helper except isFunctionKey. They lie
     * just past -1299, the lowest value isSymbolSwitchKey accepts.
     */
    public static final int KEYCODE_CONFIRM = -1311;

    public static final int KEYCODE_EMOJI = -1313;

    public static final int KEYCODE_ENTER_LAYOUT_SETTING = -1302;

    /* 编辑功能按键 */
    public static final int KEYCODE_SWITCH_EDIT = -1045;

    public static final int KEYCODE_TAB = -1040;

    public static final int KEYCODE_SELECT_ALL = -1036;

    public static final int KEYCODE_START_SELECT = -1034;

    public static final int KEYCODE_STOP_SELECT = -1035;

    public static final int KEYCODE_DELETE_ALL = -1028;

    public static final int KEYCODE_HOME = -1037;

    public static final int KEYCODE_END = -1038;

    public static final int KEYCODE_RIGHT = -1043;

    public static final int KEYCODE_LEFT = -1041;

    public static final int KEYCODE_DOWN = -1044;

    public static final int KEYCODE_UP = -1042;

    public static final int KEYCODE_CUT = -1032;

    public static final int KEYCODE_PASTE = -1031;

    public static final int KEYCODE_COPY = -1029;

    public static final int KEYCODE_COPY_ALL = -1030;

    public static final int KEYCODE_CUT_ALL = -1033;

    public static final int KEYCODE_DELETE = -1039;

    /* 判断按键是否是编辑功能 */
    public static boolean isEditFunKey(int nFunCode) {
        // This accepts -1040 through -1028: DELETE_ALL, COPY, COPY_ALL, PASTE, CUT, CUT_ALL,
        // START_SELECT, STOP_SELECT, SELECT_ALL, HOME, END, DELETE and TAB. The keys from -1041
        // (LEFT) to -1045 (SWITCH_EDIT) lie just below and return false; for example, -1041 fails
        // the strict > -1041 test.
        return nFunCode < -1027 && nFunCode > -1041;

    }

    /*
  自定义的软键盘的操作按键
 */

    public final static int KEYCODE_SWITCH_AB_PY = -1057;

    public final static int KEYCODE_SWITCH_PY_AB = -1058;

    /**
     * 笔画切换到字母；
     */
    public final static int KEYCODE_SWITCH_BH_AB = -1059;

    public final static int KEYCODE_SWITCH_EN_BH = -1060;

    public final static int KEYCODE_SWITCH_AB_BH = -1061;

    /**
     * -1062 is one step past the strict lower bound of isMethodSwitchKey's first range, so it is
     * not a method-switch key, while -1053 to -1061 are.
     */
    public final static int KEYCODE_SWITCH_DIGIT = -1062;

    public final static int KEYCODE_SWITCH_DIGIT_MORE = -1063;

    public final static int KEYCODE_SWITCH_SPEECH = -1064; // 语音切换

    /**
     * Speech codes fill -1064 to -1068, then jump to -1095 and -1111 to -1114. None of them falls
     * in a range the helpers test, apart from isFunctionKey.
     */
    public final static int KEYCODE_SPEECH_COMPLETE = -1065;
    public final static int KEYCODE_SPEECH_CANCEL = -1066;
    public final static int KEYCODE_SPEECH_CONFIRM = -1067;
    public final static int KEYCODE_SPEECH_DIAGNOSE = -1068;

    public final static int KEYCODE_SPEECH_LANGUAGE = -1095; //语音输入语言切换

    public final static int KEYCODE_SPEECH_CONTINUE = -1111; //语音继续说
    public final static int KEYCODE_SPEECH_RETRY = -1112; //语音返回重说
    public final static int KEYCODE_SPEECH_SET_NET = -1113; //设置网络
    public final static int KEYCODE_SPEECH_FEEDBACK = -1114; //语音反馈

    public final static int KEYCODE_SWITCH_HCR_HALF_FULL = -1048; // 手写半屏/全屏

    public final static int KEYCODE_SWITCH_PY_EN = -1054;

    public final static int KEYCODE_SWITCH_BH_EN = -1055;

    public final static int KEYCODE_SWITCH_EN_PY = -1056;

    /**
     * -1205 falls inside isSymbolSwitchKey's range of -1299 to -1200, so that check returns true
     * for this code.
     */
    public final static int KEYCODE_SWITCH_HCRPAD_ENGLISH = -1205;//手写拼音切换到英文全键盘

    // 界面切换键码(对应全部键盘切换)
    public final static int KEYCODE_SWITCH_LEFT_RIGHT = -1309;//左右手键盘切换

    public final static int KEYCODE_SWITCH_BOTH_HANDS = -1308;//双手键盘切换

    public final static int KEYCODE_SWITCH_ONE_HAND = -1307;//单手键盘切换

    public final static int KEYCODE_SWITCH_LAYOUT_MENU = -1306;

    public final static int KEYCODE_INPUT_WINDOW_MOVE = -1304;
    public final static int KEYCODE_INPUT_WINDOW_SIZE = -1305;

    public final static int KEYCODE_HCR_FULL_CHECK_HELP = -1303; // 全校对帮助

    /* 符号切换 */
    public final static int KEYCODE_SWITCH_SYMBOL_EN = -1310;
    /**
     * Neither this -1047 nor KEYCODE_SWITCH_SYMBOL_EN (-1310) is inside isSymbolSwitchKey's range;
     * of the three codes declared here, only KEYCODE_SWITCH_SYMBOL_SPECIAL (-1217) is.
     */
    public final static int KEYCODE_SWITCH_SYMBOL_DIGIT = -1047;
    public final static int KEYCODE_SWITCH_SYMBOL_SPECIAL = -1217;

    public final static int KEYCODE_SWITCH_SPECIAL = -1051;

    /* 界面切换键码 */

    public final static int KEYCODE_SWITCH_EN_PAD = -1092; // 进入到英文输入面板

    /**
     * The five panel codes from -1094 to -1090 form the contiguous block that isSwitchInputModeKey
     * tests. A new panel code must stay inside that block to be recognised, and the next value,
     * -1095, is already the speech language key.
     */
    public final static int KEYCODE_SWITCH_HCR_PAD = -1094;

    public final static int KEYCODE_SWITCH_BH_PAD = -1093;

    public final static int KEYCODE_SWITCH_PY26_PAD = -1091;

    public final static int KEYCODE_SWITCH_PY9_PAD = -1090;

    /**
     * 面板类型切换
     */
    public final static int KEYCODE_SWITCH_KEYBOARD_TYPE = -1100; // 面板类型切换

    public final static int KEYCODE_CONTACT_INSERT = -1110; // 插入联系人

    /* 通用符号切换 */
    public final static int KEYCODE_SWITCH_GENERAL_SOFT_HARD_SYM = -1220; // 键盘切换按键

    public final static int KEYCODE_SWITCH_GENERAL_SYMBOL = -1218;

    public final static int KEYCODE_SWITCH_GENERAL_CN_SYM = -1213;

    public final static int KEYCODE_SWITCH_GENERAL_EN_SYM = -1214;

    public final static int KEYCODE_SWITCH_GENERAL_SYM = -1215;

    public final static int KEYCODE_SWITCH_OTHER_GENERAL_SYM = -1216;

    /**
     * 符号面板切换
     */
    public final static int KEYCODE_SWITCH_SYM = -1200;

    public final static int KEYCODE_SWITCH_SYM_DIGIT = -1201;

    public final static int KEYCODE_SWITCH_SYM_ENGLISH = -1203;

    public final static int KEYCODE_SWITCH_SYM_CHINESE = -1202;

    public final static int KEYCODE_SWITCH_SYM_EMOTICON = -1204;

    /**
     * The positive codes 93, 115, 1000, 2000 and 2001 fail both isFunctionKey and isMenuPanelKey,
     * so only a direct comparison recognises them.
     */
    public final static int HARD_CAPSLOCK = 115;// 硬键盘大小写（capslock）

    public final static int KEYCODE_LAN_SWITCH_XT316 = 1000;

    public final static int KEYCODE_SWITCH_ASSOCIATIVE_WORD_OPEN_UP = -1096;

    public final static int KEYCODE_ALT_LOCKED_MOTOA953 = 93;

    public final static int KEYCODE_SWITCH_ACCESSIBILITY_MODE = -1050;

    /**
     * 切换输入法
     */
    public final static int KEYCODE_SWITCH_METHOD = -1053;

    /**
     * 符号面板翻页
     */
    public final static int KEYCODE_SWITCH_PANEL_UP = 2000;
    public final static int KEYCODE_SWITCH_PANEL_DOWN = 2001;

    /**
     * 表情
     */
    public static final int KEYCODE_SWITCH_EXPRESSION = -1049;

    public static boolean isFunctionKey(int code) {
        // This is true for every internal code, including those that the narrower helpers also
        // match. It does not check that the value is one of the constants.
        return code <= -1000;
    }

    public static boolean isMenuPanelKey(int code) {
        // This accepts -999 through -1, which also includes KEYCODE_INVALID (-1) and
        // KEYCODE_CLOUD_PINYIN (-40).
        return code < 0 && code > -1000;
    }

    /**
     * 切换到全、半、双拼、笔画
     */
    public static boolean isSwitchInputModeKey(int code) {
        // The bounds look reversed because the codes are negative: -1090 is the larger value and
        // -1094 the smaller, so the test accepts -1094, -1093, -1092, -1091 and -1090.
        return (code <= KEYCODE_SWITCH_PY9_PAD && code >= KEYCODE_SWITCH_HCR_PAD);
    }

    public static boolean isMethodSwitchKey(int code) {
        // The first range is -1061 through -1053: SWITCH_METHOD, PY_EN, BH_EN, EN_PY, AB_PY,
        // PY_AB, BH_AB, EN_BH and AB_BH. The second range is the literal block -1083 through
        // -1080. For example, -1062 (SWITCH_DIGIT) fails because its bound is strict.
        return ((code <= KEYCODE_SWITCH_METHOD && code > KEYCODE_SWITCH_DIGIT)
                || (code <= -1080 && code >= -1083));

    }

    /**
     * 该按键是否为表情按键
     */
    public static boolean isExpressionKey(int keyCode) {
        return keyCode == KEYCODE_SWITCH_EXPRESSION;
    }

    /**
     * 字母输入转换
     */
    public static boolean isHKAdapterKey(int keyCode) {
        // All three codes tested here also satisfy isMethodSwitchKey, so a caller that checks that
        // method first will already match them.
        return keyCode == KEYCODE_SWITCH_AB_PY ||
                keyCode == KEYCODE_SWITCH_PY_AB ||
                keyCode == KEYCODE_SWITCH_BH_AB;
    }

    public static boolean isSymbolSwitchKey(int code) {
        // This accepts -1299 through -1200, which covers the symbol panel codes -1200 to -1204,
        // -1205, and the general symbol codes from -1220 to -1213. Values of -1300 and below, such
        // as -1310, return false.
        return code <= KEYCODE_SWITCH_SYM && code > -1300;
    }
}
