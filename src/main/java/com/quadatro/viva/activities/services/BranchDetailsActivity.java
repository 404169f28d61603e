/*
 * Shows the details of one partner branch passed in the launching intent: its address, phone,
 * support contacts and a strip of photos, with links to its products, its map position and a chat
 * with each support contact. Photos load on a worker thread through a synchronous Retrofit call.
 * If the branch has no photos, a second request is made with the partner and branch ids set to
 * "-1". Thumbnails are decoded on that thread, and the image views are then added on the UI
 * thread. The Google API client is built in onCreate, connected in onStart and disconnected in
 * onStop. Once connected, a location fix is passed to onLocationChanged, which opens directions
 * only while waitingForLocation is set.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.PermissionHelper;
import com.quadatro.viva.model.BranchPhoto;
import com.quadatro.viva.model.PartnerBranch;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import retrofit2.Response;
import retrofit2.Retrofit;
import androidx.core.view.MenuItemCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * The class uses deprecated APIs such as FusedLocationApi, ProgressDialog and Display.getSize, and
 * this annotation silences those warnings.
 */
@SuppressWarnings("deprecation")
public class BranchDetailsActivity extends BaseActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		OnMapReadyCallback {

	public RelativeLayout phoneLayout, addressLayout;
	public TextView phoneText, addressText, mapText, benefitsText,
			productsText;

	public LinearLayout photoContainer;
	/**
	 * Raw list of Bitmap objects. The worker thread fills it in loadBranchPhotos, and the UI
	 * thread reads it only inside the runOnUiThread block that runs afterwards, casting each
	 * element back to Bitmap.
	 */
	public ArrayList photoBitmaps;
	/**
	 * Both formats are pinned to Locale.US, so month names and digits do not follow the device
	 * locale.
	 */
	public SimpleDateFormat isoDateFormat, displayDateFormat;

	/**
	 * Read from the "BranchDetails" parcelable extra. onCreate dereferences it without a null
	 * check, so launching without that extra fails at once.
	 */
	public PartnerBranch branch;
	public ListView supportList;
	public Document document = null;
	public ProgressDialog progressDialog;
	public HorizontalScrollView photoScroll;

	public Context context;

	public String baseUrl;
	/**
	 * Falls back to -1 when the "countryID" extra is missing. The same value goes to the products
	 * and map screens and to the Retrofit client.
	 */
	public long countryId;

	public SupportAdapter supportAdapter;

	public GoogleApiClient googleApiClient;
	public androidx.appcompat.app.AlertDialog alertDialog;
	public boolean initialized = true;
	/**
	 * Gates the location flow. A fix opens directions, and onConnected shows the settings dialog
	 * or requests updates, only while this is true.
	 */
	public boolean waitingForLocation = false;

	public int screenWidth = 0;
	public int screenHeight = 0;

