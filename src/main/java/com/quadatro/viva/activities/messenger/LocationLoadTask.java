/*
 * Fetches a contact's location with a blocking Retrofit call, so it has to run off the main
 * thread, then hands control back to the profile activity's UI thread. A completed call, even one
 * with a failed or empty response, posts a LocationResultTask, and any exception posts a
 * LocationErrorTask. Both tasks carry this one so they can read the profile and the silent flag.
 */
package com.quadatro.viva.activities.messenger;

import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.model.ContactLocation;
import com.quadatro.viva.UserSession;

import retrofit2.Response;

import java.util.ArrayList;

/**
 * Runnable to load contact location
 */
public class LocationLoadTask implements Runnable {

    public final ContactProfileActivity profile;

    /**
     * When true, result and error handling skip the map screen, the alert and the toast.
     */
    public final boolean silent;

    public LocationLoadTask(ContactProfileActivity profile, boolean silent) {
        this.profile = profile;
        this.silent = silent;
    }

    @Override
    public void run() {
        try {
            Response<ArrayList<ContactLocation>> apiResponse =
                    ApiClient.createAppRetrofit(ContactProfileActivity.getAppContext(profile))
                            .create(ApiClient.ContactLocationApi.class)
                            .getContactLocation("YOUR_CLIENT_ID", "YOUR_API_SECRET", "CL", "" + ContactProfileActivity.getContact(profile).getId(), "" + UserSession.getUserId(ContactProfileActivity.getAppContext(profile)), "1").execute();
            ArrayList<ContactLocation> contactLocations = null;
            if (apiResponse.isSuccessful()) {
                contactLocations = apiResponse.body();
            }

            // Only the first entry is used, and with no entries the activity's previous latitude
            // and longitude stay as they were.
            if (contactLocations != null && contactLocations.size() > 0) {
                ContactProfileActivity.setLatitude(profile, contactLocations.get(0).CONTACT_LATITUDE);
                ContactProfileActivity.setLongitude(profile, contactLocations.get(0).CONTACT_LONGITUDE);
            }

            profile.runOnUiThread(new LocationResultTask(this));
        } catch (Exception e) {
            profile.runOnUiThread(new LocationErrorTask(this));
        }
    }
}
