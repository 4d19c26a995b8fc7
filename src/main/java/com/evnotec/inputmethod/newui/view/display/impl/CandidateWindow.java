/*
 * Hosts a Keyboard view as a candidate popup drawn at the top-left of a parent view's window.
 * setData must come first: without KeyboardData, notifyContentChange and setInputMode return
 * early. notifyContentChange reads bit flags, then shows or resizes the popup, forwards the flags
 * to the keyboard, or hides it; showing needs a parent view set through setParentView that is
 * visible and attached to a live window. Focus calls go to the keyboard, touches on its view go to
 * the global GestureView, and input-mode listeners sit in a list that holds no duplicates.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.newui.control.impl.gesture.GestureView;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeCommunicant;
import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.data.KeyboardData;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.OnInputModeChangeListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.display.interfaces.Grid;

import java.util.ArrayList;
import java.util.List;

public class CandidateWindow extends PopupWindow implements InputModeCommunicant {

	private Keyboard keyboard;
	private OnActionDespatchListener actionDespatchListener;
	private KeyboardData keyboardData;
	private List<OnInputModeChangeListener> inputModeListeners;
	private View parentView;
	private int[] windowLocation;

	public CandidateWindow(Context context, OnActionDespatchListener actionListener, OnViewFocusChangeListener focusChangeListener) {
		super(context);
		// With clipping off the popup may extend past the screen edges; INPUT_METHOD_NOT_NEEDED
		// keeps it from interacting with the input method window.
		setTouchable(true);
		setClippingEnabled(false);
		setOutsideTouchable(false);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.candidate_back)));
		windowLocation = new int[2];
		actionDespatchListener = actionListener;
		inputModeListeners = new ArrayList<OnInputModeChangeListener>();
		keyboard = new Keyboard(context, actionListener, focusChangeListener);
		keyboard.getView().setBackgroundColor(context.getResources().getColor(R.color.candidate_back));
		setContentView(keyboard.getView());
		// When a GestureView exists, the event's y is shifted by 0.85 times its raw y (raw y 100
		// moves it 85 down) and that view's result is returned; otherwise false lets the keyboard
		// view handle the touch.
		keyboard.getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				GestureView gestureView = GestureView.getGestureView();
				if (gestureView != null) {
					event.offsetLocation(0, (float) (event.getRawY() * 0.85));
					return gestureView.onTouchEvent(event);
				}
				return false;
			}
		});
	}

	@Override
	public void addInputModeChangeListener(OnInputModeChangeListener listener) {
		// The contains check, which uses equals, keeps one entry per listener.
		if (!inputModeListeners.contains(listener)) {
			inputModeListeners.add(listener);
		}
	}

	public void changePage(OnKeyActionListener.Direction direction, int pageSize) {
		if (keyboard != null) {
			keyboard.pageFlip(direction, pageSize);
		}
	}

	public void clearFocus() {
		if (keyboard == null) {
			return;
		}
		keyboard.clearFocus();
	}

	@Override
	public void clearInputModeChangeListener() {
		inputModeListeners.clear();
	}

	public Grid findFocus() {
		return keyboard == null ? null : keyboard.findFocus();
	}

	public Keyboard getCandidate() {
		return keyboard;
	}

	public float getCandidateHeight() {
		// A hidden popup reports 0; a visible one reports the keyboard's configured dimension
		// height, not the measured view height.
		if (!isShowing()) {
			return 0;
		}
		return keyboard.getDimens().getHeight();
	}

	public View getCandidateView() {
		return keyboard.getView();
	}

	public boolean hasFocusable() {
		return (keyboard != null && this.isShowing()) ? keyboard.hasFocusable() : false;
	}

	/**
	 * Dismisses first, then drops keyboard focus so no key stays focused while hidden.
	 */
	private void hideAndClearFocus() {
		dismiss();
		if (keyboard != null) {
			keyboard.clearFocus();
		}
	}

	/**
	 * showAtLocation needs the parent's window token, so the parent must be set, shown and
	 * attached to a window whose binder is still alive.
	 */
	private boolean isParentViewAvailable() {
		if (parentView == null) {
			return false;
		}
		if (!parentView.isShown()) {
			return false;
		}
		IBinder windowToken = parentView.getWindowToken();
		if (windowToken == null) {
			return false;
		}
		if (!windowToken.isBinderAlive()) {
			return false;
		}
		return true;
	}

	private void layoutKeyboard() {
		keyboard.getView().requestLayout();
		// Measuring with UNSPECIFIED on both axes gives the view's own desired size with no parent
		// limit; showPopup and updatePopupPosition read that size.
		keyboard.getView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	public void notifyContentChange(int dataChanged) {
		if (keyboardData == null) {
			return;
		}
		// Flag 1 with at least one candidate word shows the popup and forwards the flags. For
		// 0x2001 with no candidates, the 0x2000 branch runs and shows the popup without
		// forwarding.
		if ((dataChanged & 1) != 0 && actionDespatchListener.getCandidateWordCount() > 0) {
			showOrUpdatePopup();
			keyboard.notifyContentChange(dataChanged);
		} else if ((dataChanged & 0x2000) != 0) {
			showOrUpdatePopup();
		} else {
			// Any other case hides the popup, for example flag 1 alone when there are no candidate
			// words.
			hideAndClearFocus();
		}
	}

	@Override
	public void removeInputModeChangeListener(OnInputModeChangeListener listener) {
		inputModeListeners.remove(listener);
	}

	public boolean requestFocus() {
		return keyboard == null ? false : keyboard.requestFocus();
	}

	public boolean requestFocus(OnKeyActionListener.Direction direction) {
		return keyboard == null ? false : keyboard.requestFocus(direction);
	}

	public boolean requestFocus(OnKeyActionListener.Direction direction, RectF bound) {
		return keyboard == null ? false : keyboard.requestFocus(direction, bound);
	}

	public void setData(KeyboardData data, boolean landScape) {
		keyboardData = data;
		// Null data is still stored, which turns later content and input-mode calls into no-ops.
		if (keyboardData == null) {
			return;
		}
		keyboard.setData(data, this, landScape);
		// Replaces the color background set in the constructor with the keyboard's back style
		// image, or with null when there is no style.
		setBackgroundDrawable(keyboard.getBackStyle() == null ? null : keyboard.getBackStyle().getImage());
		layoutKeyboard();
	}

	/**
	 * Every listener gets a null old mode and the new mode; the return value only reports whether
	 * data had been set.
	 */
	public boolean setInputMode(InputMode mode) {
		if (keyboardData == null) {
			return false;
		}
		for (OnInputModeChangeListener listener : inputModeListeners) {
			listener.onInputModeChange(null, mode, true);
		}
		return true;
	}

	public void setParentView(View parent) {
		parentView = parent;
	}

	private void showOrUpdatePopup() {
		// An unusable parent makes this a silent no-op, leaving the popup in its current state.
		if (!isParentViewAvailable()) {
			return;
		}
		if (!isShowing()) {
			showPopup();
		} else {
			updatePopupPosition();
		}
	}

	private void showPopup() {
		layoutKeyboard();
		int height = keyboard.getView().getMeasuredHeight();
		// A keyboard that measures to zero height is never shown.
		if (height <= 0) {
			return;
		}
		// Width is 80% of the measured width, truncated by the int cast: 1001 gives 800.
		int width = (int) (keyboard.getView().getMeasuredWidth() * 0.8);
		setWidth(width);
		setHeight(height);
		parentView.getLocationInWindow(windowLocation);
		showAtLocation(parentView, Gravity.LEFT | Gravity.TOP, 0, 0);
	}

	/**
	 * Keeps the (0,0) origin and the 80% width rule, using the keyboard's last measured size; no
	 * new measure is taken here.
	 */
	private void updatePopupPosition() {
		int[] showLocation = new int[2];
		parentView.getLocationInWindow(showLocation);
		int newWidth = (int) (keyboard.getView().getMeasuredWidth() * 0.8);
		int newHeight = keyboard.getView().getMeasuredHeight();
		update(0, 0, newWidth, newHeight);
	}
}
