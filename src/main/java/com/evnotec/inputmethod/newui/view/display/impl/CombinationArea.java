/*
 * Lays out keys in one vertically scrollable column, with text from the listener's combination
 * words or, when there are none, from the area data's static contents. setData derives the usable
 * height and the minimum key count that fills it, and the key count never drops below that
 * minimum, so short lists are padded with blank keys. On a combination-words change the content is
 * rebuilt, keys are created or reused, and the listener's selected word is marked and scrolled
 * toward the middle. onTouchMove clamps the scroll offset and updateKeys moves every key and
 * recomputes the visible index range that CombinationAreaDrawing uses.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evnotec.inputmethod.newui.control.interfaces.InputModeCommunicant;
import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.constants.DataContentType;
import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyData;
import com.evnotec.inputmethod.newui.entity.data.SlidableAreaData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.draw.impl.CombinationAreaDrawing;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖拽调整内容的区域
 * 
 */
public class CombinationArea extends NormalArea {
	/**
	 * Upper bound of the visible key range, set by updateKeys or to mMinKeyCount after a content
	 * change; -1 after clear.
	 */
	protected int mEndIndex;
	protected KeyData mKeyData;
	protected RectF mKeyBoundF = new RectF();
	/**
	 * Key heights needed to cover mRealHeight, rounded up; also the smallest key count the area
	 * reports.
	 */
	protected int mMinKeyCount;
	/**
	 * Area height minus its top and bottom padding, the height available for keys.
	 */
	protected float mRealHeight;
	/**
	 * True when mContent came from the listener's combination words, which makes keys selectable
	 * with function type 102.
	 */
	protected boolean mShowCombination;
	protected int mStartIndex;
	/**
	 * Scroll distance in pixels, kept between 0 and total key height minus mRealHeight and
	 * subtracted from every key's y.
	 */
	protected float mVerticalOffset;
	protected List<String> mContent = new ArrayList<String>();

	public CombinationArea(Context context, OnActionDespatchListener actionListener, OnViewFocusChangeListener focusChangeListener) {
		super(context, actionListener, focusChangeListener);
	}

	/**
	 * Leaves both indices at -1 until notifyContentDataChanged sets them again.
	 */
	public void clear() {
		reset();
		mContent.clear();
		mVerticalOffset = 0;
		mStartIndex = -1;
		mEndIndex = -1;
	}

	@Override
	protected void createAreaDrawing() {
		mViewDrawing = new CombinationAreaDrawing();
		mViewDrawing.setData(this);
	}

	@Override
	protected void createAreaResponse() {
		super.createAreaResponse();
		mAreaResponse.setScaleEnable(true);
	}

	/**
	 * The fade getters require mAreaData to be a SlidableAreaData; any other type throws
	 * ClassCastException.
	 */
	public DimensData getFadeDownDimensData() {
		return ((SlidableAreaData) mAreaData).getFadeDownDimensData();
	}

	public StyleData getFadeDownStyleData() {
		return ((SlidableAreaData) mAreaData).getFadeDownStyleData();
	}

	public DimensData getFadeUpDimensData() {
		return ((SlidableAreaData) mAreaData).getFadeUpDimensData();
	}

	public StyleData getFadeUpStyleData() {
		return ((SlidableAreaData) mAreaData).getFadeUpStyleData();
	}

	@Override
	public int getKeyCount(int row) {
		return getTotalKeyCount();
	}

	@Override
	public int getKeyEndIndex() {
		return mEndIndex;
	}

	@Override
	public int getKeyStartIndex() {
		return mStartIndex;
	}

