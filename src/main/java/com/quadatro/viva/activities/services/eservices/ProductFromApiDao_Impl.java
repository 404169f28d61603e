package com.quadatro.viva.activities.services.eservices;

import android.database.Cursor;

import java.util.ArrayList;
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
 * Data access for product_from_api_table. Each bind method fills positions in the order of the
 * column list in its d() string, so the two must change together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductFromApiDao_Impl extends EServicesLoader.ProductDao {
  public final x_2 __db;

  public final q_2 __insertionAdapterOfProductFromAPI;

  public final p_2 __deletionAdapterOfProductFromAPI;

  public final p_2 __updateAdapterOfProductFromAPI;

  public final d0_2 __preparedStmtOfDeleteAll;

  public final d0_2 __preparedStmtOfDeleteById;

  public ProductFromApiDao_Impl(x_2 __db) {
    this.__db = __db;
    // With INSERT OR REPLACE, a row that clashes with an existing key replaces the old row instead
    // of failing.
    this.__insertionAdapterOfProductFromAPI = new q_2(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `product_from_api_table` (`productId`,`productName`,`productPrice`,`categoryId`,`categoryName`,`brandId`,`brandName`,`serviceId`,`biPath`,`piPath`,`subBrandId`,`subBrandName`,`hasDTU`,`countryId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(k_2 stmt, Object value) {
        bind(stmt, (EServicesModel.ProductFromAPI) value);
      }

      // Positions are 1-based: 1 productId, 2 productName, 3 productPrice, 4 categoryId, 5
      // categoryName, 6 brandId, 7 brandName, 8 serviceId, 9 biPath, 10 piPath, 11 subBrandId, 12
      // subBrandName, 13 hasDTU, 14 countryId. Nullable fields are bound through F0 when null. The
      // ids are always bound directly.
      public void bind(k_2 stmt, EServicesModel.ProductFromAPI value) {
        stmt.Y(1, value.getProductId());
        if (value.getProductName() == null) {
          stmt.F0(2);
        } else {
          stmt.q(2, value.getProductName());
        }
        if (value.getProductPrice() == null) {
          stmt.F0(3);
        } else {
          // productPrice is a boxed value here, so a missing price is stored as NULL rather than
          // 0.
          stmt.D(3, value.getProductPrice());
        }
        stmt.Y(4, value.getCategoryId());
        if (value.getCategoryName() == null) {
          stmt.F0(5);
        } else {
          stmt.q(5, value.getCategoryName());
        }
        stmt.Y(6, value.getBrandId());
        if (value.getBrandName() == null) {
          stmt.F0(7);
        } else {
          stmt.q(7, value.getBrandName());
        }
        stmt.Y(8, value.getServiceId());
        if (value.getBiPath() == null) {
          stmt.F0(9);
        } else {
          stmt.q(9, value.getBiPath());
        }
        if (value.getPiPath() == null) {
          stmt.F0(10);
        } else {
          stmt.q(10, value.getPiPath());
        }
        stmt.Y(11, value.getSubBrandId());
        if (value.getSubBrandName() == null) {
          stmt.F0(12);
        } else {
          stmt.q(12, value.getSubBrandName());
        }
        if (value.getHasDTU() == null) {
          stmt.F0(13);
        } else {
          stmt.q(13, value.getHasDTU());
        }
        stmt.Y(14, value.getCountryId());
      }
    };
    // Only productId is bound, so every other field of the passed object is ignored.
    this.__deletionAdapterOfProductFromAPI = new p_2(__db) {
      @Override
      public String d() {
        return "DELETE FROM `product_from_api_table` WHERE `productId` = ?";
      }

      @Override
      public void g(k_2 stmt, Object value) {
        bind(stmt, (EServicesModel.ProductFromAPI) value);
      }

      public void bind(k_2 stmt, EServicesModel.ProductFromAPI value) {
        stmt.Y(1, value.getProductId());
      }
    };
    // With UPDATE OR ABORT, a constraint clash aborts the statement rather than replacing a row.
    this.__updateAdapterOfProductFromAPI = new p_2(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `product_from_api_table` SET `productId` = ?,`productName` = ?,`productPrice` = ?,`categoryId` = ?,`categoryName` = ?,`brandId` = ?,`brandName` = ?,`serviceId` = ?,`biPath` = ?,`piPath` = ?,`subBrandId` = ?,`subBrandName` = ?,`hasDTU` = ?,`countryId` = ? WHERE `productId` = ?";
      }

      @Override
      public void g(k_2 stmt, Object value) {
        bind(stmt, (EServicesModel.ProductFromAPI) value);
      }

      // These are the same 14 bindings as the insert, plus position 15, which repeats productId
      // for the WHERE clause.
      public void bind(k_2 stmt, EServicesModel.ProductFromAPI value) {
        stmt.Y(1, value.getProductId());
        if (value.getProductName() == null) {
          stmt.F0(2);
        } else {
          stmt.q(2, value.getProductName());
        }
        if (value.getProductPrice() == null) {
          stmt.F0(3);
        } else {
          stmt.D(3, value.getProductPrice());
        }
        stmt.Y(4, value.getCategoryId());
        if (value.getCategoryName() == null) {
          stmt.F0(5);
        } else {
          stmt.q(5, value.getCategoryName());
        }
        stmt.Y(6, value.getBrandId());
        if (value.getBrandName() == null) {
          stmt.F0(7);
        } else {
          stmt.q(7, value.getBrandName());
        }
        stmt.Y(8, value.getServiceId());
        if (value.getBiPath() == null) {
          stmt.F0(9);
        } else {
          stmt.q(9, value.getBiPath());
        }
        if (value.getPiPath() == null) {
          stmt.F0(10);
        } else {
          stmt.q(10, value.getPiPath());
        }
        stmt.Y(11, value.getSubBrandId());
        if (value.getSubBrandName() == null) {
          stmt.F0(12);
        } else {
          stmt.q(12, value.getSubBrandName());
        }
        if (value.getHasDTU() == null) {
          stmt.F0(13);
        } else {
          stmt.q(13, value.getHasDTU());
        }
        stmt.Y(14, value.getCountryId());
        stmt.Y(15, value.getProductId());
      }
    };
    this.__preparedStmtOfDeleteAll = new d0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM product_from_api_table";
        return _query;
      }
    };
    // Despite its name, this statement removes every product of one countryId, not a single
    // product.
    this.__preparedStmtOfDeleteById = new d0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM product_from_api_table WHERE countryId = ?";
        return _query;
      }
    };
  }

  // No converters are needed because every column maps to a number, a boxed number or a String.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  // The whole list goes through one h call between e() and A(). i() sits in finally, so it runs
  // even when binding throws.
  @Override
  public void insertAll(final List<EServicesModel.ProductFromAPI> products) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfProductFromAPI.h(products);
      __db.A();
    } finally {
      __db.i();
    }
  }

  @Override
  public int countById(final long countryId) {
    // In SQLite, COUNT() with no argument counts rows, the same as COUNT(*).
    final String _sql = "SELECT COUNT() FROM product_from_api_table WHERE countryId = ?";
    final a0_2 _statement = a0_2.r(_sql, 1);
    int _argIndex = 1;
    _statement.Y(_argIndex, countryId);

    __db.d();

    final Cursor _cursor = c_2.b(__db, _statement, false, null);
      try {
        final int _result;
        // An aggregate query returns one row, so the 0 branch is only reached on an empty cursor.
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
    __db.d();

    // The statement is taken before e() and handed back through f only after i(), in finally.
    final k_2 _stmt = __preparedStmtOfDeleteById.a();
    int _argIndex = 1;
    _stmt.Y(_argIndex, countryId);
    __db.e();
    try {
      _stmt.w();
      __db.A();
    } finally {
      __db.i();
      __preparedStmtOfDeleteById.f(_stmt);
    }
  }

  @Override
  public List<EServicesModel.ProductFromAPI> findByName(final String query, final long countryId) {
    // This matches rows of one country where the query appears anywhere in the category, brand,
    // sub-brand or product name, ignoring case. COALESCE turns a NULL name into '' so one missing
    // name does not void the whole OR. For example, the query "NET" matches the brandName
    // "Internet Plus". The query is not escaped, so % and _ in it act as wildcards. A null query
    // makes every LIKE NULL, which matches nothing.
    final String _sql = "SELECT * FROM product_from_api_table WHERE countryId = ? AND (LOWER(COALESCE(categoryName, '')) LIKE '%' || LOWER(?) || '%' OR LOWER(COALESCE(brandName, '')) LIKE '%' || LOWER(?) || '%' OR LOWER(COALESCE(subBrandName, '')) LIKE '%' || LOWER(?) || '%' OR LOWER(COALESCE(productName, '')) LIKE '%' || LOWER(?) || '%')";
    final a0_2 _statement = a0_2.r(_sql, 5);
    int _argIndex = 1;
    // Position 1 is the country. The same query string fills positions 2 to 5, one for each LIKE.
    _statement.Y(_argIndex, countryId);
    _argIndex = 2;
    if (query == null) {
      _statement.F0(_argIndex);
    } else {
      _statement.q(_argIndex, query);
    }
    _argIndex = 3;
    if (query == null) {
      _statement.F0(_argIndex);
    } else {
      _statement.q(_argIndex, query);
    }
    _argIndex = 4;
    if (query == null) {
      _statement.F0(_argIndex);
    } else {
      _statement.q(_argIndex, query);
    }
    _argIndex = 5;
    if (query == null) {
      _statement.F0(_argIndex);
    } else {
      _statement.q(_argIndex, query);
    }

    __db.d();

    final Cursor _cursor = c_2.b(__db, _statement, false, null);
      try {
        // Columns are found by name, so the table's column order does not matter here.
        final int _cursorIndexOfProductId = b_2.e(_cursor, "productId");
        final int _cursorIndexOfProductName = b_2.e(_cursor, "productName");
        final int _cursorIndexOfProductPrice = b_2.e(_cursor, "productPrice");
        final int _cursorIndexOfCategoryId = b_2.e(_cursor, "categoryId");
        final int _cursorIndexOfCategoryName = b_2.e(_cursor, "categoryName");
        final int _cursorIndexOfBrandId = b_2.e(_cursor, "brandId");
        final int _cursorIndexOfBrandName = b_2.e(_cursor, "brandName");
        final int _cursorIndexOfServiceId = b_2.e(_cursor, "serviceId");
        final int _cursorIndexOfBiPath = b_2.e(_cursor, "biPath");
        final int _cursorIndexOfPiPath = b_2.e(_cursor, "piPath");
        final int _cursorIndexOfSubBrandId = b_2.e(_cursor, "subBrandId");
        final int _cursorIndexOfSubBrandName = b_2.e(_cursor, "subBrandName");
        final int _cursorIndexOfHasDTU = b_2.e(_cursor, "hasDTU");
        final int _cursorIndexOfCountryId = b_2.e(_cursor, "countryId");
        // The list is sized to the row count and gets one item per row.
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
          // A NULL productPrice is kept as a null Double. The id columns are read without a null
          // check.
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
        _cursor.close();
        _statement.release();
      }
  }
}
