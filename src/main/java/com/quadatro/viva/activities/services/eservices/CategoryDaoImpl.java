/*
 * Writes category records into category_table of a Room database in answer to EServicesLoader's
 * category callback. Each onCategory call inserts one Category inside its own transaction using
 * INSERT OR REPLACE, so a conflicting stored row is overwritten. The category's brand list is
 * stored as one text column produced by EServicesJson.toJsonBrands, and a null name binds NULL.
 * Delete, update, delete-all and delete-by-country statements are prepared on the same database
 * beside the insert adapter.
 */
package com.quadatro.viva.activities.services.eservices;

import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class CategoryDaoImpl implements EServicesLoader.CategoryCallback {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<EServicesModel.Category> __insertionAdapterOfCategory;

    public final EntityDeletionOrUpdateAdapter<EServicesModel.Category> __deletionAdapterOfCategory;

    public final EntityDeletionOrUpdateAdapter<EServicesModel.Category> __updateAdapterOfCategory;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Removes all categories of one country; its single placeholder takes the countryID.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByCountry;

    public CategoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Four slots in column order: categoryID, categoryName, countryID, brands. For example,
        // category 12 of country 4 named "Bills", whose brands helper returns null, binds 12,
        // "Bills", 4, NULL.
        this.__insertionAdapterOfCategory = new EntityInsertionAdapter<EServicesModel.Category>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `category_table` (`categoryID`,`categoryName`,`countryID`,`brands`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.Category value) {
                stmt.bindLong(1, value.getCategoryID());
                if (value.getCategoryName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCategoryName());
                }
                stmt.bindLong(3, value.getCountryID());
                // Brands are kept as one string per category, so any change to the brand list
                // rewrites this whole column.
                final String _tmp = EServicesJson.toJsonBrands(value.getBrands());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
            }
        };
        this.__deletionAdapterOfCategory = new EntityDeletionOrUpdateAdapter<EServicesModel.Category>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `category_table` WHERE `categoryID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.Category value) {
                stmt.bindLong(1, value.getCategoryID());
            }
        };
        // Slot five repeats categoryID for the WHERE clause, so the update targets the row with
        // the object's own ID and never moves it to a new key; OR ABORT fails the statement on a
        // constraint conflict.
        this.__updateAdapterOfCategory = new EntityDeletionOrUpdateAdapter<EServicesModel.Category>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `category_table` SET `categoryID` = ?,`categoryName` = ?,`countryID` = ?,`brands` = ? WHERE `categoryID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.Category value) {
                stmt.bindLong(1, value.getCategoryID());
                if (value.getCategoryName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCategoryName());
                }
                stmt.bindLong(3, value.getCountryID());
                final String _tmp = EServicesJson.toJsonBrands(value.getBrands());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                stmt.bindLong(5, value.getCategoryID());
            }
        };
        // Clears the whole table; it takes no arguments.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM category_table";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByCountry = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM category_table WHERE countryID = ?";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list because no converter classes are needed; conversion happens through
     * explicit EServicesJson calls.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void onCategory(EServicesModel.Category category) {
        // Rejects the call when it is made from inside a suspending Room transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCategory.insert(category);
            // Reached only if insert did not throw; otherwise endTransaction in the finally block
            // rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
