package com.evnotec.util;

/**
 * 类型转换
 */
public class ConvertUtils {
    /**
     * 字符串转整数，空串或非数字返回0
     */
    public static int getInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
