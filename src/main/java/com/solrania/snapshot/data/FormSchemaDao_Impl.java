/*
 * Writes DbFormSchema rows to the FormSchema table through a Room database, matching rows by
 * formSchemaId. The constructor builds three statement adapters that bind the six string fields in
 * column order for insert-or-replace, delete and update. Each write runs its adapter inside a
 * transaction that commits only if no exception escapes. The single-row insert is wrapped in an
 * RxJava Single and runs only when subscribed, while the list insert and all deletes and updates
 * block the calling thread. This class offers no read queries.
 */
package com.solrania.snapshot.data;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.Callable;

public final class FormSchemaDao_Impl implements FormSchemaDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE overwrites any existing row that conflicts on a unique key, so writing the
   * same schema twice leaves one row.
   */
  private final EntityInsertionAdapter<DbFormSchema> __insertionAdapterOfDbFormSchema;

  /**
   * Deletion matches on formSchemaId alone; the other five fields of the object are not bound.
   */
  private final EntityDeletionOrUpdateAdapter<DbFormSchema> __deletionAdapterOfDbFormSchema;

  /**
   * UPDATE OR ABORT makes a constraint conflict fail the statement instead of overwriting a
   * different row.
   */
  private final EntityDeletionOrUpdateAdapter<DbFormSchema> __updateAdapterOfDbFormSchema;

  public FormSchemaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbFormSchema = new EntityInsertionAdapter<DbFormSchema>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FormSchema` (`formSchemaId`,`formId`,`formName`,`appId`,`formSchema`,`createdOn`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFormSchema value) {
        // Slots 1 to 6 follow the INSERT column list in order, with a null field bound as SQL NULL
        // rather than passed to bindString.
        if (value.getFormSchemaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFormSchemaId());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFormId());
        }
        if (value.getFormName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFormName());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppId());
        }
        if (value.getFormSchema() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFormSchema());
        }
        if (value.getCreatedOn() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreatedOn());
        }
      }
    };
    this.__deletionAdapterOfDbFormSchema = new EntityDeletionOrUpdateAdapter<DbFormSchema>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FormSchema` WHERE `formSchemaId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFormSchema value) {
        if (value.getFormSchemaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFormSchemaId());
        }
      }
    };
    this.__updateAdapterOfDbFormSchema = new EntityDeletionOrUpdateAdapter<DbFormSchema>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `FormSchema` SET `formSchemaId` = ?,`formId` = ?,`formName` = ?,`appId` = ?,`formSchema` = ?,`createdOn` = ? WHERE `formSchemaId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFormSchema value) {
        if (value.getFormSchemaId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFormSchemaId());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFormId());
        }
        if (value.getFormName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFormName());
        }
        if (value.getAppId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppId());
        }
        if (value.getFormSchema() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFormSchema());
        }
        if (value.getCreatedOn() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreatedOn());
        }
        // Slot 7 is the WHERE key and repeats slot 1, so the row is located by the same
        // formSchemaId that the SET writes back.
        if (value.getFormSchemaId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFormSchemaId());
        }
      }
    };
  }

  @Override
  public Single<Long> insert(final DbFormSchema obj) {
    // Deferred until subscription; subscribing twice inserts twice, with the second write
    // replacing the first through the REPLACE conflict rule.
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The result is the rowid SQLite assigns to the written row.
          long _result = __insertionAdapterOfDbFormSchema.insertAndReturnId(obj);
          // Without this call, endTransaction would roll the insert back, so it must come after
          // the insert succeeds and before finally runs.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void insert(final List<? extends DbFormSchema> list) {
    // Throws before opening a transaction if the current thread is inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every item shares this one transaction: a failure on any item rolls back all of them.
      __insertionAdapterOfDbFormSchema.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DbFormSchema obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of affected rows is discarded, so deleting a schema that is not stored does
      // nothing and reports nothing.
      __deletionAdapterOfDbFormSchema.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<? extends DbFormSchema> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list; items that match no row are skipped.
      __deletionAdapterOfDbFormSchema.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DbFormSchema obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An object whose formSchemaId matches no stored row updates nothing, without error.
      __updateAdapterOfDbFormSchema.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<? extends DbFormSchema> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All updates commit together or, if any statement throws, none of them do.
      __updateAdapterOfDbFormSchema.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
