/*
 * Keeps one process-wide token in memory, persisted under the key token in the default
 * SharedPreferences. init must run before getInstance, which otherwise throws
 * IllegalStateException; each init replaces the instance and rereads the stored value. save
 * updates memory at once and writes asynchronously with apply, and refresh rereads the value from
 * preferences.
 */
package com.netease.httpmodule.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

/**
 * 处理Token的保存与获取<br/>
 *
 */

public class TokenManager {

    private static TokenManager instance = null;
    private SharedPreferences preferences;
    private String token;

    private TokenManager(Context context) {
        // This returns null on platforms without device-protected storage, hence the fallback to
        // the given context.
        Context ctx = ContextCompat.createDeviceProtectedStorageContext(context);
        if (ctx != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        }else{
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        token = preferences.getString("token", null);
    }

    public static TokenManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("get instance before call init method");
        } else {
            return instance;
        }
    }

    public static void init(Context context) {
        instance = null;
        instance = new TokenManager(context);
    }

    public String get() {
        return token;
    }

    public void save(String newToken) {
        token = newToken;
        preferences.edit().putString("token", newToken).apply();
    }

    public String refresh() {
        token = preferences.getString("token", null);
        return token;
    }
}
