/*
 * Small view helpers: one builds the view's screen rectangle from getLocationOnScreen plus its
 * width and height, the other asks accessibility services to move focus to the view.
 */
package net.evnotec.inputmethod.ui.widget

import android.graphics.Rect
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

val View.boundsInScreen: Rect
    get() {
        val location = IntArray(2)
        getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + width, location[1] + height)
    }

fun View.requestAccessibilityFocus() {
    this.performAccessibilityAction(
        AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
        null
    )
}
