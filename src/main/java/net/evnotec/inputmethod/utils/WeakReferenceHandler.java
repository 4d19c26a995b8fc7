/*
 * A Handler that holds its owner only through a weak reference, so queued messages do not keep the
 * owner alive. Subclasses implement the two-argument handleMessage, which receives the owner.
 */
package net.evnotec.inputmethod.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> mParentRef;

    public WeakReferenceHandler(T parent) {
        // With no looper given, the handler binds to the calling thread's looper.
        super();
        mParentRef = new WeakReference<T>(parent);
    }

    public WeakReferenceHandler(T parent, Looper looper) {
        super(looper);
        mParentRef = new WeakReference<T>(parent);
    }

    @Override
    public final void handleMessage(Message msg) {
        T parent = getParent();
        if (parent == null) {
            // Messages that arrive after the owner has been collected are dropped silently.
            return;
        }
        handleMessage(msg, parent);
    }

    public T getParent() {
        return mParentRef.get();
    }

    public abstract void handleMessage(Message msg, T parent);
}
