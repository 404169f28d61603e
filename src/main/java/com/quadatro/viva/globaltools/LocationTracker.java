/*
 * Obtains the device location through the Google Play services fused provider and passes each fix
 * to the LocationCallback2 given to start. start stores the callback and, when fine or coarse
 * permission is held, calls initialize, which creates both clients and a high-accuracy request and
 * then checks the device location settings. Updates are requested on the main looper only after
 * that settings check succeeds. The locationCallback field then forwards the received locations
 * and removes updates, so listening stops after the first delivered batch. Failures along the way
 * are caught and not rethrown, so the caller simply receives no location.
 */
package com.quadatro.viva.globaltools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

import androidx.core.content.ContextCompat;

public class LocationTracker {

    /**
     * Built by initialize and shared by the settings check and the update request, so both
     * describe the same 50-second high-accuracy needs; it stays null until initialize runs.
     */
    public LocationRequest locationRequest;

    //entry point for the fused location API
    public FusedLocationProviderClient fusedClient;
    /**
     * Used to check whether the device settings satisfy locationRequest before any updates are
     * requested.
     */
    public SettingsClient settingsClient;
    public final Context context;
    /**
     * Set by start before the permission check, so it is kept even when start returns early.
     */
    public LocationCallback2 callback;

    public LocationTracker(Context context) {
        this.context = context;
    }

    public void start(LocationCallback2 callback) {
        this.callback = callback;
        // Continues if either permission is granted. Only when both fine and coarse are denied
        // does it return, leaving the clients null so the callback is never fired.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return;
        }

        initialize();
    }

    /**
     * Can be called directly without start, in which case callback may be null; locationCallback
     * checks for that, and permission is checked again before updates are requested.
     */
    public final void initialize() {
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        settingsClient = LocationServices.getSettingsClient(context);

        // The interval is in milliseconds: 1000 * 50 gives 50000, one fix about every 50 seconds,
        // though updates are removed once the first batch arrives.
        locationRequest = new LocationRequest();

        //amount of time between location checks
        locationRequest.setInterval(1000 * 50);
        //highest accuracy
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        //checks the location settings in the user's device
        checkSettingsAndRequestUpdates();
    }

    /**
     * Created with the object, before initialize runs. The same instance is passed to
     * requestLocationUpdates and removeLocationUpdates, since removal matches on this instance.
     */
    public LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {

            if (locationResult != null) {

                List<Location> list = locationResult.getLocations();
                if (!list.isEmpty()) {
                    // Each location in the batch goes to callback, and removal is requested after
                    // each one. A batch of three locations gives three callback calls and three
                    // removal requests.
                    for (Location location : list) {

                        //hands the location over to the callback, then stops further updates
                        if (location != null && callback != null)
                            callback.onLocationReceived(location);

                        removeLocationUpdates();
                    }
                }
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {

            if (locationAvailability != null) {

                boolean isLocationAvailable = locationAvailability.isLocationAvailable();
                new StringBuilder().append("onLocationAvailability isLocationAvailable:").append(isLocationAvailable);
            }

        }
    };

    /*Stops getting locations */
    public final void removeLocationUpdates() {

        // If this is called before initialize, fusedClient is null and the resulting
        // NullPointerException is caught here.
        try {

            Task<Void> task = fusedClient.removeLocationUpdates(locationCallback);
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                public void handleVoidSuccess(Void aVoid) {
                    //location updates stopped
                }

                @Override
                public void onSuccess(Void o) {
                    handleVoidSuccess(o);
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    new StringBuilder().append("removeLocationUpdatesWithCallback onFailure:").append(e.getMessage());
                }
            });

        } catch (Exception e) {
            new StringBuilder().append("removeLocationUpdatesWithCallback exception:").append(e.getMessage());
        }
    }

    /*Checks the location settings */
    public final void checkSettingsAndRequestUpdates() {

        // If this is called before initialize, settingsClient is null and the
        // checkLocationSettings call throws; this catch absorbs that.
        try {
            // it adds the request to a LocationSettingsRequest builder
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            LocationSettingsRequest locationSettingsRequest = builder.build();

            //the task does not return an object such as Location, this object will be received at onLocationResult()
            Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);

            // once the settings satisfy the locationRequest, location updates are requested
            OnSuccessListener<LocationSettingsResponse> onSuccessListener = new OnSuccessListener<LocationSettingsResponse>() {

                public void handleSettingsSuccess(LocationSettingsResponse locationSettingsResponse) {

                    // Checked again because this runs asynchronously after the settings task, and
                    // permission may have changed since start. If both permissions are denied, no
                    // updates are requested.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return;
                    }
                    // Passing the main looper makes onLocationResult and onLocationAvailability
                    // run on the main thread.
                    Task<Void> taskRequestLocationUpdates = fusedClient.requestLocationUpdates(locationRequest,
                            locationCallback, Looper.getMainLooper());

                    taskRequestLocationUpdates.addOnSuccessListener(new OnSuccessListener<Void>() {
                        public void handleVoidSuccess(Void aVoid) {
                            //Location updates started
                        }

                        @Override
                        public void onSuccess(Void o) {
                            handleVoidSuccess(o);
                        }
                    });

                    taskRequestLocationUpdates.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            new StringBuilder().append("requestLocationUpdatesWithCallback onFailure:")
                                    .append(e.getMessage());
                        }
                    });
                }

                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    handleSettingsSuccess(locationSettingsResponse);
                }
            };

            task.addOnSuccessListener(onSuccessListener);

            // When the settings do not satisfy locationRequest, no updates are requested and
            // callback never receives a location.
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    new StringBuilder().append("checkLocationSetting onFailure:").append(e.getMessage());

                    if (e instanceof ApiException) {
                        ((ApiException) e).getStatusCode();
                    }
                }

            });
        } catch (Exception e) {
            new StringBuilder().append("requestLocationUpdatesWithCallback exception:").append(e.getMessage());
        }
    }
}
