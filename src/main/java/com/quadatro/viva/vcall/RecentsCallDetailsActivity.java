/*
 * Lists one account's call records between two dates, loaded off the main thread by
 * CallDetailsLoader through queryCallRecords, and lets the user act on them. A tap opens a dialog
 * whose options depend on whether the loaded contact is displayable. The options either open other
 * screens or dial through the bound ManageCallService after a contact check and a permission
 * request. A long press deletes the record and restarts the loader. Dial state passes through
 * selectedNumber, selectedCall and pendingPermission, which the permission callbacks for request
 * codes 2050 and 2051 read back; the service is bound in onStart and unbound in onStop.
 */
package com.quadatro.viva.vcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.PermissionsActivity;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.GroupsActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.vcall.CallRecords.CallHistoryItem;

import java.util.ArrayList;

public class RecentsCallDetailsActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<ArrayList<CallHistoryItem>>,
		SearchView.OnQueryTextListener {
	private FrameLayout emptyLayout;
	private FrameLayout loadingLayout;
	private ListView listView;
	private int callType = 0;
	private long accountId;
	private RecentCallsAdapter adapter;
	private long fromDate;
	private long toDate;

	private SearchView searchView;
	private String selectedNumber;
	private AppPermissions.PermissionRequest pendingPermission;
	private ContactInfo2 selectedCall;
	private Context context;

	private ManageCallService boundService;
	/**
	 * bound is set only here, once the binder yields a service, and startCallService then runs
	 * initMediaIfNeeded for that connection.
	 */
	private ServiceConnection sConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			ManageCallService.LocalBinder b = (ManageCallService.LocalBinder) binder;
			boundService = b.getService();
			if (boundService != null) {
				bound = true;
				startCallService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bound = false;
		}
	};
	private boolean bound = false;
	private boolean binding;

	/**
	 * Being static, it reaches the activity only through the explicit field, which
	 * queryCallRecords uses for the content resolver and string resources; its query parameters
	 * are fixed when it is built, so new values need a new loader.
	 */
	public static class CallDetailsLoader extends
			AsyncTaskLoader<ArrayList<CallHistoryItem>> {
		private RecentsCallDetailsActivity activity;
		private int callType;
		private long accountId;
		private long fromDate;
		private long toDate;

		public CallDetailsLoader(RecentsCallDetailsActivity activity,
				int callType, long accountId, long fromDate, long toDate) {
			super(activity.getApplicationContext());
			this.callType = callType;
			this.activity = activity;
			this.accountId = accountId;
			this.fromDate = fromDate;
			this.toDate = toDate;
		}

		@Override
		public ArrayList<CallHistoryItem> loadInBackground() {
			return queryCallRecords(activity, callType, accountId, fromDate,
					toDate);
		}
	}

	/**
	 * Builds one CallHistoryItem per row of the range query. Column 0 is the row id, 1 the account
	 * id, 2 the status, 3 the date, 4 the duration, 5 the call type and 6 the session id. An empty
	 * cursor yields an empty list, and a non-numeric column 1 makes Long.parseLong throw.
	 */
	private static ArrayList<CallHistoryItem> queryCallRecords(
			RecentsCallDetailsActivity activity, int callType, long accountId,
			long fromDate, long toDate) {
		// Rows come from RecentCallsGrouping.queryCallsInRange with the type, account and date
		// bounds taken from the intent, each -1 when its extra was absent.
		Cursor c = RecentCallsGrouping.queryCallsInRange(activity, callType,
				accountId, fromDate, toDate);
		CallHistoryItem newItem;
		ArrayList<CallHistoryItem> items = new ArrayList<CallHistoryItem>();

		// displayName and extraInfo live across loop iterations and serve as the lookup cache;
		// they stay empty when the contact query finds no row, so the next row queries again.
		String phoneNumersFilter = "";
		String displayName = "";
		String extraInfo = "";

		String[] contactProjection = { "display_name", "identifier",
				"time_stamp" };
		String contactQuery = "_id=?";

		Cursor contactCursor;

		while (c.moveToNext()) {
			newItem = new CallHistoryItem();

			newItem.id = c.getLong(0);
			newItem.accountId = Long.parseLong(c.getString(1));

			// The contact is looked up once and reused for the following rows
			if (!TextUtils.isEmpty(displayName)) {
				newItem.displayName = displayName;
				newItem.extraInfo = extraInfo;
			} else {

				contactCursor = activity.getContentResolver().query(
						AccountsContentProvider.CONTENT_URI,
						contactProjection, contactQuery,
						new String[] { String.valueOf(newItem.accountId) },
						null);
				if (contactCursor != null && contactCursor.moveToFirst()) {
					displayName = contactCursor.getString(0);
					extraInfo = contactCursor.getString(2);
					// With no stored name, column 1 is split on commas: the second piece is taken
					// when there are exactly two, else the first, and a leading 00 becomes +, so a
					// value of 0049 shows as +49.
					if (TextUtils.isEmpty(displayName)) {
						phoneNumersFilter = c.getString(1);

						String[] phones = phoneNumersFilter.split(",");
						if (phones.length == 2) {
							displayName = phones[1].startsWith("00") ? phones[1]
									.replaceFirst("00", "+") : phones[1];
						} else {
							displayName = phones[0].startsWith("00") ? phones[0]
									.replaceFirst("00", "+") : phones[0];
						}
					}

					// When the fallback also yields nothing, the row shows the unknown string, but
					// displayName stays empty, so the following row repeats the lookup.
					if (!TextUtils.isEmpty(displayName))
						newItem.displayName = displayName;
					else
						newItem.displayName = activity
								.getString(R.string.unknown);
					if (!TextUtils.isEmpty(extraInfo))
						newItem.extraInfo = extraInfo;
					else
						newItem.extraInfo = "";

				}
				// Closed whether or not a row was found; when the cursor is null or empty, this
				// row's displayName and extraInfo stay unset.
				if (contactCursor != null)
					contactCursor.close();

			}
			newItem.status = c.getInt(2);
			newItem.duration = c.getLong(4);
			newItem.date = c.getLong(3);
			newItem.callType = c.getInt(5);
			newItem.sessionId = c.getString(6);
			items.add(newItem);
		}
		c.close();
		return items;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_calls);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		CallUtils.startActivity(this, ManageCallService.class);

		emptyLayout = (FrameLayout) findViewById(R.id.layoutEmptyRecentCalls);
		loadingLayout = (FrameLayout) findViewById(R.id.layoutProgressLoading);
		listView = (ListView) findViewById(R.id.lstRecentCalls);

		loadingLayout.setVisibility(View.VISIBLE);

		android.graphics.drawable.Drawable d = new ColorDrawable(getResources()
				.getColor(android.R.color.transparent));
		listView.setDivider(d);

		// An adapter with no records is set first, so the list and onQueryTextChange have an
		// adapter before the loader delivers.
		setEmptyAdapter();

		Intent args = getIntent();
		callType = args.getIntExtra("CallType", -1);
		accountId = args.getLongExtra("account_id", -1);

		fromDate = args.getLongExtra("fromDate", -1);
		toDate = args.getLongExtra("toDate", -1);

		// restartLoader reuses loader id 1, so a restart replaces this loader and rebuilds it from
		// the current field values.
		getSupportLoaderManager().initLoader(1, null, this);

		setupListeners();

		// context is read by the click handlers and dialogs, which run only after onCreate has
		// returned.
		context = this;
	}

	private void setupListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				final long cid = ((CallHistoryItem) listView.getAdapter()
						.getItem(position)).accountId;
				final String sessionId = ((CallHistoryItem) listView
						.getAdapter().getItem(position)).sessionId;
				// Rows with an account id of zero or below open no dialog at all.
				if (cid > 0) {
					selectedCall = ContactSyncUtils
							.loadContact(context, cid);

					if (selectedCall.isDisplayable()) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						String strAudioCall = getString(R.string.call_audio_call);
						String strMessage = getString(R.string.call_message);
						String strConferenceDetails = getString(R.string.call_conference_details);
						String strCallDetails = getString(R.string.call_details);

						String[] options = new String[] { strAudioCall,
								strMessage, strCallDetails };
						// The conference option is added only for a non-empty session id, so case
						// 3 below can be chosen only then.
						if (!TextUtils.isEmpty(sessionId))
							options = new String[] { strAudioCall,
									strMessage, strCallDetails,
									strConferenceDetails };

						builder.setItems(options,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent intent = new Intent(
													context,
													GroupsActivity.class);
											intent.putExtra(
													"account_id",
													cid);
											intent.putExtra("MakeCall", true);
											startActivity(intent);
											break;
										case 1:
											Intent detailsIntent = new Intent(
													context,
													GroupsActivity.class);
											detailsIntent.putExtra(
													"account_id",
													cid);
											startActivity(detailsIntent);
											break;
										// This activity is opened again with only account_id, so
										// in the new instance CallType, fromDate and toDate read
										// their -1 defaults.
										case 2:
											Intent callsIntent = new Intent(
													context,
													RecentsCallDetailsActivity.class);
											callsIntent.putExtra(
													"account_id",
													cid);
											startActivity(callsIntent);
											break;
										case 3:

											Intent confIntent = new Intent(
													context,
													CallSessionActivity.class);
											confIntent
													.putExtra(
															"SessionID",
															sessionId);
											startActivity(confIntent);
											break;
										}
									}
								});
						builder.show();

					} else {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						String strAudioCall = getString(R.string.call_audio_call);

						String strVideoCall = getString(R.string.call_video_call);
						String strMessage = getString(R.string.call_message);

						String[] options = new String[] { strAudioCall,
								strMessage };
						// Video is offered only when the feature flag is on, and onClick reads the
						// flag again to map the tapped index, so both reads must agree.
						if (featureFlagsListener.isVideoCallEnabled())
							options = new String[] { strAudioCall, strVideoCall,
									strMessage };

						final long accountId = cid;

						builder.setItems(options,
								new DialogInterface.OnClickListener() {

									private final int AUDIO = 0;
									private final int VIDEO = 1;

									public void dialWithPermission(
											String selectedNumber,
											boolean isVideo) {
										RecentsCallDetailsActivity.this.selectedNumber = selectedNumber;
										pendingPermission = CallUtils
												.dialOrRequestPermissions(
														activity,
														boundService,
														RecentsCallDetailsActivity.this.selectedNumber,
														isVideo);
									}

									public void onClick(DialogInterface dialog,
											int which) {
										boolean isVideoEnabled = featureFlagsListener
												.isVideoCallEnabled();
										boolean isVideo = false;

										// With video calls the items are audio, video, message:
										// both call items go to AUDIO, the message item to 1
										if (isVideoEnabled) {
											if (which != AUDIO
													&& which != VIDEO) {
												which = 1;
											} else {
												isVideo = which == VIDEO;
												which = AUDIO;
											}
										}

										// For example, with video on, a tap on item 1 sets isVideo
										// and dials through AUDIO; with video off, the same index
										// 1 is the message item and reaches case 1 unchanged.
										switch (which) {

										case AUDIO: {
											// Dialing does nothing until onServiceConnected has
											// set bound, and it also stops when the account id or
											// the contact number is missing.
											if (!bound)
												return;
											try {

												if (accountId <= 0
														|| selectedCall == null)
													return;

												final String number = selectedCall
														.getNumber();

												if (TextUtils.isEmpty(number))
													return;

												final boolean video = isVideo;
												// dialWithPermission is reached only through this
												// callback passed to checkContactAndRun. It stores
												// the number in selectedNumber and the returned
												// request in pendingPermission, which the permission
												// callbacks below read.
												Runnable callback = () -> dialWithPermission(
														number,
														video);

												Activity activity = RecentsCallDetailsActivity.this.activity;

												AppUtils.checkContactAndRun(
														activity, number,
														callback);

											} catch (Exception e) {
												e.printStackTrace();
											}
											break;
										}

										// message
										case 1: {
											if (accountId <= 0
													|| selectedCall == null)
												return;
											String number = selectedCall
													.getNumber();
											if (TextUtils.isEmpty(number))
												return;

											// The number is only checked to be non-empty; the chat
											// screen receives just the account id.
											Intent intent = new Intent(
													context,
													ChatsActivity.class);
											intent.putExtra(
													"account_id",
													accountId);
											startActivity(intent);

											break;
										}

										}

									}
								});
						builder.show();

					}

				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					// The row's id is what is passed to deleteById, and the list is
					// reloaded after the deletion.
					final long aid = ((CallHistoryItem) listView.getAdapter()
							.getItem(position)).id;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage(R.string.call_sure_to_delete_recent_call);
					builder.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									RecentCallsGrouping.deleteById(context,
											aid);
									restartLoader();
								}
							});

					builder.setNegativeButton(android.R.string.no, null);
					builder.setCancelable(true);
					Dialog deleteDialog = builder.show();
					deleteDialog.setCanceledOnTouchOutside(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returning true consumes the long press, so the item click dialog does not open
				// as well.
				return true;
			}
		});

	}

	@Override
	public Loader<ArrayList<CallHistoryItem>> onCreateLoader(int id,
			Bundle args) {
		CallDetailsLoader loader = new CallDetailsLoader(this, callType,
				accountId, fromDate, toDate);
		// AsyncTaskLoader does not load when started unless onStartLoading is overridden, which
		// CallDetailsLoader does not do, so this forceLoad is what starts the query.
		loader.forceLoad();
		return loader;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.searchmenu, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(this);

		return true;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<CallHistoryItem>> loader,
			ArrayList<CallHistoryItem> records) {
		showCallRecords(loader, records);

	}

	@Override
	public void onLoaderReset(Loader<ArrayList<CallHistoryItem>> loader) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filtering acts on whichever adapter showCallRecords set last; returning false leaves the
		// search view's default handling in place.
		if (adapter != null) {
			adapter.getFilter().filter(newText);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	private void restartLoader() {
		getSupportLoaderManager().restartLoader(1, null,
				RecentsCallDetailsActivity.this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarting on each start reloads the list whenever the screen becomes visible again.
		restartLoader();
		CallUtils.startActivity(this, ManageCallService.class);
		// bound becomes true only in onServiceConnected, so dialing acts only after the connection
		// arrives.
		connectService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		disconnectService();
	}

	private void disconnectService() {
		if (sConn == null)
			return;
		// binding holds the return value of bindService, so unbindService is called only for a
		// bind that was accepted, and both flags are then reset.
		if (binding) {
			this.context.unbindService(sConn);
			binding = false;
			bound = false;
		}
	}

	private void connectService() {
		if (sConn == null)
			return;

		Intent intent = new Intent(this.context, ManageCallService.class);
		binding = this.context.bindService(intent, sConn, Context.BIND_AUTO_CREATE);

	}

	/**
	 * Synchronized and guarded by bound; it is reached from onServiceConnected once boundService
	 * has been set.
	 */
	private synchronized void startCallService() {

		if (!bound)
			return;
		boundService.initMediaIfNeeded();

	}


	private void showCallRecords(Loader<ArrayList<CallHistoryItem>> loader,
			ArrayList<CallHistoryItem> records) {
		loadingLayout.setVisibility(View.GONE);

		// An empty result hides the list and shows the empty layout; otherwise a new adapter
		// replaces the previous one on every load.
		if (records.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);

		} else {
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new RecentCallsAdapter(context, records);
			listView.setAdapter(adapter);
		}
	}

	private void setEmptyAdapter() {
		adapter = new RecentCallsAdapter(this, null);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the 2050 and 2051 requests are handled here. On RESULT_OK outside settings mode,
		// the stored pendingPermission is requested directly, and the answer arrives in
		// onRequestPermissionsResult.
		if ((requestCode == 2050
				|| requestCode == 2051))
		{
			if(resultCode == RESULT_OK)
			{
				if (!PermissionsActivity.isSettingsMode(data))
				{
					AppPermissions.requestPermissionsDirectly(this, pendingPermission);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults)
	{
		if (requestCode != 2050
				&& requestCode != 2051)
		{
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			return;
		}

		CallUtils.PermissionResultListener listener = new CallUtils.PermissionResultListener()
		{
			@Override
			public void onPermissionGranted()
			{
				// Dialing uses the selectedNumber stored by dialWithPermission and needs the
				// service still bound; otherwise a granted permission does nothing.
				if (bound
						&& !TextUtils.isEmpty(selectedNumber)) 
				{
					// 2051 is the video call request
					CallUtils.dialNumberOrVideo(boundService, selectedNumber,
							requestCode == 2051);
				}
			}

			@Override
			public void onPermissionRequested(AppPermissions.PermissionRequest permission)
			{
				PermissionsActivity.startPermissionRequestWithSettings(activity, pendingPermission, true);
			}

			@Override
			public void onPermissionDenied()
			{
			}
		};

		// CallUtils.onPermissionsResult picks which listener callback runs from the grant results
		// and pendingPermission; a denial leads to no action here.
		CallUtils.onPermissionsResult(this, permissions, grantResults,
				pendingPermission, listener);
	}
}
