/*
 * Prepares a switch panel key area by counting the keys in each of its three rows once the view is
 * created; there is no update step after that.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.evnotec.inputmethod.R

class SwitchPanelKeyboardLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : KeyAreaLayout(context, attrs, defStyleAttr) {

    override fun onViewCreated() {
        val row1 = findViewById<LinearLayout>(R.id.row_1)
        val row2 = findViewById<LinearLayout>(R.id.row_2)
        val row3 = findViewById<LinearLayout>(R.id.row_3)

        // 计算行按键总数
        calcRowKeys(row1)
        calcRowKeys(row2)
        calcRowKeys(row3)
    }
}
