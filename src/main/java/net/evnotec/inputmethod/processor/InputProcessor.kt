package net.evnotec.inputmethod.processor

import android.speech.tts.TextToSpeech
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo

import com.bradara.hw.EvnotecIMECore
import com.bradara.hw.IMDecoderManager
import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.keyboard.Key
import net.evnotec.inputmethod.keyboard.KeyboardType
import net.evnotec.inputmethod.keyboard.SelectedCandidateManager
import net.evnotec.inputmethod.utils.EventState
import net.evnotec.inputmethod.utils.findTrailingExpression
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.StringUtils
import net.evnotec.inputmethod.utils.ZhConverterUtils

/**
 * 输入处理类
 */
class InputProcessor(val service: EvnotecIme, val imDecoderManager: EvnotecIMECore) {
    init {
        // Input-change callbacks are ignored here, so the candidate display changes only through
        // explicit updateCandidates calls.
        imDecoderManager.setOnInputChangedListener { _, _ -> }
    }

    /**
     * 根据键盘类型初始化引擎
     * @param keyboardType KeyboardType
     */
    fun initKeyboard(keyboardType: KeyboardType) {
        // Every keyboard except KEYBOARD_MORE_CANDIDATES clears the engine's custom data first, so
        // opening the more-candidates view leaves that data in place.
        if (keyboardType != KeyboardType.KEYBOARD_MORE_CANDIDATES) {
            imDecoderManager.clearCustomData()
        }
        when (keyboardType) {
            // Braille and half-braille layouts reuse the 26-key pinyin init, and only PY_9 uses
            // the 9-key type. Symbol, digit and AB keyboards initialize nothing and only clear
            // candidates, and any other type leaves the engine as it is.
            KeyboardType.KEYBOARD_PY_26, KeyboardType.KEYBOARD_BRAILLE, KeyboardType.KEYBOARD_HALF_BRAILLE -> imDecoderManager.pyInit(IMDecoderManager.KEY_TYPE_26)
            KeyboardType.KEYBOARD_EN_26 -> imDecoderManager.enInit(IMDecoderManager.KEY_TYPE_26)
            KeyboardType.KEYBOARD_PY_9 -> imDecoderManager.pyInit(IMDecoderManager.KEY_TYPE_9)
            KeyboardType.KEYBOARD_SYMBOL, KeyboardType.KEYBOARD_DIGIT, KeyboardType.KEYBOARD_AB -> clearCandidates()
            else -> {}
        }
    }

    /**
     * 是否为盲文输入模式
     * @return Boolean
     */
    fun isBrailleInput(): Boolean {
        return imDecoderManager.isBrailleInput()
    }

    /**
     * 盲文输入
     * @param char CharSequence
     */
    fun onInputBraille(char: CharSequence) {
        resetSwitchSingle()
        // If the engine rejects the braille input, the candidate bar is not refreshed.
        if (!imDecoderManager.inputBraille(char.toString())) {
            return
        }
        // 更新候选列表
        updateCandidates()
    }

    /**
     * 输入
     * @param char CharSequence
     */
    fun onInput(char: CharSequence) {
        resetSwitchSingle()
        // Comma and period never reach the engine. With a highlighted candidate (selectedPosition
        // >= 0) they commit that candidate followed by the mark, e.g. candidate "你好" plus ","
        // commits "你好,". Otherwise only the mark is committed.
        if (char == "," || char == ".") {
            val position: Int = if (SelectedCandidateManager.selectedPosition >= 0) SelectedCandidateManager.selectedPosition else -1
            if (position >= 0) {
                commitSelectedCandidate(position, char.toString())
            } else {
                commitText(char)
            }
            return
        }
        // Only the first character is passed to keyInput. A false return means the engine did not
        // take it, and the display is left as it is.
        if (!imDecoderManager.keyInput(char.toString()[0])) {
            return
        }
        // 更新候选列表
        updateCandidates()
    }

