/*
 * Applies a finished post request on the UI thread. A successful body becomes the current post, a
 * 404 shows a not-found message and may leave the screen, and other codes fall through to
 * LoadFailureHandler. For a repost, the wrapper is kept as postExtra while the original is shown,
 * with a reposted-by line naming the wrapper's author.
 */
package com.quadatro.viva.activities.balbale;

import android.view.View;
import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.fragments.Balbale.BalbaleFeedFragment;
import com.quadatro.viva.model.BalbaleItem;

import retrofit2.Response;

/** Handles the post loaded event on the UI thread. */
class PostLoadedHandler implements Runnable {

    private final PostLoadTask task;
    private final Response response;

    PostLoadedHandler(PostLoadTask task, Response response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run() {
        BalbalePostDetailsActivity.dismissProgress(task.host);

        if (task.host.isFinishing())
            return;

        // When e() is false and b() is not 404, the earlier post is left as it is and the load
        // fails as on an exception: one retry, then a message.
        if (response.isSuccessful()) {
            task.host.currentPost = (BalbaleItem.Post) response.body();
        } else {
            // A 404 returns before lockClicks and closes the screen only while the activity is
            // resumed; hasDeleted is set only when postExtra is non-null.
            if (response.code() == 404) {
                Toast.makeText(task.host.hostActivity, task.host.getString(R.string.msg_post_not_found), Toast.LENGTH_LONG).show();
                if (task.host.resumed) {
                    if (task.host.postExtra != null)
                        task.host.hasDeleted = true;

                    task.host.onBackPressed();
                }
                return;
            }
            // Called directly rather than posted, since this already runs on the UI thread; it
            // dismisses progress again before retrying or reporting.
            new LoadFailureHandler(task).run();
            return;
        }

        // A null body skips binding but still re-enables clicks. For example, if post 7 reposts
        // post 3, postExtra is left at 7, post 3 is shown, and the feed entry for 7 is updated.
        if (task.host.currentPost != null) {
            task.host.postExtra = task.host.currentPost;
            BalbaleItem.Post post;
            if ((post = task.host.currentPost.OriginalPost) != null) {
                task.host.currentPost = post;
                task.host.repostedByText.setVisibility(View.VISIBLE);
                task.host.repostedByText.setText(task.host.getString(R.string.msg_reposted_at_x, task.host.postExtra.By.getAccountName()));
            } else {
                task.host.currentPost = task.host.currentPost;
            }

            BalbalePostDetailsActivity.setReactionState(task.host, BalbaleHelper.getPostVisibility(task.host.currentPost));
            BalbalePostDetailsActivity.bindPostTo(task.host, task.host.currentPost);
            BalbaleFeedFragment.updateLinkedPost(task.host.postExtra);

            task.host.invalidateOptionsMenu();
        }

        BalbalePostDetailsActivity.lockClicks(task.host, false);
    }
}