	protected String getKeyText(int keyIndex) {
		String text = null;
		if (keyIndex >= 0 && keyIndex < mContent.size()) {
			text = mContent.get(keyIndex);
		}
		return text;
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public int getTotalKeyCount() {
		int count = 0;
		if (mContent != null) {
			count = mContent.size();
		}
		// With 2 words and mMinKeyCount 4 this returns 4, and keys 2 and 3 get null text and
		// become blank.
		return mMinKeyCount > count ? mMinKeyCount : count;
	}

	/**
	 * Keys with text get response type 256 and function type 102 in combination mode, otherwise 1;
	 * blank keys get index -1, response type 512 and function type 1. Selectability follows
	 * mShowCombination for both kinds.
	 */
	protected Key initKey(int keyIndex, RectF keyBound) {
		Key key = null;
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
			key.setResponseType(256);
			if (mShowCombination) {
				key.setFunctionType(102);
			} else {
				key.setFunctionType(1);
			}
		} else {
			key.setIndex(-1);
			keyData.setText(null);
			key.setResponseType(512);
			key.setFunctionType(1);
		}
		if (mShowCombination) {
			key.setSelectable(true);
		} else {
			key.setSelectable(false);
		}
		if (keyBound != null) {
			key.setBound(keyBound.left, keyBound.top, keyBound.right, keyBound.bottom);
		} else {
			key.measure(-1, -1);
		}
		return key;
	}

	@Override
	protected void notifyContentDataChanged() {
		notifyContentDataChanged(DataContentType.COMBINATION_WORDS);
	}

	@Override
	public void notifyContentDataChanged(int type) {
		if (DataContentType.contain(type, DataContentType.COMBINATION_WORDS)) {
			// Order matters: content must be refilled before obtainKeys, which sizes the key list
			// from getTotalKeyCount; the range is then reset to the first screenful before any
			// scroll.
			clear();
			updateContent();
			obtainKeys(mLandScape);
			mStartIndex = 0;
			mEndIndex = mMinKeyCount;
			if (mShowCombination && mActionDespatchListener != null) {
				int count = mActionDespatchListener.getCombinationWordCount();
				int selectPos = mActionDespatchListener.getCombinationSelectPos();
				if (selectPos >= 0 && selectPos < count) {
					if (selectPos < mKeys.size()) {
						Key key = mKeys.get(selectPos);
						key.setSelected(true);
						RectF rectF = key.getKeySize();
						// Moves the selected key's top to mMinKeyCount/2 key heights (integer
						// division) from the area top, then clamps. With height 100, min count 5
						// and key top 700, yOffset is -500 and the offset becomes 500.
						onTouchMove(0, (int) (mMinKeyCount / 2 * rectF.height() - rectF.top));
					}
				}
			}
			mAreaView.refresh();
		}
	}

	@Override
	protected void obtainKeys(boolean landScape) {
		// Without key data from setData, no keys are built.
		if (mKeyData == null) {
			return;
		}
		mSelectKey = null;
		int rowCount = getRowCount();
		int keyCount;
		int globalKeyIndex = 0;
		for (int row = 0; row < rowCount; row++) {
			keyCount = getKeyCount(row);
			for (int columnIndex = 0; columnIndex < keyCount; columnIndex++) {
				int keyIndex = globalKeyIndex + columnIndex;
				DimensData keyDimens = mKeyData.getDimens();
				Rect padding = keyDimens.getPadding();
				int keyPaddingTop = padding != null ? padding.top : 0;
				int keyMarginLeft = 0;
				int keyMarginTop = 0;
				int keyMarginRight = 0;
				int keyMarginBottom = 0;
				Rect margin = keyDimens.getMargin();
				if (margin != null) {
					keyMarginLeft = margin.left;
					keyMarginTop = margin.top;
					keyMarginRight = margin.right;
					keyMarginBottom = margin.bottom;
				}
				// the area padding is added to the key margin
				if (mAreaData != null) {
					DimensData dimens = mAreaData.getDimens();
					if (dimens != null) {
						Rect rect = dimens.getPadding();
						if (rect != null) {
							keyMarginLeft += rect.left;
							keyMarginTop += rect.top;
							keyMarginRight += rect.right;
							keyMarginBottom += rect.bottom;
						}
					}
				}
				// One RectF is reused for every key; setBound receives its four float values.
				// Index 2, key height 100, padding top 5 and margin top 3 give top 208.
				mKeyBoundF.left = keyDimens.getX() + keyMarginLeft;
				mKeyBoundF.top = keyPaddingTop + keyIndex * keyDimens.getHeight() + keyMarginTop;
				mKeyBoundF.right = mKeyBoundF.left + keyDimens.getWidth() - keyMarginRight;
				mKeyBoundF.bottom = mKeyBoundF.top + keyDimens.getHeight() - keyMarginBottom;
				initKey(keyIndex, mKeyBoundF);
			}
			globalKeyIndex += keyCount;
		}
	}

