/*
 * Loads a single-character lookup table from a raw resource and spells text out by appending each
 * character's mapped value; any failed lookup returns the input unchanged.
 */
package com.evnotec.inputmethod.talkback;

import android.content.Context;
import android.text.TextUtils;

import com.evnotec.inputmethod.base.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 单字字典
 *
 */
public class WordDictionary {

    /**
     * Stays null if reading the resource throws, and searchValue then returns its input unchanged.
     */
    private Map<String, String> wordMap;

    public WordDictionary(Context context) {
        loadDictionary(context);
    }

    private void loadDictionary(Context context) {
        Map<String, String> wordDatas = new HashMap<String, String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context
                    .getResources().openRawResource(R.raw.word_dict)));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line's first character is the key and the rest its value, e.g. "abc" maps
                // "a" to "bc"; a later line with the same first character overwrites the earlier
                // one.
                String key = line.substring(0, 1);
                String value = line.substring(1, line.length());
                wordDatas.put(key, value);
            }
            // Assigned only after the whole file is read, so a failure midway never leaves a
            // partial table.
            wordMap = wordDatas;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String searchValue(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        char[] sources = source.toCharArray();
        String value = null;
        if (wordMap == null) {
            return source;
        }
        // Multi-character input keeps the original text and appends each character's value, e.g.
        // "ab" with a→"1", b→"2" gives "ab12"; one unmapped character returns the bare source.
        if (sources.length > 1) {
            value = source;
            for (char shortChar : sources) {
                String key = String.valueOf(shortChar);
                String temp = wordMap.get(key);
                if (TextUtils.isEmpty(temp)) {
                    return source;
                }
                value += temp;
            }
        } else {
            value = wordMap.get(String.valueOf(sources[0]));
            if (TextUtils.isEmpty(value)) {
                return source;
            }
        }
        return value;
    }
}
