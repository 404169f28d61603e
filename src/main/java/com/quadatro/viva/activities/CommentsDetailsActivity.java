/*
 * Every load, post, delete or reaction ends in loadComments, which fetches on a new thread and
 * then, on the UI thread, swaps in the list, rebuilds the adapter and clears reactionInProgress.
 * Posting runs SendCommentTask on a worker thread, which reports back through CommentPostedTask or
 * CommentErrorTask. A reaction is first applied to the row's InteractionDetails and views, then
 * sent with BalbaleHelper.postReaction, whose callback reloads. Emoji mode depends on
 * hideEmojiOnKeyboardClose: the keyboard-height listener sizes emojiPanel to the keyboard, and the
 * delayed show and hide tasks decide whether the panel stays when the keyboard closes.
 */
package com.quadatro.viva.activities;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
import com.quadatro.viva.activities.balbale.BalbaleMainActivity;
import com.quadatro.viva.activities.balbale.BalbaleUserActivity;
import com.quadatro.viva.activities.balbale.ReactionDetailsActivity;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.MutualFriendsActivity;
import com.quadatro.viva.customcontrols.CustomEditText;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ChatTools;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.ResultHolder;
import com.quadatro.viva.model.BalbaleItem;
import com.quadatro.viva.objects.ItemGroup;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import app.media.EditTextHelper;
import app.media.KeyboardHeightListener;
import app.media.KeyboardHeightPopup;

import retrofit2.Retrofit;
import retrofit2.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import reaction.PopupError;
import reaction.ReactionPopup;
import reaction.ReactionPopupListener;

/**
 * Comment thread for one contactId: loads comments on a worker thread, lets the user post, delete,
 * like and react, and runs an emoji panel that takes the place of the soft keyboard.
 * emojiPanel is the panel container and emojiContents its contents. The contents are shown
 * only in emoji mode.
 */
