/*
 * Tracks accessibility state for the input method service. startMonitor and stopMonitor add and
 * remove one touch-exploration listener, which forwards each change to the service, so the two
 * calls should be paired on the same instance. update separately refreshes two process-wide flags
 * held in the companion object, which can be read anywhere but are written only here.
 */
package net.evnotec.inputmethod.utils

import android.content.Context
import android.view.accessibility.AccessibilityManager
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.isSoundBackEnabled
import net.evnotec.inputmethod.isTalkManEnabled

class AccessibilityMonitor(private val service: EvnotecIme) {

    companion object {
        var isSoundBackEnabled = false
            private set

        var isTalkManEnabled = false
            private set
    }

    private val touchExplorationStateChangeListener =
        AccessibilityManager.TouchExplorationStateChangeListener {
            service.onTouchExplorationStateChanged(it)
        }

    fun startMonitor() {
        val accessibilityManager =
            service.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.addTouchExplorationStateChangeListener(
            touchExplorationStateChangeListener
        )
    }

    /**
     * Both flags start false and keep their last values until update runs again.
     */
    fun update(context: Context) {
        isSoundBackEnabled = context.isSoundBackEnabled()
        isTalkManEnabled = context.isTalkManEnabled()
    }

    fun stopMonitor() {
        val accessibilityManager =
            service.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.removeTouchExplorationStateChangeListener(
            touchExplorationStateChangeListener
        )
    }

}
