/*
 * Reads device identity from android.os.Build and screen size from the display, and offers checks
 * for particular models and releases. Most checks test substrings of Build.MODEL; isM9 also uses
 * getAbsScreenWidth and getAbsScreenHeight, which derive orientation-independent sizes from
 * getDisplayMetrics. The manufacturer, model and product getters read Build fields by name through
 * getBuildField and yield an empty string on failure.
 */
package com.evnotec.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * 手机信息
 */
public class PhoneInfoUtils {

    /**
     * isM9 and isMi2 test MODE_MEIZU_M9 and MODE_MI_2 against the upper-cased model.
     */
    public static final String MODE_MEIZU_M9 = "M9";
    public static final String MODE_DOPOD_A6288 = "dopod A6288";
    public static final String MODE_XT800 = "XT800";
    public static final String MODE_XT701 = "XT701";
    public static final String MODE_OMS1_5 = "OMS1_5";
    public static final String MODE_ME600 = "ME600";
    public static final String MODE_MI_2 = "MI 2";

    /**
     * 得到品牌
     *
     * @return 品牌
     */
    public static String getTelephoneBrand() {
        return Build.BRAND;
    }

    /**
     * 得到指纹
     *
     * @return 指纹
     */
    public static String getTelephoneFingerprint() {
        return Build.FINGERPRINT;
    }

    /**
     * 得到内部递增
     *
     * @return 内部递增
     */
    public static String getTelephoneIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * 得到制造者
     *
     * @return 制造者
     */
    public static String getTelephoneManufacturer() {
        return getBuildField("MANUFACTURER");
    }

    /**
     * 得到型号
     *
     * @return 型号
     */
    public static String getTelephoneModel() {
        return getBuildField("MODEL");
    }

    /**
     * 得到产品名称
     *
     * @return 产品名称
     */
    public static String getTelephoneProduct() {
        return getBuildField("PRODUCT");
    }

    /**
     * 得到发行版本
     *
     * @return 发行版本
     */
    public static String getTelephoneRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 得到的SDK版本INT
     *
     * @return sdkVersionInt
     */
    public static int getTelephoneSDKVersionInt() {
        // Parses the string SDK field, such as "23", into an int; isOrAboveM compares this value
        // with M.
        return Integer.parseInt(Build.VERSION.SDK);
    }

    /**
     * 得到的SDK版本字符串
     *
     * @return sdk版本字符串
     */
    public static String getTelephoneSDKVersionString() {
        return Build.VERSION.SDK;
    }

    /**
     * 得到系统版本
     *
     * @return 系统版本
     */
    public static String getTelephoneSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isA3288() {
        // dopod 3288
        if (Build.MODEL != null && Build.MODEL.contains("dopod A3288")) {
            return true;
        }
        return false;
    }

    public static boolean isHTCG14Z710e() {
        // G14 z710e
        if (Build.MODEL != null && Build.MODEL.contains("Z710e")) {
            return true;
        }
        return false;
    }

    public static boolean isHTCG3() {
        // HTC G3
        if (Build.MODEL != null && Build.MODEL.contains("HTC Hero")) {
            return true;
        }
        return false;
    }

    /**
     * 是否为系统版本 4.1.2 的华为机型
     */
    public static boolean isHuawei4_1_2() {
        String model = Build.MODEL.toLowerCase(Locale.getDefault());
        if (!model.contains("huawei")) {
            return false;
        }
        String release = Build.VERSION.RELEASE;
        if (!"4.1.2".equals(release)) {
            return false;
        }
        return true;
    }

    public static boolean isM9(Context context) {
        // Requires the upper-cased model to contain "M9" and the screen to measure 640 by 960 in
        // either orientation, since the absolute sizes use min and max.
        if (Build.MODEL != null
                && (Build.MODEL.toUpperCase(Locale.getDefault())).contains(MODE_MEIZU_M9)
                && PhoneInfoUtils.getAbsScreenWidth(context) == 640 && PhoneInfoUtils.getAbsScreenHeight(context) == 960) {
            return true;
        }
        return false;
    }

    public static boolean isMi2() {
        if (Build.MODEL != null
                && (Build.MODEL.toUpperCase(Locale.getDefault())).contains(MODE_MI_2)) {
            return true;
        }
        return false;
    }

    public static boolean isMoto() {
        if (Build.MODEL != null
                && (Build.MODEL.toLowerCase(Locale.getDefault())).contains("moto")) {
            return true;
        }
        return false;
    }

    public static boolean isMotoA953() {
        // Exact match on the lower-cased model, unlike the substring checks.
        if (Build.MODEL.toLowerCase(Locale.getDefault()).equals("motoa953")) {
            return true;
        }
        return false;
    }

    public static boolean isMotoXT316() {
        // 摩托xt316
        if ("XT316".equals(Build.DEVICE)) {
            return true;
        }
        return false;
    }

    public static boolean isOrAboveM() {
        if (getTelephoneSDKVersionInt() < Build.VERSION_CODES.M) {
            return false;
        }
        return true;
    }

    /**
     * Looks up a public static Build field by name and returns its string value; a missing field
     * or a null value ends in the catch and returns an empty string. The Build instance only
     * serves as the receiver for Field.get, which ignores it for static fields.
     */
    private static String getBuildField(final String fieldName) {
        try {
            Field field = Build.class.getField(fieldName);
            Build build = new Build();
            if (field != null) {
                return field.get(build).toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static int getAbsScreenHeight(Context context) {
        DisplayMetrics mDisplayMetrics = getDisplayMetrics(context);
        // The larger dimension, so a 960x640 landscape screen still gives 960.
        return Math.max(mDisplayMetrics.widthPixels,
                mDisplayMetrics.heightPixels);
    }

    public static int getAbsScreenWidth(Context context) {
        DisplayMetrics mDisplayMetrics = getDisplayMetrics(context);
        // The smaller dimension: 640 for both 640x960 and 960x640.
        return Math.min(mDisplayMetrics.widthPixels,
                mDisplayMetrics.heightPixels);
    }

    /**
     * Prefers the default display's metrics; if the window service or display is missing or the
     * call throws, falls back to the context resources' metrics.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {

        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    return metrics;
                }
            }

        } catch (Exception e) {
        }
        return context.getResources().getDisplayMetrics();
    }
}
