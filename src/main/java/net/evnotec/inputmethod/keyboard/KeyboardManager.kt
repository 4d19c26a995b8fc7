/*
 * Hosts the key-area layouts inside one KeyboardView. Each KeyboardType's layout is inflated on
 * first use into a padded vertical container, cached in containers, and swapped in by
 * showKeyboard. switchKeyboard and returnPreviousKeyboard keep a back stack in history, and
 * onStartInputView and onFinishInputView reset that stack for each input session. showKeyboard
 * attaches the container, applies the full-screen or wrap-content sizing and tells InputProcessor
 * the type. After the layout pass it records the touch offsets and fills the layout with its data.
 * Candidate, syllable, paging, case and braille calls from the processors are forwarded to
 * keyboardView.
 */
package net.evnotec.inputmethod.keyboard

import android.text.InputType
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.Clipboard
import net.evnotec.inputmethod.CommonWordManager
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.db.ClipData
import net.evnotec.inputmethod.output.SpeechController
import net.evnotec.inputmethod.processor.InputProcessor
import net.evnotec.inputmethod.processor.KeyProcessor
import net.evnotec.inputmethod.speech.VoiceInputManager
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

/**
 * 键盘视图的宿主：每种键盘类型加载一个布局并缓存，负责切换、返回上一个键盘以及把候选和音节送到当前键盘
 */
