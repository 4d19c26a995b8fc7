/*
 * Receives touch events dispatched with a touchableHcr flag and mask-view changes. It answers
 * queries about HCR modes and isInvalidShowing, and clears HCR results or its state.
 */
package com.evnotec.inputmethod.newui.view.display.interfaces;

import android.view.MotionEvent;

public interface OnTouchDespatchListener {
	boolean isFullForceHcr();

	boolean isFullPadHcr();

	boolean isInvalidShowing();

	boolean isSupportDirectionHcr();

	void onDespatchTouchEvent(MotionEvent motionEvent, boolean touchableHcr);

	void onMaskViewChanged(int type);

	/**
	 * HCR数据清空
	 * 
	 * @param isForce是否强制清空
	 */
	void removeHcrResult(boolean isForce);

	void reset();
}
