/*
 * Integer tags naming each kind of stored layout, skin and theme item. Related kinds share a
 * thousands block, with variants numbered upward from a base, such as bitmaps from 12010 to 12015
 * and animations from 7010 to 7015. Every value here is different, so a tag identifies exactly one
 * kind.
 */
package com.evnotec.inputmethod.newui.entity.constants;

/**
 * Description: 可存储数据的类型
 */
public class StorableType {
    /**
     * 0 marks a type that has not been set.
     */
    public static final int UNDEFINE = 0;
    public static final int LAYOUT = 1010;//布局
    public static final int SKIN_INFO = 8010;
    public static final int LAYOUT_INFO = 8011;
    public static final int THEME_INFO = 8012;//主题
    public static final int DIMENS = 3010;//尺寸
    public static final int STYLE = 4010;//样式组
    public static final int MODESET = 5010;
    public static final int COMPOSING = 6010;//拼音的外观
    /**
     * BITMAPDATA is the base tag, and 12011 to 12015 are its cover, crop, nine-patch, tile and
     * tiled nine-patch variants.
     */
    public static final int BITMAPDATA = 12010;//底图
    public static final int BITMAPDATA_COVER = 12011;//底图
    public static final int BITMAPDATA_CROP = 12012;//底图
    public static final int BITMAPDATA_NINEPATCH = 12013;//底图
    public static final int BITMAPDATA_TILE = 12014;//底图
    public static final int BITMAPDATA_TILE_NINEPATCH = 12015;//底图

    public static final int KEYBOARD = 1030;//键盘
    public static final int SELECTOR = 1020;
    public static final int ANIMATION = 7010;//动画效果

    public static final int ANIMATION_ALPHA = 7011;//动画效果
    public static final int ANIMATION_MANUAL_ROTATE = 7012;//动画效果
    public static final int ANIMATION_ROTATE = 7013;//动画效果
    public static final int ANIMATION_SCALE = 7014;//动画效果
    public static final int ANIMATION_TRANSLATE = 7015;//动画效果

    /**
     * The balloon base is 10010, which is declared after its variants 10011 and 10012.
     */
    public static final int AMPLIFY_BALLONDATA = 10011;//放大镜气泡
    public static final int SELECTABLE_BALLONDATA = 10012;//可选择的气泡（长按时）
    public static final int BALLONDATA = 10010;//气泡
    public static final int SUB_KEY = 2010;
    public static final int SCRIP_KEY = 2020;

    public static final int MENU = 11010;//列表
    public static final int MENU_GRID = 11011;// 可滑动菜单
    public static final int MENU_MULTI_KEYBOARD = 11012;
    /**
     * The grid sub-item tags use their own 14010 block rather than the 11010 menu block.
     */
    public static final int MENU_GRID_SUB_ITEM = 14010;
    public static final int MENU_GRID_GROUP_SUB_ITEM = 14011;
    public static final int CONFIGINFO = 9010;
    public static final int KEY = 1060;
    public static final int ROW = 1050;
    public static final int AREA = 1040;
    public static final int SLIDABLE_AREA = 1041;
    public static final int LAYOUT_PRIMARY = 13010;
    public static final int LAYOUT_PRIMARY_SET = 13011;

}
