package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl;

/**
 * 解码结果类型: one int holds the decode type in the high byte (0x01000000 pinyin, 0x02000000
 * stroke, 0x03000000 English, 0x04000000 English preinput, 0x05000000 predict, 0x06000000 contact)
 * and the change bits in the third byte (0x10000 candidates, 0x20000 cursor, 0x40000 text).
 */
public class SmartResultType {

    public static int getResultType(int decodeType, int holds) {
        return getDecodeType(decodeType) | getChangeType(holds);
    }

    public static int getDecodeType(int type) {
        return type & 0xFF000000;
    }

    /**
     * The change bits stay in place, so callers test them with 0x10000, 0x20000 and 0x40000.
     */
    public static int getChangeType(int type) {
        return type & 0x00FF0000;
    }

    /**
     * Pinyin or stroke.
     */
    public static boolean isSmartChineseType(int decodeType) {
        int type = getDecodeType(decodeType);
        return type == 0x01000000 || type == 0x02000000;
    }

    /**
     * A result of the engine: pinyin, stroke or English.
     */
    public static boolean isSmartDecodeType(int type) {
        int decodeType = getDecodeType(type);
        return isSmartChineseType(decodeType) || decodeType == 0x03000000;
    }
}
