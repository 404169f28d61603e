/*
 * Shared static helpers for the feed screens. They map reaction type codes to colors, icons and
 * labels, store the suggestion post and the post map as JSON in one private preferences file, and
 * switch long text between a cut form and a full form with a clickable label. The Async and
 * InThread helpers each start a worker thread, make a blocking call, and hand a boolean to a
 * BooleanCallback on the main thread. Some of them also set BalbaleFeedFragment.refreshOnResume so
 * the feed reloads. Stored suggestions are read with loadSuggestPost, edited in memory and written
 * back whole. The rest builds reaction-strip bitmaps, confirmation and invitation dialogs, and
 * text-length counts.
 */
package com.quadatro.viva.activities.balbale;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.InvitationListActivity;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BackgroundTaskRunner;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.model.BalbaleItem;

import app.media.ColoredClickableSpan;
import app.contacts.AddContactTask;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members and nested types, so it is used without an instance.
 */
public abstract class BalbaleHelper {

    /**
     * Gson type token for a list of posts; it is needed because generic type arguments are erased
     * at runtime, so a plain class literal could not tell Gson the element type.
     */
    public static Type postListType = new TypeToken<ArrayList<BalbaleItem.Post>>() {
    }.getType();

    /**
     * Map type used by saveAllPosts and loadAllPosts; it keeps the Long keys and Post values
     * typed, and LinkedHashMap keeps the insertion order through a save and load round trip.
     */
    public static Type postMapType = new TypeToken<LinkedHashMap<Long, BalbaleItem.Post>>() {
    }.getType();

    /**
     * Ways a feed load can be started; all() returns the seven constants in declaration order, the
     * same as values().
     */
    public enum LoadMode {
        Start, Progress, Silent, CheckNewPost, SilentCheckNewPost, AddPost, LoadMore;

        public static LoadMode[] all() {
            return new LoadMode[]{Start, Progress, Silent, CheckNewPost, SilentCheckNewPost, AddPost, LoadMore};
        }
    }

    /**
     * Receives the outcome of the background helpers below, which invoke it on the main thread.
     */
    public interface BooleanCallback {
        void onResult(final boolean success);
    }

    /**
     * Returns a color resource id: 16 gives pink, 17 and 19 to 21 give yellow, 18 gives orange,
     * and any other value gives blue. The initial -1 is always overwritten because the default
     * branch covers every other value.
     */
    public static int getReactionColor(int reactionType) {
        int reactColor = -1;
        switch (reactionType) {
            case 16:
                reactColor = R.color.react_pink;
                break;
            case 17:
                reactColor = R.color.react_yellow;
                break;
            case 18:
                reactColor = R.color.react_orange;
                break;
            case 19:
            case 20:
            case 21: {
                reactColor = R.color.react_yellow;
            }
            break;
            default: {
                reactColor = R.color.react_blue;
            }
            break;
        }
        return reactColor;
    }

    /**
     * Returns the filled icon for the recognized types 1, 3 and 16 to 21, and the unselected like
     * icon for anything else, including 0 or an unknown code.
     */
    public static int getReactionIcon(int reactionType) {
        int reactImage = R.drawable.ic_action_like_normal;
        switch (reactionType) {
            case 1:
                reactImage = R.drawable.ic_action_like_on;
                break;
            case 3:
                reactImage = R.drawable.ic_action_dislike_on;
                break;
            case 16:
                reactImage = R.drawable.ic_action_love_on;
                break;
            case 19:
                reactImage = R.drawable.ic_action_haha_on;
                break;
            case 20:
                reactImage = R.drawable.ic_action_wow_on;
                break;
            case 17:
                reactImage = R.drawable.ic_action_sad_on;
                break;
            case 18:
                reactImage = R.drawable.ic_action_angry_on;
                break;
            case 21:
                reactImage = R.drawable.ic_action_prayer_on;
                break;
            default: {
                reactImage = R.drawable.ic_action_like_normal;
            }
            break;
        }
        return reactImage;
    }

