/*
 * Wraps android.util.Log so that a call writes something only when one process-wide flag is set.
 * The flag starts false, so nothing is logged until setDebugLogging(true) is called. Other
 * classes, such as ApnManager, read the flag through isDebugLogging to decide whether to print
 * stack traces.
 */
package com.evnotec.util.log;

import android.util.Log;

public class Logging {

	/**
	 * Static and shared by every caller. It is neither volatile nor synchronized, so a change made
	 * on one thread is not guaranteed to be seen at once by another thread.
	 */
	protected static boolean mLoggingEnabled = false;

	public static void d(final String tag, final String msg) {
		if (mLoggingEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void e(final String tag, final String msg) {
		if (mLoggingEnabled) {
			Log.e(tag, msg);
		}
	}

	public static void i(final String tag, final String msg) {
		if (mLoggingEnabled) {
			Log.i(tag, msg);
		}
	}

	public static boolean isDebugLogging() {
		return mLoggingEnabled;
	}

	public static void setDebugLogging(final boolean flag) {
		mLoggingEnabled = flag;
	}

	public static void v(final String tag, final String msg) {
		if (mLoggingEnabled) {
			Log.v(tag, msg);
		}
	}

	public static void w(final String tag, final String msg) {
		if (mLoggingEnabled) {
			Log.w(tag, msg);
		}
	}

	public static void d(final String tag, final String msg,
			final Throwable tr) {
		if (mLoggingEnabled) {
			Log.d(tag, msg, tr);
		}
	}

	public static void e(final String tag, final String msg,
			final Throwable tr) {
		if (mLoggingEnabled) {
			Log.e(tag, msg, tr);
		}
	}

	public static void i(final String tag, final String msg,
			final Throwable tr) {
		if (mLoggingEnabled) {
			Log.i(tag, msg, tr);
		}
	}

	public static void v(final String tag, final String msg,
			final Throwable tr) {
		if (mLoggingEnabled) {
			Log.v(tag, msg, tr);
		}
	}

	public static void w(final String tag, final String msg,
			final Throwable tr) {
		if (mLoggingEnabled) {
			Log.w(tag, msg, tr);
		}
	}

	public static void w(final String tag, final Throwable tr) {
		if (mLoggingEnabled) {
			Log.w(tag, tr);
		}
	}
}
