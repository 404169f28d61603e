/*
 * Stores and loads sales tickets, each a Transaction2, through TicketProvider.ticketContentUri,
 * keyed by the transaction number rather than the row id. Line items are written as Gson JSON and
 * parsed back with Item.arrayFromJson. Insert can replace an existing ticket by first deleting the
 * row with the same number.
 */
package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.telsano.merchant.database.TicketProvider;
import com.telsano.merchant.models.Item;

import app.transaction.filter2.Transaction2;

public abstract class TicketDao {

    /**
     * cursorToTicket reads these positions in this order, so the projection and the reader must
     * change together.
     */
    public static final String[] ticketColumns = {
            "_id",                 //0
            "transNb",             //1
            "transTotal",          //2
            "transDiscount",       //3
            "transFees",           //4
            "transDate",           //5
            "serviceId",           //6
            "status",              //7
            "productName",         //8
            "items",               //9
            "cellNbTo",            //10
            "pointsAmount",        //11
            "usageInstructions",   //12
            "currency"             //13
    };

    /**
     * Reads by position from a cursor already on a row; the serviceId column comes back as the
     * transaction type and the items column is parsed from JSON, and any other projection
     * misaligns the fields.
     */
    public static Transaction2 cursorToTicket(Cursor c) {
        Transaction2 trx = new Transaction2();
        int i = 0;

        trx.setId(c.getLong(i++));
        trx.setTransNumber(c.getString(i++));
        trx.setAmount(c.getDouble(i++));
        trx.setDiscount(c.getDouble(i++));
        trx.setFees(c.getDouble(i++));
        trx.setTransDate(c.getLong(i++));
        trx.setType(c.getInt(i++));
        trx.setStatus(c.getInt(i++));
        trx.setProductName(c.getString(i++));
        trx.setItems(Item.arrayFromJson(c.getString(i++)));
        trx.setCellNb(c.getString(i++));
        trx.setPoints(c.getDouble(i++));
        trx.setUsageInstructions(c.getString(i++));
        trx.setCurrency(c.getString(i++));

        return trx;
    }

    /**
     * Deletes by transNb, not _id; true when any row was removed.
     */
    public static boolean deleteByTransNb(Context context, String transNumber) {
        final String selection = "transNb = ?";
        final String[] selectionArgs = new String[]{transNumber};
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = TicketProvider.ticketContentUri;
        final int count = resolver.delete(uri, selection, selectionArgs);
        return count > 0;
    }

    /**
     * Returns the first ticket with this number, or null; transNb is unique in the table, so at
     * most one row matches.
     */
    public static Transaction2 getByTransNb(Context context, String transNumber) {

        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = TicketProvider.ticketContentUri;
        final String selection = "transNb = ?";
        final String[] selectionArgs = new String[]{transNumber};

        Transaction2 ticket = null;

        final Cursor cursor = resolver.query(uri, ticketColumns, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ticket = cursorToTicket(cursor);
            }
            cursor.close();
        }
        return ticket;
    }

    /**
     * Counts rows matching the selection by fetching only _id; 0 when the resolver returns no
     * cursor.
     */
    public static long count(Context context, String selection, String[] selectionArgs) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = TicketProvider.ticketContentUri;
        final String[] projection = new String[]{"_id"};

        long count = 0;

        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    public static boolean insert(Context context, Transaction2 transaction, boolean replace) {

        if (transaction == null) {
            return false;
        }

        // transNb is unique in the table, so an existing ticket must be deleted before a
        // replacement can be inserted; without replace, or if the delete fails, it returns false.
        if (exists(context, transaction.getTransNumber())) {
            if (replace) {
                if (!deleteByTransNb(context, transaction.getTransNumber())) {
                    return false;
                }
            } else {
                return false;
            }
        }

        // _id is left out so the table assigns a new one; a replaced ticket therefore gets a new
        // row id.
        final ContentValues cv = new ContentValues();

        cv.put("transNb", transaction.getTransNumber());
        cv.put("transTotal", transaction.getAmount());
        cv.put("transDiscount", transaction.getDiscount());
        cv.put("transFees", transaction.getFees());
        cv.put("transDate", transaction.getTransDate());
        // The type is stored in the serviceId column, mirroring cursorToTicket.
        cv.put("serviceId", transaction.getType());
        cv.put("status", transaction.getStatus());
        cv.put("productName", transaction.getProductName());
        // Items are serialised with Gson so cursorToTicket can rebuild them with
        // Item.arrayFromJson.
        cv.put("items", new Gson().toJson(transaction.getItems()));
        cv.put("cellNbTo", transaction.getCellNb());
        cv.put("pointsAmount", transaction.getPoints());
        cv.put("usageInstructions", transaction.getUsageInstructions());
        cv.put("currency", transaction.getCurrency());

        return context.getContentResolver().insert(TicketProvider.ticketContentUri, cv) != null;
    }

    /**
     * True when count finds at least one ticket with this number.
     */
    public static boolean exists(Context context, String transNumber) {

        final String selection = "transNb = ?";
        final String[] selectionArgs = new String[]{transNumber};

        return count(context, selection, selectionArgs) > 0;
    }
}
