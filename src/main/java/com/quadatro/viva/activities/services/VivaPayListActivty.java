/*
 * Shows a list of payment partners from a search API, filtered by address ids, by coordinates or
 * by a free-text criteria, depending on the "ViewType" extra. On creation two loads start side by
 * side: a country fetch through VivaRepository, which picks the selected country and fills the
 * header, and a PartnerLoadTask, which runs the partner search and binds results through
 * PartnerAdapter. Both work on countryId and selectedCountry, so a finished country load or a
 * country picked in SelectCountry changes the ids the next search sends. For upgraded accounts,
 * tapping a partner opens either a card-wallet dialog, whose card field can be filled by scanning
 * a code after a camera permission check, or a partner web page. Both loads retry once after
 * refreshing the session token when the server answers 401.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.Partner;
import com.quadatro.viva.model.Wallet;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import com.google.zxing.integration.android.IntentIntegrator;

public class VivaPayListActivty extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public ListView partnerList;
    public ArrayList countries, partners;
    public ProgressBar progressBar;
    public TextView countryTextView, titleTextView, emptyTextView;
    public ProgressBar countryProgressBar;
    /**
     * The value -1 means "not supplied"; ids are later sent to the API as decimal strings, so an
     * unset id goes out as "-1".
     */
    public long countryId = -1, casaId = -1, townId = -1, categoryId = -1, subCategoryId = -1;

    public Wallet wallet = null;
    public AddressCountry selectedCountry;
    public PartnerAdapter adapter;
    /**
     * Set from the intent: 1 searches by address, 2 by coordinates and 3 by criteria; any other
     * value, including the default -1, takes the address search.
     */
    public int viewType;
    public final int viewTypeOne = 1, viewTypeTwo =2;
    public LinearLayout partnerLayout;
    public String latitude = "", longitude = "";
    public String criteria = "";
    public EditText et_CreditCard;
    public AppPermissions.PermissionRequest permissionRequest;
    public ProgressDialog processingDialog;

    /**
     * Allows a single 401 retry of the country load; it is only cleared, never set back, so a
     * second 401 in the same activity is ignored.
     */
    public boolean retryAllowed = true;

    /**
     * Both are handed to addCardWallet, which fills them; result.getDetail() supplies the failure
     * toast text.
     */
    public ParsedResult result = new ParsedResult();
    public ValueHolder requestState = new ValueHolder();
    public Context context;
    public ImageView upButton;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Guards the single 401 retry of the partner search; once false, later 401 answers go straight
     * to the empty-list handling.
     */
    public boolean firstAttempt = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vivapay_partner_list_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");


        // With no extra, -1 matches no case below, so all ids stay -1 and the default address
        // search is used.
        viewType = getIntent().getIntExtra("ViewType", -1);
        partnerLayout = findViewById(R.id.ly_partner);
        switch (viewType) {
            case viewTypeTwo:
                 // The senders must use these exact key spellings, or the coordinates come back
                 // null and are sent as such.
                 latitude = getIntent().getStringExtra("latittude");
                 longitude = getIntent().getStringExtra("longtittude");
                 categoryId = getIntent().getIntExtra("Category_id", -1);
                 subCategoryId = getIntent().getIntExtra("SubCategory_id", -1);

                break;
            case viewTypeOne:
                // Ids are read as int extras and widened into the long fields.
                countryId = getIntent().getIntExtra("id", -1);
                casaId = getIntent().getIntExtra("Casa_id", -1);
                townId = getIntent().getIntExtra("Town_id", -1);
                categoryId = getIntent().getIntExtra("Category_id", -1);
                subCategoryId = getIntent().getIntExtra("SubCategory_id", -1);
                break;
            case 3:
                criteria = getIntent().getStringExtra("Criteria");
                break;
        }
        // Coordinate and criteria views, or an address view without an id, fall back to the
        // session's country so that a country can still be matched in selectCountry.
        if (countryId == -1) {
            countryId = UserSession.getCountryId(this);
        }
        countryTextView = findViewById(R.id.selectedcountry);
        countryTextView.setClickable(true);

        countryTextView.setOnClickListener(this);
        countries = new ArrayList();
        upButton = findViewById(R.id.up);
        upButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        emptyTextView = findViewById(R.id.text_empty);
        emptyTextView.setVisibility(View.GONE);

        swipeRefresh = findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color, R.color.primaryColor);
        swipeRefresh.setOnRefreshListener(this);
        // The pixel dimensions place the refresh spinner's start, end and final position.
        final int endTarget = getResources().getDimensionPixelSize(R.dimen.indicator_end_target);
        swipeRefresh.setProgressViewEndTarget(true, endTarget);
        final int start = getResources().getDimensionPixelSize(R.dimen.indicator_start);
        final int end = getResources().getDimensionPixelSize(R.dimen.indicator_end);
        swipeRefresh.setProgressViewOffset(true, start, end);

        countryProgressBar = findViewById(R.id.country_progress_bar);
        countryProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        progressBar = findViewById(R.id.progress_bar);
        titleTextView = findViewById(R.id.tv_title);
        partnerList = findViewById(R.id.listpartner);
        // The empty text shows only when the adapter has no rows and the list itself is visible.
        partnerList.setEmptyView(emptyTextView);
        context = this;
        partnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> list, View view, int pos, long arg3) {
                try {
                    // The upgrade check guards every tap; a non-upgraded account gets only the
                    // upgrade prompt, whatever partner was tapped.
                    if (!UserSession.getInstance(context).isAccountUpgraded()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.failed);
                        builder.setMessage(R.string.upgradeaccount_message);
                        builder.setPositiveButton(R.string.menu_updateinfo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int i) {
                                Intent intent = new Intent(context, UpgradeAccountActivity.class);
                                VivaPayListActivty.this.startActivityForResult(intent, 8194);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, null); // Null for no action
                        builder.show();
                    } else {
                        // pos indexes the partners field, the same list the current adapter was
                        // built from in onPostExecute.
                        Partner partner = (Partner) partners.get(pos);
                        // Only partners whose hasWallet is "T" react: wallet type 2 opens the card
                        // dialog, type 7 opens the external link, any other type does nothing.
                        if (partner.hasWallet.equals("T")) {

                            switch (partner.walletIdentificationType) {
                                case 2:

                                    showAddWalletDialog(partner.walletIdentificationType, partner.PARTNER_ID);

                                    break;

                                case 7:
                                    // The link's [partnerId], [username] and [password] markers
                                    // are replaced, the last two URL-encoded as UTF-8; with
                                    // PARTNER_ID 12, "x?p=[partnerId]" becomes "x?p=12".
                                    if (!TextUtils.isEmpty(partner.EXTERNAL_LINK)) {
                                        // Calling the embedded browser

                                        String Url = partner.EXTERNAL_LINK.replace("[partnerId]", partner.PARTNER_ID + "").replace("[username]", URLEncoder.encode(UserSession.getUsername(context), "UTF-8")).replace("[password]", URLEncoder.encode(UserSession.getPassword(context), "UTF-8"));

                                        Intent intent = new Intent(context, WebRegistrationActivity.class);
                                        intent.putExtra("Url", Url);
                                        intent.putExtra("PartnerName", partner.PARTNER_NAME);
                                        startActivity(intent);

                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in the tap handler, such as an encoding failure, is printed
                    // and the tap is dropped without a message.
                    ex.printStackTrace();
                }
            }

        });

        // loadPartners shows this bar again unless the view is in criteria mode; the country fetch
        // and the partner search then run at the same time.
        countryProgressBar.setVisibility(View.GONE);
        loadPartners();
        startPartnerTask(); // Make a request to API
    }


    /**
     * Runs the wallet request on a plain thread and reports on the UI thread; partnerWalletType
     * and partnerId come from the tapped partner, pinCode is already encrypted by the dialog.
     */
    public final void addWallet(final int partnerWalletType, final long partnerId, final String creditCard, final String pinCode) {

        // Indeterminate and not cancelable, so the user stays on this screen until the request
        // returns.
        processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);

        new Thread(new Runnable() {

            @Override
            public void run() {
                final boolean added = VivaAppManager.getInstance(context).addCardWallet(UserSession.getLogin(context), UserSession.getPassword(context), partnerId, partnerWalletType, creditCard, pinCode, requestState, result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processingDialog.dismiss();

                        if (added) {
                            try {
                                // On success wallets are reloaded before the toast; if the reload
                                // throws, the exception is swallowed and no success toast appears.
                                VivaAppManager.getInstance(context).reloadWallets(true,true );
                                Toast.makeText(context, getString(R.string.msg_wallets_added_successfully), Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        } else {

                            // The failure text is whatever addCardWallet left in result.
                            Toast.makeText(context, result.getDetail(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the card and PIN dialog for one partner; the PIN is encrypted before addWallet gets
     * it.
     */
    public void showAddWalletDialog(final int walletIdentificationType, final long partnerId) {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.addwallet);

        View v = getLayoutInflater().inflate(R.layout.addwallet_layout, null, true);

        b.setView(v);



        // Kept in a field so the scan result in onActivityResult can write the decoded card number
        // into the open dialog; each new dialog replaces it.
        et_CreditCard = v.findViewById(R.id.et_pan);
        et_CreditCard.setHint(R.string.Registration_card);
        final EditText et_AddiditionalInformation = v.findViewById(R.id.et_pin);
        et_AddiditionalInformation.setHint(R.string.Registration_pin);


        ImageView iv_sc = v.findViewById(R.id.iv_scan);
        iv_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermission();
            }
        });
        // With the length check below, this cap means the PIN must be exactly 4 characters.
        et_AddiditionalInformation.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // A listener is given here so the button is created; the real handler is attached after
        // show(), since getButton returns the button only once the dialog is shown.
        b.setPositiveButton(R.string.addwallet, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        b.setNegativeButton(android.R.string.cancel, null); // Null

        final AlertDialog d = b.create();
        d.setCancelable(false);
        d.show();

        // The positive button is rebound so that the dialog stays open while the input is invalid
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order PIN empty, PIN shorter than 4, card empty; the first failing
                // one sets an error and the dialog stays open, so "12" only yields the
                // at-least-4-digits error.
                if (TextUtils.isEmpty(et_AddiditionalInformation.getText().toString().trim())) {
                    et_AddiditionalInformation.setError(getString(R.string.msg_pin_should_not_empty));
                } else if ((et_AddiditionalInformation.getText().toString().trim().length()) < 4) {
                    et_AddiditionalInformation.setError(getString(R.string.msg_pin_should_at_least_4_digits));
                } else if (TextUtils.isEmpty(et_CreditCard.getText().toString().trim())) {
                    et_CreditCard.setError(getString(R.string.msg_card_should_not_empty));
                } else {
                    // The PIN is read as typed while the card number is trimmed before sending.
                    String encodedPinCode = et_AddiditionalInformation.getText().toString();
                    try {
                        encodedPinCode = Encryptor.getInstance().encrypt(encodedPinCode);
                    } catch (Exception ex) {
                    }

                    // addWallet runs asynchronously; the dialog closes at once and its own
                    // progress dialog takes over.
                    addWallet(walletIdentificationType, partnerId, et_CreditCard.getText().toString().trim(), encodedPinCode);

                    d.dismiss();
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // First try to reuse country list by current instance
        if (countries == null || countries.size() == 0) {

            loadPartners();

        }

        // The partner search reruns on every pull, whether or not the country list was reused.
        startPartnerTask();
    }

    /**
     * Fetches the country list, not partners; the header arrow switches to the primary-colored
     * drawable while loading, except in criteria mode where the header is not used.
     */
    public void loadPartners() {

        if (viewType != 3) {
            countryTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_primary, 0);
            countryProgressBar.setVisibility(View.VISIBLE);
        }

        VivaRepository.getInstance(context).fetchDelayed(0, new VivaRepository.ResultCallback2() {

            @Override
            public void onResponse(int statusCode, Object entities) {
                handleResponse(statusCode, (ArrayList) entities);
            }

            @Override
            public void onFailure(Exception ex) {
                if (isFinishing()) {
                    return;
                }

                // Only the spinner and arrow are reset; countries keeps its previous value, so a
                // later tap on the header retries.
                countryProgressBar.setVisibility(View.GONE);
                countryTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }

            public void handleResponse(int statusCode, ArrayList entities) {

                if (isFinishing()) { // Check if current activity is not finished
                    return;
                }

                // Only 200 stores the list; other codes, apart from the single 401 retry, leave
                // the views as they are.
                if (statusCode == 200) {
                    countries = entities;

                    selectCountry();
                }
                else if (statusCode == 401 && retryAllowed) {

                    // The flag is cleared before the retry so a second 401 cannot loop; the token
                    // refresh is requested first, then the fetch is restarted.
                    retryAllowed = false;
                    VivaAppManager.getInstance(getApplicationContext()).refreshSessionTokenQuick(true);
                    loadPartners();
                }
            }

        });
    }

    /**
     * Picks the current country from the fetched list and writes the final countryId back.
     */
    private void selectCountry() {
        if (countries != null) {

            // A single-country list selects that country even when its id differs from countryId.
            if(countries.size()==1)
            {
                selectedCountry= (AddressCountry) countries.get(0);
            }
            // Otherwise the country whose Id equals countryId is chosen, the last match winning;
            // with countries of ids 3 and 5 and countryId 5, the second is selected. With no
            // match, selectedCountry keeps its earlier value.
            for (int i = 0; i < countries.size(); i++) {
                if (countryId == ((AddressCountry) countries.get(i)).Id) {
                    selectedCountry= (AddressCountry) countries.get(i);
                }
            }
        }

        countryProgressBar.setVisibility(View.GONE);
        countryTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
        // In criteria mode, or with nothing selected, countryId is reset to -1 and the header text
        // is left unchanged.
        if (selectedCountry != null && viewType != 3) {
            countryId = selectedCountry.Id;
            countryTextView.setText(selectedCountry.Name);
        } else {
            countryId = -1;
        }
    }

    public void startPartnerTask() {
        // The thread-pool executor lets this search run alongside other tasks instead of waiting
        // behind them; each new task resets partners in onPreExecute.
        PartnerLoadTask task = new PartnerLoadTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public final void startScanner() {

        // The scan result comes back to onActivityResult under request code 8193.
        new IntentIntegrator(this).setRequestCode(8193).initiateScan();
    }

    public final void checkCameraPermission() {

        permissionRequest = AppPermissions.buildCameraRequest(this, R.string.permission_scan_card_camera_access_request, 1017);
        // When ensurePermissions returns true a request is under way, and the scanner starts later
        // from onRequestPermissionsResult with code 1017.
        boolean requesting = PermissionsActivity.ensurePermissions(this, permissionRequest);
        if (!requesting) {

            startScanner();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and request codes not listed, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {


                case 104:

                    // Comes back from SelectCountry; the chosen country becomes current and a new
                    // partner search runs with its id.
                    AddressCountry selectedCountry = (AddressCountry) data.getParcelableExtra("Country");
                    this.selectedCountry=selectedCountry;
                    if (selectedCountry.Id != countryId) {
                        countryId = selectedCountry.Id;
                    }
                    countryTextView.setText(selectedCountry.Name);

                    startPartnerTask();
                    break;
                case 8193: {
                    try {

                        final String scanResult = data.getStringExtra("SCAN_RESULT");
                        // Only acts while a wallet dialog has set et_CreditCard; the decryption
                        // then runs off the UI thread.
                        if (!TextUtils.isEmpty(scanResult) && et_CreditCard != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // split("c=")[1] takes the text between the first and a second
                                    // "c="; for "x?c=ABC" that is "ABC", and a code without "c="
                                    // throws and ends in the error toast below.
                                    try {
                                        // The encrypted card number follows "c=" in the scanned code
                                        String encrypted_vfc = scanResult.split("c=")[1];

                                        // An empty decryption result also ends in the error toast
                                        // instead of filling the field.
                                        final String decoded = Encryptor.getInstance().decrypt(encrypted_vfc);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!TextUtils.isEmpty(decoded) && et_CreditCard != null) {

                                                    // Clearing and then appending leaves the cursor
                                                    // after the card number.
                                                    et_CreditCard.setText("");
                                                    et_CreditCard.append(decoded);
                                                } else {
                                                    Toast.makeText(context, getString(R.string.msg_err_detect_card_number), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, getString(R.string.msg_err_detect_card_number), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                }
                            }).start();

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(context, getString(R.string.msg_err_detect_card_number), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 1017:

                    // Unless the user was sent to system settings, the permission is asked for
                    // again directly; the answer arrives in onRequestPermissionsResult.
                    if (!PermissionsActivity.isSettingsMode(data)) {
                        AppPermissions.requestPermissionsDirectly(this, permissionRequest);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With countries loaded, the header opens SelectCountry with the list and current choice,
        // answered under code 104; otherwise it retries the country fetch, but only when online
        // and not roaming.
        if (id == R.id.selectedcountry) {
            if (countries != null && countries.size() > 0) {
                Intent intent = new Intent(context, SelectCountry.class);
                intent.putParcelableArrayListExtra("Countries", countries);
                intent.putExtra("Country", selectedCountry);
                intent.putExtra("countryID",countryId);
                intent.putExtra("isPartner",true);
                startActivityForResult(intent, 104);
            } else {
                if (AppUtils.isOnlineNotRoaming(context)) {
                    loadPartners();
                } else {
                    Toast.makeText(context, getString(R.string.checkconnectionerror), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Runs one partner search for the current viewType; unauthorized records a 401 answer for the
     * retry in onPostExecute.
     */
    public class PartnerLoadTask extends AsyncTask<Void, Integer, Boolean> {
        public boolean unauthorized;

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Replaced before the search, so a failed search reaches onPostExecute with this empty
            // list and shows the empty state.
            partners = new ArrayList();
            emptyTextView.setVisibility(View.GONE);
            partnerList.setVisibility(View.GONE);

            super.onPreExecute();

            unauthorized = false;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {

                if (countries != null && countries.size() != 0) {
                    // It is ok
                } else {
                    // Waits one second only when countries are not loaded yet, which may let the
                    // country load started alongside set countryId first.
                    AppUtils.sleepQuietly(1000);
                }

                Retrofit rm = ApiClientFactory.createTimeoutRetrofit(context);

                String sessionKey = UserSession.getInstance(getApplicationContext()).getSessionKey();

                ApiClientFactory.PartnerSearchApi api = rm.create(ApiClientFactory.PartnerSearchApi.class);

                Call<ArrayList<Partner>> call = null;

                switch (viewType) {

                    case viewTypeOne:{
                        // Offset 0 and the page size from NotificationHelper are followed by the
                        // fixed type strings and the ids as strings; unset ids go out as "-1".
                        call = api.searchByAddress(sessionKey, 0, NotificationHelper.getMaxTextLength(context), "PARTNER", "paymentGateway", countryId + "", casaId + "", townId + "", categoryId + "", subCategoryId + "", "1");
                        break;
                    }
                    case viewTypeTwo:
                        call = api.searchByLocation(sessionKey, 0, NotificationHelper.getMaxTextLength(context), "PARTNER", "paymentGateway", latitude, longitude, categoryId + "", subCategoryId + "", "1");
                        break;
                    case 3:
                        call = api.searchByCriteria(sessionKey, 0, NotificationHelper.getMaxTextLength(context), "PARTNER", "paymentGateway", criteria, "1");
                        break;
                    // Any unknown viewType falls back to the same address search as type 1.
                    default:
                        call = api.searchByAddress(sessionKey, 0, NotificationHelper.getMaxTextLength(context), "PARTNER", "paymentGateway", countryId + "", casaId + "", townId + "", categoryId + "", subCategoryId + "", "1");
                        break;
                }

                // Runs synchronously on the worker thread; a non-2xx answer other than 401, or an
                // IOException, just returns false.
                Response<ArrayList<Partner>> response = call.execute();
                if (response.isSuccessful()) {
                    partners = response.body();
                    return true;
                } else if (response.code() == 401) {
                    unauthorized = true;
                }
                return false;
            } catch (IOException ex) {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean status) {
            super.onPostExecute(status);

            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);

            // On the first 401 the token refresh is requested and a fresh task runs on the serial
            // executor; every other outcome is shown directly.
            if (!status && unauthorized && firstAttempt) {

                VivaAppManager.getInstance(VivaPayListActivty.this.context).refreshSessionTokenQuick(true);
                firstAttempt = false;
                new PartnerLoadTask().execute();

            } else {

                // A non-empty result gets a new adapter; an empty one clears the old adapter,
                // shows the empty text and a dialog naming the selected country when there is one.
                if (partners.size() > 0) {

                    adapter = new PartnerAdapter(context, partners);
                    partnerList.setAdapter(adapter);
                } else {

                    if (adapter != null) {
                        adapter.clear();
                    }

                    emptyTextView.setVisibility(View.VISIBLE);

                    AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(context);

                    String message;
                    if (selectedCountry != null) {
                        message = getString(R.string.nopartnersfoundforcountry, selectedCountry.Name);
                    } else {
                        message = getString(R.string.nopartnersfound);
                    }

                    deleteDialogBuilder.setMessage(message);
                    deleteDialogBuilder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    // The dialog is skipped when the activity is finishing, since it could no
                    // longer be shown on it.
                    if (!isFinishing()) {
                        deleteDialogBuilder.show();
                    }
                }
            }
            // The list becomes visible in every case, so its empty view can appear.
            partnerList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds partner names and logos; each row's logo URL carries the logo's last-modified time.
     */
    public class PartnerAdapter extends ArrayAdapter {
        public SimpleDateFormat dateFormat;
        public Partner selectedPartner;
        public ArrayList partners;
        public String baseUrl;
        public Date logoDate;

        public PartnerAdapter(Context context, ArrayList objects) {
            super(context, R.layout.partner_row_round, R.id.tv_partner, objects);
            partners = objects;
            // Pattern and US locale are used both to parse LogoLastModified and to format the "t"
            // parameter of the logo URL.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            // All logo URLs start from the application's secondary domain.
            baseUrl = ((QuadatroApplication) context.getApplicationContext()).getSecondaryDomain();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {

                holder = new ViewHolder();
                // When convertView is not null we can reuse it directly, there
                // is no need to reinflate it
                convertView = getLayoutInflater().inflate(R.layout.partner_row, null, true);

                holder.nameView = convertView.findViewById(R.id.tv_partner);
                holder.logoView = convertView.findViewById(R.id.img_partner);

                holder.favoriteView = convertView.findViewById(R.id.img_favorites);

                convertView.setTag(holder);
            } else {
                // View is being recycled, retrieve the viewHolder object from
                // tag
                holder = (ViewHolder) convertView.getTag();
            }

            // Populate the data into the template view using the data object
            selectedPartner = (Partner) partners.get(position);
            try {
                // An unparsable or missing LogoLastModified falls back to the current time, so
                // that row's logo URL changes on every bind.
                logoDate = dateFormat.parse(selectedPartner.LogoLastModified);
            } catch (Exception ex) {
                logoDate = new Date();
            }

            holder.nameView.setText(selectedPartner.PARTNER_NAME);

            // The favorite icon is hidden on every row.
            holder.favoriteView.setVisibility(View.GONE);

            final StringBuilder partnerLogoUrl = new StringBuilder();
            // A changed LogoLastModified yields a different "t" value and so a different URL for
            // the image loader.
            partnerLogoUrl.append(baseUrl).append("/?USERNAME=YOUR_CLIENT_USERNAME&PASSWORD=YOUR_CLIENT_PASSWORD&COMMAND_ID=PARTNER_LOGO&REQUESTED=").append(selectedPartner.PARTNER_ID).append("&t=").append(dateFormat.format(logoDate));
            ImageLoaderHolder.getInstance().load(partnerLogoUrl.toString()).into(holder.logoView);

            return convertView;
        }

        public class ViewHolder {
            public ImageView logoView, favoriteView;
            public TextView nameView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // No items are added here; returning true still lets the menu be shown.
        return true;
    }

    /**
     * Manage ActionBar's items click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item id 1 opens the messenger with NEW_TASK and CLEAR_TOP; the home item goes back;
        // every item also reaches the superclass handler.
        switch (item.getItemId()) {
            case 1: {
                Intent intent = new Intent(this, MessengerMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;
            }

            case android.R.id.home: {
                onBackPressed();

                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1017) {

            // A grant starts the scanner; a permanent denial sends the user to settings through
            // PermissionsActivity; a plain denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanner();
            } else if (AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest)) {
                PermissionsActivity.startPermissionRequestWithSettings(this, permissionRequest, true);
            }
        }
    }
}
