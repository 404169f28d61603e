package com.quadatro.viva.activities.balbale;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Transformation;

import app.base.BaseActivity;
import app.media.CircleTransformation;

/**
 * The Balbale news feed: hosts {@link BalbaleFeedFragment}, which starts the write-post and
 * post-details screens and takes their results. A "POSTID" extra (a notification, or the
 * messenger's "VIEWPOST") opens that post's details on top of the feed.
 *
 * The static fields are the image-loader options shared by the Balbale screens.
 */
public class BalbaleMainActivity extends BaseActivity {

    /** Tag of the feed's image requests, so they can be paused and cancelled together. */
    public static final Object imageTag = new Object();
    public static final Object imageLoadTag = imageTag;
    public static final Object imageRequestTag = imageTag;
    public static final Object avatarRequestTag = imageTag;
    public static final Object avatarOption = imageTag;
    public static final Object signature = imageTag;
    public static final Object imageCacheKey = imageTag;

    /** Appended to avatar and picture URLs as "&t=": a new value makes new URLs, so fresh pictures. */
    public static long avatarTimestamp = System.currentTimeMillis();
    public static long avatarVersion = avatarTimestamp;
    public static long imageTimestamp = avatarTimestamp;

    public static final Transformation avatarTransformation = new CircleTransformation();
    public static final Transformation imageTransformation = new BalbaleUserActivity.RoundedAvatarTransform(12, 0);

    /** Avatars are looked up on the network before the disk cache, so changed pictures show. */
    public static final NetworkPolicy avatarCachePolicy = NetworkPolicy.NO_CACHE;

    public static final int MENU_SEARCH = 1;
    public static final int MENU_UPDATES = 2;
    public static final int MENU_PROFILE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.balbale_newsfeed);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new BalbaleFeedFragment())
                    .commit();
            openPostFromIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openPostFromIntent(intent);
    }

    /** Opens the details of the post named by the "POSTID" extra, if there is one. */
    public void openPostFromIntent(Intent intent) {
        long postId = intent.getLongExtra("POSTID", 0L);
        if (postId > 0) {
            Intent details = new Intent(this, BalbalePostDetailsActivity.class);
            details.putExtra("POSTID", postId);
            startActivity(details);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SEARCH, 1, R.string.msg_search_posts);
        menu.add(Menu.NONE, MENU_UPDATES, 2, R.string.notifications);
        menu.add(Menu.NONE, MENU_PROFILE, 3, R.string.profile);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case MENU_SEARCH:
                startActivity(new Intent(this, BalbaleSearchActivity.class));
                return true;
            case MENU_UPDATES:
                startActivity(new Intent(this, BalbaleUpdatesActivity.class));
                return true;
            case MENU_PROFILE:
                Intent profile = new Intent(this, BalbaleUserActivity.class);
                profile.putExtra("mUserId", UserSession.getUserId(this));
                startActivity(profile);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
