/*
 * Sets up the spinner drawable once, in init, and ties its animator to the view's window
 * lifecycle.
 */
package net.evnotec.inputmethod.ui.widget.loading

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import com.evnotec.inputmethod.R

/** 转圈的加载控件，颜色取主题的 colorAccent；显示在窗口上时转动 */
class EvnotecLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val loadingDrawable: EvnotecLoadingDrawable

    init {
        // Passing true resolves references, so a colorAccent that points at another resource is
        // followed before data is read as a colour.
        val colorAccent = TypedValue().also { context.theme.resolveAttribute(R.attr.colorAccent, it, true) }
        val builder = SingleCircleBuilder().setColor(colorAccent.data).setDefaultSize(48f)
        // initParams must run before setImageDrawable, because the image view reads the drawable's
        // intrinsic size, which is 0 until then.
        loadingDrawable = EvnotecLoadingDrawable(builder).also { it.initParams(context) }
        setImageDrawable(loadingDrawable)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadingDrawable.start()
    }

    override fun onDetachedFromWindow() {
        // Stopping on detach keeps the endless animator from ticking while the view is off screen.
        // onAttachedToWindow restarts it.
        loadingDrawable.stop()
        super.onDetachedFromWindow()
    }
}
