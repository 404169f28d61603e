/*
 * Shows photos or a video full screen in one of several modes, picked in onCreate from intent
 * booleans checked in a fixed order: gallery display of chat images from the content provider, a
 * multi-photo list (optionally a share preview with per-photo captions, a thumbnail strip and a
 * send button), a video thumbnail, a Balbale post with like, reaction, repost and reply controls,
 * a single image preview with OK and Cancel, or else one photo URL. The pager modes share
 * photoPaths or photoUrls with the inner PhotoPagerAdapter, whose pages are rebuilt on every
 * notifyDataSetChanged. The page listener and the caption watcher keep currentPosition, captions
 * and the thumbnail strip in step. Balbale actions update their counters on screen first, call
 * BalbaleHelper, and undo the screen change when the callback reports failure; successful ones set
 * hasChanges, which onBackPressed turns into RESULT_OK.
 */
package com.quadatro.viva.activities;

import androidx.core.content.ContextCompat;

import androidx.core.view.MenuItemCompat;

import com.squareup.picasso.Transformation;

import com.squareup.picasso.Callback;

import com.squareup.picasso.NetworkPolicy;

import com.squareup.picasso.Picasso;

import androidx.viewpager.widget.PagerAdapter;
import reaction.PopupError;
import reaction.ReactionPopup;
import reaction.ReactionPopupListener;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.balbale.BalbaleHelper;
import com.quadatro.viva.activities.balbale.BalbalehWritePostActivity;
import com.quadatro.viva.activities.balbale.FollowUserListActivity;
import com.quadatro.viva.activities.balbale.ReactionDetailsActivity;
import com.quadatro.viva.activities.messenger.ForwardActivity;
import com.quadatro.viva.android.widget.CircleIndicator;
import com.quadatro.viva.customcontrols.FixedViewPager;
import com.quadatro.viva.customcontrols.SquareImageView;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.model.BalbaleItem;
import com.quadatro.viva.objects.StringPair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own click listener, but only for the OK and Cancel buttons; every other
 * control gets an anonymous or inner listener set up in onCreate or in the pager adapter.
 */
public class PhotoDisplayActivity extends AppCompatActivity implements OnClickListener {

    public RelativeLayout pagerLayout, previewLayout;
    public FixedViewPager photoPager;
    public EditText captionEdit;

    public Toolbar toolbar;

    public RelativeLayout rootLayout;
    public FrameLayout frameLayout;
    public String videoPath;

    public Button okButton, cancelButton;

    /**
     * Mode flags read once from the intent in onCreate. When several are set, only the first
     * branch in the order gallery, multi-photo, video, Balbale, preview is taken, though later
     * code such as the adapter and the options menu still tests each flag separately.
     */
    public boolean isVideo, isBalbale, isPreview, isMultiPhoto, isSharePreview;
    public boolean isGalleryDisplay;
    /**
     * Untyped list of String paths. It is filled by loadGalleryImages in gallery mode or from the
     * "ListPhoto" extra in multi-photo mode. The multi-photo adapter is built on this same list
     * object, so removing a path here and calling notifyDataSetChanged removes the page.
     */
    public ArrayList photoPaths;
    public String imagePath;
    public Intent imageIntent;

    /**
     * Row ids filled in the same loop as photoPaths, so index i in both lists refers to the same
     * provider row; the forward action relies on that pairing.
     */
    public ArrayList photoIds;

    public int screenWidth, screenHeight;

    public ImageView videoPreview;

    public Context context;

    public ArrayList photoUrls;
    public PhotoPagerAdapter photoAdapter;

    /**
     * Holds whichever file the active mode last assigned: the passed video file, the converted
     * preview copy, or an image written by the save action. Cancel and, in Balbale mode, back try
     * to delete it.
     */
    public File tempFile;
    /**
     * Index of the page last reported by onPageSelected; the caption watcher uses it to pick the
     * path a caption belongs to, so it must be updated before the caption text is set.
     */
    public int currentPosition = 0;

    public AppPermissions.PermissionRequest permissionRequest;

    /**
     * Set only after the save action has written and scanned a file; onBackPressed keeps tempFile
     * when this is true.
     */
    public boolean imageSaved = false;

    public LinearLayout postInteractLayout;
    public RelativeLayout interactionLayout;
    public TextView retweetCountView, likeCountView, commentCountView;
    public CheckedTextView replyToggle, retweetToggle, favoriteToggle, interestToggle, dislikeToggle;
    public BalbaleItem.Post post;

    /**
     * Starts at -1, meaning no photo matched the requested one; it is then used directly as the
     * pager start index.
     */
    public int selectedIndex = -1;

    public boolean isLocked = false;
    public Bitmap bitmap = null;

