/*
 * Removes punctuation from text, either anywhere in it or as a trailing run.
 */
package net.evnotec.inputmethod.utils

import kotlin.text.Regex

/**
 * A '.' is kept only between two digits, so "3.5" stays but "end." loses it.
 */
private val PUNCTUATION_REGEX = Regex("""[、，。？！,?!：“”"（）《》]|(?<!\d)\.|\.(?!\d)""")

fun removePunctuation(text: String): String {
    return text.replace(PUNCTUATION_REGEX, "")
}

fun removeLastPunctuation(str: String):String{
    val punctuation = "。，？！：.,!?:;"
    var index = str.length - 1
    while (index >= 0 && punctuation.contains(str[index])) {
        index--
    }
    return str.substring(0, index + 1)


}
