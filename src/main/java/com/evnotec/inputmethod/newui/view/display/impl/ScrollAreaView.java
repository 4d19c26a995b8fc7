/*
 * Same two-child page flipping as PageAreaView, except that each child is painted by a
 * ScrollAreaDrawing. Its two fields hide the inherited drawing fields of the same names, so every
 * inherited method that reads them (resetPage, setData, setStyleAndDimens, showPage,
 * updateCurrentPage) is overridden here to use the scroll drawings. The parent's own drawing
 * fields therefore stay null.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;

import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.display.interfaces.IPageArea;
import com.evnotec.inputmethod.newui.view.draw.impl.ScrollAreaDrawing;

public class ScrollAreaView extends PageAreaView {
	protected ScrollAreaDrawing mViewDrawing1;
	protected ScrollAreaDrawing mViewDrawing2;

	public ScrollAreaView(Context context) {
		super(context);
	}

	@Override
	public void resetPage() {
		mViewDrawing1.setPageNo(-1);
		mViewDrawing2.setPageNo(-1);
	}

	@Override
	public void setData(IPageArea pageArea) {
		if (mViewDrawing1 == null) {
			mViewDrawing1 = new ScrollAreaDrawing();
		}
		mViewDrawing1.setData(pageArea);
		mViewDrawing1.setPageNo(0);
		if (mViewDrawing2 == null) {
			mViewDrawing2 = new ScrollAreaDrawing();
		}
		mViewDrawing2.setData(pageArea);
		mViewDrawing2.setPageNo(0);
		setStyleAndDimens(pageArea.getBackStyle(), pageArea.getDimens());
	}

	@Override
	public void setStyleAndDimens(StyleData style, DimensData dimens) {
		// Unlike the parent, a null style also skips everything, leaving mSize and the children
		// unset.
		if (style != null && dimens != null) {
			mSize.set((int) dimens.getX(), (int) dimens.getY(), (int) dimens.getWidth(),
					(int) dimens.getHeight());
			if (getChildCount() <= 0) {
				NormalAreaView child1 = new NormalAreaView(getContext());
				child1.setStyleAndDimens(style, dimens);
				addView(child1);
				NormalAreaView child2 = new NormalAreaView(getContext());
				child2.setStyleAndDimens(style, dimens);
				addView(child2);
				child1.setViewDrawing(mViewDrawing1);
				child2.setViewDrawing(mViewDrawing2);
				setDisplayedChild(0);
			}
		}
	}

	@Override
	protected void showPage(boolean pageTurningAnimate, int pageNo, boolean isNext) {
		// Same order as the parent: the drawing for the hidden child gets pageNo before the flip
		// reveals it.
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
	public void updateCurrentPage(int pageNo) {
		if (getDisplayedChild() == 0) {
			mViewDrawing1.setPageNo(pageNo);
		} else {
			mViewDrawing2.setPageNo(pageNo);
		}
	}
}
