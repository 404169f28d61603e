/*
 * Lets the user pick one contact from a radio-button list and returns its id to the caller.
 * loadContacts first reads, from the invitations provider, the account ids to leave out. It then
 * queries the accounts through ChatRepository with a fixed filter, turns each row into a
 * ContactInfo2 whose name falls back to the identifier, and sorts the result. ContactAdapter shows
 * either the full list or the latest filter result, and clicks set the activity's selectedId and
 * redraw so only matching rows are checked. The search item feeds typed text to the filter; the
 * done item returns selectedId as the _id extra with RESULT_OK, or shows an alert while nothing is
 * chosen.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.objects.ContactInfo2;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;

import java.util.ArrayList;
import java.util.Collections;

import androidx.core.view.MenuItemCompat;

public class ForwardSelectorActivity extends BaseActivity {
	/**
	 * loadContacts reads the cursor by index 0 to 7 in exactly this column order.
	 */
	public static final String[] CONTACT_PROJECTION = new String[] {
		"identifier",
		"display_name",
		"_id",
		"account_name",
		"personal_message",
		"presence",
		"time_stamp",
		"isgroup"
	};
	public ListView listView;
	public ContactAdapter adapter;
	/**
	 * -1 means nothing is chosen, and the done item will not finish while it holds this value.
	 */
	public long selectedId = -1;
	/**
	 * Set in onCreate before the adapter is built, and placed in each avatar URL.
	 */
	public long accountId;

	
	public class ContactAdapter extends ArrayAdapter<ContactInfo2> {
		/**
		 * allContacts holds everything loaded, while visibleContacts is what getItem, getCount and
		 * getView read and is replaced by each filter result. Both start as the same list.
		 */
		public ArrayList allContacts;
		public ArrayList visibleContacts;
		public Filter filter;
		public Context context;
		public String baseUrl;

		
		public class ContactFilter extends Filter
		{
			@Override
			public FilterResults performFiltering(CharSequence prefix)
			{
				FilterResults results = new FilterResults();
				// Runs on the Filter's worker thread. An empty key returns the full list itself;
				// any other key returns a new list of contacts whose display name contains the key
				// with case ignored, so "an" matches "Anna" and "Johann".
				String key = prefix.toString().toLowerCase();

				if (key.length() == 0)
				{
					synchronized(this) {
						results.values = allContacts;
						results.count = allContacts.size();
					}
				}
				else
				{
					final ArrayList list = new ArrayList();
					final ArrayList copy = new ArrayList();

					synchronized(this) {
						// The list is copied under the filter's lock, so the loop scans a fixed
						// snapshot.
						copy.addAll(allContacts);
					}

					final int count = copy.size();

					for (int i = 0; i < count; i++)
					{
						final ContactInfo2 contact = (ContactInfo2)copy.get(i);
						String cc = contact.getDisplayName(false);

						if (cc.toLowerCase().contains(key))
							list.add(contact);
					}

					results.values = list;
					results.count = list.size();
				}

				return results;
			}


			@SuppressWarnings("unchecked")
			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread; swapping the visible list and then notifying makes the
				// list show only the matches.
				visibleContacts = (ArrayList)results.values;
				ContactAdapter.this.notifyDataSetChanged();
			}
		}

		public ContactAdapter(Context context, ArrayList contacts) {
			// The base adapter also receives contacts, but getItem and getCount are overridden to
			// read visibleContacts instead.
			super(context, R.layout.contact_radio_selection, contacts);
			this.allContacts = contacts;
			this.visibleContacts = contacts;

			this.context = context;

			QuadatroApplication app = (QuadatroApplication)context.getApplicationContext();
			// The primary domain starts every avatar URL built in getView.
			baseUrl = app.getPrimaryDomain();
		}


		@Override
		public ContactInfo2 getItem(int position) {
			return (ContactInfo2)this.visibleContacts.get(position);
		}


		@Override
		public int getCount() {
			return this.visibleContacts.size();
		}


		@Override
		public Filter getFilter()
		{
			// Created once and reused, so all searches share one filter.
			if (filter == null)
			{
				filter = new ContactFilter();
			}
			return filter;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ContactViewHolder current_viewHolder = null;
			// Rows are recycled: a new view stores its holder as the tag, and a reused view gets
			// it back.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_radio_selection, null);
				current_viewHolder = new ContactViewHolder();

				current_viewHolder.displayNameView = (TextView)convertView.findViewById(R.id.displayname);
				current_viewHolder.statusView = (TextView)convertView.findViewById(R.id.status);
				current_viewHolder.accountView = (TextView)convertView.findViewById(R.id.account);
				current_viewHolder.avatarView = (ImageView)convertView.findViewById(R.id.image);
				current_viewHolder.radioButton = (RadioButton)convertView.findViewById(R.id.radio_select);

				convertView.setTag(current_viewHolder);
			} else {
				current_viewHolder = (ContactViewHolder)convertView.getTag();
			}

			final ContactInfo2 contact = (ContactInfo2)this.visibleContacts.get(position);
			final ContactViewHolder viewHolder = current_viewHolder;
			convertView.setClickable(true);
			convertView.setFocusable(true);
			// Tapping the row toggles the radio at once, then records this contact and redraws, so
			// the final check state comes from selectedId.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewHolder.radioButton.setChecked(!viewHolder.radioButton.isChecked());
					selectedId = contact.getId();
					notifyDataSetChanged();
				}
			});

			// Each row is set from selectedId, so recycled views never keep a stale check and only
			// rows with that id show as checked.
			if (contact.getId() == selectedId)
				current_viewHolder.radioButton.setChecked(true);
			else
				current_viewHolder.radioButton.setChecked(false);
			
			// Tapping the radio itself only records the contact; the redraw then checks it.
			current_viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedId = contact.getId();
					notifyDataSetChanged();
				}				
			});
			

			current_viewHolder.displayNameView.setText(contact.getDisplayName(false));
			current_viewHolder.statusView.setText(EmojiUtils.getSpannable(getContext(), contact.getAlias()));
			
			// Shows the sort key, which loadContacts filled from account_name.
			current_viewHolder.accountView.setText(contact.getSortKey());
			// The URL carries the contact id, the signed-in account id and the row's time_stamp as
			// t, so a changed stamp yields a different URL.
			String thumbUrl = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=CP&REQUESTED="+contact.getId()+"&CLIENT_ID="+accountId + "&t=" + contact.thumbKey;
			// The default contact drawable shows while the image loads and if loading fails.
			ImageLoaderHolder.getInstance().load(thumbUrl)
				.placeholder(R.drawable.contact)
				.error(R.drawable.contact)
				.into(current_viewHolder.avatarView);
			return convertView;
		}
	}


	public static class ContactViewHolder {
		public RadioButton radioButton;
		public TextView displayNameView;
		public TextView statusView;
		public TextView accountView;
		public ImageView avatarView;
	}


	private ArrayList loadContacts() {
		// Collects the account ids of invitations with direction 0, status 1 and type 36, adding
		// one "?" per id, so three rows give "(?,?,?)". With no rows, buffer stays null and no NOT
		// IN clause is added.
		Cursor cursor =  getContentResolver().query(InvitationsContentProvider.CONTENT_URI,
										new String[] {"account_id"},
										"direction = ? AND status = ? AND invitation_type = ?",
										new String[] {String.valueOf(0), String.valueOf(1), String.valueOf(36)},
										null);
		StringBuilder buffer = null;
		ArrayList bindVars = new ArrayList();
		if (cursor.getCount() > 0) {
			buffer = new StringBuilder();
			buffer.append("(");
			while (cursor.moveToNext()) {
				bindVars.add(String.valueOf(cursor.getLong(0)));
				buffer.append("?,");
			}
			// Drops the trailing comma left by the loop.
			buffer.deleteCharAt(buffer.length() - 1);
			buffer.append(")");
		}
		
		cursor.close();
		StringBuilder sql = new StringBuilder();
		sql.append("_id")
			.append(" > ? AND ")
			.append("relation_status")
			.append(" = ?")
			.append(" AND ")
			.append("presence")
			.append(" <> ?")
			.append(" AND ")
			.append("isgroup")
			.append(" <> ?")
			.append(" AND ")
			.append("raw_contact_id > ?");

		// Bind values follow the placeholders in order: _id > 0, relation_status = 0, presence <>
		// 7, isgroup <> "T" and raw_contact_id > -1. The excluded ids come last, matching the NOT
		// IN list at the end.
		ArrayList args = new ArrayList();
		args.add(String.valueOf(0));
		args.add(String.valueOf(0));
		args.add(String.valueOf(7));
		args.add("T");
		args.add("-1");
		if (buffer != null) {
			sql.append(" AND ")
			.append("_id")
			.append(" NOT IN ")
			.append(buffer);
			
			args.addAll(bindVars);
		}

		String selection =  sql.toString();
		String[] selectionArgs = (String[])args.toArray(new String[args.size()]);
		cursor = ChatRepository.queryAccounts(this, CONTACT_PROJECTION, selection, selectionArgs, null);
		
		ArrayList data = new ArrayList();

		while (cursor.moveToNext()) {
			ContactInfo2 contact = new ContactInfo2();
			// Column 0, identifier, becomes the number and is the fallback source for the name.
			String sortKey = cursor.getString(0);
			contact.setNumber(sortKey);
			contact.setId(cursor.getLong(2));
			contact.setSortKey(cursor.getString(3));
			contact.setAlias(cursor.getString(4));

			String displayName = cursor.getString(1);
			// With no display name, the identifier is split on commas: exactly two parts uses the
			// second, otherwise the first, and a leading "00" becomes "+". For example,
			// "a,0049123" gives "+49123", and an empty identifier gives the unknown string.
			if (TextUtils.isEmpty(displayName)) {
				if (TextUtils.isEmpty(sortKey))
					displayName = getString(R.string.unknown);
				else {
					String[] nameParts = sortKey.split(",");
					if (nameParts.length == 2) {
						if (nameParts[1].startsWith("00"))
							displayName = nameParts[1].replaceFirst("00", "+");
						else
							displayName = nameParts[1];
					} else {
						if (nameParts[0].startsWith("00"))
							displayName = nameParts[0].replaceFirst("00", "+");
						else
							displayName = nameParts[0];
					}
				}
			}
			contact.setName(displayName);
			contact.setStatus(cursor.getInt(5));
			contact.thumbKey = cursor.getString(6);
			// An isgroup value of "T" marks the contact as a favorite.
			contact.setFavorite(TextUtils.equals(cursor.getString(7), "T"));
			data.add(contact);
		}

		cursor.close();

		// A ContactInfo2 instance serves as the comparator.
		Collections.sort(data, new ContactInfo2());
		return data;
	}

	
	public TextWatcher filterWatcher = new TextWatcher() {
		@SuppressWarnings("unchecked")
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Each keystroke starts an asynchronous filter run, whose results arrive through
			// publishResults.
			adapter.getFilter().filter(s);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}


		public void afterTextChanged(Editable s) {
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_listview);

		listView = (ListView)findViewById(R.id.chat_list);
		
		// accountId must be set before getView builds any avatar URL.
		accountId = AppPreferences.getAccountId(this); 
		
        // Contacts are loaded on the UI thread while the screen is created.
        adapter = new ContactAdapter(this, loadContacts());
        listView.setAdapter(adapter);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the ones onOptionsItemSelected switches on.
		MenuItem item = menu.add(Menu.NONE, 1, 0, R.string.menu_searsh)
			.setIcon(R.drawable.ic_action_search_dark);
		// The root of collapsible_edittext must be an EditText, since case 1 casts the action view
		// to one.
		MenuItemCompat.setActionView(item, R.layout.collapsible_edittext);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		item = menu.add(Menu.NONE, 2, 1, R.string.menu_done).setIcon(R.drawable.ic_navigation_accept_dark);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			EditText edittext = (EditText)MenuItemCompat.getActionView(item);
			edittext.addTextChangedListener(filterWatcher);
			// Focusing the field and forcing the keyboard open lets typing start at once.
			edittext.requestFocus();
	
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			break;
		case 2:
			// ok
			if (selectedId == -1) {
				AlertDialog.Builder builder =new AlertDialog.Builder(this);
				builder.setTitle(R.string.alert);
				builder.setMessage(R.string.messenger_noselectedcontact);
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			} else {
				Intent intent = new Intent();
				// The caller reads the chosen contact id from the _id extra as a long.
				intent.putExtra("_id", selectedId);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
		// Returns true for every item, including ones not handled here.
		return true;
	}
}
