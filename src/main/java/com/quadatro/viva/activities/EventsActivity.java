/*
 * Shows one event row, found by the "Eventsid" intent extra: its title, date range, HTML
 * description, a photo pager built from the attachment list, and a rank fetched from the server.
 * The schedule button opens a confirm dialog that toggles the subscription. Unsubscribing and free
 * subscriptions go straight to requestSubscription. A paid subscription first picks a wallet, then
 * takes one of two paths: online payment (startOnlinePayment, then OnlinePaymentActivity, then
 * verifyPayment), or a local login (request 110). Both paths end in subscribeEvent, whose
 * EventSubscribeTask leads on to requestSubscription. Background threads and the helper Runnables
 * read and write this activity's public fields, so those fields are state shared across threads.
 */
package com.quadatro.viva.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.android.widget.CheckableFrameLayout;
import com.quadatro.viva.android.widget.CircleIndicator;
import com.quadatro.viva.database.VivaEventsContentProvider;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.model.Wallet;
import com.quadatro.viva.objects.OrderItem;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import androidx.core.view.ViewCompat;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import androidx.core.view.MenuItemCompat;
import streams.StreamUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

public class EventsActivity extends BaseActivity implements ObservableScrollViewCallbacks {
    public Toolbar toolbar;

    public View imageFrame;
    public View placeholder;
    public ViewPager photoPager;
    public TextView titleView;
    public TextView subtitleView;
    public TextView rankLabelView;
    public TextView rankView;
    public TextView descriptionView;
    public WebView descriptionWebView;

    public LinearLayout headerLayout;
    public CheckableFrameLayout scheduleButton;
    public ImageView scheduleIcon;
    public ObservableScrollView scrollView;
    public CheckBox subscribeCheckBox;
    public String serverUrl;

    public Calendar calendar;
    /**
     * Stays -1 when the intent has no extra; the query then matches no row.
     */
    public long eventId = -1;
    public String eventName;
    public String eventDescription;
    /**
     * Semicolon-separated entries whose first comma-separated part is a photo id; split into
     * attachmentUrls in onCreate.
     */
    public String attachmentsRaw = "";
    public String startTime;
    public String endTime;
    public SimpleDateFormat isoDateFormat;
    public SimpleDateFormat displayDateFormat;

    /**
     * Receives the server's detail message, which every failure path shows to the user.
     */
    public ParsedResult serviceResult = new ParsedResult();
    public Date requestDate = new Date();
    /**
     * These holders are passed to both createEventTransaction and confirmEventTransaction, which
     * is how a transaction reference and amounts travel from one call to the next.
     */
    public TextSetting transactionRef = new TextSetting();
    public DecimalSetting paymentValue = new DecimalSetting();
    public DecimalSetting secondaryValue = new DecimalSetting();
    public DecimalSetting firstValue = new DecimalSetting();
    public DecimalSetting secondValue = new DecimalSetting();
    public DecimalSetting thirdValue = new DecimalSetting();
    /**
     * Holds the single OrderItem built from productId and subscriptionFee; it stays empty if
     * reading the event row fails.
     */
    public ArrayList subscriptionItems;
    public ArrayList secondaryItems;
    /**
     * Written on background threads and read in the UI-thread Runnables they post afterwards.
     */
    public boolean requestSucceeded;
    /**
     * Starts empty, so the pager shows no pages when the event has no attachments.
     */
    public String[] attachmentUrls = new String[0];

    public List wallets;
    public String[] walletNames;
    /**
     * Name of the master wallet among the wallets kept by loadWallets. It selects the payment path
     * in handleSubscription.
     */
    public String masterWalletName;

    public boolean subscribed = false;
    /**
     * The checkbox choice in the open subscribe dialog. It is reset to notificationEnabled each
     * time the dialog opens.
     */
    public boolean notificationChecked;
    public boolean notificationEnabled = false;
    /**
     * These flags come from "T"/"F" text columns; any other value, or a missing row, leaves them
     * false.
     */
    public boolean active = false;

