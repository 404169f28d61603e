/*
 * Shows the current user's archived profile pictures in a swipeable pager with a circle indicator,
 * each page showing its like, dislike and comment counts. onCreate binds the pager and indicator
 * and calls loadHistory, which shows a blocking progress dialog and runs a synchronous Retrofit
 * call on a new thread. The result is stored in the shared history field, then handed back to the
 * UI thread, which dismisses the dialog. The UI thread then either builds a HistoryPagerAdapter
 * over the reversed list or shows a toast and leaves the screen. The inner adapter and listeners
 * reach activity state through the static accessors.
 */
package com.quadatro.viva.activities.messenger;

import androidx.viewpager.widget.PagerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.CommentsDetailsActivity;
import com.quadatro.viva.activities.LikesDetailsActivity;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.model.LikeInterAction;
import com.quadatro.viva.model.ProfilePictureHistory;
import com.viewpagerindicator.CirclePageIndicator;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;

public class ProfileHistoryActivity extends BaseActivity {


    /**
     * Returns the context field, which onCreate sets to the activity itself; it is null if called
     * before that assignment.
     */
    public static Context getContext(ProfileHistoryActivity profileHistoryActivity) {
        return profileHistoryActivity.context;
    }

    /**
     * Returns the dialog created by loadHistory, or null before loadHistory has run.
     */
    public static ProgressDialog getProgressDialog(ProfileHistoryActivity profileHistoryActivity) {
        return profileHistoryActivity.progressDialog28;
    }

    /**
     * Pager adapter showing the archived profile pictures with their likes, dislikes and comments
     *
     */
    public class HistoryPagerAdapter extends PagerAdapter {
        public LayoutInflater inflater;
        /**
         * Server root taken from the application's primary domain; every page's image URL starts
         * with it.
         */
        public String baseUrl;
        public Context context;
        /**
         * Raw list read by position in instantiateItem and cast to ProfilePictureHistory, so any
         * other element type throws ClassCastException there.
         */
        public ArrayList items;

        /**
         * Constructor to initialize the variables
         */
        public HistoryPagerAdapter(Context context, ArrayList resources2) {

            this.context = context;
            this.items = resources2;
            // The inflater comes from the enclosing activity, not from the context argument.
            this.inflater = ProfileHistoryActivity.this.getLayoutInflater();
            this.baseUrl=((QuadatroApplication)context.getApplicationContext()).getPrimaryDomain();

        }

        @Override
        public int getCount() {
            // The activity only creates the adapter when history is non-null and non-empty, so
            // this never reads a null list there.
            return items.size();
        }

