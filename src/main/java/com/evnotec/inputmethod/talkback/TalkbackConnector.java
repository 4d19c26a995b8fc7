/*
 * Binds to a screen-reader service in package com.android.tback through a fixed intent action and
 * exposes its IAppController calls: speech, audio playback, touch exploration and clipboard. In
 * the other direction, it hands the service an IImeConnection binder so the service can commit
 * text, delete, read the clipboard and ask whether the input view is shown. connectToTalkBack
 * stores the pending binding in boundConnection. onServiceConnected moves it to
 * controllerConnection and starts an AsyncTask that registers the IME binder. When that task
 * finishes, the connection is marked ready and the init listener hears the result. One lock guards
 * all of this state. Speech, audio and touch-exploration calls are queued on a dedicated
 * HandlerThread.
 */
package com.evnotec.inputmethod.talkback;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityManager;

import com.evnotec.inputmethod.process.ImeServiceManager;

import java.util.List;

import net.evnotec.tback.IAppController;
import net.evnotec.tback.IImeConnection;

public class TalkbackConnector {
	/**
	 * Wraps one remote call. A RemoteException it throws is caught in execute, which logs it and
	 * may rebind.
	 */
	private interface Action<R> {
		R perform(IAppController controller) throws RemoteException;
	}

	private class Connection implements ServiceConnection {
		private class SetupConnectionAsyncTask extends AsyncTask<Void, Void, Integer> {
			private final ComponentName componentName;

			public SetupConnectionAsyncTask(ComponentName componentName) {
				this.componentName = componentName;
			}

			protected Integer doInBackground(Void[] params) {
				// Holding the lock makes the cancel check and setImeConnection atomic with respect
				// to clearConnection. A task cancelled before it gets the lock returns without
				// calling the service.
				synchronized (TalkbackConnector.this.lock) {
					if (this.isCancelled()) {
						return null;
					} else {
						try {
							controller.setImeConnection(getImeBinder(), imeConnection);
							Log.i(TAG, "Set up connection to " + this.componentName);
							return SUCCESS;
						} catch (RemoteException e) {
							Log.e(TAG, "Error connecting to service, setCallback() failed");
							return -1;
						}
					}
				}
			}

			protected void onPostExecute(Integer result) {
				synchronized (TalkbackConnector.this.lock) {
					// Clears setupTask only if it still points to this task, since a reconnect may
					// already have installed a newer one. ready becomes true even when the result
					// is -1.
					if (Connection.this.setupTask == this) {
						Connection.this.setupTask = null;
					}

					Connection.this.ready = true;
					TalkbackConnector.this.notifyInitListener(result);
				}
			}
		}

		/**
		 * The binder the service calls back into. Each method first checks
		 * ImeServiceManager.getInstance() for null and otherwise falls back to null, false or
		 * doing nothing.
		 */
		private final IImeConnection.Stub imeConnection;
		private IAppController controller;
		private boolean ready;
		private SetupConnectionAsyncTask setupTask;

		private Connection() {
			this.imeConnection = new IImeConnection.Stub() {
				public void commitText(String text) {
					if (ImeServiceManager.getInstance() != null) {
						ImeServiceManager.getInstance().commitText(text, 1);
					}
				}

				public void deleteAll() {
				}

				public String getClipData() {
					if (ImeServiceManager.getInstance() == null) {
						return null;
					}
					ClipboardManager manager = (ClipboardManager) ImeServiceManager
							.getInstance().getContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData data = manager.getPrimaryClip();
					// Only the first clip item is read. The result is null when the clipboard is
					// empty or that item has no text, as with a URI-only item.
					if (data != null && data.getItemCount() > 0) {
						CharSequence text = data.getItemAt(0).getText();
						return text != null ? text.toString() : null;
					}
					return null;
				}

				public boolean isInputViewShown() {
					if (ImeServiceManager.getInstance() == null) {
						return false;
					}
					return ImeServiceManager.getInstance().isInputViewShown();
				}

				public void delete() {
					if (ImeServiceManager.getInstance() != null) {
						ImeServiceManager.getInstance().sendKeyEvent(KeyEvent.KEYCODE_DEL);
					}
				}
			};
		}

