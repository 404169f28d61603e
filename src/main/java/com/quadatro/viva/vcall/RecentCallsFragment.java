/*
 * Shows one tab of call history as a list grouped by day, and turns taps on a row into calls,
 * chats, session views or day detail screens. Each start reloads the list through loader id 1. Its
 * background task reads the call rows for this tab's callType, fills in names and flags from the
 * accounts provider using caches shared with sibling tabs, and hands the result to updateList. The
 * fragment binds to ManageCallService between onStart and onStop, and non-group calls are placed
 * only while that binding is live. Permission results for request codes 2050 and 2051 come back
 * through onActivityResult and onRequestPermissionsResult, and both reuse the request stored when
 * dialing began.
 */
package com.quadatro.viva.vcall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ActionCallback;
import app.base.BaseFragment;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as one page of CallTabsFragment, which must be its parent: the adapter, the clear dialog
 * and buildCallItems all cast getParentFragment to that type. The ActionCallback methods let the
 * parent push search text and intents into this tab.
 */
public class RecentCallsFragment extends BaseFragment implements ActionCallback, LoaderManager.LoaderCallbacks {

    /**
     * Set from the return value of CallUtils.dialOrRequestPermissions in placeCall and read again
     * in both permission callbacks, so a permission result applies to the last dial attempt made
     * from this tab.
     */
    public AppPermissions.PermissionRequest permissionRequest;
    public FrameLayout emptyView;
    public FrameLayout progressView;
    public RecyclerView recyclerView;
    public CallHistoryAdapter adapter;
    public ContactInfo2 contact;
    /**
     * Holds the identifier of the last tapped row. onPermissionGranted dials it, so it must still
     * hold that value when the permission result arrives.
     */
    public String identifier;
    public CallTabsFragment parentFragment;
    public ManageCallService callService;
    // Data
    public int callType = 0;
    /**
     * Keyed by account id, it holds the group flag that buildCallItems stores on a cache miss and
     * reads back on a hit.
     */
    public LongSparseArray videoFlags = new LongSparseArray();
    /**
     * serviceBound turns true only once the binder yields a non-null service, and
     * refreshCallService runs right after, so the service state is current before any call is
     * placed.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ManageCallService.LocalBinder localBinder = (ManageCallService.LocalBinder) binder;
            callService = localBinder.getService();
            if (callService != null) {
                serviceBound = true;
                refreshCallService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Gates placing a call and dialing after a permission grant. It is cleared both when the
     * service disconnects and when this fragment unbinds.
     */
    public boolean serviceBound = false;
    /**
     * Holds the return value of bindService, so unbindService runs only after a bind that
     * succeeded; unbinding a connection that was never registered throws.
     */
    private boolean serviceBinding;

