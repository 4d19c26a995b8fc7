/*
 * Pairs an input mode set with an ordered list of layout tags. The list is created in the
 * constructor and is never null, and addLayout keeps duplicates and null tags as given.
 */
package com.evnotec.inputmethod.newui.entity.data;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

import java.util.ArrayList;

public class LayoutSet {
    /**
     * 模式集合.
     */
    private InputModeSet modeSet;

    /**
     * 版面集合.
     */
    private ArrayList<String> layoutTagList;

    public LayoutSet() {
        layoutTagList = new ArrayList<String>();
    }

    public void addLayout(String layoutTag) {
        layoutTagList.add(layoutTag);
    }

    public ArrayList<String> getLayoutTagList() {
        return layoutTagList;
    }

    public InputModeSet getModeSet() {
        return modeSet;
    }

    public void setModeSet(InputModeSet modeSet) {
        this.modeSet = modeSet;
    }
}
