/*
 * Stores and reads app configuration rows in the AppConfig table through a Room database. The
 * constructor builds three statement adapters once. They bind a DbAppConfig's five string fields
 * to insert-or-replace, delete-by-app_id and update-by-app_id statements, and each write method
 * runs its adapter inside a transaction. The single-row insert and both queries return RxJava
 * Singles, so their database work happens only when subscribed. List inserts, deletes and updates
 * run at once on the calling thread.
 */
package com.solrania.snapshot.data;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AppConfigDao_Impl implements AppConfigDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a row that conflicts on a unique key is replaced instead of failing
   * the insert.
   */
  private final EntityInsertionAdapter<DbAppConfig> __insertionAdapterOfDbAppConfig;

  /**
   * Deletes match on app_id alone, so the other fields of the object passed in play no part.
   */
  private final EntityDeletionOrUpdateAdapter<DbAppConfig> __deletionAdapterOfDbAppConfig;

  /**
   * Uses UPDATE OR ABORT, so a constraint conflict aborts the statement and raises an error rather
   * than replacing another row.
   */
  private final EntityDeletionOrUpdateAdapter<DbAppConfig> __updateAdapterOfDbAppConfig;

  public AppConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbAppConfig = new EntityInsertionAdapter<DbAppConfig>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AppConfig` (`app_id`,`name`,`tenantId`,`imageUrl`,`desc`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAppConfig value) {
        // Placeholders are 1-based and follow the INSERT column order: app_id, name, tenantId,
        // imageUrl, desc. Each null getter binds SQL NULL, so bindString is never handed null.
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getTenantId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTenantId());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageUrl());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
      }
    };
    this.__deletionAdapterOfDbAppConfig = new EntityDeletionOrUpdateAdapter<DbAppConfig>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AppConfig` WHERE `app_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAppConfig value) {
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
      }
    };
    this.__updateAdapterOfDbAppConfig = new EntityDeletionOrUpdateAdapter<DbAppConfig>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `AppConfig` SET `app_id` = ?,`name` = ?,`tenantId` = ?,`imageUrl` = ?,`desc` = ? WHERE `app_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAppConfig value) {
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getTenantId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTenantId());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageUrl());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        // Slot 6 fills the WHERE clause with the same app_id bound to slot 1, so the SET writes
        // back the key it matched and an update cannot move a row to a new app_id.
        if (value.getAppId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAppId());
        }
      }
    };
  }

  @Override
  public Single<Long> insert(final DbAppConfig obj) {
    // Unlike the other writes, this one is deferred: nothing touches the database until the Single
    // is subscribed, and every new subscription runs the insert again.
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the rowid SQLite assigns to the row just written.
          long _result = __insertionAdapterOfDbAppConfig.insertAndReturnId(obj);
          // Marking success before endTransaction is what commits. If the insert throws,
          // endTransaction in the finally block rolls back and the Single emits the error.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void insert(final List<? extends DbAppConfig> list) {
    // Throws before any work if this thread is inside a suspending transaction, where a blocking
    // transaction here is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes through one transaction, so an exception part way through leaves none
      // of the rows written. An empty list commits nothing.
      __insertionAdapterOfDbAppConfig.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DbAppConfig obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the count of affected rows, which is discarded here, so an object whose
      // app_id matches no row is ignored without error.
      __deletionAdapterOfDbAppConfig.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<? extends DbAppConfig> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All deletions share one transaction; items with no matching app_id are skipped silently.
      __deletionAdapterOfDbAppConfig.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DbAppConfig obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An object whose app_id matches no row updates nothing and raises no error.
      __updateAdapterOfDbAppConfig.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<? extends DbAppConfig> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDbAppConfig.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<DbAppConfig>> getAllApps() {
    // Rows come back sorted by name ascending, and SQLite places rows with a NULL name first.
    final String _sql = "SELECT `AppConfig`.`app_id` AS `app_id`, `AppConfig`.`name` AS `name`, `AppConfig`.`tenantId` AS `tenantId`, `AppConfig`.`imageUrl` AS `imageUrl`, `AppConfig`.`desc` AS `desc` FROM AppConfig ORDER BY name ASC";
    // The query takes zero arguments. The statement comes from Room's shared pool and goes back to
    // it through release in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs when the Single is subscribed, and again on each new subscription, so each
    // subscriber sees the table as it stands at that moment.
    return RxRoom.createSingle(new Callable<List<DbAppConfig>>() {
      @Override
      public List<DbAppConfig> call() throws Exception {
        // Passing false asks for the cursor as it is, without first copying it into memory.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once by alias before the loop; a missing column throws
          // IllegalArgumentException.
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
          // Presized to the row count; an empty table yields an empty list, not an error.
          final List<DbAppConfig> _result = new ArrayList<DbAppConfig>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbAppConfig _item;
            _item = new DbAppConfig();
            final String _tmpAppId;
            // getString returns null for a NULL column, and that null passes straight to the
            // setter.
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            _item.setAppId(_tmpAppId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpTenantId;
            _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
            _item.setTenantId(_tmpTenantId);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled statement only when this callable is garbage-collected, so repeated
      // subscriptions can keep reusing it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<DbAppConfig> getAppInfo(final String appId) {
    final String _sql = "SELECT `AppConfig`.`app_id` AS `app_id`, `AppConfig`.`name` AS `name`, `AppConfig`.`tenantId` AS `tenantId`, `AppConfig`.`imageUrl` AS `imageUrl`, `AppConfig`.`desc` AS `desc` FROM AppConfig WHERE app_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null appId binds NULL, and app_id=NULL is never true in SQL, so the query finds no row and
    // the Single fails as below.
    if (appId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, appId);
    }
    return RxRoom.createSingle(new Callable<DbAppConfig>() {
      @Override
      public DbAppConfig call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTenantId = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantId");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
          final DbAppConfig _result;
          // Only the first row is read; if more than one row matched, the rest are ignored.
          if(_cursor.moveToFirst()) {
            _result = new DbAppConfig();
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            _result.setAppId(_tmpAppId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpTenantId;
            _tmpTenantId = _cursor.getString(_cursorIndexOfTenantId);
            _result.setTenantId(_tmpTenantId);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _result.setImageUrl(_tmpImageUrl);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _result.setDescription(_tmpDescription);
          } else {
            _result = null;
          }
          // With no row, the Single fails with EmptyResultSetException carrying the SQL text,
          // because an RxJava Single cannot emit null.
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
}
