/*
 * Shows one stored transaction as a ticket screen, and can print it on a paired Bluetooth ESC/POS
 * printer or share it as text. onCreate binds the views and loads the transaction from the intent,
 * either as a parcelled object or as a transaction number looked up through TicketDao. It then
 * sets the title from the transaction type, and refreshTicketViews fills the summary rows, one
 * inflated card per item and the usage instructions. Printing passes through enableBluetooth, a
 * permission check in printTicket and a worker thread that sends buildReceiptText markup to the
 * printer. Permission and enable-Bluetooth results come back through callbacks that call
 * printTicket again.
 */
package com.telsano.merchant.activities;

import app.transaction.filter.BaseActivity;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import app.database.ProductDao;
import app.database.ProviderDao;
import app.database.TicketDao;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.dantsu.escposprinter.EscPosPrinter;
import com.quadatro.viva.R;
import app.cache.DrawableRes;
import app.cache.LayoutRes;
import app.cache.MenuIds;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.transaction.filter2.DateTimeParser;
import app.transaction.filter2.Transaction2;
import app.merchant.ApiEndpoints;
import app.merchant.AppUtils;
import app.merchant.CryptoHelper;
import app.merchant.OnlyCharactersException;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telsano.merchant.models.Item;
import com.telsano.merchant.models.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Methods here read transaction and ticketType directly, so onCreate must set them before any view
 * is filled. refreshTicketViews runs only when the transaction was found.
 */
public class TicketActivity extends BaseActivity {

    /**
     * Created by printTicket just before the print thread starts. It is dismissed either by
     * connectHandler on failure or by dismissProgressDialog on the UI thread.
     */
    public ProgressDialog progressDialog;
    /**
     * Intent extra key holding a parcelled Transaction2. onCreate checks it first, so it wins when
     * both extras are present.
     */
    public static String EXTRA_TICKET = "extraTicket";
    /**
     * Intent extra key holding a transaction number that onCreate resolves through
     * TicketDao.getByTransNb.
     */
    public static String EXTRA_TICKET_TRANS_NB = "extraTicketTransNb";
    /**
     * Stays null when the intent carries neither extra, or when the lookup finds nothing; in that
     * case no view is filled.
     */
    public Transaction2 transaction;
    /**
     * Cache of parsed expiry dates, keyed by the raw expiry string with DateTimeParser values.
     * showTicketItems fills it and then reads it back for both the visible date and the QR text.
     * Items sharing an expiry string are therefore parsed only once.
     */
    public HashMap expiryDates = new HashMap();
    public HashMap valueMap = new HashMap();
    /**
     * Set by populateSummary from the transaction date, and used for the date row.
     */
    public DateTimeParser transDate;
    /**
     * Copied from the transaction in onCreate. When it is null, populateSummary skips every
     * type-specific row change and the printable cleanup pass.
     */
    public Transaction2.TransactionType ticketType;

