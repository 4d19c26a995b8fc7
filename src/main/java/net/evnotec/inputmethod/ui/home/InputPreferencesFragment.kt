/*
 * Shows the input settings screen by loading its entries from an XML resource.
 */
package net.evnotec.inputmethod.ui.home

import android.os.Bundle

import androidx.preference.PreferenceFragmentCompat

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.utils.PreferenceSettingsUtils

/**
 * a [PreferenceFragmentCompat] subclass.
 * 输入设置页面
 */
class InputPreferencesFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Loading goes through the shared helper rather than the fragment's own method, and
        // rootKey is ignored here.
        PreferenceSettingsUtils.addPreferencesFromResource(this, R.xml.input_preferences)
    }
}
