/*
 * Registration contract for OnInputModeChangeListener objects: add one, remove one, or clear them
 * all; how and when they are notified is left to implementers.
 */
package com.evnotec.inputmethod.newui.control.interfaces;

import com.evnotec.inputmethod.newui.entity.state.interfaces.OnInputModeChangeListener;

/**
 * 输入状态（软键盘、语音、手写、数字、中文、标点、字母、切换手势等）通信接口
 */
public interface InputModeCommunicant {

    void addInputModeChangeListener(OnInputModeChangeListener listener);

    void clearInputModeChangeListener();

    void removeInputModeChangeListener(OnInputModeChangeListener listener);
}
