package com.quadatro.viva.activities.services.eservices;

import java.util.Collections;
import java.util.List;

import u1.d0_2;
import u1.p_2;
import u1.q_2;
import u1.x_2;

import y1.k_2;

/**
 * Rows in subBrand_table are matched by subBrandID and brandID together, as the delete and update
 * WHERE clauses show.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SubBrandDao_Impl implements EServicesLoader.SubBrandDao {
  public final x_2 __db;

  public final q_2 __insertionAdapterOfSubBrand;

  public final p_2 __deletionAdapterOfSubBrand;

  public final p_2 __updateAdapterOfSubBrand;

  public final d0_2 __preparedStmtOfDeleteAll;

  public SubBrandDao_Impl(x_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubBrand = new q_2(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `subBrand_table` (`subBrandID`,`subBrandName`,`brandID`,`products`) VALUES (?,?,?,?)";
      }

      @Override
      public void g(k_2 stmt, Object value) {
        bind(stmt, (EServicesModel.SubBrand) value);
      }

      // Position 4 holds the products list as JSON text from EServicesJson.toJsonCategories. A
      // null result from that call is stored as NULL.
      public void bind(k_2 stmt, EServicesModel.SubBrand value) {
        stmt.Y(1, value.getSubBrandID());
        if (value.getSubBrandName() == null) {
          stmt.F0(2);
        } else {
          stmt.q(2, value.getSubBrandName());
        }
        stmt.Y(3, value.getBrandID());
        final String _tmp;
        _tmp = EServicesJson.toJsonCategories(value.getProducts());
        if (_tmp == null) {
          stmt.F0(4);
        } else {
          stmt.q(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfSubBrand = new p_2(__db) {
      @Override
      public String d() {
        // Both ids must match, so the same subBrandID under another brandID is a different row and
        // is left alone.
        return "DELETE FROM `subBrand_table` WHERE `subBrandID` = ? AND `brandID` = ?";
      }

      @Override
      public void g(k_2 stmt, Object value) {
        bind(stmt, (EServicesModel.SubBrand) value);
      }

      public void bind(k_2 stmt, EServicesModel.SubBrand value) {
        stmt.Y(1, value.getSubBrandID());
        stmt.Y(2, value.getBrandID());
      }
    };
    this.__updateAdapterOfSubBrand = new p_2(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `subBrand_table` SET `subBrandID` = ?,`subBrandName` = ?,`brandID` = ?,`products` = ? WHERE `subBrandID` = ? AND `brandID` = ?";
      }

      @Override
      public void g(k_2 stmt, Object value) {
        bind(stmt, (EServicesModel.SubBrand) value);
      }

      // Positions 5 and 6 repeat subBrandID and brandID for the WHERE clause, after the four
      // column values.
      public void bind(k_2 stmt, EServicesModel.SubBrand value) {
        stmt.Y(1, value.getSubBrandID());
        if (value.getSubBrandName() == null) {
          stmt.F0(2);
        } else {
          stmt.q(2, value.getSubBrandName());
        }
        stmt.Y(3, value.getBrandID());
        final String _tmp;
        _tmp = EServicesJson.toJsonCategories(value.getProducts());
        if (_tmp == null) {
          stmt.F0(4);
        } else {
          stmt.q(4, _tmp);
        }
        stmt.Y(5, value.getSubBrandID());
        stmt.Y(6, value.getBrandID());
      }
    };
    this.__preparedStmtOfDeleteAll = new d0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM subBrand_table";
        return _query;
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  // Inserts one sub-brand or replaces the stored row that shares its key. i() runs in finally,
  // even on failure.
  @Override
  public void onSubBrand(final EServicesModel.SubBrand subBrand) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfSubBrand.i(subBrand);
      __db.A();
    } finally {
      __db.i();
    }
  }
}
