/*
 * Extends BaseContainer with visibility notifications and input-area sizes. mShown makes the first
 * layout after creation or after a detach report visible, detaching reports hidden, and each
 * window visibility change reports whether the window became VISIBLE.
 */
package com.evnotec.inputmethod.newui.view.display;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.LayoutData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.display.interfaces.OnViewVisibilityChangeListener;

public class InputLayoutContainer extends BaseContainer {
	protected boolean mShown;
	protected OnViewVisibilityChangeListener mViewVisibilityChangeListener;

	public InputLayoutContainer(Context context) {
		super(context);
	}

	private void notifyVisibilityChange(boolean show) {
		if (mViewVisibilityChangeListener != null) {
			mViewVisibilityChangeListener.onViewVisibilityChange(show);
		}
	}

	public int getInputHeight() {
		// Height minus a fixed 100, e.g. a height of 400 gives 300; heights under 100 give a
		// negative value.
		return mSize != null ? (mSize.bottom - mSize.top - 100) : 0;
	}

	public int getInputWidth() {
		return mSize != null ? (mSize.right - mSize.left) : 0;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mShown = false;
		notifyVisibilityChange(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mShown) {
			mShown = true;
			notifyVisibilityChange(true);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// INVISIBLE and GONE both report false; this can repeat a notification already sent by
		// layout or detach.
		notifyVisibilityChange(visibility == View.VISIBLE);
	}

	public void setOnViewVisibilityChangeListener(
			OnViewVisibilityChangeListener listener) {
		mViewVisibilityChangeListener = listener;
	}

	public void setStyleAndDimens(StyleData style, DimensData dimens, LayoutData.StyleCover cover) {
		super.setStyleAndDimens(style, dimens);
		// style must be non-null on this path, as its mask color is read without a check.
		if (cover == LayoutData.StyleCover.PART_COVER) {
			int musk = style.getMaskColor();
			if (musk != Color.TRANSPARENT) {
				mStyleData.setMaskColor(musk);
			}
		}
	}
}
