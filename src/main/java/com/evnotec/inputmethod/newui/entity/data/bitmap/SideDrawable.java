/*
 * Wraps another drawable and, when its bounds change, narrows the width so it matches the wrapped
 * drawable's intrinsic aspect ratio at the given height, pinned to the left or right edge by the
 * image type. Drawing, alpha and color filter go straight to the wrapped drawable, and opacity is
 * always TRANSLUCENT. The intrinsic size is read once at construction, so later changes in the
 * wrapped drawable do not show.
 */
package com.evnotec.inputmethod.newui.entity.data.bitmap;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SideDrawable extends Drawable {

    private Drawable drawable;
    private BitmapData.BitmapDataType imgType;
    private int intrinsicHeight;
    private int intrinsicWidth;

    public SideDrawable(Drawable drawable, BitmapData.BitmapDataType imgType) {
        if (drawable == null) {
            throw new NullPointerException("the drawable can not be null");
        }
        this.drawable = drawable;
        this.imgType = imgType;
        // Drawables report -1 when they have no intrinsic size, so the max keeps the stored values
        // at least -1.
        intrinsicWidth = intrinsicHeight = -1;
        intrinsicWidth = Math.max(intrinsicWidth, drawable.getIntrinsicWidth());
        intrinsicHeight = Math.max(intrinsicHeight, drawable.getIntrinsicHeight());
    }


    /**
     * Width is height / intrinsicHeight * intrinsicWidth, e.g. intrinsic 20x40 and bounds height
     * 80 give 40, so LEFT sets right = left + 40. It is 0 when either height is 0, and types other
     * than LEFT and RIGHT keep the bounds unchanged.
     */
    private void adjustBoundsForSide(Rect bounds) {
        int height = bounds.bottom - bounds.top;
        float f = intrinsicHeight != 0 && height != 0 ?
                (float) (height / (intrinsicHeight * 1.0)) * intrinsicWidth : 0;
        if (imgType != null) {
            switch (imgType) {
                case LEFT:
                    bounds.right = (int) (bounds.left + f);
                    break;
                case RIGHT:
                    bounds.left = (int) (bounds.right - f);
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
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
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The received Rect is changed in place before the wrapped drawable gets it.
        adjustBoundsForSide(bounds);
        drawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

}
