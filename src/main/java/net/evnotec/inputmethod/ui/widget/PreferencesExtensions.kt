package net.evnotec.inputmethod.ui.widget

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

/**
 * Finds a Preference based on its key. This method provide a more functional Api to get Preference
 * from preference id. It is mainly used to rewrite the following code.
 *
 * ```
 * // before
 * val preference = findPreference<SwitchPreferenceCompat>(getString(R.string.pref_key_key))
 *
 * // now
 * val preference = findPreferenceRes<SwitchPreferenceCompat>(R.string.pref_key_key)
 * ```
 *
 * @receiver [PreferenceFragmentCompat]
 * @param [resId] The key of the preference to retrieve.
 *
 * @return The [Preference] with the key, or null.
 * @see PreferenceFragmentCompat.findPreference
 */
inline fun <reified T : Preference> PreferenceFragmentCompat.findPreferenceRes(resId: Int) =
    findPreference<T>(getString(resId))
