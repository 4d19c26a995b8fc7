/*
 * Writes and reads rows of the common_word table through prepared Room statements. Each write
 * method first rejects calls from inside a suspending transaction, then opens a transaction, runs
 * one adapter and marks success before the finally block ends it, so an exception from any row
 * rolls back the whole call. The four adapters built in the constructor share one binding helper,
 * and both queries turn cursor rows into CommonWord objects through one shared reader. findAll
 * returns a Flow that queries again after table changes, while findById runs once on the calling
 * thread and returns null when no row matches.
 */
package net.evnotec.inputmethod.db;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for the common_word table. The single insert aborts on a duplicate content, the list
 * insert replaces the clashing row. Each write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CommonWordDao_Impl implements CommonWordDao {
  private final RoomDatabase __db;

  // Aborting insert, used for a single word: a clash on the unique content index makes the insert
  // throw instead of writing.
  private final EntityInsertionAdapter<CommonWord> __insertionAdapterOfCommonWord;

  // Replacing insert, used for lists: a row that clashes on id or content is deleted and the new
  // row is written in its place.
  private final EntityInsertionAdapter<CommonWord> __insertionAdapterOfCommonWord_1;

  private final EntityDeletionOrUpdateAdapter<CommonWord> __deletionAdapterOfCommonWord;

  private final EntityDeletionOrUpdateAdapter<CommonWord> __updateAdapterOfCommonWord;

  public CommonWordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCommonWord = new EntityInsertionAdapter<CommonWord>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next autoincrement id; for
        // example a new word with id 0 gets a fresh id, while id 7 is written as 7.
        return "INSERT OR ABORT INTO `common_word` (`id`,`orders`,`content`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommonWord value) {
        bindCommonWord(stmt, value);
      }
    };
    this.__insertionAdapterOfCommonWord_1 = new EntityInsertionAdapter<CommonWord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `common_word` (`id`,`orders`,`content`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommonWord value) {
        bindCommonWord(stmt, value);
      }
    };
    this.__deletionAdapterOfCommonWord = new EntityDeletionOrUpdateAdapter<CommonWord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `common_word` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommonWord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCommonWord = new EntityDeletionOrUpdateAdapter<CommonWord>(__db) {
      @Override
      public String createQuery() {
        // The SET clause writes id back too, but parameter 4 in the WHERE clause is bound to the
        // same id, so the row's id stays the same.
        return "UPDATE OR ABORT `common_word` SET `id` = ?,`orders` = ?,`content` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CommonWord value) {
        bindCommonWord(stmt, value);
        // Index 4 is the WHERE id, bound after bindCommonWord has filled indexes 1 to 3.
        stmt.bindLong(4, value.getId());
      }
    };
  }

  // Bind indexes follow the column list: 1 id, 2 orders, 3 content (never null).
  private static void bindCommonWord(SupportSQLiteStatement stmt, CommonWord value) {
    stmt.bindLong(1, value.getId());
    stmt.bindLong(2, value.getOrders());
    stmt.bindString(3, value.getContent());
  }

  @Override
  public void insert(final CommonWord word) {
    // Throws when called inside a suspending Room transaction, because this blocking write would
    // run outside that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCommonWord.insert(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<CommonWord> words) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Two words with the same content in one list leave only the later one, because its insert
      // deletes the row the earlier one just wrote.
      __insertionAdapterOfCommonWord_1.insert(words);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CommonWord word) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches by id only; a word whose id matches no row deletes nothing and does not throw.
      __deletionAdapterOfCommonWord.handle(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<CommonWord> words) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCommonWord.handleMultiple(words);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CommonWord word) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // UPDATE OR ABORT: changing content to text that another row already holds throws, and the
      // transaction is rolled back.
      __updateAdapterOfCommonWord.handle(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<CommonWord> words) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the update once per word inside this single transaction, so one failing word undoes
      // the updates to all of them.
      __updateAdapterOfCommonWord.handleMultiple(words);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<List<CommonWord>> findAll() {
    final String _sql = "SELECT * FROM common_word ORDER BY orders ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs whenever common_word changes through this database.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"common_word"}, new Callable<List<CommonWord>>() {
      @Override
      public List<CommonWord> call() throws Exception {
        // The same acquired statement is reused each time this callable runs again.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getCount sizes the list up front; an empty table gives an empty list, never null.
          final List<CommonWord> _result = new ArrayList<CommonWord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(readCommonWord(_cursor));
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
  public CommonWord findById(final int id) {
    final String _sql = "SELECT * FROM common_word where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first row is read; id is the primary key, so at most one row matches, and null
      // means no such id.
      return _cursor.moveToFirst() ? readCommonWord(_cursor) : null;
    } finally {
      _cursor.close();
      // The cursor and the pooled statement are both released, even when reading throws.
      _statement.release();
    }
  }

  // Each column is found by name and the lookup throws if it is missing, so the column order of
  // SELECT * does not matter.
  private static CommonWord readCommonWord(Cursor _cursor) {
    final CommonWord _item = new CommonWord();
    _item.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
    _item.setOrders(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "orders")));
    _item.setContent(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "content")));
    return _item;
  }

  // Returns an empty list because every mapped column is read as an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
