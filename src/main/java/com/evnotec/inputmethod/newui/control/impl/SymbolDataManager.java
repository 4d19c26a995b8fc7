/*
 * Supplies the symbols shown on each soft-keyboard symbol page and keeps a most-recently-used list
 * of symbols the user entered. getSymbolsByType maps a keyboard type code to one space-separated
 * string and slices it through getSymbolPage; type 9 reads the recent string rather than a fixed
 * one. inputSymbol reorders the in-memory list, rebuilds the joined string and saves it through
 * Settings, so the next type-9 page shows the new order. The single instance is created by the
 * first getInstance call and holds this state from then on.
 */
package com.evnotec.inputmethod.newui.control.impl;

import android.text.TextUtils;

import com.evnotec.inputmethod.setting.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SymbolDataManager {
    /**
     * Created on the first getInstance call, with no locking around the null check.
     */
    private static SymbolDataManager instance;

    /**
     * Space-joined form of the recent list; this string is what type 9 pages and what is written
     * back to Settings.
     */
    private String recentSymbols;
    /**
     * Recent symbols, newest first once inputSymbol has run, kept in step with recentSymbols; each
     * insert trims one entry from the tail whenever the size passes 30.
     */
    private final LinkedList<String> symbols = new LinkedList<String>();

    private SymbolDataManager() {
        recentSymbols = Settings.getRecentSymbols();
        if (TextUtils.isEmpty(recentSymbols)) {
            recentSymbols = "\uff0c \u3002 \uff1f \uff01 . @ \u3001 ~ , \uff1a - + _ \u2026\u2026 \uff1b * # / = $ % \uff08\uff09 \u201c\u201d \uffe5 ^ & www. .com";
        }
        String[] split = recentSymbols.split(" ");
        for (String s : split) {
            symbols.addLast(s);
        }
    }

    /**
     * Appends a space after every entry and then cuts the final one off; an empty list yields an
     * empty string, which inputSymbol will not store.
     */
    private String joinSymbols() {
        StringBuilder sbf = new StringBuilder();
        for (String s : symbols) {
            sbf.append(s);
            sbf.append(" ");
        }
        if (symbols.size() > 0)
            return sbf.substring(0, sbf.length() - 1);
        else
            return sbf.toString();
    }

    public static SymbolDataManager getInstance() {
        if (instance == null) instance = new SymbolDataManager();
        return instance;
    }

    /**
     * Type 7 pages 24 tokens at a time, in groups of 8; every other known type pages 15, in groups
     * of 5. An unknown type code returns an immutable empty list.
     */
    public List<String> getSymbolsByType(int soft_keyboard_type, int page, int group) {
        switch (soft_keyboard_type) {
            case 9:
                return getSymbolPage(recentSymbols, page, group, 15);
            case 2:
                return getSymbolPage("\uff0c \u3002 \uff1f \uff01 \uff1a \uff1b \u2026\u2026 ~ \uff08 \uff09 \u3001 \u201c \u201d \u2014\u2014 \u00b7 \u2018 \u2019 \u3010 \u3011 \u300a \u300b # @ & \uffe5 % / * - + { } ^ \\ | \uffe1 \uffe0 \u3016 \u3017 \u3014 \u3015 \u300e \u300f \u300c \u300d \ufe42 \ufe41", page, group, 15);
            case 3:
                return getSymbolPage(", . ? ! : ; \u2026 ~ _ @ \" ' | - / < > [ ] ( ) + = % & # $ \uffe1 \uffe0 \u20ac", page, group, 15);
            case 1:
                return getSymbolPage("= \u2260 \u2248 \u00b1 + - \u00d7 \u00f7 > < \u2265 \u2264 \u2266 \u2267 / \u221a % \u2030 \u03c0 \u00b3\u221a \u2103 \u2109 \u338e \u338f \u339c \u339d \u339e \u33a1 m\u00b3 \uff3e \u2032 \u221e \u33d2 \u33d1 \u33d5 \u2211 \u2208 \u2261 \u22a5 \u220f := \u00ac \u2295 \u03a8 f' \u2225 \u226e \u226f \u221d \u2220 \u223d \u224c \u2235 \u2234 \u222b \u222c \u222d \u222f \u2230 \u222e \u2227 \u2228 \u2229 \u222a \u2312 \u25b3 \u00bd \u2153 \u00bc \u215b \u00be \u215c \u2105 \u2252 \u2282 \u2283 \u2286 \u2287 \u2203 \u2205 \u2299 \u2209 \u21d2 \u21d4 \u2202 \u2200 \u03bcm mol ml lim sin cos tan cot sec csc", page, group, 15);
            case 8:
                return getSymbolPage("\u25cb \u25c7 \u25a1 \u2662 \u25a0 \u25c6 \u25cf \u2661 \u2664 \u2667 \u2606 \u2605 \u25b3 \u25bd \u25b2 \u25bc \u265b \u2718 \u2191 \u2190 \u2193 \u2192 \u261c \u261e \u2121 \u56cd \ufe4d \u2669 \u266a \u266c \u266b \u00b6 \u2016 \u25ce \u2299 \u0398 \u03a8 \u00a4 \uffe5 \uff04 $ \uffe1 \u00a3 \u20ac \u2460 \u2461 \u2462 \u2463 \u2464 \u2465 \u2466 \u2467 \u2468 \u2469 \u2160 \u2161 \u2162 \u2163 \u2164 \u2165 \u2166 \u2167 \u2168 \u2169 \u216a \u216b \u58f9 \u8d30 \u53c1 \u8086 \u4f0d \u9646 \u67d2 \u634c \u7396 \u62fe \u4f70 \u4edf \u842c \u5104", page, group, 15);
            case 7:
                return getSymbolPage("\uD83D\uDE02 \uD83D\uDE03 \uD83D\uDE04 \uD83D\uDE43 \uD83D\uDE0A \uD83D\uDE0D \uD83D\uDE2C \uD83D\uDE18 \uD83D\uDE19 \uD83D\uDE1D \uD83D\uDE0B \uD83D\uDE0F \uD83D\uDE12 \uD83D\uDE44 \uD83D\uDE0C \uD83D\uDE14 \uD83D\uDE2A \uD83D\uDE37 \uD83E\uDD75 \uD83D\uDE35 \uD83E\uDD22 \uD83D\uDE0E \uD83D\uDE1F \uD83D\uDE41 \uD83D\uDE2E \uD83D\uDE33 \uD83E\uDD7A \uD83D\uDE28 \uD83D\uDE30 \uD83D\uDE2D \uD83D\uDE31 \uD83D\uDE1E \uD83D\uDE13 \uD83E\uDD71 \uD83D\uDE24 \uD83D\uDE21 \uD83D\uDE20 \uD83D\uDCA9 \uD83D\uDE48 \uD83D\uDE49 \uD83D\uDE4A \uD83D\uDC98 \uD83D\uDC94 \uD83D\uDCAF \uD83D\uDCA5 \uD83D\uDC4C \uD83D\uDD95 \uD83D\uDC4D \uD83D\uDC4E \uD83D\uDC4A \uD83D\uDC4F \uD83E\uDD1D \uD83D\uDE4F \uD83D\uDCAA \uD83D\uDC35 \uD83D\uDC36 \uD83D\uDC04 \uD83D\uDC37 \uD83D\uDC3B \uD83C\uDF89 \uD83C\uDF88 \uD83E\uDDE7 \uD83D\uDCB0", page, group, 24);
            case 5:
                return getSymbolPage(". / www. .cn .com .net .com.cn .org .edu .gov .info http:// https:// wap. bbs. @qq.com @163.com @126.com @gmail.com @yahoo.com @sina.com @sohu.com @foxmail.com @hotmail.com @189.cn", page, group, 15);
        }
        return Collections.emptyList();
    }

    /**
     * Moves symbol to the front: an existing copy is removed first so duplicates never build up,
     * then the oldest entry is dropped once the size exceeds 30. For example, 30 entries plus a
     * new symbol gives 31, so the tail is removed and 30 remain. The joined result is saved
     * through Settings on every call.
     */
    public void inputSymbol(String symbol) {
        if (symbols.contains(symbol)) symbols.remove(symbol);
        symbols.addFirst(symbol);
        if (symbols.size() > 30) symbols.removeLast();
        String s = joinSymbols();
        // Keeps the previous string if the join comes back empty.
        if (!TextUtils.isEmpty(s))
            recentSymbols = s;
        Settings.setRecentSymbols(recentSymbols);
    }

    /**
     * A page holds count tokens split into three groups of count / 3, and this returns one group.
     * For example, count 15, page 1, group 2 gives pageSize 5, start 15 + 10 = 25 and end 30, with
     * end clamped to the token count.
     */
    private List<String> getSymbolPage(String symbols, int page, int group, int count) {
        int pageSize = count / 3;
        List<String> result = new ArrayList<String>();
        int start = page * count + group * pageSize;
        int end = start + pageSize;
        String[] split = symbols.split(" ");
        // A start beyond the length returns early; a start exactly equal to it still gives an
        // empty list because the loop runs zero times.
        if (start > split.length) return result;
        if (end > split.length) end = split.length;
        for (int i = start; i < end; i++) {
            result.add(split[i]);
        }
        return result;
    }

    /**
     * Chooses the same strings as getSymbolsByType for each type and returns true when the token
     * count is at most page * group. For example, page 2 and group 3 give 6, so a 28-token list
     * returns false. Unknown types return false.
     */
    public boolean isLastPage(int soft_keyboard_type, int page, int group) {
        String symbols;
        switch (soft_keyboard_type) {
            case 9:
                symbols = recentSymbols;
                break;
            case 2:
                symbols = "\uff0c \u3002 \uff1f \uff01 \uff1a \uff1b \u2026\u2026 ~ \uff08 \uff09 \u3001 \u201c \u201d \u2014\u2014 \u00b7 \u2018 \u2019 \u3010 \u3011 \u300a \u300b # @ & \uffe5 % / * - + { } ^ \\ | \uffe1 \uffe0 \u3016 \u3017 \u3014 \u3015 \u300e \u300f \u300c \u300d \ufe42 \ufe41";
                break;
            case 3:
                symbols = ", . ? ! : ; \u2026 ~ _ @ \" ' | - / < > [ ] ( ) + = % & # $ \uffe1 \uffe0 \u20ac";
                break;
            case 1:
                symbols = "= \u2260 \u2248 \u00b1 + - \u00d7 \u00f7 > < \u2265 \u2264 \u2266 \u2267 / \u221a % \u2030 \u03c0 \u00b3\u221a \u2103 \u2109 \u338e \u338f \u339c \u339d \u339e \u33a1 m\u00b3 \uff3e \u2032 \u221e \u33d2 \u33d1 \u33d5 \u2211 \u2208 \u2261 \u22a5 \u220f := \u00ac \u2295 \u03a8 f' \u2225 \u226e \u226f \u221d \u2220 \u223d \u224c \u2235 \u2234 \u222b \u222c \u222d \u222f \u2230 \u222e \u2227 \u2228 \u2229 \u222a \u2312 \u25b3 \u00bd \u2153 \u00bc \u215b \u00be \u215c \u2105 \u2252 \u2282 \u2283 \u2286 \u2287 \u2203 \u2205 \u2299 \u2209 \u21d2 \u21d4 \u2202 \u2200 \u03bcm mol ml lim sin cos tan cot sec csc";
                break;
            case 8:
                symbols = "\u25cb \u25c7 \u25a1 \u2662 \u25a0 \u25c6 \u25cf \u2661 \u2664 \u2667 \u2606 \u2605 \u25b3 \u25bd \u25b2 \u25bc \u265b \u2718 \u2191 \u2190 \u2193 \u2192 \u261c \u261e \u2121 \u56cd \ufe4d \u2669 \u266a \u266c \u266b \u00b6 \u2016 \u25ce \u2299 \u0398 \u03a8 \u00a4 \uffe5 \uff04 $ \uffe1 \u00a3 \u20ac \u2460 \u2461 \u2462 \u2463 \u2464 \u2465 \u2466 \u2467 \u2468 \u2469 \u2160 \u2161 \u2162 \u2163 \u2164 \u2165 \u2166 \u2167 \u2168 \u2169 \u216a \u216b \u58f9 \u8d30 \u53c1 \u8086 \u4f0d \u9646 \u67d2 \u634c \u7396 \u62fe \u4f70 \u4edf \u842c \u5104";
                break;
            case 7:
                symbols = "\uD83D\uDE02 \uD83D\uDE03 \uD83D\uDE04 \uD83D\uDE43 \uD83D\uDE0A \uD83D\uDE0D \uD83D\uDE2C \uD83D\uDE18 \uD83D\uDE19 \uD83D\uDE1D \uD83D\uDE0B \uD83D\uDE0F \uD83D\uDE12 \uD83D\uDE44 \uD83D\uDE0C \uD83D\uDE14 \uD83D\uDE2A \uD83D\uDE37 \uD83E\uDD75 \uD83D\uDE35 \uD83E\uDD22 \uD83D\uDE0E \uD83D\uDE1F \uD83D\uDE41 \uD83D\uDE2E \uD83D\uDE33 \uD83E\uDD7A \uD83D\uDE28 \uD83D\uDE30 \uD83D\uDE2D \uD83D\uDE31 \uD83D\uDE1E \uD83D\uDE13 \uD83E\uDD71 \uD83D\uDE24 \uD83D\uDE21 \uD83D\uDE20 \uD83D\uDCA9 \uD83D\uDE48 \uD83D\uDE49 \uD83D\uDE4A \uD83D\uDC98 \uD83D\uDC94 \uD83D\uDCAF \uD83D\uDCA5 \uD83D\uDC4C \uD83D\uDD95 \uD83D\uDC4D \uD83D\uDC4E \uD83D\uDC4A \uD83D\uDC4F \uD83E\uDD1D \uD83D\uDE4F \uD83D\uDCAA \uD83D\uDC35 \uD83D\uDC36 \uD83D\uDC04 \uD83D\uDC37 \uD83D\uDC3B \uD83C\uDF89 \uD83C\uDF88 \uD83E\uDDE7 \uD83D\uDCB0";
                break;
            case 5:
                symbols = ". / www. .cn .com .net .com.cn .org .edu .gov .info http:// https:// wap. bbs. @qq.com @163.com @126.com @gmail.com @yahoo.com @sina.com @sohu.com @foxmail.com @hotmail.com @189.cn";
                break;
            default:
                return false;
        }
        return symbols.split(" ").length <= page * group;
    }
}
