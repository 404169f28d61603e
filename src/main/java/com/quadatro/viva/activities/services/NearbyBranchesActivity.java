/*
 * Fetches partner branches on a worker thread and shows them, either by a text search or by
 * location plus category, depending on the "IsSearch" extra. The worker stores the response body
 * in the branches field, then posts the display step to the UI thread. If there are no branches, a
 * dialog is shown and the activity backs out. A single branch opens BranchDetailsActivity for
 * result, and its return closes this screen too. Several branches become a list of header rows and
 * branch rows. RowAdapter shows this list, and each RowItem picks its own view type and binds its
 * own view.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.model.PartnerBranch;

import retrofit2.Response;
import retrofit2.Retrofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NearbyBranchesActivity extends app.base.BaseActivity {
	public ListView branchList;
	public ProgressDialog processingDialog;
	public Context context;

	/**
	 * Written on the worker thread and read only inside the runnable posted with runOnUiThread; it
	 * stays null if the response is not successful.
	 */
	public ArrayList branches;
	public String latitude = "";
	public String longitude = "";

	public int categoryId;
	public int subCategoryId;
	public boolean isSearch;
	public String criteria = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_list);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.partners);

		context = this;
		branchList = (ListView) findViewById(R.id.listpartner);

		// In search mode only Criteria is read; otherwise the location and category extras are
		// read, and missing category ids default to -1.
		isSearch = getIntent().getBooleanExtra("IsSearch", false);
		if (isSearch) {
			criteria = getIntent().getStringExtra("Criteria");
		} else {
			latitude = getIntent().getStringExtra("latittude");
			longitude = getIntent().getStringExtra("longitude");
			categoryId = getIntent().getIntExtra("Category_id", -1);
			subCategoryId = getIntent().getIntExtra("SubCategory_id", -1);
		}

		loadBranches();
	}

	/**
	 * The progress dialog cannot be cancelled by the user (last argument false); it is dismissed
	 * only by the success or failure runnable posted back to the UI thread.
	 */
	public void loadBranches() {
		processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Retrofit apiClient = ApiClient.getClient(context);
					String custId = UserSession.getInstance(getApplicationContext()).getCustomerId();
					Response response;
					// Both calls run synchronously with execute(), which is why they are made on
					// this separate thread rather than the UI thread.
					if (isSearch) {
						ApiClient.PartnerBranchCriteriaApi criteriaApi = apiClient.create(ApiClient.PartnerBranchCriteriaApi.class);
						response = criteriaApi.searchBranches(custId, 0, NotificationHelper.getDeviceIdentifier(context), "PARTNER", "branch", criteria, "1").execute();
					} else {
						ApiClient.PartnerBranchApi partnerBranchApi = apiClient.create(ApiClient.PartnerBranchApi.class);
						// The numeric ids and coordinates are sent as strings; a missing latitude
						// extra gives the text "null".
						response = partnerBranchApi.getNearbyBranches(custId, 0, NotificationHelper.getDeviceIdentifier(context), "PARTNER", "branch", "" + categoryId, "" + subCategoryId, "" + latitude, "" + longitude, "1").execute();
					}
					// An unsuccessful HTTP response is not an exception: branches keeps its
					// previous value (null on first load), which leads to the "no branch found"
					// dialog.
					if(response.isSuccessful()) {
						branches = (ArrayList) response.body();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							processingDialog.dismiss();
							if (branches != null && branches.size() > 0) {
								// Request code 111 is matched in onActivityResult, so leaving the
								// single branch's detail screen also leaves this one.
								if (branches.size() == 1) {
									Intent intent = new Intent(NearbyBranchesActivity.this, BranchDetailsActivity.class);
									intent.putExtra("BranchDetails", (Parcelable) branches.get(0));
									NearbyBranchesActivity.this.startActivityForResult(intent, 111);
								} else {
									List rows = new ArrayList();
									String partnerName = "";
									// A header row is added whenever PARTNER_NAME differs from the
									// previous item's, so grouping relies on the server returning
									// each partner's branches consecutively. Example: partners A,
									// A, B, A give rows header A, A, A, header B, B, header A, A.
									// An item with a null PARTNER_NAME throws NullPointerException
									// here.
									for (PartnerBranch item : (ArrayList<PartnerBranch>) branches) {
										if (!item.PARTNER_NAME.equals(partnerName)) {
											partnerName = item.PARTNER_NAME;
											rows.add(new HeaderRowItem(partnerName));
										}
										rows.add(new BranchRowItem(item));
									}

									RowAdapter adapter = new RowAdapter(context, rows);
									branchList.setAdapter(adapter);
								}
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setMessage(getString(R.string.msg_no_branch_found));
								builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Closes the screen when the user acknowledges that no
										// branch was found.
										onBackPressed();
									}
								});
								builder.show();
							}
						}
					});
				} catch (final Exception ex) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							processingDialog.dismiss();
							Toast.makeText(NearbyBranchesActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the branch detail screen started with 111 closes this activity; the result code and
		// data are ignored.
		if (requestCode == 111)
			onBackPressed();
	}

	//#region "Branch Row classes"
	public static class HeaderRowItem implements RowItem {
		public final String headerText;

		public HeaderRowItem(String note) {
			this.headerText = note;
		}

		@Override
		public int getViewType() {
			return RowType.HEADER_ITEM.ordinal();
		}

		@Override
		public View bindView(LayoutInflater inflater, View view) {
			// A recycled view is reused as is; the adapter hands back only views of the same type,
			// so it is always a header layout.
			if (view == null) {
				view = inflater.inflate(R.layout.alfa_myservices_header, null);
			}
			TextView textView = (TextView) view.findViewById(R.id.prepaid_services_header_text);
			textView.setText(headerText);
			return view;
		}
	}

	/**
	 * An inner class, not static, because it uses the activity's layout inflater, application
	 * context and context field.
	 */
	public class BranchRowItem implements RowItem {
		public PartnerBranch branch;
		public Date date;
		public SimpleDateFormat dateFormat;
		public String logoBaseUrl;

		public BranchRowItem(PartnerBranch branch) {
			this.branch = branch;
			// The date is taken once per row object, so every row built in one load shares that
			// day's timestamp.
			this.date = new Date();
			this.dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
			this.logoBaseUrl = ((QuadatroApplication) getApplicationContext()).getSecondaryDomain();
		}

		@Override
		public int getViewType() {
			return RowType.LIST_ITEM.ordinal();
		}

		@Override
		public View bindView(LayoutInflater inflater, View view) {
			BranchViewHolder viewHolder;
			// A new row view stores its child views in a BranchViewHolder tag; a recycled one
			// reuses that tag, so the lookups run once per view.
			if (view == null) {
				viewHolder = new BranchViewHolder();
				LayoutInflater infl = getLayoutInflater();
				view = infl.inflate(R.layout.branch_row, null, true);
				viewHolder.nameView = (TextView) view.findViewById(R.id.tv_bname);
				viewHolder.addressView = (TextView) view.findViewById(R.id.tv_baddress);
				viewHolder.phoneView = (TextView) view.findViewById(R.id.tv_bphone);
				viewHolder.logoView = (ImageView) view.findViewById(R.id.img_branch);

				view.setTag(viewHolder);
			} else {
				viewHolder = (BranchViewHolder) view.getTag();
			}

			viewHolder.nameView.setText(branch.BRANCH_NAME);
			if (!TextUtils.isEmpty(branch.BRANCH_ADDRESS)) {
				viewHolder.addressView.setText(branch.BRANCH_ADDRESS);
			} else if (!TextUtils.isEmpty(branch.AutoGeneratedAddress)) {
				viewHolder.addressView.setText(branch.AutoGeneratedAddress);
			} else {
				viewHolder.addressView.setText("");
			}
			viewHolder.phoneView.setText(branch.BRANCH_PHONE);

			// The t parameter is the MM-dd-yyyy date, so the logo URL text changes once per
			// calendar day, and Picasso, which caches by URL, fetches it again.
			String logoUrl = logoBaseUrl + "/?USERNAME=sample_client&PASSWORD=YOUR_PASSWORD&COMMAND_ID=PARTNER_LOGO&REQUESTED=" + branch.PARTNER_ID + "&t=" + dateFormat.format(date);
			com.squareup.picasso.Picasso.get().load(logoUrl)
					.into(viewHolder.logoView);

			view.setBackgroundResource(R.drawable.view_selector);
			// The listener is set on every bind so that it captures this row's branch, not one
			// bound to the view earlier.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, BranchDetailsActivity.class);
					intent.putExtra("BranchDetails", branch);
					startActivity(intent);
				}
			});

			return view;
		}

		public class BranchViewHolder {
			public TextView nameView;
			public TextView addressView;
			public TextView phoneView;
			public ImageView logoView;
		}
	}

	public interface RowItem {
		public int getViewType();

		public View bindView(LayoutInflater inflater, View view);
	}

	/**
	 * Takes a mixed list of HeaderRowItem and BranchRowItem; each item decides its own view type
	 * and binding.
	 */
	public static class RowAdapter extends ArrayAdapter {
		public LayoutInflater inflater;

		public RowAdapter(Context context, List<RowItem> rows) {
			super(context, 0, rows);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			// Two types from the RowType enum; ArrayAdapter needs every getItemViewType value to
			// lie in 0 to count minus 1, and the ordinals 0 and 1 do.
			return RowType.values().length;
		}

		@Override
		public int getItemViewType(int position) {
			RowItem item = (RowItem) getItem(position);
			return item.getViewType();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			RowItem item = (RowItem) getItem(position);
			return item.bindView(inflater, view);
		}
	}

	public enum RowType {
		LIST_ITEM, HEADER_ITEM;

		public static RowType[] getAll() {
			return new RowType[]{
					LIST_ITEM, HEADER_ITEM
			};
		}
	}
//#endregion
}
