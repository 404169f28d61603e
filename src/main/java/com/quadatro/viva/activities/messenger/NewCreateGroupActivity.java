/*
 * Screen for creating a messenger group: the user enters a subject and optional description, may
 * pick and crop a square photo, and chooses members through a separate selection screen. Chosen
 * member ids live in selectedMemberIds and are shown by loading the matching account rows into the
 * adapter. The create menu item starts createGroup, which works on a worker thread: it creates the
 * group, stores it locally, adds members with up to three attempts, then copies and uploads the
 * photo. It then posts finishRunnable back to the UI thread. Permission, picker, crop and
 * member-selection results return through onRequestPermissionsResult or onActivityResult, keyed by
 * request codes 10, 11, 115 and the crop helper codes.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.activities.PhotoDisplayActivity;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.cropimage.CropHelper;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;
import app.base.BaseActivity;
import app.data.ChatRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click listener for the group photo, the public-group row and the add-members
 * button, dispatching on view id in onClick.
 */
public class NewCreateGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Column order matters: loadMembers reads cursor values by index into this array, for example
     * index 2 is _id and index 7 is isgroup.
     */
    public static final String[] GROUP_PROJECTION = new String[]{
            "identifier",
            "display_name",
            "_id",
            "account_name",
            "personal_message",
            "presence",
            "time_stamp",
            "isgroup",
            "lookup_key"
    };
    public AppCompatCheckBox publicGroupCheckBox;
    public CirculImageView groupImageView;//imgGroup
    public TextInputEditText subjectEdit, descriptionEdit;

    public AppCompatImageButton addMembersButton;//btn_addMembers

    public ContactsAdapter adapter;
    /**
     * Raw list expected to hold Long values; loadMembers casts each element to long and the row
     * listener removes by Long.valueOf.
     */
    public ArrayList selectedMemberIds;
    public Context context;
    public long userId;
    public ProgressDialog progressDialog61;
    /**
     * tempPhotoPath is the cropped image in the cache directory; photoPath is the group's final
     * picture path, set only after creation succeeds.
     */
    public String tempPhotoPath = "", photoPath = "";
    public Bitmap photoBitmap = null;
    /**
     * Written by the createGroup worker thread and read by finishRunnable on the UI thread once
     * the worker is done.
     */
    public boolean groupCreated = false, membersAdded = false;
    /**
     * account is passed into createOrCloseGroup and read afterwards as the new group's id; peer is
     * passed to insertMessage.
     */
    public NumericStringValue account = new NumericStringValue(), peer = new NumericStringValue();
    /**
     * Carries the error code and detail from server calls; code 155 stops the create retries and
     * the detail is shown in the error dialog.
     */
    public ErrorHolder result = new ErrorHolder();
    public SimpleDateFormat dateFormat;
    /**
     * Shared by both permission flows and overwritten by each ensurePermissions call, so callbacks
     * for code 10 or 11 use whichever request was made last.
     */
    public AppPermissions.PermissionRequest permissionRequest;
    // rejects commas and pipes in the description
    public InputFilter commaFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // The whole inserted range is checked, so pasting "a,b" drops all three characters
            // rather than just the comma.
            for (int i = start; i < end; i++) {
                if (source.charAt(i) == ",".charAt(0) || source.charAt(i) == "|".charAt(0)) {
                    // Returning an empty string replaces the insertion with nothing; returning
                    // null below keeps it as typed.
                    return "";
                }
            }
            return null;
        }
    };
    public Runnable finishRunnable = new Runnable() {
        public void run() {
            progressDialog61.dismiss();
            // membersAdded is only ever set after groupCreated, so this branch runs exactly when
            // the group was created, with or without members.
            if (groupCreated || membersAdded) {

                if (!membersAdded) {
                    // Reached when there were no members to add or all three attempts to add them
                    // failed; the group still opens.
                    Toast.makeText(context, getString(R.string.messenger_emptygroup), Toast.LENGTH_SHORT).show();
                }
                Intent GroupChatScreen = new Intent(context, GroupsActivity.class);
                // The photo extras are added only when a photo was chosen; photoPath may still be
                // empty if building the path failed.
                if (photoBitmap != null) {

                    GroupChatScreen.putExtra("isCreateGroup", true);
                    GroupChatScreen.putExtra("PhotoPath", photoPath);

                }

                GroupChatScreen.putExtra("account_id", account.getNumber());
                startActivity(GroupChatScreen);
                finish();


            } else {
                // Shown when all attempts failed or the server answered with code 155, using the
                // detail stored in result.
                String error = getString(R.string.error) + " !\n" + result.getDetail();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.error);
                builder.setMessage(error);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.menu_newgroup);
        }

        this.context = this;
        userId = UserSession.getCurrentUserId(context);
        // Fixed US locale keeps the digits in the "created at" system message consistent whatever
        // the device language.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);


        groupImageView = (CirculImageView) findViewById(R.id.imgGroup);
        groupImageView.setOnClickListener(this);

        addMembersButton = (AppCompatImageButton) findViewById(R.id.btn_addMembers);
        addMembersButton.setOnClickListener(this);


        subjectEdit = (TextInputEditText) findViewById(R.id.et_groupSubject);
        descriptionEdit = (TextInputEditText) findViewById(R.id.et_groupDesc);

        publicGroupCheckBox = (AppCompatCheckBox) findViewById(R.id.rb_publicGroup);

        RecyclerView listView = (RecyclerView) findViewById(R.id.recyclerView);
        FrameLayout layout_publicGroup = (FrameLayout) findViewById(R.id.ly_publicGroup);
        layout_publicGroup.setOnClickListener(this);


        // The filter is applied only to the description; the subject accepts commas and pipes.
        descriptionEdit.setFilters(new InputFilter[]{commaFilter});
        selectedMemberIds = new ArrayList();
        adapter = new ContactsAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItemListener(new RowClickListener() {
            @Override
            public void onRowClick(View view, int position) {
                // user is deselect member
                ContactInfo2 info2 = adapter.getItem(position);
                // Long.valueOf makes this call remove(Object) by value; passing a primitive long
                // would not compile against remove(int), and an int would remove by index.
                selectedMemberIds.remove(Long.valueOf(info2.getId()));
                adapter.removeItem(position);
            }
        });
        // Lets openContextMenu show the edit, view and remove options for the photo once one is
        // set.
        registerForContextMenu(groupImageView);
    }

    public final void openPhotoPicker() {
        CropHelper.pickImage(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.imgGroup:

                // The photo actions run only when ensurePermissions returns false, the same result
                // checkCameraPermission treats as ready to open the picker.
                if (!hasStoragePermission()) {
                    if (photoBitmap != null) {
                        // With a photo already set the user chooses an action from the context
                        // menu; otherwise the camera check leads straight to picking a new photo.
                        openContextMenu(groupImageView);
                    } else {
                        checkCameraPermission();
                    }
                }

                break;
            case R.id.ly_publicGroup:
                // The whole row toggles the checkbox, so tapping anywhere on it flips public or
                // private.
                publicGroupCheckBox.setChecked(!publicGroupCheckBox.isChecked());
                break;
            case R.id.btn_addMembers:
                Intent intent = new Intent(context, NewSelectContactsGroupActivity.class);
                // Passes the current ids so the selection screen can see who is already chosen;
                // code 115 is handled in onActivityResult.
                intent.putExtra("IDs", selectedMemberIds);
                startActivityForResult(intent, 115);
                break;
        }
    }

    private boolean hasStoragePermission() {
        AppPermissions.PermissionRequest permissions = AppPermissions.buildImagesRequest(
                this,
                R.string.permission_storage_need_access_on_user_profile_photo_context_request,
                10);
        // Stores the request in permissionRequest so a later callback for code 10 can check for
        // permanent denial.
        return PermissionsActivity.ensurePermissions(this, permissionRequest = permissions);
    }

    private void copyPhoto() {
        try {
            FileInputStream fileInputStream = new FileInputStream(tempPhotoPath);
            FileChannel src = fileInputStream.getChannel();
            File file = new File(photoPath);
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(photoPath);
            FileChannel dst = fileOutputStream.getChannel();
            // Copies the cropped temp file into the profile pictures path in a single channel
            // transfer.
            src.transferTo(0, src.size(), dst);
            src.close();
            dst.close();
            fileInputStream.close();
            fileOutputStream.close();
            file = new File(tempPhotoPath);
            // The temp file is only marked for removal when the process exits, not deleted now.
            file.deleteOnExit();

        } catch (Exception e) {
            String msg = e.getMessage();

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // All three items share one order value, so they appear in the order they are added: edit,
        // view, remove.
        int order = 0;
        menu.add(Menu.NONE, 2, order, R.string.menu_edit);
        menu.add(Menu.NONE, 1, order, R.string.menu_view);
        menu.add(Menu.NONE, 3, order, R.string.menu_remove);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case 1:
                // View opens only when a cropped file is on disk; otherwise the tap is consumed
                // silently.
                if (!TextUtils.isEmpty(tempPhotoPath)) {
                    if (new File(tempPhotoPath).exists()) {
                        Intent intent = new Intent(this, PhotoDisplayActivity.class);
                        intent.putExtra("PhotoUrl", tempPhotoPath);
                        startActivity(intent);
                    }
                }

                return true;
            case 2:
                checkCameraPermission();
                return true;
            case 3:
                // Clearing photoBitmap makes createGroup skip saving and uploading a photo, and
                // the next image click goes back to the camera check.
                photoBitmap = null;
                new File(tempPhotoPath).delete();
                tempPhotoPath = "";
                groupImageView.setImageResource(R.drawable.avatar_group);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void checkCameraPermission() {
        AppPermissions.PermissionRequest permissions = AppPermissions.buildCameraRequest(this, R.string.permission_cam_access_on_taking_photo_request, 11);
        boolean permissionNotConfirmed = PermissionsActivity.ensurePermissions(this, permissionRequest = permissions);
        if (!permissionNotConfirmed) {
            openPhotoPicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 11:
                // For the camera request a grant opens the picker, and so does a denial that is
                // not permanent; only permanent denial sends the user to settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPhotoPicker();
                } else {
                    if (AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
                        PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
                    } else {
                        openPhotoPicker();
                    }
                }
                break;
            case 10:
                // For the storage request only a permanent denial is acted on, by offering the
                // settings screen; a grant does nothing further here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED &&
                        AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
                    PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                case 11:
                    // Returning from the settings screen needs no further request; any other OK
                    // result for codes 10 or 11 asks for the stored permission again.
                    if (PermissionsActivity.isSettingsMode(data)) {
                        return;
                    }
                    AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                    break;

                case 115:
                    // choose members
                    ArrayList memberIds = (ArrayList) data.getSerializableExtra("IDs");
                    // A result without the extra counts as an empty selection, so the existing
                    // members stay as they are.
                    if (memberIds == null) {
                        memberIds = new ArrayList();
                    }
                    // New ids are appended after the existing ones; if an id repeats, the OR query
                    // in loadMembers still returns its row once.
                    selectedMemberIds.addAll(selectedMemberIds.size(), memberIds);
                    loadMembers(selectedMemberIds);
                    break;
                case CropHelper.PICK_IMAGE_REQUEST_CODE:
                    // Picking an image leads straight into a square crop whose output is
                    // tempPhotoPath.
                    startCrop(data);
                    break;
                case CropHelper.CROP_IMAGE_REQUEST_CODE:

                    File photo = null;
                    try {
                        photo = new File(tempPhotoPath);
                        Uri uri = Uri.fromFile(photo);
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inPreferQualityOverSpeed = false;
                        bounds.inSampleSize = 8;
                        // Files over 350 KB, that is 358400 bytes, are decoded with rotation
                        // handling; smaller ones go through the EXIF-based decoder. Both rewrite
                        // tempPhotoPath in place as PNG.
                        if (photo.length() > 350 * 1024) {
                            Bitmap bitmap = BitmapUtils.decodeFileWithRotation(photo, true);
                            FileOutputStream fileOutputStream = new FileOutputStream(tempPhotoPath);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } else {
                            Bitmap bitmap = BitmapUtils.decodeFileWithExif(photo, uri, true);
                            FileOutputStream fileOutputStream = new FileOutputStream(tempPhotoPath);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }


                        // Decodes the rewritten file again so the preview and the later upload
                        // both use the same stored image.
                        photoBitmap = BitmapFactory.decodeFile(tempPhotoPath);
                        groupImageView.setImageBitmap(photoBitmap);
                    } catch (Exception e) {

                    }
                    break;

            }
        }
    }

    private void startCrop(Intent data) {
        try {
            // The temp name is built from a "cropped" prefix and a "_<millis>.jpg" suffix inside
            // the cache directory; if it cannot be created, a toast is shown and no crop starts.
            tempPhotoPath = File.createTempFile("cropped", "_" + new java.util.Date().getTime() + ".jpg", getCacheDir()).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.msg_file_not_found, Toast.LENGTH_LONG).show();
            return;
        }

        Uri source = CropHelper.getResultUri(this, data);
        Uri destination = Uri.fromFile(new File(tempPhotoPath));

        CropHelper.Builder crop = CropHelper.of(source);
        // A 1:1 aspect ratio gives a square image for the circular group view.
        crop.aspectRatio(1, 1)
                .withOutput(destination)
                .start(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The create action is always shown in the action bar rather than in the overflow menu.
        menu.add(Menu.NONE, R.id.create_group_item, Menu.FIRST, R.string.menu_creategroup)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.create_group_item:
                // Subject and description are trimmed; an empty subject blocks creation and shows
                // an error on the field, while an empty description is sent as "".
                if (!TextUtils.isEmpty(subjectEdit.getText().toString().trim())) {
                    String description = "";
                    if (!TextUtils.isEmpty(descriptionEdit.getText().toString().trim()))
                        description = descriptionEdit.getText().toString().trim();
                    createGroup(subjectEdit.getText().toString().trim(), description);

                } else {
                    subjectEdit.setError(getString(R.string.messenger_emptygroupname));
                }
                break;
        }
        // Returns true for every item, so unhandled ids are also reported as consumed.
        return true;
    }

    public void createGroup(final String subject, final String description) {

        // Non-cancelable dialog, dismissed only by finishRunnable when the worker ends.
        progressDialog61 = ProgressDialog.show(this, null, getString(R.string.messenger_creatinggroup), true, false);
        new Thread(new Runnable() {

            public void run() {

                // Up to three attempts. For example: attempt one creates the group but adding
                // members fails, attempts two and three retry only the members, and the loop ends
                // with groupCreated true and membersAdded false.
                for (int i = 0; i < 3; i++) {

                    if (!groupCreated) {
                        String ispublicgroup = "F";
                        if (publicGroupCheckBox.isChecked())
                            ispublicgroup = "T";
                        // Action "A" with id 0 and an empty byte array; afterwards the code reads
                        // account as the new group's id.
                        groupCreated = VivaAppManager.getInstance(context).createOrCloseGroup(userId, "A",
                                0, subject, description, new byte[]{}, account, ispublicgroup, result
                        );

                        if (groupCreated) {
                            ContentValues values = new ContentValues();
                            values.put("_id", account.getValue().toString());
                            values.put("display_name", subject);
                            values.put("personal_message", description);

                            if (photoBitmap != null) {

                                VivaAppManager.getInstance(context).saveProfileBitmap(account.getNumber(), photoBitmap);
                            }

                            values.put("isgroup", "T");
                            values.put("synced", "T");
                            values.put("raw_contact_id", -1);
                            values.put("ispublicgroup", ispublicgroup);
                            values.put("group_type", 3);
                            values.put("quadatro_id", userId);
                            Looper looper = getMainLooper();
                            Handler handler = new Handler(looper);
                            // The local account row is inserted on the main thread, posted rather
                            // than waited for, so it may run after later steps here.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ChatRepository.insertAccount(context, values);
                                }
                            });
                            long account = NewCreateGroupActivity.this.account.getNumber();
                            String msg = getString(R.string.messenger_createdat, subject, dateFormat.format(new Date()));
                            // Adds a system message to the new group's chat stating when and by
                            // whom-less subject it was created, formatted with the day/month/year
                            // date.
                            ChatMessage message = new ChatMessage(account, 1, 27, msg, new java.util.Date(), 4, 0, null, 0, 0, userId, "");
                            VivaAppManager.getInstance(context).insertMessage(message, peer);
                        } else {
                            // Code 155 ends the attempts at once instead of retrying creation.
                            if (result.getCode() == 155) {
                                break;
                            }
                        }
                    }
                    if (groupCreated && !membersAdded) {
                        // With no members selected the loop stops after creation; finishRunnable
                        // then shows the empty-group toast.
                        if (selectedMemberIds.size() == 0) {
                            break;
                        }

                        membersAdded = VivaAppManager.getInstance(context).sendGroupUpdate(userId, account.getNumber(), "T", selectedMemberIds.size(), selectedMemberIds, result);

                        if (membersAdded) {
                            // Each member gets a local membership row only after the server
                            // accepted the whole update.
                            for (int j = 0; j < selectedMemberIds.size(); j++) {

                                ContentValues cV = new ContentValues();
                                cV.put("_id", account.getNumber());
                                cV.put("account_id", (Long) selectedMemberIds.get(j));
                                cV.put("status", 0);
                                getContentResolver().insert(GroupContactsContentProvider.contentUri, cV);
                            }
                        }
                    }
                    // Stops early once both steps succeed; otherwise the next pass retries
                    // whichever step is still missing.
                    if (groupCreated && membersAdded) {
                        break;
                    }

                }
                // finishRunnable is posted after the photo copy and upload below, so the next
                // screen gets the photo's path.
                if (photoBitmap != null && groupCreated) {

                    try {

                        // Runs once after the loop, only for a created group, and builds the path
                        // from the group id, for example "<profile pictures dir>/42.jpg" for id
                        // 42.
                        photoPath = buildPhotoPath(account.getValue().toString());
                        copyPhoto();
                        VivaAppManager.getInstance(context).uploadProfilePictureFile(photoPath, account.getValue().toString(), result);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(finishRunnable);
            }
        }).start();
    }

    private String buildPhotoPath(String identifier) throws IOException {
        // Builds the final picture path from the profile pictures directory and the group
        // identifier.
        return VivaAppManager.getInstance(this).getProfilePicturesPath() + "/" + identifier + ".jpg";
    }

    @Override
    public void onStop() {
        // Marks the temp photo for deletion at process exit only, so the file is still there if
        // the screen comes back to the foreground.
        new File(tempPhotoPath).deleteOnExit();

        super.onStop();
    }

    public void loadMembers(ArrayList contactsIds) {
        StringBuilder where = new StringBuilder();
        // Builds a clause such as "_id = 5 OR _id = 9"; each element must be a Long or the cast
        // throws.
        for (Object contactsId : contactsIds) {

            long id = (long) contactsId;
            if (!where.toString().equals("")) {
                where.append(" OR ");
            }
            where.append("_id");
            where.append(" = ");
            where.append(id);
        }
        // An empty id list runs no query and leaves the adapter's current items unchanged.
        if (!TextUtils.isEmpty(where)) {
            Cursor rows = ChatRepository.queryAccounts(this, GROUP_PROJECTION, where.toString(), null, "UPPER(display_name) ASC");
            final ArrayList<ContactInfo2> items = new ArrayList<ContactInfo2>();
            while (rows.moveToNext()) {
                ContactInfo2 contact = new ContactInfo2();
                // Values are read by index in GROUP_PROJECTION order: identifier, _id,
                // account_name, display_name, time_stamp, then isgroup compared with "T" for the
                // favorite flag.
                contact.setNumber(rows.getString(0));
                contact.setId(rows.getLong(2));
                contact.setSortKey(rows.getString(3));
                contact.setName(rows.getString(1));
                contact.thumbKey = rows.getString(6);
                contact.setFavorite(TextUtils.equals(rows.getString(7), "T"));
                items.add(contact);
            }
            rows.close();
            // Replaces the adapter's list with every selected member, sorted case-insensitively by
            // display name.
            adapter.setItems(items);
        }
    }
}
