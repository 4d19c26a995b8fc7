/*
 * Presents the installed text-to-speech engines as a list preference, with engine package names as
 * the stored values and their labels as the shown entries. populateTtsEngines fills two parallel
 * lists at construction, and they must stay index-aligned because getEntries, getEntryValues,
 * getSummary and findIndexOfValue all use an index from one list to read the other. When no value
 * is stored, the system default engine read from secure settings is treated as the current value.
 */
package net.evnotec.inputmethod.ui.widget

import android.content.Context
import android.provider.Settings
import android.util.AttributeSet
import androidx.preference.ListPreference
import net.evnotec.inputmethod.output.TextToSpeechUtils

class TtsListPreference(context: Context, attributeSet: AttributeSet) :
    ListPreference(context, attributeSet) {
    private val ttsEngines = ArrayList<String>()
    private val engineNames = ArrayList<String>()

    init {
        populateTtsEngines()
    }

    /**
     * Clearing first lets a repeat call replace the lists rather than append to them. An engine
     * whose label lookup returns null is skipped in both lists at once, which keeps them aligned.
     */
    fun populateTtsEngines() {
        ttsEngines.clear()
        engineNames.clear()
        val engines = ArrayList<String>()
        TextToSpeechUtils.reloadInstalledTtsEngines(context.packageManager, engines)
        for (engine in engines) {
            val label = TextToSpeechUtils.getLabelForEngine(context, engine) ?: continue
            ttsEngines.add(engine)
            engineNames.add(label.toString())
        }
    }

    override fun getSummary(): CharSequence? {
        val value = preferenceManager.sharedPreferences!!.getString(
            key, defaultEngine
        )
        val count: Int = ttsEngines.size
        var i = 0
        while (i < count) {
            if (ttsEngines[i] == value) return engineNames[i]
            i++
        }
        return super.getSummary()
    }

    override fun getEntries(): Array<CharSequence> {
        return engineNames.toTypedArray<CharSequence>()
    }

    override fun getEntryValues(): Array<CharSequence> {
        return ttsEngines.toTypedArray<CharSequence>()
    }

    override fun findIndexOfValue(value: String?): Int {
        val target = value ?: defaultEngine
        val count: Int = ttsEngines.size
        var i = 0
        while (i < count) {
            if (ttsEngines[i] == target) return i
            i++
        }
        return super.findIndexOfValue(value)
    }

    val defaultEngine: String?
        get() = Settings.Secure.getString(context.contentResolver, "tts_default_synth")

}
