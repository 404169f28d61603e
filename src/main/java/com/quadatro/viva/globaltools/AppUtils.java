/*
 * Static helpers for dialogs and toasts, file and media paths, date, money and phone formatting,
 * JSON and error-body parsing, service starts and stops, network probes, and the chat's video send
 * and conversion queue. Most methods stand alone, but some share state. The conversion queue lives
 * in MessengerMainActivity's static fields and cycles from sendMediaMessage through
 * processPendingMedia, processPendingMediaItem, processMediaMessage and queueMediaMessage back to
 * sendMediaMessage. threadsByService links startServiceInternal to stopServiceThread. mSyncThread
 * and mSyncCallbacks hold one shared internet probe, and the static calendar is reused by several
 * date helpers.
 */
package com.quadatro.viva.globaltools;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.objects.Currency2;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.AuthenticationActivity;
import com.quadatro.viva.activities.CreationActivity;
import com.quadatro.viva.activities.InitializingProgressActivity;
import com.quadatro.viva.activities.LoginActivity;
import com.quadatro.viva.activities.RegistrationCountriesActivity;
import com.quadatro.viva.activities.VerificationActivity;
import com.quadatro.viva.activities.messenger.FileDownloadTask;
import com.quadatro.viva.activities.messenger.FileUploadTask;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.customcontrols.PinEntryEditText;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.model.MoneyTransferSolution;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.DelayedRunnable;
import com.quadatro.viva.objects.ErrorCode;
import com.quadatro.viva.objects.Message2;
import com.quadatro.viva.objects.NamedItem;
import com.quadatro.viva.objects.Place2;
import com.quadatro.viva.services.AddContactService;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.services.ContactObserver;
import com.quadatro.viva.services.ElectionsService;

import ezvcard.VCard;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import norlavel.ElectionsRepository;
import logging.Logger;
import app.data.ChatRepository;
import translate.GoogleTranslator;
import translate.MicrosoftTranslator;
import translate.TranslationException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.ypresto.androidtranscoder.MediaTranscoder;
import net.ypresto.androidtranscoder.format.MediaFormatStrategy;
import net.ypresto.androidtranscoder.format.MediaFormatStrategyPresets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only static members and is declared abstract, so it is used through the class name rather
 * than through instances.
 */
public abstract class AppUtils {
    /**
     * The one background thread of requestInternetCheck while a probe runs. It is reset to null on
     * the main thread once the result is delivered, and a null or dead thread lets the next call
     * start a fresh probe.
     */
    public static Thread mSyncThread;
    /**
     * Callbacks waiting for the running probe's answer. requestInternetCheck appends to it while
     * mSyncThread is alive, and it is nulled together with the thread.
     */
    public static ArrayList mSyncCallbacks;
    /**
     * Splits text such as "Read the <a href='x'>terms</a>. Thanks" into three groups. Group 1 is
     * "Read the ", up to and including the whitespace before the tag. Group 2 is the link text
     * "terms". Group 3 is " Thanks", the text after the period that must follow </a>.
     */
    public static final Pattern linkPattern = Pattern.compile("^(.*?\\s)\\s*<a.*?>(.*?)</a>\\.(.*?)$");
    public static final Map cache = new HashMap();
    /**
     * One Calendar shared by formatRelativeDate, buildDate and formatDateCompact. Each call
     * overwrites its time, so calls from several threads act on the same instance.
     */
    public static Calendar calendar = Calendar.getInstance();
    public static String[] forbiddenFileChars = new String[]{"/", "*", "?", "\"", "<", ">", "|", "\\", ":", ";", "#", "@", "\r", "\n"};

    /**
     * The same four symbols that isValidUsername accepts besides ASCII letters and digits.
     */
    public static String[] specialChars = new String[]{"@", "#", "!", "?"};

    /**
     * randomInt builds its own Random on every call and does not use this field.
     */
    public static Random random = null;

    // Threads waiting to start a service, by service class
    public static final HashMap threadsByService = new HashMap();

    /**
     * Inserts delimiter after every length characters. With reverse false the groups are counted
     * from the right, which suits thousands: "1234567" is reversed to "7654321", split to
     * "765,432,1" and reversed back to "1,234,567". With reverse true they are counted from the
     * left, giving "123,456,7". Empty or null input gives null. Any exception is swallowed, and s
     * is returned in whatever step it had reached.
     */
    @SuppressWarnings("ConstantConditions")
    public static String groupDigits(String s, char delimiter, int length, boolean reverse) {
        try {
            if (TextUtils.isEmpty(s)) return null;

            // Counting from the left needs no reversal.
            if (reverse) {
                return insertEvery(s, delimiter, length);
            }

            // Reversing first makes insertEvery count groups from the last digit, so a short group
            // ends up at the front.
            s = reverseString(s);
            s = insertEvery(s, delimiter, length);
            s = reverseString(s);
        } catch (Exception ignored) {
        }

        return s;
    }

