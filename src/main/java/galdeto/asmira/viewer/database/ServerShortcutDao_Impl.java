/*
 * Implements ServerShortcutDao on a RoomDatabase by binding ServerShortcut fields to prepared SQL.
 * The constructor builds one insert adapter and one delete adapter, which insertShortcut and
 * delete reuse, and each of those calls runs in its own transaction. getAll copies every cursor
 * row into a new ServerShortcut. The password field is never written or read, so it is lost after
 * a round trip through the table.
 */
package galdeto.asmira.viewer.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServerShortcutDao_Impl implements ServerShortcutDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ServerShortcut> __insertionAdapterOfServerShortcut;

  private final EntityDeletionOrUpdateAdapter<ServerShortcut> __deletionAdapterOfServerShortcut;

  public ServerShortcutDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfServerShortcut = new EntityInsertionAdapter<ServerShortcut>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so SQLite assigns a fresh key. Any other uid is
        // inserted as given, and INSERT OR ABORT fails the statement if that uid already exists.
        return "INSERT OR ABORT INTO `server_shortcut` (`uid`,`username`,`server_host`,`port`,`nickname`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerShortcut value) {
        // Parameter positions follow the column list above: 1 uid, 2 username, 3 server_host, 4
        // port, 5 nickname. Null strings are bound as SQL NULL.
        stmt.bindLong(1, value.uid);
        if (value.username == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.username);
        }
        if (value.serverHost == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.serverHost);
        }
        stmt.bindLong(4, value.port);
        if (value.nickname == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.nickname);
        }
      }
    };
    this.__deletionAdapterOfServerShortcut = new EntityDeletionOrUpdateAdapter<ServerShortcut>(__db) {
      @Override
      public String createQuery() {
        // Only uid is matched, so the other fields of the passed object do not affect which row is
        // removed.
        return "DELETE FROM `server_shortcut` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ServerShortcut value) {
        stmt.bindLong(1, value.uid);
      }
    };
  }

  @Override
  public long insertShortcut(final ServerShortcut shortcut) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the new row, which for an integer primary key is the assigned
      // uid.
      final long _result = __insertionAdapterOfServerShortcut.insertAndReturnId(shortcut);
      // Reached only if the insert did not throw. Without this call, endTransaction rolls the
      // insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ServerShortcut shortcut) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfServerShortcut.handle(shortcut);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ServerShortcut> getAll() {
    final String _sql = "SELECT * FROM server_shortcut";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up once by name, and a missing column throws instead of
      // relying on the column order of SELECT *.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfServerHost = CursorUtil.getColumnIndexOrThrow(_cursor, "server_host");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      // The list is presized to the row count. An empty table yields an empty list, not null.
      final List<ServerShortcut> _result = new ArrayList<ServerShortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServerShortcut _item;
        _item = new ServerShortcut();
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _item.username = _cursor.getString(_cursorIndexOfUsername);
        _item.serverHost = _cursor.getString(_cursorIndexOfServerHost);
        _item.port = _cursor.getInt(_cursorIndexOfPort);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when reading fails: the cursor is closed and the statement acquired above is
      // handed back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
