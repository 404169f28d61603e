/*
 * Exposes the viva_events SQLite table, reached through the ChatLogDbHelper singleton, as a
 * content provider under one authority. A static UriMatcher sorts each incoming URI into either
 * the whole table or a single row whose numeric id is the last path segment. query, insert, update
 * and delete each switch on that code and throw IllegalArgumentException for anything else. The
 * write methods call notifyChange on the URI they were given, and query registers that same URI on
 * its cursor, so open cursors hear about writes made through it. onCreate fills dbHelper, so it
 * has to run before any other method.
 */
package com.quadatro.viva.database;

import android.content.ContentProvider;
import android.content.ContentUris;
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

public class VivaEventsContentProvider extends ContentProvider {

    public ChatLogDbHelper dbHelper;

    /**
     * Filled once in the static block below. match returns Table for the bare table path,
     * TableFront for that path plus a number, and NO_MATCH (-1) for anything else.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes. Their values only need to differ from each other and from NO_MATCH.
     */
    private static final int Table = 70;
    private static final int TableFront = 701;

    private static final String PROVIDER_NAME = "com.quadatro.viva.viva_events.contentprovider";
    private static final String URL = "content://" + PROVIDER_NAME + "/viva_events";
    /**
     * Base URI for the whole table. insert builds its result by appending the new row id to it.
     */
    public static final Uri contentUri = Uri.parse(URL);

    /**
     * Column name constants. checkProjection builds its whitelist from these same strings, so a
     * column added here must also be added there before a query can name it.
     */
    public static final String _ID = "_id";
    public static final String TYPE_ID = "type_id";
    public static final String NAME = "name";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String STATUS = "status";
    public static final String IS_ACTIVE = "is_active";
    public static final String DESCRIPTION = "description";
    public static final String ATTACHEMENT = "attachement";
    public static final String CLIENT_STATUS = "client_status";
    public static final String SUBSCRIPTION_FEES = "subscription_fees";
    public static final String CLIENT_SUBSCRIBED = "client_subscribed";
    public static final String ENABLE_NOTIFICATION = "enable_notification";
    public static final String PRODUCT_ID = "product_id";
    public static final String EARNING_POINTS = "earning_points";

    static {
        uriMatcher.addURI(PROVIDER_NAME, "viva_events", Table);
        // The # wildcard matches only a numeric segment, so the id that the row branches paste
        // into SQL from getLastPathSegment is digits.
        uriMatcher.addURI(PROVIDER_NAME, "viva_events/#", TableFront);
    }

    /**
     * Throws IllegalArgumentException if the projection names any column outside the fixed list. A
     * null projection passes and means all columns. Duplicates collapse in the set, so {name,
     * name} is accepted, while {name, price} throws because price is not listed.
     */
    public final void checkProjection(String[] projection) {

        final String[] available = {_ID, TYPE_ID, NAME, START_TIME, END_TIME, STATUS, IS_ACTIVE, DESCRIPTION, ATTACHEMENT, CLIENT_STATUS, SUBSCRIPTION_FEES, CLIENT_SUBSCRIBED, ENABLE_NOTIFICATION, PRODUCT_ID, EARNING_POINTS};

        if (projection != null) {

            HashSet<String> requiredColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));

            if (!availableColumns.containsAll(requiredColumns))
                throw new IllegalArgumentException("Unknown columns in projection");

        }

    }

    /**
     * Returns the number of rows deleted. A table URI passes selection and selectionArgs through
     * unchanged, so a null selection deletes every row.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        switch (uriMatcher.match(uri)) {

            case Table:
                count = db.delete("viva_events", selection, selectionArgs);
                break;

            case TableFront:
                // For a row URI, the _id condition is placed in front of any caller selection. For
                // example, "viva_events/5" with "status=1" deletes where "_id=5 and (status=1)".
                String id = uri.getLastPathSegment();

                // TextUtils.isEmpty treats null and "" alike. In that case selectionArgs are
                // dropped because the id is already written into the clause.
                if (TextUtils.isEmpty(selection))
                    count = db.delete("viva_events", _ID + "=" + id, null);
                else
                    count = db.delete("viva_events", _ID + "=" + id + " and (" + selection + ")", selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        // Runs even when count is 0, so observers are told after every delete that did not throw.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;

    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only the table URI is accepted. A row URI such as viva_events/5 throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long row = 0;

        switch (uriMatcher.match(uri)) {

            case Table:
                row = db.insert("viva_events", null, values);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        getContext().getContentResolver().notifyChange(uri, null);

        // The result is contentUri with the id from db.insert appended, or null when the insert
        // fails.
        if (row == -1)
            return null;
        return ContentUris.withAppendedId(contentUri, row);
    }

    @Override
    public boolean onCreate() {
        // Only fetches the helper here. Each CRUD method asks it for the writable database when it
        // runs.
        dbHelper = ChatLogDbHelper.getInstance(getContext());
        return false;
    }

    /**
     * The projection is checked before the URI is matched, so a bad column list throws even for an
     * unknown URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        checkProjection(projection);

        sqLiteQueryBuilder.setTables("viva_events");

        switch (uriMatcher.match(uri)) {

            case Table:

                break;

            case TableFront:
                // SQLiteQueryBuilder ANDs this with the caller selection. For example,
                // viva_events/5 with status=1 reads where (_id=5) AND (status=1).
                sqLiteQueryBuilder.appendWhere(_ID + "=" + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        // Reads through the writable handle. The cursor comes back unread, and the caller owns it
        // and must close it.
        Cursor cursor = sqLiteQueryBuilder.query(dbHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;

    }

    /**
     * Routes like delete: a table URI updates every row matching the selection (all rows when it
     * is null), and a row URI puts the _id condition first. Returns the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        switch (uriMatcher.match(uri)) {

            case Table:
                count = db.update("viva_events", values, selection, selectionArgs);
                break;

            case TableFront:
                String id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection))
                    count = db.update("viva_events", values, _ID + "=" + id, null);
                else
                    count = db.update("viva_events", values, _ID + "=" + id + " and (" + selection + ")", selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;

    }

}