	public boolean ready = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_details_new);
		isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);

		context = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		branch = getIntent().getParcelableExtra("BranchDetails");
		getSupportActionBar().setTitle(branch.BRANCH_NAME);
		countryId = getIntent().getLongExtra("countryID", -1);
		baseUrl = ((QuadatroApplication) getApplicationContext())
				.getDomainFor(countryId);

		phoneLayout = (RelativeLayout) findViewById(R.id.ly_phone);
		addressLayout = (RelativeLayout) findViewById(R.id.ly_adress);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		addressText = (TextView) findViewById(R.id.tv_address);
		productsText = (TextView) findViewById(R.id.tv_viewproducts);
		photoScroll = (HorizontalScrollView) findViewById(R.id.horiz_view);
		photoContainer = (LinearLayout) findViewById(R.id.img_view);
		supportList = (ListView) findViewById(R.id.lv_support);
		mapText = (TextView) findViewById(R.id.showmap);
		benefitsText = (TextView) findViewById(R.id.benefits);

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		if (TextUtils.isEmpty(branch.BRANCH_ADDRESS)
				&& TextUtils.isEmpty(branch.AutoGeneratedAddress)) {
			addressLayout.setVisibility(View.GONE);
		}
		else {
			String address = "";
			if (!TextUtils.isEmpty(branch.AutoGeneratedAddress))
				address += branch.AutoGeneratedAddress
						+ "\n";
			if (!TextUtils.isEmpty(branch.BRANCH_ADDRESS))
				address += branch.BRANCH_ADDRESS;
			addressText.setText(address);
		}

		// Hyphens are stripped, so "12-34" is shown as "1234". An empty phone leaves the layout's
		// default text.
		if (!TextUtils.isEmpty(branch.BRANCH_PHONE))
			phoneText.setText(branch.BRANCH_PHONE.replace("-", ""));

		productsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent productsIntent = new Intent(BranchDetailsActivity.this,
						ProductsListActivity.class);
				productsIntent.putExtra("BranchID", branch.BRANCH_ID);
				productsIntent.putExtra("PartnerID", branch.PARTNER_ID);
				productsIntent.putExtra("PartnerName", branch.PARTNER_NAME);
				productsIntent.putExtra("countryID", countryId);
				startActivity(productsIntent);
			}
		});

		// Built here but connected only in onStart, so the connection callbacks arrive only while
		// the activity is started.
		googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();

		// The support section is made visible only for a non-empty list. Otherwise the layout's
		// default visibility stays.
		if (branch.PartnerSupports != null && branch.PartnerSupports.size() > 0) {
			findViewById(R.id.ly_support).setVisibility(View.VISIBLE);
			supportAdapter = new SupportAdapter(this, branch.PartnerSupports);
			supportList.setAdapter(supportAdapter);
			((ScrollView) findViewById(R.id.scroll)).fullScroll(ScrollView.FOCUS_UP);

			Handler handler = new Handler();
			// The 500 ms delay lets the list lay out first. Only lists with more than one row are
			// resized; a single row keeps the height from the layout.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (supportAdapter.getCount() > 1)
						setListViewHeightBasedOnChildren(supportList);
				}
			}, 500);
		}

		Handler handler = new Handler();
		// Runs at 750 ms, after the 500 ms resize, so the scroll to the top happens after the
		// list's height change has moved the content below it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// scroll back to top
				ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
				scroll.fullScroll(ScrollView.FOCUS_UP);
			}
		}, 750);

		supportList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView parent, View v,
											int position, long id) {

						long supportId;
						String supportName;

						PartnerBranch.PartnerSupport support = branch.PartnerSupports
								.get(position);

						// A positive messenger id wins and is paired with the support type name.
						// Otherwise the support's own Id and Name are used. The chosen id becomes
						// both the contact _id and the chat account_id.
						if (support.SUPPORT_MESSENGER_ID > 0) {
							supportId = support.SUPPORT_MESSENGER_ID;
							supportName = support.SUPPORT_TYPE_NAME;
						} else {
							supportId = support.Id;
							supportName = support.Name;
						}

						// Set values for contact persistence
						ContentValues values = new ContentValues();
						values.put("_id", supportId);
						values.put("display_name", supportName);
						values.put("profile_type", 5);
						values.put("raw_contact_id", -1);

						// A contact row is inserted on every click, with profile_type 5 and
						// raw_contact_id -1, before the chat screen opens. What a repeated _id
						// does depends on the provider.
						context.getContentResolver().insert(
								AccountsContentProvider.CONTENT_URI, values);

						Intent secondIntent = new Intent(BranchDetailsActivity.this, ChatsActivity.class);
						secondIntent.putExtra("account_id", supportId);
						secondIntent.putExtra("InDirect", true);
						secondIntent.putExtra("display_name", supportName);
						startActivity(secondIntent);

					}

				});

		mapText.setClickable(true);
		mapText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the latitude is checked. A branch with a latitude but an empty longitude
				// still opens the map.
				if (!TextUtils.isEmpty(branch.BRANCH_LATITUDE)) {
					Intent i = IntentFactory.createViewOnMapIntent(context);
					i.putExtra("BranchDetails", true);
					i.putExtra("PartnerID", branch.PARTNER_ID);
					i.putExtra("LogoLastModified", branch.LogoLastModified);
					i.putExtra("DisplayName", branch.BRANCH_NAME);
					i.putExtra("Latitude", branch.BRANCH_LATITUDE);
					i.putExtra("Longitude", branch.BRANCH_LONGTITUDE);
					i.putExtra("countryID", countryId);
					startActivity(i);
				} else {
					Toast.makeText(context, getString(R.string.msg_location_not_available), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});


		benefitsText.setClickable(true);
		benefitsText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.showFeatureComingSoon(context);
			}
		});

		loadBranchPhotos();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item id 1 is the value matched in onOptionsItemSelected to return to the messenger home
		// screen.
		MenuItem logoutMenuItem = menu.add(0, 1, 1, R.string.menu_home).setIcon(R.drawable.ic_backhome);
        MenuItemCompat.setShowAsAction(logoutMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}

	public void onMapReady(GoogleMap googleMap) {

	}

	@Override
	public void onLocationChanged(Location location) {
		// A null fix is ignored. Updates are removed first, so the first fix ends any pending
		// request. Any Throwable is swallowed, for example when the client is no longer connected.
		if (location != null) {
			try {
				LocationServices.FusedLocationApi.removeLocationUpdates(
						googleApiClient, this);
			} catch (Throwable t) {
			}

			if (waitingForLocation) {
				// The directions URL puts the device in saddr and the branch in daddr. For
				// example, a device fix of 10.5, 20.25 and a branch at "11", "21" give
				// "...saddr=10.5,20.25&daddr=11,21".
				startActivity(new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?saddr="
								+ location.getLatitude() + "," + location.getLongitude()
								+ "&daddr=" + branch.BRANCH_LATITUDE + ","
								+ branch.BRANCH_LONGTITUDE)));

				waitingForLocation = false;
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {

		// Without location permission nothing happens: no last location, no dialog and no update
		// request.
		if (!PermissionHelper.hasLocationPermission(this)) {
			return;
		}

		Location location = LocationServices.FusedLocationApi
				.getLastLocation(googleApiClient);

		// A cached last location is handled immediately. Otherwise, and only while waiting, the
		// code checks whether both the GPS and network providers are off. If so, it offers the
		// location settings; if not, it requests fresh updates.
		if (location != null) {
			onLocationChanged(location);

		} else if (waitingForLocation) {

			LocationManager locationManager = (LocationManager) this
					.getSystemService(LOCATION_SERVICE);
			if (!locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& !locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

				builder.setMessage(
						R.string.messenger_locationdisabled)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Intent i = new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										startActivity(i);
									}
								});
				builder.setNegativeButton(android.R.string.cancel, null);

				alertDialog = builder.create();
				alertDialog.show();

			} else {
				// Balanced-power updates every 1000 ms, at most every 500 ms. The first fix that
				// arrives removes them again in onLocationChanged.
				LocationRequest mLocationRequest = LocationRequest.create();
				mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				mLocationRequest.setInterval(1000); // Update location every
													// second
				mLocationRequest.setFastestInterval(500);

				try {
					LocationServices.FusedLocationApi.requestLocationUpdates(
							googleApiClient, mLocationRequest, this);
				} catch (Throwable t) {
				}

			}
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:

			Intent intent = new Intent(this, MessengerMainActivity.class);
			// CLEAR_TOP together with NEW_TASK reuses an existing MessengerMainActivity and drops
			// the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);

			break;

		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// The superclass result is returned even for the ids handled above, because break only
		// leaves the switch.
		return super.onOptionsItemSelected(item);
	}

	public void loadBranchPhotos() {

		(new Thread(new Runnable() {
			@Override
			public void run() {
				// Prefix of each photo URL. A thumbnail's URL is this prefix plus
				// THUMBNAIL_MEDIA_NAME plus the "&t=" query built in the loop below.
				final String internetPicsUrl = getBaseUrl(BranchDetailsActivity.this) + "/?USERNAME="
						+ "TLPHttpClient" + "&PASSWORD=" + "YOUR_PASSWORD"
						+ "&COMMAND_ID=" + "PARTNER_MEDIA" +
						"&Partner_Id=" + branch.PARTNER_ID + "&BRANCH_ID="
						+ branch.BRANCH_ID +

						"&REQUESTED=";
				try {
					// All network work runs on this thread because execute() is synchronous and
					// would block the UI thread.
					Retrofit browseRestAdapter = ApiClient
							.createSharedClientRetrofit(context, countryId);

					String browseToken = AppPreferences.getInstance(
							getApplicationContext()).getToken();

					ApiClient.BranchPhotoByIdApi branchPhotoByIdApi = browseRestAdapter
							.create(ApiClient.BranchPhotoByIdApi.class);

					Response<ArrayList<BranchPhoto>> photoResponse = branchPhotoByIdApi
							.getBranchPhotos(browseToken, 0,
									NotificationHelper.getMaxTextLength(context),
									"PARTNER_MEDIA", branch.PARTNER_ID + "",
									branch.BRANCH_ID + "", "-1", 1 + "")
							.execute();

					ArrayList<BranchPhoto> items = null;
					// A failed response leaves items null, which triggers the fallback request
					// below, just as an empty body does.
					if (photoResponse.isSuccessful()) {
						items = photoResponse.body();

					}

					// if no pics found load default
					if (items == null || items.size() == 0) {

						// Fallback request with the partner and branch ids set to "-1". Its result
						// is used only if it is also successful.
						photoResponse = branchPhotoByIdApi
								.getBranchPhotos(browseToken, 0,
										NotificationHelper.getMaxTextLength(context),
										"PARTNER_MEDIA", "-1", "-1", "-1", 1
												+ "").execute();

						if (photoResponse.isSuccessful()) {
							items = photoResponse.body();
						}

					}

					if (items != null && items.size() > 0) {

						photoBitmaps = new ArrayList();

						// The value carries over between items. An item with an empty
						// LAST_MODIFIED reuses the previous item's stamp, and if the first item
						// has none it gets a bare "&t=". For example, stamps "5", "", "7" give
						// "&t=5", "&t=5", "&t=7".
						String last_modified_qry = "&t=";
						for (int i = 0; i < items.size(); i++) {
							try {
								if (!TextUtils.isEmpty(items.get(i).LAST_MODIFIED)) {
									last_modified_qry = "&t="
											+ items.get(i).LAST_MODIFIED;
								}

								// get() loads and resizes synchronously to 280 by 350 dp converted
								// to pixels. A failure here skips only that photo, and the loop
								// continues.
								Bitmap profileImage = ImageLoaderHolder.getInstance().load(
										internetPicsUrl
												+ items.get(i).THUMBNAIL_MEDIA_NAME
												+ last_modified_qry)
										.resize(AppUtils.dpToPx(context, 280.0F), AppUtils.dpToPx(context, 350.0F))
										.get();
								photoBitmaps.add(profileImage);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}

					final ArrayList<BranchPhoto> finalItems = items;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							findViewById(R.id.picture_progress).setVisibility(
									View.GONE);
							// The photo strip is shown only when items came back and at least one
							// bitmap decoded. If every decode failed, the area is hidden.
							if (finalItems != null && finalItems.size() > 0
									&& photoBitmaps != null
									&& photoBitmaps.size() > 0) {
								for (Object bitmap : photoBitmaps) {
									ImageView photoView = new ImageView(context);
									photoView.setImageBitmap((Bitmap) bitmap);
									photoContainer.addView(photoView);
								}
								findViewById(R.id.image_layout).setVisibility(
										View.VISIBLE);
							} else {
								findViewById(R.id.image_layout).setVisibility(
										View.GONE);
							}
						}
					});

				} catch (Exception e) {
					// This catch covers failures outside the per-photo loop, such as client
					// creation or either request. The UI then hides both the spinner and the photo
					// area.
					e.getMessage();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.picture_progress).setVisibility(
									View.GONE);
							findViewById(R.id.image_layout).setVisibility(
									View.GONE);
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					});
				}
			}
		})).start();

	}

	// Sizes the list from the measured heights of its rows
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Without an adapter the list keeps its current height.
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Each row is inflated fresh, with no recycled view, and measured with spec 0, which
			// is UNSPECIFIED, so each row reports its natural height.
			view = listAdapter.getView(i, null, listView);
			view.measure(0, 0);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// Row heights are summed and the dividers between rows are added, so the list shows every
		// row. A single row over 1000 px is divided by 3 instead.
		if (listAdapter.getCount() == 1 && totalHeight > 1000) {
			totalHeight = totalHeight / 3;
		}

		// For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Backs the support list with branch.PartnerSupports. Each row is inflated from branch_row
	 * once and later reused through the ViewHolder stored in the view's tag.
	 */
	public class SupportAdapter extends ArrayAdapter {

		public ArrayList supports;

		public SimpleDateFormat dateFormat;
		public PartnerBranch.PartnerSupport currentSupport;
		public Date date;
		/**
		 * Starts as 25 dp and is replaced in the constructor by the pixel value, which getView
		 * uses as the name's top padding.
		 */
		public int textPadding = 25;

		public SupportAdapter(Context context, ArrayList objects) {
			super(context, R.layout.branch_row, R.id.tv_bname, objects);
			this.supports = objects;

			date = new Date();
			dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
			textPadding = AppUtils.dpToPx(context, textPadding);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.branch_row,
						null, true);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_bname);
				holder.addressText = (TextView) convertView
						.findViewById(R.id.tv_baddress);
				holder.phoneText = (TextView) convertView
						.findViewById(R.id.tv_bphone);
				holder.logoImage = (ImageView) convertView
						.findViewById(R.id.img_branch);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Overwritten on every getView call, so it holds whichever row was bound last, not a
			// fixed selection.
			currentSupport = (PartnerBranch.PartnerSupport) supports.get(position);

			// SUPPORT_TYPE_NAME is preferred over Name. When both are empty, the name is
			// cleared.
			if (!TextUtils.isEmpty(currentSupport.SUPPORT_TYPE_NAME)) {
				holder.nameText.setText(currentSupport.SUPPORT_TYPE_NAME);

			} else if (!TextUtils.isEmpty(currentSupport.Name)) {
				holder.nameText.setText(currentSupport.Name);
			} else {
				holder.nameText.setText("");
			}

			holder.nameText.setPadding(0, textPadding, 0, 0);

			// The logo URL depends only on the branch's partner id, so every support row shows the
			// same partner logo.
			String logoUrl = getBaseUrl(BranchDetailsActivity.this) + "/?USERNAME="
					+ "TLPHttpClient" + "&PASSWORD=" + "YOUR_PASSWORD"
					+ "&COMMAND_ID=" + "PARTNER_LOGO"

					+ "&REQUESTED=" + branch.PARTNER_ID;

			ImageLoaderHolder.getInstance().load(logoUrl)
							.into(holder.logoImage);

			return convertView;
		}

		/**
		 * Caches the row's child views so that recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			public TextView nameText, addressText, phoneText;
			public ImageView logoImage;
		}
	}

	@Override
	public void onStop() {
		// Disconnects only a connected client, pairing with the connect call in onStart. Pending
		// location updates end along with the connection.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();

		}
		super.onStop();

	}

	/**
	 * Static accessor for the instance's per-country base URL, used by the photo loader thread and
	 * by the support adapter.
	 */
	public static String getBaseUrl(BranchDetailsActivity activity) {
		return activity.baseUrl;
	}
}
