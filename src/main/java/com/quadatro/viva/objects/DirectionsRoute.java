/*
 * Fetches routes from the Google Directions web service and draws them on a GoogleMap. Each
 * request method first stores the map, context and language in fields, builds a URL, then fetches
 * it off the main thread. requestRoute goes through RouteFetchTask to drawRoutePolylines, which
 * draws the path as short segments and reports nothing. requestRouteBetween goes through
 * fetchRouteAsync to processRouteResponse, which draws one polyline and gives the listener its
 * distance and duration. decodePolyline turns the encoded path into points, and RouteStep turns
 * each step of the first leg into a marker.
 */
package com.quadatro.viva.objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quadatro.viva.R;
import com.quadatro.viva.fragments.messenger.TrackingMapFragment;
import com.quadatro.viva.globaltools.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsRoute {
    public GoogleMap map;
    public Context context;
    /**
     * Set to the first segment by drawRoutePolylines when highlightFirst is on, and to the whole
     * route by processRouteResponse; other segments are not kept.
     */
    public Polyline polyline;
    /**
     * 0 means no custom colour: the highlighted segment or whole route is then drawn green and
     * other segments blue. Any nonzero value is used for all of them.
     */
    public int polylineColor = 0;

    public String language;

    /**
     * Set only by requestRouteBetween; requestRoute leaves an earlier listener in place, and
     * drawRoutePolylines may still call its onRouteDrawn.
     */
    public TrackingMapFragment.RouteCallback listener;

    /**
     * Returns false with no request when fewer than two points are given, else true once a fetch
     * starts. Entries are cast to LatLng. AsyncTask.execute must be called on the main thread, so
     * this must be too. The result is only drawn, never sent to a listener.
     */
    public boolean requestRoute(GoogleMap map, Context context, ArrayList coords, boolean showStepMarkers, String language, boolean optimizeWaypoints, String directionMode){
        this.map = map;
        this.context =  context;
        this.language = language;

        if(coords.size() == 2){

            // The fields set above are read inside the builder: context decides whether a key is
            // added, and language is copied into the URL.
            String url = buildDirectionsUrl(((LatLng)coords.get(0)).latitude, ((LatLng)coords.get(0)).longitude,
                    ((LatLng)coords.get(1)).latitude, ((LatLng)coords.get(1)).longitude, directionMode);

            new RouteFetchTask(url, showStepMarkers).execute();
            return true;

        } else if(coords.size() > 2){

            // subList(size-2, size) keeps the second-last and last points, the newest stretch of
            // the trail; the earlier stretches were drawn by the earlier calls.
            List coords_ = coords.subList(coords.size()-2, coords.size());
            // Copied because buildWaypointsUrl takes an ArrayList, while subList returns a List
            // view over the caller's list.
            ArrayList _coords = new ArrayList<>(coords_);
            String url = buildWaypointsUrl(_coords, directionMode, optimizeWaypoints);
            new RouteFetchTask(url, showStepMarkers).execute();
            return true;
        }

        return false;
    }

    /**
     * Unlike requestRoute, this sends its result through processRouteResponse, so the listener
     * gets the distance and duration, or a null route on a non-OK status or a failed request. The
     * context must be an Activity, because the reply is posted with runOnUiThread.
     */
    public boolean requestRouteBetween(GoogleMap map, Context context, LatLng start, LatLng destination, boolean showStepMarkers, String language, boolean optimizeWaypoints, String directionMode, TrackingMapFragment.RouteCallback listener){

        this.map = map;
        this.context =  context;
        this.language = language;
        this.listener = listener;

        String url = buildDirectionsUrl(start.latitude, start.longitude,
                destination.latitude, destination.longitude, directionMode);

        fetchRouteAsync(url, showStepMarkers);
        return true;
    }

    /**
     * The origin and the destination are each given as latitude and longitude, in that order.
     * The key is added only when a context has been stored. The mode falls back to
     * driving when null. The language is concatenated as given, so null becomes the text "null".
     */
    public final String buildDirectionsUrl(double originLat, double originLng, double destLat, double destLng, String directionMode) {

        //connect coordinates
        StringBuilder urlString = new StringBuilder();
        urlString.append("https://maps.googleapis.com/maps/api/directions/json");
        //origin of route
        urlString.append("?origin=");
        // Double.toString gives, for example, 6.5 and 3.25 as "6.5" and "3.25", so this yields
        // origin=6.5,3.25.
        urlString.append(Double.toString(originLat));
        urlString.append(",");
        urlString.append(Double.toString(originLng));
        //destination of route
        urlString.append("&destination=");
        urlString.append(Double.toString(destLat));
        urlString.append(",");
        urlString.append(Double.toString(destLng));
        if(this.context!=null) {
            urlString.append("&key=" + AppUtils.getSimpleApiKey(this.context));
        }
        // alternatives=true lets the reply hold several routes, but both drawing methods read only
        // routes[0].
        urlString.append("&sensor=false" + "&mode=" + (directionMode==null ? "driving" : directionMode) + "&alternatives=true&language=" + language);

        return urlString.toString();
    }

    /**
     * The first entry becomes the origin, the last the destination, and the ones between the
     * pipe-separated waypoints: for A, B, C, D that is origin A, destination D, waypoints B|C.
     * Index 1 is read unconditionally, so at least two entries are needed. No language or
     * alternatives parameter is added.
     */
    public final String buildWaypointsUrl(ArrayList coords, String directionMode, boolean optimize) {
        StringBuilder urlString = new StringBuilder();

        urlString.append("https://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?origin=");// from

        urlString.append(((LatLng)coords.get(0)).latitude).append(',').append(((LatLng)coords.get(0)).longitude);

        urlString.append("&destination=");// to

        urlString.append(((LatLng)coords.get(coords.size()-1)).latitude).append(',').append(((LatLng)coords.get(coords.size()-1)).longitude);

        urlString.append("&waypoints=");

        // The prefix has to come before the first waypoint, so it is written ahead of it.
        if(optimize){
            urlString.append("optimize:true|");
        }

        urlString.append(((LatLng)coords.get(1)).latitude).append(',').append(((LatLng)coords.get(1)).longitude);

        // Starts at 2 because index 1 was written without a leading pipe, and stops before the
        // last index, which is the destination.
        for ( int i = 2; i< coords.size()-1 ; i++) {
            urlString.append('|').append(((LatLng)coords.get(i)).latitude).append(',').append(((LatLng)coords.get(i)).longitude);
        }

        if(this.context!=null) {
            urlString.append("&key=" + AppUtils.getSimpleApiKey(this.context));
        }

        urlString.append("&sensor=true" + "&mode=" + (directionMode==null ? "driving" : directionMode));

        return urlString.toString();
    }

    /**
     * Runs fetchResponse on a worker thread and passes the body to drawRoutePolylines on the UI
     * thread through onPostExecute.
     */
    public class RouteFetchTask extends AsyncTask<Void, Void, String> {
        public String url;
        public boolean drawMarkers;
        /**
         * Always false after the constructor; it must be set before execute for the first segment
         * to be drawn highlighted.
         */
        public boolean highlightFirst;

        public RouteFetchTask(String url, boolean drawMarkers){
            this.url = url;
            this.drawMarkers = drawMarkers;
            this.highlightFirst = false;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public String doInBackground(Void... params) {
           return fetchResponse();
        }

        @Override
        public void onPostExecute(String jsonResponse) {
           onRouteLoaded(jsonResponse);
        }

        public void onRouteLoaded(String jsonResponse){
            // A null body, which every failure in fetchResponse produces, draws nothing.
            super.onPostExecute(jsonResponse);

            //Drawing the route polylines on the map
            if (jsonResponse != null) {
                drawRoutePolylines(jsonResponse, drawMarkers, highlightFirst);
            }

        }

        /**
         * Returns the body text or null. If execute throws, response stays null, the body read
         * then throws, and the outer catch leaves the result null. A reply with an HTTP error
         * status still returns its body.
         */
        public String fetchResponse(Void... params){
            String responseString = null;
            try {
                String routesUrl = url;
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(routesUrl).build();

                Response response = null;
                try {
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    new StringBuilder().append("Route Exception1 : ").append(e.getMessage());
                }

                responseString = response.body().string();

            } catch(Exception e){
                e.printStackTrace();
                new StringBuilder().append("Route Exception2 : ").append(e.getMessage());
            }
            return responseString;
        }
    }

    /**
     * Draws routes[0]'s overview path as one two-point polyline per consecutive pair, so N points
     * give N-1 polylines. The status is not checked; a reply with no routes throws at
     * routes.getJSONObject(0), and any JSONException ends the method, keeping what was already
     * drawn.
     */
    public final void drawRoutePolylines(String jsonResponse, boolean showStepMarkers, boolean highlightFirst){
        try {
            // Extract all the initial data from Google's JSON response.
            JSONObject json = new JSONObject(jsonResponse);
            JSONArray routes = json.getJSONArray("routes");

            JSONObject rt = routes.getJSONObject(0);

            JSONObject overview_polyline = rt.getJSONObject("overview_polyline");
            String encoded_overview_polyline = overview_polyline.getString("points");
            List<LatLng> overview_polylines = decodePolyline(encoded_overview_polyline);

            for (int k = 0; k < overview_polylines.size() - 1; k++) {
                LatLng src = overview_polylines.get(k);
                LatLng dest = overview_polylines.get(k + 1);

                if(highlightFirst){
                    this.polyline = map.addPolyline(new PolylineOptions().add(new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude, dest.longitude)).width(8).color( this.polylineColor == 0 ? Color.GREEN : this.polylineColor).geodesic(true));
                    if(this.listener!=null){
                        this.listener.onRouteDrawn(polyline);
                    }
                    // Cleared so only segment 0 is highlighted; this changes the parameter only,
                    // not the task's field.
                    highlightFirst = false;
                } else {
                    map.addPolyline(new PolylineOptions().add(new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude, dest.longitude)).width(6).color( this.polylineColor == 0 ? Color.BLUE : this.polylineColor).geodesic(true));
                }
            }

            if(showStepMarkers){
                // Markers come from the first leg only, so with waypoints later legs get none.
                JSONArray steps = rt.getJSONArray("legs").getJSONObject(0).getJSONArray("steps");

                for (int i = 0; i < steps.length(); i++) {
                    RouteStep step = new RouteStep(steps.getJSONObject(i));
                    map.addMarker(new MarkerOptions().position(step.startLocation).title(step.distance).snippet(step.instructions).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                }
            }

        } catch (JSONException e) {
        }
    }


    /**
     * Decodes an encoded path string into a sequence of LatLngs.
     */
    public final List decodePolyline(String encodedPath) {

        int len = encodedPath.length();

        List path = new ArrayList();
        int index = 0;
        // Running totals in units of 0.00001 degrees; every decoded value is a delta added to
        // them, so the first point is absolute and later ones relative.
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int result = 0;
            int shift = 0;
            int b;
            do {
                // Each char minus 63 is a 6-bit group: the low 5 bits are data, stored least
                // significant first, and 0x20 means another group follows. For 'A' (65) b is 2, so
                // result is 2 and the loop stops.
                b = encodedPath.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit is the sign: an even result r gives r >> 1, an odd one ~(r >> 1).
            // Result 2 gives +1, result 1 gives ~0 = -1, each 0.00001 degrees.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedPath.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // For example a running lat of 3850000 becomes 38.5 degrees.
            LatLng position = new LatLng((lat / 100000.0), (lng / 100000.0));
            path.add(position);
        }
        return path;
    }

    /**
     * Fetches the route on a background thread and handles the response on the UI thread.
     */
    public final void fetchRouteAsync(final String url, final boolean showStepMarkers){

        // A plain thread does the blocking HTTP call, and parsing plus drawing are posted back to
        // the UI thread, where map calls must happen. A failed request reaches the listener as a
        // null route; a context that is not an Activity ends in the outer catch with no callback.
        Thread thread = new Thread(new Runnable(){
            public void run() {
                try {
                    String routesUrl = url;
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(routesUrl).build();

                    Response response = null;
                    String body = null;
                    try {
                        response = client.newCall(request).execute();
                        // Reading the body in the same try means a failed call leaves body null
                        // instead of throwing; string() reads the whole body.
                        body = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        new StringBuilder().append("Route Exception1 : ").append(e.getMessage());
                    }

                    // A final copy, since body is reassigned and so cannot be captured by the
                    // Runnable.
                    final String jsonResponse = body;

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {

                            // A failed request or an empty body tells the listener that no
                            // route came, as a non-OK status does.
                            if(!TextUtils.isEmpty(jsonResponse)){
                                processRouteResponse(jsonResponse, showStepMarkers);
                            } else if(listener != null){
                                listener.onRouteReady(null, null, null);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    new StringBuilder().append("Route Exception2 : ").append(e.getMessage());
                }

            }
        });
        thread.start();
    }

    /**
     * On status OK it reads routes[0], reports its first leg's duration and distance texts, and
     * draws the overview path as a single polyline. A path of fewer than two points draws nothing
     * and calls no listener. A JSONException, including a missing status, is caught, so the
     * listener is not called then.
     */
    public final void processRouteResponse(String jsonResponse, boolean showStepMarkers) {
        try {
            // Extract all the initial data from Google's JSON response.
            JSONObject json = new JSONObject(jsonResponse);
            String status = json.getString("status");

            if(status.equals("OK")) {

                JSONArray routes = json.getJSONArray("routes");

                JSONObject rt = routes.getJSONObject(0);
                JSONArray legs = rt.getJSONArray("legs");
                // The first leg; with waypoints, the texts reported cover this leg only.
                JSONObject steps = legs.getJSONObject(0);
                JSONObject duration = steps.getJSONObject("duration");
                String timeTaken = duration.getString("text");
                JSONObject distance = steps.getJSONObject("distance");
                String distanceCovered = distance.getString("text");

                JSONObject overview_polyline = rt.getJSONObject("overview_polyline");
                String encoded_overview_polyline = overview_polyline.getString("points");
                List<LatLng> overview_polylines = decodePolyline(encoded_overview_polyline);


                if (overview_polylines.size() > 1) {

                    // this.polyline holds the whole route. onRouteReady fires once per route.
                    Polyline p = this.polyline = map.addPolyline(new PolylineOptions().addAll(overview_polylines).width(8).color( this.polylineColor == 0 ? Color.GREEN : this.polylineColor).geodesic(true));

                    if(this.listener!=null){
                        this.listener.onRouteReady(p, distanceCovered, timeTaken);
                    }
                }

                if (showStepMarkers) {
                    JSONArray step = legs.getJSONObject(0).getJSONArray("steps");

                    for (int i = 0; i < step.length(); i++) {
                        RouteStep rStep = new RouteStep(step.getJSONObject(i));
                        map.addMarker(new MarkerOptions().position(rStep.startLocation).title(rStep.distance).snippet(rStep.instructions).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                    }
                }
            } else {

                // On a non-OK status the listener gets onRouteReady with a null route and a toast is shown.
                // The context must be non-null here.
                if(this.listener!=null){
                    this.listener.onRouteReady(null, null, null);
                }

                String msg = context.getString(R.string.msg_route_not_available);

                if(json.has("available_travel_modes")){
                    // The modes are added as the array's JSON text, brackets and quotes included.
                    msg = msg + " "+ context.getString(R.string.msg_available_travel_modes, json.getJSONArray("available_travel_modes").toString());
                }

                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public static class RouteStep{
        public LatLng startLocation;
        public String distance;
        public String instructions;

        /**
         * A JSONException stops reading: fields set before the failing key keep their values, and
         * the rest stay null.
         */
        public RouteStep(JSONObject steps){

            try {

                JSONObject duration = steps.getJSONObject("distance");
                this.distance = duration.getString("text") ;

                JSONObject position = steps.getJSONObject("start_location");
                this.startLocation = new LatLng(position.getDouble("lat"), position.getDouble("lng"));

                String instructions = steps.getString("html_instructions");

                try {
                    // fromHtml drops the markup, then URLDecoder decodes %XX escapes and turns
                    // each '+' into a space.
                    this.instructions = URLDecoder.decode(Html.fromHtml(instructions).toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