    /**
     * 选择候选项
     * @param position Int
     * @return Boolean
     */
    fun selectCandidates(position: Int): Boolean {
        // An in-range position selects that candidate. Expression candidates go to
        // selectCandidateExpression, which commits later, so the method returns without
        // updateCandidates. With no candidates, position 0 commits the raw input and resets the
        // engine, and any other position only refreshes the display.
        if (imDecoderManager.candCount > position) {
            imDecoderManager.selectCand(position)
            if (imDecoderManager.hasExpressionCandidates()) {
                selectCandidateExpression()
                return true
            }
            commitText(imDecoderManager.commitString)
        } else if (position == 0) {
            commitText(inputString)
            imDecoderManager.reset()
        }
        updateCandidates()
        return true
    }

    /**
     * 清除候选状态
     *
     * @return boolean
     */
    fun clearCandidates(): Boolean {
        // Returns the engine's own result, but the single filter reset and the redraw happen
        // either way.
        val result = imDecoderManager.clearCandidates()
        resetSwitchSingle()
        updateCandidates()
        return result
    }

    /**
     * 选择音节
     * @param position Int
     * @return Boolean
     */
    fun selectSyllables(position: Int): Boolean {
        // The single filter is reset so that the redraw after narrowing by syllable shows the full
        // list again.
        imDecoderManager.selectSyllable(position)
        resetSwitchSingle()
        updateCandidates()
        return true
    }

    /**
     * 处理空格键
     *
     * @return boolean
     */
    fun handleSpaceKey(): Boolean {
        // Candidates with pending input: space commits the highlighted one. Candidates without
        // input: space commits only if commitAssociationBySpace is set; otherwise it clears them
        // and falls through to typing a space. No candidates but pending input: the raw input is
        // committed. A literal space is committed only when nothing else handled the key.
        val haveCandidates = imeCandidatesNotEmpty()
        var handle = false
        if (haveCandidates) { // 选择候选词
            if (inputString.isNotEmpty()) {
                return commitSelectedCandidate(SelectedCandidateManager.selectedPosition)
            } else if (GlobalVariables.commitAssociationBySpace) {
                return commitSelectedCandidate(SelectedCandidateManager.selectedPosition)
            } else {
                clearCandidates()
            }
        } else if (inputString.isNotEmpty()) {
            commitText(inputString)
            imDecoderManager.reset()
            updateCandidates()
            handle = true
        }
        if (!handle) {
            handle = commitText(" ")
        }
        return handle
    }

    /**
     * 处理删除键
     *
     * @return boolean
     */
    fun handleBackspaceKey(): Boolean {
        // While expression candidates are shown, backspace deletes straight in the editor. After
        // 100 ms, expression candidates are recomputed from the new text; the null key skips the
        // digit-key check.
        if (imDecoderManager.hasExpressionCandidates()) {
            service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
            // 延迟以等待删除完成后重新计算运算式候选
            service.mainHandler.postDelayed({ showCandidatesForExpression(null) }, 100)
            return true
        }
        var handle = false
        // 去除候选状态
        resetSwitchSingle()
        // Candidate presence is sampled before the engine handles the key, so the spoken notice
        // fires only on the change from some candidates to none.
        val imeCandidatesNotEmpty = imeCandidatesNotEmpty()
        // handle records whether keyInput consumed this code. When it returns false, the deletion
        // goes to service.deleteBackward instead.
        handle = imDecoderManager.keyInput(134.toChar())
        if (imeCandidatesNotEmpty && !imeCandidatesNotEmpty()) {
            service.speechController.speak(
                service.getString(R.string.candidates_cleared), TextToSpeech.QUEUE_ADD)
        }
        if (handle) {
            updateCandidates()
        } else {
            service.deleteBackward()
        }

        // Always reports handled, even when deleteBackward did the work.
        return true
    }

