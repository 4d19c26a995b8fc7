/*
 * Declares the queries and setters a composing-text drawing needs: whether composing text may
 * show, its lengths, display string, active position and cursor index, plus menu offset, candidate
 * state and size values.
 */
package com.evnotec.inputmethod.newui.view.control.interfaces;

import com.evnotec.inputmethod.newui.entity.data.LayoutData;

public interface ComposingTextCallback {

    boolean canComposingShow();

    int[] getNeedRevertPosition();

    int getValidTextLength();

    int getFixedTextLength();

    int composingTextLength();

    String getComposingTextForDisplay();

    int getActivePosForDisplay();

    int getComposingCursorIndex();

    void setComposingCursorIndex(int position);


    int getMenuOffsetX();

    int getCandidateState();

    int getInputWidth();

    int getDisplayHeight();

    void setPreinputTextSupport(LayoutData.PreinputTextSupport support);
}
