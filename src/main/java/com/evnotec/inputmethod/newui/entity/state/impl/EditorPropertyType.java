/*
 * Byte values for the Edit_Property slot. number() returns 9, so '~' expansion produces 0 to 9,
 * including 6, which no constant here names.
 */
package com.evnotec.inputmethod.newui.entity.state.impl;

public class EditorPropertyType {
    public static final byte INVALID = 1; // 无效编辑框  
    public static final byte TEXT = 2; // 文本型
    public static final byte URL = 3; // 网址型
    public static final byte PASSWORD = 4; // 密码型
    public static final byte EMAIL = 5; // 邮箱型 
    public static final byte DATETIME = 7; // 时间型
    public static final byte NUMBER = 8; // 数字型
    public static final byte PHONE = 9; // 电话号码型

    public static int number() {
        return 9;
    }
}
