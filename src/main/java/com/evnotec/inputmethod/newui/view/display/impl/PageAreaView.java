/*
 * Pages an area by flipping between two NormalAreaView children, each painted by its own
 * PageAreaDrawing over the same IPageArea data. setData must run first: it creates both drawings
 * and then calls setStyleAndDimens, which adds the two children once and binds child 0 to
 * mViewDrawing1 and child 1 to mViewDrawing2. A page turn gives the hidden child's drawing the new
 * page number before flipping, so the incoming child already shows it, while updateCurrentPage
 * changes the visible child's drawing in place.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ViewFlipper;

import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.display.interfaces.IAreaView;
import com.evnotec.inputmethod.newui.view.display.interfaces.IPageArea;
import com.evnotec.inputmethod.newui.view.display.interfaces.IPageView;
import com.evnotec.inputmethod.newui.view.draw.impl.PageAreaDrawing;
import com.evnotec.inputmethod.newui.view.draw.interfaces.ViewDrawing;

public class PageAreaView extends ViewFlipper implements IAreaView, IPageView {
	/**
	 * Filled in setStyleAndDimens from the dimens values cast to int; getSize returns this same
	 * object rather than a copy.
	 */
	protected Rect mSize = new Rect();
	/**
	 * Both drawing fields stay null until setData runs.
	 */
	protected PageAreaDrawing mViewDrawing1;
	protected PageAreaDrawing mViewDrawing2;

	public PageAreaView(Context context) {
		super(context);
	}

	@Override
	public Rect getSize() {
		return mSize;
	}

	@Override
	public void refresh() {
		// Only the visible child is redrawn; before setStyleAndDimens adds children there is none,
		// so the flipper itself is invalidated.
		View child = getCurrentView();
		if (child != null) {
			child.invalidate();
		} else {
			invalidate();
		}
	}

	@Override
	public void resetPage() {
		// -1 marks both drawings as showing no page; setData must already have run, because both
		// fields are dereferenced here.
		mViewDrawing1.setPageNo(-1);
		mViewDrawing2.setPageNo(-1);
	}

	@Override
	public void setData(IPageArea pageArea) {
		// Drawings are kept across calls and only their data and page are replaced, so both
		// restart on page 0.
		if (mViewDrawing1 == null) {
			mViewDrawing1 = new PageAreaDrawing();
		}
		mViewDrawing1.setData(pageArea);
		mViewDrawing1.setPageNo(0);
		if (mViewDrawing2 == null) {
			mViewDrawing2 = new PageAreaDrawing();
		}
		mViewDrawing2.setData(pageArea);
		mViewDrawing2.setPageNo(0);
		// Called after both drawings exist, so the children created there receive non-null
		// drawings.
		setStyleAndDimens(pageArea.getBackStyle(), pageArea.getDimens());
	}

	@Override
	public void setStyleAndDimens(StyleData style, DimensData dimens) {
		if (dimens != null) {
			mSize.set((int) dimens.getX(), (int) dimens.getY(), (int) dimens.getWidth(),
					(int) dimens.getHeight());
			// Children are built only once; later calls update mSize but leave the children's
			// style and dimens unchanged.
			if (getChildCount() <= 0) {
				NormalAreaView child1 = new NormalAreaView(getContext());
				child1.setStyleAndDimens(style, dimens);
				addView(child1);
				NormalAreaView child2 = new NormalAreaView(getContext());
				child2.setStyleAndDimens(style, dimens);
				addView(child2);
				child1.setViewDrawing(mViewDrawing1);
				child2.setViewDrawing(mViewDrawing2);
				// Starts on child 0, which is paired with mViewDrawing1.
				setDisplayedChild(0);
			}
		}
	}

	@Override
	public void setViewDrawing(ViewDrawing viewDrawing) {
	}

	@Override
	public void showNextPage(boolean pageTurningAnimate, int pageNo) {
		showPage(pageTurningAnimate, pageNo, true);
	}

	protected void showPage(boolean pageTurningAnimate, int pageNo, boolean isNext) {
		// Example: while child 0 shows, mViewDrawing2 gets pageNo and the flip makes child 1
		// visible; with two children, next and previous both land on the other child.
		if (getDisplayedChild() == 0) {
			mViewDrawing2.setPageNo(pageNo);
		} else {
			mViewDrawing1.setPageNo(pageNo);
		}
		if (isNext) {
			showNext();
		} else {
			showPrevious();
		}
	}

	@Override
	public void showPreviousPage(boolean pageTurningAnimate, int pageNo) {
		showPage(pageTurningAnimate, pageNo, false);
	}

	@Override
	public void stopAnimation() {
		stopFlipping();
	}

	@Override
	public void updateCurrentPage(int pageNo) {
		// Changes the page of the drawing behind the visible child, without flipping.
		if (getDisplayedChild() == 0) {
			mViewDrawing1.setPageNo(pageNo);
		} else {
			mViewDrawing2.setPageNo(pageNo);
		}
	}

	@Override
	public void refresh(Rect dirty) {
		View child = getCurrentView();
		if (child != null) {
			child.invalidate(dirty);
		} else {
			invalidate(dirty);
		}
	}

	@Override
	public View getView() {
		return this;
	}
}
