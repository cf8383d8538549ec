/*
 * Implements the acknowledged-purchase DAO on Room over two tables: AcknowledgedPurchase, which
 * holds only a token, and AcknowledgedPurchaseResult, which holds a token, product id, product
 * type and count. The constructor builds the insert, delete and shared-statement objects once, all
 * bound to the same RoomDatabase, and every DAO method reuses them. Each method wraps its work in
 * a Callable passed to CoroutinesRoom.execute, so the suspending caller resumes with Unit or a
 * list. Writes run between beginTransaction and endTransaction. Reads acquire a pooled
 * RoomSQLiteQuery, map cursor rows to entities, and close the cursor and release the query in
 * finally. Product types are stored as their enum constant names through the two private
 * converters.
 */
package ru.jalnotro.sdk.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import ru.jalnotro.sdk.model.MarketProductType;

@SuppressWarnings("unchecked")
public final class AcknowledgedPurchaseDao_Impl implements AcknowledgedPurchaseDao {
  /**
   * The one database that every adapter and query here is bound to; the write methods also open
   * their transactions on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AcknowledgedPurchase> __insertionAdapterOfAcknowledgedPurchase;

  private final EntityInsertionAdapter<AcknowledgedPurchaseResult> __insertionAdapterOfAcknowledgedPurchaseResult;

  private final EntityDeletionOrUpdateAdapter<AcknowledgedPurchase> __deletionAdapterOfAcknowledgedPurchase;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public AcknowledgedPurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Inserts a single AcknowledgedPurchase row. With OR ABORT, a constraint violation aborts the
    // statement and throws, so insertDeprecated never reaches setTransactionSuccessful.
    this.__insertionAdapterOfAcknowledgedPurchase = new EntityInsertionAdapter<AcknowledgedPurchase>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `AcknowledgedPurchase` (`token`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AcknowledgedPurchase value) {
        // A null token is bound as SQL NULL because bindString does not accept null.
        if (value.getToken() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getToken());
        }
      }
    };
    // Binds token, productId, productType and count to placeholders 1 to 4 in column order. Under
    // the table built by the 2-to-3 migration, all four columns are NOT NULL and token is the
    // primary key. A null field or a second row with the same token therefore makes the insert
    // throw.
    this.__insertionAdapterOfAcknowledgedPurchaseResult = new EntityInsertionAdapter<AcknowledgedPurchaseResult>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `AcknowledgedPurchaseResult` (`token`,`productId`,`productType`,`count`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AcknowledgedPurchaseResult value) {
        if (value.getToken() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getToken());
        }
        if (value.getProductId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getProductId());
        }
        final String _tmp;
        // Stores the enum as its constant name, so SUBSCRIPTION is written as the text
        // "SUBSCRIPTION". A null product type converts to null and is bound as NULL.
        _tmp = __MarketProductType_enumToString(value.getProductType());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        // count is a primitive int widened to long, so it needs no null check.
        statement.bindLong(4, value.getCount());
      }
    };
    // Deletes by the token of the entity passed in. An entity whose token matches no row deletes
    // nothing and does not fail.
    this.__deletionAdapterOfAcknowledgedPurchase = new EntityDeletionOrUpdateAdapter<AcknowledgedPurchase>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AcknowledgedPurchase` WHERE `token` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AcknowledgedPurchase value) {
        if (value.getToken() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getToken());
        }
      }
    };
    // Compiled once and shared by every delete(String) call. Each acquire must be paired with a
    // release. The lowercase table name still matches AcknowledgedPurchaseResult because SQLite
    // compares identifiers without regard to case.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM acknowledgedpurchaseresult WHERE token = ?";
        return _query;
      }
    };
  }

  /**
   * Maps each of the three known constants to its own name; any other constant throws
   * IllegalArgumentException, which aborts the insert that is binding it.
   */
  private String __MarketProductType_enumToString(final MarketProductType _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case SUBSCRIPTION:
        return "SUBSCRIPTION";
        case REPEATABLE_PURCHASE:
        return "REPEATABLE_PURCHASE";
        case ONE_TIME_PURCHASE:
        return "ONE_TIME_PURCHASE";
        default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  /**
   * The string switch is case-sensitive, so "SUBSCRIPTION" maps back to the constant but
   * "subscription" throws. Because of that throw, one bad stored value fails the whole read that
   * hits it.
   */
  private MarketProductType __MarketProductType_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case "SUBSCRIPTION":
        return MarketProductType.SUBSCRIPTION;
        case "REPEATABLE_PURCHASE":
        return MarketProductType.REPEATABLE_PURCHASE;
        case "ONE_TIME_PURCHASE":
        return MarketProductType.ONE_TIME_PURCHASE;
        default:
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  /**
   * Declares no external converter classes, since the enum mapping is done by the two private
   * methods above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Passing true asks CoroutinesRoom to run the Callable as transactional work. The method
   * suspends until the insert has finished or thrown.
   */
  @Override
  public Object insertDeprecated(final AcknowledgedPurchase acknowledgedPurchase,
      Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAcknowledgedPurchase.insert(acknowledgedPurchase);
          // Only this call marks the transaction to commit. If insert throws, it is skipped, and
          // the endTransaction in finally rolls back instead of committing.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object deleteDeprecated(final AcknowledgedPurchase acknowledgedPurchase,
      Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows deleted; here that count is dropped, so a missing
          // token looks the same as a successful delete.
          __deletionAdapterOfAcknowledgedPurchase.handle(acknowledgedPurchase);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Removes rows from AcknowledgedPurchaseResult, not from AcknowledgedPurchase. A null token
   * binds NULL, and since "token = NULL" is never true in SQL, nothing is deleted.
   */
  @Override
  public Object delete(final String token, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is bound before the transaction opens. It is released in finally after
        // endTransaction, so it goes back to the shared pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        if (token == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, token);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, p1);
  }

  @Override
  public Object getAllDeprecated(Continuation<? super List<AcknowledgedPurchase>> p0) {
    // Selects the token column only and takes no arguments, so the statement is acquired with zero
    // bind slots.
    final String _sql = "SELECT `acknowledgedpurchase`.`token` AS `token` FROM acknowledgedpurchase";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passing false marks this as a read without a transaction. The cancellation signal ties the
    // query to the caller's coroutine cancellation.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AcknowledgedPurchase>>() {
      @Override
      public List<AcknowledgedPurchase> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is presized to the row count. An empty table yields an empty list, never
          // null.
          final List<AcknowledgedPurchase> _result = new ArrayList<AcknowledgedPurchase>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AcknowledgedPurchase _item;
            final String _tmpToken;
            // Reads column 0 by position because the SELECT lists exactly one column.
            if (_cursor.isNull(0)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(0);
            }
            _item = new AcknowledgedPurchase(_tmpToken);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the pooled query object. Each call acquires a fresh one, so a released
          // statement is never reused here.
          _statement.release();
        }
      }
    }, p0);
  }

  /**
   * Builds one placeholder per token, so three tokens give "IN (?,?,?)". An empty list gives "IN
   * ()", which SQLite accepts and which matches no rows. A null list throws at size().
   */
  @Override
  public Object findByTokensDeprecated(final List<String> tokens,
      Continuation<? super List<AcknowledgedPurchase>> p1) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM acknowledgedpurchase WHERE token IN (");
    final int _inputSize = tokens.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound on the calling thread before execute, with indexes starting at 1. A null
    // element binds NULL, which matches no row. Duplicate tokens still return each matching row
    // once, because IN only tests membership.
    for (String _item : tokens) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AcknowledgedPurchase>>() {
      @Override
      public List<AcknowledgedPurchase> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The query uses SELECT *, so the column is found by name rather than by position. The
          // lookup throws if the table has no token column.
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final List<AcknowledgedPurchase> _result = new ArrayList<AcknowledgedPurchase>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AcknowledgedPurchase _item_1;
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            _item_1 = new AcknowledgedPurchase(_tmpToken);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  /**
   * Inserts one result row in its own transaction. Under the migrated schema, a token that is
   * already stored aborts the insert with a constraint exception and rolls it back.
   */
  @Override
  public Object insert(final AcknowledgedPurchaseResult acknowledgedPurchase,
      Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAcknowledgedPurchaseResult.insert(acknowledgedPurchase);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object getAll(Continuation<? super List<AcknowledgedPurchaseResult>> p0) {
    // Columns are aliased in a fixed order, which lets the loop below read them at positions 0 to
    // 3.
    final String _sql = "SELECT `acknowledgedpurchaseresult`.`token` AS `token`, `acknowledgedpurchaseresult`.`productId` AS `productId`, `acknowledgedpurchaseresult`.`productType` AS `productType`, `acknowledgedpurchaseresult`.`count` AS `count` FROM acknowledgedpurchaseresult";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AcknowledgedPurchaseResult>>() {
      @Override
      public List<AcknowledgedPurchaseResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AcknowledgedPurchaseResult> _result = new ArrayList<AcknowledgedPurchaseResult>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AcknowledgedPurchaseResult _item;
            final String _tmpToken;
            if (_cursor.isNull(0)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(0);
            }
            final String _tmpProductId;
            if (_cursor.isNull(1)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getString(1);
            }
            final MarketProductType _tmpProductType;
            // productType gets no isNull check and goes straight to the converter. Text outside
            // the three known names throws and fails the whole getAll.
            _tmpProductType = __MarketProductType_stringToEnum(_cursor.getString(2));
            final int _tmpCount;
            // count is read as an int, matching the INTEGER column declared by the migration.
            _tmpCount = _cursor.getInt(3);
            _item = new AcknowledgedPurchaseResult(_tmpToken,_tmpProductId,_tmpProductType,_tmpCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p0);
  }

  /**
   * Same IN-clause construction and binding as findByTokensDeprecated, run against
   * AcknowledgedPurchaseResult. An empty list again returns no rows.
   */
  @Override
  public Object findByTokens(final List<String> tokens,
      Continuation<? super List<AcknowledgedPurchaseResult>> p1) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM acknowledgedpurchaseresult WHERE token IN (");
    final int _inputSize = tokens.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : tokens) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AcknowledgedPurchaseResult>>() {
      @Override
      public List<AcknowledgedPurchaseResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All four column indexes are resolved by name once, before the loop, because SELECT *
          // fixes no column order. A missing column throws before any row is read.
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "productType");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final List<AcknowledgedPurchaseResult> _result = new ArrayList<AcknowledgedPurchaseResult>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AcknowledgedPurchaseResult _item_1;
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            final String _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
            }
            final MarketProductType _tmpProductType;
            // As in getAll, unknown stored type text throws IllegalArgumentException and the
            // cursor is still closed by the finally block.
            _tmpProductType = __MarketProductType_stringToEnum(_cursor.getString(_cursorIndexOfProductType));
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _item_1 = new AcknowledgedPurchaseResult(_tmpToken,_tmpProductId,_tmpProductType,_tmpCount);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }
}
