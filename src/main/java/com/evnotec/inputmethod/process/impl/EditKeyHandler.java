/*
 * Turns editing key codes from the keyboard into InputConnection operations on the focused editor:
 * selection, clipboard, deletion, line home and end, tab and arrow moves, with spoken feedback for
 * left and right moves. Most methods read a fresh ExtractedText snapshot and act on its text and
 * selection indices. Left and right moves post a delayed message carrying the cursor and selection
 * captured before the key was sent. The handler on the constructing thread compares these with the
 * state after the move to choose what to speak and to update the edge flags. setInputModeManager
 * and setTalkBackActionProcessor must be called before direction keys or selection operations are
 * processed, and subclasses supply selection start and stop.
 */
package com.evnotec.inputmethod.process.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.process.interfaces.IImeService;
import com.evnotec.util.log.Logging;

import java.lang.ref.WeakReference;

public abstract class EditKeyHandler {
    /**
     * Edge flags for where the cursor was last seen; refreshed by onStartInputView and by the
     * delayed left/right feedback, and read by handleDirectionKey to decide whether an arrow key
     * is sent at all.
     */
    private boolean atLeftEdge;


    private boolean atRightEdge;

    /**
     * True when the last cursor check found empty text with the cursor at 0; in that case the edge
     * flags keep their previous values.
     */
    private boolean atEmptyText;

    protected InputModeManager mInputModeManager;

    /**
     * Legacy text clipboard, read by canPaste and paste through hasText and getText.
     */
    protected ClipboardManager mClipMng = null;

    protected IImeService mImeService;

    /**
     * Looks up the spoken value for the character before the cursor; it must be set before any
     * delayed left/right feedback runs on non-empty text.
     */
    private TalkbackActionProcessor talkbackProcessor;

    public abstract String getSelectedText();

    /**
     * Delivers the delayed left/right feedback; the weak reference lets the host be collected
     * while messages are still queued, and such messages are then dropped.
     */
    static class UIHandler extends Handler {

        private WeakReference<EditKeyHandler> handlerRef;

        public UIHandler(EditKeyHandler host) {
            // Binds to the constructing thread's looper, so the constructor must run on a thread
            // that has one, and all feedback runs on that thread.
            super(Looper.myLooper());
            handlerRef = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditKeyHandler host = handlerRef.get();
            if (host == null) {
                return;
            }
            // what 1 carries a left move and 2 a right move, matching the codes posted by
            // handleDirectionKey; other values are ignored.
            switch (msg.what) {
                case 1:
                    host.handleLeftMsg((DirMsg) msg.obj);
                    break;
                case 2:
                    host.handleRightMsg((DirMsg) msg.obj);
                    break;

            }
        }
    }

    private UIHandler uiHandler;

    public EditKeyHandler(IImeService iImeService) {
        mImeService = iImeService;
        uiHandler = new UIHandler(this);
        mClipMng = (ClipboardManager) mImeService.getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
    }

    /**
     * False for password variations (see getInputType); otherwise true only when a snapshot
     * exists, its text is non-empty and the selection is not collapsed.
     */
    protected boolean canCutOrCopy() {
        if (getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            return false;
        }
        ExtractedText txtExtracted = getExtractedText();
        return txtExtracted != null && txtExtracted.text.length() > 0
                && txtExtracted.selectionEnd != txtExtracted.selectionStart;
    }

    /**
     * Before checking, moves the cursor to the end of the text (or to 0 when the text is empty)
     * and commits an empty string there, so a following paste lands at the end of the text.
     * Returns true only when a connection exists, the new snapshot has non-negative selection
     * indices and the clipboard holds text.
     */
    protected boolean canPaste() {

        InputConnection ic = mImeService.getInputConnection();
        if (ic == null) {
            return false;
        }
        ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (et != null && et.text != null && !et.text.toString().isEmpty()) {
            ic.setSelection(et.text.toString().length(), et.text.toString().length());
            ic.commitText("", 0);
        } else {
            ic.setSelection(0, 0);
            ic.commitText("", 0);
        }
        ExtractedText txtExtracted = getExtractedText();
        return txtExtracted != null && txtExtracted.selectionEnd >= 0
                && txtExtracted.selectionStart >= 0 && mClipMng.hasText();
    }

