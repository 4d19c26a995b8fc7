/*
 * A candidate-word text view that shows press and selection feedback. It swaps the background tint
 * and text color between colors remembered from its initial styling.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import androidx.emoji.widget.EmojiAppCompatTextView

import com.example.test.R

class CandidateTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
    EmojiAppCompatTextView(context, attrs, defStyleAttr), IKeyView {
    /**
     * Property initializers run after the superclass constructor, so these fields capture the
     * tints and text colors already applied from XML.
     */
    private var normalBackgroundColor = backgroundTintList
    private var normalTextColor = textColors
    private var selectedTextColor: ColorStateList? = null
    /**
     * Used as the pressed background tint; it is the foreground tint the view had when it was
     * created.
     */
    private var keyPressedColor = foregroundTintList

    /**
     * 候选词序号
     */
    var index = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CandidateTextView)
        selectedTextColor = typedArray.getColorStateList(R.styleable.CandidateTextView_selected_text_color)
        // Recycling releases the TypedArray once its one attribute has been read.
        typedArray.recycle()
    }

    fun setBackgroundColor(color: ColorStateList?) {
        // Because the new color is stored, releasing a later press restores this color rather than
        // the original one.
        normalBackgroundColor = color
        backgroundTintList = normalBackgroundColor
    }


    override fun onKeyPressed(isPressed: Boolean) {
        // A disabled view keeps its current background while pressed.
        if (!isEnabled) return
        backgroundTintList = if (isPressed) keyPressedColor else normalBackgroundColor
    }

    override fun onKeySelected(isSelected: Boolean) {
        setTextColor(if (isSelected) selectedTextColor else normalTextColor)
    }


}
