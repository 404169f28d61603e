/*
 * Shows the partners for one country, narrowed by the casa, town, category and sub-category ids
 * from the launching intent, or, in favorites mode, the partners stored in the user's favorites
 * map. onCreate reads the extras and views, then either binds FavoritePartnerAdapter over the
 * stored favorites or fetches partners through VivaRepository into a filterable PartnerAdapter.
 * Tapping a row opens SubPartnerListActivity for partners with sub-partners; otherwise
 * openPartnerBranches fetches branches and picks the branch screen by their count and by the
 * fromCatalog flag. The favorites map and favoriteKeys list are shared by both adapters, the row
 * click handler and the removal listeners, and each change to the map made here is saved back
 * through UserSession.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.activities.services.catalog.BranchDisplayActivity;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.model.Partner;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PartnerListActivity extends BaseActivity {
	public ListView partnerListView;
	public EditText searchField;
	public ProgressBar progressBar;
	/**
	 * Last list returned by loadPartners; the map menu item acts only when it is non-empty, and
	 * showPartnersOnMap passes it to the map screen.
	 */
	public ArrayList partners;
	public PartnerAdapter adapter;
	public TextView titleView;
	public Context context;
	public String baseUrl;
	/**
	 * -1 means the matching intent extra was absent; requests send these ids as strings, so a
	 * missing one goes out as "-1".
	 */
	public int casaId = -1;
	public int townId = -1;
	public int categoryId = -1;
	public int subCategoryId = -1;
	public long countryId = -1;
	public Boolean favoritesMode = false;
	/**
	 * Snapshot of the favorites keys taken in onCreate; its order fixes the row positions of
	 * FavoritePartnerAdapter and of the favorites-mode click handler, and RemoveFavoriteListener
	 * removes from it to keep it in step with the map.
	 */
	public ArrayList favoriteKeys;
	/**
	 * Partner id as a string mapped to partner name, loaded from UserSession and shared with both
	 * adapters and the removal listeners.
	 */
	public HashMap favorites;
	/**
	 * Allows one session-token refresh and reload after a 401; it is cleared on first use and
	 * never set back in this class.
	 */
	public boolean retryAllowed = true;
	public boolean fromCatalog;
	public ArrayList branches;
	/**
	 * Shown during branch and map requests; onDestroy dismisses it if it is still showing.
	 */
	public ProgressDialog processingDialog;

	/**
	 * Static accessors used from the inner callbacks and adapters to reach the progress bar and
	 * the logo base URL.
	 */
	public static ProgressBar getProgressBar(
			PartnerListActivity partnerListActivity) {
		return partnerListActivity.progressBar;
	}

	public static String getBaseUrl(PartnerListActivity partnerListActivity) {
		return partnerListActivity.baseUrl;
	}


	/**
	 * Runs the Retrofit call synchronously with execute(), so it needs its own thread; the result
	 * is then handed to the UI thread, which dismisses the dialog and either opens the map with
	 * partners and branches or reports that there are no branches. Any exception, including a
	 * network failure, dismisses the dialog and shows a retry toast instead.
	 */
	public void showPartnersOnMap() {
		processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final ApiClient.PartnerBranchSearchApi partnerApi =
							ApiClient.createSharedClientRetrofit(context, countryId)
									.create(ApiClient.PartnerBranchSearchApi.class);


					// Each filter id is turned into a string, so unset ones are sent as "-1".
					final Response response = partnerApi.getBranches(
							UserSession.getInstance(getApplicationContext()).getSessionToken(),
							0,
							NotificationHelper.getMaxTextLength(context),
							"PARTNER",
							"branch",
							"" + countryId, "" + casaId, "" + townId, "" + categoryId, "" + subCategoryId, "1"
					).execute();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							processingDialog.dismiss();
							ArrayList branchList;
							// A non-successful response is handled the same way as an empty list.
							if (response.isSuccessful())
								branchList = (ArrayList) response.body();
							else
								branchList = null;
							if (branchList != null && branchList.size() > 0) {
								Intent i = IntentFactory.createViewOnMapIntent(context);

								i.putParcelableArrayListExtra("ListPartners", partners);
								i.putParcelableArrayListExtra("ListBranchs", branchList);
								i.putExtra("isPartner", true);
								startActivity(i);

							} else {
								androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);
								alert.setMessage(R.string.nobranchesfound);
								alert.setNeutralButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										onBackPressed();
									}
								});

								// Dismissing the alert in any other way, such as with the back
								// key, also leaves this screen.
								alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {

										onBackPressed();
									}
								});
								alert.show();
							}
						}
					});


				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							processingDialog.dismiss();
							Toast.makeText(context, getString(R.string.msg_error_try_again), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Fetches the branches of one partner and opens the screen that fits the result. Coming from
	 * the catalog, BranchDisplayActivity gets the whole list; otherwise a single branch goes
	 * straight to BranchDetailsActivity, and several go to BranchListActivity with the partner id
	 * and name. A null or empty list shows a no-branch alert.
	 */
	public void openPartnerBranches(final long partnerId,final String partnerName){
		processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
		VivaRepository repo = VivaRepository.getInstance(context);

		repo.getPartnerBranches(countryId,"PARTNER", "branch", "" + partnerId, "1",
				new VivaRepository.ResultCallback2() {
					@Override
					public void onResponse(int statusCode, Object result) {
						handleResponse(statusCode, (ArrayList) result);
					}

					@Override
					public void onFailure(Exception e) {
						// The result may arrive after the activity has started finishing, so it is
						// dropped instead of being used to touch dialogs or start screens.
						if(isFinishing()) return;
						processingDialog.dismiss();
						Toast.makeText(context, getString(R.string.msg_error_try_again), Toast.LENGTH_LONG).show();
					}

					public void handleResponse(int statusCode, ArrayList branches) {
						if(isFinishing()) return;
						try {
							processingDialog.dismiss();

							PartnerListActivity.this.branches = branches;
							// The status code is not checked here; only the size of the list
							// decides the outcome.
							if (branches != null && branches.size() > 0) {
								Intent i = null;
								if (!fromCatalog) {
									if (PartnerListActivity.this.branches.size() == 1) {
										i = new Intent(context, BranchDetailsActivity.class);
										i.putExtra( "BranchDetails", (Parcelable) PartnerListActivity.this.branches.get(0));
										i.putExtra("countryID", countryId);
									} else {
										i = new Intent(context, BranchListActivity.class);
										i.putExtra("Partner_id", partnerId);
										i.putExtra("PartnerName", partnerName);
										i.putExtra("countryID", countryId);
										i.putParcelableArrayListExtra(
												"ListBranchs",
												PartnerListActivity.this.branches);
									}
								} else {
									i = new Intent(context,
											BranchDisplayActivity.class);
									i.putParcelableArrayListExtra("ListBranchs", PartnerListActivity.this.branches);
									i.putExtra("countryID", countryId);
								}
								startActivity(i);
							} else {
								androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);
								alert.setMessage(R.string.msg_no_branch_found);
								alert.setNeutralButton(R.string.ok, null);
								alert.show();
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Hides the list behind the progress bar, searches partners with the current filter ids and
	 * binds a new PartnerAdapter on success. It is called from onCreate and once more from its own
	 * 401 handling.
	 */
	public void loadPartners(){
		partnerListView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		VivaRepository repo = VivaRepository.getInstance(context);

		repo.searchPartners("PARTNER", "PARTNER", countryId, "" + casaId, "" + townId, "" + categoryId, "" + subCategoryId, "1",
				new VivaRepository.ResultCallback2() {
					@Override
					public void onResponse(int statusCode, Object result) {
						handleResponse(statusCode, (ArrayList) result);
					}

					@Override
					public void onFailure(Exception e) {
						// On failure the list is shown again but keeps whatever adapter it had,
						// which on the first load is none.
						partnerListView.setVisibility(View.VISIBLE);
						getProgressBar(PartnerListActivity.this).setVisibility(
								View.GONE);
						Toast.makeText(context,
								getString(R.string.msg_error_try_again),
								Toast.LENGTH_LONG).show();
					}

					public void handleResponse(int statusCode, ArrayList partners) {
						if (isFinishing())
							return;
						partnerListView.setVisibility(View.VISIBLE);
						getProgressBar(PartnerListActivity.this).setVisibility(
								View.GONE);
						// The field is replaced before the status check, so the map menu item sees
						// the newest list even when no adapter gets bound.
						PartnerListActivity.this.partners = partners;
						// Example: status 200 with three partners binds the adapter; status 200
						// with none, or any other status except a first 401, falls through to the
						// no-products alert.
						if (statusCode == 200 && partners.size() > 0) {
							adapter = new PartnerAdapter(context,
									PartnerListActivity.this.partners);
							partnerListView.setAdapter(adapter);
						} else {
							// Session expired: refresh the token once and reload
							if (statusCode == 401 && retryAllowed) {
								// Cleared before reloading, so a second 401 shows the alert
								// instead of reloading again.
								retryAllowed = false;
								VivaAppManager.getInstance(getApplicationContext()).refreshSessionTokenQuick(true);
								loadPartners();
								return;
							}
							androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);
							alert.setMessage(getString(R.string.noproductsfound));
							alert.setNeutralButton(R.string.ok,
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// OK leaves the screen only when no partner list was
											// ever bound; after a later failed reload the earlier
											// list stays usable.
											if (adapter == null)
												onBackPressed();
										}
									});
							alert.show();
						}
					}
				});
	}

	/**
	 * Reads the filter extras, binds views and listeners, then chooses between the favorites list
	 * and a network load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_list);
		// Read first because baseUrl and every request depend on it.
		countryId = getIntent().getLongExtra("id", -1);
		
		favoritesMode = getIntent().getBooleanExtra("Favorites", false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setTitle(R.string.partners);
		favorites = UserSession.getFavoritePartners(this);
		// Keys are taken in HashMap iteration order; rows and clicks in favorites mode both index
		// this list.
		favoriteKeys = new ArrayList(favorites.keySet());
		casaId = getIntent().getIntExtra("Casa_id", -1);
		townId = getIntent().getIntExtra("Town_id", -1);
		fromCatalog = getIntent().getBooleanExtra("isFromCatalog", false);
		categoryId = getIntent().getIntExtra("Category_id", -1);
		subCategoryId = getIntent().getIntExtra("SubCategory_id", -1);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		titleView = (TextView) findViewById(R.id.tv_title);
		partnerListView = (ListView) findViewById(R.id.listpartner);
		searchField = (EditText) findViewById(R.id.et_search);
		searchField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {}
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			// Each keystroke filters the partner list by name; before the first successful load
			// there is no adapter, so typing does nothing.
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (adapter != null) {
					adapter.getFilter().filter(arg0);
				}
			}
		});
		// The adapters, dialogs and repository calls below all use context, so it is set before
		// any of them run.
		context = this;
		baseUrl = ((QuadatroApplication) getApplicationContext()).getDomainFor(countryId);
		partnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// Clearing the search starts a new filter pass, but Filter publishes its results
				// later on the UI thread, so the item read below still comes from the list the
				// user tapped.
				searchField.setText("");
				long partnerId;
				Partner partner=null;
				String partnerName;
				boolean hasSubPartner;
				String logoDate = "";
				// In favorites mode the position indexes favoriteKeys. Keys are partner ids stored
				// as strings, so Long.parseLong turns "42" into 42; partner stays null and the
				// logo date stays empty.
				if (favoritesMode) {
					partnerId = Long.parseLong((String) favoriteKeys.get(position));
					partnerName = (String) favorites.get(favoriteKeys.get(position));
					hasSubPartner = false;
				} else {
					// getItemAtPosition goes through PartnerAdapter.getItem, which reads the
					// filtered items, so the position matches what is on screen.
					partner = (Partner) parent
							.getItemAtPosition(position);
					partnerId = partner.PARTNER_ID;
					partnerName = partner.PARTNER_NAME;
					hasSubPartner = partner.HasSubPartner;
					logoDate = partner.LogoLastModified;
				}
				// Partners with sub-partners open a sub-partner list that carries all current
				// filters; the rest go straight to the branch lookup.
				if (hasSubPartner) {
					Intent i = new Intent(context, SubPartnerListActivity.class);
					i.putExtra("id", countryId);
					i.putExtra("Casa_id", casaId);
					i.putExtra("Town_id", townId);
					i.putExtra("Category_id", categoryId);
					i.putExtra("SubCategory_id", subCategoryId);
					i.putExtra("Partner_id", partnerId);
					i.putExtra("PartnerName", partnerName);
					i.putExtra("LogoDate", logoDate);
					i.putExtra("Partner", partner);
					i.putExtra("countryID", countryId);
					startActivity(i);
				} else
					openPartnerBranches(partnerId,partnerName);
			}
		});
		// The local adapter shadows the field, so the PartnerAdapter field stays null and the
		// search watcher never acts in this mode; no network call is made.
		if (favoritesMode) {
			searchField.setVisibility(View.GONE);
			FavoritePartnerAdapter adapter = new FavoritePartnerAdapter(context,
					favorites);
			partnerListView.setAdapter(adapter);
			if (favorites.size() == 0) {
				androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);
				alert.setMessage(R.string.msg_no_favorites_partners);
				alert.setNeutralButton(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {onBackPressed(); }
						});
				alert.show();
			}
		} else {
			searchField.setVisibility(View.VISIBLE);

			// Without a non-roaming connection the screen shows a toast and closes instead of
			// loading.
			if (AppUtils.isOnlineNotRoaming(context))
				loadPartners();
			else {
				Toast.makeText(context, getString(R.string.checkconnectionerror),
						Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// onOptionsItemSelected matches item ids 1 and 2; the order values put the map item before
		// the home item.
		menu.add(0, 1, 2, R.string.menu_home).setIcon(R.drawable.ic_backhome)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					menu.add(0, 2, 1, R.string.neighbors_showonmap).setIcon(R.drawable.show_on_map).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/**
	 * Dismisses a processing dialog that is still visible so its window does not outlive the
	 * activity; any exception from dismissing is ignored.
	 */
	public void onDestroy() {
		try{
			if(processingDialog!=null){
				if(processingDialog.isShowing())
					processingDialog.dismiss();
			}
			}catch (Exception e){}
		super.onDestroy();
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = null;
		switch (item.getItemId()) {
		case 1:
			i = new Intent(this, MessengerMainActivity.class);
			// CLEAR_TOP together with NEW_TASK brings back an existing messenger screen by closing
			// the activities above it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			break;
		case 2:
			// The map is requested only after a non-empty partner list has loaded, so in favorites
			// mode this item does nothing.
			if(partners != null && partners.size() > 0)
                showPartnersOnMap();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Backs the fetched partners, showing a name, a logo and a favorite toggle on each row, and
	 * filters them by name. items is the list on screen and allItems is the full list; both start
	 * as the same reference, and filtering replaces only items.
	 */
	public class PartnerAdapter extends ArrayAdapter {

		public ArrayList items;
		public ArrayList allItems;
		public Filter filter;
		public SimpleDateFormat dateFormat;
		public java.util.Date date;

		public PartnerAdapter(Context context, ArrayList items) {
			super(context, R.layout.partner_row, R.id.tv_partner, items);
			this.items = items;
			this.allItems = items;
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
					Locale.US);
		}

		public class PartnerViewHolder {
			public TextView nameView;
			public ImageView logoView;
			public ImageView favoriteIcon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PartnerViewHolder holder;
			View v;
			if (convertView == null) {
				holder = new PartnerViewHolder();
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.partner_row, null, true);
				holder.nameView = (TextView) v.findViewById(R.id.tv_partner);
				holder.logoView = (ImageView) v.findViewById(R.id.img_partner);
				holder.favoriteIcon = (ImageView) v.findViewById(R.id.img_favorites);
				v.setTag(holder);
			} else {
				holder = (PartnerViewHolder) convertView.getTag();
				v = convertView;
			}
			// Reads from items, the filtered list, to match getCount.
			final Partner partner = (Partner) items.get(position);
			try {
				// A missing or unparsable LogoLastModified falls back to the current time, so that
				// row's logo URL changes on every bind.
				date = dateFormat.parse(partner.LogoLastModified);
			} catch (Exception e) {
				date = new java.util.Date();
			}
			final PartnerViewHolder clickHolder = holder;
			
			
			holder.nameView.setText(partner.PARTNER_NAME);
			
			
				if (favorites.containsKey(String
						.valueOf(partner.PARTNER_ID)))
					holder.favoriteIcon
							.setImageResource(R.drawable.favorites_on);
				else
					holder.favoriteIcon
							.setImageResource(R.drawable.favorites_off);
				holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows with sub-partners ignore the tap and cannot be toggled.
						if (partner.HasSubPartner)
							return;
						// Toggles membership by the partner id string and updates this row's icon
						// right away; for example, id 42 is stored under the key "42" with the
						// partner name.
						if (favorites.containsKey(String
								.valueOf(partner.PARTNER_ID))) {
							clickHolder.favoriteIcon
									.setImageResource(R.drawable.favorites_off);
							favorites.remove(String
									.valueOf(partner.PARTNER_ID));
						} else {
							clickHolder.favoriteIcon
									.setImageResource(R.drawable.favorites_on);
							favorites.put(String.valueOf(partner.PARTNER_ID),
									partner.PARTNER_NAME);
						}
						// The save is posted to the current thread's looper so it runs after this
						// click handling ends; UserSession receives the whole map.
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								UserSession.saveFavoritePartners(context, favorites);
								
							}
						});
						
					}
				});
			
			// The t parameter carries the logo timestamp in milliseconds, so the URL changes
			// whenever the logo's modification time does.
			String imgUrl = getBaseUrl(PartnerListActivity.this)
					+ "/?USERNAME=api_user&PASSWORD=YOUR_PASSWORD&COMMAND_ID=PARTNER_LOGO&REQUESTED="
					+ partner.PARTNER_ID + "&t=" + date.getTime();
			ImageLoaderHolder.getInstance().load(imgUrl).into(holder.logoView);
			return v;

		}

		@Override
		public int getCount() {
			// Counts the filtered items, not allItems.
			return items.size();
		}

		@Override
		public Partner getItem(int i) {
			return (Partner) items.get(i);
		}

		@Override
		public Filter getFilter() {
			// Created on first use and reused, so every keystroke goes through the same
			// PartnerFilter.
			if (filter == null)
				filter = new PartnerFilter();
			return filter;
		}

		/**
		 * Case-insensitive substring match on the partner name, run by Filter off the UI thread;
		 * publishResults swaps the result in on the UI thread.
		 */
		public class PartnerFilter extends Filter {
			@Override
			public FilterResults performFiltering(CharSequence prefix) {
				// Both sides are lower-cased with Locale.US, so for example "BO" matches "Green
				// Box".
				prefix = prefix.toString().toLowerCase(Locale.US);
				FilterResults results = new FilterResults();
				if (prefix != null && prefix.toString().length() > 0) {
					ArrayList newItems = new ArrayList();
					ArrayList clonedItems = new ArrayList();
					synchronized (this) {
						// Copies allItems so the loop works on its own list while the UI thread
						// may still use the original.
						clonedItems.addAll(allItems);
					}
					Partner partner;
					for (int i = 0, count = clonedItems.size(); i < count; i++) {
						partner = (Partner) clonedItems.get(i);
						if (partner.PARTNER_NAME.toLowerCase(Locale.US)
								.contains(prefix)) {
							newItems.add(partner);
						}
					}
					results.values = newItems;
					results.count = newItems.size();
				} else {
					synchronized (this) {
						// An empty query restores the full list reference.
						results.values = allItems;
						results.count = allItems.size();
					}
				}
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			public void publishResults(CharSequence constraint,
					FilterResults results) {
				// After items is replaced, the notify call makes getCount and getView use the new
				// list.
				items = (ArrayList) results.values;
				notifyDataSetChanged();
			}

		}

	}

	/**
	 * Adapter for favorites mode that takes its rows from the activity's favoriteKeys and its
	 * names from the favorites map, instead of from the ArrayAdapter's own list, which stays
	 * empty. Every row shows the favorite icon as on, and tapping the icon asks, through
	 * FavoriteClickListener, whether to remove that partner.
	 */
	public class FavoritePartnerAdapter extends
	ArrayAdapter {
		public HashMap favorites;
		public SimpleDateFormat dateFormat;
		public java.util.Date date;
		// Outer activity, reached by the favorite click listeners
		final PartnerListActivity activity = PartnerListActivity.this;

		public class FavoriteViewHolder {
			public TextView nameView;
			public ImageView logoView;
			public ImageView favoriteIcon;
		}

		public FavoritePartnerAdapter(Context context,
				HashMap favorites) {
			super(context, R.layout.partner_row_round,
					R.id.tv_partner);
			this.favorites = favorites;
			date = new java.util.Date();
			dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
		}

		@Override
		public int getCount() {
			// The row count follows favoriteKeys, so RemoveFavoriteListener must also remove the
			// key there before notifying.
			return favoriteKeys.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FavoriteViewHolder holder;
			View v;
			if (convertView == null) {
				holder = new FavoriteViewHolder();
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.partner_row, null, true);
				holder.nameView = (TextView) v.findViewById(R.id.tv_partner);
				holder.logoView = (ImageView) v.findViewById(R.id.img_partner);
				holder.favoriteIcon = (ImageView) v.findViewById(R.id.img_favorites);
				v.setTag(holder);
			} else {
				holder = (FavoriteViewHolder) convertView.getTag();
				v = convertView;
			}
			// The position indexes favoriteKeys, the same list the row click handler uses, so both
			// resolve to the same partner id.
			final String key = (String) favoriteKeys
					.get(position);
			holder.nameView
					.setText((String) favorites.get(key));
			holder.favoriteIcon.setImageResource(R.drawable.favorites_on);
			holder.favoriteIcon.setOnClickListener(new FavoriteClickListener(this, key));
			// Unlike PartnerAdapter, this logo URL has no timestamp parameter, because a favorite
			// holds only an id and a name.
			String imgUrl = getBaseUrl(PartnerListActivity.this)
					+ "/?USERNAME=api_user&PASSWORD=YOUR_PASSWORD&COMMAND_ID=PARTNER_LOGO&REQUESTED="
					+ key;
			ImageLoaderHolder.getInstance().load(imgUrl).into(holder.logoView);
			return v;
		}
	}
}