class KeyboardManager(
    private val service: EvnotecIme,
    private val keyProcessor: KeyProcessor,
    private val inputProcessor: InputProcessor,
    private val clipboard: Clipboard,
    private val commonWordManager: CommonWordManager,
    private val voiceInputManager: VoiceInputManager,
    private val speechController: SpeechController
) {
    /**
     * Single root view: cached containers are moved in and out of it, so only the current keyboard
     * (plus the gesture layer in full-screen mode) is attached at a time.
     */
    val keyboardView: KeyboardView = KeyboardView(service, null)

    /**
     * 全屏模式下盖在整个输入区上的手势层：键盘区域内的触摸转给键盘，其余识别为手势
     */
    val gestureView: GestureView by lazy { GestureView(service, keyboardView) }

    /**
     * One container per type, filled lazily by showKeyboard and emptied only by clearLayouts, so a
     * layout keeps its state (panel, items) between switches.
     */
    private val containers = HashMap<KeyboardType, KeyboardContainer>()
    /**
     * Back stack of types to return to; returnPreviousKeyboard pops the last element.
     */
    private val history = ArrayList<KeyboardType>()
    /**
     * Null until the first keyboard is shown.
     */
    private var currentType: KeyboardType? = null
    /**
     * True between onStartInputView and onFinishInputView; clearLayouts re-shows a keyboard only
     * while it is true.
     */
    private var keyboardShow = false

    fun isKeyboardShow(): Boolean = keyboardShow

    fun currentKeyboardType(): KeyboardType? = currentType

    fun keyAreaLayout(): KeyAreaLayout? = keyboardView.keyAreaLayout

    /**
     * 当前设置的中文键盘：26 全键、9 九键、6 盲文、7 半盲文
     */
    fun chineseKeyboardType(): KeyboardType = when (GlobalVariables.chineseKeyboardType) {
        9 -> KeyboardType.KEYBOARD_PY_9
        6 -> KeyboardType.KEYBOARD_BRAILLE
        7 -> KeyboardType.KEYBOARD_HALF_BRAILLE
        else -> KeyboardType.KEYBOARD_PY_26
    }

    /**
     * 开始输入时显示的键盘：数字类输入框用数字键盘，其余用上次的基础键盘（英文或中文）
     */
    private fun startKeyboardType(info: EditorInfo?): KeyboardType {
        // A null EditorInfo counts as inputType 0, which matches none of the listed classes and
        // falls through to the basic keyboard.
        when ((info?.inputType ?: 0) and InputType.TYPE_MASK_CLASS) {
            InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_DATETIME ->
                return KeyboardType.KEYBOARD_DIGIT
        }
        // Any stored basic type other than English maps to the current Chinese setting, e.g. a
        // stored KEYBOARD_PY_9 gives KEYBOARD_BRAILLE once chineseKeyboardType has been changed to
        // 6.
        return if (GlobalVariables.lastBasicKeyboardType == KeyboardType.KEYBOARD_EN_26) {
            KeyboardType.KEYBOARD_EN_26
        } else chineseKeyboardType()
    }

    fun onStartInputView(info: EditorInfo?) {
        keyboardShow = true
        keyboardView.visibility = View.VISIBLE
        history.clear()
        // The stack is cleared first so the session's first keyboard has nothing to return to;
        // announce is false so it is not spoken on every field focus.
        switchKeyboard(startKeyboardType(info), false)
    }

    fun onFinishInputView() {
        keyboardShow = false
        keyboardView.visibility = View.INVISIBLE
        (keyboardView.keyAreaLayout as? VoiceInputKeyboardLayout)?.onFinishVoiceInput()
        // Every cached layout is told input finished, not only the visible one; the containers
        // themselves stay cached for the next session.
        containers.values.forEach { it.keyAreaLayout?.onFinishInput() }
        history.clear()
    }

    /**
     * 切换到指定键盘。基础键盘会清空返回记录并记为上次使用的键盘
     */
    fun switchKeyboard(type: KeyboardType, announce: Boolean = true) {
        // The keyboard being left is pushed unless it is the same type or the target is a root
        // keyboard, and the target is removed first so the stack never leads back into it. E.g.
        // from PY_26, opening SYMBOL then EMOJI (neither root) gives history [PY_26, SYMBOL], and
        // two returns go to SYMBOL, then PY_26.
        val previous = currentType
        if (previous != null && previous != type && !type.isRootKeyboard()) {
            history.remove(type)
            history.add(previous)
        }
        if (type.isRootKeyboard()) {
            // Root keyboards start a fresh stack, so returning from one falls back to
            // startKeyboardType.
            history.clear()
        }
        showKeyboard(type)
        // The preference is written only when the basic type actually changes;
        // lastBasicKeyboardType is what startKeyboardType reads on the next input start.
        if (type.isBasicKeyboard() && GlobalVariables.lastBasicKeyboardType != type) {
            GlobalVariables.lastBasicKeyboardType = type
            SharedPreferencesUtils.getSharedPreferences(service).edit()
                .putInt(service.getString(R.string.pref_last_basic_keyboard_key), type.id).apply()
        }
        if (announce) {
            speechController.speak(service.getString(type.titleResId))
        }
    }

    /**
     * 返回上一个键盘；没有记录时回到基础键盘。已在基础键盘上时返回 false
     */
    fun returnPreviousKeyboard(announce: Boolean = true): Boolean {
        // With an empty stack the fallback is the start keyboard, except that for a number field
        // the digit keyboard is replaced by the last basic type. Unlike switchKeyboard, this
        // pushes nothing and does not update the last basic type.
        val previous = if (history.isNotEmpty()) history.removeAt(history.size - 1) else {
            // Nothing to go back to from a basic keyboard, so callers such as KeyProcessor's back
            // key get false.
            if (currentType?.isBasicKeyboard() == true) return false
            startKeyboardType(service.editorInfo).let {
                if (it == KeyboardType.KEYBOARD_DIGIT) GlobalVariables.lastBasicKeyboardType else it
            }
        }
        showKeyboard(previous)
        if (announce) {
            speechController.speak(service.getString(previous.titleResId))
        }
        return true
    }

    private fun showKeyboard(type: KeyboardType) {
        val old = keyboardView.keyAreaLayout
        // Leaving the voice keyboard ends its voice input before the view is detached.
        if (old is VoiceInputKeyboardLayout && type != KeyboardType.KEYBOARD_VOICE_INPUT) {
            old.onFinishVoiceInput()
        }
        val container = containers[type] ?: createContainer(type).also { containers[type] = it }
        val layout = container.keyAreaLayout
        currentType = type
        // removeAllViews also drops the gesture layer (layoutScreenMode adds it back). The
        // container is detached from any earlier parent because addView rejects a view that
        // already has one.
        keyboardView.removeAllViews()
        (container.container.parent as? ViewGroup)?.removeView(container.container)
        keyboardView.addView(container.container)
        keyboardView.setKeyAreaView(layout)
        layoutScreenMode(type, container.container)
        // The input processor learns the type before the layout refreshes its ime-options
        // description.
        inputProcessor.initKeyboard(type)
        layout.updateImeOptionsDescription(service.editorInfo, inputProcessor)
        // Key positions and window offsets exist only after a layout pass, so the per-type setup
        // waits for it.
        afterLayout(layout) { onKeyboardShown(type, layout) }
    }

    /**
     * 全屏模式下输入区占满屏幕，键盘贴底，手势层盖在上面（需要触摸浏览的键盘不加手势层）；
     * 否则输入区只有键盘高
     */
    private fun layoutScreenMode(type: KeyboardType, container: View) {
        val fullScreen = GlobalVariables.fullScreenMode
        // Only adjusts params that already exist; before keyboardView is attached they are null
        // and only the window size changes.
        keyboardView.layoutParams?.let {
            it.height = if (fullScreen) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            keyboardView.layoutParams = it
        }
        // 系统的全屏（横屏提取）模式本就占满窗口
        service.window?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            if (fullScreen || service.isFullscreenMode) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT)
        (container.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM
        // Added last, the gesture layer sits above the container and gets touches first.
        if (fullScreen && !type.keyboardNeedTouchExploration()) {
            keyboardView.addView(gestureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * 键盘布局完成后记下它在手势层中的区域和坐标偏移：键区按窗口坐标找按键
     */
    private fun updateTouchOffsets(container: View) {
        val location = IntArray(2)
        // The keyboard's top in window coordinates. E.g. a keyboardView at window y=120 gives
        // landscapeOffset 120 and a gesture offset of -120.
        keyboardView.getLocationInWindow(location)
        keyboardView.landscapeOffset = location[1]
        // The gesture layer gets the container's bounds in keyboardView coordinates only while it
        // is attached, i.e. in full-screen mode.
        if (gestureView.parent === keyboardView) {
            gestureView.keyboardBounds.set(container.left, container.top, container.right, container.bottom)
            gestureView.offset = -location[1]
        }
    }

    private fun createContainer(type: KeyboardType): KeyboardContainer {
        // The current theme is baked in at inflation, so cached containers keep their theme until
        // clearLayouts rebuilds them.
        val context = ContextThemeWrapper(service, GlobalVariables.currentThemeMode.style)
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val layout = LayoutInflater.from(context).inflate(layoutOf(type), container, false) as KeyAreaLayout
        // The key area is a fraction of screen height, e.g. 2400 px at 0.35 gives 840 px; the
        // container's padding comes on top of that.
        val height = (service.resources.displayMetrics.heightPixels * GlobalVariables.keyboardHeightPercentage).toInt()
        container.addView(layout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        // Padding settings are in dp, converted with density and truncated, e.g. 8 dp at density
        // 2.75 gives 22 px.
        val padding = (GlobalVariables.keyboardPaddingLeftAndRight * service.resources.displayMetrics.density).toInt()
        val paddingBottom = (GlobalVariables.keyboardPaddingBottom * service.resources.displayMetrics.density).toInt()
        container.setPadding(padding, 0, padding, paddingBottom)
        layout.keyProcessor = keyProcessor
        // Layouts without a candidates_view leave candidatesView null, and the container's
        // inputCharsView is then null too.
        layout.candidatesView = layout.findViewById(R.id.candidates_view)
        layout.candidatesView?.keyProcessor = keyProcessor
        return KeyboardContainer().apply {
            this.container = container
            this.keyAreaLayout = layout
            this.inputCharsView = layout.candidatesView?.inputCharsView
        }
    }

    /**
     * Exhaustive over KeyboardType, so a new type does not compile until it is given a layout
     * here.
     */
    private fun layoutOf(type: KeyboardType): Int = when (type) {
        KeyboardType.KEYBOARD_PY_26 -> R.layout.keyboard_py_26
        KeyboardType.KEYBOARD_PY_9 -> R.layout.keyboard_py_9
        KeyboardType.KEYBOARD_EN_26 -> R.layout.keyboard_en_26
        KeyboardType.KEYBOARD_DIGIT -> R.layout.keyboard_digit
        KeyboardType.KEYBOARD_SYMBOL -> R.layout.keyboard_symbols
        KeyboardType.KEYBOARD_MORE_CANDIDATES -> R.layout.keyboard_more_candidates
        KeyboardType.KEYBOARD_EMOJI -> R.layout.keyboard_emoji
        KeyboardType.KEYBOARD_CLIPBOARD -> R.layout.keyboard_clip_history
        KeyboardType.KEYBOARD_VOICE_INPUT -> R.layout.keyboard_voice_input
        KeyboardType.KEYBOARD_SETTINGS -> R.layout.keyboard_settings
        KeyboardType.KEYBOARD_SWITCH_PANEL -> R.layout.keyboard_switch_panel
        KeyboardType.KEYBOARD_COMMON_WORDS -> R.layout.keyboard_common_words
        KeyboardType.KEYBOARD_AB -> R.layout.keyboard_ab
        KeyboardType.KEYBOARD_EDIT -> R.layout.keyboard_edit
        KeyboardType.KEYBOARD_OPTIMIZED_EXPRESSION -> R.layout.keyboard_optimized_expression
        KeyboardType.KEYBOARD_SPELLING_CORRECTION -> R.layout.keyboard_spelling_correction
        KeyboardType.KEYBOARD_BRAILLE -> R.layout.keyboard_braille
        KeyboardType.KEYBOARD_HALF_BRAILLE -> R.layout.keyboard_half_braille
        KeyboardType.KEYBOARD_EMPTY -> R.layout.keyboard_empty
        KeyboardType.KEYBOARD_TRANSLATION -> R.layout.keyboard_translation
        KeyboardType.KEYBOARD_CLOUD_CLIP -> R.layout.keyboard_cloud_clip
    }

    /**
     * 布局完成后执行：键区的按键位置在第一次布局后才计算
     */
    private fun afterLayout(layout: KeyAreaLayout, action: () -> Unit) {
        // Already laid out with a width: run at once. Otherwise wait for one global layout; the
        // listener removes itself so it runs only once.
        if (layout.isLaidOut && layout.width > 0) {
            action()
            return
        }
        layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // If another keyboard was shown before this pass, the stale action is dropped, so
                // only the keyboard still displayed is set up.
                if (keyboardView.keyAreaLayout === layout) action()
            }
        })
    }

    private fun onKeyboardShown(type: KeyboardType, layout: KeyAreaLayout) {
        // The layout's parent is its container from createContainer.
        updateTouchOffsets(layout.parent as View)
        // 需要触摸浏览的键盘交给读屏，其余键盘停止触摸浏览（半屏时只让出键盘区域）
        service.switchTouchExplorationStateForKeyboard(type.keyboardNeedTouchExploration())
        layout.updateToolbarState()
        // 重新显示缓存的基础键盘时，候选区和随输入变化的按键按引擎当前状态刷新
        if (type.isBasicKeyboard()) {
            inputProcessor.updateCandidates()
        }
        // Full text of the field, or empty when there is none; the optimize, spelling and
        // translation layouts work on it.
        val editText = service.getEditText()?.toString() ?: ""
        when (layout) {
            is SymbolsLayout -> if (layout.panelType == 0) layout.setSymbolPanel(1)
            is MoreCandidatesLayout -> layout.showItems(inputProcessor.getCandidates(), inputProcessor.isCnMode(), true)
            is SettingsKeyboardLayout -> layout.updateSettings()
            is VoiceInputKeyboardLayout -> {
                // 按设置选择语音识别引擎，再开始显示语音输入状态
                voiceInputManager.onStartInput()
                layout.onStartVoiceInput()
            }
            is EditKeyboardLayout -> layout.updateEditState(service)
            is HalfBrailleKeyboardLayout -> layout.switchBraillePoint(inputProcessor.getBrailleComposing(), false)
            is ClipHistoryLayout -> {
                layout.setClipboard(clipboard)
                // Clips come either from SoundBack through a callback or from the local queue,
                // wrapped into ClipData items.
                if (GlobalVariables.useSoundbackClipboard) {
                    clipboard.queryClipDataFromSoundBack { layout.addItems(it) }
                } else {
                    layout.addItems(clipboard.clipQueue.map { text -> ClipData().apply { clipData = text } })
                }
            }
            is CloudClipLayout -> {
                layout.clipboard = clipboard
                clipboard.queryClipDataFromCloud { layout.addItems(it.toMutableList()) }
            }
            is CommonWordsLayout -> layout.addItems(commonWordManager.getAllCommonWordStr().toMutableList())
            is OptimizedExpressionLayout -> layout.optimizeContent(editText, inputProcessor)
            is SpellingCorrectionLayout -> layout.spellingCorrection(editText, inputProcessor)
            is TranslationLayout -> layout.translate(editText, inputProcessor)
        }
    }

    /**
     * 清除缓存的布局（主题、高度等设置变化后），键盘显示中则重新加载当前键盘
     */
    fun clearLayouts() {
        // Layouts are finished before the cache is dropped; while the keyboard is showing, the
        // current type is inflated again with the new settings. While hidden, showKeyboard
        // inflates on demand later.
        containers.values.forEach { it.keyAreaLayout?.onFinishInput() }
        containers.clear()
        keyboardView.removeAllViews()
        keyboardView.setKeyAreaView(null)
        if (keyboardShow) {
            currentType?.let { showKeyboard(it) }
        }
    }

    /**
     * Same as clearLayouts: containers are rebuilt the next time each type is shown.
     */
    fun reloadKeyboard() {
        clearLayouts()
    }

    fun updateCandidates(input: String?, words: List<String>) {
        keyboardView.updateCandidates(input, words, true)
    }

    fun updateSyllables(syllables: List<String>, complete: Boolean) {
        keyboardView.updateSyllables(syllables, complete)
    }

    /**
     * 读屏开启触摸浏览时，由键盘自己处理触摸的键盘（全屏模式下）需要停止触摸浏览
     */
    fun needStopTouchExploration(): Boolean =
        keyboardShow && GlobalVariables.fullScreenMode && currentType?.keyboardNeedTouchExploration() != true

    fun updateEditKeyboardState() {
        keyboardView.updateEditKeyboardState(service)
    }

    fun selectNextOrPreviousCandidate(isNext: Boolean): Boolean =
        keyboardView.selectNextOrPreviousCandidate(isNext)

    fun switchBraillePoint(codes: String, isSyllableInput: Boolean) {
        keyboardView.switchBraillePoint(codes, isSyllableInput)
    }

    fun previousOrNextPage(next: Boolean): Boolean = keyboardView.previousOrNextPage(next)

    fun upperCaseOrLower(): UpperLowerCase? = keyboardView.upperCaseOrLower()

    /**
     * Keyboards other than English always report LOWER.
     */
    fun upperCaseMode(): UpperLowerCase =
        (keyboardView.keyAreaLayout as? EnglishKeyboardLayout)?.getUpperCaseMode() ?: UpperLowerCase.LOWER

    fun resetLowerCase() {
        keyboardView.resetLowerCase()
    }

    fun setSymbolPanel(panelType: Int): Boolean {
        // Returns false off the symbol keyboard, so KeyProcessor reports the panel key as not
        // handled.
        val layout = keyboardView.keyAreaLayout as? SymbolsLayout ?: return false
        layout.setSymbolPanel(panelType)
        return true
    }
}
