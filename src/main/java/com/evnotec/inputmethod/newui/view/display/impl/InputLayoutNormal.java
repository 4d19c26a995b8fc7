/*
 * Hosts the standard input layout: a container view holding the candidate view, a flipper for the
 * soft keyboard, and a floating composing window. The keys and per-layout logic live in
 * InputLayoutReal objects, which are cached by layout tag. setViewData picks or builds the current
 * InputLayoutReal and styles the container and windows. A later setInputMode then swaps candidate
 * and keyboard views into the container, so setViewData must run first for anything to show. Most
 * focus and paging calls go to the candidate window when it exists and otherwise to the current
 * layout; touch and hover events go straight to the current layout.
 */
package com.evnotec.inputmethod.newui.view.display.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.evnotec.inputmethod.newui.control.interfaces.IViewData;
import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.ComposingData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyboardData;
import com.evnotec.inputmethod.newui.entity.data.LayoutData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.display.InputLayoutContainer;
import com.evnotec.inputmethod.newui.view.display.interfaces.Grid;
import com.evnotec.inputmethod.newui.view.display.interfaces.IInputLayout;
import com.evnotec.inputmethod.newui.view.display.interfaces.IKeyboardContainer;
import com.evnotec.inputmethod.newui.view.display.interfaces.OnViewVisibilityChangeListener;
import com.evnotec.inputmethod.newui.view.skin.SkinManager;
import com.evnotec.inputmethod.process.Environment;

import java.util.Map;
import java.util.TreeMap;

/**
 * 标准布局，包括软键盘和编辑窗
 *
 */
public class InputLayoutNormal implements IInputLayout, OnViewVisibilityChangeListener {
    protected Context mContext;
    protected OnActionDespatchListener mListener;
    /**
     * Told to clear focus whenever removeCurrentLayout tears down the current layout; also handed
     * to the candidate window and to each new InputLayoutReal.
     */
    private OnViewFocusChangeListener focusChangeListener;
    protected Environment mEnvironment;

    /**
     * Floating window for composing text, parented to the container; dismissed by hideLayout.
     */
    private ComposingWindow composingWindow;
    /**
     * Candidate window; when non-null it is the first target for paging and most focus calls.
     */
    private CandidateWindow candidateWindow;

    protected InputLayoutContainer mInputContainer;
    /**
     * Flipper that shows one keyboard view under a layout tag; setInputMode adds its own view to
     * the container or takes it out as keyboards appear or disappear.
     */
    protected IKeyboardContainer mKeyboardView;
    /**
     * Built layouts keyed by layout tag; layouts whose tag starts with symbol_ are left out, so
     * those are rebuilt on every setViewData.
     */
    protected Map<String, InputLayoutReal> mInputLayoutMap;
    /**
     * Set by setViewData; setInputMode installs a new keyboard view only once this is non-null.
     */
    protected IViewData mViewData;
    /**
     * True when setViewData reused a cached layout, so the next setInputMode calls updateLayout
     * before reading the new candidate and keyboard; cleared after that one update.
     */
    private boolean needLayoutUpdate;
    /**
     * Layout chosen by the last setViewData; null before that, which makes the delegating methods
     * return null, false or 0.
     */
    protected InputLayoutReal mCurrentInputLayout;

