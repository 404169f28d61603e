/*
 * Reads and writes Bill rows in the bills table through Room's prepared-statement helpers. The
 * constructor builds one adapter per SQL operation, each pairing a fixed SQL string with a bind
 * method that copies Bill getters into numbered placeholders, and all of them share the database
 * in __db. insert wraps the replace-on-conflict adapter in an explicit transaction. getAll runs a
 * pooled query and maps each cursor row back to a Bill, decoding the auto-payment flag from an
 * integer.
 */
package app.wallet.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.wallet.model.Bill;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class BillDaoImpl implements BillDao {
  /**
   * Shared handle for every adapter and query here; insert also uses it to open and close its
   * transaction.
   */
  public final RoomDatabase __db;

  /**
   * Insert that replaces any existing row with the same id; this is the adapter insert calls.
   */
  public final EntityInsertionAdapter __insertionAdapterOfBill;

  /**
   * Same insert but abort-on-conflict, so a clashing id throws instead of replacing the row.
   */
  public final EntityInsertionAdapter __insertionAdapterOfBill_1;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfBill;

  /**
   * Update matched by the entity's own id, failing the statement on a constraint conflict.
   */
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfBill;

  /**
   * Compiled once and reused; with no WHERE clause it empties the table.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BillDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBill = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, which lets SQLite assign a fresh rowid for an
        // integer primary key; a Bill with id 7 instead replaces row 7.
        return "INSERT OR REPLACE INTO `bills` (`id`,`type`,`reference`,`is_auto_payment`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Object value) {
        bind(statement, (Bill) value);
      }

      public void bind(SupportSQLiteStatement statement, Bill value) {
        statement.bindLong(1, value.getId());
        // bindString does not accept null, so a missing type is bound as SQL NULL instead.
        if (value.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getType());
        }
        if (value.getReference() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getReference());
        }
        final int _tmp = value.isAutoPayment() ? 1 : 0;
        statement.bindLong(4, _tmp);
      }
    };
    this.__insertionAdapterOfBill_1 = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `bills` (`id`,`type`,`reference`,`is_auto_payment`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Object value) {
        bind(statement, (Bill) value);
      }

      public void bind(SupportSQLiteStatement statement, Bill value) {
        statement.bindLong(1, value.getId());
        if (value.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getType());
        }
        if (value.getReference() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getReference());
        }
        final int _tmp = value.isAutoPayment() ? 1 : 0;
        statement.bindLong(4, _tmp);
      }
    };
    this.__deletionAdapterOfBill = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `bills` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Object value) {
        bind(statement, (Bill) value);
      }

      public void bind(SupportSQLiteStatement statement, Bill value) {
        statement.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBill = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `bills` SET `id` = ?,`type` = ?,`reference` = ?,`is_auto_payment` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Object value) {
        bind(statement, (Bill) value);
      }

      public void bind(SupportSQLiteStatement statement, Bill value) {
        statement.bindLong(1, value.getId());
        if (value.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getType());
        }
        if (value.getReference() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getReference());
        }
        final int _tmp = value.isAutoPayment() ? 1 : 0;
        statement.bindLong(4, _tmp);
        // The id is bound twice: position 1 rewrites the id column and position 5 selects the row
        // in WHERE, so the row whose id equals the entity's id is updated.
        statement.bindLong(5, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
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
    // Room throws here if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // 在交易中插入，成功後標記交易完成
    __db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
      // the insert back; the exception still reaches the caller.
      __insertionAdapterOfBill.insert(bill);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Bill> getAll() {
    final String _sql = "SELECT * FROM bills";
    // Borrows a pooled query with zero bind arguments; it must be given back through release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // IllegalArgumentException instead of yielding -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
      final int _cursorIndexOfIsAutoPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "is_auto_payment");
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
        // Any non-zero value reads as true, so a stored 2 also gives true, and only 0 gives false.
        _tmpIsAutoPayment = _tmp != 0;
        // The constructor takes no id, so the id is read separately and set on the new object
        // afterwards.
        _item = new Bill(_tmpType,_tmpReference,_tmpIsAutoPayment);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled statement are released even when mapping throws, so neither leaks.
      _cursor.close();
      _statement.release();
    }
  }
}
