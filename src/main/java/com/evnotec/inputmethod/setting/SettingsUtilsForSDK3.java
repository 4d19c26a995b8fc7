/*
 * Sets only the explicit component on the intent, and only when both the package and class name
 * are non-null; otherwise the intent is left unchanged.
 */
package com.evnotec.inputmethod.setting;

import android.content.Intent;

/**
 * 为Intent设置启动的类（SDK 3）
 *
 */
public class SettingsUtilsForSDK3 {

    public static void setPackage(Intent intent, String appPackageName,
            String appLauncherClassName) {
        if (appPackageName != null) {
            if (appLauncherClassName != null) {
                intent.setClassName(appPackageName, appLauncherClassName);
            }
        }
    }

}
