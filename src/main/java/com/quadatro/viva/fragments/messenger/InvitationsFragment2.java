/*
 * Lists the forward invitations of one direction, set by the DIRECTION argument, from the
 * invitations content provider, and lets the user accept, reject or cancel them. A CursorLoader
 * fills the InvitationAdapter first, and after each action reloadList queries the provider again
 * and swaps the new cursor in. Row clicks, the adapter's button callback and the context menu each
 * read direction and status from the row's cursor and send the row's account_id to an action. Each
 * action shows a progress dialog and calls VivaAppManager on a new thread. Once the call succeeds,
 * the action updates or deletes provider rows, then dismisses the dialog on the UI thread and
 * either reloads the list or toasts the detail held in the shared result field.
 */
package com.quadatro.viva.fragments.messenger;

import app.base.BaseFragment;
import app.data.ChatRepository;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.InvitationAdapter;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.globaltools.ParsedResult;

import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.Date;

public class InvitationsFragment2 extends BaseFragment implements LoaderManager.LoaderCallbacks{
	/**
	 * Row of the last item click; onCreateContextMenu and onContextItemSelected use it when they
	 * get no menuInfo.
	 */
	public int selectedPosition;
	/**
	 * Set by every action before its worker thread starts, and dismissed by that action's
	 * UI-thread callback.
	 */
	public ProgressDialog progressDialog;

	public InvitationAdapter adapter;
	/**
	 * Session account read in onCreateView and given to the adapter; the actions take their
	 * accountId from the row instead.
	 */
	public long accountId;
	/**
	 * From the DIRECTION argument: 1 on the received tab, 0 on the sent tab; both the loader
	 * selection and reloadList embed it.
	 */
	public int direction;
	public ListView listView;
	/**
	 * One instance reused by all actions: VivaAppManager fills it on the worker thread and the UI
	 * thread reads its detail for the failure toast.
	 */
	public ParsedResult result = new ParsedResult();
	/**
	 * Column set for both the loader and reloadList; the click, menu and button handlers look up
	 * direction, account_id and status by name, so those must stay here.
	 */
	public String[] projection = { "_id", 
			"account_id", 
			"direction", 
			"invitation_type", 
			"invitation_body", 
			"invitation_date", 
			"invitation_id", 
			"status" };
	
	
	/**
	 * Asks whether to accept or reject a received forward from account_id. Both buttons carry
	 * account_id into listeners that make the server call.
	 */
	public void showForwardDialog(final long account_id)
	{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			String peerName;
			builder.setTitle(R.string.forward_invitation);
			
			String inviterIdentifier;
			// Looks up the account's row; with no row both names stay empty, so the fallback below
			// labels the peer as unknown.
			Cursor cursor = ChatRepository.queryAccounts(getActivity(), new String[] {"display_name", "identifier"},
					"_id=?", new String[]{""+account_id}, null);
			
			if(cursor.moveToFirst())
			{
				peerName = cursor.getString(0);
				inviterIdentifier = cursor.getString(1);
			}
			else
			{
				peerName = "";
				inviterIdentifier = "";
			}
			
			// no display name: show the phone part of the identifier in international form
			if(TextUtils.isEmpty(peerName))
				if(TextUtils.isEmpty(inviterIdentifier))
					peerName = getString(R.string.unknown);
				else{
					// Example: "abc,0049151" has two parts and gives "+49151"; a one-part
					// "0049151" gives the same through temp[0]; three or more parts also use
					// temp[0].
					String [] temp = inviterIdentifier.split(",");
					if(temp.length==2){
						if( temp[1].startsWith("00")) 
					peerName = temp[1].replaceFirst("00", "+");
					else
						peerName =  temp[1];
					}
					else{
						if( temp[0].startsWith("00")) 
						peerName =  temp[0].replaceFirst("00", "+");
					else
						peerName =  temp[0];
					}
				}
	
				builder.setMessage(getString(R.string.forward_invitation_message, peerName ));
				builder.setPositiveButton(R.string.accept, new AcceptForwardClickListener(account_id));
				builder.setNegativeButton(R.string.reject, new RejectForwardClickListener(account_id));
				builder.show();
	}
	
	
	
