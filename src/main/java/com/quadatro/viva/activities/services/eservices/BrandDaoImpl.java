/*
 * Writes brand records into brand_table of a Room database in answer to EServicesLoader's brand
 * callback. Each onBrand call stores one Brand in its own transaction through an INSERT OR REPLACE
 * adapter, so a stored row with a conflicting key is overwritten rather than causing a failure.
 * Nullable text columns bind NULL when absent. The sub-brand list is flattened to one string by
 * EServicesJson.toJsonSubBrands. Delete, update and clear-all statements are prepared next to the
 * insert adapter on the same database.
 */
package com.quadatro.viva.activities.services.eservices;

import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class BrandDaoImpl implements EServicesLoader.BrandCallback {
    /**
     * Database that every adapter and statement below is compiled against; onBrand also uses it to
     * begin and end its transaction.
     */
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<EServicesModel.Brand> __insertionAdapterOfBrand;

    public final EntityDeletionOrUpdateAdapter<EServicesModel.Brand> __deletionAdapterOfBrand;

    public final EntityDeletionOrUpdateAdapter<EServicesModel.Brand> __updateAdapterOfBrand;

    public final SharedSQLiteStatement __preparedStmtOfClearAll;

    public BrandDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Bind slots follow the column list in order. For example, a Brand with brandID 7, a null
        // brandName and categoryID 3 binds 7, NULL and 3, then the image path and the sub-brand
        // string.
        this.__insertionAdapterOfBrand = new EntityInsertionAdapter<EServicesModel.Brand>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `brand_table` (`brandID`,`brandName`,`categoryID`,`imagePath`,`subBrands`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.Brand value) {
                stmt.bindLong(1, value.getBrandID());
                if (value.getBrandName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBrandName());
                }
                stmt.bindLong(3, value.getCategoryID());
                if (value.getImagePath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getImagePath());
                }
                // Sub-brands are stored as a single text column, and a null result from the JSON
                // helper becomes SQL NULL.
                final String _tmp = EServicesJson.toJsonSubBrands(value.getSubBrands());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
            }
        };
        this.__deletionAdapterOfBrand = new EntityDeletionOrUpdateAdapter<EServicesModel.Brand>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `brand_table` WHERE `brandID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.Brand value) {
                stmt.bindLong(1, value.getBrandID());
            }
        };
        // Slot six repeats brandID for the WHERE clause, so the row is found by its current ID;
        // slot one holds the same value, so an update never changes the key. OR ABORT makes a
        // constraint conflict fail the statement.
        this.__updateAdapterOfBrand = new EntityDeletionOrUpdateAdapter<EServicesModel.Brand>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `brand_table` SET `brandID` = ?,`brandName` = ?,`categoryID` = ?,`imagePath` = ?,`subBrands` = ? WHERE `brandID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.Brand value) {
                stmt.bindLong(1, value.getBrandID());
                if (value.getBrandName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBrandName());
                }
                stmt.bindLong(3, value.getCategoryID());
                if (value.getImagePath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getImagePath());
                }
                final String _tmp = EServicesJson.toJsonSubBrands(value.getSubBrands());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                stmt.bindLong(6, value.getBrandID());
            }
        };
        // Removes every row of brand_table and takes no arguments.
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM brand_table";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list because no converter classes are registered; the JSON columns are
     * converted by direct EServicesJson calls inside the bind methods.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void onBrand(EServicesModel.Brand brand) {
        // Room's guard against running this blocking call inside a suspending coroutine
        // transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfBrand.insert(brand);
            // Reached only if insert did not throw; otherwise endTransaction in the finally block
            // rolls the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
