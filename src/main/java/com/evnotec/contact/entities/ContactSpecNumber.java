/*
 * Holds six public string constants of digit sequences, "86" and "+86" among them, with no state
 * or methods.
 */
package com.evnotec.contact.entities;

public class ContactSpecNumber {
    //"86"
    public static final String SPEC_NUM_86 = "86";
    //"+86"
    public static final String SPEC_NUM_PLUS_86 = "+86";
    //"17911"
    public static final String SPEC_NUM_17911 = "17911";
    //"17951"
    public static final String SPEC_NUM_17951 = "17951";
    //"12520"
    public static final String SPEC_NUM_12520 = "12520";
    //"12530"
    public static final String SPEC_NUM_12530 = "12530";
}
