package com.quadatro.viva.activities.services.eservices;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import u1.a0_2;
import u1.d0_2;
import u1.p_2;
import u1.q_2;
import u1.x_2;

import w1.b_2;
import w1.c_2;

import y1.k_2;

/**
 * Stores single products in product_table.
 */
public final class ProductDao_Impl extends EServicesLoader.FavouriteRepository {
  public final x_2 __db;

  public final q_2 __insertionAdapterOfProduct;

  public final p_2 __deletionAdapterOfProduct;

  public final p_2 __updateAdapterOfProduct;

  public final d0_2 __preparedStmtOfDeleteAll;

  public ProductDao_Impl(x_2 __db) {
    this.__db = __db;
    // Saving a product whose productID already exists overwrites the stored row.
    this.__insertionAdapterOfProduct = new q_2(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `product_table` (`productID`,`productName`,`productPrice`,`currency`,`subBrandID`,`imagePath`,`hasDTU`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void g(k_2 stmt, Object value) {
        bind(stmt, (EServicesModel.Product) value);
      }

      // Positions follow the column list in d(): 1 productID, 2 productName, 3 productPrice, 4
      // currency, 5 subBrandID, 6 imagePath, 7 hasDTU. productPrice is a primitive here, so it is
      // always bound and never NULL.
      public void bind(k_2 stmt, EServicesModel.Product value) {
        stmt.Y(1, value.getProductID());
        if (value.getProductName() == null) {
          stmt.F0(2);
        } else {
          stmt.q(2, value.getProductName());
        }
        stmt.D(3, value.getProductPrice());
        if (value.getCurrency() == null) {
          stmt.F0(4);
        } else {
          stmt.q(4, value.getCurrency());
        }
        stmt.Y(5, value.getSubBrandID());
        if (value.getImagePath() == null) {
          stmt.F0(6);
        } else {
          stmt.q(6, value.getImagePath());
        }
        if (value.getHasDTU() == null) {
          stmt.F0(7);
        } else {
          stmt.q(7, value.getHasDTU());
        }
      }
    };
    // Only productID is bound, so the other fields of the passed product are ignored.
    this.__deletionAdapterOfProduct = new p_2(__db) {
      @Override
      public String d() {
        return "DELETE FROM `product_table` WHERE `productID` = ?";
      }

      @Override
      public void g(k_2 stmt, Object value) {
        bind(stmt, (EServicesModel.Product) value);
      }

      public void bind(k_2 stmt, EServicesModel.Product value) {
        stmt.Y(1, value.getProductID());
      }
    };
    this.__updateAdapterOfProduct = new p_2(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `product_table` SET `productID` = ?,`productName` = ?,`productPrice` = ?,`currency` = ?,`subBrandID` = ?,`imagePath` = ?,`hasDTU` = ? WHERE `productID` = ?";
      }

      @Override
      public void g(k_2 stmt, Object value) {
        bind(stmt, (EServicesModel.Product) value);
      }

      // These are the same seven bindings as the insert, plus position 8, which repeats productID
      // for the WHERE clause.
      public void bind(k_2 stmt, EServicesModel.Product value) {
        stmt.Y(1, value.getProductID());
        if (value.getProductName() == null) {
          stmt.F0(2);
        } else {
          stmt.q(2, value.getProductName());
        }
        stmt.D(3, value.getProductPrice());
        if (value.getCurrency() == null) {
          stmt.F0(4);
        } else {
          stmt.q(4, value.getCurrency());
        }
        stmt.Y(5, value.getSubBrandID());
        if (value.getImagePath() == null) {
          stmt.F0(6);
        } else {
          stmt.q(6, value.getImagePath());
        }
        if (value.getHasDTU() == null) {
          stmt.F0(7);
        } else {
          stmt.q(7, value.getHasDTU());
        }
        stmt.Y(8, value.getProductID());
      }
    };
    // This statement has no filter and empties the whole table.
    this.__preparedStmtOfDeleteAll = new d0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM product_table";
        return _query;
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * The single insert runs between e() and A(). i() sits in finally, so it also runs when the
   * insert throws.
   */
  @Override
  public void saveProduct(final EServicesModel.Product product) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfProduct.i(product);
      __db.A();
    } finally {
      __db.i();
    }
  }

  /**
   * Returns null when no row has this productID. If several rows matched, only the first would be
   * read.
   */
  @Override
  public EServicesModel.Product findProduct(final long productID) {
    final String _sql = "SELECT * FROM product_table WHERE productID = ?";
    final a0_2 _statement = a0_2.r(_sql, 1);
    int _argIndex = 1;
    _statement.Y(_argIndex, productID);

    __db.d();

    final Cursor _cursor = c_2.b(__db, _statement, false, null);
      try {
        final int _cursorIndexOfProductID = b_2.e(_cursor, "productID");
        final int _cursorIndexOfProductName = b_2.e(_cursor, "productName");
        final int _cursorIndexOfProductPrice = b_2.e(_cursor, "productPrice");
        final int _cursorIndexOfCurrency = b_2.e(_cursor, "currency");
        final int _cursorIndexOfSubBrandID = b_2.e(_cursor, "subBrandID");
        final int _cursorIndexOfImagePath = b_2.e(_cursor, "imagePath");
        final int _cursorIndexOfHasDTU = b_2.e(_cursor, "hasDTU");
        final EServicesModel.Product _result;
        if(_cursor.moveToFirst()) {
          _result = new EServicesModel.Product();
          final long _tmpProductID;
          _tmpProductID = _cursor.getLong(_cursorIndexOfProductID);
          _result.setProductID(_tmpProductID);
          final String _tmpProductName;
          if (_cursor.isNull(_cursorIndexOfProductName)) {
            _tmpProductName = null;
          } else {
            _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
          }
          _result.setProductName(_tmpProductName);
          // The price is read without a null check, unlike the text columns.
          final double _tmpProductPrice;
          _tmpProductPrice = _cursor.getDouble(_cursorIndexOfProductPrice);
          _result.setProductPrice(_tmpProductPrice);
          final String _tmpCurrency;
          if (_cursor.isNull(_cursorIndexOfCurrency)) {
            _tmpCurrency = null;
          } else {
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
          }
          _result.setCurrency(_tmpCurrency);
          final long _tmpSubBrandID;
          _tmpSubBrandID = _cursor.getLong(_cursorIndexOfSubBrandID);
          _result.setSubBrandID(_tmpSubBrandID);
          final String _tmpImagePath;
          if (_cursor.isNull(_cursorIndexOfImagePath)) {
            _tmpImagePath = null;
          } else {
            _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
          }
          _result.setImagePath(_tmpImagePath);
          final String _tmpHasDTU;
          if (_cursor.isNull(_cursorIndexOfHasDTU)) {
            _tmpHasDTU = null;
          } else {
            _tmpHasDTU = _cursor.getString(_cursorIndexOfHasDTU);
          }
          _result.setHasDTU(_tmpHasDTU);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // The cursor and statement are released even when reading a column throws.
        _cursor.close();
        _statement.release();
      }
  }
}