    /**
     * Small inline variant of getReactionIcon with the same set of types; createReactionsBitmap
     * and createScaledReactionsBitmap decode these icons for the reaction strip.
     */
    public static int getInlineReactionIcon(int reactionType) {
        switch (reactionType) {
            case 1:
                return R.drawable.ic_inline_like_on;
            case 3:
                return R.drawable.ic_inline_dislike_on;
            case 16:
                return R.drawable.ic_inline_love_on;
            case 19:
                return R.drawable.ic_inline_haha_on;
            case 20:
                return R.drawable.ic_inline_wow_on;
            case 17:
                return R.drawable.ic_inline_sad_on;
            case 18:
                return R.drawable.ic_inline_angry_on;
            case 21:
                return R.drawable.ic_inline_prayer_on;
            default: {
                return R.drawable.ic_inline_like_normal;
            }
        }
    }

    /**
     * Label string resource for a reaction type; unknown types fall back to the like label, so an
     * unrecognized code reads as a like.
     */
    public static int getReactionLabel(int reactionType) {
        switch (reactionType) {
            case 1:
                return R.string.reaction_like;
            case 3:
                return R.string.reaction_dislike;
            case 16:
                return R.string.reaction_love;
            case 19:
                return R.string.reaction_haha;
            case 20:
                return R.string.reaction_wow;
            case 17:
                return R.string.reaction_sad;
            case 18:
                return R.string.reaction_angry;
            case 21:
                return R.string.reaction_prayer;
            default: {
                return R.string.reaction_like;
            }
        }
    }

    /**
     * Every persisted feed value, under the SuggestPost and Posts keys, lives in this one
     * app-private file.
     */
    public static SharedPreferences getBalbalePrefs(Context context) {
        return context.getSharedPreferences("Balbale_Pref", Context.MODE_PRIVATE);
    }

    /**
     * Stores the suggestion post unchanged; saveSuggestPostFiltered drops blocked users first.
     */
    public static void saveSuggestPost(Context context, BalbaleItem.Post suggest) {
        saveSuggestPostFiltered(context, suggest, false);
    }