		/**
		 * Returns true only when this call cancelled a pending setup task. It also drops the
		 * controller.
		 */
		private boolean clearConnection() {
			synchronized (TalkbackConnector.this.lock) {
				boolean result = false;
				if (this.setupTask != null) {
					result = this.setupTask.cancel(false);
					this.setupTask = null;
				}

				this.controller = null;
				// The outer reference is cleared only while it still names this connection, so a
				// newer connection is not detached.
				if (TalkbackConnector.this.controllerConnection == this) {
					TalkbackConnector.this.controllerConnection = null;
				}

				return result;
			}
		}

		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			synchronized (TalkbackConnector.this.lock) {
				// The bind has completed, so the pending reference is cleared. From here on, this
				// instance is reached through controllerConnection.
				TalkbackConnector.this.boundConnection = null;
				Log.i(TAG, "Connected to " + componentName);
				if (this.setupTask != null) {
					this.setupTask.cancel(false);
				}

				this.controller = IAppController.Stub.asInterface(binder);
				TalkbackConnector.this.controllerConnection = this;
				// ready stays false until the new setup task's onPostExecute runs. Until then,
				// calls that require a full connection return their default.
				this.ready = false;
				this.setupTask = new SetupConnectionAsyncTask(componentName);
				this.setupTask.execute(new Void[0]);
			}
		}

		public void onServiceDisconnected(ComponentName componentName) {
			Log.i(TAG, "Disconnected to " + componentName);
			// Reports -1 unless a pending setup task was just cancelled. notifyInitListener
			// reports only once, so this has no effect after the first status.
			if (!this.clearConnection()) {
				TalkbackConnector.this.notifyInitListener(-1);
			}

		}

		public IBinder getImeBinder() {
			return this.imeConnection;
		}

		public boolean isFullyConnected() {
			return this.controller != null && this.ready;
		}

		public void disconnect() {
			Log.i(TAG, "run disconnect");
			TalkbackConnector.this.context.unbindService(this);
			this.clearConnection();
		}

