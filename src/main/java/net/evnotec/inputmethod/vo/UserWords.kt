/*
 * Wraps a list of UserWord entries as a single value.
 */
package net.evnotec.inputmethod.vo

data class UserWords(
    val userword: List<UserWord>
)
