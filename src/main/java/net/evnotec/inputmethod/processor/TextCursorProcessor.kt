/*
 * Tracks the focused editor's text and selection, and turns each selection update into spoken or
 * audible feedback for an input method. onStartInput seeds the cached text, selectionStart and
 * selectionEnd from the InputConnection. onUpdateSelection then fetches fresh extracted text,
 * compares it with that cache, and picks one of three handlers: text modified, selection changed
 * or cursor moved. Each handler appends words to a shared SpannableStringBuilder, which
 * dispatchSpeechFeedback speaks before the cache is overwritten. Edits, including deletions made
 * through deleteSurroundingText and clears through onTextCleared, are reported with undo logs to
 * every registered EditTextChangedListener.
 */
package net.evnotec.inputmethod.processor

import android.content.res.Configuration
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextUtils
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection

import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.EmojiSpan

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.edit.DelLog
import net.evnotec.inputmethod.edit.InsertLog
import net.evnotec.inputmethod.edit.UndoLog
import net.evnotec.inputmethod.output.EmojiToText
import net.evnotec.inputmethod.output.SpeechController
import net.evnotec.inputmethod.traversal.GranularityTraversal
import net.evnotec.inputmethod.utils.DiffMatchPatch
import net.evnotec.inputmethod.utils.EventState
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.hasChineseCharacter
import net.evnotec.inputmethod.utils.substringSafe

/**
 * 处理文本和光标的逻辑
 */
class TextCursorProcessor(val service: EvnotecIme, val speechController: SpeechController) {
    private val diffMatchPatch = DiffMatchPatch()
    /**
     * -1 means no selection has been read yet; onFinishInput restores this value, and later range
     * maths clamps it back to 0.
     */
    private var selectionStart: Int = -1
    private var selectionEnd: Int = -1
    /**
     * Previous snapshot of the field; the handlers diff against it, so it must keep the old value
     * until onUpdateSelection has finished speaking.
     */
    private var text: CharSequence = ""

    private val granularityTraversal = GranularityTraversal()
    /**
     * A hash set, so registering the same listener twice keeps one entry, and notification order
     * is not defined.
     */
    private val editTextChangedListeners = hashSetOf<EditTextChangedListener>()

    /**
     * input view start input
     */
    fun onStartInput(ic: InputConnection?) {
        // Seeds the cache so the first selection update has a baseline to compare against.
        updateTextCursor(ic)
    }

    /**
     * input view finish input
     */
    fun onFinishInput() {
        // Resets to the "nothing read" state so stale text from the previous field is never diffed
        // against a new one.
        selectionStart = -1
        selectionEnd = -1
        text = ""
    }

    private fun updateTextCursor(ic: InputConnection?) {
        // With no connection or no extracted text, the old cache is kept unchanged rather than
        // cleared.
        if (ic == null) return
        val extractedText = ic.getExtractedText(ExtractedTextRequest(), 0) ?: return
        text = extractedText.text ?: ""
        selectionStart = extractedText.selectionStart
        selectionEnd = extractedText.selectionEnd
        LogUtils.v(TAG, "init $text($selectionStart,$selectionEnd)")
    }

