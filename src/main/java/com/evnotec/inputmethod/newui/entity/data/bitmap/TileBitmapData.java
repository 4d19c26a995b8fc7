/*
 * Loads the bitmap through the inherited createBitmap and returns a BitmapDrawable that tiles on
 * both axes with one mode chosen by a numeric code. Codes 1, 2 and 3 select REPEAT, MIRROR and
 * CLAMP, and any other code leaves the mode null so no tiling is set. tileModeToCode turns the
 * mode back into its code for the INI output.
 */
package com.evnotec.inputmethod.newui.entity.data.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evnotec.inputmethod.newui.view.skin.SkinUtils;
import com.evnotec.util.BitmapUtils;

public class TileBitmapData extends BitmapData {

    private TileMode tileMode;

    private TileMode tileModeFromCode(int code) {
        switch (code) {
            case 3:
                return TileMode.CLAMP;
            case 2:
                return TileMode.MIRROR;
            case 1:
                return TileMode.REPEAT;
            default:
                return null;
        }
    }

    @Override
    public Drawable getDrawable(Context context, String theme, boolean hasNightMode, int textSizeStep) {
        Bitmap bitmap = createBitmap(context, theme, hasNightMode, textSizeStep);
        BitmapDrawable drawable = BitmapUtils.createBitmapDrawable(context, bitmap);
        // Both null checks are needed: the bitmap helper may return null, and an unset mode would
        // otherwise be passed in.
        if (drawable != null && tileMode != null) {
            drawable.setTileModeXY(tileMode, tileMode);
        }
        return drawable;
    }

    public void setTileMode(int mode) {
        this.tileMode = tileModeFromCode(mode);
    }

    @Override
    public String toIniString() {
        StringBuffer sb = new StringBuffer();
        String base = super.toIniString();
        if (base != null) sb.append(base);
        // The tile code is stored under the X_DIVS key, and nothing is written when no mode is
        // set.
        if (tileMode != null)
            SkinUtils.stringMerge(sb, "X_DIVS", "" + tileModeToCode(tileMode));
        return sb.toString();
    }

    private int tileModeToCode(TileMode tileMode) {
        // Null maps to 0, which tileModeFromCode maps back to null, so an unset mode survives a
        // round trip.
        if (tileMode == null) return 0;
        switch (tileMode) {
            case REPEAT:
                return 1;
            case MIRROR:
                return 2;
            case CLAMP:
                return 3;
            default:
                return 0;
        }
    }

}
