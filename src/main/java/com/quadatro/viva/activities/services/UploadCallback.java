/*
 * Ends a batch upload: it releases the upload slot taken by startUploadTask and marks every
 * document of the batch as stored (0) or failed (2).
 */
package com.quadatro.viva.activities.services;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UploadCallback implements Callback {
    private final UploadDispatcher dispatcher;

    UploadCallback(final UploadDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onFailure(final Call call, final Throwable throwable) {
        // A network failure and an error response both end as status 2, and each path frees one
        // slot.
        dispatcher.uploadTask.activity.uploadCount--;
        dispatcher.uploadTask.setStatus(2);
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        dispatcher.uploadTask.activity.uploadCount--;
        if (response.isSuccessful()) {
            dispatcher.uploadTask.setStatus(0);
        } else {
            dispatcher.uploadTask.setStatus(2);
        }
    }
}
