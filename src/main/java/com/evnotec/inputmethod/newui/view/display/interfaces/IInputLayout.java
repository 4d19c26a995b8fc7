/*
 * Contract for the whole input view. It is a Grid that owns the candidate, composing, input and
 * keyboard views and reports their sizes. It switches input mode, changes page by direction and
 * repeat count, and forwards touch and simulated key events.
 */
package com.evnotec.inputmethod.newui.view.display.interfaces;

import android.view.MotionEvent;
import android.view.View;

import com.evnotec.inputmethod.newui.control.interfaces.IViewData;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;

/**
 * Interface for input view
 */
public interface IInputLayout extends Grid {
	void changePage(OnKeyActionListener.Direction direction, int repeatCount);

	void clearLayout();

	void forbidTalkbackFocus();

	/**
	 * Sizes here are float, whereas DisplayCallback reports int.
	 */
	float getCandidateHeight();

	View getCandidateView();

	float getComposingHeight();

	float getInputHeight();

	View getInputView();

	float getInputWidth();

	float getKeyboardHeight();

	View getKeyboardView();

	String getLayoutTag();

	void hideLayout();

	void notifyContentChange(int contentFlag);

	/**
	 * An overload beside Grid's onTouchEvent that adds the touchableHcr flag.
	 */
	boolean onTouchEvent(MotionEvent motionEvent, boolean touchableHcr);

	void onViewVisibilityChange(boolean isHcr);

	void recycle();

	void removeView(View view);

	void resetAll();

	void resume();

	boolean setInputMode(InputMode data, OnKeyActionListener.Direction direction,
			boolean isClearCurrentState);

	void setKeySelected(int placeScope, boolean isGuide);

	void setViewData(IViewData input);

	boolean simulateKeyEvent(int eventCode);
}
