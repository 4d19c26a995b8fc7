/*
 * Combines several child BitmapData into one layered image. getDrawable asks each non-null child
 * for its drawable, drops null results, stacks the rest in a CoverDrawable, and returns null when
 * nothing is left. toIniString adds an IMG_SET line that names the children by tag.
 */
package com.evnotec.inputmethod.newui.entity.data.bitmap;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class CoverBitmapData extends BitmapData {
    private BitmapData[] bitmapDatas;

    public CoverBitmapData(BitmapData[] bitmapDatas) {
        setInnerBitmapDatas(bitmapDatas);
    }

    public CoverBitmapData() {
    }

    @Override
    public Drawable getDrawable(Context context, String rootPath, boolean isHorizontal, int density) {

        // Only the children are drawn; this object's own source image is not loaded.
        if (bitmapDatas == null || bitmapDatas.length == 0) {
            return null;
        }
        ArrayList<Drawable> drawables = new ArrayList<Drawable>();
        for (BitmapData bitmapData : bitmapDatas) {
            if (bitmapData == null) {
                continue;
            }
            Drawable drawable = bitmapData.getDrawable(context, rootPath, isHorizontal, density);
            if (drawable != null) {
                drawables.add(drawable);
            }
        }
        if (drawables.isEmpty()) {
            return null;
        }
        // Children keep their array order, so later ones are drawn on top.
        Drawable[] dra = drawables.toArray(new Drawable[0]);
        return new CoverDrawable(dra);
    }

    public void setInnerBitmapDatas(BitmapData[] bitmapDatas) {
        this.bitmapDatas = bitmapDatas;
    }

    @Override
    public String toIniString() {
        StringBuffer str = new StringBuffer();
        String baseData = super.toIniString();
        if (baseData != null) {
            str.append(baseData);
        }
        if (bitmapDatas != null) {
            str.append("IMG_SET");
            str.append("=");
            for (BitmapData bit : bitmapDatas) {
                if (bit == null) {
                    continue;
                }
                str.append(bit.getTag());
                str.append(',');
            }
            // Drops the comma after the last tag. When every child is null the line stays
            // "IMG_SET=", because the last character is then '='.
            int i = str.length();
            if (str.charAt(i - 1) == ',') {
                str.delete(i - 1, i);
            }
            str.append('\n');
        }
        return str.toString();
    }

}
