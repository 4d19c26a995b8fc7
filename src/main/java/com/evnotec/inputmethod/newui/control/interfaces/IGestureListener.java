/*
 * Gesture callback contract: takes the flip Direction, one further callback, and returns the input
 * View.
 */
package com.evnotec.inputmethod.newui.control.interfaces;

import android.view.View;

import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;

/**
 * 手势监听回调接口
 */
public interface IGestureListener
{
	// 接受手势返回方向
	void onFlip(OnKeyActionListener.Direction direction);

	void up2FinshSpeech();

	View getInputView();
}
