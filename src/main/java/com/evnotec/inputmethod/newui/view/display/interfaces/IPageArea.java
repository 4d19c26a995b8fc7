package com.evnotec.inputmethod.newui.view.display.interfaces;

public interface IPageArea extends IArea {
	/**
	 * 该页该行单元格个数
	 * 
	 * @param pageNo:页号(从0开始)
	 * @param rowNo:行号(从0开始)
	 */
	int getKeyCount(int pageNo, int rowNo);

	/**
	 * 该页尾Key结束索引
	 * 
	 * @param pageNo:页号(从0开始)
	 */
	int getPageEnd(int pageNo);

	/**
	 * With getPageEnd, bounds the key indices shown on the page.
	 */
	int getPageStart(int pageNo);

	/**
	 * 该页显示行数
	 * 
	 * @param pageNo:页号(从0开始)
	 */
	int getRowCount(int pageNo);

	boolean pageBackward(boolean animate);

	/**
	 * 可以向左翻页
	 */
	boolean pageBackwardable();

	boolean pageForward(boolean animate);

	/**
	 * 可以向右翻页
	 */
	boolean pageForwardable();
}
