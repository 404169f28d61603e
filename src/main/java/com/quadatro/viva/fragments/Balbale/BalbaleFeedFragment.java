/*
 * Shows a scrolling feed of posts with pull-to-refresh, paging, inline like and reaction toggles,
 * reposts and a strip of suggested users, and keeps the adapter's list in step with the static
 * linkedPosts map. Every load goes through loadPosts, which records the mode, offset and size and
 * then starts a LoadPostsTask on a new thread; the static accessors in the middle of the class are
 * how that task and its runnables reach the fragment's fields. Reactions and reposts change the
 * row at once, after first storing the row's post as JSON in pendingPostJson. If the request
 * fails, that snapshot is put back (or the change is reversed by hand) and the post is fetched
 * again. Results from the post writer, post details and comment screens arrive in onActivityResult
 * under request codes 1, 2 and 3. On destroy, the first 30 posts of the map are saved, and
 * onViewCreated shows them before its first load.
 */
package com.quadatro.viva.fragments.Balbale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment;
import app.image.ImageLoaderHolder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
import com.quadatro.viva.activities.balbale.BalbaleHelper.LoadMode;
import com.quadatro.viva.activities.balbale.BalbaleHelper.PostMergeMode;
import com.quadatro.viva.activities.balbale.BalbaleMainActivity;
import com.quadatro.viva.activities.balbale.BalbalePostDetailsActivity;
import com.quadatro.viva.activities.balbale.BalbaleSearchActivity;
import com.quadatro.viva.activities.balbale.BalbaleUserActivity;
import com.quadatro.viva.activities.balbale.BalbalehWritePostActivity;
import com.quadatro.viva.activities.balbale.ImageGrid;
import com.quadatro.viva.activities.balbale.LinkPreview;
import com.quadatro.viva.activities.balbale.ReactionDetailsActivity;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.model.BalbaleItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.Response;

import reaction.PopupError;
import reaction.ReactionPopup;
import reaction.ReactionPopupListener;

