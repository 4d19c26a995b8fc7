/*
 * Shows the action listener's combination words as a paged, selectable candidate area that never
 * takes focus, has no "more" key and does not enlarge its first item. Key text is read from the
 * listener on demand rather than kept in a local list, so the listener's word count and selected
 * position set what is shown. When combination words change, the area is cleared, its page ranges
 * are recomputed, the selected word's key is marked and the page holding it is shown.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.RectF;

import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.constants.DataContentType;
import com.evnotec.inputmethod.newui.entity.data.KeyData;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.display.Key;

public class CandidateCombinationArea extends CandidateArea {

	public CandidateCombinationArea(Context context, OnActionDespatchListener actionListener, OnViewFocusChangeListener focusChangeListener) {
		super(context, actionListener, focusChangeListener);
	}

	@Override
	protected boolean checkMore(int keyIndex) {
		return false;
	}

	/**
	 * Returns null for any index outside 0 to word count minus one; initKey treats null as a blank
	 * key.
	 */
	protected String getKeyText(int keyIndex) {
		String text = null;
		if (keyIndex >= 0 && keyIndex < getTotalKeyCount()) {
			text = mActionDespatchListener.getCombinationWord(keyIndex);
		}
		return text;
	}

	@Override
	protected int getKeyFunctionType() {
		return 102;
	}

	protected int getSelectedKeyIndex() {
		return mActionDespatchListener.getCombinationSelectPos();
	}

	@Override
	public int getTotalKeyCount() {
		return mActionDespatchListener.getCombinationWordCount();
	}

	@Override
	protected Key initKey(int keyIndex, RectF keyBound) {
		Key key = null;
		// Existing keys are reused by index; new keys get a clone of mKeyData, so setting text on
		// one key leaves the shared template untouched.
		if (keyIndex < mKeys.size()) {
			key = mKeys.get(keyIndex);
			key.reset();
		} else {
			key = new Key(mContext, this, mActionDespatchListener, mFocusChangeListener);
			key.setKeyData(mKeyData.clone(), mLandScape);
			mKeys.add(key);
		}
		KeyData keyData = key.getKeyData();
		String keyText = getKeyText(keyIndex);
		if (keyText != null) {
			keyData.setText(keyText);
			key.setIndex(keyIndex);
			key.setFunctionType(getKeyFunctionType());
			key.setSupportFocus(isSupportFocus());
			key.setSelectable(isSelectable());
		} else {
			// A blank key gets index -1, response type 512 and function type 1.
			keyData.setText(null);
			keyData.setImage(null);
			key.setIndex(-1);
			key.setResponseType(512);
			key.setFunctionType(1);
		}
		if (keyBound != null) {
			key.setBound(keyBound.left, keyBound.top, keyBound.right, keyBound.bottom);
		} else {
			key.measure(-1, -1);
		}
		return key;
	}

	@Override
	protected boolean isSelectable() {
		return true;
	}

	@Override
	protected boolean isSupportFirstItemEnlarge() {
		return false;
	}

	@Override
	protected boolean isSupportFocus() {
		return false;
	}

	@Override
	protected void notifyContentDataChanged() {
		notifyContentDataChanged(DataContentType.COMBINATION_WORDS);
	}

	@Override
	public void notifyContentDataChanged(int type) {
		// Change types that do not include COMBINATION_WORDS are ignored.
		if (!DataContentType.contain(type, DataContentType.COMBINATION_WORDS)) {
			return;
		}
		// Clear, show page 0, then compute the page ranges that getPageStart and getPageEnd read
		// in the search below.
		clear();
		showPage(0, true);
		calculateAllPage();
		int selectIndex = getSelectedKeyIndex();
		int pageIndex = 0;
		if (selectIndex >= 0) {
			int pageCount = mPageEnd.size();
			int pageStart = 0;
			int pageEnd = 0;
			// Linear search: with pages [0,5) and [5,10), selectIndex 7 stops at page 1; if no
			// page holds it, pageIndex ends equal to pageCount.
			for (pageIndex = 0; pageIndex < pageCount; pageIndex++) {
				pageStart = getPageStart(pageIndex);
				pageEnd = getPageEnd(pageIndex);
				if (pageStart <= selectIndex && selectIndex < pageEnd) {
					break;
				}
			}
			// The selected key is marked only when it exists both in the listener's words and in
			// the built key list.
			if (selectIndex < getTotalKeyCount() && selectIndex < mKeys.size()) {
				Key key = mKeys.get(selectIndex);
				key.setSelected(true);
			}
		}
		// A negative selection leaves pageIndex at 0, so the first page is shown.
		showPage(pageIndex, true);
	}

	@Override
	protected void setCandidatePageEnd(int count, int pageSize) {
	}

	@Override
	protected boolean hasDefaultFocus() {
		return false;
	}
}
