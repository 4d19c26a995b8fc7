/*
 * Hosts the text-to-speech preferences and requires accessibility to be enabled for this app. Each
 * resume without it shows a dialog that opens the accessibility settings or finishes the activity.
 * In the fragment, the "follow SoundBack" switch controls the built-in TTS category: following
 * disables it, not following enables it. The audio-usage preference is hidden below Android O.
 */
package net.evnotec.inputmethod.ui.settings

import android.content.Intent
import android.os.Bundle
import android.provider.Settings

import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.isAccessibilityEnabled
import net.evnotec.inputmethod.startActivitySecurity
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.ui.widget.findPreferenceRes
import net.evnotec.inputmethod.utils.BuildVersionUtils
import net.evnotec.inputmethod.utils.PreferenceSettingsUtils

/**
 * 朗读设置
 */
class TtsPreferencesActivity : DisplayHomeAsUpActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, TtsPreferenceFragment())
            .commit()
    }


    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so returning from system settings with accessibility still
        // off shows the dialog again.
        if (!isAccessibilityEnabled(this)) {
            val dialogBuilder = EvnotecDialog(this)
                .setDialogTitle(R.string.title_dialog_tts_settings)
                .setMessage1(R.string.msg_dialog_tts_settings)
                .setPositiveButton(R.string.go_settings) { dialog, _ ->
                    dialog.dismiss()
                    val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    // A failed launch closes the activity instead of leaving it open without
                    // accessibility.
                    if (!startActivitySecurity(intent)) {
                        finish()
                    }
                }
                .setNegativeButton { dialog, _ -> dialog.dismiss(); finish() }

            // Only the buttons can close the dialog; an outside touch does not.
            dialogBuilder.setCanceledOnTouchOutside(false)
            dialogBuilder.show()
        }

    }


    class TtsPreferenceFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            PreferenceSettingsUtils.addPreferencesFromResource(this, R.xml.tts_preferences)

            // 跟随 SoundBack 朗读的开关决定内置朗读设置是否可用
            val followSoundBackFollow =
                findPreferenceRes<SwitchPreference>(R.string.pref_tts_follow_soundback_key)
            // Sets the category state from the saved switch value at creation, so it is correct
            // before any change event fires.
            followSoundBackFollow?.apply {
                updateInnerTtsSettingsState(!isChecked)

                setOnPreferenceChangeListener { _, newValue ->
                    if (newValue is Boolean) {
                        // Uses the incoming value, because isChecked still holds the old state
                        // while this listener runs; returning true then stores it.
                        updateInnerTtsSettingsState(!newValue)
                    }
                    true
                }
            }

            // The audio-usage option is removed from the screen on releases before Android O.
            if (!BuildVersionUtils.isAtLeastO()) {
                PreferenceSettingsUtils.hidePreference(
                    requireContext(), preferenceScreen, R.string.pref_tts_audio_usage_key
                )
            }

        }


        /**
         * 更新内置朗读设置项的可用状态
         *
         * 不跟随 SoundBack 朗读时，内置朗读设置可用
         */
        fun updateInnerTtsSettingsState(enabled: Boolean) {
            // Does nothing if the category key is not found in the inflated preferences.
            findPreferenceRes<PreferenceCategory>(R.string.pref_category_tts_settings_key)?.apply {
                isEnabled = enabled
            }
        }
    }
}
