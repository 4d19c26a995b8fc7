package com.evnotec.inputmethod.newui.view.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.evnotec.inputmethod.newui.control.interfaces.OnViewFocusChangeListener;
import com.evnotec.inputmethod.newui.entity.constants.KeyState;
import com.evnotec.inputmethod.newui.entity.constants.KeyType;
import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.data.SubKeyData;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnInvalidateListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.display.interfaces.Grid;
import com.evnotec.inputmethod.newui.view.display.interfaces.IArea;
import com.evnotec.inputmethod.newui.view.draw.DrawingUtils;

/**
 * 按键：一个区域内可绘制、可触摸的键。它包装 KeyData 并保存按键状态（按下、选中、焦点、禁用、序号、
 * 功能与响应类型），自己绘制，并把按下、抬起、长按、滑动、连发和多击转成 OnActionDespatchListener 的调用，
 * 把焦点与按压变化报给 OnViewFocusChangeListener。
 *
 * The response type decides when a key acts: NORMAL on release, REPEAT on press and then repeating
 * from the long press, LOOP from the long press (a tap acts once on release), LABEL and INVALID
 * never. Sub keys are picked by operation: 1 tap, 2 long press, and 1 << Direction.ordinal() for a
 * slip (4 left, 8 right, 16 up, 32 down).
 */
public class Key implements Grid, OnKeyActionListener {

    /**
     * Long-press delay in milliseconds. The personality settings screen writes it; 0 turns the long
     * press of sub keys off.
     */
    public static long MILLI_LONG_PRESS = 500;

    private static final int REPEAT_INTERVAL = 50;
    private static final int REPEAT_TIMEOUT = 900;

    private static OnUpListener sOnUpListener;

    private final IArea mArea;
    private final OnActionDespatchListener mActionDespatchListener;
    private final OnViewFocusChangeListener mFocusChangeListener;
    private KeyData mKeyData;
    private int mIndex;

    private boolean mPressed;
    private boolean mSelected;
    private boolean mSelectable;
    private boolean mFocused;
    private boolean mSupportFocus = true;
    private boolean mDisabled;

    private boolean mLongPressed;
    private boolean mHoverReported;
    private long mDownTime;
    private Direction mSlipDirection = Direction.NONE;
    private int mRepeatCount;
    private int mMultiTapIndex = -1;