    public long productId = -1;
    public double subscriptionFee = 0;
    public int earningPoints = 0;
    /**
     * -1 means no wallet is preselected in the single-choice dialog.
     */
    public int masterWalletIndex = -1;
    /**
     * Shared by every flow on this screen. subscribeEvent and requestSubscription reuse it while
     * it is showing.
     */
    public ProgressDialog progressDialog;

    /**
     * These static accessors let the helper Runnables in this package reach the activity's state.
     */
    public static ObservableScrollView getScrollView(EventsActivity activity) {
        return activity.scrollView;
    }

    public static ParsedResult getResultHolder(EventsActivity activity) {
        return activity.serviceResult;
    }

    public static ProgressDialog getProgressDialog(EventsActivity activity) {
        return activity.progressDialog;
    }

    public static void applySubscribedState(EventsActivity activity, boolean subscribed) {
        activity.setSubscribedState(subscribed);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.event_layout);

        // Base URL for every server request built on this screen.
        serverUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain();
        this.isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        this.displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        // Must be read before the cursor query below, which filters on it.
        this.eventId = getIntent().getLongExtra("Eventsid", -1);
        this.scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        this.scrollView.setScrollViewCallbacks(this);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        this.placeholder = findViewById(R.id.placeholder);
        this.titleView = (TextView) findViewById(R.id.event_tittle);
        this.subtitleView = (TextView) findViewById(R.id.event_subtittle);
        this.rankView = (TextView) findViewById(R.id.event_rank);
        this.headerLayout = (LinearLayout) findViewById(R.id.event_header);
        this.imageFrame = findViewById(R.id.img_frame);
        this.scheduleIcon = (ImageView) findViewById(R.id.add_schedule_icon);
        this.scheduleButton = (CheckableFrameLayout) findViewById(R.id.add_schedule_button);

