/*
 * Adds to IView whole or dirty-rectangle redraw requests and a way to attach the ViewDrawing that
 * paints the area.
 */
package com.evnotec.inputmethod.newui.view.display.interfaces;

import android.graphics.Rect;

import com.evnotec.inputmethod.newui.view.draw.interfaces.ViewDrawing;

public interface IAreaView extends IView {
	void refresh();

	void refresh(Rect dirty);

	void setViewDrawing(ViewDrawing viewDrawing);
}
