/*
 * Declares a touch-handling view part that takes an action listener and an invalidate listener,
 * handles touch events and can be reset.
 */
package com.evnotec.inputmethod.newui.view.control.interfaces;

import android.view.MotionEvent;

public interface ViewResponse {

    void setOnActionDespatchListener(OnActionDespatchListener keyboardActionListener);

    boolean onTouch(MotionEvent event);

    void reset();
    
    void setOnInvalidateListener(OnInvalidateListener invalidateListener);

}
