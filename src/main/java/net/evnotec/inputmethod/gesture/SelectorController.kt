/*
 * Runs a cyclic menu of text-editing actions on the focused field, and moves the cursor or extends
 * the selection by granularity, speaking each result through the speech controller.
 * previousOrNextSetting walks the list that getFilteredSettings builds from isSelectingMode, the
 * field's current selection and the clipboard. actCurrentSelectorSetting then runs the chosen
 * entry, mostly through performEditAction on the current InputConnection. isSelectingMode,
 * currentSetting and cachedSetting are shared by all of these. Entering selection mode stashes the
 * previous setting in cachedSetting, and the next listing made outside selection mode restores it.
 * onStartInput registers a listener that calls reset on every edit-text change, and onFinishInput
 * removes it.
 */
package net.evnotec.inputmethod.gesture

import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import com.evnotec.inputmethod.R
import com.vdurmont.emoji.EmojiParser
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.edit.UndoLog
import net.evnotec.inputmethod.getClipText
import net.evnotec.inputmethod.output.SpeechController
import net.evnotec.inputmethod.processor.TextCursorProcessor
import net.evnotec.inputmethod.traversal.GranularityIterator
import net.evnotec.inputmethod.traversal.GranularityTraversal
import net.evnotec.inputmethod.utils.EventState
import net.evnotec.inputmethod.utils.LogUtils

/**
 * 文本编辑控制器
 */
class SelectorController(val service: EvnotecIme, val speechController: SpeechController) {
    /**
     * The first constructor argument is not kept as a property, so only descResId can be read from
     * an entry; it is what gets spoken when the entry is picked.
     */
    enum class SelectorSetting(valueResId: Int, val descResId: Int) {
        DEFAULT(R.string.selector_value_default, R.string.selector_default),
        SELECT_ALL(R.string.selector_value_select_all, R.string.selector_select_all),
        SELECT_TEXT(R.string.selector_value_select_text, R.string.selector_select_text),
        CLEAR_TEXT(R.string.selector_value_clear_text, R.string.selector_clear_text),
        COPY(R.string.selector_value_copy, R.string.selector_copy),
        CUT(R.string.selector_value_cut, R.string.selector_cut),
        PASTE(R.string.selector_value_paste, R.string.selector_paste),
        CANCEL(R.string.selector_value_cancel, android.R.string.cancel);
    }

    /**
     * Set by performEditAction for selectAll and startSelectingText, and cleared by cancelSelect
     * and by CUT. onStartInput sets it from whether the field already has a non-empty selection.
     */
    var isSelectingMode: Boolean = false
    var currentSetting: SelectorSetting = SelectorSetting.DEFAULT
    /**
     * Set only on the first listing made in selection mode. It is restored into currentSetting and
     * cleared on the first listing made outside it.
     */
    var cachedSetting: SelectorSetting? = null
    val granularityTraversal = GranularityTraversal()

    /**
     * Wraps around at both ends: with [DEFAULT, SELECT_ALL, SELECT_TEXT, CLEAR_TEXT, PASTE], next
     * from PASTE (4) gives DEFAULT (0), and previous from DEFAULT gives PASTE. Returns whether the
     * setting changed; with a one-entry list such as [CANCEL] it returns false but still speaks
     * the entry.
     */
    fun previousOrNextSetting(next: Boolean): Boolean {
        val filteredSettings = getFilteredSettings()
        // The index is taken after getFilteredSettings, which may already have swapped
        // currentSetting for the cached one. A setting missing from the list, such as COPY after
        // the selection collapsed, gives -1 and restarts at the first entry in either direction.
        val currentIndex = filteredSettings.indexOf(currentSetting)
        val newIndex = if (currentIndex < 0 || next && currentIndex >= filteredSettings.size - 1) {
            0
        } else if (!next && currentIndex == 0) {
            filteredSettings.size - 1
        } else {
            if (next) currentIndex + 1 else currentIndex - 1
        }
        val original = currentSetting
        val setting = filteredSettings[newIndex]
        currentSetting = setting
        speechController.speak(service.getString(setting.descResId))
        return original != setting
    }

