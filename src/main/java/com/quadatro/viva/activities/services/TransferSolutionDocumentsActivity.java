/*
 * Lists, views, uploads and deletes the documents of one money-transfer submission, whose id
 * arrives in the launching intent. The documents come either from the intent or from a server
 * fetch, and the screen shows them in a two-column grid whose DocumentAdapter renders each
 * document's status. Picking a file copies it into the app's document directory and hands it to
 * UploadTask, which reads it on a worker thread and passes control to UploadDispatcher and
 * UploadCallback for the network upload. Opening a document resolves a local copy first, and if
 * there is none it saves inline data or fetches it from the server. The shared uploadCount caps
 * concurrent fetches and uploads at 15, and upload progress reaches the adapter through local
 * broadcasts.
 */
package com.quadatro.viva.activities.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.customcontrols.TransferSolutionMySubSummaryControl;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.model.MoneyTransferSolution;

import app.base.BaseActivity;
import app.media.BaseListAdapter;
import app.media.ProgressRequestBody;

import retrofit2.Call;
import retrofit2.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TransferSolutionDocumentsActivity extends BaseActivity {
    /**
     * Starts as the intent's list or an empty list, and a server fetch replaces it; the adapter is
     * built over this same list.
     */
    private ArrayList documents;
    DocumentAdapter documentAdapter;
    RecyclerView recyclerView;
    private FloatingActionButton fab;
    RobotoTextView emptyText;
    private TransferSolutionMySubSummaryControl summaryControl;
    /**
     * Only 1 or 2 survive onCreate. Mode 2 hides the add button and the delete icon of stored
     * documents, and it closes the screen if no documents exist.
     */
    private int mode;
    String submissionId;
    private String partnerSubmissionId;
    private MoneyTransferSolution.MyOffer myOffer;
    /**
     * Shared slot counter for work in flight. Each starter refuses at 15, increments first, and
     * every completion or early exit decrements it, including those in UploadTask and
     * UploadCallback.
     */
    public int uploadCount = 0;
    /**
     * Holds the document chosen for deletion while the storage permission flow with request code
     * 10 runs; the result handlers consume it and reset it to null.
     */
    private MoneyTransferSolution.Document pendingDocument;
    /**
     * The most recent permission request built by the request*Permission helpers. The permission
     * result handlers reuse it, so it always describes the latest request.
     */
    private AppPermissions.PermissionRequest permissionRequest;

    /**
     * Registered in onStart and unregistered in onStop, so progress broadcasts sent while the
     * screen is stopped are not shown.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case "com.quadatro.viva.upload.PROGRESS_REQUEST_BODY":
                        // progressId has the form "<class name>;<document id>"
                        final String progressId = intent.getStringExtra("progressId");
                        // For example
                        // "com.quadatro.viva.activities.services.TransferSolutionDocumentsActivity;abc"
                        // splits into the class name and "abc"; any other number of segments is
                        // ignored.
                        final String[] segments = progressId.split(";");
                        if (segments.length == 2) {
                            // Progress ids built for other classes are ignored, so only uploads
                            // started through createProgressInterceptor here move a bar.
                            if (segments[0].equals(TransferSolutionDocumentsActivity.class.getName())) {
                                final String docId = segments[1];
                                final int percentage = intent.getIntExtra("percentage", 0);
                                documentAdapter.setProgress(docId, percentage);
                            }
                        }
                };
            }
        }
    };

    /**
     * One picked file waiting for upload: id becomes the document id and matches the file name
     * under the document directory, name is the original file name, type is its extension, and
     * path points at the saved copy.
     */
    public static class PendingFile {
        public String id;
        public String name;
        public String type;
        public String path;
    }

    /**
     * Reads the whole file in one read call and Base64-encodes it without line breaks. An I/O
     * error is logged and yields an empty string instead of an exception.
     */
    public static String readFileAsBase64(final String path) {
        String encoded;
        try {
            final File file = new File(path);
            // The buffer is a little larger than the file; only the bytes read are encoded.
            final byte[] buffer = new byte[(int) file.length() + 100];
            encoded = Base64.encodeToString(buffer, 0, new FileInputStream(file).read(buffer), Base64.NO_WRAP);
        } catch (IOException ex) {
            ex.printStackTrace();
            encoded = "";
        }
        return encoded;
    }

    /**
     * Writes the document's Base64 data to its local path on a new thread, then reports through
     * the callback on the UI thread.
     */
    private void saveDocumentDataToFile(final MoneyTransferSolution.Document document, final MoneyTransferSolution.OnSaveDocument onSaveDocument) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String path = buildDocumentFilePath(document);
                    final File file = new File(path);
                    // An existing file is kept as it is and the document data is not decoded, so a
                    // local copy is never overwritten.
                    if (!file.exists()) {
                        final byte[] bytes = Base64.decode(document.getDocData(), Base64.NO_WRAP);
                        if (file.createNewFile()) {
                            final FileOutputStream stream = new FileOutputStream(file);
                            stream.write(bytes);
                            stream.close();
                        }
                    }
                    // Success depends only on the file existing afterwards, so a file that was
                    // already there, or that createNewFile did not create, still counts as saved.
                    if (file.exists()) {
                        postSaveDone(onSaveDocument, document);
                    } else {
                        postSaveFail(onSaveDocument, new Exception("File doesn't saved!"));
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    postSaveFail(onSaveDocument, ex);
                }
            }
        }).start();
    }

    /**
     * Each post* helper does nothing for a null callback and otherwise delivers on the UI thread,
     * because callers run on worker or network threads.
     */
    private void postFetchFailure(final MoneyTransferSolution.OnGetDocumentData onGetDocumentData, final Exception exception) {
        if (onGetDocumentData == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onGetDocumentData.onFail(exception);
            }
        });
    }

    private void postFetchSuccess(final MoneyTransferSolution.OnGetDocumentData onGetDocumentData, final MoneyTransferSolution.Document document) {
        if (onGetDocumentData == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onGetDocumentData.onSuccess(document);
            }
        });
    }

    private void postSaveDone(final MoneyTransferSolution.OnSaveDocument onSaveDocument, final MoneyTransferSolution.Document document) {
        if (onSaveDocument == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSaveDocument.onSaveDone(document);
            }
        });
    }

    private void postSaveFail(final MoneyTransferSolution.OnSaveDocument onSaveDocument, final Exception exception) {
        if (onSaveDocument == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSaveDocument.onSaveFail(exception);
            }
        });
    }

    /**
     * Fetches one document's Base64 data from the server and stores it on the document. It shares
     * the upload slot limit, so it fails at once when 15 tasks are already in flight.
     */
    private void requestDocumentData(final MoneyTransferSolution.Document document, final MoneyTransferSolution.OnGetDocumentData onGetDocumentData) {
        if (uploadCount >= 15) {
            postFetchFailure(onGetDocumentData, new Exception(getString(R.string.msg_many_upload_enqueued)));
            return;
        }
        // The slot is taken before validation, so each early return below gives it back before
        // reporting failure.
        uploadCount++;
        if (document == null || TextUtils.isEmpty(document.getDocId())) {
            uploadCount--;
            postFetchFailure(onGetDocumentData, new Exception(getString(R.string.occured_error)));
            return;
        }
        if (!QuadatroApplication.getInstance().isNetConnected()) {
            uploadCount--;
            postFetchFailure(onGetDocumentData, new Exception(getString(R.string.checkconnectionerror)));
            return;
        }

        final ArrayList<String> docIds = new ArrayList<>();
        docIds.add(document.getDocId());

        final MoneyTransferSolution.DocumentData documentData = new MoneyTransferSolution.DocumentData();
        documentData.setSubmissionId(submissionId);
        documentData.setPartnerSubmissionId(partnerSubmissionId);
        documentData.setDocIds(docIds);

        final ApiClientFactory.MoneyTransferApi api = ApiClientFactory.createDefaultRetrofit().create(ApiClientFactory.MoneyTransferApi.class);
        final Call call = api.fetchDocumentData(documentData);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                uploadCount--;
                if (response.isSuccessful()) {
                    // Only the first returned document is used, because the request asks for this
                    // single id.
                    final ArrayList<MoneyTransferSolution.Document> list = (ArrayList<MoneyTransferSolution.Document>) response.body();
                    if (!AppUtils.isEmptyList(list)) {
                        document.setDocData(list.get(0).getDocData());
                        // Caching the data on the document lets a later open save the file without
                        // another fetch.
                        documentAdapter.updateItem(document);
                        postFetchSuccess(onGetDocumentData, document);
                    } else {
                        postFetchFailure(onGetDocumentData, new Exception(getString(R.string.no_data_found)));
                    }
                } else {
                    postFetchFailure(onGetDocumentData, new Exception(AppUtils.parseErrorInfo(response).getMessage()));
                }
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                uploadCount--;
                postFetchFailure(onGetDocumentData, new Exception(getString(R.string.occured_error)));
            }
        });
    }

    private String buildDocumentFilePath(final MoneyTransferSolution.Document document) throws IOException {
        final String documentDir = VivaAppManager.getInstance(hostContext).getDocumentPath();
        final String path = documentDir
                + "/"
                + document.getDocId()
                + "."
                + document.getDocType();
        // Comparing canonical paths keeps the result inside the document directory. An id such as
        // "../x" resolves outside the directory prefix and raises IOException, which callers treat
        // as a failure.
        final String basePath = new File(documentDir + "/").getCanonicalPath();
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!new File(path).getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid document path");
        }
        return path;
    }

    /**
     * Loads the submission's document list. Offline, any network error or any error response
     * closes the screen with a message.
     */
    private void fetchSubmissionDocuments() {
        if (!QuadatroApplication.getInstance().isNetConnected()) {
            AppUtils.showErrorAndFinish(activity, getString(R.string.checkconnectionerror), true);
            return;
        }

        showProgress();

        final ApiClientFactory.MoneyTransferApi api = ApiClientFactory.createDefaultRetrofit().create(ApiClientFactory.MoneyTransferApi.class);
        final Call call = api.getDocuments(submissionId);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                dismissProgress();
                AppUtils.showErrorAndFinish(activity, getString(R.string.occured_error), true);
            }

            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    final ArrayList<MoneyTransferSolution.Document> docs = (ArrayList<MoneyTransferSolution.Document>) response.body();
                    // A null or empty body becomes an empty list, so the adapter always gets a
                    // list.
                    documents = !AppUtils.isEmptyList(docs) ? docs : new ArrayList<MoneyTransferSolution.Document>();
                    documentAdapter.setItems(documents);
                    // Read-only mode has nothing to show without documents, so an empty result
                    // closes the screen.
                    if (mode == 2) {
                        if (AppUtils.isEmptyList(docs)) {
                            AppUtils.showErrorAndFinish(activity, getString(R.string.err_no_documents_found), true);
                        }
                    }
                    updateEmptyView();
                } else {
                    AppUtils.showErrorAndFinish(activity, AppUtils.parseErrorInfo(response).getMessage(), true);
                }
            }
        });
    }

    /**
     * Opens the local file in an external viewer after a media scan of its path. A missing file or
     * an invalid path does nothing apart from logging.
     */
    private void openDocumentFile(final MoneyTransferSolution.Document document) {
        try {
            final String path = buildDocumentFilePath(document);
            final File file = new File(path);
            if (file.exists()) {
                final String mimeType = AppUtils.getMimeTypeFromUrl(path);
                final MediaScannerConnection.OnScanCompletedListener cl = new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String scannedPath, final Uri uri) {
                        try {
                            final Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            // From API 24 the intent uses the URI from AppUtils.getFileUriDefault
                            // for the file; older versions use the URI the media scanner returned.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setDataAndType(AppUtils.getFileUriDefault(new File(path)), mimeType);
                            } else {
                                intent.setDataAndType(uri, mimeType);
                            }
                            hostContext.startActivity(intent);
                        } catch (Exception ex) {
                            // The scan callback may run off the main thread, so the error toast is
                            // posted through the handler.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(hostContext, getString(R.string.msg_unable_performthisaction_check_file_x, scannedPath), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                };
                MediaScannerConnection.scanFile(hostContext, new String[]{path}, null, cl);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-sends one existing document, used by the retry button. The status goes 1 while sending,
     * then 0 on success or 2 on any failure, and each change redraws the row.
     */
    private void uploadDocument(final MoneyTransferSolution.Document document) {
        if (uploadCount >= 15) {
            Toast.makeText(hostContext, R.string.msg_many_upload_enqueued, Toast.LENGTH_SHORT).show();
            return;
        }
        uploadCount++;
        if (document == null) {
            uploadCount--;
            return;
        }
        document.setDocStatus(1);
        documentAdapter.updateItem(document);
        final ArrayList<MoneyTransferSolution.Document> docs = new ArrayList<>();
        docs.add(document);

        // The interceptor tags the request body with this document's id so progress broadcasts can
        // find its bar.
        final ApiClientFactory.MoneyTransferApi api = ApiClientFactory.createAuthorizedRetrofit(createProgressInterceptor(document.getDocId())).create(ApiClientFactory.MoneyTransferApi.class);
        final Call call = api.uploadDocuments(docs, submissionId);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                uploadCount--;
                document.setDocStatus(2);
                documentAdapter.updateItem(document);
            }

            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                uploadCount--;
                if (response.isSuccessful()) {
                    document.setDocStatus(0);
                    documentAdapter.updateItem(document);
                } else {
                    document.setDocStatus(2);
                    documentAdapter.updateItem(document);
                }
            }
        });
    }

    /**
     * Shows the grid when the adapter has items and the empty text otherwise; a null adapter
     * counts as empty.
     */
    public void updateEmptyView() {
        boolean isVisible = true;
        if (documentAdapter == null || AppUtils.isEmptyList(documentAdapter.getItems())) {
            isVisible = false;
        }
        recyclerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Status 0 (on the server) needs a server delete first. Status 2 (failed upload) exists only
     * locally and is removed at once. Status 1 (uploading) is left alone.
     */
    private void handleDocumentRemoval(final MoneyTransferSolution.Document document) {
        if (document == null) {
            return;
        }
        switch (document.getDocStatus()) {
            case 0:
                deleteDocumentFromServer(document);
                break;
            case 2:
                deleteLocalDocumentFile(document);
                documentAdapter.removeItem(document);
                updateEmptyView();
                break;
        }
    }

    /**
     * Without storage access the local file stays and nothing is reported, while the callers still
     * remove the row.
     */
    private void deleteLocalDocumentFile(final MoneyTransferSolution.Document document) {
        if (!AppPermissions.canAccessStorage(hostContext)) {
            return;
        }
        try {
            final String path = buildDocumentFilePath(document);
            final File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows progress until the server answers. The local file and the row are removed only on
     * success.
     */
    private void deleteDocumentFromServer(final MoneyTransferSolution.Document document) {
        if (document == null) {
            return;
        }
        showProgress();
        final ApiClientFactory.MoneyTransferApi api = ApiClientFactory.createDefaultRetrofit().create(ApiClientFactory.MoneyTransferApi.class);
        api.deleteDocument(submissionId, document.getDocId())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        Toast.makeText(hostContext, R.string.occured_error, Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(Call call, retrofit2.Response response) {
                        dismissProgress();
                        if (response.isSuccessful()) {
                            deleteLocalDocumentFile(document);
                            documentAdapter.removeItem(document);
                            updateEmptyView();
                            Toast.makeText(hostContext, R.string.msg_document_successfully_removed, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(hostContext, AppUtils.parseErrorInfo(response).getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Each request*Permission helper stores the request in permissionRequest. A true result makes
     * the caller stop, and the action continues only when a later click or a result handler runs
     * it.
     */
    private boolean requestPickerPermission() {
        permissionRequest = AppPermissions.buildStorageRequest(this, R.string.permission_storage_need_access, 0);
        return PermissionsActivity.ensurePermissions(this, permissionRequest);
    }

    private boolean requestViewPermission() {
        permissionRequest = AppPermissions.buildStorageRequest(this, R.string.permission_storage_need_access, 0);
        return PermissionsActivity.ensurePermissions(this, permissionRequest);
    }

    private boolean requestDeletePermission() {
        // Request code 10 marks the delete flow, so the result handlers know to finish the pending
        // deletion.
        permissionRequest = AppPermissions.buildStorageRequest(this, R.string.permission_storage_need_access_on_delete_file, 10);
        return PermissionsActivity.ensurePermissions(this, permissionRequest);
    }

    /**
     * Takes an upload slot and reads the files on a new thread through UploadTask. UploadTask or
     * UploadCallback releases the slot.
     */
    private void startUploadTask(ArrayList<PendingFile> list) {
        if (uploadCount >= 15) {
            Toast.makeText(hostContext, R.string.msg_many_upload_enqueued, Toast.LENGTH_SHORT).show();
            return;
        }
        uploadCount++;
        if (AppUtils.isEmptyList(list)) {
            uploadCount--;
            return;
        }
        final Thread task = new Thread(new UploadTask(TransferSolutionDocumentsActivity.this, list));
        task.start();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 0 and 10 come back from PermissionsActivity, and code 128 comes back from the file
        // chooser started by the add button.
        switch (requestCode) {
            case 0:
            case 10:
                if (resultCode == RESULT_OK) {
                    if (!PermissionsActivity.isSettingsMode(data)) {
                        // An OK result outside settings mode means the user agreed, so the system
                        // permission dialog is shown next.
                        AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                    }
                } else {
                    // A refused delete permission still continues the deletion, so a server
                    // document is deleted and only the local file is left.
                    if (requestCode == 10) {
                        handleDocumentRemoval(pendingDocument);
                        pendingDocument = null;
                    }
                }
                break;
            // The picked content is copied to a file first, so its size and name can be read from
            // a real path.
            case 128:
                if (data != null) {
                    try {
                        final Uri contentUri = data.getData();
                        final File file = BitmapUtils.copyUriToFile(hostContext, contentUri, "");
                        final String path = (file != null && file.exists()) ? file.getAbsolutePath() : null;
                        if (path != null) {
                            // 1048576 bytes is 1 MiB, the same figure passed as 1 to the message;
                            // a larger file stops here and nothing is uploaded.
                            if (file.length() > 1048576L) {
                                final String errorMsg = getString(R.string.err_max_document_length_allowed_x, 1);
                                AppUtils.showAlertDialog(hostContext, null, errorMsg, null);
                                return;
                            }
                            final String documentPath = VivaAppManager
                                    .getInstance(hostContext)
                                    .getDocumentPath();

                            final String id = UUID.randomUUID().toString();
                            final String fileName = path.substring(path.lastIndexOf("/") + 1);
                            final String fileExtension = AppUtils.getFileExtension(fileName);
                            // Naming the copy after the id matches buildDocumentFilePath for the
                            // uploaded document, so opening it later finds the local file without
                            // a fetch.
                            final String savePath = documentPath + "/" + id + "." + fileExtension;
                            AppUtils.copyFile(path, savePath);
                            final ArrayList<PendingFile> list = new ArrayList<>();
                            final PendingFile pendingFile = new PendingFile();
                            pendingFile.id = id;
                            pendingFile.name = fileName;
                            pendingFile.type = fileExtension;
                            pendingFile.path = savePath;
                            list.add(pendingFile);
                            startUploadTask(list);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean onCreateFetchRequired = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_solution_documents);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppUtils.boldToolbarTitle(toolbar, activity);
        if (getIntent() != null) {
            if (getIntent().hasExtra("extraSubmissionId")) {
                submissionId = getIntent().getStringExtra("extraSubmissionId");
            }
            if (getIntent().hasExtra("extraPartnerSubmissionId")) {
                partnerSubmissionId = getIntent().getStringExtra("extraPartnerSubmissionId");
            }
            if (getIntent().hasExtra("extraDocuments")) {
                // Documents passed in the intent set this flag, and a set flag skips the server
                // fetch below.
                onCreateFetchRequired = true;
                documents = getIntent().getParcelableArrayListExtra("extraDocuments");
            }
            mode = getIntent().getIntExtra("extraMode", 1);
            myOffer = getIntent().getParcelableExtra("extraSubmissionInfo");
        }
        if (TextUtils.isEmpty(submissionId)) {
            finish();
            return;
        }
        // A partner id that differs from the submission id is accepted only with documents from
        // the intent, and then forces read-only mode 2.
        if (!TextUtils.isEmpty(partnerSubmissionId)) {
            if (!submissionId.equals(partnerSubmissionId)) {
                if (!onCreateFetchRequired) {
                    finish();
                    return;
                }
                mode = 2;
            }
        }
        // Read-only mode with passed-in documents needs at least one document.
        if (mode == 2 && onCreateFetchRequired) {
            if (AppUtils.isEmptyList(documents)) {
                AppUtils.showErrorAndFinish(activity, getString(R.string.err_no_documents_found), true);
                return;
            }
        }
        // Any mode other than 1 or 2 from the intent closes the screen.
        if (!(mode == 1 || mode == 2)) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        emptyText = (RobotoTextView) findViewById(R.id.text_empty);
        summaryControl = (TransferSolutionMySubSummaryControl) findViewById(R.id.mySubSummary);
        if (myOffer != null) {
            summaryControl.bindOffer(myOffer);
        } else {
            summaryControl.setVisibility(View.GONE);
        }
        // The adapter always gets a non-null list, even before the fetch returns.
        documents = AppUtils.isEmptyList(documents) ? new ArrayList() : documents;
        documentAdapter = new DocumentAdapter(hostContext, documents);
        updateEmptyView();
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(documentAdapter);
        setupListeners();
        if (!onCreateFetchRequired) {
            fetchSubmissionDocuments();
        }
        // Mode 2 hides the add button, so it can't start uploads.
        if (mode == 2) {
            fab.hide();
        }
    }

    /**
     * Wires the add button and the row clicks. It must run after documentAdapter exists, because
     * the row listener is set on the adapter.
     */
    private void setupListeners() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission check comes before the slot check, so a permission prompt never
                // counts against the upload limit.
                if (requestPickerPermission()) {
                    return;
                }
                if (uploadCount >= 15) {
                    Toast.makeText(hostContext, R.string.msg_many_upload_enqueued, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    final Intent fileChooser = new Intent(Intent.ACTION_GET_CONTENT);
                    fileChooser.setType("*/*");
                    fileChooser.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    final Intent fileIntent = Intent.createChooser(fileChooser, getString(R.string.title_choose_a_file));
                    startActivityForResult(fileIntent, 128);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        documentAdapter.setRowClickListener(new RowClickListener() {
            @Override
            public void onRowClick(View v, int arrayPosition) {
                final MoneyTransferSolution.Document doc = documentAdapter.getItem(arrayPosition);
                switch (v.getId()) {
                    case R.id.layoutParent:
                        // Only documents stored on the server open on tap. Rows still uploading or
                        // failed react only to their buttons.
                        if (doc.getDocStatus() == 0) {
                            if (requestViewPermission()) {
                                return;
                            }
                            try {
                                final String path = buildDocumentFilePath(doc);
                                final File file = new File(path);
                                // Open order: the local file if it exists, then inline docData
                                // saved to disk, else a server fetch followed by a save. The
                                // progress is dismissed on each end of that chain.
                                if (file.exists()) {
                                    openDocumentFile(documentAdapter.getItem(arrayPosition));
                                } else {
                                    showProgress();
                                    final MoneyTransferSolution.OnSaveDocument onSave = new MoneyTransferSolution.OnSaveDocument() {
                                        @Override
                                        public void onSaveDone(MoneyTransferSolution.Document document) {
                                            dismissProgress();
                                            openDocumentFile(document);
                                        }

                                        @Override
                                        public void onSaveFail(Exception exception) {
                                            dismissProgress();
                                            Toast.makeText(hostContext, exception.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    };
                                    if (!TextUtils.isEmpty(doc.getDocData())) {
                                        saveDocumentDataToFile(doc, onSave);
                                    } else {
                                        final MoneyTransferSolution.OnGetDocumentData onGetDocumentData = new MoneyTransferSolution.OnGetDocumentData() {
                                            @Override
                                            public void onFail(Exception exception) {
                                                dismissProgress();
                                                Toast.makeText(hostContext, exception.getMessage(), Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onSuccess(MoneyTransferSolution.Document document) {
                                                saveDocumentDataToFile(document, onSave);
                                            }
                                        };
                                        // Fetch success goes on to saveDocumentDataToFile and then
                                        // opens the file through onSave.onSaveDone.
                                        requestDocumentData(doc, onGetDocumentData);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    case R.id.imgDelete:
                        final String msg = getString(R.string.msg_sure_to_delete_document);
                        AppUtils.showConfirmDialog(hostContext, null, msg
                                , new AppUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // Stored before the permission check, so the permission
                                        // result handlers can finish deleting this document.
                                        pendingDocument = doc;
                                        // When no permission flow is started, the removal runs
                                        // right away; otherwise the code 10 result handlers run
                                        // it.
                                        if (!requestDeletePermission()) {
                                            handleDocumentRemoval(doc);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                        break;
                    case R.id.btnRetry:
                        // Retry resends the row's document in place through uploadDocument,
                        // without making a new document.
                        uploadDocument(doc);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For code 0 a permanent denial opens the settings-based permission screen. Code 10 finishes
     * the pending deletion whatever the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
                        PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
                    }
                }
                break;
            case 10:
                handleDocumentRemoval(pendingDocument);
                pendingDocument = null;
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Grid adapter that also maps each document id to the ProgressBar currently showing it, so
     * broadcasts can move the right bar.
     */
    public class DocumentAdapter extends BaseListAdapter<MoneyTransferSolution.Document, DocumentAdapter.DocumentViewHolder> {
        /**
         * Document id to ProgressBar. A recycled holder's bar is re-keyed on each bind, so each
         * bar belongs to at most one id.
         */
        private HashMap progressBars;

        public DocumentAdapter(final Context context, final List items) {
            super(context, items);
            progressBars = new HashMap();
        }

        @Override
        public void onBindViewHolder(final DocumentViewHolder holder, final int position) {
            bindDocumentViewHolder(holder, position);
        }

        public void bindDocumentViewHolder(DocumentViewHolder holder, final int position) {
            final MoneyTransferSolution.Document doc = items.get(position);
            holder.imageDocument.setImageResource(R.drawable.ic_document);
            holder.titleText.setText(doc.getFormalName());
            // Drops the old mapping of this recycled bar before it is mapped to the new document
            // id.
            progressBars.values().remove(holder.progressBar);
            progressBars.put(doc.getDocId(), holder.progressBar);
            // Status: 0 = stored on the server, 1 = uploading, 2 = upload failed
            final int docStatus = doc.getDocStatus();
            switch (docStatus) {
                case 0:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    // A stored document can be deleted only in edit mode 1. A failed upload always
                    // shows delete and retry.
                    holder.deleteImage.setVisibility((mode == 1) ?
                            View.VISIBLE : View.GONE);
                    break;
                case 1:
                    holder.deleteImage.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.deleteImage.setVisibility(View.VISIBLE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Ids without a bound bar, such as rows scrolled off screen, are ignored.
         */
        private void setProgress(final String id, final int progress) {
            final ProgressBar pg = (ProgressBar) progressBars.get(id);
            if (pg != null) {
                pg.setProgress(progress);
            }
        }

        @Override
        public DocumentAdapter.DocumentViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = inflater.inflate(R.layout.custom_item_document, parent, false);
            final DocumentAdapter.DocumentViewHolder holder = new DocumentAdapter.DocumentViewHolder(view, rowClickListener);
            view.setTag(holder);
            return holder;
        }

        public class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            FrameLayout layoutParent;
            ImageView imageDocument;
            ImageView deleteImage;
            ProgressBar progressBar;
            Button retryButton;
            TextView titleText;
            private RowClickListener listener;

            public DocumentViewHolder(View itemView, RowClickListener listener) {
                super(itemView);
                layoutParent = itemView.findViewById(R.id.layoutParent);
                imageDocument = itemView.findViewById(R.id.imageDocument);
                deleteImage = itemView.findViewById(R.id.imgDelete);
                progressBar = itemView.findViewById(R.id.pgBar);
                retryButton = itemView.findViewById(R.id.btnRetry);
                titleText = itemView.findViewById(R.id.tvDocumentTitle);
                this.listener = listener;
                layoutParent.setOnClickListener(this);
                deleteImage.setOnClickListener(this);
                retryButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRowClick(v, getAdapterPosition());
                }
            }
        }
    }

    /**
     * Wraps any request body in a ProgressRequestBody tagged "<this class name>;<docId>", the
     * format the progress receiver parses. Requests without a body go through unchanged.
     */
    Interceptor createProgressInterceptor(final String docId) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                final Request request = chain.request();
                if (request.body() == null) {
                    return chain.proceed(request);
                }
                final String progressId = TransferSolutionDocumentsActivity.class.getName()
                        .concat(";")
                        .concat(docId);
                final ProgressRequestBody progressRequestBody = new ProgressRequestBody(request.body(), progressId);
                final Request progressRequest = request.newBuilder()
                        .method(request.method(), progressRequestBody)
                        .build();
                return chain.proceed(progressRequest);
            }
        };
    }

    /**
     * Listens for progress broadcasts only while the screen is started. A registration error is
     * logged, not thrown.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            final IntentFilter filter = new IntentFilter("com.quadatro.viva.upload.PROGRESS_REQUEST_BODY");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pairs with the registration in onStart. An unregister error is logged, not thrown.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
