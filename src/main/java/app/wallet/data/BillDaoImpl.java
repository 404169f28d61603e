package app.wallet.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qf.Bill;

import u1.a0_2;
import u1.d0_2;
import u1.p_2;
import u1.q_2;
import u1.x_2;

import y1.k_2;

/**
 * Maps Bill objects to the bills table; parameters bind by position, in the order of each SQL
 * column list.
 */
public final class BillDaoImpl implements BillDao {
  public final x_2 __db;

  public final q_2 __insertionAdapterOfBill;

  public final q_2 __insertionAdapterOfBill_1;

  public final p_2 __deletionAdapterOfBill;

  public final p_2 __updateAdapterOfBill;

  public final d0_2 __preparedStmtOfDeleteAll;

  public BillDaoImpl(x_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfBill = new q_2(__db) {
      @Override
      public String d() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid; a non-zero id
        // that already exists replaces the stored row.
        return "INSERT OR REPLACE INTO `bills` (`id`,`type`,`reference`,`is_auto_payment`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void g(k_2 statement, Object value) {
        bind(statement, (Bill) value);
      }

      public void bind(k_2 statement, Bill value) {
        statement.Y(1, value.getId());
        // A null field takes a separate bind call, so the string binder is never handed null.
        if (value.getType() == null) {
          statement.F0(2);
        } else {
          statement.q(2, value.getType());
        }
        if (value.getReference() == null) {
          statement.F0(3);
        } else {
          statement.q(3, value.getReference());
        }
        // Booleans are stored as 1 or 0; getAll reads any non-zero value back as true.
        final int _tmp = value.isAutoPayment() ? 1 : 0;
        statement.Y(4, _tmp);
      }
    };
    this.__insertionAdapterOfBill_1 = new q_2(__db) {
      @Override
      public String d() {
        // Same binding as above, but a duplicate non-zero id aborts with a constraint error
        // instead of replacing the row.
        return "INSERT OR ABORT INTO `bills` (`id`,`type`,`reference`,`is_auto_payment`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void g(k_2 statement, Object value) {
        bind(statement, (Bill) value);
      }

      public void bind(k_2 statement, Bill value) {
        statement.Y(1, value.getId());
        if (value.getType() == null) {
          statement.F0(2);
        } else {
          statement.q(2, value.getType());
        }
        if (value.getReference() == null) {
          statement.F0(3);
        } else {
          statement.q(3, value.getReference());
        }
        final int _tmp = value.isAutoPayment() ? 1 : 0;
        statement.Y(4, _tmp);
      }
    };
    this.__deletionAdapterOfBill = new p_2(__db) {
      @Override
      public String d() {
        return "DELETE FROM `bills` WHERE `id` = ?";
      }

      @Override
      public void g(k_2 statement, Object value) {
        bind(statement, (Bill) value);
      }

      public void bind(k_2 statement, Bill value) {
        statement.Y(1, value.getId());
      }
    };
    this.__updateAdapterOfBill = new p_2(__db) {
      @Override
      public String d() {
        // The id is bound twice: position 1 sets it and position 5 selects the row by the current
        // id.
        return "UPDATE OR ABORT `bills` SET `id` = ?,`type` = ?,`reference` = ?,`is_auto_payment` = ? WHERE `id` = ?";
      }

      @Override
      public void g(k_2 statement, Object value) {
        bind(statement, (Bill) value);
      }

      public void bind(k_2 statement, Bill value) {
        statement.Y(1, value.getId());
        if (value.getType() == null) {
          statement.F0(2);
        } else {
          statement.q(2, value.getType());
        }
        if (value.getReference() == null) {
          statement.F0(3);
        } else {
          statement.q(3, value.getReference());
        }
        final int _tmp = value.isAutoPayment() ? 1 : 0;
        statement.Y(4, _tmp);
        statement.Y(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new d0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM bills";
        return _query;
      }
    };
  }

  // 無需型別轉換器
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final Bill bill) {
    __db.d();
    // 在交易中插入，成功後標記交易完成
    __db.e();
    try {
      // Uses the REPLACE adapter, so inserting a bill whose id already exists overwrites that row.
      __insertionAdapterOfBill.i(bill);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public List<Bill> getAll() {
    final String _sql = "SELECT * FROM bills";
    final a0_2 _statement = a0_2.r(_sql, 0);
    __db.d();
    final Cursor _cursor = w1.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = w1.b_2.e(_cursor, "id");
      final int _cursorIndexOfType = w1.b_2.e(_cursor, "type");
      final int _cursorIndexOfReference = w1.b_2.e(_cursor, "reference");
      final int _cursorIndexOfIsAutoPayment = w1.b_2.e(_cursor, "is_auto_payment");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<Bill> _result = new ArrayList<Bill>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Bill _item;
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpReference;
        if (_cursor.isNull(_cursorIndexOfReference)) {
          _tmpReference = null;
        } else {
          _tmpReference = _cursor.getString(_cursorIndexOfReference);
        }
        final boolean _tmpIsAutoPayment;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAutoPayment);
        _tmpIsAutoPayment = _tmp != 0;
        // The constructor takes no id, so it is set afterwards from the id column.
        _item = new Bill(_tmpType,_tmpReference,_tmpIsAutoPayment);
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