	/**
	 * Accepts the pending forward from accountId. Once the server call succeeds, it marks that row
	 * accepted, declines every other pending received forward on the server, and deletes their
	 * rows.
	 */
	public final void acceptInvitation(final long accountId){
		progressDialog = ProgressDialog.show(getActivity(),null,getString(R.string.processing),true,false);
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// "T" accepts, while cancelForward and the reject paths send "F" for the same
				// request.
				final boolean success = VivaAppManager.getInstance(activity).answerForwardRequest(accountId, "T", result);
				
				if (success) {
					//first accept forward
					ContentValues values = new ContentValues();
					// Status 2 and a fresh date turn the pending row (status 1) into an accepted
					// one; the status = 1 filter leaves an already accepted row alone.
					values.put("status", 2);
					values.put("invitation_date",  new Date().getTime());
					// Must run before the query below: once this row is status 2 it no longer
					// matches status = 1, so it is neither declined nor deleted with the others.
					activity.getContentResolver().update(InvitationsContentProvider.contentUri, values, "account_id = ? AND invitation_type = ? AND direction = ? AND status = ?", new String[]{String.valueOf(accountId),String.valueOf(36), String.valueOf(1), String.valueOf(1) } );
					
					//then cancel all other forwards
					Cursor c = activity.getContentResolver().query(InvitationsContentProvider.contentUri, new String[] {"account_id"},
							"invitation_type = ? AND status = ? AND direction = ?", new String[] {String.valueOf(36), String.valueOf(1), String.valueOf(1) }, null);
					// A separate result keeps these declines from overwriting result, which the
					// toast reads; their return values are not used.
					ParsedResult res = new ParsedResult();
					while(c.moveToNext()){
						VivaAppManager.getInstance(activity).answerForwardRequest(c.getLong(0), "F",res);
					}
					c.close();
					// Same filter as the query, so only the just-declined pending rows go and the
					// accepted row stays.
					activity.getContentResolver().delete(InvitationsContentProvider.contentUri, "invitation_type = ? AND status = ? AND direction = ?", new String[] {String.valueOf(36), String.valueOf(1), String.valueOf(1) });
				}

				activity.runOnUiThread(new Runnable() {
					public void run() {
						// When the fragment was detached in the meantime, nothing is shown or
						// reloaded, since reloadList and the toast need getActivity.
						if (!isAdded())
							return;
						progressDialog.dismiss();
						if (success) {
							reloadList();
						}
						else
						{
							Toast.makeText(getActivity(), result.getDetail(), Toast.LENGTH_LONG).show();
						}
					}
				});
				
			}
		}).start();
		
	}
	
	/**
	 * Withdraws a forward sent for accountId (direction 0). Its provider rows are deleted on the
	 * UI thread, and only after the server confirms.
	 */
	public final void cancelSentInvitation(final long accountId) {

		progressDialog = ProgressDialog.show(getActivity(),null,getString(R.string.processing),true,false);
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Long> ids = new ArrayList<Long>();
				ids.add(accountId);
				// cancelForwardRequests takes a count and a list, so one id is wrapped in a
				// one-element list.
				final boolean success = VivaAppManager.getInstance(activity).cancelForwardRequests(ids.size(), ids, result);
				
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// This callback goes on when detached: the captured activity still deletes
						// rows and clears old data, and only the dialog, reload and toast check
						// isAdded.
						if (isAdded())
							progressDialog.dismiss();
						if (success) {
							// Removes every sent-direction row for that account, of any type or
							// status.
							String selection = "account_id = "+accountId+"  AND direction = 0";
							activity.getContentResolver().delete(InvitationsContentProvider.contentUri, selection, null);
							VivaAppManager.getInstance(activity).clearOldData();
							if (isAdded())
								reloadList();
						}
						else if (isAdded())
						{
							Toast.makeText(getActivity(), getString(R.string.msg_unable_cancel_forward_x,result.getDetail()), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}
	
	public void swapCursor(Loader loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	/**
	 * Queries on the calling thread with the loader's selection and newest-first order, and gives
	 * the cursor to the adapter; actions call it from the UI thread.
	 */
	public void reloadList()
	{
		// forward invitations (type 36) of this tab's direction
		String selection = "invitation_type = 36 AND direction = "+ direction ;
		Cursor cursor = getActivity().getContentResolver().query(InvitationsContentProvider.contentUri, projection, selection, null, "invitation_date DESC");
		adapter.swapCursor(cursor);
	}
	/**
	 * Declines a received forward on the server. With isPending, only the account's status 1 rows
	 * are deleted; otherwise its received rows of any status go, such as an accepted one.
	 */
	public final void cancelForward(final long accountId, final boolean isPending) {
		progressDialog = ProgressDialog.show(getActivity(),null,getString(R.string.processing),true,false);
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean success = VivaAppManager.getInstance(activity).answerForwardRequest(accountId, "F", result);
				
				if (success) {
					String selection = "account_id = "+accountId+" AND invitation_type = 36 AND direction = 1";
					if(isPending)
						selection += " AND status = 1";
					activity.getContentResolver().delete(InvitationsContentProvider.contentUri, selection, null);
					VivaAppManager.getInstance(activity).clearOldData();
				}
				
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (!isAdded())
							return;
						progressDialog.dismiss();
						if (success) {
							reloadList();
						}
						else
						{
							Toast.makeText(getActivity(), result.getDetail(), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Handles the one menu entry, cancel forward, for the chosen row. Direction 1 declines with
	 * "F" and deletes the account's received rows; any other direction withdraws through
	 * cancelForwardRequests and deletes its sent rows.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		android.widget.AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Both tabs are instances of this class, so the instance that isn't shown returns false
		// and leaves the event to others.
		if(!getUserVisibleHint()){
			return false;
		}
		// The menu is also opened from a click on a row, with that row's menuInfo; should menuInfo
		// be null, the position saved in onItemClick is used.
		final int position = info!=null?info.position:selectedPosition;
		Cursor cursor = (Cursor) adapter.getItem(position);
		// Read from the row; it shadows the field, which the query filter makes equal to it.
		int direction = cursor.getInt(cursor.getColumnIndex("direction"));
		final long accountId = cursor.getLong(cursor.getColumnIndex("account_id"));
		if(direction == 1)
		{
			progressDialog = ProgressDialog.show(getActivity(),null,getString(R.string.processing),true,false);
			final Activity activity = getActivity();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean success = VivaAppManager.getInstance(activity).answerForwardRequest(accountId, "F", result);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (isAdded())
								progressDialog.dismiss();
							if (success) {
								String selection = "account_id = "+accountId+" AND invitation_type = 36 AND direction = 1";
								activity.getContentResolver().delete(InvitationsContentProvider.contentUri, selection, null);
								VivaAppManager.getInstance(activity).clearOldData();
								if (isAdded())
									reloadList();
							}
							else if (isAdded())
							{
								Toast.makeText(getActivity(), getString(R.string.msg_unable_cancel_forward_x,result.getDetail()), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}).start();
		}
		else
		{
			progressDialog = ProgressDialog.show(getActivity(),null,getString(R.string.processing),true,false);
			final Activity activity = getActivity();
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<Long> ids = new ArrayList<Long>();
					ids.add(accountId);
					final boolean success = VivaAppManager.getInstance(activity).cancelForwardRequests(ids.size(), ids, result);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (isAdded())
								progressDialog.dismiss();
							if (success) {
								String selection = "account_id = "+accountId+"  AND direction = 0";
								activity.getContentResolver().delete(InvitationsContentProvider.contentUri, selection, null);
								VivaAppManager.getInstance(activity).clearOldData();
								if (isAdded())
									reloadList();
							}
							else if (isAdded())
							{
								Toast.makeText(getActivity(), getString(R.string.msg_unable_cancel_forward_x,result.getDetail()), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}).start();
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		android.widget.AdapterView.AdapterContextMenuInfo info = (android.widget.AdapterView.AdapterContextMenuInfo) menuInfo;
		// Same fallback as onContextItemSelected, so a menu opened from a row click uses the
		// clicked row.
		int position = info!=null?info.position:selectedPosition;
		Cursor cursor = (Cursor) adapter.getItem(position);
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		// Only pending (1) or accepted (2) rows get the cancel entry; other statuses leave the
		// menu empty.
		if(status==2 || status==1)
			menu.add(0,0,1,R.string.msg_cancel_forward);
	}

	/**
	 * Only loader 0 is started, so id and bundle are not read; direction was set in onCreateView,
	 * which runs before onViewCreated starts the loader.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle bundle) {
		
		String selection = "invitation_type = 36 AND direction = "+ direction ;
		return new CursorLoader(getActivity(), InvitationsContentProvider.contentUri, projection, selection, null, "invitation_date DESC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view= inflater.inflate(R.layout.chat_listview, null);
		// The pager adapter always supplies this argument; a bundle without DIRECTION gives 0, the
		// sent direction.
		direction = getArguments().getInt("DIRECTION");
		accountId = UserSession.getCurrentAccountId(getActivity());
		return view;
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object object) {
		Cursor cursor = (Cursor) object;
		swapCursor(loader, cursor);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the loader's cursor so the adapter stops using data the loader is releasing.
		adapter.swapCursor(null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) getView().findViewById(R.id.chat_list);
		TextView empty = (TextView) getView().findViewById(R.id.empty_list_view);
		empty.setText(R.string.no_invitations);
		// Starts with no cursor; onLoadFinished supplies the first one.
		adapter = new InvitationAdapter(getActivity(), null, accountId);
		listView.setAdapter(adapter);
		listView.setEmptyView(empty);
		registerForContextMenu(listView);
		// Received pending rows open the accept/reject dialog. Received accepted rows and sent
		// pending rows open the context menu with its cancel entry. Other rows do nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// Saved before anything else; the context menu falls back to it when it gets no
				// menuInfo.
				selectedPosition = position;
		        Cursor cursor = (Cursor) adapter.getItem(position);
		        int direction = cursor.getInt(cursor.getColumnIndex("direction"));
		        final long accountId = cursor.getLong(cursor.getColumnIndex("account_id"));
		        int status = cursor.getInt(cursor.getColumnIndex("status"));
				if(direction == 1)
				{
					if(status == 1)
					{
						showForwardDialog(accountId);
					}
					else if(status ==2 )
					{
						listView.showContextMenuForChild(view);
					}
				}
				else
				{
					if(status == 1 )
					{
						listView.showContextMenuForChild(view);
					}
				}
			}
		});
		// Started after the adapter exists, since onLoadFinished swaps the cursor into it.
		getLoaderManager().initLoader(0, null, this);
		// Row buttons: on a received pending row, btnAccept accepts and any other value declines
		// and deletes only the pending rows. A received accepted row declines and deletes all of
		// its received rows, and a sent pending row is withdrawn.
		adapter.setActionListener(new InvitationAdapter.InvitationActionListener() {
			
			@Override
			public void onAction(int position, int value) {
				Cursor cursor = (Cursor) adapter.getItem(position);
		        int direction = cursor.getInt(cursor.getColumnIndex("direction"));
		        final long accountId = cursor.getLong(cursor.getColumnIndex("account_id"));
		        int status = cursor.getInt(cursor.getColumnIndex("status"));
				if(direction == 1)
				{
					if(status == 1)
					{
						if(value == R.id.btnAccept)
						acceptInvitation(accountId);
						else
							cancelForward(accountId, true);
					}
					else if(status ==2 )
					{
						cancelForward(accountId, false);
					}
				}
				else
				{
					if(status == 1 )
					{
						cancelSentInvitation(accountId);
					}
				}
				
			}
		});
		
	}

	
	
	/**
	 * Positive button of the forward dialog; runs the same steps as acceptInvitation for the
	 * account it was built with, including updating before the query so the accepted row isn't
	 * declined.
	 */
	public class AcceptForwardClickListener implements DialogInterface.OnClickListener{

		public final long accountId;
		public AcceptForwardClickListener(long accID){
			accountId = accID;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			progressDialog = ProgressDialog.show(getActivity(),null,getString(R.string.processing),true,false);
			final Activity activity = getActivity();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean success = VivaAppManager.getInstance(activity).answerForwardRequest(accountId, "T", result);
					
					if (success) {
						//first accept forward
						ContentValues values = new ContentValues();
						values.put("status", 2);
						values.put("invitation_date",  new Date().getTime());
						activity.getContentResolver().update(InvitationsContentProvider.contentUri, values, "account_id = ? AND invitation_type = ? AND direction = ? AND status = ?", new String[]{String.valueOf(accountId),String.valueOf(36), String.valueOf(1), String.valueOf(1) } );
						
						//then cancel all other forwards
						Cursor c = activity.getContentResolver().query(InvitationsContentProvider.contentUri, new String[] {"account_id"},
								"invitation_type = ? AND status = ? AND direction = ?", new String[] {String.valueOf(36), String.valueOf(1), String.valueOf(1) }, null);
						ParsedResult res = new ParsedResult();
						while(c.moveToNext()){
							VivaAppManager.getInstance(activity).answerForwardRequest(c.getLong(0), "F",res);
						}
						c.close();
						activity.getContentResolver().delete(InvitationsContentProvider.contentUri, "invitation_type = ? AND status = ? AND direction = ?", new String[] {String.valueOf(36), String.valueOf(1), String.valueOf(1) });
					}

					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (!isAdded())
								return;
							progressDialog.dismiss();
							if (success) {
								reloadList();
							}
							else
							{
								Toast.makeText(getActivity(), result.getDetail(), Toast.LENGTH_LONG).show();
							}
						}
					});
					
				}
			}).start();
		}
	}
	
	/**
	 * Negative button of the forward dialog; declines on the server and then deletes only that
	 * account's pending received rows, as cancelForward does with isPending true.
	 */
	public class RejectForwardClickListener implements DialogInterface.OnClickListener{

		public final long accountId;
		public RejectForwardClickListener(long accID){
			accountId = accID;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {

			progressDialog = ProgressDialog.show(getActivity(),null,getString(R.string.processing),true,false);
			final Activity activity = getActivity();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean success = VivaAppManager.getInstance(activity).answerForwardRequest(accountId, "F", result);
					
					if (success) {
						String selection = "account_id = "+accountId+" AND invitation_type = 36 AND direction = 1 AND status = 1";
						activity.getContentResolver().delete(InvitationsContentProvider.contentUri, selection, null);
						VivaAppManager.getInstance(activity).clearOldData();
					}
					
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (!isAdded())
								return;
							progressDialog.dismiss();
							if (success) {
								reloadList();
							}
							else
							{
								Toast.makeText(getActivity(), result.getDetail(), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}).start();
		}
	}
	
	
}
