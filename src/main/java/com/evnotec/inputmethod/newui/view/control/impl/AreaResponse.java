/*
 * Turns touch and hover events on one keyboard area into key actions. onTouch and onHover find the
 * key under the pointer with getTouchKey, keep it in mTouchKey, and forward each event through
 * handleKeyTouchEvent or handleKeyHoverEvent, which call the key's pressed, move, slip, up or
 * cancel. An inner Handler delivers delayed long-press, multi-tap timeout and repeat messages, and
 * cancelMessages clears them together with the long-press flag. When scaling is enabled and the
 * pointer leaves the touch slop around its down point, keys stop getting events and movement
 * deltas go to the invalidate listener. Subclasses decide through preproccess whether onTouch
 * handles an event at all.
 */
package com.evnotec.inputmethod.newui.view.control.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnActionDespatchListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnInvalidateListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.ViewResponse;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.newui.view.display.interfaces.IArea;
import com.evnotec.inputmethod.newui.view.skin.SkinMeasure;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AreaResponse implements ViewResponse {

    /**
     * A hover event more than 40 pixels above the area's top edge cancels a key without gesture
     * support; touch events use the top edge itself (y < 0).
     */
    public static final float MAX_DIS_Y = -40;
    protected static final int LONGPRESS_TIMEOUT = 100;
    /**
     * After Key.repeat returns true the next continuation message is posted this many milliseconds
     * later; when it returns false, MSG_REPEAT_TIMEOUT follows after REPEAT_TIMEOUT instead.
     */
    protected static final int REPEAT_INTERVAL = 50;
    protected static final int REPEAT_TIMEOUT = 900;

    protected static final int CONTINUATION_PRESS_TIMEOUT = 500;
    /**
     * After a multi-tap key is released its timeout fires 700 ms later unless a new press on that
     * same key removes the pending message first.
     */
    protected static final int MULTITAP_INTERVAL = 700;

    /**
     * Message codes for EventHandler; MSG_MULTITAP_TIMEOUT carries its key in obj and
     * MSG_LONG_PRESS carries the MotionEvent passed to Key.longPressed.
     */
    protected static final int MSG_LONG_PRESS = 1;
    protected static final int MSG_CONTINUATION_PRESS = 2;
    protected static final int MSG_MULTITAP_TIMEOUT = 4;
    protected static final int MSG_REPEAT_TIMEOUT = 5;
    /**
     * Passed to SkinMeasure.isFuzzyInside to decide whether the nearest key is close enough to
     * take a touch that landed on no key.
     */
    protected static final float THRESHOLD_RESPONSE_EXTRA_DISTANCE = 0.3f;
    /**
     * rectFContains widens a key by half its width and height on each side; a 100-wide key with
     * left 0 accepts x from -50 to 150.
     */
    protected static final float THRESHOLD_SLIP_EXTRA_DISTANCE = 0.5f;
    protected IArea mArea;

    protected OnActionDespatchListener mActionDespatchListener;

    /**
     * True once the current gesture has become a scale drag; key handling is skipped until the
     * next down or hover enter resets it.
     */
    protected boolean mHasResponseScale;

    /**
     * Key receiving the current pointer's events, or null when the pointer is on no key.
     */
    protected Key mTouchKey;


    protected boolean mScaleEnable;

    protected EventHandler mHandler;

    /**
     * Stored squared so the slop test can compare against dx*dx + dy*dy without a square root.
     */
    protected int mTouchSlopSquare;

    /**
     * Origin of the current gesture, used for the scale slop test.
     */
    protected int mTouchDownX;

    protected int mTouchDownY;

    /**
     * Previous pointer position, stored after every event so onTouchMove receives per-event
     * deltas.
     */
    protected int mLastTouchX;

    protected int mLastTouchY;
    /**
     * Last pressed multi-tap key; pressing any other key calls its resetMultiTap so its tap
     * sequence ends.
     */
    protected Key mLastMultiKey;
    private Context mContext;
    protected OnInvalidateListener mInvalidateListener;
    /**
     * Set by EventHandler when a long press fires and cleared by cancelMessages; while set, hover
     * moves go to longPressMove and touch moves reach no key.
     */
    protected boolean mInLongPress;
    protected boolean mPrePress = false;
    int counter = 0;

    public AreaResponse(Context context, IArea area) {
        mArea = area;
        mContext = context;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Touch slop from ViewConfiguration, already scaled for screen density.
        int touchSlop = configuration.getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
        mHandler = new EventHandler(this);
    }

    public Key getCurrentTouchKey() {
        return mTouchKey;
    }

    /**
     * Returns the integer bounds covering every given key; keys without dimensions are skipped.
     * Union on an empty RectF adopts the first bounds, so the origin is not pulled in, and with no
     * dimensions the result is an all-zero rect. roundOut rounds outward so fractional edges stay
     * covered.
     */
    protected Rect getInvalidateKeyRect(Key... keys) {
        RectF rect = new RectF();
        for (Key key : keys) {
            DimensData data = key.getDimens();
            if (data != null) {
                rect.union(data.getX(), data.getY(), data.getX() + data.getWidth(), data.getY() + data.getHeight());
            }
        }

        Rect ret = new Rect();
        rect.roundOut(ret);
        return ret;
    }

    /**
     * Picks a direction from the slope dy/dx relative to the key centre: slopes in (-1, 1] are
     * horizontal, the rest vertical. With dx = 30, dy = 10 the slope is 0.33, giving RIGHT; with
     * dx = 10, dy = -30 it is -3, giving UP since y grows downward. A zero dx is replaced by
     * Float.MIN_VALUE to avoid dividing by zero, which makes any nonzero dy vertical, while a
     * point exactly at the centre gives LEFT.
     */
    protected OnKeyActionListener.Direction getSlipDirection(float x, float y, RectF keyRect) {
        float dx = x - keyRect.centerX();
        float dy = y - keyRect.centerY();
        float t = dy / (dx != 0 ? dx : Float.MIN_VALUE);
        if ((t <= 1) && (t > -1)) {
            return dx > 0 ? OnKeyActionListener.Direction.RIGHT : OnKeyActionListener.Direction.LEFT;
        }
        return dy > 0 ? OnKeyActionListener.Direction.DOWN : OnKeyActionListener.Direction.UP;
    }

    /**
     * Scans only keys from getKeyStartIndex up to getKeyEndIndex. The first key containing the
     * point wins at once; otherwise the key with the smallest edge distance is kept (the earlier
     * key on ties) and accepted only if it passes the fuzzy-inside test. Returns null when the
     * area has no key list, the range is empty, or the nearest key is too far away.
     */
    protected Key getTouchKey(int x, int y) {
        List<Key> keys = mArea.getTotalKey();
        if (keys == null) {
            return null;
        }
        int _keyStart = mArea.getKeyStartIndex();
        Key closestKey = null;
        float minDis = Float.MAX_VALUE;
        for (int i = _keyStart; i < mArea.getKeyEndIndex(); ++i) {
            Key key = keys.get(i);
            DimensData dimensData = key.getDimens();
            /*触点在按键内（考虑导航栏）时直接返回该键*/
            boolean isInside = SkinMeasure.isInsideHasNavigationBar(dimensData, x, y);
            if (isInside){
                return key;
            }
            float distance = SkinMeasure.getNearestEdgeDistanceHasNavigationBar(key.getDimens(), x, y, mContext);
            if (distance < minDis) {
                minDis = distance;
                closestKey = key;
            }
        }
        if (closestKey == null) {
            return null;
        }

        if (SkinMeasure.isFuzzyInside(closestKey.getDimens(), x, y, THRESHOLD_RESPONSE_EXTRA_DISTANCE)) {
            return closestKey;
        }
        return null;
    }

    /**
     * When key.canResponseEvent() is true the event is not passed to the key, yet it is still
     * reported as handled. This method always returns true, so callers adopt any non-null key they
     * hand to it.
     */
    protected boolean handleKeyHoverEvent(Key key, MotionEvent event) {
        if (key.canResponseEvent()) {
            return true;
        }
        final int action = event.getActionMasked();
        final float y = event.getY();
        final float x = event.getX();
        final boolean supportGesture = key.isSupportGesture();
        int reAction;

        if (!supportGesture && y < MAX_DIS_Y) {
            reAction = MotionEvent.ACTION_CANCEL;
        } else {
            reAction = action;
        }

        switch (reAction) {
            case MotionEvent.ACTION_HOVER_ENTER: {
                // A new press on a multi-tap key removes only that key's pending timeout, because
                // the message was posted with the key as its object, so the tap sequence
                // continues.
                mHandler.removeMessages(MSG_MULTITAP_TIMEOUT, key);
                key.pressed(event);
                if (key.isSupportLongPress()) {
                    // Only one long press may be pending: the old message is removed before a new
                    // one is timed at event time plus Key.MILLI_LONG_PRESS.
                    mHandler.removeMessages(MSG_LONG_PRESS);
                    Message msg = mHandler.obtainMessage(MSG_LONG_PRESS, event);
                    mHandler.sendMessageAtTime(msg, event.getEventTime() + Key.MILLI_LONG_PRESS);
                }
                break;
            }
            // Gesture keys get slip with CENTER while the pointer is inside the widened key rect
            // and a slope-based direction outside it; other keys get move, and their long-press
            // timer restarts, so the long press fires only after the pointer rests. onHoverEnter
            // runs after whichever branch ran.
            case MotionEvent.ACTION_HOVER_MOVE: {
                if (mInLongPress) {
                    key.longPressMove(event);
                } else if (supportGesture) {
                    RectF rect = key.getKeySize();
                    if (rectFContains(rect, x, y)) {
                        key.slip(event, OnKeyActionListener.Direction.CENTER);
                    } else {
                        key.slip(event, getSlipDirection(x, y, rect));
                    }

                } else {
                    key.move(event);
                    if (key.isSupportLongPress()) {
                        mHandler.removeMessages(MSG_LONG_PRESS);
                        Message msg = mHandler.obtainMessage(MSG_LONG_PRESS, event);
                        mHandler.sendMessageAtTime(msg, event.getEventTime() + Key.MILLI_LONG_PRESS);
                    }
                }
                key.onHoverEnter();
                break;
            }
            case MotionEvent.ACTION_HOVER_EXIT: {
                key.up();
                // Releasing a multi-tap key starts its timeout; the next enter on the same key
                // cancels it at the top of the enter case.
                if (key.isMultiKey()) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_MULTITAP_TIMEOUT, key), MULTITAP_INTERVAL);
                }
                key.onHoverExit();
                break;
            }
            default: {
                cancelKey(key);
                break;
            }
        }

        return true;
    }

    protected boolean handleKeyTouchEvent(Key key, MotionEvent event) {
        if (key.canResponseEvent()) {
            return true;
        }
        // Uses the unmasked action, so secondary pointer actions match no case, land in default
        // and cancel the key.
        final int action = event.getAction();
        final float y = event.getY();
        final float x = event.getX();
        final boolean supportGesture = key.isSupportGesture();
        int reAction;

        if (!supportGesture && y < 0) {
            reAction = MotionEvent.ACTION_CANCEL;
        } else {
            reAction = action;
        }

        switch (reAction) {
            case MotionEvent.ACTION_DOWN: {
                mHandler.removeMessages(MSG_MULTITAP_TIMEOUT, key);
                key.pressed(event);
                if (key.isSupportLongPress()) {
                    mHandler.removeMessages(MSG_LONG_PRESS);
                    Message msg = mHandler.obtainMessage(MSG_LONG_PRESS, event);
                    // The long-press deadline counts from the gesture's down time rather than from
                    // this event's time.
                    mHandler.sendMessageAtTime(msg, event.getDownTime() + Key.MILLI_LONG_PRESS);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // While a long press is active touch moves reach no key at all, unlike hover
                // moves, which go to longPressMove.
                if (!mInLongPress) {
                    key.onHoverEnter();
                    if (supportGesture) {
                        RectF rect = key.getKeySize();
                        if (rectFContains(rect, x, y)) {
                            key.slip(event, OnKeyActionListener.Direction.CENTER);
                        } else {
                            key.slip(event, getSlipDirection(x, y, rect));
                        }
                    } else {
                        key.move(event);
                    }
                    // Each move restarts the long-press timer from the move's time, so moving
                    // keeps the long press from firing.
                    if (key.isSupportLongPress()) {
                        mHandler.removeMessages(MSG_LONG_PRESS);
                        Message msg = mHandler.obtainMessage(MSG_LONG_PRESS, event);
                        mHandler.sendMessageAtTime(msg, event.getEventTime() + Key.MILLI_LONG_PRESS);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                key.up();
                if (key.isMultiKey()) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_MULTITAP_TIMEOUT, key), MULTITAP_INTERVAL);
                }
                key.onHoverExit();
                break;
            }
            default: {
                cancelKey(key);
                break;
            }
        }

        return true;
    }

    public boolean onHover(MotionEvent e) {
        final int action = e.getActionMasked();
        final int x = (int) e.getX();
        final int y = (int) e.getY();
        switch (action) {
            // An exit inside the area's vertical bounds is delivered to the key as a release;
            // outside those bounds the key is resumed through resume() instead, with no up. Either
            // way the tracked key is dropped.
            case MotionEvent.ACTION_HOVER_EXIT: {
                if (!mHasResponseScale && mTouchKey != null) {
                    if (e.getY() > 0 && e.getY() < mArea.getView().getHeight()) {
                        handleKeyHoverEvent(mTouchKey, e);
                    } else {
                        resume();
                    }
                    mTouchKey = null;
                }
                break;
            }
            case MotionEvent.ACTION_HOVER_ENTER: {
                pressHover(x, y, e, false);
                break;
            }
            case MotionEvent.ACTION_HOVER_MOVE: {
                if (mScaleEnable && !mHasResponseScale) {
                    int dx = x - mTouchDownX;
                    int dy = y - mTouchDownY;
                    // Scale takes over only once per gesture: after the slop is exceeded the key
                    // is resumed and later moves only report deltas.
                    if (dx * dx + dy * dy > mTouchSlopSquare) //移动距离超越阈值并且有缩放相应，则相应缩放操作
                    {
                        mHasResponseScale = true;
                        resume();
                    }
                }

                if (mHasResponseScale) {
                    if (mInvalidateListener != null) {
                        mInvalidateListener.onTouchMove(x - mLastTouchX, y - mLastTouchY);
                    }
                } else if (mTouchKey != null) {
                    // Still tracking a key: pressHover may keep it, switch to another key, or drop
                    // it.
                    pressHover(x, y, e, true);
                }
                break;
            }
        }

        mLastTouchX = x;
        mLastTouchY = y;
        return true;
    }

    @Override
    public boolean onTouch(MotionEvent e) {
        // A true result from preproccess consumes the event before any key or position state is
        // touched, so mLastTouchX and mLastTouchY are not updated either.
        if (preproccess(e)) {
            return true;
        }

        final int action = e.getAction();
        final int x = (int) e.getX();
        final int y = (int) e.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The DOWN case clears mPrePress and then treats the event as a fresh press.
                mPrePress = false;
                press(x, y, e, false);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mScaleEnable && !mHasResponseScale) {
                    int dx = x - mTouchDownX;
                    int dy = y - mTouchDownY;
                    if (dx * dx + dy * dy > mTouchSlopSquare) //移动距离超越阈值并且有缩放相应，则相应缩放操作
                    {
                        mHasResponseScale = true;
                        resume();
                    }
                }

                if (mHasResponseScale) {
                    if (mInvalidateListener != null) {
                        mInvalidateListener.onTouchMove(x - mLastTouchX, y - mLastTouchY);
                    }
                } else if (mTouchKey != null) {
                    press(x, y, e, true);
                } else {
                    // A finger that went down on empty space picks up the first key it slides
                    // onto; that key receives the MOVE event, not a DOWN, so it gets onHoverEnter
                    // and move or slip instead of pressed.
                    Key key = getTouchKey(x, y);
                    if (key != null && handleKeyTouchEvent(key, e)) {
                        mTouchKey = key;
                        if (mLastMultiKey != null && mLastMultiKey != key) {
                            mLastMultiKey.resetMultiTap();
                        }
                        if (key.isMultiKey()) {
                            mLastMultiKey = key;
                        } else {
                            mLastMultiKey = null;
                        }
                    }
                }
                break;
            }
            // Up, cancel and any other action go to the tracked key, which is then dropped; during
            // a scale drag no key gets them.
            default: {
                if (!mHasResponseScale) {
                    if (mTouchKey != null) {
                        handleKeyTouchEvent(mTouchKey, e);
                        mTouchKey = null;
                    }
                }
                break;
            }
        }

        mLastTouchX = x;
        mLastTouchY = y;
        return true;
    }

    protected abstract boolean preproccess(MotionEvent event);

    protected void press(int x, int y, MotionEvent e, boolean fromMove) {
        // A gesture key keeps every move wherever the pointer goes. For other keys, sliding onto a
        // different key resumes the old one and hands the move event to the new one; sliding onto
        // no key resumes and drops the old one; staying on the same key delivers nothing here.
        if (fromMove) {
            if (mTouchKey.isSupportGesture()) {
                handleKeyTouchEvent(mTouchKey, e);
            } else {
                Key key = getTouchKey(x, y);
                if (key != mTouchKey && key != null) {
                    resume();
                    if (handleKeyTouchEvent(key, e)) {
                        mTouchKey = key;
                    } else {
                        mTouchKey = null;
                    }
                } else if (key == null) {
                    resume();
                    mTouchKey = null;
                }
            }
        } else {
            // A new press records the slop origin and clears the scale flag before looking up the
            // key.
            mTouchDownX = x;
            mTouchDownY = y;
            mHasResponseScale = false;
            Key key = getTouchKey(x, y);
            if (key != null && handleKeyTouchEvent(key, e)) {
                mTouchKey = key;
                // Pressing a different key ends the previous key's multi-tap sequence.
                if (mLastMultiKey != null && mLastMultiKey != key) {
                    mLastMultiKey.resetMultiTap();
                }
                if (key.isMultiKey()) {
                    mLastMultiKey = key;
                } else {
                    mLastMultiKey = null;
                }
            }
        }
    }

    /**
     * Hover version of press; a pointer still inside the current key returns early, so the key
     * scan and any key switch are skipped.
     */
    protected void pressHover(int x, int y, MotionEvent e, boolean fromMove) {
        if (fromMove) {
            if (mTouchKey.isSupportGesture()) {
                handleKeyHoverEvent(mTouchKey, e);
            } else {
                /*触点仍在当前按键内（考虑导航栏）时不切换按键*/
                if (SkinMeasure.isInsideHasNavigationBar(mTouchKey.getDimens(), x, y)){
                    return;
                }
                Key key = getTouchKey(x, y);
                if (key != mTouchKey && key != null) {
                    resume();
                    if (handleKeyHoverEvent(key, e)) {
                        mTouchKey = key;
                    } else {
                        mTouchKey = null;
                    }
                } else if (key == null) {
                    resume();
                    mTouchKey = null;
                }

            }
        } else {
            mTouchDownX = x;
            mTouchDownY = y;
            mHasResponseScale = false;
            Key key = getTouchKey(x, y);
            // code stays 0 when no key is found; only the space key has its down time recorded,
            // and this happens before the key handles the enter event.
            int code = 0;
            if (key != null) {
                code = key.getSubKeyData().getCode();
            }
            // 按键码为-1071的键记录按下时间
            if (code == KeyCode.KEYCODE_SPACE) {
                key.setDownTime(e.getEventTime());
            }
            if (key != null && handleKeyHoverEvent(key, e)) {
                mTouchKey = key;
                if (mLastMultiKey != null && mLastMultiKey != key) {
                    mLastMultiKey.resetMultiTap();
                }
                if (key.isMultiKey()) {
                    mLastMultiKey = key;
                } else {
                    mLastMultiKey = null;
                }
            }
        }
    }

    /**
     * Tests the point against the rect widened by THRESHOLD_SLIP_EXTRA_DISTANCE; a null rect never
     * contains it, so gesture keys without a size always get a slope-based direction.
     */
    protected boolean rectFContains(RectF rect, float x, float y) {
        if (rect == null) {
            return false;
        }

        final float w = rect.width();
        final float h = rect.height();
        final float horiDis = w * THRESHOLD_SLIP_EXTRA_DISTANCE;
        final float vertDis = h * THRESHOLD_SLIP_EXTRA_DISTANCE;
        final float left = rect.left - horiDis;
        final float top = rect.top - vertDis;
        final float right = rect.right + horiDis;
        final float bottom = rect.bottom + vertDis;

        return (left <= x) && (x <= right) && (top <= y) && (y <= bottom);
    }

    @Override
    public void reset() {
        cancelMessages();
        if (mTouchKey != null) {
            mTouchKey.reset();
            mTouchKey = null;
        }
    }

    public void resume() {
        cancelMessages();
        if (mTouchKey != null) {
            mTouchKey.resume();
            mTouchKey = null;
        }
    }

    @Override
    public void setOnActionDespatchListener(OnActionDespatchListener listener) {
        mActionDespatchListener = listener;
    }

    @Override
    public void setOnInvalidateListener(OnInvalidateListener listener) {
        mInvalidateListener = listener;
    }

    public void setScaleEnable(boolean enable) {
        mScaleEnable = enable;
    }

    /**
     * Cancels the given key, clears pending messages, and also resets the tracked key when it is a
     * different key; the tracked key is dropped in both cases.
     */
    private void cancelKey(Key key) {
        key.cancel();
        cancelMessages();
        if (mTouchKey != null) {
            if (mTouchKey != key) {
                mTouchKey.reset();
            }
            mTouchKey = null;
        }
    }

    /**
     * Removes all four message kinds; the multi-tap timeouts are removed for every key, because no
     * object is given, and the long-press flag is cleared.
     */
    private void cancelMessages() {
        mHandler.removeMessages(MSG_CONTINUATION_PRESS);
        mHandler.removeMessages(MSG_REPEAT_TIMEOUT);
        mHandler.removeMessages(MSG_LONG_PRESS);
        mHandler.removeMessages(MSG_MULTITAP_TIMEOUT);
        mInLongPress = false;
    }

    /**
     * Holds only a weak reference, so delayed messages do not keep the response alive; a message
     * arriving after collection is ignored.
     */
    private static class EventHandler extends Handler {
        private WeakReference<AreaResponse> responseRef;

        EventHandler(AreaResponse response) {
            responseRef = new WeakReference<AreaResponse>(response);
        }

        @Override
        public void handleMessage(Message msg) {
            AreaResponse response = responseRef.get();
            if (response == null) {
                return;
            }
            Key key = response.mTouchKey;
            // With no tracked key only the multi-tap timeout is handled, because it carries its
            // own key in msg.obj.
            if (key == null) {
                if (msg.what != MSG_MULTITAP_TIMEOUT) {
                    return;
                }
            }
            switch (msg.what) {
                case MSG_CONTINUATION_PRESS: {
                    // Keys without repeat support stop the chain here, since no further message is
                    // posted.
                    if (key.isSupportRepeate()) {
                        if (key.repeat()) {
                            sendEmptyMessageDelayed(MSG_CONTINUATION_PRESS, REPEAT_INTERVAL);
                        } else {
                            sendEmptyMessageDelayed(MSG_REPEAT_TIMEOUT, REPEAT_TIMEOUT);
                        }
                    }
                    break;
                }
                case MSG_MULTITAP_TIMEOUT: {
                    Key multiTapKey = (Key) msg.obj;
                    multiTapKey.multiTapTimeout();
                    break;
                }
                case MSG_LONG_PRESS: {
                    // The flag is set before the key is notified, so moves that follow are already
                    // routed as long-press moves.
                    response.mInLongPress = true;
                    key.longPressed((MotionEvent) msg.obj);
                    break;
                }
                case MSG_REPEAT_TIMEOUT: {
                    key.repeatTimeout();
                    break;
                }
            }
        }
    }
}
