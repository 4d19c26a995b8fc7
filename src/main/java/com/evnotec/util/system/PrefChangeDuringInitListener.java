package com.evnotec.util.system;

import android.content.SharedPreferences;

/**
 * 记录初始化期间设置是否被改动
 */
public class PrefChangeDuringInitListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private boolean changed;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }
}
