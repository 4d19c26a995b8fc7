/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.engine;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseEngine<T> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id = NEXT_ID.getAndIncrement();

    public int getId() {
        return id;
    }

    public void init(Bundle params, T listener) {
    }

    public void destroy() {
    }

    public abstract void doAction(int action, Bundle params);

    public abstract boolean isInit();

    public abstract boolean isDestroy();

    public abstract String getVersion();
}
