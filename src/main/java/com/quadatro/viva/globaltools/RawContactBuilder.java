/*
 * Builds ContentProviderOperation batches that add contact rows under the app's account type, and
 * offers static helpers that query or delete those raw contacts by source id. The five-argument
 * constructor first queues the raw contact insert and records its position in the batch. Each
 * later with* call refills the shared values, and queueOperation turns them into a data-row insert
 * linked to that raw contact by back reference, or by rawContactId for an existing contact.
 * Operations are only queued in the BatchOperation; the caller applies them.
 */
package com.quadatro.viva.globaltools;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

// Simple class for building a raw contact
/**
 * Helper class for storing data in the platform content providers.
 */
public class RawContactBuilder
{
    /**
     * Scratch row reused by every with* call. Each call clears it before filling, because leftover
     * keys, including the raw-contact columns the constructor puts here, would otherwise leak into
     * the next queued insert.
     */
    public final ContentValues values;
    /**
     * Operations are appended here in call order, and back references rely on that order.
     */
    public final BatchOperation operationBatch;
    /**
     * True for builders made by the five-argument constructor; decides whether queueOperation
     * links rows by back reference or by rawContactId.
     */
    public boolean isNewRawContact;
    /**
     * Batch position of this builder's raw contact insert; that insert's result id fills
     * RAW_CONTACT_ID in each data row.
     */
    public int backReferenceIndex;
    /**
     * Starts true and is cleared by the first queueOperation, so later data rows from this builder
     * are not yield points.
     */
    public boolean yieldAllowed;
    /**
     * When true, every URI this builder inserts into carries the sync adapter query parameter.
     */
    public boolean isSyncAdapter;
    /**
     * Read only when isNewRawContact is false; it defaults to 0, which would be written as the raw
     * contact id unless it is set first.
     */
    public long rawContactId;

    /**
     * Base constructor for adding rows to an existing raw contact; rawContactId must be set before
     * any with* call.
     */
    public RawContactBuilder(Context context, boolean syncMode, BatchOperation batchOperation)
    {
        values          = new ContentValues();
        yieldAllowed    = true;
        isSyncAdapter   = syncMode;
        operationBatch  = batchOperation;
    }

    /**
     * Returns the URI unchanged when isSyncAdapter is false; otherwise returns a copy with
     * caller_is_syncadapter=true appended, so the contacts provider treats the call as coming from
     * a sync adapter.
     */
    public static Uri addSyncAdapterParam(Uri uri, boolean isSyncAdapter)
    {
        return isSyncAdapter ? uri.buildUpon().appendQueryParameter(
            ContactsContract.CALLER_IS_SYNCADAPTER, "true").build() : uri;
    }

    /**
     * Delegates to the five-argument constructor, so the raw contact insert is already in
     * operationBatch when this returns.
     */
    public static RawContactBuilder createRawContact(Context context,
        long sourceId, String accountName, boolean isSync, BatchOperation operationBatch)
    {
        return new RawContactBuilder(context, sourceId, accountName, isSync,
            operationBatch);
    }

    /**
     * Removes every row with this source id under the app's account type, whether or not it is
     * marked deleted.
     */
    public static boolean deleteRawContact(Context context, long sourceId)
    {
        return deleteRawContactRows(context, sourceId, false);
    }

    /**
     * The sync adapter parameter is always set, so the provider removes rows outright rather than
     * only marking them deleted. With deleted true, an extra DELETED = 1 condition limits removal
     * to rows already marked deleted, and the args array is rebuilt so its third entry fills the
     * third ?. Returns true when at least one row was removed.
     */
    public static boolean deleteRawContactRows(Context context, long sourceId, boolean deleted)
    {
        Uri contactsUri = addSyncAdapterParam(RawContacts.CONTENT_URI, true);
        String selection = RawContacts.SOURCE_ID + " = ? AND " + RawContacts.ACCOUNT_TYPE
            + " = ?";
        String[] selectionArgs = new String[] {String.valueOf(sourceId), "com.quadatro.viva.account"};
        if (deleted)
        {
            selection   += " AND " + android.provider.ContactsContract.RawContacts.DELETED + " = ?";
            selectionArgs = new String[] { selectionArgs[0], selectionArgs[1], "1" };
        }
        final int deletedRows = context.getContentResolver().delete(contactsUri, selection,
            selectionArgs);
        return deletedRows > 0;
    }

    /**
     * Converts the ids to strings through AppUtils and delegates; the delete count is discarded,
     * so callers cannot tell how many rows were removed.
     */
    public static void deleteRawContacts(Context context, long[] sourceIds)
    {
        deleteRawContactsByIds(context, AppUtils.toStringArray(sourceIds));
    }

    public static void deleteRawContactsByIds(Context context, String[] sourceIds)
    {
        String placeholders = AppUtils.makePlaceholders(sourceIds.length);
        Uri contactsUri =
            RawContactBuilder.addSyncAdapterParam(RawContacts.CONTENT_URI, true);
        String selection = RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.SOURCE_ID
            + " IN(" + placeholders + ")";
        String[] selectionArgs = new String[sourceIds.length + 1];
        // Args follow the order of the ? markers: the account type fills the first, then the ids
        // fill the IN list. For ids "7" and "9" the array is [account type, "7", "9"], so
        // placeholders must supply one marker per id.
        System.arraycopy(new String[] {"com.quadatro.viva.account"}, 0, selectionArgs, 0, 1);
        System.arraycopy(sourceIds, 0, selectionArgs, 1, sourceIds.length);
        context.getContentResolver().delete(contactsUri, selection, selectionArgs);
    }

