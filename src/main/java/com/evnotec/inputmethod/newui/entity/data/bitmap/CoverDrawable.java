/*
 * Draws a stack of drawables in array order, so the last one ends up on top, and gives all of them
 * the same bounds. The intrinsic size is the largest among the layers and is computed once in the
 * constructor. Alpha and the back color filter go to every layer except the last, while
 * setColorFilter tints only the last, so the top layer is styled apart from the ones below it.
 */
package com.evnotec.inputmethod.newui.entity.data.bitmap;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 多层叠加绘制的Drawable
 * 
 */
public class CoverDrawable extends Drawable {
    private Drawable[] drawables;
    private int intrinsicWidth;
    private int intrinsicHeight;

    public CoverDrawable(Drawable[] dra) {
        // A null or empty array is refused with NullPointerException, so later code can always
        // index the last layer.
        if (dra == null || dra.length == 0) {
            throw new NullPointerException("the drawables can not be null");
        }
        drawables = dra;
        // Starting at -1 keeps -1, the Drawable value for no intrinsic size, when no layer reports
        // a size.
        intrinsicWidth = -1;
        intrinsicHeight = -1;
        for (Drawable d : drawables) {
            intrinsicWidth = Math.max(intrinsicWidth, d.getIntrinsicWidth());
            intrinsicHeight = Math.max(intrinsicHeight, d.getIntrinsicHeight());
        }

    }

    @Override
    public void draw(Canvas canvas) {
        for (Drawable d : drawables) {
            d.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the layers are.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for (Drawable d : drawables) {
            d.setBounds(bounds);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        int i = drawables.length;
        // With a single layer this loop does nothing.
        for (int j = 0; j < (i - 1); j++) {
            drawables[j].setAlpha(alpha);
        }
    }

    /**
     * 背景Drawable设置的BitmapData的颜色滤镜
     * 
     * @param cf
     */
    public void setBackColorFilter(ColorFilter cf) {
        int i = drawables.length;
        for (int j = 0; j < (i - 1); j++) {
            drawables[j].setColorFilter(cf);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawables[drawables.length - 1].setColorFilter(cf);
    }

}
