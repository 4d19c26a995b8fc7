/*
 * Flags whether an object sits recycled in a pool; recycle sets the flag, then runs subclass
 * cleanup.
 */
package com.evnotec.speechrecognizer.view;

public abstract class RecyclableObject {

    private volatile boolean recycled;


    boolean isRecycled() {
        return this.recycled;
    }

    void reset() {
        this.recycled = false;
    }

    void recycle() {
        this.recycled = true;
        this.doRecycle();
    }

    protected abstract void doRecycle();
}
