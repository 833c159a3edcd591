/*
 * Stores one sync record per media item of a form submission in the FormSyncSubmissionMedia table.
 * Each record holds the submission id, media id, work id, attempt count, error code and message,
 * and a submitted flag. Whole-entity insert, delete and update go through adapters built once in
 * the constructor. The narrower deletes and the error and sync updates reuse shared prepared
 * statements keyed by submission id, optionally with a media id. Every write runs in its own
 * transaction that is ended in a finally block, and the reads return either the first media id of
 * a submission or all of them.
 */
package com.solrania.snapshot.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SyncFormSubmissionMediaDao_Impl implements SyncFormSubmissionMediaDao {
  /**
   * Database that supplies the transactions, statements and cursors for every method here; all
   * adapters and shared statements below are bound to it.
   */
  private final RoomDatabase __db;

  /**
   * Writes all seven columns with INSERT OR REPLACE, so a row that collides on a uniqueness
   * constraint is replaced instead of failing the insert.
   */
  private final EntityInsertionAdapter<DbSyncFormSubmissionMedia> __insertionAdapterOfDbSyncFormSubmissionMedia;

  /**
   * Deletes by form_media_ids alone; the object's submission id plays no part, so every row
   * carrying that media id is removed whatever its submission.
   */
  private final EntityDeletionOrUpdateAdapter<DbSyncFormSubmissionMedia> __deletionAdapterOfDbSyncFormSubmissionMedia;

  /**
   * Rewrites every column of the rows whose form_media_ids equals the passed object's media id.
   */
  private final EntityDeletionOrUpdateAdapter<DbSyncFormSubmissionMedia> __updateAdapterOfDbSyncFormSubmissionMedia;

  /**
   * Removes every media row of one submission.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFormSubmissionMedia;

  /**
   * Same delete, narrowed to a single submission and media id pair.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFormSubmissionMedia_1;

  /**
   * Records a failure on all media rows of a submission, leaving workId and isSubmitted untouched.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateErrorFormSubmissionMedia;

  /**
   * Records a failure on one submission and media id pair only.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateProofError;

  /**
   * Like the error update for a whole submission, but also sets workId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncMedia;

  public SyncFormSubmissionMediaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbSyncFormSubmissionMedia = new EntityInsertionAdapter<DbSyncFormSubmissionMedia>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FormSyncSubmissionMedia` (`formSubmissionId`,`form_media_ids`,`workId`,`workAttemptCount`,`errorCode`,`errorMsg`,`isSubmitted`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbSyncFormSubmissionMedia value) {
        // Each nullable string is bound as SQL NULL when absent; indices 1 to 7 follow the column
        // list of the INSERT above, so reordering either one breaks the mapping.
        if (value.getFormSubmissionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFormSubmissionId());
        }
        if (value.getFormMediaId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFormMediaId());
        }
        if (value.getWorkId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWorkId());
        }
        stmt.bindLong(4, value.getAttemptCount());
        stmt.bindLong(5, value.getErrorCode());
        if (value.getErrorMsg() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getErrorMsg());
        }
        final int _tmp;
        // The boolean is stored as an integer, 1 for true and 0 for false.
        _tmp = value.isSubmitted() ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    this.__deletionAdapterOfDbSyncFormSubmissionMedia = new EntityDeletionOrUpdateAdapter<DbSyncFormSubmissionMedia>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FormSyncSubmissionMedia` WHERE `form_media_ids` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbSyncFormSubmissionMedia value) {
        if (value.getFormMediaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFormMediaId());
        }
      }
    };
    this.__updateAdapterOfDbSyncFormSubmissionMedia = new EntityDeletionOrUpdateAdapter<DbSyncFormSubmissionMedia>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation throw, so the calling method never marks
        // its transaction successful and endTransaction rolls it back.
        return "UPDATE OR ABORT `FormSyncSubmissionMedia` SET `formSubmissionId` = ?,`form_media_ids` = ?,`workId` = ?,`workAttemptCount` = ?,`errorCode` = ?,`errorMsg` = ?,`isSubmitted` = ? WHERE `form_media_ids` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbSyncFormSubmissionMedia value) {
        if (value.getFormSubmissionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFormSubmissionId());
        }
        if (value.getFormMediaId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFormMediaId());
        }
        if (value.getWorkId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWorkId());
        }
        stmt.bindLong(4, value.getAttemptCount());
        stmt.bindLong(5, value.getErrorCode());
        if (value.getErrorMsg() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getErrorMsg());
        }
        final int _tmp;
        _tmp = value.isSubmitted() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        // Slot 8 is the WHERE key and repeats the value in slot 2, so an update cannot move a row
        // to a new media id. A null media id matches no row, because NULL = NULL is not true in
        // SQL.
        if (value.getFormMediaId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFormMediaId());
        }
      }
    };
    this.__preparedStmtOfDeleteFormSubmissionMedia = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FormSyncSubmissionMedia WHERE formSubmissionId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFormSubmissionMedia_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FormSyncSubmissionMedia WHERE formSubmissionId=? AND form_media_ids=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateErrorFormSubmissionMedia = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE FormSyncSubmissionMedia SET workAttemptCount =?, errorCode =?, errorMsg =?  WHERE formSubmissionId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProofError = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE FormSyncSubmissionMedia SET workAttemptCount =?, errorCode =?, errorMsg =?  WHERE formSubmissionId=? AND form_media_ids=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncMedia = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE FormSyncSubmissionMedia SET workAttemptCount =?, workId =?, errorCode =?, errorMsg =?  WHERE formSubmissionId=?";
        return _query;
      }
    };
  }

  @Override
  public Single<Long> insert(final DbSyncFormSubmissionMedia obj) {
    // Nothing runs until the Single is subscribed; each subscription performs one insert in its
    // own transaction and emits the id returned by insertAndReturnId.
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfDbSyncFormSubmissionMedia.insertAndReturnId(obj);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void insert(List<? extends DbSyncFormSubmissionMedia> objList) {
    // Room's guard against running this blocking method inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so an exception on any element rolls back the rows
      // already inserted in this call.
      __insertionAdapterOfDbSyncFormSubmissionMedia.insert(objList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DbSyncFormSubmissionMedia obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is discarded; a record with no matching
      // row is not an error.
      __deletionAdapterOfDbSyncFormSubmissionMedia.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<? extends DbSyncFormSubmissionMedia> objList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDbSyncFormSubmissionMedia.handleMultiple(objList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DbSyncFormSubmissionMedia obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDbSyncFormSubmissionMedia.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<? extends DbSyncFormSubmissionMedia> objList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDbSyncFormSubmissionMedia.handleMultiple(objList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFormSubmissionMedia(String formSubmissionId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement must go back through release in the finally below; while it is held,
    // later acquire calls have to build a new statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFormSubmissionMedia.acquire();
    int _argIndex = 1;
    // With a null id the WHERE clause compares against NULL, which is never true, so nothing is
    // deleted.
    if (formSubmissionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formSubmissionId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release follows endTransaction inside finally, so the statement is returned even when
      // execution throws.
      __preparedStmtOfDeleteFormSubmissionMedia.release(_stmt);
    }
  }

  @Override
  public void deleteFormSubmissionMedia(String formSubmissionId, String formMediaId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFormSubmissionMedia_1.acquire();
    int _argIndex = 1;
    if (formSubmissionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formSubmissionId);
    }
    _argIndex = 2;
    if (formMediaId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formMediaId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFormSubmissionMedia_1.release(_stmt);
    }
  }

  @Override
  public int updateErrorFormSubmissionMedia(String formSubmissionId,
      int workAttemptCount, int errorCode, String errorMsg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateErrorFormSubmissionMedia.acquire();
    // Arguments are bound in placeholder order, with the three SET values first and the submission
    // id last, which differs from the method's parameter order.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, workAttemptCount);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, errorCode);
    _argIndex = 3;
    if (errorMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorMsg);
    }
    _argIndex = 4;
    if (formSubmissionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formSubmissionId);
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, one per media row of the submission: 3 for a
      // submission with three media, 0 when the id matches nothing.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateErrorFormSubmissionMedia.release(_stmt);
    }
  }

  @Override
  public int updateProofError(String formSubmissionId, String formMediaId,
      int workAttemptCount, int errorCode, String errorMsg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProofError.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, workAttemptCount);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, errorCode);
    _argIndex = 3;
    if (errorMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorMsg);
    }
    _argIndex = 4;
    if (formSubmissionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formSubmissionId);
    }
    // Matching on both ids limits the change to one media row, unlike
    // updateErrorFormSubmissionMedia, which touches all rows of the submission.
    _argIndex = 5;
    if (formMediaId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formMediaId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProofError.release(_stmt);
    }
  }

  @Override
  public int updateSyncMedia(String formSubmissionId, String workId, int workAttemptCount,
      int errorCode, String errorMsg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncMedia.acquire();
    int _argIndex = 1;
    // workId goes into slot 2 because the SET list places it between workAttemptCount and
    // errorCode.
    _stmt.bindLong(_argIndex, workAttemptCount);
    _argIndex = 2;
    if (workId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, workId);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, errorCode);
    _argIndex = 4;
    if (errorMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorMsg);
    }
    _argIndex = 5;
    if (formSubmissionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formSubmissionId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSyncMedia.release(_stmt);
    }
  }

  @Override
  public String getMediaIDs(String formSubmissionId) {
    // Same query as getProofList, but only the first row is kept.
    final String _sql = "SELECT form_media_ids FROM FormSyncSubmissionMedia WHERE formSubmissionId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (formSubmissionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formSubmissionId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread; false leaves the cursor uncopied, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Without an ORDER BY, the first row is whichever SQLite returns first; with no matching
      // rows the result is null.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen in finally, so a read failure
      // does not leave them open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getProofList(String formSubmissionId) {
    final String _sql = "SELECT form_media_ids FROM FormSyncSubmissionMedia WHERE formSubmissionId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (formSubmissionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formSubmissionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is presized from the row count, and NULL media ids are kept as null entries, so
      // its size equals the number of matching rows; no match yields an empty list, not null.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
