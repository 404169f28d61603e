/*
 * Publishes the wallets table of the WalletsDbHelper singleton through a content provider with one
 * authority and two URI shapes: the table itself, and one row addressed by a numeric id. query,
 * insert, update and delete each match the URI with the static uriMatcher, throw
 * IllegalArgumentException when it is neither shape, and work on the writable database. query
 * first checks the requested columns against a fixed list. The write methods notify observers of
 * the URI they received, and query ties its cursor to that URI so those notifications reach open
 * cursors. dbHelper is set in onCreate, which therefore has to run first.
 */
package com.quadatro.viva.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.data.WalletsDbHelper;

import java.util.Arrays;
import java.util.HashSet;

public class WalletsContentProvider extends ContentProvider {

    public WalletsDbHelper dbHelper;

    /**
     * Shared by every instance and filled in the static block. It returns Table, TableFront, or
     * NO_MATCH (-1).
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int Table = 200;
    private static final int TableFront = 2001;

    private static final String PROVIDER_NAME = "com.quadatro.viva.wallets.contentprovider";
    private static final String URL = "content://" + PROVIDER_NAME + "/wallets";
    /**
     * Table URI. Its wallets path is the first pattern registered with uriMatcher.
     */
    public static final Uri contentUri = Uri.parse(URL);

    /**
     * Column name constants. checkProjection compares requested names to these exact strings, so
     * callers should pass the constants rather than retyped names.
     */
    public static final String _ID = "_id";
    public static final String WALLETNAME = "wallet_name";
    public static final String HASREFILL = "hasRefill";
    public static final String ISMASTER = "isMaster";
    public static final String CURRENCY = "Currency";
    public static final String OWNERSTOREID = "OwnerStoreID";
    public static final String BEHAVIORID = "behaviourId";
    public static final String ACTIVATEDAT = "activatedAt";
    public static final String EXCLUDEDMODULES = "excludedModules";
    public static final String HASLOYALTY = "hasLoyalty";
    public static final String HASCOUPON = "hasCoupon";
    public static final String ISDEFAULT = "isDefault";
    public static final String HASTRANSFER = "hasTransfer";
    public static final String ADDITIONALINFO = "additionalInfo";
    public static final String ISFAVORITE = "isFavorite";
    public static final String WALLETCSTMDATA = "walletCustomData";
    public static final String ENVIRONMENTKEY = "EnvironmentKey";
    public static final String HASVCOUPON = "hasVCoupon";
    public static final String CURRENCYID = "currencyId ";
    public static final String HASTRANSFERTOCASH = "hasTransferToCash ";


    static {
        uriMatcher.addURI(PROVIDER_NAME, "wallets", Table);
        // # matches only a numeric segment, so the id later pasted into the SQL clauses is digits.
        uriMatcher.addURI(PROVIDER_NAME, "wallets/#", TableFront);
    }

    /**
     * A null projection passes and selects all columns. Otherwise every requested name must be in
     * the list, or IllegalArgumentException is thrown. For example, {wallet_name, isDefault}
     * passes and {wallet_name, balance} throws. Repeated names collapse in the HashSet.
     */
    public final void checkProjection(String[] projection) {

        final String[] available = {_ID, WALLETNAME, HASREFILL, ISMASTER, CURRENCY, OWNERSTOREID, BEHAVIORID, ACTIVATEDAT, EXCLUDEDMODULES, HASLOYALTY, HASCOUPON, ISDEFAULT, HASTRANSFER, ADDITIONALINFO, ISFAVORITE, WALLETCSTMDATA, ENVIRONMENTKEY, HASVCOUPON, CURRENCYID, HASTRANSFERTOCASH};

        if (projection != null) {

            HashSet<String> requiredColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));

            if (!availableColumns.containsAll(requiredColumns))
                throw new IllegalArgumentException("Unknown columns in projection");

        }

    }

    /**
     * Returns the number of deleted rows. On the table URI a null selection deletes every row in
     * wallets.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        switch (uriMatcher.match(uri)) {

            case Table:
                count = db.delete("wallets", selection, selectionArgs);
                break;

            case TableFront:
                // A row URI limits the statement to that _id, and a caller selection is added in
                // parentheses after " and ". For example, "wallets/3" with "isDefault=1" becomes
                // "_id=3 and (isDefault=1)".
                String id = uri.getLastPathSegment();

                // TextUtils.isEmpty is true for both null and "". Then selectionArgs are not
                // passed, since the clause holds only the inline id.
                if (TextUtils.isEmpty(selection))
                    count = db.delete("wallets", _ID + "=" + id, null);
                else
                    count = db.delete("wallets", _ID + "=" + id + " and (" + selection + ")", selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        // Fires whatever the count, including 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;

    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Accepts only the table URI; a row URI throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long row=0;

        switch (uriMatcher.match(uri)) {

            case Table:
                row = db.insert("wallets", null, values);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        getContext().getContentResolver().notifyChange(uri, null);

        // The result is a relative URI: wallets/ followed by whatever db.insert returned. For
        // example, new row 12 gives wallets/12, and a failed insert, which returns -1, gives
        // wallets/-1.
        return Uri.parse("wallets" + "/" + row);
    }

    @Override
    public boolean onCreate() {
        // No database access happens here. The CRUD methods open the writable database on each
        // call.
        dbHelper = WalletsDbHelper.getInstance(getContext());
        return false;
    }

    /**
     * Validates the projection first, then narrows to one row for a row URI. SQLiteQueryBuilder
     * ANDs that condition with the caller selection, so wallets/3 with isDefault=1 reads where
     * (_id=3) AND (isDefault=1).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        checkProjection(projection);

        sqLiteQueryBuilder.setTables("wallets");

        switch (uriMatcher.match(uri)) {

            case Table:

                break;

            case TableFront:
                sqLiteQueryBuilder.appendWhere(_ID + "=" + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        // The returned cursor is unread, and the caller has to close it.
        Cursor cursor = sqLiteQueryBuilder.query(dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

        // Links the cursor to the queried URI so notifyChange from the write methods can trigger a
        // reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;

    }

    /**
     * Mirrors delete. A table URI updates all rows matching the selection (every row when it is
     * null), and a row URI prefixes the _id condition. Returns the affected row count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count=0 ;

        switch (uriMatcher.match(uri)) {

            case Table:
                count = db.update("wallets", values, selection, selectionArgs);
                break;

            case TableFront:
                String id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection))
                    count = db.update("wallets", values, _ID + "=" + id, null);
                else
                    count = db.update("wallets", values, _ID + "=" + id + " and (" + selection + ")", selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;

    }

}
