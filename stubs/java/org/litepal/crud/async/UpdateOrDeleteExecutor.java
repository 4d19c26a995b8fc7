// Stand-in for LitePal's UpdateOrDeleteExecutor (org.litepal): hands the affected row count of a
// background update or delete to the listener on the main thread.
package org.litepal.crud.async;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class UpdateOrDeleteExecutor {
    private UpdateOrDeleteCallback callback;
    private Integer result;

    public synchronized void listen(UpdateOrDeleteCallback callback) {
        this.callback = callback;
        if (result != null) post();
    }

    public synchronized void finish(int rowsAffected) {
        result = rowsAffected;
        if (callback != null) post();
    }

    private void post() {
        final UpdateOrDeleteCallback c = callback;
        final int r = result;
        callback = null;
        AsyncExecutorHandler.post(() -> c.onFinish(r));
    }
}
