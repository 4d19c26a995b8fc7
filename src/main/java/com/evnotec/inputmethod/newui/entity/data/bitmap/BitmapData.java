/*
 * Describes one skin image and turns it into a Bitmap for the subclasses' getDrawable.
 * createBitmap asks loadImageObject for an ImageObject. loadImageObject looks first in the
 * SkinImageManager cache by source name, then tries the files listed by buildCandidatePaths in
 * order and takes the first that decodes; createImageObject attaches the zoom ratio from the
 * current layout info. createBitmap then cuts a region when mRectStrings is set and scales by that
 * ratio. The setters fill the fields from parsed values, and toIniString writes the set or
 * non-default ones back as key entries.
 */
package com.evnotec.inputmethod.newui.entity.data.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evnotec.inputmethod.newui.entity.data.BaseInfo;
import com.evnotec.inputmethod.newui.entity.data.LayoutInfo;
import com.evnotec.inputmethod.newui.view.skin.SkinImageManager;
import com.evnotec.inputmethod.newui.view.skin.SkinManager;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;
import com.evnotec.util.BitmapUtils;
import com.evnotec.util.Iniable;
import com.evnotec.util.RectUtil;

import java.io.File;
import java.util.ArrayList;

public abstract class BitmapData implements Iniable {
    /**
     * Numeric codes 0 to 5 map to NORMAL, COVER, TILE, TILE_9_PATCH, LEFT and RIGHT in declaration
     * order; create and getValue convert between the codes and the constants.
     */
    public static enum BitmapDataType {
        /**
         * 普通
         */
        NORMAL,
        /**
         * 填充
         */
        COVER,
        /**
         * 平铺
         */
        TILE,
        /**
         * 九宫格
         */
        TILE_9_PATCH,
        LEFT,
        RIGHT;

        /**
         * Any code outside 1 to 5, including 0 and negative numbers, yields NORMAL.
         */
        public static BitmapDataType create(final int type) {
            switch (type) {
            case 1:
                return COVER;
            case 2:
                return TILE;
            case 3:
                return TILE_9_PATCH;
            case 4:
                return LEFT;
            case 5:
                return RIGHT;
            }
            return NORMAL;
        }

        public static int getValue(final BitmapDataType type) {
            // A null type is written as 0, the same code as NORMAL.
            if (type == null) {
                return 0;
            }
            int typeValue = 0;
            switch (type) {
            case NORMAL:
                typeValue = 0;
                break;
            case COVER:
                typeValue = 1;
                break;
            case TILE:
                typeValue = 2;
                break;
            case TILE_9_PATCH:
                typeValue = 3;
                break;
            case LEFT:
                typeValue = 4;
                break;
            case RIGHT:
                typeValue = 5;
                break;
            }
            return typeValue;
        }
    }

    /**
     * A loaded bitmap plus how it was found. mOrientationType is 1 for a portrait request, 2 when
     * a landscape request was met from the first half of the candidate list, and 3 when it fell
     * back to a later path or to the cached portrait image. mRatio is the scale createBitmap
     * applies, and mInBigCache is set when the bitmap came from the cache.
     */
    public static class ImageObject {
        public boolean mInBigCache;
        public int mOrientationType;
        public Bitmap mBitmap;
        public float mRatio;

        public ImageObject(int type, Bitmap bitmap, float ratio) {
            mOrientationType = type;
            mBitmap = bitmap;
            mRatio = ratio;
            mInBigCache = false;
        }
    }

    /**
     * Ratios within this distance of 1 are treated as needing no scaling.
     */
    public static final float MIN_SCALE_PRECISION = 0.01f;
    /**
     * toIniString writes ALPHA only when mAlpha differs from this value.
     */
    protected static final int ALPHA_DEFAULT = 255;

    protected String mSrcName;
    protected Rect mRect;
    protected BitmapDataType mImgType;
    protected int mAlpha = 255;
    protected Rect mPadding;

    /**
     * 目标密度
     */
    protected int mDensity = 240;
    /**
     * Four dimension strings for left, top, width and height, resolved against the loaded bitmap's
     * size in createBitmap. When they are set, they replace mRect.
     */
    protected String[] mRectStrings;
    protected String mTag;

