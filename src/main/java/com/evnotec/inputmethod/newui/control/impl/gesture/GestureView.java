/*
 * Sits over the input window, takes every touch, and splits it between two consumers: touches in a
 * strip just above the bottom navigation bar go to the input layout with their y moved into
 * keyboard coordinates, and the rest are classified as flips, taps or double taps and reported to
 * the gesture listener through a Handler. The two paths share the start and last points, the
 * velocity tracker and the flags slideActive, downPending, inArea and inputDispatched, so each
 * event's route depends on the events before it in the same touch. setInputLayout,
 * setDisplayCallback, setGestureListener and setMeasureSize must all be called before the view is
 * measured or touched, because onMeasure and onTouchEvent use these values directly. Static
 * helpers read navigation bar state and real screen size through the window manager and
 * reflection.
 */
package com.evnotec.inputmethod.newui.control.impl.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.RequiresApi;

import com.evnotec.inputmethod.newui.control.interfaces.IGestureListener;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.newui.view.display.interfaces.DisplayCallback;
import com.evnotec.inputmethod.newui.view.display.interfaces.IInputLayout;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.process.GestureProcessManager;
import com.evnotec.speechrecognizer.DisplayUtils;
import com.evnotec.util.log.Logging;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class GestureView extends View {
    /**
     * Minimum distance in pixels between the start point and the last point before dispatchFlip
     * reports a direction instead of CENTER or DOUBLE.
     */
    protected static final float FLIP_DISTANCE_HORIZONTAL = 130;
    protected static final float FLIP_DISTANCE_VERTICAL = 130;
    /**
     * The most recently constructed view, stored by the constructor and returned by
     * getGestureView.
     */
    private static GestureView instance = null;
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private TouchRunnable touchRunnable = new TouchRunnable();
    /**
     * Posted 20 ms after each down so the decision to route the touch to the keyboard is made from
     * the down position.
     */
    private final StateSetRunnable stateSetRunnable = new StateSetRunnable();
    /**
     * Hand-off flag between the two paths: the keyboard branch clears it when it relabels an event
     * as a down, and the gesture branch, finding it false, relabels its next event as a down and
     * sets it again, so each consumer starts its part of a touch with a down.
     */
    private boolean downPending=false;
    /**
     * Stays 0 unless setTouchYAdjustHeight runs below API 30; it shifts both the slide area and
     * the translated keyboard y.
     */
    private int bottomNavigationBarHeight=0;
    private UIHandler uiHandler = new UIHandler(this);
    private IInputLayout inputLayout;
    /**
     * slideActive is true while the touch is routed to the input layout; sliding marks a
     * keyboard-routed touch that has left the strip and whose events are being skipped.
     */
    private boolean sliding, slideActive;
    /**
     * Set true on down and replaced on up by whether either velocity reached 900 px/s;
     * dispatchFlip does nothing unless this or a double tap holds.
     */
    protected boolean mIsSlide;
    /**
     * Point of the latest down, kept for the whole touch.
     */
    private float startX, startY;
    /**
     * Latest move point, updated only while no event of the touch has reached the input layout.
     */
    private float lastX, lastY;
    /**
     * Cleared once a move exceeds the touch slop; isDoubleTap rejects a pair when it is false.
     */
    private boolean tapValid;
    /**
     * Squared so distances can be compared without a square root.
     */
    private int touchSlopSquared, doubleTapSlopSquared;
    /**
     * One third of the real screen width, or 0 if getWidth's reflection failed.
     */
    private int horizontalThreshold;
    /**
     * One fifth of the adjusted navigation bar height, and 0 until setTouchYAdjustHeight runs
     * below API 30.
     */
    private int verticalThreshold;
    private boolean hasMoved;
    /**
     * Set once any event of the current touch reaches the input layout; it freezes velocity
     * tracking and stops the delayed down from being forwarded.
     */
    private boolean inputDispatched;
    private DisplayCallback displayCallback;
    private float velocityX;
    private float velocityY;
    private boolean inArea;
    private VelocityTracker velocityTracker;
    /**
     * Makes sure a fast slide is relabelled as a down only once per touch.
     */
    private boolean downSent;
    private MotionEvent lastTapEvent;
    private boolean doubleTapPending;
    private MotionEvent lastUpEvent;
    /**
     * Two entries, width then height, passed unchanged to setMeasuredDimension.
     */
    private int[] measureSize;
    /**
     * onTouchEvent also casts this to GestureProcessManager, so it must be of that type.
     */
    private IGestureListener gestureListener;

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Computed once, so a later change in screen width does not update it.
        horizontalThreshold = getWidth(context) / 3;
        instance = this;
        ViewConfiguration vc = ViewConfiguration.get(context);
        int doubleTapSlop = vc.getScaledDoubleTapSlop();
        int touchSlop = vc.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
        doubleTapSlopSquared = doubleTapSlop * doubleTapSlop;
        // The delegate filters which accessibility events this view sends.
        setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                // Window-state and windows-changed events are dropped; every other type goes
                // through the default path.
                if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ||
                        eventType == AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
                    return;
                }
                super.sendAccessibilityEvent(host, eventType);
            }
        });
    }

    /**
     * 判断是否存在Navigation Bar
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        // Starts from the framework boolean resource; a system property of "1" forces false and
        // "0" forces true, and any other value keeps the resource value. A failure reading the
        // property is ignored, while a failure reading resources returns false.
        boolean hasNavigationBar = false;
        try {
            Resources rs = context.getResources();
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {
                    hasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNavigationBar = true;
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            return false;
        }
        return hasNavigationBar;
    }

    /**
     * 获取底部状态栏高度
     */
    public static int getBottomStatusHeight(Context context) {
        isShowNavigationBar(context);
        // On API 28 and above, a nonzero value of this global setting makes the height 0.
        if (Build.VERSION.SDK_INT >= 28) {
            int mFsgNavBarMode = Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0);
            if (mFsgNavBarMode != 0) {
                return 0;
            }
        }
        // On API 28 and above, any gap between the real and usable display heights also makes the
        // height 0.
        if (Build.VERSION.SDK_INT >= 28 && isNavigationBarShow_HUIWEI(context)) {
            return 0;
        }
        // Real height minus the height stored in Environment, for example 2340 - 2244 = 96 pixels.
        int totalHeight = getDpi(context);//当然，这个totalHeight是当前屏幕的总高度（包括状态栏+虚拟键+显示内容）
        int contentHeight = Environment.getInstance().getScreenHeight();
        return totalHeight - contentHeight;
    }

    /**
     * 获取屏幕原始尺寸高度，包括虚拟功能键高度
     */
    public static int getDpi(Context context) {
        // Returns the real display height in pixels, including system bars, through a reflective
        // getRealMetrics call, and 0 if the call fails.
        int dpi = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings({"rawtypes", "unchecked"})
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    public static GestureView getGestureView() {
        return instance;
    }

    public static int getWidth(Context context) {
        // Same reflective call as getDpi, but returns the real width in pixels, or 0 on failure.
        int width = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings({"rawtypes", "unchecked"})
        Class c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            width = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }

    public static boolean isNavigationBarShow_HUIWEI(Context context) {
        // From API 17, the bar counts as shown whenever real and usable heights differ; older
        // devices count it as shown when they have neither a menu key nor a back key.
        if (Build.VERSION.SDK_INT >= 17) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            return realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !menu && !back;
        }
    }

    public static boolean isShowNavigationBar(Context context) {
        // True only when the device reports all three hardware keys: menu, back and home.
        boolean show;
        boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean home = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        if (menu && back && home) {
            show = true;
        } else {
            show = false;
        }
        return show;
    }

    public void clear(boolean doubleTap) {
        // A double tap is handled as a plain flip while the touch is routed to the keyboard.
        dispatchFlip(doubleTap && !slideActive);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored, so measureSize must be set before the first measure pass.
        setMeasuredDimension(measureSize[0], measureSize[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Coordinates are relative to this view.
        final float rawX = me.getX();
        final float rawY = me.getY();
        final int action = me.getAction();
        boolean isSlideArea, wasInArea, inArea, slideGesture;
        // Local copies of the shared flags are changed in the move branch and written back
        // together at its end.
        boolean slideActive, downPending;
        boolean skipEvent = false;
        try {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch may relabel one fast-slide event as a down again.
                    downSent = false;
                    // The tracker is released on up, so a down normally obtains a new one; clear
                    // covers a touch that ended without an up.
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(me);
                    // Keyboard routing stays off until stateSetRunnable runs 20 ms later; the
                    // event is copied because the framework may recycle the original after
                    // dispatch.
                    this.slideActive = false;
                    stateSetRunnable.pendingEvent = MotionEvent.obtain(me);
                    postDelayed(stateSetRunnable, 20);
                    inputDispatched = false;
                    mIsSlide = true;
                    lastX = rawX;
                    lastY = rawY;
                    startX = rawX;
                    startY = rawY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    isSlideArea = isInSlideArea(rawX, rawY);
                    wasInArea = this.inArea;
                    downPending = this.downPending;
                    slideActive = this.slideActive;
                    slideGesture = false;
                    // Velocity and slide detection stop once any event has reached the input
                    // layout.
                    if (!inputDispatched) {
                        velocityTracker.addMovement(me);
                        updateVelocity();
                        // A speed of 900 px/s or more on either axis counts as a slide.
                        slideGesture = (velocityX >= 900 || velocityY >= 900);
                        lastX = rawX;
                        lastY = rawY;
                        // 按住超过200毫秒后改为按移动距离判断
                        if (me.getEventTime() - me.getDownTime() > 200) {
                            slideGesture = startX - rawX > horizontalThreshold && startY - rawY > verticalThreshold;
                        }
                    }
                    // Coming into the strip from outside, or being outside it, arms downPending so
                    // the next consumer gets a down.
                    if (isSlideArea) {
                        if (!wasInArea) {
                            downPending = true;
                        }
                        inArea = true;
                    } else {
                        inputLayout.reset();
                        inArea = false;
                        downPending = true;
                    }
                    // A slide detected before any keyboard dispatch takes the touch away from the
                    // keyboard: its first such event becomes a down and the layout is reset.
                    if (slideGesture && !inputDispatched) {
                        if (!downSent) {
                            me.setAction(MotionEvent.ACTION_DOWN);
                            downSent = true;
                        }
                        inputLayout.reset();
                        slideActive = false;
                    } else if (slideActive) {
                        if (!isSlideArea) {
                            if (downPending) {
                                me.setAction(MotionEvent.ACTION_DOWN);
                                downPending = false;
                            }
                            sliding = true;
                            skipEvent = true;
                        } else {
                            if (downPending && sliding) {
                                me.setAction(MotionEvent.ACTION_DOWN);
                                downPending = false;
                                sliding = false;
                            }
                            slideActive = true;
                        }
                    } else if (isSlideArea) {
                        // Keyboard routing starts only when both speeds are at most 300 px/s, and
                        // the event becomes a down so the layout begins a new press.
                        slideActive = velocityX <= 300 && velocityY <= 300;
                        me.setAction(MotionEvent.ACTION_DOWN);
                    }
                    this.slideActive = slideActive;
                    this.downPending = downPending;
                    this.inArea = inArea;
                    break;
                case MotionEvent.ACTION_UP:
                    velocityTracker.addMovement(me);
                    updateVelocity();
                    // Only the speed at release decides whether the touch counts as a slide for
                    // dispatchFlip.
                    mIsSlide = (velocityX >= 900 || velocityY >= 900);
                    this.sliding = false;
                    // The tracker is released here, and the next down obtains a new one.
                    if (velocityTracker != null) {
                        velocityTracker.clear();
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;

            }
            // Returning false leaves the event unhandled by this view.
            if (skipEvent) {
                return false;
            }
            boolean speechRecognizerRunning = ((GestureProcessManager) gestureListener).isSpeechRecognizerRunning();
            // 触摸落在键盘区域时，换算坐标后交给输入布局处理
            if (this.slideActive && (!speechRecognizerRunning || action == MotionEvent.ACTION_UP)) {
                inputDispatched = true;
                // The keyboard top is the view height minus keyboard and bar heights: with 2000,
                // 800 and 100 it is 1100, so y 1500 becomes 400.
                me.setLocation(rawX, Math.abs(rawY - (getHeight() - displayCallback.getKeyboardHeight() - bottomNavigationBarHeight)));
                return inputLayout.onTouchEvent(me, false);
            }
            if (!speechRecognizerRunning) {
                inputLayout.reset();
            }
            // The gesture path receives a down the first time it takes over after the keyboard
            // path cleared downPending.
            if (!this.downPending) {
                me.setAction(MotionEvent.ACTION_DOWN);
            }
            this.downPending = true;
            return processSlideTouchEvent(me);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GestureView", "onTouchEvent: " + e);
            return false;
        }
    }

    /**
     * Uses the three Handler messages to tell taps, double taps and flips apart, and returns true
     * for down, move and up and false for any other action.
     */
    protected boolean processSlideTouchEvent(MotionEvent me) {
        final float rawX = me.getX();
        final float rawY = me.getY();
        final int action = me.getAction();
        switch (action) {
            default:
                return false;
            case MotionEvent.ACTION_DOWN:
                hasMoved = false;
                // A queued ACTION_DOUBLE_TAP message means the previous down was less than 200 ms
                // ago; it is removed either way.
                boolean postDouble=uiHandler.hasMessages(ACTION_DOUBLE_TAP);
                if (postDouble) {
                    uiHandler.removeMessages(ACTION_DOUBLE_TAP);
                }
                if (lastTapEvent != null && lastUpEvent != null && postDouble
                        && isDoubleTap(lastTapEvent, lastUpEvent, me)) {
                    doubleTapPending = true;
                } else {
                    // Opens a new 200 ms window in which another down may form a double tap.
                    uiHandler.sendEmptyMessageDelayed(ACTION_DOUBLE_TAP, 200);
                }
                // The previous copy is recycled before being replaced.
                if (lastTapEvent != null) {
                    lastTapEvent.recycle();
                }
                tapValid = true;
                lastTapEvent = MotionEvent.obtain(me);
                break;
            case MotionEvent.ACTION_MOVE:
                // Reads the field slideActive, so moves of a keyboard-routed touch are ignored.
                if (!slideActive) {
                    this.updateBounds(rawX, rawY);
                    final int hsize = me.getHistorySize();
                    for (int i = 0; i < hsize; i++) {
                        this.expandBounds(me.getHistoricalX(i), me.getHistoricalY(i));
                    }
                    this.hasMoved = true;
                    final int dx = (int) (rawX - startX);
                    final int dy = (int) (rawY - startY);
                    // Squared distance from the down point: with a slop of 8 the limit is 64, and
                    // dx 6, dy 6 gives 72, which ends the tap and closes the double-tap window.
                    final int distance = (dx * dx) + (dy * dy);
                    if (distance > touchSlopSquared) {
                        tapValid = false;
                        uiHandler.removeMessages(ACTION_DOUBLE_TAP);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                lastUpEvent = MotionEvent.obtain(me);
                // A completed double tap cancels any delayed single-tap flip and is reported now;
                // a moved touch flips at once; a still tap waits 200 ms so a second tap can
                // replace it with DOUBLE.
                if (doubleTapPending) {
                    uiHandler.removeMessages(ACTION_FLIP);
                    uiHandler.sendEmptyMessage(ACTION_DOUBLE);
                } else if (hasMoved) {
                    uiHandler.sendEmptyMessage(ACTION_FLIP);
                } else {
                    uiHandler.removeMessages(ACTION_FLIP);
                    uiHandler.sendEmptyMessageDelayed(ACTION_FLIP, 200);
                }
                doubleTapPending = false;
                hasMoved = false;
                break;
        }
        return true;
    }

    public void remeasure() {
        requestLayout();
        // Triggers onMeasure, which applies measureSize whatever specs are passed.
        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setDisplayCallback(DisplayCallback displayCallback) {
        this.displayCallback = displayCallback;
    }

    public void setGestureListener(IGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setInputLayout(IInputLayout display) {
        inputLayout = display;
    }

    public void setMeasureSize(int[] measureSize) {
        this.measureSize = measureSize;
    }

    /**
     * Android 11 以下根据底部虚拟键高度调整触摸 Y 坐标的偏移量
     */
    public void setTouchYAdjustHeight(int bottomHeight) {
        // On API 30 and above, the offset and verticalThreshold keep their previous values.
        if (Build.VERSION.SDK_INT < 30) {
            Logging.i("GestureView", "BottomNavigationBarHeight = " + bottomHeight);
            bottomNavigationBarHeight = bottomHeight;
            int gestureHeight = this.getHeight();
            Logging.i("GestureView", "gestureView height = " + gestureHeight);
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point realPoint = new Point();
            windowManager.getDefaultDisplay().getRealSize(realPoint);
            int panelGestureHeight = DisplayUtils.convertDipOrPx(getContext(), 24);
            Logging.i("GestureView", "screen real size y " + realPoint.y);
            // If the view fills the real height, 24 dp is added; if less than 10 pixels remain
            // below it, 24 dp is removed. For example, 2340 - 2244 - 96 = 0 removes 24 dp.
            if (gestureHeight == realPoint.y) {
                //视图高度等于屏幕真实高度时，再加上24dp
                bottomNavigationBarHeight += panelGestureHeight;
            } else if (realPoint.y - gestureHeight - bottomHeight < 10) {
                //剩余高度不足10像素时，减去24dp
                bottomNavigationBarHeight -= panelGestureHeight;
            }
            // For example, an adjusted height of 120 gives a threshold of 24.
            verticalThreshold = bottomNavigationBarHeight/5;
        }
    }

    private boolean isInSlideArea(float x, float y) {
        int height = this.getHeight();
        // A strip of the display height ending at the navigation bar, with strict bounds and x
        // ignored: height 2000, display 700 and bar 100 give 1200 < y < 1900.
        return (y > height - displayCallback.getDisplayHeight() - bottomNavigationBarHeight
                && y < height - bottomNavigationBarHeight);
    }

    private void updateBounds(float x, float y) {
        // Resets the box to span the last recorded point and the current one; expandBounds then
        // grows it.
        bounds.left = Math.min(lastX, x);
        bounds.right = Math.max(lastX, x);
        bounds.top = Math.min(lastY, y);
        bounds.bottom = Math.max(lastY, y);
    }

    private void dispatchFlip(boolean doubleTap) {
        // A touch that was neither a fast release nor a double tap reports nothing.
        if (!mIsSlide && !doubleTap) {
            return;
        }
        double angle = calculateAngle(startX, startY, lastX, lastY);
        // Horizontal flips also need an angle of at most 40 degrees: start (500,500) to last
        // (300,560) gives dx 200, dy 60 and about 16.7 degrees, so LEFT.
        if (startX - lastX > FLIP_DISTANCE_HORIZONTAL && angle <= 40) {
            gestureListener.onFlip(OnKeyActionListener.Direction.LEFT);
        } else if (lastX - startX > FLIP_DISTANCE_HORIZONTAL && angle <= 40) {
            gestureListener.onFlip(OnKeyActionListener.Direction.RIGHT);
        } else if (startY - lastY > FLIP_DISTANCE_HORIZONTAL) {
            gestureListener.onFlip(OnKeyActionListener.Direction.UP);
        } else if (lastY - startY > FLIP_DISTANCE_HORIZONTAL) {
            gestureListener.onFlip(OnKeyActionListener.Direction.DOWN);
        } else if (!doubleTap) {
            gestureListener.onFlip(OnKeyActionListener.Direction.CENTER);
        } else {
            gestureListener.onFlip(OnKeyActionListener.Direction.DOUBLE);
        }
    }

    /**
     * 计算两点连线与水平方向之间的角度
     */
    private double calculateAngle(float startX, float startY, float stoppedX, float stoppedY) {
        // 三角形的三边长度
        float a, b, c;
        // Uses the law of cosines on the right triangle formed by the two points, so the result
        // equals atan(b/a), between 0 and 90 degrees, whatever the direction. When a is 0, the
        // division is 0/0 and gives NaN, which fails the 40-degree checks.
        a = Math.abs(stoppedX - startX);
        b = Math.abs(stoppedY - startY);
        c = (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
        // 求得角度
        double angle = Math.acos((a * a + c * c - b * b) / (2.0 * a * c));
        return Math.toDegrees(angle);
    }

    private void updateVelocity() {
        // Units of 1000 give pixels per second, capped at the platform's maximum fling velocity;
        // absolute values make the thresholds apply in either direction.
        velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
        velocityX = Math.abs(velocityTracker.getXVelocity());
        velocityY = Math.abs(velocityTracker.getYVelocity());
    }

    private void expandBounds(float x, float y) {
        // Widens the box only on the side the point falls past.
        if (x < bounds.left) {
            bounds.left = x;
        } else if (x > bounds.right) {
            bounds.right = x;
        }
        if (y < bounds.top) {
            bounds.top = y;
        } else if (y > bounds.bottom) {
            bounds.bottom = y;
        }
    }

    private boolean isDoubleTap(MotionEvent firstTap, MotionEvent stateChangeEvent, MotionEvent secondTap) {
        // The gap from the previous up to the new down must be between 50 and 200 ms, and the two
        // downs must be within the double-tap slop: with a slop of 100 the limit is 10000, and dx
        // 30, dy 40 gives 2500, which passes.
        if (!tapValid) return false;
        final long deltaTime = secondTap.getEventTime() - stateChangeEvent.getEventTime();
        if (deltaTime > 200 || deltaTime < 50) {
            return false;
        }
        int dx = (int) firstTap.getX() - (int) secondTap.getX();
        int dy = (int) firstTap.getY() - (int) secondTap.getY();
        return (dx * dx + dy * dy < doubleTapSlopSquared);

    }

    public interface OnEventListener {
        void onUp();
    }

    /**
     * Runs 20 ms after a down, decides keyboard routing from the down position and, if no event
     * was dispatched yet, forwards the translated down to the input layout.
     */
    private class StateSetRunnable implements Runnable {
        MotionEvent pendingEvent;

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void run() {
            final float rawX = pendingEvent.getX();
            final float rawY = pendingEvent.getY();
            slideActive = isInSlideArea(rawX, rawY);
            if (slideActive && !inputDispatched) {
                pendingEvent.setLocation(rawX, Math.abs(rawY - (getHeight() - displayCallback.getKeyboardHeight() - bottomNavigationBarHeight)));
                inputLayout.onTouchEvent(pendingEvent, false);
            }
        }
    }

    /**
     * Keeps the two most recent run times, and sets fastTap when they are at most 200 ms apart;
     * both start at 0.
     */
    private class TouchRunnable implements Runnable {
        public boolean fastTap;
        private long[] timestamps = new long[2];

        @Override
        public void run() {
            System.arraycopy(timestamps, 1, timestamps, 0, timestamps.length - 1);
            timestamps[timestamps.length - 1] = SystemClock.uptimeMillis();
            fastTap = (timestamps[1] - timestamps[0]) <= 200;
        }
    }

    // 双击
    private static final int ACTION_DOUBLE = 0x02;
    // 滑动
    private static final int ACTION_FLIP = 0x04;
    // 双击判定窗口，200毫秒内再次按下可判定为双击
    private static final int ACTION_DOUBLE_TAP = 0x06;

    /**
     * Turns queued gesture messages into calls to clear on the view, on the looper of the thread
     * that created the view.
     */
    class UIHandler extends Handler {
        private WeakReference<GestureView> viewRef;

        public UIHandler(GestureView view) {
            super(Looper.myLooper());
            // Holds the view weakly, so queued messages do not keep it alive.
            viewRef = new WeakReference<GestureView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GestureView action = viewRef.get();
            // Messages arriving after the view has been collected are dropped.
            if (action == null) {
                return;
            }
            switch (msg.what) {
                case ACTION_DOUBLE:
                    action.clear(true);
                    break;
                case ACTION_FLIP:
                    action.clear(false);
                    break;
                // Nothing is done here; only the presence of this message in the queue marks the
                // double-tap window.
                case ACTION_DOUBLE_TAP:
                    break;
            }
        }
    }

}