    /**
     * handle EVENT_UPDATE_SELECTION, update insertion and output speaking and feedback
     */
    suspend fun onUpdateSelection(
            ic: InputConnection?,
            oldSelStart: Int,
            oldSelEnd: Int,
            newSelStart: Int,
            newSelEnd: Int
    ): String? {
        if (ic == null) return null
        // The selection is read from the fresh extracted text rather than from the callback
        // arguments; oldSelStart and oldSelEnd are only passed on to the handlers and to
        // dispatchSpeechFeedback.
        val latestExtractedText = service.getExtractedTextWithScope(ic) ?: return null
        val latestText = latestExtractedText.text ?: ""
        val newStart = latestExtractedText.selectionStart
        val newEnd = latestExtractedText.selectionEnd
        val variableText = text
        val variableStart = selectionStart
        val variableEnd = selectionEnd
        LogUtils.v(TAG, "old $variableText($variableStart,$variableEnd),new $latestText($newStart,$newEnd)")

        val builder = SpannableStringBuilder()

        // TextUtils.equals compares content, so a new but identical CharSequence does not count as
        // a change.
        val textChanged = !TextUtils.equals(latestText, text)
        // True when a range was selected before or is selected now; for example, old (3,3) and new
        // (3,5) gives true, while old (3,3) and new (4,4) gives false and falls through to
        // handleCursorMoved.
        val cursorChanged = variableStart != variableEnd || newStart != newEnd
        if (textChanged) {//光标改变，可能含有文本删除或者插入
            handleTextModified(latestText, newStart, newEnd, cursorChanged, builder, latestExtractedText)
        } else if (cursorChanged) {//仅可能光标改变了
            handleSelectionChanged(newStart, newEnd, oldSelStart, oldSelEnd, builder)
        } else {
            handleCursorMoved(ic, latestText, newStart, newEnd, builder)
        }

        // Speech is dispatched before the cache update, because dispatchSpeechFeedback compares
        // latestText with the still-old text field.
        dispatchSpeechFeedback(latestText, newStart, oldSelStart, builder)
        //update selectionStart,selectionEnd,text
        selectionStart = newStart
        selectionEnd = newEnd
        text = latestText
        return latestText.toString()
    }

    /**
     * 处理插入和删除文本
     */
    private fun handleTextModified(
            latestText: CharSequence,
            newStart: Int,
            newEnd: Int,
            useDiff: Boolean,
            builder: SpannableStringBuilder,
            latestExtractedText: ExtractedText
    ) {
        val insertBuilder = SpannableStringBuilder()
        val deleteBuilder = SpannableStringBuilder()
        val undoLogList = arrayListOf<UndoLog>()

        calculateTextDifferences(latestText, newStart, useDiff, insertBuilder, deleteBuilder, undoLogList)
        val insertLength = insertBuilder.length
        // Insertions take priority; a change that both inserts and deletes only announces the
        // inserted part.
        if (insertLength > 0) {
            generateAddTextFeedback(insertBuilder, builder)
        } else if (deleteBuilder.length > 0 && (deleteBuilder.length < text.length || text.length <= 1)) {
            generateDeleteTextFeedback(latestText, newStart, deleteBuilder, builder)
        }
        // Listeners are notified even when both builders are empty.
        notifyEditTextChanged(insertBuilder, deleteBuilder, undoLogList, latestExtractedText)
        if (TextUtils.isEmpty(latestText)) {
            builder.append(",").append(service.getString(R.string.text_cleared))
        }
    }

