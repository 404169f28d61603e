/*
 * Builds ready-to-launch Android intents for sharing text, viewing and editing contacts, picking
 * or capturing media, email, SMS, maps, notification settings and opening files. All members are
 * static and no state is shared between calls. The chooser builders collect candidate intents in a
 * list, make one of them the chooser's main target and pass the rest as EXTRA_INITIAL_INTENTS.
 * openContactAsync resolves a raw contact id off the main thread and then opens it through
 * createViewContactIntent. startActivityOrShowToast launches any intent and falls back to a toast
 * through showToast.
 */
package com.quadatro.viva.globaltools;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.messenger.ShareLocationActivity;
import com.quadatro.viva.activities.services.ViewOnMapActivity;
import com.quadatro.viva.customcontrols.ChooserFileActivity;
import com.quadatro.viva.customcontrols.GalleryFolderActivity;
import com.quadatro.viva.customcontrols.SoundRecorderActivity;
import com.quadatro.viva.customcontrols.VideoRecorderActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

/**
 * Abstract and made only of static methods, so it is used through its class name rather than
 * through instances.
 */
public abstract class IntentFactory {
    public static Intent createShareTextIntent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wraps the send intent in a system chooser titled from R.string.title_share_with, so the
        // target app is picked on every call.
        return Intent.createChooser(intent, context.getString(R.string.title_share_with));
    }

    public static Intent createViewContactIntent(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        return intent;
    }

    public static Intent createViewImageIntent(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // setDataAndType sets both values at once; calling setData and setType separately would
        // clear whichever was set first.
        intent.setDataAndType(uri, "image/*");
        return intent;
    }

    /**
     * The provider query runs on the worker thread and startActivity runs in onPostExecute on the
     * main thread; nothing is launched when the lookup yields no positive contact id.
     */
    public static void openContactAsync(final Context context, final long rawId) {
        new AsyncTask<Long, Void, Long>() {

            // Looks up the RawContacts row whose _id equals the passed raw id and reads its
            // CONTACT_ID; returns -1 when PermissionHelper.canWriteContacts is false or no row
            // matches.
            public Long getContactId(Long... params) {
                long contactId = -1;
                if (PermissionHelper.canWriteContacts(context)) {
                    // LIMIT 1 rides in the sort-order argument, so at most one row comes back, and
                    // only column 0, CONTACT_ID, is read.
                    Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.CONTACT_ID}, "_id=?", new String[]{String.valueOf(params[0])}, "contact_id DESC LIMIT 1");
                    if (cursor.moveToFirst()) {
                        contactId = cursor.getLong(0);
                    }
                    // Closed on both the found and not-found paths.
                    cursor.close();
                }
                return contactId;
            }

            public void startContact(Long contactId) {
                // Filters out the -1 sentinel from getContactId as well as zero.
                if (contactId > 0) {
                    context.startActivity(createViewContactIntent(context, contactId));
                }
            }

            @Override
            protected Long doInBackground(Long... params) {
                // Runs on the AsyncTask worker thread; params[0] is the rawId passed to execute.
                return getContactId(params);
            }

            @Override
            protected void onPostExecute(Long aLong) {
                // Main-thread callback receiving the id returned by doInBackground.
                startContact(aLong);
            }
        }.execute(rawId);
    }

    /**
     * Returns silently on a null context; a null intent or any exception from startActivity (such
     * as no activity handling it) shows errorMessage as a long toast, and a null or empty message
     * shows nothing.
     */
    public static void startActivityOrShowToast(Context context, Intent intent, String errorMessage) {
        // Built before the null check so both failure paths share it; it only runs once context is
        // known to be non-null.
        Runnable runnable = () -> showToast(errorMessage, context);
        if (context == null) return;
        if (intent == null) {
            runnable.run();
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // The exception is logged under the StartActivityError tag before the toast.
            Timber.tag("StartActivityError").e(e);
            runnable.run();
        }
    }

    /**
     * The video picker is always the chooser's main target; with needOpenFileIntent a recorder is
     * added: isNewUri picks the in-app VideoRecorderActivity writing to uris[0], otherwise a
     * system ACTION_VIDEO_CAPTURE writing to uris[1], so the array must hold the index its branch
     * reads.
     */
    public static Intent createVideoPickerChooser(Context context, Uri[] uris, boolean needOpenFileIntent, boolean isNewUri) {
        List<Intent> yourIntentsList = new ArrayList();
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("video/*");
        yourIntentsList.add(i);
        if (needOpenFileIntent) {
            if (isNewUri) {
                Intent intent = new Intent(context, VideoRecorderActivity.class);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uris[0]);
                yourIntentsList.add(intent);
            } else {
                Uri videoUri;
                int sdkVersion = Build.VERSION.SDK_INT;
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // On API 22 and above the output becomes the URI from AppUtils.getFileUriDefault
                // for the path of uris[1], and read and write access to it is granted to each
                // package that resolves the capture intent; on API 21 and below uris[1] is passed
                // as is.
                if (sdkVersion > Build.VERSION_CODES.LOLLIPOP) {
                    videoUri = AppUtils.getFileUriDefault(new File(uris[1].getPath()));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    List<ResolveInfo> resInfoList =
                            context.getPackageManager()
                                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, videoUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } else {
                    videoUri = uris[1];
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                }
                // The limit is in seconds, so capture is capped at one minute; it applies only to
                // the system capture branch.
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                yourIntentsList.add(intent);
            }
        }
        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(yourIntentsList.get(0),
                                                                                 context.getString(R.string.title_select_app_to_chose_video));
        // Add all other intents
        yourIntentsList.remove(0);
        // After the main target is removed the rest go in as extra choices; with
        // needOpenFileIntent false the array is empty and only the picker is offered.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, yourIntentsList.toArray(new Parcelable[0]));
        return chooserIntent;
    }

    public static Intent createImageCaptureIntent(Uri fileUri) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Passes the enum name JPEG as a string under the outputFormat key.
        cameraIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return cameraIntent;
    }

    public static Intent createOpenImageDocumentIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Lets the receiving app take a persistable permission on the returned URI through
        // takePersistableUriPermission, so access can outlast the current process.
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * Opens the contacts insert screen with the contact-directory type, filling the name, a mobile
     * phone and a home email, both marked primary.
     */
    public static Intent createInsertContactIntent(String name, String phone, String email) {

        Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
        addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // Null arguments still go in as extras with null values.
        addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name)
                .putExtra(ContactsContract.Intents.Insert.PHONE, phone)
                .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .putExtra(ContactsContract.Intents.Insert.PHONE_ISPRIMARY, String.valueOf(true))
                .putExtra(ContactsContract.Intents.Insert.EMAIL, email)
                .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                .putExtra(ContactsContract.Intents.Insert.EMAIL_ISPRIMARY, String.valueOf(true));
        return addContactIntent;
    }

    public static Intent createDialIntent(String phone) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_DIAL);
        // ACTION_DIAL only fills the dialer without placing a call, so no call permission is
        // required; the number is concatenated without encoding.
        intent.setData(Uri.parse("tel:" + phone));
        return intent;
    }

    public static Intent createEditContactIntent(long contactId, String phone, String email) {
        Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + String.valueOf(contactId));
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE /* "vnd.android.cursor.dir/contact" */);
        intent.setData(uri);
        // A null or empty phone or email adds no extras for that field.
        if (phone != null && !phone.equals("")) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        if (email != null && !email.equals("")) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        }
        // setFlags replaces any earlier flags; NEW_TASK allows starting from a non-activity
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extra read by the contacts editor to finish once the save completes, returning control
        // to the caller.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        return intent;
    }


    /**
     * Turns fileUri into a File from its path component and delegates; a null Uri means no
     * attachment.
     */
    public static Intent createEmailIntentFromUri(Context context,
                                                  String chooserTitle,
                                                  String subject,
                                                  String text,
                                                  String[] emails,
                                                  String[] ccs,
                                                  String[] bccs, Uri fileUri) {
        File attachment = null;
        if (fileUri != null) {
            attachment = new File(fileUri.getPath());
        }
        return createEmailChooserIntent(context, chooserTitle, subject, text, emails, ccs, bccs, attachment);
    }


    /**
     * Returns null when no activity handles a mailto: SENDTO intent, so callers must handle null,
     * which startActivityOrShowToast turns into a toast. Otherwise each email handler gets its own
     * explicit SEND intent.
     */
    public static Intent createEmailChooserIntent(Context context,
                                                  String chooserTitle,
                                                  String subject,
                                                  String text,
                                                  String[] emails,
                                                  String[] ccs,
                                                  String[] bccs, File file) {
        // Querying with mailto: SENDTO lists the email handlers, while the intents actually built
        // use ACTION_SEND, which can carry EXTRA_STREAM.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(emailIntent, 0);
        if (AppUtils.isEmptyList(resInfo)) return null;
        List<Intent> targetedShareIntents = new ArrayList<>();
        for (ResolveInfo ri : resInfo) {
            Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The explicit component sends each entry straight to that activity with no further
            // resolution.
            targetedShareIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
            if (emails != null && emails.length > 0) {
                targetedShareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
            }
            if (ccs != null && ccs.length > 0) {
                targetedShareIntent.putExtra(android.content.Intent.EXTRA_CC, ccs);
            }
            if (bccs != null && bccs.length > 0) {
                targetedShareIntent.putExtra(android.content.Intent.EXTRA_BCC, bccs);
            }
            if (!TextUtils.isEmpty(subject)) {
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (!TextUtils.isEmpty(text)) {
                // Html.fromHtml turns the HTML into a styled Spanned, e.g. "<b>Hi</b>" becomes
                // "Hi" in bold.
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
            }
            if (file != null) {
                targetedShareIntent.putExtra(Intent.EXTRA_STREAM,
                                                    AppUtils.getFileUriDefault(file));
                targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Wraps the intent with the app's loaded label and icon resource so the chooser shows
            // each handler by name.
            LabeledIntent intent = new LabeledIntent(targetedShareIntent,
                                                                              ri.activityInfo.packageName,
                                                                              ri.loadLabel(context.getPackageManager()), ri.icon
            );
            targetedShareIntents.add(intent);
        }

        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.get(0), chooserTitle);

        // Add all other intents
        targetedShareIntents.remove(0);
        // The first labeled intent is the main target and the rest become extra choices; with one
        // email app the array is empty.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new LabeledIntent[0]));

        return chooserIntent;
    }


    /**
     * A single SEND intent in a system chooser, with no package query, so unlike
     * createEmailChooserIntent it never returns null; address arrays are added whenever non-null,
     * even when empty.
     */
    public static Intent createPlainEmailChooser(Context context,
                                                 String chooserTitle,
                                                 String subject,
                                                 String text,
                                                 String[] emails,
                                                 String[] ccs,
                                                 String[] bccs, File file) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        if (emails != null) emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        if (ccs != null) emailIntent.putExtra(Intent.EXTRA_CC, ccs);
        if (bccs != null) emailIntent.putExtra(Intent.EXTRA_BCC, bccs);
        if (!TextUtils.isEmpty(subject)) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(text)) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
        }
        if (file != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUriDefault(file));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return Intent.createChooser(emailIntent, chooserTitle);
    }

    public static Intent createMapLocationIntent(double lat, double lng, String label) {
        try {
            if (label != null && !label.equals("")) {
                label = URLEncoder.encode(label, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // On this path the label stays unencoded; UTF-8 is a charset every Java platform must
            // support.
            e.printStackTrace();
        }
        String query = "https://maps.google.com/maps?q=" + String.valueOf(lat) + "," +
                               String.valueOf(lng);
        if (!(label == null || label.equals(""))) {
            query += " (" + label + ")";
        }

        Uri geoUri = Uri.parse(query);
        return new Intent(Intent.ACTION_VIEW, geoUri);
    }

    /**
     * Sets both the older app_package and app_uid extras and the EXTRA_APP_PACKAGE key used from
     * Android 8, so one intent can open this app's notification settings across versions.
     */
    public static Intent createNotificationSettingsIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        return intent;
    }

    public static Intent createShareLocationIntent(Context context) {
        return new Intent(context, ShareLocationActivity.class);
    }

    /**
     * The phone goes through Uri.encode, e.g. "+1 555" becomes smsto:%2B1%20555; an empty phone
     * leaves the intent with no data URI.
     */
    public static Intent createSmsIntent(String phone, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        if (!TextUtils.isEmpty(phone)) {
            intent.setData(Uri.parse("smsto:" + Uri.encode(phone)));
        }

        // Add the message body, if one was given
        if (!TextUtils.isEmpty(text)) {
            // The body travels in the sms_body extra.
            intent.putExtra("sms_body", text);
        }
        return intent;
    }

    public static Intent createViewOnMapIntent(Context context) {
        return new Intent(context, ViewOnMapActivity.class);
    }

    /**
     * True on API 26 and above.
     */
    public static boolean isOreoOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Null or empty messages are dropped; otherwise AppUtils shows a long toast.
     */
    public static void showToast(String message, Context context) {
        if (TextUtils.isEmpty(message)) return;
        AppUtils.showToast(context, message, Toast.LENGTH_LONG);
    }

    public static Intent createAudioPickerIntent(Context context, Uri fileUri) {
        // Always offers the sound recorder alongside the audio picker.
        return createAudioChooserIntent(context, fileUri, true);
    }

    /**
     * The picker over external audio media is the main target; with needOpenFileIntent the in-app
     * SoundRecorderActivity writing to fileUri becomes an extra choice.
     */
    public static Intent createAudioChooserIntent(Context context, Uri fileUri, boolean needOpenFileIntent) {
        List<Intent> yourIntentsList = new ArrayList<>();
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        yourIntentsList.add(i);
        if (needOpenFileIntent) {
            Intent intent = new Intent(context, SoundRecorderActivity.class);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            yourIntentsList.add(intent);
        }
        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(yourIntentsList.get(0),
                                                                                 context.getString(R.string.title_select_app_to_chose_audio));
        // Add all other intents
        yourIntentsList.remove(0);
        // Holds the recorder intent when it was added, otherwise the array is empty.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, yourIntentsList.toArray(new Parcelable[yourIntentsList.size()]));
        return chooserIntent;
    }

    public static Intent createDocumentPickerIntent(Context context) {
        Intent intent;
        if (!isOreoOrNewer()) {
            intent = new Intent(context, ChooserFileActivity.class);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // These three are string keys read by the system document picker, not public
            // constants.
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            intent.putExtra("android.content.extra.FANCY", true);
            intent.putExtra("android.content.extra.SHOW_FILESIZE", true);
            String[] mimeTypes = {"application/*", "text/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent = Intent.createChooser(intent, context.getString(R.string.title_select_app_to_chose_document));
        }
        return intent;
    }

    /**
     * Without needOpenFileIntent it returns the in-app GalleryFolderActivity with fileUri.
     * Otherwise it builds a gallery option and a camera capture option, both given fileUri, and
     * unlike the other choosers the last entry, the camera, becomes the main target while the
     * gallery goes into EXTRA_INITIAL_INTENTS.
     */
    public static Intent createGalleryIntent(Context context, Uri fileUri, boolean needOpenFileIntent) {
        Intent gallery;
        if (!needOpenFileIntent) {
            return new Intent(context, GalleryFolderActivity.class).putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        }
        List<Intent> yourIntentsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below API 29 the gallery entry is an implicit intent with this custom action string,
            // resolved by whichever activity declares that action.
            gallery = new Intent("android.intent.action.com.quadatro.viva.GalleryFolderActivity");
        } else {
            gallery = new Intent(Intent.ACTION_PICK,
                                 android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // From API 29 the system image picker may return several images.
            gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        gallery.setType("image/*");
        gallery.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        yourIntentsList.add(gallery);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Same capture setup as createImageCaptureIntent.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        yourIntentsList.add(intent);

        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(yourIntentsList.get(yourIntentsList.size() - 1),
                context.getString(R.string.title_select_app_to_chose_photo));
        // Add all other intents
        yourIntentsList.remove(yourIntentsList.size() - 1);
        // Only the gallery intent remains here, so it appears as the single extra choice.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, yourIntentsList.toArray(new Parcelable[0]));
        return chooserIntent;
    }

    public static Intent createVideoChooserIntent(Context context, Uri[] uris) {
        // Always offers the recorder alongside the video picker.
        return createVideoChooser(context, uris, true);
    }

    /**
     * Matches the isNewUri branch of createVideoPickerChooser: ACTION_PICK for video plus, when
     * needOpenFileIntent is set, VideoRecorderActivity writing to uris[0]; only index 0 is read.
     */
    public static Intent createVideoChooser(Context context, Uri[] uris, boolean needOpenFileIntent) {
        List<Intent> yourIntentsList = new ArrayList();
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("video/*");
        yourIntentsList.add(i);
        if (needOpenFileIntent) {
            Intent intent = new Intent(context, VideoRecorderActivity.class);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uris[0]);
            yourIntentsList.add(intent);
        }
        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(yourIntentsList.get(0),
                                                                                 context.getString(R.string.title_select_app_to_chose_video));
        // Add all other intents
        yourIntentsList.remove(0);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, yourIntentsList.toArray(new Parcelable[0]));
        return chooserIntent;
    }

    public static Intent createViewAudioIntent(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(uri, "audio/*");
        return intent;
    }

    /**
     * Both branches view uri with contentType as its MIME type. The APK type gets a read grant and
     * NEW_TASK so a package installer can start from any context; other types get NO_HISTORY plus
     * a read grant, so the viewer leaves no back-stack entry.
     */
    public static Intent createOpenFileIntent(Context context, Uri uri, String mimeType, String contentType) {
        if (contentType != null && contentType.equals("application/vnd.android.package-archive")) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            // setFlags replaces all flags, so it must run before addFlags or NEW_TASK would be
            // lost.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, contentType);
            return intent;
        } else {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, contentType);
            return intent;
        }
    }

    public static Intent createViewVideoIntent(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(uri, "video/*");
        return intent;
    }
}
