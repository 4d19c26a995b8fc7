package net.evnotec.inputmethod.ui.widget

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.VelocityTracker
import kotlin.math.abs

/**
 * GestureDetector that also tracks the pointer's velocity, so callers can ask how fast the
 * current touch moves before deciding where to route it.
 */
class GestureDetectorCompat(context: Context, listener: GestureDetector.OnGestureListener) {
    private val detector = GestureDetector(context, listener)
    private val velocityTracker: VelocityTracker = VelocityTracker.obtain()
    private var lastTrackedTime = -1L
    private var lastTrackedAction = -1

    fun onTouchEvent(event: MotionEvent): Boolean {
        track(event)
        return detector.onTouchEvent(event)
    }

    /** [|vx|, |vy|] in pixels per second, counting this event. */
    fun getVelocity(event: MotionEvent): FloatArray {
        track(event)
        velocityTracker.computeCurrentVelocity(1000)
        return floatArrayOf(abs(velocityTracker.xVelocity), abs(velocityTracker.yVelocity))
    }

    private fun track(event: MotionEvent) {
        // The same event may reach both methods; it is added only once.
        if (event.eventTime == lastTrackedTime && event.actionMasked == lastTrackedAction) return
        if (event.actionMasked == MotionEvent.ACTION_DOWN) velocityTracker.clear()
        lastTrackedTime = event.eventTime
        lastTrackedAction = event.actionMasked
        velocityTracker.addMovement(event)
    }
}
