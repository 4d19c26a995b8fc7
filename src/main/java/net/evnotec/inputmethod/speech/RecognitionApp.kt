/*
 * Holds a package name, display name and optional label.
 */
package net.evnotec.inputmethod.speech

data class RecognitionApp(var packageName: String, var name: String, var label: CharSequence?)
