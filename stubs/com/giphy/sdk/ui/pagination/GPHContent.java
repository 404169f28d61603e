// Stand-in for the Giphy SDK's GPHContent (com.giphy.sdk:ui), a remote GIF service not served
// here: a query reaches no service and completes with no response and an error.
package com.giphy.sdk.ui.pagination;

import android.os.Handler;
import android.os.Looper;

import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import java.io.IOException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class GPHContent {
    public static final CompanionObject Companion = new CompanionObject();

    private final String searchQuery;
    private final MediaType mediaType;
    private final RatingType rating;

    private GPHContent(String searchQuery, MediaType mediaType, RatingType rating) {
        this.searchQuery = searchQuery;
        this.mediaType = mediaType;
        this.rating = rating;
    }

    public Future queryGifs(int offset, final CompletionHandler<? super ListMediaResponse> completionHandler) {
        final FutureTask<Void> task = new FutureTask<>(() -> {
            completionHandler.onComplete(null, new IOException("GIF service not reachable"));
        }, null);
        new Handler(Looper.getMainLooper()).post(task);
        return task;
    }

    public static final class CompanionObject {
        public GPHContent searchQuery(String query, MediaType mediaType, RatingType rating) {
            return new GPHContent(query, mediaType, rating);
        }

        public GPHContent trending(MediaType mediaType, RatingType rating) {
            return new GPHContent(null, mediaType, rating);
        }
    }
}
