/*
 * Lets the user link a shipment by entering a tracking number and choosing a source type, a source
 * and an address type from lists fetched from the server. On create, startLoading shows progress
 * and enqueues three lookup requests at once, each held in its own Call field; every callback
 * stores its list and nulls its field, and pollRunnable checks every 500 ms until all three are
 * null. A failed lookup cancels the other two and shows a dialog that closes the activity. Tapping
 * a picker field opens SelectIdName with the matching list, and onActivityResult stores the chosen
 * item. The add button validates the form, checks connectivity, builds a ShipmentDataLink from the
 * selections and submits it, closing the screen on success.
 */
package com.quadatro.viva.activities.services.zalbetia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.base.BaseActivity;
import app.media.DebouncedClickListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.SelectIdName;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.ZalbeTia;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class ZalbeTiaShipmentLinkRequestActivity extends BaseActivity
        implements View.OnTouchListener {

    /**
     * Request codes tell onActivityResult which picker returned, so the three values must stay
     * distinct.
     */
    private static final int SELECT_SOURCE_TYPE = 145;
    private static final int SELECT_SOURCE = 146;
    private static final int SELECT_ADDRESS_TYPE = 147;

    public Context context;
    public TextInputLayout trackingInputLayout;
    public TextInputEditText trackingNumberEdit;
    public LinearLayout serviceTypeLayout;
    public TextInputLayout serviceTypeInputLayout;
    public TextInputEditText serviceTypeEdit;
    public LinearLayout sourceTypeLayout;
    public TextInputLayout sourceTypeInputLayout;
    public TextInputEditText sourceTypeEdit;
    public LinearLayout sourceLayout;
    public TextInputLayout sourceInputLayout;
    public TextInputEditText sourceEdit;
    public LinearLayout addressTypeLayout;
    public TextInputLayout addressTypeInputLayout;
    public TextInputEditText addressTypeEdit;
    public LinearLayout toLinkLayout;
    public TextInputLayout toLinkInputLayout;
    public TextInputEditText toLinkEdit;
    public TextView errorView;
    public AppCompatButton addButton;
    /**
     * Each Call field is non-null only while its lookup is in flight; its callback resets it to
     * null, and that is what pollRunnable tests to decide when loading is done.
     */
    public Call sourceTypeCall;
    public Call sourceCall;
    public Call addressTypeCall;
    /**
     * Each list stays null until its lookup answers, so a picker opened before then receives a
     * null list; an unsuccessful response leaves it as an empty list.
     */
    public ArrayList sourceTypes;
    public ArrayList sources;
    public ArrayList addressTypes;
    /**
     * Set only in onActivityResult; isFormValid needs all three to be non-null before a link can
     * be submitted.
     */
    public ZalbeTia.IdName selectedSourceType;
    public ZalbeTia.IdName selectedSource;
    public ZalbeTia.IdName selectedAddressType;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the activity,
     * which is where pollRunnable and its removal run.
     */
    public Handler handler = new Handler();
    // Hides the progress once all three lookup requests have completed.
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (isIdle()) {
                dismissProgress();
            } else {
                // Re-posting itself keeps polling until every Call field is null or until an error
                // path or onDestroy removes the runnable.
                handler.postDelayed(this, 500);
            }
        }

        public final boolean isIdle() {
            return sourceTypeCall == null && sourceCall == null && addressTypeCall == null;
        }
    };
    /**
     * Routes clicks by view id: the three picker rows open their selection screens and the add
     * button runs validation and submission.
     */
    public DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.llSourceType:
                    openSourceTypePicker();
                    break;

                case R.id.llSource:
                    openSourcePicker();
                    break;

                case R.id.llAddressType:
                    openAddressTypePicker();
                    break;

                case R.id.btnAdd:
                    // An incomplete form simply returns, with no message shown to the user.
                    if (!isFormValid()) {
                        return;
                    }

                    // Connectivity is checked before anything is built, so an offline tap only
                    // shows a toast and leaves the progress hidden.
                    if (!AppUtils.isOnlineNotRoaming(context)) {
                        Toast.makeText(context, R.string.checkconnectionerror,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ZalbeTia.ShipmentDataLink shipmentDataLink = new ZalbeTia.ShipmentDataLink();
                    shipmentDataLink.setTrackingNumber(trackingNumberEdit.getText().toString().trim());
                    // getId's value is narrowed to int with a cast for each of the three
                    // selections.
                    shipmentDataLink.setSourceType((int) selectedSourceType.getId());
                    shipmentDataLink.setSource((int) selectedSource.getId());
                    shipmentDataLink.setAddressType((int) selectedAddressType.getId());
                    // Progress shown here is dismissed by either callback in submitLink.
                    showProgress();
                    submitLink(shipmentDataLink);

                    break;
            }
        }
    };

    /**
     * The rows take clicks directly; the input layouts and edit texts take touches, which onTouch
     * turns into a click on the matching row, so both paths reach the same picker.
     */
    private void bindListeners() {
        sourceTypeLayout.setOnClickListener(clickListener);
        sourceTypeInputLayout.setOnTouchListener(this);
        sourceTypeEdit.setOnTouchListener(this);

        sourceLayout.setOnClickListener(clickListener);
        sourceInputLayout.setOnTouchListener(this);
        sourceEdit.setOnTouchListener(this);

        addressTypeLayout.setOnClickListener(clickListener);
        addressTypeInputLayout.setOnTouchListener(this);
        addressTypeEdit.setOnTouchListener(this);

        addButton.setOnClickListener(clickListener);
    }

    /**
     * Cancelling makes each pending callback see isCanceled and only clear its own field, so no
     * sibling shows a second error dialog.
     */
    public final void cancelPendingCalls() {
        // The array is built from the fields' current values; null entries are skipped.
        for (Call call : new Call[] {sourceTypeCall, sourceCall, addressTypeCall}) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
    }

    public final void loadAddressTypes() {
        ApiClientFactory.ZalbeTiaApi service = ApiClientFactory
                .createTimeoutRetrofit(context).create(ApiClientFactory.ZalbeTiaApi.class);
        // The session token goes with the request, and the literal "0" is passed unchanged as the
        // second argument.
        addressTypeCall = service.getAddressTypes(UserSession.getInstance(context).getToken(), "0");

        addressTypeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                // A cancelled call comes from cancelPendingCalls or onDestroy; it only releases
                // its field and shows nothing.
                if (call.isCanceled()) {
                    clearIfCurrent(call);
                    return;
                }

                // Progress is hidden, polling stopped and the other lookups cancelled before the
                // dialog, so only one dialog appears and its OK closes the activity.
                dismissProgress();
                handler.removeCallbacks(pollRunnable);
                cancelPendingCalls();
                showErrorDialog(throwable.getMessage(), true);
                clearIfCurrent(call);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (call.isCanceled()) {
                    clearIfCurrent(call);
                    return;
                }

                // The list is reset to empty first; a successful response then replaces it with
                // the body, otherwise it stays empty.
                addressTypes = new ArrayList();
                if (response.isSuccessful()) {
                    addressTypes = (ArrayList) response.body();
                } else {
                    dismissProgress();
                    handler.removeCallbacks(pollRunnable);
                    cancelPendingCalls();
                    showErrorDialog(getString(R.string.occured_error), true);
                }
                clearIfCurrent(call);
            }

            // Matching against the current field means only the call this field holds can clear
            // it.
            private void clearIfCurrent(Call call) {
                if (addressTypeCall.equals(call)) {
                    addressTypeCall = null;
                }
            }
        });
    }

    /**
     * Same request, callback and error pattern as loadAddressTypes, filling sourceTypes and
     * clearing sourceTypeCall.
     */
    public final void loadSourceTypes() {
        ApiClientFactory.ZalbeTiaApi service = ApiClientFactory
                .createTimeoutRetrofit(context).create(ApiClientFactory.ZalbeTiaApi.class);
        sourceTypeCall = service.getSourceTypes(UserSession.getInstance(context).getToken(), "0");

        sourceTypeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                if (call.isCanceled()) {
                    clearIfCurrent(call);
                    return;
                }

                dismissProgress();
                handler.removeCallbacks(pollRunnable);
                cancelPendingCalls();
                showErrorDialog(throwable.getMessage(), true);
                clearIfCurrent(call);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (call.isCanceled()) {
                    clearIfCurrent(call);
                    return;
                }

                sourceTypes = new ArrayList();
                if (response.isSuccessful()) {
                    sourceTypes = (ArrayList) response.body();
                } else {
                    dismissProgress();
                    handler.removeCallbacks(pollRunnable);
                    cancelPendingCalls();
                    showErrorDialog(getString(R.string.occured_error), true);
                }
                clearIfCurrent(call);
            }

            public final void clearIfCurrent(Call call) {
                if (sourceTypeCall.equals(call)) {
                    sourceTypeCall = null;
                }
            }
        });
    }

    /**
     * Same pattern again, filling sources and clearing sourceCall.
     */
    public final void loadSources() {
        ApiClientFactory.ZalbeTiaApi service = ApiClientFactory
                .createTimeoutRetrofit(context).create(ApiClientFactory.ZalbeTiaApi.class);
        sourceCall = service.getSources(UserSession.getInstance(context).getToken(), "0");

        sourceCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                if (call.isCanceled()) {
                    clearIfCurrent(call);
                    return;
                }

                dismissProgress();
                handler.removeCallbacks(pollRunnable);
                cancelPendingCalls();
                showErrorDialog(throwable.getMessage(), true);
                clearIfCurrent(call);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (call.isCanceled()) {
                    clearIfCurrent(call);
                    return;
                }

                sources = new ArrayList();
                if (response.isSuccessful()) {
                    sources = (ArrayList) response.body();
                } else {
                    dismissProgress();
                    handler.removeCallbacks(pollRunnable);
                    cancelPendingCalls();
                    showErrorDialog(getString(R.string.occured_error), true);
                }
                clearIfCurrent(call);
            }

            private void clearIfCurrent(Call call) {
                if (sourceCall.equals(call)) {
                    sourceCall = null;
                }
            }
        });
    }

    /**
     * The result comes back to onActivityResult under SELECT_ADDRESS_TYPE, with the chosen item in
     * the "SelectedItem" extra.
     */
    public final void openAddressTypePicker() {
        Intent intent = new Intent(context, SelectIdName.class);
        intent.putExtra("Title", getString(R.string.select_address_type));
        intent.putParcelableArrayListExtra("IdNames", addressTypes);
        startActivityForResult(intent, SELECT_ADDRESS_TYPE);
    }

    public final void openSourceTypePicker() {
        Intent intent = new Intent(context, SelectIdName.class);
        intent.putExtra("Title", getString(R.string.select_source_type));
        intent.putParcelableArrayListExtra("IdNames", sourceTypes);
        startActivityForResult(intent, SELECT_SOURCE_TYPE);
    }

    public final void openSourcePicker() {
        Intent intent = new Intent(context, SelectIdName.class);
        intent.putExtra("Title", getString(R.string.select_source));
        intent.putParcelableArrayListExtra("IdNames", sources);
        startActivityForResult(intent, SELECT_SOURCE);
    }

    /**
     * For example a tracking number of "  " trims to empty and fails at once; otherwise all three
     * pickers must have returned an item.
     */
    public final boolean isFormValid() {
        String trackingNumber = trackingNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(trackingNumber)) {
            return false;
        }

        if (selectedSourceType == null || selectedSource == null || selectedAddressType == null) {
            return false;
        }

        return true;
    }

    /**
     * Progress is shown before the three requests are enqueued, and the first poll runs 500 ms
     * later, by which time the requests may still be running in parallel.
     */
    public final void startLoading() {
        showProgress();
        loadSourceTypes();
        loadSources();
        loadAddressTypes();
        handler.postDelayed(pollRunnable, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns another result code, so the earlier selection and field text
        // stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_SOURCE_TYPE:
                    // A RESULT_OK without the extra sets the selection to null, which makes
                    // isFormValid fail until a new choice is made.
                    selectedSourceType = data.getParcelableExtra("SelectedItem");
                    if (selectedSourceType != null) {
                        sourceTypeEdit.setText(selectedSourceType.getName());
                    }
                    break;

                case SELECT_SOURCE:
                    selectedSource = data.getParcelableExtra("SelectedItem");
                    if (selectedSource != null) {
                        sourceEdit.setText(selectedSource.getName());
                    }
                    break;

                case SELECT_ADDRESS_TYPE:
                    selectedAddressType = data.getParcelableExtra("SelectedItem");
                    if (selectedAddressType != null) {
                        addressTypeEdit.setText(selectedAddressType.getName());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.activity_shipment_link_request);

        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.zalbetia_link_shipments);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        trackingInputLayout = findViewById(R.id.tilTrackingNumber);
        trackingNumberEdit = findViewById(R.id.tieTrackingNumber);
        serviceTypeLayout = findViewById(R.id.llServiceType);
        serviceTypeInputLayout = findViewById(R.id.tilServiceType);
        serviceTypeEdit = findViewById(R.id.tieServiceType);
        sourceTypeLayout = findViewById(R.id.llSourceType);
        sourceTypeInputLayout = findViewById(R.id.tilSourceType);
        sourceTypeEdit = findViewById(R.id.tieSourceType);
        sourceLayout = findViewById(R.id.llSource);
        sourceInputLayout = findViewById(R.id.tilSource);
        sourceEdit = findViewById(R.id.tieSource);
        addressTypeLayout = findViewById(R.id.llAddressType);
        addressTypeInputLayout = findViewById(R.id.tilAddressType);
        addressTypeEdit = findViewById(R.id.tieAddressType);
        toLinkLayout = findViewById(R.id.llToLink);
        toLinkInputLayout = findViewById(R.id.tilToLink);
        toLinkEdit = findViewById(R.id.tieToLink);
        errorView = findViewById(R.id.tvError);
        addButton = findViewById(R.id.btnAdd);

        // Loading starts before the listeners are bound; both happen in the same onCreate call.
        startLoading();

        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Polling is stopped and pending lookups cancelled before super.onDestroy, so no callback
        // or poll acts on the destroyed activity.
        handler.removeCallbacks(pollRunnable);
        cancelPendingCalls();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the menu event is always treated as handled.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return true;
    }

    // Touching a picker field opens the matching selection screen instead of the keyboard.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.tilSourceType:
            case R.id.tieSourceType:
            case R.id.tilSource:
            case R.id.tieSource:
            case R.id.tilAddressType:
            case R.id.tieAddressType:
                // Focus is dropped on every touch so the field does not stay focused as a text
                // input.
                v.clearFocus();
                int action = event.getAction();
                // Only ACTION_UP opens a picker, so a tap opens it once rather than on both the
                // press and the release.
                if (action == MotionEvent.ACTION_UP) {
                    if (v.getId() == R.id.tilSourceType || v.getId() == R.id.tieSourceType) {
                        sourceTypeLayout.performClick();
                    } else if (v.getId() == R.id.tilSource || v.getId() == R.id.tieSource) {
                        sourceLayout.performClick();
                    } else {
                        addressTypeLayout.performClick();
                    }
                }
                break;

            default:
                break;
        }

        // Returning false leaves the event to the view's own handling after the picker is
        // triggered.
        return false;
    }

    /**
     * With finishOnDismiss false the dialog gets a null OK listener; with true, OK finishes the
     * activity unless it is already finishing.
     */
    public final void showErrorDialog(String message, boolean finishOnDismiss) {
        DialogInterface.OnClickListener okClickListener = null;
        if (finishOnDismiss) {
            okClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            };
        }

        AppUtils.showAlertDialog(context, null, message, okClickListener);
    }

    /**
     * This request is not stored in a Call field, so cancelPendingCalls and onDestroy never cancel
     * it and pollRunnable does not wait for it.
     */
    public final void submitLink(ZalbeTia.ShipmentDataLink shipmentDataLink) {
        ApiClientFactory.ZalbeTiaApi service = ApiClientFactory
                .createTimeoutRetrofit(context).create(ApiClientFactory.ZalbeTiaApi.class);
        service.linkShipment(UserSession.getInstance(context).getToken(), shipmentDataLink).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                dismissProgress();
                // A network failure shows the throwable's message, and dismissing that dialog
                // closes the screen as well.
                showErrorDialog(throwable.getMessage(), true);
            }

            @Override
            public void onResponse(Call call, Response response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    Toast.makeText(context, R.string.msg_add_succeeded, Toast.LENGTH_SHORT).show();
                    // The toast is shown before finish so the confirmation is still visible as the
                    // screen closes.
                    finish();
                } else {
                    showErrorDialog(getString(R.string.occured_error), true);
                }
            }
        });
    }
}