    /**
     * 计算文本差异
     */
    private fun calculateTextDifferences(
            latestText: CharSequence,
            newStart: Int,
            useDiff: Boolean,
            insertBuilder: SpannableStringBuilder,
            deleteBuilder: SpannableStringBuilder,
            undoLogList: MutableList<UndoLog>
    ) {
        if (useDiff) {//文本发生了修改，并且光标也发生了变化。这种情况不能直接比较两次EVENT_UPDATE_SELECTION起始点，用diff-match-patch比较文本获得变化
            // Offset into the new text. An insert advances it before logging, so InsertLog gets
            // the end of the inserted run: "ab" to "aXb" gives EQUAL "a" (cursor 1), then INSERT
            // "X" (cursor 2), then InsertLog(2,"X").
            var cursor = 0
            val diffs = diffMatchPatch.diffMain(text.toString(), latestText.toString())
            for (diff in diffs) {
                when (diff.operation) {
                    DiffMatchPatch.Operation.INSERT -> {
                        cursor += diff.text.length
                        undoLogList.add(InsertLog(cursor, diff.text))
                        insertBuilder.append(diff.text)
                    }
                    DiffMatchPatch.Operation.DELETE -> {
                        // A delete does not advance the cursor, because the removed text no longer
                        // occupies space in the new text.
                        undoLogList.add(DelLog(cursor, diff.text))
                        deleteBuilder.append(diff.text)
                    }
                    DiffMatchPatch.Operation.EQUAL -> {
                        cursor += diff.text.length
                    }
                }
            }
        } else {
            val oldStart: Int = selectionStart
            // The changed span lies between the old and new cursor starts, clamped at 0 for the -1
            // initial value. For example, old 2 and new 5 on a longer text inserts
            // latestText[2,5); old 5 and new 3 on a shorter text deletes text[3,5).
            val curStart = Math.max(Math.min(oldStart, newStart), 0)
            val curEnd = Math.max(oldStart, newStart)
            if (latestText.length > text.length) {
                val insertStr = latestText.substringSafe(curStart, curEnd)
                insertBuilder.append(insertStr)
                undoLogList.add(InsertLog(newStart, insertStr))
            } else {
                val deleteStr = text.substringSafe(curStart, curEnd)
                deleteBuilder.append(deleteStr)
                undoLogList.add(DelLog(newStart, deleteStr))
            }
        }
    }

    /**
     * 插入文本时的朗读反馈和朗读信息生成
     */
    private fun generateAddTextFeedback(
            insert: SpannableStringBuilder,
            output: SpannableStringBuilder
    ) {
        // When recent flag 4 is set (checking also clears it), each inserted character is looked
        // up and appended separately, with no audio cue.
        if (EventState.checkAndClearRecentFlag(4)) {
            for (i in 0 until insert.length) {
                output.append(service.searchSymbolValue(insert[i].toString()))
            }
        } else {
            // Because && short-circuits, flags 6 and 1 are cleared only when every earlier
            // condition holds; flag 8 is only tested, never cleared here.
            val useAudioFeedback = if (GlobalVariables.feedbackAudioAfterCommitText
                && !(service.resources.configuration.keyboard != Configuration.KEYBOARD_NOKEYS && GlobalVariables.inputFromExternalKeyboard)
                && GlobalVariables.shouldSpeechContent()
                && !GlobalVariables.focusMode && !hasChineseCharacter(insert)
                && !EventState.checkAndClearRecentFlag(6) && !EventState.checkAndClearRecentFlag(1)
                && !EventState.checkRecentFlag(8)
            ) {
                true
            } else {
                false
            }

            if (useAudioFeedback) {
                // The audio cue replaces reading the inserted text; nothing is appended to output
                // in that case.
                service.feedbackController.playAuditory(R.raw.double_tap)
            } else {
                output.append(service.searchSymbolValue(insert.toString()))
            }
            // The external-keyboard marker is reset after each insertion handled in this branch,
            // so it only affects one commit.
            GlobalVariables.inputFromExternalKeyboard = false
        }
    }

