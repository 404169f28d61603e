/*
 * Turns picked files into documents on a worker thread, then passes the batch to UploadDispatcher
 * on the UI thread.
 */
package com.quadatro.viva.activities.services;

import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.MoneyTransferSolution;

import java.util.ArrayList;

/**
 * Built with the picked files. run creates the documents, and setStatus later applies one result
 * status to all of them.
 */
class UploadTask implements Runnable {
    final TransferSolutionDocumentsActivity activity;
    private final ArrayList<TransferSolutionDocumentsActivity.PendingFile> list;
    final ArrayList<MoneyTransferSolution.Document> documents;

    UploadTask(final TransferSolutionDocumentsActivity activity, final ArrayList<TransferSolutionDocumentsActivity.PendingFile> list) {
        this.activity = activity;
        this.list = list;
        this.documents = new ArrayList<>();
    }

    @Override
    public void run() {
        // Null entries are skipped; each other file becomes a document with status 1 (uploading)
        // and its whole content Base64-encoded.
        for (final TransferSolutionDocumentsActivity.PendingFile pendingFile : list) {
            if(pendingFile == null){
                continue;
            }
            final MoneyTransferSolution.Document document = new MoneyTransferSolution.Document();
            document.setDocId(pendingFile.id);
            document.setDocName(pendingFile.name);
            document.setDocType(pendingFile.type);
            document.setDocData(TransferSolutionDocumentsActivity.readFileAsBase64(pendingFile.path));
            document.setDocStatus(1);
            documents.add(document);
        }
        // With no documents built, no upload starts, so the slot taken by startUploadTask is
        // released here.
        if (AppUtils.isEmptyList(documents)) {
            activity.uploadCount--;
            return;
        }
        activity.runOnUiThread(new UploadDispatcher(this));
    }

    /**
     * Called from UploadCallback with 0 or 2. Each document is updated and redrawn, and documents
     * is the same list UploadDispatcher added to the adapter.
     */
    void setStatus(int docStatus) {
        for (MoneyTransferSolution.Document document : documents) {
            document.setDocStatus(docStatus);
            activity.documentAdapter.updateItem(document);
        }
    }
}