    /**
     * Never returns an empty list, because CANCEL or DEFAULT is always added, so the indexing in
     * previousOrNextSetting stays in range. In selection mode, COPY and CUT appear only while the
     * selection is non-empty. Otherwise the edit entries need non-empty field text and PASTE needs
     * non-empty clip text.
     */
    fun getFilteredSettings(): List<SelectorSetting> {
        val filteredSettings = mutableListOf<SelectorSetting>()
        if (isSelectingMode) {
            if (cachedSetting == null) {
                cachedSetting = currentSetting
            }
            val connection = service.currentInputConnection
            // With no connection or no extracted text, COPY and CUT are left out and only CANCEL
            // is offered.
            val extractedText = connection?.getExtractedText(ExtractedTextRequest(), 0)
            extractedText?.apply {
                if (selectionStart != selectionEnd) {
                    filteredSettings.add(SelectorSetting.COPY)
                    filteredSettings.add(SelectorSetting.CUT)
                }
            }
            filteredSettings.add(SelectorSetting.CANCEL)
        } else {
            cachedSetting?.run {
                currentSetting = this
                cachedSetting = null
            }
            filteredSettings.add(SelectorSetting.DEFAULT)
            if (service.getEditText()?.let { it.isNotEmpty() } == true) {
                filteredSettings.add(SelectorSetting.SELECT_ALL)
                filteredSettings.add(SelectorSetting.SELECT_TEXT)
                filteredSettings.add(SelectorSetting.CLEAR_TEXT)
            }
            val clip = service.getClipText()
            if (clip?.isNotEmpty() == true) {
                filteredSettings.add(SelectorSetting.PASTE)
            }
        }
        return filteredSettings
    }

    /**
     * Branches that do not return fall through to true: a successful PASTE, and SELECT_ALL or
     * SELECT_TEXT while already selecting, which do nothing. Copy, cut and clear set EventState
     * flag 1 on success.
     */
    fun actCurrentSelectorSetting(): Boolean {
        when (currentSetting) {
            SelectorSetting.DEFAULT -> return jumpCursorToStartOrEnd()
            SelectorSetting.PASTE -> {
                if (performEditAction(android.R.id.paste)) {
                    reset()
                } else {
                    return false
                }
            }
            SelectorSetting.COPY -> {
                // Read before the action, because reset collapses the selection afterwards.
                val selectedText = service.currentInputConnection?.getSelectedText(0)
                return performEditAction(android.R.id.copy).apply {
                    if (this) {
                        EventState.setFlag(1)
                        reset()
                        speechController.speak(service.getString(R.string.template_copied, selectedText))
                    }
                }
            }
            SelectorSetting.CUT -> {
                // Read before the cut removes the text from the field.
                val selectedText = service.currentInputConnection?.getSelectedText(0)
                return performEditAction(android.R.id.cut).apply {
                    if (this) {
                        EventState.setFlag(1)
                        speechController.speak(service.getString(R.string.template_cut, selectedText))
                        // State is cleared directly instead of through reset. reset would run
                        // cancelSelect, which speaks the cancel message when the selection is
                        // collapsed, as it is after a cut.
                        isSelectingMode = false
                        performEditAction(android.R.id.stopSelectingText)
                        currentSetting = SelectorSetting.DEFAULT
                        cachedSetting = null
                        return true
                    }
                }
            }
            SelectorSetting.SELECT_ALL -> {
                if (!isSelectingMode) {
                    return performEditAction(android.R.id.selectAll)
                }
            }
            SelectorSetting.SELECT_TEXT -> {
                if (!isSelectingMode) {
                    return performEditAction(android.R.id.startSelectingText).apply {
                        if (this) {
                            speechController.speak(service.getString(R.string.hint_start_selecting))
                        }
                    }
                }
            }
            SelectorSetting.CLEAR_TEXT -> return clearText().apply { //清除输入框内容
                if (this) {
                    EventState.setFlag(1)
                    speechController.speak(service.getString(R.string.text_cleared))
                }
            }
            SelectorSetting.CANCEL -> return reset()
        }
        return true
    }