		/**
		 * Returns defaultValue without calling the service when there is no controller, or when
		 * mustBeConnected is set and setup has not finished. With no controller and the reader
		 * enabled, it unbinds and binds again. A RemoteException with retry set does the same. The
		 * caller already holds the lock, and Java monitors are reentrant.
		 */
		public <R> R execute(Action<R> action, R defaultValue, String name, boolean retry, boolean mustBeConnected) {
			synchronized (TalkbackConnector.this.lock) {
				try {
					if (this.controller != null) {
						if (mustBeConnected && !this.isFullyConnected()) {
							Log.w(TAG, name + " failed: talkback service connection not fully set up");
							return defaultValue;
						}

						return action.perform(this.controller);
					}
					Log.w(TAG, name + " failed: not connected to talkback service");
					boolean isOpen = TalkbackConnector.isTalkbackOpen(TalkbackConnector.this.context);
					if (isOpen) {
						disconnect();
						connectToTalkBack();
					}
					return defaultValue;
				} catch (RemoteException e) {
					Log.e(TAG, name + " failed", e);
					if (retry) {
						disconnect();
						connectToTalkBack();
					}
					return defaultValue;
				}
			}
		}
	}

	/**
	 * Each post wraps the remote call in a Runnable message on the worker looper and returns 0 at
	 * once. That 0 means only that the call was queued, and the remote result is discarded.
	 */
	private class SoundBackHandler extends Handler {
		public SoundBackHandler(Looper looper) {
			super(looper);
		}

		public int postStartTouchExploration() {
			sendMessage(Message.obtain(this, () -> {
				call(controller -> {
					controller.startTouchExploration(getControllerBinder());
					return SUCCESS;
				}, -1, "startTouchExploration");
			}));
			return 0;
		}

		public int postStopTouchExploration() {
			sendMessage(Message.obtain(this, () -> {
				call(controller -> {
					controller.stopTouchExploration(getControllerBinder());
					return SUCCESS;
				}, -1, "stopTouchExploration");
			}));
			return 0;
		}

		public int postSpeak(final String text, final int flush, final int immediate, final String token, final int delay) {

			sendMessage(Message.obtain(this, () -> {
				call(controller -> {
					return controller.speak(getControllerBinder(), text, flush, immediate, token, delay );
				}, -1, "speak");
			}));
			return 0;
		}

		public int postPlayAudio(final String filePath) {
			sendMessage(Message.obtain(this, () -> {
				call(controller -> {
					return controller.playAudio(getControllerBinder(), filePath);
				}, -1, "playAudio");
			}));
			return 0;
		}
	}

	/**
	 * The idle handler returns true so it stays registered. It is only added on API 23 and later,
	 * where Looper.getQueue is available.
	 */
	private class SoundBackThread extends HandlerThread implements MessageQueue.IdleHandler {
		public SoundBackThread() {
			super("SoundBackThread", Process.THREAD_PRIORITY_DEFAULT);
		}

		@Override
		protected void onLooperPrepared() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getLooper().getQueue().addIdleHandler(this);
			}
		}

		public boolean queueIdle() {
			return true;
		}
	}

	public interface OnInitListener {
		void onInit(int status);
	}

	private static final String TAG = TalkbackConnector.class.getSimpleName();
	public static final int SUCCESS = 0;

	/**
	 * The literal -1 used throughout this class equals ERROR.
	 */
	public static final int ERROR = -1;
	public static final String INTENT_ACTION_TBACK_SERVICE = "evnotec.intent.action.SOUNDBACK_SERVICE";
	/**
	 * boundConnection holds a binding still waiting for onServiceConnected, while
	 * controllerConnection holds the connected one. At most one of them is set by the flow shown.
	 */
	private Connection boundConnection;
	private Context context;
	private Connection controllerConnection;
	private final SoundBackHandler handler;

	private OnInitListener initListener;
	/**
	 * Guards both connection references, each connection's setup task and the init listener.
	 */
	private final Object lock = new Object();

	/**
	 * Binding starts before the worker thread exists. HandlerThread.getLooper blocks until the
	 * looper is prepared, so the handler always gets a live looper. A failed bind reports -1 at
	 * once. A successful one reports later, from the setup task.
	 */
	public TalkbackConnector(Context context, OnInitListener initListener) {
		this.context = context;
		this.initListener = initListener;
		if (!this.connectToTalkBack()) {
			this.notifyInitListener(-1);
		}

		SoundBackThread thread = new SoundBackThread();
		thread.start();
		this.handler = new SoundBackHandler(thread.getLooper());
	}

	/**
	 * Only services with spoken feedback are checked. Any exception while walking the list, such
	 * as a null list or entry, is logged and counts as not open.
	 */
	public static boolean isTalkbackOpen(Context context) {
		AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		List<AccessibilityServiceInfo> list = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
		try {
			for (AccessibilityServiceInfo info : list) {
				if(TextUtils.equals(info.getResolveInfo().serviceInfo.packageName, "com.android.tback")) {
					return true;
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each call creates a new Connection. If bindService returns false or throws, this returns
	 * false and leaves boundConnection unchanged. BIND_AUTO_CREATE starts the service if it is not
	 * running.
	 */
	public boolean connectToTalkBack() {
		Connection connection = new Connection();
		Intent intent = new Intent(INTENT_ACTION_TBACK_SERVICE);
		intent.setPackage("com.android.tback");
		boolean result = false;
		try {
			 result = this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i(TAG, "connect to talkback result " + result);
		if (!result) {
			Log.e(TAG, "Failed to bind to talkback service");
			return false;
		} else {
			this.boundConnection = connection;
			return true;
		}
	}

	/**
	 * Calls with both retry and the full-connection requirement turned on.
	 */
	private <R> R call(Action<R> action, R defaultValue, String message) {
		return this.callOnService(action, defaultValue, message, true, true);
	}

	/**
	 * The last argument reaches execute as its mustBeConnected flag. With no connected service, it
	 * rebinds only when retry is set and no bind is pending. The current call is not replayed and
	 * returns defaultValue.
	 */
	private <R> R callOnService(Action<R> action, R defaultValue, String message, boolean retry, boolean throwException) {
		synchronized (this.lock) {
			if (this.controllerConnection == null) {
				if (retry && this.boundConnection == null) {
					this.connectToTalkBack();
				}

				Log.w(TAG, message + " failed: not bound to talkback service");
				return defaultValue;
			} else {
				return this.controllerConnection.execute(action, defaultValue, message, retry, throwException);
			}
		}
	}

	/**
	 * Passes retry as false, so neither a missing connection nor a RemoteException triggers
	 * rebinding.
	 */
	private <R> R callWithRetry(Action<R> action, R defaultValue, String message, boolean mustBeConnected) {
		return this.callOnService(action, defaultValue, message, false, mustBeConnected);
	}

	public String[] getClipData() {
		return this.call(new Action<String[]>() {
			public String[] perform(IAppController controller) throws RemoteException {
				return controller.getClipData(TalkbackConnector.this.getControllerBinder());
			}
		}, null, "getClipData");
	}

	private IBinder getControllerBinder() {
		// Called only from inside actions. execute runs them under the lock while
		// controllerConnection is set, so this dereference sees a non-null value.
		return this.controllerConnection.getImeBinder();
	}

	/**
	 * True as soon as the service is connected, even before the setup task has registered the IME
	 * binder.
	 */
	public boolean isConnecting() {
		return this.controllerConnection != null;
	}

	public Integer onPrimaryClipChanged() {
		return this.call(new Action<Integer>() {
			public Integer perform(IAppController controller) throws RemoteException {
				controller.onPrimaryClipChanged(getControllerBinder());
				return 0;
			}
		}, -1, "onPrimaryClipChanged");
	}

	/**
	 * An empty or null path returns ERROR without queuing anything.
	 */
	public int playAudio(String path) {
		if (TextUtils.isEmpty(path)) {
			return ERROR;
		}
		return handler.postPlayAudio(path);
	}

	/**
	 * A bind still pending is only unbound, and the method returns. Otherwise the service is told
	 * to drop the IME connection (by passing null) and is then disconnected. mustBeConnected is
	 * false, so this also works before setup finishes. With no connection at all, the call is
	 * logged and nothing is rebound.
	 */
	public void shutdown() {
		synchronized (this.lock) {
			if (this.boundConnection != null) {
				this.context.unbindService(this.boundConnection);
				this.boundConnection = null;
				return;
			}
		}

		this.callWithRetry(new Action<Void>() {
			public Void perform(IAppController controller) throws RemoteException {
				controller.setImeConnection(getControllerBinder(), (IImeConnection) null);
				TalkbackConnector.this.controllerConnection.disconnect();
				TalkbackConnector.this.controllerConnection = null;
				return null;
			}
		}, null, "shutdown", false);
	}

	/**
	 * Empty or null text returns SUCCESS without queuing. A null token is sent as an empty string.
	 */
	public int speak(String text, int flush, int immediate, String token, int delay) {
		if (TextUtils.isEmpty(text)) {
			return SUCCESS;
		}
		if (token == null) {
			token = "";
		}
		return handler.postSpeak(text, flush, immediate, token, delay);
	}

	public int startTouchExploration() {
		return handler.postStartTouchExploration();
	}

	public int stopTouchExploration() {
		return handler.postStopTouchExploration();
	}

	/**
	 * The listener is cleared after its first call, so only the first status is ever delivered. It
	 * is invoked while the lock is held.
	 */
	private void notifyInitListener(int status) {
		synchronized (this.lock) {
			if (this.initListener != null) {
				this.initListener.onInit(status);
				this.initListener = null;
			}

		}
	}
}
