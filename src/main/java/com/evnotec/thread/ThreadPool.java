/*
 * Gives out long-lived HandlerThreads, one per fixed integer id, created and started on first
 * request and then shared by every caller asking for the same id. Each named getter maps to one
 * id, and threadPriority picks the Android thread priority when that thread is created.
 * Short-lived work goes instead to a single, lazily created TempTaskExecutor. release quits every
 * cached looper and drops the map, after which the getters build fresh threads.
 */
package com.evnotec.thread;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.SparseArray;

/**
 * 线程池
 */
public final class ThreadPool {
    private static SparseArray<HandlerThread> threads;  // 工作线程

    private static TempTaskExecutor tempExecutor;  // 临时线程任务执行器

    /**
     * 获取临时线程任务执行器
     *
     * @return 临时线程任务执行器
     */
    private static synchronized TempTaskExecutor getTempExecutor() {
        if (tempExecutor == null) {
            tempExecutor = new TempTaskExecutor();
        }
        return tempExecutor;
    }

    /**
     * 获取线程
     *
     * @param id 线程ID
     * @return 线程
     */
    private static synchronized HandlerThread obtainThread(int id) {
        // The map and each thread are created lazily under the class lock, so two callers racing
        // for one id get the same thread.
        if (threads == null) {
            threads = new SparseArray<HandlerThread>();
        }
        HandlerThread ht = threads.get(id);
        if (ht == null) {
            // The thread is named after its id; for example, id 6 gives a thread named "6".
            ht = new HandlerThread(String.valueOf(id), threadPriority(id));
            ht.start();
            threads.put(id, ht);
        }
        return ht;
    }

    /**
     * 执行临时工作任务
     *
     * @param task 工作任务
     */
    public static void executeTempTask(WorkTask task) {
        TempTaskExecutor executor = getTempExecutor();
        executor.enqueue(task);
    }

    /**
     * 获取Aitalk线程
     *
     * @return Aitalk线程
     */
    public static HandlerThread getAitalkThread() {
        return obtainThread(7);
    }

    /**
     * 获取数据库IO线程
     *
     * @return 数据库IO线程
     */
    public static HandlerThread getDbIoThread() {
        return obtainThread(6);
    }

    /**
     * 获取文件IO线程
     *
     * @return 文件IO线程
     */
    public static HandlerThread getFileIoThread() {
        return obtainThread(3);
    }

    /**
     * 获取网络IO线程
     *
     * @return 网络IO线程
     */
    public static HandlerThread getHttpIoThread() {
        return obtainThread(5);
    }

    /**
     * 获取本地引擎线程
     *
     * @return 本地引擎线程
     */
    public static HandlerThread getLocalEngineThread() {
        return obtainThread(1);
    }

    /**
     * 获取日志线程
     *
     * @return 日志线程
     */
    public static HandlerThread getLogThread() {
        return obtainThread(4);
    }

    /**
     * 获取网络引擎线程
     *
     * @return 网络引擎线程
     */
    public static HandlerThread getNetEngineThread() {
        return obtainThread(2);
    }

    /**
     * 释放所有工作线程
     */
    public static synchronized void release() {
        if (threads != null) {
            int size = threads.size();
            for (int i = 0; i < size; i++) {
                // On a started HandlerThread, getLooper waits until the looper exists and returns
                // null only if the thread is no longer alive.
                Looper looper = threads.valueAt(i).getLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
            // Only the loopers are asked to quit; the threads end once their loops return, and
            // HandlerThread objects already handed out stay stopped.
            threads.clear();
            threads = null;
        }
    }

    /**
     * 设置临时线程参数
     *
     * @param keepAliveMillis 保持活动毫秒数
     * @param maxThreads      最大临时线程数
     */
    public static void setTempThreadParams(long keepAliveMillis, int maxThreads) {
        getTempExecutor().setParams(keepAliveMillis, maxThreads);
    }

    /**
     * 线程优先级
     *
     * @param id 工作线程ID
     */
    private static int threadPriority(int id) {
        int result;
        // Only ids 1 and 4 get a non-default priority; every other id, including 2, 3, 5, 6 and 7,
        // uses THREAD_PRIORITY_DEFAULT.
        switch (id) {
            case 1: // 本地引擎线程
                result = Process.THREAD_PRIORITY_FOREGROUND;
                break;
            case 4: // 日志线程
                result = Process.THREAD_PRIORITY_BACKGROUND;
                break;
            default:
                result = Process.THREAD_PRIORITY_DEFAULT;
                break;
        }
        return result;
    }

}
