package com.quadatro.viva.globaltools;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quadatro.viva.database.AccountsContentProvider;

/**
 * Reads and writes the accounts table of the app through AccountsContentProvider.
 */
public abstract class ContactQuery {

    public static Cursor queryAccounts(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(AccountsContentProvider.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * As queryAccounts; with watch true the cursor is also notified of later changes to the
     * accounts.
     */
    public static Cursor queryAccountsFiltered(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder, boolean watch) {
        Cursor cursor = queryAccounts(context, projection, selection, selectionArgs, sortOrder);
        if (watch && cursor != null) {
            cursor.setNotificationUri(context.getContentResolver(), AccountsContentProvider.CONTENT_URI);
        }
        return cursor;
    }

    /**
     * Updates the matching accounts and notifies observers of the given account; returns the
     * number of rows changed.
     */
    public static int updateAccount(Context context, ContentValues values, String where, String[] selectionArgs, long accountId) {
        int count = context.getContentResolver().update(AccountsContentProvider.CONTENT_URI, values, where, selectionArgs);
        if (count > 0) {
            context.getContentResolver().notifyChange(ContentUris.withAppendedId(AccountsContentProvider.CONTENT_URI, accountId), null);
        }
        return count;
    }

    public static void insertAccount(Context context, ContentValues values) {
        context.getContentResolver().insert(AccountsContentProvider.CONTENT_URI, values);
    }

    /**
     * Forgets the device-contact lookup key of the account.
     */
    public static void clearLookupKey(Context context, long accountId) {
        ContentValues values = new ContentValues();
        values.put("lookup_key", "");
        updateAccount(context, values, "_id=?", new String[]{String.valueOf(accountId)}, accountId);
    }
}
