/*
 * Holds an engine's package name, label and enabled flag, defaulting to empty and false.
 */
package net.evnotec.inputmethod.vo

data class AsrEngineInfo(
    var packageName: String = "",
    var label: String = "",
    var enabled: Boolean = false,
)
