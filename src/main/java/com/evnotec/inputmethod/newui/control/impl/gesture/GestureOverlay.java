/*
 * Places a transparent GestureView in its own application-panel window through WindowManager,
 * attached to the input view's window. show() queues message 1, which 200 ms later creates the
 * view and layout parameters if needed and adds the window. The add queues message 2, which 500 ms
 * later sets the view's touch Y adjustment from the gap between the input view's bottom and the
 * real display bottom. The showing flag blocks a second add while attached, and dismiss() cancels
 * a queued add and removes the window.
 */
package com.evnotec.inputmethod.newui.control.impl.gesture;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.newui.control.interfaces.IGestureListener;
import com.evnotec.inputmethod.newui.view.display.interfaces.DisplayCallback;
import com.evnotec.inputmethod.newui.view.display.interfaces.IInputLayout;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.util.log.Logging;
import com.evnotec.util.system.BaseEnvironment;

public class GestureOverlay {
    private final Context context;
    private final DisplayCallback displayCallback;
    private final WindowManager windowManager;
    private final IGestureListener gestureListener;
    private final IInputLayout inputLayout;

    private GestureView gestureView;
    private WindowManager.LayoutParams layoutParams;
    private boolean showing = false;

    public GestureOverlay(Context context, DisplayCallback displayCallback, IInputLayout inputLayout, IGestureListener gestureListener) {
        this.context = context;
        this.displayCallback = displayCallback;
        this.inputLayout = inputLayout;
        this.gestureListener = gestureListener;

        inputLayout.getInputView();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    }


    private void updateTouchYAdjust() {
        // Only reached through message 2, which addOverlay sends after gestureView exists.
        View view = inputLayout.getInputView();
        if (view == null) {
            return;
        }
        Rect rect = new Rect();
        // getHitRect gives parent coordinates; moving the corner to the on-screen location keeps
        // the size but makes rect.bottom the view's bottom edge on screen.
        view.getHitRect(rect);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.offsetTo(location[0], location[1]);
        Point point = new Point();

        // getRealSize includes system decoration areas, so bottomAdjust is the full distance below
        // the view; for example, a 2400 px display with the view ending at 2280 gives 120.
        windowManager.getDefaultDisplay().getRealSize(point);
        int bottomAdjust = point.y - rect.bottom;
        gestureView.setTouchYAdjustHeight(bottomAdjust);

    }

    /**
     * 隐藏手势视图
     */
    public void dismiss(String tag) {
        Logging.i("GestureOverlay", "dismiss " + tag + " is show " + showing);
        // Cancels a pending add so the overlay is not added after dismissal, even when it is not
        // showing yet.
        handler.removeMessages(1);
        if (!showing) {
            return;
        }

        showing = false;
        if (gestureView != null) {
            // Removes the window but keeps gestureView and layoutParams, so the next add reuses
            // them.
            windowManager.removeView(gestureView);
        }
    }

    /**
     * 显示手势视图
     */
    public void show(String tag) {
        Logging.i("GestureOverlay", "show " + tag + " is show " + showing);
        // Earlier queued adds are not removed; addOverlay returns at once while showing, so extra
        // messages add nothing.
        handler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Uses the looper of the thread constructing GestureOverlay; message 1 adds the window and
     * message 2 updates the touch adjustment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    addOverlay();
                    break;
                case 2:
                    updateTouchYAdjust();
                    break;
            }
        }
    };

    private void createGestureView() {
        gestureView = new GestureView(context);
        gestureView.setInputLayout(inputLayout);
        gestureView.setDisplayCallback(displayCallback);
        gestureView.setBackgroundColor(context.getResources().getColor(R.color.transparent_color));
        gestureView.setGestureListener(gestureListener);
        BaseEnvironment environment = Environment.getInstance();
        int[] measureSize = {environment.getScreenWidth(), environment.getScreenHeight()};
        gestureView.setMeasureSize(measureSize);
        gestureView.remeasure();

        // Default LayoutParams are MATCH_PARENT in both dimensions and are replaced only when
        // measuring gave non-negative sizes. TYPE_APPLICATION_PANEL needs an existing window's
        // token, set in addOverlay, and FLAG_NOT_FOCUSABLE keeps key focus off the panel.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        int measuredWidth = gestureView.getMeasuredWidth();
        int measuredHeight = gestureView.getMeasuredHeight();
        if (measuredWidth >= 0 && measuredHeight >= 0) {
            layoutParams.width = measuredWidth;
            layoutParams.height = measuredHeight;
        }

    }

    /**
     * 添加浮动视图
     */
    private void addOverlay() {
        if (showing) {
            return;
        }

        if (gestureView == null || layoutParams == null) {
            createGestureView();
        }


        View inputView = inputLayout.getInputView();
        // Adding with a missing or dead token would fail with WindowManager.BadTokenException, so
        // the request is dropped; showing stays false and a later show() can retry.
        if (inputView == null || inputView.getWindowToken() == null || !(inputView.getWindowToken().isBinderAlive())) {
            return;
        }

        handler.sendEmptyMessageDelayed(2, 500);

        // Set before addView so dismiss() removes this window and further add messages are
        // ignored.
        showing = true;

        layoutParams.token = inputView.getWindowToken();
        windowManager.addView(gestureView, layoutParams);


    }


}
