/*
 * Runs the messenger's main screen: a drawer activity that shows chat, group, invitation,
 * recent-call, privacy, partner and about fragments in R.id.content, and starts separate
 * activities for the other side-menu entries. menuIds drives the side menu: SideMenuAdapter draws
 * one row per id, with badge counts read from content providers, and
 * handleGroupClick/handleChildClick turn taps into fragment swaps or activity starts, while
 * selectedMenuId records which fragment entry is showing. A bound ManageCallService posts call
 * status to callHandler, and handleMessage passes it to paired runnables that show and hide a
 * return-to-call bar. onCreate wires the views and starts background work, onStart registers a
 * local broadcast receiver and binds the call service, onStop undoes both, and onResume adds the
 * chats fragment whenever the back stack is empty. Static fields carry one-shot setup flags and
 * video-compression message ids that outlive a single instance.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ActivityManager;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import app.media.CircleTransformation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.ActionCallback;
import app.base.BaseActivity;


import com.quadatro.viva.vcall.CallTabsFragment;

import com.quadatro.carpooling.activities.ActivityMainPage;
import com.quadatro.viva.R;
import com.quadatro.viva.ShortcutHelper2;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.FlashNewsNewActivity;
import com.quadatro.viva.activities.InitializingProgressActivity;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.activities.ProfileActivity;
import com.quadatro.viva.activities.PromptDialogActivity;
import com.quadatro.viva.activities.SupportActivity;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.activities.balbale.BalbaleMainActivity;
import com.quadatro.viva.activities.services.BaseServiceActivity;
import com.quadatro.viva.activities.services.EGovernmentActivity;
import com.quadatro.viva.activities.services.MainWalletsActivity;
import com.quadatro.viva.activities.services.NGOCampaignListActivity;
import com.quadatro.viva.activities.services.ZalbeTiaSupportListActivity;
import com.quadatro.viva.activities.services.TransactionsTabActivity;
import com.quadatro.viva.activities.services.TransferSolutionMyOffersActivity;
import com.quadatro.viva.activities.services.catalog.PartnerPreviewListActivity;
import com.quadatro.viva.activities.services.catalog.PartnersCategoriesActivity;
import com.quadatro.viva.activities.services.catalog.ProductPreviewListActivity;
import com.quadatro.viva.activities.services.elections.ElectionsMainActivity;
import com.quadatro.viva.activities.services.elections.ElectionsSyncHelper;
import com.quadatro.viva.activities.services.eservices.EServicesActivity;
import com.quadatro.viva.activities.services.zalbetia.ZalbeTiaActivateCommunityActivity;
import com.quadatro.viva.activities.services.zalbetia.ZalbeTiaServicesActivity;
import com.quadatro.viva.activities.walletactivation.ActivityNewWallet;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.fragments.messenger.GroupInvitationsFragment;
import com.quadatro.viva.fragments.messenger.InvitationTabsFragment;
import com.quadatro.viva.fragments.messenger.InvitationsTabsFragment;
import com.quadatro.viva.fragments.messenger.MessengerGroupsFragment;
import com.quadatro.viva.fragments.messenger.MessengerTabsFragment;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.ImageUtils;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.globaltools.LockScreenPermission;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.PreferencesHelper;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.welvovex.activities.WelvoVexActivationActivity;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.Tracking;
import com.quadatro.viva.preferences.PreferencesActivity;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.services.TrackingService;
import com.quadatro.viva.vcall.CallActivity;
import com.quadatro.viva.vcall.CallRecords;
import com.quadatro.viva.vcall.CallUtils;
import com.quadatro.viva.vcall.ManageCallService;
import com.quadatro.viva.database.RecentCallsContentProvider;
import com.telsano.merchant.activities.LoginActivity;



import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;


import app.media.DualImageLoader;
import retrofit2.Call;

import app.merchant.ApiEndpoints;

import app.privacy.PrivacySettingsFragment;

import setup.SetupHelper;

import app.contacts.AddContactTask;

import app.catalog.PartnersFragment;
import app.catalog.WebFragment;
import app.catalog.WebViewFragment;

public class MessengerMainActivity
        extends BaseActivity
        implements Handler.Callback, View.OnClickListener {
    public static volatile Future transcodeFuture;
    /**
     * Shown once as a snackbar by the next onStart, then set back to null so it is not shown a
     * second time.
     */
    public static String pendingStatusMessage;
    public static String contactImageTag = "Contact_Img_Tag";
    public static String chatImageTag = "Chat_Img_Tag";
    /**
     * Saved to and restored from the instance bundle under "currentCompressVideoMessageId", so the
     * value comes back after the activity is recreated.
     */
    public static volatile long convertingMessageId;
    /**
     * Also saved under "bgCompressVideoMessageId". clearMediaCache keeps this message's cached
     * file, and resets outgoing status-10 rows only while this id is 0.
     */
    public static volatile long processingMessageId;
    public static LinkedHashMap pendingConversions = new LinkedHashMap<>();
    public static Handler conversionHandler = new Handler(Looper.getMainLooper());
    public static volatile boolean conversionScheduled;
    public static final Transformation avatarTransformation = new CircleTransformation();
    public static volatile boolean hasLoadedData = false;
    /**
     * The four flags are consumed by runStartupTasks. Because they are static, each step runs at
     * most once per process and not once per activity instance; a later instance sees them already
     * cleared.
     */
    public static volatile boolean needsInitialSetup = true;
    public static volatile boolean needsMediaSetup = true;
    public static volatile boolean needsBluetoothPermission = true;
    public static volatile boolean needsBackgroundLocationAsk = true;
    // Menu entries that are section titles rather than clickable items
    public static final int[] GROUP_IDS = {R.id.services, R.id.social};
    /**
     * Its click goes to onClick, which opens the profile screen and closes the drawer.
     */
    public FrameLayout profileView;
    public Context appContext;
    /** The application, which keeps the setup and permission-check flags of this launch. */
    public QuadatroApplication settings;
    public ArrayList filteredMenuItems;
    /**
     * Created in onCreate and added in onResume. It also receives activity results and permission
     * results for request codes 2050, 2051 and 1025, and local broadcasts while the chats entry is
     * selected.
     */
    public Fragment chatsFragment;
    public Fragment groupChatsFragment;
    public Fragment groupInvitationsFragment;
    public Fragment contactInvitationsFragment;
    public Fragment forwardInvitationsFragment;
    public Fragment privacyFragment;
    public Fragment aboutFragment;
    public Fragment partnersFragment;
    /**
     * When non-null, it receives results for request code 1234 before any other routing is tried
     * in onActivityResult.
     */
    public Fragment pendingResultFragment;
    public Fragment recentCallsFragment;
    public SideMenuAdapter sideMenuAdapter;
    public LayoutInflater inflater;
    public ImageView partnerImageView;
    public ImageButton themeModeButton;
    /**
     * Holds the last request that was built, so a later result can retry it (codes 10, 11, 1001)
     * or send the user to app settings when the request was permanently denied.
     */
    public AppPermissions.PermissionRequest pendingPermissionRequest;
    public String baseUrl;
    /**
     * Base URL of the user's own profile image. Callers add "&t=" plus the stored image version,
     * so a new version gives a new URL and bypasses any cached copy.
     */
    public String contactImageUrl;
    /**
     * Set by onServiceConnected. Only read while callServiceBound is true.
     */
    public ManageCallService callService;
    public LinearLayout returnToCallLayout;
    public TextView callStatusText;
    public DrawerLayout drawerLayout;
    public ActionBarDelegate actionBarHelper;
    public ActionBarDrawerToggle drawerToggle;
    public RelativeLayout startDrawer;
    public LinearLayout eventsLayout;
    public ExpandableListView sideMenuList;
    /**
     * pinCodeEdit and messageEdit are assigned when the invite-by-PIN dialog is built and read by
     * that dialog's Send button. Each new dialog replaces them.
     */
    public EditText pinCodeEdit;
    public EditText messageEdit;
    public long myClientId;
    /**
     * The arguments bundle given to the about fragment when that fragment is first created.
     */
    public Bundle pendingArguments;
    public ArrayList tempList;
    /**
     * Created in onCreate and released in onDestroy. Null if MediaPlayer.create fails, which is
     * why onDestroy checks it.
     */
    public MediaPlayer notificationPlayer;
    public Animation blinkAnimation;
    public Toolbar toolbar;
    public ErrorHolder scheduler = new ErrorHolder();
    public IntCounter sessionState = new IntCounter();
    public ValueHolder cacheHelper = new ValueHolder();
    /**
     * The group ids the side menu shows, in order. Adapter positions index straight into this
     * array, so any change to it needs notifyDataSetChanged.
     */
    public Integer[] menuIds;
    /**
     * A clone of the initial menuIds, so rebuildMenuItems can start again from the full list after
     * rebuildMenu has replaced menuIds with a filtered array.
     */
    public final Integer[] allMenuIds;
    /**
     * Set to true by requestLocationPermission. It is passed as the "getLocationPermission" extra
     * when NeighboursListActivity starts, and cleared right after.
     */
    public boolean wantsLocationPermission;
    /**
     * True only between onServiceConnected and an unbind or disconnect. hasActiveCall and the bar
     * runnables rely on it before they touch callService.
     */
    public boolean callServiceBound;
    /**
     * True as soon as bindService has accepted the request, even before the connection arrives.
     * bindCallService uses it to avoid a second binding, and unbindCallService uses it to decide
     * whether there is anything to unbind.
     */
    private boolean callServiceBinding;
    /**
     * Given to the call service as uiHandler. Its messages are handled by this activity's
     * handleMessage.
     */
    public Handler callHandler;
    /**
     * Set while a show of the call bar is queued, so repeated delayed requests do not stack up.
     * showCallBarRunnable clears it when it runs.
     */
    public boolean refreshScheduled;
    public Bitmap contactBitmap;
    /**
     * The pending representative load started by the elections entry. It is cancelled before a new
     * one is started.
     */
    public Call electionListener;
    /**
     * Only a "tabIndex" carried in the launch intent goes in here. It is set to null when empty,
     * so the chats fragment is then created with no arguments.
     */
    public Bundle fragmentArgs;
    /**
     * The menu id whose fragment is showing. Entries compare against it so a second tap on the
     * current entry does not reload it. It stays 0 until onResume or a menu tap sets it.
     */
    public int selectedMenuId;
    public ServiceConnection callConnection;
    public Runnable hideCallBarRunnable;
    public Runnable showCallBarRunnable;
    public BroadcastReceiver messageReceiver;

    public MessengerMainActivity() {
        int[] groupIds = GROUP_IDS;
        // The same array is assigned to menuIds and cloned into allMenuIds. Later filtering of
        // menuIds therefore never changes the full list.
        allMenuIds = (menuIds = new Integer[]{groupIds[0], R.id.live_account,
                R.id.e_services, R.id.e_goverment,
                R.id.e_commerce, R.id.restaurants,
                R.id.side_merchant, R.id.side_support, groupIds[1],
                R.id.side_flashnews, R.id.side_invitations,
                R.id.side_nearby}).clone();
        wantsLocationPermission = false;
        callServiceBound = false;
        // Handler(Callback) uses the looper of the thread that runs the constructor. For an
        // activity that is the main thread, so handleMessage runs on the UI thread.
        callHandler = new Handler(this);
        refreshScheduled = false;
        contactBitmap = null;
        electionListener = null;
        fragmentArgs = new Bundle();
        selectedMenuId = 0;
        // Binding callbacks. On connect it hands the service this screen's handler and sets the
        // return-to-call bar from the service's current call state.
        callConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast only works when the service returns its LocalBinder, which is the case
                // when it runs in this process.
                ManageCallService.LocalBinder localBinder = (ManageCallService.LocalBinder) binder;
                callService = localBinder.getService();
                if (callService != null) {
                    callServiceBound = true;
                    callService.initMediaIfNeeded();
                    // From here on the service can post status (what 6) and hide (what 99)
                    // messages to handleMessage.
                    callService.uiHandler = callHandler;
                    // With no live call the bar is hidden. With a live call it gets the service's
                    // current status text and is shown at once (delay 0).
                    if (!hasActiveCall()) {
                        returnToCallLayout.setVisibility(View.GONE);
                    } else {
                        callStatusText.setText(ManageCallService.statusText);
                        scheduleCallBarUpdate(0);
                        // The pending hide check is removed before a new one is posted, so only
                        // one polling chain runs. The first check comes after 250 ms.
                        handler.removeCallbacks(hideCallBarRunnable);
                        handler.postDelayed(hideCallBarRunnable, 250L);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // callServiceBinding stays true, because the binding itself is still held. A later
                // onStart therefore does not bind a second time, and onStop still unbinds.
                callServiceBound = false;
            }
        };
        // Polls while the bar is visible and hides it once the call is over. It stops polling as
        // soon as the bar is not visible, and bar-showing code must post it again.
        hideCallBarRunnable = new Runnable() {
            @Override
            public void run() {
                if (returnToCallLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                // When bound it checks the service's own hang-up, end and stopping flags. When not
                // bound it falls back to the static connection state.
                if (!(callServiceBound ? hasActiveCall() : hasUsableCallService())) {
                    returnToCallLayout.setVisibility(View.GONE);
                    return;
                }
                // Re-posts itself every 2 s. For example, a call that ends 5 s after the bar
                // appears is hidden on the check at about 6 s.
                handler.postDelayed(this, 2000L);
            }
        };
        // Shows the bar only when a call is still live and the activity is not finishing. It
        // always clears refreshScheduled, so the next scheduleCallBarUpdate may queue another
        // show.
        showCallBarRunnable = new Runnable() {
            @Override
            public void run() {
                // When this activity is on top, the bound service's flags decide. Otherwise only
                // the static connection state is checked.
                if ((AppUtils.getTopActivityClassName().equals(MessengerMainActivity.class.getName())
                        ? hasActiveCall()
                        : hasUsableCallService())
                        && !isFinishing()) {
                    returnToCallLayout.setVisibility(View.VISIBLE);
                }
                // refreshScheduled is cleared even when the bar stays hidden, so a skipped show
                // never blocks later ones.
                refreshScheduled = false;
            }
        };
        // Registered in onStart for the app's broadcast action and removed in onStop. It updates
        // parts of this screen for some message types, then forwards every intent to the visible
        // chat list.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents with no extras, or with a missing or negative "message_type", skip the
                // per-type handling but are still forwarded below.
                if (intent.getExtras() != null && intent.getExtras().getInt("message_type", -1) > -1) {
                    int messageType = intent.getExtras().getInt("message_type", -1);
                    if (messageType != 2 && messageType != 16 && messageType != 20 && messageType != 25) {
                        // Type 35 reloads the partner icon. The image view is shown on success and
                        // hidden on error, the same rule onCreate uses.
                        if (messageType == 35) {
                            if (UserSession.getInstance(appContext).getPartnerId() > 0L
                                    && !TextUtils.isEmpty(UserSession.getInstance(appContext).getPartnerIconUrl())) {
                                Picasso.get().load(UserSession.getInstance(appContext).getPartnerIconUrl())
                                        .into(partnerImageView, new Callback() {
                                            @Override
                                            public void onError(Exception e) {
                                                partnerImageView.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onSuccess() {
                                                partnerImageView.setVisibility(View.VISIBLE);
                                            }
                                        });
                            }
                        } else if (messageType != 38) {
                            // Type 44 redraws the options menu only when the session reports new
                            // winks; onPrepareOptionsMenu then picks the red icon.
                            if (messageType == 44) {
                                if (UserSession.getInstance(MessengerMainActivity.this).hasNewWinks()) {
                                    supportInvalidateOptionsMenu();
                                }
                            } else if (messageType == 48) {
                                if (!NotificationHelper.isLocationEnabled(appContext)) {
                                    showGpsDisabledDialog();
                                }
                            } else if (messageType == 5 || messageType == 6 || messageType == 7 || messageType == 8) {
                                intent.getExtras().getString("account_name");
                                intent.getExtras().getString("message");
                            }
                        } else {
                            intent.getExtras().getString("account_name");
                            intent.getExtras().getString("message");
                        }
                    } else {
                        intent.getExtras().getString("account_name");
                        intent.getExtras().getString("message");
                    }
                }
                // Only the chats and group-chats fragments get the broadcast, and only while they
                // are the selected entry. Both must implement ActionCallback, or the cast throws.
                if (selectedMenuId == R.id.side_chats) {
                    if (chatsFragment != null) {
                        ((ActionCallback) chatsFragment).onIntent(intent);
                    }
                } else if (selectedMenuId == R.id.side_group_chats && groupChatsFragment != null) {
                    ((ActionCallback) groupChatsFragment).onIntent(intent);
                }
                // Refreshing the adapter queries the badge counts again, so unread numbers follow
                // incoming messages.
                sideMenuAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Skipped while a binding is already held, even before the service connects, so repeated
     * onStart calls don't stack bindings.
     * BIND_AUTO_CREATE starts the service if needed.
     */
    private void bindCallService() {
        // If bindService returns false, callServiceBinding stays false, so the next onStart tries
        // again.
        if (callConnection != null && !callServiceBinding) {
            callServiceBinding = bindService(new Intent(appContext, ManageCallService.class), callConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Returns a new record on every call. The e-commerce and restaurants entries send it as the
     * "Country" extra, and restaurants also sends the same id, 117, as "countryID".
     */
    public static AddressCountry createLebanonCountry() {
        AddressCountry country = new AddressCountry();
        country.Code = "LB";
        country.EnvironmentKey = "VIVA";
        country.HasCasas = false;
        country.HasDistricts = false;
        country.HasPostCode = false;
        country.HasTowns = false;
        country.ISOCode2 = "LB";
        country.Id = 117L;
        country.MallId = 15L;
        country.MallKey = "YR-608";
        country.Name = "Lebanon";
        return country;
    }

    /**
     * Reads only static service state, so it works before or without a binding.
     */
    private boolean hasUsableCallService() {
        return ManageCallService.connectionState != ManageCallService.ConnectionState.UNAVAILABLE
                && ManageCallService.connectionState != ManageCallService.ConnectionState.DISCONNECTED;
    }

    /**
     * Returns false whenever the service is not bound, so callers never read callService while it
     * may still be null.
     */
    private boolean hasActiveCall() {
        if (callServiceBound) {
            ManageCallService service = callService;
            if (!service.isHangingUp && !service.isEnded && !service.isStopping) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returning true marks the long click as handled, so a long press on the toolbar's navigation
     * button does nothing further.
     */
    public static boolean consumeLongClick(View view) {
        return true;
    }

    /**
     * Called through handler.post from loadToolbarIcon, so the request starts after the current UI
     * pass.
     */
    public static void loadContactImage(String url, Target target) {
        Picasso.get().load(url).into(target);
    }

    private void onPermissionsGranted() {}

    /**
     * The request uses code 10. The share-screenshot menu item treats true as "not allowed yet"
     * and waits; onRequestPermissionsResult shares the screenshot once code 10 is granted.
     */
    private boolean requestStoragePermission() {
        return PermissionsActivity.ensurePermissions(this,
                pendingPermissionRequest = AppPermissions.buildStorageRequest(this, R.string.permission_storage_need_access, 10));
    }

    /**
     * Queues a show of the call bar after delayMs, or runs it at once for a delay of 0 or less. It
     * does nothing while the bar is already visible.
     */
    private void scheduleCallBarUpdate(int delayMs) {
        // A positive delay is ignored while a show is already queued; a zero delay still goes
        // through. For example, two status messages 100 ms apart each ask for 500 ms, and only the
        // first queues a show, while onServiceConnected's call with 0 replaces any queued show.
        if (returnToCallLayout.getVisibility() != View.VISIBLE && (!refreshScheduled || delayMs <= 0)) {
            refreshScheduled = true;
            handler.removeCallbacks(showCallBarRunnable);
            if (delayMs > 0) {
                handler.postDelayed(showCallBarRunnable, delayMs);
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                showCallBarRunnable.run();
            } else {
                handler.post(showCallBarRunnable);
            }
        }
    }

    /**
     * Undoes bindCallService. Both flags are reset, so hasActiveCall returns false until the next
     * onStart binds again.
     */
    private void unbindCallService() {
        ServiceConnection connection = this.callConnection;
        if (connection == null) {
            return;
        }
        if (callServiceBinding) {
            // The handler is detached only if the service still holds this screen's handler, so a
            // handler installed by another screen is left alone.
            if (callService != null && callService.uiHandler == callHandler) {
                callService.uiHandler = null;
            }
            unbindService(connection);
            callServiceBinding = false;
            callServiceBound = false;
        }
    }

    /**
     * May be called from any thread; the work always runs on the UI thread.
     */
    private void showCallStatus(String status) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // While unbound, the bar is only hidden when the static state shows no usable
                // service; otherwise it is left as it is.
                if (!callServiceBound) {
                    if (!hasUsableCallService()) {
                        returnToCallLayout.setVisibility(View.GONE);
                    }
                    return;
                }
                // A bound service with no live call hides the bar at once and ignores the status
                // text.
                if (!hasActiveCall()) {
                    returnToCallLayout.setVisibility(View.GONE);
                    return;
                }
                // Shows the new status, queues the bar to appear after 500 ms, and restarts hide
                // polling with its first check after 2 s.
                callStatusText.setText(status);
                scheduleCallBarUpdate(500);
                handler.removeCallbacks(hideCallBarRunnable);
                handler.postDelayed(hideCallBarRunnable, 2000L);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            runOnUiThread(runnable);
        }
    }

    /**
     * Adds the chats screen's current tab so a restart can reopen it; onCreate copies "tabIndex"
     * from the intent into fragmentArgs. A null bundle is replaced with a new one.
     */
    public final Bundle addTabIndexToBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof MessengerTabsFragment) {
            int tabIndex = ((MessengerTabsFragment) fragment).getStartTabIndex();
            // Tab 0 is not stored, because a missing key already opens the first tab. For example,
            // tab 2 gives "tabIndex" = 2, and tab 0 leaves the bundle unchanged.
            if (tabIndex > 0) {
                bundle.putInt("tabIndex", tabIndex);
            }
        }
        return bundle;
    }

    /**
     * Shows at most one dialog at a time and at most one every 5 minutes. The throttle state is
     * kept in static fields of BackgroundMessengerService, so it is shared with that service.
     */
    public void showGpsDisabledDialog() {
        if (BackgroundMessengerService.gpsDialogShowing) {
            return;
        }
        long now = new Date().getTime();
        long lastShown = BackgroundMessengerService.lastGpsDialogTime;
        // A last-shown time of 0 means never shown. For example, last shown at t, a call at t+3
        // min returns here, and a call at t+6 min shows the dialog.
        if (lastShown > 0L && now < lastShown + TimeUnit.MINUTES.toMillis(5L)) {
            return;
        }
        // The time and the showing flag are set before the dialog is built, so a second call
        // arriving meanwhile returns early.
        BackgroundMessengerService.lastGpsDialogTime = now;
        BackgroundMessengerService.gpsDialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the two buttons close it. Both close paths reach onDismiss,
        // which clears the showing flag.
        builder.setMessage(R.string.msg_gps_seems_disabled_tracking_not_work_till_enable_it).setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        BackgroundMessengerService.gpsDialogShowing = false;
                    }
                });
        builder.create().show();
    }

    /**
     * Replaces menuIds with a new array that has no side_flashnews entry. The adapter sees the
     * change only after notifyDataSetChanged, so callers pass notify or refresh it themselves.
     */
    public void rebuildMenu(boolean notify) {
        UserSession.getInstance(appContext).getPartnerId();
        (filteredMenuItems = new ArrayList<>(Arrays.asList(menuIds))).remove(Integer.valueOf(R.id.side_flashnews));
        ArrayList list = filteredMenuItems;
        menuIds = (Integer[]) list.toArray(new Integer[list.size()]);
        if (notify) {
            sideMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The delegate that handleGroupClick, handleChildClick and onBackPressed give titles to, and
     * that the drawer open and close callbacks refresh and deactivate.
     */
    public final ActionBarDelegate createActionBarHelper() {
        return new DefaultActionBarDelegate();
    }

    /**
     * Called when the launch intent has "isPopUp". If the current task holds only this screen or
     * PromptDialogActivity, it shows PromptDialogActivity with "Data". Otherwise it starts this
     * activity again in a new, cleared task with the same extras and finishes.
     */
    public final void relaunchAsPopup() {
        String data = getIntent().getStringExtra("Data");
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) getSystemService("activity"))
                .getRunningTasks(10);
        // The first entry is the most recent task. After the restart below, the new instance finds
        // a one-activity task, so its own relaunchAsPopup takes this branch and shows the prompt.
        if (runningTasks.get(0).numActivities == 1 && (runningTasks.get(0).topActivity.getClassName()
                .equals(getClass().getName())
                || runningTasks.get(0).topActivity.getClassName().equals(PromptDialogActivity.class.getName()))) {
            Intent intent = new Intent(appContext, PromptDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("Data", data);
            startActivity(intent);
            return;
        }
        // NEW_TASK with CLEAR_TASK empties the task, so the relaunched instance is its only
        // activity.
        Intent intent = new Intent(appContext, MessengerMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isPopUp", true);
        intent.putExtra("Data", data);
        startActivity(intent);
        finish();
    }

    /**
     * Loops over GROUP_IDS; any other id gives false.
     */
    public final boolean isGroupMenuId(int menuId) {
        for (int groupId : GROUP_IDS) {
            if (groupId == menuId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posted 1.5 s after onCreate. When the activity is already finishing, every flag stays set,
     * so the next instance does the work instead.
     */
    public final void runStartupTasks() {
        if (isFinishing()) {
            return;
        }
        if (needsBluetoothPermission) {
            if (AppUtils.isBluetoothPermissionRequired()) {
                requestBluetoothPermissions();
            }
            needsBluetoothPermission = false;
        }
        // Each flag is cleared even when its step did nothing, so every check runs only once per
        // process.
        if (needsInitialSetup) {
            AppUtils.runInitialSetup(appContext);
            needsInitialSetup = false;
        }
        if (needsMediaSetup) {
            LockScreenPermission.promptLockScreenPermission(appContext);
            needsMediaSetup = false;
        }
        // Asks for background location at most three times across launches, using a counter in
        // preferences, and only while location sharing is on. For example, a stored count of 2
        // prompts and stores 3; later launches skip.
        if (needsBackgroundLocationAsk) {
            String askCountKey = "MainPageCountAskForPermission_" + "BackgroundLocation";
            PreferencesHelper preferencesHelper = new PreferencesHelper(appContext);
            int askCount = preferencesHelper.getPreferences().getInt(askCountKey, 0);
            // The counter is raised before the prompt, so the attempt is counted whatever the user
            // answers.
            if (askCount < 3 && AppUtils.isLocationSharingEnabled(appContext, true)) {
                preferencesHelper.getEditor().putInt(askCountKey, askCount + 1).apply();
                AppUtils.promptBackgroundLocationPermission(appContext, true);
            }
            needsBackgroundLocationAsk = false;
        }
    }

    /**
     * Runs on a new thread because it makes several content-provider calls. It resets media rows
     * left mid-transfer and deletes cached video files; any exception is printed and stops the
     * remaining steps.
     */
    public void clearMediaCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Rows in status 4 are moved to 3 only when no upload task is registered
                    // (direction 0); downloads (direction 1) get the same reset below, only when
                    // no download task is registered.
                    HashMap activeUploads = FileUploadTask.activeTasks;
                    if (activeUploads == null || activeUploads.size() == 0) {
                        Uri uri = ChatsContentProvider.CONTENT_URI;
                        ContentValues values = new ContentValues();
                        values.put("media_status", Integer.valueOf(3));
                        String[] args = {String.valueOf(4), String.valueOf(0)};
                        getContentResolver().update(uri, values, "media_status = ? AND direction = ?", args);
                    }
                    HashMap runningDownloads = FileDownloadTask.runningTasks;
                    if (runningDownloads == null || runningDownloads.size() == 0) {
                        Uri uri = ChatsContentProvider.CONTENT_URI;
                        ContentValues values = new ContentValues();
                        values.put("media_status", Integer.valueOf(3));
                        String[] args = {String.valueOf(4), String.valueOf(1)};
                        getContentResolver().update(uri, values, "media_status = ? AND direction = ?", args);
                    }
                    // Finds outgoing type-16 rows in status 10 or 3 that have a stored location,
                    // skipping processingMessageId. It deletes their files at the path the app
                    // manager builds from the message.
                    Uri uri = ChatsContentProvider.CONTENT_URI;
                    String[] projection = {"message"};
                    String selection = "message_type = ? AND media_status IN (?, ?) AND "
                            + "direction = ? AND message_location IS NOT NULL AND "
                            + "Length(message_location) > 0 AND "
                            + "_id != ?";
                    String[] selectionArgs = {String.valueOf(16), String.valueOf(10), String.valueOf(3), String.valueOf(0),
                            String.valueOf(processingMessageId)};
                    Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                String message = cursor.getString(0);
                                String path = VivaAppManager.getInstance(MessengerMainActivity.this)
                                        .getMediaFilePath(message, 16);
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    // Status-10 rows are reset only when nothing is being processed. This runs
                    // after the delete pass, so those rows had their files removed first.
                    if (processingMessageId == 0L) {
                        Uri mediaUri = ChatsContentProvider.CONTENT_URI;
                        ContentValues values = new ContentValues();
                        values.put("media_status", Integer.valueOf(3));
                        String[] args = {String.valueOf(10), String.valueOf(0)};
                        getContentResolver().update(mediaUri, values, "media_status = ? AND direction = ?", args);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on a new thread. It looks for a tracking entry that is sending (status 2) with a
     * non-empty token, and stops at the first one found.
     */
    public final void checkTrackingAndGps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The do-while skips entries with no token object, another status, or an empty
                    // token, and returns when the iterator runs out; in that case nothing else
                    // happens.
                    Iterator iterator = UserSession.getInstance(appContext).getTrackings().entrySet().iterator();
                    Map.Entry entry;
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }
                        entry = (Map.Entry) iterator.next();
                    } while (((Tracking) entry.getValue()).SendTrackingToken == null
                            || ((Tracking) entry.getValue()).SendTrackingStatus != 2
                            || TextUtils.isEmpty(((Tracking) entry.getValue()).SendTrackingToken.Token));
                    // Posted to the UI thread because it may show a dialog and starts
                    // TrackingService. It runs once even if several entries qualify.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!NotificationHelper.isLocationEnabled(appContext)) {
                                showGpsDisabledDialog();
                            }
                            TrackingService.startServiceCompat(appContext);
                        }
                    });
                } catch (Exception e) {}
            }
        }).start();
    }

    /**
     * Handles taps on sub-items of the three expandable groups. It always closes the drawer and
     * returns true.
     */
    public final boolean handleChildClick(View view, int groupPosition, int childPosition, long id) {
        // Invitation sub-items 0, 1 and 2 each create their fragment on first use and reuse it
        // after that. A tap on the sub-item already shown leaves the fragment as it is.
        if (menuIds[groupPosition].intValue() == R.id.side_invitations) {
            Fragment fragment;
            if (childPosition == 0) {
                if (selectedMenuId != R.id.side_group_invitations) {
                    if (groupInvitationsFragment == null) {
                        groupInvitationsFragment = Fragment.instantiate(this, GroupInvitationsFragment.class.getName());
                    }
                    fragment = groupInvitationsFragment;
                    selectedMenuId = R.id.side_group_invitations;
                } else {
                    fragment = null;
                }
            } else if (childPosition == 1) {
                if (selectedMenuId != R.id.side_contact_invitations) {
                    if (contactInvitationsFragment == null) {
                        contactInvitationsFragment = Fragment.instantiate(this, InvitationTabsFragment.class.getName());
                    }
                    fragment = contactInvitationsFragment;
                    selectedMenuId = R.id.side_contact_invitations;
                } else {
                    fragment = null;
                }
            } else if (childPosition == 2 && selectedMenuId != R.id.side_forward_invitations) {
                if (forwardInvitationsFragment == null) {
                    forwardInvitationsFragment = Fragment.instantiate(this, InvitationsTabsFragment.class.getName());
                }
                fragment = forwardInvitationsFragment;
                selectedMenuId = R.id.side_forward_invitations;
            } else {
                fragment = null;
            }
            // Replaces the content with the fragment, tagged by its class name, and adds the
            // change to the back stack, so Back returns to the previous fragment.
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content, fragment, fragment.getClass().getName())
                        .addToBackStack(null).commit();
                // Runs the transaction now, so the fragment is in place before the title is
                // copied.
                fragmentManager.executePendingTransactions();
                // The action-bar title comes from the tapped row's text1 view, so it matches the
                // label shown in the menu.
                TextView titleView = (TextView) view.findViewById(android.R.id.text1);
                if (titleView != null) {
                    actionBarHelper.setTitle(titleView.getText());
                }
            }
        } else if (menuIds[groupPosition].intValue() == R.id.side_add_contact) {
            // Add-contact sub-items: 0 opens the system insert-contact screen with empty fields, 1
            // asks for a PIN and message, and 2 starts a barcode scan.
            if (childPosition == 0) {
                startActivity(IntentFactory.createInsertContactIntent("", "", ""));
            } else if (childPosition == 1) {
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.invitation_header);
                    // pinCodeEdit and messageEdit point into this dialog's view. The Send button
                    // trims both values and passes them to AddContactTask.
                    View dialogView = getLayoutInflater().inflate(R.layout.send_pincode_invitation, null, true);
                    builder.setView(dialogView);
                    pinCodeEdit = (EditText) dialogView.findViewById(R.id.tv_pinCode);
                    messageEdit = (EditText) dialogView.findViewById(R.id.tv_message);
                    builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new AddContactTask(appContext,
                                    pinCodeEdit.getText().toString().trim(),
                                    messageEdit.getText().toString().trim())
                                    .execute(new String[0]);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
            } else if (childPosition == 2) {
                // The scan result returns with request code 8193.
                new com.google.zxing.integration.android.IntentIntegrator(this).setRequestCode(8193).setPrompt(getString(R.string.scan_contact_message)).initiateScan();
            }
        } else if (menuIds[groupPosition].intValue() == R.id.side_viva_assistant) {
            Intent intent = new Intent(this, BroadcastActivity.class);
            if (childPosition == 1) {
                intent.putExtra("ProgramedChat", true);
            }
            intent.putExtra("Broadcast", true);
            startActivity(intent);
        }
        // Reached for every sub-item, including a second tap on the entry already shown.
        drawerLayout.closeDrawer(startDrawer);
        return true;
    }

    public void refreshSideMenu() {
        BaseExpandableListAdapter adapter = sideMenuAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a tap on a side-menu row. Fragment entries create their fragment on first use and
     * set selectedMenuId; other entries start an activity or show a dialog. The return value tells
     * the list whether the tap was consumed.
     */
    public final boolean handleGroupClick(View view, int groupPosition, long id) {
        // The account type is used only by the merchant entry.
        int accountType = UserSession.getInstance(appContext).getAccountType();
        int menuId = menuIds[groupPosition];
        // Sub-menu parents only expand; they don't close the drawer
        boolean handled = true;
        Fragment fragment;
        switch (menuId) {
            case R.id.catalog:
                startActivity(new Intent(appContext, PartnersCategoriesActivity.class));
                fragment = null;
                break;
            // The e-commerce and restaurants entries open fixed listings: a new country record,
            // environment key "VIVA", no category filter (-1) and an empty keyword, with
            // highlighted category 4 and 2.
            case R.id.e_commerce: {
                Intent intent = new Intent(appContext, ProductPreviewListActivity.class);
                intent.putExtra("Country", createLebanonCountry());
                intent.putExtra("EnvironmentKey", "VIVA");
                intent.putExtra("categoryType", -1);
                intent.putExtra("HighlightedCategoryType", 4);
                intent.putExtra("keyword", "");
                startActivity(intent);
                fragment = null;
                break;
            }
            case R.id.e_goverment:
                if (selectedMenuId != R.id.e_goverment) {
                    startActivity(new Intent(appContext, EGovernmentActivity.class));
                }
                fragment = null;
                break;
            case R.id.e_mall:
                if (selectedMenuId != R.id.e_mall) {
                    startActivity(new Intent(appContext, BaseServiceActivity.class));
                }
                fragment = null;
                break;
            case R.id.e_services:
                startActivity(new Intent(appContext, EServicesActivity.class));
                fragment = null;
                break;
            case R.id.four_you:
                startActivity(new Intent(appContext, NGOCampaignListActivity.class));
                fragment = null;
                break;
            case R.id.live_account:
                startActivity(new Intent(appContext, WelvoVexActivationActivity.class));
                fragment = null;
                break;
            case R.id.recents_call:
                if (selectedMenuId != R.id.recents_call) {
                    if (recentCallsFragment == null) {
                        recentCallsFragment = Fragment.instantiate(this, CallTabsFragment.class.getName());
                    }
                    fragment = recentCallsFragment;
                    selectedMenuId = R.id.recents_call;
                    break;
                }
                fragment = null;
                break;
            case R.id.restaurants: {
                Intent intent = new Intent(appContext, PartnerPreviewListActivity.class);
                intent.putExtra("Country", createLebanonCountry());
                intent.putExtra("countryID", 117);
                intent.putExtra("EnvironmentKey", "VIVA");
                intent.putExtra("regionID", -1);
                intent.putExtra("categoryType", -1);
                intent.putExtra("HighlightedCategoryType", 2);
                intent.putExtra("keyword", "");
                startActivity(intent);
                fragment = null;
                break;
            }
            case R.id.zalbetia_activate_community:
                startActivity(new Intent(appContext, ZalbeTiaActivateCommunityActivity.class));
                fragment = null;
                break;
            case R.id.zalbetia_services:
                startActivity(new Intent(appContext, ZalbeTiaServicesActivity.class));
                fragment = null;
                break;
            // The about fragment is a web view. Its arguments are set only on first creation and
            // carry true under a key taken from a string resource.
            case R.id.side_about:
                if (selectedMenuId != R.id.side_about) {
                    if (aboutFragment == null) {
                        aboutFragment = Fragment.instantiate(this, WebViewFragment.class.getName());
                        (pendingArguments = new Bundle()).putBoolean(getString(R.string.about), true);
                        aboutFragment.setArguments(pendingArguments);
                    }
                    fragment = aboutFragment;
                    selectedMenuId = R.id.side_about;
                    break;
                }
                fragment = null;
                break;
            case R.id.side_add_contact:
            case R.id.side_viva_assistant:
                fragment = null;
                handled = false;
                break;
            // Car pooling gets the account id, first and last name and mobile number from the
            // session as extras.
            case R.id.side_car_pooling: {
                Intent intent = new Intent(appContext, ActivityMainPage.class);
                intent.putExtra("accountId", UserSession.getAccountId(appContext));
                intent.putExtra("firstName", UserSession.getFirstName(appContext));
                intent.putExtra("lastName", UserSession.getLastName(appContext));
                intent.putExtra("mobileNumber", UserSession.getMobileNumber(appContext));
                startActivity(intent);
                fragment = null;
                break;
            }
            case R.id.side_chats:
                if (selectedMenuId != R.id.side_chats) {
                    if (chatsFragment == null) {
                        chatsFragment = Fragment.instantiate(this, MessengerTabsFragment.class.getName());
                    }
                    fragment = chatsFragment;
                    selectedMenuId = R.id.side_chats;
                    break;
                }
                fragment = null;
                break;
            // Opens an email chooser with a fixed recipient and subject. When no app can handle
            // it, a toast with the error string is shown instead.
            case R.id.side_contact_us: {
                Context context = appContext;
                IntentFactory.startActivityOrShowToast(context,
                        IntentFactory.createEmailChooserIntent(context, getString(R.string.email_header_send_using),
                                getString(R.string.email_subject_viva_contact_us), "",
                                new String[]{"support@mail.example"}, null, null, null),
                        getString(R.string.error_no_email_app_found));
                fragment = null;
                break;
            }
            // Opens elections only when the representative's type id is 2. A cached representative
            // is checked at once; otherwise it is loaded first.
            case R.id.side_elections: {
                Runnable openElections = new Runnable() {
                    @Override
                    public void run() {
                        if (UserSession.getInstance(appContext).getRepresentative()
                                .getRepresentativeTypeId() == 2) {
                            startActivity(new Intent(appContext, ElectionsMainActivity.class));
                        }
                    }
                };
                // With no cached representative, the earlier pending load is cancelled, and a new
                // load runs the same check when it returns a non-null result. Errors show an alert
                // dialog.
                if (UserSession.getInstance(appContext).getRepresentative() != null) {
                    openElections.run();
                    fragment = null;
                    break;
                }
                ElectionsSyncHelper.cancelCall(electionListener, false);
                electionListener = ElectionsSyncHelper.loadRepresentative(appContext, true, new ElectionsSyncHelper.ResultCallback2() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result != null) {
                            openElections.run();
                        }
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        AppUtils.showAlertDialog(appContext, null, errorMessage, null);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        AppUtils.showAlertDialog(appContext, null, getString(R.string.msg_error_occurred), null);
                    }
                });
                fragment = null;
                break;
            }
            case R.id.side_flashnews:
                if (selectedMenuId != R.id.side_flashnews) {
                    UserSession.getInstance(this).getPartnerId();
                    startActivity(new Intent(appContext, FlashNewsNewActivity.class));
                }
                fragment = null;
                break;
            case R.id.side_group_chats:
                if (selectedMenuId != R.id.side_group_chats) {
                    if (groupChatsFragment == null) {
                        groupChatsFragment = Fragment.instantiate(this, MessengerGroupsFragment.class.getName());
                    }
                    fragment = groupChatsFragment;
                    selectedMenuId = R.id.side_group_chats;
                    break;
                }
                fragment = null;
                break;
            case R.id.side_invitations:
                startActivity(new Intent(appContext, InvitationListActivity.class));
                fragment = null;
                break;
            // Builds a share chooser from the apps that take plain-text SEND. Targets whose label
            // contains either of two fixed words are left out, and the chosen app gets the
            // invitation text directly.
            case R.id.side_invite: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", "hello world");
                // The flag asks for the resolved intent filter on each result.
                List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
                List shareTargets = new ArrayList<>();
                for (ResolveInfo info : resolveInfos) {
                    ShareTarget target = new ShareTarget();
                    target.resolveInfo = info;
                    CharSequence label = info.loadLabel(getPackageManager());
                    String labelText = label.toString();
                    // Lowercasing with Locale.US keeps the word match the same whatever the device
                    // language.
                    Locale locale = Locale.US;
                    if (!labelText.toLowerCase(locale).contains("facebook")
                            && !label.toString().toLowerCase(locale).contains("viva")) {
                        shareTargets.add(target);
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.side_invite);
                // Positions in the dialog match indexes in shareTargets, because the adapter is
                // built on that same filtered list.
                builder.setAdapter(new ShareTargetAdapter(this, shareTargets), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityInfo activityInfo = ((ShareTarget) shareTargets.get(which)).resolveInfo.activityInfo;
                        ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName,
                                activityInfo.name);
                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("text/plain");
                        // The share screen opens as a new task, reset if that task already exists.
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        Context context = MessengerMainActivity.this;
                        shareIntent.putExtra("android.intent.extra.TEXT",
                                context.getString(R.string.msg_inform_about_viva,
                                        context.getString(R.string.msg_use_link_x,
                                                System.getProperty("line.separator") + "\r\n  http://m.app.example ")));
                        shareIntent.setComponent(componentName);
                        startActivity(shareIntent);
                    }
                });
                // The dialog is shown only while the activity is not finishing.
                if (!isFinishing()) {
                    builder.show();
                }
                fragment = null;
                break;
            }
            // Account type 0 selects the default account in the endpoints before the login screen
            // opens.
            case R.id.side_merchant:
                ApiEndpoints.setDefaultAccount(accountType == 0);
                startActivity(new Intent(appContext, LoginActivity.class));
                fragment = null;
                break;
            // When the location permission is already held, the neighbours screen opens here.
            // Otherwise onRequestPermissionsResult opens it on grant (code 11).
            // requestLocationPermission sets wantsLocationPermission first, so the extra is true
            // in both paths.
            case R.id.side_nearby:
                if (selectedMenuId != R.id.side_nearby && !requestLocationPermission()) {
                    startActivity(new Intent(appContext, NeighboursListActivity.class)
                            .putExtra("getLocationPermission", wantsLocationPermission));
                    wantsLocationPermission = false;
                }
                fragment = null;
                break;
            case R.id.side_partners:
                if (selectedMenuId != R.id.side_partners) {
                    if (partnersFragment == null) {
                        partnersFragment = Fragment.instantiate(this, PartnersFragment.class.getName());
                    }
                    fragment = partnersFragment;
                    selectedMenuId = R.id.side_partners;
                    break;
                }
                fragment = null;
                break;
            case R.id.side_privacy:
                if (selectedMenuId != R.id.side_privacy) {
                    if (privacyFragment == null) {
                        privacyFragment = Fragment.instantiate(this, PrivacySettingsFragment.class.getName());
                    }
                    fragment = privacyFragment;
                    selectedMenuId = R.id.side_privacy;
                    break;
                }
                fragment = null;
                break;
            case R.id.side_zalbetia:
                startActivity(new Intent(appContext, ZalbeTiaSupportListActivity.class));
                fragment = null;
                break;
            // Settings opens with request code 10201. When it returns without data,
            // onActivityResult restarts this activity on the same tab.
            case R.id.side_settings:
                startActivityForResult(new Intent(appContext, PreferencesActivity.class)
                        .putExtra(PreferencesActivity.class.getName(), true), 10201);
                fragment = null;
                break;
            case R.id.side_support:
                if (selectedMenuId != R.id.side_support) {
                    startActivity(new Intent(appContext, SupportActivity.class));
                }
                fragment = null;
                break;
            case R.id.side_transactions:
                startActivity(new Intent(appContext, TransactionsTabActivity.class));
                fragment = null;
                break;
            case R.id.side_transfer_solution:
                startActivity(new Intent(appContext, TransferSolutionMyOffersActivity.class));
                fragment = null;
                break;
            // Without an activated wallet, the activation screen opens for result 8194; on
            // RESULT_OK, onActivityResult opens the wallets screen.
            case R.id.side_vivapay_partners:
                if (!UserSession.getInstance(appContext).isWalletActivated()) {
                    startActivityForResult(new Intent(appContext, ActivityNewWallet.class), 8194);
                    fragment = null;
                    break;
                }
                if (selectedMenuId != R.id.side_vivapay_partners) {
                    startActivity(new Intent(appContext, MainWalletsActivity.class));
                }
                fragment = null;
                break;
            default:
                fragment = null;
                break;
        }
        // Only the fragment entries reach this swap. The title comes from the tapped row, and the
        // options menu is rebuilt for the new content.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content, fragment, fragment.getClass().getName())
                    .addToBackStack(null).commit();
            fragmentManager.executePendingTransactions();
            TextView titleView = (TextView) view.findViewById(android.R.id.text1);
            if (titleView != null) {
                actionBarHelper.setTitle(titleView.getText());
            }
            supportInvalidateOptionsMenu();
        }
        // Entries that only expand (handled false) leave the drawer open.
        if (handled) {
            drawerLayout.closeDrawer(startDrawer);
        }
        return handled;
    }

    public final void loadDeepLink(String groupId, String signature) {}

    /**
     * Reloads the user's image into the drawer header and the toolbar icon. Does nothing once the
     * activity is finishing.
     */
    public final void refreshProfileImage() {
        if (isFinishing()) {
            return;
        }
        // The stored version is the cache key. For example, version "100" loads "...&t=100", and
        // after a version change to "200" the new URL skips the old cached image.
        String imageUrl = contactImageUrl + "&t=" + UserSession.getInstance(getApplicationContext()).getProfileImageVersion();
        ImageView contactImageView = (ImageView) findViewById(R.id.my_contact_image);
        Picasso.get().load(imageUrl).placeholder(R.drawable.contact).error(R.drawable.contact).into(contactImageView);
        loadToolbarIcon(imageUrl);
    }

    public void refreshMenuCounts() {
        refreshMenuCountsAsync(false);
    }

    /**
     * Runs on the UI thread, inline if already there. With skipMenuRebuild false, menuIds is
     * rebuilt from allMenuIds; badge counts are always refreshed.
     */
    public void refreshMenuCountsAsync(boolean skipMenuRebuild) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long partnerId = UserSession.getInstance(appContext).getPartnerId();
                new StringBuilder().append("partnerId: ").append(partnerId);
                // rebuildMenuItems(false) does not notify the adapter itself; the notify below
                // covers it.
                if (!skipMenuRebuild) {
                    rebuildMenuItems(false);
                }
                if (sideMenuAdapter != null) {
                    sideMenuAdapter.notifyDataSetChanged();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            runOnUiThread(runnable);
        }
    }

    /**
     * Shows the icon of the mode a tap switches to: the light-mode icon while dark mode is on.
     */
    public final void toggleThemeIcon() {
        themeModeButton.setImageResource(AppUtils.isDarkMode(appContext) ? R.drawable.ic_light_mode
                : R.drawable.ic_dark_mode);
    }

    /**
     * Collects only the nearby-device permissions still missing and returns false when none are.
     * The request uses code 12, which onRequestPermissionsResult accepts without further action.
     */
    public final boolean requestBluetoothPermissions() {
        ArrayList list = new ArrayList<>();
        if (!AppPermissions.canConnectBluetooth(appContext)) {
            list.add("android.permission.BLUETOOTH_CONNECT");
        }
        if (!AppPermissions.canUseNearbyWifi(appContext)) {
            list.add("android.permission.NEARBY_WIFI_DEVICES");
        }
        if (list.isEmpty()) {
            return false;
        }
        // The request is kept in pendingPermissionRequest and shown with the rationale string
        // before the system prompt.
        AppPermissions.PermissionRequest request = pendingPermissionRequest = AppPermissions.buildRequest(this,
                (String[]) list.toArray(new String[0]),
                R.string.permission_bluetooth_need_access_on_make_call_with_bluetooth, 12);
        return AppPermissions.requestWithRationale(activity, request);
    }

    /**
     * Uses request code 11, so a grant is handled by the neighbours case in
     * onRequestPermissionsResult. wantsLocationPermission is set before the check, whatever the
     * outcome.
     */
    public final boolean requestLocationPermission() {
        AppPermissions.PermissionRequest request = pendingPermissionRequest = AppPermissions.buildLocationRequest(this,
                R.string.permission_location_access_on_finding_neighbors_request, 11);
        wantsLocationPermission = true;
        return PermissionsActivity.ensurePermissions(this, request);
    }

    /**
     * Resets menuIds from allMenuIds and then filters it. The copy through an ArrayList keeps
     * allMenuIds from being shared with menuIds.
     */
    public void rebuildMenuItems(boolean notify) {
        menuIds = new ArrayList<>(Arrays.asList(allMenuIds)).toArray(new Integer[0]);
        rebuildMenu(false);
        if (notify) {
            BaseExpandableListAdapter adapter = sideMenuAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Restarts this screen without a transition. The bundle's keys (such as "tabIndex" or
     * "withOpenDrawer") become intent extras that onCreate reads.
     */
    public final void restartActivity(Bundle bundle) {
        Intent intent = new Intent(this, MessengerMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Null or empty bundles add no extras.
        if (bundle != null && !bundle.isEmpty()) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Called right after startActivity, so neither the enter nor the exit animation plays.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Sets the toolbar navigation icon to a 28 dp round image from url. The default contact
     * drawable fills in while it loads or if it fails, and reloads are retried a limited number of
     * times.
     */
    public final void loadToolbarIcon(String url) {
        int iconSize = AppUtils.dpToPx(this, 28.0F);
        // Builds the round default icon once per call. If the contact drawable is not a
        // BitmapDrawable, the cast throws, icon stays null, and setNavigationIcon(null) leaves no
        // icon.
        class FallbackIcon {
            public Drawable icon;

            public FallbackIcon() {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.contact, null);
                try {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    icon = ImageUtils.createCircleDrawable(appContext, bitmap, iconSize);
                } catch (Exception e) {}
            }

            public Drawable getIcon() {
                return icon;
            }
        }
        FallbackIcon fallbackIcon = new FallbackIcon();
        // loaded becomes true on the first success or failure and then stops any scheduled reload.
        // retryCount caps the extra loads at two.
        Target target = new Target() {
            public boolean loaded = false;
            public int retryCount = 0;
            public final int maxRetries;
            public final long retryDelayMs;

            {
                maxRetries = 2;
                retryDelayMs = 1000L;
            }

            // Converts the bitmap into a round drawable of the same 28 dp size as the default
            // icon.
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                loaded = true;
                BitmapDrawable drawable = ImageUtils.createCircleDrawable(appContext, bitmap, iconSize);
                toolbar.setNavigationIcon(drawable);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                loaded = true;
                toolbar.setNavigationIcon(fallbackIcon.getIcon());
            }

            // Picasso calls this before each load that is not served straight from memory. The
            // default icon is set each time.
            @Override
            public void onPrepareLoad(Drawable placeholder) {
                toolbar.setNavigationIcon(fallbackIcon.getIcon());
                // While nothing has loaded, it schedules a reload 1 s later, at most twice. First
                // prepare gives retry 1, second gives retry 2, and a third prepare schedules
                // nothing.
                if (!loaded) {
                    int retries = this.retryCount;
                    if (retries < 2) {
                        retries++;
                        this.retryCount = retries;
                        handler.postDelayed(() -> reload(url), 1000L);
                    }
                }
            }

            // Loads into this same target again, unless a result has already arrived.
            public final void reload(String imageUrl) {
                if (!loaded) {
                    Picasso.get().load(imageUrl).into(this);
                }
            }
        };
        // The default icon is set before any network work, so the toolbar never shows an empty
        // slot while loading.
        toolbar.setNavigationIcon(fallbackIcon.getIcon());
        // The button may not be found, so the long-click handler is only attached when it is.
        View navigationButton = AppUtils.findNavigationButton(toolbar);
        if (navigationButton != null) {
            navigationButton.setOnLongClickListener(v -> consumeLongClick(v));
        }
        // The request is posted rather than started inline; it uses the target built above.
        handler.post(() -> loadContactImage(url, target));
    }

    /**
     * Switches between light and dark. For example, in dark mode it stores LIGHT, flips the button
     * icon, and restarts with "withOpenDrawer" true plus the current tab, so the user returns to
     * the open drawer on the same tab.
     */
    public final void applyTheme() {
        // The new mode is the opposite of the current one.
        AppUtils.ThemeMode themeMode = AppUtils.isDarkMode(appContext) ? AppUtils.ThemeMode.LIGHT : AppUtils.ThemeMode.DARK;
        AppUtils.setThemeMode(appContext, themeMode);
        toggleThemeIcon();
        Bundle bundle = new Bundle();
        bundle.putBoolean("withOpenDrawer", true);
        // Adds "tabIndex" only when the chats screen is on a tab past 0.
        addTabIndexToBundle(bundle);
        restartActivity(bundle);
    }

    /**
     * Message 6 carries the call status text in obj and shows the bar. Message 99 hides it and
     * gives the service this screen's handler again. Other codes are ignored; every message counts
     * as handled.
     */
    @Override
    public boolean handleMessage(Message message) {
        int what = message.what;
        if (what != 6) {
            // Re-assigning uiHandler on 99 lets this screen receive status again after another
            // screen took the handler.
            if (what == 99) {
                returnToCallLayout.setVisibility(View.GONE);
                if (callServiceBound) {
                    callService.uiHandler = callHandler;
                }
            }
        } else {
            showCallStatus((String) message.obj);
        }
        return true;
    }

    /**
     * Results are routed in a fixed order: settings, then the 1234 fragment, then the chats
     * fragment's codes, then super and the permission retries below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings returning without data restarts the activity on the same tab. A result that
        // carries data goes on down the chain.
        if (requestCode == 10201 && data == null) {
            restartActivity(createTabBundle());
            return;
        }
        // If no fragment is waiting for 1234, the result continues to the checks below.
        if (requestCode == 1234) {
            Fragment fragment = pendingResultFragment;
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        // Codes 2050, 2051, 1025 and 1010 go to the chats fragment and do not reach super.
        Fragment fragment = chatsFragment;
        if (fragment != null && (requestCode == 2050 || requestCode == 2051 || requestCode == 1025)) {
            fragment.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 1010 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Wallet activation (8194) opens the wallets screen on RESULT_OK. A failure to start it is
        // caught, so the screen stays as it is.
        super.onActivityResult(requestCode, resultCode, data);
        // 10, 11 and 1001 retry the pending permission request only on RESULT_OK (-1), and only
        // when the permissions screen was not in settings mode.
        if (requestCode != 10 && requestCode != 11) {
            if (requestCode != 1001) {
                if (requestCode == 8194 && resultCode == RESULT_OK) {
                    try {
                        startActivity(new Intent(appContext, MainWalletsActivity.class));
                    } catch (Exception e) {
                        new StringBuilder().append("").append(e.getMessage());
                    }
                }
            } else if (resultCode == RESULT_OK && !PermissionsActivity.isSettingsMode(data)) {
                AppPermissions.requestPermissionsDirectly(this, pendingPermissionRequest);
            }
        } else if (resultCode == RESULT_OK && !PermissionsActivity.isSettingsMode(data)) {
            AppPermissions.requestPermissionsDirectly(this, pendingPermissionRequest);
        }
        getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Back is handled step by step: close the drawer, go back inside a web fragment, return to the
     * chat tabs, reset them to tab 0, and only then leave.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(startDrawer)) {
            drawerLayout.closeDrawer(startDrawer);
            return;
        }
        // The fragment in R.id.content decides what Back does; with no fragment, the back-stack
        // check below decides.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null) {
            if (fragment instanceof WebViewFragment) {
                if (((WebViewFragment) fragment).goBackInWebView()) {
                    return;
                }
            } else if (fragment instanceof WebFragment && ((WebFragment) fragment).handleBackPress()) {
                return;
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Any other fragment is replaced by a new chats-tabs instance pushed onto the back
            // stack, and selectedMenuId and both title paths are reset to chats.
            if (!(fragment instanceof MessengerTabsFragment)) {
                Fragment tabsFragment = Fragment.instantiate(this, MessengerTabsFragment.class.getName());
                String tag = tabsFragment.getClass().getName();
                fragmentManager.beginTransaction().replace(R.id.content, tabsFragment, tag).addToBackStack(null).commit();
                fragmentManager.executePendingTransactions();
                selectedMenuId = R.id.side_chats;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.side_chats);
                }
                actionBarHelper.setTitle(getString(R.string.side_chats));
                return;
            }
            // Chats on a later tab go back to tab 0 first, so one more Back is needed to leave.
            MessengerTabsFragment messengerTabsFragment = (MessengerTabsFragment) fragment;
            if (messengerTabsFragment.getStartTabIndex() > 0) {
                messengerTabsFragment.setCurrentTab(0, Boolean.FALSE);
                return;
            }
        }
        // On chats at tab 0, or when only the root chats entry from onResume remains, the task
        // moves to the background instead of popping.
        if (fragment instanceof MessengerTabsFragment || getSupportFragmentManager().getBackStackEntryCount() == 1) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the settings button, the support button and the profile header. Settings uses
     * request code 10201 like the menu entry, and support is skipped while it is the selected
     * entry.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids other than these three are ignored.
        if (id != R.id.imgBtnSettings) {
            if (id != R.id.imgBtnSupport) {
                if (id == R.id.profile_view) {
                    if (selectedMenuId != R.id.profile_view) {
                        startActivity(new Intent(this, ProfileActivity.class));
                    }
                    drawerLayout.closeDrawer(startDrawer);
                }
            } else if (selectedMenuId != R.id.side_support) {
                startActivity(new Intent(appContext, SupportActivity.class));
                drawerLayout.closeDrawer(startDrawer);
            }
        } else {
            startActivityForResult(new Intent(appContext, PreferencesActivity.class)
                    .putExtra(PreferencesActivity.class.getName(), true), 10201);
            drawerLayout.closeDrawer(startDrawer);
        }
    }

    /**
     * Passes the new configuration on to the drawer toggle; any exception it throws is swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            drawerToggle.onConfigurationChanged(configuration);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Sets up the screen in order: toolbar, deferred startup tasks, the passcode early exit,
     * intent handling, views and listeners, the side menu, images, account checks, and data
     * refreshes.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.main_messenger_layout);
        // appContext is this activity, not the application, so dialogs and startActivity calls
        // made with it use the activity.
        appContext = this;
        settings = (QuadatroApplication) getApplication();
        (toolbar = (Toolbar) findViewById(R.id.tool_bar))
                .setTitleTextAppearance(appContext, R.style.Toolbar_TitleText);
        setSupportActionBar(toolbar);
        // Notification permission is requested with code 109, which onRequestPermissionsResult
        // passes to super.
        if (!AppPermissions.canPostNotifications(appContext)) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 109);
        }
        // Startup tasks are delayed 1.5 s so the first frame is not held up by permission prompts.
        handler.postDelayed(() -> runStartupTasks(), 1500L);
        // In passcode mode the action bar is hidden and nothing else is set up. onStart and
        // onResume exit early the same way, so no view field is used.
        if (((QuadatroApplication) appContext.getApplicationContext()).isPasscodeSupported()) {
            getSupportActionBar().hide();
            return;
        }
        Uri data = getIntent().getData();
        // A query value that is missing or fails to decrypt skips the link.
        if (data != null && "https".equals(data.getScheme()) && "app.example".equals(data.getHost())) {
            String groupId = data.getQueryParameter("gi");
            String signature = data.getQueryParameter("s");
            try {
                loadDeepLink(Encryptor.getInstance().decrypt(groupId), Encryptor.getInstance().decrypt(signature));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The pending flag is cleared before the check, so the permission step is tried at most
        // once per flag, and only while no sync is running.
        if (settings.isPermissionCheckPending()) {
            settings.setPermissionCheckPending(false);
            if (!InitializingProgressActivity.isSyncRunning()) {
                onPermissionsGranted();
            }
        }
        getIntent().getBooleanExtra("FromIPA", false);
        // A popup launch calls relaunchAsPopup, which may finish this instance while onCreate
        // carries on.
        if (getIntent().getBooleanExtra("isPopUp", false)) {
            relaunchAsPopup();
        }
        // With notifications turned off, a ringing or ongoing call would have no notification to
        // return to, so the call screen opens directly.
        if (!NotificationManagerCompat.from(appContext).areNotificationsEnabled() && (ManageCallService.callState == ManageCallService.CallState.INCOMING_CALL
                || ManageCallService.callState == ManageCallService.CallState.IN_CALL)) {
            startActivity(new Intent(appContext, CallActivity.class));
        }
        // The server domain used to build the profile image URL below.
        baseUrl = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain();
        inflater = (LayoutInflater) getSystemService("layout_inflater");
        notificationPlayer = MediaPlayer.create(this, R.raw.notif);
        (blinkAnimation = new AlphaAnimation(0.0F, 1.0F)).setDuration(450L);
        blinkAnimation.setStartOffset(5L);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        myClientId = UserSession.getAccountId(this);
        returnToCallLayout = (LinearLayout) findViewById(R.id.lyReturnToCall);
        callStatusText = (TextView) findViewById(R.id.txtCallStatus);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        startDrawer = (RelativeLayout) findViewById(R.id.start_drawer);
        sideMenuList = (ExpandableListView) findViewById(R.id.lv_items);
        eventsLayout = (LinearLayout) findViewById(R.id.ly_events);
        profileView = (FrameLayout) findViewById(R.id.profile_view);
        // Tapping the bar brings the call screen to the front, or hides the bar when the call has
        // ended.
        returnToCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasActiveCall()) {
                    returnToCallLayout.setVisibility(View.GONE);
                    return;
                }
                Intent intent = new Intent(activity, CallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        profileView.setOnClickListener(this);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        (actionBarHelper = createActionBarHelper()).activate();
        // Opening the drawer reloads the profile image, name and emoji status and rebuilds the
        // options menu. Closing it refreshes badges and deactivates the action-bar delegate.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View view) {
                refreshProfileImage();
                ((TextView) findViewById(R.id.tv_name))
                        .setText(UserSession.getDisplayName(getApplicationContext()));
                ((TextView) findViewById(R.id.tv_text))
                        .setText(EmojiUtils.getSpannable(getApplicationContext(),
                                UserSession.getInstance(getApplicationContext()).getStatus()));
                actionBarHelper.refresh();
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                sideMenuAdapter.notifyDataSetChanged();
                actionBarHelper.deactivate();
            }
        };
        // menuIds must be filtered before the adapter is created, because the adapter reads
        // menuIds directly.
        rebuildMenu(false);
        SideMenuAdapter adapter = sideMenuAdapter = new SideMenuAdapter();
        sideMenuList.setAdapter(adapter);
        // Taps on section titles return true, so they neither expand nor run handleGroupClick.
        sideMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (isGroupMenuId((Integer) parent.getItemAtPosition(groupPosition))) {
                    return true;
                }
                return handleGroupClick(v, groupPosition, id);
            }
        });
        // handleChildClick's result is not used; the child tap always counts as handled.
        sideMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                handleChildClick(v, groupPosition, childPosition, id);
                return true;
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A "tabIndex" from a restart is kept so the chats fragment opens on that tab.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("tabIndex")) {
            fragmentArgs.putInt("tabIndex", getIntent().getExtras().getInt("tabIndex"));
        }
        if (fragmentArgs.isEmpty()) {
            fragmentArgs = null;
        }
        // Created but not added here. onResume adds it when the back stack is empty.
        chatsFragment = Fragment.instantiate(this, MessengerTabsFragment.class.getName(), fragmentArgs);
        tempList = new ArrayList<>();
        VivaAppManager.getInstance(this).init();
        // Starts the background messenger service (deferred) and the call service, which onStart
        // later binds to.
        AppUtils.startServiceDeferred(this, BackgroundMessengerService.class);
        CallUtils.startService(this, ManageCallService.class);
        ((TextView) findViewById(R.id.tv_name)).setText(UserSession.getDisplayName(appContext));
        ((TextView) findViewById(R.id.tv_text))
                .setText(EmojiUtils.getSpannable(this, UserSession.getInstance(this).getStatus()));
        ImageView contactImageView = (ImageView) findViewById(R.id.my_contact_image);
        // The image request URL is built from baseUrl and the account and client ids. The "&t="
        // version is added on each use.
        contactImageUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED="
                + UserSession.getAccountId(getApplicationContext()) + "&CLIENT_ID=" + myClientId;
        String imageUrl = contactImageUrl + "&t=" + UserSession.getInstance(getApplicationContext()).getProfileImageVersion();
        Picasso.get().load(imageUrl).placeholder(R.drawable.contact).error(R.drawable.contact)
                .into(contactImageView, new Callback() {
                    @Override
                    public void onError(Exception e) {
                        // When loading fails and contactBitmap is set, a new time-based version is
                        // stored, so the next load uses a fresh URL.
                        if (contactBitmap != null) {
                            UserSession.getInstance(appContext).setProfileImageVersion(String.valueOf(new Date().getTime()));
                        }
                    }

                    @Override
                    public void onSuccess() {}
                });
        partnerImageView = (ImageView) findViewById(R.id.icon_partner);
        (themeModeButton = (ImageButton) findViewById(R.id.ibAppThemeMode))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        applyTheme();
                    }
                });
        toggleThemeIcon();
        // The partner icon is loaded only for a partner account with a non-empty icon URL, and
        // shown only after a successful load.
        if (UserSession.getInstance(appContext).getPartnerId() > 0L
                && !TextUtils.isEmpty(UserSession.getInstance(appContext).getPartnerIconUrl())) {
            Picasso.get().load(UserSession.getInstance(appContext).getPartnerIconUrl()).into(partnerImageView, new Callback() {
                @Override
                public void onError(Exception e) {
                    partnerImageView.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    partnerImageView.setVisibility(View.VISIBLE);
                }
            });
        }
        // Starts the media-status cleanup thread before the task maps are cleared further down.
        clearMediaCache();
        // Replaces the toggle's own click handling: the toolbar button opens or closes the start
        // drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        // The toggle still tracks drawer state, but with its indicator off and home-as-up off, the
        // profile icon from loadToolbarIcon is the navigation button.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        loadToolbarIcon(imageUrl);
        // Set by applyTheme, so after a theme switch the drawer is open again.
        if (getIntent().getExtras() != null && getIntent().getBooleanExtra("withOpenDrawer", false)) {
            drawerLayout.openDrawer(Gravity.START);
        }
        // Compares the image at the stored version with one fetched under a new timestamp. For
        // example, stored "100" and now 200 load "&t=100" and "&t=200"; if they differ, "200" is
        // saved and the image reloaded.
        if (AppUtils.isNetworkConnected(appContext)) {
            String newVersion = String.valueOf(new Date().getTime());
            String currentUrl = contactImageUrl + "&t=" + UserSession.getInstance(getApplicationContext()).getProfileImageVersion();
            String freshUrl = contactImageUrl + "&t=" + newVersion;
            new DualImageLoader(currentUrl, freshUrl, new DualImageLoader.ImageLoadListener() {
                @Override
                public void onComparison(Bitmap currentBitmap, Bitmap freshBitmap, boolean same) {
                    if (same) {
                        return;
                    }
                    UserSession.getInstance(appContext).setProfileImageVersion(newVersion);
                    refreshProfileImage();
                }

                @Override
                public void onError(HashMap images) {}

                @Override
                public void onCancel() {}
            }).load();
        }
        // An account that needs an upgrade and has no wallet either goes to the upgrade screen,
        // which clears the task and skips the rest of onCreate, or asks the app manager for
        // upgrade data. An activated wallet just clears the flag.
        if (UserSession.getInstance(appContext).isUpgradeRequired()) {
            if (!UserSession.getInstance(appContext).isWalletActivated()) {
                if (UserSession.getInstance(appContext).getUpgradeInfo() != null) {
                    Intent intent = new Intent(appContext, UpgradeAccountActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    appContext.startActivity(intent);
                    return;
                }
                VivaAppManager.getInstance(appContext).requestAccountUpgrade();
            } else {
                UserSession.getInstance(appContext).setUpgradeRequired(false);
            }
        }
        // Contacts are synced only when the session says they never were. The refreshes after it
        // run on every creation.
        if (!UserSession.getInstance(this).isContactsSynced()) {
            ContactSyncUtils.startSyncTask(this, false);
        }
        VivaAppManager.getInstance(this).refreshContacts();
        VivaAppManager.getInstance(this).refreshGroups();
        VivaAppManager.getInstance(appContext).refreshInvitations(false);
        VivaAppManager.getInstance(this).refreshStatus(false);
        checkTrackingAndGps();
        // A post link clears the session's pending-post flag and opens that post by "POSTID", 0
        // when missing.
        if (getIntent().getBooleanExtra("VIEWPOST", false)) {
            UserSession.getInstance(this).setPostPending(false);
            Intent intent = new Intent(this, BalbaleMainActivity.class);
            intent.putExtra("POSTID", getIntent().getLongExtra("POSTID", 0L));
            startActivity(intent);
        }
        // After a forwarded send, the invitations row is clicked through code 500 ms later, once
        // the list has laid out. The position comes from menuIds.
        if (getIntent().getBooleanExtra("isForwardedSent", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int position = AppUtils.indexOfObject(menuIds, R.id.side_invitations);
                    sideMenuList.performItemClick(sideMenuList.getChildAt(position), position,
                            sideMenuList.getItemIdAtPosition(position));
                }
            }, 500L);
        }
        // Clears the registries that clearMediaCache reads to decide whether transfers are
        // running.
        FileDownloadTask.runningTasks.clear();
        FileUploadTask.activeTasks.clear();
        // Setup runs once per pending flag, and never for a demo account.
        if (settings.isSetupPending()) {
            settings.setSetupPending(false);
            if (!AppUtils.isDemoAccount()) {
                SetupHelper.run(appContext);
            }
        }
        // Refreshes badges now without rebuilding the menu. Once the menu configuration loads,
        // refreshMenuCounts rebuilds menuIds from allMenuIds.
        refreshMenuCountsAsync(true);
        VivaAppManager.getInstance(appContext).loadMenuConfig(new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                refreshMenuCounts();
            }

            @Override
            public void onError(int code, String errorMessage) {}

            @Override
            public void onFailure(Throwable error) {}
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messenger_menu, menu);
        return true;
    }

    /**
     * Releases the notification player and clears the keep-screen-on and lock-screen window flags
     * before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        MediaPlayer player = notificationPlayer;
        if (player != null) {
            player.release();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onDestroy();
    }

    /**
     * Items that return true are fully handled here; items that break also fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Item id 1 is consumed with no action.
            case 1:
                return true;
            // Home opens or closes the start drawer.
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(startDrawer)) {
                    drawerLayout.closeDrawer(startDrawer);
                    return true;
                }
                drawerLayout.openDrawer(startDrawer);
                return true;
            // Choice 0 opens contact selection for a broadcast; choice 1 opens a broadcast to all
            // contacts.
            case R.id.broadcast_item: {
                String[] items = {getString(R.string.menu_select), getString(R.string.menu_toall)};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != 0) {
                            if (which == 1) {
                                Intent intent = new Intent(MessengerMainActivity.this, BroadcastActivity.class);
                                intent.putExtra("ToAll", true);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(MessengerMainActivity.this, SelectContactsGroupActivity.class);
                            intent.putExtra("Broadcast", true);
                            startActivity(intent);
                        }
                    }
                });
                builder.show();
                return true;
            }
            case R.id.favorite_msg:
                startActivity(new Intent(appContext, FavoriteMsgActivity.class));
                break;
            case R.id.menu_balbale:
                startActivity(new Intent(this, BalbaleMainActivity.class));
                break;
            case R.id.new_contact:
                startActivity(IntentFactory.createInsertContactIntent("", "", ""));
                break;
            case R.id.new_group:
                startActivity(new Intent(appContext, NewCreateGroupActivity.class));
                break;
            case R.id.programedchat_all_item: {
                Intent intent = new Intent(this, BroadcastActivity.class);
                intent.putExtra("ToAll", true);
                intent.putExtra("ProgramedChat", true);
                startActivity(intent);
                return true;
            }
            case R.id.programedchat_custom_item: {
                Intent intent = new Intent(this, SelectContactsGroupActivity.class);
                intent.putExtra("Broadcast", true);
                intent.putExtra("ProgramedChat", true);
                startActivity(intent);
                return true;
            }
            // While the storage permission is still being requested, the item falls through to
            // super and the screenshot is shared from the code-10 result.
            case R.id.share_screen_shot:
                if (requestStoragePermission()) {
                    break;
                }
                AppUtils.shareScreenshot(this);
                return true;
            case R.id.status:
                startActivity(new Intent(this, PmStatusActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                return true;
            case R.id.view_broadcast_item:
                startActivity(new Intent(this, ProgrammedChatsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                return true;
            case R.id.view_programmedchat_item:
                startActivity(new Intent(this, ProgrammedChatsActivity.class).putExtra("isProgramedChat", true)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        supportInvalidateOptionsMenu();
    }

    /**
     * Chooses the red wink icon when the session has new winks and the white one otherwise. The
     * type-44 broadcast triggers this redraw.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (UserSession.getInstance(this).hasNewWinks()) {
            menu.findItem(R.id.menu_balbale).setIcon(R.drawable.icon_wink_red);
        } else {
            menu.findItem(R.id.menu_balbale).setIcon(R.drawable.icon_wink_white);
        }
        return true;
    }

    /**
     * Handles permission results: the chats fragment's codes go to that fragment, 1001 may reopen
     * the permission screen for what was denied, and codes 10 and 11 carry on the action that
     * asked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 2050, 2051 and 1025 go to chatsFragment and nothing else runs.
        Fragment fragment = chatsFragment;
        if (fragment != null && (requestCode == 2050 || requestCode == 2051 || requestCode == 1025)) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (requestCode != 1001) {
            switch (requestCode) {
                case 10:
                    // Only the first result is checked. 0 is PERMISSION_GRANTED. An empty result
                    // array, such as after a cancelled prompt, does nothing.
                    if (grantResults.length > 0) {
                        // A grant shares the screenshot. A denial that can no longer be shown as a
                        // prompt opens the permission screen with a way to app settings.
                        if (grantResults[0] == 0) {
                            AppUtils.shareScreenshot(this);
                            break;
                        }
                        if (AppPermissions.isPermanentlyDenied(this, permissions, pendingPermissionRequest)) {
                            PermissionsActivity.startPermissionRequestWithSettings(this, pendingPermissionRequest, true);
                        }
                    }
                    break;
                case 11:
                    if (grantResults.length > 0) {
                        if (grantResults[0] == 0) {
                            startActivity(new Intent(appContext, NeighboursListActivity.class)
                                    .putExtra("getLocationPermission", wantsLocationPermission));
                            wantsLocationPermission = false;
                            break;
                        }
                        if (AppPermissions.isPermanentlyDenied(this, permissions, pendingPermissionRequest)) {
                            PermissionsActivity.startPermissionRequestWithSettings(this, pendingPermissionRequest, true);
                        }
                    }
                    break;
                // Code 12, the nearby-device request, is accepted with no further action.
                case 12:
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        } else {
            // Code 1001 builds a new request holding only the denied permissions and opens it in
            // settings mode with a cancel button. When none are denied, onPermissionsGranted runs.
            String[] deniedPermissions = AppPermissions.getDeniedPermissions(this, permissions, grantResults,
                    pendingPermissionRequest);
            if (deniedPermissions.length > 0) {
                (pendingPermissionRequest = new AppPermissions.PermissionRequest(this)).setPermissions(deniedPermissions);
                PermissionsActivity.PermissionRequest request = new PermissionsActivity.PermissionRequest(pendingPermissionRequest);
                request.settingsMode = true;
                request.cancelButtonText = getString(R.string.cancel);
                PermissionsActivity.startPermissionRequest(this, request);
            } else {
                onPermissionsGranted();
            }
        }
    }

    /**
     * Restores both static message ids from the bundle, so a recreated process still knows which
     * videos were in progress.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        convertingMessageId = bundle.getLong("currentCompressVideoMessageId");
        processingMessageId = bundle.getLong("bgCompressVideoMessageId");
    }

    /**
     * Does nothing in passcode mode. Otherwise it may restart once on request, makes sure the
     * chats fragment is the root, and refreshes badges and the profile image.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (((QuadatroApplication) appContext.getApplicationContext()).isPasscodeSupported()) {
            return;
        }
        // Restarts once per request. Example: the class-name key true and "once" false sets them
        // to false and true, then restarts in a new task; while "once" stays true, later requests
        // do nothing.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean restartRequested = preferences.getBoolean(getClass().getName(), false);
        boolean restartedOnce = preferences.getBoolean(getClass().getName() + "once", false);
        // The code below still runs after finish(), adding the fragment to the instance that is
        // closing.
        if (restartRequested && !restartedOnce) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getClass().getName(), false);
            editor.putBoolean(getClass().getName() + "once", true);
            editor.apply();
            startActivity(new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
        // With an empty back stack, the chats fragment becomes the one root entry. onBackPressed's
        // count of 1 refers to it, and a new instance is made if the old one is no longer
        // attached.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = chatsFragment;
            if (fragment == null || fragment.getActivity() == null || !chatsFragment.isAdded()) {
                chatsFragment = Fragment.instantiate(this, MessengerTabsFragment.class.getName(), fragmentArgs);
            }
            Fragment tabsFragment = chatsFragment;
            // add rather than replace, because nothing is in the container yet when the back stack
            // is empty.
            transaction.add(R.id.content, tabsFragment, tabsFragment.getClass().getName()).addToBackStack(null).commit();
            fragmentManager.executePendingTransactions();
            selectedMenuId = R.id.side_chats;
        }
        refreshSideMenu();
        refreshProfileImage();
    }

    /**
     * Stores both static message ids so onRestoreInstanceState can bring them back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("currentCompressVideoMessageId", convertingMessageId);
        bundle.putLong("bgCompressVideoMessageId", processingMessageId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same early exit: neither the receiver nor the binding is set up. onStop's unbind then
        // does nothing because no binding was made.
        if (((QuadatroApplication) appContext.getApplicationContext()).isPasscodeSupported()) {
            return;
        }
        // The message is cleared after it is shown, so it appears on one start only.
        if (!TextUtils.isEmpty(pendingStatusMessage)) {
            AppUtils.showSnackbar(this, pendingStatusMessage);
            pendingStatusMessage = null;
        }
        // An unusable service hides the bar. A visible bar restarts hide polling with a 250 ms
        // first check.
        if (!hasUsableCallService()) {
            returnToCallLayout.setVisibility(View.GONE);
        } else if (returnToCallLayout.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(hideCallBarRunnable);
            handler.postDelayed(hideCallBarRunnable, 250L);
        }
        // tempList starts empty on every start.
        tempList = new ArrayList<>();
        // Registered here and unregistered in onStop, so broadcasts reach the screen only while it
        // is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(getString(R.string.broadcast_action)));
        bindCallService();
    }

    @Override
    public void onStop() {
        // Unbinds before super.onStop. callServiceBinding is reset there so the next onStart binds
        // again.
        unbindCallService();
        // The shortcuts are updated on every stop, after the unbind and before super.onStop.
        ShortcutHelper2.updateShortcuts(this);
        super.onStop();
        // Any exception from unregistering, for example after the passcode early exit, is ignored.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        } catch (Exception e) {}
    }

    /**
     * Returns a new bundle holding only the current tab index when it is past 0, for
     * restartActivity.
     */
    public final Bundle createTabBundle() {
        return addTabIndexToBundle(null);
    }

    /**
     * Adapter for the side menu. Groups are the entries of menuIds in order, and only invitations,
     * add-contact and assistant have children. Badge counts are queried from the content providers
     * each time a row is drawn.
     */
    public class SideMenuAdapter extends BaseExpandableListAdapter {
        /**
         * Paddings for title rows: 16 dp on the sides, 6 dp at the bottom, and 24 dp at the top
         * for every title except services.
         */
        public final int smallPadding = AppUtils.dpToPx(MessengerMainActivity.this, 6.0F);
        public final int mediumPadding = AppUtils.dpToPx(MessengerMainActivity.this, 16.0F);
        public final int largePadding = AppUtils.dpToPx(MessengerMainActivity.this, 24.0F);

        public SideMenuAdapter() {}

        // Unread/pending count shown as a badge; childPosition -1 means the group row itself
        public int getBadgeCount(int menuId, int childPosition) {
            // Returns how many rows match the entry's query, or 0 for ids with no query, a null
            // cursor, or an exception.
            int count = 0;
            try {
                Cursor cursor;
                // Recent calls counts missed, acknowledged calls. Chats counts status-4 messages
                // with source -1, and group chats those with a source above -1.
                switch (menuId) {
                    case R.id.recents_call:
                        cursor = getContentResolver()
                                .query(RecentCallsContentProvider.CONTENT_URI, null, "status = ?  AND statusAckValue = ?",
                                        new String[]{String.valueOf(CallRecords.CallOutcome.MISSED.getValue()),
                                                String.valueOf(CallRecords.McAckStatus.MC_RECEIVED.getValue())}, null);
                        break;
                    case R.id.side_chats:
                        cursor = getContentResolver()
                                .query(ChatsContentProvider.CONTENT_URI, null, "message_status = ? AND source_id = ? ",
                                        new String[]{String.valueOf(4), "-1"}, null);
                        break;
                    case R.id.side_group_chats:
                        cursor = getContentResolver()
                                .query(ChatsContentProvider.CONTENT_URI, null, "message_status = ? AND source_id > ? ",
                                        new String[]{String.valueOf(4), "-1"}, null);
                        break;
                    // All invitation counts are incoming (direction 1) with status 1. The group
                    // row counts every type except 25, and sub-items 0, 1 and 2 count types 25, 11
                    // and 36.
                    case R.id.side_invitations:
                        if (childPosition == -1) {
                            cursor = getContentResolver()
                                    .query(InvitationsContentProvider.CONTENT_URI, new String[]{"_id"},
                                            "direction = ? AND status = ? AND invitation_type != ?",
                                            new String[]{String.valueOf(1), String.valueOf(1), String.valueOf(25)}, null);
                        } else if (childPosition == 0) {
                            cursor = getContentResolver()
                                    .query(InvitationsContentProvider.CONTENT_URI, new String[]{"_id"},
                                            "direction = ? AND status = ? AND invitation_type = ?",
                                            new String[]{String.valueOf(1), String.valueOf(1), String.valueOf(25)}, null);
                        } else if (childPosition == 1) {
                            cursor = getContentResolver()
                                    .query(InvitationsContentProvider.CONTENT_URI, new String[]{"_id"},
                                            "direction = ? AND status = ? AND invitation_type = ?",
                                            new String[]{String.valueOf(1), String.valueOf(1), String.valueOf(11)}, null);
                        } else if (childPosition == 2) {
                            cursor = getContentResolver()
                                    .query(InvitationsContentProvider.CONTENT_URI, new String[]{"_id"},
                                            "direction = ? AND status = ? AND invitation_type = ?",
                                            new String[]{String.valueOf(1), String.valueOf(1), String.valueOf(36)},
                                            null);
                        } else {
                            return count;
                        }
                        break;
                    default:
                        return count;
                }
                // The cursor is closed right after counting; an exception skips the close and
                // leaves count at 0.
                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }

        /**
         * Children carry no object of their own; the position is returned as the child value.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Sets each sub-item's label from its parent id and position, and shows a badge when its
         * count is above 0.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            ChildViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.side_navigation_sub_item, null);
                holder = new ChildViewHolder();
                holder.titleView = (TextView) view.findViewById(android.R.id.text1);
                holder.badgeView = (TextView) view.findViewById(android.R.id.text2);
                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }
            // Rows are recycled, so the badge is hidden first and shown again only if this row's
            // count is positive.
            holder.badgeView.setVisibility(View.GONE);
            if (childPosition == 0) {
                if (menuIds[groupPosition].intValue() == R.id.side_invitations) {
                    holder.titleView.setText(R.string.menu_groupchats);
                } else if (menuIds[groupPosition].intValue() == R.id.side_add_contact) {
                    holder.titleView.setText(R.string.add_phone_contact);
                } else if (menuIds[groupPosition].intValue() == R.id.side_viva_assistant) {
                    holder.titleView.setText(R.string.menu_broadcast);
                }
            } else if (childPosition == 1) {
                if (menuIds[groupPosition].intValue() == R.id.side_invitations) {
                    holder.titleView.setText(R.string.contacts);
                } else if (menuIds[groupPosition].intValue() == R.id.side_add_contact) {
                    holder.titleView.setText(R.string.menu_invitebypin);
                } else if (menuIds[groupPosition].intValue() == R.id.side_viva_assistant) {
                    holder.titleView.setText(R.string.menu_timedchat);
                }
            } else if (childPosition == 2) {
                if (menuIds[groupPosition].intValue() == R.id.side_invitations) {
                    holder.titleView.setText(R.string.messenger_statusforward);
                } else if (menuIds[groupPosition].intValue() == R.id.side_add_contact) {
                    holder.titleView.setText(R.string.menu_scancontact);
                }
            }
            // Every child row queries its count on each draw; ids with no query return 0 and show
            // no badge.
            int badgeCount = getBadgeCount(menuIds[groupPosition], childPosition);
            if (badgeCount > 0) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(String.valueOf(badgeCount));
            }
            return view;
        }

        /**
         * Must match what getChildView and handleChildClick accept: 3 for invitations and
         * add-contact, 2 for assistant, 0 for all others.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (menuIds[groupPosition].intValue() == R.id.side_invitations) {
                return 3;
            }
            if (menuIds[groupPosition].intValue() == R.id.side_add_contact) {
                return 3;
            }
            if (menuIds[groupPosition].intValue() == R.id.side_viva_assistant) {
                return 2;
            }
            return 0;
        }

        /**
         * The group value is the menu id, which onGroupClick passes to isGroupMenuId.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return menuIds[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return menuIds.length;
        }

        /**
         * The group id is the menu id itself, which is why hasStableIds can return true.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return menuIds[groupPosition].intValue();
        }

        /**
         * 0 marks a section title and 1 a normal entry. Together with getGroupTypeCount of 2, a
         * recycled view always comes from the matching layout.
         */
        @Override
        public int getGroupType(int groupPosition) {
            return !isGroupMenuId(menuIds[groupPosition]) ? 1 : 0;
        }

        /**
         * Draws a normal entry with an icon, title and optional badge, or a section title with
         * padding and no click.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            // Entries other than section titles use the item layout with icon and badge.
            if (getGroupType(groupPosition) != 0) {
                GroupViewHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.side_navigation_item, null);
                    holder = new GroupViewHolder();
                    holder.titleView = (TextView) view.findViewById(android.R.id.text1);
                    holder.iconView = (ImageView) view.findViewById(R.id.image);
                    holder.badgeView = (TextView) view.findViewById(android.R.id.text2);
                    view.setTag(holder);
                } else {
                    holder = (GroupViewHolder) view.getTag();
                }
                // Reset on each bind, because a recycled view may still show an earlier badge.
                holder.badgeView.setVisibility(View.GONE);
                int menuId = menuIds[groupPosition];
                // -1 means the icon is loaded from the network instead of a resource
                int iconRes = R.drawable.side_zalbetia;
                String title;
                switch (menuId) {
                    case R.id.catalog:
                        title = getString(R.string.catalogue);
                        iconRes = R.drawable.side_shopping;
                        break;
                    case R.id.four_you:
                        title = getString(R.string.four_you);
                        iconRes = R.drawable.side_4you;
                        break;
                    case R.id.live_account:
                        title = getString(R.string.live_account);
                        iconRes = R.drawable.vec_wallets;
                        break;
                    case R.id.recents_call:
                        title = getString(R.string.menu_recents_call);
                        // The entry that is currently shown gets no badge.
                        if (selectedMenuId != R.id.recents_call) {
                            int badgeCount = getBadgeCount(R.id.recents_call, -1);
                            if (badgeCount > 0) {
                                holder.badgeView.setVisibility(View.VISIBLE);
                                holder.badgeView.setText(String.valueOf(badgeCount));
                            }
                        }
                        iconRes = R.drawable.side_recents_call;
                        break;
                    case R.id.restaurants:
                        title = getString(R.string.restaurants);
                        iconRes = R.drawable.vec_restaurant;
                        break;
                    case R.id.zalbetia_activate_community:
                        title = getString(R.string.zalbetia_activate_community);
                        break;
                    case R.id.zalbetia_services:
                        title = getString(R.string.zalbetia_services);
                        break;
                    case R.id.side_group_chats:
                        title = getString(R.string.menu_groupchats);
                        if (selectedMenuId != R.id.side_group_chats) {
                            int badgeCount = getBadgeCount(R.id.side_group_chats, -1);
                            if (badgeCount > 0) {
                                holder.badgeView.setVisibility(View.VISIBLE);
                                holder.badgeView.setText(String.valueOf(badgeCount));
                            }
                        }
                        iconRes = R.drawable.side_groups;
                        break;
                    case R.id.e_commerce:
                        title = getString(R.string.ecommerce);
                        iconRes = R.drawable.vec_e_commerce;
                        break;
                    case R.id.e_goverment:
                        title = getString(R.string.egoverment);
                        iconRes = R.drawable.vec_e_government;
                        break;
                    case R.id.e_mall:
                        title = getString(R.string.emall);
                        iconRes = R.drawable.side_emall;
                        break;
                    case R.id.e_services:
                        title = getString(R.string.eservices);
                        iconRes = R.drawable.vec_e_services;
                        break;
                    case R.id.side_about:
                        title = getString(R.string.settings_about_viva);
                        iconRes = R.drawable.side_about_new;
                        break;
                    case R.id.side_add_contact:
                        title = getString(R.string.menu_addcontact);
                        iconRes = R.drawable.side_add_contact;
                        break;
                    case R.id.side_car_pooling:
                        title = getString(R.string.car_pooling);
                        iconRes = R.drawable.side_car_pooling;
                        break;
                    case R.id.side_chats:
                        title = getString(R.string.side_chats);
                        if (selectedMenuId != R.id.side_chats) {
                            int badgeCount = getBadgeCount(R.id.side_chats, -1);
                            if (badgeCount > 0) {
                                holder.badgeView.setVisibility(View.VISIBLE);
                                holder.badgeView.setText(String.valueOf(badgeCount));
                            }
                        }
                        iconRes = R.drawable.side_chats;
                        break;
                    case R.id.side_contact_us:
                        title = getString(R.string.contact_us);
                        iconRes = R.drawable.side_contact_us_new;
                        break;
                    case R.id.side_elections:
                        title = "\u0646\u062d\u0648 \u0627\u0644\u0648\u0637\u0646";
                        iconRes = R.drawable.ic_nahwa_alwatan;
                        break;
                    // With a partner account and a community icon URL, the icon is loaded from the
                    // network at 60 dp. Otherwise a local vector icon is used.
                    case R.id.side_flashnews:
                        title = getString(R.string.viva_community);
                        if (UserSession.getInstance(MessengerMainActivity.this).getPartnerId() > 0L
                                && !TextUtils.isEmpty(UserSession.getInstance(appContext).getCommunityIconUrl())) {
                            Picasso.get()
                                    .load(UserSession.getInstance(appContext).getCommunityIconUrl())
                                    .placeholder(R.drawable.ic_viva_community)
                                    .error(R.drawable.ic_viva_community)
                                    .resize(AppUtils.dpToPx(appContext, 60.0F),
                                            AppUtils.dpToPx(appContext, 60.0F))
                                    .into(holder.iconView);
                            // -1 stops the setImageResource below, which would otherwise overwrite
                            // the image Picasso loads.
                            iconRes = -1;
                            break;
                        }
                        iconRes = R.drawable.vec_viva_community;
                        break;
                    case R.id.side_invitations:
                        title = getString(R.string.side_invitations);
                        if (selectedMenuId != R.id.side_invitations) {
                            int badgeCount = getBadgeCount(R.id.side_invitations, -1);
                            if (badgeCount > 0) {
                                holder.badgeView.setVisibility(View.VISIBLE);
                                holder.badgeView.setText(String.valueOf(badgeCount));
                            }
                        }
                        iconRes = R.drawable.vec_invitations;
                        break;
                    case R.id.side_invite:
                        title = getString(R.string.side_invite);
                        iconRes = R.drawable.side_invite_contacts;
                        break;
                    case R.id.side_merchant:
                        title = getString(R.string.merchant);
                        iconRes = R.drawable.vec_merchant;
                        break;
                    case R.id.side_nearby:
                        title = getString(R.string.settings_Viva_Neighbors);
                        iconRes = R.drawable.vec_neighbors;
                        break;
                    case R.id.side_networks:
                        title = getString(R.string.viva_network);
                        iconRes = R.drawable.service_ivs;
                        break;
                    case R.id.side_partners:
                        title = getString(R.string.partners);
                        iconRes = R.drawable.side_partners;
                        break;
                    case R.id.side_privacy:
                        title = getString(R.string.privacy);
                        iconRes = R.drawable.ic_device_access_accounts_light;
                        break;
                    case R.id.side_zalbetia:
                        title = getString(R.string.zalbetia_support);
                        iconRes = R.drawable.side_support;
                        break;
                    case R.id.side_services:
                        title = getString(R.string.services);
                        iconRes = R.drawable.services;
                        break;
                    case R.id.side_settings:
                        title = getString(R.string.menu_settings);
                        iconRes = R.drawable.ic_settings;
                        break;
                    case R.id.side_support:
                        title = getString(R.string.settings_support);
                        iconRes = R.drawable.vec_support;
                        break;
                    case R.id.side_touch:
                        title = getString(R.string.touch_services);
                        iconRes = R.drawable.side_touch;
                        break;
                    case R.id.side_transactions:
                        title = getString(R.string.transactions);
                        iconRes = R.drawable.side_history;
                        break;
                    case R.id.side_transfer_solution:
                        title = getString(R.string.money_transfer_exchange);
                        iconRes = R.drawable.side_transfer_solution;
                        break;
                    case R.id.side_viva_assistant:
                        title = getString(R.string.side_viva_assistant);
                        iconRes = R.drawable.side_broadcast;
                        break;
                    // The wallet entry's title says activation until the wallet is activated.
                    case R.id.side_vivapay_partners:
                        title = !UserSession.getInstance(appContext).isWalletActivated()
                                ? getString(R.string.VivaPayActivation)
                                : getString(R.string.wallets);
                        iconRes = R.drawable.vec_wallets;
                        break;
                    case R.id.side_youmush:
                        title = getString(R.string.youmush);
                        iconRes = R.drawable.service_youmush;
                        break;
                    default:
                        title = getString(R.string.services);
                        iconRes = R.drawable.services;
                        break;
                }
                holder.titleView.setText(title);
                // Any id not matched above falls back to the services title and icon; the zalbetia
                // entries keep the default icon set before the switch.
                if (iconRes != -1) {
                    holder.iconView.setImageResource(iconRes);
                }
            } else {
                GroupViewHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.side_navigation_title, null);
                    holder = new GroupViewHolder();
                    holder.itemLayout = (LinearLayout) view.findViewById(R.id.side_item);
                    holder.titleView = (TextView) view.findViewById(android.R.id.text1);
                    view.setTag(holder);
                } else {
                    holder = (GroupViewHolder) view.getTag();
                }
                int menuId = menuIds[groupPosition];
                int horizontalPadding = mediumPadding;
                int bottomPadding = smallPadding;
                String title;
                int topPadding;
                if (menuId == R.id.services) {
                    title = getString(R.string.services);
                    topPadding = 0;
                } else {
                    topPadding = largePadding;
                    title = menuId == R.id.social ? getString(R.string.social) : "";
                }
                holder.itemLayout.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
                holder.titleView.setText(title);
                // Disabling the view keeps the title row from looking tappable; onGroupClick
                // already consumes taps on it.
                view.setEnabled(false);
            }
            return view;
        }

        /**
         * Child ids are positions, so they are stable only within one parent.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getGroupTypeCount() {
            return 2;
        }

        /**
         * Group ids are menu ids and child ids are positions, so neither changes when the data is
         * refreshed.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public class ChildViewHolder {
            public TextView titleView;
            public TextView badgeView;
        }

        public class GroupViewHolder {
            public LinearLayout itemLayout;
            public TextView titleView;
            public ImageView iconView;
            public TextView badgeView;
        }
    }

    /**
     * Receives action-bar changes from menu taps and drawer events; deactivate and refresh do
     * nothing unless a subclass overrides them.
     */
    public abstract static class ActionBarDelegate {
        public void deactivate() {}

        public void refresh() {}

        public abstract void activate();

        public abstract void setTitle(CharSequence title);
    }

    /**
     * One row in the invite chooser. The fallback icon and label are used only when resolveInfo is
     * null.
     */
    public static class ShareTarget {
        public ResolveInfo resolveInfo = null;
        public int fallbackIconRes = -1;
        public CharSequence fallbackLabel = "";
    }

    /**
     * Lists share targets for the invite dialog; positions map directly onto items.
     */
    public class ShareTargetAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List items;

        public ShareTargetAdapter(Context context, List items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ShareItemViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.row_view, null);
                holder = new ShareItemViewHolder();
                holder.labelView = (TextView) view.findViewById(R.id.textViewLable);
                holder.iconView = (ImageView) view.findViewById(R.id.imageViewIcon);
                view.setTag(holder);
            } else {
                holder = (ShareItemViewHolder) view.getTag();
            }
            ShareTarget target = (ShareTarget) items.get(position);
            ResolveInfo resolveInfo = target.resolveInfo;
            // The icon and label are loaded from the package manager on each bind rather than
            // cached.
            if (resolveInfo != null) {
                holder.iconView.setImageDrawable(resolveInfo.loadIcon(getPackageManager()));
                holder.labelView.setText(resolveInfo.loadLabel(getPackageManager()));
            } else {
                holder.iconView.setImageResource(target.fallbackIconRes);
                holder.labelView.setText(target.fallbackLabel);
            }
            return view;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        public class ShareItemViewHolder {
            public TextView labelView;
            public ImageView iconView;
        }
    }

    /**
     * Default delegate: activate turns on the home button and records the window title; setTitle
     * records the new title in currentTitle.
     */
    public class DefaultActionBarDelegate extends ActionBarDelegate {
        public CharSequence title;
        public CharSequence currentTitle;
        /**
         * Read when the delegate is built in onCreate, after setSupportActionBar, so it refers to
         * the toolbar's action bar.
         */
        public final androidx.appcompat.app.ActionBar actionBar = MessengerMainActivity.this.getSupportActionBar();

        /**
         * Called once from onCreate; both title fields start as the activity's title.
         */
        @Override
        public void activate() {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            currentTitle = title = getTitle();
        }

        @Override
        public void deactivate() {
            super.deactivate();
        }

        @Override
        public void refresh() {
            super.refresh();
        }

        /**
         * Only currentTitle changes; title keeps the value from activate.
         */
        @Override
        public void setTitle(CharSequence title) {
            currentTitle = title;
        }
    }
}
