/*
 * Builds one Keyboard for each KeyboardData in the layout data, keeps one of them active, and
 * routes touch, hover, focus, paging and key-code requests to it. setViewData must run first: it
 * stores the layout data and rebuilds the keyboard list. setInputMode then picks the active
 * keyboard; until then most calls do nothing or return null, false or 0. Touch and hover events
 * are shifted into the coordinates of the keyboard they go to. Focus moves convert the focused
 * grid's bounds between layout and keyboard coordinates.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.evnotec.inputmethod.newui.control.interfaces.IViewData;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeCommunicant;
import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyboardData;
import com.evnotec.inputmethod.newui.entity.data.LayoutData;
import com.evnotec.inputmethod.newui.entity.data.SelectorData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.entity.state.interfaces.OnInputModeChangeListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener.Direction;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.display.interfaces.FocusTarget;
import com.evnotec.inputmethod.newui.view.display.interfaces.Grid;
import com.evnotec.inputmethod.newui.view.display.interfaces.IArea;
import com.evnotec.inputmethod.newui.view.display.interfaces.IPageArea;

import java.util.ArrayList;
import java.util.List;

public class InputLayoutReal implements FocusTarget, InputModeCommunicant {

	/**
	 * Source of style, dimensions, mode set, tag and preinput support; getLayoutTag and
	 * notifyContentChange dereference it without a null check, so they need setViewData first.
	 */
	protected LayoutData mLayoutData;

	/**
	 * Active keyboard, always taken from mKeyboardList by setInputMode; null right after a rebuild
	 * or resetForRemove.
	 */
	protected Keyboard mKeyboard;
	protected List<Keyboard> mKeyboardList;

	/**
	 * Keyboard receiving the current gesture; reset, resetAll and resume act on it and then clear
	 * it, so the next event picks again.
	 */
	protected Keyboard mCurrentTouchKeyboard;

	protected OnActionDespatchListener mListener;
	protected OnViewFocusChangeListener mFocusChangeListener;
	protected Context mContext;

	private List<OnInputModeChangeListener> inputModeListeners;

	public InputLayoutReal(Context c, OnActionDespatchListener l,
			OnViewFocusChangeListener fl) {
		mContext = c;
		mListener = l;
		mFocusChangeListener = fl;
		inputModeListeners = new ArrayList<OnInputModeChangeListener>();
		mKeyboardList = new ArrayList<Keyboard>();
	}

	/**
	 * Drops the active keyboard so that a keyboard from the old data is never used before
	 * setInputMode runs again. Each element of a SelectorData set must be a KeyboardData, or the
	 * cast throws.
	 */
	private void rebuildKeyboards(boolean isLandScape) {
		mKeyboard = null;
		mKeyboardList.clear();
		if (mLayoutData.getKeyboards() != null) {
			BaseData tmp = mLayoutData.getKeyboards();
			if (tmp instanceof SelectorData) {
				for (Object o : ((SelectorData) tmp).getDataSet()) {
					Keyboard k = new Keyboard(mContext, mListener,
							mFocusChangeListener);
					k.setData((KeyboardData) o, this, isLandScape);
					mKeyboardList.add(k);
				}
			} else {
				Keyboard k = new Keyboard(mContext, mListener,
						mFocusChangeListener);
				k.setData((KeyboardData) tmp, this, isLandScape);
				mKeyboardList.add(k);
			}
		}
	}

	private void updateArrowKey(boolean forward, boolean backward, int areaType) {
		if (mKeyboard != null)
			mKeyboard.updateArrowKey(forward, backward, areaType);
	}

	public void addInputModeChangeListener(OnInputModeChangeListener l) {
		// Listeners are kept once each, as judged by List.contains.
		if (!inputModeListeners.contains(l))
			inputModeListeners.add(l);
	}

	/**
	 * pageFlip reports in index 0 whether a flip happened, and in indexes 1 and 2 the forward and
	 * backward values used to refresh the arrow keys; with no keyboard the array stays all false
	 * and nothing is updated.
	 */
	public void changePage(Direction d, int areaType) {
		boolean[] flipStatus = new boolean[3];
		if (!flipStatus[0])
			if (mKeyboard != null)
				flipStatus = mKeyboard.pageFlip(d, areaType);
		if (flipStatus[0])
			updateArrowKey(flipStatus[1], flipStatus[2], areaType);
	}

	public void clearFocus() {
		FocusTarget target = findFocus();
		if (target != null)
			target.clearFocus();
	}

	public void clearInputModeChangeListener() {
		inputModeListeners.clear();
	}

	public Grid findFocus() {
		return mKeyboard != null ? mKeyboard.findFocus() : null;
	}

	public Keyboard getCandidate() {
		return null;
	}

	public StyleData getForeStyle() {
		return null;
	}

	public StyleData getBackStyle(){
		return mLayoutData != null ? mLayoutData.getStyle() : null;
	}
	
	public DimensData getDimens() {
		return mLayoutData != null ? mLayoutData.getDimens() : null;
	}

	public InputModeSet getInputModeSet() {
		return mLayoutData != null ? mLayoutData.getInputModeSet() : null;
	}

	public Keyboard getKeyboard() {
		return mKeyboard;
	}

	/**
	 * Returns 0, not an error, when no keyboard is active.
	 */
	public float getKeyboardHeight() {
		return mKeyboard != null ? mKeyboard.getDimens().getHeight() : 0;
	}

	public View getKeyboardView() {
		return mKeyboard != null ? mKeyboard.getView() : null;
	}

	public float getKeyboardWidth() {
		return mKeyboard != null ? mKeyboard.getDimens().getWidth() : 0;
	}

	public LayoutData getLayoutData() {
		return mLayoutData;
	}

	public String getLayoutTag() {
		return mLayoutData.getTag();
	}

	/**
	 * Ignores the coordinates and returns the active keyboard, so every gesture goes to it.
	 */
	public Keyboard getTouchKeyboard(float x, float y) {
		return mKeyboard;
	}

	public boolean hasFocus() {
		return mKeyboard != null ? mKeyboard.hasFocus() : false;
	}

	public boolean hasFocusable() {
		return mKeyboard != null ? mKeyboard.hasFocusable() : false;
	}

	/**
	 * The layout itself never takes focus; only grids inside its keyboard do.
	 */
	public boolean isFocusable() {
		return false;
	}

	public boolean isKeyboardSupportSwitch(float x) {
		if (mKeyboard == null)
			return false;
		return mKeyboard.isSupportSwitch(x);
	}

	public boolean isSupportGesture() {
		return false;
	}

	public void notifyContentChange(int areaIndex) {
		if (mListener != null)
			mListener
					.setPreinputTextSupport(mLayoutData.getPreinputTextSupport());
		if (mKeyboard != null)
			mKeyboard.notifyContentChange(areaIndex);
	}

	public boolean onHoverEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Only HOVER_ENTER picks the target, so later hover events go to the keyboard chosen on
		// entry even if the active one changes.
		if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER)
			mCurrentTouchKeyboard = getTouchKeyboard(x, y);
		if (mCurrentTouchKeyboard != null && mCurrentTouchKeyboard.getSize() != null) {
			// Changes the caller's event in place: with x=120 and a keyboard left edge of 20, the
			// keyboard sees x=100.
			event.setLocation(x - mCurrentTouchKeyboard.getSize().left, y
					- mCurrentTouchKeyboard.getSize().top);
			mCurrentTouchKeyboard.onHoverEvent(event);
		}
		// Reports every event as consumed, even when no keyboard or size is available.
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// getAction is compared unmasked, so only these exact values pick the target again; other
		// actions reuse the last one.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE)
			mCurrentTouchKeyboard = getTouchKeyboard(x, y);
		if (mCurrentTouchKeyboard != null && mCurrentTouchKeyboard.getSize() != null) {
			event.setLocation(x- mCurrentTouchKeyboard.getSize().left, y
					- mCurrentTouchKeyboard.getSize().top);
			mCurrentTouchKeyboard.onTouchEvent(event);
		}
		return true;
	}

	public void recycle() {
		if (mKeyboard != null)
			mKeyboard.recycle();
	}

	public void removeInputModeChangeListener(OnInputModeChangeListener l) {
		inputModeListeners.remove(l);
	}

	public boolean requestFocus() {
		return requestFocus(Direction.DOWN);
	}

	public boolean requestFocus(Direction d) {
		RectF originRect = null;
		if (mKeyboard != null && mKeyboard.hasFocus()){
			// The first area holding a focused grid gives the origin rectangle.
			for (IArea area : mKeyboard.getAreaList()) {
				Grid grid = area.findFocus();
				if (grid != null) {
					originRect = new RectF();
					// Adds grid, area and keyboard offsets to get layout coordinates; for example
					// grid x 10, area x 30 and keyboard x 0 give left 40.
					originRect.left = grid.getDimens().getX()
							+ area.getDimens().getX()
							+ mKeyboard.getDimens().getX();
					originRect.top = grid.getDimens().getY()
							+ area.getDimens().getY()
							+ mKeyboard.getDimens().getY();
					originRect.right = originRect.left
							+ grid.getDimens().getWidth();
					originRect.bottom = originRect.top
							+ grid.getDimens().getHeight();
					break;
				}
			}
		}
		// originRect stays null when nothing has focus, which lets the keyboard choose where focus
		// enters.
		return requestFocus(d, originRect);
	}

	public boolean requestFocus(Direction d, RectF originRect) {
		int status = 0;
		// Entering from outside is distinguished from moving within the keyboard.
		if (mKeyboard != null && mKeyboard.hasFocus()){
			status = moveFocus(d, originRect, false);
		}else{
			status = moveFocus(d, originRect, true);
		}
		if(status != 0){
			if(mKeyboard != null) {
				for (IArea per : mKeyboard.getAreaList()) {
					// Only the first focused paging area refreshes the arrow keys.
					if(per instanceof IPageArea && per.hasFocus()){
						IPageArea page = (IPageArea) per;
						updateArrowKey(page.pageForwardable(),
								page.pageBackwardable(), per.getAreaType());
						break;
					}
				}
				return true;
			}
		}
		return false;
	}

	public void reset() {
		if (mCurrentTouchKeyboard != null) {
			mCurrentTouchKeyboard.reset();
			mCurrentTouchKeyboard = null;
		}
	}

	public void resetAll() {
		if (mCurrentTouchKeyboard != null) {
			mCurrentTouchKeyboard.resetAll();
			mCurrentTouchKeyboard = null;
		}
	}

	/**
	 * The keyboard list is kept, so a later setInputMode can pick an active keyboard again without
	 * rebuilding.
	 */
	public void resetForRemove() {
		reset();
		mKeyboard = null;
		mCurrentTouchKeyboard = null;
	}

	public void resume() {
		if (mCurrentTouchKeyboard != null) {
			mCurrentTouchKeyboard.resume();
			mCurrentTouchKeyboard = null;
		}
	}

	public boolean setInputMode(InputMode mode) {
		// With several keyboards, the first in list order whose mode set is null or contains the
		// mode wins; when none matches, mKeyboard keeps its previous value.
		if (mKeyboardList.size() > 1) {
			for (Keyboard keyboard : mKeyboardList) {
				KeyboardData data = keyboard.getKeyboardData();
				if (data != null) {
					InputModeSet modeSet = data.getInputModeSet();
					if (modeSet == null || modeSet.contain(mode)) {
						mKeyboard = keyboard;
						break;
					}
				}
			}
		} else if (mKeyboardList.size() == 1) {
			// A single keyboard is used whatever the mode.
			mKeyboard = mKeyboardList.get(0);
		} else
			mKeyboard = null;
		// Listeners are told of each call with a null previous mode, and the method always returns
		// true.
		for (OnInputModeChangeListener l : inputModeListeners)
			l.onInputModeChange(null, mode, true);
		return true;
	}

	public void setKeySelected(int code, boolean select) {
		Key key = findKeyByCode(mKeyboard, code);
		if (key != null)
			key.setSelectedForce(select);
	}

	/**
	 * The active keyboard is null after this until setInputMode runs.
	 */
	public void setViewData(IViewData viewData) {
		mLayoutData = viewData.getLayoutData();
		if (mListener != null)
			mListener
					.setPreinputTextSupport(mLayoutData.getPreinputTextSupport());
		rebuildKeyboards(viewData.isLandScape());
	}

	public boolean simulateKeyEvent(int code) {
		Key key = findKeyByCode(mKeyboard, code);
		if (key == null)
			return false;
		else {
			// Triggers the key found in the active keyboard; false means no key there carries that
			// code.
			key.confirm();
			return true;
		}
	}

	public void updateLayout() {
		// Passes -1 as the area index rather than naming one area.
		notifyContentChange(-1);
	}

	private Key findKeyByCode(Keyboard keyboard, int code) {
		if (keyboard != null) {
			for (IArea area : keyboard.getAreaList()) {
				List<Key> keyList = area.getTotalKey();
				if (keyList != null && !keyList.isEmpty()) {
					// Only keys in the index range from start (inclusive) to end (exclusive) of
					// each area's full list are searched, and a key matches on its default
					// sub-key's code. Areas are searched in list order, and the first match is
					// returned.
					int start = area.getKeyStartIndex();
					int end = area.getKeyEndIndex();
					for (int i = start; i < end; i++) {
						Key p = keyList.get(i);
						if (p.getKeyData().getDefaultSubKeyData().getCode() == code) {
							return p;
						}
					}
				}
			}
		}
		return null;
	}

	// Returns 0 when no focus was taken, 1 when focus entered the keyboard, 2 when it moved inside it.
	private int moveFocus(Direction d, RectF originRect,boolean focusEntering) {
		if (mKeyboard != null) {
			RectF rect= null;
			if (originRect != null) {
				// Copies the rectangle so the caller's stays in layout coordinates, then shifts it
				// into keyboard coordinates; with a keyboard at y 300 and an origin top of 340,
				// the keyboard gets 40.
				rect = new RectF(originRect);
				rect.offset(-mKeyboard.getDimens().getX(), -mKeyboard.getDimens().getY());
			}
			if(mKeyboard.requestFocus(d, rect)){
				return focusEntering ? 1 : 2;
			}
		}
		return 0;
	}

	@Override
	public Grid focusSearch(Direction direction) {
		return null;
	}

}
