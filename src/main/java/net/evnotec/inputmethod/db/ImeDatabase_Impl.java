/*
 * Creates and opens the SQLite file that holds the clipboard and common_word tables at schema
 * version 2. createOpenHelper passes a delegate that the open helper calls to create tables in a
 * new file, drop them on a destructive migration, check the schema after a migration and start
 * change tracking on open. The invalidation tracker watches both tables, so observable queries
 * such as the common-word Flow run again after writes. Each DAO is built lazily with
 * double-checked locking and then shared by every caller of the same database object.
 */
package net.evnotec.inputmethod.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for version 2: the clipboard and common_word tables. Each DAO is created once, on
 * first use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImeDatabase_Impl extends ImeDatabase {
  // Volatile, so a thread that reads the field without the lock sees a DAO that was fully built
  // inside the synchronized block.
  private volatile ClipDataDao _clipDataDao;

  private volatile CommonWordDao _commonWordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // RoomOpenHelper compares this version with the one stored in the file; a different stored
    // version sends the open through migration, and onValidateSchema then checks the result.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `clipboard` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `clip_text` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `common_word` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `orders` INTEGER NOT NULL, `content` TEXT NOT NULL)");
        // This unique index makes the aborting single insert fail on duplicate content and lets
        // the replacing list insert overwrite the clashing row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_common_word_content` ON `common_word` (`content`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash has to equal the one passed to RoomOpenHelper below; when an
        // opened file holds a different hash, opening fails.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d1e0c3a8b7f4e2d9c6a1b0f3e8d7c2a')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `clipboard`");
        db.execSQL("DROP TABLE IF EXISTS `common_word`");
        final List<? extends Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (Callback _callback : _callbacks) {
            // Registered callbacks are told that all data has just been dropped.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Stores the open handle and sets up change tracking before any callback runs, so callback
        // code can already query and observe tables.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // After a migration, each table must match the entity exactly, indices included.
        final HashMap<String, TableInfo.Column> _columnsClipboard = new HashMap<String, TableInfo.Column>(4);
        // The arguments are the name, the type, the not-null flag, the primary-key position (1 for
        // id, 0 otherwise), the default value and the origin.
        _columnsClipboard.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClipboard.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClipboard.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // clip_text is the only nullable column, matching the nullable clipData field.
        _columnsClipboard.put("clip_text", new TableInfo.Column("clip_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClipboard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClipboard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClipboard = new TableInfo("clipboard", _columnsClipboard, _foreignKeysClipboard, _indicesClipboard);
        final TableInfo _existingClipboard = TableInfo.read(db, "clipboard");
        // Equality covers columns, foreign keys and indices; for example, a migration that leaves
        // out update_time fails here, and the message shows the expected and the found layouts.
        if (!_infoClipboard.equals(_existingClipboard)) {
          return new RoomOpenHelper.ValidationResult(false, "clipboard(net.evnotec.inputmethod.db.ClipData).\n"
                  + " Expected:\n" + _infoClipboard + "\n"
                  + " Found:\n" + _existingClipboard);
        }
        final HashMap<String, TableInfo.Column> _columnsCommonWord = new HashMap<String, TableInfo.Column>(3);
        _columnsCommonWord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonWord.put("orders", new TableInfo.Column("orders", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommonWord.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommonWord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommonWord = new HashSet<TableInfo.Index>(1);
        // The index has to exist, be unique and cover content in ascending order; a migration that
        // rebuilds common_word without it fails validation.
        _indicesCommonWord.add(new TableInfo.Index("index_common_word_content", true, Arrays.asList("content"), Arrays.asList("ASC")));
        final TableInfo _infoCommonWord = new TableInfo("common_word", _columnsCommonWord, _foreignKeysCommonWord, _indicesCommonWord);
        final TableInfo _existingCommonWord = TableInfo.read(db, "common_word");
        if (!_infoCommonWord.equals(_existingCommonWord)) {
          return new RoomOpenHelper.ValidationResult(false, "common_word(net.evnotec.inputmethod.db.CommonWord).\n"
                  + " Expected:\n" + _infoCommonWord + "\n"
                  + " Found:\n" + _existingCommonWord);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d1e0c3a8b7f4e2d9c6a1b0f3e8d7c2a", "");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper comes from the factory in the configuration, so the SQLite implementation behind
    // it is chosen there.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can react only to the tables named here; a new table that is left out of this list
    // does not trigger observable queries to run again.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "clipboard", "common_word");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes, the checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both tables are emptied in one transaction, so either both are cleared or neither is.
      _db.execSQL("DELETE FROM `clipboard`");
      _db.execSQL("DELETE FROM `common_word`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether it succeeded or not; a full WAL checkpoint copies
      // logged pages into the main file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO to the type converters it declares; CommonWordDao_Impl declares none.
    _typeConvertersMap.put(ClipDataDao.class, ClipDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CommonWordDao.class, CommonWordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // Both this set and the list below are empty: this database declares no auto-migrations and no
    // specs for them.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ClipDataDao clipDataDao() {
    // Once the DAO exists, callers take it without locking.
    if (_clipDataDao != null) {
      return _clipDataDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads that both pass the first check still build
        // only one DAO.
        if(_clipDataDao == null) {
          _clipDataDao = new ClipDataDao_Impl(this);
        }
        return _clipDataDao;
      }
    }
  }

  @Override
  public CommonWordDao commonWordDao() {
    if (_commonWordDao != null) {
      return _commonWordDao;
    } else {
      synchronized(this) {
        if(_commonWordDao == null) {
          _commonWordDao = new CommonWordDao_Impl(this);
        }
        return _commonWordDao;
      }
    }
  }
}
