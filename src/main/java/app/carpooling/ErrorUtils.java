/*
 * Turns failures into user-facing text and manages the dialogs around network work.
 * CarpoolingRepository calls isNetworkAvailable before starting a request, dismissProgressDialog
 * when a worker finishes, getErrorMessage for thrown exceptions, and toApiException for non-200
 * replies. showAlertDialog shows a message with a single OK button.
 */
package app.carpooling;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import app.resources3.StyleIds;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public abstract class ErrorUtils {
    public static void showAlertDialog(Context context, CharSequence title, CharSequence message, DialogInterface.OnClickListener onClickListener) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                new ContextThemeWrapper(context, StyleIds.AlertDialog_AppCompat)
        );
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(app.resources3.ResourceIds.ok, onClickListener);
        // With a listener, back and outside taps are ignored, so the dialog closes only through OK
        // and the listener always runs.
        builder.setCancelable(onClickListener == null);
        builder.show();
    }

    /**
     * Can be called from a worker thread because the dismissal is posted to the UI thread. A null
     * activity or dialog, a finishing activity, or a dialog that is already hidden makes it a
     * no-op.
     */
    public static void dismissProgressDialog(final Activity activity, final ProgressDialog progressDialog) {
        if (activity != null && progressDialog != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!activity.isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static String getErrorMessage(Context context, Exception exception) {
        return getErrorMessageOrDefault(context, exception, null);
    }

    /**
     * Network exception types take priority over defaultMessage. For example, a ConnectException
     * gives the internet-connection text, while a plain IOException passed through
     * getErrorMessage, whose default is null, falls to an_error_has_occurred.
     */
    public static String getErrorMessageOrDefault(Context context, Exception exception, String defaultMessage) {
        String message;
        if (exception != null) {
            if (exception instanceof UnknownHostException || exception instanceof ConnectException) {
                message = context.getString(app.resources3.ResourceIds.please_check_your_internet_connection);
            } else if (exception instanceof SocketTimeoutException) {
                message = context.getString(app.resources3.ResourceIds.please_try_again_later);
            } else {
                if (TextUtils.isEmpty(defaultMessage)) {
                    message = context.getString(app.resources3.ResourceIds.an_error_has_occurred);
                } else message = defaultMessage;
            }
        } else {
            message = context.getString(app.resources3.ResourceIds.exception_not_found);
        }
        return message;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only the active network counts; having no active network gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * For a null response this returns code 0 with an empty message, and callers then substitute
     * their generic text.
     */
    public static ApiException2 toApiException(Response response) {
        int code = 0;
        String message = "";
        if (response != null) {
            try {
                ResponseBody body = response.errorBody();
                if (body != null) {
                    // string() consumes the error body, so the text is read once and then kept in
                    // message for every later step.
                    message = body.string();
                }
                if (!TextUtils.isEmpty(message)) {
                    // Only a JSON object passes this check. Plain text, a JSON array or a quoted
                    // string keeps the raw body as the message; for example, the body "other",
                    // quotes included, stays as it is and is matched further down.
                    if (isValidJson(message)) {
                        JSONObject jsonObject = new JSONObject(message);
                        // Keys are tried in this order and only the first match is used.
                        // {"Id":7,"Message":"Seat taken"} gives code 7 and "Seat taken";
                        // {"error":"denied"} gives code 0 and "denied"; an object with none of
                        // these keys falls back to the HTTP reason phrase.
                        if (jsonObject.has("Id") && jsonObject.has("Message")) {
                            // getInt throws when Id is not numeric. The catch then keeps the whole
                            // body text as the message, and the code stays 0.
                            code = jsonObject.getInt("Id");
                            message = jsonObject.getString("Message");
                        } else if (jsonObject.has("Message")) {
                            message = jsonObject.getString("Message");
                        } else if (jsonObject.has("error_description")) {
                            message = jsonObject.getString("error_description");
                        } else if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        } else if (jsonObject.has("error")) {
                            message = jsonObject.getString("error");
                        } else {
                            message = response.message();
                        }
                    }
                } else {
                    // An empty or missing error body falls back to the HTTP status message.
                    message = response.message();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // After a read or parse failure, whatever text was read is kept, and message() is used
                // only when nothing was read.
                if (TextUtils.isEmpty(message)) {
                    message = response.message();
                }
            }
            if (!TextUtils.isEmpty(message)) {
                // Both the bare word and its quoted JSON form are matched, ignoring case, because
                // a body that is not an object is kept word for word, quotes included.
                if (message.equalsIgnoreCase("other") || message.equalsIgnoreCase("\"other\"")) {
                    message = "Please Contact Support!";
                }
            } else {
                // Together with the branches above, this gives a non-empty message for every
                // non-null response.
                message = "Unknown Error!";
            }
        }
        return new ApiException2(code, message);
    }

    /**
     * Parses the string only to test it, so toApiException parses it a second time when this
     * returns true.
     */
    public static boolean isValidJson(String jsonString) {
        try {
            new JSONObject(jsonString);
            return true;
        } catch (JSONException ex) {
            return false;
        }
    }
}
