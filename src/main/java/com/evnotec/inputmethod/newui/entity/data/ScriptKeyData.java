/*
 * Extends a cell key with background styles kept per key state, plus flags for covering and for
 * whether the background may be colored. The key starts out invisible. Styles are added per state
 * and looked up through KeyState.getKeyStyleForState. loadImage loads them after the inherited
 * images, and merge fills them in from another key without overriding states already set here.
 * clone gives the copy its own state map, which holds the same StyleData objects.
 */
package com.evnotec.inputmethod.newui.entity.data;

import android.util.SparseArray;

import com.evnotec.inputmethod.newui.entity.constants.KeyState;

/**
 * 带按状态区分的背景样式的按键数据.
 */
public class ScriptKeyData extends CellKeyData {
    private SparseArray<StyleData> backgroundStyle;

    private boolean cover;

    // 背景可否染色，默认为true
    private boolean supportColor = true;

    public ScriptKeyData() {
        super();
        mVisibility = false;
    }

    /**
     * A null style is ignored; adding a second style for the same state replaces the first.
     */
    public void addBackgroundStyle(int state, StyleData style) {
        if (style == null) {
            return;
        }
        if (backgroundStyle == null) {
            backgroundStyle = new SparseArray<StyleData>();
        }
        backgroundStyle.put(state, style);
    }

    public boolean canCover() {
        return cover;
    }

    public boolean canSupportColor() {
        return supportColor;
    }

    public StyleData getBackgroundStyle(int state) {
        if (backgroundStyle != null) {
            return KeyState.getKeyStyleForState(backgroundStyle, state);
        }
        return null;
    }

    @Override
    public void loadImage(boolean isPortrait) {
        super.loadImage(isPortrait);
        if (backgroundStyle != null) {
            int styleNumber = backgroundStyle.size();
            for (int i = 0; i < styleNumber; i++) {
                StyleData style = backgroundStyle.valueAt(i);
                if (style != null) {
                    style.loadImageAndCalculateTextSize(isPortrait);
                }
            }
        }
    }

    /**
     * States already present here win, and only the missing ones are copied. For example, {0: A}
     * merged with {0: B, 1: C} becomes {0: A, 1: C}.
     */
    public void merge(ScriptKeyData scriptKeyData) {
        super.merge(scriptKeyData);

        final SparseArray<StyleData> styleList = scriptKeyData.backgroundStyle;
        if (styleList != null && styleList.size() > 0) {
            if (backgroundStyle == null) {
                backgroundStyle = new SparseArray<StyleData>();
            }

            for (int index = 0; index < scriptKeyData.backgroundStyle.size(); index++) {
                final StyleData styleData = scriptKeyData.backgroundStyle.valueAt(index);
                final int styleType = scriptKeyData.backgroundStyle.keyAt(index);
                if (backgroundStyle.get(styleType) == null) {
                    backgroundStyle.put(styleType, styleData);
                }
            }
        }
    }

    public void setBackgroundStyle(SparseArray<StyleData> style) {
        backgroundStyle = style;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public void setSupportColor(boolean support) {
        this.supportColor = support;
    }

    /**
     * The new SparseArray lets the copy add or replace states without touching this key. Each
     * entry still points to the same StyleData object, though, so changes made inside a style show
     * up in both.
     */
    @Override
    public ScriptKeyData clone() {
        ScriptKeyData clone = (ScriptKeyData) super.clone();
        if (clone == null) {
            return null;
        }

        if (backgroundStyle != null) {
            clone.backgroundStyle = new SparseArray<StyleData>();
            for (int i = 0; i < backgroundStyle.size(); i++) {
                StyleData style = backgroundStyle.valueAt(i);
                int key = backgroundStyle.keyAt(i);
                clone.backgroundStyle.put(key, style);
            }
        }

        return clone;
    }
}
