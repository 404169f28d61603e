/*
 * Shows one event read from the local events provider, with its HTML description, an attachment
 * image pager, a progress text fetched from the server and a subscribe/unsubscribe button. Free
 * subscriptions and all unsubscriptions go straight to updateClientEvent, whose
 * ClientEventRunnable posts the server result back to update the row and the button. A paid
 * subscription first asks for a wallet. The online choice creates a transaction, opens
 * OnlinePaymentActivity and confirms the payment on return, while any other wallet opens
 * LocalLoginActivity and then runs SubscriptionRunnable. Background threads and the helper
 * runnables share this activity's public fields, notably processingDialog, requestSucceeded and
 * the transaction holders.
 */
package com.quadatro.viva.activities;

import streams.StreamUtils;

import com.squareup.picasso.Picasso;

import androidx.viewpager.widget.PagerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.VivaEventsContentProvider;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.model.Wallet;
import com.quadatro.viva.objects.OrderItem;
import com.viewpagerindicator.CirclePageIndicator;

import app.data.ChatRepository;
import androidx.core.view.MenuItemCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DisplayEventsActivity extends BaseActivity {

    /**
     * Receives the server's reply from createTransaction and confirmTransaction; its getDetail
     * text is what the user sees when either call fails.
     */
    public ParsedResult responseHolder = new ParsedResult();

    public TextView descriptionView, titleView, rankView;

    public ImageView eventImageView;

    public WebView descriptionWebView;

    public Button subscribeButton;

    public ViewPager imagePager;

    /**
     * Set once when the activity is created and passed unchanged to every confirmTransaction call.
     */
    public Date date = new Date();

    /**
     * Shared with the helper runnables, which dismiss it when their request ends. subscribeEvent
     * and updateClientEvent reuse it while it is showing, so a chain of steps keeps one spinner on
     * screen.
     */
    public ProgressDialog processingDialog;

    public String eventName, description;

    /**
     * transactionHolder and the decimal holders are out-parameters of createTransaction. The
     * transaction text and the amount are then used for the payment screen and for
     * confirmTransaction.
     */
    public TextSetting transactionHolder = new TextSetting();

    public DecimalSetting amountHolder = new DecimalSetting(),
            feeHolder = new DecimalSetting(),
            discountHolder = new DecimalSetting(),
            taxHolder = new DecimalSetting(),
            totalHolder = new DecimalSetting();

    /**
     * Server root read from the application in onCreate; every request URL in this file starts
     * with it.
     */
    public String baseUrl;

    /**
     * Determine if the user is already subscribed
     */
    public boolean subscribed = false;

    /**
     * Read from the product_id column and used as the id of the single OrderItem put in products.
     */
    public long productId = -1;

    /**
     * Filled by loadWallets in cursor order. selectedWalletIndex indexes into it and stays -1 when
     * no wallet is flagged as master, which leaves the wallet list with nothing preselected.
     */
    public String[] walletNames;

    public int selectedWalletIndex = -1;

    public String selectedWalletName;

    /**
     * Created anew on each subscribe-button click. When unsubscribing it is never shown, so
     * isChecked reports false.
     */
    public CheckBox notifyCheckBox;

    public boolean notificationsEnabled = false;

    /**
     * Written by background threads and read on the UI thread inside the runnables those threads
     * post afterwards.
     */
    public boolean requestSucceeded;

    /**
     * products holds the event's OrderItem once the row has loaded fully; extraItems is created
     * empty, and both lists go to createTransaction.
     */
    public ArrayList products, extraItems;

    /**
     * Mirrors the is_active column; false hides the subscribe button.
     */
    public boolean active = false;

    /**
     * A value above zero sends a subscription through the payment flow instead of a direct update.
     */
    public double subscriptionFees = 0;

    public int earningPoints = 0;

    /**
     * Semicolon-separated image entries from the attachement column; an empty value gives no pager
     * pages.
     */
    public String attachment = "";

    /**
     * Stays -1 when the intent carries no "Eventsid" extra. It keys the row query, the local
     * update and every server request.
     */
    public long eventId = -1;

    /**
     * Its week of year is appended to the image URLs, so each URL changes once a week.
     */
    public Calendar calendar;

    public String[] imageUrls = new String[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.displayevent_layout);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        this.baseUrl = ((QuadatroApplication)getApplicationContext()).getPrimaryDomain();

        getSupportActionBar().setTitle(R.string.update_events);

        calendar = Calendar.getInstance();

        descriptionView = (TextView) findViewById(R.id.tv_desc);

        descriptionWebView = (WebView) findViewById(R.id.wb_desc);

        rankView = (TextView) findViewById(R.id.tv_rank);

        titleView = (TextView) findViewById(R.id.tv_title);

        eventImageView = (ImageView) findViewById(R.id.img_event);

        subscribeButton = (Button) findViewById(R.id.btn_subsc);

        imagePager = (ViewPager) findViewById(R.id.pager_event);

        eventId = getIntent().getLongExtra("Eventsid", -1);

        products = new ArrayList();

        extraItems = new ArrayList();

        Cursor cursor = getContentResolver().query(VivaEventsContentProvider.contentUri, null,
                BaseColumns._ID + " = " + eventId, null, null);

        descriptionWebView.getSettings().setJavaScriptEnabled(true);

        // If no row comes back, every event field keeps its default, and the button ends up hidden
        // because active stays false.
        if (cursor != null && cursor.moveToFirst()) {

            eventName = cursor.getString(cursor.getColumnIndex("name"));

            titleView.setText(eventName);

            description = cursor.getString(cursor.getColumnIndex("description"));

            descriptionWebView.loadDataWithBaseURL(null, "<html><body>"+description+"</body></html>", "text/html", "utf-8", null);

            attachment = cursor.getString(cursor.getColumnIndex("attachement"));

            // A null flag value throws here. The empty catch stops at that point, so later fields
            // keep their defaults and no OrderItem is added to products.
            try {

                // Determine if the subscribe button should be visible
                active = cursor.getString(cursor.getColumnIndex("is_active")).equals("T");

                // Determine if user is subscribed
                subscribed = cursor.getString(cursor.getColumnIndex("client_subscribed")).equals("T");

                // Determine if user enabled notifications
                notificationsEnabled = cursor.getString(cursor.getColumnIndex("enable_notification")).equals("T");

                // The subscription fee
                subscriptionFees = cursor.getDouble(cursor.getColumnIndex("subscription_fees"));

                // The product id
                productId = cursor.getLong(cursor.getColumnIndex("product_id"));

                // The earning points
                earningPoints = cursor.getInt(cursor.getColumnIndex("earning_points"));

                // The event's fee becomes the price of the only order item sent with a
                // transaction.
                OrderItem item = new OrderItem();

                item.setId(productId);
                item.setPrice(subscriptionFees);
                item.setRating(1.0F);
                item.setCreatedAt(0L);

                products.add(item);

            } catch (Exception ex) {
            }

        }

        // Inactive events hide the button; otherwise its label names the action the next click
        // performs.
        if (!active) {

            subscribeButton.setVisibility(View.GONE);

        } else {

            if (!subscribed) { // Not subscribed

                subscribeButton.setText(R.string.subscribe);

            } else { // Subscribed

                subscribeButton.setText(R.string.unsubscribe);

            }

        }

        // Set the action to the register button
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click builds a new dialog. It is a plain confirmation when the user is
                // already subscribed, and otherwise a layout with the fee, any earning points and
                // the notification checkbox.
                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayEventsActivity.this);

                builder.setTitle(R.string.eventSubscription_title);

                notifyCheckBox = new CheckBox(DisplayEventsActivity.this);

                if (subscribed) { // User is already subscribed

                    builder.setMessage(R.string.event_unsubscribeconfirmation);

                } else {

                    LinearLayout layout = new LinearLayout(DisplayEventsActivity.this);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layout.setLayoutParams(params);
                    // Margins are set on the shared params object, which each child view added
                    // below also uses.
                    params.setMargins(5, 5, 5, 5);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    TextView confirmView = new TextView(DisplayEventsActivity.this), feeView = new TextView(DisplayEventsActivity.this);

                    confirmView.setText(getString(R.string.event_subscribeconfirmation));
                    confirmView.setTextSize(16);
                    confirmView.setLayoutParams(params);
                    layout.addView(confirmView);

                    if (subscriptionFees > 0) {

                        // The fee is printed with String.valueOf plus " $", so 5.0 becomes "5.0
                        // $"; a fee of zero or less shows the free-charge text instead.
                        feeView.setText(getString(R.string.charge_fees, String.valueOf(subscriptionFees) + " $"));

                    } else {

                        feeView.setText(R.string.event_freecharge);

                    }

                    feeView.setTextSize(16);
                    feeView.setLayoutParams(params);
                    layout.addView(feeView);

                    if (earningPoints > 0) {

                        TextView pointsView = new TextView(DisplayEventsActivity.this);

                        pointsView.setText(getString(R.string.event_earningpoints, earningPoints + ""));
                        pointsView.setTextSize(16);
                        pointsView.setLayoutParams(params);
                        layout.addView(pointsView);

                    }

                    notifyCheckBox.setText(R.string.msg_accept_receive_competitions_notifications);
                    // Starts from the stored notification choice, so reopening the dialog shows
                    // the user's previous setting.
                    notifyCheckBox.setChecked(notificationsEnabled);
                    notifyCheckBox.setLayoutParams(params);
                    layout.addView(notifyCheckBox);


                    builder.setView(layout);

                }

                // OK requests the opposite of the current subscription state and passes the
                // checkbox value along.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Subscribe to or unsubscribe from the event
                        DisplayEventsActivity.this.subscribeOrPay(!subscribed, notifyCheckBox.isChecked());

                    }
                });

                builder.setNegativeButton(R.string.cancel, null);

                builder.show();

            }
        });


        // Splits on ';', so "a.jpg,1;b.jpg,2" gives two pager entries. This must happen before the
        // adapter is attached, since getCount reads imageUrls.
        imageUrls = TextUtils.isEmpty(attachment) ? new String[0] : attachment.split("[;]");

        cursor.close();

        // The progress request runs on its own thread and only touches rankView afterwards, on the
        // UI thread.
        loadEventProgress();

        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this);

        imagePager.setAdapter(imagePagerAdapter);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        circlePageIndicator.setViewPager(imagePager);

        // Keeps up to three pages on each side of the current one alive, so their views are not
        // rebuilt when swiping back.
        imagePager.setOffscreenPageLimit(3);

        // Fills walletNames and the master selection before any paid-subscription dialog needs
        // them.
        loadWallets();

    }

    /**
     * Subscribes, asking for a payment wallet when the event has a fee, or unsubscribes
     */
    public void subscribeOrPay(boolean subscribe, boolean notify) {

        if(subscribe) {

            if (subscriptionFees > 0) { // a price is required

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // An account that is not activated only gets an informational dialog; no wallet
                // can be picked.
                if (UserSession.getAccount(this).isActivated()) {

                    builder.setTitle(R.string.wallet_alert_tittle);
                    builder.setIcon(R.drawable.ic_alerts_and_states_warning);
                    // Preselects the master wallet. Picking an entry marks it as default in the
                    // repository and reloads, so selectedWalletName and selectedWalletIndex are
                    // recomputed from the isMaster column.
                    builder.setSingleChoiceItems(walletNames, selectedWalletIndex, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Sets the default payment wallet
                            ChatRepository.getInstance(DisplayEventsActivity.this).setDefaultWallet(walletNames[which]);

                            loadWallets();

                        }

                    });

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // With no master wallet selected, OK does nothing.
                            if(selectedWalletName == null) {

                                return;

                            }

                            // The "Online Payment" entry starts the server transaction and the web
                            // payment. Any other wallet first asks for a local login, whose OK
                            // result (request 110) leads to subscribeEvent.
                            if(selectedWalletName.equals("Online Payment")) { // Use online payment

                                startOnlinePayment();

                            } else {

                                startActivityForResult(new Intent(DisplayEventsActivity.this, LocalLoginActivity.class), 110);

                            }

                        }
                    });

                } else {

                    builder.setTitle(R.string.transaction);

                    builder.setMessage(R.string.activateaccount_message);

                    builder.setNeutralButton(R.string.ok, null);

                }

                builder.setNegativeButton(R.string.cancel, null);

                builder.show();

            } else {

                // Free event, don't request it
                updateClientEvent(subscribe, notify);

            }

        } else { // Unsubscribe event

            // Unsubscribing never involves payment, whatever the fee.
            updateClientEvent(subscribe, notify);

        }

    }

    /**
     * Pays for the event, then updates the subscription on the server
     */
    public void subscribeEvent(final boolean subscribe, final boolean notify) {

        // Reuses a showing dialog so consecutive steps share one spinner; unlike the payment
        // dialogs, this one can be cancelled by the user.
        if(processingDialog==null || !processingDialog.isShowing()) {

            processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, true);

        }

        // SubscriptionRunnable pays on this new thread and ends in SubscriptionDoneRunnable, which
        // calls updateClientEvent on success.
        new Thread(new SubscriptionRunnable(this, subscribe, notify)).start();

    }

    /**
     * Sends the subscription and notification choice of the event to the server
     */
    public void updateClientEvent(final boolean subscribe, final boolean notifications) {

        // Same reuse rule as subscribeEvent; SubscriptionDoneRunnable calls in here while its
        // dialog is still showing.
        if(processingDialog == null || !processingDialog.isShowing()) {

            processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, true);

        }

        // ClientEventRunnable reports back through ClientEventResultRunnable or
        // ClientEventErrorRunnable on the UI thread.
        new Thread(new ClientEventRunnable(this, subscribe, notifications)).start();

    }

    /**
     * Load wallets details
     */
    public void loadWallets() {

        // Columns are read by position: 0 is _ID, 1 is the name and 2 is the isMaster flag.
        Cursor wallets = getContentResolver().query(WalletsContentProvider.contentUri, new String[] {
                BaseColumns._ID, "wallet_name", "isMaster"
        }, null, null, null);

        // Sized by row count, so index i matches the i-th row read below.
        walletNames = new String[wallets.getCount()];

        ArrayList lstWalletNames = new ArrayList();

        for(int i = 0; wallets.moveToNext(); i++) {

            Wallet wallet = new Wallet();

            String walletName = wallets.getString(1), isMaster = wallets.getString(2);

            wallet.walletId = wallets.getLong(0);
            wallet.walletDisplayName = walletName;
            wallet.isMaster = isMaster;

            walletNames[i] = walletName;

            lstWalletNames.add(walletName);

            // If several rows are flagged "T", the last one wins. If none is, the previous
            // selection values are left as they were.
            if(isMaster.equals("T")) {

                selectedWalletName = walletName;

                selectedWalletIndex = i;

            }

        }

        wallets.close();

    }

    /**
     * Start online payment process
     */
    public void startOnlinePayment() {

        // Not cancelable, so the user waits for the transaction call to return.
        processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);

        new Thread(new Runnable() {

            @Override
            public void run() {

                // The boolean result is kept in requestSucceeded. On success the UI step below
                // reads the transaction id and amount from the holders; otherwise it shows the
                // detail in responseHolder.
                requestSucceeded = VivaAppManager.getInstance(DisplayEventsActivity.this)
                        .createTransaction(UserSession.getLogin(DisplayEventsActivity.this), UserSession.getPassword(DisplayEventsActivity.this),
                                1, products, extraItems, 0L,
                                2, new NumericStringValue(), transactionHolder, amountHolder,
                                feeHolder, discountHolder, taxHolder, totalHolder, responseHolder);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        processingDialog.dismiss();

                        if(requestSucceeded) {

                            Intent onlinePaymentIntent = new Intent(DisplayEventsActivity.this, OnlinePaymentActivity.class);

                            onlinePaymentIntent.putExtra("TransactionID", transactionHolder.getText());

                            onlinePaymentIntent.putExtra("Amount", amountHolder.getDecimal());

                            // Request 122 returns to onActivityResult, which then confirms the
                            // payment.
                            startActivityForResult(onlinePaymentIntent, 122);

                        } else {

                            Toast.makeText(DisplayEventsActivity.this, responseHolder.getDetail(), Toast.LENGTH_LONG).show();

                        }

                    }

                });

            }

        }).start();

    }



    /**
     * Loads the user's progress in the event into the rank view
     */
    public void loadEventProgress() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    // A plain GET for this client and event; the reply body is shown verbatim as
                    // the rank text.
                    HttpURLConnection con = (HttpURLConnection) new URL(baseUrl
                            +"/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=VIVA_EVENT_PROGRESS"
                            +"&CLIENT_ID="+UserSession.getClientId(DisplayEventsActivity.this)
                            +"&REQUESTED="+eventId).openConnection();

                    con.setConnectTimeout(20000);
                    con.setReadTimeout(20000);

                    // Non-200 replies and any exception are ignored, leaving rankView as it was.
                    if(con.getResponseCode()==200) {

                        InputStream stream = con.getInputStream();

                        final String response = StreamUtils.readString(stream);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // An empty body also leaves the previous text in place.
                                if (!TextUtils.isEmpty(response)) {

                                    rankView.setText(response);

                                }

                            }
                        });

                    }

                } catch (Exception ex) {
                }

            }

        }).start();

    }

    /**
     * Handles the results of the login and online payment screens
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed screens are ignored, as are request codes other than 110 and 122.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 122:

                    // Request 122 comes from OnlinePaymentActivity and carries the paid
                    // transaction id.
                    confirmPayment(data.getStringExtra("TransactionID"));

                    break;

                case 110:

                    // Request 110 comes from LocalLoginActivity. It repeats the dialog's requested
                    // action using the checkbox from the last dialog opened.
                    subscribeEvent(!subscribed, notifyCheckBox.isChecked());

                    break;

            }

        }

    }

    /**
     * Confirms the paid transaction, then updates the subscription
     */
    public void confirmPayment(final String transactionId) {

        processingDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);

        new Thread(new Runnable() {
            @Override
            public void run() {

                requestSucceeded = false;

                // Makes up to three attempts and stops at the first success. For example, fail
                // then succeed makes two calls and leaves requestSucceeded true.
                for (int i = 0; i < 3; i++) {

                    requestSucceeded = VivaAppManager.getInstance(DisplayEventsActivity.this)
                            .confirmTransaction(UserSession.getLogin(DisplayEventsActivity.this),
                                    UserSession.getPassword(DisplayEventsActivity.this),
                                    1, transactionHolder.getText(), 2, date,
                                    amountHolder, feeHolder, new DecimalSetting(), responseHolder);

                    if (requestSucceeded) {

                        break;

                    }

                }

                // Display message
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        processingDialog.dismiss();

                        // On success, subscribeEvent then runs SubscriptionRunnable, which creates
                        // and confirms its own transaction before the server subscription update.
                        if (requestSucceeded) {

                            // subscribe to event or unsubscribe
                            subscribeEvent(!subscribed, notifyCheckBox.isChecked());

                        } else {

                            // On failure, shows the last attempt's detail from responseHolder.
                            AlertDialog.Builder builder = new AlertDialog.Builder(DisplayEventsActivity.this);

                            builder.setTitle(R.string.failed);

                            builder.setMessage(responseHolder.getDetail());

                            builder.setPositiveButton(R.string.ok, null);

                            builder.show();

                        }

                    }

                });

            }

        }).start();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Item id 1 is the share action handled in onOptionsItemSelected, always shown in the
        // action bar.
        MenuItem shareMenuItem = menu.add(1, 1, 1, R.string.menu_share_email).setIcon(R.drawable.ic_content_email);

        MenuItemCompat.setShowAsAction(shareMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        // Returns true for every item, whether handled or not.
        switch (item.getItemId()) {

            case 1:

                // Shares the event's name and description through an email intent; a toast appears
                // when no email app can take it.
                Intent emailIntent = IntentFactory.createEmailIntentFromUri(DisplayEventsActivity.this, getString(R.string.menu_share_event), eventName, description, null, null, null, null);

                IntentFactory.startActivityOrShowToast(hostContext, emailIntent, getString(R.string.error_no_email_app_found));

                break;

            case android.R.id.home:

                // The Up arrow behaves like the back button.
                onBackPressed();

                break;

        }

        return true;

    }

    @Override
    public void onStart() {

        super.onStart();

    }

    /**
     * Builds one full-size image page per attachment entry, reading imageUrls, baseUrl and eventId
     * from the activity.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        public Context context;

        public ImagePagerAdapter(Context context) {

            this.context = context;

        }

        @Override
        public int getCount() {

            return imageUrls.length;

        }

        /**
         * Pages are the ImageViews themselves, since instantiateItem returns the view it adds.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;

        }

        /**
         * Creates the image page for the attachment at the given position and adds it to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final ImageView imageView = new ImageView(context);

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Only the first comma-separated field is used, as the image name.
            String[] imageDetails = imageUrls[position].split("[,]");

            // The name is appended after the event id. For example, eventId 7, entry "pic.jpg,320"
            // and week 23 end in "&REQUESTED=7/pic.jpg&t=23".
            final String url = baseUrl+"/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=VIVA_EVENT"
                    +"&CLIENT_ID="+ UserSession.getClientId(context)
                    +"&REQUESTED="+eventId
                    +"/"+imageDetails[0]
                    +"&t="+calendar.get(Calendar.WEEK_OF_YEAR);

            // Picasso loads the image asynchronously into the view.
            Picasso.get().load(url).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the image opens the same URL in PhotoDisplayActivity.
                    Intent photoIntent = new Intent(DisplayEventsActivity.this, PhotoDisplayActivity.class);

                    photoIntent.putExtra("PhotoUrl", url);

                    startActivity(photoIntent);

                }
            });

            container.addView(imageView, 0);

            return imageView;

        }

        /**
         * Removes the page's image view from the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((ImageView) object);

        }

    }

}
