/*
 * Stores favourite products in favourite_table of a Room database, implementing the abstract
 * EServicesLoader.FavouriteDao. Each row pairs a product ID with the whole product, serialized to
 * JSON by EServicesJson.toJsonProduct and read back by fromJsonProduct. insertFavourite adds or
 * overwrites a row, updateFavourite changes an existing one and deleteFavouriteById removes one.
 * countById, getFavourite and getAllFavourites answer lookups. Each write runs in its own
 * transaction, and each read releases the cursor and pooled query in a finally block.
 */
package com.quadatro.viva.activities.services.eservices;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class FavouriteDaoImpl extends EServicesLoader.FavouriteDao {
    /**
     * Shared by all adapters and statements; it supplies transactions and query execution.
     */
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<EServicesModel.Favourite> __insertionAdapterOfFavourite;

    public final EntityDeletionOrUpdateAdapter<EServicesModel.Favourite> __deletionAdapterOfFavourite;

    public final EntityDeletionOrUpdateAdapter<EServicesModel.Favourite> __updateAdapterOfFavourite;

    public final SharedSQLiteStatement __preparedStmtOfDeleteById;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public FavouriteDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binds favProductID, then the product JSON. For example, product 301 binds 301 and its
        // JSON text, and inserting 301 again replaces the old row instead of failing.
        this.__insertionAdapterOfFavourite = new EntityInsertionAdapter<EServicesModel.Favourite>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `favourite_table` (`favProductID`,`favProduct`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.Favourite value) {
                stmt.bindLong(1, value.getFavProductID());
                // A null JSON result is stored as SQL NULL.
                final String _tmp = EServicesJson.toJsonProduct(value.getFavProduct());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
            }
        };
        this.__deletionAdapterOfFavourite = new EntityDeletionOrUpdateAdapter<EServicesModel.Favourite>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `favourite_table` WHERE `favProductID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.Favourite value) {
                stmt.bindLong(1, value.getFavProductID());
            }
        };
        // Slot three repeats favProductID for the WHERE clause, so an update never changes a row's
        // product ID.
        this.__updateAdapterOfFavourite = new EntityDeletionOrUpdateAdapter<EServicesModel.Favourite>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `favourite_table` SET `favProductID` = ?,`favProduct` = ? WHERE `favProductID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.Favourite value) {
                stmt.bindLong(1, value.getFavProductID());
                final String _tmp = EServicesJson.toJsonProduct(value.getFavProduct());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                stmt.bindLong(3, value.getFavProductID());
            }
        };
        // Backs deleteFavouriteById; its one placeholder takes the product ID.
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM favourite_table WHERE favProductID = ?";
                return _query;
            }
        };
        // Clears every favourite and takes no arguments.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM favourite_table";
                return _query;
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public int countById(long id) {
        // Returns 0 when the product is not stored as a favourite, so callers can use the result
        // as a membership test.
        final String _sql = "SELECT COUNT() FROM favourite_table WHERE favProductID = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Integer _result;
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
                _tmp = _cursor.getInt(0);
                _result = _tmp;
            } else {
                // Covers only an empty cursor, since COUNT itself returns one row.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<EServicesModel.Product> getAllFavourites() {
        // Returns only the deserialized products, not the Favourite wrappers. The query has no
        // ORDER BY, so the list order is whatever SQLite returns.
        final String _sql = "SELECT favProduct FROM favourite_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<EServicesModel.Product> _result = new ArrayList<EServicesModel.Product>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EServicesModel.Product _item;
                final String _tmp;
                // Column 0 is favProduct, the only selected column; a NULL value reaches
                // fromJsonProduct as null.
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(0);
                }
                _item = EServicesJson.fromJsonProduct(_tmp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public EServicesModel.Favourite getFavourite(long productId) {
        // Returns the matching Favourite, or null when the ID is not stored.
        final String _sql = "SELECT * FROM favourite_table WHERE favProductID = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, productId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfFavProductID = CursorUtil.getColumnIndexOrThrow(_cursor, "favProductID");
            final int _cursorIndexOfFavProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "favProduct");
            final EServicesModel.Favourite _result;
            // Only the first row is read.
            if (_cursor.moveToFirst()) {
                _result = new EServicesModel.Favourite();
                final long _tmpFavProductID;
                _tmpFavProductID = _cursor.getLong(_cursorIndexOfFavProductID);
                _result.setFavProductID(_tmpFavProductID);
                final EServicesModel.Product _tmpFavProduct;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfFavProduct)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfFavProduct);
                }
                _tmpFavProduct = EServicesJson.fromJsonProduct(_tmp);
                _result.setFavProduct(_tmpFavProduct);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertFavourite(EServicesModel.Favourite favourite) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFavourite.insert(favourite);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }


    @Override
    public void deleteFavouriteById(long id) {
        __db.assertNotSuspendingTransaction();
        // The shared compiled statement is bound before the transaction and released in finally,
        // even if the delete throws; deleting an absent ID changes nothing.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public void updateFavourite(EServicesModel.Favourite favourite) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfFavourite.handle(favourite);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
