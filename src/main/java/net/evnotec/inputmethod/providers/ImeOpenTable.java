/*
 * Defines the open_args table, with an integer id column and an integer isImeShow column, and
 * creates it through SQLiteTableBuilder.
 */
package net.evnotec.inputmethod.providers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ImeOpenTable {
    private static final String COLUMN_ID = BaseColumns._ID;
    private static final String COLUMN_isImeShow = "isImeShow";
    private static final String TABLE_OPEN_ARG = "open_args";
    /**
     * Holds both column names in declaration order, so it can serve as a query projection for this
     * table.
     */
    public static final String[] ALL_COLUMNS = new String[]{COLUMN_ID, COLUMN_isImeShow};

    public static void onCreate(SQLiteDatabase db) {
        SQLiteTableBuilder builder = new SQLiteTableBuilder(db, TABLE_OPEN_ARG);
        builder.addColumn(COLUMN_ID, Cursor.FIELD_TYPE_INTEGER);
        builder.addColumn(COLUMN_isImeShow, Cursor.FIELD_TYPE_INTEGER);
        builder.createTable();
    }

}
