/*
 * Immutable result of parsing one server frame, filled by SaucProtocol.parseResponse.
 */
package net.evnotec.inputmethod.speech.sauc

data class AsrResult(
    val code: Int = 0,
    val event: Int = 0,
    val isLastPackage: Boolean = false,
    val payloadSequence: Int = 0,
    val payloadSize: Int = 0,
    val payloadMsg: String = ""
)
