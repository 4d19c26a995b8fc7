/*
 * Reads the installed-package list from PackageManager and returns package names, either for all
 * packages or only for those without ApplicationInfo.FLAG_SYSTEM. It also checks whether an Intent
 * resolves to any activity.
 */
package com.evnotec.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInfoUtils {

    /**
     * 获取应用程序的包名
     * @param context 上下文对象，用于获取PackageManager从而获取所有已安装的应用程序的包名
     * @param containSysApp 是否包含系统应用程序
     * @return 返回所有应用程序（可包含系统应用程序）的包名
     */
    private static ArrayList<String> listPackageNames(Context context, boolean containSysApp) {
        //通过PackageManager从系统的包管理器中获取系统中所有的应用程序的包的信息
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm
                .getInstalledPackages(0);
        // A null or empty package list yields null, while a non-empty list whose entries are all
        // filtered out yields an empty list, so callers must handle both.
        if (packages == null || packages.isEmpty()) {
            return null;
        }
        ArrayList<String> pckNames = new ArrayList<String>();
        int size = packages.size();
        for (int i = 0; i < size; i++) {
            PackageInfo packageInfo = packages.get(i);
            if (packageInfo == null) {
                continue;
            }
            if (containSysApp) {
                pckNames.add(packageInfo.packageName);
            } else {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                if (applicationInfo == null) {
                    // Without ApplicationInfo the system flag cannot be checked, so such packages
                    // are left out of the non-system list but kept in the full one.
                    continue;
                }
                //判断应用程序是否为系统应用程序
                boolean isSysApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                // Example: flags 0x81 include the FLAG_SYSTEM bit 0x1, so that package counts as a
                // system app and is skipped.
                if (!isSysApp) {
                    pckNames.add(packageInfo.packageName);
                }
            }
        }
        return pckNames;
    }

    /**
     * 获取包含系统包在内的所有程序包
     * @param context
     * @return
     */
    public static ArrayList<String> getAllAppPackageNames(Context context) {
        return listPackageNames(context, true);
    }

    /**
     * 获取除了系统包以外的程序包
     * @param context
     * @return
     */
    public static ArrayList<String> getOutlayAppPackageNames(Context context) {
        return listPackageNames(context, false);
    }

    /**
     * 是否匹配
     *
     * @param intent  意图
     * @param context 上下文
     * @return true - 匹配，false - 不匹配
     */
    public static boolean isIntentAvailable(Intent intent, Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT, which is
        // what startActivity resolves for an implicit intent.
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }


}
