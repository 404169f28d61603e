/*
 * Drives the contextual action bar for selected chat messages in either a direct-chat host (a
 * MessengerActivityBase that is not a GroupsActivity) or a GroupsActivity. Every callback first
 * resolves the host's ListView, then reads the checked positions and the ChatMessage at each. The
 * menu is rebuilt from scratch on each create or prepare, by a single-selection or a
 * multi-selection builder. onActionItemClicked hands the item to the host first and then runs the
 * chosen action: copy, forward, local or remote delete, recall, resend, cancel transfer, speech
 * playback, share, details or favorite. The static messageStates map is shared by all instances
 * and reset by each constructor.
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
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import androidx.appcompat.view.ActionMode;
import app.base.BaseActivity;
import app.net2.FrameMessage;
import app.protocol.message.ListRecord;
import translate.TranslationService;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ClipboardUtils;
import com.quadatro.viva.globaltools.Encoder;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.PositionCounter;
import com.quadatro.viva.globaltools.TextUtilsHelper;
import com.quadatro.viva.model.ReplyDetails;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.services.BackgroundMessengerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Any host that is not a direct-chat MessengerActivityBase is cast to GroupsActivity, so the host
 * must be one of those two kinds or these casts throw ClassCastException.
 */
public class MessageActionModeCallback implements ActionMode.Callback {

    /**
     * Activity that owns the list and the action mode; also used as the Context for dialogs,
     * content resolver calls, loaders and preferences.
     */
    public BaseActivity host;
    /**
     * Shown inside the confirmation text when a single message with direction 1 is deleted.
     */
    public String contactName;
    /**
     * Only set in onCreateActionMode for a group host, so a direct-chat host keeps the default 0;
     * a value of 6 hides the details item.
     */
    public int chatType;
    /**
     * Absolute root of external storage; a message body that contains it is treated as a direct
     * file path, otherwise the path is resolved or looked up in the media cache first.
     */
    public String externalStorageRoot;
    /**
     * When true, the play item (id 6) and the recall item (id 7) are left out of the
     * single-selection menu.
     */
    public boolean readOnly;

    /**
     * Static raw map from a boxed long id to an int state, shared across instances; each new
     * callback replaces it with an empty map.
     */
    public static HashMap messageStates;

    /**
     * Reads the external storage root once here, so a later change in that path is not seen by
     * this instance.
     */
    public MessageActionModeCallback(BaseActivity host, String contactName, boolean readOnly) {
        this.externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.host = host;
        this.contactName = contactName;
        this.readOnly = readOnly;
        messageStates = new HashMap();
    }

    /**
     * Runs each time the mode is invalidated: updates the title to the checked count and rebuilds
     * the menu for that count.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        ListView listView;
        if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity))
            listView = ((MessengerActivityBase)host).getListView();
        else
            listView = ((GroupsActivity)host).listView;

        // With no rows checked there is nothing to act on, so the mode ends instead of showing an
        // empty bar.
        int checkedCount = getCheckedCount(listView);
        mode.setTitle(checkedCount + " ");
        // Example: 1 checked row gives the title "1 " and the single-selection menu; 3 rows give
        // "3 " and the multi-selection menu.
        switch (checkedCount) {
            case 0: {
                mode.finish();
                break;
            }
            case 1: {
                buildSingleSelectMenu(mode, menu);
                break;
            }
            default: {
                buildMultiSelectMenu(mode, menu);
                break;
            }
        }
        return true;
    }

    /**
     * Also records the group chat type, because onPrepareActionMode never sets chatType.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        ListView listView;
        if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity))
            listView = ((MessengerActivityBase)host).getListView();
        else {
            listView = ((GroupsActivity)host).listView;
            chatType = ((GroupsActivity)host).getChatType();
        }
        int checkedCount = getCheckedCount(listView);
        // Returns true even with nothing checked so the mode is still created; the next prepare
        // call will then finish it.
        if (checkedCount < 1) return true;
        if (checkedCount == 1)
            buildSingleSelectMenu(mode, menu);
        else
            buildMultiSelectMenu(mode, menu);
        return true;
    }

    /**
     * Counts only positions currently checked, whereas getCheckedItemPositions may also keep
     * entries whose value is false.
     */
    public static int getCheckedCount(ListView list) {
        return list.getCheckedItemCount();
    }

