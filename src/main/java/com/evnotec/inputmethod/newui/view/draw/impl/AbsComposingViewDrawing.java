/*
 * Renders an input method's composing text strip. setData loads colours, font size, background
 * style and dimensions; getMeasureSize derives the strip size; draw measures the text against the
 * input width the callback reports. Text that fits is drawn once from the left. Wider text is
 * shifted so the cursor position stays visible, and its clipped edges are faded by erasing alpha
 * in a saved layer. Subclasses supply the text and background painting, superscript sizes and line
 * count, and must call updateComposingSize so isInside can hit-test touches.
 */
package com.evnotec.inputmethod.newui.view.draw.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.evnotec.inputmethod.newui.draw.PaintCreator;
import com.evnotec.inputmethod.newui.entity.data.ComposingData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.control.interfaces.ComposingTextCallback;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.setting.Settings;

/**
 * 缓冲视图渲染
 */

public abstract class AbsComposingViewDrawing {

    // 前景色
    protected int mStrColorValid;
    protected int mStrColorFixed;
    protected int mStrColorInvalid;
    /**
     * Text size comes from foreground style 1; while it is 0, getMeasureSize skips measuring.
     */
    protected int mFontSize;
    // 背景色
    protected StyleData mBackgroundStyle;

    // 左右边距
    public static final int LEFT_RIGHT_MARGIN = 5;

    /**
     * With DST_OUT, each pixel this paint covers loses destination alpha in proportion to the
     * gradient's alpha, so text under it fades out.
     */
    protected Paint mFadePaint = new Paint();
    protected Matrix mFadeMatrix = new Matrix();
    /**
     * A unit gradient along y from opaque to transparent; draw rescales and rotates it through
     * mFadeMatrix into a 25-pixel horizontal ramp at either edge.
     */
    protected LinearGradient mFadeShader = new LinearGradient(0, 0, 0, 1, 0xFF000000, 0x00000000,
            Shader.TileMode.CLAMP);

    // 数据接口
    protected ComposingTextCallback mComposingCallback;

    /**
     * Starts as half the screen width and is replaced on every draw by half the callback's input
     * width; it decides which way overflowing text is shifted.
     */
    private int halfWidth;

    private DimensData dimens;

    /**
     * Shared array returned by getMeasureSize (width, then height), rewritten in place, so callers
     * holding it see later measurements.
     */
    private int[] measureSize;

    public AbsComposingViewDrawing(ComposingTextCallback callback) {
        mFadePaint.setShader(mFadeShader);
        mFadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        mComposingCallback = callback;
        halfWidth = (int) (0.5f * Environment.getInstance().getScreenWidth());
        measureSize = new int[]{0, 0};
        mComposingViewSize = new RectF();
    }

    /**
     * 获取图片右边留白宽度
     */
    private int getRightSpacing(Bitmap bm) {
        if (bm == null) {
            return 0;
        }

        int width, height;
        int j, k;
        int index = 0, min = Integer.MAX_VALUE, count;

        width = bm.getWidth();
        height = bm.getHeight();

        // Scans columns from the right edge down to column 1 (column 0 is never examined),
        // counting fully transparent pixels, one getPixel call per pixel; because of >=, a tie
        // goes to the column scanned later, further left.
        for (k = width - 1; k > 0; k--) {
            count = 0;
            for (j = 0; j < height; j++) {
                if (Color.alpha(bm.getPixel(k, j)) == 0) {
                    count++;
                }
            }
            if (min >= count) {
                min = count;
                // Distance from the right edge: for width 20 and best column k = 16, index is 4.
                index = width - k;
            }
        }

        return index;
    }

    /**
     * 获取图片顶部留白宽度
     */
    private int getTopSpacing(Bitmap bm) {
        if (bm == null) {
            return 0;
        }

        int width, height;
        int j, k;
        int index = 0, min = Integer.MAX_VALUE, count;

        width = bm.getWidth();
        height = bm.getHeight();

        // Rows are scanned top to bottom; the row with the fewest transparent pixels wins, ties
        // going to the lower row, and its index is the top offset.
        for (k = 0; k < height; k++) {
            count = 0;
            for (j = 0; j < width; j++) {
                if (Color.alpha(bm.getPixel(j, k)) == 0) {
                    count++;
                }
            }

            if (min >= count) {
                min = count;
                index = k;
            }
        }

        return index;
    }

