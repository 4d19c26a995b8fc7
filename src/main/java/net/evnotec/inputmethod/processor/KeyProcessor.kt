/*
 * Turns a released Key into an action chosen by its numeric code. onKeyUp plays haptic and sound
 * feedback and counts function keys for analytics. It then dispatches to the input engine
 * (InputProcessor), keyboard switching (KeyboardManager through the service), editing
 * (EditSelectorController, TextEditProcessor), voice input or tool actions. Codes with no case
 * fall to onTextKey, which routes characters by the current keyboard type. resetTouching tracks
 * the pressed key and schedules a long-press runnable on a main-thread handler. The flag that
 * runnable sets makes the next space key-up do nothing. sendKeyHoverEnter gives per-key feedback
 * through screen-reader speech or an accessibility hover event.
 */
package net.evnotec.inputmethod.processor

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

import com.evnotec.inputmethod.R


import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.ImeAnalytics
import net.evnotec.inputmethod.SmsCodeExtractor
import net.evnotec.inputmethod.isScreenReaderEnabled
import net.evnotec.inputmethod.gesture.EditSelectorController
import net.evnotec.inputmethod.keyboard.Key
import net.evnotec.inputmethod.keyboard.KeyView
import net.evnotec.inputmethod.keyboard.KeyboardType
import net.evnotec.inputmethod.keyboard.MoreCandidatesLayout
import net.evnotec.inputmethod.keyboard.SelectedCandidateManager
import net.evnotec.inputmethod.keyboard.SymbolsLayout
import net.evnotec.inputmethod.keyboard.UpperLowerCase
import net.evnotec.inputmethod.output.FeedbackController
import net.evnotec.inputmethod.output.SpeechController
import net.evnotec.inputmethod.speech.VoiceInputManager
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

/**
 * 按键分发：屏幕键盘、工具栏和外接键盘的按键都经由 onKeyUp 按编码处理
 */
