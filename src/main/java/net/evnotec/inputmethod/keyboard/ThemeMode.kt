/*
 * Lists the keyboard's visual themes, pairing each with the style resource held in its style
 * field.
 */
package net.evnotec.inputmethod.keyboard

import androidx.annotation.StyleRes
import com.evnotec.inputmethod.R

enum class ThemeMode(
    @StyleRes
    val style: Int
) {
    LIGHT(R.style.Theme_Keyboard_Light),
    DARK(R.style.Theme_Keyboard_Dark),
    HIGH_CONTRAST(R.style.Theme_Keyboard_High_Contrast),
    HIGH_CONTRAST_WHITE(R.style.Theme_Keyboard_High_Contrast_white)
}
