/*
 * Drives the contextual action bar shown while chat messages are selected in the chat screen's
 * list. Each time the mode is created or prepared, the menu is rebuilt from the adapter's
 * selection. A single selected message gets items that depend on its type, direction, delivery
 * state and version. Two or more get copy, forward and delete at most. A click dispatches on the
 * item id, mostly acts on the first selected message and then finishes the mode. Deletion and
 * recall also cancel transfers through static task maps, remove cached media files and update chat
 * and conversation rows through content providers, and translated speech is fetched by an inner
 * AsyncTask before it is played on the main thread.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import androidx.loader.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.Encoder;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.PositionCounter;
import com.quadatro.viva.model.ReplyDetails;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.services.BackgroundMessengerService;
import app.net2.FrameMessage;
import app.protocol.message.ListRecord;
import translate.TranslationService;
import app.base.BaseActivity;
import androidx.appcompat.view.ActionMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance is bound to one chat screen and keeps no selection of its own. Each callback
 * rereads the selection from the activity's messagesAdapter, so menus and actions reflect the rows
 * that are checked at that moment.
 */
public class SelectionActionCallback implements ActionMode.Callback
{
    // menu item ids
    private static final int MENU_REPLY = 0;
    private static final int MENU_COPY_TEXT = 1;
    private static final int MENU_FORWARD_MESSAGE = 2;
    private static final int MENU_DELETE_MESSAGE = 3;
    private static final int MENU_RESEND_MESSAGE = 4;
    private static final int MENU_CANCEL_TRANSFER = 5;
    private static final int MENU_PLAY_TRANSLATED_AUDIO = 6;
    private static final int MENU_RECALL_MESSAGE = 7;
    private static final int MENU_SHOW_TRANSLATION = 8;
    private static final int MENU_SHARE_TEXT = 9;
    private static final int MENU_SHOW_DETAIL_MESSAGE = 10;
    private static final int MENU_SHARE_IMAGE = 11;

    /**
     * Cast to NewChatActivity by each ActionMode callback and by both menu builders. Some click
     * branches also cast it to MessengerActivityBase, GroupsActivity or
     * LoaderManager.LoaderCallbacks, and a failed cast inside onActionItemClicked lands in that
     * method's catch block.
     */
    public BaseActivity activity;
    /**
     * Read only by populateSingleSelectMenu, where the value 6 hides the message info item.
     */
    public int chatType;
    /**
     * Quoted in the confirmation text when a single received message is deleted.
     */
    public String chatTitle;
    /**
     * When true, the single-selection menu leaves out the play translated audio and recall items.
     */
    public boolean readOnly;
    /**
     * Static, so constructing any instance replaces the map seen through every instance.
     */
    public static HashMap cache;
    /**
     * A message path that contains this prefix is opened as a file directly. Any other path is
     * first resolved to a cache location through AppUtils or VivaAppManager.
     */
    public String externalStoragePath;

    public SelectionActionCallback(BaseActivity activity, String chatTitle,
                                   boolean isReadOnly)
    {
        // Read once at construction, so all later path checks compare against this snapshot.
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.activity = activity;
        this.chatTitle = chatTitle;
        readOnly = isReadOnly;
        cache = new HashMap();
    }

    /**
     * Fills the menu when the mode starts. Exactly one selected message gets
     * populateSingleSelectMenu, two or more get populateMultiSelectMenu, and none leaves the menu
     * empty. Returning true in every case lets the mode start; onPrepareActionMode finishes it
     * when the count is zero.
     */
    @Override
    public boolean onCreateActionMode(ActionMode adapter, Menu menu)
    {
        NewChatActivity context = (NewChatActivity) activity;
        MessageListAdapter chatMessageAdapter = context.messagesAdapter;

        int selectedCount = chatMessageAdapter.getSelectedCount();

        if (selectedCount >= 1)
        {
            if (selectedCount == 1)
                populateSingleSelectMenu(adapter, menu);
            else
                populateMultiSelectMenu(adapter, menu);
        }

        return true;
    }

