/*
 * Draws a single-line composing text strip with an image or rounded-color background and a small
 * corner badge, and maps touches to a cursor position. The constructor loads the badge drawable
 * and derives the top and right offsets by which it sticks out; drawBackground shrinks the
 * background by those offsets and draws the badge in the freed corner. drawForPinyin colors the
 * text in fixed, valid and invalid segments and reports the measured size back to the base class.
 * onTouchEvent and getCursorReversedIndex turn a touch x into a count of characters from the end
 * of the text.
 */
package com.evnotec.inputmethod.newui.view.draw.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.newui.draw.PaintCreator;
import com.evnotec.inputmethod.newui.entity.data.ComposingData;
import com.evnotec.inputmethod.newui.view.control.interfaces.ComposingTextCallback;
import com.evnotec.inputmethod.newui.view.display.interfaces.OnComposingViewListener;
import com.evnotec.inputmethod.newui.view.draw.DrawingUtils;
import com.evnotec.inputmethod.setting.Settings;

/**
 * 拼写文字显示控件的绘制类，这个控件的特殊之处是包含了文字显示和点击定位。它显示在单行，点击定位也不支持细微调节
 *
 * @ClassName: ComposingShowViewDrawing
 */
public class ComposingShowViewDrawing extends AbsComposingViewDrawing {

    /**
     * 背景样式对应的颜色
     */
    private int backgroundColor;
    /**
     * These fields hold the offsets by which the corner badge extends past the background on the
     * right and on the top, read from the badge drawable in the constructor.
     */
    private int superscriptOutRight;
    private int superscriptOutTop;
    /**
     * Counts the characters from the end of the composing text to the last touch position, updated
     * on down and move events.
     */
    private int cursorIndex;
    private OnComposingViewListener listener;
    /**
     * The badge drawable is loaded once and is passed backgroundColor each time it is drawn.
     */
    private Drawable composingEditBg;

    public ComposingShowViewDrawing(Context mContext, ComposingTextCallback mComposingCallback, OnComposingViewListener listener) {
        super(mComposingCallback);
        this.listener = listener;
        composingEditBg = mContext.getResources().getDrawable(R.drawable.composing_edit_bg);
        // Index 0 of the returned pair is the top offset and index 1 is the right offset.
        int[] composingSuperscriptOutSize = getComposingSuperscriptOutSize(composingEditBg);
        this.superscriptOutTop = composingSuperscriptOutSize[0];
        this.superscriptOutRight = composingSuperscriptOutSize[1];
    }

    @Override
    protected int getSuperscriptDrawableHeight() {
        return 0;
    }

    @Override
    protected int getSuperscriptDrawableWidth() {
        // The badge width is fixed at 10, and the same amount is added to the reported composing
        // width so the badge fits after the text.
        return 10;
    }

    @Override
    protected void drawBackground(Canvas canvas, int right) {
        if (mBackgroundStyle == null) {
            return;
        }
        int top = getSuperscriptDrawableOutTop();
        int superscriptDrawableOutRight = getSuperscriptDrawableOutRight();
        Paint mBgPaint = PaintCreator.getPaint();
        float[] radii = mBackgroundStyle.getBorderRadius();
        Drawable background = mBackgroundStyle.getImage();
        // The background stops short of the right edge by the badge overhang and starts below the
        // top overhang, which leaves the corner free for the badge.
        right = right - superscriptDrawableOutRight;
        // A style image takes priority; only when no image is drawn is the background filled with
        // the style color, using the first two border radii.
        if (!DrawingUtils.drawImage(canvas, background, 0, top, right, getHeight(), -1)) {
            DrawingUtils.drawColor(canvas, mBgPaint, mBackgroundStyle.getBgColor(), 0, top, right, getHeight(), radii[0], radii[1], -1);
        }
        // The badge sits at the original right edge, getSuperscriptDrawableWidth wide.
        DrawingUtils.drawFliterImage(canvas, composingEditBg, right + superscriptDrawableOutRight - getSuperscriptDrawableWidth(), 0, right + superscriptDrawableOutRight, getSuperscriptDrawableHeight(), -1, backgroundColor);
    }