    /**
     * Routes the container's touch and hover events back into this object, creates both windows
     * with the container as parent, and starts with an empty cache and no current layout.
     */
    public InputLayoutNormal(Context context, OnActionDespatchListener listener, OnViewFocusChangeListener focusChangeListener) {
        mContext = context;
        mListener = listener;
        this.focusChangeListener = focusChangeListener;
        mEnvironment = Environment.getInstance();

        mInputContainer = new InputLayoutContainer(context);
        mInputContainer.setOnViewVisibilityChangeListener(this);
        mInputContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the container are passed on as real touches, with fromTouch true.
                return onTouchEvent(event, true);
            }
        });
        mInputContainer.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                return dispatchHoverEvent(event);
            }
        });
        composingWindow = new ComposingWindow(context, listener);
        composingWindow.setParentView(mInputContainer);
        candidateWindow = new CandidateWindow(context, listener, focusChangeListener);
        candidateWindow.setParentView(mInputContainer);

        mKeyboardView = new KeyboardContainerFlipper(context);
        mInputLayoutMap = new TreeMap<String, InputLayoutReal>();
    }

    /**
     * Paging goes to the candidate window when it exists, otherwise to the current layout.
     */
    @Override
    public void changePage(OnKeyActionListener.Direction direction, int virtualKey) {
        if (candidateWindow != null) {
            candidateWindow.changePage(direction, virtualKey);
        } else if (mCurrentInputLayout != null) {
            mCurrentInputLayout.changePage(direction, virtualKey);
        }
    }

    @Override
    public void clearFocus() {
        if (candidateWindow != null) {
            candidateWindow.clearFocus();
        } else if (mCurrentInputLayout != null) {
            mCurrentInputLayout.clearFocus();
        }
    }

    /**
     * Empties the cache only; the current layout stays in use until the next setViewData replaces
     * it.
     */
    @Override
    public void clearLayout() {
        mInputLayoutMap.clear();
    }

    @Override
    public void onViewVisibilityChange(boolean visible) {

    }

    @Override
    public Grid findFocus() {
        if (candidateWindow != null) {
            return candidateWindow.findFocus();
        } else if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.findFocus();
        }
        return null;
    }

    /**
     * Unlike findFocus, this searches only the current layout and skips the candidate window.
     */
    @Override
    public Grid focusSearch(OnKeyActionListener.Direction direction) {
        if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.focusSearch(direction);
        }
        return null;
    }

    @Override
    public void forbidTalkbackFocus() {
        mInputContainer.forbidTalkbackFocus();
    }

    @Override
    public StyleData getBackStyle() {
        if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.getBackStyle();
        }
        return null;
    }

    @Override
    public float getCandidateHeight() {
        // Returns 0 when there is no candidate window, so callers can add heights without a null
        // check.
        return candidateWindow != null ? candidateWindow.getCandidateHeight() : 0;
    }

    @Override
    public View getCandidateView() {
        return candidateWindow != null ? candidateWindow.getCandidateView() : null;
    }

    @Override
    public float getComposingHeight() {
        return composingWindow.getHeight();
    }

    @Override
    public DimensData getDimens() {
        if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.getDimens();
        }
        return null;
    }

    @Override
    public float getInputHeight() {
        return mInputContainer.getInputHeight();
    }

    @Override
    public View getInputView() {
        return mInputContainer;
    }

    @Override
    public float getInputWidth() {
        return mInputContainer.getInputWidth();
    }

    /**
     * Returns 0 before any layout is set.
     */
    @Override
    public float getKeyboardHeight() {
        return mCurrentInputLayout != null ? mCurrentInputLayout.getKeyboardHeight() : 0;
    }

    @Override
    public View getKeyboardView() {
        return mCurrentInputLayout != null ? mCurrentInputLayout.getKeyboardView() : null;
    }

    @Override
    public String getLayoutTag() {
        if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.getLayoutTag();
        }
        return null;
    }

    @Override
    public Rect getSize() {
        return mInputContainer.getSize();
    }

    @Override
    public boolean hasFocus() {
        if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.hasFocus();
        }
        return false;
    }

    /**
     * Asks the candidate window first, as findFocus does.
     */
    @Override
    public boolean hasFocusable() {
        if (candidateWindow != null) {
            return candidateWindow.hasFocusable();
        } else if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.hasFocusable();
        }
        return false;
    }

    /**
     * Resets the current layout, then dismisses the composing window; the cache and the current
     * layout are kept for the next show.
     */
    @Override
    public void hideLayout() {
        reset();
        composingWindow.dismiss();
    }

    @Override
    public boolean isFocusable() {
        if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.isFocusable();
        }
        return false;
    }


    /**
     * Lets subclasses ask the current layout about gesture support; false when there is none.
     */
    protected boolean isSupportGesture() {
        if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.isSupportGesture();
        }
        return false;
    }

    /**
     * Passes the change category to the composing window, the candidate window and the current
     * layout, in that order.
     */
    @Override
    public void notifyContentChange(int category) {
        if (composingWindow != null) {
            composingWindow.notifyContentChange(category);
        }

        candidateWindow.notifyContentChange(category);

        if (mCurrentInputLayout != null) {
            mCurrentInputLayout.getKeyboard();
            mCurrentInputLayout.notifyContentChange(category);
        }

    }

    /**
     * The one-argument form counts as a real touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onTouchEvent(event, true);
    }

    /**
     * With no current layout the event is reported as unhandled, so it can pass on to other
     * handlers.
     */
    public boolean onTouchEventReal(MotionEvent event, boolean fromTouch) {
        if (mCurrentInputLayout == null) {
            return false;
        }
        return mCurrentInputLayout.onTouchEvent(event);
    }

    @Override
    public void recycle() {
        if (mCurrentInputLayout != null) {
            mCurrentInputLayout.recycle();
        }
    }

    @Override
    public void removeView(View view) {
        mInputContainer.removeView(view);
    }

    /**
     * Focus goes to the candidate window when it exists, otherwise to the current layout.
     */
    @Override
    public boolean requestFocus() {
        if (candidateWindow != null) {
            return candidateWindow.requestFocus();
        } else if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.requestFocus();
        }
        return false;
    }

    @Override
    public void reset() {
        if (mCurrentInputLayout != null) {
            mCurrentInputLayout.reset();
        }
    }

    @Override
    public void resetAll() {
        if (mCurrentInputLayout != null) {
            mCurrentInputLayout.resetAll();
        }
    }

    @Override
    public void resume() {
        if (mCurrentInputLayout != null) {
            mCurrentInputLayout.resume();
        }
    }

    @Override
    public void addChildGrid(Grid subGrid) {

    }

    @Override
    public void onHoverChange() {

    }

    @Override
    public void removeChildGrid(Grid subGrid) {

    }

    /**
     * Returns false until setViewData has chosen a layout. Otherwise it applies the mode and swaps
     * only those views whose objects changed, which it finds by comparing references.
     */
    @Override
    public boolean setInputMode(InputMode inputMode, OnKeyActionListener.Direction direction,
                                boolean isResetNeeded) {
        if (mCurrentInputLayout == null) {
            return false;
        }
        // The candidate and keyboard are captured before the mode change so that a replaced one
        // can be found by reference.
        Keyboard oldCandidate = mCurrentInputLayout.getCandidate();
        Keyboard oldKeyboard = mCurrentInputLayout.getKeyboard();
        candidateWindow.setInputMode(inputMode);
        mCurrentInputLayout.setInputMode(inputMode);
        // A cached layout reused by setViewData is refreshed here once, after the new mode is set
        // and before the new candidate and keyboard are read.
        if (needLayoutUpdate) {
            mCurrentInputLayout.updateLayout();
            needLayoutUpdate = false;
        }
        BaseData layout = mCurrentInputLayout.getLayoutData();
        Keyboard newCandidate = mCurrentInputLayout.getCandidate();
        // The old candidate view leaves the container and is reset and unfocused before the new
        // one is added, so one candidate view is attached at a time.
        if (newCandidate != oldCandidate) {
            if (oldCandidate != null) {
                mInputContainer.removeView(oldCandidate.getView());
                oldCandidate.reset();
                oldCandidate.clearFocus();
            }
            if (newCandidate != null) {
                mInputContainer.addView(newCandidate.getView());
            }
        }

        Keyboard newKeyboard = mCurrentInputLayout.getKeyboard();
        if (newKeyboard != oldKeyboard) {
            // When there was no previous keyboard, the flipper is not in the container, because
            // removeCurrentLayout emptied it, so it is added first.
            if (oldKeyboard == null) {
                mInputContainer.addView(mKeyboardView.getView());
            } else {
                oldKeyboard.reset();
                oldKeyboard.clearFocus();
            }
            // The flipper is cleared, restyled with the keyboard's own style and dimens, and given
            // the new view under the layout's tag. Without a new keyboard or without view data,
            // the flipper itself is taken out of the container.
            if (newKeyboard != null && mViewData != null) {
                String tag = layout.getTag();
                KeyboardData kbLayout = newKeyboard.getKeyboardData();
                // isResetNeeded is passed straight to the flipper's removeAllViews.
                mKeyboardView.removeAllViews(isResetNeeded);
                mKeyboardView.setStyleAndDimens(kbLayout.getStyle(), kbLayout.getDimens());
                mKeyboardView.addView(tag, newKeyboard.getView());
            } else {
                mInputContainer.removeView(mKeyboardView.getView());
            }

        }
        return true;
    }

    @Override
    public void setKeySelected(int virtualKey, boolean isSelected) {
        if (mCurrentInputLayout != null) {
            mCurrentInputLayout.setKeySelected(virtualKey, isSelected);
        }
    }

    @Override
    public InputModeSet getInputModeSet() {
        return null;
    }

    /**
     * Tears down the current layout and applies the container style and dimens. It then loads
     * composing data for the screen orientation and takes the layout for the tag from the cache,
     * or builds it.
     */
    @Override
    public void setViewData(IViewData viewData) {
        mViewData = viewData;
        // Clears the flipper and the container and notifies the focus listener before anything new
        // is set, so views from the previous layout do not linger.
        removeCurrentLayout(false);
        LayoutData layoutData = viewData.getLayoutData();
        DimensData dimens = layoutData.getDimens();
        StyleData styleData = layoutData.getStyle();
        mInputContainer.setStyleAndDimens(styleData, dimens, layoutData.getStyleCover());
        // The float dimens are truncated to int before the composing data is loaded, for example
        // 1079.6 becomes 1079.
        int height = (int) dimens.getHeight();
        int width = (int) dimens.getWidth();
        ComposingData composingData = SkinManager.getInstance().getLayoutDataGetter()
                .getComposingData(layoutData.getComposingTag(), mEnvironment.isScreenLandscape());
        composingData.loadAll(width, height, mEnvironment.isScreenLandscape());
        composingWindow.setData(composingData, viewData.getDisplayLayoutData().getCandidateData());
        candidateWindow.setData(viewData.getDisplayLayoutData().getCandidateData(), viewData.isLandScape());
        String layoutName = layoutData.getTag();
        mCurrentInputLayout = mInputLayoutMap.get(layoutName);

        // A new layout receives this view data directly, so it needs no extra update. A cached
        // layout was built from earlier view data and is flagged for updateLayout in the next
        // setInputMode.
        if (mCurrentInputLayout == null) {
            mCurrentInputLayout = new InputLayoutReal(mContext, mListener, focusChangeListener);
            mCurrentInputLayout.setViewData(viewData);
            // symbol layouts are not cached
            if (!layoutName.startsWith("symbol_")) {
                mInputLayoutMap.put(layoutName, mCurrentInputLayout);
            }
            needLayoutUpdate = false;
        } else {
            needLayoutUpdate = true;
        }
    }

    @Override
    public boolean simulateKeyEvent(int virtualKey) {
        if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.simulateKeyEvent(virtualKey);
        }
        return false;
    }

    @Override
    public Grid obtainChildGrid(BaseData data, boolean addToList) {
        return null;
    }

    /**
     * Does nothing before the first layout is set. resetOnly is passed to the flipper's
     * removeAllViews; setViewData passes false.
     */
    private void removeCurrentLayout(boolean resetOnly) {
        if (mCurrentInputLayout != null) {
            mKeyboardView.removeAllViews(resetOnly);
            mInputContainer.removeAllViews();
            mCurrentInputLayout.resetForRemove();
            if (focusChangeListener != null) {
                focusChangeListener.onFocusClear();
            }
        }
    }

    /**
     * fromTouch is passed on to onTouchEventReal, which hands the event to the current layout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event, boolean fromTouch) {
        return onTouchEventReal(event, fromTouch);
    }

    @Override
    public boolean requestFocus(OnKeyActionListener.Direction direction) {
        // The candidate window takes the directional focus request when it exists.
        if (candidateWindow != null) {
            return candidateWindow.requestFocus(direction);
        } else if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.requestFocus(direction);
        }
        return false;
    }

    @Override
    public boolean requestFocus(OnKeyActionListener.Direction direction, RectF rect) {
        if (candidateWindow != null) {
            return candidateWindow.requestFocus(direction, rect);
        } else if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.requestFocus(direction, rect);
        }
        return false;
    }

    /**
     * Hover events from the container go to the current layout; returns false when there is none,
     * so the event counts as unhandled.
     */
    private boolean dispatchHoverEvent(MotionEvent event) {
        if (mCurrentInputLayout != null) {
            return mCurrentInputLayout.onHoverEvent(event);
        }
        return false;

    }
}