    // Reports whether the device connection succeeded
    public Handler connectHandler = new Handler() {
        // Runs on the main thread, so the print worker can report through it. A what of 0 shows
        // the connected toast and any other value shows the failure toast. The print thread sends
        // only 1.
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first so the dialog does not stay over the toast.
            progressDialog.dismiss();
            if (msg.what == 0) {
                Toast.makeText(
                        getToastContext(TicketActivity.this),
                        MerchantStrings.tlpmerchant_device_connected, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        getFailureToastContext(TicketActivity.this),
                        MerchantStrings.tlpmerchant_unable_to_connect, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * This and the four accessors below all return the activity's context field, so anonymous
     * listeners can reach it through TicketActivity.this.
     */
    public static Context getToastContext(TicketActivity ticketActivity) {
        return ticketActivity.context;
    }

    public static Context getFailureToastContext(TicketActivity ticketActivity) {
        return ticketActivity.context;
    }

    public static Context getClipboardToastContext(TicketActivity ticketActivity) {
        return ticketActivity.context;
    }

    public static Context getSpanContext(TicketActivity ticketActivity) {
        return ticketActivity.context;
    }

    public static Context getPinCopiedContext(TicketActivity ticketActivity) {
        return ticketActivity.context;
    }

    /**
     * Lets the print thread close the dialog. dismissProgressDialog posts the work to the UI
     * thread.
     */
    public static void dismissProgressStatic(TicketActivity ticketActivity) {
        ticketActivity.dismissProgressDialog();
    }


    public BluetoothAdapter bluetoothAdapter;

    /**
     * Returns nbSpaces spaces when nbSpaces is positive, and a single space for zero or a negative
     * value. For example, buildPadding(5) gives five spaces, while buildPadding(0) and
     * buildPadding(-3) both give one.
     */
    public String buildPadding(int nbSpaces) {
        String result = " ";
        if (nbSpaces > 0) {
            result = "";
            for(int i = 0; i < nbSpaces; i++) {
                result += " ";
            }
        }

        return result;
    }

    /**
     * Returns true only when the adapter is already on at the moment of the call. Every other path
     * returns false, including the path where enable() succeeds, so the print menu action prints
     * only in the first case. Turning Bluetooth on through the system dialog leads to printing
     * later, through onActivityResult with request code 2.
     */
    public final boolean enableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.bluetoothAdapter = bluetoothAdapter;
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {

                return true;
            } else if (ContextCompat.checkSelfPermission(TicketActivity.this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // Without the connect permission the adapter is left as it is
            }
            else
            {
                // enable() does not switch the adapter on at once, so the thread waits 500 ms
                // before checking the state again.
                this.bluetoothAdapter.enable();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // If the adapter is still off, the system enable dialog is opened with request
                // code 2, which onActivityResult handles.
                if (!this.bluetoothAdapter.isEnabled()) {

                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 2);
                }
            }
        }
        else {

            new StringBuilder().append("Activity_Main --> EnableBluetooth ").append("Bluetooth Adapter is null.");
        }

        // Reached when there is no adapter, when the connect permission is missing, or after an
        // enable attempt.
        return false;
    }



    /**
     * Builds the text for EscPosPrinter.printFormattedText. [L], [C] and [R] set alignment, and
     * <b>, <u>, <font size='big'> and <img> set the style. The printer is passed in so the footer
     * bitmap can be encoded for it. Any exception shows an alert with its message and returns an
     * empty string, because result is assigned only after the whole receipt is built.
     */
    public String buildReceiptText(EscPosPrinter printer) {
        String result = "";
        try {

            StringBuilder receipt = new StringBuilder();
            Item item = null;
            DateTimeParser txDate = new DateTimeParser(transaction.getTransDate());

            // A five-space left indent used on most lines. Doubled, it also pads the line end
            // after the time.
            String paddingLeft = buildPadding(5);

            txDate.getDate();
            txDate.getTime();

            String storeName = sessionManager.getTerminalInfo().getStoreName();
            sessionManager.getTerminalInfo().getStoreTel();
            sessionManager.refresh(context);

            String currency = transaction.getCurrency();
            ArrayList<Item> items = transaction.getItems();
            receipt.append("[L]" + paddingLeft  + context.getString(MerchantStrings.tlpmerchant_txt_title_store) + " " + storeName + "\n");
            // The date is left-aligned and the time right-aligned on the same printed line.
            receipt.append("[L]" + paddingLeft + context.getString(MerchantStrings.tlpmerchant_print_server_datetime) + " " + txDate.getDate() + " [R] " + txDate.getTime() + paddingLeft + paddingLeft + "\n");
            receipt.append("[L]" + paddingLeft + context.getString(MerchantStrings.tlpmerchant_print_transaction) + " " + transaction.getTransNumber() + "\n");
            // The line is printed whenever the value is non-null, so an empty cell number still
            // prints its label.
            if (transaction.getCellNb() != null) {
                receipt.append("[L]<b>" + context.getString(MerchantStrings.tlpmerchant_print_cell_phone) + "</b> " + transaction.getCellNb() + "\n");
            }

            // The header prints once. The block below repeats for each item, so a ticket with
            // three items prints the product name, price, serial and PIN three times.
            if (items != null && items.size() > 0) {
                for (Iterator<Item> iter = items.iterator(); iter.hasNext(); ) {
                    item = iter.next();

                    receipt.append("[L]\n");
                    receipt.append("[L]\n");

                    receipt.append("[C]<font size='big'>" + transaction.getProductName() + "</font>\n");
                    // The price comes from the transaction amount, not from the item, so every
                    // item block shows the same value.
                    receipt.append("[L]" + paddingLeft + context.getString(MerchantStrings.tlpmerchant_print_price) + " " + transaction.getAmount() + " " + currency +  "\n");

                        receipt.append("[L]" + paddingLeft + context.getString(MerchantStrings.tlpmerchant_print_serial) + " " + item.getSerialNb() + "\n");
                        // Online voucher expiries are parsed as text, while other types hold a
                        // number parsed with Long.parseLong. A non-numeric value there throws into
                        // the outer catch, and the whole receipt comes back empty.
                        if (item.getExpiryDate() != null) {
                            DateTimeParser dt;
                            if (transaction.getType() == Transaction2.TransactionType.ONLINE_VOUCHER.getCode()) {
                                dt = new DateTimeParser(item.getExpiryDate());
                            } else {
                                dt = new DateTimeParser(Long.parseLong(item.getExpiryDate()));
                            }
                            String expDate = dt.getDate();
                            receipt.append("[L]" + paddingLeft + context.getString(MerchantStrings.tlpmerchant_print_card_exp_date) + " " + expDate + "\n");
                        }

                    // Points print only when positive. The balance line prints only when there are
                    // points and the total is also positive.
                    if (transaction.getPoints() > 0) {
                        receipt.append("[L]<b>" + context.getString(MerchantStrings.tlpmerchant_print_points) + "</b> " + transaction.getPoints() + "\n");
                        if (transaction.getTotalPoints() > 0.0) {
                            receipt.append("[L]<b>" + context.getString(MerchantStrings.tlpmerchant_print_points_balance) + "</b> " + transaction.getTotalPoints() + "\n");
                        }
                    }

                    // PIN code
                    if (!TextUtils.isEmpty(item.getPinCode())) {
                        try {
                            String pin = item.getPinCode();
                            // Pins on non-voucher types are stored encrypted and are decrypted
                            // here. Online voucher pins print as stored, without the JSON handling
                            // that showTicketItems applies.
                            if (transaction.getType() != Transaction2.TransactionType.ONLINE_VOUCHER.getCode()) {
                                pin = CryptoHelper.getInstance().decrypt(pin);
                            }
                            receipt.append("[L]\n");
                            receipt.append("[C]<u><b><font size='big'>" + pin + "</font></b></u>\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The instructions and a separator rule follow each item that has a PIN;
                        // items without a PIN get neither.
                        if (!TextUtils.isEmpty(transaction.getUsageInstructions())) {
                            receipt.append("[L]" + transaction.getUsageInstructions().trim() + "\n");
                            receipt.append("[L]___________________________\n");
                            receipt.append("[L]\n");
                            receipt.append("[L]\n");
                        }
                    }
                }
            }

            receipt.append("[L]\n");
            // The footer drawable is loaded at medium density and turned into a hex string for the
            // <img> tag.
            receipt.append("[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, getApplicationContext().getResources().getDrawableForDensity(DrawableRes.footer, DisplayMetrics.DENSITY_MEDIUM)) + "</img>\n");

            result = receipt.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showAlertDialog(context, null, ex.getMessage(), null);
        }

        return result;
    }

    /**
     * Posts to the UI thread so the print worker can call it. It does nothing when the dialog is
     * missing or already closed, and it ignores any exception raised while dismissing.
     */
    private void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        });
    }

    /**
     * Inflates one view_ticket_item card per item and fills in the PIN, serial, expiry and a QR
     * code. Each card is appended to itemsLayout with a 10 dp top margin. Nothing removes earlier
     * cards, so each call adds a fresh set. itemsLayout is made visible only when the list is
     * non-empty.
     */
    public final void showTicketItems()
    {
        String pin;
        ArrayList<Item> items = transaction.getItems();
        if (items != null && items.size() > 0) {
            itemsLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getLayoutInflater();

            for (Iterator<Item> iter = items.iterator(); iter.hasNext(); ) {
                Item item = iter.next();

                View view = inflater.inflate(LayoutRes.view_ticket_item, null, false);
                LinearLayout layoutPinCode = (LinearLayout)view.findViewById(ResourceIds.layoutPinCode);
                TextView pinCodeText = (TextView) view.findViewById(ResourceIds.txtPinCode);
                LinearLayout layoutSerialNumber = (LinearLayout) view.findViewById(ResourceIds.layoutSerialNumber);
                TextView serialNumberText = (TextView) view.findViewById(ResourceIds.txtSerialNumber);
                LinearLayout layoutExpiryDate = (LinearLayout) view.findViewById(ResourceIds.layoutExpiryDate);
                TextView expiryDateText = (TextView) view.findViewById(ResourceIds.txtExpiryDate);
                ImageView imgQrCode = (ImageView)view.findViewById(ResourceIds.imgQrCode);


                // A long press copies the PIN view's full text, including the code: and pin: lines
                // for vouchers, to the clipboard under the label PinCode.
                pinCodeText.setOnLongClickListener( new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        TextView view = (TextView)v;
                        try {

                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("PinCode", view.getText().toString());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getClipboardToastContext(TicketActivity.this), MerchantStrings.tlpmerchant_msg_pin_code_copied_to_clipboard, Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                });


                DateTimeParser expiry = null;
                // Non-voucher expiries go through AppUtils.parseExpiryDate. Online voucher
                // expiries are parsed from the raw string.
                if (!expiryDates.containsKey(item.getExpiryDate())) {
                    if (transaction.getType() != Transaction2.TransactionType.ONLINE_VOUCHER.getCode()) {
                        expiry = new DateTimeParser(AppUtils.parseExpiryDate(item.getExpiryDate()));
                        expiryDates.put(item.getExpiryDate(), expiry);
                    }
                    else {
                        expiry = new DateTimeParser(item.getExpiryDate());
                        expiryDates.put(item.getExpiryDate(), expiry);
                    }
                }

                // If decrypting a non-voucher pin fails, pin keeps the stored value, so the
                // encrypted text is shown.
                pin = item.getPinCode();
                if (transaction.getType() != Transaction2.TransactionType.ONLINE_VOUCHER.getCode()) {
                    try {
                        pin = CryptoHelper.getInstance().decrypt(pin);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(pin)) {
                    try {
                        // Online vouchers carry a JSON payload with a code and a pin
                        Gson gson = new Gson();
                        // A payload such as {"code":"A","pin":"B"} becomes two lines, "code:" plus
                        // the decrypted A and "pin:" plus the decrypted B.
                        VoucherPayload v = gson.fromJson(pin, VoucherPayload.class);
                        java.util.Objects.requireNonNull(v);
                        pin = "code:" + CryptoHelper.getInstance().decrypt(VoucherPayload.getCode(v)) + "\n"
                                + "pin:" + CryptoHelper.getInstance().decrypt(VoucherPayload.getPin(v));
                    } catch(JsonSyntaxException | OnlyCharactersException ex) {

                        // There is probably a PIN number

                        try {
                            // Reached when the value is not a JSON object, or when a payload field
                            // fails to decrypt. The whole value is then decrypted as a single PIN.
                            pin = CryptoHelper.getInstance().decrypt(pin);
                        }
                        catch (OnlyCharactersException exc) {
                            // The value is shown as it is
                        }
                    }
                }

                if (!TextUtils.isEmpty(pin)) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Spanned s = (Spanned) ((TextView) widget).getText();
                            AppUtils.copyToClipboard(getSpanContext(TicketActivity.this), s.toString().replace(" ", "").trim());
                            Toast.makeText(getPinCopiedContext(TicketActivity.this), MerchantStrings.tlpmerchant_pin_copied, Toast.LENGTH_SHORT).show();
                        }
                    };

                    // An empty pin leaves the text view as the layout defines it.
                    pinCodeText.setText(pin);
                }

                serialNumberText.setText(item.getSerialNb());

                // The date shown is read from the cache filled above. Blank expiries hide the
                // whole row.
                if (!TextUtils.isEmpty(item.getExpiryDate())) {
                    expiryDateText.setText(((DateTimeParser) expiryDates.get(item.getExpiryDate())).getDate());
                } else {
                    layoutExpiryDate.setVisibility(View.GONE);
                }

                // The QR code is square, with its side in pixels from the dimension resource.
                int qrCodeWidthHeight = (int) getResources().getDimension(R.dimen.tlpmerchant_jawal_qr_code_wh_size);

                String qrCodeData = "" ;

                // The payload holds one "label: value" line for each non-blank field, and the
                // expiry line comes last without a newline. For example, pin 1234 and serial S1
                // with no expiry give the pin label, ": 1234", a newline, the serial label, ": S1"
                // and a newline.
                if (!TextUtils.isEmpty(pin)) {
                    qrCodeData = qrCodeData.concat(getString(MerchantStrings.tlpmerchant_pin)).concat(": ").concat(pin).concat("\n");
                }
                if (!TextUtils.isEmpty(item.getSerialNb())) {
                    qrCodeData = qrCodeData.concat(getString(MerchantStrings.tlpmerchant_txt_title_serial_number)).concat(": ").concat(item.getSerialNb()).concat("\n");
                }
                if (!TextUtils.isEmpty(item.getExpiryDate())) {
                    qrCodeData = qrCodeData.concat(getString(MerchantStrings.tlpmerchant_txt_title_card_exp)).concat(": ")
                            .concat(((DateTimeParser) expiryDates.get(item.getExpiryDate())).getDate());
                }

                Bitmap bitmap = AppUtils.generateQrCode(context, qrCodeData, qrCodeWidthHeight);

                // When no bitmap is generated, the image view keeps its layout default.
                if (bitmap != null) {
                    imgQrCode.setImageBitmap(bitmap);
                }

                itemsLayout.addView(view);
                AppUtils.setViewTopMargin(view, AppUtils.dpToPixels(context, 10.0f));

            }
        }
    }

    /**
     * Fills the summary in four passes whose order matters. First, every row gets its value and
     * rows that are blank or zero are hidden. Then the ticketType switch re-labels rows, and can
     * show again rows hidden earlier. For printable types, rows left visible with blank text are
     * then hidden. Last, unready transactions lose the total-points and balance rows.
     */
    public final void populateSummary() {
        sessionManager.getInstance(context);
        String currency = transaction.getCurrency();

        transDate = new DateTimeParser(transaction.getTransDate());

        transNbText.setText(transaction.getTransNumber());
        transDateText.setText(transDate.getDate());
        productText.setText(transaction.getProductName());


        cellNumberText.setText(transaction.getCellNb());
        // The quantity is the item count, and it is blank when there is no item list.
        quantityText.setText(transaction.getItems() != null ? String.valueOf(transaction.getItems().size()) : "");

        // Fees, discount, total and balance are formatted to two decimals, with the currency code
        // appended.
        transFeesText.setText(AppUtils.formatAmountWithDecimals(String.valueOf(transaction.getFees()),2)  + " " + currency);
        transDiscountText.setText(AppUtils.formatAmountWithDecimals(String.valueOf(transaction.getDiscount()),2) + " " + currency);
        transTotalText.setText(AppUtils.formatAmountWithDecimals(String.valueOf(transaction.getAmount()), 2) + " " + currency);

        pointsAmountText.setText(String.valueOf(transaction.getPoints()));
        totalPointsText.setText(String.valueOf(transaction.getTotalPoints()));
        accountBalanceText.setText(AppUtils.formatAmountWithDecimals(String.valueOf(transaction.getBalance()), 2) + " " + currency);

        if (TextUtils.isEmpty(transaction.getProductName()) || TextUtils.isEmpty(transaction.getProductName().trim())) {
            productLayout.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(transaction.getCellNb()) || TextUtils.isEmpty(transaction.getCellNb().trim())) {
            cellNumberLayout.setVisibility(View.GONE);
        }
        if (transaction.getItems() == null || transaction.getItems().size() == 0) {
            quantityLayout.setVisibility(View.GONE);
        }
        // The comparison uses doubleValue, so any numeric type holding zero, such as 0.00, hides
        // its row.
        if (transaction.getFees().doubleValue() == 0) {
            transFeesLayout.setVisibility(View.GONE);
        }
        if (transaction.getDiscount().doubleValue() == 0) {
            transDiscountLayout.setVisibility(View.GONE);
        }
        if (transaction.getAmount().doubleValue() == 0) {
            transTotalLayout.setVisibility(View.GONE);
        }
        if (transaction.getPoints().doubleValue() == 0) {
            pointsAmountLayout.setVisibility(View.GONE);
        }
        if (transaction.getTotalPoints().doubleValue() == 0) {
            totalPointsLayout.setVisibility(View.GONE);
        }
        if (transaction.getBalance().doubleValue() == 0) {
            accountBalanceLayout.setVisibility(View.GONE);
        }

        if (ticketType != null) {
            switch (ticketType) {
                // Voucher tickets have no cell number row.
                case E_VOUCHER_VOUCHER:
                    cellNumberLayout.setVisibility(View.GONE);
                    break;
                case E_VOUCHER_DTU:
                    // DTU tickets show the failure message and no quantity.
                    dtuFailureText.setVisibility(View.VISIBLE);
                    quantityLayout.setVisibility(View.GONE);
                    break;
                case ONLINE_VOUCHER:
                    cellNumberLayout.setVisibility(View.GONE);
                    quantityLayout.setVisibility(View.GONE);
                    break;
                // Both transfer types fall through to the same case and only drop the quantity
                // row.
                case TOP_UP_TRANSFER:
                case DOLLAR_TRANSFER:
                    quantityLayout.setVisibility(View.GONE);
                    break;
                // Void tickets reuse the product, cell and quantity rows as voided transaction
                // number, card number and card expiry, each hidden when blank. cellNb must be
                // non-null and hold "<card><separator><expiry>". String.split treats the separator
                // as a regular expression. With fewer than two parts, the quantity row keeps the
                // item count set earlier.
                case VOID_TRANSACTION:

                    transFeesLayout.setVisibility(View.GONE);
                    transDiscountLayout.setVisibility(View.GONE);
                    pointsAmountLayout.setVisibility(View.GONE);

                    // These three rows are shown again even if the blank checks above hid them;
                    // the checks below hide them again when their new text is blank.
                    productLayout.setVisibility(View.VISIBLE);
                    cellNumberLayout.setVisibility(View.VISIBLE);
                    quantityLayout.setVisibility(View.VISIBLE);
                    productTitleText.setText(MerchantStrings.tlpmerchant_txt_title_x_trans_number);
                    cellNumberTitleText.setText(MerchantStrings.tlpmerchant_txt_title_card_number);
                    quantityTitleText.setText(MerchantStrings.tlpmerchant_txt_title_card_exp);

                    // An expiry in items[1] goes through DateTimeParser and only its date part is
                    // displayed.
                    String[] items = transaction.getCellNb().split(ApiEndpoints.separator);
                    if (items.length > 1) {
                        cellNumberText.setText(items[0]);
                        DateTimeParser dt = new DateTimeParser(items[1]);
                        quantityText.setText(dt.getDate());
                    }
                    // Hide details if null
                    if (TextUtils.isEmpty(cellNumberText.getText().toString().trim())) {
                        cellNumberLayout.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(quantityText.getText().toString().trim())) {
                        quantityLayout.setVisibility(View.GONE);
                    }
                    break;
                // Pay-bill tickets show the card number and card expiry from cellNb like void
                // tickets, and the points row is always shown. The product name acts as a flag:
                // "e" in any case, after trimming, selects the earned-points title, and any other
                // non-blank value selects used-points. A blank name keeps the layout title.
                case PARTNER_PAY_BILL:

                    productLayout.setVisibility(View.GONE);
                    cellNumberLayout.setVisibility(View.VISIBLE);
                    quantityLayout.setVisibility(View.VISIBLE);
                    pointsAmountLayout.setVisibility(View.VISIBLE);
                    cellNumberTitleText.setText(MerchantStrings.tlpmerchant_txt_title_card_number);
                    quantityTitleText.setText(MerchantStrings.tlpmerchant_txt_title_card_exp);
                    if (!TextUtils.isEmpty(transaction.getProductName().trim())) {
                        if (transaction.getProductName().trim().equalsIgnoreCase("e")) {
                            pointsTitleText.setText(MerchantStrings.tlpmerchant_txt_title_earned_points);
                        }
                        else {
                            pointsTitleText.setText(MerchantStrings.tlpmerchant_txt_title_used_points);
                        }
                    }

                    // items is declared in the VOID_TRANSACTION case. Java switch cases share one
                    // scope, so it can be assigned here without a new declaration.
                    items = transaction.getCellNb().split(ApiEndpoints.separator);
                    if (items.length > 1) {
                        cellNumberText.setText(items[0]);
                        DateTimeParser dt = new DateTimeParser(items[1]);
                        quantityText.setText(dt.getDate());
                    }
                    // Hide details if null
                    if (TextUtils.isEmpty(quantityText.getText().toString().trim())) {
                        quantityLayout.setVisibility(View.GONE);
                    }
                    break;
            }

            // This cleanup covers rows that a case above made visible; whether it runs depends on
            // the type's isPrintable.
            if (ticketType.isPrintable()) {
                if (cellNumberLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(cellNumberText.getText().toString().trim())) {
                    cellNumberLayout.setVisibility(View.GONE);
                }
                if (quantityLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(quantityText.getText().toString().trim())) {
                    quantityLayout.setVisibility(View.GONE);
                }
            }
        }

        // Totals and balance appear only for transactions reported as ready, even when they are
        // non-zero.
        if (!transaction.getReady()) {
            totalPointsLayout.setVisibility(View.GONE);
            accountBalanceLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Trims the instructions and shows the section only when something is left. Otherwise the
     * layout keeps its default visibility.
     */
    public final void showUsageInstructions() {
        String usageInstructions = "";
        if (transaction.getUsageInstructions() != null) {
            usageInstructions = transaction.getUsageInstructions().trim();
        }
        if (!TextUtils.isEmpty(usageInstructions)) {
            usageInstructionsLayout.setVisibility(View.VISIBLE);
            usageInstructionsText.setText(usageInstructions);
        }
    }

    /**
     * Called once from onCreate, after transaction and ticketType are set, since populateSummary
     * reads both.
     */
    public final void refreshTicketViews() {
        populateSummary();
        showTicketItems();
        showUsageInstructions();
    }

    /**
     * View references filled by bindViews. They stay null until bindViews runs after
     * setContentView.
     */
    public TextView dtuFailureText;
    public LinearLayout summaryLayout;
    public LinearLayout transNbLayout;
    public LinearLayout transDateLayout;
    public LinearLayout productLayout;
    public LinearLayout cellNumberLayout;
    public LinearLayout quantityLayout;
    public LinearLayout transFeesLayout;
    public LinearLayout transDiscountLayout;
    public LinearLayout transTotalLayout;
    public LinearLayout pointsAmountLayout;
    public LinearLayout totalPointsLayout;
    public LinearLayout accountBalanceLayout;
    public LinearLayout itemsLayout;
    public LinearLayout usageInstructionsLayout;
    public TextView productTitleText;
    public TextView cellNumberTitleText;
    public TextView quantityTitleText;
    public TextView pointsTitleText;
    public TextView transNbText;
    public TextView transDateText;
    public TextView productText;
    public TextView cellNumberText;
    public TextView quantityText;
    public TextView transFeesText;
    public TextView transDiscountText;
    public TextView transTotalText;
    public TextView pointsAmountText;
    public TextView totalPointsText;
    public TextView accountBalanceText;
    public TextView usageInstructionsText;


    /**
     * Must run after setContentView(LayoutRes.activity_ticket), because findViewById searches only
     * the inflated layout.
     */
    public final void bindViews() {
        dtuFailureText = (TextView) findViewById(ResourceIds.txtDTUFailureMessage);
        summaryLayout = (LinearLayout) findViewById(ResourceIds.layoutSummary);
        transNbLayout = (LinearLayout) findViewById(ResourceIds.layoutTransNb);
        transDateLayout = (LinearLayout) findViewById(ResourceIds.layoutTransDate);
        productLayout = (LinearLayout) findViewById(ResourceIds.layoutProduct);
        cellNumberLayout = (LinearLayout) findViewById(ResourceIds.layoutCellNb);
        quantityLayout = (LinearLayout) findViewById(ResourceIds.layoutQty);
        transFeesLayout = (LinearLayout) findViewById(ResourceIds.layoutTransFees);
        transDiscountLayout = (LinearLayout) findViewById(ResourceIds.layoutTransDiscount);
        transTotalLayout = (LinearLayout) findViewById(ResourceIds.layoutTransTotal);
        pointsAmountLayout = (LinearLayout) findViewById(ResourceIds.layoutPointsAmount);
        totalPointsLayout = (LinearLayout) findViewById(ResourceIds.layoutTotalPointsAmount);
        accountBalanceLayout = (LinearLayout) findViewById(ResourceIds.layoutAccountBalance);
        itemsLayout = (LinearLayout) findViewById(ResourceIds.layoutItems);
        usageInstructionsLayout = (LinearLayout) findViewById(ResourceIds.layoutUsageInstructions);

        productTitleText = (TextView) findViewById(ResourceIds.txtTitleProduct);
        cellNumberTitleText = (TextView) findViewById(ResourceIds.txtTitleCellNb);
        quantityTitleText = (TextView) findViewById(ResourceIds.txtTitleQty);
        pointsTitleText = (TextView) findViewById(ResourceIds.txtTitlePointsAmount);

        transNbText = (TextView) findViewById(ResourceIds.txtTransNb);
        transDateText = (TextView) findViewById(ResourceIds.txtTransDate);
        productText = (TextView) findViewById(ResourceIds.txtProduct);
        cellNumberText = (TextView) findViewById(ResourceIds.txtCellNb);
        quantityText = (TextView) findViewById(ResourceIds.txtQty);
        transFeesText = (TextView) findViewById(ResourceIds.txtTransFees);
        transDiscountText = (TextView) findViewById(ResourceIds.txtTransDiscount);
        transTotalText = (TextView) findViewById(ResourceIds.txtTransTotal);
        pointsAmountText = (TextView) findViewById(ResourceIds.txtPointsAmount);
        totalPointsText = (TextView) findViewById(ResourceIds.txtTotalPointsAmount);
        accountBalanceText = (TextView) findViewById(ResourceIds.txtAccountBalance);
        usageInstructionsText = (TextView) findViewById(ResourceIds.txtUsageInstructions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1:
            {
                if (resultCode == RESULT_OK) {

                    // Try to print, now.

                    printTicket();
                }
                break;
            }
            case 2:
                if (resultCode == RESULT_OK) {
                    printTicket();
                } else {
                    // User did not enable Bluetooth
                    Toast.makeText(this.context, MerchantStrings.tlpmerchant_merchant_message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        if (transaction.getReady()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_ticket);
        Toolbar toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bindViews();

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_TICKET)) {
                transaction = intent.getParcelableExtra(EXTRA_TICKET);
            }
            else if (intent.hasExtra(EXTRA_TICKET_TRANS_NB)) {
                transaction = TicketDao.getByTransNb(context, intent.getStringExtra(EXTRA_TICKET_TRANS_NB));
            }
            if (transaction != null) {
                ticketType = transaction.getTransactionType();
                if (getSupportActionBar() != null && ticketType != null) {
                    // The title is the ticket template formatted with the type's label.
                    getSupportActionBar().setTitle(getString(MerchantStrings.tlpmerchant_x_ticket, ticketType.getLabel(context)));
                }

                applyProductLogo(transaction);

                refreshTicketViews();
            }
        }
    }

    /**
     * Created on the first print, then reused for later prints, and disconnected in onDestroy.
     */
    public EscPosPrinter printer;

    @Override
    public void onDestroy() {
        if (printer != null) {
            printer.disconnectPrinter();
        }
        super.onDestroy();
    }

    /**
     * Without the BLUETOOTH permission, it requests that permission with code 1, and
     * onRequestPermissionsResult calls this method again once it is granted. With the permission,
     * it shows a progress dialog and prints on a worker thread. The receipt is built on that
     * thread, against the printer it is sent to.
     */
    public void printTicket() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.BLUETOOTH},
                    1);
        } else {

            this.progressDialog = AppUtils.showProgressDialog(TicketActivity.this, null, "Processing...", true, false);

            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (printer == null) {
                            // The arguments are the first paired Bluetooth printer, 203 dpi, 80 mm
                            // paper width and 48 characters per line, in the order of
                            // EscPosPrinter's constructor.
                            printer = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 80.0f, 48);
                        }

                        printer.printFormattedText(buildReceiptText(printer));
                    } catch (Exception ex) {
                        ex.getMessage();
                        // On any failure, the handler shows the unable-to-connect toast and the
                        // dialog is closed.
                        connectHandler.sendEmptyMessage(1);
                        dismissProgressStatic(TicketActivity.this);
                    }
                    dismissProgressStatic(TicketActivity.this);
                }
            });

            mThread.start();
        }

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResult) {


        if(grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission was granted
            switch (requestCode) {

                case 1: {

                    try {
                        printTicket();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                default: {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResult);
                }
            }

        }

    }



    /**
     * Uses the first item's product id to look up the product and then its provider's ticket logo
     * id. The product's logo id is stored with setReceiptCount and the provider's with
     * setReceiptNo. A missing product stops here, and any exception is printed and ignored.
     */
    public final void applyProductLogo(Transaction2 transaction) {
        try {
            if (transaction.getItems() != null && transaction.getItems().size() > 0) {

                Item item = (Item) transaction.getItems().get(0);

                Product product = ProductDao.getById(context, item.getProductId());
                if (product == null) {
                    return;
                }

                int id = ProviderDao.getTicketLogoId(context, product.getProviderId());
                transaction.setReceiptCount((int)product.getTicketLogoId());
                transaction.setReceiptNo(id);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.ticket_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == ResourceIds.action_share) {
            startActivity(Intent.createChooser(AppUtils.createShareIntent(transaction.toReceiptText(context)), null));
            return true;
        }
        if (id == ResourceIds.action_print) {

            if (enableBluetooth()) {
                try {
                    printTicket();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (id == ResourceIds.action_sms_share) {
            context.startActivity(AppUtils.createSmsIntent("", transaction.toReceiptText(context)));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gson target for an online voucher pin stored as JSON. Gson fills the code and pin fields by
     * name, and both values still need decrypting.
     */
    public static class VoucherPayload {
        private String code;
        private String pin;

        public static String getCode(VoucherPayload payload) {
            return payload.code;
        }

        public static String getPin(VoucherPayload payload) {
            return payload.pin;
        }
    }
}