    protected boolean canSelect() {
        ExtractedText txtExtracted = getExtractedText();
        return txtExtracted != null && txtExtracted.text.length() > 0;
    }

    /**
     * Copies through the editor's context-menu action, then leaves selection mode; returns false
     * when canCutOrCopy fails or there is no connection.
     */
    protected boolean copy() {
        if (canCutOrCopy()) {
            InputConnection inputConnection = mImeService.getInputConnection();
            if (null != inputConnection) {
                inputConnection.performContextMenuAction(android.R.id.copy);
                stopSelect();
                return true;
            }
        }
        return false;
    }

    /**
     * copy all text in input
     */
    protected boolean copyAll() {
        // Enters selection mode and selects everything first, so copy sees a non-empty selection
        // unless the text is empty or the field is a password.
        selectAll();
        return copy();
    }

    /**
     * cut text in selected
     */
    protected boolean cut() {
        if (canCutOrCopy()) {
            InputConnection inputConnection = mImeService.getInputConnection();
            if (null != inputConnection) {
                inputConnection.performContextMenuAction(android.R.id.cut);
                stopSelect();
            }
            return true;
        }
        return false;
    }

    /**
     * cut all text in input
     */
    protected boolean cutAll() {
        selectAll();
        if (canCutOrCopy()) {
            InputConnection inputConnection = mImeService.getInputConnection();
            if (null != inputConnection) {
                inputConnection.performContextMenuAction(android.R.id.cut);
                stopSelect();
            }
            return true;
        }
        return false;
    }

    /**
     * delete char of current
     */
    protected void delete() {
        // With a collapsed selection this is a forward delete: deleteSurroundingText(0, 1) removes
        // the one character after the cursor, and nothing happens at the end of the text. With a
        // selection, a DEL key event removes the selected range instead. Example: "abc" with the
        // cursor at 1 becomes "ac".
        ExtractedText extractedText = getExtractedText();
        if (null != extractedText) {
            int start = extractedText.selectionStart;
            int end = extractedText.selectionEnd;
            InputConnection inputConnection = mImeService.getInputConnection();
            if (end == start) {
                if (end < extractedText.text.length()) {
                    inputConnection.deleteSurroundingText(0, 1);
                }
            } else {
                mImeService.sendKeyEvent(KeyEvent.KEYCODE_DEL);
            }

        }
    }

    /**
     * delete all text in input
     */
    protected void deleteAll() {
        ExtractedText extractedText = getExtractedText();
        if (null != extractedText) {
            CharSequence content = extractedText.text;
            if (!TextUtils.isEmpty(content)) {
                // Selecting the whole text first makes the single DEL below remove all of it; on
                // empty text the DEL is still sent, with nothing selected.
                mImeService.getInputConnection().setSelection(0, content.length());
            }
            mImeService.sendKeyEvent(KeyEvent.KEYCODE_DEL);
            stopSelect();
        }
    }

    /**
     * cursor move to end of current line
     */
    protected void end() {
        boolean isSelected = isSelected();
        ExtractedText txtExtracted = getExtractedText();
        if (null != txtExtracted) {
            String text = txtExtracted.text.toString();
            int len = text.length();
            int pos = Math.max(txtExtracted.selectionStart, txtExtracted.selectionEnd);

            InputConnection inputConnection = mImeService.getInputConnection();
            // The search starts at the right end of the selection, and indexOf gives the newline's
            // own index, so the cursor stops just before it. Example: "ab\ncd" with the cursor at
            // 1 gives lineEnd 2; with no later newline the text length is used.
            int lineEnd = text.indexOf('\n', pos);
            // In selection mode selectionStart stays as the anchor and only the other end moves.
            if (isSelected) {
                if (lineEnd >= 0) {
                    inputConnection.setSelection(txtExtracted.selectionStart, lineEnd);
                } else {
                    inputConnection.setSelection(txtExtracted.selectionStart, len);
                }
            } else {
                if (lineEnd >= 0) {
                    inputConnection.setSelection(lineEnd, lineEnd);
                } else {
                    inputConnection.setSelection(len, len);
                }
            }
        }
    }