    /**
     * 删除文本时的朗读反馈和朗读信息生成
     */
    private fun generateDeleteTextFeedback(
            latestText: CharSequence,
            newStart: Int,
            deleted: CharSequence,
            builder: SpannableStringBuilder
    ) {
        val deleteStr = deleted.toString()
        val value = service.searchSymbolValue(deleteStr).toString()
        // If the lookup leaves a multi-character deletion unchanged, it is read whole as "<text>
        // deleted" with no cursor context; for example, "hello" mapping to itself gives "hello"
        // plus deleted.
        if (TextUtils.equals(value, deleted) && value.length != 1) {
            builder.append(value).append(service.getString(R.string.deleted))
        } else {
            // A [start,end) character range around newStart in the new text, or null; null leads
            // to the beginning_of_field suffix below.
            val array = granularityTraversal.traverseAtGranularity(latestText, AccessibilityNodeInfo.MOVEMENT_GRANULARITY_CHARACTER, newStart, false)
            val formatText: (String) -> String = { value: String ->
                var result = value
                if (result.length == 1 && result[0] in 'A'..'Z') {
                    result = "大写$result"
                }
                result
            }
            val formatDeleteStr = formatText(value)

            // If the announce type matches none of the three settings, nothing is appended for
            // this deletion.
            when {
                GlobalVariables.deleteCharacterAnnounceType == service.getString(R.string.type_all) -> {
                    builder.append(formatDeleteStr).append(service.getString(R.string.deleted))
                    if (array != null) {
                        // The range from the new text is sliced out of the cached previous text,
                        // which is still the old snapshot at this point.
                        val rightStr = formatText(text.substringSafe(array[0], array[1]))
                        builder.append(",").append(service.searchSymbolValue(rightStr))
                    }
                }
                GlobalVariables.deleteCharacterAnnounceType == service.getString(R.string.type_announce_delete_character) -> {
                    builder.append(formatDeleteStr).append(service.getString(R.string.deleted))
                }
                GlobalVariables.deleteCharacterAnnounceType == service.getString(R.string.type_announce_cursor) -> {
                    if (array != null) {
                        val rightStr = formatText(text.substringSafe(array[0], array[1]))
                        builder.append(service.searchSymbolValue(rightStr))
                    }
                }
            }

            if (array == null && !TextUtils.isEmpty(latestText)) {
                builder.append(",").append(service.getString(R.string.beginning_of_field))
            }
        }
    }

    /**
     * 处理EVENT_SELECTION_CHANGED事件的朗读信息生成
     */
    private fun handleSelectionChanged(
            newStart: Int,
            newEnd: Int,
            start: Int,
            end: Int,
            builder: SpannableStringBuilder
    ) {
        val undoStart: Int
        val undoEnd: Int
        var variableStart = selectionStart
        var variableEnd = selectionEnd
        //确定新旧选区
        if (newStart < newEnd && newEnd == end && newStart != start) {//选区方向：从右向左
            undoStart = newEnd
            undoEnd = newStart

        } else {//选区方向：从左向右
            undoStart = newStart
            undoEnd = newEnd
            // For left-to-right selections the old start and end are swapped, so variableStart is
            // always compared as the old anchor against the moving edge.
            variableStart = selectionEnd//交换旧选区的start和end
            variableEnd = selectionStart
        }

        // The announced span runs from the old anchor to the new moving edge.
        var minIndex = Math.min(variableStart, undoEnd)
        var maxIndex = Math.max(variableStart, undoEnd)
        // True when the moving edge passes the old anchor in the selection's direction, or when
        // the whole text is selected; a true value appends field_selected.
        val isCanceled = (undoStart > undoEnd && undoEnd < variableStart)
                || (undoStart < undoEnd && undoEnd > variableStart)
                || (undoStart == 0 && undoEnd == text.length)
        // Being an else-if, at most one side is clamped on a given call.
        if (minIndex < 0) {
            minIndex = 0
        } else if (maxIndex >= text.length) {
            maxIndex = text.length
        }

        // A collapsed new selection is announced as clear_select rather than reading any text.
        if (newStart == newEnd) {
            builder.append(",").append(service.getString(R.string.clear_select))
        } else {
            val copyContent: String
            if (undoStart == variableEnd && (undoStart < undoEnd) != (variableEnd < variableStart)) {//旧选区发生部分变化，只朗读新增加的(变多或变少)文本内容
                copyContent = text.subSequence(Math.min(undoStart, undoEnd), Math.max(undoStart, undoEnd)).toString()
            } else {
                copyContent = text.subSequence(minIndex, maxIndex).toString()
            }
            // CRLF is collapsed to a single newline before lookup.
            builder.append(service.searchSymbolValue(copyContent.replace("\r\n", "\n")))
                    .append(if (isCanceled) service.getString(R.string.field_selected) else service.getString(R.string.field_canceled))
        }
    }

