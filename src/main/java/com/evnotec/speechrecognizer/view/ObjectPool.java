/*
 * Keeps a lock-guarded stack of reusable objects. getObject pops the most recently returned one,
 * or asks the subclass for a new one, and resets it. returnObject recycles an object and pushes it
 * back only while fewer than getClearCnt are held.
 */
package com.evnotec.speechrecognizer.view;

import java.util.LinkedList;

public abstract class ObjectPool<O extends RecyclableObject> {
    private LinkedList<O> pool = new LinkedList();
    /**
     * Tracks the number of entries in pool, so the two must change together under the lock.
     */
    private int poolSize = 0;

    protected abstract int getClearCnt();

    protected abstract O createNewObject();

    private Object lock = new Object();

    public ObjectPool() {
    }

    public O getObject() {
        synchronized (this.lock) {
            if(poolSize > 0) {
                O objectRet = pool.removeFirst();
                --poolSize;
                objectRet.reset();
                return objectRet;
            }

            O ret = createNewObject();
            ret.reset();
            return ret;
        }
    }

    public void release() {
        synchronized (this.lock) {
            poolSize = 0;
            pool.clear();
        }
    }

    public void returnObject(O object) {
        synchronized (this.lock) {
            // With getClearCnt of 5 and five pooled, the object is dropped without recycle being
            // called.
            if(poolSize < getClearCnt()) {
                // Skips an object that is already recycled, so returning it twice adds it once.
                if(object != null && !object.isRecycled()) {
                    object.recycle();
                    pool.addFirst(object);
                    ++poolSize;
                }
            }
        }
    }
}
