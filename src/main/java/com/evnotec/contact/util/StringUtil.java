package com.evnotec.contact.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String 工具类
 */
public class StringUtil {
    // 特殊字符
    public static final String SPEC_CHAR = "[^a-zA-Z0-9\u4E00-\u9FBF]";

    /**
     * Matches one bracketed run such as "[abc]" that has no bracket inside it; the outer brackets
     * are part of the match.
     */
    public static final String TTS_SPIT_CHAR = "\\[[^\\[\\]]*\\]";

    public static final String SPEC_NUMBER = "2";

    /**
     * filterSpecialCharacterWithDevider puts this in place of each special character before it
     * trims the value.
     */
    public static final String DEVIDER_SPACE = " ";

    /**
     * StringBuilder
     * 拼接字符串
     *
     * @param args
     * @param regex
     * @return
     */
    public static String mergeStrings(String[] args, char regex) {
        // Every non-null element is followed by the separator, so the result ends with one: {"a",
        // null, "b"} with ',' gives "a,b,". A null or empty array gives "".
        StringBuilder result = new StringBuilder();
        if (args != null) {
            String temp;
            int size = args.length;
            for (int i = 0; i < size; i++) {
                temp = args[i];
                if (temp == null) {
                    continue;
                }
                result.append(temp);
                result.append(regex);
            }
        }
        return result.toString();
    }

    /**
     * 包装函数
     *
     * @param str
     * @return
     */
    public static String packup(String str) {
        // Inserting at index 1 puts the text between the two quotes, so "abc" becomes "\"abc\"". A
        // null argument is inserted as the four letters null.
        StringBuilder result = new StringBuilder("\"\"");
        result.insert(1, str);
        return result.toString();
    }

    /**
     * 判断是否为空
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    /**
     * 对输入的字符串中的每个字符添加
     * %作为通配字符
     *
     * @param str
     * @return
     */
    public static String addWildcard(String str) {
        StringBuilder result = new StringBuilder();
        if (str == null) {
            return null;
        }
        int len = str.length();
        // Each character gets a % in front and none is added after the last one: "ab" gives
        // "%a%b". A null input returns null.
        for (int i = 0; i < len; i++) {
            result.append("%" + str.charAt(i));
        }
        return result.toString();
    }

    /**
     * 判断是否是匹配的手机号码
     *
     * @param string
     * @return
     */
    public static boolean patternPhoneNumber(String string) {
        // 可匹配的字符串有 12345678 123 456 78 123-45678
        Pattern pattern = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?"
                + "(\\([0-9]+\\)[\\- \\.]*)?"
                + "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9])");

