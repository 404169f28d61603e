/*
 * Lets the user pick a GIF from the Giphy SDK's trending or search results in a two-column grid
 * and returns the chosen one as a Note extra with RESULT_OK. A fresh query, from the search
 * button, the keyboard search key or the initial trending load, goes through SearchResultHandler
 * at offset 0 and replaces the list. Scrolling to the end calls loadMore, whose completionHandler
 * appends the next page at offset. Both paths share query, offset, gifs, request and the isLoading
 * and isEndReached flags read by the scroll listener. Each result becomes a Note whose title is
 * the downsampled GIF url and body the still url.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.giphy.sdk.ui.Giphy;
import com.giphy.sdk.ui.pagination.GPHContent;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.objects.Note;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import ui.list.EndlessScrollListener;

public class GiphySearchActivity extends BaseActivity {
    public Context context;
    /**
     * True from a request's start until its handler finishes; isEndReached is set once a page
     * comes back short or empty and cleared by a new search.
     */
    public boolean isLoading = false;
    public boolean isEndReached = false;
    public String query;
    public EditText searchEditText;
    public ImageView searchButton;
    public RecyclerView recyclerView;
    public GiphyAdapter adapter;
    public final int pageSize = 25;
    /**
     * Offset for the next page request. After a first page it becomes pageSize = 25, and each
     * appended page adds 25 (50, 75, ...).
     */
    public int offset = 1;
    public Future request;
    public ArrayList gifs = new ArrayList<Note>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giphy_search);
        // The SDK is configured before any GPHContent query below is made.
        Giphy.INSTANCE.configure(this, "YOUR_GIPHY_API_KEY");
        context = this;
        // A passed-in list restores earlier results. No request is made at start, and paging
        // continues after them, e.g. 40 items gives offset 40.
        if (getIntent() != null && getIntent().hasExtra("extraMediaGifs")) {
            gifs = getIntent().getParcelableArrayListExtra("extraMediaGifs");
            gifs = gifs == null ? new ArrayList<Note>() : gifs;
        }

        searchEditText = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.iv_search);
        recyclerView = findViewById(R.id.giphyRecycler);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Tapping a GIF returns its Note under "extraMediaGif" and closes the activity.
        adapter = new GiphyAdapter(this, new GiphyAdapter.OnGifClickListener() {
            @Override
            public void onGifClick(Note media) {
                Intent intent = new Intent();
                intent.putExtra("extraMediaGif", media);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 takes the whole row
                return adapter.getItemViewType(position) != 1 ? 1 : 2;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean isLastPage() {
                return isEndReached;
            }

            @Override
            public void loadMore() {
                // Continues whichever list was last asked for, search when query is non-empty and
                // trending otherwise, from the current offset; isLoading stays true until
                // completionHandler resets it.
                isLoading = true;
                adapter.showLoading();
                if (!TextUtils.isEmpty(query)) {
                    request = GPHContent.Companion.searchQuery(query, MediaType.gif, GiphyConfig.ratingType).queryGifs(offset, completionHandler);

                } else {
                    request = GPHContent.Companion.trending(MediaType.gif, GiphyConfig.ratingType).queryGifs(offset, completionHandler);
                }
            }

            @Override
            public void onAtTopChanged(boolean atTop) {

            }

            @Override
            public void onBottomVisibilityChanged(boolean visible, boolean top) {

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            // One handler with error dialogs on serves every click.
            CompletionHandler resultHandler = new SearchResultHandler(true);

            @Override
            public void onClick(View v) {
                // Any request still in flight is cancelled, the flags reset and the grid emptied
                // before the new query starts at offset 0.
                if (request != null) {
                    request.cancel(true);
                }
                isLoading = true;
                isEndReached = false;
                adapter.setItems(null);
                query = searchEditText.getText().toString();
                dismissKeyboard();
                showProgress();
                if (!TextUtils.isEmpty(query)) {
                    request = GPHContent.Companion.searchQuery(query, MediaType.gif, GiphyConfig.ratingType).queryGifs(0, resultHandler);
                } else {
                    request = GPHContent.Companion.trending(MediaType.gif, GiphyConfig.ratingType).queryGifs(0, resultHandler);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action reuses the button path; other actions fall through
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchButton.performClick();
                    return true;
                }
                return false;
            }
        });
        // Restored items get a loading row and wait for a scroll; otherwise trending loads with
        // dialogs off, so a failed start just leaves the grid empty.
        if (gifs.size() > 0) {
            offset = gifs.size();
            adapter.setItems(gifs);
            adapter.showLoading();
        } else {
            // Trending list
            isLoading = true;
            request = GPHContent.Companion.trending(MediaType.gif, GiphyConfig.ratingType).queryGifs(0, new SearchResultHandler(false));
        }
    }

    private void dismissKeyboard() {
        InputMethodManager mgr;
        if ((mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)) != null) {
            mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    /**
     * Appends a loadMore page. A Media whose image fields throw is skipped, yet offset still grows
     * by the full pageSize, e.g. from 25 to 50.
     */
    CompletionHandler completionHandler = new CompletionHandler<ListMediaResponse>() {
        @Override
        public void onComplete(ListMediaResponse listMediaResponse, Throwable throwable) {
            if (listMediaResponse != null) {
                List<Media> items = listMediaResponse.getData();
                ArrayList<Note> list = new ArrayList<>();
                if (!AppUtils.isEmptyList(items)) {
                    for (Media m : items) {
                        try {
                            Note media = new Note();
                            media.setTitle(m.getImages().getFixedWidthDownsampled().getGifUrl());
                            media.setBody(m.getImages().getFixedWidthStill().getGifUrl());
                            list.add(media);
                        } catch (Exception e) {

                        }
                    }
                    offset += pageSize;
                    adapter.hideLoading();
                    if (list.size()>0){
                        gifs.addAll(list);
                        adapter.addItems(list);
                    }

                    // The raw count decides whether more may follow: a full page of 25 shows the
                    // loading row again, while 12 marks the end.
                    if (items.size() >= pageSize) {
                        adapter.showLoading();
                    } else {
                        isEndReached = true;
                    }
                } else {
                    adapter.hideLoading();
                    isEndReached = true;
                }
            } else {
                // No response only hides the loading row and leaves isEndReached false, so a later
                // scroll can ask for the same offset again.
                adapter.hideLoading();
            }
            isLoading = false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Home goes back, and the event still reaches the superclass afterwards.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles a first page: clears gifs, refills it, hands the whole list to the adapter and sets
     * offset to pageSize; showErrors decides whether a failure opens an alert.
     */
    public class SearchResultHandler implements CompletionHandler<ListMediaResponse> {
        public boolean showErrors;

        public SearchResultHandler(boolean showErrors) {
            this.showErrors = showErrors;
        }

        @Override
        public void onComplete(ListMediaResponse listMediaResponse, Throwable throwable) {
            String errormessage = null;
            gifs.clear();
            if (listMediaResponse != null) {
                List<Media> items = listMediaResponse.getData();
                if (!AppUtils.isEmptyList(items)) {

                    for (Media m : items) {
                        try{
                            Note media = new Note();
                            media.setTitle(m.getImages().getFixedWidthDownsampled().getGifUrl());
                            media.setBody(m.getImages().getFixedWidthStill().getGifUrl());
                            gifs.add(media);
                        }catch (Exception e){

                        }

                    }

                    // The next page starts after this one: 25.
                    offset = pageSize;
                    adapter.setItems(gifs);
                    if (items.size() >= pageSize) {
                        adapter.showLoading();
                    } else {
                        isEndReached = true;
                    }
                } else {
                    errormessage = getString(R.string.no_gifs_found);
                }
            } else {
                errormessage = getString(R.string.checkconnectionerror);
            }
            // An empty page and a missing response both end paging and empty the grid, each with
            // its own message.
            if (!TextUtils.isEmpty(errormessage)) {
                isEndReached = true;
                adapter.setItems(null);
                if (showErrors) {
                    AppUtils.showAlertDialog(context, null, errormessage, null);
                }
            }
            // Progress and isLoading are reset on every outcome, success or error.
            dismissProgress();
            isLoading = false;
        }
    }

}
