package com.quadatro.viva;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.database.ConversationsContentProvider;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.Arrays;
import java.util.List;

/**
 * Rebuilds the launcher's dynamic shortcuts: one fixed shortcut that opens MessengerMainActivity,
 * then one each for the contacts of up to three most recent conversations. Every shortcut uses an
 * id from shortcutIds, and addDynamicShortcuts replaces a shortcut whose id already exists, so
 * repeated calls update the same entries rather than adding more. Contacts with a stored photo get
 * it as their icon; otherwise a group or contact avatar is chosen by isFavorite.
 */
public abstract class ShortcutHelper2 {
    /**
     * Index 0 is the fixed shortcut and indexes 1 to 3 are filled by the recent contacts in query
     * order.
     */
    public static final List<String> shortcutIds = Arrays.asList("wink_shortcut_id",
                    "recent1_shortcut_id",
                    "recent2_shortcut_id",
                    "recent3_shortcut_id");

    public static void updateShortcuts(Context context) {
        // ShortcutManager exists only from API 25 (N_MR1), so older devices get no shortcuts.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1){
            return;
        }
        try {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            Intent shortcutActivityIntent = new Intent(context, MessengerMainActivity.class);
            shortcutActivityIntent.putExtra("VIEWPOST", true);
            shortcutActivityIntent.setAction("android.intent.action.VIEW");
            shortcutActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            WarmUpHelper.warmUp();
            ShortcutInfo shortcutInfo = ShortcutHelper.createShortcutBuilder(context, "wink_shortcut_id")
                    .setShortLabel(context.getString(R.string.wink))
                    .setLongLabel(context.getString(R.string.msg_share_on_wink))
                    .setDisabledMessage(context.getString(R.string.disabled_message))
                    .setIcon(Icon.createWithResource(context, R.drawable.wink_icon))
                    .setIntents(new Intent[]{shortcutActivityIntent})
                    .build();
            shortcutManager.addDynamicShortcuts(Arrays.asList(shortcutInfo));

            Uri uri = ConversationsContentProvider.contentUri;
            String columToget = "account_id";
            String[] columns = new String[]{columToget};
            String select = "account_id > 1  AND conversation_type IN (?,?)";
            String[] selectionArgs = new String[]{String.valueOf(0), String.valueOf(1)};
            // The LIMIT appended to the sort order caps the rows at 3, matching the three ids left
            // after index 0; a fourth row would make shortcutIds.get(4) throw and end the loop.
            String sortOrder = "message_id Desc  LIMIT 3";
            Cursor cursor = context.getContentResolver().query(uri, columns, select, selectionArgs, sortOrder);
            if(cursor != null) try {
                if(cursor.getCount() > 0){
                    int position = 1;
                    while (cursor.moveToNext()){
                        long accountId = cursor.getLong(0);
                        ContactInfo2 contactInfo = ContactSyncUtils.loadContact(context, accountId);
                        // A contact that fails to load is skipped without advancing position, so
                        // the ids used stay contiguous.
                        if(contactInfo == null) continue;
                        Intent intent;
                        int defaultImageRes;
                        // Favorite contacts open GroupsActivity with the group avatar, and all
                        // others open ChatsActivity with the contact avatar.
                        if(contactInfo.isFavorite()){
                            intent = new Intent(context, GroupsActivity.class);
                            defaultImageRes = R.drawable.rounded_avatar_group;
                        } else{
                            intent = new Intent(context, ChatsActivity.class);
                            defaultImageRes = R.drawable.rounded_avatar_contact;
                        }
                        // The target activity receives the conversation's account id as the
                        // "account_id" extra.
                        intent.putExtra("account_id", accountId);
                        Icon shortcutIcon;
                        if(contactInfo.getPhoto() != null) {
                            shortcutIcon = Icon.createWithBitmap(contactInfo.copyPhoto());
                        } else {
                            shortcutIcon = Icon.createWithResource(context, defaultImageRes);
                        }
                        String displayName = contactInfo.getDisplayName(false);
                        intent.setAction("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        WarmUpHelper.warmUp();
                        ShortcutInfo contactShortcutInfo = ShortcutHelper.createShortcutBuilder(context, shortcutIds.get(position))
                                .setShortLabel(displayName)
                                .setLongLabel(displayName)
                                .setDisabledMessage(context.getString(R.string.disabled_message))
                                .setIcon(shortcutIcon)
                                .setIntents(new Intent[]{intent})
                                .build();
                        shortcutManager.addDynamicShortcuts(Arrays.asList(contactShortcutInfo));
                        ++position;
                    }
                }
            } finally {
                // The cursor is closed even when building a shortcut throws.
                cursor.close();
            }
        } catch (Exception e){
            // Any failure ends the update silently, and shortcuts added before it stay in place.
            e.getMessage();
        }

    }
}