    /**
     * Handles a tapped item. Most branches act on the first selected message and then call finish,
     * which runs onDestroyActionMode and clears the selection. Share text, share image and message
     * details return without finishing, so the selection stays. Delete finishes the mode from its
     * dialog's dismiss listener. An exception thrown inside any branch is caught at the end, after
     * which the mode is finished and true returned.
     */
    @Override
    public boolean onActionItemClicked(final ActionMode adapter, MenuItem item)
    {
        PreferenceManager.getDefaultSharedPreferences(activity);

        try
        {
            final NewChatActivity context = (NewChatActivity) activity;
            ContactInfo2 contact = context.contact;
            final MessageListAdapter chatMessageAdapter = context.messagesAdapter;

            // Takes the first key whose value is true. SparseBooleanArray keeps its keys in
            // ascending order, so this is the lowest selected position. For entries {3:false,
            // 7:true, 9:true} it is 7; with no true entry it stays 0.
            int selectedPos = 0;

            for (int i = 0; i < chatMessageAdapter.getSelectedPositions().size(); ++i)
                if (chatMessageAdapter.getSelectedPositions().valueAt(i))
                {
                    selectedPos = chatMessageAdapter.getSelectedPositions().keyAt(i);
                    break;
                }

            // Branches that act on one message use this one; with several selected, only the
            // lowest-positioned message is used.
            final ChatMessage message = chatMessageAdapter.getMessageAt(selectedPos);

            long messageId;
            ReplyDetails replyDetails;

            switch (item.getItemId())
            {
                case MENU_REPLY:
                    // Builds the reply header from the message type, the timestamp as serverMsgId,
                    // the sender and a preview whose form depends on the type. Types not listed in
                    // the switch below get no preview.
                    replyDetails = new ReplyDetails();
                    replyDetails.messageType = message.getType2();
                    replyDetails.serverMsgId = message.getTimestamp();

                    // Direction 0 takes the logged-in user's id as sender; any other direction
                    // takes the open contact's id. A null contact here throws into the outer
                    // catch.
                    if (message.getDirection() == 0)
                        replyDetails.senderId = UserSession.getUserId(activity);
                    else
                        replyDetails.senderId = contact.getId();

                    switch (replyDetails.messageType)
                    {
                        // For these three types the preview is a server URL for a thumbnail rather
                        // than text.
                        case 5:
                        case 16:
                        case 64:
                        {
                            QuadatroApplication app = (QuadatroApplication) activity.getApplicationContext();
                            String primaryDomain = app.getPrimaryDomain();
                            String filePath = message.getBody();
                            // The pattern is a character class holding one backslash, so the body
                            // is cut at its first backslash and element 0 is the file path. A body
                            // without a backslash is kept whole; for "a.mp4\x" the result is
                            // "a.mp4".
                            String fileName = filePath.split("[\\\\]")[0];
                            String thumbFilePath = AppUtils.replaceFileExtension(fileName, "jpg");

                            // Joins the primary domain with the terminal serial, the thumbnail
                            // name produced by replaceFileExtension with "jpg", the reply's
                            // senderId and the user's own id. Uri.encode escapes the name so that
                            // spaces or slashes in it do not break the query string.
                            String url = primaryDomain + "/?USERNAME=TLPHttpClient&" +
                                    "PASSWORD=YOUR_PASSWORD&COMMAND_ID=M&TERMINAL_SERIAL=" +
                                    UserSession.getSerial(activity) +
                                    "&REQUESTED=thumb-" + Uri.encode(thumbFilePath) +
                                    "&SENDER_ID=" + replyDetails.senderId + "&CLIENT_ID=" + UserSession.getUserId(activity);

                            replyDetails.messagePreview = url;

                            break;
                        }
                        case 2:
                        {
                            String bodyText = message.getBody();

                            // Text previews are capped at 100 characters: a 250-character body
                            // gives its first 100, a 40-character body is used whole, and a null
                            // or empty body leaves the preview unset.
                            if (!TextUtils.isEmpty(bodyText))
                                replyDetails.messagePreview = bodyText
                                        .substring(0, Math.min(100, bodyText.length()));

                            break;
                        }

                        case 7:
                        {
                            replyDetails.messagePreview = message.getBody();

                            break;
                        }

                        case 20:
                        {
                            String bodyText = message.getBody();
                            String locationDesc = AppUtils.extractMessagePreview(bodyText);
                            replyDetails.messagePreview = locationDesc;

                            break;
                        }
                    }

                    // The reply details are handed to the activity before the mode is finished.
                    // Finishing clears the selection but does not touch the ReplyDetails already
                    // built.
                    context.startReply(replyDetails);
                    adapter.finish();
                    return true;

                // Copies the bodies of all selected messages in ascending position order, one per
                // line. trim removes the trailing separator, along with any leading or trailing
                // whitespace of the whole text. Two messages "hi" and "ok" give "hi" and "ok" on
                // separate lines. copiedCount picks the singular or plural toast.
                case MENU_COPY_TEXT:
                    StringBuilder builder = new StringBuilder();
                    SparseBooleanArray selPositions = chatMessageAdapter.getSelectedPositions();
                    final int size = selPositions.size();

                    int copiedCount = 0;
                    for (int i = 0; i < size; ++i)
                        if (selPositions.valueAt(i)) {
                            copiedCount++;
                            builder.append(chatMessageAdapter.getMessageAt(selPositions.keyAt(i)).getBody())
                                    .append(System.getProperty("line.separator"));
                        }

                    NotificationHelper.copyToClipboard(activity, builder.toString().trim());

                    String copyMsg;
                    copyMsg = copiedCount == 1
                            ? activity.getString(R.string.messenger_messagecopied)
                            : activity.getString(R.string.messenger_messagescopied);

                    Toast.makeText(activity, copyMsg, Toast.LENGTH_SHORT).show();

                    adapter.finish();
                    return true;

                // Splits the selection into forwardable and blocked messages. It then opens the
                // forward picker, asks first, or only explains, depending on the split.
                case MENU_FORWARD_MESSAGE:
                {
                    int count = 0;
                    // Holds one slot per entry of the selection array, at the same index.
                    // Unselected or blocked entries keep the value 0, so the array can be longer
                    // than the number of messages forwarded.
                    final long[] ids = new long[chatMessageAdapter.getSelectedPositions().size()];
                    boolean f = false;

                    for (int i = 0; i < chatMessageAdapter.getSelectedPositions().size(); ++i)
                    {
                        if (chatMessageAdapter.getSelectedPositions().valueAt(i))
                        {
                            final int st = chatMessageAdapter.getSelectedPositions().keyAt(i);
                            final ChatMessage cm = chatMessageAdapter.getMessageAt(st);
                            int messageType = cm.getType2();
                            int version = cm.getVersion();
                            boolean cancelForward = false;

                            // A media message can be forwarded only when its version is 2 and a
                            // non-empty file is found for it. Non-media types are forwardable as
                            // they are.
                            if (AppUtils.isMediaType(messageType))
                            {
                                // media that is not downloaded yet can't be forwarded
                                if (cm.getVersion() != 2)
                                    cancelForward = true;
                                else
                                {
                                    String body = cm.getBody();
                                    String[] bodyParts = body.split("[\\\\]");
                                    // When the body contains a backslash, the part before it is
                                    // the path; otherwise the whole body is the path.
                                    String actualFilePath = bodyParts.length > 1 ? bodyParts[0] : body;
                                    File actualFile = null;

                                    // A path under external storage is opened directly. Any other
                                    // path is resolved through getCachedMediaFile, which may
                                    // return null.
                                    if (!actualFilePath.contains(externalStoragePath))
                                        actualFile = AppUtils.getCachedMediaFile(activity, actualFilePath, messageType);
                                    else
                                        actualFile = new File(actualFilePath);

                                    // The message is blocked when no file was resolved, the file
                                    // is absent, or it is zero bytes long. For example, a
                                    // zero-byte file at the resolved path is not forwarded.
                                    cancelForward = actualFile == null || !actualFile.exists() || actualFile.length() == 0;
                                }
                            }

                            // count tallies blocked messages; f records that at least one message
                            // can go.
                            if (cancelForward)
                                count ++;
                            else
                            {
                                ids[i] = cm.getMessageId();
                                f = true;
                            }
                        }
                    }

                    // Starts ForwardMultiSelectActivity for result with request code 137, passing
                    // the ids array under "_id". The runnable reaches the activity through
                    // getActivity, so it can still run from a dialog after the mode has been
                    // finished.
                    final Runnable forwardRunner = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent;

                            intent = new Intent(getActivity(SelectionActionCallback.this), ForwardMultiSelectActivity.class);

                            intent.putExtra("_id", ids);
                            getActivity(SelectionActionCallback.this).startActivityForResult(intent, 137);
                        }
                    };

                    AlertDialog.Builder alertBuilder;

                    // The value is 0 when nothing was blocked, 1 when some were blocked but at
                    // least one can go, and 2 when every selected message was blocked. With three
                    // selected and one media file missing, count is 1 and f is true, so option 1
                    // asks before forwarding the other two.
                    int selOption = count != 0 ? (f ? 1 : 2) : 0;

                    switch (selOption)
                    {
                        case 0:
                                forwardRunner.run();
                            break;

                        case 1:
                            alertBuilder = new AlertDialog.Builder(activity);
                            alertBuilder.setMessage(R.string.msg_cannot_forward_some_messages);

                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface v, int k) {
                                    forwardRunner.run();
                                }
                            };

                            alertBuilder.setPositiveButton(R.string.ok, listener);
                            alertBuilder.setNegativeButton(R.string.cancel, null);
                            alertBuilder.show();
                            break;
                        case 2:
                            alertBuilder = new AlertDialog.Builder(activity);
                            // When nothing can be forwarded, the dialog only informs the user. It
                            // uses the singular text when exactly one message was blocked.
                            alertBuilder.setMessage(count == 1 ? R.string.msg_cannot_forward_message : R.string.msg_cannot_forward_messages);
                            alertBuilder.setPositiveButton(R.string.ok, null);
                            alertBuilder.show();
                            break;
                    }

