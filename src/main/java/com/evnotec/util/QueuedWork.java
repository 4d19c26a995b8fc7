/*
 * Keeps a process-wide queue of pending runnables and a lazily created single-thread executor.
 * waitToFinish drains the queue on the calling thread in FIFO order, running each task it polls; a
 * task removed beforehand is not run. The executor is shared by every caller and does not read the
 * queue.
 */
package com.evnotec.util;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QueuedWork {
    private static final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    private static ExecutorService executor = null;

    public static void add(Runnable finisher) {
        pendingTasks.add(finisher);
    }

    public static void remove(Runnable finisher) {
        pendingTasks.remove(finisher);
    }

    public static ExecutorService singleThreadExecutor() {
        // Creation under the class lock makes concurrent first calls share one executor.
        synchronized (QueuedWork.class) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            return executor;
        }
    }

    public static void waitToFinish() {
        Runnable toFinish;
        while ((toFinish = pendingTasks.poll()) != null) {
            toFinish.run();
        }
    }
}
