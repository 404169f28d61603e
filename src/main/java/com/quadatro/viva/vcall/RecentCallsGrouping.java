/*
 * Static helpers over RecentCallsContentProvider's call table. They build selections from a call
 * type; count, query, insert, update and delete rows; and track missed calls that are not yet
 * acknowledged. buildSelection and statusSelection map call types the same way: 2 selects statuses
 * 1 and 4, 3 selects status 2, and 1 selects status 3. An unacknowledged missed call is a row with
 * the MISSED outcome and the MC_RECEIVED ack value. acknowledgeMcCalls moves such rows to
 * MC_RECEIVED_ACK, and the notification text, user list and user count all read the same
 * selection. Helpers that return a cursor leave closing it to the caller.
 */
package com.quadatro.viva.vcall;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quadatro.viva.R;
import com.quadatro.viva.database.RecentCallsContentProvider;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;

public abstract class RecentCallsGrouping {

    /**
     * Any type other than 1, 2 or 3 gives a null selection, so the provider receives no filter.
     */
    public static void deleteByStatus(Context context, int callType) {
        String selection = statusSelection(callType);
        context.getContentResolver().delete(RecentCallsContentProvider.CONTENT_URI, selection, null);
    }

    public static void deleteById(Context context, long id) {
        // The row id is appended as a path segment, so id 17 targets CONTENT_URI/17.
        Uri deleteUri = Uri.withAppendedPath(RecentCallsContentProvider.CONTENT_URI, String.valueOf(id));
        context.getContentResolver().delete(deleteUri, null, null);
    }

    /**
     * Any other type filters on the user alone. The date range is added only when both bounds are
     * positive and is half-open. For example, type 3 with 100 and 200 gives "status = 2 AND userId
     * =?" plus "date >= '100' AND date < '200'".
     */
    public static String buildSelection(int type, long start, long end) {
        String whereUser = null;
        if (type == 2)
            whereUser = "status IN(1,4) AND userId =? ";
        else if (type == 3)
            whereUser = "status = 2 AND userId =? ";
        else if (type == 1)
            whereUser = "status = 3  AND userId =? ";
        else
            whereUser = "userId =? ";

        if(start > 0 && end > 0) {
            String whereDate = " AND  date >= '"+start+"' AND date < '"+end+"'";
            whereUser = whereUser + whereDate;
        }

        return whereUser;
    }