    private Handler mHandler;
    private final Runnable mRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mPressed) {
                return;
            }
            if (repeat()) {
                handler().postDelayed(this, REPEAT_INTERVAL);
            } else {
                handler().postDelayed(mRepeatTimeoutRunnable, REPEAT_TIMEOUT);
            }
        }
    };
    private final Runnable mRepeatTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPressed) {
                repeatTimeout();
            }
        }
    };

    public Key(Context context, IArea area, OnActionDespatchListener actionDespatchListener,
            OnViewFocusChangeListener focusChangeListener) {
        mArea = area;
        mActionDespatchListener = actionDespatchListener;
        mFocusChangeListener = focusChangeListener;
    }

    /**
     * Told each time a key is released.
     */
    public interface OnUpListener {
        void onUp();
    }

    public static void setOnDownListener(OnUpListener listener) {
        sOnUpListener = listener;
    }

    // ---- data ----

    public void setKeyData(KeyData keyData, boolean landScape) {
        mKeyData = keyData;
    }

    public KeyData getKeyData() {
        return mKeyData;
    }

    /**
     * The sub key that acts now: the one of the slip direction while slipping, else the default.
     */
    public SubKeyData getSubKeyData() {
        SubKeyData sub = subKeyForDirection(mSlipDirection);
        return sub != null ? sub : mKeyData.getDefaultSubKeyData();
    }

    public int getKeyType() {
        return mKeyData.getType();
    }

    public int getKeyFuncType() {
        return KeyType.getFunctionType(mKeyData.getType());
    }

    public void setFunctionType(int type) {
        mKeyData.setFunctionType(type);
    }

    public void setResponseType(int type) {
        mKeyData.setResponseType(type);
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getKeyTargetTag() {
        SubKeyData sub = mKeyData.getDefaultSubKeyData();
        return sub != null ? sub.getTarget() : 0;
    }

    public boolean containKeycode(int code) {
        SparseArray<SubKeyData> subKeys = mKeyData.getSubKeys();
        if (subKeys != null) {
            for (int i = 0, count = subKeys.size(); i < count; i++) {
                if (subKeys.valueAt(i).getCode() == code) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean changeCaseState(boolean upper) {
        return mKeyData.changeCaseState(upper);
    }

    // ---- geometry and drawing ----

    public void setBound(float left, float top, float right, float bottom) {
        mKeyData.setBound(left, top, right, bottom);
    }

    public void setLocation(float x, float y) {
        mKeyData.setLocation(x, y);
    }

    public void measure(int maxWidth, int maxHeight) {
        mKeyData.measure(maxWidth, maxHeight);
    }

    public RectF getKeySize() {
        DimensData d = mKeyData.getDimens();
        return new RectF(d.getX(), d.getY(), d.getX() + d.getWidth(), d.getY() + d.getHeight());
    }

    public Rect getInvalidateKeyRect() {
        Rect rect = new Rect();
        getKeySize().roundOut(rect);
        return rect;
    }

    public void draw(Canvas canvas) {
        DrawingUtils.drawKey(canvas, mKeyData, getState(),
                mDisabled ? DrawingUtils.MAX_ALPHA_VALUE / 2 : DrawingUtils.MAX_ALPHA_VALUE);
    }

    private int getState() {
        if (mDisabled) {
            return KeyState.DISABLED;
        }
        if (mPressed) {
            return KeyState.PRESSED;
        }
        if (mSelected) {
            return KeyState.SELECTED;
        }
        return mFocused ? KeyState.FOCUSED : KeyState.NORMAL;
    }

    private void invalidate() {
        if (mArea instanceof OnInvalidateListener) {
            ((OnInvalidateListener) mArea).onKeyInvalidate(getInvalidateKeyRect());
        }
    }

    // ---- state ----

    public void setSelected(boolean selected) {
        if (mSelectable || !selected) {
            setSelectedForce(selected);
        }
    }

    public void setSelectedForce(boolean selected) {
        if (mSelected != selected) {
            mSelected = selected;
            invalidate();
        }
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public void setSupportFocus(boolean supportFocus) {
        mSupportFocus = supportFocus;
    }

    public void setDisabled(boolean disabled) {
        if (mDisabled != disabled) {
            mDisabled = disabled;
            invalidate();
        }
    }

    /**
     * Takes focus and, when speak is true, reads the key out as the focus arrives.
     */
    public boolean requestFocus(boolean speak) {
        boolean taken = requestFocus();
        if (taken && speak) {
            onHoverChange();
        }
        return taken;
    }

    /**
     * D-pad confirm or a simulated key: acts as a tap.
     */
    public void confirm() {
        if (canResponseEvent()) {
            return;
        }
        mActionDespatchListener.playVoice(getCode());
        if (isMultiKey()) {
            stepMultiTap();
        } else {
            perform(mKeyData.getDefaultSubKeyData());
        }
    }

    // ---- touch life cycle, as AreaResponse drives it ----

    /**
     * True when the key takes no events: disabled, a blank filler (LABEL) or INVALID.
     */
    public boolean canResponseEvent() {
        int response = KeyType.getResponseType(mKeyData.getType());
        return mDisabled || response == KeyType.RESP_TYPE_LABEL || response == KeyType.RESP_TYPE_INVALID;
    }

    public boolean isSupportGesture() {
        return mKeyData.supportGesture();
    }

    public boolean isSupportLongPress() {
        return isSupportRepeate() || (MILLI_LONG_PRESS > 0 && mKeyData.supportLongPress());
    }

    public boolean isSupportRepeate() {
        int response = KeyType.getResponseType(mKeyData.getType());
        return response == KeyType.RESP_TYPE_REPEAT || response == KeyType.RESP_TYPE_LOOP;
    }

    /**
     * A key whose default sub key holds several inputs cycles through them tap by tap.
     */
    public boolean isMultiKey() {
        SubKeyData sub = mKeyData.getDefaultSubKeyData();
        return sub != null && sub.getInput() != null && sub.getInput().length > 1;
    }

    public void pressed(MotionEvent event) {
        onDown(event);
    }

    public void move(MotionEvent event) {
        onNormalMove(event);
    }

    public void longPressMove(MotionEvent event) {
        onLongPressMove(event);
    }

    public void longPressed(MotionEvent event) {
        onLongPressed(event);
    }

    public void slip(MotionEvent event, Direction direction) {
        onNormalSlip(event, direction);
    }

    public void up() {
        onUp();
    }

    public void cancel() {
        onCancel();
    }

    /**
     * Lets the key go without acting, e.g. when the finger moves on to another key.
     */
    public void resume() {
        release();
    }

    public boolean repeat() {
        return onRepeat();
    }

    public void repeatTimeout() {
        onRepeatTimeout();
    }

    public void multiTapTimeout() {
        onMultiTapTimeout();
    }

    /**
     * Another key was pressed: the text picked so far is committed and the cycle starts anew.
     */
    public void resetMultiTap() {
        commitMultiTap();
    }

    /**
     * Under touch exploration the press time is kept, so a release after a long enough hold
     * counts as a long press even when hover moves kept restarting the long-press timer.
     */
    public void setDownTime(long downTime) {
        mDownTime = downTime;
    }

    public void onHoverEnter() {
        if (!mHoverReported) {
            mHoverReported = true;
            SubKeyData sub = getSubKeyData();
            mActionDespatchListener.onHoverEnter(getCode(), sub != null ? sub.getSequence() : null,
                    sub != null ? sub.getInput() : null);
        }
    }

    public void onHoverExit() {
        mHoverReported = false;
        SubKeyData sub = getSubKeyData();
        mActionDespatchListener.onHoverExit(getCode(), sub != null ? sub.getSequence() : null,
                sub != null ? sub.getInput() : null);
    }

    // ---- OnKeyActionListener ----

    @Override
    public void onDown(MotionEvent event) {
        mPressed = true;
        mLongPressed = false;
        mHoverReported = false;
        mRepeatCount = 0;
        mSlipDirection = Direction.NONE;
        mFocusChangeListener.onPressChanged(this);
        int code = getCode();
        mActionDespatchListener.playVoice(code);
        mActionDespatchListener.onKeyPress(code);
        if (KeyType.getResponseType(mKeyData.getType()) == KeyType.RESP_TYPE_REPEAT) {
            perform(mKeyData.getDefaultSubKeyData());
        }
        invalidate();
    }

    @Override
    public void onNormalMove(MotionEvent event) {
        mSlipDirection = Direction.NONE;
    }

    /**
     * A repeating key stops once the finger leaves it.
     */
    @Override
    public void onLongPressMove(MotionEvent event) {
        if (isSupportRepeate() && !getKeySize().contains(event.getX(), event.getY())) {
            stopRepeat();
        }
    }

    @Override
    public void onNormalSlip(MotionEvent event, Direction dir) {
        if (mSlipDirection != dir) {
            mSlipDirection = dir;
            invalidate();
        }
    }

    @Override
    public void onLongPressed(MotionEvent event) {
        if (!mPressed || mLongPressed) {
            return;
        }
        mLongPressed = true;
        if (isSupportRepeate()) {
            if (KeyType.getResponseType(mKeyData.getType()) == KeyType.RESP_TYPE_LOOP) {
                perform(mKeyData.getDefaultSubKeyData());
            }
            handler().postDelayed(mRepeatRunnable, REPEAT_INTERVAL);
        } else {
            performLongPress();
        }
    }

    @Override
    public void onUp() {
        if (!mPressed) {
            return;
        }
        stopRepeat();
        boolean held = !mLongPressed && mDownTime > 0 && isSupportLongPress()
                && SystemClock.uptimeMillis() - mDownTime >= MILLI_LONG_PRESS;
        mDownTime = 0;
        Direction direction = mSlipDirection;
        boolean acted = mLongPressed;
        mPressed = false;
        mSlipDirection = Direction.NONE;
        // A release the processor consumes (space while speech runs) does nothing more.
        if (!mActionDespatchListener.onKeyRelease(getCode()) && !acted) {
            if (held) {
                performLongPress();
            } else if (KeyType.getResponseType(mKeyData.getType()) != KeyType.RESP_TYPE_REPEAT) {
                // A REPEAT key acted on its press.
                if (direction != Direction.NONE && direction != Direction.CENTER) {
                    onQuickFling(direction);
                } else if (isMultiKey()) {
                    stepMultiTap();
                } else {
                    perform(mKeyData.getDefaultSubKeyData());
                }
            }
        }
        mLongPressed = false;
        mFocusChangeListener.onPressReset();
        if (sOnUpListener != null) {
            sOnUpListener.onUp();
        }
        invalidate();
    }

    /**
     * Like resume(), and the area ignores the rest of the gesture.
     */
    @Override
    public void onCancel() {
        release();
        if (mArea instanceof OnInvalidateListener) {
            ((OnInvalidateListener) mArea).onCancel();
        }
    }

    @Override
    public boolean onRepeat() {
        mRepeatCount++;
        return mActionDespatchListener.onKeyRepeat(getCode(), mRepeatCount);
    }

    /**
     * The processor says whether the key goes on repeating after the pause.
     */
    @Override
    public void onRepeatTimeout() {
        if (mActionDespatchListener.onKeyRepeatTimeout(getCode()) && mPressed) {
            handler().post(mRepeatRunnable);
        }
    }

    @Override
    public void onMultiTapTimeout() {
        commitMultiTap();
    }

    /**
     * A slip or fling acts with the sub key of its direction, or the default one when the key has
     * none there.
     */
    @Override
    public boolean onQuickFling(Direction dir) {
        SubKeyData sub = subKeyForDirection(dir);
        perform(sub != null ? sub : mKeyData.getDefaultSubKeyData());
        return true;
    }

    // ---- actions ----

    private int getCode() {
        SubKeyData sub = getSubKeyData();
        return sub != null ? sub.getCode() : 0;
    }

    private SubKeyData subKeyForDirection(Direction dir) {
        switch (dir) {
            case LEFT:
            case RIGHT:
            case UP:
            case DOWN:
                return mKeyData.getSubKeyDataForOperation(1 << dir.ordinal());
            default:
                return null;
        }
    }

    private void performLongPress() {
        SubKeyData sub = mKeyData.getSubKeyDataForOperation(2);
        if (sub == null) {
            return;
        }
        String[] inputs = sub.getInput();
        if (inputs != null && inputs.length > 1) {
            mActionDespatchListener.onTextInput(inputs);
        } else {
            perform(sub);
        }
    }

    /**
     * Candidate keys choose their word, combination keys their combination; otherwise the sub key
     * switches the layout it targets, sends its function code, its engine code with the sequence,
     * or its text.
     */
    private void perform(SubKeyData sub) {
        int funcType = getKeyFuncType();
        if (funcType == KeyType.FUNC_TYPE_CANDIDATE) {
            mActionDespatchListener.chooseCandidateWord(mIndex, null);
            return;
        }
        if (funcType == KeyType.FUNC_TYPE_COMBINATION) {
            mActionDespatchListener.chooseCombinationWord(mIndex);
            return;
        }
        if (sub == null) {
            return;
        }
        if (sub.getTargetMode() != null && mActionDespatchListener.onSwitchLayout(sub.getTargetMode())) {
            return;
        }
        int code = sub.getCode();
        if (code < 0) {
            mActionDespatchListener.onFunctionKey(code, 0);
        } else if (code > 0) {
            mActionDespatchListener.onEngineKey(code, sub.getSequence());
        } else {
            String[] inputs = sub.getInput();
            String text = inputs != null && inputs.length > 0 ? inputs[0] : sub.getSequence();
            if (text != null && !text.isEmpty()) {
                mActionDespatchListener.onText(text, 0);
            }
        }
    }

    private void stepMultiTap() {
        String[] inputs = mKeyData.getDefaultSubKeyData().getInput();
        mMultiTapIndex = (mMultiTapIndex + 1) % inputs.length;
        mActionDespatchListener.onMultiTap(inputs[mMultiTapIndex], false);
    }

    private void commitMultiTap() {
        if (mMultiTapIndex >= 0) {
            String[] inputs = mKeyData.getDefaultSubKeyData().getInput();
            if (inputs != null && mMultiTapIndex < inputs.length) {
                mActionDespatchListener.onMultiTap(inputs[mMultiTapIndex], true);
            }
            mMultiTapIndex = -1;
        }
    }

    /**
     * Ends a press without acting; the processor still hears the release.
     */
    private void release() {
        stopRepeat();
        mLongPressed = false;
        mSlipDirection = Direction.NONE;
        mDownTime = 0;
        if (mPressed) {
            mPressed = false;
            mActionDespatchListener.onKeyRelease(getCode());
            mFocusChangeListener.onPressReset();
            invalidate();
        }
    }

    private void stopRepeat() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRepeatRunnable);
            mHandler.removeCallbacks(mRepeatTimeoutRunnable);
        }
    }

    private Handler handler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    // ---- Grid ----

    /**
     * A key is a leaf: it holds no child grids.
     */
    @Override
    public void addChildGrid(Grid grid) {
        throw new UnsupportedOperationException("a key has no child grids");
    }

    @Override
    public void removeChildGrid(Grid grid) {
        throw new UnsupportedOperationException("a key has no child grids");
    }

    @Override
    public Grid obtainChildGrid(BaseData data, boolean createNewIfNotExist) {
        return null;
    }

    @Override
    public StyleData getBackStyle() {
        return mKeyData.getBackgroundStyle(getState());
    }

    @Override
    public DimensData getDimens() {
        return mKeyData.getDimens();
    }

    @Override
    public InputModeSet getInputModeSet() {
        return mKeyData.getInputModeSet();
    }

    @Override
    public Rect getSize() {
        return getInvalidateKeyRect();
    }

    /**
     * Reads the key's text out.
     */
    @Override
    public void onHoverChange() {
        SubKeyData sub = mKeyData.getDefaultSubKeyData();
        if (sub != null) {
            mActionDespatchListener.onHoverChange(sub.getText(), false);
        }
    }

    /**
     * Drives the life cycle straight from touch events, without an AreaResponse.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canResponseEvent()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed(event);
                break;
            case MotionEvent.ACTION_MOVE:
                move(event);
                break;
            case MotionEvent.ACTION_UP:
                up();
                break;
            default:
                cancel();
                break;
        }
        return true;
    }

    /**
     * Back to a plain key: not pressed, selected or focused, no pending repeat or long press.
     */
    @Override
    public void reset() {
        release();
        mSelected = false;
        mFocused = false;
        mMultiTapIndex = -1;
    }

    // ---- FocusTarget ----

    @Override
    public void clearFocus() {
        if (mFocused) {
            mFocused = false;
            invalidate();
        }
    }

    @Override
    public Grid findFocus() {
        return mFocused ? this : null;
    }

    /**
     * Neighbours are searched by the area; a key has none of its own.
     */
    @Override
    public Grid focusSearch(Direction direction) {
        return null;
    }

    @Override
    public boolean hasFocus() {
        return mFocused;
    }

    @Override
    public boolean hasFocusable() {
        return isFocusable();
    }

    @Override
    public boolean isFocusable() {
        return mSupportFocus && !canResponseEvent();
    }

    @Override
    public boolean requestFocus() {
        if (!isFocusable()) {
            return false;
        }
        if (!mFocused) {
            mFocused = true;
            invalidate();
        }
        mFocusChangeListener.onFocusChanged(this);
        return true;
    }

    /**
     * A key is its own default grid, so the direction does not matter.
     */
    @Override
    public boolean requestFocus(Direction direction) {
        return requestFocus();
    }

    @Override
    public boolean requestFocus(Direction direction, RectF vertexPoint) {
        return requestFocus();
    }
}
