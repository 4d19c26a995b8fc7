/*
 * The calls a speech recognizer provides: starting, cancelling, finishing, listening state.
 */
package net.evnotec.inputmethod.speech

interface SpeechRecognitionService {

    fun start(isButton: Boolean)

    fun cancel()

    fun speechFinished()

    fun isListening(): Boolean
}
