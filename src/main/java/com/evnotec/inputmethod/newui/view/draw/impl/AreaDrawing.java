/*
 * Draws one keyboard area: setData casts its input to IArea, and measure sizes the background rect
 * at the origin. draw paints the background (image, else fill colour, then border), then the keys
 * from the area's start index up to its end index, row by row. A divider is drawn after each key.
 * Each row's separator layout decides whether the divider is placed at an x position past the key
 * or at a y position below it.
 */
package com.evnotec.inputmethod.newui.view.draw.impl;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evnotec.inputmethod.newui.draw.PaintCreator;
import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.display.interfaces.IArea;
import com.evnotec.inputmethod.newui.view.draw.DrawingUtils;
import com.evnotec.inputmethod.newui.view.draw.interfaces.ViewDrawing;

import java.util.List;

/**
 * 区域
 */

public class AreaDrawing implements ViewDrawing {

    /**
     * Set by setData, which must run before draw.
     */
    protected IArea mArea;

    protected Rect mBackgroundBound = new Rect();
    protected RectF mBackgroundBoundF = new RectF();

    @Override
    public void draw(Canvas canvas) {
        drawBackground(canvas, -1);
        drawContent(canvas, -1);
    }

    /**
     * 绘制background
     */
    protected void drawBackground(Canvas canvas, int alpha) {
        StyleData styleData = mArea.getBackStyle();
        if (styleData != null) {
            Paint boundPaint = PaintCreator.getPaint();
            // Two radius values are read by index, so the style must provide at least two.
            float[] r = styleData.getBorderRadius();
            // An image takes precedence; the fill colour is used only when drawImage returns
            // false, and the border is drawn either way.
            if (!DrawingUtils.drawImage(canvas, styleData.getImage(), mBackgroundBound, alpha)) {
                DrawingUtils.drawColor(canvas, boundPaint, styleData.getBgColor(),
                        mBackgroundBoundF, r[0], r[1], alpha);

            }
            DrawingUtils.drawBorder(canvas, boundPaint, styleData.getBorderColor(), mBackgroundBoundF, r[0], r[1]);
        }
    }

    /**
     * 绘制按键信息
     */
    protected void drawContent(Canvas canvas, int alpha) {

        int currentStartKeyIndex = mArea.getKeyStartIndex();
        int currentEndKeyIndex = mArea.getKeyEndIndex();
        List<Key> totalKeys = mArea.getTotalKey();

        // The key index carries across rows and both loops stop at the end index: rows of 3 and 2
        // keys from index 0 walk keys 0-2, then 3-4.
        for (int i = 0; i < mArea.getRowCount() && currentStartKeyIndex < currentEndKeyIndex; i++) {
            StyleData separatorStyle = mArea.getDividerStyle(i);
            DimensData separatorDimens = mArea.getDividerDimens(i);

            for (int j = 0; j < mArea.getKeyCount(i) && currentStartKeyIndex < currentEndKeyIndex; j++, currentStartKeyIndex++) {
                Key key = totalKeys.get(currentStartKeyIndex);
                key.draw(canvas);
                DimensData keyDimens = key.getDimens();
                Rect margin = keyDimens.getMargin();
                // Every key gets a divider, the last key of a row included.
                switch (mArea.getSeparatorLayoutType(i)) {
                    case HORIZONTAL:
                        int interval = margin != null ? margin.right : 0;

                        // Key x 40, width 60 and right margin 4 place the divider at x = 104.
                        int x = (int) (keyDimens.getX() + keyDimens.getWidth() + interval);
                        drawDivider(canvas, separatorStyle, separatorDimens, x,
                                AreaData.LayoutType.HORIZONTAL, alpha);
                        break;
                    default:
                        interval = margin != null ? margin.bottom : 0;

                        int y = (int) (keyDimens.getY() + keyDimens.getHeight() + interval);
                        drawDivider(canvas, separatorStyle, separatorDimens, y, AreaData.LayoutType.VERTICAL,
                                alpha);
                        break;
                }
            }
        }
    }

    /**
     * 绘制分割线
     */
    protected void drawDivider(Canvas canvas, StyleData style, DimensData dimens, float position,
                               AreaData.LayoutType layoutType, int alpha) {
        if (style != null) {
            float[] r = style.getBorderRadius();

            int l = 0, t = 0, right = 0, bottom = 0;
            // Divider dimensions are read whenever a style exists, so a styled row needs them.
            int width = (int) dimens.getWidth();
            int height = (int) dimens.getHeight();
            Rect rect = mArea.getDimens().getPadding();
            switch (layoutType) {
                case HORIZONTAL:
                    // t is still 0 here, so left equals the position; top comes from the area's
                    // top padding.
                    l = (int) position + t;
                    right = l + width;
                    t = rect != null ? rect.top : t;
                    bottom = t + height;
                    break;
                default:
                    // In vertical layout, left comes from the area's left padding and top from the
                    // position.
                    int leftPadding = rect != null ? rect.left : l;
                    l = l + leftPadding;
                    right = l + width;

                    t = (int) position + t;
                    bottom = t + height;
                    break;
            }

            // Margins shrink the rect: position 100, width 2, height 40, top padding 8 and left
            // margin 1 give (101, 8) to (102, 48).
            Rect margin = dimens.getMargin();
            if (margin != null) {
                l += margin.left;
                t += margin.top;
                right -= margin.right;
                bottom -= margin.bottom;
            }

            if (!DrawingUtils.drawImage(canvas, style.getImage(), l, t, right, bottom, alpha)) {
                DrawingUtils.drawColor(canvas, PaintCreator.getPaint(), style.getBgColor(),
                        new RectF(l, t, right, bottom), r[0], r[1], alpha);
            }
        }
    }

    /**
     * The float rect starts at (0, 0) and is rounded into the integer Rect used for image drawing.
     */
    public void measure(DimensData dd) {
        mBackgroundBoundF.left = 0;
        mBackgroundBoundF.top = 0;
        mBackgroundBoundF.right = mBackgroundBoundF.left + dd.getWidth();
        mBackgroundBoundF.bottom = mBackgroundBoundF.top + dd.getHeight();

        mBackgroundBoundF.round(mBackgroundBound);
    }

    @Override
    public void setData(Object data) {
        mArea = (IArea) data;
        measure(mArea.getDimens());
    }
}
