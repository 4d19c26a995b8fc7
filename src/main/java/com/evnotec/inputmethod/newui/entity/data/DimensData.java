/*
 * Holds one element's size and position in two forms: the raw spec strings, and the float and Rect
 * values resolved from them. The measure methods turn those strings into numbers against a parent
 * size, with overloads that also take horizontal and vertical scale factors. Margin must be
 * measured before width or height, because a percentage width or height takes the already stored
 * margin off its result. The absolute position is the parent view's absolute offset plus the
 * relative x or y. clone gives the copy its own margin and padding Rects.
 */
package com.evnotec.inputmethod.newui.entity.data;

import android.graphics.Rect;
import android.text.TextUtils;

import com.evnotec.inputmethod.newui.view.skin.SkinUtils;
import com.evnotec.util.log.Logging;

/**
 * 表示键盘的尺寸数据。
 */
public class DimensData implements Cloneable {

    private float width; // 宽度

    private float height; // 高度

    /**
     * If it contains a percent sign, measureWidth resolves it against the parent width. Otherwise
     * it is read as a fixed size through SkinUtils.getInt.
     */
    private String widthString; // 宽度字符串

    private String heightString; // 高度字符串

    private float minWidth; // 最小宽度

    private float minHeight; // 最小高度

    private String minWidthString; // 最小宽度字符串

    private String minHeightString; // 最小高度字符串

    private Rect margin; // 外边距空间

    private Rect padding; // 内边距

    private float x; // x坐标

    private float y; // y坐标

    private String xString; // x坐标字符串

    private String yString; // y坐标字符串

    /**
     * Set from outside by the parent; never derived here, only added to x in getAbsX.
     */
    private float viewAbsX; // 键盘父视图的绝对x坐标

    private float viewAbsY; // 键盘父视图的绝对y坐标

    private int rowCount; // 行数

    private int columnCount; // 列数

    /**
     * Only set through setMeasured; no measure method in this class changes it.
     */
    private boolean measured; // 是否经过了计算。

    /**
     * Used only when it has exactly four entries; any other length, or null, leaves margin as it
     * was.
     */
    private String[] marginString; // 外边距字符串，依顺序分别为左、上、右、底部。

    private String[] paddingString; // 内边距字符串，依顺序分别为左、上、右、底部。

    private String tag; // 标记

    /**
     * 获取x坐标绝对值
     */
    public float getAbsX() {
        // For example, viewAbsX 100 and x 20 give 120.
        return viewAbsX + x;
    }

