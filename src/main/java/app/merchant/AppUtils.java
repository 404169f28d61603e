/*
 * Static helpers for a merchant Android app: amount and masked-text formatting, report date
 * ranges, phone and account checks, error handling for failed HTTP responses, dialogs, toasts,
 * keyboard and view adjustments, QR and barcode handling, and print-logo files. The date-range
 * methods build each [start, end] pair from startOfToday and endOfToday and render both through
 * the caller's SimpleDateFormat. A failed response goes through parseErrorResponse to become an
 * ErrorCodeException, and showErrorDialogWithCallback then either shows its message or, for
 * session codes, sends the user to the login screen. The session state changed here is the
 * logged-in and validated flags in SessionPrefs, and redirects and toasts are run on the main
 * thread, so callers may start them from background callbacks.
 */
package app.merchant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import app.cache.Colors;
import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.cache.StyleRes;
import app.transaction.filter2.ErrorCode;

import com.google.zxing.BarcodeFormat;

import com.google.gson.Gson;
import com.quadatro.viva.globaltools.ErrorCodeException;
import com.telsano.merchant.activities.LoginActivity;
import com.quadatro.viva.customcontrols.PinEntryEditText;
import com.telsano.merchant.models.CardData;

import androidx.core.content.ContextCompat;

import retrofit2.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import lombok.SneakyThrows;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import com.journeyapps.barcodescanner.BarcodeEncoder;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Abstract, with only static members and no fields, so callers use it without an instance.
 */
public abstract class AppUtils {

