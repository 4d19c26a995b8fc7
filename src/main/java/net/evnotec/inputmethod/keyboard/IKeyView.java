/*
 * Key views report their pressed state; reporting selection is optional and defaults to doing
 * nothing.
 */
package net.evnotec.inputmethod.keyboard;

/**
 * 键盘按钮的接口
 */
public interface IKeyView {
    void onKeyPressed(boolean pressed);

    default void onKeySelected(boolean selected) {
    }
}
