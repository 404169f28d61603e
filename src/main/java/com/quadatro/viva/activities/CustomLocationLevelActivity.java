/*
 * Lets the user pick which contacts get their location under a custom rule, then sends the chosen
 * level and the selected ids to the server. onCreate shows a progress dialog and starts two
 * background threads. One fetches the current client settings to seed selectedIds. The other
 * queries local accounts into a sorted contacts list. On success each thread's UI callback checks
 * the other's flag, so the one that finishes last dismisses the dialog. ContactAdapter draws rows
 * whose checkboxes add or remove ids in the shared selectedIds list, and its filter narrows rows
 * by display-name prefix. Done calls applyShareLevel, which hands off to ShareLevelTask; in
 * personal-info mode no request is sent and the screen closes after a notice.
 */
package com.quadatro.viva.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import androidx.core.view.MenuItemCompat;
import retrofit2.Response;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.android.widget.CirculImageView;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.model.ClientSettings;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Custom rules for sharing location to selected interlocutors. Set custom list.
 * Custom rules for sharing personal info to selected interlocutors.
 * Set custom list.
 */
public class CustomLocationLevelActivity extends BaseActivity {

	/**
	 * true if this screen edits the personal info share level.
	 */
	@SuppressWarnings("hiding")
	public boolean personalInfoLevel = false;

	public ListView listView;

	/**
	 * Set to this activity in onCreate; the static getContextOf accessor hands it to worker
	 * threads, dialogs and the ShareLevel helper classes.
	 */
	public Context context;

	/**
	 * Shared progress dialog: shown in onCreate and again in applyShareLevel, then dismissed by a
	 * loader callback or by ShareLevelSuccess and ShareLevelFailure.
	 */
	public ProgressDialog processingDialog;

	// all contacts
	public ArrayList contacts;

	/**
	 * Ids of checked contacts, held as Long values. It starts empty in onCreate, may be replaced
	 * by the server's ShareLocationCustomList, is edited by row checkboxes and is sent with the
	 * share-level request. If it is empty when Done is pressed, level 0 is offered instead of 4.
	 */
	@SuppressWarnings("rawtypes")
    public ArrayList selectedIds;

	public EditText searchField;

	/**
	 * Replaced by a new adapter once contacts load; callbacks fetch the current one through
	 * getAdapter.
	 */
	public ContactAdapter adapter;

    /**
     * Local user's id, read in onCreate; loadContacts leaves this account out of its query.
     */
    public long userId;

	/**
	 * Cleared once share settings have been loaded.
	 */
	@SuppressWarnings("hiding")
	public boolean loadingSettings;

	/**
	 * Whether the list of contacts is still being loaded.
	 */
	@SuppressWarnings("hiding")
	public boolean loadingContacts;

	/**
	 * Column order matters because loadContacts reads the cursor by index: 0 identifier, 1
	 * display_name, 2 _id, 3 account_name, 4 personal_message, 5 presence, 6 time_stamp, 7
	 * isgroup, 8 lookup_key.
	 */
	public static final String[] CONTACT_PROJECTION = new String[] {
			"identifier",
			"display_name",
			"_id",
			"account_name",
			"personal_message",
			"presence",
			"time_stamp",
			"isgroup",
			"lookup_key" };

	/**
	 * Holds the views of one contact row.
	 */
	public static class ViewHolder {
		public TextView displayName;
		public TextView status;
		public TextView account;
		public CirculImageView image;
		public CheckBox selectBox;
	}