class KeyProcessor(
    private val service: EvnotecIme,
    private val inputProcessor: InputProcessor,
    private val selectorController: EditSelectorController,
    private val textEditProcessor: TextEditProcessor,
    private val speechController: SpeechController,
    private val voiceInputManager: VoiceInputManager,
    private val smsCodeExtractor: SmsCodeExtractor,
    private val feedbackController: FeedbackController,
    private val imeAnalytics: ImeAnalytics
) {
    /**
     * 当前按住（或悬停）的按键
     */
    var touchKey: Key? = null
        /**
         * Changed only through resetTouching, which keeps pressed and reset calls paired.
         */
        private set

    /**
     * 松开原来的按键，按下新的按键。手指按住空格（touch 为 true）且设置开启时，长按开始语音输入
     */
    fun resetTouching(key: Key? = null, touch: Boolean = false) {
        // The old key is reset before the new one is pressed, and any pending long press is
        // cancelled, so moving off the key before the timeout never starts voice input.
        touchKey?.reset()
        touchKey = key
        key?.pressed()
        handler.removeCallbacks(longPressSpace)
        if (key != null) {
            // A null key (release) leaves the flag set, so it survives until onKeyUp consumes it
            // or another key is pressed.
            spaceLongPressed = false
            if (touch && key.code == 1003 && GlobalVariables.longPressSpaceToVoiceInputEnabled) {
                // Scheduled only for code 1003, the code whose key-up calls handleSpaceKey, and
                // only for a real touch, not hover.
                handler.postDelayed(longPressSpace, ViewConfiguration.getLongPressTimeout().toLong())
            }
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * 空格已被长按：抬起时不再输入空格
     */
    private var spaceLongPressed = false
    /**
     * Runs on the main thread after the long-press timeout. The flag is set first so the following
     * key-up commits no space; listening starts only if it is not already running.
     */
    private val longPressSpace = Runnable {
        spaceLongPressed = true
        if (!voiceInputManager.isListening()) toggleVoiceInput()
    }

    /**
     * 手指进入新按键时的反馈：振动，并朗读按键
     */
    fun sendKeyHoverEnter(view: View, key: Key) {
        feedbackController.playHaptic(GlobalVariables.getVibrationRes(service))
        var text = key.description ?: key.text
        // For codes 2001 and 2002 (dispatched to commitSelectedCandidate and selectSyllables), the
        // spoken text may be replaced by service.searchValue; a null lookup keeps the original
        // text.
        if ((key.code == 2001 || key.code == 2002) && text != null
            && GlobalVariables.shouldSpeakPhoneticLetters(true, text)) {
            text = service.searchValue(text.toString()) ?: text
        }
        // With a screen reader on, the text goes to the controller's speech; otherwise it is sent
        // as a hover event that an enabled accessibility service can read.
        if (isScreenReaderEnabled()) {
            speechController.speak(text)
        } else {
            sendHoverEvent(view, text)
        }
    }

    /**
     * Resolved from the service on each access, not captured at construction.
     */
    private val keyboardManager get() = service.keyboardManager

    private fun currentType(): KeyboardType? = keyboardManager.currentKeyboardType()

    fun returnPreviousKeyboard(): Boolean = keyboardManager.returnPreviousKeyboard()

    fun onFinishInput() {
        resetTouching(null)
    }

    /**
     * 按编码处理抬起的按键，返回是否已处理
     */
    fun onKeyUp(key: Key): Boolean {
        // Haptic feedback on every key-up; the click sound is skipped for code 1004, whose key-up
        // calls handleEnterKey.
        feedbackController.playHaptic(GlobalVariables.getVibrationRes(service, true))
        if (GlobalVariables.keyboardSoundEnabled && key.code != 1004) {
            feedbackController.playAuditory(R.raw.key_pressed)
        }
        val code = key.code
        // function keys are counted by name; not the keys that carry the user's text (candidates,
        // syllables, clips, common words, emoji) nor the toolbar keys, counted as actions
        if (code >= 1000 && code !in 2001..2002 && code !in 5006..5010 && code != 3006 && code != 3009 && code != 3011) {
            (key.description ?: key.text)?.let { imeAnalytics.onKeyUp(it) }
        }
        // Exact codes and ranges are tested in order; any code no case matches, including plain
        // characters, goes to onTextKey.
        return when (code) {
            // With candidates showing, the first press clears them; with none, it hides the
            // keyboard and reports handled.
            1001 -> if (inputProcessor.hasCandidates()) inputProcessor.clearCandidates() else {
                service.hideSelf()
                true
            }
            1002 -> inputProcessor.handleBackspaceKey()
            // The key-up after a space long press only consumes the flag and commits nothing.
            1003 -> if (spaceLongPressed) { spaceLongPressed = false; true } else inputProcessor.handleSpaceKey()
            1004 -> inputProcessor.handleEnterKey()
            1005 -> inputProcessor.handleSeparatorKey()
            1006 -> keyboardManager.selectNextOrPreviousCandidate(false)
            1007 -> keyboardManager.selectNextOrPreviousCandidate(true)
            // The announcement is spoken whatever clearCandidates returns.
            1010 -> inputProcessor.clearCandidates().also {
                speechController.speak(service.getString(R.string.candidates_cleared))
            }
            1011 -> commitChinesePunctuation("，")
            1012 -> commitChinesePunctuation("。")
            2001 -> inputProcessor.commitSelectedCandidate(key.index)
            2002 -> inputProcessor.selectSyllables(key.index)
            3001 -> returnPreviousKeyboard()
            3004 -> switchSymbolLock(key)
            3005 -> inputProcessor.clearCandidates()
            // These keys commit their text as is, bypassing onTextKey's candidate and engine
            // routing.
            3006, 3009, 3011 -> inputProcessor.commitText(key.text)
            // 3008 turns to the next page, 3007 to the previous one.
            3007, 3008 -> keyboardManager.previousOrNextPage(code == 3008)
            3010 -> switchSingleWord()
            4002 -> switchKeyboard(KeyboardType.KEYBOARD_SYMBOL)
            4009 -> switchKeyboard(KeyboardType.KEYBOARD_EN_26)
            4010 -> switchKeyboard(keyboardManager.chineseKeyboardType())
            4011 -> switchCase()
            4026 -> switchKeyboard(KeyboardType.KEYBOARD_AB)
            in 4101..4121 -> switchKeyboard(KeyboardType.fromId(code - 4100))
            in 4201..4207 -> keyboardManager.setSymbolPanel(code - 4200)
            4301 -> toggleVoiceInput()
            4302 -> voiceInputManager.undo()
            4303 -> inputProcessor.commitText(voiceInputManager.lastVoiceInput())
            in 6002..6019 -> onEditKey(code)
            in 100..109, in 5006..5010 -> onToolKey(key)
            else -> onTextKey(key)
        }
    }

    /**
     * Always reports handled.
     */
    private fun switchKeyboard(type: KeyboardType): Boolean {
        keyboardManager.switchKeyboard(type)
        return true
    }

    /**
     * 中文逗号、句号：有选中的候选时先上屏候选
     */
    private fun commitChinesePunctuation(mark: String): Boolean {
        val position = SelectedCandidateManager.selectedPosition
        // A negative selected position, e.g. -1 while candidates show, commits the mark alone and
        // leaves the candidates pending.
        if (inputProcessor.hasCandidates() && position >= 0) {
            return inputProcessor.commitSelectedCandidate(position, mark)
        }
        return inputProcessor.commitText(mark)
    }

    private fun switchSymbolLock(key: Key): Boolean {
        // The lock is global; onSymbolKey reads it to decide whether to leave the symbol keyboard
        // after each symbol.
        GlobalVariables.symbolKeyboardLocked = !GlobalVariables.symbolKeyboardLocked
        val locked = GlobalVariables.symbolKeyboardLocked
        (key.keyView as? KeyView)?.apply {
            // Icon and description name the action of the next press (locked shows "unlock"),
            // while the spoken text names the new state.
            setImageResource(if (locked) R.drawable.ic_baseline_lock_24 else R.drawable.ic_baseline_lock_open_24)
            contentDescription = service.getString(if (locked) R.string.unlock else R.string.lock)
        }
        speechController.speak(service.getString(if (locked) R.string.lock else R.string.unlock))
        return true
    }

    private fun switchSingleWord(): Boolean {
        // Only the more-candidates keyboard can switch its list; elsewhere the key is not handled.
        val layout = keyboardManager.keyAreaLayout() as? MoreCandidatesLayout ?: return false
        layout.showItems(inputProcessor.getSwitchCandidates(), inputProcessor.isCnMode(), true)
        return true
    }

    private fun switchCase(): Boolean {
        // Null means no case change was made, so nothing is spoken and the key is not handled.
        val mode = keyboardManager.upperCaseOrLower() ?: return false
        speechController.speak(service.getString(mode.nameId))
        return true
    }

    private fun toggleVoiceInput(): Boolean {
        if (voiceInputManager.isListening()) {
            voiceInputManager.stopListening()
        } else {
            // The timeout is copied from the current setting at each start.
            GlobalVariables.voiceInputTimeout = GlobalVariables.waitMillisAfterVoiceInput
            voiceInputManager.startListening()
        }
        return true
    }

    /**
     * 编辑类按键：选择、复制、粘贴、剪切、移动光标、撤销等
     */
    private fun onEditKey(code: Int): Boolean {
        // The result is kept so the edit keyboard state is refreshed after every edit key,
        // including unknown codes that return false.
        val result = when (code) {
            6002 -> selectorController.actSelectorSetting(EditSelectorController.SelectorSetting.SELECT_ALL)
            6003 -> {
                selectorController.isSelectingMode = !selectorController.isSelectingMode
                speechController.speak(service.getString(
                    if (selectorController.isSelectingMode) R.string.enter_selecting else R.string.exit_selecting))
                true
            }
            6004 -> selectorController.actSelectorSetting(EditSelectorController.SelectorSetting.COPY)
            6005 -> performAction(R.string.selector_value_paste)
            6006 -> selectorController.actSelectorSetting(EditSelectorController.SelectorSetting.CUT)
            6010 -> {
                selectorController.speakCurrentText()
                true
            }
            6011 -> selectorController.moveTextCursor(forward = false)
            6013 -> selectorController.moveTextCursor(forward = true)
            // Without an input connection, the cursor move is not handled.
            6012, 6014 -> service.currentInputConnection?.let {
                selectorController.moveCursorDirection(it, if (code == 6012) KeyEvent.KEYCODE_DPAD_UP else KeyEvent.KEYCODE_DPAD_DOWN)
            } ?: false
            6016 -> textEditProcessor.undo()
            6018 -> performAction(R.string.shortcut_value_send_or_comment)
            6019 -> performAction(R.string.selector_value_paste_cloud)
            else -> false
        }
        keyboardManager.updateEditKeyboardState()
        return result
    }

    private fun performAction(actionRes: Int): Boolean {
        service.performAction(service.getString(actionRes))
        return true
    }

    /**
     * 工具栏和功能菜单的按键
     */
    private fun onToolKey(key: Key): Boolean {
        (key.description ?: key.text)?.let { imeAnalytics.onActionPerform(it.toString()) }
        return when (key.code) {
            100 -> switchFullScreenMode()
            // The settings and voice keys toggle: pressed on their own keyboard, they return to
            // the previous one.
            101 -> if (currentType() == KeyboardType.KEYBOARD_SETTINGS) returnPreviousKeyboard()
            else switchKeyboard(KeyboardType.KEYBOARD_SETTINGS)
            102 -> switchKeyboard(KeyboardType.KEYBOARD_EMOJI)
            103 -> switchKeyboard(KeyboardType.KEYBOARD_CLIPBOARD)
            104 -> if (currentType() == KeyboardType.KEYBOARD_VOICE_INPUT) returnPreviousKeyboard()
            else switchKeyboard(KeyboardType.KEYBOARD_VOICE_INPUT)
            105 -> switchKeyboard(KeyboardType.KEYBOARD_SWITCH_PANEL)
            106 -> switchKeyboard(KeyboardType.KEYBOARD_COMMON_WORDS)
            107 -> selectorController.clearText()
            108 -> switchFocusMode()
            109 -> switchKeyboard(KeyboardType.KEYBOARD_EDIT)
            5006 -> smsCodeExtractor.extract()
            5007 -> switchTraditionalMode()
            5008 -> switchKeyboard(KeyboardType.KEYBOARD_OPTIMIZED_EXPRESSION)
            5009 -> switchKeyboard(KeyboardType.KEYBOARD_SPELLING_CORRECTION)
            5010 -> switchKeyboard(KeyboardType.KEYBOARD_TRANSLATION)
            else -> false
        }
    }

    /**
     * 全屏输入只对可使用全部功能的用户开放
     */
    private fun switchFullScreenMode(): Boolean {
        // Refused for users without full functions: the explanation is spoken and the key is
        // reported unhandled.
        if (!EvnotecIme.canUseTotalFunctions()) {
            speechController.speak(service.getString(R.string.vip_explain))
            return false
        }
        // The mode is flipped and stored before the keyboards are rebuilt, because reloadKeyboard
        // re-lays out the current keyboard with the new mode.
        GlobalVariables.fullScreenMode = !GlobalVariables.fullScreenMode
        GlobalVariables.fullScreenModePrefs = GlobalVariables.fullScreenMode
        GlobalVariables.updateFullScreenMode(service)
        service.onFullScreenModeChanged(GlobalVariables.fullScreenMode)
        keyboardManager.reloadKeyboard()
        speechController.speak(service.getString(
            if (GlobalVariables.fullScreenMode) R.string.full_screen_input else R.string.normal_input))
        return true
    }

    private fun switchFocusMode(): Boolean {
        GlobalVariables.focusMode = !GlobalVariables.focusMode
        SharedPreferencesUtils.getSharedPreferences(service).edit()
            .putBoolean(service.getString(R.string.pref_focus_mode_key), GlobalVariables.focusMode).apply()
        // Reloaded so the current keyboard is inflated again with the new mode.
        keyboardManager.reloadKeyboard()
        speechController.speak(service.getString(
            if (GlobalVariables.focusMode) R.string.focus_mode else R.string.normal_mode))
        return true
    }

    private fun switchTraditionalMode(): Boolean {
        GlobalVariables.traditionalInput = !GlobalVariables.traditionalInput
        GlobalVariables.updateTraditionalMode(service)
        speechController.speak(service.getString(
            if (GlobalVariables.traditionalInput) R.string.traditional_chinese_input else R.string.simplified_chinese_input))
        return true
    }

    /**
     * 字母、数字和符号键：拼音与英文键盘的字母交给引擎，盲文点位交给盲文输入，其余直接上屏
     */
    private fun onTextKey(key: Key): Boolean {
        val type = currentType()
        val code = key.code
        var text = key.text?.toString()
        // Keys without text use their code as a character, e.g. code 97 gives "a"; a code of 0 or
        // less is not handled.
        if (text.isNullOrEmpty()) {
            if (code <= 0) return false
            text = code.toChar().toString()
        }
        // On the symbol keyboard every text key is a symbol, checked before any other routing.
        if (type == KeyboardType.KEYBOARD_SYMBOL) {
            return onSymbolKey(text)
        }
        // Only keys whose text is made up of the digits 0–7 go to braille input, e.g. "125"; other
        // keys on those keyboards fall through.
        if ((type == KeyboardType.KEYBOARD_BRAILLE || type == KeyboardType.KEYBOARD_HALF_BRAILLE)
            && text.all { it in '0'..'7' }) {
            inputProcessor.onInputBraille(text)
            return true
        }
        // The nine-key keyboard feeds the code, not the text, e.g. a key with code '2'.code and
        // text "abc" inputs "2".
        if (type == KeyboardType.KEYBOARD_PY_9 && code in '2'.code..'9'.code) {
            inputProcessor.onInput(code.toChar().toString())
            return true
        }
        // Such keys commit any selected candidate, commit their text, and also feed it to the
        // engine.
        if (key.isSymbolAt()) {
            if (inputProcessor.hasCandidates()) {
                inputProcessor.commitSelectedCandidate(SelectedCandidateManager.selectedPosition)
            }
            inputProcessor.commitText(text)
            inputProcessor.onInput(text)
            return true
        }
        val engineKeyboard = type == KeyboardType.KEYBOARD_PY_26 || type == KeyboardType.KEYBOARD_EN_26
                || type?.isChineseKeyboardType() == true
        // && binds tighter than ||. A single a–z letter goes to the engine on any engine keyboard,
        // and any single letter does so on KEYBOARD_EN_26, so "A" qualifies on EN_26 but not on
        // PY_26.
        if (engineKeyboard && text.length == 1 && text[0] in 'a'..'z' || type == KeyboardType.KEYBOARD_EN_26 && text.length == 1 && text[0].isLetter()) {
            return onLetterKey(text, type)
        }
        if (engineKeyboard && (text == "," || text == ".")) {
            inputProcessor.onInput(text)
            return true
        }
        // Any other key first commits the selected candidate, except single-digit keys, which
        // leave the candidates pending.
        if (inputProcessor.hasCandidates() && !key.isSingleDigit()) {
            inputProcessor.commitSelectedCandidate(SelectedCandidateManager.selectedPosition)
        }
        val result = inputProcessor.commitText(text)
        inputProcessor.showCandidatesForExpression(key)
        return result
    }

    private fun onLetterKey(letter: String, type: KeyboardType?): Boolean {
        if (type == KeyboardType.KEYBOARD_EN_26) {
            // The case mode is applied to each letter, e.g. "a" becomes "A" when the mode is not
            // LOWER; resetLowerCase is then called after every letter.
            val mode = keyboardManager.upperCaseMode()
            inputProcessor.onInput(if (mode == UpperLowerCase.LOWER) letter.lowercase() else letter.uppercase())
            keyboardManager.resetLowerCase()
        } else {
            inputProcessor.onInput(letter)
        }
        return true
    }

    /**
     * 符号面板的符号上屏并记入常用符号；未锁定时返回原键盘
     */
    private fun onSymbolKey(symbol: String): Boolean {
        if (inputProcessor.hasCandidates()) {
            inputProcessor.commitSelectedCandidate(SelectedCandidateManager.selectedPosition)
        }
        // A two-char pair such as "（）" is split into opening "（" and closing "）" only when
        // auto-matching is on; otherwise both chars are committed as typed.
        val result = if (GlobalVariables.autoMatchPairsSymbols && symbol.length == 2 && symbol in PAIRS) {
            inputProcessor.commitPairsOfSymbols(symbol.substring(0, 1), symbol.substring(1))
        } else {
            inputProcessor.commitText(symbol)
        }
        // Saved as a common symbol whether or not the commit succeeded.
        SymbolsLayout.saveCommonSymbol(service, symbol)
        if (!GlobalVariables.symbolKeyboardLocked) {
            returnPreviousKeyboard()
        }
        return result
    }

    companion object {
        /**
         * Each entry is exactly two chars: opening, then closing.
         */
        private val PAIRS = listOf("（）", "“”", "‘’", "【】", "《》", "「」", "『』", "〔〕", "〖〗", "()", "[]", "{}", "<>", "\"\"", "''")

        /**
         * 无读屏时，通过悬停事件把文字交给无障碍服务朗读
         */
        fun sendHoverEvent(view: View, text: CharSequence?) {
            // Nothing is sent for empty text or when accessibility is off.
            if (text.isNullOrEmpty()) return
            val manager = view.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            if (!manager.isEnabled) return
            val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
            view.onInitializeAccessibilityEvent(event)
            // The event carries only the given text, with the view's content description removed,
            // so that text is what gets read.
            event.text.clear()
            event.text.add(text)
            event.contentDescription = null
            // Sent through the parent; a detached view sends nothing.
            view.parent?.requestSendAccessibilityEvent(view, event)
        }
    }
}
