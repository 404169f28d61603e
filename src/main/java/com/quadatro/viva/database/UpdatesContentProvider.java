package com.quadatro.viva.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.data.ChatLogDbHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Content provider for the single "updates" table, reached through ChatLogDbHelper. The path
 * "updates" addresses the whole table, and "updates/<number>" addresses one row by _id.
 */
public class UpdatesContentProvider extends ContentProvider {

    public ChatLogDbHelper dbHelper;

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * These are the match codes uriMatcher returns. A URI that matches neither code makes every
     * operation except getType throw IllegalArgumentException.
     */
    private static final int Table = 50;
    private static final int TableFront = 501;

    private static final String PROVIDER_NAME = "com.quadatro.viva.updates.contentprovider";
    private static final String URL = "content://" + PROVIDER_NAME + "/updates";
    public static final Uri contentUri = Uri.parse(URL);
    public static final Uri CONTENT_URI = contentUri;

    public static final String _ID = "_id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String UPDATES_TYPE = "updates_type";
    public static final String UPDATES_DATE = "updates_date";
    public static final String UPDATES_MESSAGE = "updates_message";
    public static final String UPDATES_OBJECT_TYPE = "updates_object_type";
    public static final String UPDATES_OBJECT_ID = "updates_object_id";
    public static final String UPDATES_STATUS = "updates_status";

    static {
        uriMatcher.addURI(PROVIDER_NAME, "updates", Table);
        // The "#" wildcard matches digits only, so the row branches below always receive a numeric
        // last path segment.
        uriMatcher.addURI(PROVIDER_NAME, "updates/#", TableFront);
    }

    /**
     * Rejects a projection that names any column outside the list below. A null projection passes
     * and means every column.
     */
    public final void checkProjection(String[] projection) {

        // Keep this list in step with the column constants above, or queries naming a newly added
        // column will be refused.
        final String[] available = {_ID, ACCOUNT_ID, UPDATES_TYPE, UPDATES_DATE, UPDATES_MESSAGE, UPDATES_OBJECT_TYPE, UPDATES_OBJECT_ID, UPDATES_STATUS};

        if (projection != null) {

            HashSet<String> requiredColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));

            if (!availableColumns.containsAll(requiredColumns))
                throw new IllegalArgumentException("Unknown columns in projection");

        }

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        switch (uriMatcher.match(uri)) {

            case Table:
                count = db.delete("updates", selection, selectionArgs);
                break;

            case TableFront:
                // For a row URI, the _id condition is placed in front of any caller selection. For
                // example, "updates/5" with "status=1" deletes where "_id=5 and (status=1)".
                String id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection))
                    count = db.delete("updates", _ID + "=" + id, null);
                else
                    count = db.delete("updates", _ID + "=" + id + " and (" + selection + ")", selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        // Observers of this URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;

    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long row = 0;

        switch (uriMatcher.match(uri)) {

            case Table:
                row = db.insert("updates", null, values);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        getContext().getContentResolver().notifyChange(uri, null);

        // The result is a relative path holding the id from db.insert, which is -1 when the insert
        // fails. It is not contentUri with the id appended.
        return Uri.parse("updates" + "/" + row);
    }

    @Override
    public boolean onCreate() {
        // Every operation dereferences dbHelper, so this assignment must happen before any call
        // reaches the provider.
        dbHelper = ChatLogDbHelper.getInstance(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        // The projection is checked before any SQL is built, so an unknown column fails without
        // touching the database.
        checkProjection(projection);

        sqLiteQueryBuilder.setTables("updates");

        switch (uriMatcher.match(uri)) {

            case Table:

                break;

            case TableFront:
                // SQLiteQueryBuilder ANDs this _id condition with the caller's selection when the
                // query runs.
                sqLiteQueryBuilder.appendWhere(_ID + "=" + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        Cursor cursor = sqLiteQueryBuilder.query(dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

        // Registers the cursor on the same URI that the write methods pass to notifyChange, so its
        // observers hear about later writes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        switch (uriMatcher.match(uri)) {

            case Table:
                count = db.update("updates", values, selection, selectionArgs);
                break;

            case TableFront:
                // The _id filter is composed with the selection the same way as in delete.
                String id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection))
                    count = db.update("updates", values, _ID + "=" + id, null);
                else
                    count = db.update("updates", values, _ID + "=" + id + " and (" + selection + ")", selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;

    }

}
