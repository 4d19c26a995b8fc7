/*
 * Plain holder for one launchable app entry: an icon, a display name, a package name, a launcher
 * class name and an intent type string, each filled through a setter and read back unchanged
 * through its getter.
 */
package com.evnotec.inputmethod.setting;

import android.graphics.drawable.Drawable;

/**
 * 间接启动应用的信息
 */
public class AppInfo {
    private Drawable appIcon;

    private String packageName;

    private String name;

    private String className;

    private String intentType;

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getClassName() {
        return className;
    }

    public String getIntentType() {
        return intentType;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    /**
     * Setter and getter names differ: this value is read back by getClassName, just as setAppName
     * feeds getName and setAppPkgName feeds getPackageName.
     */
    public void setAppLauncherClassName(String appClassName) {
        className = appClassName;
    }

    public void setAppName(String appName) {
        name = appName;
    }

    public void setAppPkgName(String appPkgName) {
        packageName = appPkgName;
    }

    public void setIntentType(String type) {
        intentType = type;
    }

}
