/*
 * Validates login input: phone-number format, and passwords paired with a localized rejection
 * reason.
 */
package net.evnotec.inputmethod.ui.user.login

import android.content.Context

import com.evnotec.inputmethod.R

import java.util.regex.Pattern

fun isValidMobilePhone(sequence: CharSequence?): Boolean {
    sequence ?: return false
    // matches() needs the whole input: a 1 then exactly ten digits.
    return Pattern.compile("1[0-9]{10}?").matcher(sequence).matches()
}

fun checkPasswordValid(context: Context, password: String): Pair<Boolean, String> {
    return when {
        password.contains(" ") -> {
            Pair(false, context.getString(R.string.password_has_blank_key))
        }
        // All-digit or all-letter passwords like "123456" fail; mixed ones pass.
        password.matches(Regex("[0-9]+|[a-zA-Z]+")) -> {
            Pair(false, context.getString(R.string.password_too_simple))
        }
        else -> Pair(true, "")
    }
}
