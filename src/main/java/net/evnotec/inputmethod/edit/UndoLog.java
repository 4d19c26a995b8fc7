package net.evnotec.inputmethod.edit;

import android.view.inputmethod.InputConnection;

/**
 * 撤销记录
 */
public interface UndoLog {
    /**
     * 执行撤消命令
     *
     * @param inputConnection InputConnection
     * @return 是否撤销成功
     */
    boolean undo(InputConnection inputConnection);

    /**
     * 将已撤消的内容恢复，从Undo变成Redo
     *
     * @param inputConnection InputConnection
     * @return 是否恢复成功
     */
    boolean resume(InputConnection inputConnection);
}