    /**
     * Builds the menu for two or more checked rows by scanning every checked message and narrowing
     * which actions may apply to all of them.
     */
    private void buildMultiSelectMenu(ActionMode mode, Menu menu) {
        ListView listView;
        if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity))
            listView = ((MessengerActivityBase)host).getListView();
        else
            listView = ((GroupsActivity)host).listView;

        // Guards against being reached with fewer than two checked rows, since the
        // single-selection rules differ.
        if (getCheckedCount(listView) < 2) return;

        ArrayList selected = new ArrayList();
        // canCopy starts true and turns false on the first message whose type is not 2; the other
        // flags start false and turn true on the first match.
        boolean canDelete = false, canCopy = true, canRecall = false, hasSystem = false;
        // The sparse array may contain false entries for rows that were unchecked, so each entry's
        // value is tested before its key, the list position, is used.
        for (int i = 0; i < listView.getCheckedItemPositions().size(); i++)
            if (listView.getCheckedItemPositions().valueAt(i)) {
                int mapKey = listView.getCheckedItemPositions().keyAt(i);
                selected.add(mapKey);
                ChatMessage msg = (ChatMessage)listView.getItemAtPosition(mapKey);

                // Copy stays possible only while every selected message has type 2, the only type
                // the single menu also offers copy for.
                if (canCopy)
                    if (msg.getType2() != 2) canCopy = false;
                // A delivery state of 7 is what the single menu treats as deleted; one such
                // message in the selection suppresses copy and forward.
                if (!canDelete)
                    if (msg.getDeliveryState() == 7) canDelete = true;
                // Media that is not yet available cannot be forwarded
                if (AppUtils.isMediaType(msg.getType2())) {
                    // A media message whose version is not 2 counts here as not yet available,
                    // which removes forward for the whole selection.
                    if (!hasSystem && msg.getVersion() != 2) hasSystem = true;
                }
                // One system message in the selection removes both copy and forward.
                if(AppUtils.isSystemMessage((msg)))
                    canRecall = true;
            }
        // Counts only the true entries found above, which can be fewer than the sparse array's
        // size.
        if (selected.size() < 2) return;

        // Removes ids 0 to 12 so items from an earlier build are not left behind or added twice.
        clearMenu(menu);

        // Example: two type 2 messages, both state other than 7, neither a system message, give
        // copy, forward and delete.
        if (canCopy && !canDelete && !canRecall)
            menu.add(0, 1, 1, R.string.menu_copy).setIcon(R.drawable.ic_content_copy_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Example: one text message plus one media message with version 1 sets hasSystem, so
        // forward is left out and only copy is checked further.
        if (!canDelete && !hasSystem && !canRecall)
            menu.add(0, 2, 2, R.string.menu_forward).setIcon(R.drawable.ic_social_forward_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Delete (id 3) is always offered for a multi-selection.
        menu.add(0, 3, 3, R.string.menu_delete).setIcon(R.drawable.ic_content_discard_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Builds the menu for exactly one checked row, choosing items from the message's type,
     * direction, delivery state and version.
     */
    private void buildSingleSelectMenu(ActionMode mode, Menu menu) {
        ListView listView;
        if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity))
            listView = ((MessengerActivityBase)host).getListView();
        else
            listView = ((GroupsActivity)host).listView;

        if (getCheckedCount(listView) != 1) return;

        // Stays -1 if the sparse array has no true entry, in which case no menu is built.
        int mapPosition = -1;
        for (int i = 0; i < listView.getCheckedItemPositions().size(); i++)
            if (listView.getCheckedItemPositions().valueAt(i)) {
                mapPosition = listView.getCheckedItemPositions().keyAt(i);
                break;
            }
        if (mapPosition == -1) return;

        ChatMessage msg = (ChatMessage)listView.getItemAtPosition(mapPosition);

        int type = msg.getType2();
        int direction = msg.getDirection();
        int deliveryState = msg.getDeliveryState();
        int version = msg.getVersion();
        String translation = msg.getTranslation();
        String body = msg.getBody();

        boolean canForward;
        // Delivery state 0 is treated as sending, 6 as translated and 7 as deleted; direction 0 is
        // treated as incoming.
        boolean sending = deliveryState == 0;
        boolean translated = deliveryState == 6;
        boolean deleted = deliveryState == 7;
        boolean incoming = direction == 0;

        clearMenu(menu);

        // An error-code type gets only the delete item, and no other rule below is applied.
        if (AppUtils.isErrorCode(type)) {
            menu.add(0, 3, 3, R.string.menu_delete).setIcon(R.drawable.ic_content_discard_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return;
        }

        // Type 2 messages that are not deleted get copy (id 1) and share-as-text (id 9).
        if (type == 2 && !deleted) {
            menu.add(0, 1, 1, R.string.menu_copy).setIcon(R.drawable.ic_content_copy_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 9, 9, R.string.menu_share).setIcon(R.drawable.ic_social_share_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            // The translation item reads "view translation" for direction 0 and "view source"
            // otherwise.
            if (!TextUtils.isEmpty(translation)) {
                menu.add(0, 8, 8, incoming ? R.string.menu_viewtranslation : R.string.menu_viewtsource)
                        .setIcon(R.drawable.ic_av_play_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            // Play (id 6) sends the body through SpeechPlaybackTask, so it is only offered for
            // type 2.
            if(!readOnly)
                menu.add(0, 6, 6, R.string.menu_play).setIcon(R.drawable.ic_av_play_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // Example: direction 1 with state 0 shows reply; direction 0 with state 6 hides it; any
        // message with state 7 hides it.
        if (!deleted && (!incoming || !(sending || translated))) {
            menu.add(0, 0, 0, R.string.menu_reply).setIcon(R.drawable.ic_action_chat_reply).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.add(0, 3, 3, R.string.menu_delete).setIcon(R.drawable.ic_content_discard_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // A non-media message can be forwarded, and a media message only when its version is 2; a
        // deleted message never can.
        canForward = (!AppUtils.isMediaType(type) || version == 2) && !deleted;

        // A view count of 1 marks the message as a favorite, so the star item shows the unstar
        // icon.
        int star = (msg.getViewCount() == 1)?R.drawable.unstar_white:R.drawable.star_white;
        menu.add(0, 12, 12, R.string.favorite_message).setIcon(star).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Resend (id 4) is only offered for the translated delivery state 6.
        if (translated)
            menu.add(0, 4, 4, R.string.menu_resend).setIcon(R.drawable.ic_av_replay_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Version 4 offers cancel (id 5); the label says uploading for direction 0 and downloading
        // otherwise, which matches the task maps case 5 cancels.
        if (version == 4)
            menu.add(0, 5, 5, incoming ? R.string.menu_canceluploading : R.string.menu_canceldownloading)
                    .setIcon(R.drawable.ic_content_discard_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // Forward (id 2) follows canForward computed above.
        if (canForward)
            menu.add(0, 2, 2, R.string.menu_forward).setIcon(R.drawable.ic_social_forward_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Recall (id 7) needs direction 0, a writable chat and a message not already deleted.
        if (incoming && !readOnly && !deleted)
            menu.add(0, 7, 7, R.string.menu_recall).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // Types 16, 6, 46, 5 and 42 are the media types that case 11 maps to a MIME type when
        // sharing the file.
        if (type == 16 || type == 6 || type == 46 || type == 5 || type == 42) {
            try {
                // A body without the storage root is resolved to a full path; if resolving throws,
                // the original body is kept and the existence check below decides.
                if (!body.contains(externalStorageRoot)) {
                    try {
                        body = VivaAppManager.getInstance(host).resolveMediaPath(body, type);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The body can hold extra fields after a backslash, so only the text before the
                // first one is used as the file path; share-file (id 11) also needs direction 0 or
                // version 2.
                if ((incoming || version == 2) && new File(body.split("[\\\\]")[0]).exists()) {
                    menu.add(0, 11, 9, R.string.menu_share).setIcon(R.drawable.ic_social_share_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Details (id 10) is hidden for sending, translated or deleted messages and when chatType
        // is 6; in a direct chat it also needs direction 0.
        if (!sending && !translated && !deleted && ((host instanceof GroupsActivity) || direction == 0) && chatType != 6)
                menu.add(0, 10, 10, R.string.menu_info).setIcon(R.drawable.ic_action_about_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Removes every id from 0 to 12 that the two builders can add; removing an absent id leaves
     * the menu unchanged.
     */
    private void clearMenu(Menu menu) {
        menu.removeItem(0);
        menu.removeItem(1);
        menu.removeItem(2);
        menu.removeItem(3);
        menu.removeItem(4);
        menu.removeItem(5);
        menu.removeItem(6);
        menu.removeItem(7);
        menu.removeItem(8);
        menu.removeItem(9);
        menu.removeItem(10);
        menu.removeItem(11);
        menu.removeItem(12);
    }

    /**
     * Lets the host reset its selection state, clears the list's checked positions and refreshes
     * the adapter so selected rows are drawn normally again.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The direct-chat host is given the ending mode through addMessage and its selected
        // message is cleared with removeMessage(null).
        if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity)) {
            ((MessengerActivityBase)host).addMessage(mode);
            ((MessengerActivityBase)host).removeMessage(null);
            ((MessengerActivityBase)host).getListView().clearChoices();
            ((MessengerActivityBase)host).getConversationState().notifyDataSetChanged();
        } else {
            ((GroupsActivity)host).onActionModeDestroyed(mode);
            ((GroupsActivity)host).selectedMessage = null;
            ((GroupsActivity)host).listView.clearChoices();
            ((GroupsActivity)host).messagesAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The host's own handler runs first for every item; the switch below then runs this class's
     * action for the same item id.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        PreferenceManager.getDefaultSharedPreferences(host);
        if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity))
            ((MessengerActivityBase)host).handleMenuItem(mode, item);
        else
            ((GroupsActivity)host).handleActionItem(mode, item);

        // Any exception thrown inside a case is caught and ignored, and control falls through to
        // mode.finish() at the end.
        try {
            ListView list;
            if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity))
                list = ((MessengerActivityBase)host).getListView();
            else
                list = ((GroupsActivity)host).listView;
            // Starts at 0, so if no true entry is found the message at position 0 is used as mi.
            int mapPosition = 0;
            for (int i = 0; i < list.getCheckedItemPositions().size(); i++) {
                if (list.getCheckedItemPositions().valueAt(i)) {
                    mapPosition = list.getCheckedItemPositions().keyAt(i);
                    break;
                }
            }
            ChatMessage mi = (ChatMessage) list.getItemAtPosition(mapPosition);
            final ActionMode actionMode = mode;
            String plainText;
            // Group hosts render message bodies with formatting, so copy and share-as-text convert
            // them to plain text; direct-chat bodies are used as stored.
            final boolean isMessenger = host instanceof MessengerActivityBase && !(host instanceof GroupsActivity);
            final BaseActivity context = host;

            final long[] selectedItems;

            // Respond to clicks on the actions in the CAB
            switch (item.getItemId()) {
                // Reply uses the first checked message only; the reply preview is built by replyTo
                // and handed to the host.
                case 0: {
                    MessageActionModeCallback.replyTo(host, mi);
                    actionMode.finish();
                    return true;
                }

                // Copies the bodies of all checked rows in list order, one per line.
                case 1:
                    SparseBooleanArray sb = list.getCheckedItemPositions();
                    StringBuilder stringBuilder = new StringBuilder();

                    for (int i = 0; i < sb.size(); i++) {
                        if (sb.valueAt(i)) {
                            int k = sb.keyAt(i);
                            plainText = ((ChatMessage) list.getItemAtPosition(k)).getBody();
                            if (!isMessenger)
                                stringBuilder.append(TextUtilsHelper.toPlainText(context, new SpannableStringBuilder(plainText)).toString());
                            else
                                stringBuilder.append(plainText);
                            // The line separator after each body is removed from the last one by
                            // trim() before copying.
                            stringBuilder.append(System.getProperty("line.separator"));
                        }
                    }
                    ClipboardUtils.copyText(context, stringBuilder.toString().trim());

                    // The singular toast is chosen when exactly one row is checked.
                    Toast.makeText(context, getCheckedCount(list)==1?context.getString(R.string.messenger_messagecopied):context.getString(R.string.messenger_messagescopied), Toast.LENGTH_SHORT).show();

                    actionMode.finish();
                    return true;

                // Forward collects the ids of checked messages that can be forwarded and counts
                // those that cannot.
                case 2:
                    boolean hasValidMedia = false;
                    int invalidCount = 0;

                    // The array has one slot per sparse-array entry and is filled at the same
                    // index i, so slots for skipped or false entries keep 0.
                    selectedItems = new long[list.getCheckedItemPositions().size()];

                    for (int i = 0; i < list.getCheckedItemPositions().size(); i++) {
                        if (list.getCheckedItemPositions().valueAt(i)) {
                            int k = list.getCheckedItemPositions().keyAt(i);
                            ChatMessage msg = ((ChatMessage)list.getItemAtPosition(k));
                            boolean isInvalid = false;
                            int type = msg.getType2();
                            msg.getVersion();
                            // Non-media messages are always counted as valid for forwarding.
                            if (AppUtils.isMediaType(type)) {
                                if (msg.getVersion() != 2) {
                                    isInvalid = true;
                                } else {
                                    String body = msg.getBody();
                                    // The part before the first backslash is the media path, as in
                                    // the single-selection menu.
                                    String[] mediaLabels = body.split("[\\\\]");
                                    File mediaFile;
                                    if (mediaLabels.length > 1) body = mediaLabels[0];
                                    if (!body.contains(externalStorageRoot))
                                        mediaFile = AppUtils.getCachedMediaFile(host, body, type);
                                    else
                                        mediaFile = new File(body);
                                    // Media is invalid when the file cannot be located, is
                                    // missing, or has zero length.
                                    isInvalid = mediaFile == null || !mediaFile.exists() || mediaFile.length() == 0;
                                }
                            }
                            if (isInvalid) {
                                invalidCount++;
                            } else {
                                hasValidMedia = true;
                                // Stores the server-side message id that
                                // ForwardMultiSelectActivity receives in its "_id" extra.
                                selectedItems[i] = msg.getMessageId();
                            }
                        }
                    }

                    // The forward screen is started with request code 137, so the host's
                    // onActivityResult receives its result under that code.
                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, ForwardMultiSelectActivity.class);
                            intent.putExtra("_id", selectedItems);
                            context.startActivityForResult(intent, 137);
                        }
                    };

                    // Example: three checked messages with one invalid gives invalidCount 1 and
                    // hasValidMedia true, so result is 1 and the user is asked to forward the
                    // rest; all invalid gives 2; none invalid gives 0.
                    int result = invalidCount == 0?0:(hasValidMedia?1:2);

                    // Result 2 only shows an explanation, singular or plural by invalidCount, and
                    // forwards nothing.
                    if (result != 0) {
                        if (result != 1) {
                            if (result == 2) {
                                AlertDialog.Builder b = new AlertDialog.Builder(context);

                                if (invalidCount == 1)
                                    b.setMessage(R.string.msg_cannot_forward_message);
                                else
                                    b.setMessage(R.string.msg_cannot_forward_messages);
                                b.setPositiveButton(R.string.ok, null);
                                b.show();
                            }
                        } else {
                            // Result 1 forwards the valid messages only when OK is pressed; cancel
                            // drops the forward.
                            AlertDialog.Builder b = new AlertDialog.Builder(context);
                            b.setMessage(R.string.msg_cannot_forward_some_messages);
                            b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    r.run();
                                }
                            });
                            b.setNegativeButton(R.string.cancel, null);
                            b.show();
                        }
                    } else
                        r.run();

                    // The mode ends right after the dialog is shown; the Runnable already holds
                    // the id array, so the later OK press still forwards the captured selection.
                    actionMode.finish();
                    return true;

                // Delete builds a confirmation dialog whose buttons depend on whether "delete for
                // everyone" is allowed for the whole selection.
                case 3:
                  final AlertDialog.Builder builder = new AlertDialog.Builder(context);

                  mi.getDirection();
                  mi.getDeliveryState();
                  final SparseBooleanArray checked = list.getCheckedItemPositions();

                  // "Delete for everyone" is offered only in a direct chat, when the first checked
                  // message is not a system message, and when no checked message has direction 1
                  // or delivery state 7.
                  boolean canDeleteAll = false;
                  // Check to add "delete for everyone" button
                  if (!(host instanceof GroupsActivity) && !AppUtils.isSystemMessage(mi)) {
                      canDeleteAll = true;

                      for (int i = 0; i < checked.size(); i++) {
                          if (checked.valueAt(i)) {
                              ChatMessage msg = ((ChatMessage) list.getItemAtPosition(checked.keyAt(i)));
                              int mType = msg.getDirection();
                              int state = msg.getDeliveryState();
                              if (mType == 1 || state == 7) {
                                  canDeleteAll = false;
                                  break;
                              }
                          }
                      }
                  }

                  // Final copy so the anonymous listeners below can read the decision.
                  final boolean canDeleteForAll = canDeleteAll;
                  if (canDeleteForAll) {
                        // Sends one remote delete request per checked message, then rewrites each
                        // local row into a recall placeholder.
                        builder.setPositiveButton(R.string.msg_delete_for_everyone,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    SparseBooleanArray checkedItems = list.getCheckedItemPositions();
                                    for (int i = 0; i < checkedItems.size(); i++) {
                                        if (checkedItems.valueAt(i)) {
                                            int mapKey = checkedItems.keyAt(i);
                                            final ChatMessage msg = (ChatMessage)list.getItemAtPosition(mapKey);
                                            // A position with no item is skipped instead of
                                            // stopping the loop.
                                            if (msg == null) continue;

                                            String sessionKey;
                                            try {
                                                // The session secret is encrypted for the request;
                                                // an InvalidInputException is rethrown as a
                                                // RuntimeException, which nothing in this listener
                                                // catches.
                                                sessionKey = Encryptor.getInstance().encrypt(UserSession.getSessionSecret(host));
                                            } catch (InvalidInputException e) {
                                                throw new RuntimeException(e);
                                            }
                                            // The terminal serial, position counter and encoded
                                            // email are gathered for the request header in the
                                            // same order as the recall case.
                                            String terminalId = UserSession.getTerminalSerial(host);
                                            PositionCounter positionCounter = new PositionCounter();
                                            ClipboardUtils.loadCounter(host, positionCounter);

                                            ArrayList<Object> serverIdList = new ArrayList<>();
                                            ArrayList<Object> timestampList = new ArrayList<>();

                                            long msgId = msg.getMessageId();
                                            long msgTimestamp = msg.getTimestamp();

                                            serverIdList.add(msgId);
                                            timestampList.add(msgTimestamp);

                                            String email = UserSession.getEmail(host);
                                            try {
                                                // If encoding fails, the raw email string is sent
                                                // instead.
                                                email = Encoder.encode(email.getBytes("UTF-8"));
                                            } catch (Throwable th) {
                                            }

                                            // The record carries one-element lists: the message id
                                            // and its timestamp.
                                            FrameMessage record = new ListRecord(
                                                    email,
                                                    sessionKey,
                                                    terminalId,
                                                    UserSession.getClientId(host),
                                                    msg.getAccountId(),
                                                    serverIdList,
                                                    timestampList
                                            );

                                            // A failing time-to-live lookup falls back to -1
                                            // rather than aborting the request.
                                            int ttl;
                                            try {
                                                ttl = ClipboardUtils.getTimeToLive(host);
                                            } catch(Exception exc) {
                                                ttl = -1;
                                            }

                                            // The frame is numbered with the counter value loaded
                                            // above before it is sent to the host.
                                            String request = record.encodeFrame(positionCounter.getValueAsInt(), true, ttl);
                                            if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity))
                                                ((MessengerActivityBase)host).sendRequest(request, -1L, Integer.parseInt("341"));
                                            else
                                                ((GroupsActivity)host).sendRequest(request, -1L, Integer.parseInt("341"));

                                            // After the request is sent, local media tied to the
                                            // message is cleaned up before the row is rewritten.
                                            int type = msg.getType2();
                                            String filePath = msg.getBody();
                                            String thumbnailPath = msg.getThumbnailPath();
                                            msg.getVersion();
                                            msg.getDirection();
                                            boolean deleteMedia = false;
                                            boolean isMedia = AppUtils.isMediaType(type);

                                            if (isMedia) {
                                                // Types 46 and 6 may be playing in the adapter, so
                                                // playback for this message id is stopped before its
                                                // file goes away.
                                                if (type == 46 || type == 6) {
                                                    if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity)) {
                                                        MessengerAdapter cnv = ((MessengerActivityBase)host).getConversationState();
                                                        if (cnv != null) cnv.stopPlayback(msgId);
                                                    } else {
                                                        MessengerAdapter gca = ((GroupsActivity)host).messagesAdapter;
                                                        if (gca != null) gca.stopPlayback(msgId);
                                                    }

                                                }
                                                // isMedia is reused: from here it is true only for
                                                // types 5 and 16, and after the count check only
                                                // when exactly one message references the file.
                                                isMedia = type == 5 || type == 16;
                                                if (isMedia) {
                                                    File file = AppUtils.getCachedMediaFile(host, filePath, type);
                                                    if (file != null && file.exists()) {
                                                        // The cached file is deleted only when countMessages
                                                        // returns 1, i.e. when it is referenced by this
                                                        // message alone.
                                                        isMedia = AppUtils.countMessages(host, filePath, type) == 1;
                                                        if (isMedia) {
                                                            file.delete();
                                                        }
                                                    }
                                                }
                                                // Remove thumbnail
                                                if (isMedia && type == 16 && !TextUtils.isEmpty(thumbnailPath)) {
                                                    // If this video is the one being converted, its
                                                    // processing is stopped after the row update below.
                                                    deleteMedia = msgId == MessengerMainActivity.convertingMessageId;

                                                    File imageFile = AppUtils.getCachedMediaFile(host, filePath, type);
                                                    if (imageFile.exists()) imageFile.delete();

                                                    File thumbFile = new File(thumbnailPath);
                                                    if (thumbFile.exists()) thumbFile.delete();

                                                    // Drops any queued conversion for this message id.
                                                    MessengerMainActivity.pendingConversions.remove(msgId);
                                                } else {
                                                    // Reached whenever isMedia ended false; for example
                                                    // a type 6 voice message has its cached file deleted
                                                    // here, while type 42 files are always kept.
                                                    if (type != 42) {
                                                        File file = AppUtils.getCachedMediaFile(host, filePath, type);
                                                        if (file.exists() && file.delete()) {
                                                            if (type == 16 || type == 5) AppUtils.notifyMediaScanner(host, file);
                                                        }
                                                    }
                                                }
                                            }

                                            // The row becomes a type 2 message in state 7 whose
                                            // body is the outgoing recall text, so later menus
                                            // treat it as a deleted text message.
                                            ContentValues values = new ContentValues();
                                            values.put("message_status", 7);
                                            values.put("media_status", 0);
                                            values.put("message_type", 2);
                                            values.put("message", host.getString(R.string.recall_msg_outgoing));
                                            host.getContentResolver().update(ChatsContentProvider.CONTENT_URI, values,
                                                    "_id=" + msgId, null);

                                            // Resetting convertingMessageId to 0 before stopping
                                            // processing keeps other code from treating this
                                            // message as still converting.
                                            if (deleteMedia) {
                                                MessengerMainActivity.convertingMessageId = 0L;
                                                AppUtils.stopMediaProcessing(host);
                                            }

                                        }
                                    }
                                    // Reloads loader 0 so the list shows the rewritten rows; the
                                    // host must implement LoaderManager.LoaderCallbacks.
                                    actionMode.finish();
                                    LoaderManager.getInstance(host).restartLoader(0, null, (LoaderManager.LoaderCallbacks) host);
                                }
                            });
                  }

                  // With three buttons, "no" moves to the neutral slot so the negative slot can
                  // hold "delete for me".
                  if (canDeleteForAll)
                      builder.setNeutralButton(host.getString(android.R.string.no), null);
                  else
                      builder.setNegativeButton(host.getString(android.R.string.no), null);

                  builder.setCancelable(true);

                  // The text names the contact only for a single message with direction 1; several
                  // messages get the count, e.g. 4 checked rows fill "4" into the format string.
                  if (getCheckedCount(list) == 1) {
                        if (mi.getDirection() == 1)
                            builder.setMessage(host.getString(R.string.messenger_deletemessagefrom)+" \" "+contactName+"\" ?");
                        else
                            builder.setMessage(R.string.messenger_deletemessage);
                  } else
                        builder.setMessage(String.format(host.getString(R.string.messenger_deletemessages), String.valueOf(getCheckedCount(list))));

                  final AppCompatCheckBox chkDelete;

                  // Every way the dialog closes, button or cancel, ends the action mode.
                  builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                      @Override
                      public void onDismiss(DialogInterface dialog) {
                          actionMode.finish();
                      }
                  });
                  // Add custom layout
                  if (AppUtils.hasDownloadableSelection(host, list, true)) {
                        // The custom view adds a checkbox that, when ticked, also deletes
                        // downloaded files in deleteSelected; chkDelete is null when no such view
                        // is added.
                        View dialogView = LayoutInflater.from(host).inflate(R.layout.dialog_chat_delete_messages, null);

                        final AppCompatCheckBox chk = chkDelete = dialogView.findViewById(R.id.chkDelete);
                        final TextView txtNote = dialogView.findViewById(R.id.txtNote);

                        // The listener shows a note when the checkbox is ticked and at least one
                        // selected file is also used elsewhere.
                        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            // Null means not yet computed; the scan runs on the first tick and its
                            // result is reused on later ticks.
                            public Boolean containsMedia = null;
                            public int ii = 0;

                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                if (isChecked) {
                                    // Scans the checked messages once, looking for a media file
                                    // that more than one message refers to and that is present in
                                    // the cache.
                                    if (containsMedia == null) {
                                        SparseBooleanArray checkedItems = list.getCheckedItemPositions();
                                        for(int i = 0; i < checkedItems.size(); i++) {
                                            if (checkedItems.valueAt(i)) {
                                                int k = checkedItems.keyAt(i);
                                                final ChatMessage msg = (ChatMessage)list.getItemAtPosition(k);
                                                int type = msg.getType2();
                                                ii++;
                                                if(!AppUtils.isMediaType(type)) continue;
                                                int direction = msg.getDirection();
                                                // A type 42 file is considered only for direction 1,
                                                // matching the type 42 rule deleteSelected applies.
                                                if (type == 42 && direction != 1) continue;
                                                String filePath = msg.getBody();
                                                // More than one referencing item means deleting the
                                                // file affects other messages, which is what the
                                                // note warns about.
                                                boolean isShared = AppUtils.countMediaItems(host, filePath, type, true) > 1;
                                                if (isShared && AppUtils.getCachedMediaFile(host, filePath, type).exists()) {
                                                    containsMedia = true;
                                                    break;
                                                }
                                            }
                                        }
                                        // No shared file found, so later ticks skip the scan and
                                        // keep the note hidden.
                                        if (containsMedia == null) containsMedia = false;
                                    }
                                    if (containsMedia) txtNote.setVisibility(View.VISIBLE);
                                } else txtNote.setVisibility(View.GONE);
                            }
                        });
                        builder.setView(dialogView);
                  } else chkDelete = null;
                  // "Delete for me" goes in the negative slot when "delete for everyone" holds the
                  // positive one, otherwise in the positive slot.
                  if (canDeleteForAll) {
                      builder.setNegativeButton(R.string.msg_delete_for_me, new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              deleteSelected(list, chkDelete, actionMode);
                          }
                      });
                  } else {
                      builder.setPositiveButton(R.string.msg_delete_for_me, new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              deleteSelected(list, chkDelete, actionMode);
                          }
                      });
                  }

                  builder.show();
                  return true;

                // Restarts loader 0 before the host resends the message.
                case 4:
                    LoaderManager.getInstance(host).restartLoader(0, null, (LoaderManager.LoaderCallbacks) host);

                    if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity))
                        ((MessengerActivityBase)host).resendMessage(mi);
                    else
                        ((GroupsActivity)host).resendMessage(mi);

                    actionMode.finish();
                    return true;

                // Cancels a running transfer for the message: the upload task for direction 0,
                // otherwise the download task, both keyed by message id.
                case 5:
                    long serverId = mi.getMessageId();
                    mi.getAccountId();

                    // A missing task entry means nothing is running, so nothing is cancelled.
                    if (mi.getDirection() == 0) {
                        if (FileUploadTask.activeTasks.containsKey(serverId))
                            FileUploadTask.activeTasks.get(serverId).cancel(true);
                    } else {
                        if (FileDownloadTask.runningTasks.containsKey(serverId))
                            FileDownloadTask.runningTasks.get(serverId).cancel(true);
                    }

                    actionMode.finish();
                    return true;

                // Reads the message body aloud through SpeechPlaybackTask; the mode ends while the
                // task keeps running.
                case 6:
                    new SpeechPlaybackTask().execute(new String[]{mi.getBody()});
                    actionMode.finish();
                    return true;

                // Recall builds and sends the same request as "delete for everyone" for the first
                // checked message only; an encryption failure here is caught by the outer catch.
                case 7:
                    String sessionKey = Encryptor.getInstance().encrypt(UserSession.getSessionSecret(host));
                    String terminalId = UserSession.getTerminalSerial(host);
                    PositionCounter positionCounter = new PositionCounter();
                    // Loads the stored counter value that numbers the frame below.
                    ClipboardUtils.loadCounter(host, positionCounter);

                    ArrayList<Object> serverIdList = new ArrayList<>();
                    ArrayList<Object> timestampList = new ArrayList<>();

                    long msgId = mi.getMessageId();
                    long msgTimestamp = mi.getTimestamp();

                    serverIdList.add(msgId);
                    timestampList.add(msgTimestamp);

                    String email = UserSession.getEmail(host);
                    try {
                        email = Encoder.encode(email.getBytes("UTF-8"));
                    } catch (Throwable th) {
                    }

                    FrameMessage record = new ListRecord(
                            email,
                            sessionKey,
                            terminalId,
                            UserSession.getClientId(host),
                            mi.getAccountId(),
                            serverIdList,
                            timestampList
                    );


                    // A failing time-to-live lookup falls back to -1.
                    int ttl;
                    try {
                        ttl = ClipboardUtils.getTimeToLive(host);
                    } catch(Exception exc) {
                        ttl = -1;
                    }

                    // The frame is encoded and sent to the host with a message id of -1.
                    String request = record.encodeFrame(positionCounter.getValueAsInt(), true, ttl);
                    if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity))
                        ((MessengerActivityBase)host).sendRequest(request, -1L, Integer.parseInt("341"));
                    else
                        ((GroupsActivity)host).sendRequest(request, -1L, Integer.parseInt("341"));

                    // Local cleanup follows the same steps as "delete for everyone": stop audio,
                    // delete files referenced by this message alone, and handle a converting
                    // video.
                    int type = mi.getType2();
                    String filePath = mi.getBody();
                    String thumbnailPath = mi.getThumbnailPath();
                    mi.getVersion();
                    mi.getDirection();
                    boolean deleteMedia = false;
                    boolean isMedia = AppUtils.isMediaType(type);

                    if (isMedia) {
                        if (type == 46 || type == 6) {
                            if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity)) {
                                MessengerAdapter cnv = ((MessengerActivityBase)host).getConversationState();
                                if (cnv != null) cnv.stopPlayback(msgId);
                            } else {
                                MessengerAdapter gca = ((GroupsActivity)host).messagesAdapter;
                                if (gca != null) gca.stopPlayback(msgId);
                            }

                        }
                        // From here isMedia is true only for types 5 and 16 whose cached file is
                        // referenced by this message alone.
                        isMedia = type == 5 || type == 16;
                        if (isMedia) {
                            File file = AppUtils.getCachedMediaFile(host, filePath, type);
                            if (file != null && file.exists()) {
                                isMedia = AppUtils.countMessages(host, filePath, type) == 1;
                                if (isMedia) {
                                    file.delete();
                                }
                            }
                        }
                        // Remove thumbnail
                        if (isMedia && type == 16 && !TextUtils.isEmpty(thumbnailPath)) {
                            deleteMedia = msgId == MessengerMainActivity.convertingMessageId;

                            File imageFile = AppUtils.getCachedMediaFile(host, filePath, type);
                            if (imageFile.exists()) imageFile.delete();

                            File thumbFile = new File(thumbnailPath);
                            if (thumbFile.exists()) thumbFile.delete();

                            MessengerMainActivity.pendingConversions.remove(msgId);
                        } else {
                            if (type != 42) {
                                File file = AppUtils.getCachedMediaFile(host, filePath, type);
                                if (file.exists() && file.delete()) {
                                    if (type == 16 || type == 5) AppUtils.notifyMediaScanner(host, file);
                                }
                            }
                        }
                    }

                    // The row becomes a type 2 placeholder in state 7 holding the outgoing recall
                    // text.
                    ContentValues values = new ContentValues();
                    values.put("message_status", 7);
                    values.put("media_status", 0);
                    values.put("message_type", 2);
                    values.put("message", host.getString(R.string.recall_msg_outgoing));
                    host.getContentResolver().update(ChatsContentProvider.CONTENT_URI, values,
                            "_id=" + msgId, null);

                    if (deleteMedia) {
                        MessengerMainActivity.convertingMessageId = 0L;
                        AppUtils.stopMediaProcessing(host);
                    }


                    // Ends the mode here and again through the mode.finish() call after the switch
                    // is skipped, because this case returns.
                    actionMode.finish();
                    LoaderManager.getInstance(host).restartLoader(0, null, (LoaderManager.LoaderCallbacks) host);
                    return true;

                // Shows the stored translation; the title reads "translation" for direction 0 and
                // "source" otherwise, matching the menu label.
                case 8:
                    AlertDialog.Builder infoDialog = new AlertDialog.Builder(host);
                    infoDialog.setMessage(mi.getTranslation());
                    infoDialog.setTitle(mi.getDirection() == 0?host.getString(R.string.messenger_translationtext):host.getString(R.string.messenger_sourcetext));
                    infoDialog.setPositiveButton(R.string.ok, null);
                    infoDialog.show();
                    actionMode.finish();
                    return true;

                // Shares the body as plain text through the system chooser; the mode is left open
                // because this case returns before mode.finish().
                case 9:
                    plainText = mi.getBody();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, !isMessenger?
                            TextUtilsHelper.toPlainText(context, new SpannableStringBuilder(plainText)).toString():
                            plainText);
                    context.startActivity(Intent.createChooser(sendIntent, host.getString(R.string.title_share_text)));
                    return true;

                // Opens the details screen for the message id; the "DirectChat" extra is added
                // only for a direct-chat host.
                case 10:
                    Intent infoIntent = new Intent(host, MessageDetailsActivity.class);
                    infoIntent.putExtra("_id", mi.getMessageId());
                    if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity))
                        infoIntent.putExtra("DirectChat", true);
                    host.startActivity(infoIntent);
                    return true;

                // Shares the media file itself for the first checked message.
                case 11:
                    // Uses the path before the first backslash, the same rule the menu builder
                    // used to show this item.
                    String mediaPath = mi.getBody().split("[\\\\]")[0];
                    // A failed resolve leaves the unresolved path, which the existence check below
                    // then tests.
                    if (!mediaPath.contains(externalStorageRoot)) {
                        String encodedMediaFile;
                        try {
                            encodedMediaFile = VivaAppManager.getInstance(host).resolveMediaPath(mediaPath, mi.getType2());
                            mediaPath = encodedMediaFile;
                        } catch (IOException e) {
                        }
                    }
                    File mediaFile = new File(mediaPath);

                    // If the file is gone, nothing is shared and no message is shown.
                    if (mediaFile.exists()) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // Types 5, 6, 16, 42 and 46 map to image, audio, video, application and
                        // audio MIME types; any other type leaves the type unset.
                        switch(mi.getType2()) {
                            case 5: shareIntent.setType("image/*"); break;
                            case 6:shareIntent.setType("audio/*"); break;
                            case 16:shareIntent.setType("video/*"); break;
                            case 42:shareIntent.setType("application/*"); break;
                            case 46:shareIntent.setType("audio/*"); break;
                        }
                        // From API 24 on, the stream and the intent's data are set to the share
                        // URI with a read grant, so the receiving app can open the file. Before
                        // API 24 the intent carries the file Uri alone.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mediaFile));
                        else {
                            Uri shareUri = AppUtils.getFileUriDefault(mediaFile);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

                            // Provide read access
                            switch(mi.getType2()) {
                                case 5: shareIntent.setDataAndType(shareUri, "image/*"); break;
                                case 6:shareIntent.setDataAndType(shareUri, "audio/*"); break;
                                case 16:shareIntent.setDataAndType(shareUri, "video/*"); break;
                                case 42:shareIntent.setDataAndType(shareUri, "application/*"); break;
                                case 46:shareIntent.setDataAndType(shareUri, "audio/*"); break;
                            }
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        host.startActivity(Intent.createChooser(shareIntent, host.getString(R.string.title_share_image)));
                    }
                    return true;
                // Toggling the favorite flag breaks out of the switch, so the mode is ended by the
                // call after it.
                case 12:
                    VivaAppManager.getInstance(host).toggleFavorite(mi);
                    break;

                default: {
                    break;
                }
            }
        } catch (Exception exc) {
        }
        // Reached by cases that break, by unknown ids and after any caught exception.
        mode.finish();
        return true;
    }

    /**
     * Deletes every checked message locally, cancelling its transfer, stopping its playback and
     * removing its media as the rules below allow, then points the conversation at its newest
     * remaining message.
     */
    public void deleteSelected(ListView list, AppCompatCheckBox chkDelete, ActionMode actionMode) {
        boolean deleteThumbnails = false;
        int mapKey;
        SparseBooleanArray checked = list.getCheckedItemPositions();
        // Keeps the account id of the last processed message, which is used for the conversation
        // update after the loop; stays 0 if nothing is checked.
        long accountId = 0;
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                mapKey = checked.keyAt(i);
                ChatMessage mi = (ChatMessage) list.getItemAtPosition(mapKey);
                long itemId = mi.getMessageId();
                int version = mi.getVersion();
                accountId = mi.getAccountId();
                int messageOrigin = mi.getDirection();

                // Cancel msg processing
                int messageType = mi.getType2();
                String path = mi.getBody();
                String thumbnailPath = mi.getThumbnailPath();

                // Version 4 means a transfer may be running: uploads for direction 0, downloads
                // otherwise.
                if (version == 4) {
                    if (messageOrigin == 0) {
                        if (FileUploadTask.activeTasks.containsKey(itemId))
                            FileUploadTask.activeTasks.get(itemId).cancel(true);
                    } else {
                        if (FileDownloadTask.runningTasks.containsKey(itemId))
                            FileDownloadTask.runningTasks.get(itemId).cancel(true);
                    }
                }

                // Non-media messages need no file handling and are deleted at once.
                if(!AppUtils.isMediaType(messageType)) {
                    VivaAppManager.getInstance(host).deleteMessage(itemId);
                    continue;
                }

                // Types 46 and 6 may be playing, so playback for this id is stopped first.
                if (messageType == 46 || messageType == 6) {
                    if (host instanceof MessengerActivityBase && !(host instanceof GroupsActivity)) {
                        MessengerAdapter cnv = ((MessengerActivityBase)host).getConversationState();
                        if (cnv != null)
                            cnv.stopPlayback(itemId);
                    } else {
                        MessengerAdapter gca = ((GroupsActivity)host).messagesAdapter;
                        if (gca != null)
                            gca.stopPlayback(itemId);
                    }
                }

                // For types 5 and 16, the cached file is removed only when countMessages returns
                // 1, so files also referenced by other messages stay.
                if (messageType == 5 || messageType == 16) {
                    File file = AppUtils.getCachedMediaFile(host, path, messageType);
                    if (file != null && file.exists()) {
                        boolean isShared = AppUtils.countMessages(host, path, messageType) == 1;
                        if (isShared) file.delete();
                    }
                }
                // Remove thumbnail
                if (messageOrigin == 0 && messageType == 16 && !TextUtils.isEmpty(thumbnailPath)) {
                    // Processing is stopped only once, after the loop, even if several messages
                    // match.
                    if (itemId == MessengerMainActivity.convertingMessageId) deleteThumbnails = true;

                    File thumbFile = new File(thumbnailPath);
                    if (thumbFile.exists()) thumbFile.delete();

                    MessengerMainActivity.pendingConversions.remove(itemId);
                } else {
                    // Files are removed only when the checkbox exists and is ticked. Type 42 needs
                    // direction 1 and version 2; other types need direction 0 or version 2.
                    // Example: type 5 with direction 1 and version 1 keeps its file.
                    if (chkDelete != null && chkDelete.isChecked() &&
                            (messageType == 42?
                                    (messageOrigin == 1 && version == 2):
                                    (messageOrigin == 0 || version == 2))) {
                        File file = AppUtils.getCachedMediaFile(host, path, messageType);
                        if (file.exists() && file.delete()) {
                            boolean updateGallery = messageType == 16 || messageType == 5;
                            if (updateGallery) AppUtils.notifyMediaScanner(host, file);
                        }
                    }
                }

                VivaAppManager.getInstance(host).deleteMessage(itemId);
            }
        }

        // Stops the running conversion when one of the deleted videos was the one being converted.
        if (deleteThumbnails) {
            MessengerMainActivity.convertingMessageId = 0L;
            AppUtils.stopMediaProcessing(host);
        }

        // Point the conversation at its newest remaining message
        Cursor c = host.getContentResolver().query(ChatsContentProvider.CONTENT_URI, new String[]{"_id"}, "account_id = ?", new String[]{String.valueOf(accountId)}, "_id DESC");
        // Stays -1 when the query returns no rows or a null cursor, and then the conversation row
        // is not changed.
        long lastChatId = -1;
        if (c != null) {
            if (c.moveToFirst())
                lastChatId = c.getLong(0);
            c.close();
        }
        // Writes the highest remaining _id for the account as the conversation's message_id.
        if (lastChatId > -1) {
            final ContentValues conv = new ContentValues();
            conv.put("message_id", lastChatId);
            host.getContentResolver().update(ConversationsContentProvider.contentUri, conv, "account_id = ?", new String[]{String.valueOf(accountId)});
        }

        // Every caller relies on this to finish the mode and reload loader 0. The host must
        // implement LoaderManager.LoaderCallbacks.
        actionMode.finish();
        LoaderManager.getInstance(host).restartLoader(0, null, (LoaderManager.LoaderCallbacks) host);
    }

    /**
     * Builds reply details from a message and gives them to the hosting activity; context must be
     * a direct-chat MessengerActivityBase or a GroupsActivity.
     */
    static public void replyTo(Context context, ChatMessage message) {
        ReplyDetails reply = new ReplyDetails();

        boolean isMessengerActivity = context instanceof MessengerActivityBase && !(context instanceof GroupsActivity);

        reply.messageType = message.getType2();
        // The reply references the message by its timestamp, stored in serverMsgId.
        reply.serverMsgId = message.getTimestamp();

        // Direction 0 uses the user's own client id; otherwise the conversation id in a direct
        // chat, or the message's parent id in a group.
        if (message.getDirection() == 0)
            reply.senderId = UserSession.getClientId(context);
        else if (isMessengerActivity)
            reply.senderId = ((MessengerActivityBase)context).getConversation().getId();
        else reply.senderId = message.getParentId();

        // Only types 2, 5, 16, 64, 20 and 7 get a preview; any other type leaves messagePreview
        // unset.
        switch(reply.messageType) {
            case 2:
                // Text previews are cut to 100 characters, e.g. a 250-character body keeps its
                // first 100; an empty body leaves no preview.
                String reply_msg = message.getBody();
                if (!TextUtils.isEmpty(reply_msg))
                    reply.messagePreview = reply_msg.substring(0, Math.min(100, reply_msg.length()));
                break;
            // Media previews are a thumbnail request URL on the primary domain rather than text.
            case 5: case 16: case 64:
                String url = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();
                // The file name is the path before the first backslash, with its extension set to
                // jpg and URI-encoded into the "thumb-" request.
                String filename = AppUtils.setFileExtension(message.getBody().split("[\\\\]")[0], "jpg");

                reply.messagePreview = url
                        + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=M&TERMINAL_SERIAL="
                        + UserSession.getTerminalSerial(context) + "&REQUESTED=thumb-" + Uri.encode(filename)
                        + "&SENDER_ID=" + reply.senderId
                        + "&CLIENT_ID=" + UserSession.getClientId(context);

                break;
            // Type 20 bodies are reduced to a preview by AppUtils, while type 7 bodies are used
            // whole.
            case 20:
                reply.messagePreview = AppUtils.extractMessagePreview(message.getBody());
                break;
            case 7:
                reply.messagePreview = message.getBody();
                break;
        }

        if (isMessengerActivity)
            ((MessengerActivityBase)context).setReplyDetails(reply);
        else
            ((GroupsActivity)context).setReplyDetails(reply);
    }

    /**
     * Records an int state for an id, creating the map first if it is null.
     */
    static public void setMessageState(long applicationId, int state) {
        if (messageStates == null) messageStates = new HashMap();
        messageStates.put(applicationId, state);
    }

    /**
     * With a null map there is nothing to remove, so only an empty map is created.
     */
    static public void removeMessageState(long applicationId) {
        if (messageStates == null)
            messageStates = new HashMap();
        else
            messageStates.remove(applicationId);
    }

    /**
     * Fetches synthesized speech for text on a worker thread and plays it on the UI thread, with a
     * progress dialog shown in between.
     */
    public class SpeechPlaybackTask extends AsyncTask {
        /**
         * Created in onPreExecute and dismissed in playSpeech, so the two must run in that order.
         */
        public ProgressDialog progressDialog;

        /**
         * Receives the String array passed to execute and returns the audio file or null.
         */
        @Override
        public Object doInBackground(Object[] params) {
            return downloadSpeech((String[])params);
        }

        /**
         * The dialog is indeterminate and cannot be cancelled, so it stays until playSpeech runs.
         */
        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(host, null, host.getString(R.string.messenger_gettingvoice), true, false);
        }

        @Override
        public void onPostExecute(Object result) {
            playSpeech((File)result);
        }

        /**
         * Detects the language of text[0], checks it against the stored list and, if supported,
         * returns the synthesized audio as a temp file; any failure returns null. The host must be
         * a MessengerActivityBase.
         */
        public File downloadSpeech(String... text) {
            BackgroundMessengerService translationService = ((MessengerActivityBase)host).getMessengerService();
            TranslationService t = translationService.translator;
            // If the service has no translator yet, ensureTranslator is asked to create one before
            // it is read again.
            if (t == null) {
                translationService.ensureTranslator();
                t = translationService.translator;
            }

            try {
                String languageCode = t.detectLanguage(text[0]);

                boolean isSupported = false;

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(host);
                // The preference holds codes separated by ";"; a missing preference gives an empty
                // list, so no language matches.
                String[] supportedLanguages = TextUtils.split(preferences.getString("google_languages_symbols", ""), ";");
                for (String lang : supportedLanguages) {
                    if (TextUtils.equals(languageCode, lang)) {
                        isSupported = true;
                        break;
                    }
                }
                // An empty detected code or a code missing from the list skips synthesis and
                // returns null.
                if (!TextUtils.isEmpty(languageCode) && isSupported) {
                    // The audio is written to a temp file in the app-private "filez" directory.
                    return AppUtils.copyToTempFile(t.synthesizeSpeech(text[0], languageCode), "convertedFile", ".dat", host.getDir("filez", Context.MODE_PRIVATE));
                }
            } catch (Exception e) {
                e.getMessage();
            }
            // Null makes playSpeech show the "language not supported" toast, including after a
            // caught exception.
            return null;
        }

        /**
         * Runs on the UI thread: dismisses the dialog, then plays the file or reports that nothing
         * can be played.
         */
        public void playSpeech(final File convertedFile) {
            // Dismissed first so the dialog closes whether or not playback succeeds.
            progressDialog.dismiss();
            if (convertedFile != null) {
                MediaPlayer mediaPlayer = null;
                FileInputStream openedStream = null;
                try {
                    mediaPlayer = new MediaPlayer();
                    final FileInputStream fileInputStream = new FileInputStream(convertedFile);
                    openedStream = fileInputStream;
                    // On completion the player is released, the stream closed and the temp file
                    // deleted, so each file is used only once.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                            }
                            convertedFile.delete();
                        }
                    });
                    // Plays from the open stream's file descriptor, which stays open until
                    // completion or an error.
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    // On any setup failure the player, stream and temp file are cleaned up here,
                    // because the completion listener will not run.
                    e.printStackTrace();
                    if (mediaPlayer != null) mediaPlayer.release();
                    AppUtils.closeQuietly(openedStream);
                    convertedFile.delete();
                }
            } else
                Toast.makeText(host, host.getString(R.string.messenger_languagenotsupported), Toast.LENGTH_SHORT).show();
        }
    }
}
