/*
 * Pinyin 26-key layout that, once its views exist, sizes the keys of four rows with calcRowKeys
 * and keeps three keys whose codes and labels change at runtime. updateAbKeyState toggles one key
 * between code 1005 and code 4026. updateCommaAndPeriodKey switches comma and period between code
 * pairs, but only while the GlobalVariables setting allows it. onViewCreated puts both into their
 * false state.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.GlobalVariables

/**
 * 拼音26键键盘
 */
class Py26KeyboardLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KeyAreaLayout(context, attrs, defStyleAttr) {

    private var abKey: KeyView? = null
    private var commaKey: KeyView? = null
    private var periodKey: KeyView? = null

    override fun onViewCreated() {
        val row1View = findViewById<LinearLayout>(R.id.row_1)
        val row2View = findViewById<LinearLayout>(R.id.row_2)
        val row3View = findViewById<LinearLayout>(R.id.row_3)
        val row4View = findViewById<LinearLayout>(R.id.row_4)
        calcRowKeys(row1View)
        calcRowKeys(row2View)
        calcRowKeys(row3View)
        calcRowKeys(row4View)
        abKey = findViewById(R.id.key_ab)
        commaKey = findViewById(R.id.key_comma)
        periodKey = findViewById(R.id.key_period)
        // The key fields must be looked up before these calls; otherwise the safe calls turn both
        // updates into no-ops.
        updateAbKeyState(false)
        updateCommaAndPeriodKey(false)
    }

    /**
     * 更新ab按键的状态
     */
    fun updateAbKeyState(isSegmentMode: Boolean) {
        abKey?.key?.let {
            if (isSegmentMode) {
                it.code = 1005
                it.description = "分词"
                // The label takes the description set just above, so segment mode shows "分词" while
                // the other mode shows the shorter "ab".
                abKey?.text = it.description
                abKey?.contentDescription = "分词"
            } else {
                it.code = 4026
                it.description = "ab键盘"
                abKey?.text = "ab"
                abKey?.contentDescription = "ab键盘"
            }
        }
    }

    fun updateCommaAndPeriodKey(isCandidateMode: Boolean) {
        // With the setting off, the codes are not touched at all, so the keys keep whatever codes
        // they already carried.
        if (!GlobalVariables.supportSelCandByCommaAndPeriod(context)) {
            return
        }
        commaKey?.key?.let {
            if (isCandidateMode) {
                it.code = 1006
                commaKey?.contentDescription = "左移"
            } else {
                it.code = 1011
                commaKey?.contentDescription = "中文逗号"
            }
        }
        periodKey?.key?.let {
            if (isCandidateMode) {
                it.code = 1007
                periodKey?.contentDescription = "右移"
            } else {
                it.code = 1012
                periodKey?.contentDescription = "中文句号"
            }
        }
    }

}
