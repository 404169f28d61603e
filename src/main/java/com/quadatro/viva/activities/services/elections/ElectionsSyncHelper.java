/*
 * Exchanges election data with a server in two chains, each advancing one step per finished
 * request: a three-step download that replaces local voters, running lists and candidates, and a
 * five-step upload that sends locally pending records. syncAll and uploadAll show the shared
 * static progress dialog and start a chain. Each step's callback calls back into syncStep or
 * uploadStep with the next step number, or with -1 on any failure, and the default branch of those
 * switches dismisses the dialog and reports to the CompletionCallback. The download chain stores
 * its last finished step in UserSession so a later syncAll resumes there. Every request goes
 * through enqueueCall, which turns Retrofit's callback into the three-way ResultCallback2 and
 * reads server error bodies through parseErrorMessage. Upload requests change their rows' sync
 * status before sending and again from the outcome.
 */
package com.quadatro.viva.activities.services.elections;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.ElectionsModel;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.UserSession;

import norlavel.NorlaVelHelper;
import norlavel.ElectionsRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Has only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class ElectionsSyncHelper {

    /**
     * Shared by both chains and every request method. showProgressDialog replaces it on each call
     * without dismissing the old dialog, so dismissProgress only reaches the newest one. syncStep
     * and uploadStep call setMessage on it with no null check, so syncAll or uploadAll must run
     * first.
     */
    public static ProgressDialog progressDialog;

    /**
     * The lock only covers starting the chain: once the first request is enqueued the method
     * returns, and later steps run from network callbacks outside the lock. A stored state of 3 or
     * more, including the 7 written by uploadVoters, goes straight to syncStep's default branch
     * and reports true without fetching anything.
     */
    public static synchronized void syncAll(Context context, CompletionCallback completion) {
        showProgressSilently(context);
        progressDialog.setMessage("يتم التقدم في التزامن");
        // Resume from the last step that completed
        int step = UserSession.getInstance(context).getState();
        syncStep(context, completion, step);
    }

    /**
     * Always starts at step 1 and does not read stored state; each step skips itself when the
     * repository reports nothing pending for it.
     */
    public static synchronized void uploadAll(Context context, CompletionCallback completion) {
        showProgressSilently(context);
        progressDialog.setMessage("يتم التقدم في إرسال البيانات");
        uploadStep(context, completion, 1);
    }

    /**
     * Dispatches on the number the previous step's callback passed in: 0, 1 and 2 start a
     * download, and any other value ends the chain. For example, a run from 0 in which all three
     * fetches succeed calls this with 0, 1, 2 and then 3, and the last call reports true; any
     * failure passes -1 and reports false.
     */
    public static void syncStep(Context context, CompletionCallback completion, int step) {
        // Never reassigned, so the reported result depends only on the step number.
        boolean success = true;
        switch (step) {
            case 0:
                progressDialog.setMessage("يتم التقدم في التزامن، الخطوة 1/3");
                syncVoters(context, completion);
                break;
            case 1:
                progressDialog.setMessage("يتم التقدم في التزامن، الخطوة 2/3");
                syncRunningLists(context, completion);
                break;
            case 2:
                progressDialog.setMessage("يتم التقدم في التزامن، الخطوة 3/3");
                syncCandidates(context, completion);
                break;
            default:
                // Finished or failed (-1); every step done means step >= 3
                dismissProgress();
                if (completion != null) {
                    completion.onFinished(step >= 3 ? success : false);
                }
                break;
        }
    }

    /**
     * Same dispatch for the upload chain. Steps 1 to 5 each send one kind of record, 6 means all
     * five finished, and -1 means one failed. A step with nothing pending calls this again
     * directly with the next number, so a run where nothing is pending completes synchronously
     * inside uploadAll.
     */
    public static void uploadStep(Context context, CompletionCallback completion, int step) {
        boolean success = true;
        switch (step) {
            case 1:
                progressDialog.setMessage("يتم التقدم في إرسال البيانات، الخطوة 1/5");
                uploadRunningVotesStep(context, completion);
                break;
            case 2:
                progressDialog.setMessage("يتم التقدم في إرسال البيانات، الخطوة 2/5");
                uploadSecretVotes(context, completion);
                break;
            case 3:
                progressDialog.setMessage("يتم التقدم في إرسال البيانات، الخطوة 3/5");
                uploadDelegates(context, completion);
                break;
            case 4:
                progressDialog.setMessage("يتم التقدم في إرسال البيانات، الخطوة 4/5");
                uploadCandidates(context, completion);
                break;
            case 5:
                progressDialog.setMessage("يتم التقدم في إرسال البيانات، الخطوة 5/5");
                uploadVoters(context, completion);
                break;
            default:
                // Finished or failed (-1); every step done means step == 6
                dismissProgress();
                if (completion != null) {
                    completion.onFinished(step == 6 ? success : false);
                }
                break;
        }
    }

    public static void syncCandidates(Context context, CompletionCallback completion) {
        // Every chain step passes false so its request opens no dialog of its own; the dialog from
        // syncAll or uploadAll stays up across steps until the default branch of the step switch
        // dismisses it.
        fetchCandidates(context, false, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<ElectionsModel.Candidate> candidates = (ArrayList<ElectionsModel.Candidate>) result;
                // Rows of kind 3 are deleted before the result is checked, so an empty list or a
                // failed insert leaves that kind empty and ends the chain with -1.
                ElectionsRepository.deleteAll(context, 3);
                if (AppUtils.isEmptyList(candidates)) {
                    continueSync(context, completion, -1);
                } else if (ElectionsRepository.insertElections(context, new ArrayList<>(candidates), false)) {
                    // Stored only after a successful insert, so a later syncAll starts past this
                    // step.
                    UserSession.getInstance(context).setState(3);
                    continueSync(context, completion, 3);
                } else {
                    continueSync(context, completion, -1);
                }
            }

            // HTTP errors and network failures leave both the stored rows and the stored state
            // untouched, so the next syncAll retries this step.
            @Override
            public void onError(int code, String message) {
                continueSync(context, completion, -1);
            }

            @Override
            public void onFailure(Throwable throwable) {
                continueSync(context, completion, -1);
            }
        });
    }

    /**
     * Second download step, same pattern as syncCandidates but with kind 2; after success, a later
     * syncAll resumes at the candidates step.
     */
    public static void syncRunningLists(Context context, CompletionCallback completion) {
        fetchRunningLists(context, false, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<ElectionsModel.RunningList> runningLists = (ArrayList<ElectionsModel.RunningList>) result;
                ElectionsRepository.deleteAll(context, 2);
                if (AppUtils.isEmptyList(runningLists)) {
                    continueSync(context, completion, -1);
                } else if (ElectionsRepository.insertElections(context, new ArrayList<>(runningLists), false)) {
                    UserSession.getInstance(context).setState(2);
                    continueSync(context, completion, 2);
                } else {
                    continueSync(context, completion, -1);
                }
            }

            @Override
            public void onError(int code, String message) {
                continueSync(context, completion, -1);
            }

            @Override
            public void onFailure(Throwable throwable) {
                continueSync(context, completion, -1);
            }
        });
    }

    /**
     * First download step; storing state 1 before continuing means a failure later in the chain
     * makes the next syncAll skip this fetch.
     */
    public static void syncVoters(Context context, CompletionCallback completion) {
        fetchVoters(context, false, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<ElectionsModel.Voter> voters = (ArrayList<ElectionsModel.Voter>) result;
                ElectionsRepository.deleteAll(context, 1);
                if (AppUtils.isEmptyList(voters)) {
                    continueSync(context, completion, -1);
                } else if (ElectionsRepository.insertElections(context, new ArrayList<>(voters), false)) {
                    UserSession.getInstance(context).setState(1);
                    continueSync(context, completion, 1);
                } else {
                    continueSync(context, completion, -1);
                }
            }

            @Override
            public void onError(int code, String message) {
                continueSync(context, completion, -1);
            }

            @Override
            public void onFailure(Throwable throwable) {
                continueSync(context, completion, -1);
            }
        });
    }

    /**
     * Last upload step. State 7 is written both on the skip path and on success, but not on
     * failure. The skip path calls uploadStep directly, while the request path goes through
     * continueUpload; both reach the same switch.
     */
    public static void uploadVoters(Context context, CompletionCallback completion) {
        if (!ElectionsRepository.hasPendingResultsOfType(context, 3)) {
            UserSession.getInstance(context).setState(7);
            uploadStep(context, completion, 6);
            return;
        }

        uploadVoterList(context, false, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                UserSession.getInstance(context).setState(7);
                continueUpload(context, completion, 6);
            }

            @Override
            public void onError(int code, String message) {
                continueUpload(context, completion, -1);
            }

            @Override
            public void onFailure(Throwable throwable) {
                continueUpload(context, completion, -1);
            }
        });
    }

    /**
     * Second upload step, gated on hasPendingFarz instead of a results type; success and skip both
     * continue with step 3.
     */
    public static void uploadSecretVotes(Context context, CompletionCallback completion) {
        if (!ElectionsRepository.hasPendingFarz(context)) {
            uploadStep(context, completion, 3);
            return;
        }

        uploadSecretVoteList(context, false, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                continueUpload(context, completion, 3);
            }

            @Override
            public void onError(int code, String message) {
                continueUpload(context, completion, -1);
            }

            @Override
            public void onFailure(Throwable throwable) {
                continueUpload(context, completion, -1);
            }
        });
    }

    /**
     * Third upload step, gated on pending results of type 1, which uploadDelegateVotes then sends
     * and re-marks.
     */
    public static void uploadDelegates(Context context, CompletionCallback completion) {
        if (!ElectionsRepository.hasPendingResultsOfType(context, 1)) {
            uploadStep(context, completion, 4);
            return;
        }

        uploadDelegateVotes(context, false, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                continueUpload(context, completion, 4);
            }

            @Override
            public void onError(int code, String message) {
                continueUpload(context, completion, -1);
            }

            @Override
            public void onFailure(Throwable throwable) {
                continueUpload(context, completion, -1);
            }
        });
    }

    /**
     * Fourth upload step, gated on results of type 2 and sent through uploadCandidateVotes.
     */
    public static void uploadCandidates(Context context, CompletionCallback completion) {
        if (!ElectionsRepository.hasPendingResultsOfType(context, 2)) {
            uploadStep(context, completion, 5);
            return;
        }

        uploadCandidateVotes(context, false, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                continueUpload(context, completion, 5);
            }

            @Override
            public void onError(int code, String message) {
                continueUpload(context, completion, -1);
            }

            @Override
            public void onFailure(Throwable throwable) {
                continueUpload(context, completion, -1);
            }
        });
    }

    /**
     * First upload step, for vote-check rows; a failure here ends the chain with -1 before any
     * later kind is tried.
     */
    public static void uploadRunningVotesStep(Context context, CompletionCallback completion) {
        if (!ElectionsRepository.hasPendingVoteChecks(context)) {
            uploadStep(context, completion, 2);
            return;
        }

        uploadRunningVotes(context, false, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                continueUpload(context, completion, 2);
            }

            @Override
            public void onError(int code, String message) {
                continueUpload(context, completion, -1);
            }

            @Override
            public void onFailure(Throwable throwable) {
                continueUpload(context, completion, -1);
            }
        });
    }

    /**
     * Pass-through to syncStep used from the asynchronous callbacks; -1 ends the chain as a
     * failure.
     */
    public static void continueSync(Context context, CompletionCallback completion, int step) {
        syncStep(context, completion, step);
    }

    /**
     * Pass-through to uploadStep, used the same way by the upload callbacks.
     */
    public static void continueUpload(Context context, CompletionCallback completion, int step) {
        uploadStep(context, completion, step);
    }

    /**
     * The null and isShowing checks let this run when no dialog was ever created or it is already
     * closed.
     */
    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Alias used by enqueueCall and cancelCall.
     */
    public static void hideProgress() {
        dismissProgress();
    }

    /**
     * Pending rows are read while the call is built, before their status changes. On success they
     * move to sent; on an HTTP error or a failure they go back to pending, so a later upload sends
     * them again. The wrapped callback receives the string "OK", not the response body.
     */
    public static Call uploadSecretVoteList(final Context context, boolean shouldShowProgress,
        final ResultCallback2 callback) {
        showProgressDialog(context, shouldShowProgress);
        Call<ResponseBody> call = ApiClient.createSecondaryRetrofit()
            .create(ApiClient.ElectionsApi.class)
            .postSecretVoteList(ElectionsRepository.getPendingFarz(context));
        // Runs after the call object is built but before enqueueCall sends the request.
        ElectionsRepository.updateFarzStatus(context, NorlaVelHelper.SyncStatus.PENDING_TO_SENDING);
        enqueueCall(context, call, shouldShowProgress, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                ElectionsRepository.updateFarzStatus(context, NorlaVelHelper.SyncStatus.SENDING_TO_SENT);
                if (callback != null) {
                    callback.onSuccess("OK");
                }
            }

            @Override
            public void onError(int code, String message) {
                ElectionsRepository.updateFarzStatus(context, NorlaVelHelper.SyncStatus.SENDING_TO_PENDING);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ElectionsRepository.updateFarzStatus(context, NorlaVelHelper.SyncStatus.SENDING_TO_PENDING);
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
        return call;
    }

    /**
     * Posts getResultsCandidates while changing the status of results type 3: set to 1 before
     * sending, 2 on success, and back to 0 on an HTTP error or a failure.
     */
    public static Call uploadVoterList(final Context context, boolean shouldShowProgress,
        final ResultCallback2 callback) {
        showProgressDialog(context, shouldShowProgress);
        Call<ResponseBody> call = ApiClient.createSecondaryRetrofit()
            .create(ApiClient.ElectionsApi.class)
            .postVoterList(ElectionsRepository.getResultsCandidates(context));
        ElectionsRepository.updateResultsStatus(context, 3, 1);
        enqueueCall(context, call, shouldShowProgress, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                ElectionsRepository.updateResultsStatus(context, 3, 2);
                if (callback != null) {
                    callback.onSuccess("OK");
                }
            }

            @Override
            public void onError(int code, String message) {
                ElectionsRepository.updateResultsStatus(context, 3, 0);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ElectionsRepository.updateResultsStatus(context, 3, 0);
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
        return call;
    }

    /**
     * Passes true, so each call creates and shows a new dialog.
     */
    public static void showProgressSilently(Context context) {
        showProgressDialog(context, true);
    }

    /**
     * Same three-way status handling as uploadSecretVoteList, applied to vote-check rows through
     * updateVoteCheckStatus.
     */
    public static Call uploadRunningVotes(final Context context, boolean shouldShowProgress,
        final ResultCallback2 callback) {
        showProgressDialog(context, shouldShowProgress);
        Call<ResponseBody> call = ApiClient.createSecondaryRetrofit()
            .create(ApiClient.ElectionsApi.class)
            .postRunningVotes(ElectionsRepository.getPendingVoteChecks(context));
        ElectionsRepository.updateVoteCheckStatus(context, NorlaVelHelper.SyncStatus.PENDING_TO_SENDING);
        enqueueCall(context, call, shouldShowProgress, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                ElectionsRepository.updateVoteCheckStatus(context, NorlaVelHelper.SyncStatus.SENDING_TO_SENT);
                if (callback != null) {
                    callback.onSuccess("OK");
                }
            }

            @Override
            public void onError(int code, String message) {
                ElectionsRepository.updateVoteCheckStatus(context, NorlaVelHelper.SyncStatus.SENDING_TO_PENDING);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ElectionsRepository.updateVoteCheckStatus(context, NorlaVelHelper.SyncStatus.SENDING_TO_PENDING);
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
        return call;
    }

    /**
     * With false nothing happens and the existing field is kept. With true a new dialog replaces
     * the field, and the context must be able to host a dialog window.
     */
    public static void showProgressDialog(Context context, boolean shouldShowProgress) {
        if (!shouldShowProgress) {
            return;
        }

        progressDialog = new ProgressDialog(context, R.style.CustomProgressDialogStyle);
        progressDialog.setMessage("الرجاء الانتظار...");
        // Keeps the back button from closing the dialog while a chain is running.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Reads the kalam id from the stored current delegate, so fetchDelegates must have stored one;
     * if getCurrentDelegate returned null, getKalamId would throw before any request is made. The
     * callback receives the parsed list as an Object.
     */
    public static Call fetchVoters(final Context context, boolean shouldShowProgress,
        final ResultCallback2 callback) {
        showProgressDialog(context, shouldShowProgress);
        int kalamId = AppPreferences.getInstance(context).getCurrentDelegate().getKalamId();
        Call<ArrayList<ElectionsModel.Voter>> call = ApiClient.createSecondaryRetrofit()
            .create(ApiClient.ElectionsApi.class)
            .getVoters(kalamId);
        enqueueCall(context, call, shouldShowProgress, callback);
        return call;
    }

    /**
     * Same as fetchVoters, for running lists.
     */
    public static Call fetchRunningLists(final Context context, boolean shouldShowProgress,
        final ResultCallback2 callback) {
        showProgressDialog(context, shouldShowProgress);
        int kalamId = AppPreferences.getInstance(context).getCurrentDelegate().getKalamId();
        Call<ArrayList<ElectionsModel.RunningList>> call = ApiClient.createSecondaryRetrofit()
            .create(ApiClient.ElectionsApi.class)
            .getRunningLists(kalamId);
        enqueueCall(context, call, shouldShowProgress, callback);
        return call;
    }

    /**
     * Same as fetchVoters, for candidates.
     */
    public static Call fetchCandidates(final Context context, boolean shouldShowProgress,
        final ResultCallback2 callback) {
        showProgressDialog(context, shouldShowProgress);
        int kalamId = AppPreferences.getInstance(context).getCurrentDelegate().getKalamId();
        Call<ArrayList<ElectionsModel.Candidate>> call = ApiClient.createSecondaryRetrofit()
            .create(ApiClient.ElectionsApi.class)
            .getCandidates(kalamId);
        enqueueCall(context, call, shouldShowProgress, callback);
        return call;
    }

    /**
     * Queries by user identifier instead of kalam id, so it needs no stored delegate and is how
     * one gets stored.
     */
    public static Call fetchDelegates(final Context context, boolean shouldShowProgress,
        final ResultCallback2 callback) {
        showProgressDialog(context, shouldShowProgress);
        String userId = AppPreferences.getUserIdentifier(context);
        Call<ArrayList<ElectionsModel.Delegate>> call = ApiClient.createSecondaryRetrofit()
            .create(ApiClient.ElectionsApi.class)
            .getDelegates(userId);
        enqueueCall(context, call, shouldShowProgress, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<ElectionsModel.Delegate> delegates = (ArrayList<ElectionsModel.Delegate>) result;
                AppPreferences preferences = AppPreferences.getInstance(context);
                // An empty list leaves both the stored delegate and the local data as they were.
                if (!AppUtils.isEmptyList(delegates)) {
                    ElectionsModel.Delegate firstDelegate = delegates.get(0);
                    ElectionsModel.Delegate currentDelegate = preferences.getCurrentDelegate();
                    // Local data belongs to another kalam, so drop it
                    if (currentDelegate != null && currentDelegate.getKalamId() != firstDelegate.getKalamId()) {
                        ElectionsRepository.clearAllData(context);
                    }
                    // Stored after the clear; the fetch methods read the kalam id from here, so
                    // they use the new delegate. Only the first delegate is stored; the rest reach
                    // the callback only.
                    preferences.setCurrentDelegate(firstDelegate);
                }
                // The callback gets the whole list, empty or not, after the stored delegate has
                // been updated.
                if (callback != null) {
                    callback.onSuccess(delegates);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
        return call;
    }

    /**
     * Loads this user's delegates as fetchDelegates does; the callback gets the stored
     * representative, or null when the list came back empty.
     */
    public static Call loadRepresentative(final Context context, boolean shouldShowProgress,
        final ResultCallback2 callback) {
        // fetchDelegates stores the first delegate before calling this wrapper, so
        // getCurrentDelegate here returns that delegate.
        return fetchDelegates(context, shouldShowProgress, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.onSuccess(AppUtils.isEmptyList((ArrayList) result) ? null
                        : AppPreferences.getInstance(context).getCurrentDelegate());
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
    }

    /**
     * Posts getKalamResult and changes results of type 1: set to 1 before sending, 2 on success,
     * and 0 on an HTTP error or a failure.
     */
    public static Call uploadDelegateVotes(final Context context, boolean shouldShowProgress,
        final ResultCallback2 callback) {
        showProgressDialog(context, shouldShowProgress);
        Call<ResponseBody> call = ApiClient.createSecondaryRetrofit()
            .create(ApiClient.ElectionsApi.class)
            .postDelegateVotes(ElectionsRepository.getKalamResult(context));
        ElectionsRepository.updateResultsStatus(context, 1, 1);
        enqueueCall(context, call, shouldShowProgress, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                ElectionsRepository.updateResultsStatus(context, 1, 2);
                if (callback != null) {
                    callback.onSuccess("OK");
                }
            }

            @Override
            public void onError(int code, String message) {
                ElectionsRepository.updateResultsStatus(context, 1, 0);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ElectionsRepository.updateResultsStatus(context, 1, 0);
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
        return call;
    }

    /**
     * Posts getResultsList with the same status changes applied to results of type 2.
     */
    public static Call uploadCandidateVotes(final Context context, boolean shouldShowProgress,
        final ResultCallback2 callback) {
        showProgressDialog(context, shouldShowProgress);
        Call<ResponseBody> call = ApiClient.createSecondaryRetrofit()
            .create(ApiClient.ElectionsApi.class)
            .postCandidateVotes(ElectionsRepository.getResultsList(context));
        ElectionsRepository.updateResultsStatus(context, 2, 1);
        enqueueCall(context, call, shouldShowProgress, new ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                ElectionsRepository.updateResultsStatus(context, 2, 2);
                if (callback != null) {
                    callback.onSuccess("OK");
                }
            }

            @Override
            public void onError(int code, String message) {
                ElectionsRepository.updateResultsStatus(context, 2, 0);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ElectionsRepository.updateResultsStatus(context, 2, 0);
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
        return call;
    }

    /**
     * Returns an empty string for a null response. Otherwise it falls back from the body to the
     * HTTP reason phrase to the unknown-error string. For example, the body {"Message":"other"}
     * yields "other", which then becomes the support string, while a plain-text body such as
     * "Invalid id" is returned unchanged.
     */
    public static String parseErrorMessage(Response response) {
        // The application instance supplies the string resources, so callers need not pass a
        // context.
        Context context = QuadatroApplication.getInstance();
        String errorMessage = "";

        if (response != null) {
            try {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    // An OkHttp body can be read only once, so a second call on the same response
                    // finds it consumed.
                    errorMessage = errorBody.string();
                }

                if (!TextUtils.isEmpty(errorMessage)) {
                    // A JSON body carries the text in "Message"; plain text is used as is
                    if (AppUtils.isValidJson(errorMessage)) {
                        JSONObject jsonObject = new JSONObject(errorMessage);
                        // A JSON body without a Message field falls back to the HTTP reason
                        // phrase.
                        errorMessage = jsonObject.has("Message")
                            ? jsonObject.getString("Message")
                            : response.message();
                    }
                } else {
                    errorMessage = response.message();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = response.message();
                }
            }

            if (!TextUtils.isEmpty(errorMessage)) {
                // Matches both the bare word and its quoted JSON-string form, ignoring case.
                if (errorMessage.equalsIgnoreCase("other") || errorMessage.equalsIgnoreCase("\"other\"")) {
                    errorMessage = context.getString(R.string.err_please_contact_viva_support);
                }
            } else {
                errorMessage = context.getString(R.string.err_unknown_error);
            }
        }

        return errorMessage;
    }

    /**
     * Runs asynchronously and calls at most one of the callback's three methods per call, none if
     * the call was canceled. A canceled chain step therefore never reaches syncStep or uploadStep,
     * and no completion is reported. The progress dialog is hidden only when this request asked to
     * show one.
     */
    public static void enqueueCall(final Context context, Call call,
        final boolean shouldShowProgress, final ResultCallback2 callback) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (shouldShowProgress) {
                    hideProgress();
                }

                if (call.isCanceled()) {
                    return;
                }

                if (response.isSuccessful()) {
                    if (callback != null) {
                        // The body is already converted to the call's type; for the upload calls
                        // it is a ResponseBody, which their wrappers ignore.
                        callback.onSuccess(response.body());
                    }
                } else if (callback != null) {
                    // Responses with a status outside 200–299 land here rather than in onFailure,
                    // with the status code and the parsed message.
                    callback.onError(response.code(), getErrorMessage(response));
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                if (shouldShowProgress) {
                    hideProgress();
                }

                if (call.isCanceled()) {
                    return;
                }

                // Reached when no usable response came back, for example a network error or a body
                // that could not be converted.
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
    }

    /**
     * Ignores null. After cancel, enqueueCall's handlers see isCanceled and return without calling
     * back, so the caller gets no result from a canceled call.
     */
    public static void cancelCall(Call call, boolean shouldDismissProgress) {
        if (call == null) {
            return;
        }
        if (!call.isCanceled()) {
            call.cancel();
        }
        if (shouldDismissProgress) {
            hideProgress();
        }
    }

    /**
     * Passes straight through to parseErrorMessage.
     */
    public static String getErrorMessage(Response response) {
        return parseErrorMessage(response);
    }

    /**
     * Called at most once per chain, from the default branch of syncStep or uploadStep: true only
     * when the chain got past its last step, and false after any -1.
     */
    public interface CompletionCallback {
        void onFinished(boolean isFinished);
    }

    /**
     * The three outcomes enqueueCall and the wrappers deliver. onSuccess carries the converted
     * body or a wrapper's value such as "OK", the delegate list or the stored delegate. onError
     * carries the HTTP status code and parsed message, and onFailure carries the thrown error.
     */
    public interface ResultCallback2 {
        void onSuccess(Object result);

        void onError(int code, String message);

        void onFailure(Throwable throwable);
    }
}
