package app.wallet.data;

import java.util.Collections;
import java.util.List;

import qf.CardItem;

import u1.d0_2;
import u1.p_2;
import u1.q_2;
import u1.x_2;

import y1.k_2;

/**
 * Writes CardItem rows to the wallet_environment table, binding the public fields directly rather
 * than through getters.
 */
public final class WalletEnvironmentDaoImpl implements WalletEnvironmentWriter {
  public final x_2 __db;

  public final q_2 __insertionAdapterOfCardItem;

  public final p_2 __deletionAdapterOfCardItem;

  public final p_2 __updateAdapterOfCardItem;

  public final d0_2 __preparedStmtOfDeleteAll;

  public WalletEnvironmentDaoImpl(x_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardItem = new q_2(__db) {
      @Override
      public String d() {
        // Only an ABORT insert exists here: an id of 0 becomes NULL and gets a new rowid, while a
        // non-zero id already present fails with a constraint error.
        return "INSERT OR ABORT INTO `wallet_environment` (`id`,`environmentCode`,`apiUrl`,`environmentName`,`hasWallet`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void g(k_2 statement, Object value) {
        bind(statement, (CardItem) value);
      }

      public void bind(k_2 statement, CardItem value) {
        statement.Y(1, value.id);
        if (value.environmentCode == null) {
          statement.F0(2);
        } else {
          statement.q(2, value.environmentCode);
        }
        if (value.apiUrl == null) {
          statement.F0(3);
        } else {
          statement.q(3, value.apiUrl);
        }
        if (value.environmentName == null) {
          statement.F0(4);
        } else {
          statement.q(4, value.environmentName);
        }
        // hasWallet is null-checked and bound the same way as the text columns.
        if (value.hasWallet == null) {
          statement.F0(5);
        } else {
          statement.q(5, value.hasWallet);
        }
      }
    };
    this.__deletionAdapterOfCardItem = new p_2(__db) {
      @Override
      public String d() {
        return "DELETE FROM `wallet_environment` WHERE `id` = ?";
      }

      @Override
      public void g(k_2 statement, Object value) {
        bind(statement, (CardItem) value);
      }

      public void bind(k_2 statement, CardItem value) {
        statement.Y(1, value.id);
      }
    };
    this.__updateAdapterOfCardItem = new p_2(__db) {
      @Override
      public String d() {
        // The id is bound twice: position 1 sets it and position 6 selects the row by the current
        // id.
        return "UPDATE OR ABORT `wallet_environment` SET `id` = ?,`environmentCode` = ?,`apiUrl` = ?,`environmentName` = ?,`hasWallet` = ? WHERE `id` = ?";
      }

      @Override
      public void g(k_2 statement, Object value) {
        bind(statement, (CardItem) value);
      }

      public void bind(k_2 statement, CardItem value) {
        statement.Y(1, value.id);
        if (value.environmentCode == null) {
          statement.F0(2);
        } else {
          statement.q(2, value.environmentCode);
        }
        if (value.apiUrl == null) {
          statement.F0(3);
        } else {
          statement.q(3, value.apiUrl);
        }
        if (value.environmentName == null) {
          statement.F0(4);
        } else {
          statement.q(4, value.environmentName);
        }
        if (value.hasWallet == null) {
          statement.F0(5);
        } else {
          statement.q(5, value.hasWallet);
        }
        statement.Y(6, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new d0_2(__db) {
      @Override
      public String d() {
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
    __db.d();
    // 在交易中批量插入，成功後標記交易完成
    __db.e();
    try {
      // Every card goes through the ABORT insert, so one duplicate id throws out before the next
      // step; the finally step still runs.
      __insertionAdapterOfCardItem.h(cards);
      __db.A();
    } finally {
      __db.i();
    }
  }
}
