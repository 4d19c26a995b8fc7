/*
 * Records one insertion for undo, keeping the inserted text and the offset where it ended. Undo
 * deletes that many code points before the offset; resume steps back to where the text began and
 * commits it again.
 */
package net.evnotec.inputmethod.edit;

import android.view.inputmethod.InputConnection;

/**
 * 插入记录
 */
public class InsertLog implements UndoLog {
    /**
     * 记录在哪个位置插入了内容
     */
    public int offset;

    /**
     * 插入的内容
     */
    public CharSequence text;

    public InsertLog(int offset, CharSequence text) {
        this.offset = offset;
        this.text = text;
    }

    @Override
    public boolean undo(InputConnection inputConnection) {
        final int oft = offset;
        inputConnection.setSelection(oft, oft);
        // If "hi" was inserted ending at offset 5, the cursor goes to 5 and the 2 code points
        // before it are removed.
        return inputConnection.deleteSurroundingTextInCodePoints((int) text.codePoints().count(), 0);
    }

    public CharSequence getText() {
        return text;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        return "InsertLog{" +
                "offset=" + offset +
                ", str='" + text + '\'' +
                '}';
    }

    @Override
    public boolean resume(InputConnection inputConnection) {
        // length() counts UTF-16 chars, so "hi" ending at offset 5 gives 3. A negative start is
        // clamped to 0, which keeps the position passed to setSelection from being negative.
        int oft = offset - text.length();
        if (oft < 0) {
            oft = 0;
        }
        inputConnection.setSelection(oft, oft);
        return inputConnection.commitText(text, 1);
    }
}
