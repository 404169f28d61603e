/*
 * Runs the account setup screen where a user confirms a display name and an optional profile photo
 * before registration finishes. On creation it fills the name from stored preferences, then lets a
 * server lookup and the device owner's contact profile replace it, and loads the current photo
 * from the server both into the view and into a target that caches it locally. A photo change goes
 * from pick to square crop into a temp file at mediaPath, then to upload, then to a copy at
 * photoFilePath. Registration logs in on a worker thread, publishes the name, adds a system
 * account with contact sync, starts the one-time initTask guarded by lock and firstRun, and then
 * moves on to InitializingProgressActivity. Network and file work runs on background threads, and
 * results come back to views through runOnUiThread.
 */
package com.quadatro.viva.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.PushRegistration;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.ProfilePictureActivity;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.cropimage.CropHelper;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.Encoder;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.TransactionHolder;

import app.base.AccountAuthActivity;
import app.image.ImageLoaderHolder;
import streams.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreationActivity extends AccountAuthActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public CirculImageView profilePhotoView;
    public ProgressDialog progressDialog;
    public EditText displayNameField;
    public TextView usernameView;
    /**
     * Client id as a string, set in onCreate before ensurePhotoFile uses it to name the cached
     * photo file.
     */
    public String userId;
    public Context context;
    public AppCompatButton registerButton;
    public AppPermissions.PermissionRequest permissionRequest;
    /**
     * Local copy of the profile photo; null until ensurePhotoFile succeeds, so readers must run
     * after it.
     */
    public String photoFilePath;
    public ErrorHolder errorInfo = new ErrorHolder();
    /**
     * Written by the registration worker and read in the UI runnable it posts, which chooses
     * between moving on and toasting the error text.
     */
    public boolean succeeded;
    public LinearLayout containerLayout;
    public boolean showUsername;
    /**
     * True only while a downloaded photo is shown; it decides whether the context menu offers View
     * and Remove.
     */
    public boolean hasCustomPhoto = false;
    /**
     * Base address that every request URL is built on; read from the application object in
     * onCreate.
     */
    public String serverUrl;

    /**
     * Guards firstRun so that only one thread starts initTask; initTask takes it too when it
     * resets the flag after a failure.
     */
    public static final Object lock = new Object();
    /**
     * Static, so it outlives a single activity instance: it flips to false when initTask starts
     * and back to true if that task fails, letting the next successful registration try again.
     */
    public static boolean firstRun = true;

    /**
     * Post-login setup run on its own thread. It asks for the account pin and treats a returned
     * text of exactly "T" as a finished setup, refreshing the session token and wallets before
     * marking setup complete; any other text marks setup incomplete.
     */
    public static final Runnable initTask = new Runnable() {
        @Override
        public void run() {

            Context c = QuadatroApplication.getInstance();
            TransactionHolder transaction = new TransactionHolder();
            ErrorHolder error = new ErrorHolder();

            try {
                if (VivaAppManager.getInstance(c).fetchAccountPin(
                        AppPreferences.getUserId(c), transaction,
                        error)) {

                    if (transaction.getText().equals("T")) {
                        VivaAppManager.getInstance(c)
                                .refreshSessionTokenPrimary(true, false);
                        VivaAppManager.getInstance(c).reloadWallets(false, true);
                        AppPreferences.getPreferences(c).setSetupComplete(true);
                    } else {
                        AppPreferences.getPreferences(c).setSetupComplete(false);
                    }

                } else
                    throw new Exception(""); // go to catch-all
            } catch (Exception e) {
                // A false pin fetch is turned into an exception above, so both a rejected fetch
                // and any thrown error land here and reopen firstRun under lock.
                synchronized (lock) {
                    firstRun = true;
                }
            }
        }
    };

    /**
     * custom photo fetch listener
     */
    public final Target photoTarget = new Target() {

        // Failure and load start both show the add-photo drawable and clear hasCustomPhoto, so the
        // menu hides View and Remove until a bitmap arrives.
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            profilePhotoView.setImageResource(R.drawable.ic_contact_add_photo);
            hasCustomPhoto = false;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            profilePhotoView.setImageResource(R.drawable.ic_contact_add_photo);
            hasCustomPhoto = false;
        }

        // Writes the downloaded bitmap as PNG to photoFilePath so the local copy matches the
        // server; for PNG the quality value 90 has no effect. If photoFilePath is still null or
        // the write fails, the empty catch absorbs it and the bitmap is still shown with
        // hasCustomPhoto set.
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

            // Saves the loaded photo

            try {
                File file = new File(photoFilePath);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();
            }
            catch (Exception e) {
            }

            profilePhotoView.setImageBitmap(bitmap);
            hasCustomPhoto = true;
        }
    };

    /**
     * Asks the server for the stored display name on a new thread with 20-second connect and read
     * timeouts, and changes the field only from the UI thread.
     */
    public void fetchDisplayNameFromServer() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection client = null;
                try {
                    String requestUri = serverUrl
                            + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=RETRIEVE_DATA&REQUESTED=display_name&CLIENT_ID=" + AppPreferences.getClientId(context);

                    client = (HttpURLConnection) (new URL(requestUri))
                            .openConnection();

                    client.setConnectTimeout(20000);
                    client.setReadTimeout(20000);
                    int statusCode = client.getResponseCode();

                    // Only a 200 reply can fill the field; any other status or an exception just
                    // dismisses the progress dialog.
                    if (statusCode == 200) {

                        // Get the response as text

                        final String body = StreamUtils.readText(new InputStreamReader(client.getInputStream()));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // An empty reply, or one equal to the name already in preferences,
                                // leaves the field as it is.
                                if (!TextUtils.isEmpty(body) && !body.equals(AppPreferences.getDisplayName(context))) {

                                    // Populates the display name with the value fetched from server

                                    try {
                                        // The body is turned into bytes by Encoder and read back
                                        // as UTF-8; if that throws, the raw body is capitalized
                                        // instead.
                                        displayNameField.setText(capitalizeWords(new String(Encoder.toBytes(body), "UTF-8")));
                                    }
                                    catch (Throwable e) {
                                        displayNameField.setText(capitalizeWords(body));
                                    }

                                    // Puts the cursor after the new text.
                                    displayNameField.setSelection(displayNameField.getText().length());
                                }
                            }
                        });

                    } else
                        dismissProgressDialogStatic(CreationActivity.this);

                }
                catch (Exception e) {
                    dismissProgressDialogStatic(CreationActivity.this);
                }
                finally {
                    // Releases the connection on every path, including the error and non-200 ones.
                    if (client != null)
                        client.disconnect();
                }
            }
        }).start();
    }

    /**
     * Upper-cases the first character of each piece split on single whitespace characters and
     * rejoins them with one space each, so "anna maria" becomes "Anna Maria" and a tab between
     * words becomes a space. Null or empty input gives "". A leading whitespace character, or two
     * in a row, yields an empty piece whose charAt(0) throws, and the catch returns the input
     * unchanged; trailing whitespace disappears because split drops trailing empty pieces.
     */
    public final String capitalizeWords(String str) {

        if (TextUtils.isEmpty(str))
            return "";

        try {
            StringBuilder b = new StringBuilder(str.length());

            for (int i = 0, wordsArray = str.split("\\s").length; i < wordsArray; ++i) {
                if (i > 0) {
                    b.append(" ");
                }

                String word = str.split("\\s")[i];

                b.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }

            return b.toString();

        } catch (Exception e) {
            return str;
        }
    }

    /**
     * Returns null when READ_CONTACTS is not granted or building the loader throws, so no cursor
     * is delivered in those cases.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        try {

            final boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);

            if (!hasPermission)
                return null;

            // Uri to the directory of your private contact
            Uri dataUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

            // Queries every column of every data row of the device owner's own profile contact,
            // unsorted; fillNameFromContacts then picks out the structured name.
            return new CursorLoader(
                    this,           // context object
                    dataUri,        // URI
                    null,                      // all columns
                    null,                      // no selection columns
                    null,                      // no selection criteria
                    null                       // no sorting required
            );
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Try to fill the display name from the user's own contact entry

        fillNameFromContacts(loader, data);
    }

    /**
     * Starts loader 0 on each resume once contact write access is held; initLoader reuses an
     * existing loader with the same id instead of creating another.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Initializes a loader for getting the raw contacts data

        if (AppPermissions.canWriteContacts(this))
            getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Takes the display name from the first structured-name row and writes it, capitalized, only
     * when the field is empty or still equals the stored name ignoring case, so text the user
     * typed is kept. A null or closed cursor is ignored; otherwise the cursor is closed after the
     * loop.
     */
    public void fillNameFromContacts(Loader<Cursor> loader, Cursor data) {

        if (data == null || data.isClosed()) {
            return;
        }

        boolean populated = false;
        // Get all the contact information about the current user
        while (data.moveToNext()) {

            // Get the MIME type of the data in the current row
            String mimeType = data.getString(data
                    .getColumnIndex(ContactsContract.Data.MIMETYPE));

            if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {

                // Only the first structured-name row counts, even if it did not change the field.
                if (!populated) {
                    populated = true;

                    if (TextUtils.isEmpty(displayNameField.getText())
                            || displayNameField.getText().toString().equalsIgnoreCase(AppPreferences.getDisplayName(this))) {

                        // Populate the display name entry

                        displayNameField.setText(capitalizeWords(data.getString(data
                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME))));

                        displayNameField.setSelection(displayNameField.getText()
                                .length());
                    }
                }

            }

        }

        data.close();
    }

    /**
     * These static accessors take the activity as an argument; the anonymous runnables below reach
     * the activity's fields through them.
     */
    public static Runnable getInitTask() {
        return initTask;
    }

    public static Context getContext(CreationActivity activity) {
        return activity.context;
    }

    public static EditText getDisplayNameField(CreationActivity activity) {
        return activity.displayNameField;
    }

    public static ErrorHolder getErrorInfo(CreationActivity activity) {
        return activity.errorInfo;
    }

    public static Object getLock() {
        return lock;
    }

    public static boolean isFirstRun() {
        return firstRun;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setFirstRun(boolean firstRun) {
        return CreationActivity.firstRun = firstRun;
    }

    public static Target getPhotoTarget(CreationActivity activity) {
        return activity.photoTarget;
    }

    public static boolean setHasCustomPhoto(CreationActivity activity, boolean hasCustomPhoto) {
        return activity.hasCustomPhoto = hasCustomPhoto;
    }

    public static ProgressDialog getProgressDialog(CreationActivity activity) {
        return activity.progressDialog;
    }

    public static CirculImageView getProfilePhotoView(CreationActivity activity) {
        return activity.profilePhotoView;
    }

    public static String getServerUrl(CreationActivity activity) {
        return activity.serverUrl;
    }

    public static String getMediaPath(CreationActivity activity) {
        return activity.mediaPath;
    }

    public static String getPhotoFilePath(CreationActivity activity) {
        return activity.photoFilePath;
    }

    /**
     * Validates the name, shows a non-cancelable progress dialog unless the activity is finishing,
     * and runs registration on a worker thread.
     */
    public void submitRegistration() {

        if (validateDisplayName()) {

            // Show a progress dialog, and kick off a background task to perform
            // the user registration on our server.

            if (!isFinishing()) {
                progressDialog = ProgressDialog.show(
                        context,
                        null, // dialog title
                        getString(R.string.processing), // message
                        true, // indeterminate
                        false); // not cancelable
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reset at the start of each attempt so an earlier success cannot carry into
                    // this one.
                    succeeded = false;

                    // Logs in with the display name and password already in preferences, not the
                    // edited field.
                    String accName = AppPreferences
                            .getDisplayName(getContext(CreationActivity.this));
                    String accPassword = AppPreferences.getAccountPassword(getContext(CreationActivity.this));

                    try {
                        // A false login skips straight to the UI runnable, which then toasts
                        // errorInfo's text because succeeded stays false.
                        if (VivaAppManager.getInstance(getContext(CreationActivity.this))
                                .loginWithCredentials(accName, accPassword,
                                        PushRegistration
                                                .getRegistrationId(getContext(CreationActivity.this)),
                                        PushRegistration
                                                .getProviderId(getContext(CreationActivity.this)), "F", new MessageOptions(),
                                        new TransactionHolder(), getErrorInfo(CreationActivity.this))) {

                            try {
                                // The account name becomes Encoder's form of its UTF-8 bytes; Java
                                // always supports UTF-8, so this catch is not reached.
                                accName = Encoder.bytesToString(accName.getBytes("UTF-8"));
                            }
                            catch (UnsupportedEncodingException e) {
                            }

                            VivaAppManager.getInstance(getApplicationContext()).refreshAuthTokenCheck(true);
                            AppPreferences.getPreferences(getApplicationContext()).setAccountCreated(true);

                            // Set the default message

                            AppPreferences
                                    .getPreferences(getContext(CreationActivity.this))
                                    .setDefaultMessage(getString(R.string.DefaultPM));

                            // Only the first registration in the process starts initTask; the task
                            // sets firstRun back to true if it fails.
                            synchronized (getLock()) {
                                if (isFirstRun()) {
                                    setFirstRun(false);
                                    new Thread(getInitTask()).start();
                                }
                            }

                            // Set the display name

                            String displayName = getDisplayNameField(CreationActivity.this)
                                    .getText().toString().trim();
                            try {
                                displayName = Encoder.bytesToString(displayName
                                        .getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                            }

                            // Sends the encoded name with code 38; a false result is thrown so the
                            // catch shows the connection or try-again toast rather than
                            // errorInfo's text.
                            if (!VivaAppManager
                                    .getInstance(getContext(CreationActivity.this)).changeStatus(
                                            38, displayName,
                                            getErrorInfo(CreationActivity.this))) {
                                throw new Exception(""); // go to catch-all
                            }

                            // Stores the plain trimmed name locally, while the server received the
                            // encoded form.
                            AppPreferences.saveDisplayName(getContext(CreationActivity.this),
                                    getDisplayNameField(CreationActivity.this).getText()
                                            .toString().trim());

                            // Create a new account
                            final Account myAccount = new Account(
                                    accName, getString(R.string.account_type));

                            // Add the account to the Account Manager
                            AccountManager am = AccountManager
                                    .get(getContext(CreationActivity.this));

                            // Store the password in the account so that the authenticator can
                            // access it later.

                            if (am.addAccountExplicitly(myAccount, accPassword,
                                    null)) {
                                // Contact sync is switched on and the name and type are returned
                                // only when addAccountExplicitly adds the account; it returns
                                // false when, for example, the account already exists, and
                                // registration still continues.
                                Bundle result = new Bundle();

                                ContentResolver.setSyncAutomatically(myAccount, ContactsContract.AUTHORITY, true);
                                ContentResolver.setIsSyncable(myAccount, ContactsContract.AUTHORITY, 1);
                                ContentResolver.setMasterSyncAutomatically(true);

                                // Return account name and type
                                result.putString(AccountManager.KEY_ACCOUNT_NAME, myAccount.name);
                                result.putString(AccountManager.KEY_ACCOUNT_TYPE,
                                        myAccount.type);

                                setResult(result);
                            }

                            // Sync of the other device accounts runs on its own thread, so the UI
                            // step does not wait for it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Sync the non-quadatro contacts

                                    VivaAppManager.getInstance(getContext(CreationActivity.this)).syncSystemAccounts();
                                }
                            }).start();

                            // Set last, so any exception earlier in this block leaves it false.
                            succeeded = true;

                        }

                        // Dismisses the dialog, then either opens InitializingProgressActivity and
                        // finishes this screen or toasts the error recorded by the failed login.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (!isFinishing() && getProgressDialog(CreationActivity.this) != null
                                        && getProgressDialog(CreationActivity.this).isShowing())
                                    getProgressDialog(CreationActivity.this).dismiss();

                                // Send user to the next activity which loads the app

                                if (succeeded) {
                                    Intent i = new Intent(getContext(CreationActivity.this),
                                            InitializingProgressActivity.class);
                                    startActivity(i);
                                    finish();
                                } else
                                    Toast.makeText(getContext(CreationActivity.this), getErrorInfo(CreationActivity.this).getText(), Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                    catch (Exception e) {

                        // Exceptions show a connection message when the device is offline or
                        // roaming, and a generic retry message otherwise.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (!isFinishing() && getProgressDialog(CreationActivity.this) != null
                                        && getProgressDialog(CreationActivity.this).isShowing())
                                    getProgressDialog(CreationActivity.this).dismiss();

                                if (!AppUtils.isOnlineNotRoaming((getContext(CreationActivity.this))))
                                    Toast.makeText(getContext(CreationActivity.this),
                                            R.string.checkconnectionerror,
                                            Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(getContext(CreationActivity.this),
                                            R.string.msg_try_again, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Accepts a trimmed name of at least 5 characters: a blank name gets the empty-name error,
     * "Ann" gets the length error with 5 filled in, and "Annie" passes. Errors appear on the field
     * itself.
     */
    public boolean validateDisplayName() {

        String displayStr = displayNameField.getText().toString().trim();

        // Nickname must be valid

        if (TextUtils.isEmpty(displayStr))
            displayNameField.setError(getString(R.string.empty_display_name));
        else if (displayStr
                .length() < 5)
            displayNameField.setError(getString(R.string.displayname_length,
                    5));
        else
            return true;

        return false;
    }

    /**
     * Removes the profile photo on a worker thread: a delete request goes to the server, and only
     * after a 200 reply is the local copy deleted and an empty picture uploaded. Failures are
     * swallowed, and the photo is reloaded afterwards in every case, so the view shows whatever
     * the server still has.
     */
    public final void deleteProfilePhoto() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    File mediaFile = new File(mediaPath);
                    // The temp crop file is only marked for deletion at process exit.
                    mediaFile.deleteOnExit();

                    boolean deleted = false;

                    try {
                        String requestUri = serverUrl
                                + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=M_DELETE&SENDER_ID="
                                + AppPreferences.getClientId(getContext(CreationActivity.this))
                                + "&REQUESTED=MY_PROFILE_PIC";

                        HttpURLConnection client = (HttpURLConnection) (new URL(requestUri))
                                .openConnection();

                        client.setConnectTimeout(20000);
                        client.setReadTimeout(20000);
                        int statusCode = client.getResponseCode();

                        deleted = (statusCode == 200);

                    } catch (Throwable e) {
                    }

                    // Deleted on the server? Then clear the stored picture

                    if (deleted) {
                        File photoFile = new File(photoFilePath);
                        photoFile.delete();

                        deleted = VivaAppManager
                                .getInstance(getContext(CreationActivity.this)).uploadProfilePicture(
                                        AppPreferences
                                                .getClientId(getContext(CreationActivity.this)),
                                        new byte[0], getErrorInfo(CreationActivity.this));
                    }

                } catch (Throwable e) {
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AppPreferences.getPreferences(getContext(CreationActivity.this))
                                .setLastSyncTime(String.valueOf(new Date().getTime()));

                        // Loading into photoTarget rewrites the cached file and resets
                        // hasCustomPhoto from the result; the t parameter carries the session
                        // timestamp.
                        String imageUrl = serverUrl + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED="
                                + AppPreferences.getClientId(getContext(CreationActivity.this))
                                + "&CLIENT_ID=" + AppPreferences.getClientId(getContext(CreationActivity.this))
                                + "&t=" + AppPreferences.getPreferences(getContext(CreationActivity.this)).getSessionTimestamp();

                        ImageLoaderHolder
                                .getInstance()
                                .load(imageUrl)
                                .placeholder(R.drawable.ic_contact_add_photo)
                                .error(R.drawable.ic_contact_add_photo)
                                .into(getPhotoTarget(CreationActivity.this));
                    }
                });
            }

        }).start();
    }

    /**
     * Path of the temp crop file; empty until startCrop creates one, and kept across recreation
     * through the media_path entry of the saved state.
     */
    public String mediaPath = "";

    /**
     * Uses request code 10, which onRequestPermissionsResult and onActivityResult handle, and
     * keeps the request in permissionRequest for those handlers. onClick opens the photo menu only
     * when this returns false.
     */
    public final boolean checkStoragePermission() {

        AppPermissions.PermissionRequest request = AppPermissions.buildImagesRequest(this, R.string.permission_storage_need_access_on_user_profile_photo_context_request, 10);

        // Check if we have this permission and ask if we don't

        return PermissionsActivity.ensurePermissions(this, permissionRequest = request);
    }

    /**
     * Can be called from any thread because it posts to the UI thread; it dismisses only when the
     * activity is not finishing and the dialog exists and is showing.
     */
    public final void dismissProgressDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!isFinishing() && getProgressDialog(CreationActivity.this) != null
                        && getProgressDialog(CreationActivity.this).isShowing())
                    getProgressDialog(CreationActivity.this).dismiss();
            }
        });
    }

    /**
     * Used on lifecycle paths: a null or already detached dialog throws, and the throwable is
     * ignored.
     */
    public final void dismissProgressDialogSafely() {
        try {
            progressDialog.dismiss();
        }
        catch (Throwable ignored) {}
    }

    /**
     * Copies the temp crop file byte for byte into photoFilePath through file channels, then
     * deletes the temp file. On an IOException the trace is printed and the temp file stays,
     * because the delete is inside the try.
     */
    public final void copyTempFileToPhoto() {

        // Copies temp file to user photo

        try (FileInputStream fis = new FileInputStream(mediaPath);
             FileOutputStream fos = new FileOutputStream(photoFilePath)) {

            FileChannel source = fis.getChannel();

            FileChannel destination = fos.getChannel();

            source.transferTo(0, source.size(), destination);

            source.close();

            if (destination != null) {
                destination.close();
            }

            new File(mediaPath).delete();

        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Creates a fresh temp file in the cache directory, named "cropped" plus a random part plus
     * "_<millis>.jpg", and makes it the crop output; if it cannot be created a toast is shown and
     * no crop starts.
     */
    public final void startCrop(Intent data) {

        try
        {
            File cropped = File.createTempFile("cropped",
                    "_" + (new Date()).getTime() +
                            ".jpg", getCacheDir());
            mediaPath = cropped.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.msg_file_not_found, Toast.LENGTH_LONG).show();
            return;
        }

        // The image returned by the picker is the crop source, and the crop is fixed to a 1:1
        // square.
        Uri outputUri = CropHelper.getOutput(this, data);

        Uri pictureUri = Uri.fromFile(new File(mediaPath));

        CropHelper.of(outputUri)
                .withAspectRatio(1, 1)
                .withOutput(pictureUri)
                .start(this);
    }

    public final void launchImagePicker(boolean useCropper) {

        CropHelper.pickImage(this);
    }

    /**
     * Builds the cache path once: the profile pictures directory plus userId plus ".jpg", so
     * userId 42 gives "<dir>/42.jpg", and the file is marked for deletion at process exit. Later
     * calls return at once. If the directory lookup throws, photoFilePath stays null and the next
     * call tries again.
     */
    public final void ensurePhotoFile() {

        if (photoFilePath != null)
            return;

        try {
            String dirPath = VivaAppManager
                    .getInstance(context).getProfilePicturesPath() + "/" + userId + ".jpg";

            (new File(dirPath)).deleteOnExit();
            photoFilePath = dirPath;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses request code 11; when ensurePermissions returns false the picker opens at once,
     * otherwise the permission flow's result decides what happens.
     */
    public final void takePhotoWithPermission() {

        AppPermissions.PermissionRequest request = AppPermissions.buildCameraRequest(this, R.string.permission_cam_access_on_taking_photo_request, 11);

        // Check if we have this permission and ask if we don't

        if (!PermissionsActivity.ensurePermissions(this, permissionRequest = request))
            launchImagePicker(true);
    }

    /**
     * On success, permission screens (10, 11, 1001) request again directly unless they came back
     * in settings mode, crop results (118 or the crop code) upload the new photo, and a pick
     * result starts the crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 10:
                case 11:
                case 1001:

                    if (!PermissionsActivity.isSettingsMode(data))
                        AppPermissions.requestPermissionsDirectly(this, permissionRequest);

                    break;

                case 118:
                case CropHelper.CROP_IMAGE_REQUEST_CODE:

                    try
                    {
                        // The old cached photo is deleted first, so if the upload below fails,
                        // photoFilePath no longer exists and the view falls back to the add-photo
                        // drawable.
                        File photoFile = new File(photoFilePath);
                        photoFile.delete();

                        File croppedFile = new File(mediaPath);

                        // Crops over 350 KiB (358,400 bytes) are decoded with rotation applied and
                        // written back over the same temp file as PNG before the size-limited
                        // decode.
                        if (croppedFile.length() > 350 * 1024)
                        {
                            try
                            {
                                Bitmap croppedPic = BitmapUtils.decodeFileWithRotation(croppedFile, true);
                                try (FileOutputStream fos = new FileOutputStream(mediaPath))
                                {
                                    croppedPic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                }
                                AppUtils.recycleBitmap(croppedPic);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // A bounds-only decode gives calculateInSampleSize the image size for a
                        // 1024 by 1024 target; the second decode then loads the reduced bitmap.
                        BitmapFactory.Options croppedPicOptions =
                                new BitmapFactory.Options();
                        croppedPicOptions.inJustDecodeBounds = true;

                        BitmapFactory.decodeFile(mediaPath, croppedPicOptions);
                        croppedPicOptions.inSampleSize = BitmapUtils.calculateInSampleSize(croppedPicOptions, 1024, 1024);
                        croppedPicOptions.inJustDecodeBounds = false;

                        final Bitmap croppedPic = BitmapFactory.decodeFile(mediaPath, croppedPicOptions);

                        // A null decode means the file could not be read; nothing is uploaded and
                        // no dialog is shown.
                        if (croppedPic != null)
                        {

                            if (!isFinishing())
                            {
                                progressDialog = ProgressDialog.show(
                                        this,
                                        null, // dialog title
                                        getString(R.string.processing), // message
                                        true, // indeterminate
                                        false); // not cancelable
                            }

                            new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Uploads the full temp file with a 100 by 100 PNG thumbnail.
                                    // Only if that succeeds is the profile picture set with a
                                    // one-byte array, and only if both succeed is the temp file
                                    // copied to photoFilePath; a failed second step deletes the
                                    // temp file.
                                    byte[] thumbnail = BitmapUtils.compressToBytes(
                                            ThumbnailUtils.extractThumbnail(croppedPic, 100, 100),
                                            Bitmap.CompressFormat.PNG);

                                    boolean uploaded = VivaAppManager.getInstance(getContext(CreationActivity.this)).uploadFile(
                                            getMediaPath(CreationActivity.this), thumbnail, getErrorInfo(CreationActivity.this));

                                    if (uploaded) {
                                        uploaded = VivaAppManager.getInstance(getContext(CreationActivity.this))
                                                .uploadProfilePicture(AppPreferences
                                                        .getClientId(getContext(CreationActivity.this)), new byte[1], getErrorInfo(CreationActivity.this));

                                        if (uploaded)
                                            applyPhotoCopy(CreationActivity.this);

                                        else {
                                            File f = new File(getMediaPath(CreationActivity.this));
                                            f.delete();
                                        }
                                    }

                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            if (getProgressDialog(CreationActivity.this) != null
                                                    && getProgressDialog(CreationActivity.this).isShowing())
                                            {
                                                getProgressDialog(CreationActivity.this).dismiss();
                                            }

                                            // Re-reads photoFilePath rather than using the cropped
                                            // bitmap, so the view shows only what was saved; a
                                            // missing file decodes to null and the add-photo
                                            // drawable is used instead.
                                            BitmapFactory.Options imageOpts = new BitmapFactory.Options();
                                            imageOpts.inJustDecodeBounds = true;
                                            BitmapFactory.decodeFile(getPhotoFilePath(CreationActivity.this), imageOpts);

                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inPreferQualityOverSpeed = true;
                                            options.inSampleSize = BitmapUtils.calculateInSampleSize(imageOpts, 1024, 1024);
                                            options.inScaled = false;

                                            Bitmap profileBitmap =
                                                    BitmapFactory.decodeFile(getPhotoFilePath(CreationActivity.this), options);

                                            if (profileBitmap == null)
                                                profileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact_add_photo);

                                            AppPreferences.getPreferences(getContext(CreationActivity.this))
                                                    .setLastSyncTime(String.valueOf(new Date().getTime()));

                                            getProfilePhotoView(CreationActivity.this).setImageBitmap(profileBitmap);
                                        }
                                    });
                                }
                            }).start();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.msg_file_not_found, Toast.LENGTH_LONG).show();
                    }

                    break;

                case CropHelper.PICK_IMAGE_REQUEST_CODE:

                    startCrop(data);

                    break;
            }
        } else {

            // For results other than OK: a closed camera screen still opens the picker when camera
            // access is held, the startup permission screen reveals the form, and any other code
            // just closes a pending dialog.
            switch (requestCode) {

                case 11:

                    if (AppPermissions.canUseCamera(this))
                        launchImagePicker(false);

                    break;

                case 1001:
                    containerLayout.setVisibility(View.VISIBLE);
                    break;

                default:
                    dismissProgressDialogSafely();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The photo view doubles as the change-photo button, and tapping the background container
        // hides the keyboard.
        switch (v.getId()) {

            case R.id.change_photo_btn:

                if (!checkStoragePermission())
                    openContextMenu(this.profilePhotoView);

                break;

            case R.id.b_register:
                submitRegistration();
                break;

            case R.id.container:
                AppUtils.hideSoftKeyboard(v);
                break;
        }
    }

    /**
     * Empty, so Back does not leave this screen; a successful registration finishes it instead.
     */
    @Override
    public void onBackPressed() {

    }

    /*
     * Creates the context menu for the profile photo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Item ids 1 view, 2 edit and 3 remove match onContextItemSelected; edit is always
        // offered, the other two only while a downloaded photo is shown.
        menu.add(0, 2, 0, R.string.menu_edit);

        if (hasCustomPhoto) {
            menu.add(0, 1, 0, R.string.menu_view);
            menu.add(0, 3, 0, R.string.menu_remove);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /*
     * Handle item selections
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1:
                Intent viewProfilePic = new Intent(context,
                        ProfilePictureActivity.class);

                viewProfilePic.putExtra("_id", AppPreferences.getClientId(context));

                startActivity(viewProfilePic);
                return true;

            case 2:
                // Editing goes through the camera permission check before the picker opens.
                takePhotoWithPermission();
                return true;

            case 3:
                deleteProfilePhoto();
                return true;
        }

        return super.onContextItemSelected(item);
    }

    public static void applyPhotoCopy(CreationActivity activity) {
        activity.copyTempFileToPhoto();
    }

    public static String getCapitalizedName(CreationActivity activity, String orig) {
        return activity.capitalizeWords(orig);
    }

    /**
     * Forwards to dismissProgressDialog, which posts to the UI thread, so the network thread can
     * call it.
     */
    public static void dismissProgressDialogStatic(CreationActivity activity) {
        activity.dismissProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.creation_layout_new);

        // Hide the action bar
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        context = this;

        // We are inactive until the activity is destroyed

        AppPreferences.setActive(this, false);
        serverUrl = ((QuadatroApplication)getApplicationContext()).getPrimaryDomain();

        profilePhotoView = (CirculImageView) findViewById(R.id.change_photo_btn);
        // The ShowUsername extra decides whether the hint line with the mobile number is shown.
        showUsername = getIntent().getBooleanExtra("ShowUsername", false);
        displayNameField = (EditText) findViewById(R.id.displayname);
        usernameView = (TextView) findViewById(R.id.tv_username);
        registerButton = (AppCompatButton) findViewById(R.id.b_register);

        containerLayout = (LinearLayout) findViewById(R.id.container);

        registerButton.setOnClickListener(this);
        profilePhotoView.setOnClickListener(this);

        // Are we importing?

        if (showUsername) {

            // A leading "00" becomes "+", so "0049123" turns into "+49123".
            String mobileNumber = getIntent().getStringExtra("mobile");

            // Replace the 00 with a +

            if (mobileNumber.substring(0, 2).equals("00"))
                mobileNumber = "+" + mobileNumber.substring(2);

            usernameView.setVisibility(View.VISIBLE);
            // A trailing space is appended so the last word still has a space after it for the
            // patterns below.
            String usernameStr = getString(R.string.usernamehint, mobileNumber,
                    AppPreferences.getDisplayName(this)) + " ";

            SpannableStringBuilder sb = new SpannableStringBuilder(usernameStr);

            // Bolds from the first "+" up to, but not including, the next space, because end() - 1
            // drops that space; with "+49123 " in the text, "+49123" is bolded.
            Pattern p0 = Pattern.compile(Pattern.quote("+")
                    + "(.*?)" + Pattern.quote(" "));

            Matcher m0 = p0.matcher(sb.toString());

            if (m0.find()) {
                sb.setSpan(new StyleSpan(Typeface.BOLD), m0.start(),
                        m0.end() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            // Uses the same rule from the first colon: text like ":Anna " bolds ":Anna", while a
            // colon followed directly by a space bolds only the colon.
            Pattern p1 = Pattern.compile(Pattern.quote(":")
                    + "(.*?)" + Pattern.quote(" "));

            Matcher m1 = p1.matcher(sb.toString());

            if (m1.find()) {
                sb.setSpan(new StyleSpan(Typeface.BOLD), m1.start(),
                        m1.end() - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            usernameView.setText(sb);
        } else
            usernameView.setVisibility(View.GONE);

        // Populate the display name by default

        displayNameField = (EditText) findViewById(R.id.displayname);
        // The stored name is shown first; the server lookup and the contacts loader may replace it
        // afterwards.
        displayNameField.setText(capitalizeWords(AppPreferences.getDisplayName(context)));
        displayNameField.setSelection(displayNameField.getText().length());

        // Populate the id/avatar field by default

        userId = String.valueOf(AppPreferences.getClientId(context));

        // Started after the field is filled, so a server name that differs from the stored one
        // overwrites it.
        fetchDisplayNameFromServer();
        // Must run before the load into photoTarget below, whose success handler writes to
        // photoFilePath.
        ensurePhotoFile();

        String photoUrl = serverUrl + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + AppPreferences.getClientId(context)
                + "&CLIENT_ID=" + AppPreferences.getClientId(context) + "&t=" + AppPreferences.getPreferences(context).getSessionTimestamp();

        // The same URL is loaded twice: into the view for display, and into photoTarget, which
        // caches the file and sets hasCustomPhoto.
        ImageLoaderHolder.getInstance()
                .load(photoUrl)
                .placeholder(R.drawable.ic_contact_add_photo)
                .error(R.drawable.ic_contact_add_photo)
                .into(profilePhotoView);

        ImageLoaderHolder.getInstance()
                .load(photoUrl)
                .placeholder(R.drawable.ic_contact_add_photo)
                .error(R.drawable.ic_contact_add_photo)
                .into(photoTarget);

        findViewById(R.id.container).setOnClickListener(this);
        // Only where runtime permissions apply: any denied storage permission starts the
        // permission screen with request code 1001, and its result either reveals containerLayout
        // or leads to the settings prompt.
        if (AppPermissions.supportsRuntimePermissions()) {
            String[] deniedPermissions = AppPermissions.filterDeniedPermissions(this,
                    AppUtils.concatArrays(
                            AppPermissions.getPermissionsFor(AppPermissions.PermissionGroup.STORAGE))
            );

            if (deniedPermissions != null && deniedPermissions.length > 0) {
                String namedPermissions = AppPermissions.joinPermissionLabels(this, deniedPermissions);

                permissionRequest = new AppPermissions.PermissionRequest(this);
                permissionRequest.setPermissions(deniedPermissions);
                permissionRequest.setMessage(
                        getString(R.string.permission_login_activity_permissions_request, namedPermissions));

                permissionRequest.setRequestCode(1001);

                PermissionsActivity.startPermissionRequestFor(this, permissionRequest);
            }
        }
    }

    @Override
    public void onStop() {
        // Pairs with registerForContextMenu in onStart.
        unregisterForContextMenu(profilePhotoView);

        // Only schedules deletion at process exit; the file stays usable until then.
        File mediaFile = new File(mediaPath);
        mediaFile.deleteOnExit();

        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        registerForContextMenu(profilePhotoView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saved so a crop result delivered after recreation still finds the temp file through
        // mediaPath.
        outState.putString("media_path", mediaPath);

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null && savedInstanceState.containsKey("media_path")) {
            mediaPath = savedInstanceState.getString("media_path");
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        dismissProgressDialogSafely();

        // We are now active

        AppPreferences.setActive(this, true);

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {

        // An empty result array, which comes from an interrupted request, is passed to the
        // superclass.
        if (grantResults.length == 0) {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
            return;
        }

        switch (requestCode) {

            case 10:

                // Only the first result is checked: a grant prepares the photo path, and a
                // permanent denial opens the settings form of the request.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    ensurePhotoFile();

                else if (AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest))
                    PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);

                break;

            case 11:

                // Handle grant results for the permission cases.

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant prepares the path and opens the picker; an ordinary denial also
                    // opens the picker, and only a permanent one goes to settings.
                    ensurePhotoFile();
                    launchImagePicker(true);
                }

                else if (AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest))
                    PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);

                else
                    launchImagePicker(false);

                break;

            case 1001:

                // Permissions still denied are asked for again in settings mode with a cancel
                // button; when none remain, the form is shown.
                String[] deniedPermissions = AppPermissions.getDeniedPermissions(this, permissions, grantResults, permissionRequest);

                if (deniedPermissions.length > 0) {
                    permissionRequest = new AppPermissions.PermissionRequest(this);
                    permissionRequest.setPermissions(deniedPermissions);

                    PermissionsActivity.PermissionRequest settingsRequest = new PermissionsActivity.PermissionRequest(permissionRequest);
                    settingsRequest.settingsMode = true;
                    settingsRequest.cancelButtonText = getString(R.string.cancel);

                    PermissionsActivity.startPermissionRequest(this, settingsRequest);
                }

                else containerLayout.setVisibility(View.VISIBLE);

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