    private ImageObject loadImageObject(Context context, String rootPath, boolean isHorizontal, int density) {
        /* 先按名称从大缓存中获取 */
        ImageObject imgObj = SkinImageManager.getInstance().getImageByName(mSrcName, isHorizontal);
        // A cache hit for the requested orientation is returned as it is and marked as cached.
        if (imgObj != null) {
            imgObj.mInBigCache = true;
            return imgObj;
        }

        // The list size is 2, 4 or 8, always even, which the half-way splits below rely on.
        ArrayList<String> paths = buildCandidatePaths(isHorizontal, density, rootPath);
        int size = paths.size();

        if (isHorizontal) {

            /* 从大缓存获取竖屏图像 */
            imgObj = SkinImageManager.getInstance().getImageByName(mSrcName, false);
            if (imgObj != null) {
                // When a cached portrait image exists, only the first half of the paths is tried.
                // If none of them decodes, the cached portrait image is reused and marked with
                // orientation 3.
                int vIndex = size / 2;
                int i = 0;
                Bitmap bitmap = null;
                for (; i < vIndex; i++) {
                    bitmap = BitmapUtils.createBitmapForPath(context, paths.get(i), density);
                    if (bitmap != null) {
                        return createImageObject(bitmap, i, 2);
                    }
                }
                imgObj.mOrientationType = 3;
                imgObj.mInBigCache = true;
                return imgObj;
            } else {// 依次从候选路径加载，前半为横屏目录
                // Without a cached portrait image, every path is tried in order. Without
                // dependOnDefault, the first half comes from getDrawableDir(true) and is marked 2,
                // and the second half comes from getDrawableDir(false) and is marked 3.
                for (int i = 0; i < size; i++) {
                    Bitmap bitmap = BitmapUtils.createBitmapForPath(context, paths.get(i), density);
                    if (bitmap != null) {
                        int orientation = 3;
                        if (i < size / 2) {
                            orientation = 2;
                        }
                        return createImageObject(bitmap, i, orientation);
                    }
                }
            }
        } else {
            // A portrait request tries its paths in order and marks any image found with
            // orientation 1.
            for (int i = 0; i < size; i++) {
                String path = paths.get(i);
                Bitmap bitmap = BitmapUtils.createBitmapForPath(context, path, density);
                if (bitmap != null) {
                    return createImageObject(bitmap, i, 1);
                }
            }
        }

        // Null when neither the cache nor any candidate path gives a bitmap.
        return null;
    };

    public abstract Drawable getDrawable(Context context, String rootPath, boolean isHorizontal, int density);

    /**
     * 根据已有数据创建功能图片
     */
    protected Bitmap createBitmap(Context context, String rootPath, boolean isHorizontal, int density) {
        Bitmap bitmap = null;
        boolean inCache = false;
        ImageObject imgObj = loadImageObject(context, rootPath, isHorizontal, density);
        if (imgObj != null) {
            inCache = imgObj.mInBigCache;
            // Without a region, the whole loaded bitmap is used and inCache keeps the loaded flag.
            if (mRectStrings == null) {
                bitmap = imgObj.mBitmap;
            } else {
                // The full image is put into the cache under mSrcName before cutting. inCache is
                // therefore forced to true, and the source is never recycled here.
                inCache = true;
                /* 取矩形区域 */
                SkinImageManager.getInstance().addImageByName(mSrcName, imgObj, imgObj.mOrientationType);
                // mRect is rebuilt from the strings on every call, replacing any value set through
                // setRect.
                mRect = new Rect();
                mRect.left = SkinUtils.calculateIntDimens(mRectStrings[0], imgObj.mBitmap.getWidth());
                mRect.top = SkinUtils.calculateIntDimens(mRectStrings[1], imgObj.mBitmap.getHeight());
                mRect.right = SkinUtils.calculateIntDimens(mRectStrings[2], imgObj.mBitmap.getWidth());
                mRect.bottom = SkinUtils.calculateIntDimens(mRectStrings[3], imgObj.mBitmap.getHeight());
                // right and bottom act as width and height for Bitmap.createBitmap and are clamped
                // to what remains past left and top. For example, a 100-pixel-wide image with left
                // 30 and right 90 gets width 70, covering x from 30 to 100.
                int curWidth = imgObj.mBitmap.getWidth() - mRect.left;
                int curHeight = imgObj.mBitmap.getHeight() - mRect.top;
                if (mRect.right > curWidth) {
                    mRect.right = curWidth;
                }
                if (mRect.bottom > curHeight) {
                    mRect.bottom = curHeight;
                }
                bitmap = Bitmap.createBitmap(imgObj.mBitmap, mRect.left, mRect.top, mRect.right, mRect.bottom);
            }
        }
        // bitmap is non-null only when imgObj was loaded, so imgObj is never read as null here.
        // Scaling happens when the ratio differs from 1 by more than 0.01: 1.5 scales, 1.005 does
        // not.
        if (bitmap != null && Math.abs(imgObj.mRatio - 1.0f) > MIN_SCALE_PRECISION) {
            Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, imgObj.mRatio);
            // The unscaled bitmap is recycled only when scaling produced a new object and the
            // bitmap did not come from the cache or go into it.
            if (bitmap != scaledBitmap && !inCache) {
                bitmap.recycle();
            }
            bitmap = scaledBitmap;
        }
        return bitmap;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public int getDensity() {
        return mDensity;
    }

