/*
 * Lets the paged candidate keyboard area from KeyboardCandArea be dragged vertically, moving keys
 * of the current page and its neighbour together. Each key's laid-out y is recorded in mOriginalYs
 * after every calculatePage. onTouchMove then accumulates the drag in mVerticalOffset and either
 * flips a whole page or calls updateKeys to shift every key from its recorded y. While the offset
 * is non-zero, the start, end and count queries are answered from the keys' current positions
 * instead of page bounds. showPage and clear reset the offset so paging starts from the unscrolled
 * layout.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;

import com.evnotec.inputmethod.newui.control.interfaces.InputModeCommunicant;
import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.display.interfaces.IScrollArea;

import java.util.ArrayList;
import java.util.List;

/**
 * title: 可滚动键盘分页区域
 * 
 */
public class KeyboardCandScrollArea extends KeyboardCandArea implements
		IScrollArea {

	/**
	 * Full height of the area, taken from setData; a drag of this size in either direction flips a
	 * whole page, and it is also the gap between one page's layout and the next when both are
	 * drawn.
	 */
	protected float mAreaHeight;
	// 偏移量
	protected float mVerticalOffset;
	/**
	 * Laid-out y of each key by index, before any drag shifts it; updateKeys and
	 * reductionKeyCoordinate read one entry per key, so it must hold at least as many entries as
	 * mKeys.
	 */
	protected ArrayList<Float> mOriginalYs = new ArrayList<Float>();

	public KeyboardCandScrollArea(Context context, OnActionDespatchListener l,
			OnViewFocusChangeListener fl) {
		super(context, l, fl);
	}

	/* (non-Javadoc)
	 * @see com.evnotec.inputmethod.newui.view.display.impl.KeyboardCandArea#calculatePage(int)
	 */
	@Override
	protected boolean calculatePage(int pageNo) {
		// The parent lays the page out first, so the ys recorded afterwards are the unscrolled
		// positions of that page's keys.
		boolean result = super.calculatePage(pageNo);
		saveKeyCoordinate();
		return result;
	}

	/* (non-Javadoc)
	 * @see com.evnotec.inputmethod.newui.view.display.impl.KeyboardCandArea#clear()
	 */
	@Override
	public void clear() {
		super.clear();
		// Scroll state, recorded ys and page number go back to zero with the parent's content, so
		// the next layout records fresh ys.
		this.mVerticalOffset = 0;
		mOriginalYs.clear();
		this.mPageNo = 0;
	}

	/* (non-Javadoc)
	 * @see com.evnotec.inputmethod.newui.view.display.impl.KeyboardCandArea#createAreaResponse()
	 */
	@Override
	protected void createAreaResponse() {
		super.createAreaResponse();
		mAreaResponse.setScaleEnable(true);
	}

	/* (non-Javadoc)
	 * @see com.evnotec.inputmethod.newui.view.display.impl.KeyboardCandArea#createAreaView()
	 */
	@Override
	protected void createAreaView() {
		mAreaView = new ScrollAreaView(mContext);
	}

	/* (non-Javadoc)
	 * @see com.evnotec.inputmethod.newui.view.display.impl.KeyboardCandArea#getKeyCount(int, int)
	 */
	@Override
	public int getKeyCount(int start, int end) {
		// With no drag in progress the parent's count applies; while scrolled, keys of two pages
		// can be on screen at once, so every key is counted.
		if (mVerticalOffset == 0) {
			return super.getKeyCount(start, end);
		} else {
			return mKeys.size();
		}
	}

	/* (non-Javadoc)
	 * @see com.evnotec.inputmethod.newui.view.display.impl.KeyboardCandArea#getKeyEndIndex()
	 */
	@Override
	public int getKeyEndIndex() {
		if (mVerticalOffset == 0) {
			return super.getKeyEndIndex();
		}
		int len = this.mKeys.size();
		int end = mPageNo == 0 ? 0 : this.mPageEnd.get(mPageNo - 1);
		for (int i = 0; i < len; i++) {
			// The first key at or below the bottom edge is returned as an exclusive end; with
			// height 200 and key ys 0, 60, 120, 180, 240 this gives 4, and with none below, all
			// keys are in range.
			if (mKeys.get(i).getDimens().getY() >= mAreaData.getDimens().getHeight()) {
				return i;
			}
		}
		return mKeys.size();
	}

	/**
	 * 获取当前点的页下标
	 * 
	 * @param index
	 * @return
	 */
	protected int getKeyPageIndex(int index) {
		// mPageEnd holds each page's exclusive end index, so the first end greater than index
		// names its page; with ends [6, 12], index 7 gives page 1, and an index past every end
		// gives 0.
		int result = 0;
		int size = this.mPageEnd.size();
		for (int i = 0; i < size; i++) {
			int start = this.mPageEnd.get(i);
			if (index < start) {
				return i;
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.evnotec.inputmethod.newui.view.display.impl.KeyboardCandArea#getKeyStartIndex()
	 */
	@Override
	public int getKeyStartIndex() {
		if (mVerticalOffset == 0) {
			return super.getKeyStartIndex();
		}
		int len = this.mKeys.size();
		int start = mPageNo == 0 ? 0 : this.mPageEnd.get(mPageNo - 1);
		for (int i = 0; i < len; i++) {
			// Finds the first key at or below the top edge and steps back four indexes when it
			// can: first such key 9 returns 5, key 2 returns 2.
			if (mKeys.get(i).getDimens().getY() >= 0) {
				return i >= 4 ? i - 4 : i;
			}
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evnotec.inputmethod.newui.view.display.interfaces.IScrollArea#getScrollPageEnd(int)
	 */
	@Override
	public int getScrollPageEnd(int pageNo) {
		// Unscrolled, this answers with the requested page's end; while scrolled, pageNo is
		// ignored and the bottom edge decides, as in getKeyEndIndex.
		if (mVerticalOffset == 0) {
			return getPageEnd(pageNo);
		}
		int len = this.mKeys.size();
		int end = mPageNo == 0 ? 0 : this.mPageEnd.get(mPageNo - 1);
		for (int i = 0; i < len; i++) {
			if (mKeys.get(i).getDimens().getY() >= mAreaData.getDimens().getHeight()) {
				return i;
			}
		}
		return mKeys.size();
	}

	/* (non-Javadoc)
	 * @see com.evnotec.inputmethod.newui.view.display.interfaces.IScrollArea#getScrollPageStart(int)
	 */
	@Override
	public int getScrollPageStart(int pageNo) {
		// Unscrolled, this uses the requested page's start; while scrolled it follows the same
		// top-edge rule as getKeyStartIndex.
		if (mVerticalOffset == 0) {
			return getPageStart(pageNo);
		}
		int len = this.mKeys.size();
		int start = mPageNo == 0 ? 0 : this.mPageEnd.get(mPageNo - 1);
		for (int i = 0; i < len; i++) {
			if (mKeys.get(i).getDimens().getY() >= 0) {
				return i >= 4 ? i - 4 : i;
			}
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.evnotec.inputmethod.newui.view.display.impl.KeyboardCandArea#onTouchMove(int, int)
	 */
	@Override
	public boolean onTouchMove(int x, int y) {
		// y is subtracted from the accumulated offset, so a negative y moves content up; with
		// height 200, offset 50 and y -30 give 80, a partial scroll, while offset 180 and y -30
		// give 210, a forward flip.
		float yOffset = this.mVerticalOffset - y;
		if (yOffset >= mAreaHeight) {// 让区域滚动
			if (pageForwardable()) {
				mPageNo++;
				// The next page is laid out so its keys get recorded ys, and the offset is cleared
				// so it starts unscrolled.
				calculatePage(mPageNo);
				this.mVerticalOffset = 0;
			} else {
				return false;
			}
		} else if (yOffset <= -mAreaHeight) {
			if (pageBackwardable()) {
				// The page number drops and the offset is cleared; updateKeys then places keys
				// relative to the earlier page.
				mPageNo--;
				this.mVerticalOffset = 0;
			} else {
				return false;
			}
		} else {// part 滚动
			// An upward drag with a later page available lays that page out so it can be drawn
			// below the current one; a first page with positive offset, or movement toward an
			// earlier page, is also accepted, and anything else returns false with nothing
			// changed.
			if (pageForwardable() && y < 0) {
				calculatePage(mPageNo + 1);
			} else if (mPageNo == 0 && yOffset > 0 || pageBackwardable() && (y > 0 || yOffset < 0)) {
			} else {
				return false;
			}
			this.mVerticalOffset = yOffset;
		}
		updateKeys();
		return true;
	}

	/**
	 * 还原为原来的坐标
	 */
	protected void reductionKeyCoordinate() {
		// Each key gets back its recorded y, undoing drag shifts while keeping x.
		if (!mOriginalYs.isEmpty()) {
			if (!mKeys.isEmpty()) {
				int len = mKeys.size();
				for (int i = 0; i < len; i++) {
					Key key = mKeys.get(i);
					key.setLocation(key.getDimens().getX(), mOriginalYs.get(i));
				}
			}
		}
	}

	/**
	 * 当前布局的原始y坐标保存
	 */
	protected void saveKeyCoordinate() {
		if (!mKeys.isEmpty()) {
			int len = mKeys.size();
			for (int i = 0; i < len; i++) {
				// A y is added only for an index that has none yet, so values from earlier layouts
				// stay until clear empties the list.
				if (mOriginalYs.isEmpty() || mOriginalYs.size() == i
						|| mOriginalYs.get(i) == null) {
					Key key = mKeys.get(i);
					this.mOriginalYs.add(i, key.getDimens().getY());
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.evnotec.inputmethod.newui.view.display.impl.KeyboardCandArea#setData(com.evnotec.inputmethod.newui.entity.data.AreaData, com.evnotec.inputmethod.newui.control.interfaces.InputModeCommunicant, boolean)
	 */
	@Override
	public void setData(AreaData data, InputModeCommunicant communicant,
			boolean lanChanged) {
		DimensData dimens = data.getDimens();
		// Kept before the parent applies the data; onTouchMove and updateKeys use it as the page
		// span.
		this.mAreaHeight = dimens.getHeight();
		super.setData(data, communicant, lanChanged);
	}

	/* (non-Javadoc)
	 * @see com.evnotec.inputmethod.newui.view.display.impl.KeyboardCandArea#showPage(int, boolean)
	 */
	@Override
	protected void showPage(int pageIndex, boolean nextOrPrev) {
		// The offset is cleared and ys restored before the parent shows the page, so an explicit
		// page change starts from the unscrolled layout.
		this.mVerticalOffset = 0;
		reductionKeyCoordinate();
		super.showPage(pageIndex, nextOrPrev);
	}

	/**
	 * 滚动更新布局
	 */
	protected void updateKeys() {
		int len = this.mKeys.size();
		// 找到当前页的开始地址
		int start = mPageNo == 0 ? 0 : this.mPageEnd.get(mPageNo - 1);
		for (int i = 0; i < len; i++) {
			Key key = mKeys.get(i);
			float x = key.getDimens().getX();
			int offIndex = getKeyPageIndex(i);
			// Keys of other pages are shifted by whole area heights: with height 200, page 0 and
			// offset 80, a page-0 key at y 40 goes to -40 and a page-1 key at y 40 goes to 160.
			key.setLocation(x, mOriginalYs.get(i) - mVerticalOffset
					+ (offIndex - mPageNo) * mAreaHeight);
		}
		// Redraws the area so the moved keys appear.
		onInvalidate();
	}
}
