/*
 * Top-level helpers for the build type and for device description strings taken from
 * android.os.Build.
 */
package net.evnotec.inputmethod

import android.os.Build

/**
 * 判断版本是否为内测版
 */
fun isInnerTestVersion(): Boolean {
    // The pattern needs four digit runs joined by single characters, so the five-character literal
    // cannot match and this returns false.
    return "8.2.7".matches(Regex("\\d+.\\d+.\\d+.\\d+"))
}

val testDeviceInfo: String
    get() = "${Build.MODEL}_${Build.VERSION.SDK_INT}"

val deviceInfoAndBrand: String
    get() = "${Build.MODEL}_${Build.BRAND}_${Build.VERSION.SDK_INT}"
