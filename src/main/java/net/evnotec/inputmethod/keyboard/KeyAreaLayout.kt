/*
 * KeyAreaLayout is the abstract root view of the key area and maps raw touch and hover events to
 * Key objects and then to a KeyProcessor. After the first layout pass, the subclass builds its
 * keys in onViewCreated and the candidate toolbar and list are registered as rows. Rows and
 * columns store window-coordinate spans, and hit-testing checks rows first, then columns.
 * onTouched sends a hover when the pointer reaches a new key and fires onKeyUp only when the
 * finger lifts on the key it was tracking. A second finger ends the first key and marks it
 * invalid, so its later lift fires nothing.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import com.evnotec.inputmethod.R

import java.util.ArrayList

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.processor.InputProcessor
import net.evnotec.inputmethod.processor.KeyProcessor

/**
 * 键区的顶层 View
 */
abstract class KeyAreaLayout : LinearLayout {

    var enterKeyDesc: CharSequence? = null

    private var adjustHeight = 0

    var candidatesView: CandidatesView? = null

    abstract fun onViewCreated()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The listener removes itself, so onViewCreated and the candidate rows are set up only once;
     * if it stayed attached, each later layout would append duplicate rows.
     */
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            onViewCreated()
            calcCandidatesView()
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    init {
        // Registered at construction so it first fires once children have real positions and sizes
        // for getLocationInWindow.
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun setEnterKeyDescription(description: CharSequence?) {
        enterKeyDesc = description
    }

    private val inputArea = Rect()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val intArray = IntArray(2)
        // inputArea is the view's rectangle in the window; for example, a view at (0,800) with
        // w=1080 and h=600 gives (0,800,1080,1400).
        getLocationInWindow(intArray)
        inputArea.left = intArray[0]
        inputArea.top = intArray[1]
        inputArea.right = inputArea.left + w
        inputArea.bottom = inputArea.top + h
    }

    fun updateToolbarState() {
        candidatesView?.updateToolbar()
    }

    /**
     * The toolbar and the linear candidate list each become their own row, measured at their
     * current window position.
     */
    fun calcCandidatesView() {
        candidatesView?.toolBarView?.let {
            calcRowKeys(it)
        }

        candidatesView?.linearCandidatesView?.let {
            calcRowKeys(it)
        }

        adjustHeight = candidatesView?.inputCharsView?.height ?: 0

        updateToolbarState()

    }

    /**
     * Nested key views are flattened into one RowKeys whose vertical span is from the view's
     * window top to top plus height; keys inside it are then matched only by their horizontal
     * bounds.
     */
    fun calcRowKeys(rowView: ViewGroup) {
        val rowKeys = RowKeys()
        addRowKeys(rowView, rowKeys)
        val arr = IntArray(2)
        rowView.getLocationInWindow(arr)
        rowKeys.top = arr[1]
        rowKeys.bottom = arr[1] + rowView.height
        rows.add(rowKeys)
    }

    /**
     * Outside focus mode, key views are hidden from accessibility and lose their click listener,
     * so input arrives only through onTouched; in focus mode clicks go to keyClickedListener.
     */
    fun addRowKeys(rowView: ViewGroup, rowKeys: RowKeys) {
        for (i in 0 until rowView.childCount) {
            val child = rowView.getChildAt(i)
            if (child is KeyView) {
                if (!GlobalVariables.focusMode) {
                    child.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    child.setOnClickListener(null)
                } else {
                    child.setOnClickListener(keyClickedListener)
                }
                child.keyProcessor = keyProcessor
                rowKeys.keys.add(child.key)
            } else if (child is ViewGroup) {
                addRowKeys(child, rowKeys)
            }
        }
    }

    val rows = ArrayList<RowKeys>()
    /**
     * Direct key views form one column with a horizontal span, while nested ViewGroups are
     * registered as separate rows instead of joining the column.
     */
    fun calcColumnKeys(rowView: ViewGroup) {
        val columnKeys = ColumnKeys()
        for (i in 0 until rowView.childCount) {
            val child = rowView.getChildAt(i)
            if (child is KeyView) {
                if (!GlobalVariables.focusMode) {
                    child.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    child.setOnClickListener(null)
                } else {
                    child.setOnClickListener(keyClickedListener)
                }
                child.keyProcessor = keyProcessor
                setContentDescription(child)
                columnKeys.keys.add(child.key)
            } else if (child is ViewGroup) {
                calcRowKeys(child)
            }
        }
        val arr = IntArray(2)
        rowView.getLocationInWindow(arr)
        columnKeys.left = arr[0]
        columnKeys.right = arr[0] + rowView.width
        columns.add(columnKeys)
    }

