/*
 * Keeps a socket.io connection to the "/track" namespace of the application's quaternary domain,
 * sends this device's fused-location fixes to it as "checkIn" events, and hands other contacts'
 * positions to a single TrackingListener. Session state lives in the UserSession tracking map,
 * which maps a contact id to a Tracking entry with send and receive tokens. pruneExpiredTokens
 * rebuilds hasActiveSessions from that map, and updateTrackingState then either connects or shuts
 * the service down. onStartCommand has to run before connect can request location updates, because
 * it creates the location client and request. The service stops through shutdown, which is reached
 * from several places: the IdleChecker, the finally block in connect, the stop acks from the
 * server, and the stop-notification broadcast.
 */
package com.quadatro.viva.services;

import android.app.Service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.MainHandler;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.model.Tracking;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Clients bind through LocalBinder to call methods directly, and startServiceCompat starts it. Of
 * the GoogleApiClient callbacks it implements, onConnected only checks permissions and
 * onConnectionSuspended is empty.
 */
public class TrackingService extends Service implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Points at the same object as trackSocket once connect has run, because connect assigns
     * whatever createTrackSocket returns.
     */
    public Socket socket = null;

    /**
     * Stored as a string and parsed with Long.parseLong by retryStartTracking, so a value that is
     * not numeric makes the retry fail inside its own catch block.
     */
    public String activeFollowerId;
    /**
     * Sent again together with activeFollowerId by retryStartTracking after each connect while
     * receiving is true.
     */
    public String activeToken;
    /**
     * Set to true only when the server answers startTracking with the valid-token event. It is
     * cleared by the expired, invalid, cancelled and rejected handlers and by stopAllTracking.
     * Together with hasActiveSessions it decides whether the service stays alive.
     */
    public boolean receiving = false;
    /**
     * Set for a duplex session, where this device shares its own location back to the follower
     * it receives from.
     */
    public boolean duplex = false;
    /**
     * Written as 1 by onStartCommand, by pruneExpiredTokens when it finds a live send token, and
     * on socket connect. It is written as 0 on each successful check-in.
     */
    private int connectionState = 0;
    private Context context;

    /**
     * Both stay at -1 until the first check-in. After that they hold the last coordinates sent to
     * the server.
     */
    private double latitude = -1, longitude = -1;
    /**
     * Updated for every fix in each location batch, so after a batch it holds the batch's last
     * non-null fix.
     */
    public Location lastLocation = null;

    /**
     * The field is static while getIdleChecker is synchronized on the instance. onDestroy cancels
     * it and sets it to null, so the next service instance builds a new checker bound to itself.
     */
    private static IdleChecker idleChecker;
    /**
     * Means at least one send token has status 2, a non-empty value and a future expiry, as
     * recomputed by pruneExpiredTokens. startSharing sets it directly and stopAllTracking clears
     * it.
     */
    private boolean hasActiveSessions = false;
    /**
     * Starts as true so that the first connectivity broadcast after the receiver is registered is
     * dropped. Only later connectivity changes trigger a reconnect.
     */
    private boolean autoReconnect = true;

    /**
     * Starts in the foreground on API 26 and above, where onStartCommand handles the
     * start-foreground action. Older versions use a deferred plain start.
     */
    public static void startServiceCompat(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppUtils.startForegroundService(context, TrackingService.class);
        } else {
            AppUtils.startServiceDeferred(context, TrackingService.class);
        }
    }

    /**
     * Only one listener is held at a time. The remote-location and token callbacks come from
     * socket event listeners, so implementations should not assume they run on the main thread.
     */
    public interface TrackingListener {
        void onTokenInvalid(long contactId);
        void onTokenRevoked(long contactId);
        /**
         * live is false for the position returned in the startTracking answer and true for each
         * pushed "newLocation" event.
         */
        void onRemoteLocation(long contactId, LatLng location, boolean live);
        void onLocationChanged(Location location);
    }

    /**
     * The value is multiplied by 800 when it is used, not by 1000. So 10 gives an interval of 8000
     * ms, not 10 s.
     */
    private final int locationIntervalSeconds = 10;
    /**
     * Created in the constructor. The same object must be passed to both requestLocationUpdates
     * and removeLocationUpdates so that a request can later be removed.
     */
    LocationCallback locationCallback;
    /**
     * Built in onStartCommand only when Play Services reports SUCCESS. Otherwise it stays null,
     * together with locationClient.
     */
    private LocationRequest locationRequest;
    private FusedLocationProviderClient locationClient;

    private final int reconnectWindow = 10;
    private final int minimumAccuracy = 1;

    // Events answered by the server to "startTracking"
    private final String tokenValidEvent = "trackingTokenValid";
    private final String tokenExpiredEvent = "trackingTokenExpired";
    private final String tokenInvalidEvent = "invalidTrackingToken";

    /**
     * Set by a bound client through the LocalBinder. It may be null, and every call site checks
     * for that.
     */
    public TrackingListener listener;

    /**
     * Sends a local broadcast on the broadcast_action action with message_type 48. It is used when
     * a send session is active but the device's location setting is off, either on a provider
     * change or after a prune.
     */
    private void broadcastStatus() {
        Intent intent = new Intent(getString(R.string.broadcast_action));
        Bundle bundle = new Bundle();
        bundle.putInt("message_type", 48);

        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Uses id 19, the same id passed to startForeground. So this call, startForeground and
     * cancelNotification all act on one notification.
     */
    public static void showNotification(Notification notification) {
        NotificationManager notificationManager = (NotificationManager) QuadatroApplication.getInstance()
                .getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(19, notification);
        }
    }

    public static void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) QuadatroApplication.getInstance()
                .getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(19);
        }
    }

    /**
     * The stop action sends a broadcast limited to this package, and stateReceiver handles it by
     * stopping all tracking and shutting down. Request code 0 with FLAG_UPDATE_CURRENT reuses one
     * PendingIntent across rebuilds.
     */
    private Notification buildNotification(String info) {
        CharSequence text = getText(R.string.app_name);
        CharSequence info_ = info;

        Intent stopIntent = new Intent("com.quadatro.viva.TRACKING_STOP_TRACK").setPackage(getPackageName());
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, stopIntent, AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        final Notification.Action stopNotification =
                new Notification.Action.Builder(
                        0, getString(R.string.menu_stop_track), contentIntent)
                        .build();

        // setChannelId needs API 26 or above. Both callers build the notification only inside API
        // 26 checks, and the channel id matches the one created in createNotificationChannel.
        Notification notification = new Notification.Builder(this)
                .setChannelId("tracking_channel")
                .setContentTitle(text)
                .setContentText(info_)
                .setSmallIcon(R.drawable.ic_notify)
                .addAction(stopNotification)
                .build();

        return notification;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Without fine-location access it returns at once. Otherwise it only reads permission
        // results and discards them, so nothing is registered from here.
        if (!AppPermissions.canAccessFineLocation(this)) {
            return;
        }

        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } catch (Exception ex) {

        }


    }

    @Override
    public void onConnectionSuspended(int cause) {
    }


    /**
     * Every bind returns this one binder, so all bound clients reach the same service instance.
     */
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public TrackingService getService() {
            return TrackingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A main-thread watchdog. While either session flag is set it reposts itself every intervalMs.
     * Once both are false it calls shutdown, which also cancels the checker.
     */
    private final class IdleChecker implements Runnable {
        /**
         * volatile because schedule writes this field and run reads it, and the two may be called
         * from different threads.
         */
        volatile int intervalMs = 8000;

        void cancel() {
            MainHandler.getHandler().removeCallbacks(this);
        }

        void reschedule() {
            schedule(intervalMs);
        }

        /**
         * Removes any pending run first, so only one run is ever queued. The delay has a floor of
         * 1000 ms: schedule(500) waits 1000 ms, while schedule(8000) waits 8000 ms.
         */
        void schedule(int time) {
            MainHandler.getHandler().removeCallbacks(this);

            intervalMs = Math.max(time, 1 * 1000);
            MainHandler.getHandler().postDelayed(this, intervalMs);
        }

        @Override
        public void run() {

            // The same flags that the connect finally block and updateTrackingState test, so all
            // three places agree on when the service is idle.
            if (!hasActiveSessions && !receiving) {
                shutdown();
            } else {
                MainHandler.getHandler().postDelayed(this, intervalMs);
            }
        }
    }

    /**
     * Creates the checker lazily. After onDestroy has cleared the static field, the next call
     * builds a new checker tied to the current instance.
     */
    private synchronized IdleChecker getIdleChecker() {
        if (idleChecker == null) {
            idleChecker = new IdleChecker();
        }

        return idleChecker;
    }


    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;

            switch (intent.getAction()) {
                // Any later connectivity change forces a new socket with connect(true), but only
                // while a send session is active. Errors are swallowed so the receiver never
                // throws.
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    if (autoReconnect) {
                        autoReconnect = false;
                        return;
                    }

                    try {
                        if (hasActiveSessions) {
                            connect(true);

                        }
                    } catch (Exception e) {
                    }
                }
                break;

                // Reacts only while sharing. If location was turned off it broadcasts the status,
                // and if it was turned on it requests updates again, which only takes effect on
                // the main thread.
                case LocationManager.PROVIDERS_CHANGED_ACTION: {
                    if (hasActiveSessions) {
                        boolean gpsEnabled = NotificationHelper.isLocationEnabled(getContext(TrackingService.this));


                        if (!gpsEnabled) {
                            // notify user
                            broadcastStatus();
                        } else {
                            requestLocationUpdates();
                        }

                    }
                }
                break;

                // Sent by the notification's stop action. stopAllTracking first emits the stop
                // events for every contact, and then shutdown stops the service.
                case "com.quadatro.viva.TRACKING_STOP_TRACK": {
                    stopAllTracking();
                    shutdown();

                }
                break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // The same three actions are handled in stateReceiver. The stop action has to be listed
        // here for the notification button to work.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction("com.quadatro.viva.TRACKING_STOP_TRACK");

        AppUtils.registerReceiverCompat(this, stateReceiver, filter, false);

        // Runs in onCreate so that the channel exists before onStartCommand or setBackgroundMode
        // can post a notification to it.
        createNotificationChannel();
    }

    @Override
    public void onDestroy() {
        // Cancels the idle checker and sets it to null first, so that a queued run cannot call
        // shutdown on a destroyed instance.
        try {
            if (idleChecker != null) {
                idleChecker.cancel();
                idleChecker = null;
            }

            try {
                unregisterReceiver(stateReceiver);
            } catch (Exception ex) {
            }

            if (socket != null) {
                // off() removes every listener before disconnect(). Without it, the disconnect
                // handler would schedule updateTrackingState on this dying instance 5 s later.
                socket.off();
                socket.disconnect();
            }

            stopLocationUpdates();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Returns null below API 26 or when there is no NotificationManager. Calling it again with an
     * existing id does not create a second channel. IMPORTANCE_LOW together with a null sound and
     * no vibration keeps the ongoing notification silent.
     */
    public NotificationChannel createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        NotificationManager notificationManager = (NotificationManager) QuadatroApplication.getInstance()
                .getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            NotificationChannel channel = new NotificationChannel("tracking_channel", "Tracking Channel",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Tracking Description");
            channel.setSound(null, null);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);

            return channel;
        }
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the default restart mode of Service, so the system may restart the service after
        // killing it.
        int result = super.onStartCommand(intent, flags, startId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    // Entering the foreground here must happen soon after a foreground start, or
                    // the system ends the service. The start helper is expected to send this
                    // action on API 26 and above.
                    case "quadatro.service.ACTION_START_FOREGROUND": {
                        Notification notification = buildNotification(getString(R.string.tracking));
                        TrackingService.showNotification(notification);
                        startForeground(19, notification);
                    }
                    break;

                    // Removes notification 19 and leaves the foreground state, but the service
                    // keeps running.
                    case "quadatro.service.ACTION_STOP_FOREGROUND": {
                        cancelNotification();
                        stopForeground(true);
                    }
                    break;
                }
            }
        }

        // The location client is created here, before updateTrackingState, which may call connect,
        // and connect calls requestLocationUpdates, which needs the client and request. Without
        // Play Services the client stays null.
        if (locationClient == null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {

            locationClient = LocationServices.getFusedLocationProviderClient(context);
            locationRequest = new LocationRequest();

            // 10 * 800 = 8000 ms for both the normal and the fastest interval, so fixes arrive
            // about every 8 s.
            locationRequest.setInterval(locationIntervalSeconds * 800);
            locationRequest.setFastestInterval(locationIntervalSeconds * 800);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }

        // Each start re-runs the prune-and-connect cycle. It then restarts the idle check with the
        // last interval, which is 8000 ms by default.
        connectionState = 1;
        updateTrackingState();
        getIdleChecker().reschedule();

        return result;
    }

    /**
     * In background mode no screen holds the service, so it runs in the foreground with its
     * notification (API 26 and above, as in onStartCommand). Out of it, the notification goes.
     */
    public void setBackgroundMode(boolean background) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Builds the same notification as the start-foreground action, so switching modes keeps
        // notification 19 consistent.
        if (background) {
            Notification notification = buildNotification(getString(R.string.tracking));
            TrackingService.showNotification(notification);
            startForeground(19, notification);
        } else {
            cancelNotification();
            stopForeground(true);
        }
    }

    /**
     * Starts sending this device's location: the session counts as active, so the socket is kept
     * and location updates are requested, each fix being checked in.
     */
    public void startSharing() {
        // The flag is set before connect so that connect's finally block does not shut the service
        // down. A later pruneExpiredTokens can reset it if the map holds no live send token.
        hasActiveSessions = true;
        connect(false);
        requestLocationUpdates();
    }

    private void showSessionsTerminated() {
        AppUtils.showToastRes(context, R.string.tracking_all_sessions_terminated, Toast.LENGTH_LONG);
    }

    public void stopAllTracking() {
        // The tracking map's raw entries are cast to a long key and a Tracking value, so the map
        // must contain only those types.
        Iterator it = UserSession.getSession(context).getTrackingMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            long contactId = (long) entry.getKey();
            Tracking tracking = (Tracking) entry.getValue();

            // A receive token is ended with stopTracking and then cleared on the entry object
            // itself.
            if (tracking.RecTrackingToken != null) {
                stopTracking("" + contactId, tracking.RecTrackingToken.Token);
                tracking.RecTrackingToken = null;
            }

            // Send tokens of duplex entries get no stopFollower call. Only non-duplex sends are
            // stopped here.
            if (tracking.SendTrackingToken != null && !tracking.isDuplex) {
                stopFollower("" + contactId, tracking.SendTrackingToken.Token);
                tracking.SendTrackingToken = null;
            }
        }
        // The map is replaced with an empty one whether or not the stop events could be sent,
        // because the emits silently do nothing while the socket is down.
        UserSession.getSession(context).setTrackingMap(new HashMap<>());
        receiving = false;
        duplex = false;
        hasActiveSessions = false;

        // The toast is posted to the main handler, so it is shown on the main thread whatever
        // thread called this method.
        MainHandler.getHandler().post(()->{
            showSessionsTerminated();
        });
    }

    public boolean stopFollower(String contactId, String trackingToken) {
        try {
            // Nothing is emitted while the socket is down, and the method still returns true. It
            // returns false only when building the JSON throws. The server's answer arrives
            // separately as "stopFollower_ack".
            if (socket != null && socket.connected()) {
                JSONObject object = new JSONObject();
                object.put("id", "" + contactId);
                object.put("token", trackingToken);
                socket.emit("stopFollower", new JSONObject[]{object}, new Ack() {
                    @Override
                    public void call(Object... args) {
                    }
                });
            }

            return true;

        } catch (Exception ex) {
            ex.getMessage();
        }

        return false;
    }

    public boolean stopTracking(String contactId, String trackingToken) {
        try {
            // Works like stopFollower: it returns true even when nothing was sent, and the
            // follow-up comes through the "stopTracking_ack" listener.
            if (socket != null && socket.connected()) {
                JSONObject object = new JSONObject();
                object.put("id", "" + contactId);
                object.put("token", trackingToken);
                socket.emit("stopTracking", new JSONObject[]{object}, new Ack() {
                    @Override
                    public void call(Object... args) {
                    }
                });
            }


            return true;

        } catch (Exception ex) {
            ex.getMessage();
        }

        return false;
    }


    /**
     * Static and taken with a zero timeout, so a second connect while one is running returns at
     * once instead of waiting. The disconnect handler reads isLocked to tell whether a connect is
     * in progress.
     */
    private static ReentrantLock connectLock = new ReentrantLock();

    synchronized public void connect(boolean forceCreate) {
        try {

            // The method is also synchronized on the instance. The lock is what makes concurrent
            // callers skip the attempt rather than wait for it.
            if (connectLock.tryLock(0, TimeUnit.SECONDS)) {

                try {
                    // When the device is offline or roaming, the attempt ends at once. The finally
                    // block still runs and may shut the service down.
                    if (!AppUtils.isOnlineNotRoaming(context)) {
                        return;
                    }

                    if (socket != null) {
                        if (socket.connected()) {
                            return;
                        }
                    }

                    // Once five quick reconnects have been counted, both counters are reset and a
                    // brand-new socket is forced.
                    if (reconnectAttempts >= 5) {
                        //reset attempts
                        reconnectAttempts = 0;
                        lastConnectAttempt = 0;
                        forceCreate = true;
                    }

                    // Reuses the cached socket unless forceCreate is set. A new socket gets every
                    // event listener registered again.
                    socket = createTrackSocket(forceCreate);
                    socket.connect();

                    JSONObject object = new JSONObject();
                    object.put("token", UserSession.getSession(context).getToken());
                    // Sent straight after connect() with the session token. The socket.io client
                    // queues emits made before the connection opens.
                    socket.emit("authenticate", object, new Ack() {
                        @Override
                        public void call(Object... args) {
                            logSocketEvent("Authenticate ", args);
                        }
                    });

                    // Requests location updates again and, if a receive session was running,
                    // schedules startTracking to be resent. Both must follow every reconnect
                    // because the server side was reset.
                    requestLocationUpdates();
                    retryStartTracking();

                    // The difference is in milliseconds, despite the variable's name. For example,
                    // attempts at t=10000 and t=11500 give 1500 < 2000, so reconnectAttempts
                    // increases, while a gap of 2000 or more leaves it unchanged.
                    if (lastConnectAttempt > 0) {
                        long diffInSeconds = new Date().getTime() - lastConnectAttempt;
                        if (diffInSeconds < (2 * 1000)) {
                            reconnectAttempts++;
                        }
                    }
                    lastConnectAttempt = new Date().getTime();
                } catch (Exception ex) {
                    ex.printStackTrace();

                } finally {
                    // This finally block runs on every path once the lock is held, including the
                    // early returns for offline and already-connected. So with no active send
                    // session and nothing being received, every connect attempt ends in shutdown.
                    if (!hasActiveSessions && !receiving) {
                        shutdown();
                    }
                    connectLock.unlock();
                }

            }
        } catch (InterruptedException e) {
        }

    }

    public void requestLocationUpdates(){
        // Returns when neither fine nor coarse location is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates are only requested on the main thread, with the main looper, so calls from any
        // other thread, such as a socket listener, do nothing. Passing the same callback again
        // replaces the earlier request rather than adding a second one. locationClient must
        // already exist, which onStartCommand ensures.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }

    private int reconnectAttempts=0;
    private long lastConnectAttempt=0;

    /**
     * Walks the tracking map, drops or trims expired sessions, recomputes hasActiveSessions and
     * saves the map only if something changed. Expiry values are compared with the current epoch
     * time in milliseconds.
     */
    public void pruneExpiredTokens() {
        ArrayList<Long> expiredTokens = new ArrayList<Long>();
        HashMap<Long, Tracking> changedTokens = new HashMap<Long, Tracking>();

        HashMap<Long, Tracking> tokens = UserSession.getSession(context).getTrackingMap();

        // Becomes true if any one entry has a live send token. Its final value replaces
        // hasActiveSessions after the loop.
        boolean bFoundActiveSendToken = false;
        Iterator it = tokens.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // This branch is for an active send token: status 2 with a non-empty value. Entries
            // with any other status are never touched in this branch.
            if (((Tracking) entry.getValue()).SendTrackingToken != null
                    && ((Tracking) entry.getValue()).SendTrackingStatus == 2
                    && !TextUtils.isEmpty(((Tracking) entry.getValue()).SendTrackingToken.Token)) {
                // A send token that has not yet expired keeps the entry as it is and marks a
                // session active.
                if (((Tracking) entry.getValue()).SendTrackingToken.ExpiresIn > new Date().getTime()) {
                    bFoundActiveSendToken = true;
                    connectionState = 1;

                    continue;
                } else {
                    // The send token has expired. If there is no receive token, the whole entry is
                    // removed.
                    if (((Tracking) entry.getValue()).RecTrackingToken == null) {
                        expiredTokens.add((long) entry.getKey());
                    } else if (((Tracking) entry.getValue()).RecTrackingStatus == 2
                            && !TextUtils.isEmpty(((Tracking) entry.getValue()).RecTrackingToken.Token)) {
                        // Both tokens are active, but the receive token has also expired, so the
                        // entry is removed.
                        if (((Tracking) entry.getValue()).RecTrackingToken.ExpiresIn < new Date().getTime()) {
                            expiredTokens.add((long) entry.getKey());
                        } else {
                            // The receive token is still valid, so only the expired send token is
                            // cleared and the entry is kept.
                            Tracking tracking = ((Tracking) entry.getValue());
                            tracking.SendTrackingToken = null;
                            changedTokens.put((long) entry.getKey(), tracking);
                            continue;
                        }
                    } else {
                        // The receive token exists but is not active or is empty. The send token
                        // is still cleared and the entry is kept unchanged apart from that.
                        Tracking tracking = ((Tracking) entry.getValue());
                        tracking.SendTrackingToken = null;
                        changedTokens.put((long) entry.getKey(), tracking);
                        continue;
                    }
                }
            } else if (((Tracking) entry.getValue()).RecTrackingToken != null
                    && ((Tracking) entry.getValue()).RecTrackingStatus == 2
                    && !TextUtils.isEmpty(((Tracking) entry.getValue()).RecTrackingToken.Token)) {
                // This branch is reached only when there is no active send token. An expired
                // active receive token removes the entry only if no send token exists at all.
                // Otherwise the entry is kept.
                if (((Tracking) entry.getValue()).RecTrackingToken.ExpiresIn < new Date().getTime()) {
                    if (((Tracking) entry.getValue()).SendTrackingToken == null) {
                        expiredTokens.add((long) entry.getKey());
                    }
                    continue;
                }
            }
        }
        hasActiveSessions = bFoundActiveSendToken;
        // Removals and updates are collected first and applied after the loop, because changing
        // the map during the iteration would break the iterator.
        if (!expiredTokens.isEmpty() || !changedTokens.isEmpty()) {
            for (long expiredToken : expiredTokens) {
                tokens.remove(expiredToken);
            }
            tokens.putAll(changedTokens);
            UserSession.getSession(context).setTrackingMap(tokens);
        }
        // Warns listeners through broadcastStatus when sharing is active but the device's location
        // is switched off.
        if (hasActiveSessions && !NotificationHelper.isLocationEnabled(context)) {
            broadcastStatus();
        }

    }


    public void retryStartTracking(){
        // Retries only while receiving is true and both saved values are non-empty.
        if(receiving && !TextUtils.isEmpty(activeFollowerId) && !TextUtils.isEmpty(activeToken)){
            // startTracking sends nothing unless the socket is connected. The 3000 ms delay gives
            // the socket that connect has just opened time to finish connecting.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startTracking(Long.parseLong(activeFollowerId), activeToken);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }, 3000);

        }
    }

    private void logEvent(String msg, Object... args) {

        // Appends the first argument to msg according to its type: a string as it is, a JSON
        // object as text, an exception as its message, anything else through String.valueOf.
        if (args.length > 0) {
            if (String.class.isInstance(args[0])) {
                String event = (String) args[0];
                msg += " - " + event;
            } else if (JSONObject.class.isInstance(args[0])) {
                JSONObject json = (JSONObject) args[0];
                msg += " - " + json.toString();
            } else if (Exception.class.isInstance(args[0])) {
                Exception ex = (Exception) args[0];
                msg += " - " + ex.getMessage();
            } else {
                String event = String.valueOf(args[0]);
                msg += " - " + event;
            }
        }

    }

    public void updateTrackingState() {
        // The prune runs first so that both flags reflect the current map before the keep-or-stop
        // decision.
        pruneExpiredTokens();
        if ((!hasActiveSessions && !receiving)) {
            // off() is called before disconnect(), so the disconnect listener cannot schedule yet
            // another updateTrackingState.
            if (socket != null && socket.connected()) {
                socket.off();
                socket.disconnect();
            }
            shutdown();
        } else {
            connect(false);
        }
    }


    private void stopLocationUpdates() {

        try {
            // Exceptions are swallowed, including when locationClient was never created, so this
            // call is harmless during onDestroy.
            locationClient.removeLocationUpdates(locationCallback);
        } catch (Exception ex) {
        }

    }


    /**
     * Asks the server to start sending the contact's location. A return value of true only means
     * the request was built without an exception; the server's verdict arrives later in the ack.
     */
    public boolean startTracking(long contactId, String trackingToken) {
        try {
            if (socket != null && socket.connected()) {
                JSONObject object = new JSONObject();
                object.put("id", "" + contactId);
                object.put("token", trackingToken);
                socket.emit("startTracking", new JSONObject[]{object}, new Ack() {
                    @Override
                    public void call(Object... args) {
                        try {
                            // The ack's first argument is expected to be a JSON object with an
                            // "event" string. Anything else throws and is swallowed by the catch
                            // block.
                            JSONObject object = (JSONObject) args[0];

                            String event = object.getString("event");
                            if (!TextUtils.isEmpty(event)) {
                                if (event.equals(tokenValidEvent)) {
                                    String coordinatesValue = object.getString("coordinates");
                                    // "coordinates" is a "lat,lng" string. For example,
                                    // "52.37,4.89" splits into ["52.37", "4.89"] and becomes
                                    // LatLng(52.37, 4.89). A value with fewer than two parts
                                    // throws.
                                    String[] coordinates = coordinatesValue.split("[,]");

                                    final StringBuilder debug = new StringBuilder("startTracking Location");
                                    debug.append(object.toString());

                                    LatLng coordLatLng = new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));
                                    // This is the only place that sets receiving to true. It keeps
                                    // the service alive even when there is no send session.
                                    receiving = true;
                                    if (listener != null) {
                                        listener.onRemoteLocation(contactId, coordLatLng, false);
                                    }

                                } else {
                                    //start tracking failed
                                    if (event.equals(tokenExpiredEvent)
                                            || event.equals(tokenInvalidEvent)) {

                                        // An expired or invalid token is handled here just as the
                                        // socket handlers do it for a receive token.
                                        HashMap<Long, Tracking> tokens = UserSession.getSession(context).getTrackingMap();

                                        // The long key is autoboxed to Long, which matches the
                                        // map's key type.
                                        Tracking trackingWithContact = tokens.get(contactId);
                                        if (trackingWithContact != null) {
                                            if (trackingWithContact.RecTrackingToken != null
                                                    && trackingWithContact.RecTrackingToken.Token.equals(trackingToken)) {

                                                trackingWithContact.RecTrackingToken = null;
                                                // The entry is removed if it has no send token left
                                                // or is duplex. A non-duplex entry with a send token
                                                // is kept with only its receive side cleared.
                                                if (trackingWithContact.SendTrackingToken == null) {
                                                    tokens.remove(contactId);
                                                } else {
                                                    if (trackingWithContact.isDuplex) {
                                                        tokens.remove(contactId);
                                                    } else {
                                                        tokens.put(contactId, trackingWithContact);
                                                    }
                                                }
                                                // receiving is cleared only when the rejected token
                                                // matches the stored receive token.
                                                receiving = false;
                                            }
                                        }
                                        UserSession.getSession(context).setTrackingMap(tokens);


                                        // The extra prune runs 1000 ms later on the main looper,
                                        // after this map change has been saved.
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                pruneExpiredTokens();
                                            }

                                        }, 1000);


                                        if (listener != null) {
                                            listener.onTokenInvalid(contactId);
                                        }
                                    }
                                }
                            }

                            final StringBuilder debug = new StringBuilder("log startTracking ");
                            debug.append(object.toString());
                        } catch (Exception ex) {
                            ex.getStackTrace();
                        }
                    }
                });

            }


            final StringBuilder debug = new StringBuilder("startTracking ");
            debug.append(activeFollowerId);
            debug.append("");

            // true is also returned when the socket was down and nothing was sent.
            return true;

        } catch (Exception ex) {
            ex.getMessage();
        }

        return false;
    }

    public Socket createTrackSocket(boolean forceNew) throws URISyntaxException {
        // A forced rebuild closes and disconnects the old socket and removes its listeners before
        // dropping it, so that its handlers cannot fire later.
        if (forceNew) {
            if (trackSocket != null) {
                trackSocket.close();
                trackSocket.disconnect();
                trackSocket.off();

                trackSocket = null;
            }
        }

        // Listeners are registered only when a socket is created. A reused socket keeps the
        // listeners it already has.
        if (trackSocket == null) {

            final StringBuilder debug = new StringBuilder("static ");
            debug.append(GiphyConfig.baseUrl);

            final StringBuilder debug2 = new StringBuilder("dynamic ");
            debug2.append(((QuadatroApplication) getApplicationContext()).getQuaternaryDomain());

            // The address is the application's quaternary domain with "/track" appended, so that
            // domain must be set before the first connect.
            trackSocket = IO.socket(((QuadatroApplication) getApplicationContext()).getQuaternaryDomain() + "/track");

            // Pushed positions use the same "lat,lng" format as the startTracking answer, and the
            // contact id comes as a numeric string.
            trackSocket.on("newLocation", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {

                        JSONObject object = (JSONObject) args[0];

                        long contactId = Long.parseLong(object.getString("id"));
                        String coordinatesValue = object.getString("coordinates");
                        String[] coordinates = coordinatesValue.split("[,]");

                        final StringBuilder debug = new StringBuilder("newLocation");
                        debug.append(object.toString());

                        LatLng coordLatLng = new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]));
                        if (listener != null) {
                            listener.onRemoteLocation(contactId, coordLatLng, true);
                        }

                        // Runs on the socket's thread, where requestLocationUpdates does nothing
                        // because it only works on the main thread.
                        requestLocationUpdates();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // The token may belong to either direction. A receive-token match is checked first. A
            // send-token match removes the whole entry, even when it still holds a receive token.
            trackSocket.on("trackingTokenExpired", new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    try {
                        JSONObject object = (JSONObject) args[0];

                        long contactId = Long.parseLong(object.getString("id"));
                        String trackingToken = object.getString("token");

                        final StringBuilder debug = new StringBuilder("trackingTokenExpired : ");
                        debug.append(object.toString());

                        //remove expired token

                        HashMap<Long, Tracking> tokens = UserSession.getSession(context).getTrackingMap();

                        // An unknown contact id skips all state changes, but the server's ack is
                        // still answered below.
                        Tracking trackingWithContact = tokens.get(contactId);
                        if(trackingWithContact!=null) {
                            if (trackingWithContact.RecTrackingToken != null
                                    && trackingWithContact.RecTrackingToken.Token.equals(trackingToken)) {
                                trackingWithContact.RecTrackingToken = null;
                                if (trackingWithContact.SendTrackingToken == null || trackingWithContact.isDuplex) {
                                    tokens.remove(contactId);
                                } else {
                                    tokens.put(contactId, trackingWithContact);
                                }
                                receiving = false;
                            } else if (trackingWithContact.SendTrackingToken != null
                                    && trackingWithContact.SendTrackingToken.Token.equals(trackingToken)) {
                                // Clearing the send token and then removing the entry means
                                // pruneExpiredTokens will no longer count this contact as an
                                // active send session.
                                trackingWithContact.SendTrackingToken = null;
                                tokens.remove(contactId);
                            }

                            // The map is saved even when the token matched neither side. In that
                            // case the entry is unchanged.
                            UserSession.getSession(context).setTrackingMap(tokens);


                            // As in startTracking, the prune is delayed by 1000 ms so that
                            // hasActiveSessions is recomputed after the saved change.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pruneExpiredTokens();
                                }

                            }, 1000);


                            if (listener != null) {
                                listener.onTokenInvalid(contactId);
                            }
                        }

                        // If the server expects an acknowledgement, the last argument is an Ack
                        // and it is called with no data.
                        try {
                            if (args.length > 0 && args[args.length - 1] instanceof Ack) {
                                ((Ack) args[args.length - 1]).call();

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Handled exactly like the expired-token event, down to the onTokenInvalid callback.
            trackSocket.on("invalidTrackingToken", new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    try {
                        JSONObject object = (JSONObject) args[0];

                        long contactId = Long.parseLong(object.getString("id"));
                        String trackingToken = object.getString("token");

                        final StringBuilder debug = new StringBuilder("trackingTokenExpired : ");
                        debug.append(object.toString());

                        //remove expired token

                        HashMap<Long, Tracking> tokens = UserSession.getSession(context).getTrackingMap();

                        Tracking trackingWithContact = tokens.get(contactId);
                        if(trackingWithContact!=null) {
                            if (trackingWithContact.RecTrackingToken != null
                                    && trackingWithContact.RecTrackingToken.Token.equals(trackingToken)) {
                                trackingWithContact.RecTrackingToken = null;
                                if (trackingWithContact.SendTrackingToken == null || trackingWithContact.isDuplex) {
                                    tokens.remove(contactId);
                                } else {
                                    tokens.put(contactId, trackingWithContact);
                                }
                                receiving = false;
                            } else if (trackingWithContact.SendTrackingToken != null
                                    && trackingWithContact.SendTrackingToken.Token.equals(trackingToken)) {
                                trackingWithContact.SendTrackingToken = null;
                                tokens.remove(contactId);
                            }

                            UserSession.getSession(context).setTrackingMap(tokens);


                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pruneExpiredTokens();
                                }

                            }, 1000);


                            if (listener != null) {
                                listener.onTokenInvalid(contactId);
                            }
                        }

                        try {
                            if (args.length > 0 && args[args.length - 1] instanceof Ack) {
                                ((Ack) args[args.length - 1]).call();

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });



            // Works like the expired handler, but reports onTokenRevoked instead and records a
            // chat message for the contact.
            trackSocket.on("trackingTokenCancelled", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject object = (JSONObject) args[0];

                        long contactId = Long.parseLong(object.getString("id"));
                        String trackingToken = object.getString("token");

                        final StringBuilder debug = new StringBuilder("trackingTokenCancelled : ");
                        debug.append(object.toString());

                        //remove expired token

                        HashMap<Long, Tracking> tokens = UserSession.getSession(context).getTrackingMap();

                        Tracking trackingWithContact = tokens.get(contactId);
                        if(trackingWithContact!=null) {
                            if (trackingWithContact.RecTrackingToken != null
                                    && trackingWithContact.RecTrackingToken.Token.equals(trackingToken)) {
                                trackingWithContact.RecTrackingToken = null;
                                if (trackingWithContact.SendTrackingToken == null || trackingWithContact.isDuplex) {
                                    tokens.remove(contactId);
                                } else {
                                    tokens.put(contactId, trackingWithContact);
                                }
                                receiving = false;
                            } else if (trackingWithContact.SendTrackingToken != null
                                    && trackingWithContact.SendTrackingToken.Token.equals(trackingToken)) {
                                trackingWithContact.SendTrackingToken = null;
                                tokens.remove(contactId);
                            }

                            UserSession.getSession(context).setTrackingMap(tokens);


                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pruneExpiredTokens();
                                }

                            }, 1000);


                            if (listener != null) {
                                listener.onTokenRevoked(contactId);
                            }
                            // This second write clears receiving for any known contact, even when
                            // the cancelled token matched neither of its tokens.
                            receiving = false;
                            // The message is inserted only if the contact can be loaded. Its text
                            // names the contact using tracking_stopsharinglocation.
                            ContactInfo2 contactInfo2 = ContactSyncUtils.loadContact(getContext(TrackingService.this), contactId);
                            if (contactInfo2 != null) {
                                MessageOptions m = new MessageOptions();
                                String text = getString(R.string.tracking_stopsharinglocation, contactInfo2.getDisplayName(false));
                                Date d = new Date();
                                // Uses the same constructor arguments as the rejected handler,
                                // with the current time as the timestamp.
                                ChatMessage chatMessage = new ChatMessage(contactId, 0, 30, text, d, 4, 0, null, 0, 0, "");
                                VivaAppManager.getInstance(getContext(TrackingService.this)).insertMessage(chatMessage, m);
                            }
                        }


                        try {
                            if (args.length > 0 && args[args.length - 1] instanceof Ack) {
                                ((Ack) args[args.length - 1]).call();

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Same handling as the cancelled event, except that the chat message uses the
            // tracking_stopped text.
            trackSocket.on("trackingTokenRejected", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject object = (JSONObject) args[0];

                        long contactId = Long.parseLong(object.getString("id"));
                        String trackingToken = object.getString("token");

                        final StringBuilder debug = new StringBuilder("trackingTokenRejected : ");
                        debug.append(object.toString());

                        //remove expired token

                        HashMap<Long, Tracking> tokens = UserSession.getSession(context).getTrackingMap();

                        Tracking trackingWithContact = tokens.get(contactId);
                        if(trackingWithContact!=null) {
                            if (trackingWithContact.RecTrackingToken != null
                                    && trackingWithContact.RecTrackingToken.Token.equals(trackingToken)) {
                                trackingWithContact.RecTrackingToken = null;
                                if (trackingWithContact.SendTrackingToken == null || trackingWithContact.isDuplex) {
                                    tokens.remove(contactId);
                                } else {
                                    tokens.put(contactId, trackingWithContact);
                                }
                                receiving = false;
                            } else if (trackingWithContact.SendTrackingToken != null
                                    && trackingWithContact.SendTrackingToken.Token.equals(trackingToken)) {
                                trackingWithContact.SendTrackingToken = null;
                                tokens.remove(contactId);
                            }

                            UserSession.getSession(context).setTrackingMap(tokens);


                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pruneExpiredTokens();
                                }

                            }, 1000);


                            if (listener != null) {
                                listener.onTokenRevoked(contactId);
                            }
                            receiving = false;
                            ContactInfo2 contactInfo2 = ContactSyncUtils.loadContact(getContext(TrackingService.this), contactId);
                            if (contactInfo2 != null) {
                                MessageOptions m = new MessageOptions();
                                String text = getString(R.string.tracking_stopped, contactInfo2.getDisplayName(false));
                                Date d = new Date();
                                ChatMessage chatMessage = new ChatMessage(contactId, 0, 30, text, d, 4, 0, null, 0, 0, "");
                                VivaAppManager.getInstance(getContext(TrackingService.this)).insertMessage(chatMessage, m);
                            }
                        }

                        try {
                            if (args.length > 0 && args[args.length - 1] instanceof Ack) {
                                ((Ack) args[args.length - 1]).call();

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Sent by the server after stopTracking. It prunes the map and, when nothing remains
            // sent or received, disconnects and stops the service.
            trackSocket.on("stopTracking_ack", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {

                        //remove token
                        pruneExpiredTokens();
                        // off() is called before disconnect() for the same reason as in
                        // updateTrackingState: it keeps the disconnect listener from firing.
                        if (!hasActiveSessions && !receiving) {
                            if (socket != null && socket.connected()) {
                                socket.off();
                                socket.disconnect();
                            }
                            shutdown();
                        }

                        try {
                            if (args.length > 0 && args[args.length - 1] instanceof Ack) {
                                ((Ack) args[args.length - 1]).call();

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            // The counterpart for stopFollower, with the same prune-then-maybe-shutdown sequence.
            trackSocket.on("stopFollower_ack", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {

                        //remove token
                        pruneExpiredTokens();
                        if (!hasActiveSessions && !receiving) {
                            if (socket != null && socket.connected()) {
                                socket.off();
                                socket.disconnect();
                            }
                            shutdown();
                        }

                        try {
                            if (args.length > 0 && args[args.length - 1] instanceof Ack) {
                                ((Ack) args[args.length - 1]).call();

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            trackSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }

                    }, 5000);


                    logSocketEvent("Connect ", args);
                    // Marks the connection as live. Authentication has already been queued by
                    // connect.
                    connectionState = 1;
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    logSocketEvent("Disconnected ", args);

                    // If no connect is in progress, the socket is disconnected explicitly, which
                    // stops the socket.io client from reconnecting on its own. While connect holds
                    // the lock, the socket is left alone.
                    if (!getConnectLock().isLocked()) {
                        socket.disconnect();
                    }

                    // After 5000 ms the whole state is re-checked. That check reconnects when a
                    // session is still active and otherwise shuts the service down.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkIdleStop(TrackingService.this);
                        }

                    }, 5000);
                }
            }).on("error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Errors are only formatted through logSocketEvent. They do not change any
                    // state.
                    logSocketEvent("Error ", args);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }

                    }, 5000);
                }
            }).on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    logSocketEvent("Message ", args);
                }
            });


            // An "unauthorized" answer to the authenticate emit is only formatted. The socket is
            // not closed and the flags are not changed.
            trackSocket.on("unauthorized", new Emitter.Listener() {


                @Override
                public void call(Object... args) {
                    logSocketEvent("Unauthorized ", args);
                }
            });

        }
        return trackSocket;
    }

    /**
     * Static so that the delayed runnable can pass in the service explicitly. It simply runs
     * updateTrackingState on it.
     */
    private static void checkIdleStop(TrackingService trackingService) {
        trackingService.updateTrackingState();
    }

    /**
     * Gives the socket listeners access to the static lock so they can test whether a connect is
     * running.
     */
    private static ReentrantLock getConnectLock() {
        return connectLock;
    }

    private void logSocketEvent(String note, Object... args) {
        logEvent(note, args);
    }


    /**
     * Returns the context saved in onCreate, which is the service itself.
     */
    private static Context getContext(TrackingService trackingService) {
        return trackingService.context;
    }

    private void shutdown() {
        // The idle checker is cancelled before the running check, so even an early return leaves
        // no pending idle run.
        getIdleChecker().cancel();
        // Returns without broadcasting or stopping when the service is not reported as running,
        // for example when it was already stopped.
        if (!NotificationHelper.isServiceRunning(getApplicationContext(), this.getClass().getName()))
            return;

        // The intent is created with broadcast_action, but setAction replaces that, so listeners
        // must filter on TRACKING_SERVICE_TERMINATED.
        Intent intent = new Intent(context.getString(R.string.broadcast_action));
        intent.setAction("com.quadatro.viva.TRACKING_SERVICE_TERMINATED");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);

        // Leaves the foreground state and removes the notification first, so it does not outlive
        // the stopped service.
        if (AppUtils.isServiceRunningForeground(this.getClass())) {
            stopForeground(true);

        }
        stopSelf();
    }


    /**
     * Sends one fix to the server or, if the socket is down, tries to reconnect instead of queuing
     * the fix.
     */
    private void checkIn(Location location) {
        try {
            // Offline or roaming fixes are dropped without reconnecting.
            if (!AppUtils.isOnlineNotRoaming(context)) {
                return;
            }

            if (socket != null && socket.connected()) {

                // A successful send writes 0, which the socket connect event later sets back to 1.
                connectionState = 0;
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                JSONObject object = new JSONObject();
                // The fix is sent as a single "lat,lng" string. For example, 52.37 and 4.89 become
                // "52.37,4.89", the same format that newLocation delivers.
                object.put("coordinates", "" + latitude + "," + longitude);

                socket.emit("checkIn", object);

                final StringBuilder debug = new StringBuilder("CkecIn coordinates ");
                debug.append(latitude);
                debug.append(",");
                debug.append(longitude);
            } else {
                // The fix that triggered the reconnect is not resent. The next fix will be sent
                // once the socket is connected.
                connect(false);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Holds the socket cached between connects. Only createTrackSocket replaces or clears it.
     */
    private Socket trackSocket = null;

    /**
     * The location callback is built in the constructor, so it exists before onStartCommand or
     * startSharing can request updates with it.
     */
    public TrackingService(){
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Null results and empty batches are ignored.
                if(locationResult!=null) {
                    List<Location> locationList = locationResult.getLocations();
                    if(!locationList.isEmpty()) {
                        // A batch may hold several fixes. Each one is passed to the listener and
                        // checked in, in the order the batch lists them.
                        for (Location location : locationList) {

                            if (location == null) continue;

                            // Updated for every fix, so after the loop it holds the batch's last
                            // non-null location.
                            lastLocation = location;

                            if(listener!=null){
                                listener.onLocationChanged(lastLocation);
                            }
                            if (lastLocation.hasAccuracy()) {
                                StringBuilder msg = new StringBuilder("onLocationChanged Accuracy ");
                                msg.append(lastLocation.getAccuracy());
                            }




                            // Called for every fix, so a batch of three sends three "checkIn"
                            // events, or causes three reconnect attempts while the socket is down.
                            checkIn(lastLocation);
                        }
                    }
                }

            }
        };
    }
}
