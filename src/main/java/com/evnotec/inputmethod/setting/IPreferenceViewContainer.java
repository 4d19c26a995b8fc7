package com.evnotec.inputmethod.setting;

import android.preference.Preference;

/**
 * PreferentceFatherActivity的引用接口
 * Parent node reference must be decoupling
 */
public interface IPreferenceViewContainer {
    /**
     * The preference host implements this, so callers reach its preference tree only through these
     * three methods.
     */
    abstract void addPreferencesFromXml(int preferencesResId);
    abstract Preference findPreference(String key);
    abstract void removePreferences();
}