import ui.list.EndlessScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BalbaleFeedFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The feed list; the touch listener set in onCreateView also uses it to hand gestures to the
     * reaction popup.
     */
    public RecyclerView recyclerView;
    public BalbaleFeedAdapter adapter;
    public LinearLayoutManager layoutManager;
    public Context context;
    /**
     * Keyed by post Id, in display order. It is static so removeLinkedPost and updateLinkedPost
     * work without an instance. onDestroy sets it to null while it holds that feed's own map, so
     * both of those check for null first.
     */
    public static LinkedHashMap<Long, BalbaleItem.Post> linkedPosts = new LinkedHashMap<Long, BalbaleItem.Post>();
    // This feed's map, put back as linkedPosts when it resumes over another feed.
    public LinkedHashMap<Long, BalbaleItem.Post> ownPosts;
    /**
     * Reset to an empty list at the start of every loadPosts call; it is filled outside the lines
     * shown here.
     */
    public ArrayList<BalbaleItem.Post> newPosts;
    /**
     * Reset to an empty list on every loadPosts call, like newPosts.
     */
    public ArrayList<BalbaleItem.SocialUser> suggestedUsers;
    /**
     * Raw list of inflated suggestion row Views. buildSuggestions fills it, and the suggestions
     * row in the adapter moves these Views into its container when it binds.
     */
    public ArrayList suggestionViews;

    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    public LinearLayout progressContainer;
    public FloatingActionButton fab;

    /**
     * Parses PostedAt strings in formatPostTime. It is set to UTC in onViewCreated, so the server
     * time is read as UTC.
     */
    public SimpleDateFormat isoDateFormat;
    public SimpleDateFormat displayDateFormat;
    public String baseUrl;
    /**
     * Cleared to "" on each load. For CheckNewPost, SilentCheckNewPost and AddPost it is set to
     * the PostedAt of the newest real row.
     */
    public String lastPostedAt;
    /**
     * Gson snapshot of a row's post, taken just before a like, reaction or repost changes it. A
     * failed request parses it back to restore the row.
     */
    public String pendingPostJson;
    /**
     * Only dismissed here, by the drag handler and by onDestroy; it is never created in the code
     * shown.
     */
    public PopupWindow popupWindow;

    public RelativeLayout rootLayout;
    public ReactionPopup reactionPopup;
    /**
     * True while the reaction popup owns the gesture. During that time, list touches go to the
     * popup and swipe refresh stays disabled.
     */
    public boolean reactionTouchActive;

    /**
     * Static, so it can be set without an instance. onResume reads it and clears it after a
     * Progress reload.
     */
    public static boolean refreshOnResume;
    public static boolean refreshLinkedOnResume;

    /**
     * Adapter index of the first visible row and that row's pixel offset. saveScrollPosition fills
     * both, and refreshFromLinkedPosts restores them after the list is replaced.
     */
    public int scrollPosition;
    public int scrollOffset;

    /**
     * False whenever buildSuggestions rebuilds the Views, which makes the suggestions row fill its
     * container again on its next bind.
     */
    public boolean suggestionsBuilt = false;

    /**
     * The endless scroll listener reads these two flags: isLoading returns atBottom and isLastPage
     * returns loadingMore. pollRunnable sets loadingMore before it asks for the next page.
     */
    public boolean loadingMore = false;
    public boolean atBottom = false;

    public ParsedResult postHelper = new ParsedResult();
    /**
     * Also used as the index where the suggestions row is inserted into the list. It is 1 unless
     * set elsewhere; onRefresh sets it back to 1.
     */
    public int pageNumber = 1;
    /**
     * Stays -1 unless a UserId comes from the intent or the arguments. The compose button is shown
     * only when it is -1.
     */
    public long userId = -1;

    public Boolean isActive = true;
    public boolean dismissScheduled = false;
    public float touchStartY = 0;

    /**
     * The size and start of the last requested window. loadPostsWithState reuses them, and
     * pollRunnable asks for the window just past them.
     */
    public int pageSize = 20;
    public int pageOffset = 0;

    /**
     * The mode of the most recent loadPosts call; reloadCurrent repeats it.
     */
    public LoadMode loadState = LoadMode.Start;

    /**
     * Guards loadPosts against starting a second load. loadPosts sets it true, and the setLoading
     * accessor is the only other place in this class that changes it.
     */
    public boolean loading = false;
    /**
     * While true, the like and repost buttons ignore taps and a long press opens no reaction
     * popup. setClickLocked clears it after a delay.
     */
    public boolean clickLocked = false;
    public boolean hasPendingUpdate = false;

    /**
     * Time of the last accepted row tap, on the elapsedRealtime clock. Used to ignore a second tap
     * within one second.
     */
    public long lastClickTime = 0;

    /**
     * Id of the single post whose body text is expanded, or 0 when none is. onBindViewHolder keeps
     * only that post expanded when rows are rebound.
     */
    public long selectedPostId = 0;

    /**
     * True while the post writer opened from the compose button is up, so scrolling does not bring
     * the button back. onActivityResult clears it for request code 1.
     */
    public boolean writingPost = false;

    /**
     * Bound to the main looper, so pollRunnable always runs on the UI thread, whichever thread
     * posts it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Asks for the next page, starting at pageOffset + pageSize with 20 posts. With offset 0 and
     * size 20, the next request starts at 20.
     */
    public Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {

            // If a load is already running, the same runnable posts itself again one second later.
            // So a page request made during a load is delayed, not lost.
            if (!loading) {
                loadingMore = true;

                loadPosts(LoadMode.LoadMore, pageOffset + pageSize, 20);
            }
            else
                handler.postDelayed(pollRunnable, 1000);
        }
    };

    /**
     * Removes the current user's own repost of postId, both from the map and from the list. It
     * stops after the first match.
     */
    public final void removeOwnRepost(long postId) {

        if (adapter == null) return;

        int count = adapter.getItemCount();

        // The last row is not examined; when the loading footer is shown, that row is the empty
        // placeholder post added by showLoadingFooter.
        for (int a = 0; a < count - 1; a++) {
            BalbaleItem.Post post = adapter.getPost(a);

            if (post != null) {
                // A row matches only when it reposts postId and its author is the signed-in user;
                // other people's reposts of the same post stay in the list.
                if (post.OriginalPost != null &&
                        post.OriginalPost.Id == postId
                        && post.By != null
                        && post.By.Id == UserSession.getUserId(context)) {
                    BalbaleFeedFragment.removeLinkedPost(post.Id);
                    adapter.removePostAt(a);
                    return;
                }
            }
        }
    }

    /**
     * Static and null-safe, because onDestroy can set linkedPosts to null while other screens
     * still call this method.
     */
    public static void removeLinkedPost(long postId) {
        if (linkedPosts == null) return;

        if (linkedPosts.containsKey(postId)) {
            linkedPosts.remove(postId);
        }
    }

    // Removes every post that is, or reposts, the given post.
    public final void removeRepostsOf(long postId) {

        // Only the map is changed here. If anything was removed, the list is rebuilt from the map
        // in one step by refreshFromLinkedPosts.
        if (adapter == null) return;

        boolean fileExists = false;

        int count = adapter.getItemCount();

        // Like removeOwnRepost, the loop does not look at the final row.
        for (int a = 0; a < count - 1; a++) {
            BalbaleItem.Post post = adapter.getPost(a);

            if (post != null) {
                if (post.OriginalPost != null) {
                    if (post.OriginalPost.Id == postId) {
                        BalbaleFeedFragment.removeLinkedPost(post.Id);
                        fileExists = true;
                    }
                }
                else if (post.Id == postId) {
                    BalbaleFeedFragment.removeLinkedPost(post.Id);
                    fileExists = true;
                }
            }
        }

        // When no row matched, the list is left as it is and is not rebuilt or scrolled.
        if (!fileExists) return;

        refreshFromLinkedPosts();
    }

    /**
     * Pushes an updated post into every row that shows it. A repost row gets the post as its
     * OriginalPost; the row with the same Id gets it as its whole post, in both the adapter and
     * the map. Posts that isRepost rejects are ignored.
     */
    public final void replacePostInList(BalbaleItem.Post post) {
        if (!isRepost(post)) return;
        if (adapter == null) return;

        int count = adapter.getItemCount();

        for(int a = 0;a < count - 1; a++){
            BalbaleItem.Post listPost = adapter.getPost(a);

            if(listPost != null) {

                // A repost row keeps its own Id and author, and only the embedded original is
                // swapped, so "reposted by" still shows the reposter.
                if (listPost.OriginalPost != null && listPost.OriginalPost.Id == post.Id)
                {
                    listPost.OriginalPost = post;
                    adapter.updatePost(a, listPost);
                }
                else if (listPost.Id == post.Id)
                {
                    // The map entry is only replaced if it already exists. updateLinkedPost never
                    // adds posts that are not in the map.
                    BalbaleFeedFragment.updateLinkedPost(post);
                    adapter.updatePost(a, post);
                }
            }
        }
    }

    /**
     * Replaces an entry only when its key is already there, so the order and size of the map never
     * change here.
     */
    public static void updateLinkedPost(BalbaleItem.Post post) {

        if (linkedPosts == null) return;

        if (linkedPosts.containsKey(post.Id)) {
            linkedPosts.put(post.Id, post);
        }
    }

    /**
     * A post counts as a repost when it embeds an OriginalPost, or when any of its interactions
     * has TypeId 8, the same type updateLocalRepost uses for repost counts.
     */
    public final boolean isRepost(BalbaleItem.Post post) {
        if (post == null) return false;

        if (post.OriginalPost != null) return true;

        // Interactions must not be null when OriginalPost is null, or this loop throws.
        for (BalbaleItem.Interaction interaction : post.Interactions) {
            if (interaction.TypeId == 8) return true;
        }

        return false;
    }

    /**
     * Locks at once but unlocks only 400 ms later. For example, a second tap 200 ms after a
     * request finishes still finds clickLocked true and is ignored.
     */
    public final void setClickLocked(boolean lock) {

        if(lock){
            clickLocked = true;
        }
        else{
            // new Handler() takes the looper of the calling thread, so the delayed unlock runs on
            // whichever thread called setClickLocked(false).
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 400);
        }
    }

    /**
     * Must run while the adapter still holds the old list. remapScrollPosition then looks up the
     * post at the saved index and finds where it moved.
     */
    public final void saveScrollPosition() {

        scrollPosition = layoutManager.findFirstVisibleItemPosition();
        final View vTopItem = recyclerView.getChildAt(0);
        // The offset is the top of the first child minus the top padding. A row scrolled 120 px
        // above a list with no padding gives -120, which scrollToPositionWithOffset later puts
        // back exactly.
        scrollOffset = vTopItem == null ? 0 : vTopItem.getTop() - recyclerView.getPaddingTop();
    }

    // Moves the saved scroll position to the index the same post has in the new list.
    public final void remapScrollPosition(ArrayList<BalbaleItem.Post> posts) {

        // A position of -1 means there was no first visible item. The saved values are then kept
        // as they are.
        if (adapter == null || scrollPosition == -1) return;

        BalbaleItem.Post post = adapter.getPost(scrollPosition);

        // Ids are compared, not object identity, so a fresh copy of the same post from a reload
        // still matches. If the post is gone, scrollPosition keeps its old index.
        for (int a = 0; a < posts.size(); a++) {
            if (posts.get(a).Id == post.Id) {
                scrollPosition = a;
                return;
            }
        }
    }

    /**
     * Builds one row View per suggested user from the saved suggestion post and stores them in
     * suggestionViews. The suggestions row in the adapter places them when it binds.
     */
    public final void buildSuggestions() {

        if (getActivity() == null || getActivity().isFinishing()) return;

        // Each old row is removed from its parent before the list is cleared, because a View can
        // have only one parent and the same Views are added again later.
        Runnable clearSuggestionViews = new Runnable() {
            @Override
            public void run() {
                if (suggestionViews == null) {
                    suggestionViews = new ArrayList();
                }
                else {
                    for (Object x : suggestionViews) {
                        View v = (View) x;

                        if (v.getParent() != null)
                            ((ViewGroup) v.getParent()).removeView(v);
                    }

                    suggestionViews.clear();
                }
            }
        };

        // Setting this false makes the next bind of the suggestions row fill its container again
        // from suggestionViews.
        suggestionsBuilt = false;

        // The suggestions come from the post saved by BalbaleHelper, not from a network call made
        // here.
        BalbaleItem.Post suggestedPost = BalbaleHelper.loadSuggestPost(getActivity());

        // With no suggestions, the method falls through to the last line, which only empties
        // suggestionViews. The suggestions row then binds with an empty container.
        if (suggestedPost != null && suggestedPost.Suggestions != null && suggestedPost.Suggestions.size() != 0) {
            clearSuggestionViews.run();

            final Context activity = getActivity();
            long currentUserId = UserSession.getUserId(activity);
            int radius = AppUtils.dpToPx(activity, 10);
            int border = AppUtils.dpToPx(activity, 1);

            for (final BalbaleItem.SocialUser user : suggestedPost.Suggestions) {
                // Inflated with no parent, because the suggestions row adds each View to its
                // container later with its own layout params.
                View row = LayoutInflater.from(activity).inflate(R.layout.suggestions_user_row_layout_new, null);
                ImageView avatarImage = (ImageView) row.findViewById(R.id.user_image);
                CheckedTextView actionButton = (CheckedTextView) row.findViewById(R.id.action_button);
                TextView nameText = (TextView) row.findViewById(R.id.name_item);
                TextView screenNameText = (TextView) row.findViewById(R.id.screenname_item);

                // The avatar URL carries the user's Id, the viewer's Id and the picture's
                // last-modified time, so a changed picture gives a different URL.
                String strUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + user.Id +
                        "&CLIENT_ID=" + currentUserId +
                        "&t=" + user.ProfilePicLastModified;

                // Requests are tagged with BalbaleMainActivity.imageTag, the same tag the feed
                // rows use, so the loader can treat all feed images as one group.
                ImageLoaderHolder.getInstance().load(strUrl)
                        .transform(new BalbaleUserActivity.RoundedAvatarTransform(radius, border))
                        .fit()
                        .tag(BalbaleMainActivity.imageTag)
                        .placeholder(R.drawable.avatar_contact)
                        .error(R.drawable.avatar_contact)
                        .into(avatarImage);

                nameText.setText(user.getDisplayName());
                screenNameText.setText(getString(R.string.msg_at_x, user.getAccountName()));
                // The button shows whether the current user already follows this person.
                actionButton.setChecked(user.Following);
                // The button holds its row and the row holds its user, so the shared click
                // listeners can find both from the View they receive.
                actionButton.setTag(row);
                row.setTag(user);

                // Following removes the row from suggestionViews and redraws the row at index
                // pageNumber, where the suggestions row is inserted. It then shows the progress
                // bar and, once the follow call answers, reloads the feed with a Progress load.
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View suggestionRow = (View) v.getTag();
                        suggestionViews.remove(suggestionRow);
                        // pageNumber is used as a list index here because refreshFromLinkedPosts
                        // and onViewCreated insert the suggestion post at that index.
                        adapter.notifyItemChanged(pageNumber);
                        progressBar.setVisibility(View.VISIBLE);

                        // The callback reloads whatever the follow result is, so a failed follow
                        // still refreshes the feed.
                        BalbaleHelper.setFollowStatusAsync(getActivity(), true, user.Id, new BalbaleHelper.BooleanCallback() {
                            @Override
                            public void onResult(boolean value) {
                                loadPostsWithState(LoadMode.Progress);
                            }
                        });
                    }
                });

                // Tapping anywhere else on the row opens that user's profile. Both the Id and the
                // whole SocialUser object are passed.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BalbaleItem.SocialUser socialUser = (BalbaleItem.SocialUser) v.getTag();
                        Intent intent = new Intent(activity, BalbaleUserActivity.class);
                        intent.putExtra("mUserId", socialUser.Id);
                        intent.putExtra("SocialUser", socialUser);
                        startActivity(intent);
                    }
                });

                // Rows are collected here and attached by the suggestions row's bind. This method
                // never adds them to a container itself.
                suggestionViews.add(row);
            }

            // The return skips the last line, which would empty the list that was just filled.
            return;
        }

        clearSuggestionViews.run();
    }

    /**
     * Builds the list, the swipe refresh and the scroll and touch listeners. Loading starts later,
     * in onViewCreated, after the adapter exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        View v = inflater.inflate(R.layout.winkmain_layout, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        rootLayout = (RelativeLayout) v.findViewById(R.id.root);

        // Needed by buildSuggestions for avatar URLs. The adapter constructor sets this same field
        // again.
        baseUrl = ((QuadatroApplication)getActivity().getApplicationContext()).getPrimaryDomain();

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color, R.color.white);
        swipeRefresh.setOnRefreshListener(this);

        // A vertical, top-to-bottom layout manager is needed because saveScrollPosition and the
        // paging listener ask it for visible positions.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        adapter = new BalbaleFeedAdapter(context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The base listener calls these hooks as the list scrolls; loadMore is what brings in the
        // next page.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onBottomVisibilityChanged(boolean visible, boolean isScrolling) {

                // The compose button hides while the list is scrolling with the bottom in view.
                // Otherwise it comes back, unless a post is being written.
                if(fab != null){
                    if (isScrolling && visible) {
                        fab.hide();
                    } else if (!writingPost && !fab.isShown()) {
                        fab.show();
                    }
                }
            }

            @Override
            public void onAtTopChanged(boolean atTop) {
                // Pull-to-refresh is allowed only at the top and never while a reaction popup is
                // active. It is never disabled while a refresh is running, so a running spinner is
                // not cut short.
                if(reactionTouchActive){
                    if(!swipeRefresh.isRefreshing()) swipeRefresh.setEnabled(false);
                }
                else {
                    if (atTop) {
                        swipeRefresh.setEnabled(true);
                    } else {
                        if(!swipeRefresh.isRefreshing()) swipeRefresh.setEnabled(false);
                    }
                }
            }

            // These return the flags LoadPostsTask sets through setAtBottom and setLoadingMore.
            @Override
            public boolean isLoading() {
                return atBottom;
            }

            @Override
            public boolean isLastPage() {
                return loadingMore;
            }

            // Removing before posting keeps only one copy of pollRunnable queued, so repeated
            // bottom hits ask for only one page.
            @Override
            public void loadMore() {
                handler.removeCallbacks(pollRunnable);
                handler.post(pollRunnable);
            }
        });

        // Starts out of popup mode; only the long-click handler in a row sets it true.
        reactionTouchActive = false;

        // Gives gestures to the reaction popup while it is active. Otherwise it watches vertical
        // drags so a showing popupWindow can be closed.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the list does not scroll while a finger
                // moves over the reaction choices.
                if(reactionTouchActive){
                    if(!swipeRefresh.isRefreshing()) swipeRefresh.setEnabled(false);
                    if(reactionPopup != null) reactionPopup.onTouchEvent(event);
                    return true;
                }

                // The down position is the start point for measuring the drag distance.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    touchStartY = event.getY();
                else if(event.getAction() == MotionEvent.ACTION_MOVE){

                    // Only a vertical move of more than 30 dp counts; small jitter while tapping
                    // does not.
                    if(Math.abs(touchStartY - event.getY()) > AppUtils.dpToPx(getActivity(), 30)){

                        // dismissScheduled keeps a long drag, which sends many move events, from
                        // queuing many dismissals.
                        if (popupWindow != null && popupWindow.isShowing() && !dismissScheduled) {
                            dismissScheduled = true;

                            // 1200 ms later the popup window is dismissed, the feed reloads
                            // silently and the drag state is reset.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    popupWindow.dismiss();
                                    reloadSilently();
                                    dismissScheduled = false;
                                    touchStartY = 0;
                                }
                            }, 1200);
                        }
                    }
                }
                // Returns false so the RecyclerView still handles the event and scrolls normally.
                return false;
            }
        });

        return v;
    }

    /**
     * Makes this feed's map the shared one again, then runs whichever refresh another screen asked
     * for. A full Progress load wins over a rebuild from the map.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Without this, after another feed put its map in linkedPosts, the static helpers would
        // change that feed's map and not this one.
        if (ownPosts != null) linkedPosts = ownPosts;
        // Each flag is cleared after use, so a refresh happens only once per request.
        if(refreshOnResume) {
            loadPostsWithState(LoadMode.Progress);
            refreshOnResume = false;
        }
        else if(refreshLinkedOnResume) {
            refreshFromLinkedPosts();
            refreshLinkedOnResume = false;
        }

        // The link preview cache is cleared on every resume, so previews are built again for the
        // visible rows.
        LinkPreview.clearLinkCache(true);
    }

    /**
     * Sets up the date formats, finds which user's feed this is, and shows either the saved posts
     * or a first Start load.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        fab = (FloatingActionButton) getView().findViewById(R.id.fab);
        fab.setOnClickListener(this);

        // This pattern only parses strings with three fractional digits. Times without them fail,
        // and formatPostTime then returns "".
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", java.util.Locale.US);
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // When there are fragment arguments, their UserId wins. If the arguments lack that key,
        // userId goes back to -1 even if the intent had a value.
        userId = getActivity().getIntent().getLongExtra("UserId", -1);

        Bundle bundle = getArguments();

        // Arguments are read second, so they override the intent.
        if(bundle != null){
            userId = bundle.getLong("UserId", -1);
        }

        displayDateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

        // The compose button is shown only for the main feed, when no UserId was given.
        if(userId == -1){
            fab.setVisibility(View.VISIBLE);
        }

        progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        progressBar.bringToFront();

        // A row tap opens the post details screen with the post and its index. That screen answers
        // in onActivityResult under request code 2.
        adapter.setItemClickListener(new RowClickListener() {
            @Override
            public void onRowClick(View view, final int rowIndex) {

                // Taps less than one second after the last accepted one are dropped. For example,
                // a double tap 300 ms apart opens only one details screen.
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                final BalbaleItem.Post selectedPost = adapter.getPost(rowIndex);
                Intent intent = new Intent(getActivity(), BalbalePostDetailsActivity.class);
                intent.putExtra("Position", rowIndex);
                intent.putExtra("POST", selectedPost);

                // Request code 2 matches the case in onActivityResult that applies deletes and
                // edits from the details screen.
                startActivityForResult(intent, 2);
            }
        });

        // Brings back the posts saved by onDestroy, so the feed has content before any network
        // answer.
        linkedPosts = BalbaleHelper.loadAllPosts(getActivity());

        // Saved posts are shown at once and then only newer posts are asked for. With nothing
        // saved, a full Start load runs instead.
        if(linkedPosts != null && linkedPosts.size() > 0){
            ArrayList<BalbaleItem.Post> savedPosts = new ArrayList<BalbaleItem.Post>(linkedPosts.values());
            BalbaleItem.Post suggestedPost = BalbaleHelper.loadSuggestPost(getActivity());
            if(suggestedPost != null){
                // The suggestion post goes at index pageNumber, just after the first post. The add
                // is safe because the list has at least one post.
                savedPosts.add(pageNumber, suggestedPost);
                adapter.hasTrailingSuggestions = true;
            }
            adapter.setPosts(savedPosts);
            // The footer is added after setPosts, so it ends up as the last row, where
            // getItemViewType looks for it.
            adapter.showLoadingFooter();

            LinkPreview.clearRecyclerImage(recyclerView, R.id.img_content);

            // Asks only for posts newer than the top row; loadPosts takes that row's PostedAt as
            // lastPostedAt.
            checkNewPost();
        }
        else {
            // A new empty map is needed because loadAllPosts can return null and the static
            // helpers skip a null map.
            linkedPosts = new LinkedHashMap<Long, BalbaleItem.Post>();
            loadPostsWithState(LoadMode.Start);
        }
        // Remembers which map belongs to this fragment, for onResume and onDestroy.
        ownPosts = linkedPosts;

        // A pending reload clears both session flags, then reloads silently after 5 seconds.
        if(UserSession.getInstance(getActivity()).isReloadPending()) {

            UserSession.getInstance(getActivity()).setReloadPending(false);
            UserSession.getInstance(getActivity()).setRefreshPending(false);

            // The delay lets the first display or load settle before the silent reload; the silent
            // load does nothing if another load is still running.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadSilently();
                }
            }, 5000);
        }
    }

    /**
     * When the first visible row is beyond index 10, the list jumps to row 10 first. The smooth
     * scroll then covers at most ten rows; from row 500 it animates only from 10 to 0.
     */
    public void scrollToTop(){

        int visPosition = -1;
        if(layoutManager != null) visPosition = layoutManager.findFirstVisibleItemPosition();

        if (visPosition > 10)
            recyclerView.scrollToPosition(10);

        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * With no layout manager yet, the feed counts as being at the top.
     */
    public boolean isAtTop() {
        return layoutManager == null || layoutManager.findFirstVisibleItemPosition() == 0;
    }

    /**
     * Only the compose button is handled. It opens the post writer under request code 1 with a
     * shared-element transition from the button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.fab) {
            // Set before the writer opens, so the scroll listener does not show the button again
            // while it is up; onActivityResult clears it.
            writingPost = true;
            final Intent i = new Intent(getActivity(), BalbalehWritePostActivity.class);

            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(getActivity(), v, "transition_designer_news_login");
            startActivityForResult(i, 1, options.toBundle());
        }
    }

    /**
     * Fetches one post and updates its row without asking for newer posts.
     */
    public void fetchPost(final long postId, final int position) {

        fetchPostAndUpdate(postId, position, false);
    }

    /**
     * Fetches one post by Id and puts it into the row at position. If the row cannot take it, the
     * feed is reloaded silently; when checkNew is set, a check for newer posts follows.
     */
    public void fetchPostAndUpdate(final long postId, final int position, final boolean checkNew) {

        // A session Retrofit client is made for each call, and the session key goes along as the
        // terminal argument.
        Retrofit apiClient = ApiClientFactory.createSessionRetrofit(context);
        ApiClientFactory.PostApi api = apiClient.create(ApiClientFactory.PostApi.class);
        String terminal = UserSession.getInstance(context).getSessionKey();
        // The post Id is sent as a string.
        Call<BalbaleItem.Post> call = api.getPost(terminal, "" + postId);
        call.enqueue(new Callback<BalbaleItem.Post>() {
            @Override
            public void onFailure(Call<BalbaleItem.Post> apiCall, Throwable throwable) {
                // A network failure only unlocks clicks. The row keeps whatever optimistic state
                // it has.
                setClickLocked(false);
            }

            @Override
            public void onResponse(Call<BalbaleItem.Post> call, Response<BalbaleItem.Post> response) {

                // A response that is not successful skips the update and goes straight to
                // unlocking.
                if(response.isSuccessful()) {
                    BalbaleItem.Post post = response.body();

                    // A position of -1 means the holder was no longer bound when the call was
                    // made, so the whole feed is reloaded silently.
                    if(position == -1) {
                        reloadSilently();
                        return;
                    }

                    // updatePost returns false when the row at position now holds a different
                    // post, for example after rows moved. A silent reload then puts things right.
                    if(!adapter.updatePost(position, post)) {
                        reloadSilently();
                        return;
                    }

                    // After a repost, this loads any newer posts, such as the user's new repost
                    // row, without showing a spinner.
                    if(checkNew) {
                        loadPostsWithState(LoadMode.SilentCheckNewPost);
                        return;
                    }
                }

                // Reached on success without checkNew and on any unsuccessful response.
                setClickLocked(false);
            }
        });
    }

    /**
     * Handles answers from the writer (1), the details screen (2) and the comment writer (3). Only
     * RESULT_OK answers change the feed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared for any result code, so cancelling the writer also lets the compose button show
        // again.
        if(requestCode == 1)
            writingPost = false;

        // Cancelled results change nothing else.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                // An AddPost load shows the progress bar and asks for posts newer than the top
                // row, which brings in the new post.
                case 1://return from writing post activity
                    loadPostsWithState(LoadMode.AddPost);
                    break;
                case 2://return from post details activity
                    // The details screen sends back the post and the row index it was opened with.
                    BalbaleItem.Post returnedPost = (BalbaleItem.Post) data.getSerializableExtra("POST");
                    int postPosition = data.getIntExtra("Position", -1);

                    // A deleted repost removes every row tied to the original post. A deleted
                    // plain post removes just its own entry, and then the list is rebuilt from the
                    // map.
                    if (data.getBooleanExtra("HasDeleted", false)) {
                        if (returnedPost != null) {
                            // For a repost, the Id of the original is passed, so removeRepostsOf
                            // finds both the original and every repost of it.
                            if(isRepost(returnedPost))
                                removeRepostsOf(returnedPost.OriginalPost != null?returnedPost.OriginalPost.Id:returnedPost.Id);
                            else {
                                BalbaleFeedFragment.removeLinkedPost(returnedPost.Id);
                                refreshFromLinkedPosts();
                            }
                        }
                    }
                    else {
                        // An edited post replaces its row only if the index is known and, as
                        // updatePost checks, the row still holds the same post.
                        if(postPosition != -1 && returnedPost != null) {
                            if(adapter != null)
                                adapter.updatePost(postPosition, returnedPost);
                        }

                        // HasChange asks for a silent reload on top of the row update.
                        if (data.getBooleanExtra("HasChange", false)) {
                            reloadSilently();
                        }
                    }

                    break;
                // After a comment, the feed reloads with a visible progress bar so the comment
                // counts are updated.
                case 3://return from comment activity
                    if(data.getBooleanExtra("HasChange", false)) {
                        loadPostsWithState(LoadMode.Progress);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A reaction popup left open would keep reactionTouchActive set and take list touches after
     * returning, so it is dismissed here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(reactionTouchActive && reactionPopup != null)
            reactionPopup.dismiss();
    }

    /**
     * A pull reloads the first 20 posts silently. If a load is already running, the spinner is
     * stopped at once, because loadPosts would ignore the request.
     */
    @Override
    public void onRefresh() {

        // pageNumber goes back to 1 so the suggestion row is placed after the first post again.
        if(!loading) {
            pageNumber = 1;
            loadPosts(LoadMode.Silent, 0, 20);
        }
        else swipeRefresh.setRefreshing(false);
    }

    /**
     * Repeats the current offset and size with a new mode. Silent and Progress still replace them
     * inside loadPosts.
     */
    public void loadPostsWithState(LoadMode state){

        loadPosts(state, pageOffset, pageSize);
    }

    /**
     * Asks for posts newer than the newest post shown.
     */
    public void checkNewPost(){

        loadPostsWithState(LoadMode.CheckNewPost);
    }

    /**
     * Repeats the last mode, using the current offset and size.
     */
    public void reloadCurrent(){

        loadPostsWithState(loadState);
    }

    /**
     * A Silent load shows no progress views and reloads everything shown, from offset 0.
     */
    public void reloadSilently(){

        loadPostsWithState(LoadMode.Silent);
    }

    /**
     * Removes each Id from the map and from the list. The catch is outside the loop, so a bad Id
     * stops the rest: for ["5", "x", "7"], post 5 is removed and 7 is not.
     */
    public void removePostsById(String arrId[]){

        try {
            for (String strId : arrId) {

                long id = Long.parseLong(strId);

                // The map check runs first so posts are also removed from the map, which
                // refreshFromLinkedPosts and onDestroy rely on.
                if (linkedPosts != null && linkedPosts.containsKey(id)) {
                    linkedPosts.remove(id);
                }

                // removePostById removes only the first row with that Id.
                if (adapter != null && adapter.getItemCount() > 0)
                    adapter.removePostById(id);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets up one load and starts it on a worker thread. Calls made while a load is running return
     * at once, and loading stays true until setLoading clears it.
     */
    synchronized public void loadPosts(final LoadMode getNew, int startOffset, int getCount) {

        // synchronized together with this flag makes a second concurrent call return instead of
        // starting a second task.
        if (loading == true) {
            return;
        }

        loading = true;

        // Both lists are fresh for each load, so results from the previous load do not carry over.
        newPosts = new ArrayList<>();
        suggestedUsers = new ArrayList<>();
        lastPostedAt = "";

        // The offset and size from before this call go to the task along with the new ones.
        int previousOffset = pageOffset;
        int previousSize = pageSize;
        // The new window is stored before the mode-specific changes below, which can replace it.
        loadState = getNew;
        pageOffset = startOffset;
        pageSize = getCount;

        // A Start load shows the full-screen progress container. Progress and AddPost show only
        // the small progress bar. Silent and the new-post checks show nothing.
        if(getNew == LoadMode.Start)
            progressContainer.setVisibility(View.VISIBLE);
        else if(getNew == LoadMode.Progress || getNew == LoadMode.AddPost){
            if(progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        // New-post checks send the time of the newest real post. The first row is skipped when its
        // Id is -2, which marks the suggestions row.
        if(loadState == LoadMode.CheckNewPost || loadState == LoadMode.SilentCheckNewPost || loadState == LoadMode.AddPost) {
            if (adapter != null) {
                // If the list holds only the suggestions row, lastPostedAt stays "".
                if (adapter.getItemCount() > 0 && adapter.getPost(0).Id != -2)
                    lastPostedAt = adapter.getPost(0).PostedAt;
                else if (adapter.getItemCount() > 1)
                    lastPostedAt = adapter.getPost(1).PostedAt;
            }
        }

        // Silent and Progress reload everything shown, from offset 0.
        if (loadState == LoadMode.Silent || loadState == LoadMode.Progress) {
            pageOffset = 0;
            if (adapter != null && adapter.getItemCount() > 0) {
                // The size excludes the footer and the suggestions row. For example, 22 rows with
                // both gives a pageSize of 20.
                pageSize = adapter.hasLoadingFooter ?
                        adapter.getItemCount() - 1
                        : adapter.getItemCount();

                // hasTrailingSuggestions is set when the suggestion post is put in the list, so
                // one more row is taken off.
                if (adapter.hasTrailingSuggestions) pageSize--;

            }
        }

        // The task gets this fragment and the earlier window; it reaches the fragment's fields
        // through the static accessors.
        new Thread(new LoadPostsTask(this, previousOffset, previousSize)).start();
    }

    /**
     * Merges posts into the static map in one of three ways: replace everything, add at the
     * bottom, or add at the top while keeping the current order. A null map is first replaced with
     * an empty one.
     */
    public final void applyLinkedPostsUpdate(ArrayList<BalbaleItem.Post> posts, PostMergeMode mergeMode) throws CloneNotSupportedException {
        // This map is new and is not recorded in ownPosts.
        if(linkedPosts == null) linkedPosts = new LinkedHashMap<Long, BalbaleItem.Post>();

        // Modes not listed leave the map as it is.
        switch (mergeMode) {
            case CLEAR_MAP_THEN_ADD_LIST_POSTS:
            case ADD_TO_BOTTOM_AND_REPLACE_IF_EXISTS:
                // Re-putting a key in a LinkedHashMap keeps its old position. So in the bottom
                // mode, known posts are updated where they stand and only new Ids go to the end.
                if (mergeMode == PostMergeMode.CLEAR_MAP_THEN_ADD_LIST_POSTS) linkedPosts.clear();

                // For the clear mode, the final order is exactly the list order.
                for (BalbaleItem.Post post : posts) {
                    linkedPosts.put(post.Id, post);
                }
                break;
            // With the map {5,4,3} and posts [7,6,5'], this gives {7,6,5',4,3}: the new posts on
            // top, then the old order, with 5 holding the refreshed value.
            case ADD_TO_TOP_AND_REPLACE_IF_EXISTS: {
                // Unknown posts go first, then the current ones, whose values are refreshed from the list.
                LinkedHashMap<Long, BalbaleItem.Post> currentPosts = (LinkedHashMap<Long, BalbaleItem.Post>) linkedPosts.clone();
                // New Ids are collected in list order, so the newest posts come first if the list
                // is newest-first.
                LinkedHashMap<Long, BalbaleItem.Post> topPosts = new LinkedHashMap<Long, BalbaleItem.Post>();
                LinkedHashMap<Long, BalbaleItem.Post> existingPosts = new LinkedHashMap<Long, BalbaleItem.Post>();

                // Posts are sorted by Id only, as the comment inside the loop says.
                for (BalbaleItem.Post post : posts) {
                    // containsKey matches posts by Id, so a known post with changed content is not new.
                    if (!linkedPosts.containsKey(post.Id)) {
                        topPosts.put(post.Id, post);
                        continue;
                    }

                    existingPosts.put(post.Id, post);
                }

                // The map is cleared and refilled, so every holder of the same map object sees the
                // new order.
                linkedPosts.clear();
                linkedPosts.putAll(topPosts);
                // Adds the old entries after the new ones, in their old order.
                linkedPosts.putAll(currentPosts);
                // Known keys already have their positions, so this only swaps in the refreshed
                // values.
                linkedPosts.putAll(existingPosts);
                break;
            }
            default:
                break;
        }
    }

    // Accessors for LoadPostsTask and the runnables it posts.

    public static SwipeRefreshLayout getSwipeRefresh(BalbaleFeedFragment f) {
        return f.swipeRefresh;
    }

    public static Context getAppContext(BalbaleFeedFragment f) {
        return f.context;
    }

    /**
     * Used by the task to end a load. Until it is set back to false, loadPosts ignores every
     * request.
     */
    public static void setLoading(BalbaleFeedFragment f, boolean loading) {
        f.loading = loading;
    }

    /**
     * These set the flags the scroll listener reads through isLoading and isLastPage.
     */
    public static void setAtBottom(BalbaleFeedFragment f, boolean atBottom) {
        f.atBottom = atBottom;
    }

    public static void setLoadingMore(BalbaleFeedFragment f, boolean loadingMore) {
        f.loadingMore = loadingMore;
    }

    public static void setPageOffsetOf(BalbaleFeedFragment f, int pageOffset) {
        f.pageOffset = pageOffset;
    }

    public static void setPageSize(BalbaleFeedFragment f, int pageSize) {
        f.pageSize = pageSize;
    }

    public static int getPageOffset(BalbaleFeedFragment f) {
        return f.pageOffset;
    }

    public static int getPageSize(BalbaleFeedFragment f) {
        return f.pageSize;
    }

    public static int getScrollPosition(BalbaleFeedFragment f) {
        return f.scrollPosition;
    }

    public static int getScrollOffset(BalbaleFeedFragment f) {
        return f.scrollOffset;
    }

    public static void callBuildSuggestions(BalbaleFeedFragment f) {
        f.buildSuggestions();
    }

    public static void callSaveScrollPosition(BalbaleFeedFragment f) {
        f.saveScrollPosition();
    }

    public static void callAdjustScrollPosition(BalbaleFeedFragment f, ArrayList<BalbaleItem.Post> posts) {
        f.remapScrollPosition(posts);
    }

    public static void callSetClickLocked(BalbaleFeedFragment f, boolean lock) {
        f.setClickLocked(lock);
    }

    /**
     * Passes through the CloneNotSupportedException that applyLinkedPostsUpdate declares because
     * it clones the map.
     */
    public static void updateLinkedPosts(BalbaleFeedFragment f, ArrayList<BalbaleItem.Post> posts, PostMergeMode mergeMode) throws CloneNotSupportedException {
        f.applyLinkedPostsUpdate(posts, mergeMode);
    }

    /**
     * Rebuilds the adapter's list from the map, with the suggestion post and footer, and keeps the
     * same post at the top of the screen.
     */
    public void refreshFromLinkedPosts() {

        // With an empty map, the list is left as it is and not cleared.
        if (linkedPosts.size() > 0) {
            // The old top row is read before setPosts replaces the list; the order of these steps
            // matters.
            saveScrollPosition();

            // The map is kept in display order, so its values give the list order directly.
            ArrayList<BalbaleItem.Post> tempPosts = new ArrayList<BalbaleItem.Post>(linkedPosts.values());
            BalbaleItem.Post suggestedPost = BalbaleHelper.loadSuggestPost(getActivity());

            // The suggestion goes at index pageNumber when there are enough posts; otherwise it
            // goes at the end. With pageNumber 1 and a single post, it is appended after that
            // post.
            if (suggestedPost != null) {
                if (tempPosts.size() > pageNumber)
                    tempPosts.add(pageNumber, suggestedPost);
                else
                    tempPosts.add(suggestedPost);
            }

            // Runs on the new list before it is set, so scrollPosition becomes the new index of
            // the old top post.
            remapScrollPosition(tempPosts);
            adapter.setPosts(tempPosts);
            adapter.showLoadingFooter();

            LinkPreview.clearRecyclerImage(recyclerView, R.id.img_content);

            // scrollToPositionWithOffset puts back both the row and the partial pixel offset saved
            // earlier.
            if (scrollPosition != -1)
                layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        }
    }

    /**
     * Turns a UTC timestamp into a short age for posts from today (the device calendar day) and
     * into a day-month label for older ones. Any parse failure gives "".
     */
    public String formatPostTime(String strPostTime) {

        try{

            // The parse throws on a null or differently shaped string; the catch below turns that
            // into "".
            Date postTime = isoDateFormat.parse(strPostTime);

            // The check uses the device's local day, so a post from just before local midnight
            // shows a date, not hours.
            if (DateUtils.isToday(postTime.getTime())) {

                Date dateNow = new Date();

                // Each unit is taken modulo the next larger one. For 2 h 5 min 30 s this gives
                // hours 2, minutes 5 and seconds 30, and only the largest non-zero unit is shown:
                // "2" plus the hours label.
                long difference = dateNow.getTime() - postTime.getTime();

                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(difference) % 60);
                int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(difference) % 60);
                int hours = (int) (TimeUnit.MILLISECONDS.toHours(difference) % 24);

                // Under one minute, ages below 5 seconds show the "now" text, and 5 to 59 seconds
                // show the number of seconds.
                if(hours > 0) {
                    return hours + " " + getString(R.string.hours_abbrev);
                } else if(minutes > 0) {
                    return minutes + " " + getString(R.string.minutes_abbrev);
                } else if(seconds < 5) {
                    return getString(R.string.now);
                } else {
                    return seconds + " " + getString(R.string.seconds_abbrev);
                }
            }

            // Older posts use "dd MMM" in the device locale.
            return displayDateFormat.format(postTime);
        }
        catch(Exception e){
            // The message is read and dropped, so callers only ever see "".
            e.getMessage();
            return "";
        }
    }

    /**
     * Sends a like or an unlike after the row has already been changed. Success pushes the post to
     * every row that shows it; failure puts back the snapshot or flips the check back. Either way
     * the post is fetched again.
     */
    public final void sendReaction(final int reactionType, final BalbaleFeedAdapter.PostViewHolder holder) {

        // An ObjectTypeId of 0 is sent as 3.
        int objectType = holder.post.ObjectTypeId != 0 ? holder.post.ObjectTypeId : 3;

        BalbaleHelper.postReaction(getActivity(), objectType, reactionType, holder.post.By.Id, holder.post.Id, new BalbaleHelper.BooleanCallback() {

            @Override
            public void onResult(boolean value) {

                // replacePostInList does something only when holder.post is a repost or has repost
                // interactions.
                if(value) {
                    replacePostInList(holder.post);

                    fetchPost(holder.postId, holder.getAdapterPosition());
                    refreshOnResume = false;
                }
                else{
                    // pendingPostJson was taken before the change. Restoring it is allowed only if
                    // it is the same row's post and the holder is still bound.
                    BalbaleItem.Post post = parsePostJson(pendingPostJson);

                    // holder.postId is the row's own Id, which for reposts is the repost's Id, the
                    // same post the snapshot was taken from.
                    if(post != null && post.Id == holder.postId && holder.getAdapterPosition() > -1) {
                        BalbaleFeedFragment.updateLinkedPost(post);
                        adapter.updatePost(holder.getAdapterPosition(), post);
                    }
                    else {
                        try {
                            // When the snapshot can't be used, only the check is flipped back.
                            // Counts and icons keep the optimistic values until fetchPost replaces
                            // the post.
                            holder.likeCheck.setChecked(!holder.likeCheck.isChecked());
                        }
                        catch(Exception e){
                            e.getMessage();
                        }
                    }

                    // The fetch always runs; when it succeeds without a position change it also
                    // unlocks clicks.
                    fetchPost(holder.postId, holder.getAdapterPosition());
                    refreshOnResume = false;
                }
            }
        });
    }

    /**
     * Applies a reaction picked from the long-press popup: it updates the count text, the icon,
     * the Reactions list and the local interaction, then sends the reaction. Failure is handled as
     * in sendReaction.
     */
    public final void toggleReaction(final int reactionType, final BalbaleFeedAdapter.PostViewHolder holder) {

        int likeCount = 0;

        // The count goes up only when the user had no reaction before. Changing from one reaction
        // to another keeps the total.
        if (!holder.likeCheck.isChecked()) {

            try{
                likeCount =
                        Integer.parseInt(holder.likeCountText.getText().toString().trim());
            }
            catch(Exception e){}

            // Text that isn't a number, such as the reactions label, counts as 0, so the first
            // reaction shows 1.
            likeCount++;

            holder.likeCountText.setText(likeCount + "");
            holder.interactionLayout.setVisibility(View.VISIBLE);
        }

        // The icon shows the picked type whether it is new or a change.
        setReactionIcon(holder.likeCheck, BalbaleHelper.getInlineReactionIcon(reactionType));

        // With no entries yet, the list becomes a single entry with the picked type and a count of
        // 1.
        if (holder.post.Reactions == null || holder.post.Reactions.size() == 0) {
            holder.post.Reactions = new ArrayList<BalbaleItem.Reaction>();
            holder.post.Reactions.add(new BalbaleItem.Reaction(reactionType, 1));
        }
        else {
            // Stays true only if no entry of the picked type was found. In that case a new entry
            // is added at the front.
            boolean changedReaction = true;

            for (Iterator<BalbaleItem.Reaction> iterator = holder.post.Reactions.iterator(); iterator.hasNext(); ) {

                BalbaleItem.Reaction lr = iterator.next();

                // For a change of reaction, the old type's entry loses one and the picked type's
                // entry gains one. With [{1,3},{4,1}], MyReaction 1 and a pick of 4, this gives
                // [{1,2},{4,2}].
                if (holder.likeCheck.isChecked()) {

                    // Picking the reaction the user already has changes no counts.
                    if (lr.TypeId == reactionType && reactionType == holder.post.MyReaction) {
                        changedReaction = false;
                    } else if (lr.TypeId == holder.post.MyReaction) {
                        // The old reaction's entry is removed once its count reaches 0.
                        // iterator.remove is used so the loop can go on safely.
                        lr.Count--;

                        // Removal goes through the iterator, which is allowed while iterating.
                        if (lr.Count == 0) iterator.remove();
                    } else if (lr.TypeId == reactionType) {
                        lr.Count++;
                        changedReaction = false;
                    }
                }
                else {
                    // For a first reaction, the first entry of that type gains one and the loop
                    // stops.
                    if (lr.TypeId == reactionType) {
                        lr.Count++;
                        changedReaction = false;
                        break;
                    }
                }
            }

            // With [{1,2}] and MyReaction 1, a pick of 5 gives [{5,1},{1,1}]: the new type goes to
            // the front and the old one loses one.
            if (changedReaction) {
                holder.post.Reactions.add(0, new BalbaleItem.Reaction(reactionType, 1));
            }
        }

        // A null bitmap removes the left drawable. replaceLeftDrawable frees the old bitmap in
        // both cases.
        Bitmap bitmap = BalbaleHelper.createReactionsBitmap(holder.post.Reactions);

        if(bitmap != null) {
            Drawable dLeft = new BitmapDrawable(getResources(), bitmap);
            dLeft.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            replaceLeftDrawable(holder.likeCountText, dLeft);
            holder.likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(getActivity(), 6));
        }
        else {
            replaceLeftDrawable(holder.likeCountText, null);
        }

        // Shown even if no earlier interaction made the bar visible.
        holder.interactionLayout.setVisibility(View.VISIBLE);

        // Sets MyReaction to the picked type before the request, which the failure branch below
        // relies on.
        updateLocalReaction(reactionType, holder);

        int objectType = holder.post.ObjectTypeId != 0 ? holder.post.ObjectTypeId : 3;

        // The same request and object type rule as sendReaction.
        BalbaleHelper.postReaction(getActivity(), objectType, reactionType, holder.post.By.Id, holder.post.Id, new BalbaleHelper.BooleanCallback() {

            @Override
            public void onResult(boolean value) {

                if(value) {
                    replacePostInList(holder.post);

                    fetchPost(holder.postId, holder.getAdapterPosition());
                    refreshOnResume = false;
                }
                else{
                    // The restore path is the same as in sendReaction.
                    BalbaleItem.Post post = parsePostJson(pendingPostJson);

                    if(post != null && post.Id == holder.postId && holder.getAdapterPosition() > -1) {
                        BalbaleFeedFragment.updateLinkedPost(post);
                        adapter.updatePost(holder.getAdapterPosition(), post);
                    }
                    else {
                        try {
                            // updateLocalReaction has already set MyReaction to the picked type,
                            // so this branch puts that icon back on the button and leaves the
                            // count as it is.
                            if (holder.post.MyReaction > 0) {
                                int newReaction = holder.post.MyReaction;
                                setReactionIcon(holder.likeCheck, BalbaleHelper.getInlineReactionIcon(newReaction));
                            } else {
                                // Without a reaction, the check is flipped and the count text
                                // drops by one, falling back to the reactions label at 0.
                                holder.likeCheck.setChecked(!holder.likeCheck.isChecked());

                                int likeCount = 0;

                                try {
                                    likeCount =
                                            Integer.parseInt(holder.likeCountText.getText().toString().trim());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // For example, "1" becomes 0 and the label is shown; "3" becomes
                                // "2".
                                likeCount--;

                                if (likeCount > 0) {
                                    holder.likeCountText.setText(likeCount + "");
                                } else {
                                    holder.likeCountText.setText(R.string.reactions);
                                }
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }

                    fetchPost(holder.postId, holder.getAdapterPosition());
                    refreshOnResume = false;
                }
            }
        });
    }

    // Reaction type 2 removes the current reaction; any other type sets it.
    public void updateLocalReaction(int reactionType, BalbaleFeedAdapter.PostViewHolder holder) {

        // The entry with TypeId -1 holds the reaction total and whether the user has one. Only the
        // first such entry is changed.
        try {
            BalbaleItem.Post post = holder.post;
            int myReaction = post.MyReaction;
            BalbaleItem.Interaction likeInteraction = null;

            // If Interactions is null, the loop throws and the catch swallows it. MyReaction is
            // then left unchanged.
            for (BalbaleItem.Interaction interaction : post.Interactions) {

                // Entries for other types, such as reposts (8) or comments (5), are skipped.
                if (interaction.TypeId != -1) continue;

                // A removal lowers the total only when the user had a reaction. Setting a reaction
                // raises it only when the user had none, so switching types keeps the total.
                if (reactionType == 2) {
                    if (myReaction != 0) {
                        interaction.Count--;
                        interaction.HasInteraction = false;
                    }
                }
                else if (myReaction == 0) {
                    interaction.Count++;
                    interaction.HasInteraction = true;
                }

                likeInteraction = interaction;
                break;
            }

            // Type 2 is a removal, so MyReaction goes to 0. Any other type becomes the user's
            // current reaction.
            if (reactionType != 2) {
                holder.post.MyReaction = reactionType;
            } else {
                holder.post.MyReaction = 0;
            }

            // When no -1 entry exists, one is added with a count of 1 and marked as set. This also
            // happens on a removal.
            if (likeInteraction == null) {
                BalbaleItem.Interaction interaction = new BalbaleItem.Interaction();
                interaction.TypeId = -1;
                interaction.Count = 1;
                interaction.HasInteraction = true;
                holder.post.Interactions.add(interaction);
            }
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Keeps the repost interaction (TypeId 8) in step with a repost or undo. Only the first entry
     * of that type is changed.
     */
    public void updateLocalRepost(boolean reposted, BalbaleFeedAdapter.PostViewHolder holder) {

        // An undo lowers the count and clears HasInteraction. If no type 8 entry exists, nothing
        // changes.
        if (!reposted) {
            try {
                // A null Interactions list throws here, and the catch below swallows it.
                for (BalbaleItem.Interaction interaction : holder.post.Interactions) {
                    if (interaction.TypeId == 8) {
                        interaction.Count--;
                        interaction.HasInteraction = false;
                        return;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // A repost raises the existing count, or adds a new entry with a count of 1.
            try {
                BalbaleItem.Interaction repostInteraction = null;

                for (BalbaleItem.Interaction interaction : holder.post.Interactions) {
                    if (interaction.TypeId == 8) {
                        interaction.Count++;
                        interaction.HasInteraction = true;
                        repostInteraction = interaction;
                        break;
                    }
                }

                // This new entry also makes isRepost return true for this post from now on.
                if (repostInteraction == null) {
                    BalbaleItem.Interaction interaction = new BalbaleItem.Interaction();
                    interaction.TypeId = 8;
                    interaction.Count = 1;
                    interaction.HasInteraction = true;
                    holder.post.Interactions.add(interaction);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the icon on the right side of the button and clears its other compound drawables.
     */
    private void setReactionIcon(CheckedTextView tv, int resId) {
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    /**
     * Returns null for a null or empty string, so callers fall back to flipping the controls by
     * hand.
     */
    private BalbaleItem.Post parsePostJson(String json) {
        if(TextUtils.isEmpty(json)) return null;
        return new Gson().fromJson(json, new TypeToken<BalbaleItem.Post>(){}.getType());
    }

    /**
     * Swaps the left compound drawable, then frees the bitmap of the one it replaced.
     */
    private void replaceLeftDrawable(TextView txtView, Drawable drawable){

        // The existing left drawable is cast to BitmapDrawable. That holds for the drawables this
        // method sets, which are all BitmapDrawables.
        Bitmap currentBitmap = txtView.getCompoundDrawables()[0] != null? ((BitmapDrawable) txtView.getCompoundDrawables()[0]).getBitmap() : null;
        // The view drops its reference to the old drawable before that bitmap is recycled, so it
        // is never drawn after it was freed.
        txtView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // The old bitmap is read before the swap, because afterwards getCompoundDrawables returns
        // only the new one.
        AppUtils.recycleBitmap(currentBitmap);
    }

    /**
     * Saves the first 30 posts for the next start and lets go of this feed's map, after closing
     * popups and clearing link preview state.
     */
    @Override
    public void onDestroy() {
        // Clears the view-to-URL records that link previews keep, because these rows are going
        // away.
        LinkPreview.clearViewUrls();

        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();

        // Any exception from removeAllViews is ignored, so the save below still runs.
        try {
            swipeRefresh.removeAllViews();
        }
        catch(Exception e){

        }

        // Only the first 30 posts are kept for the next start.
        LinkedHashMap<Long, BalbaleItem.Post> firstPageMap = null;

        // With a null map, nothing is copied, and saveAllPosts receives null.
        if(linkedPosts == null){ }
        else if(linkedPosts.size() > 30){
            // Entries are copied in display order until 30 are in the copy. For a map of 45 posts,
            // the first 30 are saved.
            firstPageMap = new LinkedHashMap<>();
            int index = 0;

            for (Map.Entry<Long, BalbaleItem.Post> entry : linkedPosts.entrySet()) {
                firstPageMap.put(entry.getKey(), entry.getValue());

                index++;

                // index counts the entries copied so far; the loop stops once it reaches 30.
                if(index >= 30) break;
            }
        }
        else
            firstPageMap = new LinkedHashMap<Long, BalbaleItem.Post>(linkedPosts);

        // The copy is made first, so clearing the map here does not empty what is saved. A map
        // another feed put back stays for that feed.
        if(linkedPosts != null && linkedPosts == ownPosts){
            // Clearing before setting to null empties this map object, which ownPosts still points
            // to.
            linkedPosts.clear();
            linkedPosts = null;
        }

        // Saved after the clear, from the copy made above, so clearing does not empty what is
        // saved.
        BalbaleHelper.saveAllPosts(getActivity(), firstPageMap);

        super.onDestroy();
    }

    /**
     * Holds the feed rows, which include two placeholder posts: an empty post as the loading
     * footer at the end, and a suggestion post with Id -2 that is drawn as the suggestions strip.
     */
    public class BalbaleFeedAdapter extends RecyclerView.Adapter {
        /**
         * May hold the footer and the suggestions row; methods that take a page size from it
         * subtract both.
         */
        public List<BalbaleItem.Post> posts;
        public RowClickListener itemClickListener;
        public LayoutInflater inflater;
        public int padding;
        /**
         * When true, the last row is the footer, whatever post it holds; getItemViewType gives it
         * type 1.
         */
        public boolean hasLoadingFooter = false;
        /**
         * Set when the suggestion post is put in the list. loadPosts then takes one off pageSize.
         */
        public boolean hasTrailingSuggestions = false;
        public Context context;
        public long currentUserId;
        public SimpleDateFormat timeFormat;

        /**
         * A static setter, for code that has the adapter but not the fragment.
         */
        public static void setTrailingSuggestions(BalbaleFeedAdapter adapter, boolean trailing) {
            adapter.hasTrailingSuggestions = trailing;
        }

        /**
         * Appends an empty post as the footer. Calling it twice adds two placeholder rows.
         */
        public void showLoadingFooter(){
            hasLoadingFooter = true;
            addPost(new BalbaleItem.Post());
        }

        /**
         * Removes the last row only if its Id is 0, which the footer post has. An empty list gives
         * null here, and nothing changes.
         */
        public void hideLoadingFooter(){
            hasLoadingFooter = false;
            int lastIndex = posts.size() - 1;
            BalbaleItem.Post lastPost = getPost(lastIndex);

            // Any real post at the end stays; only the flag is cleared.
            if(lastPost != null && lastPost.Id == 0){
                posts.remove(lastIndex);
                notifyItemRemoved(lastIndex);
            }
        }

        /**
         * Also sets the fragment's baseUrl, which the avatar and attachment URLs in the rows use.
         */
        public BalbaleFeedAdapter(Context ctx) {
            context = ctx;
            posts = new ArrayList<>();
            inflater = LayoutInflater.from(ctx);
            currentUserId = UserSession.getUserId(context);
            // 10 dp, turned into pixels on the next line; used as the right margin between
            // suggestion rows.
            padding = 10;
            padding = AppUtils.dpToPx(ctx, padding);
            timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.ss", Locale.US);
            // Sets the outer fragment's field, because the adapter has no baseUrl of its own.
            baseUrl = ((QuadatroApplication)ctx.getApplicationContext()).getPrimaryDomain();
        }

        /**
         * Replaces the whole list and redraws every row. Callers add the footer after this.
         */
        public void setPosts(List newPosts){
            posts.clear();
            posts.addAll(newPosts);
            notifyDataSetChanged();
        }

        /**
         * Adds at the end and reports the range once, so existing rows are not rebound.
         */
        public void appendPosts(List newPosts){
            int start = posts.size();
            posts.addAll(start, newPosts);
            notifyItemRangeInserted(start, newPosts.size());
        }

        /**
         * Each post is put at index 0 in turn, which reverses the order: with [a,b,c] before [x],
         * the list becomes [c,b,a,x].
         */
        public void prependPosts(List newPosts){
            for (Object obj : newPosts) {
                BalbaleItem.Post post = (BalbaleItem.Post) obj;
                posts.add(0, post);
                notifyItemInserted(0);
            }
        }

        /**
         * Reports only the new last position, so the other rows are not redrawn.
         */
        public void addPost(BalbaleItem.Post post){
            posts.add(post);
            notifyItemInserted(posts.size() - 1);
        }

        /**
         * Replaces a row only when its post has the same Id, and returns false otherwise so
         * callers can reload. index must be within the list, or posts.get throws.
         */
        public boolean updatePost(int index, BalbaleItem.Post post){
            BalbaleItem.Post tempPost = posts.get(index);

            // Comparing Ids keeps a late network answer from overwriting a row that now holds a
            // different post.
            if(tempPost != null && post.Id == tempPost.Id) {
                posts.set(index, post);
                notifyItemChanged(index);
                return true;
            }

            return false;
        }

        /**
         * Returns null outside the list, so callers can pass -1 or a stale index without a check.
         */
        public BalbaleItem.Post getPost(int index) {
            if(index < 0 || index >= posts.size()) return null;
            return posts.get(index);
        }

        /**
         * Removes only the first row with the Id, and reports that single removal.
         */
        public void removePostById(long postId){
            for (int a = 0; a < posts.size(); a++) {
                if (getPost(a).Id == postId) {
                    posts.remove(a);
                    notifyItemRemoved(a);
                    break;
                }
            }
        }

        /**
         * The index must be valid; posts.remove throws otherwise.
         */
        public void removePostAt(int index){
            posts.remove(index);
            notifyItemRemoved(index);
        }

        public void setItemClickListener(RowClickListener l){
            itemClickListener = l;
        }

        /**
         * The three view types from getItemViewType map to the post, footer and suggestions
         * layouts. Any other type leaves the holder null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;

            switch(viewType){

                case 0:
                    View mainView = inflater.inflate(R.layout.balbale_row_new, parent, false);
                    holder = new PostViewHolder(mainView, itemClickListener);
                    break;
                case 1:
                    View loadingView = inflater.inflate(R.layout.item_progress, parent, false);
                    holder = new LoadingViewHolder(loadingView);
                    break;
                case 2:
                    View suggestionsView = inflater.inflate(R.layout.suggestion_container_layout, parent, false);
                    holder = new SuggestionsViewHolder(suggestionsView);
                    break;
            }

            // RecyclerView does not accept a null holder, so getItemViewType may only return 0, 1
            // or 2.
            return holder;
        }

        /**
         * The footer test comes first, so the last row is the footer whenever hasLoadingFooter is
         * set, whatever its Id. Any other row with Id -2 is the suggestions strip.
         */
        @Override
        public int getItemViewType(int position) {

            BalbaleItem.Post post = posts.get(position);

            // For example, with 21 rows and the footer shown, row 20 is type 1 and row 1 holding
            // the -2 post is type 2.
            if(position == posts.size() - 1 && hasLoadingFooter) return 1;
            else if(post.Id == -2) return 2;
            else return 0;
        }

        /**
         * Binds post rows by first resetting everything a recycled holder might still show, then
         * filling in content, counts and listeners. It also fills the suggestions strip; the
         * footer needs no binding.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The post at this position decides both the view type and the content.
            final BalbaleItem.Post item = posts.get(position);

            switch (getItemViewType(position)){

                case 0:
                    final PostViewHolder vh = (PostViewHolder)holder;

                    // Every label, check state and optional view is reset, because the holder may
                    // still show another post.
                    vh.retweeterText.setVisibility(View.GONE);
                    vh.bodyText.setVisibility(View.GONE);
                    vh.likeCountText.setText(R.string.reactions);
                    vh.retweetCountText.setText(R.string.balbale_repost);
                    vh.commentCountText.setText(R.string.msg_comments);
                    vh.likeCheck.setText("  ");
                    vh.likeCheck.setChecked(false);
                    vh.replyCheck.setText("");
                    vh.replyCheck.setChecked(false);
                    vh.retweetCheck.setText("");
                    vh.retweetCheck.setChecked(false);

                    // postId is the row's own Id, the repost's Id for a repost. The snapshot
                    // checks and fetchPost use it.
                    vh.postId = item.Id;
                    // A repost shows the original post's content, author and counts, so every
                    // handler below works on the original.
                    BalbaleItem.Post post = item.OriginalPost != null ? item.OriginalPost : item;

                    // Only the reposter's account name comes from the repost row itself.
                    if(item.OriginalPost != null){
                        vh.retweeterText.setVisibility(View.VISIBLE);
                        vh.retweeterText.setText(getString(R.string.msg_reposted_at_x,
                                item.By.getAccountName()));
                    }

                    // vh.post is the displayed post, the original for reposts. Reaction and repost
                    // changes are made to it.
                    vh.post = post;

                    // Same avatar URL form as the suggestion rows, using the author of the
                    // displayed post.
                    String strUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + post.By.Id +
                            "&CLIENT_ID=" + currentUserId +
                            "&t=" + post.By.ProfilePicLastModified;

                    ImageLoaderHolder.getInstance().load(strUrl)
                            .transform(new BalbaleUserActivity.RoundedAvatarTransform(AppUtils.dpToPx(getActivity(), 10),
                                    AppUtils.dpToPx(getActivity(), 1)))
                            .fit()
                            .tag(BalbaleMainActivity.imageTag)
                            .placeholder(R.drawable.avatar_contact)
                            .error(R.drawable.avatar_contact)
                            .into(vh.avatarImage);

                    // The content image is hidden and emptied before any attachment or preview can
                    // fill it again.
                    vh.contentImage.setVisibility(View.GONE);
                    vh.playImage.setVisibility(View.GONE);
                    vh.contentImage.setImageDrawable(null);

                    // A grid from an earlier bind sits at child index 2 of the pill layout, so it
                    // is removed before a new one can be added.
                    if(vh.pillLayout.getChildCount() > 2) vh.pillLayout.removeViewAt(2);

                    // One attachment fills contentImage; two or more are shown as a grid.
                    if(post.Attachments != null && post.Attachments.size() > 0){

                            if (post.Attachments.size() == 1) {
                                // TypeId 16 gets the play overlay, brought to the front so it
                                // stays above the preview.
                                if(post.Attachments.get(0).TypeId == 16){
                                    vh.playImage.setVisibility(View.VISIBLE);
                                    vh.playImage.bringToFront();
                                    vh.contentImage.setVisibility(View.VISIBLE);
                                    ImageLoaderHolder.getInstance().load(post.Attachments.get(0).PreviewUrl)
                                            .tag(BalbaleMainActivity.imageTag)
                                            .placeholder(R.drawable.image_overlay)
                                            .error(R.drawable.image_overlay)
                                            .into(vh.contentImage);
                                }
                                else{
                                    String previewUrl = "";

                                    // With no PreviewUrl, the thumbnail URL is built from the
                                    // attachment's Content, the author's Id and the viewer's Id,
                                    // with "&t=" left empty.
                                    if(TextUtils.isEmpty(post.Attachments.get(0).PreviewUrl))
                                        previewUrl =
                                                baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=M&TERMINAL_SERIAL=" + UserSession.getTerminalSerial(context) +
                                                "&REQUESTED=thumb-" + post.Attachments.get(0).Content +
                                                "&SENDER_ID=" + post.By.Id +
                                                "&CLIENT_ID=" + currentUserId +
                                                "&t=";
                                    else{
                                        previewUrl = post.Attachments.get(0).PreviewUrl;

                                        // For posts with ObjectTypeId 1, the author's picture time
                                        // is added to the given preview URL, so it changes when
                                        // the picture does.
                                        if(post.ObjectTypeId == 1)
                                            previewUrl += "&t=" + post.By.ProfilePicLastModified;
                                    }

                                    vh.contentImage.setVisibility(View.VISIBLE);
                                    vh.contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    ImageLoaderHolder.getInstance().load(previewUrl)
                                            .placeholder(R.drawable.image_overlay)
                                            .error(R.drawable.image_overlay)
                                            .into(vh.contentImage);
                                }
                            } else {
                                // The grid is built from every attachment's PreviewUrl, in list
                                // order.
                                String[] urls = new String[post.Attachments.size()];

                                for (int a = 0; a < post.Attachments.size(); a++) urls[a] = post.Attachments.get(a).PreviewUrl;

                                // The new grid becomes the pill layout's third child, the one
                                // removed at the start of the next bind.
                                LinearLayout grid = ImageGrid.buildGrid(context, false, 0, urls, null);
                                vh.pillLayout.addView(grid);
                            }
                    }
                    else {
                        // Cancels any image load still headed for this recycled view, so an old
                        // attachment cannot appear on a text-only post.
                        ImageLoaderHolder.getInstance().cancelRequest(vh.contentImage);

                        // extractUrl must return "" rather than null when there is no URL, because
                        // isEmpty is called on the result.
                        String url = LinkPreview.extractUrl(post.Content);

                        if(!url.isEmpty())
                            LinkPreview.create(getActivity()).setPreview(position, url, vh.contentImage);
                    }

                    // The holder is stored on the view.
                    vh.bodyText.setTag(vh);
                    // A tap on a clickable span toggles expansion and records which post is
                    // expanded; any other tap opens the post like a row tap.
                    vh.bodyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            PostViewHolder vh = (PostViewHolder)v.getTag();
                            TextView tvBody = (TextView)v;

                            // When a span handled the tap, an expanded post becomes selectedPostId
                            // and a collapsed one clears it. Binding then keeps only that post
                            // expanded.
                            if(BalbaleHelper.handleClickableSpanClick(tvBody, true)){

                                // Expanding another post moves selectedPostId to it, so only one
                                // post stays expanded.
                                if(BalbaleHelper.isTextExpanded(tvBody)){
                                    selectedPostId = vh.postId;
                                }
                                else if(selectedPostId == vh.postId){
                                    selectedPostId = 0;
                                }
                            }
                            else{
                                // Any other tap acts as a row tap, using the holder's current
                                // adapter position.
                                int position = vh.getAdapterPosition();
                                if(position == -1) return;
                                vh.itemListener.onRowClick(vh.itemView, position);
                            }
                        }
                    });

                    // A post with no text and no attachments but with a location shows a static
                    // map image of it instead.
                    if((post.Content == null || TextUtils.isEmpty(post.Content.trim()))
                            && (post.Attachments == null || post.Attachments.size() == 0)
                            && post.Location != null){

                        try {
                            // Coordinates index 1 is written first and index 0 second, both for
                            // the centre and for the marker. The image is 200 dp square in pixels,
                            // at zoom 15.
                            StringBuilder urlBuilder = new StringBuilder("https://maps.googleapis.com/maps/api/staticmap?center=" + String.valueOf(post.Location.Coordinates[1]) + "," + String.valueOf(post.Location.Coordinates[0]))
                                    .append("&zoom=" + String.valueOf(15))
                                    .append("&size=" + String.valueOf(AppUtils.dpToPx(context, 200)) + "x" + String.valueOf(AppUtils.dpToPx(context, 200)))
                                    .append("&markers=" + String.valueOf(post.Location.Coordinates[1]) + "," + String.valueOf(post.Location.Coordinates[0]))
                                    .append("&sensor=true")
                                    .append("&key=" + AppUtils.getSimpleApiKey(context));


                            // Any exception here, such as a short Coordinates array, is ignored,
                            // and the row shows no map.
                            vh.contentImage.setVisibility(View.VISIBLE);
                            ImageLoaderHolder.getInstance().load(urlBuilder.toString())
                                    .tag(BalbaleMainActivity.imageTag)
                                    .placeholder(R.drawable.image_overlay)
                                    .error(R.drawable.image_overlay)
                                    .into(vh.contentImage);
                        }
                        catch (Exception e) {

                        }
                    }

                    // The display name falls back to the account name when it is empty.
                    vh.usernameText.setText(getString(R.string.msg_at_x, post.By.getAccountName()));

                    if (!TextUtils.isEmpty(post.By.getDisplayName())) {
                        vh.nameText.setText(post.By.getDisplayName());
                    }
                    else {
                        vh.nameText.setText(post.By.getAccountName());
                    }

                    // With hashtags, the whole text is made spannable, and each tag range is
                    // coloured and opens a hashtag search.
                    if(post.Hashtags != null && post.Hashtags.size() > 0){
                        Spannable sp = EmojiUtils.getSpannable(context, post.Content);

                        SpannableString ss1 = new SpannableString(sp);

                        for (final BalbaleItem.Hashtag hashtag : post.Hashtags) {

                            // Entries with fewer than two indices, or an index past the end of the
                            // text, are skipped, so setSpan never gets a range outside the text.
                            if(hashtag.Indices.length >= 2){

                                if(hashtag.Indices[0] > ss1.length() || hashtag.Indices[1] > ss1.length())
                                {
                                    continue;
                                }
                            }
                            else continue;

                            // Colour and click cover the same range from Indices[0] to Indices[1],
                            // with the end excluded.
                            ForegroundColorSpan fcsHash = new ForegroundColorSpan(getResources().getColor(R.color.pressed_color));
                            ss1.setSpan(fcsHash, hashtag.Indices[0], hashtag.Indices[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The search screen gets the tag text with a "#" in front, and
                            // underlines are turned off in the drawing.
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, BalbaleSearchActivity.class);
                                    intent.putExtra("isHashTag", true);
                                    intent.putExtra("SearchType", 0);
                                    intent.putExtra("HashTagText", "#" + hashtag.Text);
                                    startActivity(intent);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            };

                            ss1.setSpan(clickableSpan, hashtag.Indices[0], hashtag.Indices[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // LinkMovementMethod makes the spans react to taps, and the transparent
                        // highlight stops the tapped span from flashing.
                        vh.bodyText.setVisibility(View.VISIBLE);

                        vh.bodyText.setText(ss1, TextView.BufferType.SPANNABLE);
                        vh.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
                        vh.bodyText.setHighlightColor(Color.TRANSPARENT);
                        vh.bodyText.setClickable(true);
                    }
                    else{
                        // Without hashtags, a link longer than 40 characters is shortened; other
                        // text is shown with emoji.
                        String url = LinkPreview.extractUrl(post.Content);
                        boolean hasFailedPreview = !url.isEmpty();

                        // hasFailedPreview only means the text contains a URL; the name is kept as
                        // it stands.
                        if(hasFailedPreview && url.length() > 40){
                            // Long links are shown shortened and highlighted.
                            String shortUrl = url.substring(0, 38) + "...";
                            // For a 60-character link, the first 38 characters plus "..." replace
                            // it in the text, and that part is coloured.
                            String shortText = post.Content.replace(url, shortUrl);
                            Spannable sp = new SpannableString(shortText);
                            // Pattern.quote makes the dots and other symbols in the short URL
                            // match as plain characters.
                            Pattern p = Pattern.compile(Pattern.quote(shortUrl));
                            Matcher m = p.matcher(shortText);

                            if(m.find()){
                                ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.pressed_color));
                                sp.setSpan(fcs, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            vh.bodyText.setText(sp);
                            vh.bodyText.setVisibility(View.VISIBLE);
                        }
                        else if(post.Content != null && !post.Content.trim().isEmpty()) {
                            vh.bodyText.setVisibility(View.VISIBLE);
                            Spannable sp = EmojiUtils.getSpannable(getActivity(), post.Content);
                            vh.bodyText.setText(sp);
                        }
                    }

                    // Every post except the selected one is shown collapsed.
                    boolean isCollapsed = vh.postId != selectedPostId;
                    BalbaleHelper.expandText(vh.bodyText, 350, isCollapsed);
                    // An unparsable PostedAt shows an empty time.
                    vh.timeText.setText(formatPostTime(post.PostedAt));

                    // Starts from the plain like icon; a reaction icon replaces it below only when
                    // the user has one.
                    setReactionIcon(vh.likeCheck, R.drawable.ic_inline_like_normal);

                    // TypeId -1 is the reaction total, 8 the reposts and 5 the comments. Counts of
                    // 0 leave the reset labels in place.
                    for (BalbaleItem.Interaction interaction : post.Interactions) {

                        switch(interaction.TypeId){
                            // The like button is checked only when the total is above 0 and the
                            // user has a reaction.
                            case -1:

                                if (interaction.Count > 0) {

                                    vh.likeCountText.setText(interaction.Count + "");

                                    if(post.MyReaction > 0) {
                                        int likeIcon = BalbaleHelper.getInlineReactionIcon(post.MyReaction);
                                        setReactionIcon(vh.likeCheck, likeIcon);
                                        vh.likeCheck.setChecked(true);
                                    }
                                }

                                break;
                            // A repost count shows the count text and checks the button when
                            // HasInteraction is set.
                            case 8:

                                if (interaction.Count > 0) {
                                    vh.retweetCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(interaction.Count)));
                                    vh.retweetCheck.setChecked(interaction.HasInteraction);
                                    vh.interactionLayout.setVisibility(View.VISIBLE);
                                }

                                 break;
                            // Comments work the same way, with the comment label and the reply
                            // button.
                            case 5:

                                 if (interaction.Count > 0) {
                                     vh.commentCountText.setText(getString(R.string.msg_x_comments, String.valueOf(interaction.Count)));
                                     vh.replyCheck.setChecked(interaction.HasInteraction);
                                     vh.interactionLayout.setVisibility(View.VISIBLE);
                                 }

                                break;
                            default: break;
                        }
                    }

                    // The stacked reaction image is drawn from Reactions. With no entries, the
                    // label comes back and any old image is freed.
                    if(post.Reactions != null && post.Reactions.size() > 0){
                        Bitmap bitmap = BalbaleHelper.createReactionsBitmap(post.Reactions);

                        if(bitmap != null) {
                            Drawable dLeft = new BitmapDrawable(getResources(), bitmap);
                            dLeft.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            replaceLeftDrawable(vh.likeCountText, dLeft);
                            vh.likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(context, 6));
                        }
                        else{
                            replaceLeftDrawable(vh.likeCountText, null);
                        }

                        vh.interactionLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        vh.likeCountText.setText(R.string.reactions);
                        replaceLeftDrawable(vh.likeCountText, null);
                    }

                    // Each control stores its holder as a tag, so the listeners read the row bound
                    // now and not the one from when they were made.
                    vh.likeCheck.setTag(vh);
                    vh.likeCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A locked state means a reaction or repost request is still settling,
                            // so the tap is ignored.
                            if(clickLocked) return;

                            // NO_POSITION means the row is being removed or rebound, so nothing is
                            // sent.
                            final PostViewHolder vh = (PostViewHolder)v.getTag();
                            if(vh.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            setClickLocked(true);
                            // The snapshot is taken before any change, so a failure can put back
                            // this exact state.
                            pendingPostJson = new Gson().toJson(adapter.getPost(vh.getAdapterPosition()));

                            // 1 adds a like, 2 removes the current reaction.
                            int eventType = 1;

                            // A checked button means the user has a reaction, so the tap sends
                            // type 2 to remove it. Otherwise it sends type 1.
                            if (vh.likeCheck.isChecked()) {
                                eventType = 2;
                            }

                            // The check is flipped at once, and the request result decides whether
                            // it stays.
                            vh.likeCheck.setChecked(!vh.likeCheck.isChecked());

                            if (eventType == 2) {
                                setReactionIcon(vh.likeCheck, R.drawable.ic_inline_like_normal);
                                int likeCount = 0;

                                // This parse has no trim. Text that isn't a number counts as 0 and
                                // drops to -1, which shows the reactions label.
                                try {
                                    likeCount =
                                            Integer.parseInt(vh.likeCountText.getText().toString());
                                }
                                catch (Exception e) {
                                }

                                // For example, "4" becomes "3", and "1" goes back to the reactions
                                // label.
                                likeCount--;

                                if(likeCount > 0){
                                    vh.likeCountText.setText(String.valueOf(likeCount));
                                }
                                else vh.likeCountText.setText(R.string.reactions);

                                // Only the entry of the current reaction is touched. Its count
                                // drops, and it is removed when the count reaches 0.
                                for (Iterator<BalbaleItem.Reaction> iterator = vh.post.Reactions.iterator(); iterator.hasNext(); ) {

                                    BalbaleItem.Reaction reaction = iterator.next();

                                    // MyReaction still holds the old type here, because
                                    // updateLocalReaction runs only after this block.
                                    if(reaction.TypeId != vh.post.MyReaction) continue;

                                    // An entry already at 0 is left as it is. The loop stops after
                                    // the first matching entry either way.
                                    if(reaction.Count > 0){
                                        reaction.Count--;

                                        if(reaction.Count == 0) iterator.remove();

                                        // When the last entry is gone, the reactions image is
                                        // removed; otherwise it is drawn again from what is left.
                                        if(vh.post.Reactions.size() == 0)
                                            replaceLeftDrawable(vh.likeCountText, null);
                                        else {
                                            Bitmap bitmap = BalbaleHelper.createReactionsBitmap(vh.post.Reactions);

                                            if(bitmap != null) {
                                                Drawable dLeft = new BitmapDrawable(getResources(), bitmap);
                                                dLeft.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                                replaceLeftDrawable(vh.likeCountText, dLeft);
                                                vh.likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(context, 6));
                                            }
                                            else{
                                                replaceLeftDrawable(vh.likeCountText, null);
                                            }
                                        }
                                    }

                                    break;
                                }
                            }
                            else {
                                // Adding a like raises the total by one and shows the like icon.
                                int likeCount = 0;

                                try {
                                    likeCount =
                                            Integer.parseInt(vh.likeCountText.getText().toString().trim());
                                }
                                catch(Exception e){}

                                // Unreadable text counts as 0, so the first like shows 1.
                                likeCount++;

                                vh.likeCountText.setText(likeCount + "");
                                vh.interactionLayout.setVisibility(View.VISIBLE);

                                // A tap always gives a plain like; other reactions come only from
                                // the long-press popup.
                                setReactionIcon(vh.likeCheck, R.drawable.ic_inline_action_like);

                                // Stays true when there was no list or no type 1 entry. The image
                                // is drawn again only then; raising an existing type 1 count keeps
                                // the current image.
                                boolean changedReaction = true;

                                // A missing or empty list becomes a single like entry.
                                if(vh.post.Reactions == null || vh.post.Reactions.size() == 0){
                                    vh.post.Reactions = new ArrayList<BalbaleItem.Reaction>();
                                    BalbaleItem.Reaction reaction = new BalbaleItem.Reaction(1, 1);
                                    vh.post.Reactions.add(reaction);
                                }
                                else {
                                    for (Iterator<BalbaleItem.Reaction> iterator = vh.post.Reactions.iterator(); iterator.hasNext(); ) {
                                        BalbaleItem.Reaction lr = iterator.next();

                                        // The first type 1 entry gains one, and the loop stops.
                                        if(lr.TypeId == 1){//update current reaction
                                            lr.Count++;
                                            changedReaction = false;
                                            break;
                                        }
                                    }

                                    // eventType is 1 in this branch, so the new front entry is a
                                    // like.
                                    if(changedReaction){
                                        BalbaleItem.Reaction reaction = new BalbaleItem.Reaction(eventType, 1);
                                        vh.post.Reactions.add(0, reaction);
                                    }
                                }

                                if(changedReaction){
                                    Bitmap bitmap = BalbaleHelper.createReactionsBitmap(vh.post.Reactions);

                                    if(bitmap != null) {
                                        Drawable dLeft = new BitmapDrawable(getResources(), bitmap);
                                        dLeft.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                        replaceLeftDrawable(vh.likeCountText, dLeft);
                                        vh.likeCountText.setCompoundDrawablePadding(AppUtils.dpToPx(context, 6));
                                    }
                                    else {
                                        replaceLeftDrawable(vh.likeCountText, null);
                                    }

                                    vh.interactionLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            // The local interaction and MyReaction change before the request, so a
                            // retry or failure sees the new state.
                            updateLocalReaction(eventType, vh);
                            // sendReaction does the request and handles success or failure.
                            sendReaction(eventType, vh);
                        }
                    });

                    // While a popup is active, the button's touches go to that row's popup, so a
                    // drag that began with the long press can reach a reaction.
                    vh.likeCheck.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final PostViewHolder vh = (PostViewHolder)v.getTag();

                            // The shared field is checked, but events go to the popup stored on
                            // this holder, which is set in the long-click handler.
                            if(reactionTouchActive && reactionPopup != null){
                                vh.reactionPopup.onTouchEvent(event);
                            }

                            // Returns false so the button's own click and long-click still work.
                            return false;
                        }
                    });

                    // A long press opens the reaction popup over the root layout, placed from the
                    // button's and the root's screen positions.
                    vh.likeCheck.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // No new popup opens while one with the reaction id is already in the
                            // root layout, or while clicks are locked.
                            if((reactionPopup != null && rootLayout.findViewById(R.id.reaction) != null) || clickLocked) return false;

                            final PostViewHolder vh = (PostViewHolder)v.getTag();

                            // A row that is being removed gets no popup, and false lets the press
                            // go on as normal.
                            if(vh.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                            // Taken before any choice, like the tap path, so toggleReaction's
                            // failure branch can restore it.
                            pendingPostJson = new Gson().toJson(adapter.getPost(vh.getAdapterPosition()));
                            int[] main = new int[2];
                            int[] row = new int[2];

                            // The button's and the root layout's screen y positions, together with
                            // the button height, tell the popup where to sit.
                            v.getLocationOnScreen(main);
                            rootLayout.getLocationOnScreen(row);
                            // The same popup is stored in the field and on the holder, so both the
                            // list's and the button's touch listeners can send it events.
                            reactionPopup = new ReactionPopup(context, main[1], v.getHeight(), row[1]);
                            vh.reactionPopup = reactionPopup;
                            // The id lets the guard above find an open popup through findViewById.
                            reactionPopup.setId(R.id.reaction);

                            // Choosing a reaction locks clicks, leaves popup mode, removes the
                            // popup and applies the choice. Dismissing only leaves popup mode and
                            // removes it.
                            vh.reactionPopup.setListener(new ReactionPopupListener() {
                                @Override
                                public void onSelected(PopupError error) {
                                    // The lock is set before toggleReaction starts its request, so
                                    // taps in the meantime are ignored.
                                    setClickLocked(true);
                                    reactionTouchActive = false;
                                    rootLayout.removeView(vh.reactionPopup);
                                    // error.reactionType carries the chosen type into
                                    // toggleReaction.
                                    toggleReaction(error.reactionType, vh);
                                }

                                @Override
                                public void onDismissed() {
                                    // popup mode ends first, so the list's touch listener stops
                                    // consuming events.
                                    reactionTouchActive = false;
                                    rootLayout.removeView(vh.reactionPopup);
                                    long time = System.currentTimeMillis();
                                    // A synthetic ACTION_CANCEL ends the gesture the popup took,
                                    // so the list does not go on with a half-finished scroll or
                                    // tap.
                                    MotionEvent motionEvent = MotionEvent.obtain(time, time + 1, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                                    recyclerView.onTouchEvent(motionEvent);
                                }
                            });

                            // Set before the popup is added, so the list's touch listener sends it
                            // the rest of the gesture at once.
                            reactionTouchActive = true;
                            vh.reactionPopup.bringToFront();
                            rootLayout.addView(reactionPopup);
                            // Returning true uses up the long press, so no normal click follows
                            // when the finger lifts.
                            return true;
                        }
                    });

                    // Tapping the count opens reaction details, but only when the post has
                    // reaction entries.
                    vh.likeCountText.setTag(vh);
                    vh.likeCountText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final PostViewHolder vh = (PostViewHolder)v.getTag();

                            if(vh.post.Reactions != null && vh.post.Reactions.size() > 0){
                                Gson gson = new Gson();
                                Intent intent = new Intent(context, ReactionDetailsActivity.class);
                                intent.putExtra("OwnerId", vh.post.By.Id);
                                intent.putExtra("PostId", vh.post.Id);
                                intent.putExtra("ObjectType", vh.post.ObjectTypeId);
                                // The counts go to the details screen as JSON, built from the map
                                // that BalbaleHelper.buildReactionCountMap makes.
                                intent.putExtra("Interactions", gson.toJson(BalbaleHelper.buildReactionCountMap(vh.post.Reactions)));
                                startActivity(intent);
                            }
                        }
                    });

                    // The repost button toggles between reposting and undoing. Each path changes
                    // the row first and then calls the matching request.
                    vh.retweetCheck.setTag(vh);
                    vh.retweetCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps while clicks are locked are ignored, the same as for likes.
                            if(clickLocked) return;

                            final PostViewHolder vh = (PostViewHolder)v.getTag();
                            if(vh.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                            setClickLocked(true);
                            // The snapshot comes first, so a failed request can put back this
                            // exact row.
                            pendingPostJson = new Gson().toJson(adapter.getPost(vh.getAdapterPosition()));

                            // A checked button means the user has reposted, so this tap undoes it.
                            if(vh.retweetCheck.isChecked()){
                                vh.retweetCheck.setChecked(!vh.retweetCheck.isChecked());

                                int repostCount;

                                try {
                                    // The count is the first space-separated word of the text, so
                                    // "3 reposts" gives 3. The plain repost label fails to parse
                                    // and counts as 0.
                                    repostCount = Integer.parseInt(vh.retweetCountText.getText().toString().trim().split("[ ]")[0]);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    repostCount = 0;
                                }

                                // After the decrement, a count of 0 or less shows the plain repost
                                // label again.
                                repostCount--;

                                if(repostCount > 0)
                                    vh.retweetCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(repostCount)));
                                else
                                    vh.retweetCountText.setText(R.string.balbale_repost);

                                // The interaction is changed before the request, so isRepost and
                                // the counts match the new state.
                                updateLocalRepost(false, vh);

                                // The undo request sends the post Id with the type value 13.
                                BalbaleHelper.undoRepostAsync(getActivity(), new BalbaleItem.UndoRepost(13, vh.post.Id), new BalbaleHelper.BooleanCallback() {
                                    @Override
                                    public void onResult(boolean value) {
                                        // On success, rows showing the post are updated, and the
                                        // user's own repost row is removed from both list and map.
                                        if(value){
                                            replacePostInList(vh.post);
                                            // vh.post.Id is the original post's Id for repost
                                            // rows, which is what removeOwnRepost compares with
                                            // OriginalPost.Id.
                                            removeOwnRepost(vh.post.Id);
                                            // Unlocks at once instead of through setClickLocked,
                                            // so there is no 400 ms wait here.
                                            clickLocked = false;
                                            refreshOnResume = false;
                                        }
                                        else{
                                            // On failure the snapshot is put back if it belongs to
                                            // the same bound row; otherwise the check and count
                                            // are flipped back by hand.
                                            BalbaleItem.Post savedPost = parsePostJson(pendingPostJson);

                                            // The snapshot is the row's own post, so its Id is
                                            // compared with postId rather than with vh.post.Id.
                                            if(savedPost != null && savedPost.Id == vh.postId && vh.getAdapterPosition() > -1) {
                                                BalbaleFeedFragment.updateLinkedPost(savedPost);
                                                adapter.updatePost(vh.getAdapterPosition(), savedPost);
                                            }
                                            else {
                                                try {
                                                    // Reverses the undo: the button is checked again and
                                                    // the count goes up by one.
                                                    vh.retweetCheck.setChecked(!vh.retweetCheck.isChecked());

                                                    int count;

                                                    try {
                                                        count = Integer.parseInt(vh.retweetCountText.getText().toString().trim().split("[ ]")[0]);
                                                    }
                                                    catch (Exception e) {
                                                        e.printStackTrace();
                                                        count = 0;
                                                    }

                                                    count++;

                                                    vh.retweetCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(count)));
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // The post is fetched again in every failure case, so
                                            // the row ends up matching the server.
                                            fetchPost(vh.postId, vh.getAdapterPosition());
                                            refreshOnResume = false;
                                        }
                                    }
                                });
                            }
                            else{
                                // Reposting checks the button and raises the count at once.
                                vh.retweetCheck.setChecked(!vh.retweetCheck.isChecked());

                                int repostCount = 0;

                                try {
                                    // As above, the plain label counts as 0, so the first repost
                                    // shows 1.
                                    repostCount = Integer.parseInt(vh.retweetCountText.getText().toString().trim().split("[ ]")[0]);
                                }
                                catch (Exception e) {}

                                repostCount++;

                                vh.retweetCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(repostCount)));
                                vh.interactionLayout.setVisibility(View.VISIBLE);

                                // Adds or raises the type 8 entry, so isRepost is true for this
                                // post from now on.
                                updateLocalRepost(true, vh);

                                // Only the post Id is sent for a repost.
                                BalbaleHelper.repostAsync(getActivity(), vh.post.Id, new BalbaleHelper.BooleanCallback() {
                                    @Override
                                    public void onResult(boolean value) {
                                        // On success, rows showing the post are updated, and
                                        // fetchPostAndUpdate with checkNew set then loads newer
                                        // posts, which can include the new repost row.
                                        if(value){
                                            replacePostInList(vh.post);
                                            // The holder's position is read again here, so a row
                                            // that moved since the tap is still found.
                                            fetchPostAndUpdate(vh.postId, vh.getAdapterPosition(), true);
                                            refreshOnResume = false;
                                        }
                                        else{
                                            // Failure handling matches the undo path, except that
                                            // the count goes down and the label comes back at 0.
                                            BalbaleItem.Post savedPost = parsePostJson(pendingPostJson);

                                            if(savedPost != null && savedPost.Id == vh.postId && vh.getAdapterPosition() > -1) {
                                                BalbaleFeedFragment.updateLinkedPost(savedPost);
                                                adapter.updatePost(vh.getAdapterPosition(), savedPost);
                                            }
                                            else {
                                                try {
                                                    // Reverses the repost: the button is unchecked and
                                                    // the count drops by one.
                                                    vh.retweetCheck.setChecked(!vh.retweetCheck.isChecked());

                                                    int count;

                                                    try {
                                                        count = Integer.parseInt(vh.retweetCountText.getText().toString().trim().split("[ ]")[0]);
                                                    }
                                                    catch (Exception e) {
                                                        e.printStackTrace();
                                                        count = 0;
                                                    }

                                                    // For example, "1 reposts" drops to 0, and the plain
                                                    // repost label is shown.
                                                    count--;

                                                    if(count > 0)
                                                        vh.retweetCountText.setText(getString(R.string.msg_x_reposts, String.valueOf(count)));
                                                    else
                                                        vh.retweetCountText.setText(R.string.balbale_repost);
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // The post is fetched again whichever way the failure
                                            // was handled.
                                            fetchPost(vh.postId, vh.getAdapterPosition());
                                            refreshOnResume = false;
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // Opens the writer in comment mode for the displayed post. Its result comes
                    // back as request code 3, which reloads the feed.
                    vh.replyCheck.setTag(vh);
                    vh.replyCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final PostViewHolder vh = (PostViewHolder)v.getTag();

                            Intent intent = new Intent(getActivity(), BalbalehWritePostActivity.class);
                            intent.putExtra("CommentPost", true);
                            intent.putExtra("POST", vh.post);
                            // startActivityForResult is called on the fragment, so the result
                            // comes back to this fragment's onActivityResult.
                            startActivityForResult(intent, 3);
                        }
                    });

                    // The author's profile opens with the author's Id and SocialUser object; for a
                    // repost, that is the original author.
                    vh.avatarImage.setTag(vh);
                    vh.avatarImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final PostViewHolder vh = (PostViewHolder)v.getTag();

                            Intent intent = new Intent(context, BalbaleUserActivity.class);
                            intent.putExtra("mUserId", vh.post.By.Id);
                            intent.putExtra("SocialUser", vh.post.By);
                            startActivity(intent);
                        }
                    });

                    // The chat icon is shown only for friends who are not the signed-in user, and
                    // it takes up space even when hidden.
                    if(post.By.Id == UserSession.getUserId(context))
                        vh.chatIcon.setVisibility(View.INVISIBLE);
                    else if(post.By.Friend)
                        vh.chatIcon.setVisibility(View.VISIBLE);
                    else
                        vh.chatIcon.setVisibility(View.INVISIBLE);

                    // Opens a direct chat with the post's author.
                    vh.chatIcon.setTag(vh);
                    vh.chatIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final PostViewHolder vh = (PostViewHolder)v.getTag();

                            Intent intent = new Intent(context, ChatsActivity.class);
                            intent.putExtra("account_id", vh.post.By.Id);
                            intent.putExtra("InDirect", true);
                            startActivity(intent);
                        }
                    });
                    // The footer binds nothing; its layout draws the progress view.
                    break;
                case 1:

                    break;
                // Fills the suggestions strip with the Views from buildSuggestions, moving each
                // into this holder's container.
                case 2:

                    // The same Views are moved into whichever holder binds this row, so only one
                    // container holds them at a time.
                    SuggestionsViewHolder svh = (SuggestionsViewHolder)holder;

                    // Builds the rows on first bind, or again once the list has been emptied.
                    if(suggestionViews == null || suggestionViews.size() == 0) buildSuggestions();

                    // The container is refilled when the rows were just built or when a follow
                    // changed the number of rows; otherwise the Views it holds are kept.
                    if(!suggestionsBuilt || svh.containerLayout.getChildCount() != suggestionViews.size()) {

                        // When right-to-left flipping is on, the strip is forced to left-to-right,
                        // so it scrolls from the same side that fullScroll(FOCUS_LEFT) uses.
                        if(AppUtils.isViewFlipSupported() && AppUtils.isRtlFlipEnabled()){

                            if(svh.containerLayout != null) {
                                svh.containerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                svh.scrollView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                svh.containerLayout.invalidate();
                                svh.scrollView.invalidate();
                            }
                        }

                        // The strip is moved to its left end before being refilled.
                        svh.scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                        // Clears the container first, so the same Views are not added twice.
                        svh.containerLayout.removeAllViews();

                        if(suggestionViews != null && suggestionViews.size() > 0){
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // The right margin, 10 dp from the constructor, puts space between the
                            // rows.
                            params.rightMargin = padding;

                            for (Object tempView : suggestionViews) {
                                View v = (View) tempView;
                                // A View must be taken from its old parent, such as another
                                // recycled holder, before it can be added here.
                                if(v.getParent() != null)
                                    ((ViewGroup)v.getParent()).removeView(v);

                                svh.containerLayout.addView(v, params);
                            }
                        }

                        // Marks the strip as built, so later binds skip the refill until
                        // buildSuggestions or a count change asks for it again.
                        suggestionsBuilt = true;
                    }
                    break;
            }
        }

        /**
         * Includes the footer and the suggestions row, so this is not the number of real posts.
         */
        @Override
        public int getItemCount() {
            return posts.size();
        }

        /**
         * Holds the row's Views plus the bound post, its row Id and its reaction popup, so the
         * shared listeners can work from the View's tag.
         */
        public class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public ImageView avatarImage;
            public ImageView contentImage;
            public ImageView playImage;
            public TextView usernameText;
            public TextView nameText;
            public TextView timeText;
            public TextView bodyText;
            public TextView commentCountText;
            public TextView retweetCountText;
            public TextView likeCountText;
            public CheckedTextView replyCheck;
            public CheckedTextView retweetCheck;
            public CheckedTextView likeCheck;
            public CheckedTextView dislikeCheck;
            public CheckedTextView interestCheck;
            public CheckedTextView chatCheck;
            public ImageView chatIcon;
            public RelativeLayout pillLayout;
            public TextView retweeterText;
            public LinearLayout containerLayout;
            public RelativeLayout interactionLayout;
            public View divider;
            /**
             * The popup opened from this row by a long press; set in the long-click handler and
             * used by the button's touch listener.
             */
            public ReactionPopup reactionPopup;
            /**
             * The displayed post: the original for reposts. Local reaction and repost changes are
             * made to this object.
             */
            public BalbaleItem.Post post;
            /**
             * The row's own Id, which for reposts is the repost's Id. Snapshot checks and
             * fetchPost use it.
             */
            public long postId;
            public final RowClickListener itemListener;

            /**
             * A row tap marks the row as selected and passes on its current adapter position.
             */
            @Override
            public void onClick(View v){
                v.setSelected(true);
                itemListener.onRowClick(v, this.getAdapterPosition());
            }

            /**
             * The row's Views are found once here, and the whole row gets the click listener.
             */
            public PostViewHolder(View v, RowClickListener listener) {
                super(v);

                avatarImage = (ImageView) v.findViewById(R.id.user_image);
                contentImage = (ImageView) v.findViewById(R.id.img_content);
                playImage = (ImageView) v.findViewById(R.id.img_play);
                usernameText = (TextView) v.findViewById(R.id.username);
                nameText = (TextView) v.findViewById(R.id.name);
                timeText = (TextView) v.findViewById(R.id.time);
                bodyText = (TextView) v.findViewById(R.id.text_item);
                replyCheck = (CheckedTextView) v.findViewById(R.id.tv_reply);
                retweetCheck = (CheckedTextView) v.findViewById(R.id.tv_retweet);
                likeCheck = (CheckedTextView) v.findViewById(R.id.tv_like);
                dislikeCheck = (CheckedTextView) v.findViewById(R.id.tv_dislike);
                interestCheck = (CheckedTextView) v.findViewById(R.id.tv_interest);
                chatCheck = (CheckedTextView) v.findViewById(R.id.tv_chat);
                chatIcon = (ImageView) v.findViewById(R.id.iv_chat);
                pillLayout = (RelativeLayout) v.findViewById(R.id.pill);
                retweeterText = (TextView) v.findViewById(R.id.retweeter_item);
                containerLayout = (LinearLayout) v.findViewById(R.id.layout_container);

                commentCountText = (TextView) v.findViewById(R.id.tv_commentcount);
                retweetCountText = (TextView) v.findViewById(R.id.tv_retweetcount);
                likeCountText = (TextView) v.findViewById(R.id.tv_likecount);

                interactionLayout = (RelativeLayout) v.findViewById(R.id.ly_interaction);
                divider = v.findViewById(R.id.divider);

                itemListener = listener;
                // The holder is its own click listener, so taps on the row outside the controls
                // reach onRowClick.
                v.setOnClickListener(this);
            }
        }

        /**
         * The footer row has no Views to hold.
         */
        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public LoadingViewHolder(View v) {
                super(v);
            }
        }

        /**
         * Holds the strip's row container and the horizontal scroll view around it.
         */
        public class SuggestionsViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout containerLayout;
            public HorizontalScrollView scrollView;

            public SuggestionsViewHolder(View v) {
                super(v);
                containerLayout = (LinearLayout) v.findViewById(R.id.layout_container);
                scrollView = (HorizontalScrollView) v.findViewById(R.id.hscroll);
            }
        }
    }
}
