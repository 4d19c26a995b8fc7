/*
 * Helpers for launching other apps and for reading the major version of an installed package.
 * lauchExternalActivity builds an explicit Intent from its arguments, picks an SDK-specific helper
 * to set the target, and reports whether an activity was found for it.
 */
package com.evnotec.inputmethod.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.evnotec.inputmethod.process.Environment;
import com.evnotec.util.system.BaseEnvironment;

public class SettingsUtils {
    public final static String WEIXIN_PUBLIC_HOMEPAGE="http://weixin.qq.com/r/PUBLIC_ACCOUNT_ID";
    public final static String WEIXIN_CLASS_NAME="com.tencent.mm.ui.qrcode.GetQRCodeInfoUI";
    /**
     * 获取指定包版本名的主版本号
     * @param context
     * @return int
     */
    public static int getPreVersionCode(Context context, String packName) throws PackageManager.NameNotFoundException{
   	 int versionCode;
   	 // Only NumberFormatException is caught and turned into 0; a NameNotFoundException for an
   	 // unknown package goes to the caller.
   	 try {
   		 String versionName = context.getPackageManager()
                    .getPackageInfo(packName, 0).versionName;
   		 // Only the text before the first dot is parsed, so "2.1.5" gives 2. A name with no dot
   		 // is parsed whole.
   		 int dotIndex = versionName.indexOf(".");
   		 versionCode = Integer.valueOf(dotIndex < 0 ? versionName : versionName.substring(0, dotIndex));

       } catch (NumberFormatException e) {
           versionCode = 0;
       }
       return versionCode;
    }

    /**
     * @param context
     * @param appPackageName 包名
     * @param appLauncherClassName 启动类名
     * @param append Intent的action
     * @param data Intent的category列表
     * @param isPackageExistFun Intent的data uri
     * @return 是否启动成功
     */
    public static boolean lauchExternalActivity(Context context,
            String appPackageName, String appLauncherClassName, String append,
            String[] data, String isPackageExistFun) {

        BaseEnvironment env = Environment.getInstance();
        Intent intent = new Intent();
        // Above SDK level 3 the SDK4 helper is used, which also restricts the intent to the
        // package; at level 3 and below only the class name is set.
        if (env.getSdkVersion() > 3) {
            SettingsUtilsForSDK4.setPackage(intent, appPackageName,
                    appLauncherClassName);
        } else {
            SettingsUtilsForSDK3.setPackage(intent, appPackageName,
                    appLauncherClassName);
        }
        intent.setAction(append);
        if (data != null) {
            for (String element : data) {
                intent.addCategory(element);
            }
        }
        if (isPackageExistFun != null) {
            intent.setData(Uri.parse(isPackageExistFun));
        }
        // NEW_TASK allows starting from a context that is not an Activity, and CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance of the target in its task instead of stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
