package ru.jalnotro.sdk.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.c0;
import androidx.room.e1.c_2;
import androidx.room.g0;
import androidx.room.h0;
import androidx.room.u0;
import androidx.room.x0;

import c.w.a.k;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.o;
import kotlin.r.d_2;

@SuppressWarnings("unchecked")
public final class RefundDao_Impl implements RefundDao {
  private final u0 __db;

  private final h0<Refund> __insertionAdapterOfRefund;

  private final g0<Refund> __deletionAdapterOfRefund;

  public RefundDao_Impl(u0 __db) {
    this.__db = __db;
    this.__insertionAdapterOfRefund = new h0<Refund>(__db) {
      @Override
      public String createQuery() {
        // A constraint violation aborts the insert. setTransactionSuccessful is then skipped, so
        // the transaction rolls back.
        return "INSERT OR ABORT INTO `Refund` (`id`) VALUES (?)";
      }

      @Override
      public void bind(k statement, Refund value) {
        if (value.getPaymentId() == null) {
          statement.U(1);
        } else {
          statement.l(1, value.getPaymentId());
        }
      }
    };
    this.__deletionAdapterOfRefund = new g0<Refund>(__db) {
      @Override
      public String createQuery() {
        // Matches on the payment id alone, so every row with that id is removed.
        return "DELETE FROM `Refund` WHERE `id` = ?";
      }

      @Override
      public void bind(k statement, Refund value) {
        if (value.getPaymentId() == null) {
          statement.U(1);
        } else {
          statement.l(1, value.getPaymentId());
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final Refund refund, d_2<? super o> p1) {
    return c0.b(__db, true, new Callable<o>() {
      @Override
      public o call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRefund.insert(refund);
          __db.setTransactionSuccessful();
          return o.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object delete(final Refund refund, d_2<? super o> p1) {
    return c0.b(__db, true, new Callable<o>() {
      @Override
      public o call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfRefund.handle(refund);
          __db.setTransactionSuccessful();
          return o.a;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object getAll(d_2<? super List<Refund>> p0) {
    final String _sql = "SELECT `refund`.`id` AS `id` FROM refund";
    final x0 _statement = x0.c(_sql, 0);
    final CancellationSignal _cancellationSignal = c_2.a();
    return c0.a(__db, false, _cancellationSignal, new Callable<List<Refund>>() {
      @Override
      public List<Refund> call() throws Exception {
        final Cursor _cursor = c_2.c(__db, _statement, false, null);
        try {
          final List<Refund> _result = new ArrayList<Refund>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Refund _item;
            final String _tmpPaymentId;
            // Position 0 is the only column the SELECT returns, the id.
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
          _statement.release();
        }
      }
    }, p0);
  }
}
