/*
 * Serves the open_args table of a local SQLite database through the ContentProvider calls. The
 * database is not opened in onCreate. Instead, each query, insert, update and delete opens it on
 * first use through initSQLiteDatabaseIfNull, which builds the schema through ImeOpenTable when
 * the file is new. Writes that change rows send a change notification for the calling uri, and
 * shutdown closes the database and clears the field.
 */
package net.evnotec.inputmethod.providers

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import net.evnotec.inputmethod.utils.LogUtils

class ImeOpenProvider : ContentProvider() {

    /**
     * Volatile so a database opened on one binder thread is seen by the others; the open itself is
     * serialized by initSQLiteDatabaseIfNull.
     */
    @Volatile
    var database: SQLiteDatabase? = null

    companion object {

        /**
         * Same scheme, authority and path as ImeOpenClient.openImeUri, so the Uris returned from
         * insert match what the client queries.
         */
        val IME_OPEN_CONTENT_URI: Uri = Uri.Builder()
            .scheme("content")
            .authority("com.evnotec.inputmethod.providers.ImeOpenProvider")
            .path("open_args").build()

    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        if (database == null) {
            initSQLiteDatabaseIfNull()
        }
        val queryBuilder = SQLiteQueryBuilder()
        queryBuilder.tables = "open_args"
        // Only the projection, selection and sort order shape the result; the uri, including any
        // appended id, is not used to filter rows.
        return queryBuilder.query(
            database,
            projection,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder
        )
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (database == null) {
            initSQLiteDatabaseIfNull()
        }
        LogUtils.v("ImeOpenClient", "database is null = ${database == null},insert uri = $uri,values = $values")
        values ?: return null
        val rowId: Long = database?.insert(
            "open_args",
            null,
            values
        ) ?: -1
        LogUtils.v("ImeOpenClient", "insert rowId = $rowId")
        // SQLiteDatabase.insert returns -1 on failure, for example a duplicate _ID, and the
        // fallback is also -1, so both yield null.
        if (rowId < 0) return null
        return ContentUris.withAppendedId(
            IME_OPEN_CONTENT_URI,
            rowId
        )
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        if (database == null) {
            initSQLiteDatabaseIfNull()
        }
        val deleteCount = database?.delete(
            "open_args",
            selection,
            selectionArgs
        ) ?: 0
        // Observers are notified only when a row was actually removed.
        if (deleteCount > 0) {
            context?.contentResolver?.notifyChange(uri, null)
        }
        return deleteCount
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        if (database == null) {
            initSQLiteDatabaseIfNull()
        }
        val updateCount = database?.update(
            "open_args",
            values,
            selection,
            selectionArgs
        ) ?: 0
        if (updateCount > 0) {
            // NOTIFY_UPDATE tells observers the change was an update rather than an insert or
            // delete.
            context?.contentResolver?.notifyChange(uri, null, ContentResolver.NOTIFY_UPDATE)
        }
        return updateCount
    }

    /**
     * Returns true without touching the database, which keeps provider startup cheap; opening is
     * deferred to the first call.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun shutdown() {
        super.shutdown()
        database?.close()
        database = null
    }

    /**
     * Version 1 database file; the schema is created only when the file is first made.
     */
    class ImeOpenDatabaseOpenHelper(context: Context?) :
        SQLiteOpenHelper(context, "ImeOpenDatabase.db", null, 1) {

        override fun onCreate(db: SQLiteDatabase?) {
            db?.let { ImeOpenTable.onCreate(it) }
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    }

    /**
     * The second null check inside the synchronized method stops two threads that both saw null
     * from opening the database twice.
     */
    @Synchronized
    fun initSQLiteDatabaseIfNull() {
        if (database == null) {
            database = ImeOpenDatabaseOpenHelper(context).writableDatabase
        }
    }

}
