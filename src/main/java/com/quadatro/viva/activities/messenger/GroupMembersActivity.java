/*
 * Shows the members of one chat group. onCreate reads the group id, and when it is positive,
 * loadMembers fetches the members on a background thread. That thread resolves each name from
 * local contacts and stores each entry in members as an "id|name|status" string. After the request
 * ends or fails with an exception, a UI-thread runnable dismisses the progress dialog and binds
 * MemberAdapter, which splits those strings apart again and loads each picture.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.EmojiUtils;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import streams.StreamUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMembersActivity extends BaseActivity {
	public ListView listView;
	public TextView emptyView;
	/**
	 * Filled by the loader thread. The adapter is created only after that thread's loop ends, on
	 * the UI thread.
	 */
	public ArrayList members;
	public long groupId;
	public MemberAdapter adapter;
	public String baseUrl;
	public long clientId;
	public ProgressDialog progressDialog;
	
	public void loadMembers(final long id) {
		// Not cancelable, so it stays until the UI runnable dismisses it.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.getting_info), true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String urlString = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=G&CLIENT_ID=" + clientId + "&REQUESTED=" + groupId + "&CRITERIA=all";
					URL url = new URL(urlString);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// A 20000 ms connect timeout is 20 seconds. A non-200 response adds nothing,
					// so the list stays empty and the empty view shows.
					conn.setConnectTimeout(20000);
					if (conn.getResponseCode() == 200) {
						InputStreamReader isr = new InputStreamReader(conn.getInputStream());
						String response = StreamUtils.readFully(isr);
						if (!TextUtils.isEmpty(response)) {
							JSONObject jObj = new JSONObject(response);
							String[] projection = { "display_name" };
							if (jObj.has("chat_groups")) {
								JSONArray jarr = jObj.getJSONArray("chat_groups");
								for (int j = 0; j < jarr.length(); j++) {
									JSONObject jGroup = jarr.getJSONObject(j);
									JSONArray mArr = jGroup.getJSONArray("MEMBERS");
									for (int i = 0; i < mArr.length(); i++) {
										JSONObject jMember = mArr.getJSONObject(i);
										String id = jMember.getString("CONTACT_ID");
										// Status 1 shows as joined; any other value shows as
										// pending.
										final int statusId = jMember.getInt("MEMBERSHIP_STATUS_ID");
										String status;
										if(statusId == 1)
											status = getString(R.string.messenger_joined);
										else
											status = getString(R.string.messenger_pending);
										
										// The contact id comes from the server, so only a numeric value goes into the selection
										String where = "_id = " + Long.parseLong(id);
										Cursor localContacts = ChatRepository.queryAccounts(GroupMembersActivity.this, projection, where, null, null);
										// The name comes from the local accounts row with the same
										// id. When that row is missing or its name is empty, the
										// server's CONTACT_MOBILE is used.
										String name;
										try {
										if (localContacts.moveToFirst()) {
											name = localContacts.getString(localContacts.getColumnIndex("display_name"));
											if (TextUtils.isEmpty(name))
												name = jMember.getString("CONTACT_MOBILE");
										} else {
											name = jMember.getString("CONTACT_MOBILE");
										}
										} finally {
											// Closed in finally so the cursor is released even if
											// reading the name throws.
											localContacts.close();
										}
										
										// Example: id 42 named Ann becomes "42|Ann|" plus the
										// status text. getView reads the fields by position 0, 1
										// and 2.
										members.add(id + "|" + name + "|" + status);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any failure ends parsing here, including a non-numeric contact id rejected
					// by Long.parseLong. Members already added are kept and still shown.
					e.printStackTrace();
				}
				
				runOnUiThread(new Runnable() {
					public void run() {
						// Runs whether or not the fetch succeeded, so the dialog is always
						// dismissed.
						progressDialog.dismiss();
						adapter = new MemberAdapter(GroupMembersActivity.this, R.layout.contact_chat_row, members);
						listView.setAdapter(adapter);
					}
				});
			}
		}).start();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.chat_listview);
	    clientId = UserSession.getUserId(this);
	    baseUrl = ((QuadatroApplication)getApplicationContext()).getPrimaryDomain();
	    members = new ArrayList();
	    // Defaults to 0 when the extra is missing, and that skips loading below.
	    groupId = getIntent().getLongExtra("_id", 0L);
	    
	    listView = (ListView)findViewById(R.id.chat_list);
		emptyView = (TextView)findViewById(R.id.empty_list_view);
		emptyView.setText(R.string.msg_no_contacts);
		listView.setEmptyView(emptyView);
		
		if(groupId > 0) {
			loadMembers(groupId);
		}
    }
	
	public class MemberAdapter extends ArrayAdapter {
		public ArrayList items;
		/**
		 * Set once per adapter, so every picture URL it builds carries the same t value until a
		 * new adapter is made.
		 */
		public long timestamp;
		
		public MemberAdapter(Context context, int resId, ArrayList items) {
			super(context, resId, items);
			this.items = items;
			timestamp = new java.util.Date().getTime();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberViewHolder viewHolder;
			View view = convertView;
			// A row is inflated only when there is no view to reuse. Reused rows already hold
			// their MemberViewHolder in the tag.
			if (view == null) {
				viewHolder = new MemberViewHolder();
				LayoutInflater inflater  = getLayoutInflater();
				view = inflater.inflate(R.layout.contact_chat_row, parent, false);				
				View tempView = view.findViewById(R.id.tv_indicator);
				tempView.setVisibility(View.GONE);
				
				viewHolder.nameText = (TextView)view.findViewById(R.id.tv_contact_name);
				viewHolder.secondaryText = (TextView)view.findViewById(R.id.tv_second_text);
				viewHolder.avatar = (ImageView)view.findViewById(R.id.cb_contact_image);
				view.setTag(viewHolder);
			} else {
				viewHolder = (MemberViewHolder)view.getTag();
			}
						
			String member = (String)items.get(position);
			// The pipe is wrapped in a character class because a bare | means alternation in a
			// regex.
			String[] arr = member.split("[|]");
			viewHolder.nameText.setText(arr[1]);
			viewHolder.secondaryText.setText(EmojiUtils.getSpannable(getContext(), arr[2]));
			
			// Display Contact picture
			String directory = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + Long.parseLong(arr[0]) + "&CLIENT_ID=" + clientId + "&t=" + timestamp;
			ImageLoaderHolder.getInstance()
				.load(directory)
				.placeholder(R.drawable.contact)
				.error(R.drawable.contact)
				.into(viewHolder.avatar);
			
			return view;
		}
		
		public class MemberViewHolder {
			public TextView secondaryText;
			public ImageView avatar;
			public TextView nameText;
		}
	}
}
