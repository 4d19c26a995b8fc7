package com.evnotec.inputmethod.newui.view.draw.impl;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.display.interfaces.IPageArea;

import java.util.List;

/**
 * Draws the keys of one page of a paged area, each followed by a divider, or draws the whole area
 * through the base drawing when no page is set. With a page set, keys from the page's start index
 * up to its end index are taken in order from the area's full key list and spread over its rows.
 * Each row draws a leading divider and then its keys. The page comes from setPageNo, and the
 * default of -1 selects the base drawing.
 */
public class PageAreaDrawing extends AreaDrawing {

    /**
     * M page no.
     */
    protected int mPageNo = -1;

    @Override
    protected void drawContent(Canvas canvas, int shadowColor) {
        // A negative page number, including the default -1, falls back to the base drawing.
        if (mPageNo >= 0) {
            // 处理AreaPage
            IPageArea pageArea = (IPageArea) mArea;
            // The start index is inclusive and the end index exclusive. index runs across all
            // rows, so each row continues where the previous one stopped.
            int index = pageArea.getPageStart(mPageNo);
            int endIndex = pageArea.getPageEnd(mPageNo);
            List<Key> keys = mArea.getTotalKey();
            for (int i = 0; i < pageArea.getRowCount(mPageNo); i++) {
                // Rows past the page's last key are not visited, so no leading divider is drawn
                // for them.
                if (index >= endIndex) {
                    break;
                }
                // Divider style and dimensions are looked up by row index alone, not by page.
                StyleData dividerStyleData = pageArea.getDividerStyle(i);
                DimensData dividerDimensData = pageArea.getDividerDimens(i);
                DimensData dimensData = pageArea.getDimens();
                Rect padding = dimensData.getPadding();
                int paddingLeft = padding != null ? padding.left : 0;
                // The leading divider is placed at the area's left padding, or at 0 without
                // padding, whatever the row's layout type.
                drawDivider(canvas, dividerStyleData, dividerDimensData,
                        paddingLeft, mArea.getSeparatorLayoutType(i), shadowColor);
                int k = 0;
                // A row draws at most its key count for this page and stops early when the page's
                // keys run out.
                while (k < pageArea.getKeyCount(i, mPageNo)) {
                    if (index >= endIndex) {
                        break;
                    }
                    Key key = keys.get(index);
                    key.draw(canvas);
                    dimensData = key.getDimens();
                    Rect margin = dimensData.getMargin();
                    // Horizontal rows place the divider after the key's right edge plus its right
                    // margin; vertical rows and any other type place it below the key's bottom
                    // edge plus its bottom margin.
                    switch (mArea.getSeparatorLayoutType(i)) {
                        case HORIZONTAL: {
                            int marginRight = margin != null ? margin.right : 0;
                            drawDivider(
                                    canvas,
                                    dividerStyleData,
                                    dividerDimensData,
                                    dimensData.getX() + dimensData.getWidth() + marginRight,
                                    AreaData.LayoutType.HORIZONTAL, shadowColor);
                            break;
                        }

                        case VERTICAL:
                        default: {
                            int marginBottom = margin != null ? margin.bottom : 0;
                            drawDivider(
                                    canvas,
                                    dividerStyleData,
                                    dividerDimensData,
                                    dimensData.getY() + dimensData.getHeight() + marginBottom,
                                    AreaData.LayoutType.VERTICAL, shadowColor);
                            break;
                        }
                    }
                    k++;
                    index++;
                }
            }
        } else {
            super.drawContent(canvas, shadowColor);
        }
    }

    /**
     * Sets the page no.
     *
     * @param pageNo the new page no
     * @description 设置需要呈现的分页编号
     * @ClassName: PageAreaDrawing
     */
    public void setPageNo(int pageNo) {
        // The new page takes effect on the next drawContent; -1 or any other negative value
        // returns to the unpaged drawing.
        mPageNo = pageNo;
    }
}
