/*
 * Creates the open-state table twice in an in-memory database and checks that _id keys it: a
 * replace with the same _id leaves one row, holding the new state.
 */
package net.evnotec.inputmethod.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The open-state table the screen-reader link reads: created once, _id is the key. */
@RunWith(RobolectricTestRunner.class)
public class ImeOpenTableTest {

    @Test
    public void tableHoldsTheImeShownState() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        ImeOpenTable.onCreate(db);
        // A second call on an existing table must not fail.
        ImeOpenTable.onCreate(db);
        ContentValues values = new ContentValues();
        values.put(ImeOpenTable.ALL_COLUMNS[0], 1);
        values.put(ImeOpenTable.ALL_COLUMNS[1], 1);
        db.insertOrThrow("open_args", null, values);
        values.put(ImeOpenTable.ALL_COLUMNS[1], 0);
        // Same _id as the insert, so the row is replaced, not added.
        db.replaceOrThrow("open_args", null, values);
        try (Cursor cursor = db.query("open_args", ImeOpenTable.ALL_COLUMNS, null, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(1));
        }
        db.close();
    }
}
