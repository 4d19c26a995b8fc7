/*
 * Packs a layout switch into one int: the high nibble holds the source layout type and the low
 * nibble the target, where 1 means common and 2 means inner, so 0x12 is common to inner.
 */
package com.evnotec.inputmethod.newui.view.constants;

/**
 * 布局切换类型
 */
public class LayoutSwitchType {
    /**公共布局切换到公共布局*/
    public static final int SWITCH_COMMON_TO_COMMON = 0x11;
    /**公共布局切换到内部布局*/
    public static final int SWITCH_COMMON_TO_INNER = 0x12;
    /**内部布局切换到公共布局*/
    public static final int SWITCH_INNER_TO_COMMOM = 0x21;
    /**内部布局切换到内部布局*/
    public static final int SWITCH_INNER_TO_INNER = 0x22;

    /**类型MASK**/
    private static final int FLAG_TYPE_MASK = 0x0f;

    /**将两个布局类型合并**/
    public static int merge(int fromType,int toType,int packType){
        // Each type above zero replaces only its own nibble of packType, and zero keeps the packed
        // nibble; for example merge(0, 2, 0x11) clears the low nibble to 0x10 and gives 0x12.
        int result = packType;
        if (fromType > 0){
            result &= ~(FLAG_TYPE_MASK << 4);
            result |= (fromType << 4);
        }
        if (toType > 0){
            result &= ~FLAG_TYPE_MASK;
            result |= toType;
        }
        return result;
    }

    /**获取转换到的布局类型**/
    public static int getToType(int type){
        return type & FLAG_TYPE_MASK;
    }

    /**获取从哪个布局转换过来的布局类型**/
    public static int getFromType(int type){
        return (type & (FLAG_TYPE_MASK << 4)) >> 4;
    }

    /**获取切换类型**/
    public static int getSwitchType(boolean isFromInnerLayout, boolean isToInnerLayout){
        int fromType = isFromInnerLayout ? 2:1;
        int toType = isToInnerLayout? 2:1;
        // For example (true, false) gives 2 << 4 | 1 = 0x21.
        return fromType << 4 | toType;
    }

    public static boolean isToInner(int type){
        return (type & FLAG_TYPE_MASK) == 2;
    }
}
