/*
 * Prepares the digit key area once its views exist by passing each of the five column containers,
 * col_1 through col_5, to calcColumnKeys inherited from KeyAreaLayout.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.evnotec.inputmethod.R

/**
 * 数字键布局
 */
class DigitKeyboardLayout(context: Context, attrs: AttributeSet?, defStyle: Int) :
    KeyAreaLayout(context, attrs, defStyle) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Columns are handled one at a time, in order from col_1 to col_5.
     */
    override fun onViewCreated() {
        val col1 = findViewById<LinearLayout>(R.id.col_1)
        val col2 = findViewById<LinearLayout>(R.id.col_2)
        val col3 = findViewById<LinearLayout>(R.id.col_3)
        val col4 = findViewById<LinearLayout>(R.id.col_4)
        val col5 = findViewById<LinearLayout>(R.id.col_5)
        this.calcColumnKeys(col1)
        this.calcColumnKeys(col2)
        this.calcColumnKeys(col3)
        this.calcColumnKeys(col4)
        this.calcColumnKeys(col5)
    }
}
