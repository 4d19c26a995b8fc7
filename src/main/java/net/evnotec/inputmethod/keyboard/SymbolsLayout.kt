/*
 * Builds and switches the symbol panels of a keyboard view. setSymbolPanel fills the flexbox with
 * a fixed symbol set or the user's recent-symbols list, then highlights the matching tab key in
 * row_1. onViewCreated binds the flexbox and records its bounds before sizing rows 1 and 2. The
 * companion stores the recent list in shared preferences as one space-separated string.
 * onFinishInput resets the shared panelType, the lock key and the global lock flag.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import com.google.android.flexbox.FlexboxLayout
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

class SymbolsLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    @AttrRes defStyleAttr: Int = 0
) : FlexboxKeyLayout(context, attributeSet, defStyleAttr) {
    override val columnCount = 5
    override val rowCount = 4
    override val flexboxKeyCode = -1
    override lateinit var flexboxLayout: FlexboxLayout
    /**
     * The panel currently shown. The early return in setSymbolPanel compares against it, and
     * onFinishInput resets it to 0.
     */
    var panelType = 0

    fun setSymbolPanel(panelType: Int) {
        // Skips rebuilding when the requested panel is already shown.
        if (this.panelType == panelType) return
        this.panelType = panelType
        when (panelType) {
            // Chinese punctuation
            2 -> {
                addItems("\uff0c \u3002 \uff1f \uff01 \uff1a \uff1b \u2026\u2026 ~ \uff08 \uff09 \u3001 \u201c \u201d \u2014 \u2014\u2014 \u00b7 \u2018 \u2019 \u3010 \u3011 \u300a \u300b # @ & \uffe5 % \uff0f \uff3c * - + \uff5b \uff5d ^ | \uffe1 \uffe0 \uff1c \uff1e \u3016 \u3017 \u3014 \u3015 \uff3b \uff3d \u300e \u300f \u300c \u300d \ufe42 \ufe41".split(" ".toRegex()))
            }
            // English punctuation
            3 -> {
                addItems(", . ? ! : ; \u2026 ~ _ @ \" ' | - / \\ < > [ ] ( ) { } ` * + = % & # $ \uffe1 \uffe0 \u20ac".split(" ".toRegex()))
            }
            // Internet address fragments
            4 -> {
                addItems(". / www. .cn .com .net .com.cn .org .edu .gov .info http:// https:// wap. bbs. @qq.com @163.com @126.com @gmail.com @yahoo.com @sina.com @sohu.com @foxmail.com @hotmail.com @189.cn".split(" ".toRegex()))
            }
            // Maths and unit symbols
            6 -> {
                addItems("= \u2260 \u2248 \u00b1 + - \u00d7 \u00f7 > < \u2265 \u2264 \u2266 \u2267 / \u221a % \u2030 \u03c0 \u00b3\u221a \u2103 \u2109 \u338e \u338f \u339c \u339d \u339e \u33a1 m\u00b3 \uff3e \u2032 \u221e \u33d2 \u33d1 \u33d5 \u2211 \u2208 \u2261 \u22a5 \u220f := \u00ac \u2295 \u03a8 f' \u2225 \u226e \u226f \u221d \u2220 \u223d \u224c \u2235 \u2234 \u222b \u222c \u222d \u222f \u2230 \u222e \u2227 \u2228 \u2229 \u222a \u2312 \u25b3 \u00bd \u2153 \u00bc \u215b \u00be \u215c \u2105 \u2252 \u2282 \u2283 \u2286 \u2287 \u2203 \u2205 \u2299 \u2209 \u21d2 \u21d4 \u2202 \u2200 \u03bcm mol ml lim sin cos tan cot sec csc".split(" ".toRegex()))
            }
            // Special symbols, numerals and currencies
            7 -> {
                addItems("\u25cb \u25c7 \u25a1 \u2662 \u25a0 \u25c6 \u25cf \u2661 \u2664 \u2667 \u2606 \u2605 \u25b3 \u25bd \u25b2 \u25bc \u265b \u2718 \u2191 \u2190 \u2193 \u2192 \u261c \u261e \u2121 \u56cd \ufe4d \u2669 \u266a \u266c \u266b \u00b6 \u2016 \u25ce \u2299 \u0398 \u03a8 \u00a4 \uffe5 \uff04 $ \uffe1 \u00a3 \u20ac \u2460 \u2461 \u2462 \u2463 \u2464 \u2465 \u2466 \u2467 \u2468 \u2469 \u2160 \u2161 \u2162 \u2163 \u2164 \u2165 \u2166 \u2167 \u2168 \u2169 \u216a \u216b \u58f9 \u8d30 \u53c1 \u8086 \u4f0d \u9646 \u67d2 \u634c \u7396 \u62fe \u4f70 \u4edf \u842c \u5104".split(" ".toRegex()))
            }
            // Common symbols
            else -> {
                val symbols = getCommonSymbols(context)
                addItems(symbols)
                // Any value not listed above, 0 included, loads the common list and is stored as
                // 1. A later request for 1 then hits the early return, while a request for 0
                // rebuilds again.
                this.panelType = 1
            }
        }
        findViewById<ViewGroup>(R.id.row_1)?.let {
            setSelected(panelType, it)
        }
    }

    /**
     * Clears the highlight on each IKeyView child of the row, then highlights the tab for
     * panelType. Values other than 2, 3, 4, 6 and 7 select the common tab. Children that are not
     * IKeyView are skipped by the safe cast.
     */
    fun setSelected(panelType: Int, row1: ViewGroup) {
        for (index in 0 until row1.childCount) {
            (row1.getChildAt(index) as? IKeyView)?.onKeySelected(false)
        }
        val keyId = when (panelType) {
            2 -> R.id.chinese_symbols
            3 -> R.id.english_symbols
            4 -> R.id.internet_symbols
            6 -> R.id.digit_symbols
            7 -> R.id.special_symbols
            else -> R.id.common_symbols
        }
        (findViewById<View>(keyId) as? IKeyView)?.onKeySelected(true)
    }

    override fun onViewCreated() {
        // flexboxLayout is lateinit and assigned only in init, so init must run before anything
        // reads it.
        init()
        val row1 = findViewById<ViewGroup>(R.id.row_1)
        val row2 = findViewById<ViewGroup>(R.id.row_2)
        calcRowKeys(row1)
        calcRowKeys(row2)
        setSelected(panelType, row1)
    }

    /**
     * Binds the flexbox and lays out its children, then stores its window-coordinate rectangle.
     * For example, a location of (0, 400) with a size of 1080 by 600 gives left 0, right 1080, top
     * 400 and bottom 1000.
     */
    fun init() {
        flexboxLayout = findViewById(R.id.symbols)
        if (!GlobalVariables.focusMode) {
            flexboxLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        layoutChildren(flexboxLayout)
        val location = IntArray(2)
        flexboxLayout.getLocationInWindow(location)
        flexboxLayoutBounds.apply {
            left = location[0]
            right = left + flexboxLayout.width
            top = location[1]
            bottom = top + flexboxLayout.height
        }
    }

    /**
     * panelType 0 makes the next request for any non-zero panel rebuild. The lock key gets back
     * its unlocked icon, label and code.
     */
    override fun onFinishInput() {
        panelType = 0
        val keyLock = findViewById<KeyView>(R.id.key_lock).apply {
            setImageResource(R.drawable.ic_baseline_lock_open_24)
            contentDescription = this@SymbolsLayout.context.getString(R.string.lock)
        }
        keyLock.key.code = 3004
        GlobalVariables.symbolKeyboardLocked = false
    }

    companion object {
        /**
         * Moves text to the front of the stored list. A symbol already present is moved, and
         * otherwise the last entry is dropped, so the count stays fixed. With "a b c", saving b
         * gives "b a c" and saving d gives "d a b". Null text changes nothing.
         */
        fun saveCommonSymbol(context: Context, text: CharSequence?) {
            text?.let {
                val symbol = it.toString()
                val sp = SharedPreferencesUtils.getSharedPreferences(context)
                val key = context.getString(R.string.pref_common_symbols_key)
                val commonSymbol = sp.getString(key, null)
                    ?: "， 。 ？ ！ . @ 、 ~ , ： - + _ …… ； * # / = $ % （） “” ￥ ^ & www. .com"
                val commonSymbolList: MutableList<String> = ArrayList()
                commonSymbolList.addAll(commonSymbol.split(" ".toRegex()))
                if (symbol in commonSymbolList) {
                    commonSymbolList.remove(symbol)
                } else {
                    commonSymbolList.removeLast()
                }
                commonSymbolList.add(0, symbol)
                val builder = StringBuilder().apply {
                    commonSymbolList.forEach { append(it).append(" ") }
                    // Drops the space after the last entry. The list is never empty here because
                    // symbol was just added.
                    delete(length - 1, length)
                }
                sp.edit().putString(key, builder.toString()).apply()
            }
        }

        /**
         * Splits the stored string on single spaces, or uses the built-in default when nothing has
         * been saved.
         */
        fun getCommonSymbols(context: Context): List<String> {
            val sp = SharedPreferencesUtils.getSharedPreferences(context)
            val key = context.getString(R.string.pref_common_symbols_key)
            val commonSymbol = sp.getString(key, null)
                ?: "， 。 ？ ！ . @ 、 ~ , ： - + _ …… ； * # / = $ % （） “” ￥ ^ & www. .com"
            return commonSymbol.split(" ".toRegex())
        }
    }
}
