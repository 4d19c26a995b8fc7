/*
 * Integer codes naming the kind of skin data a load request targets.
 */
package com.evnotec.inputmethod.newui.view.skin;

public class SkinDataType {

    public static final int LAYOUT = 1;

    public static final int IMAGE = 2;

    public static final int COMPOSING = 3;
}
