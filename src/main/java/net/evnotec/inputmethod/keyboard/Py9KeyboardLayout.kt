/*
 * Nine-key pinyin layout that sizes four key columns, plus the symbol column inside its
 * SyllablesView, with calcColumnKeys. It hands its keyProcessor to that view and gives the view
 * the first chance at every touch. updateSyllables passes syllable lists straight through. The
 * other two update methods rewrite the codes, labels and spoken descriptions of the re-input,
 * comma and period keys. onViewCreated puts them into the non-re-input, non-Chinese state.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.GlobalVariables

/**
 * 拼音九键
 */
class Py9KeyboardLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KeyAreaLayout(context, attrs, defStyleAttr) {

    private var syllablesView: SyllablesView? = null
    private var abKey: KeyView? = null
    private var commaKey: KeyView? = null
    private var periodKey: KeyView? = null

    override fun onViewCreated() {
        val column1View = findViewById<LinearLayout>(R.id.column_1)
        val column2View = findViewById<LinearLayout>(R.id.column_2)
        val column3View = findViewById<LinearLayout>(R.id.column_3)
        val column4View = findViewById<LinearLayout>(R.id.column_4)
        calcColumnKeys(column1View)
        calcColumnKeys(column2View)
        calcColumnKeys(column3View)
        calcColumnKeys(column4View)
        syllablesView = findViewById<SyllablesView>(R.id.syllables_view).also { syllablesView ->
            calcColumnKeys(syllablesView.symbolsView)
            // The reference is copied once here; if keyProcessor is replaced later, the syllables
            // view keeps the old one.
            syllablesView.keyProcessor = keyProcessor
        }
        abKey = findViewById(R.id.re_input)
        commaKey = findViewById(R.id.py_9_comma)
        periodKey = findViewById(R.id.py_9_period)
        updateAbKeyState(false)
        updateCommaAndPeriodKey(false, false)
    }

    fun updateSyllables(syllables: List<String>, replaceAll: Boolean) {
        syllablesView?.updateSyllables(syllables, replaceAll)
    }

    /**
     * 更新ab按键的状态
     */
    fun updateAbKeyState(isReinput: Boolean) {
        abKey?.key?.let {
            if (isReinput) {
                it.code = 3005
                abKey?.contentDescription = "重输"
                // Unlike the 26-key layout, this method never sets description, so the label shows
                // whatever description the key already carries.
                abKey?.text = it.description
            } else {
                it.code = 4026
                abKey?.contentDescription = "ab键盘"
                abKey?.text = "ab"
            }
        }
    }

    /**
     * isCandidateMode is never read; only isChinese and the setting decide the codes.
     */
    fun updateCommaAndPeriodKey(isCandidateMode: Boolean, isChinese: Boolean) {
        // The setting is read once per call and used for both keys.
        val supportSelCandByCommaAndPeriod = GlobalVariables.supportSelCandByCommaAndPeriod(context)
        commaKey?.key?.let {
            // For example, Chinese with the setting on gives comma code 1006 ("左移"). Non-Chinese
            // gives "符" with code 4002, whatever the setting.
            if (isChinese) {
                commaKey?.text = "，"
                if (supportSelCandByCommaAndPeriod) {
                    it.code = 1006
                    commaKey?.contentDescription = "左移"
                } else {
                    it.code = 1011
                    commaKey?.contentDescription = "中文逗号"
                }
            } else {
                commaKey?.text = "符"
                it.code = 4002
                commaKey?.contentDescription = context.getString(R.string.keyboard_symbol)
            }

        }
        periodKey?.key?.let {
            if (isChinese) {
                periodKey?.text = "。"
                if (supportSelCandByCommaAndPeriod) {
                    it.code = 1007
                    periodKey?.contentDescription = "右移"
                } else {
                    it.code = 1012
                    periodKey?.contentDescription = "中文句号"
                }
            } else {
                periodKey?.text = "英"
                it.code = 4009
                periodKey?.contentDescription = context.getString(R.string.keyboard_english)
            }
        }
    }

    override fun onTouched(event: MotionEvent?): Boolean {
        // super.onTouched runs only when the syllables view is missing or does not return true.
        return syllablesView?.onTouched(event) == true || super.onTouched(event)
    }
}
