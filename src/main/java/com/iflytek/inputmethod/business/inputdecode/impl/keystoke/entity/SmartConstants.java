/*
 * Defines integer codes for languages, input methods, keyboard layouts, Chinese conversion, fuzzy
 * pinyin, user-word tags, association, delimiter, emit and double-pinyin modes, prediction flags
 * and set-method results. Several groups sit in disjoint bit ranges so one int can carry two of
 * them: input method in 0x000F with layout in 0x00F0, and user-word location in 0xFF00 with
 * context in 0x00FF. Each part is recovered with its *_Bits or *_Bit mask. Fuzzy rules are
 * single-bit flags that combine by OR, while most other groups are plain enumerations compared
 * with ==. The set-method results pair 1 for success with distinct negative values from -2 to -32.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity;

public class SmartConstants {

    static final String TAG = "SmartConstants";

    /**语言 */
    public static final int Smart_Lang_Unknown = 0;
    public static final int Smart_Lang_English_US = 1;
    public static final int Smart_Lang_English_UK = 2;
    public static final int Smart_Lang_French = 3;
    public static final int Smart_Lang_French_Canadian = 4;
    public static final int Smart_Lang_German = 5;
    public static final int Smart_Lang_Italian = 6;
    public static final int Smart_Lang_Spanish_European = 7;
    public static final int Smart_Lang_Spanish_LatinAmerican = 8;
    public static final int Smart_Lang_Portuguese_European = 9;
    public static final int Smart_Lang_Portuguese_LatinAmerican = 10;
    public static final int Smart_Lang_Swedish = 11;
    public static final int Smart_Lang_Finnish = 12;
    public static final int Smart_Lang_Norwegian = 13;
    public static final int Smart_Lang_Danish = 14;
    public static final int Smart_Lang_Dutch = 15;
    public static final int Smart_Lang_Dutch_Flemish = 16;
    public static final int Smart_Lang_Hungarian = 17;
    public static final int Smart_Lang_Polish = 18;
    public static final int Smart_Lang_Russian = 19;
    public static final int Smart_Lang_Ukrainian = 20;
    public static final int Smart_Lang_Hebrew = 21;
    public static final int Smart_Lang_Arabic = 22;
    public static final int Smart_Lang_Czech = 23;
    public static final int Smart_Lang_Turkish = 24;
    public static final int Smart_Lang_Icelandic = 25;
    public static final int Smart_Lang_Bulgarian = 26;
    public static final int Smart_Lang_Estonian = 27;
    public static final int Smart_Lang_Lithuanian = 28;
    public static final int Smart_Lang_Latvian = 29;
    public static final int Smart_Lang_Croatian = 30;
    public static final int Smart_Lang_Macedonian = 31;
    public static final int Smart_Lang_Serbian = 32;
    public static final int Smart_Lang_Slovak = 33;
    public static final int Smart_Lang_Greek = 34;
    public static final int Smart_Lang_Romanian = 35;
    public static final int Smart_Lang_Tagalog = 36;
    public static final int Smart_Lang_Hindi = 37;
    public static final int Smart_Lang_Indonesian = 38;
    public static final int Smart_Lang_Malay = 39;
    public static final int Smart_Lang_Vietnamese = 40;
    public static final int Smart_Lang_Slovenian = 41;
    public static final int Smart_Lang_Farsi = 42;
    public static final int Smart_Lang_Urdu = 43;
    public static final int Smart_Lang_Bengali = 44;
    public static final int Smart_Lang_Gujarati = 45;
    public static final int Smart_Lang_Tamil = 46;
    public static final int Smart_Lang_Malayalam = 47;
    public static final int Smart_Lang_Marathi = 48;
    public static final int Smart_Lang_Telugu = 49;
    /**
     * Language values above 49 are neither contiguous with the rest nor in declaration order (Thai
     * 127 comes before Japanese 130 and Korean 126), so a range check such as lang <=
     * Smart_Lang_Telugu covers only the first block.
     */
    public static final int Smart_Lang_Thai = 127;
    public static final int Smart_Lang_Japanese = 130;
    public static final int Smart_Lang_Korean = 126;
    /*basic language*/
    public static final int Smart_Lang_Chinese_Simplified = 128;
    public static final int Smart_Lang_Chinese_Traditional = 129;


    /**
     * 名称：
     * 说明：编码方式
     */
    public static final int Smart_Input_Method_Unused = 0;
    /**
     * Input methods are enumerated values, not flags: Wubi (3) equals Pinyin | Stroke, so compare
     * (x & Smart_Input_Method_Bits) with == rather than testing single bits.
     */
    public static final int Smart_Input_Method_Pinyin = 1;
    public static final int Smart_Input_Method_Stroke = 2;
    public static final int Smart_Input_Method_Wubi = 3;
    public static final int Smart_Input_Method_English = 4;
    public static final int Smart_Input_Method_Shuangpin = 8;
    public static final int Smart_Input_Method_Bits = 0x000f;

    /**
     * 名称：
     * 说明：布局方式
     */
    public static final int Smart_Layout_26Key = 0x0000;
    /**
     * Layouts are also enumerated within bits 4–7: 26Key_Fuzzy (0x30) equals 9Key | 13Key and
     * 26Key is 0, so compare the masked value with ==. For example Pinyin | 9Key is 0x11, which
     * masks to 0x01 with Smart_Input_Method_Bits and to 0x10 with Smart_Layout_Bits.
     */
    public static final int Smart_Layout_9Key = 0x0010;
    public static final int Smart_Layout_13Key = 0x0020;
    public static final int Smart_Layout_Stroke = 0x0040;
    public static final int Smart_Layout_26Key_Fuzzy = 0x0030;
    public static final int Smart_Layout_Bits = 0x00F0;

    /**
     * 名称：
     * 说明：转换方式
     */
    public static final int CHINESE_SIMPLE = 0;
    public static final int CHINESE_SIMPLE_TO_TRADITIONAL = 1;
    /**
     * CHINESE_TRADITIONAL shares the value 1 with CHINESE_SIMPLE_TO_TRADITIONAL, so both cannot
     * appear as case labels in one switch, and a value of 1 cannot tell them apart.
     */
    public static final int CHINESE_TRADITIONAL = 1;
    public static final int CHINESE_TRADITIONAL_TO_SIMPLE = 2;

    /**
     * 名称：
     * 说明：生成的关键词和字符串的用途
     */
    public static final int Smart_Keys_Unused = 0x0000;
    public static final int Smart_Keys_History = 0x0001;
    public static final int Smart_Keys_Combination = 0x0002;

    /**
     * 名称：
     * 说明：当前关键词的模糊音类型
     */
    // 禁用
    public static final int Smart_Fuzzy_None = 0x00000000;
    //  cha-ca, zhi-zi, shi-si
    public static final int Smart_Fuzzy_ZH_Z = 0x00000001;
    /**
     * Each fuzzy rule owns one bit and a rule set is their OR; for example ZH_Z | Z_ZH | L_N gives
     * 0x00000103, and (rules & Smart_Fuzzy_L_N) != 0 finds the L_N rule. No constant here uses
     * bits 17 to 19.
     */
    public static final int Smart_Fuzzy_Z_ZH = 0x00000002;

    public static final int Smart_Fuzzy_CH_C = 0x00000004;
    public static final int Smart_Fuzzy_C_CH = 0x00000008;

    public static final int Smart_Fuzzy_SH_S = 0x00000010;
    public static final int Smart_Fuzzy_S_SH = 0x00000020;

    public static final int Smart_Fuzzy_F_H = 0x00000040;
    public static final int Smart_Fuzzy_H_F = 0x00000080;

    public static final int Smart_Fuzzy_L_N = 0x00000100;
    public static final int Smart_Fuzzy_N_L = 0x00000200;

    // an-ang
    public static final int Smart_Fuzzy_ANG_AN = 0x00000400;
    public static final int Smart_Fuzzy_AN_ANG = 0x00000800;
    // en-eng
    public static final int Smart_Fuzzy_ENG_EN = 0x00001000;
    public static final int Smart_Fuzzy_EN_ENG = 0x00002000;
    // in-ing
    public static final int Smart_Fuzzy_ING_IN = 0x00004000;
    public static final int Smart_Fuzzy_IN_ING = 0x00008000;

    // a-z
    public static final int Smart_Fuzzy_AZ2az = 0x00010000;

    // la-ra
    public static final int Smart_Fuzzy_L_R = 0x00100000;
    public static final int Smart_Fuzzy_R_L = 0x00200000;

    /**
     * In this pair G_K takes the higher bit and K_G the lower, the reverse of every other pair
     * here, so pick the flag by name, not by its position in the pair.
     */
    public static final int Smart_Fuzzy_G_K = 0x00800000;
    public static final int Smart_Fuzzy_K_G = 0x00400000;

    /**
     * 名称：
     * 说明：用户词结构
     */
    public static final int Smart_UserWord_Location_Unhit = 0x0000;
    /**
     * Location flags fill the high byte and context flags the low byte: Main | Key gives 0x0102,
     * which masks to 0x0100 with Smart_UserWord_Location_Bit and to 0x0002 with
     * Smart_UserWord_Context_Bit. Unhit is 0, so it shows as no location bit set.
     */
    public static final int Smart_UserWord_Location_Main = 0x0100;
    public static final int Smart_UserWord_Location_Adpt = 0x0200;
    public static final int Smart_UserWord_Location_Hot = 0x0400;
    public static final int Smart_UserWord_Location_Auxi = 0x0800;
    public static final int Smart_UserWord_Location_Class = 0x1000;
    public static final int Smart_UserWord_Location_Sent = 0x4000;
    public static final int Smart_UserWord_Location_Bit = 0xFF00;

    public static final int Smart_UserWord_Context_Other = 0x0000;
    /**
     *联系人界面*/
    public static final int Smart_UserWord_Context_Contact = 0x0001;
    /**
     *
     按键界面
     */
    public static final int Smart_UserWord_Context_Key = 0x0002;
    /**
     *
     手写界面
     */
    public static final int Smart_UserWord_Context_Hwr = 0x0004;
    /**
     *
     热词界面
     */
    public static final int Smart_UserWord_Context_Hot = 0x0008;
    /**
     *
     错误处理
     */
    public static final int Smart_UserWord_Context_ErrTip = 0x0010;
    public static final int Smart_UserWord_Context_Bit = 0x00FF;

    /**
     * 名称：
     * 说明：标识使用的联想方式
     */
    public static final int Smart_Association_Unused = 0;
    public static final int Smart_Association_Char = 1;
    public static final int Smart_Association_Word = 2;

    /**
     * 名称：
     * 说明：设置分隔符的行为
     */
    public static final int Smart_Delim_Unused = 0;
    public static final int Smart_Delim_Anywhere = 1;
    public static final int Smart_Delim_Wordonly = 2;

    /**
     * 名称：
     * 说明：标识是否启用联想
     */
    public static final int Smart_Emit_Unused = 0;
    public static final int Smart_Emit_Current = 1;
    public static final int Smart_Emit_History = 2;
    public static final int Smart_Emit_Expansion = 3;



    /**
     * 双拼方案
    */
    public static final int SHUANGPIN_CLOSE = 0;
    /**
     * Double-pinyin schemes are numbered 1 to 7, with 0 held by SHUANGPIN_CLOSE.
     */
    public static final int SHUANGPIN_ZHINENG_ABC = 1;			// 智能ABC
    public static final int SHUANGPIN_WEIRUAN_SHUANGPIN = 2;	// 微软双拼
    public static final int SHUANGPIN_PINYIN_JIAJIA = 3;		// 拼音加加双拼
    public static final int SHUANGPIN_XIAOHE_SHUANGPIN = 4;		// 小鹤双拼
    public static final int SHUANGPIN_ZIGUANG_SHUANGPIN = 5;	// 紫光双拼
    public static final int SHUANGPIN_ZIRANMA = 6;				// 自然码
    public static final int SHUANGPIN_SOUGOU_SHUANGPIN = 7;	// 搜狗双拼

    /**
     * 零输入输出字符串云端判断标志位
     */
    public static final int CLOUD_POS = 1;
    /**
     * PREDICT_PREFIX_POS_MASK covers bits 24 to 28, matching this offset, so (info &
     * PREDICT_PREFIX_POS_MASK) >>> PREDICT_PREFIX_OFFSET yields 0 to 31, and PREDICT_MASK is bit
     * 29 just above it; for info 0x23000000 the field gives 3 and the PREDICT_MASK bit is set.
     */
    public static final int PREDICT_PREFIX_OFFSET = 24;
    public static final int PREDICT_PREFIX_POS_MASK = 0x1F000000;
    public static final int PREDICT_MASK = 0x20000000;
    public static final int SMART_STROKE_FILTER_SINGLE = 0;
    public static final int SMART_STROKE_FILTER_WHOLE = 6;
    
    
    /*New interface error number*/
    /**设置成功*/
    public static final int Smart_SetIM_Ret_OK = 1;
    
    /**主词库表失败*/
    public static final int Smart_SetIM_MDb_Failed = -2;
    
    /**符号表失败*/
    public static final int Smart_SetIM_Sym_Failed = -4;
    
    /**字符映射表失败*/
    public static final int Smart_SetIM_Map_Failed = -8;
    
    /**表情表失败*/
    public static final int Smart_SetIM_UAD_Failed = -16;
    
    /**辅助词库表失败*/
    public static final int Smart_SetIM_Aux_Failed = -32;
}