	/**
	 * Sends the chosen share level to the server.
	 */
    public void applyShareLevel(int level) {
		// Location mode shows the blocking dialog and runs the request off the UI thread;
		// ShareLevelTask posts a success or failure runnable back, and that runnable clears the
		// dialog.
		if (!personalInfoLevel) {
			processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
			new Thread(new ShareLevelTask(this, level)).start();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					context);
			builder.setMessage(R.string.msg_custom_personal_info_not_available);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onBackPressed();
						}
					});
			// Closing the notice in any way, not only with OK, also leaves the screen.
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					onBackPressed();
				}
			});
			builder.show();

		}
	}

	public final void loadContacts() {
		// Set before the thread starts, so the settings callback sees contacts as pending and
		// leaves the dialog up.
		loadingContacts = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				long localClientId = userId;
				// query other users' accounts, excluding the local user and groups
				Cursor cursor = ChatRepository.queryAccounts(
						getContextOf(CustomLocationLevelActivity.this),
						getProjection(),
						"profile_type = 1 "
								+ " AND raw_contact_id > 1 "
								+ " AND relation_status = 0"
								+ " AND _id != " + localClientId
								+ " AND isgroup != 'T' ",
						null, null);

				ArrayList localContacts = new ArrayList();
				while (cursor.moveToNext()) {
					ContactInfo2 info = new ContactInfo2();

					String sourceKey = cursor.getString(8);

					info.setNumber(cursor.getString(0));
					info.setId(cursor.getLong(2));
					info.setSortKey(cursor.getString(3));
					info.setAlias(cursor.getString(4));
					info.setSourceKey(sourceKey);
					info.setName(cursor.getString(1));
					info.setStatus(cursor.getInt(5));
					// The time_stamp column is kept as thumbKey and appended to the photo URL in
					// getView.
					info.thumbKey = cursor.getString(6);
					info.setFavorite(TextUtils.equals(cursor.getString(7), "T"));

					localContacts.add(info);
				}
				cursor.close();

				// A ContactInfo2 instance serves as the Comparator; sorting finishes on the worker
				// thread before the list is published.
				Collections.sort(localContacts, new ContactInfo2());
				// Assigned on the worker thread; the UI runnable below reads this field to build
				// the adapter.
				contacts = localContacts;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingContacts = false;
						// Dismiss only if settings have also finished; otherwise the settings
						// callback dismisses it.
						if (!loadingSettings && processingDialog != null
								&& processingDialog.isShowing()) {
							processingDialog.dismiss();
						}
						// A fresh adapter is built over the loaded list, so it starts unfiltered
						// with all contacts visible.
						adapter = new ContactAdapter(R.layout.contact_share_row,
								contacts);
						getListView(CustomLocationLevelActivity.this).setAdapter(
								getAdapter(CustomLocationLevelActivity.this));
					}
				});
			}
		}).start();
	}

    public static ListView getListView(CustomLocationLevelActivity customLocationLevelActivity) {
		return customLocationLevelActivity.listView;
	}

	/**
	 * Loads share settings from server to update UI.
	 */
	public void loadShareSettings() {
		// In personal-info mode nothing is fetched: the flag starts cleared and the early return
		// below skips the UI callback, so the contact loader alone dismisses the dialog.
		loadingSettings = !personalInfoLevel;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (personalInfoLevel) {
						return;
					}
					
				    ApiClientFactory.ClientSettingsApi userPhotoApi = (ApiClientFactory.ClientSettingsApi) ApiClientFactory
				            .createAppRetrofit(getContextOf(CustomLocationLevelActivity.this))
				            .create(ApiClientFactory.ClientSettingsApi.class);
					// execute() runs the request synchronously on this worker thread; the local
					// user id is sent as text.
					Response response = userPhotoApi.getClientSettings("YOUR_USERNAME",
							"YOUR_PASSWORD", "clientSettings",
							""+UserSession.getUserId(getContextOf(CustomLocationLevelActivity.this)), "1").execute();
					ClientSettings settings = null;
					// A response with a failing HTTP status leaves settings null, so the existing
					// empty selection is kept.
					if (response.isSuccessful()) {
						settings = (ClientSettings) response.body();
					}
					if (settings != null && settings.ShareLocationCustomList != null) {
							// The server's custom list becomes the selection, and rows check
							// themselves against it when bound.
							selectedIds = settings.ShareLocationCustomList;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingSettings = false;
							if (!loadingContacts && processingDialog != null && processingDialog.isShowing()) {
								processingDialog.dismiss();
							}
							// Redraw only when there are ids to check; with an empty selection the
							// rows already show unchecked.
							if (selectedIds.size() > 0) {
								getAdapter(CustomLocationLevelActivity.this).notifyDataSetChanged();
							}
						}
					});
				} catch (Exception e) {
					e.getMessage();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Any exception clears the dialog without checking the contact loader
							// and offers only a way out of the screen.
							if (processingDialog != null && processingDialog.isShowing()) {
								processingDialog.dismiss();
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(
									CustomLocationLevelActivity.this);
							builder.setMessage(R.string.msg_cant_load_info_try_later);
							builder.setPositiveButton(
									R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											onBackPressed();
										}
									});
							builder.show();
						}
					});
				}
			}
		}).start();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regular_list);

        if (getIntent() != null) {
            // The extra chooses the mode; when it is absent, the screen edits location sharing.
            personalInfoLevel = getIntent().getBooleanExtra("isCustomPersonalInfoLevel", false);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(!personalInfoLevel ? R.string.title_custom_share_location : R.string.title_custom_share_personal_info);
        }

        userId = UserSession.getUserId(this);
        // Created before the loaders start, because the adapter, the settings callback and the
        // Done handler all read it.
        selectedIds = new ArrayList();

        context = this;

        listView = (ListView) findViewById(R.id.list);

        // An empty list gives the list view an adapter right away; loadContacts replaces it later.
        contacts = new ArrayList();
        adapter = new ContactAdapter(R.layout.contact_share_row, contacts);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Shown before both loaders start; each loader's success callback checks the other's flag
        // before dismissing it.
        processingDialog = ProgressDialog.show(context, null,
                getString(R.string.processing), true, false);
        loadShareSettings();
        loadContacts();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 1 is search, backed by a collapsible EditText action view; onOptionsItemSelected
		// switches on these ids.
		MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_searsh);
		item.setIcon(R.drawable.ic_action_search_dark);
		MenuItemCompat.setActionView(item, R.layout.collapsible_edittext);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// Item id 2 is Done, ordered after search.
		item = menu.add(Menu.NONE, 2, 1, R.string.menu_done);
		item.setIcon(R.drawable.ic_navigation_accept_dark);
		MenuItemCompat.setShowAsAction(item,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}

	/**
	 * Each text change runs the current adapter's filter; android.widget.Filter does the matching
	 * off the UI thread and delivers results to publishResults.
	 */
	public TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			getAdapter(CustomLocationLevelActivity.this).getFilter().filter(s);
		}
	};

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case 1:
			// Connects the action view's text to the filter, focuses it and forces the soft
			// keyboard open.
			searchField = (EditText) MenuItemCompat.getActionView(item);
			searchField.addTextChangedListener(searchWatcher);
			searchField.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			break;
		case 2:
			// With no contact checked, the user must confirm before level 0 is sent; Cancel keeps
			// the screen open.
			if (selectedIds.size() == 0) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setMessage(!personalInfoLevel ? R.string.msg_no_selection_location_level_set_none
						: R.string.msg_no_selection_personal_info_level_set_none);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								applyShareLevel(0);
							}
						});
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
			} else {
				// With at least one checked contact, for example two ids, the request goes out
				// with level 4 and those ids.
				applyShareLevel(4);
			}
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}

		return true;
	}

    public static String[] getProjection() {
		return CONTACT_PROJECTION;
	}

    public static Context getContextOf(CustomLocationLevelActivity customLocationLevelActivity) {
		return customLocationLevelActivity.context;
	}

    /**
     * Returns whichever adapter is current, so listeners created before loadContacts replaced it
     * still reach the new one.
     */
    public static ContactAdapter getAdapter(CustomLocationLevelActivity customLocationLevelActivity) {
		return customLocationLevelActivity.adapter;
	}

    public static ContactAdapter setAdapter2(CustomLocationLevelActivity customLocationLevelActivity, ContactAdapter newAdapter) {
		return customLocationLevelActivity.adapter = newAdapter;
	}

    /**
     * Array adapter over ContactInfo2 rows that keeps two lists. allContacts is the full set given
     * at construction; visibleContacts is the current filter result and drives the count, the
     * items and the views.
     */
    public class ContactAdapter extends ArrayAdapter {

		public ArrayList allContacts;
		public ArrayList visibleContacts;
		public Filter filter;
		public LayoutInflater inflater;

		public long clientId;
		public String baseUrl;

		/**
		 * Both lists start as the same list object; only publishResults points visibleContacts
		 * elsewhere.
		 */
		public ContactAdapter(int textViewResourceId, ArrayList objects) {
			super(CustomLocationLevelActivity.getContextOf(CustomLocationLevelActivity.this), textViewResourceId,
					objects);

			allContacts = objects;
			visibleContacts = objects;
			inflater = getLayoutInflater();
			// clientId and baseUrl are read once here and used to build each row's photo URL.
			clientId = UserSession.getUserId(getContextOf(CustomLocationLevelActivity.this));
			baseUrl = ((QuadatroApplication) getContextOf(CustomLocationLevelActivity.this)
					.getApplicationContext()).getPrimaryDomain();
		}

		@Override
		public int getCount() {
			return visibleContacts.size();
		}

        public ArrayList getAllContacts() {
            return allContacts;
        }

        public ArrayList setVisibleContacts(ArrayList contactList) {
            return visibleContacts = contactList;
        }

        @Override
		public ContactInfo2 getItem(int position) {
			return (ContactInfo2) visibleContacts.get(position);
		}

		@Override
		public Filter getFilter() {
			// Created on first request and reused for this adapter.
			if (filter == null) {
				filter = new ContactFilter();
			}

			return filter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ContactInfo2 contact = (ContactInfo2) visibleContacts
					.get(position);

			ViewHolder holder;

			// New rows inflate the layout and cache their child views in a ViewHolder tag;
			// recycled rows read the holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.contact_share_row, null);

				holder.displayName = (TextView) convertView
						.findViewById(R.id.displayname);
				holder.status = (TextView) convertView
						.findViewById(R.id.status);
				holder.account = (TextView) convertView
						.findViewById(R.id.account);
				holder.image = (CirculImageView) convertView
						.findViewById(R.id.image);
				holder.selectBox = (CheckBox) convertView
						.findViewById(R.id.contact_select);
				holder.selectBox.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.divider).setVisibility(
						View.INVISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setClickable(true);
			convertView.setFocusable(true);
            
            final ViewHolder boundHolder = holder;
			// Tapping anywhere on the row toggles its checkbox, which fires the checked-change
			// listener below.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boundHolder.selectBox.setChecked(!boundHolder.selectBox.isChecked());
				}
			});

			// The listener is replaced on every bind, before the setChecked call at the end. A
			// recycled row would otherwise run the previous contact's listener and add or remove
			// that contact's id when the box is set for this one.
			holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The contains checks keep selectedIds free of duplicates; removal uses
						// the boxed Long, so the element is removed by value.
						if (!selectedIds.contains(contact.getId())) {
							selectedIds.add((Long) contact.getId());
						}
					} else {
						if (selectedIds.contains(contact.getId())) {
							selectedIds.remove((Long) contact.getId());
						}
					}
				}
			}

			);

			holder.displayName.setText(contact.getDisplayName(false));
			holder.status.setText(EmojiUtils.getSpannable(getContext(),
					contact.getStatusText()));
			holder.account.setText(contact.getSortKey());

			// Photo URL built from the server base, the requested contact id and the local client
			// id. The thumbKey is appended as the t parameter, so a changed stamp yields a
			// different URL.
			String href = baseUrl
					+ "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED="
					+ contact.getId() + "&CLIENT_ID=" + clientId;

			String thumb = href + "&t=" + contact.thumbKey;

			ImageLoaderHolder.getInstance().load(thumb)
					.placeholder(R.drawable.contact)
					.error(R.drawable.contact).into(holder.image);

			// Checkbox state always comes from selectedIds, including ids loaded from the server
			// settings.
			holder.selectBox.setChecked(selectedIds.contains(contact.getId()));

			return convertView;
		}

		public class ContactFilter extends Filter {

			@Override
			public FilterResults performFiltering(CharSequence constraint) {

				FilterResults result = new FilterResults();
				// An empty constraint restores the full list. Otherwise the filter does a
				// case-insensitive prefix match on the display name: "an" keeps "Anna" but not
				// "Joan".
				String key = constraint.toString().toLowerCase();

				if (key == null || key.length() == 0) {
					synchronized (this) {
						result.values = getAllContacts();
						result.count = getAllContacts().size();
					}
				} else {
					ArrayList filterList = new ArrayList();
					// Works on a copy of the list, because performFiltering runs on a worker
					// thread.
					ArrayList contactsCopy = new ArrayList();

					synchronized (this) {
						contactsCopy.addAll(getAllContacts());
					}
					final int N = contactsCopy.size();
					for (int i = 0; i < N; i++) {
					    ContactInfo2 contact = (ContactInfo2) contactsCopy.get(i);

						if (contact.getDisplayName(false).toLowerCase()
								.startsWith(key)) {
							filterList.add(contact);
						}
					}
					result.values = filterList;
					result.count = filterList.size();
				}

				return result;
			}

			@Override
			public void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread, swaps the visible list and redraws; filtering never
				// changes allContacts.
				setVisibleContacts((ArrayList) results.values);

				notifyDataSetChanged();
			}
		}
	}
}
