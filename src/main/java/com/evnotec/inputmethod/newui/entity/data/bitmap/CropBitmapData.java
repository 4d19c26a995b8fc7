/*
 * Loads the skin image through the base createBitmap and hands it, together with a crop rectangle,
 * to a CropDrawable. The rectangle is either set directly or filled from up to four dimension
 * strings in setRectZ(String[]). That method writes into the rectangle already held rather than
 * creating a new one.
 */
package com.evnotec.inputmethod.newui.entity.data.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

/**
 * 切图
 * 
 */
public class CropBitmapData extends BitmapData {
    /**
     * 切图矩形
     */
    private Rect cropRect;

    /**
     * 最终需要切图的资源String数组
     */
    private String[] cropStrings;;

    /**
     * The string slots map to left, right, top and bottom, unlike the left, top, right, bottom
     * order of BitmapData.setRect. Each is resolved against a base of 0. The values go into the
     * existing cropRect, so a rectangle must be set through setRectZ(Rect) first.
     */
    private void applyCropStrings() {
        if (cropStrings != null) {
            cropRect.left = SkinUtils.calculateIntDimens(cropStrings[0], 0f);
            cropRect.right = SkinUtils.calculateIntDimens(cropStrings[1], 0f);
            cropRect.top = SkinUtils.calculateIntDimens(cropStrings[2], 0f);
            cropRect.bottom = SkinUtils.calculateIntDimens(cropStrings[3], 0f);
        }
    }

    @Override
    public Drawable getDrawable(Context context, String rootPath, boolean isHorizontal, int density) {
        // The bitmap is null when no image is found, and it is passed on as it is.
        Bitmap bitmap = createBitmap(context, rootPath, isHorizontal, density);
        return new CropDrawable(context, bitmap, cropRect);

    }

    /**
     * Returns the live rectangle, not a copy.
     */
    public Rect getRectZ() {
        return cropRect;
    }

    public void setRectZ(Rect cropRect) {
        this.cropRect = cropRect;
    }

    // 解析切图
    public void setRectZ(String[] strings) {
        if (strings == null || strings.length == 0) {
            return;
        }
        // The switch falls through to copy the given strings into a four-slot array. Missing slots
        // stay null, and more than four strings leave all four slots null.
        cropStrings = new String[4];
        switch (strings.length) {
        case 4:
            cropStrings[3] = strings[3];
        case 3:
            cropStrings[2] = strings[2];
        case 2:
            cropStrings[1] = strings[1];
        case 1:
            cropStrings[0] = strings[0];
        default:
            break;
        }
        applyCropStrings();
    }

    @Override
    public String toIniString() {
        // Starts from the base entries, skipping a null result.
        StringBuffer str = new StringBuffer();
        String bString = super.toIniString();
        if (bString != null) {
            str.append(bString);
        }
        if (cropStrings != null) {

        }
        return str.toString();
    };

}
