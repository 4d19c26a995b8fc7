/*
 * Extends the quick-fling callback with per-key touch stages: down, normal and long-press moves,
 * slips in a Direction, long press, repeat, multi-tap timeout, up and cancel.
 */
package com.evnotec.inputmethod.newui.view.control.interfaces;

import android.view.MotionEvent;

public interface OnKeyActionListener extends OnSimpleGestureListener {

    void onUp();

    void onLongPressMove(MotionEvent event);

    void onMultiTapTimeout();

    boolean onRepeat();

    void onRepeatTimeout();

    void onCancel();

    void onLongPressed(MotionEvent event);

    void onDown(MotionEvent event);

    void onNormalMove(MotionEvent event);

    void onNormalSlip(MotionEvent event, Direction dir);

    /**
     * Shared by onNormalSlip here and by onQuickFling in OnSimpleGestureListener.
     */
    enum Direction {
        NONE,
        CENTER,
        LEFT,
        RIGHT,
        UP,
        DOWN,
        DOUBLE
    }
}
