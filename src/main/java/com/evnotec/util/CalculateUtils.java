/*
 * Compares floats within an absolute tolerance of one millionth.
 */
package com.evnotec.util;

/**
 * 数值计算
 */
public class CalculateUtils {
    private static final float EPSILON = 1e-6f;

    /**
     * 两个浮点数是否相等（误差小于1e-6）
     */
    public static boolean isEqualValue(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
