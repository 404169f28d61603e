/*
 * Mirrors server event records into two local content providers, acknowledges them to the server,
 * and separately looks up stores near a location. sendReceivedEvents starts a worker thread that
 * fetches events through the Retrofit EventApi and passes them through syncEventsWithIds to
 * syncEvents. syncEvents applies each event's status to the events table and the updates table,
 * keyed by the server's id, and returns the ids it handled. That id list is then sent back in a
 * GET request as the RECEIVED parameter. fetchNearestStores works on its own, parsing a JSON store
 * list into TaggedLocation objects.
 */
package com.quadatro.viva;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.quadatro.viva.database.UpdatesContentProvider;
import com.quadatro.viva.database.VivaEventsContentProvider;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.TaggedLocation;
import com.quadatro.viva.model.Event;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Response;
import streams.StreamUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class EventSyncHelper {
    /**
     * Returns the ids of all events walked, in list order and comma-separated, so events 5 (status
     * A) and 9 (status D) give "5,9". Ids whose status is not D, A or U are still listed but
     * change no rows. If any step throws, the result is null and rows written for earlier events
     * stay written.
     */
    public static StringBuilder syncEvents(Context context, ArrayList<Event> events) {
        Context appContext = context.getApplicationContext();

        try {
            StringBuilder processedIds = new StringBuilder();
            Iterator<Event> iterator = events.iterator();

            while (iterator.hasNext()) {
                Event item = iterator.next();
                long eventId = item.EVENT_ID;
                // The first id is appended bare and later ones get a leading comma, so the list
                // never has a stray separator.
                if (processedIds.length() == 0) {
                    processedIds.append(eventId);
                } else {
                    processedIds.append("," + eventId);
                }

                String deleteClause;
                // A null STATUS throws here, which ends the loop and makes the whole call return
                // null.
                if (item.STATUS.equals("D")) {
                    deleteClause = "_id = " + eventId;
                    // A deleted event loses both its event row and its updates row, since both
                    // tables use the event id as _id.
                    appContext.getContentResolver().delete(VivaEventsContentProvider.contentUri, deleteClause, (String[])null);
                    deleteClause = "_id = " + eventId;
                    appContext.getContentResolver().delete(UpdatesContentProvider.contentUri, deleteClause, (String[])null);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("type_id", item.EVENT_TYPE_ID);
                    values.put("name", item.EVENT_NAME);
                    values.put("description", item.EVENT_DESCRIPTION);
                    values.put("start_time", item.EVENT_START_TIME);
                    values.put("end_time", item.EVENT_END_TIME);
                    values.put("is_active", item.IS_ACTIVE);
                    values.put("status", item.STATUS);
                    values.put("client_status", item.CLIENT_STATUS);
                    // client_subscribed and enable_notification are only put when non-empty, so an
                    // update keeps the stored values when the server sends them empty.
                    if (!TextUtils.isEmpty(item.CLIENT_SUBSCRIBED)) {
                        values.put("client_subscribed", item.CLIENT_SUBSCRIBED);
                    }

                    values.put("subscription_fees", item.EVENT_SUBSCRIPTION_FEES);
                    if (!TextUtils.isEmpty(item.NOTIFICATIONS_ENABLED)) {
                        values.put("enable_notification", item.NOTIFICATIONS_ENABLED);
                    }

                    values.put("product_id", item.PRODUCT_ID);
                    values.put("earning_points", item.EVENT_EARNING_POINTS);
                    // Attachments are stored as "name,description" pairs separated by ';'
                    String attachment = "";

                    // With attachments ("a.pdf", "Guide") and ("b.png", "") the column becomes
                    // "a.pdf,Guide;b.png,", and with no attachments it becomes "".
                    for (Event.Attachment t : item.Event_Attachments) {
                        String entry = t.ATTACHMENT_NAME + "," + t.ATTACHMENT_DESCRIPTION;
                        if (!TextUtils.isEmpty(attachment)) {
                            attachment = attachment + ";";
                        }
                        attachment = attachment + entry;
                    }

                    values.put("attachement", attachment);
                    // The row is inserted under the server's id. When the insert returns null (the
                    // id is already stored) or a Uri that reports port -1, the same values without
                    // _id are written as an update to that id.
                    if (item.STATUS.equals("A")) {
                        values.put("_id", item.EVENT_ID);
                        Uri result = appContext.getContentResolver().insert(VivaEventsContentProvider.contentUri, values);
                        if (result == null || result.getPort() == -1) {
                            values.remove("_id");
                            deleteClause = "_id = " + eventId;
                            appContext.getContentResolver().update(VivaEventsContentProvider.contentUri, values, deleteClause, (String[])null);
                        }

                        // The updates row reuses the event id as _id, with account_id fixed at 1,
                        // the event name in updates_date, the description in updates_message and
                        // updates_type 102.
                        values = new ContentValues();
                        values.put("_id", item.EVENT_ID);
                        values.put("account_id", 1);
                        values.put("updates_date", item.EVENT_NAME);
                        values.put("updates_type", 102);
                        values.put("updates_message", item.EVENT_DESCRIPTION);
                        Uri uri = appContext.getContentResolver().insert(UpdatesContentProvider.contentUri, values);
                        // Uses the same insert-then-update fallback as the event row above.
                        if (uri.getPort() == -1) {
                            values.remove("_id");
                            deleteClause = "_id = " + eventId;
                            appContext.getContentResolver().update(UpdatesContentProvider.contentUri, values, deleteClause, (String[])null);
                        }
                    } else if (item.STATUS.equals("U")) {
                        deleteClause = "_id = " + eventId;
                        // values holds every field built above and no _id, so all stored columns
                        // except the id are overwritten.
                        appContext.getContentResolver().update(VivaEventsContentProvider.contentUri, values, deleteClause, (String[])null);
                        deleteClause = "_id = " + eventId;
                        // The updates row gets the same fields as in the "A" branch, matched by
                        // the clause instead of an _id value.
                        values = new ContentValues();
                        values.put("account_id", 1);
                        values.put("updates_date", item.EVENT_NAME);
                        values.put("updates_type", 102);
                        values.put("updates_message", item.EVENT_DESCRIPTION);
                        appContext.getContentResolver().update(UpdatesContentProvider.contentUri, values, deleteClause, (String[])null);
                    }
                }
            }

            return processedIds;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates unchanged to syncEvents, so callers get the same id list or null.
     */
    public static StringBuilder syncEventsWithIds(Context context, ArrayList<Event> events) {
        return syncEvents(context, events);
    }

    /**
     * Returns an empty list on any non-200 response or exception. A parse failure partway through
     * the array keeps the stores added before it, because the exception is swallowed and result is
     * still returned.
     */
    public static ArrayList<TaggedLocation> fetchNearestStores(Context context, int networkId, Location location) {
        ArrayList<TaggedLocation> result = new ArrayList();
        QuadatroApplication app = (QuadatroApplication)context.getApplicationContext();
        String urlStr = app.getPrimaryDomain() + "/?USERNAME=TLPHttpClient&PASSWORD=API_PASSWORD&COMMAND_ID=NS&NETWORK_ID=" + networkId + "&LONGITUDE=" + location.getLongitude() + "&LATITUDE=" + location.getLatitude();

        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);
            connection = (HttpURLConnection)url.openConnection();
            // Connect and read each time out after 20 seconds; a timeout ends in the empty or
            // partial list.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // Reading the response code sends the request; only a 200 response is parsed.
            if (connection.getResponseCode() == 200) {
                InputStream in = connection.getInputStream();
                InputStreamReader tmp = new InputStreamReader(in);
                String responseString = StreamUtils.readFully(tmp);
                JSONObject response = new JSONObject(responseString);
                JSONArray stores = response.getJSONArray("nearest_stores");
                int i = 0;

                while(i < stores.length()) {
                    TaggedLocation nearestLocation = new TaggedLocation("Store");
                    JSONObject store = stores.getJSONObject(i);
                    String storeAddress = "";
                    nearestLocation.setLatitude(Double.parseDouble(store.getString("STORE_LATITUDE")));
                    // Keys must match the response exactly, including the STORE_LONGTITUDE
                    // spelling.
                    nearestLocation.setLongitude(Double.parseDouble(store.getString("STORE_LONGTITUDE")));
                    // The store id is kept in the description field.
                    nearestLocation.setDescription(store.getString("STORE_ID"));
                    nearestLocation.setName(store.getString("STORE_NAME"));
                    // The address joins up to four optional parts, each followed by ", ", skipping
                    // parts that are missing or empty.
                    if (store.has("STORE_ADDRESS") && !TextUtils.isEmpty(store.getString("STORE_ADDRESS"))) {
                        storeAddress = storeAddress + store.getString("STORE_ADDRESS") + ", ";
                    }

                    if (store.has("STORE_TOWN_NAME") && !TextUtils.isEmpty(store.getString("STORE_TOWN_NAME"))) {
                        storeAddress = storeAddress + store.getString("STORE_TOWN_NAME") + ", ";
                    }

                    if (store.has("STORE_CASA_NAME") && !TextUtils.isEmpty(store.getString("STORE_CASA_NAME"))) {
                        storeAddress = storeAddress + store.getString("STORE_CASA_NAME") + ", ";
                    }

                    if (store.has("STORE_COUNTRY_NAME") && !TextUtils.isEmpty(store.getString("STORE_COUNTRY_NAME"))) {
                        storeAddress = storeAddress + store.getString("STORE_COUNTRY_NAME") + ", ";
                    }

                    // The length is taken before trimming, so "Main St, Town, " (15 chars) trims
                    // to "Main St, Town," and substring(0, 13) gives "Main St, Town".
                    if (storeAddress.endsWith(", ")) {
                        storeAddress = storeAddress.trim().substring(0, storeAddress.length() - 2);
                    }

                    // The distance is normalised through a double, so "125" becomes "125.0"; a
                    // non-numeric value throws and stops the loop.
                    nearestLocation.setDistance(String.valueOf(Double.parseDouble(store.getString("DISTANCE_METERS"))));
                    nearestLocation.setAddress(storeAddress);
                    result.add(nearestLocation);
                    ++i;
                }
            }
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Returns at once and does the fetch, sync and acknowledgement on a new thread. An empty or
     * null tag falls back to "VIVA_EVENT".
     */
    public static void sendReceivedEvents(final Context context, final boolean isWebEvents, String eventTag) {
        final String eventType;
        if (TextUtils.isEmpty(eventTag)) {
            eventType = "VIVA_EVENT";
        } else {
            eventType = eventTag;
        }

        (new Thread(new Runnable() {
            public void run() {
                try {
                    String isWeb = "";
                    // The web flag goes to the server as "T" or "F".
                    if(isWebEvents)
                        isWeb = "T";
                    else
                        isWeb = "F";
                    ArrayList events;
                    ApiClientFactory.EventApi appApi = (ApiClientFactory.EventApi) ApiClientFactory.createAppRetrofit(context).create(ApiClientFactory.EventApi.class);
                    String clientid = UserSession.getClientId(context)+"";
                    // execute() blocks until the response arrives, which this worker thread
                    // allows.
                    Response response = appApi.fetchEvents("TLPHttpClient", "API_PASSWORD", eventType, clientid, isWeb, "1").execute();
                    // An unsuccessful response is treated the same as no events.
                    if(response.isSuccessful()){
                        events = (ArrayList)response.body();
                    }else {
                        events = null;
                    }


                    // Nothing is acknowledged when no events arrived or when syncing failed and
                    // returned null.
                    if (events != null && events.size() > 0) {
                        StringBuilder processedIds = syncEventsWithIds(context, events);
                        if (processedIds != null) {
                            QuadatroApplication app = (QuadatroApplication)context.getApplicationContext();
                            // The acknowledgement carries the handled ids, for example
                            // RECEIVED=5,9.
                            String urlStr = app.getPrimaryDomain() + "/?USERNAME=TLPHttpClient&PASSWORD=API_PASSWORD&COMMAND_ID=VIVA_EVENT&CLIENT_ID=" + UserSession.getClientId(context) + "&RECEIVED=" + processedIds.toString();
                            URL url = new URL(urlStr);
                            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                            connection.setConnectTimeout(20000);
                            connection.setReadTimeout(20000);
                            try {
                                // Only the response code is read, to send the request; the body is
                                // ignored and the connection is always closed.
                                connection.getResponseCode();
                            } finally {
                                connection.disconnect();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure is dropped without retry, so events synced before an
                    // acknowledgement failure stay stored but unacknowledged.
                    e.getMessage();
                }

            }
        })).start();
    }
}