    val columns = ArrayList<ColumnKeys>()

    /**
     * The key whose touch was ended by a second finger; its later moves and lift are ignored until
     * ACTION_UP, ACTION_CANCEL or a touch outside the area clears it.
     */
    private var invalidTouchKey: Key? = null

    var keyProcessor: KeyProcessor? = null

    override fun onHoverEvent(event: MotionEvent?): Boolean {
        return super.onHoverEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return onTouched(event)
    }

    open fun onTouched(event: MotionEvent?): Boolean {
        val touchX = event?.x?.toInt() ?: return false
        val touchY = event.y.toInt()
        val logStatement = StringBuilder()
        logStatement.append("action -> ").append(MotionEvent.actionToString(event.actionMasked)).append(" (${touchX},${touchY}) ")
        // A touch outside the area clears the processor's touch state and, on lift, the invalid
        // key, so the next gesture starts clean.
        if (!inputArea.contains(touchX, touchY)) {
            logStatement.append("touch outside area,${inputArea}")
            keyProcessor?.resetTouching()
            if (event.actionMasked == MotionEvent.ACTION_UP) invalidTouchKey = null
            return false
        }

        // The candidates view gets the event first; if it takes the event, keys are not checked.
        if (candidatesView?.onTouched(event)==true) {
            logStatement.append("consume by candidates view")
            if (event.actionMasked == MotionEvent.ACTION_UP) invalidTouchKey = null
            return false
        }
        val key = findTouchingKey(touchX, touchY) ?: run {
            logStatement.append("touching null")
            keyProcessor?.resetTouching()
            if (event.actionMasked == MotionEvent.ACTION_UP) invalidTouchKey = null
            return false
        }

        logStatement.append("touching ${key.text ?: key.description},${key.keyBounds.toShortString()}")
        // 根据事件类型进行处理
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                // 触到新的按键时，发送悬停事件并重置 keyProcessor 的状态
                if (key == keyProcessor?.touchKey || invalidTouchKey == key) {
                    logStatement.clear()
                } else {
                    keyProcessor?.sendKeyHoverEnter(this, key)
                    keyProcessor?.resetTouching(key, touch = true)
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                keyProcessor?.resetTouching(null)
                invalidTouchKey = null
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // 第二个手指按下，结束上一个手指的按键，并将其记为无效按键
                val secondKey = findTouchingKey(event.getX(1).toInt(), event.getY(1).toInt()) ?: return false
                val trackedKey = if(key==keyProcessor?.touchKey) {
                    key
                } else if (secondKey==keyProcessor?.touchKey) {
                    secondKey
                } else null

                if (key==secondKey){
                    return  true
                }
                trackedKey?.let {
                    keyProcessor?.onKeyUp(it)
                }

                keyProcessor?.sendKeyHoverEnter(this, if(trackedKey!=secondKey) secondKey else key)
                keyProcessor?.resetTouching(if(trackedKey!=secondKey) secondKey else key)
                invalidTouchKey = trackedKey
            }

            MotionEvent.ACTION_HOVER_MOVE,
            MotionEvent.ACTION_HOVER_ENTER-> {
                // Hover events come from touch exploration; unlike the touch path, tracking is
                // reset before the hover is sent.
                if (key == keyProcessor?.touchKey) {
                    logStatement.clear()
                }else {
                    // 不是同一个 Key ，认为是滑动手势，重置 keyProcessor 的状态
                    keyProcessor?.resetTouching(key)
                    keyProcessor?.sendKeyHoverEnter(this, key)
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_HOVER_EXIT -> {
                // The snapshot is taken before resetTouching so the comparison below uses the key
                // that was tracked; since equals ignores the view, the copy can match the live
                // key.
                val keyUp = Key.obtain(keyProcessor?.touchKey)
                // 手指抬起，释放触控区域的焦点
                keyProcessor?.resetTouching()
                // onKeyUp fires only if the lift is on the tracked key and that key was not
                // invalidated; lifting on a different key fires nothing.
                if(key!=invalidTouchKey&&keyUp==key){
                    keyProcessor?.onKeyUp(key)
                }
                invalidTouchKey = null
            }
        }
        return true
    }

    fun findTouchingKey(x: Int, y: Int): Key? {
        // Rows are tried first, so a key found in a row wins over any column at the same point.
        val keyOnRow = findByRow(y, x)
        if (keyOnRow != null)
            return keyOnRow
        return findByColumn(x, y)
    }

    fun findByColumn(x: Int, y: Int): Key? {
        // Column spans are half-open at the right, and key bounds match y only in (top, bottom]:
        // for top 100 and bottom 200, y=100 misses and y=200 hits. The first visible match in
        // insertion order is used.
        val column = columns.firstOrNull {
            x in it.left until it.right
        } ?: return null
        return column.keys.firstOrNull {
            y <= it.keyBounds.bottom && y > it.keyBounds.top && it.isVisible()
        }
    }

    fun findByRow(y: Int, x: Int): Key? {
        // Same rule with axes swapped: the row span excludes its bottom, and a key matches x only
        // in (left, right].
        val row = rows.firstOrNull {
            y in it.top until it.bottom
        } ?: return null
        return row.keys.firstOrNull {
            x <= it.keyBounds.right && x > it.keyBounds.left && it.isVisible()
        }
    }


    /**
     * In focus mode a click fires onKeyUp directly, without touch tracking or invalid-key checks.
     */
    private val keyClickedListener = OnClickListener { v ->
        if (v is KeyView) {
            keyProcessor?.onKeyUp(v.key)
        }
    }

    /**
     * 设置回车键的描述，描述内容基于当前输入法的类型
     * @see [EditorInfo.imeOptions]中的输入法类型
     */
    open fun updateImeOptionsDescription(info: EditorInfo?, inputProcessor: InputProcessor) {
        // The description is reset to the default return label first, so a label from an earlier
        // editor does not linger; null info keeps that default and attaches no delegate.
        val key = findViewById<KeyView>(R.id.ime_options) ?: return
        key.key.description = context.getString(R.string.key_return)
        info ?: return
        // 先检查自定义回车键名称
        val actionLabel = info.actionLabel
        // An actionLabel wins. Otherwise the masked action is used unless IME_FLAG_NO_ENTER_ACTION
        // is set or the action is NONE; IME_ACTION_SEARCH combined with that flag keeps the
        // default label.
        if (!actionLabel.isNullOrEmpty()) {
            key.key.description = actionLabel
        } else if (info.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION == 0 && info.imeOptions and EditorInfo.IME_MASK_ACTION != EditorInfo.IME_ACTION_NONE) {
            key.key.description = when (info.imeOptions and EditorInfo.IME_MASK_ACTION) {
                EditorInfo.IME_ACTION_GO -> context.getString(R.string.ime_action_go)
                EditorInfo.IME_ACTION_DONE -> context.getString(R.string.ime_action_done)
                EditorInfo.IME_ACTION_NEXT -> context.getString(R.string.ime_action_next)
                EditorInfo.IME_ACTION_PREVIOUS -> context.getString(R.string.ime_action_previous)
                EditorInfo.IME_ACTION_SEARCH -> context.getString(R.string.ime_action_search)
                EditorInfo.IME_ACTION_SEND -> context.getString(R.string.ime_action_send)
                // 添加一个默认值
                else -> context.getString(R.string.key_return)
            }
        }
        key.contentDescription = key.key.description
        // inputProcessor.inputString is read on every accessibility query, so while text is being
        // composed the key is announced with the commit string instead.
        key.setAccessibilityDelegate(object : AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                if (inputProcessor.inputString.isNotEmpty()) {
                    info.contentDescription = host.context.getString(R.string.commit_char)
                } else {
                    info.contentDescription = key.key.description
                }
            }
        })
    }

    private fun setContentDescription(v: KeyView) {
        // Only codes '2' through '9' are relabeled. The read mode is matched against string
        // resources: the number setting uses the view's content description, letter uses its text,
        // and number-letter joins both; any other value sets an empty description.
        if (v.key.code <= '9'.code && v.key.code >= '2'.code) {
            var readMode = GlobalVariables.pin9ReadMode
            if (readMode == v.context.getString(R.string.tts_pin9_read_num_value)) readMode = v.getContentDescription() as String
            else if (readMode == v.context.getString(R.string.tts_pin9_read_letter_value)) readMode = v.text.toString()
            else if (readMode == v.context.getString(R.string.tts_pin9_read_num_letter_value)) readMode = v.getContentDescription() as String + v.text
            else readMode = ""
            v.contentDescription = readMode
        }
    }

    /**
     * Does nothing by default; subclasses may override it to react when input ends.
     */
    open fun onFinishInput() {
    }
}
