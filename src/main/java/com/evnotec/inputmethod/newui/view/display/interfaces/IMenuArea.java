/*
 * A paged area that also receives the clicked content position.
 */
package com.evnotec.inputmethod.newui.view.display.interfaces;

public interface IMenuArea extends IPageArea {
	void notifyContentDataClicked(int position);
}
