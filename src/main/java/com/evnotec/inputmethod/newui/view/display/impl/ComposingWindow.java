/*
 * Shows the text being composed in a popup that floats above a parent view, without touch or
 * focus. setData and setParentView must supply the data and the anchor view before show can
 * succeed. notifyContentChange and show decide whether to show or hide it. The first display
 * measures the popup and places it with showAtLocation. Later calls only move and resize the popup
 * that is already showing. The position is the parent's location in its window, moved up by the
 * popup height, then shifted by the offsets in the composing data's dimens.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.evnotec.inputmethod.newui.entity.data.ComposingData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyboardData;
import com.evnotec.inputmethod.newui.view.control.interfaces.ComposingTextCallback;
import com.evnotec.inputmethod.newui.view.display.ComposingView;
import com.evnotec.inputmethod.newui.view.display.interfaces.OnComposingWindowListener;

/**
 * Acts as the ComposingView's OnComposingWindowListener, so the view can call
 * remeasureComposingWindow when its content size changes.
 */
public class ComposingWindow extends PopupWindow implements
		OnComposingWindowListener {

	private ComposingView composingView;
	private ComposingData composingData;
	private ComposingTextCallback textCallback;
	/**
	 * Reused buffer for getLocationInWindow, refilled on each show or update.
	 */
	private int[] parentLocation;
	private View parentView;
	private KeyboardData keyboardData;
	private int keyboardHeight;

	public ComposingWindow(Context context, ComposingTextCallback callback) {
		super(context);
		// The popup takes no touches and no focus and does not need the input method, so input
		// keeps going to the keyboard underneath.
		setTouchable(false);
		setClippingEnabled(false);
		setOutsideTouchable(false);
		setBackgroundDrawable(null);
		setTouchInterceptor(null);
		setFocusable(false);
		setInputMethodMode(INPUT_METHOD_NOT_NEEDED);

		parentLocation = new int[2];
		textCallback = callback;

		// The view gets this window as its listener, which makes the view and the window reference
		// each other.
		composingView = new ComposingView(context, callback, this);
		setContentView(composingView);
		setBackgroundDrawable(new ColorDrawable());
	}

	/**
	 * Showing needs composing data, a visible parent, and a live window token from that parent,
	 * because showAtLocation attaches the popup to the parent's window.
	 */
	private boolean canShowWindow() {
		if (null == composingData || null == parentView) {
			return false;
		}

		if (!parentView.isShown()) {
			return false;
		}

		IBinder binder = parentView.getWindowToken();
		if (null == binder) {
			return false;
		}
		if (!binder.isBinderAlive()) {
			return false;
		}
		return true;
	}

	/**
	 * A cursor index of -1 is passed to the callback together with the dismiss.
	 */
	private void hideAndResetCursor() {
		dismiss();
		textCallback.setComposingCursorIndex(-1);
	}

	/**
	 * With empty composing text the view becomes GONE, but the popup itself stays showing.
	 */
	private void updateComposingVisibility() {
		if (textCallback.composingTextLength() > 0) {
			composingView.setVisibility(View.VISIBLE);
			composingView.invalidate();
		} else {
			composingView.setVisibility(View.GONE);
		}

	}

	private void measureAndShow() {
		composingView.remeasure();
		int height = composingView.getMeasuredHeight();
		// With a zero height the popup is not shown, so isShowing stays false and the next show
		// call tries to measure again.
		if (height <= 0) {
			return;
		}
		setWidth(composingView.getMeasuredWidth());
		setHeight(height);
		parentView.getLocationInWindow(parentLocation);
		int x = parentLocation[0];
		// Example: parent at (0, 800), height 60 and dimens offset (10, -5) give x = 10 and y =
		// 800 - 60 - 5 = 735.
		int y = parentLocation[1] - height;
		if (null != composingData) {
			DimensData dimens = composingData.getDimens();
			if (null != dimens) {
				x += dimens.getX();
				y += dimens.getY();
			}
		}

		showAtLocation(parentView, Gravity.LEFT | Gravity.TOP, x, y);
		updateComposingVisibility();
	}

	/**
	 * Uses the size from the last measurement and does not measure again, so callers that changed
	 * the content call remeasure first, as updateIfShow does.
	 */
	private void updatePosition() {
		int[] loc = new int[2];
		parentView.getLocationInWindow(loc);
		parentLocation[0] = loc[0];
		parentLocation[1] = loc[1];
		int width = composingView.getMeasuredWidth();
		int height = composingView.getMeasuredHeight();
		int x = parentLocation[0];
		int y = parentLocation[1] - height;
		if (null != composingData) {
			DimensData dimens = composingData.getDimens();
			if (null != dimens) {
				x += dimens.getX();
				y += dimens.getY();
			}
		}
		update(x, y, width, height);
		int sdkVersion = Build.VERSION.SDK_INT;
		updateComposingVisibility();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public ComposingData getComposingData() {
		return composingData;
	}

	public ComposingView getComposingView() {
		return composingView;
	}

	public void notifyContentChange(int eventCode) {
		// Bit value 2 is checked before 0x2000. If bit 2 is set, the text length alone picks
		// between showing and hiding with a cursor reset. If only 0x2000 is set, show is called.
		// Other codes are ignored.
		if ((eventCode & 2) != 0) {
			if (textCallback.composingTextLength() > 0) {
				show();
			} else {
				hideAndResetCursor();
			}

		} else if ((eventCode & 0x2000) != 0) {
			show();
		}
	}

	@Override
	public void remeasureComposingWindow() {
		updateIfShow();
	}

	public void setData(ComposingData data, KeyboardData keyboard) {
		composingData = data;
		keyboardData = keyboard;
		// keyboardHeight falls back to 0 when no keyboard data is given.
		keyboardHeight = null == keyboardData ? 0 : (int) keyboardData
				.getDimens().getHeight();
		composingView.setComposingData(data);
	}

	public void setParentView(View view) {
		parentView = view;
		composingView.setParentView(view);
	}

	public void show() {
		// The callback can veto showing, and a veto also dismisses a popup that is already
		// visible.
		if (!textCallback.canComposingShow()) {
			dismiss();
			return;
		}

		if (!canShowWindow()) {
			return;
		}

		// The view is told whether the popup was already showing before this call chooses between
		// a first show and a repositioning.
		composingView.checkIfShowDefault(isShowing());

		if (!isShowing()) {
			measureAndShow();
		} else {
			updatePosition();
		}
	}

	/**
	 * Does nothing while the popup is hidden.
	 */
	public void updateIfShow() {
		if (isShowing()) {
			composingView.remeasure();
			updatePosition();
		}
	}

}
