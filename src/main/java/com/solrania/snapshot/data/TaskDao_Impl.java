/*
 * Stores and reads task records in the SQLite table Task through Room, converting between DbTask
 * objects and the table's 26 columns. The constructor builds, once, an insert-or-replace adapter,
 * a delete-by-task_id adapter, a full-row update adapter and six reusable single-statement writes,
 * all tied to the same RoomDatabase. Each write binds its arguments and then runs inside a begin,
 * mark-successful, end transaction, so an exception leaves the table unchanged. The single-row
 * insert and all four reads return RxJava Single values whose database work runs only when
 * subscribed. Reads copy each cursor row into a new DbTask, turning NULL numeric columns into null
 * Longs and 0/1 integers into booleans.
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

/**
 * The instance keeps no task data of its own: its state is the database handle plus the adapters
 * and statements built once in the constructor and reused by every call on this instance.
 */
@SuppressWarnings("unchecked")
public final class TaskDao_Impl implements TaskDao {
  /**
   * Database that every adapter, statement and query here runs against, and whose transactions
   * wrap every write.
   */
  private final RoomDatabase __db;

  /**
   * Writes complete DbTask rows with INSERT OR REPLACE; both insert overloads and updateTask go
   * through it.
   */
  private final EntityInsertionAdapter<DbTask> __insertionAdapterOfDbTask;

  /**
   * Deletes rows by the entity's task_id; only that field is read, every other field of the entity
   * is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<DbTask> __deletionAdapterOfDbTask;

  /**
   * Rewrites all 26 columns of the row whose task_id equals the entity's task_id; both update
   * overloads go through it.
   */
  private final EntityDeletionOrUpdateAdapter<DbTask> __updateAdapterOfDbTask;

  /**
   * Reusable DELETE for one task_id, acquired and released around each deleteByTaskId call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTaskId;

  /**
   * Reusable UPDATE that sets is_submitted to 0 for one task_id.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTaskSubmitStatus;

  /**
   * Reusable UPDATE that clears is_submitted and stores an error text for one task_id in the same
   * statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetError;

  /**
   * Reusable UPDATE that writes a caller-given is_form_submitted value for one task_id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFormSubmitStatus;

  /**
   * Reusable DELETE that removes only the rows of one app_id, not the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTasks;

  /**
   * Reusable DELETE that trims the table to a caller-given number of most recently updated rows.
   */
  private final SharedSQLiteStatement __preparedStmtOfCleanOldTasks;

