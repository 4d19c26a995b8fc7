/*
 * Lays out a list of text items as candidate views inside a FlexboxLayout, one page at a time, and
 * turns touches or clicks on them into Key objects for the key processor. addItems resets the
 * items and pages and lays out the first page. layoutChildren inflates views for an index range;
 * after a short delay updatePageState works out how many items fit in the visible rows, records
 * that range as a page and enables or disables the previous and next page keys. previousOrNextPage
 * moves through the recorded pages, and lays out a new page from the current end when moving past
 * the last one. Subclasses supply the grid size, key code and layout.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayout
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import kotlin.math.min

/**
 * 包含FlexboxLayout的键盘布局
 */
abstract class FlexboxKeyLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int = 0
) : KeyAreaLayout(context, attrs, defStyleAttr) {

  /**
   * Full item list across all pages; the index stored in each CandidateTextView points into it.
   */
  private val flexboxItems = mutableListOf<CharSequence>()
  /**
   * Range of the page on screen: layoutChildren sets start, and updatePageState sets end once the
   * flex lines are known. previousOrNextPage finds it in pages by value equality.
   */
  private val currentPage = FlexboxPage(0, 0)

  abstract val columnCount: Int

  abstract val rowCount: Int
  /**
   * Pages seen so far, in order of discovery, each a start and end index into flexboxItems; a
   * range is added only if it is not already present.
   */
  var pages = mutableListOf<FlexboxPage>()

  /**
   * Upper bound on items per page, e.g. 4 rows by 8 columns gives 32; fewer may fit when
   * multi-character items grow wider.
   */
  private val pageSize: Int
    get() = rowCount * columnCount

  abstract val flexboxKeyCode: Int

  abstract val flexboxLayout: FlexboxLayout?

  open fun addItems(items: List<CharSequence>) {
    // Pages are cleared with the items because old page bounds would not match the new list.
    flexboxItems.clear()
    pages.clear()
    flexboxItems.addAll(items)
    flexboxLayout?.let { layoutChildren(it) }
  }

  /**
   * Replaces the layout's children with one view per item in [start, min(end, size)). The default
   * end asks for a full pageSize, and updatePageState later trims end to what actually fits.
   */
  fun layoutChildren(
    layout: FlexboxLayout,
    start: Int = 0,
    end: Int = start + pageSize
  ) {
    layout.removeAllViews()
    val layoutParams = FlexboxLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    )
    val margin = context.resources.getDimension(R.dimen.key_margin).toInt()
    layoutParams.setMargins(margin, margin, margin, margin)
    // Height and minimum width split the layout evenly after margins, e.g. height 400, 4 rows and
    // margin 5 give (400 - 40) / 4 = 90.
    layoutParams.height = (layout.height - rowCount * margin * 2) / rowCount
    layoutParams.minWidth = (layout.width - columnCount * margin * 2) / columnCount
    if (!flexGrow()) {
      layoutParams.maxWidth = layoutParams.minWidth
    }
    var i = 0
    val len = min(end, flexboxItems.size)
    for (index in start until len) {
      val view = LayoutInflater.from(context).inflate(childLayoutResId, null, false)
      // In focus mode each view handles its own click; otherwise views are hidden from
      // accessibility and selection goes through onTouched.
      if (GlobalVariables.focusMode) {
        view.setOnClickListener(itemClickedListener)
      } else {
        view.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        view.setOnClickListener(null)
      }
      // 多字符的项拉伸填充,单字符的项不拉伸
      layoutParams.flexGrow = if (flexboxItems[index].length > 1) 1f else 0f
      val candidateTextView = view as CandidateTextView
      candidateTextView.text = flexboxItems[index]
      candidateTextView.index = index
      // Base size 36 scaled by the percentage setting, e.g. 50 gives 18; the emoji layout always
      // uses 20.
      var fontSize = 2f * 18 * GlobalVariables.candidatesTextSizeScale / 100
      if (layout.id == R.id.emojis) {
        fontSize = 20f
      }
      candidateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize)
      if (searchTextValue) {
        candidateTextView.contentDescription = EvnotecIme.instance?.searchValue(
          flexboxItems[index].toString()
        )
      }
      // Each child gets a copy of the shared params, so the flexGrow set for this item is kept.
      layout.addView(view, i++, FlexboxLayout.LayoutParams(layoutParams))
    }
    currentPage.start = start
    // Delayed so the FlexboxLayout has measured its lines before the page range is computed.
    postDelayed({ updatePageState(layout) }, 50)
  }

  open val childLayoutResId: Int
    get() = R.layout.item_more_candidates_word

  open fun flexGrow(): Boolean {
    return true
  }

  var searchTextValue = true

  /**
   * Sums the item counts of the first rowCount flex lines to find where the page ends, stretches
   * lines that are not full, then updates the page keys and records the page.
   */
  fun updatePageState(layout: FlexboxLayout?) {
    if (layout == null) return
    val previousPageView = findViewById<KeyView>(R.id.previous_page)
    val nextPageView = findViewById<KeyView>(R.id.next_page)
    previousPageView?.onKeyPressed(false)
    nextPageView?.onKeyPressed(false)
    val lines = layout.flexLines
    if (lines.isNullOrEmpty()) {
      previousPageView.isEnabled = false
      nextPageView.isEnabled = false
      return
    }
    var indexTo = currentPage.start
    // Only lines that fit on screen count, e.g. start 32 and visible lines of 8, 8 and 6 items
    // give end 54, with the last line stretched.
    for (i in 0 until min(lines.size, rowCount)) {
      val line = lines[i]
      indexTo += line.itemCount
      if (line.itemCount < columnCount) {
        for (index in line.firstIndex until line.firstIndex + line.itemCount) {
          val view = layout.getChildAt(index)
          if (view != null) {
            val params = view.layoutParams
            if (params is FlexboxLayout.LayoutParams) {
              params.flexGrow = 1f
              // Removing and re-adding the view makes the layout apply the changed flexGrow.
              layout.removeViewAt(index)
              layout.addView(view, index, params)
            }
          }
        }
      }
    }
    currentPage.end = indexTo
    // Next stays enabled while items remain after this page; previous while the page does not
    // start at 0.
    nextPageView.isEnabled = currentPage.end < flexboxItems.size
    previousPageView.isEnabled = currentPage.start > 0
    val page = FlexboxPage(currentPage.start, currentPage.end)
    if (!pages.contains(page)) {
      pages.add(page)
    }
  }

  /**
   * Returns false only when the current range is not among the recorded pages. Forward from the
   * last recorded page lays out a fresh page starting at its end; otherwise a neighbouring
   * recorded page is laid out with its known bounds, and going back from the first page does
   * nothing.
   */
  fun previousOrNextPage(isNext: Boolean): Boolean {
    val currentIndex = pages.indexOf(currentPage)
    if (currentIndex < 0) {
      return false
    }
    var index = currentIndex
    if (isNext && index == pages.size - 1) {
      flexboxLayout?.let {
        layoutChildren(it, currentPage.end)
      }
      return true
    } else if (isNext && index < pages.size - 1) {
      index++
    } else if (!isNext && index > 0) {
      index--
    }
    if (index != currentIndex) {
      val page = pages[index]
      flexboxLayout?.let {
        layoutChildren(it, page.start, page.end)
      }
    }
    return true
  }

  override fun onTouched(motionEvent: MotionEvent?): Boolean {
    motionEvent ?: return false
    var yOffset = 0
    when (motionEvent.actionMasked) {
      MotionEvent.ACTION_HOVER_ENTER,
      MotionEvent.ACTION_HOVER_MOVE,
      MotionEvent.ACTION_HOVER_EXIT -> {
        // Hover points are moved up by a quarter of a fifth of the height, e.g. 25 px for height
        // 500.
        yOffset = (height / 5 * 0.25).toInt()
      }
      else -> {
      }
    }
    val x = motionEvent.x.toInt()
    val y = (motionEvent.y - yOffset).toInt()
    // Points outside flexboxLayoutBounds go to the parent class.
    if (flexboxLayoutBounds.contains(x, y)) {
      val keyProcessor = keyProcessor ?: return false
      when (motionEvent.actionMasked) {
        MotionEvent.ACTION_DOWN,
        MotionEvent.ACTION_HOVER_ENTER,
        MotionEvent.ACTION_HOVER_MOVE,
        MotionEvent.ACTION_MOVE -> {
          val key = findTouchedCandidates(x, y)
          // Hover enter is sent only when the hit key differs from the processor's current touch
          // key.
          if (key != keyProcessor.touchKey) {
            keyProcessor.resetTouching(key)
            if (key != null) {
              keyProcessor.sendKeyHoverEnter(this, key)
            }
          }
          return true
        }
        MotionEvent.ACTION_HOVER_EXIT,
        MotionEvent.ACTION_UP -> {
          val key = findTouchedCandidates(x, y)
          // Lifting or leaving over a candidate commits it; touch state is cleared in either case.
          if (key != null) {
            keyProcessor.onKeyUp(key)
          }
          keyProcessor.resetTouching(null)
          return true
        }
        MotionEvent.ACTION_CANCEL -> {
          keyProcessor.resetTouching(null)
          return true
        }
        else -> return true
      }
    }
    return super.onTouched(motionEvent)
  }

  val flexboxLayoutBounds: Rect = Rect()

  /**
   * Hit-tests children in window coordinates and builds a Key with flexboxKeyCode plus, for
   * candidate views, the item index, text and description; returns null if there is no layout or
   * no child contains the point.
   */
  fun findTouchedCandidates(x: Int, y: Int): Key? {
    val layout = flexboxLayout ?: return null
    val location = IntArray(2)
    val bounds = Rect()
    for (i in 0 until layout.childCount) {
      val view = layout.getChildAt(i) ?: continue
      view.getLocationInWindow(location)
      // Rect's set operator fills left, top, right and bottom from the view's window position and
      // size.
      bounds[location[0], location[1], location[0] + view.width] = location[1] + view.height
      if (bounds.contains(x, y)) {
        val key = Key()
        key.keyBounds.set(bounds)
        key.keyView = view
        key.code = flexboxKeyCode
        if (view is CandidateTextView) {
          key.index = view.index
          key.text = view.text
          key.description = view.contentDescription
        }
        return key
      }
    }
    return null
  }

  /**
   * Used only in focus mode; builds the same Key as findTouchedCandidates from the clicked view
   * and sends it straight to onKeyUp.
   */
  private val itemClickedListener = View.OnClickListener { v: View ->
    val location = IntArray(2)
    val bounds = Rect()
    v.getLocationInWindow(location)
    bounds[location[0], location[1], location[0] + v.width] = location[1] + v.height
    val key = Key()
    key.keyBounds.set(bounds)
    key.keyView = v
    key.code = flexboxKeyCode
    if (v is CandidateTextView) {
      key.index = v.index
      key.text = v.text
      key.description = v.contentDescription
    }
    keyProcessor?.onKeyUp(key)
  }

  /**
   * Page range compared by value, so pages.contains and indexOf match the mutable currentPage by
   * start and end.
   */
  class FlexboxPage(
    var start: Int,
    var end: Int
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      other as FlexboxPage
      if (start != other.start) return false
      if (end != other.end) return false
      return true
    }

    override fun hashCode(): Int {
      var result = start
      result = 31 * result + end
      return result
    }

    override fun toString(): String {
      return "FlexboxPage(start=$start, end=$end)"
    }
  }
}
