/*
 * Stores and reads form submissions in the DbFormSubmission table and their media rows in
 * FormSyncSubmissionMedia through a RoomDatabase. The constructor builds one insertion adapter,
 * delete and update adapters keyed on form_submission_id, and eight reusable SQL statements. Each
 * write method binds its arguments, runs inside a transaction on __db and then releases its
 * statement. Reads either run at once on the calling thread or wrap a cursor-mapping Callable in
 * LiveData, Flowable, Single or Maybe, so the query runs only when observed. Rows map to
 * DbFormSubmission, DbSyncFormSubmissionMedia or the joined FormSubmissionListVO; the media
 * deletes and cleanForms rely on DbFormSubmission rows still existing when they run.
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

import com.solrania.snapshot.form.model.FormSubmissionListVO;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All state is final and set once in the constructor, and every adapter and statement is bound to
 * the same __db, so the methods share one database and its transaction state. The
 * unchecked-warning suppression covers the anonymous Callable and adapter subclasses below.
 */
@SuppressWarnings("unchecked")
public final class FormSubmissionDao_Impl implements FormSubmissionDao {
  /**
   * Database that owns every adapter, statement and transaction below;
   * begin/setTransactionSuccessful/endTransaction calls on it must stay paired, or a transaction
   * stays open on the thread.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE means a row that clashes with an existing key or unique column replaces the
   * old row instead of failing, so re-inserting a submission with the same form_submission_id
   * overwrites all sixteen columns.
   */
  private final EntityInsertionAdapter<DbFormSubmission> __insertionAdapterOfDbFormSubmission;

  /**
   * Matches on form_submission_id alone; every other field of the object passed in is ignored when
   * deleting.
   */
  private final EntityDeletionOrUpdateAdapter<DbFormSubmission> __deletionAdapterOfDbFormSubmission;

  /**
   * UPDATE OR ABORT throws on a constraint violation and undoes only that statement; the enclosing
   * transaction then ends without being marked successful.
   */
  private final EntityDeletionOrUpdateAdapter<DbFormSubmission> __updateAdapterOfDbFormSubmission;

  /**
   * Each SharedSQLiteStatement is compiled once and reused; every acquire in the methods below is
   * matched by a release in a finally block so the next call can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSubmissionForms;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFormSubmission;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMediaSyncDao;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAppFormSubmission;

  /**
   * Trims DbFormSubmission to its newest rows; getMediaList uses the same subquery to find the
   * media of the rows this removes.
   */
  private final SharedSQLiteStatement __preparedStmtOfCleanForms;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFormSubmissionError;