    public void draw(Canvas canvas) {
        if (mComposingCallback == null) {
            return;
        }

        String composing = mComposingCallback.getComposingTextForDisplay();
        if (composing == null || composing.length() == 0) {
            return;
        }

        Paint paint = PaintCreator.getTextPaint(Settings.getFontsName());
        paint.setColor(mStrColorFixed);
        paint.setTextSize(mFontSize);
        int superscriptWidth = getSuperscriptDrawableWidth();
        // 缓冲区真实宽度
        int borderWidth = (int) paint.measureText(composing, 0, composing.length()) + getPaddingLeft()
                + getPaddingRight() + 2 * LEFT_RIGHT_MARGIN + superscriptWidth;

        // Available width is re-read from the callback on every draw; the background spans the
        // smaller of it and the needed width.
        int keepWidth = mComposingCallback.getInputWidth();

        halfWidth = (int) (0.5f * keepWidth);

        // 背景绘制宽度
        int drawW = Math.min(keepWidth, borderWidth);
        drawBackground(canvas, drawW);

        // Overflow: first, if the text before the cursor fits in the left half, draw from the left
        // and fade the right edge; else, if the text after it fits in the right half, right-align
        // and fade the left edge; else centre the cursor and fade both edges.
        if (borderWidth > keepWidth) { // 需要根据光标点焦点来调整界面的Offset
            int viewL = getPaddingLeft() - superscriptWidth, viewR = keepWidth - getPaddingRight();
            int viewT = getPaddingTop(), viewB = getHeight() - getPaddingBottom();
            int activePosForDisplay = mComposingCallback.getActivePosForDisplay();
            int preActivePosLen = (int) paint.measureText(composing, 0, activePosForDisplay);

            int postActivePosLen = (int) paint.measureText(composing, activePosForDisplay, composing.length());
            // Saved so the single restoreToCount below pops every layer the chosen branch pushed,
            // compositing the faded text onto the canvas.
            int canvasSaveCount = canvas.getSaveCount();
            int fadeLen = 25;
            // E.g. keepWidth 400 (halfWidth 200), left padding 10 and 150 pixels before the
            // cursor: 10 + 150 + 5 = 165 fits, so this branch runs.
            if (getPaddingLeft() + preActivePosLen + LEFT_RIGHT_MARGIN <= halfWidth) {
                // The layer holds only the text; the background was drawn beforehand, so the
                // DST_OUT fade erases text but not background.
                canvas.saveLayer(null, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
                drawForPinyin(canvas, paint, composing, LEFT_RIGHT_MARGIN + getPaddingLeft());

                // Scaling stretches the ramp to 25 pixels, a 90 degree turn makes it run leftwards
                // along x, and the translate anchors its opaque end at viewR, so erasing is
                // strongest at the right edge.
                mFadeMatrix.setScale(1, fadeLen);
                mFadeMatrix.postRotate(90);
                mFadeMatrix.postTranslate(viewR, viewT);
                mFadeShader.setLocalMatrix(mFadeMatrix);

                canvas.drawRect(viewR - fadeLen, viewT, viewR, viewB, mFadePaint);
            } else if (postActivePosLen + getPaddingRight() + LEFT_RIGHT_MARGIN <= keepWidth - halfWidth) {
                canvas.saveLayer(null, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
                // Shifts the start left by the overflow: borderWidth 450, keepWidth 400 and left
                // padding 10 give 5 + 400 - 450 + 10 = -35.
                drawForPinyin(canvas, paint, composing, LEFT_RIGHT_MARGIN + keepWidth - borderWidth + getPaddingLeft());

                mFadeMatrix.setScale(1, fadeLen);
                // A -90 degree turn makes the ramp run rightwards from viewL, erasing most at the
                // left edge.
                mFadeMatrix.postRotate(-90);
                mFadeMatrix.postTranslate(viewL, viewT);
                mFadeShader.setLocalMatrix(mFadeMatrix);

                canvas.drawRect(viewL, viewT, viewL + fadeLen, viewB, mFadePaint);
            } else {
                canvas.saveLayer(null, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
                canvas.saveLayer(null, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
                // The cursor lands at halfWidth, since the text starts preActivePosLen pixels to
                // its left.
                drawForPinyin(canvas, paint, composing, halfWidth - preActivePosLen);

                mFadeMatrix.setScale(1, fadeLen);
                mFadeMatrix.postRotate(-90);
                mFadeMatrix.postTranslate(viewL, viewT);
                mFadeShader.setLocalMatrix(mFadeMatrix);
                canvas.drawRect(viewL, viewT, viewL + fadeLen, viewB, mFadePaint);

                mFadeMatrix.setScale(1, fadeLen);
                mFadeMatrix.postRotate(90);
                mFadeMatrix.postTranslate(viewR, viewT);
                mFadeShader.setLocalMatrix(mFadeMatrix);
                canvas.drawRect(viewR - fadeLen, viewT, viewR, viewB, mFadePaint);
            }
            canvas.restoreToCount(canvasSaveCount);
        } else {
            drawForPinyin(canvas, paint, composing, LEFT_RIGHT_MARGIN + getPaddingLeft());
        }
    }

    /**
     * 获取角标图片的顶部留白和右边留白
     */
    protected int[] getComposingSuperscriptOutSize(Drawable superscriptDrawable) {
        // Index 0 is the top spacing and index 1 the right spacing; a null drawable yields {0, 0}.
        int[] outSize = new int[]{0, 0};
        if (superscriptDrawable == null) {
            return outSize;
        }

        if (superscriptDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) superscriptDrawable).getBitmap();
            outSize[0] = getTopSpacing(bitmap);
            outSize[1] = getRightSpacing(bitmap);
        } else {
            // Non-bitmap drawables are rasterised at intrinsic size, which must be positive for
            // Bitmap.createBitmap. An opaque drawable gets RGB_565, whose pixels all read alpha
            // 255.
            int sw = superscriptDrawable.getIntrinsicWidth();
            int sh = superscriptDrawable.getIntrinsicHeight();

            Bitmap bitmap = Bitmap.createBitmap(sw, sh,
                    (superscriptDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565));

            Canvas canvas = new Canvas(bitmap);
            // setBounds changes the drawable's own bounds, which stay at this size afterwards.
            superscriptDrawable.setBounds(0, 0, sw, sh);
            superscriptDrawable.draw(canvas);

            outSize[0] = getTopSpacing(bitmap);
            outSize[1] = getRightSpacing(bitmap);

            bitmap.recycle();
        }

        return outSize;
    }

    protected int getHeight() {
        // Height from the last getMeasureSize run with a non-zero font size; 0 before that.
        return measureSize[1];
    }

    protected abstract int getSuperscriptDrawableHeight();

    /**
     * 缓冲区高出背景区的高度
     */
    protected abstract int getSuperscriptDrawableOutTop();

    protected abstract int getSuperscriptDrawableWidth();

    public int[] getMeasureSize(int w, int h) {
        // With no font size, the previous result (initially {0, 0}) comes back unchanged.
        if (mFontSize == 0) {
            return measureSize;
        }
        int measureW = 0;
        int measureH = 0;
        if (dimens != null) {
            measureW = (int) dimens.getWidth();
            measureH = (int) dimens.getHeight();
        }

        measureW = measureW > 0 ? measureW : mComposingCallback.getInputWidth();
        // Height derived only when dimens give none: line height times line count, plus top and
        // bottom padding and the superscript overhang; e.g. 30 × 2 + 4 + 4 + 6 = 74.
        if (measureH <= 0) {

            Paint paint = PaintCreator.getTextPaint(Settings.getFontsName());
            paint.setTextSize(mFontSize);
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            measureH = fmi.bottom - fmi.top;
            measureH *= getComposingLines();
            measureH += getPaddingTop() + getPaddingBottom();
            measureH += getSuperscriptDrawableOutTop();
        }

        measureSize[0] = measureW;
        measureSize[1] = measureH;
        return measureSize;
    }

    /**
     * 绘制内容
     */
    protected abstract void drawForPinyin(Canvas canvas, Paint paint, String composingText, int preW);

    protected abstract void drawBackground(Canvas canvas, int w);

    /**
     * Each padding getter returns 0 when the dimensions or their padding rect are absent.
     */
    protected int getPaddingBottom() {
        if (dimens != null) {
            Rect b = dimens.getPadding();
            return b != null ? b.bottom : 0;
        } else {
            return 0;
        }
    }

    protected int getPaddingLeft() {
        if (dimens != null) {
            Rect b = dimens.getPadding();
            return b != null ? b.left : 0;
        } else {
            return 0;
        }
    }

    protected int getPaddingRight() {
        if (dimens != null) {
            Rect b = dimens.getPadding();
            return b != null ? b.right : 0;
        } else {
            return 0;
        }
    }

    protected int getPaddingTop() {
        if (dimens != null) {
            Rect b = dimens.getPadding();
            return b != null ? b.top : 0;
        } else {
            return 0;
        }
    }

    /**
     * 获取绘制内容真实宽度
     */
    public int getTrueWidth() {
        // Same width formula as draw's; empty text gives 0.
        String composing = mComposingCallback.getComposingTextForDisplay();
        if (composing == null || composing.length() == 0) {
            return 0;
        }
        Paint paint = PaintCreator.getTextPaint(Settings.getFontsName());
        paint.setColor(mStrColorFixed);
        paint.setTextSize(mFontSize);
        int superscriptWidth = getSuperscriptDrawableWidth();
        // 缓冲区真实宽度
        int borderWidth = (int) paint.measureText(composing, 0, composing.length()) + getPaddingLeft()
                + getPaddingRight() + 2 * LEFT_RIGHT_MARGIN + superscriptWidth;

        return borderWidth;
    }

    public boolean isInside(MotionEvent event) {
        float x = event.getX(), y = event.getY();

        // Tests against the rect from updateComposingSize, which is empty until then, so no point
        // is inside.
        return isInside(mComposingViewSize, x, y);
    }

    /**
     * 设置缓存信息
     */
    public void setComposingInfo(ComposingTextCallback callback) {
        mComposingCallback = callback;
    }

    /**
     * 设置绘制数据
     */
    public void setData(ComposingData data) {
        if (data == null) {
            return;
        }
        // Style 1 gives the valid colour and font size, 2 the fixed colour draw measures with, 3
        // the invalid colour; a missing style keeps the earlier value.
        StyleData validColorData = data.getForegroundStyle(1);
        if (validColorData != null) {
            mStrColorValid = validColorData.getTextColor();
            mFontSize = validColorData.getTextSize();
        }

        StyleData fixedColorData = data.getForegroundStyle(2);
        if (fixedColorData != null) {
            mStrColorFixed = fixedColorData.getTextColor();
        }

        StyleData invalidColorData = data.getForegroundStyle(3);
        if (invalidColorData != null) {
            mStrColorInvalid = invalidColorData.getTextColor();
        }

        // Background and dimensions are replaced even with null, which makes every padding read 0.
        mBackgroundStyle = data.getBackgroundStyle();
        dimens = data.getDimens();
    }

    protected RectF mComposingViewSize;

    /**
     * 缓存区域是否被点击
     */
    public abstract boolean onTouchEvent(MotionEvent event);

    protected abstract int getComposingLines();

    /**
     * Offsets the size by the top-left padding so the touch rect sits where the text is drawn.
     */
    protected void updateComposingSize(float w, float h) {
        mComposingViewSize.left = getPaddingLeft();
        mComposingViewSize.top = getPaddingTop();
        mComposingViewSize.right = getPaddingLeft() + w;
        mComposingViewSize.bottom = getPaddingTop() + h;
    }

    protected boolean isInside(RectF rect, float x, float y) {
        if (rect == null)
            return false;

        float l = rect.left;
        float t = rect.top;
        float r = rect.right;
        float b = rect.bottom;

        // Half-open: for a rect spanning x 10 to 110, x = 10 is inside and x = 110 is outside.
        return x >= l && x < r && y >= t && y < b;
    }

}
