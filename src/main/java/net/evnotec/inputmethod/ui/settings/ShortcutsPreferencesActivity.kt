/*
 * Hosts the gesture shortcut preferences and requires a screen reader before they are used. Each
 * time the activity resumes without SoundBack or TalkMan enabled, it shows a dialog that either
 * opens the system accessibility settings or closes the screen. Because the check runs in
 * onResume, coming back from system settings re-evaluates it. The fragment links the
 * hide-keyboard-on-incoming-call switch to call-state monitoring in the running EvnotecIme, asking
 * for READ_PHONE_STATE first if needed.
 */
package net.evnotec.inputmethod.ui.settings

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.provider.Settings

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.isSoundBackEnabled
import net.evnotec.inputmethod.isTalkManEnabled
import net.evnotec.inputmethod.startActivitySecurity
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.ui.widget.EvnotecDialog
import net.evnotec.inputmethod.ui.widget.findPreferenceRes
import net.evnotec.inputmethod.utils.PermissionController
import net.evnotec.inputmethod.utils.PreferenceSettingsUtils
import net.evnotec.inputmethod.utils.hasReadPhoneStatePermission

/**
 * 手势功能
 */
class ShortcutsPreferencesActivity : DisplayHomeAsUpActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, ShortcutsPreferencesFragment()).commit()
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the dialog reappears each time the user comes back while both
        // screen readers are still off.
        if (!isSoundBackEnabled && !isTalkManEnabled) {
            val dialogBuilder = EvnotecDialog(this)
                .setDialogTitle(R.string.title_dialog_gesture_settings)
                .setMessage1(R.string.msg_dialog_gesture_settings)
                .setPositiveButton(R.string.go_settings) { dialog, _ ->
                    dialog.dismiss()
                    val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    // If the settings screen cannot be launched, the activity closes rather than
                    // leaving gesture settings usable without a screen reader.
                    if (!startActivitySecurity(intent)) {
                        finish()
                    }
                }.setNegativeButton { dialog, _ -> dialog.dismiss(); finish() }

            // Touching outside cannot dismiss it, so the user must pick one of the two buttons.
            dialogBuilder.setCanceledOnTouchOutside(false)
            dialogBuilder.show()
        }
    }


    class ShortcutsPreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            PreferenceSettingsUtils.addPreferencesFromResource(this, R.xml.shortcuts_preferences)
            // 开启来电隐藏键盘时监听通话状态，没有读取通话状态的权限时先申请
            findPreferenceRes<Preference>(R.string.pref_hide_ime_when_call_coming_key)?.setOnPreferenceChangeListener { _, on ->
                if (on == true) {
                    // Monitoring starts immediately with the permission, or from the grant
                    // callback otherwise. Either way it only starts when an EvnotecIme instance
                    // exists.
                    if (requireContext().hasReadPhoneStatePermission()) {
                        EvnotecIme.instance?.startCallStateMonitor()
                    } else {
                        PermissionController.requestPermissions(
                            requireContext(),
                            arrayOf(Manifest.permission.READ_PHONE_STATE),
                            getString(R.string.read_phone_state_permission_request),
                            actionGranted = { EvnotecIme.instance?.startCallStateMonitor() }
                        )
                    }
                }
                // The switch change is always accepted, even if the permission is denied. Turning
                // it off takes no action in this listener.
                true
            }
        }
    }
}
