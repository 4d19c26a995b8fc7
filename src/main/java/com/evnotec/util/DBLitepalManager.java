package com.evnotec.util;

import android.content.Context;

import org.litepal.LitePal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文本替换与自定义词的数据库（LitePal）
 */
public class DBLitepalManager {
    private static DBLitepalManager instance;

    public static synchronized DBLitepalManager getInstance() {
        if (instance == null) {
            instance = new DBLitepalManager();
        }
        return instance;
    }

    public void initDB(Context context) {
        LitePal.initialize(context);
    }

    public List<TextReplaceBean> getAllTextReplace() {
        return LitePal.findAll(TextReplaceBean.class);
    }

    public List<CustomWord> getAllCustomWord() {
        return LitePal.findAll(CustomWord.class);
    }

    /**
     * 输入码 → 替换文本；同一输入码出现多次时取最后一项
     */
    public Map<String, String> getDataMap(List<TextReplaceBean> beans) {
        Map<String, String> map = new HashMap<>();
        if (beans != null) {
            for (TextReplaceBean bean : beans) {
                if (bean.getKey() != null) {
                    map.put(bean.getKey(), bean.getName());
                }
            }
        }
        return map;
    }
}
