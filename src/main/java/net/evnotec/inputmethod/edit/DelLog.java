/*
 * Records one deletion as an undo entry, keeping the deleted text and the position where it
 * started. Undo writes the text back at that position, and resume (redo) deletes the same number
 * of code points after that position again.
 */
package net.evnotec.inputmethod.edit;

import android.view.inputmethod.InputConnection;

/**
 * 删除记录
 */
public class DelLog implements UndoLog {
    /**
     * 撤销记录的位置
     */
    public int offset;

    /**
     * 撤销记录的内容
     */
    public CharSequence str;

    public DelLog(final int offset, final CharSequence str) {
        this.offset = offset;
        this.str = str;
    }

    @Override
    public boolean undo(InputConnection inputConnection) {
        // With offset 3 and str "ab", the cursor moves to 3 and "ab" is committed; commitText with
        // 1 leaves the cursor after the text, at 5.
        final int oft = offset;
        inputConnection.setSelection(oft, oft);
        return inputConnection.commitText(str, 1);
    }

    public CharSequence getText() {
        return str;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        return "DelLog{" +
                "offset=" + offset +
                ", str='" + str + '\'' +
                '}';
    }

    @Override
    public boolean resume(InputConnection inputConnection) {
        final int oft = offset;
        inputConnection.setSelection(oft, oft);
        // Deletes forward only (0 before, n after) and counts code points, so a surrogate-pair
        // emoji counts as one unit, matching the text that undo reinserted.
        return inputConnection.deleteSurroundingTextInCodePoints(0, (int) str.codePoints().count());
    }
}
