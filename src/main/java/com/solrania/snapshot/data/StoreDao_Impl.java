/*
 * Maps rows of the Store table (kid, name and location strings) to and from DbStore objects. The
 * constructor builds insert, delete and update statements on the shared RoomDatabase, and each
 * write wraps its statement in a transaction that commits only if setTransactionSuccessful runs
 * before endTransaction, so an exception rolls the write back. Writes other than the
 * Single-returning insert run at once on the caller's thread, while getStores and count return
 * Singles that query only when subscribed.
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

@SuppressWarnings("unchecked")
public final class StoreDao_Impl implements StoreDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<DbStore> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<DbStore> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<DbStore> updateAdapter;

  public StoreDao_Impl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<DbStore>(db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces a row that breaks a uniqueness constraint instead of failing
        // the insert.
        return "INSERT OR REPLACE INTO `Store` (`kid`,`name`,`location`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbStore value) {
        if (value.getKid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocation());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DbStore>(db) {
      @Override
      public String createQuery() {
        // Rows are matched on kid alone; a null kid binds NULL, which matches no row.
        return "DELETE FROM `Store` WHERE `kid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbStore value) {
        if (value.getKid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKid());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DbStore>(db) {
      @Override
      public String createQuery() {
        // kid is bound to both SET and WHERE from the same object, so an update rewrites name and
        // location of the row with that kid and can never change the kid itself.
        return "UPDATE OR ABORT `Store` SET `kid` = ?,`name` = ?,`location` = ? WHERE `kid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbStore value) {
        if (value.getKid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKid());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocation());
        }
        if (value.getKid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKid());
        }
      }
    };
  }

  @Override
  public Single<Long> insert(final DbStore obj) {
    // Deferred until subscription; each subscription runs a fresh transaction and inserts again,
    // emitting the row id.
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
  public void insert(List<? extends DbStore> objs) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // All rows share one transaction, so one failure discards the whole list.
      insertionAdapter.insert(objs);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(DbStore obj) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The affected-row count from handle is ignored, so deleting a store that is not present
      // raises no error.
      deletionAdapter.handle(obj);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(List<? extends DbStore> objs) {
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
  public void update(DbStore obj) {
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
  public void update(List<? extends DbStore> obj) {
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
  public Single<List<DbStore>> getStores() {
    final String _sql = "SELECT `Store`.`kid` AS `kid`, `Store`.`name` AS `name`, `Store`.`location` AS `location` FROM Store";
    // No arguments to bind; the statement is reused across subscriptions and released only in
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<DbStore>>() {
      @Override
      public List<DbStore> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfKid = CursorUtil.getColumnIndexOrThrow(_cursor, "kid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          // Presized from the cursor's row count; an empty table yields an empty list, not an
          // error.
          final List<DbStore> _result = new ArrayList<DbStore>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbStore _item;
            _item = new DbStore();
            final String _tmpKid;
            _tmpKid = _cursor.getString(_cursorIndexOfKid);
            _item.setKid(_tmpKid);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            _item.setLocation(_tmpLocation);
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

  @Override
  public Single<Integer> count() {
    // COUNT(kid) counts only rows whose kid is not null.
    final String _sql = "SELECT COUNT(kid) FROM Store";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate query always returns one row, so an empty table reads as 0 here and the
          // Single emits 0.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // Only reached with no row or a null count, and then the Single fails with
          // EmptyResultSetException instead of emitting null.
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