        /**
         * This is the main implementation in this adapter that defines the element design at any position
         *
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            // Inflated without a parent; the view is attached to the container explicitly below.
            final View view=inflater.inflate(R.layout.profile_picture_history_item, null);

            ImageView imgView=(ImageView) view.findViewById(R.id.img);
            // FIT_XY stretches the picture to the view's bounds without keeping its aspect ratio.
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Both the client id and the object owner id are the current user, and the picture
            // name is appended as is as the requested item.
            String uri = baseUrl + "/?USERNAME=demo_client&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=archivedProfilePic&CLIENT_ID=" + UserSession.getUserId(context) + "&objectOwnerID=" + UserSession.getUserId(context) + "&REQUESTED=" + ((ProfilePictureHistory)items.get(position)).profilePictureName;

            ImageLoaderHolder.getInstance().load(uri).placeholder(R.drawable.avatar_contact_large).into(imgView);

            TextView tv_likes=(TextView) view.findViewById(R.id.tv_likes);
            TextView tv_dislikes=(TextView) view.findViewById(R.id.tv_dislikes);
            TextView tv_comments=(TextView) view.findViewById(R.id.tv_comments);

            // Per-picture interaction entries; each is matched to a counter by its type id below.
            ArrayList<LikeInterAction> interactionTypes=((ProfilePictureHistory)items.get(position)).socialInteraction;

            // These stay null when no entry of that type exists, which makes the matching click
            // handler do nothing.
            LikeInterAction like=null;
            LikeInterAction dislike=null;
            LikeInterAction comment=null;

            // With a null or empty list no text is set and no listeners are attached, so the page
            // keeps the layout's default counters and ignores taps.
            if (interactionTypes!= null && interactionTypes.size()>0) {
                // interaction types: 1 = like, 3 = dislike, 5 = comment
                for (LikeInterAction likeInterAction : interactionTypes) {
                    // If two entries share a type, the later one overwrites both the text and the
                    // stored entry.
                    if(likeInterAction.interactionTypeID==1){
                        // Likes and dislikes get a trailing space while the comment count is
                        // written without one.
                        tv_likes.setText(likeInterAction.count+" ");
                        like=likeInterAction;
                    }else if(likeInterAction.interactionTypeID==3){
                        tv_dislikes.setText(likeInterAction.count+" ");
                        dislike=likeInterAction;
                    }else if(likeInterAction.interactionTypeID==5){
                        tv_comments.setText(""+likeInterAction.count);
                        comment=likeInterAction;
                    }
                }


                View likeLayout=view.findViewById(R.id.like_layout);
                // The entry travels on the view's tag, and onClick reads it back from the clicked
                // view.
                likeLayout.setTag(like);
                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LikeInterAction likeInterAction=(LikeInterAction) v.getTag();
                        if(likeInterAction!=null){
                            // A zero count shows a toast instead of opening the list; unlike the
                            // dislike handler, no InteractionID extra is sent here.
                            if(likeInterAction.count > 0){
                                // The picture name is the ObjectID; position is the final
                                // parameter captured by this listener.
                                getContext(ProfileHistoryActivity.this).startActivity(new Intent(getContext(ProfileHistoryActivity.this), LikesDetailsActivity.class)
                                        .putExtra("contactID", UserSession.getUserId(getContext(ProfileHistoryActivity.this)))
                                        .putExtra("ObjectID", ((ProfilePictureHistory) HistoryPagerAdapter.this.items.get(position)).profilePictureName));
                            }else{
                                Toast.makeText(getContext(ProfileHistoryActivity.this), getString(R.string.msg_no_like), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                View dislikeLayout=view.findViewById(R.id.dislike_layout);
                dislikeLayout.setTag(dislike);
                dislikeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LikeInterAction likeInterAction=(LikeInterAction) v.getTag();
                        if(likeInterAction!=null){
                            // Same zero-count check as for likes, but this intent adds
                            // InteractionID 3, the dislike type id matched above.
                            if(likeInterAction.count > 0){
                                ProfileHistoryActivity.this.startActivity(new Intent(getContext(ProfileHistoryActivity.this), LikesDetailsActivity.class)
                                        .putExtra("contactID", UserSession.getUserId(getContext(ProfileHistoryActivity.this)))
                                        .putExtra("InteractionID", 3)
                                        .putExtra("ObjectID", ((ProfilePictureHistory) HistoryPagerAdapter.this.items.get(position)).profilePictureName));
                            }else{
                                Toast.makeText(getContext(ProfileHistoryActivity.this), getString(R.string.msg_no_dislike), Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });

                // The comment listener sits on the text view itself and has no count check, so it
                // opens the comments screen even when the count is 0.
                tv_comments.setTag(comment);
                tv_comments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LikeInterAction likeInterAction=(LikeInterAction) v.getTag();
                        if(likeInterAction!=null){
                            ProfileHistoryActivity.this.startActivity(new Intent(getContext(ProfileHistoryActivity.this), CommentsDetailsActivity.class)
                                    .putExtra("contactID", UserSession.getUserId(getContext(ProfileHistoryActivity.this)))
                                    .putExtra("ObjectID", ((ProfilePictureHistory) HistoryPagerAdapter.this.items.get(position)).profilePictureName)
                                    .putExtra("isHistory", true));

                        }
                    }
                });


            }


            // The returned view is the page key, which isViewFromObject compares by identity.
            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the key.
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

    }


    public ViewPager pager;
    public CirclePageIndicator indicator;
    public HistoryPagerAdapter adapter;
    /**
     * Written on the loader thread and read on the UI thread only after runOnUiThread posts the
     * result.
     */
    public ArrayList history;
    public ProgressDialog progressDialog28;
    public Context context;

