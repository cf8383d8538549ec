/*
 * Provides the concrete Room database for this storage package. It builds the SQLite open helper
 * that creates, drops, validates and opens three tables (acknowledged purchase tokens, their
 * results, and refund ids), supplies the single 2-to-3 auto-migration, and lazily hands out one
 * DAO of each kind bound to this database. Room calls createOpenHelper and
 * createInvalidationTracker while it initialises the database. On open, the delegate stores the
 * live connection in mDatabase and starts the invalidation tracker. Table names in the SQL, the
 * validation and the tracker must stay in step with one another.
 */
package ru.jalnotro.sdk.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class SdkDataBase_Impl extends SdkDataBase {
  /**
   * Cached DAO. It is volatile so that the unlocked null check in acknowledgedPurchaseDao sees a
   * fully published instance created on another thread.
   */
  private volatile AcknowledgedPurchaseDao _acknowledgedPurchaseDao;

  private volatile RefundDao _refundDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Delegate(3) fixes the schema version at 3. RoomOpenHelper checks the two hash strings passed
    // after the delegate against the row kept in room_master_table, to detect a schema that
    // changed without a version bump.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Each data table has a single-column TEXT primary key, so inserting a duplicate token or
        // id conflicts with the existing row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AcknowledgedPurchase` (`token` TEXT NOT NULL, PRIMARY KEY(`token`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `AcknowledgedPurchaseResult` (`token` TEXT NOT NULL, `productId` TEXT NOT NULL, `productType` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`token`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Refund` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row with id 42 holds the identity hash, and INSERT OR REPLACE keeps a single row
        // under that id even if creation runs again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2569379d420209960b95dc51396312ad')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // room_master_table is left in place. Registered callbacks are told about the destructive
        // migration only after the three data tables are gone.
        db.execSQL("DROP TABLE IF EXISTS `AcknowledgedPurchase`");
        db.execSQL("DROP TABLE IF EXISTS `AcknowledgedPurchaseResult`");
        db.execSQL("DROP TABLE IF EXISTS `Refund`");
        // mCallbacks is null when no callback was registered, so every callback loop in this
        // delegate is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is set first so the database is usable by the time user onOpen callbacks run.
        // The invalidation tracker is initialised on the same connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Drops Room's FTS content-sync triggers before migrations run. onPostMigrate has nothing
        // to restore because no FTS tables are declared here.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Compares each expected table layout with what TableInfo.read finds in the file and stops
        // at the first mismatch. The false result carries both descriptions so the error shows
        // expected versus found. Column arguments give the name, the type, the not-null flag, the
        // primary-key position (1 for the key column, 0 otherwise) and no default value.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsAcknowledgedPurchase = new HashMap<String, androidx.room.util.TableInfo.Column>(1);
        _columnsAcknowledgedPurchase.put("token", new androidx.room.util.TableInfo.Column("token", "TEXT", true, 1, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysAcknowledgedPurchase = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesAcknowledgedPurchase = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoAcknowledgedPurchase = new androidx.room.util.TableInfo("AcknowledgedPurchase", _columnsAcknowledgedPurchase, _foreignKeysAcknowledgedPurchase, _indicesAcknowledgedPurchase);
        final androidx.room.util.TableInfo _existingAcknowledgedPurchase = androidx.room.util.TableInfo.read(db, "AcknowledgedPurchase");
        if (!_infoAcknowledgedPurchase.equals(_existingAcknowledgedPurchase)) {
          return new RoomOpenHelper.ValidationResult(false, "AcknowledgedPurchase(ru.jalnotro.sdk.storage.AcknowledgedPurchase).\n"
                  + " Expected:\n" + _infoAcknowledgedPurchase + "\n"
                  + " Found:\n" + _existingAcknowledgedPurchase);
        }
        // The result table stores a product id, a product type and an integer count alongside the
        // token key. All four columns are NOT NULL, so validation fails if any of them became
        // nullable.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsAcknowledgedPurchaseResult = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsAcknowledgedPurchaseResult.put("token", new androidx.room.util.TableInfo.Column("token", "TEXT", true, 1, null, 1));
        _columnsAcknowledgedPurchaseResult.put("productId", new androidx.room.util.TableInfo.Column("productId", "TEXT", true, 0, null, 1));
        _columnsAcknowledgedPurchaseResult.put("productType", new androidx.room.util.TableInfo.Column("productType", "TEXT", true, 0, null, 1));
        _columnsAcknowledgedPurchaseResult.put("count", new androidx.room.util.TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysAcknowledgedPurchaseResult = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesAcknowledgedPurchaseResult = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoAcknowledgedPurchaseResult = new androidx.room.util.TableInfo("AcknowledgedPurchaseResult", _columnsAcknowledgedPurchaseResult, _foreignKeysAcknowledgedPurchaseResult, _indicesAcknowledgedPurchaseResult);
        final androidx.room.util.TableInfo _existingAcknowledgedPurchaseResult = androidx.room.util.TableInfo.read(db, "AcknowledgedPurchaseResult");
        if (!_infoAcknowledgedPurchaseResult.equals(_existingAcknowledgedPurchaseResult)) {
          return new RoomOpenHelper.ValidationResult(false, "AcknowledgedPurchaseResult(ru.jalnotro.sdk.storage.AcknowledgedPurchaseResult).\n"
                  + " Expected:\n" + _infoAcknowledgedPurchaseResult + "\n"
                  + " Found:\n" + _existingAcknowledgedPurchaseResult);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsRefund = new HashMap<String, androidx.room.util.TableInfo.Column>(1);
        _columnsRefund.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysRefund = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesRefund = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoRefund = new androidx.room.util.TableInfo("Refund", _columnsRefund, _foreignKeysRefund, _indicesRefund);
        final androidx.room.util.TableInfo _existingRefund = androidx.room.util.TableInfo.read(db, "Refund");
        if (!_infoRefund.equals(_existingRefund)) {
          return new RoomOpenHelper.ValidationResult(false, "Refund(ru.jalnotro.sdk.storage.Refund).\n"
                  + " Expected:\n" + _infoRefund + "\n"
                  + " Found:\n" + _existingRefund);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2569379d420209960b95dc51396312ad", "3f45d413399c8b4db9594ad8f876eda1");
    // Builds the helper with the configured file name and this open callback, through whichever
    // factory the configuration supplies.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      final Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    // Only the step from version 2 to 3 is automatic. The spec map is not consulted because no
    // auto-migration spec is required, which matches the empty set returned by
    // getRequiredAutoMigrationSpecs.
    return Arrays.asList(new androidx.room.migration.Migration[]{new SdkDataBase_AutoMigration_2_3_Impl()});
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // All three tables are observed for changes. There are no shadow (FTS) tables or views, so
    // both maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AcknowledgedPurchase","AcknowledgedPurchaseResult","Refund");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread, since the deletes, the checkpoint and the vacuum all
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The three deletes share one transaction, so either every table is emptied or, if one delete
    // fails, none are.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AcknowledgedPurchase`");
      _db.execSQL("DELETE FROM `AcknowledgedPurchaseResult`");
      _db.execSQL("DELETE FROM `Refund`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the log back into the main file,
      // and then VACUUM shrinks it. VACUUM cannot run inside a transaction, so it is skipped while
      // an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports the type converters it needs, so Room can check that they were supplied.
    _typeConvertersMap.put(AcknowledgedPurchaseDao.class, AcknowledgedPurchaseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RefundDao.class, RefundDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public AcknowledgedPurchaseDao acknowledgedPurchaseDao() {
    // Double-checked locking. The fast path skips the lock once the field is set, and the second
    // check inside the lock stops two threads from each building an instance.
    if (_acknowledgedPurchaseDao != null) {
      return _acknowledgedPurchaseDao;
    } else {
      synchronized(this) {
        if(_acknowledgedPurchaseDao == null) {
          _acknowledgedPurchaseDao = new AcknowledgedPurchaseDao_Impl(this);
        }
        return _acknowledgedPurchaseDao;
      }
    }
  }

  @Override
  public RefundDao refundDao() {
    // Uses the same lazy, lock-guarded creation as acknowledgedPurchaseDao, so all callers share
    // one refund DAO.
    if (_refundDao != null) {
      return _refundDao;
    } else {
      synchronized(this) {
        if(_refundDao == null) {
          _refundDao = new RefundDao_Impl(this);
        }
        return _refundDao;
      }
    }
  }
}