                    // The mode ends right away in all three cases; neither the dialogs nor the
                    // runnable depend on it.
                    adapter.finish();
                    return true;
                }

                // Asks for confirmation and can offer to delete local media files too. The
                // deletion itself happens in the positive button listener.
                case MENU_DELETE_MESSAGE:
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                    alertBuilder.setNegativeButton(activity.getString(android.R.string.no), null);
                    alertBuilder.setCancelable(true);

                    // Here message is the only selected one, so its direction picks the wording: a
                    // received message names the chat title in quotes, a sent one uses the plain
                    // text.
                    if (chatMessageAdapter.getSelectedCount() == 1)
                    {
                        if (message.getDirection() == 1)
                            alertBuilder.setMessage(activity.getString(R.string.messenger_deletemessagefrom)
                                    + " \" " + chatTitle + "\" ?");
                        else
                            alertBuilder.setMessage(R.string.messenger_deletemessage);
                    }
                    else
                        alertBuilder.setMessage(String.format(activity.getString(R.string.messenger_deletemessages),
                                String.valueOf(chatMessageAdapter.getSelectedCount())));

                    // Runs for yes, no, back press and outside touch alike, so the mode finishes
                    // however the dialog closes.
                    alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            adapter.finish();
                        }
                    });

                    final AppCompatCheckBox checkBoxDelete;

                    // The checkbox view is added only when hasLocalMedia finds a selected media
                    // message whose file exists. Otherwise checkBoxDelete is null, and every file
                    // deletion that depends on the box is skipped.
                    if (hasLocalMedia(activity, chatMessageAdapter, true))
                    {
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        View contentView = inflater.inflate(R.layout.dialog_chat_delete_messages, null);
                        checkBoxDelete = (AppCompatCheckBox) contentView.findViewById(R.id.chkDelete);

                        final TextView txtNote = (TextView) contentView.findViewById(R.id.txtNote);

                        checkBoxDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            // null means not yet computed. The scan runs on the first check, and
                            // its result is reused for later toggles in this dialog.
                            public Boolean checked = null;
                            public int selectedCount = 0;

                            @Override
                            public void onCheckedChanged(CompoundButton v, boolean k) {
                                if (k) {
                                    if (checked == null) {
                                        SparseBooleanArray selectedIndices = chatMessageAdapter.getSelectedPositions();
                                        for (int i = 0; i < selectedIndices.size(); ++i) {
                                            if (selectedIndices.valueAt(i)) {
                                                int pos = selectedIndices.keyAt(i);
                                                ChatMessage cm = chatMessageAdapter.getMessageAt(pos);
                                                int messageType = cm.getType2();
                                                ++selectedCount;

                                                if (AppUtils.isMediaType(messageType)) {
                                                    int chatDirection = cm.getDirection();

                                                    if (messageType != 42
                                                            || chatDirection == 1) {
                                                        String body = cm.getBody();
                                                        // The note applies when countMediaItems reports more
                                                        // than one item for the body and the cached file
                                                        // exists. Type 42 messages sent by the user are
                                                        // excluded by the condition above.
                                                        boolean cancelForward = AppUtils.countMediaItems(getActivity(SelectionActionCallback.this), body, messageType, true) > 1;

                                                        if (cancelForward && AppUtils.getCachedMediaFile(getActivity(SelectionActionCallback.this), body, messageType).exists()) {
                                                            checked = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // When no matching message is found, the cached answer
                                        // becomes false so the scan is not repeated.
                                        if (checked == null)
                                            checked = false;
                                    }

                                    // Checking the box shows the note only when the scan found a
                                    // match; unchecking always hides it.
                                    if (checked)
                                        txtNote.setVisibility(View.VISIBLE);
                                } else
                                    txtNote.setVisibility(View.GONE);
                            }
                        });

                        alertBuilder.setView(contentView);
                    } else
                        checkBoxDelete = null;

                    // Runs on Yes. For each selected message it cancels a running transfer, stops
                    // audio, removes cached and local files as the rules below allow, and deletes
                    // the row through VivaAppManager. Afterwards it points the conversation at its
                    // newest remaining message and initialises the loader.
                    DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface v, int k) {
                            // delete selection
                            SparseBooleanArray selIndices = chatMessageAdapter.getSelectedPositions();

                            // Overwritten by every selected message, so the conversation update
                            // after the loop uses the conversation of the last one visited.
                            long convId0 = 0;
                            boolean wasLoading = false;

                            for (int i = 0; i < selIndices.size(); ++i) {
                                if (selIndices.valueAt(i)) {
                                    int st = selIndices.keyAt(i);
                                    ChatMessage m = chatMessageAdapter.getMessageAt(st);

                                    long id = m.getMessageId();
                                    int version = m.getVersion();
                                    convId0 = m.getConversationId();
                                    int chatDirection = m.getDirection();
                                    int messageType = m.getType2();
                                    String actualFilePath = m.getBody();
                                    String localPath = m.getAuthor();

                                    // cancel a running transfer
                                    if (version == 4) {
                                        // Direction 0 cancels an upload; any other direction
                                        // cancels a download. The static maps are keyed by message
                                        // id, and a missing entry means there is nothing to
                                        // cancel.
                                        if (chatDirection == 0) {
                                            if (FileUploadTask.activeTasks.containsKey(id))
                                                FileUploadTask.activeTasks.get(id).cancelUpload(true);

                                        } else {
                                            if (FileDownloadTask.runningTasks.containsKey(id))
                                                FileDownloadTask.runningTasks.get(id).cancelTransfer(true);
                                        }
                                    }

                                    if (AppUtils.isMediaType(messageType))
                                    {
                                        // audio
                                        if (messageType == 46
                                                || messageType == 6) {
                                            // This local adapter shadows the ActionMode parameter
                                            // only inside this block; it is asked to stop playback
                                            // for this message id.
                                            MessageListAdapter adapter = ((NewChatActivity) getActivity(SelectionActionCallback.this)).messagesAdapter;
                                            if (adapter != null)
                                                adapter.stopAudioIfPlaying(id);
                                        }

                                        // image or video: its cached files are deleted only
                                        // when countMessages reports exactly one message for
                                        // this path.
                                        boolean remove = (messageType == 5 || messageType == 16)
                                                && AppUtils.countMessages(getActivity(SelectionActionCallback.this), actualFilePath, messageType) == 1;
                                        if (remove) {
                                            // The image cache file is deleted only when remove is
                                            // true and the file exists.
                                            File tempFileImage = AppUtils.getImageFileForCache(getActivity(SelectionActionCallback.this), actualFilePath, messageType);
                                            if (tempFileImage != null && tempFileImage.exists())
                                                tempFileImage.delete();
                                        }

                                        // For direction 0, type 16 with a non-empty author value
                                        // is treated as a local file path. The cached media is
                                        // deleted if remove is true, the local file is deleted if
                                        // present, and the id is removed from pendingConversions.
                                        if (chatDirection == 0) {
                                            if (messageType == 16 && !TextUtils.isEmpty(localPath)) {
                                                // When this message is the one MessengerMainActivity
                                                // is converting, the flag makes the code after the
                                                // loop clear convertingMessageId and call
                                                // processPendingMedia.
                                                if (id == MessengerMainActivity.convertingMessageId)
                                                    wasLoading = true;
                                                File thumb = AppUtils.getCachedMediaFile(getActivity(SelectionActionCallback.this), actualFilePath, messageType);
                                                if (thumb.exists() && remove)
                                                    thumb.delete();

                                                File localFile = new File(localPath);
                                                if (localFile.exists())
                                                    localFile.delete();

                                                MessengerMainActivity.pendingConversions.remove(Long.valueOf(id));
                                            } else {
                                                // Other sent media lose their cached file only when
                                                // the delete-files box exists and is checked, and
                                                // type 42 always keeps its file. A successfully
                                                // deleted type 16 or 5 file is passed to
                                                // notifyMediaScanner.
                                                if (checkBoxDelete != null && checkBoxDelete.isChecked()) {
                                                    if (messageType == 42) {
                                                        // sent documents are kept
                                                    } else {
                                                        File cacheFile = AppUtils.getCachedMediaFile(getActivity(SelectionActionCallback.this), actualFilePath, messageType);
                                                        if (cacheFile.exists()) {
                                                            boolean result = cacheFile.delete();

                                                            if (result && (messageType == 16 || messageType == 5))
                                                                AppUtils.notifyMediaScanner(getActivity(SelectionActionCallback.this), cacheFile);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Received media lose their cached file only when the
                                            // box is checked and the version is 2. A failed delete
                                            // skips the scanner call.
                                            if (checkBoxDelete != null && checkBoxDelete.isChecked() && version == 2
                                                    && (messageType != 42 || chatDirection == 1)) {
                                                File cacheFile = AppUtils.getCachedMediaFile(getActivity(SelectionActionCallback.this), actualFilePath, messageType);
                                                if (cacheFile.exists()) {
                                                    boolean result = cacheFile.delete();

                                                    if (result && (messageType == 16 || messageType == 5))
                                                        AppUtils.notifyMediaScanner(getActivity(SelectionActionCallback.this), cacheFile);
                                                }
                                            }
                                        }
                                    }

                                    // Every selected message, media or not, is removed by passing
                                    // its message id to deleteConversation.
                                    VivaAppManager sm = VivaAppManager.getInstance(getActivity(SelectionActionCallback.this));
                                    sm.deleteConversation(id);
                                }
                            }

                            // Clears convertingMessageId before calling processPendingMedia, and
                            // does so only when a deleted message was the one being converted.
                            if (wasLoading) {
                                MessengerMainActivity.convertingMessageId = 0;
                                AppUtils.processPendingMedia(getActivity(SelectionActionCallback.this));
                            }

                            // Reads the remaining chat rows of that conversation, newest id first,
                            // to find the latest one.
                            Uri uri = ChatsContentProvider.CONTENT_URI;
                            Cursor c = getActivity(SelectionActionCallback.this).getContentResolver().query(uri, new String[]{
                                    "_id"}, "account_id = ?", new String[]{String.valueOf(convId0)}, "_id DESC");

                            // update 'ConversationsContentProvider' message_id to the last message
                            long messageId = -1;
                            if (c != null) {
                                if (c.moveToFirst())
                                    messageId = c.getLong(0);

                                c.close();
                            }

                            // With no rows left, or a null cursor, messageId stays -1 and the
                            // conversation row is left untouched.
                            if (messageId > -1) {
                                ContentValues values = new ContentValues();
                                values.put("message_id", messageId);
                                getActivity(SelectionActionCallback.this).getContentResolver().update(ConversationsContentProvider.contentUri, values, "account_id = ?", new String[]{String.valueOf(convId0)});
                            }

                            adapter.finish();
                            // Initialises loader 0 with the activity as its callbacks; the
                            // activity must implement LoaderManager.LoaderCallbacks or the cast
                            // throws.
                            LoaderManager.getInstance(getActivity(SelectionActionCallback.this)).initLoader(0, null,
                                    (LoaderManager.LoaderCallbacks) getActivity(SelectionActionCallback.this));
                        }
                    };

                    alertBuilder.setPositiveButton(activity.getString(R.string.yes), deleteListener);

                    alertBuilder.show();

                    return true;

                case MENU_RESEND_MESSAGE:
                    // Loader 0 is initialised first. showItemDetails then goes to
                    // MessengerActivityBase, or to GroupsActivity for any other activity through a
                    // cast.
                    LoaderManager.getInstance(activity).initLoader(0, null, (LoaderManager.LoaderCallbacks) activity);

                    if (activity instanceof MessengerActivityBase)
                        ((MessengerActivityBase) activity).showItemDetails(message);
                    else
                        ((GroupsActivity) activity).showItemDetails(message);

                    adapter.finish();
                    return true;

                case MENU_CANCEL_TRANSFER:
                    // Cancels by message id through the same static maps that delete uses:
                    // direction 0 looks among uploads, any other direction among downloads.
                    messageId = message.getMessageId();
                    long contactId = message.getConversationId();
                    int direction = message.getDirection();

                    if (direction == 0) {
                        if (FileUploadTask.activeTasks.containsKey(messageId))
                            FileUploadTask.activeTasks.get(messageId).cancelUpload(true);
                    } else {
                        if (FileDownloadTask.runningTasks.containsKey(messageId))
                            FileDownloadTask.runningTasks.get(messageId).cancelTransfer(true);
                    }

                    adapter.finish();
                    return true;

                case MENU_PLAY_TRANSLATED_AUDIO:
                    final String messageBody = message.getBody();
                    // The body is the task's only parameter. Speech is fetched off the main thread
                    // and played later in onPostExecute, while the mode is finished at once.
                    new TranslatedVoiceTask().execute(new String[]{messageBody});
                    adapter.finish();
                    return true;

                // Sends a recall command for the first selected message and clears its local
                // media. Its chat row is then rewritten in place as a recall notice rather than
                // deleted.
                case MENU_RECALL_MESSAGE:
                {
                    // send the recall request
                    String credential = Encryptor.getInstance().decrypt(UserSession.getEncryptedCredential(activity));
                    String serial = UserSession.getSerial(activity);
                    PositionCounter counter = new PositionCounter();
                    // fillCounter sets up the counter whose count becomes the first argument of
                    // encodeFrame.
                    NotificationHelper.fillCounter(activity, counter);
                    ArrayList messageIds = new ArrayList<>();
                    ArrayList timestamps = new ArrayList<>();
                    long recallId = message.getMessageId();
                    long timestamp = message.getTimestamp();
                    messageIds.add(Long.valueOf(recallId));
                    timestamps.add(Long.valueOf(timestamp));
                    String accountKey = UserSession.getAccountKey(activity);
                    try
                    {
                        // The account key is sent as the Encoder output of its UTF-8 bytes. If
                        // encoding throws, the raw key is sent unchanged.
                        accountKey = Encoder.encode(accountKey.getBytes("UTF-8"));
                    }
                    catch (Throwable t)
                    {
                    }
                    // The request carries one-element lists holding the message id and its
                    // timestamp, plus the conversation id and the user's identifiers.
                    FrameMessage recallFrame = new ListRecord(accountKey, credential, serial,
                            UserSession.getUserId(activity), message.getConversationId(), messageIds, timestamps);
                    // -1 is sent whenever the device state cannot be read.
                    int deviceState = -1;
                    try
                    {
                        deviceState = NotificationHelper.getDeviceState(activity);
                    }
                    catch (Exception ex)
                    {
                    }
                    String payload = recallFrame.encodeFrame(counter.getCount(), true, deviceState);

                    // Sent with -1L and 341 parsed from a string. The activity must be a
                    // MessengerActivityBase or a GroupsActivity, or the cast throws.
                    if (activity instanceof MessengerActivityBase)
                        ((MessengerActivityBase) activity).sendCommand(payload, -1L, Integer.parseInt("341"));
                    else
                        ((GroupsActivity) activity).sendCommand(payload, -1L, Integer.parseInt("341"));

                    // remove the local media of the recalled message
                    int type = message.getType2();
                    String body = message.getBody();
                    String localPath = message.getAuthor();
                    message.getVersion();
                    message.getDirection();
                    boolean wasLoading;

                    // Playback of a recalled audio message is stopped first. For types 5 and 16,
                    // the cached image is kept when other messages still use it.
                    if (AppUtils.isMediaType(type))
                    {
                        if (type == 46 || type == 6)
                        {
                            if (activity instanceof MessengerActivityBase)
                            {
                                MessengerAdapter chatAdapter = ((MessengerActivityBase) activity).getMessagesAdapter();
                                if (chatAdapter != null)
                                    chatAdapter.stopPlayback(recallId);
                            }
                            else
                            {
                                MessengerAdapter groupAdapter = ((GroupsActivity) activity).messagesAdapter;
                                if (groupAdapter != null)
                                    groupAdapter.stopPlayback(recallId);
                            }
                        }

                        // Starts true for types 5 and 16. It turns false only when the cached
                        // image exists and countMessages reports a count other than 1, for example
                        // 2; a missing cache image leaves it true.
                        boolean removeCache = type == 5 || type == 16;

                        if (removeCache)
                        {
                            File cacheImage = AppUtils.getImageFileForCache(activity, body, type);
                            if (cacheImage != null && cacheImage.exists())
                            {
                                removeCache = AppUtils.countMessages(activity, body, type) == 1;

                                if (removeCache)
                                    cacheImage.delete();
                            }
                        }

                        // Type 16 with a local path is fully removed only when the cache check
                        // allowed it. The cached media, the local file and the pending conversion
                        // entry all go, and the flag is set when this id is the one being
                        // converted.
                        if (removeCache && type == 16 && !TextUtils.isEmpty(localPath))
                        {
                            wasLoading = recallId == MessengerMainActivity.convertingMessageId;
                            File mediaFile = AppUtils.getCachedMediaFile(activity, body, type);
                            if (mediaFile.exists())
                                mediaFile.delete();

                            File localFile = new File(localPath);
                            if (localFile.exists())
                                localFile.delete();

                            MessengerMainActivity.pendingConversions.remove(Long.valueOf(recallId));
                        }
                        else
                        {
                            // This branch also takes types 5 and 16 whose cache image is shared,
                            // or which have no local path. Any type except 42 loses its cached
                            // file here, and the scanner is told only for types 16 and 5 after a
                            // successful delete.
                            if (type != 42)
                            {
                                File mediaFile = AppUtils.getCachedMediaFile(activity, body, type);
                                if (mediaFile.exists() && mediaFile.delete() && (type == 16 || type == 5))
                                    AppUtils.notifyMediaScanner(activity, mediaFile);
                            }

                            wasLoading = false;
                        }
                    }
                    else
                        wasLoading = false;

                    // The row is kept and rewritten, matched by _id: message_status becomes 7,
                    // media_status 0, message_type 2, and the text becomes the outgoing recall
                    // string.
                    ContentValues values = new ContentValues();
                    values.put("message_status", Integer.valueOf(7));
                    values.put("media_status", Integer.valueOf(0));
                    values.put("message_type", Integer.valueOf(2));
                    values.put("message", activity.getString(R.string.recall_msg_outgoing));
                    activity.getContentResolver().update(ChatsContentProvider.CONTENT_URI, values, "_id=" + recallId, null);

                    if (wasLoading)
                    {
                        MessengerMainActivity.convertingMessageId = 0L;
                        AppUtils.processPendingMedia(activity);
                    }

                    adapter.finish();
                    // Initialises loader 0 with the activity as its callbacks, the same as after a
                    // delete.
                    LoaderManager.getInstance(activity).initLoader(0, null, (LoaderManager.LoaderCallbacks) activity);
                    return true;
                }

                // Shows the value returned by getSender in a dialog; a non-empty value of this
                // same field is what adds this item. The title reads translation for direction 0
                // and source text otherwise.
                case MENU_SHOW_TRANSLATION:
                    AlertDialog.Builder alertBuilder2 = new AlertDialog.Builder(activity);
                    alertBuilder2.setMessage(message.getSender());
                    alertBuilder2.setTitle(message.getDirection() == 0
                            ? activity.getString(R.string.messenger_translationtext)
                            : activity.getString(R.string.messenger_sourcetext));
                    alertBuilder2.setPositiveButton(R.string.ok, null);
                    alertBuilder2.show();
                    adapter.finish();
                    return true;

                // Opens the system chooser with the body as plain text; the mode stays open.
                case MENU_SHARE_TEXT:
                {
                    String body = message.getBody();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                    activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.title_share_text)));
                    return true;
                }

                // Opens MessageDetailsActivity with the message id. DirectChat is set to true only
                // when the activity is a MessengerActivityBase, and the mode stays open.
                case MENU_SHOW_DETAIL_MESSAGE:
                {
                    Intent detailsIntent = new Intent(activity, MessageDetailsActivity.class);
                    detailsIntent.putExtra("_id", message.getMessageId());

                    if (activity instanceof MessengerActivityBase)
                        detailsIntent.putExtra("DirectChat", true);

                    activity.startActivity(detailsIntent);
                    return true;
                }

                // Shares the file behind a media message. The path is the body up to its first
                // backslash, resolved through getPathForType when it is not under external
                // storage; an IOException keeps the unresolved name. If no file exists, nothing is
                // shown and the mode stays open.
                case MENU_SHARE_IMAGE:
                {
                    String filePath = message.getBody();
                    String fileName = filePath.split("[\\\\]")[0];
                    if (!fileName.contains(externalStoragePath))
                    {
                        try
                        {
                            fileName = VivaAppManager.getInstance(activity).getPathForType(fileName, message.getType2());
                        }
                        catch (IOException ioe)
                        {
                        }
                    }
                    File file = new File(fileName);
                    if (file.exists())
                    {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);

                        // Picks the MIME type from the message type: 5 is image, 42 application,
                        // 46 and 6 audio, and 16 video.
                        switch (message.getType2())
                        {
                            case 5:
                                shareIntent.setType("image/*");
                                break;
                            case 42:
                                shareIntent.setType("application/*");
                                break;
                            case 46:
                                shareIntent.setType("audio/*");
                                break;
                            case 6:
                                shareIntent.setType("audio/*");
                                break;
                            case 16:
                                shareIntent.setType("video/*");
                                break;
                        }

                        // Below API 24 only a file Uri goes out. From 24 on, the stream and the
                        // data are the Uri from getFileUriDefault with a read grant. Types outside
                        // the switch get no MIME type.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        } else {
                            Uri uri = AppUtils.getFileUriDefault(file);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            switch (message.getType2())
                            {
                                case 5:
                                    shareIntent.setDataAndType(uri, "image/*");
                                    break;
                                case 42:
                                    shareIntent.setDataAndType(uri, "application/*");
                                    break;
                                case 46:
                                    shareIntent.setDataAndType(uri, "audio/*");
                                    break;
                                case 6:
                                    shareIntent.setDataAndType(uri, "audio/*");
                                    break;
                                case 16:
                                    shareIntent.setDataAndType(uri, "video/*");
                                    break;
                            }
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.title_share_image)));
                    }
                    return true;
                }
            }
        }
        catch (Exception e)
        {
        }

        // Reached after a caught exception, or for an item id that has no case; the mode is
        // finished either way.
        adapter.finish();
        return true;
    }

    /**
     * Runs again whenever the mode is invalidated. It sets the title to the count followed by a
     * space, for example "3 ". It then finishes the mode at zero or otherwise rebuilds the menu
     * for one or several selected messages.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode adapter, Menu menu)
    {
        NewChatActivity context = (NewChatActivity) activity;
        MessageListAdapter chatMessageAdapter = context.messagesAdapter;
        int selectedCount = chatMessageAdapter.getSelectedCount();
        String selectedItemCount = selectedCount + " ";
        adapter.setTitle(selectedItemCount);

        if (selectedCount == 0)
        {
            adapter.finish();
        }
        else if (selectedCount == 1)
        {
            populateSingleSelectMenu(adapter, menu);
        }
        else
        {
            populateMultiSelectMenu(adapter, menu);
        }

        return true;
    }

    /**
     * Drops the activity's actionMode reference and clears the selection. Then every row is
     * rebound, so none is drawn as selected.
     */
    @Override
    public void onDestroyActionMode(ActionMode adapter)
    {
        NewChatActivity context = (NewChatActivity) activity;
        context.actionMode = null;

        MessageListAdapter chatMessageAdapter = context.messagesAdapter;
        chatMessageAdapter.clearSelection();
        chatMessageAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the menu for two or more selected messages. Copy and forward depend on every selected
     * message; delete is always offered.
     */
    public final void populateMultiSelectMenu(ActionMode adapter, Menu menu)
    {
        NewChatActivity context = (NewChatActivity) activity;
        RecyclerView recyclerView = context.recyclerView;
        MessageListAdapter chatMessageAdapter = context.messagesAdapter;
        int count = chatMessageAdapter.getSelectedCount();

        if (count < 2)
            return;

        ArrayList<Integer> selectPositions = new ArrayList<>();// active item positions
        boolean hasTextOnly = true; // means all messages are text
        boolean hasMediaMessage = false;
        boolean isDeleted = false;

        for (int i = 0; i < chatMessageAdapter.getSelectedPositions().size(); ++i)
            if (chatMessageAdapter.getSelectedPositions().valueAt(i))
            {
                int st = chatMessageAdapter.getSelectedPositions().keyAt(i);
                selectPositions.add(st);

                ChatMessage m = chatMessageAdapter.getMessageAt(st);
                // hasTextOnly stays true only while every selected message is type 2.
                // hasMediaMessage is set by any message with delivery state 7, whatever its type.
                hasTextOnly = hasTextOnly && m.getType2() == 2;
                hasMediaMessage = hasMediaMessage || m.getDeliveryState() == 7;

                if (AppUtils.isMediaType(m.getType2()))
                {
                    // isDeleted is set by any selected media message whose version is not 2.
                    isDeleted = isDeleted || m.getVersion() != 2;
                }
            }

        // Recounted from true entries only, so fewer than two live selections build no menu and
        // leave the old one as it is.
        count = selectPositions.size();

        if (count < 2)
            return;

        //Clear menu items
        clearMenuItems(menu);

        //If there are selections show the appropriate menu
        if (hasTextOnly && !hasMediaMessage)
        {
            // For example, three text messages, none in state 7, get copy, forward and delete.
            // Adding one media message of version 1 drops both copy and forward.
            MenuItem menuItem = menu.add(Menu.NONE, MENU_COPY_TEXT, 1, R.string.menu_copy);
            menuItem.setIcon(R.drawable.ic_content_copy_dark);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (!hasMediaMessage && !isDeleted)
        {
            MenuItem menuItem = menu.add(Menu.NONE, MENU_FORWARD_MESSAGE, 2, R.string.menu_forward);
            menuItem.setIcon(R.drawable.ic_social_forward_dark);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Delete is added unconditionally.
        MenuItem menuItem = menu.add(Menu.NONE, MENU_DELETE_MESSAGE, 3, R.string.menu_delete);
        menuItem.setIcon(R.drawable.ic_content_discard_dark);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Builds the menu for exactly one selected message, item by item, from its type, direction,
     * delivery state, version and sender value. The order argument of menu.add sets the display
     * position, not the id.
     */
    public final void populateSingleSelectMenu(ActionMode adapter, Menu menu)
    {
        NewChatActivity context = (NewChatActivity) activity;
        RecyclerView recyclerView = context.recyclerView;
        MessageListAdapter chatMessageAdapter = context.messagesAdapter;
        int count = chatMessageAdapter.getSelectedCount();

        if (count != 1)
            return;

        // When the count says one but no entry is true, position stays -1 and the menu is left as
        // it was.
        int position = -1;

        for (int i = 0; i < chatMessageAdapter.getSelectedPositions().size(); ++i)
            if (chatMessageAdapter.getSelectedPositions().valueAt(i))
            {
                position = chatMessageAdapter.getSelectedPositions().keyAt(i);
                break;
            }

        if (position == -1)
            return;

        ChatMessage message = chatMessageAdapter.getMessageAt(position);

        int messageType = message.getType2();
        int direction = message.getDirection();
        int state = message.getDeliveryState();
        int version = message.getVersion();
        String senderId = message.getSender();
        String body = message.getBody();
        // The flags are named by these values: state 0 pending, 6 failed, 7 recalled, and
        // direction 0 sent.
        boolean pendingMessage = (state == 0);
        boolean failedmessage = (state == 6);
        boolean recalledMessage = (state == 7);
        boolean sentMessage = (direction == 0);
        MenuItem menuItem;

        //Clear menu items
        clearMenuItems(menu);

        //Set appropriate menu items
        if (messageType == 2 && !recalledMessage)
        {
            //Copy menu item
            menuItem = menu.add(Menu.NONE, MENU_COPY_TEXT, 1, R.string.menu_copy);
            menuItem.setIcon(R.drawable.ic_content_copy_dark);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menuItem = menu.add(Menu.NONE, MENU_SHARE_TEXT, 9, R.string.menu_share);
            menuItem.setIcon(R.drawable.ic_social_share_dark);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            // The translation item appears only when the sender value is non-empty. Its label
            // reads translation for a sent message and source for a received one.
            if (!TextUtils.isEmpty(senderId))
            {
                menuItem = menu.add(Menu.NONE, MENU_SHOW_TRANSLATION, 8,
                        sentMessage ? R.string.menu_viewtranslation : R.string.menu_viewtsource);
                menuItem.setIcon(R.drawable.ic_av_play_dark);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (!readOnly)
            {
                //Play audio menu item
                menuItem = menu.add(Menu.NONE, MENU_PLAY_TRANSLATED_AUDIO, 6, R.string.menu_play);
                menuItem.setIcon(R.drawable.ic_av_play_dark);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }

        //Reply menu item
        if (!recalledMessage && !(sentMessage && (pendingMessage || failedmessage)))
        {
            // Reply is hidden for recalled messages and for sent messages that are pending or
            // failed. A received message in state 6 still gets reply.
            menuItem = menu.add(Menu.NONE, MENU_REPLY, 0, R.string.menu_reply);
            menuItem.setIcon(R.drawable.ic_action_chat_reply);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        //Delete menu item
        menuItem = menu.add(Menu.NONE, MENU_DELETE_MESSAGE, 3, R.string.menu_delete);
        // Delete is added for every single selection.
        menuItem.setIcon(R.drawable.ic_content_discard_dark);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Resend is offered only in state 6.
        if (failedmessage)
        {
            //Re-send menu item
            menuItem = menu.add(Menu.NONE, MENU_RESEND_MESSAGE, 4, R.string.menu_resend);
            menuItem.setIcon(R.drawable.ic_av_replay_dark);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        // Version 4 adds a cancel item whose label depends on direction: uploading for sent
        // messages, downloading otherwise.
        if (version == 4)
        {
            int messageTextRes = direction == 0
                    ? R.string.menu_canceluploading
                    : R.string.menu_canceldownloading;

            menuItem = menu.add(Menu.NONE, MENU_CANCEL_TRANSFER, 5, messageTextRes);
            menuItem.setIcon(R.drawable.ic_content_discard_dark);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if ((!AppUtils.isMediaType(messageType) || version == 2) && !recalledMessage)
        {
            // Forward is offered for non-media messages of any version and for media only at
            // version 2, never for recalled ones. For example, an image at version 4 gets cancel
            // but not forward.
            menuItem = menu.add(Menu.NONE, MENU_FORWARD_MESSAGE, 2, R.string.menu_forward);
            menuItem.setIcon(R.drawable.ic_social_forward_dark);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (sentMessage && !readOnly && !recalledMessage)
        {
            // Recall is offered only for sent, non-recalled messages when the chat is not
            // read-only.
            menuItem = menu.add(Menu.NONE, MENU_RECALL_MESSAGE, 7, R.string.menu_recall);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Share is offered for these five types when their file can be found. Unless the body is
        // under external storage, it is resolved through getPathForType before the backslash
        // split.
        if (messageType == 16 ||
                messageType == 6 ||
                messageType == 46 ||
                messageType == 5 ||
                messageType == 42)
        {
            try
            {
                if (!body.contains(externalStoragePath))
                {
                    try
                    {
                        body = VivaAppManager.getInstance(activity).getPathForType(body, messageType);
                    }
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                    }
                }
                String fileName = body.split("[\\\\]")[0];
                File actualFile = new File(fileName);
                // A received file also needs version 2; a sent file only needs to exist on disk.
                if ((sentMessage || version == 2) && actualFile.exists())
                {
                    menuItem = menu.add(Menu.NONE, MENU_SHARE_IMAGE, 9, R.string.menu_share);
                    menuItem.setIcon(R.drawable.ic_social_share_dark);
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Info needs a message that is not pending, failed or recalled, that is either in a
        // GroupsActivity or sent by the user, and a chatType other than 6.
        if (!pendingMessage && !failedmessage && !recalledMessage &&
                (activity instanceof GroupsActivity || direction == 0)
                && chatType != 6)
        {
            menuItem = menu.add(Menu.NONE, MENU_SHOW_DETAIL_MESSAGE, 10, R.string.menu_info);
            menuItem.setIcon(R.drawable.ic_action_about_dark);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    /**
     * Called by both menu builders before they add items. removeItem ignores ids that are not
     * currently in the menu.
     */
    public final void clearMenuItems(Menu menu)
    {
        //Clear menu items to avoid having duplicates
        menu.removeItem(MENU_REPLY);
        menu.removeItem(MENU_COPY_TEXT);
        menu.removeItem(MENU_FORWARD_MESSAGE);
        menu.removeItem(MENU_DELETE_MESSAGE);
        menu.removeItem(MENU_RESEND_MESSAGE);
        menu.removeItem(MENU_CANCEL_TRANSFER);
        menu.removeItem(MENU_PLAY_TRANSLATED_AUDIO);
        menu.removeItem(MENU_RECALL_MESSAGE);
        menu.removeItem(MENU_SHOW_TRANSLATION);
        menu.removeItem(MENU_SHARE_TEXT);
        menu.removeItem(MENU_SHOW_DETAIL_MESSAGE);
        menu.removeItem(MENU_SHARE_IMAGE);
    }

    /**
     * Static accessor that the anonymous listeners and the inner task use to reach a callback's
     * activity.
     */
    public static BaseActivity getActivity(SelectionActionCallback root)
    {
        return root.activity;
    }

    /**
     * Returns true as soon as one selected media message has a file on disk, and false otherwise.
     * Some sent messages are skipped without a check: with allowRedelivery, those whose version is
     * not 2; type 42; and type 16 with a non-empty author value. Skipped messages, and those whose
     * lookup throws, do not count.
     */
    public static boolean hasLocalMedia(Context context, MessageListAdapter chatMessageAdapter, boolean allowRedelivery)
    {
        SparseBooleanArray selectedIndices = chatMessageAdapter.getSelectedPositions();

        for (int i = 0; i < selectedIndices.size();++i)
        {
            if (selectedIndices.valueAt(i))
            {
                int pos = selectedIndices.keyAt(i);
                ChatMessage cm = chatMessageAdapter.getMessageAt(pos);
                int messageType = cm.getType2();

                String checkFileName = cm.getAuthor();
                String fileName = cm.getBody();
                int chatDirection = cm.getDirection();
                int outMessageVersion = cm.getVersion();

                if (AppUtils.isMediaType(messageType))
                {
                    boolean forwardMediaFile = messageType == 42;
                    boolean sendMedialFile = messageType == 16;
                    boolean cancelForward = true;

                    try
                    {
                        if (chatDirection == 0 && allowRedelivery &&
                                outMessageVersion != 2)
                        {
                            // nothing to check for this message
                        }
                        else if (chatDirection == 0 && forwardMediaFile)
                        {
                            // nothing to check for this message
                        }
                        else if (chatDirection == 0 && sendMedialFile &&
                            !TextUtils.isEmpty(checkFileName))
                        {
                            // nothing to check for this message
                        }
                        else
                        {
                            // The body is reduced to its file name and mapped by type to a full
                            // path. An empty result or a missing file means no local media for
                            // this message.
                            fileName = AppUtils.getFileNameFromPath(fileName);
                            String mediaFileName = VivaAppManager.getInstance(context).
                                    getPathForType(fileName, messageType);
                            cancelForward = TextUtils.isEmpty(mediaFileName) || (mediaFileName != null
                                    && !new File(mediaFileName).exists());
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // For example, with two selected images, the first unresolvable and the second
                    // found on disk, the method returns true at the second.
                    if (!cancelForward)
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Fetches synthesized speech for a text and plays it. onPreExecute shows a progress dialog,
     * doInBackground calls fetchTranslatedAudio, and onPostExecute passes the file, or null, to
     * playAudio.
     */
    public class TranslatedVoiceTask extends AsyncTask
    {
        /**
         * Created in onPreExecute and dismissed in playAudio, both on the main thread.
         */
        public ProgressDialog progressDialog;

        /**
         * Runs on the worker thread and needs the activity to be a MessengerActivityBase. It uses
         * the messenger service's translator, creating it through ensureTranslator when absent. It
         * returns the speech file, or null when the language is not listed or anything throws.
         */
        public File fetchTranslatedAudio(String... sourceText)
        {
            BackgroundMessengerService messengerService = ((MessengerActivityBase) getActivity(SelectionActionCallback.this)).getMessengerService();
            TranslationService translationService = messengerService.translator;

            if (translationService == null)
            {
                messengerService.ensureTranslator();
                translationService = messengerService.translator;
            }

            try
            {
                String detectedLanguageCode = translationService.detectLanguage(sourceText[0]);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity(SelectionActionCallback.this));
                // The allowed codes are kept as one preference string separated by semicolons; a
                // missing preference gives an empty list, so nothing matches. For example,
                // "en;fr;de" with a detected "fr" is supported.
                String[] languagesLocales = TextUtils.split(prefs.getString("google_languages_symbols", ""), ";");

                // check if language supports -> play audio
                boolean supportedLanguage = false;

                for (String language : languagesLocales)
                {
                    if (TextUtils.equals(detectedLanguageCode, language))
                    {
                        supportedLanguage = true;
                        break;
                    }
                }

                // An empty detected code is refused even if the list contains an empty entry.
                if (!TextUtils.isEmpty(detectedLanguageCode) && supportedLanguage)
                {
                    // The synthesized audio goes to copyToTempFile with the prefix
                    // "convertedFile", the suffix ".dat" and the app's private "filez" directory.
                    return AppUtils.copyToTempFile(translationService.synthesizeSpeech(sourceText[0], detectedLanguageCode), "convertedFile", ".dat", getActivity(SelectionActionCallback.this).getDir("filez", Context.MODE_PRIVATE));
                }
            }
            catch (Exception ex)
            {
                String errMsg = ex.getMessage();
            }

            return null;
        }

        /**
         * Runs on the main thread and plays the file once through MediaPlayer. A null file shows
         * the unsupported-language toast instead.
         */
        public void playAudio(final File audioFile)
        {
            // Dismissed before anything else, so the dialog closes on success, failure and null
            // alike.
            progressDialog.dismiss();
            if (audioFile != null)
            {
                MediaPlayer player = null;
                FileInputStream openedStream = null;
                try
                {
                    final FileInputStream audioFileStream = new FileInputStream(audioFile);
                    openedStream = audioFileStream;
                    final MediaPlayer mediaPlayer = new MediaPlayer();
                    player = mediaPlayer;

                    // On completion the player is released, the file stream is closed and the
                    // file deleted.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            mp.release();

                            try
                            {
                                audioFileStream.close();
                            }
                            catch (IOException ioe)
                            {
                            }
                            audioFile.delete();
                        }
                    });

                    // prepare runs synchronously on the main thread, and start follows right after
                    // it.
                    mediaPlayer.setDataSource(audioFileStream.getFD());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // After a failure, playback never completed, so the player, the stream and the
                    // file are released and deleted here instead.
                    if (player != null) player.release();
                    AppUtils.closeQuietly(openedStream);
                    audioFile.delete();
                }
            }
            else
            {
                Toast.makeText(getActivity(SelectionActionCallback.this), getActivity(SelectionActionCallback.this).getString(R.string.messenger_languagenotsupported), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            // AsyncTask is raw here, so the String[] passed to execute arrives as params itself
            // and the cast succeeds.
            return fetchTranslatedAudio((String[])params);
        }

        @Override
        public void onPostExecute(Object result)
        {
            playAudio((File)result);
        }

        @Override
        public void onPreExecute()
        {
            // Indeterminate and not cancelable, so the user waits until playAudio dismisses it.
            progressDialog = ProgressDialog.show(getActivity(SelectionActionCallback.this), null, getActivity(SelectionActionCallback.this).getString(R.string.messenger_gettingvoice), true, false);
        }
    }
}
