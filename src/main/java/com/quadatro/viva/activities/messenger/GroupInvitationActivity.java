/*
 * Shows the stored group invitations. For a tapped invitation it opens a dialog that parses the
 * invitation body, resolves the sender's name from the local accounts, loads the group photo and
 * fetches the member list on a worker thread. Accept hands off to AcceptListener. Reject runs
 * setGroupMembership on its own thread and, on success, deletes the invitation and requeries the
 * list. MemberAdapter renders the fetched members from strings of the form contactId|name|status.
 */
package com.quadatro.viva.activities.messenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import streams.StreamUtils;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ValueHolder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists stored invitations of type 25 and opens a dialog for each one. AcceptListener and
 * AcceptTask read and write this activity's public fields directly (counter, valueHolder,
 * errorHolder, ownerId, invitationDate, progressDialog), so renaming or
 * re-initialising them affects the accept path.
 */
public class GroupInvitationActivity extends BaseActivity {
	public ListView listView;
	public InvitationAdapter adapter;
	/**
	 * setGroupMembership fills counter, valueHolder and errorHolder. AcceptTask then reads
	 * counter.getValueAsInt() entries from valueHolder, so both calls must share these same instances.
	 */
	public IntCounter counter = new IntCounter();
	public ValueHolder valueHolder = new ValueHolder();
	public ErrorHolder errorHolder = new ErrorHolder();
	/**
	 * Passed to every insertMessage call that AcceptTask makes.
	 */
	public NumericStringValue numericValue = new NumericStringValue();
	/**
	 * Set in onCreate to the pattern used for the date field of invitation bodies; AcceptTask uses
	 * its own format for display.
	 */
	public SimpleDateFormat dateFormat;
	/**
	 * The application's primary domain, used as the prefix of every server URL built here and in
	 * AcceptTask.
	 */
	public String baseUrl;
	public ProgressDialog progressDialog;
	/**
	 * ownerId is written by the member fetch in showInvitationDialog and again by AcceptTask, and
	 * AcceptTask reads it for the group's account row.
	 */
	public long clientId, ownerId;
	/**
	 * Set each time a dialog is shown; AcceptTask formats it into the group creation message.
	 */
	public Date invitationDate;

	/**
	 * Used by both invitation queries; showInvitationDialog reads invitation_id, account_id and
	 * invitation_body from it.
	 */
	public String[] projection = {"_id", "account_id", "direction",
		"invitation_type", "invitation_body", "invitation_date", "invitation_id", "status"};

	// Exposes the inherited context to the accept callbacks.
	public static Context getHostContext(GroupInvitationActivity activity){
		return activity.hostContext;
	}

	/**
	 * Requeries type 25 invitations with the same selection as onCreate and swaps the result into
	 * the adapter; it is called after a confirmed rejection.
	 */
	private void reloadInvitations(){
		Cursor cursor = getContentResolver().query(InvitationsContentProvider.contentUri, projection, "invitation_type = 25", null, null);
		adapter.swapCursor(cursor);
	}

	/**
	 * The cursor must already be on the tapped row. Every value is read from it before the dialog
	 * is shown.
	 */
	public void showInvitationDialog(Cursor cursor){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.group_invitation);

