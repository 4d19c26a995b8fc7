/*
 * Callback telling the host that drawn content changed, either inside a given dirty rectangle or
 * as a whole.
 */
package com.evnotec.inputmethod.newui.view.draw.interfaces;

import android.graphics.Rect;

public interface OnInvalidateListener {
	/**
	 * 由于Drawing上的事件导致了绘制内容的改变，比如点击<br>
	 * 如果宿主是SurfaceView需要调用该方法更新到屏幕上.
	 */
	void onInvalidate(Rect dirtyRect);

	/**
	 * 由于Drawing上的某些属性变化导致了绘制内容的改变 <br>
	 * 如果宿主是SurfaceView需要调用该方法更新到屏幕上.
	 */
	void onInvalidate();
}
