/*
 * Lists the ministries for one country. onCreate reads the country id from the intent and calls
 * loadMinistries, which runs a blocking request on a background thread and stores the result in
 * the shared ministries field. Back on the UI thread it either sets a MinistryAdapter or shows a
 * none-found dialog. A row tap reads the same list by position and opens
 * MinistriesServicesActivity with the ministry's id and name plus the country id. MinistryAdapter
 * shows name, address and a logo that Picasso loads from a URL built on
 * GiphyConfig.eGovernmentUrl.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;

import com.google.gson.Gson;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.model.EGovCountry;
import com.quadatro.viva.model.EGovMinistry;
import com.quadatro.viva.UserSession;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MinistriesActivity extends BaseActivity {
	public ListView listView;
	public Context context;
	public EGovCountry country;
	public MinistryAdapter adapter;
	/**
	 * Written by the background thread in loadMinistries and read on the UI thread by the adapter
	 * and the row click handler. It stays null when the request is unsuccessful.
	 */
	public ArrayList ministries;

	public ProgressDialog progressDialog;
	public SimpleDateFormat dateFormat;

	/**
	 * Stays -1 when the launching intent has no "id" extra. It is sent to the server as text, so
	 * that case goes out as "-1".
	 */
	public long countryId = -1;

	/**
	 * The progress dialog is indeterminate and cannot be cancelled, so it stays until one of the
	 * two UI-thread runnables dismisses it. Retrofit's execute() blocks, which is why the request
	 * runs on a new Thread.
	 */
	public void loadMinistries(final long countryId) {
		progressDialog = ProgressDialog.show(context, null,
				getString(R.string.processing), true, false);
		new Thread(new Runnable() {
			public void run() {
				try {
					Retrofit createTimedRetrofit = ApiClientFactory
							.createTimedRetrofit(context, 15,
									GiphyConfig.eGovernmentUrl);

					ApiClientFactory.EGovMinistryApi govMinistryApi = createTimedRetrofit
							.create(ApiClientFactory.EGovMinistryApi.class);
					String userPrincipal = UserSession.getInstance(
							getApplicationContext()).getToken();
					Response response = govMinistryApi
							.getMinistries(userPrincipal, 0, NotificationHelper.getMaxTextLength(context),
									"eGovernment", "ministry", "" + countryId,
									"1")
							.execute();
					// An unsuccessful response leaves ministries unchanged, so on the first load
					// it stays null and the empty branch below shows the no-ministries dialog.
					if (response.isSuccessful()) {
						ministries = (ArrayList) response.body();
					}
					runOnUiThread(new Runnable() {

						public void run() {
							progressDialog.dismiss();
							if (ministries != null && ministries.size() > 0) {
								adapter = new MinistryAdapter(context,
										ministries);
								listView.setAdapter(adapter);
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								// The dialog's only button goes back, closing the screen when
								// there is nothing to list.
								builder.setMessage(R.string.msg_no_ministries_found);
								builder.setNeutralButton(R.string.ok,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												onBackPressed();
											}
										});
								builder.show();
							}
						}
					});
				} catch (final Exception e) {
					// Any exception from building the client or running the request lands here.
					// The dialog is dismissed and the exception's message is shown as a long
					// toast.
					runOnUiThread(new Runnable() {

						public void run() {
							progressDialog.dismiss();
							Toast.makeText(context, e.getMessage(),
									Toast.LENGTH_LONG).show();

						}
					});
				}

			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(android.R.layout.list_content);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_ministries);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.ss", Locale.US);
		context = this;
		countryId = getIntent().getLongExtra("id", -1);
		String countryJson = getIntent().getStringExtra("Country");
		Gson gson = new Gson();
		if (!TextUtils.isEmpty(countryJson)) {
			country = gson.fromJson(countryJson, EGovCountry.class);
		}

		listView = (ListView) findViewById(android.R.id.list);
		// Positions map straight to indices of the ministries field, the same list the adapter was
		// built from. The "CountryName" extra carries the ministry's Name.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView adapterView, View view,
					int position, long id) {
				EGovMinistry eGovMinistry = (EGovMinistry) ministries
						.get(position);
				Intent govIntent = new Intent(context,
						MinistriesServicesActivity.class);
				govIntent.putExtra("Gov_id", eGovMinistry.Id);
				govIntent.putExtra("id", countryId);
				govIntent.putExtra("CountryName", eGovMinistry.Name);
				startActivity(govIntent);
			}
		});

		loadMinistries(countryId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up acts like Back, and the call still falls through to super afterwards.
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Array adapter over the ministries list that reuses row views through ViewHolder tags;
	 * getItem and getCount read the stored list directly.
	 */
	public class MinistryAdapter extends ArrayAdapter {

		public ArrayList ministries;
		public SimpleDateFormat dateFormat;
		public String baseUrl = GiphyConfig.eGovernmentUrl;

		/**
		 * Shared by all rows and overwritten on each getView; it only feeds the t parameter of the
		 * logo URL being built.
		 */
		public Date logoDate;

		public EGovMinistry getItem(int position) {
			return (EGovMinistry) ministries.get(position);
		}

		public MinistryAdapter(Context context, ArrayList ministries) {
			super(context, R.layout.egov_row_layout, R.id.tv_mins_name,
					ministries);
			this.ministries = ministries;
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
					Locale.US);
		}

		public int getCount() {
			return ministries.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.

			ViewHolder holder = null;

			// When convertView is not null, we can reuse it directly,
			// there is no need
			// to reinflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = getLayoutInflater().inflate(
						R.layout.egov_row_layout, null, true);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_mins_name);
				holder.addressText = (TextView) convertView
						.findViewById(R.id.tv_mins_address);
				holder.logoImage = (ImageView) convertView
						.findViewById(R.id.img_emins);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the
				// TextView and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.

			EGovMinistry item = (EGovMinistry) ministries.get(position);

			try {
				// LogoLastModified is parsed with milliseconds. A missing or unparseable value
				// falls back to the current time, so that row's URL, and with it Picasso's cache
				// key, changes on every bind.
				logoDate = dateFormat.parse(item.LogoLastModified);
			} catch (Exception e) {
				logoDate = new Date();
			}

			holder.nameText.setText(item.Name);
			holder.addressText.setText(item.Address);
			// The logo URL is baseUrl, then the fixed query, then REQUESTED=Id and t=logo time in
			// ms. For example, Id 7 with a parsed time of 1000 ends in REQUESTED=7&t=1000.
			String logoUrlPath = baseUrl
					+ "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=PARTNER_LOGO&REQUESTED="
					+ item.Id + "&t=" + logoDate.getTime();

			com.squareup.picasso.Picasso.get().load(logoUrlPath).into(holder.logoImage);
			return convertView;
		}

		/**
		 * Holds the three child views, looked up once when a row is inflated and stored as that
		 * row's tag.
		 */
		public class ViewHolder {
			public TextView nameText;
			public ImageView logoImage;
			public TextView addressText;
		}

	}

}
