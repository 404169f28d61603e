/*
 * Shows one stored transaction as a ticket screen and lets the user share it or copy its voucher
 * pin. onCreate binds the label and value views and reads the origin flags from the intent.
 * onStart then takes the transaction from the "_id" extra, fills the date, number and points, and
 * calls populateTicketFields, which relabels, fills and hides rows according to the transaction
 * type. The menu, share and print code read the same transaction field, so they rely on onStart
 * having set it.
 */
package com.quadatro.viva.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ClipboardUtils;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.objects.Transaction2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import androidx.core.view.MenuItemCompat;

public class TicketActivity extends BaseActivity {

    // Values
    public Transaction2 transaction;

    // Views
    public EditText etStoreName;
    public EditText etDenomination;
    public EditText etSerial;
    public EditText etExpDate;
    public EditText etPinCode;
    public EditText etTransDate;
    public EditText etTransaction;
    public EditText etPoints;

    /**
     * Label views beside the value fields. populateTicketFields rewrites their text per
     * transaction type, so one layout serves every kind of ticket.
     */
    public TextView tvExpDate;
    public TextView tvTransaction;
    public TextView tvSerial;
    public TextView tvPinCode;
    public TextView tvDenomination;
    public TextView tvDescription;
    public TextView tvDescriptionTitle;
    public TextView tvStoreName;

    public RelativeLayout rowPoints;

