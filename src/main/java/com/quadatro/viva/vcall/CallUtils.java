/*
 * Static helpers for call screens: requesting microphone, phone and camera permissions, checking
 * whether a call can be placed, dialing, and formatting durations, dates and times for call
 * history. Audio requests use code 2050 and video requests 2051. The caller keeps the returned
 * request and later passes the platform's result with it to onPermissionsResult, which reports a
 * grant, a follow-up request for the denied subset, or a denial through a
 * PermissionResultListener. The class keeps no state, and the other methods are standalone helpers
 * for URIs, logging, network checks, random values and pixel conversion.
 */
package com.quadatro.viva.vcall;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.voip.core.CallInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public abstract class CallUtils {

    /**
     * With evenIfDenied set, or when the requestor is not an Activity, the request goes out with a
     * rationale and requestResult is passed along; otherwise PermissionsActivity handles it and
     * requestResult is not used. The returned request carries code 2050 so onPermissionsResult can
     * match it.
     */
    public static AppPermissions.PermissionRequest requestAudioPermission(Object requestor, boolean evenIfDenied, Runnable requestResult) {
        AppPermissions.PermissionRequest permReq = AppPermissions.buildMicrophoneAndPhoneRequest(requestor, 2050);

        if (evenIfDenied || !(requestor instanceof Activity)) {
            AppPermissions.requestWithRationaleFor(permReq, null, requestResult);
        } else {
            PermissionsActivity.ensurePermissions(((Activity) requestor), permReq);
        }
        return permReq;
    }

    /**
     * Receives the three outcomes of onPermissionsResult: all granted, a follow-up request for the
     * denied permissions, or plain denial.
     */
    public interface PermissionResultListener {

        void onPermissionGranted();

        void onPermissionRequested(AppPermissions.PermissionRequest permReq);

        void onPermissionDenied();
    }

    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static AppPermissions.PermissionRequest requestCameraPermission(Object requestor) {
        return requestCameraPermissionWithCallback(requestor, false, null);
    }

    /**
     * Same flow as requestAudioPermission, but for camera and microphone, tagged 2051 so
     * onPermissionsResult treats the result as a video call.
     */
    public static AppPermissions.PermissionRequest requestCameraPermissionWithCallback(Object requestor, boolean evenIfDenied, Runnable requestResult) {
        AppPermissions.PermissionRequest permReq = AppPermissions.buildCameraAndMicrophoneRequest(requestor, 2051);

        if (evenIfDenied || !(requestor instanceof Activity)) {
            AppPermissions.requestWithRationaleFor(permReq, null, requestResult);
        } else {
            PermissionsActivity.ensurePermissions(((Activity) requestor), permReq);
        }
        return permReq;
    }

    /**
     * An interruption ends the sleep early; the exception is printed and not rethrown.
     */
    public static void sleepQuietly(long timeToWaitMillis) {
        try {
            Thread.sleep(timeToWaitMillis);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void startActivity(Context context, Class callActivityClass) {
        AppUtils.startServiceDeferred(context, callActivityClass);
    }

    public static void startService(Context context, Class serviceClass) {
        AppUtils.startServiceDeferred(context, serviceClass);
    }

    /**
     * Appends a dated entry (date line, message line, blank line) to VCallLog.txt in the logs
     * folder. It does nothing without storage access or when the folder does not exist, and
     * IOExceptions are swallowed.
     */
    public static void appendCallLog(String msg) {
        QuadatroApplication app = QuadatroApplication.getInstance();

        if (!AppPermissions.canAccessStorage(app))
            return;

        try {
            File logFolder = new File(VivaAppManager.getInstance(app).getLogsPath());
            if (logFolder.exists()) {
                File callLogFile = new File(logFolder, "VCallLog.txt");
                // The file is opened in append mode; both writers close at the end of their
                // blocks.
                try (FileWriter fw = new FileWriter(callLogFile, true)) {
                    try (BufferedWriter output = new BufferedWriter(fw)) {
                        String s = DateFormat.format("dd-MMM-yyyy,  kk:mm:ss", Calendar.getInstance(Locale.US)).toString();
                        output.write("Date of log: " + s);
                        output.newLine();
                        output.write("log msg: " + msg);
                        output.newLine();
                        output.newLine();
                        output.flush();
                    }
                }

            }
        } catch (IOException ex) {
        }
    }

    /**
     * Either audio access or phone-state access is enough here; the placement checks below add the
     * record-audio and camera requirements.
     */
    public static boolean isCallReady(Context context) {
        return AppPermissions.canAccessAudio(context) || AppPermissions.canReadPhoneState(context);
    }

    public static boolean canPlaceCall(boolean isVideoCall) {
        return !isVideoCall ? canPlaceAudioCall() : canPlaceVideoCall();
    }

    public static boolean canPlaceAudioCall() {
        QuadatroApplication app = QuadatroApplication.getInstance();

        return AppPermissions.canRecordAudio(app) && isCallReady(app);
    }

    public static boolean canPlaceVideoCall() {
        QuadatroApplication app = QuadatroApplication.getInstance();

        return AppPermissions.canUseCamera(app) && AppPermissions.canRecordAudio(app) && isCallReady(app);
    }

    /**
     * A missing setting reads as the default 0, which counts as airplane mode off.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network counts as not connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean networkConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return networkConnected;
    }

    public static void dialNumber(ManageCallService callService, String number) {
        dialNumberOrVideo(callService, number, false);
    }

    public static void dialNumberOrVideo(ManageCallService callService, String number, boolean videoCall) {
        dialNumberWithOptions(callService, number, videoCall, false);
    }
    /**
     * Does nothing for a null service or a null or empty number. Only spaces are removed, so "+1
     * 555 0100" dials as "+15550100" while dashes or brackets pass through.
     */
    public static void dialNumberWithOptions(ManageCallService callService, String number, boolean videoCall, boolean enableAudioConference) {
        if (callService != null && !TextUtils.isEmpty(number))
            callService.placeCallAsync(number.replace(" ", ""), videoCall, enableAudioConference);
    }

    /**
     * Returns null after dialing. When a permission is missing it returns the pending request
     * instead and places no call, so the caller must wait for the result.
     */
    public static AppPermissions.PermissionRequest dialOrRequestPermissions(Object context, ManageCallService callService,
                                                                              String number, boolean videoCall) {
        if (!videoCall) {
            if (!canPlaceAudioCall())
                return requestAudioPermissionSimple(context);
            dialNumber(callService, number);
        } else {
            if (!canPlaceVideoCall())
                return requestCameraPermission(context);
            dialNumberOrVideo(callService, number, true);
        }
        return null;
    }

    public static AppPermissions.PermissionRequest requestCallPermissions(Object context, boolean asVideoCall) {
        return requestCallPermissionsWithCallback(context, asVideoCall, false, null);
    }

    /**
     * Returns null when the needed permissions are already held, otherwise the request it started;
     * asVideoCall selects the camera-and-microphone request over the audio one.
     */
    public static AppPermissions.PermissionRequest requestCallPermissionsWithCallback(Object context, boolean asVideoCall, boolean evenIfDenied, Runnable requestResult) {
        if (!asVideoCall) {
            if (!canPlaceAudioCall())
                return requestAudioPermission(context, evenIfDenied, requestResult);
        } else if (!canPlaceVideoCall())
            return requestCameraPermissionWithCallback(context, evenIfDenied, requestResult);

        return null;
    }

    public static AppPermissions.PermissionRequest requestAudioPermissionSimple(Object context) {
        return requestAudioPermission(context, false, null);
    }

    public static void onPermissionsResult(Context context, String[] permissions, int[] grantResults,
                                           AppPermissions.PermissionRequest permReq,
                                           PermissionResultListener listener) {
        String[] deniedPerms;
        int reqCode;

        // An empty result array means the request was interrupted, so nothing is reported.
        if (grantResults.length == 0)
            return;

        reqCode = permReq.getRequestCode();

        // Only results of the two call requests are handled; other request codes are ignored.
        if (reqCode != 2050 && reqCode != 2051)
            return;

        if (AppPermissions.allGranted(grantResults)) {

            listener.onPermissionGranted();

        } else {

            deniedPerms = AppPermissions.getDeniedPermissions(context, permissions, grantResults, permReq);

            // Denied permissions become a new request with a rationale built for the call type and
            // the original request code, so its result comes back through this method; an empty
            // denied list is reported as plain denial.
            if (deniedPerms.length > 0) {

                int reqId = permReq.getRequestCode();
                boolean isVideoCall = reqId == 2051;

                AppPermissions.PermissionRequest newPermReq = new AppPermissions.PermissionRequest(context);
                newPermReq.setPermissions(deniedPerms);
                newPermReq.setMessage(AppPermissions.buildRationaleMessage(context, isVideoCall, deniedPerms));
                newPermReq.setRequestCode(reqId);

                listener.onPermissionRequested(newPermReq);
            } else {
                listener.onPermissionDenied();
            }
        }
    }

    /**
     * Integer division already floors each part. Example: 3725 s gives hours 1, minutes (3725 -
     * 3600) / 60 = 2, seconds 5, so "1:02:05"; 125 s gives "02:05" with no hours field. Hours are
     * not padded.
     */
    public static String formatDuration(long durationSec) {
        Locale usLocale = Locale.US;
        int hours = (int) java.lang.Math.floor(durationSec / 3600);
        int minutes = (int) java.lang.Math.floor((durationSec - (hours * 3600)) / 60);
        int seconds = (int) (durationSec - ((hours * 3600) + (minutes * 60)));

        if (hours > 0)
            return hours + ":" + String.format(usLocale, "%02d", minutes) + ":" + String.format(usLocale, "%02d", seconds);
        else
            return String.format(usLocale, "%02d", minutes) + ":" + String.format(usLocale, "%02d", seconds);
    }

    /**
     * Builds the date part, then appends the time and, in 12-hour mode, the AM/PM label. Example:
     * a call at 14:30 today in 12-hour mode gives the today label, then ",  02:30", then the PM
     * label; a call in an earlier year starts with "dd MMM yyyy".
     */
    public static String formatCallDate(Context context, long millis) {
        String dateStrPart = "";
        String timeStrPart = "";
        Locale usLocale = Locale.US;

        Calendar todayCal = Calendar.getInstance(usLocale);
        Calendar yestCalendar = Calendar.getInstance(usLocale);
        yestCalendar.setTimeInMillis(millis);

        int todayDay = todayCal.get(Calendar.DAY_OF_MONTH);
        int todayMonth = todayCal.get(Calendar.MONTH);
        int todayYear = todayCal.get(Calendar.YEAR);

        int yestDay = yestCalendar.get(Calendar.DAY_OF_MONTH);
        int yestMonth = yestCalendar.get(Calendar.MONTH);
        int yestYear = yestCalendar.get(Calendar.YEAR);

        int yestHours = yestCalendar.get(Calendar.HOUR_OF_DAY);
        String hoursFormatPattern = getTimeFormatPattern(context);
        String amPmText = getAmPmLabel(context, yestHours);

        // The day before today is yesterday, also across a month or year end. Otherwise year and
        // month are compared first, so the same day of month in another month or year is never
        // labelled today.
        if (AppUtils.isYesterday(yestCalendar.getTime())) {
            dateStrPart = context.getString(R.string.call_date_time_yesterday);
        } else if (yestYear == todayYear) {

            if (yestMonth == todayMonth) {

                if (yestDay == todayDay)
                    dateStrPart = context.getString(R.string.call_date_time_today);
            }

            if (TextUtils.isEmpty(dateStrPart))
                dateStrPart = DateFormat.format("dd MMM", yestCalendar).toString();

        } else {
            dateStrPart = DateFormat.format("dd MMM yyyy", yestCalendar).toString();
        }

        if (!TextUtils.isEmpty(dateStrPart)) {
            timeStrPart = DateFormat.format(hoursFormatPattern + ":mm", yestCalendar).toString();

            dateStrPart += ",  " + timeStrPart;
            dateStrPart += !TextUtils.isEmpty(amPmText) ? " " + amPmText : "";
        }

        return dateStrPart;
    }

    /**
     * Clears the time fields in the default time zone, so a timestamp at 15:42:10.500 becomes
     * 00:00:00.000 on the same day.
     */
    public static long startOfDay(long previousMillis) {
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(previousMillis);
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }

    /**
     * Time-only version of formatCallDate: hour pattern from the device setting, then minutes,
     * then the AM/PM label in 12-hour mode, for example 09:05 followed by the AM label.
     */
    public static String formatCallTime(Context context, long callTime) {
        String timeFormat;
        String timeStrPart = "";
        String amPmText;

        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTimeInMillis(callTime);

        int hours = cal.get(Calendar.HOUR_OF_DAY);
        timeFormat = getTimeFormatPattern(context);;
        amPmText = getAmPmLabel(context, hours);

        timeStrPart = DateFormat.format(timeFormat + ":mm", cal).toString();
        timeStrPart += !TextUtils.isEmpty(amPmText) ? " " + amPmText : "";

        return timeStrPart;
    }

    /**
     * Follows the device's 24-hour setting; "hh" gives a 12-hour clock, so getAmPmLabel supplies
     * the period separately.
     */
    public static String getTimeFormatPattern(Context context) {
        return DateFormat.is24HourFormat(context) ? "kk" : "hh";
    }

    /**
     * A null call info gives an empty string rather than an exception.
     */
    public static String getRemoteNumber(CallInfo callInfo) {
        return callInfo == null ? "" : extractUserFromUri(callInfo.getRemoteUri());
    }

    /**
     * Both bounds are inclusive, so (1, 6) draws from 1 to 6. If max is below min, the bound is
     * not positive and nextInt throws IllegalArgumentException. Each call creates a new Random.
     */
    public static int randomInt(int min, int max) {

        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    public static String generateUuid() {
        String s = UUID.randomUUID().toString();
        return s;
    }

    /**
     * Returns an empty string in 24-hour mode; otherwise hours 0-11 get the AM label and 12-23 the
     * PM label.
     */
    public static String getAmPmLabel(Context context, int hours24) {
        String periodLabel = "";

        if (!DateFormat.is24HourFormat(context))
            periodLabel = context.getString(hours24 < 12 ?
                    R.string.call_time_period_am : R.string.call_time_period_pm);

        return periodLabel;
    }

    /**
     * Takes the text after the first colon and returns the token just before the last "@".
     * Example: "sip:alice@host" splits to "alice@host", then to ["alice", "host"], giving "alice".
     * A URI with no colon or no "@" throws ArrayIndexOutOfBoundsException.
     */
    public static String extractUserFromUri(String uri) {
        String[] anchorTokens = uri.split(":");
        String[] domainTokens = anchorTokens[1].split("@");
        String user = domainTokens[domainTokens.length - 2];
        return user;
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.625 is 26.25 +
     * 0.5 = 26.75, which gives 26.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
