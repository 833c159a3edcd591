/*
 * Stores and reads TaskConfig rows, each holding an id, an app_id and a config string.
 * Whole-entity insert, delete and update use adapters created in the constructor and keyed by id,
 * while deleteTaskConfigs clears every row for one app_id through a shared prepared statement.
 * Each write is wrapped in its own transaction. getTaskConfigs reads synchronously, while
 * getTaskConfig returns a Single that queries when subscribed and fails when no row matches.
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

public final class TaskConfigDao_Impl implements TaskConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DbTaskConfig> __insertionAdapterOfDbTaskConfig;

  private final EntityDeletionOrUpdateAdapter<DbTaskConfig> __deletionAdapterOfDbTaskConfig;

  private final EntityDeletionOrUpdateAdapter<DbTaskConfig> __updateAdapterOfDbTaskConfig;

  /**
   * Deletes by app_id, so one call can remove many configs.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTaskConfigs;

  public TaskConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE replaces a conflicting row instead of failing the insert.
    this.__insertionAdapterOfDbTaskConfig = new EntityInsertionAdapter<DbTaskConfig>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TaskConfig` (`id`,`app_id`,`config`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTaskConfig value) {
        // A null Long id is bound as SQL NULL rather than 0.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppId());
        }
        if (value.getConfig() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getConfig());
        }
      }
    };
    this.__deletionAdapterOfDbTaskConfig = new EntityDeletionOrUpdateAdapter<DbTaskConfig>(__db) {
      @Override
      public String createQuery() {
        // Deletion needs only the id; a null id deletes nothing, because comparing with NULL is
        // never true.
        return "DELETE FROM `TaskConfig` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTaskConfig value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfDbTaskConfig = new EntityDeletionOrUpdateAdapter<DbTaskConfig>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `TaskConfig` SET `id` = ?,`app_id` = ?,`config` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTaskConfig value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppId());
        }
        if (value.getConfig() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getConfig());
        }
        // Slot 4 is the WHERE key and equals slot 1, so an update rewrites app_id and config of
        // the row with this id but never changes the id itself.
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteTaskConfigs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TaskConfig where app_id=?";
        return _query;
      }
    };
  }

  @Override
  public Single<Long> insert(final DbTaskConfig obj) {
    // Deferred until subscription; each subscription performs one insert in a transaction and
    // emits the id from insertAndReturnId.
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfDbTaskConfig.insertAndReturnId(obj);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void insert(List<? extends DbTaskConfig> objList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the list, so a failure on any element rolls back the rows inserted
      // before it.
      __insertionAdapterOfDbTaskConfig.insert(objList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DbTaskConfig obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows are matched by id; an object with no stored row just deletes nothing, without an
      // error.
      __deletionAdapterOfDbTaskConfig.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<? extends DbTaskConfig> objList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDbTaskConfig.handleMultiple(objList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DbTaskConfig obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An object whose id matches no row updates nothing and raises no error.
      __updateAdapterOfDbTaskConfig.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<? extends DbTaskConfig> objList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDbTaskConfig.handleMultiple(objList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTaskConfigs(String appId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTaskConfigs.acquire();
    int _argIndex = 1;
    // A null appId matches no row, so nothing is deleted.
    if (appId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The statement is released after the transaction ends, even when the delete throws.
      __db.endTransaction();
      __preparedStmtOfDeleteTaskConfigs.release(_stmt);
    }
  }

  @Override
  public List<DbTaskConfig> getTaskConfigs() {
    final String _sql = "SELECT `TaskConfig`.`id` AS `id`, `TaskConfig`.`app_id` AS `app_id`, `TaskConfig`.`config` AS `config` FROM TaskConfig";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once, before the loop, from the aliases in the SELECT, and
      // an absent column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
      // An empty table yields an empty list, not null.
      final List<DbTaskConfig> _result = new ArrayList<DbTaskConfig>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbTaskConfig _item;
        _item = new DbTaskConfig();
        final Long _tmpId;
        // isNull is checked first because getLong would turn a NULL id into 0; the nullable Long
        // keeps it as null instead.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final String _tmpConfig;
        _tmpConfig = _cursor.getString(_cursorIndexOfConfig);
        _item.setConfig(_tmpConfig);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<DbTaskConfig> getTaskConfig(long id) {
    final String _sql = "SELECT `TaskConfig`.`id` AS `id`, `TaskConfig`.`app_id` AS `app_id`, `TaskConfig`.`config` AS `config` FROM TaskConfig where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once, here; every later subscription reuses this bound statement.
    _statement.bindLong(_argIndex, id);
    // RxRoom.createSingle runs the callable on each subscription, so the query repeats every time
    // the Single is subscribed.
    return RxRoom.createSingle(new Callable<DbTaskConfig>() {
      @Override
      public DbTaskConfig call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final DbTaskConfig _result;
          // Only the first row is read; if the id matches nothing, the Single fails with
          // EmptyResultSetException carrying the SQL text instead of emitting null.
          if(_cursor.moveToFirst()) {
            _result = new DbTaskConfig();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            _result.setAppId(_tmpAppId);
            final String _tmpConfig;
            _tmpConfig = _cursor.getString(_cursorIndexOfConfig);
            _result.setConfig(_tmpConfig);
          } else {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays bound so a later subscription can
          // run the query again.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is released only when this callable is garbage-collected, which is
        // why release is not in the finally above.
        _statement.release();
      }
    });
  }
}
