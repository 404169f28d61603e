/*
 * Shows one folder level of flash news as a plain title list and lets the user drill down through
 * nested folders. onCreate reads the folder id and name from the launching intent, wires the list,
 * adapter and row-click routing, then calls loadFlashNews. That call hides the list behind a
 * spinner while an asynchronous API request fetches the folder's items, and a non-empty result is
 * pushed into the adapter. A tap travels from the view holder to the activity's RowClickListener,
 * which opens another instance of this activity for a folder or the web view activity for content.
 */
package com.quadatro.viva.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.media.SpacingItemDecoration2;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.model.FlashNews;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class FlashNewsListActivity extends BaseActivity {

    public Context context;

    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public FlashNewsListAdapter adapter;

    /**
     * Last list returned by the API; it is replaced on every successful response and may become
     * null when the body is empty.
     */
    public ArrayList news;

    /**
     * The enqueued call returns at once, and the list stays hidden until one of the two callbacks
     * runs.
     */
    public final void loadFlashNews(String parentFolderId) {

        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        ApiClient.FlashNewsApi api = ApiClient.createSessionRetrofit(context).create(ApiClient.FlashNewsApi.class);
        Call<ArrayList<FlashNews>> call = api.getFlashNews(UserSession.getInstance(context).getAccessToken(), "YOUR_APP_KEY", parentFolderId);

        call.enqueue(new Callback<ArrayList<FlashNews>>() {
            @Override
            public void onResponse(Call<ArrayList<FlashNews>> api, Response<ArrayList<FlashNews>> response) {

                // An error status, a null body or an empty body leaves the adapter's previous
                // items in place.
                if (response.isSuccessful()) {
                    news = response.body();
                    if (news != null && news.size() > 0)
                        adapter.setItems(news);
                }

                // Both callbacks restore the list and hide the spinner, so a failed load shows
                // whatever the adapter already held, which is nothing on the first load.
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<FlashNews>> apiCall, Throwable t) {
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.recyclerview_layout);

        Intent intent = getIntent();
        // Without a parentId extra the id is -1, which loadFlashNews sends as "-1", the same id
        // FlashNewsNewActivity uses for the top level.
        int parentId = intent.getIntExtra("parentId", -1);
        String parentName = intent.getStringExtra("parentName");

        // Kept so the anonymous listeners and callbacks below can pass the activity as a Context.
        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(parentName);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration2(context, R.drawable.thin_line_divider));

        adapter = new FlashNewsListAdapter(new RowClickListener() {
            @Override
            public void onRowClick(View view, int position) {
                // The position has already been checked against NO_POSITION by the view holder.
                FlashNews item = adapter.getItem(position);

                Intent nextIntent = null;

              
                  // Content type ids: 1 opens a nested folder, 2 shows inline HTML, and 4 and 5
                  // load an address; any other id does nothing on tap.
                  switch (item.ContentTypeId) {
                    
                    case 1: { //FOLDER

                        // A folder reopens this same activity with the child's id and name, so
                        // each nesting level adds one more instance to the back stack.
                        nextIntent = new Intent(context, FlashNewsListActivity.class);
                        nextIntent.putExtra("parentId", item.Id);
                        nextIntent.putExtra("parentName", item.Name);
                        startActivity(nextIntent);

                    }
                    break;


                    case 2:  //HTML
                     {

                        nextIntent = new Intent(context, FlashNewsWebViewActivity.class);
                        nextIntent.putExtra("Content", item.Content);
                        nextIntent.putExtra("parentName", item.Name);
                        // isHTML makes the web view activity render Content as markup instead of
                        // loading it as an address.
                        nextIntent.putExtra("isHTML", true);
                        startActivity(nextIntent);

                    }
                    break;
                    
                    case 4:

                    case 5: {

                        nextIntent = new Intent(context, FlashNewsWebViewActivity.class);
                        // For types 4 and 5 Content holds the address; no isPDF flag is sent from
                        // here, so type 5 is loaded directly.
                        nextIntent.putExtra("Url", item.Content);
                        nextIntent.putExtra("parentName", item.Name);
                        startActivity(nextIntent);
                    }
                    break;

                }
            }
        });
        recyclerView.setAdapter(adapter);

        loadFlashNews(String.valueOf(parentId));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The action bar's up arrow acts as back, returning to the previous folder level.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the current items and binds title-only rows; clicks are forwarded to the listener
     * given at construction.
     */
    public class FlashNewsListAdapter extends RecyclerView.Adapter<FlashNewsListAdapter.FlashNewsListViewHolder> {


        /**
         * Starts empty so getItemCount is 0 before the first load; elements are cast to FlashNews
         * when read.
         */
        public ArrayList items = new ArrayList();
        public int selectedPosition = -1;

        public RowClickListener clickListener;

        public FlashNewsListAdapter(RowClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public int getItemCount() {
            return items.size();
        }

        public FlashNews getItem(int position) {
            // Throws IndexOutOfBoundsException for a position outside the current list.
            return (FlashNews) items.get(position);
        }

        public void bindItem(FlashNewsListViewHolder holder, final int position) {

            FlashNews item = (FlashNews) items.get(position);

            holder.titleView.setText(item.Name);

        }

        public FlashNewsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.flashnews_rowlist, null);
            return new FlashNewsListViewHolder(view, clickListener);
        }

        public void setItems(ArrayList items) {
            // Keeps the caller's list reference, then redraws every row.
            this.items = items;
            this.selectedPosition = -1;
            notifyDataSetChanged();
        }


        @Override
        public void onBindViewHolder(FlashNewsListViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public class FlashNewsListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView titleView;

            public RowClickListener clickListener;

            public FlashNewsListViewHolder(View itemView, RowClickListener clickListener) {

                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.textView);
                itemView.setOnClickListener(this);
                this.clickListener = clickListener;
            }


            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // NO_POSITION arrives while a row is being removed or before a pending layout;
                // skipping it avoids getItem(-1).
                if (position == RecyclerView.NO_POSITION)
                    return;
                clickListener.onRowClick(view, position);
            }


        }


    }

}