    /**
     * 光标移动时的朗读信息生成
     */
    private fun handleCursorMoved(
            ic: InputConnection,
            latestText: CharSequence,
            newStart: Int,
            newEnd: Int,
            builder: SpannableStringBuilder
    ) {
        if (newStart <= 0) {//光标放在起始位置
            builder.append(service.getString(R.string.beginning_of_field))

            // The flag is cleared by this check; when it was set, the span between the old and new
            // positions is read after the beginning-of-field notice.
            if (EventState.checkAndClearRecentFlag(2)) {
                val leftStart = Math.min(selectionStart, newStart)
                val rightEnd = Math.max(selectionEnd, newEnd)
                val start = if (leftStart < 0) 0 else leftStart
                val end = if (rightEnd > latestText.length) latestText.length else rightEnd
                builder.append(",")
                appendPhoneticLetters(builder, latestText.substringSafe(start, end))
            }
            return
        }
        val letter: CharSequence?
        if (selectionStart > newStart && !EventState.checkAndClearRecentFlag(2)) {//光标向左移动时朗读字母
            // Up to 5 characters before the cursor are fetched so EmojiCompat can spot an emoji
            // that spans several code units.
            val text = ic.getTextBeforeCursor(5, 0)
            if (text != null) {
                val emojiProcessed = EmojiCompat.get().process(text) // This sets the EmojiSpans.
                val spanned = SpannedString.valueOf(emojiProcessed)
                val emojiSpans = spanned.getSpans(0, text.length, EmojiSpan::class.java)
                if (emojiSpans.isNullOrEmpty()) {
                    // Reads the character just left of the new cursor: "abc" with the cursor
                    // moving from 3 to 2 reads 'b'.
                    letter = latestText.get(newEnd - 1).toString()
                    appendPhoneticLetters(builder, letter)
                } else {
                    val last = emojiSpans.last()
                    val spanEnd = spanned.getSpanEnd(last)
                    // Only an emoji ending exactly at the cursor is read whole; otherwise the
                    // single preceding character is read.
                    if (spanEnd == text.length) {
                        letter = text.subSequence(spanned.getSpanStart(last), spanEnd)
                        builder.append(service.searchSymbolValue(letter))
                    } else {
                        builder.append(service.searchValue(latestText.get(newEnd - 1).toString(), false))
                    }
                }
            }
        } else {//光标向右移动时朗读字母
            // Covers both the old and new positions: "abc" with the cursor moving from 1 to 2
            // yields latestText[1,2) = "b".
            val leftStart = Math.min(selectionStart, newStart)
            val rightEnd = Math.max(selectionEnd, newEnd)
            val start = if (leftStart < 0) 0 else leftStart
            val end = if (rightEnd > latestText.length) latestText.length else rightEnd
            letter = latestText.substringSafe(start, end)
            val newLine = "\n"
            // A CRLF pair crossed in one move is read as a single newline.
            val realLetter = if (letter == "\r\n") newLine else letter
            if (realLetter.isNotEmpty()) {
                appendPhoneticLetters(builder, realLetter)
            }

            // Reaching or passing the text length appends end_of_field.
            if (newEnd >= latestText.length) {
                builder.append(",").append(service.getString(R.string.end_of_field))
            }
        }
    }

