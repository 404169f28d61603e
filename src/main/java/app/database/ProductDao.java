/*
 * Reads and writes product rows through the content resolver at PrdProvider.productContentUri,
 * mapping between Product objects and cursor or ContentValues columns. Queries filter by optional
 * provider and service ids, built as a matching pair of where clause and argument array. Delete
 * and update use the single-row URI with the id appended, while insert with replace first checks
 * existence and deletes the old row. Every method that opens a cursor closes it, except query,
 * whose cursor the caller owns.
 */
package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.telsano.merchant.database.PrdProvider;
import com.telsano.merchant.models.Product;

import java.util.ArrayList;

public abstract class ProductDao {

    /**
     * Projection order fixes the column positions cursorToProduct reads; adding or moving a name
     * here needs the same change there.
     */
    public static final String[] productColumns = {
            "_id",
            "providerId",
            "name",
            "facePrice",
            "hasQuantity",
            "hasPrice",
            "hasItems",
            "status",
            "salesPrice",
            "unitName",
            "unitSymbol",
            "defaultQty",
            "ticketId",
            "hasTransfer",
            "genCode",
            "taxIncluded",
            "serviceId",
            "hasSMS",
            "hasDTU",
            "vatType",
            "currency",
            "logoLastModified",
            "logoUrl",
            "ticketLogoId",
            "productOwnerId"
    };

    /**
     * Adds one placeholder per non-null id, joined by AND. Example: providerId 4 and serviceId
     * null give "providerId = ?"; both set give "providerId = ? AND serviceId = ?"; neither gives
     * null, which selects every row.
     */
    public static String buildSelection(Long providerId, Integer serviceId) {
        String whereClause = "";
        if (providerId != null) {
            whereClause += "providerId = ?";
        }

        if (serviceId != null) {
            whereClause += (!TextUtils.isEmpty(whereClause) ? " AND " : "") + "serviceId = ?";
        }

        if (TextUtils.isEmpty(whereClause)) {
            whereClause = null;
        }

        return whereClause;
    }

    /**
     * Arguments come in the same order as the placeholders from buildSelection, so both must be
     * built from the same ids; with both ids null it returns null. Example: providerId 4 and
     * serviceId 7 give {"4", "7"}.
     */
    public static String[] buildSelectionArgs(Long providerId, Integer serviceId) {
        String[] selectionArgs = null;
        ArrayList<String> args = new ArrayList<>();

        if (providerId != null) {
            args.add(String.valueOf(providerId));
        }

        if (serviceId != null) {
            args.add(String.valueOf(serviceId));
        }

        if (args.size() > 0) {
            selectionArgs = args.toArray(new String[args.size()]);
        }

        return selectionArgs;
    }

    /**
     * Reads by position, so the cursor must use the productColumns projection and already sit on a
     * row; it does not move the cursor.
     */
    public static Product cursorToProduct(Cursor c) {
        Product product = new Product();
        // i advances once per column so each setter takes the next position; position 0 (_id) is
        // read as a long and position 8 (salesPrice) as a double.
        int i = 0;

        product.setProductId(c.getLong(i++));
        product.setProviderId(c.getLong(i++));
        product.setProductName(c.getString(i++));
        product.setProductFacePrice(c.getString(i++));
        product.setHasQuantity(c.getString(i++));
        product.setHasPrice(c.getString(i++));
        product.setHasItems(c.getString(i++));
        product.setStatus(c.getString(i++));
        product.setSalesPrice(c.getDouble(i++));
        product.setUnitName(c.getString(i++));
        product.setUnitSymbol(c.getString(i++));
        product.setDefaultQuantity(c.getInt(i++));
        product.setTicketId(c.getInt(i++));
        product.setHasTransfer(c.getString(i++));
        product.setGenCode(c.getString(i++));
        product.setTaxIncluded(c.getString(i++));
        product.setServiceId(c.getInt(i++));
        product.setHasSMS(c.getString(i++));
        product.setHasDTU(c.getString(i++));
        product.setVatType(c.getString(i++));
        product.setCurrency(c.getString(i++));
        product.setLogoLastModified(c.getString(i++));
        product.setLogoUrl(c.getString(i++));
        product.setTicketLogoId(c.getLong(i++));
        product.setProductOwnerId(c.getLong(i++));

        return product;
    }

