package com.evnotec.util;

import android.content.Context;

import com.evnotec.util.ini.IniUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 地区词库的目录（WordBank/一级/二级/城市），读自 assets 中的 ini：
 * [Level] 的 Level1、Level2 为逗号分隔的列表；[City] 中每项为 二级项=城市1,城市2。
 */
public class DictUtils {
    public static final String REGION_INI = "wordbank/region.ini";
    public static String[] Level1 = new String[0];
    public static String[] Level2 = new String[0];
    public static final Map<String, String[]> sCityMap = new TreeMap<String, String[]>();

    public static void getParseIni(Context context) {
        HashMap<String, HashMap<String, String>> ini = IniUtils.parseAssertsIni(context, REGION_INI);
        if (ini == null) {
            return;
        }
        HashMap<String, String> level = ini.get("Level");
        if (level != null) {
            Level1 = split(level.get("Level1"));
            Level2 = split(level.get("Level2"));
        }
        HashMap<String, String> city = ini.get("City");
        if (city != null) {
            for (Map.Entry<String, String> entry : city.entrySet()) {
                sCityMap.put(entry.getKey(), split(entry.getValue()));
            }
        }
    }

    private static String[] split(String value) {
        if (value == null || value.trim().isEmpty()) {
            return new String[0];
        }
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }
}
