package com.evnotec.util;

import org.litepal.LitePalSupport;

/**
 * 文本替换项：key 为输入码（至少4个字母），name 为替换成的文本。
 */
public class TextReplaceBean extends LitePalSupport {
    private long id;
    private String key;
    private String name;

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
