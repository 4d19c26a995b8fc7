/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.common.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) { Log.d(tag, msg); }

    public static void i(String tag, String msg) { Log.i(tag, msg); }

    public static void w(String tag, String msg) { Log.w(tag, msg); }
}
