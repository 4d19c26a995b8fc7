package com.evnotec.inputmethod.newui.control.interfaces;

/**
 * 全屏模式变化监听回调接口
 */
public interface OnFullscreenModeChangeListener
{
	// 全屏模式变化回调
	void updateFullscreenMode();
}
