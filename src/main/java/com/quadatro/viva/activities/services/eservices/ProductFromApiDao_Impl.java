/*
 * Keeps product_from_api_table, a flat catalogue of products with category, brand, sub-brand and
 * country fields, and answers per-country queries on it. The constructor prepares
 * insert-or-replace, delete and update statements keyed on productId, plus statements that clear
 * the table or remove one country's rows. insertAll stores a list in one transaction, countById
 * counts a country's rows, deleteById removes them, and findByName returns that country's rows
 * whose names contain a search text. Each read acquires a pooled query and releases it, with its
 * cursor, in finally.
 */
package com.quadatro.viva.activities.services.eservices;

import android.database.Cursor;

import java.util.ArrayList;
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
 * Data access for product_from_api_table. Each bind method fills positions in the order of the
 * column list in its createQuery() string, so the two must change together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductFromApiDao_Impl extends EServicesLoader.ProductDao {
  // Database every statement and query here runs against; each adapter below is built from it in
  // the constructor.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter __insertionAdapterOfProductFromAPI;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfProductFromAPI;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfProductFromAPI;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Deletes by countryId, not by productId, so one call removes every product of a country.
  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public ProductFromApiDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // A row that conflicts with an existing one on a unique column is replaced rather than failing
    // the insert.
    this.__insertionAdapterOfProductFromAPI = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `product_from_api_table` (`productId`,`productName`,`productPrice`,`categoryId`,`categoryName`,`brandId`,`brandName`,`serviceId`,`biPath`,`piPath`,`subBrandId`,`subBrandName`,`hasDTU`,`countryId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        // Casts and forwards to the typed bind below; passing any other type throws
        // ClassCastException.
        bind(stmt, (EServicesModel.ProductFromAPI) value);
      }

      public void bind(SupportSQLiteStatement stmt, EServicesModel.ProductFromAPI value) {
        stmt.bindLong(1, value.getProductId());
        if (value.getProductName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProductName());
        }
        // Unlike the Product table, price here is a boxed Double, so a missing price is stored as
        // NULL.
        if (value.getProductPrice() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getProductPrice());
        }
        // Ids are primitives and always bind as integers; only the name, path, price and hasDTU
        // positions can be NULL.
        stmt.bindLong(4, value.getCategoryId());
        if (value.getCategoryName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategoryName());
        }
        stmt.bindLong(6, value.getBrandId());
        if (value.getBrandName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBrandName());
        }
        stmt.bindLong(8, value.getServiceId());
        if (value.getBiPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBiPath());
        }
        if (value.getPiPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPiPath());
        }
        stmt.bindLong(11, value.getSubBrandId());
        if (value.getSubBrandName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSubBrandName());
        }
        if (value.getHasDTU() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getHasDTU());
        }
        // countryId goes last, at position 14, matching the last column in the INSERT list;
        // findByName, countById and deleteById all filter on it.
        stmt.bindLong(14, value.getCountryId());
      }
    };
    // Removes rows whose productId matches; no other field of the passed object is bound.
    this.__deletionAdapterOfProductFromAPI = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `product_from_api_table` WHERE `productId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        bind(stmt, (EServicesModel.ProductFromAPI) value);
      }

      public void bind(SupportSQLiteStatement stmt, EServicesModel.ProductFromAPI value) {
        stmt.bindLong(1, value.getProductId());
      }
    };
    // The 14 SET positions mirror the insert binding, and position 15 repeats productId for WHERE,
    // so the row is matched and rewritten under the same id. OR ABORT aborts the statement on a
    // constraint violation.
    this.__updateAdapterOfProductFromAPI = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `product_from_api_table` SET `productId` = ?,`productName` = ?,`productPrice` = ?,`categoryId` = ?,`categoryName` = ?,`brandId` = ?,`brandName` = ?,`serviceId` = ?,`biPath` = ?,`piPath` = ?,`subBrandId` = ?,`subBrandName` = ?,`hasDTU` = ?,`countryId` = ? WHERE `productId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        bind(stmt, (EServicesModel.ProductFromAPI) value);
      }

      public void bind(SupportSQLiteStatement stmt, EServicesModel.ProductFromAPI value) {
        stmt.bindLong(1, value.getProductId());
        if (value.getProductName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProductName());
        }
        if (value.getProductPrice() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getProductPrice());
        }
        stmt.bindLong(4, value.getCategoryId());
        if (value.getCategoryName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategoryName());
        }
        stmt.bindLong(6, value.getBrandId());
        if (value.getBrandName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBrandName());
        }
        stmt.bindLong(8, value.getServiceId());
        if (value.getBiPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBiPath());
        }
        if (value.getPiPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPiPath());
        }
        stmt.bindLong(11, value.getSubBrandId());
        if (value.getSubBrandName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSubBrandName());
        }
        if (value.getHasDTU() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getHasDTU());
        }
        stmt.bindLong(14, value.getCountryId());
        // Position 15 fills the WHERE clause and must stay the last bind, matching the last
        // placeholder in the UPDATE text.
        stmt.bindLong(15, value.getProductId());
      }
    };
    // Empties the whole table regardless of country.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM product_from_api_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM product_from_api_table WHERE countryId = ?";
        return _query;
      }
    };
  }

  // No type converters are needed, as every column maps to a number or a string.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  // The whole list goes through one insert call between beginTransaction() and setTransactionSuccessful(). endTransaction() sits in finally, so it runs
  // even when binding throws.
  @Override
  public void insertAll(final List<EServicesModel.ProductFromAPI> products) {
    // Throws if called from inside a suspending Room transaction, where this blocking write must
    // not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An empty list inserts nothing and the transaction still commits; if any element fails,
      // setTransactionSuccessful() is skipped, so endTransaction() rolls back every earlier insert
      // of this call.
      __insertionAdapterOfProductFromAPI.insert(products);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countById(final long countryId) {
    // COUNT() with no argument counts rows, so the result is the number of stored products for
    // countryId, 0 when there are none.
    final String _sql = "SELECT COUNT() FROM product_from_api_table WHERE countryId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, countryId);

    __db.assertNotSuspendingTransaction();

    // Same cursor options as the other reads: no in-memory copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _result;
        // An aggregate query yields one row even on an empty table, so the else branch is only a
        // fallback that also returns 0.
        if(_cursor.moveToFirst()) {
          _result = _cursor.getInt(0);
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
  }

  @Override
  public void deleteById(final long countryId) {
    __db.assertNotSuspendingTransaction();

    // The statement is taken before beginTransaction() and handed back through release only after endTransaction(), in finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // Binds the country at the single placeholder; for countryId 3 the statement removes every row
    // with countryId = 3.
    _stmt.bindLong(_argIndex, countryId);
    __db.beginTransaction();
    try {
      // The count of deleted rows is not used; deleting a country that has no rows changes nothing
      // and still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Handing the statement back lets the next call reuse the compiled SQL instead of preparing
      // it again.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<EServicesModel.ProductFromAPI> findByName(final String query, final long countryId) {
    // A row matches when its countryId equals the argument and the lowercased query is a substring
    // of any of four lowercased name columns. COALESCE turns a NULL name into '', which only an
    // empty query matches, and an empty query matches every row of the country. Example: query
    // "Card" against categoryName "Gift Cards" compares 'gift cards' LIKE '%card%' and matches. A
    // null query makes each pattern NULL, so no row matches; '%' and '_' inside the query act as
    // wildcards.
    final String _sql = "SELECT * FROM product_from_api_table WHERE countryId = ? AND (LOWER(COALESCE(categoryName, '')) LIKE '%' || LOWER(?) || '%' OR LOWER(COALESCE(brandName, '')) LIKE '%' || LOWER(?) || '%' OR LOWER(COALESCE(subBrandName, '')) LIKE '%' || LOWER(?) || '%' OR LOWER(COALESCE(productName, '')) LIKE '%' || LOWER(?) || '%')";
    // Five placeholders: the country at 1 and the same query text at 2 to 5, one per name column,
    // since each placeholder is bound separately.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, countryId);
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 3;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 4;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 5;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }

    __db.assertNotSuspendingTransaction();

    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Indexes are resolved by name once, before the loop, so each row reads by position; a
        // missing column throws here before any row is mapped.
        final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
        final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
        final int _cursorIndexOfProductPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "productPrice");
        final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
        final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
        final int _cursorIndexOfBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "brandId");
        final int _cursorIndexOfBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "brandName");
        final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceId");
        final int _cursorIndexOfBiPath = CursorUtil.getColumnIndexOrThrow(_cursor, "biPath");
        final int _cursorIndexOfPiPath = CursorUtil.getColumnIndexOrThrow(_cursor, "piPath");
        final int _cursorIndexOfSubBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "subBrandId");
        final int _cursorIndexOfSubBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "subBrandName");
        final int _cursorIndexOfHasDTU = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDTU");
        final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "countryId");
        // Sized from the row count up front; moveToNext starts before the first row, so an empty
        // result gives an empty list, never null.
        final List<EServicesModel.ProductFromAPI> _result = new ArrayList<EServicesModel.ProductFromAPI>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final EServicesModel.ProductFromAPI _item;
          _item = new EServicesModel.ProductFromAPI();
          final long _tmpProductId;
          _tmpProductId = _cursor.getLong(_cursorIndexOfProductId);
          _item.setProductId(_tmpProductId);
          final String _tmpProductName;
          if (_cursor.isNull(_cursorIndexOfProductName)) {
            _tmpProductName = null;
          } else {
            _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
          }
          _item.setProductName(_tmpProductName);
          // Read through isNull into a boxed Double, so a stored NULL stays null in the object.
          final Double _tmpProductPrice;
          if (_cursor.isNull(_cursorIndexOfProductPrice)) {
            _tmpProductPrice = null;
          } else {
            _tmpProductPrice = _cursor.getDouble(_cursorIndexOfProductPrice);
          }
          _item.setProductPrice(_tmpProductPrice);
          final long _tmpCategoryId;
          _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
          _item.setCategoryId(_tmpCategoryId);
          final String _tmpCategoryName;
          if (_cursor.isNull(_cursorIndexOfCategoryName)) {
            _tmpCategoryName = null;
          } else {
            _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
          }
          _item.setCategoryName(_tmpCategoryName);
          final long _tmpBrandId;
          _tmpBrandId = _cursor.getLong(_cursorIndexOfBrandId);
          _item.setBrandId(_tmpBrandId);
          final String _tmpBrandName;
          if (_cursor.isNull(_cursorIndexOfBrandName)) {
            _tmpBrandName = null;
          } else {
            _tmpBrandName = _cursor.getString(_cursorIndexOfBrandName);
          }
          _item.setBrandName(_tmpBrandName);
          final int _tmpServiceId;
          _tmpServiceId = _cursor.getInt(_cursorIndexOfServiceId);
          _item.setServiceId(_tmpServiceId);
          final String _tmpBiPath;
          if (_cursor.isNull(_cursorIndexOfBiPath)) {
            _tmpBiPath = null;
          } else {
            _tmpBiPath = _cursor.getString(_cursorIndexOfBiPath);
          }
          _item.setBiPath(_tmpBiPath);
          final String _tmpPiPath;
          if (_cursor.isNull(_cursorIndexOfPiPath)) {
            _tmpPiPath = null;
          } else {
            _tmpPiPath = _cursor.getString(_cursorIndexOfPiPath);
          }
          _item.setPiPath(_tmpPiPath);
          final long _tmpSubBrandId;
          _tmpSubBrandId = _cursor.getLong(_cursorIndexOfSubBrandId);
          _item.setSubBrandId(_tmpSubBrandId);
          final String _tmpSubBrandName;
          if (_cursor.isNull(_cursorIndexOfSubBrandName)) {
            _tmpSubBrandName = null;
          } else {
            _tmpSubBrandName = _cursor.getString(_cursorIndexOfSubBrandName);
          }
          _item.setSubBrandName(_tmpSubBrandName);
          final String _tmpHasDTU;
          if (_cursor.isNull(_cursorIndexOfHasDTU)) {
            _tmpHasDTU = null;
          } else {
            _tmpHasDTU = _cursor.getString(_cursorIndexOfHasDTU);
          }
          _item.setHasDTU(_tmpHasDTU);
          final long _tmpCountryId;
          _tmpCountryId = _cursor.getLong(_cursorIndexOfCountryId);
          _item.setCountryId(_tmpCountryId);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Runs even when mapping throws, closing the cursor and returning the query object to its
        // pool.
        _cursor.close();
        _statement.release();
      }
  }
}
