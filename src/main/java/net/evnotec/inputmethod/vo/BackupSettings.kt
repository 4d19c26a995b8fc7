/*
 * Groups backed-up settings into lists that Gson fills from snake_case JSON keys, then flattens
 * them through allSettings. An empty or null version selects the flat layout and reads only
 * settings. Otherwise the seven sectioned lists are joined in a fixed order and settings is
 * ignored. Null lists are skipped, so the result can be empty.
 */
package net.evnotec.inputmethod.vo

import com.google.gson.annotations.SerializedName

class BackupSettings {
    /**
     * Its emptiness alone chooses between the flat and the sectioned layout in allSettings.
     */
    var version: String? = null

    @SerializedName("input_settings")
    var inputSettings: List<BackupSettingItem>? = null

    @SerializedName("tts_settings")
    var ttsSettings: List<BackupSettingItem>? = null

    /**
     * Read only when version is null or empty.
     */
    var settings: List<BackupSettingItem>? = null

    @SerializedName("voice_input_settings")
    var voiceInputSettings: List<BackupSettingItem>? = null

    @SerializedName("keyboard_settings")
    var keyboardSettings: List<BackupSettingItem>? = null

    @SerializedName("gesture_shortcut")
    var gestureShortcuts: List<BackupSettingItem>? = null

    @SerializedName("volume_shortcut")
    var volumeShortcuts: List<BackupSettingItem>? = null

    @SerializedName("fullscreen_input_settings")
    var fullscreenInputSettings: List<BackupSettingItem>? = null

    fun allSettings(): List<BackupSettingItem> {
        val list: MutableList<BackupSettingItem> = ArrayList()
        if (version.isNullOrEmpty()) {
            addSettings(settings, list)
        } else {
            // This order becomes the result order, so ttsSettings items come before inputSettings
            // items.
            addSettings(ttsSettings, list)
            addSettings(inputSettings, list)
            addSettings(keyboardSettings, list)
            addSettings(voiceInputSettings, list)
            addSettings(gestureShortcuts, list)
            addSettings(fullscreenInputSettings, list)
            addSettings(volumeShortcuts, list)
        }
        return list
    }

    /**
     * Copies items in their own order and keeps duplicates; a null list adds nothing.
     */
    private fun addSettings(list: List<BackupSettingItem>?, result: MutableList<BackupSettingItem>) {
        if (list == null) {
            return
        }
        for (item in list) {
            result.add(item)
        }
    }
}
