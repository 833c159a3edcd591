/*
 * Stores and reads rows of the SQLite `Form` table through Room. The constructor builds one
 * insert, one delete and one update adapter for DbForm, plus a shared bulk-delete statement. Each
 * write method wraps its adapter call in a transaction that commits only if
 * setTransactionSuccessful is reached; otherwise endTransaction rolls it back. Each read method
 * binds its arguments first and defers cursor reading to a Callable run by LiveData, Flowable,
 * Single or Maybe, except getFormName, which reads at once. The LiveData and Flowable reads re-run
 * whenever `Form` changes, and the two join queries build FormSchemaVO rows from `Form` plus
 * `FormSchema`.
 */
package com.solrania.snapshot.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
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

import com.solrania.snapshot.form.model.FormSchemaVO;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FormsDao_Impl implements FormsDao {
  // Shared database handle. Every adapter, statement, query and transaction in this class runs
  // through it.
  private final RoomDatabase __db;

  // Upsert adapter. INSERT OR REPLACE means a row that clashes on a unique key is removed and
  // replaced rather than making the insert fail.
  private final EntityInsertionAdapter<DbForm> __insertionAdapterOfDbForm;

  // Deletes by `formId` only. No other DbForm field affects which row is removed.
  private final EntityDeletionOrUpdateAdapter<DbForm> __deletionAdapterOfDbForm;

  // Update adapter. UPDATE OR ABORT aborts the statement on a constraint conflict, and the
  // exception then rolls back the surrounding transaction.
  private final EntityDeletionOrUpdateAdapter<DbForm> __updateAdapterOfDbForm;

  // One compiled delete-by-appId statement, reused across calls. deleteForms must acquire it and
  // release it every time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteForms;

  public FormsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbForm = new EntityInsertionAdapter<DbForm>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indices below: `formId` is 1, and so on up to
        // `maximumMediaProof` at 15. Adding or reordering a column means changing both lists
        // together.
        return "INSERT OR REPLACE INTO `Form` (`formId`,`formName`,`appId`,`formSchemaId`,`accessibleToAll`,`createdBy`,`createdOn`,`sourceDomainId`,`updatedBy`,`updatedOn`,`status`,`ocrSupported`,`cameraOnlyOCR`,`minimumMediaProof`,`maximumMediaProof`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbForm value) {
        // A nullable String goes through bindNull when it is null, so the column stores SQL NULL
        // instead of failing in bindString. The same pattern repeats for every String column.
        if (value.getFormId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFormId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppId());
        }
        if (value.getFormSchemaId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFormSchemaId());
        }
        final int _tmp;
        // Booleans are stored as integers 1 or 0. The readers below turn any nonzero value back
        // into true.
        _tmp = value.getAccessibleToAll() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getCreatedBy() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreatedBy());
        }
        if (value.getCreatedOn() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreatedOn());
        }
        // sourceDomainId is a boxed Integer, so null is stored as NULL and other values are
        // unboxed into bindLong.
        if (value.getSourceDomainId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSourceDomainId());
        }
        if (value.getUpdatedBy() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUpdatedBy());
        }
        if (value.getUpdatedOn() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUpdatedOn());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStatus());
        }
        final int _tmp_1;
        _tmp_1 = value.getOcrSupported() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getCameraOnlyOCR() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        // The proof bounds are bound as plain numbers with no null branch, so they are always
        // stored as integers.
        stmt.bindLong(14, value.getMinProof());
        stmt.bindLong(15, value.getMaxProof());
      }
    };
    this.__deletionAdapterOfDbForm = new EntityDeletionOrUpdateAdapter<DbForm>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Form` WHERE `formId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbForm value) {
        // A null formId binds NULL, and `formId = NULL` is never true in SQL, so deleting such an
        // object removes nothing.
        if (value.getFormId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFormId());
        }
      }
    };
    this.__updateAdapterOfDbForm = new EntityDeletionOrUpdateAdapter<DbForm>(__db) {
      @Override
      public String createQuery() {
        // There are 16 placeholders: 15 for the SET list in the same order as the insert, then one
        // for the WHERE key.
        return "UPDATE OR ABORT `Form` SET `formId` = ?,`formName` = ?,`appId` = ?,`formSchemaId` = ?,`accessibleToAll` = ?,`createdBy` = ?,`createdOn` = ?,`sourceDomainId` = ?,`updatedBy` = ?,`updatedOn` = ?,`status` = ?,`ocrSupported` = ?,`cameraOnlyOCR` = ?,`minimumMediaProof` = ?,`maximumMediaProof` = ? WHERE `formId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbForm value) {
        if (value.getFormId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFormId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppId());
        }
        if (value.getFormSchemaId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFormSchemaId());
        }
        final int _tmp;
        _tmp = value.getAccessibleToAll() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getCreatedBy() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreatedBy());
        }
        if (value.getCreatedOn() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreatedOn());
        }
        if (value.getSourceDomainId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSourceDomainId());
        }
        if (value.getUpdatedBy() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUpdatedBy());
        }
        if (value.getUpdatedOn() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUpdatedOn());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStatus());
        }
        final int _tmp_1;
        _tmp_1 = value.getOcrSupported() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getCameraOnlyOCR() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        stmt.bindLong(14, value.getMinProof());
        stmt.bindLong(15, value.getMaxProof());
        // The WHERE key reuses the object's own formId, so the row is found by the same value that
        // SET writes back and the key never changes. For example, a DbForm with formId "f1"
        // rewrites only the "f1" row, and one with no matching row changes nothing.
        if (value.getFormId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFormId());
        }
      }
    };
    this.__preparedStmtOfDeleteForms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every form of one app in a single statement.
        final String _query = "DELETE from Form WHERE appId = ?";
        return _query;
      }
    };
  }

  // Nothing is written until the Single is subscribed. The Single then emits the new row id, or an
  // error if the insert fails.
  @Override
  public Single<Long> insert(final DbForm obj) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the rowid of the inserted row. When REPLACE removed a clashing row, this is
          // the new row's id.
          long _result = __insertionAdapterOfDbForm.insertAndReturnId(obj);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Runs on both success and failure. Without the success mark set just above, the insert
          // is rolled back.
          __db.endTransaction();
        }
      }
    });
  }

  // Blocking batch insert on the caller's thread. All elements share one transaction, so a failure
  // on any of them undoes the earlier ones too.
  @Override
  public void insert(final List<? extends DbForm> list) {
    // Room's guard against making this blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbForm.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking delete, matched by formId. The affected-row count from handle is discarded.
  @Override
  public void delete(final DbForm obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDbForm.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every element by its formId in one transaction. Elements with no matching row are
  // skipped silently.
  @Override
  public void delete(final List<? extends DbForm> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDbForm.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Blocking update matched by formId. An object whose formId has no row changes nothing and
  // raises no error.
  @Override
  public void update(final DbForm obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDbForm.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates all elements in one transaction, so a conflict on any element rolls back the whole
  // batch.
  @Override
  public void update(final List<? extends DbForm> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDbForm.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteForms(final String appId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. The finally block must hand it back through release, or
    // later calls cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForms.acquire();
    int _argIndex = 1;
    // A null appId binds NULL, which matches no row under `=`, so the call deletes nothing and
    // returns 0.
    if (appId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released only after the transaction has ended, so the statement is never handed out while
      // still in use.
      __preparedStmtOfDeleteForms.release(_stmt);
    }
  }

  // Returns forms of one app that have one status, as LiveData that reloads whenever the table
  // changes while it is observed.
  @Override
  public LiveData<List<DbForm>> getForms(final String appId, final String status) {
    final String _sql = "SELECT `Form`.`formId` AS `formId`, `Form`.`formName` AS `formName`, `Form`.`appId` AS `appId`, `Form`.`formSchemaId` AS `formSchemaId`, `Form`.`accessibleToAll` AS `accessibleToAll`, `Form`.`createdBy` AS `createdBy`, `Form`.`createdOn` AS `createdOn`, `Form`.`sourceDomainId` AS `sourceDomainId`, `Form`.`updatedBy` AS `updatedBy`, `Form`.`updatedOn` AS `updatedOn`, `Form`.`status` AS `status`, `Form`.`ocrSupported` AS `ocrSupported`, `Form`.`cameraOnlyOCR` AS `cameraOnlyOCR`, `Form`.`minimumMediaProof` AS `minimumMediaProof`, `Form`.`maximumMediaProof` AS `maximumMediaProof` FROM Form WHERE status=? AND appId = ?";
    // Takes a pooled query object with room for two arguments. It is bound once here, and every
    // reload reuses these bindings.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // status fills placeholder 1 because it comes first in the SQL, even though appId is the
    // method's first parameter.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    _argIndex = 2;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // Observes the `Form` table. The false flag means the reload is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"Form"}, false, new Callable<List<DbForm>>() {
      @Override
      public List<DbForm> call() throws Exception {
        // Runs the bound query with no cancellation signal. The cursor is closed in the finally
        // block whether or not reading succeeds.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by alias once per run. Each lookup throws if the alias
          // is missing from the result.
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          final int _cursorIndexOfFormSchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSchemaId");
          final int _cursorIndexOfAccessibleToAll = CursorUtil.getColumnIndexOrThrow(_cursor, "accessibleToAll");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOn");
          final int _cursorIndexOfSourceDomainId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceDomainId");
          final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedBy");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfOcrSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "ocrSupported");
          final int _cursorIndexOfCameraOnlyOCR = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraOnlyOCR");
          final int _cursorIndexOfMinProof = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumMediaProof");
          final int _cursorIndexOfMaxProof = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumMediaProof");
          // Sized to the row count up front. An empty result yields an empty list, never null.
          final List<DbForm> _result = new ArrayList<DbForm>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbForm _item;
            _item = new DbForm();
            final String _tmpFormId;
            _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
            _item.setFormId(_tmpFormId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            _item.setAppId(_tmpAppId);
            final String _tmpFormSchemaId;
            _tmpFormSchemaId = _cursor.getString(_cursorIndexOfFormSchemaId);
            _item.setFormSchemaId(_tmpFormSchemaId);
            final boolean _tmpAccessibleToAll;
            final int _tmp;
            // Any nonzero stored value becomes true, so a stored 2 still reads as true.
            _tmp = _cursor.getInt(_cursorIndexOfAccessibleToAll);
            _tmpAccessibleToAll = _tmp != 0;
            _item.setAccessibleToAll(_tmpAccessibleToAll);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            _item.setCreatedBy(_tmpCreatedBy);
            final String _tmpCreatedOn;
            _tmpCreatedOn = _cursor.getString(_cursorIndexOfCreatedOn);
            _item.setCreatedOn(_tmpCreatedOn);
            final Integer _tmpSourceDomainId;
            // Checked first because getInt on a NULL column yields 0, which would hide the
            // difference between no value and 0.
            if (_cursor.isNull(_cursorIndexOfSourceDomainId)) {
              _tmpSourceDomainId = null;
            } else {
              _tmpSourceDomainId = _cursor.getInt(_cursorIndexOfSourceDomainId);
            }
            _item.setSourceDomainId(_tmpSourceDomainId);
            final String _tmpUpdatedBy;
            _tmpUpdatedBy = _cursor.getString(_cursorIndexOfUpdatedBy);
            _item.setUpdatedBy(_tmpUpdatedBy);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            _item.setUpdatedOn(_tmpUpdatedOn);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final boolean _tmpOcrSupported;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOcrSupported);
            _tmpOcrSupported = _tmp_1 != 0;
            _item.setOcrSupported(_tmpOcrSupported);
            final boolean _tmpCameraOnlyOCR;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfCameraOnlyOCR);
            _tmpCameraOnlyOCR = _tmp_2 != 0;
            _item.setCameraOnlyOCR(_tmpCameraOnlyOCR);
            final int _tmpMinProof;
            // No null check here, so a NULL in this column would be read as 0.
            _tmpMinProof = _cursor.getInt(_cursorIndexOfMinProof);
            _item.setMinProof(_tmpMinProof);
            final int _tmpMaxProof;
            _tmpMaxProof = _cursor.getInt(_cursorIndexOfMaxProof);
            _item.setMaxProof(_tmpMaxProof);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query must stay bound while the LiveData can still reload, so it goes back to the pool
      // only when this Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Counts all forms of one app, emitted once per subscription.
  @Override
  public Single<Integer> getFormsCount(final String appId) {
    // COUNT() with no argument counts rows, just like COUNT(*).
    final String _sql = "SELECT COUNT() FROM Form WHERE appId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // Runs the Callable on subscription. A thrown exception reaches the subscriber as an error.
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate count always returns exactly one non-NULL row. No matches give 0 rather
          // than the empty-result error below, so that error is reached only if the cursor yields
          // no row or a NULL value.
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
          if(_result == null) {
            // Single cannot emit null, so a missing value becomes an error that carries the SQL
            // text.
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

  // Blocking lookup on the caller's thread. Returns null when no row matches or when the stored
  // name is NULL.
  @Override
  public String getFormName(final String formId, final String appId) {
    final String _sql = "SELECT formName FROM Form WHERE formId = ? AND appId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (formId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formId);
    }
    _argIndex = 2;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // The guard runs after binding but before any database access.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // Only the first row is read. If several rows match, the choice depends on SQLite's row
        // order, because the query has no ORDER BY.
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released at once, because this query is never re-run.
      _statement.release();
    }
  }

  // Searches an app's forms by name and emits a fresh list each time `Form` changes.
  @Override
  public Flowable<List<DbForm>> searchForms(final String appId, final String pattern) {
    // The pattern is passed through unchanged, so the caller must supply any wildcards. For
    // example, "%tax%" matches names containing "tax", while "tax" matches only the exact name;
    // SQLite LIKE ignores ASCII case by default.
    final String _sql = "SELECT `Form`.`formId` AS `formId`, `Form`.`formName` AS `formName`, `Form`.`appId` AS `appId`, `Form`.`formSchemaId` AS `formSchemaId`, `Form`.`accessibleToAll` AS `accessibleToAll`, `Form`.`createdBy` AS `createdBy`, `Form`.`createdOn` AS `createdOn`, `Form`.`sourceDomainId` AS `sourceDomainId`, `Form`.`updatedBy` AS `updatedBy`, `Form`.`updatedOn` AS `updatedOn`, `Form`.`status` AS `status`, `Form`.`ocrSupported` AS `ocrSupported`, `Form`.`cameraOnlyOCR` AS `cameraOnlyOCR`, `Form`.`minimumMediaProof` AS `minimumMediaProof`, `Form`.`maximumMediaProof` AS `maximumMediaProof` FROM Form WHERE appId = ? AND formName LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    _argIndex = 2;
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pattern);
    }
    // Emits once on subscription and again after each invalidation of `Form`, re-running the same
    // bound query.
    return RxRoom.createFlowable(__db, false, new String[] {"Form"}, new Callable<List<DbForm>>() {
      @Override
      public List<DbForm> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          final int _cursorIndexOfFormSchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSchemaId");
          final int _cursorIndexOfAccessibleToAll = CursorUtil.getColumnIndexOrThrow(_cursor, "accessibleToAll");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOn");
          final int _cursorIndexOfSourceDomainId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceDomainId");
          final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedBy");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfOcrSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "ocrSupported");
          final int _cursorIndexOfCameraOnlyOCR = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraOnlyOCR");
          final int _cursorIndexOfMinProof = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumMediaProof");
          final int _cursorIndexOfMaxProof = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumMediaProof");
          final List<DbForm> _result = new ArrayList<DbForm>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbForm _item;
            _item = new DbForm();
            final String _tmpFormId;
            _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
            _item.setFormId(_tmpFormId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            _item.setAppId(_tmpAppId);
            final String _tmpFormSchemaId;
            _tmpFormSchemaId = _cursor.getString(_cursorIndexOfFormSchemaId);
            _item.setFormSchemaId(_tmpFormSchemaId);
            final boolean _tmpAccessibleToAll;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAccessibleToAll);
            _tmpAccessibleToAll = _tmp != 0;
            _item.setAccessibleToAll(_tmpAccessibleToAll);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            _item.setCreatedBy(_tmpCreatedBy);
            final String _tmpCreatedOn;
            _tmpCreatedOn = _cursor.getString(_cursorIndexOfCreatedOn);
            _item.setCreatedOn(_tmpCreatedOn);
            final Integer _tmpSourceDomainId;
            if (_cursor.isNull(_cursorIndexOfSourceDomainId)) {
              _tmpSourceDomainId = null;
            } else {
              _tmpSourceDomainId = _cursor.getInt(_cursorIndexOfSourceDomainId);
            }
            _item.setSourceDomainId(_tmpSourceDomainId);
            final String _tmpUpdatedBy;
            _tmpUpdatedBy = _cursor.getString(_cursorIndexOfUpdatedBy);
            _item.setUpdatedBy(_tmpUpdatedBy);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            _item.setUpdatedOn(_tmpUpdatedOn);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final boolean _tmpOcrSupported;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOcrSupported);
            _tmpOcrSupported = _tmp_1 != 0;
            _item.setOcrSupported(_tmpOcrSupported);
            final boolean _tmpCameraOnlyOCR;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfCameraOnlyOCR);
            _tmpCameraOnlyOCR = _tmp_2 != 0;
            _item.setCameraOnlyOCR(_tmpCameraOnlyOCR);
            final int _tmpMinProof;
            _tmpMinProof = _cursor.getInt(_cursorIndexOfMinProof);
            _item.setMinProof(_tmpMinProof);
            final int _tmpMaxProof;
            _tmpMaxProof = _cursor.getInt(_cursorIndexOfMaxProof);
            _item.setMaxProof(_tmpMaxProof);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released only when the Callable is collected, since the Flowable may re-run the query for
      // as long as it lives.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Joins one form with one schema and returns one FormSchemaVO per joined row.
  @Override
  public Maybe<List<FormSchemaVO>> getFormSchemaData(final String appId, final String formId,
      final String formSchemaId) {
    // The join links the form's formSchemaId to the schema row, and the WHERE clause also pins
    // that schema id. The aliases formMinProof and formMaxProof must match the names looked up
    // below.
    final String _sql = "SELECT A.formId as formId, A.formName as formName, A.ocrSupported as ocrSupported, A.cameraOnlyOCR as cameraOnlyOCR, B.formSchema as formSchema, B.formSchemaId as formSchemaId, A.minimumMediaProof as formMinProof, A.maximumMediaProof as formMaxProof FROM Form A INNER JOIN FormSchema B ON A.formSchemaId =  B.formSchemaId WHERE A.appId =? AND A.formId =? AND B.formSchemaId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    _argIndex = 2;
    if (formId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formId);
    }
    _argIndex = 3;
    if (formSchemaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formSchemaId);
    }
    // Not tied to table changes, so each subscription runs the query once. The list is never null,
    // so the Maybe succeeds, possibly with an empty list, or fails; it never completes empty.
    return Maybe.fromCallable(new Callable<List<FormSchemaVO>>() {
      @Override
      public List<FormSchemaVO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
          final int _cursorIndexOfOcrSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "ocrSupported");
          final int _cursorIndexOfCameraOnlyOCR = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraOnlyOCR");
          final int _cursorIndexOfFormSchema = CursorUtil.getColumnIndexOrThrow(_cursor, "formSchema");
          final int _cursorIndexOfFormSchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSchemaId");
          final int _cursorIndexOfFormMinProof = CursorUtil.getColumnIndexOrThrow(_cursor, "formMinProof");
          final int _cursorIndexOfFormMaxProof = CursorUtil.getColumnIndexOrThrow(_cursor, "formMaxProof");
          final List<FormSchemaVO> _result = new ArrayList<FormSchemaVO>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FormSchemaVO _item;
            final String _tmpFormId;
            _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
            final String _tmpFormName;
            _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
            final boolean _tmpOcrSupported;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOcrSupported);
            _tmpOcrSupported = _tmp != 0;
            final boolean _tmpCameraOnlyOCR;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCameraOnlyOCR);
            _tmpCameraOnlyOCR = _tmp_1 != 0;
            final String _tmpFormSchema;
            _tmpFormSchema = _cursor.getString(_cursorIndexOfFormSchema);
            final String _tmpFormSchemaId;
            _tmpFormSchemaId = _cursor.getString(_cursorIndexOfFormSchemaId);
            final int _tmpFormMinProof;
            _tmpFormMinProof = _cursor.getInt(_cursorIndexOfFormMinProof);
            final int _tmpFormMaxProof;
            _tmpFormMaxProof = _cursor.getInt(_cursorIndexOfFormMaxProof);
            // The constructor takes the values in this positional order, so the reads above must
            // stay aligned with it.
            _item = new FormSchemaVO(_tmpFormId,_tmpFormName,_tmpOcrSupported,_tmpCameraOnlyOCR,_tmpFormSchema,_tmpFormSchemaId,_tmpFormMinProof,_tmpFormMaxProof);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Re-subscribing re-runs the same bound query, so the query is returned to the pool only
      // when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Like getFormSchemaData, but without a schema id to filter on.
  @Override
  public Maybe<List<FormSchemaVO>> getFormData(final String appId, final String formId) {
    // The join is on formId rather than formSchemaId. The form's own formSchemaId is ignored, and
    // every `FormSchema` row with this formId gives one entry. For example, two such schema rows
    // yield a two-element list.
    final String _sql = "SELECT A.formId as formId, A.formName as formName, A.ocrSupported as ocrSupported, A.cameraOnlyOCR as cameraOnlyOCR, B.formSchema as formSchema, B.formSchemaId as formSchemaId, A.minimumMediaProof as formMinProof, A.maximumMediaProof as formMaxProof FROM Form A INNER JOIN FormSchema B ON A.formId =  B.formId WHERE A.appId =? AND A.formId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    _argIndex = 2;
    if (formId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formId);
    }
    return Maybe.fromCallable(new Callable<List<FormSchemaVO>>() {
      @Override
      public List<FormSchemaVO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
          final int _cursorIndexOfOcrSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "ocrSupported");
          final int _cursorIndexOfCameraOnlyOCR = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraOnlyOCR");
          final int _cursorIndexOfFormSchema = CursorUtil.getColumnIndexOrThrow(_cursor, "formSchema");
          final int _cursorIndexOfFormSchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSchemaId");
          final int _cursorIndexOfFormMinProof = CursorUtil.getColumnIndexOrThrow(_cursor, "formMinProof");
          final int _cursorIndexOfFormMaxProof = CursorUtil.getColumnIndexOrThrow(_cursor, "formMaxProof");
          final List<FormSchemaVO> _result = new ArrayList<FormSchemaVO>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FormSchemaVO _item;
            final String _tmpFormId;
            _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
            final String _tmpFormName;
            _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
            final boolean _tmpOcrSupported;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOcrSupported);
            _tmpOcrSupported = _tmp != 0;
            final boolean _tmpCameraOnlyOCR;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCameraOnlyOCR);
            _tmpCameraOnlyOCR = _tmp_1 != 0;
            final String _tmpFormSchema;
            _tmpFormSchema = _cursor.getString(_cursorIndexOfFormSchema);
            final String _tmpFormSchemaId;
            _tmpFormSchemaId = _cursor.getString(_cursorIndexOfFormSchemaId);
            final int _tmpFormMinProof;
            _tmpFormMinProof = _cursor.getInt(_cursorIndexOfFormMinProof);
            final int _tmpFormMaxProof;
            _tmpFormMaxProof = _cursor.getInt(_cursorIndexOfFormMaxProof);
            // Every entry repeats the same form fields and differs only in the schema columns.
            _item = new FormSchemaVO(_tmpFormId,_tmpFormName,_tmpOcrSupported,_tmpCameraOnlyOCR,_tmpFormSchema,_tmpFormSchemaId,_tmpFormMinProof,_tmpFormMaxProof);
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

  // Counts the rows whose formId and appId both match, giving 0 when none match. A null argument
  // binds NULL, which matches no row.
  @Override
  public Single<Integer> formsCount(final String formId, final String appId) {
    // COUNT(formId) skips rows whose formId is NULL, unlike the COUNT() used in getFormsCount.
    final String _sql = "SELECT COUNT(formId) FROM Form WHERE formId = ? AND appId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (formId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formId);
    }
    _argIndex = 2;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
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
          // This is reached only if the cursor has no row or a NULL count, since an aggregate
          // count over zero rows still returns 0.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Runs when the Callable is collected and returns the query to the pool, because each
      // subscription may still need it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