    /**
     * Serializes the post to JSON under SuggestPost. Filtering mutates the passed post's
     * Suggestions list in place. commit writes before returning, and any failure is swallowed,
     * leaving the previous value stored.
     */
    public static void saveSuggestPostFiltered(Context context, BalbaleItem.Post suggest, boolean removeBlockedSuggestions) {
        try {
            if(removeBlockedSuggestions) {
                removeBlockedSuggestions(suggest);
            }
            SharedPreferences prefs = getBalbalePrefs(context);
            String postJson = new Gson().toJson(suggest, BalbaleItem.Post.class);
            SharedPreferences.Editor sharedPreferencesEditor = prefs.edit();
            sharedPreferencesEditor.putString("SuggestPost", postJson);
            sharedPreferencesEditor.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the stored suggestions, drops the first user whose Id matches and writes the whole
     * post back. Nothing is saved when nothing is stored, when the stored post is not a
     * suggestions row, or when no user matches.
     */
    public static void removeSuggestion(Context context, long userId) {
        BalbaleItem.Post suggestPost = loadSuggestPost(context);
        Iterator<BalbaleItem.SocialUser> it = getSuggestionIterator(suggestPost);
        if (it == null) {
            return;
        }
        while (it.hasNext()) {
            BalbaleItem.SocialUser nextSuggest = it.next();
            if (nextSuggest != null && nextSuggest.Id == userId) {
                it.remove();
                saveSuggestPost(context, suggestPost);
                break;
            }
        }
    }

    /**
     * Returns null when nothing is stored, the stored JSON cannot be parsed, or the stored post is
     * not a suggestions row (Id -2), like the empty one kept when the user's data is cleared.
     */
    public static BalbaleItem.Post loadSuggestPost(Context context) {
        try {
            SharedPreferences prefs = getBalbalePrefs(context);
            String postJson = prefs.getString("SuggestPost", "");
            if (!TextUtils.isEmpty(postJson)) {
                BalbaleItem.Post post = new Gson().fromJson(postJson, BalbaleItem.Post.class);
                return post.Id == -2 ? post : null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns null rather than an empty iterator for a null post or an empty suggestion list, so
     * callers must check for null. Removing through the iterator edits the post's own list.
     */
    public static Iterator<BalbaleItem.SocialUser> getSuggestionIterator(BalbaleItem.Post suggest) {
        if (suggest == null) {
            return null;
        }
        ArrayList<BalbaleItem.SocialUser> suggestions = suggest.Suggestions;
        if (AppUtils.isEmptyList(suggestions)) {
            return null;
        }
        return suggestions.iterator();
    }

    /**
     * Removes in place every user for whom isMeBlocked or isOtherBlocked is true. It returns the
     * same post object, or the input unchanged when there is nothing to iterate.
     */
    public static BalbaleItem.Post removeBlockedSuggestions(BalbaleItem.Post suggest) {
        Iterator<BalbaleItem.SocialUser> it = getSuggestionIterator(suggest);
        if (it == null) {
            return suggest;
        }
        while (it.hasNext()) {
            BalbaleItem.SocialUser nextSuggest = it.next();
            if (nextSuggest != null && (nextSuggest.isMeBlocked() || nextSuggest.isOtherBlocked())) {
                it.remove();
            }
        }
        return suggest;
    }

    /**
     * Writes the whole map as one JSON string under Posts; apply persists asynchronously, and
     * errors are ignored, so the old value stays.
     */
    public static void saveAllPosts(Context context, LinkedHashMap<Long, BalbaleItem.Post> posts) {
        try {
            SharedPreferences prefs = getBalbalePrefs(context);
            String postJson = new Gson().toJson(posts, postMapType);
            SharedPreferences.Editor sharedPreferencesEditor = prefs.edit();
            sharedPreferencesEditor.putString("Posts", postJson);
            sharedPreferencesEditor.apply();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Falls back to an empty map when nothing is stored or when reading or parsing throws; the
     * exception is reported to Crashlytics before the fallback.
     */
    public static LinkedHashMap<Long, BalbaleItem.Post> loadAllPosts(Context context) {
        LinkedHashMap<Long, BalbaleItem.Post> posts = null;
        try {
            SharedPreferences prefs = getBalbalePrefs(context);
            String postsJson = prefs.getString("Posts", "");

            if (!TextUtils.isEmpty(postsJson)) {
                posts = new Gson().fromJson(postsJson, postMapType);
            } else {
                posts = new LinkedHashMap<Long, BalbaleItem.Post>();
            }
        } catch (Exception e) {
            e.getMessage();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            posts = new LinkedHashMap<Long, BalbaleItem.Post>();
        }
        return posts;
    }

    /**
     * The flag is kept in the view's tag under clickable_span_clicked, so it lives as long as the
     * view and needs no field.
     */
    public static void setClickableSpanClicked(TextView view, boolean clicked) {
        view.setTag(R.id.clickable_span_clicked, clicked);
    }

    public static void clearClickableSpanClicked(TextView view) {
        setClickableSpanClicked(view, false);
    }

    /**
     * Reports whether a span click was recorded on this view since the last clear, and clears the
     * flag when asked; a missing tag counts as false.
     */
    public static boolean handleClickableSpanClick(TextView view, boolean clearClicked) {
        Boolean isClicked = (Boolean) view.getTag(R.id.clickable_span_clicked);
        boolean wasClicked = isClicked != null && isClicked.booleanValue();
        if (wasClicked && clearClicked) {
            clearClickableSpanClicked(view);
        }
        return wasClicked;
    }

    /**
     * True only after applyExpandableText has shown the full text with the less label; false when
     * the tag was never set.
     */
    public static boolean isTextExpanded(TextView view) {
        Boolean isExpanded = (Boolean) view.getTag(R.id.text_expanded);
        return isExpanded != null && isExpanded.booleanValue();
    }

    public static void setClickableSpanState(TextView view, boolean clicked) {
        setClickableSpanClicked(view, clicked);
    }

    /**
     * Re-applies the expandable form to whatever text the view currently shows.
     */
    public static void expandText(final TextView view, final int limitLength, boolean expand) {
        applyExpandableText(view, view.getText(), limitLength, expand);
    }

    /**
     * expand true produces the cut form: the first limitLength - 50 characters, then "... " and
     * the more label, with text_expanded tagged false. expand false shows all the text followed by
     * the less label, tagged true. Example: a limit of 200 and a 500-character text give 150
     * characters plus the more label. Empty texts, texts shorter than limitLength, and limits
     * under 120 are left untouched; the 120 floor keeps the cut at 70 characters or more.
     */
    public static void applyExpandableText(final TextView view, CharSequence text, final int limitLength, boolean expand) {
        if (TextUtils.isEmpty(text) || limitLength < 120 || text.length() < limitLength) {
            return;
        }

        // The full text is kept in the closure so each toggle rebuilds from it, not from the
        // already shortened text in the view.
        final CharSequence originText = text;
        final boolean expanded = expand;

        String append = expand ? QuadatroApplication.getInstance().getString(R.string.more) : QuadatroApplication.getInstance().getString(R.string.less);
        CharSequence spannable = expand ?
                TextUtils.concat(text.subSequence(0, limitLength - 50), "... ", append) :
                TextUtils.concat(text, " ", append);
        if (expand) {
            view.setTag(R.id.text_expanded, false);
        } else {
            view.setTag(R.id.text_expanded, true);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannable);
        // The label always sits at the end, so its span covers the last append.length() characters
        // of the built text.
        final int appendStart = spannable.length() - append.length();
        final int appendEnd = spannable.length();

        // Tapping the label records a span click, restores the full text and calls this method
        // again with the opposite mode, so the view flips between cut and full on each tap.
        ColoredClickableSpan clickableAppend = new ColoredClickableSpan() {
            @Override
            public void onClick(View widget) {
                setClickableSpanState(view, true);
                view.setText(originText, TextView.BufferType.SPANNABLE);
                applyExpandableText(view, originText, limitLength, !expanded);
            }
        };
        RelativeSizeSpan sizeBig = new RelativeSizeSpan(1.1f);
        spannableStringBuilder.setSpan(clickableAppend, appendStart, appendEnd, 0);
        spannableStringBuilder.setSpan(sizeBig, appendStart, appendEnd, 0);

        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /** A follow button shows its state: checked, its text cleared so that its hint (Following) shows; else Follow. */
    public static void showFollow(android.widget.CheckedTextView button, boolean following) {
        button.setChecked(following);
        button.setText(following ? "" : button.getContext().getString(R.string.msg_follow));
    }

    ////////////////////HTTP CALLS: BEGIN/////////////////////////////////

    public static void setFollowStatusAsync(final Activity activity, final boolean follow,
                                            final long userId, final BooleanCallback callback) {
        // Runs the follow or unfollow request on a new thread. Follow sends an empty second
        // argument and the user id as text. The callback gets the HTTP success flag on the UI
        // thread, and refreshOnResume is set to that same flag. In the catch branch, a null
        // activity means the callback is not run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Retrofit retrofit = ApiClientFactory.createSessionRetrofit(activity);
                    final String bearerToken = UserSession.getSession(activity).getToken();
                    ApiClientFactory.FeedsApi feedsApi = retrofit.create(ApiClientFactory.FeedsApi.class);

                    final boolean success = (follow ?
                            feedsApi.follow(bearerToken, "", "" + userId) :
                            feedsApi.unfollow(bearerToken, "" + userId)).execute().isSuccessful();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(success);
                        }
                    });

                    BalbaleFeedFragment.refreshOnResume = success;
                } catch (Exception e) {
                    // On any exception the callback is told false.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Same pattern as setFollowStatusAsync, for a repost. The request wraps the post id in a
     * RePost with 0 as its first value, and success means the response body is a post with a
     * positive Id. refreshOnResume is set true whenever the call returns, even when the server
     * rejected it.
     */
    public static void repostAsync(Activity activity, long postId, BooleanCallback callback) {
        final Activity finalActivity = activity;
        final long finalPostId = postId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Retrofit retrofit = ApiClientFactory.createSessionRetrofit(activity);
                    final String bearerToken = UserSession.getSession(activity).getToken();
                    ApiClientFactory.PostPublishApi rePostApi = retrofit.create(ApiClientFactory.PostPublishApi.class);
                    final Response response = rePostApi.rePost(bearerToken, new BalbaleItem.RePost(0, finalPostId)).execute();
                    finalActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // body() is null for a non-2xx response in Retrofit, which counts as
                            // failure here.
                            BalbaleItem.ResponsePost responsePost = (BalbaleItem.ResponsePost) response.body();
                            callback.onResult(responsePost != null && responsePost.Id > 0l);
                        }
                    });
                    BalbaleFeedFragment.refreshOnResume = true;
                } catch (Exception e) {
                    if(finalActivity != null) {
                        finalActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * context must be an Activity, because results are posted through runOnUiThread. Success means
     * response.code() equals 200.
     */
    public static void undoRepostAsync(Context context, BalbaleItem.UndoRepost undo, BooleanCallback callback) {
        final Context finalContext = context;
        final BalbaleItem.UndoRepost finalUndo = undo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Retrofit retrofit = ApiClientFactory.createSessionRetrofit(context);
                    final String bearerToken = UserSession.getSession(context).getToken();
                    ApiClientFactory.UndoRepostApi undoRepostApi = retrofit.create(ApiClientFactory.UndoRepostApi.class);
                    final Response response = undoRepostApi.undoRepost(bearerToken, finalUndo).execute();
                    ((Activity) finalContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null && response.code() == 200) {
                                callback.onResult(true);
                            } else {
                                callback.onResult(false);
                            }
                        }
                    });
                    // Set true once any response arrives, whatever its code; only an exception
                    // skips it.
                    BalbaleFeedFragment.refreshOnResume = true;
                } catch (Exception e) {
                    if(finalContext != null) {
                        ((Activity) finalContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Each call starts a new thread. The work runs there and results come back through a
     * main-looper handler.
     */
    public static void loadSuggestionAsync(final Context context,
                                           final boolean wannaRemoveSuggestion, final long userId,
                                           final BooleanCallback callback) {
        // Created on the caller's thread but bound to the main looper, so the results posted by
        // syncPostAndNotify run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncPostAndNotify(userId, context, wannaRemoveSuggestion, handler, callback);
            }
        }).start();
    }

    /**
     * Blocks its thread until updateRelationStatus returns for the single user id. The same flag
     * is passed to that call and decides whether the stored suggestion is removed. The outcome is
     * posted through handler to removeSuggestionThenNotify or to notifyCallbackFalse.
     */
    public static void syncPostAndNotify(final long userId, final Context context,
                                         final boolean wannaRemoveSuggestion, Handler handler,
                                         final BooleanCallback callback) {
        ArrayList<Long> interactorIds = new ArrayList<>();
        interactorIds.add(userId);
        boolean success = VivaAppManager.getInstance(context).updateRelationStatus(
                wannaRemoveSuggestion, interactorIds, false, "", new ParsedResult());
        if(success) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeSuggestionThenNotify(wannaRemoveSuggestion, context, userId, callback);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyCallbackFalse(callback);
                }
            });
        }
    }

    /**
     * Runs on the main thread when posted by syncPostAndNotify. The stored suggestion is removed
     * before the callback, so code reacting to true sees the updated preferences; a null callback
     * is allowed.
     */
    public static void removeSuggestionThenNotify(final boolean wannaRemoveSuggestion,
                                            final Context context, final long userId,
                                            final BooleanCallback callback) {
        if(wannaRemoveSuggestion) {
            BalbaleHelper.removeSuggestion(context, userId);
        }
        if(callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Failure report for syncPostAndNotify; a null callback is allowed.
     */
    public static void notifyCallbackFalse(final BooleanCallback callback) {
        if(callback != null) {
            callback.onResult(false);
        }
    }

    ////////////////////HTTP CALLS: END/////////////////////////////////

    public enum PostVisibility {
        /**
         * all() lists the four constants in declaration order.
         */
        NONE, HIDDEN, REPORTED, REPORTED_AND_HIDDEN;

        public static PostVisibility[] all() {
            return new PostVisibility[]{NONE, HIDDEN, REPORTED, REPORTED_AND_HIDDEN};
        }
    }

    /**
     * Walks the post's interactions in order and returns for the first TypeId of 22 (HIDDEN), 6
     * (REPORTED) or 24 (REPORTED_AND_HIDDEN); other types are skipped. Example: types [1, 6, 22]
     * give REPORTED. A null post gives null, and an empty list or no matching type gives NONE.
     */
    public static PostVisibility getPostVisibility(BalbaleItem.Post post) {
        if (post == null) {
            return null;
        }

        if (AppUtils.isEmptyList(post.Interactions)) {
            return PostVisibility.NONE;
        }

        for (BalbaleItem.Interaction i:post.Interactions) {
            switch (i.TypeId) {
                case 22:
                    return PostVisibility.HIDDEN;
                case 6:
                    return PostVisibility.REPORTED;
                case 24:
                    return PostVisibility.REPORTED_AND_HIDDEN;
            }
        }

        return PostVisibility.NONE;
    }

    /**
     * Named strategies for merging fetched posts into the post map; all() returns them in
     * declaration order.
     */
    public enum PostMergeMode {
        CLEAR_MAP_THEN_ADD_LIST_POSTS,
        ADD_TO_TOP_AND_REPLACE_IF_EXISTS,
        ADD_TO_BOTTOM_AND_REPLACE_IF_EXISTS;

        public static PostMergeMode[] all() {
            return new PostMergeMode[]{CLEAR_MAP_THEN_ADD_LIST_POSTS, ADD_TO_TOP_AND_REPLACE_IF_EXISTS, ADD_TO_BOTTOM_AND_REPLACE_IF_EXISTS};
        }
    }

    /**
     * Maps reaction type to count in first-seen order and skips zero or negative counts. A
     * repeated type keeps its first position but takes the later count. The list must not be null,
     * since the for-each loop would throw.
     */
    public static LinkedHashMap<Integer, Integer> buildReactionCountMap(ArrayList<BalbaleItem.Reaction> reactions) {
        LinkedHashMap<Integer, Integer> reactionCounters = new LinkedHashMap<>();
        for(BalbaleItem.Reaction reaction:reactions) {
            if (reaction.Count > 0) {
                reactionCounters.put(reaction.TypeId, reaction.Count);
            }
        }
        return reactionCounters;
    }

    /**
     * Overlaps up to the first three reaction icons, in list order and at their native size, into
     * one strip; height and spacing come from the first icon. Example: with icons 60 px wide,
     * spacing is 40 and the total width is 3 * 40 + 20 = 140. The icons are drawn at x 0, 40 and
     * 80, so each covers the previous one's last 20 px. An empty list gives null.
     */
    public static Bitmap createReactionsBitmap(ArrayList<BalbaleItem.Reaction> reactions) {
        if (AppUtils.isEmptyList(reactions)) {
            return null;
        }

        final Context context = QuadatroApplication.getInstance();

        int limit = 3;
        int totalReactions = reactions.size();
        int drawCount = totalReactions < limit ? totalReactions : limit;
        Bitmap[] drawableArray = new Bitmap[drawCount];

        for (int i = 0; i < drawableArray.length; i++) {
            drawableArray[i] = BitmapFactory.decodeResource(context.getResources(),
                    getInlineReactionIcon(reactions.get(i).TypeId));
        }

        int reactionImageOffset = 20;
        int spacingBetweenEachImage = drawableArray[0].getWidth() - reactionImageOffset;
        int totalWidth = spacingBetweenEachImage * drawableArray.length + reactionImageOffset;
        Bitmap finalBitmap = Bitmap.createBitmap(totalWidth, drawableArray[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);

        for (int i = 0; i < drawableArray.length; i++) {
            canvas.drawBitmap(drawableArray[i], spacingBetweenEachImage * i, 0, null);
            // Each source bitmap is recycled right after it is drawn, since its pixels are already
            // copied into finalBitmap.
            AppUtils.recycleBitmap(drawableArray[i]); // save My Memories ^^
        }

        return finalBitmap;
    }

    /**
     * Like createReactionsBitmap, but each of up to three icons is scaled to a 13 dp square and
     * placed side by side without overlap. Example: with itemDimension at 39 px, three icons make
     * a 117 by 39 strip.
     */
    public static Bitmap createScaledReactionsBitmap(ArrayList<BalbaleItem.Reaction> reactions) {
        if (AppUtils.isEmptyList(reactions)) {
            return null;
        }

        final Context context = QuadatroApplication.getInstance();

        int limit = 3;
        int totalReactions = reactions.size();
        int drawCount = totalReactions < limit ? totalReactions : limit;
        Bitmap[] drawableArray = new Bitmap[drawCount];
        int itemDimension = AppUtils.dpToPxDensity(13.0f);

        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
        bitmapOption.inScaled = false;


        for (int i = 0; i < drawableArray.length; i++) {
            Bitmap original = BitmapFactory.decodeResource(context.getResources(),
                    getInlineReactionIcon(reactions.get(i).TypeId));

            drawableArray[i] = Bitmap.createScaledBitmap(original, itemDimension, itemDimension, true);
        }

        int finalWidth = itemDimension * drawableArray.length;
        Bitmap finalBitmap = Bitmap.createBitmap(finalWidth, itemDimension, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);

        for (int i = 0; i < drawableArray.length; i++) {
            canvas.drawBitmap(drawableArray[i], itemDimension * i, 0, null);
            AppUtils.recycleBitmap(drawableArray[i]); // save My Memories ^^
        }

        return finalBitmap;
    }

    /**
     * userName is formatted into the message, which is parsed as HTML and turned back into a
     * String by toString, so the dialog receives the text with the tags removed and no styling.
     */
    public static void showBlockConfirmation(Context context, String userName,
                                             AppUtils.ConfirmCallback callback) {
        AppUtils.showConfirmDialog(context, context.getString(R.string.title_block_confirmation),
                Html.fromHtml(context.getString(R.string.msg_block_user_x_confirmation,
                userName).toString()), callback);
    }

    /**
     * Same as showBlockConfirmation, with the unblock title and message.
     */
    public static void showUnblockConfirmation(Context context, String userName,
                                               AppUtils.ConfirmCallback callback) {
        AppUtils.showConfirmDialog(context, context.getString(R.string.title_unblock_confirmation),
                Html.fromHtml(context.getString(R.string.msg_unblock_user_x_confirmation,
                userName).toString()), callback);
    }

    /**
     * Chooses between two dialogs. If a stored invitation already contains this pin, it shows a
     * message with a Manage button that opens the invitation list in pin-manage mode. Otherwise it
     * shows a form with the pin prefilled and locked plus a message box, whose Send button runs
     * AddContactTask. Both get a Cancel button that only dismisses.
     */
    public static void showInvitationDialog(final Context context, final String contactPin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.contact_invitation);

        if (hasInvitationSent(context, contactPin)) {
            String content = context.getString(R.string.msg_invitation_already_sent_to_x,
                    contactPin);
            SpannableStringBuilder styledBuilder = new SpannableStringBuilder(content);
            // the last 11 characters of the message are emphasized
            styledBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                    content.length() - 11,
                    content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledBuilder.setSpan(new RelativeSizeSpan(1.05f),
                    content.length() - 11,
                    content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setMessage(styledBuilder);

            builder.setPositiveButton(context.getString(R.string.manage),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(context, InvitationListActivity.class)
                                    .putExtra("PinManage", true));
                        }
                    });
        } else {
            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.send_pincode_invitation, null, true);
            builder.setView(dialogView);

            // The pin field is disabled, so the value sent is always contactPin; focus goes to the
            // message box.
            final EditText pinCode = (EditText) dialogView.findViewById(R.id.tv_pinCode);
            pinCode.setText(contactPin);
            pinCode.setEnabled(false);
            final EditText message = (EditText) dialogView.findViewById(R.id.tv_message);
            message.requestFocus();

            builder.setPositiveButton(context.getString(R.string.send),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AddContactTask addPinTask = new AddContactTask(context,
                                    pinCode.getText().toString().trim(), message.getText().toString().trim());
                            // SERIAL_EXECUTOR queues this task behind other AsyncTasks on the same
                            // executor instead of running it in parallel.
                            addPinTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }
                    });
        }

        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Matches any stored invitation whose body contains the pin as a substring; LIKE treats % and
     * _ inside the pin as wildcards. The cursor is closed before returning.
     */
    public static boolean hasInvitationSent(Context context, String contactPin) {
        ContentResolver cr = context.getContentResolver();
        Cursor invitations = cr.query(InvitationsContentProvider.contentUri,
                new String[] {"invitation_id"},
                "invitation_body LIKE ?",
                new String[] {"%" + contactPin + "%"},
                null);
        boolean hasInvitationSent = invitations.getCount() > 0;
        invitations.close();
        return hasInvitationSent;
    }

    public static int getTextLengthWithoutStandaloneUrls(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        int visibleLength = text.length();
        Pattern urlPattern = Pattern.compile(Patterns.WEB_URL.toString());
        Matcher m = urlPattern.matcher(text);
        while (m.find()) {
            int matchStart = m.start();
            int matchEnd = m.end();

            boolean isStandAlongUrl = false;
            boolean atTextStart = matchStart == 0;
            boolean afterSpace = !atTextStart && (text.charAt(matchStart - 1) == ' ' || text.charAt(matchStart - 1) == '\n');
            boolean atTextEnd = matchEnd == text.length();
            boolean beforeSpace = !atTextEnd && (text.charAt(matchEnd) == ' ' || text.charAt(matchEnd) == '\n');
            isStandAlongUrl = (atTextStart || afterSpace) && (atTextEnd || beforeSpace);
            if (isStandAlongUrl) {
                visibleLength -= m.group().length();
            }
        }
        return visibleLength;
    }

    /**
     * Blocks the caller's thread while it sends the interaction through VivaAppManager with the
     * current user id, the target id as text, and a null text replaced by an empty string. The
     * result goes to the callback on the UI thread, and refreshOnResume takes the same value. On
     * an exception the callback gets false unless activity is null.
     */
    public static void sendReaction(final Activity activity,
                                    final long interactionId, final int reactionType,
                                    final long reactionTargetId, final int postReactionTypeId,
                                    final String text, final BalbaleHelper.BooleanCallback callback) {
        try {
            ParsedResult parsed = new ParsedResult();
            boolean success = VivaAppManager.getInstance(activity).sendSocialInteraction(
                    UserSession.getUserId(activity), interactionId, reactionType,
                    String.valueOf(reactionTargetId), postReactionTypeId, text != null ? text : "", parsed);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(success);
                }
            });
            BalbaleFeedFragment.refreshOnResume = success;
        } catch (Exception e) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false);
                    }
                });
            }
        }
    }

    /**
     * Reaction without text; the argument order differs from postReactionInThread.
     */
    public static void postReaction(final Activity activity, final int reactionType,
                                    final int postReactionTypeId, final long interactionId,
                                    final long reactionTargetId, final BalbaleHelper.BooleanCallback callback) {
        postReactionInThread(activity, reactionType, postReactionTypeId, interactionId,
                reactionTargetId, null, callback);
    }

    /**
     * Runs sendReaction on a new thread so its blocking call stays off the UI thread.
     */
    public static void postReactionInThread(final Activity activity, final int reactionType,
                                            final int postReactionTypeId, final long interactionId,
                                            final long reactionTargetId, final String text,
                                            final BalbaleHelper.BooleanCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BalbaleHelper.sendReaction(activity, interactionId, reactionType,
                        reactionTargetId, postReactionTypeId, text, callback);
            }
        }).start();
    }
}
