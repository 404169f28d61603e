/*
 * Loads one category of a contact's shared chat messages (media, documents or links) from the
 * chats content provider and shows them grouped by month. newInstance stores the category ordinal
 * and the account id as arguments. onViewCreated checks them, shows a loading note and starts
 * loadMedia on a background thread. That thread turns each cursor row into a MediaItem with a
 * resolved path and a thumbnail, then groups the items by month. It then switches to the UI thread
 * to show either an empty-result note or a ProfileMediaSectionAdapter, with showNote and
 * showRecycler making the note and the list visible one at a time.
 */
package com.quadatro.viva.activities.messenger.profilemedia;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.balbale.LinkPreview;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.DeviceUtils;
import com.quadatro.viva.objects.ContactInfo2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProfileMediaFragment
        extends BaseFragment {

    /**
     * Argument keys shared by newInstance, hasInvalidArguments and onViewCreated; the type is
     * stored as an enum ordinal, not by name.
     */
    private static final String KEY_MEDIA_TYPE = "pmTypeOrdinal";
    private static final String KEY_ACCOUNT_ID = "accountId";

    /**
     *
     * Types for pm data model
     *
     * Passed to the fragment by ordinal.
     */
    public enum ProfileMediaType {
        MEDIA,
        DOCUMENTS,
        LINKS;

        public static ProfileMediaType[] allTypes () {
            return new ProfileMediaType[] {MEDIA, DOCUMENTS, LINKS};
        }
    }

    /**
     * Stays null until onViewCreated reads valid arguments; loadMedia switches on it, so it must
     * only run after that point.
     */
    public ProfileMediaType mediaType;
    public Long accountId;
    public TextView noteText;
    public RecyclerView recyclerView;

    /**
     * Set on the UI thread from the contact loaded for accountId, just before the section adapter
     * is built.
     */
    public ContactInfo2 account;

    public ProfileMediaFragment() {
        mediaType = null;
        accountId = null;
    }

    /**
     * The query, file checks and bitmap loading run on a new plain thread to keep them off the UI
     * thread. Only the final view changes are posted back through runOnUiThread.
     */
    private void loadMedia() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VivaAppManager vivaAppManager = VivaAppManager.getInstance(requireContext());
                List<MediaItem> items = new ArrayList<>();
                // A stored path that already contains this storage root is used as is; any other
                // path is resolved through getPathForType with its message type.
                String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                Uri uri = ChatsContentProvider.CONTENT_URI;
                // The row loop reads these columns by index 0 to 4, so their order here must not
                // change.
                String[] projection = new String[]{
                        "_id",
                        "message",
                        "thumbnail",
                        "message_type",
                        "device_time_stamp"
                };
                String selection = "";
                String[] selectionArgs = new String[]{};

                // MEDIA asks for message types 5, 16 and 46, which the row switch treats as photo,
                // video and audio, and DOCUMENTS asks for type 42. Both also require media_status
                // 2. LINKS asks only for type 2 and does not filter on media_status.
                switch(mediaType) {
                    case MEDIA:
                    case DOCUMENTS:
                        String[] args = mediaType == ProfileMediaType.MEDIA
                                ?
                                new String[] { // MEDIA
                                        String.valueOf(5),
                                        String.valueOf(16),
                                        String.valueOf(46)
                                }
                                :
                                new String[] { // DOCUMENTS
                                        String.valueOf(42)
                                };
                        // The IN list gets one placeholder per entry of args, and selectionArgs
                        // follows the same order as the ? marks: account id, media status, then
                        // the types. For MEDIA that makes three placeholders in the list and five
                        // arguments in all.
                        selection = "account_id = ? AND media_status = ? AND message_type IN (" +
                                DeviceUtils.buildPlaceholders(args.length) + ")";
                        selectionArgs = AppUtils.concatArrays(
                                new String[][]{
                                        new String[] {
                                                String.valueOf(accountId),
                                                String.valueOf(2)
                                        },
                                        args
                                }
                        );
                        break;
                    case LINKS:
                        selection = "account_id = ? AND message_type IN (?)";
                        selectionArgs = new String[] {
                                String.valueOf(accountId),
                                String.valueOf(2)
                        };
                        break;
                }

                ContentResolver resolver = requireContext().getContentResolver();
                // Newest messages come first, with ties on the timestamp broken by descending _id.
                // This order carries through to the order of the month groups and of the items
                // inside each group.
                Cursor cursor = resolver.query(uri, projection, selection, selectionArgs,
                        "device_time_stamp DESC, _id DESC");
                // A null cursor posts nothing to the UI thread, so the loading note stays on
                // screen.
                if (cursor != null) {
                    try {
                        while(cursor.moveToNext()) {
                            // _id, message, thumbnail, message_type, device_time_stamp
                            MediaItem item = new MediaItem();

                            long messageId = cursor.getLong(0);
                            String mediaPath = cursor.getString(1);
                            cursor.getBlob(2);
                            int messageType = cursor.getInt(3);

                            item.messageId = messageId;

                            // Each case fills in path and kind, and usually the thumbnail. A type
                            // with no case would still be added with those fields unset, but the
                            // selection only returns types that have a case.
                            switch(messageType) {
                                case 2: // link
                                    String url = LinkPreview.extractUrl(mediaPath);
                                    // A link message with no extractable URL is skipped entirely,
                                    // so it never reaches the list or the month groups.
                                    if(TextUtils.isEmpty(url)) continue; // not a link
                                    item.path = url;
                                    item.kind = MediaItem.MediaKind.LINK;
                                    break;
                                case 5: // photo
                                    // image with thumbnail
                                    File imgFile = AppUtils.getImageFileForCache(requireContext(),
                                            mediaPath, 5);
                                    // No thumbnail cached yet: the picture itself, as the chat
                                    // shows it.
                                    if (imgFile == null || !imgFile.exists()) {
                                        imgFile = AppUtils.getCachedMediaFile(requireContext(), mediaPath, 5);
                                    }
                                    // A missing picture falls back to the default image. If
                                    // decoding fails the thumbnail stays null, but the item is
                                    // still listed.
                                    if(imgFile != null && imgFile.exists()) {
                                        try {
                                            // Cropped to a 70dp square, converted to pixels, so
                                            // every grid cell gets a thumbnail of the same size.
                                            item.thumbnail = ImageLoaderHolder.getInstance()
                                                    .load(imgFile)
                                                    .resize(AppUtils.dpToPx(requireContext(), 70.0F),
                                                            AppUtils.dpToPx(requireContext(), 70.0F))
                                                    .centerCrop()
                                                    .get();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } else { // img not found
                                        try {
                                            item.thumbnail = ImageLoaderHolder.getInstance()
                                                    .load(R.drawable.product_image_default)
                                                    .get();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // keep only the part before the first backslash
                                    String[] split = mediaPath.split("[\\\\]");
                                    // For example, a stored value "img.jpg\meta" becomes
                                    // "img.jpg", and a value with no backslash is kept whole.
                                    String p = mediaPath;
                                    if(split.length > 1)
                                        p = split[0];
                                    // If resolution throws, the trimmed value is kept and the item
                                    // is still listed with it.
                                    if(!p.contains(internalPath)) {
                                        try {
                                            p = vivaAppManager.getPathForType(p, 5);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    item.path = p;
                                    item.kind = MediaItem.MediaKind.PHOTO;
                                    break;
                                case 16: // video
                                    // Holds the cached video frame. It stays null when no cached
                                    // file exists or loading fails, and then no play overlay is
                                    // drawn.
                                    Bitmap bitmap = null;
                                    File videoThumbFile = AppUtils.getImageFileForCache(requireContext(),
                                            mediaPath, 16
                                    );
                                    if(videoThumbFile != null && videoThumbFile.exists()) {
                                        try {
                                            bitmap = ImageLoaderHolder.getInstance()
                                                    .load(videoThumbFile)
                                                    .resize(AppUtils.dpToPx(requireContext(), 70.0F),
                                                            AppUtils.dpToPx(requireContext(), 70.0F))
                                                    .get();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // With no cached frame, the default image becomes the
                                        // thumbnail directly, and the overlay step below is
                                        // skipped.
                                        try {
                                            item.thumbnail = ImageLoaderHolder.getInstance()
                                                    .load(R.drawable.product_image_default)
                                                    .get();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if(bitmap != null) {
                                        // The play icon is drawn over the frame, so videos can be
                                        // told apart from photos in the grid.
                                        Bitmap with_play = BitmapFactory.decodeResource(getResources(),
                                                R.drawable.play_icon);
                                        bitmap = BitmapUtils.overlayBitmap(bitmap, with_play);
                                        item.thumbnail = bitmap;
                                    }
                                    // Uses the same backslash trim and path resolution as photos,
                                    // with type 16; here a failed resolution is dropped silently
                                    // and the trimmed value is kept.
                                    String mediaPathS = mediaPath;
                                    String[] v = mediaPath.split("[\\\\]");
                                    if (v.length > 1) {
                                        mediaPathS = v[0];
                                    }
                                    if (!mediaPathS.contains(internalPath)) {
                                        try {
                                            mediaPathS = VivaAppManager
                                                    .getInstance(requireContext())
                                                    .getPathForType(mediaPathS, 16);
                                        }
                                        catch (IOException ex) {}
                                    }
                                    item.path = mediaPathS;
                                    item.kind = MediaItem.MediaKind.VIDEO;
                                    break;

                                case 42: // document
                                    // Documents and audio use fixed resource icons, so their
                                    // thumbnails need no file access.
                                    item.thumbnail = BitmapFactory.decodeResource(getResources(),
                                            R.drawable.file_icon);
                                    String mediaPathD = mediaPath;
                                    String[] t = mediaPath.split("[\\\\]");
                                    if(t.length > 1)
                                        mediaPathD = t[0];
                                    // Resolved like photo paths, but with type 42.
                                    if(!mediaPathD.contains(internalPath)) {
                                        try {
                                            mediaPathD = vivaAppManager.getPathForType(mediaPathD, 42);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    item.path = mediaPathD;
                                    item.kind = MediaItem.MediaKind.DOCUMENT;
                                    break;

                                case 46: // audio
                                    item.thumbnail = BitmapFactory.decodeResource(getResources(),
                                            R.drawable.micro_audio
                                    );
                                    String mediaPathM = mediaPath;
                                    String[] pathParts = mediaPath.split("[\\\\]");
                                    if(pathParts.length > 1) {
                                        mediaPathM = pathParts[0];
                                    }
                                    // Resolved like photo paths, but with type 46.
                                    if(!mediaPathM.contains(internalPath)) {
                                        try {
                                            mediaPathM = vivaAppManager.getPathForType(mediaPathM, 46);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    item.path = mediaPathM;
                                    item.kind = MediaItem.MediaKind.AUDIO;
                                    break;

                            }

                            // new Date reads the stored timestamp as epoch milliseconds, and that
                            // value decides the item's month group.
                            long time = cursor.getLong(4);
                            item.date = new Date(time);
                            items.add(item);
                        }

                        // Grouping is done on the background thread; the map is final so the UI
                        // runnable can capture it.
                        final Map<String, List<MediaItem>> groups = groupByMonth(items);

                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty map means no row survived, and the note wording depends
                                // on the category.
                                if(groups.size() == 0) {
                                    switch(mediaType) {
                                        case MEDIA:
                                            showNote("No Media Found.");
                                            break;
                                        case DOCUMENTS:
                                            showNote("No Documents Found.");
                                            break;
                                        case LINKS:
                                            showNote("No Links Found.");
                                            break;
                                    }
                                    return;
                                }
                                showRecycler();
                                // The contact is loaded on the UI thread before the adapter is
                                // built; MediaAdapter later passes its id to the photo viewer.
                                account = ContactSyncUtils.loadContact(requireContext(), accountId);
                                ProfileMediaSectionAdapter adapter = new ProfileMediaSectionAdapter(
                                        getActivity(), mediaType, groups, account
                                );
                                // The outer list is vertical, and each section sets its own inner
                                // layout manager.
                                recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
                                recyclerView.setAdapter(adapter);
                            }
                        });
                    } finally {
                        // The cursor is closed even if building an item throws. The UI runnable
                        // uses only the grouped items, so closing the cursor before that runnable
                        // runs is fine.
                        cursor.close();
                    }
                }
            }
        };

        new Thread(runnable).start();
    }

    // Helper function to format Date into "Month Year" format
    public static String formatMonthYear(Date date) {
        // A fresh formatter on each call means no SimpleDateFormat instance is shared across
        // threads. The key is the full month name and year in the default locale, so the same
        // month in two years gives two keys.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        return sdf.format(date);
    }

    // Helper function to group data by month
    public static Map<String, List<MediaItem>> groupByMonth(List<MediaItem> dataList) {
        // LinkedHashMap keeps keys in first-seen order, so with input sorted newest first, the
        // first key is the newest month. For example, two items from one month followed by one
        // from the previous month give two keys: the newer month holds two items and the older
        // holds one.
        Map<String, List<MediaItem>> groupedMap = new LinkedHashMap<>();

        for (MediaItem item : dataList) {
            // Every item needs a date here; loadMedia sets one on each item it adds.
            String monthYear = formatMonthYear(item.date);

            // Check if the month is already in the map, if not add it
            if (!groupedMap.containsKey(monthYear)) {
                groupedMap.put(monthYear, new ArrayList<>());
            }

            // Add the current data object to the appropriate group
            groupedMap.get(monthYear).add(item);
        }

        return groupedMap;
    }

    /**
     * The type is stored by ordinal, so reordering the ProfileMediaType constants changes which
     * type an existing argument bundle stands for.
     */
    public static ProfileMediaFragment newInstance(ProfileMediaType type, long accountId) {
        Bundle args = new Bundle();
        args.putInt(KEY_MEDIA_TYPE, type.ordinal());
        args.putLong(KEY_ACCOUNT_ID, accountId);
        ProfileMediaFragment fragment = new ProfileMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showRecycler() {
        noteText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * True when there are no arguments or either key is missing; the values themselves are checked
     * in onViewCreated.
     */
    public final boolean hasInvalidArguments() {
        return !(getArguments() != null && getArguments().containsKey(KEY_MEDIA_TYPE) &&
                getArguments().containsKey(KEY_ACCOUNT_ID));
    }

    /**
     * Serves the loading, empty-result and error states alike, hiding the list while the note is
     * shown.
     */
    public final void showNote(String message) {
        recyclerView.setVisibility(View.GONE);
        noteText.setVisibility(View.VISIBLE);
        noteText.setText(message);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_media_fragment_parent, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        noteText = view.findViewById(R.id.tvNote);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing arguments stop here, with a note and no load.
        if (hasInvalidArguments()) {
            {
                showNote("Invalidate calling fragment!");
                return;
            }
        }

        int typeAsInt = getArguments().getInt(KEY_MEDIA_TYPE);
        accountId = getArguments().getLong(KEY_ACCOUNT_ID);
        // An ordinal outside the enum range, such as 3 with three types, only shows a note and
        // leaves mediaType null, so no load starts.
        if(typeAsInt < 0 || typeAsInt >= ProfileMediaType.values().length) {
            showNote("Invalid calling fragment!");
        } else {
            mediaType = ProfileMediaType.values()[typeAsInt];
            // This note stays until the background thread posts a result, and stays for good if
            // the cursor is null.
            showNote("Loading data...");
            loadMedia();
        }
    }
}