    /**
     * Joins the app's file folder with a name from createTextFileName. prefix becomes the tag and
     * seed the extension, so null for both gives FIL_<timestamp>_<n>.txt. Returns null when
     * VivaAppManager throws.
     */
    public static String getStoragePath(Context context, String prefix, String seed) {
        try {
            VivaAppManager dirManager = VivaAppManager.getInstance(context);
            return dirManager.getFilePath() + "/" + createTextFileName(prefix, seed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the text Object's default toString gives (class name, '@', hash code in hex), even
     * when the class overrides toString.
     */
    public static String toIdentityString(Object obj) {
        return obj.getClass().getName() + "@" + Integer.toHexString(obj.hashCode());
    }

    /**
     * Reads the active network from ConnectivityManager; no active network counts as not
     * connected. This reports a link only, not that the internet answers; hasInternetAccess probes
     * that.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Adds a MediaStore row for a file saved by the app so the media index knows it. Type 16 goes
     * to the video table and any other type to the images table. A row is inserted only when none
     * already has this path in its data column, so repeated calls for the same file add no
     * duplicates. A missing file or any exception does nothing beyond a stack trace.
     */
    public static void insertMediaStoreEntry(Context context, String path, int type) {
        try {
            Uri uri;
            // MediaStore entries will be created using below code to trigger the MediaScanner
            String[] pathItems = path.split("[\\\\]");
            // Stored media paths may carry extra data after a backslash; only the part before the
            // first backslash is the file on disk.
            File file = new File(pathItems[0]);

            Cursor cursor;
            if (file.exists()) {
                if (type == 16) {
                    uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String uriType = android.provider.MediaStore.Video.VideoColumns.DATA;
                    cursor = context.getContentResolver().query(uri, new String[]{uriType}, uriType + "=?", new String[]{file.getPath()}, null);
                } else {
                    uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String uriType = android.provider.MediaStore.Images.Media.DATA;
                    cursor = context.getContentResolver().query(uri, new String[]{uriType}, uriType + "=?", new String[]{file.getPath()}, null);
                }
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        ContentValues values = new ContentValues();
                        values.put(android.provider.MediaStore.Images.Media.DATA, file.getPath());
                        Uri mediaStoreEntry = context.getContentResolver().insert(uri, values);
                        if (mediaStoreEntry != null) {
                            // Observers of the new row's Uri are told it changed.
                            context.getContentResolver().notifyChange(mediaStoreEntry, null);
                        }
                    }
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the cached translator language lists at most once a day. Three lists are fetched,
     * two from MicrosoftTranslator and one from GoogleTranslator, and each is stored as codes and
     * as display names joined with ';'. Any exception skips apply(), so no list and no sync date
     * is saved, and the next call tries again. The translators are called synchronously on the
     * calling thread.
     */
    public static void refreshLanguagePrefs(Context context) {

        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            String syncDate = settings.getString("language_sync_date", "");

            // The key is day, month abbreviation and year in the US locale, so a given day yields
            // the same text whatever the device language. A stored key equal to today's ends the
            // call.
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMMyyyy", Locale.US);
            String today = dateFormat.format(new Date());
            boolean updatedToday = today.equals(syncDate);
            if (updatedToday) return;

            SharedPreferences.Editor editor = settings.edit();

            MicrosoftTranslator microsoftTranslator = new MicrosoftTranslator();
            ValueHolder valueHolder = new ValueHolder();
            // fetchLanguages returns the codes and hands the matching names back through
            // valueHolder. The holder is reused for every fetch, so its value is read right after
            // each call.
            String[] items = microsoftTranslator.fetchLanguages(valueHolder);
            String[] values = (String[]) valueHolder.getValue();
            if (items != null) {
                editor.putString("languages_symbols", TextUtils.join(";", items));
            }
            if (values != null) {
                editor.putString("languages_names", TextUtils.join(";", values));
            }

            // The fallback list goes under separate spoken_ keys.
            items = microsoftTranslator.fetchLanguagesFallback(valueHolder);
            values = (String[]) valueHolder.getValue();
            if (items != null) {
                editor.putString("spoken_languages_symbols", TextUtils.join(";", items));
            }
            if (values != null) {
                editor.putString("spoken_languages_names", TextUtils.join(";", values));
            }

            GoogleTranslator googleTranslator = new GoogleTranslator(context);
            items = googleTranslator.fetchLanguages(valueHolder);
            values = (String[]) valueHolder.getValue();
            if (items != null) {
                editor.putString("google_languages_symbols", TextUtils.join(";", items));
            }
            if (values != null) {
                editor.putString("google_languages_names", TextUtils.join(";", values));
            }

            // Reached only when no fetch threw. A null list just leaves its older preference in
            // place.
            editor.putString("language_sync_date", today);
            editor.apply();
        } catch (TranslationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Name like VID_<timestamp>_<n>.mp4, without a folder; see buildUniqueFileName.
     */
    public static String buildDefaultVideoName(String extWithDot) {
        return buildVideoFileName(null, extWithDot);
    }

    /**
     * "_" plus a number from 1 to 9999, appended after millisecond timestamps so that names made
     * in the same millisecond are unlikely to clash.
     */
    public static String randomSuffix() {
        return "_" + randomInt(1, 9999);
    }

    /**
     * Types 5, 64 and 16, which createMediaUri maps to the photos, GIF and video folders. Same set
     * as isImageOrVideoType.
     */
    public static boolean isVisualMediaType(int messageType) {
        return messageType == 5
                || messageType == 64
                || messageType == 16;
    }

    /**
     * Replaces every filter already on the field with one length limit, so any input filters set
     * earlier are dropped.
     */
    public static void setMaxLength(EditText editText, int maxLen) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
    }

    /**
     * The badge refresh is posted 100 ms later on the main thread instead of running now.
     */
    public static void updateBadgeDelayed(Context context) {
        updateBadge(context, true);
    }

    /**
     * An empty tag falls back to VID_ and an empty extension to .mp4; tag "CLIP" with "mov" gives
     * CLIP_<timestamp>_<n>.mov.
     */
    public static String buildVideoFileName(String tag, String extWithDot) {
        return buildUniqueFileName(TextUtils.isEmpty(tag) ? "VID_" : tag, TextUtils.isEmpty(extWithDot) ? ".mp4" : extWithDot);
    }

    /**
     * Inclusive on both ends. nextInt(max - min + 1) gives 0 to max - min, and min is then added,
     * so randomInt(1, 9999) yields 1 to 9999. max below min makes nextInt throw on a non-positive
     * bound.
     */
    public static int randomInt(int min, int max) {
        Random random = new Random();

        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Same three types as isVisualMediaType.
     */
    public static boolean isImageOrVideoType(int messageType) {
        return messageType == 5
                || messageType == 64
                || messageType == 16;
    }

    /**
     * A menu without this item id is left alone.
     */
    public static void setMenuItemVisible(Menu menu, int menuItemId, boolean visible) {
        MenuItem item = menu.findItem(menuItemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * applyUnreadBadge queries content providers. With delayed it is posted to the main looper
     * after 100 ms; otherwise it runs on the calling thread.
     */
    public static void updateBadge(Context context, boolean delayed) {
        Runnable update = () -> applyUnreadBadge(context);
        if (delayed) {
            new Handler(Looper.getMainLooper()).postDelayed(update, 100);
        } else {
            update.run();
        }
    }

    /**
     * Full path in the video folder with the default VID_ prefix; null when the folder cannot be
     * resolved.
     */
    public static String getVideoFilePath(Context context, String extWithDot) {
        return buildVideoPath(context, null, extWithDot);
    }

    /**
     * Parses the bundled raw countries JSON into Currency2 items. Any read or parse failure is
     * swallowed and the empty list is returned. findCountryById, getCountryIdByCode and
     * getCountryNameById call this, so they reread and reparse the file on every call.
     */
    public static ArrayList loadCountries(Context context) {
        ArrayList countries = new ArrayList();

        try {
            InputStream is = context.getResources().openRawResource(R.raw.countries);
            // available() is taken as the whole resource size, and a single read fills the buffer.
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");

            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<Currency2>>() {
            }.getType();
            countries = gson.fromJson(json, listType);

        } catch (Exception ignored) {
        }

        return countries;
    }

    /**
     * Walks code points, stepping by Character.charCount so that a surrogate pair counts as one.
     * Any code point from U+0600 to U+06E0 counts as Arabic. "abc" gives false, and a string with
     * one Arabic letter gives true. encryptAes uses this to choose its padding branch.
     */
    public static boolean containsArabic(String text) {
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (codePoint >= 0x0600 && codePoint <= 0x06E0) {
                return true;
            } else {
                i += Character.charCount(codePoint);
            }
        }
        return false;
    }

    /**
     * Captures the activity's whole window as a JPEG named sh_<timestamp>_<n>.jpg in the photos
     * folder and opens the share chooser for it. Any failure only prints a stack trace, so the
     * user sees nothing happen.
     */
    public static void shareScreenshot(Activity activity) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSSSS", Locale.US);
            String date = sdf.format(new Date());
            String suffix = randomSuffix();

            VivaAppManager dirManager = VivaAppManager.getInstance(activity);
            String path = dirManager.getPhotosPath() + "/" + "sh_" + date + suffix + ".jpg";

            View rootView = activity.getWindow().getDecorView().getRootView();
            rootView.buildDrawingCache(true);
            // The drawing cache is copied to a new RGB_565 bitmap before the cache is destroyed,
            // so the saved image does not rely on the cache's own buffer.
            Bitmap bmp = rootView.getDrawingCache(true).copy(Bitmap.Config.RGB_565, false);

            rootView.destroyDrawingCache();

            // Quality 80; the bitmap is recycled after it is written.
            ImageUtils.saveJpeg(bmp, path, 80, true);

            File photoFile = new File(path);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            // Below Android N a file Uri can be shared as is. From N on, file Uris passed to other
            // apps are rejected, so a FileProvider content Uri with a read grant is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile));
            } else {
                Uri photoUri = getFileUriDefault(photoFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                shareIntent.setDataAndType(photoUri, "image/jpeg");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            String title = activity.getString(R.string.title_share_image);
            activity.startActivity(Intent.createChooser(shareIntent, title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits at the last dot and adds the whole part times 100 to the part after the dot, each
     * parsed recursively: "10.50" gives 10 * 100 + 50 = 1050. Surrounding spaces are trimmed. Text
     * that is not a long number makes Long.valueOf throw NumberFormatException.
     */
    public static long parseAmountToCents(String value) { // 10.50
        long result = 0;
        value = value.trim();

        if (value.contains(".")) { // cent available
            int lastIndex = value.lastIndexOf(".");
            result += (parseAmountToCents(value.substring(0, lastIndex)) * 100);
            result += parseAmountToCents(value.substring(lastIndex + 1));
        } else {
            result = Long.valueOf(value);
        }

        return result;
    }

    /**
     * Path in the video folder; folderPrefix becomes the file name's tag, not a folder. Returns
     * null when VivaAppManager throws.
     */
    public static String buildVideoPath(Context context, String folderPrefix, String extWithDot) {
        try {
            VivaAppManager dirManager = VivaAppManager.getInstance(context);
            return dirManager.getVideoPath() + "/" + buildVideoFileName(folderPrefix, extWithDot);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parse error response to final error object
     */
    public static ErrorCodeException parseErrorResponse(retrofit2.Response response) {
        // Known JSON shapes are tried in this order: Id with Message, status with message, then
        // error_description, message, Message, error and Error on their own. A JSON body with none
        // of these keys takes the HTTP reason phrase. A body that is not JSON is kept as the
        // message text, and the code stays 0 unless Id or status was found.
        String msg = "";
        int code = 0;
        Context context = QuadatroApplication.getInstance();

        // A null response skips all parsing and yields code 0 with an empty message.
        if (response != null) {
            try {
                ResponseBody body = response.errorBody();
                if (body != null) {
                    msg = body.string();
                }
                if (!TextUtils.isEmpty(msg)) {
                    if (AppUtils.isValidJson(msg)) {
                        JSONObject obj = new JSONObject(msg);
                        if (obj.has("Id") && obj.has("Message")) {
                            code = obj.getInt("Id");
                            msg = obj.getString("Message");
                        } else if (obj.has("status") && obj.has("message")) {
                            code = obj.getInt("status");
                            msg = obj.getString("message");
                        } else if (obj.has("error_description")) {
                            msg = obj.getString("error_description");
                        } else if (obj.has("message")) {
                            msg = obj.getString("message");
                        } else if (obj.has("Message")) {
                            msg = obj.getString("Message");
                        } else if (obj.has("error")) {
                            msg = obj.getString("error");
                        } else if (obj.has("Error")) {
                            msg = obj.getString("Error");
                        } else {
                            msg = response.message();
                        }
                    }
                } else {
                    msg = response.message();
                }
            } catch (Exception e) {
                // When reading or parsing fails after msg was already filled with the raw body,
                // that text is kept; only an empty msg falls back to the reason phrase.
                e.printStackTrace();
                if (TextUtils.isEmpty(msg)) {
                    msg = response.message();
                }
            }

            if (!TextUtils.isEmpty(msg)) {
                // A bare other, with or without quotes, becomes the contact-support string, and an
                // empty result becomes the unknown-error string.
                if (msg.equalsIgnoreCase("other") || msg.equalsIgnoreCase("\"other\"")) {
                    msg = context.getString(R.string.err_please_contact_support);
                }
            } else {
                msg = context.getString(R.string.err_unknown_error);
            }
        }
        return new ErrorCodeException(code, msg);
    }

    /**
     * Constant false, which keeps flipForRtl from rotating any view.
     */
    public static boolean isRtlFlipEnabled() {
        return false;
    }

    /**
     * Builds a themed dialog whose buttons call callback.onConfirm or callback.onCancel. Null or
     * blank labels fall back to the ok and cancel strings, and labels are trimmed. A null title
     * shows no title, and icon 0 shows no icon.
     */
    public static void showDialogWithButtons(Context context, CharSequence title, CharSequence msg, int icon, String positiveLabel, String negativeLabel, ConfirmCallback callback) {
        DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        };

        DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        };

        AlertDialog.Builder dialogBuilder = createThemedDialogBuilder(context);

        if (title != null) {
            dialogBuilder.setTitle(title);
        }
        if (icon != 0) {
            dialogBuilder.setIcon(icon);
        }

        String posButtonString = (positiveLabel == null || positiveLabel.trim().equals("") ? context.getString(R.string.ok) : positiveLabel.trim());
        String negButtonString = (negativeLabel == null || negativeLabel.trim().equals("") ? context.getString(R.string.cancel) : negativeLabel.trim());

        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(posButtonString, positiveButtonClickListener);
        dialogBuilder.setNegativeButton(negButtonString, negativeButtonClickListener);
        // Back and outside taps do not close the dialog, so the callback hears from one of the two
        // buttons.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * Builds <tag><yyyyMMdd_HHmmssSSSSS>_<n><ext>, with milliseconds padded to five digits by the
     * SSSSS pattern. Tag "IMG" with "jpg" gives IMG_<timestamp>_<n>.jpg.
     */
    public static String buildUniqueFileName(String tag, String extWithDot) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSSSS", Locale.US);
        String date = sdf.format(new Date());
        String suffix = randomSuffix();
        String result = date + suffix;

        // A missing trailing underscore is added to the tag, so IMG and IMG_ give the same prefix.
        tag = (TextUtils.isEmpty(tag) || tag.charAt(tag.length() - 1) == '_') ? tag : tag + "_";

        // A missing leading dot is added to the extension.
        extWithDot = TextUtils.isEmpty(extWithDot) || extWithDot.charAt(0) == '.' ? extWithDot : "." + extWithDot;

        // An empty tag becomes FIL_ and an empty extension becomes .txt.
        return (TextUtils.isEmpty(tag) ? "FIL_" : tag) + result + (TextUtils.isEmpty(extWithDot) ? ".txt" : extWithDot);
    }

    /**
     * Square bitmap of size by size pixels from the ZXing embedded encoder; null when encoding
     * throws.
     */
    public static Bitmap createQrCode(Context context, String text, int size) {
        try {
            BarcodeEncoder encoder = new BarcodeEncoder();
            return encoder.encodeBitmap(text, BarcodeFormat.QR_CODE, size, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty string, not null, when no task is reported.
     */
    public static String getTopActivityClassName() {
        ComponentName topActivity = getTopComponent();
        return (topActivity != null ? topActivity.getClassName() : "");
    }

    /**
     * Delegates to the application object's own foreground state.
     */
    public static boolean isAppInForeground() {
        return QuadatroApplication.getInstance().isInForeground();
    }

    /**
     * Dialog with the default ok and cancel labels; see showDialogWithButtons.
     */
    public static void showConfirmDialog(Context context, CharSequence title, CharSequence msg, ConfirmCallback callback) {
        showConfirmDialogWithLabels(context, title, msg, null, null, callback);
    }

    /**
     * Saves the mode as "1" (light), "2" (dark) or "3" (follow system) under theme_mode and
     * applies it at once through AppCompatDelegate. Android Q brought the system-wide dark theme,
     * so before Q SYSTEM_DEFAULT is stored and applied as LIGHT. applyThemeFromPrefs reads the
     * same key.
     */
    public static void setThemeMode(Context context, ThemeMode mode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        if (mode == ThemeMode.SYSTEM_DEFAULT && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mode = ThemeMode.LIGHT;
        }

        String val = null;
        Integer nightMode = null;

        switch (mode) {
            case LIGHT:
                val = "1";
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            case DARK:
                val = "2";
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            case SYSTEM_DEFAULT:
                val = "3";
                nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
        }

        editor.putString("theme_mode", val).apply();

        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    /**
     * Explicit intent for AddContactService, meant for startAddContactService, which picks a
     * normal or a foreground start.
     */
    public static Intent createAddContactIntent(Context context) {
        return new Intent(context, AddContactService.class);
    }

    /**
     * Top activity of the first task from getRunningTasks(1). That call is deprecated and, from
     * Lollipop on, reports only the caller's own tasks, so the result is the app's own top
     * activity or null.
     */
    @SuppressWarnings("deprecation")
    public static ComponentName getTopComponent() {
        ActivityManager am = (ActivityManager) QuadatroApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List tasks = (am != null ? am.getRunningTasks(1) : null);

        if (tasks != null && tasks.size() > 0) {
            ActivityManager.RunningTaskInfo info = (ActivityManager.RunningTaskInfo) tasks.get(0);
            return info.topActivity;
        }

        return null;
    }

    /**
     * Same era, year and day of year in the default time zone; the time of day is ignored. A null
     * date throws IllegalArgumentException with a localized message.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException(QuadatroApplication.getInstance().getString(R.string.err_dates_must_not_be_null));
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Confirm dialog with custom labels and no icon.
     */
    public static void showConfirmDialogWithLabels(Context context, CharSequence title, CharSequence msg, String positiveLabel, String negativeLabel, ConfirmCallback callback) {
        showDialogWithButtons(context, title, msg, 0, positiveLabel, negativeLabel, callback);
    }

    /**
     * Maps the stored keys "1", "2" and "3" back to ThemeMode; any other key becomes LIGHT. val
     * must not be null, because a switch on a null String throws.
     */
    public static void setThemeModeFromKey(Context context, String val) {
        ThemeMode mode = null;

        switch (val) {
            case "1":
                mode = ThemeMode.LIGHT;
                break;
            case "2":
                mode = ThemeMode.DARK;
                break;
            case "3":
                mode = ThemeMode.SYSTEM_DEFAULT;
                break;
        }
        setThemeMode(context, mode != null ? mode : ThemeMode.LIGHT);
    }

    /**
     * Runs the resource key through getEncodedKey; an empty string comes back when encoding fails.
     */
    public static String getSimpleApiKey(Context context) {
        String key = null;
        try {
            key = getEncodedKey(context.getString(R.string.simple_api_access_key));
        } catch (Exception e) {
            e.getMessage();
        }

        return (key != null ? key : "");
    }

    /**
     * Three quarters of the shorter screen side, in pixels.
     */
    public static int getThreeQuarterScreenSize(Activity activity) {
        return getScaledScreenSize(activity, 0.75f);
    }

    /**
     * True only when a PowerManager exists and reports the device as not interactive.
     */
    public static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return (pm != null && !pm.isInteractive());
    }

    public static void showCursor(View v) {
        if (v instanceof EditText) {
            ((EditText) v).setCursorVisible(true);
        }
    }

    /**
     * Maps Arabic-Indic digits U+0660 to U+0669 and Eastern Arabic-Indic digits U+06F0 to U+06F9
     * to ASCII '0' to '9', and leaves every other char as it is. U+0663 becomes '3', because
     * 0x0663 - 0x0660 + '0' is '3'. The length does not change.
     */
    public static String arabicToLatinDigits(String text) {
        char[] result = new char[text.length()];

        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i), d = 0;

            if (c >= 0x0660 && c <= 0x0669) {
                d = c - 0x0660 + '0';
            } else if (c >= 0x06f0 && c <= 0x06f9) {
                d = c - 0x06f0 + '0';
            } else {
                d = c;
            }
            result[i] = (char) d;
        }

        return new String(result);
    }

    /**
     * Opens this app's system details page; NEW_TASK lets a non-activity context start it.
     */
    public static Intent createAppSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Scales the shorter side, so the result is the same in portrait and landscape. A 1080 x 2340
     * display with scale 0.75 gives round(1080 * 0.75) = 810.
     */
    public static int getScaledScreenSize(Activity activity, float scale) {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int measuredWidth = Math.min(width, height);

        return Math.round(measuredWidth * scale);
    }

    /**
     * Matches class name and foreground flag among the running services ActivityManager reports.
     * From Oreo on that list covers only the caller's own services.
     */
    public static boolean isServiceRunningForeground(Class clazz) {
        ActivityManager manager = (ActivityManager) QuadatroApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (clazz.getName().equals(service.service.getClassName()) && service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resolves the title resource and defers to showSelectionDialog.
     */
    public static void showListDialogRes(Context context, int labelResId, ArrayList items, int checkedItem, ArrayList additionalItems, ItemPickCallback callback) {
        showSelectionDialog(context, context.getString(labelResId), items, checkedItem, additionalItems, callback);
    }

    /**
     * Starts the home screen with an ACTION_MAIN, CATEGORY_HOME intent, which moves the app to the
     * background without finishing it.
     */
    public static void goToHomeScreen(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    public static Context getAppContext() {
        return QuadatroApplication.getInstance();
    }

    /**
     * index must lie inside the scheduled_times array; getScheduledTimeSeconds turns the same
     * entry into seconds.
     */
    public static String getScheduledTimeLabel(Context context, int index) {
        return context.getResources().getStringArray(R.array.scheduled_times)[index];
    }

    /**
     * Same era, year and week of year as now. WEEK_OF_YEAR follows the default locale's week
     * rules.
     */
    public static boolean isInCurrentWeek(Date date) {
        if (date == null) {
            throw new IllegalArgumentException(QuadatroApplication.getInstance().getString(R.string.err_dates_must_not_be_null));
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();

        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * Single-choice list dialog. items are copied into a list that backs the adapter, and
     * additionalItems, if any, are appended to it when the neutral View more button is tapped. OK
     * hands the checked item, or null when none is checked, to callback. Cancel only closes the
     * dialog.
     */
    public static void showSelectionDialog(Context context, CharSequence title, ArrayList items, int checkedItem, ArrayList additionalItems, ItemPickCallback callback) {
        AlertDialog.Builder dialogBuilder = createThemedDialogBuilder(context);
        ArrayList dialogItems = new ArrayList();

        dialogBuilder.setTitle(title);
        dialogBuilder.setIcon(R.drawable.ic_alerts_and_states_warning);
        // Null listeners here. OK's real handler is set after show, so the dialog closes only when
        // that handler dismisses it.
        dialogBuilder.setPositiveButton(R.string.ok, null);
        dialogBuilder.setNegativeButton(R.string.cancel, null);

        if (additionalItems != null && additionalItems.size() > 0) {
            dialogBuilder.setNeutralButton(R.string.view_more, null);
        }

        dialogItems.addAll(items);

        dialogBuilder.setSingleChoiceItems(new ArrayAdapter(context, R.layout.select_dialog_singlechoice_material, dialogItems), checkedItem, null);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);

        // getButton returns the buttons only after show, so the listeners below must be set after
        // this line.
        dialog.show();

        if (additionalItems != null && additionalItems.size() > 0) {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button hides itself, so the extra items cannot be appended twice.
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.GONE);

                    // The adapter wraps dialogItems, so adding to this list and notifying the
                    // adapter is enough to show the new rows.
                    dialogItems.addAll(additionalItems);

                    ((ArrayAdapter) dialog.getListView().getAdapter()).notifyDataSetChanged();
                }
            });
        }

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, OK only closes the dialog.
                if (callback == null) {
                    dialog.dismiss();
                    return;
                }

                Adapter adapter = dialog.getListView().getAdapter();
                // getCheckedItemPosition is -1 when nothing is chosen, and that is passed on as
                // null.
                int selectedPos = dialog.getListView().getCheckedItemPosition();
                callback.onPicked(selectedPos >= 0 ? adapter.getItem(selectedPos) : null);

                dialog.dismiss();
            }
        });
    }

    /**
     * Alpha-composites color1 over color2 with integer math. Half-transparent red 0x80FF0000 over
     * opaque blue 0xFF0000FF gives a1 = 128 and inverseAlpha = 127. Then alpha = 255 * 127 / 255 +
     * 128 = 255, red = 255 * 128 / 255 = 128, and blue = (255 * 255 * 127 / 255) / 255 = 127. The
     * result is 0xFF80007F.
     */
    public static int blendColors(int color1, int color2) {
        // >>> keeps alpha unsigned; the other channels are masked after a signed shift.
        int a1 = (color1 >>> 24);
        int r1 = ((color1 >> 16) & 0xFF);
        int g1 = ((color1 >> 8) & 0xFF);
        int b1 = (color1 & 0xFF);

        int a2 = (color2 >>> 24);
        int r2 = ((color2 >> 16) & 0xFF);
        int g2 = ((color2 >> 8) & 0xFF);
        int b2 = (color2 & 0xFF);

        // With two opaque colors the top one wins unchanged.
        if (a1 == 255 && a2 == 255) return color1;

        int inverseAlpha = 255 - a1;
        int alpha = a2 * inverseAlpha / 255 + a1;
        // When both colors are fully transparent the result is transparent black, and the division
        // by zero below is avoided.
        if (alpha == 0) return 0;

        int r = (r1 * a1 + r2 * a2 * inverseAlpha / 255) / alpha;
        int g = (g1 * a1 + g2 * a2 * inverseAlpha / 255) / alpha;
        int b = (b1 * a1 + b2 * a2 * inverseAlpha / 255) / alpha;

        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Linear search with equals; a null ref matches the first null slot. A null or empty array
     * gives -1.
     */
    public static int indexOfObject(Object[] array, Object ref) {
        if (array == null || array.length == 0) {
            return -1;
        }

        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                if (ref == null) return i;
            } else if (array[i].equals(ref)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Turns the chosen scheduled_times entry into seconds by comparing its text with each duration
     * string. The nb_min_5 text gives 300, nb_hr_6 gives 21600 and nb_day_1 gives 86400. An entry
     * that matches none gives 0, so the array must hold exactly these strings.
     */
    public static long getScheduledTimeSeconds(Context context, int index) {
        String[] strValues = context.getResources().getStringArray(R.array.scheduled_times);
        String strValue = strValues[index];

        if (context.getString(R.string.nb_sec_5).equals(strValue)) {
            return 5;
        } else if (context.getString(R.string.nb_sec_10).equals(strValue)) {
            return 10;
        } else if (context.getString(R.string.nb_sec_30).equals(strValue)) {
            return 30;
        } else if (context.getString(R.string.nb_min_1).equals(strValue)) {
            return (1 * 60);
        } else if (context.getString(R.string.nb_min_5).equals(strValue)) {
            return (5 * 60);
        } else if (context.getString(R.string.nb_min_10).equals(strValue)) {
            return (10 * 60);
        } else if (context.getString(R.string.nb_min_30).equals(strValue)) {
            return (30 * 60);
        } else if (context.getString(R.string.nb_hr_1).equals(strValue)) {
            return (1 * 60 * 60);
        } else if (context.getString(R.string.nb_hr_6).equals(strValue)) {
            return (6 * 60 * 60);
        } else if (context.getString(R.string.nb_hr_12).equals(strValue)) {
            return (12 * 60 * 60);
        } else if (context.getString(R.string.nb_day_1).equals(strValue)) {
            return (24 * 60 * 60);
        }

        return 0;
    }

    /**
     * Same era and year as now.
     */
    public static boolean isInCurrentYear(Date date) {
        if (date == null) {
            throw new IllegalArgumentException(QuadatroApplication.getInstance().getString(R.string.err_dates_must_not_be_null));
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();

        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
    }

    /**
     * Shows msg in an alert. With finishOnDismiss, the OK button finishes the activity unless it
     * is already finishing. The alert can still be closed by back or an outside tap, which does
     * not finish the activity.
     */
    public static void showErrorAndFinish(final Activity activity, String msg, boolean finishOnDismiss) {
        DialogInterface.OnClickListener finishListener = finishOnDismiss ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        } : null;
        showAlertDialog(activity, null, msg, finishListener);
    }

    /**
     * Blurs the screen with colors taken from the theme.
     */
    public static void showLoadingOverlay(Activity activity) {
        showLoadingOverlay(activity, true);
    }

    /**
     * Copies the array in order into a new list; trimNulls drops null entries. A null array
     * throws.
     */
    public static ArrayList toArrayList(Object[] array, boolean trimNulls) {
        ArrayList result = new ArrayList();

        for (Object item : array) {
            if (trimNulls && item == null) {
                continue;
            }
            result.add(item);
        }

        return result;
    }

    /**
     * Cuts text into pieces of at most 5120 chars: 12000 chars give 5120, 5120 and 1760. Empty
     * text gives an empty list.
     */
    public static ArrayList splitIntoChunks(String text) {
        final int chunkSize = 1024 * 5;
        ArrayList chunks = new ArrayList();

        int start = 0;

        while (start < text.length()) {
            int end = Math.min(text.length(), start + chunkSize);
            chunks.add(text.substring(start, end));
            start = end;
        }

        return chunks;
    }

    /**
     * Same era, year and day of year as now, in the default time zone.
     */
    public static boolean isToday(Date date) {
        if (date == null) {
            throw new IllegalArgumentException(QuadatroApplication.getInstance().getString(R.string.err_dates_must_not_be_null));
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();

        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Text dialog with a one-line, sentence-capitalized EditText; both buttons pass its current
     * text to callback. It uses the plain AlertDialog builder, not createThemedDialogBuilder, and
     * only the two buttons can close it.
     */
    public static void showTextInputDialog(Context context, CharSequence title, String positiveLabel, String negativeLabel, TextInputCallback callback) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        if (title != null) {
            dialogBuilder.setTitle(title);
        }

        LinearLayout l = new LinearLayout(context);
        final EditText e = new EditText(context);

        // 8 dp top margin and 20 dp side margins, converted with densityDpi.
        int padding = dpToPxDensity(8);
        int horizontalMargin = dpToPxDensity(20);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        txtParams.setMargins(horizontalMargin, padding, horizontalMargin, 0);
        e.setLayoutParams(txtParams);

        l.addView(e);

        e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        dialogBuilder.setView(l);
        dialogBuilder.setPositiveButton(positiveLabel, (dialog, which) -> {
            callback.onPositive(e.getText());
        });
        dialogBuilder.setNegativeButton(negativeLabel, (dialog, which) -> {
            callback.onNegative(e.getText());
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * Blurs the activity's content through BlurUtils with radius 40; clearLoadingOverlay removes
     * the blur.
     */
    public static void showLoadingOverlay(Activity activity, boolean colorByTheme) {
        ViewGroup container;

        // From Android S the decor view is blurred, before that the content frame.
        // clearLoadingOverlay picks its container by the same rule, so the two must stay in step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            container = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            container = activity.findViewById(android.R.id.content);
        }

        BlurUtils.createBlurBuilder(activity, colorByTheme)
                .setRadius(40)
                .applyBlur(container);
    }

    /**
     * String.valueOf for each entry, so a null entry becomes the text "null". Null or empty input
     * gives a new empty list.
     */
    public static ArrayList toStringList(ArrayList values) {
        if (isEmptyList(values)) {
            return new ArrayList();
        }

        ArrayList result = new ArrayList();
        for (Object item : values) {
            result.add(String.valueOf(item));
        }

        return result;
    }

    /**
     * ta_key run through getEncodedKey; empty string on failure.
     */
    public static String getTaApiKey(Context context) {
        String key = null;
        try {
            key = getEncodedKey(context.getString(R.string.ta_key));
        } catch (Exception e) {
            e.getMessage();
        }

        return (key != null ? key : "");
    }

    /**
     * Collects the names of network interfaces that are up and looks for tun0 or ppp0, the names
     * VPN tunnels use. An error while listing keeps the names gathered so far.
     */
    public static boolean isVpnActive() {
        List ifaceNames = new ArrayList();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp()) ifaceNames.add(nif.getName());
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return ifaceNames.contains("tun0") || ifaceNames.contains("ppp0");
    }

    public static void showKeyboard(View v) {
        showSoftKeyboard(v, 0);
    }

    /**
     * Null counts as false.
     */
    public static boolean isTrue(Boolean value) {
        return (value != null && value.booleanValue());
    }

    /**
     * Keeps first occurrences in their order, testing with equals through contains, so the cost
     * grows with the square of the size. Null input gives null.
     */
    public static ArrayList removeDuplicates(ArrayList list) {
        if (list == null) return null;

        ArrayList noDuplicates = new ArrayList();
        for (Object obj : list) {
            if (!noDuplicates.contains(obj)) {
                noDuplicates.add(obj);
            }
        }

        return noDuplicates;
    }

    /**
     * Thumbnail file for a message: the base name of path with a .jpg extension, inside the
     * thumbnail folder. Below Android M and from Tiramisu on, no permission is checked. In
     * between, READ_EXTERNAL_STORAGE must be granted or null is returned. The file itself may not
     * exist.
     */
    public static File getImageFile(Context context, String path, int messageType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String name = AppUtils.getFileNameFromPath(path);
            name = AppUtils.replaceFileExtension(name, "jpg");

            try {
                VivaAppManager dirManager = VivaAppManager.getInstance(context);

                String thbFilePath = dirManager.getThumbPath();
                return new File(thbFilePath + "/" + name);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only a JSON object passes; an array or a bare value gives false. isJsonOrArray also accepts
     * arrays.
     */
    public static boolean isValidJson(String jsonLikeInput) {
        try {
            new JSONObject(jsonLikeInput);
            return true;
        } catch (JSONException e) {
        }

        return false;
    }

    /**
     * A null view or a missing input service does nothing. The keyboard appears only for a focused
     * view; showKeyboardWithMode requests focus first.
     */
    public static void showSoftKeyboard(View v, int showFlags) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.showSoftInput(v, showFlags);
            }
        }
    }

    /**
     * Builds an SQL expression that removes spaces, parentheses and dashes from a column. For
     * phone it gives REPLACE(REPLACE(REPLACE(REPLACE(phone, ' ', ''), '(', ''), ')', ''), '-',
     * ''). field is pasted in as written, so it must be a column name or expression.
     */
    public static String buildPhoneCleanSql(String field) {
        return "REPLACE(" + "REPLACE(" + "REPLACE(" + "REPLACE(" + field + ", ' ', '')" + ", '(', '')" + ", ')', '')" + ", '-', '')";
    }

    /**
     * Returns the resource id the attribute resolves to, not the color value. For an attribute
     * that holds a literal color, the id is 0.
     */
    public static int resolveThemeColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Path of the cached media thumbnail: the base name with .jpg, in the media-thumb folder.
     * There is no permission or existence check; null comes back only when the folder lookup
     * throws.
     */
    public static File getImageFileForCache(Context context, String path, int messageType) {
        String name = AppUtils.getFileNameFromPath(path);
        name = AppUtils.replaceFileExtension(name, "jpg");

        File mediaThumbFile = null;

        try {
            VivaAppManager dirManager = VivaAppManager.getInstance(context);
            String mediaThumbFilePath = dirManager.getMediaThumbPath() + "/" + name;

            mediaThumbFile = new File(mediaThumbFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mediaThumbFile;
    }

    /**
     * The whole string must match Android's loose PHONE pattern, which also allows separators such
     * as spaces, dashes and parentheses.
     */
    public static boolean isPhoneNumber(String str) {
        return Patterns.PHONE.matcher(str).matches();
    }

    /**
     * Dialog for a four-digit PIN. OK with fewer than four digits shows an error and keeps the
     * dialog open; otherwise pinCallback gets (true, pin) on the UI thread. Cancel gives (false,
     * ""). Neither result is delivered once the activity is finishing.
     */
    public static void showPinDialog(final Activity activity, String title, final PinCallback pinCallback) {
        LayoutInflater li = activity.getLayoutInflater();
        final View entryLayout = li.inflate(R.layout.layout_pin, null);
        final PinEntryEditText edtPin = (PinEntryEditText) entryLayout.findViewById(R.id.edtCardPin);

        // A one-element array, so the anonymous watcher can change the value the OK handler reads.
        final String[] pin = {""};

        edtPin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching four chars stores the PIN and hides the keyboard. Any other length
                // clears the stored PIN, so deleting a digit makes it invalid again.
                if (s.length() == 4) {
                    pin[0] = String.valueOf(s);
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(edtPin.getWindowToken(), 0);
                } else {
                    pin[0] = "";
                }
            }
        });

        AlertDialog.Builder dialogBuilder = createThemedDialogBuilder(activity);

        if (TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(R.string.title_enter_pin);
        } else {
            dialogBuilder.setTitle(title);
        }

        dialogBuilder.setPositiveButton(R.string.ok, null);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setCancelable(false);

        dialogBuilder.setView(entryLayout);

        final AlertDialog dialog = dialogBuilder.create();

        // Asks for the keyboard to open together with the dialog.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        dialog.show();
        // Set after show, because the buttons exist only then. Replacing the default listener
        // keeps OK from closing the dialog on a short PIN.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pinStr = pin[0];
                if (pinStr.length() != 4) {
                    edtPin.setFocusable(true);
                    edtPin.setError(activity.getString(R.string.err_card_pin_invalid_length));
                    return;
                }

                if (!activity.isFinishing() && pinCallback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pinCallback.onResult(true, pinStr);
                        }
                    });
                }

                dialog.dismiss();
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing() && pinCallback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pinCallback.onResult(false, "");
                        }
                    });
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Comma-separated SQL parameter marks for an IN list: 3 gives "?, ?, ?". Zero or a negative
     * count gives "".
     */
    public static String makePlaceholders(int len) {
        if (len <= 0) return "";

        StringBuilder builder = new StringBuilder("");

        for (int i = 0; i < len; i++) {
            builder.append("?, ");
        }

        // Drops the final ", ".
        return builder.substring(0, builder.length() - 2);
    }

    /**
     * Media length in milliseconds. Returns 0 when the path resolves to empty, MediaPlayer cannot
     * open the file, or anything throws. The player is released in finally, even when getDuration
     * throws.
     */
    public static Long getMediaDuration(String mediaPath) {
        mediaPath = resolveLocalPath(mediaPath);

        if (TextUtils.isEmpty(mediaPath)) return 0L;

        try {
            // Only the part before a backslash is the file.
            String pathItems[] = mediaPath.split("[\\\\]");
            MediaPlayer mediaPlayer = MediaPlayer.create(QuadatroApplication.getInstance(), Uri.parse(pathItems[0]));
            if (mediaPlayer != null) {
                try {
                    return Long.valueOf(mediaPlayer.getDuration());
                } finally {
                    mediaPlayer.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0L;
    }

    /**
     * Minutes and zero-padded seconds from milliseconds; minutes are not wrapped into hours.
     * 125000 ms gives "2:05" and 3725000 ms gives "62:05". formatHms adds an hours field.
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        int minutes = (int) Math.floor((seconds / 60));
        int secondsRemainder = (int) (seconds - (minutes * 60));

        return minutes + ":" + String.format("%02d", secondsRemainder);
    }

    /**
     * A view counts as attached when it has a window token and, if its context is an Activity,
     * that activity is not destroyed.
     */
    public static boolean isViewAttached(View view) {
        if (view == null) return false;

        if (view.getContext() instanceof Activity) {
            Activity a = (Activity) view.getContext();
            if (a.isDestroyed()) return false;
        }

        return (view.getWindowToken() != null);
    }

    /**
     * Cancelable themed message dialog with one button; a blank label falls back to ok. The
     * listener runs only from the button, not on back or an outside tap.
     */
    public static void showSimpleDialog(Context context, CharSequence title, CharSequence msg, int icon, String positiveLabel, DialogInterface.OnClickListener okBtnListener) {

        AlertDialog.Builder dialogBuilder = createThemedDialogBuilder(context);

        if (title != null) {
            dialogBuilder.setTitle(title);
        }
        if (icon != 0) {
            dialogBuilder.setIcon(icon);
        }
        String posButtonString = (positiveLabel == null || positiveLabel.trim().equals("") ? context.getString(R.string.ok) : positiveLabel.trim());

        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(posButtonString, okBtnListener);
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();
    }

    /**
     * Decides whether to ask for background location. It returns false before Android Q, when
     * location permission is missing, or when background location is already granted. Otherwise it
     * returns true, unless useLevelFeature is set and the SHARE_LOCATION_LEVEL_ID preference
     * (default "3") is "0". A non-numeric stored level makes parseInt throw.
     */
    public static boolean isLocationSharingEnabled(Context context, boolean useLevelFeature) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;

        if (!PermissionHelper.hasLocationPermission(context)) return false;

        if (PermissionHelper.hasPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
            return false;
        }

        if (useLevelFeature) {
            PreferencesHelper preferencesHelper = new PreferencesHelper(context);
            int level = Integer.parseInt(preferencesHelper.getPreferences().getString("SHARE_LOCATION_LEVEL_ID", "3"));
            return (level != 0);
        } else {
            return true;
        }
    }

    /**
     * If the path exists, appends _1, _2 and so on before the extension until a free name is
     * found. With photo.jpg and photo_1.jpg both taken, dir/photo.jpg becomes dir/photo_2.jpg. A
     * free path comes back unchanged.
     */
    public static String getUniqueFilePath(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            String name, extension;

            name = getFileNameFromPath(filePath);
            String path = filePath.substring(0, filePath.length() - name.length());
            extension = getFileExtension(name);
            if (!TextUtils.isEmpty(extension)) name = name.substring(0, name.length() - (extension.length() + 1));
            int i = 1;

            while (new File(filePath).exists()) {
                filePath = path + name + "_" + i + (!TextUtils.isEmpty(extension) ? "." + extension : "");
                i++;
            }

        }
        return filePath;
    }

    /**
     * The navigation button is an unnamed child of the toolbar. It is found as the ImageButton
     * whose drawable is the same object as the navigation icon, or null when there is none.
     */
    public static ImageButton findNavigationButton(Toolbar toolbar) {
        int childCount = toolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = toolbar.getChildAt(i);

            if (child instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) child;

                if (imageButton.getDrawable() == toolbar.getNavigationIcon()) {
                    return imageButton;
                }
            }
        }
        return null;
    }

    /**
     * Compares with now minus one day, so on the first day of a year the era and year checks still
     * match the last day of the year before.
     */
    public static boolean isYesterday(Date date) {
        if (date == null) {
            throw new IllegalArgumentException(QuadatroApplication.getInstance().getString(R.string.err_dates_must_not_be_null));
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);

        Calendar cal2 = Calendar.getInstance();
        cal2.add(Calendar.DAY_OF_YEAR, -1);

        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Default ok label; see showSimpleDialog.
     */
    public static void showAlertDialog(Context context, CharSequence title, CharSequence msg, DialogInterface.OnClickListener okBtnListener) {
        showAlertDialogWithLabel(context, title, msg, null, okBtnListener);
    }

    /**
     * Interrupts and forgets the waiting thread that startServiceInternal stored for this class,
     * so a stop or a newer start cancels an older deferred start. Nothing happens when no thread
     * is stored.
     */
    public static void stopServiceThread(Class serviceClass) {
        HashMap threads = threadsByService;
        Thread thread = (Thread) threads.get(serviceClass);
        if (thread != null) {
            thread.interrupt();
            threads.remove(serviceClass);
        }
    }

    /**
     * Gives the time only for today, the yesterday string for yesterday, and otherwise the date
     * without time, all in the device's formats.
     */
    public static String formatRelativeDate(Context context, Date dt) {
        calendar.setTime(dt);

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());

        int type = 0;

        // Today is detected by year, month and day of month, with the shared calendar field
        // holding dt for the comparison.
        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
            if (calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
                type = 2;
            }
        }
        if (type == 0 && isYesterday(dt)) {
            type = 1;
        }

        switch (type) {
            case 2:
                return formatTime(context, dt);
            case 1:
                return context.getString(R.string.yesterday);
            default:
                return formatDateTime(context, dt, false);
        }
    }

    /**
     * File Uri in the folder of messageType; the path is also saved under mediapath.
     */
    public static Uri createOutputUri(Context context, SharedPreferences.Editor editor, int messageType) throws IOException {
        return createMediaUri(context, editor, messageType, true);
    }

    /**
     * Gson map with element classes given at runtime: String and Long give a HashMap<String,
     * Long>. Null or empty json gives null.
     */
    public static HashMap fromJsonMap(String json, Class keyClass, Class valueClass) {
        Gson gson = new Gson();
        Type mapType = TypeToken.getParameterized(HashMap.class, keyClass, valueClass).getType();
        HashMap map = gson.fromJson(json, mapType);
        return map;
    }

    public static void showAlertDialogWithLabel(Context context, CharSequence title, CharSequence msg, String positiveLabel, DialogInterface.OnClickListener okBtnListener) {
        showSimpleDialog(context, title, msg, 0, positiveLabel, okBtnListener);
    }

    /**
     * Replaces the text after the last dot, or adds a dot when the path has none. "photo.png" with
     * "jpg" gives "photo.jpg", and "photo" also gives "photo.jpg". An empty path gives "", and an
     * empty extension returns the path unchanged.
     */
    public static String setFileExtension(String filePath, String extension) {
        if (TextUtils.isEmpty(filePath)) return "";
        if (TextUtils.isEmpty(extension)) return filePath;

        String oldExtension[] = filePath.split("\\.");

        String path = filePath;
        if (oldExtension.length > 1) {
            path = path.substring(0, path.length() - oldExtension[oldExtension.length - 1].length());
        } else {
            path += ".";
        }

        return path + extension;
    }

    /**
     * From Android S every PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
     * there. Older versions get the flags unchanged.
     */
    public static int withImmutableFlag(int pendingIntentFlags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return pendingIntentFlags;
    }

    /**
     * Names a new media file <prefix><yyyyMMdd_HHmmssSSSSS>_<n><ext> in the folder of mediaType: 5
     * goes to photos as .jpg, 6 and 46 to audio as .amr, 16 to video as .mp4, and 64 to gifs as
     * .gif. Any other type gives null and saves nothing. The file itself is not created here.
     */
    public static Uri createMediaUri(Context context, SharedPreferences.Editor editor, int mediaType, boolean useUriFromFile) throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSSSS", Locale.US);
        String date = sdf.format(new Date());
        String suffix = randomSuffix();
        String fileName = date + suffix;

        VivaAppManager dirManager = VivaAppManager.getInstance(context);

        File root = null;
        switch (mediaType) {
            case 5:
                root = new File(dirManager.getPhotosPath() + "/" + "IMG_" + fileName + ".jpg");
                break;
            case 6:
            case 46:
                root = new File(dirManager.getAudioPath() + "/" + "AUD_" + fileName + ".amr");
                break;
            case 16:
                root = new File(dirManager.getVideoPath() + "/" + "VID_" + fileName + ".mp4");
                break;
            case 64:
                root = new File(dirManager.getGifsPath() + "/" + "GIF_" + fileName + ".gif");
                break;
            default:
                break;
        }

        if (root == null) return null;

        // commit writes synchronously, so the stored path is on disk before the Uri is handed out.
        editor.putString("mediapath", root.getPath());
        editor.commit();
        // useUriFromFile picks a file Uri; otherwise a FileProvider content Uri with the package's
        // .provider authority is made.
        return (useUriFromFile ? Uri.fromFile(root) : getFileUriDefault(root));
    }

    /**
     * Parses json into clazz, or into clazz parameterized by typeArguments: List.class with
     * String.class gives a List<String>. Null json, a null class or a null type argument throws
     * IllegalArgumentException before Gson runs.
     */
    public static Object fromJsonGeneric(String json, Class clazz, Type... typeArguments) {
        if (json == null || clazz == null) {
            throw new IllegalArgumentException("JSON string and class type must not be null");
        }

        boolean isGeneric = typeArguments != null && typeArguments.length > 0;

        if (isGeneric) {
            for (Type argument : typeArguments) {
                if (argument == null) {
                    throw new IllegalArgumentException("Type arguments must not contain null values");
                }
            }
        }

        Gson gson = new Gson();
        Type type = isGeneric
                ? TypeToken.getParameterized(clazz, typeArguments).getType()
                : clazz;

        return gson.fromJson(json, type);
    }

    /**
     * Shows and returns a ProgressDialog in the custom style; dismissProgressDialog or
     * dismissSafely close it.
     */
    @SuppressWarnings("deprecation")
    public static ProgressDialog showProgressDialog(Context context, CharSequence title, CharSequence msg, boolean indeterminate, boolean cancelable) {
        ProgressDialog pr = new ProgressDialog(context,
                R.style.CustomProgressDialogStyle);
        pr.setTitle(title);
        pr.setMessage(msg);
        pr.setIndeterminate(indeterminate);
        pr.setCancelable(cancelable);
        pr.show();

        return pr;
    }

    /**
     * Cuts at the last dot anywhere in the string and appends the new extension. "clip.mov" with
     * "jpg" gives "clip.jpg", and "clip" also gives "clip.jpg". Empty input gives "".
     */
    public static String replaceFileExtension(String filePath, String extension) {
        if (TextUtils.isEmpty(filePath)) return "";

        int posExt = filePath.lastIndexOf('.');
        String path = (posExt > -1 ? filePath.substring(0, posExt) : filePath);
        return path + "." + extension;
    }

    /**
     * A ten-digit, zero-padded number whose first zero becomes a 1: 42 gives "0000000042" and then
     * "1000000042".
     */
    public static String toPaddedIdString(long messageNumber) {
        String id = String.format("%010d", messageNumber); // Add leading zeros at the start of filename
        id = id.replaceFirst("0", "1"); // make the filename generates starting with '1'
        return id;
    }

    /**
     * FileProvider Uri under the authority <package>.provider. The file must lie in a path the
     * provider declares, or getUriForFile throws.
     */
    public static Uri getFileUri(Context context, File file) {
        return getFileUriWithAuthority(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Sets the launcher badge to the number of distinct account ids that have messages with status
     * 4, direction 1 and one of eleven message types. When conversations of type 0 or 1 exist, the
     * count is limited to their accounts. Any failure sets the badge to 0.
     */
    public static void applyUnreadBadge(Context context) {
        try {
            ArrayList activeWebServiceAccounts = new ArrayList();

            StringBuilder where = new StringBuilder();
            where.append("message_status = 4 AND direction = 1");

            final String[] projection = {"account_id"};
            // Bound to the two placeholders of conversation_type IN (?,?) in the conversations
            // query.
            String[] whereArgs = {String.valueOf(0), String.valueOf(1)};

            String[] allowedTypes = {String.valueOf(2),
                    String.valueOf(5),
                    String.valueOf(64),
                    String.valueOf(6),
                    String.valueOf(46),
                    String.valueOf(7),
                    String.valueOf(16),
                    String.valueOf(20),
                    String.valueOf(42),
                    String.valueOf(51),
                    String.valueOf(8)};

            String[] fromAccount = {"account_id"};

            // Account ids of those conversations, newest first; the order does not affect the
            // count.
            Cursor convCur = context.getContentResolver().query(ConversationsContentProvider.CONTENT_URI, fromAccount, "conversation_type IN (?,?)", whereArgs, "_id DESC ");

            while (convCur != null && convCur.moveToNext()) {
                activeWebServiceAccounts.add(convCur.getString(0));
            }

            convCur.close();

            // Selection args hold the account ids first and then the eleven types, in the order of
            // the placeholders in where. With 2 accounts the array has 13 slots: 0 and 1 for
            // accounts, 2 to 12 for types. With none, the account filter is left out and 11 slots
            // remain.
            String[] counterArgs = new String[activeWebServiceAccounts.size() + 11];

            if (activeWebServiceAccounts.size() > 0) {
                where.append(" AND account_id IN ( ");
                for (int i = 0; i < activeWebServiceAccounts.size(); i++) {
                    counterArgs[i] = (String) activeWebServiceAccounts.get(i);
                    where.append("?,");
                }
                where.replace(where.length() - 1, where.length(), "");
                where.append(" ) ");
            }

            where.append(" AND message_type IN ( ? , ? , ? , ? , ? , ? , ?,?,?,?,?)");

            // Types are placed right after the account ids.
            int prevIndex = activeWebServiceAccounts.size();
            for (int i = 0; i < 11; i++) {
                counterArgs[i + prevIndex] = allowedTypes[i];
            }

            Cursor c = context.getContentResolver().query(ChatsContentProvider.CONTENT_URI, projection, where.toString(), counterArgs, null);

            Vector chatsByAccountId = new Vector();
            // The Vector keeps each account id once, so the badge counts chats, not messages.
            while (c.moveToNext()) {
                long accountId = c.getLong(0);
                if (!chatsByAccountId.contains(accountId)) {
                    chatsByAccountId.add(Long.valueOf(accountId));
                }
            }

            c.close();

            ShortcutBadger.applyCount(context, chatsByAccountId.size());
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query sets the badge to 0 rather than leaving the previous count.
            ShortcutBadger.applyCount(context, 0);
        }
    }

    /**
     * Non-cancelable themed dialog with an indeterminate spinner and 16 dp of padding above and
     * below. The shown dialog is returned so the caller can close it, for example with
     * dismissDialog.
     */
    public static AlertDialog showLoadingDialog(Context context, CharSequence title, CharSequence msg) {
        final AlertDialog.Builder builder = createThemedDialogBuilder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        if (msg != null) {
            builder.setMessage(msg);
        }

        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(0, dpToPx(context, 16), 0, dpToPx(context, 16));

        final CircularProgressIndicator progressIndicator = new CircularProgressIndicator(context, null, R.attr.circularProgressIndicatorStyle);
        progressIndicator.setIndeterminate(true);
        layout.addView(progressIndicator);

        builder.setView(layout);
        builder.setCancelable(false);

        return builder.show();
    }

    /**
     * Finds the title TextView by comparing its text with the toolbar title, makes it bold and
     * stops at the first match.
     */
    public static void boldToolbarTitle(Toolbar toolbar, Activity activity) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View viewChild = toolbar.getChildAt(i);
            if (viewChild instanceof TextView) {
                TextView tv = (TextView) viewChild;
                if (tv.getText().equals(toolbar.getTitle())) {
                    tv.setTypeface(null, Typeface.BOLD);
                    return;
                }
            }
        }
    }

    /**
     * Follows the chain of wrapped base contexts until an Activity is found; null when the chain
     * ends first, as for the application context.
     */
    public static Activity unwrapActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Uri getFileUriWithAuthority(Context context, String providerAuthority, File file) {
        return FileProvider.getUriForFile(context, providerAuthority, file);
    }

    /**
     * Runs the item now and then schedules the next one, so queued items run one after another,
     * each after its own delay.
     */
    public static void runAndContinueQueue(DelayedRunnable item, ArrayList queue) {
        item.getRunnable().run();
        processNextDialogItem(queue);
    }

    public static void showFeatureComingSoon(Context context) {
        Toast.makeText(context, R.string.msg_this_feature_will_be_available_soon, Toast.LENGTH_SHORT).show();
    }

    /**
     * Measures every view without constraints and sets all widths to the widest, so the views line
     * up. It needs at least two views, each with layout params.
     */
    public static void equalizeViewWidths(View[] views) {
        if (views == null || views.length < 2) return;

        int maxWidth = 0;
        for (View item : views) {
            item.measure(0, 0);
            int width = item.getMeasuredWidth();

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

    /**
     * Looks up currencyId in the bundled list, which is reread on each call; null when the id is
     * absent.
     */
    public static Currency2 findCountryById(Context context, int id) {
        ArrayList countries = loadCountries(context);
        if (countries == null) return null;

        for (Currency2 c : (ArrayList<Currency2>) countries) {
            if (c.currencyId == id) {
                return c;
            }
        }

        return null;
    }

    /**
     * FileProvider Uri made with the application context.
     */
    public static Uri getFileUriDefault(File file) {
        return getFileUri(QuadatroApplication.getInstance(), file);
    }

    /**
     * Short snackbar without an action; see showSnackbarAction.
     */
    public static void showSnackbar(Activity activity, String msg) {
        showSnackbarAction(activity, msg, Snackbar.LENGTH_SHORT, null, null);
    }

    /**
     * Requires the active network to be connected. If a connected mobile network is found, the
     * result is false only when the device is roaming and the session does not allow roaming. The
     * first connected mobile network decides; with none, any connected active network counts as
     * online. Exceptions give false.
     */
    public static boolean isOnlineNotRoaming(final Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // test for connection
            if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
                for (NetworkInfo ni : allNetworkInfo) {
                    if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected() && tm != null) {
                        if (tm.isNetworkRoaming() && !UserSession.getInstance(context).isRoamingAllowed()) {
                            return false;
                        }

                        return true;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Session phone number without its leading + or 00: "+123456" and "00123456" both give
     * "123456". An empty or null number is returned as it is.
     */
    public static String getPhoneNumberDigits(Context context) {
        String result = UserSession.getPhoneNumber(context);
        if (!TextUtils.isEmpty(result)) {
            if (result.charAt(0) == '+') {
                result = result.substring(1);
            } else if (result.startsWith("00")) {
                result = result.substring(2);
            }
        }
        return result;
    }

    /**
     * Preview text for a contact message. The body is decoded through FrameCodec to UTF-8 when
     * possible and then parsed as a vCard. The person's full name is returned, or the first
     * non-empty phone number when there is no name. A body that does not parse as a vCard gives
     * "".
     */
    public static String extractMessagePreview(String origStr) {
        String msg = "";
        if (TextUtils.isEmpty(origStr)) return msg;

        try {
            // If decoding fails, the original text is parsed as it came.
            byte[] buf = FrameCodec.toBytes(origStr);
            origStr = new String(buf, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String username = "";
        try {
            VCard syncEntry = ContactSyncUtils.parseVCard(origStr);
            if (syncEntry == null) {
                return "";
            }

            StructuredName name = syncEntry.getStructuredName();
            if (name != null) {
                // The name is built from given, additional and family names joined by single
                // spaces. The first prefix is put in front only when some name exists, so given A,
                // family B and prefix P give "P A B".
                if (!TextUtils.isEmpty(name.getGiven())) {
                    username = name.getGiven();
                }

                if (name.getAdditionalNames() != null && name.getAdditionalNames().size() > 0) {
                    for (String nam : name.getAdditionalNames()) {
                        if (!TextUtils.isEmpty(username)) username += " ";
                        username += nam;
                    }
                }

                if (!TextUtils.isEmpty(name.getFamily())) {
                    if (!TextUtils.isEmpty(username)) username += " ";
                    username += name.getFamily();
                }

                if (name.getPrefixes().size() > 0 && !TextUtils.isEmpty(username)) {
                    username = name.getPrefixes().get(0) + " " + username;
                }
            }

            if (!syncEntry.getTelephoneNumbers().isEmpty()) {
                for (Telephone phoneNumber : syncEntry.getTelephoneNumbers()) {
                    if (!TextUtils.isEmpty(phoneNumber.getText())) {
                        msg = phoneNumber.getText();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (!TextUtils.isEmpty(username) ? username : msg);
    }

    /**
     * Snackbar on the root view of the content frame, with the text color from bottom_nav_bar and
     * a 100 dp bottom margin. The action is added only when a label is given.
     */
    public static void showSnackbarAction(Activity activity, String msg, int duration, String actionBtnLabel, View.OnClickListener actionBtnListener) {
        Snackbar snackbar
                = Snackbar.make(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getRootView(), msg, duration);
        snackbar.setTextColor(activity.getResources().getColor(R.color.bottom_nav_bar));

        ViewGroup.MarginLayoutParams params
                = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();

        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, AppUtils.dpToPx(activity, 100));
        snackbar.getView().setLayoutParams(params);

        if (actionBtnLabel != null) snackbar.setAction(actionBtnLabel, actionBtnListener);

        snackbar.show();
    }

    /**
     * Shares one connectivity probe among callers. When no probe thread is alive, a new one starts
     * with this callback; while one runs, the callback is added once to its list. The thread calls
     * hasInternetAccess, then posts a task to the main looper that calls every listed callback
     * with the result and clears both static fields. The same callback is returned.
     */
    public static ValueCallback requestInternetCheck(ValueCallback callback) {
        if (mSyncThread == null || !mSyncThread.isAlive()) {
            mSyncCallbacks = new ArrayList();
            mSyncCallbacks.add(callback);

            mSyncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isEmptyList(mSyncCallbacks)) {
                        // The probes block, which is why they run on their own thread.
                        final boolean reachable = hasInternetAccess();

                        Runnable notifyCallbacks = new Runnable() {
                            @Override
                            public void run() {
                                if (!isEmptyList(mSyncCallbacks)) {
                                    for (ValueCallback c : (ArrayList<ValueCallback>) mSyncCallbacks) {
                                        c.onValue(reachable);
                                    }
                                }
                                mSyncThread = null;
                                mSyncCallbacks = null;
                            }
                        };

                        // The callbacks run, and the static fields are cleared, on the main
                        // thread.
                        new Handler(Looper.getMainLooper()).post(notifyCallbacks);
                    } else {
                        mSyncThread = null;
                        mSyncCallbacks = null;
                    }
                }
            });

            mSyncThread.start();
        } else {
            // The list may already have been cleared, so it is recreated before adding.
            if (isEmptyList(mSyncCallbacks)) {
                mSyncCallbacks = new ArrayList();
            }

            if (!mSyncCallbacks.contains(callback)) {
                mSyncCallbacks.add(callback);
            }
        }

        return callback;
    }

    /**
     * Country id whose symbol equals the code, ignoring case; -1 when none matches. The list is
     * reread on each call.
     */
    public static int getCountryIdByCode(Context context, String countryCode) {
        ArrayList countries = loadCountries(context);

        for (int i = 0, count = countries.size(); i < count; i++) {
            if (((Currency2) countries.get(i)).symbol.equalsIgnoreCase(countryCode)) {
                return ((Currency2) countries.get(i)).currencyId;
            }
        }

        return -1;
    }

    /**
     * True when any <...> with at least one non-> char appears; DOTALL lets the text span lines.
     * "a <b> c" matches and "a < b" does not.
     */
    public static boolean containsHtmlTag(String css) {
        return Pattern.compile(".*\\<[^>]+>.*", Pattern.DOTALL).matcher(css).matches();
    }

    /**
     * Plain startService. From Oreo on, Android throws IllegalStateException when a background app
     * starts a service; here that is logged instead of thrown.
     */
    public static void startServiceSafely(Context context, Class serviceClass) {
        try {
            Intent startIntent = new Intent(context, serviceClass);
            context.startService(startIntent);
        } catch (IllegalStateException e) {
            Logger.log("Failed to start service: %s", e.getMessage());
        } catch (Exception e) {
            Logger.log("Unexpected error when try to start service: %s", e.getMessage());
        }
    }

    /**
     * Sleeps and swallows any interruption, so callers need no try block.
     */
    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Treats the path as a removable card path when any of these folder names, such as external_sd
     * or extSdCard, appears anywhere in it.
     */
    public static boolean isExternalSdPath(String path) {
        String[] sdRootPathTerms = new String[]{"external_sd", "ext_sd", "external", "extSdCard", "sdcard2"};
        for (String term : sdRootPathTerms) {
            if (path.contains(term)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Country name for an id from the bundled list, reread on each call; empty string when none
     * matches.
     */
    public static String getCountryNameById(Context context, long countryId) {
        ArrayList countries = loadCountries(context);

        for (int i = 0, count = countries.size(); i < count; i++) {
            if (((Currency2) countries.get(i)).currencyId == countryId) {
                return ((Currency2) countries.get(i)).name;
            }
        }

        return "";
    }

    /**
     * Same era, year, day of year, hour and minute; seconds and milliseconds are ignored.
     */
    public static boolean isSameMinute(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException(QuadatroApplication.getInstance().getString(R.string.err_dates_must_not_be_null));
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
                && cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY)
                && cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE));
    }

    /**
     * Polls every 100 ms while the service is not running and the thread is not interrupted. As
     * soon as the app is in the foreground, callback is posted to the main thread and polling
     * stops. If the service starts first, the loop ends without running callback. It runs on the
     * thread that startServiceInternal creates.
     */
    public static void waitForServiceThenRun(final Context context, final Class serviceClass, final Runnable callback) {
        while (!Thread.currentThread().isInterrupted() && !NotificationHelper.isServiceRunning(context, serviceClass.getName())) {
            if (isAppInForeground()) {
                new Handler(Looper.getMainLooper()).post(callback);
                break;
            }

            sleepQuietly(100);
        }
    }

    /**
     * From Oreo a background app must use startForegroundService. In that case the flag registry
     * marks AddContactService and the intent carries foreground true. In the foreground or before
     * Oreo a plain start with foreground false is used. Start failures are only logged.
     */
    public static void startAddContactService(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppUtils.isAppInForeground()) {
                ClassFlagRegistry.setFlag(AddContactService.class, true);
                intent.putExtra("foreground", true);
                context.startForegroundService(intent);
            } else {
                intent.putExtra("foreground", false);
                context.startService(intent);
            }
        } catch (IllegalStateException e) {
            Logger.log("Failed to start AddContact intent service: %s", e.getMessage());
        } catch (Exception e) {
            Logger.log("Unexpected error when try to start AddContact intent service: %s", e.getMessage());
        }
    }

    /**
     * Removes the blur that showLoadingOverlay added to the same container.
     */
    public static void clearLoadingOverlay(Activity activity) {
        ViewGroup container;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            container = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            container = activity.findViewById(android.R.id.content);
        }
        BlurUtils.clearBlur(container);
    }

    /**
     * Current time as yyyy-MM-dd HH:mm:ss.SSS in UTC; digits follow the default locale, see
     * formatDate.
     */
    public static String getUtcTimestamp() {
        String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
        return formatDate(pattern, "UTC", new Date());
    }

    public static void hideCursor(View v) {
        if (v instanceof EditText) {
            ((EditText) v).setCursorVisible(false);
        }
    }

    /**
     * Linear search calling equals on each element; a null or empty list gives false.
     */
    public static boolean containsItem(ArrayList list, Object item) {
        if (isEmptyList(list)) {
            return false;
        }

        for (Object obj : list) {
            if (obj.equals(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts or refreshes the background messenger service, but only while the app is in front
     * with a non-login screen on top. The session must have a sync account and a token, be
     * verified, and have no pending action. The service is started when it is not running or
     * restartRequired is set, and it is refreshed in every allowed case.
     */
    public static void startBackgroundServicesIfNeeded(Context context) {
        final boolean appInForeground = isAppInForeground();
        String topClassName = (appInForeground ? getTopActivityClassName() : "");

        if (TextUtils.isEmpty(topClassName)) return;

        if (!isNotAuthScreen(topClassName)) return;

        boolean isAllowed = (NotificationHelper.getAccount(context) != null
                && !TextUtils.isEmpty(UserSession.getToken(context))
                && UserSession.getInstance(context).isVerified()
                && TextUtils.isEmpty(UserSession.getInstance(context).getPendingAction()));

        // startServiceDeferred may wait for the app to reach the foreground on Oreo and later; see
        // startServiceInternal.
        if (isAllowed && (BackgroundMessengerService.restartRequired || !NotificationHelper.isServiceRunning(context, BackgroundMessengerService.class.getName()))) {
            startServiceDeferred(context, BackgroundMessengerService.class);
        }

        if (isAllowed) {
            BackgroundMessengerService.refresh(context);
        }
    }

    /**
     * Ignores null and prints close failures instead of throwing, for use in finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the stream, in 16384-byte chunks, into a new temp file in dir, and closes the stream.
     * A file left partly written by a failed copy is deleted.
     */
    public static File copyToTempFile(InputStream input, String prefix, String suffix, File dir) throws IOException {
        try {
            File file = File.createTempFile(prefix, suffix, dir);
            FileOutputStream output = new FileOutputStream(file);
            boolean written = false;
            try {
                byte[] buffer = new byte[16384];
                int bytesRead;
                while ((bytesRead = input.read(buffer)) != -1)
                    output.write(buffer, 0, bytesRead);
                // Set only after the last write, so any exception from read or write leaves it
                // false.
                written = true;
            } finally {
                output.close();
                if (!written) file.delete();
            }
            return file;
        } finally {
            // The input is closed here as well when createTempFile or opening the output fails.
            input.close();
        }
    }

    /**
     * Milliseconds since timestamp, clamped at 0 for future times, then converted with truncation:
     * 90000 ms in MINUTES gives 1.
     */
    public static long elapsedSince(long timestamp, TimeUnit targetUnit) {
        long ms = Math.max(0, (new Date().getTime() - timestamp));
        return targetUnit.convert(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Hides the keyboard of the view's window; a null view or a missing service does nothing.
     */
    public static void hideSoftKeyboard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Starts downloading a received media file when the network's feature settings allow its type.
     * It skips without storage read access, for a null message, or when a download for this id has
     * already finished. The task is kept in runningTasks by message id, and the row's media_status
     * is set to 4. An IOException while resolving the path skips the download without a message.
     */
    public static void autoDownloadMedia(Context context, ChatMessage message) {
        if (!PermissionHelper.isReadStoragePermissionAllowed(context)) {
            return;
        }

        if (message == null) return;

        if (FileDownloadTask.finishedMessageIds.contains(message.getId())) return;

        if (isFeatureAllowed(context, message.getMessageType())) {
            String[] localPathComponents = message.getMessage().split("[\\\\]");
            String localFilePath = (localPathComponents.length > 1 ? localPathComponents[0] : message.getMessage());
            try {
                VivaAppManager dirManager = VivaAppManager.getInstance(context);
                localFilePath = dirManager.resolveDnsHostsPath(localFilePath, message.getMessageType());

                FileDownloadTask downloadTask = new FileDownloadTask(context, message);
                // The id passed is remoteId, or the account id when remoteId is -1.
                downloadTask.start(localFilePath, "" + message.getMediaLength(), (message.getRemoteId() == -1 ? message.getAccountId() : message.getRemoteId()) + "");

                FileDownloadTask.runningTasks.put(message.getId(), downloadTask);

                ContentValues values = new ContentValues();
                values.put("media_status", Integer.valueOf(4));

                context.getContentResolver().update(ChatsContentProvider.CONTENT_URI, values, "_id=" + message.getId(), null);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Starts ElectionsService only for an account that is not a demo account while the app is in
     * front. Users below level 3 never get it and levels 3 and 4 always do. Level 5 gets it only
     * with pending elections data, and higher levels never do.
     */
    public static void checkElectionsService(Context context) {
        UserSession session = UserSession.getInstance(context);
        boolean loggedIn = ((!isDemoAccount()) && isAppInForeground() && session.getUserLevel() >= 3);

        if (!loggedIn) {
            return;
        }

        boolean isAllowed = false;

        if (session.getUserLevel() < 5 || (session.getUserLevel() == 5 && ElectionsRepository.hasPendingAny(context))) {
            isAllowed = true;
        }

        if (!isAllowed) {
            return;
        }

        startServiceDeferred(context, ElectionsService.class);
    }

    /**
     * Case-sensitive comparison after removing spaces; see equalsNormalized.
     */
    public static boolean equalsIgnoringSpaces(String a, String b) {
        return equalsNormalized(a, b, false);
    }

    /**
     * Writes h:mm:ss when there are hours and mm:ss otherwise, with US digits: 3725 gives
     * "1:02:05" and 125 gives "02:05".
     */
    public static String formatHms(long seconds) {
        Locale locale = Locale.US;
        int hours = (int) Math.floor(seconds / 3600);
        int hoursSeconds = (hours * 3600);
        int minutes = (int) Math.floor((seconds - hoursSeconds) / 60);

        int secondsRemainder = (int) (seconds - (hoursSeconds + (minutes * 60)));

        return (hours > 0
                ? hours + ":" + String.format(locale, "%02d", minutes) + ":"
                + String.format(locale, "%02d", secondsRemainder)
                : String.format(locale, "%02d", minutes) + ":"
                + String.format(locale, "%02d", secondsRemainder));
    }

    /**
     * POSTs body as UTF-8 plain text with 30 s connect and read timeouts and blocks until the
     * answer. On HTTP 200 the response text goes into setting and true is returned; any other
     * status or an exception gives false.
     */
    public static boolean postPlainText(String url, StringBuilder body, TextSetting setting) {
        try {
            MediaType textToMediaType = MediaType.parse("text/plain; charset=utf-8");
            byte[] bytesToSend = body.toString().getBytes("UTF-8");
            Request request = new Request.Builder().url(url).post(RequestBody.create(textToMediaType, bytesToSend)).build();
            okhttp3.OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
            Response response = okHttpClient.newCall(request).execute();
            int code = response.code();
            new StringBuilder().append("Start").append(System.currentTimeMillis());
            if (code == 200) {
                setting.setText(response.body().string());
                return true;
            }
            response.message();
            response.close();
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Raw resources are packed inside the APK, so the player needs the descriptor with its start
     * offset and length rather than a path. The descriptor is closed after setDataSource.
     */
    public static void setRawDataSource(MediaPlayer mediaPlayer, int resIdResource) throws IOException {
        AssetFileDescriptor afd = AppUtils.getAppContext().getResources().openRawResourceFd(resIdResource);
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
    }

    /**
     * Starts without promotion to the foreground; see startServiceInternal.
     */
    public static void startServiceDeferred(Context context, Class serviceClass) {
        startServiceInternal(context, serviceClass, false);
    }

    /**
     * Two nulls are equal, one null is not. Every space is removed before comparing, so "12 34"
     * equals "1234". trim drops other outer whitespace, but tabs inside the text stay.
     */
    public static boolean equalsNormalized(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) return (a == null && b == null);

        a = a.trim().replace(" ", "");
        b = b.trim().replace(" ", "");

        return (ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b));
    }

    public static String getErrorMessage(Context context, Exception e) {
        return getErrorText(context, e, null);
    }

    /**
     * False for empty names and for the login, verification, creation, initializing,
     * authentication and registration-country screens; true for any other screen.
     */
    public static boolean isNotAuthScreen(String topClassName) {
        return !(TextUtils.isEmpty(topClassName)
                || topClassName.equals(LoginActivity.class.getName())
                || topClassName.equals(VerificationActivity.class.getName())
                || topClassName.equals(CreationActivity.class.getName())
                || topClassName.equals(InitializingProgressActivity.class.getName())
                || topClassName.equals(AuthenticationActivity.class.getName())
                || topClassName.equals(RegistrationCountriesActivity.class.getName()));
    }

    /**
     * Joins the arrays in order into a new array whose component type comes from the first
     * non-null argument; null arguments add nothing. {"a","b"}, null and {"c"} give {"a","b","c"}.
     * With no arguments, or only nulls, the result is null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] concatArrays(T[]... arrays) {
        if (arrays.length == 0) return null;

        Class componentType = null;
        int totalLength = 0;

        for (Object[] arr : arrays) {
            totalLength += (arr != null ? arr.length : 0);
            if (arr != null && componentType == null) {
                componentType = arr.getClass().getComponentType();
            }
        }

        if (componentType == null) return null;

        Object[] dst = (Object[]) Array.newInstance(componentType, totalLength);

        if (totalLength > 0) {
            int destPos = 0;
            for (Object[] src : arrays) {
                if (src == null || src.length == 0) continue;
                System.arraycopy(src, 0, dst, destPos, src.length);
                destPos += src.length;
            }
        }

        return (T[]) dst;
    }

    /**
     * Starts a service in the way the Android version and app state allow, after stopping any
     * earlier waiting thread for this class. Before Oreo, or while the app is in front, it starts
     * at once. bringToForeground uses the foreground start, and a service already running gets a
     * plain start. Otherwise a thread waits until the app comes to the front and then starts it.
     * That thread is stored in threadsByService, so a later start or stop can cancel it.
     */
    public static void startServiceInternal(final Context context, final Class serviceClass, final boolean bringToForeground) {
        stopServiceThread(serviceClass);
        Runnable startServiceAction = () -> {
            startServiceSafely(context, serviceClass);
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || isAppInForeground()) {
            startServiceAction.run();
            return;
        }

        if (bringToForeground) {
            startForegroundService(context, serviceClass);
            return;
        }

        if (NotificationHelper.isServiceRunning(context, serviceClass.getName())) {
            startServiceAction.run();
            return;
        }

        final Thread thread = new Thread(() -> {
            waitForServiceThenRun(context, serviceClass, startServiceAction);
        });

        thread.start();
        threadsByService.put(serviceClass, thread);
    }

    /**
     * Same as sendMediaMessage, without a file name text.
     */
    public static synchronized void queueMediaMessage(Context context, ContactInfo2 contactInfo, String mediaPath, String dstMediaPath, long messageNumberToResume) {
        sendMediaMessage(context, contactInfo, mediaPath, dstMediaPath, messageNumberToResume, null);
    }

    /**
     * An unknown host or refused connection maps to the check-connection text and a timeout to
     * try-again-later. Any other exception maps to defaultMsg, or to the generic error when
     * defaultMsg is empty. A null exception gives msg_exception_not_found.
     */
    public static String getErrorText(Context context, Exception e, String defaultMsg) {
        if (e != null) {
            if (e instanceof UnknownHostException || e instanceof ConnectException) {
                return context.getString(R.string.msg_check_internet_connection);
            } else if (e instanceof SocketTimeoutException) {
                return context.getString(R.string.msg_please_try_again_later);
            }
            return (TextUtils.isEmpty(defaultMsg) ? context.getString(R.string.err_error_occurred) : defaultMsg);
        }
        return context.getString(R.string.msg_exception_not_found);
    }

    /**
     * Constant true.
     */
    public static boolean isViewFlipSupported() {
        return true;
    }

    public static String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * Foreground start whether or not the service is running, with no extras.
     */
    public static void startForegroundService(final Context context, Class serviceClass) {
        startForegroundServiceSafely(context, serviceClass, null, false);
    }

    /**
     * Sends a video through the conversion queue. With messageNumberToResume 0 a thumbnail is
     * saved and a new type-16 row is inserted for the destination file name, carrying the source
     * path; otherwise the row with that id is resumed. Files that MediaFile does not flag as
     * oversized are moved and uploaded at once. Larger ones are converted on a worker thread, or
     * queued in pendingConversions while another conversion is busy. MessengerMainActivity's
     * processingMessageId, convertingMessageId, conversionScheduled and transcodeFuture record
     * which conversion runs.
     */
    public static synchronized void sendMediaMessage(Context context, ContactInfo2 contactInfo, final String mediaPath, String dstMediaPath, long messageNumberToResume, String filename) {
        // Outside GroupsActivity the contact's status must be 0, or nothing is sent.
        if (!(context instanceof GroupsActivity) && contactInfo.getStatus() != 0) {
            return;
        }

        final ContactInfo2 mContactInfo = contactInfo;

        MessageOptions messageOptions = new MessageOptions();

        if (messageNumberToResume == 0) {
            File dstFile = new File(dstMediaPath);
            String dstFileName = AppUtils.replaceFileExtension(dstFile.getName(), "jpg");
            // A mini-kind frame of the video; when none can be read, a 100 x 100 crop of the
            // video_clip drawable stands in.
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bm == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                //necessary! as we don't use all 32 bits therefore this technic saves a lot of memory!
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_clip, options);
                bm = ThumbnailUtils.extractThumbnail(imageBitmap, 100, 100);
            }
            // The thumbnail is named like the destination with .jpg and recycled after saving.
            if (bm != null) {
                try {
                    saveJpeg(bm, VivaAppManager.getInstance(context).getMediaThumbPath() + "/" + dstFileName, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Message2 msgToSend = new Message2(mContactInfo.getAccountId(),
                    0,
                    16,
                    dstFile.getName(),
                    new Date(),
                    0,
                    0L,
                    new byte[0],
                    10,
                    0L,
                    mediaPath);

            if (mContactInfo.isGroup()) {
                msgToSend.setSenderId(UserSession.getUserId(context));
            }

            // Set Filename as text (Optional)
            if (!TextUtils.isEmpty(filename)) {
                msgToSend.setText(filename);
            }

            // messageNumber below is read from messageOptions; for a resumed message it was set
            // from the given id.
            VivaAppManager.getInstance(context).insertMessage(msgToSend, messageOptions);
        } else {
            messageOptions.setMessageId(messageNumberToResume);
        }

        final long messageNumber = messageOptions.getMessageId();

        // Local broadcast with message_type 28 and the contact's account id.
        Runnable onMessageSaved = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context.getString(R.string.broadcast_action));
                intent.putExtra("message_type", 28);
                intent.putExtra("account_id", mContactInfo.getAccountId());
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            }
        };

        // Finishes the row after conversion. Only a row still at media status 10 is updated, to
        // status 1, the destination file's length and an empty location. A deleted row ends it.
        Runnable onMediaDone = new Runnable() {
            @Override
            public void run() {
                ChatMessage savedMsgToSend = ChatRepository.getInstance(context).getMessageById(messageNumber);

                if (savedMsgToSend == null) return;

                File dstFile = new File(dstMediaPath);
                ContentValues values = new ContentValues();
                if (savedMsgToSend.getMediaStatus() == 10) {
                    values.put("media_status", Integer.valueOf(1));
                }
                values.put("media_length", Long.valueOf(dstFile.length()));

                values.put("message_location", "");

                // Update the File
                String where = "_id = ? AND media_status = ?";
                String[] whereArgs = {String.valueOf(messageNumber), String.valueOf(10)};

                context.getContentResolver().update(ChatsContentProvider.CONTENT_URI, values, where, whereArgs);
            }
        };

        // Posts the upload one second later on the main thread and starts it only when activeTasks
        // holds no task for this id, so repeated calls do not upload the same message twice.
        Runnable startFileUploadTask = new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChatMessage savedMsgToSend = ChatRepository.getInstance(context).getMessageById(messageNumber);

                        HashMap activeTasks = FileUploadTask.activeTasks;
                        if (!activeTasks.containsKey(savedMsgToSend.getId())) {
                            FileUploadTask uploadTask = new FileUploadTask(context, savedMsgToSend);
                            uploadTask.start();

                            activeTasks.put(savedMsgToSend.getId(), uploadTask);
                        }

                    }
                }, 1000);
            }
        };

        MediaFile mediaFile = new MediaFile(mediaPath);
        // Small enough: the file is moved into place, the row is finished, the upload is started
        // and the id is dropped from the pending list. The queue is restarted when nothing else is
        // processing or converting.
        if (!mediaFile.isOversized()) {
            moveFile(mediaPath, dstMediaPath);

            onMediaDone.run();
            startFileUploadTask.run();

            MessengerMainActivity.pendingConversions.remove(Long.valueOf(messageNumber));

            if (MessengerMainActivity.processingMessageId == 0 && MessengerMainActivity.convertingMessageId == 0) {
                processPendingMedia(context);
            }

            onMessageSaved.run();
        } else {
            // Busy when a conversion is scheduled, another one is processing, or this one is
            // already converting. The id is queued unless it is the one converting, and the method
            // returns; processPendingMedia takes it up later.
            if (MessengerMainActivity.conversionScheduled
                    || MessengerMainActivity.processingMessageId > 0
                    || MessengerMainActivity.convertingMessageId == messageNumber) {
                if (MessengerMainActivity.convertingMessageId != messageNumber) {
                    if (!MessengerMainActivity.pendingConversions.containsKey(messageNumber)) {
                        MessengerMainActivity.pendingConversions.put(messageNumber, contactInfo);
                    }
                }
                onMessageSaved.run();
                return;
            } else {
                // Idle: any earlier transcode still marked is cancelled, and this message takes
                // both the processing and converting ids before the worker starts.
                if (MessengerMainActivity.transcodeFuture != null && !MessengerMainActivity.transcodeFuture.isCancelled()) {
                    MessengerMainActivity.transcodeFuture.cancel(true);
                }

                MessengerMainActivity.pendingConversions.remove(Long.valueOf(messageNumber));

                MessengerMainActivity.processingMessageId = messageNumber;
                MessengerMainActivity.convertingMessageId = messageNumber;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ChatMessage savedMsgToSend = ChatRepository.getInstance(context).getMessageById(messageNumber);
                        try {
                            // Waits until the previous transcode's listener has cleared
                            // transcodeFuture, then pauses 500 ms.
                            while (MessengerMainActivity.transcodeFuture != null) {
                                sleepQuietly(200);
                            }

                            sleepQuietly(500);

                            int result;
                            // Sources without an mp4 extension go through MediaHelper.convert. mp4
                            // sources are transcoded by MediaTranscoder with the 720p preset at
                            // the source's bitrate.
                            if (needsTranscoding(mediaPath)) {
                                result = MediaHelper.convert(mediaFile, mediaPath, dstMediaPath);
                            } else {
                                // status is shared with the listener: item id 1 while running, 0
                                // completed, -1 cancelled, -2 failed.
                                final NamedItem status = new NamedItem(1L, "");
                                final ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(mediaPath),
                                        ParcelFileDescriptor.MODE_READ_ONLY);
                                final FileDescriptor inputFileDescriptor = descriptor.getFileDescriptor();

                                MediaFormatStrategy strategy = MediaFormatStrategyPresets.createAndroid720pStrategy(Integer.parseInt(mediaFile.getBitrate()));
                                MediaTranscoder.Listener listener = new MediaTranscoder.Listener() {
                                    private void close() {
                                        try {
                                            descriptor.close();
                                        } catch (IOException e) {
                                        }

                                        // Clearing transcodeFuture here releases the wait loop at
                                        // the start of the next worker.
                                        MessengerMainActivity.transcodeFuture = null;
                                    }

                                    @Override
                                    public void onTranscodeProgress(double progress) {
                                    }

                                    @Override
                                    public void onTranscodeCompleted() {
                                        status.setItemId(0L);
                                        close();
                                    }

                                    @Override
                                    public void onTranscodeCanceled() {
                                        status.setItemId(-1L);
                                        close();
                                    }

                                    @Override
                                    public void onTranscodeFailed(Exception exception) {
                                        status.setItemId(-2L);
                                        close();
                                    }
                                };

                                MessengerMainActivity.transcodeFuture = MediaTranscoder.getInstance().transcodeVideo(inputFileDescriptor,
                                        dstMediaPath, strategy, listener);

                                // Blocks this worker until the listener reports an end state.
                                while (status.getItemId() == 1L) {
                                    sleepQuietly(200);
                                }

                                result = (int) status.getItemId();
                            }

                            sleepQuietly(400);
                            // 0 = converted, -2 = conversion failed so the original is copied
                            if (result == 0 || result == -2) {
                                if (result != 0) {
                                    copyFile(mediaPath, dstMediaPath);
                                }
                            } else {
                                // Any result other than 0 or -2 deletes the destination and ends
                                // the worker; the finally block still frees the slots.
                                new File(dstMediaPath).delete();
                                return;
                            }

                            // The message was deleted meanwhile, so both files are removed.
                            if (savedMsgToSend == null) {
                                new File(dstMediaPath).delete();
                                new File(mediaPath).delete();
                                return;
                            }

                            File dstFile = new File(dstMediaPath);
                            // Another message now holds the converting slot, so this output is
                            // dropped.
                            if (MessengerMainActivity.convertingMessageId != messageNumber) {
                                dstFile.delete();
                                return;
                            }

                            // The source is deleted only once the destination exists.
                            if (dstFile.exists()) {
                                new File(mediaPath).delete();
                            } else {
                                return;
                            }

                            onMediaDone.run();
                            startFileUploadTask.run();
                        } catch (Exception e) {
                            e.getMessage();
                            if (savedMsgToSend == null) {
                                new File(mediaPath).delete();
                            }
                        } finally {
                            // Runs on every exit path. The id leaves the pending list and the
                            // slots it holds are freed. When it held processingMessageId, the next
                            // pending item is scheduled and listeners are told.
                            MessengerMainActivity.pendingConversions.remove(Long.valueOf(messageNumber));

                            if (MessengerMainActivity.convertingMessageId == messageNumber)
                                MessengerMainActivity.convertingMessageId = 0;

                            if (MessengerMainActivity.processingMessageId == messageNumber) {
                                // Process next item
                                MessengerMainActivity.processingMessageId = 0;
                                processPendingMedia(context);

                                onMessageSaved.run();
                            }
                        }
                    }
                }).start();
            }
        }

        // Also reached after the direct-send and worker-start branches, so listeners hear at once;
        // the busy branch told them and returned earlier.
        onMessageSaved.run();
    }

    /**
     * File extension for a MIME type from Android's table, without the dot; null when the type is
     * unknown.
     */
    public static String getExtensionFromMime(String mime) {
        MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
        return mimeMap.getExtensionFromMimeType(mime);
    }

    public static boolean isTranslationSupported() {
        return true;
    }

    /**
     * Parses a number after removing text. removeWhitespace drops commas and spaces, and each
     * non-empty item is removed as a regex, so a literal dollar sign must be given escaped.
     * "1,234.5 $" with removeWhitespace and the escaped dollar gives 1234.5. Empty input gives 0;
     * leftover non-numeric text makes parseDouble throw.
     */
    @SuppressWarnings("ConstantConditions")
    public static double parseDoubleCleaned(String value, boolean removeWhitespace, String... itemsToRemove) {
        if (TextUtils.isEmpty(value)) return 0;

        if (removeWhitespace) {
            value = value.replaceAll(",", "").replaceAll(" ", "");
        }

        if (itemsToRemove != null && itemsToRemove.length > 0) {
            for (String item : itemsToRemove) {
                if (!TextUtils.isEmpty(item)) {
                    value = value.replaceAll(item, "");
                }
            }
        }

        return Double.parseDouble(value);
    }

    /**
     * From Oreo only: sends ACTION_START_FOREGROUND with the optional extras through
     * startForegroundService. With activeOnly the intent goes only to a service that is already
     * running. Start failures are logged. Before Oreo nothing happens.
     */
    public static void startForegroundServiceSafely(Context context, Class serviceClass, Bundle parcel, boolean activeOnly) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!activeOnly || NotificationHelper.isServiceRunning(context, serviceClass.getName())) {
                Intent startIntent = new Intent(context, serviceClass);
                startIntent.setAction("quadatro.service.ACTION_START_FOREGROUND");

                if (parcel != null) {
                    startIntent.putExtras(parcel);
                }

                try {
                    context.startForegroundService(startIntent);
                } catch (IllegalStateException e) {
                    Logger.log("Failed to start foreground service: %s", e.getMessage());
                } catch (Exception e) {
                    Logger.log("Unexpected error when try to start foreground service: %s", e.getMessage());
                }
            }
        }
    }

    /**
     * Copies through a channel transfer and then checks that the lengths match. Empty paths throw
     * NullPointerException and a missing source FileNotFoundException. A directory source, or a
     * destination equal to the source ignoring case, throws IOException. An existing destination
     * is overwritten.
     */
    public static void copyFile(String srcFileName, String dstFileName) throws IOException {
        if (TextUtils.isEmpty(srcFileName)) {
            throw new NullPointerException("Source path is null or empty");
        }
        if (TextUtils.isEmpty(dstFileName)) {
            throw new NullPointerException("Destination path is null or empty");
        }

        File srcFile = new File(srcFileName);
        File dstFile = new File(dstFileName);

        if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }

        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }

        // Compared ignoring case, so copying "A.jpg" to "a.jpg" is also refused.
        if (TextUtils.equals(srcFileName.toLowerCase(), dstFileName.toLowerCase())) {
            throw new IOException("Source path and Destination path are the same: " + srcFileName);
        }

        try (FileInputStream inputStream = new FileInputStream(srcFileName);
             FileChannel inChannel = inputStream.getChannel();
             FileOutputStream outputStream = new FileOutputStream(dstFileName);
             FileChannel outChannel = outputStream.getChannel()) {
            // transferTo may move fewer bytes than asked; the length check below turns a short
            // copy into an IOException.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            if (srcFile.length() != dstFile.length()) {
                throw new IOException("Failed to copy full contents from '" +
                        srcFile + "' to '" + dstFile + "'");
            }
        }
    }

    /**
     * Text after the last dot: "a.tar.gz" gives "gz" and "noext" gives "".
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) return "";
        int extStartsAt = fileName.lastIndexOf(".");
        if (extStartsAt != -1) {
            return fileName.substring(extStartsAt + 1);
        }
        return "";
    }

    public static boolean isApi26OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * From Android 14, apps need the user's grant for full-screen intents. When that grant is
     * missing, a dialog offers to open the app's full-screen intent setting.
     */
    public static void showFullScreenPermissionPrompt(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.canUseFullScreenIntent()) {
                showConfirmDialogWithLabels(context,
                        context.getString(R.string.title_full_screen_alerts_permission),
                        context.getString(R.string.msg_ask_direct_to_settings_to_allow_full_screen_intent),
                        context.getString(R.string.go_to_settings),
                        context.getString(R.string.cancel),
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT);
                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                context.startActivity(intent);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        }
    }

    /**
     * Cancels any deferred start, then stops the service if it is running; errors are printed.
     */
    public static void stopServiceSafely(Context context, Class serviceClass) {
        stopServiceThread(serviceClass);

        if (NotificationHelper.isServiceRunning(context, serviceClass.getName())) {
            try {
                Intent stopIntent = new Intent(context, serviceClass);
                context.stopService(stopIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ASCII letters, digits and @#!? only. The empty string also matches because of *.
     */
    public static boolean isValidUsername(String username) {
        String regExPattern = "^[a-zA-Z0-9@#!?]*$";
        return Pattern.matches(regExPattern, username);
    }

    /**
     * Uses the Material builder when the theme sets isMaterialTheme or isMaterial3Theme and the
     * AppCompat builder otherwise, so dialogs match the current theme.
     */
    public static AlertDialog.Builder createThemedDialogBuilder(Context context) {
        if (isMaterialTheme(context)) { // Material or Material3
            return new MaterialAlertDialogBuilder(context);
        }

        return new AlertDialog.Builder(context);
    }

    /**
     * MIME type from the provider's mime_type column. Returns "" when the query or the read fails;
     * otherwise the column value, which may be null.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = "";
        try {
            String[] projection = {MediaStore.Video.Media.MIME_TYPE};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    mimeType = cursor.getString(0);
                } catch (Exception ignored) {
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mimeType;
    }

    /**
     * False when the device has no Bluetooth adapter.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
    }

    public static void showToastRes(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    /**
     * Cancels any deferred start and stops the service with the caller's intent, whether or not it
     * is running.
     */
    public static void stopServiceWithIntent(Context context, Class serviceClass, Intent intent) {
        stopServiceThread(serviceClass);
        try {
            context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the user's per-network feature switches for a message type; type 6 is always allowed.
     * Roaming uses the roaming settings. Otherwise NotificationHelper reports the network type,
     * where 2 picks the mobile settings and 7 the Wi-Fi ones. Any other type, a missing map, a
     * missing entry or any exception gives false.
     */
    public static boolean isFeatureAllowed(Context context, int feature) {
        if (feature == 6) {
            return true; // Always allowed
        }

        try {
            LinkedHashMap featuresAvailable = null;

            int networkType;

            if (NotificationHelper.isRoaming(context)) {
                networkType = 3;
            } else {
                PositionCounter out = new PositionCounter();
                NotificationHelper.checkNetworkConnected(context, out);
                networkType = out.getValueAsInt();
            }

            switch (networkType) {
                case 2:
                    featuresAvailable = UserSession.getInstance(context).getMobileFeatureSettings();
                    break;
                case 3:
                    featuresAvailable = UserSession.getInstance(context).getRoamingFeatureSettings();
                    break;
                case 7:
                    featuresAvailable = UserSession.getInstance(context).getWifiFeatureSettings();
                    break;
                default:
                    break;
            }

            if (featuresAvailable != null) {
                // Keys are boxed Integer feature codes. A missing entry unboxes null, which throws
                // and ends in the catch.
                return (Boolean) featuresAvailable.get(feature);
            }

        } catch (Exception e) {
            e.getMessage();
        }

        return false;
    }

    /**
     * Deletes children depth-first and then the directory itself; the return value is the result
     * of deleting parent.
     */
    public static boolean deleteRecursively(File parent) {
        if (parent.exists()) {
            File[] files = parent.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (parent.delete());
    }

    /**
     * Splits the MIME type at '/'. "video/mp4" gives ["video", "mp4"], null gives two empty
     * strings, and a value without a slash gives [value, ""].
     */
    public static String[] getMimeParts(Context context, Uri uri) {
        String mime = getMimeType(context, uri);
        if (mime == null) return new String[]{"", ""};

        String[] mimeTypeParts = mime.split("/");
        if (mimeTypeParts.length < 2) {
            return new String[]{mimeTypeParts[0], ""};
        }
        return mimeTypeParts;
    }

    /**
     * The two result codes -100 and -101; isSystemMessage applies this to a message type.
     */
    public static boolean isErrorCode(int resultCode) {
        return (resultCode == -100 || resultCode == -101);
    }

    /**
     * Shows a toast from any thread: through the activity's runOnUiThread when context is an
     * Activity, otherwise posted to the main looper. The toast is made with the application
     * context. A null context does nothing.
     */
    public static void showToast(Context context, CharSequence message, int duration) {
        if (context == null) return;

        Activity activity = (context instanceof Activity ? (Activity) context : null);

        Runnable toastRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, duration).show();
            }
        };

        if (activity != null) {
            activity.runOnUiThread(toastRunnable);
        } else {
            new Handler(Looper.getMainLooper()).post(toastRunnable);
        }
    }

    /**
     * From Oreo only: cancels deferred starts and, when the service runs in the foreground, sends
     * it ACTION_STOP_FOREGROUND. In the background the intent must go through
     * startForegroundService; while the app is in front, plain startService is used.
     */
    public static void stopForegroundService(final Context context, Class serviceClass) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopServiceThread(serviceClass);

            if (!NotificationHelper.isServiceRunning(context, serviceClass.getName()) || !isServiceRunningForeground(serviceClass)) {
                return;
            }

            Intent stopIntent = new Intent(context, serviceClass);
            stopIntent.setAction("quadatro.service.ACTION_STOP_FOREGROUND");
            if (isAppInForeground()) {
                context.startService(stopIntent);
            } else {
                context.startForegroundService(stopIntent);
            }
        }
    }

    /**
     * Zero-pads values below 10 to two digits; larger values are written whole. 7 gives "07" and
     * 123 gives "123".
     */
    public static void appendTwoDigits(StringBuilder stringBuilder, int twoDigits) {
        if (twoDigits < 10) {
            stringBuilder.append("0");
            stringBuilder.append(twoDigits);
        } else {
            stringBuilder.append(twoDigits);
        }
    }

    /**
     * Deletes the file's MediaStore row by canonical path. When that deletes nothing and the
     * absolute path differs, it tries the absolute path. It then broadcasts a scan request so the
     * media scanner indexes the file again.
     */
    public static void notifyMediaScanner(Context context, File file) {
        ContentResolver resolver = context.getContentResolver();
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (java.io.IOException e) {
            path = file.getAbsolutePath();
        }

        Uri uri = MediaStore.Files.getContentUri("external");
        if (resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{path}) == 0) {
            String name = file.getAbsolutePath();
            if (!name.equals(path)) {
                resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{name});
            }
        }

        // notify media scanner
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * A file Uri gives its last path segment. A content Uri gives the provider's DISPLAY_NAME
     * column, falling back to TITLE. Other schemes give null, and a null scheme throws.
     */
    public static String getDisplayName(Context context, Uri uri) {
        String displayName = null;
        String scheme = uri.getScheme();

        if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            displayName = uri.getLastPathSegment();
        } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.getCount() != 0) {
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (columnIndex == -1) {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                    }
                    if (columnIndex == -1) {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                    }
                    if (columnIndex != -1) {
                        cursor.moveToFirst();
                        displayName = cursor.getString(columnIndex);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return displayName;
    }

    public static boolean isSystemMessage(ChatMessage message) {
        if (message == null) return false;

        return isErrorCode(message.getMessageType());
    }

    /**
     * Takes the head of the queue and posts it on its own handler after its delay;
     * runAndContinueQueue then runs it and repeats until the queue is empty. The queue is emptied
     * as it runs.
     */
    public static void processNextDialogItem(ArrayList queue) {
        if (queue == null || queue.isEmpty()) return;

        DelayedRunnable item = (DelayedRunnable) queue.remove(0);
        item.getHandler().postDelayed(() -> {
            runAndContinueQueue(item, queue);
        }, item.getDelay());
    }

    /**
     * Null entries become 0.
     */
    public static long[] toLongArray(Long[] longsWithNulls) {
        return toLongArrayWithDefault(longsWithNulls, 0);
    }

    /**
     * Encrypts key with Encryptor, then replaces '#' with '-' and '!' with '_'. Failure gives "".
     */
    public static String getEncodedKey(String key) {
        String encryptedKey = null;

        try {
            encryptedKey = Encryptor.getInstance().encrypt(key);
            encryptedKey = encryptedKey.replace("#", "-");
            encryptedKey = encryptedKey.replace("!", "_");
        } catch (Exception e) {
            e.getMessage();
            encryptedKey = null;
        }
        return (encryptedKey != null ? encryptedKey : "");
    }

    public static void deleteIfExists(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Icon chosen by extension, ignoring case. Text, PDF, word-processor, presentation,
     * spreadsheet, CSV and Visio kinds each have their own icon, and anything else gets
     * thumb_default. A null extension throws.
     */
    public static int getDocumentIconRes(String fileExtension) {
        if (fileExtension.equalsIgnoreCase("txt")) {
            return R.drawable.thumb_txt;
        } else if (fileExtension.equalsIgnoreCase("pdf")) {
            return R.drawable.thumb_pdfs;
        } else if (fileExtension.equalsIgnoreCase("doc")
                || fileExtension.equalsIgnoreCase("docx") || fileExtension.equalsIgnoreCase("odt")) {
            return R.drawable.thumb_word;
        } else if (fileExtension.equalsIgnoreCase("ppt") || fileExtension.equalsIgnoreCase("pps") || fileExtension.equalsIgnoreCase("ppsx") || fileExtension.equalsIgnoreCase("pptx") || fileExtension.equalsIgnoreCase("odp")) {
            return R.drawable.thumb_powerpoint;
        } else if (fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("xlsx") || fileExtension.equalsIgnoreCase("ods")) {
            return R.drawable.thumb_excel;
        } else if (fileExtension.equalsIgnoreCase("csv")) {
            return R.drawable.thumb_csv;
        } else if (fileExtension.equalsIgnoreCase("vss") || fileExtension.equalsIgnoreCase("vsd") || fileExtension.equalsIgnoreCase("vsdx")) {
            return R.drawable.thumb_vsd;
        } else {
            return R.drawable.thumb_default;
        }
    }

    /** Moves every checked row of the list down by offset positions. */
    public static void shiftCheckedItems(ListView listView, int offset) {
        // A copy is read, as unchecking a row changes the list's own array.
        SparseBooleanArray checked = listView.getCheckedItemPositions().clone();
        int count = checked.size();
        for (int i = 0; i < count; i++) {
            if (checked.valueAt(i)) listView.setItemChecked(checked.keyAt(i), false);
        }
        // All old checks are cleared before any new one is set, so a row moving onto a position
        // that was itself checked is not cleared again. With rows 2 and 3 checked and offset 1,
        // rows 3 and 4 end up checked.
        for (int i = 0; i < count; i++) {
            if (checked.valueAt(i)) listView.setItemChecked(checked.keyAt(i) + offset, true);
        }
    }

    /**
     * True when any checked row is a media message whose local file exists. Rows may be
     * ChatMessage objects or cursor rows, and other items are skipped. With skipSent, incoming
     * items count only at media status 2. Outgoing contacts, and outgoing videos that still have a
     * message location, are not counted.
     */
    public static boolean hasDownloadableSelection(Context context, ListView listView, boolean skipSent) {
        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            if (checkedItemPositions.valueAt(i)) {
                Object item = listView.getItemAtPosition(checkedItemPositions.keyAt(i));
                int messageType;
                String mediaPath;
                int messageDirection;
                int messageStatus;
                String message;

                // Extract item properties
                if (item instanceof ChatMessage) {
                    ChatMessage chatMessage = ((ChatMessage) item);
                    messageType = chatMessage.getMessageType();
                    message = chatMessage.getMessageLocation();
                    mediaPath = chatMessage.getMessage();
                    messageDirection = chatMessage.getDirection();
                    messageStatus = chatMessage.getMediaStatus();
                } else if (item instanceof Cursor) {
                    Cursor cur = (Cursor) item;
                    // These cursor column indexes mirror the ChatMessage fields above (3 type, 13
                    // location, 5 message, 2 direction, 9 media status) and must follow the chats
                    // query's column order.
                    messageType = cur.getInt(3);
                    message = cur.getString(13);
                    mediaPath = cur.getString(5);
                    messageDirection = cur.getInt(2);
                    messageStatus = cur.getInt(9);
                } else {
                    continue;
                }

                // Check to know if any item is still downloaded
                if (isMediaType(messageType)) {
                    boolean isContact = (messageType == 42);
                    boolean isVideo = (messageType == 16);
                    boolean isOutgoing = (messageDirection == 0);

                    try {
                        if (isOutgoing || !skipSent || messageStatus == 2) {
                            if (!((isOutgoing && isContact) || (isOutgoing && isVideo && !TextUtils.isEmpty(message)))) {
                                String localPath = getFileNameFromPath(mediaPath);
                                localPath = VivaAppManager.getInstance(context).resolveDnsHostsPath(localPath, messageType);

                                if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                                    return true;
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;
    }

    public static void promptBackgroundLocation(Context context) {
        promptBackgroundLocationPermission(context, true);
    }

    /**
     * A null array gives null; null entries take defaultValue.
     */
    public static long[] toLongArrayWithDefault(Long[] longsWithNulls, long defaultValue) {
        if (longsWithNulls == null) return null;

        long[] longs = new long[longsWithNulls.length];
        for (int i = 0; i < longsWithNulls.length; i++) {
            longs[i] = (longsWithNulls[i] != null ? longsWithNulls[i].longValue() : defaultValue);
        }
        return longs;
    }

    /**
     * Unlike getEncodedKey, no characters are replaced, and an InvalidInputException returns
     * rawKey itself.
     */
    public static String getEncodedKeySafe(String rawKey) {
        String encryptedKey = rawKey;
        try {
            encryptedKey = Encryptor.getInstance().encrypt(rawKey);
        } catch (InvalidInputException e) {
            e.printStackTrace();
        }
        return encryptedKey;
    }

    public static void deleteFileAt(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            deleteIfExists(new File(filePath));
        }
    }

    /**
     * Formats date with the pattern in the given zone; TimeZone.getTimeZone falls back to GMT for
     * an unknown id. Digits and names follow the default locale.
     */
    public static String formatDate(String format, String timezoneId, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        TimeZone tz = TimeZone.getTimeZone(timezoneId);
        sdf.setTimeZone(tz);
        String formattedDate = sdf.format(date);
        return formattedDate;
    }

    /**
     * Reads the night bits of the current configuration, so the result reflects the mode
     * AppCompatDelegate applied as well as the system's.
     */
    public static boolean isDarkMode(Context context) {
        int flags = context.getResources().getConfiguration().uiMode;
        flags &= Configuration.UI_MODE_NIGHT_MASK;
        return (flags == Configuration.UI_MODE_NIGHT_YES);
    }

    /**
     * When isLocationSharingEnabled reports that background access is wanted but missing, explains
     * why and offers to open the app's settings page.
     */
    public static void promptBackgroundLocationPermission(final Context context, boolean useLocationLevelFeature) {
        if (!isLocationSharingEnabled(context, useLocationLevelFeature)) {
            return;
        }

        String title = context.getString(R.string.title_background_location_permission);

        String positiveLabel = context.getString(R.string.go_to_settings);
        String negativeLabel = context.getString(R.string.cancel);

        String allowMsgHint;

        // From Android R the system supplies the settings option's own label, so the message names
        // the option exactly as the settings screen shows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            allowMsgHint = context.getPackageManager().getBackgroundPermissionOptionLabel().toString();
        } else {
            allowMsgHint = context.getString(R.string.msg_allow_all_the_time);
        }

        CharSequence allowMsg = context.getString(R.string.msg_ask_redirect_to_settings_to_grant_background_location_permission, allowMsgHint);
        String msg = context.getString(R.string.msg_background_location_access_request).concat(" ")
                .concat(allowMsg.toString());

        ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onConfirm() {
                context.startActivity(AppUtils.createAppSettingsIntent(context));
            }

            @Override
            public void onCancel() {

            }
        };

        showConfirmDialogWithLabels(context, title, msg, positiveLabel, negativeLabel, callback);
    }

    /**
     * Removes spaces, parentheses and dashes, then the country code in +, 00 or bare form, then
     * one leading 0. "+44 (0)20-1234" with "44" becomes "+440201234", then "0201234", then
     * "201234". Null or empty input comes back unchanged.
     */
    public static String stripCountryCode(String allNumbers, String countryCode) {
        String prefixWithPlus = "+" + countryCode;
        String prefixWith00 = ("00" + countryCode);

        if (!TextUtils.isEmpty(allNumbers)) {
            allNumbers = allNumbers.replace(" ", "");
            allNumbers = allNumbers.replace("(", "");
            allNumbers = allNumbers.replace(")", "");
            allNumbers = allNumbers.replace("-", "");

            if (allNumbers.startsWith(prefixWithPlus)) {
                allNumbers = allNumbers.substring(prefixWithPlus.length());
            } else if (allNumbers.startsWith(prefixWith00)) {
                allNumbers = allNumbers.substring(prefixWith00.length());
            } else if (allNumbers.startsWith(countryCode)) {
                allNumbers = allNumbers.substring(countryCode.length());
            }
            // Some numbers are prefixed with 0
            if (allNumbers.startsWith("0")) {
                allNumbers = allNumbers.substring(1);
            }
        }
        return allNumbers;
    }

    /**
     * AES in CBC mode with PKCS7 padding. The key is the Base64 constant, and the IV is the device
     * key's bytes cut or zero-padded to 16. Output is Base64 without line breaks, so decrypting
     * needs the same device key.
     */
    public static String encryptAes(Context context, String value) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        byte[] keyBytes = Base64.decode("dml2YTIwMTBtYWthbmUyMDE4NHlvdTIwMjBwbnV2MTQ=".getBytes(), Base64.NO_WRAP);
        byte[] ivBytes = Arrays.copyOf(UserSession.getDeviceKey(context).getBytes(), 16);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));

        byte[] valueBytes;
        if (containsArabic(value)) {
            // Arabic text is padded with 18 zero bytes before encryption
            byte[] bytes = value.getBytes("UTF-8");
            valueBytes = cipher.doFinal(Arrays.copyOfRange(bytes, 0, bytes.length + 18));
        } else {
            valueBytes = cipher.doFinal(value.getBytes("UTF-8"));
        }

        return Base64.encodeToString(valueBytes, Base64.NO_WRAP);
    }

    /**
     * From Oreo: deletes the channel if it exists and reports whether it did. Before Oreo it
     * returns false.
     */
    public static boolean deleteNotificationChannel(String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel != null) {
                notificationManager.deleteNotificationChannel(channelId);
                return true;
            }
        }
        return false;
    }

    /**
     * Spaces and parentheses are removed, but dashes are kept. A number starting with + stays as
     * it is, and "0044201234" becomes "+44201234". With "44", "0201234" becomes "44201234", and so
     * does "201234"; results without a + carry no plus sign.
     */
    public static String normalizePhoneNumber(String number, String countryCode) {
        String result = number;
        result = result.replace(" ", "");
        result = result.replace("(", "");
        result = result.replace(")", "");

        if (result.startsWith("+")) {
            return result;
        } else if (result.startsWith("0")) { // local number or 00 is used [00xxx]
            if (result.startsWith("00")) {
                return result.replaceFirst("00", "+");
            }
            return result.replaceFirst("0", countryCode);
        }

        return (countryCode + result);
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return (keyguardManager != null && keyguardManager.isKeyguardLocked());
    }

    /**
     * Uses xdpi, the physical horizontal density, like dpToPx: with xdpi 320, 20 px give 10 dp.
     */
    public static int pxToDp(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().xdpi / 160F;
        return Math.round(px / scale);
    }

    /**
     * Null gives null.
     */
    public static String[] toStringArray(long[] longs) {
        if (longs == null) return null;

        String[] strings = new String[longs.length];
        for (int i = 0; i < longs.length; i++) {
            strings[i] = String.valueOf(longs[i]);
        }
        return strings;
    }

    /**
     * Date in the user's short date format, optionally followed by a space and the time in the
     * user's time format.
     */
    public static String formatDateTime(Context context, Date date, boolean withTime) {
        String dateOut = android.text.format.DateFormat.getDateFormat(context).format(date);
        return withTime ? dateOut + " " + android.text.format.DateFormat.getTimeFormat(context).format(date) : dateOut;
    }

    /**
     * Closes the dialog on the UI thread unless the activity is finishing or the dialog is not
     * showing; errors are printed.
     */
    public static void dismissProgressDialog(Activity activity, final ProgressDialog dialog) {
        if (activity == null || dialog == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!activity.isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String formatTime(Context context, Date date) {
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * zen_mode values 1, 2 and 3 count as Do Not Disturb on; 0, and -1 for a missing setting,
     * count as off.
     */
    public static boolean isDoNotDisturbOn(Context context) {
        int mode = Settings.Global.getInt(context.getContentResolver(), "zen_mode", -1);

        return mode == 1 || mode == 2 || mode == 3;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the video conversion that is running: its worker sees that its message is no longer
     * the converting one, drops the output and goes on with the queue. With no worker running,
     * the queue is taken up here.
     */
    public static void stopMediaProcessing(Context context) {
        if (MessengerMainActivity.transcodeFuture != null && !MessengerMainActivity.transcodeFuture.isCancelled()) {
            MessengerMainActivity.transcodeFuture.cancel(true);
        }

        // With nothing processing, the queue is scheduled from here; otherwise the running worker
        // schedules it when it ends.
        if (MessengerMainActivity.processingMessageId == 0) {
            processPendingMedia(context);
        }
    }

    /**
     * Run once per process from the main screen: the job that checks contacts when the device's
     * phone or email data changes is scheduled (it schedules itself again after each run).
     */
    public static void runInitialSetup(Context context) {
        ContactObserver.scheduleJob(context);
    }

    /** BLUETOOTH_CONNECT and NEARBY_WIFI_DEVICES are runtime permissions from Android 12 on. */
    public static boolean isBluetoothPermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * A new file for media recorded in the chat with chatId, in the folder of its type and named
     * as in createMediaUri. Unknown types get null.
     */
    public static File createMediaFile(Context context, long chatId, int mediaType) throws IOException {
        // Named like createMediaUri's files, with the chat id in front: a type-5 file in chat 12
        // is IMG_12_<timestamp>_<n>.jpg. Only the File object is made; nothing is created on disk.
        String fileName = chatId + "_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSSSS", Locale.US).format(new Date()) + randomSuffix();
        VivaAppManager dirManager = VivaAppManager.getInstance(context);

        switch (mediaType) {
            case 5:
                return new File(dirManager.getPhotosPath() + "/" + "IMG_" + fileName + ".jpg");
            case 6:
            case 46:
                return new File(dirManager.getAudioPath() + "/" + "AUD_" + fileName + ".amr");
            case 16:
                return new File(dirManager.getVideoPath() + "/" + "VID_" + fileName + ".mp4");
            case 64:
                return new File(dirManager.getGifsPath() + "/" + "GIF_" + fileName + ".gif");
            default:
                return null;
        }
    }

    /**
     * Schedules the first pending conversion to be taken up 1250 ms from now. An earlier schedule
     * is removed, so calls in a burst collapse into one. conversionScheduled stays true until the
     * task runs, which makes sendMediaMessage and processMediaMessage queue work instead of
     * starting it.
     */
    public static synchronized void processPendingMedia(Context context) {
        MessengerMainActivity.conversionHandler.removeCallbacksAndMessages(null);

        MessengerMainActivity.conversionScheduled = true;
        MessengerMainActivity.conversionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first entry the map's iterator returns is taken. The flag is cleared before
                // processing, so processMediaMessage sees the queue as idle.
                Map.Entry entry = (MessengerMainActivity.pendingConversions.size() > 0 ? (Map.Entry) MessengerMainActivity.pendingConversions.entrySet().iterator().next() : null);
                MessengerMainActivity.conversionScheduled = false;

                if (entry != null) {
                    processPendingMediaItem(context, (ContactInfo2) entry.getValue(), (Long) entry.getKey());
                }
            }
        }, 1250);
    }

    /**
     * Rounds to cents and writes grouped whole units, a dot, two cent digits and the currency, or
     * USD when none is given. 1234.5 gives cents 123450, "1,234" and "50", so "1,234.50 USD". 0.05
     * gives "0.05" and -2.3 gives "-2.30".
     */
    public static String formatMoney(double amount, String currency) {
        double amountAbs = Math.abs(amount);
        long cents = Math.round(amountAbs * 100);
        String decimal = groupDigits((cents / 100) + "", ',', 3, false);
        String fraction = (cents + "");
        // Zero prints "00", a one-digit cent count is zero-padded, and otherwise the last two
        // digits of the cent count are used.
        fraction = (amount == 0 ? "00" : (fraction.length() > 1 ? fraction.substring(fraction.length() - 2, fraction.length()) : "0" + fraction));
        String result = decimal + "." + fraction;
        if (amount < 0) result = "-" + result;

        if (!TextUtils.isEmpty(currency)) {
            return result + " " + currency;
        } else {
            return result + " USD";
        }
    }

    /**
     * Same rules as dismissProgressDialog, for an AlertDialog.
     */
    public static void dismissDialog(Activity activity, final AlertDialog dialog) {
        if (activity == null || dialog == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!activity.isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A path not under the external storage root is resolved through resolveDnsHostsPath with type
     * 6. A failure gives "", which getMediaDuration treats as no media.
     */
    public static String resolveLocalPath(String localFilePath) {
        if (!localFilePath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            try {
                VivaAppManager dirManager = VivaAppManager.getInstance(QuadatroApplication.getInstance());
                localFilePath = dirManager.resolveDnsHostsPath(localFilePath, 6);
            } catch (Exception e) {
                e.printStackTrace();
                localFilePath = "";
            }
        }

        return localFilePath;
    }

    /**
     * True when the session's mobile number is one of ten fixed numbers; checkElectionsService
     * skips those accounts. A null number makes the switch throw.
     */
    public static boolean isDemoAccount() {
        String phoneNumber = UserSession.getMobileNumber(QuadatroApplication.getInstance());

        switch (phoneNumber) {
            case "0015550100001":
            case "0015550100002":
            case "0015550100003":
            case "0015550100004":
            case "0015550100005":
            case "0015550100006":
            case "0015550100007":
            case "0015550100008":
            case "0015550100009":
            case "0015550100010":
                return true;
            default:
                return false;
        }
    }

    /**
     * Recycles the first bitmap unless it is the same object as the second, as when scaling
     * returns its input.
     */
    public static void recycleIfDifferent(Bitmap bitmap1, Bitmap bitmap2) {
        try {
            if (bitmap1 != bitmap2 && bitmap1 != null && !bitmap1.isRecycled()) {
                bitmap1.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the row for messageNumber and hands it to processMediaMessage, which ignores a missing
     * row.
     */
    public static synchronized void processPendingMediaItem(Context context, ContactInfo2 contactInfo, long messageNumber) {
        ChatMessage message = ChatRepository.getInstance(context).getMessageById(messageNumber);

        processMediaMessage(context, contactInfo, message);
    }

    public static String formatMoneyWithCurrency(Context context, double amount) {
        return formatMoneyWithLabel(context, amount, true);
    }

    /**
     * Dismisses on the main thread, directly when already on it. isShowing is checked again there,
     * because the dialog may close before a posted task runs.
     */
    public static void dismissSafely(final ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            Runnable dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if (Looper.myLooper() == Looper.getMainLooper()) {
                dismissRunnable.run();
            } else {
                new Handler(Looper.getMainLooper()).post(dismissRunnable);
            }
        }

    }

    /**
     * Picked content Uris: every ClipData item when there is ClipData (multi-select), otherwise
     * the single data Uri. Null when the intent has neither.
     */
    public static ArrayList getIntentUris(Intent intent) {
        if (intent.getData() == null && intent.getClipData() == null) {
            return null;
        }

        ArrayList uris = new ArrayList();

        if (intent.getClipData() != null) {
            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                uris.add(intent.getClipData().getItemAt(i).getUri());
            }
        } else {
            uris.add(intent.getData());
        }

        return uris;
    }

    public static boolean isEmptyList(List list) {
        return (list == null || list.isEmpty());
    }

    /**
     * Grouped thousands and exactly maxDecimalDigits decimals: "1234.5" with 2 gives "1,234.50".
     */
    public static String formatDecimal(String value, int maxDecimalDigits) {
        return formatNumber(value, maxDecimalDigits, true, false);
    }

    /**
     * Decides whether a video row waiting for conversion starts now or joins the queue; only type
     * 16 is handled. When the queue is idle, a row at media status 10 with a source location is
     * resumed through queueMediaMessage under its own id, and a row without a location is dropped
     * from the queue. When busy, a waiting row that is not the converting one is added to
     * pendingConversions.
     */
    public static synchronized void processMediaMessage(Context context, ContactInfo2 contactInfo, ChatMessage message) {
        if (contactInfo == null || message == null) return;

        if (message.getMessageType() != 16) return;

        // Idle means no schedule pending, nothing processing, and this message not already
        // converting.
        if (!MessengerMainActivity.conversionScheduled && MessengerMainActivity.processingMessageId <= 0 && MessengerMainActivity.convertingMessageId != message.getId()) {
            if (message.getMediaStatus() != 10) return;

            if (MessengerMainActivity.processingMessageId == 0) {
                try {
                    if (!TextUtils.isEmpty(message.getMessageLocation())) {
                        // Extract video path from saved message
                        String filePathStr = message.getMessage();
                        String localFilePath = VivaAppManager.getInstance(context).resolveDnsHostsPath(filePathStr, 16);

                        queueMediaMessage(context, contactInfo, message.getMessageLocation(), localFilePath, message.getId());
                    } else {
                        MessengerMainActivity.pendingConversions.remove(Long.valueOf(message.getId()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MessengerMainActivity.pendingConversions.remove(Long.valueOf(message.getId()));
                }
            }
        } else {
            if (MessengerMainActivity.convertingMessageId != message.getId() && !TextUtils.isEmpty(message.getMessageLocation())
                    && message.getMediaStatus() == 10) { // converting

                if (!MessengerMainActivity.pendingConversions.containsKey(message.getId())) {
                    MessengerMainActivity.pendingConversions.put(message.getId(), contactInfo);
                }
            }
        }
    }

    /**
     * Same rounding as formatMoney; it appends the session's currency when showCurrency is set and
     * no unit otherwise.
     */
    public static String formatMoneyWithLabel(Context context, double amount, boolean showCurrency) {
        double amountAbs = Math.abs(amount);

        long cents = Math.round(amountAbs * 100);
        String decimal = groupDigits((cents / 100) + "", ',', 3, false);
        String fraction = (cents + "");
        fraction = (amount == 0 ? "00" : (fraction.length() > 1 ? fraction.substring(fraction.length() - 2, fraction.length()) : "0" + fraction));
        String result = decimal + "." + fraction;

        if (amount < 0) result = "-" + result;

        if (showCurrency) {
            return result + " " + UserSession.getCurrency(context);
        }

        return result;
    }

    /**
     * Uses densityDpi, the bucketed density, unlike dpToPx: at 480 dpi the scale is 3, so 8 dp
     * give 24 px. It reads the application's resources, so no Context is needed.
     */
    public static int dpToPxDensity(float dp) {
        DisplayMetrics displayMetrics = QuadatroApplication.getInstance().getResources().getDisplayMetrics();

        float dpi = displayMetrics.densityDpi;
        float scale = dpi / 160F;

        return Math.round(dp * scale);
    }

    /**
     * key_for_http_request run through getEncodedKey; empty string on failure.
     */
    public static String getApiKey(Context context) {
        String encryptedKey = null;

        try {
            encryptedKey = getEncodedKey(context.getString(R.string.key_for_http_request));
        } catch (Exception e) {
            e.getMessage();
        }
        return (encryptedKey != null ? encryptedKey : "");
    }

    public static boolean isEmptyMap(Map map) {
        return (map == null || map.isEmpty());
    }

    /**
     * Reformats number text in US style with maxDecimalDigits places. trimTrailingZeros adds
     * thousands grouping, and validateInput makes the places optional. For "1234.5" with 2, (true,
     * false) gives "1,234.50", (true, true) gives "1,234.5" and (false, false) gives "1234.50".
     * Commas in the input are removed first. Empty input gives "", and unparseable input is
     * returned as it is.
     */
    public static String formatNumber(String number, int maxDecimalDigits, boolean trimTrailingZeros, boolean validateInput) {
        if (!TextUtils.isEmpty(number)) {
            try {
                double numberParsed = Double.parseDouble(number.replaceAll(",", ""));
                String placeholder = "0";

                if (validateInput) {
                    placeholder = "#";
                }

                String decimals = repeatString(placeholder, maxDecimalDigits);

                DecimalFormat format = (!TextUtils.isEmpty(decimals)
                        ? new DecimalFormat((trimTrailingZeros ? "#,##0." : "0.") + decimals, new DecimalFormatSymbols(Locale.US))
                        : new DecimalFormat(trimTrailingZeros ? "#,##0" : "0", new DecimalFormatSymbols(Locale.US)));

                return format.format(numberParsed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else return "";

        return number;
    }

    /**
     * For a location message (type 7) whose text is "lat,lng", fetches a zoom-15 static map on a
     * new thread, saves it as the message thumbnail, and then sends intent as a local broadcast.
     * Unparseable coordinates are left unset on the location. A failed map load sends nothing.
     */
    public static void shareLocation(final Context context, final ChatMessage message, final Intent intent) {
        if (message == null || message.getMessageType() != 7) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String provider = message.getDirection() == 0 ? "Share location" : "Messenger";

                TaggedLocation location = new TaggedLocation(provider);

                String latLng = message.getMessage();

                if (latLng != null && !latLng.isEmpty()) {
                    String[] parts = latLng.split(",");

                    if (parts.length >= 2) {
                        try {
                            double latitude = Double.parseDouble(parts[0]);
                            double longitude = Double.parseDouble(parts[1]);
                            location.setLatitude(latitude);
                            location.setLongitude(longitude);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }

                final ArrayList markers = new ArrayList();
                markers.add(location);

                int width = ImageUtils.getThumbnailSize(context);
                int height = width;

                final Bitmap staticMapBmp = MapUtils.loadStaticMap(location.getLatitude(), location.getLongitude(),
                        15, width,
                        height, markers, AppUtils.getSimpleApiKey(context));

                if (staticMapBmp != null) {
                    message.saveThumbnail(staticMapBmp, context);
                    AppUtils.recycleBitmap(staticMapBmp);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }).start();
    }

    /**
     * Builds a Date in the default zone from a 1-based month (3 means March, as Calendar counts
     * months from 0), reusing the shared calendar.
     */
    public static Date buildDate(int year, int month, int day, int hour, int minute, int second) {
        Date today = new Date();
        calendar.setTime(today);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /**
     * Scale is xdpi / 160: at xdpi 320, 16 dp give 32 px. A null context returns dp cast to int.
     */
    public static int dpToPx(Context context, float dp) {
        if (context == null) return (int) dp;

        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        float scale = xdpi / 160F;

        return Math.round(dp * scale);
    }

    /**
     * Height of a list shown without scrolling: the first row's measured height times the row
     * count, plus one divider per row and 10 dp. A list with no adapter, or an empty one, returns
     * WRAP_CONTENT.
     */
    public static int calculateListViewHeight(ListView listview) {
        int result = ViewGroup.LayoutParams.WRAP_CONTENT;

        Adapter adapter = listview.getAdapter();
        if (adapter == null) {
            return result;
        }

        int totalHeight = 0;
        int totalRows = adapter.getCount();
        totalHeight += (listview.getDividerHeight() * totalRows);

        if (totalRows == 0) return result;

        // Measure the first row and assume every row has the same height
        View view = adapter.getView(0, null, listview);
        view.measure(0, 0);

        int itemHeight = view.getMeasuredHeight();
        totalHeight += (itemHeight * totalRows);
        int xpadding = AppUtils.dpToPx(listview.getContext(), 10.0f);
        return (totalHeight + xpadding);
    }

    /**
     * True when the path lies strictly inside the external storage root, compared ignoring case;
     * the root itself does not count.
     */
    public static boolean isExternalStorageFile(File file) {
        String externalDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        String tempdir = file.getAbsolutePath();
        return tempdir.length() > externalDir.length() && tempdir
                .substring(0, externalDir.length()).equalsIgnoreCase(externalDir);
    }

    /**
     * Applies the stored theme_mode. The default is "1" before Android Q and "3" from Q on,
     * matching setThemeMode, and an unknown value applies light.
     */
    public static void applyThemeFromPrefs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String val = prefs.getString("theme_mode", Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? "1" : "3");
        Integer nightMode = null;
        switch (val) {
            case "1":
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            case "2":
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            case "3":
                nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
        }

        AppCompatDelegate.setDefaultNightMode(nightMode != null ? nightMode : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Any extension other than mp4, compared ignoring case, takes MediaHelper's conversion path in
     * sendMediaMessage.
     */
    public static boolean needsTranscoding(String videoPath) {
        return !getFileExtension(videoPath).equalsIgnoreCase("mp4");
    }

    /**
     * Writes day, month, year, hour, minute and second as ddMMyyyyHHmmss, which is 14 digits for a
     * four-digit year; parseCompactDate reads the same layout. Uses the shared calendar and the
     * default zone.
     */
    public static String formatDateCompact(Date date) {
        calendar.setTime(date);
        StringBuilder stringBuilder = new StringBuilder();

        appendTwoDigits(stringBuilder, calendar.get(Calendar.DATE));
        appendTwoDigits(stringBuilder, calendar.get(Calendar.MONTH) + 1);
        appendTwoDigits(stringBuilder, calendar.get(Calendar.YEAR));

        appendTwoDigits(stringBuilder, calendar.get(Calendar.HOUR_OF_DAY));
        appendTwoDigits(stringBuilder, calendar.get(Calendar.MINUTE));
        appendTwoDigits(stringBuilder, calendar.get(Calendar.SECOND));

        return stringBuilder.toString();
    }

    /**
     * Draws the QR matrix into an ARGB bitmap, with set modules in qr_code_default_color and all
     * other pixels transparent. When encoding fails, a fully transparent bitmap of the requested
     * size is returned instead of null.
     */
    public static Bitmap generateQrBitmap(Context context, String data, int width, int height) {
        QRCodeWriter qrEncoder = new QRCodeWriter();
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = qrEncoder.encode(data, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException iae) {
            // Cannot encode the string
            iae.printStackTrace();
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (bitMatrix != null) {
            int color = ContextCompat.getColor(context, R.color.qr_code_default_color);
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                int offset = y * width;

                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = (bitMatrix.get(x, y) ? color : 0);
                }
            }

            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        return bitmap;
    }

    /**
     * File for the message's media in its type folder, resolved from the base name. Null without
     * read access between Android M and Tiramisu, or when resolving fails or gives an empty path.
     */
    public static File getCachedMediaFile(Context context, String localFilePath, int messageType) {
        File srcFile = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            try {
                String name = getFileNameFromPath(localFilePath);
                localFilePath = VivaAppManager.getInstance(context).resolveDnsHostsPath(name, messageType);

                if (!TextUtils.isEmpty(localFilePath)) srcFile = new File(localFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return srcFile;
    }

    /**
     * Extensions counted as documents or archives, compared ignoring case. A null extension
     * throws.
     */
    public static boolean isDocumentExtension(String extension) {
        if (extension.equalsIgnoreCase("txt")) {
            return true;
        } else if (extension.equalsIgnoreCase("pdf")) {
            return true;
        } else if (extension.equalsIgnoreCase("vss") || extension.equalsIgnoreCase("vsd") || extension.equalsIgnoreCase("vsdx")) {
            return true;
        } else if (extension.equalsIgnoreCase("doc")
                || extension.equalsIgnoreCase("docx") || extension.equalsIgnoreCase("odt")) {
            return true;
        } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pps") || extension.equalsIgnoreCase("ppsx") || extension.equalsIgnoreCase("pptx") || extension.equalsIgnoreCase("odp")) {
            return true;
        } else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("ods") || extension.equalsIgnoreCase("csv")) {
            return true;
        } else if (extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("rar") || extension.equalsIgnoreCase("7z") || extension.equalsIgnoreCase("tar.gz") || extension.equalsIgnoreCase("tgz") || extension.equalsIgnoreCase("apk")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the exported choice explicitly, which Android 14 requires for receivers registered at
     * runtime by apps targeting it.
     */
    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean isExported) {
        ContextCompat.registerReceiver(context, receiver, filter, isExported ? ContextCompat.RECEIVER_EXPORTED : ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Serializes <XMLDATA><extra_data><MOBILE_NB>number</MOBILE_NB></extra_data></XMLDATA>, with
     * the number escaped as XML text. No XML declaration is written. Errors become
     * RuntimeException.
     */
    public static String buildMobileNumberXml(String phoneNumber) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);

            serializer.startTag("", "XMLDATA");

            serializer.startTag("", "extra_data");
            serializer.startTag("", "MOBILE_NB");

            serializer.text(phoneNumber);
            serializer.endTag("", "MOBILE_NB");
            serializer.endTag("", "extra_data");
            serializer.endTag("", "XMLDATA");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Int parse: "12a", "" and values beyond the int range give false, and "-5" gives true.
     * isNumericString accepts digits only, of any length.
     */
    public static boolean isNumeric(String number) {
        if (TextUtils.isEmpty(number)) return false;

        try {
            Integer.parseInt(number);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Alert with the exception's message; see showErrorWithAction.
     */
    public static void showError(Context context, Exception e) {
        showErrorWithAction(context, e, null);
    }

    /**
     * Base name of a path. When the path holds a backslash, the part before the first backslash is
     * returned whole; otherwise the text after the last '/', so "a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileNameFromPath(String path) {
        String fileName = "";
        String[] pathComponents = path.split("[\\\\]");
        if (!TextUtils.isEmpty(path)) {
            fileName = pathComponents.length > 1 ? pathComponents[0] : path.split("/")[path.split("/").length - 1];
        }

        return fileName;
    }

    /**
     * True only when Google Play services report SUCCESS; a null context or an exception gives
     * false.
     */
    public static boolean isGmsAvailable(Context context) {
        boolean available = false;
        if (context != null) {
            try {
                available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        new StringBuilder().append("isGmsAvailable: ").append(available);
        return available;
    }

    /**
     * Removes every null, one per pass.
     */
    public static void removeNulls(ArrayList list) {
        while (list.contains(null)) {
            list.remove(null);
        }
    }

    /**
     * Writes each Place2 as a PAYMENT element inside XMLDATA. ACCOUNT_ID is written for method 1
     * and PAYMENT_PROVIDER_ID for method 2. PAY_BY and PAYMENT_GATEWAY_KEY are written when not
     * empty, followed by PAYMENT_METHOD, PAYMENT_AMOUNT and PAYMENT_TOTAL. Errors become
     * RuntimeException.
     */
    public static String buildPaymentXml(ArrayList itemList) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startTag("", "XMLDATA");
            for (Place2 item : (ArrayList<Place2>) itemList) {
                serializer.startTag("", "PAYMENT");
                switch (item.getPaymentMethod()) {
                    case 1:
                        serializer.startTag("", "ACCOUNT_ID");
                        serializer.text(item.getAccountId() + "");
                        serializer.endTag("", "ACCOUNT_ID");
                        break;
                    case 2:
                        serializer.startTag("", "PAYMENT_PROVIDER_ID");
                        serializer.text(item.getProviderId() + "");
                        serializer.endTag("", "PAYMENT_PROVIDER_ID");
                        break;
                }

                if (!TextUtils.isEmpty(item.getPayBy())) {
                    serializer.startTag("", "PAY_BY");
                    serializer.text(item.getPayBy());
                    serializer.endTag("", "PAY_BY");
                }

                if (!TextUtils.isEmpty(item.getGatewayKey())) {
                    serializer.startTag("", "PAYMENT_GATEWAY_KEY");
                    serializer.text(item.getGatewayKey());
                    serializer.endTag("", "PAYMENT_GATEWAY_KEY");
                }

                serializer.startTag("", "PAYMENT_METHOD");
                serializer.text(item.getPaymentMethod() + "");
                serializer.endTag("", "PAYMENT_METHOD");

                serializer.startTag("", "PAYMENT_AMOUNT");
                serializer.text(item.getAmount() + "");
                serializer.endTag("", "PAYMENT_AMOUNT");

                serializer.startTag("", "PAYMENT_TOTAL");
                serializer.text(item.getTotal() + "");
                serializer.endTag("", "PAYMENT_TOTAL");

                serializer.endTag("", "PAYMENT");
            }
            serializer.endTag("", "XMLDATA");
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * ASCII '0' to '9' only.
     */
    public static boolean isDigitLike(char c) {
        return ((c >= '0' && c <= '9'));
    }

    /**
     * Shows the exception's message in an error alert only when ErrorCode.fromCode finds no known
     * code; for a known code nothing is shown here. Exceptions that are not ErrorCodeException are
     * looked up with code 0. action, if given, runs when OK is tapped.
     */
    public static void showErrorWithAction(Context context, Exception e, final ErrorActionCallback action) {
        ErrorCode errorCode = ErrorCode.fromCode(e instanceof ErrorCodeException ? ((ErrorCodeException) e).getCode() : 0);

        if (errorCode == null) {
            if (action == null) {
                showAlertDialog(context, context.getString(R.string.error), e.getMessage(), null);
            } else {
                showAlertDialog(context, context.getString(R.string.error), e.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.onDone();
                    }
                });
            }
        }
    }

    /**
     * Counts rows that share this media file, without the outgoing filter; see countMediaItems.
     */
    public static int countMessages(Context context, String mediaPath, int messageType) {
        return countMediaItems(context, mediaPath, messageType, false);
    }

    public static boolean isValidColor(String value) {
        try {
            Color.parseColor(value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves a file and reports success. Empty paths, a missing source, a directory, or a
     * destination equal to the source ignoring case give false. When one path is inside external
     * storage and the other is not, the file is copied and the source deleted, because renameTo
     * cannot cross file systems. Otherwise the file is renamed.
     */
    public static boolean moveFile(String srcFileName, String dstFileName) {
        if (TextUtils.isEmpty(srcFileName)) {
            return false;
        }
        if (TextUtils.isEmpty(dstFileName)) {
            return false;
        }

        File srcFile = new File(srcFileName);
        File dstFile = new File(dstFileName);

        if (!srcFile.exists()) {
            new StringBuilder().append("Source '").append(srcFile).append("' does not exist");
            return false;
        }

        if (srcFile.isDirectory()) {
            new StringBuilder().append("Source '").append(srcFile).append("' exists but is a directory");
            return false;
        }

        if (TextUtils.equals(srcFileName.toLowerCase(), dstFileName.toLowerCase())) {
            new StringBuilder().append("Source path and Destination path are the same: ").append(srcFileName);
            return false;
        }

        if (isExternalStorageFile(srcFile) != isExternalStorageFile(dstFile)) {
            try {
                copyFile(srcFileName, dstFileName);
                srcFile.delete();
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                return srcFile.renameTo(dstFile);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Every char must be an ASCII digit, of any length, with no sign or dot. Empty gives false.
     */
    public static boolean isNumericString(String str) {
        if (TextUtils.isEmpty(str)) return false;

        try {
            for (int i = 0; i < str.length(); i++) {
                if (!AppUtils.isDigitLike(str.charAt(i)))
                    return false;
            }
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Loads the contact by account id and runs callback through handleContactStatus.
     */
    public static void checkBlockedAndRun(final Activity activity, final long accountId, final Runnable callback) {
        ContactInfo2 contactInfo = ContactSyncUtils.loadContact(activity, accountId);
        handleContactStatus(activity, contactInfo, callback);
    }

    /**
     * Counts chat rows of this media type whose message is the path, or the path followed by a
     * backslash and more, so several messages sharing one file are found. countOutgoing limits the
     * count to outgoing rows or rows at media status 2. Returns 1 when the path is empty, the type
     * is not media, or the query gives no cursor.
     */
    public static int countMediaItems(Context context, String mediaPath, int messageType, boolean countOutgoing) {
        if (TextUtils.isEmpty(mediaPath) || !isMediaType(messageType)) {
            return 1;
        }

        final String pathItems[] = mediaPath.split("[\\\\]");

        if (pathItems.length > 1) {
            mediaPath = pathItems[0];
        }

        final String[] projection = {"_id"};
        // The LIKE pattern is the path, a backslash and %, which matches any suffix after the
        // backslash.
        final String[] whereArgs = {String.valueOf(messageType), mediaPath + "\\%", mediaPath};

        String where = "message_type = ? AND (message LIKE ? OR message = ?)";

        if (countOutgoing) {
            where += " AND (direction = 0 OR media_status = 2)";
        }

        Cursor cursor = context.getContentResolver().query(ChatsContentProvider.CONTENT_URI, projection, where, whereArgs, null);
        int itemCount = 1;
        if (cursor != null) {
            itemCount = cursor.getCount();
            cursor.close();
        }

        return itemCount;
    }

    /**
     * 0 is the success code of HuaweiApiAvailability.
     */
    public static boolean isHuaweiAvailable(Context context) {
        return (context != null && HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0);
    }

    /**
     * Appends str times times; an empty str or times below 1 gives "".
     */
    public static String repeatString(String str, int times) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(str) && times >= 1) {
            for (int i = 1; i <= times; i++) {
                builder.append(str);
            }
        }

        return builder.toString();
    }

    /**
     * Value of the Message key, or the input unchanged when it is not JSON or lacks that key.
     */
    public static String extractJsonMessage(String jsonData) {
        String msg = jsonData;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            msg = jsonObject.getString("Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Runs onSuccess only when the relation allows it. A blocked contact first gets an unblock
     * dialog, and onSuccess runs after a successful unblock. A deactivated contact gets a toast. A
     * null activity or contact does nothing.
     */
    public static void handleContactStatus(Activity activity, ContactInfo2 contactInfo, final Runnable onSuccess) {
        if (activity == null || contactInfo == null) return;

        // the relation with the contact (relation_status: 0 none, 1 blocked, 8 deactivated), not the presence
        int status = contactInfo.getViewVisibility();
        switch (status) {
            case 0:
                onSuccess.run();
                break;
            case 1:
                final ContactSyncUtils.BlockCallback listener = new ContactSyncUtils.BlockCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDialogDismissed(boolean success) {
                        if (success) {
                            onSuccess.run();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.operationfailed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestDone(boolean success) {
                    }

                    @Override
                    public void onDismiss() {
                    }
                };
                ContactSyncUtils.showBlockConfirmDialog(activity, contactInfo, ContactSyncUtils.BlockAction.UNBLOCK, new ParsedResult(), listener);
                break;
            case 8:
                Toast.makeText(activity, R.string.status_deactivated_contact, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Preview taken from stored data only: embedded thumbnail bytes for images, videos and GIFs,
     * and the saved map image for locations. Other types or errors give null.
     */
    public static Bitmap loadPreviewBitmap(Context context, ChatMessage message) {
        Bitmap mediaBitmap = null;

        try {
            int messageType = message.getMessageType();

            switch (messageType) {
                case 5:
                case 16:
                case 64:
                    mediaBitmap = ImageUtils.decodeByteArray(message.getThumbnailBytes());
                    break;
                case 7:
                    mediaBitmap = message.loadThumbnail(context);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        return mediaBitmap;
    }

    /**
     * Accepts JSON objects and arrays.
     */
    public static boolean isJsonOrArray(String json) {
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException ex) {
            try {
                new JSONArray(json);
                return true;
            } catch (JSONException ex1) {
            }
        }
        return false;
    }

    /**
     * Mirrors the view horizontally once. Because isRtlFlipEnabled returns false, no view is
     * rotated.
     */
    public static void flipForRtl(View targetView) {
        if (isRtlFlipEnabled() && isViewFlipSupported() && targetView.getRotationY() == 0) {
            targetView.setRotationY(180);
        }
    }

    /**
     * Reverses formatDateCompact: exactly 14 digits in ddMMyyyyHHmmss order, otherwise null.
     * Fields are not range-checked here, and the calendar is lenient by default, so a month of 13
     * rolls into the next year.
     */
    public static Date parseCompactDate(String dateText) {
        if (dateText == null || dateText.length() != 14 || !isNumericString(dateText)) {
            return null;
        }

        int date = Integer.parseInt(dateText.substring(0, 2));
        int month = Integer.parseInt(dateText.substring(2, 4));
        int year = Integer.parseInt(dateText.substring(4, 8));
        int hour = Integer.parseInt(dateText.substring(8, 10));
        int mins = Integer.parseInt(dateText.substring(10, 12));
        int secs = Integer.parseInt(dateText.substring(12, 14));

        return buildDate(year, month, date, hour, mins, secs);
    }

    /**
     * Loads the contact by PIN and runs the action through handleContactStatus.
     */
    public static void checkContactAndRun(final Activity activity, String number, final Runnable runnable) {
        ContactInfo2 contactInfo = ContactSyncUtils.loadContactByPin(activity, number);
        handleContactStatus(activity, contactInfo, runnable);
    }

    /**
     * Thumbnail for an image, video or GIF message, tried in order: the media-thumb cache file,
     * the thumbnail-folder file (with read access), the thumbnail embedded in the message, and
     * then, for images and GIFs, the original file. fallbackNeeded turns true once a source is
     * found. A found bitmap is scaled when width and height are both positive. Nothing found, or
     * another message type, gives the holder_thumb drawable.
     */
    public static Bitmap loadThumbnail(Context context, ChatMessage message, int width, int height) {
        Bitmap thumbBmp = null;
        File imageFile;
        boolean fallbackNeeded;

        if (message == null) {
            return null;
        }

        int messageType = message.getMessageType();
        if (messageType == 5 || messageType == 16 || messageType == 64) {
            fallbackNeeded = false;
            imageFile = AppUtils.getImageFileForCache(context, message.getMessage(), message.getMessageType());
            if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
                fallbackNeeded = true;
            }

            if (!fallbackNeeded && PermissionHelper.isReadStoragePermissionAllowed(context)) {
                imageFile = AppUtils.getImageFile(context, message.getMessage(), message.getMessageType());
                if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
                    fallbackNeeded = true;
                }
            }

            if (!fallbackNeeded) {
                thumbBmp = loadPreviewBitmap(context, message);

                if (thumbBmp != null) {
                    fallbackNeeded = true;
                }
            }

            if (!fallbackNeeded && (message.getMessageType() == 5 || message.getMessageType() == 64) && PermissionHelper.isReadStoragePermissionAllowed(context)) {
                imageFile = AppUtils.getCachedMediaFile(context, message.getMessage(), message.getMessageType());
                if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
                    fallbackNeeded = true;
                }

                // For the original file, missing sizes default to 256 by 180 dp.
                if (width <= 0 || height <= 0) {
                    width = AppUtils.dpToPx(context, 256);
                    height = AppUtils.dpToPx(context, 180);
                }
            }

            if (fallbackNeeded) {
                if (thumbBmp == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    //necessary! as we don't use all 32 bits therefore this technic saves a lot of memory!
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    thumbBmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                }

                if (thumbBmp != null) {
                    if (width > 0 && height > 0) {
                        Bitmap resized = ImageUtils.scaleBitmap(thumbBmp, height, width);

                        recycleIfDifferent(thumbBmp, resized);

                        thumbBmp = resized;
                    }
                }
            }
        }

        if (thumbBmp == null) {
            thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.holder_thumb);
        }

        return thumbBmp;
    }

    /**
     * When the user is logged in and no sync account exists, adds one with an empty password and
     * turns on automatic contacts sync. Returns whether the user is logged in, whatever happens
     * with the account.
     */
    public static boolean ensureSyncAccount(Context context) {
        Account account = NotificationHelper.getAccount(context);
        boolean loggedIn = (UserSession.getUserId(context) > 0 && !TextUtils.isEmpty(UserSession.getToken(context)));

        if (loggedIn && account == null) {
            try {
                account = new Account(UserSession.getAccountName(context), context.getString(R.string.account_type));
                AccountManager accountManager = AccountManager.get(context);
                if (accountManager.addAccountExplicitly(account, "", null)) {
                    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                    ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                    ContentResolver.setMasterSyncAutomatically(true);
                }

            } catch (Exception e) {
                e.getMessage();
            }
        }

        return loggedIn;
    }

    /**
     * Runs at once on the main thread, otherwise through the activity's queue.
     */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (Looper.myLooper() == activity.getMainLooper()) {
            runnable.run();
        } else {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Reverses char by char; null gives null.
     */
    public static String reverseString(String str) {
        if (str == null) {
            return null;
        } else {
            char ch[] = str.toCharArray();
            String rev = "";
            for (int i = 0; i < ch.length; i++) {
                rev += ch[ch.length - i - 1];
            }
            return rev;
        }
    }

    /**
     * Legacy mode on N and later parses the same way the old one-argument fromHtml does, so text
     * looks the same on all versions.
     */
    public static Spanned fromHtmlCompat(String html) {
        final Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }

        return result;
    }

    /**
     * MIME type the content resolver reports for the Uri; null when unknown.
     */
    public static String getMimeTypeOf(Uri currentUri) {
        String mime;
        ContentResolver cR = QuadatroApplication.getInstance().getContentResolver();
        MimeTypeMap.getSingleton();
        mime = cR.getType(currentUri);
        return mime;
    }

    /**
     * Reads the app's two boolean theme attributes; the TypedArray is recycled in finally.
     */
    public static boolean isMaterialTheme(Context context) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.isMaterialTheme, R.attr.isMaterial3Theme});
        try {
            return (ta.getBoolean(0, false) || ta.getBoolean(1, false));
        } finally {
            ta.recycle();
        }
    }

    /**
     * Writes bmp compressed to outputPath. Errors are printed, the stream is closed, and with
     * recycle the bitmap is recycled even when writing fails.
     */
    public static void saveBitmap(Bitmap bmp, String outputPath, Bitmap.CompressFormat compressFormat, int quality, boolean recycle) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputPath);
            bmp.compress(compressFormat, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (recycle) recycleBitmap(bmp);
        }
    }

    /**
     * SHA-256 of the string's bytes in the platform default charset, as Base64. The default Base64
     * flags insert line breaks, so they are removed.
     */
    public static String sha256Base64(String source) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(source.getBytes());
        return Base64.encodeToString(digest.digest(), 0).replaceAll(System.getProperty("line.separator"), "");
    }

    /**
     * Same as fromHtmlCompat, with an ImageGetter for <img> tags and no tag handler.
     */
    public static Spanned fromHtmlWithImages(String html, Html.ImageGetter imageGetter) {
        final Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        } else {
            result = Html.fromHtml(html, imageGetter, null);
        }
        return result;
    }

    /**
     * The URL is encoded before getFileExtensionFromUrl so characters such as spaces do not stop
     * the lookup; the extension is lower-cased and mapped to a MIME type. An unknown extension
     * gives null and an error gives "".
     */
    public static String getMimeTypeFromUrl(String url) {
        String type = "";
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(url)).toLowerCase(Locale.getDefault());
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return type;
    }

    /**
     * Types that carry a media file: 5, 64, 16, 46, 6 and 42.
     */
    public static boolean isMediaType(int messageType) {
        return (messageType == 5 ||
                messageType == 64 ||
                messageType == 16 ||
                messageType == 46 ||
                messageType == 6 ||
                messageType == 42);
    }

    /**
     * JPEG at quality 80.
     */
    public static void saveJpeg(Bitmap bmp, String outputPath, boolean recycle) {
        saveBitmap(bmp, outputPath, Bitmap.CompressFormat.JPEG, 80, recycle);
    }

    /**
     * Puts codeDelimiter after every sequence chars and drops a final one: "123456" with 3 gives
     * "123,456" and "1234567" gives "123,456,7". Empty input gives null.
     */
    public static String insertEvery(String text, char codeDelimiter, int sequence) {
        if (TextUtils.isEmpty(text)) return null;

        char[] chars = text.toCharArray();

        int counter = 0;
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            counter++;
            if (counter == sequence) {
                result += (chars[i] + "" + codeDelimiter);
                counter = 0;
            } else {
                result += chars[i];
            }
        }
        if (result.endsWith(codeDelimiter + "")) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * File name with FIL_ and .txt as defaults; see buildUniqueFileName.
     */
    public static String createTextFileName(String tag, String extWithDot) {
        return buildUniqueFileName((TextUtils.isEmpty(tag) ? "FIL_" : tag), TextUtils.isEmpty(extWithDot) ? ".txt" : extWithDot);
    }

    /**
     * Same parsing as parseErrorResponse with fewer keys: Id with Message, then error_description,
     * then message. The result is a MoneyTransferSolution.ErrorInfo, and a bare other maps to the
     * err_please_contact_viva_support string.
     */
    public static MoneyTransferSolution.ErrorInfo parseErrorInfo(retrofit2.Response response) {
        String msg = "";
        int code = 0;

        Context context = QuadatroApplication.getInstance();

        if (response != null) {
            try {
                ResponseBody body = response.errorBody();
                if (body != null) {
                    msg = body.string();
                }
                if (!TextUtils.isEmpty(msg)) {
                    if (AppUtils.isValidJson(msg)) {
                        JSONObject obj = new JSONObject(msg);
                        if (obj.has("Id") && obj.has("Message")) {
                            code = obj.getInt("Id");
                            msg = obj.getString("Message");
                        } else if (obj.has("error_description")) {
                            msg = obj.getString("error_description");
                        } else if (obj.has("message")) {
                            msg = obj.getString("message");
                        } else {
                            msg = response.message();
                        }
                    }
                } else {
                    msg = response.message();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (TextUtils.isEmpty(msg)) {
                    msg = response.message();
                }
            }

            if (!TextUtils.isEmpty(msg)) {
                if (msg.equalsIgnoreCase("other") || msg.equalsIgnoreCase("\"other\"")) {
                    msg = context.getString(R.string.err_please_contact_viva_support);
                }
            } else {
                msg = context.getString(R.string.err_unknown_error);
            }
        }
        return new MoneyTransferSolution.ErrorInfo(code, msg);
    }

    /**
     * Tries each URL in turn with 5 s timeouts and returns true at the first one that answers at
     * all; HTTP error statuses count too. The calls block, and Android throws
     * NetworkOnMainThreadException if this runs on the main thread.
     */
    public static boolean hasInternetAccess() {
        String urls[] = new String[]{
                "https://www.google.com", // google
                "https://www.bing.com", // bing
                "https://api-msg.example"
        };

        for (String url : urls) {
            try {
                Request request = new Request.Builder().url(url).build();
                okhttp3.OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();

                okHttpClient.newCall(request).execute().close();

                return true;
            } catch (Exception ignored) {
            }
        }

        return false;
    }

    /**
     * Copies the Uri's stream into filePath in 1 KB reads, replacing any existing file. Errors are
     * printed, and both streams are closed.
     */
    public static void copyUriToFile(Context context, Uri uri, String filePath) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            bis = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            bos = new BufferedOutputStream(new FileOutputStream(filePath, false));

            byte[] buf = new byte[1024];
            int read;
            while ((read = bis.read(buf)) > 0) {
                bos.write(buf, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bis);
            closeQuietly(bos);
        }
    }

    /**
     * Gets the chosen adapter item from showSelectionDialog, or null.
     */
    public interface ItemPickCallback {
        void onPicked(Object item);
    }

    /**
     * The positive and negative buttons of showDialogWithButtons.
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Both buttons of showTextInputDialog pass the field's current text.
     */
    public interface TextInputCallback {
        void onPositive(CharSequence text);

        void onNegative(CharSequence text);
    }

    /**
     * confirmed false comes with an empty pin.
     */
    public interface PinCallback {
        void onResult(boolean confirmed, String pin);
    }

    /**
     * Stored by setThemeMode as "1", "2" and "3".
     */
    public enum ThemeMode {
        LIGHT,
        DARK,
        SYSTEM_DEFAULT
    }

    public interface ErrorActionCallback {
        void onDone();
    }

    public interface ListResultCallback {
        void onResult(List items);
    }

    /**
     * Receives requestInternetCheck's answer on the main thread.
     */
    public interface ValueCallback {
        void onValue(boolean value);
    }

    public interface ObjectCallback {
        void onResult(Object value);
    }

    // ---- used by the start flow ----

    /** The answer of an asynchronous check. */
    public interface BooleanCallback {
        void onComplete(boolean result);
    }

    /** The items of an asynchronous lookup; null when it failed. */
    public interface ListCallback {
        void onResult(List items);
    }

    /**
     * A dotted version as one comparable number: each part takes three digits, so "1.2.10" is
     * 1002010. Parts that are not numbers count as 0.
     */
    public static long parseVersion(String version) {
        long result = 0;
        if (TextUtils.isEmpty(version)) return result;
        String[] parts = version.trim().split("\\.");
        for (int i = 0; i < 4; i++) {
            long part = 0;
            if (i < parts.length) {
                try {
                    // An empty part, as in "1..2", fails to parse and counts as 0.
                    part = Long.parseLong(parts[i].replaceAll("[^0-9]", ""));
                } catch (NumberFormatException ignored) {
                }
            }
            // Four parts are always folded in, missing ones as 0, so "1.2.10" gives 1002010000 and
            // "2" gives 2000000000. Each part is capped at 999, and non-digits are stripped first,
            // so "3-beta" counts as 3.
            result = result * 1000 + Math.min(part, 999);
        }
        return result;
    }

    /** True once the registration has ended with the account created. */
    public static boolean isRegistered(Context context) {
        return !TextUtils.isEmpty(UserSession.getUsername(context))
                && UserSession.getInstance(context).getBoolean("accountcreated");
    }

    /** True when a signed-in user's data is stored on this device. */
    public static boolean hasStoredSession(Context context) {
        return !TextUtils.isEmpty(UserSession.getUsername(context));
    }

    /** The server's client settings ask for a reCAPTCHA check before registering. */
    public static boolean isRecaptchaEnabled(Context context) {
        return UserSession.getInstance(context).getBoolean("recaptchaenabled");
    }

    public static String getMainActivityClassName() {
        return MessengerMainActivity.class.getName();
    }

    /** "image", "video", "audio" or "file", from a file extension. */
    public static String getFileType(String extension) {
        // ".JPG" is lower-cased and stripped of dots to "jpg", found as image/jpeg and reported as
        // "image"; unknown or empty gives "file".
        String mime = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US).replace(".", ""));
        if (mime == null) return "file";
        if (mime.startsWith("image/")) return "image";
        if (mime.startsWith("video/")) return "video";
        if (mime.startsWith("audio/")) return "audio";
        return "file";
    }

    /** The display name of a shared content Uri, or its last path segment. */
    public static String getFileName(Context context, Uri uri) {
        // For content Uris only DISPLAY_NAME is queried. When that is empty, or the Uri is not a
        // content Uri, the last path segment is used, which may be null.
        String name = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) name = cursor.getString(0);
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) name = uri.getLastPathSegment();
        return name;
    }

    /** A path for fileName in the media folder of fileType; null when the folder cannot be made. */
    public static String createFilePath(Context context, String fileName, String fileType) {
        // Picks the folder by type: image goes to photos, video to video, audio to audio, and
        // anything else to the general file folder.
        VivaAppManager manager = VivaAppManager.getInstance(context);
        String folder;
        try {
            if ("image".equals(fileType)) folder = manager.getPhotosPath();
            else if ("video".equals(fileType)) folder = manager.getVideoPath();
            else if ("audio".equals(fileType)) folder = manager.getAudioPath();
            else folder = manager.getFilePath();
        } catch (IOException e) {
            return null;
        }
        File dir = new File(folder);
        // A folder that is missing and cannot be created gives null.
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        return new File(dir, fileName).getAbsolutePath();
    }

    /** Closes every activity of the app's task. */
    public static void exitApp(Activity activity) {
        // Does nothing for null.
        if (activity != null) activity.finishAffinity();
    }

    /** The work that runs whenever the app comes to the foreground: the call service. */
    public static void startForegroundTasks(Activity activity) {
        // Plain start of ManageCallService; start failures are logged.
        startServiceSafely(activity, com.quadatro.viva.vcall.ManageCallService.class);
    }

    /** Checks the network again now that the app is in front. */
    public static void refreshAppState(Activity activity) {
        // Posts the application's network check to its main handler instead of running it here.
        QuadatroApplication application = (QuadatroApplication) activity.getApplication();
        QuadatroApplication.getMainHandler(application).post(QuadatroApplication.getNetworkCheck(application));
    }

    /** Tells callback, on the main thread, whether the primary server answers. */
    public static void checkInternetAccess(final BooleanCallback callback) {
        // Pings the primary domain on a new thread and posts the answer to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QuadatroApplication application = QuadatroApplication.getApplicationInstance();
                String domain = application != null ? application.getPrimaryDomain() : null;
                final boolean online = VivaAppManager.pingUrl(domain);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(online);
                    }
                });
            }
        }).start();
    }

    /**
     * Requests focus first, because the input method shows only for a focused view.
     */
    public static void showKeyboardWithMode(View view, int mode) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, mode);
    }

    /** A password holds at least one letter and one digit. */
    public static boolean isValidPassword(String password) {
        // Lookaheads require at least one ASCII letter and one digit anywhere, with no length
        // rule: "abc1" passes, "abcd" and "1234" fail.
        return password != null && password.matches("^(?=.*[A-Za-z])(?=.*[0-9]).+$");
    }

    /** The message of a server error body ({"Message": ...} or {"message": ...}), or the body itself. */
    public static String parseErrorMessage(String errorBody) {
        // Tries Message, message, then error, skipping JSON nulls. A body that is not an object or
        // does not parse is returned as it is, and so is empty input.
        if (TextUtils.isEmpty(errorBody)) return errorBody;
        try {
            com.google.gson.JsonObject object = com.google.gson.JsonParser.parseString(errorBody).getAsJsonObject();
            for (String key : new String[]{"Message", "message", "error"}) {
                if (object.has(key) && !object.get(key).isJsonNull()) return object.get(key).getAsString();
            }
        } catch (Exception ignored) {
        }
        return errorBody;
    }

    /** The bundled list of countries with their currencies. */
    public static ArrayList<Currency2> getCurrencies(Context context) {
        // Typed twin of loadCountries; an error gives the empty list.
        ArrayList<Currency2> currencies = new ArrayList<>();
        try {
            InputStream is = context.getResources().openRawResource(R.raw.countries);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            currencies = new Gson().fromJson(new String(buffer, "UTF-8"), new TypeToken<ArrayList<Currency2>>() {
            }.getType());
        } catch (Exception ignored) {
        }
        return currencies;
    }
}
