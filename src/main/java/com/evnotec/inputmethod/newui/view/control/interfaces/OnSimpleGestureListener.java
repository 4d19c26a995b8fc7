/*
 * Declares one callback for a quick fling in an OnKeyActionListener.Direction.
 */
package com.evnotec.inputmethod.newui.view.control.interfaces;

public interface OnSimpleGestureListener {

    boolean onQuickFling(OnKeyActionListener.Direction dir);
}
