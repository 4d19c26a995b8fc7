/*
 * Marks a key size as fixed or computed at run time.
 */
package com.evnotec.inputmethod.newui.entity.constants;

public class KeyMeasureType {
    public static final int EXACTLY = 0;//精确数值,数值类型控件
    public static final int UNSPECIFIED = -1;//动态数值
}
