/*
 * Asks the IME's soundbackConnect to click by the given node texts, stores its boolean result in a
 * shared reference, then logs.
 */
package net.evnotec.inputmethod

import kotlin.jvm.internal.Ref
import net.evnotec.inputmethod.utils.LogUtils

class PerformNodeClickByTextJob(
    val result: Ref.BooleanRef,
    val ime: EvnotecIme,
    val nodeTexts:List<String>
) {
    fun invoke() {
        result.element = ime.soundbackConnect.performClick(nodeTexts)
        LogUtils.v("EvnotecInputmethod", "performNodeClickByText")
    }
}
