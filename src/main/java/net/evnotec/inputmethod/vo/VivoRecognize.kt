/*
 * Holds recognized text and an is_last flag, defaulting to empty text and false.
 */
package net.evnotec.inputmethod.vo

data class VivoRecognize(
    var is_last: Boolean = false,
    var text: String = ""
)
