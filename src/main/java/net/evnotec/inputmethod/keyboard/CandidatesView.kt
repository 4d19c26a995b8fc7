/*
 * Shows the composing input above either a toolbar or a row of candidate words, and turns touches,
 * hovers and next/previous moves into calls on a KeyProcessor. updateCandidates replaces the list
 * and lays out the first page. layoutPage fills one page by measured width, and
 * selectNextOrPreviousCandidate pages forward or back by pushing and popping page starts.
 * layoutPage highlights whichever word matches SelectedCandidateManager.selectedPosition. Touch
 * handling compares the event's x and y with window bounds, and a key fires on release only when
 * it is the key the processor is tracking.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.processor.KeyProcessor
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

/**
 * 候选区：上方显示组合的拼音，下方在无输入时显示工具栏，有候选时显示候选词。
 * 选中的候选序号保存在 SelectedCandidateManager 中。
 */
class CandidatesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * While this is null, onTouched returns false and candidate clicks do nothing.
     */
    var keyProcessor: KeyProcessor? = null

    val inputCharsView: TextView
    val toolBarView: ViewGroup
    val linearCandidatesView: ViewGroup
    private val candidateWords: LinearLayout
    private val moreKey: KeyView

    private val candidates = ArrayList<String>()
    /** 当前页第一个候选的序号 */
    private var pageStart = 0
    /** 当前页显示的候选个数 */
    private var pageCount = 0
    /**
     * Stack of the start indexes of earlier pages, so paging back returns to the same page
     * boundaries that paging forward produced, even though page sizes vary.
     */
    private val pageStarts = ArrayList<Int>()

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.layout_candidates, this)
        inputCharsView = findViewById<TextView>(R.id.input_chars)
        toolBarView = findViewById<ViewGroup>(R.id.toolbar)
        linearCandidatesView = findViewById<ViewGroup>(R.id.linear_candidates)
        candidateWords = findViewById<LinearLayout>(R.id.candidate_words)
        moreKey = findViewById<KeyView>(R.id.more_candidates)
    }

    /**
     * 按设置显示选中的工具，并按设置的顺序排列；首尾的菜单键和隐藏键固定显示
     */
    fun updateToolbar() {
        val sp = SharedPreferencesUtils.getSharedPreferences(context)
        // Comma-separated key codes of the tools to show; empty entries are dropped, so an empty
        // setting hides every middle tool.
        val selected = (sp.getString(
            context.getString(R.string.pref_selected_toolbar_key),
            context.getString(R.string.pref_selected_toolbar_default)
        ) ?: "").split(",").filter { it.isNotEmpty() }
        // Ordered key codes; a tool's position in this list decides its place on the toolbar.
        val sequence = (sp.getString(
            context.getString(R.string.pref_toolbar_sequence_key),
            context.getString(R.string.pref_toolbar_sequence_default)
        ) ?: "").split(",")
        val count = toolBarView.childCount
        // With fewer than three children there are no middle tools to reorder.
        if (count < 3) return
        val first = toolBarView.getChildAt(0)
        val last = toolBarView.getChildAt(count - 1)
        val tools = (1 until count - 1).map { toolBarView.getChildAt(it) as KeyView }
            .sortedBy { tool ->
                val index = sequence.indexOf(tool.key.code.toString())
                // Tools that are missing from the sequence sort last, and sortedBy is stable, so
                // they keep their current order; for example the sequence "3,1" gives tool 3, then
                // tool 1, then the rest.
                if (index < 0) Int.MAX_VALUE else index
            }
        // All children are removed and added back in sorted order, with the first and last
        // children kept at the two ends.
        toolBarView.removeAllViews()
        toolBarView.addView(first)
        tools.forEach { tool ->
            tool.visibility = if (tool.key.code.toString() in selected) View.VISIBLE else View.GONE
            toolBarView.addView(tool)
        }
        toolBarView.addView(last)
    }

    fun updateCandidates(input: String?, words: List<String>, layoutMoreLabels: Boolean) {
        inputCharsView.text = input ?: ""
        candidates.clear()
        candidates.addAll(words)
        pageStarts.clear()
        // A new list always starts with the first word selected, or with -1 when there are no
        // words.
        SelectedCandidateManager.selectedPosition = if (candidates.isEmpty()) -1 else 0
        // The candidate row is also shown when there are no words but input exists, so the typed
        // letters stay visible.
        val showCandidates = candidates.isNotEmpty() || !input.isNullOrEmpty()
        linearCandidatesView.visibility = if (showCandidates) View.VISIBLE else View.INVISIBLE
        // INVISIBLE keeps each area's layout space while it is hidden.
        toolBarView.visibility = if (showCandidates) View.INVISIBLE else View.VISIBLE
        // This has to run before moreKey is set, because the pageCount it fills decides whether
        // words are left over; for example, with 12 words and 5 on the first page, the more key
        // shows when layoutMoreLabels is true.
        layoutPage(0)
        moreKey.visibility = if (layoutMoreLabels && candidates.size > pageCount) View.VISIBLE else View.GONE
    }

    /**
     * 从 start 开始放入当前宽度能放下的候选词；未测量时每页放 5 个
     */
    private fun layoutPage(start: Int) {
        candidateWords.removeAllViews()
        pageStart = start
        pageCount = 0
        // 右侧留出“更多”键的宽度
        val available = if (linearCandidatesView.width > 0) linearCandidatesView.width - moreKey.layoutParams.width else 0
        // Running width of the words placed so far on this page.
        var used = 0
        for (i in start until candidates.size) {
            val view = View.inflate(context, R.layout.item_candidates_word, null) as CandidateTextView
            view.text = candidates[i]
            view.index = i
            view.contentDescription = candidates[i]
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            val width = view.measuredWidth
            // The first word always goes in, even when it is too wide. After that the page stops
            // once the running width would exceed the space, or at five words while the row is
            // unmeasured (available is 0). For example, with 300 available and widths 120, 100 and
            // 90, the third word would reach 310, so the page holds two.
            if (pageCount > 0 && (if (available > 0) used + width > available else pageCount >= 5)) break
            used += width
            // Only in focus mode does each word become a clickable, accessible view; otherwise it
            // is hidden from accessibility and taps reach it through onTouched.
            if (GlobalVariables.focusMode) {
                view.setOnClickListener { keyProcessor?.onKeyUp(candidateKey(view)) }
            } else {
                view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            candidateWords.addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
            // A word is highlighted only when its overall index equals the shared selection.
            view.onKeySelected(i == SelectedCandidateManager.selectedPosition)
            pageCount++
        }
    }

    /**
     * 向前或向后移动选中的候选，超出当前页时翻页；没有候选或已到两端时返回 false
     */
    fun selectNextOrPreviousCandidate(isNext: Boolean): Boolean {
        if (candidates.isEmpty()) return false
        val position = SelectedCandidateManager.selectedPosition + if (isNext) 1 else -1
        // Moving past either end leaves the selection unchanged and returns false.
        if (position < 0 || position >= candidates.size) return false
        SelectedCandidateManager.selectedPosition = position
        // Stepping past the last word of the page pushes the current start and lays out a new page
        // that begins at that word.
        if (position >= pageStart + pageCount) {
            pageStarts.add(pageStart)
            layoutPage(position)
        } else if (position < pageStart) {
            // Stepping before the page pops the previous start; an empty stack falls back to page
            // 0.
            layoutPage(if (pageStarts.isEmpty()) 0 else pageStarts.removeAt(pageStarts.size - 1))
        } else {
            // Within the same page only the highlights change, without a new layout.
            for (i in 0 until candidateWords.childCount) {
                (candidateWords.getChildAt(i) as CandidateTextView).let { it.onKeySelected(it.index == position) }
            }
        }
        KeyProcessor.sendHoverEvent(this, candidates[position])
        return true
    }

    private fun candidateKey(view: CandidateTextView): Key {
        // The bounds are in window coordinates, the same frame that findTouchedKey and onTouched
        // compare against.
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return Key().apply {
            keyBounds.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
            keyView = view
            // Every candidate gets code 2001; index tells which word was chosen.
            code = 2001
            index = view.index
            text = view.text
            description = view.contentDescription
        }
    }

    private fun findTouchedKey(x: Int, y: Int): Key? {
        val location = IntArray(2)
        val bounds = Rect()
        val views = ArrayList<View>()
        // Only the visible area is searched: either the toolbar's children, or the page's words
        // plus the more key.
        if (toolBarView.visibility == View.VISIBLE) {
            for (i in 0 until toolBarView.childCount) views.add(toolBarView.getChildAt(i))
        } else {
            for (i in 0 until candidateWords.childCount) views.add(candidateWords.getChildAt(i))
            views.add(moreKey)
        }
        for (view in views) {
            // Hidden tools and a GONE more key are skipped, so they cannot be hit.
            if (view.visibility != View.VISIBLE) continue
            view.getLocationInWindow(location)
            bounds.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
            if (bounds.contains(x, y)) {
                // Any child that is not a candidate is cast to KeyView, so the toolbar and the
                // more key must hold only KeyViews.
                return if (view is CandidateTextView) candidateKey(view) else (view as KeyView).key
            }
        }
        return null
    }

    /**
     * 处理落在候选区内的触摸，返回 true 表示已消费
     */
    fun onTouched(event: MotionEvent): Boolean {
        val location = IntArray(2)
        getLocationInWindow(location)
        val x = event.x.toInt()
        val y = event.y.toInt()
        // A touch outside this view returns false and is left unconsumed.
        if (!Rect(location[0], location[1], location[0] + width, location[1] + height).contains(x, y)) {
            return false
        }
        // Without a processor the touch is not consumed.
        val keyProcessor = keyProcessor ?: return false
        val key = findTouchedKey(x, y)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_HOVER_MOVE -> {
                // Tracking is reset and a hover enter is sent only when the finger reaches a
                // different key or moves from a key to empty space (null).
                if (key != keyProcessor.touchKey) {
                    keyProcessor.resetTouching(key)
                    if (key != null) keyProcessor.sendKeyHoverEnter(this, key)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_HOVER_EXIT -> {
                val touching = keyProcessor.touchKey
                keyProcessor.resetTouching(null)
                // The key fires only if the release lands on the key being tracked; sliding off it
                // beforehand cancels the press.
                if (key != null && key == touching) {
                    keyProcessor.onKeyUp(key)
                }
            }

            // Cancel only clears tracking; no key fires.
            MotionEvent.ACTION_CANCEL -> keyProcessor.resetTouching(null)
        }
        // Every handled touch inside the view is consumed, even one on empty space.
        return true
    }
}