    /**
     * 朗读反馈
     */
    private fun dispatchSpeechFeedback(latestText: CharSequence, newStart: Int, start: Int, builder: SpannableStringBuilder) {
        // Short-circuiting means flag 1 is cleared only when content speech is enabled, and flag 8
        // is left set. Either case returns before the builder is spoken.
        if (GlobalVariables.shouldSpeechContent().not()
            || EventState.checkAndClearRecentFlag(1)
            || EventState.checkRecentFlag(8)
        ) {
            LogUtils.v(TAG, "ignore EVENT_SKIP_NEXT_CURSOR_CHANGED,fullscreen mode ${GlobalVariables.fullScreenMode}")
            return
        }
        if (builder.isEmpty()) return
        LogUtils.v(TAG, "output $builder")
        // Plain append case: the new text is longer, contains the old text, and the cursor passed
        // the old start. For example, "ab" to "ab," with the cursor moving from 2 to 3 gives
        // endChar ",". If the lookup renames it, that name is spoken instead of the builder.
        if (latestText.length > text.length && latestText.contains(text) && newStart > start) {
            val endChar = latestText.substringSafe(start, newStart)
            val value = service.searchSymbolValue(endChar)
            if (value == endChar) {
                speechController.speak(EmojiToText.explainEmojisPreserveSpans(builder))
            } else {
                speechController.speak(value)
            }
        }else {
            speechController.speak(EmojiToText.explainEmojisPreserveSpans(builder))
        }
    }

    /**
     * 根据英文单字母朗读类型获得字母音标
     */
    private fun appendPhoneticLetters(builder: SpannableStringBuilder, letter: CharSequence?) {
        if (letter == null) return

        // A single ASCII letter uses searchValue directly and skips the symbol and phonetic
        // checks.
        if (letter.length == 1 && Regex("[a-zA-Z]").matches(letter)) {
            val letterSearched = service.searchValue(letter.toString(), false)
            builder.append(letterSearched)
        } else {
            val letterSearched = service.searchSymbolValue(letter)
            // A symbol lookup that changed the text wins; otherwise the letter may be followed by
            // its pronunciation, depending on settings.
            if (!TextUtils.equals(letterSearched, letter)) {
                builder.append(letterSearched)
            } else if (GlobalVariables.shouldSpeakPhoneticLetters(false, letter)) {
                val letterPronounce = service.searchValue(letter.toString(), false) //获得字母的音标
                builder.append(letter).append(",").append(letterPronounce)
            } else {
                builder.append(letter)
            }
        }
    }

