package ru.jalnotro.sdk.storage;

import androidx.room.e0;
import androidx.room.m0;
import androidx.room.u0;
import androidx.room.w0;

import c.w.a.g_2;
import c.w.a.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class SdkDataBase_Impl extends SdkDataBase {
  private volatile AcknowledgedPurchaseDao _acknowledgedPurchaseDao;

  private volatile RefundDao _refundDao;

  @Override
  protected h_2 createOpenHelper(final e0 config) {
    // Changing this 3 must stay in step with the migrations returned by getAutoMigrations, which
    // lists only SdkDataBase_AutoMigration_2_3_Impl.
    final w0 _openCallback = new w0(config, new w0.a(3) {
      @Override
      public void createAllTables(final g_2 db) {
        // IF NOT EXISTS lets this run against a file that already has the table. Each table is
        // keyed on one TEXT column, so a second insert with the same token or id collides.
        db.k("CREATE TABLE IF NOT EXISTS `AcknowledgedPurchase` (`token` TEXT NOT NULL, PRIMARY KEY(`token`))");
        db.k("CREATE TABLE IF NOT EXISTS `AcknowledgedPurchaseResult` (`token` TEXT NOT NULL, `productId` TEXT NOT NULL, `productType` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`token`))");
        db.k("CREATE TABLE IF NOT EXISTS `Refund` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here must equal the first string passed to the callback below. INSERT OR
        // REPLACE keeps one row for this id, so re-creating the tables overwrites the row instead
        // of adding another.
        db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2569379d420209960b95dc51396312ad')");
      }

      @Override
      public void dropAllTables(final g_2 db) {
        db.k("DROP TABLE IF EXISTS `AcknowledgedPurchase`");
        db.k("DROP TABLE IF EXISTS `AcknowledgedPurchaseResult`");
        db.k("DROP TABLE IF EXISTS `Refund`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((u0.b_2) mCallbacks.get(_i)).b(db);
          }
        }
      }

      @Override
      protected void onCreate(final g_2 db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((u0.b_2) mCallbacks.get(_i)).a(db);
          }
        }
      }

      @Override
      public void onOpen(final g_2 db) {
        // The database is stored before the invalidation tracker and the callbacks run, so both
        // can use it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((u0.b_2) mCallbacks.get(_i)).c(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final g_2 db) {
        androidx.room.e1.c_2.b(db);
      }

      @Override
      public void onPostMigrate(final g_2 db) {
      }

      @Override
      protected w0.b_2 onValidateSchema(final g_2 db) {
        // Each table's expected columns are compared with what is on disk. The first table that
        // differs ends the check, so the order of these blocks decides which mismatch is reported.
        // The key column gets 1 in the fourth argument where the other columns get 0, matching
        // PRIMARY KEY(`token`) in the DDL.
        final HashMap<String, androidx.room.e1.g_2.a> _columnsAcknowledgedPurchase = new HashMap<String, androidx.room.e1.g_2.a>(1);
        _columnsAcknowledgedPurchase.put("token", new androidx.room.e1.g_2.a("token", "TEXT", true, 1, null, 1));
        final HashSet<androidx.room.e1.g_2.b_2> _foreignKeysAcknowledgedPurchase = new HashSet<androidx.room.e1.g_2.b_2>(0);
        final HashSet<androidx.room.e1.g_2.d_2> _indicesAcknowledgedPurchase = new HashSet<androidx.room.e1.g_2.d_2>(0);
        final androidx.room.e1.g_2 _infoAcknowledgedPurchase = new androidx.room.e1.g_2("AcknowledgedPurchase", _columnsAcknowledgedPurchase, _foreignKeysAcknowledgedPurchase, _indicesAcknowledgedPurchase);
        final androidx.room.e1.g_2 _existingAcknowledgedPurchase = androidx.room.e1.g_2.a(db, "AcknowledgedPurchase");
        if (!_infoAcknowledgedPurchase.equals(_existingAcknowledgedPurchase)) {
          return new w0.b_2(false, "AcknowledgedPurchase(ru.jalnotro.sdk.storage.AcknowledgedPurchase).\n"
                  + " Expected:\n" + _infoAcknowledgedPurchase + "\n"
                  + " Found:\n" + _existingAcknowledgedPurchase);
        }
        final HashMap<String, androidx.room.e1.g_2.a> _columnsAcknowledgedPurchaseResult = new HashMap<String, androidx.room.e1.g_2.a>(4);
        _columnsAcknowledgedPurchaseResult.put("token", new androidx.room.e1.g_2.a("token", "TEXT", true, 1, null, 1));
        _columnsAcknowledgedPurchaseResult.put("productId", new androidx.room.e1.g_2.a("productId", "TEXT", true, 0, null, 1));
        _columnsAcknowledgedPurchaseResult.put("productType", new androidx.room.e1.g_2.a("productType", "TEXT", true, 0, null, 1));
        _columnsAcknowledgedPurchaseResult.put("count", new androidx.room.e1.g_2.a("count", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.e1.g_2.b_2> _foreignKeysAcknowledgedPurchaseResult = new HashSet<androidx.room.e1.g_2.b_2>(0);
        final HashSet<androidx.room.e1.g_2.d_2> _indicesAcknowledgedPurchaseResult = new HashSet<androidx.room.e1.g_2.d_2>(0);
        final androidx.room.e1.g_2 _infoAcknowledgedPurchaseResult = new androidx.room.e1.g_2("AcknowledgedPurchaseResult", _columnsAcknowledgedPurchaseResult, _foreignKeysAcknowledgedPurchaseResult, _indicesAcknowledgedPurchaseResult);
        final androidx.room.e1.g_2 _existingAcknowledgedPurchaseResult = androidx.room.e1.g_2.a(db, "AcknowledgedPurchaseResult");
        if (!_infoAcknowledgedPurchaseResult.equals(_existingAcknowledgedPurchaseResult)) {
          return new w0.b_2(false, "AcknowledgedPurchaseResult(ru.jalnotro.sdk.storage.AcknowledgedPurchaseResult).\n"
                  + " Expected:\n" + _infoAcknowledgedPurchaseResult + "\n"
                  + " Found:\n" + _existingAcknowledgedPurchaseResult);
        }
        final HashMap<String, androidx.room.e1.g_2.a> _columnsRefund = new HashMap<String, androidx.room.e1.g_2.a>(1);
        _columnsRefund.put("id", new androidx.room.e1.g_2.a("id", "TEXT", true, 1, null, 1));
        final HashSet<androidx.room.e1.g_2.b_2> _foreignKeysRefund = new HashSet<androidx.room.e1.g_2.b_2>(0);
        final HashSet<androidx.room.e1.g_2.d_2> _indicesRefund = new HashSet<androidx.room.e1.g_2.d_2>(0);
        final androidx.room.e1.g_2 _infoRefund = new androidx.room.e1.g_2("Refund", _columnsRefund, _foreignKeysRefund, _indicesRefund);
        final androidx.room.e1.g_2 _existingRefund = androidx.room.e1.g_2.a(db, "Refund");
        if (!_infoRefund.equals(_existingRefund)) {
          return new w0.b_2(false, "Refund(ru.jalnotro.sdk.storage.Refund).\n"
                  + " Expected:\n" + _infoRefund + "\n"
                  + " Found:\n" + _existingRefund);
        }
        return new w0.b_2(true, null);
      }
    }, "2569379d420209960b95dc51396312ad", "3f45d413399c8b4db9594ad8f876eda1");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final h_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<androidx.room.d1.b_2> getAutoMigrations(
      final Map<Class<? extends androidx.room.d1.a>, androidx.room.d1.a> autoMigrationSpecs) {
    return Arrays.asList(new androidx.room.d1.b_2[]{new SdkDataBase_AutoMigration_2_3_Impl()});
  }

  @Override
  protected m0 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Every entity table must be listed here, or changes to an unlisted table are not tracked.
    return new m0(this, _shadowTablesMap, _viewTables, "AcknowledgedPurchase","AcknowledgedPurchaseResult","Refund");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().F();
    try {
      // All three deletes share one transaction, so the tables are either all emptied or left as
      // they were.
      super.beginTransaction();
      _db.k("DELETE FROM `AcknowledgedPurchase`");
      _db.k("DELETE FROM `AcknowledgedPurchaseResult`");
      _db.k("DELETE FROM `Refund`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally rolls back a failed delete. The checkpoint and VACUUM
      // below still run when a delete throws.
      super.endTransaction();
      _db.G("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.a0()) {
        // SQLite refuses VACUUM inside an open transaction, so it must come after endTransaction.
        _db.k("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AcknowledgedPurchaseDao.class, AcknowledgedPurchaseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RefundDao.class, RefundDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends androidx.room.d1.a>> getRequiredAutoMigrationSpecs() {
    // Empty: no auto-migration spec classes are required.
    final HashSet<Class<? extends androidx.room.d1.a>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.d1.a>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public AcknowledgedPurchaseDao acknowledgedPurchaseDao() {
    // Double-checked locking: the volatile field lets this unlocked read see a fully built DAO.
    // The second check under the lock stops two threads from each creating one.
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
    // Same double-checked pattern as acknowledgedPurchaseDao.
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
