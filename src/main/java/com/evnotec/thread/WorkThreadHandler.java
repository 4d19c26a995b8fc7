/*
 * Wraps one dedicated HandlerThread and a Handler bound to its looper, and forwards WorkTasks to
 * it as Runnables. After shutdown() clears both, post, postAtFront and removeTask do nothing.
 */
package com.evnotec.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 工作线程Handler
 */
class WorkThreadHandler {
    private HandlerThread thread;
    private Handler handler;

    public WorkThreadHandler(int priority) {
        //HandlerThread类继承了Thread。帮助我们创建一个带有消息队列的线程  
        thread = new HandlerThread("WorkThreadHandler", priority);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * 关闭
     */
    public void shutdown() {
        if (thread != null) {
            // Pending tasks are dropped before the looper quits, so none run after shutdown.
            handler.removeCallbacksAndMessages(null);
            Looper looper = thread.getLooper();
            if (looper != null) {
                looper.quit();
            }
        }
        thread = null;
        handler = null;
    }

    /**
     * 前置任务
     *
     * @param task 任务
     */
    public void postAtFront(WorkTask task) {
        if (handler != null) {
            handler.postAtFrontOfQueue(task);
        }
    }

    /**
     * 移除任务
     *
     * @param task 任务
     */
    public void removeTask(WorkTask task) {
        if (handler != null) {
            // Removes only queued posts of this same task object; a task that is already running
            // is not affected.
            handler.removeCallbacks(task);
        }
    }

    /**
     * 执行任务
     *
     * @param task 任务
     */
    public void post(WorkTask task) {
        if (handler != null) {
            handler.post(task);
        }
    }
}
