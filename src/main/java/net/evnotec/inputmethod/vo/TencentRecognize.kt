/*
 * Data class carrying a result code, a message and a voice_id, all non-null.
 */
package net.evnotec.inputmethod.vo

data class TencentRecognize(
    var code: Int,
    var message: String,
    var voice_id: String
)
