/*
 * Draws an area and then overlays fade bands on its top and bottom edges to show that more keys
 * lie beyond the visible region. draw runs the base area drawing first, then drawFade, which asks
 * canDragDown and canDragUp whether keys are hidden above the first visible row or below the last
 * one. Each band is either a style image stretched to its bounds or a vertical gradient rectangle.
 * The gradient paints and shaders are built once on the first fade pass and reused, and both bands
 * share one matrix that is reset for each band.
 */
package com.evnotec.inputmethod.newui.view.draw.impl;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.display.impl.CombinationArea;

import java.util.List;

/**
 * 具有渐变效果的区域绘制类，它的实现有一定的特殊性 一个是较不通用，另一个是可能在其它场合有所改型和变化
 *
 * @ClassName: CombinationAreaDrawing
 */
public class CombinationAreaDrawing extends AreaDrawing {

    /**
     * Fade paints.
     */
    protected Paint mFadeUpPaint, mFadeDownPaint;

    /**
     * Fade shaders.
     */
    protected Shader mFadeUpShader, mFadeDownShader;

    /**
     * M matrix.
     */
    protected Matrix mFadeMatrix;

    /**
     * Draw fade.
     *
     * @param canvas the canvas
     * @ClassName: CombinationAreaDrawing
     * @description 绘制渐变效果
     */

