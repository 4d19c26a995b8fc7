/*
 * Static helpers that draw keyboard keys and lay out text on an Android Canvas. The color, border
 * and image primitives return false when they draw nothing, which lets drawBackground fall back
 * from image to fill color and drawSubKey fall back from image to text. drawKey is the entry point
 * for a whole key: it measures the key if needed, then layers its background, its sub keys and its
 * script-key backgrounds. Tinting rewrites the offset entries of the shared static
 * colorMatrixValues array just before each use. The text measuring methods shrink the caller's
 * Paint text size in place and split text with splitLines or wrapToLines, which both rest on
 * ellipsizeText.
 */
package com.evnotec.inputmethod.newui.view.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evnotec.inputmethod.newui.draw.PaintCreator;
import com.evnotec.inputmethod.newui.entity.data.CellKeyData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyData;
import com.evnotec.inputmethod.newui.entity.data.ScriptKeyData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.data.SubKeyData;
import com.evnotec.inputmethod.newui.entity.data.bitmap.CoverDrawable;
import com.evnotec.inputmethod.newui.view.skin.SkinMeasure;
import com.evnotec.inputmethod.setting.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members; apart from the tint matrix array, each method works only on the
 * canvas, paints and data it is given.
 */
public class DrawingUtils {
    /**
     * Ellipsis marker that ellipsizeText appends after a kept head of text, or puts before a kept
     * tail, when text has to be cut.
     */
    public static final String SUSPENSION_POINTS = "...";
    /**
     * Full opacity: used when a negative alpha asks for no override, and as the divisor that
     * scales a color's own alpha in drawColor.
     */
    public static final int MAX_ALPHA_VALUE = 255;
    // 用于给Drawable设置着色的矩阵
    private static float[] colorMatrixValues = new float[]{
            0, 0, 0, 0, 0, // R
            0, 0, 0, 0, 0, // G
            0, 0, 0, 0, 0, // B
            0, 0, 0, 1, 0, // A
    };