  /**
   * Resets one FormSyncSubmissionMedia row to a submitted, error-free state; it touches no
   * DbFormSubmission column.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateProofStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFormSubmissionData;

  public FormSubmissionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Adapter used by both insert overloads; its bind fills the sixteen placeholders in the order
    // the column list names them.
    this.__insertionAdapterOfDbFormSubmission = new EntityInsertionAdapter<DbFormSubmission>(__db) {
      @Override
      public String createQuery() {
        // The column list order fixes the bind positions 1–16 used below, so adding or moving a
        // column means changing this string and every bind index together.
        return "INSERT OR REPLACE INTO `DbFormSubmission` (`form_submission_id`,`appId`,`formId`,`formSchemaId`,`formName`,`entityId`,`entityName`,`createdBy`,`createdOn`,`updatedBy`,`updatedOn`,`form_submission_data`,`is_submitted`,`workId`,`error_code`,`error`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFormSubmission value) {
        // Each nullable getter is bound as SQL NULL when null, because the framework's bindString
        // rejects a null value with an exception.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppId());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFormId());
        }
        if (value.getFormSchemId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFormSchemId());
        }
        if (value.getFormName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFormName());
        }
        if (value.getEntityId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEntityId());
        }
        if (value.getEntityName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEntityName());
        }
        if (value.getCreatedBy() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCreatedBy());
        }
        // createdOn is a Long bound as an integer, while updatedOn at position 11 is bound as
        // text; queries that read createdOn back through getString get its decimal text.
        if (value.getCreatedOn() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getCreatedOn());
        }
        if (value.getUpdatedBy() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUpdatedBy());
        }
        if (value.getUpdatedOn() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdatedOn());
        }
        if (value.getFormSubmissionData() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getFormSubmissionData());
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; readers below treat
        // any nonzero value as true.
        _tmp = value.isSubmitted() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        if (value.getWorkId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getWorkId());
        }
        if (value.getErrorCode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getErrorCode());
        }
        if (value.getError() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getError());
        }
      }
    };
    // Deletion adapter used by both delete overloads; only placeholder 1, the id, is bound.
    this.__deletionAdapterOfDbFormSubmission = new EntityDeletionOrUpdateAdapter<DbFormSubmission>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DbFormSubmission` WHERE `form_submission_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFormSubmission value) {
        // A null id binds NULL, and "= NULL" matches no row in SQL, so deleting an object with no
        // id removes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Update adapter used by both update overloads; it rewrites all sixteen columns of the row
    // whose key equals the object's id.
    this.__updateAdapterOfDbFormSubmission = new EntityDeletionOrUpdateAdapter<DbFormSubmission>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `DbFormSubmission` SET `form_submission_id` = ?,`appId` = ?,`formId` = ?,`formSchemaId` = ?,`formName` = ?,`entityId` = ?,`entityName` = ?,`createdBy` = ?,`createdOn` = ?,`updatedBy` = ?,`updatedOn` = ?,`form_submission_data` = ?,`is_submitted` = ?,`workId` = ?,`error_code` = ?,`error` = ? WHERE `form_submission_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFormSubmission value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppId());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFormId());
        }
        if (value.getFormSchemId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFormSchemId());
        }
        if (value.getFormName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFormName());
        }
        if (value.getEntityId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEntityId());
        }
        if (value.getEntityName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEntityName());
        }
        if (value.getCreatedBy() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCreatedBy());
        }
        if (value.getCreatedOn() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getCreatedOn());
        }
        if (value.getUpdatedBy() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUpdatedBy());
        }
        if (value.getUpdatedOn() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUpdatedOn());
        }
        if (value.getFormSubmissionData() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getFormSubmissionData());
        }
        final int _tmp;
        _tmp = value.isSubmitted() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        if (value.getWorkId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getWorkId());
        }
        if (value.getErrorCode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getErrorCode());
        }
        if (value.getError() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getError());
        }
        // Placeholder 17 is the WHERE key and takes the same id as position 1, so for id "s1" the
        // SQL becomes SET form_submission_id='s1' … WHERE form_submission_id='s1'; the key itself
        // cannot be changed through this adapter.
        if (value.getId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getId());
        }
      }
    };
    // Placeholders are ordered data, appId, formId, id, which differs from the parameter order of
    // updateSubmissionForms; that method binds them to match this string.
    this.__preparedStmtOfUpdateSubmissionForms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE DbFormSubmission SET form_submission_data =? WHERE appId =? AND formId=? AND form_submission_id=?";
        return _query;
      }
    };
    // Deletes only when both the id and appId match, so an id belonging to another app is left in
    // place.
    this.__preparedStmtOfDeleteFormSubmission = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DbFormSubmission WHERE form_submission_id=? AND appId = ?";
        return _query;
      }
    };
    // Finds media rows through their parent submissions, so it must run before
    // deleteAppFormSubmission for the same app; once the submissions are gone this subquery
    // matches nothing and their media rows stay behind.
    this.__preparedStmtOfDeleteMediaSyncDao = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FormSyncSubmissionMedia WHERE formSubmissionId IN (SELECT form_submission_id FROM DbFormSubmission WHERE appId=?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAppFormSubmission = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every submission for one app; FormSyncSubmissionMedia rows are not touched here.
        final String _query = "DELETE FROM DbFormSubmission WHERE appId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCleanForms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps the 200 rows with the highest createdOn and deletes the rest: with 250 rows the 50
        // oldest go, with 200 or fewer nothing is deleted. SQLite sorts NULL createdOn values last
        // in DESC order, so those rows are among the first removed.
        final String _query = "DELETE FROM DbFormSubmission WHERE form_submission_id NOT IN (SELECT form_submission_id FROM DbFormSubmission ORDER BY createdOn DESC LIMIT 200)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFormSubmissionError = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Besides recording the error, clears workId to an empty string; is_submitted and
        // form_submission_data are left as they are.
        final String _query = "UPDATE DbFormSubmission SET error_code =?, error =?, workId='' WHERE form_submission_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProofStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks the media row submitted and resets errorMsg, errorCode, workAttemptCount and
        // workId in one statement; form_media_ids must equal the stored value exactly.
        final String _query = "UPDATE FormSyncSubmissionMedia SET isSubmitted =1, errorMsg ='', errorCode ='', workAttemptCount =0, workId='' WHERE formSubmissionId=? AND form_media_ids=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFormSubmissionData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks the submission submitted and empties its stored data, error text and workId;
        // error_code is not reset by this statement.
        final String _query = "UPDATE DbFormSubmission SET form_submission_data ='', is_submitted =1, error ='', workId='' WHERE form_submission_id=?";
        return _query;
      }
    };
  }

  /**
   * Nothing runs until the Single is subscribed; the insert then runs in its own transaction on
   * the subscribing thread and emits the new row id reported by SQLite.
   */
  @Override
  public Single<Long> insert(final DbFormSubmission dbFormSubmission) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // If the insert throws, setTransactionSuccessful is skipped and endTransaction in
          // finally rolls the insert back before the error reaches the subscriber.
          long _result = __insertionAdapterOfDbFormSubmission.insertAndReturnId(dbFormSubmission);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Inserts run immediately on the calling thread and all rows share one transaction, so an
   * exception on any row rolls back the rows already written by this call.
   */
  @Override
  public void insert(final List<? extends DbFormSubmission> dbFormSubmission) {
    // Room's guard against running this blocking call from the context of a suspending transaction
    // held elsewhere; it throws rather than touching the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbFormSubmission.insert(dbFormSubmission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs at once on the calling thread; a submission whose id matches no row is not an error and
   * simply deletes nothing.
   */
  @Override
  public void delete(final DbFormSubmission dbFormSubmission) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDbFormSubmission.handle(dbFormSubmission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Every object is deleted inside one transaction, so a failure part way rolls back the earlier
   * deletes from this call.
   */
  @Override
  public void delete(final List<? extends DbFormSubmission> dbFormSubmission) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDbFormSubmission.handleMultiple(dbFormSubmission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs at once on the calling thread; handle's affected-row count is discarded, so an id that
   * matches no row passes silently.
   */
  @Override
  public void update(final DbFormSubmission dbFormSubmission) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDbFormSubmission.handle(dbFormSubmission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All objects are updated in one transaction; an OR ABORT constraint failure on any row rolls
   * back the whole batch.
   */
  @Override
  public void update(final List<? extends DbFormSubmission> dbFormSubmission) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDbFormSubmission.handleMultiple(dbFormSubmission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Replaces form_submission_data for the single row matching all three keys and returns the
   * affected count, 0 when none match. Binding a null key yields "= NULL", which matches nothing,
   * so a null appId, formId or id updates no row.
   */
  @Override
  public int updateSubmissionForms(final String appId, final String formSubmissionId,
      final String formId, final String jsonData) {
    __db.assertNotSuspendingTransaction();
    // The shared statement must be released in finally; the binds below overwrite whatever the
    // previous caller left in it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSubmissionForms.acquire();
    int _argIndex = 1;
    if (jsonData == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jsonData);
    }
    _argIndex = 2;
    if (appId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, appId);
    }
    _argIndex = 3;
    if (formId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formId);
    }
    _argIndex = 4;
    if (formSubmissionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formSubmissionId);
    }
    // The transaction opens only after binding, and the finally block ends it before releasing the
    // statement, so a failing update still frees the statement for the next call.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSubmissionForms.release(_stmt);
    }
  }

