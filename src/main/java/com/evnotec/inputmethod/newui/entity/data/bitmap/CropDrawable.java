/*
 * Wraps a source bitmap and, on every bounds change, rebuilds an inner bitmap drawable from
 * BitmapUtils.handleCutBitmap given the source, the new bounds size and the crop rectangle.
 * Drawing and opacity go to that inner drawable, so until bounds are first set, draw paints
 * nothing and getOpacity returns 0 (PixelFormat.UNKNOWN). Alpha and color filter are kept in
 * fields so each rebuilt inner drawable gets them again.
 */
package com.evnotec.inputmethod.newui.entity.data.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evnotec.util.BitmapUtils;

public class CropDrawable extends Drawable {
    private Context context;
    private BitmapDrawable drawable;
    private int alpha;
    private ColorFilter colorFilter;
    private Bitmap bitmap;

    private Rect cropRect;

    public CropDrawable(Context context, Bitmap bitmap, Rect cropRect) {
        this.context = context;
        this.bitmap = bitmap;
        // clipToBounds changes the caller's Rect in place; a null rect becomes the full bitmap, so
        // the bitmap must be non-null here.
        this.cropRect = clipToBounds(bitmap, cropRect);
        // -1 marks alpha as never set, so onBoundsChange leaves the inner drawable's own alpha
        // alone until setAlpha is called.
        alpha = -1;
        colorFilter = null;
    }

    /**
     * Only clamps each edge to the bitmap, e.g. (-5, 10, 300, 50) on a 200x100 bitmap becomes (0,
     * 10, 200, 50); it does not reorder edges.
     */
    private Rect clipToBounds(Bitmap bitmap, Rect rect) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (rect == null) {
            return new Rect(0, 0, bitmapWidth, bitmapHeight);
        }
        rect.left = (rect.left < 0 ? 0 : rect.left);
        rect.top = (rect.top < 0 ? 0 : rect.top);
        rect.right = (rect.right > bitmapWidth ? bitmapWidth : rect.right);
        rect.bottom = (rect.bottom > bitmapHeight ? bitmapHeight : rect.bottom);
        return rect;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) drawable.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return drawable != null ? drawable.getOpacity() : 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The old inner drawable's bitmap is taken before replacement so it can be recycled, but
        // never when it is the source bitmap, which later bounds changes still read.
        Bitmap drawableBitmap = drawable == null ? null : BitmapUtils.drawableToBitmap(drawable);
        int width = bounds.width();
        int height = bounds.height();
        Bitmap newBitmap = BitmapUtils.handleCutBitmap(this.bitmap, width, height, cropRect);
        if (drawableBitmap != null && drawableBitmap != this.bitmap)
            drawableBitmap.recycle();
        drawable = BitmapUtils.createBitmapDrawable(context, newBitmap);
        drawable.setBounds(bounds);
        // A color filter is always re-applied, even null, while alpha only is once it has been
        // set.
        if (alpha >= 0) drawable.setAlpha(alpha);
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (drawable != null) drawable.setAlpha(this.alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        colorFilter = cf;
        if (drawable != null)
            drawable.setColorFilter(colorFilter);
    }

}
