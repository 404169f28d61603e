/*
 * Stores and looks up single products in product_table through a RoomDatabase. The constructor
 * prepares insert, delete-by-id, update and delete-all statements, each adapter binding a
 * Product's fields to the placeholders of its SQL. saveProduct writes one product inside a
 * transaction, replacing any conflicting row, and findProduct reads back one row by productID,
 * mapping each column into a new Product or returning null when nothing matches.
 */
package com.quadatro.viva.activities.services.eservices;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements the saveProduct and findProduct methods of EServicesLoader.FavouriteRepository on top
 * of the database passed to the constructor.
 */
public final class ProductDao_Impl extends EServicesLoader.FavouriteRepository {
  public final RoomDatabase __db;

  /**
   * Writes Products with INSERT OR REPLACE; saveProduct goes through it.
   */
  public final EntityInsertionAdapter __insertionAdapterOfProduct;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfProduct;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfProduct;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // A row that conflicts with an existing one on a unique column is removed and the new one
    // inserted, so the save does not fail on such a conflict.
    this.__insertionAdapterOfProduct = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `product_table` (`productID`,`productName`,`productPrice`,`currency`,`subBrandID`,`imagePath`,`hasDTU`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        // The untyped bind from the adapter base class casts and forwards here, so passing
        // anything other than an EServicesModel.Product throws ClassCastException.
        bind(stmt, (EServicesModel.Product) value);
      }

      // Positions follow the column list in createQuery(): 1 productID, 2 productName, 3 productPrice, 4
      // currency, 5 subBrandID, 6 imagePath, 7 hasDTU. productPrice is a primitive here, so it is
      // always bound and never NULL.
      public void bind(SupportSQLiteStatement stmt, EServicesModel.Product value) {
        stmt.bindLong(1, value.getProductID());
        // Each nullable string maps Java null to SQL NULL; a non-null value binds as text.
        if (value.getProductName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProductName());
        }
        stmt.bindDouble(3, value.getProductPrice());
        if (value.getCurrency() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCurrency());
        }
        stmt.bindLong(5, value.getSubBrandID());
        if (value.getImagePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImagePath());
        }
        if (value.getHasDTU() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHasDTU());
        }
      }
    };
    // Deletes by productID alone; the other fields of the passed Product play no part.
    this.__deletionAdapterOfProduct = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `product_table` WHERE `productID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        bind(stmt, (EServicesModel.Product) value);
      }

      public void bind(SupportSQLiteStatement stmt, EServicesModel.Product value) {
        stmt.bindLong(1, value.getProductID());
      }
    };
    // The new productID and the WHERE key both come from getProductID(), bound at positions 1 and
    // 8, so this update rewrites the matching row in place and cannot change its id. OR ABORT
    // makes a constraint violation abort the statement.
    this.__updateAdapterOfProduct = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `product_table` SET `productID` = ?,`productName` = ?,`productPrice` = ?,`currency` = ?,`subBrandID` = ?,`imagePath` = ?,`hasDTU` = ? WHERE `productID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        bind(stmt, (EServicesModel.Product) value);
      }

      public void bind(SupportSQLiteStatement stmt, EServicesModel.Product value) {
        stmt.bindLong(1, value.getProductID());
        if (value.getProductName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProductName());
        }
        stmt.bindDouble(3, value.getProductPrice());
        if (value.getCurrency() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCurrency());
        }
        stmt.bindLong(5, value.getSubBrandID());
        if (value.getImagePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImagePath());
        }
        if (value.getHasDTU() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHasDTU());
        }
        stmt.bindLong(8, value.getProductID());
      }
    };
    // Takes no arguments and removes every row of product_table when executed.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM product_table";
        return _query;
      }
    };
  }

  /**
   * An empty list: no type converters are needed, since every Product field maps to a long, double
   * or string column.
   */
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * The single insert runs between beginTransaction() and setTransactionSuccessful(). endTransaction() sits in finally, so it also runs when the
   * insert throws.
   */
  @Override
  public void saveProduct(final EServicesModel.Product product) {
    // Throws if called from inside a suspending Room transaction, where this blocking form must
    // not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProduct.insert(product);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public EServicesModel.Product findProduct(final long productID) {
    final String _sql = "SELECT * FROM product_table WHERE productID = ?";
    // Takes a pooled query object sized for one argument; the release in finally returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, productID);

    __db.assertNotSuspendingTransaction();

    // false skips copying the cursor into memory, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Column indexes are looked up by name once before reading; getColumnIndexOrThrow throws
        // if a column is absent from the result.
        final int _cursorIndexOfProductID = CursorUtil.getColumnIndexOrThrow(_cursor, "productID");
        final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
        final int _cursorIndexOfProductPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "productPrice");
        final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
        final int _cursorIndexOfSubBrandID = CursorUtil.getColumnIndexOrThrow(_cursor, "subBrandID");
        final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
        final int _cursorIndexOfHasDTU = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDTU");
        final EServicesModel.Product _result;
        // Only the first row is read; a productID with no stored row yields null.
        if(_cursor.moveToFirst()) {
          _result = new EServicesModel.Product();
          final long _tmpProductID;
          // productID, productPrice and subBrandID are read without a null check, since the fields
          // they fill are primitives.
          _tmpProductID = _cursor.getLong(_cursorIndexOfProductID);
          _result.setProductID(_tmpProductID);
          final String _tmpProductName;
          if (_cursor.isNull(_cursorIndexOfProductName)) {
            _tmpProductName = null;
          } else {
            _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
          }
          _result.setProductName(_tmpProductName);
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
        // Runs on every path, including when reading a column throws, so the cursor is closed and
        // the query object goes back to the pool.
        _cursor.close();
        _statement.release();
      }
  }
}
