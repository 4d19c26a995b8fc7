package com.evnotec.inputmethod.newui.view.display.interfaces;

import android.graphics.Rect;

/**
 * Listener which listen to composing view's callback.
 *
 */
public interface OnComposingViewListener {
	/**
	 * An option in the settings had changed, and it requires to re-measure the
	 * composing view.
	 */
	void remeasureComposingView();

	/**
	 * This method request to switch composing show view in case the isCandidate
	 * Showing return false, which indicate this time the input is a item
	 * selection action, but it is done from a physical keyboard.
	 */
	void switchToComposingShowView();

	/**
	 * Redraws only dirty, while the no-argument form below redraws the whole view.
	 */
	void invalidateView(Rect dirty);

	/**
	 * Full redraw, the counterpart of invalidateView(Rect).
	 */
	void invalidateView();
}
