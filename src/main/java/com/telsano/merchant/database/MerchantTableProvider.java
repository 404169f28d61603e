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
 * Content provider for one table of MerchantDbHelper, under its own authority. The path
 * "<table>" is the whole table, and "<table>/<number>" is one row by _id; a provider made with
 * distinct also answers "<table>/distinct" with distinct rows.
 */
public abstract class MerchantTableProvider extends ContentProvider {

    public MerchantDbHelper dbHelper;

    public final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int Table = 100;
    private static final int TableRow = 101;
    private static final int TableDistinct = 102;

    private final String table;
    private final Uri contentUri;

    protected MerchantTableProvider(String authority, String table, boolean distinct) {
        this.table = table;
        this.contentUri = Uri.parse("content://" + authority + "/" + table);
        uriMatcher.addURI(authority, table, Table);
        // "#" accepts digits only, so the id pasted into the SQL below is always numeric.
        uriMatcher.addURI(authority, table + "/#", TableRow);
        if (distinct) {
            uriMatcher.addURI(authority, table + "/distinct", TableDistinct);
        }
    }

    /**
     * A row URI limits the statement to that _id, and a caller selection is added in parentheses
     * after " and ".
     */
    private static String rowSelection(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        return TextUtils.isEmpty(selection) ? "_id=" + id : "_id=" + id + " and (" + selection + ")";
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
        queryBuilder.setTables(table);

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
                row = db.insert(table, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // A failed insert returns null, which the DAOs report as false.
        if (row < 0) return null;
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(contentUri, String.valueOf(row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)) {
            case Table:
                count = db.delete(table, selection, selectionArgs);
                break;
            case TableRow:
                count = db.delete(table, rowSelection(uri, selection), TextUtils.isEmpty(selection) ? null : selectionArgs);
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
                count = db.update(table, values, selection, selectionArgs);
                break;
            case TableRow:
                count = db.update(table, values, rowSelection(uri, selection), TextUtils.isEmpty(selection) ? null : selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
