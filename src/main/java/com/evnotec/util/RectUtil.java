package com.evnotec.util;

import android.graphics.Rect;

/**
 * Rect 与 ini 文本互转
 */
public class RectUtil {
    /**
     * 写成 "left,top,right,bottom"，null 返回 null
     */
    public static String rectToString(Rect rect) {
        if (rect == null) {
            return null;
        }
        return rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom;
    }
}
