// Stand-in for Baidu statistics (com.baidu.mobstat, a vendor SDK no registry here serves). It starts
// nothing and sends nothing: it only logs the page events the older input method reports.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService(stand-in)";

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "onPageEnd " + pageName);
    }
}
