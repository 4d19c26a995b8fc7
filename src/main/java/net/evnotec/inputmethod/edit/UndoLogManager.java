/*
 * Keeps two stacks of UndoLog entries: logs for undo and resumelogs for redo. Each is capped at
 * LOG_MAX_COUNT by dropping its oldest entry from the front. Recording an insert, delete or update
 * empties resumelogs, so a new edit ends any redo chain. undo and resume each pop an entry from
 * one list, apply it and push it onto the other.
 */
package net.evnotec.inputmethod.edit;

import android.view.inputmethod.InputConnection;

import java.util.LinkedList;

public class UndoLogManager {
    public LinkedList<UndoLog> logs;
    // 重做记录
    public LinkedList<UndoLog> resumelogs;

    // 更新记录存储上限
    private static final int LOG_MAX_COUNT = 30;

    public UndoLogManager() {
        this.logs = new LinkedList<>();
        this.resumelogs = new LinkedList<>();
    }

    public void insert(int offset, CharSequence str) {
        // With 30 entries already held, the first is removed before the new one is added, so the
        // size stays at 30.
        if (logs.size() >= LOG_MAX_COUNT) {
            logs.removeFirst();
        }
        InsertLog insertLog = new InsertLog(offset, str);
        logs.addLast(insertLog);
        clearResume();
    }

    public void del(int offset, CharSequence str) {
        if (logs.size() >= LOG_MAX_COUNT) {
            logs.removeFirst();
        }
        DelLog log = new DelLog(offset, str);
        logs.addLast(log);
        clearResume();
    }

    public void update(int offset, CharSequence srcStr, CharSequence destStr) {
        if (logs.size() >= LOG_MAX_COUNT) {
            logs.removeFirst();
        }
        UpdateLog log = new UpdateLog(offset, srcStr, destStr);
        logs.addLast(log);
        clearResume();
    }

    public UndoLog undo(InputConnection inputConnection) {
        UndoLog log = logs.pollLast();
        if (log != null) {
            // The boolean returned by log.undo is ignored, and the entry moves to the redo list
            // either way.
            log.undo(inputConnection);
            if (resumelogs.size() >= LOG_MAX_COUNT) {
                resumelogs.removeFirst();
            }
            resumelogs.addLast(log);
            return log;
        }

        // Returns null when there is nothing to undo.
        return null;
    }

    public void clear() {
        logs.clear();
    }

    public boolean canUndo() {
        return logs.size() > 0;
    }

    public UndoLog resume(InputConnection inputConnection) {

        UndoLog log = resumelogs.pollLast();
        if (log != null) {
            log.resume(inputConnection);
            if (logs.size() >= LOG_MAX_COUNT) {
                logs.removeFirst();
            }
            // Unlike the record methods, re-adding a redone entry leaves resumelogs intact, so
            // later redos remain possible.
            logs.addLast(log);

        }
        return log;

    }

    public boolean canResume() {
        return resumelogs.size() > 0;
    }

    public void clearResume() {
        resumelogs.clear();
    }
}
