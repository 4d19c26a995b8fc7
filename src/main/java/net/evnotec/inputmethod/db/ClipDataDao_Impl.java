/*
 * Maps ClipData objects to rows of the clipboard table through Room. Write methods bind entity
 * fields to precompiled statements and run them. Read methods turn cursor rows back into new
 * ClipData objects, copying columns in the same way each time. Both list queries return Flows that
 * stay live, while findByClipText queries once on the calling thread. The constructor builds the
 * adapters and shared statements once for the given database. deleteByClipText and deleteAll
 * borrow a shared statement and always hand it back.
 */
package net.evnotec.inputmethod.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for the clipboard table. Every blocking call refuses to run inside a suspending
 * transaction. Each write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClipDataDao_Impl implements ClipDataDao {
  // Supplies the connection and the transaction calls that every method wraps around its
  // statement.
  private final RoomDatabase __db;

  // Separate adapters are kept for insert, delete and update, because each compiles a different
  // SQL text.
  private final EntityInsertionAdapter<ClipData> __insertionAdapterOfClipData;

  private final EntityDeletionOrUpdateAdapter<ClipData> __deletionAdapterOfClipData;

  private final EntityDeletionOrUpdateAdapter<ClipData> __updateAdapterOfClipData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByClipText;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ClipDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClipData = new EntityInsertionAdapter<ClipData>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an unsaved entity lets SQLite pick the key. OR
        // REPLACE means a row with an id already in the table replaces that row.
        return "INSERT OR REPLACE INTO `clipboard` (`id`,`user_id`,`update_time`,`clip_text`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClipData value) {
        // Bind positions follow the query's column order. An entity with id 0 binds 0, which
        // becomes NULL and gets a fresh key, while id 7 overwrites any existing row 7.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getUpdateTime());
        // A null clip text must go through bindNull, so the column stores SQL NULL.
        if (value.getClipData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getClipData());
        }
      }
    };
    // The delete matches on the primary key alone, so every other field of the passed entity is
    // ignored.
    this.__deletionAdapterOfClipData = new EntityDeletionOrUpdateAdapter<ClipData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `clipboard` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClipData value) {
        // An id that is not in the table deletes zero rows and raises no error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfClipData = new EntityDeletionOrUpdateAdapter<ClipData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint clash fails the update.
        return "UPDATE OR ABORT `clipboard` SET `id` = ?,`user_id` = ?,`update_time` = ?,`clip_text` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClipData value) {
        // Position 1 and position 5 both bind getId(), so an update never moves a row to a new id.
        // For example, id 5 yields SET id = 5 … WHERE id = 5.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getUpdateTime());
        if (value.getClipData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getClipData());
        }
        // If no row has this id, the update changes nothing.
        stmt.bindLong(5, value.getId());
      }
    };
    // A shared statement is compiled once and reused. acquire and release mark when one caller
    // holds it.
    this.__preparedStmtOfDeleteByClipText = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // = compares exactly. A NULL argument never matches, so deleteByClipText(null) removes
        // nothing.
        final String _query = "DELETE FROM clipboard WHERE clip_text = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM clipboard";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ClipData data) {
    // If the adapter throws, setTransactionSuccessful is skipped, so endTransaction rolls the
    // insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfClipData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ClipData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for one entity.
      __deletionAdapterOfClipData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<ClipData> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items are deleted inside one transaction, so an exception part way undoes the earlier
      // deletions. An empty list runs no statements.
      __deletionAdapterOfClipData.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ClipData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE once with this entity's bindings.
      __updateAdapterOfClipData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByClipText(final String clipText) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally. It goes
    // back even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByClipText.acquire();
    int _argIndex = 1;
    // A null argument goes through bindNull, not bindString.
    if (clipText == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, clipText);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so callers cannot tell whether anything matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByClipText.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in one statement and commits only if it completes.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flow<List<ClipData>> findAllLimit100() {
    // At most 100 rows, in SQLite's scan order (no ORDER BY).
    final String _sql = "SELECT * FROM clipboard LIMIT 100";
    // The statement is not released after one run, because the Callable may run once per table
    // change. It is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow re-runs the query whenever clipboard changes through this database. The query is
    // not run inside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"clipboard"}, new Callable<List<ClipData>>() {
      @Override
      public List<ClipData> call() throws Exception {
        // Each emission reruns the same query and builds a fresh list, so emitted lists are never
        // reused.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfClipData = CursorUtil.getColumnIndexOrThrow(_cursor, "clip_text");
          // The list is sized from the cursor's row count, which is zero for an empty table.
          final List<ClipData> _result = new ArrayList<ClipData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ClipData _item;
            _item = new ClipData();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final String _tmpClipData;
            // The null check keeps a NULL clip_text as a Java null instead of reading it through
            // getString.
            if (_cursor.isNull(_cursorIndexOfClipData)) {
              _tmpClipData = null;
            } else {
              _tmpClipData = _cursor.getString(_cursorIndexOfClipData);
            }
            _item.setClipData(_tmpClipData);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement goes back when the Callable is garbage collected, not when a
      // collector stops.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<ClipData>> findAll() {
    // Unlike findAllLimit100, this query has no row cap. Its mapping and change tracking are the
    // same.
    final String _sql = "SELECT * FROM clipboard";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"clipboard"}, new Callable<List<ClipData>>() {
      @Override
      public List<ClipData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfClipData = CursorUtil.getColumnIndexOrThrow(_cursor, "clip_text");
          final List<ClipData> _result = new ArrayList<ClipData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ClipData _item;
            _item = new ClipData();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final String _tmpClipData;
            if (_cursor.isNull(_cursorIndexOfClipData)) {
              _tmpClipData = null;
            } else {
              _tmpClipData = _cursor.getString(_cursorIndexOfClipData);
            }
            _item.setClipData(_tmpClipData);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public ClipData findByClipText(final String text) {
    // LIMIT 1: at most one row. Returns null when none match, and always when text is null.
    final String _sql = "SELECT * FROM clipboard where clip_text=? LIMIT 1";
    // Acquired with room for one argument, which is bound just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    // The suspending-transaction check runs after binding but before the query executes.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfClipData = CursorUtil.getColumnIndexOrThrow(_cursor, "clip_text");
      final ClipData _result;
      // moveToFirst returns false on an empty result, which gives the null return.
      if (_cursor.moveToFirst()) {
        _result = new ClipData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final String _tmpClipData;
        if (_cursor.isNull(_cursorIndexOfClipData)) {
          _tmpClipData = null;
        } else {
          _tmpClipData = _cursor.getString(_cursorIndexOfClipData);
        }
        _result.setClipData(_tmpClipData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released here because this query runs once, unlike the flow-backed
      // queries.
      _statement.release();
    }
  }

  // No type converters are needed, because every mapped column is a number or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
