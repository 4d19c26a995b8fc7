/*
 * Bit values for a key's visual state, plus a style lookup that falls back to a related state when
 * none is stored.
 */
package com.evnotec.inputmethod.newui.entity.constants;

import android.util.SparseArray;

import com.evnotec.inputmethod.newui.entity.data.StyleData;

/**
 * Description: 按键状态
 */
public class KeyState {
    public static final int NORMAL = 0X00000001;
    public static final int PRESSED = 0X00000002;
    public static final int FOCUSED = 0X00000004;
    public static final int SELECTED = 0X00000008;
    public static final int DISABLED = 0X00000010;

    public static StyleData getKeyStyleForState(SparseArray<StyleData> styles, int state) {
        StyleData styleData = styles.get(state);
        if (styleData != null) {
            return styleData;
        } else {
            if (state == KeyState.NORMAL) {
                return null;
            } else {
                // The fallback chain is SELECTED, then FOCUSED, then PRESSED, then NORMAL;
                // PRESSED, DISABLED and any other value go straight to NORMAL. A missing NORMAL
                // ends in null. For example, with only PRESSED stored, SELECTED returns the
                // PRESSED style after two steps.
                int nextState = KeyState.NORMAL;
                switch (state) {
                    case SELECTED:
                        nextState = FOCUSED;
                        break;
                    case FOCUSED:
                        nextState = PRESSED;
                        break;
                }
                return getKeyStyleForState(styles, nextState);
            }
        }
    }
}
