/*
 * Lays out candidate keys in a flowing grid for a candidate area. Each key spans as many column
 * cells as its own width needs, and rows wrap when the next key no longer fits. calculatePage
 * fills the inherited mPageEnd list up to the requested page and stores each key's bounds through
 * setKeyBound. Default focus, first-item enlargement and the candidate page-end callback are all
 * turned off.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evnotec.inputmethod.newui.control.interfaces.InputModeCommunicant;
import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;

public class KeyboardCandArea extends CandidateArea {

	public KeyboardCandArea(Context context,
			OnActionDespatchListener actionDespatchListener,
			OnViewFocusChangeListener viewFocusChangeListener) {
		super(context, actionDespatchListener, viewFocusChangeListener);
	}

	// Lays out key bounds row by row for every page up to the given one.
	@Override
	protected boolean calculatePage(int page) {
		// Pages are laid out lazily and cached. Entry i of mPageEnd is the index one past the
		// last slot on page i.
		if (page < mPageEnd.size()) {
			return true;
		}

		if (mAreaData == null || mActionDespatchListener == null
				|| mKeyData == null) {
			return false;
		}
		final DimensData keyDimens = mKeyData.getDimens();
		final DimensData areaDimens = mAreaData.getDimens();

		int pageStart = mPageEnd.size();
		float areaHeight = areaDimens.getHeight();
		float areaWidth = areaDimens.getWidth();
		float leftPadding = 0.0f;
		float rightPadding = 0.0f;
		float topPadding = 0.0f;
		float bottomPadding = 0.0f;

		Rect margin = keyDimens.getMargin();
		if (margin != null) {
			leftPadding = margin.left;
			rightPadding = margin.right;
			topPadding = margin.top;
			bottomPadding = margin.bottom;
		}

		// A cell is the area split evenly by column and row count, minus the key margins. Width
		// 400 with 4 columns and margins 5 and 5 gives cells of 100 and keys at least 90 wide.
		float keyMinWidth = areaWidth / areaDimens.getColumnCount()
				- leftPadding - rightPadding;
		float keyHeight = areaHeight / areaDimens.getRowCount() - topPadding
				- bottomPadding;

		RectF rect = new RectF();
		for (int i = pageStart; i <= page; i++) {
			int index = 0;
			if (i > 0) {
				index = mPageEnd.get(i - 1);
			}
			// Tracks the narrowest key placed on this page; slots after the last key take this
			// width.
			float realMinWidth = areaWidth;
			int count = 0;

			// The 0.5 tolerance stops float rounding from adding a sliver row or column at the far
			// edge.
			for (float y = 0; y + 0.5 < areaHeight; y += topPadding + keyHeight
					+ bottomPadding) {
				float keyTop = y + topPadding;
				float keyBottom = keyTop + keyHeight;

				float x = 0;
				boolean isStart = true;
				while (x + 0.5 < areaWidth) {
					float keyLeft = x + leftPadding;
					float keyRight = 0;

					int keyIndex = index + count;
					float realWidth = getWidth(keyIndex);
					int keySize = getTotalKeyCount();
					// When the keys run out, a last key that starts at the left edge and covers
					// more than half the row is stretched to the full width. The row then ends.
					if (realWidth <= 0 && keyIndex == keySize
							&& keyIndex - 1 >= 0) {
						RectF keyBound = mKeys.get(keyIndex - 1).getKeySize();
						if (keyBound.left < 1 && keyBound.right > areaWidth / 2
								+ 1 && keyBound.right < areaWidth) {
							keyBound.union(0, keyTop, areaWidth, keyTop
									+ keyHeight);
							setKeyBound(keyIndex - 1, keyBound);
							realMinWidth = Math.min(realMinWidth,
									keyBound.width());
							break;
						}
					}

					// Slots past the last key still use space and raise count, but setKeyBound
					// ignores their indices, so they get no key.
					if (keyIndex >= keySize) {
						keyRight = keyLeft + realMinWidth;
					} else if (keyIndex < keySize) {
						int keyWidthAll = 1;

						// Grows the span until it covers the key's width. A key 150 wide needs 2
						// cells, since 90 is less than 150 but 180 is not. Its right edge is then
						// left plus 180 plus 10 for the inner margins.
						while (keyWidthAll <= areaDimens.getColumnCount()
								&& keyWidthAll * keyMinWidth < realWidth) {
							keyWidthAll++;
						}
						keyRight = keyLeft
								+ keyWidthAll
								* keyMinWidth
								+ (keyWidthAll - 1)
								* (leftPadding + rightPadding);
					}

					if (keyRight <= areaWidth + 0.5 - rightPadding) {
						rect.set(keyLeft, keyTop, keyRight, keyBottom);
						setKeyBound(keyIndex, rect);
						count++;
						isStart = false;
					} else {
						// A key that overflows is clipped to the right edge when it is first in
						// its row. Otherwise the leftover space is merged into the previous key
						// and this key is not counted, so it starts the next row.
						keyRight = areaWidth - rightPadding;
						rect.set(keyLeft, keyTop, keyRight, keyBottom);
						if (isStart || keyIndex <= 0) {
							setKeyBound(keyIndex, rect);
							count++;
							isStart = false;
						} else {
							rect.union(mKeys.get(keyIndex - 1).getKeySize());
							setKeyBound(keyIndex - 1, rect);
						}
					}
					realMinWidth = Math.min(realMinWidth, rect.width());
					// When a key ends at the right edge, x reaches the area width, which ends the
					// row.
					x = keyRight + rightPadding;
				}
			}

			// Uncounted overflow keys are excluded, so the next page starts at the first key that
			// did not fit.
			mPageEnd.add(index + count);
		}
		return true;
	}

	protected float getWidth(int keyIndex) {
		// Creates or fetches the key at this index only to read its configured width.
		return initKey(keyIndex, null).getDimens().getWidth();
	}

	@Override
	public void notifyContentDataChanged(int communId) {
		super.notifyContentDataChanged(communId);
	}

	@Override
	public void setData(AreaData data,
			InputModeCommunicant inputModeCommuinicant, boolean reload) {
		super.setData(data, inputModeCommuinicant, reload);
	}

	@Override
	protected boolean hasDefaultFocus() {
		return false;
	}

	@Override
	protected boolean isSupportFirstItemEnlarge() {
		return false;
	}

	@Override
	protected void setCandidatePageEnd(int pageEnd, int keyIndex) {
	}

	protected void setKeyBound(int index, RectF bound) {
		// Indices outside mKeys are ignored. The bound is copied by value, so calculatePage can
		// keep reusing one RectF.
		if (index >= 0 && index < mKeys.size()) {
			mKeys.get(index).setBound(bound.left, bound.top, bound.right,
					bound.bottom);
		}
	}

}
