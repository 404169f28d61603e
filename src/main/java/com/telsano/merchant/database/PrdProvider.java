package com.telsano.merchant.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.database.MerchantDbHelper;

/**
 * Content provider for the "product" table of MerchantDbHelper. The path "product" is the whole
 * table, and "product/<number>" is one row by _id. The path "product/distinct" returns
 * distinct rows, e.g. the provider ids of a service.
 */
public class PrdProvider extends ContentProvider {

    public MerchantDbHelper dbHelper;

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int Table = 100;
    private static final int TableRow = 101;
    private static final int TableDistinct = 102;

    private static final String PROVIDER_NAME = "com.quadatro.viva.merchant.products";
    public static final Uri productContentUri = Uri.parse("content://" + PROVIDER_NAME + "/product");
    public static final Uri productDistinctUri = Uri.parse("content://" + PROVIDER_NAME + "/product/distinct");

    static {
        uriMatcher.addURI(PROVIDER_NAME, "product", Table);
        // "#" accepts digits only, so the id pasted into the SQL below is always numeric.
        uriMatcher.addURI(PROVIDER_NAME, "product/#", TableRow);
        uriMatcher.addURI(PROVIDER_NAME, "product/distinct", TableDistinct);
    }

    /**
     * A row URI limits the statement to that _id, and a caller selection is added after " and ".
     */
    private static String rowSelection(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        return TextUtils.isEmpty(selection) ? "_id=" + id : "_id=" + id + " and " + selection;
    }

    @Override
    public boolean onCreate() {
        dbHelper = MerchantDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("product");

        switch (uriMatcher.match(uri)) {
            case Table:
                break;
            case TableRow:
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case TableDistinct:
                queryBuilder.setDistinct(true);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        Cursor cursor = queryBuilder.query(dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long row;

        switch (uriMatcher.match(uri)) {
            case Table:
                row = db.insert("product", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // A failed insert returns null, which the DAOs report as false.
        if (row < 0) return null;
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(productContentUri, String.valueOf(row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)) {
            case Table:
                count = db.delete("product", selection, selectionArgs);
                break;
            case TableRow:
                count = db.delete("product", rowSelection(uri, selection), TextUtils.isEmpty(selection) ? null : selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)) {
            case Table:
                count = db.update("product", values, selection, selectionArgs);
                break;
            case TableRow:
                count = db.update("product", values, rowSelection(uri, selection), TextUtils.isEmpty(selection) ? null : selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