    @Override
    protected void drawForPinyin(Canvas canvas, Paint mStrPaint, String str, int drawX) {
        Paint.FontMetricsInt metrics = mStrPaint.getFontMetricsInt();
        // The baseline sits below the top padding and the badge's top overhang; subtracting
        // metrics.top, which is negative, adds the font's full ascent.
        int drawY = getPaddingTop() + getSuperscriptDrawableOutTop() - metrics.top;
        int strLength = str.length();
        int mFixedPos = mComposingCallback.getFixedTextLength();
        // The valid segment ends where the invalid tail begins, and that tail is the composing
        // length minus the valid length. For example, a string of 6, composing 6 and valid 4 gives
        // an end of 4.
        int mValidEndPos = strLength - (mComposingCallback.composingTextLength() - mComposingCallback.getValidTextLength());
        // The segments are drawn only when the fixed end, valid end and string length are in
        // order. Otherwise no text is drawn, although the size below is still updated.
        if (mFixedPos <= mValidEndPos && mValidEndPos <= strLength) {
            mStrPaint.setColor(mStrColorFixed);
            canvas.drawText(str, 0, mFixedPos, drawX, drawY, mStrPaint);
            // Each segment starts where the measured width of the previous one ended.
            drawX += mStrPaint.measureText(str, 0, mFixedPos);
            mStrPaint.setColor(mStrColorValid);
            canvas.drawText(str, mFixedPos, mValidEndPos, drawX, drawY, mStrPaint);
            drawX += mStrPaint.measureText(str, mFixedPos, mValidEndPos);
            mStrPaint.setColor(mStrColorInvalid);
            canvas.drawText(str, mValidEndPos, strLength, drawX, drawY, mStrPaint);
        }

        // The reported width is the whole text plus the badge width, and the height stays the view
        // height.
        updateComposingSize(mStrPaint.measureText(str, 0, strLength) + getSuperscriptDrawableWidth(), getHeight());
    }

    public int getCursorReversedIndex(MotionEvent event) {
        float x = event.getX();
        // Measurement uses the same font and size as the display, so touch positions line up with
        // the drawn text.
        Paint mStringPaint = PaintCreator.getTextPaint(Settings.getFontsName());
        mStringPaint.setTextSize(mFontSize);
        String strString = mComposingCallback.getComposingTextForDisplay();
        if (strString == null || strString.length() <= 0) {
            return 0;
        }
        final int length = strString.length();
        // Prefixes are scanned from longest to shortest, stopping at the first whose width is less
        // than x; the result counts the characters to its right. For "nihao" with x between the
        // widths of "ni" and "nih", i is 2 and 5 - 2 = 3 is returned. A non-positive x matches no
        // prefix and gives 0.
        for (int i = length; i >= 0; i--) {
            if (mStringPaint.measureText(strString, 0, i) < x) {
                return length - i;
            }
        }
        return 0;
    }

    @Override
    protected int getComposingLines() {
        // The display is limited to a single line.
        return 1;
    }

    protected int getSuperscriptDrawableOutRight() {
        return superscriptOutRight;
    }

    @Override
    protected int getSuperscriptDrawableOutTop() {
        return superscriptOutTop;
    }

    /**
     * 处理触摸事件，滑动手指定位光标
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Touches outside the view are treated as a cancel, so they leave cursorIndex unchanged.
        if (!isInside(ev)) {
            action = MotionEvent.ACTION_CANCEL;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                cursorIndex = getCursorReversedIndex(ev);
                break;
        }
        // Every event is consumed, including cancel and up events.
        return true;
    }

    @Override
    public void setData(ComposingData data) {
        super.setData(data);
        // Without a background style, backgroundColor keeps its previous value.
        if (mBackgroundStyle == null) {
            return;
        }
        // The color is taken only when the style has no image; with an image, backgroundColor
        // keeps whatever it held before.
        if (mBackgroundStyle.getImage() == null) {
            backgroundColor = mBackgroundStyle.getBgColor();
        }
    }
}
