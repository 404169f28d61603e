/*
 * Fetches one post with the session's access token and posts the outcome back to the UI thread:
 * PostLoadedHandler for any response, ConnectionErrorHandler for I/O errors, and
 * LoadFailureHandler for any other exception.
 */
package com.quadatro.viva.activities.balbale;

import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.UserSession;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;

/** Loads the post. */
class PostLoadTask implements Runnable {

	final BalbalePostDetailsActivity host;
	final long postId;
	final boolean retry;
	final boolean keepOpen;

	PostLoadTask(BalbalePostDetailsActivity host, long postId, boolean retry, boolean keepOpen) {
		this.host = host;
		this.postId = postId;
		this.retry = retry;
		this.keepOpen = keepOpen;
	}

    @Override
	public void run() {
        try {

			Retrofit client = ApiClientFactory.createSessionRetrofit(host.hostActivity);
			String sessionToken = UserSession.getInstance(host.hostActivity).getAccessToken();
			ApiClientFactory.PostApi api = client.create(ApiClientFactory.PostApi.class);
			// execute() blocks, so run() belongs on a background thread; the id is sent as a
			// string, so 42 becomes "42".
			Response rets = api.getPost(sessionToken, "" + postId).execute();

			// A finishing activity gets no callback on this path.
			if (host.isFinishing())
				return;

			host.runOnUiThread(new PostLoadedHandler(this, rets));
		} catch (IOException ex) {
			ex.printStackTrace();
			host.runOnUiThread(new ConnectionErrorHandler(this));
		} catch (Exception ex) {
			ex.printStackTrace();
			host.runOnUiThread(new LoadFailureHandler(this));
		}
	}
	
}
