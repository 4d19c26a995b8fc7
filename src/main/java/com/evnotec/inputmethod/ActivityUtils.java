/*
 * Keeps a static list of activities that register themselves, so they can all be closed at once.
 * Activities join through addActivity and leave through removeActivity. finishAll finishes every
 * activity still listed and empties the list, and hasRunningActivity reports whether any remain.
 * isBackground separately asks ActivityManager whether this app's process is in the foreground.
 */
package com.evnotec.inputmethod;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入公共activity 以便finish
 */

public class ActivityUtils {
    public static final int ROLE_ACTIVITY = 1;

    public static final int SPEED_ACTIVITY = 2;

    public static final int VOLUME_ACTIVITY = 3;

    public static final int TONE_ACTIVITY = 4;

    public static final int MODE_ACTIVITY = 5;

    public static final int NUMBER_ACTIVITY = 6;

    public static final int STYLE_ACTIVITY = 7;

    /**
     * 存储activity
     */
    private static List<Activity> activities = new ArrayList<>();


    public static void addActivity(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        activities.add(activity);
    }

    public static void finishAll() {
        // Walking from the end lets remove(i) take the last element without shifting indices still
        // to be visited; activities are finished newest first.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
            activities.remove(i);
        }
    }

    public static boolean hasRunningActivity() {
        return activities.size() > 0;
    }

    public static boolean isBackground(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(ctx.getPackageName())) {
                // Any importance other than foreground counts as background. If no process has
                // this package's name, the loop ends and the method returns false.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

}
