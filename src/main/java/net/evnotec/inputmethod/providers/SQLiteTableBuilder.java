/*
 * Assembles a CREATE TABLE IF NOT EXISTS statement one column at a time and runs it on the given
 * database. Callers chain addColumn in the order the columns should appear, then call createTable,
 * which closes the parenthesis and executes. For example, _id with 1 and word with 3 on table t
 * give "CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY, word TEXT)".
 */
package net.evnotec.inputmethod.providers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Builds and runs a CREATE TABLE statement. Column types use the Cursor.FIELD_TYPE_* codes
 * (1 INTEGER, 2 REAL, 3 TEXT, 4 BLOB); the _id column becomes the primary key.
 */
public class SQLiteTableBuilder {
    private final SQLiteDatabase db;
    private final StringBuilder sql;
    /**
     * Stays false until the first column is written, so ", " goes only between columns.
     */
    private boolean hasColumns;

    public SQLiteTableBuilder(SQLiteDatabase db, String tableName) {
        this.db = db;
        this.sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
    }

    public SQLiteTableBuilder addColumn(String name, int type) {
        if (hasColumns) sql.append(", ");
        sql.append(name).append(' ').append(typeName(type));
        if (BaseColumns._ID.equals(name)) sql.append(" PRIMARY KEY");
        hasColumns = true;
        return this;
    }

    public void createTable() {
        db.execSQL(sql.toString() + ")");
    }

    private static String typeName(int type) {
        switch (type) {
            case Cursor.FIELD_TYPE_INTEGER:
                return "INTEGER";
            case Cursor.FIELD_TYPE_FLOAT:
                return "REAL";
            case Cursor.FIELD_TYPE_STRING:
                return "TEXT";
            case Cursor.FIELD_TYPE_BLOB:
                return "BLOB";
            default:
                // Any other code, such as Cursor.FIELD_TYPE_NULL, throws here after the separator
                // and the name have already been appended, so the statement is left half-written.
                throw new IllegalArgumentException("unknown column type " + type);
        }
    }
}
