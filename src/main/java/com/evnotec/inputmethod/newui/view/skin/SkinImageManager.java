/*
 * Process-wide holder for skin image objects and ready drawables. init creates it, and getInstance
 * returns null before init. Image objects are stored under the file name plus a priority digit.
 * Drawables are stored under the path plus 1 for non-detailed or 2 for detailed. Layout images
 * come from the layout data getter held by SkinManager, which can fill the drawable cache through
 * putLayoutImageToCache. clear empties both maps.
 */
package com.evnotec.inputmethod.newui.view.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evnotec.inputmethod.newui.entity.data.bitmap.BitmapData.ImageObject;
import com.evnotec.inputmethod.newui.entity.data.bitmap.CropDrawable;

import java.util.TreeMap;

public class SkinImageManager {

    private static SkinImageManager instance;

    private Context context;

    private TreeMap<String, ImageObject> imageObjects;

    private TreeMap<String, Drawable> drawableCache;

    private SkinImageManager(Context context) {
        this.context = context;
        imageObjects = new TreeMap<String, ImageObject>();
        drawableCache = new TreeMap<String, Drawable>();
    }

    public static SkinImageManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new SkinImageManager(context);
        }
    }

    /**
     * Keeps the first object per priority and lets priority 3 win over the others. Adding "bg" at
     * 3 removes "bg1" and "bg2" and stores "bg3"; after that, adds of "bg" at any priority are
     * ignored.
     */
    public void addImageByName(String fileName, ImageObject imageObject, int priority) {
        TreeMap<String, ImageObject> imageObjects = this.imageObjects;
        ImageObject temp = imageObjects.get(fileName + priority);
        if (temp != null) {
            return;
        }
        temp = imageObjects.get(fileName + "3");
        if (temp != null) {
            return;
        }
        if (priority == 3) {
            imageObjects.remove(fileName + "2");
            imageObjects.remove(fileName + "1");
            imageObjects.put(fileName + "3", imageObject);
        } else {
            imageObjects.put(fileName + priority, imageObject);
        }
    }

    public void clear() {
        imageObjects.clear();
        drawableCache.clear();
    }

    public Drawable createCropDrawable(Bitmap bitmap, Rect crop) {
        return new CropDrawable(context, bitmap, crop);
    }

    public Drawable getContactImage() {
        return getSkinImage("IMAGE_CONTACT", false);
    }

    /**
     * Looks up priority 2 when the flag is true and 1 otherwise, falling back to the priority 3
     * entry.
     */
    public ImageObject getImageByName(String fileName, boolean priority) {
        if (fileName == null) {
            return null;
        }
        String key;
        if (priority) {
            key = fileName + "2";
        } else {
            key = fileName + "1";
        }
        TreeMap<String, ImageObject> imageObjects = this.imageObjects;
        if (imageObjects == null) {
            return null;
        }
        ImageObject imageObject = imageObjects.get(key);
        if (imageObject == null) {
            imageObject = imageObjects.get(fileName + "3");
        }
        return imageObject;
    }

    public Drawable getLayoutImage(String path, boolean detailed) {
        ImageDataGetter imageGetter = SkinManager.getInstance().getLayoutDataGetter();
        if (imageGetter == null) {
            return null;
        }
        return imageGetter.getImage(path, detailed);
    }

    /**
     * Returns null on a miss; keys match putLayoutImageToCache, so "bg" detailed is "bg2".
     */
    public Drawable getLayoutImageFromCache(String path, boolean detailed) {
        String key;
        if (detailed) {
            key = path + "2";
        } else {
            key = path + "1";
        }
        return drawableCache.get(key);
    }

    public Drawable getSkinImage(String path, boolean detailed) {
        return getLayoutImage(path, detailed);
    }

    /**
     * Null drawables and null or empty paths are not cached.
     */
    public void putLayoutImageToCache(String path, boolean detailed, Drawable drawable) {
        if (TextUtils.isEmpty(path) || drawable == null) {
            return;
        }
        String key;
        if (detailed) {
            key = path + "2";
        } else {
            key = path + "1";
        }
        drawableCache.put(key, drawable);
    }

}
