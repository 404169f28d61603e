/*
 * Shows the mutual friends of the account whose id arrives in the "account_id" intent extra.
 * onCreate checks the connection, then loadMutualFriends asks VivaAppManager for the friend ids on
 * a worker thread. Back on the UI thread it queries AccountsContentProvider for just those ids and
 * shows the rows through ContactCursorAdapter. Tapping a row opens ChatsActivity for that row's
 * id, and onDestroy lets go of the adapter's cursor.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.ValueHolder;
import androidx.cursoradapter.widget.CursorAdapter;

import java.util.ArrayList;

public class MutualFriendsActivity extends BaseActivity {
	public Context xContext;
	public ListView xLv;
	public ContactCursorAdapter xAdp;
	public ProgressBar xPgss;
	public ValueHolder xFriendHolder = new ValueHolder();
	public ErrorHolder xError = new ErrorHolder();
	/**
	 * Ids taken from xFriendHolder after a successful fetch; each is turned into a query argument
	 * with String.valueOf.
	 */
	public ArrayList xFriendsIds;

	public static Context contextOf(MutualFriendsActivity activity) {
		return activity.xContext;
	}

	public static ValueHolder friendHolderOf(MutualFriendsActivity activity) {
		return activity.xFriendHolder;
	}

	public static ErrorHolder errorOf(MutualFriendsActivity activity) {
		return activity.xError;
	}

	public static String[] getContactColumns() {
		return s_contact_cols;
	}

	public ListView getListView() {
		if (xLv == null)
			xLv = (ListView) findViewById(R.id.list);
		return xLv;
	}

	/**
	 * Work is split across two threads: the network fetch runs on a new thread, and all view,
	 * Toast and finish calls go back through runOnUiThread.
	 */
	public final void loadMutualFriends(final long aAccId) {
		xPgss.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final boolean x_success = VivaAppManager.getInstance(xContext).fetchMutualFriends(aAccId,
							xFriendHolder, xError);
					MutualFriendsActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							xPgss.setVisibility(View.GONE);
							if (x_success) {
								// The holder is read only after fetchMutualFriends reports success.
								xFriendsIds = (ArrayList) xFriendHolder.getValue();
								// An empty or missing id list ends the screen with a toast, which
								// also keeps the substring below from running on an empty string.
								if (xFriendsIds != null && xFriendsIds.size() > 0) {
									String select_str = "";
									String[] select_args = new String[xFriendsIds.size()];
									// Builds one "?" per id so the ids go in as bound arguments,
									// e.g. ids 5, 9, 12 give "?,?,?," and args {"5","9","12"}.
									for (int i = 0; i < xFriendsIds.size(); i++) {
										select_str = select_str + "?,";
										select_args[i] = String.valueOf(xFriendsIds.get(i));
									}
									// Drops the trailing comma, so the example becomes "_id IN (
									// ?,?,? )".
									select_str = select_str.substring(0, select_str.length() - 1);
									select_str = ContactsContract.Contacts._ID
											+ " IN ( " + select_str + " )";
									Cursor x_c = getContentResolver().query(
											AccountsContentProvider.CONTENT_URI,
											getContactColumns(), select_str, select_args, null);
									xAdp = new ContactCursorAdapter(
											contextOf(MutualFriendsActivity.this), x_c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
									showAdapter(xAdp);
								} else {
									Toast.makeText(contextOf(MutualFriendsActivity.this),
											R.string.no_mutual_friends,
											Toast.LENGTH_LONG).show();
									MutualFriendsActivity.this.finish();
								}
							} else {
								Toast.makeText(
										contextOf(MutualFriendsActivity.this),
										xError.getDetail(), Toast.LENGTH_LONG).show();
								MutualFriendsActivity.this.finish();
							}
						}
					});
				} catch (Exception e2) {
					// Any exception from the fetch hides the progress bar, shows a generic error
					// and closes the screen.
					MutualFriendsActivity.this.runOnUiThread(new Runnable() {

						public void run() {
							xPgss.setVisibility(View.GONE);
							Toast.makeText(
									contextOf(MutualFriendsActivity.this),
									R.string.error, Toast.LENGTH_LONG).show();
							MutualFriendsActivity.this.finish();
						}
					});
				}
			}
		}).start();
	}

	public void showAdapter(ListAdapter aAdp) {
		getListView()
				.setAdapter(aAdp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regular_list);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.mutual_friends);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		xContext = this;
		xPgss = (ProgressBar) findViewById(R.id.progress_bar);
		// When offline the method returns before loading or setting the click listener, and the
		// dialog's button just goes back.
		if (!AppUtils.isOnlineNotRoaming(xContext)) {
			new AlertDialog.Builder(xContext).setMessage(R.string.checkconnectionerror).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			}).show();
			return;
		}
		// A missing extra reads as 0, and any id that is not positive closes the screen at once.
		long x_id = getIntent().getLongExtra("account_id", 0);
		if (x_id > 0)
			loadMutualFriends(x_id);
		else
			finish();

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// Column 2 is _ID in s_contact_cols, so the chat is opened for the tapped
				// contact's id.
				long x_xid = ((Cursor) xAdp.getItem(position)).getLong(2);
				Intent x_int = new Intent(MutualFriendsActivity.this.contextOf(MutualFriendsActivity.this), ChatsActivity.class);
				x_int.putExtra("account_id", x_xid);
				startActivity(x_int);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (xAdp != null)
			xAdp.changeCursor(null);
		super.onDestroy();
	}

	/**
	 * bindView and the click listener read these columns by position (0 identifier, 1 display
	 * name, 2 _ID, 3 account name, 4 personal message, 6 time stamp, 8 lookup key), so reordering
	 * this array changes what they read.
	 */
	public static final String[] s_contact_cols = new String[] {
			"identifier",
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts._ID,
			"account_name",
			"personal_message",
			"presence",
			"time_stamp",
			"raw_contact_id",
			"lookup_key",
			"relation_status" };

	/**
	 * Inner class, so it uses the activity's getString, getSystemService and content resolver
	 * directly.
	 */
	public class ContactCursorAdapter extends CursorAdapter {
		public LayoutInflater xInflater;
		public Context xContext;
		public String xServerUrl;

		public ContactCursorAdapter(Context aContext, Cursor c, int aFlag) {
			super(aContext, c, aFlag);
			xContext = aContext;
			xInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The application's primary domain is the base of each row's avatar URL.
			xServerUrl = ((QuadatroApplication) MutualFriendsActivity.this
					.getApplicationContext()).getPrimaryDomain();
		}

		@Override
		public void bindView(View aView, Context x_context, Cursor aCurser) {
			TextView x_dname = (TextView) aView
					.findViewById(R.id.displayname);
			TextView x_status = (TextView) aView.findViewById(R.id.status);
			CirculImageView x_image = (CirculImageView) aView
					.findViewById(R.id.image);
			TextView x_ch_account = (TextView) aView
					.findViewById(R.id.account);
			String x_name = aCurser.getString(1);
			String x_lookup = aCurser.getString(8);
			String x_msisdn = aCurser.getString(0);
			String x_status_txt = aCurser.getString(4);
			x_ch_account.setText(aCurser.getString(3));
			long x_id = aCurser.getLong(2);
			// A row with no stored lookup key but with an identifier tries to find a device
			// contact for that identifier.
			if (TextUtils.isEmpty(x_lookup) && !TextUtils.isEmpty(x_msisdn))
				x_lookup = ContactSyncUtils.findLookupKey(this.xContext,
						x_msisdn);
			// Name choice: with a lookup key, a matching device contact's name replaces the stored
			// one; without one, the stored name stays, then the number, then the "unknown" string.
			if (TextUtils.isEmpty(x_lookup)) {
				if (TextUtils.isEmpty(x_name))
					if (TextUtils.isEmpty(x_msisdn))
						x_name = getString(R.string.unknown);
					else {
						// Show the number instead, with a leading "00" written as "+"
						String[] x_tmp = x_msisdn.split(",");
						// With two comma-separated parts the second is shown, else the first; for
						// example "0012345" is shown as "+12345", since startsWith checks that the
						// first "00" replaced is the leading one.
						if (x_tmp.length == 2) {
							x_name = x_tmp[1].startsWith("00") ? x_tmp[1]
									.replaceFirst("00", "+") : x_tmp[1];
						} else {
							x_name = x_tmp[0].startsWith("00") ? x_tmp[0]
									.replaceFirst("00", "+") : x_tmp[0];
						}
					}
			} else {
				Uri uri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_LOOKUP_URI, x_lookup);
				Uri contactUri = ContactsContract.Contacts.lookupContact(
						getContentResolver(), uri);
				// lookupContact gives null when no device contact matches, and the stored name is
				// kept then.
				if (contactUri != null) {
					Cursor x_tmp = getContentResolver().query(contactUri,
							new String[] { ContactsContract.Contacts.DISPLAY_NAME },
							null, null, null);
					if (x_tmp.moveToFirst())
						x_name = x_tmp.getString(0);
					x_tmp.close();
				}
			}
			aCurser.getInt(5);
			// The avatar URL passes the row's _ID as both REQUESTED and CLIENT_ID, with the row's
			// time_stamp column as t; the contact drawable stands in while loading and on failure.
			String url = xServerUrl
					+ "/?USERNAME=TLPHttpClient&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=CP&REQUESTED="
					+ x_id + "&CLIENT_ID=" + x_id + "&t="
					+ aCurser.getString(6);
			ImageLoaderHolder.getInstance().load(url).placeholder(R.drawable.contact)
					.error(R.drawable.contact).into(x_image);
			x_dname.setText(x_name);
			// A null or empty personal message is shown as an empty string so EmojiUtils always
			// gets text.
			if (TextUtils.isEmpty(x_status_txt))
				x_status_txt = "";
			x_status.setText(EmojiUtils.getSpannable(xContext, x_status_txt));
		}

		@Override
		public View newView(Context x_context, Cursor aCurser,
				ViewGroup aParent) {
			View x_view = xInflater.inflate(R.layout.contact_share_row,
					aParent, false);
			View x_div = x_view.findViewById(R.id.divider);
			// Each row's divider is hidden but keeps its space, as INVISIBLE, not GONE, is used.
			x_div.setVisibility(View.INVISIBLE);
			return x_view;
		}
	}
}
