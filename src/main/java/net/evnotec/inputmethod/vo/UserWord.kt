/*
 * Pairs a name with a read-only collection of words; equality compares both.
 */
package net.evnotec.inputmethod.vo

data class UserWord(
    val name: String,
    val words: Collection<String>
)