    /**
     * 绘制边框线
     *
     * @param canvas
     * @param paint         画笔
     * @param color         颜色
     * @param left          大矩形left
     * @param top           大矩形top
     * @param right         大矩形right
     * @param bottom        大矩形bottom
     * @param xRadius       圆角x
     * @param yRadius       圆角y
     * @return
     */
    public static boolean drawBorder(Canvas canvas, Paint paint, int color, float left, float top,
                                     float right, float bottom, float xRadius, float yRadius) {
        // A color of 0 (fully transparent black) means no border: nothing is drawn, the paint is
        // left untouched and false is returned.
        if (color != 0) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            // A square-cornered rect is drawn only when both radii are zero; any other pair,
            // including one zero radius, goes to drawRoundRect.
            if (xRadius == 0 && yRadius == 0) {
                canvas.drawRect(left, top, right, bottom, paint);
            } else {
                canvas.drawRoundRect(new RectF(left, top, right, bottom),
                        xRadius, yRadius, paint);
            }
            return true;
        }
        return false;
    }

    /**
     * 绘制边框线
     *
     * @param canvas
     * @param paint   画笔
     * @param color   颜色
     * @param rect    大矩形
     * @param xRadius 圆角x
     * @param yRadius 圆角y
     * @return
     */
    public static boolean drawBorder(Canvas canvas, Paint paint, int color, RectF rect,
                                     float xRadius, float yRadius) {
        // Same rules as the float overload, but draws into the caller's RectF without allocating a
        // new one.
        if (color != 0) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            if (xRadius == 0 && yRadius == 0) {
                canvas.drawRect(rect, paint);
            } else {
                canvas.drawRoundRect(rect, xRadius, yRadius, paint);
            }
            return true;
        }
        return false;
    }

    /**
     * 绘制团状图层
     *
     * @param canvas
     * @param paint   画笔
     * @param color   颜色
     * @param left    大矩形left
     * @param top     大矩形top
     * @param right   大矩形right
     * @param bottom  大矩形bottom
     * @param xRadius 圆角x
     * @param yRadius 圆角y
     * @param alpha   透明度
     * @return
     */
    public static boolean drawColor(Canvas canvas, Paint paint, int color, float left,
                                    float top, float right, float bottom, float xRadius,
                                    float yRadius, int alpha) {
        if (color != 0) {
            paint.setColor(color);
            if (alpha >= 0) {
                // This combines the color's own alpha with the requested one rather than replacing
                // it. It must follow setColor, which overwrites the paint's alpha. A color with
                // alpha 128 and alpha 128 gives 128 * 128 / 255 = 64 in integer math; alpha 255
                // keeps 128. A negative alpha skips this step, so the color's alpha stands.
                paint.setAlpha(Color.alpha(color) * alpha / MAX_ALPHA_VALUE);
            }
            paint.setStyle(Paint.Style.FILL);
            // Corners are rounded as soon as either radius is positive; zero or negative radii
            // give a plain rect.
            if (xRadius > 0 || yRadius > 0) {
                canvas.drawRoundRect(new RectF(left, top, right, bottom),
                        xRadius, yRadius, paint);
            } else {
                canvas.drawRect(left, top, right, bottom, paint);
            }
            return true;
        }
        return false;
    }

    /**
     * 绘制团状图层
     *
     * @param canvas
     * @param paint   画笔
     * @param color   颜色
     * @param rect    大矩形
     * @param xRadius 圆角x
     * @param yRadius 圆角y
     * @param alpha   透明度
     * @return
     */
    public static boolean drawColor(Canvas canvas, Paint paint, int color, RectF rect,
                                    float xRadius, float yRadius, int alpha) {
        if (color != 0) {
            paint.setColor(color);
            if (alpha >= 0) {
                // Same alpha scaling as the float overload; this step must stay after setColor.
                paint.setAlpha(Color.alpha(color) * alpha / MAX_ALPHA_VALUE);
            }
            paint.setStyle(Paint.Style.FILL);
            if (xRadius > 0 || yRadius > 0) {
                canvas.drawRoundRect(rect, xRadius, yRadius, paint);
            } else {
                canvas.drawRect(rect, paint);
            }
            return true;
        }
        return false;
    }

    /**
     * 绘制图片
     *
     * @param canvas
     * @param image
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param alpha
     * @return
     */
    public static boolean drawImage(Canvas canvas, Drawable image, int left, int top,
                                    int right, int bottom, int alpha) {
        if (image != null) {
            // Clears any tint left on the drawable by a filtering draw, since filters set by the
            // methods below stay on the drawable and would otherwise carry into this draw.
            image.setColorFilter(null);
            // A negative alpha means fully opaque rather than keeping whatever alpha the drawable
            // last had, so each draw starts from a known value.
            if (alpha >= 0) {
                image.setAlpha(alpha);
            } else {
                image.setAlpha(MAX_ALPHA_VALUE);
            }
            // Bounds are set on every call because the same drawable can be drawn at different
            // places.
            image.setBounds(left, top, right, bottom);
            image.draw(canvas);
            return true;
        }
        return false;
    }

    /**
     * 绘制图片
     *
     * @param canvas
     * @param image
     * @param rect
     * @param alpha
     * @return
     */
    public static boolean drawImage(Canvas canvas, Drawable image, Rect rect, int alpha) {
        // A null rect is reported as nothing drawn instead of being passed on.
        if (rect != null) {
            return drawImage(canvas, image, rect.left, rect.top, rect.right, rect.bottom, alpha);
        }
        return false;
    }

    /**
     * 绘制图片
     *
     * @param canvas
     * @param imageData
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param alpha
     * @return
     */
    public static boolean drawImage(Canvas canvas, StyleData imageData, int left, int top,
                                    int right, int bottom, int alpha) {
        if (imageData != null) {
            // A style with no image ends as false in the Drawable overload; drawBackground and
            // drawSubKey use that result to fall back to a color fill or text.
            return drawImage(canvas, imageData.getImage(), left, top, right, bottom, alpha);
        }
        return false;
    }

    /**
     * 绘制图片
     *
     * @param canvas
     * @param imageData
     * @param rect
     * @param alpha
     * @return
     */
    public static boolean drawImage(Canvas canvas, StyleData imageData, Rect rect, int alpha) {
        if (imageData != null) {
            // A null image or a null rect both end as false in the overloads this delegates to.
            return drawImage(canvas, imageData.getImage(), rect, alpha);
        }
        return false;
    }

    /**
     * 绘制图片(可设置滤色)
     *
     * @param canvas
     * @param image
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param alpha
     * @param filerColor //Color.parseColor(" #8cd809")
     * @param backFilerColor 图片为cover类型, 封面对应的背景色
     * @return
     */
    public static boolean drawImage(Canvas canvas, Drawable image, int left, int top,
                                    int right, int bottom, int alpha, int filerColor, int backFilerColor) {
        if (image != null) {
            // 前景色
            if (filerColor != 0) {// 设置滤镜
                // Tint: the RGB rows of colorMatrixValues are all zero and only their offset
                // entries (4, 9, 14) are set, so every pixel's RGB becomes the filter color while
                // its own alpha is kept through the 1 in the A row. With 0xFFFF0000, each pixel
                // turns pure red at its original transparency, and the filter color's own alpha is
                // ignored. The array is static and shared, so it is rewritten here just before
                // being loaded into the matrix.
                int red = Color.red(filerColor);
                int green = Color.green(filerColor);
                int blue = Color.blue(filerColor);
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.reset();
                colorMatrixValues[4] = red;
                colorMatrixValues[9] = green;
                colorMatrixValues[14] = blue;
                colorMatrix.set(colorMatrixValues);
                image.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            } else {
                image.setColorFilter(null);
            }
            // 背景色
            if (image instanceof CoverDrawable) {
                if (backFilerColor != 0) {// 设置滤镜
                    int red = Color.red(backFilerColor);
                    int green = Color.green(backFilerColor);
                    int blue = Color.blue(backFilerColor);
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.reset();
                    colorMatrixValues[4] = red;
                    colorMatrixValues[9] = green;
                    colorMatrixValues[14] = blue;
                    colorMatrix.set(colorMatrixValues);
                    ((CoverDrawable) image).setBackColorFilter(new ColorMatrixColorFilter(colorMatrix));
                } else {
                    ((CoverDrawable) image).setBackColorFilter(null);
                }
            }
            // 透明度
            if (alpha >= 0) {
                image.setAlpha(alpha);
            } else {
                image.setAlpha(MAX_ALPHA_VALUE);
            }
            // Filters and alpha stay set on the drawable after it is drawn; every image draw in
            // this class sets the color filter again before drawing.
            image.setBounds(left, top, right, bottom);
            image.draw(canvas);
            return true;
        }
        return false;
    }

    /**
     * 绘制图片(可设置滤色)
     *
     * @param canvas
     * @param image
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param alpha
     * @param filerColor //Color.parseColor(" #8cd809")
     * @return
     */
    public static boolean drawFliterImage(Canvas canvas, Drawable image, int left, int top,
                                          int right, int bottom, int alpha, int filerColor) {
        if (image != null) {
            // Same tint as the nine-argument drawImage, without the CoverDrawable back layer; a
            // zero filerColor clears any earlier tint.
            if (filerColor != 0) {// 设置滤镜
                int red = Color.red(filerColor);
                int green = Color.green(filerColor);
                int blue = Color.blue(filerColor);
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.reset();
                colorMatrixValues[4] = red;
                colorMatrixValues[9] = green;
                colorMatrixValues[14] = blue;
                colorMatrix.set(colorMatrixValues);
                image.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            } else {
                image.setColorFilter(null);
            }
            if (alpha >= 0) {
                image.setAlpha(alpha);
            } else {
                image.setAlpha(MAX_ALPHA_VALUE);
            }
            image.setBounds(left, top, right, bottom);
            image.draw(canvas);
            return true;
        }
        return false;
    }

    /**
     * 绘制背景：有图片则画图片，否则用背景色填充；有边框色时再画边框
     *
     * @param canvas
     * @param styleData 风格
     * @param dimension 尺寸
     * @param alpha
     */
    private static void drawBackground(Canvas canvas, StyleData styleData,
                                       DimensData dimension, int alpha) {
        // If either argument is null, the whole background is skipped silently.
        if (dimension != null && styleData != null) {
            float left = dimension.getX();
            float top = dimension.getY();
            // Right and bottom come from origin plus size: x 10 and width 80 give right 90.
            float right = dimension.getX() + dimension.getWidth();
            float bottom = dimension.getY() + dimension.getHeight();
            // Index 0 is used as the x radius and index 1 as the y radius, so the array needs at
            // least two entries.
            float[] pxBorderRadius = styleData.getBorderRadius();

            // drawColor and drawBorder overwrite this paint's color and style, and drawColor also
            // its alpha, so its earlier state does not survive this method.
            Paint paint = PaintCreator.getPaint();
            // 画背景
            boolean succeed = drawImage(canvas, styleData.getImage(), (int) left, (int) top,
                    (int) right, (int) bottom, alpha);
            // The fill gets the same alpha plus the corner radii; the image path ignores the radii
            // and is drawn into the full rect.
            if (!succeed) {// 画不成功用背景色填充
                drawColor(canvas, paint, styleData.getBgColor(), left, top, right, bottom,
                        pxBorderRadius[0], pxBorderRadius[1], alpha);
            }
            // 画边框
            if (styleData.getBorderColor() != 0) {
                // The border is drawn after the fill so it sits on top, with the same radii as the
                // fill.
                drawBorder(canvas, paint, styleData.getBorderColor(), left, top,
                        right, bottom, pxBorderRadius[0], pxBorderRadius[1]);
            }
        }
    }

    /**
     * Draws the bitmap at its natural size with its top-left corner at (left, top). It is tinted
     * with the same matrix as drawImage when filterColor is non-zero. A new Paint is made per
     * call, so no paint from PaintCreator is touched.
     */
    public static void drawBitmap(Canvas canvas, Bitmap bitmap, float left, float top,
                                  int filterColor) {
        Paint paint = new Paint();
        if (filterColor != 0) {// 设置滤镜
            int red = Color.red(filterColor);
            int green = Color.green(filterColor);
            int blue = Color.blue(filterColor);
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.reset();
            colorMatrixValues[4] = red;
            colorMatrixValues[9] = green;
            colorMatrixValues[14] = blue;
            colorMatrix.set(colorMatrixValues);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        } else {
            paint.setColorFilter(null);
        }
        canvas.drawBitmap(bitmap, left, top, paint);
    }

    /**
     * The order is fixed: key background, then each visible sub key's image or text, then the
     * backgrounds of visible script keys, which therefore land on top of the sub keys. alpha is
     * applied only to the backgrounds; sub key images are drawn fully opaque, and sub key text is
     * drawn in its style's text color without this alpha.
     */
    public static void drawKey(Canvas canvas, KeyData keyData, int currentTheme, int alpha) {
        // 未测量时先测量key
        if (!keyData.hasMeasured()) {
            // getDimens is read right below, so a key not yet measured is measured here first.
            keyData.measure(0, 0);
        }
        // 画背景
        drawBackground(canvas, keyData.getBackgroundStyle(currentTheme),
                keyData.getDimens(), alpha);
        // 画Sub前景
        SparseArray<SubKeyData> subKeys = keyData.getSubKeys();
        if (subKeys != null) {
            boolean canAutoScale = keyData.canAutoScale();
            // The SparseArray is walked by index with valueAt, in ascending key order; invisible
            // sub keys are skipped.
            for (int i = 0, size = subKeys.size(); i < size; i++) {
                CellKeyData subKeyData = subKeys.valueAt(i);
                if (subKeyData.isVisibility()) {
                    StyleData keyFore = subKeyData.getForegroundStyle(currentTheme);
                    // A sub key without a foreground style gets text color 0, but drawSubKey then
                    // draws nothing for it, because it needs that style as well.
                    int textColor = keyFore != null ? keyFore.getTextColor() : 0;
                    drawSubKey(canvas, subKeyData, currentTheme, canAutoScale, textColor);
                }
            }

        }
        // 画辅助键背景
        SparseArray<ScriptKeyData> scriptKeys = keyData.getScriptKeys();
        if (scriptKeys != null) {
            for (int i = 0, size = scriptKeys.size(); i < size; i++) {
                ScriptKeyData scriptKey = scriptKeys.valueAt(i);
                if (scriptKey.isVisibility()) {
                    drawBackground(canvas, scriptKey.getBackgroundStyle(currentTheme),
                            scriptKey.getDimens(), alpha);
                }
            }
        }
    }

    /**
     * 绘制子键
     *
     * @param canvas
     * @param subKeyData  子键
     * @param currentTheme
     * @param canAutoScale
     * @param textColor
     */
    private static void drawSubKey(Canvas canvas, CellKeyData subKeyData, int currentTheme,
                                   boolean canAutoScale, int textColor) {
        StyleData foreground = subKeyData.getForegroundStyle(currentTheme);
        DimensData dimension = subKeyData.getDimens();

        // Nothing is drawn unless both a foreground style and dimensions are present.
        if (foreground != null && dimension != null) {
            float x = dimension.getX();
            float y = dimension.getY();
            // 画图片
            boolean succeed = drawImage(canvas, foreground, (int) x, (int) y,
                    (int) (dimension.getX() + dimension.getWidth()),
                    (int) (dimension.getY() + dimension.getHeight()), -1);
            // The image above is drawn with alpha -1, meaning full opacity; text is drawn only
            // when the style has no image.
            if (!succeed) {// 画不成功 画文字
                // 获取文本画笔
                Paint textPaint = PaintCreator.getTextPaint(Settings.getFontsName());
                // Size and color are set on every call, so nothing carries over from the previous
                // key drawn with this paint.
                textPaint.setTextSize(subKeyData.getTextSize());// 字大小
                textPaint.setColor(textColor);// 字颜色
                Rect padding = dimension.getPadding();
                // Padding moves the text origin right and down by its left and top values; right
                // and bottom padding are not used here.
                if (padding != null) {
                    x += padding.left;
                    y += padding.top;
                }

                String text = subKeyData.getText();
                if (!TextUtils.isEmpty(text)) {
                    // 看是否支持自动缩放、不支持测量字是否超长&设置“...”
                    if (!canAutoScale) {
                        // When the key cannot scale its text, text wider than the box is cut to
                        // one line. With one allowed line, splitLines keeps the tail behind a
                        // leading "...", so a too long "abcdefgh" may become "...fgh".
                        float measureText = textPaint.measureText(text);// 字所占宽度
                        if (measureText > dimension.getWidth()) {// 宽超过设置的尺寸
                            ArrayList<String> lines = new ArrayList<>();// 用来接收看文本需要分几行
                            // 分行测量
                            splitLines(textPaint, text, 1, dimension.getWidth() + 0.5f, lines, false);
                            // lines always holds exactly one entry here, added either on the
                            // fitting path or on the cut path of splitLines.
                            text = lines.get(0);
                        }
                    }
                    // 画文本
                    textPaint.setUnderlineText(false);// 不画下划线
                    // y is the top of the text area; drawTextOneLine turns it into a baseline.
                    drawTextOneLine(canvas, textPaint, text, x, y);
                }
            }
        }
    }

    /**
     * 画单行文本
     *
     * @param canvas
     * @param p
     * @param text   文本
     * @param left   文本left(横向坐标 (0,0)在左上角)
     * @param bottom 文本顶部的纵向坐标((0,0)在左上角), 绘制时换算成基线
     */
    public static void drawTextOneLine(Canvas canvas, Paint p, String text, float left, float bottom) {
        if (text != null && text.length() != 0) {
            Paint.FontMetrics fm = p.getFontMetrics();
            left += 0;
            // ascent is negative, so subtracting it moves from the given top down to the baseline:
            // top 10 with ascent -24 gives baseline 34.
            bottom -= fm.ascent;
            canvas.drawText(text, left, bottom, p);
        }
    }

    /**
     * 在矩形内垂直居中画单行文本
     *
     * @param canvas
     * @param p
     * @param fm        字体度量
     * @param text      文本
     * @param rect      矩形
     * @param textAlign 文本对齐方式
     */
    public static void drawTextOneLine(Canvas canvas, Paint p, Paint.FontMetrics fm, String text, RectF rect,
                                       StyleData.TextAlign textAlign) {
        if (text == null || text.length() == 0) {
            return;
        }
        // Line height uses top and bottom, the extreme font extents, rather than ascent and
        // descent, so centering leaves room for the tallest glyphs.
        float singleLineHeight = fm.bottom - fm.top;
        float rectWidth = rect.width();
        // Example: rect height 100 with fm.top -30 and fm.bottom 8 gives line height 38 and offset
        // 31, so the baseline lands at rect.top + 31 + 30, which is rect.top + 61.
        float top = (rect.height() - singleLineHeight) / 2.0f;
        float lineWidth;
        // LEFT needs no measuring; RIGHT ends the text at the rect's right edge; any other value,
        // null included, centers it. Text wider than the rect gets a negative offset and extends
        // past the left edge.
        if (textAlign == StyleData.TextAlign.LEFT) {
            lineWidth = 0.0f;
        } else {
            float measureText = p.measureText(text);
            if (textAlign == StyleData.TextAlign.RIGHT) {
                lineWidth = rectWidth - measureText;
            } else {
                lineWidth = (rectWidth - measureText) / 2.0f;
            }
        }
        canvas.drawText(text, rect.left + lineWidth, rect.top + top - fm.top, p);
    }


    /**
     * 在矩形内居中画文本
     *
     * @param canvas
     * @param text   文本
     * @param rect   矩形
     */
    public static void drawText(Canvas canvas, Paint p, String text, RectF rect) {
        // Wraps the single string in an array so it is centered both ways by the multi-line
        // method.
        String strs[] = new String[] {text};
        drawText(canvas, p, strs, rect, StyleData.TextAlign.CENTER);
    }


    /**
     * 画多行文本
     *
     * @param canvas
     * @param p
     * @param strings   文本
     * @param textAlign 文本对齐方式
     */
    public static void drawText(Canvas canvas, Paint p, String[] strings, RectF rect, StyleData.TextAlign textAlign) {
        // A null or empty array or a null rect draws nothing.
        if (strings == null || strings.length == 0
                || rect == null) {
            return;
        }

        /*
         * 多行文本在rect内垂直居中，行与行之间没有额外间距。 则bottom值为: bottom = (rect.height() - (len * singleLineHeight)) / 2;
         */

        Paint.FontMetrics fm = p.getFontMetrics();

        // 获取到每一行文本的高
        float singleLineHeight = fm.bottom - fm.top;
        float rectWidth = rect.width();
        float rectHeight = rect.height();
        int lineNum = strings.length;

        // 计算文本占位区域的bottom值
        float locBottom = (rectHeight - (lineNum * singleLineHeight)) / 2.0f;

        float top;
        float lineWidth;
        for (int i = 0; i < lineNum; i++) {
            String text = strings[i];

            // 计算该行文字占位区域的top值
            top = locBottom + (i * singleLineHeight);
            // 文本大小
            float measureText = 0;
            // Each line is aligned on its own width, following the same LEFT, RIGHT or center rule
            // as the single-line version.
            if (textAlign == StyleData.TextAlign.LEFT) {
                lineWidth = 0.0f;
            } else {
                // 计算文本在每一行所占的区域宽度
                measureText = p.measureText(text);
                if (textAlign == StyleData.TextAlign.RIGHT) {
                    lineWidth = rectWidth - measureText;
                } else {
                    lineWidth = (rectWidth - measureText) / 2.0f;
                }
            }

            // 换算成整个矩形区域内的值
            float left = rect.left + lineWidth;
            // Subtracting fm.top, which is negative, turns each line's top into its baseline.
            float bottom = rect.top + top - fm.top;
            canvas.drawText(text, left, bottom, p);
        }

    }

    /**
     * 计算图片在矩形内居中显示的区域，图片超出矩形时等比缩小
     *
     * @param rect        矩形
     * @param imageWidth  图片宽
     * @param imageHeight 图片高
     * @return 图片绘制区域
     */
    public static Rect measureImage(RectF rect, int imageWidth, int imageHeight) {
        float rectWidth = rect.width();
        float rectHeight = rect.height();
        // The image is scaled only down, never up, and uniformly by the tighter ratio. A rect of
        // 100x50 with a 200x80 image gives min(0.5, 0.625) = 0.5, so the image becomes 100x40.
        if (rectWidth < imageWidth || rectHeight < imageHeight) {
            float scale = Math.min(rectWidth / imageWidth, rectHeight / imageHeight);
            imageHeight = (int) (imageHeight * scale);
            imageWidth = (int) (imageWidth * scale);
        }
        // Centers the possibly scaled size: in that example left is rect.left + 0 and top is
        // rect.top + 5; the int casts truncate toward zero.
        float left = rect.left + (rect.width() - imageWidth) / 2.0f;
        float top = rect.top + (rect.height() - imageHeight) / 2.0f;
        Rect imageRect = new Rect(0, 0, imageWidth, imageHeight);
        // offsetTo keeps the width and height and only moves the top-left corner.
        imageRect.offsetTo((int) left, (int) top);
        return imageRect;
    }


    /**
     * 测量文本
     *
     * @param p
     * @param text        文本
     * @param rectF       测量区域
     * @param lineNum     最多行数(小于等于0时不限)
     * @param autoWrap    是否自动换行（是：为了使文本全部出现，会自动设置字大小）
     */
    public static String[] measureText(Paint p, String text, RectF rectF, int lineNum, boolean autoWrap) {
        // 无效数据
        if (text == null || text.length() == 0) {
            return new String[0];
        }
        float width = rectF.width();
        float height = rectF.height();
        if (width == 0 || height == 0) {
            return new String[0];
        }

        // The paint's current size is the starting point. On the autoWrap path this method shrinks
        // the paint's text size in place and leaves it at the last size tried.
        float textSize = p.getTextSize(); // 字大小 ，默认为空间大小
        Paint.FontMetrics fm = p.getFontMetrics();
        float singleLineHeight = fm.bottom - fm.top;
        float measureText = p.measureText(text); // 字所占宽度
        // lineNum <= 0 时行数不限
        int max_line = (lineNum > 0) ? lineNum : Integer.MAX_VALUE;

        if (textSize <= 0) {
            return new String[0];
        } else if (autoWrap) {
            int line_num = 0;
            // Tries one line, then two, and so on. Each pass first shrinks the font until one line
            // fits height / line_num (height 90 with two lines allows 45 per line), then checks
            // whether the text splits into at most line_num lines of the given width. The font
            // never grows back between passes.
            while (line_num < max_line) {
                line_num++;
                // 高固定时字大小
                textSize = shrinkTextSizeToHeight(p, height / line_num);
                List<String> lines = new ArrayList<String>();
                // 测量是否只需要 line_num 行
                if (splitLines(p, text, line_num, width, lines, false)) {
                    return lines.toArray(new String[0]);
                }
            }
            // 继续缩小字号，测试能否用 max_line 行表示
            float min_size = 1.0f;
            // Reached only with a positive lineNum that the height-based sizes could not satisfy.
            // The size keeps dropping by 1, to no lower than 1, and the first size at which the
            // text splits into max_line lines is accepted.
            while (textSize > min_size) {
                textSize -= 1.0f;
                p.setTextSize(textSize);

                List<String> lines = new ArrayList<String>();
                if (splitLines(p, text, max_line, width, lines, false)) {
                    return lines.toArray(new String[0]);
                }
            }
            // 选择最接近的一个方案
            List<String> lines = new ArrayList<String>();
            // Last resort at the final size: max_line lines, with the last one cut and marked with
            // "...".
            splitLines(p, text, max_line, width, lines, true);
            return lines.toArray(new String[0]);
        } else {
            // Without autoWrap the font is never changed: text that fits stays on one line, a
            // single too-wide character yields no lines, and longer text is split into as many
            // lines as the height holds, capped by lineNum.
            if (measureText > width) {
                if (text.length() <= 1) {
                    return new String[0];
                }
                // Example: height 90 and line height 38 give 2 lines. A height below one line
                // gives 0, and splitLines then still returns one line: the head of the text
                // followed by "...".
                int line_num = Math.min((int) (height / singleLineHeight),
                        max_line);
                List<String> lines = new ArrayList<String>();
                splitLines(p, text, line_num, width, lines, true);
                return lines.toArray(new String[0]);
            } else {
                return new String[]{text};
            }

        }


    }

    /**
     * 测量单行文本
     *
     * @param p       画笔
     * @param text    文本
     * @param rectF   测量区域
     * @param autoFit 是否自动适应
     * @return 返回完整、合适的文本
     */
    public static String measureTextOneLine(Paint p, String text, RectF rectF, boolean autoFit) {
        // 无效数据
        if (text == null || text.length() == 0) {
            return null;
        }
        float width = rectF.width();
        float height = rectF.height();
        if (width == 0 || height == 0) {
            return null;
        }

        float textSize = p.getTextSize(); // 字大小 ，默认为空间大小
        float measureText = p.measureText(text); // 字所占宽度

        if (textSize <= 0) {
            return null;
        }

        if (autoFit) {
            // Fitting is left to SkinMeasure.calculateFitTextSize, which is handed the paint; the
            // text itself is returned unchanged.
            SkinMeasure.calculateFitTextSize((int) textSize, (int) width, (int) height, text, p);
            return text;
        } else {
            if (measureText > width) {
                if (text.length() <= 1) {
                    return null;
                }
                // Keeps the end of the text behind a leading "...", trimmed one character at a
                // time until it fits within width + 0.5.
                return DrawingUtils.ellipsizeText(p, text, width, SUSPENSION_POINTS, false);
            } else {
                return text;
            }
        }
    }

    /**
     * 测量文本：逐步缩小字号，直到文本按给定宽度分行后不超过最多行数
     *
     * @param p        画笔
     * @param text     文本
     * @param lines    测量结果
     * @param width    每行宽度
     * @param maxLines 最多输出行数
     */
    public static void measureText(Paint p, String text, List<String> lines, int width, int maxLines) {
        // 无效数据
        if (text == null || text.length() == 0) {
            return;
        }

        float textSize = p.getTextSize(); // 字大小 ，默认为空间大小
        if (textSize > 0) {
            // Starting at size + 1 and subtracting first makes the first try use the current size
            // itself, with each later try 1 smaller. lines then holds the wrap at the final size,
            // and the paint keeps that size.
            float currentSize = textSize + 1.0f; // 从当前字号开始尝试
            do {
                currentSize -= 1.0f;
                p.setTextSize(currentSize);
            } while (wrapToLines(p, text, width, lines) > maxLines);
        }
    }

    /**
     * 测试文字能否在numlines行中显示，分行结果写入lines
     *
     * @param p
     * @param text
     * @param numlines
     * @param width
     * @param lines
     * @param ellipsize
     * @return
     */
    private static boolean splitLines(Paint p, String text, int numlines,
                                      float width, List<String> lines, boolean ellipsize) {
        // left is the text not yet placed and lastlen counts the characters placed so far. lines
        // is only appended to, never cleared, so callers pass a fresh list.
        String left = text;
        int len = text.length();
        int lastlen = 0;

        for (int i = 0; i < numlines; i++) {
            String line = null;
            // Greedy: each line is the longest head of the remaining text that fits, and holds at
            // least one character.
            line = ellipsizeText(p, left, width, null, true);
            int linelen = line.length();
            lastlen += linelen;
            // Once the placed characters cover the whole text, this line is the last one and the
            // split has succeeded.
            if (lastlen >= len) {
                lines.add(line);
                return true;
            }
            // The line taken on the final allowed pass is not kept: that pass only shows that the
            // text does not fit, and the remainder is cut again below with "...".
            if (i < (numlines - 1)) {
                lines.add(line);
                left = text.substring(lastlen, len);
            }
        }

        String line = null;
        // Example: lines fit 4 characters and the text has 10, with numlines 2. Pass one adds a
        // 4-character head and pass two reaches 8 of 10, so the 6 remaining characters are cut to
        // a head plus "..." that fit together. With a single allowed line, the tail is kept with
        // "..." in front instead.
        if (numlines == 1) {
            line = ellipsizeText(p, left, width, SUSPENSION_POINTS, false);
        } else {
            line = ellipsizeText(p, left, width, SUSPENSION_POINTS, true);
        }
        lines.add(line);
        return false;
    }

    /**
     * 截取能在width内显示的文本，可附加后缀
     *
     * @param p
     * @param line
     * @param width
     * @param suffix
     * @param start
     * @return
     */
    private static String ellipsizeText(Paint p, String line, float width,
                                        String suffix, boolean start) {
        // p_a stays 0 and p_b is the number of characters kept, cut by one per step from the end
        // when start is true, or from the front when it is false.
        int linelen = line.length();
        int p_a = 0;
        int p_b = linelen;
        String ret = line;

        // The first check measures the whole line without the suffix, so text that already fits
        // comes back unchanged and unmarked. Trimming stops at one kept character even if that
        // plus the suffix is still wider than width, so the result can overflow. Each step
        // measures again, so the cost grows with the length.
        while (!(p.measureText(ret) <= (width + 0.5)) && p_b > 1) {
            p_b--;
            // start为true，保留开头部分，否则保留结尾部分
            if (start) {
                ret = line.substring(p_a, p_b);
            } else {
                ret = line.substring(linelen - p_b, linelen - p_a);
            }
            // 适应 "..."
            if (!TextUtils.isEmpty(suffix)) {
                if (start) {
                    ret = ret.concat(suffix);
                } else {
                    ret = suffix.concat(ret);
                }
            }
        }
        return ret;
    }

    /**
     * 自动测量适合高度的字号
     *
     * @param p
     * @param height
     * @return
     */
    private static float shrinkTextSizeToHeight(Paint p, float height) {
        // Shrinks the size only, by 1 per step and never below 1, and leaves the paint at the
        // returned size; if the height is already enough, the current size is returned untouched.
        float text_size = p.getTextSize();
        Paint.FontMetrics fm = p.getFontMetrics();
        float space_height = fm.bottom - fm.top;

        while (space_height > height && text_size > 1.0f) {
            text_size -= 1.0f;
            p.setTextSize(text_size);
            fm = p.getFontMetrics();
            space_height = fm.bottom - fm.top;
        }
        return text_size;
    }

    /**
     * Clears lines, then breaks the text greedily into heads that fit width, each at least one
     * character, and returns the line count. Unlike splitLines, there is no line limit and no
     * "...".
     */
    private static int wrapToLines(Paint p, String line, float width,
                                   List<String> lines) {
        int len = line.length();
        int lastlen = 0;
        lines.clear();
        String subline = null;

        while (len > 0) {
            subline = ellipsizeText(p, line, width, null, true);
            lines.add(subline);
            lastlen = subline.length();
            // Drops the placed head; len tracks the remaining length, so the loop stops when
            // nothing is left.
            line = line.substring(lastlen, len);
            len -= lastlen;
        }

        return lines.size();
    }

}
