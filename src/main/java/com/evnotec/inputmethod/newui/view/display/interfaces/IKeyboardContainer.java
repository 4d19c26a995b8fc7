/*
 * On top of IView, mirrors view-group add and remove calls, adding a tagged addView and a
 * removeAllViews that takes a clearTag flag.
 */
package com.evnotec.inputmethod.newui.view.display.interfaces;

import android.view.View;

/**
 * 软键盘的容器接口，用于缓存，加载软键盘布局
 *
 */
public interface IKeyboardContainer extends IView{
    void addView(View child);
    void addView(String tag, View child);
    void removeAllViews(boolean clearTag);
    void removeView(View child);
    void setOnTouchListener(View.OnTouchListener l);
}
