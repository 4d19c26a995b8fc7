/*
 * Owns one device adapter and loads it off the calling thread. installAdapterService resolves a
 * path through AdapterPathRouter. It then either marks the adapter unavailable or queues a pool
 * task that builds an HKAdapter from that path. getAdapter blocks until that task has stored the
 * adapter and signalled adapterLock, so an install must come first for getAdapter to return.
 * checkAdapter reports the three states in the RESULT_ constants.
 */
package com.evnotec.inputmethod.adapter.manager;

import android.content.Context;

import com.evnotec.inputmethod.adapter.AdapterPathRouter;
import com.evnotec.inputmethod.adapter.impl.hardkeyboard.HKAdapter;
import com.evnotec.inputmethod.adapter.interfaces.AdapterService;
import com.evnotec.inputmethod.adapter.interfaces.IDeviceAdapter;
import com.evnotec.thread.WorkTask;
import com.evnotec.thread.WorkThreadManager;

/**
 * 类名：AdapterManager 描述：新盲人助手控制类，提供盲人助手的安装和卸载以及盲人助手数据的获取 输入：适配器
 * 输出：接口IDeviceAdapter的实现
 */
public class AdapterManager implements AdapterService {

    private Context context;

    private IDeviceAdapter adapter;
    public static final int RESULT_NO_ADAPTER = 0;
    public static final int RESULT_NO_DATA = 1;
    public static final int RESULT_OK = 2;
    /**
     * Zero-length arrays used only as monitors: adapterLock wakes a blocked getAdapter, and
     * loadLock is notified after each load.
     */
    private byte[] adapterLock = new byte[0];
    private byte[] loadLock = new byte[0];
    /**
     * Set only when no adapter path exists; once true, checkAdapter reports RESULT_NO_ADAPTER
     * whatever adapter holds.
     */
    private boolean adapterUnavailable;

    private AdapterFileManager fileManager;

    public AdapterManager(Context context) {
        this.context = context;
        fileManager = new AdapterFileManager(this.context);
        adapterUnavailable = false;
    }

    @Override
    public int checkAdapter() {
        // Unavailability is checked first, so a missing path outranks the loaded state.
        if (adapterUnavailable) {
            return RESULT_NO_ADAPTER;
        }
        if (!isAdapterLoaded()) {
            return RESULT_NO_DATA;
        }
        return RESULT_OK;
    }

    @Override
    public synchronized IDeviceAdapter getAdapter() {
        int result = checkAdapter();
        if (result == RESULT_NO_ADAPTER) {
            return null;
        } else if (result == RESULT_NO_DATA) {
            synchronized (adapterLock) {
                try {
                    // The loop absorbs spurious wakeups and exits only once the pool task has
                    // assigned adapter.
                    while (!isAdapterLoaded()) {
                        adapterLock.wait();
                    }
                } catch (InterruptedException ignored) {
                    // An interrupt ends the wait and yields null, the same result as having no
                    // adapter.
                    return null;
                }
            }
        }
        return adapter;
    }

    @Override
    public void installAdapterService() {
        final String path = AdapterPathRouter.getAdapterPath();
        if (path == null) {
            adapterUnavailable = true;
            return;
        }
        loadAdapterAsync(path);
    }

    public void uninstallAdapterService() {
        // Clearing adapter makes checkAdapter report RESULT_NO_DATA again, not RESULT_NO_ADAPTER.
        adapter = null;
    }

    private void notifyWaiters() {
        synchronized (adapterLock) {
            adapterLock.notify();
        }
        synchronized (loadLock) {
            loadLock.notify();
        }
    }

    private boolean isAdapterLoaded() {
        return adapter != null;
    }

    private void loadAdapterAsync(final String path) {
        WorkThreadManager.executeTaskInPool(new WorkTask() {
            @Override
            protected void execute() {
                // Waiters are woken only after adapter is assigned, so their isAdapterLoaded loop
                // sees the new value.
                adapter = new HKAdapter(context, path);
                notifyWaiters();
            }
        });
    }
}
