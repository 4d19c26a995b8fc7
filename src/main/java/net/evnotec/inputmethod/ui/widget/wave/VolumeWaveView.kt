/*
 * Shows a recording volume waveform as the background of an image view, with all drawing done by a
 * VolumeWaveDrawable. The drawable is set up at construction with the theme accent colour and
 * dp-based sizes, and its animation frames are scheduled through a main-looper Handler via a
 * Drawable.Callback. Callers call start, feed volume values while recording, and call endRecord to
 * reset the waveform and drop pending frames.
 */
package net.evnotec.inputmethod.ui.widget.wave

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.dpToPx

/**
 * 音量波形视图
 * @constructor 创建音量波形视图实例
 * @param context 上下文环境
 * @param attrs 属性集
 * @param defStyleAttr 默认样式属性
 */
class VolumeWaveView(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : AppCompatImageView(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /** 音量波形绘制工具 */
    private val volumeWaveDrawable: VolumeWaveDrawable

    /** 主线程Handler */
    private val volumeHandler = Handler(Looper.getMainLooper())

    /**
     * Drawable回调，用于处理波形动画调度
     */
    private val callback: Drawable.Callback = object : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            this@VolumeWaveView.invalidateDrawable(who)
        }

        // The time the drawable requests is passed straight to postAtTime, so its frame runnable
        // runs on the main thread at that uptime. unscheduleDrawable below removes the same
        // runnable.
        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
            volumeHandler.postAtTime(what, `when`)
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
            volumeHandler.removeCallbacks(what)
        }
    }

    /**
     * 初始化视图和绘制工具
     */
    init {
        // 创建音量波形绘制工具
        volumeWaveDrawable = VolumeWaveDrawable().also {
            // 获取主题色作为波形颜色
            val colorAccent = TypedValue().also { value ->
                context.theme.resolveAttribute(R.attr.colorAccent, value, true)
            }
            it.setWaveColor(colorAccent.data)
            it.setMinHeight(context.dpToPx(1))
            it.setStepWidth(context.dpToPx(5))
            it.setLineWidth(context.dpToPx(2))
            it.setMode(VolumeWaveDrawable.MODE_RECORDING)
            it.setCallback(callback)
        }
        // 设置背景为波形绘制工具
        background = volumeWaveDrawable
    }

    /**
     * 开始波形动画
     */
    fun start() {
        volumeWaveDrawable.setMode(VolumeWaveDrawable.MODE_RECORDING)
        volumeWaveDrawable.start()
    }

    /**
     * 设置音量值
     * @param volume 音量值
     */
    fun setVolume(volume: Int) {
        volumeWaveDrawable.setVolume(volume)
    }

    /**
     * 结束录音，重置波形状态
     */
    fun endRecord() {
        // 先切换到模式2再切换回模式1，以重置状态
        volumeWaveDrawable.setMode(VolumeWaveDrawable.MODE_END)
        // Returning to recording mode leaves the drawable ready for the next start. The handler
        // clear that follows drops every frame still scheduled through the callback.
        volumeWaveDrawable.setMode(VolumeWaveDrawable.MODE_RECORDING)
        // 清除所有未处理的消息和回调
        volumeHandler.removeCallbacksAndMessages(null)
    }
}