    /**
     * 获取y坐标绝对值
     */
    public float getAbsY() {
        return viewAbsY + y;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * 获取高度
     */
    public float getHeight() {
        return this.height;
    }

    /**
     * 获取高度字符串
     */
    public String getHeightString() {
        return heightString;
    }

    public Rect getMargin() {
        return margin;
    }

    public float getMinHeight() {
        return minHeight;
    }

    public String getMinHeightString() {
        return minHeightString;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public String getMinWidthString() {
        return minWidthString;
    }

    public Rect getPadding() {
        return padding;
    }

    public int getRowCount() {
        return rowCount;
    }

    public String getTag() {
        return tag;
    }

    /**
     * 获取键盘容器绝对x坐标值
     */
    public float getViewAbsX() {
        return viewAbsX;
    }

    /**
     * 获取键盘容器绝对y坐标值
     */
    public float getViewAbsY() {
        return viewAbsY;
    }

    /**
     * 获取宽度
     */
    public float getWidth() {
        return this.width;
    }

    /**
     * 获取x坐标
     */
    public float getX() {
        return x;
    }

    /**
     * 获取y坐标
     */
    public float getY() {
        return y;
    }

    public boolean isMeasured() {
        return measured;
    }

    /**
     * 计算 相对于父容器的 x坐标值 大小
     *
     * @param parentWidth 父容器宽度
     *
     * @return true 设置成功；false 设置失败。
     */
    public boolean measureCoordinateX(float parentWidth) {
        // A null xString returns false and leaves x unchanged.
        if (xString != null) {
            x = SkinUtils.calculateDimens(xString, parentWidth);
            // A negative result is still stored in x; it only makes the method report failure.
            return x >= 0;
        }
        return false;
    }

    /**
     * 计算 相对于父容器的 y坐标值 大小
     *
     * @param parentHeight 父容器高度
     *
     * @return true 设置成功；false 设置失败。
     */
    public boolean measureCoordinateY(float parentHeight) {
        if (yString != null) {
            y = SkinUtils.calculateDimens(yString, parentHeight);
            return y >= 0;
        }
        return false;
    }

    /**
     * 计算高度。
     *
     * @param height 总高度
     *
     * @return true 设置成功；false 设置失败。
     */
    public boolean measureHeight(float height) {
        // minHeight is resolved on its own and has no effect on the return value.
        if (minHeightString != null) {
            minHeight = SkinUtils.calculateDimens(minHeightString, height);
        }
        // A null or empty heightString returns false without touching height.
        // DisplayLayoutData.loadNewData then falls back to the space left after the margin.
        if (!TextUtils.isEmpty(heightString)) {
            float h;
            if (heightString.contains("%")) {
                h = SkinUtils.calculateDimens(heightString, height);
                if (margin != null) {
                    // The margin must already be measured for this to apply. For example, if the
                    // percentage resolves to 400 and the top and bottom margins are 10 each, h
                    // becomes 380.
                    h -= margin.top + margin.bottom;
                }
            } else {
                h = SkinUtils.getInt(heightString); // 非百分比，则直接获取尺寸
            }
            setHeight(h);
            return h >= 0;
        }
        return false;
    }


    /**
     * 计算外边距的值。
     *
     * @param width  总宽度
     * @param height 总高度
     */
    public void measureMargin(float width, float height) {
        if (marginString != null && marginString.length == 4) {
            // An existing Rect is reused, so a Rect handed in through setMargin is changed in
            // place.
            if (margin == null) {
                margin = new Rect();
            }
            // 外边距，依顺序分别为左、上、右、底部。
            margin.left = SkinUtils.calculateIntDimens(marginString[0], width);
            // Left and right resolve against the width; top and bottom resolve against the height.
            margin.right = SkinUtils.calculateIntDimens(marginString[2], width);
            margin.top = SkinUtils.calculateIntDimens(marginString[1], height);
            margin.bottom = SkinUtils.calculateIntDimens(marginString[3], height);
        }
    }

    /**
     * 计算内边距的值。
     *
     * @param width  总宽度
     * @param height 总高度
     */
    public void measurePadding(float width, float height) {
        if (paddingString != null && paddingString.length == 4) {
            // As with the margin, a Rect passed to setPadding is overwritten in place rather than
            // replaced.
            if (padding == null) {
                padding = new Rect();
            }
            // 内边距，依顺序分别为左、上、右、底部。
            padding.left = SkinUtils.calculateIntDimens(paddingString[0], width);
            padding.right = SkinUtils.calculateIntDimens(paddingString[2], width);
            padding.top = SkinUtils.calculateIntDimens(paddingString[1], height);
            padding.bottom = SkinUtils.calculateIntDimens(paddingString[3], height);
        }
    }

    /**
     * 计算宽度。
     *
     * @param width 总宽度
     *
     * @return true 设置成功；false 设置失败。
     */
    public boolean measureWidth(float width) {
        if (minWidthString != null) {
            minWidth = SkinUtils.calculateDimens(minWidthString, width);
        }
        if (!TextUtils.isEmpty(widthString)) {
            float w;
            if (widthString.contains("%")) {
                w = SkinUtils.calculateDimens(widthString, width);
                if (margin != null) {
                    w -= margin.left + margin.right;
                }
            } else {
                // The fixed-size branch ignores both the width argument and the margin.
                w = SkinUtils.getInt(widthString); // 非百分比，则直接获取尺寸
            }
            setWidth(w);
            return w >= 0;
        }
        return false;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setHeightString(String heightString) {
        this.heightString = heightString;
    }

    public void setMargin(Rect margin) {
        this.margin = margin;
    }

    public void setMarginString(String[] marginString) {
        this.marginString = marginString;
    }

    public void setMeasured(boolean measured) {
        this.measured = measured;
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    public void setMinHeightString(String minHeightString) {
        this.minHeightString = minHeightString;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public void setMinWidthString(String minWidthString) {
        this.minWidthString = minWidthString;
    }

    public void setPadding(Rect padding) {
        this.padding = padding;
    }

    public void setPaddingString(String[] paddingString) {
        this.paddingString = paddingString;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setViewAbsX(float viewAbsX) {
        this.viewAbsX = viewAbsX;
    }

    public void setViewAbsY(float viewAbsY) {
        this.viewAbsY = viewAbsY;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setWidthString(String widthString) {
        this.widthString = widthString;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setXString(String xString) {
        this.xString = xString;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setYString(String yString) {
        this.yString = yString;
    }

    public void setmColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public String toString() {
        return x + "  " + y + "  " + width + "  " + height + "  " + heightString + " 高度字符串  ";
    }

    @Override
    public DimensData clone() {
        // super.clone copies every field by reference. The strings are immutable, but the
        // marginString and paddingString arrays stay shared between original and copy.
        DimensData ds = null;
        try {
            ds = (DimensData) super.clone();
            if (ds != null) {
                // Rect需要重新clone
                if (this.padding != null) {
                    // A fresh Rect lets measurePadding or measureMargin on the copy run without
                    // altering the original's Rect.
                    ds.padding = new Rect(this.padding);
                }
                if (this.margin != null) {
                    ds.margin = new Rect(this.margin);
                }
            }
        } catch (CloneNotSupportedException e) {
            // should not happen
        }
        // This is null only if CloneNotSupportedException is thrown, which the Cloneable
        // declaration rules out.
        return ds;
    }

    /**
     * 经过缩放计算外边距的值。
     *
     * @param width  总宽度
     * @param height 总高度
     */
    public void measureMargin(float width, float height, float hScale, float vScale) {
        // Same four-entry rule as the unscaled version. hScale goes to the horizontal sides and
        // vScale to the vertical ones.
        if (marginString != null && marginString.length == 4) {
            if (margin == null) {
                margin = new Rect();
            }
            // 外边距，依顺序分别为左、上、右、底部。
            margin.left = SkinUtils.calculateIntDimens(marginString[0], width, hScale);
            margin.right = SkinUtils.calculateIntDimens(marginString[2], width, hScale);
            margin.top = SkinUtils.calculateIntDimens(marginString[1], height, vScale);
            margin.bottom = SkinUtils.calculateIntDimens(marginString[3], height, vScale);
        }
    }

    /**
     * 经过缩放计算内边距的值。
     *
     * @param width  总宽度
     * @param height 总高度
     */
    public void measurePadding(float width, float height, float hScale, float vScale) {
        if (paddingString != null && paddingString.length == 4) {
            if (padding == null) {
                padding = new Rect();
            }
            // 内边距，依顺序分别为左、上、右、底部。
            padding.left = SkinUtils.calculateIntDimens(paddingString[0], width, hScale);
            padding.right = SkinUtils.calculateIntDimens(paddingString[2], width, hScale);
            padding.top = SkinUtils.calculateIntDimens(paddingString[1], height, vScale);
            padding.bottom = SkinUtils.calculateIntDimens(paddingString[3], height, vScale);
        }
    }

    /**
     * 经过缩放计算高度。
     *
     * @param height 总高度
     *
     * @return true 设置成功；false 设置失败。
     */
    public boolean measureHeight(float height, float vScale) {
        if (minHeightString != null) {
            minHeight = SkinUtils.calculateDimens(minHeightString, height, vScale);
        }
        if (!TextUtils.isEmpty(heightString)) {
            float h;
            // The percentage branch resolves against height without vScale; only the fixed-size
            // branch below is multiplied by it.
            if (heightString.contains("%")) {
                h = SkinUtils.calculateDimens(heightString, height);
                if (margin != null) {
                    h -= margin.top + margin.bottom;
                }
            } else {
                // For example, if getInt returns 50 and vScale is 1.5, the height becomes 75.
                h = SkinUtils.getInt(heightString) * vScale;
            }
            setHeight(h);
            return h >= 0;
        }
        return false;
    }

    /**
     * 经过缩放计算宽度。
     *
     * @param width 总宽度
     *
     * @return true 设置成功；false 设置失败。
     */
    public boolean measureWidth(float width, float hScale) {
        if (minWidthString != null) {
            minWidth = SkinUtils.calculateDimens(minWidthString, width, hScale);
        }
        if (!TextUtils.isEmpty(widthString)) {
            float w;
            // As in the height case, hScale is applied only to fixed sizes, not to percentages.
            if (widthString.contains("%")) {
                w = SkinUtils.calculateDimens(widthString, width);
                if (margin != null) {
                    w -= margin.left + margin.right;
                }
            } else {
                w = SkinUtils.getInt(widthString) * hScale; // 非百分比，则直接获取尺寸
            }
            // This logs on every call, whatever the outcome.
            Logging.i("CellKeyData", " width: " + w);
            setWidth(w);
            return w >= 0;
        }
        return false;
    }
}
