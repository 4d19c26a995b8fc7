/*
 * Declares callbacks for redrawing everything or one key's bounds, selecting a key, cancelling and
 * reporting touch movement.
 */
package com.evnotec.inputmethod.newui.view.control.interfaces;

import android.graphics.Rect;

import com.evnotec.inputmethod.newui.view.display.Key;

public interface OnInvalidateListener {
	void onInvalidate();

	void onCancel();

	void onKeyInvalidate(Rect bound);

	void onKeySelect(Key key);

	boolean onTouchMove(int x, int y);

}
