/*
 * Adds a drawing entry point that renders through a SurfaceHolder instead of a Canvas.
 */
package com.evnotec.inputmethod.newui.view.draw.interfaces;

import android.view.SurfaceHolder;

public interface SurfaceViewDrawing extends ViewDrawing {
	void draw(SurfaceHolder holder);
}
