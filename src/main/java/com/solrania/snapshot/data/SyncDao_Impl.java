/*
 * Stores and reads queued sync requests in the DbSync table through Room, mapping each row to a
 * DbSync object with fourteen columns. The constructor builds four reusable statements against the
 * given RoomDatabase: an insert adapter, a delete-by-id adapter and two shared delete statements.
 * Each write method uses one of them inside its own transaction, which commits only when the
 * statement returns without throwing. Each read method takes a pooled query per call and runs it
 * without an explicit transaction. It looks up every column by name and copies the values into a
 * fresh DbSync per row. Every method first asserts it is not inside a suspending transaction, so
 * all calls here are blocking.
 */
package com.solrania.snapshot.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SyncDao over one RoomDatabase. The SQL text and column order here must stay in step
 * with the DbSync table: a renamed column makes getColumnIndexOrThrow fail at read time, and a
 * reordered one makes the insert bind values into the wrong columns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncDao_Impl implements SyncDao {
    // Database that every statement and query runs against, and that owns the transactions opened
    // by the write methods.
    private final RoomDatabase __db;

    // Built once here and reused by every insertSync call; it wraps the INSERT OR REPLACE
    // statement defined below.
    private final EntityInsertionAdapter<DbSync> __insertionAdapterOfDbSync;

    // Used by delete. It matches rows by id alone, so every other field of the passed DbSync is
    // ignored.
    private final EntityDeletionOrUpdateAdapter<DbSync> __deletionAdapterOfDbSync;

    // Compiled statement reused across calls to deleteTaskRequests; it takes no arguments.
    private final SharedSQLiteStatement __preparedStmtOfDeleteTaskRequests;

    // Reused by deleteSync. Its single placeholder is rebound to the caller's appId on every call.
    private final SharedSQLiteStatement __preparedStmtOfDeleteSync;

    public SyncDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDbSync = new EntityInsertionAdapter<DbSync>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a row that collides with an existing row on a unique
                // column replaces that row instead of failing. For example, two insertSync calls
                // with the same id leave one row holding the second call's values. The fourteen
                // placeholders are filled by bind in the same order as this column list.
                return "INSERT OR REPLACE INTO `DbSync` (`id`,`secondaryId`,`appId`,`method`,`payload`,`url`,`header`,`status`,`timestamp`,`priority`,`work_tag`,`work_request_id`,`retry_count`,`blob`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DbSync value) {
                // Nullable String fields are bound as SQL NULL instead of passing null to
                // bindString. Each index is the 1-based position in the column list above, so
                // index 1 is id and index 14 is blob.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getSecondaryId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSecondaryId());
                }
                if (value.getAppId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAppId());
                }
                if (value.getMethod() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMethod());
                }
                // Position 5 is the payload column, filled from getPaylod.
                if (value.getPaylod() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPaylod());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUrl());
                }
                if (value.getHeader() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getHeader());
                }
                // status, timestamp and priority are bound with bindLong and have no null branch,
                // unlike the String fields around them.
                stmt.bindLong(8, value.getStatus());
                stmt.bindLong(9, value.getTimestamp());
                stmt.bindLong(10, value.getPriority());
                if (value.getWork_tag() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getWork_tag());
                }
                if (value.getWork_request_id() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getWork_request_id());
                }
                // retry_count sits at position 13, between work_request_id and blob, matching the
                // column list.
                stmt.bindLong(13, value.getRetryCount());
                // blob is bound as text with bindString, and all three read methods read it back
                // with getString.
                if (value.getBlob() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getBlob());
                }
            }
        };
        this.__deletionAdapterOfDbSync = new EntityDeletionOrUpdateAdapter<DbSync>(__db) {
            @Override
            public String createQuery() {
                // A NULL id never satisfies id = ?, so deleting a DbSync whose id is null removes
                // nothing.
                return "DELETE FROM `DbSync` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DbSync value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__preparedStmtOfDeleteTaskRequests = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row whose method is one of the three task values in a single
                // statement, whatever their appId or status.
                final String _query = "DELETE FROM DbSync where method = \"TASK_RESCHEDULE\" or method = \"TASK_STATUS_CHANGE\" or method = \"TASK_DOWNLOAD\"";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteSync = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // appId = NULL is never true in SQL, so deleteSync(null) deletes no rows.
                final String _query = "DELETE FROM DbSync where appId =?";
                return _query;
            }
        };
    }

    @Override
    public void insertSync(DbSync Sync) {
        // Throws if the calling thread is inside a suspending Room transaction of this database,
        // where a blocking call like this one must not run.
        __db.assertNotSuspendingTransaction();
        // The insert commits only if setTransactionSuccessful is reached. If insert throws,
        // endTransaction in the finally block rolls it back and the exception propagates to the
        // caller.
        __db.beginTransaction();
        try {
            __insertionAdapterOfDbSync.insert(Sync);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(DbSync Sync) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows deleted, which is dropped here, so deleting a
            // DbSync that is not in the table fails silently.
            __deletionAdapterOfDbSync.handle(Sync);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteTaskRequests() {
        __db.assertNotSuspendingTransaction();
        // acquire hands back the shared compiled statement when it is free, or a new one
        // otherwise. The release in the finally block returns it after endTransaction, so the
        // statement is handed back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTaskRequests.acquire();
        __db.beginTransaction();
        try {
            // The row count returned by executeUpdateDelete is discarded, so callers cannot tell
            // whether any task rows existed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteTaskRequests.release(_stmt);
        }
    }

    @Override
    public void deleteSync(String appId) {
        __db.assertNotSuspendingTransaction();
        // The appId is bound before the transaction opens; binding changes only the statement, not
        // the database.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSync.acquire();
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
            // Runs after endTransaction, so the statement is returned to the shared slot whether
            // the delete committed or rolled back.
            __preparedStmtOfDeleteSync.release(_stmt);
        }
    }

    @Override
    public DbSync getSyncRequest(String id) {
        final String _sql = "SELECT `DbSync`.`id` AS `id`, `DbSync`.`secondaryId` AS `secondaryId`, `DbSync`.`appId` AS `appId`, `DbSync`.`method` AS `method`, `DbSync`.`payload` AS `payload`, `DbSync`.`url` AS `url`, `DbSync`.`header` AS `header`, `DbSync`.`status` AS `status`, `DbSync`.`timestamp` AS `timestamp`, `DbSync`.`priority` AS `priority`, `DbSync`.`work_tag` AS `work_tag`, `DbSync`.`work_request_id` AS `work_request_id`, `DbSync`.`retry_count` AS `retry_count`, `DbSync`.`blob` AS `blob` FROM DbSync where id=?";
        // Takes a query object from Room's pool, sized for one argument. The release in the
        // finally block returns it to the pool, so _statement must not be used after this method
        // returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, and id = NULL matches no row, so getSyncRequest(null) returns
        // null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        // false means the cursor is used directly rather than copied into memory, and null passes
        // no cancellation signal. The read runs outside any explicit transaction.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are resolved by alias once, before any row is read. If the result
            // lacks any of these columns, the lookup throws before a DbSync is built.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSecondaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryId");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfPaylod = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "header");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfWorkTag = CursorUtil.getColumnIndexOrThrow(_cursor, "work_tag");
            final int _cursorIndexOfWorkRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_request_id");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            final DbSync _result;
            // Only the first matching row is read. If several rows share the id the rest are
            // ignored, and when none match the method returns null rather than an empty DbSync.
            if (_cursor.moveToFirst()) {
                _result = new DbSync();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpSecondaryId;
                _tmpSecondaryId = _cursor.getString(_cursorIndexOfSecondaryId);
                _result.setSecondaryId(_tmpSecondaryId);
                final String _tmpAppId;
                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                _result.setAppId(_tmpAppId);
                final String _tmpMethod;
                _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
                _result.setMethod(_tmpMethod);
                final String _tmpPaylod;
                _tmpPaylod = _cursor.getString(_cursorIndexOfPaylod);
                _result.setPaylod(_tmpPaylod);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _result.setUrl(_tmpUrl);
                final String _tmpHeader;
                _tmpHeader = _cursor.getString(_cursorIndexOfHeader);
                _result.setHeader(_tmpHeader);
                final int _tmpStatus;
                // status, priority and retry_count are read with getInt and timestamp with
                // getLong, mirroring the bindLong calls in the insert adapter.
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result.setTimestamp(_tmpTimestamp);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _result.setPriority(_tmpPriority);
                final String _tmpWork_tag;
                _tmpWork_tag = _cursor.getString(_cursorIndexOfWorkTag);
                _result.setWork_tag(_tmpWork_tag);
                final String _tmpWork_request_id;
                _tmpWork_request_id = _cursor.getString(_cursorIndexOfWorkRequestId);
                _result.setWork_request_id(_tmpWork_request_id);
                final int _tmpRetry_count;
                _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
                _result.setRetryCount(_tmpRetry_count);
                final String _tmpBlob;
                _tmpBlob = _cursor.getString(_cursorIndexOfBlob);
                _result.setBlob(_tmpBlob);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, on success and on
            // exceptions alike.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DbSync> getSyncs() {
        final String _sql = "SELECT `DbSync`.`id` AS `id`, `DbSync`.`secondaryId` AS `secondaryId`, `DbSync`.`appId` AS `appId`, `DbSync`.`method` AS `method`, `DbSync`.`payload` AS `payload`, `DbSync`.`url` AS `url`, `DbSync`.`header` AS `header`, `DbSync`.`status` AS `status`, `DbSync`.`timestamp` AS `timestamp`, `DbSync`.`priority` AS `priority`, `DbSync`.`work_tag` AS `work_tag`, `DbSync`.`work_request_id` AS `work_request_id`, `DbSync`.`retry_count` AS `retry_count`, `DbSync`.`blob` AS `blob` FROM DbSync";
        // Zero arguments, because this query has no placeholders. It returns every row in whatever
        // order SQLite yields, since there is no ORDER BY.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Same direct, uncopied cursor as getSyncRequest, so the whole table is read through one
        // cursor while the list is filled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Resolved once outside the loop, so each row costs only positional reads rather than
            // name lookups.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSecondaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryId");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfPaylod = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "header");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfWorkTag = CursorUtil.getColumnIndexOrThrow(_cursor, "work_tag");
            final int _cursorIndexOfWorkRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_request_id");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            // Capacity is set to the row count, so adding every row never regrows the list. An
            // empty table gives an empty list, never null.
            final List<DbSync> _result = new ArrayList<DbSync>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            // Each iteration builds a new DbSync, so no object is shared between list entries.
            while (_cursor.moveToNext()) {
                final DbSync _item;
                _item = new DbSync();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpSecondaryId;
                _tmpSecondaryId = _cursor.getString(_cursorIndexOfSecondaryId);
                _item.setSecondaryId(_tmpSecondaryId);
                final String _tmpAppId;
                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                _item.setAppId(_tmpAppId);
                final String _tmpMethod;
                _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
                _item.setMethod(_tmpMethod);
                final String _tmpPaylod;
                _tmpPaylod = _cursor.getString(_cursorIndexOfPaylod);
                _item.setPaylod(_tmpPaylod);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpHeader;
                _tmpHeader = _cursor.getString(_cursorIndexOfHeader);
                _item.setHeader(_tmpHeader);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.setTimestamp(_tmpTimestamp);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final String _tmpWork_tag;
                _tmpWork_tag = _cursor.getString(_cursorIndexOfWorkTag);
                _item.setWork_tag(_tmpWork_tag);
                final String _tmpWork_request_id;
                _tmpWork_request_id = _cursor.getString(_cursorIndexOfWorkRequestId);
                _item.setWork_request_id(_tmpWork_request_id);
                final int _tmpRetry_count;
                _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
                _item.setRetryCount(_tmpRetry_count);
                final String _tmpBlob;
                _tmpBlob = _cursor.getString(_cursorIndexOfBlob);
                _item.setBlob(_tmpBlob);
                // Items are appended in cursor order, so list position n holds the nth row the
                // query produced.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor first and then releasing the query returns both resources even if
            // a column lookup or a setter throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DbSync> getSyncRequestSecId(String secondaryId) {
        // Unlike getSyncRequest, this matches on secondaryId and returns every matching row.
        // Nothing shown here limits a secondaryId to a single row.
        final String _sql = "SELECT `DbSync`.`id` AS `id`, `DbSync`.`secondaryId` AS `secondaryId`, `DbSync`.`appId` AS `appId`, `DbSync`.`method` AS `method`, `DbSync`.`payload` AS `payload`, `DbSync`.`url` AS `url`, `DbSync`.`header` AS `header`, `DbSync`.`status` AS `status`, `DbSync`.`timestamp` AS `timestamp`, `DbSync`.`priority` AS `priority`, `DbSync`.`work_tag` AS `work_tag`, `DbSync`.`work_request_id` AS `work_request_id`, `DbSync`.`retry_count` AS `retry_count`, `DbSync`.`blob` AS `blob` FROM DbSync where secondaryId=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null secondaryId binds NULL, and secondaryId = NULL matches nothing. The result is
        // then an empty list, not the rows whose secondaryId is null.
        if (secondaryId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, secondaryId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSecondaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryId");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
            final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
            final int _cursorIndexOfPaylod = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "header");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfWorkTag = CursorUtil.getColumnIndexOrThrow(_cursor, "work_tag");
            final int _cursorIndexOfWorkRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_request_id");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
            final int _cursorIndexOfBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "blob");
            // Same row mapping as getSyncs. For example, two rows whose secondaryId equals the
            // argument yield a list of two separate DbSync objects in cursor order.
            final List<DbSync> _result = new ArrayList<DbSync>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbSync _item;
                _item = new DbSync();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpSecondaryId;
                _tmpSecondaryId = _cursor.getString(_cursorIndexOfSecondaryId);
                _item.setSecondaryId(_tmpSecondaryId);
                final String _tmpAppId;
                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                _item.setAppId(_tmpAppId);
                final String _tmpMethod;
                _tmpMethod = _cursor.getString(_cursorIndexOfMethod);
                _item.setMethod(_tmpMethod);
                final String _tmpPaylod;
                _tmpPaylod = _cursor.getString(_cursorIndexOfPaylod);
                _item.setPaylod(_tmpPaylod);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                _item.setUrl(_tmpUrl);
                final String _tmpHeader;
                _tmpHeader = _cursor.getString(_cursorIndexOfHeader);
                _item.setHeader(_tmpHeader);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.setTimestamp(_tmpTimestamp);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final String _tmpWork_tag;
                _tmpWork_tag = _cursor.getString(_cursorIndexOfWorkTag);
                _item.setWork_tag(_tmpWork_tag);
                final String _tmpWork_request_id;
                _tmpWork_request_id = _cursor.getString(_cursorIndexOfWorkRequestId);
                _item.setWork_request_id(_tmpWork_request_id);
                final int _tmpRetry_count;
                _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
                _item.setRetryCount(_tmpRetry_count);
                final String _tmpBlob;
                _tmpBlob = _cursor.getString(_cursorIndexOfBlob);
                _item.setBlob(_tmpBlob);
                // Each row becomes its own DbSync before being added, so callers may change one
                // item without affecting the others.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when no row matched or a
            // read threw.
            _cursor.close();
            _statement.release();
        }
    }
}
