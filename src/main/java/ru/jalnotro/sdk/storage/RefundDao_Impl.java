/*
 * Implements RefundDao on Room over the Refund table, whose single id column holds each refund's
 * payment id. insert and delete each wrap one adapter call in a transaction run through
 * CoroutinesRoom.execute, and getAll reads every row back into Refund objects. All three methods
 * suspend the caller until the database work finishes.
 */
package ru.jalnotro.sdk.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.util.DBUtil;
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

@SuppressWarnings("unchecked")
public final class RefundDao_Impl implements RefundDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Refund> __insertionAdapterOfRefund;

  private final EntityDeletionOrUpdateAdapter<Refund> __deletionAdapterOfRefund;

  public RefundDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Writes getPaymentId into the id column. With OR ABORT, a constraint violation throws and the
    // enclosing transaction rolls back.
    this.__insertionAdapterOfRefund = new EntityInsertionAdapter<Refund>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Refund` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Refund value) {
        if (value.getPaymentId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getPaymentId());
        }
      }
    };
    // Deletes the row whose id equals the refund's payment id. A null id binds NULL, which matches
    // no row, so nothing is removed.
    this.__deletionAdapterOfRefund = new EntityDeletionOrUpdateAdapter<Refund>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Refund` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Refund value) {
        if (value.getPaymentId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getPaymentId());
        }
      }
    };
  }

  /**
   * Declares no external converter classes, since id is a plain string column.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final Refund refund, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // endTransaction in finally commits only if setTransactionSuccessful ran, so an exception
        // from insert rolls the transaction back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfRefund.insert(refund);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object delete(final Refund refund, Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The affected-row count from handle is dropped, so deleting an absent refund completes
          // silently.
          __deletionAdapterOfRefund.handle(refund);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object getAll(Continuation<? super List<Refund>> p0) {
    // Reads only the id column, so the loop takes it at position 0.
    final String _sql = "SELECT `refund`.`id` AS `id` FROM refund";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Refund>>() {
      @Override
      public List<Refund> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is presized to the row count; an empty table returns an empty list rather
          // than null.
          final List<Refund> _result = new ArrayList<Refund>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Refund _item;
            final String _tmpPaymentId;
            if (_cursor.isNull(0)) {
              _tmpPaymentId = null;
            } else {
              _tmpPaymentId = _cursor.getString(0);
            }
            _item = new Refund(_tmpPaymentId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Closes the cursor and returns the pooled query even if building a Refund throws.
          _statement.release();
        }
      }
    }, p0);
  }
}
