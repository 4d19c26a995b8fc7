/*
 * Static helpers that decode Android bitmaps from files, assets, streams, URLs and content URIs,
 * shrink large images by sampling, then scale, crop, recolor and wrap the results as drawables.
 * The fit-to-size path runs handleCutBitmap through getSuitRatio and zoomBitmap, then
 * processCutWork picks a crop origin and getSuitBitmap, bitmapCrop and corpBitmap copy the region
 * out. Many methods signal failure by returning null or their unchanged input, and callers compare
 * references to tell whether a new bitmap was made. changeBitmapColor, scaleExpressionBitmap and
 * getSuitDrawable(Context, Bitmap, String) may recycle the bitmap passed in, so callers must not
 * reuse it afterwards. The class holds no mutable state, only constants.
 */
package com.evnotec.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.evnotec.inputmethod.newui.view.skin.SkinUtils;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.speechrecognizer.DisplayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

@SuppressWarnings("WeakerAccess")
public class BitmapUtils {

    /**
     * These dots-per-inch values match Android's low, medium and high screen density buckets.
     */
    public static final int DENSITY_LOW = 120;
    public static final int DENSITY_MEDIUM = 160;
    public static final int DENSITY_HIGH = 240;

    public static final int DENSITY_DEFAULT = DENSITY_MEDIUM;
    /**
     * Two numbers joined by 'x'. The getSuitDrawable overloads that take no resolution use this
     * value.
     */
    public static final String MENU_IMAGE_DEF_RESOLUTION = "800x480";

    /**
     * Crops the bitmap with corpBitmap and wraps the result. If the crop runs out of memory, the
     * original bitmap is wrapped instead.
     */
    public static Drawable DrawableCrop(Context context, Bitmap bitmap, int x, int y, int width, int height) {
        return createBitmapDrawable(context, corpBitmap(bitmap, x, y, width, height));
    }

