/*
 * Turns mention markers in message text into readable "@name" text, optionally wrapped in
 * clickable spans, using a static lookup from mention key to target id and label. The group-member
 * and account maps are read from content providers when the class loads. They are merged into
 * mentionCache on the first replaceMentions call that finds it empty, with the current user's own
 * entry added last. setGroupsText and setTextWithId build a SpannableStringBuilder and go through
 * setMentionText, which checks for '@', formats through maybeFormatMentions and replaceMentions,
 * and enables link clicks only for the groups source. getMemberCount is a separate count of group
 * rows.
 */
package com.quadatro.viva.globaltools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.database.GroupContactsContentProvider;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MentionHelper {

    /**
     * Starts null; replaceMentions creates and fills it the first time it finds it empty.
     */
    public static HashMap mentionCache;

    /**
     * Both maps query their providers with no filter while the class initializes, so the first use
     * of MentionHelper reads every group-contact and account row.
     */
    public static final HashMap groupContacts = MentionHelper.loadGroupContacts(null);
    public static final HashMap accountContacts = MentionHelper.loadAccountContacts(null);

    /**
     * True as soon as any '@' is found, including a plain '@' without the zero-width markers that
     * replaceMentions looks for; an empty builder gives false.
     */
    public static boolean hasMention(SpannableStringBuilder spannableStringBuilder) {
        char c = 0;
        for (int i = 0; i < spannableStringBuilder.length(); i++) {
            if (spannableStringBuilder.charAt(i) == '@') {
                c = 1;
                break;
            }
        }
        return c == 1;
    }

    public static HashMap loadAccountContacts(String accountId) {
        Context context = QuadatroApplication.getInstance();
        HashMap mentions = new HashMap();
        String[] projection = {"_id", "display_name", "identifier", "account_name"};
        String[] selectionArgs;
        String selection;
        // A null or empty id loads every account; otherwise only the row whose _id equals it.
        if (!TextUtils.isEmpty(accountId)) {
            selectionArgs = new String[]{String.valueOf(accountId)};
            selection = "_id =?";
        } else {
            selection = null;
            selectionArgs = null;
        }
        Cursor cursor = context.getContentResolver().query(AccountsContentProvider.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            // The label is kept from the previous row when a row yields none
            String label = "";
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                String[] split = !TextUtils.isEmpty(identifier) ? identifier.split(",") : null;
                String mentionKey;
                if (split != null) {
                    if (split.length == 1) {
                        mentionKey = split[0];
                    } else if (split[0].contains("@")) {
                        mentionKey = split[1];
                    } else {
                        mentionKey = split[0];
                    }
                } else {
                    mentionKey = "";
                }
                // The display name is used unless it is empty or, when an identifier exists, just
                // repeats the identifier or the key; then the label becomes, for example, "alice
                // (Work)" from the key and account_name, but only if the key is not empty.
                if (!TextUtils.isEmpty(displayName) && (split == null || !displayName.equals(identifier) && !displayName.equals(mentionKey))) {
                    label = displayName;
                } else {
                    String accountName = cursor.getString(cursor.getColumnIndex("account_name"));
                    if (!TextUtils.isEmpty(mentionKey)) {
                        label = mentionKey + " (" + accountName + ")";
                    }
                }
                if (!mentions.containsKey(id)) {
                    // Entries are keyed by the mention key, the same text replaceMentions extracts
                    // between the markers, and the numeric id is stored as a string.
                    mentions.put(mentionKey, new GroupsActivity.MentionTarget("" + id, label));
                }
            }
            cursor.close();
        }
        return mentions;
    }

    public static HashMap loadGroupContacts(String groupId) {
        Context context = QuadatroApplication.getInstance();
        HashMap mentions = new HashMap();
        Uri uri = GroupContactsContentProvider.contentUri;
        String[] projection = new String[]{"account_id", "status"};
        String selection;
        String[] selectionArgs;
        // A null groupId reads every row; otherwise only rows whose _id equals it.
        if (groupId != null) {
            selectionArgs = new String[]{groupId};
            selection = "_id = ?";
        } else {
            selection = null;
            selectionArgs = null;
        }
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            String[] accountProjection = {"display_name", "identifier", "account_name"};
            // The mention key is kept from the previous row when an account is not found
            String mentionKey = "";
            while (cursor.moveToNext()) {
                // Column 0 is account_id from the projection; each row runs its own account query
                // to resolve key and label.
                long id = cursor.getLong(0);
                String[] accountArgs = new String[]{String.valueOf(id)};
                Cursor accountCursor = com.quadatro.viva.globaltools.ContactQuery.queryAccounts(context, accountProjection, "_id =?", accountArgs, null);
                String label;
                if (accountCursor != null && accountCursor.moveToFirst()) {
                    label = accountCursor.getString(accountCursor.getColumnIndex("display_name"));
                    String identifier = accountCursor.getString(accountCursor.getColumnIndex("identifier"));
                    String[] split = !TextUtils.isEmpty(identifier) ? identifier.split(",") : null;
                    if (split != null) {
                        if (split.length == 1) {
                            mentionKey = split[0];
                        } else if (split[0].contains("@")) {
                            mentionKey = split[1];
                        } else {
                            mentionKey = split[0];
                        }
                    } else {
                        mentionKey = "";
                    }
                    // Unlike the account loader, a label that is empty or only repeats the
                    // identifier or key is replaced by "key (account_name)", or blanked when there
                    // is no key, so labels are never carried over between rows.
                    if (TextUtils.isEmpty(label) || split != null && (label.equals(identifier) || label.equals(mentionKey))) {
                        String accountName = accountCursor.getString(accountCursor.getColumnIndex("account_name"));
                        if (!TextUtils.isEmpty(mentionKey)) {
                            label = mentionKey + " (" + accountName + ")";
                        } else {
                            label = "";
                        }
                    }
                    accountCursor.close();
                } else {
                    if (accountCursor != null) {
                        accountCursor.close();
                    }
                    // A missing account gives an empty label.
                    label = "";
                }
                if (!mentions.containsKey(id)) {
                    mentions.put(mentionKey, new GroupsActivity.MentionTarget("" + id, label));
                }
            }
            cursor.close();
        }
        return mentions;
    }

    /**
     * Returns 0 when the contact is missing, is not a favorite, or the query gives no cursor;
     * otherwise the matching row count plus one, so 3 rows give 4.
     */
    public static int getMemberCount(long id, boolean excludePending) {
        Context context = QuadatroApplication.getInstance();
        ContactInfo2 loadContact = ContactSyncUtils.loadContact(context, id);
        if (loadContact == null || !loadContact.isFavorite()) {
            return 0;
        }
        // Media type 4 counts every status, overriding the caller's flag.
        if (loadContact.getMediaType() == 4) {
            excludePending = false;
        }
        Uri uri = GroupContactsContentProvider.contentUri;
        String[] projection = new String[]{"account_id"};
        String[] selectionArgs;
        String selection;
        if (!excludePending) {
            selectionArgs = new String[]{String.valueOf(id)};
            selection = "_id = ?";
        } else {
            // With exclusion on, only rows whose status is 1 or 0 are counted.
            selectionArgs = new String[]{String.valueOf(id), String.valueOf(1), String.valueOf(0)};
            selection = "_id = ? AND status IN (?, ?)";
        }
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            int count;
            // The finally block closes the cursor even if getCount throws.
            try {
                count = cursor.getCount();
            } finally {
                cursor.close();
            }
            return count + 1;
        }
        return 0;
    }

    public static SpannableStringBuilder maybeFormatMentions(
            Context context,
            SpannableStringBuilder text,
            String source,
            boolean shouldLink,
            boolean hasMentions
    ) {
        // Returns the caller's builder untouched when hasMentions is false; otherwise a new
        // formatted copy.
        if (hasMentions) {
            return replaceMentions(context, text, source, shouldLink);
        } else {
            return text;
        }
    }

    public static SpannableStringBuilder replaceMentions(
            Context ctx,
            SpannableStringBuilder input,
            String source,
            boolean addStyleOrLink
    ) {
        // Works on a copy, so the caller's builder keeps its markers.
        SpannableStringBuilder result = new SpannableStringBuilder(input);

        // Init cache if empty
        if (AppUtils.isEmptyMap(mentionCache)) {
            // Order matters: accounts are merged after group contacts, so an account with the same
            // key replaces the group entry, and the current user's SIM contact, put last, wins
            // over both.
            if (mentionCache == null) mentionCache = new HashMap();
            mentionCache.putAll(groupContacts);
            mentionCache.putAll(accountContacts);
            mentionCache.put(
                    UserSession.getSimContact(ctx),
                    new GroupsActivity.MentionTarget(
                            "" + UserSession.getSimId(ctx),
                            UserSession.getDisplayName(ctx)
                    )
            );
        }

        // A mention is a zero-width space, '@', the shortest run of text, then another zero-width
        // space; group 1 is the lookup key.
        Pattern mentionPattern = Pattern.compile("\u200B@(.*?)\u200B");
        Matcher matcher = mentionPattern.matcher(result);

        while (matcher.find()) {
            String mentionName = matcher.group(1);
            GroupsActivity.MentionTarget target = (GroupsActivity.MentionTarget) mentionCache.get(mentionName);

            // Unknown keys and blank names leave the raw marked text in place.
            if (target != null && target.name != null && !TextUtils.isEmpty(target.name)) {
                String rawMention = "\u200B@" + mentionName + "\u200B";

                // For key "alice" with name "Alice", the first occurrence of the raw form is
                // replaced with "@Alice"; that occurrence is the match just found, because earlier
                // copies of the same key were already replaced.
                int start = result.toString().indexOf(rawMention);
                int end = start + rawMention.length();

                String cleanedMention = "@" + target.name;
                result.replace(start, end, cleanedMention);
                // The text length changed, so the matcher rescans from the start; replaced
                // mentions no longer carry markers, unresolved ones are found again and skipped,
                // and the loop ends once no resolvable match remains.
                matcher.reset(result);

                if (addStyleOrLink) {
                    // The span covers exactly the new "@Name" text.
                    addMentionSpan(ctx, result, cleanedMention, rawMention, target.id, start, start + cleanedMention.length());
                }
            }
        }

        return result;
    }

    public static SpannableStringBuilder formatMentionsIfPresent(Context ctx, SpannableStringBuilder input) {
        // Formats without spans or links and with no source.
        return maybeFormatMentions(ctx, input, null, false, MentionHelper.hasMention(input));
    }

    public static void setMentionText(
            Context context,
            TextView textView,
            SpannableStringBuilder editableText,
            String source
    ) {
        // Links are enabled only for this exact source; the movement method is needed for
        // clickable spans to respond to taps.
        boolean shouldLink = Objects.equals(source, "fromGroupsActivity");
        boolean hasMentions = hasMention(editableText);

        SpannableStringBuilder formatted = maybeFormatMentions(context, editableText, source, shouldLink, hasMentions);
        textView.setText(formatted);

        if (shouldLink && hasMentions) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void setGroupsText(
            Context context,
            TextView textView,
            CharSequence text
    ) {
        SpannableStringBuilder editableText = new SpannableStringBuilder(text);
        setMentionText(context, textView, editableText, "fromGroupsActivity");
    }

    public static void setTextWithId(
            Context context,
            TextView textView,
            CharSequence text,
            long id,
            String source
    ) {
        // Source "T" passes the id as text and anything else passes null; neither equals the
        // groups source, so this path never adds links.
        String sourceId = (TextUtils.equals(source, "T")) ? String.valueOf(id) : null;
        SpannableStringBuilder editableText = new SpannableStringBuilder(text);
        setMentionText(context, textView, editableText, sourceId);
    }

    public static void addMentionSpan(
            Context context,
            SpannableStringBuilder result,
            String displayName,
            String rawMention,
            String id,
            int start,
            int end
    ) {
        // Keeps the last '@' followed by word characters, so the raw mention for key alice gives
        // alice while one for john.doe gives only john; with no match, clean stays empty.
        Pattern pattern = Pattern.compile("@(\\w+)");
        Matcher matcher = pattern.matcher(rawMention);
        String clean = "";

        while (matcher.find()) {
            clean = matcher.group(1);
        }

        // Exclusive at both ends, so text typed right before or after the mention is not covered
        // by the span.
        result.setSpan(
                new GroupsActivity.MentionSpan(context, displayName, id, clean).build(),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

} // class end