    /**
     * fromCatalogue decides in onBackPressed whether to return a result or bring the messenger
     * screen forward.
     */
    public boolean fromCatalogue = false;
    public boolean fromMinistryServices = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ticket_view);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which routes it through
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromCatalogue = getIntent().getBooleanExtra("FromCatalogue", false);
        fromMinistryServices = getIntent().getBooleanExtra("FromMinistryServices", false);

        etStoreName = (EditText) findViewById(R.id.et_storeName);
        etDenomination = (EditText) findViewById(R.id.et_tdenomination);
        etTransDate = (EditText) findViewById(R.id.et_transDate);
        etTransaction = (EditText) findViewById(R.id.et_transaction);
        etSerial = (EditText) findViewById(R.id.et_serial);
        etExpDate = (EditText) findViewById(R.id.et_expDate);
        etPinCode = (EditText) findViewById(R.id.et_pinCode);
        etPoints = (EditText) findViewById(R.id.et_points);

        tvTransaction = (TextView) findViewById(R.id.tv_transaction);
        tvSerial = (TextView) findViewById(R.id.tv_serial);
        tvExpDate = (TextView) findViewById(R.id.tv_expDate);
        tvPinCode = (TextView) findViewById(R.id.tv_pinCode);
        tvDenomination = (TextView) findViewById(R.id.tv_tdenomination);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvDescriptionTitle = (TextView) findViewById(R.id.tv_description_title);
        tvStoreName = (TextView) findViewById(R.id.tv_storeName);
        rowPoints = (RelativeLayout) findViewById(R.id.row_points);

        // This default label stays for the types that keep the denomination row; type 3 hides the
        // row instead.
        tvDenomination.setText(R.string.ProductName);
    }

    /**
     * Decrypts the stored pin with the shared Encryptor instance. On InvalidInputException each
     * caller falls back differently: the pin field keeps its previous text, the copy action copies
     * nothing, and the receipt leaves out the pin line.
     */
    private String getPinCode() throws InvalidInputException {
        return Encryptor.getInstance().decrypt(this.transaction.getEncryptedPin());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStart() {
        super.onStart();

        Intent intent = getIntent();

        // The caller must put the transaction under "_id"; without it getParcelableExtra yields
        // null and the calls below fail. Reading it here rather than in onCreate refills the
        // screen each time the activity starts.
        transaction = intent.getParcelableExtra("_id");
        etTransDate.setText(AppUtils.formatDateTime(this, transaction.getDate(), true));
        etTransaction.setText(String.valueOf(transaction.getTransactionNumber()));

        etPoints.setText(String.valueOf(transaction.getPoints()));
        // These rows are reset on every start: points shown, store name hidden. Only type 101
        // shows the store row again, relabelled as the address.
        rowPoints.setVisibility(View.VISIBLE);
        tvStoreName.setVisibility(View.GONE);
        etStoreName.setVisibility(View.GONE);

        populateTicketFields();
    }

    public final void populateTicketFields() {

        // The type code decides how the four generic rows (denomination, serial, expiry, pin) are
        // relabelled or hidden. An unlisted type goes to default and shows only date, number,
        // points and the layout's own labels.
        switch (this.transaction.getType()) {

            // Type 0 is the only case that puts a decrypted pin into the pin row.
            case 0:
                this.etDenomination.setText(transaction.getProductName());
                this.etSerial.setText(transaction.getSerial());
                this.etExpDate.setText(transaction.getExpDate());
                try {
                    this.etPinCode.setText(getPinCode());
                } catch (final InvalidInputException ignored) {
                }
                break;


            // Type 1 reuses the expiry row as "mobile" for the recipient and hides the pin row.
            case 1:
                this.etDenomination.setText(transaction.getProductName());
                this.etSerial.setText(transaction.getSerial());
                this.tvExpDate.setText(R.string.mobile);
                this.etExpDate.setText(transaction.getRecipient());
                this.etPinCode.setVisibility(View.GONE);
                tvPinCode.setVisibility(View.GONE);
                break;

            case 2:

                this.etDenomination.setText(transaction.getProductName());
                tvSerial.setText(R.string.mobile);
                etSerial.setText(transaction.getRecipient());

                tvExpDate.setText(R.string.net);
                etExpDate.setText(AppUtils.formatMoneyWithLabel(this, transaction.getNetAmount(), true));

                tvPinCode.setText(R.string.fees);
                // The fees are the total minus the net amount: total 12 and net 10 show fees of 2.
                // The float cast applies to the total before the subtraction.
                this.etPinCode.setText(AppUtils.formatMoneyWithLabel(this, (float) transaction.getTotalPrice() - transaction.getNetAmount(), true));

                break;
            case 3:

                // Type 3 hides the product and serial rows and shows the recipient as the
                // description. Its net and fees use getAmount rather than getNetAmount.
                tvDenomination.setVisibility(View.GONE);
                etDenomination.setVisibility(View.GONE);
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(transaction.getRecipient());
                tvSerial.setVisibility(View.GONE);
                etSerial.setVisibility(View.GONE);
                tvExpDate.setText(R.string.net);
                this.etExpDate.setText(AppUtils.formatMoneyWithLabel(this, transaction.getAmount(), true));

                tvPinCode.setText(R.string.fees);
                this.etPinCode.setText(AppUtils.formatMoneyWithLabel(this, (float) transaction.getTotalPrice() - transaction.getAmount(), true));

                break;

            case 4:

                this.etDenomination.setText(transaction.getProductName());
                this.tvSerial.setText(R.string.transfer_number);
                this.etSerial.setText(transaction.getSerial());

                // A pin value of exactly "S" selects the detailed layout. In it, the row labelled
                // net shows amount and the row labelled fees shows total minus amount. Any other
                // value shows only amount.
                if (transaction.getEncryptedPin().equals("S")) {

                    tvDescription.setVisibility(View.VISIBLE);
                    tvDescription.setText(transaction.getExpDate());
                    tvExpDate.setText(R.string.net);
                    this.etExpDate.setText(AppUtils.formatMoneyWithCurrency(this, transaction.getAmount()));

                    tvPinCode.setText(R.string.fees);
                    this.etPinCode.setText(AppUtils.formatMoneyWithCurrency(this, transaction.getTotalPrice() - transaction.getAmount()));

                } else {
                    tvExpDate.setVisibility(View.GONE);
                    this.etExpDate.setVisibility(View.GONE);

                    tvPinCode.setText(R.string.Amount);
                    this.etPinCode.setText(AppUtils.formatMoneyWithCurrency(this, transaction.getAmount()));
                }

                break;

            case 5:

                this.etDenomination.setText(transaction.getProductName());
                // A literal label, unlike the resource strings used by the other cases.
                tvSerial.setText("Recipient/ID");
                etSerial.setText(transaction.getRecipient());

                tvExpDate.setText(R.string.net);
                etExpDate.setText(AppUtils.formatMoneyWithCurrency(this, transaction.getNetAmount()));

                tvPinCode.setText(R.string.fees);
                this.etPinCode.setText(AppUtils.formatMoneyWithCurrency(this, (float) transaction.getTotalPrice() - transaction.getNetAmount()));

                break;

            // Types 6 and 7 share one layout: recipients in the serial row, total in the expiry
            // row, and the serial value shown as the SMS body in the description.
            case 6:
            case 7:

                this.etDenomination.setText(transaction.getProductName());
                tvSerial.setText(R.string.recipients);
                etSerial.setText(transaction.getRecipient());

                tvExpDate.setText(R.string.total);
                etExpDate.setText(AppUtils.formatMoneyWithCurrency(this, transaction.getTotalPrice()));


                this.etPinCode.setVisibility(View.GONE);
                tvPinCode.setVisibility(View.GONE);
                tvDescriptionTitle.setVisibility(View.VISIBLE);
                tvDescriptionTitle.setText(R.string.smsbody);
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(transaction.getSerial());

                break;

            case 101:

                // Type 101 relabels the transaction number as the order serial and shows the
                // serial value under the address row. The serial row then holds the total, and the
                // expiry and pin rows are hidden.
                tvTransaction.setText(R.string.msg_order_serial);
                this.etDenomination.setText(transaction.getProductName());
                tvStoreName.setVisibility(View.VISIBLE);
                etStoreName.setVisibility(View.VISIBLE);
                tvStoreName.setText(R.string.Address);
                etStoreName.setText(transaction.getSerial());
                tvSerial.setText(R.string.total);
                etSerial.setText(AppUtils.formatMoneyWithCurrency(this, transaction.getTotalPrice()));

                tvExpDate.setVisibility(View.GONE);
                this.etExpDate.setVisibility(View.GONE);

                tvPinCode.setVisibility(View.GONE);
                etPinCode.setVisibility(View.GONE);
                break;
            case 18:

                // This works like type 1 but also hides the serial row.
                this.etDenomination.setText(transaction.getProductName());
                etSerial.setVisibility(View.GONE);
                tvSerial.setVisibility(View.GONE);


                tvExpDate.setText(R.string.mobile);
                this.etExpDate.setText(transaction.getRecipient());

                this.etPinCode.setVisibility(View.GONE);
                tvPinCode.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // The catalogue path returns RESULT_OK to its caller and closes. The other path brings the
        // messenger screen to the front with REORDER_TO_FRONT and does not finish this activity.
        if (fromCatalogue) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent i = new Intent(TicketActivity.this, MessengerMainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivity(i);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.share_action_provider, menu);

        // The share intent is fixed when the menu is built. The history file lets
        // ShareActionProvider rank targets by past use.
        final ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share_action_provider_action_bar));
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        shareActionProvider.setShareIntent(this.buildShareIntent());


        // The copy item (id 2) is added only for type 0, the one type whose pin row shows a
        // decrypted pin; case 2 below handles it.
        if (transaction.getType() == 0)
            MenuItemCompat.setShowAsAction(menu.add(0, 2, 2, R.string.copy_voucher).setIcon(R.drawable.ic_content_copy_dark),
                    MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Home returns true at once, so super is not consulted. Every other id falls through
            // to super's result after the switch.
            case android.R.id.home:
                onBackPressed();

                return true;

            case 1:
                print();
                break;

            case 2:

                String code = "";

                try {
                    code = getPinCode();
                    // The pin is copied as is, without padding.
                } catch (final InvalidInputException ignored) {
                }

                // The toast appears only when a non-empty pin was copied. A failed decryption
                // leaves code empty, so nothing is copied and no message is shown.
                if (!TextUtils.isEmpty(code)) {
                    ClipboardUtils.copyToClipboard(this, code);
                    Toast.makeText(this, getString(R.string.voucher_copied), Toast.LENGTH_SHORT).show();
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public final Intent buildShareIntent() {

        // The same text goes under both sms_body and EXTRA_TEXT, so messaging apps that read
        // sms_body and other apps that read EXTRA_TEXT both receive it.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra("sms_body", transaction.getShareText(this));
        shareIntent.putExtra(Intent.EXTRA_TEXT, transaction.getShareText(this));
        return shareIntent;

    }

    // Pads the text on the left so it is centered on a 44 character line
    public final String centerText(String strText) {

        final int space = 44;
        String centeredText = "";

        // Padding is (44 - length) / 2 spaces with integer division. "Item Pin" (8 chars) gets 18
        // spaces, and "Powered by VIVA" (15 chars) gets 14. Text of 43 characters or more gets no
        // padding, because the bound is 0 or less.
        for (int j = 0; j < (space - strText.length()) / 2; j++) {
            try {
                centeredText = " " + centeredText;
            } catch (Exception e) {
                break;
            }
        }
        centeredText += strText;

        return centeredText;

    }

    private void print() {

        try {
            // Locale.US keeps the month digits and the AM/PM marker independent of the device
            // locale. "hh" gives a 12-hour clock, paired with "a".
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.US);

            String memo = "";
            // The date and time both come from the same transaction date and share one line,
            // separated by a tab.
            memo = memo + "\nDate: " + dateFormat.format(transaction.getDate()) + "\t";
            memo = memo + "Time: " + timeFormat.format(transaction.getDate()) + "\n";
            memo = memo + "_____________________________________________\n";

            memo = memo + " \n";
            memo = memo + "Transaction Number: " + transaction.getTransactionNumber() + "\n";

            memo = memo + "______________________________________________\n";
            memo = memo + " \n";

            memo = memo + "Product Name: " + transaction.getProductName() + "\n";
            memo = memo + "Product Price: " + AppUtils.formatMoneyWithLabel(this, transaction.getTotalPrice(), true) + "\n";
            memo = memo + "Serial: " + transaction.getSerial() + "\n";
            memo = memo + "Exp. Date: " + transaction.getExpDate() + "\n";

            memo = memo + "_____________________________________________\n";
            memo = memo + " \n";

            memo = memo + centerText("Item Pin") + "\n";

            memo = memo + centerText("************************") + "\n";
            // This inner try means a failed decryption drops only the pin line and keeps the
            // asterisk frame around it. The outer catch prints the stack trace for any other
            // failure and stops building the text.
            try {
                memo = memo + centerText(getPinCode()) + "\n";
            } catch (InvalidInputException ignored) {
            }
            memo = memo + centerText("************************") + "\n";

            memo = memo + " \n";

            memo = memo + centerText("Powered by VIVA") + "\n";

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
