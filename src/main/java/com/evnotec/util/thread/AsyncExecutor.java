/*
 * Sends Runnables to the shared pools built by ThreadPool and keeps per-tag ordering for serial
 * work. execute picks either the bounded default pool or the cached pool. executeSerial hands
 * tagged tasks to one lazily started SerialHandler thread, which takes them from a priority queue
 * in submission order. It passes each task to the SerialExecutor for its tag, which runs one task
 * of that tag at a time on the default pool, so tasks with different tags can run concurrently.
 * createLoopThread forwards to ThreadPool's keyed HandlerThreads.
 */
package com.evnotec.util.thread;

import android.os.HandlerThread;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 异步任务线程分发
 */
public class AsyncExecutor {

	/**
	 * Single dispatcher for all serial tags; it is null until the first executeSerial and again
	 * after exit, so the next serial call starts a fresh thread.
	 */
	private static SerialHandler serialHandler;

	private static void executeOn(Runnable command, boolean cachedThread) {
		getExcutor(cachedThread).execute(command);
	}

	/**
	 * 获取具备消息循环的线程
	 * 
	 * @param msgLoopTag
	 *            循环线程标识
	 * @param threadName
	 *            线程名称
	 * @param priority
	 *            线程的优先级。默认优先级为THREAD_PRIORITY_DEFAULT，以下是Process类中定义的优先级。
	 *            THREAD_PRIORITY_FOREGROUND
	 *            普通应用线程对应的优先级。THREAD_PRIORITY_LESS_FAVORABLE，THREAD_PRIORITY_MORE_FAVORABLE，THREAD_PRIORITY_DEFAULT。
	 *            THREAD_PRIORITY_DISPLAY系统应用分配对应的优先级。
	 *            THREAD_PRIORITY_FOREGROUND和THREAD_PRIORITY_DISPLAY之间的优先级。
	 *            THREAD_PRIORITY_URGENT_DISPLAY系统随机应用,例如刷新屏幕，InputMethod刷新。
	 *            THREAD_PRIORITY_BACKGROUND
	 *            普通后台线程对应的优先级。THREAD_PRIORITY_LOWEST和THREAD_PRIORITY_BACKGROUND永远比THREAD_PRIORITY_DISPLAY低。
	 *            THREAD_PRIORITY_LOWEST主要用于挂日志或者其他收尾工作。
	 */
	public static HandlerThread createLoopThread(int msgLoopTag,
			String threadName, int priority) {
		return ThreadPool.getHandlerThread(msgLoopTag, threadName, priority);
	}

	/**
	 * 默认提交任务至默认线程执行
	 */
	public static void execute(Runnable command) {
		executeOn(command, false);
	}

	/**
	 * 串行执行
	 */
	public static synchronized void executeSerial(final Runnable command,
			final SerialTaskTag tag) {
		if (serialHandler == null) {
			// The dispatcher shares the default pool with execute(command); the class lock keeps
			// two first callers from creating two dispatchers.
			serialHandler = new SerialHandler(ThreadPool.getDefaultThreadPool());
			// Tasks can be queued before the thread runs, but nothing is dispatched until start.
			serialHandler.start();
		}
		serialHandler.enqueue(tag, command);
	}

	@Deprecated
	public static void exit() {
		if (serialHandler != null) {
			// Tasks still in the dispatcher's queue when it stops are not dispatched, while those
			// already handed to a SerialExecutor keep running through its chain.
			serialHandler.quit();
			serialHandler = null;
		}
	}

	/**
	 * 获取当前线程执行器
	 * 
	 * @param cachedThread
	 *            是否使用缓冲线程
	 */
	public static Executor getExcutor(boolean cachedThread) {
		Executor executor;
		if (cachedThread) {
			executor = ThreadPool.getCachedThreadPool();
		} else {
			executor = ThreadPool.getDefaultThreadPool();
		}
		return executor;
	}

	/**
	 * 提交任务至指定线程执行
	 * 
	 * @param cachedThread
	 *            是否使用缓冲线程
	 */
	public static void execute(final Runnable command, boolean cachedThread) {
		executeOn(command, cachedThread);
	}

	private static final class SerialHandler extends Thread {
		private volatile boolean stopped = false;
		/**
		 * Touched only from the dispatcher thread in run; holds one SerialExecutor per tag,
		 * created on first use.
		 */
		private Map<SerialTaskTag, SerialExecutor> serialExecutors = new HashMap<SerialTaskTag, SerialExecutor>();
		private Executor executor;
		/**
		 * Rising counter stamped on each task so the priority queue returns tasks in submission
		 * order.
		 */
		private int sequence = 0;
		private final BlockingQueue<TaskInfo> taskQueue;

		public SerialHandler(Executor executor) {
			this.executor = executor;
			taskQueue = new PriorityBlockingQueue<TaskInfo>();
		}

		/**
		 * Synchronized so concurrent callers never receive the same sequence number.
		 */
		public synchronized void enqueue(final SerialTaskTag tag,
				final Runnable task) {
			TaskInfo info = new TaskInfo(tag, task, sequence++);
			taskQueue.add(info);
		}

		@Override
		public void run() {
			while (true) {
				TaskInfo info = null;
				try {
					info = taskQueue.take();
					// A task with a null runnable is dropped.
					if (info.runnable == null) {
						continue;
					}

					SerialExecutor serialExecutor = getSerialExecutor(info.tag);
					serialExecutor.execute(info.runnable);
				} catch (InterruptedException e) {
					if (stopped) {
						break;
					}
				}
			}
		}

		public void quit() {
			// The flag is set before interrupting so the catch block sees it and leaves the loop.
			stopped = true;
			interrupt();
		}

		private SerialExecutor getSerialExecutor(SerialTaskTag tag) {
			if (!serialExecutors.containsKey(tag)) {
				serialExecutors.put(tag, new SerialExecutor(executor));
			}
			return serialExecutors.get(tag);
		}
	}

	private static final class TaskInfo implements Comparable<TaskInfo> {
		public SerialTaskTag tag;
		public int sequence;
		public Runnable runnable;

		public TaskInfo(SerialTaskTag tag, Runnable runnable, int sequence) {
			this.tag = tag;
			this.runnable = runnable;
			this.sequence = sequence;
		}

		@Override
		public int compareTo(TaskInfo another) {
			// Lower sequence sorts first: tasks stamped 3 and 5 give 3 - 5 = -2, so 3 is taken
			// first.
			return this.sequence - another.sequence;
		}

	}

	/**
	 * Runs the tasks given to it one after another on the wrapped executor; active holds the
	 * wrapper now running, or null when idle.
	 */
	private static class SerialExecutor implements Executor {
		private final Queue<Runnable> tasks = new LinkedList<Runnable>();
		private Executor executor;
		private Runnable active;

		public SerialExecutor(Executor executor) {
			this.executor = executor;
		}

		protected synchronized void scheduleNext() {
			// Sets active to null when the queue is empty, which lets the next execute call
			// restart the chain.
			if ((active = tasks.poll()) != null) {
				executor.execute(active);
			}
		}

		@Override
		public synchronized void execute(final Runnable task) {
			// Each task is wrapped so that its completion schedules the next queued task, even if
			// it throws.
			tasks.offer(new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} finally {
						scheduleNext();
					}
				}
			});
			// Only starts work when idle; otherwise the running wrapper picks this task up when it
			// finishes.
			if (active == null) {
				scheduleNext();
			}
		}
	}
}
