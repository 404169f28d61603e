/*
 * Saves sub-brands into subBrand_table, each with its list of products stored as JSON text in one
 * column. The constructor prepares insert-or-replace, delete, update and delete-all statements;
 * delete and update key a row on the pair subBrandID and brandID. onSubBrand writes one reported
 * sub-brand through the insert adapter inside a transaction.
 */
package com.quadatro.viva.activities.services.eservices;

import java.util.Collections;
import java.util.List;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements EServicesLoader.SubBrandCallback by persisting each reported sub-brand.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SubBrandDao_Impl implements EServicesLoader.SubBrandCallback {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter __insertionAdapterOfSubBrand;

  public final EntityDeletionOrUpdateAdapter __deletionAdapterOfSubBrand;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfSubBrand;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SubBrandDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // A row that conflicts with an existing one on a unique column is replaced instead of failing
    // the insert, so a repeated sub-brand overwrites its stored name and products.
    this.__insertionAdapterOfSubBrand = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `subBrand_table` (`subBrandID`,`subBrandName`,`brandID`,`products`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        bind(stmt, (EServicesModel.SubBrand) value);
      }

      // Position 4 holds the products list as JSON text from EServicesJson.toJsonProducts. A
      // null result from that call is stored as NULL.
      public void bind(SupportSQLiteStatement stmt, EServicesModel.SubBrand value) {
        stmt.bindLong(1, value.getSubBrandID());
        if (value.getSubBrandName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubBrandName());
        }
        stmt.bindLong(3, value.getBrandID());
        final String _tmp;
        _tmp = EServicesJson.toJsonProducts(value.getProducts());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    // Deleting needs both subBrandID and brandID to match, so a row with the same subBrandID under
    // another brandID is left alone.
    this.__deletionAdapterOfSubBrand = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `subBrand_table` WHERE `subBrandID` = ? AND `brandID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        bind(stmt, (EServicesModel.SubBrand) value);
      }

      public void bind(SupportSQLiteStatement stmt, EServicesModel.SubBrand value) {
        stmt.bindLong(1, value.getSubBrandID());
        stmt.bindLong(2, value.getBrandID());
      }
    };
    this.__updateAdapterOfSubBrand = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `subBrand_table` SET `subBrandID` = ?,`subBrandName` = ?,`brandID` = ?,`products` = ? WHERE `subBrandID` = ? AND `brandID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        bind(stmt, (EServicesModel.SubBrand) value);
      }

      public void bind(SupportSQLiteStatement stmt, EServicesModel.SubBrand value) {
        stmt.bindLong(1, value.getSubBrandID());
        if (value.getSubBrandName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubBrandName());
        }
        stmt.bindLong(3, value.getBrandID());
        final String _tmp;
        // Uses the same EServicesJson.toJsonProducts conversion as the insert adapter.
        _tmp = EServicesJson.toJsonProducts(value.getProducts());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // Positions 5 and 6 repeat the key pair for WHERE, so the update finds the row by its
        // current subBrandID and brandID and cannot move it to a new pair.
        stmt.bindLong(5, value.getSubBrandID());
        stmt.bindLong(6, value.getBrandID());
      }
    };
    // Removes every sub-brand row, whatever its brand.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM subBrand_table";
        return _query;
      }
    };
  }

  // No type converters are listed, since products reaches its column as a string already converted
  // in bind.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  // Inserts one sub-brand or replaces the stored row that shares its key. endTransaction() runs in finally,
  // even on failure.
  @Override
  public void onSubBrand(final EServicesModel.SubBrand subBrand) {
    // Throws if called from inside a suspending Room transaction, where this blocking write must
    // not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the four positions and executes its INSERT OR REPLACE; if that throws,
      // setTransactionSuccessful() is skipped and endTransaction() rolls the write back.
      __insertionAdapterOfSubBrand.insert(subBrand);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
