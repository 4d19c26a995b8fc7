/*
 * Returns the default SharedPreferences, stored in device-protected storage when available.
 */
package net.evnotec.inputmethod.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

public class SharedPreferencesUtils {

    /**
     * 优先使用设备保护存储中的默认SharedPreferences，不可用时使用普通存储。
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // ContextCompat returns null below API 24. Otherwise, device-protected storage can be read
        // before the user unlocks the device.
        Context deviceContext = ContextCompat.createDeviceProtectedStorageContext(context);
        if (deviceContext != null) {
            return PreferenceManager.getDefaultSharedPreferences(deviceContext);
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }
}
