/*
 * Runs the app's entry screen: it shows the terms screen until it is accepted, then either the
 * registration form for new users or launch routing for registered ones. Registration goes
 * onClick, then submitRegistration (field checks and a phone confirmation dialog), then
 * startRegistration, which can wait for a reCAPTCHA token before running a DialogTask. The task's
 * worker validates the phone and calls verifyRemotely, and onRequestFinished reads the results on
 * the UI thread. The request and its callback communicate only through the activity fields
 * fullPhoneNumber, enteredUsername, usernameTaken and the three holder objects. For registered
 * users, handleLaunch checks the intro and a minimum supported version, then opens the messenger
 * or copies shared content to app files and passes it to ForwardActivity.
 */
package com.quadatro.viva.activities;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import app.base.BaseActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.recaptcha.RecaptchaAction;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.messenger.ForwardActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.ImageUtils;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.globaltools.PermissionHelper;
import com.quadatro.viva.model.Username;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.objects.Currency2;
import com.quadatro.viva.objects.DialogTask;
import com.quadatro.viva.objects.RecaptchaVerifier;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;
import com.quadatro.viva.PushRegistration;

import files.FileTypeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the register button, the country code field and the root view;
 * onClick chooses the action by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent to VerificationActivity as extras; nothing in this class assigns them, so they go out
     * as empty strings unless set from outside.
     */
    public String latitude = "";
    public String longitude = "";
    /**
     * Outcome of the background request. It is false when phone validation fails or the request
     * throws, and otherwise holds what verifyRemotely() returns. onRequestFinished uses it to
     * choose between the suggestions-or-verification branch and the error dialog.
     */
    public boolean usernameTaken;
    public ProgressDialog processingDialog;
    /**
     * Username returned by lookupUsername for the typed number. isInputValid lets it bypass the
     * minimum length check, and the phone focus listener clears it before each new lookup.
     */
    public String pendingUsername;
    public AppCompatEditText usernameField, phoneField;
    public TextView suggestionsView;

    /**
     * Taken from the trimmed username field in submitRegistration, before the confirmation dialog,
     * so later edits do not change the request.
     */
    public String enteredUsername;
    /**
     * Normalized number with every '+' replaced by '00' after the confirmation dialog is built;
     * for example, '+441234' is sent and saved as '00441234'.
     */
    public String fullPhoneNumber;
    /**
     * Its text is used as the registration token. An empty text after the request means
     * suggestions are shown instead of moving on to verification.
     */
    public TransactionHolder registrationData = new TransactionHolder();
    /**
     * Holds the message shown in the error dialog; runRequest sets it on validation failure or on
     * an exception.
     */
    public ParsedResult statusNotifier = new ParsedResult();
    /**
     * Its value is read as an ArrayList of suggested usernames when the request ends with an empty
     * token.
     */
    public ValueHolder suggestionProvider = new ValueHolder();
    /**
     * Stays null until suggestions are shown; the radio group listener does nothing while it is
     * null.
     */
    public ArrayList suggestions = null;
    public RadioGroup suggestionsGroup;
    /**
     * Numeric id of the selected country (Currency2.currencyId). It comes from the SIM lookup, the
     * countries picker or the saved session, is sent to phone validation and is saved after a
     * successful request.
     */
    public int errorCountryCode;
    public AppCompatEditText countryCodeField;
    /**
     * Currency2 entries loaded in onCreate; they are searched by symbol against the SIM or network
     * ISO, and by currencyId when editing a registration.
     */
    public ArrayList countries;
    /**
     * Current country selection. countryDialCode is the prefix used to normalize phone numbers,
     * and countryName fills the wrong-format message.
     */
    public String countryIso = "", countryDialCode = "", countryName = "";
    /**
     * Set to the activity itself in onCreate, so dialogs and toasts built on it are tied to this
     * screen.
     */
    public Context appContext;
    /**
     * Country matched in onCreate; its code is removed from phone text that already contains it.
     */
    public Currency2 selectedCountry;
    /**
     * Kept between permission calls so onActivityResult can request it again and
     * onRequestPermissionsResult can work out which permissions are missing.
     */
    public PermissionHelper.PermissionRequest permissionRequest;


    /**
     * Request codes for the permission flows: the first re-requests missing permissions, the
     * second also starts registration once answered.
     */
    private static final int REQUEST_CODE_APPLICATION_DETAILS_SETTINGS_CAM_LOC = 1001;
    private static final int REQUEST_CODE_APPLICATION_DETAILS_SETTINGS_SMS = 1002;



    /**
     * Asks the identity API, asynchronously, for a username linked to the given number and, if a
     * non-empty one comes back, decodes it with FrameCodec into UTF-8 text and puts it in the
     * username field. Network failures and thrown exceptions are ignored, so the field keeps what
     * was typed.
     */
    public void lookupUsername(String mobile) {
        try {
            ApiClientFactory.IdentityInfoApi identityInfoApi = ApiClientFactory.createAppRetrofit(appContext).create(ApiClientFactory.IdentityInfoApi.class);

            Call<Username> call = identityInfoApi.getUsername(mobile, "M");
            call.enqueue(new Callback<Username>() {
                @Override
                public void onFailure(Call<Username> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<Username> call, Response<Username> response) {
                    // The response can arrive after the activity has started finishing; this check
                    // stops it from writing to the views then.
                    if (response.isSuccessful() && !isFinishing()) {
                        Username username = response.body();
                        if (username != null && !TextUtils.isEmpty(username.Username)) {
                            pendingUsername = username.Username;
                            try {
                                // If decoding throws, pendingUsername keeps the raw server string,
                                // and that string is still shown.
                                byte[] bb = FrameCodec.toBytes(pendingUsername);
                                pendingUsername = new String(bb, "UTF-8");
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                            usernameField.setText(pendingUsername);
                            // Places the cursor after the filled-in name so the user can keep
                            // typing.
                            moveCursorToEnd(usernameField);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Checks the username, the country code and the phone in turn, setting an error on each
     * failing field so all problems show at once. It returns true only when every check passes;
     * any exception returns false.
     */
    public boolean isInputValid() {
        boolean isValid = false;
        try {
            String username = usernameField.getText().toString().trim();
            boolean valid = true;

            if (TextUtils.isEmpty(username)) {
                usernameField.setError(getString(R.string.Registration_emptypassword));
                valid = false;
            }
            // Names shorter than 5 characters fail unless they match the looked-up name, ignoring
            // case; a 3-letter name returned by lookupUsername is accepted, but the same 3 letters
            // typed for a number with no match are not.
            if (username.length() < 5 && (TextUtils.isEmpty(pendingUsername) || !pendingUsername.equalsIgnoreCase(username))) {
                usernameField.setError(getString(R.string.registration_username_length, String.valueOf(5)));
                valid = false;
            }

            if (TextUtils.isEmpty(countryCodeField.getText())) {
                countryCodeField.setError(getString(R.string.Registration_emptycountrycode));
                valid = false;
            }
            // The phone checks decide the result directly: isValid takes the earlier username and
            // country outcome only in the last branch, reached when the number matches
            // Patterns.PHONE.
            if (TextUtils.isEmpty(phoneField.getText().toString())) {
                phoneField.setError(getString(R.string.Registration_emptymobile));
            } else if (!Pattern.matches(Patterns.PHONE.pattern(), phoneField.getText())) {
                phoneField.setError(getString(R.string.Registration_wrongmobile));
            } else isValid = valid;
        } catch (Exception igonre) {
        }
        return isValid;
    }

    /**
     * Also decides, in onCreate, whether the launcher shortcut is removed.
     */
    public final boolean isCaptchaRequired() {
        return AppUtils.isRecaptchaEnabled(appContext);
    }

    /**
     * Routes a registered user. If the intro is not done, AuthenticationActivity opens. Next, a
     * blocking update prompt appears when the stored last supported version is at least the
     * installed one. Otherwise a MAIN intent opens the messenger, and a share intent has its
     * content forwarded.
     */
    public final void handleLaunch() {

        String LastSupportedVS = UserSession.getInstance(this).getLastSupportedVersion();
        // Wallet rows are deleted before any routing, so the wipe happens even when the intro or
        // the update prompt takes over.
        if (UserSession.getInstance(getApplicationContext()).shouldClearWallets()) {
            appContext.getContentResolver().delete(WalletsContentProvider.contentUri, null, null);
        }


        if (!UserSession.getInstance(getApplicationContext()).isIntroCompleted()) {
            Intent tutorial = new Intent(this, AuthenticationActivity.class);
            startActivity(tutorial);
            finish();
            return;
        } else {
            if (!TextUtils.isEmpty(LastSupportedVS)) {
                try {
                    String versionName = "" + NotificationHelper.getVersionName(appContext);
                    // Equal parsed versions still count as unsupported, so a stored value that
                    // matches the running version shows the prompt.
                    if (AppUtils.parseVersion(LastSupportedVS) >= AppUtils.parseVersion(versionName)) {
                        // An empty full-screen layout is set as content, so the dialog appears
                        // over a blank screen rather than an unset one.
                        LinearLayout layout = new LinearLayout(this);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                        setContentView(layout);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.msg_viva_occur_critical_update);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                IntentFactory.startActivityOrShowToast(LoginActivity.this, goToMarket, getString(R.string.failed));
                                // Both buttons leave through onBackPressed, so the user cannot
                                // reach the messenger from this prompt.
                                onBackPressed();

                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onBackPressed();
                            }
                        });
                        builder.show();
                        return;
                    } else {
                        // Once the installed version is newer, the stored marker is cleared and
                        // this check is skipped on later launches.
                        UserSession.getInstance(this).setLastSupportedVersion("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Without an action there is nothing to route, so the activity closes; a launcher start
        // carries MAIN and goes to the messenger.
        if (getIntent().getAction() == null) {
            finish();
            return;
        }
        if ("android.intent.action.MAIN".equals(getIntent().getAction())) {
            openMessengerMain();
            return;
        }
        String path = null, type = null;

        Intent intent = getIntent();
        String action = intent.getAction();
        type = intent.getType();


        String mime = null, file_type = null;
        // For example, 'image/gif' gives mime 'image' and file_type 'gif'; a type without '/'
        // leaves file_type null.
        if ((type != null)) {// Split the shared MIME type into its main type and subtype.
            String ext[] = type.split("/");
            mime = ext[0];
            if (ext.length > 1)
                file_type = ext[1];
        }


        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (TextUtils.equals(file_type, "*")) {
                //share image from local files providers like (adroid downloads, file manager..etc) case.
                if (intent.getExtras() != null && intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
                    Object extra = intent.getExtras().get(Intent.EXTRA_STREAM);
                    // The stream extra is read through toString, so both Uri and string extras end
                    // up as the same parsed Uri.
                    Uri uri = Uri.parse(extra != null ? extra.toString() : null);
                    String returnType = AppUtils.getMimeType(appContext, uri);

                    if (!TextUtils.isEmpty(returnType)) {
                        type = returnType;
                        String[] ext = type.split("/");
                        mime = ext[0];
                        if (ext.length > 1)
                            file_type = ext[1];
                        else
                            file_type = null;
                    }
                }
            }

            // Plain text with a non-empty EXTRA_TEXT is forwarded as text; the TYPE extra carries
            // the main type, 'text'.
            if (type.equals("text/plain") && !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TEXT))) {
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                // Each forward sets this static flag before starting ForwardActivity in a new,
                // cleared task.
                BackgroundMessengerService.running = true;
                Intent fowared = new Intent(LoginActivity.this, ForwardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fowared.putExtra("SHARE", true);
                fowared.putExtra("TEXT", text);
                fowared.putExtra("TYPE", mime);
                startActivity(fowared);
                finish();
                return;
            }
            // Only EXTRA_STREAM is read. When it is missing, the method returns without finishing
            // or forwarding.
            if (intent.getExtras() != null && intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
                Object extra = intent.getExtras().get(Intent.EXTRA_STREAM);
                if (extra != null) {
                    path = extra.toString();
                }
            }
            if (path == null)
                return;
            // vCard shares are read fully into memory, one byte at a time with each byte cast to a
            // char, and forwarded as text with TYPE 'vcard'. If the stream cannot be opened,
            // nothing is forwarded.
            if (type.equalsIgnoreCase("text/x-vcard")) {
                ContentResolver cr = getContentResolver();
                InputStream stream = null;
                try {
                    stream = cr.openInputStream(Uri.parse(path));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (stream == null) {
                    return;
                }
                StringBuffer fileContent = new StringBuffer("");
                int ch;
                try {
                    while ((ch = stream.read()) != -1)
                        fileContent.append((char) ch);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally, so a read error still releases it; any text
                    // read before the error is still forwarded.
                    AppUtils.closeQuietly(stream);
                }
                String vcard = new String(fileContent);
                BackgroundMessengerService.running = true;
                Intent fowared = new Intent(LoginActivity.this, ForwardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fowared.putExtra("SHARE", true);
                fowared.putExtra("TEXT", vcard);
                fowared.putExtra("TYPE", "vcard");
                startActivity(fowared);
                finish();
                return;
            } else {// it considered share file of any type from any provider app.

                // Content Uris are copied into app storage so ForwardActivity gets a file path. If
                // a copy returns null, the original Uri string is forwarded as the path.
                BackgroundMessengerService.running = true;
                Intent fowared = new Intent(LoginActivity.this, ForwardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (type.startsWith("image/") && path.contains("content:")) {
                    File pathf = null;
                    // GIFs take a separate copy path and are forwarded with TYPE 'gif' instead of
                    // 'image'.
                    if (file_type != null && file_type.equalsIgnoreCase("gif")) {
                        pathf = ImageUtils.copyGif(getApplicationContext(), Uri.parse(path), 0);
                        mime = "gif";
                    } else {
                        pathf = ImageUtils.copyImage(getApplicationContext(), Uri.parse(path), 0);
                    }
                    if (pathf != null) {
                        path = pathf.getPath();
                    }
                } else if (type.startsWith("audio/") && path.contains("content:")) {
                    File pathf = ImageUtils.copyAudio(this, Uri.parse(path));
                    if (pathf != null) {
                        path = pathf.getPath();
                    }
                } else if (type.startsWith("video/") && path.contains("content:")) {
                  File pathf = ImageUtils.copyVideo(this, Uri.parse(path));
                    if (pathf != null) {
                        path = pathf.getPath();
                    }
                } else if (path.contains("content:")) {
                    // Before Android 10, the name comes from the first clip item's text or else
                    // the Uri's last path segment. Only the final path part is kept, and the
                    // subtype is added as an extension when there is none; for example, 'report'
                    // with file_type 'pdf' becomes 'report.pdf'.
                    if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.Q) {
                        File file = null;
                        String name = null;
                        if(intent.getClipData() != null  && !TextUtils.isEmpty(intent.getClipData().getItemAt(0).getText()))
                            name = intent.getClipData().getItemAt(0).getText().toString();
                        else name = Uri.parse(path).getLastPathSegment();

                        if (!TextUtils.isEmpty(name))
                            name = new File(name).getName();

                        if(TextUtils.isEmpty(MimeTypeMap.getFileExtensionFromUrl(name)) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(file_type))
                                    name = name.concat(".").concat(file_type);

                        file = ImageUtils.copyFile(this, Uri.parse(path), file_type, name);
                         if (file != null) {
                            path = file.getPath();
                        }
                    } else { // Android 10 case!!
                         // On Android 10 and later, the size is read from the SIZE column first,
                         // so files larger than the session's limit are refused before any
                         // copying.
                         String[] proj = {MediaStore.MediaColumns.SIZE};
                         Cursor cursor = getContentResolver().query(Uri.parse(path),
                                 proj, null, null);
                         cursor.moveToFirst();

                         long file_size =  cursor.getLong(0);
                         cursor.close();
                         long mSize = sessionManager.getMaxFileSize();
                         // Integer division gives whole megabytes for the message; for example, a
                         // 26214400-byte limit shows as 25.
                         int mMB = (int) (mSize / (1024 * 1024));
                         if (file_size > mSize) {
                             String errorSize = getString(R.string.messenger_filelength, mMB);
                             // Both the size dialog and the item-count dialog finish the activity
                             // when their button is clicked.
                             AppUtils.showAlertDialog(LoginActivity.this, null, errorSize, (dialog, which) -> onFileSizeDialogClick(dialog, which));
                             return;
                         }
                         Uri uri = Uri.parse(path);
                         String fileType = AppUtils.getFileType(AppUtils.getFileExtension(uri.getPath()));
                         String fileName = AppUtils.getFileName(appContext, uri);
                         fileName = FileTypeUtils.normalizeFileName(fileName);
                         // A null path means no destination file could be created, so the share is
                         // dropped with a toast.
                         String copyPath  = AppUtils.createFilePath(appContext, fileName, fileType);
                         if(copyPath == null){
                             Toast.makeText(appContext,R.string.err_error_occurred,Toast.LENGTH_LONG).show();
                             finish();
                             return;
                         }
                         AppUtils.copyUriToFile(appContext, uri, copyPath);
                         File file = new File(copyPath);
                         // Uri.fromFile(...).getPath() turns the copy location back into a plain
                         // file-system path for the PATH extra.
                         path = Uri.fromFile(file).getPath();

                     }

                    // Generic files are always forwarded with TYPE 'application': either it is set
                    // here, or the split type already began with 'application'.
                    if (!type.startsWith("application/"))
                        mime = "application";
                }

                fowared.putExtra("SHARE", true);
                fowared.putExtra("PATH", path);
                fowared.putExtra("TYPE", mime);
                startActivity(fowared);
                finish();
                return;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // Accepts up to 20 items that are either all images or all audio, reading each item's
            // MIME type from the content resolver. A mixed or other type throws into the catch
            // below, which falls back on the intent's declared type.
            try {
                String[][] mimeType = null;
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                String[] paths = new String[uris.size()], types;
                types = new String[uris.size()];
                mimeType = new String[uris.size()][];
                // The count limit is checked before any query or copy, so a 21-item share copies
                // nothing.
                if (uris.size() > 20) {
                    String errorTxt = getString(R.string.max_allowed_media_items_x_to_share, 20);
                    AppUtils.showAlertDialog(LoginActivity.this, null, errorTxt, (dialog, which) -> onMediaLimitDialogClick(dialog, which));
                    return;
                }

                String media_type = null;
                for (int i = 0; i < uris.size(); i++) {
                    Uri imageUri = uris.get(i);
                    Cursor cr = getContentResolver().query(imageUri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
                    try {
                        cr.moveToFirst(); // get single colmun
                        // The split yields the main type and, if present, the subtype; the subtype
                        // later decides whether a GIF copy is used.
                        mimeType[i] = cr.getString(0).split("/");
                    } finally {
                        cr.close();
                    }
                    String file_Type = mimeType[i][0];
                    types[i] = (mimeType[i]).length > 1 ? mimeType[i][1] : null;
                    if (!file_Type.equalsIgnoreCase("image") && !file_Type.equalsIgnoreCase("audio"))
                        throw new Exception("Unaccepted file type for multiple send!!");
                    // The first item sets media_type; for example, image, image, audio throws at
                    // the third item.
                    if (TextUtils.isEmpty(media_type))
                        media_type = file_Type;
                    else if (!file_Type.equalsIgnoreCase(media_type))
                        throw new Exception("Have different file types!!");
                }

                for (int i = 0; i < uris.size(); i++) {
                    File copiedFile;
                    if (media_type.equalsIgnoreCase("image")) {
                        if (types[i] != null && types[i].equalsIgnoreCase("gif"))
                            copiedFile = (ImageUtils.copyGif(getApplicationContext(), Uri.parse(uris.get(i).toString()), i));
                        else
                            copiedFile = (ImageUtils.copyImage(getApplicationContext(), Uri.parse(uris.get(i).toString()), i));
                    } else {
                        copiedFile = (ImageUtils.copyAudio(getApplicationContext(), Uri.parse(uris.get(i).toString())));
                    }
                    // An item that fails to copy is forwarded by its original Uri string, so one
                    // failure does not drop the share.
                    paths[i] = copiedFile != null ? copiedFile.getPath() : uris.get(i).toString();
                }
                // The same list is refilled with the copied paths as Uris, in the original order,
                // and passed as the URIS extra.
                uris.clear();
                for (int i = 0; i < paths.length; i++)
                    uris.add(Uri.parse(paths[i]));
                BackgroundMessengerService.running = true;
                Intent fowared = new Intent(LoginActivity.this, ForwardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fowared.putExtra("SHARE", true);
                fowared.putExtra("PATH", "");
                fowared.putExtra("URIS", uris);
                fowared.putExtra("TYPE", media_type);
                startActivity(fowared);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback forwards the original, uncopied Uris when the declared type is
                // image or audio, with the intent's main type as TYPE.
                if (type.startsWith("image/") || type.startsWith("audio/")) {
                    ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    BackgroundMessengerService.running = true;
                    Intent fowared = new Intent(LoginActivity.this, ForwardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    fowared.putExtra("SHARE", true);
                    fowared.putExtra("PATH", "");
                    fowared.putExtra("URIS", uris);
                    fowared.putExtra("TYPE", mime);
                    startActivity(fowared);
                    finish();
                } else if (type.equals("*/*")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.msg_please_attach_photos_or_single_video);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (!isFinishing())
                                finish();
                        }
                    });
                    builder.show();
                }
            }
        }
    }


    /**
     * Passed to the file size alert as a lambda; any button closes the screen.
     */
    public final void onFileSizeDialogClick(DialogInterface dialog, int which) {
        finish();
    }

    public final void onMediaLimitDialogClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Runs from onClick when the device has no network before registering.
     */
    public final void showConnectionError() {
        final String title = getString(R.string.error);
        final String message = getString(R.string.checkconnectionerror);
        AppUtils.showAlertDialog(appContext, title, message, null);
    }

    /**
     * Broadcasts the launcher's uninstall-shortcut action for an ACTION_MAIN intent aimed at the
     * given class name and labelled with the app name. Any exception is swallowed.
     */
    public final void removeLauncherShortcut(String alias) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClassName(getApplicationContext(), alias);
            Intent removeIntent = new Intent();
            removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            this.sendBroadcast(removeIntent);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled and builds a DialogTask. Its pre-task
     * resets verification, its worker performs the network steps and posts onRequestFinished back
     * with runOnUiThread, and onRequestFinished dismisses the dialog.
     */
    public final void startRegistration() {
        if (isFinishing())
            return;
        processingDialog = ProgressDialog.show(appContext, null, getString(R.string.processing), true, false);


        final DialogTask dialogTask = new DialogTask(appContext, processingDialog) {
            public RequestData requestData = null;

            @Override
            public RequestData buildRequest() {
                // Built once and reused, so every buildRequest call hands back the same holders
                // along with the number and name captured on the first call.
                if (requestData == null) {
                    requestData = new RequestData(fullPhoneNumber, enteredUsername, registrationData, suggestionProvider, statusNotifier);
                }
                return requestData;
            }

            @Override
            public Runnable createWorker() {
                return () -> runRequest();
            }

            @Override
            public Runnable createPreTask() {
                return () -> resetSessionState();
            }

            public final void onRequestFinished() {
                AppUtils.dismissSafely(processingDialog);
                if (usernameTaken) {
                    // An empty token means new names must be chosen. The suggestions become radio
                    // buttons whose ids are their list indexes, which lets the group listener find
                    // the chosen button by checkedId.
                    if (TextUtils.isEmpty(registrationData.getText())) {
                        suggestionsView.setText(getString(R.string.errorusernameregistered) + ".\n" + getString(R.string.suggestions));
                        suggestions = (ArrayList<String>) suggestionProvider.getValue();
                        for (int i = 0; i < suggestions.size(); i++) {
                            RadioButton button = new RadioButton(appContext);
                            button.setText((CharSequence) suggestions.get(i));
                            button.setId(i);
                            suggestionsGroup.addView(button);
                        }
                    } else {
                        // With a token present, the username, number, token and country id are
                        // saved before VerificationActivity opens with the same values as extras.
                        UserSession.saveUsername(appContext, usernameField.getText().toString().trim());
                        UserSession.saveMobile(appContext, fullPhoneNumber);
                        UserSession.saveRegistrationToken(appContext, registrationData.getText());
                        UserSession.saveCountryCode(appContext, errorCountryCode);
                        Intent intent = new Intent(appContext, VerificationActivity.class);
                        intent.putExtra("mobile", fullPhoneNumber);
                        intent.putExtra("username", usernameField.getText().toString().trim());
                        intent.putExtra("latittude", latitude);
                        intent.putExtra("longitude", longitude);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                    builder.setTitle(R.string.error);
                    builder.setMessage(statusNotifier.getText());
                    builder.setPositiveButton(R.string.ok, null);
                    // The error dialog is skipped if the activity is finishing, since the worker's
                    // result can arrive late.
                    if (!isFinishing())
                        builder.show();
                }
            }

            // Clears the verified flag and its timestamp before the request, so the session starts
            // the flow unverified whatever the outcome.
            public final void resetSessionState() {
                sessionManager.setVerified(false);
                sessionManager.setVerificationTimestamp(0);
            }

            public final void runRequest() {
                try {
                    // Deletes the profile thumbnail folder when it holds more than 2 entries. A
                    // failure here is only logged and does not stop registration.
                    String path = VivaAppManager.getInstance(appContext).getProfileThumbPath();
                    File prof_thumb_folder = new File(path);
                    if (prof_thumb_folder.isDirectory() && (prof_thumb_folder.listFiles().length > 2)) {
                        AppUtils.deleteRecursively(prof_thumb_folder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    ApiClientFactory.CountryPhoneApi countryPhoneApi = ApiClientFactory.createAppRetrofit(appContext).create(ApiClientFactory.CountryPhoneApi.class);
                    // The phone is validated with the country id and the raw typed number. Only a
                    // successful response goes on to verifyRemotely.
                    Call<?> validateCall = countryPhoneApi.validatePhone(String.valueOf(errorCountryCode), phoneField.getText().toString());

                    Response<?> validateResponse = validateCall.execute();

                    if (!validateResponse.isSuccessful()) {
                        // On a non-success response, the message names the full number and the
                        // selected country.
                        statusNotifier.setText(getString(R.string.wrong_mobile_format, fullPhoneNumber, countryName));
                        usernameTaken = false;
                    } else {
                        usernameTaken = verifyRemotely();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a network failure, ends in the generic try-again
                    // message and the error dialog.
                    statusNotifier.setText(getString(R.string.msg_try_again_later));
                    usernameTaken = false;
                }

                runOnUiThread(() -> onRequestFinished());
            }
        };
        // With reCAPTCHA on, the task runs only from onToken, with the token as its argument.
        // onVerified and onError show a message instead; onError picks the connection text when
        // the cause is UnknownHostException.
        if (isCaptchaRequired()) {
            RecaptchaVerifier.getInstance().verify(RecaptchaAction.LOGIN, new RecaptchaVerifier.VerificationCallback() {
                @Override
                public void onVerified() {
                    dialogTask.showErrorRes(R.string.msg_processing_try_again_after_few_moments);
                }

                @Override
                public void onError(Exception error) {
                    boolean cnxError = (error instanceof UnknownHostException);
                    dialogTask.showErrorRes(cnxError ? R.string.checkconnectionerror : R.string.msg_try_again);
                }

                @Override
                public void onToken(String token) {
                    dialogTask.execute(token);
                }
            });
        } else {
            // Without reCAPTCHA, the task runs immediately with an empty token.
            dialogTask.execute("");
        }
    }

    /**
     * Relaunches with the same intent and no animations. After the terms are accepted, the new
     * onCreate goes to either the registered path or the registration form.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the countries picker result, request code 104. The country id comes from default
        // shared preferences under 'error_country_code' (-1 if missing), while the ISO, dial code
        // and name come from the result extras.
        if (requestCode == 104) { // we returned from Countries activity
            if (resultCode == RESULT_OK) {
                this.errorCountryCode = PreferenceManager.getDefaultSharedPreferences(this).getInt("error_country_code", -1);
                countryIso = data.getStringExtra("COUNTRY_ISO");
                countryCodeField.setError(null);
                countryCodeField.setText(TextUtils.concat(countryIso, " ", countryDialCode = data.getStringExtra("country_code")));
                countryName = data.getStringExtra("country_name");
                String currentNumber = phoneField.getText().toString();
                // The dial code of the country found in onCreate is removed from the typed number;
                // with code '20', '20123' becomes '123'.
                if (!TextUtils.isEmpty(currentNumber) && selectedCountry != null) {
                    currentNumber = currentNumber.replace(selectedCountry.code, "");
                }
                phoneField.setText(currentNumber);
                phoneField.requestFocus();
                moveCursorToEnd(phoneField);


            }
        } else if (requestCode == REQUEST_CODE_APPLICATION_DETAILS_SETTINGS_CAM_LOC) {
            // A return from the settings screen that was not in settings mode requests the stored
            // permissions again.
            if (resultCode == RESULT_OK && !PermissionsActivity.isSettingsMode(data)) {
                PermissionHelper.requestPermissions(this, permissionRequest);
            }
        } else if (requestCode == REQUEST_CODE_APPLICATION_DETAILS_SETTINGS_SMS) {
            // For the SMS flow, any result other than OK goes straight to registration.
            if (resultCode == RESULT_OK) {
                if (!PermissionsActivity.isSettingsMode(data)) {
                    PermissionHelper.requestPermissions(this, permissionRequest);
                }
            } else {
                startRegistration();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Wrapped as a Runnable so the register case can run the connection alert in one call.
        final Runnable notifyError = () -> showConnectionError();

        switch (v.getId()) {
            case R.id.b_register:
                // Registration starts only when the device reports a network connection; otherwise
                // the connection alert shows.
                if (!AppUtils.isNetworkConnected(appContext)) {
                    notifyError.run();
                    break;
                }
                submitRegistration();
                break;
            case R.id.login_view:
                AppUtils.hideSoftKeyboard(v);
                break;
            case R.id.registration_cc:
                Intent i = new Intent(LoginActivity.this, RegistrationCountriesActivity.class);
                // Request code 104 is the value onActivityResult checks for the picked country.
                startActivityForResult(i, 104);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            // Chooses one of four paths: the terms screen until accepted, handleLaunch for
            // registered users, a restart as MAIN for share intents from unregistered users, or
            // the registration form.
            super.onCreate(savedInstanceState);

            appContext = this;
            getSupportActionBar().hide();
            if (!UserSession.getInstance(getApplicationContext()).isEulaAccepted()) {
                setContentView(R.layout.regis);

                findViewById(R.id.eula_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.login_view).setVisibility(View.GONE);
                AppCompatButton accept_eula = (AppCompatButton) findViewById(R.id.accept);
                RobotoTextView tv_agree = (RobotoTextView) findViewById(R.id.tv_agree);
                try {
                    String text = getString(R.string.viva_terms_of_service);
                    SpannableString spannableString = new SpannableString(text);
                    ClickableSpan termsOfServices = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/PrivacyPolicy.htm")));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };
                    // The clickable part runs from index 39 to one character before the end of the
                    // localized string, so the string must be longer than that. If setSpan throws,
                    // the error is logged and tv_agree keeps its layout text.
                    spannableString.setSpan(termsOfServices, 39, (text.length()) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_agree.setText(spannableString);
                    tv_agree.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_agree.setHighlightColor(Color.TRANSPARENT);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                accept_eula.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acceptance is saved before the restart, so the relaunched onCreate moves
                        // past this screen.
                        UserSession.getInstance(getApplicationContext()).setEulaAccepted(true);
                        restartActivity();
                    }
                });
                return;
            } else if (AppUtils.isRegistered(this)) {
                handleLaunch();
                return;
            }

            if (NotificationHelper.getActiveNotification(this) != null) {
                NotificationHelper.cancelNotifications(this);
            }

            final String action = getIntent().getAction();
            // Unregistered users cannot share, so the share intent is dropped and the activity
            // starts again as ACTION_MAIN in a new, cleared task, which shows the registration
            // form.
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                finish();
                Intent i = new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.setAction(Intent.ACTION_MAIN);
                startActivity(i);
                return;
            }

            setContentView(R.layout.regis);

            countries  = AppUtils.loadCountries(this);
            countryCodeField = (AppCompatEditText) findViewById(R.id.registration_cc);
            phoneField = (AppCompatEditText) findViewById(R.id.registration_phone);
            usernameField = (AppCompatEditText) findViewById(R.id.et_username);

            suggestionsView = (TextView) findViewById(R.id.et_suggestions);
            countryCodeField.setOnClickListener(this);
            Button registration_submit = (Button) findViewById(R.id.b_register);
            registration_submit.setOnClickListener(this);

            suggestionsGroup = (RadioGroup) findViewById(R.id.rg_suggestions);
            suggestionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (suggestions != null) {
                        // Button ids are the suggestion indexes, so checkedId also works as the
                        // child position in the group.
                        usernameField.setText(((RadioButton) group.getChildAt(checkedId)).getText());
                    }
                }
            });


            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // The SIM country is preferred; the network country is used only when the SIM
                // gives none.
                countryIso = telephonyManager.getSimCountryIso();
                if (TextUtils.isEmpty(countryIso)) {
                    countryIso = telephonyManager.getNetworkCountryIso();
                }

                if (!TextUtils.isEmpty(countryIso)) {
                    for (int i = 0; i < countries.size(); i++) {
                        // The first country whose symbol matches the ISO, ignoring case, is
                        // selected; with no match, the code field stays empty until the user picks
                        // one.
                        if (((Currency2) countries.get(i)).symbol.equalsIgnoreCase(countryIso)) {
                            selectedCountry = (Currency2) countries.get(i);
                            break;
                        }
                    }

                    if (selectedCountry != null) {
                        errorCountryCode = selectedCountry.currencyId;
                        countryDialCode = selectedCountry.code;
                        countryCodeField.setError(null);
                        countryCodeField.setText(TextUtils.concat(selectedCountry.symbol, " ", selectedCountry.code));
                        countryName = selectedCountry.name;
                        String currentNumber = phoneField.getText().toString();
                        if (!TextUtils.isEmpty(currentNumber)) {
                            currentNumber = currentNumber.replace(selectedCountry.code, "");
                            phoneField.setText(currentNumber);
                        }

                    }
                }
            } catch (Exception ignore) {
            }

            // When reCAPTCHA is enabled, the launcher shortcut for this class is removed.
            if (isCaptchaRequired()) {
                removeLauncherShortcut(getClass().getName());
                NotificationHelper.getActiveNotification(LoginActivity.this);
            }
            // Editing a registration restores the saved name and country id and rebuilds the phone
            // field without the dial code.
            if (getIntent().getBooleanExtra("edit_registration", false)) {
                usernameField.setText(UserSession.getUsername(LoginActivity.this));
                errorCountryCode = UserSession.getInstance(this).getInt("countrycode");
                for (int i = 0, l = countries.size(); i < l; i++) {
                    if (((Currency2) countries.get(i)).currencyId == (errorCountryCode)) {
                        selectedCountry = (Currency2) countries.get(i);
                        break;
                    }
                }
                if (selectedCountry != null) {
                    countryName = selectedCountry.name;
                    countryDialCode = selectedCountry.code;
                    countryCodeField.setText(TextUtils.concat(selectedCountry.symbol, " ", selectedCountry.code));
                    String mobile = UserSession.getMobile(LoginActivity.this);
                    // A saved number starting with '00' gets '+' instead, so that a '+'-form dial
                    // code can be removed; for example, '0044123' becomes '+44123'.
                    if ((mobile.substring(0, 2)).equals("00"))
                        mobile = "+" + mobile.substring(2);
                    mobile = mobile.replace(selectedCountry.code, "");
                    phoneField.setText("");
                    // Clearing and then appending leaves the cursor at the end of the restored
                    // number.
                    phoneField.append(mobile);
                }
            }

            usernameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Spaces are removed as they are typed. Calling setText triggers this listener
                    // again, but the text then matches the result, so the loop stops after one
                    // pass.
                    String result = editable.toString().replaceAll(" ", "");

                    if (!editable.toString().equals(result)) {
                        usernameField.setText(result);
                        if (result.trim().length() > 0) {
                            usernameField.setSelection(result.trim().length());
                        }
                    }
                }
            });

            phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // When the phone field loses focus with a dial code and at least 6 characters,
                    // the number is normalized twice with the dial code, '+' becomes '00', and a
                    // username lookup starts.
                    if (!hasFocus) {
                        String phone = phoneField.getText().toString().trim();
                        if (!TextUtils.isEmpty(countryDialCode) && !TextUtils.isEmpty(phone) && phone.length() >= 6) {
                            String mobile = AppUtils.normalizePhoneNumber(phone, countryDialCode);
                            mobile = AppUtils.normalizePhoneNumber(mobile, countryDialCode);
                            if (mobile.startsWith("+"))
                                mobile = mobile.replaceFirst("\\+", "00");
                            // Cleared so a name from an earlier number no longer bypasses the
                            // length check while the new lookup is pending.
                            pendingUsername = "";
                            lookupUsername(mobile);
                        }
                    }
                }
            });
            // Adds a launcher shortcut for this activity while the user is not registered.
            if (!AppUtils.isRegistered(this)) {
                NotificationHelper.addShortcut(appContext, LoginActivity.class);
            }
            // A tap on the root view hides the keyboard through onClick.
            findViewById(R.id.login_view).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Opens the messenger when a new intent carries a true boolean extra stored under the
        // ACTION_MAIN key.
        if (intent.getAction() != null) {
            if (intent.getBooleanExtra(Intent.ACTION_MAIN, false)) {
                openMessengerMain();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permissions still missing after the camera and location request go to
        // PermissionsActivity in settings mode, with a cancel button.
        if (requestCode == REQUEST_CODE_APPLICATION_DETAILS_SETTINGS_CAM_LOC) {
            String[] permissionsMissing = PermissionHelper.getMissingPermissions(this, permissions, grantResults, permissionRequest);
            if (permissionsMissing.length > 0) {
                permissionRequest = new PermissionHelper.PermissionRequest(this);
                permissionRequest.setPermissions(permissionsMissing);
                PermissionsActivity.PermissionRequest request = new PermissionsActivity.PermissionRequest(permissionRequest);
                request.settingsMode = true;
                request.cancelButtonText = getString(R.string.cancel);
                PermissionsActivity.startPermissionRequest(this, request);
            }
        } else {
            if (requestCode == REQUEST_CODE_APPLICATION_DETAILS_SETTINGS_SMS) {
                // This is true only when the first permission was denied and the system no longer
                // offers a rationale. It is saved under 'smsVerificationPNAA', and registration
                // then starts whatever the answer was.
                boolean selectedNeverAskAgain = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("smsVerificationPNAA", selectedNeverAskAgain).apply();
                startRegistration();
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Runs only when isInputValid passes. Old suggestions are cleared, the number and name are
     * captured, and the user is asked to confirm the number in its '+' form before
     * startRegistration.
     */
    public void submitRegistration() {
        if (isInputValid()) {
            if (suggestionsGroup.getChildCount() > 0)
                suggestionsGroup.removeAllViews();
            suggestionsView.setText("");
            fullPhoneNumber = AppUtils.normalizePhoneNumber(phoneField.getText().toString(), countryDialCode);
            enteredUsername = usernameField.getText().toString().trim();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.phone_number_confirmation_message, fullPhoneNumber));
            // The confirmation message already has the '+' form, so after this line only the '00'
            // form is used for the request and storage.
            fullPhoneNumber = fullPhoneNumber.replace("+", "00");
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Connectivity is checked again when OK is pressed, since it may have changed
                    // while the dialog was open.
                    if (AppUtils.isNetworkConnected(appContext)) {
                        startRegistration();
                    } else {
                        Toast.makeText(appContext, getString(R.string.checkconnectionerror), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The edit button only closes the dialog, leaving the fields for correction.
            builder.setNegativeButton(R.string.menu_edit, null);
            if (!isFinishing())
                builder.show();
        }
    }

    /**
     * Does nothing for a null or empty field, so setSelection is never called on empty text.
     */
    public final void moveCursorToEnd(EditText editText) {
        if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Starts the background messenger service if it is not running, registers for push, and starts
     * the call service. It then brings the messenger main screen to the front with a fade and
     * finishes this activity.
     */
    public final void openMessengerMain() {
        Intent i;
        i = new Intent(LoginActivity.this, MessengerMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (!NotificationHelper.isServiceRunning(appContext, BackgroundMessengerService.class.getName()))
            AppUtils.startServiceSafely(appContext, BackgroundMessengerService.class);
        PushRegistration.registerForPush(appContext);
        CallUtils.startService(this, ManageCallService.class);
        startActivity(i, ActivityOptionsCompat.makeCustomAnimation(appContext, android.R.anim.fade_in, android.R.anim.fade_out).toBundle());

        finish();
    }

}
