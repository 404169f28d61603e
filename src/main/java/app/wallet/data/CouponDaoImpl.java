package app.wallet.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qf.Coupon2;

import u1.a0_2;
import u1.d0_2;
import u1.p_2;
import u1.q_2;
import u1.x_2;

import y1.k_2;

/**
 * Maps Coupon2 objects to the coupons table; parameters bind by position, in the order of each SQL
 * column list.
 */
public final class CouponDaoImpl implements CouponDao {
  public final x_2 __db;

  public final q_2 __insertionAdapterOfCoupon2;

  public final q_2 __insertionAdapterOfCoupon2_1;

  public final p_2 __deletionAdapterOfCoupon2;

  public final p_2 __updateAdapterOfCoupon2;

  public final d0_2 __preparedStmtOfDeleteAll;

  public CouponDaoImpl(x_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfCoupon2 = new q_2(__db) {
      @Override
      public String d() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new coupon with id 0 gets the next rowid;
        // an existing non-zero id replaces that row.
        return "INSERT OR REPLACE INTO `coupons` (`id`,`type`,`name`,`amount`,`currency`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void g(k_2 statement, Object value) {
        bind(statement, (Coupon2) value);
      }

      public void bind(k_2 statement, Coupon2 value) {
        statement.Y(1, value.getId());
        // A null field takes a separate bind call, so the string binder is never handed null.
        if (value.getType() == null) {
          statement.F0(2);
        } else {
          statement.q(2, value.getType());
        }
        if (value.getName() == null) {
          statement.F0(3);
        } else {
          statement.q(3, value.getName());
        }
        // Amount is a primitive and is bound without a null check, so the column always receives a
        // number.
        statement.Y(4, value.getAmount());
        if (value.getCurrency() == null) {
          statement.F0(5);
        } else {
          statement.q(5, value.getCurrency());
        }
      }
    };
    this.__insertionAdapterOfCoupon2_1 = new q_2(__db) {
      @Override
      public String d() {
        // Same binding as above, but a duplicate non-zero id aborts with a constraint error
        // instead of replacing the row.
        return "INSERT OR ABORT INTO `coupons` (`id`,`type`,`name`,`amount`,`currency`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void g(k_2 statement, Object value) {
        bind(statement, (Coupon2) value);
      }

      public void bind(k_2 statement, Coupon2 value) {
        statement.Y(1, value.getId());
        if (value.getType() == null) {
          statement.F0(2);
        } else {
          statement.q(2, value.getType());
        }
        if (value.getName() == null) {
          statement.F0(3);
        } else {
          statement.q(3, value.getName());
        }
        statement.Y(4, value.getAmount());
        if (value.getCurrency() == null) {
          statement.F0(5);
        } else {
          statement.q(5, value.getCurrency());
        }
      }
    };
    this.__deletionAdapterOfCoupon2 = new p_2(__db) {
      @Override
      public String d() {
        return "DELETE FROM `coupons` WHERE `id` = ?";
      }

      @Override
      public void g(k_2 statement, Object value) {
        bind(statement, (Coupon2) value);
      }

      public void bind(k_2 statement, Coupon2 value) {
        statement.Y(1, value.getId());
      }
    };
    this.__updateAdapterOfCoupon2 = new p_2(__db) {
      @Override
      public String d() {
        // The id is bound twice: position 1 sets it and position 6 selects the row by the current
        // id.
        return "UPDATE OR ABORT `coupons` SET `id` = ?,`type` = ?,`name` = ?,`amount` = ?,`currency` = ? WHERE `id` = ?";
      }

      @Override
      public void g(k_2 statement, Object value) {
        bind(statement, (Coupon2) value);
      }

      public void bind(k_2 statement, Coupon2 value) {
        statement.Y(1, value.getId());
        if (value.getType() == null) {
          statement.F0(2);
        } else {
          statement.q(2, value.getType());
        }
        if (value.getName() == null) {
          statement.F0(3);
        } else {
          statement.q(3, value.getName());
        }
        statement.Y(4, value.getAmount());
        if (value.getCurrency() == null) {
          statement.F0(5);
        } else {
          statement.q(5, value.getCurrency());
        }
        statement.Y(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new d0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM coupons";
        return _query;
      }
    };
  }

  // 無需型別轉換器
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<Coupon2> getAll() {
    final String _sql = "SELECT * FROM coupons";
    final a0_2 _statement = a0_2.r(_sql, 0);
    __db.d();
    final Cursor _cursor = w1.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = w1.b_2.e(_cursor, "id");
      final int _cursorIndexOfType = w1.b_2.e(_cursor, "type");
      final int _cursorIndexOfName = w1.b_2.e(_cursor, "name");
      final int _cursorIndexOfAmount = w1.b_2.e(_cursor, "amount");
      final int _cursorIndexOfCurrency = w1.b_2.e(_cursor, "currency");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<Coupon2> _result = new ArrayList<Coupon2>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Coupon2 _item;
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final long _tmpAmount;
        // Amount is read as a long, matching the width it was bound with.
        _tmpAmount = _cursor.getLong(_cursorIndexOfAmount);
        final String _tmpCurrency;
        if (_cursor.isNull(_cursorIndexOfCurrency)) {
          _tmpCurrency = null;
        } else {
          _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
        }
        // The constructor takes no id, so it is set afterwards from the id column.
        _item = new Coupon2(_tmpType,_tmpName,_tmpAmount,_tmpCurrency);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
