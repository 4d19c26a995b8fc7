/*
 * Integer codes for theme resources, in five groups: where a resource comes from, whether a
 * drawable is a bitmap or nine-patch, what kind of package it belongs to, which orientation it
 * serves and what source a theme came from. Each group is numbered separately and values repeat
 * across groups, so a code only has meaning within its group.
 */
package com.evnotec.inputmethod.newui.entity.constants;

public class ThemeType {

    public static final int RES_TYPE_NULL = -1;
    public static final int RES_TYPE_FILE = 0;
    /**
     * The resource source codes are 0, 1, 4, 8, 16, 32 and 48, so they are not consecutive.
     * USERDEFINED_BUTTON is derived as 32 - 16 = 16.
     */
    public static final int RES_TYPE_ASSETS = RES_TYPE_FILE + 1;
    public static final int RES_TYPE_SDCARD = RES_TYPE_FILE + 4;
    
    public static final int RES_TYPE_NETWORK = RES_TYPE_FILE + 8;
    public static final int RES_TYPE_USERDEFINED = RES_TYPE_FILE + 32;
    public static final int RES_TYPE_USERDEFINED_BUTTON = RES_TYPE_USERDEFINED - 16;
    public static final int RES_TYPE_SOGOU_BUTTON = RES_TYPE_FILE + 48;
    
    public static final int DRAWABLE_TYPE_BITMAP = 0x00000000;
    public static final int DRAWABLE_TYPE_9PATCH = 0x00000000 + 1;
    
    /**
     * 1 + 1 = 2, which keeps LAYOUT_PACKAGE distinct from SKIN_PACKAGE (0) and THEME_PACKAGE (1).
     */
    public static final int LAYOUT_PACKAGE = 1 + 1;
    
    public static final int SKIN_PACKAGE = 0;
    public static final int THEME_PACKAGE = 1;
    
    public static final int ORIENTATION_TYPE_UNDEFINE = 0;
    public static final int ORIENTATION_TYPE_PORTRAIT = ORIENTATION_TYPE_UNDEFINE + 1;
    public static final int ORIENTATION_TYPE_LANDSCAPE = ORIENTATION_TYPE_UNDEFINE + 2;
    public static final int ORIENTATION_TYPE_ALL = ORIENTATION_TYPE_UNDEFINE + 3;
    
    public static final int TYPE_THEME_DEFAULT_UD   = 0;
    public static final int TYPE_THEME_SOURCE_UD    = TYPE_THEME_DEFAULT_UD + 1;
    public static final int TYPE_THEME_SOURCE_SOGOU = TYPE_THEME_DEFAULT_UD + 2;
    public static final int TYPE_THEME_SOURCE_BAIDU = TYPE_THEME_DEFAULT_UD + 3;
    
}
