/*
 * Stands in as an IArea for areas with no key layout. Only setData stores anything: it keeps the
 * AreaData and ignores the communicant and language flag. Type, style, dimensions and input mode
 * set are read from that data, and size and view come from mAreaView when one is present. Every
 * key, grid, divider and focus query returns null, 0 or false, and every action or lifecycle call
 * does nothing.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.evnotec.inputmethod.newui.control.interfaces.InputModeCommunicant;
import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.display.interfaces.Grid;
import com.evnotec.inputmethod.newui.view.display.interfaces.IArea;
import com.evnotec.inputmethod.newui.view.display.interfaces.IAreaView;

import java.util.List;

/**
 * <p>
 * 没有设置按键的区域对象。比如，手写区域。或者可能由于解析错误无效的区域。
 * </p>
 * 
 */
public class NoKeyArea implements IArea {

	/**
	 * Not assigned in this class.
	 */
	protected Context mContext;
	protected AreaData mAreaData;
	/**
	 * Not assigned in this class, so getSize and getView return null unless a subclass sets it.
	 */
	protected IAreaView mAreaView;

	// 该区域类型，区分是软键盘区域还是功能区或者候选区
	@Override
	public int getAreaType() {
		// Reads from the data given to setData; calling this or the other data getters before
		// setData throws, since mAreaData is still null.
		return mAreaData.getAreaType();
	}

	@Override
	public StyleData getBackStyle() {
		return mAreaData.getStyle();
	}

	// 该区域的位置尺寸
	@Override
	public DimensData getDimens() {
		return mAreaData.getDimens();
	}

	@Override
	public InputModeSet getInputModeSet() {
		return mAreaData.getInputModeSet();
	}

	@Override
	public Rect getSize() {
		// With no view attached there are no bounds to report, so null is returned rather than an
		// empty Rect.
		return mAreaView != null ? mAreaView.getSize() : null;
	}

	@Override
	public View getView() {
		return mAreaView != null ? mAreaView.getView() : null;
	}

	@Override
	public void setData(AreaData data, InputModeCommunicant communicant,
			boolean lanChanged) {
		// Only the data is kept; no view is built and no keys are created, so the key counts stay
		// 0.
		mAreaData = data;
	}

	@Override
	public void addChildGrid(Grid grid) {
	}

	@Override
	public void clearFocus() {
	}

	@Override
	public Grid findFocus() {
		// Nothing here can hold focus, so focus searches and requests all come back empty or
		// false.
		return null;
	}

	@Override
	public Key getDisplayKeyByPosition(int position) {
		return null;
	}

	@Override
	public DimensData getDividerDimens(int dividerIndex) {
		return null;
	}

	@Override
	public StyleData getDividerStyle(int dividerIndex) {
		return null;
	}

	@Override
	public int getKeyCount(int page) {
		return 0;
	}

	@Override
	public int getKeyEndIndex() {
		return 0;
	}

	@Override
	public int getKeyStartIndex() {
		return 0;
	}

	@Override
	public int getRowCount() {
		return 0;
	}

	@Override
	public AreaData.LayoutType getSeparatorLayoutType(int seperatorIndex) {
		return null;
	}

	@Override
	public List<Key> getTotalKey() {
		// Callers get null here, not an empty list, and must check for it before iterating.
		return null;
	}

	@Override
	public int getTotalKeyCount() {
		return 0;
	}

	@Override
	public boolean hasFocus() {
		return false;
	}

	@Override
	public boolean hasFocusable() {
		return false;
	}

	@Override
	public boolean isFocusable() {
		return false;
	}

	@Override
	public void notifyContentDataChanged(int areaType) {
	}

	@Override
	public Grid obtainChildGrid(BaseData data, boolean isRowGrid) {
		return null;
	}

	@Override
	public void onHoverChange() {
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		// Hover and touch events are reported as not handled, so they are left to whatever handles
		// them next.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void removeChildGrid(Grid grid) {
	}

	@Override
	public boolean requestFocus() {
		return false;
	}

	@Override
	public boolean requestFocus(OnKeyActionListener.Direction direction) {
		return false;
	}

	@Override
	public boolean requestFocus(OnKeyActionListener.Direction direction, RectF dirInfo) {
		return false;
	}

	@Override
	public void reset() {
	}

	@Override
	public void resetAll() {
	}

	@Override
	public void resume() {
	}

	@Override
	public Grid focusSearch(OnKeyActionListener.Direction direction) {
		return null;
	}

	/**
	 * There are no pages or arrow keys to update in an area without keys.
	 */
	@Override
	public void updateArrowKey(boolean pageUp, boolean pageDown, int lines) {
	}
}
