/*
 * Shows composing text by handing measuring and drawing to an AbsComposingViewDrawing chosen by
 * composingStatus, created lazily and cached per status ordinal. setComposingData pushes data to
 * every cached drawing, and a drawing created later receives the current data on creation. The
 * drawing gets this view as its OnComposingViewListener, through which invalidateView and
 * remeasureComposingView reach the view. Remeasure paths measure the view at once and then ask the
 * OnComposingWindowListener to remeasure the window, so that listener must be non-null.
 */
package com.evnotec.inputmethod.newui.view.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evnotec.inputmethod.newui.entity.data.ComposingData;
import com.evnotec.inputmethod.newui.view.control.interfaces.ComposingTextCallback;
import com.evnotec.inputmethod.newui.view.display.interfaces.OnComposingViewListener;
import com.evnotec.inputmethod.newui.view.display.interfaces.OnComposingWindowListener;
import com.evnotec.inputmethod.newui.view.draw.impl.AbsComposingViewDrawing;
import com.evnotec.inputmethod.newui.view.draw.impl.ComposingShowViewDrawing;

public class ComposingView extends View implements OnComposingViewListener {

    private Context context;
    private ComposingData composingData;
    /**
     * Keyed by ComposingStatus ordinal; with SHOW_PINYIN as the only status it holds at most one
     * drawing.
     */
    private SparseArray<AbsComposingViewDrawing> composingDrawings;
    private ComposingStatus composingStatus = ComposingStatus.SHOW_PINYIN;
    private View parentView;

    private ComposingTextCallback composingTextCallback;
    private OnComposingWindowListener composingWindowListener;

    public ComposingView(Context context,
                         ComposingTextCallback composingTextCallback,
                         OnComposingWindowListener composingWindowListener) {
        super(context);
        this.context = context;
        this.composingWindowListener = composingWindowListener;
        this.composingTextCallback = composingTextCallback;
        this.composingDrawings = new SparseArray<>();
    }

    private void applyComposingData(ComposingData composingData) {
        if (composingDrawings != null && composingDrawings.size() > 0) {
            for (int i = 0; i < composingDrawings.size(); i++) {
                composingDrawings.valueAt(i).setData(composingData);
            }
        }
    }


    private AbsComposingViewDrawing getCurrentComposingDrawing() {
        AbsComposingViewDrawing composingViewDrawing = composingDrawings.get(
                composingStatus.ordinal());
        // The default label falls through to SHOW_PINYIN, so any status gets a
        // ComposingShowViewDrawing.
        if (composingViewDrawing == null) {
            switch (composingStatus) {
                default:
                case SHOW_PINYIN:
                    composingViewDrawing = new ComposingShowViewDrawing(context,
                            composingTextCallback, this);
                    break;
            }
            // composingData is still null here if setComposingData has not run yet.
            composingViewDrawing.setData(composingData);
            composingDrawings.put(composingStatus.ordinal(), composingViewDrawing);
        }
        return composingViewDrawing;
    }

    public void checkIfShowDefault(boolean isAutoWrapConfirm) {
        // Resets to the default status and builds its drawing before measuring, so onMeasure reads
        // the right drawing.
        composingStatus = ComposingStatus.SHOW_PINYIN;
        getCurrentComposingDrawing();
        remeasure();
        composingWindowListener.remeasureComposingWindow();

    }

    public int getTrueWidth() {
        return getCurrentComposingDrawing().getTrueWidth();
    }

    @Override
    public void invalidateView() {
        invalidate();
    }

    @Override
    public void invalidateView(Rect dirty) {
        invalidate(dirty);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw and onMeasure both go through getCurrentComposingDrawing, so a draw before any
        // measure still creates the drawing.
        getCurrentComposingDrawing().draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int[] measureSize = getCurrentComposingDrawing().getMeasureSize(widthMeasureSpec,
                heightMeasureSpec);
        setMeasuredDimension(measureSize[0], measureSize[1]);
    }

    public void remeasure() {
        // requestLayout schedules a full pass while measure updates the measured size now, so the
        // window listener called next can read the new size.
        requestLayout();
        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void remeasureComposingView() {
        remeasure();
        composingWindowListener.remeasureComposingWindow();
    }


    public void setComposingData(ComposingData composingData) {
        this.composingData = composingData;
        applyComposingData(composingData);
        invalidate();
    }

    public void setParentView(View parent){
        this.parentView=parent;
    }

    @Override
    public void switchToComposingShowView() {
        composingStatus = ComposingStatus.SHOW_PINYIN;
        getCurrentComposingDrawing();
        remeasureComposingView();
        composingWindowListener.remeasureComposingWindow();
    }

    public enum ComposingStatus {
        SHOW_PINYIN
    }
}
