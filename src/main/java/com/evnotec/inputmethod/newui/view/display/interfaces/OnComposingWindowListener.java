package com.evnotec.inputmethod.newui.view.display.interfaces;

/**
 * Listener which listen to composing window's callback.
 *
 */
public interface OnComposingWindowListener {
	/**
	 * An option in the settings had changed, and it requires to re-measure the
	 * composing window.
	 */
	void remeasureComposingWindow();
}
