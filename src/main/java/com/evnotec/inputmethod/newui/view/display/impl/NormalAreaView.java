/*
 * Android View for one area: it measures itself from the area's dimensions, draws through the
 * ViewDrawing the area hands it, and turns refresh calls into full or partial invalidation.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.display.interfaces.IAreaView;
import com.evnotec.inputmethod.newui.view.draw.interfaces.ViewDrawing;

/**
 * Area类的显示对象View对象，负责绘制Area并根据Area的尺寸进行测量
 */
public class NormalAreaView extends View implements IAreaView {

    /**
     * 负责绘制该Area内容的对象
     */
    protected ViewDrawing mDrawing;

    /**
     * Area View的大小
     */
    protected Rect mSize = new Rect();

    /**
     * 构造方法
     * 
     * @param ctx 构造数据的上下文对象
     */
    public NormalAreaView(Context ctx) {
        super(ctx);
    }

    @Override
    public Rect getSize() {
        return mSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setViewDrawing must be called before the first draw, because mDrawing starts null.
        mDrawing.draw(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // mSize holds x, y, width and height; if width or height is not positive the default
        // measuring applies.
        if (mSize.right > 0 && mSize.bottom > 0) {
            setMeasuredDimension(mSize.right, mSize.bottom);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void refresh() {
        super.invalidate();
    }

    @Override
    public void setStyleAndDimens(final StyleData style, final DimensData dimens) {
        if (dimens != null) {
            // Rect.set stores x, y, width and height as left, top, right and bottom, so right and
            // bottom hold sizes, not edges; values are truncated toward zero, e.g. a width of
            // 720.9 becomes 720.
            mSize.set((int) dimens.getX(), (int) dimens.getY(), (int) dimens.getWidth(),
                    (int) dimens.getHeight());
        }
    }

    @Override
    public void setViewDrawing(ViewDrawing drawing) {
        mDrawing = drawing;
    }

    @Override
    public void refresh(Rect rect) {
        super.invalidate(rect);
    }

    @Override
    public View getView() {
        return this;
    }
}
