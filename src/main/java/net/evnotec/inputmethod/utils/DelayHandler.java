package net.evnotec.inputmethod.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 实现延迟队列的Handler
 *
 * @param <T>
 */
public abstract class DelayHandler<T> extends Handler {

    /**
     * 该方法实现了延迟队列
     *
     * @param delayMillis 延迟时间
     * @param t           数据
     */
    public void delay(long delayMillis, T t) {
        sendMessageDelayed(obtainMessage(1, t), delayMillis);
    }

    /**
     * 移除上一次所有延迟队列里面的数据
     */
    public void removeMessages() {
        removeMessages(1);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                handle((T) msg.obj);
                break;
        }
    }

    /**
     * 该方法在消息队列中被调用，实现延迟，UI操作等
     *
     * @param t 数据
     */
    public abstract void handle(T t);

}
