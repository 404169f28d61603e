/*
 * Shows one user's posts, or the posts that user interacted with, as an endlessly paged
 * RecyclerView inside BalbaleUserActivity, and lets the viewer react, repost, reply, open details
 * and jump to profiles or chats from each row. Every feed load goes through fetchPage:
 * requestInFlight lets only one run at a time, and loadState tells its callback whether to replace
 * the list, refresh it in place, jump to the top or append a page. PostAdapter holds the posts
 * plus a trailing placeholder footer row, which is why several loops stop one short of
 * getItemCount(). Row actions update the row at once, keep a JSON snapshot in lastPostJson for
 * rollback, and hold actionInFlight while the server call runs. Most actions end in refreshPost,
 * which reloads the single post and releases that lock.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.image.ImageLoaderHolder;
import ui.list.EndlessScrollListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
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
import com.quadatro.viva.model.BalbaleItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.Response;

import reaction.PopupError;
import reaction.ReactionPopup;
import reaction.ReactionPopupListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BalbaleFeedFragment2 extends BaseFragment implements View.OnClickListener {
    public FrameLayout rootLayout;
    /**
     * Set when loadMoreTask starts a load-more request and cleared when that request's result or
     * failure is handled. isLoadMore's sibling isLastPage() reports it, so it reads true for as
     * long as that page is outstanding.
     */
    public boolean loadMorePending = false;
    /**
     * Not read anywhere in this class.
     */
    public final int spanCount = 3;
    /**
     * Id of the user whose feed is shown. It stays -1 until it is read from the intent or the
     * arguments, and it is sent as a string in every feed request.
     */
    public long userId = -1;
    /**
     * feedType 1 selects the post feed API, and any other value selects the user-interactions API.
     * pageOffset and pageSize hold the paging of the last request sent, and load-more builds the
     * next offset from them.
     */
    public int feedType = -1,initialPosition = 0, pageSize = 10, pageOffset = 0;
    public RecyclerView recyclerView;
    public PostAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ProgressBar progressBar;
    /**
     * isoDateFormat parses server timestamps as UTC. dayMonthFormat renders posts older than the
     * current day in the default locale.
     */
    public SimpleDateFormat isoDateFormat,dayMonthFormat;
    /**
     * Scroll anchor written by saveScrollPosition and remapped by restoreScrollAnchor before the
     * list is replaced. A value of -1 means no item was visible.
     */
    public int firstVisiblePosition,firstVisibleOffset;
    public float scrollFraction = 0;
    /**
     * Mode of the request in flight. The fetch callbacks read it to decide how to merge the
     * results, and the load-more branch sets it back to Start when it is done.
     */
    public BalbaleHelper.LoadMode loadState = BalbaleHelper.LoadMode.Start;
    /**
     * requestInFlight serialises feed fetches. actionInFlight blocks new like, long-press and
     * repost taps until setActionLock(false) clears it.
     */
    public boolean requestInFlight = false,actionInFlight = false;
    /**
     * Set to the host activity in onCreateView. It is used as the context for single-post requests
     * and for session lookups.
     */
    public Context hostActivity;
    /**
     * The host activity's toolbar progress bar, shown during Progress and AddPost reloads. It may
     * be null, so every use is checked.
     */
    public ProgressBar loadingIndicator;
    public LinearLayout progressContainer;
    /**
     * JSON copy of the list item, taken just before a reaction or repost action. It is parsed back
     * to roll the row back when the server call fails, and each new action overwrites it.
     */
    public String lastPostJson;
    /**
     * Popup currently attached to rootLayout. reactionPopupActive is true from the long press
     * until the popup reports a selection or a dismissal.
     */
    public ReactionPopup reactionPopup;
    /**
     * listVisible mirrors showList and hideList, so that fetch callbacks leave a deliberately
     * hidden list hidden.
     */
    public boolean reactionPopupActive,listVisible = true;
    public String baseUrl;
    /**
     * Id of the single row whose body text is expanded, compared with PostViewHolder.boundPostId
     * on every bind. A value of 0 means no row is expanded.
     */
    public long expandedPostId = 0;
    public boolean touchBlocked = false;

    /**
     * Main-thread handler for load-more retries and for the delayed footer restores.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by the scroll listener. While a fetch is in flight it re-posts itself every second;
     * otherwise it asks for the next 20 posts after the current page. Example: after the first
     * page (offset 0, size 10) it requests offset 10 with size 20, and after that offset 30 with
     * size 20.
     */
    public Runnable loadMoreTask = new Runnable(){
        public void run(){
            if(!requestInFlight){
                loadMorePending = true;
                fetchPage(BalbaleHelper.LoadMode.LoadMore, pageOffset+pageSize,20);
            }else{
                mainHandler.postDelayed(this, 1000);
            }
        }
    };



    /**
     * Fetches one post and swaps it into the row at position; replaceItem accepts it only if the
     * ids still match. A position of -1 or an id mismatch falls back to a silent reload of the
     * whole loaded range. Reaction and repost flows call this last, and its callbacks release
     * their action lock.
     */
    public void refreshPost(long postId, final int position) {

        Retrofit retro = ApiClientFactory.createSessionRetrofit(hostActivity);
        String session = UserSession.getInstance(hostActivity).getSessionKey();
        final ApiClientFactory.PostApi service = retro.create(ApiClientFactory.PostApi.class);
        // The post id is sent as a string, together with the session key of the current user.
        Call<BalbaleItem.Post> call = service.getPost(session,""+ postId);

        call.enqueue(new Callback<BalbaleItem.Post>() {

            @Override
            public void onFailure(Call<BalbaleItem.Post> call, Throwable t) {
                // A network failure leaves the optimistic row state as it is and only releases the
                // lock.
                setActionLock(false);
            }
            @Override
            public void onResponse(Call<BalbaleItem.Post> call, Response<BalbaleItem.Post> response) {
                if (response.isSuccessful()) {
                    BalbaleItem.Post post = response.body();
                    // On the -1 and mismatch paths the method returns before releasing the lock.
                    // fetchPage's callbacks call setActionLock(false) when that reload finishes.
                    if(position == -1){
                        reloadSilently();
                        return;
                    }else{
                        boolean success = adapter.replaceItem(position,post);
                        if(!success){
                            reloadSilently();
                            return;
                        }
                    }
                }
                // Unsuccessful responses leave the list unchanged but still release the lock.
                setActionLock(false);
            }
        });
    }



    public void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        listVisible = true;
    }


    /**
     * INVISIBLE keeps the list's layout space. listVisible then stops the fetch callbacks from
     * showing the list again.
     */
    public void hideList() {
        recyclerView.setVisibility(View.INVISIBLE);
        listVisible = false;
    }

    public void onClick(View view) {

    }

    public void onPause() {
        super.onPause();
        // An open reaction popup is dismissed when the fragment pauses.
        if(reactionPopupActive){
            if(reactionPopup != null){
                reactionPopup.dismiss();
            }
        }
    }

    public void onResume() {
        super.onResume();
        LinkPreview.clearLinkCache(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a BalbaleUserActivity. Its toolbar progress bar serves as the refresh
        // indicator, and its fab and view pager are used later on.
        View anchor = inflater.inflate(R.layout.recyclerview_layout, container, false);
        hostActivity = getActivity();
        recyclerView = (RecyclerView)anchor.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar)anchor.findViewById(R.id.progress_bar);
        rootLayout = (FrameLayout)anchor.findViewById(R.id.root);
        loadingIndicator = ((BalbaleUserActivity)getActivity()).toolbarProgress;
        baseUrl = ((QuadatroApplication)getActivity().getApplicationContext()).getPrimaryDomain();

        // The layout is a vertical, non-reversed linear list; saveScrollPosition and the scroll
        // restores rely on this layout manager.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        adapter = new PostAdapter(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onBottomVisibilityChanged(boolean isVisible, boolean isBoundary) {

                // The activity is null once the fragment is detached, so the fab is left untouched
                // in that case.
                BalbaleUserActivity main = (BalbaleUserActivity)getActivity();

                if (main != null) {
                    // The fab is shown only while the bottom is visible at the boundary, and it is
                    // hidden otherwise.
                    if(isBoundary && isVisible){
                        main.fab.show();
                    }else{
                       main.fab.hide();
                    }
                }
            }
            @Override
            public void onAtTopChanged(boolean isAtTop) {

            }
            @Override
            public boolean isLoading() {
                return touchBlocked;
            }

            @Override
            public boolean isLastPage() {
                // Reports true from the moment loadMoreTask starts a request until its result or
                // failure clears loadMorePending.
                return loadMorePending;
            }

            @Override
            public void loadMore() {
                // Any queued loadMoreTask is removed first, so repeated bottom hits queue at most
                // one task.
                mainHandler.removeCallbacks(loadMoreTask);
                mainHandler.post(loadMoreTask);
            }
        });
        return anchor;
    }



    public void onDestroy(){
        LinkPreview.clearViewUrls();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Server timestamps carry milliseconds and no zone, so they are parsed as UTC.
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The intent's UserId is only a fallback. When arguments exist they override it, and a
        // missing key there sets it back to -1.
        userId = getActivity().getIntent().getLongExtra("UserId",-1);

        Bundle args = getArguments();
        if(args != null){
            userId = args.getLong("UserId",-1);
            feedType = args.getInt("Type",-1);
            initialPosition = args.getInt("Position",0);

            // A caller can open the fragment with the list hidden; fetch callbacks will not show
            // it until showList is called.
            if(args.getBoolean("WithHideRecyclerView",false)){
                hideList();
            }
        }
        dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
        progressContainer = (LinearLayout)getView().findViewById(R.id.progressContainer);
        // The full-screen spinner starts hidden and is raised above the list, so the Start load in
        // fetchPage can show it on top.
        progressBar.setVisibility(View.GONE);
        progressBar.bringToFront();


        // Row taps open the details screen with request code 2. onActivityResult then applies the
        // returned post, deletion or change flag.
        adapter.setItemClickListener(new RowClickListener(){
            public void onRowClick(View view, int pos) {
                BalbaleItem.Post post = adapter.getItem(pos);
                Intent intent = new Intent(getActivity(), BalbalePostDetailsActivity.class);
                intent.putExtra("POST", post);
                intent.putExtra("Position", pos);
                startActivityForResult(intent, 2);

            }
        });
        // The first load hides the list behind the spinner until the first page arrives.
        reloadFeed(BalbaleHelper.LoadMode.Start);

        // While a reaction popup is open, every touch on the list goes to the popup and is
        // consumed, so the list neither scrolls nor fires row clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(reactionPopupActive ){
                    if(reactionPopup != null){
                        reactionPopup.onTouchEvent(event);
                    }
                    return true;
                }else{
                    return false;
                }

            }
        });
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming invisible, for example after a pager swipe, closes any open reaction popup.
        if(!isVisibleToUser && reactionPopupActive){
            if(reactionPopup != null){
                reactionPopup.dismiss();
            }
        }
    }

    /**
     * Request 2 comes from the post details screen and request 3 from the reply editor. Only
     * RESULT_OK results are applied.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            long id;
            switch (requestCode) {
                case 2:
                    BalbaleItem.Post post = (BalbaleItem.Post)data.getSerializableExtra("POST");
                    int pos = data.getIntExtra("Position", -1);
                    boolean hasDeleted = data.getBooleanExtra("HasDeleted", false);

                    if (hasDeleted) {

                        if (post != null) {
                            // A deleted repost can appear in several rows, so every row showing
                            // the original post's id is removed. A plain post is removed only at
                            // its returned position.
                            if(isRepost(post)){
                                id = post.OriginalPost != null ? post.OriginalPost.Id : post.Id;
                                removePostFromList(id);
                            }else{
                                if (adapter != null && pos != -1) {
                                    adapter.removeItem(pos);
                                }
                            }
                        }

                        // A deletion also sets BalbaleFeedFragment's static refreshOnResume flag.
                        BalbaleFeedFragment.refreshOnResume = true;

                    } else {
                        // replaceItem ignores the update if the row at pos now holds a different
                        // post.
                        if(pos != -1 && post != null){
                            if(adapter != null){
                                adapter.replaceItem(pos,post);
                            }

                        }
                        // HasChange triggers a silent reload of the loaded range on top of the
                        // local replace.
                        if (data.getBooleanExtra("HasChange", false)) {
                            reloadSilently();
                        }
                    }
                    break;
                case 3:
                    if (data.getBooleanExtra("HasChange", false)) {
                        // A posted reply reloads the feed with the toolbar spinner and keeps the
                        // scroll position.
                        reloadFeed(BalbaleHelper.LoadMode.Progress);
                    }
                    break;
            }
        }

    }

    /**
     * Removes a post from the feed without a server round-trip; reposts are
     * matched by the id of their original post.
     * <p>
     * If other posts remain, the list is replaced and the scroll position is
     * restored from the saved anchor. If none remain, the list is cleared.
     *
     * @param postId
     *            the {@code Post.Id} of the post to remove
     */
    private void removePostFromList(long postId) {

        if (adapter == null) return;

        List<BalbaleItem.Post> updated = new ArrayList<>();

        // The last slot is treated as the footer row and left out. A null entry fails both id
        // checks and is kept.
        for (int i = 0; i < adapter.getItemCount()-1; i++) {
            BalbaleItem.Post post = adapter.getItem(i);

            if (post != null) {
                // Reposts are matched by their original's id, and plain posts by their own id.
                boolean isRepost = post.OriginalPost != null;

                if (isRepost && post.OriginalPost.Id == postId) {
                    continue;
                }

                if (!isRepost && post.Id == postId) {
                    continue;
                }
            }

            updated.add(post);
        }

        if (updated.size() > 0) {

            // keep scroll anchor
            saveScrollPosition();
            // restoreScrollAnchor reads the anchor from the adapter's current items, so it must
            // run before setItems replaces them. Example: the anchor is at old index 5 and the
            // post at index 2 is removed, so the anchor moves to index 4 and is scrolled to with
            // the saved pixel offset.
            restoreScrollAnchor(updated);

            adapter.setItems(updated);
            // The footer is appended again because updated holds only posts.
            adapter.addFooter();

            if (firstVisiblePosition != -1) {
                layoutManager.scrollToPositionWithOffset(
                        firstVisiblePosition,
                        firstVisibleOffset
                );
            }
        }
        else {

            // last item removed → clear UI
            adapter.setItems(updated);
        }
    }

    /**
     * Removes the first row that is the current user's repost of originalPostId. The loop stops
     * right after removing because later indices have shifted, and the footer slot is skipped.
     */
    private void removeOwnRepost(long originalPostId) {

        if(adapter == null){
            return;
        }

        for (int i = 0; i < adapter.getItemCount() -1; i++) {

            BalbaleItem.Post post = adapter.getItem(i);

            if(post != null && post.OriginalPost != null){
                if (post.OriginalPost.Id == originalPostId) {
                    // Only a repost made by the signed-in user is removed; reposts of the same
                    // original by others stay.
                    if(post.By != null && post.By.Id == UserSession.getUserId(hostActivity)){
                        adapter.removeItem(i);
                        break;
                    }
                }
            }
        }
    }
    /**
     * A post counts as a repost if it wraps an original, or if any of its interactions has type 8,
     * whatever that entry's count or HasInteraction flag.
     */
    private boolean isRepost(BalbaleItem.Post post) {
        if (post == null) return false;

        if (post.OriginalPost != null) return true;

        for (BalbaleItem.Interaction i : post.Interactions) {
            if (i.TypeId == 8) return true;
        }
        return false;
    }
    private void saveScrollPosition() {

        // findFirstVisibleItemPosition returns -1 when nothing is laid out, which the callers use
        // as "no anchor".
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

        View firstView = recyclerView.getChildAt(0);
        if (firstView != null) {
            // The offset is the first child's top edge relative to the top padding. It is negative
            // when the item is partly scrolled off.
            firstVisibleOffset = firstView.getTop() - recyclerView.getPaddingTop();
        } else {
            firstVisibleOffset = 0;
        }
    }


    /**
     * Maps the saved position to the anchor post's index in newItems, matching by Id and reading
     * the anchor from the adapter's current contents. If no item has that Id, firstVisiblePosition
     * keeps its old index.
     */
    private void restoreScrollAnchor(List<BalbaleItem.Post> newItems) {

        if(adapter == null || firstVisiblePosition == -1){
            return ;
        }

        BalbaleItem.Post anchorPost = adapter.getItem(firstVisiblePosition);

        for (int i = 0; i < newItems.size(); i++) {

            BalbaleItem.Post p = newItems.get(i);

            if (p.Id == anchorPost.Id) {
                firstVisiblePosition = i;
                return;
            }
        }
    }

    /**
     * Reloads the loaded range without any spinner and keeps the scroll position.
     */
    public void reloadSilently() {
        reloadFeed(BalbaleHelper.LoadMode.Silent);
    }

    /**
     * Reuses the current paging. fetchPage then resets the offset to 0 for Start, Silent, Progress
     * and AddPost.
     */
    public void reloadFeed(BalbaleHelper.LoadMode mode){
        fetchPage(mode,pageOffset,pageSize);
    }

    /** Puts back the paging of a failed load-more request, so that the next scroll asks again. */
    private void restorePaging(int offset, int size) {
        // Puts the offset and size back and re-opens load-more, so the next scroll asks for the
        // same page again.
        pageOffset = offset;
        pageSize = size;
        loadMorePending = false;
        loadState = BalbaleHelper.LoadMode.Start;
    }

    /**
     * Issues one feed request and drops the call entirely if one is already in flight. Because
     * only one runs at a time, loadState still holds this call's mode when its callback runs.
     */
    public void fetchPage(final BalbaleHelper.LoadMode mode, int offset, int pageSize) {

        if (requestInFlight) return;
        requestInFlight = true;

        // The paging before this call is kept, so that a failed load-more can put it back.
        int lastPageOffset = pageOffset;
        int lastPageSize = this.pageSize;

        loadState = mode;

        pageOffset = offset;
        this.pageSize = pageSize;

        // Start shows the full-screen spinner and hides the list (GONE) until the response
        // arrives. The page size passed in is kept.
        if (loadState == BalbaleHelper.LoadMode.Start) {
            pageOffset = 0;
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_color_background));
        }
        else if (loadState == BalbaleHelper.LoadMode.Progress || loadState == BalbaleHelper.LoadMode.AddPost) {

            // Progress and AddPost show only the toolbar spinner and leave the list on screen.
            if(loadingIndicator != null){
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        /*
         * Refresh / preserve position
         */
        if (loadState == BalbaleHelper.LoadMode.Silent
            || loadState == BalbaleHelper.LoadMode.Progress
            || loadState == BalbaleHelper.LoadMode.AddPost) {

            // Refresh modes re-request everything loaded so far from offset 0, sized by the
            // current item count minus the footer. Example: 31 items including the footer give
            // offset 0 and size 30.
            pageOffset = 0;

            if (adapter != null && adapter.getItemCount() > 0) {

                // preserve currently loaded range
                this.pageSize =
                        adapter.showFooter
                                ? adapter.getItemCount() - 1
                                : adapter.getItemCount();
            }
        }

        Retrofit retro = ApiClientFactory.createSessionRetrofit(getActivity());
        String session = UserSession.getInstance(getActivity()).getSessionKey();

        Call<ArrayList<BalbaleItem.Post>> call;

        // feedType 1 reads the user's posts feed. Any other value reads the posts the user
        // interacted with.
        if (feedType == 1) {
            ApiClientFactory.PostFeedApi service = retro.create(ApiClientFactory.PostFeedApi.class);
            call = service.fetchPostFeed(
                    session,
                    "",
                    ""+userId,
                    ""+pageOffset,
                    String.valueOf(this.pageSize)
            );
        }
        else {
            ApiClientFactory.UserInteractionApi service = retro.create(ApiClientFactory.UserInteractionApi.class);
            call = service.fetchUserInteractions(
                    session,
                    ""+userId,
                    ""+pageOffset,
                    String.valueOf(this.pageSize)
            );
        }

        call.enqueue(new Callback<ArrayList<BalbaleItem.Post>>() {

            @Override
            public void onFailure(Call<ArrayList<BalbaleItem.Post>> call, Throwable t) {

                // Once the fragment is detached, the callback returns before touching any view or
                // field.
                if (!isAdded()) return;

                /*
                 * Restore exact failed request paging
                 */
                if (loadState == BalbaleHelper.LoadMode.LoadMore) {

                    restorePaging(lastPageOffset, lastPageSize);
                    requestInFlight = false;

                    setActionLock(false);
                    return;
                }

                // For the other modes the spinners are hidden, and the list reappears unless
                // hideList hid it.
                if (listVisible) {
                    recyclerView.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.GONE);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.divider_gray));

                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(View.GONE);
                }

                requestInFlight = false;
                setActionLock(false);
            }

            @Override
            public void onResponse(
                    Call<ArrayList<BalbaleItem.Post>> call,
                    Response<ArrayList<BalbaleItem.Post>> response) {

                // Once the fragment is detached, the callback returns before touching any view or
                // field.
                if (!isAdded()) return;

                if (listVisible) {
                    recyclerView.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.GONE);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.divider_gray));

                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(View.GONE);
                }

                // An unsuccessful response still hides the spinners above; only load-more restores
                // its paging.
                if (response.isSuccessful()) {

                    final ArrayList<BalbaleItem.Post> posts = response.body();

                    if (posts != null) {

                        /*
                         * INITIAL LOAD
                         */
                        if (loadState == BalbaleHelper.LoadMode.Start && posts.size() > 0) {

                            adapter.setItems(posts);
                            adapter.addFooter();
                        }

                        /*
                         * SILENT REFRESH / PROGRESSIVE REFRESH
                         */
                        else if (loadState == BalbaleHelper.LoadMode.Silent
                                || loadState == BalbaleHelper.LoadMode.Progress) {

                            // Silent and progressive refresh replace the list and keep the user on
                            // the same post. An empty result leaves the current list in place.
                            if (posts.size() > 0) {

                                saveScrollPosition();
                                restoreScrollAnchor(posts);

                                adapter.setItems(posts);
                                adapter.addFooter();

                                if (firstVisiblePosition != -1) {
                                    layoutManager.scrollToPositionWithOffset(
                                            firstVisiblePosition,
                                            firstVisibleOffset
                                    );
                                }
                            }
                        }

                        /*
                         * ADD POST
                         */
                        else if (loadState == BalbaleHelper.LoadMode.AddPost && posts.size() > 0) {

                            // AddPost replaces the list and jumps to the top. An empty result
                            // changes nothing.
                            adapter.setItems(posts);
                            adapter.addFooter();
                            layoutManager.scrollToPosition(0);
                        }

                        /*
                         * LOAD MORE
                         */
                        else if (loadState == BalbaleHelper.LoadMode.LoadMore) {

                            // The footer comes off before appending, so the new posts land above
                            // it; it is added back at the end.
                            adapter.removeFooter();

                            if (posts.size() > 0) {

                                adapter.appendItems(posts);
                                adapter.addFooter();
                            }
                            else {
                                // An empty page still restores the footer, 50 ms later, unless
                                // a refresh or an earlier restore has put one back meanwhile.
                                // loadMorePending is cleared either way, so isLastPage() reports
                                // false again.
                                mainHandler.postDelayed(() -> {
                                    if (isAdded() && !adapter.showFooter) {
                                        adapter.addFooter();
                                    }
                                }, 50);
                            }

                            // Clearing loadMorePending and setting loadState back to Start lets
                            // the scroll listener ask for another page.
                            loadMorePending = false;
                            loadState = BalbaleHelper.LoadMode.Start;
                        }

                    } else {
                        /*
                         * Response without a body
                         */
                        if (adapter != null && adapter.getItemCount() > 0) {

                            // A successful response without a body is handled like an empty
                            // load-more page, whatever the mode: the footer is removed, restored
                            // 50 ms later if still missing, and load-more is re-opened. This
                            // happens only when the list has items.
                            adapter.removeFooter();  // remove progress item
                            mainHandler.postDelayed(() -> {
                                if (isAdded() && !adapter.showFooter) {
                                    adapter.addFooter();
                                }
                            }, 50);
                            loadMorePending = false;
                            loadState = BalbaleHelper.LoadMode.Start;
                        }


                    }
                } else if (loadState == BalbaleHelper.LoadMode.LoadMore) {
                    // An unsuccessful load-more response restores the previous paging, in the same
                    // way as a failure.
                    restorePaging(lastPageOffset, lastPageSize);
                }

                // The in-flight flag is cleared last, after the list has been updated.
                requestInFlight = false;

                setActionLock(false);
            }
        });
    }

    /**
     * Holds posts and, while showFooter is true, one trailing placeholder Post with Id 0 that is
     * drawn as a progress row. The raw list is cast to BalbaleItem.Post on every read.
     */
    public class PostAdapter extends RecyclerView.Adapter{
        public List items = new ArrayList();
        public LayoutInflater inflater;
        public Context context;
        public long currentUserId;
        public SimpleDateFormat apiDateFormat;
        public RowClickListener itemClickListener;
        public boolean showFooter = false;

        public PostAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // The signed-in user's id is sent with every avatar and thumbnail request.
            currentUserId = UserSession.getUserId(context);
            apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.ss", Locale.US);
            // The constructor also sets the enclosing fragment's baseUrl, which is used to build
            // avatar and thumbnail URLs.
            baseUrl = ((QuadatroApplication)context.getApplicationContext()).getPrimaryDomain();
        }

        public int getItemViewType(int position) {
            // View type 1, the progress row, applies only to the last position and only while
            // showFooter is set. Every other position is a post row.
            return (position == items.size() - 1 && showFooter) ? 1 : 0;
        }
        public int getItemCount() {
            return items.size();
        }

        /**
         * Views of one post row. boundPostId is the Id of the list item itself (a repost's own id
         * for reposts), while boundPost is the post actually shown (the original for reposts).
         * Listeners reach the holder through view tags, so they act on its current binding.
         */
        public class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public long boundPostId;
            public BalbaleItem.Post boundPost;
            public ReactionPopup reactionPopup;
            public final RowClickListener clickListener;
            public ImageView userAvatar, contentImage,playIcon,chatIcon;
            public TextView usernameView, displayNameView,timeView,bodyText,retweeterView,commentCountView,retweetCountView,likeCountView;
            public CheckedTextView replyButton,retweetButton,likeButton,dislikeButton,interestButton,chatButton;
            public RelativeLayout pillLayout,interactionLayout;
            public LinearLayout containerLayout;
            public View divider;

            public PostViewHolder(View anchor, RowClickListener listener) {
                super(anchor);
                userAvatar = (ImageView)anchor.findViewById(R.id.user_image);
                contentImage = (ImageView)anchor.findViewById(R.id.img_content);
                playIcon = (ImageView)anchor.findViewById(R.id.img_play);
                usernameView = (TextView)anchor.findViewById(R.id.username);
                displayNameView = (TextView)anchor.findViewById(R.id.name);
                timeView = (TextView)anchor.findViewById(R.id.time);
                bodyText = (TextView)anchor.findViewById(R.id.text_item);
                replyButton = (CheckedTextView)anchor.findViewById(R.id.tv_reply);
                retweetButton = (CheckedTextView)anchor.findViewById(R.id.tv_retweet);
                likeButton = (CheckedTextView)anchor.findViewById(R.id.tv_like);
                dislikeButton = (CheckedTextView)anchor.findViewById(R.id.tv_dislike);
                interestButton = (CheckedTextView)anchor.findViewById(R.id.tv_interest);
                chatButton = (CheckedTextView)anchor.findViewById(R.id.tv_chat);
                chatIcon = (ImageView)anchor.findViewById(R.id.iv_chat);
                pillLayout = (RelativeLayout)anchor.findViewById(R.id.pill);
                retweeterView = (TextView)anchor.findViewById(R.id.retweeter_item);
                containerLayout = (LinearLayout)anchor.findViewById(R.id.layout_container);
                commentCountView= (TextView)anchor.findViewById(R.id.tv_commentcount);
                retweetCountView= (TextView)anchor.findViewById(R.id.tv_retweetcount);
                likeCountView= (TextView)anchor.findViewById(R.id.tv_likecount);
                interactionLayout = (RelativeLayout)anchor.findViewById(R.id.ly_interaction);
                divider = (View)anchor.findViewById(R.id.divider);
                clickListener = listener;
                anchor.setOnClickListener(this);
            }
            public void onClick(View view) {
                view.setSelected(true);
                // The position is read at tap time, so it reflects any insertions or removals
                // since the bind.
                clickListener.onRowClick(view, getAdapterPosition());
            }
        }
        /**
         * Replaces the entry at position only if the stored post has the same Id, so a stale
         * position cannot overwrite a different post. It returns false otherwise, including when
         * the slot is null.
         */
        public boolean replaceItem(int position,BalbaleItem.Post post){


            BalbaleItem.Post p = (BalbaleItem.Post)items.get(position);
            if(p == null || post.Id != p.Id){
               return false;
            }

            items.set(position,post);
            notifyItemChanged(position);

            return true;
        }
        public void addItem(BalbaleItem.Post item) {
            items.add(item);
            notifyItemInserted(items.size()-1);
        }
        public void appendItems(List newItems) {
            int startIndex = items.size();
            // Inserting at the current size is a plain append, announced as one range so existing
            // rows are not rebound.
            items.addAll(startIndex, newItems);
            notifyItemRangeInserted(startIndex, newItems.size());
        }
        public void addFooter(){
            // Each call appends another placeholder, so callers check showFooter first wherever a
            // footer may already be present.
            showFooter = true;
            addItem(new BalbaleItem.Post());
        }
        public BalbaleItem.Post getItem(int pos) {
            return (BalbaleItem.Post)items.get(pos);
        }
        public void removeFooter(){

            showFooter = false;
            // Clears showFooter in every case, but removes the last item only when it is a
            // placeholder with Id 0.
            int position = items.size()-1;
            BalbaleItem.Post post = getItem(position);
            if(post != null && post.Id == 0 ){
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
        public void removeItem(int pos) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
        /**
         * Replaces the whole list. It adds no footer; the callers do that.
         */
        public void setItems(List posts) {
            items.clear();
            items.addAll(posts);
            notifyDataSetChanged();
        }

        public void setItemClickListener(RowClickListener listener) {
            itemClickListener = listener;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Type 0 inflates a post row wired to the current row click listener, and type 1
            // inflates the progress row.
            switch (viewType) {
                case 0: {
                    View view = inflater.inflate(R.layout.balbale_row_new, parent, false);
                    holder = new PostViewHolder(view,itemClickListener);
                } break;
                case 1: {
                    View view = inflater.inflate(R.layout.item_progress, parent, false);
                    holder = new ProgressViewHolder(view);
                } break;
            }
            return holder;
        }

        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // Only post rows are bound; the progress row has nothing to set.
            if(getItemViewType(position) == 0) {
                BalbaleItem.Post post = (BalbaleItem.Post)items.get(position);



                final PostViewHolder vh = (PostViewHolder) holder;
                // Every field is reset first because holders are recycled across posts.
                vh.retweeterView.setVisibility(View.GONE);
                vh.bodyText.setVisibility(View.GONE);

                vh.likeCountView.setText(R.string.reactions);
                vh.retweetCountView.setText(R.string.balbale_repost);
                vh.commentCountView.setText(R.string.msg_comments);
                vh.likeButton.setText("  ");
                vh.likeButton.setChecked(false);
                vh.replyButton.setText("");
                vh.replyButton.setChecked(false);
                vh.dislikeButton.setText("");
                vh.dislikeButton.setChecked(false);
                vh.retweetButton.setText("");
                vh.retweetButton.setChecked(false);
                vh.interestButton.setText("");
                vh.interestButton.setChecked(false);

                // boundPostId is set from the list item before post is switched to the original,
                // so for reposts it stays the repost's own id.
                vh.boundPostId = post.Id;
                if(post.OriginalPost != null){
                    vh.retweeterView.setVisibility(View.VISIBLE);
                    // The reposter's name comes from the wrapping item. From here on post is the
                    // original, and every field below shows it.
                    vh.retweeterView.setText(getString(R.string.msg_reposted_at_x, post.By.getAccountName()));
                    post = post.OriginalPost;
                }
                vh.boundPost = post;


                // The avatar URL ends with the author's ProfilePicLastModified, so it changes
                // whenever that value changes.
                String url = baseUrl+
                        "/?USERNAME=TLPHttpClient&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=CP&REQUESTED="+post.By.Id+"&CLIENT_ID="+currentUserId+"&t="+post.By.ProfilePicLastModified;
                ImageLoaderHolder.getInstance()
                        .load(url)
                        .tag(BalbaleMainActivity.imageCacheKey)
                        .transform(
                                new BalbaleUserActivity.RoundedAvatarTransform(
                                        AppUtils.dpToPx(getActivity(), 10),
                                        AppUtils.dpToPx(getActivity(), 1)
                                )
                        )
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.avatar_contact)
                        .error(R.drawable.avatar_contact)
                        .into(vh.userAvatar);

                // Media views are cleared so a recycled row shows no image from a previous post.
                vh.contentImage.setVisibility(View.GONE);
                vh.playIcon.setVisibility(View.GONE);
                vh.contentImage.setImageDrawable(null);

                // The pill layout holds two children of its own. A third child is an image grid
                // added by an earlier bind, and it is removed here.
                if(vh.pillLayout.getChildCount() > 2){
                    vh.pillLayout.removeViewAt(2);
                }

                if(post.Attachments != null  && post.Attachments.size() > 0){
                    if(post.Attachments.size() == 1){

                        // A single attachment of type 16 is shown as its preview with the play
                        // icon brought on top.
                        if(post.Attachments.get(0).TypeId == 16  ){

                            vh.playIcon.setVisibility(View.VISIBLE);
                            vh.playIcon.bringToFront();
                            vh.contentImage.setVisibility(View.VISIBLE);

                            ImageLoaderHolder.getInstance()
                                    .load(post.Attachments.get(0).PreviewUrl)
                                    .tag(BalbaleMainActivity.imageCacheKey)
                                    .placeholder(R.drawable.image_overlay)
                                    .error(R.drawable.image_overlay)
                                    .into(vh.contentImage);

                        }else{

                            // Without a preview URL, a thumbnail URL is built from the
                            // attachment's Content with a thumb- prefix. With a preview URL, posts
                            // of ObjectTypeId 1 get the author's ProfilePicLastModified appended
                            // as t.
                            String temp_ = !TextUtils.isEmpty(post.Attachments.get(0).PreviewUrl) ? post.Attachments.get(0).PreviewUrl : "";

                            if(temp_.isEmpty()){

                                temp_ = baseUrl+"/?USERNAME=TLPHttpClient&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=M"+
                                        "&TERMINAL_SERIAL="+UserSession.getTerminalSerial(context) +
                                        "&REQUESTED="+"thumb-"+post.Attachments.get(0).Content+
                                        "&SENDER_ID="+post.By.Id+"&CLIENT_ID="+currentUserId+ "&t=";

                            }else{
                                if(post.ObjectTypeId == 1){
                                    temp_ = temp_+"&t="+post.By.ProfilePicLastModified;
                                }
                            }

                            vh.contentImage.setVisibility(View.VISIBLE);
                            vh.contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            ImageLoaderHolder.getInstance()
                                    .load(temp_)
                                    .tag(BalbaleMainActivity.imageCacheKey)
                                    .placeholder(R.drawable.image_overlay)
                                    .error(R.drawable.image_overlay)
                                    .into(vh.contentImage);
                        }
                    }else{
                        // Two or more attachments become an image grid of their preview URLs,
                        // added as the pill's third child.
                        String[] images = new String[post.Attachments.size()];
                        for(int i=0; i < post.Attachments.size();i++){
                            images[i] = post.Attachments.get(i).PreviewUrl;
                        }
                        LinearLayout l = ImageGrid.buildGrid(this.context,false,0,images,null);
                        vh.pillLayout.addView(l);
                    }
                }
                else{
                    // Without attachments, any image load still pending for this view is
                    // cancelled. A link found in the text gets a preview keyed by the row
                    // position.
                    ImageLoaderHolder.getInstance().cancelRequest(vh.contentImage);
                    String url_text = LinkPreview.extractUrl(post.Content);
                    if (!url_text.isEmpty()) {
                        LinkPreview.create(getActivity()).setPreview(position, url_text,vh.contentImage);
                    }
                }



                // The holder is kept on the view for the shared click handler below.
                vh.bodyText.setTag(vh);
                vh.bodyText.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view) {
                        TextView tv = (TextView) view;
                        // The holder comes from the tag, so a recycled view acts on the post it
                        // currently shows.
                        PostViewHolder holder = (PostViewHolder) tv.getTag();
                        // If BalbaleHelper handles the tap, expandedPostId follows the text's
                        // expanded state so it survives rebinding. Collapsing clears it only if
                        // this row was the expanded one.
                        if(BalbaleHelper.handleClickableSpanClick(tv,true)){
                            if(BalbaleHelper.isTextExpanded(tv)){
                                expandedPostId = holder.boundPostId;
                            }else{
                                if(expandedPostId == holder.boundPostId){
                                    expandedPostId = 0;
                                }
                            }

                        }else {
                           // Any other tap on the text acts as a row tap, at the holder's
                           // current adapter position.
                           int pos_ = holder.getAdapterPosition();
                           if(pos_ == -1) return;
                            holder.clickListener.onRowClick(holder.itemView, pos_);
                        }
                    }
                });

                // A static map is shown only for posts with no text, no attachments and a
                // location.
                boolean hasNoAttachment = ((post.Attachments == null || post.Attachments.size()==0) && post.Location != null);
                boolean hasNoContent = (post.Content == null || TextUtils.isEmpty(post.Content.trim()));
                if (hasNoContent && hasNoAttachment) {

                  // Any exception while building or loading the map is swallowed, and the row then
                  // simply has no map.
                  try {
                        StringBuilder urlString = new StringBuilder(
                                "https://maps.googleapis.com/maps/api/staticmap");

                        // Coordinates[1] is placed before Coordinates[0], both for the center and
                        // for the marker.
                        urlString.append("?center=" + String.valueOf(post.Location.Coordinates[1])+","+String.valueOf(post.Location.Coordinates[0]));
                        urlString.append("&zoom=" + String.valueOf(15));
                        // The size is a 200 dp square converted to pixels for this device.
                        urlString.append("&size=" + String.valueOf(AppUtils.dpToPx(context, 200))+"x"+String.valueOf
                                (AppUtils.dpToPx(context, 200)));
                        urlString.append("&markers=" + String.valueOf(post.Location.Coordinates[1])+","+String.valueOf(post.Location.Coordinates[0]));
                        urlString.append("&sensor=true");
                        urlString.append("&key=" + AppUtils.getSimpleApiKey(context));


                        vh.contentImage.setVisibility(View.VISIBLE);
                        ImageLoaderHolder.getInstance()
                                .load(urlString.toString())
                                .tag(BalbaleMainActivity.imageCacheKey)
                                .placeholder(R.drawable.image_overlay)
                                .error(R.drawable.image_overlay)
                                .into(vh.contentImage);
                    } catch (Exception e) {

                   }
                }

                vh.usernameView.setText(getString(R.string.msg_at_x, post.By.getAccountName()));
                // The display name falls back to the account name when it is empty.
                if (!TextUtils.isEmpty(post.By.getDisplayName())) {
                    vh.displayNameView.setText(post.By.getDisplayName());
                } else {
                    vh.displayNameView.setText(post.By.getAccountName());
                }

                // Hashtags are drawn using their Indices as start and end offsets into the
                // emoji-converted text. A pair that reaches past the text length, or an Indices
                // array shorter than two, is skipped.
                if(post.Hashtags != null && post.Hashtags.size() > 0){

                    Spannable sp =  EmojiUtils.getSpannable(context,post.Content);
                    SpannableString spanText = new SpannableString(sp);

                    for (final BalbaleItem.Hashtag hashtag : post.Hashtags) {
                        if (hashtag.Indices.length < 2
                                || spanText.length() < hashtag.Indices[0]
                                || spanText.length()< hashtag.Indices[1]) {
                            continue;
                        }

                        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(R.color.pressed_color));
                        spanText.setSpan(foregroundSpan, hashtag.Indices[0], hashtag.Indices[1],
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Tapping a hashtag opens search for "#" plus its Text, and the link is
                        // drawn without an underline.
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View textView) {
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
                        spanText.setSpan(clickableSpan, hashtag.Indices[0], hashtag.Indices[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    vh.bodyText.setVisibility(View.VISIBLE);
                    vh.bodyText.setText(spanText, TextView.BufferType.SPANNABLE);


                    // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent
                    // highlight hides the pressed background.
                    vh.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
                    vh.bodyText.setHighlightColor(Color.TRANSPARENT);
                    vh.bodyText.setClickable(true);

                }else{
                    String url_text = LinkPreview.extractUrl(post.Content);
                    // URLs longer than 40 characters are cut to their first 38 characters plus
                    // three dots. Every occurrence is replaced, but only the first one gets the
                    // highlight colour. Example: a 60-character link shows as 41 characters.
                    if (!url_text.isEmpty() && url_text.length() > 40) {

                        // shorten long links and highlight the shortened text
                        final String text = url_text.substring(0, 38) + "...";
                        String content = post.Content.replace(url_text,text);
                        Spannable sp =  new SpannableString(content);
                        Matcher matcher = Pattern.compile(Pattern.quote(text))
                                .matcher(content);

                        if(matcher.find()) {
                            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getResources().getColor(R.color.pressed_color));
                            sp.setSpan(foregroundSpan, matcher.start(), matcher.end(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        vh.bodyText.setText(sp);
                        vh.bodyText.setVisibility(View.VISIBLE);

                    }else if(post.Content != null && !post.Content.trim().isEmpty()){
                        // Other text is shown with emoji conversion. Empty or blank content leaves
                        // the body hidden.
                        vh.bodyText.setVisibility(View.VISIBLE);
                        vh.bodyText.setText(EmojiUtils.getSpannable(getActivity(),post.Content));
                    }
                }

                // Only the row whose id equals expandedPostId is bound expanded. All other rows
                // are passed collapsed=true with 350 to BalbaleHelper.expandText.
                boolean collapsed = vh.boundPostId != expandedPostId;
                BalbaleHelper.expandText(vh.bodyText,350,collapsed);

                // Shows a relative age for posts from the current day and day and month otherwise;
                // an unparsable time shows blank.
                vh.timeView.setText(formatTimestamp(post.PostedAt));
                setReactionIconDrawable(vh.likeButton,R.drawable.ic_inline_like_normal);


                // interaction type ids: -1 reactions, 5 comments, 8 reposts
                for (BalbaleItem.Interaction i : post.Interactions) {

                    // Counts of zero leave the default labels set above. The like button shows the
                    // icon for MyReaction only when the reaction count is positive and the viewer
                    // has a reaction.
                    if(i.TypeId == -1) {

                        if (i.Count > 0) {
                            vh.likeCountView.setText(""+i.Count);
                            if (post.MyReaction > 0) {

                                int interactionIcon = BalbaleHelper.getInlineReactionIcon(post.MyReaction);
                                setReactionIconDrawable(vh.likeButton,interactionIcon);
                                vh.likeButton.setChecked(true);

                            }
                        }

                    }
                   else if(i.TypeId == 5) {

                        if (i.Count > 0) {

                            // A comment count above zero replaces the label with the counted text,
                            // and the reply button is checked when the viewer has commented.
                            vh.commentCountView.setText(getString(R.string.msg_x_comments,String.valueOf(i.Count)));
                            if (i.HasInteraction) {
                                vh.replyButton.setChecked(true);
                            }
                           else{
                                vh.replyButton.setChecked(false);
                            }

                        }

                    }
                    else if(i.TypeId == 8) {

                        if (i.Count > 0) {
                            // A repost count above zero replaces the label, and the repost button
                            // is checked when the viewer has reposted.
                            vh.retweetCountView.setText(getString(R.string.msg_x_reposts,String.valueOf(i.Count)));
                            if (i.HasInteraction) {
                                vh.retweetButton.setChecked(true);
                            } else {
                                vh.retweetButton.setChecked(false);
                            }
                        }

                    }

                }

                if(post.Reactions != null && post.Reactions.size() > 0) {

                    // The reaction summary bitmap sits to the left of the count, and
                    // applyCountDrawable recycles the bitmap it replaces.
                    Bitmap mainBitmap = BalbaleHelper.createReactionsBitmap(post.Reactions);

                    if(mainBitmap != null){
                        Drawable myDrawable = new BitmapDrawable(getResources(), mainBitmap);
                        myDrawable.setBounds(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight());


                        applyCountDrawable(vh.likeCountView,myDrawable);
                        vh.likeCountView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 6));

                    }else{
                        applyCountDrawable(vh.likeCountView,null);
                    }
                }
                else{
                    vh.likeCountView.setText(R.string.reactions);
                    applyCountDrawable(vh.likeCountView,null);
                }

                vh.likeButton.setTag(vh);
                // A single tap toggles a plain like: reaction type 1 if the button is unchecked,
                // type 2 (removal) if it is checked. The row is updated at once and the server
                // call follows.
                vh.likeButton.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view) {
                        if(actionInFlight){
                            return;
                        }
                        final PostViewHolder holder = (PostViewHolder)view.getTag();
                        // A row being removed has no position and is ignored before the lock is
                        // taken.
                        if(holder.getAdapterPosition() == RecyclerView.NO_POSITION){
                            return;
                        }
                        setActionLock(true);

                        // Snapshot of the list item (the wrapper, for reposts) taken before any
                        // change, used for rollback on failure.
                        lastPostJson = new Gson().toJson(adapter.getItem(holder.getAdapterPosition()));

                        int val = 1;

                        if(holder.likeButton.isChecked()){
                            val = 2;
                        }

                        holder.likeButton.setChecked(!holder.likeButton.isChecked());


                        if(val == 2){

                            setReactionIconDrawable(holder.likeButton, R.drawable.ic_inline_like_normal);

                            int count = 0;
                            try{
                                // The count text may be the word label. Parsing then fails, count
                                // stays 0, and the decrement yields -1, which shows the label
                                // again.
                                count = Integer.parseInt(holder.likeCountView.getText().toString());
                            }catch (Exception e){
                                e.getMessage();
                            }
                            count--;


                            if(count > 0){
                                holder.likeCountView.setText(String.valueOf(count));
                            }else{
                                holder.likeCountView.setText(R.string.reactions);
                            }
                            // This must run before applyReactionInteraction, which resets
                            // MyReaction to 0.
                            Iterator<BalbaleItem.Reaction> it =  holder.boundPost.Reactions.iterator();

                            while (it.hasNext()) {
                                BalbaleItem.Reaction reaction =  it.next();

                                if(reaction.TypeId == holder.boundPost.MyReaction){
                                    // The entry of this user's type loses one and is dropped at
                                    // zero; the bitmap is then rebuilt or cleared.
                                    if(reaction.Count > 0){
                                        if(--reaction.Count == 0) it.remove();
                                        if(holder.boundPost.Reactions.size() == 0){
                                            applyCountDrawable(holder.likeCountView,null);
                                        }else{
                                            Bitmap mainBitmap = BalbaleHelper.createReactionsBitmap(holder.boundPost.Reactions);
                                            if(mainBitmap != null){
                                                Drawable myDrawable = new BitmapDrawable(getResources(), mainBitmap);
                                                myDrawable.setBounds(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight());
                                                applyCountDrawable(holder.likeCountView,myDrawable);
                                                holder.likeCountView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 6));
                                            }
                                            else{
                                                applyCountDrawable(holder.likeCountView,null);
                                            }
                                        }
                                    }

                                    break;
                                }

                            }
                            // The lock taken above stays on until sendReaction's refreshPost
                            // finishes.
                            applyReactionInteraction(val,holder);
                            sendReaction(val,holder);
                            return;

                        }

                        int count = 0;
                        try{
                            // Example: "4" becomes 5. The word label does not parse, so the count
                            // starts at 1.
                            count = Integer.parseInt(holder.likeCountView.getText().toString().trim());
                        }catch (Exception e){
                            e.getMessage();
                        }

                        count++;

                        holder.likeCountView.setText(String.valueOf(count));
                        setReactionIconDrawable(holder.likeButton,R.drawable.ic_inline_action_like);

                        boolean countUpdated = false;
                        // A plain like adds one to the type-1 entry, or inserts a new type-1 entry
                        // (at the end of an empty list, at the front otherwise). The bitmap is
                        // rebuilt only when an entry was created.
                        if(holder.boundPost.Reactions == null || holder.boundPost.Reactions.size() == 0){
                            holder.boundPost.Reactions = new ArrayList<>();
                            holder.boundPost.Reactions.add(new BalbaleItem.Reaction(1,1));

                        }
                        else
                        {


                            for(BalbaleItem.Reaction reaction:holder.boundPost.Reactions){
                                if(reaction.TypeId == 1){
                                    reaction.Count++;
                                    countUpdated = true;
                                    break;
                                }
                            }

                            if(!countUpdated){
                                holder.boundPost.Reactions.add(0,new BalbaleItem.Reaction(val,1));
                            }
                        }

                        if(!countUpdated){
                            Bitmap mainBitmap = BalbaleHelper.createReactionsBitmap(holder.boundPost.Reactions);
                            if(mainBitmap != null){
                                Drawable myDrawable = new BitmapDrawable(getResources(), mainBitmap);
                                myDrawable.setBounds(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight());
                                applyCountDrawable(holder.likeCountView,myDrawable);
                                holder.likeCountView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 6));
                            }
                            else{
                                applyCountDrawable(holder.likeCountView,null);
                            }
                        }

                        applyReactionInteraction(val,holder);
                        sendReaction(val,holder);
                    }
                });

                vh.likeButton.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent event) {
                        final PostViewHolder holder = (PostViewHolder)view.getTag();
                        // While a popup is open, touches on the button are also fed to that
                        // holder's popup. Returning false lets the normal click and long-click
                        // handling go on.
                        if(reactionPopupActive && reactionPopup != null ){
                            holder.reactionPopup.onTouchEvent(event);
                        }
                        return false;
                    }
                });

                vh.likeButton.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {

                        // A second long press is ignored while a popup is already attached to
                        // rootLayout, and also while an action runs.
                        if(reactionPopup != null && rootLayout.findViewById(R.id.reaction) != null){
                            return false;
                        }
                        if(actionInFlight){
                            return false;
                        }

                        final PostViewHolder holder = (PostViewHolder)view.getTag();
                        if(holder.getAdapterPosition() == RecyclerView.NO_POSITION){
                            return false;
                        }

                        // The snapshot is taken before the popup opens, because toggleReaction and
                        // its rollback use it after a selection.
                        lastPostJson = new Gson().toJson(adapter.getItem(holder.getAdapterPosition()));


                        int[] viewLocation = new int[2];
                        int[] rootLayoutLocation = new int[2];
                        view.getLocationOnScreen(viewLocation);
                        rootLayout.getLocationOnScreen(rootLayoutLocation);



                        // The popup is placed using the button's screen y and height, relative to
                        // rootLayout's screen y.
                        reactionPopup = new ReactionPopup(context,viewLocation[1],view.getHeight(),rootLayoutLocation[1]);

                        holder.reactionPopup = reactionPopup;

                        // The fixed id lets the check above find an attached popup with
                        // findViewById.
                        reactionPopup.setId(R.id.reaction);
                        holder.reactionPopup.setListener(new ReactionPopupListener() {
                            @Override
                            public void onSelected(PopupError error) {
                                setActionLock(true);
                                // A picked reaction takes the lock, removes the popup and applies
                                // the type through toggleReaction, then pager swiping is restored.
                                reactionPopupActive = false;
                                rootLayout.removeView(holder.reactionPopup);
                                toggleReaction(error.reactionType , holder);

                                if(isAdded()){
                                    ((BalbaleUserActivity) getActivity()).viewPager.setSwipeable(true);
                                }

                            }
                            @Override
                            public void onDismissed() {
                                reactionPopupActive = false;
                                rootLayout.removeView(holder.reactionPopup);

                                // A synthetic ACTION_CANCEL ends the touch sequence the list
                                // received during the long press.
                                long time = System.currentTimeMillis();
                                MotionEvent cancelEvent = MotionEvent.obtain(time, time + 1, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                                recyclerView.onTouchEvent(cancelEvent);
                                if(isAdded()){
                                    ((BalbaleUserActivity) getActivity()).viewPager.setSwipeable(true);
                                }

                            }
                        });

                        reactionPopupActive = true;

                        holder.reactionPopup.bringToFront();
                        // The popup is added over the list, and the pager's swiping stays disabled
                        // until it closes.
                        rootLayout.addView(reactionPopup);
                        ((BalbaleUserActivity) getActivity()).viewPager.setSwipeable(false);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });

                vh.likeCountView.setTag(vh);
                vh.likeCountView.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view) {

                        PostViewHolder holder = (PostViewHolder) view.getTag();
                        // Opens the reaction details screen only when there are reactions, passing
                        // the per-type counts as JSON.
                        if(holder.boundPost.Reactions != null && holder.boundPost.Reactions.size() > 0) {
                            Gson gson = new Gson();
                            Intent intent = new Intent(context, ReactionDetailsActivity.class);
                            intent.putExtra("OwnerId",holder.boundPost.By.Id);
                            intent.putExtra("PostId",holder.boundPost.Id);
                            intent.putExtra("ObjectType",holder.boundPost.ObjectTypeId);
                            intent.putExtra("Interactions", gson.toJson(BalbaleHelper.buildReactionCountMap(holder.boundPost.Reactions)));
                            startActivity(intent);
                        }
                    }
                });

                vh.retweetButton.setTag(vh);
                // A checked button means the viewer has already reposted: tapping undoes it,
                // otherwise it reposts. Counts are parsed from the first word of the label, for
                // example "3 reposts" gives 3.
                vh.retweetButton.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view) {
                        if(actionInFlight){
                            return;
                        }

                        final PostViewHolder vh = (PostViewHolder)view.getTag();
                        if(vh.getAdapterPosition() == RecyclerView.NO_POSITION){
                            return;
                        }
                        setActionLock(true);

                        lastPostJson = new Gson().toJson(adapter.getItem(vh.getAdapterPosition()));

                        if(vh.retweetButton.isChecked()){


                            vh.retweetButton.setChecked(!vh.retweetButton.isChecked());

                            int repostCount = 0;
                            try{
                                repostCount = Integer.parseInt(vh.retweetCountView.getText().toString().trim().split("[ ]")[0]);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            repostCount--;
                            if(repostCount > 0) {
                                vh.retweetCountView.setText(getString(R.string.msg_x_reposts,String.valueOf(repostCount)));
                            }
                            else{
                                vh.retweetCountView.setText(R.string.balbale_repost);
                            }

                            applyRepostInteraction(false,vh);

                            // On failure the row is restored from the snapshot if it still shows
                            // the same item. Otherwise the button and count are flipped back by
                            // hand. Either way the post is then reloaded.
                            BalbaleHelper.undoRepostAsync(getActivity(), new BalbaleItem.UndoRepost(13, vh.boundPost.Id), new BalbaleHelper.BooleanCallback() {
                                @Override
                                public void onResult(boolean success) {

                                    if (!success) {
                                        final BalbaleItem.Post prevPost = parsePostJson(lastPostJson);
                                        boolean postIsSafe = prevPost != null;

                                        if (postIsSafe && prevPost.Id == vh.boundPostId) {
                                            if (vh.getAdapterPosition() > -1) {
                                                adapter.replaceItem(vh.getAdapterPosition(), prevPost);
                                            } else {
                                                postIsSafe = false;
                                            }
                                        } else {
                                            postIsSafe = false;
                                        }
                                        if (!postIsSafe) {
                                            try {

                                                vh.retweetButton.setChecked(!vh.retweetButton.isChecked());
                                                int repostCount = 0;
                                                try {
                                                    repostCount = Integer.parseInt(vh.retweetCountView.getText().toString().trim().split("[ ]")[0]);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                repostCount++;
                                                vh.retweetCountView.setText(getString(R.string.msg_x_reposts,String.valueOf(repostCount)));


                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        refreshPost(vh.boundPostId, vh.getAdapterPosition());
                                    } else {

                                        // On success other rows showing the same post are updated
                                        // and this user's repost row is dropped. The lock is
                                        // cleared at once rather than after the 400 ms delay.
                                        replacePostInList(vh. boundPost);
                                        removeOwnRepost(vh.boundPost.Id);

                                        actionInFlight = false;
                                    }
                                }
                            });
                        }
                        else{

                            vh.retweetButton.setChecked(!vh.retweetButton.isChecked());



                            int repostCount = 0;
                            try{
                                // A label that does not parse starts the count at 0, so the first
                                // repost shows 1.
                                repostCount = Integer.parseInt(vh.retweetCountView.getText().toString().trim().split("[ ]")[0]);
                            }catch (Exception e){
                            }
                            repostCount++;
                            vh.retweetCountView.setText(getString(R.string.msg_x_reposts,String.valueOf(repostCount)));
                            applyRepostInteraction(true,vh);

                            // Reposting mirrors the undo path: the row is updated first and rolled
                            // back on failure. On success the other rows are updated and the post
                            // is reloaded, which releases the lock.
                            BalbaleHelper.repostAsync(getActivity(), vh.boundPost.Id, new BalbaleHelper.BooleanCallback() {
                                @Override
                                public void onResult(boolean success) {

                                    if (!success) {
                                        final BalbaleItem.Post prevPost = parsePostJson(lastPostJson);
                                        boolean postIsSafe = prevPost != null;

                                        if (postIsSafe && prevPost.Id == vh.boundPostId) {
                                            if (vh.getAdapterPosition() > -1) {
                                                adapter.replaceItem(vh.getAdapterPosition(), prevPost);
                                            } else {
                                                postIsSafe = false;
                                            }
                                        } else {
                                            postIsSafe = false;
                                        }
                                        if (!postIsSafe) {
                                            try {

                                                vh.retweetButton.setChecked(!vh.retweetButton.isChecked());
                                                int repostCount = 0;
                                                try {
                                                    repostCount = Integer.parseInt(vh.retweetCountView.getText().toString().trim().split("[ ]")[0]);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                repostCount--;
                                                if(repostCount > 0) {
                                                    vh.retweetCountView.setText(getString(R.string.msg_x_reposts,String.valueOf(repostCount)));
                                                }
                                                else{
                                                    vh.retweetCountView.setText(R.string.balbale_repost);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        refreshPost(vh.boundPostId, vh.getAdapterPosition());
                                    } else {

                                        replacePostInList(vh.boundPost);
                                        refreshPost(vh.boundPostId, vh.getAdapterPosition());


                                    }
                                }
                            });
                        }
                    }
                });

                vh.replyButton.setTag(vh);
                vh.replyButton.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view) {
                        PostViewHolder viewHolder = (PostViewHolder)view.getTag();
                        Intent intent = new Intent(getActivity(), BalbalehWritePostActivity.class);
                        intent.putExtra("CommentPost", true);
                        intent.putExtra("POST", viewHolder.boundPost);
                        // Request 3: a HasChange result reloads the feed.
                        startActivityForResult(intent, 3);

                    }
                });
                vh.userAvatar.setTag(vh);
                vh.userAvatar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PostViewHolder holder = (PostViewHolder)view.getTag();

                        // The avatar opens the author's profile, except when the author is the
                        // user this feed belongs to.
                        if(userId != holder.boundPost.By.Id) {
                            Intent intent = new Intent(context, BalbaleUserActivity.class);
                            intent.putExtra("mUserId", holder.boundPost.By.Id);
                            intent.putExtra("SocialUser", holder.boundPost.By);
                            startActivity(intent);
                        }
                    }
                });

                // The chat icon shows only on posts by friends other than the current user.
                if(post.By.Id == UserSession.getUserId(context)){
                    vh.chatIcon.setVisibility(View.INVISIBLE);
                }else{
                    if(post.By.Friend ) {
                        vh.chatIcon.setVisibility(View.VISIBLE);
                    }else{
                        vh.chatIcon.setVisibility(View.INVISIBLE);
                    }

                }



                // chat icon
                vh.chatIcon.setTag(vh);
                vh.chatIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PostViewHolder holder = (PostViewHolder)view.getTag();

                        // Opens a direct chat with the shown post's author.
                        Intent home = new Intent(context, ChatsActivity.class);
                        home.putExtra("account_id", holder.boundPost.By.Id);
                        home.putExtra("InDirect", true);
                        startActivity(home);
                    }
                });
            }
        }

        public class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressViewHolder(View v) {
                super(v);
            }
        }
    }
    /**
     * Replaces the left compound drawable of a count view and recycles the bitmap of the previous
     * one. The previous left drawable must be a BitmapDrawable, which is true of everything this
     * class puts there.
     */
    private void applyCountDrawable(TextView view,Drawable newDrawable){
        Bitmap oldBitmap = null; // Keep a reference to the old bitmap

        if (view.getCompoundDrawables()[0] != null) {
            oldBitmap = ((BitmapDrawable) view.getCompoundDrawables()[0]).getBitmap(); // Get the current bitmap
        }
        view.setCompoundDrawablesWithIntrinsicBounds(newDrawable, null, null, null);
        // The old bitmap is recycled only after the view has stopped referencing it.
        AppUtils.recycleBitmap(oldBitmap);
    }
    /**
     * Keeps the post's reaction interaction (type -1) and MyReaction in step with a local change.
     * The total changes only from none to some or from some to none: MyReaction 3 and then type 1
     * leaves the count alone and sets MyReaction to 1, and MyReaction 0 and then type 4 adds one.
     * Without a -1 entry, one with count 1 is added. Exceptions are swallowed.
     */
    public final void applyReactionInteraction(int react_tid,PostAdapter.PostViewHolder holder){
        try {
            boolean added = false;
            BalbaleItem.Interaction interaction = null;
            // The previous reaction is read before MyReaction is overwritten below.
            int prevTypeId = holder.boundPost.MyReaction;
            // reaction type 2 removes the current reaction
            for (BalbaleItem.Interaction i : holder.boundPost.Interactions) {
                if (i.TypeId == -1) {
                    added = true;
                    interaction = i;
                    if (react_tid == 2) {
                        // Removal lowers the total only if the viewer actually had a reaction.
                        if (prevTypeId != 0) {
                            i.Count--;
                            i.HasInteraction = false;
                        }
                    } else {

                        if (prevTypeId == 0) {
                            i.Count++;
                            i.HasInteraction = true;
                        }

                    }

                    break;
                }
            }

            if (react_tid != 2) {
                holder.boundPost.MyReaction = react_tid;
            } else {
                holder.boundPost.MyReaction = 0;
            }

            if (!added) {
                interaction = new BalbaleItem.Interaction();
                interaction.TypeId = -1;
                interaction.Count = 1;
                interaction.HasInteraction = true;
                holder.boundPost.Interactions.add(interaction);
            }

        }catch (Exception e){
            e.getMessage();
        }
    }
    /**
     * Moves the repost interaction (type 8) count by one in the given direction and sets
     * HasInteraction. Adding creates an entry with count 1 when none exists; removing without an
     * entry does nothing.
     */
    public final void applyRepostInteraction( boolean reposted,PostAdapter.PostViewHolder holder){

        if(!reposted){
            try {
                for (BalbaleItem.Interaction i : holder.boundPost.Interactions) {


                   if (i.TypeId == 8) {

                        i.Count--;
                        i.HasInteraction = false;
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            try {

                boolean added = false;
                BalbaleItem.Interaction interaction = null;
                for (BalbaleItem.Interaction i : holder.boundPost.Interactions) {
                    if(i.TypeId == 8){
                        i.Count++;
                        i.HasInteraction = true;
                        added = true;
                        interaction = i;
                        break;
                    }
                }
                if(!added){

                    interaction = new BalbaleItem.Interaction();
                    interaction.TypeId = 8;
                    interaction.Count = 1;
                    interaction.HasInteraction = true;
                    holder.boundPost.Interactions.add(interaction);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }
    /**
     * Sends reaction val for the shown post, using object type 3 when ObjectTypeId is 0. On
     * success the post is pushed to other rows showing it and reloaded. On failure the row is
     * rolled back from the snapshot if it still holds the same item, or only the like button is
     * flipped, and then the post is reloaded.
     */
    public final void sendReaction(int val,final PostAdapter.PostViewHolder holder){
        final BalbaleItem.Post post = holder.boundPost;

        int objectType = post.ObjectTypeId != 0 ? post.ObjectTypeId : 3;
        BalbaleHelper.postReaction(getActivity(),objectType,val,post.By.Id,post.Id, new BalbaleHelper.BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    replacePostInList( holder.boundPost);
                    refreshPost(holder.boundPostId,holder.getAdapterPosition());
                } else {

                    boolean postIsSafe = true;

                    final BalbaleItem.Post prevPost = parsePostJson(lastPostJson);
                    postIsSafe = prevPost != null;

                    // The snapshot's id is the list item's own id, so it matches boundPostId only
                    // while the row shows the item the snapshot was taken from.
                    if(postIsSafe && prevPost.Id == holder.boundPostId ){

                        if(holder.getAdapterPosition() > -1){
                            adapter.replaceItem(holder.getAdapterPosition() , prevPost);
                        }
                        else{
                            postIsSafe = false;
                        }
                    }else {
                        postIsSafe = false;
                    }

                    if(!postIsSafe){
                        try
                        {
                            holder.likeButton.setChecked(!holder.likeButton.isChecked());
                        }
                        catch (Exception e){
                            e.getMessage();
                        }
                    }

                    // Reloading from the server corrects any counts the rollback could not restore
                    // and releases the lock.
                    refreshPost(holder.boundPostId,holder.getAdapterPosition());
                }
            }
        });
    }
    private void setReactionIconDrawable(CheckedTextView view, int resId){
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    /**
     * Returns null for a null or empty string, and otherwise whatever Gson builds from it.
     */
    private BalbaleItem.Post parsePostJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Gson gson = new Gson();

        Type type = new TypeToken<BalbaleItem.Post>() {}.getType();

        return gson.fromJson(json, type);
    }


    /**
     * Copies an updated post into other rows that show it: reposts wrapping it get it as their
     * OriginalPost, and rows with its id are replaced. It does nothing unless isRepost holds for
     * the post, and the footer slot is skipped.
     */
    private void replacePostInList(BalbaleItem.Post updatedPost) {
        boolean isRepost = isRepost(updatedPost);

        if(!isRepost){
            return;
        }

        if (adapter == null) return;

        for (int i = 0; i < adapter.getItemCount()-1; i++) {
            BalbaleItem.Post item = adapter.getItem(i);
            if(item != null){

                if (item.OriginalPost  != null &&  item.OriginalPost.Id == updatedPost.Id) {
                    // a repost of the updated post: swap in the updated original
                    item.OriginalPost = updatedPost;
                    adapter.replaceItem(i, item);
                }
                else if (item.Id == updatedPost.Id) {
                    // replaceItem re-checks the id, so this replaces only a row still holding the
                    // same post.
                    adapter.replaceItem(i, updatedPost);
                }
            }
        }
    }


    /**
     * For posts from the device's current day, shows the largest non-zero unit of the age: 2 h 15
     * min shows 2 hours, 45 s shows 45 seconds, and under 5 s shows now. Older posts show day and
     * month. Any parse failure gives an empty string.
     */
    public String formatTimestamp(String isoTimestamp) {
        try {


            Date postDate = isoDateFormat.parse(isoTimestamp);

            // DateUtils.isToday compares against the local calendar day, while the time itself was
            // parsed as UTC.
            boolean isToday = DateUtils.isToday(postDate.getTime());

            if(isToday){

                long timeInMilliseconds = new Date().getTime() - postDate.getTime();
                long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds);
                // The age is split into seconds, minutes and hours, each taken modulo its unit;
                // hours are capped below 24 by the modulo.
                int diffSeconds = (int)timeInSeconds%60;
                timeInSeconds = timeInSeconds/60;
                int diffMinutes = (int)timeInSeconds%60;
                timeInSeconds = timeInSeconds/60;
                int diffHour = (int)timeInSeconds%24;

                if(diffHour > 0){
                    return diffHour+" "+getString(R.string.hours_abbrev);
                }
                else{
                    if(diffMinutes > 0){
                        return diffMinutes+" "+getString(R.string.minutes_abbrev);
                    }else{
                        if(diffSeconds < 5){
                            return getString(R.string.now);
                        }else{
                            return diffSeconds+" "+getString(R.string.seconds_abbrev);
                        }

                    }

                }
            }
            return dayMonthFormat.format(postDate);
        }catch (Exception e){
            e.getMessage();
            return "";
        }
    }


    /**
     * Locking takes effect at once. Unlocking is delayed 400 ms on a new Handler bound to the
     * calling thread's looper, so taps right after an action finishes are still ignored.
     */
    private void setActionLock(boolean lock){

        if(lock){
            actionInFlight = true;
        }
        else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    actionInFlight = false;
                }
            }, 400);
        }
    }

    /**
     * Applies a reaction picked in the popup. If the viewer had none, the shown total goes up by
     * one; switching types keeps it the same. The per-type list moves one from the old type to the
     * new, for example MyReaction 1 with [1:3, 4:2] and val 4 gives [1:2, 4:3]. Picking the
     * current type changes nothing, and a missing type is inserted first with count 1.
     */
    public final void toggleReaction(int val, final PostAdapter.PostViewHolder holder){


        // An unchecked button means the viewer had no reaction, so only then does the total rise.
        if(!holder.likeButton.isChecked()){

            int count = 0;
            try{
                count = Integer.parseInt(holder.likeCountView.getText().toString().trim());
            }catch (Exception e){
                e.getMessage();
            }
            count++;

            holder.likeCountView.setText(String.valueOf(count));
        }


        int interactionIcon = BalbaleHelper.getInlineReactionIcon(val);
        setReactionIconDrawable(holder.likeButton,interactionIcon);

        boolean countUpdated = false;
        if(holder.boundPost.Reactions != null && holder.boundPost.Reactions.size() != 0){

                Iterator<BalbaleItem.Reaction> it =  holder.boundPost.Reactions.iterator();

                while (it.hasNext()) {

                    BalbaleItem.Reaction reaction =  it.next();

                    if(holder.likeButton.isChecked()){
                        // With the button checked the viewer already has MyReaction, so that entry
                        // loses one and is dropped at zero, unless val is that same type.
                        if(reaction.TypeId == val && val == holder.boundPost.MyReaction){
                            countUpdated = true;
                        }
                        else if(reaction.TypeId == holder.boundPost.MyReaction){
                            if(--reaction.Count  == 0){
                                it.remove();
                            }
                        }
                        else{

                            if(reaction.TypeId == val){
                                countUpdated = true;
                                reaction.Count++;
                            }

                        }
                    }else{
                        // Without a previous reaction only the entry of val is raised; the loop
                        // stops at the first match.
                        if(reaction.TypeId == val){
                            countUpdated = true;
                            reaction.Count++;
                            break;
                        }
                    }
                }

                if(!countUpdated){

                    holder.boundPost.Reactions.add(0,new BalbaleItem.Reaction(val,1));
                }
        }else{

            // A null or empty list starts over with one entry for val.
            holder.boundPost.Reactions = new ArrayList<>();
            holder.boundPost.Reactions.add(new BalbaleItem.Reaction(val,1));
        }

        Bitmap mainBitmap = BalbaleHelper.createReactionsBitmap(holder.boundPost.Reactions);
        if(mainBitmap != null){

            Drawable myDrawable = new BitmapDrawable(getResources(), mainBitmap);
            myDrawable.setBounds(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight());
            applyCountDrawable(holder.likeCountView,myDrawable);
            holder.likeCountView.setCompoundDrawablePadding(AppUtils.dpToPx(getActivity(), 6));
        }else{
            applyCountDrawable(holder.likeCountView,null);
        }



        // The button is checked and MyReaction updated before the request, so the rollback below
        // sees the new state.
        holder.likeButton.setChecked(true);
        applyReactionInteraction(val,holder);
        // Object type 3 is used when the post has no ObjectTypeId.
        int objectType = holder.boundPost.ObjectTypeId != 0 ? holder.boundPost.ObjectTypeId : 3;
        BalbaleHelper.postReaction(getActivity(),objectType,val,holder.boundPost.By.Id,holder.boundPost.Id, new BalbaleHelper.BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {

                    replacePostInList(holder.boundPost);
                    refreshPost(holder.boundPostId,holder.getAdapterPosition());


                } else {
                    boolean postIsSafe = true;

                    // On failure the snapshot is restored if the row still shows the same item.
                    // Otherwise the icon is reset from MyReaction, or, with no reaction, the
                    // button and count are undone by hand.
                    final BalbaleItem.Post prevPost = parsePostJson(lastPostJson);
                    postIsSafe = prevPost != null;

                    if(postIsSafe && prevPost.Id == holder.boundPostId ){

                        if(holder.getAdapterPosition() > -1){
                            adapter.replaceItem(holder.getAdapterPosition() , prevPost);
                        }
                        else{
                            postIsSafe = false;
                        }
                    }else {
                        postIsSafe = false;
                    }

                    if(!postIsSafe){
                        try
                        {

                            if(holder.boundPost.MyReaction > 0){
                                int interactionIcon = BalbaleHelper.getInlineReactionIcon(holder.boundPost.MyReaction);
                                setReactionIconDrawable(holder.likeButton,interactionIcon);
                            }
                            else {
                                holder.likeButton.setChecked(!holder.likeButton.isChecked());
                                int count = 0;
                                try{
                                    count = Integer.parseInt(holder.likeCountView.getText().toString().trim());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                count--;
                                if(count > 0) {
                                    holder.likeCountView.setText(String.valueOf(count));
                                }
                                else {

                                    holder.likeCountView.setText(R.string.reactions);
                                }

                            }


                        }
                        catch (Exception e){
                            e.getMessage();
                        }
                    }

                    // The post is reloaded whatever the rollback did, which also releases the
                    // lock.
                    refreshPost(holder.boundPostId,holder.getAdapterPosition());


                }

            }
        });

    }
}
