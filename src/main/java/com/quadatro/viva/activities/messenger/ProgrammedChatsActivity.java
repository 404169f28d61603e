/*
 * Lists scheduled outgoing messages grouped by schedule, as timed chats or broadcasts depending on
 * an intent extra, and lets the user open, add, cancel or delete them. onCreate builds the
 * provider selection and calls loadChats, which queries one row per schedule, resolves recipient
 * names into namesByScheduleId and hands the cursor to ChatListAdapter. For each row, bindView
 * runs a second query to summarize the message types under that schedule. Adding goes through
 * BroadcastActivity with request code 137, and an OK result reloads the list. Cancelling runs on a
 * background thread and posts refreshAfterCancel to the UI thread, passing scheduleId, succeeded
 * and helper through fields.
 */
package com.quadatro.viva.activities.messenger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;
import app.base.BaseActivity;
import app.data.ChatRepository;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.ChatsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.ParsedResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ProgrammedChatsActivity extends BaseActivity {
	public boolean isProgrammedChat;
	public Cursor cursor;
	public ListView listView;
	public ChatListAdapter adapter;
	public long scheduleId;
	public ProgressDialog progressDialog;
	public boolean succeeded;
	public ParsedResult helper=new ParsedResult();
	/**
	 * Maps each schedule id (boxed as Long) to a " , "-joined recipient string, or to the
	 * broadcast-to-all label; loadChats fills it and bindView reads it.
	 */
	public HashMap namesByScheduleId=new HashMap();
	/**
	 * The US locale keeps month names and AM/PM in English whatever the device language; the
	 * pattern puts three spaces between date and time.
	 */
	public SimpleDateFormat dateFormat=new SimpleDateFormat("dd MMM yy   hh:mm a", Locale.US);
	public String selection;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chat_listview);
		listView=(ListView) findViewById(R.id.chat_list);

		// enable up navigation
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView emptyView=(TextView) findViewById(R.id.empty_list_view);
		
		// The key is spelled "isProgramedChat"; callers must use that spelling, and the same key
		// is forwarded to ProgrammedItemActivity.
		isProgrammedChat=getIntent().getBooleanExtra("isProgramedChat", false);
		
		if (isProgrammedChat) {
			getSupportActionBar().setTitle(R.string.menu_timedchat);
			emptyView.setText(R.string.messenger_notimedchat);
		} else {
			getSupportActionBar().setTitle(R.string.menu_broadcast);
			emptyView.setText(R.string.messenger_nobroadcast);
		}
		
		listView.setEmptyView(emptyView);
		
		// the closing parenthesis ends the provider's WHERE clause so a GROUP BY can follow
		selection= "isprogrammedmessage NOT IN ('F','0') AND " + 
				"direction = 0 AND " + 
				"schedule_id > 0 ) GROUP BY ( schedule_id";
		
		// The timed view excludes value '1', which bindView draws with the broadcast icon. The
		// broadcast view excludes '2', the only value that gets the cancel item in the context
		// menu.
		if(isProgrammedChat)
		{
			selection= "isprogrammedmessage NOT IN ('F','0','1') AND " + 
					"direction = 0 AND " + 
					"schedule_id > 0 ) GROUP BY ( schedule_id";
		}
		else
		{
			selection= "isprogrammedmessage NOT IN ('F','0','2') AND " + 
				"direction = 0 AND " + 
				"schedule_id > 0 ) GROUP BY ( schedule_id";
		}
		// Must run after selection is set, because loadChats queries with it.
		loadChats();
		
		// Long-press then goes through onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
		    public void onItemClick(AdapterView parent, View view, int position, long id) {

				// CursorAdapter.getItem returns the shared cursor moved to this position, so it is
				// read at once and not kept.
				Cursor item = (Cursor) adapter.getItem(position);
		    	long scheduleID=item.getLong(item.getColumnIndex("schedule_id"));
		    	
		    	Intent openChat = new Intent(ProgrammedChatsActivity.this, ProgrammedItemActivity.class);
				openChat.putExtra("scheduleID", scheduleID);
				openChat.putExtra("isProgramedChat", isProgrammedChat);
				
				if(scheduleID!=-1)
					startActivity(openChat);
				
		    }
		});
		
		listView.setFastScrollAlwaysVisible(false);
	}

	/**
	 * Rebuilds the list. changeCursor(null) first closes the adapter's previous cursor. The new
	 * cursor is walked to its end to fill namesByScheduleId, then given to a fresh adapter, which
	 * repositions it for each row itself.
	 */
	public final void loadChats(){
		if (adapter != null)
			adapter.changeCursor(null);
		cursor= getContentResolver().query(ChatsContentProvider.CONTENT_URI, null,selection, null, "device_time_stamp DESC ");
		String broadcastIDs ="";
		Cursor nameCursor;
		
		while(cursor.moveToNext())
		{
			broadcastIDs = cursor.getString(cursor.getColumnIndex("broadcast_ids"));
			long scheduleID=cursor.getLong(cursor.getColumnIndex("schedule_id"));
			
			// An empty or "-1" broadcast_ids value means the message went to everyone, so no
			// account lookup is done.
			if(!TextUtils.isEmpty(broadcastIDs) && !broadcastIDs.equals("-1"))
			{
				// Ids may be stored separated by ';'. For example "12;15;" becomes "12,15," here
				// and "12,15" after the next step, giving the clause _id IN (12,15).
				if(broadcastIDs.contains(";"))
					broadcastIDs=broadcastIDs.replaceAll(";", ",");
				
				// A trailing comma would leave the IN list ending in a comma, which is not valid
				// SQL.
				if (broadcastIDs.substring(broadcastIDs.length()-1).equals(",")) {
					broadcastIDs = broadcastIDs.substring(0, broadcastIDs.length() - 1);
				}
				
				nameCursor = ChatRepository.queryAccounts(this, null,
						"_id  IN (" + broadcastIDs + ")", null,
						null);
				
				String names="";
				while (nameCursor.moveToNext()) {
					
					// The separator goes before every name except the first.
					if(!TextUtils.isEmpty(names))
						names+=" , ";
					String displayName = nameCursor.getString(nameCursor.getColumnIndex("display_name"));
					String accountID = nameCursor.getString(nameCursor.getColumnIndex("identifier"));
					
					if(!TextUtils.isEmpty(displayName))
						names+=displayName;
					else if(!TextUtils.isEmpty(accountID))
					{
						// For a comma-separated identifier, the second part is shown when the
						// first contains "@"; otherwise the first part is shown.
						String[] accountParts = accountID.split(",");
						
						if (accountParts.length == 1)
							names+=accountParts[0];
						else
							names+=accountParts[0].contains("@") ? accountParts[1] : accountParts[0];
					}
				}
				nameCursor.close();

				// Names can be an empty string if no account matched the ids.
				namesByScheduleId.put(scheduleID, names);
			}
			else
				namesByScheduleId.put(scheduleID, getString(R.string.messenger_broadcasttoall));
		}
		
		// Flag value 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
		adapter = new ChatListAdapter(this, cursor, 2);
		
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		// changeCursor(null) closes the adapter's current cursor before the activity goes away.
		if (adapter != null)
			adapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 137 is the request code used when BroadcastActivity is started from the add menu item.
		if (resultCode == RESULT_OK && requestCode == 137) {
			loadChats();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		super.onContextItemSelected(item);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Cursor itemCursor =(Cursor) adapter.getItem(info.position);
		// Kept in a field because the dialog listener, the cancel thread and refreshAfterCancel
		// all read it after this method returns.
		scheduleId=itemCursor.getLong(itemCursor.getColumnIndex("schedule_id"));
		
		
		switch (item.getItemId()) {
			// Item ids 1 and 2 match those added in onCreateContextMenu.
			case 1:
				alert.setTitle(R.string.confirm);
				alert.setMessage(R.string.menu_canceltimedmessage);
	
				alert.setNegativeButton(getString(android.R.string.no), null);
	
				alert.setPositiveButton(getString(android.R.string.yes),new DialogInterface.OnClickListener() {
	
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// The indeterminate dialog stays up until refreshAfterCancel dismisses it.
						progressDialog=ProgressDialog.show(ProgrammedChatsActivity.this, null, getString(R.string.processing), true);
						new Thread(new Runnable() {
	
							public void run() {
	
								// Runs off the UI thread. On failure, helper receives the detail
								// text shown in the error dialog.
								succeeded = VivaAppManager.getInstance(ProgrammedChatsActivity.this).cancelSchedule(scheduleId, helper);
								// refreshAfterCancel touches views and the adapter, so it must run
								// on the UI thread.
								runOnUiThread(refreshAfterCancel);
								
							}
						}).start();
						
						
	
					}
				});
	
				alert.show();
			
				break;
				
			case 2:
				alert.setTitle(R.string.confirm);
				alert.setMessage(R.string.messenger_deletemessage);
	
				alert.setNegativeButton(getString(R.string.no), null);
	
				alert.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
	
					public void onClick(DialogInterface dialog, int whichButton) {
	
						// Deletes every stored row of the schedule locally. Unlike the cancel
						// case, no VivaAppManager call is made.
						String where = "schedule_id = "+ scheduleId;
						getContentResolver().delete(ChatsContentProvider.CONTENT_URI, where, null);
						
						// Requeries with the same grouped selection; changeCursor closes the
						// cursor it replaces.
						cursor = getContentResolver().query(ChatsContentProvider.CONTENT_URI, null, selection, null, "device_time_stamp DESC ");
						adapter.changeCursor(cursor);
	
					}
				});
	
				alert.show();
				
				break;
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_add:
				
				Intent addProgrammedChat = new Intent(ProgrammedChatsActivity.this, BroadcastActivity.class);
					
				// ProgramedChat is added only for the timed view, while Broadcast is always set.
				if(isProgrammedChat)
					addProgrammedChat.putExtra("ProgramedChat", true);
				
				addProgrammedChat.putExtra("Broadcast", true);
				
				startActivityForResult(addProgrammedChat, 137);
				break;
				
			case android.R.id.home:
				onBackPressed();
				break;
			
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Uses R.id.menu_add so onOptionsItemSelected can route the tap.
		MenuItem done = menu.add(Menu.FIRST, R.id.menu_add, 1, R.string.messenger_add);
		done.setIcon(R.drawable.button_icon_unchecked);
		done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Cursor cursor =(Cursor) adapter.getItem(info.position);
		
		String messageType=cursor.getString(cursor.getColumnIndex("isprogrammedmessage"));
		
		// Only type "2" rows can be cancelled; every row gets the delete item.
		if(messageType.equals("2"))
			menu.add(Menu.NONE, 1, 1,R.string.menu_canceltimedmessage);
		
		menu.add(Menu.NONE, 2, 2, R.string.menu_delete);
	}

	public class ChatListAdapter extends CursorAdapter {
		
		/**
		 * Field initializers run after the super constructor call, so mContext is already set
		 * here.
		 */
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		boolean lightTheme = AppUtils.isDarkMode(mContext);
		
		public ChatListAdapter(final Context context, final Cursor cursor,int flags) {
			super(context, cursor, flags);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.programmed_row, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String where;
			
			long scheduleID=ProgrammedChatsActivity.this.cursor.getLong(ProgrammedChatsActivity.this.cursor.getColumnIndex("schedule_id"));
			where = "schedule_id = "+ scheduleID;
			
			long deviceTimeStamp = cursor.getLong(cursor.getColumnIndex("device_time_stamp"));
			long scheduleDate = cursor.getLong(cursor.getColumnIndex("schedule_date"));
			// A zero schedule_date falls back to the local timestamp.
			long dateSent = (scheduleDate != 0) ? scheduleDate : deviceTimeStamp;
			String messageType = cursor.getString(cursor.getColumnIndex("isprogrammedmessage"));
			int messageStatus = cursor.getInt(cursor.getColumnIndex("message_status"));
			
			String time = dateFormat.format(new Date(dateSent));
			// The parameter is reused for a query over every message of this schedule. This is why
			// all needed row values are read above first. The query is closed after the loop.
			cursor=getContentResolver().query(ChatsContentProvider.CONTENT_URI, null,where, null, null);
			
			String data="";
			
			// Builds a type summary: for example, a text and a photo give the IM label, " , ",
			// then the photo label. Message types missing from the switch add no label.
			while(cursor.moveToNext())
			{
				if(!TextUtils.isEmpty(data))
					data+=" , ";
				
				int mimeType = cursor.getInt(cursor.getColumnIndex("message_type"));

				switch (mimeType) {

					case 2:
						data += getString(R.string.messenger_im);
						break;
	
					case 5:
						data += getString(R.string.messenger_photo);
						break;
	
					case 16:
						data += getString(R.string.messenger_video);
						break;
	
					case 6:
					case 46:
						data += getString(R.string.messenger_audio);
						break;
	
					case 7:
						data += getString(R.string.messenger_location);
						break;
						
					case 20:
						data += getString(R.string.messenger_contact);
						break;						
				}
			}
			
			cursor.close();
			
			TextView tv = (TextView) view.findViewById(R.id.tv_date);
			tv.setText(time);
			
			tv = (TextView) view.findViewById(R.id.tv_names);
			
			if(namesByScheduleId.containsKey(scheduleID))
				tv.setText((CharSequence) namesByScheduleId.get(scheduleID));
				
			tv = (TextView) view.findViewById(R.id.tv_data);
			tv.setText(EmojiUtils.getSpannable(mContext, data));
			
			ImageView iv = (ImageView) view.findViewById(R.id.image);
			// "1" gets the broadcast icon; every other value gets the timed icon.
			if(messageType.equals("1"))
				iv.setImageResource(R.drawable.ic_broadcast_icon);
			else
				iv.setImageResource(R.drawable.ic_timed_icon);
			
			tv = (TextView) view.findViewById(R.id.tv_status);	
			iv = (ImageView) view.findViewById(R.id.iv_status);
			
			int iconRes;
			
			// Statuses 2 and 3 show delivered and read. Status 1 and any unknown value show "sent"
			// with the server-received icon.
			switch (messageStatus) {
				case 1:
					iconRes = !lightTheme ? R.drawable.bubble_status_server_received : R.drawable.bubble_status_server_received_light;
					tv.setText(R.string.sent);
					iv.setImageResource(iconRes);
					break;
				case 2:
					iconRes = !lightTheme ? R.drawable.bubble_status_client_received : R.drawable.bubble_status_client_received_light;
					tv.setText(R.string.status_delivered);
					iv.setImageResource(iconRes);
					break;
				case 3:
					iconRes = R.drawable.bubble_status_client_read;
					tv.setText(R.string.status_read);
					iv.setImageResource(iconRes);
					break;
				default:
					iconRes = !lightTheme ? R.drawable.bubble_status_server_received : R.drawable.bubble_status_server_received_light;
					tv.setText(R.string.sent);
					iv.setImageResource(iconRes);
					break;
			}
		}
	}
	
	/**
	 * On success it deletes the schedule's local rows, requeries and shows a centred toast; on
	 * failure it shows an alert with helper's detail.
	 */
	public Runnable refreshAfterCancel = new Runnable() {

		@Override
		public void run() {
			progressDialog.dismiss();

			if (succeeded) {
				String where = "schedule_id = "+ scheduleId;
				getContentResolver().delete(ChatsContentProvider.CONTENT_URI, where, null);

				cursor = getContentResolver().query(ChatsContentProvider.CONTENT_URI, null, selection,null, "device_time_stamp DESC ");
				adapter.changeCursor(cursor);

				String resultMessage = getString(R.string.messenger_canceltimedchatsucceeded);
				Toast toast = Toast.makeText(getApplicationContext(),resultMessage, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				String errorMessage = getString(R.string.error) + " !\n"+ helper.getDetail();
				AlertDialog.Builder alert = new AlertDialog.Builder(ProgrammedChatsActivity.this);
				alert.setTitle(R.string.error);
				alert.setMessage(errorMessage);
				alert.setPositiveButton(R.string.ok, null);
				alert.show();
			}

		}
	};
}
