/*
 * Persists and reads country records in country_table of a Room database, implementing
 * EServicesLoader.CountryDao. Whole lists go in through saveCountries with insert-or-replace,
 * while saveCountry and updateCountryList change rows that must already exist. Each Country
 * carries two JSON text columns: config, written by toJsonConfig and read by fromJsonConfig, and
 * categories, handled by the category JSON helpers. getCountry and getAllCountries rebuild Country
 * objects column by column from the cursor, mapping SQL NULL back to null for each text column.
 * Every write runs in its own transaction, and every read releases its cursor and pooled query in
 * a finally block.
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

public final class CountryDaoImpl implements EServicesLoader.CountryDao {
    /**
     * Shared by all adapters and statements; the methods below also use it for their transactions
     * and queries.
     */
    public final RoomDatabase __db;

    /**
     * Used by saveCountries. REPLACE semantics mean a stored country with a conflicting key is
     * overwritten rather than causing the insert to fail.
     */
    public final EntityInsertionAdapter<EServicesModel.Country> __insertionAdapterOfCountry;

    public final EntityDeletionOrUpdateAdapter<EServicesModel.Country> __deletionAdapterOfCountry;

    /**
     * Used by saveCountry; it updates by countryID and never inserts.
     */
    public final EntityDeletionOrUpdateAdapter<EServicesModel.Country> __updateAdapterOfCountry;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Rewrites only the categories column of one country and leaves the name, currency and config
     * alone; it backs updateCountryList.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateCategories;

    public CountryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Seven slots in column order. For example, country 44 with operatorStoreID 2, no flag
        // image and currency "GBP" binds 44, the name, 2, NULL and "GBP", then the config and
        // categories strings.
        this.__insertionAdapterOfCountry = new EntityInsertionAdapter<EServicesModel.Country>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `country_table` (`countryID`,`countryName`,`operatorStoreID`,`countryFlagImage`,`currency`,`config`,`categories`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.Country value) {
                stmt.bindLong(1, value.getCountryID());
                if (value.getCountryName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCountryName());
                }
                stmt.bindLong(3, value.getOperatorStoreID());
                if (value.getCountryFlagImage() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCountryFlagImage());
                }
                if (value.getCurrency() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCurrency());
                }
                // Config is flattened to one JSON string, and a null result from the helper binds
                // SQL NULL.
                final String _tmp = EServicesJson.toJsonConfig(value.getConfig());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                // Categories are written with toJsonCategories here and in updateCountryList, and
                // read back with fromJsonCategories. The formats of these helpers must stay
                // compatible.
                final String _tmp_1 = EServicesJson.toJsonCategories(value.getCategories());
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_1);
                }
            }
        };
        this.__deletionAdapterOfCountry = new EntityDeletionOrUpdateAdapter<EServicesModel.Country>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `country_table` WHERE `countryID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.Country value) {
                stmt.bindLong(1, value.getCountryID());
            }
        };
        // Binds the same seven values as the insert adapter, plus countryID again in slot eight
        // for the WHERE clause, so an update never changes the key.
        this.__updateAdapterOfCountry = new EntityDeletionOrUpdateAdapter<EServicesModel.Country>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail this statement, and the failure
                // propagates out of saveCountry.
                return "UPDATE OR ABORT `country_table` SET `countryID` = ?,`countryName` = ?,`operatorStoreID` = ?,`countryFlagImage` = ?,`currency` = ?,`config` = ?,`categories` = ? WHERE `countryID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EServicesModel.Country value) {
                stmt.bindLong(1, value.getCountryID());
                if (value.getCountryName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCountryName());
                }
                stmt.bindLong(3, value.getOperatorStoreID());
                if (value.getCountryFlagImage() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCountryFlagImage());
                }
                if (value.getCurrency() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCurrency());
                }
                final String _tmp = EServicesJson.toJsonConfig(value.getConfig());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                final String _tmp_1 = EServicesJson.toJsonCategories(value.getCategories());
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_1);
                }
                // WHERE slot; it matches the row by the object's current countryID.
                stmt.bindLong(8, value.getCountryID());
            }
        };
        // Clears every country row and takes no arguments.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM country_table";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateCategories = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE country_table SET categories = ? WHERE countryID = ?";
                return _query;
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Inserts the list in one transaction, so one failing row rolls back the whole list; an empty
     * list commits with no writes.
     */
    @Override
    public void saveCountries(List<EServicesModel.Country> lst) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCountry.insert(lst);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Updates rather than inserts. A Country whose countryID has no stored row changes nothing and
     * raises no error, because the affected-row count returned by handle is discarded.
     */
    @Override
    public void saveCountry(EServicesModel.Country data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfCountry.handle(data);
            // Reached only when handle returned normally; otherwise the finally block rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public EServicesModel.Country getCountry(long id) {
        // At most one Country is returned; if no row matches, the method returns null.
        final String _sql = "SELECT * FROM country_table WHERE countryID = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // No cursor copy and no cancellation signal; the cursor and pooled query are cleaned up in
        // finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, so the mapping does not depend on the
            // table's column order; a missing column throws here.
            final int _cursorIndexOfCountryID = CursorUtil.getColumnIndexOrThrow(_cursor, "countryID");
            final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
            final int _cursorIndexOfOperatorStoreID = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorStoreID");
            final int _cursorIndexOfCountryFlagImage = CursorUtil.getColumnIndexOrThrow(_cursor, "countryFlagImage");
            final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
            final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
            final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
            final EServicesModel.Country _result;
            // Reads only the first row, and returns null when the cursor is empty.
            if (_cursor.moveToFirst()) {
                _result = new EServicesModel.Country();
                final long _tmpCountryID;
                _tmpCountryID = _cursor.getLong(_cursorIndexOfCountryID);
                _result.setCountryID(_tmpCountryID);
                final String _tmpCountryName;
                // A NULL text column maps to a null field rather than an empty string, mirroring
                // how the adapters bind null values.
                if (_cursor.isNull(_cursorIndexOfCountryName)) {
                    _tmpCountryName = null;
                } else {
                    _tmpCountryName = _cursor.getString(_cursorIndexOfCountryName);
                }
                _result.setCountryName(_tmpCountryName);
                final int _tmpOperatorStoreID;
                // Read with getInt to match the int parameter of the setter.
                _tmpOperatorStoreID = _cursor.getInt(_cursorIndexOfOperatorStoreID);
                _result.setOperatorStoreID(_tmpOperatorStoreID);
                final String _tmpCountryFlagImage;
                if (_cursor.isNull(_cursorIndexOfCountryFlagImage)) {
                    _tmpCountryFlagImage = null;
                } else {
                    _tmpCountryFlagImage = _cursor.getString(_cursorIndexOfCountryFlagImage);
                }
                _result.setCountryFlagImage(_tmpCountryFlagImage);
                final String _tmpCurrency;
                if (_cursor.isNull(_cursorIndexOfCurrency)) {
                    _tmpCurrency = null;
                } else {
                    _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                }
                _result.setCurrency(_tmpCurrency);
                final EServicesModel.Config _tmpConfig;
                final String _tmp;
                // SQL NULL is passed on as a null string, so fromJsonConfig decides what a missing
                // config becomes.
                if (_cursor.isNull(_cursorIndexOfConfig)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfConfig);
                }
                _tmpConfig = EServicesJson.fromJsonConfig(_tmp);
                _result.setConfig(_tmpConfig);
                final List<EServicesModel.Category> _tmpCategories;
                final String _tmp_1;
                // A NULL categories column likewise reaches fromJsonCategories as null.
                if (_cursor.isNull(_cursorIndexOfCategories)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfCategories);
                }
                _tmpCategories = EServicesJson.fromJsonCategories(_tmp_1);
                _result.setCategories(_tmpCategories);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Replaces the stored categories of one country. For example, countryId 44 with a two-category
     * list stores that list's JSON in row 44. A null JSON result stores NULL, and an unknown
     * countryId updates no row.
     */
    @Override
    public void updateCountryList(long countryId, List<EServicesModel.Category> list) {
        __db.assertNotSuspendingTransaction();
        // Placeholders are bound before the transaction starts, and the statement is returned with
        // release in finally even if the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCategories.acquire();
        int _argIndex = 1;
        final String _tmp = EServicesJson.toJsonCategories(list);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, _tmp);
        }
        // Second placeholder is the WHERE countryID.
        _argIndex = 2;
        _stmt.bindLong(_argIndex, countryId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateCategories.release(_stmt);
        }
    }

    @Override
    public List<EServicesModel.Country> getAllCountries() {
        // Sorted ascending by countryName; under SQLite's ordering, rows with a NULL name come
        // first.
        final String _sql = "SELECT * FROM country_table order by countryName";
        // Zero bind arguments, because this query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCountryID = CursorUtil.getColumnIndexOrThrow(_cursor, "countryID");
            final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "countryName");
            final int _cursorIndexOfOperatorStoreID = CursorUtil.getColumnIndexOrThrow(_cursor, "operatorStoreID");
            final int _cursorIndexOfCountryFlagImage = CursorUtil.getColumnIndexOrThrow(_cursor, "countryFlagImage");
            final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
            final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
            final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
            // Sized to the row count; an empty table gives an empty list, not null.
            final List<EServicesModel.Country> _result = new ArrayList<EServicesModel.Country>(_cursor.getCount());
            // Each row is mapped as in getCountry, including NULL-to-null text handling and JSON
            // parsing of config and categories.
            while (_cursor.moveToNext()) {
                final EServicesModel.Country _item;
                _item = new EServicesModel.Country();
                final long _tmpCountryID;
                _tmpCountryID = _cursor.getLong(_cursorIndexOfCountryID);
                _item.setCountryID(_tmpCountryID);
                final String _tmpCountryName;
                if (_cursor.isNull(_cursorIndexOfCountryName)) {
                    _tmpCountryName = null;
                } else {
                    _tmpCountryName = _cursor.getString(_cursorIndexOfCountryName);
                }
                _item.setCountryName(_tmpCountryName);
                final int _tmpOperatorStoreID;
                _tmpOperatorStoreID = _cursor.getInt(_cursorIndexOfOperatorStoreID);
                _item.setOperatorStoreID(_tmpOperatorStoreID);
                final String _tmpCountryFlagImage;
                if (_cursor.isNull(_cursorIndexOfCountryFlagImage)) {
                    _tmpCountryFlagImage = null;
                } else {
                    _tmpCountryFlagImage = _cursor.getString(_cursorIndexOfCountryFlagImage);
                }
                _item.setCountryFlagImage(_tmpCountryFlagImage);
                final String _tmpCurrency;
                if (_cursor.isNull(_cursorIndexOfCurrency)) {
                    _tmpCurrency = null;
                } else {
                    _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                }
                _item.setCurrency(_tmpCurrency);
                final EServicesModel.Config _tmpConfig;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfConfig)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfConfig);
                }
                _tmpConfig = EServicesJson.fromJsonConfig(_tmp);
                _item.setConfig(_tmpConfig);
                final List<EServicesModel.Category> _tmpCategories;
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfCategories)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfCategories);
                }
                _tmpCategories = EServicesJson.fromJsonCategories(_tmp_1);
                _item.setCategories(_tmpCategories);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
