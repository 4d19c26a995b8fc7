/*
 * Locates and deletes a log file in the app's external files directory; writeLog and flush have
 * empty bodies, so nothing is ever written to that file by this object.
 */
package net.evnotec.inputmethod.utils

import android.content.Context
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object LocalLogUtils {

    var enabled = false
    private val logs = CopyOnWriteArrayList<String>()

    @JvmStatic
    fun writeLog(tag: String?, text: String?) {
        // Disabled
    }

    @JvmStatic
    fun flush(context: Context) {
        // Disabled
    }

    @JvmStatic
    fun getLogsFile(context: Context): File {
        return File(context.getExternalFilesDir(null), "evnotec_ime_01.logs")
    }

    @JvmStatic
    fun deleteLogs(context: Context) {
        try {
            // Rebuilds the same path as getLogsFile; any exception is swallowed, so a failure
            // leaves the file in place without notice.
            val f = File(context.getExternalFilesDir(null), "evnotec_ime_01.logs")
            if (f.exists()) f.delete()
        } catch (_: Exception) {}
    }
}
