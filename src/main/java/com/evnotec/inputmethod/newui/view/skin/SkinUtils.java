/*
 * Holds stateless helpers for skin and theme data: it turns text values from skin configuration
 * into colors, numbers, booleans, key codes, byte maps and escaped delimiter lists, and turns
 * dimension strings into pixels. Dimension conversion reads the zoom ratios of the current layout
 * from SkinManager and the screen size from Environment, so those must be set up before sizes are
 * computed; without layout info the ratios stay 0 and unit-based sizes come out as 0. Theme
 * packages are read as zip archives, either from the app's assets or from a file path, to decode
 * preview bitmaps or parse layout_info.ini entries into LayoutInfo objects. compose adds the
 * backslash escapes that splitString later removes, so values written with one can be read back
 * with the other. The remaining methods write ini text and create, test or list files and
 * directories.
 */
package com.evnotec.inputmethod.newui.view.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evnotec.inputmethod.newui.entity.constants.ThemeConstants;
import com.evnotec.inputmethod.newui.entity.data.BaseInfo;
import com.evnotec.inputmethod.newui.entity.data.LayoutInfo;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.util.BitmapUtils;
import com.evnotec.util.FileUtils;
import com.evnotec.util.StringUtils;
import com.evnotec.util.system.SDCardHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 皮肤相关的工具方法
 */
public class SkinUtils {

    /** dip单位 */
    public static final String DIP = "dip";

    /** dp单位 */
    public static final String DP = "dp";

    /** px单位 */
    public static final String PX = "px";

    /** sp单位 */
    public static final String SP = "sp";

    /** % */
    public static final String PERCENT = "%";

    /** 0x **/
    public static final String OX = "0x";

    /** x **/
    public static final String X = "x";

    /** | */
    public static final String DIVIDER = "\\|";

    /** 反斜杠 **/
    public static final char BACKSLASH = '\\';

    /**
     * String form of the backslash, used by splitString to decide whether any unescaping is needed
     * at all.
     */
    public static final String BACKSLASH_STRING = "\\";

    /** %p */
    public static final String PERCENT_P = "%p";

    /** 相对父控件 */
    public static final String P = "p";

    /** 屏幕的宽 */
    public static final String W = "w";

    /** 屏幕的高 */
    public static final String H = "h";

    /** 功能键前缀 */
    public static final String F = "F";

    /** M前缀 */
    public static final String M = "M";

    /** 皮肤保存目录 */
    public static final String SKIN_DIR = SDCardHelper
            .getExternalStorageDirectory() + "/iFlyIME/skin";

    /**
     * Keeps a trailing slash so a theme file name can be appended directly to this directory path.
     */
    public static final String THEM_DIR = SKIN_DIR + "/theme/";

