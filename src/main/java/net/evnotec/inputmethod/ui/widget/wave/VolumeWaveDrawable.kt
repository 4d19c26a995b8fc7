/*
 * A self-rescheduling Runnable samples the latest volume into a deque every 60 ms and trims the
 * deque to what fits across the bounds. draw then walks the deque from the right edge leftward.
 * setVolume only stores a value, so a volume reaches the screen only when the next frame tick
 * records it.
 */
package net.evnotec.inputmethod.ui.widget.wave

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * 音量波形：每帧把当前音量（0..100）作为一根竖线从右侧推入，旧的向左移动一个 stepWidth。
 * 模式 1 为录音波形；切换模式会清空波形并停止动画（模式 2 即结束录音）。
 */
class VolumeWaveDrawable : Drawable(), Animatable {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 4f
    }
    /**
     * Newest level first; draw depends on this order to place the newest line at the right edge.
     */
    private val levels = ArrayDeque<Int>()
    private var volume = 0
    private var minHeight = 2
    private var stepWidth = 10
    private var mode = MODE_RECORDING
    private var running = false

    private val frame = object : Runnable {
        override fun run() {
            levels.addFirst(volume)
            // Example: at 300 px wide with stepWidth 10, the deque keeps 31 levels. A stepWidth of
            // 0 or less keeps none, which also avoids dividing by zero.
            val maxCount = if (stepWidth > 0) bounds.width() / stepWidth + 1 else 0
            while (levels.size > maxCount) levels.removeLast()
            invalidateSelf()
            // Each frame queues the next one through the drawable's callback, so ticking continues
            // until stop unschedules it.
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS)
        }
    }

    fun setWaveColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    fun setMinHeight(px: Int) {
        minHeight = px
    }

    fun setStepWidth(px: Int) {
        stepWidth = px
    }

    fun setLineWidth(px: Int) {
        paint.strokeWidth = px.toFloat()
    }

    fun setMode(mode: Int) {
        // Stopping first means no pending frame survives a mode change. Afterwards, start refuses
        // to run unless the mode is MODE_RECORDING.
        stop()
        this.mode = mode
        volume = 0
        levels.clear()
        invalidateSelf()
    }

    fun setVolume(volume: Int) {
        // Clamped, so 150 becomes 100 and -5 becomes 0, which keeps line heights within the
        // bounds.
        this.volume = volume.coerceIn(0, 100)
    }

    override fun start() {
        // A repeated start while running does not queue a second frame.
        if (running || mode != MODE_RECORDING) return
        running = true
        scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_MS)
    }

    override fun stop() {
        running = false
        unscheduleSelf(frame)
    }

    override fun isRunning(): Boolean = running

    override fun draw(canvas: Canvas) {
        val centerY = bounds.exactCenterY()
        // Starts half a stroke in from the right edge so the newest line is not clipped.
        var x = bounds.right - paint.strokeWidth / 2
        for (level in levels) {
            // Height is the level as a percentage of the bounds height, with minHeight as the
            // floor, and the line is drawn centred. Example: at 100 px high, level 40 gives 40 px,
            // and level 0 gives the minimum of 2 px.
            val half = maxOf(minHeight.toFloat(), bounds.height() * level / 100f) / 2
            canvas.drawLine(x, centerY - half, x, centerY + half, paint)
            x -= stepWidth
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        const val MODE_RECORDING = 1
        const val MODE_END = 2
        /**
         * Frame interval, about 16 samples per second.
         */
        private const val FRAME_MS = 60L
    }
}