    /**
     * Returns a new snapshot of the editor text with its selection indices, or null when there is
     * no service or connection; callers must handle null.
     */
    public ExtractedText getExtractedText() {
        if (mImeService == null) {
            return null;
        }
        InputConnection ic = mImeService.getInputConnection();
        return ic != null ? ic.getExtractedText(new ExtractedTextRequest(), 0) : null;
    }

    public String getExtractedTextString() {
        if (mImeService == null) {
            return null;
        }
        ExtractedText et = getExtractedText();
        return et != null && et.text != null ? et.text.toString() : null;
    }

    /**
     * For text inputs returns only the variation bits, which canCutOrCopy compares against the
     * password variation; for other classes returns only the class bits; 0 without EditorInfo.
     */
    protected int getInputType() {
        EditorInfo editor = mImeService.getEditorInfo();
        if (editor != null) {
            int inputType = editor.inputType;
            if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
                return inputType & InputType.TYPE_MASK_VARIATION;
            } else {
                return inputType & InputType.TYPE_MASK_CLASS;
            }
        } else {
            return 0;
        }
    }

    /**
     * maxLength caps how many characters are returned; null when there is no service, connection
     * or text.
     */
    public String getTextAfterCursor(int maxLength) {
        if (mImeService == null) {
            return null;
        }
        InputConnection ic = mImeService.getInputConnection();
        if (ic != null) {
            CharSequence cs = ic.getTextAfterCursor(maxLength, 0);
            return cs != null ? cs.toString() : null;
        } else {
            return null;
        }
    }

    public String getTextBeforeCursor(int maxLength) {
        if (mImeService == null) {
            return null;
        }
        InputConnection ic = mImeService.getInputConnection();
        if (ic != null) {
            CharSequence cs = ic.getTextBeforeCursor(maxLength, 0);
            return cs != null ? cs.toString() : null;
        } else {
            return null;
        }
    }

    /**
     * @param notifyTalkback -1 to skip the delayed spoken feedback
     */
    public void handleDirectionKey(OnKeyActionListener.Direction direction, int notifyTalkback) {
        // The edge and empty-text flags are read again from the field, since the cursor may have
        // moved since input started. The gesture path relies on this too.
        onStartInputView();
        String selectText = "";
        switch (direction) {
            case LEFT:
                // The selection before the move is captured here and travels with the message, so
                // the feedback can tell whether it grew or shrank.
                if (mInputModeManager.getInputMode().isSelected()) {
                    selectText = getSelectionText();
                }
                // Cursor snapshot taken before the key is sent; the feedback compares its position
                // with the one read after the move.
                CursorMsg cursorLeft =
                        getCursorMsg(mImeService.getInputConnection());
                // The left key is skipped when the cursor is at the left edge alone, and whenever
                // the text is empty.
                if ((!atLeftEdge || atRightEdge) && !atEmptyText) {
                    mImeService.sendKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
                }

                // The feedback runs 100 ms later on the handler's thread, so the state it reads is
                // taken after the key was sent.
                if (notifyTalkback != -1) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    DirMsg dirMsg = new DirMsg();
                    dirMsg.cursorMsg = cursorLeft;
                    dirMsg.selectedText = selectText;
                    msg.obj = dirMsg;
                    uiHandler.sendMessageDelayed(msg, 100);
                }
                break;
            case RIGHT:
                if (mInputModeManager.getInputMode().isSelected()) {
                    selectText = getSelectionText();
                }
                CursorMsg cursorRight =
                        getCursorMsg(mImeService.getInputConnection());
                Logging.i("GestureProcessManager", " " + atRightEdge + " " + atLeftEdge + " "
                        + atEmptyText);
                // Mirror of the left rule: the right key is skipped when the cursor is at the
                // right edge alone, and whenever the text is empty.
                if ((!atRightEdge || atLeftEdge) && !atEmptyText) {
                    mImeService.sendKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
                }

                if (notifyTalkback != -1) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    DirMsg dirMsg = new DirMsg();
                    dirMsg.cursorMsg = cursorRight;
                    dirMsg.selectedText = selectText;
                    msg.obj = dirMsg;
                    uiHandler.sendMessageDelayed(msg, 100);
                }
                break;
            // Up, down and any other direction send plain key events with no edge check and no
            // spoken feedback.
            case DOWN:
                mImeService.sendKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case UP:
                mImeService.sendKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
                break;
            default:
                mImeService.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER);
                break;
        }
    }

    /**
     * cursor move to first char for current line
     */
    protected void home() {
        boolean isSelected = isSelected();
        ExtractedText txtExtracted = getExtractedText();
        if (null != txtExtracted) {
            String text = txtExtracted.text.toString();
            int pos = Math.min(txtExtracted.selectionStart, txtExtracted.selectionEnd);

            InputConnection inputConnection = mImeService.getInputConnection();
            // Text before the selection's left end is searched for its last newline; the line
            // starts one after it. Example: "ab\ncd" with the cursor at 4 gives 3; with no
            // newline, -1 + 1 gives 0.
            int lineStart = text.substring(0, pos).lastIndexOf('\n') + 1;
            if (isSelected) {
                inputConnection.setSelection(txtExtracted.selectionStart, lineStart);
            } else {
                inputConnection.setSelection(lineStart, lineStart);
            }
        }
    }

    /**
     * Asks for at most two characters; true when any text follows the cursor.
     */
    public boolean isHasTextAfterCursor() {
        return !TextUtils.isEmpty(getTextAfterCursor(2));
    }

    protected boolean isSelected() {
        return mInputModeManager.getInputMode().isSelected();
    }

    /**
     * start select character
     */
    protected abstract void startSelect();

    /**
     * stop select character
     */
    protected abstract void stopSelect();

    /**
     * Classifies the cursor and sets the flags: RIGHT and LEFT each set one edge flag and clear
     * the other, CENTER clears both, and NOTHING only sets atEmptyText.
     */
    public void onStartInputView() {
        CursorMsg cursorMsg = getCursorMsg(mImeService.getInputConnection());
        if (cursorMsg.pos == CursorPos.NOTHING) {
            atEmptyText = true;
        } else {
            atEmptyText = false;
        }
        if (cursorMsg.pos == CursorPos.RIGHT) {
            atRightEdge = true;
            atLeftEdge = false;
        } else if (cursorMsg.pos == CursorPos.LEFT) {
            atLeftEdge = true;
            atRightEdge = false;
        } else if (cursorMsg.pos == CursorPos.CENTER) {
            atLeftEdge = false;
            atRightEdge = false;
        }

    }

    /**
     * paste text in clipboard to cursor position
     */
    protected boolean paste() {
        // canPaste has already moved the cursor to the end of the text, so the clipboard text is
        // committed there; newCursorPosition 0 places the cursor at the start of the inserted
        // text.
        if (canPaste()) {
            InputConnection inputConnection = mImeService.getInputConnection();
            if (null != inputConnection) {
                if (mClipMng.hasText()) {
                    mClipMng.getText();
                    inputConnection.commitText(mClipMng.getText(), 0);
                }
                stopSelect();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every editing code handled here, even when the action itself did nothing;
     * false lets the caller handle other codes.
     */
    public boolean processKey(int primaryCode) {
        switch (primaryCode) {
            case KeyCode.KEYCODE_START_SELECT:
                startSelect();
                break;
            case KeyCode.KEYCODE_STOP_SELECT:
                stopSelect();
                break;
            case KeyCode.KEYCODE_COPY_ALL:
                copyAll();
                break;
            case KeyCode.KEYCODE_COPY:
                copy();
                break;
            case KeyCode.KEYCODE_PASTE:
                paste();
                break;
            case KeyCode.KEYCODE_CUT_ALL:
                cutAll();
                break;
            case KeyCode.KEYCODE_CUT:
                cut();
                break;
            case KeyCode.KEYCODE_DELETE_ALL:
                deleteAll();
                break;
            case KeyCode.KEYCODE_DELETE:
                delete();
                break;
            case KeyCode.KEYCODE_HOME:
                home();
                break;
            case KeyCode.KEYCODE_END:
                end();
                break;
            case KeyCode.KEYCODE_TAB:
                tab();
                break;
            case KeyCode.KEYCODE_SELECT_ALL:
                selectAll();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * select all text in edittext
     */
    protected void selectAll() {
        // Selection mode is turned on before the select-all action, so a later copy or cut turns
        // it off again through stopSelect.
        startSelect();
        InputConnection inputConnection = mImeService.getInputConnection();
        if (null != inputConnection) {
            inputConnection.performContextMenuAction(android.R.id.selectAll);
        }
    }

    public void setInputModeManager(InputModeManager mInputModeManager) {
        this.mInputModeManager = mInputModeManager;
    }

    public void setSelection(int start, int end) {
        if (mImeService == null) {
            return;
        }

        InputConnection ic = mImeService.getInputConnection();
        if (ic != null) {
            ic.setSelection(start, end);
        }
    }

    public void setTalkBackActionProcessor(TalkbackActionProcessor mTalkbackProcessor) {
        this.talkbackProcessor = mTalkbackProcessor;
    }

    /**
     * insert tab for text
     */
    protected void tab() {
        mImeService.sendKeyEvent(KeyEvent.KEYCODE_TAB);
        stopSelect();
    }

    /**
     * Speaks the one character by which the selection changed, followed by a fixed suffix. Callers
     * pass the current selection first and the earlier one second, so the first branch means the
     * selection grew. The character is taken from the end when the longer string starts with the
     * shorter, else from its start. Example: earlier "ab", current "abc" speaks "c" with the grow
     * suffix; earlier "abc", current "bc" speaks "a" with the shrink suffix. Equal lengths speak
     * nothing.
     */
    private void speakSelectionChange(String before, String after) {
        if (before.length() == after.length()) {
            return;
        } else {
            boolean isSelect = before.length() > after.length();
            if (isSelect) {
                if (before.length() == 1) {
                    mImeService.speechText(before + "\u5df2\u9009\u4e2d", true);
                } else {
                    boolean isLeft = before.indexOf(after) == 0;
                    if (isLeft) {
                        mImeService.speechText(
                                before.substring(before.length() - 1, before.length())
                                        + "\u5df2\u9009\u4e2d", true);
                    } else {
                        mImeService
                                .speechText(before.substring(0, 1) + "\u5df2\u9009\u4e2d", true);
                    }
                }

            } else {
                if (after.length() == 1) {
                    mImeService.speechText(after + "\u5df2\u53d6\u6d88", true);
                } else {
                    boolean isLeft = after.indexOf(before) == 0;
                    if (isLeft) {
                        mImeService.speechText(
                                after.substring(after.length() - 1, after.length() - 0)
                                        + "\u5df2\u53d6\u6d88", true);
                    } else {
                        mImeService
                                .speechText(after.substring(0, 1) + "\u5df2\u53d6\u6d88", true);
                    }
                }
            }

        }

    }

    /**
     * Runs from the delayed message: speaks the value looked up for the character now before the
     * cursor, then either the whole-text summary or the selection change.
     */
    private void onRightCursorMoved(CursorMsg cursorRight, String selectedText) {
        // 光标自动向右移动
        CursorMsg cursorEnd = getCursorMsg(mImeService.getInputConnection());
        if (!TextUtils.isEmpty(cursorEnd.text)) {
            String value = talkbackProcessor.searchValue(cursorEnd.text);
            Logging.i("EditKeyHandler", "speakText: " + value);
            mImeService.speechText(value, true);
        }

        if (cursorEnd.pos == CursorPos.CENTER) {
            atLeftEdge = false;
            atRightEdge = false;
        }
        // The summary is non-empty only when the cursor index equals the one captured before the
        // key, meaning the key was pressed while already at the end. Example: "abc" with the
        // cursor at 3 before and after speaks "abc" followed by fixed wording around the count 3.
        if (cursorEnd.pos == CursorPos.RIGHT || TextUtils.isEmpty(cursorEnd.text)) {
            /**
             * 两种情况：
             *
             * 1. 向右移动到最右侧
             *
             * 2. 处于最右侧然后继续向右移动 或者 没有文字时向右移动
             *
             */
            mImeService.speechText(
                    describeSelection(true,
                            cursorRight.position == cursorEnd.position), true);
            atLeftEdge = false;
            atRightEdge = true;

        } else {
            // In the middle with selection mode on, the edge flags are cleared and the selection
            // change is spoken; without selection mode only the lookup above is spoken.
            if (mInputModeManager.getInputMode().isSelected()) {
                String afterText = getSelectionText();
                Logging.i("EditKeyHandler", "cursorLeft after: " + afterText);
                speakSelectionChange(afterText, selectedText);
                atLeftEdge = false;
                atRightEdge = false;
            }
        }
    }


    /**
     * Returns "" unless first is true and the text is non-empty; with hasSelection the whole text
     * is followed by its length framed by fixed wording, otherwise the whole text is returned
     * alone.
     */
    private String describeSelection(boolean hasSelection, boolean first) {
        String selectionText = getFullText();
        if (TextUtils.isEmpty(selectionText)) {
            return "";
        } else {
            if (first) {
                if (hasSelection) {
                    return selectionText + "\u5171" + selectionText.length()
                            + "\u4e2a\u5b57\u7b26";
                } else {
                    return selectionText;
                }
            } else {
                return "";
            }
        }
    }

    /**
     * Null when the editor returns no snapshot or no text; describeSelection treats that as empty.
     */
    private String getFullText() {
        InputConnection ic = mImeService.getInputConnection();
        ExtractedText extractedText =
                ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (extractedText != null && extractedText.text != null) {
            return extractedText.text.toString();
        } else {
            return null;
        }
    }

    private void onLeftCursorMoved(CursorMsg cursorLeft, String selectedText) {
        // 光标自动向左移动
        CursorMsg cursorAfter = getCursorMsg(mImeService.getInputConnection());
        if (!TextUtils.isEmpty(cursorAfter.text)) {
            String value = talkbackProcessor.searchValue(cursorAfter.text);
            Logging.i("EditKeyHandler", "speakText: " + value);
            mImeService.speechText(value, true);
        }
        if (cursorAfter.pos == CursorPos.CENTER) {
            atLeftEdge = false;
            atRightEdge = false;
        }
        // Unlike the right side, reaching the left edge always speaks the whole text, without its
        // length, whether or not the cursor moved.
        if (cursorAfter.pos == CursorPos.LEFT) {
            mImeService.speechText(
                    describeSelection(false, true),
                    true);
            atLeftEdge = true;
            atRightEdge = false;
        } else {
            if (mInputModeManager.getInputMode().isSelected()) {
                atLeftEdge = false;
                atRightEdge = false;
                String afterText = getSelectionText();
                Logging.i("EditKeyHandler", "cursorLeft after: " + afterText);
                speakSelectionChange(afterText, selectedText);
            }

        }
    }

    /**
     * Returns the selected range whichever end is the anchor, since the smaller index is used as
     * the start; "" for a collapsed selection and null without a snapshot. Example: start 5, end 2
     * on "abcdefg" gives "cde".
     */
    private String getSelectionText() {
        InputConnection ic = mImeService.getInputConnection();
        ExtractedText extractedText =
                ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (extractedText != null && extractedText.text != null) {
            int selectionEnd = extractedText.selectionEnd;
            int selectionStart = extractedText.selectionStart;
            if (selectionEnd == selectionStart) {
                return "";
            } else {
                return extractedText.text.toString().substring(
                        (selectionStart > selectionEnd) ? selectionEnd : selectionStart,
                        (selectionEnd > selectionStart) ? selectionEnd : selectionStart);
            }
        }
        return null;
    }

    private void handleRightMsg(DirMsg dirRight) {
        CursorMsg cursorRight = dirRight.cursorMsg;
        onRightCursorMoved(cursorRight, dirRight.selectedText);
    }

    private CursorMsg getCursorMsg(InputConnection inputConnection) {
        int len = -1;
        int pos = -1;
        String textBeforeCursor = null;
        // Without a connection or snapshot the result stays LEFT with position -1 and null text.
        CursorPos cursorPos = CursorPos.LEFT;
        if (inputConnection != null) {
            ExtractedText extractedText =
                    inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText != null && extractedText.text != null) {
                len = extractedText.text.toString().length();
                pos = extractedText.selectionEnd;
                Logging.i("EditKeyHandler", " ori pos : " + pos);
                // A negative selectionEnd is replaced by the length of the text before the cursor,
                // asking for up to the whole text length.
                if (pos < 0) {
                    CharSequence charSequence = inputConnection.getTextBeforeCursor(len, 0);
                    if (charSequence != null) {
                        pos = charSequence.toString().length();
                    }

                }
                // Only the single character just before the cursor is kept, for the spoken lookup.
                CharSequence charSequence = inputConnection.getTextBeforeCursor(pos, 0);
                if (!TextUtils.isEmpty(charSequence)) {
                    textBeforeCursor = String.valueOf(
                            charSequence.charAt(charSequence.length() - 1));
                }

                // Example: "hello" with the cursor at 3 gives CENTER and text "l"; the cursor at 5
                // gives RIGHT; empty text gives NOTHING.
                if (pos == 0 && len == 0) {
                    cursorPos = CursorPos.NOTHING;
                } else if (pos == 0) {
                    cursorPos = CursorPos.LEFT;
                } else if (pos == len) {
                    cursorPos = CursorPos.RIGHT;
                } else {
                    cursorPos = CursorPos.CENTER;
                }

                Logging.i("EditKeyHandler",
                        "textBeforeCursor: " + charSequence + " pos: " + pos + " len: " + len
                                + " result: "
                                + cursorPos);
            }
        }

        return new CursorMsg(cursorPos, textBeforeCursor, pos);
    }

    /**
     * NOTHING means empty text with the cursor at 0; LEFT is also the fallback when no snapshot
     * can be read.
     */
    public enum CursorPos {
        LEFT, RIGHT, CENTER, NOTHING
    }

    /**
     * Cursor snapshot: its class, the single character before it (null when there is none) and its
     * index.
     */
    private static class CursorMsg {

        CursorPos pos;
        String text;
        int position;

        public CursorMsg(CursorPos pos, String text, int position) {
            super();
            this.pos = pos;
            this.text = text;
            this.position = position;
        }
    }

    /**
     * Payload of a delayed feedback message: the cursor snapshot and selected text taken before
     * the arrow key was sent.
     */
    private class DirMsg
    {

        CursorMsg cursorMsg;

        String selectedText;
    }

    private void handleLeftMsg(DirMsg dirLeft) {
        CursorMsg cursorLeft = dirLeft.cursorMsg;
        onLeftCursorMoved(cursorLeft, dirLeft.selectedText);

    }
}
