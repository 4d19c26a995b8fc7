/*
 * Sets the explicit component when both names are given, and restricts the intent to the package
 * whenever the package name is non-null, even if the class name is null.
 */
package com.evnotec.inputmethod.setting;

import android.content.Intent;

/**
 * 为Intent设置启动的类和包名（SDK 4及以上）
 */
public class SettingsUtilsForSDK4 {

    public static void setPackage(Intent intent, String appPackageName,
            String appLauncherClassName) {
        if (appPackageName != null) {
            if (appLauncherClassName != null) {
                intent.setClassName(appPackageName, appLauncherClassName);
            }
            intent.setPackage(appPackageName);
        }
    }

}