    private void bindCallService() {
        if (serviceConnection == null) {
            return;
        }
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks
        // arrive later on the main thread, not during this call.
        serviceBinding = getActivity().bindService(new Intent(getActivity(), ManageCallService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Synchronized and guarded by serviceBound, so callService is used only after
     * onServiceConnected has set it.
     */
    private synchronized void refreshCallService() {
        if (!serviceBound) {
            return;
        }
        callService.refreshState();
    }

    private void unbindCallService() {
        if (serviceConnection == null) {
            return;
        }
        // Both flags are reset, so the bindCallService call in the next onStart starts from a
        // clean state.
        if (serviceBinding) {
            getActivity().unbindService(serviceConnection);
            serviceBinding = false;
            serviceBound = false;
        }
    }

    /**
     * Returns local midnight at the start of the day that contains time, in the device's default
     * time zone. For a time of 15:30 it gives 00:00 of the same day.
     */
    public final long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Returns the next local midnight after time, used as an exclusive upper bound; for 15:30 it
     * gives 00:00 of the following day. Calendar.add rolls over month and year ends, and setting
     * fields instead of adding a fixed 24 hours keeps days with a clock change correct.
     */
    public final long endOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Makes the framework call the menu methods below, which show the clear item only while
        // the list has rows.
        setHasOptionsMenu(true);
        CallUtils.startActivity(getActivity(), ManageCallService.class);
        parentFragment = (CallTabsFragment) getParentFragment();
        emptyView = (FrameLayout) getView().findViewById(R.id.layoutEmptyRecentCalls);
        progressView = (FrameLayout) getView().findViewById(R.id.layoutProgressLoading);
        recyclerView = (RecyclerView) getView().findViewById(R.id.rcyclerRecentCalls);
        // The progress view stays visible until updateList hides it when the first load finishes.
        progressView.setVisibility(View.VISIBLE);

        // init the adapter
        adapter = new CallHistoryAdapter(getActivity(), parentFragment, new CallHistoryAdapter.OnCallActionListener() {
            @Override
            public void onCallAction(View view, int position, int callAction) {
                long id = ((CallRecords.CallRecord) adapter.getItem(position)).getId();
                identifier = ((CallRecords.CallRecord) adapter.getItem(position)).getIdentifier();
                int status = ((CallRecords.CallRecord) adapter.getItem(position)).getStatus();
                String sessionId = ((CallRecords.CallRecord) adapter.getItem(position)).getSessionId();
                boolean isGroup = ((CallRecords.CallRecord) adapter.getItem(position)).isGroup();
                long startTime = ((CallRecords.CallRecord) adapter.getItem(position)).getStartTime();

                // Runs for every action and before the id check below, so rows with an id of zero
                // or less still pass their status here.
                CallRecords.markOpened(status);
                if (id > 0) {
                    // Action 0 places a call, action 1 places one in chat mode, 2 opens the
                    // conversation, 3 opens the call session and 4 opens the day's details. Any
                    // other value does nothing.
                    switch (callAction) {
                        case 0:
                        case 1: {
                            // Group rows start no call here. Instead the group screen receives the
                            // account id with MakeCall set to true.
                            if (isGroup) {
                                Intent intent = new Intent(getActivity(), GroupsActivity.class);
                                intent.putExtra("account_id", id);
                                intent.putExtra("MakeCall", true);
                                startActivity(intent);
                            } else {
                                // Without a bound service the tap is dropped silently, and nothing
                                // queues it for later.
                                if (!serviceBound) return;
                                if (id > 0) {
                                    try {
                                        // The lambda needs an effectively final local, and another
                                        // tap can change the identifier field before the runnable
                                        // runs, so the current value is copied first.
                                        String identifierCopy = identifier;
                                        Runnable runnable = () -> placeCall(identifierCopy, id, callAction);
                                        AppUtils.checkContactAndRun(getActivity(), identifierCopy, runnable);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                        case 2: {
                            Intent intent;
                            if (isGroup)
                                intent = new Intent(getActivity(), GroupsActivity.class);
                            else
                                intent = new Intent(getActivity(), ChatsActivity.class);
                            intent.putExtra("account_id", id);
                            startActivity(intent);
                            break;
                        }
                        case 3: {
                            Intent intent = new Intent(getActivity(), CallSessionActivity.class);
                            // The session screen receives only the session id, not the account id.
                            intent.putExtra("SessionID", sessionId);

                            startActivity(intent);
                            break;
                        }
                        case 4: {
                            Intent intent = new Intent(getActivity(), RecentsCallDetailsActivity.class);
                            intent.putExtra("account_id", id);
                            // The range covers the whole local day of the row's start time, from
                            // its midnight up to, but not including, the next midnight.
                            intent.putExtra("fromDate", startOfDay(startTime));
                            intent.putExtra("toDate", endOfDay(startTime));

                            startActivity(intent);
                            break;
                        }
                    }
                }
            }

            // Runs from the runnable given to AppUtils.checkContactAndRun, so it first checks that
            // the fragment is still attached. If the row has no identifier, it loads the contact
            // by id and uses its avatar URL instead; when both are empty nothing is dialed.
            // Otherwise it dials or requests permissions, and keeps the returned request for the
            // permission callbacks.
            public final void placeCall(String identifier, long id, int callAction) {
                if (!isAdded()) return;
                RecentCallsFragment.this.identifier = identifier;

                if (TextUtils.isEmpty(RecentCallsFragment.this.identifier)) {
                    contact = ContactSyncUtils.loadContact(getActivity(), id);
                    if (contact != null && !TextUtils.isEmpty(contact.getAvatarUrl())) {
                        RecentCallsFragment.this.identifier = contact.getAvatarUrl();
                    }
                }
                if (!TextUtils.isEmpty(RecentCallsFragment.this.identifier)) {
                    // Only action 1 sets chat mode; action 0 passes false.
                    boolean chatMode = callAction == 1;
                    permissionRequest = CallUtils.dialOrRequestPermissions(getActivity(), callService, RecentCallsFragment.this.identifier, chatMode);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full layout on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Without arguments callType stays 0, but with arguments that lack a CallType key it
        // becomes 1. It must be set before initLoader, because onCreateLoader copies it into the
        // loader.
        if (getArguments() != null) {
           callType = getArguments().getInt("CallType", 1);
        }

        // Reuses an existing loader with id 1 if the LoaderManager still holds one; otherwise
        // onCreateLoader builds it. onStart later restarts it through reloadRecentCalls.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2050 and 2051 match the ones handled in onRequestPermissionsResult, where 2051
        // selects video.
        if ((requestCode == 2050 ||
                requestCode == 2051) && resultCode == Activity.RESULT_OK) {
            // After PermissionsActivity returns OK, the system permission dialog is shown again
            // with the stored request, unless that activity reports settings mode.
            if (!PermissionsActivity.isSettingsMode(data)) {
                AppPermissions.requestPermissionsDirectly(getActivity(), permissionRequest);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        // RecentCallsLoader does not override onStartLoading, so forceLoad is called here to start
        // the background load. The callType captured now is used for the whole load.
        Loader loader = new RecentCallsLoader(this, callType);
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The clear item, id 1234567, is added only when the list has rows. Its label follows the
        // resource names: 0 for recent, 1 for missed, 2 for incoming and 3 for outgoing calls. Any
        // other callType adds nothing.
        if (adapter.getItemCount() > 0) {
            switch (callType) {
                case 0:
                    menu.add(0, 1234567, 0,
                            getString(R.string.call_menu_clear_recent_calls));
                    break;
                case 1:
                    menu.add(0, 1234567, 0,
                            getString(R.string.call_menu_clear_missed_calls));
                    break;
                case 2:
                    menu.add(0, 1234567, 0,
                            getString(R.string.call_menu_clear_incoming_calls));
                    break;
                case 3:
                    menu.add(0, 1234567, 0,
                            getString(R.string.call_menu_clear_outgoing_calls));
                    break;
            }
        } else {
            // When the list is empty, an item left over from an earlier pass is removed and the
            // menu is rebuilt.
            if (menu.findItem(1234567) != null) {
                menu.removeItem(1234567);
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_recent_calls, container, false);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // buildCallItems returns an empty list rather than null when the fragment has no context
        // or parent, so updateList can read the size directly.
        updateList(loader, (ArrayList) data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == 1234567) {
            // The confirmation text follows callType the same way the menu label does.
            AlertDialog.Builder alert = AppUtils.createThemedDialogBuilder(getActivity());
            switch (callType) {
                case 0:
                    alert.setMessage(R.string.call_sure_to_delete_all_recent_calls);
                    break;
                case 1:
                    alert.setMessage(R.string.call_sure_to_delete_all_missed_calls);
                    break;
                case 2:
                    alert.setMessage(R.string.call_sure_to_delete_all_incoming_calls);
                    break;
                case 3:
                    alert.setMessage(R.string.call_sure_to_delete_all_outgoing_calls);
                    break;
            }
            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Deletes the rows for this tab's callType, reloads this list, and refreshes
                    // the menu so the clear item goes away once nothing is left.
                    RecentCallsGrouping.deleteByStatus(getActivity(), callType);
                    reloadRecentCalls();
                    getActivity().invalidateOptionsMenu();
                    // Clearing any tab other than 0 also reloads tab 0's fragment, while clearing
                    // tab 0 rebuilds every tab through setupTabs. The cast requires the parent's
                    // tab adapter to hold a RecentCallsFragment at position 0.
                    if (callType != 0) {
                        ((RecentCallsFragment) parentFragment.tabsAdapter.getItem(0)).reloadRecentCalls();
                    } else {
                        parentFragment.setupTabs();
                    }
                }
            });
            alert.setNegativeButton(android.R.string.no, null);
            alert.setCancelable(true);
            AlertDialog dialog = alert.show();
            dialog.setCanceledOnTouchOutside(true);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Applies the same rule as onCreateOptionsMenu each time the menu is about to show.
        if (adapter.getItemCount() == 0) {
            if (menu.findItem(1234567) != null) {
                menu.removeItem(1234567);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the two dial request codes are handled here; all others go to the superclass.
        if (requestCode == 2050 || requestCode == 2051) {
            CallUtils.PermissionResultListener listener = new CallUtils.PermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                    // Dials only if the service is still bound and an identifier was kept. Request
                    // code 2051 passes true and 2050 passes false.
                    if (serviceBound && !TextUtils.isEmpty(identifier)) {
                        CallUtils.dialNumberOrVideo(callService, identifier, requestCode == 2051);
                    }
                }

                @Override
                public void onPermissionRequested(AppPermissions.PermissionRequest permissionRequest) {
                    PermissionsActivity.startPermissionRequestWithSettings(getActivity(), RecentCallsFragment.this.permissionRequest, true);
                }

                @Override
                public void onPermissionDenied() {

                }
            };

            // CallUtils checks the grant results and picks which listener method runs, using the
            // request stored by placeCall.
            CallUtils.onPermissionsResult(getActivity(), permissions, grantResults, permissionRequest, listener);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on each start picks up calls made while the fragment was stopped, and the menu
        // is invalidated so the clear item matches the new list.
        reloadRecentCalls();
        getActivity().invalidateOptionsMenu();
        // The service is started before binding, and onStop undoes the binding, so the binding is
        // held only between start and stop.
        CallUtils.startActivity(getActivity(), ManageCallService.class);
        bindCallService();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindCallService();
    }

    @Override
    public void onText(CharSequence cs) {
        // Exceptions thrown while filtering are printed and swallowed.
        try {
            if (adapter != null) {
                adapter.getFilter().filter(cs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAction() {

    }

    @Override
    public void onIntent(Intent intent) {
        // Any delivered intent just reloads this tab's list; its contents are not read.
        reloadRecentCalls();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void updateList(Loader loader, ArrayList calls) {
        // Exactly one of the list and the empty view is shown after each load.
        progressView.setVisibility(View.GONE);
        if (calls.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The menu is invalidated after the items are set, because both menu methods decide on the
        // clear item from adapter.getItemCount().
        adapter.setItems(calls);

        getActivity().invalidateOptionsMenu();
    }

    public void reloadRecentCalls() {
        // getLoaderManager needs an attached fragment, hence the isAdded check. restartLoader
        // drops the old loader and runs onCreateLoader again with the current callType.
        if (isAdded())
            getLoaderManager().restartLoader(1, null, this);
    }

    /**
     * Runs on the loader's background thread. It reads the call rows for callType in cursor order
     * and returns one flat list that mixes DateHeaderItem and CallRecord entries for the adapter.
     * For example, rows A, A and B on one day, then A on the next, give [header, A count 2, B
     * count 1, header, A count 1].
     */
    public static ArrayList buildCallItems(RecentCallsFragment context, int callType) {
        Context ctx = context.getContext();
        CallTabsFragment parent = (CallTabsFragment) context.getParentFragment();
        // A detached fragment or a missing parent yields an empty list, so the loader still
        // delivers a result.
        if (ctx == null || parent == null) return new ArrayList();
        Cursor cursor = RecentCallsGrouping.queryCallsByStatus(ctx, callType);
        // The column indexes read from the accounts cursor below follow this projection order.
        String[] projection = new String[] {
                "display_name",
                "identifier",
                "time_stamp",
                "isgroup",
                "vivapin"
        };
        ArrayList items = new ArrayList();
        CallRecords.DateHeaderItem dateHeader = null;
        while (cursor.moveToNext()) {
            CallRecords.CallRecord callItem = new CallRecords.CallRecord();
            // Column 1 of the call cursor holds the account id as text. A non-numeric value makes
            // Long.parseLong throw, which ends the load.
            callItem.setId(Long.parseLong(cursor.getString(1)));

            // The account lookup runs once per id in each tab. The caches live on the parent
            // fragment, so values loaded by one tab are reused by the others. The cache is hit
            // only when firstTabCache and this tab's videoFlags both hold the id.
            if (parent.firstTabCache.get(callItem.getId()) == null
                    || context.videoFlags.get(callItem.getId()) == null) {
                Cursor c = ctx.getContentResolver().query(AccountsContentProvider.CONTENT_URI, projection, "_id=?", new String[] {
                        String.valueOf(callItem.getId())
                }, null);
                String viva_name = "";
                String pin = "";
                boolean isGroup = false;
                String viva_id = "";
                // When no account row matches, every value stays empty, so the record gets the
                // unknown name with an empty subtitle and identifier.
                if (c != null && c.moveToFirst()) {
                    viva_name = c.getString(0);
                    pin = c.getString(2);
                    // Only the exact text T marks a group.
                    isGroup = c.getString(3).equals("T");
                    viva_id = c.getString(4);
                    // if viva name not defined, derive it from the identifier
                    if (TextUtils.isEmpty(viva_name)) {
                        // If the identifier text has exactly two comma-separated parts, the second
                        // part is used; any other count uses the first. A leading 00 becomes a
                        // plus sign, so x,00441234 yields +441234.
                        String[] splits = c.getString(1).split(",");
                        if (splits.length == 2) {
                            viva_name = splits[1];
                            if (viva_name.startsWith("00")) {
                                viva_name = "+" + viva_name.substring(2);
                            }
                        } else {
                            viva_name = splits[0];
                            if (viva_name.startsWith("00")) {
                                viva_name = "+" + viva_name.substring(2);
                            }
                        }

                    }
                }
                if (!TextUtils.isEmpty(viva_name)) {
                    callItem.setName(viva_name);
                } else {
                    callItem.setName(ctx.getString(R.string.unknown));
                }
                if (!TextUtils.isEmpty(pin)) {
                    callItem.setSubtitle(pin);
                } else {
                    callItem.setSubtitle("");
                }
                if (!TextUtils.isEmpty(viva_id)) {
                    callItem.setIdentifier(viva_id);
                } else {
                    callItem.setIdentifier("");
                }
                callItem.setGroup(isGroup);
                // The loaded values go into this tab's videoFlags and the parent's three caches,
                // so a later load, here or in another tab, can skip the query for this id.
                context.videoFlags.put(callItem.getId(), isGroup);
                parent.firstTabCache.put(callItem.getId(), callItem.getName());
                parent.secondTabCache.put(callItem.getId(), callItem.getSubtitle());
                parent.thirdTabCache.put(callItem.getId(), callItem.getIdentifier());
                if (c != null) c.close();
            } else {
                // On a hit, a missing subtitle defaults to a single space, a missing identifier to
                // an empty string, and a missing group flag to false.
                callItem.setName((String) parent.firstTabCache.get(callItem.getId()));
                callItem.setSubtitle((String) parent.secondTabCache.get(callItem.getId(), " "));
                callItem.setGroup((Boolean) context.videoFlags.get(callItem.getId(), Boolean.FALSE));
                callItem.setIdentifier((String) parent.thirdTabCache.get(callItem.getId(), ""));
            }

            // The other cursor columns are 2 status, 3 start time, 4 duration, 5 call type and 6
            // session id. Day grouping below uses the start time.
            callItem.setStatus(cursor.getInt(2));
            callItem.setDuration(cursor.getLong(4));
            callItem.setStartTime(cursor.getLong(3));
            callItem.setCallType(cursor.getInt(5));
            callItem.setSessionId(cursor.getString(6));
            // A new header starts whenever the start time falls on a different day from the
            // current header's time. Since the header takes the time of the first row of its day,
            // rows must arrive ordered by time for each day to get a single header.
            if (dateHeader == null || !AppUtils.isSameDay(new Date(dateHeader.getTime()),
                    new Date(callItem.getStartTime()))) {
                // Date Header lagao
                dateHeader = new CallRecords.DateHeaderItem();
                dateHeader.setTime(callItem.getStartTime());
                items.add(dateHeader);
                callItem.setCount(1);
                items.add(callItem);
            } else {
                // Dono same date ke hai, ab dekho chat same id ki hai ke nahi
                if (items.get(items.size() - 1) instanceof CallRecords.CallRecord) {
                    // When the previous entry is a record for the same account on the same day,
                    // this row is folded into it. Only the count grows, and the kept record keeps
                    // the earlier row's status, time, duration and session id.
                    CallRecords.CallRecord previousItem = (CallRecords.CallRecord) items.get(items.size() - 1);
                    if (previousItem.getId() == callItem.getId()) {
                        previousItem.setCount(previousItem.getCount() + 1);
                        items.set(items.size() - 1, previousItem); // Update
                    } else {
                        callItem.setCount(1);
                        items.add(callItem);
                    }
                } else {
                    callItem.setCount(1);
                    items.add(callItem);
                }
            }
        }
        // The call cursor is closed only after the loop, while each accounts cursor is closed as
        // soon as its values are cached.
        cursor.close();
        return items;
    }

    /**
     * Holds the fragment and its callType. The context is taken from the fragment at construction,
     * so the fragment must be attached at that point.
     */
    public static class RecentCallsLoader extends AsyncTaskLoader<ArrayList> {

        public int callType;
        public RecentCallsFragment context;

        public RecentCallsLoader(RecentCallsFragment context, int callType) {
            super(context.getContext());
            this.callType = callType;
            this.context = context;
        }

        @Override
        public ArrayList loadInBackground() {
           // callType is fixed when onCreateLoader builds the loader, so a load with a changed
           // callType needs restartLoader.
           return buildCallItems(context, callType);
        }
    }

}
