/*
 * Page-turning contract in which setData binds a paged area, and pages are then shown forward or
 * back by number with animation control.
 */
package com.evnotec.inputmethod.newui.view.display.interfaces;

public interface IPageView {

	void resetPage();

	void setData(IPageArea pageArea);

	void showNextPage(boolean pageTurningAnimate, int pageNo);

	void showPreviousPage(boolean pageTurningAnimate, int pageNo);

	void stopAnimation();

	void updateCurrentPage(int pageNo);
}
