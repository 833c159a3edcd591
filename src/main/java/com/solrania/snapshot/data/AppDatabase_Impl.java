/*
 * Defines a ten-table SQLite schema through Room, checks that an existing database file matches
 * it, and hands out one data-access object per table group. createOpenHelper wraps a
 * RoomOpenHelper delegate. The delegate creates, drops and validates the tables and passes
 * lifecycle events on to any registered callbacks. The helper it returns is the one the base class
 * opens. createInvalidationTracker names the same ten tables so observers can be told when they
 * change. clearAllTables empties them all in one transaction, and the DAO accessors share the
 * instance lock and volatile fields so that each DAO is built at most once per database object.
 */
package com.solrania.snapshot.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database behind AppDatabase. The list of ten tables is repeated in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so adding,
 * renaming or removing a table means editing all five places together with the schema version and
 * identity hash.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO that stays null until syncDao() is first called. It is volatile so that a value
   * written inside the synchronized block is seen by the unlocked fast-path read on other threads.
   */
  private volatile SyncDao _syncDao;

  /**
   * Lazily built by storeDao(), with the same volatile caching as _syncDao.
   */
  private volatile StoreDao _storeDao;

  /**
   * Lazily built by taskDao(), and null until first requested.
   */
  private volatile TaskDao _taskDao;

  /**
   * Lazily built by formsDao().
   */
  private volatile FormsDao _formsDao;

  /**
   * Lazily built by formSubmissionDao().
   */
  private volatile FormSubmissionDao _formSubmissionDao;

  /**
   * Lazily built by formSchemaDao().
   */
  private volatile FormSchemaDao _formSchemaDao;

  /**
   * Lazily built by syncFormSubmissionMediaDao().
   */
  private volatile SyncFormSubmissionMediaDao _syncFormSubmissionMediaDao;

  /**
   * Lazily built by notificationInformationDao().
   */
  private volatile NotificationInformationDao _notificationInformationDao;

  /**
   * Lazily built by taskConfigDao().
   */
  private volatile TaskConfigDao _taskConfigDao;

  /**
   * Lazily built by appConfigDao().
   */
  private volatile AppConfigDao _appConfigDao;

  /**
   * Called by the base class with the builder's configuration. The callbacks defined here run only
   * when the returned helper actually opens the database file, not when this method returns.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 is the schema version. When a file on disk has a different version, RoomOpenHelper
    // looks for migrations in the configuration, or, where destructive migration is allowed, calls
    // dropAllTables and then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Text primary key id. blob is the only column that may be null, and validation below
        // expects exactly that.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbSync` (`id` TEXT NOT NULL, `secondaryId` TEXT NOT NULL, `appId` TEXT NOT NULL, `method` TEXT NOT NULL, `payload` TEXT NOT NULL, `url` TEXT NOT NULL, `header` TEXT NOT NULL, `status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `work_tag` TEXT NOT NULL, `work_request_id` TEXT NOT NULL, `retry_count` INTEGER NOT NULL, `blob` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Store` (`kid` TEXT NOT NULL, `name` TEXT, `location` TEXT, PRIMARY KEY(`kid`))");
        // Besides task_id, only is_submitted, error and is_form_submitted are NOT NULL. Every
        // other Task column accepts null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Task` (`task_id` TEXT NOT NULL, `app_id` TEXT, `resource_id` TEXT, `resource_name` TEXT, `entity_id` TEXT, `entity_name` TEXT, `task_date` TEXT, `start_time` TEXT, `end_time` TEXT, `status` TEXT, `status_updated_time` INTEGER, `completion_date` INTEGER, `task_completion_mode` TEXT, `created_on` INTEGER, `created_by` TEXT, `updated_on` INTEGER, `updated_by` TEXT, `updated_by_user_name` TEXT, `plan_id` INTEGER, `task_type_id` INTEGER, `task_type_name` TEXT, `task_definition_id` INTEGER, `cron_string` TEXT, `is_submitted` INTEGER NOT NULL, `error` TEXT NOT NULL, `is_form_submitted` INTEGER NOT NULL, PRIMARY KEY(`task_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Form` (`formId` TEXT NOT NULL, `formName` TEXT NOT NULL, `appId` TEXT NOT NULL, `formSchemaId` TEXT NOT NULL, `accessibleToAll` INTEGER NOT NULL, `createdBy` TEXT, `createdOn` TEXT, `sourceDomainId` INTEGER, `updatedBy` TEXT, `updatedOn` TEXT, `status` TEXT, `ocrSupported` INTEGER NOT NULL, `cameraOnlyOCR` INTEGER NOT NULL, `minimumMediaProof` INTEGER NOT NULL, `maximumMediaProof` INTEGER NOT NULL, PRIMARY KEY(`formId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbFormSubmission` (`form_submission_id` TEXT NOT NULL, `appId` TEXT NOT NULL, `formId` TEXT NOT NULL, `formSchemaId` TEXT NOT NULL, `formName` TEXT NOT NULL, `entityId` TEXT NOT NULL, `entityName` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `createdOn` INTEGER, `updatedBy` TEXT NOT NULL, `updatedOn` TEXT NOT NULL, `form_submission_data` TEXT NOT NULL, `is_submitted` INTEGER NOT NULL, `workId` TEXT NOT NULL, `error_code` TEXT NOT NULL, `error` TEXT NOT NULL, PRIMARY KEY(`form_submission_id`))");
        // The primary key is form_media_ids, not formSubmissionId, so several rows may share one
        // formSubmissionId value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FormSyncSubmissionMedia` (`formSubmissionId` TEXT NOT NULL, `form_media_ids` TEXT NOT NULL, `workId` TEXT NOT NULL, `workAttemptCount` INTEGER NOT NULL, `errorCode` INTEGER NOT NULL, `errorMsg` TEXT NOT NULL, `isSubmitted` INTEGER NOT NULL, PRIMARY KEY(`form_media_ids`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FormSchema` (`formSchemaId` TEXT NOT NULL, `formId` TEXT NOT NULL, `formName` TEXT NOT NULL, `appId` TEXT NOT NULL, `formSchema` TEXT NOT NULL, `createdOn` TEXT NOT NULL, PRIMARY KEY(`formSchemaId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationInformation` (`key` TEXT NOT NULL, `type` TEXT, `blob` TEXT, PRIMARY KEY(`key`))");
        // A column declared INTEGER and made the primary key is an alias for SQLite's rowid.
        // Inserting a null id therefore gets an automatically assigned value instead of a stored
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskConfig` (`id` INTEGER, `app_id` TEXT, `config` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppConfig` (`app_id` TEXT NOT NULL, `name` TEXT, `tenantId` TEXT, `imageUrl` TEXT, `desc` TEXT, PRIMARY KEY(`app_id`))");
        // Bookkeeping table that lives outside the entity list. dropAllTables leaves it in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 combined with INSERT OR REPLACE keeps exactly one row. Its hash is the
        // same string passed as the first hash argument to RoomOpenHelper below, which compares
        // the two when the file is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4abdc3fb9716dce7e8ab20845a204816')");
      }

      // Drops the ten entity tables and then tells every callback that data was destroyed. Any new
      // table has to be added here, or it would survive a destructive migration with a stale
      // layout.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DbSync`");
        _db.execSQL("DROP TABLE IF EXISTS `Store`");
        _db.execSQL("DROP TABLE IF EXISTS `Task`");
        _db.execSQL("DROP TABLE IF EXISTS `Form`");
        _db.execSQL("DROP TABLE IF EXISTS `DbFormSubmission`");
        _db.execSQL("DROP TABLE IF EXISTS `FormSyncSubmissionMedia`");
        _db.execSQL("DROP TABLE IF EXISTS `FormSchema`");
        _db.execSQL("DROP TABLE IF EXISTS `NotificationInformation`");
        _db.execSQL("DROP TABLE IF EXISTS `TaskConfig`");
        _db.execSQL("DROP TABLE IF EXISTS `AppConfig`");
        // mCallbacks is null when the builder registered none. The indexed loop reads the size
        // once before iterating.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables for a fresh file. It only passes the event to callbacks, so
      // any seeding of data belongs in those callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Order matters here. mDatabase is set first so the base class can use this connection, then
      // the invalidation tracker prepares its tracking on it, and callbacks run last so they see a
      // fully prepared database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Drops the triggers Room uses to keep full-text tables in sync, so that migrations run
      // without them in place.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because the schema has no full-text tables or views that would need rebuilding
      // after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after migrations. It compares each table as it actually exists in the file against
      // the layout described here, in the same order tables are created. It stops at the first
      // mismatch and returns an invalid result naming the table and its entity class with both
      // layouts printed; only when all ten match does it return success.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity of 14 equals the number of DbSync columns. Each Column takes a
        // name, a type affinity, a not-null flag, a position in the primary key (0 means not part
        // of it), a default value (none here) and the place it was defined.
        final HashMap<String, TableInfo.Column> _columnsDbSync = new HashMap<String, TableInfo.Column>(14);
        // Primary-key position 1 marks id as the first and only key column, matching PRIMARY
        // KEY(`id`) in the create statement.
        _columnsDbSync.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbSync.put("secondaryId", new TableInfo.Column("secondaryId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbSync.put("appId", new TableInfo.Column("appId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbSync.put("method", new TableInfo.Column("method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbSync.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbSync.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbSync.put("header", new TableInfo.Column("header", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbSync.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbSync.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbSync.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbSync.put("work_tag", new TableInfo.Column("work_tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbSync.put("work_request_id", new TableInfo.Column("work_request_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbSync.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The not-null flag is false because the DDL declares blob without NOT NULL. Changing one
        // without the other fails validation.
        _columnsDbSync.put("blob", new TableInfo.Column("blob", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty foreign-key set. A migration that adds a foreign key to DbSync would make the
        // comparison below fail unless this set is updated to match.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbSync = new HashSet<TableInfo.ForeignKey>(0);
        // An empty index set, so the table found on disk must also carry no indices.
        final HashSet<TableInfo.Index> _indicesDbSync = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbSync = new TableInfo("DbSync", _columnsDbSync, _foreignKeysDbSync, _indicesDbSync);
        // Reads the live layout of the table from the opened file, including columns, foreign keys
        // and indices.
        final TableInfo _existingDbSync = TableInfo.read(_db, "DbSync");
        // Equality covers the table name, columns, foreign keys and indices. A single differing
        // nullability flag, type or key position is enough to reject the file.
        if (! _infoDbSync.equals(_existingDbSync)) {
          // The text in parentheses names the entity class, which makes the error easier to trace.
          // "Expected" is this method's description and "Found" is what was read from disk.
          return new RoomOpenHelper.ValidationResult(false, "DbSync(com.solrania.snapshot.data.DbSync).\n"
                  + " Expected:\n" + _infoDbSync + "\n"
                  + " Found:\n" + _existingDbSync);
        }
        // Store has three columns with kid as the primary key. name and location may be null.
        final HashMap<String, TableInfo.Column> _columnsStore = new HashMap<String, TableInfo.Column>(3);
        _columnsStore.put("kid", new TableInfo.Column("kid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStore.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStore.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStore = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStore = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStore = new TableInfo("Store", _columnsStore, _foreignKeysStore, _indicesStore);
        final TableInfo _existingStore = TableInfo.read(_db, "Store");
        if (! _infoStore.equals(_existingStore)) {
          return new RoomOpenHelper.ValidationResult(false, "Store(com.solrania.snapshot.data.DbStore).\n"
                  + " Expected:\n" + _infoStore + "\n"
                  + " Found:\n" + _existingStore);
        }
        // Twenty-six Task columns, the same count and order as its create statement.
        final HashMap<String, TableInfo.Column> _columnsTask = new HashMap<String, TableInfo.Column>(26);
        _columnsTask.put("task_id", new TableInfo.Column("task_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("app_id", new TableInfo.Column("app_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("resource_id", new TableInfo.Column("resource_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("resource_name", new TableInfo.Column("resource_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("entity_id", new TableInfo.Column("entity_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("entity_name", new TableInfo.Column("entity_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_date", new TableInfo.Column("task_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("start_time", new TableInfo.Column("start_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("end_time", new TableInfo.Column("end_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("status_updated_time", new TableInfo.Column("status_updated_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("completion_date", new TableInfo.Column("completion_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_completion_mode", new TableInfo.Column("task_completion_mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("created_on", new TableInfo.Column("created_on", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("created_by", new TableInfo.Column("created_by", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("updated_on", new TableInfo.Column("updated_on", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("updated_by", new TableInfo.Column("updated_by", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("updated_by_user_name", new TableInfo.Column("updated_by_user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("plan_id", new TableInfo.Column("plan_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_type_id", new TableInfo.Column("task_type_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_type_name", new TableInfo.Column("task_type_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("task_definition_id", new TableInfo.Column("task_definition_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("cron_string", new TableInfo.Column("cron_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Here and in the next two lines the not-null flag is true, mirroring the NOT NULL columns
        // in the DDL. Every other Task column is nullable.
        _columnsTask.put("is_submitted", new TableInfo.Column("is_submitted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("error", new TableInfo.Column("error", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTask.put("is_form_submitted", new TableInfo.Column("is_form_submitted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTask = new TableInfo("Task", _columnsTask, _foreignKeysTask, _indicesTask);
        final TableInfo _existingTask = TableInfo.read(_db, "Task");
        if (! _infoTask.equals(_existingTask)) {
          return new RoomOpenHelper.ValidationResult(false, "Task(com.solrania.snapshot.data.DbTask).\n"
                  + " Expected:\n" + _infoTask + "\n"
                  + " Found:\n" + _existingTask);
        }
        // Fifteen Form columns. The four boolean-like or count columns (ocrSupported,
        // cameraOnlyOCR, minimumMediaProof, maximumMediaProof) are INTEGER and required.
        final HashMap<String, TableInfo.Column> _columnsForm = new HashMap<String, TableInfo.Column>(15);
        _columnsForm.put("formId", new TableInfo.Column("formId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("formName", new TableInfo.Column("formName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("appId", new TableInfo.Column("appId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("formSchemaId", new TableInfo.Column("formSchemaId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("accessibleToAll", new TableInfo.Column("accessibleToAll", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("createdBy", new TableInfo.Column("createdBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("createdOn", new TableInfo.Column("createdOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("sourceDomainId", new TableInfo.Column("sourceDomainId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("updatedBy", new TableInfo.Column("updatedBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("updatedOn", new TableInfo.Column("updatedOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("ocrSupported", new TableInfo.Column("ocrSupported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("cameraOnlyOCR", new TableInfo.Column("cameraOnlyOCR", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("minimumMediaProof", new TableInfo.Column("minimumMediaProof", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsForm.put("maximumMediaProof", new TableInfo.Column("maximumMediaProof", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysForm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesForm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoForm = new TableInfo("Form", _columnsForm, _foreignKeysForm, _indicesForm);
        final TableInfo _existingForm = TableInfo.read(_db, "Form");
        if (! _infoForm.equals(_existingForm)) {
          return new RoomOpenHelper.ValidationResult(false, "Form(com.solrania.snapshot.data.DbForm).\n"
                  + " Expected:\n" + _infoForm + "\n"
                  + " Found:\n" + _existingForm);
        }
        // Sixteen columns. createdOn is INTEGER and nullable, while updatedOn is TEXT and
        // required; a migration has to keep these exact types and flags.
        final HashMap<String, TableInfo.Column> _columnsDbFormSubmission = new HashMap<String, TableInfo.Column>(16);
        _columnsDbFormSubmission.put("form_submission_id", new TableInfo.Column("form_submission_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("appId", new TableInfo.Column("appId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("formId", new TableInfo.Column("formId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("formSchemaId", new TableInfo.Column("formSchemaId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("formName", new TableInfo.Column("formName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("entityId", new TableInfo.Column("entityId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("entityName", new TableInfo.Column("entityName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("createdBy", new TableInfo.Column("createdBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("createdOn", new TableInfo.Column("createdOn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("updatedBy", new TableInfo.Column("updatedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("updatedOn", new TableInfo.Column("updatedOn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("form_submission_data", new TableInfo.Column("form_submission_data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("is_submitted", new TableInfo.Column("is_submitted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("workId", new TableInfo.Column("workId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("error_code", new TableInfo.Column("error_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbFormSubmission.put("error", new TableInfo.Column("error", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbFormSubmission = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbFormSubmission = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbFormSubmission = new TableInfo("DbFormSubmission", _columnsDbFormSubmission, _foreignKeysDbFormSubmission, _indicesDbFormSubmission);
        final TableInfo _existingDbFormSubmission = TableInfo.read(_db, "DbFormSubmission");
        if (! _infoDbFormSubmission.equals(_existingDbFormSubmission)) {
          return new RoomOpenHelper.ValidationResult(false, "DbFormSubmission(com.solrania.snapshot.data.DbFormSubmission).\n"
                  + " Expected:\n" + _infoDbFormSubmission + "\n"
                  + " Found:\n" + _existingDbFormSubmission);
        }
        // Seven columns. The key position goes to form_media_ids, the second entry, so a migration
        // must not move the key to formSubmissionId.
        final HashMap<String, TableInfo.Column> _columnsFormSyncSubmissionMedia = new HashMap<String, TableInfo.Column>(7);
        _columnsFormSyncSubmissionMedia.put("formSubmissionId", new TableInfo.Column("formSubmissionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // A primary-key position of 1 marks this as the single key column. formSubmissionId above
        // has 0, so it is not part of the key.
        _columnsFormSyncSubmissionMedia.put("form_media_ids", new TableInfo.Column("form_media_ids", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSyncSubmissionMedia.put("workId", new TableInfo.Column("workId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSyncSubmissionMedia.put("workAttemptCount", new TableInfo.Column("workAttemptCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSyncSubmissionMedia.put("errorCode", new TableInfo.Column("errorCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSyncSubmissionMedia.put("errorMsg", new TableInfo.Column("errorMsg", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSyncSubmissionMedia.put("isSubmitted", new TableInfo.Column("isSubmitted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormSyncSubmissionMedia = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormSyncSubmissionMedia = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormSyncSubmissionMedia = new TableInfo("FormSyncSubmissionMedia", _columnsFormSyncSubmissionMedia, _foreignKeysFormSyncSubmissionMedia, _indicesFormSyncSubmissionMedia);
        final TableInfo _existingFormSyncSubmissionMedia = TableInfo.read(_db, "FormSyncSubmissionMedia");
        if (! _infoFormSyncSubmissionMedia.equals(_existingFormSyncSubmissionMedia)) {
          return new RoomOpenHelper.ValidationResult(false, "FormSyncSubmissionMedia(com.solrania.snapshot.data.DbSyncFormSubmissionMedia).\n"
                  + " Expected:\n" + _infoFormSyncSubmissionMedia + "\n"
                  + " Found:\n" + _existingFormSyncSubmissionMedia);
        }
        // All six FormSchema columns are declared NOT NULL, so every flag here is true.
        final HashMap<String, TableInfo.Column> _columnsFormSchema = new HashMap<String, TableInfo.Column>(6);
        _columnsFormSchema.put("formSchemaId", new TableInfo.Column("formSchemaId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSchema.put("formId", new TableInfo.Column("formId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSchema.put("formName", new TableInfo.Column("formName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSchema.put("appId", new TableInfo.Column("appId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSchema.put("formSchema", new TableInfo.Column("formSchema", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormSchema.put("createdOn", new TableInfo.Column("createdOn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormSchema = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormSchema = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormSchema = new TableInfo("FormSchema", _columnsFormSchema, _foreignKeysFormSchema, _indicesFormSchema);
        final TableInfo _existingFormSchema = TableInfo.read(_db, "FormSchema");
        if (! _infoFormSchema.equals(_existingFormSchema)) {
          return new RoomOpenHelper.ValidationResult(false, "FormSchema(com.solrania.snapshot.data.DbFormSchema).\n"
                  + " Expected:\n" + _infoFormSchema + "\n"
                  + " Found:\n" + _existingFormSchema);
        }
        // key is the required text primary key. type and blob may be null.
        final HashMap<String, TableInfo.Column> _columnsNotificationInformation = new HashMap<String, TableInfo.Column>(3);
        _columnsNotificationInformation.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationInformation.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotificationInformation.put("blob", new TableInfo.Column("blob", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationInformation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationInformation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationInformation = new TableInfo("NotificationInformation", _columnsNotificationInformation, _foreignKeysNotificationInformation, _indicesNotificationInformation);
        final TableInfo _existingNotificationInformation = TableInfo.read(_db, "NotificationInformation");
        if (! _infoNotificationInformation.equals(_existingNotificationInformation)) {
          return new RoomOpenHelper.ValidationResult(false, "NotificationInformation(com.solrania.snapshot.data.DbNotificationInformation).\n"
                  + " Expected:\n" + _infoNotificationInformation + "\n"
                  + " Found:\n" + _existingNotificationInformation);
        }
        // The flag says not required even though id is the key, matching the nullable INTEGER
        // PRIMARY KEY in the create statement.
        final HashMap<String, TableInfo.Column> _columnsTaskConfig = new HashMap<String, TableInfo.Column>(3);
        _columnsTaskConfig.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskConfig.put("app_id", new TableInfo.Column("app_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaskConfig.put("config", new TableInfo.Column("config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskConfig = new TableInfo("TaskConfig", _columnsTaskConfig, _foreignKeysTaskConfig, _indicesTaskConfig);
        final TableInfo _existingTaskConfig = TableInfo.read(_db, "TaskConfig");
        if (! _infoTaskConfig.equals(_existingTaskConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "TaskConfig(com.solrania.snapshot.data.DbTaskConfig).\n"
                  + " Expected:\n" + _infoTaskConfig + "\n"
                  + " Found:\n" + _existingTaskConfig);
        }
        // Five AppConfig columns. Only app_id, the key, is required.
        final HashMap<String, TableInfo.Column> _columnsAppConfig = new HashMap<String, TableInfo.Column>(5);
        _columnsAppConfig.put("app_id", new TableInfo.Column("app_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("tenantId", new TableInfo.Column("tenantId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppConfig.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppConfig = new TableInfo("AppConfig", _columnsAppConfig, _foreignKeysAppConfig, _indicesAppConfig);
        final TableInfo _existingAppConfig = TableInfo.read(_db, "AppConfig");
        if (! _infoAppConfig.equals(_existingAppConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "AppConfig(com.solrania.snapshot.data.DbAppConfig).\n"
                  + " Expected:\n" + _infoAppConfig + "\n"
                  + " Found:\n" + _existingAppConfig);
        }
        // Reached only when all ten tables matched, so RoomOpenHelper can finish opening the file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4abdc3fb9716dce7e8ab20845a204816", "634bfb2ac85ac95f483457f90f60c3f7");
    // The file name comes from the builder configuration, and the RoomOpenHelper built above is
    // installed as the callback that handles create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The SQLite helper is made by the factory carried in the configuration, so the builder
    // decides which SQLite implementation sits underneath.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * No shadow tables and no views map to tables here, so both maps are empty. The varargs list is
   * the full set of table names observers can subscribe to, and a table missing from it would
   * produce no change notifications.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DbSync","Store","Task","Form","DbFormSubmission","FormSyncSubmissionMedia","FormSchema","NotificationInformation","TaskConfig","AppConfig");
  }

  /**
   * Deletes every row from all ten tables while keeping their structure. Because the deletes share
   * one transaction, a failure in any of them rolls back the others as well.
   */
  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Getting the writable database opens the file if needed, which may run the create, migrate
    // and validate steps above first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is started through the base class rather than on _db directly, so the base
      // class's own transaction handling applies to it.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DbSync`");
      _db.execSQL("DELETE FROM `Store`");
      _db.execSQL("DELETE FROM `Task`");
      _db.execSQL("DELETE FROM `Form`");
      _db.execSQL("DELETE FROM `DbFormSubmission`");
      _db.execSQL("DELETE FROM `FormSyncSubmissionMedia`");
      _db.execSQL("DELETE FROM `FormSchema`");
      _db.execSQL("DELETE FROM `NotificationInformation`");
      _db.execSQL("DELETE FROM `TaskConfig`");
      _db.execSQL("DELETE FROM `AppConfig`");
      // Without this mark, endTransaction in the finally block rolls back every delete.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back. It runs even when a delete threw, so the connection is never left
      // inside this transaction.
      super.endTransaction();
      // A FULL checkpoint copies pending write-ahead-log content into the main file. The cursor is
      // closed straight away because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If this call was nested in a caller's
      // still-open outer transaction, endTransaction above leaves that transaction open, so the
      // vacuum is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file so that pages freed by the deletes are given back, shrinking it on
        // disk.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation. Once the field is set, callers return without taking the lock;
   * otherwise they lock this and check again so that two threads racing here still end up with a
   * single instance.
   */
  @Override
  public SyncDao syncDao() {
    if (_syncDao != null) {
      return _syncDao;
    } else {
      synchronized(this) {
        if(_syncDao == null) {
          // The DAO receives this database, so its queries and transactions run through the same
          // helper and invalidation tracker.
          _syncDao = new SyncDao_Impl(this);
        }
        return _syncDao;
      }
    }
  }

  /**
   * Same locked lazy creation as syncDao. Locking on this means all ten accessors contend for the
   * one monitor, but only until each field is set.
   */
  @Override
  public StoreDao storeDao() {
    if (_storeDao != null) {
      return _storeDao;
    } else {
      synchronized(this) {
        if(_storeDao == null) {
          _storeDao = new StoreDao_Impl(this);
        }
        return _storeDao;
      }
    }
  }

  /**
   * Returns the one TaskDao for this database object, building it under the shared lock on first
   * use.
   */
  @Override
  public TaskDao taskDao() {
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new TaskDao_Impl(this);
        }
        return _taskDao;
      }
    }
  }

  /**
   * Returns the cached FormsDao, creating it under the lock only while the field is still null.
   */
  @Override
  public FormsDao formsDao() {
    if (_formsDao != null) {
      return _formsDao;
    } else {
      synchronized(this) {
        if(_formsDao == null) {
          _formsDao = new FormsDao_Impl(this);
        }
        return _formsDao;
      }
    }
  }

  /**
   * Returns the shared FormSubmissionDao. The second null check inside the lock stops a thread
   * that waited on it from building a second instance.
   */
  @Override
  public FormSubmissionDao formSubmissionDao() {
    if (_formSubmissionDao != null) {
      return _formSubmissionDao;
    } else {
      synchronized(this) {
        if(_formSubmissionDao == null) {
          _formSubmissionDao = new FormSubmissionDao_Impl(this);
        }
        return _formSubmissionDao;
      }
    }
  }

  /**
   * Returns the single FormSchemaDao, built on first request with this database.
   */
  @Override
  public FormSchemaDao formSchemaDao() {
    if (_formSchemaDao != null) {
      return _formSchemaDao;
    } else {
      synchronized(this) {
        if(_formSchemaDao == null) {
          _formSchemaDao = new FormSchemaDao_Impl(this);
        }
        return _formSchemaDao;
      }
    }
  }

  /**
   * Returns the cached SyncFormSubmissionMediaDao. The unlocked read is valid because the field is
   * volatile.
   */
  @Override
  public SyncFormSubmissionMediaDao syncFormSubmissionMediaDao() {
    if (_syncFormSubmissionMediaDao != null) {
      return _syncFormSubmissionMediaDao;
    } else {
      synchronized(this) {
        if(_syncFormSubmissionMediaDao == null) {
          _syncFormSubmissionMediaDao = new SyncFormSubmissionMediaDao_Impl(this);
        }
        return _syncFormSubmissionMediaDao;
      }
    }
  }

  /**
   * Returns the single NotificationInformationDao for this database, built on first use under the
   * lock.
   */
  @Override
  public NotificationInformationDao notificationInformationDao() {
    if (_notificationInformationDao != null) {
      return _notificationInformationDao;
    } else {
      synchronized(this) {
        if(_notificationInformationDao == null) {
          _notificationInformationDao = new NotificationInformationDao_Impl(this);
        }
        return _notificationInformationDao;
      }
    }
  }

  /**
   * Returns the cached TaskConfigDao, created at most once per database object.
   */
  @Override
  public TaskConfigDao taskConfigDao() {
    if (_taskConfigDao != null) {
      return _taskConfigDao;
    } else {
      synchronized(this) {
        if(_taskConfigDao == null) {
          _taskConfigDao = new TaskConfigDao_Impl(this);
        }
        return _taskConfigDao;
      }
    }
  }

  /**
   * Returns the single AppConfigDao, using the same double-checked creation as every other
   * accessor here.
   */
  @Override
  public AppConfigDao appConfigDao() {
    if (_appConfigDao != null) {
      return _appConfigDao;
    } else {
      synchronized(this) {
        if(_appConfigDao == null) {
          _appConfigDao = new AppConfigDao_Impl(this);
        }
        return _appConfigDao;
      }
    }
  }
}
