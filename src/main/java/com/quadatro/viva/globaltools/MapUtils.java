package com.quadatro.viva.globaltools;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import streams.StreamUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class for map operations
 */
public abstract class MapUtils {
    /**
     * Creates a request in Google Play Services to resolve the user location
     * settings, i.e. to enable the GPS receiver.
     *
     * @param activity      Activity creating the request.
     * @param requestCode   Request code for activity result.
     */
    public static void requestLocationSettings(final Activity activity, final int requestCode) {

        // A new client is built on every call, carrying only the LocationServices API.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        // This request is used only to describe the settings being checked; no location updates
        // are requested here. The intervals are in milliseconds: 10 s normal, 5 s fastest.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // This marks location as required for the app to continue, which affects how the
        // resolution dialog is presented.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                googleApiClient.disconnect();
                // Only RESOLUTION_REQUIRED is acted on, and every other status returns silently.
                // The user's choice comes back through the activity's onActivityResult with
                // requestCode.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(activity, requestCode);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /**
     * Obtiene los datos de lugares cercanos desde el servidor de Foursquare.
     *
     * @param lat         Latitud del lugar central.
     * @param lng         Longitud del lugar central.
     * @param radius      Radio de búsqueda.
     * @param searchTerm  Término de búsqueda (opcional).
     * @return Lista de lugares cercanos.
     */
    public static ArrayList<TaggedLocation> searchNearbyVenues(double lat, double lng, int radius, String searchTerm) {
        // The result is never null. A request failure returns an empty list, and a failure while
        // parsing returns the venues added so far.
        ArrayList<TaggedLocation> resultList = new ArrayList<TaggedLocation>();
        HttpURLConnection urlConnection = null;
        String resultValue = null;
        String errorValue = null;

        String requestUrl = "";
        try {
            // The version parameter is a yyyyMMdd date formatted with Locale.US, so its digits are
            // always ASCII.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // %f with Locale.ENGLISH gives a dot separator and six decimals. For example, 40.4168
            // becomes "40.416800".
            String apiKey = "https://api.foursquare.com/v2/venues/search?ll=" + String.format(Locale.ENGLISH, "%f", lat) + "," + String.format(Locale.ENGLISH, "%f", lng);
            apiKey = apiKey + "&client_id=YOUR_CLIENT_ID";
            apiKey = apiKey + "&client_secret=YOUR_CLIENT_SECRET";
            apiKey = apiKey + "&v=" + sdf.format(new Date());
            // The query parameter is added only for a non-empty search term.
            if (!TextUtils.isEmpty(searchTerm))
                apiKey = apiKey + "&query=" + URLEncoder.encode(searchTerm, "UTF-8");
            apiKey = apiKey + "&radius=" + String.valueOf(radius);
            requestUrl = apiKey;
            URL url = new URL(requestUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            int responseCode = urlConnection.getResponseCode();
            // Any HTTP status other than 200 returns the empty list before the body is read.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                errorValue = String.valueOf(responseCode);
                return resultList;
            }
        } catch (IOException e) {
            errorValue = e.getMessage();
            return resultList;
        }

        try {
            resultValue = StreamUtils.readString(urlConnection.getInputStream());
            JSONObject resultObj = new JSONObject(resultValue);
            JSONObject objRet = resultObj.getJSONObject("meta");
            // The meta code in the body is checked separately from the HTTP status, and any value
            // other than 200 adds no venues.
            if (objRet.getInt("code") == 200) {
                JSONArray arr;
                arr = resultObj.getJSONObject("response").getJSONArray("venues");

                for (int i = 0;  i < arr.length(); i++) {
                    TaggedLocation location = new TaggedLocation("Nearby");

                    JSONObject venue = arr.getJSONObject(i);

                    JSONObject coords = venue.getJSONObject("location");
                    location.setLatitude(coords.getDouble("lat"));
                    location.setLongitude(coords.getDouble("lng"));

                    JSONArray categories = venue.getJSONArray("categories");
                    // The title holds the first category's icon address, built as prefix + "bg_88"
                    // + suffix. Every category name is added as a tag.
                    if (categories.length() > 0) {
                        JSONObject cat = categories.getJSONObject(0);
                        JSONObject icon = cat.getJSONObject("icon");
                        location.setTitle(icon.getString("prefix") + "bg_88" + icon.getString("suffix"));
                        for (int q = 0; q < categories.length(); q++)
                            location.addTag(categories.getJSONObject(q).getString("name"));
                    }

                    // The venue id is stored as both the description and the category.
                    location.setDescription(venue.getString("id"));
                    location.setName(venue.getString("name"));
                    location.setCategory(venue.getString("id"));
                    String address = "";
                    // Present parts are joined in the order address, city, state, country. The
                    // trailing separator is then cut, so "Main St, Lima, " becomes "Main St,
                    // Lima". With no parts the address is empty.
                    if (coords.has("address"))
                        address += coords.getString("address") + ", ";
                    if (coords.has("city"))
                        address += coords.getString("city") + ", ";
                    if (coords.has("state"))
                        address += coords.getString("state") + ", ";
                    if (coords.has("country"))
                        address += coords.getString("country") + ", ";
                    if (address.endsWith(", "))
                        address = address.trim().substring(0, address.length() - 2);

                    location.setAddress(address);

                    resultList.add(location);
                }
            } else {
                errorValue = objRet.getString("errorDetail");
            }
            InputStream inputStream = urlConnection.getInputStream();
            inputStream.close();
        } catch (Exception e) {
            errorValue = e.getMessage();
            return resultList;
        }

        return resultList;
    }

    /**
     * Construye una URL de mapa estático.
     *
     * @param centerLat        Latitud del centro del mapa.
     * @param centerLon        Longitud del centro del mapa.
     * @param zoom             Nivel de zoom.
     * @param width            Ancho del mapa en píxeles.
     * @param height           Alto del mapa en píxeles.
     * @param taggedLocations  Ubicaciones para las que se añadirán marcas.
     * @param apikey           Clave de API.
     * @return URL del mapa estático.
     */
    public static String buildStaticMapUrl(double centerLat, double centerLon, int zoom, int width, int height, ArrayList<? extends Location> taggedLocations, String apikey) {
        // A null list is treated as having no markers. Null is returned only if building the
        // string throws.
        String url = null;
        try {
            if(taggedLocations == null)
                taggedLocations = new ArrayList<>();
            url = "https://maps.googleapis.com/maps/api/staticmap?center=" + String.valueOf(centerLat) + "," + String.valueOf(centerLon);
            String tmp = url;
            tmp += "&zoom=" + String.valueOf(zoom);
            tmp += "&size=" +String.valueOf(width)+"x"+ String.valueOf(height);
            for(int i = 0; i < taggedLocations.size(); i++) {
                tmp += "&markers=" + String.valueOf(taggedLocations.get(i).getLatitude()) + "," + String.valueOf(taggedLocations.get(i).getLongitude());
            }
            tmp += "&sensor=true";
            tmp += "&key=" + apikey;
            url = tmp;
        } catch (Exception e) {
            if (e.getMessage() != null)
                e.getMessage();
            url = null;
        }
        return url;
    }

    /**
     * Carga un mapa estático a partir de coordenadas específicas.
     *
     * @param centerLat        Latitud del centro del mapa.
     * @param centerLong       Longitud del centro del mapa.
     * @param zoom             Nivel de zoom.
     * @param width            Ancho del mapa en píxeles.
     * @param height           Alto del mapa en píxeles.
     * @param taggedLocations  Ubicaciones para las que se añadirán marcas.
     * @param apikey           Clave de API.
     * @return Bitmap del mapa estático.
     */
    public static Bitmap loadStaticMap(double centerLat, double centerLong, int zoom, int width, int height, ArrayList<? extends Location> taggedLocations, String apikey) {
        // This opens a blocking network connection, so it cannot run on the Android main thread. A
        // null taggedLocations list ends in the catch and gives a null result.
        Bitmap ret = null;
        try {
            String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?center=" + String.valueOf(centerLat) + "," + String.valueOf(centerLong);
            mapUrl += "&zoom=" + String.valueOf(zoom);
            mapUrl += "&size=" +String.valueOf(width)+"x"+ String.valueOf(height);
            for(int i = 0; i < taggedLocations.size(); i++) {
                mapUrl += "&markers=" + String.valueOf(taggedLocations.get(i).getLatitude()) + "," + String.valueOf(taggedLocations.get(i).getLongitude());
            }
            mapUrl += "&sensor=true";
            mapUrl += "&key=" + apikey;

            URL url = new URL(mapUrl);
            URLConnection connection = url.openConnection();
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null for data that is not an image, so null covers both network
            // failures and decode failures.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            ret = bitmap;
        } catch (Exception e) {
            ret = null;
            if (e.getMessage() != null)
                e.getMessage();
        }
        return ret;
    }

    /**
     * Convierte la latitud y longitud de texto a valores Double.
     *
     * @param latitude  Latitud en formato String.
     * @param longitude Longitud en formato String.
     * @return Objeto LatLng o null si los datos son incorrectos.
     */
    public static LatLng parseLatLng(String latitude, String longitude){
        // Null or unparseable text throws inside the try. If either value fails to parse, the
        // result is null even when the other one parsed.
        Double dLatitude = null;
        Double dLongitude = null;
        try {
            dLatitude = Double.parseDouble(latitude);
            dLongitude = Double.parseDouble(longitude);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (dLatitude == null || dLongitude == null) {
            return null;
        }
        return new LatLng(dLatitude, dLongitude);
    }

    /**
     * Asks the user to enable location settings when the network location provider is disabled.
     *
     * @param activity               The currently open Activity.
     * @param locationRequestCode    The request code to be used.
     * @return True if a request to enable the location settings was started.
     */
    public static boolean ensureLocationEnabled(Activity activity, int locationRequestCode) {

        // Only the network provider is checked. A missing location service gives false without
        // starting any request.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            MapUtils.requestLocationSettings(activity, locationRequestCode);
            return true;
        }

        return false;

    }

}
