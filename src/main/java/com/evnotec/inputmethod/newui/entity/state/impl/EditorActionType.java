/*
 * Byte values for the Edit_Action slot, from ACTION_NORMAL 1 to ACTION_DONE 6; number() returns 6,
 * the highest value that '~' expansion reaches.
 */
package com.evnotec.inputmethod.newui.entity.state.impl;

public class EditorActionType {
    public static final byte ACTION_NORMAL = 1;
    public static final byte ACTION_GO = 2;
    public static final byte ACTION_SEND = 3;
    public static final byte ACTION_SEARCH = 4;
    public static final byte ACTION_NEXT = 5;
    public static final byte ACTION_DONE = 6;

    public static int number() {
        return 6;
    }
}