		// Set up the custom view

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_invitation, null, true);

		builder.setView(view);

		TextView txtDate = (TextView)view.findViewById(R.id.gr_date);
		TextView txtName = (TextView)view.findViewById(R.id.gr_name);
		TextView txtDesc = (TextView)view.findViewById(R.id.gr_desc);
		TextView txtSender = (TextView)view.findViewById(R.id.gr_sender);
		ImageView imgGroup = (ImageView)view.findViewById(R.id.gr_photo);
		ProgressBar progressbar = (ProgressBar)view.findViewById(R.id.progress);
		final ListView listview = (ListView)view.findViewById(R.id.memberslist);

		long invitationId = cursor.getLong(cursor.getColumnIndex("invitation_id"));

		long senderId = cursor.getLong(cursor.getColumnIndex("account_id"));
		// invitation_body is split on a literal '|' into groupId, groupName, personalMessage, date
		// and public flag. It needs at least five fields because index 4 is read below; for
		// example '7|club|hi|d|F' gives groupId 7 and public flag F.
		String[] txtSplits = cursor.getString(cursor.getColumnIndex("invitation_body")).split("[|]");
		final String groupId = txtSplits[0];
		final String groupName = txtSplits[1];
		final String personalMessage = txtSplits[2];
		String strDate = txtSplits[3];
		final long invitationIdd = invitationId;

		Cursor senderCursor = ChatRepository.queryAccounts(this,  null, "_id = " + senderId, null, null);
		String senderName = "";
		String senderNumber = "";
		if (senderCursor.moveToFirst()){
			senderName = senderCursor.getString(senderCursor.getColumnIndex("display_name"));
			senderNumber = senderCursor.getString(senderCursor.getColumnIndex("identifier"));
		}
		senderCursor.close();
		// When the account has no display_name, the unknown string is used if there is no
		// identifier. Otherwise it takes the second comma field when there are exactly two, else
		// the first, with a leading 00 turned into +. For example, 'x,0012' gives '+12'.
		if (TextUtils.isEmpty(senderName)){
			if (TextUtils.isEmpty(senderNumber))
				senderName = getString(R.string.unknown);
			else {
				String[] ids = senderNumber.split(",");
				if (ids.length == 2){
					if (ids[1].startsWith("00"))
						senderName = ids[1].replaceFirst("00", "+");
					else
						senderName = ids[1];
				}
				else{
					if (ids[0].startsWith("00"))
						senderName = ids[0].replaceFirst("00", "+");
					else
						senderName = ids[0];
				}
			}
		}

		// Defaults to now, so a body date that does not match dateFormat still leaves a usable
		// value.
		invitationDate = new Date();
		try {
			invitationDate = dateFormat.parse(strDate);
		} catch (ParseException e) {}

		String public_group = txtSplits[4];
		txtSender.setText(senderName);
		txtName.setText(groupName);

		// t is the current time in milliseconds, so each dialog requests a distinct URL.
		String imgUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD" +
			"&COMMAND_ID=CP&REQUESTED=" + groupId + "&CLIENT_ID=" + clientId + "&t=" + new Date().getTime() + "&IS_GROUP=T";

		ImageLoaderHolder.getInstance().load(imgUrl).placeholder(R.drawable.avatar_group).error(R.drawable.avatar_group)
			.into(imgGroup);

		// The literal text 'null' is treated like an empty message.
		if (!TextUtils.isEmpty(personalMessage) && !personalMessage.equals("null"))
			txtDesc.setText(personalMessage);

		txtDate.setText(strDate);

		// Hidden again by the UI runnable posted at the end of the member fetch, whatever its
		// outcome.
		progressbar.setVisibility(View.VISIBLE);

		// Network access must stay off the main thread, which would throw
		// NetworkOnMainThreadException. The UI runnable below reads this fetch's own list.
		new Thread(new Runnable() {

			public void run() {

				final ArrayList groupMembers = new ArrayList();
				HttpURLConnection con = null;
				try {
					String url = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD" +
						"&COMMAND_ID=G&CLIENT_ID=" + UserSession.getClientId(GroupInvitationActivity.this)
						+ "&REQUESTED=" + groupId + "&CRITERIA=all";
					URL urlObj = new URL(url);
					con = (HttpURLConnection)urlObj.openConnection();
					con.setConnectTimeout(20000);

					int resp = con.getResponseCode();
					// Any status other than 200 leaves groupMembers empty, so the member list gets no
					// adapter.
					if (resp == 200) {

						InputStream istream = con.getInputStream();
						InputStreamReader inputStreamReader  = new InputStreamReader(istream);
						String html = StreamUtils.readText(inputStreamReader);

						if (!TextUtils.isEmpty(html)){

							JSONObject jsonObject = new JSONObject(html);
							String[] projection = {"display_name"};

							if (jsonObject.has("chat_groups")){
								JSONArray jsonArr = jsonObject.getJSONArray("chat_groups");

								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject jsonObj = jsonArr.getJSONObject(i);
									JSONArray arr = jsonObj.getJSONArray("MEMBERS");
									// Stores ownerId on the activity; AcceptTask reads it and
									// keeps this value when its own fetch yields nothing.
									ownerId = jsonObj.getLong("OWNER_ID");

									for (int j = 0; j < arr.length(); j++) {
										JSONObject member = arr.getJSONObject(j);
										String contactId = member.getString("CONTACT_ID");
										int membershipStatus = member.getInt("MEMBERSHIP_STATUS_ID");
										// Status 1 shows as joined; any other value shows as
										// pending.
										String strMemberStatus = membershipStatus == 1 ? getString(R.string.messenger_joined) : getString(R.string.messenger_pending);
										String memberName = "";

										// The member's local display_name is preferred;
										// CONTACT_MOBILE is used when there is no row or the name
										// is empty.
										Cursor cursor = ChatRepository.queryAccounts(GroupInvitationActivity.this, projection, "_id = ?", new String[]{contactId}, null);
										try {
											if (cursor.moveToFirst()){
												memberName = cursor.getString(cursor.getColumnIndex("display_name"));
												if (TextUtils.isEmpty(memberName))
													memberName = member.getString("CONTACT_MOBILE");
											}
											else
												memberName = member.getString("CONTACT_MOBILE");
										} finally {
											cursor.close();
										}

										// This entry format is read back by MemberAdapter.getView,
										// which splits on '|' and uses index 0 as a numeric
										// contact id.
										groupMembers.add(contactId + "|" + memberName + "|" + strMemberStatus);
									}
								}
							}
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
				} finally {
					if (con != null)
						con.disconnect();
				}

				// Posted even after an exception because it follows the try block; members added
				// before the failure are still shown.
				runOnUiThread(new Runnable() {
					public void run() {

						progressbar.setVisibility(View.GONE);

						if (groupMembers.size() > 0) {
							MemberAdapter memberAdapter = new MemberAdapter(GroupInvitationActivity.this, R.layout.group_members, groupMembers);
							listview.setAdapter(memberAdapter);
						}
					}
				});
			}
		}).start();

		// AcceptListener receives invitationIdd, the invitation_id column, which AcceptTask uses
		// to delete a row.
		builder.setPositiveButton(getString(R.string.accept), new AcceptListener(this, groupId, groupName, personalMessage, public_group, invitationIdd));

		builder.setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				String msg = getString(R.string.messenger_processinggroup);

				progressDialog = ProgressDialog.show(GroupInvitationActivity.this, null, msg, true);
				progressDialog.setCancelable(false);

				new Thread(new Runnable() {

					public void run() {

						// The first flag is F here, where AcceptTask passes T. The same counter,
						// valueHolder and errorHolder instances are reused.
						final boolean confirmed = VivaAppManager.getInstance(GroupInvitationActivity.this).setGroupMembership(Long.parseLong(groupId), "F", "T", counter,
								valueHolder, errorHolder);
						if (confirmed){
							// Only a confirmed rejection deletes the invitation, matched by its
							// invitation_id column.
							String where = "invitation_id = " + invitationIdd;
							getContentResolver().delete(InvitationsContentProvider.contentUri, where, null);
						}

						runOnUiThread(new Runnable() {

							public void run() {

                                progressDialog.dismiss();

                                // A failure leaves the list unchanged and shows a toast; a success
                                // requeries the list so the rejected invitation disappears.
                                if (!confirmed)
									Toast.makeText(GroupInvitationActivity.this, getString(R.string.confirmfailed), Toast.LENGTH_SHORT).show();
								else
									reloadInvitations();
							}
						});
					}
				}).start();
			}
		});

		builder.show();
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat_listview);
		// clientId and baseUrl are read once here and used in every URL this activity builds.
		clientId = UserSession.getClientId(this);
		baseUrl = ((QuadatroApplication)getApplicationContext()).getPrimaryDomain();

		getSupportActionBar().setTitle(R.string.group_invitation);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		listView = (ListView)findViewById(R.id.chat_list);

		TextView emptyView = (TextView)findViewById(R.id.empty_list_view);
		emptyView.setText(R.string.msg_no_invitation);

		Cursor cursor = getContentResolver().query(InvitationsContentProvider.contentUri, projection, "invitation_type = 25", null, null);
		adapter = new InvitationAdapter(this, cursor, clientId);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView av, View v, int pos, long id) {

				Cursor cursor = (Cursor)adapter.getItem(pos);
				int msg_type = cursor.getInt(cursor.getColumnIndex("invitation_type"));
				if (msg_type == 25)
					showInvitationDialog(cursor);
			}
		});
	}

	/**
	 * Renders member strings of the form contactId|name|status, showing the name, the status
	 * through EmojiUtils and a photo loaded by contact id.
	 */
	public class MemberAdapter extends ArrayAdapter{

		public ArrayList items;
		public Context context;

		public MemberAdapter(Context context,int textViewResourceId, ArrayList objec){

			super(context, textViewResourceId, objec);
			items = objec;
			this.context = context;
		}

		public class ViewHolder{
			public TextView nameText;
			public TextView secondaryText;
			public ImageView avatar;
		}

		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder vHolder = null;

			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (view == null) {
				vHolder = new ViewHolder();

				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.group_members, parent, false);
				vHolder.nameText = (TextView)view.findViewById(R.id.tv_contact_name);
				vHolder.secondaryText = (TextView)view.findViewById(R.id.tv_second_text);
				vHolder.avatar = (ImageView)view.findViewById(R.id.cb_contact_image);
				view.setTag(vHolder);
			}
			else
				vHolder = (ViewHolder)view.getTag();
			String details = (String)items.get(position);
			String[] array = details.split("[|]");
			vHolder.nameText.setText(array[1]);

			CharSequence chars = EmojiUtils.getSpannable(getContext(), array[2]);
			vHolder.secondaryText.setText(chars);

			// array[0] must parse as a long. This URL carries no IS_GROUP parameter, unlike the
			// group photo URL.
			String imgUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD" +
				"&COMMAND_ID=CP&REQUESTED=" + Long.parseLong(array[0]) + "&CLIENT_ID="
				+ clientId + "&t=" + new Date().getTime() ;

			ImageLoaderHolder.getInstance().load(imgUrl).placeholder(R.drawable.contact).error(R.drawable.contact)
				.into(vHolder.avatar);

			return view;
		}
	}
}
