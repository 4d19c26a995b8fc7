/*
 * Holds one fuzzy-key mapping entry: a map string and an int array of per-character properties,
 * both fixed at construction.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity;

/**
 * 26键模糊按键映射中的一项：映射串与各字符的属性
 */
public class KeySequence {
    private final String mapString;
    private final int[] props;

    public KeySequence(String mapString, int[] props) {
        this.mapString = mapString;
        this.props = props;
    }
}
