/*
 * Runs a subclass's run() on a private BaseThread. start() either launches a new thread or, if one
 * is still running, interrupts it to trigger another pass. After each pass the thread waits up to
 * intervalMillis. An interrupt during that wait causes one more pass, while a timeout or
 * shutdown() ends the thread. With an interval of 0 the thread makes exactly one pass.
 */
package com.evnotec.thread;

/**
 * 可等待的线程
 */
public abstract class WaitableThread implements Runnable {
    private long intervalMillis; // 时间间隔的毫秒
    private BaseThread thread;

    /**
     * 创建可等待的线程
     *
     * @param intervalMillis 时间间隔的毫秒
     */
    public WaitableThread(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public WaitableThread() {
        this.intervalMillis = 0;
    }

    /**
     * 休眠
     *
     * @param millis 毫秒数
     */
    public static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    /**
     * 获取线程ID
     *
     * @return 线程ID
     * @see Thread#getId()
     */
    public long getId() {
        // Returns 0 until start() has created the first BaseThread.
        if (thread != null) {
            return thread.getId();
        } else {
            return 0;
        }
    }

    public boolean isAlive() {
        boolean result = false;
        if (thread != null) {
            // Reflects the running flag rather than Thread.isAlive, so it turns false as soon as
            // shutdown() is called or the loop exits.
            if (thread.isRunning()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 关闭线程
     */
    public void shutdown() {
        if (thread != null) {
            thread.requestStop();
        }
    }


    /**
     * 启动线程
     *
     * @see Thread#start()
     */
    public void start() {
        // If the interrupt lands while run() itself executes, the flag stays set and the next wait
        // throws at once, so the pass is still repeated unless run() clears it.
        if (!isAlive()) {
            // 开启线程
            thread = new BaseThread();
            thread.begin();
        } else {
            // 唤醒线程
            thread.interrupt();
        }
    }

    public abstract void run();


    /**
     * 基本线程
     */
    class BaseThread extends Thread {
        private boolean running = false;

        public BaseThread() {
            super();
        }


        /**
         * 唤醒线程
         *
         * @see Thread#notify()
         */
        private synchronized void wakeUp() {
            notify();
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * 请求线程停止休眠
         */
        public void requestStop() {
            running = false;
            wakeUp();
        }

        /**
         * 开启线程
         */
        public void begin() {
            running = true;
            // 开始线程
            start();
        }

        /*
         * (非 Javadoc)
         *
         * @see java.lang.Runnable#run()
         */
        public synchronized void run() {
            while (running) {
                // 执行任务
                WaitableThread.this.run();
                if (running && intervalMillis > 0) {
                    try {
                        // wait releases this BaseThread's monitor, which wakeUp needs in order to
                        // call notify.
                        wait(intervalMillis);
                    } catch (InterruptedException e) {
                        // 被中断时再次执行任务
                        continue;
                    }
                    break;
                } else {
                    break;
                }
            }
            running = false;
        }
    }
}
