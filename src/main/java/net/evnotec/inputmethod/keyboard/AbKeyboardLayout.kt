/*
 * Lays out a five-row letter keyboard and flips the letter keys in rows 2 to 4 between upper and
 * lower case, tracking the state in isUpperCase. switchUpperCase updates the case key's selection
 * and description, rewrites each letter key's text, and then flips the flag. onFinishInput uses it
 * to return to lowercase when input ends.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import com.evnotec.inputmethod.R

import java.util.Locale

/**
 * 类ab键盘
 *
 */
class AbKeyboardLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyle: Int = 0,
) : KeyAreaLayout(context, attrs, defStyle) {
    /**
     * Only switchUpperCase changes this flag, so it stays in step with the text shown on the
     * letter keys.
     */
    var isUpperCase = false
        private set


    override fun onViewCreated() {
        val row1LinearLayout = findViewById<LinearLayout>(R.id.row_1)
        val row2LinearLayout = findViewById<LinearLayout>(R.id.row_2)
        val row3LinearLayout = findViewById<LinearLayout>(R.id.row_3)
        val row4LinearLayout = findViewById<LinearLayout>(R.id.row_4)
        val row5LinearLayout = findViewById<LinearLayout>(R.id.row_5)

        calcRowKeys(row1LinearLayout)
        calcRowKeys(row2LinearLayout)
        calcRowKeys(row3LinearLayout)
        calcRowKeys(row4LinearLayout)
        calcRowKeys(row5LinearLayout)
    }


    /**
     * Starting from lowercase: the case key becomes selected, its description is set to the
     * lower_case string (which names what the next press does), the letters become uppercase, and
     * UPPER is returned.
     */
    fun switchUpperCase(): UpperLowerCase {
        val key = findViewById<KeyView>(R.id.upper_case_or_lower)
        val wasUpperCase = isUpperCase
        key.onKeySelected(!wasUpperCase)
        updateUpperCase(!wasUpperCase)
        if (!wasUpperCase) {// 当前小写，更新为大写
            key.key.description = context.getString(R.string.lower_case)
        } else {
            key.key.description = context.getString(R.string.upper_case)
        }
        this.isUpperCase = !wasUpperCase
        return if (this.isUpperCase) UpperLowerCase.UPPER else UpperLowerCase.LOWER
    }

    /**
     * Rows 1 and 5 are not touched, so any keys there keep their case.
     */
    private fun updateUpperCase(uc: Boolean) {
        val row2LinearLayout = findViewById<ViewGroup>(R.id.row_2)
        updateUpperCaseRow(row2LinearLayout, uc)
        val row4LinearLayout = findViewById<ViewGroup>(R.id.row_4)
        updateUpperCaseRow(row4LinearLayout, uc)
        val row3LinearLayout = findViewById<ViewGroup>(R.id.row_3)
        updateUpperCaseRow(row3LinearLayout, uc)
    }


    /**
     * Children that are not KeyView, or whose key has no text, are skipped. The key's text, its
     * description and the view's visible text are all set to the same string.
     */
    private fun updateUpperCaseRow(row: ViewGroup, uc: Boolean) {
        val childCount = row.childCount
        for (i in 0 until childCount) {
            val child = row.getChildAt(i)
            if (child != null && child is KeyView) {
                val key = child
                key.key.text?.toString()?.let {
                    val loc = Locale.ROOT
                    val text = if (uc) it.uppercase(loc) else it.lowercase(loc)
                    key.key.text = text
                    key.key.description = text
                    key.text = text
                }
            }
        }
    }

    override fun onFinishInput() {
        // Calling switchUpperCase only when in uppercase leaves the keyboard in lowercase after
        // every input session, with the case key reset as well.
        if (isUpperCase) {
            switchUpperCase()
        }
    }
}
