package net.evnotec.inputmethod.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that accessibility services announce as a button.
 */
class AccessibilityTextButton(context: Context, attributeSet: AttributeSet?) :
    AppCompatTextView(context, attributeSet) {
    /**
     * Reporting Button's class name makes accessibility services announce this text view as a
     * button rather than as plain text.
     */
    override fun getAccessibilityClassName(): CharSequence {
        return Button::class.java.name
    }
}