    private void drawFade(Canvas canvas) {
        // The area must be a CombinationArea, because the fade styles and dimensions come only
        // from that subtype.
        CombinationArea mArea = (CombinationArea) this.mArea;
        StyleData fadeUpStyleData = mArea.getFadeUpStyleData();
        DimensData fadeUpDimensData = mArea.getFadeUpDimensData();

        StyleData fadeDownStyleData = mArea.getFadeDownStyleData();
        DimensData fadeDownDimensData = mArea.getFadeDownDimensData();

        // Both fade styles are required even when only one band would be visible; if either is
        // missing, nothing is drawn and the paints are not created.
        if (fadeUpStyleData == null || fadeDownStyleData == null) {
            return;
        }

        // canDown controls the top band and canUp the bottom band: content that can still be
        // dragged down has keys hidden above, and content that can be dragged up has keys hidden
        // below.
        boolean canUp = canDragUp();
        boolean canDown = canDragDown();
        DimensData dimens = mArea.getDimens();

        int colorFade = fadeUpStyleData.getBgColor();
        int color = fadeDownStyleData.getBgColor();

        // Paints, shaders and the matrix are created only on the first pass, so later changes to
        // the fade colors do not rebuild the gradients.
        if (mFadeUpPaint == null || mFadeDownPaint == null) {
            mFadeUpPaint = new Paint();
            mFadeDownPaint = new Paint();
            mFadeMatrix = new Matrix();
            if (colorFade != 0) {
                // The gradient runs through a unit-tall local space from the style color forced
                // opaque to the same color fully transparent; for example, 0x80FF0000 becomes
                // 0xFFFF0000 fading to 0x00FF0000. The matrix later stretches it to the band
                // height.
                mFadeUpShader = new LinearGradient(0, 0, 0, 1, colorFade | 0xFF000000, colorFade & 0x00FFFFFF,
                        Shader.TileMode.CLAMP);
                mFadeUpPaint.setShader(mFadeUpShader);
                mFadeUpPaint.setXfermode(null);
            } else {
                // With a zero color, the band paints opaque black fading to transparent under
                // DST_OUT, which removes the content beneath in proportion to the gradient alpha
                // instead of painting a color over it.
                mFadeUpShader = new LinearGradient(0, 0, 0, 1, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
                mFadeUpPaint.setShader(mFadeUpShader);
                mFadeUpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
            // The bottom band follows the same two cases with its own color.
            if (color != 0) {
                mFadeDownShader = new LinearGradient(0, 0, 0, 1, color | 0xFF000000, color & 0x00FFFFFF, Shader.TileMode.CLAMP);
                mFadeDownPaint.setShader(mFadeDownShader);
                mFadeDownPaint.setXfermode(null);
            } else {
                mFadeDownShader = new LinearGradient(0, 0, 0, 1, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
                mFadeDownPaint.setShader(mFadeDownShader);
                mFadeDownPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
        }

        int count=canvas.getSaveCount();
        if (canDown) {
            // The top band is drawn only while keys are hidden above; a style image takes priority
            // over the gradient and is stretched to the fade-up bounds.
            Drawable img = fadeUpStyleData.getImage();
            if (img != null) {
                img.setBounds((int) fadeUpDimensData.getX(), (int) fadeUpDimensData.getY(), (int) (fadeUpDimensData.getX() + fadeUpDimensData.getWidth()),
                        (int) (fadeUpDimensData.getY() + fadeUpDimensData.getHeight()));
                img.draw(canvas);
            } else {
                // The unit gradient is scaled to the band height and then moved to the band
                // origin, so it is opaque at the top edge and transparent at the bottom.
                mFadeMatrix.setScale(1, fadeUpDimensData.getHeight());
                mFadeMatrix.postTranslate(fadeUpDimensData.getX(),
                        fadeUpDimensData.getY());
                mFadeUpShader.setLocalMatrix(mFadeMatrix);
                canvas.drawRect((int) fadeUpDimensData.getX(), (int) fadeUpDimensData.getY(),
                        (int) (fadeUpDimensData.getX() + fadeUpDimensData.getWidth()), (int) (fadeUpDimensData.getY() + fadeUpDimensData.getHeight()),
                        mFadeUpPaint);
            }
        }
        if (canUp) {
            // The bottom band is drawn only while keys are hidden below, again preferring a style
            // image.
            Drawable img = fadeDownStyleData.getImage();
            if (img != null) {
                int left=(int) fadeDownDimensData.getX();
                int right=(int) (fadeDownDimensData.getX() + fadeDownDimensData.getWidth());
                // The image band is pinned to the lower edge: its top is the fade-down y plus the
                // area height minus the band height, so y 0, area 200 and band 30 give a top of
                // 170.
                int top=(int) (fadeDownDimensData.getY() + dimens.getHeight() - fadeDownDimensData.getHeight());
                int bottom=(int) (top + fadeDownDimensData.getHeight());
                img.setBounds(left, top, right, bottom);
                img.draw(canvas);
            } else {
                mFadeMatrix.setScale(1, fadeDownDimensData.getHeight());
                // Rotating the scaled gradient by 180 degrees makes it span from 0 up to minus the
                // band height. Translating it to the area's bottom edge then leaves it opaque at
                // the bottom and transparent toward the content.
                mFadeMatrix.postRotate(180);
                mFadeMatrix.postTranslate(fadeDownDimensData.getX(),
                        dimens.getY() + dimens.getHeight());
                mFadeDownShader.setLocalMatrix(mFadeMatrix);
                int left=(int) fadeDownDimensData.getX();
                // The gradient rectangle ends at the area's bottom, measured from the area y
                // rather than the fade-down y.
                int top=(int) (dimens.getY() + dimens.getHeight() - fadeDownDimensData.getHeight());
                int right=(int) (fadeDownDimensData.getX() + fadeDownDimensData.getWidth());
                int bottom=(int) (dimens.getY() + dimens.getHeight());
                canvas.drawRect(left, top, right, bottom, mFadeDownPaint);
            }
        }
        // Returns the canvas to the save depth recorded before the bands were drawn.
        canvas.restoreToCount(count);
    }

    @Override
    public void draw(Canvas canvas) {
        // Fades are drawn after the base content so that they lie over the keys.
        super.draw(canvas);
        drawFade(canvas);
    }

    /**
     * Can drag down.
     *
     * @return true, if successful
     * @ClassName: CombinationAreaDrawing
     * @description 是否可以向下拉伸，校正在向下拉伸道顶端问题
     */

    public boolean canDragDown() {
        // With no keys there is nothing to scroll in either direction.
        int count = mArea.getTotalKeyCount();
        if (count == 0) {
            return false;
        }
        List<Key> keys = mArea.getTotalKey();
        int index = mArea.getKeyStartIndex();
        // A first visible index above zero means earlier keys are off screen. At index zero, the
        // first key still counts as hidden when its y is negative, meaning it is partly scrolled
        // above the top. A negative index returns false.
        if (index > 0) {
            return true;
        } else if (index == 0) {
            Key key = keys.get(index);
            DimensData dimens = key.getDimens();
            if (dimens.getY() < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Can drag up.
     *
     * @return true, if successful
     * @ClassName: CombinationAreaDrawing
     * @description 是否可以向上拉伸，校正在向上拉伸道顶端问题
     */
    public boolean canDragUp() {
        int totalNum = mArea.getTotalKeyCount();
        if (totalNum == 0) {
            return false;
        }
        DimensData dimens = mArea.getDimens();
        // The lower limit is the area height minus its bottom padding; for example, 200 minus 10
        // gives 190.
        int maxY = (int) dimens.getHeight();
        Rect padding = dimens.getPadding();
        if (padding != null) {
            maxY -= padding.bottom;
        }
        List<Key> keys = mArea.getTotalKey();
        int index = mArea.getKeyEndIndex();

        // An end index inside the key list means later keys are not shown yet.
        if (index < totalNum && index >= 0) {
            return true;
        } else if (index == totalNum) {
            // When the end index equals the key count, the last key decides. A key at y 150 with
            // height 50 has its bottom at 200, which is beyond 190, so dragging up is still
            // possible. A bottom at or above the limit returns false, and so does any end index
            // above the count.
            Key key = keys.get(index - 1);
            DimensData ddimens = key.getDimens();
            int bottom = (int) (ddimens.getY() + ddimens.getHeight());

            if (bottom <= maxY) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

}
