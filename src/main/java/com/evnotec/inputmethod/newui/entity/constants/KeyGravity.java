/*
 * Gravity flags for placing content inside a key, and a parser that turns text such as
 * "left|center" into them. Each flag takes its own hex digit, so flags combine with OR and are
 * read back with the is* tests. CENTER sets both centre digits.
 */
package com.evnotec.inputmethod.newui.entity.constants;

import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

public class KeyGravity {
    public static final int UNDEFINE = 0x00000000;
    public static final int LEFT = 0x00000001;
    public static final int TOP = 0x00000010;
    public static final int RIGHT = 0x00000100;
    public static final int BOTTOM = 0x00001000;
    public static final int CENTER_HORIZONTAL = 0x00010000;
    public static final int CENTER_VERTICAL = 0x00100000;
    public static final int CENTER = CENTER_HORIZONTAL | CENTER_VERTICAL;

    private static boolean hasFlag(int src, int flag) {
        return ((src & flag) != 0);
    }

    public static boolean isLeft(int gravity) {
        return hasFlag(gravity, LEFT);
    }
    public static boolean isTop(int gravity) {
        return hasFlag(gravity, TOP);
    }
    public static boolean isRight(int gravity) {
        return hasFlag(gravity, RIGHT);
    }
    public static boolean isBottom(int gravity) {
        return hasFlag(gravity, BOTTOM);
    }
    public static boolean isCenterHorizontal(int gravity) {
        return hasFlag(gravity, CENTER_HORIZONTAL);
    }
    public static boolean isCenterVertical(int gravity) {
        return hasFlag(gravity, CENTER_VERTICAL);
    }

    public static int parseGravity(String value) {
        int result = UNDEFINE;
        // Tokens are compared ignoring case, and unknown tokens add nothing. If the split result
        // is null, the result stays UNDEFINE (0).
        String[] sa = SkinUtils.splitString(value, '|');
        if (sa != null) {
            if (sa.length == 1 && sa[0].equalsIgnoreCase("center")) {
                result = CENTER;
            } else {
                for (String s : sa) {
                    if (s.equalsIgnoreCase("left")) {
                        result |= LEFT;
                    } else if (s.equalsIgnoreCase("right")) {
                        result |= RIGHT;
                    } else if (s.equalsIgnoreCase("bottom")) {
                        result |= BOTTOM;
                    } else if (s.equalsIgnoreCase("top")) {
                        result |= TOP;
                    } else if (s.equalsIgnoreCase("center")) {
                        result |= CENTER;
                    }
                }

                // 居中与某一边同时指定时，只在另一方向上居中
                if ((result & CENTER) == CENTER) {
                    // Only one side survives, checked in the order left, right, top, bottom. For
                    // example, "top|left|center" gives CENTER_VERTICAL|LEFT (0x00100001) and drops
                    // top. When no side is given, as in "center|center", the result stays CENTER.
                    if (isLeft(result)) {
                        result = CENTER_VERTICAL | LEFT;
                    } else if (isRight(result)) {
                        result = CENTER_VERTICAL | RIGHT;
                    } else if (isTop(result)) {
                        result = CENTER_HORIZONTAL | TOP;
                    } else if (isBottom(result)) {
                        result = CENTER_HORIZONTAL | BOTTOM;
                    }
                }
            }
        }
        return result;
    }
}