  /**
   * Deletes the submission only when its id and appId both match; no count is returned, so callers
   * cannot tell whether a row existed.
   */
  @Override
  public void deleteFormSubmission(final String formSubmissionId, final String appId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFormSubmission.acquire();
    int _argIndex = 1;
    if (formSubmissionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formSubmissionId);
    }
    _argIndex = 2;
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
      __db.endTransaction();
      __preparedStmtOfDeleteFormSubmission.release(_stmt);
    }
  }

  /**
   * Removes media rows for all submissions of appId; call it before deleteAppFormSubmission,
   * because it finds those rows through DbFormSubmission.
   */
  @Override
  public void deleteMediaSyncDao(final String appId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMediaSyncDao.acquire();
    int _argIndex = 1;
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
      __db.endTransaction();
      __preparedStmtOfDeleteMediaSyncDao.release(_stmt);
    }
  }

  /**
   * Deletes every submission row of the app in one statement; a null appId matches nothing.
   */
  @Override
  public void deleteAppFormSubmission(final String appId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAppFormSubmission.acquire();
    int _argIndex = 1;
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
      __db.endTransaction();
      __preparedStmtOfDeleteAppFormSubmission.release(_stmt);
    }
  }

  /**
   * Returns how many rows the 200-row trim removed. Call getMediaList first if the media of the
   * removed rows is needed, since it selects through the same subquery and finds nothing once they
   * are gone.
   */
  @Override
  public int cleanForms() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanForms.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanForms.release(_stmt);
    }
  }

  /**
   * Records an error on one submission and returns the affected count; the parameters are bound as
   * errorCode, error, id to match the statement's placeholder order, not the parameter order.
   */
  @Override
  public int updateFormSubmissionError(final String formSubmissionId, final String errorCode,
      final String error) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFormSubmissionError.acquire();
    int _argIndex = 1;
    if (errorCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, errorCode);
    }
    _argIndex = 2;
    if (error == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, error);
    }
    _argIndex = 3;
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
      __preparedStmtOfUpdateFormSubmissionError.release(_stmt);
    }
  }

  /**
   * Returns 1 when one media row matches both values and 0 otherwise; formMediaIds is compared as
   * a whole string against a single row's form_media_ids.
   */
  @Override
  public int updateProofStatus(final String formSubmissionId, final String formMediaIds) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProofStatus.acquire();
    int _argIndex = 1;
    if (formSubmissionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formSubmissionId);
    }
    _argIndex = 2;
    if (formMediaIds == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, formMediaIds);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProofStatus.release(_stmt);
    }
  }

  /**
   * Marks one submission as submitted and returns the affected count, after which
   * getFormSubmissionSyncDB no longer lists it because it filters on is_submitted = 0.
   */
  @Override
  public int updateFormSubmissionData(final String formSubmissionId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFormSubmissionData.acquire();
    int _argIndex = 1;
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
      __preparedStmtOfUpdateFormSubmissionData.release(_stmt);
    }
  }

  /**
   * The statement is bound once here and reused on every re-run; the LiveData re-queries whenever
   * DbFormSubmission is invalidated while it is observed, and the statement is released only in
   * finalize when the Callable is collected.
   */
  @Override
  public LiveData<List<DbFormSubmission>> getFormSubmission(final String appId) {
    final String _sql = "SELECT `DbFormSubmission`.`form_submission_id` AS `form_submission_id`, `DbFormSubmission`.`appId` AS `appId`, `DbFormSubmission`.`formId` AS `formId`, `DbFormSubmission`.`formSchemaId` AS `formSchemaId`, `DbFormSubmission`.`formName` AS `formName`, `DbFormSubmission`.`entityId` AS `entityId`, `DbFormSubmission`.`entityName` AS `entityName`, `DbFormSubmission`.`createdBy` AS `createdBy`, `DbFormSubmission`.`createdOn` AS `createdOn`, `DbFormSubmission`.`updatedBy` AS `updatedBy`, `DbFormSubmission`.`updatedOn` AS `updatedOn`, `DbFormSubmission`.`form_submission_data` AS `form_submission_data`, `DbFormSubmission`.`is_submitted` AS `is_submitted`, `DbFormSubmission`.`workId` AS `workId`, `DbFormSubmission`.`error_code` AS `error_code`, `DbFormSubmission`.`error` AS `error` FROM DbFormSubmission where appId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // The false flag means the query is not wrapped in a transaction; the table array tells the
    // invalidation tracker which table changes trigger a new emission.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DbFormSubmission"}, false, new Callable<List<DbFormSubmission>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<DbFormSubmission> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by their aliases in the SELECT, and a missing alias throws
          // instead of silently reading the wrong column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "form_submission_id");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfFormSchemId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSchemaId");
          final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
          final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
          final int _cursorIndexOfEntityName = CursorUtil.getColumnIndexOrThrow(_cursor, "entityName");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOn");
          final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedBy");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfFormSubmissionData = CursorUtil.getColumnIndexOrThrow(_cursor, "form_submission_data");
          final int _cursorIndexOfSubmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_submitted");
          final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "workId");
          final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          // getCount sizes the list to the row count, so an app with no submissions yields an
          // empty list, never null.
          final List<DbFormSubmission> _result = new ArrayList<DbFormSubmission>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbFormSubmission _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item = new DbFormSubmission();
            _item.setId(_tmpId);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            _item.setAppId(_tmpAppId);
            final String _tmpFormId;
            _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
            _item.setFormId(_tmpFormId);
            final String _tmpFormSchemId;
            _tmpFormSchemId = _cursor.getString(_cursorIndexOfFormSchemId);
            _item.setFormSchemId(_tmpFormSchemId);
            final String _tmpFormName;
            _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
            _item.setFormName(_tmpFormName);
            final String _tmpEntityId;
            _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
            _item.setEntityId(_tmpEntityId);
            final String _tmpEntityName;
            _tmpEntityName = _cursor.getString(_cursorIndexOfEntityName);
            _item.setEntityName(_tmpEntityName);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            _item.setCreatedBy(_tmpCreatedBy);
            final Long _tmpCreatedOn;
            // The null check keeps a NULL createdOn as a null Long, where getLong alone would have
            // produced 0.
            if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
              _tmpCreatedOn = null;
            } else {
              _tmpCreatedOn = _cursor.getLong(_cursorIndexOfCreatedOn);
            }
            _item.setCreatedOn(_tmpCreatedOn);
            final String _tmpUpdatedBy;
            _tmpUpdatedBy = _cursor.getString(_cursorIndexOfUpdatedBy);
            _item.setUpdatedBy(_tmpUpdatedBy);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            _item.setUpdatedOn(_tmpUpdatedOn);
            final String _tmpFormSubmissionData;
            _tmpFormSubmissionData = _cursor.getString(_cursorIndexOfFormSubmissionData);
            _item.setFormSubmissionData(_tmpFormSubmissionData);
            final boolean _tmpSubmitted;
            final int _tmp;
            // Reverses the 1/0 encoding used when binding: any nonzero value becomes true.
            _tmp = _cursor.getInt(_cursorIndexOfSubmitted);
            _tmpSubmitted = _tmp != 0;
            _item.setSubmitted(_tmpSubmitted);
            final String _tmpWorkId;
            _tmpWorkId = _cursor.getString(_cursorIndexOfWorkId);
            _item.setWorkId(_tmpWorkId);
            final String _tmpErrorCode;
            _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
            _item.setErrorCode(_tmpErrorCode);
            final String _tmpError;
            _tmpError = _cursor.getString(_cursorIndexOfError);
            _item.setError(_tmpError);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Emits the submission count for appId, then a new count each time DbFormSubmission changes
   * while subscribed; for example three rows with that appId emit 3, and no rows emit 0.
   */
  @Override
  public Flowable<Integer> getTotalRowsFormSubmission(final String appId) {
    final String _sql = "SELECT COUNT(*) FROM DbFormSubmission where appId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"DbFormSubmission"}, new Callable<Integer>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) without GROUP BY yields one row, so the first row's column 0 holds the count.
          if (_cursor.moveToFirst()) {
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
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Counts rows with a non-null form_submission_id across every app; unlike
   * getTotalRowsFormSubmission it emits once per subscription and does not follow table changes.
   */
  @Override
  public Single<Integer> formSubmissionCount() {
    final String _sql = "SELECT COUNT(form_submission_id) FROM DbFormSubmission";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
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
          // A null result is delivered to the Single subscriber as an EmptyResultSetException
          // rather than as a null value, which Single cannot carry.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Runs at once on the calling thread and returns the form_media_ids of media rows whose
   * submission lies outside the newest 200, the same rows cleanForms is about to remove. A
   * submission with three media rows contributes three entries.
   */
  @Override
  public List<String> getMediaList() {
    final String _sql = "SELECT B. form_media_ids as formMediaIds FROM DbFormSubmission A INNER JOIN FormSyncSubmissionMedia B ON A.form_submission_id =  B.formSubmissionId WHERE A.form_submission_id NOT IN (SELECT form_submission_id FROM DbFormSubmission ORDER BY createdOn DESC LIMIT 200)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Checked only after acquiring the statement; if it throws, the statement is not released by
    // the finally below.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the media ids for every submission of appId, one entry per media row, read before
   * deleteMediaSyncDao and deleteAppFormSubmission remove those rows.
   */
  @Override
  public List<String> getAppMediaList(final String appId) {
    final String _sql = "SELECT B. form_media_ids as formMediaIds FROM DbFormSubmission A INNER JOIN FormSyncSubmissionMedia B ON A.form_submission_id =  B.formSubmissionId WHERE A.appId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the joined view of one submission. mediaPath is the GROUP_CONCAT of its media ids, so
   * rows "m1" and "m2" give "m1,m2" in no guaranteed order, and NULL when it has no media rows;
   * proofErrorMessage takes errorMsg from one of those media rows.
   */
  @Override
  public Single<FormSubmissionListVO> getFormSubmissionData(final String appId,
      final String submissionId) {
    final String _sql = "SELECT A.appId as appId, A.form_submission_id as formSubmissionId, A.formId as formId, A.formSchemaId as formSchemaId, A.formName as formName, A.entityId as entityId, A.entityName as entityName, A.form_submission_data as formData, (SELECT GROUP_CONCAT(B.form_media_ids) FROM FormSyncSubmissionMedia B WHERE B.formSubmissionId = A.form_submission_id GROUP BY B.formSubmissionId) as mediaPath,(SELECT B.errorMsg FROM FormSyncSubmissionMedia B WHERE B.formSubmissionId = A.form_submission_id GROUP BY B.formSubmissionId) as proofErrorMessage,A.is_submitted as isSync, A.createdOn as submittedOn, A.createdBy as createdBy, A.updatedOn as updatedOn, A.error_code as errorCode, A.error as errorMessage FROM DbFormSubmission A WHERE A.appId=? AND A.form_submission_id=?";
    // Two placeholders, appId then submissionId, matching the order they appear in the WHERE
    // clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    _argIndex = 2;
    if (submissionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, submissionId);
    }
    return RxRoom.createSingle(new Callable<FormSubmissionListVO>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public FormSubmissionListVO call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          final int _cursorIndexOfFormSubmissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSubmissionId");
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfFormSchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSchemaId");
          final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
          final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
          final int _cursorIndexOfEntityName = CursorUtil.getColumnIndexOrThrow(_cursor, "entityName");
          final int _cursorIndexOfFormData = CursorUtil.getColumnIndexOrThrow(_cursor, "formData");
          final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
          final int _cursorIndexOfProofErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "proofErrorMessage");
          final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
          final int _cursorIndexOfSubmittedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "submittedOn");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
          final FormSubmissionListVO _result;
          // Only the first row is read; since the pair of keys is matched, at most one row is
          // expected when form_submission_id is the key.
          if(_cursor.moveToFirst()) {
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final String _tmpFormSubmissionId;
            _tmpFormSubmissionId = _cursor.getString(_cursorIndexOfFormSubmissionId);
            final String _tmpFormId;
            _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
            final String _tmpFormSchemaId;
            _tmpFormSchemaId = _cursor.getString(_cursorIndexOfFormSchemaId);
            final String _tmpFormName;
            _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
            final String _tmpEntityId;
            _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
            final String _tmpEntityName;
            _tmpEntityName = _cursor.getString(_cursorIndexOfEntityName);
            final String _tmpFormData;
            _tmpFormData = _cursor.getString(_cursorIndexOfFormData);
            final String _tmpMediaPath;
            _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
            final String _tmpProofErrorMessage;
            _tmpProofErrorMessage = _cursor.getString(_cursorIndexOfProofErrorMessage);
            final boolean _tmpSync;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSync);
            _tmpSync = _tmp != 0;
            final String _tmpSubmittedOn;
            // createdOn is stored as an integer but read here as text, so a stored 1234 arrives in
            // the view as "1234".
            _tmpSubmittedOn = _cursor.getString(_cursorIndexOfSubmittedOn);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            final String _tmpErrorCode;
            _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
            final String _tmpErrorMessage;
            _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            _result = new FormSubmissionListVO(_tmpAppId,_tmpFormSubmissionId,_tmpFormId,_tmpFormSchemaId,_tmpFormName,_tmpEntityId,_tmpEntityName,_tmpFormData,_tmpMediaPath,_tmpProofErrorMessage,_tmpSync,_tmpSubmittedOn,_tmpCreatedBy,_tmpUpdatedOn,_tmpErrorCode,_tmpErrorMessage);
          } else {
            _result = null;
          }
          // No matching row leaves _result null, which is turned into an EmptyResultSetException
          // so the Single fails instead of emitting null.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Maybe.fromCallable runs the query on subscription and, because the Callable always returns a
   * list, succeeds with a possibly empty list rather than completing empty.
   */
  @Override
  public Maybe<List<FormSubmissionListVO>> getOfflineFormSubmission(final String appId) {
    final String _sql = "SELECT A.appId as appId, A.form_submission_id as formSubmissionId, A.formId as formId, A.formSchemaId as formSchemaId, A.formName as formName, A.entityId as entityId, A.entityName as entityName, A.form_submission_data as formData, (SELECT GROUP_CONCAT(B.form_media_ids) FROM FormSyncSubmissionMedia B WHERE B.formSubmissionId = A.form_submission_id GROUP BY B.formSubmissionId) as mediaPath,(SELECT B.errorMsg FROM FormSyncSubmissionMedia B WHERE B.formSubmissionId = A.form_submission_id GROUP BY B.formSubmissionId) as proofErrorMessage,A.is_submitted as isSync, A.createdOn as submittedOn, A.createdBy as createdBy, A.updatedOn as updatedOn, A.error_code as errorCode, A.error as errorMessage FROM DbFormSubmission A WHERE A.appId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // This Maybe does not observe the table; each new subscription runs the query once with the
    // same bound appId.
    return Maybe.fromCallable(new Callable<List<FormSubmissionListVO>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<FormSubmissionListVO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          final int _cursorIndexOfFormSubmissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSubmissionId");
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfFormSchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSchemaId");
          final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
          final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
          final int _cursorIndexOfEntityName = CursorUtil.getColumnIndexOrThrow(_cursor, "entityName");
          final int _cursorIndexOfFormData = CursorUtil.getColumnIndexOrThrow(_cursor, "formData");
          final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
          final int _cursorIndexOfProofErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "proofErrorMessage");
          final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
          final int _cursorIndexOfSubmittedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "submittedOn");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
          // One FormSubmissionListVO per submission of the app, each with its media ids joined
          // into mediaPath as in getFormSubmissionData.
          final List<FormSubmissionListVO> _result = new ArrayList<FormSubmissionListVO>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FormSubmissionListVO _item;
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final String _tmpFormSubmissionId;
            _tmpFormSubmissionId = _cursor.getString(_cursorIndexOfFormSubmissionId);
            final String _tmpFormId;
            _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
            final String _tmpFormSchemaId;
            _tmpFormSchemaId = _cursor.getString(_cursorIndexOfFormSchemaId);
            final String _tmpFormName;
            _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
            final String _tmpEntityId;
            _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
            final String _tmpEntityName;
            _tmpEntityName = _cursor.getString(_cursorIndexOfEntityName);
            final String _tmpFormData;
            _tmpFormData = _cursor.getString(_cursorIndexOfFormData);
            final String _tmpMediaPath;
            _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
            final String _tmpProofErrorMessage;
            _tmpProofErrorMessage = _cursor.getString(_cursorIndexOfProofErrorMessage);
            final boolean _tmpSync;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSync);
            _tmpSync = _tmp != 0;
            final String _tmpSubmittedOn;
            _tmpSubmittedOn = _cursor.getString(_cursorIndexOfSubmittedOn);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            final String _tmpErrorCode;
            _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
            final String _tmpErrorMessage;
            _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            _item = new FormSubmissionListVO(_tmpAppId,_tmpFormSubmissionId,_tmpFormId,_tmpFormSchemaId,_tmpFormName,_tmpEntityId,_tmpEntityName,_tmpFormData,_tmpMediaPath,_tmpProofErrorMessage,_tmpSync,_tmpSubmittedOn,_tmpCreatedBy,_tmpUpdatedOn,_tmpErrorCode,_tmpErrorMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Same view as getOfflineFormSubmission but limited to rows with is_submitted = 0, so a
   * submission leaves this list once updateFormSubmissionData marks it submitted.
   */
  @Override
  public Single<List<FormSubmissionListVO>> getFormSubmissionSyncDB(final String appId) {
    final String _sql = "SELECT A.appId as appId, A.form_submission_id as formSubmissionId, A.formId as formId, A.formSchemaId as formSchemaId, A.formName as formName, A.entityId as entityId, A.entityName as entityName, A.form_submission_data as formData, (SELECT GROUP_CONCAT(B.form_media_ids) FROM FormSyncSubmissionMedia B WHERE B.formSubmissionId = A.form_submission_id GROUP BY B.formSubmissionId) as mediaPath,(SELECT B.errorMsg FROM FormSyncSubmissionMedia B WHERE B.formSubmissionId = A.form_submission_id GROUP BY B.formSubmissionId) as proofErrorMessage,A.is_submitted as isSync, A.createdOn as submittedOn, A.createdBy as createdBy, A.updatedOn as updatedOn, A.error_code as errorCode, A.error as errorMessage FROM DbFormSubmission A WHERE A.appId=? AND A.is_submitted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // RxRoom.createSingle runs the Callable on subscription; an app with no pending submissions
    // emits an empty list, not an error.
    return RxRoom.createSingle(new Callable<List<FormSubmissionListVO>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<FormSubmissionListVO> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
          final int _cursorIndexOfFormSubmissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSubmissionId");
          final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
          final int _cursorIndexOfFormSchemaId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSchemaId");
          final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
          final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
          final int _cursorIndexOfEntityName = CursorUtil.getColumnIndexOrThrow(_cursor, "entityName");
          final int _cursorIndexOfFormData = CursorUtil.getColumnIndexOrThrow(_cursor, "formData");
          final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
          final int _cursorIndexOfProofErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "proofErrorMessage");
          final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
          final int _cursorIndexOfSubmittedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "submittedOn");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedOn");
          final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
          final List<FormSubmissionListVO> _result = new ArrayList<FormSubmissionListVO>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FormSubmissionListVO _item;
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final String _tmpFormSubmissionId;
            _tmpFormSubmissionId = _cursor.getString(_cursorIndexOfFormSubmissionId);
            final String _tmpFormId;
            _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
            final String _tmpFormSchemaId;
            _tmpFormSchemaId = _cursor.getString(_cursorIndexOfFormSchemaId);
            final String _tmpFormName;
            _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
            final String _tmpEntityId;
            _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
            final String _tmpEntityName;
            _tmpEntityName = _cursor.getString(_cursorIndexOfEntityName);
            final String _tmpFormData;
            _tmpFormData = _cursor.getString(_cursorIndexOfFormData);
            final String _tmpMediaPath;
            _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
            final String _tmpProofErrorMessage;
            _tmpProofErrorMessage = _cursor.getString(_cursorIndexOfProofErrorMessage);
            final boolean _tmpSync;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSync);
            _tmpSync = _tmp != 0;
            final String _tmpSubmittedOn;
            _tmpSubmittedOn = _cursor.getString(_cursorIndexOfSubmittedOn);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            final String _tmpUpdatedOn;
            _tmpUpdatedOn = _cursor.getString(_cursorIndexOfUpdatedOn);
            final String _tmpErrorCode;
            _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
            final String _tmpErrorMessage;
            _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            _item = new FormSubmissionListVO(_tmpAppId,_tmpFormSubmissionId,_tmpFormId,_tmpFormSchemaId,_tmpFormName,_tmpEntityId,_tmpEntityName,_tmpFormData,_tmpMediaPath,_tmpProofErrorMessage,_tmpSync,_tmpSubmittedOn,_tmpCreatedBy,_tmpUpdatedOn,_tmpErrorCode,_tmpErrorMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Groups all media rows of one submission into at most one item: form_media_ids becomes the
   * comma-joined ids, while workId, workAttemptCount, errorCode, errorMsg and isSubmitted come
   * from one of the group's rows.
   */
  @Override
  public Maybe<List<DbSyncFormSubmissionMedia>> getMediaIDs(final String formSubmissionId) {
    final String _sql = "SELECT formSubmissionId, GROUP_CONCAT(form_media_ids) as form_media_ids, workId, workAttemptCount, errorCode, errorMsg, isSubmitted FROM FormSyncSubmissionMedia WHERE formSubmissionId =? GROUP BY formSubmissionId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (formSubmissionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formSubmissionId);
    }
    // Because the Callable returns a list, the Maybe emits an empty list when the submission has
    // no media rows instead of completing empty.
    return Maybe.fromCallable(new Callable<List<DbSyncFormSubmissionMedia>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<DbSyncFormSubmissionMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFormSubmissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSubmissionId");
          final int _cursorIndexOfFormMediaIds = CursorUtil.getColumnIndexOrThrow(_cursor, "form_media_ids");
          final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "workId");
          final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "workAttemptCount");
          final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
          final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
          final int _cursorIndexOfSubmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "isSubmitted");
          final List<DbSyncFormSubmissionMedia> _result = new ArrayList<DbSyncFormSubmissionMedia>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbSyncFormSubmissionMedia _item;
            final String _tmpFormSubmissionId;
            _tmpFormSubmissionId = _cursor.getString(_cursorIndexOfFormSubmissionId);
            _item = new DbSyncFormSubmissionMedia();
            _item.setFormSubmissionId(_tmpFormSubmissionId);
            final String _tmpFormMediaId;
            _tmpFormMediaId = _cursor.getString(_cursorIndexOfFormMediaIds);
            _item.setFormMediaId(_tmpFormMediaId);
            final String _tmpWorkId;
            _tmpWorkId = _cursor.getString(_cursorIndexOfWorkId);
            _item.setWorkId(_tmpWorkId);
            final int _tmpAttemptCount;
            _tmpAttemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
            _item.setAttemptCount(_tmpAttemptCount);
            final int _tmpErrorCode;
            // errorCode is read with getInt, whereas updateProofStatus writes an empty string into
            // the same column.
            _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
            _item.setErrorCode(_tmpErrorCode);
            final String _tmpErrorMsg;
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
            _item.setErrorMsg(_tmpErrorMsg);
            final boolean _tmpSubmitted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSubmitted);
            _tmpSubmitted = _tmp != 0;
            _item.setSubmitted(_tmpSubmitted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Like getMediaIDs but only over media rows with isSubmitted = 0; once updateProofStatus marks
   * every row of the submission, this emits an empty list.
   */
  @Override
  public Maybe<List<DbSyncFormSubmissionMedia>> getSyncMediaIDs(final String formSubmissionId) {
    // The isSubmitted filter runs before grouping, so the joined form_media_ids holds only the ids
    // still waiting to be submitted, e.g. "m2" when "m1" is already marked.
    final String _sql = "SELECT formSubmissionId, GROUP_CONCAT(form_media_ids) as form_media_ids, workId, workAttemptCount, errorCode, errorMsg, isSubmitted FROM FormSyncSubmissionMedia WHERE formSubmissionId =? AND isSubmitted =0 GROUP BY formSubmissionId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (formSubmissionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formSubmissionId);
    }
    return Maybe.fromCallable(new Callable<List<DbSyncFormSubmissionMedia>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<DbSyncFormSubmissionMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFormSubmissionId = CursorUtil.getColumnIndexOrThrow(_cursor, "formSubmissionId");
          final int _cursorIndexOfFormMediaIds = CursorUtil.getColumnIndexOrThrow(_cursor, "form_media_ids");
          final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "workId");
          final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "workAttemptCount");
          final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
          final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
          final int _cursorIndexOfSubmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "isSubmitted");
          // With the WHERE on one formSubmissionId and GROUP BY on the same column, the list holds
          // zero or one item.
          final List<DbSyncFormSubmissionMedia> _result = new ArrayList<DbSyncFormSubmissionMedia>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbSyncFormSubmissionMedia _item;
            final String _tmpFormSubmissionId;
            _tmpFormSubmissionId = _cursor.getString(_cursorIndexOfFormSubmissionId);
            _item = new DbSyncFormSubmissionMedia();
            _item.setFormSubmissionId(_tmpFormSubmissionId);
            final String _tmpFormMediaId;
            _tmpFormMediaId = _cursor.getString(_cursorIndexOfFormMediaIds);
            _item.setFormMediaId(_tmpFormMediaId);
            final String _tmpWorkId;
            _tmpWorkId = _cursor.getString(_cursorIndexOfWorkId);
            _item.setWorkId(_tmpWorkId);
            final int _tmpAttemptCount;
            _tmpAttemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
            _item.setAttemptCount(_tmpAttemptCount);
            final int _tmpErrorCode;
            _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
            _item.setErrorCode(_tmpErrorCode);
            final String _tmpErrorMsg;
            _tmpErrorMsg = _cursor.getString(_cursorIndexOfErrorMsg);
            _item.setErrorMsg(_tmpErrorMsg);
            final boolean _tmpSubmitted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSubmitted);
            _tmpSubmitted = _tmp != 0;
            _item.setSubmitted(_tmpSubmitted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
