/*
 * Builds a four-column keyboard and changes the meaning of three keys as the input state changes.
 * It does this by rewriting each key's code and content description, and sometimes its visible
 * text. onViewCreated finds the keys and puts them in the no-input state. Callers then drive
 * updateAbKeyState and updateCommaAndPeriodKey as input appears or clears.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.GlobalVariables

class BrailleKeyboardLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0,
) : KeyAreaLayout(context, attrs, defStyle) {
    /**
     * These stay null until onViewCreated runs, or if the layout lacks the ids. For a null key,
     * the update methods do nothing.
     */
    private var commaKey: KeyView? = null
    private var periodKey: KeyView? = null
    private var abKey: KeyView? = null

    override fun onViewCreated() {
        val column1LinearLayout = findViewById<LinearLayout>(R.id.column_1)
        val column2LinearLayout = findViewById<LinearLayout>(R.id.column_2)
        val column3LinearLayout = findViewById<LinearLayout>(R.id.column_3)
        val column4LinearLayout = findViewById<LinearLayout>(R.id.column_4)

        calcRowKeys(column1LinearLayout)
        calcRowKeys(column2LinearLayout)
        calcRowKeys(column3LinearLayout)
        calcRowKeys(column4LinearLayout)

        // 逗号、句号键及重输键
        commaKey = findViewById<KeyView>(R.id.py_9_comma)
        periodKey = findViewById<KeyView>(R.id.py_9_period)
        abKey = findViewById<KeyView>(R.id.re_input)

        // Both calls put the keys in their empty-input state, so the layout starts consistent
        // whatever codes the XML gave them.
        updateAbKeyState(false)
        updateCommaAndPeriodKey(false)
    }

    /**
     * With input, the key shows the text held in its own description; without input, its text is
     * set to ab. The code and the text are changed together so that what is announced matches what
     * the key does.
     */
    fun updateAbKeyState(hasInput: Boolean) {
        val aBKey = abKey?.key
        if (aBKey != null) {
            if (hasInput) {
                // 重输
                aBKey.code = 3005
                abKey?.setContentDescription("重输")
                abKey?.setText(aBKey.description)
            } else {
                // 切换到ab键盘
                aBKey.code = 4026
                abKey?.setContentDescription("ab键盘")
                abKey?.setText("ab")
            }
        }
    }

    fun updateCommaAndPeriodKey(hasWord: Boolean) {
        // This setting is read on every call, so a changed setting takes effect the next time this
        // method runs.
        val commaAndPeriodUsePage = GlobalVariables.supportSelCandByCommaAndPeriod(context)
        val commaKeyKey = commaKey?.key
        if (commaKeyKey != null) {
            // When hasWord is true, the visible text is not changed, only the code and content
            // description. For example, with the setting off, the comma key gets code 4002 again
            // but keeps whatever text it last showed.
            if (hasWord) {
                if (commaAndPeriodUsePage) {
                    // 向前选字
                    commaKeyKey.code = 1006
                    commaKey?.setContentDescription("左移")
                } else {
                    // 切换到符号键盘
                    commaKeyKey.code = 4002
                    commaKey?.setContentDescription(context.getString(R.string.keyboard_symbol))
                }
            } else {
                commaKey?.setText("符")
                commaKeyKey.code = 4002
                commaKey?.setContentDescription(context.getString(R.string.keyboard_symbol))
            }
        }
        // The period key follows the same rules as the comma key, handled independently. One key
        // can be updated even if the other was not found.
        val periodKeyKey = periodKey?.key
        if (periodKeyKey != null) {
            if (hasWord) {
                if (commaAndPeriodUsePage) {
                    // 向后选字
                    periodKeyKey.code = 1007
                    periodKey?.setContentDescription("右移")
                } else {
                    // 切换到英文键盘
                    periodKeyKey.code = 4009
                    periodKey?.setContentDescription(context.getString(R.string.keyboard_english))
                }
            } else {
                periodKey?.setText("英")
                periodKeyKey.code = 4009
                periodKey?.setContentDescription(context.getString(R.string.keyboard_english))
            }
        }
    }
}
