/*
 * Dispatches WorkTask objects in one of three ways: to ThreadPool's temporary threads, to a serial
 * handler picked by an integer id, or to one background-priority serial handler that can also put
 * a task ahead of those already queued. The handlers are created lazily on first use and stay in
 * static fields; nothing here removes them.
 */
package com.evnotec.thread;

import android.os.Process;
import android.util.SparseArray;

/**
 * 工作任务的分派：
 * 线程池（临时线程）执行、指定线程ID的串行线程执行、后台串行线程执行（可插到队首）。
 */
public final class WorkThreadManager {
    private static WorkThreadHandler backgroundHandler;   // 后台线程
    private static SparseArray<WorkThreadHandler> poolHandlers;   // 指定ID的线程

    private WorkThreadManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one handler.
     */
    private static synchronized WorkThreadHandler getBackgroundHandler() {
        if (backgroundHandler == null) {
            backgroundHandler = new WorkThreadHandler(Process.THREAD_PRIORITY_BACKGROUND);
        }
        return backgroundHandler;
    }

    private static synchronized WorkThreadHandler getPoolHandler(int threadId) {
        if (poolHandlers == null) {
            poolHandlers = new SparseArray<WorkThreadHandler>();
        }
        WorkThreadHandler handler = poolHandlers.get(threadId);
        // Tasks sent with the same id reach the same default-priority handler and keep their
        // submission order.
        if (handler == null) {
            handler = new WorkThreadHandler(Process.THREAD_PRIORITY_DEFAULT);
            poolHandlers.put(threadId, handler);
        }
        return handler;
    }

    /**
     * 在临时线程中执行（最多3个线程并行）
     */
    public static void executeTaskInPool(WorkTask task) {
        ThreadPool.executeTempTask(task);
    }

    /**
     * 在指定ID的线程中按提交顺序执行
     */
    public static void executeTaskInPool(WorkTask task, int threadId) {
        getPoolHandler(threadId).post(task);
    }

    /**
     * 在后台线程中按提交顺序执行
     */
    public static void executeTaskInBackground(WorkTask task) {
        getBackgroundHandler().post(task);
    }

    /**
     * 在后台线程中先于已排队的任务执行
     */
    public static void executeTaskImmediatelyInBackground(WorkTask task) {
        getBackgroundHandler().postAtFront(task);
    }
}
