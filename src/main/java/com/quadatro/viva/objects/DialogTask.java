/*
 * Base for one-shot tasks that show a progress dialog while work runs. execute stores the payload,
 * runs the subclass pre-task on the calling thread and starts the worker on a new thread.
 * verifyRemotely sends the subclass's request, with that payload, through VivaAppManager. execute
 * and showError share one executed flag, so whichever is called first proceeds and every later
 * call of either only logs a warning.
 */
package com.quadatro.viva.objects;

import android.app.ProgressDialog;
import android.content.Context;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.ValueHolder;

import logging.Logger;

public abstract class DialogTask {

    public final Context context;
    public final ProgressDialog progressDialog;
    public String payload;
    public boolean executed = false;

    public DialogTask(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
    }

    public abstract Runnable createPreTask();
    public abstract Runnable createWorker();
    public abstract RequestData buildRequest();

    public void showErrorRes(int messageRes) {
        this.showError(context.getString(messageRes));
    }

    public void showError(String message) {
        if (alreadyExecuted()) return;
        markExecuted();

        // Ensure dismiss progress
        AppUtils.dismissSafely(progressDialog);

        // Show error message
        String title = context.getString(R.string.error);
        AppUtils.showAlertDialog(context, title, message, null);
    }

    public boolean alreadyExecuted() {
        if (executed) {
            Logger.warn("Verification issue: Should only exec once for an instance!!");
            return true;
        }
        return false;
    }

    public void execute(String payload) {
        if (alreadyExecuted()) return;
        markExecuted();

        setPayload(payload);

        // createPreTask is called twice, once for the null check and once to get the Runnable that
        // runs, so a subclass that builds a new Runnable per call creates two.
        if (createPreTask() != null)
            createPreTask().run();

        // The worker thread is neither joined nor kept; execute returns as soon as the thread
        // starts.
        new Thread(createWorker()).start();
    }

    /**
     * buildRequest is called anew on each call. payload is the value execute stored; before
     * execute it is null and is forwarded as null.
     */
    public boolean verifyRemotely() {
        RequestData requestData = buildRequest();
        return VivaAppManager.getInstance(context).verifyMobileNumber(
                payload,
                requestData.endpoint,
                requestData.authToken,
                requestData.request,
                requestData.handler,
                requestData.listener
        );
    }

    public final void markExecuted() {
        executed = true;
    }

    public final void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * Bundles the endpoint, auth token, request, result handler and listener that verifyRemotely
     * forwards to verifyMobileNumber.
     */
    public static class RequestData {
        public String endpoint;
        public String authToken;
        public TransactionHolder request;
        public ParsedResult listener;
        public ValueHolder handler;

        public RequestData(String endpoint, String authToken, TransactionHolder request, ValueHolder handler, ParsedResult listener) {
            this.endpoint = endpoint;
            this.authToken = authToken;
            this.request = request;
            this.handler = handler;
            this.listener = listener;
        }
    }
}
