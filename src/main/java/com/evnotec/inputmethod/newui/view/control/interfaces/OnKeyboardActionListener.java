/*
 * Declares key input callbacks: function, press, release and repeat by key code, engine keys with
 * text, plain and typed text, multi-tap text, layout switching by InputMode, a layout tag getter
 * and a setter for the OnTouchDespatchListener.
 */
package com.evnotec.inputmethod.newui.view.control.interfaces;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.view.display.interfaces.OnTouchDespatchListener;

public interface OnKeyboardActionListener {

    boolean onFunctionKey(int keyCode, int passData);

    boolean onKeyPress(int keyCode);

    boolean onKeyRelease(int keyCode);

    boolean onKeyRepeat(int keyCode, int repeatCount);

    boolean onKeyRepeatTimeout(int keyCode);

    boolean onEngineKey(int keyCode, String text);

    boolean onTextInput(String[] textArray);

    boolean onText(String text, int type);
    String getLayoutTag();

    boolean onMultiTap(String text, boolean isDouble);

    boolean onSwitchLayout(InputMode inputMode);

    void setOnDespatchTouchEvent(OnTouchDespatchListener onTouchDespatchListener);

}
