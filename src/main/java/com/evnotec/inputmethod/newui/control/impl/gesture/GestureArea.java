/*
 * Shows a transparent GestureView in a PopupWindow anchored to the input view and raised by the
 * keyboard height so it covers the keyboard area. Calls to show() are turned into one UIHandler
 * message delivered 200 ms later. The handler then builds the popup if absent, repositions a
 * visible one, or tries to show a hidden one. The popup appears only when the input view has a
 * live window token, is shown, and the view measures taller than zero.
 */
package com.evnotec.inputmethod.newui.control.impl.gesture;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.newui.control.interfaces.IGestureListener;
import com.evnotec.inputmethod.newui.view.display.interfaces.DisplayCallback;
import com.evnotec.inputmethod.newui.view.display.interfaces.IInputLayout;
import com.evnotec.inputmethod.process.Environment;

import java.lang.ref.WeakReference;

public class GestureArea implements PopupWindow.OnDismissListener {

    private final Context context;

    private final DisplayCallback displayCallback;
    private GestureView gestureView;
    private IGestureListener gestureListener;
    private UIHandler uiHandler;
    private Environment environment;
    private PopupWindow popupWindow;
    private float screenHeight;
    private int[] location;
    private IInputLayout inputLayout;

    public GestureArea(Context context, DisplayCallback displayCallback, IInputLayout inputLayout) {
        this.context = context;
        this.displayCallback = displayCallback;
        environment = Environment.getInstance();
        screenHeight = environment.getScreenHeight();
        // Bound to the looper of the thread that constructs this object, so every refresh runs on
        // that thread.
        uiHandler = new UIHandler(this);
        location = new int[2];
        this.inputLayout = inputLayout;
    }

    /**
     * 显示PopupWindow
     */
    private void showPopup() {
        // setGestureListener must be called before the first refresh, since its input view is read
        // here without a null check.
        View inputView = gestureListener.getInputView();
        // A popup cannot attach without a live window token on the anchor, so any open popup is
        // closed and at most the view is prepared; nothing shows until a later show() call.
        if (inputView.getWindowToken() == null || !(inputView.getWindowToken().isBinderAlive())) {
            popupWindow.dismiss();
            if (gestureView == null) {
                createPopup();
            }
            return;
        }
        if (!inputView.isShown()) {
            popupWindow.dismiss();
            if (gestureView == null) {
                createPopup();
            }
            return;
        }
        // After dismiss() cleared gestureView, this rebuilds view and popup and returns without
        // showing, so displaying again takes one more show() request.
        if (gestureView == null) {
            popupWindow.dismiss();
            createPopup();
            return;
        }

        if (popupWindow.isShowing()) {
            return;
        }

        int measuredHeight = gestureView.getMeasuredHeight();
        // A view not yet measured to a positive height stays hidden rather than being shown at
        // zero size.
        if (measuredHeight <= 0) {
            return;
        }
        int measuredWidth = gestureView.getMeasuredWidth();
        popupWindow.setWidth(measuredWidth);
        popupWindow.setHeight(measuredHeight);

        // showAsDropDown puts the popup below the anchor, and the negative y offset lifts it by
        // the keyboard height; for example, a 700 px keyboard moves its top 700 px above the input
        // view's bottom edge.
        popupWindow.showAsDropDown(inputView, 0, -displayCallback.getKeyboardHeight());
    }


    /**
     * 刷新PopupWindow
     */
    private void refreshPopup() {
        // A queued refresh can run after dismiss() nulled popupWindow, so the popup is rebuilt
        // before its state is read.
        if (popupWindow == null) {
            createPopup();
        }
        if (popupWindow.isShowing()) {
            updatePopup();
        } else {
            showPopup();
        }
    }

    /**
     * 更新PopupWindow
     */
    private void updatePopup() {
        View inputView = gestureListener.getInputView();
        if ((inputView.getWindowToken() == null || !(inputView.getWindowToken().isBinderAlive())) ||
                !inputView.isShown()) {
            popupWindow.dismiss();
            return;
        }

        // Remeasures against the current screen size on every update, then moves and resizes the
        // open popup in place with the same offset that showAsDropDown used.
        int[] measureSize = {environment.getScreenWidth(), environment.getScreenHeight()};
        gestureView.setMeasureSize(measureSize);
        gestureView.remeasure();
        int measuredHeight = gestureView.getMeasuredHeight();
        int measuredWidth = gestureView.getMeasuredWidth();
        popupWindow.setWidth(measuredWidth);
        popupWindow.setHeight(measuredHeight);
        popupWindow.update(inputView, 0, -displayCallback.getKeyboardHeight(), measuredWidth, measuredHeight);
    }

    public void dismiss() {
        // Clearing gestureView makes the next refresh build a fresh view and popup; popupWindow is
        // nulled only when it was showing, and otherwise showPopup later replaces the hidden
        // instance.
        gestureView = null;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Cancels a queued refresh so an earlier show() cannot reopen the popup after dismissal.
        uiHandler.removeMessages(UIHandler.MSG_UPDATE);
    }


    public void setGestureListener(IGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * 显示手势视图
     */
    public void show() {
        // Removing queued messages first collapses repeated calls into a single refresh, run 200
        // ms after the last call.
        uiHandler.removeMessages(UIHandler.MSG_DISMISS);
        uiHandler.removeMessages(UIHandler.MSG_UPDATE);

        uiHandler.sendEmptyMessageDelayed(UIHandler.MSG_UPDATE, 200);
    }


    private void dismissPopup() {
        popupWindow.dismiss();

    }

    private void createPopup() {
        gestureView = new GestureView(context);
        gestureView.setInputLayout(inputLayout);
        gestureView.setDisplayCallback(displayCallback);
        gestureView.setBackgroundColor(context.getResources().getColor(R.color.transparent_color));
        gestureView.setGestureListener(gestureListener);
        int[] measureSize = {environment.getScreenWidth(), environment.getScreenHeight()};
        gestureView.setMeasureSize(measureSize);
        gestureView.remeasure();


        popupWindow = new PopupWindow(context);
        popupWindow.setClippingEnabled(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchInterceptor(null);
        // INPUT_METHOD_NOT_NEEDED lets the popup sit over the input method window; clipping is
        // disabled above so it may extend past screen bounds.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setContentView(gestureView);
        popupWindow.setTouchable(true);
        // A fully transparent background drawable gives the popup no visible frame.
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setOnDismissListener(this);

    }


    @Override
    public void onDismiss() {

    }


    static class UIHandler extends Handler {
        private static final int MSG_UPDATE = 1;
        private static final int MSG_DISMISS = 2;
        /**
         * The weak reference lets a GestureArea be collected while messages are still queued; once
         * cleared, a message does nothing.
         */
        private WeakReference<GestureArea> areaRef;

        public UIHandler(GestureArea gestureArea) {
            super(Looper.myLooper());
            this.areaRef = new WeakReference<GestureArea>(gestureArea);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GestureArea gestureArea = areaRef.get();
            if (gestureArea == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE:
                    gestureArea.refreshPopup();
                    break;
                case MSG_DISMISS:
                    gestureArea.dismissPopup();
                    break;
            }
        }
    }


}
