/*
 * Shows one user's social profile: a header with avatar, names, follow counts and follow and
 * invite buttons, above two feed tabs in a pager. onCreate reads the profile id and an optional
 * serialized SocialUser from the intent, wires the views, and starts UserLoadTask. That task
 * fetches the user and avatar off the main thread, then onPostExecute stores socialUser, rebinds
 * the header and applies block state. Block, unblock and report go through confirmation dialogs to
 * BalbaleHelper, and on success onRefresh reloads everything. The toast and progress dialog are
 * closed only when that reload finishes. The fragments array is filled lazily by the pager
 * adapter, so several callers check its slots for null or catch failures.
 */
package com.quadatro.viva.activities.balbale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.customcontrols.FixedViewPager;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment2;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ProgressDialogs;
import com.quadatro.viva.model.BalbaleItem;

import app.base.BaseActivity;
import retrofit2.Response;
import retrofit2.Retrofit;
import app.image.ImageLoaderHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.palette.graphics.Palette;

import java.util.ArrayList;

/**
 * The activity is its own click, app bar offset and pull-to-refresh listener, so the header,
 * collapsing behaviour and refresh all share its fields.
 */
public class BalbaleUserActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the write-post screen; onActivityResult reloads the posts feed with it only
     * when this is the logged-in user's own profile.
     */
    private static final int WRITE_POST_RC = 1;
    public Toolbar toolbar;
    public View bgColorView;
    public AppBarLayout appBar;
    public FloatingActionButton fab;
    /**
     * Logged-in user's id; comparing it with userId decides whether this is the own profile, which
     * skips block handling and hides follow, invite and report.
     */
    public long myUserId;
    public BalbaleItem.SocialUser socialUser;
    public Activity hostActivity;
    public ImageButton reportButton;
    public ImageButton unblockButton;
    public CheckedTextView followButton;
    public CheckedTextView inviteButton;
    public TextView followingCountView;
    public TextView followersCountView;
    public TextView nameView;
    public TextView screenNameView;
    /**
     * Id of the profile shown, read from the "mUserId" extra and defaulting to -1 when the extra
     * is absent.
     */
    public long userId;
    public LinearLayout followingLayout;
    public LinearLayout followersLayout;
    public int tabIndex = 0;
    /**
     * Stays 0 until a palette has been generated; UserLoadTask retries color extraction while it
     * is still 0.
     */
    public int accentColor = 0;
    /**
     * Two slots filled by ProfilePagerAdapter.getItem: index 0 is the posts feed, 1 the
     * interactions feed, and each is null until the pager creates it.
     */
    public Fragment[] fragments;
    /**
     * Set either by the image-view load callback or by UserLoadTask's background load; both check
     * for null first, so the first one to finish is kept.
     */
    public Bitmap avatarBitmap = null;
    /**
     * Created only after a successful block toggle; UserLoadTask later adds the reloaded user to
     * it under "SocialUser".
     */
    public Intent resultIntent;
    public ImageView userImage;
    public View colorView;
    public ProfilePagerAdapter pagerAdapter;
    public FixedViewPager viewPager;
    public TabLayout tabLayout;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar toolbarProgress;
    public ArrayList touchableViews;
    public String serverUrl;
    public ProgressDialog progressDialog;
    /**
     * Allows exactly one automatic retry of a failed user load; it is never set back to true.
     */
    public boolean retryAllowed = true;
    /**
     * Raised by a successful block toggle and consumed after the next user reload, which then
     * closes the progress dialog and shows the success toast.
     */
    public boolean pendingSuccessToast = false;
    /**
     * Attached only while the shown user is blocked by me. Reselecting any tab, or selecting any
     * tab other than posts, asks whether to unblock.
     */
    public TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            unblockUser();
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tab.getPosition() != 0) {
                unblockUser();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Listens on the app's local broadcast action registered in onCreate. For message type 44 it
     * flags the feed list for refresh, and on the own profile it also reloads both feeds and
     * clears the session's pending feed-sync flag.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The default of -1 makes a missing "message_type" key count as no message.
            if (intent.getExtras() != null && intent.getExtras().getInt("message_type", -1) > -1) {
                if (intent.getExtras().getInt("message_type", -1) == 44) {
                    BalbaleFeedFragment.refreshOnResume = true;
                    if (userId == UserSession.getUserId(hostActivity)) {
                        ((BalbaleFeedFragment2) fragments[0]).reloadSilently();
                        ((BalbaleFeedFragment2) fragments[1]).reloadSilently();
                        UserSession.getInstance(hostActivity).setFeedSyncPending(false);
                    }
                }
            }
        }
    };

    /**
     * Derives header colors from the avatar with an async Palette. With a vibrant swatch, the
     * header background and status bar get the vibrant color and colorView gets dark vibrant, or
     * dark muted when dark vibrant is missing. Without one, both views get the muted color, or the
     * default color, and the status bar is left unchanged. Nothing happens while the bitmap is
     * missing or recycled.
     */
    private void loadAvatarColors() {
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            Palette.from(avatarBitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch vibrant = palette.getVibrantSwatch();
                    // The default color is passed as the fallback to each palette getter, so a
                    // getter returning it means that swatch was absent.
                    accentColor = getResources().getColor(R.color.viva_default_color);
                    if (vibrant == null) {
                        accentColor = palette.getMutedColor(accentColor);
                    }

                    if (vibrant != null) {
                        final int color = palette.getVibrantColor(accentColor);
                        final int titleColor = palette.getDarkVibrantColor(accentColor);

                        int finalTitleColor = titleColor;
                        // Equality with the fallback means there is no dark vibrant swatch, so the
                        // dark muted color is tried next, again falling back to the default.
                        if (titleColor == accentColor) {
                            finalTitleColor = palette.getDarkMutedColor(accentColor);
                        }
                        colorView.setBackgroundColor(finalTitleColor);

                        bgColorView.setBackgroundColor(color);
                        ViewCompat.setElevation(bgColorView, 0.0F);
                        applyStatusBarColor(color);

                    } else {
                        bgColorView.setBackgroundColor(accentColor);
                        ViewCompat.setElevation(bgColorView, 0.0F);
                        colorView.setBackgroundColor(accentColor);
                    }
                }
            });

        }

    }

    /**
     * Runs after setupWithViewPager has created the tabs; it expects at least two tabs, since
     * getTabAt returns null past the end.
     */
    private void setTabTitles() {
        tabLayout.getTabAt(0).setText(R.string.balbale_posts);
        tabLayout.getTabAt(1).setText(R.string.balbale_interactions);
    }

    /**
     * Reloads the user header through UserLoadTask and both feeds without a visible spinner. It is
     * also the success path of a block toggle. A feed that is not yet created throws inside the
     * try, which is swallowed so the user reload still goes ahead.
     */
    @Override
    public void onRefresh() {
        new UserLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"" + userId});
        try {
            ((BalbaleFeedFragment2) fragments[0]).reloadSilently();
            ((BalbaleFeedFragment2) fragments[1]).reloadSilently();

        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * On confirmation, blocks with useDialog true so toggleBlock opens its own progress dialog;
     * cancelling does nothing.
     */
    public final void blockUser() {
        BalbaleHelper.showBlockConfirmation(hostActivity, socialUser.getDisplayName(), new AppUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                toggleBlock(true, true);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Confirms the report with an HTML-formatted message naming the user; only confirmation calls
     * sendReport, which reports and then blocks.
     */
    public final void reportUser() {
        String title = getString(R.string.title_report_confirmation);
        Spanned message = Html.fromHtml(getString(R.string.msg_report_user_x_confirmation, socialUser.getDisplayName()).toString());
        AppUtils.ConfirmCallback callback = new AppUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                sendReport();
            }

            @Override
            public void onCancel() {
            }
        };
        AppUtils.showConfirmDialog(hostActivity, title, message, callback);

    }

    /**
     * Whichever button is pressed, the posts tab is reselected through selectTab. selectTab
     * detaches tabListener first, so returning to that tab does not open this prompt again.
     */
    public final void unblockUser() {
        BalbaleHelper.showUnblockConfirmation(hostActivity, socialUser.getDisplayName(), new AppUtils.ConfirmCallback() {
            private void selectPostsTab() {
                if (tabLayout.getSelectedTabPosition() != 0) {
                    selectTab(0);
                }
            }

            @Override
            public void onConfirm() {
                selectPostsTab();
                toggleBlock(false, true);
            }

            @Override
            public void onCancel() {
                selectPostsTab();
            }
        });
    }

    /**
     * These three block queries return false until a user has been loaded.
     */
    public final boolean hasAnyBlock() {
        return socialUser != null && socialUser.isContainsAnyBlock();
    }

    public final boolean isMeBlocked() {
        return socialUser != null && socialUser.isMeBlocked();
    }

    public final boolean isOtherBlocked() {
        return socialUser != null && socialUser.isOtherBlocked();
    }

    /**
     * On success, returns "UserBlocked" to the caller, marks the feed list for refresh, and
     * applies block state using the still-unreloaded socialUser. It then raises
     * pendingSuccessToast and reloads. The progress dialog stays open until UserLoadTask finishes
     * that reload. On failure the dialog is closed at once with an error toast.
     */
    public final void onToggleBlockResult(boolean isBlock, boolean success) {
        if (success) {
            resultIntent = new Intent();
            resultIntent.putExtra("UserBlocked", isBlock);
            setResult(RESULT_OK, resultIntent);
            BalbaleFeedFragment.refreshOnResume = true;
            applyBlockState();
            pendingSuccessToast = true;
            onRefresh();
        } else {
            AppUtils.dismissSafely(progressDialog);
            Toast.makeText(hostActivity, getString(R.string.operationfailed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * useDialog is false when sendReport has already opened progressDialog, so only one dialog
     * is shown and later dismissed.
     */
    public final synchronized void toggleBlock(final boolean isBlock, boolean useDialog) {
        if (useDialog) {
            progressDialog = ProgressDialogs.showProgress(hostActivity, null,
                    getString(R.string.msg_progressing), false);
        }
        BalbaleUserActivity activity = this;
        // Sends isBlock and userId to BalbaleHelper.loadSuggestionAsync and routes the boolean
        // result to onToggleBlockResult on the activity captured above.
        BalbaleHelper.loadSuggestionAsync(hostActivity, isBlock, userId, new BalbaleHelper.BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                activity.onToggleBlockResult(isBlock, success);
            }
        });
    }

    public void applyBlockState() {
        if (userId == myUserId) {
            return;
        }
        if (socialUser == null || hasAnyBlock()) {
            followButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
            unblockButton.setVisibility(isOtherBlocked() ? View.VISIBLE : View.GONE);
            // tabListener is removed before any re-add in both branches, so it is never registered
            // twice.
            tabLayout.removeOnTabSelectedListener(tabListener);
            // Called with the listener already detached, so forcing the posts tab raises no
            // unblock prompt.
            selectTab(0);
            viewPager.setSwipeable(false);
            if (isOtherBlocked()) {
                // Any tab tap on a user blocked by me offers to unblock.
                tabLayout.addOnTabSelectedListener(tabListener);
            }
            if (fragments[0] != null) {
                ((BalbaleFeedFragment2) fragments[0]).hideList();
            }
            if (fragments[1] != null) {
                ((BalbaleFeedFragment2) fragments[1]).hideList();
            }
        } else {
            followButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.VISIBLE);
            unblockButton.setVisibility(View.GONE);
            tabLayout.removeOnTabSelectedListener(tabListener);
            viewPager.setSwipeable(true);
            if (fragments[0] != null) {
                ((BalbaleFeedFragment2) fragments[0]).showList();
                ((BalbaleFeedFragment2) fragments[0]).reloadSilently();
            }
            if (fragments[1] != null) {
                ((BalbaleFeedFragment2) fragments[1]).showList();
                ((BalbaleFeedFragment2) fragments[1]).reloadSilently();
            }
        }
    }

    /**
     * Opens the progress dialog, then posts the report reaction with userId as both target
     * arguments. On success the user is also blocked with useDialog false, so this same dialog is
     * the one closed after the reload. On failure the dialog closes with a report-failed toast.
     */
    public final void sendReport() {
        progressDialog = ProgressDialogs.showProgress(hostActivity, null,
                getString(R.string.msg_progressing), false);
        BalbaleHelper.postReaction(hostActivity, 4, 6, userId, userId,
                new BalbaleHelper.BooleanCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            toggleBlock(true, false);
                        } else {
                            AppUtils.dismissSafely(progressDialog);
                            Toast.makeText(hostActivity, getString(R.string.report_send_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Does nothing when the tab is already selected or the position has no tab.
     */
    public final void selectTab(int position) {
        if (tabLayout.getSelectedTabPosition() == position) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            // Selecting programmatically must not trigger the unblock prompt.
            TabLayout.OnTabSelectedListener listener = tabListener;
            // Block state is checked again after select so the listener is restored only where
            // applyBlockState would have attached it.
            if (isOtherBlocked()) {
                tabLayout.removeOnTabSelectedListener(listener);
            }
            tab.select();

            if (isOtherBlocked()) {
                tabLayout.addOnTabSelectedListener(listener);
            }
        }
    }

    /**
     * The translucent-status flag is cleared and system bar backgrounds enabled so
     * setStatusBarColor takes effect. The back-arrow drawable is also tinted by recoloring its
     * "backcolor" layer, which must be a GradientDrawable inside a LayerDrawable or the casts
     * fail.
     */
    public void applyStatusBarColor(int color) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(hostActivity, R.drawable.ic_back_primary);
        GradientDrawable shape = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.backcolor);
        shape.setColor(color);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(layerDrawable);
        }
    }

    /**
     * Refreshes the header from socialUser and does nothing while it is null. The avatar URL
     * carries the requested and client ids plus ProfilePicLastModified as "t", so the URL changes
     * whenever the picture does.
     */
    public final void bindUserViews() {
        if (socialUser != null) {

            String imagePath = serverUrl + "/?USERNAME=YOUR_USERNAME&PASSWORD=" + "YOUR_PASSWORD" + "&COMMAND_ID=CP&REQUESTED=" + socialUser.Id + "&CLIENT_ID=" + myUserId + "&t=" + socialUser.ProfilePicLastModified;
            // The image is cut into a rounded rectangle with a 10dp corner radius and a 1dp
            // transparent margin, scaled to fit the view, and replaced by the contact placeholder
            // while loading or on error.
            ImageLoaderHolder.getInstance().load(imagePath)
                    .transform(new RoundedAvatarTransform(AppUtils.dpToPx(this, 10.0F), AppUtils.dpToPx(this, 1.0F)))
                    .fit()
                    .tag(BalbaleMainActivity.imageTag)
                    .placeholder(R.drawable.avatar_contact)
                    .error(R.drawable.avatar_contact)
                    .into(userImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // After the first successful load, the displayed, already-rounded
                            // bitmap is kept for color extraction; later loads do not replace it.
                            if (avatarBitmap == null && userImage.getDrawable() instanceof BitmapDrawable) {
                                BitmapDrawable drawable = (BitmapDrawable) userImage.getDrawable();
                                if (drawable != null) {
                                    avatarBitmap = drawable.getBitmap();
                                    loadAvatarColors();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception exception) {

                        }


                    });

            // An empty display name falls back to the account name.
            if (!TextUtils.isEmpty(socialUser.getDisplayName())) {
                nameView.setText(socialUser.getDisplayName());
            } else {
                nameView.setText(socialUser.getAccountName());
            }
            if (!socialUser.Following) {
                BalbaleHelper.showFollow(followButton, false);
                followButton.invalidate();
            } else {
                BalbaleHelper.showFollow(followButton, true);
                followButton.invalidate();
            }


            // The invite button's checked state mirrors the Friend flag; its click handler only
            // acts when Friend is false.
            inviteButton.setChecked(socialUser.Friend);


            screenNameView.setText(getString(R.string.msg_at_x, socialUser.getAccountName()));
            followingCountView.setText(String.valueOf(socialUser.FollowingCount));
            followersCountView.setText(String.valueOf(socialUser.FollowersCount));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only WRITE_POST_RC is handled; the blocked-users screen's result, started with request
        // code 0, is ignored.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case WRITE_POST_RC:
                    if (userId == UserSession.getUserId(this)) {
                        ((BalbaleFeedFragment2) fragments[0]).reloadFeed(BalbaleHelper.LoadMode.AddPost);
                    }
                    break;
            }
        }
    }

    /**
     * The first back press closes an open reaction popup on the current feed. A feed not yet
     * created, or any other failure, falls through to normal back navigation.
     */
    @Override
    public void onBackPressed() {
        try {
            final BalbaleFeedFragment2 fragment = (BalbaleFeedFragment2) fragments[viewPager.getCurrentItem()];

            if (fragment.reactionPopupActive && fragment.reactionPopup != null) {
                fragment.reactionPopup.dismiss();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();

    }

    @Override
    public void onClick(View view) {
        // The avatar opens the full profile display; both the inline write button and the FAB open
        // the post editor for a result.
        switch (view.getId()) {
            case R.id.user_image:
                Intent newIntent = new Intent(this, BalbaleProfileDisplay.class);
                newIntent.putExtra("_id", userId);
                newIntent.putExtra("SocialUser", socialUser);
                startActivity(newIntent);
                break;
            case R.id.post_write:
            case R.id.fab:
                Intent postWriteIntent = new Intent(this, BalbalehWritePostActivity.class);
                startActivityForResult(postWriteIntent, WRITE_POST_RC);
                break;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.balbale_user_view);
        // hostActivity and serverUrl are set first because later setup, and every dialog and URL,
        // depends on them.
        hostActivity = this;
        serverUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain();
        bgColorView = ((View) findViewById(R.id.bg_color));

        myUserId = UserSession.getUserId(this);
        userId = getIntent().getLongExtra("mUserId", -1);

        // May be null when the caller passes only an id; the views then stay empty until
        // UserLoadTask returns.
        socialUser = (BalbaleItem.SocialUser) getIntent().getSerializableExtra("SocialUser");


        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Keeps the color band and toolbar drawn above the collapsing header content.
        bgColorView.bringToFront();
        toolbar.bringToFront();


        toolbarProgress = findViewById(R.id.toolbarProgressBar);
        // The cast relies on the progress bar being a direct child of the Toolbar.
        Toolbar.LayoutParams lptp = (Toolbar.LayoutParams) toolbarProgress.getLayoutParams();
        lptp.gravity = Gravity.END | Gravity.TOP;
        toolbarProgress.setLayoutParams(lptp);
        toolbarProgress.setVisibility(View.INVISIBLE);
        toolbarProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.viva_default_color), PorterDuff.Mode.SRC_IN);
        toolbarProgress.bringToFront();


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(this);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_primary);
        userImage = (ImageView) findViewById(R.id.user_image);
        userImage.setOnClickListener(this);
        colorView = findViewById(R.id.ly_color);
        nameView = ((TextView) findViewById(R.id.name_item));
        screenNameView = ((TextView) findViewById(R.id.screenname_item));
        followingCountView = ((TextView) findViewById(R.id.tv_following));
        followersCountView = ((TextView) findViewById(R.id.tv_follers));
        reportButton = ((ImageButton) findViewById(R.id.btnReportUser));
        unblockButton = ((ImageButton) findViewById(R.id.btnUnblockUser));
        followButton = findViewById(R.id.action_follow);
        inviteButton = findViewById(R.id.action_invite);
        followingLayout = ((LinearLayout) findViewById(R.id.ly_following));
        followersLayout = ((LinearLayout) findViewById(R.id.ly_follers));
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setColorSchemeResources(
                R.color.yellow,
                R.color.green,
                R.color.viva_color,
                R.color.white);
        swipeRefresh.setOnRefreshListener(this);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        fragments = new Fragment[2];

        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both feeds alive once created, so their
        // fragments slots stay filled.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                toolbarProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        tabLayout = findViewById(R.id.tabs);


        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color_background));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.viva_light_color), ContextCompat.getColor(this, R.color.viva_default_color));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.viva_default_color));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        // Creates the tabs from the adapter's page titles; setTabTitles later writes the same
        // strings by index.
        tabLayout.setupWithViewPager(viewPager);

        touchableViews = tabLayout.getTouchables();

        // On the own profile, the follow, invite and report buttons are hidden, and the avatar and
        // names come from the session. The avatar URL uses the own id as both requested and client
        // id, with an empty "t" when no user was passed.
        if (userId == UserSession.getUserId(this)) {
            followButton.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
            String imagePath = serverUrl + "/?USERNAME=" + "YOUR_USERNAME" + "&PASSWORD=" + "YOUR_PASSWORD" + "&COMMAND_ID=CP&REQUESTED=" + userId + "&CLIENT_ID=" + userId + "&t=" + (socialUser != null ? socialUser.ProfilePicLastModified : "");
            ImageLoaderHolder.getInstance().load(imagePath)
                    .transform(new RoundedAvatarTransform(AppUtils.dpToPx(this, 10.0F), AppUtils.dpToPx(this, 1.0F)))
                    .fit()
                    .tag(BalbaleMainActivity.imageTag)
                    .placeholder(R.drawable.avatar_contact)
                    .error(R.drawable.avatar_contact)
                    .into(userImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (avatarBitmap == null && userImage.getDrawable() instanceof BitmapDrawable) {
                                BitmapDrawable drawable = (BitmapDrawable) userImage.getDrawable();
                                if (drawable != null) {
                                    avatarBitmap = drawable.getBitmap();
                                    loadAvatarColors();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception exception) {

                        }
                    });


            nameView.setText(UserSession.getDisplayName(hostActivity));
            screenNameView.setText(getString(R.string.msg_at_x, UserSession.getAccountName(hostActivity)));

        }
        // Starts the report flow: action list, then reason list, then confirmation.
        reportButton.setOnClickListener(new ReportClickListener(this));

        unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unblockUser();
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A checked button means following, so unfollowing asks first. Both directions
                // update the button before the request and revert it if the request fails;
                // socialUser.Following changes only on success.
                if (followButton.isChecked()) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostActivity);
                    builder.setTitle(getString(R.string.msg_unfollow));
                    builder.setMessage(getString(R.string.msg_stop_following_x_confirmation, socialUser.getDisplayName()));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            BalbaleHelper.showFollow(followButton, false);
                            followButton.invalidate();
                            // Sends the button's checked state as just set by showFollow, so the
                            // request matches what the user sees.
                            BalbaleHelper.setFollowStatusAsync(hostActivity, followButton.isChecked(), socialUser.Id, new BalbaleHelper.BooleanCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    if (result) {
                                        socialUser.Following = false;
                                        BalbaleHelper.showFollow(followButton, false);
                                        followButton.invalidate();
                                    } else {
                                        BalbaleHelper.showFollow(followButton, true);
                                        followButton.invalidate();
                                    }
                                }
                            });


                        }
                    });
                    builder.setNegativeButton(R.string.no, null);
                    builder.show();


                } else {
                    // Following needs no confirmation.
                    BalbaleHelper.showFollow(followButton, true);
                    followButton.invalidate();
                    BalbaleHelper.setFollowStatusAsync(hostActivity, followButton.isChecked(), socialUser.Id, new BalbaleHelper.BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                socialUser.Following = true;
                                BalbaleHelper.showFollow(followButton, true);
                                followButton.invalidate();
                            } else {
                                BalbaleHelper.showFollow(followButton, false);
                                followButton.invalidate();
                            }
                        }
                    });
                }

            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invitations are offered only to non-friends, using their VIVAPin.
                if (!socialUser.Friend) {
                    BalbaleHelper.showInvitationDialog(hostActivity, socialUser.VIVAPin);
                }
            }
        });

        tabIndex = 0;
        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socialUser == null) return;
                if (isOtherBlocked()) {
                    unblockUser();
                    return;
                }
                if (isMeBlocked()) {
                    return;
                }
                if (socialUser.FollowingCount > 0) {
                    Intent newIntent = new Intent(hostActivity, FollowUserListActivity.class);
                    newIntent.putExtra("mUserId", userId);
                    newIntent.putExtra("FollowType", "Following");
                    newIntent.putExtra("ActionType", 0);
                    startActivity(newIntent);

                }
            }
        });

        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socialUser == null) return;
                if (isOtherBlocked()) {
                    unblockUser();
                    return;
                }
                if (isMeBlocked()) {
                    return;
                }
                if (socialUser.FollowersCount > 0) {
                    Intent newIntent = new Intent(hostActivity, FollowUserListActivity.class);
                    newIntent.putExtra("mUserId", userId);
                    newIntent.putExtra("FollowType", "Followers");
                    newIntent.putExtra("ActionType", 0);
                    startActivity(newIntent);
                }
            }
        });

        // Shows the passed-in user right away, before the network reload replaces it.
        if (socialUser != null) {
            bindUserViews();
        }
        setTabTitles();


        // Always reloads, even when a user was passed in, so counts and block state are current.
        new UserLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"" + userId});

        // Unregistered in onDestroy, so the receiver lives exactly as long as the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(getString(R.string.broadcast_action)));

        // Action buttons stay hidden until the loaded user's block state is applied.
        unblockButton.setVisibility(View.GONE);
        followButton.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The blocked-users entry appears only on the own profile.
        if (userId == myUserId) {
            menu.add(0, R.id.block_item, 0, R.string.title_blocked_users).setShowAsAction(0);
        }
        return true;
    }

    /**
     * Loads the user in doInBackground and applies it in onPostExecute on the main thread;
     * loadedUser carries the result between them.
     */
    public class UserLoadTask extends AsyncTask<String, Void, Void> {
        public BalbaleItem.SocialUser loadedUser;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... userIds) {
            try {

                String userId = userIds[0];
                Retrofit client = ApiClientFactory.createSessionRetrofit(hostActivity);

                String token = UserSession.getInstance(hostActivity).getSessionToken();

                Response<BalbaleItem.SocialUser> response = client.create(ApiClientFactory.UserApi.class).getSocialUser(token, userId).execute();
                // A non-successful response leaves loadedUser null; an Id of 0 skips the avatar
                // fetch.
                if (response.isSuccessful()) {
                    loadedUser = response.body();
                }
                if (loadedUser == null || loadedUser.Id == 0) {

                    return null;
                }

                // Fetches the untransformed avatar synchronously, only when no bitmap exists yet,
                // so onPostExecute can extract colors from it.
                if (avatarBitmap == null) {
                    String imagePath = serverUrl + "/?USERNAME=YOUR_USERNAME&PASSWORD=" + "YOUR_PASSWORD" + "&COMMAND_ID=CP&REQUESTED=" + loadedUser.Id + "&CLIENT_ID=" + myUserId + "&t=" + loadedUser.ProfilePicLastModified;
                    avatarBitmap = ImageLoaderHolder.getInstance().load(imagePath)
                            .tag(BalbaleMainActivity.imageTag)
                            .get();
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            swipeRefresh.setRefreshing(false);
            // Shared completion step: after a block toggle, closes the progress dialog and shows
            // the success toast once.
            Runnable pro = new Runnable() {
                @Override
                public void run() {
                    if (pendingSuccessToast) {
                        AppUtils.dismissSafely(progressDialog);
                        Toast.makeText(hostActivity, R.string.operationsucceded, Toast.LENGTH_SHORT).show();
                        pendingSuccessToast = false;
                    }
                }
            };
            // Covers the case where the image-view callback never supplied a bitmap but the
            // background load did.
            if (accentColor == 0) {
                loadAvatarColors();
            }
            // Success path: the reloaded user goes into any pending result intent, then the header
            // and block state are rebuilt before the completion step.
            if (loadedUser != null) {

                if (resultIntent != null) {
                    resultIntent.putExtra("SocialUser", loadedUser);
                }
                socialUser = loadedUser;
                bindUserViews();
                applyBlockState();
                pro.run();


            } else {
                // One retry before giving up.
                if (retryAllowed) {
                    // Cleared before retrying, so a second failure goes to the completion step
                    // instead of looping.
                    retryAllowed = false;
                    new UserLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"" + userId});
                } else {
                    pro.run();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.block_item) {
            startActivityForResult(new Intent(hostActivity, BalbaleBlockListActivity.class), 0);
        }
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The collapse ratio is |y| divided by the scroll range. For example, a range of 400 and y of
     * -300 give 0.75, so at 0.7 or more the toolbar shows the name and handle. Pull-to-refresh
     * works only when fully expanded, and the color band's elevation follows the ratio.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        final float ratio = Math.abs(appBarLayout.getY() / appBarLayout.getTotalScrollRange());
        if (ratio < 0.7) {
            toolbar.setTitle("");
            toolbar.setSubtitle("");
        } else {
            if (socialUser != null) {
                if (!TextUtils.isEmpty(socialUser.getDisplayName())) {
                    toolbar.setTitle(socialUser.getDisplayName());
                } else {
                    toolbar.setTitle(socialUser.getAccountName());
                }
                toolbar.setSubtitle(getString(R.string.msg_at_x, socialUser.getAccountName()));
            }
        }

        if (ratio == 0.0f) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(false);
        }

        ViewCompat.setElevation(bgColorView, ratio);
        float colorViewBoxRatio = 1 - ratio;


        // The avatar scales with 1 - ratio only while that is at least 60 percent. For example,
        // ratio 0.3 gives scale 0.7. The int cast truncates, so 0.595 becomes 59 and the last
        // scale is kept.
        int percentage = (int) (colorViewBoxRatio * 100);
        if (percentage >= 60) {

            userImage.setScaleX(colorViewBoxRatio);
            userImage.setScaleY(colorViewBoxRatio);

        }

        // Push the avatar down once the header has collapsed past a quarter of its range.
        float collapsedFraction = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();

        int thumbnailOrigin = userImage.getLeft();

        // Stays 0 until a quarter collapsed, then rises twice as fast. For example, a fraction of
        // 0.5 gives 0.5 and 0.75 gives 1.0, shifting the avatar down by 0.5 and 1.0 times its left
        // edge in pixels.
        float offset = Math.max(collapsedFraction - 0.25f, 0) * 2.0f;

        userImage.setTranslationY(offset * thumbnailOrigin * 1f);

    }


    /**
     * Provides the two feed pages. Each created fragment is stored in the activity's fragments
     * array so the activity can reload, hide or show it.
     */
    public class ProfilePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public ProfilePagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.balbale_posts);
                case 1:
                    return getString(R.string.balbale_interactions);
                default:
                    return getString(R.string.balbale_newsfeed);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment creation asks for the options menu to be rebuilt.
            BalbaleUserActivity.this.supportInvalidateOptionsMenu();
            Bundle bundle = new Bundle();
            bundle.putLong("UserId", userId);
            // Another user's feeds start hidden until that user is loaded and not blocked.
            boolean shouldHideList = userId != myUserId
                    && (socialUser == null || hasAnyBlock());
            Fragment _fragment = null;

            switch (position) {
                case 0:
                    // Type 1 is the posts feed and type 2 the interactions feed; both get the user
                    // id and the initial hide flag.
                    bundle.putInt("Type", 1);
                    bundle.putBoolean("WithHideRecyclerView", shouldHideList);
                    _fragment = Fragment.instantiate(hostActivity, BalbaleFeedFragment2.class.getName(), bundle);
                    fragments[0] = _fragment;
                    break;
                case 1:
                    bundle.putInt("Type", 2);
                    bundle.putBoolean("WithHideRecyclerView", shouldHideList);
                    _fragment = Fragment.instantiate(hostActivity, BalbaleFeedFragment2.class.getName(), bundle);
                    fragments[1] = _fragment;
                    break;
                default:
                    bundle.putInt("Type", 1);
                    bundle.putBoolean("WithHideRecyclerView", shouldHideList);
                    _fragment = Fragment.instantiate(hostActivity, BalbaleFeedFragment2.class.getName(), bundle);
                    fragments[0] = _fragment;
            }
            return _fragment;
        }
    }

    /**
     * Draws the source through a clamped bitmap shader into a rounded rectangle inset by margin.
     * For example, a 100x100 source with margin 3 is drawn in 3..97 on both axes, leaving a 3px
     * transparent edge.
     */
    public static class RoundedAvatarTransform implements Transformation {

        public final int radius;
        public final int margin;

        public RoundedAvatarTransform(int radius, int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public String key() {
            // The key includes both parameters, so the image cache treats different radius or
            // margin values as different results.
            return "rounded(radius=" + radius + ", margin=" + margin + ")";
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            RectF rect = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);
            canvas.drawRoundRect(rect, radius, radius, paint);

            // Releases the source when a new bitmap was produced, leaving the rounded copy as the
            // only result.
            AppUtils.recycleIfDifferent(source, output);
            return output;
        }
    }


}