	@Override
	public boolean onTouchMove(int xOffset, int yOffset) {
		// A positive yOffset (finger moving down) lowers the offset and scrolls back toward the
		// first key.
		float verticalOffset = mVerticalOffset - yOffset;
		int totalKeyCount = getTotalKeyCount();
		if (totalKeyCount > 0) {
			float totalHeight = totalKeyCount * mKeyData.getDimens().getHeight();
			// The 0.5 tolerance pins the offset to 0 when all keys fit; with 5 keys of 100 and
			// real height 300, the offset stays in 0..200.
			if (mRealHeight + 0.5 >= totalHeight) {
				verticalOffset = 0;
			} else if (mRealHeight + verticalOffset > totalHeight) {
				verticalOffset = totalHeight - mRealHeight;
			} else if (verticalOffset < 0) {
				verticalOffset = 0;
			}
			if (verticalOffset != mVerticalOffset) {
				mVerticalOffset = verticalOffset;
				updateKeys();
			}
			// Returns true whenever there is at least one key, even if the offset did not change.
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void setData(AreaData areaData, InputModeCommunicant communicant, boolean landScape) {
		// The key attribute and area dimensions are dereferenced, so both must be non-null. Height
		// 320 with padding 10 and 10 gives real height 300; with key height 70 that is ceil(4.29),
		// so 5 keys.
		mKeyData = areaData.getKeyAttribute();
		DimensData dimens = areaData.getDimens();
		int top = 0;
		int bottom = 0;
		Rect rect = dimens.getPadding();
		if (rect != null) {
			top = rect.top;
			bottom = rect.bottom;
		}
		mRealHeight = dimens.getHeight() - top - bottom;
		mMinKeyCount = (int) Math.ceil(mRealHeight / mKeyData.getDimens().getHeight());
		super.setData(areaData, communicant, landScape);
	}

	protected void updateContent() {
		// The listener's words take precedence; static contents are used only when it is absent or
		// reports no words.
		int combinationCount = mActionDespatchListener == null ? 0 : mActionDespatchListener.getCombinationWordCount();
		if (combinationCount > 0) {
			for (int i = 0; i < combinationCount; i++) {
				mContent.add(mActionDespatchListener.getCombinationWord(i));
			}
			mShowCombination = true;
		} else {
			if (mAreaData != null && mAreaData.getContents() != null) {
				mContent.addAll(mAreaData.getContents());
			}
			mShowCombination = false;
		}
	}

	protected void updateKeys() {
		Key key;
		float keyY;
		int totalKeyCount = getTotalKeyCount();
		for (int index = 0; index < totalKeyCount; index++) {
			// Needs mKeys to hold getTotalKeyCount keys, which obtainKeys builds.
			key = mKeys.get(index);
			DimensData keyDimens = mKeyData.getDimens();
			Rect keyPadding = keyDimens.getPadding();
			Rect keyMargin = keyDimens.getMargin();
			Rect padding = getDimens().getPadding();
			float keyX = keyDimens.getX() + (keyMargin == null ? 0 : keyMargin.left) + (padding == null ? 0 : padding.left);
			keyY = (keyPadding == null ? 0 : keyPadding.top) + index * keyDimens.getHeight() + (keyMargin == null ? 0 : keyMargin.top) + (padding == null ? 0 : padding.top) - mVerticalOffset;
			key.setLocation(keyX, keyY);
		}
		// Height 100, real height 250 and offset 130 give start 1 and end 380/100 + 1 = 4, capped
		// at the total key count.
		mStartIndex = (int) (mVerticalOffset / mKeyData.getDimens().getHeight());
		mEndIndex = (int) ((mVerticalOffset + mRealHeight) / mKeyData.getDimens().getHeight()) + 1;
		if (mEndIndex > totalKeyCount) {
			mEndIndex = totalKeyCount;
		}
		onInvalidate();
	}
}
