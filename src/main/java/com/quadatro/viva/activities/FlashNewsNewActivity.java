/*
 * Shows the top level of flash news as image cards, with a tappable empty state and one automatic
 * retry after an unauthorized response. onCreate binds the views, tints the empty-state icon,
 * wires the adapter, the click routing and the retry tap, then calls loadNews. loadNews checks the
 * session and asynchronously requests folder "-1". On success the items go to the adapter; on HTTP
 * 401 it asks the app manager to refresh the access token and reloads after one second; any other
 * failure shows the empty view. The retriedAfterRefresh flag, shared across these calls, limits
 * the refresh to one attempt per run of failures.
 */
package com.quadatro.viva.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.model.FlashNews;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class FlashNewsNewActivity extends BaseActivity {

    public Context context;

    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public FlashNewsNewAdapter adapter;

    /**
     * Last list returned by the API; it is also read by loadNews to decide whether a spinner is
     * needed.
     */
    public ArrayList news;

    public ImageView imageView;
    /**
     * Text view with a compound icon, shown when loading fails; tapping it retries.
     */
    public AppCompatTextView emptyView;

    /**
     * Set once a 401 has triggered a token refresh; cleared by any successful response and by a
     * manual retry, so a second consecutive 401 shows the empty view instead of looping.
     */
    private boolean retriedAfterRefresh = false;

    private void loadNews() {

        emptyView.setVisibility(View.GONE);
        // On a reload while items are already shown, the list stays visible and no spinner
        // appears; only a load with no items hides the list.
        if (news == null || news.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        UserSession us = UserSession.getInstance(context);
        // The session check runs before the access token is read for the request below.
        us.checkSession();

        ApiClient.FlashNewsApi api = ApiClient.createSessionRetrofit(context).create(ApiClient.FlashNewsApi.class);
        // "-1" requests the top-level folder, matching the id FlashNewsListActivity falls back to.
        Call<ArrayList<FlashNews>> call = api.getFlashNews(UserSession.getInstance(context).getAccessToken(), "YOUR_APP_KEY", /*parentFolderId*/"-1");

        call.enqueue(new Callback<ArrayList<FlashNews>>() {
            @Override
            public void onResponse(Call<ArrayList<FlashNews>> api, Response<ArrayList<FlashNews>> response) {

                if (isFinishing())  //No need if the activity is dying
                    return;


                if (response.isSuccessful()) {
                    retriedAfterRefresh = false;
                    news = response.body();
                    // A successful but empty or null body keeps the adapter's previous rows, yet
                    // the list is still shown.
                    if (news != null && news.size() > 0)
                        adapter.setItems(news);

                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                }
                else {

                    // Worked case: the first 401 sets the flag, requests a token refresh and
                    // schedules loadNews in 1000 ms; if that reload also gets 401 the flag is
                    // still set, so the empty view appears.
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && !retriedAfterRefresh) {
                        retriedAfterRefresh = true;
                        VivaAppManager.getInstance(FlashNewsNewActivity.getContext(FlashNewsNewActivity.this)).refreshAccessTokenNow();

                        // The Handler is bound to the looper of the thread running this callback;
                        // the fixed one-second delay is the only wait between the refresh call and
                        // the retry.
                        final Handler handler = new Handler();
                        final Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing())
                                    reloadNews(FlashNewsNewActivity.this);
                            }
                        };
                        handler.postDelayed(r, 1000L);

                        // Returning here leaves the spinner up and the empty view hidden while the
                        // retry is pending.
                        return;
                    }

                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<FlashNews>> apiCall, Throwable t) {

                if (isFinishing())
                    return;

                // Failures without an HTTP response go straight to the empty view; no token
                // refresh is attempted here.
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Static wrapper used by the delayed runnable and the retry tap; it calls loadNews on the
     * given activity.
     */
    public static void reloadNews(FlashNewsNewActivity activityRef) {
        activityRef.loadNews();
    }

    /**
     * Returns the context field, which is null until onCreate assigns it.
     */
    public static Context getContext(FlashNewsNewActivity activityRef) {
        return activityRef.context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.flashnews_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.flash_news);
        }

        context = this;

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        imageView = (ImageView) findViewById(R.id.imageView);
        emptyView = (AppCompatTextView) findViewById(R.id.textView);
        emptyView.setVisibility(View.GONE);
        // getCompoundDrawables returns left, top, right and bottom, so index 0 is the left icon,
        // which may be null.
        Drawable[] drawables = emptyView.getCompoundDrawables();
        Drawable imgEnd = drawables[0];
        // MULTIPLY keeps the icon's shape and shades it with the black_low colour.
        if (imgEnd != null)
            imgEnd.setColorFilter(getResources().getColor(R.color.black_low), PorterDuff.Mode.MULTIPLY);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        // Routes taps by content type like FlashNewsListActivity does, except that types 4 and 5
        // also pass isPDF.
        adapter = new FlashNewsNewAdapter(new RowClickListener() {

            @Override
            public void onRowClick(View view, int position) {

                FlashNews item = adapter.getItem(position);

                Intent nextIntent = null;

              
                  switch (item.ContentTypeId) {
                    
                    case 1: { //FOLDER

                        // Folders open the list activity, which handles every deeper level.
                        nextIntent = new Intent(getContext(FlashNewsNewActivity.this), FlashNewsListActivity.class);
                        nextIntent.putExtra("parentId", item.Id);
                        nextIntent.putExtra("parentName", item.Name);
                        startActivity(nextIntent);

                    }
                    break;


                    case 2:  //HTML
                     {

                        nextIntent = new Intent(getContext(FlashNewsNewActivity.this), FlashNewsWebViewActivity.class);
                        nextIntent.putExtra("Content", item.Content);
                        nextIntent.putExtra("parentName", item.Name);
                        nextIntent.putExtra("isHTML", true);
                        startActivity(nextIntent);

                    }
                    break;
                    
                    case 4:

                    case 5: {

                        nextIntent = new Intent(getContext(FlashNewsNewActivity.this), FlashNewsWebViewActivity.class);
                        nextIntent.putExtra("Url", item.Content);
                        nextIntent.putExtra("parentName", item.Name);
                        // True only for type 5, which makes the web view load the address through
                        // a document viewer.
                        nextIntent.putExtra("isPDF", item.ContentTypeId == 5);
                        startActivity(nextIntent);
                    }
                    break;

                }


            }
        });

        recyclerView.setAdapter(adapter);


        //Allow retry
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag lets a 401 after a manual retry trigger one more token
                // refresh.
                retriedAfterRefresh = false;
                reloadNews(FlashNewsNewActivity.this);
            }
        });


        loadNews();
    }

    public class FlashNewsNewAdapter extends RecyclerView.Adapter<FlashNewsNewAdapter.FlashNewsNewViewHolder> {

        /**
         * Starts empty so the list has no rows before the first response.
         */
        public ArrayList items = new ArrayList();
        public int selectedPosition = -1;

        public RowClickListener clickListener;

        public FlashNewsNewAdapter(RowClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public FlashNews getItem(int position) {
            return (FlashNews) items.get(position);
        }

        public void bindItem(FlashNewsNewViewHolder holder, final int position) {

            FlashNews item = (FlashNews) items.get(position);

            holder.titleView.setText(item.Name);

            // Appending ?t= and BackgroundLastModified changes the URL whenever the timestamp
            // changes; for example, a.png with 42 requests a.png?t=42. The image_overlay colour
            // fills the view while loading and on error.
            ImageLoaderHolder.getInstance().load(item.BackgroundUrl + "?t=" + item.BackgroundLastModified)
                    .placeholder(R.color.image_overlay).error(R.color.image_overlay).into(holder.imageView);

        }

        public FlashNewsNewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.flashnews_row, null);
            return new FlashNewsNewViewHolder(view, clickListener);
        }

        public void setItems(ArrayList items) {
            this.items = items;
            this.selectedPosition = -1;
            notifyDataSetChanged();
        }


        @Override
        public void onBindViewHolder(FlashNewsNewViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public class FlashNewsNewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView imageView;
            public TextView titleView;

            public RowClickListener clickListener;

            public FlashNewsNewViewHolder(View itemView, RowClickListener clickListener) {

                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                itemView.setOnClickListener(this);
                this.clickListener = clickListener;
            }


            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // Ignores taps while the row has no adapter position, for example during removal.
                if (position != RecyclerView.NO_POSITION)
                    clickListener.onRowClick(view, position);
            }


        }


    }
}
