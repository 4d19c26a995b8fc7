/*
 * Keeps one row with id 1 and an isImeShow flag in the open_args table, reached through a
 * ContentProviderClient. The client is acquired when the object is built. insert adds the row with
 * the flag cleared, but only if a query finds no existing row. update then writes the flag.
 * Provider exceptions are caught and printed, not thrown. After shutdown, or if no client was
 * acquired, every call does nothing and reports null or false.
 */
package net.evnotec.inputmethod.providers

import android.content.ContentProviderClient
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns
import net.evnotec.inputmethod.utils.LogUtils

class ImeOpenClient(context: Context) {

    var client: ContentProviderClient? = null

    val openImeUri: Uri = Uri.Builder().scheme("content")
        .authority("com.evnotec.inputmethod.providers.ImeOpenProvider").path("open_args").build()

    init {
        // acquireContentProviderClient returns null when no provider serves the authority, which
        // leaves every later call a no-op.
        client = context.contentResolver.acquireContentProviderClient(openImeUri)
    }

    fun insert() {
        val cursor = getOpenArgs()
        // A row already exists, so the default is not written again; the cursor is closed on both
        // branches.
        if (cursor != null && cursor.count > 0) {
            cursor.close()
        } else {
            cursor?.close()
            val values = ContentValues()
            values.put(BaseColumns._ID, 1)
            values.put("isImeShow", 0)
            try {
                LogUtils.v(
                    "ImeOpenClient",
                    "client is null = ${client == null},ime uri = $openImeUri"
                )
                // The insert runs while the log text is built, so it happens on every pass through
                // here; its returned Uri is only logged.
                LogUtils.v(
                    "ImeOpenClient",
                    "insert args uri = ${client?.insert(openImeUri, values)}"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getOpenArgs(): Cursor? {
        val uri = ContentUris.withAppendedId(openImeUri, 1)
        var cursor: Cursor? = null
        try {
            // The caller owns the returned cursor and must close it. The cursor is null if there
            // is no client or the query throws.
            cursor = client?.query(uri, ImeOpenTable.ALL_COLUMNS, null, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cursor
    }

    fun update(isShow: Boolean): Boolean {
        val uri = ContentUris.withAppendedId(openImeUri, 1)
        val values = ContentValues()
        values.put("isImeShow", if (isShow) 1 else 0)
        var updatedRows = 0
        try {
            // The result is true only when at least one row changed. It is false if the client is
            // null, the call throws, or no row exists yet because insert was never called.
            updatedRows = client?.update(uri, values, null, null) ?: 0
            LogUtils.v("ImeOpenClient", "update ime show result $updatedRows")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return updatedRows > 0
    }

    fun shutdown() {
        client?.close()
        client = null
    }

}
