package com.evnotec.inputmethod.business.inputdecode.entity;

/** 引擎常量定义 */
public class EngineConstants {
    /** 键入引擎 */
    public static final int ENGINE_TYPE_KEYSTOKE = 2;
    /** 手写引擎 */
    public static final int ENGINE_TYPE_HCR = 1;
    
    /** 自定义最大记录个数 */
    public static final int USER_WORD_MAX = 9;
    
    /** 系统assets词库目录 */
    public static final String ASSETS_DICT_DIR = "internalDicts";
    /** HCR系统内置词库 */
    public static final String ASSETS_HCR_DICT = "hcrdict.dat";
    /** 主词库词库 */
    public static final String ASSETS_MAIN_DICT = "maindict.lit";
    /** 英文词库词库 */
    public static final String ASSETS_AUXI_DICT = "englishdict.lit";
    /** 更多词库词库 */
    public static final String ASSETS_MORE_DICT = "spzdict.lit";
    
    /** 主词库词库 */
    public static final long MAIN_DICT_SIZE = 3852986L;
    /** 英文词库词库 */
    public static final long AUXI_DICT_SIZE = 457002L;
    /** 更多词库词库 */
    public static final long MORE_DICT_SIZE = 164834L;
    /** HCR系统内置词库 */
    public static final long HCR_DICT_SIZE = 2470028L;
    
    /** 文件切割包后缀 */
    public static final String CUT_POSTFIX = ".cut";
    
    /** 短语前缀分割符 */
    public static final String PREFIX_SPLIT = "/";
    
    /** 命令码, 空格 */
    public static final int CMD_SPACE = 9;
    /** 命令码, 删除 */
    public static final int CMD_DEL = 8;
    /**
     * 命令码, 回车.
    */
    public static final int CMD_ENTER = 13;
    
    /**
     * 命令码 - 清空. 发送来检测输入的开始，从而影响文本.
     */
    public static final int CMD_CLEAR = 30;
}
