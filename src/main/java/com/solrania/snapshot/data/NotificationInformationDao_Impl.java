/*
 * Maps rows of the NotificationInformation table (key, type and blob strings) to and from
 * DbNotificationInformation objects. The constructor builds reusable insert, delete and update
 * statements tied to the shared RoomDatabase, and each write wraps its statement in a transaction
 * that commits only if setTransactionSuccessful runs before endTransaction, so an exception rolls
 * the write back. All writes except the Single-returning insert run at once on the caller's
 * thread. Reads bind their arguments when called but only query when the returned Single is
 * subscribed, filling one object per cursor row through its setters.
 */
package com.solrania.snapshot.data;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class NotificationInformationDao_Impl implements NotificationInformationDao {
  private final RoomDatabase db;

  /**
   * Writes all three columns; INSERT OR REPLACE means a row that breaks a uniqueness constraint is
   * deleted and replaced instead of failing the insert.
   */
  private final EntityInsertionAdapter<DbNotificationInformation> insertionAdapter;

  /**
   * Deletes by key alone, so the type and blob of the object passed in play no part in which row
   * goes.
   */
  private final EntityDeletionOrUpdateAdapter<DbNotificationInformation> deletionAdapter;

  /**
   * Only this adapter's update binds the key twice, once for SET and once for WHERE.
   */
  private final EntityDeletionOrUpdateAdapter<DbNotificationInformation> updateAdapter;

  /**
   * A single delete-by-key statement that deleteById borrows with acquire and hands back with
   * release, so it is not rebuilt on each call.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  public NotificationInformationDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<DbNotificationInformation>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `NotificationInformation` (`key`,`type`,`blob`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbNotificationInformation value) {
        // A null key is bound as SQL NULL instead of calling bindString.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getBlob() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBlob());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DbNotificationInformation>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `NotificationInformation` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbNotificationInformation value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DbNotificationInformation>(db) {
      @Override
      public String createQuery() {
        // SET and WHERE both take the object's own key, so an update cannot rename a row; it only
        // rewrites type and blob of the row already holding that key, and matches nothing if no
        // row has it.
        return "UPDATE OR ABORT `NotificationInformation` SET `key` = ?,`type` = ?,`blob` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbNotificationInformation value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getBlob() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBlob());
        }
        // Parameter 4 is the WHERE key and repeats parameter 1.
        if (value.getKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKey());
        }
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM NotificationInformation WHERE key=?";
        return query;
      }
    };
  }

  @Override
  public Single<Long> insert(final DbNotificationInformation obj) {
    // Nothing touches the database until subscription, and every subscription opens its own
    // transaction and inserts again, emitting the new row id.
    return Single.fromCallable(new Callable<Long>() {
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          long _result = insertionAdapter.insertAndReturnId(obj);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    });
  }

  @Override
  public void insert(List<? extends DbNotificationInformation> objs) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The whole list shares one transaction, so if any row throws, none of the list is kept.
      insertionAdapter.insert(objs);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertObject(DbNotificationInformation obs) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapter.insert(obs);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(DbNotificationInformation obj) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle returns the count of rows removed, which is dropped here, so deleting an object
      // whose key is absent passes silently.
      deletionAdapter.handle(obj);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(List<? extends DbNotificationInformation> objs) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      deletionAdapter.handleMultiple(objs);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(DbNotificationInformation obj) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      updateAdapter.handle(obj);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(List<? extends DbNotificationInformation> obj) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      updateAdapter.handleMultiple(obj);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteById(String key) {
    db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts and released in the finally block after
    // endTransaction, so it is handed back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    // A null key binds NULL, and key=NULL is never true in SQL, so this deletes nothing.
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public Single<DbNotificationInformation> getNotificationInfo(String key, String type) {
    // Type is compared with LIKE, so it acts as a pattern where % and _ are wildcards and ASCII
    // letters match regardless of case; for example "alert%" matches both "alert" and "alert_high"
    // under the same key.
    final String _sql = "SELECT `NotificationInformation`.`key` AS `key`, `NotificationInformation`.`type` AS `type`, `NotificationInformation`.`blob` AS `blob` FROM NotificationInformation WHERE type LIKE ? AND key=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Indexes follow the order of the placeholders in the SQL, so type is parameter 1 and key
    // parameter 2, the reverse of the method's arguments.
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // The bound statement is reused by every subscription to this Single and only released in
    // finalize, when the callable is garbage collected.
    return RxRoom.createSingle(new Callable<DbNotificationInformation>() {
      @Override
      public DbNotificationInformation call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
          final DbNotificationInformation _result;
          // Only the first row is read; if the pattern matches several rows for the key, the rest
          // are skipped.
          if(_cursor.moveToFirst()) {
            _result = new DbNotificationInformation();
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            _result.setKey(_tmpKey);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _result.setType(_tmpType);
            final String _tmpBlob;
            _tmpBlob = _cursor.getString(_cursorIndexOfBlob);
            _result.setBlob(_tmpBlob);
          } else {
            _result = null;
          }
          // An empty result becomes EmptyResultSetException, so the Single ends in error rather
          // than emitting null.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<DbNotificationInformation>> getNotificationsInfo(String type) {
    // Exact equality here, unlike the LIKE in getNotificationInfo; a null type matches no rows and
    // the Single emits an empty list.
    final String _sql = "SELECT `NotificationInformation`.`key` AS `key`, `NotificationInformation`.`type` AS `type`, `NotificationInformation`.`blob` AS `blob` FROM NotificationInformation WHERE type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    return RxRoom.createSingle(new Callable<List<DbNotificationInformation>>() {
      @Override
      public List<DbNotificationInformation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
          // The list is sized up front from the cursor's row count.
          final List<DbNotificationInformation> _result = new ArrayList<DbNotificationInformation>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbNotificationInformation _item;
            _item = new DbNotificationInformation();
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfKey);
            _item.setKey(_tmpKey);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
            final String _tmpBlob;
            _tmpBlob = _cursor.getString(_cursorIndexOfBlob);
            _item.setBlob(_tmpBlob);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
