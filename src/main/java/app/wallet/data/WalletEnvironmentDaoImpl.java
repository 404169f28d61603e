/*
 * Writes CardItem rows into the wallet_environment table using Room's statement adapters. The
 * constructor builds an insert, a delete, an update and a delete-all statement on the shared __db,
 * each copying CardItem fields directly into numbered placeholders. insertAll runs the
 * abort-on-conflict insert for a whole list inside one transaction, so the list is stored
 * completely or not at all.
 */
package app.wallet.data;

import java.util.Collections;
import java.util.List;

import app.wallet.model.CardItem;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class WalletEnvironmentDaoImpl implements WalletEnvironmentWriter {
  public final RoomDatabase __db;

  /**
   * Abort-on-conflict insert, the one adapter insertAll uses.
   */
  public final EntityInsertionAdapter __insertionAdapterOfCardItem;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfCardItem;

  /**
   * Update keyed on the item's id, aborting on a constraint conflict.
   */
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfCardItem;

  /**
   * Reusable statement that clears the whole table.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WalletEnvironmentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardItem = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite can assign the key for an integer primary
        // key; a duplicate non-zero id aborts the statement.
        return "INSERT OR ABORT INTO `wallet_environment` (`id`,`environmentCode`,`apiUrl`,`environmentName`,`hasWallet`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Object value) {
        bind(statement, (CardItem) value);
      }

      public void bind(SupportSQLiteStatement statement, CardItem value) {
        // Fields are read directly rather than through getters.
        statement.bindLong(1, value.id);
        if (value.environmentCode == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.environmentCode);
        }
        if (value.apiUrl == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.apiUrl);
        }
        if (value.environmentName == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.environmentName);
        }
        // hasWallet is a string field and is stored as text, or as NULL when absent.
        if (value.hasWallet == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.hasWallet);
        }
      }
    };
    this.__deletionAdapterOfCardItem = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `wallet_environment` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Object value) {
        bind(statement, (CardItem) value);
      }

      public void bind(SupportSQLiteStatement statement, CardItem value) {
        statement.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfCardItem = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `wallet_environment` SET `id` = ?,`environmentCode` = ?,`apiUrl` = ?,`environmentName` = ?,`hasWallet` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Object value) {
        bind(statement, (CardItem) value);
      }

      public void bind(SupportSQLiteStatement statement, CardItem value) {
        statement.bindLong(1, value.id);
        if (value.environmentCode == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.environmentCode);
        }
        if (value.apiUrl == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.apiUrl);
        }
        if (value.environmentName == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.environmentName);
        }
        if (value.hasWallet == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.hasWallet);
        }
        // Binding the id again for WHERE means the row matched is the one with the item's current
        // id.
        statement.bindLong(6, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM wallet_environment";
        return _query;
      }
    };
  }

  // 無需型別轉換器
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<CardItem> cards) {
    // Room throws if this blocking write runs inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // 在交易中批量插入，成功後標記交易完成
    __db.beginTransaction();
    try {
      // The compiled statement runs once per list item; if any item conflicts the call throws,
      // setTransactionSuccessful is skipped, and endTransaction rolls back every item inserted so
      // far. An empty list commits with nothing written.
      __insertionAdapterOfCardItem.insert(cards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
