/*
 * Describes one themed element with a background style, per-state foreground styles and
 * dimensions, and lays it out inside a given area. loadAll loads the style images and measures the
 * dimensions, but it skips all work when the area and the asset flag match the previous call
 * within one pixel. getForegroundStyle falls back to state 1 when a state has no style. clone
 * copies the dimensions and the background but shares the foreground style objects.
 */
package com.evnotec.inputmethod.newui.entity.data;

import android.graphics.Rect;
import android.util.SparseArray;

public class ComposingData implements Cloneable {
    private int themeType = 536870912;// 现在的类型
    private String tag;

    private StyleData backgroundStyle;
    private SparseArray<StyleData> foregroundStyles;

    private DimensData dimens;

    /**
     * Area and asset flag of the last loadAll call that did work, used to skip repeats; they start
     * at 0 and false.
     */
    private float lastWidth;
    private float lastHeight;
    private boolean lastInAssets;

    public StyleData getBackgroundStyle() {
        return backgroundStyle;
    }

    public DimensData getDimens() {
        return dimens;
    }

    public StyleData getExactForegroundStyle(int state) {
        return foregroundStyles == null ? null : foregroundStyles.get(state);
    }

    public StyleData getForegroundStyle(int state) {
        if (foregroundStyles != null) {
            StyleData style = foregroundStyles.get(state);
            // 没有该状态的样式时退回默认状态
            if (style == null && state != 1) {
                return getForegroundStyle(1);
            } else {
                return style;
            }
        }
        return null;
    }

    public String getTag() {
        return tag;
    }

    public int getThemeType() {
        return themeType;
    }

    public void loadAll(float width, float height, boolean inAssets) {
        // Because the last values start at 0 and false, a first call with width and height both
        // below 1 and inAssets false does nothing. A change of less than one pixel also counts as
        // no change.
        if (Math.abs(width - lastWidth) < 1 && Math.abs(height - lastHeight) < 1
                && inAssets == lastInAssets) {
            return;
        }
        lastWidth = width;
        lastHeight = height;
        lastInAssets = inAssets;
        if (backgroundStyle != null) {
            backgroundStyle.loadImageAndCalculateTextSize(inAssets);
        }
        if (foregroundStyles != null) {
            StyleData style;
            for (int i = 0; i < foregroundStyles.size(); i++) {
                style = foregroundStyles.valueAt(i);
                if (style != null) {
                    style.loadImageAndCalculateTextSize(inAssets);
                }
            }
        }
        // The margin and the size are measured against the full area (a percentage size takes the
        // margin off itself), and coordinates against the area left after the margin. Padding
        // comes last because it depends on the measured width and height.
        if (dimens != null) {
            // E.g. an area 1080 wide with 10 px margins on the left and right leaves 1060 for
            // computing the coordinates.
            dimens.measureMargin(width, height);
            dimens.measureWidth(width);
            dimens.measureHeight(height);
            Rect margin = dimens.getMargin();
            if (margin != null) {
                width -= (margin.left + margin.right);
                height -= (margin.top + margin.bottom);
            }
            dimens.measureCoordinateX(width);
            dimens.measureCoordinateY(height);
            dimens.measurePadding(dimens.getWidth(), dimens.getHeight());
        }
    }

    public void setBackgroundStyle(StyleData backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }

    public void setDimens(DimensData dimens) {
        this.dimens = dimens;
    }

    public void setForegroundStyle(int state, StyleData style) {
        if (foregroundStyles == null) {
            foregroundStyles = new SparseArray<StyleData>();
        }
        foregroundStyles.put(state, style);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    @Override
    public ComposingData clone() {
        try {
            // lastWidth, lastHeight and lastInAssets are copied as well, so the copy skips loadAll
            // for the same area as its source.
            ComposingData s = (ComposingData)super.clone();
            if (s == null) {
                return null;
            }
            if (dimens != null) {
                s.dimens = this.dimens.clone();
            }

            if (this.backgroundStyle != null) {
                s.backgroundStyle = this.backgroundStyle.clone();
            }

            StyleData style;
            int key;
            if (this.foregroundStyles != null) {
                // The map is new, so adding or replacing states on the copy leaves the original's
                // map alone, while each StyleData object is shared by both.
                s.foregroundStyles = new SparseArray<StyleData>();
                for (int i = 0; i < this.foregroundStyles.size(); i++) {
                    key = this.foregroundStyles.keyAt(i);
                    style = this.foregroundStyles.valueAt(i);
                    s.foregroundStyles.put(key, style);// 前景样式为浅复制
                }
            }
            return s;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
