package net.evnotec.inputmethod.edit;

import android.view.inputmethod.InputConnection;

import net.evnotec.inputmethod.utils.EventState;

/**
 * 更新记录
 */
public class UpdateLog implements UndoLog {
    /**
     * 记录替换内容的位置
     */
    public int offset;

    /**
     * 原来的内容
     */
    public CharSequence srcStr;

    /**
     * 替换后的内容
     */
    public CharSequence destStr;

    public UpdateLog(int offset, CharSequence srcStr, CharSequence destStr) {
        this.offset = offset;
        this.srcStr = srcStr;
        this.destStr = destStr;
    }

    @Override
    public boolean undo(InputConnection inputConnection) {
        // offset marks the end of destStr: its code-point length is deleted before the caret and
        // srcStr is committed in its place.
        final int oft = offset;
        inputConnection.setSelection(oft, oft);
        inputConnection.deleteSurroundingTextInCodePoints((int) destStr.codePoints().count(), 0);
        // The flag is set before srcStr is committed.
        EventState.INSTANCE.setFlag(1);
        return inputConnection.commitText(srcStr, 1);
    }

    public CharSequence getSrcStr() {
        return srcStr;
    }

    @Override
    public String toString() {
        return "UpdateLog{" +
                "offset=" + offset +
                ", srcStr='" + srcStr + '\'' +
                ", destStr='" + destStr + '\'' +
                '}';
    }

    @Override
    public boolean resume(InputConnection inputConnection) {
        // Redo deletes srcStr's code-point length before the end of srcStr (offset shifted by the
        // length difference) and commits destStr; unlike undo, it does not set the EventState flag.
        final int oft = offset - destStr.length() + srcStr.length();
        inputConnection.setSelection(oft, oft);
        inputConnection.deleteSurroundingTextInCodePoints((int) srcStr.codePoints().count(), 0);
        return inputConnection.commitText(destStr, 1);
    }
}