    /**
     * isSelectingMode is set before the action is sent and is not undone if the editor rejects it.
     * Returns false only when there is no connection.
     */
    fun performEditAction(action: Int): Boolean {
        service.currentInputConnection?.apply {
            if (action == android.R.id.selectAll
                    || action == android.R.id.startSelectingText) {
                isSelectingMode = true
            }
            val result = performContextMenuAction(action)
            if (action == android.R.id.selectAll) {
                val ei = service.getExtractedText(this)
                // If the editor left the selection collapsed after selectAll, the whole text is
                // selected explicitly with setSelection(0, length).
                if (ei != null && ei.selectionStart == ei.selectionEnd) {
                    return setSelection(0, ei.text.length)
                }
            }
            return result
        }
        return false
    }

    /**
     * Returns true at once when not selecting. Otherwise it collapses the selection to
     * selectionEnd, the edge that the movement methods extend. It returns false, leaving
     * isSelectingMode true, when there is no connection, no extracted text or a negative selection
     * index.
     */
    fun cancelSelect(): Boolean {
        if (!isSelectingMode) {
            return true
        }
        service.currentInputConnection?.run run@ {
            val request = ExtractedTextRequest()
            val et = getExtractedText(request, 0) ?: return@run false
            if (et.selectionStart >= 0 && et.selectionEnd >= 0) {
                // The cancel message is spoken only when nothing was selected.
                if (et.selectionStart == et.selectionEnd) {
                    speechController.speak(service.getString(R.string.cancel_select))
                }
                this.setSelection(et.selectionEnd, et.selectionEnd)
                isSelectingMode = false
                performEditAction(android.R.id.stopSelectingText) //退出选择模式
                return true
            }
        }
        return false
    }

    /**
     * 清空输入框内容
     */
    fun clearText(): Boolean {
        // The cursor goes to 0 first, so deleting Int.MAX_VALUE characters after it empties the
        // whole field in one call. Returns false when there is no connection.
        return service.currentInputConnection?.run {
            setSelection(0, 0)
            deleteSurroundingText(0, Int.MAX_VALUE)
        } == true
    }

