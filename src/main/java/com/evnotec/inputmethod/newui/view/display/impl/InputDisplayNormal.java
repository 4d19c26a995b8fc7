/*
 * Wraps the one IInputLayout built by InputLayoutFactory and places its input view inside an
 * InputDisplayContainer, which is the view this class exposes. Most layout, size and key calls are
 * passed straight to that inner layout. Most grid-tree and focus queries are stubs that return
 * null or false. Touches on the container go through onTouchEventReal, which moves the event's
 * coordinates into the inner grid's frame before dispatching it. setViewData styles the container
 * and swaps its child only when the display id changes. setInputMode stores the mode that reset
 * later reads to choose which switch key to select, so setInputMode must run before reset.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.evnotec.inputmethod.newui.control.interfaces.IViewData;
import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.DisplayLayoutData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.display.InputDisplayContainer;
import com.evnotec.inputmethod.newui.view.display.interfaces.Grid;
import com.evnotec.inputmethod.newui.view.display.interfaces.IInputLayout;
import com.evnotec.inputmethod.newui.view.display.interfaces.OnViewVisibilityChangeListener;

/**
 * Acts as a single-child grid: it keeps one inner layout and adds no child grids of its own.
 */
public class InputDisplayNormal implements IInputLayout,
        OnViewVisibilityChangeListener {

    private Context context;
    private Grid lastTouchGrid;
    private IInputLayout inputLayout;
    private InputDisplayContainer container;
    /**
     * Starts at -1 so that the first setViewData adds the inner layout's view, unless the layout
     * data itself reports -1.
     */
    private int currentDisplay;
    private InputMode inputMode;
    private OnActionDespatchListener actionListener;
    private OnViewFocusChangeListener focusListener;

    public InputDisplayNormal(Context context,
                              OnActionDespatchListener actionListener,
                              OnViewFocusChangeListener focusListener) {
        this.context = context;
        this.actionListener = actionListener;
        this.focusListener = focusListener;
        currentDisplay = -1;
        // The factory picks the inner implementation from the SDK level, so multi-touch handling
        // depends on the device.
        inputLayout = InputLayoutFactory.createInputLayoutInstance(context,
                actionListener, focusListener);
        container = new InputDisplayContainer(this.context);
        container.setOnViewVisibilityChangeListener(this);
        // Container touches are always handled as focus touches.
        container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(event, true);
            }
        });
    }

    /**
     * Child grids are not tracked here, since all touch and key work goes to the single inner
     * layout.
     */
    @Override
    public void addChildGrid(Grid grid) {
        // do nothing
    }

    @Override
    public void changePage(OnKeyActionListener.Direction dir, int pageCount) {
        inputLayout.changePage(dir, pageCount);
    }

    @Override
    public void clearFocus() {

    }

    @Override
    public void clearLayout() {
        inputLayout.clearLayout();
    }

    @Override
    public void forbidTalkbackFocus() {
        if (null != inputLayout) {
            inputLayout.forbidTalkbackFocus();
        }
    }

    @Override
    public Grid findFocus() {
        return null;
    }

    @Override
    public Grid focusSearch(OnKeyActionListener.Direction direction) {

        return null;
    }

    @Override
    public StyleData getBackStyle() {

        return null;
    }

    @Override
    public float getCandidateHeight() {
        // Height getters return 0 when there is no inner layout instead of throwing.
        if (null != inputLayout) {
            return inputLayout.getCandidateHeight();
        }
        return 0;
    }

    @Override
    public View getCandidateView() {

        return inputLayout.getCandidateView();
    }

    @Override
    public float getComposingHeight() {
        if (null != inputLayout) {
            return inputLayout.getComposingHeight();
        }
        return 0;
    }

    @Override
    public DimensData getDimens() {

        return null;
    }

    @Override
    public float getInputHeight() {

        return inputLayout.getInputHeight();
    }

    @Override
    public InputModeSet getInputModeSet() {

        return null;
    }

    @Override
    public View getInputView() {

        return container;
    }

    @Override
    public float getInputWidth() {

        return inputLayout.getInputWidth();
    }

    @Override
    public float getKeyboardHeight() {
        if (null != inputLayout) {
            return inputLayout.getKeyboardHeight();
        }
        return 0;
    }

    @Override
    public View getKeyboardView() {

        return inputLayout.getKeyboardView();
    }

    @Override
    public String getLayoutTag() {

        return inputLayout.getLayoutTag();
    }

    @Override
    public Rect getSize() {

        return container.getSize();
    }

    /**
     * Ignores the coordinates and always returns the inner layout, so every touch reaches it.
     */
    public Grid getTouchGrid(float x, float y) {
        return inputLayout;
    }

    @Override
    public boolean hasFocus() {

        return false;
    }

    @Override
    public boolean hasFocusable() {

        return inputLayout.hasFocusable();
    }

    @Override
    public void hideLayout() {
        inputLayout.hideLayout();
    }

    @Override
    public boolean isFocusable() {

        return false;
    }

    @Override
    public void notifyContentChange(int eventCode) {
        inputLayout.notifyContentChange(eventCode);
    }

    @Override
    public Grid obtainChildGrid(BaseData data, boolean focusable) {

        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {

        return onTouchEvent(me, true);
    }


    @Override
    public boolean onTouchEvent(MotionEvent me, boolean isFocusTouch) {
        return onTouchEventReal(me, isFocusTouch);
    }

    /**
     * Chooses the target grid, resets the previous target if it changed, then moves the event into
     * the target's local coordinates and dispatches it. The event passed in is changed in place.
     * For example, a touch at (100, 450) with a grid rect whose left is 0 and top is 400 is
     * delivered at (100, 50). The method returns false when there is no target or the target
     * reports no size.
     */
    public boolean onTouchEventReal(MotionEvent event, boolean isFocusTouch) {
        float x = event.getX();
        float y = event.getY();
        Grid tmp = getTouchGrid(x, y);
        // Resetting the old grid lets it drop any press state when the touch moves to a different
        // grid.
        if (null != lastTouchGrid && lastTouchGrid != tmp) {
            lastTouchGrid.reset();
        }
        lastTouchGrid = tmp;
        if (null != lastTouchGrid) {
            Rect rect = lastTouchGrid.getSize();
            if (null != rect) {
                event.setLocation(x - rect.left, y - rect.top);
                return lastTouchGrid.onTouchEvent(event);
            }
        }
        return false;
    }

    @Override
    public void onViewVisibilityChange(boolean on) {


    }

    @Override
    public void onHoverChange() {


    }

    @Override
    public void recycle() {
        inputLayout.recycle();
    }

    @Override
    public void removeChildGrid(Grid grid) {


    }

    @Override
    public void removeView(View view) {
        if (null != inputLayout) {
            inputLayout.removeView(view);
        }
    }

    @Override
    public boolean requestFocus() {

        return false;
    }

    @Override
    public boolean requestFocus(OnKeyActionListener.Direction direction) {
        return inputLayout.requestFocus(direction);
    }

    @Override
    public boolean requestFocus(OnKeyActionListener.Direction direction, RectF r) {

        return false;
    }

    /**
     * The inner layout is reset first, then at most one switch key is marked selected from the
     * current mode. The checks run in order: pinyin mode with the panel sub-mode set to 1, the
     * digit panel, panel sub-mode 3 (keyed by input type), and input method sub-mode 4. The first
     * check that matches wins. This relies on inputMode having been set through setInputMode.
     */
    @Override
    public void reset() {
        inputLayout.reset();
        if (inputMode.isPinyinMode()
                && inputMode.getSubInputMode(InputModeType.Input_Panel) == 1) {
            setKeySelected(KeyCode.KEYCODE_SWITCH_EN_PY, true);
        } else if (inputMode.isDigitPanel()) {
            setKeySelected(KeyCode.KEYCODE_SWITCH_SYMBOL_DIGIT, true);
        } else if (inputMode.getSubInputMode(InputModeType.Input_Panel) == 3) {
            byte inputType = inputMode.getSubInputMode(InputModeType.Input_Type);
            // select the key matching the current input type
            switch (inputType) {
                case 1:
                    setKeySelected(KeyCode.KEYCODE_SWITCH_SYM_DIGIT, true);
                    break;
                case 2:
                    setKeySelected(KeyCode.KEYCODE_SWITCH_SYM_CHINESE, true);
                    break;
                case 3:
                    setKeySelected(KeyCode.KEYCODE_SWITCH_SYM_ENGLISH, true);
                    break;
                case 5:
                    setKeySelected(-1205, true);
                    break;
                case 7:
                    setKeySelected(KeyCode.KEYCODE_SWITCH_SYM_EMOTICON, true);
                    break;
                case 8:
                    setKeySelected(KeyCode.KEYCODE_SWITCH_SYMBOL_SPECIAL, true);
                    break;
                case 9:
                    setKeySelected(KeyCode.KEYCODE_SWITCH_GENERAL_SYMBOL, true);
                    break;
            }
        } else if (inputMode
                .getSubInputMode(InputModeType.Input_Method) == 4) {
            setKeySelected(KeyCode.KEYCODE_SWITCH_PY_EN, true);
        }
    }

    @Override
    public void resetAll() {
        inputLayout.resetAll();
    }

    @Override
    public void resume() {
        inputLayout.resume();
    }

    @Override
    public boolean setInputMode(InputMode inputMode, OnKeyActionListener.Direction direction,
                                boolean updateUI) {
        // The mode goes to the inner layout before it is stored here. The result is always true,
        // whatever the inner call does.
        inputLayout.setInputMode(inputMode, direction, updateUI);
        this.inputMode = inputMode;
        return true;
    }

    @Override
    public void setKeySelected(int code, boolean selected) {
        if (null != inputLayout) {
            inputLayout.setKeySelected(code, selected);
        }
    }

    @Override
    public void setViewData(IViewData data) {
        // The container gets its style and dimens from the display layout data before the inner
        // layout receives the full data.
        DisplayLayoutData layoutData = data.getDisplayLayoutData();
        container.setStyleAndDimens(layoutData.getStyle(),
                layoutData.getDimens());
        int display = layoutData.getCurrentDisplay();
        inputLayout.setViewData(data);
        // The child view is replaced only when the display id changes, so repeated calls with the
        // same display keep the existing view.
        if (currentDisplay != display) {
            if (null != container) {
                container.removeAllViews();
            }
            container.addView(inputLayout.getInputView());
        }
        currentDisplay = display;
    }

    @Override
    public boolean simulateKeyEvent(int keyCode) {
        return inputLayout.simulateKeyEvent(keyCode);
    }


}