    public void loadHistory(){
        // Indeterminate and not cancelable, so the user cannot dismiss it while the request runs.
        progressDialog28= ProgressDialog.show(this, null, getString(R.string.processing),
                true, false);
        // execute() blocks until the response arrives, so the call runs on its own thread rather
        // than the main thread.
        new Thread(new Runnable() {


            @Override
            public void run() {

                try {
                    ApiClientFactory.ProfilePictureHistoryApi profilePictureHistoryApi =
                            ApiClientFactory.createAppRetrofit(getContext(ProfileHistoryActivity.this))
                                    .create(ApiClientFactory.ProfilePictureHistoryApi.class);
                    // Arguments are username, password, command, client id, owner id and a final
                    // "1", in that order.
                    Response responseObj = profilePictureHistoryApi.getArchivedProfilePictures(

                            "demo_client",
                            "PASSWORD_PLACEHOLDER",
                            "archivedProfilePic",
                            "" + UserSession.getUserId(ProfileHistoryActivity.this),
                            "" + UserSession.getUserId(ProfileHistoryActivity.this),
                            "1"

                    ).execute();
                    // An unsuccessful response leaves history unchanged, null on a first load, so
                    // the UI step takes the no-history branch.
                    if(responseObj.isSuccessful()){
                        ProfileHistoryActivity.this.history = (ArrayList) responseObj.body();
                    }


                    ProfileHistoryActivity.this.runOnUiThread(new Runnable() {

                        public void run() {
                            // Both checks are needed because onDestroy may already have dismissed
                            // the dialog.
                            if(getProgressDialog(ProfileHistoryActivity.this) != null && getProgressDialog(ProfileHistoryActivity.this).isShowing()){
                                getProgressDialog(ProfileHistoryActivity.this).dismiss();
                            }
                            if(ProfileHistoryActivity.this.history!=null && ProfileHistoryActivity.this.history.size()>0){

                                // Above 25 pictures the indicator is not centered, so 26 pictures
                                // are drawn uncentered while 25 stay centered.
                                if (ProfileHistoryActivity.this.history.size() > 25) {
                                    ProfileHistoryActivity.this.indicator.setCentered(false);
                                }
                                // Reversed in place before the adapter is built, so the server's
                                // last entry becomes the first page.
                                Collections.reverse(ProfileHistoryActivity.this.history);
                                ProfileHistoryActivity.this.adapter = new HistoryPagerAdapter(ProfileHistoryActivity.this, ProfileHistoryActivity.this.history);
                                ProfileHistoryActivity.this.pager.setAdapter(ProfileHistoryActivity.this.adapter);
                                ProfileHistoryActivity.this.indicator.setViewPager(ProfileHistoryActivity.this.pager);

                            }else{
                                Toast.makeText(getContext(ProfileHistoryActivity.this), getString(R.string.msg_no_profile_history), Toast.LENGTH_LONG).show();
                                // With no pictures the toast is shown and the screen closes.
                                ProfileHistoryActivity.this.onBackPressed();
                            }

                        }

                    });
                } catch (Exception e) {
                    e.getMessage();
                    // Any failure only dismisses the dialog; the pager keeps no adapter and no
                    // message is shown.
                    ProfileHistoryActivity.this.runOnUiThread(new Runnable() {

                        public void run() {
                            if(getProgressDialog(ProfileHistoryActivity.this) != null && getProgressDialog(ProfileHistoryActivity.this).isShowing()){
                                getProgressDialog(ProfileHistoryActivity.this).dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_picture_history_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be set before loadHistory, because the loader thread and listeners read it through
        // getContext.
        context=this;
        getSupportActionBar().setTitle(R.string.title_profile_picture_history);

        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        // Called after pager and indicator are bound, because the UI callback uses both.
        loadHistory();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, not only home, closes the screen.
        this.onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Dismissing here avoids leaking the dialog window when the activity is destroyed while
        // loading.
        if (progressDialog28 != null && progressDialog28.isShowing()) {
            progressDialog28.dismiss();
        }
        super.onDestroy();
    }



}
