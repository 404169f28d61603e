/*
 * Drives the election-day screen for the session's representative. It shows the representative's
 * name, type, markaz name and room, a sync label, and four buttons whose enabled state depends on
 * the session state kept in sessionManager and on two fixed timestamps. Voting and sorting each
 * open another activity. Closing either one asks for confirmation, raises the stored state (4
 * after closing the vote, 5 after closing the sort) and, when bound, triggers the
 * ElectionsService. The service is bound from onStart to onStop while it is reported running, and
 * a 20-second handler task re-evaluates the buttons until the end time has passed.
 */
package com.quadatro.viva.activities.services.elections;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.media.DebouncedClickListener;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.model.ElectionsModel;
import com.quadatro.viva.services.ElectionsService;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import norlavel.ElectionsRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ElectionsMainActivity extends BaseActivity {
    // UI Components
    public TextView nameView;
    public TextView typeView;
    public TextView roomView;
    public TextView syncView;
    public ImageButton voteButton;
    public ImageButton sortButton;
    public ImageButton closeVoteButton;
    public ImageButton closeSortButton;

    // Service binding
    public ElectionsService service;
    public boolean bound = false;
    /**
     * Holds the return value of bindService, so bindToService never binds twice and
     * unbindFromService only unbinds a connection that was actually requested.
     */
    private boolean bindRequested = false;

    // Data
    public ElectionsModel.Delegate representative;
    public Date startTime;
    public Date endTime;

    // For date parsing
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    public final String startTimeText = "2022/05/15 06:59:59";
    public final String endTimeText = "2022/05/15 18:59:59";

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast assumes an in-process binder returned by ElectionsService.
            ElectionsService.ElectionsBinder electionsBinder = (ElectionsService.ElectionsBinder) binder;
            service = electionsBinder.getService();
            if (service != null) {
                // bound turns true only when a non-null service arrives, and every service call in
                // this class checks bound first.
                bound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elections_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initialize views
        nameView = findViewById(R.id.txtName);
        typeView = findViewById(R.id.txtType);
        roomView = findViewById(R.id.txtKalam);
        syncView = findViewById(R.id.txtSync);
        voteButton = findViewById(R.id.btnTaswit);
        sortButton = findViewById(R.id.btnFarz);
        closeVoteButton = findViewById(R.id.btnEkfalTaswit);
        closeSortButton = findViewById(R.id.btnEkfalFarz);

        // Get session and setup data
        representative = sessionManager.getRepresentative();
        refreshData();

        // Setup click listeners
        setupClickListeners();
        updateButtonStates();

        // Start periodic refresh
        if (!AppUtils.isDemoAccount()) {
            // Demo accounts skip the timer because updateButtonStates treats both time windows as
            // already open for them.
            handler.postDelayed(refreshTask, TimeUnit.SECONDS.toMillis(20));
        }
    }

    private void setupClickListeners() {
        // The 250 ms debounce keeps a quick double tap from launching the voting screen twice.
        voteButton.setOnClickListener(new DebouncedClickListener(250L) {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent(hostContext, ElectionsVotingActivity.class);
                startActivity(intent);
            }
        });

        closeVoteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                AppUtils.showConfirmDialogWithLabels(hostContext, "إقفال التصويت",
                        "هل أنت متأكد من عملية اقفال التصويت؟\nلا يمكنك التراجع في حال قمت بالضغط على زر نعم",
                        "نعم", "كلا",
                        new AppUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // When the service is not bound, the state still moves to 4
                                // locally, but the service is not triggered here.
                                if (bound) {
                                    service.startCheck(0);
                                }
                                sessionManager.setState(4);
                                updateButtonStates();
                            }

                            @Override
                            public void onCancel() {
                                // Do nothing
                            }
                        });
            }
        });

        sortButton.setOnClickListener(new DebouncedClickListener(250L) {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent(hostContext, ElectionsFarzActivity.class);
                startActivity(intent);
            }
        });

        closeSortButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Once the state is 5 the button only opens the results, because
                // updateButtonStates keeps it enabled for every state from 4 up.
                if (sessionManager.getState() >= 5) {
                    Intent intent = new Intent(hostContext, ElectionsResultsActivity.class);
                    startActivity(intent);
                } else {
                    AppUtils.showConfirmDialogWithLabels(hostContext, "إقفال الفرز",
                            "هل أنت متأكد من عملية اقفال الفرز؟\nلا يمكنك التراجع في حال قمت بالضغط على زر نعم",
                            "نعم", "كلا",
                            new AppUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    if (bound) {
                                        // Closing the sort calls both startCheck and startRetry,
                                        // while closing the vote calls only startCheck.
                                        service.startCheck(0);
                                        service.startRetry(0);
                                    }
                                    sessionManager.setState(5);
                                    updateButtonStates();
                                    Intent intent = new Intent(hostContext, ElectionsResultsActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancel() {
                                    // Do nothing
                                }
                            });
                }
            }
        });
    }

    public final void refreshData() {
        updateRepresentativeInfo();
        updateSyncLabel();
        parseTimes();
    }

    public final void updateRepresentativeInfo() {
        nameView.setText(representative.getRepresentativeName());

        // Any type id other than 1 or 2 leaves typeView with its layout text.
        if (representative.getRepresentativeTypeId() == 1) {
            typeView.setText("جوال");
        } else if (representative.getRepresentativeTypeId() == 2) {
            typeView.setText("ثابت");
        }

        // Puts the markaz name and the room number on separate lines.
        roomView.setText(TextUtils.concat(representative.getMarkazName(), "\n", representative.getRoomNb()));
    }

    // Enables each step only in its state range and after its time window opens (always open in demo mode)
    public final void updateButtonStates() {
        final int state = sessionManager.getState();
        final Date now = new Date();

        // Example: with state 3 and a time between start and end, canVote is true but canCloseVote
        // is false. Once the end time passes, canCloseVote becomes true as well.
        final boolean startTimeReached = now.after(startTime) || AppUtils.isDemoAccount();
        final boolean endTimeReached = now.after(endTime) || AppUtils.isDemoAccount();

        final boolean canVote = state >= 3 &&
                state < 4 && startTimeReached;
        final boolean canCloseVote = canVote && endTimeReached;

        // With state 4 after the end time, sorting is enabled. At state 5 it is disabled, but
        // closeSortButton stays enabled.
        final boolean canSort = state >= 4 &&
                state < 5 && endTimeReached;
        final boolean canCloseSort = state >= 4;

        voteButton.setEnabled(canVote);
        closeVoteButton.setEnabled(canCloseVote);
        sortButton.setEnabled(canSort);
        closeSortButton.setEnabled(canCloseSort);
    }

    public final void updateSyncLabel() {
        final int state = sessionManager.getState();
        // The label reflects only the stored state (3 or more means synced), not the live
        // connection.
        if (state >= 3) {
            syncView.setText("متزامن");
            syncView.setTextColor(ContextCompat.getColor(hostContext, android.R.color.holo_green_dark));
        } else {
            syncView.setText("غير متزامن");
            syncView.setTextColor(ContextCompat.getColor(hostContext, android.R.color.holo_red_dark));
        }
    }

    public final void parseTimes() {
        try {
            this.startTime = dateFormat.parse(startTimeText);
            this.endTime = dateFormat.parse(endTimeText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            final Date now = new Date();
            // Recomputes only while a time-driven button is still disabled, so a tick does nothing
            // once both have been enabled.
            if ((now.after(startTime) && !voteButton.isEnabled())
                    || (now.after(endTime) && !closeVoteButton.isEnabled())) {
                updateButtonStates();
            }
            // Rescheduling stops after the end time, so the final tick is the first one after the
            // end. That tick can still enable closeVoteButton.
            if (now.before(endTime)) {
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(20));
            }
        }
    };

    private void bindToService() {
        // Demo accounts never bind, so bound stays false and every service call is skipped for
        // them.
        if (!bindRequested && !AppUtils.isDemoAccount() && serviceConnection != null) {
            // BIND_AUTO_CREATE creates the service if needed. bound is set later, only in
            // onServiceConnected.
            bindRequested = bindService(new Intent(hostContext, ElectionsService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindFromService() {
        if (serviceConnection == null) {
            return;
        }
        // unbindService is called whenever a bind request succeeded.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
        }
        // bound is cleared even when no bind was requested, because onServiceDisconnected is not
        // called on a normal unbind.
        bound = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title is fixed when the menu is built. invalidateOptionsMenu after a successful sync
        // rebuilds it with the second label.
        MenuItem item = menu.add(0, R.id.elections_sync, 0,
                sessionManager.getState() < 3 ? "تزامن" : "تحديث القائمة وإرسال البيانات");
        item.setIcon(android.R.drawable.stat_notify_sync);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else if (id == R.id.elections_sync) {
            // Below state 3 the item runs a full sync. From state 3 on, it sends pending data
            // through the service instead.
            if (sessionManager.getState() < 3) {
                ElectionsSyncHelper.syncAll(hostContext, new ElectionsSyncHelper.CompletionCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            // After this call, the activity binds only if the service is now
                            // reported running and the activity is at least STARTED. This matches
                            // the binding in onStart, so the unbind in onStop stays paired with
                            // it.
                            AppUtils.checkElectionsService(hostContext);
                            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                                    && NotificationHelper.isServiceRunning(hostContext, ElectionsService.class.getName())) {
                                bindToService();
                            }
                            invalidateOptionsMenu();
                        } else {
                            AppUtils.showAlertDialogWithLabel(hostContext, null,
                                    "فشلت عملية التزامن، الرجاء التأكد من الاتصال بالانترنت وإعادة المحاولة",
                                    "موافق", null);
                        }
                        // Both refreshes run whether or not the sync succeeded, so the label and
                        // buttons follow whatever state the sync left behind.
                        updateSyncLabel();
                        updateButtonStates();
                    }
                });
            } else {
                if (AppUtils.isDemoAccount()) {
                    // Demo mode clears the sent data locally and returns without contacting the
                    // service.
                    ElectionsRepository.clearSentData(hostContext);
                    updateButtonStates();
                    return true;
                }
                // Nothing is sent unless the service is bound and the repository reports pending
                // data. The buttons are still re-evaluated below.
                if (bound && ElectionsRepository.hasPendingAny(hostContext)) {
                    service.startCheck(0);
                    // startRetry is added only after voting is closed, matching the close-sort
                    // path.
                    if (sessionManager.getState() >= 4) {
                        service.startRetry(0);
                    }
                    showProgressWithMessage("يتم إرسال البيانات، الرجاء الانتظار قليلاً...");
                    // The progress dialog is shown for a fixed two seconds. It does not wait for
                    // the upload to finish.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is not dismissed if the activity is already finishing.
                            if (isFinishing()) {
                                return;
                            }
                            dismissProgress();
                        }
                    }, TimeUnit.SECONDS.toMillis(2));
                }
                updateButtonStates();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds only to a service that is already running, so opening this screen never starts the
        // service by itself.
        if (NotificationHelper.isServiceRunning(hostContext, ElectionsService.class.getName())) {
            bindToService();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinding here pairs with the bind in onStart or in the sync callback. bound is false
        // while the activity is stopped.
        unbindFromService();
    }
}
