// Part of the LitePal stand-in (org.litepal): the main-thread handler the async callbacks run on.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

final class AsyncExecutorHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    static void post(Runnable r) {
        HANDLER.post(r);
    }
}
