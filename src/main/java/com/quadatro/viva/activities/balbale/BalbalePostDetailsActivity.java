/*
 * Shows one social post with its author, text, media, location, counters and a threaded comment
 * list, and lets the user react, repost, comment, delete, hide, unhide or report it. onCreate
 * takes the post from a serialized "POST" extra, a "POSTID" extra or the last path segment of a
 * VIEW intent, and bindPost then fills every view and wires every listener from that post before
 * calling loadComments, which fetches the comments, flattens replies under their parents and hands
 * them to CommentAdapter. Network work runs on plain threads or through BalbaleHelper callbacks,
 * and results come back to the UI through runOnUiThread or mainHandler. Reaction and repost taps
 * change the views and the model first, keep a JSON snapshot of the previous post, restore that
 * snapshot if the request fails, and always re-sync through reloadPost. onBackPressed hands the
 * list position, change and delete flags and the post back to the caller.
 */
package com.quadatro.viva.activities.balbale;

import app.image.ImageLoaderHolder;

import com.squareup.picasso.Callback;

import com.squareup.picasso.Picasso;

import com.squareup.picasso.Target;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.PhotoDisplayActivity;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.android.widget.ResizingImageView;
import com.quadatro.viva.customcontrols.QuadatroVideoPlayerActvity;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.ProgressDialogs;
import com.quadatro.viva.globaltools.StringCodec;
import com.quadatro.viva.model.BalbaleItem;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Pattern;

import app.base.BaseActivity;
import reaction.PopupError;
import reaction.ReactionPopup;
import reaction.ReactionPopupListener;

/**
 * Acts as the click listener for the reply field and the send button, both registered in onCreate
 * and handled in onClick by view id; the ViewPager page-change callbacks it implements have empty
 * bodies.
 */
