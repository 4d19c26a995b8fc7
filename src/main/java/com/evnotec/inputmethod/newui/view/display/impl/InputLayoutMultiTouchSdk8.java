/*
 * Keeps the parent's pointer-following behaviour but reads the action and pointer index with
 * getActionMasked and getActionIndex, which return the same values as the parent's manual masking.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.view.MotionEvent;

import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;

public class InputLayoutMultiTouchSdk8 extends InputLayoutMultiTouchSdk5 {

	public InputLayoutMultiTouchSdk8(Context context,
			OnActionDespatchListener hub, OnViewFocusChangeListener focus) {
		super(context, hub, focus);
	}

	@Override
	protected int getActionType(MotionEvent event) {
		return event.getActionMasked();
	}

	@Override
	protected int getPointIndex(MotionEvent event) {
		return event.getActionIndex();
	}
}
