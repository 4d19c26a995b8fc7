/*
 * Settings screen for keyboard feel, mainly vibration, hosted as one preference fragment. On
 * creation the fragment hides options the device cannot support, picks the system vibrator, and
 * makes the intensity slider play a sample buzz. A SharedPreferences listener, registered in
 * onCreatePreferences and removed in onDestroy, keeps the slider enabled only while the linear
 * motor option is off. The same listener resets the shuangpin scheme to none for Chinese keyboard
 * types "6" and "7".
 */
package net.evnotec.inputmethod.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.ui.widget.findPreferenceRes
import net.evnotec.inputmethod.utils.BuildVersionUtils
import net.evnotec.inputmethod.utils.PreferenceSettingsUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

class KeyboardPreferencesActivity : DisplayHomeAsUpActivity() {

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, KeyboardPreferencesFragment())
            .commit()
    }

    class KeyboardPreferencesFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            PreferenceSettingsUtils.addPreferencesFromResource(this, R.xml.keyboard_preferences)

            // The linear motor switch is removed unless isAtLeastQ holds.
            if (!BuildVersionUtils.isAtLeastQ()) {
                PreferenceSettingsUtils.hidePreference(
                    requireContext(),
                    preferenceScreen,
                    R.string.pref_use_linear_motor_key
                )
            }

            // Where isAtLeastS holds, the default vibrator comes from VibratorManager, and
            // otherwise from the older VIBRATOR_SERVICE lookup. Every preview below uses this one
            // instance.
            val vibrator: Vibrator = if (BuildVersionUtils.isAtLeastS()) {
                val vibratorManager = requireContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE)
                        as VibratorManager
                vibratorManager.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            // The effect choice is hidden when isAtLeastO is false or the vibrator lacks amplitude
            // control.
            if (!BuildVersionUtils.isAtLeastO() || !vibrator.hasAmplitudeControl()) {
                PreferenceSettingsUtils.hidePreference(
                    requireContext(),
                    preferenceScreen,
                    R.string.pref_vibration_effect_key
                )
            }
            val vibrationIntensity: SeekBarPreference? =
                findPreferenceRes(R.string.pref_vibration_intensity_key)
            // Plays a preview of the new slider value and always accepts it. A value of 0 stays
            // silent.
            vibrationIntensity?.setOnPreferenceChangeListener { _, newValue ->
                val duration = newValue.toString().toInt()
                if (duration > 0) {
                    if (!BuildVersionUtils.isAtLeastO()) {
                        @Suppress("DEPRECATION")
                        vibrator.vibrate(longArrayOf(0, duration.toLong()), -1)
                    } else if (BuildVersionUtils.isAtLeastO() && !vibrator.hasAmplitudeControl()) {
                        vibrator.vibrate(
                            VibrationEffect.createWaveform(
                                longArrayOf(0, duration.toLong()),
                                -1
                            )
                        )
                    } else {
                        // Here the slider value is passed as createOneShot's amplitude, and the
                        // length comes from GlobalVariables.getVibrationEffect.
                        vibrator.vibrate(
                            VibrationEffect.createOneShot(
                                GlobalVariables.getVibrationEffect(requireContext()),
                                duration
                            )
                        )
                    }
                }
                true
            }
            // Seeds the slider from the cached flag. Later switches are tracked by the listener
            // registered next.
            amplitudesSettingsEnabled(!GlobalVariables.useLinearMotor)
            // The listener is kept in a field because SharedPreferences holds no strong reference
            // to registered listeners.
            SharedPreferencesUtils.getSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(
                preferenceChangedListener
            )
        }

        private val preferenceChangedListener =
            SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                if (key == getString(R.string.pref_use_linear_motor_key)) {
                    amplitudesSettingsEnabled(
                        !sharedPreferences.getBoolean(
                            key,
                            resources.getBoolean(R.bool.pref_use_linear_motor_default)
                        )
                    )
                } else if (key == getString(R.string.pref_chinese_keyboard_type_key)) {
                    val value = sharedPreferences.getString(
                        key, getString(R.string.pref_chinese_keyboard_type_default)
                    )
                    if (value == "6" || value == "7") { // 这两种键盘类型下清除双拼方案设定
                        // This write fires the listener again for the scheme key. That key matches
                        // neither branch, so no loop follows.
                        sharedPreferences.edit().putString(
                            getString(R.string.pref_shuangpin_scheme_key),
                            getString(R.string.shuangpin_scheme_value_none)
                        ).apply()
                    }
                }
            }

        private fun amplitudesSettingsEnabled(enabled: Boolean) {
            val vibrationIntensity: SeekBarPreference? =
                findPreferenceRes(R.string.pref_vibration_intensity_key)
            vibrationIntensity?.let {
                it.isEnabled = enabled
                // The summary is empty while enabled, and while disabled it explains why the
                // slider is off.
                it.summary =
                    if (enabled) "" else getString(R.string.summary_pref_vibration_amplitudes)
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            // Pairs with the registration in onCreatePreferences, so a destroyed fragment receives
            // no more changes.
            SharedPreferencesUtils.getSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(
                preferenceChangedListener
            )
        }
    }
}
