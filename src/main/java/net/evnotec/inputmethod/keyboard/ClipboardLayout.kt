/*
 * Shows clip entries as a flexbox key grid of one column and five rows. Each child uses
 * item_clipboard and acts as a key with code 3006. onViewCreated runs init, which attaches the
 * flexbox and records its window bounds, and then computes the keys of row_1.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayout
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.GlobalVariables

class ClipboardLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FlexboxKeyLayout(context, attrs, defStyleAttr) {
    override var flexboxLayout: FlexboxLayout? = null

    init {
        searchTextValue = false
    }

    override fun onViewCreated() {
        init()
        calcRowKeys(findViewById<ViewGroup>(R.id.row_1))
    }

    private fun init() {
        val layout = findViewById<FlexboxLayout>(R.id.clip_data)
        if (!GlobalVariables.focusMode) {
            // Outside focus mode, the flexbox is hidden from accessibility services.
            layout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        flexboxLayout = layout
        layoutChildren(layout)
        // layout和键盘布局可能位置不一样，单独设置一次
        val xy = IntArray(2)
        layout.getLocationInWindow(xy)
        // Bounds come from the window location plus the measured size. For example, a layout at
        // (0, 300) sized 1080×400 gives left 0, right 1080, top 300 and bottom 700. A layout not
        // yet measured has zero width and height.
        flexboxLayoutBounds.left = xy[0]
        flexboxLayoutBounds.right = xy[0] + layout.width
        flexboxLayoutBounds.top = xy[1]
        flexboxLayoutBounds.bottom = xy[1] + layout.height
    }

    override val childLayoutResId: Int get() {
        return R.layout.item_clipboard
    }

    override val columnCount: Int get() {
        return 1
    }

    override val flexboxKeyCode: Int get() {
        return 3006
    }

    override val rowCount: Int get() {
        return 5
    }
}
