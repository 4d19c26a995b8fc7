/*
 * Helpers for settings fragments: one inflates a preference XML and the other drops a preference
 * by its string-resource key.
 */
package net.evnotec.inputmethod.utils

import android.content.Context
import androidx.annotation.StringRes
import androidx.annotation.XmlRes
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup

object PreferenceSettingsUtils {

    /**
     * 设置页写入设备加密存储中的默认 SharedPreferences，与输入法读取的
     * SharedPreferencesUtils.getSharedPreferences 为同一份
     */
    @JvmStatic
    fun addPreferencesFromResource(fragment: PreferenceFragmentCompat, @XmlRes xmlRes: Int) {
        // Storage is switched before the XML is added, so the inflated preferences read and write
        // their values in the device-protected file.
        if (BuildVersionUtils.isAtLeastN()) {
            fragment.preferenceManager.setStorageDeviceProtected()
        }
        fragment.addPreferencesFromResource(xmlRes)
    }

    /** 从所在分组中移除 key 对应的设置项 */
    @JvmStatic
    fun hidePreference(context: Context, group: PreferenceGroup?, @StringRes keyRes: Int) {
        // A null group or an unknown key does nothing; findPreference also searches nested groups,
        // which is why the removal goes through the item's own parent.
        val preference = group?.findPreference<Preference>(context.getString(keyRes)) ?: return
        preference.parent?.removePreference(preference)
    }
}
