/*
 * Loads the keyboard skin's layout configuration on background worker tasks and lets callers block
 * until data is ready. loadSkinFiles queues an MSG_LOAD_SKIN task, which runs applyLayout: it
 * reads layout_info.ini from the assets under skinPath, swaps in a new LayoutInfo when the file
 * differs, starts LayoutLoaderManager and then wakes threads waiting on loadLock.
 * LayoutLoaderManager calls back through load and finish, which queue deep-load and finish tasks
 * that notify threads waiting on the LayoutLoaderManager monitor. Tasks are cached per message
 * code, and init must run first because it supplies context and skinPath.
 */
package com.evnotec.inputmethod.newui.view.skin;

import android.content.Context;
import android.os.Message;
import android.util.SparseArray;

import com.evnotec.inputmethod.newui.draw.PaintCreator;
import com.evnotec.inputmethod.newui.entity.data.LayoutInfo;
import com.evnotec.inputmethod.newui.entity.data.SkinInfo;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.thread.WorkTask;
import com.evnotec.thread.WorkThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class SkinManager implements LayoutLoaderCallback{

	// 加载本地键盘皮肤
	public static final int MSG_LOAD_SKIN = 1;
	// 加载键盘皮肤图片及数据信息
	public static final int MSG_DEEP_LOAD_DATA = 2;
	// 完成键盘皮肤加载
	public static final int MSG_DEEP_LOAD_FINISH = 3;

	/**
	 * Created lazily and also used as a monitor by clearCache and by every SkinHandlerTask, so
	 * background work and cache clearing never overlap.
	 */
	private static SkinManager instance;
	// 加载锁，统一控制加载等待
	private byte[] loadLock = new byte[0];
	private Context context;
	// 键盘皮肤路径
	private String skinPath;
	// 平台类型
	private String platform;
	// 键盘信息类，根据加载的皮肤动态刷新
	private LayoutInfo layoutInfo;
	/**
	 * At most one cached task per message code, keyed by the MSG_* value and created lazily in
	 * obtainTask.
	 */
	private SparseArray<SkinHandlerTask> handlerTasks;
	// 从本地加载的图片和配置信息等相关键盘皮肤数据的管理类
	private LayoutLoaderManager layoutLoaderManager;

	private SkinManager(){};

	/**
	 * Queues a skin load right away; skinPath is later opened as an assets directory because
	 * applyLayout always passes inAssets as true.
	 */
	public void init(Context context, String path) {
		this.context = context;
		this.skinPath = path;
		SkinImageManager.init(context);
		loadSkinFiles();
	}

	public static SkinManager getInstance() {
		if (instance == null)
			instance = new SkinManager();
		return instance;
	}

	/*
	 * 获取键盘信息：尚未加载时触发皮肤加载并等待
	 */
	public SkinInfo getLayoutInfo() {
		// Fast path for an already loaded skin; the lock is released before waitForSkinLoad, which
		// takes it again and queues a load.
		synchronized (loadLock) {
			if (layoutInfo != null)
				return layoutInfo;
		}
		// The wait is capped at 10 seconds, so this can still return null when loading has not
		// finished by then.
		waitForSkinLoad();
		return layoutInfo;
	}

	/**
	 * Returns at once when a simple load exists for the current orientation; otherwise it queues a
	 * skin load and waits up to 50 seconds for applyLayout's notifyAll, returning the manager
	 * either way.
	 */
	public LayoutDataGetter getLayoutDataGetter() {
		synchronized (loadLock) {
			if (layoutLoaderManager == null)
				layoutLoaderManager = new LayoutLoaderManager(context, this);
			else if (layoutLoaderManager.isSimpleLoaded(Environment.getInstance().isScreenLandscape()))
				return layoutLoaderManager;
			loadSkinFiles();
			try {
				// wait releases loadLock, which lets the background applyLayout enter the same
				// lock and notify this thread.
				loadLock.wait(50000);
			} catch (InterruptedException e) {
			}
		}
		return layoutLoaderManager;
	}
	
	/**
	 * Returns true whatever value platform holds.
	 */
	public boolean isAndroidPhone() {
		if (platform == null) {//默认安卓
			
		}
		return true;
	} 

	public void loadSkinFiles() {
        // Passing first as true cancels a still-pending earlier load task before a new one is
        // queued.
        WorkTask task = obtainTask(MSG_LOAD_SKIN, true);
        WorkThreadManager.executeTaskInBackground(task);
	}

	/**
	 * Runs on a worker thread and passes the current orientation as the keyBoardLayout flag; the
	 * paint cache is cleared only when a different skin replaced layoutInfo, and notifyAll runs
	 * even when loading failed so waiters wake.
	 */
	private void applyLayout() {
		synchronized (loadLock) {
			boolean screenLandscape = Environment.getInstance().isScreenLandscape();
			if (applyLayoutInfo(skinPath, true, screenLandscape)) {
				PaintCreator.clearCache();
			}
			loadLock.notifyAll();
		}
	}

	@Override
	public void load(int screenOffset, String zoneName, boolean simpleLoaded, boolean keyBoardLayout) {
		// first is false, so an unfinished earlier deep-load task is not cancelled; it is replaced
		// in the cache and both may run.
		WorkTask task = obtainTask(MSG_DEEP_LOAD_DATA, false);
		SkinManager.LayoutMessage message = new SkinManager.LayoutMessage();
		message.screenOffset = screenOffset;
		message.zoneName = zoneName;
		message.loaded = simpleLoaded;
		task.setObj(message);
		if (keyBoardLayout) {
			// Keyboard-layout requests use the immediate executor, while other zones go through
			// the normal background queue.
			WorkThreadManager.executeTaskImmediatelyInBackground(task);
		} else{
			WorkThreadManager.executeTaskInBackground(task);
		}
	}

	@Override
	public void finish(boolean allLoaded) {
		WorkTask workTask = obtainTask(SkinManager.MSG_DEEP_LOAD_FINISH, false);
		SkinManager.LayoutMessage layoutMessage = new SkinManager.LayoutMessage();
		layoutMessage.loaded = allLoaded;
		workTask.setObj(layoutMessage);
		WorkThreadManager.executeTaskInBackground(workTask);
	}

	private void waitForSkinLoad() {
		synchronized (loadLock) {
			// Started while loadLock is held, so applyLayout's notifyAll cannot come before the wait.
			loadSkinFiles();
			try {
				loadLock.wait(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void clearKeyBoardCache() {
		// Requires layoutLoaderManager to exist, which only happens after getLayoutDataGetter or a
		// successful applyLayoutInfo.
		layoutLoaderManager.clearAllCache2KeyLayout();
	}

	/** 大尺寸设备上输入法窗口高度相对于窗口全高度的比例，非大尺寸设备返回-1 */
	public float getInputHeightRatioForLargeSizeDevice(boolean isLandscape) {
		Environment environment = Environment.getInstance();
		double deviceSize = environment.getDeviceSize();
		int absScreenWidth = environment.getAbsScreenWidth();
		boolean needJudge = absScreenWidth >= 480 && deviceSize >= 6.0;
		if (needJudge) {
			if (isLandscape) {
				if (deviceSize >= 10.0) {
					return 0.63f;
				} else if (deviceSize >= 7.0 && deviceSize < 10.0) {
					return 0.78f;
				} else {
					return 0.86f;
				}
			} else {
				if (deviceSize >= 10.0) {
					return 0.67f;
				} else if (deviceSize >= 7.0 && deviceSize < 10.0) {
					return 0.78f;
				} else {
					return 0.93f;
				}
			}
		} else {
			return -1;
		}
	}

	public void clearCache(boolean clearImage, boolean clearLayout) {
		synchronized (instance) {
			if (clearLayout) {
				layoutInfo = null;
				if (layoutLoaderManager != null) {
					layoutLoaderManager.clearAllCache();
				}
			}
		}
	}

	/**
	 * Returns true only when a new skin replaced layoutInfo, which is the signal applyLayout uses
	 * to clear the paint cache. An open failure leaves is null and hands that to
	 * LayoutInfo.obtain, and a null result from obtain returns false.
	 */
	private boolean applyLayoutInfo(String layoutPath, boolean inAssets, boolean keyBoardLayout) {
		String configFile = layoutPath + File.separator + "layout_info.ini";
		InputStream is = null;
		if (inAssets) {
			try {
				is = context.getAssets().open(configFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				is = new FileInputStream(configFile);
			} catch (FileNotFoundException e) {
			}
		}
		LayoutInfo skinInfo = LayoutInfo.obtain(is);
		if (skinInfo == null)
			return false;
		if (skinInfo.sameFile(layoutInfo)) {
			// Same config file as before: the current layoutInfo and the loader caches are reused,
			// and only loading is requested again.
			layoutLoaderManager.load(layoutInfo, layoutPath, inAssets, keyBoardLayout);
			return false;
		} else {
			layoutInfo = skinInfo;
			layoutInfo.setPath(layoutPath);
			layoutInfo.setInAssets(inAssets);
			platform = layoutInfo.getPlatform();
			if (layoutLoaderManager == null) {
				layoutLoaderManager = new LayoutLoaderManager(context, this);
			} else {
				// Drops the previous skin's cached data before loading the new one so stale
				// bitmaps or layouts are not served.
				layoutLoaderManager.clearAllCache();
			}
			layoutLoaderManager.load(layoutInfo, layoutPath, inAssets, keyBoardLayout);
			return true;
		}
	}
	
	/**
	 * 在后台处理皮肤加载消息的任务
	 */
	private static class SkinHandlerTask extends WorkTask {

		/**
		 * A weak reference, so a queued task does not keep the manager reachable; execute does
		 * nothing if it was collected.
		 */
		private WeakReference<SkinManager> managerRef;

		public SkinHandlerTask(int messageWhat, SkinManager manager) {
			super(messageWhat);
			managerRef = new WeakReference<SkinManager>(manager);
		}

		@Override
		public void execute() {
			synchronized (instance) {
				SkinManager manager = managerRef.get();
				if (manager == null)
					return;
				Message msg = getMessage();
				// msg.what equals the key obtainTask used, so each cached task always handles the
				// same message type.
				switch (msg.what) {
					case MSG_LOAD_SKIN:
						manager.applyLayout();
						break;
					case MSG_DEEP_LOAD_DATA:
						SkinManager.LayoutMessage layoutMessage = (SkinManager.LayoutMessage) msg.obj;
						manager.deepLoadData(layoutMessage.screenOffset, layoutMessage.zoneName
								, layoutMessage.loaded);
						break;
					case MSG_DEEP_LOAD_FINISH:
						layoutMessage = (SkinManager.LayoutMessage) msg.obj;
						manager.notifyLoadFinished(layoutMessage.loaded);
						break;
				}
			}
		}
	}

	private void deepLoadData(int screenOffset, String zoneName, boolean simpleLoaded) {
		// Holding the loader manager's monitor lets notifyAll wake threads that wait on that same
		// object for deep-loaded data.
		synchronized (layoutLoaderManager) {
			layoutLoaderManager.deepLoad(screenOffset, zoneName, simpleLoaded);
			layoutLoaderManager.notifyAll();
		}
	}

	private void notifyLoadFinished(boolean allLoaded) {
		synchronized (layoutLoaderManager) {
			// notifyAll comes before setAllLoaded, but woken threads cannot resume until this
			// block exits, so they see the new flag.
			layoutLoaderManager.notifyAll();
			layoutLoaderManager.setAllLoaded(allLoaded);
		}
	}
	/**
	 * Reuses a finished task through relive; an unfinished one is replaced by a new task, and is
	 * cancelled first only when first is true. For example, two quick loadSkinFiles calls cancel
	 * the first load and run the second.
	 */
	private SkinHandlerTask obtainTask(int messageWhat, boolean first) {
		SkinHandlerTask task = null;
		if (handlerTasks == null)
			handlerTasks = new SparseArray<SkinHandlerTask>();
		task = handlerTasks.get(messageWhat);
		if (task != null) {
			if (task.isDone()){
				task.relive();
			} else {
				if (first)
					task.cancel();
				task = new SkinHandlerTask(messageWhat, SkinManager.this);
				handlerTasks.put(messageWhat, task);
			}
		} else {
			task = new SkinHandlerTask(messageWhat, SkinManager.this);
			handlerTasks.put(messageWhat, task);
		}
		return task;
	}

	/**
	 * Payload for deep-load and finish tasks; set by load and finish and read back in
	 * SkinHandlerTask.execute.
	 */
	public class LayoutMessage {

		int screenOffset;
		String zoneName;
		// 深度加载时为simpleLoaded，加载完成时为allLoaded
		boolean loaded;
	}
}