  /**
   * Nothing touches the database during construction: each SQL string is only supplied here, and
   * Room compiles it when its adapter or statement is first acquired.
   */
  public TaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbTask = new EntityInsertionAdapter<DbTask>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that collides on a uniqueness constraint, such as an existing
        // key, is deleted and the new one inserted, so inserting a known task overwrites it
        // instead of failing. The 26 placeholders follow the column list order, which bind must
        // match exactly.
        return "INSERT OR REPLACE INTO `Task` (`task_id`,`app_id`,`resource_id`,`resource_name`,`entity_id`,`entity_name`,`task_date`,`start_time`,`end_time`,`status`,`status_updated_time`,`completion_date`,`task_completion_mode`,`created_on`,`created_by`,`updated_on`,`updated_by`,`updated_by_user_name`,`plan_id`,`task_type_id`,`task_type_name`,`task_definition_id`,`cron_string`,`is_submitted`,`error`,`is_form_submitted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTask value) {
        // Each field goes to the placeholder of its column's position in the list; a null
        // reference is bound with bindNull so the column stores SQL NULL.
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppId());
        }
        if (value.getResourceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getResourceId());
        }
        if (value.getResourceName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getResourceName());
        }
        if (value.getEntityId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEntityId());
        }
        if (value.getEntityName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEntityName());
        }
        if (value.getTaskDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTaskDate());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEndTime());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStatus());
        }
        // Nullable Long fields reach bindLong only after the null check, since unboxing a null
        // Long would throw NullPointerException.
        if (value.getStatusUpdatedTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getStatusUpdatedTime());
        }
        if (value.getCompletionDate() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getCompletionDate());
        }
        if (value.getTaskCompletionMode() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTaskCompletionMode());
        }
        if (value.getCreatedOn() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getCreatedOn());
        }
        if (value.getCreatedBy() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCreatedBy());
        }
        if (value.getUpdatedOn() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getUpdatedOn());
        }
        if (value.getUpdatedBy() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUpdatedBy());
        }
        if (value.getUpdatedByUserName() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getUpdatedByUserName());
        }
        if (value.getPlanId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getPlanId());
        }
        if (value.getTaskTypeId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getTaskTypeId());
        }
        if (value.getTaskTypeName() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getTaskTypeName());
        }
        if (value.getTaskDefinitionId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getTaskDefinitionId());
        }
        if (value.getCronString() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getCronString());
        }
        // SQLite has no boolean type, so isSubmitted is stored as 1 for true and 0 for false; the
        // read methods turn any non-zero value back into true.
        final int _tmp;
        _tmp = value.isSubmitted() ? 1 : 0;
        stmt.bindLong(24, _tmp);
        if (value.getError() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getError());
        }
        // is_form_submitted uses the same 1/0 encoding and is never bound as NULL, since the
        // ternary always yields 1 or 0.
        final int _tmp_1;
        _tmp_1 = value.isFormSubmitted() ? 1 : 0;
        stmt.bindLong(26, _tmp_1);
      }
    };
    this.__deletionAdapterOfDbTask = new EntityDeletionOrUpdateAdapter<DbTask>(__db) {
      @Override
      public String createQuery() {
        // The key column alone locates the row, so two entities with the same task_id delete the
        // same row.
        return "DELETE FROM `Task` WHERE `task_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTask value) {
        // A null task_id binds NULL, and because task_id = NULL is never true in SQL, deleting
        // such an entity removes nothing.
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
      }
    };
    this.__updateAdapterOfDbTask = new EntityDeletionOrUpdateAdapter<DbTask>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and throw, which propagates
        // out of update before the transaction is marked successful. Placeholders 1 to 26 carry
        // the new values and placeholder 27 the key for the WHERE clause.
        return "UPDATE OR ABORT `Task` SET `task_id` = ?,`app_id` = ?,`resource_id` = ?,`resource_name` = ?,`entity_id` = ?,`entity_name` = ?,`task_date` = ?,`start_time` = ?,`end_time` = ?,`status` = ?,`status_updated_time` = ?,`completion_date` = ?,`task_completion_mode` = ?,`created_on` = ?,`created_by` = ?,`updated_on` = ?,`updated_by` = ?,`updated_by_user_name` = ?,`plan_id` = ?,`task_type_id` = ?,`task_type_name` = ?,`task_definition_id` = ?,`cron_string` = ?,`is_submitted` = ?,`error` = ?,`is_form_submitted` = ? WHERE `task_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbTask value) {
        // Positions 1 to 26 follow the SET list in the same order as the insert adapter, so adding
        // or reordering a column means changing both bind methods and both SQL strings together.
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppId());
        }
        if (value.getResourceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getResourceId());
        }
        if (value.getResourceName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getResourceName());
        }
        if (value.getEntityId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEntityId());
        }
        if (value.getEntityName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEntityName());
        }
        if (value.getTaskDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTaskDate());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEndTime());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStatus());
        }
        if (value.getStatusUpdatedTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getStatusUpdatedTime());
        }
        if (value.getCompletionDate() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getCompletionDate());
        }
        if (value.getTaskCompletionMode() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTaskCompletionMode());
        }
        if (value.getCreatedOn() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getCreatedOn());
        }
        if (value.getCreatedBy() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCreatedBy());
        }
        if (value.getUpdatedOn() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getUpdatedOn());
        }
        if (value.getUpdatedBy() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUpdatedBy());
        }
        if (value.getUpdatedByUserName() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getUpdatedByUserName());
        }
        if (value.getPlanId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getPlanId());
        }
        if (value.getTaskTypeId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getTaskTypeId());
        }
        if (value.getTaskTypeName() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getTaskTypeName());
        }
        if (value.getTaskDefinitionId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getTaskDefinitionId());
        }
        if (value.getCronString() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getCronString());
        }
        final int _tmp;
        _tmp = value.isSubmitted() ? 1 : 0;
        stmt.bindLong(24, _tmp);
        if (value.getError() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getError());
        }
        final int _tmp_1;
        _tmp_1 = value.isFormSubmitted() ? 1 : 0;
        stmt.bindLong(26, _tmp_1);
        // The 27th placeholder is the WHERE key, also taken from getTaskId, so the lookup uses the
        // same task_id that position 1 writes back and the key never changes through this adapter.
        // A null task_id matches no row and the update affects nothing.
        if (value.getTaskId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getTaskId());
        }
      }
    };
    this.__preparedStmtOfDeleteByTaskId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches rows by task_id only; if none match, the delete still succeeds with zero rows
        // changed.
        final String _query = "DELETE FROM Task WHERE task_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfClearTaskSubmitStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Touches only is_submitted; every other column, including error, keeps its value.
        final String _query = "UPDATE Task SET is_submitted = 0 WHERE task_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetError = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is error first, then task_id, and setError binds them in that order
        // even though its parameters arrive as taskId, error.
        final String _query = "UPDATE Task SET is_submitted = 0, error=? WHERE task_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFormSubmitStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The flag is written exactly as passed: passing 2 stores 2, which the read methods still
        // report as true because they test for non-zero.
        final String _query = "UPDATE Task SET is_form_submitted =? WHERE task_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTasks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows of other apps stay. A null appId binds NULL and deletes nothing, because app_id =
        // NULL is never true.
        final String _query = "DELETE FROM Task WHERE app_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfCleanOldTasks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery keeps the task_ids of the maxAllowed rows with the newest updated_on, and
        // every other row is deleted; with 150 rows and maxAllowed 100, the 100 newest stay and 50
        // go. The limit counts all apps together, as neither query filters by app_id. SQLite sorts
        // NULL updated_on last in descending order, so such rows go first. A limit of 0 deletes
        // every row, a negative limit means no limit and deletes none, and rows tied on updated_on
        // at the cutoff are kept or dropped in no defined order.
        final String _query = "DELETE FROM Task WHERE task_id NOT IN (SELECT task_id FROM Task ORDER BY updated_on DESC LIMIT ?)";
        return _query;
      }
    };
  }

  @Override
  public Single<Long> insert(final DbTask obj) {
    // Nothing is written when insert is called; the Callable runs on each subscription, on the
    // subscribing thread, so subscribing twice inserts twice.
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The transaction makes the insert all-or-nothing: endTransaction in the finally block
        // commits only if setTransactionSuccessful was reached, and rolls back otherwise.
        __db.beginTransaction();
        try {
          // insertAndReturnId yields the SQLite rowid of the written row; after an OR REPLACE it
          // is the id of the replacement row, boxed into the Single's Long.
          long _result = __insertionAdapterOfDbTask.insertAndReturnId(obj);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Inserts the whole list in one transaction, so either every element is written or, if any
   * insert throws, none are. An empty list commits an empty transaction, and two elements with the
   * same key leave the later one in the table through OR REPLACE.
   */
  @Override
  public void insert(List<? extends DbTask> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Room's adapter acquires its compiled statement once and rebinds it for each element of the
      // list.
      __insertionAdapterOfDbTask.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes through the insert adapter rather than the update adapter, so it inserts the task if
   * absent and fully replaces it if present, whereas update only changes a row that already
   * exists.
   */
  @Override
  public void updateTask(DbTask task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row id from the insert is not returned here, unlike the Single-returning insert.
      __insertionAdapterOfDbTask.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose task_id matches the entity's; a missing row is not an error.
   */
  @Override
  public void delete(DbTask task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of affected rows, which this method discards, so callers cannot
      // tell whether a row was removed.
      __deletionAdapterOfDbTask.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All deletions share one transaction, so a failure on any element rolls back the deletions
   * already made for earlier elements.
   */
  @Override
  public void delete(List<? extends DbTask> tasks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDbTask.handleMultiple(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Changes only an existing row with a matching task_id; it never creates a row, and a missing
   * task is skipped without error.
   */
  @Override
  public void update(DbTask task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is dropped here as well.
      __updateAdapterOfDbTask.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Every element is updated in one transaction, so one constraint failure under OR ABORT undoes
   * all of the list's updates.
   */
  @Override
  public void update(List<? extends DbTask> task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDbTask.handleMultiple(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row with this id; a null id binds NULL and removes nothing.
   */
  @Override
  public void deleteByTaskId(String taskId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement when it is free, or a fresh one if it is
    // already in use, so it must be released afterwards for later calls to reuse it.
    SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTaskId.acquire();
    if (taskId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, taskId);
    }
    // Arguments are bound before the transaction opens; binding only sets values and does not
    // touch the table.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release sits in finally after endTransaction, so the statement goes back to its holder
      // even when the delete throws.
      __preparedStmtOfDeleteByTaskId.release(_stmt);
    }
  }

  /**
   * Returns executeUpdateDelete's count of changed rows, for example 1 when one task has this id
   * and 0 when none does or the id is null.
   */
  @Override
  public int clearTaskSubmitStatus(String taskId) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfClearTaskSubmitStatus.acquire();
    if (taskId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, taskId);
    }
    __db.beginTransaction();
    try {
      // The count is captured before the transaction is marked successful; the finally block still
      // commits before the value reaches the caller.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTaskSubmitStatus.release(_stmt);
    }
  }

  /**
   * Sets the error text and clears is_submitted in one statement, so both change together for the
   * given task. A null error stores NULL in the error column.
   */
  @Override
  public void setError(String taskId, String error) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfSetError.acquire();
    // error fills the first placeholder and taskId the second, following the SQL's order rather
    // than the parameter order.
    if (error == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, error);
    }
    if (taskId == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, taskId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetError.release(_stmt);
    }
  }

  /**
   * Returns the number of rows changed; isFormSubmitted is stored unchecked, so callers pass 1 or
   * 0 to keep the column's boolean meaning.
   */
  @Override
  public int updateFormSubmitStatus(String taskId, int isFormSubmitted) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFormSubmitStatus.acquire();
    int _argIndex = 1;
    // The int is widened to long for bindLong; as a primitive it has no null case.
    _stmt.bindLong(_argIndex, isFormSubmitted);
    _argIndex = 2;
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    __db.beginTransaction();
    try {
      // The count is 0 when no task has taskId, which lets callers see whether the flag was
      // written.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFormSubmitStatus.release(_stmt);
    }
  }

  /**
   * Deletes only the tasks of the given appId and returns nothing, so the number removed is not
   * reported.
   */
  @Override
  public void deleteAllTasks(String appId) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTasks.acquire();
    if (appId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, appId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTasks.release(_stmt);
    }
  }

  /**
   * Trims the table to the maxAllowed most recently updated tasks, counting every app's rows
   * together.
   */
  @Override
  public void cleanOldTasks(int maxAllowed) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfCleanOldTasks.acquire();
    int _argIndex = 1;
    // Binding the limit as an argument lets one compiled statement serve every maxAllowed value.
    _stmt.bindLong(_argIndex, maxAllowed);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanOldTasks.release(_stmt);
    }
  }

  /**
   * Returns every task of appId in whatever order SQLite yields, since the query has no ORDER BY;
   * an unknown appId gives an empty list, not an error.
   */
  @Override
  public Single<List<DbTask>> getTasks(String appId) {
    final String _sql = "SELECT `Task`.`task_id` AS `task_id`, `Task`.`app_id` AS `app_id`, `Task`.`resource_id` AS `resource_id`, `Task`.`resource_name` AS `resource_name`, `Task`.`entity_id` AS `entity_id`, `Task`.`entity_name` AS `entity_name`, `Task`.`task_date` AS `task_date`, `Task`.`start_time` AS `start_time`, `Task`.`end_time` AS `end_time`, `Task`.`status` AS `status`, `Task`.`status_updated_time` AS `status_updated_time`, `Task`.`completion_date` AS `completion_date`, `Task`.`task_completion_mode` AS `task_completion_mode`, `Task`.`created_on` AS `created_on`, `Task`.`created_by` AS `created_by`, `Task`.`updated_on` AS `updated_on`, `Task`.`updated_by` AS `updated_by`, `Task`.`updated_by_user_name` AS `updated_by_user_name`, `Task`.`plan_id` AS `plan_id`, `Task`.`task_type_id` AS `task_type_id`, `Task`.`task_type_name` AS `task_type_name`, `Task`.`task_definition_id` AS `task_definition_id`, `Task`.`cron_string` AS `cron_string`, `Task`.`is_submitted` AS `is_submitted`, `Task`.`error` AS `error`, `Task`.`is_form_submitted` AS `is_form_submitted` FROM Task WHERE app_id=?";
    // Takes a pooled query object with room for one argument; it and its bound value live until
    // the callable's finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound now, when getTasks is called, so every later subscription queries the
    // same appId.
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // createSingle runs the callable on each subscription and delivers the list, or any thrown
    // exception, to the subscriber.
    return RxRoom.createSingle(new Callable<List<DbTask>>() {
      @Override
      public List<DbTask> call() throws Exception {
        // Runs the query directly against the database; the finally block below closes the
        // resulting cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop; a missing column throws
          // IllegalArgumentException instead of reading the wrong data.
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id");
          final int _cursorIndexOfResourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_name");
          final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_id");
          final int _cursorIndexOfEntityName = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_name");
          final int _cursorIndexOfTaskDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_date");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfStatusUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "status_updated_time");
          final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_date");
          final int _cursorIndexOfTaskCompletionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "task_completion_mode");
          final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_on");
          final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_by");
          final int _cursorIndexOfUpdatedByUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_by_user_name");
          final int _cursorIndexOfPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_id");
          final int _cursorIndexOfTaskTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type_id");
          final int _cursorIndexOfTaskTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type_name");
          final int _cursorIndexOfTaskDefinitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_definition_id");
          final int _cursorIndexOfCronString = CursorUtil.getColumnIndexOrThrow(_cursor, "cron_string");
          final int _cursorIndexOfIsSubmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_submitted");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          final int _cursorIndexOfIsFormSubmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_form_submitted");
          // Sizing the list by the cursor's row count avoids growing it while rows are added.
          final List<DbTask> _result = new ArrayList<DbTask>(_cursor.getCount());
          // The cursor starts before the first row, so an empty result skips the loop and returns
          // an empty list.
          while(_cursor.moveToNext()) {
            final DbTask _item;
            _item = new DbTask();
            final String _tmpTaskId;
            // getString already returns null for a NULL column, so text fields need no explicit
            // null check.
            _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
            _item.setTaskId(_tmpTaskId);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            _item.setAppId(_tmpAppId);
            final String _tmpResourceId;
            _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
            _item.setResourceId(_tmpResourceId);
            final String _tmpResourceName;
            _tmpResourceName = _cursor.getString(_cursorIndexOfResourceName);
            _item.setResourceName(_tmpResourceName);
            final String _tmpEntityId;
            _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
            _item.setEntityId(_tmpEntityId);
            final String _tmpEntityName;
            _tmpEntityName = _cursor.getString(_cursorIndexOfEntityName);
            _item.setEntityName(_tmpEntityName);
            final String _tmpTaskDate;
            _tmpTaskDate = _cursor.getString(_cursorIndexOfTaskDate);
            _item.setTaskDate(_tmpTaskDate);
            final String _tmpStartTime;
            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            _item.setStartTime(_tmpStartTime);
            final String _tmpEndTime;
            _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            _item.setEndTime(_tmpEndTime);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final Long _tmpStatusUpdatedTime;
            // Numeric columns are tested with isNull first because getLong on NULL returns 0,
            // which would turn a missing timestamp into the value 0.
            if (_cursor.isNull(_cursorIndexOfStatusUpdatedTime)) {
              _tmpStatusUpdatedTime = null;
            } else {
              _tmpStatusUpdatedTime = _cursor.getLong(_cursorIndexOfStatusUpdatedTime);
            }
            _item.setStatusUpdatedTime(_tmpStatusUpdatedTime);
            final Long _tmpCompletionDate;
            if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
              _tmpCompletionDate = null;
            } else {
              _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
            }
            _item.setCompletionDate(_tmpCompletionDate);
            final String _tmpTaskCompletionMode;
            _tmpTaskCompletionMode = _cursor.getString(_cursorIndexOfTaskCompletionMode);
            _item.setTaskCompletionMode(_tmpTaskCompletionMode);
            final Long _tmpCreatedOn;
            if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
              _tmpCreatedOn = null;
            } else {
              _tmpCreatedOn = _cursor.getLong(_cursorIndexOfCreatedOn);
            }
            _item.setCreatedOn(_tmpCreatedOn);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            _item.setCreatedBy(_tmpCreatedBy);
            final Long _tmpUpdatedOn;
            if (_cursor.isNull(_cursorIndexOfUpdatedOn)) {
              _tmpUpdatedOn = null;
            } else {
              _tmpUpdatedOn = _cursor.getLong(_cursorIndexOfUpdatedOn);
            }
            _item.setUpdatedOn(_tmpUpdatedOn);
            final String _tmpUpdatedBy;
            _tmpUpdatedBy = _cursor.getString(_cursorIndexOfUpdatedBy);
            _item.setUpdatedBy(_tmpUpdatedBy);
            final String _tmpUpdatedByUserName;
            _tmpUpdatedByUserName = _cursor.getString(_cursorIndexOfUpdatedByUserName);
            _item.setUpdatedByUserName(_tmpUpdatedByUserName);
            final Long _tmpPlanId;
            if (_cursor.isNull(_cursorIndexOfPlanId)) {
              _tmpPlanId = null;
            } else {
              _tmpPlanId = _cursor.getLong(_cursorIndexOfPlanId);
            }
            _item.setPlanId(_tmpPlanId);
            final Long _tmpTaskTypeId;
            if (_cursor.isNull(_cursorIndexOfTaskTypeId)) {
              _tmpTaskTypeId = null;
            } else {
              _tmpTaskTypeId = _cursor.getLong(_cursorIndexOfTaskTypeId);
            }
            _item.setTaskTypeId(_tmpTaskTypeId);
            final String _tmpTaskTypeName;
            _tmpTaskTypeName = _cursor.getString(_cursorIndexOfTaskTypeName);
            _item.setTaskTypeName(_tmpTaskTypeName);
            final Long _tmpTaskDefinitionId;
            if (_cursor.isNull(_cursorIndexOfTaskDefinitionId)) {
              _tmpTaskDefinitionId = null;
            } else {
              _tmpTaskDefinitionId = _cursor.getLong(_cursorIndexOfTaskDefinitionId);
            }
            _item.setTaskDefinitionId(_tmpTaskDefinitionId);
            final String _tmpCronString;
            _tmpCronString = _cursor.getString(_cursorIndexOfCronString);
            _item.setCronString(_tmpCronString);
            final boolean _tmpIsSubmitted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSubmitted);
            // Any non-zero stored value becomes true; NULL reads as 0 through getInt and becomes
            // false.
            _tmpIsSubmitted = _tmp != 0;
            _item.setSubmitted(_tmpIsSubmitted);
            final String _tmpError;
            _tmpError = _cursor.getString(_cursorIndexOfError);
            _item.setError(_tmpError);
            final boolean _tmpIsFormSubmitted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFormSubmitted);
            _tmpIsFormSubmitted = _tmp_1 != 0;
            _item.setFormSubmitted(_tmpIsFormSubmitted);
            _result.add(_item);
          }
          // The list is a snapshot taken at subscription time and does not follow later table
          // changes.
          return _result;
        } finally {
          // Closing in finally releases the cursor even when a column lookup or conversion throws.
          _cursor.close();
        }
      }

      // Release waits for the callable to be garbage-collected, so the pooled query and its bound
      // argument stay usable for every subscription of the returned Single.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one task by id and emits it, or emits an EmptyResultSetException error when no row
   * has that id.
   */
  @Override
  public Single<DbTask> getTask(String taskId) {
    final String _sql = "SELECT `Task`.`task_id` AS `task_id`, `Task`.`app_id` AS `app_id`, `Task`.`resource_id` AS `resource_id`, `Task`.`resource_name` AS `resource_name`, `Task`.`entity_id` AS `entity_id`, `Task`.`entity_name` AS `entity_name`, `Task`.`task_date` AS `task_date`, `Task`.`start_time` AS `start_time`, `Task`.`end_time` AS `end_time`, `Task`.`status` AS `status`, `Task`.`status_updated_time` AS `status_updated_time`, `Task`.`completion_date` AS `completion_date`, `Task`.`task_completion_mode` AS `task_completion_mode`, `Task`.`created_on` AS `created_on`, `Task`.`created_by` AS `created_by`, `Task`.`updated_on` AS `updated_on`, `Task`.`updated_by` AS `updated_by`, `Task`.`updated_by_user_name` AS `updated_by_user_name`, `Task`.`plan_id` AS `plan_id`, `Task`.`task_type_id` AS `task_type_id`, `Task`.`task_type_name` AS `task_type_name`, `Task`.`task_definition_id` AS `task_definition_id`, `Task`.`cron_string` AS `cron_string`, `Task`.`is_submitted` AS `is_submitted`, `Task`.`error` AS `error`, `Task`.`is_form_submitted` AS `is_form_submitted` FROM Task WHERE task_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    return RxRoom.createSingle(new Callable<DbTask>() {
      @Override
      public DbTask call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id");
          final int _cursorIndexOfResourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_name");
          final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_id");
          final int _cursorIndexOfEntityName = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_name");
          final int _cursorIndexOfTaskDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_date");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfStatusUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "status_updated_time");
          final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_date");
          final int _cursorIndexOfTaskCompletionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "task_completion_mode");
          final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_on");
          final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_by");
          final int _cursorIndexOfUpdatedByUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_by_user_name");
          final int _cursorIndexOfPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_id");
          final int _cursorIndexOfTaskTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type_id");
          final int _cursorIndexOfTaskTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type_name");
          final int _cursorIndexOfTaskDefinitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_definition_id");
          final int _cursorIndexOfCronString = CursorUtil.getColumnIndexOrThrow(_cursor, "cron_string");
          final int _cursorIndexOfIsSubmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_submitted");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          final int _cursorIndexOfIsFormSubmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_form_submitted");
          final DbTask _result;
          // Only the first row is read; if more than one row shares the id, the rest are ignored.
          if(_cursor.moveToFirst()) {
            _result = new DbTask();
            final String _tmpTaskId;
            // Fields are copied into a fresh DbTask in the same order and with the same null and
            // boolean rules as the list reads.
            _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
            _result.setTaskId(_tmpTaskId);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            _result.setAppId(_tmpAppId);
            final String _tmpResourceId;
            _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
            _result.setResourceId(_tmpResourceId);
            final String _tmpResourceName;
            _tmpResourceName = _cursor.getString(_cursorIndexOfResourceName);
            _result.setResourceName(_tmpResourceName);
            final String _tmpEntityId;
            _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
            _result.setEntityId(_tmpEntityId);
            final String _tmpEntityName;
            _tmpEntityName = _cursor.getString(_cursorIndexOfEntityName);
            _result.setEntityName(_tmpEntityName);
            final String _tmpTaskDate;
            _tmpTaskDate = _cursor.getString(_cursorIndexOfTaskDate);
            _result.setTaskDate(_tmpTaskDate);
            final String _tmpStartTime;
            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            _result.setStartTime(_tmpStartTime);
            final String _tmpEndTime;
            _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            _result.setEndTime(_tmpEndTime);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _result.setStatus(_tmpStatus);
            final Long _tmpStatusUpdatedTime;
            if (_cursor.isNull(_cursorIndexOfStatusUpdatedTime)) {
              _tmpStatusUpdatedTime = null;
            } else {
              _tmpStatusUpdatedTime = _cursor.getLong(_cursorIndexOfStatusUpdatedTime);
            }
            _result.setStatusUpdatedTime(_tmpStatusUpdatedTime);
            final Long _tmpCompletionDate;
            if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
              _tmpCompletionDate = null;
            } else {
              _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
            }
            _result.setCompletionDate(_tmpCompletionDate);
            final String _tmpTaskCompletionMode;
            _tmpTaskCompletionMode = _cursor.getString(_cursorIndexOfTaskCompletionMode);
            _result.setTaskCompletionMode(_tmpTaskCompletionMode);
            final Long _tmpCreatedOn;
            if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
              _tmpCreatedOn = null;
            } else {
              _tmpCreatedOn = _cursor.getLong(_cursorIndexOfCreatedOn);
            }
            _result.setCreatedOn(_tmpCreatedOn);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            _result.setCreatedBy(_tmpCreatedBy);
            final Long _tmpUpdatedOn;
            if (_cursor.isNull(_cursorIndexOfUpdatedOn)) {
              _tmpUpdatedOn = null;
            } else {
              _tmpUpdatedOn = _cursor.getLong(_cursorIndexOfUpdatedOn);
            }
            _result.setUpdatedOn(_tmpUpdatedOn);
            final String _tmpUpdatedBy;
            _tmpUpdatedBy = _cursor.getString(_cursorIndexOfUpdatedBy);
            _result.setUpdatedBy(_tmpUpdatedBy);
            final String _tmpUpdatedByUserName;
            _tmpUpdatedByUserName = _cursor.getString(_cursorIndexOfUpdatedByUserName);
            _result.setUpdatedByUserName(_tmpUpdatedByUserName);
            final Long _tmpPlanId;
            if (_cursor.isNull(_cursorIndexOfPlanId)) {
              _tmpPlanId = null;
            } else {
              _tmpPlanId = _cursor.getLong(_cursorIndexOfPlanId);
            }
            _result.setPlanId(_tmpPlanId);
            final Long _tmpTaskTypeId;
            if (_cursor.isNull(_cursorIndexOfTaskTypeId)) {
              _tmpTaskTypeId = null;
            } else {
              _tmpTaskTypeId = _cursor.getLong(_cursorIndexOfTaskTypeId);
            }
            _result.setTaskTypeId(_tmpTaskTypeId);
            final String _tmpTaskTypeName;
            _tmpTaskTypeName = _cursor.getString(_cursorIndexOfTaskTypeName);
            _result.setTaskTypeName(_tmpTaskTypeName);
            final Long _tmpTaskDefinitionId;
            if (_cursor.isNull(_cursorIndexOfTaskDefinitionId)) {
              _tmpTaskDefinitionId = null;
            } else {
              _tmpTaskDefinitionId = _cursor.getLong(_cursorIndexOfTaskDefinitionId);
            }
            _result.setTaskDefinitionId(_tmpTaskDefinitionId);
            final String _tmpCronString;
            _tmpCronString = _cursor.getString(_cursorIndexOfCronString);
            _result.setCronString(_tmpCronString);
            final boolean _tmpIsSubmitted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSubmitted);
            _tmpIsSubmitted = _tmp != 0;
            _result.setSubmitted(_tmpIsSubmitted);
            final String _tmpError;
            _tmpError = _cursor.getString(_cursorIndexOfError);
            _result.setError(_tmpError);
            final boolean _tmpIsFormSubmitted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFormSubmitted);
            _tmpIsFormSubmitted = _tmp_1 != 0;
            _result.setFormSubmitted(_tmpIsFormSubmitted);
          } else {
            _result = null;
          }
          // A missing row becomes an exception because a Single cannot succeed without a value;
          // the message includes the SQL text but not the bound id.
          if(_result == null) {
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

  /**
   * Counts tasks of appId whose is_submitted equals 1; a row holding another non-zero value, which
   * reads as true elsewhere, is not counted.
   */
  @Override
  public Single<Integer> getSubmittedTaskCount(String appId) {
    // COUNT(task_id) skips rows with a NULL task_id. An aggregate always yields one row, so an
    // appId with no submitted tasks gives 0 rather than an empty result.
    final String _sql = "SELECT COUNT(task_id) FROM Task WHERE is_submitted=1 AND app_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
            // COUNT never produces NULL, so this reads the count directly, for example 3 when
            // three submitted tasks belong to appId.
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

  /**
   * Returns the tasks whose task_definition_id and app_id both equal the given values; no match
   * gives an empty list.
   */
  @Override
  public Single<List<DbTask>> getTasksByDefinition(String taskDefinitionId, String appId) {
    final String _sql = "SELECT `Task`.`task_id` AS `task_id`, `Task`.`app_id` AS `app_id`, `Task`.`resource_id` AS `resource_id`, `Task`.`resource_name` AS `resource_name`, `Task`.`entity_id` AS `entity_id`, `Task`.`entity_name` AS `entity_name`, `Task`.`task_date` AS `task_date`, `Task`.`start_time` AS `start_time`, `Task`.`end_time` AS `end_time`, `Task`.`status` AS `status`, `Task`.`status_updated_time` AS `status_updated_time`, `Task`.`completion_date` AS `completion_date`, `Task`.`task_completion_mode` AS `task_completion_mode`, `Task`.`created_on` AS `created_on`, `Task`.`created_by` AS `created_by`, `Task`.`updated_on` AS `updated_on`, `Task`.`updated_by` AS `updated_by`, `Task`.`updated_by_user_name` AS `updated_by_user_name`, `Task`.`plan_id` AS `plan_id`, `Task`.`task_type_id` AS `task_type_id`, `Task`.`task_type_name` AS `task_type_name`, `Task`.`task_definition_id` AS `task_definition_id`, `Task`.`cron_string` AS `cron_string`, `Task`.`is_submitted` AS `is_submitted`, `Task`.`error` AS `error`, `Task`.`is_form_submitted` AS `is_form_submitted` FROM Task WHERE task_definition_id=? and app_id=?";
    // Two arguments: the definition id first, then appId, following the order of the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null definition id binds NULL and so matches no row.
    if (taskDefinitionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskDefinitionId);
    }
    // The second placeholder takes appId; a null appId likewise makes the query return an empty
    // list.
    _argIndex = 2;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    return RxRoom.createSingle(new Callable<List<DbTask>>() {
      @Override
      public List<DbTask> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id");
          final int _cursorIndexOfResourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_name");
          final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_id");
          final int _cursorIndexOfEntityName = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_name");
          final int _cursorIndexOfTaskDate = CursorUtil.getColumnIndexOrThrow(_cursor, "task_date");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfStatusUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "status_updated_time");
          final int _cursorIndexOfCompletionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "completion_date");
          final int _cursorIndexOfTaskCompletionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "task_completion_mode");
          final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by");
          final int _cursorIndexOfUpdatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_on");
          final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_by");
          final int _cursorIndexOfUpdatedByUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_by_user_name");
          final int _cursorIndexOfPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_id");
          final int _cursorIndexOfTaskTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type_id");
          final int _cursorIndexOfTaskTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type_name");
          final int _cursorIndexOfTaskDefinitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_definition_id");
          final int _cursorIndexOfCronString = CursorUtil.getColumnIndexOrThrow(_cursor, "cron_string");
          final int _cursorIndexOfIsSubmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_submitted");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          final int _cursorIndexOfIsFormSubmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_form_submitted");
          // Rows are mapped exactly as in getTasks, field by field with the same null and boolean
          // rules.
          final List<DbTask> _result = new ArrayList<DbTask>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbTask _item;
            _item = new DbTask();
            final String _tmpTaskId;
            _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
            _item.setTaskId(_tmpTaskId);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            _item.setAppId(_tmpAppId);
            final String _tmpResourceId;
            _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
            _item.setResourceId(_tmpResourceId);
            final String _tmpResourceName;
            _tmpResourceName = _cursor.getString(_cursorIndexOfResourceName);
            _item.setResourceName(_tmpResourceName);
            final String _tmpEntityId;
            _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
            _item.setEntityId(_tmpEntityId);
            final String _tmpEntityName;
            _tmpEntityName = _cursor.getString(_cursorIndexOfEntityName);
            _item.setEntityName(_tmpEntityName);
            final String _tmpTaskDate;
            _tmpTaskDate = _cursor.getString(_cursorIndexOfTaskDate);
            _item.setTaskDate(_tmpTaskDate);
            final String _tmpStartTime;
            _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
            _item.setStartTime(_tmpStartTime);
            final String _tmpEndTime;
            _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
            _item.setEndTime(_tmpEndTime);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final Long _tmpStatusUpdatedTime;
            if (_cursor.isNull(_cursorIndexOfStatusUpdatedTime)) {
              _tmpStatusUpdatedTime = null;
            } else {
              _tmpStatusUpdatedTime = _cursor.getLong(_cursorIndexOfStatusUpdatedTime);
            }
            _item.setStatusUpdatedTime(_tmpStatusUpdatedTime);
            final Long _tmpCompletionDate;
            if (_cursor.isNull(_cursorIndexOfCompletionDate)) {
              _tmpCompletionDate = null;
            } else {
              _tmpCompletionDate = _cursor.getLong(_cursorIndexOfCompletionDate);
            }
            _item.setCompletionDate(_tmpCompletionDate);
            final String _tmpTaskCompletionMode;
            _tmpTaskCompletionMode = _cursor.getString(_cursorIndexOfTaskCompletionMode);
            _item.setTaskCompletionMode(_tmpTaskCompletionMode);
            final Long _tmpCreatedOn;
            if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
              _tmpCreatedOn = null;
            } else {
              _tmpCreatedOn = _cursor.getLong(_cursorIndexOfCreatedOn);
            }
            _item.setCreatedOn(_tmpCreatedOn);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            _item.setCreatedBy(_tmpCreatedBy);
            final Long _tmpUpdatedOn;
            if (_cursor.isNull(_cursorIndexOfUpdatedOn)) {
              _tmpUpdatedOn = null;
            } else {
              _tmpUpdatedOn = _cursor.getLong(_cursorIndexOfUpdatedOn);
            }
            _item.setUpdatedOn(_tmpUpdatedOn);
            final String _tmpUpdatedBy;
            _tmpUpdatedBy = _cursor.getString(_cursorIndexOfUpdatedBy);
            _item.setUpdatedBy(_tmpUpdatedBy);
            final String _tmpUpdatedByUserName;
            _tmpUpdatedByUserName = _cursor.getString(_cursorIndexOfUpdatedByUserName);
            _item.setUpdatedByUserName(_tmpUpdatedByUserName);
            final Long _tmpPlanId;
            if (_cursor.isNull(_cursorIndexOfPlanId)) {
              _tmpPlanId = null;
            } else {
              _tmpPlanId = _cursor.getLong(_cursorIndexOfPlanId);
            }
            _item.setPlanId(_tmpPlanId);
            final Long _tmpTaskTypeId;
            if (_cursor.isNull(_cursorIndexOfTaskTypeId)) {
              _tmpTaskTypeId = null;
            } else {
              _tmpTaskTypeId = _cursor.getLong(_cursorIndexOfTaskTypeId);
            }
            _item.setTaskTypeId(_tmpTaskTypeId);
            final String _tmpTaskTypeName;
            _tmpTaskTypeName = _cursor.getString(_cursorIndexOfTaskTypeName);
            _item.setTaskTypeName(_tmpTaskTypeName);
            final Long _tmpTaskDefinitionId;
            // The definition id is read back as a Long, with NULL kept as null rather than 0.
            if (_cursor.isNull(_cursorIndexOfTaskDefinitionId)) {
              _tmpTaskDefinitionId = null;
            } else {
              _tmpTaskDefinitionId = _cursor.getLong(_cursorIndexOfTaskDefinitionId);
            }
            _item.setTaskDefinitionId(_tmpTaskDefinitionId);
            final String _tmpCronString;
            _tmpCronString = _cursor.getString(_cursorIndexOfCronString);
            _item.setCronString(_tmpCronString);
            final boolean _tmpIsSubmitted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSubmitted);
            // As in the other reads, any non-zero value means true.
            _tmpIsSubmitted = _tmp != 0;
            _item.setSubmitted(_tmpIsSubmitted);
            final String _tmpError;
            _tmpError = _cursor.getString(_cursorIndexOfError);
            _item.setError(_tmpError);
            final boolean _tmpIsFormSubmitted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFormSubmitted);
            _tmpIsFormSubmitted = _tmp_1 != 0;
            _item.setFormSubmitted(_tmpIsFormSubmitted);
            _result.add(_item);
          }
          // An empty list when nothing matches; the Single still succeeds.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same release timing as the other reads: the pooled query is returned only once the
      // callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
