/*
 * Shows one view in a floating system window anchored to the bottom-right corner and lets the user
 * drag it. addView and removeView attach and detach that single view. A drag runs as
 * startInputWindowChange, then updateInputWindowChange on each move, then endInputWindowChange;
 * windowMode and the touch start point carry state between these calls.
 */
package com.evnotec.inputmethod.newui.control.impl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 输入窗口管理
 * 
 */
public class InputWindowManager {

    /** 窗口参数 */
    private WindowManager.LayoutParams layoutParams;

    /** 窗口管理器 */
    private WindowManager windowManager;

    /** 当前显示的视图 */
    private View currentView;

    /**
     * 0 means no drag, 1 moves the window, and 2 accepts moves without moving anything; other
     * values are not handled.
     */
    private int windowMode = 0;

    private float touchStartX;

    private float touchStartY;

    private Context context;

    public InputWindowManager(Context ctx) {

        this.context = ctx;

        this.layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        initLayoutParams();
    }

    private void initLayoutParams() {
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Touches outside the window pass to windows behind it, and the window does not take key
        // focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With this gravity, layoutParams.x and y count from the right and bottom screen edges,
        // not from the top-left corner.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT; // 将View置于右下角
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 添加视图
     * 
     * @param view
     */
    public void addView(View view) {
        // 若已添加则不再添加
        if (currentView == null) {
            // Only one view at a time: later calls are ignored until removeView, whichever view
            // they pass.
            windowManager.addView(view, layoutParams);
            currentView = view;
        }
    }

    /**
     * 移除视图
     */
    public void removeView() {
        if (currentView != null) {
            windowManager.removeView(currentView);
            currentView = null;
        }
    }

    public void startInputWindowChange(MotionEvent event, int currentInputWindow) {
        // getX and getY are relative to the touched view, so they hold the finger's offset inside
        // it, which keeps the window from jumping under the finger.
        touchStartX = event.getX();
        touchStartY = event.getY();
        windowMode = currentInputWindow;
    }

    // 触摸，调整输入法位置
    public boolean updateInputWindowChange(View view, MotionEvent ev) {
        // 手指在屏幕上的位置
        int distanceX = (int) ev.getRawX();
        int distanceY = (int) ev.getRawY() - 0;
        switch (windowMode) {
        case 1: {
            // x and y are the gaps between the window's right and bottom edges and the screen's.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: screen 1080 wide, finger at raw x 700, start x 50, view 400 wide gives x =
            // 1080 − 700 + 50 − 400 = 30. The right edge then sits at 700 − 50 + 400 = 1050, which
            // is 30 px from the screen edge. The view must already be in this window manager for
            // updateViewLayout to apply.
            layoutParams.x = (int) (metrics.widthPixels - distanceX + touchStartX - view.getWidth());
            layoutParams.y = (int) (metrics.heightPixels - distanceY + touchStartY - view.getHeight());
            updateView(view, layoutParams);
            break;
        }
        case 2: {
            break;
        }
        default:
            return false;
        }
        return true;
    }

    private void updateView(View view, WindowManager.LayoutParams layoutParams) {
        windowManager.updateViewLayout(view, layoutParams);
    }

    /**
     * Returns true only if a drag was active, and ends it.
     */
    public boolean endInputWindowChange(MotionEvent ev) {
        if (windowMode != 0) {
            windowMode = 0;
            return true;
        }
        return false;
    }

    public int getInputWindowMode() {
        return windowMode;
    }

    public void setInputWindowMode(int mode) {
        this.windowMode = mode;
    }

}
