/*
 * Registers four key rows and tracks a three-state case mode that rewrites the letter keys in the
 * first three rows. switchUpperCase either advances the mode or resets it, then relabels the keys
 * and the case key. onFinishInput resets any mode other than LOWER, so each new input starts in
 * lowercase.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import com.evnotec.inputmethod.R

import java.util.Locale

/**
 * 英文26键键盘，大小写按键在小写、首字母大写、大写锁定之间切换
 */
class EnglishKeyboardLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : KeyAreaLayout(context, attrs, defStyleAttr) {

    private var upperCaseMode = UpperLowerCase.LOWER

    fun getUpperCaseMode(): UpperLowerCase = upperCaseMode

    override fun onViewCreated() {
        calcRowKeys(findViewById<LinearLayout>(R.id.row_1))
        calcRowKeys(findViewById<LinearLayout>(R.id.row_2))
        calcRowKeys(findViewById<LinearLayout>(R.id.row_3))
        calcRowKeys(findViewById<LinearLayout>(R.id.row_4))
    }

    /**
     * reset 为 true 时回到小写；否则按 小写 -> 首字母大写 -> 大写 -> 小写 切换。返回新的状态
     */
    fun switchUpperCase(reset: Boolean): UpperLowerCase {
        upperCaseMode = if (reset) {
            UpperLowerCase.LOWER
        } else when (upperCaseMode) {
            UpperLowerCase.LOWER -> UpperLowerCase.CAP
            UpperLowerCase.CAP -> UpperLowerCase.UPPER
            UpperLowerCase.UPPER -> UpperLowerCase.LOWER
        }
        // CAP and UPPER both show capitals; they differ only in the returned mode and the case
        // key's description.
        val upper = upperCaseMode != UpperLowerCase.LOWER
        updateRow(findViewById(R.id.row_1), upper)
        updateRow(findViewById(R.id.row_2), upper)
        updateRow(findViewById(R.id.row_3), upper)
        findViewById<KeyView>(R.id.key_case)?.let {
            it.onKeySelected(upper)
            it.contentDescription = context.getString(upperCaseMode.nameId)
        }
        return upperCaseMode
    }

    private fun updateRow(row: ViewGroup?, upper: Boolean) {
        row ?: return
        for (i in 0 until row.childCount) {
            val keyView = row.getChildAt(i) as? KeyView ?: continue
            val text = keyView.key.text?.toString() ?: continue
            // Only single-letter labels change, so digits, symbols and labels longer than one
            // character keep their text.
            if (text.length != 1 || !text[0].isLetter()) continue
            // Locale.ROOT avoids locale-specific case rules such as the Turkish dotted and dotless
            // I.
            val newText = if (upper) text.uppercase(Locale.ROOT) else text.lowercase(Locale.ROOT)
            // The key's text, its spoken description and the shown label are all updated together.
            keyView.key.text = newText
            keyView.key.description = newText
            keyView.text = newText
        }
    }

    override fun onFinishInput() {
        // The call is made only when the mode is not already lowercase, so rows that are already
        // lowercase are not rewritten.
        if (upperCaseMode != UpperLowerCase.LOWER) {
            switchUpperCase(true)
        }
    }
}