    /**
     * Queries without the sync adapter parameter. With includeDeleted false, returns true when any
     * row matches. With includeDeleted true, it also deletes the matching rows marked deleted and
     * returns true only if rows exist and none of them were marked deleted, so a contact whose
     * rows are all marked deleted is removed and reported absent.
     */
    public static boolean hasRawContact(Context context, long sourceId, boolean includeDeleted)
    {
        Uri contactsUri = RawContacts.CONTENT_URI;
        String[] projection  = new String[] { RawContacts.SOURCE_ID };
        String selection = RawContacts.SOURCE_ID + " = ? AND " + RawContacts.ACCOUNT_TYPE
            + " = ?";
        String[] selectionArgs = new String[] { String.valueOf(sourceId), "com.quadatro.viva.account" };
        Cursor c = context.getContentResolver().query(contactsUri, projection,
            selection, selectionArgs, null);
        try
        {
            // A null cursor gives false. Because && short-circuits, the delete runs only when the
            // count is positive, and the result is computed before the finally block closes the
            // cursor.
            return c != null && (includeDeleted
                ? c.getCount() > 0 && !deleteRawContactRows(context, sourceId, true)
                : c.getCount() > 0);
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
    }

    /**
     * Every insert built here goes through addSyncAdapterParam, so the sync flag is applied the
     * same way to all of them.
     */
    public static ContentProviderOperation.Builder newInsertOperation(Uri uri,
        boolean isSyncAdapter, boolean yeildAllowed)
    {
        return ContentProviderOperation.newInsert(addSyncAdapterParam(uri, isSyncAdapter))
            .withYieldAllowed(yeildAllowed);
    }

    /**
     * A null array queues nothing and returns the builder as it is. The bytes go into DATA15, the
     * column the Photo kind reads its image from.
     */
    public RawContactBuilder withPhoto(byte[] photoBytearray)
    {
        if(photoBytearray != null)
        {
            values.clear();
            values.put(ContactsContract.Data.DATA15, photoBytearray);
            values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            queueOperation();
        }
        return this;
    }

    /**
     * Always queues a row; groupId is written as given, with no check that the group exists.
     */
    public RawContactBuilder withGroupMembership(long groupId)
    {
        values.clear();
        values.put(GroupMembership.GROUP_ROW_ID, groupId);
        values.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        queueOperation();
        return this;
    }

    /**
     * Sends whatever values holds at that moment, so the caller fills values first. A direct call
     * that skips clearing values would carry over leftover keys, such as the raw-contact columns
     * the constructor put there.
     */
    public final void queueOperation()
    {
        if(!isNewRawContact)
        {
            // Existing contact: the row names its raw contact directly.
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        }
        final ContentProviderOperation.Builder builder =
            newInsertOperation(ContactsContract.Data.CONTENT_URI, isSyncAdapter,
                yieldAllowed);
        builder.withValues(values);
        // New contact: RAW_CONTACT_ID is taken from the result of the operation at
        // backReferenceIndex when the batch is applied, so that index must keep pointing at the
        // raw contact insert.
        if (isNewRawContact)
        {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                backReferenceIndex);
        }
        yieldAllowed = false;
        operationBatch.add(builder.build());
    }

    /**
     * A non-empty display name wins, and the first and last names are then ignored; otherwise each
     * non-empty part is added. MIMETYPE is only put alongside a field, so values stays empty
     * exactly when all three are empty or null, and then nothing is queued. Example: empty name,
     * first name set and last name null give two keys, GIVEN_NAME and MIMETYPE, and one queued
     * row.
     */
    public RawContactBuilder withName(String name, String firstName, String lastName)
    {
        values.clear();
        if(!TextUtils.isEmpty(name))
        {
            values.put(StructuredName.DISPLAY_NAME, name);
            values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        }
        else
        {
            if(!TextUtils.isEmpty(firstName))
            {
                values.put(StructuredName.GIVEN_NAME, firstName);
                values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            }
            if(!TextUtils.isEmpty(lastName))
            {
                values.put(StructuredName.FAMILY_NAME, lastName);
                values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            }
        }
        if(values.size() > 0)
        {
            queueOperation();
        }
        return this;
    }

    /**
     * A profileId of 0 queues nothing. Otherwise a row of the app's own MIME type stores the id in
     * DATA1, the fixed label "Profile" in DATA2, and profileName, which may be null, in DATA3.
     */
    public RawContactBuilder withProfile(long profileId, String profileName)
    {
        values.clear();
        if(profileId != 0)
        {
            values.put(ContactsContract.Data.DATA1, profileId);
            values.put(ContactsContract.Data.DATA2, "Profile");
            values.put(ContactsContract.Data.DATA3, profileName);
            values.put(ContactsContract.Data.MIMETYPE,
                "vnd.android.cursor.item/vnd.com.quadatro.viva.profile");
            queueOperation();
        }
        return this;
    }

    /**
     * Queues the raw contact insert at once. backReferenceIndex is read before the add, so when
     * the batch appends it names the slot this insert takes: with 3 operations already queued, the
     * insert is operation 3 counting from zero. This insert is always yield-allowed, whatever
     * yieldAllowed holds.
     */
    public RawContactBuilder(Context context, long sourceId, String accountName,
            boolean syncMode, BatchOperation batchOperation)
    {
        this(context, syncMode, batchOperation);
        this.backReferenceIndex = this.operationBatch.getOperationCount();
        this.isNewRawContact = true;
        this.values.put(RawContacts.SOURCE_ID, sourceId);
        this.values.put(RawContacts.ACCOUNT_TYPE, "com.quadatro.viva.account");
        this.values.put(RawContacts.ACCOUNT_NAME, accountName);
        final ContentProviderOperation.Builder builder = 
            newInsertOperation(RawContacts.CONTENT_URI, this.isSyncAdapter,
                true).withValues(values);
        this.operationBatch.add(builder.build());
    }
}
