/*
 * Byte values for the Associative_Word_Key_State_Type slot; number() returns 2, so '~' expansion
 * covers 0 to 2.
 */
package com.evnotec.inputmethod.newui.entity.state.impl;

public class AssociativeWordKeyStateType {
    public static final byte ASSOCIATIVE_WORD_CLEAR = 1;
    public static final byte ASSOCIATIVE_WORD_OPEN_UP = 2;

    public static int number() {
        return 2;
    }
}
