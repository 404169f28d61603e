/*
 * Shows the sub-partners of one partner passed in by intent, with live name search, favorite
 * toggling and navigation to that partner's branches or a map. onCreate reads the intent extras
 * and then, outside favorites mode, calls loadSubPartners. Its worker thread first fetches the
 * parent partner's logo and then the sub-partner list, retrying once after a 401. Back on the UI
 * thread it builds the header row and a PartnerAdapter. All three background tasks share the
 * single progressDialog field, and both adapters edit the same favorites map and save it back
 * through UserSession.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;
import androidx.core.view.MenuItemCompat;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.model.Partner;

import retrofit2.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SubPartnerListActivity extends BaseActivity {

	/**
	 * Shared by loadSubPartners, openPartnerBranches and openBranchesOnMap; each call replaces it,
	 * and onDestroy dismisses whichever one is current.
	 */
	public ProgressDialog	progressDialog;
	public EditText			searchEditText;
	public TextView			titleView;

	public Context				context;
	public ListView			partnerListView;
	/**
	 * Null until loadSubPartners gets a successful response; the map action needs it non-empty
	 * because it is passed on to the map screen.
	 */
	public ArrayList partners;
	/**
	 * Written on the worker thread in openPartnerBranches and read afterwards in the runnable it
	 * posts to the UI thread.
	 */
	public ArrayList branchList;

	/**
	 * Maps a partner id, stored as a string, to the partner name. PartnerAdapter adds and removes
	 * entries, FavoritesAdapter only removes them, and both save the whole map after each change.
	 */
	public HashMap favorites;
	/**
	 * Snapshot of the favorite keys taken once in onCreate; favorites-mode list positions index
	 * into it, and FavoritesAdapter removes ids from it as well as from the map.
	 */
	public ArrayList favoriteIds;
	public PartnerAdapter partnerAdapter;

	public long					countryId;
	public String				baseUrl;

	/**
	 * -1 is the default when the extra is absent; openBranchesOnMap sends these values as strings,
	 * so a missing filter goes out as "-1".
	 */
	public int						branchId				= -1;
	public int						casaId					= -1;
	public int						townId					= -1;
	public int						categoryId			= -1;
	public int						subCategoryId		= -1;
	public long partnerId;
	public String				partnerName;
	public LinearLayout	parentLayout;
	/**
	 * Logo of the parent partner, fetched in loadSubPartners before the adapter exists; each
	 * sub-partner row uses it as both placeholder and error image.
	 */
	public Bitmap				partnerLogo;
	/**
	 * Parses the logo timestamps (date, time, milliseconds, no zone). Every caller falls back to
	 * the current time when parsing fails.
	 */
	public SimpleDateFormat dateFormat;
	/**
	 * Chooses between the saved-favorites list and the loaded sub-partners, both in onCreate and
	 * in the item click handler.
	 */
	public Boolean showFavoritesOnly	= false;
	/**
	 * Limits the 401 token refresh in loadSubPartners to one retry for the life of this activity.
	 */
	public boolean				retryAllowed		= true;
	public String				logoDate				= "";
	/**
	 * Parent partner parcel; when it is null, bindPartnerHeader adds no header row.
	 */
	public Partner partner						= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.partner_list);
		// Must be set before loadSubPartners runs, because both that method and the adapter parse
		// timestamps with it.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

		context = this;

		// Countries
		countryId = getIntent().getLongExtra("countryID", -1);
		// Prefix for every logo URL; an absent country extra passes -1 to the lookup.
		baseUrl = ((QuadatroApplication) getApplicationContext()).getDomainFor(countryId);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		partnerName = getIntent().getStringExtra("PartnerName");
		partnerId = getIntent().getLongExtra("Partner_id", -1);

		getSupportActionBar().setTitle(partnerName);

		favorites = UserSession.getFavorites(this);
		// Keys are copied into a list so the favorites rows have fixed positions that the click
		// handler can index.
		favoriteIds = new ArrayList(favorites.keySet());

		branchId = getIntent().getIntExtra("id", -1);

		casaId = getIntent().getIntExtra("Casa_id", -1);

		townId = getIntent().getIntExtra("Town_id", -1);

		categoryId = getIntent().getIntExtra("Category_id", -1);

		subCategoryId = getIntent().getIntExtra("SubCategory_id", -1);

		logoDate = getIntent().getStringExtra("LogoDate");

		partner = getIntent().getParcelableExtra("Partner");

		titleView = (TextView) findViewById(R.id.tv_title);

		partnerListView = (ListView) findViewById(R.id.listpartner);

		parentLayout = (LinearLayout) findViewById(R.id.ly_parent);

		searchEditText = (EditText) findViewById(R.id.et_search);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter stays null until sub-partners have loaded, so typing before then
				// filters nothing.
				if (partnerAdapter != null) {
					partnerAdapter.getFilter().filter(s);
				}
			}

		});

		context = this;

		partnerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View container, int position, long id) {
				// Clearing the text fires onTextChanged with an empty string, which makes the
				// filter restore the full list.
				searchEditText.setText("");
				long partnerId = 0;
				String partnerName = "";

				// Favorite keys are strings, so the selected key is parsed back to a long; for
				// example, key "42" opens partner 42.
				if (showFavoritesOnly) {
					partnerId = Long.parseLong((String) favoriteIds.get(position));
					partnerName = (String) favorites.get(favoriteIds.get(position));
				} else {
					// getItemAtPosition goes through PartnerAdapter.getItem, which reads
					// displayedPartners, so the position refers to the filtered list.
					Partner selectedPartner = (Partner) parent.getItemAtPosition(position);
					partnerId = selectedPartner.PARTNER_ID;
					partnerName = selectedPartner.PARTNER_NAME;
				}

				openPartnerBranches(partnerId, partnerName);

			}

		});

		// Favorites mode hides the search box and builds rows from the stored map without any
		// network call.
		if (showFavoritesOnly) {

			searchEditText.setVisibility(View.GONE);

			FavoritesAdapter favoritesAdapter = new FavoritesAdapter(context, favorites);
			partnerListView.setAdapter(favoritesAdapter);

			// With no favorites saved, the alert's OK button leaves the screen.
			if (favorites.size() == 0) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setMessage(R.string.msg_no_favorites_partners);
				alert.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						onBackPressed();
					}
				});
				alert.show();
			}

		} else {
			searchEditText.setVisibility(View.VISIBLE);
			// Load partners...
			loadSubPartners();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		// Item id 1 is home and id 2 is the map; their order values place the map icon before
		// home. onOptionsItemSelected dispatches on these ids.
		MenuItem menuHome = menu.add(0, 1, 2, R.string.menu_home).setIcon(R.drawable.ic_backhome);
		MenuItemCompat.setShowAsAction(menuHome, MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem menuAdd = menu.add(0, 2, 1, R.string.neighbors_showonmap).setIcon(R.drawable.show_on_map);
		MenuItemCompat.setShowAsAction(menuAdd, MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;

	}


	@Override
	public void onDestroy() {
		// Dismissing here keeps a dialog from outliving its window when the activity is destroyed
		// mid-request.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up button: go back
			onBackPressed();
			break;
		case 1:
			Intent in = new Intent(this, MessengerMainActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
			break;
		case 2:
			// The map screen receives the sub-partner list as well, so the action does nothing
			// until at least one partner has loaded.
			if (partners != null && partners.size() > 0) {
				openBranchesOnMap();
			}
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps two lists that start as the same object: allPartners is the unfiltered source and
	 * displayedPartners is what the filter last published. getItem and getCount are overridden to
	 * read displayedPartners, so filtering changes the rows without touching the ArrayAdapter's
	 * own storage.
	 */
	public class PartnerAdapter extends ArrayAdapter<Partner> {
		public ArrayList allPartners;
		public ArrayList displayedPartners;
		public Filter filter;

		/**
		 * Overwritten on every getView call and only used within that call to build the logo URL.
		 */
		public Date logoDate;

		public PartnerAdapter(Context context, ArrayList partnersList) {
			super(context, R.layout.partner_row, R.id.tv_partner, partnersList);
			this.displayedPartners = partnersList;
			this.allPartners = partnersList;

		}

		@Override
		public Partner getItem(int column) {
			return (Partner) displayedPartners.get(column);
		}

		@Override
		public int getCount() {
			return displayedPartners.size();
		}

		@Override
		public Filter getFilter() {
			if (filter == null)
				filter = new PartnerFilter();
			return filter;
		}

		@Override
		public View getView(final int partnerIndex, View view, ViewGroup viewgroup) {
			PartnerViewHolder holder;
			View rowView;

			// A recycled row already carries its holder in the tag, so inflation and view lookups
			// happen only for new rows.
			if (view == null) {
				holder = new PartnerViewHolder();
				rowView = getLayoutInflater().inflate(R.layout.partner_row, null, true);

				holder.nameView = (TextView) rowView.findViewById(R.id.tv_partner);
				holder.logoView = (ImageView) rowView.findViewById(R.id.img_partner);
				holder.favoriteView = (ImageView) rowView.findViewById(R.id.img_favorites);
				rowView.setTag(holder);
			} else {
				holder = (PartnerViewHolder) view.getTag();
				rowView = view;
			}

			final Partner partner = (Partner) displayedPartners.get(partnerIndex);

			// An unparseable or missing timestamp falls back to the current time, so that
			// partner's logo URL differs on each bind.
			try {
				logoDate = dateFormat.parse(partner.LogoLastModified);
			} catch (Exception e) {
				logoDate = new Date();
			}

			holder.nameView.setText(partner.PARTNER_NAME);

			// The star reflects whether the map contains this partner's id as a string key.
			if (favorites.containsKey(String.valueOf(partner.PARTNER_ID))) {
				holder.favoriteView.setImageResource(R.drawable.favorites_on);
			} else {
				holder.favoriteView.setImageResource(R.drawable.favorites_off);
			}

			final PartnerViewHolder finalHolder = holder;
			holder.favoriteView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Membership is checked again at click time, so two clicks restore the
					// original state. The save is posted to a Handler and runs after the click
					// handler returns.
					if (favorites.containsKey(String.valueOf(partner.PARTNER_ID))) {
						finalHolder.favoriteView.setImageResource(R.drawable.favorites_off);
						favorites.remove(String.valueOf(partner.PARTNER_ID));
					} else {
						finalHolder.favoriteView.setImageResource(R.drawable.favorites_on);
						favorites.put(String.valueOf(partner.PARTNER_ID), partner.PARTNER_NAME);
					}

					new Handler().post(new Runnable() {

						@Override
						public void run() {
							UserSession.saveFavorites(getActivityContext(SubPartnerListActivity.this), favorites);

						}

					});

				}
			});

			// REQUESTED carries the partner id and t carries the logo modification time in
			// milliseconds, so a changed logo timestamp produces a different URL.
			String finalUrl = getBaseUrl(SubPartnerListActivity.this)
							+ "/?USERNAME=API_USERNAME&PASSWORD=API_PASSWORD&COMMAND_ID=PARTNER_LOGO&REQUESTED=" + partner.PARTNER_ID + "&t=" + logoDate.getTime();

			// When the parent logo was fetched, it fills the row until the sub-partner logo
			// arrives or if that load fails.
			if (partnerLogo != null) {
				ImageLoaderHolder.getInstance().load(finalUrl).placeholder(new BitmapDrawable(getResources(), partnerLogo)).error(new BitmapDrawable(getResources(), partnerLogo)).into(holder.logoView);
			} else {
				ImageLoaderHolder.getInstance().load(finalUrl).into(holder.logoView);
			}

			return rowView;

		}

		public class PartnerViewHolder {
			public TextView nameView;
			public ImageView logoView;
			public ImageView favoriteView;
		}

		/**
		 * Case-insensitive substring match on partner names using the US locale. For example,
		 * "mar" matches "North Market" because "north market" contains "mar". An empty constraint
		 * publishes allPartners itself.
		 */
		public class PartnerFilter extends Filter {
			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				constraint = constraint.toString().toLowerCase(Locale.US);
				FilterResults result = new FilterResults();
				if (constraint != null && constraint.toString().length() > 0) {
					ArrayList filteredItems = new ArrayList();

					ArrayList full = new ArrayList();
					// Matching runs over a copy of the list taken under the lock, not over the
					// shared list.
					synchronized (this) {
						full.addAll(allPartners);
					}

					for (int i = 0, l = full.size(); i < l; i++) {
						Partner item = (Partner) full.get(i);
						String partnerTitle = item.PARTNER_NAME.toLowerCase(Locale.US);
						if (partnerTitle.contains(constraint)) {
							filteredItems.add(item);
						}
					}
					result.count = filteredItems.size();
					result.values = filteredItems;
				} else {
					synchronized (this) {
						result.values = allPartners;
						result.count = allPartners.size();
					}
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {

				// The published list replaces displayedPartners, and notifyDataSetChanged redraws
				// the rows from it.
				displayedPartners = (ArrayList<Partner>) results.values;
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Row count and order come from the activity's favoriteIds list and names come from the map,
	 * instead of the ArrayAdapter's own storage.
	 */
	public class FavoritesAdapter extends ArrayAdapter<String> {

		public HashMap favoriteNames;
		public Date now;
		public SimpleDateFormat dateFormat;

		public FavoritesAdapter(Context context, HashMap favoriteNames) {
			super(context, R.layout.partner_row_round, R.id.tv_partner);
			this.favoriteNames = favoriteNames;
			now = new Date();
			dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
		}

		@Override
		public int getCount() {
			return favoriteIds.size();
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int partnerIndex, View view, ViewGroup viewgroup) {
			FavoriteViewHolder holder;
			View rowView;

			if (view == null) {
				holder = new FavoriteViewHolder();
				rowView = getLayoutInflater().inflate(R.layout.partner_row, null, true);

				holder.nameView = (TextView) rowView.findViewById(R.id.tv_partner);
				holder.logoView = (ImageView) rowView.findViewById(R.id.img_partner);
				holder.favoriteView = (ImageView) rowView.findViewById(R.id.img_favorites);
				rowView.setTag(holder);
			} else {
				holder = (FavoriteViewHolder) view.getTag();
				rowView = view;
			}

			// Rows follow favoriteIds positions, so a removal from that list shifts later rows up
			// by one.
			final String favoriteId = (String) favoriteIds.get(partnerIndex);

			holder.nameView.setText((CharSequence) favoriteNames.get(favoriteId));
			holder.favoriteView.setImageResource(R.drawable.favorites_on);
			holder.favoriteView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivityContext(SubPartnerListActivity.this));
					dialog.setTitle(R.string.alert);
					dialog.setMessage(getString(R.string.msg_wanna_remove_x_from_favorites_confirmation, favoriteNames.get(favoriteId)));
					dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The id is removed from both the map and the list before
							// notifyDataSetChanged, so the row disappears at once; the map is then
							// saved in a posted runnable.
							favorites.remove(String.valueOf(favoriteId));
							favoriteIds.remove(favoriteId);
							notifyDataSetChanged();
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									UserSession.saveFavorites(getActivityContext(SubPartnerListActivity.this), favorites);
								}

							});

						}
					});
					dialog.setNegativeButton(R.string.cancel, null);
					dialog.show();
				}

			});

			// This URL has no t parameter, so it is the same for a given partner id on every bind.
			String finalUrl = getBaseUrl(SubPartnerListActivity.this)
							+ "/?USERNAME=API_USERNAME&PASSWORD=API_PASSWORD&COMMAND_ID=PARTNER_LOGO&REQUESTED=" + favoriteId;

			ImageLoaderHolder.getInstance().load(finalUrl).into(holder.logoView);

			return rowView;

		}

		public class FavoriteViewHolder {
			public TextView nameView;
			public ImageView logoView;
			public ImageView favoriteView;
		}

	}

	/**
	 * Static accessors that read the activity's context and baseUrl fields; the anonymous classes
	 * below use them.
	 */
	public static Context getActivityContext(SubPartnerListActivity a) {
		return a.context;
	}

	public static String getBaseUrl(SubPartnerListActivity a) {
		return a.baseUrl;
	}


	/**
	 * Shows a non-cancelable progress dialog and fetches the given partner's branches on a worker
	 * thread. Back on the UI thread, one branch opens BranchDetailsActivity, several open
	 * BranchListActivity, and none or a failed response shows a no-branch alert. Any exception
	 * becomes a toast with its message.
	 */
	public void openPartnerBranches(final long partnerId, final String partnerName) {
		progressDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					ApiClient.PartnerBranchSearchApi partnerSearchService = ApiClient.createTimeoutRetrofit(getActivityContext(SubPartnerListActivity.this)).create(ApiClient.PartnerBranchSearchApi.class);
					String command = "branch";

					// Sends the session token, offset 0, the text-length limit, "PARTNER",
					// "branch", the partner id as a string and "1".
					Response response = partnerSearchService.getBranches(UserSession.getInstance(getApplicationContext()).getSessionToken(), 0,
									NotificationHelper.getMaxTextLength(getActivityContext(SubPartnerListActivity.this)), "PARTNER", command, String.valueOf(partnerId), "1").execute();
					if (response.isSuccessful()) {
						branchList = (ArrayList) response.body();
					} else {
						// A non-success response is treated the same as an empty result, so the UI
						// shows the no-branch alert.
						branchList = null;
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Dismissal is skipped when the activity is finishing; any exception
							// it throws is swallowed so the navigation below still runs.
							try {
							if (!isFinishing()) {
								progressDialog.dismiss();
							}} catch (Exception e2) {
									// dismissing may fail when the window is already gone
								}
							Intent activityIntent = null;

							if (branchList != null && branchList.size() > 0) {
								// With exactly one branch, only that branch's parcel is passed;
								// with three, the partner id, the name and all three are passed to
								// the list screen.
								if (branchList.size() == 1) {

									activityIntent = new Intent(getActivityContext(SubPartnerListActivity.this), BranchDetailsActivity.class);
									activityIntent.putExtra("BranchDetails", (Parcelable) branchList.get(0));
								} else {
									activityIntent = new Intent(getActivityContext(SubPartnerListActivity.this), BranchListActivity.class);
									activityIntent.putExtra("Partner_id", partnerId);
									activityIntent.putExtra("PartnerName", partnerName);
									activityIntent.putParcelableArrayListExtra("ListBranchs", branchList);
								}
								startActivity(activityIntent);
							} else {
								AlertDialog.Builder dialog = new AlertDialog.Builder(getActivityContext(SubPartnerListActivity.this));
								dialog.setMessage(R.string.msg_no_branch_found);
								dialog.setNeutralButton(R.string.ok, null);
								dialog.show();
							}
						}

					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							progressDialog.dismiss();
							Toast t = Toast.makeText(getActivityContext(SubPartnerListActivity.this), e.getMessage(), Toast.LENGTH_LONG);
							t.show();
						}

					});
				}
			}
		}).start();
	}

	/**
	 * Runs two steps on one worker thread. The first fetches the parent logo, and any failure
	 * there is ignored. The second requests the sub-partners, handles a 401, and posts the result
	 * to the UI thread.
	 */
	public void loadSubPartners() {

		progressDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Date logoLastModifiedDate;
					try {
						// logoDate comes from the intent and may be missing; a failed parse uses
						// the current time.
						logoLastModifiedDate = dateFormat.parse(logoDate);
					} catch (Exception e) {
						logoLastModifiedDate = new Date();
					}

					String finalUrl = getBaseUrl(SubPartnerListActivity.this)
									+ "/?USERNAME=API_USERNAME&PASSWORD=API_PASSWORD&COMMAND_ID=PARTNER_LOGO&REQUESTED=" + partnerId + "&t=" + logoLastModifiedDate.getTime();

					// The returned bitmap is kept for the row placeholders. If the fetch throws,
					// partnerLogo stays as it was and the rows load without a placeholder.
					partnerLogo = ImageLoaderHolder.getInstance().load(finalUrl).get();

				} catch (Exception e) {

				}
				try {

					ApiClient.PartnerApi partnerService = ApiClient.createTimeoutRetrofit(getActivityContext(SubPartnerListActivity.this)).create(ApiClient.PartnerApi.class);
					String sessionToken = UserSession.getInstance(getApplicationContext()).getSessionToken();
					String command = "subpartner";

					Response response = partnerService.getSubPartners(sessionToken, 0,
									NotificationHelper.getMaxTextLength(getActivityContext(SubPartnerListActivity.this)), "PARTNER", command, String.valueOf(partnerId), "1").execute();
					if (response.isSuccessful()) {
						partners = (ArrayList<Partner>) response.body();
					} else {
						// On the first 401, the session token is refreshed. The current dialog is
						// dismissed and loadSubPartners is called again on the UI thread, which
						// shows a new dialog and starts a new thread. The return skips the normal
						// result path. A second 401 falls through to the no-partners alert if
						// partners is still empty.
						if (response.code() == 401) {
							if (retryAllowed) {
								retryAllowed = false;
								VivaAppManager.getInstance(getApplicationContext()).refreshSessionTokenQuick(true);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										progressDialog.dismiss();
										loadSubPartners();
									}

								});
								return;
							}

						}
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							progressDialog.dismiss();
							// Each successful load builds a new adapter, so any earlier search
							// filter is not carried over.
							if (partners != null && partners.size() > 0) {
								bindPartnerHeader();
								partnerAdapter = new PartnerAdapter(getActivityContext(SubPartnerListActivity.this), partners);
								partnerListView.setAdapter(partnerAdapter);
							} else {
								AlertDialog.Builder dialog = new AlertDialog.Builder(getActivityContext(SubPartnerListActivity.this));
								dialog.setMessage(R.string.nopartnersfound);
								// Both the OK button and any other dismissal of this alert leave
								// the screen.
								dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										onBackPressed();
									}
								});
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
										onBackPressed();
									}
								});
								dialog.show();
							}
						}

					});
				} catch (IOException e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							progressDialog.dismiss();
							Toast t = Toast.makeText(getActivityContext(SubPartnerListActivity.this), e.getMessage(), Toast.LENGTH_LONG);
							t.show();
						}

					});
				}
			}
		}).start();
	}

	/**
	 * Searches branches using the partner id plus the branch, casa, town, category and
	 * sub-category ids from the intent. A non-empty result opens ViewOnMapActivity with both the
	 * sub-partner list and the found branches. An empty or failed result shows an alert whose OK
	 * button leaves the screen.
	 */
	public void openBranchesOnMap() {

		progressDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					ApiClient.PartnerBranchSearchApi partnerSearchService = ApiClient.createTimeoutRetrofit(getActivityContext(SubPartnerListActivity.this)).create(ApiClient.PartnerBranchSearchApi.class);
					Response response = partnerSearchService.searchBranches(UserSession.getInstance(getApplicationContext()).getSessionToken(), 0,
									NotificationHelper.getMaxTextLength(getActivityContext(SubPartnerListActivity.this)), "PARTNER", "branch", String.valueOf(partnerId), String.valueOf(branchId),
									String.valueOf(casaId), String.valueOf(townId), String.valueOf(categoryId), String.valueOf(subCategoryId), "1").execute();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
							ArrayList foundBranchList = null;
							// The response is read on the UI thread; a non-success response leaves
							// the list null and leads to the alert.
							if (response.isSuccessful()) {
								foundBranchList = (ArrayList) response.body();
							}
							if (foundBranchList != null && foundBranchList.size() > 0) {
								Intent intent = new Intent(getActivityContext(SubPartnerListActivity.this), ViewOnMapActivity.class);
								intent.putParcelableArrayListExtra("ListPartners", partners);
								intent.putParcelableArrayListExtra("ListBranchs", foundBranchList);
								intent.putExtra("isPartner", true);
								startActivity(intent);
							} else {
								AlertDialog.Builder dialog = new AlertDialog.Builder(getActivityContext(SubPartnerListActivity.this));
								dialog.setMessage(R.string.nobranchesfound);
								dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										onBackPressed();
									}
								});
								dialog.show();
							}
						}

					});

				} catch (final Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							progressDialog.dismiss();
							Toast t = Toast.makeText(getActivityContext(SubPartnerListActivity.this), e.getMessage(), Toast.LENGTH_LONG);
							t.show();
						}

					});
				}

			}
		}).start();
	}

	/**
	 * Builds a header row for the parent partner from the same row layout: the star is hidden, the
	 * background is white and the name is bold. Tapping the header opens the parent's own
	 * branches. removeAllViews makes each call replace the header instead of adding another.
	 */
	public void bindPartnerHeader() {

		if (partner != null) {
			View view = getLayoutInflater().inflate(R.layout.partner_row, null, true);

			TextView nameView = (TextView) view.findViewById(R.id.tv_partner);
			ImageView logoView = (ImageView) view.findViewById(R.id.img_partner);
			View favoritesView = view.findViewById(R.id.img_favorites);
			View partnerRowLayout = view.findViewById(R.id.rl_partner);
			favoritesView.setVisibility(View.GONE);
			partnerRowLayout.setBackgroundColor(getResources().getColor(R.color.white));
			nameView.setTypeface(Typeface.DEFAULT_BOLD);

			view.findViewById(R.id.divider);
			Date logoLastModifiedDate;
			try {
				logoLastModifiedDate = dateFormat.parse(partner.LogoLastModified);
			} catch (Exception e) {
				logoLastModifiedDate = new Date();
			}

			// Same URL scheme as the rows, using the parent partner's id and logo timestamp.
			String finalUrl = baseUrl + "/?USERNAME=API_USERNAME&PASSWORD=API_PASSWORD&COMMAND_ID=PARTNER_LOGO&REQUESTED=" + partner.PARTNER_ID + "&t=" + logoLastModifiedDate.getTime();
			ImageLoaderHolder.getInstance().load(finalUrl).into(logoView);
			nameView.setText(partner.PARTNER_NAME);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openPartnerBranches(partner.PARTNER_ID, partner.PARTNER_NAME);
				}
			});

			parentLayout.setVisibility(View.VISIBLE);
			parentLayout.removeAllViews();
			parentLayout.addView(view);
		}
	}

}