    /**
     * Returns null instead of throwing for null, empty, non-numeric or out-of-range input, since
     * Long.parseLong throws NumberFormatException for each of these. Example: "42" gives 42 and
     * "4.2" gives null.
     */
    public static Long parseLongOrNull(String input) {
        try {
            return Long.parseLong(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rounds to a whole number and adds a thousands separator, so "1234.5" becomes "1,234":
     * DecimalFormat's default HALF_EVEN rounding sends that tie to the even neighbour.
     */
    public static String formatAmount(String amount) {
        return formatAmountWithDecimals(amount, 0);
    }

    /**
     * Always uses the thousands separator. A negative decimalCount behaves like zero, because
     * repeatString then yields no decimal digits.
     */
    public static String formatAmountWithDecimals(String amount, int decimalCount) {
        return formatAmountWithOptions(amount, decimalCount, true);
    }

    /**
     * Normalizes a numeric string by removing commas, parsing the rest as a double and formatting
     * it again with a pattern built from the options. Empty or null input yields "", and input
     * that fails to parse comes back unchanged. Example: "1,234.5" with 2 decimals and the
     * separator builds the pattern "#,##0.00" and gives "1,234.50".
     */
    public static String formatAmountWithOptions(String amount, int decimalCount, boolean useThousandsSeparator) {
        String comma = "",
                formatted = "";
        if (!TextUtils.isEmpty(amount)) {
            try {
                // Grouping commas are removed before parsing, so a value this method already
                // formatted, such as "1,234", parses back to 1234.
                double d = Double.parseDouble(amount.replaceAll(",", comma));

                String decimals = repeatString("0", decimalCount);
                DecimalFormat formatter = null;
                if (!TextUtils.isEmpty(decimals)) {
                    // Locale.US symbols fix '.' as the decimal point and ',' as the grouping mark,
                    // so the output does not change with the device locale.
                    formatter = new DecimalFormat(
                            (useThousandsSeparator ? "#,##0." : "0.") + decimals,
                            new DecimalFormatSymbols(Locale.US)
                    );
                } else {
                    // With no decimals the pattern has no decimal point, so no trailing '.'
                    // appears.
                    String pattern = (useThousandsSeparator ?
                            "#,##0" :
                            "0");
                    formatter = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
                }
                formatted = formatter.format(d);
            } catch (Exception e) {
                e.printStackTrace();
                // On a parse failure the raw input is returned, so the caller still has text to
                // show.
                formatted = amount;
            }
        }
        return formatted;
    }

    /**
     * Concatenates input count times. Null or empty input, or a count below 1, yields "". Example:
     * ("0", 3) gives "000", which formatAmountWithOptions uses as the decimal part of its pattern.
     */
    public static String repeatString(String input, int count) {
        String repeated = "";
        if (!TextUtils.isEmpty(input) && count >= 1) {
            StringBuilder builder = new StringBuilder();
            for (int i = 1; i <= count; i++) {
                builder.append(input);
            }
            repeated = builder.toString();
        }
        return repeated;
    }

    /**
     * Midnight at the start of the current day, in the device's default time zone.
     */
    public static Date startOfToday() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR),
                month = calendar.get(Calendar.MONTH),
                day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.set with year through second leaves the MILLISECOND field alone, so the
        // calendar is zeroed first. Without this step the result would carry the current
        // sub-second value.
        calendar.setTimeInMillis(0);
        calendar.set(year, month, day, 0, 0, 0);
        return calendar.getTime();
    }

    /**
     * The last whole second of the current day, 23:59:59, with milliseconds zeroed the same way as
     * in startOfToday.
     */
    public static Date endOfToday() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR),
                month = calendar.get(Calendar.MONTH),
                day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(0);
        calendar.set(year, month, day, 23, 59, 59);
        return calendar.getTime();
    }

    /**
     * Each range method returns a two-element array, start at index 0 and end at index 1, both
     * rendered through the caller's format, so that format's pattern decides how much of the time
     * is kept.
     */
    public static String[] getTodayRange(SimpleDateFormat format) {
        String[] range = new String[2];
        range[0] = format.format(startOfToday());
        range[1] = format.format(endOfToday());
        return range;
    }

    /**
     * Shifts both bounds of today back by one day, giving midnight to 23:59:59 of the previous
     * day. Calendar.add handles month and year rollover.
     */
    public static String[] getYesterdayRange(SimpleDateFormat format) {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfToday());
        calendar.add(Calendar.DATE, -1);
        range[0] = format.format(calendar.getTime());
        calendar.setTime(endOfToday());
        calendar.add(Calendar.DATE, -1);
        range[1] = format.format(calendar.getTime());

        return range;
    }

    /**
     * With Monday as the first day of the week, the calendar moves to this week's Monday, then 7
     * days back to the previous Monday and 6 days forward to the previous Sunday. Example: on a
     * Wednesday the range runs from the Monday nine days earlier to the Sunday three days earlier.
     */
    public static String[] getLastWeekRange(SimpleDateFormat format) {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        //start day
        calendar.add(Calendar.DATE, -7);
        range[0] = format.format(calendar.getTime());
        //end day
        calendar.add(Calendar.DATE, 6);
        range[1] = format.format(calendar.getTime());

        return range;
    }

    public static String[] getCurrentWeekRange(SimpleDateFormat format) {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.getInstance().get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.getFirstDayOfWeek(), 0, 0, 0);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        range[0] = format.format(calendar.getTime());
        range[1] = format.format(endOfToday());

        return range;
    }

    /**
     * From the first of the current month at 00:00:00 to the end of today.
     */
    public static String[] getMonthToDateRange(SimpleDateFormat format) {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), 1, 0, 0, 0);
        range[0] = format.format(calendar.getTime());
        range[1] = format.format(endOfToday());

        return range;
    }

    /**
     * From January 1 of the current year at 00:00:00 to the end of today.
     */
    public static String[] getYearToDateRange(SimpleDateFormat format) {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        range[0] = format.format(calendar.getTime());
        range[1] = format.format(endOfToday());

        return range;
    }

    /**
     * A fixed lower bound, the first moment of 2000, up to the end of today.
     */
    public static String[] getRangeSince2000(SimpleDateFormat format) {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();
        //start 2000
        calendar.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
        range[0] = format.format(calendar.getTime());
        //end today
        range[1] = format.format(endOfToday());

        return range;
    }

    /**
     * The start is midnight today moved back 30 days, so the span covers those 30 days plus today.
     * DAY_OF_YEAR arithmetic rolls over month and year boundaries.
     */
    public static String[] getLast30DaysRange(SimpleDateFormat format) {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.getInstance().get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        range[0] = format.format(calendar.getTime());
        range[1] = format.format(endOfToday());

        return range;
    }

    /**
     * The end is built first: 23:59:59 on the 1st of this month, minus one day, is the last day of
     * the previous month, whatever its length. The start then takes that month and year with day 1
     * at midnight. Example: in March the range runs from the 1st of February at 00:00:00 to the
     * last day of February, the 28th or 29th, at 23:59:59.
     */
    public static String[] getLastMonthRange(SimpleDateFormat format) {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.getInstance().get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 23, 59, 59);
        calendar.add(Calendar.DATE, -1);
        //end
        Date end = calendar.getTime();
        //start
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);

        range[0] = format.format(calendar.getTime());
        range[1] = format.format(end);

        return range;
    }

    /**
     * The whole previous calendar year, January 1 at 00:00:00 to December 31 at 23:59:59. A fresh
     * Calendar is used for the end, so no field set for the start carries over.
     */
    public static String[] getLastYearRange(SimpleDateFormat format) {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.getInstance().get(Calendar.YEAR) - 1, Calendar.JANUARY, 1, 0, 0, 0);
        range[0] = format.format(calendar.getTime());

        calendar = Calendar.getInstance();
        calendar.set(Calendar.getInstance().get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31, 23, 59, 59);
        range[1] = format.format(calendar.getTime());

        return range;
    }

    /**
     * The expiry of a voucher item in milliseconds, or null when there is none or it cannot be
     * read. The server sends it as plain milliseconds, as "/Date(<milliseconds>)/", or as
     * yyyy-MM-ddTHH:mm:ss.
     */
    public static Long parseExpiryDate(String expiry) {
        // Empty or null input returns null at once, and any later parse failure is caught and also
        // returns null.
        if (TextUtils.isEmpty(expiry)) return null;
        try {
            String value = expiry.trim();
            if (value.startsWith("/Date(")) {
                // Keeps the text between the six characters of "/Date(" and the first ')'.
                // Example: "/Date(1700000000000+0300)/" becomes "1700000000000+0300".
                value = value.substring(6, value.indexOf(')'));
                // an offset such as "+0300" may follow the milliseconds
                int offset = Math.max(value.indexOf('+', 1), value.indexOf('-', 1));
                // The search starts at index 1, so a leading minus sign is not taken as the
                // offset. In the example the '+' is at index 13, which leaves "1700000000000". The
                // offset is cut off and not applied to the value.
                if (offset > 0) value = value.substring(0, offset);
            }
            // A value of digits only is taken as milliseconds. Any other value must match the
            // date-time pattern, which SimpleDateFormat reads in the device's default time zone.
            if (TextUtils.isDigitsOnly(value)) return Long.parseLong(value);
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(value).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same month and day one year back. The current time of day is kept, because set(year,
     * month, day) leaves the hour, minute and second fields alone. With the default lenient
     * Calendar, a start on February 29 becomes March 1.
     */
    public static String[] getLastYearToToday(SimpleDateFormat format) {
        String[] range = new String[2];
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.getInstance().get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        range[0] = format.format(calendar.getTime());
        range[1] = format.format(endOfToday());

        return range;
    }

    /**
     * Optionally decrypts the input with CryptoHelper, then replaces all but the last
     * visibleLength characters with '*'. Example: "12345678" with 4 gives "****5678". A
     * visibleLength of 0 or less masks every character, and one at or above the length returns the
     * text unchanged. Empty input or a failed decryption returns "".
     */
    public static String maskString(String input, int visibleLength, boolean decrypt) {
        String output = "";
        if (!TextUtils.isEmpty(input)) {
            if (decrypt) {
                try {
                    input = CryptoHelper.getInstance().decrypt(input);
                } catch (Exception e) {
                    e.printStackTrace();
                    return output;
                }

            }
            if (visibleLength <= 0) {
                output = repeatString("*", input.length());
            } else if (visibleLength < input.length()) {
                int count = input.length() - visibleLength;
                output = repeatString("*", count) + input.substring(count);
            } else {
                output = input;
            }
        }
        return output;
    }

    /**
     * Deserializes with a new Gson on each call. The raw Class parameter means the caller must
     * cast the Object result.
     */
    public static Object parseJson(String json, Class type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    /**
     * Treats null the same as a list with no elements.
     */
    public static boolean isListEmpty(List array) {
        return (null == array ||
                array.size() == 0);
    }

    /**
     * Turns a failed Retrofit response into an ErrorCodeException. The error body is read once,
     * because ResponseBody.string() consumes the stream. If the body is a JSON object, the message
     * comes from the first match in this order: Id with Message (which also sets the code),
     * error_description, message, error; if none is present, the HTTP status message is used. A
     * body that is not JSON is kept as it is, and the code stays 0 unless the Id and Message pair
     * is present.
     */
    public static ErrorCodeException parseErrorResponse(Response response) {
        String body = "";
        int code = 0;
        // With a null response nothing is filled in, and the result carries code 0 and an empty
        // message.
        if (null != response) {
            try {
                ResponseBody responseBody = response.errorBody();
                if (null != responseBody) {
                    body = responseBody.string();
                }
                if (!TextUtils.isEmpty(body)) {
                    if (isValidJson(body)) {
                        JSONObject jsn = new JSONObject(body);
                        if (jsn.has("Id") && jsn.has("Message")) {
                            code = jsn.getInt("Id");
                            body = jsn.getString("Message");
                        } else if (jsn.has("error_description")) {
                            body = jsn.getString("error_description");
                        } else if (jsn.has("message")) {
                            body = jsn.getString("message");
                        } else if (jsn.has("error")) {
                            body = jsn.getString("error");
                        } else {
                            body = response.message();
                        }
                    }
                } else {
                    body = response.message();
                }
            } catch (Exception e) {
                // If the failure came before any body text was read, the HTTP status message is
                // used instead. A body already read is kept, even when parsing it as JSON failed.
                e.printStackTrace();
                if (TextUtils.isEmpty(body)) {
                    body = response.message();
                }
            }
            if (!TextUtils.isEmpty(body)) {
                // A message of "other", bare or in quotes, is replaced with a contact-support
                // text, and an empty message becomes "Unknown Error!", so a non-null response
                // always yields display text.
                if (body.equalsIgnoreCase("other") || body.equalsIgnoreCase("\"other\"")) {
                    body = "Please Contact Support!";
                }
            } else {
                body = "Unknown Error!";
            }
        }

        return new ErrorCodeException(code, body);
    }

    /**
     * Only a JSON object counts. A JSON array or any non-object text fails the JSONObject
     * constructor and returns false.
     */
    public static boolean isValidJson(String value) {
        try {
            new JSONObject(value);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when there is an active network and it reports itself connected; no active
     * network counts as offline. context must be non-null.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null &&
                activeNetwork.isConnected());
    }


    /**
     * Returns the display's scale factor, where 1.0 means 160 dpi. Without a context it falls back
     * to the HDPI value, 1.5.
     */
    public static float getScreenDensity(Context context) {
        if (null != context) {
            return context.getResources().getDisplayMetrics().density;
        } else {
            return ScreenDensity.HDPI.getDensity();
        }
    }


    /**
     * True at a density of 2.0 or more, so xxhdpi and xxxhdpi screens count too. A null context
     * gives 1.5 and therefore false.
     */
    public static boolean isXhdpi(Context context) {
        float density = getScreenDensity(context);
        float xhdpi = ScreenDensity.XHDPI.getDensity();
        return (density >= xhdpi);
    }

    public static String getErrorMessage(final Context context, final Exception e) {
        return getErrorMessageWithDefault(context, e, null);
    }

    /**
     * Maps network exceptions to fixed strings. An unknown host or a refused connection gives the
     * check-connection message, and a socket timeout gives try-again-later. Any other exception
     * uses defaultMsg, or a generic error string when defaultMsg is null or empty, and a null
     * exception gets its own message. context must be non-null on every path.
     */
    public static String getErrorMessageWithDefault(final Context context, final Exception e, String defaultMsg) {
        String msg = "";
        if (null != e) {
            if (e instanceof java.net.UnknownHostException || e instanceof java.net.ConnectException) {
                msg = context.getString(MerchantStrings.tlpmerchant_msg_check_internet_connection);
            } else if (e instanceof java.net.SocketTimeoutException) {
                msg = context.getString(MerchantStrings.tlpmerchant_msg_please_try_again_later);
            } else {
                if (TextUtils.isEmpty(defaultMsg) ) {
                    msg = context.getString(MerchantStrings.tlpmerchant_err_error_occurred);
                } else {
                    msg = defaultMsg;
                }
            }
        } else {
            msg = context.getString(MerchantStrings.tlpmerchant_msg_exception_not_found);
        }
        return msg;
    }


    /**
     * Accepts only 7 or 8 ASCII digits, and a 7-digit number must begin with '3'. Example:
     * "3123456" and "12345678" pass, "1234567" fails on its first digit, and "123456" fails on
     * length.
     */
    public static boolean isValidAccountNumber(final String accNo) {
        if (TextUtils.isEmpty(accNo))
            return false;

        if (accNo.length() < 7 || accNo.length() > 8) {
            return false;
        }

        for (int i = 0; i < accNo.length(); i++) {
            if (accNo.charAt(i) < '0' || accNo.charAt(i) > '9') {
                return false;
            }
        }
        return !(accNo.length() == 7 && accNo.charAt(0) != '3');
    }


    //region Validations
    public static boolean isPhoneNumber(String phoneNumber){
        // Uses Android's loose PHONE pattern, which allows separators and a leading '+'.
        // phoneNumber must be non-null, because the matcher is built from it.
        return android.util.Patterns.PHONE.matcher(phoneNumber).matches();
    }

    /**
     * Returns the number in international form. Numbers that already start with '+' or "00" are
     * returned unchanged. Empty input, input that fails isPhoneNumber, and local numbers of any
     * length other than 8 give "". Example: "03123456" loses its leading 0 and becomes
     * "009613123456", while "71123456" becomes "0096171123456".
     */
    public static String toInternationalPhone(String phone) {
        String fixed = "";
        if (!TextUtils.isEmpty(phone)&& isPhoneNumber(phone)) {
            try {
                if (!(phone.charAt(0) == '+' || phone.startsWith("00"))) {
                    if (phone.length() == 8) {
                        //drop the leading 0 of an 03 prefix
                        if(phone.startsWith("03")){
                            phone = phone.substring(1);
                        }
                        fixed = "00961" + phone;
                    } else {
                        // Throwing here sends every other length to the catch, which leaves the
                        // result empty.
                        throw new Exception("");
                    }
                } else {
                    fixed = phone;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fixed;
    }

    /**
     * Splits a number into its country calling code and the rest, using libphonenumber. Spaces are
     * removed first. Parsing with no default region succeeds only for numbers in international
     * form, so any other number ends in the catch and comes back as ["", phone]. Example: "+1 555
     * 123 4567" becomes "+15551234567" and splits into "1" and "5551234567".
     */
    public static String[] splitPhoneCountryCode(Context context, String phone) {
        if (!TextUtils.isEmpty(phone)) {
            phone = phone.replaceAll(" ", "");
        }
        String[] data = new String[2];
        try {
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // phone must be non-null here, because only NumberParseException is caught. A "00"
            // prefix becomes "+" before parsing.
            if (phone.startsWith("00")) {
                phone = phone.replaceFirst("00", "+");
            }
            data[0] = String.valueOf(phoneUtil.parse(phone, null).getCountryCode());
            // replaceFirst removes the first occurrence of the code's digits, which sits right
            // after the '+', and the '+' is stripped next.
            data[1] = phone.replaceFirst(data[0], "");
            data[1] = data[1].replace("+", "");
        } catch (NumberParseException e) {
            data[0] = "";
            data[1] = phone;
        }
        return data;
    }

    //endregion

    public interface ErrorCallback {
        /**
         * Called when the user presses OK on the plain message dialog that
         * showErrorDialogWithCallback shows.
         */
        void onDismiss();
    }

    /**
     * Without a callback, the message dialog can also be closed with back or an outside tap.
     */
    public static void showErrorDialog(final Context context, final Exception e) {
        showErrorDialogWithCallback(context, e, null);
    }

    /**
     * Looks up the exception's code in ErrorCode. The outdated-version and unauthorized codes get
     * their own dialogs, whose OK button leads to the login screen. When the lookup yields null,
     * the exception's message is shown instead, and the callback, if one is given, runs on OK.
     */
    public static void showErrorDialogWithCallback(final Context context, final Exception e, final ErrorCallback callback) {
        // Any exception that is not an ErrorCodeException is looked up as code 0.
        ErrorCode errorCode = ErrorCode.fromCode(e instanceof ErrorCodeException ? ((ErrorCodeException) e).getCode() : 0);
        if (errorCode != null) {
            switch (errorCode) {
                case ERR_SOFTWARE_VERSION_OUTDATED:
                    showAlertDialog(context, context.getString(MerchantStrings.tlpmerchant_err_title_version_outdated),
                            context.getString(MerchantStrings.tlpmerchant_err_outdated_version),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the logged-in flag is cleared here. clearSession also
                                    // resets the validated flag.
                                    SessionPrefs prefs = SessionPrefs.getInstance(context);
                                    if (prefs.isLoggedIn()) {
                                        prefs.setLoggedIn(false);
                                    }

                                    Intent intent = new Intent(context, LoginActivity.class);
                                    // NEW_TASK lets the login screen start from a non-Activity
                                    // context. CLEAR_TOP removes any activities above an existing
                                    // login screen in the task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);

                                    // The calling screen is finished only when the context is an
                                    // Activity that is not already finishing.
                                    if (context instanceof Activity) {
                                        Activity activity = (Activity) context;
                                        if (!activity.isFinishing()) {
                                            activity.finish();
                                        }
                                    }
                                }
                            });
                    break;

                case ERR_UNAUTHORIZED:
                    showAlertDialog(context, context.getString(MerchantStrings.tlpmerchant_err_title_unauthorized),
                            context.getString(MerchantStrings.tlpmerchant_err_session_expired),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    logoutToLogin(context);
                                }
                            });
                    break;

                default:
                    break;
            }
        } else if (null == callback) {
            // With no callback the dialog is cancelable, because showAlertDialog allows cancelling
            // only when no click listener is given.
            showAlertDialog(context, null, e.getMessage(), null);
        } else {
            showAlertDialog(context, null, e.getMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onDismiss();
                }
            });
        }
    }


    /**
     * Clears only the logged-in flag, opens the login screen and finishes the calling activity.
     * The work always runs on the main thread: through runOnUiThread for an Activity, which runs
     * it at once if already on that thread, and otherwise posted to the main Looper.
     */
    public static void logoutToLogin(final Context context) {
        Activity activityFinishable = (context instanceof Activity ? (Activity) context : null);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SessionPrefs.getInstance(context).setLoggedIn(false);
                Intent intent = new Intent(context, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the existing task before the login
                // screen starts, so back cannot return to the signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                //finish current activity if is on backstack
                if (null != activityFinishable && !activityFinishable.isFinishing()) {
                    activityFinishable.finish();
                }
            }
        };

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(runnable);
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }


    // region Dialogs
    public static void showAlertDialogResource(Context context, @StringRes int titleResId, CharSequence message, DialogInterface.OnClickListener callback) {
        // Resolves the title resource, then behaves like showAlertDialog.
        showAlertDialog(context, context.getString(titleResId), message, callback);
    }

    /**
     * Shows a one-button dialog, with no title when title is null. The dialog is cancelable only
     * when callback is null, so a given callback cannot be bypassed with back or an outside tap.
     */
    public static void showAlertDialog(Context context, CharSequence title, CharSequence message, DialogInterface.OnClickListener callback) {
        // The style is applied through a ContextThemeWrapper here, while the other dialog builders
        // in this class pass it as the builder's theme argument.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, StyleRes.CustomAlertDialogStyleDefault));
        if (null != title) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(MerchantStrings.tlpmerchant_ok, callback);
        builder.setCancelable(callback == null);
        builder.show();
    }

    /**
     * Shows a custom view with OK and Cancel, where Cancel only dismisses. The returned builder
     * has already shown its dialog, so calling show() on it again opens a second dialog.
     */
    public static AlertDialog.Builder showViewDialog(Context context, View view, CharSequence title, DialogInterface.OnClickListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.CustomAlertDialogStyleDefault);
        builder.setView(view);
        builder.setTitle(title);
        builder.setPositiveButton(android.R.string.ok, callback);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
        return builder;
    }

    public static AlertDialog.Builder showViewDialogAlt(Context context, View view, CharSequence title, DialogInterface.OnClickListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.CustomAlertDialogStyleDefault);
        builder.setView(view);
        builder.setTitle(title);
        builder.setPositiveButton(android.R.string.ok, callback);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
        return builder;
    }

    /**
     * Creates and shows the dialog at once. The caller keeps the returned instance and later
     * passes it to dismissProgressDialog.
     */
    public static ProgressDialog showProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancellable) {
        ProgressDialog progressDialog = new ProgressDialog(context, StyleRes.CustomAlertDialogStyle);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(indeterminate);
        progressDialog.setCancelable(cancellable);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Dismissal is posted to the UI thread and skipped when the activity is finishing or the
     * dialog is no longer showing. An exception thrown by dismiss is printed and ignored. A null
     * activity or dialog makes this do nothing.
     */
    public static void dismissProgressDialog(Activity activity, final ProgressDialog progressDialog) {
        if (null != activity && progressDialog != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!activity.isFinishing() &&
                                progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Puts value on the primary clip with no label and a generic text MIME type. context must be
     * non-null.
     */
    public static void copyToClipboard(Context context, String value) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = new ClipData(null,
                new String[]{"text/*"},
                new ClipData.Item(value));
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Uses the confirmation title resource and the given message, through showOkCancelDialog.
     */
    public static void showConfirmationDialog(Context context, CharSequence message, ConfirmListener listener) {
        showOkCancelDialogResource(context, MerchantStrings.tlpmerchant_title_confirmation, message, listener);
    }

    public static void showConfirmDialogResource(Context context, @StringRes int messageResId, View view, ConfirmListener listener) {
        showConfirmDialog(context, context.getString(messageResId), view, listener);
    }

    public static void showOkCancelDialogResource(Context context, @StringRes int messageResId, CharSequence message, ConfirmListener listener) {
        showOkCancelDialog(context, context.getString(messageResId), message, listener);
    }

    /**
     * The dialog is not cancelable, so back and outside taps are ignored. The user leaves through
     * OK, which calls onConfirm, or Cancel, which calls onCancel. listener must be non-null,
     * because both handlers call it without a check.
     */
    public static void showOkCancelDialog(Context context, CharSequence title, CharSequence message, ConfirmListener listener) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        };
        DialogInterface.OnClickListener onExitListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.CustomAlertDialogStyleDefault);
        if (null != title) {
            builder.setTitle(title);
        }
        builder.setMessage(message);


        builder.setPositiveButton(MerchantStrings.tlpmerchant_ok, onClickListener);
        builder.setNegativeButton(MerchantStrings.tlpmerchant_cancel, onExitListener);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Same shape as showOkCancelDialog, but with a custom view in place of the message and a
     * Confirm label on the positive button.
     */
    public static void showConfirmDialog(Context context, CharSequence title, View view, ConfirmListener listener) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        };

        DialogInterface.OnClickListener onExitListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.CustomAlertDialogStyleDefault);
        if (null != title) {
            builder.setTitle(title);
        }
        builder.setView(view);

        builder.setPositiveButton(MerchantStrings.tlpmerchant_confirm, onClickListener);
        builder.setNegativeButton(MerchantStrings.tlpmerchant_cancel, onExitListener);
        builder.setCancelable(false);
        builder.show();
    }

    public static void showThreeButtonDialogResource(Context context, @StringRes int messageResId, View view, ThreeChoiceListener listener) {
        showThreeButtonDialog(context, context.getString(messageResId), view, listener);
    }

    /**
     * Confirm is the positive button, Reject the negative and Cancel the neutral, each calling the
     * matching listener method. The dialog is not cancelable, so the user must press one of the
     * three.
     */
    public static void showThreeButtonDialog(Context context, CharSequence title, View view, ThreeChoiceListener listener) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        };
        DialogInterface.OnClickListener onRejectListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onReject();
            }
        };
        DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.CustomAlertDialogStyleDefault);
        if (null != title) {
            builder.setTitle(title);
        }
        builder.setView(view);

        builder.setPositiveButton(MerchantStrings.tlpmerchant_confirm, onClickListener);
        builder.setNegativeButton(MerchantStrings.tlpmerchant_reject, onRejectListener);
        builder.setNeutralButton(MerchantStrings.tlpmerchant_cancel, onCancelListener);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Like logoutToLogin, but calls clearSession, which resets both the logged-in and the
     * validated flags, before opening the login screen as a new task on the main thread.
     */
    public static void resetSessionAndRedirect(final Context context) {
        Activity activityFinishable = (context instanceof Activity ? (Activity) context : null);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                AppUtils.clearSession(context);

                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                //finish current activity if is on backstack
                if (null != activityFinishable && !activityFinishable.isFinishing()) {
                    activityFinishable.finish();
                }
            }
        };

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(runnable);
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    /**
     * Receives the choice from the two-button dialogs. Because those dialogs are not cancelable,
     * onCancel fires only from the Cancel button.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Receives the choice from showThreeButtonDialog, where rejecting and cancelling are separate
     * outcomes.
     */
    public interface ThreeChoiceListener {
        void onConfirm();

        void onReject();

        void onCancel();
    }

    /**
     * Resets the two session flags in SessionPrefs and removes nothing else.
     */
    public static void clearSession(final Context context) {
        SessionPrefs sessionPrefs = SessionPrefs.getInstance(context);
        sessionPrefs.setLoggedIn(false);
        sessionPrefs.setValidated(false);
    }
    //endregion

    public static void showToastResource(final Context context, @StringRes int resId, final int duration) {
        showToast(context, context.getString(resId), duration);
    }

    /**
     * Does nothing for a null context. The toast uses the application context, so it does not
     * depend on the activity's lifetime, and it is shown on the main thread whichever thread calls
     * this.
     */
    public static void showToast(final Context context, final CharSequence message, final int duration) {
        if (null == context) {
            return;
        }

        Activity activityFinishable = (context instanceof Activity ? (Activity) context : null);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, duration).show();
            }
        };

        if (null != activityFinishable) {
            activityFinishable.runOnUiThread(runnable);
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    /**
     * setSoftInputMode replaces the window's whole soft-input mode, so calling this and then
     * setSoftInputAdjustResize keeps only the last mode set.
     */
    public static void setSoftInputStateAlwaysVisible(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void setSoftInputAdjustResize(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Hides the keyboard attached to the view's window. A null view is ignored.
     */
    public static void hideKeyboard(View view) {
        if (null != view) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Only an EditText is affected; any other view, or null, is ignored. showCursor follows the
     * same rule.
     */
    public static void hideCursor(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setCursorVisible(false);
        }
    }

    public static void showCursor(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setCursorVisible(true);
        }
    }

    /**
     * Turns the field into display-only text. It loses focus and its click handler, it has no key
     * listener so typing has no effect, and it gets a transparent background with the light-black
     * text colour.
     */
    public static void makeReadOnly(EditText view) {
        view.setFocusable(false);
        view.setOnClickListener(null);
        view.setTextColor(ContextCompat.getColor(view.getContext(), Colors.TlpMerchantLightBlack));
        view.setEnabled(false);
        view.setCursorVisible(false);
        view.setKeyListener(null);
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Builds a comma-separated list of count '?' markers; for example, 3 gives "?, ?, ?". The
     * final ", " is cut by shortening the builder by two characters, which requires count to be at
     * least 1.
     */
    public static String buildPlaceholders(int count) {
        StringBuilder args = new StringBuilder();
        for (int i = 0; i < count; i++) {
            args.append("?");
            args.append(", ");
        }
        args.setLength(args.length() - 2);
        return args.toString();
    }

    /**
     * Changes only the margins passed as non-null and keeps the others. A null view, missing
     * layout params, or params that are not MarginLayoutParams (which throws ClassCastException)
     * are caught and printed, and the view is left as it was.
     */
    public static void setViewMargins(View targetView, Integer left, Integer top, Integer right, Integer bottom) {
        try {
            if (null == targetView) {
                throw new Exception("NULL View!!");
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
            if (null == params) {
                throw new Exception("NULL MarginLayoutParams!!");
            }

            params.setMargins(null != left ? left : params.leftMargin,
                    null != top ? top : params.topMargin,
                    null != right ? right : params.rightMargin,
                    null != bottom ? bottom : params.bottomMargin);
            // Editing the params object alone does not start a layout pass, so requestLayout is
            // needed for the new margins to take effect.
            targetView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setViewTopMargin(View targetView, int topMargin) {
        setViewMargins(targetView, null, topMargin, null, null);
    }

    /**
     * Converts with the screen's physical horizontal dpi rather than its density bucket: pixels =
     * round(xdpi / 160 × dp). Example: an xdpi of 320 and 10 dp give 20 pixels. Without a context,
     * the dp value is truncated and returned as pixels.
     */
    public static int dpToPixels(Context context, float dpValue) {
        return (null != context ?
                Math.round((context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT) * dpValue) :
                (int) dpValue);
    }

    /**
     * Decrypts param with AesCipher, using the key and IV given in the call. Any failure is
     * printed and yields "".
     */
    public static String decryptString(String param) {
        String decryptedVal = "";
        try {
            AesCipher cipher = AesCipher.getInstance();
            decryptedVal = cipher.decrypt(
                    param,
                    "AES_KEY_PLACEHOLDER",
                    "AES_IV_PLACEHOLDER");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return decryptedVal;
    }

    /**
     * Hashes the message's bytes, in the platform default charset, with SHA-256, and
     * Base64-encodes the 32-byte digest into 44 characters ending in one '='. message must be
     * non-null.
     */
    @SneakyThrows
    public static String sha256Base64(String message) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(message.getBytes());
        byte[] hash = digest.digest();
        // Base64.DEFAULT adds line breaks to its output, and these are stripped so the hash is one
        // line.
        return Base64.encodeToString(hash, Base64.DEFAULT).replaceAll(System.getProperty("line.separator"), "");
    }

    /**
     * Reads the scanned text, takes the part after the first "c=" (up to any second "c="),
     * decrypts it and writes the result into the phone field. Returns true only when a non-empty
     * number was written. Empty contents, a null field, text without "c=" (where index 1 is out of
     * bounds) and a failed decryption all return false.
     */
    public static boolean handleScanResult(final Intent data, EditText edtPhone) {
        try {
            String contents = data.getStringExtra("SCAN_RESULT");
            String number;
            if (!TextUtils.isEmpty(contents) && null != edtPhone) {

                String[] tokens = contents.split("c=");
                number = tokens[1];
                number = CryptoHelper.getInstance().decrypt(number);
                if (!TextUtils.isEmpty(number)) {
                    edtPhone.setError(null);
                    // Clearing the field and then appending leaves the cursor at the end of the
                    // new number.
                    edtPhone.setText("");
                    edtPhone.append(number);
                } else {
                    throw new Exception("");
                }
            } else {
                throw new Exception("");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * From API 24 on, the overload with flags is used; FROM_HTML_MODE_LEGACY keeps the older
     * spacing between blocks.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * The text goes under both sms_body and EXTRA_TEXT, so an app that reads either key gets it
     * prefilled.
     */
    public static Intent createShareIntent(String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra("sms_body", text);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * Uri.encode escapes characters such as '+' and spaces in the number, and the body is added
     * only when non-empty.
     */
    public static Intent createSmsIntent(String phone, String message) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + Uri.encode(phone)));  // This ensures only SMS apps respond
        if (!TextUtils.isEmpty(message)) {
            smsIntent.putExtra("sms_body", message);
        }
        return smsIntent;
    }

    /**
     * Prefers Build.SERIAL and uses ANDROID_ID when the serial is "unknown" or reading it throws.
     * If that fallback also throws, the serial is kept.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Build.SERIAL;
        try {
            if (deviceId.equalsIgnoreCase("unknown")) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            try {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e1) {
                deviceId = Build.SERIAL;
            }
        }
        return deviceId;
    }

    /**
     * Renders content as a square QR bitmap of size × size pixels with ZXing's BarcodeEncoder. Any
     * encoding failure returns null.
     */
    public static Bitmap generateQrCode(Context context, String content, int size) {
        BarcodeEncoder encoder = new BarcodeEncoder();
        Bitmap bitmap = null;
        try {
            bitmap = encoder.encodeBitmap(content, BarcodeFormat.QR_CODE, size, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Starts the ZXing scanner with a localized prompt. The result comes back to the activity's
     * onActivityResult.
     */
    public static void startBarcodeScan(Activity activity) {
        IntentIntegrator scannerWrapper = new IntentIntegrator(activity);
        scannerWrapper.setPrompt(activity.getString(MerchantStrings.tlpmerchant_scan_a_barcode));
        scannerWrapper.initiateScan();
    }

    /**
     * finishOnCancel is read by the cancel button's listener, which replaces the builder's
     * negative listener. callback may be null, in which case nothing is notified.
     */
    public static void showCardPinDialog(final Activity activity, final CardData card, final boolean finishOnCancel, final PinCallback callback) {
        final View pinView = activity.getLayoutInflater().inflate(LayoutRes.layout_card_pin, null);
        final PinEntryEditText edtPin = pinView.findViewById(ResourceIds.edtCardPin);
        // The PIN is kept in a one-element array, so the anonymous text watcher can write it and
        // the OK listener can read it, even though both can see only final locals.
        final String[] data = {""};

        edtPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a full four-character entry is kept, and reaching it hides the keyboard.
                // Any other length clears the stored value, so the OK handler sees either four
                // characters or "".
                if (s.length() == 4) {
                    data[0] = String.valueOf(s);
                    //auto-hide keyboard
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtPin.getWindowToken(), 0);
                } else {
                    data[0] = "";
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(MerchantStrings.tlpmerchant_msg_input_card_pin);
        //overriding this to prevent auto-dismissal
        builder.setPositiveButton(MerchantStrings.tlpmerchant_ok, null);
        builder.setNegativeButton(MerchantStrings.tlpmerchant_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnCancel) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        });
        builder.setCancelable(false);
        builder.setView(pinView);

        // The dialog is created explicitly rather than with builder.show(), so its window's
        // soft-input mode can be set before showing and the keyboard opens with the dialog.
        final AlertDialog dialog = builder.create();
        if (null != dialog.getWindow()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();

        // Buttons exist only after show(), so the listeners are replaced here. A listener set on
        // the button view runs instead of the builder's auto-dismiss, which keeps the dialog open
        // on an invalid PIN.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                boolean proceed = true;
                String pin = data[0];
                // A PIN of fewer than four characters leaves the dialog open, with an error shown
                // on the field.
                if (pin.length() != 4) {
                    proceed = false;
                    edtPin.setFocusable(true);
                    edtPin.setError(activity.getString(MerchantStrings.tlpmerchant_err_card_pin_invalid_length));
                }
                if (proceed) {
                    try {
                        String encryptedPin = pin;
                        // The card stores only the encrypted form of the PIN.
                        encryptedPin = CryptoHelper.getInstance().encrypt(encryptedPin);
                        //set encrypted pin value
                        card.setPin(encryptedPin);
                    } catch (OnlyCharactersException e) {
                        e.printStackTrace();
                    }
                }

                if (proceed) {
                    // The callback is skipped when the activity is finishing or no callback was
                    // given, but the dialog is still dismissed below.
                    if (!activity.isFinishing() && null != callback) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onSuccess();
                                } catch (InvalidAlgorithmParameterException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    }
                    dialog.dismiss();
                }
            }
        });

        // Cancelling tells the callback, closes the dialog and, with finishOnCancel, the screen. setCancelable(false) means
        // this button is the only way out besides a valid PIN.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!activity.isFinishing() && null != callback) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPinCancelled();
                        }
                    });
                }
                dialog.dismiss();
                if (finishOnCancel && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * onSuccess runs after the encrypted PIN is set on the card, and the dialog catches and prints
     * its checked crypto exceptions. onPinCancelled runs when Cancel is pressed.
     */
    public interface PinCallback {
        void onSuccess() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

        void onPinCancelled();
    }

    /**
     * Android's density scale factors per bucket, relative to 160 dpi, where MDPI is 1.0.
     */
    public enum ScreenDensity {
        LDPI(0.75F),
        MDPI(1.0F),
        HDPI(1.5F),
        XHDPI(2.0F),
        XXHDPI(3.0F),
        XXXHDPI(4.0F);

        public float density;

        ScreenDensity(float density) {
            this.density = density;
        }

        public float getDensity() {
            return density;
        }
    }

    /**
     * Measures each view with no size limits, then sets every view's layout width to the widest
     * measured width. Fewer than two views, or a widest width of 0, leaves the views unchanged.
     * Every view must have non-null layout params.
     */
    public static void equalizeViewWidths(View[] views) {
        if (null != views && views.length >= 2) {
            int maxWidth = 0;
            for (View view : views) {
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int width = view.getMeasuredWidth();
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
            if (maxWidth > 0) {
                for (View view : views) {
                    view.getLayoutParams().width = maxWidth;
                    view.requestLayout();
                }
            }
        }
    }

    /**
     * Starts the tag search at the top level, which is the call that equalizes widths once every
     * match is gathered.
     */
    public static void equalizeWidthsByTag(View viewGroup, String tag) {
        collectViewsByTag(viewGroup, tag, new ArrayList<TextView>(), false);
    }

    /**
     * Walks the children of viewGroup, which must be a ViewGroup or null, descends into nested
     * groups, and collects TextViews whose tag equals tag. Nested calls pass recursive as true, so
     * only the outermost call equalizes the widths, after all matches are in array. Buttons and
     * EditTexts are TextView subclasses and match too.
     */
    public static void collectViewsByTag(View viewGroup, String tag, List array, boolean recursive) {
        ViewGroup parent = (ViewGroup) viewGroup;
        if (null != parent) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (view instanceof ViewGroup) {
                    collectViewsByTag(view, tag, array, true);
                } else if (view instanceof TextView) {
                    if (null != view.getTag() && view.getTag().equals(tag)) {
                        array.add((TextView) view);
                    }
                }
            }

            if (!recursive) {
                equalizeViewWidths((View[]) array.toArray(new TextView[0]));
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the print-logo path for fileName. deleteOnExit
     * only marks the file for deletion when the VM exits normally.
     */
    public static void saveBitmapToFile(Context context, String fileName, Bitmap bitmap) {
        try {
            File file = getPrintLogoFile(context, fileName);
            file.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves printLogo/<imageName>.jpg inside the private directory returned by getDir, which
     * creates that directory if needed; the printLogo folder is created here. Only a path is
     * returned, and no file is written.
     */
    public static File getPrintLogoFile(Context context, String imageName) {
        String path = "" + context.getDir(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        File dir = new File(path + "/printLogo");

        if (!dir.exists()) {
            dir.mkdir();
        }
        String file = path + "/printLogo/" + imageName + ".jpg";
        return new File(file);
    }

    /**
     * Deletes the logo file. A missing file is not treated as an error.
     */
    public static void deletePrintLogo(Context context, String imageName) {
        try {
            getPrintLogoFile(context, imageName).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Parses yyyy-MM-ddTHH:mm:ss in the device's time zone. SimpleDateFormat.parse ignores text
     * after the match, so fractional seconds or a zone suffix are dropped. Input shorter than 19
     * characters, empty input or input that cannot be parsed returns the current time instead of
     * null.
     */
    public static Long parseIsoDateToMillis(String dateTime) {
        Date date = null;
        if (!TextUtils.isEmpty(dateTime) && dateTime.length() >= 19) {
            SimpleDateFormat merchantSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            try{
                date = merchantSDF.parse(dateTime);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(date == null){
            date = new Date();
        }
        return date.getTime();
    }

}
