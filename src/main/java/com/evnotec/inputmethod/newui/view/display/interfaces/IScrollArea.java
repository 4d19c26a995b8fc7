package com.evnotec.inputmethod.newui.view.display.interfaces;

/**
 * Adds screen ranges on top of pages. scrollNo counts screens separately from pageNo.
 */
public interface IScrollArea extends IPageArea {
	/**
	 * 获取某一屏的结束索引(从0开始)
	 * 
	 * @param scrollNo(从0开始)
	 */
	int getScrollPageEnd(int scrollNo);

	/**
	 * 获取某一屏的开始索引(从0开始)
	 * 
	 * @param scrollNo(从0开始)
	 */
	int getScrollPageStart(int scrollNo);
}
