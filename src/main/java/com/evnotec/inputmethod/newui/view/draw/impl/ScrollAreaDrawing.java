/*
 * Draws the keys of one scroll page of a scrolling area, each followed by a divider. The scroll
 * page set by setPageNo, 0 by default, selects a start and end index in the area's full key list.
 * Keys in that range are drawn in order across the page's rows, and each row starts with a divider
 * at the left padding. Unlike the paged drawing, there is no fallback to the base drawing.
 */
package com.evnotec.inputmethod.newui.view.draw.impl;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.display.interfaces.IScrollArea;

import java.util.List;

/**
 * 用于绘制横向滑动控件的绘制类，它的绘制和一般控件不同
 * 只能绘制按键的一部分
 *
 * @ClassName: ScrollAreaDrawing
 */
public class ScrollAreaDrawing extends AreaDrawing {

    /**
     * M page no.
     */
    protected int mPageNo;

    @Override
    protected void drawContent(Canvas canvas, int shadowColor) {
        // 处理AreaPage
        IScrollArea pageArea = (IScrollArea) mArea;
        // The start index is inclusive and the end index exclusive. index carries over between
        // rows, so the rows consume keys in sequence.
        int index = pageArea.getScrollPageStart(mPageNo);
        int endIndex = pageArea.getScrollPageEnd(mPageNo);
        List<Key> keys = mArea.getTotalKey();
        for (int i = 0; i < pageArea.getRowCount(mPageNo); i++) {
            // Once the page's keys are drawn, the remaining rows are skipped entirely, including
            // their leading dividers.
            if (index >= endIndex) {
                break;
            }
            StyleData dividerStyleData = pageArea.getDividerStyle(i);
            DimensData dividerDimensData = pageArea.getDividerDimens(i);
            DimensData dimensData = pageArea.getDimens();
            Rect padding = dimensData.getPadding();
            int paddingLeft = padding != null ? padding.left : 0;
            // The leading divider uses the area's left padding, or 0 without padding, for every
            // layout type.
            drawDivider(canvas, dividerStyleData, dividerDimensData,
                    paddingLeft, mArea.getSeparatorLayoutType(i), shadowColor);
            int k = 0;

            // Each row draws up to its key count for this page, and its divider style is chosen by
            // row index only.
            while (k < pageArea.getKeyCount(i, mPageNo)) {
                if (index >= endIndex) {
                    break;
                }
                Key key = keys.get(index);
                key.draw(canvas);
                dimensData = key.getDimens();
                Rect margin = dimensData.getMargin();
                // Horizontal rows place the divider at the key's right edge plus its right margin;
                // vertical and other types place it at the key's bottom edge plus its bottom
                // margin.
                switch (mArea.getSeparatorLayoutType(i)) {
                    case HORIZONTAL: {
                        int marginRight = margin != null ? margin.right : 0;
                        drawDivider(canvas,
                                dividerStyleData, dividerDimensData,
                                dimensData.getX() + dimensData.getWidth() + marginRight,
                                AreaData.LayoutType.HORIZONTAL, shadowColor);
                        break;
                    }

                    case VERTICAL:
                    default: {
                        int marginBottom = margin != null ? margin.bottom : 0;
                        drawDivider(canvas,
                                dividerStyleData, dividerDimensData,
                                dimensData.getY() + dimensData.getHeight() + marginBottom,
                                AreaData.LayoutType.VERTICAL, shadowColor);
                        break;
                    }
                }
                k++;
                index++;
            }
        }
    }

    /**
     * Sets the page no.
     *
     * @param pageNo the new page no
     * @description 设置滚动条目页码
     * @ClassName: ScrollAreaDrawing
     */

    public void setPageNo(int pageNo) {
        // The next drawContent reads this value and passes it unchanged to the scroll area's page
        // lookups.
        mPageNo = pageNo;
    }

}
