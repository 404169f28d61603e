/*
 * Lets the user pick an e-Government country, shows that country's cover image, and opens its
 * ministries screen. onCreate wires the views and, after 500 ms, calls loadCountries, whose
 * background thread fetches the country list, preselects an entry, and hands the list and its
 * names to the UI thread. The entry is preselected by matching either the geocoded device country
 * or the saved country id. Picking an entry in the country dialog updates selectedIndex and
 * selectedCountryId and fetches the cover image through loadPartnerMedia. The location client
 * connected in onStart fills countryLookup, which affects preselection only if it is set before
 * the country loop reads it.
 */
package com.quadatro.viva.activities.services;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.globaltools.ClipboardUtils;
import com.quadatro.viva.model.BranchPhoto;
import com.quadatro.viva.model.EGovCountry;
import com.quadatro.viva.objects.LocationAddress;

import androidx.core.content.ContextCompat;
import retrofit2.Retrofit;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EGovernmentActivity extends BaseActivity implements
	    View.OnClickListener,
	    GoogleApiClient.ConnectionCallbacks,
	    GoogleApiClient.OnConnectionFailedListener,
	    LocationListener {

	public Button        ministriesButton;
	public Context       hostContext;
	public GoogleApiClient googleApiClient;

	public TextView       countryText;
	public RelativeLayout countryLayout;
	/**
	 * Both stay -1 until a country is chosen; onClick treats a selectedCountryId of -1 as no
	 * choice and shows an error instead of opening the ministries screen.
	 */
	public int            selectedIndex;
	public int            selectedCountryId;

	public AlertDialog.Builder dialogBuilder;
	public AlertDialog         dialog;
	public Location            location;
	public LocationAddress     countryLookup;
	public ProgressBar         progressBar;

	public String[]          countryNames;
	/**
	 * Raw list of EGovCountry items; it starts empty in onCreate, is replaced by loadCountries on
	 * the UI thread, and both lookup helpers walk it.
	 */
	public ArrayList         countries;
	public SimpleDateFormat  dateFormat;

	public ImageView egovImage;

	public EGovernmentActivity() {
		selectedIndex = -1;
		selectedCountryId = -1;
	}

	/**
	 * Static bridges called from the dialog's anonymous listener; they simply delegate to the
	 * instance lookups below.
	 */
	public static int getCountryIdByName(EGovernmentActivity activity, String name) {
		return activity.findCountryId(name);
	}

	public static EGovCountry getCountryById(EGovernmentActivity activity, int countryId) {
		return activity.findCountry(countryId);
	}

	/**
	 * Starts an asynchronous background thread to load the list of available
	 * e-Government countries from the API. Populates the countryNames array
	 * and, if only one country is returned, auto-selects it.
	 */
	public void loadCountries() {
		progressBar.setVisibility(View.VISIBLE);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// Sleeps three seconds on the worker thread; countryLookup is read only after
					// this pause, so a location resolved in the meantime can still drive
					// preselection.
					Thread.sleep(3000L);
					Retrofit apiClient = ApiClientFactory.createTimedRetrofit(hostContext, 15, GiphyConfig.eGovernmentUrl);
					String token = AppPreferences.getInstance(hostContext).getToken();
					ApiClientFactory.EGovCountryApi api = apiClient.create(ApiClientFactory.EGovCountryApi.class);
					// execute() runs the call synchronously, which is why the whole load runs on a
					// separate thread rather than the UI thread.
					Response response = api.getEGovCountries(
							token, 0, ClipboardUtils.getMaxTextLength(hostContext), "eGovernment", "country", "1").execute();
					// The list and names are built here and handed to the UI thread together.
					ArrayList countries = EGovernmentActivity.this.countries;
					// On an unsuccessful response or an empty body, the list already held in the
					// field is reused, which is empty on the first load.
					if (response.isSuccessful() && response.body() != null) {
						countries = (ArrayList) response.body();
					}
					final String[] countryNames = new String[countries.size()];
					final ArrayList loadedCountries = countries;

					// An empty string here switches the loop below from the location-name rule to
					// the saved-id rule.
					final String locationCountry = (countryLookup != null) ? countryLookup.getCountry() : "";
					final long savedCountryId = AppPreferences.getCountryId(hostContext);

					// A single-entry list is preselected even when neither rule below matches it.
					if (countries.size() == 1) {
						selectedCountryId = ((EGovCountry) countries.get(0)).Id;
						selectedIndex = 0;
					}

					// When a location country exists, it is matched case-insensitively by name;
					// otherwise the stored country id is matched. If several entries match, the
					// last one wins, and each match also starts its own image load.
					for (int i = 0; i < countries.size(); i++) {
						countryNames[i] = ((EGovCountry) countries.get(i)).Name;
						if (!TextUtils.isEmpty(locationCountry)) {
							if (((EGovCountry) countries.get(i)).Name.equalsIgnoreCase(locationCountry)) {
								loadPartnerMedia(((EGovCountry) countries.get(i)).eGovId);
								selectedCountryId = ((EGovCountry) countries.get(i)).Id;
								selectedIndex = i;
							}
						} else {
							if (savedCountryId == ((EGovCountry) countries.get(i)).Id) {
								selectedCountryId = ((EGovCountry) countries.get(i)).Id;
								loadPartnerMedia(((EGovCountry) countries.get(i)).eGovId);
								selectedIndex = i;
							}
						}
					}

					// The list and names are published on the UI thread, so the dialog in onClick
					// reads them from the thread that owns the views.
					EGovernmentActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							EGovernmentActivity.this.countries = loadedCountries;
							EGovernmentActivity.this.countryNames = countryNames;
							progressBar.setVisibility(View.GONE);
							if (loadedCountries == null || loadedCountries.size() == 0) {
								Toast.makeText(hostContext,
										getString(R.string.msg_no_country),
										Toast.LENGTH_SHORT).show();
							}
							// selectedIndex was set on the worker thread; while it is -1 the
							// country label keeps its current text.
							if (selectedIndex != -1) {
								countryText.setText(countryNames[selectedIndex]);
							}
						}
					});

				} catch (Exception e) {
					// Any failure, including an interrupted sleep or a network error, hides the
					// spinner and asks the user to try again later.
					EGovernmentActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(hostContext,
									getString(R.string.msg_try_again_later),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		thread.start();
	}

	/** Returns the numeric country ID for a given country name, or -1 if not found. */
	public final int findCountryId(String name) {
		// Exact, case-sensitive name match where the first hit wins; a name taken from
		// countryNames resolves because both arrays are built from the same list.
		for (EGovCountry country : (ArrayList<EGovCountry>) countries) {
			if (country.Name.equals(name)) {
				return country.Id;
			}
		}
		return -1;
	}

	/** Returns the full EGovCountry object for a given country ID, or null if not found. */
	public final EGovCountry findCountry(int countryId) {
		for (EGovCountry country : (ArrayList<EGovCountry>) countries) {
			if (country.Id == countryId) {
				return country;
			}
		}
		return null;
	}

	/**
	 * Fetches and loads the partner's cover photo from the secondary domain
	 * into the egovImage ImageView.
	 */
	public void loadPartnerMedia(final long partnerId) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Base of the image URL; MEDIA_NAME and a timestamp parameter are appended once
				// the photo metadata call returns.
				final String mediaUrl = ((QuadatroApplication) hostContext.getApplicationContext()).getSecondaryDomain()
						+ "/?USERNAME=api_user&PASSWORD=YOUR_PASSWORD&COMMAND_ID=PARTNER_MEDIA&Partner_Id=" + partnerId + "&REQUESTED=";

				try {
					Retrofit apiClient = ApiClientFactory.createTimedRetrofit(hostContext, 15, GiphyConfig.eGovernmentUrl);
					String token = AppPreferences.getInstance(hostContext).getToken();
					ApiClientFactory.BranchPhotoApi api = apiClient.create(ApiClientFactory.BranchPhotoApi.class);
					final Response response = api.getBranchPhotos(
							token, 0,
							ClipboardUtils.getMaxTextLength(hostContext),
							"PARTNER_MEDIA", "" + partnerId, "-1", "true", "1").execute();

					EGovernmentActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							// Only the first photo is used; an unsuccessful response or an empty
							// list leaves the current image unchanged.
							ArrayList photos = (response.isSuccessful()) ? (ArrayList) response.body() : null;
							if (photos != null && photos.size() > 0) {
								String url;
								try {
									// The t parameter comes from LAST_MODIFIED, so the URL changes
									// only when the photo does; for example, a parsed time of 1000
									// ms gives "...&t=1000". If parsing fails, the current time is
									// used, which produces a new URL on every load.
									Date lastModified = dateFormat.parse(((BranchPhoto) photos.get(0)).LAST_MODIFIED);
									url = mediaUrl + ((BranchPhoto) photos.get(0)).MEDIA_NAME + "&t=" + lastModified.getTime();
								} catch (Exception e) {
									url = mediaUrl + ((BranchPhoto) photos.get(0)).MEDIA_NAME + "&t=" + new Date().getTime();
								}
								ImageLoaderHolder.getInstance().load(url).placeholder(R.drawable.eg_back2).error(R.drawable.eg_back2).into(egovImage);
							}
						}
					});
				} catch (Exception e) {
					e.getMessage();
				}
			}
		});
		thread.start();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_minis) {
			// The chosen country is serialized as JSON under "Country", and its eGovId is passed
			// as "id" to MinistriesActivity.
			if (selectedCountryId != -1) {
				Intent intent = new Intent(hostContext, MinistriesActivity.class);
				Gson gson = new Gson();
				EGovCountry country = findCountry(selectedCountryId);
				intent.putExtra("Country", gson.toJson(country));
				intent.putExtra("id", country.eGovId);
				startActivity(intent);
			} else {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(hostContext);
				alertBuilder.setTitle(R.string.error);
				alertBuilder.setMessage(getString(R.string.msg_need_select_country));
				alertBuilder.setPositiveButton(R.string.ok, null);
				alertBuilder.show();
			}
		} else if (view.getId() == R.id.rl_country) {
			// When the list is empty, a tap retries the load instead of opening an empty dialog.
			if (countries.size() != 0) {
				dialogBuilder = new AlertDialog.Builder(hostContext);
				dialogBuilder.setTitle(R.string.Country);
				// selectedIndex sets the checked radio item; a value of -1 shows no item checked.
				dialogBuilder.setSingleChoiceItems(countryNames, selectedIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								// The dialog field holds the instance created just below, so the
								// dialog is closed before the selection is applied.
								EGovernmentActivity.this.dialog.dismiss();
								countryText.setText(countryNames[which]);
								selectedIndex = which;
								// The id is resolved by name and then the country by id, so two
								// entries sharing a name resolve to the first one.
								selectedCountryId = getCountryIdByName(
										EGovernmentActivity.this, countryNames[which]);
								EGovCountry selectedCountry = getCountryById(
										EGovernmentActivity.this, selectedCountryId);
								loadPartnerMedia(selectedCountry.eGovId);
							}
						});
				dialog = dialogBuilder.create();
				dialog.show();
			} else {
				loadCountries();
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Either fine or coarse permission is enough to read the last known fix.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Subscribes for updates and also feeds in the last known fix directly, so a cached
			// location sets countryLookup without waiting for a fresh one.
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, LocationRequest.create(), this);
			Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			if (lastLocation != null) {
				onLocationChanged(lastLocation);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.egovernment_layout);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.egoverment);
		}

		hostContext = this;
		// Built once here, connected in onStart and disconnected in onStop; each connection
		// triggers onConnected, which starts the location lookup.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();

		// Pattern used to parse the photo LAST_MODIFIED strings in loadPartnerMedia.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

		LocationRequest.create();

		countryLayout = (RelativeLayout) findViewById(R.id.rl_country);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		countryLayout.setOnClickListener(this);
		countryText = (TextView) findViewById(R.id.tv_country);
		ministriesButton = (Button) findViewById(R.id.btn_minis);
		egovImage = (ImageView) findViewById(R.id.img_egov);
		ministriesButton.setOnClickListener(this);
		countries = new ArrayList();

		Handler handler = new Handler();
		Runnable delayedCountryLoad = new Runnable() {
			public void run() {
				loadCountries();
			}
		};
		// Defers the first country load by 500 ms after the views are set up.
		handler.postDelayed(delayedCountryLoad, 500L);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			try {
				// Only one fix is needed, so updates are removed on the first one; any error from
				// the removal is ignored.
				LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
			} catch (Throwable e) {
			}
			this.location = location;
			// Reverse-geocodes the coordinates; loadCountries reads the resulting country name to
			// preselect an entry.
			countryLookup = LocationAddress.fromCoordinates(hostContext,
					this.location.getLatitude(), this.location.getLongitude());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onStart() {
		super.onStart();
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	@Override
	public void onStop() {
		// Releases the location client when the screen stops. The client is built in onCreate
		// and connected in onStart.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
		super.onStop();
	}
}
