/*
 * Resolves a sound resource to its variant for the chosen sound scheme by appending a scheme
 * suffix to the resource's entry name and looking up a raw resource with that name. Only the six
 * names registered at construction take part. Any other id, or one whose name cannot be read, is
 * returned unchanged. Resolved ids are cached per name, including 0 when getIdentifier finds no
 * such resource, so each name is looked up only once.
 */
package net.evnotec.inputmethod.output

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import com.evnotec.inputmethod.R

class SoundSchemeManager(context: Context) {
    private var resources: Resources = context.resources
    private val soundResourceNames: MutableSet<String> = HashSet()
    private val resourceToIds: MutableMap<String, Int> = HashMap()
    private var packageName: String = context.packageName

    fun getSoundId(soundScheme: Int, soundId: Int): Int {
        var suffix: String
        var tempSoundId = soundId
        val resourceName : String = try {
            resources.getResourceEntryName(tempSoundId)
        } catch (e : Exception) {
            return tempSoundId
        }
        if (TextUtils.isEmpty(resourceName) || !soundResourceNames.contains(resourceName)) {
            return tempSoundId
        }
        suffix = ""
        // Example: key_pressed with scheme 2 looks up key_pressed_mechanical, while scheme 0 or an
        // unknown value keeps the base name and resolves to the original resource.
        when (soundScheme) {
            0 -> {
            }
            1 -> suffix = "_soft"
            2 -> suffix = "_mechanical"
            3 -> suffix = "_default"
            else -> {}
        }
        val checkResourceName : String = resourceName + suffix
        if (resourceToIds.containsKey(checkResourceName)) {
            return resourceToIds[checkResourceName]!!
        } else {
            tempSoundId = resources.getIdentifier(checkResourceName, "raw", packageName)
            resourceToIds[checkResourceName] = tempSoundId
            return tempSoundId
        }
    }

    fun initResourceNames() {
        soundResourceNames.add(resources.getResourceEntryName(R.raw.complete))
        soundResourceNames.add(resources.getResourceEntryName(R.raw.scroll_tone))
        soundResourceNames.add(resources.getResourceEntryName(R.raw.double_tap))
        soundResourceNames.add(resources.getResourceEntryName(R.raw.gesture))
        soundResourceNames.add(resources.getResourceEntryName(R.raw.key_pressed))
        soundResourceNames.add(resources.getResourceEntryName(R.raw.view_entered))
    }

    init {
        initResourceNames()
    }
}
