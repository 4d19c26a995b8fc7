package com.evnotec.inputmethod.business.inputdecode;

/** 输入刷新类型 */
public class SmartRefreshType {
    /** 无变化 */
    public static final int NO_CHANGE = -1;
    /** 全新结果 */
    public static final int NEW_RESULT = 0;
    /** 仅刷新显示 */
    public static final int ONLY_REFRESH = 1;
    /** 只是切换标记 */
    public static final int TAG_CHANGE = 2;
}
