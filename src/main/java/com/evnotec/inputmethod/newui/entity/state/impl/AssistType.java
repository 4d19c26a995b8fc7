/*
 * Byte values for the Assist_Type slot; number() returns 3, the highest value that '~' expansion
 * produces.
 */
package com.evnotec.inputmethod.newui.entity.state.impl;

public class AssistType {
    public static final byte UNDEFINED = 0;
    public static final byte DICTIONARY_ON = 1;
    public static final byte DICTIONARY_OFF = 2;

    public static int number() {
        return 3;
    }
}
