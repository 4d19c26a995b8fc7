/*
 * Keeps an undo/redo history of edits made in the current text field and reports undone or
 * restored edits by speech. A listener registered at construction turns each batch of change logs
 * from the service into insert, delete or replace records in editOperator. undo and resume replay
 * those records through the current input connection. Both set EventState flag 7, the value the
 * listener checks first, and while that check succeeds the listener records nothing.
 */
package net.evnotec.inputmethod.processor

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.inputmethod.ExtractedText
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.edit.DelLog
import net.evnotec.inputmethod.edit.EditOperator
import net.evnotec.inputmethod.edit.InsertLog
import net.evnotec.inputmethod.edit.UndoLog
import net.evnotec.inputmethod.edit.UpdateLog
import net.evnotec.inputmethod.isScreenReaderEnabled
import net.evnotec.inputmethod.output.SpeechController
import net.evnotec.inputmethod.utils.EventState
import net.evnotec.inputmethod.utils.LogUtils

class TextEditProcessor(
    private val service: EvnotecIme,
    private val speechController: SpeechController
) {

    private val editOperator = EditOperator()

    /**
     * This is the latest snapshot of the field's text. onStartInput compares it with the field to
     * decide whether the redo history still fits.
     */
    private var editText: CharSequence? = null

    private val editTextChangedListener: TextCursorProcessor.EditTextChangedListener =
        object : TextCursorProcessor.EditTextChangedListener {
            override fun onEditTextChanged(
                addedText: CharSequence, removedText: CharSequence,
                editLogs: List<UndoLog>, input: ExtractedText?
            ) {
                // The snapshot is refreshed before the flag check, so it stays current even for
                // changes that are not recorded.
                editText = input?.text?.toString() ?: service.getEditText()?.toString()
                if (EventState.checkAndClearRecentFlag(0x07)) {
                    return
                }

                for (log in editLogs) {
                    LogUtils.v("TextEditProcessor", log.toString())
                }
                var insertStart = 0
                var insertStr: CharSequence = ""
                var delStr: CharSequence = ""

                // Two logs are treated as one replacement, in either order. The insert supplies
                // the offset, which stays 0 when neither log is an insert. If both logs are of one
                // kind, the second wins.
                if (editLogs.size == 2) {
                    if (editLogs[0] is InsertLog) {
                        insertStr = (editLogs[0] as InsertLog).text.also {
                            insertStart = (editLogs[0] as InsertLog).offset
                        }
                    } else if (editLogs[0] is DelLog) {
                        delStr = (editLogs[0] as DelLog).text
                    }
                    if (editLogs[1] is InsertLog) {
                        insertStr = (editLogs[1] as InsertLog).text.also {
                            insertStart = (editLogs[1] as InsertLog).offset
                        }
                    } else if (editLogs[1] is DelLog) {
                        delStr = (editLogs[1] as DelLog).text
                    }
                    editOperator.replace(insertStart, delStr, insertStr)
                } else if (editLogs.isNotEmpty()) {
                    val log = editLogs[0]
                    if (log is InsertLog) {
                        editOperator.insert(log.offset, log.text)
                    } else if (log is DelLog) {
                        editOperator.delete(log.offset, log.text)
                    }
                }
            }
        }

    init {
        service.addEditTextChangedListener(editTextChangedListener)
    }

    fun onStartInput() {
        val text = service.getEditText()
        // Redo history survives only when the field's text is neither null nor empty and matches
        // the stored snapshot.
        if (text.isNullOrEmpty() || !TextUtils.equals(editText, text)) {
            editOperator.clearRedoHistory()
        }
        editText = text?.toString()
    }

    fun canUndo(): Boolean {
        return editOperator.canUndo()
    }

    fun canResume(): Boolean {
        return editOperator.canResume()
    }

    /**
     * Returns false when there is no input connection, nothing to undo, or a log type other than
     * insert, delete and update. An update is described by its srcStr, passed through
     * searchSymbolValue like the other texts.
     */
    fun undo(): Boolean {
        val inputConnection = service.currentInputConnection ?: return false
        val log = editOperator.undo(inputConnection) ?: return false
        val builder = SpannableStringBuilder()
        when (log) {
            is InsertLog -> {
                builder.append(service.getString(R.string.template_edit_insert, service.searchSymbolValue(log.text)))
            }

            is DelLog -> {
                builder.append(service.getString(R.string.template_edit_delete, service.searchSymbolValue(log.text)))
            }

            is UpdateLog -> {
                builder.append(service.getString(R.string.template_edit_replace, service.searchSymbolValue(log.srcStr)))
            }

            else -> {
                return false
            }
        }

        EventState.setFlag(8)
        EventState.setFlag(7)
        val content = service.getString(R.string.template_undo, builder)
        LogUtils.v("TextEditProcessor", "undo ${log}")
        // Speech needs both a running screen reader and the shouldSpeechContent setting. The edit
        // itself is undone either way.
        if (isScreenReaderEnabled() && GlobalVariables.shouldSpeechContent()) {
            speechController.speak(content)
        }
        return true
    }

    fun resume(): Boolean {
        val inputConnection = service.currentInputConnection ?: return false
        // A null result does not return early. It falls to the else branch below and yields false,
        // after being logged.
        val log = editOperator.resume(inputConnection)
        LogUtils.v("TextEditProcessor", "resume ${log}")
        val builder = SpannableStringBuilder()
        when (log) {
            is InsertLog -> {
                builder.append(service.getString(R.string.template_edit_insert, service.searchSymbolValue(log.text)))
            }

            is DelLog -> {
                builder.append(service.getString(R.string.template_edit_delete, service.searchSymbolValue(log.text)))
            }

            is UpdateLog -> {
                builder.append(service.getString(R.string.template_edit_replace, service.searchSymbolValue(log.srcStr)))
            }

            else -> {
                return false
            }
        }

        EventState.setFlag(8)
        EventState.setFlag(7)
        // Unlike undo, a successful resume also refreshes the edit keyboard's state.
        service.keyboardManager.updateEditKeyboardState()
        val content = service.getString(R.string.template_resume, builder)
        if (isScreenReaderEnabled() && GlobalVariables.shouldSpeechContent()) {
            speechController.speak(content)
        }
        return true
    }
}
