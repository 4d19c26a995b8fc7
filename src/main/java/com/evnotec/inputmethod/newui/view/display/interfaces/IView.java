/*
 * Minimal contract for a displayed region: its size rectangle, the backing Android View, and a
 * setter for background style and dimensions.
 */
package com.evnotec.inputmethod.newui.view.display.interfaces;

import android.graphics.Rect;
import android.view.View;

import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;

public interface IView {
	Rect getSize();

	/**
	 * 获取区域的实体view
	 */
	View getView();

	void setStyleAndDimens(StyleData style, DimensData dimens);
}
