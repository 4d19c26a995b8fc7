/*
 * Keeps the auth token in shared preferences behind one process-wide instance that init must
 * create before getInstance is called. save writes the token with an uptime stamp, and refresh
 * rereads it into mToken. get returns that cached copy, and shouldRefresh compares the stamp with
 * a five-day limit.
 */
package net.evnotec.inputmethod.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import net.evnotec.inputmethod.utils.SharedPreferencesUtils;

public class TokenManager {
    public static TokenManager sInstance;
    public SharedPreferences prefs;
    public String mToken;
    /**
     * Fails instead of creating the instance lazily, because construction needs a Context that
     * only init receives.
     */
    public static TokenManager getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("get instance before call init method");
        return sInstance;
    }

    public static void init(Context context) {
        sInstance = null;
        sInstance = new TokenManager(context);
    }

    public TokenManager(Context context) {
        this.prefs = SharedPreferencesUtils.getSharedPreferences(context);
    }

    public boolean shouldRefresh() {
        // Calling refresh here also reloads mToken. With no stored token there is nothing to
        // renew, so the answer is false.
        if (TextUtils.isEmpty(refresh())) {
            return false;
        }
        long time = prefs.getLong("refresh_time", 0);
        // 432000000 ms is 5 × 24 × 3600 × 1000. A missing stamp reads as 0, so any stored token
        // without one counts as expired once uptime passes five days.
        return SystemClock.uptimeMillis() - time > 432000000L; // 超过五天需刷新
    }

    public void save(String token) {
        this.mToken = token;
        // A null token is stored as an empty string, which refresh returns and shouldRefresh
        // treats as no token.
        this.prefs.edit().putString("token", (token != null ? token : ""))
                .putLong("refresh_time", SystemClock.uptimeMillis()).apply();
    }

    public String refresh() {
         this.mToken = prefs.getString("token", null);
         return this.mToken;
     }

    /**
     * Returns the value from the last save or refresh without touching preferences, and is null
     * until one of them has run.
     */
    public String get() {
        return this.mToken;
    }

    public static String getTokenName() {
        return "token";
    }
}
