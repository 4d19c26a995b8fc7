package com.evnotec.inputmethod.newui.view.display.interfaces;

/**
 * Same signature as IInputLayout.onViewVisibilityChange, so a layout can forward this call
 * directly.
 */
public interface OnViewVisibilityChangeListener {
	/**
	 * Notify when the view is visible.
	 */
	void onViewVisibilityChange(boolean isHcr);
}
