/*
 * Wraps one UndoLogManager and forwards edit records and undo/redo requests to it. insert, delete
 * and replace only log an edit the caller has already made, without touching the text; undo and
 * resume are the calls that change text through the InputConnection.
 */
package net.evnotec.inputmethod.edit;

import android.view.inputmethod.InputConnection;

public class EditOperator {

    /**
     * 撤销日志
     */
    public UndoLogManager undoLogManager = new UndoLogManager();

    public void insert(final int offset, final CharSequence str) {
        undoLogManager.insert(offset, str);
    }

    public void delete(final int offset, final CharSequence str) {
        undoLogManager.del(offset, str);
    }

    public void replace(final int offset, final CharSequence srcStr, final CharSequence destStr) {
        undoLogManager.update(offset, srcStr, destStr);
    }

    public UndoLog undo(InputConnection inputConnection) {
        return undoLogManager.undo(inputConnection);
    }

    /**
     * Empties both the undo and the redo lists, so canUndo and canResume both return false
     * afterwards.
     */
    public void clearRedoHistory() {
        // Clear the undo stack.
        undoLogManager.clear();
        undoLogManager.clearResume();
    }

    public boolean canUndo() {
        return undoLogManager.canUndo();
    }

    public boolean canResume() {
        return undoLogManager.canResume();
    }

    public UndoLog resume(InputConnection inputConnection) {
        return undoLogManager.resume(inputConnection);
    }
}
