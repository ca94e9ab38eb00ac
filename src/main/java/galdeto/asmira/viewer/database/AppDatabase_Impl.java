/*
 * Sets up the Room database behind the single server_shortcut table. createOpenHelper wires a
 * version-1 delegate that creates or drops the table and records the identity hash. onOpen hands
 * the opened database to the base class and starts invalidation tracking on that one table.
 * clearAllTables empties it in one transaction, and serverShortcutDao hands out one lazily made
 * DAO per database instance.
 */
package galdeto.asmira.viewer.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Written to room_master_table when tables are created; on each open Room compares the stored
  // value with this one, and a mismatch fails the open.
  private static final String IDENTITY_HASH = "server_shortcut_v1";

  private volatile ServerShortcutDao _serverShortcutDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // One column per ServerShortcut field; password is @Ignore and not stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `server_shortcut` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT, `server_host` TEXT, `port` INTEGER NOT NULL, `nickname` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed primary key keeps a single hash row however often this
        // runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[] {IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `server_shortcut`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "server_shortcut");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, so callers must run this on a background executor.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `server_shortcut`");
      super.setTransactionSuccessful();
    } finally {
      // If setTransactionSuccessful was not reached, ending the transaction rolls the delete back.
      super.endTransaction();
    }
  }

  @Override
  public ServerShortcutDao serverShortcutDao() {
    // The volatile field lets later calls skip the lock; the second check stops two threads that
    // both saw null from each making a DAO.
    if (_serverShortcutDao == null) {
      synchronized (this) {
        if (_serverShortcutDao == null) {
          _serverShortcutDao = new ServerShortcutDao_Impl(this);
        }
      }
    }
    return _serverShortcutDao;
  }
}