    public BitmapDataType getImageType() {
        return mImgType;
    }

    public Rect getPadding() {
        // Created lazily, so the result is never null. Once this has been called, toIniString
        // writes a PADDING entry even if all sides are zero.
        if (mPadding == null) {
            mPadding = new Rect();
        }

        return mPadding;
    }

    public String getSrcName() {
        return mSrcName;
    }

    public String getTag() {
        return mTag;
    }

    public void setAlpha(int mAlpha) {
        this.mAlpha = mAlpha;
    }

    public void setDensity(int mDensity) {
        this.mDensity = mDensity;
    }

    public void setImageType(int type) {
        mImgType = BitmapDataType.create(type);
    }

    public void setPadding(int[] padding) {
        // Null or empty input keeps the current padding.
        if (padding == null || padding.length <= 0) {
            return;
        }
        // Values follow the left, top, right, bottom order, and missing ones fall back: right
        // copies left and bottom copies top. So [4, 8] gives left 4, top 8, right 4, bottom 8, and
        // [4] gives 4 on every side. Each value passes through SkinUtils.calculateIntDimens.
        mPadding = new Rect();
        mPadding.left = SkinUtils.calculateIntDimens(padding[0]); // 第一个为left
        if (padding.length >= 2) {
            mPadding.top = SkinUtils.calculateIntDimens(padding[1]); // 第2个为top
        } else {
            mPadding.top = mPadding.left;
        }

        if (padding.length >= 3) {
            mPadding.right = SkinUtils.calculateIntDimens(padding[2]); // 第3个为right
        } else {
            mPadding.right = mPadding.left;
        }

        if (padding.length >= 4) {
            mPadding.bottom = SkinUtils.calculateIntDimens(padding[3]); // 第4个为bottom
        } else {
            mPadding.bottom = mPadding.top;
        }
    }

    public void setRect(int[] rect) {
        if (rect == null) {
            return;
        }

        mRect = new Rect();

        // The switch falls through from the last given value down to left, so length 2 sets only
        // left and top. Values are stored raw, without SkinUtils conversion. A length of 0 or more
        // than 4 reaches default and leaves an all-zero Rect.
        switch (rect.length) {
        case 4:
            mRect.bottom = rect[3];
        case 3:
            mRect.right = rect[2];
        case 2:
            mRect.top = rect[1];
        case 1:
            mRect.left = rect[0];
        default:
            break;
        }
    }

    public void setRectStrings(String[] rectStrings) {
        mRectStrings = rectStrings;
    }

