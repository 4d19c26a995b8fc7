/*
 * Sits over the keyboard and sorts every touch stream: presses that start inside keyboardBounds
 * are shifted by offset and handed to KeyboardView, while other touches become one-finger taps,
 * flings and drags, or two-finger swipes, drags and double taps, each reported to
 * EvnotecIme.instance.onGesture as an integer code. dispatchTouchEvent runs a touchState machine
 * and updates shared fields such as pointerCount, dragDirection and the saved MotionEvent copies.
 * GestureHandler posts delayed messages that later lower pointerCount, mark the state invalid or
 * call onLongPressed to arm a drag. ImeGestureListener turns GestureDetectorCompat callbacks into
 * codes while the state is unknown or sliding, and each ACTION_UP resets the state so every
 * gesture is judged afresh.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Message
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityEvent

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.dpToPx
import net.evnotec.inputmethod.getScreenSize
import net.evnotec.inputmethod.ui.widget.GestureDetectorCompat
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.WeakReferenceHandler
import kotlin.math.abs

class GestureView : View {
    /**
     * Created lazily, so its init, which reads ViewConfiguration from context, runs on first use
     * in dispatchTouchEvent.
     */
    private val gestureListener by lazy { ImeGestureListener() }
    private val gestureDetector by lazy { GestureDetectorCompat(context, gestureListener) }
    /**
     * Timers shared with dispatchTouchEvent; MSG_POINTER_DOUBLE_TAP is never handled and serves
     * only as a flag tested with hasMessages.
     */
    internal val gestureHandler = GestureHandler(this)
    /**
     * Allowed finger count for a press that starts outside the keyboard: set to 2 on ACTION_DOWN,
     * raised for each accepted extra finger and lowered 100 ms later by
     * MSG_DECREASE_POINTER_COUNT, so a second finger that lands after that window sees
     * pointerCount < count and invalidates the gesture.
     */
    internal var pointerCount = 1
    /**
     * Window in milliseconds within which a second two-finger press must follow the previous lift
     * to count as a double tap.
     */
    private val doubleTimeout = ViewConfiguration.getDoubleTapTimeout().toLong()
    /**
     * The three saved events are MotionEvent.obtain copies, each recycled before being replaced,
     * because the event passed to dispatchTouchEvent may be reused by the system after the call
     * returns.
     */
    private var currentPointerDownEvent: MotionEvent? = null
    private var previousPointerUpEvent: MotionEvent? = null
    /**
     * Reference point for drags: each drag step is measured from here, and the field is replaced
     * after a step fires.
     */
    private var lastDragEvent: MotionEvent? = null

    /**
     * Vertical shift subtracted from y before events go to keyboardView, except in landscape.
     */
    var offset = 0
    /**
     * Only read here, in this view's coordinates; a press whose ACTION_DOWN point lies inside goes
     * to the keyboard.
     */
    val keyboardBounds = Rect()
    /**
     * One of the TOUCH_STATE_* constants; it picks where events are forwarded and is reset to
     * TOUCH_STATE_UNKNOWN on every ACTION_UP.
     */
    private var touchState = 0

    /**是否按住拖动屏幕*/
    private var isDrag = false
    /**是否用两指拖动屏幕*/
    private var isTwoFingersDrag = false
    /**用来判断拖动的方向*/
    private var dragDirection = 0
    /**手指是否在触屏*/
    private var isTouching = false

    private val keyboardView: KeyboardView

    /**
     * Distance in pixels a drag must pass on one axis before a drag code is sent; both are scaled
     * by GlobalVariables.dragTheFrequency in the constructor.
     */
    private var dragWidth = 0
    private var dragHeight = 0

    /**
     * Direction recorded when the first finger of a two-finger swipe lifts: 1 when x decreased, 2
     * when x increased, 3 when y decreased, 4 when y increased, 0 for movement within touch slop.
     */
    private var multiTouchPointerDirection = 0

    /**是否是双指双击的状态*/
    private var isTwoFingersDoubleTapping = false

    /**
     * Example: a 1280 x 2400 screen with a factor of 1 gives dragWidth 1280 / 16 = 80 and
     * dragHeight 2400 / 24 = 100.
     */
    constructor(context: Context, keyboardView: KeyboardView) : super(context) {
        this.keyboardView = keyboardView
        val screenSize = context.getScreenSize()
        dragWidth = (screenSize.x / 16 * GlobalVariables.dragTheFrequency).toInt()
        dragHeight = (screenSize.y / 24 * GlobalVariables.dragTheFrequency).toInt()
    }

    /**
     * Squared so callers can compare against squared distances without taking a square root.
     */
    private fun getTouchSlopSquare(): Int {
        val config = ViewConfiguration.get(context)
        val slop = config.scaledTouchSlop
        return slop * slop
    }

    /**
     * Squared and widened by a fifth: a scaled double-tap slop of 100 px gives 12000, so each
     * finger may land up to about 109 px from its earlier position.
     */
    private fun getDoubleTapSlopSquare(): Float {
        val config = ViewConfiguration.get(context)
        val slop = config.scaledDoubleTapSlop
        return slop * slop * 1.2f
    }

    /**
     * Always returns true so this view keeps the whole stream; the first when updates state from
     * the action, the second forwards the event by touchState, and the last block emits a
     * two-finger swipe and resets per-gesture state on ACTION_UP.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false

        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isTouching = true
                // The down point alone decides keyboard versus gesture; later fingers of a
                // keyboard press skip the pointer-down gesture logic below.
                if (keyboardBounds.contains(x, y)) {
                    touchState = TOUCH_STATE_TOUCHING_KEYBOARD
                } else {
                    // Opens a 100 ms window for a second finger and a 500 ms timer that arms a
                    // one-finger drag through onLongPressed if the finger is still down.
                    pointerCount = 2
                    gestureHandler.decreasePointerCountDelay()
                    gestureHandler.dragDelay()
                    lastDragEvent?.recycle()
                    lastDragEvent = MotionEvent.obtain(event)
                }
            }
            MotionEvent.ACTION_UP -> {
                isTouching = false
                isDrag = false
                dragDirection = 0
                // Posting and then removing the invalidation message leaves none pending, so a
                // countdown started while fingers were lifting cannot invalidate the next gesture.
                gestureHandler.invalidTouchStateDelay()
                gestureHandler.removeInvalidTouchStateMsg()
                // Keeps a pending one-finger drag timer from firing after the finger has lifted.
                gestureHandler.removeMessages(MSG_DRAG)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val count = event.pointerCount
                if (touchState != TOUCH_STATE_TOUCHING_KEYBOARD) {//不在键盘上面
                    if (count > 2) {
                        touchState = TOUCH_STATE_INVALID
                    } else {
                        // Example: first finger at 0 ms sets pointerCount to 2; a second at 50 ms
                        // passes (2 >= 2) and raises it to 3, while a second at 150 ms finds it
                        // already lowered to 1 and invalidates.
                        if (pointerCount < count) {//一定发生了错误
                            touchState = TOUCH_STATE_INVALID
                            LogUtils.v(TAG, "set invalid record pointerCount < count")
                        } else {
                            pointerCount++
                            gestureHandler.decreasePointerCountDelay()
                            // Replaces the one-finger drag timer with a two-finger one, so holding
                            // two fingers still for 500 ms arms a two-finger drag instead.
                            gestureHandler.twoFingersDragDelay()
                            when (count) {
                                2 -> touchState = TOUCH_STATE_TWO_FINGERS
                                3 -> touchState = TOUCH_STATE_THREE_FINGERS
                            }
                            // A pending message means a two-finger press began within
                            // doubleTimeout; it is removed either way so a further press cannot
                            // pair with the same earlier one.
                            val hasDoubleTapPointMsg = gestureHandler.hasMessages(MSG_POINTER_DOUBLE_TAP)
                            if (hasDoubleTapPointMsg) {//有就移除
                                gestureHandler.removeMessages(MSG_POINTER_DOUBLE_TAP)
                            }
                            // A two-finger tap that barely moves fails the velocity check on lift
                            // and turns invalid, so ACTION_UP leaves this message alive for the
                            // second press to match here.
                            if (hasDoubleTapPointMsg && isConsideredTwoFingersDoubleTap(currentPointerDownEvent, previousPointerUpEvent, event)) {
                                isTwoFingersDoubleTapping = true
                                onGesture(10)
                                LogUtils.v(TAG, "double tap $count")
                            } else if (count == 2) {//在双击超时时间内等待第二次双指按下
                                gestureHandler.sendEmptyMessageDelayed(MSG_POINTER_DOUBLE_TAP, doubleTimeout)
                            }

                            // Saved only after the double-tap test, which needs the previous press
                            // as firstDown.
                            currentPointerDownEvent?.recycle()
                            currentPointerDownEvent = MotionEvent.obtain(event)
                            lastDragEvent?.recycle()
                            lastDragEvent = MotionEvent.obtain(event)
                        }
                    }
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The last pointer index is taken as the lifting finger, and its position is
                // compared with the same index in the saved two-finger down event.
                val upIndex = event.pointerCount - 1
                // Only a two-finger swipe in progress is measured; the second press of a double
                // tap is skipped so its lift raises no swipe.
                if (touchState == TOUCH_STATE_TWO_FINGERS && !isTwoFingersDoubleTapping) {
                    val x1 = event.getX(upIndex).toInt()
                    val y1 = event.getY(upIndex).toInt()
                    val downEvent = currentPointerDownEvent
                    if (downEvent != null) {
                        val xd = downEvent.getX(upIndex).toInt() - x1
                        val yd = downEvent.getY(upIndex).toInt() - y1
                        val absXDiff = Math.abs(xd)
                        val absYDiff = Math.abs(yd)
                        val distanceSquare = absXDiff * absXDiff + absYDiff * absYDiff
                        val direction: Int
                        // Movement within touch slop counts as direction 0; otherwise the larger
                        // axis wins, with ties going to the vertical case.
                        if (distanceSquare < getTouchSlopSquare()) {
                            direction = 0
                        } else if (absXDiff > absYDiff) {
                            direction = if (xd > 0) 1 else 2
                        } else {
                            direction = if (yd > 0) 3 else 4
                        }
                        // Only a direction that differs from one already recorded in this gesture
                        // invalidates it; the first lift just records its direction.
                        if (multiTouchPointerDirection != 0 && direction != multiTouchPointerDirection) {//不是最初的方向
                            touchState = TOUCH_STATE_INVALID
                            LogUtils.v(TAG, "set invalid diff direction")
                        } else {
                            multiTouchPointerDirection = direction
                            val time = event.eventTime - downEvent.eventTime
                            if (time > 0) {
                                // Speed in pixels per second along the main axis: 150 px in 100 ms
                                // gives 150 * 1000 / 100 = 1500 and passes, while 80 px in 100 ms
                                // gives 800 and invalidates.
                                val velocity = Math.max(absXDiff, absYDiff) * 1000 / time
                                LogUtils.v(TAG, "velocity $velocity")
                                if (velocity < 900) {
                                    touchState = TOUCH_STATE_INVALID
                                    LogUtils.v(TAG, "set invalid velocity < 900")
                                }
                            } else {
                                LogUtils.e(TAG, "invalid time $time")
                            }
                        }
                    } else {
                        touchState = TOUCH_STATE_INVALID
                        LogUtils.v(TAG, "set invalid downEvent is null")
                    }


                    // The remaining finger must then lift within 100 ms, or the invalidation
                    // posted next fires before ACTION_UP and no swipe code is sent.
                    pointerCount--
                    gestureHandler.invalidTouchStateDelay()
                    gestureHandler.removeDecreasePointerCountMsg()
                }

                previousPointerUpEvent?.recycle()
                previousPointerUpEvent = MotionEvent.obtain(event)
                // Any finger lifting ends a two-finger drag and cancels its pending timer.
                gestureHandler.removeMessages(MSG_TWO_FINGERS_DRAG)
                isTwoFingersDrag = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Both drag modes require a state other than TOUCH_STATE_INVALID, and each stops
                // once onGesture returns false for one of its steps.
                if (isTwoFingersDrag && touchState != TOUCH_STATE_INVALID) {
                    var isMoveValid = true
                    val lastEvent = lastDragEvent
                    // Two-finger drag: both fingers must each move past the threshold with the
                    // same sign before a code fires.
                    if (event.pointerCount != 2) {
                        touchState = TOUCH_STATE_INVALID
                        isTwoFingersDrag = false
                    } else if (lastEvent != null) {
                        val x0 = event.getX(0).toInt()
                        val y0 = event.getY(0).toInt()
                        val x1 = event.getX(1).toInt()
                        val y1 = event.getY(1).toInt()
                        val lastX0 = lastEvent.getX(0).toInt()
                        val lastY0 = lastEvent.getY(0).toInt()
                        val lastX1 = lastEvent.getX(1).toInt()
                        val lastY1 = lastEvent.getY(1).toInt()
                        // The axis is fixed only when both fingers report the same direction;
                        // until then no step is sent.
                        if (dragDirection == 0) {
                            val direction0 = getDragDirection(lastX0, x0, lastY0, y0)
                            val direction1 = getDragDirection(lastX1, x1, lastY1, y1)
                            if (direction0 == direction1) {
                                dragDirection = direction0
                            }
                        }
                        // Direction only fixes the axis; the sign of the movement since
                        // lastDragEvent picks the code, e.g. both fingers moving right by more
                        // than dragWidth send 16.
                        if (dragDirection == 1 || dragDirection == 2) {
                            val diff = x0 - lastX0
                            if (diff > dragWidth && x1 - lastX1 > dragWidth) {
                                isMoveValid = onGesture(16)
                                lastEvent.recycle()
                                lastDragEvent = MotionEvent.obtain(event)
                            } else if (diff < -dragWidth && x1 - lastX1 < -dragWidth) {
                                isMoveValid = onGesture(15)
                                lastEvent.recycle()
                                lastDragEvent = MotionEvent.obtain(event)
                            }
                        } else if (dragDirection == 3 || dragDirection == 4) {
                            val diff = y0 - lastY0
                            if (diff > dragHeight && y1 - lastY1 > dragHeight) {
                                isMoveValid = onGesture(18)
                                lastEvent.recycle()
                                lastDragEvent = MotionEvent.obtain(event)
                            } else if (diff < -dragHeight && y1 - lastY1 < -dragHeight) {
                                isMoveValid = onGesture(17)
                                lastEvent.recycle()
                                lastDragEvent = MotionEvent.obtain(event)
                            }
                        }
                    }
                    if (!isMoveValid) {
                        isTwoFingersDrag = false
                    }
                } else if (isDrag && touchState != TOUCH_STATE_INVALID) {
                    // One-finger drag: a second finger invalidates it; the axis is chosen once per
                    // press by getDragDirection and kept until ACTION_UP clears dragDirection.
                    var isMoveValid = true
                    if (event.pointerCount != 1) {
                        touchState = TOUCH_STATE_INVALID
                        isDrag = false
                    } else {
                        val lastEvent = lastDragEvent
                        if (lastEvent != null) {
                            val lastX = lastEvent.x.toInt()
                            val lastY = lastEvent.y.toInt()
                            if (dragDirection == 0) {
                                dragDirection = getDragDirection(lastX, x, lastY, y)
                            }
                            if (dragDirection == 1 || dragDirection == 2) {
                                val diff = x - lastX
                                // Replacing lastDragEvent after each step makes a long drag
                                // repeat: with dragWidth 80, a 250 px move right sends 12 roughly
                                // at 81, 162 and 243 px.
                                if (diff > dragWidth) {
                                    isMoveValid = onGesture(12)
                                    lastEvent.recycle()
                                    lastDragEvent = MotionEvent.obtain(event)
                                } else if (diff < -dragWidth) {
                                    isMoveValid = onGesture(11)
                                    lastEvent.recycle()
                                    lastDragEvent = MotionEvent.obtain(event)
                                }
                            } else if (dragDirection == 3 || dragDirection == 4) {
                                val diff = y - lastY
                                if (diff > dragHeight) {
                                    isMoveValid = onGesture(14)
                                    lastEvent.recycle()
                                    lastDragEvent = MotionEvent.obtain(event)
                                } else if (diff < -dragHeight) {
                                    isMoveValid = onGesture(13)
                                    lastEvent.recycle()
                                    lastDragEvent = MotionEvent.obtain(event)
                                }
                            }
                        }
                    }
                    if (!isMoveValid) {
                        isDrag = false
                    }
                } else if (touchState == TOUCH_STATE_UNKNOWN && keyboardBounds.contains(x, y)) {
                    // Inside the keyboard, an unclassified touch becomes a key press only when
                    // both returned velocity components are under 2000; otherwise it is treated as
                    // sliding and keeps feeding the gesture detector.
                    val v = gestureDetector.getVelocity(event)
                    touchState = if (v[0] < 2000 && v[1] < 2000) TOUCH_STATE_TOUCHING_KEYBOARD else TOUCH_STATE_SLIDING
                } else if (touchState == TOUCH_STATE_TWO_FINGERS) {
                    // Moving the fingers beyond the double-tap slop of the saved press cancels the
                    // pending double tap.
                    if (event.pointerCount > 2) {
                        touchState = TOUCH_STATE_INVALID
                        LogUtils.v(TAG, "set invalid count > 2")
                    } else if (gestureHandler.hasMessages(MSG_POINTER_DOUBLE_TAP) && !isInTwoFingersDoubleTapSlop(currentPointerDownEvent, event)) {
                        gestureHandler.removeMessages(MSG_POINTER_DOUBLE_TAP)
                    }
                }
            }
        }
        when (touchState) {
            // Invalid and multi-finger states forward nothing; their events are consumed here.
            TOUCH_STATE_UNKNOWN, TOUCH_STATE_SLIDING -> gestureDetector.onTouchEvent(event)
            TOUCH_STATE_TOUCHING_KEYBOARD -> {
                // setLocation changes the event object itself, so the rest of this call sees the
                // shifted y.
                if (EvnotecIme.lastOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                    event.setLocation(event.x, event.y - offset)
                }
                keyboardView.dispatchTouchEvent(event, true)
            }
        }
        // A two-finger swipe that passed every check emits its code only now, mapping
        // multiTouchPointerDirection 1..4 to codes 6..9; direction 0 emits none.
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            LogUtils.v(TAG, touchingStateToString(touchState))
            if (touchState == TOUCH_STATE_TWO_FINGERS) {
                gestureHandler.removeMessages(MSG_POINTER_DOUBLE_TAP)
                when (multiTouchPointerDirection) {
                    1 -> onGesture(6)
                    2 -> onGesture(7)
                    3 -> onGesture(8)
                    4 -> onGesture(9)
                }
            }
            isTwoFingersDoubleTapping = false
            touchState = TOUCH_STATE_UNKNOWN
            multiTouchPointerDirection = 0
        }
        return true
    }

    /**
     * Measures travel from the last point: 1 when x increased, 2 when x decreased, 3 when y
     * increased, 4 when y decreased, 0 until the larger axis passes dragWidth or dragHeight; x
     * wins ties. Example: (100,100) to (300,120) with dragWidth 80 gives xDiff -200, so 1.
     */
    private fun getDragDirection(lastX: Int, x: Int, lastY: Int, y: Int): Int {
        val xDiff = lastX - x
        val yDiff = lastY - y
        return if (Math.abs(xDiff) > dragWidth && Math.abs(xDiff) >= Math.abs(yDiff)) {
            if (xDiff > 0) 2 else 1
        } else if (Math.abs(yDiff) > dragHeight && Math.abs(xDiff) < Math.abs(yDiff)) {
            if (yDiff > 0) 4 else 3
        } else {
            0
        }
    }

    /**
     * Called from GestureHandler when a drag timer fires; only while a finger is down and drag
     * gestures are enabled, and only from the unknown or two-finger state, it sets exactly one of
     * isDrag and isTwoFingersDrag.
     */
    fun onLongPressed() {//长按
        LogUtils.v(TAG, "long pressed : ${touchingStateToString(touchState)},touching $isTouching")
        if (isTouching && GlobalVariables.dragGestureEnabled) {
            if (touchState != TOUCH_STATE_UNKNOWN && touchState != TOUCH_STATE_TWO_FINGERS) return
            isDrag = touchState == TOUCH_STATE_UNKNOWN
            isTwoFingersDrag = touchState == TOUCH_STATE_TWO_FINGERS
        }
    }

    /**
     * Pairs a new two-finger press with the previous one: fails when either earlier event is
     * missing or the new press came more than doubleTimeout after the previous lift, then defers
     * to the slop test.
     */
    private fun isConsideredTwoFingersDoubleTap(firstDown: MotionEvent?, firstUp: MotionEvent?,
                                                secondDown: MotionEvent): Boolean {
        if (firstDown == null) {
            LogUtils.v(TAG, "first down is null")
            return false
        }
        if (firstUp == null) {
            LogUtils.v(TAG, "first up is null")
            return false
        }
        if (secondDown.eventTime - firstUp.eventTime > doubleTimeout) {
            LogUtils.v(TAG, "time out")
            return false
        }
        return isInTwoFingersDoubleTapSlop(firstDown, secondDown)
    }

    /**
     * Needs exactly two pointers in both events; points are sorted by x so fingers are matched
     * left to right regardless of pointer index, and every pair must stay within
     * getDoubleTapSlopSquare.
     */
    private fun isInTwoFingersDoubleTapSlop(firstDown: MotionEvent?, secondDown: MotionEvent?): Boolean {
        if (firstDown == null) return false
        if (secondDown == null) return false
        if (firstDown.pointerCount != 2 || secondDown.pointerCount != 2) return false
        val firstPoints = ArrayList<Point>()
        val secondPoints = ArrayList<Point>()
        (0 until firstDown.pointerCount).forEach {
            firstPoints.add(Point(firstDown.getX(it).toInt(), firstDown.getY(it).toInt()))
            secondPoints.add(Point(secondDown.getX(it).toInt(), secondDown.getY(it).toInt()))
        }
        if (firstPoints.size > 1)
            firstPoints.sortBy { it.x }
        if (secondPoints.size > 1)
            secondPoints.sortBy { it.x }
        (0 until firstDown.pointerCount).forEach {
            val firstPoint = firstPoints[it]
            val secondPoint = secondPoints[it]
            val xDiff = firstPoint.x - secondPoint.x
            val yDiff = firstPoint.y - secondPoint.y
            val squareDiff = xDiff * xDiff + yDiff * yDiff
            if (squareDiff >= getDoubleTapSlopSquare())
                return false
        }
        return true
    }

    fun logParams() {
        LogUtils.v(TAG, "keyboard bounds $keyboardBounds,offset $offset")
    }

    /**
     * Flings are dropped once the touch belongs to the keyboard; returns whether the code was
     * sent.
     */
    private fun onFiling(gestureCode: Int): Boolean {
        if (touchState == TOUCH_STATE_TOUCHING_KEYBOARD) return false
        onGesture(gestureCode)
        return true
    }

    /**
     * Returns false when there is no IME instance or its onGesture returns false, which the drag
     * code uses to stop further steps.
     */
    private fun onGesture(gestureCode: Int): Boolean {
        LogUtils.v(TAG, "gesture : ${EvnotecIme.gestureToString(gestureCode)}")
        return EvnotecIme.instance?.onGesture(gestureCode) ?: false
    }

    /**
     * Both tap helpers send a fixed code and ignore the result.
     */
    private fun onDoubleTap() {
        EvnotecIme.instance?.onGesture(5)
    }

    private fun onSingleTap() {
        EvnotecIme.instance?.onGesture(19)
    }

    override fun sendAccessibilityEvent(eventType: Int) {
        // 不发送窗口状态变化和窗口变化事件
        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || eventType == AccessibilityEvent.TYPE_WINDOWS_CHANGED)
            return
        super.sendAccessibilityEvent(eventType)
    }

    override fun getAccessibilityClassName(): CharSequence {
        return "net.evnotec.inputmethod.GestureView"
    }

    /**
     * handleMessage receives the view as ref, which may be null, so every branch uses safe calls.
     */
    internal class GestureHandler(view: GestureView) : WeakReferenceHandler<GestureView>(view) {
        override fun handleMessage(msg: Message?, ref: GestureView?) {
            when (msg?.what) {
                MSG_INVALID_TOUCH_STATE -> ref?.touchState = TOUCH_STATE_INVALID
                MSG_DECREASE_POINTER_COUNT -> ref?.pointerCount = (ref?.pointerCount ?: 1) - 1
                MSG_DRAG, MSG_TWO_FINGERS_DRAG -> ref?.onLongPressed()
            }
        }

        /**
         * Removing the previous message first keeps at most one decrement pending, so fingers in
         * quick succession lower pointerCount only once, 100 ms after the latest.
         */
        fun decreasePointerCountDelay() {
            if (hasMessages(MSG_DECREASE_POINTER_COUNT)) {
                removeMessages(MSG_DECREASE_POINTER_COUNT)
            }
            val msg = obtainMessage(MSG_DECREASE_POINTER_COUNT)
            sendMessageDelayed(msg, 100L)
        }

        fun dragDelay() {
            sendEmptyMessageDelayed(MSG_DRAG, 500L)
        }

        fun twoFingersDragDelay() {
            removeMessages(MSG_DRAG)
            sendEmptyMessageDelayed(MSG_TWO_FINGERS_DRAG, 500L)
        }

        fun removeDecreasePointerCountMsg() {
            removeMessages(MSG_DECREASE_POINTER_COUNT)
        }

        /**
         * Restarts the 100 ms countdown after which touchState becomes TOUCH_STATE_INVALID.
         */
        fun invalidTouchStateDelay() {
            if (hasMessages(MSG_INVALID_TOUCH_STATE)) {
                removeMessages(MSG_INVALID_TOUCH_STATE)
            }
            val msg = obtainMessage(MSG_INVALID_TOUCH_STATE)
            sendMessageDelayed(msg, 100L)
        }

        fun removeInvalidTouchStateMsg() {
            removeMessages(MSG_INVALID_TOUCH_STATE)
        }
    }

    private inner class ImeGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Minimum travel on the dominant axis, 15 dp converted to pixels, for a fling to map to a
         * code.
         */
        private val minOffset = context.dpToPx(15)
        private val touchSlopSquare: Int

        init {
            val configuration = ViewConfiguration.get(context)
            val touchSlop = configuration.scaledTouchSlop
            touchSlopSquare = touchSlop * touchSlop
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onSingleTap()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            this@GestureView.onDoubleTap()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // 长按由 GestureHandler 的消息处理
        }

        /**
         * Example: e1 at (500,400) and e2 at (300,420) within 500 ms give diffOnX 200 and diffOnY
         * -20, so x dominates and, if 200 exceeds minOffset, code 1; x increasing gives 2, y
         * decreasing 3, y increasing 4. Flings over 500 ms or within touch slop return false, and
         * one short of minOffset returns true with no code.
         */
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val timeDiff = abs(e1.eventTime - e2.eventTime)
            if (timeDiff > 500) {
                return false
            }
            val diffOnX = e1.x - e2.x
            val diffOnY = e1.y - e2.y
            val distanceSquare = diffOnX * diffOnX + diffOnY * diffOnY
            if (distanceSquare <= touchSlopSquare) {
                return false
            }
            var gestureCode = 0
            if (abs(diffOnX) - abs(diffOnY) > 0) {
                if (diffOnX > minOffset) {
                    gestureCode = 1
                } else if (diffOnX < -minOffset) {
                    gestureCode = 2
                }
            } else {
                if (diffOnY > minOffset) {
                    gestureCode = 3
                } else if (diffOnY < -minOffset) {
                    gestureCode = 4
                }
            }
            if (gestureCode != 0) {
                return onFiling(gestureCode)
            }
            return true
        }
    }

    companion object {
        /**无法识别的状态，比如三根手指竖着往上滑，触发这种状态*/
        const val TOUCH_STATE_INVALID = -1
        /**
         * Starting state of each gesture, restored by every ACTION_UP.
         */
        const val TOUCH_STATE_UNKNOWN = 0
        /**正常滑动屏幕的状态*/
        const val TOUCH_STATE_SLIDING = 1
        /**手指在键盘上按键的状态*/
        const val TOUCH_STATE_TOUCHING_KEYBOARD = 2
        /**两个手指同时往同一个方向滑动的状态*/
        const val TOUCH_STATE_TWO_FINGERS = 3
        /**三个手指同时往同一个方向滑动的状态*/
        const val TOUCH_STATE_THREE_FINGERS = 4
        private val TAG = GestureView::class.java.simpleName

        private const val MSG_DECREASE_POINTER_COUNT = 100
        private const val MSG_INVALID_TOUCH_STATE = 101
        private const val MSG_POINTER_DOUBLE_TAP = 102
        private const val MSG_DRAG = 104
        private const val MSG_TWO_FINGERS_DRAG = 105

        /**
         * Used only for log output; values outside the constants map to "unknown".
         */
        private fun touchingStateToString(state: Int): String {
            return when (state) {
                TOUCH_STATE_INVALID -> "TOUCH_STATE_INVALID"
                TOUCH_STATE_UNKNOWN -> "TOUCH_STATE_UNKNOWN"
                TOUCH_STATE_SLIDING -> "TOUCH_STATE_SLIDING"
                TOUCH_STATE_TOUCHING_KEYBOARD -> "TOUCH_STATE_TOUCHING_KEYBOARD"
                TOUCH_STATE_TWO_FINGERS -> "TOUCH_STATE_TWO_FINGERS"
                TOUCH_STATE_THREE_FINGERS -> "TOUCH_STATE_THREE_FINGERS"
                else -> "unknown"
            }
        }
    }
}
