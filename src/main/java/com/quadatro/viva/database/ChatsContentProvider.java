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
 * Content provider for the single "chat_log" table, reached through ChatLogDbHelper. The path
 * "chat_log" addresses the whole table, and "chat_log/<number>" addresses one row by _id.
 */
public class ChatsContentProvider extends ContentProvider {

    public ChatLogDbHelper dbHelper;

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * These are the match codes uriMatcher returns. A URI that matches neither code makes every
     * operation except getType throw IllegalArgumentException.
     */
    private static final int Table = 10;
    private static final int TableFront = 101;

    private static final String PROVIDER_NAME = "com.quadatro.viva.chat_log.contentprovider";
    private static final String URL = "content://" + PROVIDER_NAME + "/chat_log";
    public static final Uri contentUri = Uri.parse(URL);
    public static final Uri CONTENT_URI = contentUri;

    public static final String _ID = "_id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String DEVICE_TIME_STAMP = "device_time_stamp";
    public static final String MESSAGE = "message";
    public static final String DIRECTION = "direction";
    public static final String MESSAGE_STATUS = "message_status";
    public static final String EXTERNAL_ID = "external_id";
    public static final String THUMBNAIL = "thumbnail";
    public static final String MEDIA_STATUS = "media_status";
    public static final String MEDIA_LENGTH = "media_length";
    public static final String SHOW_DATE = "show_date";
    public static final String SOURCE_ID = "source_id";
    public static final String MESSAGE_LOCATION = "message_location";
    public static final String ISPROGRAMMEDMESSAGE = "isprogrammedmessage";
    public static final String BROADCAST_IDS = "broadcast_ids";
    public static final String EXTRA_TEXT = "extra_text";
    public static final String OTHER_CHAT_ID = "other_chat_id";
    public static final String SCHEDULE_ID = "schedule_id";
    public static final String SCHEDULE_DATE = "schedule_date";
    public static final String MEDIA_DURATION = "media_duration";
    public static final String SENDING_TYPE = "sending_type";
    public static final String EXTRA_INFO = "extra_info";
    public static final String MEDIA_TEXT = "Media_TEXT";
    public static final String SCHEDULED_CHAT_DURATION = "scheduled_chat_duration";
    public static final String SCHEDULED_CHAT_START_DATE = "scheduled_chat_start_date";
    public static final String IS_FAVORITE = "is_favorite";

    static {
        uriMatcher.addURI(PROVIDER_NAME, "chat_log", Table);
        // The "#" wildcard matches digits only, so the row branches below always receive a numeric
        // last path segment.
        uriMatcher.addURI(PROVIDER_NAME, "chat_log/#", TableFront);
    }

    /**
     * Rejects a projection that names any column outside the list below. A null projection passes
     * and means every column.
     */
    public final void checkProjection(String[] projection) {

        // Keep this list in step with the column constants above, or queries naming a newly added
        // column will be refused.
        final String[] available = {_ID, ACCOUNT_ID, MESSAGE_TYPE, DEVICE_TIME_STAMP, MESSAGE, DIRECTION, MESSAGE_STATUS, EXTERNAL_ID, THUMBNAIL, MEDIA_STATUS, MEDIA_LENGTH, SHOW_DATE, SOURCE_ID, MESSAGE_LOCATION, ISPROGRAMMEDMESSAGE, BROADCAST_IDS, EXTRA_TEXT, OTHER_CHAT_ID, SCHEDULE_ID, SCHEDULE_DATE, MEDIA_DURATION, SENDING_TYPE, EXTRA_INFO, MEDIA_TEXT, SCHEDULED_CHAT_DURATION, SCHEDULED_CHAT_START_DATE, IS_FAVORITE};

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
                count = db.delete("chat_log", selection, selectionArgs);
                break;

            case TableFront:
                // For a row URI, the _id condition is placed in front of any caller selection. For
                // example, "chat_log/5" with "status=1" deletes where "_id=5 and (status=1)".
                String id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection))
                    count = db.delete("chat_log", _ID + "=" + id, null);
                else
                    count = db.delete("chat_log", _ID + "=" + id + " and (" + selection + ")", selectionArgs);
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
                row = db.insert("chat_log", null, values);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        getContext().getContentResolver().notifyChange(uri, null);

        // The result is a relative path holding the id from db.insert, which is -1 when the insert
        // fails. It is not contentUri with the id appended.
        return Uri.parse("chat_log" + "/" + row);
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

        sqLiteQueryBuilder.setTables("chat_log");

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
                count = db.update("chat_log", values, selection, selectionArgs);
                break;

            case TableFront:
                // The _id filter is composed with the selection the same way as in delete.
                String id = uri.getLastPathSegment();

                if (TextUtils.isEmpty(selection))
                    count = db.update("chat_log", values, _ID + "=" + id, null);
                else
                    count = db.update("chat_log", values, _ID + "=" + id + " and (" + selection + ")", selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;

    }

}
