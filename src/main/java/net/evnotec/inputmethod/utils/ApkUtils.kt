/*
 * Looks the app up by its own package name with no flags, so only basic package info is fetched.
 */
package net.evnotec.inputmethod.utils

import android.content.Context

object ApkUtils {
    /** 本应用的 versionName，取不到时为空串 */
    @JvmStatic
    fun getVerName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
