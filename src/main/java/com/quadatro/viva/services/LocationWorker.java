/*
 * Background work that reads the last known device location and, when the rules allow, reports it
 * to the server with a country id. doWork checks location permission, then asks the fused provider
 * for the last location. Its success listener calls sendLocationIfNeeded, which queues a
 * SendLocationTask on the serial executor. The static lastSendTime is shared by two rate rules:
 * sendLocationIfNeeded passes any fix accurate to 50 m or any fix after 30 minutes, and the task
 * drops any send within 5 minutes of the last one. doWork reports success without waiting for the
 * location.
 */
package com.quadatro.viva.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.objects.LocationAddress;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocationWorker extends Worker {
    public Context context;
    public FusedLocationProviderClient locationClient;
    /**
     * Set after each sendLocation call, whatever it returned; it stays 0 until the first call in
     * this process.
     */
    public static long lastSendTime = 0;
    public static boolean isSending = false;

    public static class SendLocationTask extends AsyncTask<String, Void, Void> {
        public Context context;
        public Location location;

        public SendLocationTask(Context context, Location location) {
            this.context = context;
            this.location = location;
        }

        public static boolean isRateLimitOk() {
            // Example: if the last send was 4 minutes ago the task returns at once; at 5 minutes
            // or more it goes ahead.
            return lastSendTime == 0 || new Date().getTime() - lastSendTime >= TimeUnit.MINUTES.toMillis(5);
        }

        @Override
        public Void doInBackground(String... params) {
            if (!isRateLimitOk()) {
                return null;
            }
            boolean succeeded = false;
            String addition = "";
            isSending = true;
            try {
                if (QuadatroApplication.getInstance() != null) {
                    // Uses the application instance instead of the given context whenever one
                    // exists.
                    context = QuadatroApplication.getInstance();
                }

                // The share level is a string preference that defaults to "3"; a value of zero or
                // below turns sending off.
                String locationSetting = PreferenceManager.getDefaultSharedPreferences(context).getString("SHARE_LOCATION_LEVEL_ID", "3");
                if (Integer.parseInt(locationSetting) <= 0) {
                    isSending = false;
                    return null;
                }

                VivaAppManager manager = VivaAppManager.getInstance(context);

                ParsedResult err = new ParsedResult();

                // Reverse-geocodes the coordinates; with a null address nothing is sent and
                // lastSendTime is left unchanged, so a later fix can try again.
                LocationAddress address = LocationAddress.fromCoordinates(context, location.getLatitude(), location.getLongitude());
                if (address != null) {
                    String countryIso = address.getCountryCode();
                    int countryId = AppUtils.getCountryIdByCode(context, countryIso);
                    boolean isVpnUsed = AppUtils.isVpnActive();

                    addition += " IsoCode " + countryIso;

                    // Sends only when the ISO code maps to a positive country id and no VPN is
                    // active.
                    if (countryId > 0 && !isVpnUsed) {
                        addition += " countryID " + countryId;
                        addition += " Accuracy " + location.getAccuracy();


                        // Locale.ENGLISH keeps a dot as the decimal separator; %f writes six
                        // decimals.
                        succeeded = manager.sendLocation(
                                String.format(Locale.ENGLISH, "%f", location.getLatitude()),
                                String.format(Locale.ENGLISH, "%f", location.getLongitude()),
                                countryId,
                                err
                        );

                        // The country id and the send time are stored even when sendLocation
                        // returns false.
                        UserSession.getInstance(context).setCountryId(countryId);
                        lastSendTime = new Date().getTime();
                    }
                }

                new StringBuilder().append(" sent ").append(succeeded).append(addition);
            } catch (Exception e) {
                e.printStackTrace();
            }

            isSending = false;

            return null;
        }

    }

    public LocationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;

        this.locationClient = LocationServices.getFusedLocationProviderClient(this.context);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        boolean canRequestLocation = ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Background location permission is required only on Android Q and later, and only while
        // the app is not in the foreground.
        if (canRequestLocation && !AppUtils.isAppInForeground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            canRequestLocation = ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        if (!canRequestLocation) {
            // Missing permission is not a failure: the work reports success, so it is not retried.
            return ListenableWorker.Result.success();
        }

        // The listener runs later, after doWork has returned; a null location is passed on and
        // filtered out in sendLocationIfNeeded.
        this.locationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    this.sendLocationIfNeeded(location);
                });

        return ListenableWorker.Result.success();
    }

    public final void sendLocationIfNeeded(Location location) {
        boolean needLocationRefresh = location != null;
        if (needLocationRefresh) {
            // Example: a fix accurate to 80 m passes only after 30 minutes since the last send;
            // one accurate to 40 m passes here at any time, but SendLocationTask still drops it
            // within 5 minutes.
            needLocationRefresh = lastSendTime == 0 ||
                    new Date().getTime() - lastSendTime >= TimeUnit.MINUTES.toMillis(30) ||
                    location.getAccuracy() <= 50;
        }

        if (needLocationRefresh) {
            // The serial executor runs queued tasks one at a time, so two tasks never read and
            // update lastSendTime together.
            new SendLocationTask(this.context, location)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        }

    }
}
