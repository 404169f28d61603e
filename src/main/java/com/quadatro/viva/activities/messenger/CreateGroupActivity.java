/*
 * Lets the user name a chat group, pick its members and optionally choose a cropped square icon,
 * then creates the group on the server from a background thread. Member picking and image picking
 * or cropping both round-trip through onActivityResult, which fills selectedIds and groupBitmap.
 * createGroup reads those values and retries creating the group and adding its members. It stores
 * the group, its members and a creation message locally, copies and uploads the icon, and finally
 * posts finishRunnable on the UI thread. groupCreated and contactsAdded are shared between the
 * worker thread and finishRunnable, and they decide whether the user moves on to the groups screen
 * or sees an error dialog.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.cropimage.CropHelper;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.objects.ChatMessage;

import app.base.BaseActivity;
import androidx.cursoradapter.widget.CursorAdapter;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import androidx.core.view.MenuItemCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CreateGroupActivity extends BaseActivity {
    /**
     * Shown by createGroup while the worker thread runs. It is dismissed by finishRunnable, or by
     * dismissProgressDialog when a started activity returns without RESULT_OK.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Formats the day as dd/MM/yyyy for the "created at" chat message written once the group
     * exists.
     */
    public SimpleDateFormat dateFormat;

    /**
     * The user's own id, sent as the client id with every group request and stored as quadatro_id
     * on the local group row.
     */
    public long quadatroId;

    /**
     * Base of the avatar URLs built in SelectedContactAdapter.bindView.
     */
    public String serverUrl;

    public ListView contactList;

    public CirculImageView groupIcon;

    public EditText groupNameInput;

    public EditText groupDescInput;

    public CheckBox publicCheckBox;

    /**
     * Passed to createOrCloseGroup and read afterwards for the new group's id, both as text (row
     * _id, photo file name) and as a number (member rows, messages, the groups screen extra).
     */
    public NumericStringValue accountInfo = new NumericStringValue();

    /**
     * Shared result holder for all server calls. finishRunnable shows its detail, and code 155
     * from group creation stops the retries at once.
     */
    public ErrorHolder resultStatus = new ErrorHolder();

    /**
     * The decoded cropped icon. A non-null value means an icon was chosen, which makes createGroup
     * build a thumbnail and upload the photo, and makes finishRunnable pass PhotoPath on.
     */
    public Bitmap groupBitmap = null;

    /**
     * Final icon location under the profile pictures path, set by createGroup just before
     * moveTempPhoto copies the crop there.
     */
    public String photoPath = "";

    public NumericStringValue chatAccount = new NumericStringValue();

    /**
     * Member ids as Long values with no zeros or duplicates. The picker result replaces the list
     * and the delete buttons shrink it.
     */
    public ArrayList selectedIds;

    /**
     * Kept across retry iterations, so once creation has succeeded a later attempt skips that step
     * and only retries adding members.
     */
    public boolean groupCreated = false;

    public boolean contactsAdded = false;

    /**
     * The cache file the cropper writes to. onActivityResult re-encodes it in place, moveTempPhoto
     * consumes it and onStop deletes it.
     */
    public String tempPhotoPath = "";

    public SelectedContactAdapter contactAdapter;

    public Runnable finishRunnable = new Runnable() {

        // Runs on the UI thread after the worker ends. contactsAdded can only become true after
        // groupCreated, so success here means the group exists; it then warns if no members were
        // added, opens GroupsActivity and closes this screen. Otherwise it shows an error dialog
        // with resultStatus's detail.
        public void run() {
            CreateGroupActivity.this.progressDialog.dismiss();
            if (groupCreated || contactsAdded) {
                if (!contactsAdded) {
                    Toast.makeText(CreateGroupActivity.this, CreateGroupActivity.this.getString(R.string.messenger_emptygroup), Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(CreateGroupActivity.this, GroupsActivity.class);
                if (CreateGroupActivity.this.groupBitmap != null) {
                    intent.putExtra("isCreateGroup", true);
                    intent.putExtra("PhotoPath", CreateGroupActivity.this.photoPath);
                }
                intent.putExtra("account_id", CreateGroupActivity.this.accountInfo.getNumber());
                CreateGroupActivity.this.startActivity(intent);
                CreateGroupActivity.this.finish();
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(CreateGroupActivity.this.getString(R.string.error));
            sb.append(" !\n");
            sb.append(CreateGroupActivity.this.resultStatus.getDetail());
            AlertDialog.Builder builder = new AlertDialog.Builder(CreateGroupActivity.this);
            builder.setTitle(R.string.error);
            builder.setMessage(sb.toString());
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    };

    // Blocks the ',' and '|' characters.
    public InputFilter separatorFilter = new InputFilter() {

        // Scans the inserted range source[start, end). A single ',' or '|' anywhere rejects the
        // whole insertion by returning "", so pasting "a,b" inserts nothing, while returning null
        // keeps the input as typed.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            while (start < end) {
                char charAt = source.charAt(start);
                if (charAt == ",".charAt(0) || source.charAt(start) == "|".charAt(0)) {
                    return "";
                }
                start++;
            }
            return null;
        }
    };

    /**
     * Throwables are ignored because the dialog may never have been shown, which leaves the field
     * null.
     */
    private void dismissProgressDialog() {
        try {
            this.progressDialog.dismiss();
        } catch (Throwable unused) {
        }
    }

    /**
     * Copies the cropped temp file to photoPath with a single channel transfer of its full size,
     * then deletes the temp file so only the final copy remains.
     */
    private void moveTempPhoto() {
        try {
            FileInputStream fileInputStream = new FileInputStream(this.tempPhotoPath);
            FileChannel channel = fileInputStream.getChannel();
            new File(this.photoPath).createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(this.photoPath);
            FileChannel outputChannel = fileOutputStream.getChannel();
            channel.transferTo(0, channel.size(), outputChannel);
            channel.close();
            if (outputChannel != null) {
                outputChannel.close();
            }
            fileInputStream.close();
            fileOutputStream.close();
            new File(this.tempPhotoPath).delete();
        } catch (IOException e) {
            e.getMessage();
        }
    }

    private void startCropImage(Intent intent) {
        try {
            // The name is made unique with the current time in milliseconds, in the app cache dir.
            // If the file can't be created, no crop is started.
            this.tempPhotoPath = File.createTempFile("cropped", "_" + new Date().getTime() + ".jpg", getCacheDir()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.msg_file_not_found, Toast.LENGTH_LONG).show();
            return;
        }
        Uri pickedUri = CropHelper.getPickImageResultUri(this, intent);
        Uri outputUri = Uri.fromFile(new File(this.tempPhotoPath));
        // Crops to a 1:1 square and writes the result into tempPhotoPath. The finished crop comes
        // back through onActivityResult.
        CropHelper.activity(pickedUri).setAspectRatio(1, 1).setOutputUri(outputUri).start(this);
    }

    /**
     * Button handler from the layout. With a blank name it only replaces the name field's hint,
     * while the menu's create item sets an error instead. Both trim the name and description and
     * pass "" for an empty description.
     */
    public void CreateGroup(View view) {
        if (!TextUtils.isEmpty(this.groupNameInput.getText().toString().trim())) {
            createGroup(this.groupNameInput.getText().toString().trim(), !TextUtils.isEmpty(this.groupDescInput.getText().toString().trim()) ? this.groupDescInput.getText().toString().trim() : "");
            return;
        }
        this.groupNameInput.setHint(getString(R.string.messenger_emptygroupname));
    }

    public void createGroup(final String groupName, final String groupDesc) {
        // The dialog can't be cancelled, so the user can't leave the screen while the worker
        // thread is still running.
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.messenger_creatinggroup), true, false);
        new Thread(new Runnable() {

            public void run() {
                byte[] thumbnailBytes;
                Bitmap bitmap;
                if (CreateGroupActivity.this.groupBitmap != null) {
                    // The icon is shrunk to a 50x50 thumbnail and PNG-encoded once, then reused
                    // for every creation attempt, the local row and the saved profile bitmap.
                    bitmap = ThumbnailUtils.extractThumbnail(CreateGroupActivity.this.groupBitmap, 50, 50);
                    thumbnailBytes = BitmapUtils.compressToBytes(bitmap, Bitmap.CompressFormat.PNG);
                } else {
                    thumbnailBytes = null;
                    bitmap = null;
                }
                // Up to three attempts to create the group and then add its members.
                for (int i = 0; i < 3; i++) {
                    if (!CreateGroupActivity.this.groupCreated) {
                        // The public flag is sent and stored as "T" or "F".
                        String isPublic = CreateGroupActivity.this.publicCheckBox.isChecked() ? "T" : "F";
                        long clientId = CreateGroupActivity.this.quadatroId;
                        // "A" and 0 are passed to the shared create-or-close call as given.
                        CreateGroupActivity.this.groupCreated = VivaAppManager.getInstance(CreateGroupActivity.this).createOrCloseGroup(clientId, "A", 0, groupName, groupDesc, thumbnailBytes, CreateGroupActivity.this.accountInfo, isPublic, CreateGroupActivity.this.resultStatus);
                        if (CreateGroupActivity.this.groupCreated) {
                            final ContentValues contentValues = new ContentValues();
                            contentValues.put("_id", CreateGroupActivity.this.accountInfo.getValue().toString());
                            contentValues.put("display_name", groupName);
                            contentValues.put("personal_message", groupDesc);
                            contentValues.put("photo_thumb", thumbnailBytes);
                            VivaAppManager.getInstance(CreateGroupActivity.this).saveProfileBitmap(CreateGroupActivity.this.accountInfo.getNumber(), bitmap);
                            contentValues.put("isgroup", "T");
                            contentValues.put("synced", "T");
                            // The local row marks the group as already synced, with raw_contact_id
                            // -1 and group_type 3.
                            contentValues.put("raw_contact_id", Integer.valueOf(-1));
                            contentValues.put("ispublicgroup", isPublic);
                            contentValues.put("group_type", Integer.valueOf(3));
                            contentValues.put("quadatro_id", Long.valueOf(CreateGroupActivity.this.quadatroId));
                            // The insert is posted to the main looper instead of running on this
                            // worker thread.
                            new Handler(CreateGroupActivity.this.getMainLooper()).post(new Runnable() {

                                public void run() {
                                    ChatRepository.insertAccount(CreateGroupActivity.this, contentValues);
                                }
                            });
                            // Adds a message to the new group's chat naming the group and today's
                            // date.
                            VivaAppManager.getInstance(CreateGroupActivity.this).insertMessage(new ChatMessage(CreateGroupActivity.this.accountInfo.getNumber(), 1, 27, CreateGroupActivity.this.getString(R.string.messenger_createdat, new Object[]{groupName, CreateGroupActivity.this.dateFormat.format(new Date())}), new Date(), 4, 0, null, 0, 0, CreateGroupActivity.this.quadatroId, ""), CreateGroupActivity.this.chatAccount);
                        } else if (CreateGroupActivity.this.resultStatus.getCode() == 155) {
                            // On code 155 the loop ends at once. groupCreated stays false, so
                            // finishRunnable shows the error dialog.
                            break;
                        }
                    }
                    if (CreateGroupActivity.this.groupCreated && !CreateGroupActivity.this.contactsAdded) {
                        // With no members selected, the loop ends after the first successful
                        // creation and contactsAdded stays false, so finishRunnable shows the
                        // empty-group toast.
                        if (CreateGroupActivity.this.selectedIds.size() != 0) {
                            CreateGroupActivity.this.contactsAdded = VivaAppManager.getInstance(CreateGroupActivity.this).sendGroupUpdate(CreateGroupActivity.this.quadatroId, CreateGroupActivity.this.accountInfo.getNumber(), "T", CreateGroupActivity.this.selectedIds.size(), CreateGroupActivity.this.selectedIds, CreateGroupActivity.this.resultStatus);
                            if (CreateGroupActivity.this.contactsAdded) {
                                // Once the server accepts the members, one local row per member
                                // links the group id (_id) to the member (account_id) with status
                                // 0.
                                for (int memberIndex = 0; memberIndex < CreateGroupActivity.this.selectedIds.size(); memberIndex++) {
                                    ContentValues memberValues = new ContentValues();
                                    memberValues.put("_id", Long.valueOf(CreateGroupActivity.this.accountInfo.getNumber()));
                                    memberValues.put("account_id", (Long) CreateGroupActivity.this.selectedIds.get(memberIndex));
                                    memberValues.put("status", Integer.valueOf(0));
                                    CreateGroupActivity.this.getContentResolver().insert(GroupContactsContentProvider.contentUri, memberValues);
                                }
                            }
                        } else {
                            break;
                        }
                    }
                    // When both steps are done the loop stops; otherwise the next of the three
                    // iterations retries whichever step failed. Example: creation succeeds on the
                    // first pass and members fail, then members succeed on the second pass and the
                    // loop ends.
                    if (CreateGroupActivity.this.groupCreated && CreateGroupActivity.this.contactsAdded) {
                        break;
                    }
                }
                // finishRunnable is posted once the icon is copied and uploaded, so the groups
                // screen gets the icon's path and the temp file is not deleted by onStop first.
                if (CreateGroupActivity.this.groupBitmap != null && CreateGroupActivity.this.groupCreated) {
                    try {
                        // The file is named after the group id, giving <profile pictures
                        // path>/<group id>.jpg.
                        CreateGroupActivity.this.photoPath = CreateGroupActivity.this.buildPhotoFile(CreateGroupActivity.this.accountInfo.getValue().toString());
                        CreateGroupActivity.this.moveTempPhoto();
                        String accountKey = CreateGroupActivity.this.accountInfo.getValue().toString();
                        VivaAppManager.getInstance(CreateGroupActivity.this).uploadProfilePictureFile(CreateGroupActivity.this.photoPath, accountKey, CreateGroupActivity.this.resultStatus);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached whether creation worked or not, so the progress dialog is dismissed
                // either way.
                CreateGroupActivity.this.runOnUiThread(CreateGroupActivity.this.finishRunnable);
            }
        }).start();
    }

    /**
     * Builds a WHERE clause with one "_id = n" term per id joined by OR, so ids [5, 9] give "_id =
     * 5 OR _id = 9". It queries those accounts, sorted by upper-cased display name, into a fresh
     * adapter. An empty list instead clears the current adapter's cursor.
     */
    public void refreshContactList(ArrayList ids) {
        String selection = "";
        for (int i = 0; i < ids.size(); i++) {
            if (!selection.equals("")) {
                selection = selection + " OR ";
            }
            selection = selection + "_id = " + ids.get(i);
        }
        if (!selection.equals("")) {
            Cursor cursor = ChatRepository.queryAccounts(this, ContactSyncUtils.contactColumns, selection, null, "UPPER(display_name) ASC");
            this.contactAdapter = new SelectedContactAdapter(cursor);
            this.contactList.setAdapter(this.contactAdapter);
            return;
        }
        this.contactAdapter.changeCursor(null);
        this.contactAdapter.notifyDataSetChanged();
    }

    /**
     * Throws nothing itself but declares IOException, so callers wrap it in a try.
     */
    public final String buildPhotoFile(String groupId) throws IOException {
        return VivaAppManager.getInstance(this).getProfilePicturesPath() + "/" + groupId + ".jpg";
    }

    /**
     * Only RESULT_OK results are handled. Code 115 is the member picker and 200 is a picked image
     * handed to startCropImage; 118 and 203 are both treated as a finished image at tempPhotoPath,
     * and any other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            int idIndex = 0;
            if (!(requestCode == 115 || requestCode == 118)) {
                if (requestCode == 200) {
                    startCropImage(intent);
                    return;
                } else if (requestCode != 203) {
                    return;
                }
            }
            if (requestCode == 115) {
                int idCount = intent.getIntExtra("IDCOUNT", 0);
                // An empty picker result leaves the earlier selection as it is.
                if (idCount > 0) {
                    this.selectedIds = new ArrayList();
                    while (idIndex < idCount) {
                        long memberId = intent.getLongExtra("id" + idIndex, 0);
                        // Zero ids and repeats are skipped, so a picker list 7, 7, 0, 9 yields [7,
                        // 9].
                        if (!this.selectedIds.contains(Long.valueOf(memberId)) && memberId != 0) {
                            this.selectedIds.add(Long.valueOf(memberId));
                        }
                        idIndex++;
                    }
                    refreshContactList(this.selectedIds);
                }
            } else {
                try {
                    File file = new File(this.tempPhotoPath);
                    Uri fileUri = Uri.fromFile(file);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferQualityOverSpeed = false;
                    options.inSampleSize = 8;
                    // Files over 358400 bytes go through decodeFileWithRotation and smaller ones
                    // through decodeFileWithExif. Either way the bitmap is rewritten as
                    // full-quality PNG over the same temp file before it is loaded as groupBitmap.
                    if (file.length() > 358400) {
                        Bitmap decodeFileWithRotation = BitmapUtils.decodeFileWithRotation(file, true);
                        FileOutputStream fileOutputStream = new FileOutputStream(this.tempPhotoPath);
                        decodeFileWithRotation.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } else {
                        Bitmap decodeFileWithExif = BitmapUtils.decodeFileWithExif(file, fileUri, true);
                        FileOutputStream fileOutputStream2 = new FileOutputStream(this.tempPhotoPath);
                        decodeFileWithExif.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream2);
                        fileOutputStream2.flush();
                        fileOutputStream2.close();
                    }
                    // The re-encoded file is decoded again, so groupBitmap matches what
                    // moveTempPhoto later copies and uploads.
                    this.groupBitmap = BitmapFactory.decodeFile(this.tempPhotoPath);
                    this.groupIcon.setImageBitmap(this.groupBitmap);
                } catch (Exception unused2) {
                }
            }
        } else {
            // Any result other than RESULT_OK, including a cancelled picker or crop, dismisses the
            // progress dialog if one exists.
            dismissProgressDialog();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.group_creation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The id and domain are read once here and used later by the worker thread and the list
        // adapter.
        this.quadatroId = AppPreferences.getQuadatroId(this);
        this.serverUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain();
        this.contactList = (ListView) findViewById(R.id.contact_list);
        this.groupIcon = (CirculImageView) findViewById(R.id.group_icon);
        this.groupNameInput = (EditText) findViewById(R.id.group_name);
        // Both text fields reject ',' and '|' through separatorFilter.
        this.groupNameInput.setFilters(new InputFilter[]{this.separatorFilter});
        this.groupDescInput = (EditText) findViewById(R.id.group_desc);
        this.groupDescInput.setFilters(new InputFilter[]{this.separatorFilter});
        this.publicCheckBox = (CheckBox) findViewById(R.id.ispublic);
        getSupportActionBar().setTitle(R.string.messenger_creategroup);
        // Starts empty, so the picker launch and createGroup never see a null list.
        this.selectedIds = new ArrayList();
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 and 1 are the values onOptionsItemSelected switches on.
        MenuItemCompat.setShowAsAction(menu.add(0, 0, 0, getString(R.string.menu_invitecontact)).setIcon(R.drawable.ic_social_add_person_dark), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        MenuItemCompat.setShowAsAction(menu.add(0, 1, 1, getString(R.string.menu_creategroup)).setIcon(R.drawable.ic_navigation_accept_dark), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Item 0 opens the member picker with the current selection as IDCOUNT and id<i>, the same
     * keys onActivityResult reads back. Item 1 validates the name and creates the group.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != 0) {
            if (itemId == 1) {
                if (!TextUtils.isEmpty(this.groupNameInput.getText().toString().trim())) {
                    createGroup(this.groupNameInput.getText().toString().trim(), !TextUtils.isEmpty(this.groupDescInput.getText().toString().trim()) ? this.groupDescInput.getText().toString().trim() : "");
                } else {
                    this.groupNameInput.setError(getString(R.string.messenger_emptygroupname));
                }
            } else if (itemId == android.R.id.home) {
                onBackPressed();
            }
        } else {
            // Passes the current selection to the picker. Request code 115 routes the answer back
            // to the member branch of onActivityResult.
            Intent intent = new Intent(this, SelectContactsGroupActivity.class);
            intent.putExtra("IDCOUNT", this.selectedIds.size());
            for (int i = 0; i < this.selectedIds.size(); i++) {
                intent.putExtra("id" + i, (Serializable) this.selectedIds.get(i));
            }
            startActivityForResult(intent, 115);
        }
        return true;
    }

    public void onStop() {
        // Drops the crop temp file whenever the screen stops, so moveTempPhoto must have copied it
        // before then.
        new File(this.tempPhotoPath).delete();
        super.onStop();
    }

    /**
     * Layout click handler for the icon that opens the image picker. onActivityResult hands
     * request code 200 to startCropImage, and exceptions here are only logged.
     */
    public void onclick(View view) {
        try {
            CropHelper.startPickImageActivity(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Shows the selected members from the cursor built in refreshContactList, one
     * item_group_selected row each, and lets each row remove its member.
     */
    public class SelectedContactAdapter extends CursorAdapter {

        public LayoutInflater inflater = ((LayoutInflater) CreateGroupActivity.this.getSystemService("layout_inflater"));

        public SelectedContactAdapter(Cursor cursor) {
            // FLAG_REGISTER_CONTENT_OBSERVER keeps the adapter watching its cursor for content
            // changes.
            super(CreateGroupActivity.this, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String name;
            // Columns are read by fixed index (0 id, 10 display name, 2 account, 4 identifier, 3
            // personal message, 17 the URL's t value), so they depend on the column order of
            // ContactSyncUtils.contactColumns.
            final long accountId = cursor.getLong(0);
            String displayName = cursor.getString(10);
            String accountName = cursor.getString(2);
            String identifier = cursor.getString(4);
            String personalMessage = cursor.getString(3);
            int presence = cursor.getInt(8);
            TextView nameView = (TextView) view.findViewById(R.id.displayname);
            TextView statusView = (TextView) view.findViewById(R.id.status);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            TextView accountView = (TextView) view.findViewById(R.id.account);
            ImageButton deleteButton = (ImageButton) view.findViewById(R.id.delete_contact);
            // The tag carries the member id to the click listener set below.
            deleteButton.setTag(Long.valueOf(accountId));
            if (!TextUtils.isEmpty(displayName)) {
                name = displayName;
            } else if (TextUtils.isEmpty(identifier)) {
                name = CreateGroupActivity.this.getString(R.string.unknown);
            } else {
                // The name falls back to the identifier: with two comma parts the second is used,
                // otherwise the first, and a leading "00" becomes "+". Example: "x,0049123" shows
                // "+49123".
                String[] split = identifier.split(",");
                name = split.length == 2 ? split[1].startsWith("00") ? split[1].replaceFirst("00", "+") : split[1] : split[0].startsWith("00") ? split[0].replaceFirst("00", "+") : split[0];
            }
            // The avatar URL is built from serverUrl, the member id, the user's client id and
            // column 17 as t. The contact drawable is shown while loading and on error.
            StringBuilder sb = new StringBuilder();
            sb.append(CreateGroupActivity.this.serverUrl);
            sb.append("/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=");
            sb.append(accountId);
            sb.append("&CLIENT_ID=");
            sb.append(CreateGroupActivity.this.quadatroId);
            sb.append("&t=");
            sb.append(cursor.getString(17));
            ImageLoaderHolder.getInstance().load(sb.toString()).placeholder(R.drawable.contact).error(R.drawable.contact).into(imageView);
            nameView.setText(name);
            statusView.setText(EmojiUtils.getSpannable(context, personalMessage));
            accountView.setText(accountName);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Removing the boxed Long removes the member by value, not by index, and the
                    // list is then rebuilt from the remaining ids.
                    Long memberId = (Long) view.getTag();
                    memberId.longValue();
                    if (CreateGroupActivity.this.selectedIds.contains(memberId)) {
                        CreateGroupActivity.this.selectedIds.remove(memberId);
                        CreateGroupActivity.this.refreshContactList(CreateGroupActivity.this.selectedIds);
                    }
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return this.inflater.inflate(R.layout.item_group_selected, viewGroup, false);
        }
    }
}
