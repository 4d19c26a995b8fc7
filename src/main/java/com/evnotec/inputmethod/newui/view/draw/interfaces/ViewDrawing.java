/*
 * Content that accepts untyped data and renders it onto a Canvas.
 */
package com.evnotec.inputmethod.newui.view.draw.interfaces;

import android.graphics.Canvas;

public interface ViewDrawing {
	void draw(Canvas canvas);

	void setData(Object data);
}
