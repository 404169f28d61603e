/*
 * Reverse-geocodes a latitude and longitude into country, country code, city, district and street,
 * and carries the result between Android components as a Parcelable. fromCoordinates tries the
 * platform Geocoder first and falls back to the Google Geocoding web service. fromGoogleApi
 * queries only the web service and applies stricter rules before returning. Both return null when
 * nothing usable is found. Fields may still be empty or null, because the setters accept whatever
 * the source gives.
 */
package com.quadatro.viva.objects;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quadatro.viva.globaltools.AppUtils;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import streams.StreamUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationAddress implements Parcelable {
    /**
     * Country, city, code and district start as empty strings, while street starts null; the
     * Geocoder path of fromCoordinates never sets street.
     */
    public String country = "";
    public String city = "";
    public String countryCode = "";
    public String district = "";
    public String street;

    public LocationAddress(){}
    /**
     * Reads the five strings in the order writeToParcel writes them; changing one order without
     * the other shifts every field.
     */
    public LocationAddress(Parcel parcel) {
        country = parcel.readString();
        city = parcel.readString();
        countryCode = parcel.readString();
        district = parcel.readString();
        street = parcel.readString();
    }

    /**
     * Returns the Geocoder result if there is one, else the web service result, else null. Both
     * steps block. The fallback does network I/O, which Android rejects on the main thread; that
     * exception is caught below and ends in null.
     */
    public static LocationAddress fromCoordinates(Context context, double latitude, double longitude) {

        // First try to obtain the address from coordinates (android built-in)
        try {

            Geocoder geocoder = new Geocoder(context, Locale.US);
            List<Address> addresses;
            addresses = geocoder.getFromLocation(latitude, longitude, 1);

            // A null or empty list is turned into an exception, so the catch below moves on to the
            // web service.
            if (addresses == null || addresses.size() <= 0)
                throw new Exception("addresses null");

            android.location.Address address = addresses.get(0);

            // A null first address returns null directly, without trying the web service.
            if (address != null) {
                LocationAddress myAddress = new LocationAddress();

                myAddress.setCountry(address.getCountryName());
                myAddress.setCity(address.getSubAdminArea());
                // Example: with the sub-admin area empty and the admin area set, city takes the
                // admin area. With both empty, city keeps whatever getSubAdminArea returned,
                // possibly null.
                if (TextUtils.isEmpty(address.getSubAdminArea()) && !TextUtils.isEmpty(address.getAdminArea()))
                    myAddress.setCity(address.getAdminArea());
                myAddress.setDistrict(address.getFeatureName());

                if (!TextUtils.isEmpty(address.getCountryCode())) {
                    myAddress.setCountryCode(address.getCountryCode().trim());
                }

                return myAddress;
            }

            return null;

        } catch (Exception e) {
            // Try with google api
        }

        // The coordinates are appended with Java's default double formatting. The key from
        // AppUtils.getSimpleApiKey is sent as a query parameter.
        String uri = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&sensor=false&key="+AppUtils.getSimpleApiKey(context);
        try {
            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only connecting is limited to 10 seconds; reading the body uses the connection's
            // default read timeout.
            conn.setConnectTimeout(10000);
            // Any status other than 200 skips parsing, and the method returns null.
            if (conn.getResponseCode() == 200) {
                // convert http response to json string
                String json = StreamUtils.readText(new InputStreamReader(conn.getInputStream()));
                // The body must be a JSON object with a "results" array; otherwise the exception
                // is caught below and null is returned.
                JSONArray addressArr = ((JSONArray) new JSONObject(json).get("results"));

                LocationAddress myAddress = new LocationAddress();

                for (int i = 0; i < addressArr.length(); i++) {

                    JSONObject detail = addressArr.getJSONObject(i);

                    JSONArray components;
                    if (detail.has("address_components")) {
                        components = detail.getJSONArray("address_components");
                    } else {
                        continue;
                    }
                    for (int k = 0; k < components.length(); k++) {

                        JSONObject component = components.getJSONObject(k);

                        JSONArray types;
                        if (component.has("types")) {
                            types = component.getJSONArray("types");
                        } else {
                            continue;
                        }

                        // These markers reset for every component, so they only stop repeats among
                        // one component's own types. A later component with the same type
                        // overwrites the earlier value.
                        String gotCountry = null;
                        String gotCity = null;
                        String gotDistrict = null;
                        String gotStreet = null;
                        for (int l = 0; l < types.length(); l++) {
                            // One "country" component fills both fields: long_name becomes the
                            // country and short_name the country code.
                            if ("country".equals(types.getString(l))) {
                                if (gotCountry == null) {
                                    if (component.has("long_name")) {
                                        gotCountry = component.getString("long_name");
                                        myAddress.setCountry(component.getString("long_name"));
                                    }
                                    if (component.has("short_name")) {
                                        gotCountry = component.getString("short_name");
                                        myAddress.setCountryCode(component.getString("short_name"));
                                    }
                                }
                            }
                            if ("administrative_area_level_2".equals(types.getString(l))) {
                                if (gotCity == null && component.has("long_name")) {
                                    gotCity = component.getString("long_name");
                                    myAddress.setCity(component.getString("long_name"));
                                }
                            }
                            if ("administrative_area_level_3".equals(types.getString(l))) {
                                if (gotDistrict == null && component.has("long_name")) {
                                    gotDistrict = component.getString("long_name");
                                    myAddress.setDistrict(component.getString("long_name"));
                                }
                            }
                            if ("route".equals(types.getString(l))) {
                                if (gotStreet == null && component.has("long_name")) {
                                    gotStreet = component.getString("long_name");
                                    myAddress.setStreet(component.getString("long_name"));
                                }
                            }
                        }

                        // Checked after every component, so the search stops at the first
                        // component that gives a country code. City, district and street hold only
                        // values from components seen before that point. Example: components in
                        // the order route, level 2, country give all three fields. If country
                        // comes first, city stays empty and street null.
                        if (!TextUtils.isEmpty(myAddress.getCountryCode())) {
                            return myAddress;
                        }
                    }
                }
            }

            // Reached when the status was not 200 or no component gave a country code; the return
            // above skips it.
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike fromCoordinates, it reads every result and component before deciding. It returns an
     * address only when it has both a country code and a city.
     */
    public static LocationAddress fromGoogleApi(Context context, double latitude, double longitude) {

        String uri = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&sensor=false&key="+AppUtils.getSimpleApiKey(context);
        try {
            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            if (conn.getResponseCode() == 200) {
                // convert http response to json string
                String json = StreamUtils.readText(new InputStreamReader(conn.getInputStream()));
                JSONArray addressArr = ((JSONArray) new JSONObject(json).get("results"));

                LocationAddress myAddress = new LocationAddress();
                // Declared outside the loops, so it keeps the first level-1 name found across all
                // results, while the other fields are overwritten by later components.
                String adminAreaLevel1 = null;

                for (int i = 0; i < addressArr.length(); i++) {

                    JSONObject detail = addressArr.getJSONObject(i);

                    if (!detail.has("address_components")) continue;
                    JSONArray components = detail.getJSONArray("address_components");

                    for (int k = 0; k < components.length(); k++) {

                        JSONObject component = components.getJSONObject(k);

                        if (!component.has("types")) continue;
                        JSONArray types = component.getJSONArray("types");

                        // As in fromCoordinates these reset per component. Because every result is
                        // scanned, the last matching component wins for country, city, district
                        // and street.
                        String gotCountry = null;
                        String gotCity = null;
                        String gotDistrict = null;
                        String gotStreet = null;

                        for (int l = 0; l < types.length(); l++) {
                            if ("country".equals(types.getString(l))) {
                                if (gotCountry == null) {
                                    if (component.has("long_name")) {
                                        gotCountry = component.getString("long_name");
                                        myAddress.setCountry(component.getString("long_name"));
                                    }
                                    if (component.has("short_name")) {
                                        gotCountry = component.getString("short_name");
                                        myAddress.setCountryCode(component.getString("short_name"));
                                    }
                                }
                            }
                            if ("administrative_area_level_2".equals(types.getString(l))) {
                                if (gotCity == null && component.has("long_name")) {
                                    gotCity = component.getString("long_name");
                                    myAddress.setCity(component.getString("long_name"));
                                }
                            }
                            if ("administrative_area_level_1".equals(types.getString(l))) {
                                if (adminAreaLevel1 == null && component.has("long_name")) {
                                    adminAreaLevel1 = component.getString("long_name");
                                }
                            }
                            if ("administrative_area_level_3".equals(types.getString(l))) {
                                if (gotDistrict == null && component.has("long_name")) {
                                    gotDistrict = component.getString("long_name");
                                    myAddress.setDistrict(component.getString("long_name"));
                                }
                            }
                            if ("route".equals(types.getString(l))) {
                                if (gotStreet == null && component.has("long_name")) {
                                    gotStreet = component.getString("long_name");
                                    myAddress.setStreet(component.getString("long_name"));
                                }
                            }

                        }
                    }
                }

                // Example: results with a level-1 area but no level-2 area end with city set to
                // the level-1 name. A level-2 name, when present, takes priority.
                if (!TextUtils.isEmpty(adminAreaLevel1) && TextUtils.isEmpty(myAddress.getCity())) {
                    myAddress.setCity(adminAreaLevel1);
                }

                // Returns null when either is still empty, for example when a response has a
                // country but no level-1 or level-2 area.
                if (!TextUtils.isEmpty(myAddress.getCountryCode()) && !TextUtils.isEmpty(myAddress.getCity())) {
                    return myAddress;
                }

            }
        } catch (Exception e) {
            // JSON errors, I/O errors and responses of the wrong shape all end here, and the
            // method returns null.
            e.printStackTrace();
        }

        return null;
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getStreet() {
        return street;
    }

    /**
     * Setters accept null, so the Geocoder path can store null in place of the empty-string
     * defaults.
     */
    public void setDistrict(String district) {
        this.district = district;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here defines the parcel layout that the Parcel constructor reads back.
        parcel.writeString(country);
        parcel.writeString(city);
        parcel.writeString(countryCode);
        parcel.writeString(district);
        parcel.writeString(street);
    }

    /**
     * Used by Android to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<LocationAddress> CREATOR = new Creator<LocationAddress>() {
        public LocationAddress createFromParcel(Parcel parcel) {
            return new LocationAddress(parcel);
        }

        public LocationAddress[] newArray(int size) {
            return new LocationAddress[size];
        }
    };
}
