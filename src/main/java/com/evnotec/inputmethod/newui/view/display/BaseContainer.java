/*
 * Provides a ViewGroup whose size and look come from StyleData and DimensData rather than from its
 * parent's measure specs. setStyleAndDimens fills mSize and the style, onMeasure reports mSize's
 * width and height, and onLayout places each child at its IView getSize() offset. dispatchDraw
 * paints the style's image, background and mask before the children.
 */
package com.evnotec.inputmethod.newui.view.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.evnotec.inputmethod.newui.draw.PaintCreator;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.display.interfaces.IView;
import com.evnotec.inputmethod.newui.view.draw.DrawingUtils;

public abstract class BaseContainer extends ViewGroup implements IView {
	protected Rect mSize = new Rect();
	protected StyleData mStyleData;
	/** 界面尺寸大小 */
	protected int[] mContainerSize;

	public BaseContainer(Context context) {
		super(context);
	}

	/**
	 * Clamps core to the drawable's intrinsic bounds in place and returns it; a null core yields
	 * the full bounds, e.g. a 40x30 drawable turns core (-5, 2, 50, 20) into (0, 2, 40, 20).
	 */
	protected Rect checkCore(Drawable drawable, Rect core) {
		int right = drawable.getIntrinsicWidth();
		int bottom = drawable.getIntrinsicHeight();
		if (core == null) {
			return new Rect(0, 0, right, bottom);
		} else {
			if (core.left < 0) {
				core.left = 0;
			}
			if (core.top < 0) {
				core.top = 0;
			}
			if (core.right > right) {
				core.right = right;
			}
			if (core.bottom > bottom) {
				core.bottom = bottom;
			}
			return core;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// With no style only the children are drawn; every fill spans from 0,0 to mSize's width
		// and height.
		if(mStyleData!=null){
		Drawable drawable = mStyleData.getImage();
		if (drawable != null) {
			DrawingUtils.drawImage(canvas, drawable, 0, 0, mSize.right - mSize.left, mSize.bottom
					- mSize.top, -1);
		}
		// With isStyleOver true the background color is painted over the image; a transparent
		// color is skipped.
		if (drawable == null || mStyleData.isStyleOver()) {
			int bg = mStyleData.getBgColor();
			if (bg != Color.TRANSPARENT) {
				DrawingUtils.drawColor(canvas, PaintCreator.getPaint(), bg, 0, 0,
						mSize.right - mSize.left, mSize.bottom - mSize.top, 0, 0,
						-1);
			}
		}

		int mask = mStyleData.getMaskColor();
		if (mask != Color.TRANSPARENT) {
			DrawingUtils.drawColor(canvas, PaintCreator.getPaint(), mask, 0, 0, mSize.right
					- mSize.left, mSize.bottom - mSize.top, 0, 0, -1);
		}
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * 屏蔽 Container下面所有 view 的talkback
	 * */
	public void forbidTalkbackFocus() {
		// Only direct children present at the time of the call are marked; views added later keep
		// their default.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			ViewCompat.setImportantForAccessibility(view,
					View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public Rect getSize() {
		return mSize;
	}

	/**
	 * False until setContainerSize has run; afterwards true only when both width and height match.
	 */
	protected boolean isSameSize(int width, int height) {
		if (mContainerSize == null) {
			return false;
		}
		if (mContainerSize[0] == width && mContainerSize[1] == height) {
			return true;
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childrenLeft;
		int childrenTop;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Position restarts from the padding for each child, then adds the child's own
				// getSize() offset; non-IView children or a null size sit at the padding corner.
				childrenLeft = getPaddingLeft();
				childrenTop = getPaddingTop();
				if (child instanceof IView) {
					IView childView = (IView) child;
					Rect size = childView.getSize();
					if (size != null) {
						childrenLeft += size.left;
						childrenTop += size.top;
					}
				}
				child.layout(childrenLeft, childrenTop, childrenLeft
						+ child.getMeasuredWidth(), childrenTop
						+ child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children see the parent's specs, but this view ignores them and reports mSize's width
		// and height.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(mSize.right - mSize.left, mSize.bottom
				- mSize.top);
	}

	protected void setContainerSize(int width, int height) {
		if (mContainerSize == null) {
			mContainerSize = new int[2];
		}
		mContainerSize[0] = width;
		mContainerSize[1] = height;
	}

	/**
	 * Keeps the caller's Rect itself, so later setStyleAndDimens calls write into that shared
	 * object.
	 */
	public void setSize(Rect size) {
		mSize = size;
	}

	@Override
	public void setStyleAndDimens(StyleData style, DimensData dimens) {
		// A null dimens leaves mSize unchanged while the style is still replaced. Each term is
		// cast before adding, so fractions drop separately: x 10.7 and width 20.6 give left 10,
		// right 30.
		if (dimens != null) {
			int left = (int) dimens.getX();
			int top = (int) dimens.getY();
			int right = (int) dimens.getX() + (int) dimens.getWidth();
			int bottom = (int) dimens.getY() + (int) dimens.getHeight();
			mSize.set(left, top, right, bottom);
		}
		mStyleData = style;
	}
}
