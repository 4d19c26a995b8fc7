/*
 * Loads the asset symbol/symbol_explain.ini once, in the constructor, and splits it by section
 * into five string lookup tables. The tables cover nine-key pinyin, symbols, key codes, layouts
 * and upper case. Each convert method then maps a key, code, symbol or layout id to its configured
 * string. A method returns null when its table is absent or the input is empty, except
 * convertUpperCase, which returns an empty string instead.
 */
package com.evnotec.inputmethod.talkback;

import android.content.Context;
import android.text.TextUtils;

import com.evnotec.inputmethod.setting.Settings;
import com.evnotec.util.ini.IniPropFileReader;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SymbolConverter {
    private Map<String, String> ninePinyinMap;
    private Map<String, String> symbolMap;
    private Map<String, String> keyCodeMap;
    private Map<String, String> layoutMap;
    private Map<String, String> upperCaseMap;
    /**
     * The section names NineKeyPinyin, Symbol, KeyCode, Layout and UpperCase pick out the tables
     * from the parsed file.
     */
    public SymbolConverter(Context context) {
        InputStream symbolExplainStream = null;
        String symbolExplainFile = "symbol" + File.separator + "symbol_explain.ini";
        try {
            symbolExplainStream = context.getAssets().open(symbolExplainFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, HashMap<String, String>> map = new IniPropFileReader().readPropFile(symbolExplainStream);

        this.ninePinyinMap = map.get("NineKeyPinyin");
        this.symbolMap = map.get("Symbol");
        // These fixed entries are added after loading, so they replace any value the Symbol
        // section gave for newline, "=" or ":=".
        this.symbolMap.put("\n", "换行符号");
        this.symbolMap.put("=", "等于号");
        this.symbolMap.put(":=", "冒号等于");
        this.keyCodeMap = map.get("KeyCode");
        this.layoutMap = map.get("Layout");
        this.upperCaseMap = map.get("UpperCase");
        //特殊处理，用于处理音节分隔符的情况
        this.ninePinyinMap.put("'", "1");
    }

    public String convert9KeyPinyin(String key) {
        if (TextUtils.isEmpty(key) || this.ninePinyinMap == null) {
            return null;
        }
        return this.ninePinyinMap.get(key);
    }

    public String convertKeyCode(int keyCode) {
        if (this.keyCodeMap == null) {
            return null;
        }
        // INI keys are strings, so the int is turned into its decimal text before lookup. For
        // example, 67 looks up "67".
        return this.keyCodeMap.get(String.valueOf(keyCode));
    }

    /**
     * Starts from PY_9 and switches to PY_26 when the input setting type is 1. Default layout ids
     * 8, 5 and 11 then override that with NUMBER, ENGLISH_26 and PY_26. For example, type 1 with
     * id 8 gives NUMBER's value, and type 0 with id 3 gives PY_9's value.
     */
    public String convertLayout(int defaultLayoutID) {
        if (this.layoutMap == null) {
            return null;
        }
        String newLayoutID = layoutMap.get("PY_9");
        switch (Settings.getInputSettingType()) {
            case 1:
                newLayoutID = layoutMap.get("PY_26");
                break;
        }
        switch (defaultLayoutID) {
            case 8:
                newLayoutID = layoutMap.get("NUMBER");
                break;
            case 5:
                newLayoutID = layoutMap.get("ENGLISH_26");
                break;
            case 11:
                newLayoutID = layoutMap.get("PY_26");
                break;
        }
        return newLayoutID;
    }

    public String convertSymbol(String symbol) {
        // The single space is matched before the table check, so it gets a fixed name even when
        // symbolMap is null.
        if (TextUtils.equals(symbol, " ")) {
            return "空格";
        }
        if (TextUtils.isEmpty(symbol) || this.symbolMap == null) {
            return null;
        }
        return this.symbolMap.get(symbol);
    }

    public String convertUpperCase(String upperCase) {
        String str = null;
        if (!(TextUtils.isEmpty(upperCase) || this.upperCaseMap == null)) {
            str = this.upperCaseMap.get(upperCase);
        }
        // Empty input, a missing table and a missing key all end here and return "" rather than
        // null.
        if (str == null) {
            return "";
        }
        return str;
    }
}