    /**
     * @return true表示成功删除了字符
     */
    fun deleteSurroundingText(isForward: Boolean): Boolean {
        val ic = service.currentInputConnection ?: return false
        val text = service.getExtractedText(ic) ?: return false
        val source = text.text
        // The selection end is used as the cursor, so an active selection is measured from its
        // end.
        val cursor = text.selectionEnd
        var selectionLeftOffset = 0
        var selectionRightOffset = 0
        // With no character range in that direction, nothing is deleted and false is returned.
        val array = granularityTraversal.traverseAtGranularity(source, AccessibilityNodeInfo.MOVEMENT_GRANULARITY_CHARACTER, cursor, isForward)
                ?: return false

        // A forward delete removes the range width after the cursor; a backward delete removes it
        // before the cursor.
        if (isForward) {
            selectionRightOffset = array[1] - array[0]
        } else {
            selectionLeftOffset = array[1] - array[0]
        }
        val result = if (isForward) ic.deleteSurroundingText(selectionLeftOffset, selectionRightOffset) else ic.deleteSurroundingText(selectionLeftOffset, selectionRightOffset)

        // Only a successful forward delete is reported to listeners and spoken here.
        if (isForward && result) {
            val deleteBuilder = SpannableStringBuilder()
            // Sliced from source, which was captured before the deletion, so the indices still
            // refer to the removed character.
            var deleteStr: CharSequence = source.subSequence(array[0], array[1])
            val undoLog = listOf(DelLog(cursor, deleteStr))
            notifyEditTextChanged("", deleteStr, undoLog)
            deleteStr = if (deleteStr.length == 1 && deleteStr.first() in 'A'..'Z') {
                "大写$deleteStr"
            } else {
                deleteStr
            }

            // The next character is located in the pre-deletion text starting at the end of the
            // deleted range.
            val nextCharRange = granularityTraversal.traverseAtGranularity(source, AccessibilityNodeInfo.MOVEMENT_GRANULARITY_CHARACTER, array[1], isForward)
            when {
                GlobalVariables.deleteCharacterAnnounceType == service.getString(R.string.type_all) -> {
                    deleteBuilder.append(service.searchSymbolValue(deleteStr)).append(service.getString(R.string.deleted)).append(",")
                    if (nextCharRange != null) {
                        var rightStr = source.substringSafe(nextCharRange[0], nextCharRange[1])
                        rightStr = if (rightStr.length == 1 && rightStr[0] in 'A'..'Z') {
                            "大写$rightStr"
                        } else {
                            rightStr
                        }
                        deleteBuilder.append(service.searchSymbolValue(rightStr))
                    }
                }
                GlobalVariables.deleteCharacterAnnounceType == service.getString(R.string.type_announce_cursor) -> {
                    if (nextCharRange != null) {
                        var rightStr = source.substringSafe(nextCharRange[0], nextCharRange[1])
                        rightStr = if (rightStr.length == 1 && rightStr[0] in 'A'..'Z') {
                            "大写$rightStr"
                        } else {
                            rightStr
                        }
                        deleteBuilder.append(service.searchSymbolValue(rightStr))
                    }
                }
                GlobalVariables.deleteCharacterAnnounceType == service.getString(R.string.type_announce_delete_character) -> {
                    deleteBuilder.append(service.searchSymbolValue(deleteStr)).append(service.getString(R.string.deleted))
                }
            }
            // Refreshes the cache after the delete so the emptiness check reads the post-delete
            // field; this.text is the cached field, not the local ExtractedText.
            updateTextCursor(service.currentInputConnection)
            when {
                TextUtils.isEmpty(this.text) -> deleteBuilder.append(",").append(service.getString(R.string.text_cleared))
                // A null next range means the deleted character was the last one, so end_of_field
                // is appended.
                nextCharRange == null -> deleteBuilder.append(",").append(service.getString(R.string.end_of_field))
            }
            // This speaks through the service's controller, not the one given to the constructor.
            service.speechController.speak(deleteBuilder)
        }
        return result
    }

    /**
     * 文本被清空（文本操作界面清空或者删除文本界面清空）
     */
    fun onTextCleared(clearText: CharSequence, selectionStart: Int = 0) {
        // The whole cleared text is logged as a single deletion at offset 0.
        notifyEditTextChanged("", clearText, listOf(DelLog(0, clearText)))
        // Collapses the cached selection to the given position with empty text, so the next update
        // diffs against an empty field.
        this.selectionStart = selectionStart
        this.selectionEnd = selectionStart
        this.text = ""
    }

    fun onTextCleared() {
        // Uses the cached text as the removed content and collapses the selection to 0.
        onTextCleared(text ?: return)
    }

    /**
     * 通知插入和删除文本事件
     */
    fun notifyEditTextChanged(insertText: CharSequence, deleteText: CharSequence, undoLogList: List<UndoLog>, extractedText: ExtractedText? = null) {
        // extractedText is null when the caller has no snapshot, as in deleteSurroundingText and
        // onTextCleared.
        for (listener in editTextChangedListeners) {
            listener.onEditTextChanged(insertText, deleteText, undoLogList, extractedText)
        }
    }

    fun addEditTextChangedListener(listener: EditTextChangedListener) {
        editTextChangedListeners.add(listener)
    }

    fun removeEditTextChangedListener(listener: EditTextChangedListener) {
        editTextChangedListeners.remove(listener)
    }

    /**
     * 文本的插入和删除事件
     */
    interface EditTextChangedListener {
        /**
         * insertText and deleteText are concatenations of every inserted or deleted run, while
         * undoLogList keeps each run with its position.
         */
        fun onEditTextChanged(insertText: CharSequence, deleteText: CharSequence, undoLogList: List<UndoLog>, latestExtractedText: ExtractedText?)
    }

    companion object {
        private const val TAG = "TextCursorManager"
    }
}
