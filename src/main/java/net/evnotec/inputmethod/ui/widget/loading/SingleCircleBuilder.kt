/*
 * Holds colour and size settings, converts the size to pixels in initParams, and draws one
 * round-capped arc whose start angle and sweep both follow progress. The setters only store
 * values; the paint picks them up when initParams runs.
 */
package net.evnotec.inputmethod.ui.widget.loading

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/** 单圆环加载动画：一段圆弧绕圆心旋转，弧长随进度伸缩 */
class SingleCircleBuilder {
    private var color = Color.GRAY
    private var defaultSizeDp = 56f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val arcBounds = RectF()

    /** 默认边长（像素），initParams 时由 dp 换算 */
    var sizePx = 0
        private set

    fun setColor(color: Int) = apply { this.color = color }

    fun setDefaultSize(sizeDp: Float) = apply { defaultSizeDp = sizeDp }

    fun initParams(context: Context) {
        // Rounds to the nearest pixel. Example: 48 dp at density 3.0 gives 144.5, which becomes
        // 144 px, with a stroke of 14.4 px. A setColor made after this point reaches the paint
        // only when initParams runs again.
        sizePx = (defaultSizeDp * context.resources.displayMetrics.density + 0.5f).toInt()
        paint.color = color
        paint.strokeWidth = sizePx / 10f
    }

    /** progress 为 0..1 的一圈 */
    fun draw(canvas: Canvas, bounds: Rect, progress: Float) {
        val size = minOf(bounds.width(), bounds.height()).toFloat()
        // Half the stroke plus 1 px keeps the round-capped stroke inside the bounds. A 14.4 px
        // stroke gives an 8.2 px inset on each side.
        val inset = paint.strokeWidth / 2 + 1
        arcBounds.set(0f, 0f, size - 2 * inset, size - 2 * inset)
        // The arc square uses the shorter side of the bounds and is centred in them, so non-square
        // bounds still get a circle.
        arcBounds.offsetTo(bounds.exactCenterX() - arcBounds.width() / 2, bounds.exactCenterY() - arcBounds.height() / 2)
        // The sweep is 30° at progress 0 and 1 and peaks at 270° at 0.5. For example, progress
        // 0.25 gives 30 + 240 × 0.5 = 150°.
        val sweep = 30f + 240f * (if (progress < 0.5f) progress * 2 else (1 - progress) * 2)
        // The start turns two full circles per cycle from -90° (12 o'clock). At progress 1 it
        // reaches 630°, which is the same angle as -90°, and the sweep is back at 30°, so the loop
        // has no jump.
        canvas.drawArc(arcBounds, progress * 720f - 90f, sweep, false, paint)
    }
}
