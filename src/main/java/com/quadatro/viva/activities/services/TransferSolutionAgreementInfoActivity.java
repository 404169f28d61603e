/*
 * Shows the agreement between an owner submission and a partner submission and lets the user add a
 * transfer number or receipt to it, confirm money received, and open the stored documents.
 * onCreate binds the views, hides every data section, prepares a receipt folder under the external
 * cache and calls fetchAgreementInfo. When the server answers, that method stores ownerInfo,
 * partnerInfo and the two receipts, and bindSubmissionDetails fills the screen. A receipt comes
 * from the camera or a file picker and arrives in onActivityResult, which size-checks it into
 * selectedFile; uploadReceipt then copies, sends and renames it. Documents are looked up in the
 * receipt folder first, and only fetched, decoded and written there when missing. isFavorite flips
 * which side's ids lead file names and which side receives uploaded values.
 */
package com.quadatro.viva.activities.services;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.kofigyan.stateprogressbar.StateProgressBar;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.CountryFlags;
import com.quadatro.viva.model.MoneyTransferSolution;

import app.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferSolutionAgreementInfoActivity extends BaseActivity {
    /**
     * mainProgressBar tracks the owner's progress over six states and subProgressBar tracks the
     * partner's over four; bindSubmissionDetails sets both.
     */
    public StateProgressBar mainProgressBar, subProgressBar;
    public String[] mainStateDescriptions, subStateDescriptions;
    /**
     * createReceiptFile sets ownReceiptPath or favoriteReceiptPath, depending on isFavorite, to
     * the copy it makes in receiptDirectory.
     */
    public String ownReceiptPath = null, favoriteReceiptPath = null,
            pendingDocumentPath = null, pendingUploadPath = null;
    /**
     * receiptDirectory stays null when there is no external cache, and the receipt options and
     * receipt copying then do nothing. photoFile is the camera's output target. selectedFile is
     * the attachment that is currently accepted or pending.
     */
    public File receiptDirectory, photoFile, selectedFile;
    /**
     * Either the camera output URI built in launchCamera or the content URI returned by the
     * picker.
     */
    public Uri receiptUri;
    public TextView tvMainSubBankFees, tvMainSubSystemFees, tvMainSubIncentiveFees, tvMainSubEscrowBank,
            tvMainSubEscrowAccountName, tvMainSubEscrowAccNumber, tvMainSubEscrowBankAddress,
            tvMainSubEscrowIban, tvMainSubEscrowSwift, tvMainSubAmountToPay, tvMainSubAmountToRcv, escrowReceiveDate, escrowReceiveTransferNb,
            tvMainBankAddress, tvMainSenderBankName, tvMainSenderBankContactName, tvMainSenderBankContactEmail, tvMainRecipientContactName,
            tvMainRecipientContactEmail, tvMainRecipientContactAddress, tvMainRecipientContactMobile, tvBankAccountName, tvSubBankAddress,
            tvSubAccountName, escrowSendDate, escrowSendTransferNb, tvPartSubFromCountry, tvPartSubToCountry, tvPartSubBank, tvPartSubAmount,
            tvPartSubDueDate, tvPartSubAccNumber, tvPartSubSwift, tvPartSubIban, tvPartSubReason, tvSubSenderBankName, tvMyTransferNb,
            tvSubSenderBankContactName, tvSubSenderBankContactEmail, tvSubRecipientContactName, tvSubRecipientContactEmail,
            tvSubRecipientContactAddress, tvSubRecipientContactMobile, tvPartTransferNb, tvSubBankFees, tvSubSystemFees, tvSubIncentiveFees,
            tvSubAmountToPay, tvSubAmountToRcv, tvMySubFromCountry, tvMySubToCountry, tvMySubBank, tvMySubAmount,
            tvMySubDueDate, tvMySubAccNumber, tvMySubSwift, tvMySubIban, tvMySubReason, summaryText;
    public ImageView mainFromFlag, mainToFlag, subFromFlag, subToFlag, receiptImage, mainReceiptImage, escrowReceiveReceiptImage,
            escrowSendReceiptImage, subReceiptImage, expandImage, mainDocumentsImage, subDocumentsImage;
    /**
     * Filled only by a successful fetchAgreementInfo. Most handlers dereference them, and
     * parentLayout and bottomLayout stay GONE until they are set.
     */
    public MoneyTransferSolution.SubmissionInfo ownerInfo, partnerInfo;
    public MoneyTransferSolution.ReceiptInfo deliveringReceipt, receivingReceipt;
    /**
     * confirmChecked becomes true once an attachment passes the size check and returns to false
     * after a successful upload; validateTransferInput accepts an empty transfer number only while
     * it is true. isFavorite comes from the launching intent.
     */
    public boolean confirmChecked, isFavorite;
    public RelativeLayout layoutSetTransferNumber;
    public Button uploadReceiptButton;
    public LinearLayout parentLayout, layoutMainSubMteFees, layoutMainSubIncentiveFees, layoutMainSubAmount, layoutMainSubAmtToPay,
            layoutMainSubAmtToRcv, layoutMainSubDueDate, layoutMainSubEscrowBankName, layoutMainSubEscrowBankAddr, layoutMainSubEscrowAccName,
            layoutMainSubEscrowAccNb, layoutMainSubEscrowSwift, layoutMainSubEscrowIban, layoutMainSubBank, layoutMainSubBankAddr,
            layoutMainSubBankAccName, layoutMainSubAccNb, layoutMainSubSwift, layoutMainSubIban, layoutProofReceiveDate, layoutEscrowReceiverTransferNb,
            layoutMainSenderBankContactName, layoutMainSenderBankContactEmail, layoutMainRecipientContactName, layoutMainRecipientContactEmail,
            layoutMainRecipientContactAddress, layoutMainRecipientContactMobile, layoutEscrowSendTransferNb, layoutProofOfReceive,
            layoutMainSubEscrowBank, layoutProofSendDate, layoutProofOfSend, layoutMainSenderBank, layoutMainSenderBankName, layoutSubSenderBankName,
            layoutMainBankFees, layoutSubBankFees, layoutSubMteFees, layoutSubIncentiveFees, layoutSubRecipientContactAddress;
    /**
     * The five escrow detail rows that the expand arrow shows and hides together.
     */
    public LinearLayout[] layoutsToToggle;
    public CheckBox confirmReceiptCheckBox;
    public EditText transferNumberInput;
    public AppCompatButton doneButton;
    public FrameLayout bottomLayout;
    /**
     * The most recent permission request. It is reused when PermissionsActivity returns (codes 10
     * and 11) and when the system permission result comes back.
     */
    public AppPermissions.PermissionRequest permissionRequest;

    /**
     * Launches the camera at once when runtime permissions do not apply or are already granted.
     * Otherwise it hands off to PermissionsActivity with request code 11, and the capture resumes
     * from onRequestPermissionsResult after a grant.
     */
    private void checkCameraPermissionAndCapture() {
        if (AppPermissions.supportsRuntimePermissions()) {
            String[] permissions;
            int messageRes = R.string.permission_cam_access_on_posting_photo_request;
            // Below Android 11 both the storage and camera groups are requested; from Android 11
            // on only CAMERA is needed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                permissions = AppUtils.concatArrays(new String[][]{
                        AppPermissions.getPermissionsFor(AppPermissions.PermissionGroup.STORAGE),
                        AppPermissions.getPermissionsFor(AppPermissions.PermissionGroup.CAMERA)
                });

                // The message names whatever is missing. With neither storage nor camera it uses
                // the combined text, with only storage missing the storage text, and with storage
                // granted the camera text stays.
                if (!AppPermissions.canAccessStorage(this)) {
                    if (!AppPermissions.canUseCamera(this)) {
                        messageRes = R.string.permission_storage_cam_on_posting_photo_request;
                    } else {
                        messageRes = R.string.permission_storage_access_on_posting_photo_request;
                    }
                }
            } else {
                permissions = new String[]{
                        Manifest.permission.CAMERA
                };
            }


            // Nothing is launched here when permissions are missing; the flow continues through
            // the result callbacks.
            if (!AppPermissions.isGrantedOrLegacy(this, permissions)) {
                permissionRequest = AppPermissions.buildRequest(this, permissions, messageRes, 11);
                PermissionsActivity.ensurePermissions(this, permissionRequest);
                return;
            }
        }
        launchCamera();
    }

    /**
     * Shortens a country name for the progress-bar labels. A single word longer than eight
     * characters is cut to eight plus "..": "Switzerland" becomes "Switzerl..". Otherwise each
     * word gets its own line, cut the same way when it is too long: "Bosnia Herzegovina" becomes
     * "Bosnia\nHerzegov..\n". Every result from this branch ends with a newline, so "Chad" gives
     * "Chad\n".
     */
    public final String abbreviateCountryName(String country) {
        String[] countryParts = country.split(" ");
        StringBuilder formatted = new StringBuilder();
        if (countryParts.length == 1 && country.length() > 8) {
            formatted.append(country, 0, 8);
            formatted.append("..");
        } else {
            for (String part : countryParts) {
                if (part.length() > 8) {
                    formatted.append(part, 0, 8);
                    formatted.append("..\n");
                } else {
                    formatted.append(part);
                    formatted.append("\n");
                }
            }
        }
        return formatted.toString();
    }

    /**
     * The capture is named PREPARE_<first>_<second>.jpg, with the owner id first and then the
     * partner id, or the reverse when isFavorite. A capture from an earlier attempt is evicted
     * from Picasso's cache and deleted, so the receipt preview cannot show the old image.
     */
    public void launchCamera() {
        String photoFile;
        if (isFavorite) {
            photoFile = receiptDirectory + "/PREPARE_" + partnerInfo.getId() + "_" + ownerInfo.getId() + ".jpg";
        } else {
            photoFile = receiptDirectory + "/PREPARE_" + ownerInfo.getId() + "_" + partnerInfo.getId() + ".jpg";
        }
        this.photoFile = new File(photoFile);

        if (this.photoFile.exists()) {
            com.squareup.picasso.Picasso.get().invalidate(this.photoFile);

            receiptImage.setVisibility(View.GONE);

            this.photoFile.delete();
        }

        // selectedFile is preset to the target because the camera writes into EXTRA_OUTPUT, and
        // onActivityResult falls back to these values when the result has no data URI.
        receiptUri = AppUtils.getFileUriDefault(this.photoFile);
        selectedFile = this.photoFile;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, receiptUri);
        // Request code 2 marks a camera capture in onActivityResult, which enables the re-encode
        // and the delete-on-reject steps.
        startActivityForResult(takePictureIntent, 2);
    }

    /**
     * Opens a chooser for one file of any MIME type. Request code 1 marks a picked file in
     * onActivityResult.
     */
    public void pickFile() {
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("*/*");
        getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        getContentIntent = Intent.createChooser(getContentIntent, getString(R.string.title_choose_a_file));
        startActivityForResult(getContentIntent, 1);
    }

    /**
     * Builds <external cache>/Receipt. Without an external cache it returns early and leaves
     * receiptDirectory null. The .nomedia marker is created only once the folder exists, and
     * failing to create it is just logged.
     */
    public void prepareReceiptDirectory() {
        String receipt = null;
        String root = getExternalCacheDir() != null ? getExternalCacheDir().getAbsolutePath() : "";
        if (!TextUtils.isEmpty(root)) {
            root += File.separator + "Receipt";
            receipt = root;
        }

        if (TextUtils.isEmpty(receipt))
            return;

        receiptDirectory = new File(receipt);
        boolean dirCreated = receiptDirectory.exists();
        if (!dirCreated)
            dirCreated = receiptDirectory.mkdirs();

        // Make this media directory hidden.
        if (dirCreated) {
            File file = new File(receipt, ".nomedia");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tolerates null and files that are already gone, so callers pass photoFile or an upload copy
     * without checking them first.
     */
    public void deleteFile(File fileToDelete) {
        if (fileToDelete != null && fileToDelete.exists())
            fileToDelete.delete();
    }

    /**
     * Copies the selected attachment into receiptDirectory and keeps its extension. With owner
     * "12", partner "34" and "scan.pdf" the copy is Receipt/12_34.pdf, or Receipt/34_12.pdf when
     * isFavorite. A missing folder returns null. Any exception, including one raised when
     * selectedFile is null, is logged and also returns null.
     */
    public File createReceiptFile() {
        if (receiptDirectory == null)
            return null;

        try {
            String ext = AppUtils.getFileExtension(selectedFile.toString());

            if (!TextUtils.isEmpty(ext))
                ext = "." + ext;
            else
                ext = "";

            if (isFavorite) {
                favoriteReceiptPath = receiptDirectory + "/" + partnerInfo.getId() + "_" + ownerInfo.getId() + ext;

                AppUtils.copyFile(selectedFile.toString(), favoriteReceiptPath);
                return new File(favoriteReceiptPath);
            }

            ownReceiptPath = receiptDirectory + "/" + ownerInfo.getId() + "_" + partnerInfo.getId() + ext;

            AppUtils.copyFile(selectedFile.toString(), ownReceiptPath);
            return new File(ownReceiptPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the server for one document of this agreement. The request carries both submission ids
     * and a one-item id list. An empty id, no connection, a network failure, an error status or an
     * empty list each produce an Exception with a localized message; on success only the first
     * returned document is passed on. Every outcome goes through the dispatch helpers, so the
     * callback runs on the UI thread.
     */
    public final void fetchDocument(final String documentId,
                                    final MoneyTransferSolution.OnGetDocumentData callback) {
        if (TextUtils.isEmpty(documentId)) {
            dispatchDocumentFailure(callback, new Exception(getString(R.string.not_found)));
            return;
        }

        if (!QuadatroApplication.getInstance().isNetConnected()) {
            dispatchDocumentFailure(callback, new Exception(getString(R.string.checkconnectionerror)));
            return;
        }

        final ArrayList<String> ids = new ArrayList<>();
        ids.add(documentId);

        MoneyTransferSolution.DocumentData documentData = new MoneyTransferSolution.DocumentData();
        documentData.setSubmissionId(ownerInfo.getId());
        documentData.setPartnerSubmissionId(partnerInfo.getId());
        documentData.setDocIds(ids);
        ApiClient.createDefaultRetrofit()
                .create(ApiClient.TransferSolutionService.class)
                .getDocumentsData(documentData)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        dispatchDocumentFailure(callback, new Exception(getString(R.string.occured_error)));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The raw Callback gives an untyped body, so it is cast to the document
                        // list the service returns.
                        if (response.isSuccessful()) {
                            ArrayList<MoneyTransferSolution.Document> documents =
                                    (ArrayList<MoneyTransferSolution.Document>) response.body();
                            if (!AppUtils.isEmptyList(documents)) {
                                MoneyTransferSolution.Document document = documents.get(0);
                                dispatchDocumentSuccess(callback, document);
                            } else {
                                dispatchDocumentFailure(callback,
                                        new Exception(getString(R.string.no_data_found)));
                            }
                        } else {
                            dispatchDocumentFailure(callback,
                                    new Exception(AppUtils.parseErrorInfo(response).getMessage()));
                        }
                    }
                });
    }

    /**
     * This helper and the three below drop a null callback and post the call through
     * runOnUiThread, because Retrofit callbacks and writeDocumentFile's worker thread may not be
     * on the UI thread.
     */
    public final void dispatchDocumentSuccess(final MoneyTransferSolution.OnGetDocumentData callback,
                                              final MoneyTransferSolution.Document document) {
        if (callback == null)
            return;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(document);
            }
        });
    }

    public final void dispatchDocumentFailure(final MoneyTransferSolution.OnGetDocumentData callback,
                                              final Exception error) {
        if (callback == null)
            return;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFail(error);
            }
        });
    }

    public final void dispatchSaveSuccess(final MoneyTransferSolution.OnSaveDocument callback,
                                          final MoneyTransferSolution.Document document) {
        if (callback == null)
            return;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSaveDone(document);
            }
        });
    }

    public final void dispatchSaveFailure(final MoneyTransferSolution.OnSaveDocument callback, final Exception error) {
        if (callback == null)
            return;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSaveFail(error);
            }
        });
    }

    /**
     * Path of a cached document: receiptDirectory/<id>.<extension>, e.g. "abc" and "pdf" give
     * Receipt/abc.pdf. uploadReceipt renames uploaded copies the same way, so they open from the
     * cache without a download.
     */
    public final String buildDocumentPath(String documentId, String extension) {
        return receiptDirectory + "/" + documentId + "." + extension;
    }

    /**
     * Opens the cached copy when it exists. Otherwise it shows progress and chains fetchDocument,
     * then writeDocumentFile, then openFile, and either failure callback hides progress and toasts
     * the message. Exceptions thrown while setting this up are only logged.
     */
    public final void openDocument(String docId, String docType) {
        try {
            final String filePath = buildDocumentPath(docId, docType);

            File documentFile = new File(filePath);
            if (documentFile.exists()) {
                openFile(filePath);
            } else {
                this.showProgress();

                final MoneyTransferSolution.OnSaveDocument onFinish = new MoneyTransferSolution.OnSaveDocument() {
                    @Override
                    public void onSaveDone(MoneyTransferSolution.Document document) {
                        // The reopened path is built from the returned document's id and type,
                        // which can differ from the docId and docType that were asked for.
                        TransferSolutionAgreementInfoActivity.this.dismissProgress();

                        openFile(buildDocumentPath(document.getDocId(), document.getDocType()));
                    }

                    @Override
                    public void onSaveFail(Exception error) {
                        TransferSolutionAgreementInfoActivity.this.dismissProgress();
                        Toast.makeText(hostContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                };

                MoneyTransferSolution.OnGetDocumentData onGetDocumentData = new MoneyTransferSolution.OnGetDocumentData() {
                    @Override
                    public void onSuccess(MoneyTransferSolution.Document document) {
                        writeDocumentFile(document, onFinish);
                    }

                    @Override
                    public void onFail(Exception error) {
                        TransferSolutionAgreementInfoActivity.this.dismissProgress();
                        Toast.makeText(hostContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                };

                fetchDocument(docId, onGetDocumentData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the Base64 payload and writes it on a new thread so the UI thread does not block. A
     * file that already exists is not rewritten. Success is judged only by whether the file exists
     * afterwards, and any IOException is reported through dispatchSaveFailure.
     */
    public final void writeDocumentFile(final MoneyTransferSolution.Document document,
                                        final MoneyTransferSolution.OnSaveDocument callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String filePath = buildDocumentPath(document.getDocId(), document.getDocType());
                    File documentFile = new File(filePath);

                    if(!documentFile.exists()) {
                        byte[] data = Base64.decode(document.getDocData(), Base64.NO_WRAP);

                        // When createNewFile returns false the file appeared in the meantime, so
                        // nothing is written and the existence check below decides the outcome.
                        if (documentFile.createNewFile()) {
                            FileOutputStream os = new FileOutputStream(documentFile);
                            try {
                                os.write(data);
                            } catch (IOException e) {
                                // A failed write removes the partial file before rethrowing, so
                                // the cache check in openDocument never finds a truncated copy.
                                documentFile.delete();
                                throw e;
                            } finally {
                                os.close();
                            }
                        }
                    }

                    if (documentFile.exists()) {
                        dispatchSaveSuccess(callback, document);
                    } else {
                        dispatchSaveFailure(callback, new Exception("File doesn't saved!"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    dispatchSaveFailure(callback, e);
                }
            }
        }).start();
    }

    /**
     * Scans the file into the media store and opens it with ACTION_VIEW once the scan completes.
     * An empty path or a missing file does nothing.
     */
    public final void openFile(final String filePath) {
        try {
            if (TextUtils.isEmpty(filePath))
                return;

            File receiptFile = new File(filePath);
            // verfie file.
            if (receiptFile.exists()) {
                final String mimeType = AppUtils.getMimeTypeFromUrl(filePath);

                MediaScannerConnection.OnScanCompletedListener scannerListener = new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The read grant lets the viewer app open the content URI, and
                            // NO_HISTORY keeps the viewer out of the back stack.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_ACTIVITY_NO_HISTORY);
                            // From Android 7 a raw file URI cannot be handed to another app, so a
                            // URI from AppUtils.getFileUriDefault is used there; older versions
                            // use the URI from the scan.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setDataAndType(AppUtils.getFileUriDefault(new File(filePath)), mimeType);
                            } else {
                                intent.setDataAndType(uri, mimeType);
                            }
                            hostContext.startActivity(intent);
                        } catch (Exception e) {
                            // The scan listener is not called on the UI thread, so the error toast
                            // is posted through handler.
                            handler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(hostContext, getString(R.string.msg_unable_performthisaction_check_file_x, path),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                };
                MediaScannerConnection.scanFile(hostContext, new String[]{filePath}, null, scannerListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the attachment UI after an upload and moves focus off the transfer-number field.
     * confirmChecked is reset separately by uploadReceipt.
     */
    public void clearReceiptInput() {
        transferNumberInput.setText(null);
        selectedFile = null;

        receiptImage.setVisibility(View.GONE);
        AppUtils.hideSoftKeyboard(parentLayout);
        setFocus(summaryText);
    }

    /**
     * Equalizes the widths of the TextViews under v whose tag equals valueToFind.
     */
    public void findTaggedTextViews(View v, String valueToFind) {
        ArrayList<TextView> textViews = new ArrayList<>();
        collectTextViewsByTag(v, valueToFind, textViews, false);
    }

    /**
     * Walks the view tree depth first and gathers matching TextViews. Nested calls pass
     * internalCall true, so the width equalizing runs once, at the top level, over the full list.
     * A null view gives an empty list, and tags are compared with equals, so they must be the same
     * String.
     */
    public void collectTextViewsByTag(View v, String valueToFind,
                                      List<TextView> textViewsToFind, boolean internalCall) {
        ViewGroup layout = (ViewGroup) v;
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof ViewGroup) {
                    collectTextViewsByTag(child, valueToFind, textViewsToFind, true);
                } else if (child instanceof TextView) {
                    if (child.getTag() != null && child.getTag().equals(valueToFind))
                        textViewsToFind.add((TextView) child);
                }
            }

            if (!internalCall) {
                AppUtils.equalizeViewWidths(textViewsToFind.toArray(new TextView[0]));
            }
        }
    }

    /**
     * Handles the camera (2) and picker (1) results, and also the PermissionsActivity returns (10
     * for storage, 11 for camera).
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // A picked content URI is copied into a local file. A camera result with no data
                // keeps the URI and file set in launchCamera.
                if (data != null && data.getData() != null) {
                    receiptUri = data.getData();
                    selectedFile = BitmapUtils.copyUriToFile(hostContext, receiptUri, "");
                }

                if (receiptUri == null || selectedFile == null) {
                    Toast.makeText(hostContext, R.string.occured_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Size check and UI update, run on the UI thread. A file over 3 MB is rejected,
                // and only a capture is deleted, because a picked file is a copy made here. An
                // accepted file sets confirmChecked, shows the receipt icon and stores the
                // absolute path in the icon's tag, which onReceiptClick opens.
                final Runnable onFinish = new Runnable() {
                    @Override
                    public void run() {
                        long selectedFileSize = selectedFile.length();
                        int maxAllowedLength = 3;
                        // Limit in megabytes.
                        if (selectedFileSize > maxAllowedLength * 1048576L) {
                            dismissProgress();

                            if (requestCode == 2)
                                selectedFile.delete();

                            String message = getString(R.string.err_max_document_length_allowed_x, maxAllowedLength);
                            AppUtils.showAlertDialog(hostContext, null, message, null);
                        } else {
                            confirmChecked = true;
                            receiptImage.setVisibility(View.VISIBLE);
                            receiptImage.setTag(selectedFile.getAbsolutePath());
                            receiptImage.setImageResource(R.drawable.ic_receipt);

                            dismissProgress();
                        }
                    }
                };

                // Only camera captures (request 2) above 3145728 bytes, which is 3 × 1048576 and
                // the same 3 MB limit checked in onFinish, are re-encoded as JPEG on a worker
                // thread before the size check. Picked files are never re-encoded; one over the
                // limit is simply rejected. onFinish runs on the UI thread, because it touches
                // views; a failed re-encode deletes the file and shows an error instead.
                if (requestCode == 2 && selectedFile.length() > 3145728L) {
                    showProgress();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileOutputStream os = null;
                            boolean compressed = false;
                            try {
                                // Compress image before uploading it.
                                Bitmap bm = BitmapUtils.decodeFileWithRotation(selectedFile, false);
                                // Opening the stream truncates the file, and the JPEG then
                                // replaces the original capture in place.
                                os = new FileOutputStream(selectedFile);
                                compressed = bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (os != null) {
                                    try {
                                        os.flush();
                                        os.close();
                                    } catch (IOException e) {
                                        compressed = false;
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // damaged is true only when the stream was opened and then the
                            // compress or the close failed, for example when a null bitmap throws
                            // after the open. If decoding throws before the open, os stays null,
                            // the original capture is kept, and onFinish's size check still
                            // rejects it when it is too large.
                            final boolean damaged = os != null && !compressed;
                            runOnUiThread(() -> {
                                if (damaged) {
                                    selectedFile.delete();
                                    dismissProgress();
                                    Toast.makeText(hostContext, R.string.occured_error, Toast.LENGTH_SHORT).show();
                                } else {
                                    onFinish.run();
                                }
                            });
                        }
                    }).start();
                } else {
                    onFinish.run();
                }
            }
        } else if (requestCode == 10 || requestCode == 11) {
            // PermissionsActivity returned OK without sending the user to settings, so the stored
            // request is now put to the system, and its answer arrives in
            // onRequestPermissionsResult.
            if (resultCode == Activity.RESULT_OK && !PermissionsActivity.isSettingsMode(data)) {
                AppPermissions.requestPermissionsDirectly(this, permissionRequest);
            }
        }
    }

    /**
     * Leaves at once unless the receipt checkbox is both enabled and checked. In that case the
     * user must confirm that unsaved changes will be lost, and cancelling keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        if (!confirmReceiptCheckBox.isEnabled() || !confirmReceiptCheckBox.isChecked())
            super.onBackPressed();
        else {
            AppUtils.showConfirmDialog(hostContext, null,
                    hostContext.getString(R.string.msg_all_changes_will_be_lost),
                    new AppUtils.ConfirmCallback() {

                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    /**
     * The two submission ids and the favorite flag come from the launching intent. Every data
     * section starts hidden and is revealed only after fetchAgreementInfo succeeds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transfer_solution_agreement_info);

        String mainSubmissionInfoId = getIntent().getStringExtra("extraMainSubmissionInfo");
        String submissionInfoId = getIntent().getStringExtra("extraSubmissionInfo");
        isFavorite = getIntent().getBooleanExtra("extraIsFavorite", false);

        final Toolbar tbMain = findViewById(R.id.toolbar);
        setSupportActionBar(tbMain);

        AppUtils.boldToolbarTitle(tbMain, activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        parentLayout = findViewById(R.id.parent);
        layoutMainSubMteFees = findViewById(R.id.layoutMainSubMteFees);
        layoutMainSubIncentiveFees = findViewById(R.id.layoutMainSubIncentiveFees);
        layoutMainSubAmount = findViewById(R.id.layoutMainSubAmount);
        layoutMainSubAmtToPay = findViewById(R.id.layoutMainSubAmtToPay);
        layoutMainSubAmtToRcv = findViewById(R.id.layoutMainSubAmtToRcv);
        layoutMainSubDueDate = findViewById(R.id.layoutMainSubDueDate);
        layoutMainSubEscrowBankName = findViewById(R.id.layoutMainSubEscrowBankName);
        layoutMainSubEscrowBankAddr = findViewById(R.id.layoutMainSubEscrowBankAddr);
        layoutMainSubEscrowAccName = findViewById(R.id.layoutMainSubEscrowAccName);
        layoutMainSubEscrowAccNb = findViewById(R.id.layoutMainSubEscrowAccNb);
        layoutMainSubEscrowSwift = findViewById(R.id.layoutMainSubEscrowSwift);
        layoutMainSubEscrowIban = findViewById(R.id.layoutMainSubEscrowIban);
        layoutMainSubBank = findViewById(R.id.layoutMainSubBank);
        layoutMainSubBankAddr = findViewById(R.id.layoutMainSubBankAddr);
        layoutMainSubBankAccName = findViewById(R.id.layoutMainSubBankAccName);
        layoutMainSubAccNb = findViewById(R.id.layoutMainSubAccNb);
        layoutMainSubSwift = findViewById(R.id.layoutMainSubSwift);
        layoutMainSubIban = findViewById(R.id.layoutMainSubIban);
        layoutMainSenderBankContactName = findViewById(R.id.layoutMainSenderBankContactName);
        layoutMainSenderBankContactEmail = findViewById(R.id.layoutMainSenderBankContactEmail);
        layoutMainRecipientContactName = findViewById(R.id.layoutMainRecipientContactName);
        layoutMainRecipientContactEmail = findViewById(R.id.layoutMainRecipientContactEmail);
        layoutMainRecipientContactAddress = findViewById(R.id.layoutMainRecipientContactAddress);
        layoutSubRecipientContactAddress = findViewById(R.id.layoutSubRecipientContactAddress);
        layoutMainRecipientContactMobile = findViewById(R.id.layoutMainRecipientContactMobile);
        layoutSubMteFees = findViewById(R.id.layoutSubMteFees);
        layoutSubIncentiveFees = findViewById(R.id.layoutSubIncentiveFees);
        layoutProofReceiveDate = findViewById(R.id.layoutProofReceiveDate);
        layoutEscrowReceiverTransferNb = findViewById(R.id.layoutEscrowReceiverTransferNb);
        layoutProofSendDate = findViewById(R.id.layoutProofSendDate);
        layoutEscrowSendTransferNb = findViewById(R.id.layoutEscrowSendTransferNb);
        layoutProofOfSend = findViewById(R.id.layoutProofOfSend);
        layoutProofOfReceive = findViewById(R.id.layoutProofOfReceive);
        layoutMainSenderBank = findViewById(R.id.layoutMainSenderBank);
        layoutMainSenderBankName = findViewById(R.id.layoutMainSenderBankName);
        layoutSetTransferNumber = findViewById(R.id.layoutSetTransferNumber);
        layoutSubSenderBankName = findViewById(R.id.layoutSubSenderBankName);
        confirmReceiptCheckBox = findViewById(R.id.checkBoxConfRecMoney);
        mainProgressBar = findViewById(R.id.spbMainSubInfo);
        subProgressBar = findViewById(R.id.spbSubmissionInfo);
        mainDocumentsImage = findViewById(R.id.imgViewMainDocuments);
        summaryText = findViewById(R.id.tvMainSummary);
        tvMySubFromCountry = findViewById(R.id.tvMySubFromCountry);
        mainFromFlag = findViewById(R.id.mainSubfromCountryFlag);
        tvMySubToCountry = findViewById(R.id.tvMySubToCountry);
        mainToFlag = findViewById(R.id.mainSubtoCountryFlag);
        tvMySubBank = findViewById(R.id.tvMySubBank);
        tvBankAccountName = findViewById(R.id.tvBankAccountName);
        tvMainBankAddress = findViewById(R.id.tvMainBankAddress);
        tvMySubAmount = findViewById(R.id.tvMySubAmount);
        tvMySubDueDate = findViewById(R.id.tvMySubDueDate);
        tvMySubAccNumber = findViewById(R.id.tvMySubAccNumber);
        tvMySubSwift = findViewById(R.id.tvMySubSwift);
        tvMySubIban = findViewById(R.id.tvMySubIban);
        tvMySubReason = findViewById(R.id.tvMySubReason);
        tvMyTransferNb = findViewById(R.id.tvMyTransferNb);
        tvMainSenderBankName = findViewById(R.id.tvMainSenderBankName);
        tvMainSenderBankContactName = findViewById(R.id.tvMainSenderBankContactName);
        tvMainSenderBankContactEmail = findViewById(R.id.tvMainSenderBankContactEmail);
        tvMainRecipientContactName = findViewById(R.id.tvMainRecipientContactName);
        tvMainRecipientContactEmail = findViewById(R.id.tvMainRecipientContactEmail);
        tvMainRecipientContactMobile = findViewById(R.id.tvMainRecipientContactMobile);
        tvMainRecipientContactAddress = findViewById(R.id.tvMainRecipientContactAddress);
        layoutMainSubEscrowBank = findViewById(R.id.layoutMainSubEscrowBank);
        tvMainSubEscrowBank = findViewById(R.id.tvMainSubEscrowBank);
        tvMainSubEscrowBankAddress = findViewById(R.id.tvMainSubEscrowBankAddress);
        tvMainSubEscrowAccountName = findViewById(R.id.tvMainSubEscrowAccountName);
        tvMainSubEscrowAccNumber = findViewById(R.id.tvMainSubEscrowAccNumber);
        tvMainSubEscrowSwift = findViewById(R.id.tvMainSubEscrowSwift);
        tvMainSubEscrowIban = findViewById(R.id.tvMainSubEscrowIban);
        layoutMainBankFees = findViewById(R.id.layoutMainBankFees);
        tvMainSubBankFees = findViewById(R.id.tvMainSubBankFees);
        tvMainSubSystemFees = findViewById(R.id.tvMainSubSystemFees);
        tvMainSubIncentiveFees = findViewById(R.id.tvMainSubIncentiveFees);
        tvMainSubAmountToPay = findViewById(R.id.tvMainSubAmountToPay);
        tvMainSubAmountToRcv = findViewById(R.id.tvMainSubAmountToRcv);
        mainReceiptImage = findViewById(R.id.imgShowMainReceipt);
        subDocumentsImage = findViewById(R.id.imgViewSubDocuments);
        tvPartSubFromCountry = findViewById(R.id.tvPartSubFromCountry);
        subFromFlag = findViewById(R.id.subfromCountryFlag);
        tvPartSubToCountry = findViewById(R.id.tvPartSubToCountry);
        subToFlag = findViewById(R.id.subtoCountryFlag);
        tvPartSubBank = findViewById(R.id.tvPartSubBank);
        tvSubBankAddress = findViewById(R.id.tvSubBankAddress);
        tvSubAccountName = findViewById(R.id.tvSubAccountName);
        tvPartSubAmount = findViewById(R.id.tvPartSubAmount);
        tvPartSubDueDate = findViewById(R.id.tvPartSubDueDate);
        tvPartSubAccNumber = findViewById(R.id.tvPartSubAccNumber);
        tvPartSubSwift = findViewById(R.id.tvPartSubSwift);
        tvPartSubIban = findViewById(R.id.tvPartSubIban);
        tvPartSubReason = findViewById(R.id.tvPartSubReason);
        tvSubSenderBankName = findViewById(R.id.tvSubSenderBankName);
        tvSubSenderBankContactName = findViewById(R.id.tvSubSenderBankContactName);
        tvSubSenderBankContactEmail = findViewById(R.id.tvSubSenderBankContactEmail);
        tvSubRecipientContactName = findViewById(R.id.tvSubRecipientContactName);
        tvSubRecipientContactEmail = findViewById(R.id.tvSubRecipientContactEmail);
        tvSubRecipientContactAddress = findViewById(R.id.tvSubRecipientContactAddress);
        tvSubRecipientContactMobile = findViewById(R.id.tvSubRecipientContactMobile);
        tvPartTransferNb = findViewById(R.id.tvPartTransferNb);
        layoutSubBankFees = findViewById(R.id.layoutSubBankFees);
        tvSubBankFees = findViewById(R.id.tvSubBankFees);
        tvSubSystemFees = findViewById(R.id.tvSubSystemFees);
        tvSubIncentiveFees = findViewById(R.id.tvSubIncentiveFees);
        tvSubAmountToPay = findViewById(R.id.tvSubAmountToPay);
        tvSubAmountToRcv = findViewById(R.id.tvSubAmountToRcv);
        escrowReceiveDate = findViewById(R.id.tvEscrowReceiveDate);
        escrowReceiveTransferNb = findViewById(R.id.tvEscrowReceiveTransferNb);
        escrowReceiveReceiptImage = findViewById(R.id.imgShowEscrowReceiveReceipt);
        escrowSendDate = findViewById(R.id.tvEscrowSendDate);
        escrowSendTransferNb = findViewById(R.id.tvEscrowSendTransferNb);
        escrowSendReceiptImage = findViewById(R.id.imgShowEscrowSendReceipt);
        expandImage = findViewById(R.id.imgExpand);
        subReceiptImage = findViewById(R.id.imgShowSubReceipt);
        transferNumberInput = findViewById(R.id.etTransferNumber);
        uploadReceiptButton = findViewById(R.id.btnUploadReceipt);
        receiptImage = findViewById(R.id.imgReceipt);
        bottomLayout = findViewById(R.id.layoutBottom);
        doneButton = findViewById(R.id.btnDone);

        // These are the rows onExpandClick toggles and bindSubmissionDetails collapses at its end.
        layoutsToToggle = new LinearLayout[]{layoutMainSubEscrowAccName, layoutMainSubEscrowAccNb, layoutMainSubEscrowBankAddr,
                layoutMainSubEscrowIban, layoutMainSubEscrowSwift};

        // Looks up the sections tagged "0" through "10" and aligns the widths of their label
        // TextViews tagged "01". A tag that is not found gives null, which collectTextViewsByTag
        // skips.
        for (int i = 0; i <= 10; i++) {
            View v = parentLayout.findViewWithTag(String.valueOf(i));
            findTaggedTextViews(v, "01");
        }

        bottomLayout.setVisibility(View.GONE);
        parentLayout.setVisibility(View.GONE);
        receiptImage.setVisibility(View.GONE);
        mainReceiptImage.setVisibility(View.GONE);
        subReceiptImage.setVisibility(View.GONE);
        layoutMainSubEscrowBank.setVisibility(View.GONE);
        layoutMainBankFees.setVisibility(View.GONE);
        layoutSubBankFees.setVisibility(View.GONE);
        layoutMainSubIncentiveFees.setVisibility(View.GONE);
        layoutMainSubMteFees.setVisibility(View.GONE);
        layoutSubIncentiveFees.setVisibility(View.GONE);
        layoutSubMteFees.setVisibility(View.GONE);
        escrowReceiveReceiptImage.setVisibility(View.GONE);
        escrowSendReceiptImage.setVisibility(View.GONE);
        setFocus(summaryText);

        // The folder is prepared before the fetch starts. The fetch is asynchronous, so the
        // listeners are bound while the data is still loading.
        prepareReceiptDirectory();
        fetchAgreementInfo(mainSubmissionInfoId, submissionInfoId);
        bindClickListeners();
    }

    /**
     * Loads the agreement for the two ids. A missing connection, a network failure, an error
     * status or a null body each report through showErrorAndFinish. A non-null body fills the four
     * fields, reveals the layouts and binds the views, and progress is dismissed on every path
     * that started it.
     */
    public final void fetchAgreementInfo(String mainSubmissionInfoId, String submissionInfoId) {
        if (!QuadatroApplication.getInstance().isNetConnected()) {
            AppUtils.showErrorAndFinish(activity, getString(R.string.checkconnectionerror), true);
            return;
        }
        this.showProgress();

        ApiClient.createDefaultRetrofit()
                .create(ApiClient.TransferSolutionService.class)
                .getAgreementInfo(mainSubmissionInfoId, submissionInfoId)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        TransferSolutionAgreementInfoActivity.this.dismissProgress();
                        AppUtils.showErrorAndFinish(activity,
                                getString(R.string.occured_error), true);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            MoneyTransferSolution.AgreementInfo agreementInfo =
                                    (MoneyTransferSolution.AgreementInfo) response.body();
                            if (agreementInfo != null) {
                                ownerInfo = agreementInfo.getOwnerInfo();
                                partnerInfo = agreementInfo.getPartnerInfo();
                                deliveringReceipt = agreementInfo.getBankDelivering();
                                receivingReceipt = agreementInfo.getBankReceiving();
                                parentLayout.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.VISIBLE);
                                bindSubmissionDetails();
                            } else {
                                AppUtils.showErrorAndFinish(activity,
                                        getString(R.string.no_data_found), true);
                            }
                            TransferSolutionAgreementInfoActivity.this.dismissProgress();
                        } else {
                            TransferSolutionAgreementInfoActivity.this.dismissProgress();
                            AppUtils.showErrorAndFinish(activity,
                                    AppUtils.parseErrorInfo(response).getMessage(), true);
                        }
                    }
                });

    }

    /**
     * True when any of the five escrow rows is showing. onExpandClick uses this to decide between
     * collapsing and expanding.
     */
    public boolean hasVisibleLayouts() {
        for (LinearLayout layout : layoutsToToggle) {
            if (layout.getVisibility() == View.VISIBLE)
                return true;
        }
        return false;
    }

    public void setLayoutsVisibility(int visibility) {
        for (LinearLayout layout : layoutsToToggle) {
            layout.setVisibility(visibility);
        }
    }

    /**
     * The escrow receive icon opens deliveringReceipt's document and the escrow send icon opens
     * receivingReceipt's. These match the receipts whose document ids made each icon visible in
     * bindSubmissionDetails.
     */
    public void bindClickListeners() {
        uploadReceiptButton.setOnClickListener(v -> onUploadClick(v));
        doneButton.setOnClickListener(v -> onConfirmClick(v));
        mainReceiptImage.setOnClickListener(v -> onOwnerDocumentClick(v));
        subReceiptImage.setOnClickListener(v -> onPartnerDocumentClick(v));
        receiptImage.setOnClickListener(v -> onReceiptClick(v));
        escrowReceiveReceiptImage.setOnClickListener(v -> onDeliveringReceiptClick(v));
        escrowSendReceiptImage.setOnClickListener(v -> onReceivingReceiptClick(v));
        expandImage.setOnClickListener(v -> onExpandClick(v));
        mainDocumentsImage.setOnClickListener(v -> onOwnerDocumentsClick(v));
        subDocumentsImage.setOnClickListener(v -> onPartnerDocumentsClick(v));
    }

    private void onUploadClick(View view) {
        showReceiptOptions();
    }

    /**
     * A checked, enabled and visible checkbox sends the receipt confirmation. Otherwise the
     * transfer number and any attachment are uploaded, provided validateTransferInput passes.
     */
    private void onConfirmClick(View view) {
        if (confirmReceiptCheckBox.getVisibility() == View.VISIBLE &&
                confirmReceiptCheckBox.isChecked() && confirmReceiptCheckBox.isEnabled()) {
            confirmReceipt(ownerInfo.getId(), partnerInfo.getId());
        } else {
            if (validateTransferInput())
                uploadReceipt(TextUtils.isEmpty(transferNumberInput.getText().toString()) ? ""
                        : transferNumberInput.getText().toString());
        }
    }

    private void onOwnerDocumentClick(View view) {
        openDocument(ownerInfo.getDocumentId(), ownerInfo.getDocumentType());
    }

    private void onPartnerDocumentClick(View view) {
        openDocument(partnerInfo.getDocumentId(), partnerInfo.getDocumentType());
    }

    /**
     * The tag holds the accepted attachment's path. After an upload it is null, which becomes "",
     * and openFile then returns without doing anything.
     */
    private void onReceiptClick(View view) {
        openFile(receiptImage.getTag() instanceof String ? (String) receiptImage.getTag() : "");
    }

    private void onDeliveringReceiptClick(View view) {
        openDocument(deliveringReceipt.getDocumentId(), deliveringReceipt.getDocumentType());
    }

    private void onReceivingReceiptClick(View view) {
        openDocument(receivingReceipt.getDocumentId(), receivingReceipt.getDocumentType());
    }

    /**
     * Opens the documents screen only when the owner has documents; otherwise an alert says none
     * were found.
     */
    private void onOwnerDocumentsClick(View view) {
        if (!AppUtils.isEmptyList(ownerInfo.getDocuments())) {
            openDocumentsScreen(ownerInfo, 2);
        } else {
            AppUtils.showAlertDialog(hostContext, null, getString(R.string.err_no_documents_found), null);
        }
    }

    private void onPartnerDocumentsClick(View view) {
        if (!AppUtils.isEmptyList(partnerInfo.getDocuments())) {
            openDocumentsScreen(partnerInfo, 2);
        } else {
            AppUtils.showAlertDialog(hostContext, null, getString(R.string.err_no_documents_found), null);
        }
    }

    /**
     * When any row is showing, all five are collapsed and the arrow is reset. Otherwise all five
     * are shown, including rows that setLayoutText hid for empty data, and the arrow is turned 180
     * degrees.
     */
    private void onExpandClick(View view) {
        if (hasVisibleLayouts()) {
            setLayoutsVisibility(View.GONE);
            expandImage.setRotation(0);
        } else {
            setLayoutsVisibility(View.VISIBLE);
            expandImage.setRotation(180);
        }
    }

    /**
     * Shows the row with the text when data is non-empty; for null or empty data it hides the
     * whole row and leaves the old text in place.
     */
    public void setLayoutText(LinearLayout layout, TextView textView, String data) {
        if (!TextUtils.isEmpty(data)) {
            layout.setVisibility(View.VISIBLE);
            textView.setText(data);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * The view is made focusable in touch mode too, because requestFocus is refused in touch mode
     * otherwise. This is how focus is pulled off the transfer-number field.
     */
    public void setFocus(View view) {
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Works like setLayoutText but hides only the TextView itself.
     */
    public void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps progress index 1 through 6 to the bar's state constants. Any other index returns null,
     * which is passed straight to setCurrentStateNumber.
     */
    public StateProgressBar.StateNumber toProgressState(int index) {
        switch (index) {
            case 1:
                return StateProgressBar.StateNumber.ONE;
            case 2:
                return StateProgressBar.StateNumber.TWO;
            case 3:
                return StateProgressBar.StateNumber.THREE;
            case 4:
                return StateProgressBar.StateNumber.FOUR;
            case 5:
                return StateProgressBar.StateNumber.FIVE;
            case 6:
                return StateProgressBar.StateNumber.SIX;
            default:
                return null;
        }
    }

    /**
     * Fills every section from ownerInfo and partnerInfo and returns when either is missing. The
     * destination name is shortened for the step labels: with "Switzerland" the fourth main label
     * reads "Money in\nSwitzerl..". The main bar has six labels to match SIX and the sub bar four
     * to match FOUR.
     */
    public void bindSubmissionDetails() {
        if (ownerInfo == null || partnerInfo == null)
            return;

        String toCountry = abbreviateCountryName(ownerInfo.getToCountryName());
        mainStateDescriptions = new String[]{
                "Agreement", "Money in\nescrow\nbank", "Escrow\nbank\nconfirm..",
                "Money in\n" + toCountry, "Money paid\nfrom escrow\nbank", "finished"
        };
        subStateDescriptions = new String[]{
                "Agreement", "Money\nsent to\n" + toCountry, "Money paid\nfrom escrow\nbank", "finished"
        };

        // In favorite mode the transfer-number entry is always shown. Otherwise it is hidden only
        // when receivingReceipt's status is "P".
        if (isFavorite) {
            layoutSetTransferNumber.setVisibility(View.VISIBLE);
        } else if (receivingReceipt.getStatus().equals("P")) {
            layoutSetTransferNumber.setVisibility(View.GONE);
        } else {
            layoutSetTransferNumber.setVisibility(View.VISIBLE);
        }
        // The checkbox appears only in favorite mode and only after the owner has a reference
        // number or a receipt. Status "A" leaves it checked and disabled, and a disabled box sends
        // Done to the upload path and skips the back-press prompt.
        if (isFavorite && (!TextUtils.isEmpty(ownerInfo.getReferenceNumber()) ||
                !TextUtils.isEmpty(ownerInfo.getDocumentId()))) {
            confirmReceiptCheckBox.setVisibility(View.VISIBLE);
            if (ownerInfo.getConfirmationStatusId().equals("A")) {
                confirmReceiptCheckBox.setChecked(true);
                confirmReceiptCheckBox.setEnabled(false);
            }
        } else {
            confirmReceiptCheckBox.setVisibility(View.GONE);
        }
        // Each receipt icon appears only when its side or receipt has a document id, and a click
        // on it opens that document through openDocument.
        if (!TextUtils.isEmpty(ownerInfo.getDocumentId())) {
            mainReceiptImage.setVisibility(View.VISIBLE);
            mainReceiptImage.setImageResource(R.drawable.ic_receipt);
        }
        if (!TextUtils.isEmpty(partnerInfo.getDocumentId())) {
            subReceiptImage.setVisibility(View.VISIBLE);
            subReceiptImage.setImageResource(R.drawable.ic_receipt);
        }
        if (!TextUtils.isEmpty(deliveringReceipt.getDocumentId())) {
            escrowReceiveReceiptImage.setVisibility(View.VISIBLE);
            escrowReceiveReceiptImage.setImageResource(R.drawable.ic_receipt);
        }
        if (!TextUtils.isEmpty(receivingReceipt.getDocumentId())) {
            escrowSendReceiptImage.setVisibility(View.VISIBLE);
            escrowSendReceiptImage.setImageResource(R.drawable.ic_receipt);
        }
        // Fee rows are filled only when the owner's from-country id is 117 and the owner has an
        // escrow account. Each value reads amount then percent, so "150" at 2 gives "150 (2%)".
        if (ownerInfo.getFromCountryId() == 117 && ownerInfo.getEscrowAccount() != null) {
            layoutMainBankFees.setVisibility(View.VISIBLE);
            layoutSubMteFees.setVisibility(View.GONE);
            setLayoutText(layoutMainBankFees, tvMainSubBankFees, ownerInfo.getBankFeesAmountToDisplay() +
                    " (" + ownerInfo.getBankFeesPercent() + "%)");
            setLayoutText(layoutMainSubMteFees, tvMainSubSystemFees, ownerInfo.getMteFeesAmountToDisplay() +
                    " (" + ownerInfo.getCommissionPercent()+ "%)");
            setLayoutText(layoutMainSubIncentiveFees, tvMainSubIncentiveFees, ownerInfo.getIncentiveFeesAmountToDisplay() +
                    " (" + ownerInfo.getIncentivePercent()+ "%)");
            setLayoutText(layoutSubIncentiveFees, tvSubIncentiveFees, partnerInfo.getEarnedIncentiveAmountToDisplay() +
                    " (" + partnerInfo.getEarnedIncentivePercent()+ "%)");
        }
        // Same condition for the partner. This block makes layoutMainSubMteFees visible and fills
        // the owner's earned incentive with the owner's percent.
        if (partnerInfo.getFromCountryId() == 117 && partnerInfo.getEscrowAccount() != null) {
            layoutSubBankFees.setVisibility(View.VISIBLE);
            layoutMainSubMteFees.setVisibility(View.VISIBLE);
            // This row's text is set directly; its visibility comes from the line above instead of
            // from setLayoutText.
            tvSubBankFees.setText(TextUtils.concat(partnerInfo.getBankFeesAmountToDisplay() +
                    " (" + partnerInfo.getBankFeesPercent() + "%)"));
            setLayoutText(layoutSubMteFees, tvSubSystemFees, partnerInfo.getMteFeesAmountToDisplay() +
                    " (" + partnerInfo.getCommissionPercent()+ "%)");
            tvSubIncentiveFees.setText(TextUtils.concat(partnerInfo.getIncentiveFeesAmountToDisplay() +
                    " (" + partnerInfo.getIncentivePercent()+ "%)"));
            setLayoutText(layoutMainSubIncentiveFees, tvMainSubIncentiveFees,
                    ownerInfo.getEarnedIncentiveAmountToDisplay() +
                    " (" + ownerInfo.getEarnedIncentivePercent()+ "%)");
        }

        // The number of descriptions must match the maximum state. checkStateCompleted marks the
        // states before the current one as done.
        mainProgressBar.setStateDescriptionData(mainStateDescriptions);
        mainProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.SIX);
        mainProgressBar.setCurrentStateNumber(toProgressState(ownerInfo.getProgressIndex()));
        mainProgressBar.checkStateCompleted(true);

        mainProgressBar.setJustifyMultilineDescription(true);
        mainProgressBar.setDescriptionLinesSpacing(5);
        mainProgressBar.setStateDescriptionSize(10);

        subProgressBar.setStateDescriptionData(subStateDescriptions);
        subProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.FOUR);
        subProgressBar.setCurrentStateNumber(toProgressState(partnerInfo.getProgressIndex()));
        subProgressBar.checkStateCompleted(true);

        subProgressBar.setJustifyMultilineDescription(true);
        subProgressBar.setDescriptionLinesSpacing(5);
        subProgressBar.setStateDescriptionSize(10);

        // The owner's rows go through the hide-when-empty helpers, so a blank value removes its
        // row.
        setTextOrHide(tvMySubFromCountry, ownerInfo.getFromCountryName());
        setTextOrHide(tvMySubToCountry, ownerInfo.getToCountryName());
        setLayoutText(layoutMainSubBank, tvMySubBank, ownerInfo.getBankName());
        setLayoutText(layoutMainSubBankAccName, tvBankAccountName, ownerInfo.getBankAccountName());
        setLayoutText(layoutMainSubBankAddr, tvMainBankAddress, ownerInfo.getBankAddress());
        setLayoutText(layoutMainSubAmount, tvMySubAmount, ownerInfo.getAmountForDisplay());
        setLayoutText(layoutMainSubAmtToPay, tvMainSubAmountToPay, ownerInfo.getAmountToPayForDisplay());
        setLayoutText(layoutMainSubAmtToRcv, tvMainSubAmountToRcv, ownerInfo.getAmountToReceiveForDisplay());
        setLayoutText(layoutMainSubDueDate, tvMySubDueDate, ownerInfo.getFormalDueDate());
        setLayoutText(layoutMainSubAccNb, tvMySubAccNumber, ownerInfo.getBankAccountNumber());
        setLayoutText(layoutMainSubSwift, tvMySubSwift, ownerInfo.getReceiverSwift());
        setLayoutText(layoutMainSubIban, tvMySubIban, ownerInfo.getReceiverIban());
        setLayoutText(layoutMainSenderBankName, tvMainSenderBankName, ownerInfo.getSenderBankName());
        setLayoutText(layoutMainSenderBankContactName, tvMainSenderBankContactName,
                ownerInfo.getSenderBankContactName());
        setLayoutText(layoutMainSenderBankContactEmail, tvMainSenderBankContactEmail,
                ownerInfo.getSenderBankContactEmail());
        setLayoutText(layoutMainRecipientContactName, tvMainRecipientContactName,
                ownerInfo.getRecipientContactName());
        setLayoutText(layoutMainRecipientContactEmail, tvMainRecipientContactEmail,
                ownerInfo.getRecipientContactEmail());
        setLayoutText(layoutMainRecipientContactAddress, tvMainRecipientContactAddress,
                ownerInfo.getRecipientAddress());
        setLayoutText(layoutMainRecipientContactMobile, tvMainRecipientContactMobile,
                ownerInfo.getRecipientContactMobile());
        tvMySubReason.setText(ownerInfo.getTransferReason());
        if (!TextUtils.isEmpty(ownerInfo.getFromIsoCode2())) {
            // The ISO code is lowercased with Locale.US so the flag lookup does not change with
            // the device language. A code with no flag hides the image instead of leaving it
            // blank.
            if (CountryFlags.getFlag(ownerInfo.getFromIsoCode2().toLowerCase(Locale.US)) != null) {
                mainFromFlag.setImageResource(CountryFlags.getFlag(ownerInfo.getFromIsoCode2()
                        .toLowerCase(Locale.US)));
            } else
                mainFromFlag.setVisibility(View.GONE);
        } else
            mainFromFlag.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(ownerInfo.getToIsoCode2())) {
            if (CountryFlags.getFlag(ownerInfo.getToIsoCode2().toLowerCase(Locale.US)) != null)
                mainToFlag.setImageResource(CountryFlags.getFlag(ownerInfo.getToIsoCode2()
                        .toLowerCase(Locale.US)));
            else
                mainToFlag.setVisibility(View.GONE);
        } else
            mainToFlag.setVisibility(View.GONE);

        // Most partner fields are set directly, so their rows stay visible even when a value is
        // empty. Only the sender bank name and recipient address rows hide.
        tvPartSubFromCountry.setText(partnerInfo.getFromCountryName());
        tvPartSubToCountry.setText(partnerInfo.getToCountryName());
        tvPartSubBank.setText(partnerInfo.getBankName());
        tvSubAccountName.setText(partnerInfo.getBankAccountName());
        tvSubBankAddress.setText(partnerInfo.getBankAddress());
        tvPartSubAmount.setText(partnerInfo.getAmountForDisplay());
        tvSubAmountToPay.setText(partnerInfo.getAmountToPayForDisplay());
        tvSubAmountToRcv.setText(partnerInfo.getAmountToReceiveForDisplay());
        tvPartSubDueDate.setText(partnerInfo.getFormalDueDate());
        tvPartSubAccNumber.setText(partnerInfo.getBankAccountNumber());
        tvPartSubSwift.setText(partnerInfo.getReceiverSwift());
        tvPartSubIban.setText(partnerInfo.getReceiverIban());
        tvPartSubReason.setText(partnerInfo.getTransferReason());
        setLayoutText(layoutSubSenderBankName, tvSubSenderBankName, partnerInfo.getSenderBankName());
        tvSubSenderBankContactName.setText(partnerInfo.getSenderBankContactName());
        tvSubSenderBankContactEmail.setText(partnerInfo.getSenderBankContactEmail());
        tvSubRecipientContactName.setText(partnerInfo.getRecipientContactName());
        tvSubRecipientContactEmail.setText(partnerInfo.getRecipientContactEmail());
        setLayoutText(layoutSubRecipientContactAddress, tvSubRecipientContactAddress,
                partnerInfo.getRecipientAddress());
        tvSubRecipientContactMobile.setText(partnerInfo.getRecipientContactMobile());
        tvMyTransferNb.setText(ownerInfo.getReferenceNumber());
        tvPartTransferNb.setText(partnerInfo.getReferenceNumber());


        if (!TextUtils.isEmpty(partnerInfo.getFromIsoCode2())) {
            if (CountryFlags.getFlag(partnerInfo.getFromIsoCode2().toLowerCase(Locale.US)) != null)
                subFromFlag.setImageResource(CountryFlags.getFlag(partnerInfo.getFromIsoCode2()
                        .toLowerCase(Locale.US)));
            else
                subFromFlag.setVisibility(View.GONE);
        } else
            subFromFlag.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(partnerInfo.getToIsoCode2())) {
            if (CountryFlags.getFlag(partnerInfo.getToIsoCode2().toLowerCase(Locale.US)) != null)
                subToFlag.setImageResource(CountryFlags.getFlag(partnerInfo.getToIsoCode2()
                        .toLowerCase(Locale.US)));
            else
                subToFlag.setVisibility(View.GONE);
        } else
            subToFlag.setVisibility(View.GONE);

        // The owner's escrow account is used when present, otherwise the partner's.
        MoneyTransferSolution.SubmissionInfo escrowInfo = ownerInfo.getEscrowAccount() != null ? ownerInfo : partnerInfo;
        if (escrowInfo != null) {
            MoneyTransferSolution.EscrowAccount escrowAccount = escrowInfo.getEscrowAccount();
            layoutMainSubEscrowBank.setVisibility(View.VISIBLE);
            setLayoutText(layoutMainSubEscrowBankName, tvMainSubEscrowBank, escrowAccount.getBankName());
            setLayoutText(layoutMainSubEscrowAccName, tvMainSubEscrowAccountName,
                    escrowAccount.getBankAccountName());
            setLayoutText(layoutMainSubEscrowAccNb, tvMainSubEscrowAccNumber,
                    escrowAccount.getBankAccountNumber());
            setLayoutText(layoutMainSubEscrowBankAddr, tvMainSubEscrowBankAddress,
                    escrowAccount.getEscrowAccountAddress());
            setLayoutText(layoutMainSubEscrowIban, tvMainSubEscrowIban, escrowAccount.getEscrowIban());
            setLayoutText(layoutMainSubEscrowSwift, tvMainSubEscrowSwift, escrowAccount.getEscrowSwift());
            // The proof-of-send block shows deliveringReceipt and the proof-of-receive block shows
            // receivingReceipt; each block is hidden when its receipt is null.
            if (deliveringReceipt != null) {
                layoutProofOfSend.setVisibility(View.VISIBLE);
                escrowSendDate.setText(deliveringReceipt.getFormalDateTime());
                escrowSendTransferNb.setText(deliveringReceipt.getReceiptNumber());
            } else {
                layoutProofOfSend.setVisibility(View.GONE);
            }

            if (receivingReceipt != null) {
                layoutProofOfReceive.setVisibility(View.VISIBLE);
                escrowReceiveDate.setText(receivingReceipt.getFormalDateTime());
                escrowReceiveTransferNb.setText(receivingReceipt.getReceiptNumber());
            } else {
                layoutProofOfReceive.setVisibility(View.GONE);
            }
        }
        // The five escrow detail rows start collapsed, whatever setLayoutText decided above; the
        // expand arrow reveals them.
        setLayoutsVisibility(View.GONE);
    }

    /**
     * Does nothing without a receipt folder, because an attachment could not be copied for upload.
     * Item 0 goes to the camera flow, item 1 to the picker flow and item 2 just closes the dialog.
     */
    public final void showReceiptOptions() {
        if (receiptDirectory == null) {
            return;
        }

        String[] items = new String[]{
                getString(R.string.title_take_photo),
                getString(R.string.title_choose_from_gallery),
                getString(R.string.cancel)
        };

        TextView title = new TextView(hostContext);
        title.setText(getString(R.string.receipt));
        title.setBackgroundColor(getResources().getColor(R.color.transfer_money_solution_green));
        title.setPadding(10, 15, 15, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(22);

        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
        builder.setCustomTitle(title);
        builder.setItems(items, (dialog, which) -> {
            switch (which) {
                case 0:
                    checkCameraPermissionAndCapture();
                    break;

                case 1:
                    checkStoragePermissionAndPick();
                    break;

                case 2:
                    dialog.dismiss();
                    break;
            }
        });
        builder.show();
    }

    /**
     * Picks directly when image access is already allowed. Otherwise it asks through
     * PermissionsActivity with code 10, and the pick resumes after a grant.
     */
    public final void checkStoragePermissionAndPick() {
        if (AppPermissions.supportsRuntimePermissions() && !AppPermissions.canAccessImages(hostContext)) {
            permissionRequest = AppPermissions.buildImagesRequest(this, R.string.permission_storage_need_access, 10);
            PermissionsActivity.ensurePermissions(this, permissionRequest);
            return;
        }
        pickFile();
    }

    /**
     * Sends the transfer number, together with the attachment when there is one. If an attachment
     * exists but could not be copied, it stops with an error. With a copy, the name and extension
     * are split on dots, so "12_34.pdf" gives "12_34" and "pdf". Without an attachment only the
     * transfer number is saved, with empty name, extension and file fields.
     */
    public void uploadReceipt(final String transferNumber) {
        if (!QuadatroApplication.getInstance().isNetConnected()) {
            AppUtils.showErrorAndFinish(activity, getString(
                    R.string.checkconnectionerror), false);
            return;
        }

        this.showProgress();

        ApiClient.TransferSolutionService service = ApiClient.createDefaultRetrofit()
                .create(ApiClient.TransferSolutionService.class);

        Call<ResponseBody> call;

        final File file = createReceiptFile();
        if (file == null && selectedFile != null && selectedFile.exists()) {
            this.dismissProgress();
            Toast.makeText(hostContext, R.string.occured_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (file != null) {
            RequestBody image = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            String[] docName = file.getName().split("\\.");
            final String name = docName[0];
            final String extension = docName.length > 1 ? docName[1] : "";
            call = service.uploadReceiptFile(ownerInfo.getId(),
                    partnerInfo.getId(), transferNumber, name, extension, image);
        } else {
            call = service.saveTransferNumber(ownerInfo.getId(),
                    partnerInfo.getId(), transferNumber, "", "", "");
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // On a network failure the copy is removed, and selectedFile stays in place.
                deleteFile(file);
                TransferSolutionAgreementInfoActivity.this.dismissProgress();
                AppUtils.showErrorAndFinish(activity,
                        getString(R.string.occured_error), false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // The tag is cleared before onReceiptUploaded, so the accepted-attachment icon
                    // no longer opens the old path.
                    receiptImage.setTag(null);
                    onReceiptUploaded(file, transferNumber);

                    if (file != null && file.exists()) {
                        // The server's documentGuid renames the copy to <docId><ext> in the
                        // folder, the name buildDocumentPath expects. The id and type are stored
                        // on partnerInfo in favorite mode or ownerInfo otherwise, so the matching
                        // receipt icon opens it from the cache. A missing body, key or id, or a
                        // failed rename, clears the document id and deletes the copy.
                        MoneyTransferSolution.SubmissionInfo submissionInfo = isFavorite ? partnerInfo : ownerInfo;

                        try {
                            ResponseBody body = (ResponseBody) response.body();
                            if (body != null) {
                                String responseString = body.string();
                                JSONObject json = new JSONObject(responseString);

                                String docId = json.getString("documentGuid");
                                if (!TextUtils.isEmpty(docId)) {
                                    String docType = AppUtils.getFileExtension(file.toString());
                                    String ext = !TextUtils.isEmpty(docType) ? "." + docType : "";

                                    File newFile = new File(receiptDirectory + "/" + docId + ext);
                                    if (file.renameTo(newFile)) {
                                        submissionInfo.setDocumentId(docId);
                                        submissionInfo.setDocumentType(docType);
                                    } else {
                                        throw new Exception("Rename of file has failed!");
                                    }
                                } else {
                                    throw new Exception("The docId is empty!");
                                }
                            } else {
                                throw new Exception("Response body is null!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            submissionInfo.setDocumentId("");
                            deleteFile(file);
                        }
                    }
                    // The capture is deleted after every successful response, because only the
                    // renamed copy is kept.
                    deleteFile(photoFile);
                    TransferSolutionAgreementInfoActivity.this.dismissProgress();
                    Toast.makeText(hostContext, getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
                    confirmChecked = false;
                } else {
                    deleteFile(file);
                    TransferSolutionAgreementInfoActivity.this.dismissProgress();
                    AppUtils.showErrorAndFinish(activity,
                            AppUtils.parseErrorInfo(response).getMessage(), false);
                }
            }
        });
    }

    /**
     * Tells the server that the money was received. On success the checkbox is disabled, so later
     * Done clicks go to upload and back no longer prompts. Failures report through
     * showErrorAndFinish.
     */
    public final void confirmReceipt(String submissionId, String partnerSubmissionId) {
        if (!QuadatroApplication.getInstance().isNetConnected()) {
            AppUtils.showErrorAndFinish(activity, getString(R.string.checkconnectionerror), true);
            return;
        }
        this.showProgress();

        ApiClient.createDefaultRetrofit()
                .create(ApiClient.TransferSolutionService.class)
                .confirmMoneyReceived(submissionId, partnerSubmissionId)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        TransferSolutionAgreementInfoActivity.this.dismissProgress();
                        AppUtils.showErrorAndFinish(activity,
                                getString(R.string.occured_error), true);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            confirmReceiptCheckBox.setEnabled(false);
                            TransferSolutionAgreementInfoActivity.this.dismissProgress();
                        } else {
                            TransferSolutionAgreementInfoActivity.this.dismissProgress();
                            AppUtils.showErrorAndFinish(activity,
                                    AppUtils.parseErrorInfo(response).getMessage(), true);
                        }
                    }
                });
    }

    /**
     * Passes when a transfer number was typed or an attachment was accepted. With an empty field
     * and confirmChecked false it shows an alert and returns false.
     */
    public boolean validateTransferInput() {
        boolean isValid = true;
        if (TextUtils.isEmpty(transferNumberInput.getText().toString()) && !confirmChecked) {
            AppUtils.showAlertDialog(hostContext, null, getString(R.string.fill_transfer_nb_or_image), null);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Must run before clearReceiptInput empties the field, because it reads the typed text. The
     * reference number goes to partnerInfo in favorite mode or ownerInfo otherwise, and the
     * receipt icon on the same side is shown when a file was uploaded.
     */
    public void onReceiptUploaded(final File receiptFile, String referenceNumber) {
        if (!TextUtils.isEmpty(transferNumberInput.getText().toString())) {
            if (isFavorite) {
                partnerInfo.setReferenceNumber(referenceNumber);
                tvPartTransferNb.setText(transferNumberInput.getText().toString());
            } else {
                ownerInfo.setReferenceNumber(referenceNumber);
                tvMyTransferNb.setText(transferNumberInput.getText().toString());
            }
        }
        if (receiptFile != null) {
            ImageView imageView = !isFavorite ? mainReceiptImage : subReceiptImage;
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_receipt);
        }
        clearReceiptInput();
    }

    /**
     * In favorite mode the owner id is sent as the submission and the partner id as the partner
     * submission; otherwise the two are swapped. The documents and a MyOffer summary of the given
     * side go along with the mode.
     */
    public void openDocumentsScreen(MoneyTransferSolution.SubmissionInfo submissionInfo, int mode) {
        String submissionId = isFavorite ? ownerInfo.getId() : partnerInfo.getId();
        String partnerSubmissionId = isFavorite ? partnerInfo.getId() : ownerInfo.getId();
        Intent intent = new Intent(hostContext, TransferSolutionDocumentsActivity.class);
        intent.putExtra("extraSubmissionId", submissionId);
        intent.putExtra("extraPartnerSubmissionId", partnerSubmissionId);
        intent.putExtra("extraDocuments", submissionInfo.getDocuments());
        intent.putExtra("extraSubmissionInfo", toMyOffer(submissionInfo));
        intent.putExtra("extraMode", mode);
        startActivity(intent);
    }

    /**
     * Copies the summary fields of a submission into a MyOffer with its status always RESERVED.
     * The formal due date is refreshed after setDueDate so it matches the copied date.
     */
    public MoneyTransferSolution.MyOffer toMyOffer(MoneyTransferSolution.SubmissionInfo submissionInfo) {
        MoneyTransferSolution.MyOffer myOffer = new MoneyTransferSolution.MyOffer();
        myOffer.setId(submissionInfo.getId());
        myOffer.setAmount(submissionInfo.getAmount());
        myOffer.setFromCountryName(submissionInfo.getFromCountryName());
        myOffer.setFromCountryId(submissionInfo.getFromCountryId());
        myOffer.setToCountryName(submissionInfo.getToCountryName());
        myOffer.setCurrencyAbbreviation(submissionInfo.getCurrencyAbreviation());
        myOffer.setDueDate(submissionInfo.getDueDateTime());
        myOffer.setFromCountryIso2(submissionInfo.getFromIsoCode2());
        myOffer.setToCountryIso2(submissionInfo.getToIsoCode2());
        myOffer.setStatusName(MoneyTransferSolution.SubmissionStatus.RESERVED.getName());
        myOffer.refreshFormalDueDate();
        return myOffer;
    }

    /**
     * The camera capture is temporary and is deleted when the screen goes away; uploaded receipts
     * survive as renamed copies.
     */
    @Override
    public void onDestroy() {
        deleteFile(photoFile);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it gets the same unsaved-changes
        // prompt.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Results with no grants, as when the request is interrupted, are ignored. Code 10 resumes the
     * file pick and code 11 the camera; on denial each builds a request for the denied permissions
     * and routes it through PermissionsActivity with a settings option.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0)
            return;

        switch (requestCode) {
            // Code 0 only offers the settings dialog when a permission is denied for good.
            case 0:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED && AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
                    AppPermissions.openSettingsDialog(this, permissionRequest);
                }
                break;

            case 10:
                if (AppPermissions.allGranted(grantResults)) {
                    pickFile();
                } else {
                    // Only the permissions that were actually denied are asked for again, still
                    // under code 10, so the next result returns to this case.
                    String[] denied = AppPermissions.getDeniedPermissions(this, permissions, grantResults, permissionRequest);
                    if (denied.length > 0) {
                        String message = getString(R.string.permission_storage_need_access);
                        AppPermissions.PermissionRequest request = new AppPermissions.PermissionRequest(this);
                        request.setPermissions(denied);
                        request.setMessage(message);
                        request.setRequestCode(10);
                        PermissionsActivity.startPermissionRequestWithSettings(this, request, true);
                    }
                }
                break;

            case 11:
                if (AppPermissions.allGranted(grantResults))
                    launchCamera();
                else {
                    AppPermissions.PermissionRequest request;
                    // Below Android 11 the original request is reused only when the denial is
                    // permanent; a plain denial leaves request null, so nothing further is shown.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
                            request = permissionRequest;
                        } else {
                            request = null;
                        }
                    } else {
                        String[] denied = AppPermissions.getDeniedPermissions(this,
                                permissions, grantResults, permissionRequest);
                        if (denied.length > 0) {
                            String message = getString(R.string.permission_storage_cam_on_posting_photo_request);
                            // One denied permission picks a focused message: denied = [CAMERA]
                            // gives the camera text, and any other single permission gives the
                            // storage text. Two or more keep the combined message.
                            if (denied.length == 1) {
                                if(!denied[0].equals(Manifest.permission.CAMERA))
                                    message = getString(R.string.permission_storage_access_on_posting_photo_request);
                                else
                                    message = getString(R.string.permission_cam_access_on_posting_photo_request);
                            }
                            request = new AppPermissions.PermissionRequest(this);
                            request.setPermissions(denied);
                            request.setMessage(message);
                            request.setRequestCode(11);
                        } else {
                            request = null;
                        }
                    }

                    if (request != null) {
                        PermissionsActivity.startPermissionRequestWithSettings(this, request, true);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
