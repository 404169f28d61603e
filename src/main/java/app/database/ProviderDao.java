/*
 * Reads and writes provider rows through PrvProvider.providerContentUri, mapping them to and from
 * Provider objects. Filtering by service goes through the product data: getProviderIdsByService
 * collects the provider ids of products with that service, and query turns them into an _id
 * IN(...) selection. Insert, exists, update and delete work on one provider id, with insert
 * optionally replacing an existing row.
 */
package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.merchant.AppUtils;

import com.telsano.merchant.database.PrdProvider;
import com.telsano.merchant.database.PrvProvider;
import com.telsano.merchant.models.Provider;

import java.util.ArrayList;

public abstract class ProviderDao {

    /**
     * Projection order sets the positions cursorToProvider reads; the mixed-case names match the
     * provider table as it is created.
     */
    public static final String[] providerColumns = {
            "_id",
            "name",
            "status",
            "logoId",
            "ticketLogoId",
            "LogoLastModified",
            "LogoUrl",
            "HasScratch"
    };

    /**
     * One placeholder per id, e.g. three ids give "_id IN(" followed by three placeholders from
     * AppUtils.buildPlaceholders and ")". A null or empty list falls back to "_id = ?", which
     * buildSelectionArgs pairs with "0", so only a row with _id 0 matches.
     */
    public static String buildSelection(ArrayList<String> providerIds) {
        String whereClause = "";
        if (providerIds != null && providerIds.size() > 0) {
            whereClause += "_id IN(" + AppUtils.buildPlaceholders(providerIds.size()) + ")";
        } else {
            whereClause += "_id = ?";
        }

        return whereClause;
    }

    public static String[] buildSelectionArgs(ArrayList<String> providerIds) {
        // Default argument for the "_id = ?" fallback; replaced by the ids themselves when the
        // list has any.
        String[] selectionArgs = new String[]{"0"};

        if (providerIds != null && providerIds.size() > 0) {
            selectionArgs = providerIds.toArray(new String[providerIds.size()]);
        }

        return selectionArgs;
    }

    /**
     * Reads by position in providerColumns order; the cursor must already be on a row.
     */
    public static Provider cursorToProvider(Cursor c) {
        final Provider provider = new Provider();

        int i = 0;
        provider.setProviderId(c.getLong(i++));
        provider.setProviderName(c.getString(i++));
        provider.setStatus(c.getString(i++));
        provider.setLogoId(c.getInt(i++));
        provider.setTicketLogoId(c.getInt(i++));
        provider.setLogoLastModified(c.getString(i++));
        provider.setLogoUrl(c.getString(i++));
        provider.setHasScratch(c.getString(i++));

        return provider;
    }

    /**
     * includeId false leaves _id out for update, where the id is in the URI.
     */
    public static ContentValues toContentValues(final Provider provider, boolean includeId) {
        final ContentValues cv = new ContentValues();

        if (includeId) {
            cv.put("_id", provider.getProviderId());
        }

        cv.put("name", provider.getProviderName());
        cv.put("status", provider.getStatus());
        cv.put("logoId", provider.getLogoId());
        cv.put("ticketLogoId", provider.getTicketLogoId());
        cv.put("LogoLastModified", provider.getLogoLastModified());
        cv.put("LogoUrl", provider.getLogoUrl());
        cv.put("HasScratch", provider.getHasScratch());

        return cv;
    }

    public static boolean deleteById(Context context, long id) {
        // Deletes the single row addressed by the id appended to the content URI; true when any
        // row was removed.
        final Uri uri = Uri.withAppendedPath(PrvProvider.providerContentUri, String.valueOf(id));
        return context.getContentResolver().delete(uri, null, null) > 0;
    }

    public static ArrayList<Provider> getAll(Context context, Integer serviceId) {
        final ArrayList<Provider> providers = new ArrayList<>();
        // query returns null when the service has no products, so that case, like an empty cursor,
        // yields an empty list.
        final Cursor cursor = query(context, serviceId);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    providers.add(cursorToProvider(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return providers;
    }

    /**
     * A null serviceId queries every provider. Otherwise the ids come from products with that
     * service; if there are none it returns null without querying, so callers must handle a null
     * cursor and close any other.
     */
    public static Cursor query(Context context, Integer serviceId) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = PrvProvider.providerContentUri;

        //select providers for a specific service only
        String selection = null;
        String[] selectionArgs = null;

        if (serviceId != null) {
            final ArrayList<String> providerIds = getProviderIdsByService(context, serviceId);

            if (providerIds != null && providerIds.size() > 0) {
                selection = buildSelection(providerIds);
                selectionArgs = buildSelectionArgs(providerIds);
            } else {
                return null;
            }
        }

        return resolver.query(uri, providerColumns, selection, selectionArgs, null);
    }

    /**
     * Returns 0 when no provider has this id or the resolver gives no cursor.
     */
    public static int getTicketLogoId(Context context, long providerId) {
        final String selection = "_id = ?";
        final String[] selectionArgs = new String[]{String.valueOf(providerId)};
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = PrvProvider.providerContentUri;
        int ticketLogoId = 0;

        final String[] projection = new String[]{"ticketLogoId"};
        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ticketLogoId = cursor.getInt(0);
            }
            cursor.close();
        }

        return ticketLogoId;
    }

    public static ArrayList<String> getProviderIdsByService(Context context, int serviceId) {
        final ContentResolver resolver = context.getContentResolver();
        // Queries the product data, not providers; ids are kept as strings so they can go straight
        // into selection arguments.
        final Uri uri = PrdProvider.productDistinctUri;
        final ArrayList<String> providerIds = new ArrayList<>();
        //providerId of the products with the given serviceId
        final String[] projection = new String[]{"providerId"};
        final String selection = "serviceId = ?";
        final String[] selectionArgs = new String[]{String.valueOf(serviceId)};

        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // An empty cursor leaves the list empty, which query treats as no matching
                    // providers.
                    final long providerId = cursor.getLong(0);
                    providerIds.add(String.valueOf(providerId));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return providerIds;
    }

    public static long countAll(Context context) {
        return count(context, null, null);
    }

    public static long count(Context context, String selection, String[] selectionArgs) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = PrvProvider.providerContentUri;
        final String[] projection = new String[]{"_id"};

        long count = 0;

        // Counts rows by fetching only _id; a null cursor counts as 0.
        final Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    public static boolean insert(Context context, Provider provider, boolean replace) {

        if (provider == null) {
            return false;
        }

        // With replace false an existing provider makes insert return false; with replace true the
        // old row must be deleted first, or false is returned.
        if (exists(context, provider.getProviderId())) {
            if (replace) {
                if (!deleteById(context, provider.getProviderId())) {
                    return false;
                }
            } else {
                return false;
            }
        }

        final ContentValues cv = toContentValues(provider, true);
        return context.getContentResolver().insert(PrvProvider.providerContentUri, cv) != null;
    }

    /**
     * True when count finds at least one row with this _id.
     */
    public static boolean exists(Context context, long id) {

        final String selection = "_id = ?";
        final String[] selectionArgs = new String[]{String.valueOf(id)};

        return count(context, selection, selectionArgs) > 0;
    }

    public static boolean update(Context context, Provider provider) {

        if (provider == null) {
            return false;
        }

        // The id goes in the URI; true only when at least one row changed.
        final Uri uri = Uri.withAppendedPath(PrvProvider.providerContentUri, String.valueOf(provider.getProviderId()));
        final ContentValues cv = toContentValues(provider, false);
        return context.getContentResolver().update(uri, cv, null, null) > 0;
    }
}