    /**
     * 移至行首或行尾
     */
    fun jumpCursorToStartOrEnd(): Boolean {
        // Toggles the caret: with text "abc", a caret at 3 goes to 0 and a caret at 1 goes to 3.
        // Empty text has its caret at 0, which equals the length, so it goes to the start. Returns
        // false while selecting or when a range is selected.
        if (isSelectingMode) {
            return false
        }
        service.currentInputConnection?.run run@ {
            val request = ExtractedTextRequest()
            val et = getExtractedText(request, 0) ?: return@run false
            val ss = et.selectionStart
            val se = et.selectionEnd
            if (se >= 0 && ss >= 0) {
                if (ss == se) {
                    val text = et.text ?: return@run false
                    EventState.setFlag(1)
                    if (se == text.length) {
                        setSelection(0, 0)
                        speechController.speak(service.getString(R.string.beginning_of_field))
                    } else {
                        setSelection(text.length, text.length)
                        speechController.speak(service.getString(R.string.end_of_field))
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * A caret outside selection mode moves to 0, and the call returns false, still speaking, if it
     * is already there. A caret at 0 in selection mode only announces the start. Any other case
     * keeps ss as the anchor and moves the other end to 0, so a selection of 2..5 becomes
     * setSelection(2, 0).
     */
    fun jumpCursorBeginning(): Boolean {
        service.currentInputConnection?.run {
            val request = ExtractedTextRequest()
            val et = getExtractedText(request, 0) ?: return false
            val ss = et.selectionStart
            val se = et.selectionEnd
            if (ss == se && !isSelectingMode) {
                if (ss > 0) {
                    EventState.setFlag(1)
                    setSelection(0, 0)
                    speechController.speak(service.getString(R.string.beginning_of_field))
                } else {
                    speechController.speak(service.getString(R.string.beginning_of_field))
                    return false
                }
            } else if (ss == se && ss == 0) {
                //选择模式下，光标位于行首
                speechController.speak(service.getString(R.string.beginning_of_field))
                return false
            } else {
                setSelection(ss, 0)
            }
            return true
        }
        return false
    }

    /**
     * Mirrors jumpCursorBeginning at the field end: a caret moves to the text length, and any
     * other case keeps ss as the anchor and extends the selection to the text length.
     */
    fun jumpCursorEnd(): Boolean {
        service.currentInputConnection?.run {
            val request = ExtractedTextRequest()
            val et = getExtractedText(request, 0) ?: return false
            val text = et.text ?: return false
            val ss = et.selectionStart
            val se = et.selectionEnd
            if (ss == se && !isSelectingMode) {  //非选择状态下光标至行尾
                if (ss < text.length) {
                    EventState.setFlag(1)
                    setSelection(text.length, text.length)
                    speechController.speak(service.getString(R.string.end_of_field))
                } else {
                    speechController.speak(service.getString(R.string.end_of_field))
                    return false // 已至行尾则不继续
                }
            } else if (ss == se && ss == text.length) {
                //选择模式下,光标位于行尾
                speechController.speak(service.getString(R.string.end_of_field))
                return false
            } else {
                setSelection(ss, text.length)
            }
            return true
        }
        return false
    }

    /**
     * 移动文本光标
     */
    fun moveTextCursor(granularity: Int = GranularityIterator.GRANULARITY_CHARACTER, forward: Boolean): Boolean {
        // Returns false without a connection.
        val connection = service.currentInputConnection ?: return false
        val extractedText = service.getExtractedText(connection)
        if (extractedText == null) {
            // Without extracted text, granularity is ignored and one arrow key is sent, with shift
            // held while selecting. The call always reports true in that case.
            moveCursorInternal(connection, if (forward) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT, isSelectingMode)
            return true
        }
        val ss = extractedText.selectionStart
        val se = extractedText.selectionEnd
        if (ss < 0 || se < 0) {
            return false
        }
        val text = extractedText.text ?: return false
        val builder = SpannableStringBuilder()
        // 遍历
        val range = granularityTraversal.traverseAtGranularity(text, granularity, se, forward)
        LogUtils.v("SelectorController", "${range?.get(0)} -> ${range?.get(1)}")
        if (range != null && granularity == GranularityIterator.GRANULARITY_SENTENCE) {
            if (range[1] < text.length) {
                // Sentence ranges are pushed one past their end unless already at the text end:
                // with a text length of 20, [0, 9] becomes [0, 10].
                range[1]++ // 获取格式后，光标移动到格式尾后一位
            }
        }
        // 计算移动距离
        val distance = if (range == null) {
            if (!forward) {
                Math.min(se, ss) - 0
            } else {
                text.length - Math.max(ss, se)
            }
        } else {
            when (granularity) {
                GranularityIterator.GRANULARITY_CHARACTER -> range[1] - range[0]
                else -> if (forward) Math.abs(range[1] - se) else Math.abs(range[0] - se)
            }
        }
        // ss stays the anchor and se moves by distance. Moves past either field edge return false;
        // the collapsed backward case passes se first, which equals ss.
        if (isSelectingMode) {
            if (ss == se) {
                if (forward) {
                    if (se < text.length) {
                        connection.setSelection(ss, se + distance)
                    } else {
                        return false
                    }
                } else {
                    if (ss > 0) {
                        connection.setSelection(se, ss - distance)
                    } else {
                        return false
                    }
                }
            } else if (ss < se) {
                if (forward) {
                    if (se < text.length) {
                        connection.setSelection(ss, se + distance)
                    } else {
                        return false
                    }
                } else {
                    connection.setSelection(ss, se - distance)
                }
            } else {
                if (forward) {
                    connection.setSelection(ss, se + distance)
                } else {
                    if (se > 0) {
                        connection.setSelection(ss, se - distance)
                    } else {
                        return false
                    }
                }
            }
        } else {
            // 非选择模式下的控制
            if (ss <= 0 && !forward) {
                if (text.isEmpty()) {
                    builder.append(service.getString(R.string.beginning_of_field))
                } else {
                    builder.append(service.getString(R.string.template_total_characters, "", text.length))

                }
            } else if (se >= text.length && forward) {
                if (granularity == GranularityIterator.GRANULARITY_SENTENCE) {
                    builder.append(service.getString(R.string.template_total_characters, "", text.length))
                } else {
                    if (text.isEmpty()) {
                        builder.append(service.getString(R.string.end_of_field))
                    } else {
                        // At the end moving forward, the whole text is spoken with emoji turned
                        // into aliases by EmojiParser.
                        builder.append(EmojiParser.parseToAliases(text.toString()))
                    }
                }
            } else {
                // The new caret is the range edge in the moving direction, or else se+distance or
                // ss-distance, clamped into 0..length.
                val index = range?.let {
                    if (forward) it[1] else it[0]
                } ?: if (forward) {
                    se + distance
                } else {
                    ss - distance
                }
                if (index in 0..text.length) {
                    connection.setSelection(index, index)
                } else if (index < 0) {
                    connection.setSelection(0, 0)
                } else if (index > text.length) {
                    connection.setSelection(text.length, text.length)
                }
            }
        }
        if (granularity == GranularityIterator.GRANULARITY_SENTENCE) {
            // Set for every sentence move that gets here, including ones that only made an
            // announcement.
            EventState.setFlag(2)
        }
        if (builder.isNotEmpty()) {
            speechController.speak(builder)
        }
        return true
    }

    /**
     * keyCode -1 is ignored. While selecting, the arrow is wrapped in right-shift down and up
     * events sent through the connection, so the editor extends the selection, while the arrow
     * itself goes through sendDownUpKeyEvents.
     */
    fun moveCursorInternal(connection: InputConnection, keyCode: Int, isSelectingMode: Boolean) {
        if (keyCode == -1) {
            return
        }
        if (isSelectingMode) {
            connection.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_RIGHT))
        }
        service.sendDownUpKeyEvents(keyCode)
        if (isSelectingMode) {
            connection.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_RIGHT))
        }
    }

    /**
     * The menu returns to DEFAULT with no cached setting. The result is that of cancelSelect,
     * which is true when not selecting.
     */
    fun reset(): Boolean {
        currentSetting = SelectorSetting.DEFAULT
        cachedSetting = null
        return cancelSelect()
    }

    /**
     * If the extracted text is missing or has negative indices, isSelectingMode keeps its previous
     * value. cachedSetting is not cleared here.
     */
    fun onStartInput() {
        currentSetting = SelectorSetting.DEFAULT
        service.addEditTextChangedListener(editTextChangedListener)
        val et = service.getExtractedText() ?: return
        if (et.selectionStart >= 0 && et.selectionEnd >= 0) {
            isSelectingMode = et.selectionStart != et.selectionEnd
        }
    }

    fun onFinishInput() {
        service.removeEditTextChangedListener(editTextChangedListener)
    }

    /**
     * A single stored instance is used, so onFinishInput removes the same object that onStartInput
     * added. Every reported change to the field resets the menu and collapses the selection.
     */
    val editTextChangedListener = object : TextCursorProcessor.EditTextChangedListener {
        override fun onEditTextChanged(addedText: CharSequence, removedText: CharSequence, undoLogList: List<UndoLog>, latestExtractedText: ExtractedText?) {
            reset()
        }

    }
}
