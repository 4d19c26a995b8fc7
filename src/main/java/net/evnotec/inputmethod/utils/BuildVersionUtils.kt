/*
 * Wraps SDK_INT comparisons so callers can test platform levels by name. Every check reads SDK_INT
 * afresh through the sdk getter.
 */
package net.evnotec.inputmethod.utils

import android.os.Build

object BuildVersionUtils {
    private val sdk get() = Build.VERSION.SDK_INT

    @JvmStatic fun isAtLeastN() = sdk >= Build.VERSION_CODES.N
    @JvmStatic fun isAtLeastO() = sdk >= Build.VERSION_CODES.O
    @JvmStatic fun isAtLeastP() = sdk >= Build.VERSION_CODES.P
    /**
     * Exact match: true only on API 28, unlike the at-least checks around it.
     */
    @JvmStatic fun isP() = sdk == Build.VERSION_CODES.P
    @JvmStatic fun isAtLeastQ() = sdk >= Build.VERSION_CODES.Q
    @JvmStatic fun isAtLeastR() = sdk >= Build.VERSION_CODES.R
    @JvmStatic fun isAtLeastS() = sdk >= Build.VERSION_CODES.S
    @JvmStatic fun isAtLeastT() = sdk >= Build.VERSION_CODES.TIRAMISU
    @JvmStatic fun isAtLeastV() = sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM

    /** Android 16 (API 36) */
    @JvmStatic fun isAtLeast16() = sdk >= 36

    val isAtLeastQ: Boolean
        /**
         * Property form of the Q check. Its Java getter is renamed so it does not clash with the
         * isAtLeastQ() function.
         */
        @JvmName("isAtLeastQValue") get() = isAtLeastQ()
}
