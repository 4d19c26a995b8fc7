/*
 * Builds a TileNinePatchDrawable from the loaded bitmap, its div pairs and a scale mode, instead
 * of the parent's standard nine-patch. An axis with no divs gets one pair covering its full
 * length. The INI output adds SCALE_MODE after everything the parent writes.
 */
package com.evnotec.inputmethod.newui.entity.data.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

public class TileNinePatchBitmapData extends NinePatchBitmapData {

    private int scaleMode;

    @Override
    public Drawable getDrawable(Context context, String theme, boolean hasNightMode, int textSizeStep) {
        Bitmap bitmap = createBitmap(context, theme, hasNightMode, textSizeStep);
        // Unlike the parent, a missing bitmap yields a null drawable right away.
        if (bitmap == null) return null;
        int[] xDivs = calculateAndScaleDivs(mXDivsStr);
        // {0, width} marks the whole width as one range; the height gets the same below.
        xDivs = xDivs == null ? new int[]{0, bitmap.getWidth()} : xDivs;
        int[] yDivs = calculateAndScaleDivs(mYDivsStr);
        yDivs = yDivs == null ? new int[]{0, bitmap.getHeight()} : yDivs;
        TileNinePatchDrawable.TileNinePatchChunk tileNinePatchChunk = new TileNinePatchDrawable.TileNinePatchChunk(bitmap.getWidth(),
                bitmap.getHeight(), xDivs, yDivs);
        return new TileNinePatchDrawable(context, bitmap, tileNinePatchChunk, scaleMode);
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    /**
     * Codes for setScaleMode, passed unchanged to TileNinePatchDrawable; an unset field is 0,
     * TILE_TILE.
     */
    public static class ScaleMode {

        public static final int TILE_TILE = 0;

        public static final int SCALE_TILE = 1;

        public static final int TILE_SCALE = 2;

        public static final int SCALE_SCALE = 3;
    }

    @Override
    public String toIniString() {
        StringBuffer sb = new StringBuffer();
        String base = super.toIniString();
        if (base != null) sb.append(base);
        // SCALE_MODE is always written, even when it is the default 0.
        SkinUtils.stringMerge(sb, "SCALE_MODE", String.valueOf(scaleMode));
        return sb.toString();
    }
}
