/*
 * Stacks two panels, symbols and a paged list of syllables with at most five per page, and passes
 * touch and hover on the syllables to a KeyProcessor. updateSyllables fills the container with
 * CandidateTextViews for one page and chooses which panel is shown. onTouched hit-tests each event
 * with findTouchedSyllable and updates touch state while moving. On lift it either turns the page
 * or selects and sends a syllable. Both area and the hit tests use window locations, so event
 * coordinates must be in that same window space.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.dpToPx
import net.evnotec.inputmethod.processor.KeyProcessor

class SyllablesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var keyProcessor: KeyProcessor? = null

    val symbolsView = View.inflate(context, R.layout.layout_syllable_symbols, null) as LinearLayout
    val syllables = View.inflate(context, R.layout.layout_syllables, null) as LinearLayout
    val previousOrNextButton = syllables.findViewById<KeyView>(R.id.next_or_previous)
    val syllableContainer = syllables.findViewById<LinearLayout>(R.id.syllable_container)
    val area = Rect()
    /**
     * syllablePage is 1-based and is used with the full list, allSyllables, to pick each page's
     * slice.
     */
    var syllablePage = 1
    private var allSyllables: List<String> = emptyList()
    private var selectedKey: Key? = null

    init {
        addView(syllables)
        addView(symbolsView)

        // The symbols panel starts visible, and onTouched ignores every event while it is.
        symbolsView.visibility = View.VISIBLE
    }

    /**
     *
     * @param event MotionEvent?
     * @return Boolean false表示不是触摸部分，true表示是触摸事件
     */
    fun onTouched(event: MotionEvent?): Boolean {
        // The method returns false when there is no event, the point lies outside area, symbols
        // are shown or there is no processor, so the caller can handle the event itself.
        event ?: return false
        val x = event.x.toInt()
        val y = event.y.toInt()
        if (!area.contains(x, y) || symbolsView.visibility == View.VISIBLE) {
            return false
        }

        val keyProcessor = keyProcessor ?: return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_HOVER_MOVE, MotionEvent.ACTION_HOVER_ENTER -> {
                val key = findTouchedSyllable(x, y)
                val touchKey = keyProcessor.touchKey
                // Touch state is reset and a hover is sent only when the touched key changes.
                // Moving within one syllable sends one hover, and moving off every key resets the
                // state to null without a hover.
                if (key != touchKey) {
                    // 更新touchedKey
                    keyProcessor.resetTouching(key)
                    // 更新选中状态
                    if (key != null) {
                        keyProcessor.sendKeyHoverEnter(this, key)
                    }
                }
            }
            // Lifting or hover-exiting over a syllable selects it and sends it; over the page
            // button it turns the page. Touch state is cleared in every case, even off any key.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_HOVER_EXIT -> {
                val key = findTouchedSyllable(x, y)
                if (key?.code == 3003) {
                    // For example, with 12 syllables, page 2 moves to 3 because 10 < 12, and page
                    // 3 wraps to 1 because 15 >= 12.
                    val next = if (syllablePage * 5 < allSyllables.size) syllablePage + 1 else 1
                    updateSyllables(allSyllables, true, next)
                } else if (key != null) {
                    // 标记选择状态
                    updateSelectedKey(key)
                    // 发送点击事件
                    keyProcessor.onKeyUp(key)
                }
                keyProcessor.resetTouching(null)
            }
            MotionEvent.ACTION_CANCEL -> {
                keyProcessor.resetTouching(null)
            }
        }
        // Once past the checks above, every action returns true, including actions this method
        // does not handle.
        return true
    }

    /**
     * A CandidateTextView yields a new Key with code 2002. A KeyView, such as the page button,
     * yields its own key. Returns null when no syllable, nor the shown page button, contains the
     * point.
     */
    fun findTouchedSyllable(x: Int, y: Int): Key? {
        val syllableContainer = syllableContainer ?: return null
        val tmp = IntArray(2)
        val keyBounds = Rect()
        // The range includes childCount, where getChildAt returns null, so that extra pass tests
        // the page button, but only while it is shown.
        for (i in 0..syllableContainer.childCount) {
            (syllableContainer.getChildAt(i) ?: previousOrNextButton.takeIf { it.isShown })?.also {
                it.getLocationInWindow(tmp)
                keyBounds.set(
                    tmp[0], tmp[1],
                    tmp[0] + it.width, tmp[1] + it.height
                )
                if (keyBounds.contains(x, y)) {
                    val key = Key()
                    key.keyBounds.set(keyBounds)
                    key.keyView = it
                    key.code = 2002
                    if (it is CandidateTextView) {
                        key.index = it.index
                        key.text = it.text
                        key.description = it.contentDescription
                    } else if (it is KeyView) {
                        return it.key
                    }
                    return key
                }
            }
        }
        return null
    }

    /**
     * 获取文字在Talkback中的信息
     * @param syllable CharSequence?
     * @return String
     */
    fun getSyllableDescription(syllable: CharSequence?): String {
        // For null or empty input the result is "". One character is returned as it is, and longer
        // text gets a space after every character, e.g. "ba" becomes "b a ".
        syllable ?: return ""
        if (syllable.isEmpty()) {
            return ""
        }
        if (syllable.length == 1) {
            return syllable.toString()
        }
        val builder = StringBuilder()
        for (i in (syllable.indices)) {
            builder.append(syllable[i])
            builder.append(" ")
        }
        return builder.toString()
    }

    fun updateSyllables(syllableList: List<String>, preserveSelected: Boolean, page: Int = 1) {
        // An empty list shows the symbols panel, unless a selection exists and preserveSelected is
        // true. In both cases the stored list and page stay unchanged.
        if (syllableList.isEmpty()) {
            if (selectedKey == null || !preserveSelected) {
                syllables.visibility = GONE
                symbolsView.visibility = VISIBLE
            }
            return
        }

        // A new list, or a new page, drops the old selection; a new list starts at page 1.
        updateSelectedKey(null)
        syllablePage = page
        allSyllables = syllableList
        syllables.visibility = VISIBLE
        symbolsView.visibility = GONE
        syllableContainer.removeAllViews()
        // INVISIBLE, unlike GONE, keeps the button's space in the layout when there is only one
        // page.
        previousOrNextButton.visibility = if (syllableList.size > 5) VISIBLE else INVISIBLE
        // The page button shows only when there is more than one page, and its code is reset on
        // every update.
        previousOrNextButton.key.code = 3003

        // 每页最多显示5个音节
        val min = Integer.min(5, syllableList.size - (syllablePage - 1) * 5)
        // Each item is a fifth of the container's current height, whatever the number of items on
        // the page.
        val itemHeight = syllableContainer.height / 5
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            itemHeight
        )

        val type = TypedValue()
        // The fun_key_background theme attribute is resolved to a color that becomes every item's
        // background.
        context.theme.resolveAttribute(R.attr.fun_key_background, type, true)
        val bgColor = ColorStateList.valueOf(type.data)

        for (i in 0 until min) {
            val view = View.inflate(context, R.layout.item_candidates_word, null)
            (view as CandidateTextView).apply {
                setBackgroundColor(bgColor)
                ellipsize = TextUtils.TruncateAt.MARQUEE
                textSize = context.dpToPx(4) * 0.9F
                text = syllableList[(syllablePage - 1) * 5 + i]
                // Position in the whole list: page 1 gives 0 to 4, and page 2 gives 5 to 9.
                index = (syllablePage - 1) * 5 + i
                contentDescription = getSyllableDescription(this.text)
            }
            syllableContainer.addView(view, layoutParams)
        }
    }

    fun updateSelectedKey(key: Key?) {
        // The old selection's view is marked unselected before the new one is marked selected;
        // only CandidateTextView keys change their look, and null just clears the selection.
        selectedKey?.keyView?.apply {
            (this as? CandidateTextView)?.onKeySelected(false)
        }
        selectedKey = key
        selectedKey?.keyView?.apply {
            (this as? CandidateTextView)?.onKeySelected(true)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val tmp = IntArray(2)
        // area holds this view's bounds in window coordinates, recomputed on each size change, and
        // onTouched tests events against it.
        getLocationInWindow(tmp)
        area.left = tmp[0]
        area.top = tmp[1]
        area.right = area.left + w
        area.bottom = tmp[1] + h
    }
}
