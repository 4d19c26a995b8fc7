/*
 * Checks runtime permissions. checkPermission reports a permission as held before Android M, where
 * permissions are granted at install, and also when the check throws; checkPermissions collects
 * those checkPermission reports as not held.
 */
package com.evnotec.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evnotec.util.log.Logging;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionUtil {
    public static final String CONTACTS_PERMISSION = Manifest.permission.READ_CONTACTS;
    public static final String RECORD_PERMISSION = Manifest.permission.RECORD_AUDIO;
    /**
     * WRITE_EXTERNAL_PERMISSION and EXTERNAL_STORAGE_PERMISSION hold the same permission string.
     */
    public static final String WRITE_EXTERNAL_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PHONE_PERMISSION = Manifest.permission.READ_PHONE_STATE;
    public static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Also lists ACCESS_FINE_LOCATION, which has no single constant above.
     */
    public static final String[] PERMISSIONS_NEED = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean result = true;
        try {
            // A failed check is treated as granted.
            result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            if (Logging.isDebugLogging()) {
                e.printStackTrace();
            }
            result = true;
        }
        return result;
    }

    /**
     * M版本判断未获得的权限
     */
    public static List<String> checkPermissions(Context context, List<String> permissions) {
        // Returns null before M but a possibly empty list from M on, so callers must handle both;
        // with READ_CONTACTS granted and RECORD_AUDIO denied, the result holds only RECORD_AUDIO.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        List<String> rets = new ArrayList<String>();
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                rets.add(permission);
            }
        }
        return rets;
    }
}
