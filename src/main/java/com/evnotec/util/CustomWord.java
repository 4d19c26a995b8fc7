package com.evnotec.util;

import org.litepal.LitePalSupport;

/**
 * 用户自定义词
 */
public class CustomWord extends LitePalSupport {
    private long id;
    private String word;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