    /**
     * Newest rows come first; the caller must close the returned cursor.
     */
    public static Cursor queryCallsInRange(Context context, int type, long userId, long start, long end) {
        String[] projection = callColumns();
        String sortOrder = sortNewestFirst();
        String selection = buildSelection(type, start, end);
        String[] selectionArgs = {String.valueOf(userId)};
        return context.getContentResolver().query(RecentCallsContentProvider.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Counts all of the user's calls of the given type across every date.
     */
    public static int countCallsForUser(Context context, int callType, long id) {
        String[] projection = callColumns();
        String sortOrder = sortNewestFirst();
        String selection = buildSelection(callType, 0, 0);
        String[] selectionArgs = {String.valueOf(id)};

        Cursor cursor = context.getContentResolver().query(RecentCallsContentProvider.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            int totalRows = cursor.getCount();
            cursor.close();
            return totalRows;
        }
        // A missing cursor counts as 1, which RecentCallsAdapter shows as no count label.
        return 1;
    }

    public static String statusSelection(int callType) {
        String selection = null;
        if (callType == 2)
            selection = "status IN(1,4) ";
        else if (callType == 3)
            selection = "status = 2 ";
        else if (callType == 1)
            selection = "status = 3 ";

        return selection;
    }

    /**
     * Returns the highest _id among the user's rows that have a non-empty SessionId, or 0 when
     * there is no such row.
     */
    public static long getLastCallId(Context appContext, long clientId) {
        final String[] columns = new String[]{"_id"};
        final String where = "userId=? AND SessionId IS NOT NULL AND SessionId != ''";
        final String[] whereArgs = new String[]{String.valueOf(clientId)};
        final String orderBy = "_id DESC LIMIT 1";

        long lastCallId = 0;
        Cursor cursor = appContext.getContentResolver().query(RecentCallsContentProvider.CONTENT_URI, columns, where, whereArgs, orderBy);
        if (cursor != null && cursor.moveToFirst()) {
            lastCallId = cursor.getLong(0);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return lastCallId;
    }

    /**
     * Reads the date of the same row that getLastCallId picks, or returns 0 when there is none.
     */
    public static long getLastCallDate(Context appContext, long clientId) {
        final String[] columns = new String[]{"date"};
        final String where = "userId=? AND SessionId IS NOT NULL AND SessionId != ''";
        final String[] whereArgs = new String[]{String.valueOf(clientId)};
        final String orderBy = "_id DESC LIMIT 1";

        long lastCallDate = 0;
        Cursor cursor = appContext.getContentResolver().query(RecentCallsContentProvider.CONTENT_URI, columns, where, whereArgs, orderBy);
        if (cursor != null && cursor.moveToFirst()) {
            lastCallDate = cursor.getLong(0);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return lastCallDate;
    }

    public static Cursor queryGroupedUsers(Context appContext) {
        // The GROUP_BY path segment is passed to the provider, and callers treat each returned row
        // as one distinct user.
        Uri groupUri = Uri.withAppendedPath(RecentCallsContentProvider.CONTENT_URI, "GROUP_BY");
        String[] projection = new String[]{"userId"};
        String selection = unackedSelection();
        String[] selectionArgs = unackedArgs();
        return appContext.getContentResolver().query(groupUri, projection, selection, selectionArgs, null);
    }

    public static long countUnackedCalls(Context context) {
        String selection = unackedSelection();
        String[] selectionArgs = unackedArgs();
        return countRows(context, selection, selectionArgs);
    }

    /**
     * The placeholders bind in the order unackedArgs returns them: the status first, then the ack
     * value.
     */
    public static String unackedSelection() {
        return "status = ?" +
                " AND " +
                "statusAckValue = ?";
    }

    public static String[] unackedArgs() {
        return new String[]{
                String.valueOf(CallRecords.CallOutcome.MISSED.getValue()),
                String.valueOf(CallRecords.McAckStatus.MC_RECEIVED.getValue())
        };
    }

    /**
     * Zero missed calls gives the no-missed-calls string. One user gives the total with that
     * contact's name, or the unknown label if the contact is not found. Several users give the
     * total and the user count. A missing cursor gives "".
     */
    public static String buildMcNotificationText(Context applicationContext) {
        String text;
        long totalMissed = countUnackedCalls(applicationContext);
        if (totalMissed > 0) {
            Cursor c = queryGroupedUsers(applicationContext);
            if (c != null) {
                long totalUsers = c.getCount();
                c.moveToFirst();
                if (totalUsers == 1) {
                    // userId is read as text and parsed, so a non-numeric value throws
                    // NumberFormatException.
                    long userId = Long.parseLong(c.getString(0));
                    ContactInfo2 user = ContactSyncUtils.loadContact(applicationContext, userId);
                    String name = user != null
                            ? user.getDisplayName(false)
                            : applicationContext.getString(R.string.unknown);
                    text = applicationContext.getString(R.string.call_mc_notification_user, totalMissed, name);
                } else {
                    text = applicationContext.getString(R.string.call_mc_notification_users, totalMissed, totalUsers);
                }
                c.close();
            } else {
                text = "";
            }
        } else {
            text = applicationContext.getString(R.string.call_mc_notification_no_mc);
        }
        return text;
    }

    /**
     * Returns one entry per grouped user row, adding whatever loadContact returns. The list is
     * empty when there are no unacknowledged missed calls.
     */
    public static ArrayList<ContactInfo2> loadMcUsers(Context context) {
        ArrayList<ContactInfo2> mcUsers = new ArrayList<>();
        long totalMissed = countUnackedCalls(context);
        if (totalMissed > 0) {
            Cursor c = queryGroupedUsers(context);
            if (c != null) {
                try {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        long userId = Long.parseLong(c.getString(0));
                        mcUsers.add(ContactSyncUtils.loadContact(context, userId));
                        c.moveToNext();
                    }
                } finally {
                    c.close();
                }
            }
        }
        return mcUsers;
    }

    /**
     * Returns 0 when there are no unacknowledged missed calls or the query gives no cursor.
     */
    public static long countMcUsers(Context applicationContext) {
        long totalMissed = countUnackedCalls(applicationContext);
        long totalUsers = 0;
        if (totalMissed > 0) {
            Cursor c = queryGroupedUsers(applicationContext);
            if (c != null) {
                totalUsers = c.getCount();
                c.close();
            }
        }
        return totalUsers;
    }

    /**
     * Shares statusSelection with deleteByStatus, so an unmapped type applies no status filter.
     */
    public static Cursor queryCallsByStatus(Context context, int callType) {
        String[] projection = callColumns();
        String sortOrder = sortNewestFirst();
        String selection = statusSelection(callType);
        return context.getContentResolver().query(RecentCallsContentProvider.CONTENT_URI, projection, selection, null, sortOrder);
    }

    /**
     * Callers that read columns by index depend on this order.
     */
    public static String[] callColumns() {
        return new String[]{"_id", "userId", "status", "date", "duration", "statusAckValue", "SessionId"};
    }

    public static String sortNewestFirst() {
        return "_id DESC";
    }

    /**
     * A null projection asks for every column, but only getCount is used. Unlike
     * countCallsForUser, a missing cursor counts as 0.
     */
    public static long countRows(Context c, String s, String[] sArgs) {
        final String[] nullColumnsReturningOnlyCursorCount = null;
        final String sort = null;
        Cursor cursor = c.getContentResolver().query(RecentCallsContentProvider.CONTENT_URI, nullColumnsReturningOnlyCursorCount, s, sArgs, sort);
        if (cursor != null) {
            long rowCount = cursor.getCount();
            cursor.close();
            return rowCount;
        }
        return 0;
    }

    /**
     * Returns "" when the user has no row with a non-empty SessionId.
     */
    public static String getLastSessionId(Context appContext, long userId) {
        String sessionId = "";
        Cursor c = appContext.getContentResolver().query(
                RecentCallsContentProvider.CONTENT_URI, new String[]{"SessionId"}, "userId=? AND SessionId IS NOT NULL AND SessionId != ''", new String[]{String.valueOf(userId)}, "_id DESC LIMIT 1"
        );
        if (c != null && c.moveToFirst()) {
            sessionId = c.getString(0);
            c.close();
        } else if (c != null) {
            c.close();
        }

        return sessionId;
    }

    /**
     * Writes six columns, then stores the new row id on call. The provider must return a Uri that
     * ends in that id for parseId to read it.
     */
    public static void insertCall(Context applicationContext, CallRecords call) {

        ContentValues cv = new ContentValues();
        cv.put("userId", call.getUserId());
        cv.put("status", call.getStatus().getValue());
        cv.put("date", call.getDate());
        cv.put("duration", call.getDuration());
        cv.put("statusAckValue", call.getAckStatus().getValue());
        cv.put("SessionId", call.getSessionId());

        Uri inserted = applicationContext.getContentResolver().insert(RecentCallsContentProvider.CONTENT_URI, cv);
        long newId = ContentUris.parseId(inserted);

        call.setId(newId);
    }

    /**
     * Only rows matching the unacknowledged selection change, so rows that are already
     * acknowledged or are not missed stay as they are.
     */
    public static void acknowledgeMcCalls(Context appContext) {
        Uri whereUri = RecentCallsContentProvider.CONTENT_URI;
        ContentValues ackUpdateValue = new ContentValues();
        ackUpdateValue.put("statusAckValue", CallRecords.McAckStatus.MC_RECEIVED_ACK.getValue());

        String selection = unackedSelection();
        String[] selectionArgs = unackedArgs();
        appContext.getContentResolver().update(whereUri, ackUpdateValue,
                selection, selectionArgs);
    }

    public static void updateCalls(Context applicationContext, ContentValues cv, String where,
                                   String[] sArgs) {
        applicationContext.getContentResolver().update(RecentCallsContentProvider.CONTENT_URI, cv, where, sArgs);
    }
}
