/*
 * Shows the expanded candidate panel as a FlexboxKeyLayout. onViewCreated counts the first row's
 * keys, and init finds the candidates flexbox, lays out its children and records its window
 * bounds. Lists arrive through updateCandidates or showItems. addItems updates the single/all
 * switch in Chinese mode, converts each candidate with ZhConverterUtils.toTraditional, may
 * announce the first one, then hands the converted list to the superclass.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.isScreenReaderEnabled
import net.evnotec.inputmethod.processor.KeyProcessor
import net.evnotec.inputmethod.utils.ZhConverterUtils

class MoreCandidatesLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FlexboxKeyLayout(context, attrs, defStyleAttr) {
    //更多候选词区域布置
    override val flexboxLayout get() = candidatesFlexbox

    /**
     * Null until init runs, so flexboxLayout also returns null before then.
     */
    private var candidatesFlexbox: com.google.android.flexbox.FlexboxLayout? = null
    var inputCharsView: TextView? = null
    private var switchSigle: KeyView? = null
    /**
     * Flipped on each non-empty addItems in Chinese mode; for example, false becomes true and the
     * switch then reads "单".
     */
    var isSigle = false
    var isCnMode = false
    var announce: Boolean = false

    override fun onViewCreated() {
        //计算第一行的按键个数
        val firstRow: ViewGroup = findViewById(R.id.row_1)
        calcRowKeys(firstRow)
        init()
    }

    fun init() {
        val candidates: com.google.android.flexbox.FlexboxLayout = findViewById(R.id.candidates)
        switchSigle = findViewById(R.id.switch_sigle)
        // Outside focus mode the candidate area is hidden from accessibility services.
        if (!GlobalVariables.focusMode) {
            candidates.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        candidatesFlexbox = candidates
        layoutChildren(candidatesFlexbox!!)

        //计算候选词区域bounds
        val candidatesFlexbox = candidatesFlexbox!!
        // Uses the flexbox's current size, so calling init before layout records a zero-size area.
        val flexboxOffsets = IntArray(2).also { candidatesFlexbox.getLocationInWindow(it) }
        flexboxLayoutBounds.apply {
            left = flexboxOffsets[0]
            right = flexboxOffsets[0] + candidatesFlexbox.width
            top = flexboxOffsets[1]
            bottom = flexboxOffsets[1] + candidatesFlexbox.height
        }
    }

    fun updateCandidates(chars: String?, words: List<String>) {
        //展示所有候选项，如果没有输入则返回原有界面
        if (chars.isNullOrEmpty()) {
            if (this.visibility == View.VISIBLE) {
                keyProcessor?.returnPreviousKeyboard()
            }
        } else {
            inputCharsView?.text = chars
            addItems(words)
        }
    }

    override fun addItems(candidates: List<CharSequence>) {
        // Looked up here too so addItems works when it runs before init.
        if (switchSigle == null) {
            switchSigle = findViewById(R.id.switch_sigle)
        }
        // An empty list leaves the switch's visibility and label as they were.
        if (candidates.isNotEmpty()) {
            if (isCnMode) {
                switchSigle?.setVisibility(View.VISIBLE)
                if (isSigle) {
                    isSigle = false
                    switchSigle?.setText("全")
                    switchSigle?.contentDescription = "全部"
                } else {
                    isSigle = true
                    switchSigle?.setText("单")
                    switchSigle?.contentDescription = "单字"
                }
            } else {
                switchSigle?.contentDescription = ""
                switchSigle?.setVisibility(View.GONE)
            }
        }
        val converted = mutableListOf<CharSequence>()
        // Candidates for which toTraditional returns null are dropped, so converted can be shorter
        // than candidates.
        candidates.map {
            ZhConverterUtils.toTraditional(it.toString())?.let { it1 -> converted.add(it1) }

        }
        if (converted.isNotEmpty()) {
            var announcement: CharSequence? = converted[0]
            // Compares the unconverted first candidate, which exists because converted is
            // non-empty.
            val isEmail = candidates[0] == "qq.com"
            // When phonetic letters should be spoken for the first candidate and it is not the
            // email suffix, the announced text becomes the IME's searchValue lookup, which is null
            // if no IME instance exists.
            if (GlobalVariables.shouldSpeakPhoneticLetters(true, converted[0]) && !isEmail) {
                announcement = EvnotecIme.instance?.searchValue(announcement.toString())
            }
            // The flag is checked before it is set, so only the first non-empty list after
            // announce is false stays silent.
            if (announce) {
                announceCandidates(announcement, 0)
            }
            announce = true
            // Set only when the converted list is non-empty; otherwise the previous value stays.
            searchTextValue = !isEmail
        }
        super.addItems(converted)
    }

    fun showItems(candidates: List<CharSequence>, isCnMode: Boolean, announce: Boolean) {
        this.isCnMode = isCnMode
        this.announce = announce
        addItems(candidates)
    }

    /**
     * Without a screen reader the content is sent as a hover event. With one it is spoken at once
     * when delay is 0; otherwise it is posted after 200 ms, and delay is passed on to speak.
     */
    fun announceCandidates(content: CharSequence?, delay: Int) {
        if (!isScreenReaderEnabled()) {
            KeyProcessor.sendHoverEvent(this, content)
        } else {
            if (delay == 0) {
                EvnotecIme.instance?.speechController?.speak(content)
            } else {
                postDelayed({
                    EvnotecIme.instance?.speechController?.speak(content, delay)
                }, 200)
            }
        }
    }

    override val rowCount = 5
    override val columnCount = 6
    override val flexboxKeyCode = 2001
}