    /**
     * includeId is false for update, where the id goes in the URI instead of the values.
     */
    public static ContentValues toContentValues(Product product, boolean includeId) {

        final ContentValues cv = new ContentValues();
        if (includeId) {
            cv.put("_id", product.getProductId());
        }

        cv.put("providerId", product.getProviderId());
        cv.put("name", product.getProductName());
        cv.put("facePrice", product.getProductFacePrice());
        cv.put("hasQuantity", product.getHasQuantity());
        cv.put("hasPrice", product.getHasPrice());
        cv.put("hasItems", product.getHasItems());
        cv.put("status", product.getStatus());
        cv.put("salesPrice", product.getSalesPrice());
        cv.put("unitName", product.getUnitName());
        cv.put("unitSymbol", product.getUnitSymbol());
        cv.put("defaultQty", product.getDefaultQuantity());
        cv.put("ticketId", product.getTicketId());
        cv.put("hasTransfer", product.getHasTransfer());
        cv.put("genCode", product.getGenCode());
        cv.put("taxIncluded", product.getTaxIncluded());
        cv.put("serviceId", product.getServiceId());
        cv.put("hasSMS", product.getHasSMS());
        cv.put("hasDTU", product.getHasDTU());
        cv.put("vatType", product.getVatType());
        cv.put("currency", product.getCurrency());
        cv.put("logoLastModified", product.getLogoLastModified());
        cv.put("logoUrl", product.getLogoUrl());
        cv.put("ticketLogoId", product.getTicketLogoId());
        cv.put("productOwnerId", product.getProductOwnerId());

        return cv;
    }

    public static boolean deleteById(Context context, long id) {
        final Uri uri = Uri.withAppendedPath(PrdProvider.productContentUri, String.valueOf(id));
        // True only if the provider reports at least one row deleted.
        return context.getContentResolver().delete(uri, null, null) > 0;
    }

    /**
     * Returns the first matching row, or null when nothing matches or the resolver returns no
     * cursor.
     */
    public static Product getById(Context context, long id) {
        final String selection = "_id = ?";
        final String[] selectionArgs = new String[]{String.valueOf(id)};

        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = PrdProvider.productContentUri;

        Product product = null;
        final Cursor cursor = resolver.query(uri, productColumns, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                product = cursorToProduct(cursor);
            }
            cursor.close();
        }

        return product;
    }

    public static ArrayList<Product> getAll(Context context, Long providerId, Integer serviceId) {
        final ArrayList<Product> products = new ArrayList<>();
        Cursor cursor = query(context, providerId, serviceId);

        if (cursor != null) {
            // moveToFirst guards the do-while so an empty cursor adds nothing and an empty list is
            // returned.
            if (cursor.moveToFirst()) {
                do {
                    products.add(cursorToProduct(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return products;
    }

    /**
     * The returned cursor is open and may be null; the caller must close it.
     */
    public static Cursor query(Context context, Long providerId, Integer serviceId) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = PrdProvider.productContentUri;
        final String selection = buildSelection(providerId, serviceId);
        final String[] selectionArgs = buildSelectionArgs(providerId, serviceId);
        return resolver.query(uri, productColumns, selection, selectionArgs, null);
    }

    public static long countAll(Context context) {
        // The String cast picks the selection overload; two bare nulls would be ambiguous between
        // the (Long, Integer) and (String, String[]) versions.
        return count(context, (String) null, null);
    }

    public static long count(Context context, Long providerId, Integer serviceId) {
        final String selection = buildSelection(providerId, serviceId);
        final String[] selectionArgs = buildSelectionArgs(providerId, serviceId);
        return count(context, selection, selectionArgs);
    }

    public static long count(Context context, String selection, String[] selectionArgs) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = PrdProvider.productContentUri;
        final String[] projection = new String[]{"_id"};

        long count = 0;

        // Counts by loading only the _id column; a null cursor counts as 0.
        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    public static boolean insert(Context context, Product product, boolean replace) {

        if (product == null) {
            return false;
        }

        // An existing id with replace false, or a failed delete, returns false before anything is
        // written; otherwise the old row is removed so the insert with the same _id can go
        // through.
        if (exists(context, product.getProductId())) {
            if (replace) {
                if (!deleteById(context, product.getProductId())) {
                    return false;
                }
            } else {
                return false;
            }
        }

        final ContentValues cv = toContentValues(product, true);
        // The insert counts as done when the resolver returns a row URI rather than null.
        return context.getContentResolver().insert(PrdProvider.productContentUri, cv) != null;
    }

    /**
     * Same count-by-_id query as count, written out inline; true when at least one row has this
     * id.
     */
    public static boolean exists(Context context, long id) {

        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = PrdProvider.productContentUri;
        final String selection = "_id = ?";
        final String[] selectionArgs = new String[]{String.valueOf(id)};

        long count = 0;

        final String[] projection = new String[]{"_id"};
        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count > 0;
    }

    /**
     * Updates every column but _id on the row named in the URI; returns false for a null product
     * or when no row was changed.
     */
    public static boolean update(Context context, Product product) {
        if (product == null) {
            return false;
        }

        final Uri uri = Uri.withAppendedPath(PrdProvider.productContentUri, String.valueOf(product.getProductId()));
        final ContentValues cv = toContentValues(product, false);
        return context.getContentResolver().update(uri, cv, null, null) > 0;
    }
}
