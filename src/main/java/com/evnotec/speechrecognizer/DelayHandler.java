package com.evnotec.speechrecognizer;

import android.os.Handler;
import android.os.Message;

/**
 * A Handler that delivers a typed object to {@link #handle(Object)} after a delay.
 * Pending deliveries can be cancelled with {@link #removeMessages()}.
 */
public abstract class DelayHandler<T> extends Handler {
    private static final int ACTION_DELAY = 1;
    
    public abstract void handle(T obj);

    /**
     * Each call queues a separate message and does not replace an earlier one. Call
     * removeMessages() first to restart the delay.
     */
    public void delay(long delay, T obj) {
        sendMessageDelayed(this.<T>obtainMessage(ACTION_DELAY, obj), delay);
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case ACTION_DELAY:
                final T val = (T)msg.obj;
                handle(val);
                break;
        }
    }

    /**
     * Cancels every pending delivery queued by delay(), not only the latest one.
     */
    public void removeMessages() {
        removeMessages(ACTION_DELAY);
    }
}
