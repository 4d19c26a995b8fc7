/*
 * Keeps an in-memory copy of which action key each gesture id is bound to, read from shared
 * preferences, and answers lookups by gesture id. The constructor fills the action map, then
 * registers a listener that rebuilds the whole map on any preference change, then builds a second
 * map from id to enum entry for descriptions. A gesture with no stored preference falls back to
 * its default action resource, and an id with no entry resolves to the unassigned action string.
 * onUnbind must be called when the owner is done, or the listener keeps reloading the map.
 */
package net.evnotec.inputmethod.gesture

import android.content.Context
import android.content.SharedPreferences

import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.utils.SharedPreferencesUtils

/**
 * This class takes care of loading the gesture -> action mapping from the preferences
 */
class GestureShortcutMapping(private val context: Context) {
    /**
     * Maps a gesture id to its stored action key. loadGestureIdToActionKeyMap rebuilds it from
     * scratch, so it reflects only the latest preferences.
     */
    private val gestureIdToActionMap: HashMap<Int, String>
    /**
     * Filled once in init and never changed afterwards. Description lookups use it to go from a
     * numeric id back to its enum entry.
     */
    private val gestureIdToGesture: HashMap<Int, ImeGesture?>
    private val actionUnassigned: String
    private val prefs: SharedPreferences
    /**
     * The listener reacts to changes of any key, not only gesture keys, and reloads every mapping.
     * SharedPreferences holds registered listeners weakly, so this field is what keeps the
     * listener alive.
     */
    private val prefsChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _: SharedPreferences?, _: String? -> loadGestureIdToActionKeyMap() }

    /**
     * Loads the shortcut-action mapping and starts listening for preference changes
     */
    init {
        gestureIdToActionMap = HashMap()
        gestureIdToGesture = HashMap()
        actionUnassigned = context.getString(R.string.shortcut_value_unassigned)
        prefs = SharedPreferencesUtils.getSharedPreferences(context)
        // prefs must be assigned before this load runs. The first load happens before
        // registration, so the map is complete before any change callback can arrive.
        loadGestureIdToActionKeyMap()
        prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener)
        for (gesture in ImeGesture.values()) {
            gestureIdToGesture[gesture.gestureId] = gesture
        }
    }

    /**
     * Loads the current mapping between [Shortcut][ImeGesture] ids and keys used to store the
     * selected action.
     */
    private fun loadGestureIdToActionKeyMap() {
        // Clearing first means a preference that now resolves to null drops its old entry instead
        // of leaving a stale action.
        gestureIdToActionMap.clear()
        for (gesture in ImeGesture.values()) {
            // Both the preference key and the fallback value are string resources. When the
            // preference is absent, the gesture's default action key is used.
            val key = prefs.getString(context.getString(gesture.keyId), context.getString(gesture.defaultActionId))
            if (key != null) {
                gestureIdToActionMap[gesture.gestureId] = key
            }
        }
    }

    /**
     * Returns actionUnassigned for any id with no entry. That covers an id such as 20, which no
     * gesture uses, and a gesture whose value resolved to null.
     */
    fun getActionKeyFromGestureId(gestureId: Int): String {
        val actionKey = gestureIdToActionMap[gestureId]
        return actionKey ?: actionUnassigned
    }

    fun getGestureDescFromGestureId(gestureId: Int): String {
        // An unknown id gives null, which becomes 0 and fails the > 0 test. In that case the
        // shortcut_unsigned string is returned instead of calling getString with id 0.
        val gestureDescRes = gestureIdToGesture[gestureId]?.descId ?: 0
        return if (gestureDescRes > 0) context.getString(gestureDescRes) else context.getString(R.string.shortcut_unsigned)
    }

    /**
     * Unregisters the preference change listener removing any further references to it
     */
    fun onUnbind() {
        // After this call the action map stays at its last loaded state.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener)
    }

    /**
     * An enumeration for shortcutIds and preference keys
     */
    enum class ImeGesture constructor(
        val gestureId: Int,
        val descId: Int,
        val keyId: Int,
        val defaultActionId: Int,
    ) {
        /**
         * The gestureId values 1 to 19 are each used once, but not in declaration order. Lookups
         * go through gestureId, never the ordinal. A repeated id would make the later entry
         * overwrite the earlier one in both maps.
         */
        SWIPE_UP(
            3,
            R.string.gesture_swipe_up,
            R.string.pref_gesture_swipe_up_key,
            R.string.pref_gesture_swipe_up_default
        ),
        SWIPE_DOWN(
            4,
            R.string.gesture_swipe_down,
            R.string.pref_gesture_swipe_down_key,
            R.string.pref_gesture_swipe_down_default
        ),
        SWIPE_LEFT(
            1,
            R.string.gesture_swipe_left,
            R.string.pref_gesture_swipe_left_key,
            R.string.pref_gesture_swipe_left_default
        ),
        SWIPE_RIGHT(
            2,
            R.string.gesture_swipe_right,
            R.string.pref_gesture_swipe_right_key,
            R.string.pref_gesture_swipe_right_default
        ),
        SINGLE_TAP(
            19,
            R.string.gesture_single_tap,
            R.string.pref_gesture_single_tap_key,
            R.string.pref_gesture_single_tap_default
        ),
        DOUBLE_TAP(
            5,
            R.string.gesture_double_tap,
            R.string.pref_gesture_double_tap_key,
            R.string.pref_gesture_double_tap_default
        ),
        TWO_FINGERS_SWIPE_DOWN(
            9,
            R.string.gesture_two_fingers_swipe_down,
            R.string.pref_gesture_two_fingers_swipe_down_key,
            R.string.pref_gesture_two_fingers_swipe_down_default
        ),
        TWO_FINGERS_SWIPE_UP(
            8,
            R.string.gesture_two_fingers_swipe_up,
            R.string.pref_gesture_two_fingers_swipe_up_key,
            R.string.pref_gesture_two_fingers_swipe_up_default
        ),
        TWO_FINGERS_SWIPE_LEFT(
            6,
            R.string.gesture_two_fingers_swipe_left,
            R.string.pref_gesture_two_fingers_swipe_left_key,
            R.string.pref_gesture_two_fingers_swipe_left_default
        ),
        TWO_FINGERS_SWIPE_RIGHT(
            7,
            R.string.gesture_two_fingers_swipe_right,
            R.string.pref_gesture_two_fingers_swipe_right_key,
            R.string.pref_gesture_two_fingers_swipe_right_default
        ),
        TWO_FINGERS_DOUBLE_TAP(
            10,
            R.string.gesture_two_fingers_double_tap,
            R.string.pref_gesture_two_fingers_double_tap_key,
            R.string.pref_gesture_two_fingers_double_tap_default
        ),
        /**
         * The drag entries reuse the matching swipe default. Until a drag preference is set, it
         * resolves to the same action key as that swipe; for example, SWIPE_RIGHT and DRAG_RIGHT
         * both start from pref_gesture_swipe_right_default.
         */
        DRAG_RIGHT(
            12,
            R.string.gesture_drag_right,
            R.string.pref_gesture_drag_right_key,
            R.string.pref_gesture_swipe_right_default
        ),
        DRAG_UP(
            13,
            R.string.gesture_drag_up,
            R.string.pref_gesture_drag_up_key,
            R.string.pref_gesture_swipe_up_default
        ),
        DRAG_LEFT(
            11,
            R.string.gesture_drag_left,
            R.string.pref_gesture_drag_left_key,
            R.string.pref_gesture_swipe_left_default
        ),
        DRAG_DOWN(
            14,
            R.string.gesture_drag_down,
            R.string.pref_gesture_drag_down_key,
            R.string.pref_gesture_swipe_down_default
        ),
        TWO_FINGERS_DRAG_LEFT(
            15,
            R.string.gesture_two_fingers_drag_left,
            R.string.pref_gesture_two_fingers_drag_left_key,
            R.string.pref_gesture_two_fingers_swipe_left_default
        ),
        TWO_FINGERS_DRAG_RIGHT(
            16,
            R.string.gesture_two_fingers_drag_right,
            R.string.pref_gesture_two_fingers_drag_right_key,
            R.string.pref_gesture_two_fingers_swipe_right_default
        ),
        TWO_FINGERS_DRAG_UP(
            17,
            R.string.gesture_two_fingers_drag_up,
            R.string.pref_gesture_two_fingers_drag_up_key,
            R.string.pref_gesture_two_fingers_swipe_up_default
        ),
        TWO_FINGERS_DRAG_DOWN(
            18,
            R.string.gesture_two_fingers_drag_down,
            R.string.pref_gesture_two_fingers_drag_down_key,
            R.string.pref_gesture_two_fingers_swipe_down_default
        ),
    }
}
