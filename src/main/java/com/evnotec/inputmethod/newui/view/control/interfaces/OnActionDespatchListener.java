/*
 * Merges seven callback interfaces into one type with no added methods, so a single object can
 * serve all of them.
 */
package com.evnotec.inputmethod.newui.view.control.interfaces;

import com.evnotec.inputmethod.newui.view.display.interfaces.DisplayCallback;

public interface OnActionDespatchListener extends
        OnCandidateWordActionListener,
        OnKeyboardActionListener,
        OnCombinationWordActionListener,
        ComposingTextCallback,
        EnglishCaseCallback,
        DisplayCallback,
        OnHoverActionListener {
}