    /**
     * Filled from the theme's actionBarSize attribute in onCreate, and stays 0 if the theme does
     * not resolve it.
     */
    public int actionBarHeight = 0;
    public int paddingMedium = 0;
    public HorizontalScrollView thumbnailScroll;
    public LinearLayout thumbnailContainer;
    public FloatingActionButton sendButton;
    /**
     * Tracks whether the action bar is currently shown; each tap on a page flips it.
     */
    public boolean uiVisible = true;
    /**
     * Maps a photo path to its trimmed caption. The watcher removes the entry when the text is
     * emptied, so only paths with a non-empty caption have one.
     */
    public HashMap captions;
    /**
     * Becomes true after a successful like or repost, or as soon as the reply screen is opened;
     * onBackPressed then reports RESULT_OK so the caller can refresh.
     */
    public boolean hasChanges = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        isGalleryDisplay = getIntent().getBooleanExtra("isGalleryDisplay", false);
        // The fullscreen flag is set before setContentView so the window takes it from the first
        // layout pass.
        if (isGalleryDisplay) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.image_preview);

        paddingMedium = getResources().getDimensionPixelSize(R.dimen.padding_medium);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Brought to front so the toolbar stays drawn above the pager and image views declared in
        // the same layout.
        toolbar.bringToFront();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerLayout = (RelativeLayout) findViewById(R.id.pager_layout);
        previewLayout = (RelativeLayout) findViewById(R.id.preview_layout);
        photoPager = (FixedViewPager) findViewById(R.id.pager_event);
        captionEdit = (EditText) findViewById(R.id.etCaption);
        final PhotoView imageView = (PhotoView) findViewById(R.id.preview_iv);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        videoPreview = (ImageView) findViewById(R.id.preview_vd);
        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        postInteractLayout = (LinearLayout) findViewById(R.id.postinteract);
        interactionLayout = (RelativeLayout) findViewById(R.id.ly_interaction);
        retweetCountView = (TextView) findViewById(R.id.tv_retweet);
        likeCountView = (TextView) findViewById(R.id.tv_like);
        commentCountView = (TextView) findViewById(R.id.tv_comment);
        thumbnailScroll = (HorizontalScrollView) findViewById(R.id.scrollViewPhotosPreview);
        thumbnailContainer = (LinearLayout) findViewById(R.id.layoutPhotosPreview);
        sendButton = (FloatingActionButton) findViewById(R.id.btnSend);

        isVideo = getIntent().getBooleanExtra("IsVideo", false);
        isMultiPhoto = getIntent().getBooleanExtra("isMultiPhoto", false);
        isBalbale = getIntent().getBooleanExtra("isBalbale", false);
        isPreview = getIntent().getBooleanExtra("IsPreview", false);
        isSharePreview = getIntent().getBooleanExtra("isSharePreview", false);

        okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        captions = new HashMap<>();

        // Screen size in pixels; Picasso resizes and the desired-width transform use these values
        // to fit images to the display.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme lacks the attribute, in which case
        // actionBarHeight keeps its default of 0.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        if (isGalleryDisplay) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0x80122213));
            getSupportActionBar().setTitle("");

            // The long extra is bound to the account_id column of the query in loadGalleryImages,
            // and CurrentImage is matched as a substring of each stored path to find the start
            // page.
            long _id = getIntent().getLongExtra("_id", 0);
            String currentImage = getIntent().getStringExtra("CurrentImage");
            // loadGalleryImages may call finish() when nothing is found, but onCreate keeps
            // running; the size check below then skips the pager setup.
            loadGalleryImages(_id, currentImage);

            if (photoPaths != null && photoPaths.size() > 0) {
                imageView.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);
                pagerLayout.setVisibility(View.VISIBLE);
                PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(this, photoPaths);
                photoPager.setAdapter(photoPagerAdapter);
                photoPager.setOffscreenPageLimit(3);
                // Opens on the matched photo; the title shows a 1-based position, so selectedIndex
                // 2 with five photos reads "3-5".
                photoPager.setCurrentItem(selectedIndex);

                getSupportActionBar().setTitle((selectedIndex + 1) + "-" + photoPaths.size());
            }

            // Each path is passed to AppUtils.insertMediaStoreEntry on a background thread, so the
            // provider work does not block the UI thread while the pager loads.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!AppUtils.isEmptyList(photoPaths)) {
                        for (String path : (ArrayList<String>) photoPaths) {
                            AppUtils.insertMediaStoreEntry(context, path, 5);
                        }
                    }
                }
            }).start();
        } else if (isMultiPhoto) {
            // An absent or empty list leaves the pager without an adapter and no share controls
            // are shown.
            photoPaths = getIntent().getStringArrayListExtra("ListPhoto");
            if (photoPaths != null && photoPaths.size() > 0) {
                // Duplicates are removed before the adapter is built, so each path appears once as
                // a page, thumbnail and caption key; SelectedPosition is then used as an index
                // into this deduplicated list.
                photoPaths = AppUtils.removeDuplicates(photoPaths);
                selectedIndex = getIntent().getIntExtra("SelectedPosition", 0);

                String displayName = getIntent().getStringExtra("DisplayName");
                if (!TextUtils.isEmpty(displayName)) {
                    getSupportActionBar().setTitle(displayName);
                }

                imageView.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);
                pagerLayout.setVisibility(View.VISIBLE);
                PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(this, photoPaths);
                photoPager.setAdapter(photoPagerAdapter);
                CircleIndicator cindicator = (CircleIndicator) findViewById(R.id.cindicator);
                cindicator.setVisibility(View.VISIBLE);
                // The indicator follows the same pager, so its dots match the deduplicated page
                // count.
                cindicator.setViewPager(photoPager);

                photoPager.setCurrentItem(selectedIndex);

                if (isSharePreview) {
                    // The thumbnail strip only appears when there is more than one photo; passing
                    // true keeps it visible once it is filled.
                    if (photoPaths.size() > 1) {
                        showThumbnails(photoPaths, true);
                    }
                    sendButton.setVisibility(View.VISIBLE);
                    captionEdit.setVisibility(View.VISIBLE);

                    sendButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sending is refused above 20 items: with 21 paths the alert shows and
                            // the activity stays open so the user can remove photos first.
                            int limit = 20;
                            if (photoPaths.size() > limit) {
                                String message = getString(R.string.max_allowed_media_items_x_to_send, limit);
                                AppUtils.showAlertDialog(context, null, message, null);
                                return;
                            }

                            Intent intent = new Intent();
                            // One StringPair per path in current pager order; second stays unset
                            // for photos with no caption entry, so the caller receives every photo
                            // whether captioned or not.
                            ArrayList<StringPair> paths = new ArrayList<>();
                            for (int i = 0; i < photoPaths.size(); i++) {
                                StringPair stringPair = new StringPair();
                                stringPair.first = (String) photoPaths.get(i);
                                if (captions.containsKey(stringPair.first)) {
                                    stringPair.second = (String) captions.get(stringPair.first);
                                }
                                paths.add(stringPair);
                            }
                            intent.putParcelableArrayListExtra("ListPhoto", paths);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }
        } else if (isVideo) {
            imageView.setVisibility(View.GONE);
            videoPreview.setVisibility(View.VISIBLE);
            videoPath = getIntent().getStringExtra("path");
            // tempFile points at the video itself here, so the Cancel button's delete applies to
            // this file.
            tempFile = new File(videoPath);

            // A null thumbnail, for example from an unreadable video, falls back to a bundled
            // drawable; the video icon is then overlaid on whichever bitmap was chosen.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            final Bitmap videoIcon = BitmapFactory.decodeResource(getResources(), R.drawable.rvideo_icon);
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(getResources(), R.drawable.video_clip);
            }
            thumb = BitmapUtils.overlayBitmap(thumb, videoIcon);
            videoPreview.setImageBitmap(thumb);

            videoPreview.setClickable(true);

            frameLayout.setVisibility(View.VISIBLE);

            videoPreview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(videoPath);
                    intent.setDataAndType(uri, "video/*");
                    startActivity(intent);
                }
            });
        } else if (isBalbale) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0x4003A9F4));
            getSupportActionBar().setTitle("");
            // The adapter receives the URL list straight from the intent; the page count and
            // offscreen limit set below both depend on it.
            photoUrls = getIntent().getStringArrayListExtra("PhotoUrl");

            imageView.setVisibility(View.GONE);
            previewLayout.setVisibility(View.GONE);
            pagerLayout.setVisibility(View.VISIBLE);
            photoAdapter = new PhotoPagerAdapter(this, photoUrls);
            photoPager.setAdapter(photoAdapter);

            postInteractLayout.setVisibility(View.VISIBLE);
            replyToggle = (CheckedTextView) findViewById(R.id.reply);
            retweetToggle = (CheckedTextView) findViewById(R.id.retweet);
            favoriteToggle = (CheckedTextView) findViewById(R.id.favorite);
            interestToggle = (CheckedTextView) findViewById(R.id.interest);
            dislikeToggle = (CheckedTextView) findViewById(R.id.dislike);

            final BalbaleItem.Post post = (BalbaleItem.Post) getIntent().getSerializableExtra("POST");
            // The default like icon is set first so it stays in place when the loop finds no like
            // interaction or the user has no reaction.
            setCompoundIcon(favoriteToggle, R.drawable.ic_gallery_action_like_normal);
            BalbaleItem.Post tmpPost;
            // For a repost the counts and click targets come from OriginalPost, which is also
            // stored in this.post for the share and list actions.
            if (post != null) {
                if (post.OriginalPost != null) {
                    tmpPost = post.OriginalPost;
                } else {
                    tmpPost = post;
                }
                this.post = tmpPost;
                for (BalbaleItem.Interaction interaction : tmpPost.Interactions) {
                    switch (interaction.TypeId) {
                        case -1: // Like
                            if (interaction.Count > 0) {
                                // Counts are stored with a leading space, as in " 12"; the click
                                // handlers trim and parse this text back, so the format must stay
                                // parseable.
                                likeCountView.setText(TextUtils.concat(" ", String.valueOf(interaction.Count)));
                                if (post.MyReaction > 0) {
                                    int reactionIcon = BalbaleHelper.getReactionIcon(post.MyReaction);
                                    setCompoundIcon(favoriteToggle, reactionIcon);
                                    favoriteToggle.setChecked(true);
                                }
                            }
                            break;
                        case 5: // Comment
                            if (interaction.Count > 0) {
                                commentCountView.setText(getString(R.string.msg_x_comments, String.valueOf(interaction.Count)));
                                interactionLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 8: // Re - Post
                            if (interaction.Count > 0) {
                                retweetCountView.setText(getString(R.string.msg_x_reposts, String.valueOf(interaction.Count)));
                                retweetToggle.setChecked(interaction.HasInteraction);
                                interactionLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }

                // The reactions strip bitmap becomes the left drawable of the like counter; with
                // no reactions the counter text and drawable are cleared.
                if (post.Reactions != null && post.Reactions.size() > 0) {
                    final Bitmap reactionBitmap = BalbaleHelper.createReactionsBitmap(post.Reactions);
                    if (reactionBitmap != null) {
                        Drawable reactionIcon = new BitmapDrawable(getResources(), reactionBitmap);
                        reactionIcon.setBounds(0, 0, reactionBitmap.getWidth(), reactionBitmap.getHeight());
                        setLikeDrawable(reactionIcon);
                        likeCountView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 6));
                    } else {
                        setLikeDrawable(null);
                    }

                    interactionLayout.setVisibility(View.VISIBLE);
                } else { // if there's no reactions
                    likeCountView.setText("");
                    setLikeDrawable(null);
                }

                // The effective post is stored as the view tag so the listener updates the same
                // object whose counts were shown.
                favoriteToggle.setTag(tmpPost);
                favoriteToggle.setOnClickListener(new OnClickListener() {
                    // Applies the like or unlike to the screen at once, then reports it; the
                    // callback either commits the change to the post's interaction list or
                    // reverses the screen change.
                    @Override
                    public void onClick(View v) {
                        final BalbaleItem.Post tag = (BalbaleItem.Post) v.getTag();
                        int tmp, mode = 1; // 1 for like, 2 for unlike

                        // The checked state before the flip decides the mode, so a checked toggle
                        // means the user is removing the like.
                        if (favoriteToggle.isChecked()) {
                            mode = 2;
                        }
                        favoriteToggle.setChecked(!favoriteToggle.isChecked());
                        if (mode == 2) {
                            try {
                                // A counter of " 3" trims and parses to 3, becoming 2 after the
                                // decrement; an empty counter fails to parse and counts as 0,
                                // which goes to -1 and takes the empty branch.
                                tmp = Integer.parseInt(likeCountView.getText().toString().trim());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                tmp = 0;
                            }
                            tmp--;
                            if (tmp > 0) {
                                likeCountView.setText(TextUtils.concat(" ", String.valueOf(tmp)));
                                interactionLayout.setVisibility(View.VISIBLE);
                            } else {
                                likeCountView.setText("");
                                setLikeDrawable(null);

                                // The whole interaction row is only hidden when the comment and
                                // repost counters are also empty, so other counts stay visible.
                                if (checkTextEmpty(commentCountView) && checkTextEmpty(retweetCountView)) {
                                    interactionLayout.setVisibility(View.GONE);
                                }
                            }
                            setCompoundIcon(favoriteToggle, R.drawable.ic_gallery_action_like_normal);
                        } else {
                            try {
                                // Parsing " 4" gives 5 after the increment; an empty counter
                                // parses as 0 and becomes 1.
                                tmp = Integer.parseInt(likeCountView.getText().toString().trim());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                tmp = 0;
                            }
                            tmp++;
                            likeCountView.setText(TextUtils.concat(" ", String.valueOf(tmp)));
                            interactionLayout.setVisibility(View.VISIBLE);
                            setCompoundIcon(favoriteToggle, R.drawable.ic_action_like_on);

                            // an existing like reaction only gets its count raised, the icon is left as it is
                            boolean reactionExists = false;
                            // When the post has no reactions a fresh list with one reaction of
                            // type 1 and count 1 is created, and since reactionExists stays false
                            // the strip bitmap is rebuilt below.
                            if (tag.Reactions != null && tag.Reactions.size() != 0) {
                                for (BalbaleItem.Reaction reaction : tag.Reactions) {
                                    if (reaction.TypeId == 1) {
                                        ++reaction.Count;
                                        reactionExists = true;
                                        break;
                                    }
                                }
                            } else {
                                tag.Reactions = new ArrayList<BalbaleItem.Reaction>();
                                tag.Reactions.add(new BalbaleItem.Reaction(1, 1));
                            }
                            if (!reactionExists) {
                                Bitmap reactionBitmap = BalbaleHelper.createReactionsBitmap(tag.Reactions);
                                if (reactionBitmap != null) {
                                    Drawable reactionIcon = new BitmapDrawable(getResources(), reactionBitmap);
                                    reactionIcon.setBounds(0, 0, reactionBitmap.getWidth(), reactionBitmap.getHeight());
                                    setLikeDrawable(reactionIcon);
                                    likeCountView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 6));
                                } else {
                                    setLikeDrawable(null);
                                }
                                interactionLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        // An ObjectTypeId of 0 is replaced by 3 before the request is sent.
                        int objectTypeId = tag.ObjectTypeId != 0 ? tag.ObjectTypeId : 3;
                        final int finalMode = mode;
                        // The mode value, 1 or 2, is passed in the same argument position where
                        // toggleReaction passes a reaction type.
                        BalbaleHelper.postReaction(PhotoDisplayActivity.this, objectTypeId, mode, tag.By.Id, tag.Id, new BalbaleHelper.BooleanCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    try {
                                        BalbaleItem.Interaction interaction = null;
                                        // On success the post's like interaction, TypeId -1, is
                                        // adjusted in place; if the post had none, a new one with
                                        // count 1 is appended so later views of this post see the
                                        // like.
                                        for (BalbaleItem.Interaction itInteraction : tag.Interactions) {
                                            if (itInteraction.TypeId == -1) {
                                                if (finalMode == 2) {
                                                    --itInteraction.Count;
                                                    itInteraction.HasInteraction = false;
                                                } else {
                                                    ++itInteraction.Count;
                                                    itInteraction.HasInteraction = true;
                                                }
                                                interaction = itInteraction;
                                                break;
                                            }
                                        }
                                        if (interaction == null) {
                                            interaction = new BalbaleItem.Interaction();
                                            interaction.TypeId = -1;
                                            interaction.Count = 1;
                                            interaction.HasInteraction = true;
                                            tag.Interactions.add(interaction);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    hasChanges = true;
                                } else {
                                    // On failure the toggle is flipped back and the counter change
                                    // is reversed: a failed like subtracts the added one again, a
                                    // failed unlike adds it back.
                                    favoriteToggle.setChecked(!favoriteToggle.isChecked());
                                    if (finalMode == 1) {
                                        setCompoundIcon(favoriteToggle, R.drawable.ic_gallery_action_like_normal);
                                        int tmp = 0;
                                        try {
                                            tmp = Integer.parseInt(likeCountView.getText().toString().trim());
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        tmp--;
                                        if (tmp > 0) {
                                            likeCountView.setText(TextUtils.concat(" ", String.valueOf(tmp)));
                                        } else {
                                            likeCountView.setText("");
                                            setLikeDrawable(null);
                                            if (checkTextEmpty(commentCountView) && checkTextEmpty(retweetCountView))
                                                interactionLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        int tmp = 0;
                                        try {
                                            tmp = Integer.parseInt(likeCountView.getText().toString().trim());
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        tmp++;
                                        likeCountView.setText(String.valueOf(tmp));
                                    }
                                }
                            }
                        });
                    }
                });
                // While the reaction popup is showing, raw touch events on the like button are
                // forwarded to it. Returning false leaves normal click and long-click handling in
                // place.
                favoriteToggle.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (reactionShowing && reactionPopup != null) {
                            reactionPopup.onTouchEvent(event);
                        }
                        return false;
                    }
                });
                // A long press opens the reaction picker; the listener keeps the post object
                // passed here for the later toggleReaction call.
                favoriteToggle.setOnLongClickListener(new ReactionLongClickListener(post));
                retweetToggle.setTag(tmpPost);
                retweetToggle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final BalbaleItem.Post tag = (BalbaleItem.Post) v.getTag();
                        // A checked toggle means the user already reposted, so this branch undoes
                        // it; the screen is updated before the server call.
                        if (retweetToggle.isChecked()) { // Undo Re-Post
                            retweetToggle.setChecked(!retweetToggle.isChecked());
                            int tmp = 0;
                            try {
                                // The count is read as the first space-separated word of the
                                // label; an empty or non-numeric label leaves tmp at 0.
                                String[] tmpArray = retweetCountView.getText().toString().trim().split("[ ]");
                                tmp = Integer.parseInt(tmpArray[0]);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            tmp--;
                            if (tmp > 0) {
                                retweetCountView.setText(getString(R.string.msg_x_reposts, String.valueOf(tmp)));
                            } else {
                                retweetCountView.setText("");
                                if (checkTextEmpty(likeCountView) && checkTextEmpty(commentCountView)) {
                                    interactionLayout.setVisibility(View.GONE);
                                }
                            }

                            BalbaleItem.UndoRepost item = new BalbaleItem.UndoRepost(13, tag.Id);
                            BalbaleHelper.undoRepostAsync(context, item, new BalbaleHelper.BooleanCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        try {
                                            // On success only the first repost interaction, TypeId
                                            // 8, is decremented; returning ends the callback after
                                            // that match.
                                            for (BalbaleItem.Interaction interaction : tag.Interactions) {
                                                if (interaction.TypeId == 8) {
                                                    --interaction.Count;
                                                    interaction.HasInteraction = false;
                                                    return;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            // A failed undo flips the toggle back and adds the
                                            // subtracted repost back to the counter.
                                            retweetToggle.setChecked(!retweetToggle.isChecked());
                                            int tmp = 0;
                                            try {
                                                String[] tmpArray = retweetCountView.getText().toString().trim().split("[ ]");
                                                tmp = Integer.parseInt(tmpArray[0]);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            tmp++;
                                            retweetCountView.setText(getString(R.string.msg_x_reposts, String.valueOf(tmp)));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else { // RePost
                            // Repost path: checks the toggle, raises the counter and shows the
                            // interaction row before repostAsync reports back.
                            retweetToggle.setChecked(!retweetToggle.isChecked());
                            int tmp = 0;
                            try {
                                String[] tmpArray = retweetCountView.getText().toString().trim().split("[ ]");
                                tmp = Integer.parseInt(tmpArray[0]);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            tmp++;
                            retweetCountView.setText(getString(R.string.msg_x_reposts, String.valueOf(tmp)));
                            interactionLayout.setVisibility(View.VISIBLE);

                            BalbaleHelper.repostAsync(PhotoDisplayActivity.this, tag.Id, new BalbaleHelper.BooleanCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        try {
                                            BalbaleItem.Interaction interaction = null;
                                            // A post with no repost interaction yet gets a new one
                                            // with count 1, so the object passed back through the
                                            // activity result matches the screen.
                                            for (BalbaleItem.Interaction itInteraction : tag.Interactions) {
                                                if (itInteraction.TypeId == 8) {
                                                    ++itInteraction.Count;
                                                    itInteraction.HasInteraction = true;
                                                    interaction = itInteraction;
                                                    break;
                                                }
                                            }
                                            if (interaction == null) {
                                                interaction = new BalbaleItem.Interaction();
                                                interaction.TypeId = 8;
                                                interaction.Count = 1;
                                                interaction.HasInteraction = true;
                                                tag.Interactions.add(interaction);
                                            }
                                            hasChanges = true;
                                        } catch (Exception ex) {
                                        }
                                    } else {
                                        try {
                                            // A failed repost unchecks the toggle and lowers the
                                            // counter again; at zero the label is cleared.
                                            retweetToggle.setChecked(!retweetToggle.isChecked());
                                            int tmp = 0;
                                            try {
                                                String[] tmpArray = retweetCountView.getText().toString().trim().split("[ ]");
                                                tmp = Integer.parseInt(tmpArray[0]);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            tmp--;
                                            if (tmp > 0) {
                                                retweetCountView.setText(getString(R.string.msg_x_retweets, String.valueOf(tmp)));
                                            } else {
                                                retweetCountView.setText("");
                                                if (checkTextEmpty(likeCountView) && checkTextEmpty(commentCountView)) {
                                                    return;
                                                }
                                                interactionLayout.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
                replyToggle.setTag(tmpPost);
                replyToggle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the post writer in comment mode for the tagged post with request
                        // code 1; hasChanges is set as soon as it opens, not when a comment is
                        // posted.
                        BalbaleItem.Post tag = (BalbaleItem.Post) v.getTag();
                        Intent intent = new Intent(PhotoDisplayActivity.this, BalbalehWritePostActivity.class);
                        intent.putExtra("CommentPost", true);
                        intent.putExtra("POST", tag);
                        startActivityForResult(intent, 1);
                        hasChanges = true;
                    }
                });
                retweetCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the list of users who reposted, identified by owner, post id,
                        // object type and interaction type 8.
                        Intent intent = new Intent(context, FollowUserListActivity.class);
                        intent.putExtra("OwnerId", post.By.Id);
                        intent.putExtra("PostId", post.Id);
                        intent.putExtra("IneractionType", 8);
                        intent.putExtra("ActionType", 1);
                        intent.putExtra("ObjectType", post.ObjectTypeId);
                        startActivity(intent);
                    }
                });
                likeCountView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The reaction counts are passed as a JSON string built by Gson from
                        // getReactionCounts, so the details screen receives them in list order.
                        Gson gson = new Gson();
                        Intent intent = new Intent(context, ReactionDetailsActivity.class);
                        intent.putExtra("OwnerId", post.By.Id);
                        intent.putExtra("PostId", post.Id);
                        intent.putExtra("ObjectType", post.ObjectTypeId);
                        intent.putExtra("Interactions", gson.toJson(getReactionCounts(post)));

                        startActivity(intent);
                    }
                });
            }

            selectedIndex = getIntent().getIntExtra("SelectedPosition", 0);
            // The offscreen limit equals the page count, so every page stays attached; the save
            // action finds the current page's image by its position id among the pager's children
            // and needs it attached.
            photoPager.setOffscreenPageLimit(photoUrls.size());
            photoPager.setCurrentItem(selectedIndex);
        } else if (isPreview) {
            previewLayout.setVisibility(View.GONE);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0x80122213));
            getSupportActionBar().setTitle("");
            // The ImageData extra must be present and carry a data Uri; its path is kept in
            // imagePath.
            imageIntent = getIntent().getParcelableExtra("ImageData");
            imagePath = imageIntent.getData().getPath();

            File t_file = BitmapUtils.copyUriToTempJpg(PhotoDisplayActivity.this, imageIntent.getData(), 0);
            Uri imgUri = Uri.fromFile(t_file);

            BitmapUtils.copyUriToTempJpg(this, imageIntent.getData(), 0);
            try {
                // The file is named from the current time in milliseconds inside the app photos
                // folder, which keeps successive previews from overwriting each other.
                tempFile = new File(VivaAppManager.getInstance(this).getPhotosPath() + "/" + (new java.util.Date()).getTime() + ".jpg");
                // Copies above 350 KB (358400 bytes) are decoded with
                // BitmapUtils.decodeFileWithRotation, smaller ones with decodeFileWithExif using
                // the Uri. Both results are written as PNG at quality 100 to tempFile.
                if (t_file.length() > (350 * 1024)) {
                    Bitmap bm = BitmapUtils.decodeFileWithRotation(t_file, false);
                    AppUtils.saveBitmap(bm, tempFile.getPath(), Bitmap.CompressFormat.PNG, 100, false);
                } else {
                    Bitmap bm = BitmapUtils.decodeFileWithExif(t_file, imgUri, false);
                    AppUtils.saveBitmap(bm, tempFile.getPath(), Bitmap.CompressFormat.PNG, 100, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A target height of 0 lets Picasso scale the height to keep the aspect ratio at full
            // screen width.
            Picasso.get().load(tempFile).resize(screenWidth, 0).into(imageView);
        } else {
            final String photoUrl = getIntent().getStringExtra("PhotoUrl");
            if (!TextUtils.isEmpty(photoUrl)) {
                String uri = photoUrl;
                imageView.setVisibility(View.VISIBLE);
                imageView.bringToFront();
                if (!uri.startsWith("http")) {
                    uri = "file://" + uri;
                }

                Picasso.get().load(uri).into(imageView);
            }
        }

        // Registered in every mode; it only acts in gallery display and in multi-photo share
        // preview.
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Keeps the gallery title in step with the visible page, for example page index 0
                // of 4 shows "1-4".
                if (isGalleryDisplay && photoPaths.size() > 0) {
                    getSupportActionBar().setTitle((position + 1) + "-" + photoPaths.size());
                }
                if (isMultiPhoto && isSharePreview) {
                    highlightCurrentThumbnail();
                    // Setting the caption text here fires the watcher below, which stores or
                    // removes the entry for the new path; currentPosition is already updated, so
                    // it touches the right path.
                    String path = (String) photoPaths.get(currentPosition);
                    if (captions.containsKey(path) && !TextUtils.isEmpty((String) captions.get(path))) {
                        captionEdit.setText((String) captions.get(path));
                    } else {
                        captionEdit.setText("");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        captionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Captions are keyed by the path at currentPosition; empty text removes the key,
                // so the send action gives that photo no caption.
                if (isMultiPhoto) {
                    if (currentPosition >= 0) {
                        String path = (String) photoPaths.get(currentPosition);
                        if (!TextUtils.isEmpty(s.toString())) {
                            String caption = s.toString().trim();
                            captions.put(path, caption);
                        } else {
                            captions.remove(path);
                        }
                    }
                }
            }
        });

        // The keyboard is hidden after 150 ms, once the layout and any focus given to the caption
        // field have settled.
        photoPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.hideSoftKeyboard(photoPager);
            }
        }, 150);
    }

    /**
     * Reads rows from the chat content provider where account_id equals the given id, message_type
     * is 5 and media_status is 2. Each row's _id and message path fill photoIds and photoPaths in
     * cursor order. selectedIndex is set to the row whose path contains imagePath, and the
     * activity shows a toast and finishes when no rows match.
     */
    public final void loadGalleryImages(long messageChatId, String imagePath) {

        photoPaths = new ArrayList<String>();
        photoIds = new ArrayList<Long>();

        String[] selectPhotoArgs = new String[]{
                String.valueOf(messageChatId),
                String.valueOf(5),
                String.valueOf(2)
        };
        String[] projectionPhotos = new String[]{
                "_id",
                "message"
        };
        String where = "account_id=? AND message_type=? AND media_status=?";
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        Cursor photoCursor = getContentResolver().query(ChatsContentProvider.contentUri, projectionPhotos, where, selectPhotoArgs, null);
        int index = 0;
        while (photoCursor.moveToNext()) {

            photoIds.add(photoCursor.getLong(0));

            String photoPath = photoCursor.getString(1);
            // Paths that do not contain the external storage path are resolved through
            // getPathForType with type 5; if that throws IOException the stored value is kept.
            if (!photoPath.contains(sdCardPath)) {
                try {
                    photoPath = VivaAppManager.getInstance(this).getPathForType(photoPath, 5);
                } catch (IOException ex) {
                }
            }

            photoPaths.add(photoPath);

            // Every matching row overwrites selectedIndex, so when several paths contain imagePath
            // the last one in cursor order wins.
            if (photoPath.contains(imagePath)) {
                selectedIndex = index;
            }

            index++;
        }
        photoCursor.close();

        // With no rows selectedIndex is still -1 and the list is empty, so the activity shows a
        // toast and finishes.
        if (selectedIndex == -1 && photoPaths.size() == 0) {
            Toast.makeText(this, getString(R.string.msg_file_not_found), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Pager adapter over a list of path or URL strings. Each page is a freshly inflated view that
     * also serves as the key object, and how it loads depends on the outer activity's mode flags.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        public Context context;
        public ArrayList items;
        /**
         * Remembers which paths have already had one reload after a failed load in Balbale mode,
         * so each path is retried at most once for the life of this adapter.
         */
        private final HashSet<String> retriedPaths = new HashSet<>();

        public PhotoPagerAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning -2, PagerAdapter.POSITION_NONE, makes every notifyDataSetChanged destroy
            // and rebuild all pages; thumbnail removal and the failed-load retry depend on this.
            return -2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View pickerItem = ((LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.profile_picutre_view, container,
                            false);

            final String path = (String) items.get(position);
            // The extension test only matters in share preview, since the gallery, Balbale and
            // non-share branches are checked before the GIF branch.
            boolean isGIF = AppUtils.getFileExtension(path).equalsIgnoreCase("gif");

            final ImageView ivGifIcon = (ImageView) pickerItem.findViewById(R.id.ivGifIcon);
            final GifImageView ivGIF = (GifImageView) pickerItem.findViewById(R.id.ivGif);
            PhotoView imageView = (PhotoView) pickerItem.findViewById(R.id.iv_profile);
            ImageView _imageView = (ImageView) pickerItem.findViewById(R.id.iv2);

            ivGIF.setVisibility(View.GONE);
            ivGifIcon.setVisibility(View.GONE);
            _imageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // Giving the PhotoView its page index as id lets the save action find the current
            // page's image with photoPager.findViewById(currentItem).
            imageView.setId(position);

            if (isGalleryDisplay) {
                // Only the part before the first backslash is loaded, so a stored value
                // "x.jpg\extra" loads "x.jpg", and a value without one is used whole.
                final String[] path_res = path.split("[\\\\]");
                int orientation = getResources().getConfiguration().orientation;

                // Sized by screenWidth in portrait and by screenHeight in landscape.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Picasso.get().load("file://" + path_res[0]).resize(screenWidth, 0).placeholder(R.drawable.ic_nomedia).into(imageView);
                } else {
                    Picasso.get().load("file://" + path_res[0]).resize(0, screenHeight).placeholder(R.drawable.ic_nomedia).into(imageView);
                }
            } else if (isBalbale) {
                if (items.size() > 0) {
                    Picasso.get().load(path).placeholder(R.drawable.ic_nomedia).resize(screenWidth, 0).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception ex) {
                            // On the first load failure of a path, the calls below run only when
                            // online and not roaming; otherwise nothing more is done. The adapter
                            // call is posted to the pager.
                            if (AppUtils.isOnlineNotRoaming(context) && retriedPaths.add(path)) {
                                Picasso.get().invalidate(path);

                                // Posting to the pager moves the rebuild out of Picasso's error
                                // callback; with POSITION_NONE the rebuilt page requests the image
                                // again after its cache entry was dropped.
                                photoPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        photoPager.getAdapter().notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    Picasso.get().load(path).transform(desiredWidthTransform).placeholder(R.drawable.ic_nomedia).noFade().into(imageView);
                }
            } else if (!isSharePreview) {
                // Portrait fits the width and landscape fits the height, each keeping the aspect
                // ratio with the other dimension left at 0.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Picasso.get()
                            .load(path)
                            .placeholder(R.drawable.holder_thumb)
                            .resize(screenWidth, 0)
                            .into(imageView);
                } else {
                    Picasso.get()
                            .load(path)
                            .resize(0, screenHeight)
                            .placeholder(R.drawable.ic_nomedia)
                            .into(imageView);
                }
            } else if (isGIF) {

                ivGifIcon.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);

                ivGIF.setVisibility(View.VISIBLE);
                try {
                    final pl.droidsonroids.gif.GifDrawable gifDrawable = new pl.droidsonroids.gif.GifDrawable(path);

                    // The GIF plays three loops when started and rests on the first frame. A tap
                    // starts it, or stops it and rewinds to frame 0 when it is running.
                    gifDrawable.setLoopCount(3);
                    gifDrawable.seekTo(0);
                    ivGIF.setImageDrawable(gifDrawable);
                    ivGIF.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!gifDrawable.isRunning()) {
                                gifDrawable.start();
                            } else {
                                gifDrawable.stop();
                                gifDrawable.seekTo(0);
                            }
                        }
                    });
                } catch (IOException ex) {
                    ex.printStackTrace();
                }


            } else { //if share preview
                // The cached copy is dropped and the file is loaded with caching, storing and
                // network disabled, so a file changed on disk is read fresh each time the page is
                // built.
                Picasso.get().invalidate(new File(path));
                Picasso.get().load(new File(path)).resize(screenWidth, 0).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE, NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_nomedia).into(imageView);
            }

            // Tapping a page flips uiVisible and calls hide() or show() to match. Balbale and
            // share-preview pages have no tap handler.
            if (!isBalbale && !isSharePreview) {
                imageView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (uiVisible) {
                            uiVisible = false;
                            getSupportActionBar().hide();
                        } else {
                            uiVisible = true;
                            getSupportActionBar().show();
                        }
                    }
                });
            }

            // The page is added at full size and returned as its own key, matching the identity
            // test in isViewFromObject.
            container.addView(pickerItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return pickerItem;
        }
    }

    @SuppressLint("NewApi")
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_btn:
                // Cancel reports RESULT_CANCELED and tries to delete tempFile; a null tempFile
                // throws inside the try and is ignored.
                setResult(RESULT_CANCELED);
                finish();
                try {
                    tempFile.delete();
                } catch (Exception ex) {
                }
                break;
            case R.id.ok_btn:
                Intent intent = new Intent();
                // OK returns the video path, or the original ImageData intent as received; the
                // converted copy in tempFile is not part of the result.
                if (isVideo) {
                    intent.putExtra("path", videoPath);
                } else {
                    intent.putExtra("ImageData", imageIntent);
                }

                setResult(RESULT_OK, intent);
                finish();

                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (isGalleryDisplay) {
            MenuItem item = menu.add(0, 1, 1, getString(R.string.menu_forward)).setIcon(R.drawable.ic_social_forward_dark);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem share = menu.add(0, 2, 2, getString(R.string.menu_share)).setIcon(R.drawable.ic_social_share_dark);
            MenuItemCompat.setShowAsAction(share, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (isBalbale) {
            // In Balbale mode share is ordered before save, and its icon is tinted white below;
            // the help title gets a white span.
            MenuItem save = menu.add(0, 3, 2, getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
            MenuItemCompat.setShowAsAction(save, MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem share = menu.add(0, 2, 1, getString(R.string.menu_share)).setIcon(R.drawable.ic_social_share_dark);
            MenuItemCompat.setShowAsAction(share, MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem itemHelp = menu.add(0, R.id.menu_help, 4, getString(R.string.help));
            MenuItemCompat.setShowAsAction(itemHelp, MenuItem.SHOW_AS_ACTION_NEVER);

            MenuItem helpItem = menu.findItem(R.id.menu_help);

            SpannableString helpSpanItem = new SpannableString(helpItem.getTitle().toString());
            helpSpanItem.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, helpSpanItem.length(), 0);
            helpItem.setTitle(helpSpanItem);

            Drawable shareIcon = menu.findItem(2).getIcon();
            shareIcon = DrawableCompat.wrap(shareIcon);
            DrawableCompat.setTint(shareIcon, getResources().getColor(R.color.white));
            menu.findItem(2).setIcon(shareIcon);
        }

        // supportInvalidateOptionsMenu after a removal runs this again, so the remove action
        // disappears once a single photo remains.
        if (isMultiPhoto && isSharePreview && photoPaths.size() > 1) {
            MenuItem delete = menu.add(0, R.id.img_remove, 0, getString(R.string.menu_remove)).setIcon(R.drawable.ic_action_delete_white);
            MenuItemCompat.setShowAsAction(delete, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case 1: {
                // Forward uses the current pager index for both photoPaths and photoIds, relying
                // on the two lists having been filled in the same order; the file part before any
                // backslash must exist.
                String[] path_res = ((String) photoPaths.get(photoPager.getCurrentItem())).split("[\\\\]");
                File File = new File(path_res[0]);
                if (File.exists()) {
                    long _id = (Long) photoIds.get(photoPager.getCurrentItem());
                    long[] forward_msgs = new long[]{
                            _id
                    };
                    Intent forward = new Intent(this, ForwardActivity.class);
                    forward.putExtra("_id", forward_msgs);
                    startActivity(forward);
                }
            }
            break;
            case 2: {

                // Balbale shares a text with the post author's account name and external URL built
                // from a string resource; other modes share the current file as image/jpeg with
                // read permission granted to the receiver.
                if (isBalbale) {
                    String content = "";
                    BalbaleItem.Post tmpPost = post;
                    content = getString(R.string.msg_take_look_at_user_post, tmpPost.By.AccountName, tmpPost.ExternalUrl);
                    Intent shareIntent = IntentFactory.createShareTextIntent(context, content);
                    startActivity(shareIntent);
                } else {
                    String[] path_res = ((String) photoPaths.get(photoPager.getCurrentItem())).split("[\\\\]");
                    File File = new File(path_res[0]);
                    if (File.exists()) {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUriDefault(File));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share_image)));
                    }
                }
            }
            break;
            case 3:
                if (!checkStoragePermission()) {
                    try {
                        // The current page's PhotoView is found by its position id and its
                        // drawable cast to BitmapDrawable; any failure, such as a placeholder that
                        // is not a bitmap, is caught and only printed.
                        ImageView currentImg = (ImageView) photoPager.findViewById(photoPager.getCurrentItem());
                        Bitmap bitmap = ((BitmapDrawable) currentImg.getDrawable()).getBitmap();
                        tempFile = new File(VivaAppManager.getInstance(this).getPhotosPath() + "/" + (new java.util.Date()).getTime() + ".jpg");

                        // The bitmap is written as JPEG at quality 100 to a time-named file in the
                        // photos folder, then scanned so the media store lists the new image.
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        Toast.makeText(this, getString(R.string.msg_image_saved), Toast.LENGTH_SHORT).show();
                        imageSaved = true;
                        MediaScannerConnection.scanFile(this, new String[]{tempFile.getPath()}, new String[]{"image/jpeg"}, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


                break;
            case R.id.menu_edit:
                Toast.makeText(context, getString(R.string.msg_under_development), Toast.LENGTH_LONG).show();
                break;
            case R.id.img_remove:
                removeCurrentThumbnail();
                break;
            case R.id.menu_help:
                Toast.makeText(context, getString(R.string.msg_under_development), Toast.LENGTH_LONG).show();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // An open reaction popup is dismissed when the activity pauses.
        super.onPause();
        if (reactionShowing && reactionPopup != null) reactionPopup.dismiss();
    }

    public boolean checkStoragePermission() {
        // Builds the storage permission request with request code 10, the code handled in
        // onRequestPermissionsResult and onActivityResult, and keeps it in permissionRequest for
        // those callbacks.
        permissionRequest = AppPermissions.buildStorageRequest(this, R.string.permission_storage_need_access, 10);
        return PermissionsActivity.ensurePermissions(this, permissionRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                // Only a denial of the first requested permission is acted on; if it is marked
                // permanently denied, the settings-based request screen is opened.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
                        PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // Request code 10 returning OK outside settings mode asks for the stored
                // permission request again directly.
                if (resultCode == RESULT_OK && !PermissionsActivity.isSettingsMode(data)) {
                    AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open reaction popup and stops there, so a second press is needed to
        // leave.
        if (reactionShowing && reactionPopup != null) {
            reactionPopup.dismiss();
            return;
        }
        try {
            if (!imageSaved && isBalbale) {
                tempFile.delete();
            }
        } catch (Exception ex) {
        }
        // RESULT_OK without data is set only when a Balbale action changed something; otherwise
        // the result stays as it was.
        if (hasChanges) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Highlights the thumbnail for the page currently shown; an index or list error is printed and
     * ignored.
     */
    public final void highlightCurrentThumbnail() {
        try {
            String path = (String) photoPaths.get(photoPager.getCurrentItem());
            highlightThumbnail(path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks the thumbnail strip and compares each cell's path tag with the given path, ignoring
     * case. Only tags under the external storage path are touched: the match gets the app color,
     * the others are made transparent.
     */
    public final void highlightThumbnail(String path) {
        try {
            String sdCad = Environment.getExternalStorageDirectory().getPath();
            for (int i = 0; i < thumbnailContainer.getChildCount(); ++i) {
                if (thumbnailContainer.getChildAt(i) instanceof LinearLayout) {
                    final LinearLayout linearLayout = (LinearLayout) thumbnailContainer.getChildAt(i);
                    if (linearLayout.getTag() instanceof String) {
                        String imagePathChild = (String) linearLayout.getTag();
                        if (imagePathChild.startsWith(sdCad)) {
                            if (imagePathChild.equalsIgnoreCase(path)) {
                                linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.viva_color));
                                // A highlighted cell that is not fully visible is scrolled to its
                                // left edge; the scroll is posted so it runs after any pending
                                // layout of the strip.
                                if (!isFullyVisible(linearLayout)) {
                                    final int left = linearLayout.getLeft();
                                    final int top = linearLayout.getTop();
                                    thumbnailScroll.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            thumbnailScroll.scrollTo(left, top);
                                        }
                                    });
                                }
                            } else {
                                linearLayout.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the strip with one square cell per path, sized from the container height. Loading
     * waits for a layout pass if the height is still 0. When reverse is false the strip is filled
     * and then hidden.
     */
    public final void showThumbnails(final ArrayList paths, boolean reverse) {
        if (paths == null || paths.size() == 0) return;

        thumbnailScroll.setVisibility(View.VISIBLE);
        thumbnailContainer.removeAllViews();

        // the container height is only known after layout
        final Runnable load = new Runnable() {
            @Override
            public void run() {
                // If the height is still 0 when this runs, nothing is built; the layout listener
                // removes itself anyway, so no later attempt is made.
                int containerHeight = thumbnailContainer.getHeight();
                if (containerHeight > 0) {
                    int paddingTop = thumbnailContainer.getPaddingTop();
                    int paddingBottom = thumbnailContainer.getPaddingBottom();
                    // Padding is taken off first, so a 200 px container with 10 px top and bottom
                    // padding leaves 180 px for each cell side before the unit conversions.
                    containerHeight -= paddingTop + paddingBottom;
                    int width = AppUtils.pxToDp(context, containerHeight);

                    for (int i = 0; i < paths.size(); ++i) {
                        String path = (String) paths.get(i);
                        LinearLayout linearLayout = new LinearLayout(context);
                        final LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(AppUtils.dpToPx(context, width), AppUtils.dpToPx(context, width));
                        linearLayout.setLayoutParams(layoutParams);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setBackgroundColor(Color.TRANSPARENT);
                        // The path tag is what highlightThumbnail, removeThumbnail and the click
                        // handler below match against.
                        linearLayout.setTag(path);

                        final SquareImageView imageView = new SquareImageView(context);
                        float borderWeight = 1.75f;
                        // The image side is the cell width minus a 1.75 dp border, so the cell's
                        // background shows around the image as the highlight frame.
                        final LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, (int) (width - AppUtils.dpToPx(context, borderWeight))),
                                AppUtils.dpToPx(context, (int) (width - AppUtils.dpToPx(context, borderWeight))));
                        imageView.setLayoutParams(LP);

                        // Thumbnails are read from the local file with caching and network off,
                        // the same policy as the share-preview pages.
                        Picasso.get()
                                .load(new File(path))
                                .fit()
                                .centerCrop()
                                .error(R.drawable.ic_nomedia)
                                .placeholder(R.drawable.ic_nomedia)
                                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE, NetworkPolicy.OFFLINE)
                                .into(imageView);

                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        linearLayout.addView(imageView);

                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String path = (String) v.getTag();
                                // A tap moves the pager to the first path equal to the tag,
                                // ignoring case; that page change then updates the highlight and
                                // caption through the page listener.
                                for (int i = 0; i < photoPaths.size(); ++i) {
                                    String imgPath = (String) photoPaths.get(i);
                                    if (imgPath.equalsIgnoreCase(path)) {
                                        photoPager.setCurrentItem(i);
                                        break;
                                    }
                                }
                            }
                        });

                        thumbnailContainer.addView(linearLayout);
                    }

                    highlightCurrentThumbnail();
                    if (!reverse) {
                        thumbnailScroll.setVisibility(View.GONE);
                    }
                }
            }
        };

        if (thumbnailContainer.getHeight() == 0) {
            // The listener runs the load once on the first layout and removes itself while the
            // tree observer is still alive.
            thumbnailContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    load.run();

                    if (thumbnailContainer.getViewTreeObserver().isAlive()) {
                        thumbnailContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else {
            load.run();
        }
    }

    /**
     * Compares the view's position inside the strip with the strip's visible scroll window. The
     * comparisons are strict, so a cell touching an edge counts as not fully visible: with the
     * window at left 0 and a cell at x 0 the result is false.
     */
    public final boolean isFullyVisible(View view) {
        final Rect scrollBounds = new Rect();
        thumbnailScroll.getDrawingRect(scrollBounds);

        float left = view.getX();
        float right = left + view.getWidth();

        return scrollBounds.left < left && scrollBounds.right > right;
    }

    /**
     * Removes the thumbnail and the page for the photo currently shown in the pager.
     */
    public final void removeCurrentThumbnail() {
        try {
            String path = (String) photoPaths.get(photoPager.getCurrentItem());
            removeThumbnail(path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the cell whose path tag matches the target, ignoring case and only under external
     * storage, and removes it. The list removal and page rebuild are posted, so they run after the
     * view removal, then the menu is refreshed and the strip is hidden once one photo remains.
     */
    public final void removeThumbnail(final String target) {
        try {
            final String sdCad = Environment.getExternalStorageDirectory().getPath();
            int viewIndex = -1;
            for (int i = 0; i < thumbnailContainer.getChildCount(); ++i) {
                if (thumbnailContainer.getChildAt(i) instanceof LinearLayout) {
                    final LinearLayout linearLayout = (LinearLayout) thumbnailContainer.getChildAt(i);
                    if (linearLayout.getTag() instanceof String) {
                        String imagePathChild = (String) linearLayout.getTag();
                        if (imagePathChild.startsWith(sdCad) &&
                                imagePathChild.equalsIgnoreCase(target)) {
                            viewIndex = i;
                            break;
                        }
                    }
                }
            }
            if (viewIndex >= 0) {
                thumbnailContainer.removeViewAt(viewIndex);
                thumbnailContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        // photoPaths is the adapter's own list in multi-photo mode, so this
                        // removal followed by notifyDataSetChanged drops the page.
                        photoPaths.remove(target);
                        photoPager.getAdapter().notifyDataSetChanged();

                        supportInvalidateOptionsMenu();
                        highlightCurrentThumbnail();

                        if (photoPaths.size() == 1) {
                            thumbnailScroll.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void setCompoundIcon(CheckedTextView view, @DrawableRes int resId) {
        // Puts the icon on the right side of the button and clears the other compound drawables.
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    /**
     * Shared by the touch forwarding, onPause and onBackPressed; they only act on the popup while
     * this flag is true.
     */
    public boolean reactionShowing;
    public ReactionPopup reactionPopup;

    /**
     * Opens the reaction picker over the root layout on a long press of the like button and
     * applies the chosen reaction to the post it was built with.
     */
    public class ReactionLongClickListener implements OnLongClickListener {
        public final BalbaleItem.Post post;

        public ReactionLongClickListener(BalbaleItem.Post post) {
            this.post = post;
        }

        @Override
        public boolean onLongClick(View v) {
            // A new popup is made only when none exists or the existing one is no longer attached
            // to the root layout under the reaction id, so repeated long presses do not stack
            // popups.
            if (reactionPopup == null || rootLayout.findViewById(R.id.reaction) == null) {
                int[] buttonLocation = new int[2];
                int[] rootLocation = new int[2];
                v.getLocationOnScreen(buttonLocation);
                rootLayout.getLocationOnScreen(rootLocation);
                // The popup gets the button's screen y, its height and the root's screen y, which
                // lets it place itself relative to the button inside the root.
                reactionPopup = new ReactionPopup(PhotoDisplayActivity.this.context, buttonLocation[1], v.getHeight(), rootLocation[1]);
                reactionPopup.setId(R.id.reaction);
                reactionPopup.setListener(new ReactionPopupHandler(this));
                reactionShowing = true;
                reactionPopup.bringToFront();
                rootLayout.addView(reactionPopup);
                // Returning true consumes the long press so the like click does not also fire;
                // when a popup is already showing, false lets the normal handling run.
                return true;
            }

            return false;
        }

        /**
         * Receives popup callbacks; both dismissal and selection detach the popup from the root
         * and clear reactionShowing.
         */
        public class ReactionPopupHandler implements ReactionPopupListener {
            public final ReactionLongClickListener listener;

            public ReactionPopupHandler(ReactionLongClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onDismissed() {
                reactionShowing = false;
                rootLayout.removeView(reactionPopup);
            }

            @Override
            public void onSelected(PopupError error) {
                // The toast shows the selection object's string form, then the chosen type is read
                // from its reactionType field.
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();

                rootLayout.removeView(reactionPopup);
                reactionShowing = false;
                // After the popup is removed, toggleReaction uses error.reactionType as the reaction type for
                // listener.post.
                toggleReaction(listener.post, error.reactionType);
            }
        }
    }

    /**
     * Swaps the like counter's left drawable and recycles the bitmap of the previous one only
     * after the swap, so the view never draws a recycled bitmap. It expects any existing left
     * drawable to be a BitmapDrawable, as this class sets.
     */
    public final void setLikeDrawable(Drawable reactionIcon) {
        final Bitmap oldBitmap = likeCountView.getCompoundDrawables()[0] != null ?
                ((BitmapDrawable) likeCountView.getCompoundDrawables()[0]).getBitmap() : null;
        likeCountView.setCompoundDrawables(reactionIcon, null, null, null);
        AppUtils.recycleBitmap(oldBitmap);
    }

    /**
     * Applies a reaction picked from the popup. An unchecked toggle raises the like counter, the
     * reactions list and strip bitmap are updated, and the post's MyReaction is set before the
     * request is sent. On failure MyReaction and the icon are restored, or without an earlier
     * reaction the toggle is unchecked and the counter lowered.
     */
    public final void toggleReaction(final BalbaleItem.Post post, int reactionType) {
        // Only a first reaction raises the counter; changing an existing reaction to another type
        // leaves the total the same.
        if (!favoriteToggle.isChecked()) {
            int tmp = 0;
            try {
                tmp = Integer.parseInt(likeCountView.getText().toString().trim());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ++tmp;
            likeCountView.setText(TextUtils.concat(" ", String.valueOf(tmp)));
            interactionLayout.setVisibility(View.VISIBLE);
        }
        int libraryReactionIcon = BalbaleHelper.getReactionIcon(reactionType);
        setCompoundIcon(favoriteToggle, libraryReactionIcon);

        boolean reactionExists = false;
        if (post.Reactions != null && post.Reactions.size() != 0) {
            Iterator<BalbaleItem.Reaction> iterator = post.Reactions.iterator();
            while (iterator.hasNext()) {
                BalbaleItem.Reaction reaction = iterator.next();
                if (favoriteToggle.isChecked()) {
                    // the previous reaction of this user is replaced
                    if (reaction.TypeId == post.MyReaction) {
                        if (reaction.TypeId == reactionType) {
                            reactionExists = true;
                            continue;
                        }
                        if (--reaction.Count == 0) {
                            iterator.remove();
                        }
                        continue;
                    }
                    if (reaction.TypeId == reactionType) {
                        ++reaction.Count;
                        reactionExists = true;
                    }
                } else {
                    // Without an earlier reaction only the first entry of the chosen type is
                    // raised and the loop stops there.
                    if (reaction.TypeId == reactionType) {
                        ++reaction.Count;
                        reactionExists = true;
                        break;
                    }
                }
            }
        } else {
            post.Reactions = new ArrayList<BalbaleItem.Reaction>();
        }
        if (!reactionExists) {
            // A type not yet in the list is inserted at the front with count 1, so it is drawn
            // first in the strip.
            post.Reactions.add(0, new BalbaleItem.Reaction(reactionType, 1));
        }
        Bitmap reactionBitmap = BalbaleHelper.createReactionsBitmap(post.Reactions);
        if (reactionBitmap != null) {
            Drawable reactionIcon = new BitmapDrawable(getResources(), reactionBitmap);
            reactionIcon.setBounds(0, 0, reactionBitmap.getWidth(), reactionBitmap.getHeight());
            setLikeDrawable(reactionIcon);
            likeCountView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 6));
        } else {
            setLikeDrawable(null);
        }

        interactionLayout.setVisibility(View.VISIBLE);

        // The earlier reaction is kept so the failure callback can restore it and its icon.
        final int previousReaction = post.MyReaction;
        post.MyReaction = reactionType;
        favoriteToggle.setChecked(true);

        // As in the like click, an ObjectTypeId of 0 is sent as 3; here the chosen reaction type
        // goes in the same argument position as the like mode.
        int objectTypeId = post.ObjectTypeId != 0 ? post.ObjectTypeId : 3;
        BalbaleHelper.postReaction(PhotoDisplayActivity.this, objectTypeId, reactionType, post.By.Id, post.Id, new BalbaleHelper.BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    hasChanges = true;
                } else {
                    try {
                        post.MyReaction = previousReaction;
                        if (previousReaction > 0) {
                            int libraryReactionIcon = BalbaleHelper.getInlineReactionIcon(previousReaction);
                            setCompoundIcon(favoriteToggle, libraryReactionIcon);
                        } else {
                            favoriteToggle.setChecked(!favoriteToggle.isChecked());
                            int tmp = 0;
                            try {
                                tmp = Integer.parseInt(likeCountView.getText().toString().trim());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            tmp--;
                            if (tmp > 0) {
                                likeCountView.setText(TextUtils.concat(" ", String.valueOf(tmp)));
                            } else {
                                likeCountView.setText("");
                            }
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            }
        });
    }

    /**
     * Builds a map from reaction type to count in list order, skipping zero counts; a list with
     * type 1 count 3 and type 4 count 0 gives {1=3}.
     */
    public final LinkedHashMap getReactionCounts(BalbaleItem.Post post) {
        LinkedHashMap interactions = new LinkedHashMap();
        for (BalbaleItem.Reaction reaction : post.Reactions) {
            if (reaction.Count > 0) {
                interactions.put(reaction.TypeId, reaction.Count);
            }
        }
        return interactions;
    }

    public final boolean checkTextEmpty(TextView textView) {
        // Whitespace-only text counts as empty, so a counter holding only a space reads as having
        // no count.
        return TextUtils.isEmpty(textView.getText().toString().trim());
    }

    /**
     * Scales a bitmap to the full screen width or to half of it, keeping the aspect ratio minus
     * paddingMedium in height. On screens over 1400 px wide, sources narrower than a third of the
     * screen get half width; on others, sources narrower than half the screen do.
     */
    public Transformation desiredWidthTransform = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            double aspectRatio;
            int targetWidth;
            if (screenWidth > 1400) {
                if (source.getWidth() < (screenWidth / 3)) {
                    targetWidth = screenWidth / 2;
                } else {
                    targetWidth = screenWidth;
                }
            } else {
                if (source.getWidth() < (screenWidth / 2)) {
                    targetWidth = screenWidth / 2;
                } else {
                    targetWidth = screenWidth;
                }
            }
            // On a 1080 px screen a 400x300 source is under 540 px wide, so it becomes 540 wide
            // and 540 times 0.75, 405, minus paddingMedium high.
            aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight = (int) (targetWidth * aspectRatio) - paddingMedium;
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // The source is recycled only when a new bitmap was created, since createScaledBitmap
            // can return the same object.
            AppUtils.recycleIfDifferent(source, result);
            return result;
        }

        @Override
        public String key() {
            // A fixed key lets Picasso cache results of this transform under one name for each
            // request.
            return "transformation desiredWidth";
        }
    };
}
