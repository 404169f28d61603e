/*
 * Runs on the UI thread: it adds the batch's documents to the grid and sends them all in one
 * upload request.
 */
package com.quadatro.viva.activities.services;

import android.view.View;

import com.quadatro.viva.globaltools.ApiClientFactory;

import retrofit2.Call;

class UploadDispatcher implements Runnable {
    final UploadTask uploadTask;

    UploadDispatcher(final UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void run() {
        // Shows the grid directly, because the adapter now has at least the new documents.
        uploadTask.activity.recyclerView.setVisibility(View.VISIBLE);
        uploadTask.activity.emptyText.setVisibility(View.GONE);
        uploadTask.activity.documentAdapter.addItems(uploadTask.documents);
        // Progress is tagged with the first document's id only, so a batch of several files moves
        // only that document's bar.
        final ApiClientFactory.MoneyTransferApi api = ApiClientFactory.createAuthorizedRetrofit(uploadTask.activity.createProgressInterceptor(uploadTask.documents.get(0).getDocId()))
                .create(ApiClientFactory.MoneyTransferApi.class);
        final Call call = api.uploadDocuments(uploadTask.documents, uploadTask.activity.submissionId);
        call.enqueue(new UploadCallback(this));
    }
}
