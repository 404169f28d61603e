/*
 * Queues ContentProviderOperation objects and submits them together through applyBatch to the
 * contacts authority, turning the provider's results into a list of URIs.
 */
package com.quadatro.viva.globaltools;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class BatchOperation {

    public final String tag = "BatchOperation";
    public final ContentResolver resolver;
    public final ArrayList operations;

    public BatchOperation(Context context, ContentResolver resolver) {
        this.resolver = resolver;
        operations = new ArrayList();
    }

    public void add(ContentProviderOperation operation) {
        operations.add(operation);
    }

    /**
     * Returns an empty list without calling the resolver when nothing is queued. On
     * OperationApplicationException or RemoteException it logs and returns the still-empty list,
     * leaving the queue intact so a later call resubmits the same operations; after success the
     * queue is emptied. Each entry is a result's uri, which can be null for operations that report
     * a count instead.
     */
    public List apply() {
        List results = new ArrayList();
        if (operations.size() == 0) {
            return results;
        }

        try {
            String authority = ContactsContract.AUTHORITY;
            ContentProviderResult[] operationResults = resolver.applyBatch(authority, operations);
            if (operationResults != null && operationResults.length > 0) {
                for (int i = 0; i < operationResults.length; i++) {
                    results.add(operationResults[i].uri);
                }
            }
        } catch (OperationApplicationException | RemoteException e) {
            Log.e(tag, "applyBatch failed", e);
            return results;
        }
        // Cleared only after the batch succeeded; a failed batch keeps its operations.
        operations.clear();
        return results;
    }

    public int getOperationCount() {
        return operations.size();
    }
}
