/*
 * Feeds a repeating 0-to-1 progress value from a ValueAnimator into the builder's draw, and
 * invalidates itself on every animator update. The builder owns all drawing and sizing, so this
 * class only keeps time and forwards calls.
 */
package net.evnotec.inputmethod.ui.widget.loading

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

/** 加载动画 Drawable，画法由 builder 决定；调用 initParams 后再 start */
class EvnotecLoadingDrawable(private val builder: SingleCircleBuilder) : Drawable(), Animatable {
    private var progress = 0f
    /**
     * One linear, endless cycle every 1500 ms: progress climbs from 0 to 1, then wraps back to 0.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1500
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidateSelf()
        }
    }

    fun initParams(context: Context) {
        builder.initParams(context)
    }

    override fun start() {
        // Guarded so that a second start does not restart the cycle from 0.
        if (!animator.isStarted) animator.start()
    }

    override fun stop() {
        // cancel leaves progress at its last value, so a redraw after stop shows a frozen frame.
        animator.cancel()
    }

    override fun isRunning(): Boolean = animator.isRunning

    override fun draw(canvas: Canvas) = builder.draw(canvas, bounds, progress)

    /**
     * Both intrinsic dimensions come from sizePx, which stays 0 until initParams has run.
     */
    override fun getIntrinsicWidth(): Int = builder.sizePx

    override fun getIntrinsicHeight(): Int = builder.sizePx

    /**
     * Alpha and colour-filter requests are ignored; the builder's paint draws as configured.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
