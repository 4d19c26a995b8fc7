/*
 * Builds, on first request, the shared executors and keyed HandlerThreads used by AsyncExecutor,
 * each behind the class lock. The default pool is bounded and sends what it rejects to the cached
 * pool. The cached pool has no core threads, no task queue and no thread limit. Both pools name
 * threads through one factory, so worker numbers keep counting across pools. HandlerThreads are
 * stored by an int key and recreated when the stored one has died.
 */
package com.evnotec.util.thread;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPool {
	private static SparseArray<HandlerThread> handlerThreads;
	private static Executor defaultThreadPool;
	private static Executor cachedThreadPool;

	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "Worker #" + threadCount.getAndIncrement());
		}
	};

	private static synchronized HandlerThread obtainHandlerThread(int key,
			String threadName, int priority) {
		if (handlerThreads == null)
			handlerThreads = new SparseArray<HandlerThread>();

		HandlerThread ht = handlerThreads.get(key);

		// A new thread is started before being stored, so a caller gets a running thread;
		// threadName and priority only matter when one is created.
		if (ht == null || !ht.isAlive()) {
			ht = new HandlerThread(threadName, priority);
			ht.start();

			handlerThreads.put(key, ht);
		}
		return ht;
	}

	/**
	 * @return Executor of {@link ThreadPoolExecutor} with cached
	 *         ThreadPoolExecutor
	 */
	public static synchronized Executor getCachedThreadPool() {
		if (cachedThreadPool == null) {
			// With a SynchronousQueue each task goes to an idle worker or a new thread, and
			// workers idle for 10 seconds exit.
			cachedThreadPool = new ThreadPoolExecutor(
					0, // min pool size
					Integer.MAX_VALUE, // max pool size
					10000L, // timeout
					TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(),
					threadFactory);
		}
		return cachedThreadPool;
	}

	/**
	 * @return Executor of {@link ThreadPoolExecutor} with bounded ThreadPoolExecutor
	 */
	public static synchronized Executor getDefaultThreadPool() {
		if (defaultThreadPool == null) {
			int cpuCount = Runtime.getRuntime().availableProcessors();
			// Example: with 4 cores, 4 tasks run and 8 more wait, then extra threads up to 8 take
			// the next 4; a 17th task arriving while all are busy is rejected.
			int corePoolSize = Math.min(cpuCount, 4);
			defaultThreadPool = new ThreadPoolExecutor(
					corePoolSize, // min pool size
					8, // max pool size
					5000L, // timeout
					TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(8),
					threadFactory, rejectedHandler);
		}
		return defaultThreadPool;
	}

	public static HandlerThread getHandlerThread(int key, String threadName,
			int priority) {
		return obtainHandlerThread(key, threadName, priority);
	}

	@Deprecated
	public static synchronized void release() {
		if (handlerThreads != null) {
			int count = handlerThreads.size();
			for (int i = 0; i < count; i++) {
				// getLooper returns null for a thread that is no longer alive, hence the check.
				Looper looper = handlerThreads.valueAt(i).getLooper();
				if (looper != null) {
					looper.quit();
				}
			}

			// After clearing, the next getHandlerThread builds a new map and new threads.
			handlerThreads.clear();
			handlerThreads = null;
		}
	}

	// Tasks rejected by the default pool fall back to the cached pool
	private static final RejectedExecutionHandler rejectedHandler = new RejectedExecutionHandler() {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// The cached pool has no thread limit, so a rejected task starts on a thread there
			// instead of failing.
			ThreadPool.getCachedThreadPool().execute(r);
		}
	};
}
