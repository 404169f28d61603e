package com.quadatro.viva.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quadatro.viva.QuadatroApplication;

import com.quadatro.viva.UserSession;


import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.objects.LocationAddress;

import java.util.Date;
import java.util.Locale;

/**
 * Collects device locations and hands them to SendLocationTask, which sends at most one every five
 * minutes. The static lastSendTime and isSending are shared by every instance and every task.
 */
public class LocationJobService extends JobService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public LocationRequest locationRequest;
    public static boolean isSending;
    /**
     * Epoch milliseconds of the last send attempt. Zero means nothing has been sent yet, and that
     * lets the first fix through every check.
     */
    public static long lastSendTime;


    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback  locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult.getLastLocation() != null) {
                Location location = locationResult.getLastLocation();
                String toSend ="";
                toSend += "mLocationCallback Location Accuracy "+location.getAccuracy();

                // Forwards the fix when nothing has been sent yet, when the last send is over
                // 3,600,000 ms (one hour) old, or when the fix is within 50 metres. The task still
                // drops anything inside its five-minute window.
                if(lastSendTime==0||(new Date().getTime()-lastSendTime)>3600000||location.getAccuracy()<= 50) {
                    new SendLocationTask(LocationJobService.this, location).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        };
    };
    public GoogleApiClient apiClient; //Provides the entry point to Google Play services

    @Override
    public boolean onStartJob(final JobParameters params) {
        boolean jobRunning = true;

        // Stops early only when neither the fine nor the coarse result equals PERMISSION_GRANTED,
        // so one grant is enough to go on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            jobFinished(params, false);
            return false;
        }

        locate();

        // Built once and reused. Both 300000 values are five minutes, the same as the send
        // throttle in SendLocationTask.
        if(locationRequest==null) {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationRequest.setInterval(300000);
            locationRequest.setFastestInterval(300000);
            locationRequest.setSmallestDisplacement(15);
        }

        // Runs 30,000 ms (30 s) later on the thread that called this method. A Handler built with
        // no looper argument needs that thread to have one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                jobFinished(params, false);
            }
        }, 30000);


        return jobRunning;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        return false;
    }

    /**
     * Static, so it holds no implicit reference to the service. Every caller uses SERIAL_EXECUTOR,
     * so tasks run one after another and each sees the lastSendTime the previous one wrote.
     */
    public static class SendLocationTask extends AsyncTask<String, Void, Void> {
        public Location location;
        public Context context;


        public SendLocationTask(Context context, Location location) {
            this.context = context;
            this.location = location;
        }

        // Do the long-running work in here
        public Void doInBackground(String... params) {

            // Anything within 300,000 ms (five minutes) of the last send is dropped, whatever its
            // accuracy.
            if(lastSendTime!=0 && (new Date().getTime()-lastSendTime)<300000) //Only try sending every 5 min
                return null;

            isSending=true;
            try {
                if(QuadatroApplication.getInstance() !=null)
                    context= QuadatroApplication.getInstance();
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

                // The level is stored as a string and defaults to "3". Zero or below turns sharing
                // off. A non-numeric value throws NumberFormatException, which the catch below
                // absorbs.
                int shareMaxLevel = Integer.parseInt(sharedPrefs.getString("SHARE_LOCATION_LEVEL_ID", "3"));
                if(shareMaxLevel<=0)
                    return null;

                VivaAppManager _sender = VivaAppManager.getInstance(context);
                ParsedResult notification = new ParsedResult();
                String log="";
                boolean success=false;

                LocationAddress placemark = LocationAddress.fromCoordinates(context,location.getLatitude(),location.getLongitude());
                if(placemark !=null) {
                    String isoCode = placemark.getCountryCode();
                    log += " IsoCode "+isoCode;
                    int countryID = AppUtils.getCountryIdByCode(context, isoCode);
                    boolean suscriptionStatus = AppUtils.isVpnActive();

                    // Sends only for a known country (id above 0) and only when
                    // no VPN is active.
                    if (countryID > 0 && !suscriptionStatus) {
                        log += " countryID "+countryID;
                        log += " Accuracy "+location.getAccuracy();
                        // Locale.ENGLISH keeps the decimal point as a dot, and %f gives six
                        // decimals, e.g. 40.416775.
                        success = _sender.sendLocation(String.format(Locale.ENGLISH, "%f", location.getLatitude()), String.format(Locale.ENGLISH, "%f", location.getLongitude()), countryID, notification);

                        UserSession.getInstance(context).setCountryId(countryID);
                        // Stamped even when sendLocation returns false, so a failed attempt still
                        // starts the five-minute wait.
                        lastSendTime = new Date().getTime();
                    }
                }
                String result = " sent "+success+log;

            } catch (Exception e) {
                e.printStackTrace();
            }

            isSending=false;


            return null;
        }
    }






    @SuppressLint("MissingPermission")
    public final void requestLastLocation() {

        if(fusedLocationClient!=null)
            fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        String toSend ="";
                        toSend += "getLastLocation Location Accuracy "+location.getAccuracy();

                        // The last known location skips the one-hour rule. It passes only as the
                        // very first send or when it is within 50 metres.
                        if(lastSendTime==0||location.getAccuracy()<= 50) {
                            new SendLocationTask(LocationJobService.this, location).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }
                    }
                }
            });
    }

    /**
     * The first call only builds the client. Later calls branch on apiClient.isConnected().
     */
    public final void locate() {

        if (apiClient == null) {
            buildApiClient();
        }else if (apiClient.isConnected()) {
            requestLastLocation();
        }else {
            apiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Either location permission is enough. Any exception is printed and swallowed so this
            // callback never throws.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());

        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        String toSend ="";
        toSend += "onLocationChanged Location Accuracy "+location.getAccuracy();
        // Skipped while a task is mid-send. Otherwise it applies the same gates as
        // locationCallback.
        if(!isSending) {
            if(lastSendTime==0 || (new Date().getTime()-lastSendTime)>3600000 || location.getAccuracy()<= 50) {
                new SendLocationTask(this, location).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public synchronized void buildApiClient() {
        GoogleApiClient.Builder builder=new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
        builder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();
        apiClient.connect();

        // fusedLocationClient is set only here, so requestLastLocation does nothing until the
        // client has been built.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }


}
