/*
 * Touch gestures on a key, one bit each, so several can be ORed into a mask.
 */
package com.evnotec.inputmethod.newui.entity.constants;

/**
 * Description: 操作类型
 */
public class KeyOperation {
    public static final int CLICK = 0x00000001;
    public static final int LONG_PRESS = 0x00000002;
    public static final int SLIP_LEFT = 0x00000004;
    public static final int SLIP_UP = 0x00000008;
    public static final int SLIP_RIGHT = 0x00000010;
    public static final int SLIP_DOWN = 0x00000020;

    public static int count() {
        // This counts the six flags above by hand.
        return 6;
    }
}
