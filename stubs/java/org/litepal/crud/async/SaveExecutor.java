// Stand-in for LitePal's SaveExecutor (org.litepal): hands the result of a background save to the
// listener on the main thread.
package org.litepal.crud.async;

import org.litepal.crud.callback.SaveCallback;

public class SaveExecutor {
    private SaveCallback callback;
    private Boolean result;

    public synchronized void listen(SaveCallback callback) {
        this.callback = callback;
        if (result != null) post();
    }

    public synchronized void finish(boolean success) {
        result = success;
        if (callback != null) post();
    }

    private void post() {
        final SaveCallback c = callback;
        final boolean r = result;
        callback = null;
        AsyncExecutorHandler.post(() -> c.onFinish(r));
    }
}