    public void setSrcName(String srcName) {
        mSrcName = srcName;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public String toIniString() {
        StringBuffer properties = new StringBuffer();
        // Entries are appended only for fields that are set or differ from the default. IMG_TYPE
        // is written as its numeric code from getValue.
        if (mImgType != null) {
            SkinUtils.stringMerge(properties, "IMG_TYPE", String.valueOf(BitmapDataType.getValue(mImgType)));
        }

        if (mSrcName != null) {
            SkinUtils.stringMerge(properties, "SRC", mSrcName);
        }

        if (mRect != null) {
            SkinUtils.stringMerge(properties, "RECT", RectUtil.rectToString(mRect));
        }

        if (ALPHA_DEFAULT != mAlpha) {
            SkinUtils.stringMerge(properties, "ALPHA", mAlpha + "");
        }
        if (mPadding != null) {
            SkinUtils.stringMerge(properties, "PADDING", RectUtil.rectToString(mPadding));
        }
        return properties.toString();
    }

    private ArrayList<String> buildCandidatePaths(boolean isHorizontal, int density, String rootPath) {
        SkinManager sm = SkinManager.getInstance();
        BaseInfo info = sm.getLayoutInfo();

        boolean dependOnDefault = false;
        String layoutId = null;
        // dependOnDefault and layoutId are read only when the layout info is a LayoutInfo;
        // otherwise the extra layout-directory paths are skipped.
        if (info instanceof LayoutInfo) {
            dependOnDefault = ((LayoutInfo) info).dependOnDefault();
            layoutId = info.getId();
        }

        String matchedDrawablePath = null;
        String defaultDrawablePath = null;
        if (info != null) {
            matchedDrawablePath = info.getMatchedResDir();
            defaultDrawablePath = info.getDefaultResDir();
        }

        ArrayList<String> paths = new ArrayList<String>();
        // For landscape, when dependOnDefault holds, four paths under rootPath/layoutId come
        // first, followed by four under rootPath. Each group lists getDrawableDir(true) matched,
        // getDrawableDir(true) default, getDrawableDir(false) matched, then getDrawableDir(false)
        // default. Portrait uses only its own directory pair in each group, giving two or four
        // paths.
        if (isHorizontal) {
            String defaultDir = null;
            if (dependOnDefault) {
                defaultDir = rootPath + File.separator + layoutId;
                paths.add(SkinUtils.getIniFilePath(defaultDir, SkinUtils.getDrawableDir(isHorizontal), matchedDrawablePath, density, mSrcName));
                paths.add(SkinUtils.getIniFilePath(defaultDir, SkinUtils.getDrawableDir(isHorizontal), defaultDrawablePath, density, mSrcName));
                paths.add(SkinUtils.getIniFilePath(defaultDir, SkinUtils.getDrawableDir(!isHorizontal), matchedDrawablePath, density, mSrcName));
                paths.add(SkinUtils.getIniFilePath(defaultDir, SkinUtils.getDrawableDir(!isHorizontal), defaultDrawablePath, density, mSrcName));
            }

            paths.add(SkinUtils.getIniFilePath(rootPath, SkinUtils.getDrawableDir(isHorizontal), matchedDrawablePath, density, mSrcName));
            paths.add(SkinUtils.getIniFilePath(rootPath, SkinUtils.getDrawableDir(isHorizontal), defaultDrawablePath, density, mSrcName));
            paths.add(SkinUtils.getIniFilePath(rootPath, SkinUtils.getDrawableDir(!isHorizontal), matchedDrawablePath, density, mSrcName));
            paths.add(SkinUtils.getIniFilePath(rootPath, SkinUtils.getDrawableDir(!isHorizontal), defaultDrawablePath, density, mSrcName));
        } else {
            String defaultDir = null;
            if (dependOnDefault) {
                defaultDir = rootPath + File.separator + layoutId;
                paths.add(SkinUtils.getIniFilePath(defaultDir, SkinUtils.getDrawableDir(isHorizontal), matchedDrawablePath, density, mSrcName));
                paths.add(SkinUtils.getIniFilePath(defaultDir, SkinUtils.getDrawableDir(isHorizontal), defaultDrawablePath, density, mSrcName));
            }

            paths.add(SkinUtils.getIniFilePath(rootPath, SkinUtils.getDrawableDir(isHorizontal), matchedDrawablePath, density, mSrcName));
            paths.add(SkinUtils.getIniFilePath(rootPath, SkinUtils.getDrawableDir(isHorizontal), defaultDrawablePath, density, mSrcName));
        }

        return paths;
    }

    private ImageObject createImageObject(Bitmap bitmap, int idx, int orientation) {
        SkinManager sm = SkinManager.getInstance();
        BaseInfo info = sm.getLayoutInfo();
        // Without layout info the ratio stays 0. Otherwise odd indexes, which buildCandidatePaths
        // fills with default-directory paths, take the default zoom ratio, and even indexes take
        // the matched ratio.
        float ratio = 0f;
        if (info != null) {
            ratio = idx % 2 == 1 ? info.getZoomRatioRelDefaultRes() : info.getZoomRatioRelMatchedRes();
        }
        return new ImageObject(orientation, bitmap, ratio);
    }
}
