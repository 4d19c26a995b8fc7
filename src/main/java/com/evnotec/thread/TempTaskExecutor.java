/*
 * Runs WorkTasks on a small set of HandlerThreads that shrinks when idle. enqueue adds a task to a
 * shared PriorityQueue ordered by WorkTask.compareTo. It may start one more thread, then sends an
 * execute message to every live ExecuteHandler. Each handler takes one task per message, so
 * handlers compete for the queue, and a handler that finds it empty schedules a quit after
 * keepAliveMillis. A quitting handler removes itself from the map under the executor's lock before
 * stopping its looper, so a later enqueue no longer signals it.
 */
package com.evnotec.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.PriorityQueue;

/**
 * 临时线程执行器
 */
final class TempTaskExecutor {
    /**
     * Each ExecuteHandler reads this only when it is created, so a later setParams change affects
     * only threads started afterwards.
     */
    private long              keepAliveMillis = 300000l;     // 保持活动的毫秒数（5分钟）
    private PriorityQueue<WorkTask>   taskQueue;
    private SparseArray<ExecuteHandler> handlers; // 执行Handler
    private int               maxThreads = 3; // 最大临时线程数
    private int                 threadCounter = 0;  // 线程计数

    /**
     * 入队任务
     *
     * @param task 任务
     */
    public synchronized void enqueue(WorkTask task) {
        if (task == null) {
            return;
        }
        if (taskQueue == null) {
            taskQueue = new PriorityQueue<WorkTask>();
        }
        if (handlers == null) {
            handlers = new SparseArray<ExecuteHandler>();
        }
        int handlerSize = handlers.size();
        // A thread is started when none exist, or when tasks are already waiting and the count is
        // below maxThreads. Example: with one handler and an empty queue, no thread is added and
        // the existing one picks the task up.
        if ((!taskQueue.isEmpty() && handlerSize < maxThreads) || handlerSize == 0) {
            int id = threadCounter++;
            final String name = "TempThread" + id;
            final HandlerThread ht = new HandlerThread(name);
            ht.start();
            ExecuteHandler eh = new ExecuteHandler(ht.getLooper(), this, id);
            handlers.put(id, eh);
        }
        taskQueue.add(task);
        int size = handlers.size();
        // Every handler gets one execute message for each enqueued task; surplus messages find the
        // queue empty and only schedule an idle quit.
        for (int i = 0; i < size; i++) {
            handlers.valueAt(i).sendEmptyMessage(ExecuteHandler.MESSAGE_EXECUTE_TASK);
        }
    }

    /**
     * 设置参数
     *
     * @param keepAliveMillis 保持活动毫秒数
     * @param maxThreads      最大临时线程数
     */
    public void setParams(long keepAliveMillis, int maxThreads) {
        this.keepAliveMillis = keepAliveMillis;
        this.maxThreads = maxThreads;
    }

    /**
     * 删除执行器Handler
     *
     * @param id ID
     */
    private synchronized void removeHandler(int id) {
        if (handlers != null) {
            handlers.remove(id);
        }
    }

    /**
     * 获取任务
     *
     * @return 任务
     */
    private synchronized WorkTask pollTask() {
        if (taskQueue == null) {
            return null;
        }
        return taskQueue.poll();
    }

    /**
     * 获取队列大小
     *
     * @return 队列大小
     */
    private synchronized int queueSize() {
        if (taskQueue == null) {
            return 0;
        }
        return taskQueue.size();
    }

    /**
     * 执行Handler
     */
    private static class ExecuteHandler extends Handler {
        public static final int MESSAGE_EXECUTE_TASK = 0;
        public static final int MESSAGE_QUIT = 1;
        private long            keepAlive;      // 保持活动的毫秒数
        private TempTaskExecutor  owner; // 拥有者
        private int             threadId; // 线程ID

        ExecuteHandler(Looper looper, TempTaskExecutor owner, int threadId) {
            super(looper);
            this.owner = owner;
            this.keepAlive = this.owner.keepAliveMillis;
            this.threadId = threadId;
        }

        /**
         * 退出线程
         */
        private void quitThread() {
            // The queue check and the removal run under the same lock enqueue holds, so a task
            // enqueued after this point sees the handler gone and, if none remain, starts a new
            // thread.
            synchronized (this.owner) {
                // Work still waiting keeps this thread alive for another keepAlive period instead
                // of quitting.
                if (this.owner.queueSize() > 0) {
                    sendEmptyMessageDelayed(MESSAGE_QUIT, keepAlive);
                    return;
                }
                this.owner.removeHandler(threadId);
            }
            removeMessages(MESSAGE_EXECUTE_TASK);
            removeMessages(MESSAGE_QUIT);
            Looper looper = getLooper();
            if (looper != null) {
                looper.quit();
            }
        }

        /**
         * 执行任务
         */
        private void processTasks() {
            WorkTask task = this.owner.pollTask();
            if (task != null) {
                // Cancels any pending idle quit while a task runs; a new quit is scheduled only
                // once the queue is drained.
                removeMessages(MESSAGE_QUIT);
                task.run();
                if (owner.queueSize() == 0) {
                    sendEmptyMessageDelayed(MESSAGE_QUIT, keepAlive);
                }
            } else {
                sendEmptyMessageDelayed(MESSAGE_QUIT, keepAlive);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_EXECUTE_TASK:
                    processTasks();
                    break;
                case MESSAGE_QUIT:
                    quitThread();
                    break;
            }
        }
    }
}