        // matches() needs the whole string to fit: an optional "+digits" part and an optional
        // "(digits)" part, each followed by any spaces, hyphens or dots, then a core of at least
        // four characters that starts and ends with a digit. "+86 (10) 1234-5678" matches, "123"
        // is too short, and "12a4" fails on the letter.
        try {
            Matcher matcher = pattern.matcher(string);
            return matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 截掉带有特殊字符的字符串，将分割后的字符串存入到一个数组中，数组中不会存在重复
     * 的元素。
     *
     * @param strings 需要分割的字符串数组。
     * @param size    过滤掉小于该size的字符串。
     * @param regex   需要分割的正则表达式。
     * @return 过滤掉不需要合成的字符之后的字符串数组。
     */
    public static String[] splitSpecialStrings(String[] strings, int size, String regex) {
        // A null or empty array gives null, and so does an array whose strings are all null, empty
        // or made only of special characters, because the set stays empty.
        if (strings == null || strings.length == 0) {
            return null;
        }

        Pattern pattern = Pattern.compile(StringUtil.SPEC_CHAR);
        int length = strings.length;
        int index = 0;
        String tempStr = null;
        String[] temp;
        Set<String> splits = new HashSet<String>();
        for (int i = 0; i < length; ++i) {
            if (strings[i] == null || strings[i].length() == 0) {
                continue;
            }
            // Each special character is replaced by the regex argument and the ends are trimmed;
            // the same regex then splits the result into pieces.
            tempStr = pattern.matcher(strings[i]).replaceAll(
                    regex).trim();
            if (tempStr.length() == 0) {
                continue;
            }
            temp = tempStr.split(regex);
            int sub = temp.length;
            String string;
            Pattern pattern2 = Pattern.compile("[a-zA-Z0-9]");
            for (int j = 0; j < sub; ++j) {
                string = temp[j].trim();

                // With size 0 or below, no piece is kept and only the whole cleaned string below
                // is added. Example with size 2 and regex " ": "张三-abc" becomes "张三 abc". "张三" is
                // kept; "abc" is kept, but its letter-free form "" is not; "张三 abc" is added after
                // the loop.
                if (size > 0 && string.length() >= size) {
                    splits.add(string);
                    // 分割出来的字符串删除掉英文字母和数字
                    Matcher matcher = pattern2.matcher(string);
                    string = matcher.replaceAll("");
                    if (string.length() >= size) {
                        splits.add(string);
                    }
                }
            }
            // The whole cleaned string is kept whatever its length. The HashSet drops duplicates,
            // so the returned array does not follow the input order.
            splits.add(tempStr);
        }
        length = splits.size();

        if (length == 0) {
            return null;
        }

        String[] array = new String[length];
        for (String str : splits) {
            array[index++] = str;
        }
        return array;
    }

    /**
     * 将以"-"分隔的字符串填入"<font color=#></font>"，拼成html
     *
     * @param string
     * @return
     */
    public static String mark2Html(String string) {
        // The input alternates colour and text around "-": even parts go after '#' at offset 13,
        // and odd parts go at offset 22. That offset is just after '>' only when the colour is
        // eight characters long. "FFFF0000-abc" gives "“<font color=#FFFF0000>abc</font>”". Input
        // with fewer than two parts returns the opening quote alone, and null returns "".
        if (string == null) return "";
        StringBuffer html = new StringBuffer("“");
        String[] sg = string.split("-");
        if (sg.length < 2) return html.toString();
        StringBuffer sb;
        for (int i = 0; i < sg.length; i += 2) {
            sb = new StringBuffer("<font color=#></font>");
            sb.insert(13, sg[i]);
            if (sb.length() > 22 && i + 1 < sg.length) {
                sb.insert(22, sg[i + 1]);
            }
            html.append(sb);
        }
        html.append("”");

        return html.toString();
    }

    public static String convertNumber(Context context, String number) {
        if (number != null && !isNumeric(number)) {
        }
        return null;
    }

    /**
     * 判断一个字符串是否为数字串
     */
    public static boolean isNumeric(String number) {
        // "[0-9]*" with matches() accepts only ASCII digits across the whole string, so "" counts
        // as numeric and "12a" does not.
        try {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher matcher = pattern.matcher(number);
            return matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    /**
     * 对输入的字符，第一个字母变成大写，其他的保持原样
     *
     * @param str
     * @return
     */
    public static String firstToUpper(String str) {
        // Only the first char changes: "abc" gives "Abc". Null and "" come back unchanged.
        if (str == null || str.length() <= 0) {
            return str;
        }
        char c = str.charAt(0);
        return Character.toUpperCase(c) + str.substring(1);
    }

    /**
     * 在hashmap中找到值包含列表中字符串的key
     *
     * @param string
     * @param map
     * @return
     */
    public static ArrayList<String> getHashMapKey(List<String> string, HashMap<String, String> map) {
        // 遍历map的元素
        Set<java.util.Map.Entry<String, String>> set = map.entrySet();
        // A key is added once for each list string that its value contains, so a key can repeat:
        // the value "张三丰" with {"张", "三"} adds its key twice. Keys follow the map's iteration
        // order.
        Iterator<java.util.Map.Entry<String, String>> it = set.iterator();
        ArrayList<String> hs = new ArrayList<String>();
        while (it.hasNext()) {
            java.util.Map.Entry<String, String> me = it.next();
            String value = me.getValue();
            for (String s : string) {
                if (value.contains(s)) {
                    hs.add(me.getKey());
                }
            }

        }
        return hs;
    }

    /**
     * 去掉以0开头的固定电话号码的区号
     *
     * @param number
     * @return
     */
    public static String filterFixedNumber(String number) {
        // An area code that starts with "01" or "02" is taken as three digits, and any other code
        // starting with "0" as four. "01012345678" gives "12345678" and "05711234567" gives
        // "1234567". Numbers that do not start with "0" are returned unchanged.
        if (number.startsWith("0")) {
            if (number.startsWith("01") || number.startsWith("02")) {
                number = number.substring(3);
            } else {
                number = number.substring(4);
            }
        }
        return number;
    }

    /**
     * 判断是否是一个电话号码
     *
     * @param number
     * @return
     */
    public static boolean isMobileNumber(String number) {
        // Up to 11 characters, the number must start with "1". At exactly 16 characters, one of
        // the four five-digit prefixes must be followed by "1" at index 5, as in
        // "1795113812345678". Any other length above 3 returns true, and so does a 16-character
        // number without those prefixes.
        if (number == null || number.length() <= 3) {
            return false;
        }
        StringBuilder sb = new StringBuilder(number);
        if (sb.length() <= 11) {
            if (!sb.toString().startsWith("1")) {
                return false;
            }
        } else if (sb.length() == 16) {
            String temp = sb.substring(0, 5);
            if (temp.equals("12520") || temp.equals("12530") || temp.equals("17951") || temp.equals("17911")) {
                Character char5 = number.charAt(5);
                if (!char5.toString().equals("1")) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String filterNumber(String numberStr) {
        if (numberStr != null) {
            // Spaces and hyphens are removed first, so the prefixes are matched on the bare
            // digits. Only one prefix is removed, checked in the order "+86", "86", then the four
            // five-digit ones: "+86 138-1234-5678" gives "13812345678".
            numberStr = numberStr.replaceAll(" ", "");
            numberStr = numberStr.replaceAll("-", "");
            // Returning strings of five or fewer characters here keeps the substring(0, 5) calls
            // below in range.
            if (numberStr.length() <= 5) {
                return numberStr;
            }
            StringBuilder sb = new StringBuilder(numberStr);
            if (sb.substring(0, 3).equals("+86")) {
                numberStr = sb.substring(3, sb.length());
            } else if (sb.substring(0, 2).equals("86")) {
                numberStr = sb.substring(2, sb.length());
            } else if (sb.substring(0, 5).equals("12530") || sb.substring(0, 5).equals("12520") || sb.substring(0, 5).equals("17951") || sb.substring(0, 5).equals("17911")) {
                numberStr = sb.substring(5, sb.length());
            }
        }
        return numberStr;
    }

    public static String filterPhoneNumber(String phoneNumber) {
        // Unlike filterNumber, this strips only "12520", and only from strings longer than five
        // characters, so at least one character remains.
        if (phoneNumber.length() > 5) {
            if (phoneNumber.substring(0, 5).equals("12520")) {
                phoneNumber = phoneNumber.substring(5, phoneNumber.length());
            }
        }

        return phoneNumber;
    }

    /**
     * 过滤特殊的符号，统一用replaceStr替换
     *
     * @param input
     * @return
     */
    public static String filterSpecialChar(String input, String replaceStr) {
        // Each special character is replaced on its own, so "a--b" with "_" gives "a__b".
        Pattern pattern = Pattern.compile(SPEC_CHAR);
        return pattern.matcher(input).replaceAll(replaceStr);
    }

    /**
     * 过滤特殊的符号，替换为空字符串
     *
     * @param map
     * @return
     */
    public static HashMap<String, String> filterSpecialCharacter(HashMap<String, String> map) {
        // HashMap.clone makes new entries but shares the key and value objects, so setValue below
        // changes only the copy and the caller's map keeps its values.
        HashMap<String, String> newMap = (HashMap<String, String>) map.clone();
        Set<Entry<String, String>> set = newMap.entrySet();
        Iterator<Entry<String, String>> iterator = set.iterator();
        Pattern pattern = Pattern.compile(SPEC_CHAR);
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            String filterString = pattern.matcher(entry.getValue()).replaceAll("")
                    .trim();
            // A value made only of special characters would become "", so "?" is stored instead:
            // "@#" gives "?".
            if (filterString.length() == 0) {
                filterString = "?";
            }
            entry.setValue(filterString);
        }

        return newMap;
    }

    /**
     * 过滤特殊的符号，统一用空格替换
     *
     * @param map
     * @return
     */
    public static HashMap<String, String> filterSpecialCharacterWithDevider(HashMap<String, String> map) {
        HashMap<String, String> newMap = (HashMap<String, String>) map.clone();
        Set<Entry<String, String>> set = newMap.entrySet();
        Iterator<Entry<String, String>> iterator = set.iterator();
        Pattern pattern = Pattern.compile(SPEC_CHAR);
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            // Each special character becomes one space before the trim. So "a-b" gives "a b",
            // "a--b" keeps two spaces, and "--" ends as "" and is stored as "?".
            String filterString = pattern.matcher(entry.getValue()).replaceAll(DEVIDER_SPACE).trim();
            if (filterString.length() == 0 || filterString.equals(DEVIDER_SPACE)) {
                filterString = "?";
            }
            entry.setValue(filterString);
        }

        return newMap;
    }

    /**
     * 将名称中的空格替换为下划线
     *
     * @param str
     * @return
     */
    public static String filterSqlName(String str) {
        if (str == null) {
            return null;
        }

        // "my table" gives "my_table"; null returns null.
        if (str.contains(" ")) {
            str = str.replaceAll(" ", "_");
        }
        return str;
    }

    /**
     * 判断两个字符串数组是否相同，要求数组有相同的长度
     *
     * @param strs1 字符串数组1
     * @param strs2 字符串数组2
     * @return 不同返回 1，相同返回 0
     */
    public static int compare(String[] strs1, String[] strs2) {
        // Returns 1 when either array is null or their lengths differ. A null element in strs1 is
        // skipped, so {null} and {"x"} compare as equal and give 0.
        if (strs1 == null || strs2 == null || strs1.length != strs2.length) {
            return 1;
        }

        for (int i = 0; i < strs1.length; ++i) {
            if (strs1[i] == null) {
                continue;
            }

            if (!strs1[i].equals(strs2[i])) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * 在hashmap中找到值包含指定字符串的key
     *
     * @param string
     * @param map
     * @return
     */
    public static ArrayList<String> getHashMapKey(String string,
                                                  HashMap<String, String> map) {
        // 遍历map的元素
        Set<java.util.Map.Entry<String, String>> set = map.entrySet();
        Iterator<java.util.Map.Entry<String, String>> it = set.iterator();
        ArrayList<String> hs = new ArrayList<String>();
        while (it.hasNext()) {
            java.util.Map.Entry<String, String> me = it.next();
            String value = me.getValue();
            // String.contains("") is true, so an empty search string returns every key.
            if (value.contains(string)) {
                hs.add(me.getKey());
            }
        }

        return hs;
    }

    /**
     * Edit distance: inserting, deleting or replacing one char each costs 1. The table's rows
     * follow s2 and its columns follow s1. A null for either input gives Integer.MAX_VALUE.
     */
    public static int getStringDistance(String s1, String s2) {
        if (s1 != null && s2 != null) {
            char[] s2Chars = s2.toCharArray();
            char[] s1Chars = s1.toCharArray();
            int s2Len = s2.length() + 1;
            int s1Len = s1.length() + 1;
            // 中间产生的匹配情况
            int[][] mirrorData = new int[s2Len][s1Len];
            // 空匹配情况。就是一个字符为空的情况。
            for (int i = 0; i < s2Len; i++) {
                // Row 0 and column 0 hold the cost of building a prefix from nothing, which equals
                // the prefix's length.
                mirrorData[i][0] = i;
            }
            for (int i = 0; i < s1Len; i++) {
                mirrorData[0][i] = i;
            }
            for (int i = 1; i < s2Len; i++) {
                for (int j = 1; j < s1Len; j++) {
                    if (s2Chars[i - 1] == s1Chars[j - 1]) {
                        mirrorData[i][j] = mirrorData[i - 1][j - 1];
                    } else {
                        int deleteCost = mirrorData[i][j - 1] + 1;
                        int insertCost = mirrorData[i - 1][j] + 1;
                        int replaceCost = mirrorData[i - 1][j - 1] + 1;

                        // The nested ternary yields the smallest of the three costs. "kitten"
                        // against "sitting" gives 3: replace k, replace e, insert g.
                        mirrorData[i][j] = Math.min(deleteCost, insertCost) > Math
                                .min(insertCost, replaceCost) ? Math.min(insertCost, replaceCost) : Math
                                .min(deleteCost, insertCost);
                    }
                }
            }
            // The bottom-right cell covers both whole strings.
            return mirrorData[s2Len - 1][s1Len - 1];
        } else
            return Integer.MAX_VALUE;
    }

    /**
     * 将中文或其他的全角字符转换为半角字符
     * @param str
     * @return
     */
    public static String changeToDBC(String str) {
        char[] data = str.toCharArray();
        for (int i = 0; i < data.length; i++) {
            // U+3000, the ideographic space, becomes an ASCII space. U+FF01 to U+FF5E shift down
            // by 0xFEE0 onto ASCII 0x21 to 0x7E, so full-width 'Ａ' (U+FF21) becomes 'A' (0x41).
            // All other chars, including CJK ones, are left as they are.
            if (data[i] == 0x3000) {
                data[i] = 0x20;
            } else if (data[i] > 0xFF00
                    && data[i] < 0xFF5F) {
                data[i] -= 0xFEE0;
            }
        }
        return new String(data);
    }

    /**
     * 检查输入的字符串中是否存在特殊字符
     *
     * @param str
     * @return 存在特殊字符，返回true，否则返回false
     */
    public static boolean checkSpecialChar(String str) {
        // find() stops at the first char outside letters, digits and the CJK range, so "" gives
        // false and "张三!" gives true.
        Pattern pattern = Pattern.compile(SPEC_CHAR);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

}