public class CommentsDetailsActivity extends BaseActivity implements EditTextHelper.MediaClickListener,
        View.OnClickListener, KeyboardHeightListener {
    /**
     * Set to this in onCreate. It serves as the Context for requests, toasts, dialogs, intents and
     * every CommentAdapter, so it must be set before loadComments is first called.
     */
    public Activity activity2;
    public boolean isHistory;
    public Date openedAt;
    /**
     * Last keyboard height seen, in pixels. Both the global layout listener and
     * onKeyboardHeightChanged write it, and onKeyboardHeightChanged compares against it to skip
     * repeated heights.
     */
    public int keyboardHeight;
    public RelativeLayout rootLayout;
    public ReactionPopup reactionPopup;
    /**
     * True only while a ReactionPopup is attached to rootLayout. While it is set, the list and the
     * like views forward touch events to the popup.
     */
    public boolean reactionPopupShown;
    public KeyboardHeightPopup keyboardHeightPopup;
    public RelativeLayout myLayout;
    /**
     * Owner of the comment thread, read from the "contactID" extra with a default of 0. It keys
     * the comment request, the new comment and the broadcast filter, and decides whether delete is
     * offered on every row.
     */
    public long contactId;
    public CommentAdapter commentAdapter;
    // Row last tapped; used when the context menu comes without adapter info
    public int selectedPosition;
    public ListView commentList;
    public ImageButton sendButton;
    public ImageButton emojiButton;
    public CustomEditText chatInput;
    public ProgressBar progressBar;
    public ViewPager viewPager;
    public CommentsPagerAdapter pagerAdapter;
    /**
     * Filled in onCreate with one tab view and one marker per emoji category. selectTab walks both
     * arrays with the same index, so they must have the same length.
     */
    public View[] tabViews;
    public View[] tabMarkers;
    public RelativeLayout emojiPanel;
    public RelativeLayout emojiContents;
    public int currentTab = -1;
    public ChatTools chatTools = new ChatTools();
    /**
     * Passed to postInteraction in SendCommentTask. CommentPostedTask then reads its message to
     * explain a failed post.
     */
    public ResultHolder resultHolder = new ResultHolder();
    public ResultHolder spareResultHolder = new ResultHolder();
    public String objectId = "";
    // Set while a reaction request is running, so taps are ignored
    public boolean reactionInProgress = false;
    /**
     * Created with the activity on the main thread, so everything posted to it, including the
     * emoji show and hide tasks, runs on the UI thread.
     */
    public final Handler handler = new Handler();
    /**
     * When true, a keyboard height of 0 hides emojiPanel. showEmojiTask and onEmojiIconClicked
     * clear it before hiding the keyboard, so the panel stays up in emoji mode. hideEmojiTask and
     * a keyboard opening set it again.
     */
    public boolean hideEmojiOnKeyboardClose = true;
    /**
     * Reversed on a worker thread in loadComments and replaced on the UI thread. Each
     * CommentAdapter holds this same list.
     */
    public ArrayList comments = new ArrayList<>();
    /**
     * Registered in onStart and removed in onStop, so updates are only received while the activity
     * is visible.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            int messageType = extras.getInt("message_type");
            long accountId = extras.getLong("account_id");
            // Only a message of type 44 whose account_id matches this thread's contactId triggers
            // a silent reload. Every other broadcast on the action is ignored.
            if (messageType == 44 && accountId == CommentsDetailsActivity.this.contactId) {
                CommentsDetailsActivity.this.loadComments(false);
            }
        }
    };
    /**
     * Posted 100 ms after the keyboard is asked back, or 200 ms after the input is touched. It
     * hides only the contents and leaves the panel container up, so the space stays reserved while
     * the keyboard slides in.
     */
    public Runnable hideEmojiTask = new Runnable() {
        @Override
        public void run() {
            CommentsDetailsActivity.getEmojiContents(CommentsDetailsActivity.this).setVisibility(View.GONE);
            CommentsDetailsActivity.setHideEmojiOnKeyboardClose(CommentsDetailsActivity.this, true);
        }
    };
    /**
     * The flag is cleared before the keyboard is hidden. When onKeyboardHeightChanged then reports
     * height 0, it leaves the panel visible instead of closing it.
     */
    public Runnable showEmojiTask = new Runnable() {
        @Override
        public void run() {
            CommentsDetailsActivity.setHideEmojiOnKeyboardClose(CommentsDetailsActivity.this, false);
            CommentsDetailsActivity.getEmojiContents(CommentsDetailsActivity.this).setVisibility(View.VISIBLE);
            InputMethodManager inputMethodManager =
                    (InputMethodManager) CommentsDetailsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        CommentsDetailsActivity.getSendButton(CommentsDetailsActivity.this).getWindowToken(), 0);
            }
        }
    };

    /**
     * These static accessors let the anonymous listeners and the separate task classes reach the
     * activity's fields and private-purpose methods.
     */
    public static KeyboardHeightPopup getKeyboardHeightPopup(CommentsDetailsActivity activity) {
        return activity.keyboardHeightPopup;
    }

    public static ViewPager getViewPager(CommentsDetailsActivity activity) {
        return activity.viewPager;
    }

    public static void updateReactionDrawable(CommentsDetailsActivity activity, TextView view, Drawable drawable) {
        activity.setReactionDrawable(view, drawable);
    }

    public static void applyReaction(CommentsDetailsActivity activity, int reactionType,
                                     CommentAdapter.ViewHolder holder) {
        activity.reactToComment(reactionType, holder);
    }

    public static ResultHolder getResultHolder(CommentsDetailsActivity activity) {
        return activity.resultHolder;
    }

    public static RelativeLayout getEmojiContents(CommentsDetailsActivity activity) {
        return activity.emojiContents;
    }

    /**
     * Returns the value it stores, so a call can be used as an expression.
     */
    public static boolean setHideEmojiOnKeyboardClose(CommentsDetailsActivity activity, boolean hide) {
        activity.hideEmojiOnKeyboardClose = hide;
        return hide;
    }

    public static ImageButton getSendButton(CommentsDetailsActivity activity) {
        return activity.sendButton;
    }

    public static void highlightTab(CommentsDetailsActivity activity, int index) {
        activity.selectTab(index);
    }

    public static int getCurrentTab(CommentsDetailsActivity activity) {
        return activity.currentTab;
    }

    public static Runnable getHideEmojiTask(CommentsDetailsActivity activity) {
        return activity.hideEmojiTask;
    }

    public static Handler getHandler(CommentsDetailsActivity activity) {
        return activity.handler;
    }

    public static Runnable getShowEmojiTask(CommentsDetailsActivity activity) {
        return activity.showEmojiTask;
    }

    public static ImageButton getEmojiButton(CommentsDetailsActivity activity) {
        return activity.emojiButton;
    }

    public static int setSelectedPosition(CommentsDetailsActivity activity, int position) {
        activity.selectedPosition = position;
        return position;
    }

    /**
     * Safe to call from any thread because setLoadingOnMainThread decides where setLoading runs.
     * Both the worker threads and the task classes depend on this.
     */
    public static void setLoadingOnUi(CommentsDetailsActivity activity, boolean loading) {
        activity.setLoadingOnMainThread(loading);
    }

    /**
     * Toggles between keyboard and emoji panel. Any pending show or hide task is cancelled first,
     * so a quick double tap cannot leave a stale task that undoes the new state.
     */
    private void onEmojiIconClicked() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The options view is hidden on every tap, even when no InputMethodManager is available
        // and the method returns early.
        this.findViewById(R.id.emoOptions).setVisibility(View.GONE);
        if (inputMethodManager == null) {
            return;
        }

        this.handler.removeCallbacks(this.hideEmojiTask);
        this.handler.removeCallbacks(this.showEmojiTask);
        this.chatInput.requestFocus();
        // Emoji mode means both the container and its contents are visible. In that case the
        // keyboard is asked back, the icon reverts, and hideEmojiTask removes the contents after
        // 100 ms.
        if (this.emojiPanel.getVisibility() != View.GONE && this.emojiContents.getVisibility() != View.GONE) {
            inputMethodManager.toggleSoftInput(1, 1);
            this.emojiButton.setImageResource(R.drawable.ic_emoji_dark);
            this.handler.postDelayed(this.hideEmojiTask, 100L);
            return;
        }

        // The panel height comes from the height stored by onKeyboardHeightChanged. A value of 0
        // or less means no keyboard has been measured yet, so the layout_emoji_height dimension is
        // used instead.
        int savedHeight = UserSession.getInstance(this).getKeyboardHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.emojiPanel.getLayoutParams();
        if (savedHeight <= 0) {
            savedHeight = (int) this.getResources().getDimension(R.dimen.layout_emoji_height);
        }

        params.height = savedHeight;
        this.emojiPanel.setLayoutParams(params);
        this.emojiPanel.setVisibility(View.VISIBLE);
        this.emojiContents.setVisibility(View.VISIBLE);
        this.emojiButton.setImageResource(R.drawable.emoji_kbd);
        this.hideEmojiOnKeyboardClose = false;
        // The keyboard is hidden 75 ms after the panel is shown, so the panel already fills the
        // keyboard's space when it closes.
        this.handler.postDelayed(this.showEmojiTask, 75L);
    }

    /**
     * Deletes the comment on a worker thread and, on the UI thread, ends loading. Only an HTTP 200
     * triggers a reload. Any other status ends quietly with no message, and an exception shows a
     * try-again toast.
     */
    public void deleteComment(final String commentId) {
        this.setLoadingOnMainThread(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Retrofit client = ApiClientFactory.createSessionRetrofit(CommentsDetailsActivity.this.activity2);
                    String token = UserSession.getInstance(CommentsDetailsActivity.this.activity2).getSessionToken();
                    ApiClientFactory.PostCommentApi api =
                            (ApiClientFactory.PostCommentApi) client.create(ApiClientFactory.PostCommentApi.class);
                    // A blocking Retrofit call, which is why this runs off the main thread.
                    final Response response = api.delete(token, commentId).execute();
                    CommentsDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommentsDetailsActivity.setLoadingOnUi(CommentsDetailsActivity.this, false);
                            if (response != null && response.code() == 200) {
                                CommentsDetailsActivity.this.loadComments(false);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.getMessage();
                    CommentsDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommentsDetailsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommentsDetailsActivity.setLoadingOnUi(CommentsDetailsActivity.this, false);
                                    Toast.makeText(CommentsDetailsActivity.this.activity2,
                                            CommentsDetailsActivity.this.getString(R.string.msg_error_try_again),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Fetches the thread for contactId on a new thread and rebuilds the list on the UI thread.
     * showLoading only controls whether the indicator is switched on; it is always switched off at
     * the end.
     */
    public void loadComments(boolean showLoading) {
        if (showLoading) {
            this.setLoadingOnMainThread(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Retrofit client = ApiClientFactory.createSessionRetrofit(CommentsDetailsActivity.this.activity2);
                    String token = UserSession.getInstance(CommentsDetailsActivity.this.activity2).getSessionToken();
                    ApiClientFactory.PostInteractionApi api =
                            (ApiClientFactory.PostInteractionApi) client.create(ApiClientFactory.PostInteractionApi.class);
                    // The contact id is sent as a string, built by concatenation.
                    Response response = api.getInteractions(token, "5", "", "" + CommentsDetailsActivity.this.contactId,
                            1 + "", "0", "-1").execute();
                    // On a failed response the previous list is kept. A null body is replaced
                    // here by an empty list.
                    ArrayList loaded = null;
                    if (response.isSuccessful()) {
                        loaded = (ArrayList) response.body();
                        if (loaded == null) {
                            loaded = new ArrayList<>();
                        }
                        if (loaded.size() > 0) {
                            // The server order is reversed once, on the freshly loaded list.
                            Collections.reverse(loaded);
                        }
                    }
                    // Copied into a final local so the UI-thread Runnable can capture it. It is
                    // null when the response was not successful.
                    final ArrayList newComments = loaded;

                    CommentsDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommentsDetailsActivity.setLoadingOnUi(CommentsDetailsActivity.this, false);
                            // A null list comes only from a failed response, and it keeps the
                            // previous comments. The adapter is still rebuilt from them, so the
                            // view refreshes either way.
                            if (newComments != null) {
                                CommentsDetailsActivity.this.comments = newComments;
                            }
                            // The list is scrolled to its last row.
                            CommentsDetailsActivity.this.commentAdapter = CommentsDetailsActivity.this.new CommentAdapter(
                                    CommentsDetailsActivity.this.activity2, CommentsDetailsActivity.this.comments);
                            CommentsDetailsActivity.this.commentList.setAdapter(CommentsDetailsActivity.this.commentAdapter);
                            CommentsDetailsActivity.this.commentList.setSelection(
                                    CommentsDetailsActivity.this.commentAdapter.getCount() - 1);
                            // The adapter is replaced rather than notified, so the context menu is
                            // registered again on each reload.
                            CommentsDetailsActivity.this.registerForContextMenu(CommentsDetailsActivity.this.commentList);

                            // Clearing this here is what re-enables like taps and the reaction
                            // popup after any reaction, including failed ones, because every
                            // reaction path ends in loadComments.
                            CommentsDetailsActivity.this.reactionInProgress = false;
                        }
                    });
                } catch (Exception e) {
                    // This runs on the worker thread. setLoadingOnUi routes the view change to the
                    // UI thread, and only the toast is posted explicitly.
                    CommentsDetailsActivity.setLoadingOnUi(CommentsDetailsActivity.this, false);
                    e.getMessage();
                    CommentsDetailsActivity.this.reactionInProgress = false;
                    CommentsDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CommentsDetailsActivity.this.activity2,
                                    CommentsDetailsActivity.this.getString(R.string.msg_error_try_again),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(this.chatInput.getWindowToken(), 0);
        }
    }

    /**
     * Blank or whitespace-only input is ignored and left in the field. Otherwise the trimmed text
     * is captured before the field is cleared.
     */
    public void sendComment() {
        final String text = this.chatInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // The Handler is bound to the calling thread's looper, the UI thread here, so postComment
        // runs after the input has been cleared.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                CommentsDetailsActivity.this.postComment(text);
            }
        });
        this.chatInput.setText(null);
    }

    @Override
    public void onEmojiLongPressed(View view, ArrayList itemGroup, int position) {
        EmojiUtils.showVariantsPopup(this.activity2, view, itemGroup, position, item -> this.insertEmoji(item));
    }

    /**
     * Sends a key-down of the delete key (action 0, keycode 67) to the input, which removes the
     * character before the cursor.
     */
    public void backspace(View view) {
        this.chatInput.dispatchKeyEvent(new KeyEvent(0, 67));
    }

    /**
     * Runs setLoading directly when already on the main looper. Otherwise it posts to the UI
     * thread, so callers on worker threads never touch views themselves.
     */
    public final void setLoadingOnMainThread(boolean loading) {
        Runnable task = () -> this.setLoading(loading);
        if (Looper.getMainLooper() == Looper.myLooper()) {
            task.run();
        } else {
            this.runOnUiThread(task);
        }
    }

    /**
     * Returns true whenever the input method reports a view of this app as active. Otherwise it
     * asks to hide the keyboard and returns whether the input method is still accepting text.
     */
    public boolean isKeyboardActive() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            return true;
        } else {
            inputMethodManager.hideSoftInputFromWindow(this.chatInput.getWindowToken(), 0);
            return inputMethodManager.isAcceptingText();
        }
    }

    /**
     * Applies a popup-chosen reaction to one row at once, then sends it. When the row was not yet
     * reacted, the shown count rises by one. Reactions is then updated so the badge can be redrawn
     * before the server answers.
     */
    public final void reactToComment(int reactionType, final CommentAdapter.ViewHolder holder) {
        // An unparsable or empty count text is treated as 0, so it shows 1 afterwards.
        if (!holder.likeView.isChecked()) {
            int count = 0;
            try {
                count = Integer.parseInt(holder.likeCountView.getText().toString().trim());
            } catch (Exception e) {
            }
            holder.likeCountView.setText(String.valueOf(count + 1));
        }
        holder.likeView.setText(this.getString(BalbaleHelper.getReactionLabel(reactionType)));
        holder.likeView.setTextColor(this.getResources().getColor(BalbaleHelper.getReactionColor(reactionType)));
        ArrayList<BalbaleItem.Reaction> reactions = holder.details.Reactions;
        // Example for a checked row with Reactions [{1,3},{2,1}], MyReaction 2 and a new pick of
        // 1. Entry 1 rises to 4 and addNew turns false. Entry 2 drops to 0 and is removed, leaving
        // [{1,4}].
        if (reactions != null && reactions.size() != 0) {
            Iterator<BalbaleItem.Reaction> iterator = holder.details.Reactions.iterator();
            boolean addNew = true;
            while (iterator.hasNext()) {
                BalbaleItem.Reaction reaction = iterator.next();
                if (holder.likeView.isChecked()) {
                    // Moving from the current reaction to another one
                    int type = reaction.TypeId;
                    if (type == holder.details.MyReaction) {
                        if (type == reactionType) {
                            // The same reaction picked again keeps its entry as it is
                            addNew = false;
                            continue;
                        }
                        // The old reaction's entry loses the user's vote and disappears when its
                        // count reaches 0, so the badge never shows an empty type.
                        if (--reaction.Count == 0) {
                            iterator.remove();
                        }
                        continue;
                    }
                    if (type == reactionType) {
                        reaction.Count++;
                        addNew = false;
                    }
                    continue;
                }
                if (reaction.TypeId == reactionType) {
                    reaction.Count++;
                    addNew = false;
                    break;
                }
            }
            // No entry of this type existed, so a new one with count 1 goes at the front.
            if (addNew) {
                holder.details.Reactions.add(0, new BalbaleItem.Reaction(reactionType, 1));
            }
        } else {
            // A null or empty list is replaced by a fresh list holding only the new reaction.
            holder.details.Reactions = new ArrayList<>();
            holder.details.Reactions.add(new BalbaleItem.Reaction(reactionType, 1));
        }
        // A null bitmap clears the badge drawable instead of keeping the old one.
        Bitmap bitmap = BalbaleHelper.createScaledReactionsBitmap(holder.details.Reactions);
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(this.getResources(), bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.setReactionDrawable(holder.likeCountView, drawable);
            holder.likeCountView.setCompoundDrawablePadding(AppUtils.dpToPx(this.activity2, 3.0f));
        } else {
            this.setReactionDrawable(holder.likeCountView, null);
        }
        BalbaleItem.InteractionDetails details = holder.details;
        BalbaleHelper.postReaction(this.activity2, 2, reactionType, details.By.Id, details.Id,
                new BalbaleHelper.BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                // Both outcomes reload. On failure the checked state is flipped back first so the
                // row does not keep showing the optimistic change before the reload lands.
                if (success) {
                    CommentsDetailsActivity.this.loadComments(false);
                } else {
                    try {
                        holder.likeView.setChecked(!holder.likeView.isChecked());
                        BaseAdapter adapter = CommentsDetailsActivity.this.commentAdapter;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    CommentsDetailsActivity.this.loadComments(false);
                }
            }
        });
    }

    /**
     * While loading, the progress bar shows and the list and send button are disabled. Any
     * exception from missing views is printed and ignored.
     */
    public final void setLoading(boolean loading) {
        try {
            // 8 and 0 are View.GONE and View.VISIBLE.
            int visible = !loading ? 8 : 0;
            this.progressBar.setVisibility(visible);
            this.commentList.setEnabled(!loading);
            this.sendButton.setEnabled(!loading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false and inserts nothing once the activity is finishing. Otherwise the item's
     * description text goes in at the cursor.
     */
    public final boolean insertEmoji(ItemGroup item) {
        if (this.isFinishing()) {
            return false;
        }
        EditTextHelper.insertText(this.chatInput, item.getDescription());
        return true;
    }

    /**
     * Turns loading on before the worker starts. SendCommentTask's UI-thread follow-ups turn it
     * off.
     */
    public void postComment(String text) {
        this.setLoadingOnMainThread(true);
        new Thread(new SendCommentTask(this, text)).start();
    }

    /**
     * Any left drawable already on the view must be a BitmapDrawable, or the cast throws.
     */
    public final void setReactionDrawable(TextView view, Drawable drawable) {
        Bitmap oldBitmap = view.getCompoundDrawables()[0] != null
                ? ((BitmapDrawable) view.getCompoundDrawables()[0]).getBitmap() : null;
        view.setCompoundDrawables(drawable, null, null, null);
        // The old bitmap is recycled only after the new drawable is set, so the view never draws a
        // recycled bitmap. The caller must not use that bitmap anywhere else.
        AppUtils.recycleBitmap(oldBitmap);
    }

    /**
     * Highlights exactly one tab: the matching index gets the default colour marker and every
     * other tab the header colour. An index outside the range highlights none.
     */
    public final void selectTab(int index) {
        for (int i = 0; i < this.tabViews.length; ++i) {
            this.tabViews[i].setSelected(i == index);
            int color = i == index ? R.color.viva_default_color : R.color.emoji_popup_header;
            this.tabMarkers[i].setBackgroundColor(this.getResources().getColor(color));
        }
    }

    @Override
    public void onBackPressed() {
        // With the panel up, back only closes it and restores the emoji icon. A second back leaves
        // the activity.
        if (this.emojiPanel.getVisibility() == View.VISIBLE) {
            this.emojiPanel.setVisibility(View.GONE);
            this.emojiButton.setImageResource(R.drawable.ic_emoji_dark);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Any other view id is ignored.
        switch (view.getId()) {
            case R.id.b_sendChat: {
                this.sendComment();
                return;
            }
            case R.id.b_emoji: {
                this.onEmojiIconClicked();
                return;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // When no adapter info comes with the item, the row remembered by the item click listener
        // is used.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = menuInfo != null ? menuInfo.position : this.selectedPosition;
        final BalbaleItem.InteractionDetails balbaleItem =
                (BalbaleItem.InteractionDetails) this.commentList.getAdapter().getItem(position);
        // Java matches the case labels regardless of order, so default only catches ids other than
        // 3 and delete_item, and still reports the item as handled.
        switch (item.getItemId()) {
            default: {
                return true;
            }
            // Id 3 is the mutual-friends entry that onCreateContextMenu adds for other users'
            // comments.
            case 3: {
                Intent intent = new Intent(this.activity2, MutualFriendsActivity.class);
                intent.putExtra("account_id", balbaleItem.By.Id);
                this.startActivity(intent);
                return true;
            }
            case R.id.delete_item: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity2);
                builder.setMessage(this.getString(R.string.msg_delete_comment_confirmation));
                builder.setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is sent as a string. Deletion only starts after the user
                        // confirms.
                        CommentsDetailsActivity.this.deleteComment("" + balbaleItem.Id);
                    }
                });
                builder.setNegativeButton(this.getString(R.string.cancel), null);
                builder.show();
                return true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.chat_list_relative);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.title_comment_photo);
        // Must come before loadComments, which passes activity2 to every request and adapter.
        this.activity2 = this;
        this.openedAt = new Date();
        this.contactId = this.getIntent().getLongExtra("contactID", 0L);
        this.objectId = this.getIntent().getStringExtra("ObjectID");
        this.isHistory = this.getIntent().getBooleanExtra("isHistory", false);
        this.commentList = (ListView) this.findViewById(R.id.list);

        this.keyboardHeightPopup = new KeyboardHeightPopup(this);
        this.myLayout = (RelativeLayout) this.findViewById(R.id.MyLayout);
        // Posted to the layout so the height popup is shown only after the view has been attached
        // and laid out.
        this.myLayout.post(new Runnable() {
            @Override
            public void run() {
                CommentsDetailsActivity.getKeyboardHeightPopup(CommentsDetailsActivity.this).showPopup();
            }
        });
        this.viewPager = (ViewPager) this.findViewById(R.id.vpPager);
        // The pager's pages are the emoji category fragments, and each tab index maps to the same
        // page index.
        this.pagerAdapter = new CommentsPagerAdapter(this, EmojiUtils.buildCategories());
        this.viewPager.setOffscreenPageLimit(1);
        this.chatInput = (CustomEditText) this.findViewById(R.id.et_chatInput);
        this.sendButton = (ImageButton) this.findViewById(R.id.b_sendChat);
        this.sendButton.setVisibility(View.VISIBLE);
        this.sendButton.setOnClickListener(this);
        this.chatInput.setHint(R.string.msg_send_comments);
        InputFilter[] filter = new InputFilter[1];
        // Input is capped at 140 characters.
        filter[0] = new InputFilter.LengthFilter(140);
        this.chatInput.setFilters(filter);
        this.commentList.setDivider(new ColorDrawable(this.getResources().getColor(R.color.divider_light_color)));
        this.commentList.setDividerHeight(1);
        // An empty StateListDrawable as selector means a tapped row shows no highlight.
        this.commentList.setSelector(new StateListDrawable());
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // The list jumps to the bottom when its data changes.
        this.commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Hides the chat-only controls this shared layout carries.
        this.findViewById(R.id.sp_layout).setVisibility(View.GONE);
        this.findViewById(R.id.b_location).setVisibility(View.GONE);
        this.findViewById(R.id.translation_btn).setVisibility(View.GONE);
        this.findViewById(R.id.b_voicenote).setVisibility(View.GONE);
        this.findViewById(R.id.camera_btn).setVisibility(View.GONE);
        this.findViewById(R.id.tool_bar).setVisibility(View.GONE);
        this.findViewById(R.id.frame_bg).setBackgroundColor(this.getResources().getColor(R.color.profile_layout_bg_color));
        this.findViewById(R.id.Spinner_Emoji_Layout).setBackgroundResource(R.drawable.panel);
        this.emojiPanel = (RelativeLayout) this.findViewById(R.id.emojilayout);
        this.emojiContents = (RelativeLayout) this.findViewById(R.id.emoLayoutContents);
        this.emojiButton = (ImageButton) this.findViewById(R.id.b_emoji);
        this.emojiButton.setOnClickListener(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        int categoryCount = EmojiUtils.getCategoryCount();
        int[] tabIds = EmojiUtils.getTabIds();
        int[] markerIds = EmojiUtils.getMarkerIds();
        this.tabViews = new View[categoryCount];
        this.tabMarkers = new View[categoryCount];
        // The tab and marker id arrays must hold at least categoryCount entries each.
        for (int i = 0; i < categoryCount; ++i) {
            this.tabViews[i] = this.findViewById(tabIds[i]);
            this.tabMarkers[i] = this.findViewById(markerIds[i]);
        }

        for (int i = 0; i < this.tabViews.length; ++i) {
            // A final copy of the loop index lets each click listener open its own page.
            final int tabIndex = i;
            this.tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentsDetailsActivity.getViewPager(CommentsDetailsActivity.this).setCurrentItem(tabIndex);
                }
            });
        }

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // The tab matching each position onPageSelected receives is highlighted.
            @Override
            public void onPageSelected(int position) {
                CommentsDetailsActivity.highlightTab(CommentsDetailsActivity.this, position);
                CommentsDetailsActivity.getCurrentTab(CommentsDetailsActivity.this);
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }
        });
        this.rootLayout = (RelativeLayout) this.findViewById(R.id.MyLayout);
        // Measures the keyboard from the layout. The root view's height minus the visible frame's
        // height and top gives the space the keyboard covers.
        this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remember the soft keyboard height once it is shown
                Rect rect = new Rect();
                CommentsDetailsActivity.this.rootLayout.getWindowVisibleDisplayFrame(rect);
                // Example: root 1920, visible frame top 60 and bottom 1100 gives 1920 - 1040 - 60
                // = 820, which is stored as keyboardHeight.
                int heightDiff = CommentsDetailsActivity.this.rootLayout.getRootView().getHeight()
                        - (rect.bottom - rect.top) - rect.top;
                // Differences of 100 px or less are ignored and do not count as a keyboard.
                if (heightDiff > 100 && heightDiff != CommentsDetailsActivity.this.keyboardHeight) {
                    CommentsDetailsActivity.this.keyboardHeight = heightDiff;
                }
            }
        });
        this.chatInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                long delayMillis = 200L;
                // Touching the input while the keyboard is active switches from emoji mode back to
                // typing: pending tasks are cancelled and the contents are hidden 200 ms later.
                if (CommentsDetailsActivity.this.isKeyboardActive()) {
                    CommentsDetailsActivity.getHandler(CommentsDetailsActivity.this)
                            .removeCallbacks(CommentsDetailsActivity.getHideEmojiTask(CommentsDetailsActivity.this));
                    CommentsDetailsActivity.getHandler(CommentsDetailsActivity.this)
                            .removeCallbacks(CommentsDetailsActivity.getShowEmojiTask(CommentsDetailsActivity.this));
                    CommentsDetailsActivity.getHandler(CommentsDetailsActivity.this)
                            .postDelayed(CommentsDetailsActivity.getHideEmojiTask(CommentsDetailsActivity.this), delayMillis);
                    CommentsDetailsActivity.getEmojiButton(CommentsDetailsActivity.this)
                            .setImageResource(R.drawable.ic_emoji_dark);
                    CommentsDetailsActivity.this.commentList.setSelection(-1);
                }

                // Returns false so the EditText still handles the touch itself, placing the cursor
                // and opening the keyboard.
                return false;
            }
        });
        // A plain tap on a row stores its position and opens the same context menu as a long
        // press.
        this.commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommentsDetailsActivity.setSelectedPosition(CommentsDetailsActivity.this, position);
                CommentsDetailsActivity.this.commentList.showContextMenuForChild(view);
            }
        });
        // The first load shows the loading indicator. Later reloads run silently.
        this.loadComments(true);
        // Opens the emoji pager on its second category.
        this.viewPager.setCurrentItem(1);
        this.registerForContextMenu(this.commentList);
        // In history mode the whole input and emoji area is hidden, so no comment can be written.
        if (this.isHistory) {
            this.findViewById(R.id.Spinner_Emoji_Layout).setVisibility(View.GONE);
        }
        // While the reaction popup is open, the list passes every touch to it and consumes it, so
        // the list does not scroll under the popup.
        this.commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (CommentsDetailsActivity.this.reactionPopupShown && CommentsDetailsActivity.this.reactionPopup != null) {
                    CommentsDetailsActivity.this.reactionPopup.onTouchEvent(event);
                    return true;
                }
                return false;
            }
        });
        // Set last, after emojiPanel and the other views exist, because onKeyboardHeightChanged
        // touches them.
        this.keyboardHeightPopup.setListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items are added according to the comment's author. Edit is offered only on the user's
        // own comments.
        int position = info != null ? info.position : this.selectedPosition;
        BalbaleItem.InteractionDetails balbaleItem =
                (BalbaleItem.InteractionDetails) this.commentList.getAdapter().getItem(position);
        if (balbaleItem.By.Id == UserSession.getAccountId(this.activity2)) {
            menu.add(1, R.id.menu_edit, 1, R.string.menu_edit);
        }

        // Delete is offered to the author of the comment and to the owner of the thread, the case
        // where contactId equals the session account.
        if (balbaleItem.By.Id == UserSession.getAccountId(this.activity2)
                || this.contactId == UserSession.getAccountId(this.activity2)) {
            menu.add(1, R.id.delete_item, 1, R.string.menu_delete);
        }

        // Mutual friends is offered only for other users who have at least one mutual friend. Its
        // id 3 is the one handled in onContextItemSelected.
        if (balbaleItem.By.Id != UserSession.getAccountId(this.activity2) && (balbaleItem.By.MutualFriends > 0)) {
            menu.add(0, 3, 3, R.string.mutual_friends);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled. The up button goes through onBackPressed, so it
        // closes an open emoji panel first.
        super.onOptionsItemSelected(item);
        // android.R.id.home is the action bar up button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return true;
    }

    @Override
    public void onPause() {
        // Pending show and hide tasks are cancelled so none runs while the activity is paused, and
        // the panel is closed right away.
        this.handler.removeCallbacks(this.hideEmojiTask);
        this.handler.removeCallbacks(this.showEmojiTask);
        this.emojiPanel.setVisibility(View.GONE);
        this.emojiButton.setImageResource(R.drawable.ic_emoji_dark);
        // The keyboard is hidden 75 ms later, after the panel has already been closed.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommentsDetailsActivity.this.hideKeyboard();
            }
        }, 75L);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver,
                new IntentFilter(this.getString(R.string.broadcast_action)));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // Repeated reports of the same height are ignored, including repeated zeros.
        if (this.keyboardHeight == height) {
            return;
        }
        this.keyboardHeight = height;
        // A visible keyboard has its height saved for the next emoji open. The panel container is
        // sized and shown with empty contents, so opening emoji later takes the same space.
        if (height > 0) {
            UserSession.getInstance(this).setKeyboardHeight(height);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.emojiPanel.getLayoutParams();
            params.height = height;
            this.emojiPanel.setLayoutParams(params);
            this.emojiPanel.setVisibility(View.VISIBLE);
            this.emojiContents.setVisibility(View.GONE);
            this.hideEmojiOnKeyboardClose = true;
        } else if (this.hideEmojiOnKeyboardClose) {
            this.emojiPanel.setVisibility(View.GONE);
            this.emojiButton.setImageResource(R.drawable.ic_emoji_dark);
        }
    }

    @Override
    public void onEmojiInserted(String emoji) {
        EditTextHelper.insertText(this.chatInput, emoji);
    }

    /**
     * Serves a fixed list of fragments and casts each entry, so the list may hold only Fragment
     * instances.
     */
    public static class CommentsPagerAdapter extends FragmentStatePagerAdapter {
        public List fragments;

        public CommentsPagerAdapter(FragmentActivity activity, List fragments) {
            super(activity.getSupportFragmentManager());
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is POSITION_NONE, so every page is rebuilt when the adapter is notified.
            return -2;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) this.fragments.get(position);
        }
    }

    /**
     * Holds the same list object as the activity's comments field. Every row reads from it and
     * reaction taps change its InteractionDetails in place.
     */
    public class CommentAdapter extends ArrayAdapter {
        public ArrayList items;
        public Activity context;
        public long accountId;
        public String baseUrl;

        public CommentAdapter(Activity context, ArrayList items) {
            super(context, R.layout.comment_layout, items);
            this.context = context;
            this.items = items;
            // Account id and domain are read once per adapter. A new adapter is made on every
            // reload, so these follow the current session.
            this.accountId = UserSession.getAccountId(context);
            this.baseUrl = ((QuadatroApplication) context.getApplicationContext()).getPrimaryDomain();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View row;
            // Rows are inflated once and reused through the ViewHolder in the tag. For that reason
            // every state below is reset on each call.
            if (convertView == null) {
                holder = new ViewHolder();
                row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.wink_commnet_row, parent, false);
                holder.userImage = (ImageView) row.findViewById(R.id.user_image);
                holder.contentImage = (ImageView) row.findViewById(R.id.img_content);
                holder.usernameView = (TextView) row.findViewById(R.id.username);
                holder.nameView = (TextView) row.findViewById(R.id.name);
                holder.timeView = (TextView) row.findViewById(R.id.time);
                holder.contentView = (TextView) row.findViewById(R.id.text_item);
                holder.likeCountView = (TextView) row.findViewById(R.id.tv_likecount);
                holder.likeView = (CheckedTextView) row.findViewById(R.id.tv_like);
                holder.chatButton = (ImageView) row.findViewById(R.id.iv_chat);
                row.findViewById(R.id.username).setVisibility(View.GONE);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                row = convertView;
            }

            holder.chatButton.setVisibility(View.VISIBLE);
            BalbaleItem.InteractionDetails details = (BalbaleItem.InteractionDetails) this.items.get(position);
            // The holder keeps the current item, and every listener reads the item from the holder
            // in the view tag, so recycled rows act on the right comment.
            holder.details = details;
            // The avatar URL carries the author's id, the viewer's account id and the picture's
            // last-modified value, so a changed picture gives a new URL.
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(this.baseUrl);
            urlBuilder.append("/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=");
            urlBuilder.append(details.By.Id);
            urlBuilder.append("&CLIENT_ID=");
            urlBuilder.append(this.accountId);
            urlBuilder.append("&t=");
            urlBuilder.append(details.By.ProfilePicLastModified);
            String imageUrl = urlBuilder.toString();
            ImageLoaderHolder.getInstance().load(imageUrl).tag(BalbaleMainActivity.imageTag)
                    .transform(new BalbaleUserActivity.RoundedAvatarTransform(AppUtils.dpToPx(this.context, 10.0f),
                            AppUtils.dpToPx(this.context, 1.0f)))
                    .fit().placeholder(R.drawable.avatar_contact).error(R.drawable.avatar_contact).into(holder.userImage);
            // The display name is shown when it is not empty. Otherwise the account name takes its
            // place.
            holder.nameView.setText(details.By.getDisplayName());
            if (!TextUtils.isEmpty(details.By.getDisplayName())) {
                holder.nameView.setText(details.By.getDisplayName());
            } else {
                holder.nameView.setText(details.By.getAccountName());
            }

            String content = details.Content;
            try {
                // Content is first decoded through FrameCodec as UTF-8. If anything fails, the raw
                // content is shown as it is.
                byte[] bytes = FrameCodec.toBytes(content);
                content = new String(bytes, "UTF-8");
            } catch (Throwable e) {
            }

            holder.contentView.setText(EmojiUtils.getSpannable(this.context, content));
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentView.setClickable(true);
            holder.contentView.setLinksClickable(true);
            // Long press copies the trimmed text and shows a toast. The listener is attached only
            // when there is content.
            if (!TextUtils.isEmpty(content)) {
                holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        NotificationHelper.copyToClipboard(CommentAdapter.this.context,
                                ((TextView) view).getText().toString().trim());
                        Toast.makeText(CommentAdapter.this.context,
                                CommentsDetailsActivity.this.getString(R.string.msg_copied_to_clipboard),
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
            }

            // The chat button is hidden on the user's own comments and shown only for friends.
            if (details.By.Id == UserSession.getAccountId(this.context)) {
                holder.chatButton.setVisibility(View.GONE);
            } else if (details.By.Friend) {
                holder.chatButton.setVisibility(View.VISIBLE);
            } else {
                holder.chatButton.setVisibility(View.GONE);
            }

            // The like view starts each bind as an unchecked plain like, and the count starts
            // hidden.
            holder.likeView.setText(R.string.reaction_like);
            holder.likeView.setTextColor(CommentsDetailsActivity.this.getResources().getColor(R.color.secondary_text));
            holder.likeView.setChecked(false);
            holder.likeCountView.setVisibility(View.GONE);
            // Only an entry with TypeId -1 and a positive count shows the count. Only then does a
            // positive MyReaction set the label, colour and checked state.
            for (BalbaleItem.Interaction interaction : details.Interactions) {
                // TypeId -1 holds the like count
                if (interaction.TypeId != -1 || interaction.Count <= 0) {
                    continue;
                }
                holder.likeCountView.setText("" + interaction.Count);
                holder.likeCountView.setVisibility(View.VISIBLE);
                int myReaction = details.MyReaction;
                if (myReaction > 0) {
                    holder.likeView.setText(CommentsDetailsActivity.this.getString(BalbaleHelper.getReactionLabel(myReaction)));
                    holder.likeView.setTextColor(CommentsDetailsActivity.this.getResources()
                            .getColor(BalbaleHelper.getReactionColor(details.MyReaction)));
                    holder.likeView.setChecked(true);
                }
            }

            // The badge is drawn from Reactions. With none, the count text is cleared and no badge
            // is drawn, even if a count was set above.
            ArrayList<BalbaleItem.Reaction> reactions = details.Reactions;
            if (reactions != null && reactions.size() > 0) {
                Bitmap bitmap = BalbaleHelper.createScaledReactionsBitmap(details.Reactions);
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(CommentsDetailsActivity.this.getResources(), bitmap);
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    CommentsDetailsActivity.updateReactionDrawable(CommentsDetailsActivity.this, holder.likeCountView, drawable);
                    holder.likeCountView.setCompoundDrawablePadding(AppUtils.dpToPx(this.context, 3.0f));
                } else {
                    CommentsDetailsActivity.updateReactionDrawable(CommentsDetailsActivity.this, holder.likeCountView, null);
                }
            } else {
                holder.likeCountView.setText("");
                CommentsDetailsActivity.updateReactionDrawable(CommentsDetailsActivity.this, holder.likeCountView, null);
            }

            // The holder is stored in each clickable view's tag so the listeners can find their
            // row's item.
            holder.likeView.setTag(holder);
            holder.likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap during a running reaction is dropped. The flag set here is cleared
                    // only by loadComments.
                    if (CommentsDetailsActivity.this.reactionInProgress) {
                        return;
                    }

                    int added = 1;
                    CommentsDetailsActivity.this.reactionInProgress = true;
                    final ViewHolder clicked = (ViewHolder) view.getTag();
                    // 2 removes the current reaction, 1 adds a like
                    final int action = clicked.likeView.isChecked() ? 2 : 1;
                    // The checked state flips before the request is sent. On failure the callback
                    // flips it back.
                    clicked.likeView.setChecked(!clicked.likeView.isChecked());
                    if (action == 2) {
                        clicked.likeView.setText(R.string.reaction_like);
                        clicked.likeView.setTextColor(CommentsDetailsActivity.this.getResources()
                                .getColor(R.color.secondary_text));
                        int count = 0;
                        try {
                            count = Integer.parseInt(clicked.likeCountView.getText().toString());
                        } catch (Exception e) {
                        }

                        // Empty or unparsable text counts as 0, which becomes -1 and is shown as
                        // blank. Any result below 1 clears the text.
                        --count;
                        if (count > 0) {
                            clicked.likeCountView.setText(String.valueOf(count));
                        } else {
                            clicked.likeCountView.setText("");
                        }

                        // Only the entry for MyReaction is looked at. Its Count drops, it is
                        // removed at 0, and the badge is redrawn from what remains.
                        Iterator<BalbaleItem.Reaction> iterator = clicked.details.Reactions.iterator();
                        // Example: MyReaction 1 and Reactions [{1,1},{3,2}]. The like entry drops
                        // to 0 and is removed, and the badge is redrawn from [{3,2}].
                        while (iterator.hasNext()) {
                            BalbaleItem.Reaction reaction = iterator.next();
                            if (reaction.TypeId != clicked.details.MyReaction) {
                                continue;
                            }

                            // An entry already at 0 is left alone. The loop stops at the first
                            // matching entry either way.
                            if (reaction.Count > 0) {
                                if (--reaction.Count == 0) iterator.remove();
                                if (clicked.details.Reactions.size() == 0) {
                                    CommentsDetailsActivity.updateReactionDrawable(CommentsDetailsActivity.this,
                                            clicked.likeCountView, null);
                                } else {
                                    Bitmap bitmap = BalbaleHelper.createScaledReactionsBitmap(clicked.details.Reactions);
                                    if (bitmap != null) {
                                        Drawable drawable = new BitmapDrawable(CommentsDetailsActivity.this.getResources(),
                                                bitmap);
                                        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                        CommentsDetailsActivity.updateReactionDrawable(CommentsDetailsActivity.this,
                                                clicked.likeCountView, drawable);
                                        clicked.likeCountView.setCompoundDrawablePadding(
                                                AppUtils.dpToPx(CommentAdapter.this.context, 3.0f));
                                    } else {
                                        CommentsDetailsActivity.updateReactionDrawable(CommentsDetailsActivity.this,
                                                clicked.likeCountView, null);
                                    }
                                }
                            }
                            break;
                        }
                    } else {
                        // Adding a like raises the shown count by one and colours the like view
                        // with the primary colour.
                        int count = 0;
                        try {
                            count = Integer.parseInt(clicked.likeCountView.getText().toString().trim());
                        } catch (Exception e) {
                        }

                        ++count;
                        clicked.likeCountView.setText(String.valueOf(count));
                        clicked.likeView.setText(R.string.reaction_like);
                        clicked.likeView.setTextColor(CommentsDetailsActivity.this.getResources()
                                .getColor(R.color.primaryColor));
                        ArrayList<BalbaleItem.Reaction> current = clicked.details.Reactions;
                        if (current != null && current.size() != 0) {
                            Iterator<BalbaleItem.Reaction> iterator = clicked.details.Reactions.iterator();
                            // added stays 1 only if no entry of type 1 exists, and then a new like
                            // entry goes at the front.
                            added = 1;
                            while (iterator.hasNext()) {
                                BalbaleItem.Reaction reaction = iterator.next();
                                if (reaction.TypeId != 1) {
                                    continue;
                                }

                                reaction.Count++;
                                added = 0;
                                break;
                            }

                            if (added != 0) {
                                clicked.details.Reactions.add(0, new BalbaleItem.Reaction(action, 1));
                            }
                        } else {
                            // A null or empty list becomes a fresh list with one like of count 1.
                            clicked.details.Reactions = new ArrayList<>();
                            clicked.details.Reactions.add(new BalbaleItem.Reaction(1, 1));
                        }

                        // The badge is redrawn only when a like entry was added. Raising an
                        // existing entry leaves the same badge.
                        if (added != 0) {
                            Bitmap bitmap = BalbaleHelper.createScaledReactionsBitmap(clicked.details.Reactions);
                            if (bitmap != null) {
                                Drawable drawable = new BitmapDrawable(CommentsDetailsActivity.this.getResources(), bitmap);
                                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                CommentsDetailsActivity.updateReactionDrawable(CommentsDetailsActivity.this,
                                        clicked.likeCountView, drawable);
                                clicked.likeCountView.setCompoundDrawablePadding(
                                        AppUtils.dpToPx(CommentAdapter.this.context, 3.0f));
                            } else {
                                CommentsDetailsActivity.updateReactionDrawable(CommentsDetailsActivity.this,
                                        clicked.likeCountView, null);
                            }
                        }
                    }

                    // The request sends the chosen action for this comment and its author. Both
                    // outcomes reload, which also clears reactionInProgress.
                    BalbaleHelper.postReaction(CommentAdapter.this.context, 2, action, clicked.details.By.Id,
                            clicked.details.Id, new BalbaleHelper.BooleanCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // On success, the TypeId -1 interaction is adjusted locally so the row
                            // stays consistent until the reload arrives. An entry is created with
                            // count 1 when none exists.
                            if (success) {
                                try {
                                    BalbaleItem.Interaction likeInteraction = null;
                                    Iterator<BalbaleItem.Interaction> interactions = clicked.details.Interactions.iterator();
                                    while (interactions.hasNext()) {
                                        BalbaleItem.Interaction interaction = interactions.next();
                                        if (interaction.TypeId == -1) {
                                            likeInteraction = interaction;
                                            break;
                                        }
                                    }

                                    if (likeInteraction != null) {
                                        if (action == 2) {
                                            likeInteraction.Count--;
                                            likeInteraction.HasInteraction = false;
                                        } else {
                                            likeInteraction.Count++;
                                            likeInteraction.HasInteraction = true;
                                        }
                                    } else {
                                        BalbaleItem.Interaction newInteraction = new BalbaleItem.Interaction();
                                        newInteraction.TypeId = -1;
                                        newInteraction.Count = 1;
                                        newInteraction.HasInteraction = true;
                                        clicked.details.Interactions.add(newInteraction);
                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                }

                                CommentsDetailsActivity.this.loadComments(false);
                            } else {
                                // On failure the checked state flips back and the adapter redraws
                                // before the reload.
                                try {
                                    clicked.likeView.setChecked(!clicked.likeView.isChecked());
                                    BaseAdapter adapter = CommentsDetailsActivity.this.commentAdapter;
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                }

                                CommentsDetailsActivity.this.loadComments(false);
                            }
                        }
                    });
                }
            });
            // Forwards touches to an open reaction popup but returns false, so the like view's own
            // click and long click still work.
            holder.likeView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (CommentsDetailsActivity.this.reactionPopupShown && CommentsDetailsActivity.this.reactionPopup != null) {
                        CommentsDetailsActivity.this.reactionPopup.onTouchEvent(event);
                    }

                    return false;
                }
            });
            holder.likeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // No new popup opens while one with the reaction id is still attached to
                    // rootLayout, or while a reaction is running. The && binds before the ||.
                    if (CommentsDetailsActivity.this.reactionPopup != null
                            && CommentsDetailsActivity.this.rootLayout.findViewById(R.id.reaction) != null
                            || CommentsDetailsActivity.this.reactionInProgress) {
                        return false;
                    }

                    // The pressed row's holder is captured here, so the selected reaction goes to
                    // this row even if the list scrolls.
                    final ViewHolder pressed = (ViewHolder) view.getTag();
                    int[] anchorLocation = new int[2];
                    int[] rootLocation = new int[2];
                    view.getLocationOnScreen(anchorLocation);
                    CommentsDetailsActivity.this.rootLayout.getLocationOnScreen(rootLocation);
                    // The popup is positioned from the like view's screen y and height, relative
                    // to rootLayout's screen y.
                    CommentsDetailsActivity.this.reactionPopup = new ReactionPopup(CommentAdapter.this.context,
                            anchorLocation[1], view.getHeight(), rootLocation[1]);
                    CommentsDetailsActivity.this.reactionPopup.setId(R.id.reaction);
                    CommentsDetailsActivity.this.reactionPopup.setListener(new ReactionPopupListener() {
                        @Override
                        public void onSelected(PopupError reaction) {
                            // The flag is set before applyReaction, so further taps wait for the
                            // reload that follows.
                            CommentsDetailsActivity.this.reactionInProgress = true;
                            CommentsDetailsActivity.this.reactionPopupShown = false;
                            CommentsDetailsActivity.this.rootLayout.removeView(CommentsDetailsActivity.this.reactionPopup);
                            CommentsDetailsActivity.applyReaction(CommentsDetailsActivity.this, reaction.reactionType, pressed);
                        }

                        @Override
                        public void onDismissed() {
                            CommentsDetailsActivity.this.reactionPopupShown = false;
                            CommentsDetailsActivity.this.rootLayout.removeView(CommentsDetailsActivity.this.reactionPopup);
                        }
                    });
                    // The popup is marked as shown before it is added. From then on the list and
                    // like views forward touches to it.
                    CommentsDetailsActivity.this.reactionPopupShown = true;
                    CommentsDetailsActivity.this.reactionPopup.bringToFront();
                    CommentsDetailsActivity.this.rootLayout.addView(CommentsDetailsActivity.this.reactionPopup);
                    return true;
                }
            });
            holder.likeCountView.setTag(holder);
            holder.likeCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder tag = (ViewHolder) view.getTag();
                    ArrayList<BalbaleItem.Reaction> tagReactions = tag.details.Reactions;
                    // Reaction details open only when Reactions is not empty. The per-type counts
                    // go along as JSON built by Gson.
                    if (tagReactions != null && tagReactions.size() > 0) {
                        Gson gson = new Gson();
                        Intent intent = new Intent(CommentAdapter.this.context, ReactionDetailsActivity.class);
                        intent.putExtra("OwnerId", tag.details.By.Id);
                        intent.putExtra("PostId", tag.details.Id);
                        intent.putExtra("ObjectType", 2);
                        intent.putExtra("Interactions", gson.toJson(BalbaleHelper.buildReactionCountMap(tag.details.Reactions)));
                        CommentsDetailsActivity.this.startActivity(intent);
                    }
                }
            });
            // Besides being hidden, the chat button is disabled on the user's own comments.
            if (holder.details.By.Id == UserSession.getAccountId(this.context)) {
                holder.chatButton.setEnabled(false);
                holder.chatButton.setVisibility(View.GONE);
            } else {
                holder.chatButton.setEnabled(true);
                if (holder.details.By.Friend) {
                    holder.chatButton.setVisibility(View.VISIBLE);
                } else {
                    holder.chatButton.setVisibility(View.GONE);
                }
            }

            // The chat button opens a direct chat with the comment's author.
            holder.chatButton.setTag(holder);
            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder tag = (ViewHolder) view.getTag();
                    Intent intent = new Intent(CommentAdapter.this.context, ChatsActivity.class);
                    intent.putExtra("account_id", tag.details.By.Id);
                    intent.putExtra("InDirect", true);
                    CommentsDetailsActivity.this.startActivity(intent);
                }
            });
            holder.userImage.setTag(holder);
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder tag = (ViewHolder) view.getTag();
                    Intent intent = new Intent(CommentAdapter.this.context, BalbaleUserActivity.class);
                    intent.putExtra("mUserId", tag.details.By.Id);
                    // The author object is passed whole as an intent extra, so its type must be
                    // Parcelable or Serializable.
                    intent.putExtra("SocialUser", tag.details.By);
                    CommentsDetailsActivity.this.startActivity(intent);
                }
            });

            return row;
        }

        public class ViewHolder {
            public CheckedTextView likeView;
            public ImageView userImage;
            public TextView contentView;
            public TextView usernameView;
            public TextView nameView;
            public TextView timeView;
            public TextView likeCountView;
            public ImageView chatButton;
            public BalbaleItem.InteractionDetails details;
            public ImageView contentImage;
        }

    }

}
