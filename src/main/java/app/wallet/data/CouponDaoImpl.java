/*
 * Maps Coupon2 objects to and from the coupons table through Room's statement helpers. The
 * constructor prepares two inserts (replace-on-conflict and abort-on-conflict), a delete by id, an
 * update by id and a delete-all, all bound to the one database in __db. getAll borrows a pooled
 * query, walks the cursor once, and rebuilds each Coupon2 from its type, name, amount and currency
 * before setting its id. Nullable text columns round-trip as Java null in both directions.
 */
package app.wallet.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.wallet.model.Coupon2;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CouponDaoImpl implements CouponDao {
  /**
   * Database shared by every adapter and by the query in getAll.
   */
  public final RoomDatabase __db;

  /**
   * Insert that deletes and replaces any row already holding the same id.
   */
  public final EntityInsertionAdapter __insertionAdapterOfCoupon2;

  /**
   * Abort-on-conflict insert: a duplicate id makes the statement throw rather than overwrite.
   */
  public final EntityInsertionAdapter __insertionAdapterOfCoupon2_1;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfCoupon2;

  /**
   * Update that locates the row by the entity's id and aborts on a constraint conflict.
   */
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfCoupon2;

  /**
   * Compiled once and reused across calls; it removes every coupon row.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CouponDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCoupon2 = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // nullif maps a bound id of 0 to NULL, so a new coupon with id 0 gets a key assigned by
        // SQLite, while a non-zero id is stored as given.
        return "INSERT OR REPLACE INTO `coupons` (`id`,`type`,`name`,`amount`,`currency`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Object value) {
        bind(statement, (Coupon2) value);
      }

      public void bind(SupportSQLiteStatement statement, Coupon2 value) {
        statement.bindLong(1, value.getId());
        if (value.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getType());
        }
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        // Amount goes in as a plain integer with no null branch, unlike the three text columns.
        statement.bindLong(4, value.getAmount());
        // Currency may be absent; bindString rejects null, so it is bound as SQL NULL.
        if (value.getCurrency() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getCurrency());
        }
      }
    };
    this.__insertionAdapterOfCoupon2_1 = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `coupons` (`id`,`type`,`name`,`amount`,`currency`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Object value) {
        bind(statement, (Coupon2) value);
      }

      public void bind(SupportSQLiteStatement statement, Coupon2 value) {
        statement.bindLong(1, value.getId());
        if (value.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getType());
        }
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        statement.bindLong(4, value.getAmount());
        if (value.getCurrency() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getCurrency());
        }
      }
    };
    this.__deletionAdapterOfCoupon2 = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `coupons` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Object value) {
        bind(statement, (Coupon2) value);
      }

      public void bind(SupportSQLiteStatement statement, Coupon2 value) {
        // Only the id is bound, so the other fields of the passed coupon play no part in which row
        // is deleted.
        statement.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCoupon2 = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `coupons` SET `id` = ?,`type` = ?,`name` = ?,`amount` = ?,`currency` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Object value) {
        bind(statement, (Coupon2) value);
      }

      public void bind(SupportSQLiteStatement statement, Coupon2 value) {
        statement.bindLong(1, value.getId());
        if (value.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getType());
        }
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        statement.bindLong(4, value.getAmount());
        if (value.getCurrency() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getCurrency());
        }
        // The id fills both the SET list and the WHERE clause, so the row updated is the one whose
        // id matches the entity.
        statement.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws if this blocking read runs inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory first, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name once, before the loop; a missing column throws instead
      // of returning -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      // Presized to the row count; an empty table gives an empty list, not null.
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
        // Read as a long to match the long bound on insert and update.
        _tmpAmount = _cursor.getLong(_cursorIndexOfAmount);
        final String _tmpCurrency;
        if (_cursor.isNull(_cursorIndexOfCurrency)) {
          _tmpCurrency = null;
        } else {
          _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
        }
        // The four-argument constructor has no id, so the id is read next and applied with setId.
        _item = new Coupon2(_tmpType,_tmpName,_tmpAmount,_tmpCurrency);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws, closing the cursor and returning the pooled query.
      _cursor.close();
      _statement.release();
    }
  }
}