    /**
     * A value of -1 turns off either limit. Example: a 1000x600 image with minSideLength 100 and
     * no pixel limit gives initialSize 1 and upperBound min(10, 6) = 6, so it returns 6. A pixel
     * limit alone returns ceil(sqrt(w*h/max)). If upperBound falls below the pixel-based size, the
     * pixel-based size wins.
     */
    private static int computeRawSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        final double height = options.outHeight;
        final double width = options.outWidth;
        final int initialSize = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(width * height / maxNumOfPixels));
        final int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(width / minSideLength), Math.floor(height / minSideLength));
        if (upperBound < initialSize) {
            return initialSize;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else {
            return minSideLength == -1 ? initialSize : upperBound;
        }
    }

    public static Bitmap bitmapCrop(Bitmap bitmap, int x, int y, int width, int height) {
        return corpBitmap(bitmap, x, y, width, height);
    }

    /**
     * Every pixel that is not fully transparent (0x00000000) is replaced by the given color, so
     * only the alpha shape of the input survives. The input is recycled before the new bitmap is
     * allocated, so the caller loses it even when null is returned on out-of-memory.
     */
    public static Bitmap changeBitmapColor(Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++, i++) {
                int px = bitmap.getPixel(x, y);
                if (px != Color.TRANSPARENT) {
                    px = color;
                }
                pixels[i] = px;
            }
        }
        // Pixels were copied into the array first, so the source can be freed here to make room
        // for the new ARGB_8888 bitmap.
        bitmap.recycle();
        try {
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError err) {
            return null;
        }
    }

    public static Drawable cloneDrawable(Drawable sourceDrawable) {
        if (sourceDrawable == null) {
            return null;
        }
        // Drawables built from the same constant state share their underlying data, such as the
        // bitmap.
        Drawable.ConstantState state = sourceDrawable.getConstantState();
        return state.newDrawable();
    }

    /**
     * Raw sizes of 8 or less round up to a power of two (e.g. 7 becomes 8, 3 becomes 4). Larger
     * sizes round up to a multiple of 8 (e.g. 10 becomes (10 + 7) / 8 * 8 = 16).
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeRawSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Copies the region starting at (x, y) with the given size into the top-left of a new RGB_565
     * bitmap, which has no alpha channel. On out-of-memory it returns base itself, uncropped.
     */
    public static Bitmap corpBitmap(Bitmap base, int x, int y, int width, int height) {
        Bitmap output;
        try {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            return base;
        }
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, 0 + width, 0 + height);
        final Rect src = new Rect(x, y, x + width, y + height);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // A radius of 0 makes this a plain opaque rectangle. The SRC_IN draw that follows keeps
        // source pixels only where the destination is already covered, so painting this first lets
        // the whole region show.
        canvas.drawRoundRect(rectF, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(base, src, rect, paint);
        return output;
    }

    public static BitmapDrawable createBitmapDrawable(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // The (Resources, Bitmap) constructor is looked up by reflection. If the lookup or
                // the call throws, the bitmap-only constructor is used instead.
                Constructor<BitmapDrawable> constructor = BitmapDrawable.class.getConstructor(Resources.class, Bitmap.class);
                return constructor.newInstance(context.getResources(), bitmap);
            } catch (Exception ex) {
                return new BitmapDrawable(bitmap);
            }
        } else {
            return null;
        }
    }

    public static Bitmap createBitmapForPath(Context context, String basePath, int type) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            // type 1 loads from the assets, anything else from the file system
            if (type == 1) {
                AssetManager am = context.getAssets();
                in = am.open(basePath);
            } else {
                in = new FileInputStream(basePath);
            }
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException ex) {
        } catch (OutOfMemoryError oom) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        return bitmap;
    }

    public static Bitmap createBitmapFromFile(String filePath) {
        try {
            return BitmapFactory.decodeFile(filePath);
        } catch (OutOfMemoryError oom) {
            return null;
        }
    }

    /**
     * Decodes in two passes. The first reads only the image bounds. The second decodes at a sample
     * size that keeps the result near 128*128 pixels. Example: a 1024x768 file gives
     * ceil(sqrt(786432 / 16384)) = 7, which rounds to 8, so the decode is 128x96.
     */
    public static Bitmap createFitBitmapFromFile(String fileName) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            options.inSampleSize = computeSampleSize(options, -1, 128 * 128);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(fileName, options);
        } catch (OutOfMemoryError oom) {
            return null;
        }
    }

    /**
     * Uses the same reflection-with-fallback pattern as createBitmapDrawable. Returns null for a
     * null bitmap or on out-of-memory.
     */
    public static NinePatchDrawable createNinePatchDrawable(Context context, Bitmap bitmap, byte[] chunk, Rect padding, String srcName) {
        if (bitmap != null) {
            try {
                Constructor<NinePatchDrawable> constructor = NinePatchDrawable.class.getConstructor(Resources.class, Bitmap.class, byte[].class, Rect.class, String.class);
                return constructor.newInstance(context.getResources(), bitmap, chunk, padding, srcName);
            } catch (Exception ex) {
                return new NinePatchDrawable(bitmap, chunk, padding, srcName);
            } catch (OutOfMemoryError oom) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static Drawable drawableCrop(Context context, Drawable base, int x, int y, int width, int height) {
        Bitmap bitmap = drawableToBitmap(base);
        Bitmap bitmap2 = corpBitmap(bitmap, x, y, width, height);
        return createBitmapDrawable(context, bitmap2);
    }

    /**
     * Only a BitmapDrawable gives a bitmap back, and it is the drawable's own instance, not a
     * copy. Any other kind of drawable gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }
        return null;
    }

    public static long getBitmapBytes(int width, int height) {
        // Counts 16 bits, or 2 bytes, per pixel, so 100x50 gives 10000. The Bitmap overload below
        // uses this count whatever the bitmap's actual config is.
        return ((width * height) * 16L) / 8L;
    }

    /**
     * The stream is decoded but not closed here. The caller owns it and must close it.
     */
    public static BitmapDrawable getBitmapDrawable(Context context, InputStream in) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        return createBitmapDrawable(context, bitmap);
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        Bitmap bmp = null;
        try {
            bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception ex) {
            bmp = null;
        } catch (OutOfMemoryError oom) {
            bmp = null;
        }
        return bmp;
    }

    /**
     * A bitmap drawable is sampled at the center of its own bitmap. Any other drawable is drawn
     * into a 4x4 scratch bitmap and pixel (2, 2) is read. Alpha is kept unless the drawable
     * reports itself opaque.
     */
    public static int getCenterColorFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return Color.TRANSPARENT;
        }
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(4, 4,
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // This overwrites the drawable's bounds, and the caller sees the change.
            drawable.setBounds(0, 0, 4, 4);
            drawable.draw(canvas);
            int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            bitmap.recycle();
            return pixel;
        }
    }

    public static Bitmap getSuitBitmap(int x, int y, Bitmap bmpSource, int width, int height) {
        return bitmapCrop(bmpSource, x, y, width, height);
    }

    /**
     * Uses the padding's left and top as the crop origin. Its right and bottom are ignored.
     */
    public static Drawable getSuitDrawable(Context ctx, Rect padding, Drawable srcDrawable, int width, int height) {
        return drawableCrop(ctx, srcDrawable, padding.left, padding.top, width, height);
    }

    /**
     * Scales by getSuitRatio, which returns the larger of the two axis ratios for ordinary sizes,
     * so the scaled image covers the target on both axes. The excess is then cut from one axis.
     * Example: 800x480 into 400x300 gives ratios 0.5 and 0.625, so it scales by 0.625 to 500x300
     * and cuts 100 from the width.
     */
    public static Bitmap handleCutBitmap(Bitmap base, int width, int height, Rect padding) {
        int oldWidth = base.getWidth(), oldHeight = base.getHeight();
        float ratio = getSuitRatio(oldWidth, oldHeight, width, height);
        Bitmap scalBitmap = zoomBitmap(base, ratio);
        Rect scaledPadding = new Rect((int) (padding.left * ratio), (int) (padding.top * ratio),
                (int) (padding.right * ratio), (int) (padding.bottom * ratio));
        int padWidth = (scaledPadding.right - scaledPadding.left), padHeight = (scaledPadding.bottom - scaledPadding.top);
        int margin1 = 0, margin2 = 0;
        int cutWidth = 0;
        boolean bvertical = true;
        // If the width already fits exactly, the height holds the excess, so the cut runs
        // vertically with margins from the top and bottom padding. The margins use the unscaled
        // padding and the original size.
        if (width == scalBitmap.getWidth()) {
            margin1 = padding.top + 1;
            margin2 = oldHeight - padding.bottom + 1;
            cutWidth = scalBitmap.getHeight() - height;
        } else {
            margin1 = padding.left + 1;
            margin2 = oldWidth - padding.right + 1;
            cutWidth = scalBitmap.getWidth() - width;
            bvertical = false;
        }
        // A zero excess means scaling alone reached the target, and the scaled bitmap is returned
        // without cropping.
        if (cutWidth == 0) {
            return scalBitmap;
        }
        return processCutWork(scalBitmap, width, height, scaledPadding, padWidth, padHeight, margin1, margin2, cutWidth, bvertical);
    }

    public static Drawable handleCutDrawable(Context ctx, Drawable srcDrawable, int width, int height, Rect padding) {
        Bitmap bitmap = drawableToBitmap(srcDrawable);
        Bitmap dest = handleCutBitmap(bitmap, width, height, padding);
        // Identity here means no new bitmap was produced, so the original drawable is handed back
        // rather than a new wrapper.
        if (dest == bitmap) {
            return srcDrawable;
        }
        return createBitmapDrawable(ctx, dest);
    }

    public static boolean hasSameBitmap(Drawable a, Drawable b) {
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof BitmapDrawable && b instanceof BitmapDrawable) {
            // Compares bitmap references, not pixel contents.
            return ((BitmapDrawable) a).getBitmap() == ((BitmapDrawable) b).getBitmap();
        }
        return false;
    }

    public static Bitmap loadBitmapFromUrl(String path) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            URL url = new URL(path);
            URLConnection connection = url.openConnection();
            // Connect and read timeouts are each 20 seconds. A bad URL, an I/O failure or
            // out-of-memory all return null, and the finally block still closes the stream.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError oom) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
        return bitmap;
    }

    /**
     * padWidth, the scaled span between the padding edges, is compared with the target width on
     * both cut axes. This picks one of three crop offsets along the cut axis.
     */
    public static Bitmap processCutWork(Bitmap base, float width, float height, Rect padding, int padWidth, int padHeight,
                                        int margin1, int margin2, int cutWidth, boolean bvertical) {
        Bitmap result = null;
        if (padWidth < width) {
            if (margin1 == 0) {
                result = getSuitBitmap(0, 0, base, (int) width, (int) height);
            } else if (margin2 == 0) {
                if (!bvertical) {
                    result = getSuitBitmap(cutWidth, 0, base, (int) width, (int) height);
                } else {
                    result = getSuitBitmap(0, cutWidth, base, (int) width, (int) height);
                }
            } else {
                if (!bvertical) {
                    // The excess is split in proportion to the two margins. Example: cutWidth 100,
                    // margin1 101, margin2 301 gives 100 * 101 / 402 = 25 with integer division.
                    result = getSuitBitmap((cutWidth * margin1) / (margin1 + margin2), 0, base, (int) width, (int) height);
                } else {
                    result = getSuitBitmap(0, (cutWidth * margin1) / (margin1 + margin2), base, (int) width, (int) height);
                }
            }
        } else if (padWidth > width) {
            if (margin1 == 0) {
                result = getSuitBitmap(0, 0, base, (int) width, (int) height);
            } else if (margin2 == 0) {
                if (!bvertical) {
                    result = getSuitBitmap(cutWidth, 0, base, (int) width, (int) height);
                } else {
                    result = getSuitBitmap(0, cutWidth, base, (int) width, (int) height);
                }
            } else {
                // The margins are taken out of the excess first, and the rest is split by the same
                // ratio and added after margin1.
                int offset = cutWidth - margin1 - margin2;
                if (!bvertical) {
                    result = getSuitBitmap(margin1 + (offset * margin1) / (margin2 + margin1), 0, base, (int) width, (int) height);
                } else {
                    result = getSuitBitmap(0, margin1 + (offset * margin1) / (margin2 + margin1), base, (int) width, (int) height);
                }
            }
        } else {
            // When the padded span equals the target, the crop starts at the scaled padding's left
            // edge. Vertical mode also starts at its top edge.
            if (!bvertical) {
                result = getSuitBitmap(padding.left, 0, base, (int) width, (int) height);
            } else {
                result = getSuitBitmap(padding.left, padding.top, base, (int) width, (int) height);
            }
        }
        return result;
    }

    /**
     * Recycles only the bitmap behind a BitmapDrawable, and only if it is not already recycled.
     * Other kinds of drawable are left alone. The drawable cannot be drawn afterwards.
     */
    public static void recycleDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Creates missing parent folders and writes PNG at quality 100 or JPEG at quality 50. Any file
     * error is ignored silently, and the stream is flushed and closed if it was opened.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String path, String name, boolean bpng) {
        File target = new File(path);
        if (!target.exists()) {
            target.mkdirs();
        }
        File file = new File(target, name);
        FileOutputStream out = null;
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            if (bpng) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            }
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        } finally {
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                }
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 101 * 0.5 = 50.5 becomes 51. If either size
        // rounds to 0, or the allocation runs out of memory, the input comes back unchanged.
        int imageWidth = (int) (bitmap.getWidth() * scale + 0.5);
        int imageHeight = (int) (bitmap.getHeight() * scale + 0.5);
        if (imageWidth > 0 && imageHeight > 0) {
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
            } catch (OutOfMemoryError err) {
            }
        }
        return bitmap;
    }

    public static Bitmap scaleExpressionBitmap(Bitmap source) {
        // The scale is the screen width over 720, e.g. 1080 / 720 = 1.5. The source is recycled
        // only when a distinct bitmap was returned, so a failed scale keeps it alive.
        Bitmap bitmap = scaleBitmap(source, (Environment.getInstance().getAbsScreenWidth() / 720.0f));
        if (source != bitmap) {
            source.recycle();
        }
        return bitmap;
    }

    /**
     * Scales both axes by the same factor with filtering. On out-of-memory it returns base, which
     * zoomDrawable detects by reference.
     */
    public static Bitmap zoomBitmap(Bitmap base, float scale) {
        Bitmap bitmap = null;
        try {
            int oldWidth = base.getWidth(), oldHeight = base.getHeight();
            float scaleWidth = scale, scaleHeight = scale;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(base, 0, 0, oldWidth, oldHeight, matrix, true);
        } catch (OutOfMemoryError err) {
            return base;
        }
        return bitmap;
    }

    /**
     * 图片缩放后返回
     */
    public static Drawable zoomDrawable(Context ctx, Drawable base, float scale) {
        Bitmap bitmap = drawableToBitmap(base);
        Bitmap dest = zoomBitmap(bitmap, scale);
        if (dest == bitmap) {
            return base;
        }
        return createBitmapDrawable(ctx, dest);
    }


    public static long getBitmapBytes(Bitmap bitmap) {
        return getBitmapBytes(bitmap.getWidth(), bitmap.getHeight());
    }


    /**
     * Sets the source's bounds to the target size before cropping. The change persists on the
     * caller's drawable.
     */
    public static Drawable getSuitDrawable(Context ctx, int x, int y, Drawable srcDrawable, int width, int height) {
        srcDrawable.setBounds(0, 0, width, height);
        return drawableCrop(ctx, srcDrawable, x, y, width, height);
    }

    public static Drawable getSuitDrawable(Context ctx, String file) {
        return getSuitDrawable(ctx, file, MENU_IMAGE_DEF_RESOLUTION);
    }

    public static Drawable getSuitDrawable(Context ctx, Bitmap bitmap) {
        return getSuitDrawable(ctx, bitmap, MENU_IMAGE_DEF_RESOLUTION);
    }

    /**
     * The resolution string is split on 'x'. The second part is passed before the first, after the
     * screen width and height. A malformed string or a parse error leaves the scale at 1.
     */
    public static Drawable getSuitDrawable(Context ctx, Bitmap bitmap, String resolution) {
        if (bitmap == null) {
            return null;
        }
        Bitmap dest = bitmap;
        Matrix matrix = new Matrix();
        float scale = 1.0f;
        String resStrings[] = SkinUtils.splitString(resolution, 'x');
        if (resStrings != null && resStrings.length == 2) {
            try {
                scale = DisplayUtils.getScaleRatio(Environment.getInstance().getAbsScreenWidth(),
                        Environment.getInstance().getAbsScreenHeight(),
                        Integer.valueOf(resStrings[1]),
                        Integer.valueOf(resStrings[0]));
            } catch (Exception ex) {
            }
        }
        matrix.postScale(scale, scale);
        try {
            dest = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError err) {
            dest = bitmap;
        }
        // The input is recycled only when scaling produced a separate bitmap. If dest is still the
        // input, it is what gets wrapped.
        if (bitmap != dest) {
            bitmap.recycle();
        }
        return createBitmapDrawable(ctx, dest);
    }

    /**
     * The caller's options are used as given, so any sample size or bounds-only flag in them
     * applies here.
     */
    public static Bitmap createFitBitmapFromFile(String fileName, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(fileName, options);
        } catch (OutOfMemoryError oom) {
            return null;
        }
    }

    /**
     * Returns null only when the file cannot be opened. Decode results, including null, go
     * straight to the bitmap overload, and the stream is closed in every case.
     */
    public static Drawable getSuitDrawable(Context context, String skinPath, String resolution) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(skinPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return getSuitDrawable(context, bitmap, resolution);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public static boolean checkBytesOOM(long bytes) {
        // Returns true only when the byte count is below 8 * 1024 = 8192.
        return bytes < 8 * 1024 ? true : false;
    }

    /**
     * Each branch returns the larger ratio, or 1 where one ratio is exactly 1 and the other is
     * smaller. Example: 800x480 to 400x300 gives xRatio 0.5 and yRatio 0.625, so it returns 0.625.
     */
    public static float getSuitRatio(int oldWidth, int oldHeight, float width, float height) {
        float xRatio = width / oldWidth, yRatio = height / oldHeight;
        if (xRatio > 1 && yRatio > 1) {
            return (xRatio > yRatio ? xRatio : yRatio);
        } else if (xRatio < 1 && yRatio < 1) {
            return (xRatio > yRatio ? xRatio : yRatio);
        } else if (xRatio > 1 && yRatio < 1) {
            return xRatio;
        } else if (xRatio < 1 && yRatio > 1) {
            return yRatio;
        } else if (xRatio == 1 && yRatio < 1) {
            return 1.0f;
        } else if (yRatio == 1 && xRatio < 1) {
            return 1.0f;
        } else if (xRatio == 1 && yRatio > 1) {
            return yRatio;
        }
        // This is reached when both ratios equal 1, or when xRatio is above 1 and yRatio is
        // exactly 1. Both cases still give the larger ratio.
        return xRatio;
    }

}