    /**
     * 处理回车键
     *
     * @return boolean
     */
    fun handleEnterKey(): Boolean {
        var handled = false
        // The getter is recomputed on every access, so it is read once here; the value tested and
        // the value committed are then the same.
        val inputString = inputString
        if (inputString.isNotEmpty()) {
            handled = commitText(inputString)
            imDecoderManager.reset()
            updateCandidates()
        } else {
            // 编辑器执行回车事件
            service.sendKeyChar('\n')
            val editorInfo = service.currentInputEditorInfo
            // The key sound plays only when sound is on and the editor declares an action: no
            // IME_FLAG_NO_ENTER_ACTION, and an action other than IME_ACTION_NONE.
            if (GlobalVariables.keyboardSoundEnabled && (editorInfo.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                && (editorInfo.imeOptions and EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_NONE
            ) {
                service.feedbackController.playAuditory(R.raw.key_pressed)
            }
            handled = true
        }
        return handled
    }

    /**
     * 处理单引号键
     *
     */
    fun handleSeparatorKey(): Boolean {
        // The apostrophe goes to the engine as the syllable separator. Its return value is
        // ignored, and the list is always redrawn.
        imDecoderManager.keyInput('\'')
        resetSwitchSingle()
        updateCandidates()
        return true
    }

    /**
     * 更新候选词
     *
     */
    fun updateCandidates() {
        // Engine candidates are read from index 0 up to candCount, skipping nulls.
        val count = imDecoderManager.candCount
        val composing = getComposingString(0)
        // In single mode under Chinese, only one-character candidates are shown, and singleMap
        // maps display index to engine index. For example, engine candidates ["你好","你","泥"] show
        // as ["你","泥"] with singleMap {0→1, 1→2}. The map is cleared first so stale entries do not
        // survive a shorter list.
        if (imDecoderManager.isSingle && imDecoderManager.isCnMode) {
            imDecoderManager.singleMap.clear()
        }
        // showIndex becomes false only when there are neither candidates nor composing text. It is
        // passed on to the syllable bar.
        var showIndex = true
        if (count > 0) {
            val candidates: MutableList<String> = ArrayList()
            var index = 0
            for (i in 0 until count) {
                val cand = imDecoderManager.getCandString(i)
                if (cand != null) {
                    if (imDecoderManager.isSingle && imDecoderManager.isCnMode) {
                        if (cand.length == 1) {
                            imDecoderManager.singleMap[index++] = i
                            candidates.add(cand)
                        }
                    } else {
                        candidates.add(cand)
                    }
                }
            }
            service.updateCandidates(composing, candidates)
        } else {
            // With no candidates but composing text, the bar shows one entry: the composing text
            // itself when judgeContainsStr accepts it, otherwise inputString.
            if (composing.isNotEmpty()) {
                if (StringUtils.judgeContainsStr(composing)) {
                    service.updateCandidates(composing, listOf(composing))
                } else {
                    service.updateCandidates(composing, listOf(inputString))
                }
            } else {
                service.updateCandidates(null, emptyList())
                showIndex = false
            }
        }
        // The braille dot display and, in 9-key mode, the syllable bar are refreshed after every
        // candidate update.
        if (imDecoderManager.isBrailleInput()) {
            service.keyboardManager.switchBraillePoint(imDecoderManager.brailleComposing, false)
        }
        if (imDecoderManager.isPy9Mode) {
            service.updateSyllables(imDecoderManager.syllableStrings, showIndex)
        }
    }

    /**
     * 获取当前的输入字符串
     *
     * 九宫格模式下去掉音节分隔符；无候选且编码串满足条件时直接返回编码串
     *
     */
    val inputString: String
        get() {
            // In 9-key mode, syllable separators are stripped, e.g. "ni'hao" becomes "nihao".
            if (imDecoderManager.isPy9Mode) {
                val composingString = imDecoderManager.getComposingString(0)
                //去除符号
                return composingString.replace("'", "")
            }
            // Errors from the composing lookup are printed and ignored. The getter then falls back
            // to the engine's inputString, and null becomes "".
            try {
                if (imDecoderManager.candCount == 0) {
                    val composingString = getComposingString(0)
                    if (StringUtils.judgeContainsStr(composingString)) {
                        return composingString
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return imDecoderManager.inputString ?: ""
        }

    /**
     * 获取候选列表
     * @return List<String>
     */
    fun getCandidates(): List<String> {
        return imDecoderManager.candidates
    }

    /**
     * 获取切换后的候选列表
     * @return List<String>
     */
    fun getSwitchCandidates(): List<String> {
        // Flips isSingle as a side effect, so two calls in a row restore the original mode.
        imDecoderManager.isSingle = !imDecoderManager.isSingle
        return imDecoderManager.candidates
    }

    /**
     * 重置候选词显示状态
     *
     */
    fun resetSwitchSingle() {
        imDecoderManager.isSingle = false
    }

    /**
     * 切换单/词候选
     *
     */
    fun switchSingleWord() {
        // The list is redrawn only in Chinese mode, because singleMap filtering applies only
        // there.
        imDecoderManager.isSingle = !imDecoderManager.isSingle
        if (imDecoderManager.isCnMode) {
            updateCandidates()
        }
    }

    /**
     * 是否为中文模式
     * @return boolean
     */
    fun isCnMode(): Boolean {
        return imDecoderManager.isCnMode
    }

    /**
     * 获取候选字符
     * @param position Int
     * @return String？
     */
    fun getCandidate(position: Int): String? {
        // Negative positions, such as the -1 used for no selection, return null without asking the
        // engine.
        if (position < 0) {
            return null
        }
        return imDecoderManager.getCandString(position)
    }

    /**
     * 获取编码
     * @param index Int
     * @return String
     */
    fun getComposingString(index: Int): String {
        return imDecoderManager.getComposingString(index)
    }

    /**
     * 获取盲文点
     * @return String
     */
    fun getBrailleComposing(): String {
        return imDecoderManager.brailleComposing
    }

    /**
     * 判断候选列表不为空
     * @return Boolean
     */
    fun imeCandidatesNotEmpty(): Boolean {
        return imDecoderManager.candCount > 0
    }

    /**
     * 是否有候选词
     * @return Boolean
     */
    fun hasCandidates(): Boolean {
        // Also true with pending input and no candidates, so commitSelectedCandidate can still
        // commit the raw input in that case.
        return imeCandidatesNotEmpty() || hasInputString()
    }

    /**
     * 是否有合成串
     * @return Boolean
     */
    fun hasInputString(): Boolean {
        return inputString.isNotEmpty()
    }

    /**
     * 提交选择的候选词
     * @param position Int
     * @param externalStr String
     * @return Boolean
     */
    fun commitSelectedCandidate(position: Int, externalStr: String = ""): Boolean {
        // The position is selected in the engine, and expression candidates divert as in
        // selectCandidates. When commitString is empty at position 0 and singleMap is empty, the
        // raw input is committed instead and the candidates are cleared.
        if (hasCandidates() && position >= 0) {
            imDecoderManager.selectCand(position)
            if (imDecoderManager.hasExpressionCandidates()) {
                selectCandidateExpression()
                return true
            }
            var commitText: CharSequence? = ZhConverterUtils.toTraditional(imDecoderManager.commitString)
            if ((commitText == null || commitText.isEmpty()) && position == 0
                && imDecoderManager.singleMap.isEmpty()
            ) {
                commitText = inputString
                clearCandidates()
            }
            // A trailing mark from onInput clears the candidates instead of redrawing them, and
            // sets EventState flag 4.
            if (externalStr.isNotEmpty()) {
                EventState.setFlag(4)
                clearCandidates()
            } else {
                updateCandidates()
            }
            // Appends externalStr, e.g. "好" with "." commits "好."; if the candidate text is empty,
            // only externalStr is committed.
            commitText(if (commitText == null || commitText.isEmpty()) externalStr else commitText.toString() + externalStr)
            return true
        }
        return false
    }

    /**
     * 提交文本
     * @param text String?
     * @return Boolean
     */
    fun commitText(text: CharSequence?, convertToTraditional: Boolean = true): Boolean {
        // Null or empty text, or no input connection, returns false. A newCursorPosition of 1 puts
        // the cursor after the committed text.
        if (text == null || text.isEmpty()) {
            return false
        }
        val connection = service.currentInputConnection ?: return false
        LogUtils.v("InputProcessor", "commit text $text")
        if (convertToTraditional) {
            val commitText = ZhConverterUtils.toTraditional(text)
            return connection.commitText(if (commitText == null || commitText.isEmpty()) text else commitText, 1)
        }
        return connection.commitText(text, 1)
    }

    /**
     * 提交组字文本
     *
     */
    fun commitComposingText() {
        if (!imDecoderManager.isEnMode) {
            return
        }
        commitText(inputString)
        imDecoderManager.reset()
        updateCandidates()
    }

    /**
     * 提交成对符号
     * @param prefix CharSequence?
     * @param suffix CharSequence?
     */
    fun commitPairsOfSymbols(prefix: CharSequence?, suffix: CharSequence?): Boolean {
        // A missing prefix commits nothing, and a missing suffix commits the prefix alone.
        if (prefix == null || prefix.isEmpty()) {
            return false
        }
        if (suffix == null || suffix.isEmpty()) {
            return commitText(prefix)
        }
        val connection = service.currentInputConnection ?: return false
        // EventState flag 4 is set only when feedbackAudioAfterCommitText is off.
        if (!GlobalVariables.feedbackAudioAfterCommitText) {
            EventState.setFlag(4)
        }
        // Prefix and suffix are committed as one string, then the cursor moves back one character.
        // For example, if the text before the cursor becomes "ab()", its length is 4 and the
        // cursor is set to 3, between the brackets.
        val committed = connection.commitText("" + prefix + suffix, 1)
        if (committed) {
            val text = connection.getTextBeforeCursor(Int.MAX_VALUE, 0)
            if (text != null && text.isNotEmpty()) {
                connection.setSelection(text.length - 1, text.length - 1)
            }
        }
        return committed
    }

    /**
     * 清除输入框文本
     *
     * @return boolean
     */
    fun clearInputText(): Boolean {
        val connection = service.currentInputConnection ?: return false
        val extractedText = service.getExtractedText(connection)
        // An active selection is first collapsed to offset 0. Then all text on both sides of the
        // cursor is deleted in code points, with Int.MAX_VALUE meaning as far as the text goes.
        if (extractedText != null && extractedText.selectionEnd != extractedText.selectionStart) {
            connection.setSelection(0, 0)
        }
        return connection.deleteSurroundingTextInCodePoints(Int.MAX_VALUE, Int.MAX_VALUE)
    }

    /**
     * 显示运算式成候选
     * @param key Key?
     */
    fun showCandidatesForExpression(key: Key?) {
        // Runs only when the setting is on and the trigger is a single-digit key or null. For
        // "1+2" it shows ["3", "1+2=3"] and stores the range start to start plus the expression
        // length, so a selection can replace it. If no expression is found, the candidates are
        // cleared.
        if (GlobalVariables.useDigitExpression && (key == null || key.isSingleDigit())) {
            val beforeCursor = service.getTextBeforeCursor()
            if (beforeCursor != null && beforeCursor.isNotEmpty()) {
                val result = findTrailingExpression(beforeCursor.toString())
                if (result != null) {
                    val candidates = listOf(result.result, result.expression + "=" + result.result)
                    imDecoderManager.inflateExpressionCandidates(candidates, result.start,
                        result.start + result.expression.length)
                    service.updateCandidates(null, candidates)
                    return
                }
            }
        }
        clearCandidates()
    }

    /**
     * 选择运算式候选
     *
     */
    fun selectCandidateExpression() {
        val connection = service.currentInputConnection ?: return
        // In full-screen mode the expression's length is deleted before the cursor; otherwise the
        // stored range is selected so that the commit replaces it.
        if (GlobalVariables.fullScreenMode) {
            connection.deleteSurroundingText(
                imDecoderManager.expressionEndIndex - imDecoderManager.expressionStartIndex, 0)
        } else {
            connection.setSelection(imDecoderManager.expressionStartIndex, imDecoderManager.expressionEndIndex)
        }
        EventState.setFlag(4)
        // commitString is taken before posting, so the commit 50 ms later uses the value selected
        // now. The posted block then clears the expression candidates and empties the bar.
        val candidate = imDecoderManager.commitString
        service.mainHandler.postDelayed({
            connection.commitText(candidate, 1)
            imDecoderManager.clearExpressionCandidates()
            service.updateCandidates(null, emptyList())
        }, 50)
    }

    /**
     * 重置流程
     *
     */
    fun reset() {
        // The user dictionary is written before the engine is reset and deinitialized.
        imDecoderManager.writeUserDB()
        imDecoderManager.reset()
        imDecoderManager.deinit()
    }
}