        // Reapplies the scroll translations after every layout pass, so the header and button are
        // placed right even before the first scroll.
        this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                onScrollChanged(EventsActivity.this.scrollView.getScrollY(), false, false);
            }
        });
        
        this.photoPager = (ViewPager) findViewById(R.id.pager_event);
        this.calendar = Calendar.getInstance();
        this.descriptionView = (TextView) findViewById(R.id.tv_desc);
        this.descriptionWebView = (WebView) findViewById(R.id.wb_desc);
        this.rankLabelView = (TextView) findViewById(R.id.tv_rank);
        this.subscriptionItems = new ArrayList();
        this.secondaryItems = new ArrayList();
        
        Cursor eventCursor = getContentResolver().query(
                VivaEventsContentProvider.contentUri,
                null,
                "_id = " + eventId,
                null,
                null);
        // Enabled before the description HTML is loaded into the WebView.
        this.descriptionWebView.getSettings().setJavaScriptEnabled(true);
        
        // With no matching row, every field keeps its default, so active stays false and the
        // schedule button is hidden.
        if (eventCursor != null && eventCursor.moveToFirst()) {
            eventName = eventCursor.getString(eventCursor.getColumnIndex("name"));
            titleView.setText(getString(R.string.title_x_event, new Object[]{eventName}));
            eventDescription = eventCursor.getString(eventCursor.getColumnIndex("description"));
            this.descriptionWebView.loadDataWithBaseURL(null, "<html><body>" + this.eventDescription + "</body></html>", "text/html", "utf-8", null);
            attachmentsRaw = eventCursor.getString(eventCursor.getColumnIndex("attachement"));
            startTime = eventCursor.getString(eventCursor.getColumnIndex("start_time"));
            endTime = eventCursor.getString(eventCursor.getColumnIndex("end_time"));
            
            // An exception anywhere in this block leaves the remaining flags at their defaults and
            // adds no order item.
            try {
                active = "T".equals(eventCursor.getString(eventCursor.getColumnIndex("is_active")));
                subscribed = "T".equals(eventCursor.getString(eventCursor.getColumnIndex("client_subscribed")));
                notificationEnabled = "T".equals(eventCursor.getString(eventCursor.getColumnIndex("enable_notification")));
                subscriptionFee = eventCursor.getDouble(eventCursor.getColumnIndex("subscription_fees"));
                productId = eventCursor.getLong(eventCursor.getColumnIndex("product_id"));
                earningPoints = eventCursor.getInt(eventCursor.getColumnIndex("earning_points"));

                // This one item is the whole order sent by both createEventTransaction calls.
                OrderItem orderItem = new OrderItem();
                orderItem.setId(productId);
                orderItem.setPrice(subscriptionFee);
                orderItem.setRating(1.0f);
                orderItem.setCreatedAt(0L);
                subscriptionItems.add(orderItem);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        
        // An inactive event hides the button. Otherwise the icon shows the current subscription
        // state.
        if (!active) {
            scheduleButton.setVisibility(View.GONE);
        } else if (!subscribed) {
            setSubscribedState(false);
        } else {
            setSubscribedState(true);
        }

        // 设置预约按钮点击监听器
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EventsActivity.this);
                builder.setTitle(R.string.eventSubscription_title);
                // Resetting here drops any checkbox change made in an earlier dialog that was
                // cancelled.
                notificationChecked = notificationEnabled;
                if (subscribed) {
                    builder.setMessage(R.string.event_unsubscribeconfirmation);
                } else {
                    View dialogView = getLayoutInflater().inflate(R.layout.event_subscription_layout, null, false);
                    TextView messageText = (TextView) dialogView.findViewById(R.id.tv_message);
                    TextView feesText = (TextView) dialogView.findViewById(R.id.tv_feez);
                    TextView pointsText = (TextView) dialogView.findViewById(R.id.tv_points);
                    // Kept in a field because onActivityResult and verifyPayment read its checked
                    // state after the dialog closes.
                    subscribeCheckBox = (CheckBox) dialogView.findViewById(R.id.cb_subscribe);

                    messageText.setText(getString(R.string.event_subscribeconfirmation));
                    if (subscriptionFee > 0) {
                        // The fee is formatted with String.valueOf, so a fee of 5 appears as
                        // "5.0$".
                        feesText.setText(getString(R.string.charge_fees, String.valueOf(subscriptionFee) + "$"));
                    } else {
                        feesText.setText(R.string.event_freecharge);
                    }
                    
                    subscribeCheckBox.setChecked(notificationEnabled);
                    subscribeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            notificationChecked = isChecked;
                        }
                    });
                    
                    // With zero points, the points view keeps its layout text.
                    if (earningPoints > 0) {
                        pointsText.setText(getString(R.string.event_earningpoints, new Object[]{"" + earningPoints}));
                    }
                    
                    builder.setView(dialogView);
                }
                
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Inverts the current state: a subscribed user unsubscribes, everyone else
                        // subscribes.
                        handleSubscription(!subscribed, notificationChecked);
                    }
                });
                
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });

        // If either time is null or not in the yyyy-MM-dd'T'HH:mm:ss form, parse throws and the
        // subtitle shows blanks in place of dates.
        try {
            // 设置排名显示
            this.rankView.setText(R.string.msg_your_rank_is_etc);
            // 解析活动时间
            Date start = isoDateFormat.parse(this.startTime);
            Date end = isoDateFormat.parse(this.endTime);
            subtitleView.setText(getString(R.string.msg_from_x_to_y, new Object[]{
                    this.displayDateFormat.format(start),
                    this.displayDateFormat.format(end)
            }));
        } catch (Exception e2) {
            subtitleView.setText(getString(R.string.msg_from_x_to_y, new Object[]{" ", " "}));
        }

        // 处理附件数组
        if (!TextUtils.isEmpty(attachmentsRaw)) {
            // For example, "a,x;b,y" becomes {"a,x", "b,y"}, and the pager then requests photo ids
            // "a" and "b".
            this.attachmentUrls = attachmentsRaw.split("[;]");
        }
        eventCursor.close();
        // Starts a background fetch; until it returns, the rank view keeps the text set above.
        loadRank();
        
        // 设置图片轮播
        EventPagerAdapter pagerAdapter = new EventPagerAdapter(this);
        photoPager.setAdapter(pagerAdapter);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(photoPager);
        // Keeps up to three pages on each side of the current one alive.
        photoPager.setOffscreenPageLimit(3);
        // Fills walletNames and masterWalletIndex, which the wallet dialog in handleSubscription
        // needs.
        loadWallets();
    }

    /**
     * Syncs both the checkable button and its icon with the subscription state.
     */
    public final void setSubscribedState(boolean subscribed) {
        if (subscribed) {
            this.scheduleButton.setChecked(true);
            this.scheduleIcon.setImageResource(R.drawable.button_icon_checked);
        } else {
            this.scheduleButton.setChecked(false);
            this.scheduleIcon.setImageResource(R.drawable.subscrib_event);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The header follows the scroll but never sits above the placeholder's top. With the
        // placeholder top at 300, a scrollY of 100 gives 300 and a scrollY of 500 gives 500. The
        // button then sits at the header's bottom edge, raised by half its own height: a 120-pixel
        // header and a 60-pixel button add 90. The image frame moves at half the scroll speed.
        ViewCompat.setTranslationY(this.headerLayout, (float) Math.max(this.placeholder.getTop(), scrollY));
        ViewCompat.setTranslationY(this.scheduleButton, (float) (Math.max(this.placeholder.getTop(), scrollY) + (this.headerLayout.getHeight() - (this.scheduleButton.getHeight() / 2))));
        ViewCompat.setTranslationY(this.imageFrame, scrollY / 2);
    }

    /**
     * Builds one full-size ImageView per attachment entry.
     */
    public class EventPagerAdapter extends PagerAdapter {
        public Context context;

    	public EventPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
        	return attachmentUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
        	// Each page object is the ImageView itself.
        	return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Only the part before the first comma is used as the photo id.
            String photoId = attachmentUrls[position].split("[,]")[0];
            // calendar.get(3) is Calendar.WEEK_OF_YEAR, read from the calendar captured in
            // onCreate. The URL therefore changes between weeks but stays fixed for this activity
            // instance.
            final String photoUrl = serverUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=VIVA_EVENT&CLIENT_ID=" + UserSession.getClientId(this.context) + "&REQUESTED=" + eventId + "/" + photoId + "&t=" + calendar.get(3);
            ImageLoaderHolder.getInstance().load(photoUrl).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping a photo opens it full screen using the same URL.
                    Intent intent = new Intent(EventsActivity.this, PhotoDisplayActivity.class);
                    intent.putExtra("PhotoUrl", photoUrl);
                    EventsActivity.this.startActivity(intent);
                }
            });
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }

    /**
     * Fetches the rank on a new thread. Only a 200 reply with a non-empty body changes the rank
     * text; every other reply and any exception leave it as it was.
     */
    public void loadRank() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String requestUrl = serverUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=VIVA_EVENT_PROGRESS&CLIENT_ID=" + UserSession.getClientId(EventsActivity.this) + "&REQUESTED=" + eventId;
                    HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                    try {
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                    
                    if (connection.getResponseCode() == 200) {
                        // Read before disconnect runs in the finally block; the posted Runnable
                        // only captures the finished string.
                        final String rank = StreamUtils.readString(connection.getInputStream());
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!TextUtils.isEmpty(rank)) {
                                    rankView.setText(getString(R.string.msg_your_rank_is_x, new Object[]{rank}));
                                }
                            }
                        });
                    }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Request 110 comes back from LocalLoginActivity and 122 from OnlinePaymentActivity. Any other
     * code, such as 8194 from the upgrade screen, and any result other than RESULT_OK, does
     * nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    subscribeEvent(!subscribed, subscribeCheckBox.isChecked());
                    break;
                case 122:
                    verifyPayment(data.getStringExtra("TransactionID"));
                    break;
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);

    	// Item id 1 is matched in onOptionsItemSelected. The value 2 is
    	// MenuItem.SHOW_AS_ACTION_ALWAYS.
    	MenuItemCompat.setShowAsAction(menu.add(1, 1, 1, getString(R.string.menu_share_email)).setIcon(R.drawable.email_share), 2);
    	return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        if (itemId != 1) {
            // 16908332 is android.R.id.home, the Up arrow enabled in onCreate.
            if (itemId == 16908332) {
            	onBackPressed();
            }
        } else {
            // Shares the event name and description through an email chooser. If no email app is
            // found, the error text is shown as a toast.
            IntentFactory.startActivityOrShowToast(activity,
                IntentFactory.createEmailChooserIntent(this,
                    getString(R.string.menu_share_event),
                    eventName,
                    eventDescription,
                    null,
                    null,
                    null,
                    null),
                getString(R.string.error_no_email_app_found));
        }
        return true;
    }

    /**
     * Shows a progress dialog that cannot be cancelled and confirms the transaction on a new
     * thread with mode value 2, where EventSubscribeTask passes 1.
     */
    public void verifyPayment(String transactionId) {
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);
        new Thread(new Runnable() {
            public void run() {
                requestSucceeded = false;
                // At most three attempts, stopping at the first success.
                for (int i = 0; i < 3 && !requestSucceeded; i++) {
                    requestSucceeded = VivaAppManager.getInstance(EventsActivity.this).confirmEventTransaction(
                            UserSession.getUserName(EventsActivity.this),
                            UserSession.getUserToken(EventsActivity.this),
                            1,
                            transactionRef.getValue(),
                            2,
                            requestDate,
                            paymentValue,
                            secondaryValue,
                            new DecimalSetting(),
                            serviceResult);
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The dialog is dismissed before subscribeEvent, so subscribeEvent shows a
                        // fresh, cancellable one.
                        progressDialog.dismiss();
                        if (requestSucceeded) {
                            subscribeEvent(!subscribed, subscribeCheckBox.isChecked());
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EventsActivity.this);
                            builder.setTitle(R.string.failed);
                            builder.setMessage(serviceResult.getDetail());
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Creates the transaction with mode value 2 on a new thread. On success, OnlinePaymentActivity
     * receives the transaction text and amount, and its result returns as request 122.
     */
    public void startOnlinePayment() {
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, false);
        new Thread(new Runnable() {
            public void run() {
                requestSucceeded = VivaAppManager.getInstance(EventsActivity.this).createEventTransaction(
                        UserSession.getUserName(EventsActivity.this),
                        UserSession.getUserToken(EventsActivity.this),
                        1,
                        subscriptionItems,
                        secondaryItems,
                        0L,
                        2,
                        new NumericStringValue(),
                        transactionRef,
                        paymentValue,
                        secondaryValue,
                        firstValue,
                        secondValue,
                        thirdValue,
                        serviceResult);
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        if (requestSucceeded) {
                            Intent intent = new Intent(EventsActivity.this, OnlinePaymentActivity.class);
                            intent.putExtra("TransactionID", transactionRef.getText());
                            intent.putExtra("Amount", paymentValue.getDecimal());
                            startActivityForResult(intent, 122);
                        } else {
                            Toast.makeText(EventsActivity.this, serviceResult.getDetail(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds the wallet list from the content provider. Wallets whose excludedModules contains
     * "2" are left out, and the master wallet's position is recorded among the wallets kept.
     * Example: rows A (excluded "2"), B (master) and C give walletNames {B, C} and
     * masterWalletIndex 0.
     */
    public void loadWallets() {
        Cursor cursor = getContentResolver().query(
            WalletsContentProvider.contentUri,
            new String[]{"_id", "wallet_name", "isMaster", "behaviourId", "Currency", "excludedModules"},
            null,
            null,
            null);
        // Sized for every row, then trimmed to the wallets actually kept.
        this.walletNames = new String[cursor.getCount()];
        this.wallets = new ArrayList();
        
        int index = 0;
        while (cursor.moveToNext()) {
            Wallet wallet = new Wallet();
            String name = cursor.getString(1);
            String isMaster = cursor.getString(2);
            wallet.walletId = cursor.getLong(0);
            wallet.walletDisplayName = name;
            wallet.isMaster = isMaster;
            wallet.behaviourId = cursor.getInt(3);
            wallet.currency = cursor.getString(4);
            wallet.excludedModules = cursor.getString(5);
            
            if (!wallet.excludedModules.contains("2")) {
                if (isMaster.equals("T")) {
                    masterWalletName = name;
                    masterWalletIndex = index;
                }
                // index always equals the list size here, so this appends.
                wallets.add(index, wallet);
                walletNames[index] = name;
                index++;
            }
        }
        this.walletNames = Arrays.copyOf(this.walletNames, index);
        cursor.close();
    }

    /**
     * Unsubscribing and zero-fee subscriptions skip payment entirely. A paid subscription needs an
     * activated account, then a wallet choice.
     */
    public void handleSubscription(boolean subscribe, boolean notify) {
        if (!subscribe) {
            requestSubscription(subscribe, notify);
        } else if (subscriptionFee > 0.0d) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            if (UserSession.getProfile(this).isAccountActivated()) {
                builder.setTitle(R.string.wallet_alert_tittle);
                builder.setIcon(R.drawable.ic_alerts_and_states_warning);
                builder.setSingleChoiceItems(walletNames, masterWalletIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the choice as the default wallet, then reloads so
                        // masterWalletName reflects the stored rows before OK is pressed.
                        ChatRepository.getInstance(EventsActivity.this).setDefaultWallet(walletNames[which]);
                        loadWallets();
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The wallet named "Online Payment" goes through the card flow. Any other
                        // wallet asks for a local login first, which leads on to subscribeEvent
                        // through request 110.
                        if ("Online Payment".equals(masterWalletName)) {
                            startOnlinePayment();
                        } else {
                            startActivityForResult(new Intent(EventsActivity.this, LocalLoginActivity.class), 110);
                        }
                    }
                });
            } else {
                builder.setTitle(R.string.transaction);
                builder.setMessage(R.string.activateaccount_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(EventsActivity.this, UpgradeAccountActivity.class);
                        // onActivityResult takes no action on request 8194.
                        startActivityForResult(intent, 8194);
                    }
                });
            }
            
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            requestSubscription(subscribe, notify);
        }
    }

    /**
     * Creates and confirms the transaction through EventSubscribeTask. SubscribeResultTask then
     * calls requestSubscription, which keeps this dialog because it is still showing.
     */
    public void subscribeEvent(boolean subscribe, boolean notify) {
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, true);
        }
        new Thread(new EventSubscribeTask(this, subscribe, notify)).start();
    }

    /**
     * Required by ObservableScrollViewCallbacks; this screen only reacts to onScrollChanged.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState gesture) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Last step of every subscribe and unsubscribe path. The server call runs in
     * EventSubscriptionRequest, and the dialog shown here is closed by its response or error task.
     */
    public void requestSubscription(boolean subscribe, boolean notify) {
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = ProgressDialog.show(this, null, getString(R.string.processing), true, true);
        }
        new Thread(new EventSubscriptionRequest(this, subscribe, notify)).start();
    }
}
