package com.evnotec.inputmethod.newui.control.interfaces;

/**
 * 界面内容变化监听回调接口
 */
public interface OnContentChangeListener
{
	// 内容改变回调
	void onContentChanged(int type);
}
