/*
 * Registers the keys of its only row through calcRowKeys and holds no other state.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.evnotec.inputmethod.R

/**
 * 空白键盘：弹出对话框时占位，只保留返回键
 */
class EmptyKeyboardLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : KeyAreaLayout(context, attrs, defStyleAttr) {
    override fun onViewCreated() {
        calcRowKeys(findViewById<LinearLayout>(R.id.row_1))
    }
}