public class BalbalePostDetailsActivity extends BaseActivity implements OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Character limit for a reply; the text watcher in onCreate subtracts the reply's counted
     * length from this value to get remainingChars.
     */
    public int maxChars = 500;
    public TextView charCountText;
    /**
     * Characters left in the reply; it goes negative when the reply is too long, and the send
     * button then refuses to post.
     */
    public int remainingChars;
    /**
     * The post as received or loaded; for a repost this is the wrapper, and the original post it
     * points to is what gets shown through currentPost.
     */
    public BalbaleItem.Post postExtra;
    /**
     * Post id from the "POSTID" extra; 0 means no id was passed, which onCreate treats as absent.
     */
    public long postIdExtra;
    public long accountId;
    public ImageView userImage;
    public TextView nameText;
    public TextView usernameText;
    public TextView repostedByText;
    public TextView postText;
    public TextView repostCountText;
    public TextView likeCountText;
    public TextView commentCountText;
    public TextView dislikeCountText;
    public TextView interestCountText;
    public TextView timeText;
    public TextView tagsText;
    public TextView locationText;
    public ResizingImageView contentImage;
    public ImageView playIcon;
    public CheckedTextView followButton;
    public CheckedTextView inviteButton;
    public CheckedTextView repostButton;
    public CheckedTextView likeButton;
    public CheckedTextView dislikeButton;
    public CheckedTextView interestButton;
    public CheckedTextView replyButton;
    public RecyclerView commentsRecycler;
    public LinearLayoutManager commentLayoutManager;
    public EditText replyEditText;
    public CommentAdapter commentAdapter;
    /**
     * Raw list of BalbaleItem.InteractionDetails as last loaded; after loadComments it holds the
     * flattened order of top-level comments, each followed by its replies.
     */
    public ArrayList comments;
    public View divider;
    public NestedScrollView scrollView;
    public ProgressDialog progressDialog;
    public Activity hostActivity;
    public Toast toast;
    /**
     * The post actually displayed and acted on: postExtra itself, or postExtra.OriginalPost when
     * postExtra is a repost, so reactions, comments and menu choices target the original.
     */
    public BalbaleItem.Post currentPost;
    /**
     * Set when a comment is added, replied to or deleted, and returned as "HasChange" by
     * onBackPressed so the caller knows to refresh.
     */
    public boolean hasChanged = false;
    /**
     * Set only after a successful post delete and returned as "HasDeleted" so the calling list can
     * drop the entry.
     */
    public boolean hasDeleted = false;
    public LinearLayout replyLayout;
    public ErrorHolder requestListener = new ErrorHolder();
    public String baseUrl;
    public int screenHeight;
    public RelativeLayout pillLayout;
    public CoordinatorLayout rootLayout;
    public ImageButton chatButton;
    public ImageButton deleteButton;
    public Toolbar toolbar;
    public RelativeLayout interactionBar;
    /**
     * Interaction type codes sent to the server by this screen: typeOne when a like is added,
     * typeTwo when it is removed, and typeFive when a comment is posted.
     */
    public final int typeOne = 1;
    public final int typeTwo = 2;
    public final int typeThree = 3;
    public final int typeFour = 4;
    public final int typeFive = 5;
    public String postUrlExtra;
    public int screenWidth;
    /**
     * Passed to sendSocialInteraction when a comment is sent.
     */
    public ErrorHolder transferListener = new ErrorHolder();
    /**
     * True between onResume and onPause.
     */
    public boolean resumed = false;
    /**
     * Blocks repeated like, repost and reaction-popup input while a change is in flight; it is set
     * and released only through setClickLocked, which delays the release.
     */
    public boolean clickLocked = false;
    /**
     * Blocks comment like and comment reaction taps until the next loadComments finishes on the UI
     * thread and clears it.
     */
    public boolean commentBusy = false;
    /**
     * Position of this post in the calling list, taken from the "Position" extra and returned
     * unchanged by onBackPressed; -1 when none was passed.
     */
    public int listPosition = -1;
    /**
     * Parses server timestamps of the form "yyyy-MM-dd'T'HH:mm:ss.SSS"; onCreate sets it to UTC so
     * parsed dates are absolute instants.
     */
    public java.text.SimpleDateFormat inputDateFormat;
    /**
     * Full local-time label for the post header, built in onCreate with the device locale.
     */
    public java.text.SimpleDateFormat displayDateFormat;
    /**
     * Short day and month label used by formatPostTime for comments not posted today.
     */
    public java.text.SimpleDateFormat dayMonthFormat;
    public LinearLayout locationLayout;
    /**
     * Handler on the main looper, used for the delayed click unlock, the delayed restore after a
     * failed reaction or repost, and the first silent reload in onCreate.
     */
    public android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Posted by setClickLocked(false) so clicks are re-enabled only after a short delay rather
     * than at once.
     */
    public Runnable unlockRunnable = new Runnable() {
        @Override
        public void run() {
            clickLocked = false;
        }
    };
    /**
     * The reaction picker currently or last attached to rootLayout; a new one is built on each
     * long press of the post or comment like button.
     */
    public ReactionPopup reactionPopup;
    /**
     * True while the reaction picker is showing; the like buttons and the scroll view forward
     * touches to it, and onBackPressed and onPause dismiss it first.
     */
    public boolean reactionPopupActive;
    /**
     * Visibility state of the post set from outside through setReactionState; onPrepareOptionsMenu
     * uses it to choose between hide and unhide entries.
     */
    public BalbaleHelper.PostVisibility reactionState;
    /**
     * Gson snapshot of postExtra taken just before an optimistic like, reaction or repost change,
     * so a failed request can rebuild the post as it was.
     */
    public String pendingPostJson;
    /**
     * Picasso target that puts a loaded bitmap straight into contentImage; failures and the
     * prepare step leave the view as it is.
     */
    public final Target contentTarget = new Target() {
        @Override
        public void onBitmapFailed(Exception e, Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            contentImage.setImageBitmap(bitmap);
        }
    };

    /**
     * Treats text made only of spaces as empty, because the text is trimmed before the check.
     */
    private boolean isEmptyText(TextView textView) {
        return TextUtils.isEmpty(textView.getText().toString().trim());
    }

    /**
     * Sets iconResId as the right-hand drawable and clears the left, top and bottom ones, sized by
     * the drawable's intrinsic bounds.
     */
    private void setCheckedIcon(android.widget.CheckedTextView textView, int iconResId) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
    }

    /**
     * The reactions summary bitmap always sits on the left of likeCountText; passing null removes
     * it and recycles the old bitmap.
     */
    private void setReactionDrawable(android.graphics.drawable.Drawable drawable) {
        replaceCompoundDrawable(likeCountText, drawable);
    }

    /**
     * Swaps the left compound drawable of a text view and frees the bitmap of the one it replaces;
     * the old left drawable is read as a BitmapDrawable, which holds for every drawable set
     * through this method since callers only pass BitmapDrawables or null.
     */
    private void replaceCompoundDrawable(TextView textView, android.graphics.drawable.Drawable newDrawable) {
        android.graphics.Bitmap oldBitmap = null;
        if (textView.getCompoundDrawables()[0] != null) {
            oldBitmap = ((android.graphics.drawable.BitmapDrawable) textView.getCompoundDrawables()[0]).getBitmap();
        }
        // setCompoundDrawables uses the bounds already on the drawable, which is why every caller
        // calls setBounds to the bitmap size first; the old bitmap is recycled only after it is
        // detached, so the view never draws a recycled bitmap.
        textView.setCompoundDrawables(newDrawable, null, null, null);
        AppUtils.recycleBitmap(oldBitmap);
    }

    /**
     * Rebuilds a Post from a JSON snapshot such as pendingPostJson; an empty or null string
     * returns null, which the restore paths treat as "snapshot lost" and fall back to patching the
     * views instead.
     */
    public final BalbaleItem.Post parsePost(String postJson) {
        if (TextUtils.isEmpty(postJson)) {
            return null;
        }
        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.fromJson(postJson, new com.google.gson.reflect.TypeToken<BalbaleItem.Post>() {}.getType());
    }

    /**
     * Sends interaction type 22 for the current post and passes the outcome to onPostHidden, which
     * closes the screen on success.
     */
    public final void hidePost() {
        sendInteraction(22, null, new BalbaleHelper.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                onPostHidden(result);
            }
        });
    }

    // Accessors for PostLoadTask, its handlers and the report dialog listener.

    public static void dismissProgress(BalbalePostDetailsActivity host) {
        host.dismissProgressDialog();
    }

    public static void lockClicks(BalbalePostDetailsActivity host, boolean locked) {
        host.setClickLocked(locked);
    }

    public static void bindPostTo(BalbalePostDetailsActivity host, BalbaleItem.Post post) {
        host.bindPost(post);
    }

    /**
     * The state stored here decides in onPrepareOptionsMenu which of the hide, unhide and
     * report-and-hide entries are visible.
     */
    public static void setReactionState(BalbalePostDetailsActivity host, BalbaleHelper.PostVisibility state) {
        host.reactionState = state;
    }

    public static Toast getToast(BalbalePostDetailsActivity host) {
        return host.toast;
    }

    public static void setToast(BalbalePostDetailsActivity host, Toast toast) {
        host.toast = toast;
    }

    public static void showReportDialog(BalbalePostDetailsActivity host, String reason) {
        host.confirmReport(reason);
    }

    public static void showReportHideDialog(BalbalePostDetailsActivity host, String reason) {
        host.confirmReportHide(reason);
    }

    /**
     * Skips the dismiss once the activity is finishing, and does nothing when no dialog exists or
     * it is already gone, so the many result paths can all call it freely.
     */
    public final void dismissProgressDialog() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Keeps the aggregate reaction counter of currentPost in step with a local reaction change.
     * The entry with TypeId -1 holds the total reaction count; reactionType 2 means "remove my
     * reaction", any other value sets it. Example: Count 3 and MyReaction 0, then reactionType 1
     * gives Count 4 and MyReaction 1; switching from 1 to 4 leaves Count 4 and sets MyReaction 4;
     * reactionType 2 after that gives Count 3 and MyReaction 0.
     */
    public void applyMyReaction(int reactionType) {
        try {
            BalbaleItem.Interaction interaction = null;
            int oldReactionId = currentPost.MyReaction;
            for (BalbaleItem.Interaction item : currentPost.Interactions) {
                if (item.TypeId == -1) {
                    interaction = item;
                    // The total rises only when the user had no reaction before, so switching from
                    // one reaction type to another does not count twice.
                    if (reactionType != 2) {
                        if (oldReactionId == 0) {
                            item.Count++;
                            item.HasInteraction = true;
                        }
                    } else if (oldReactionId != 0) {
                        item.Count--;
                        item.HasInteraction = false;
                    }
                    break;
                }
            }

            if (reactionType != 2) {
                currentPost.MyReaction = reactionType;
            } else {
                currentPost.MyReaction = 0;
            }

            // When no -1 entry exists yet, one is appended with Count 1 and marked as the user's
            // own.
            if (interaction == null) {
                BalbaleItem.Interaction newInteraction = new BalbaleItem.Interaction();
                newInteraction.TypeId = -1;
                newInteraction.Count = 1;
                newInteraction.HasInteraction = true;
                currentPost.Interactions.add(newInteraction);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Adjusts the repost counter (the entry with TypeId 8) of currentPost. Undoing decrements the
     * first such entry and clears its flag; reposting increments it, or appends a new entry with
     * Count 1 when the post had none. Exceptions, for example a null Interactions list, are
     * printed and ignored.
     */
    public void applyRepostState(boolean isReposted) {
        if (!isReposted) {
            try {
                for (BalbaleItem.Interaction item : currentPost.Interactions) {
                    if (item.TypeId == 8) {
                        item.Count--;
                        item.HasInteraction = false;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        try {
            BalbaleItem.Interaction interaction = null;
            for (BalbaleItem.Interaction item : currentPost.Interactions) {
                if (item.TypeId == 8) {
                    interaction = item;
                    item.Count++;
                    item.HasInteraction = true;
                    break;
                }
            }

            if (interaction == null) {
                BalbaleItem.Interaction newInteraction = new BalbaleItem.Interaction();
                newInteraction.TypeId = 8;
                newInteraction.Count = 1;
                newInteraction.HasInteraction = true;
                currentPost.Interactions.add(newInteraction);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On success shows a toast and closes the screen, since a hidden post should no longer be
     * displayed; on failure shows an alert and stays open.
     */
    public final void onPostHidden(boolean success) {
        if (success) {
            Toast.makeText(hostActivity, getString(R.string.msg_post_hidden_successfully), Toast.LENGTH_SHORT).show();
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        AppUtils.showAlertDialog(hostActivity, null, getString(R.string.err_post_hidden_failed), null);
    }

    /**
     * Runs on the path BalbaleHelper uses to report back; the progress dialog from sendInteraction
     * is closed before the caller's callback runs, so a callback that opens a dialog or finishes
     * the activity starts from a clean screen.
     */
    public final void dispatchResult(BalbaleHelper.BooleanCallback callback, boolean success) {
        dismissProgressDialog();
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * Result handler for report-and-hide: success shows a toast and closes the screen, failure
     * shows an alert that suggests checking the connection.
     */
    public final void onOperationDone(boolean success) {
        if (success) {
            Toast.makeText(hostActivity, getString(R.string.operationsucceded), Toast.LENGTH_SHORT).show();
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        AppUtils.showAlertDialog(hostActivity, null, getString(R.string.msg_operation_failed_check_connection), null);
    }

    /**
     * Unlike hide, a plain report keeps the screen open on success, because the post stays
     * visible.
     */
    public final void onReportSent(boolean success) {
        if (success) {
            Toast.makeText(hostActivity, getString(R.string.report_sent), Toast.LENGTH_SHORT).show();
            return;
        }
        AppUtils.showAlertDialog(hostActivity, null, getString(R.string.err_report_sending_failed_check_connection), null);
    }

    /**
     * Handles a pick from the report-reason list built in showReportReasons, then routes to the
     * report-and-hide or the report-only confirmation depending on hideAfterReport.
     */
    public final void onReportReasonPicked(final boolean hideAfterReport, final String[] reportReasons, final DialogInterface dialog, int index) {
        // Entries 0 to 4 send the array's own text as the reason; any other index except 5 does
        // nothing.
        if (index == 0 || index == 1 || index == 2 || index == 3 || index == 4) {
            if (hideAfterReport) {
                confirmReportHide(reportReasons[index]);
            } else {
                confirmReport(reportReasons[index]);
            }
        } else if (index == 5) {
            // The last entry lets the user type a custom reason
            AppUtils.showTextInputDialog(hostActivity,
                    getString(R.string.title_report_reason),
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    new AppUtils.TextInputCallback() {
                        @Override
                        public void onPositive(CharSequence input) {
                            dialog.dismiss();
                            // A null or blank custom reason is dropped without any message, and
                            // the reason list dialog is dismissed either way once the user
                            // confirms.
                            String text = input != null ? input.toString() : null;
                            if (text == null || TextUtils.isEmpty(text.trim())) {
                                return;
                            }

                            if (hideAfterReport) {
                                confirmReportHide(text.trim());
                            } else {
                                confirmReport(text.trim());
                            }
                        }

                        @Override
                        public void onNegative(CharSequence input) {
                        }
                    });
        }
    }

    /**
     * On success the screen closes, as after hiding; on failure an alert is shown and the screen
     * stays.
     */
    public final void onPostUnhidden(boolean success) {
        if (success) {
            Toast.makeText(hostActivity, getString(R.string.msg_post_unhide_successfully), Toast.LENGTH_SHORT).show();
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        AppUtils.showAlertDialog(hostActivity, null, getString(R.string.err_post_unhide_failed), null);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Posts a new comment on a background thread and, on success, refreshes the comment list and
     * collapses the reply box. ObjectIdList carries the post id as a string, and Content is the
     * already encoded reply text from onClick.
     */
    public void sendComment(final long OwnerId, final int objectTypeId, final String ObjectIdList, final String Content) {
        progressDialog = ProgressDialogs.showProgress(hostActivity, null, getString(R.string.msg_progressing), false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BalbalePostDetailsActivity thisActivity = BalbalePostDetailsActivity.this;
                try {
                    VivaAppManager mng = VivaAppManager.getInstance(hostActivity);
                    // The comment is sent as interaction type typeFive from the user's own account
                    // to the post owner OwnerId.
                    final boolean success = mng.sendSocialInteraction(AppPreferences.getAccountId(hostActivity), OwnerId, objectTypeId, ObjectIdList, typeFive, Content, transferListener);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (success) {
                                // A successful send reloads the comments from the server rather
                                // than inserting the new one locally, so ordering and reply
                                // grouping follow the server.
                                loadComments(currentPost.By.Id, currentPost.Id);
                                thisActivity.replyLayout.setVisibility(View.GONE);
                                thisActivity.replyEditText.setText("");
                                // Making the field unfocusable keeps the keyboard from
                                // reappearing; onClick makes it focusable again when the user taps
                                // the field.
                                thisActivity.replyEditText.setFocusable(false);
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(thisActivity.replyEditText.getWindowToken(), 0);
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any exception, including a network failure, ends in a short retry toast; a
                    // false result from the server only closes the progress dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(thisActivity.hostActivity, getString(R.string.msg_try_again_later), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
        thread.start();
    }

    /**
     * Shared sender for the post-level actions (hide 22, unhide 23, report 6, report-and-hide 24):
     * shows a progress dialog, then hands the request to BalbaleHelper with the object type,
     * author id and id of currentPost.
     */
    public final void sendInteraction(int typeId, String content, final BalbaleHelper.BooleanCallback callback) {
        progressDialog = ProgressDialogs.showProgress(hostActivity, null,
                getString(R.string.msg_progressing), false);
        // Using currentPost means that on a repost the action targets the original post rather
        // than the repost wrapper.
        BalbaleHelper.postReactionInThread(hostActivity, currentPost.ObjectTypeId, typeId, currentPost.By.Id, currentPost.Id, content, new BalbaleHelper.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                dispatchResult(callback, result);
            }
        });
    }

    /**
     * Interaction type 24 carries the chosen reason as content; onOperationDone closes the screen
     * on success.
     */
    public final void reportAndHidePost(String content) {
        sendInteraction(24, content, new BalbaleHelper.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                onOperationDone(result);
            }
        });
    }

    /**
     * Deletes one comment by id on a background thread using the session token, then reloads the
     * list on success.
     */
    public void deleteComment(final String commentId) {
        progressDialog = ProgressDialogs.showProgressCancelable(hostActivity, null, getString(R.string.processing), true, false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Retrofit retrofit = ApiClientFactory.createSessionRetrofit(hostActivity);
                    String sessionKey = AppPreferences.getInstance(hostActivity).getSessionToken();
                    ApiClientFactory.PostCommentApi api = retrofit.create(ApiClientFactory.PostCommentApi.class);
                    final Response response = api.deleteComment(sessionKey, commentId).execute();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (response != null) {
                                // Only HTTP 200 counts as deleted; any other status just closes
                                // the progress dialog and leaves the list unchanged.
                                if (response.code() == 200) {
                                    hasChanged = true;
                                    loadComments(currentPost.By.Id, currentPost.Id);
                                }
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    Toast.makeText(hostActivity, getString(R.string.msg_error_try_again), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Sends the reason as content with interaction type 6 and reports the outcome in a toast or an
     * alert.
     */
    public final void reportPost(String content) {
        sendInteraction(6, content, new BalbaleHelper.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                onReportSent(result);
            }
        });
    }

    /**
     * Deletes the post on a background thread; postId is sent as a string.
     */
    public void deletePost(final long postId) {
        progressDialog = ProgressDialogs.showProgressCancelable(hostActivity, null, getString(R.string.processing), true, false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Retrofit retrofit = ApiClientFactory.createSessionRetrofit(hostActivity);
                    String sessionKey = AppPreferences.getInstance(hostActivity).getSessionToken();
                    ApiClientFactory.PostDeleteApi api = retrofit.create(ApiClientFactory.PostDeleteApi.class);
                    final Response response = api.deletePost(sessionKey, "" + postId).execute();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (response != null && response.code() == 200) {
                                Toast.makeText(hostActivity, getString(R.string.msg_post_deleted), Toast.LENGTH_LONG).show();
                                hasDeleted = true;
                                // Leaving through onBackPressed returns "HasDeleted" true, so the
                                // calling list can drop the row.
                                onBackPressed();
                            }
                        }
                    });

                } catch (Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Toast.makeText(hostActivity, getString(R.string.msg_try_again), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Fetches the comments of a post on a background thread and hands them to the adapter on the
     * UI thread. It also ends every commentBusy lock, so comment like buttons stay blocked until
     * one of these loads completes.
     */
    public void loadComments(final long OwnerId, final long ObjectIdList) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The object type comes from currentPost, else postExtra, and defaults to 3
                    // when neither is set yet.
                    int objectTypeId = 3;
                    if (currentPost != null) {
                        objectTypeId = currentPost.ObjectTypeId;
                    } else if (postExtra != null) {
                        objectTypeId = postExtra.ObjectTypeId;
                    }
                    Retrofit retrofit = ApiClientFactory.createSessionRetrofit(hostActivity);
                    String sessionKey = AppPreferences.getInstance(hostActivity).getSessionToken();
                    ApiClientFactory.PostInteractionApi api = retrofit.create(ApiClientFactory.PostInteractionApi.class);
                    // The "5" asks for the same interaction type that sendComment posts with, for
                    // the given post id, owner and object type.
                    Response response = api.fetchInteractions(sessionKey, "5", "" + ObjectIdList, "" + OwnerId, "" + objectTypeId, "0", "-1").execute();
                    // When e() is false, nothing is loaded and the adapter keeps its rows.
                    final ArrayList loaded = response.isSuccessful() ? (ArrayList) response.body() : null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loaded != null) {
                                comments = loaded;
                                if (comments.size() > 0) {
                                    findViewById(R.id.div1).setVisibility(View.VISIBLE);
                                    // The count is taken before flattening, so it counts top-level
                                    // comments only: 3 comments with 2 replies in total show "3
                                    // comments" while the list holds 5 rows.
                                    commentCountText.setText(getString(R.string.msg_x_comments, String.valueOf(comments.size())));
                                    // The list is reversed before flattening, and flattenComments
                                    // reverses each reply list too, so both levels are shown in
                                    // the reverse of the server's order.
                                    Collections.reverse(comments);
                                    comments = flattenComments(comments);
                                } else {
                                    commentCountText.setText(R.string.msg_comments);
                                }
                                commentAdapter.replaceComments(comments);
                            }
                            // Cleared here on every completed fetch, whether or not data came
                            // back, which is what releases comment like buttons after a reaction.
                            commentBusy = false;
                        }
                    });

                } catch (Exception ex) {
                    ex.getMessage();
                    // On an exception the flag is cleared from the background thread itself.
                    commentBusy = false;
                }
            }
        });
        thread.start();
    }

    /**
     * Closes the screen with a toast saying the post could not be loaded.
     */
    private void closeWithLoadError() {
        onBackPressed();
        Toast.makeText(hostActivity, getString(R.string.msg_cannot_load_post), Toast.LENGTH_LONG).show();
    }

    /**
     * Loads a post by the path segment of a VIEW intent and shows it, or closes the screen with a
     * toast when it cannot be loaded.
     */
    public void loadPostById(final String postUrlExtra) {
        progressDialog = ProgressDialogs.showProgressCancelable(hostActivity, null, getString(R.string.processing), true, false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Retrofit retrofit = ApiClientFactory.createSessionRetrofit(hostActivity);
                    String sessionKey = AppPreferences.getInstance(hostActivity).getSessionToken();
                    ApiClientFactory.PostApi api = retrofit.create(ApiClientFactory.PostApi.class);
                    Response response = api.getPost(sessionKey, postUrlExtra).execute();
                    if (response.isSuccessful()) {
                        // postExtra is only set on a successful response; this path runs when no
                        // post was passed in, so it stays null on failure and the UI step closes
                        // the screen.
                        postExtra = (BalbaleItem.Post) response.body();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (postExtra != null) {
                                // A repost shows its original post and names the reposting account
                                // in repostedByText.
                                if (postExtra.OriginalPost != null) {
                                    currentPost = postExtra.OriginalPost;
                                    repostedByText.setVisibility(View.VISIBLE);
                                    repostedByText.setText(getString(R.string.msg_reposted_at_x, postExtra.By.getAccountName()));
                                } else {
                                    currentPost = postExtra;
                                }
                                bindPost(currentPost);
                                // Pushes the loaded post to the feed so the matching row there can
                                // update.
                                BalbaleFeedFragment.updateLinkedPost(postExtra);
                                // The options menu depends on currentPost (share URL, ownership,
                                // post type), so it is rebuilt once the post is known.
                                invalidateOptionsMenu();
                            } else {
                                closeWithLoadError();
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    closeWithLoadError();
                                }
                            });
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Reloads a post by id on a new thread through PostLoadTask. silent skips the progress dialog,
     * used for the background re-syncs after reactions and reposts; the non-silent form is used
     * when nothing is shown yet or after an edit.
     */
    public void reloadPost(long postId, boolean silent, boolean fullrefresh) {
        if (!silent) {
            progressDialog = ProgressDialogs.showProgressCancelable(hostActivity, null, getString(R.string.processing), true, false);
        }
        Thread thread = new Thread(new PostLoadTask(this, postId, fullrefresh, silent));
        thread.start();
    }

    /**
     * Locking takes effect at once; unlocking is delayed by 400 ms, and any pending unlock is
     * cancelled first. Example: an unlock requested at t and a lock at t+100 ms leaves clicks
     * locked, because the lock removes the queued unlock.
     */
    public final void setClickLocked(boolean locked) {
        mainHandler.removeCallbacks(unlockRunnable);
        if (locked) {
            clickLocked = true;
        } else {
            mainHandler.postDelayed(unlockRunnable, 400);
        }
    }

    /**
     * Fills every view from one post and installs all listeners that capture it, and is called
     * again for each rebind (reload, restore after failure). Views that a post may or may not use
     * are reset first, and the method ends by reloading the comments.
     */
    public final void bindPost(final BalbaleItem.Post post) {
        // The avatar URL includes the author id, the viewer's account id and the author's picture
        // timestamp, so a changed picture yields a new URL and is not served from the image cache.
        String profilePath = baseUrl + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + post.By.Id + "&CLIENT_ID=" + this.accountId + "&t=" + post.By.ProfilePicLastModified;
        // The current avatar drawable is used as placeholder and error image, so a rebind keeps
        // the old picture on screen until the new one arrives.
        ImageLoaderHolder.getInstance().load(profilePath)
                .transform(new BalbaleUserActivity.RoundedAvatarTransform(AppUtils.dpToPx(this, 10), AppUtils.dpToPx(this, 1)))
                .fit()
                .tag(BalbaleMainActivity.imageLoadTag)
                .placeholder(userImage.getDrawable())
                .error(userImage.getDrawable())
                .into(userImage);
        // Hidden and cleared before the attachment checks, so a post without media does not show
        // media left over from an earlier bind.
        contentImage.setVisibility(View.GONE);
        contentImage.setImageResource(0);
        playIcon.setVisibility(View.GONE);
        // A multi-image grid added by an earlier bind sits at child index 2 of pillLayout;
        // removing it first keeps grids from piling up on rebind.
        if (pillLayout.getChildCount() > 2) {
            pillLayout.removeViewAt(2);
        }
        if (post.Attachments != null && post.Attachments.size() > 0) {
            if (post.Attachments.size() == 1) {
                // A single attachment of TypeId 16 is shown as a video: a preview image with a
                // play icon that opens the video player with the original URL.
                if (post.Attachments.get(0).TypeId == 16) {
                    playIcon.setVisibility(View.VISIBLE);
                    playIcon.bringToFront();
                    contentImage.setVisibility(View.VISIBLE);
                    // The preview height is capped to this dimension and the image is resized to
                    // the screen width by that height with a center crop.
                    int imagesize = getResources().getDimensionPixelOffset(R.dimen.quick_contact_profile_photo_size);
                    contentImage.setMaxHeight(imagesize);
                    ImageLoaderHolder.getInstance().load(post.Attachments.get(0).PreviewUrl)
                            .tag(BalbaleMainActivity.imageLoadTag)
                            .resize(screenWidth, imagesize)
                            .centerCrop()
                            .placeholder(R.drawable.image_overlay)
                            .error(R.drawable.image_overlay)
                            .into(contentImage);
                    final String videoUrl = post.Attachments.get(0).OriginalUrl;
                    // The URL is stored in the view tag and read back in the click handler.
                    contentImage.setTag(videoUrl);
                    contentImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = (String) v.getTag();
                            Intent intent = new Intent(hostActivity, QuadatroVideoPlayerActvity.class);
                            intent.putExtra("videoUrl", url);
                            intent.putExtra("fromwink ", true);
                            startActivity(intent);
                        }
                    });

                } else {
                    String originalUrl;
                    // With no original URL, the image is requested from the server by the
                    // attachment's Content, the author id, the viewer's account id and the
                    // terminal serial.
                    if (TextUtils.isEmpty(post.Attachments.get(0).OriginalUrl)) {
                        originalUrl = baseUrl + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=M&TERMINAL_SERIAL=" + AppPreferences.getTerminalSerial(this) + "&REQUESTED=" + post.Attachments.get(0).Content + "&SENDER_ID=" + post.By.Id + "&CLIENT_ID=" + this.accountId;
                        ImageLoaderHolder.getInstance().load(originalUrl)
                                .tag(BalbaleMainActivity.imageLoadTag)
                                .placeholder(R.drawable.image_overlay)
                                .placeholder(R.drawable.image_overlay)
                                .into(contentImage);
                    } else {
                        originalUrl = post.Attachments.get(0).OriginalUrl;
                        // Object type 1 posts get the author's picture timestamp appended to both
                        // URLs, so a newer picture bypasses the cache.
                        if (post.ObjectTypeId == 1) {
                            originalUrl += "&t=" + post.By.ProfilePicLastModified;
                        }
                        String thumbnailUrl = post.Attachments.get(0).PreviewUrl;
                        if (post.ObjectTypeId == 1) {
                            thumbnailUrl += "&t=" + post.By.ProfilePicLastModified;
                        }
                        ImageLoaderHolder.getInstance().load(post.Attachments.get(0).PreviewUrl + "&t=" + post.By.ProfilePicLastModified)
                                .tag(BalbaleMainActivity.imageLoadTag)
                                .placeholder(R.drawable.image_overlay)
                                .placeholder(R.drawable.image_overlay)
                                .into(contentImage);
                        final String finalUrl = originalUrl;
                        // The preview is loaded first; only after it succeeds is the full-size
                        // image requested, with the preview as its placeholder and error image, so
                        // the picture sharpens in place.
                        ImageLoaderHolder.getInstance().load(thumbnailUrl)
                                .tag(BalbaleMainActivity.imageLoadTag)
                                .into(contentImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        ImageLoaderHolder.getInstance().load(finalUrl)
                                                .placeholder(contentImage.getDrawable())
                                                .error(contentImage.getDrawable())
                                                .tag(BalbaleMainActivity.imageLoadTag)
                                                .into(contentImage);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                    }
                                });
                    }
                    contentImage.setVisibility(View.VISIBLE);
                    // The tag holds the URL the photo viewer should open.
                    contentImage.setTag(originalUrl);
                    contentImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = (String) v.getTag();
                            ArrayList<String> thumbnail = new ArrayList<String>();
                            thumbnail.add(url);
                            Intent intent = new Intent(hostActivity, PhotoDisplayActivity.class);
                            intent.putExtra("PhotoUrl", thumbnail);
                            intent.putExtra("POST", post);
                            intent.putExtra("isBalbale", true);
                            // On API levels above Lollipop the photo viewer opens with a
                            // shared-element transition from the tapped image; either way request
                            // code 2 makes onActivityResult reload the post and comments.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                ActivityOptions options = ActivityOptions
                                        .makeSceneTransitionAnimation(BalbalePostDetailsActivity.this,
                                                v, getString(R.string.transition_dialog));
                                androidx.core.app.ActivityCompat.startActivityForResult(hostActivity, intent, 2,
                                        options.toBundle());
                            } else {
                                startActivityForResult(intent, 2);
                            }

                        }
                    });
                }
            } else {
                // Two or more attachments are shown as a grid; parallel arrays of original and
                // preview URLs are built in attachment order.
                final String[] originalUrls = new String[post.Attachments.size()];
                final String[] previewUrls = new String[post.Attachments.size()];
                for (int i=0;i<post.Attachments.size();i++) {
                    originalUrls[i] = post.Attachments.get(i).OriginalUrl;
                    previewUrls[i] = post.Attachments.get(i).PreviewUrl;
                }
                View grid = ImageGrid.buildGrid(hostActivity, true, 0, originalUrls, previewUrls);
                ImageView img1 = grid.findViewById(R.id.multi_image_img1);
                // Each of up to four cells opens the photo viewer on the full URL list at its own
                // index; the null checks cover grids with fewer cells.
                if (img1 != null) {
                    img1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BalbalePostDetailsActivity.this.hostActivity, PhotoDisplayActivity.class);
                            intent.putExtra("PhotoUrl", new ArrayList<String>(java.util.Arrays.asList(originalUrls)));
                            intent.putExtra("SelectedPosition", 0);
                            intent.putExtra("POST", post);
                            intent.putExtra("isBalbale", true);
                            startActivityForResult(intent, 2);
                        }
                    });
                }
                ImageView img2 = grid.findViewById(R.id.multi_image_img2);
                if (img2 != null) {
                    img2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BalbalePostDetailsActivity.this.hostActivity, PhotoDisplayActivity.class);
                            intent.putExtra("PhotoUrl", new ArrayList<String>(java.util.Arrays.asList(originalUrls)));
                            intent.putExtra("SelectedPosition", 1);
                            intent.putExtra("isBalbale", true);
                            intent.putExtra("POST", post);
                            startActivity(intent);
                        }
                    });
                }
                ImageView img3 = grid.findViewById(R.id.multi_image_img3);
                if (img3 != null) {
                    img3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BalbalePostDetailsActivity.this.hostActivity, PhotoDisplayActivity.class);
                            intent.putExtra("PhotoUrl", new ArrayList<String>(java.util.Arrays.asList(originalUrls)));
                            intent.putExtra("SelectedPosition", 2);
                            intent.putExtra("isBalbale", true);
                            intent.putExtra("POST", post);
                            startActivity(intent);
                        }
                    });
                }
                ImageView img4 = grid.findViewById(R.id.multi_image_img4);
                if (img4 != null) {
                    img4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BalbalePostDetailsActivity.this.hostActivity, PhotoDisplayActivity.class);
                            intent.putExtra("PhotoUrl", new ArrayList<String>(java.util.Arrays.asList(originalUrls)));
                            intent.putExtra("SelectedPosition", 3);
                            intent.putExtra("isBalbale", true);
                            intent.putExtra("POST", post);
                            startActivity(intent);
                        }
                    });
                }
                // When pillLayout holds its two fixed children, the grid becomes child 2, which
                // the removal at the start of the next bind takes out.
                pillLayout.addView(grid);
            }

        } else {
            // With no attachments, a URL found in the text gets a link preview in contentImage; an
            // empty result from extractUrl means no URL and no preview.
            final String linkUrl = LinkPreview.extractUrl(post.Content);
            if (!linkUrl.isEmpty()) {
                LinkPreview linkPreview = LinkPreview.create(this);
                linkPreview.setPreviewForUrl(linkUrl, contentImage, new LinkPreview.LinkPreviewListener() {
                    @Override
                    public void onPreviewReady(boolean success, boolean hasImage, boolean isYouTube) {
                        if (!hasImage) {
                            // When the preview has no image, the placeholder is center-cropped to
                            // fill the view.
                            contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                });
                contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = linkUrl;
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(openLink);
                    }
                });
            }
        }
        // A post with no text and no attachments but a location shows a static map image of that
        // spot.
        if ((post.Content == null || TextUtils.isEmpty(post.Content.trim())) && (post.Attachments == null || post.Attachments.size() == 0) && post.Location != null) {
            try
            {
                // Coordinates[1] goes first and Coordinates[0] second in both the map center and
                // the marker; the image is requested at zoom 15 and 250 dp square in pixels.
                StringBuilder googleMapsUrl = new StringBuilder("https://maps.googleapis.com/maps/api/staticmap?center=" + String.valueOf(post.Location.Coordinates[1]) + "," + String.valueOf(post.Location.Coordinates[0]))
                        .append("&zoom=" + String.valueOf(15))
                        .append("&size=" + String.valueOf(AppUtils.dpToPx(hostActivity, 250)) + "x" + String.valueOf(AppUtils.dpToPx(hostActivity, 250)))
                        .append("&markers=" + String.valueOf(post.Location.Coordinates[1]) + "," + String.valueOf(post.Location.Coordinates[0]))
                        .append("&sensor=true")
                        .append("&key=" + AppUtils.getSimpleApiKey(hostActivity));

                contentImage.setVisibility(View.VISIBLE);
                ImageLoaderHolder.getInstance().load(googleMapsUrl.toString())
                        .tag(BalbaleMainActivity.imageLoadTag)
                        .placeholder(R.drawable.image_overlay)
                        .error(R.drawable.image_overlay)
                        .into(contentImage);
            } catch (Exception exception) {

            }
            // The post is kept in the tag so the click handler reads the coordinates from it and
            // opens a map intent with them and the place name.
            contentImage.setTag(post);
            contentImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    BalbaleItem.Post post = (BalbaleItem.Post) v.getTag();
                    if (!TextUtils.isEmpty("" + post.Location.Coordinates[0])) {
                        startActivity(IntentFactory.createMapLocationIntent(post.Location.Coordinates[1], post.Location.Coordinates[0], post.Location.Name));
                    }
                }
            });
        }
        // The account name is always shown as the handle; the display name is used for the name
        // line when present, else the account name.
        usernameText.setText(getString(R.string.msg_at_x, post.By.getAccountName()));
        if (!TextUtils.isEmpty(post.By.getDisplayName())) {
            nameText.setText(post.By.getDisplayName());
        } else {
            nameText.setText(post.By.getAccountName());
        }
        // The reply hint uses the display name even when it is empty.
        replyEditText.setHint(getString(R.string.msg_reply_to_x, post.By.getDisplayName()));
        // With hashtags, the text is turned into emoji spans first and each tag range is then
        // colored and made clickable to open a hashtag search.
        if (post.Hashtags != null && post.Hashtags.size() > 0) {
            Spannable span = EmojiUtils.getSpannable(hostActivity, post.Content);
            SpannableString ss1 = new SpannableString(span);
            for (final BalbaleItem.Hashtag hashtag : post.Hashtags) {
                // A tag is skipped unless it has two indices and both lie within the text.
                // Example: with 20 characters of text, indices [5, 12] are styled and [18, 25] are
                // skipped.
                if (hashtag.Indices.length >= 2 && hashtag.Indices[0] <= ss1.length() && hashtag.Indices[1] <= ss1.length()) {
                    ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pressed_color)), hashtag.Indices[0], hashtag.Indices[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ClickableSpan cs1 = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent searchpost = new Intent(hostActivity, BalbaleSearchActivity.class);
                            searchpost.putExtra("isHashTag", true);
                            searchpost.putExtra("SearchType", 0);
                            searchpost.putExtra("HashTagText", "#" + hashtag.Text);
                            startActivity(searchpost);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }

                    };
                    ss1.setSpan(cs1, hashtag.Indices[0], hashtag.Indices[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            postText.setText(ss1, TextView.BufferType.SPANNABLE);
            postText.setMovementMethod(LinkMovementMethod.getInstance());
            // A highlight color of 0 turns off the tap highlight on the clicked span.
            postText.setHighlightColor(0);
            postText.setClickable(true);
        } else {
            // Without hashtags, a URL longer than 40 characters is cut to its first 38 characters
            // plus "..." in the shown text and made clickable to open the full URL. Example: a
            // 60-character link shows as 41 characters.
            String extractedUrl = LinkPreview.extractUrl(post.Content);
            if (!extractedUrl.isEmpty() && extractedUrl.length() > 40) {
                String shortUrl = extractedUrl.substring(0, 38) + "...";
                String displayContent = post.Content.replace(extractedUrl, shortUrl);
                SpannableString ss1 = new SpannableString(displayContent);
                // Pattern.quote makes the shortened URL match literally, so dots and question
                // marks in it are not read as regex syntax.
                java.util.regex.Matcher m = Pattern.compile(Pattern.quote(shortUrl)).matcher(displayContent);
                if (m.find()) {
                    ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pressed_color)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ClickableSpan cs1 = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String url = extractedUrl;
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }
                            Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(openLink);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }

                    };
                    ss1.setSpan(cs1, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    postText.setText(ss1);
                } else {
                    postText.setText(EmojiUtils.getSpannable(hostActivity, post.Content));
                }
            } else {
                postText.setText(EmojiUtils.getSpannable(hostActivity, post.Content));
            }
        }
        // Applies the 600 limit to the post text, passing whether the text is already expanded so
        // a rebind keeps the current state.
        BalbaleHelper.expandText(postText, 600, !BalbaleHelper.isTextExpanded(postText));
        if (post.mTags != null && !TextUtils.isEmpty(post.mTags.Preview)) {
            String tagPreview = post.mTags.Preview;
            // A preview starting with "tagged" is prefixed with the shown author name so it reads
            // as a sentence.
            if (tagPreview.startsWith("tagged")) {
                tagPreview = TextUtils.concat(nameText.getText().toString(), " ", post.mTags.Preview).toString();
            }
            tagsText.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(tagPreview);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (post.mTags.Users != null && post.mTags.Users.size() > 0) {
                        Intent followlist = new Intent(hostActivity, FollowUserListActivity.class);
                        followlist.putExtra("OwnerId", post.By.Id);
                        followlist.putExtra("PostId", post.Id);
                        followlist.putExtra("TaggedUsers", post.mTags.Users);
                        followlist.putExtra("ActionType", 2);
                        startActivity(followlist);
                    }
                }
            };
            // The whole tag line is one clickable span; it opens the tagged-user list only when
            // the post has tagged users.
            builder.setSpan(clickableSpan, 0, builder.length(), 0);
            tagsText.setText(builder);
            tagsText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        try {
            // The timestamp is parsed as UTC and shown in local time; if parsing fails, the view
            // keeps whatever text it had.
            java.util.Date date = inputDateFormat.parse(post.PostedAt);
            timeText.setText(displayDateFormat.format(date));
        } catch (Exception ex) {
            ex.getMessage();
        }
        // Empty or blank text hides the text view; otherwise a long press copies the trimmed text
        // to the clipboard.
        if (post.Content == null || post.Content.trim().isEmpty()) {
            postText.setVisibility(View.GONE);
        } else {
            postText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NotificationHelper.copyToClipboard(hostActivity, post.Content.trim());
                    Toast.makeText(hostActivity, getString(R.string.msg_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }
        if (post.Location != null) {
            locationLayout.setVisibility(View.VISIBLE);
            // The place name is HTML-escaped before being wrapped in underline and color markup,
            // so markup characters in the name show as plain text.
            locationText.setText(Html.fromHtml("<html><body><u><font color='blue'>" + TextUtils.htmlEncode(String.valueOf(post.Location.Name)) + "</font></u></body></html>"));
            locationText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty("" + post.Location.Coordinates[0])) {
                        startActivity(IntentFactory.createMapLocationIntent(post.Location.Coordinates[1], post.Location.Coordinates[0], post.Location.Name));
                    }
                }
            });
        }
        // The like and repost views are reset before the loop, so counts from an earlier bind do
        // not survive when the post no longer has them.
        setCheckedIcon(likeButton, R.drawable.ic_action_like_normal);
        likeCountText.setText(R.string.reactions);
        likeButton.setChecked(false);
        repostCountText.setText(R.string.balbale_repost);
        repostButton.setChecked(false);
        // TypeId -1 is the total reaction count, 8 the repost count and 5 the comment count; each
        // nonzero one fills its label and shows the interaction bar.
        for (BalbaleItem.Interaction interaction : post.Interactions) {
            switch (interaction.TypeId) {
                case -1:
                    if (interaction.Count > 0) {
                        // Counts are written with a leading space; the like handlers trim before
                        // parsing, and a non-numeric label parses as 0.
                        likeCountText.setText(TextUtils.concat(" ", String.valueOf(interaction.Count)));
                        if (post.MyReaction > 0) {
                            int icon = BalbaleHelper.getReactionIcon(post.MyReaction);
                            setCheckedIcon(likeButton, icon);
                            likeButton.setChecked(true);
                        }
                    }
                    break;
                case 8:
                    if (interaction.Count > 0) {
                        repostCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(interaction.Count)));
                        repostButton.setChecked(interaction.HasInteraction);
                        divider.setVisibility(View.VISIBLE);
                        interactionBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    if (interaction.Count > 0) {
                        commentCountText.setText(getString(R.string.msg_x_comments, String.valueOf(interaction.Count)));
                        divider.setVisibility(View.VISIBLE);
                        interactionBar.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
        // A summary bitmap of the reaction types is drawn on the left of the count; without
        // reactions the label returns to the plain "reactions" text.
        if (post.Reactions != null && post.Reactions.size() > 0) {
            android.graphics.Bitmap bmp = BalbaleHelper.createReactionsBitmap(post.Reactions);
            if (bmp != null) {
                android.graphics.drawable.Drawable d = new android.graphics.drawable.BitmapDrawable(getResources(), bmp);
                d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                setReactionDrawable(d);
                likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(hostActivity, 6));
            } else {
                setReactionDrawable(null);
            }
            divider.setVisibility(View.VISIBLE);
            interactionBar.setVisibility(View.VISIBLE);
        } else {
            likeCountText.setText(R.string.reactions);
            setReactionDrawable(null);
        }
        // Optimistic like toggle: the button, count, icon and reaction list change at once, then
        // the server is told. Success triggers a silent reload; failure restores the snapshot
        // after 200 ms and then reloads anyway.
        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLocked) {
                    return;
                }
                setClickLocked(true);
                // The snapshot is taken from postExtra, the whole wrapper, so restoring also
                // restores a repost's link to its original.
                pendingPostJson = new com.google.gson.Gson().toJson(postExtra);

                int typeid = 0;

                // A checked button means the user already reacted, so this tap removes the
                // reaction (typeTwo); otherwise it adds a like (typeOne).
                if (likeButton.isChecked()) {
                    typeid = typeTwo;
                } else {
                    typeid = typeOne;
                }
                likeButton.setChecked(!likeButton.isChecked());
                if (typeid == typeTwo) {
                    setCheckedIcon(likeButton, R.drawable.ic_action_like_normal);
                    int count = 0;
                    try {
                        // When the label shows the "reactions" text instead of a number, parsing
                        // fails and the count starts at 0.
                        count = Integer.parseInt(likeCountText.getText().toString().trim());
                    } catch (Exception e) {
                        count = 0;
                        e.printStackTrace();
                    }
                    // Example: " 3" becomes " 2"; " 1" drops to 0, so the label text returns and
                    // the summary bitmap is removed.
                    count--;
                    if (count > 0) {
                        likeCountText.setText(TextUtils.concat(" ", String.valueOf(count)));
                        divider.setVisibility(View.VISIBLE);
                        interactionBar.setVisibility(View.VISIBLE);
                    } else {
                        likeCountText.setText(R.string.reactions);
                        setReactionDrawable(null);
                    }
                    // The entry loses one and is removed at zero. The loop exits right after the
                    // removal, so the for-each never continues over a changed list.
                    for (BalbaleItem.Reaction reaction : post.Reactions) {
                        if (reaction.TypeId == post.MyReaction) {
                            if (reaction.Count > 0) {
                                if (--reaction.Count == 0) post.Reactions.remove(reaction);
                                if (post.Reactions.size() == 0) {
                                    setReactionDrawable(null);
                                } else {
                                    android.graphics.Bitmap bmp = BalbaleHelper.createReactionsBitmap(post.Reactions);
                                    if (bmp != null) {
                                        android.graphics.drawable.Drawable d = new android.graphics.drawable.BitmapDrawable(getResources(), bmp);
                                        d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                                        setReactionDrawable(d);
                                        likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(hostActivity, 6));
                                    } else {
                                        setReactionDrawable(null);
                                    }
                                }
                            }
                            break;
                        }
                    }
                } else {
                    int count = 0;
                    try {
                        count = Integer.parseInt(likeCountText.getText().toString().trim());
                    } catch (Exception e) {
                        count = 0;
                        e.printStackTrace();
                    }
                    count++;
                    likeCountText.setText(TextUtils.concat(" ", String.valueOf(count)));
                    divider.setVisibility(View.VISIBLE);
                    interactionBar.setVisibility(View.VISIBLE);
                    // A new like always shows the heart icon, whatever reaction type the user had
                    // before.
                    setCheckedIcon(likeButton, R.drawable.ic_action_heart);
                    boolean added = true;
                    // A post with no reactions gets a list holding one type-1 entry with count 1;
                    // otherwise an existing type-1 entry is incremented, or a new entry is put at
                    // the front.
                    if (post.Reactions == null || post.Reactions.size() == 0) {
                        post.Reactions = new ArrayList<>();
                        post.Reactions.add(new BalbaleItem.Reaction(1, 1));
                    } else {
                        for (BalbaleItem.Reaction reaction : post.Reactions) {
                            if (reaction.TypeId == 1) {
                                reaction.Count++;
                                added = false;
                                break;
                            }
                        }
                        if (added) {
                            post.Reactions.add(0, new BalbaleItem.Reaction(typeid, 1));
                        }
                    }
                    if (added) {
                        android.graphics.Bitmap bmp = BalbaleHelper.createReactionsBitmap(post.Reactions);
                        if (bmp != null) {
                            android.graphics.drawable.Drawable d = new android.graphics.drawable.BitmapDrawable(getResources(), bmp);
                            d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                            setReactionDrawable(d);
                            likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(hostActivity, 6));
                        } else {
                            setReactionDrawable(null);
                        }
                        interactionBar.setVisibility(View.VISIBLE);
                    }
                }
                // Keeps the aggregate -1 counter and MyReaction of currentPost in step with what
                // the buttons now show.
                applyMyReaction(typeid);
                // An object type of 0 is sent as 3.
                int objectTypeId = post.ObjectTypeId != 0 ? post.ObjectTypeId : 3;
                BalbaleHelper.postReaction(
                        hostActivity, objectTypeId, typeid,
                        post.By.Id, post.Id,
                        new BalbaleHelper.BooleanCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    reloadPost(postExtra.Id, true, true);
                                } else {
                                    // The restore waits 200 ms on the main handler before
                                    // rebuilding the post from the snapshot and rebinding.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            BalbaleItem.Post restored = parsePost(pendingPostJson);
                                            if (restored != null) {
                                                postExtra = restored;
                                                if (postExtra.OriginalPost != null) {
                                                    currentPost = postExtra.OriginalPost;
                                                } else {
                                                    currentPost = postExtra;
                                                }
                                                bindPost(currentPost);
                                                BalbaleFeedFragment.updateLinkedPost(postExtra);
                                                invalidateOptionsMenu();
                                            } else {
                                                // If the snapshot cannot be parsed, only the
                                                // button's checked state is flipped back.
                                                likeButton.setChecked(!likeButton.isChecked());
                                            }
                                            // Sync with server in background
                                            reloadPost(postExtra.Id, true, true);
                                        }
                                    }, 200);
                                }
                            }
                        });
            }
        });
        // While the reaction picker is open, touches on the button are forwarded to it so a press
        // can slide onto a choice; returning false lets the normal click and long-click handling
        // run.
        likeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (reactionPopupActive && reactionPopup != null) {
                    reactionPopup.onTouchEvent(event);
                }
                return false;
            }
        });
        // A long press opens the reaction picker over rootLayout. Returning true consumes the
        // press so no click toggle follows it.
        likeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only one picker can exist at a time; one already attached under the id
                // R.id.reaction blocks another.
                if (reactionPopup != null && rootLayout.findViewById(R.id.reaction) != null) {
                    return false;
                }
                // Ignored while clicks are locked, so a picker cannot open during an in-flight
                // change.
                if (clickLocked) {
                    return false;
                }
                pendingPostJson = new com.google.gson.Gson().toJson(postExtra);
                int[] coordinates = new int[2];
                int[] rootCoordinates = new int[2];
                v.getLocationOnScreen(coordinates);
                rootLayout.getLocationOnScreen(rootCoordinates);
                // The picker is placed from the button's on-screen top, its height and the root
                // layout's on-screen top, so it lines up with the button inside the root.
                reactionPopup = new ReactionPopup(hostActivity, coordinates[1], v.getHeight(), rootCoordinates[1]);
                reactionPopup.setId(R.id.reaction);
                reactionPopup.setListener(new ReactionPopupListener() {
                    @Override
                    public void onSelected(PopupError button) {
                        // Choosing a reaction locks clicks, removes the picker, then applies the
                        // reaction; the lock lasts until setClickLocked(false) is called.
                        setClickLocked(true);
                        rootLayout.removeView(reactionPopup);
                        reactionPopupActive = false;
                        addReaction(button.reactionType);
                    }

                    @Override
                    public void onDismissed() {
                        reactionPopupActive = false;
                        rootLayout.removeView(reactionPopup);
                    }
                });
                reactionPopupActive = true;
                reactionPopup.bringToFront();
                rootLayout.addView(reactionPopup);
                return true;
            }
        });

        followButton.setVisibility(View.VISIBLE);
        inviteButton.setVisibility(View.VISIBLE);
        // Follow and invite are shown first and hidden again below for the user's own post.
        BalbaleHelper.showFollow(followButton, post.By.Following);
        inviteButton.setChecked(post.By.Friend);
        // For the user's own post, follow, chat and invite are hidden, and the delete button
        // appears only for object type 3.
        if (post.By.Id == AppPreferences.getAccountId(this)) {
            followButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
            if (post.ObjectTypeId == 3) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Chat is offered only to friends.
            if (post.By.Friend) {
                chatButton.setVisibility(View.VISIBLE);
            } else {
                chatButton.setVisibility(View.GONE);
            }
        }
        // Optimistic repost toggle, built like the like toggle: flip the button and the count,
        // update the model, call the server, then reload on success or restore the snapshot after
        // 200 ms on failure.
        repostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLocked) {
                    return;
                }
                setClickLocked(true);
                pendingPostJson = new com.google.gson.Gson().toJson(postExtra);
                if (repostButton.isChecked()) {
                    repostButton.setChecked(!repostButton.isChecked());
                    int count = 0;
                    try {
                        // The count is the first space-separated word of the label. Example: "4
                        // reposts" gives 4; the plain "repost" label fails to parse and gives 0.
                        count = Integer.parseInt(repostCountText.getText().toString().trim().split("[ ]")[0]);
                    } catch (Exception e) {
                        count = 0;
                        e.printStackTrace();
                    }
                    count--;
                    if (count > 0) {
                        repostCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(count)));
                    } else {
                        repostCountText.setText(R.string.balbale_repost);
                    }
                    applyRepostState(false);
                    // Undo sends an UndoRepost built from 13 and the post id.
                    BalbaleHelper.undoRepostAsync(hostActivity, new BalbaleItem.UndoRepost(13, post.Id), new BalbaleHelper.BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                reloadPost(postExtra.Id, true, true);
                            } else {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BalbaleItem.Post restored = parsePost(pendingPostJson);
                                        if (restored != null) {
                                            postExtra = restored;
                                            if (postExtra.OriginalPost != null) {
                                                currentPost = postExtra.OriginalPost;
                                            } else {
                                                currentPost = postExtra;
                                            }
                                            bindPost(currentPost);
                                            BalbaleFeedFragment.updateLinkedPost(postExtra);
                                            invalidateOptionsMenu();
                                        } else {
                                            try {
                                                repostButton.setChecked(!repostButton.isChecked());
                                                int c = 0;
                                                try {
                                                    // Without a snapshot, the button and count are moved
                                                    // back by hand; here the undo failed, so the count
                                                    // goes back up by one.
                                                    c = Integer.parseInt(repostCountText.getText().toString().trim().split("[ ]")[0]);
                                                } catch (Exception e) {
                                                    c = 0;
                                                    e.printStackTrace();
                                                }
                                                c++;
                                                repostCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(c)));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Sync with server in background
                                        reloadPost(postExtra.Id, true, true);
                                    }
                                }, 200);
                            }
                        }
                    });
                } else {
                    repostButton.setChecked(!repostButton.isChecked());
                    int count = 0;
                    try {
                        count = Integer.parseInt(repostCountText.getText().toString().trim().split("[ ]")[0]);
                    } catch (Exception e) {
                        count = 0;
                        e.printStackTrace();
                    }
                    count++;
                    repostCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(count)));
                    divider.setVisibility(View.VISIBLE);
                    interactionBar.setVisibility(View.VISIBLE);
                    applyRepostState(true);
                    // A new repost is sent with the post id alone.
                    BalbaleHelper.repostAsync(hostActivity, post.Id, new BalbaleHelper.BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                reloadPost(postExtra.Id, true, true);
                            } else {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BalbaleItem.Post restored = parsePost(pendingPostJson);
                                        if (restored != null) {
                                            postExtra = restored;
                                            if (postExtra.OriginalPost != null) {
                                                currentPost = postExtra.OriginalPost;
                                            } else {
                                                currentPost = postExtra;
                                            }
                                            bindPost(currentPost);
                                            BalbaleFeedFragment.updateLinkedPost(postExtra);
                                            invalidateOptionsMenu();
                                        } else {
                                            try {
                                                repostButton.setChecked(!repostButton.isChecked());
                                                int c = 0;
                                                try {
                                                    c = Integer.parseInt(repostCountText.getText().toString().trim().split("[ ]")[0]);
                                                } catch (Exception e) {
                                                    c = 0;
                                                    e.printStackTrace();
                                                }
                                                // Here the repost failed, so the count goes back
                                                // down by one, and the label returns to the plain
                                                // text when nothing is left.
                                                c--;
                                                if (c > 0) {
                                                    repostCountText.setText(getString(R.string.msg_x_retweets, String.valueOf(c)));
                                                } else {
                                                    repostCountText.setText(R.string.balbale_repost);
                                                    if (isEmptyText(likeCountText) && isEmptyText(commentCountText)) {
                                                    } else {
                                                        divider.setVisibility(View.VISIBLE);
                                                        interactionBar.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Sync with server in background
                                        reloadPost(postExtra.Id, true, true);
                                    }
                                }, 200);
                            }
                        }
                    });
                }
            }
        });

        // Opens the writer in comment mode with request code 1, so a finished comment sets
        // hasChanged and reloads the list.
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent writepost = new Intent(hostActivity, BalbalehWritePostActivity.class);
                writepost.putExtra("CommentPost", true);
                writepost.putExtra("POST", post);
                startActivityForResult(writepost, 1);
            }
        });
        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chat = new Intent(hostActivity, ChatsActivity.class);
                chat.putExtra("account_id", post.By.Id);
                chat.putExtra("InDirect", true);
                startActivity(chat);
            }
        });
        // Delete and follow are handled by separate listener classes that take this activity and
        // the post.
        deleteButton.setOnClickListener(new DeletePostClickListener(this, post));
        followButton.setOnClickListener(new FollowClickListener(this, post));
        inviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!post.By.Friend) {
                    // Invitation is only offered when the author is not a friend yet, and uses the
                    // author's VIVAPin.
                    BalbaleHelper.showInvitationDialog(hostActivity, post.By.VIVAPin);
                }
            }
        });
        userImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewprofile = new Intent(hostActivity, BalbaleUserActivity.class);
                viewprofile.putExtra("mUserId", post.By.Id);
                viewprofile.putExtra("SocialUser", post.By);
                // Request code 5 lets onActivityResult close this screen if the user blocked the
                // author from the profile.
                startActivityForResult(viewprofile, 5);
            }
        });
        // Repost, dislike and interest counts open the user list with interaction types 8, 3 and 9
        // respectively, action type 1 and the post's object type.
        repostCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent followlist = new Intent(hostActivity, FollowUserListActivity.class);
                followlist.putExtra("OwnerId", post.By.Id);
                followlist.putExtra("PostId", post.Id);
                followlist.putExtra("IneractionType", 8);
                followlist.putExtra("ActionType", 1);
                followlist.putExtra("ObjectType", post.ObjectTypeId);
                startActivity(followlist);
            }
        });
        // The reaction count opens the reaction details with a JSON map of counts per reaction
        // type built from the post's Reactions.
        likeCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                Intent followlist = new Intent(hostActivity, ReactionDetailsActivity.class);
                followlist.putExtra("OwnerId", post.By.Id);
                followlist.putExtra("PostId", post.Id);
                followlist.putExtra("ObjectType", post.ObjectTypeId);
                String json = gson.toJson(BalbaleHelper.buildReactionCountMap(post.Reactions));
                followlist.putExtra("Interactions", json);
                startActivity(followlist);
            }
        });
        dislikeCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent followlist = new Intent(hostActivity, FollowUserListActivity.class);
                followlist.putExtra("OwnerId", post.By.Id);
                followlist.putExtra("PostId", post.Id);
                followlist.putExtra("IneractionType", 3);
                followlist.putExtra("ActionType", 1);
                followlist.putExtra("ObjectType", post.ObjectTypeId);
                startActivity(followlist);
            }
        });
        interestCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent followlist = new Intent(hostActivity, FollowUserListActivity.class);
                followlist.putExtra("OwnerId", post.By.Id);
                followlist.putExtra("PostId", post.Id);
                followlist.putExtra("IneractionType", 9);
                followlist.putExtra("ActionType", 1);
                followlist.putExtra("ObjectType", post.ObjectTypeId);
                startActivity(followlist);
            }
        });

        // Every bind reloads the comments, so each rebind, including the restore after a failed
        // request, also refreshes the list.
        loadComments(post.By.Id, post.Id);
    }

    /**
     * Adapter for the flattened comment list; it shares state with the activity, such as
     * commentBusy, reactionPopup and rootLayout, and calls back into it for reactions, replies and
     * deletes.
     */
    public class CommentAdapter extends RecyclerView.Adapter {
        public ArrayList items = new ArrayList();
        public PopupMenu popupMenu;

        /**
         * Clears and refills the list and redraws all rows; loadComments calls it with each
         * freshly loaded list.
         */
        public void replaceComments(ArrayList contacts) {
            this.items.clear();
            this.items.addAll(contacts);
            notifyDataSetChanged();
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wink_commnet_row, parent, false);
            CommentViewHolder comentHolder = new CommentViewHolder(view);
            return comentHolder;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindComment((CommentViewHolder) holder, position);
        }

        /**
         * Ids are positions, so an id follows the row slot rather than the comment.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position has its own view type, so a view holder is reused only for the same
         * position, never for another comment's row.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Binds one comment row: avatar, name, time, text, like state and count, reply layout and
         * the row's listeners. Every listener reads its comment through the holder stored in the
         * view tag.
         */
        public void bindComment(CommentViewHolder holder, int position) {
            holder.chatIcon.setVisibility(View.VISIBLE);
            final BalbaleItem.InteractionDetails comment = (BalbaleItem.InteractionDetails) items.get(position);
            holder.comment = comment;
            holder.timeText.setText(formatPostTime(comment.PostedAt));
            String profilePath = baseUrl + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + comment.By.Id + "&CLIENT_ID=" + accountId + "&t=" + comment.By.ProfilePicLastModified;
            ImageLoaderHolder.getInstance().load(profilePath)
                    .tag(BalbaleMainActivity.imageLoadTag)
                    .transform(new BalbaleUserActivity.RoundedAvatarTransform(AppUtils.dpToPx(hostActivity, 10), AppUtils.dpToPx(hostActivity, 1)))
                    .fit()
                    .placeholder(R.drawable.avatar_contact)
                    .error(R.drawable.avatar_contact)
                    .into(holder.avatarImage);
            holder.nameText.setText(comment.By.getDisplayName());
            if (!TextUtils.isEmpty(comment.By.getDisplayName())) {
                holder.nameText.setText(comment.By.getDisplayName());
            } else {
                holder.nameText.setText(comment.By.getAccountName());
            }
            // Comment text is decoded from the UTF-8 form that onClick encodes when sending.
            String contentText = StringCodec.decodeUtf8(comment.Content);
            holder.commentText.setText(EmojiUtils.getSpannable(hostActivity, contentText));
            holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.commentText.setClickable(true);
            holder.commentText.setLinksClickable(true);
            if (!TextUtils.isEmpty(contentText)) {
                // Long-press copy is only installed when the decoded text is not empty.
                holder.commentText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String text = ((TextView) v).getText().toString().trim();
                        NotificationHelper.copyToClipboard(hostActivity, text);
                        Toast.makeText(hostActivity, getString(R.string.msg_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
            }

            if (comment.By.Id == AppPreferences.getAccountId(hostActivity)) {
                holder.chatIcon.setVisibility(View.GONE);
            } else {
                if (comment.By.Friend) {
                    holder.chatIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.chatIcon.setVisibility(View.GONE);
                }
            }

            // The like button starts as a plain unchecked like label before the interaction loop,
            // so stale state from a previous bind does not remain.
            holder.likeButton.setText(R.string.reaction_like);
            holder.likeButton.setTextColor(getResources().getColor(R.color.secondary_text));
            holder.likeButton.setChecked(false);
            holder.likeCountText.setVisibility(View.GONE);
            // Only the -1 total with a positive count shows the count; when the user has reacted,
            // the button takes that reaction's label and color.
            for (BalbaleItem.Interaction interaction : comment.Interactions) {
                if (interaction.TypeId != -1 || interaction.Count <= 0) {
                    continue;
                }
                holder.likeCountText.setText("" + interaction.Count);
                holder.likeCountText.setVisibility(View.VISIBLE);
                if (comment.MyReaction > 0) {
                    int labelRes = BalbaleHelper.getReactionLabel(comment.MyReaction);
                    holder.likeButton.setText(getString(labelRes));
                    int colorRes = BalbaleHelper.getReactionColor(comment.MyReaction);
                    holder.likeButton.setTextColor(getResources().getColor(colorRes));
                    holder.likeButton.setChecked(true);
                }
            }

            // A smaller summary bitmap than the post's, with 3 dp of padding; with no reactions
            // the count text and its drawable are cleared.
            if (comment.Reactions != null && comment.Reactions.size() > 0) {
                android.graphics.Bitmap bmp = BalbaleHelper.createScaledReactionsBitmap(comment.Reactions);
                if (bmp != null) {
                    android.graphics.drawable.Drawable d = new android.graphics.drawable.BitmapDrawable(getResources(), bmp);
                    d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                    replaceCompoundDrawable(holder.likeCountText, d);
                    holder.likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(hostActivity, 3));
                } else {
                    replaceCompoundDrawable(holder.likeCountText, null);
                }
            } else {
                holder.likeCountText.setText("");
                replaceCompoundDrawable(holder.likeCountText, null);
            }
            // The holder is stored in the tag so the click handler reaches the comment bound to
            // this row.
            holder.likeButton.setTag(holder);
            holder.likeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks further comment taps until the loadComments triggered below
                    // completes.
                    if (commentBusy) {
                        return;
                    }
                    commentBusy = true;
                    final CommentViewHolder clicked = (CommentViewHolder) v.getTag();
                    int typeid = 0;
                    if (clicked.likeButton.isChecked()) {
                        typeid = typeTwo;
                    } else {
                        typeid = typeOne;
                    }
                    final int reactionType = typeid;
                    clicked.likeButton.setChecked(!clicked.likeButton.isChecked());
                    if (typeid == typeTwo) {
                        clicked.likeButton.setText(R.string.reaction_like);
                        clicked.likeButton.setTextColor(getResources().getColor(R.color.secondary_text));
                        int count = 0;
                        try {
                            // Comment counts are stored without a leading space; an empty count
                            // parses as 0.
                            count = Integer.parseInt(clicked.likeCountText.getText().toString());
                        } catch (Exception e) {
                            count = 0;
                        }
                        count--;
                        if (count > 0) {
                            clicked.likeCountText.setText(String.valueOf(count));
                        } else {
                            clicked.likeCountText.setText("");
                        }
                        for (BalbaleItem.Reaction reaction : clicked.comment.Reactions) {
                            if (reaction.TypeId == clicked.comment.MyReaction) {
                                if (reaction.Count > 0) {
                                    if (--reaction.Count == 0) clicked.comment.Reactions.remove(reaction);
                                    if (clicked.comment.Reactions.size() == 0) {
                                        replaceCompoundDrawable(clicked.likeCountText, null);
                                    } else {
                                        android.graphics.Bitmap bmp = BalbaleHelper.createScaledReactionsBitmap(clicked.comment.Reactions);
                                        if (bmp != null) {
                                            android.graphics.drawable.Drawable d = new android.graphics.drawable.BitmapDrawable(getResources(), bmp);
                                            d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                                            replaceCompoundDrawable(clicked.likeCountText, d);
                                            clicked.likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(hostActivity, 3));
                                        } else {
                                            replaceCompoundDrawable(clicked.likeCountText, null);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        int count = 0;
                        try {
                            count = Integer.parseInt(clicked.likeCountText.getText().toString().trim());
                        } catch (Exception e) {
                            count = 0;
                        }
                        count++;
                        clicked.likeCountText.setText(String.valueOf(count));
                        // Adding a like keeps the "like" label but colors it with the app's
                        // default color.
                        clicked.likeButton.setText(R.string.reaction_like);
                        clicked.likeButton.setTextColor(getResources().getColor(R.color.viva_default_color));
                        boolean added = true;
                        if (clicked.comment.Reactions == null || clicked.comment.Reactions.size() == 0) {
                            clicked.comment.Reactions = new ArrayList<>();
                            clicked.comment.Reactions.add(new BalbaleItem.Reaction(1, 1));
                        } else {
                            for (BalbaleItem.Reaction reaction : clicked.comment.Reactions) {
                                if (reaction.TypeId == 1) {
                                    reaction.Count++;
                                    added = false;
                                    break;
                                }
                            }
                            if (added) {
                                clicked.comment.Reactions.add(0, new BalbaleItem.Reaction(reactionType, 1));
                            }
                        }
                        if (added) {
                            android.graphics.Bitmap bmp = BalbaleHelper.createScaledReactionsBitmap(clicked.comment.Reactions);
                            if (bmp != null) {
                                android.graphics.drawable.Drawable d = new android.graphics.drawable.BitmapDrawable(getResources(), bmp);
                                d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                                replaceCompoundDrawable(clicked.likeCountText, d);
                                clicked.likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(hostActivity, 3));
                            } else {
                                replaceCompoundDrawable(clicked.likeCountText, null);
                            }
                        }
                    }
                    // Comment reactions are posted with object type 2 and the comment's author and
                    // id.
                    BalbaleHelper.postReaction(
                            hostActivity, 2, reactionType,
                            clicked.comment.By.Id, clicked.comment.Id,
                            new BalbaleHelper.BooleanCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    // On success the aggregate counter is adjusted by one either
                                    // way, and the list is still reloaded from the server.
                                    if (result) {
                                        try {
                                            BalbaleItem.Interaction interactionLike = null;
                                            for (BalbaleItem.Interaction interaction : clicked.comment.Interactions) {
                                                if (interaction.TypeId == -1) {
                                                    interactionLike = interaction;
                                                    if (reactionType == typeTwo) {
                                                        interaction.Count--;
                                                        interaction.HasInteraction = false;
                                                    } else {
                                                        interaction.Count++;
                                                        interaction.HasInteraction = true;
                                                    }
                                                    break;
                                                }
                                            }
                                            if (interactionLike == null) {
                                                interactionLike = new BalbaleItem.Interaction();
                                                interactionLike.TypeId = -1;
                                                interactionLike.Count = 1;
                                                interactionLike.HasInteraction = true;
                                                clicked.comment.Interactions.add(interactionLike);
                                            }
                                        } catch (Exception e) {
                                            e.getMessage();
                                        }
                                        loadComments(currentPost.By.Id, currentPost.Id);
                                    } else {
                                        // On failure the checked state is flipped back and all
                                        // rows are redrawn before the list reloads.
                                        try {
                                            clicked.likeButton.setChecked(!clicked.likeButton.isChecked());
                                            if (commentAdapter != null) {
                                                commentAdapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            e.getMessage();
                                        }
                                        loadComments(currentPost.By.Id, currentPost.Id);
                                    }
                                }
                            });
                }
            });
            // Forwards touches to an open picker so a press can slide onto a reaction, as on the
            // post's like button.
            holder.likeButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (reactionPopupActive && reactionPopup != null) {
                        reactionPopup.onTouchEvent(event);
                    }
                    return false;
                }
            });
            // Opens the reaction picker for this comment; blocked while a picker is already
            // attached or a comment change is in flight.
            holder.likeButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (reactionPopup != null && rootLayout.findViewById(R.id.reaction) != null) {
                        return false;
                    }
                    if (commentBusy) {
                        return false;
                    }
                    final CommentViewHolder clicked = (CommentViewHolder) v.getTag();
                    int[] coordinates = new int[2];
                    int[] rootCoordinates = new int[2];
                    v.getLocationOnScreen(coordinates);
                    rootLayout.getLocationOnScreen(rootCoordinates);
                    reactionPopup = new ReactionPopup(hostActivity, coordinates[1], v.getHeight(), rootCoordinates[1]);
                    reactionPopup.setId(R.id.reaction);
                    reactionPopup.setListener(new ReactionPopupListener() {
                        @Override
                        public void onSelected(PopupError button) {
                            commentBusy = true;
                            reactionPopupActive = false;
                            rootLayout.removeView(reactionPopup);
                            // Selecting a reaction sets commentBusy before applying it, so other
                            // comment taps wait for the reload.
                            addCommentReaction(button.reactionType, clicked);
                        }

                        @Override
                        public void onDismissed() {
                            reactionPopupActive = false;
                            rootLayout.removeView(reactionPopup);
                        }
                    });
                    reactionPopupActive = true;
                    reactionPopup.bringToFront();
                    rootLayout.addView(reactionPopup);
                    return true;
                }
            });
            holder.likeCountText.setTag(holder);
            // The count opens the reaction details only when the comment has reactions, passing
            // object type 2 and a JSON map of counts per type.
            holder.likeCountText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentViewHolder clicked = (CommentViewHolder) v.getTag();
                    if (clicked.comment.Reactions == null || clicked.comment.Reactions.size() <= 0) {
                        return;
                    }

                    Gson gson = new Gson();
                    Intent followlist = new Intent(hostActivity, ReactionDetailsActivity.class);
                    followlist.putExtra("OwnerId", clicked.comment.By.Id);
                    followlist.putExtra("PostId", clicked.comment.Id);
                    followlist.putExtra("ObjectType", 2);
                    String json = gson.toJson(BalbaleHelper.buildReactionCountMap(clicked.comment.Reactions));
                    followlist.putExtra("Interactions", json);
                    startActivity(followlist);
                }
            });

            // Replies get the smaller avatar, a leading spacer and no reply button; top-level
            // comments get the normal avatar and a reply button.
            if (holder.comment.isReply) {
                holder.replyButton.setVisibility(View.GONE);
                holder.replySpacer.setVisibility(View.VISIBLE);
                int avatarSize = getResources().getDimensionPixelSize(R.dimen.reply_avater_size);
                holder.avatarImage.getLayoutParams().height = avatarSize;
                holder.avatarImage.getLayoutParams().width = avatarSize;
            } else {
                int avatarSize = getResources().getDimensionPixelSize(R.dimen.comment_avater_size);
                holder.avatarImage.getLayoutParams().height = avatarSize;
                holder.avatarImage.getLayoutParams().width = avatarSize;
                holder.replySpacer.setVisibility(View.GONE);
                holder.replyButton.setVisibility(View.VISIBLE);
            }
            // Replying opens the writer with the comment under request code 4, so onActivityResult
            // sets hasChanged and reloads the list.
            holder.replyButton.setTag(holder);
            holder.replyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentViewHolder clicked = (CommentViewHolder) v.getTag();
                    Intent writepost = new Intent(hostActivity, BalbalehWritePostActivity.class);
                    writepost.putExtra("CommentReply", true);
                    writepost.putExtra("InteractionDetails", clicked.comment);
                    startActivityForResult(writepost, 4);
                }
            });

            // The chat icon is disabled and hidden on the user's own comments, and shown only for
            // friends otherwise.
            if (holder.comment.By.Id == AppPreferences.getAccountId(hostActivity)) {
                holder.chatIcon.setEnabled(false);
                holder.chatIcon.setVisibility(View.GONE);
            } else {
                holder.chatIcon.setEnabled(true);
                if (holder.comment.By.Friend) {
                    holder.chatIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.chatIcon.setVisibility(View.GONE);
                }
            }
            holder.chatIcon.setTag(holder);
            holder.chatIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentViewHolder clicked = (CommentViewHolder) v.getTag();
                    Intent chat = new Intent(hostActivity, ChatsActivity.class);
                    chat.putExtra("account_id", clicked.comment.By.Id);
                    chat.putExtra("InDirect", true);
                    startActivity(chat);
                }
            });

            holder.avatarImage.setTag(holder);
            holder.avatarImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentViewHolder clicked = (CommentViewHolder) v.getTag();
                    Intent viewprofile = new Intent(hostActivity, BalbaleUserActivity.class);
                    viewprofile.putExtra("mUserId", clicked.comment.By.Id);
                    viewprofile.putExtra("SocialUser", clicked.comment.By);
                    // The profile opens for a result only when the commenter is the post author,
                    // so a block of that author closes this screen; other commenters open it
                    // plainly.
                    if (currentPost.By.Id == clicked.comment.By.Id) {
                        startActivityForResult(viewprofile, 5);
                    } else {
                        startActivity(viewprofile);
                    }
                }
            });

        }

        /**
         * Holds the views of one comment row and the comment bound to it; tapping the row opens a
         * delete and edit menu for the user's own comments.
         */
        public class CommentViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            public BalbaleItem.InteractionDetails comment;
            public ImageView avatarImage;
            public ImageView contentImage;
            public TextView usernameText;
            public TextView nameText;
            public TextView timeText;
            public TextView commentText;
            public TextView likeCountText;
            public CheckedTextView likeButton;
            public CheckedTextView replyButton;
            public ImageView chatIcon;
            public android.widget.Space replySpacer;

            public CommentViewHolder(View view) {
                super(view);
                avatarImage = (ImageView) view.findViewById(R.id.user_image);
                contentImage = (ImageView) view.findViewById(R.id.img_content);
                usernameText = (TextView) view.findViewById(R.id.username);
                nameText = (TextView) view.findViewById(R.id.name);
                timeText = (TextView) view.findViewById(R.id.time);
                commentText = (TextView) view.findViewById(R.id.text_item);
                likeCountText = (TextView) view.findViewById(R.id.tv_likecount);
                replyButton = (CheckedTextView) view.findViewById(R.id.tv_reply);
                likeButton = (CheckedTextView) view.findViewById(R.id.tv_like);
                chatIcon = (ImageView) view.findViewById(R.id.iv_chat);
                replySpacer = (android.widget.Space) view.findViewById(R.id.isReply);
                // The username view is found a second time here only to hide it, so rows show just
                // the name.
                TextView userNametext = (TextView) view.findViewById(R.id.username);
                userNametext.setVisibility(View.GONE);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The comment is looked up by the holder's current adapter position at tap time.
                final BalbaleItem.InteractionDetails comment = (BalbaleItem.InteractionDetails) items.get(getAdapterPosition());

                // Taps on other people's comments do nothing.
                if (comment.By.Id != AppPreferences.getAccountId(hostActivity)) {
                    return;
                }
                popupMenu = new PopupMenu(hostActivity, nameText);
                popupMenu.getMenu().add(1, R.id.delete_item, 1, R.string.menu_delete);
                popupMenu.getMenu().add(1, R.id.menu_edit, 1, R.string.menu_edit);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Delete asks for confirmation and then calls deleteComment with the
                            // comment id as a string.
                            case R.id.delete_item:
                                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                                builder.setMessage(getString(R.string.msg_delete_comment_confirmation));
                                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        BalbalePostDetailsActivity.this.deleteComment(comment.Id + "");
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.cancel), null);
                                builder.show();
                            case R.id.menu_edit:

                                break;

                            default:
                                return false;
                        }

                        return true;
                    }
                });
                popupMenu.show();
            }
        }

    }

    @Override
    public void onPageScrolled(int positionOffset, float valOffset, int positionXoffset) {
    }

    /**
     * Asks for confirmation with yes and no labels and calls hidePost only when confirmed; cancel
     * does nothing.
     */
    public final void confirmHide() {
        String title = getString(R.string.title_hide_confirmation);
        String msg = getString(R.string.msg_hide_current_post_confirmation);
        String okLabel = getString(R.string.yes);
        String cancelLabel = getString(R.string.no);
        AppUtils.showConfirmDialogWithLabels(hostActivity, title, msg, okLabel, cancelLabel, new AppUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                hidePost();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Confirms report-and-hide; the message string is read as HTML so it can carry formatting.
     */
    public final void confirmReportHide(final String reason) {
        String title = getString(R.string.title_report_hide_confirmation);
        Spanned msg = Html.fromHtml(getString(R.string.msg_report_hide_current_post_confirmation).toString());
        AppUtils.showConfirmDialog(hostActivity, title, msg, new AppUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                reportAndHidePost(reason);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Shows the report reasons from the string array resource; a pick goes to onReportReasonPicked
     * together with the same array, so index and text match.
     */
    public final void showReportReasons(final boolean hideAfterReport) {
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.title_report_reason);
        builder.setCancelable(true);
        final String[] reportReasons = getResources().getStringArray(R.array.report_post_reasons);
        builder.setItems(reportReasons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onReportReasonPicked(hideAfterReport, reportReasons, dialog, which);
            }
        });
        Dialog d = builder.create();
        d.show();
    }

    /**
     * Confirms a plain report and, once confirmed, sends reportPost with the chosen reason.
     */
    public final void confirmReport(final String reason) {
        String title = getString(R.string.title_report_confirmation);
        Spanned msg = Html.fromHtml(getString(R.string.msg_report_current_post_confirmation).toString());
        AppUtils.showConfirmDialog(hostActivity, title, msg, new AppUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                reportPost(reason);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Asks for confirmation before unhidePost, mirroring confirmHide.
     */
    public final void confirmUnhide() {
        String title = getString(R.string.title_unhide_confirmation);
        String msg = getString(R.string.msg_unhide_current_post_confirmation);
        String okLabel = getString(R.string.yes);
        String cancelLabel = getString(R.string.no);
        AppUtils.showConfirmDialogWithLabels(hostActivity, title, msg, okLabel, cancelLabel, new AppUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                unhidePost();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Entry points used by onOptionsItemSelected; the report entries differ only in whether the
     * post is also hidden afterwards.
     */
    public final void startHide() {
        confirmHide();
    }

    public final void startReportAndHide() {
        showReportReasons(true);
    }

    public final void startReport() {
        showReportReasons(false);
    }

    public final void startUnhide() {
        confirmUnhide();
    }

    /**
     * Sends interaction type 23 for the current post and passes the outcome to onPostUnhidden.
     */
    public final void unhidePost() {
        sendInteraction(23, null, new BalbaleHelper.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                onPostUnhidden(result);
            }
        });
    }

    /**
     * Reacts to screens opened from here by request code; results other than RESULT_OK are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 2 comes back from the photo viewer: the post reloads silently and the
                // comments are fetched again.
                case 2:
                    reloadPost(postExtra.Id, true, true);
                    loadComments(currentPost.By.Id, currentPost.Id);
                    break;
                // Code 5 comes back from a profile; if that user was blocked this screen closes,
                // otherwise nothing happens.
                case 5:
                    boolean blocked = data.getBooleanExtra("UserBlocked", false);
                    if (!blocked) {
                        break;
                    }
                    onBackPressed();
                    break;
                // Codes 1 and 4 mean a comment or a reply was written, so hasChanged is set and
                // the list reloads.
                case 1:
                case 4:
                    hasChanged = true;
                    loadComments(currentPost.By.Id, currentPost.Id);
                    break;
                // Code 3 comes back from editing; the post reloads with a progress dialog, by the
                // "POSTID" returned or else the current id.
                case 3:
                    long reloadId = data.getLongExtra("POSTID", currentPost.Id);
                    reloadPost(reloadId, false, true);
                    break;

            }

        }
    }

    /**
     * Back first closes an open reaction picker, then a visible reply box, and only then leaves
     * the screen with a result.
     */
    @Override
    public void onBackPressed() {
        try {
            if (reactionPopupActive && reactionPopup != null) {
                reactionPopup.dismiss();
                return;
            }

            if (replyLayout != null && replyLayout.getVisibility() == View.VISIBLE) {
                replyLayout.setVisibility(View.GONE);
                return;
            }

            // The caller gets the list position, change and delete flags and postExtra, which may
            // have been refreshed by a reload or restore.
            Intent output = new Intent();
            output.putExtra("Position", listPosition);
            output.putExtra("HasChange", hasChanged);
            output.putExtra("HasDeleted", hasDeleted);
            output.putExtra("POST", postExtra);

            setResult(RESULT_OK, output);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Handles the reply field and the send button, which onCreate registers with this activity as
     * their listener.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // Tapping the collapsed reply field expands the reply box, makes the field focusable
            // again and brings up the keyboard.
            case R.id.et_reply:
                if(replyLayout.getVisibility() == View.GONE){
                    replyLayout.setVisibility(View.VISIBLE);
                    replyEditText.setFocusable(true);
                    replyEditText.setFocusableInTouchMode(true);
                    replyEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(replyEditText, 0);
                }
                break;
            case R.id.btn_post:
                // Sends only non-blank text that is within the limit; the trimmed text is encoded
                // before sending and an object type of 0 is sent as 3.
                if (!TextUtils.isEmpty(replyEditText.getText().toString().trim()) && remainingChars >= 0) {
                    String utf8Text = StringCodec.encodeUtf8(replyEditText.getText().toString().trim());
                    int objectTypeId = currentPost.ObjectTypeId != 0 ? currentPost.ObjectTypeId : 3;
                    sendComment(currentPost.By.Id, objectTypeId, currentPost.Id + "", utf8Text);
                }
                break;
        }
    }

    /**
     * Finds the views, sets up the comment list, date formats and reply counter, then shows the
     * post from the extra at once or loads it by id or by URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balbale_postdetails_layout_new);
        // hostActivity is this activity; callbacks and dialogs use it as their Context.
        this.hostActivity = this;
        this.baseUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain();
        this.postExtra = (BalbaleItem.Post) getIntent().getSerializableExtra("POST");
        listPosition = getIntent().getIntExtra("Position", -1);
        postIdExtra = getIntent().getLongExtra("POSTID", 0);
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        Intent intent = getIntent();
        // A VIEW intent carries the post reference as the last path segment of its URI.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            data.getEncodedSchemeSpecificPart();
            this.postUrlExtra = data.getLastPathSegment();
        }
        // With no post, no id and no URL segment there is nothing to show, so the screen leaves at
        // once.
        if (postExtra == null && (postIdExtra == 0) && TextUtils.isEmpty(postUrlExtra)) {
            onBackPressed();
            return;
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        LinearLayout lyUp = (LinearLayout) findViewById(R.id.ly_up);
        lyUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        repostedByText = (TextView) findViewById(R.id.retweeter_item);
        playIcon = (ImageView) findViewById(R.id.img_play);
        nameText = (TextView) findViewById(R.id.name);
        usernameText = (TextView) findViewById(R.id.username);
        postText = (TextView) findViewById(R.id.text_item);
        repostCountText = (TextView) findViewById(R.id.tv_retweet);
        likeCountText = (TextView) findViewById(R.id.tv_like);
        commentCountText = (TextView) findViewById(R.id.tv_comment);
        dislikeCountText = (TextView) findViewById(R.id.tv_dislike);
        interestCountText = (TextView) findViewById(R.id.tv_interest);
        timeText = (TextView) findViewById(R.id.time);
        locationText = (TextView) findViewById(R.id.location);
        userImage = (ImageView) findViewById(R.id.user_image);
        followButton = (CheckedTextView) findViewById(R.id.follow);
        inviteButton = (CheckedTextView) findViewById(R.id.invite);
        contentImage = (ResizingImageView) findViewById(R.id.img_content);
        tagsText = (TextView) findViewById(R.id.tv_tag);
        replyEditText = (EditText) findViewById(R.id.et_reply);
        replyEditText.setClickable(true);
        replyEditText.setOnClickListener(this);
        replyLayout = (LinearLayout) findViewById(R.id.ly_reply);
        replyLayout.setVisibility(View.GONE);
        rootLayout = (CoordinatorLayout) findViewById(R.id.rootView);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        Button postButton = (Button) findViewById(R.id.btn_post);
        postButton.setOnClickListener(this);
        divider = findViewById(R.id.divider);
        interactionBar = (RelativeLayout) findViewById(R.id.ly_interaction);
        locationLayout = (LinearLayout) findViewById(R.id.location_item);
        replyButton = (CheckedTextView) findViewById(R.id.reply);
        charCountText = (TextView) findViewById(R.id.tv_count);
        repostButton = (CheckedTextView) findViewById(R.id.retweet);
        likeButton = (CheckedTextView) findViewById(R.id.favorite);
        dislikeButton = (CheckedTextView) findViewById(R.id.dislike);
        interestButton = (CheckedTextView) findViewById(R.id.interest);
        pillLayout = (RelativeLayout) findViewById(R.id.pill);
        chatButton = (ImageButton) findViewById(R.id.chat);
        deleteButton = (ImageButton) findViewById(R.id.delete);
        accountId = AppPreferences.getAccountId(this);
        followButton.setVisibility(View.GONE);
        commentsRecycler = (RecyclerView) findViewById(R.id.RecyclerView);
        commentLayoutManager = new LinearLayoutManager(this);
        commentLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Nested scrolling is off so the comment list scrolls with the surrounding
        // NestedScrollView instead of on its own.
        commentLayoutManager.setAutoMeasureEnabled(true);
        commentsRecycler.setLayoutManager(commentLayoutManager);
        commentsRecycler.setNestedScrollingEnabled(false);
        commentAdapter = new CommentAdapter();
        commentsRecycler.setAdapter(commentAdapter);
        inputDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", java.util.Locale.US);
        inputDateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        displayDateFormat = new java.text.SimpleDateFormat("hh:mm aa '.' dd MMM yy", java.util.Locale.getDefault());
        dayMonthFormat = new java.text.SimpleDateFormat("dd MMM", java.util.Locale.getDefault());
        replyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Links are marked in the reply while typing; the count then ignores standalone
                // URLs. Example: 480 counted characters leave 20; 510 leave -10, the counter turns
                // red and sending is refused.
                Linkify.addLinks(s, Linkify.WEB_URLS);
                int length = maxChars - BalbaleHelper.getTextLengthWithoutStandaloneUrls(s.toString());

                charCountText.setText(String.valueOf(length));
                remainingChars = length;
                if (remainingChars < 0) {
                    charCountText.setTextColor(getResources().getColor(R.color.holo_red_light));
                } else {
                    charCountText.setTextColor(getResources().getColor(R.color.default_text_color));
                }
            }
        });
        charCountText.setText(String.valueOf(maxChars));
        // Screen width is kept for sizing the video preview in bindPost.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        // Clears the link preview cache before any post is bound.
        LinkPreview.clearLinkCacheFully(true, false, true);
        // A passed-in post is shown at once and then refreshed silently after 1200 ms; an id alone
        // loads with a progress dialog; otherwise the URL segment is used.
        if (postExtra != null) {
            if (postExtra.OriginalPost != null) {
                currentPost = postExtra.OriginalPost;
                repostedByText.setVisibility(View.VISIBLE);
                repostedByText.setText(getString(R.string.msg_reposted_at_x, postExtra.By.getAccountName()));
            } else {
                currentPost = postExtra;
            }
            bindPost(currentPost);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadPost(postExtra.Id, true, true);
                }
            }, 1200);
        } else if (postIdExtra > 0) {
            reloadPost(postIdExtra, false, true);
        } else {
            loadPostById(postUrlExtra);
        }
        // While the reaction picker is open, the scroll view passes touches to it and consumes
        // them, so the page does not scroll under the picker.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (reactionPopupActive && reactionPopup != null) {
                    reactionPopup.onTouchEvent(event);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the menu from currentPost: share when the post has an external URL, edit and delete
     * for the user's own posts of post type, and hide, unhide, report and report-and-hide for
     * other users' posts and profile pictures.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (currentPost != null) {
            if (!TextUtils.isEmpty(currentPost.ExternalUrl)) {
                MenuItem shareItem = menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, getString(R.string.menu_share));
                shareItem.setIcon(R.drawable.ic_social_share_dark);
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (currentPost.By != null) {
                if (currentPost.By.Id == AppPreferences.getAccountId(this)) {
                    if (currentPost.isObjectTypePost()) {
                        MenuItem editItem = menu.add(Menu.NONE, R.id.menu_edit, 1, getString(R.string.menu_edit));
                        editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        MenuItem deleteItem = menu.add(Menu.NONE, R.id.delete_item, 2, getString(R.string.menu_delete));
                        deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                } else if (currentPost.isObjectTypePost() || currentPost.isObjectTypeProfilePicture()) {
                    MenuItem hideItem = menu.add(Menu.NONE, R.id.hide_post, 1, getString(R.string.hide_post));
                    hideItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    // Hide, unhide and report-and-hide start hidden; onPrepareOptionsMenu reveals
                    // the fitting ones once reactionState is known.
                    hideItem.setVisible(false);
                    MenuItem unhideItem = menu.add(Menu.NONE, R.id.unhide_post, 2, getString(R.string.unhide_post));
                    unhideItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    unhideItem.setVisible(false);
                    MenuItem reportItem = menu.add(Menu.NONE, R.id.report_post, 3, getString(R.string.report_post));
                    reportItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    MenuItem reportHideItem = menu.add(Menu.NONE, R.id.report_and_hide_post, 4, getString(R.string.report_and_hide_post));
                    reportHideItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    reportHideItem.setVisible(false);
                }
            }
        }
        return true;
    }

    /**
     * Clears the link preview's view URLs before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        LinkPreview.clearViewUrls();
        super.onDestroy();
    }

    /**
     * Routes menu picks to sharing, editing, confirmed deletion and the hide or report flows;
     * every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_share:
                if (!TextUtils.isEmpty(currentPost.ExternalUrl)) {
                    String shareMessage = getString(R.string.msg_take_look_at_user_post, currentPost.By.getAccountName(), currentPost.ExternalUrl);
                    startActivity(IntentFactory.createShareTextIntent(hostActivity, shareMessage));
                }
                break;
            case R.id.menu_edit:
                // Only posts without any interactions can be edited; others get a toast instead.
                if ((currentPost.Interactions == null) || (currentPost.Interactions.size() == 0)) {
                    Intent writeposts = new Intent(hostActivity, BalbalehWritePostActivity.class);
                    writeposts.putExtra("isEditPost", true);
                    writeposts.putExtra("POST", currentPost);
                    startActivityForResult(writeposts, 3);
                } else {
                    Toast.makeText(hostActivity, getString(R.string.msg_cannot_edit_post), Toast.LENGTH_LONG).show();
                }
                break;
            // Deletion is confirmed in a dialog and then removes the displayed post by its id.
            case R.id.delete_item:
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setMessage(getString(R.string.msg_delete_post_confirmation));
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deletePost(currentPost.Id);
                    }
                });
                builder.setNegativeButton(R.string.no, null);
                builder.show();
                break;
            case R.id.report_post:
                startReport();
                break;
            case R.id.report_and_hide_post:
                startReportAndHide();
                break;
            case R.id.hide_post:
                startHide();
                break;
            case R.id.unhide_post:
                startUnhide();
                break;
            case R.id.menu_help:
                Toast.makeText(hostActivity, getString(R.string.msg_under_development), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Dismisses an open reaction picker when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
        if (reactionPopupActive && reactionPopup != null) {
            reactionPopup.dismiss();
        }
    }

    /**
     * Applies reactionState to the menu: a hidden or reported-and-hidden post shows unhide, any
     * other state shows hide and report-and-hide; with no state the menu is left as built.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (reactionState != null) {
            boolean hidden = reactionState == BalbaleHelper.PostVisibility.HIDDEN || reactionState == BalbaleHelper.PostVisibility.REPORTED_AND_HIDDEN;
            AppUtils.setMenuItemVisible(menu, R.id.hide_post, !hidden);
            AppUtils.setMenuItemVisible(menu, R.id.unhide_post, hidden);
            AppUtils.setMenuItemVisible(menu, R.id.report_and_hide_post, !hidden);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    /**
     * Applies a reaction picked from the picker to the post: count, icon, summary bitmap and
     * reaction list change first, then the server is told, with the same success and failure
     * handling as the like button.
     */
    public final void addReaction(int reactionType) {
        // The count rises only when the user had no reaction yet; switching type keeps the total.
        if (!likeButton.isChecked()) {
            int count = 0;
            try {
                count = Integer.parseInt(likeCountText.getText().toString().trim());
            } catch (Exception ex) { }
            count++;
            likeCountText.setText(TextUtils.concat(" ", String.valueOf(count)));
            interactionBar.setVisibility(View.VISIBLE);
        }
        int iconRes = BalbaleHelper.getReactionIcon(reactionType);
        setCheckedIcon(likeButton, iconRes);
        boolean added = true;
        if (currentPost.Reactions == null || currentPost.Reactions.size() == 0) {
            currentPost.Reactions = new ArrayList<>();
            currentPost.Reactions.add(new BalbaleItem.Reaction(reactionType, 1));
        } else {
            // A previous reaction is swapped for the new one, otherwise the new one is added
            Iterator<BalbaleItem.Reaction> iterator = currentPost.Reactions.iterator();
            while (iterator.hasNext()) {
                BalbaleItem.Reaction reaction = iterator.next();
                if (likeButton.isChecked()) {
                    // If the user picks the type they already have, that entry is left as it is.
                    if (reaction.TypeId == reactionType && reactionType == currentPost.MyReaction) {
                        added = false;
                    } else if (reaction.TypeId == currentPost.MyReaction) {
                        reaction.Count--;
                        if (reaction.Count == 0) {
                            iterator.remove();
                        }
                    } else if (reaction.TypeId == reactionType) {
                        reaction.Count++;
                        added = false;
                    }
                } else if (reaction.TypeId == reactionType) {
                    reaction.Count++;
                    added = false;
                    break;
                }
            }

            // Example: reactions [1:2, 4:1] with MyReaction 1 and the button checked, picking 4
            // gives [1:1, 4:2] with nothing added. With the button unchecked, picking 3 on [1:2]
            // finds no match and puts [3:1] at the front.
            if (added) {
                currentPost.Reactions.add(0, new BalbaleItem.Reaction(reactionType, 1));
            }
        }

        android.graphics.Bitmap bmp = BalbaleHelper.createReactionsBitmap(currentPost.Reactions);
        if (bmp != null) {
            android.graphics.drawable.Drawable d = new android.graphics.drawable.BitmapDrawable(getResources(), bmp);
            d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            setReactionDrawable(d);
            likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(hostActivity, 6));
        } else {
            setReactionDrawable(null);
        }
        interactionBar.setVisibility(View.VISIBLE);

        // Updates the aggregate counter and MyReaction after the list changes, because the loop
        // above still needs the old MyReaction.
        applyMyReaction(reactionType);

        int objectTypeId = currentPost.ObjectTypeId != 0 ? currentPost.ObjectTypeId : 3;
        BalbaleHelper.postReaction(
                hostActivity, objectTypeId, reactionType,
                currentPost.By.Id, currentPost.Id,
                new BalbaleHelper.BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            reloadPost(postExtra.Id, true, true);
                        } else {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BalbaleItem.Post restored = parsePost(pendingPostJson);
                                    if (restored != null) {
                                        postExtra = restored;
                                        if (postExtra.OriginalPost != null) {
                                            currentPost = postExtra.OriginalPost;
                                        } else {
                                            currentPost = postExtra;
                                        }
                                        bindPost(currentPost);
                                        BalbaleFeedFragment.updateLinkedPost(postExtra);
                                        invalidateOptionsMenu();
                                    } else {
                                        try {
                                            // Without a snapshot, a post that still has a reaction
                                            // gets its inline icon back; otherwise the button and
                                            // count are rolled back by one.
                                            if (currentPost.MyReaction > 0) {
                                                int labelRes = BalbaleHelper.getInlineReactionIcon(currentPost.MyReaction);
                                                setCheckedIcon(likeButton, labelRes);
                                            } else {
                                                likeButton.setChecked(!likeButton.isChecked());
                                                int c = 0;
                                                try {
                                                    c = Integer.parseInt(likeCountText.getText().toString().trim());
                                                } catch (Exception e) {
                                                    c = 0;
                                                    e.printStackTrace();
                                                }
                                                c--;
                                                if (c > 0) {
                                                    likeCountText.setText(TextUtils.concat(" ", String.valueOf(c)));
                                                } else {
                                                    likeCountText.setText(R.string.reactions);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.getMessage();
                                        }
                                    }
                                    // Sync with server in background
                                    reloadPost(postExtra.Id, true, true);
                                }
                            }, 200);
                        }
                    }
                });
    }

    /**
     * Applies a picked reaction to one comment row, following the same list rules as addReaction,
     * then posts it with object type 2 and reloads the comments.
     */
    public final void addCommentReaction(int reactionType, final CommentAdapter.CommentViewHolder holder) {
        // The state before any change is kept so a failed request can put the button back exactly.
        final boolean wasChecked = holder.likeButton.isChecked();
        if (!holder.likeButton.isChecked()) {
            int count = 0;
            try {
                count = Integer.parseInt(holder.likeCountText.getText().toString().trim());
            } catch (Exception ex) { }
            count++;
            holder.likeCountText.setText(String.valueOf(count));
        }
        int labelRes = BalbaleHelper.getReactionLabel(reactionType);
        holder.likeButton.setText(getString(labelRes));
        int colorRes = BalbaleHelper.getReactionColor(reactionType);
        holder.likeButton.setTextColor(getResources().getColor(colorRes));
        boolean added = true;
        if (holder.comment.Reactions == null || holder.comment.Reactions.size() == 0) {
            holder.comment.Reactions = new ArrayList<>();
            holder.comment.Reactions.add(new BalbaleItem.Reaction(reactionType, 1));
        } else {
            Iterator<BalbaleItem.Reaction> iterator = holder.comment.Reactions.iterator();
            while (iterator.hasNext()) {
                BalbaleItem.Reaction reaction = iterator.next();
                // The checked state still reflects the old reaction here; the button is only set
                // checked after the list update below.
                if (holder.likeButton.isChecked()) {
                    if (reaction.TypeId == reactionType && reactionType == holder.comment.MyReaction) {
                        added = false;
                    } else if (reaction.TypeId == holder.comment.MyReaction) {
                        reaction.Count--;
                        if (reaction.Count == 0) {
                            iterator.remove();
                        }
                    } else if (reaction.TypeId == reactionType) {
                        reaction.Count++;
                        added = false;
                    }
                } else if (reaction.TypeId == reactionType) {
                    reaction.Count++;
                    added = false;
                    break;
                }
            }

            if (added) {
                holder.comment.Reactions.add(0, new BalbaleItem.Reaction(reactionType, 1));
            }
        }

        android.graphics.Bitmap bmp = BalbaleHelper.createScaledReactionsBitmap(holder.comment.Reactions);
        if (bmp != null) {
            android.graphics.drawable.Drawable d = new android.graphics.drawable.BitmapDrawable(getResources(), bmp);
            d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            replaceCompoundDrawable(holder.likeCountText, d);
            holder.likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(hostActivity, 3));
        } else {
            replaceCompoundDrawable(holder.likeCountText, null);
        }

        // Set checked only after the list update, because the loop above reads the old checked
        // state to decide between swapping and adding.
        holder.likeButton.setChecked(true);
        BalbaleHelper.postReaction(
                hostActivity, 2, reactionType,
                holder.comment.By.Id, holder.comment.Id,
                new BalbaleHelper.BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            loadComments(currentPost.By.Id, currentPost.Id);
                        } else {
                            try {
                                holder.likeButton.setChecked(wasChecked);
                                if (commentAdapter != null) {
                                    commentAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                            loadComments(currentPost.By.Id, currentPost.Id);
                        }
                    }
                });
    }

    /**
     * Turns the nested comment list into a flat list where each comment is followed by its
     * replies, each reply marked isReply for the indented layout. Example: [A with replies a1, a2;
     * B] becomes [A, a2, a1, B].
     */
    public final java.util.ArrayList flattenComments(java.util.ArrayList source) {
        java.util.ArrayList flat = new java.util.ArrayList();
        for (Object item : source) {
            BalbaleItem.InteractionDetails comment = (BalbaleItem.InteractionDetails) item;
            flat.add(comment);
            if (comment.Details == null || comment.Details.size() <= 0) {
                continue;
            }

            java.util.ArrayList replies = comment.Details;
            // The reply list is reversed in place, so the comment object itself holds the reversed
            // order afterwards.
            Collections.reverse(replies);
            for (Object replyItem : replies) {
                BalbaleItem.InteractionDetails reply = (BalbaleItem.InteractionDetails) replyItem;
                reply.isReply = true;
                flat.add(reply);
            }
        }
        return flat;
    }

    /**
     * Formats a comment time as a relative label for today and as day and month otherwise.
     * Example: posted 2 h 5 min ago today gives "2" plus the hours abbreviation; 40 min gives the
     * minutes form; 3 s gives the "now" text; 42 s gives "42" plus the seconds abbreviation.
     */
    public String formatPostTime(String dateText) {
        try {
            java.util.Date date = inputDateFormat.parse(dateText);
            if (DateUtils.isToday(date.getTime())) {
                long diff = new java.util.Date().getTime() - date.getTime();
                long seconds = java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(diff);
                // The elapsed milliseconds are split into seconds, minutes and hours by modulo,
                // and the largest nonzero unit wins.
                int sec = (int) (seconds % 60);
                long minutes = seconds / 60;
                int min = (int) (minutes % 60);
                int hours = (int) ((minutes / 60) % 24);
                if (hours > 0) {
                    return hours + " " + getString(R.string.hours_abbrev);
                }
                if (min > 0) {
                    return min + " " + getString(R.string.minutes_abbrev);
                }
                if (sec < 5) {
                    return getString(R.string.now);
                }
                return sec + " " + getString(R.string.seconds_abbrev);
            } else {
                // Any day other than today uses the short day and month format.
                return dayMonthFormat.format(date);
            }
        } catch (Exception ex) {
            ex.getMessage();
            // An unparsable or null timestamp yields an empty label.
            return "";
        }
    }
}
