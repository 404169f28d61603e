/*
 * Stores and reads the display order of categories for each country in the category_order table of
 * a Room database, implementing EServicesLoader.ListDao. Each row ties a countryID and a
 * categoryID to an integer position. saveAll writes a whole list in one transaction, deleteById
 * clears every order row of one country, and findAllById returns one country's rows sorted by
 * displayOrder. Writes run inside transactions; the read releases its cursor and pooled query in a
 * finally block.
 */
package com.quadatro.viva.activities.services.eservices;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class CategoryOrderDaoImpl implements EServicesLoader.ListDao {
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<EServicesModel.CategoryOrder> __insertionAdapterOfCategoryOrder;

    public final SharedSQLiteStatement __preparedStmtOfDeleteByCountry;

    public CategoryOrderDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binds countryID, categoryID and displayOrder in that order. INSERT OR REPLACE overwrites
        // a row that conflicts on the table's key or unique constraints instead of failing.
        this.__insertionAdapterOfCategoryOrder = new EntityInsertionAdapter<EServicesModel.CategoryOrder>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `category_order` (`countryID`,`categoryID`,`displayOrder`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.CategoryOrder value) {
                stmt.bindLong(1, value.getCountryID());
                stmt.bindLong(2, value.getCategoryID());
                stmt.bindLong(3, value.getDisplayOrder());
            }
        };
        // Filters on countryID; deleteById binds its id argument into this placeholder.
        this.__preparedStmtOfDeleteByCountry = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM category_order WHERE countryID = ?";
                return _query;
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Inserts the whole list in one transaction, so if any row fails none of the list is kept; an
     * empty list commits without writing anything.
     */
    @Override
    public void saveAll(List<EServicesModel.CategoryOrder> lst) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCategoryOrder.insert(lst);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteById(long id) {
        __db.assertNotSuspendingTransaction();
        // Acquiring reuses one compiled statement. It is returned with release in the finally
        // block so that later calls can acquire it again, even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCountry.acquire();
        int _argIndex = 1;
        // The id fills the countryID placeholder; for example, id 5 deletes every order row of
        // country 5.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByCountry.release(_stmt);
        }
    }

    @Override
    public List<EServicesModel.CategoryOrder> findAllById(long id) {
        // Rows come back in ascending displayOrder, so stored orders 3, 1 and 2 are returned as 1,
        // 2, 3. An unknown country gives an empty list, never null.
        final String _sql = "SELECT * FROM category_order WHERE countryID = ? order by displayOrder";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and without a cancellation signal; the cursor
        // is closed and the pooled query released in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getColumnIndexOrThrow fails at once if a column is missing, instead of reading from
            // index -1.
            final int _cursorIndexOfCountryID = CursorUtil.getColumnIndexOrThrow(_cursor, "countryID");
            final int _cursorIndexOfCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryID");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            // Sized to the row count so the list does not regrow while it is filled.
            final List<EServicesModel.CategoryOrder> _result = new ArrayList<EServicesModel.CategoryOrder>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EServicesModel.CategoryOrder _item;
                _item = new EServicesModel.CategoryOrder();
                final long _tmpCountryID;
                _tmpCountryID = _cursor.getLong(_cursorIndexOfCountryID);
                _item.setCountryID(_tmpCountryID);
                final long _tmpCategoryID;
                _tmpCategoryID = _cursor.getLong(_cursorIndexOfCategoryID);
                _item.setCategoryID(_tmpCategoryID);
                final int _tmpDisplayOrder;
                _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                _item.setDisplayOrder(_tmpDisplayOrder);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
