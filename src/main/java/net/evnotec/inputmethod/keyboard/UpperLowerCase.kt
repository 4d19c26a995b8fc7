/*
 * Three letter-case states, each holding the string resource id of its name.
 */
package net.evnotec.inputmethod.keyboard

import com.evnotec.inputmethod.R

enum class UpperLowerCase(val nameId: Int) {
    LOWER(R.string.lower_case), CAP(R.string.cap_case), UPPER(R.string.upper_case)
}
