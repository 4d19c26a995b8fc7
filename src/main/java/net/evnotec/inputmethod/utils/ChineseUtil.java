/*
 * Reads a two-line character table once into a map, keeps it in a lazily created singleton, and
 * converts text one char at a time through that map. convert reads the singleton field without
 * creating it, so getInstance has to be called first for any conversion to happen.
 */
package net.evnotec.inputmethod.utils;

import android.content.Context;

import com.evnotec.inputmethod.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 简繁转换。字表 res/raw/chinese_s2t.txt：第一行为简体字，第二行为同位置的繁体字（常用字一对一）。
 * 字表取 GB2312 一级字中 ICU Hans-Hant 转写结果不同的字，另改 干→幹、沉 不转。
 */
public class ChineseUtil {
    /** 简体转繁体 */
    public static final int SIMPLIFIED_TO_TRADITIONAL = 0;

    /**
     * Volatile so that both the unlocked check in getInstance and the read in convert see a fully
     * loaded table.
     */
    private static volatile ChineseUtil instance;

    private final Map<Character, Character> s2t = new HashMap<>();

    private ChineseUtil(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.chinese_s2t), StandardCharsets.UTF_8))) {
            String simplified = reader.readLine();
            String traditional = reader.readLine();
            if (simplified != null && traditional != null) {
                // Pairs characters by position up to the shorter line. Lines of 500 and 498 chars
                // map only the first 498.
                int n = Math.min(simplified.length(), traditional.length());
                for (int i = 0; i < n; i++) {
                    // If a simplified char repeats, the last pairing wins, because put overwrites.
                    s2t.put(simplified.charAt(i), traditional.charAt(i));
                }
            }
        } catch (IOException e) {
            // After a read failure, the instance is still created with whatever pairs were loaded,
            // possibly none. In that case convert passes text through unchanged.
            LogUtils.e("ChineseUtil", "load table failed: %s", e.getMessage());
        }
    }

    /** 首次调用时加载字表 */
    public static ChineseUtil getInstance(Context context, int type) {
        if (instance == null) {
            synchronized (ChineseUtil.class) {
                if (instance == null) {
                    // The context is used only while the table loads and is not stored. The
                    // application context is preferred, and the given one is used if that is null.
                    Context app = context.getApplicationContext();
                    instance = new ChineseUtil(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    /** 字表未加载或 type 不是简转繁时原样返回 */
    public static String convert(String text, int type) {
        ChineseUtil util = instance;
        // Null text comes back as null.
        if (text == null || util == null || type != SIMPLIFIED_TO_TRADITIONAL) return text;
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // Works on UTF-16 chars, so a character outside the BMP is looked up as two separate
            // surrogate halves.
            char c = text.charAt(i);
            Character t = util.s2t.get(c);
            // Unmapped characters are copied as they are. For example, digits and Latin letters
            // pass through unless the table lists them.
            builder.append(t != null ? t : c);
        }
        return builder.toString();
    }
}