    /**
     * 把整型转换为字节数组
     * 
     * @param n 要转换的整型
     */
    public static byte[] intToBytes(int n) {
        // Big-endian: buf[0] holds bits 24 to 31, so 0x01020304 becomes {1, 2, 3, 4}.
        byte[] buf = new byte[4];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte)(n >> (24 - i * 8) & 0xff);
        }
        return buf;
    }

    /**
     * 将字节数组转换为整型
     * 
     * @param buf 要转换的字节数组
     * @return
     */
    public static int bytesToInt(byte[] buf) {
        // Reads buf[0] as the lowest byte (little-endian), the reverse order of intToBytes, so {1,
        // 2, 3, 4} gives 0x04030201; buf needs at least four elements or indexing throws.
        int n = 0;
        for (int i = 0; i < 4; i++) {
            n |= (buf[i] & 0xff) << (i * 8);
        }
        return n;
    }

    /**
     * 解析颜色定义
     * 
     * @param definition 赋值定义
     * @return
     */
    public static int getColor(String definition) {
        int a = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        if (definition == null) {
            return 0;
        }
        // 0xAARRGGBB
        StringTokenizer tokenizer = new StringTokenizer(definition, X, false);
        int count = tokenizer.countTokens();
        // Any other token count, including a value with no x at all, gives 0, which is fully
        // transparent black.
        if (count != 2) {
            return 0;
        }
        tokenizer.nextToken();
        String str = tokenizer.nextToken();
        int len = str.length();
        // Eight or more digits are read as AARRGGBB using only the first eight, e.g. "0x80FF0000"
        // gives alpha 128, red 255, green 0, blue 0; lengths other than 6 or at least 8 leave all
        // channels 0, and a non-hex digit throws NumberFormatException to the caller.
        if (len >= 8) {
            a = Integer.parseInt(str.substring(0, 2), 16);
            r = Integer.parseInt(str.substring(2, 4), 16);
            g = Integer.parseInt(str.substring(4, 6), 16);
            b = Integer.parseInt(str.substring(6, 8), 16);
        } else if (len == 6) {
            // 0xRRGGBB，不透明
            a = 255;
            r = Integer.parseInt(str.substring(0, 2), 16);
            g = Integer.parseInt(str.substring(2, 4), 16);
            b = Integer.parseInt(str.substring(4, 6), 16);
        }
        return Color.argb(a, r, g, b);
    }

    /**
     * 获取布尔类
     * 
     * @param str
     * @return
     */
    public static boolean getBool(String str) {
        // Only "1" or any casing of "true" count as true; null, "0", "yes" and everything else are
        // false.
        return str != null
                && (str.equals("1") || str.equalsIgnoreCase("true"));
    }

    /**
     * 转换为byte
     * 
     * @param str
     * @return
     */
    public static byte getByte(String str) {
        if (str != null) {
            try {
                // Byte.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x7F" gives
                // 127, while out-of-range text such as "200" throws and becomes 0.
                return Byte.decode(str);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 转换为int
     * 
     * @param str
     * @return
     */
    public static int getInt(String str) {
        if (str != null) {
            try {
                // Integer.decode treats a leading zero as octal, so "010" gives 8 and "0x10" gives
                // 16; unparseable text gives 0.
                return Integer.decode(str);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 转换为float
     * 
     * @param str
     * @return
     */
    public static float getFloat(String str) {
        if (str != null) {
            try {
                // Float.parseFloat trims surrounding whitespace and accepts a trailing f or d
                // suffix, so "1.5f" gives 1.5; anything unparseable gives 0.
                return Float.parseFloat(str);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 转换为long
     * 
     * @param str
     * @return
     */
    public static long getLong(String str) {
        if (str != null) {
            try {
                // Unlike getInt this parses decimal only, so a "0x" prefix fails and returns 0.
                return Long.parseLong(str);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 分割数值
     * 
     * @param str
     * @param split
     * @return
     */
    public static int[] splitInt(String str, char split) {
        // Each piece goes through getInt, so an unparseable piece becomes 0 rather than being
        // dropped; an empty or null input yields an empty array, never null.
        String[] sub = splitString(str, split);
        if (sub != null && sub.length > 0) {
            int[] array = new int[sub.length];
            for (int i = 0; i < array.length; i++) {
                array[i] = getInt(sub[i]);
            }
            return array;
        }
        return new int[0];
    }

    /**
     * 分割byte
     * 
     * @param str
     * @param split
     * @return
     */
    public static byte[] splitByte(String str, char split) {
        // Pieces outside the byte range or unparseable become 0 through getByte, keeping the array
        // the same length as the split result.
        String[] sub = splitString(str, split);
        if (sub != null && sub.length > 0) {
            byte[] array = new byte[sub.length];
            for (int i = 0; i < array.length; i++) {
                array[i] = getByte(sub[i]);
            }
            return array;
        }
        return new byte[0];
    }

    /**
     * 分割数值
     * 
     * @param str
     * @param split
     * @return
     */
    public static float[] splitFloat(String str, char split) {
        // Same scheme as splitInt, with getFloat turning bad pieces into 0.
        String[] sub = splitString(str, split);
        if (sub != null && sub.length > 0) {
            float[] array = new float[sub.length];
            for (int i = 0; i < array.length; i++) {
                array[i] = getFloat(sub[i]);
            }
            return array;
        }
        return new float[0];
    }

    /**
     * 分割布尔值
     * 
     * @param str
     * @param split
     * @return
     */
    public static boolean[] splitBollean(String str, char split) {
        // Each piece becomes true only if it is "1" or "true" in any case.
        String[] sub = splitString(str, split);
        if (sub != null && sub.length > 0) {
            boolean[] array = new boolean[sub.length];
            for (int i = 0; i < array.length; i++) {
                array[i] = getBool(sub[i]);
            }
            return array;
        }
        return new boolean[0];
    }

    /**
     * 分割字符串
     * 
     * @param str
     * @param split
     * @return
     */
    public static String[] splitString(String str, char split) {
        // Null and empty input both give an empty array.
        if (TextUtils.isEmpty(str)) {
            return new String[0];
        }

        // With no backslash in the text there is nothing to unescape, so the plain split helper
        // handles it.
        if (!str.contains(BACKSLASH_STRING)) {
            return StringUtils.splitNoBackSlashString(str,
                    String.valueOf(split));
        } else {
            // 存放分割后的字串
            List<String> strList = new ArrayList<String>();
            // 存放分割串暂时字符
            StringBuilder sb = new StringBuilder();
            // 转义标志
            SegStatus status = SegStatus.Normal;

            // Two-state scan: in Normal, characters accumulate until a backslash (switch to
            // Escape) or the separator (close the current piece); in Escape, the next character
            // decides what is appended.
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (status == SegStatus.Normal) {
                    if (c != BACKSLASH && c != split) {
                        sb.append(c);
                        continue;
                    }
                    // The backslash test comes before the separator test, so when the separator
                    // itself is a backslash it still enters Escape first and is resolved on the
                    // next character.
                    if (c == BACKSLASH) {
                        status = SegStatus.Escape;
                        continue;
                    }
                    // 遇到分隔符，保存子串
                    if (sb.length() != 0) {
                        strList.add(sb.toString());
                        sb.delete(0, sb.length());
                    }
                } else if (status == SegStatus.Escape) {
                    // A doubled backslash yields one literal backslash and a backslash before the
                    // separator yields a literal separator, e.g. a\,b,c split on ',' gives ["a,b",
                    // "c"].
                    if (c == BACKSLASH || c == split) {
                        if (c == BACKSLASH) {
                            sb.append(BACKSLASH);
                        } else {
                            sb.append(split);
                        }
                    } else {
                        // 判断split，如果split为\，则以\为分隔符,否则为文本字符
                        if (split == BACKSLASH) {
                            if (sb.length() != 0) {
                                strList.add(sb.toString());
                                sb.delete(0, sb.length());
                            }
                            sb.append(c);
                        } else {
                            // An escape of any other character is kept verbatim, backslash
                            // included, so \n stays as those two characters.
                            sb.append(BACKSLASH).append(c);
                        }

                    }
                    // Every escape consumes exactly one following character; a lone backslash at
                    // the very end leaves the scan in Escape and is dropped.
                    status = SegStatus.Normal;
                }
            }
            // Flushes the final piece, which has no separator after it.
            if (sb.length() != 0) {
                strList.add(sb.toString());
            }
            return strList.toArray(new String[strList.size()]);
        }

    }

    /**
     * 合并为c
     * 
     * @param de
     * @param c
     * @return
     */
    public static String strArrayToStr(String[] de, String c) {
        // Returns null, not an empty string, for a null or empty array or an empty separator.
        if (de == null || de.length == 0 || TextUtils.isEmpty(c)) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < de.length - 1; i++) {
            // Only an element exactly equal to the separator gets a backslash in front; an element
            // that merely contains it is appended as is, e.g. {"a", ",", "b"} with "," gives
            // a,\,,b. Elements must be non-null.
            if (de[i].equals(c)) {
                sb.append(BACKSLASH);
            }
            sb.append(de[i]);
            sb.append(c);
        }
        String tmp = de[de.length - 1];
        if (tmp.equals(c)) {
            sb.append(BACKSLASH);
        }
        sb.append(tmp);
        return sb.toString();
    }

    /**
     * int数组合并符串
     * 
     * @param de
     * @param c
     * @return
     */
    public static String intArrayToString(int[] de, String c) {
        // Null input gives null while an empty array gives "", so callers can tell the two apart.
        if (de == null) {
            return null;
        }
        if (de.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // Separator goes after every element except the last, so {1, 2, 3} with "," gives "1,2,3".
        for (int i = 0; i < de.length - 1; i++) {
            sb.append(de[i]).append(c);
        }
        sb.append(de[de.length - 1]);
        return sb.toString();
    }

    /**
     * 合并字符串
     * 
     * @param de
     * @param c
     * @return
     */
    public static String compose(String[] de, char c) {
        // Null or empty input gives null; every element must be non-null.
        if (de == null || de.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int idx = 0;
        for (String str : de) {
            int count = 0;
            int offset = 0;
            while (true) {
                // Finds the next separator from offset; -1 means the element is fully escaped and
                // can be appended.
                offset = str.indexOf(c, offset);
                if (offset == -1) {
                    sb.append(str);

                    // 末尾反斜杠为奇数个时补一个
                    count = 0;
                    // Counts the run of backslashes at the end of the element; if odd, the last
                    // one would escape the separator that follows during splitString, so one more
                    // backslash is added to pair it up.
                    for (int i = str.length() - 1; i >= 0
                            && str.charAt(i) == BACKSLASH; i--) {
                        count++;
                    }
                    if (count % 2 == 1) {
                        sb.append(BACKSLASH);
                    }

                    // The separator is written between elements only, never after the last.
                    if (idx != de.length - 1) {
                        sb.append(c);
                    }
                    idx++;
                    break;
                }

                // 判断之前的反斜杠是否已转义
                count = 0;
                // Counts the backslashes directly before this separator; an odd count means it is
                // already escaped and is left alone.
                for (int i = offset - 1; i >= 0 && str.charAt(i) == BACKSLASH; i--) {
                    count++;
                }

                if (count % 2 != 0) {
                    // 已转义，跳过
                    offset++;
                    continue;
                }

                // 需要转义，插入反斜杠
                String head = str.substring(0, offset);
                String tail = str.substring(offset);
                // Inserts a backslash before the separator; offset then moves past both so the
                // same separator is not found again. Example: {"a,b", "c\"} with ',' gives
                // a\,b,c\\, which splitString turns back into ["a,b", "c\"].
                str = head + BACKSLASH + tail;
                offset += 2;
            }
        }
        return sb.toString();
    }

    /** 分段状态类型 */
    private static enum SegStatus {
        /** 正常字符 */
        Normal,
        /** 转义字符 */
        Escape
    }

    /**
     * 针对比例图片尺寸进行换算
     * 
     * @param definition
     * @param parentValue 父控件尺寸，用于%p计算
     * @return
     */
    public static float calculateDimens(String definition, float parentValue) {
        // Same as the three-argument form with no extra scaling.
        return calculateDimens(definition, parentValue, 1.0f);
    }

    /**
     * 针对比例图片尺寸进行换算
     * 
     * @param definition
     * @param parentValue 父控件尺寸，用于%p计算
     * @param extra 图片额外的缩放比例(在此基础进行额外的比例缩放)
     * @return
     */
    public static float calculateDimens(String definition, float parentValue,
            float extra) {
        // Empty or null definitions are treated as size 0.
        if (TextUtils.isEmpty(definition)) {
            return 0;
        }

        float scaleRatio = 0;
        float zoomRatioRelMatchedRes = 0;
        // Both ratios stay 0 when the skin manager has no layout info, which makes every
        // unit-based or unitless result 0.
        BaseInfo baseInfo = SkinManager.getInstance().getLayoutInfo();

        if (baseInfo != null) {
            scaleRatio = baseInfo.getZoomRatioRelDefaultRes();
            zoomRatioRelMatchedRes = baseInfo.getZoomRatioRelMatchedRes();
        }
        int bundleLen = definition.length();

        String value = "";
        // 判断是否包含不同单位
        if (definition.endsWith(SP)) {
            value = definition.substring(0, bundleLen - SP.length());
        } else if (definition.endsWith(DP)) {
            value = definition.substring(0, bundleLen - DP.length());
        } else if (definition.endsWith(DIP)) {
            // 只截去两个字符，剩余的"d"后缀由Float.parseFloat接受
            value = definition.substring(0, bundleLen - 2);
        } else if (definition.endsWith(PX)) {
            // px values use the ratio relative to the matched resolution, e.g. "10px" with a
            // matched ratio of 2 gives 20 before extra.
            value = definition.substring(0, bundleLen - PX.length());
            // px按匹配分辨率缩放
            scaleRatio = zoomRatioRelMatchedRes;
        } else if (definition.contains(PERCENT)) {
            return parsePercentDimens(definition, parentValue);
        } else {
            // 无单位时按匹配分辨率缩放
            scaleRatio = zoomRatioRelMatchedRes;
            value = definition;
        }
        try {
            // A numeric part that fails to parse, such as "abcdp", gives 0 rather than throwing.
            float fd = Float.parseFloat(value);
            return fd * scaleRatio * extra;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 针对比例图片尺寸进行换算
     * 
     * @param definition
     * @param parentValue 父控件尺寸，用于%p计算
     * @return
     */
    public static int calculateIntDimens(String definition, float parentValue) {
        // Rounded variant with no extra scaling.
        return calculateIntDimens(definition, parentValue, 1.0f);
    }

    /**
     * 针对比例图片尺寸进行换算
     * 
     * @param definition
     * @param parentValue 父控件尺寸，用于%p计算
     * @param extra 缩放比例(在此基础进行额外的比例缩放)
     * @return
     */
    public static int calculateIntDimens(String definition, float parentValue,
            float extra) {
        // Adding 0.5 before the int cast rounds non-negative values to the nearest whole pixel,
        // e.g. 18.5 gives 19; negative values still truncate toward zero, so -2.7 gives -2.
        return (int)(calculateDimens(definition, parentValue, extra) + 0.5);
    }

    /**
     * 按匹配分辨率的缩放比例换算尺寸
     * 
     * @param value
     * @return
     */
    public static int calculateIntDimens(int value) {
        // Stays 0 without layout info, making the result 0.
        float scaleRatio = 0;
        BaseInfo baseInfo = SkinManager.getInstance().getLayoutInfo();
        if (baseInfo != null) {
            scaleRatio = baseInfo.getZoomRatioRelMatchedRes();
        }
        // Truncates instead of rounding, so 15 at a ratio of 1.5 gives 22, not 23.
        return (int)(value * scaleRatio);
    }

    private static float parsePercentDimens(String definition, float parentValue) {
        // Splitting on % turns "50%p" into "50" and "p"; "50%" alone gives one token and therefore
        // 0.
        StringTokenizer token = new StringTokenizer(definition, PERCENT, false);
        if (token.countTokens() == 2) {
            String value = token.nextToken();
            String base = token.nextToken();
            float screenWidth = Environment.getInstance().getAbsScreenWidth();
            float screenHeight = Environment.getInstance().getAbsScreenHeight();
            float parentWidth = parentValue;
            // A parent size of zero or below falls back to the screen width, so "%p" still has a
            // base.
            if (parentValue <= 0) {
                parentWidth = screenWidth;
            }
            // The number is a percentage, so "50%p" with a parent of 300 gives 150 and "25%h" with
            // a screen height of 1920 gives 480.
            float per = getFloat(value) / 100;
            // The base letter is matched case-insensitively against p, w and h; any other letter
            // gives 0.
            if (base.equalsIgnoreCase(P)) {
                return parentWidth * per;
            } else if (base.equalsIgnoreCase(W)) {
                return screenWidth * per;
            } else if (base.equalsIgnoreCase(H)) {
                return screenHeight * per;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * map转化为字符串
     * 
     * @param byteMap
     * @return
     */
    public static String byteMapToString(Map<Byte, Byte> byteMap) {
        // Writes pairs as key,value joined by |, in the map's iteration order; with a TreeMap
        // {1=2, 3=4} gives "1,2|3,4".
        StringBuffer sb = new StringBuffer();
        if (byteMap != null) {
            Iterator<Entry<Byte, Byte>> iterator = byteMap.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Entry<Byte, Byte> entry = iterator.next();
                sb.append(entry.getKey()).append(',').append(entry.getValue())
                        .append('|');
            }
            // Removes the trailing | left by the last pair; a null or empty map gives "".
            int index = sb.length();
            if (index > 0) {
                sb.delete(index - 1, index);
            }
        }
        return sb.toString();
    }

    /**
     * 把数字字符串转换成Map
     * 
     * @param byteString
     * @return
     */
    public static Map<Byte, Byte> stringToByteMap(String byteString) {

        // The TreeMap keeps pairs sorted by key, and a repeated key keeps the value that appears
        // last in the text.
        Map<Byte, Byte> byteMap = new TreeMap<Byte, Byte>();
        if (byteString != null) {

            // DIVIDER is the regex-escaped pipe, since String.split takes a regular expression and
            // a bare | would split between every character.
            String[] sep = byteString.split(DIVIDER);
            for (String string : sep) {
                byte[] toBytes = splitByte(string, ',');
                // Pairs that do not split into exactly two values are skipped; values that fail to
                // parse still count and become 0 through getByte.
                if (toBytes.length == 2) {
                    byteMap.put(toBytes[0], toBytes[1]);
                }
            }
        }
        return byteMap;
    }

    /**
     * 合并值
     * 
     * @param buffer
     * @param key
     * @param value
     */
    public static void stringMerge(StringBuffer buffer, String key, String value) {
        // Appends one ini line key=value ending in a newline; neither part is escaped.
        buffer.append(key).append("=").append(value).append('\n');
    }

    /**
     * 合并配置的节
     * 
     * @param buffer
     * @param group
     */
    public static void stringMerge(StringBuffer buffer, String group) {
        // Appends an ini section header of the form [group] followed by a newline.
        buffer.append("[").append(group)
                .append("]").append('\n');
    }

    /** 让代码格式化KEY为代码KEY */
    public static int parseCode(String keyValue) {
        if (keyValue != null) {
            // Upper-casing first means lowercase prefixes work too and a "0x" prefix becomes "0X",
            // which Integer.decode still accepts, so "0x41" gives 65.
            keyValue = keyValue.toUpperCase(Locale.getDefault());
            // An F prefix maps the number after it to -(n + 1000), so "F5" gives -1005; a value
            // such as "FF" also takes this branch, its remainder fails to parse as 0 and it gives
            // -1000.
            if (keyValue.startsWith(F)) {
                // F前缀：值为-(序号+1000)
                return -(getInt(keyValue.substring(1)) + 1000);
            } else if (keyValue.startsWith(M)) {
                // M前缀：值为-序号
                return -getInt(keyValue.substring(1));
            } else {
                // An M prefix gives the plain negative, "M3" gives -3; anything else is decoded as
                // an ordinary integer.
                return getInt(keyValue);
            }
        } else {
            return 0;
        }
    }

    /**
     * Streams a zip stored in assets and decodes the first file entry whose name ends with a
     * preview image name; returns null when none matches or the archive cannot be read.
     */
    public static Bitmap getBitmapFromAssetsSkinPackage(Context context,
            String skinAssetPackage) {
        if (context == null || skinAssetPackage == null) {
            return null;
        }
        InputStream is = null;
        ZipInputStream zipInputStream = null;
        Bitmap bitmap = null;
        try {
            is = context.getAssets().open(skinAssetPackage);
            zipInputStream = new ZipInputStream(is);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                }
                String name = zipEntry.getName();
                if (isPreviewImageName(name)) {
                    if (context != null) {
                        // After getNextEntry the zip stream reads only the current entry's data,
                        // so the decoder sees just that image.
                        bitmap = BitmapFactory.decodeStream(zipInputStream);
                        break;
                    }
                }
            }
            return bitmap;
        } catch (ZipException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Opens a zip file on disk and decodes the first file entry whose name ends with a preview
     * image name, scanning in the archive's entry order.
     */
    public static Bitmap getBitmapFromSkinPackage(Context context,
            String skinPackage) {
        if (context == null || skinPackage == null) {
            return null;
        }
        InputStream is = null;
        Bitmap bitmap = null;
        ZipFile zipFile = null;
        Enumeration<?> enu = null;
        try {
            zipFile = new ZipFile(new File(skinPackage));
            enu = zipFile.entries();

            ZipEntry zipEntry = null;
            while (enu.hasMoreElements()) {
                zipEntry = (ZipEntry)enu.nextElement();
                if (zipEntry.isDirectory()) {
                    continue;
                }
                String name = zipEntry.getName();
                if (isPreviewImageName(name) && context != null) {
                    is = zipFile.getInputStream(zipEntry);
                    try {
                        // Running out of memory while decoding is swallowed, leaving bitmap null;
                        // the loop still stops, so only the first matching entry is ever tried.
                        bitmap = BitmapFactory.decodeStream(is);
                    } catch (OutOfMemoryError oe) {
                    }
                    // If this close throws, the IOException handler below still returns the bitmap
                    // already decoded.
                    is.close();
                    break;
                }
            }
            return bitmap;
        } catch (ZipException e) {
            return bitmap;
        } catch (IOException e) {
            return bitmap;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** 文件名是否以预览图名称结尾 */
    private static boolean isPreviewImageName(String name) {
        // Null names never match.
        if (name == null) {
            return false;
        }
        // Matching is on the default-locale lowercase of the entry name, so entries in the preview
        // name list only match if they are lowercase themselves.
        name = name.toLowerCase();
        for (String str : ThemeConstants.PREVIEW_IMAGE_NAMES) {
            if (name.endsWith(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取布局所在文件夹名称
     * 
     * @param includeShortEdge
     * @return
     */
    public static String getLayoutDir(boolean includeShortEdge) {
        // true selects "layout-land", false "layout".
        return includeShortEdge ? "layout-land" : "layout";
    }

    /**
     * 获取图片资源所在文件夹名称
     * 
     * @param includeShortEdge
     * @return
     */
    public static String getDrawableDir(boolean includeShortEdge) {
        // true selects "res-land", false "res".
        return includeShortEdge ? "res-land" : "res";
    }

    public static String getIniFilePath(String skinDirPath,
            String fileRootDirName, String filePath, int edge, String name) {
        // Path order is skinDirPath, then filePath, then fileRootDirName, then name, each null
        // part skipped, e.g. ("/s", "res", "a", 0, "x.ini") gives /s/a/res/x.ini.
        StringBuilder sb = new StringBuilder();
        sb.append(skinDirPath);
        if (filePath != null) {
            sb.append(File.separator).append(filePath);
        }
        if (fileRootDirName != null) {
            sb.append(File.separator).append(fileRootDirName);
        }
        sb.append(File.separator).append(name);

        return sb.toString();
    }

    public static Bitmap getPreviewBitmap(Context context,
            String skinAssetsPackage, boolean isAsset) {
        // Returns null for a null context or path.
        if (context == null || skinAssetsPackage == null) {
            return null;
        }
        // A trailing separator is added so each preview name can be appended directly.
        if (!skinAssetsPackage.endsWith(File.separator)) {
            skinAssetsPackage += File.separator;
        }
        InputStream is = null;
        Bitmap bitmap = null;
        // Tries each preview name in list order under the directory; a missing file throws
        // FileNotFoundException, an IOException, and the next name is tried.
        for (String path : ThemeConstants.PREVIEW_IMAGE_NAMES) {
            try {
                String filePath = skinAssetsPackage + path;
                if (isAsset) {
                    is = context.getAssets().open(filePath);
                } else {
                    is = new FileInputStream(filePath);
                }
                // The first name that opens and decodes to a non-null bitmap wins; if none does,
                // null comes back.
                bitmap = BitmapFactory.decodeStream(is);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (IOException e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
        return bitmap;
    }

    public static Drawable getPreviewImage(Context context,
            String skinAssetsPackage, boolean isAsset) {
        // Unlike getPreviewBitmap there is no null check, so a null path throws
        // NullPointerException here.
        if (!skinAssetsPackage.endsWith(File.separator)) {
            skinAssetsPackage += File.separator;
        }
        InputStream is = null;
        Drawable d = null;
        for (String path : ThemeConstants.PREVIEW_IMAGE_NAMES) {
            try {
                String filePath = skinAssetsPackage + path;
                if (isAsset) {
                    is = context.getAssets().open(filePath);
                } else {
                    is = new FileInputStream(filePath);
                }
                // Same search order as getPreviewBitmap, but the first stream that BitmapUtils
                // turns into a non-null drawable is returned.
                d = BitmapUtils.getBitmapDrawable(context, is);
                if (d != null) {
                    return d;
                }
            } catch (IOException e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
        return d;
    }

    public static Bitmap getBitmapFromAssetsSkinPackage(Context context,
            String skinAssetPackage, String drawableRes, boolean skipLayout) {
        // All three of context, package and resource name must be non-null, otherwise null is
        // returned.
        if (context == null || skinAssetPackage == null || drawableRes == null) {
            return null;
        }
        InputStream is = null;
        ZipInputStream zipInputStream = null;
        Bitmap bitmap = null;
        try {
            is = context.getAssets().open(skinAssetPackage);
            zipInputStream = new ZipInputStream(is);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                }
                String name = zipEntry.getName();
                // Without skipLayout, the first file whose path contains drawableRes and ends with
                // a preview name is decoded.
                if (!skipLayout) {
                    if (name != null && name.contains(drawableRes)
                            && isPreviewImageName(name)) {
                        if (context != null) {
                            bitmap = BitmapFactory
                                    .decodeStream(zipInputStream);
                            break;
                        }
                    }
                } else if (name != null && name.contains(drawableRes)
                        && isPreviewImageName(name)) {
                    // With skipLayout, matches whose path contains "layout" anywhere are passed
                    // over, so a matching image under a res folder is chosen instead of one under
                    // a layout folder.
                    if (context != null && !name.contains("layout")) {
                        bitmap = BitmapFactory.decodeStream(zipInputStream);
                        break;
                    }
                }
            }
            return bitmap;
        } catch (ZipException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Zip-file counterpart of the streaming overload above, with the same drawableRes and
     * skipLayout matching rules.
     */
    public static Bitmap getBitmapFromSkinPackage(Context context,
            String skinPackage, String drawableRes, boolean skipLayout) {
        if (context == null || skinPackage == null || drawableRes == null) {
            return null;
        }
        InputStream is = null;
        Bitmap bitmap = null;
        ZipFile zipFile = null;
        Enumeration<?> enu = null;
        try {
            zipFile = new ZipFile(new File(skinPackage));
            enu = zipFile.entries();

            ZipEntry zipEntry = null;
            while (enu.hasMoreElements()) {
                zipEntry = (ZipEntry)enu.nextElement();
                if (zipEntry.isDirectory()) {
                    continue;
                }
                String name = zipEntry.getName();
                if (!skipLayout) {
                    if (name != null && name.contains(drawableRes)
                            && isPreviewImageName(name)) {
                        if (context != null) {
                            is = zipFile.getInputStream(zipEntry);
                            try {
                                // An out-of-memory decode is swallowed and leaves bitmap null; the
                                // scan still stops at this entry.
                                bitmap = BitmapFactory.decodeStream(is);
                            } catch (OutOfMemoryError oe) {
                            }
                            is.close();
                            break;
                        }
                    }
                } else if (name != null && name.contains(drawableRes)
                        && isPreviewImageName(name)) {
                    if (context != null && !name.contains("layout")) {
                        is = zipFile.getInputStream(zipEntry);
                        try {
                            // Same swallowing as above; the loop ends here whether or not decoding
                            // produced a bitmap.
                            bitmap = BitmapFactory.decodeStream(is);
                        } catch (OutOfMemoryError oe) {
                        }
                        is.close();
                        break;
                    }
                }
            }
            return bitmap;
        } catch (ZipException e) {
            return bitmap;
        } catch (IOException e) {
            return bitmap;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Scans a theme package (asset or file) for the layout_info.ini inside the folder named
     * innerThemeName and returns it parsed, or null if it is missing or the archive cannot be
     * read; mContext must be non-null when isAssetsFile is true.
     */
    public static LayoutInfo getInnerLayoutInfoFromThemePackages(
                                                                 Context mContext,
                                                                 String apkPath,
                                                                 String innerThemeName,
                                                                 boolean isAssetsFile) {
        InputStream is = null;
        LayoutInfo layoutInfo = null;
        ZipInputStream zipInputStream = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            if (isAssetsFile) {
                is = mContext.getAssets().open(apkPath);
            } else {
                is = new FileInputStream(apkPath);
            }
            zipInputStream = new ZipInputStream(is);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                }
                String name = zipEntry.getName();
                // Matches on the entry path ending in innerThemeName, a separator and
                // layout_info.ini; zip entry names use "/", which is File.separator on Android.
                if (name.endsWith(innerThemeName + File.separator
                        + "layout_info.ini")) {
                    // The reader wraps the zip stream, so it reads only this entry's bytes,
                    // decoded as UTF-8 with an 8 KB buffer.
                    isr = new InputStreamReader(zipInputStream, "utf-8");
                    br = new BufferedReader(isr, 8 * 1024);
                    layoutInfo = LayoutInfo.obtain(br);
                    // If this entry does not parse, scanning goes on to later entries rather than
                    // failing.
                    if (layoutInfo == null) {
                        continue;
                    }
                    // The folder holding the ini becomes the skin directory name, so later lookups
                    // resolve files next to it.
                    layoutInfo
                            .setSkinDirName(FileUtils.getParentDirNameFromPath(name));
                    break;
                }
            }
            return layoutInfo;
        } catch (ZipException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            // Closing the reader closes the wrapped zip and asset streams as well; the later
            // closes run with any errors ignored.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                }
            }
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Collects a LayoutInfo for every parseable layout_info.ini in the package, each tagged with
     * its parent folder name; the list is never null.
     */
    public static List<LayoutInfo> getInnerLayoutInfosFromThemePackages(
                                                                        Context mContext,
                                                                        String apkPath,
                                                                        boolean isAssetsFile) {
        InputStream is = null;
        List<LayoutInfo> infos = new ArrayList<LayoutInfo>();
        ZipInputStream zipInputStream = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            if (isAssetsFile) {
                is = mContext.getAssets().open(apkPath);
            } else {
                is = new FileInputStream(apkPath);
            }
            zipInputStream = new ZipInputStream(is);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    continue;
                }
                String name = zipEntry.getName();
                // Any entry ending in layout_info.ini counts, whatever folder it sits in.
                if (name.endsWith("layout_info.ini")) {
                    // A fresh reader over the zip stream is made per matching entry, each reading
                    // only that entry's bytes.
                    isr = new InputStreamReader(zipInputStream, "utf-8");
                    br = new BufferedReader(isr, 8 * 1024);
                    LayoutInfo layoutInfo = LayoutInfo.obtain(br);
                    if (layoutInfo == null) {
                        continue;
                    }
                    layoutInfo
                            .setSkinDirName(FileUtils.getParentDirNameFromPath(name));
                    infos.add(layoutInfo);
                    continue;
                } else if (isPreviewImageName(name) && mContext != null) {
                    infos.isEmpty();
                }
            }
            return infos;
        } catch (ZipException e) {
            // On a zip or IO error the entries gathered so far are returned, so callers may get a
            // partial list instead of an error.
            return infos;
        } catch (IOException e) {
            return infos;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                }
            }
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 写配置文件
     * 
     * @param configurationPath
     * @param iniContent
     * @param isAppend
     */
    public static void writeIni(String configurationPath, String iniContent,
            boolean isAppend) {
        // isAppend true adds to the end of an existing file; false replaces its contents.
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(configurationPath, isAppend);
            // Text is written as UTF-8.
            OutputStreamWriter osw = new OutputStreamWriter(os, "utf-8");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(iniContent);
            // Closing the buffered writer first flushes its buffer down to the file; closing only
            // the raw stream would lose text still held in the buffer.
            bw.close();
            osw.close();
            os.close();
        } catch (FileNotFoundException e) {
            // Failures are printed and not rethrown, so callers cannot tell whether the write
            // succeeded.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the file stream when a write throws before the explicit closes above are
            // reached.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 创建新文件
     * 
     * @param dir
     * @param name
     * @return
     */
    public static boolean createNewFile(String dir, String name) {
        // Creates the directory chain first, ignoring the mkdirs result, then creates the file
        // inside it.
        File d = new File(dir);
        if (!d.exists()) {
            d.mkdirs();
        }
        return createNewFile(dir + File.separator + name);
    }

    /**
     * Returns true when anything already exists at the path, including a directory; otherwise the
     * result of createNewFile, with false on IOException.
     */
    public static boolean createNewFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Creates missing parent directories too; an existing path is left as is.
     */
    public static void mkDirs(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static boolean isFileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Falls back to a path built from the package name when the context reports no files
     * directory.
     */
    public static File getFilesDir(Context context) {
        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            return new File("data/data/" + context.getPackageName() + "/files");
        }
        return filesDir;
    }

    /**
     * 列出目录下的文件名
     * 
     * @param from 1：assets，0：内部存储，其他：SD卡(按后缀过滤)
     */
    public static String[] getSpecificFormFile(final Context context,
            String fileFolderPath, final String suffix,int from) {
        // A failure or a missing folder gives null rather than an empty array.
        String[] nameList = null;
        if (from == 1) {
            try {
                nameList = context.getAssets().list(fileFolderPath);
            } catch (IOException e) {
                return null;
            }
        } else if (from == 0) {
            File f = new File(context.getFilesDir().getAbsolutePath()
                    + File.separator + fileFolderPath);
            if (f.exists()) {
                nameList = f.list();
            }
        } else {
            File f = new File(SDCardHelper.getExternalStorageDirectory()
                    + File.separator + "iFlyIME"
                    + File.separator + fileFolderPath);
            if (f.exists()) {
                nameList = f.list(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        // An empty or null suffix accepts every file name in the folder.
                        if (TextUtils.isEmpty(suffix)) {
                            return true;
                        }
                        if (filename.endsWith(suffix)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }
        return nameList;
    }

    /**
     * Concatenates in the order path, preSubffix, subffix, so ("a", ".ini", "_1") gives "a_1.ini";
     * a null part becomes the text "null".
     */
    public static String mergeString(String path, String subffix, String preSubffix) {
        return path + preSubffix + subffix;
    }

}
