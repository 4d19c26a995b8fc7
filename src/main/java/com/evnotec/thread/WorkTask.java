package com.evnotec.thread;

import android.os.Bundle;
import android.os.Message;

/**
 * 工作任务
 */
public abstract class WorkTask implements Runnable, Comparable<WorkTask> {
    private int initialWhat;    // 初始 What
    private Message message;    // 消息
    private int priority;       // 优先级
    /**
     * run() moves the state only from 0 to 1 to 2. cancel() can set 3 at any time.
     */
    private int state;       // 状态：0 - 待执行，1 - 执行中，2 - 已完成，3 - 已取消

    public WorkTask() {
        this(0);
    }

    public WorkTask(int what) {
        this.initialWhat = what;
        this.priority = 0;
        initMessage(what);
    }

    /**
     * 创建消息
     *
     * @param what What
     */
    private void initMessage(int what) {
        setState(0);
        // The Message comes from the shared pool and is recycled in markDone. It stays null from
        // then until relive().
        message = Message.obtain();
        message.what = what;
    }
    
    /**
     * 执行任务
     */
    protected abstract void execute();
    
    /**
     * 比较任务
     *
     * @param another 任务
     * @return -1 - 优先级较低；0 - 优先级相等；1 - 优先级较高
     * @see Comparable#compareTo(Object)
     */
    public int compareTo(WorkTask another) {
        // A larger priority value compares as greater. Equal priorities give 0, so tasks of equal
        // priority have no defined order.
        int anotherPriority = another.priority;
        int result;
        if (priority > anotherPriority) {
            result = 1;
        } else if (priority == anotherPriority) {
            result = 0;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * 获取消息
     *
     * @return 消息
     */
    public Message getMessage() {
        return message;
    }

    private synchronized int getState() {
        return state;
    }

    /**
     * 设置状态
     *
     * @param state 状态
     */
    private synchronized void setState(int state) {
        this.state = state;
    }
    
    
    
    /**
     * 任务是否可执行
     *
     * @return true - 可执行，false - 不可执行
     */
    private boolean isPending() {
        return getState() == 0;
    }

    /**
     * 设置执行中的状态
     */
    private void markRunning() {
        setState(1);
    }

    public boolean isCancelled() {
        return getState() == 3;
    }

    /**
     * 完成 - 回收与任务相关的消息
     */
    private void markDone() {
        int state = getState();
        // Guards against recycling the same Message twice.
        if (state != 2) {
            setState(2);
            message.recycle();
            message = null;
        }
    }
    
    public boolean isDone() {
        return getState() == 2;
    }

    public boolean isRunning() {
        return getState() == 1;
    }

    /**
     * 重生
     */
    public void relive() {
        // Resets the state to pending with a new Message of the original what. arg1, arg2, obj and
        // data from before are not carried over.
        initMessage(initialWhat);
    }
    
    /**
     * 执行
     *
     * @see Runnable#run()
     */
    public final void run() {
        // Only a pending task runs. A second run(), or a run() after cancel(), does nothing and
        // leaves the Message unrecycled.
        if (isPending()) {
            markRunning();
            // A cancel that lands after markRunning still skips execute, and the task is then
            // marked done.
            if (!isCancelled()) {
                execute();
            }
            markDone();
        }
    }
    
    /**
     * 取消
     */
    public void cancel() {
        // A cancel during execute() does not stop it, and markDone then overwrites state 3 with 2.
        setState(3);
    }

    public void setArg1(int arg1) {
        message.arg1 = arg1;
    }

    public void setArg2(int arg2) {
        message.arg2 = arg2;
    }

    public void setData(Bundle data) {
        message.setData(data);
    }

    public void setObj(Object obj) {
        message.obj = obj;
    }

    /**
     * 设置优先级
     *
     * @param priority 优先级（值越大优先级越高）
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
    
    
}
