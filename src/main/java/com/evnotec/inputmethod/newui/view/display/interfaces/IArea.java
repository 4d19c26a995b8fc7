/*
 * Contract for a keyboard region that is also a Grid in the focus tree. It exposes its keys by
 * row, by position and as a start-to-end index range. It also gives divider and separator layout
 * data for indices 1 to 5, its backing View, and touch and hover handling. Lifecycle calls cover
 * setting data, reset, resume and recycle.
 */
package com.evnotec.inputmethod.newui.view.display.interfaces;

import android.view.MotionEvent;
import android.view.View;

import com.evnotec.inputmethod.newui.control.interfaces.InputModeCommunicant;
import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.view.display.Key;

import java.util.List;

public interface IArea extends Grid {
	int getAreaType();

	Key getDisplayKeyByPosition(int row);

	/**
	 * 获取样式为DIVIDER的分隔布局尺寸数据
	 * 
	 * @param index:从1开始，1~5
	 */
	DimensData getDividerDimens(int index);

	/**
	 * 获取样式为DIVIDER的分隔布局背景样式数据
	 * 
	 * @param index:从1开始，1~5
	 */
	StyleData getDividerStyle(int index);

	int getKeyCount(int row);

	int getKeyEndIndex();

	int getKeyStartIndex();

	int getRowCount();

	/**
	 * 获取分隔布局内容元素布局方式(水平或者垂直)
	 * 
	 * @param index:从1开始，1~5
	 */
	AreaData.LayoutType getSeparatorLayoutType(int index);

	List<Key> getTotalKey();

	int getTotalKeyCount();

	/**
	 * 获取该键盘区域的实体view
	 */
	View getView();

	void notifyContentDataChanged(int index);

	boolean onHoverEvent(MotionEvent motionEvent);

	/**
	 * Redeclares Grid's onTouchEvent with the same signature, so one implementation satisfies both
	 * interfaces.
	 */
	boolean onTouchEvent(MotionEvent motionEvent);

	void recycle();

	/**
	 * Also matches Grid's reset exactly; resetAll is a separate call.
	 */
	void reset();

	void resetAll();

	void resume();

	void setData(AreaData data, InputModeCommunicant communicant, boolean isFromMenu);

	/**
	 * 更新箭头键点击和长按状态
	 */
	void updateArrowKey(boolean isClicked, boolean isLongPress, int cursorMoveEnd);
}
