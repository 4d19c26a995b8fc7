/*
 * Static helpers that wrap PackageManager and ActivityManager queries and build intents for
 * uninstalling, installing, launching apps and composing SMS. Most methods catch every exception
 * and return a fallback (null, false, 0, -1 or a default version string), so callers must check
 * results rather than expect a throw. The methods share no state. A few call each other:
 * getShareAppPackageNames probes apps with isPackageInstalled, deleteApkByPkgName builds its URI
 * with buildPackageUri, and installApplication first calls getInstallAppIntent before building its
 * own intent.
 */
package com.evnotec.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.evnotec.util.log.Logging;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class PackageUtils {

    /**
     * Scheme for package URIs; buildPackageUri joins it to a package name.
     */
    public static final String DATA_SCHAME = "package";

    /**
     * Package names of share-target apps; getShareAppPackageNames probes four of these in a fixed
     * order.
     */
    public static final String PACKAGE_WEIXIN = "com.tencent.mm";

    public static final String PACKAGE_WEIBO = "com.sina.weibo";

    public static final String PACKAGE_QQ = "com.tencent.mobileqq";

    public static final String PACKAGE_QZONE = "com.qzone";

    public static final String PACKAGE_QQ_LITE = "com.tencent.qqlite";

    public static final String PACKAGE_MOMO = "com.immomo.momo";

    public static final String PACKAGE_WHATAPP = "com.whatsapp";

    public static final String WEIXIN_CLASS_NAME = "com.tencent.mm.ui.qrcode.GetQRCodeInfoUI";

    /**
     * Private constructor: the class only holds static helpers.
     */
    private PackageUtils() {

    }

    /**
     * Produces an opaque URI such as "package:com.example.app", the form ACTION_DELETE takes as
     * its data.
     */
    private static String buildPackageUri(String packageName) {
        return DATA_SCHAME + ":" + packageName;
    }

    /**
     * check whether the app is running from SDCard
     */
    public static boolean checkInstalledInSdcard(Context context) {
        // Any lookup failure, including the own package not being found, falls through to return
        // false.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // From FROYO on, external installs are reported by FLAG_EXTERNAL_STORAGE; older
            // releases lack the flag, so an APK path outside /data/app/ counts as external.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                return (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
            } else {
                if (applicationInfo.sourceDir != null &&
                        !applicationInfo.sourceDir.startsWith("/data/app/")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the first activity PackageManager lists for a browsable VIEW of url; with two
     * browsers installed, whichever is listed first wins. Returns null when nothing resolves or
     * the query throws.
     */
    public static ResolveInfo chooseOneBrower(final Context context, final String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.GET_INTENT_FILTERS);
            if (infos != null && !infos.isEmpty()) {
                return infos.get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Opens the system uninstall screen in a new task, since context may not be an activity; empty
     * names are ignored and launch errors are swallowed.
     */
    public static void deleteApkByPkgName(final Context context, final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            Uri packageURI = Uri.parse(PackageUtils.buildPackageUri(packageName));
            Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the installed package's info with meta-data, or null when it is not installed or the
     * lookup fails.
     */
    public static PackageInfo getAppPackageInfo(final String packageName, final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }
        return null;
    }

    public static String getAppVersion(String packageName, Context context) {
        // Default returned only when the lookup throws; on success the package's versionName is
        // returned even if it is null.
        String version = "1.1.0";
        try {
            version = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA).versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public static int getAppVersionCode(String packageName, Context context) {
        // Stays 0 when the package cannot be found.
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA).versionCode;
        } catch (Exception e) {
        }
        return code;
    }

    /**
     * Reads the label from the package's ApplicationInfo; null when the package is missing or has
     * no ApplicationInfo.
     */
    public static CharSequence getApplicationName(String pkgName, Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_META_DATA);
            if (packageInfo.applicationInfo != null) {
                return context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Parses an APK file that need not be installed and returns its versionCode; 0 when the file
     * cannot be parsed or the call throws.
     */
    public static int getArchiveApkVersion(Context context, String apkPath) {
        try {
            PackageManager pManager = context.getPackageManager();
            PackageInfo info = pManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                return info.versionCode;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 获取浏览器
     *
     * @return ResolveInfo
     */
    public static ResolveInfo getBrowerResolveInfoByPackageName(final Context context, final String packageName) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse("http://"));
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.GET_INTENT_FILTERS);
            if (infos != null && !infos.isEmpty()) {
                for (int i = 0; i < infos.size(); i++) {
                    if (TextUtils.equals(infos.get(i).activityInfo.packageName, packageName)) {
                        return infos.get(i);
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the installed APK path from sourceDir; null when the package is unknown.
     */
    public static String getInstallApkSoureceDir(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                return info.applicationInfo.sourceDir;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static Intent getInstallAppIntent(Context context, String apkPath) {
        if (!TextUtils.isEmpty(apkPath)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse("file://" + apkPath);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            return intent;
        }
        return null;
    }

    /**
     * Lists installed package names; with includeSystem false, packages flagged FLAG_SYSTEM and
     * entries without ApplicationInfo are dropped. Returns null, not an empty list, when the
     * package list is empty or the query throws; debug logging records start and end times.
     */
    public static ArrayList<String> getInstalledApps(Context context, boolean includeSystem) {
        if (Logging.isDebugLogging()) {
            Logging.d("app", "begin time = " + System.currentTimeMillis());
        }
        try {
            final PackageManager pm = context.getPackageManager();
            //get a list of installed apps.
            List<PackageInfo> packages = pm.getInstalledPackages(0);

            if (packages == null || packages.isEmpty()) {
                return null;
            }

            ArrayList<String> paths = new ArrayList<String>();
            PackageInfo info;

            for (int i = 0, count = packages.size(); i < count; i++) {
                info = packages.get(i);

                if (info != null) {
                    if (includeSystem) {
                        if (Logging.isDebugLogging()) {
                            Logging.d("app", "info.packageName = " + info.packageName);
                        }
                        paths.add(info.packageName);
                    } else {
                        if (info.applicationInfo != null) {
                            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                if (Logging.isDebugLogging()) {
                                    Logging.d("app", "info.packageName = " + info.packageName);
                                }
                                paths.add(info.packageName);
                            }
                        }
                    }
                }
            }
            if (Logging.isDebugLogging()) {
                Logging.d("app", "end time = " + System.currentTimeMillis());
            }
            return paths;
        } catch (Exception e) {
        }
        return null;
    }

    public static Drawable getPackageIcon(Context context, String sharedApkPath, String pkgName) {
        // Only paths ending in .apk are tried; a parse failure, including an UnsatisfiedLinkError,
        // gives null.
        try {
            if (sharedApkPath != null && sharedApkPath.endsWith(".apk")) {
                //get the package manager.
                final PackageManager pm = context.getPackageManager();
                PackageInfo packInfo = pm.getPackageArchiveInfo(sharedApkPath,
                        PackageManager.GET_ACTIVITIES);
                if (packInfo != null) {
                    ApplicationInfo appInfo = packInfo.applicationInfo;
                    // Both source paths are set to the APK path so getApplicationIcon loads the
                    // icon resources from that file.
                    appInfo.sourceDir = sharedApkPath;
                    appInfo.publicSourceDir = sharedApkPath;
                    return pm.getApplicationIcon(appInfo);
                }
            }
        } catch (Exception e) {
        } catch (UnsatisfiedLinkError e) {
        }
        return null;
    }

    /**
     * Scans running processes for an exact processName match and returns its pid; -1 when none
     * matches, the list is unavailable or the scan throws.
     */
    public static int getPid(final Context context, final String processName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            //get a list of running processes.
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
                if (procs != null && !procs.isEmpty()) {
                    int myPid = android.os.Process.myPid();

                    for (ActivityManager.RunningAppProcessInfo info : procs) {
                        if (info.processName.equals(processName)) {
                            return info.pid;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Takes the versionName text before the first dot as an integer: "3.2.1" gives 3. A name with
     * no dot makes substring throw, so it, a missing package or a non-numeric prefix all return 0.
     */
    public static int getPreVersionCode(final Context context, final String packageName) {
        try {
            String version = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA).versionName;
            return Integer.valueOf(version.substring(0, version.indexOf(".")));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Finds the running process whose pid equals this process's pid and returns its name; null
     * when the list lacks it or the query throws.
     */
    public static String getProcessName(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            //get a list of running processes.
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
                if (procs != null && !procs.isEmpty()) {
                    int myPid = android.os.Process.myPid();

                    for (ActivityManager.RunningAppProcessInfo info : procs) {
                        if (info.pid == myPid) {
                            return info.processName;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the package names of the installed share apps, or null if none is installed.
     */
    public static ArrayList<String> getShareAppPackageNames(Context context) {
        // Stays null until the first installed app is found, so the result is null rather than
        // empty when none of the four is installed; list order follows the checks below.
        ArrayList<String> paths = null;
        if (PackageUtils.isPackageInstalled(context, PACKAGE_WEIBO)) {
            paths = new ArrayList<String>();
            paths.add(PACKAGE_WEIBO);
        }

        if (PackageUtils.isPackageInstalled(context, PACKAGE_WEIXIN)) {
            if (paths == null) {
                paths = new ArrayList<String>();
            }
            paths.add(PACKAGE_WEIXIN);
        }

        if (PackageUtils.isPackageInstalled(context, PACKAGE_QQ)) {
            if (paths == null) {
                paths = new ArrayList<String>();
            }
            paths.add(PACKAGE_QQ);
        }

        if (PackageUtils.isPackageInstalled(context, PACKAGE_QZONE)) {
            if (paths == null) {
                paths = new ArrayList<String>();
            }
            paths.add(PACKAGE_QZONE);
        }

        if (paths != null && Logging.isDebugLogging()) {
            for (String s : paths) {
                Logging.d("app", "getShareAppPackageNames name = " + s);
            }
        }
        return paths;
    }

    /**
     * 获取应用签名
     *
     * @param context 上下文
     * @return 签名
     */
    public static String getSignature(Context context) {
        // Returns the first signing certificate in its toCharsString text form; null for a null
        // context or a failed lookup.
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_SIGNATURES);
                return packageInfo.signatures[0].toCharsString();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * What is returned depends on the release: after KITKAT_WATCH it is the process name of a
     * foreground process picked by its processState, before that the class name of the top
     * activity of the newest task. Null on a null context, no match or any error.
     */
    public static String getTopActivity(final Context context) {
        if (context == null) {
            return null;
        }
        try {
            String topActivity = null;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    // processState is read by reflection; if the field is absent the exception is
                    // caught below and null is returned.
                    Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                    List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
                    if (procList != null && !procList.isEmpty()) {
                        ActivityManager.RunningAppProcessInfo proc = null;
                        for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
                            if (appProcess != null && appProcess.importance ==
                                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                int state = 0;
                                try {
                                    // The first foreground process whose processState equals the
                                    // value tested below is chosen; a failed read stops the scan
                                    // and leaves proc null.
                                    state = processStateField.getInt(appProcess);
                                } catch (Exception e) {
                                    break;
                                }
                                if (state == 2) {
                                    proc = appProcess;
                                    break;
                                }
                            }
                        }
                        topActivity = proc != null ? proc.processName : null;
                    }
                } else {
                    List<ActivityManager.RunningTaskInfo> tasks = null;
                    try {
                        // A SecurityException leaves tasks null, so the result is null.
                        tasks = activityManager.getRunningTasks(1);
                    } catch (SecurityException e) {
                    }
                    if (tasks != null && !tasks.isEmpty()) {
                        ActivityManager.RunningTaskInfo info = tasks.get(0);
                        if (info != null) {
                            ComponentName cn = info.topActivity;
                            if (cn != null) {
                                topActivity = cn.getClassName();
                            }
                        }
                    }
                }
            }
            return topActivity;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Opens the system installer for apkPath through a content URI from this app's FileProvider
     * authority and grants the receiver read access. The file must lie under a path that provider
     * exposes or getUriForFile throws, and unlike most helpers here nothing is caught.
     */
    public static void installApplication(Context context, String apkPath) {
        Intent intent = PackageUtils.getInstallAppIntent(context, apkPath);
        Uri u = FileProvider.getUriForFile(context, "com.evnotec.inputmethod" + ".fileprovider",
                new File(apkPath));
        intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(u, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * True when at least one activity resolves with MATCH_DEFAULT_ONLY; if the query throws, the
     * intent is still reported as available.
     */
    public static boolean isIntentAvailable(Intent intent, Context context) {
        try {
            List<ResolveInfo> resolveInfo = context.
                    getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && !resolveInfo.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * whether the app that has the name exists
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        // GET_UNINSTALLED_PACKAGES also finds packages removed while keeping their data; a
        // not-found exception or an empty name gives false.
        if (!TextUtils.isEmpty(pkg)) {
            try {
                context.getPackageManager().getApplicationInfo(pkg,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Builds and starts an explicit or package-scoped intent; className is applied only when
     * packageName is set. Returns true once startActivity returns, false if building or starting
     * throws.
     */
    public static boolean lauchExternalActivity(Context context, String packageName,
                                                String className, String action, String[] categorys, String data) {
        boolean result = false;
        Intent intent;
        try {
            intent = new Intent();
            if (packageName != null) {
                if (className != null) {
                    intent.setClassName(packageName, className);
                }
                intent.setPackage(packageName);
            }

            intent.setAction(action);

            if (categorys != null) {
                for (String category : categorys) {
                    intent.addCategory(category);
                }
            }
            if (data != null) {
                intent.setData(Uri.parse(data));
            }
            // NEW_TASK allows starting from a non-activity context; SINGLE_TOP and CLEAR_TOP reuse
            // a running instance of the target and drop activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * launch the installed app
     */
    public static boolean launchInstalledSoftWare(Context context, String packageName) {
        // Starts the package's launcher intent; if the lookup or start throws, the exception is
        // caught and false is returned.
        boolean result = false;
        try {
            PackageManager manager = context.getPackageManager();
            Intent client = manager.getLaunchIntentForPackage(packageName);
            context.startActivity(client);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static void sendSmsIntent(Context context, String phoneNumber, String bodyMessage) {
        if (context != null) {
            try {
                // A null number becomes a single space, so the URI is "sms: " rather than
                // "sms:null".
                phoneNumber = phoneNumber == null ? " " : phoneNumber;
                Uri uri = Uri.parse("sms:" + phoneNumber);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                if (bodyMessage != null) {
                    // The body goes under two extra keys so a composer reading either key receives
                    // the text.
                    intent.putExtra("sms_body", bodyMessage);
                    intent.putExtra("key_message_body", bodyMessage);
                    // The single-top and clear-top flags are set only when a body is given.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // NEW_TASK is added in both branches, so starting from a non-activity context
                // works with or without a body.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
