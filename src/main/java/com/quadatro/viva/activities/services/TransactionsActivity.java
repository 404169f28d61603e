/*
 * Shows the account's catalog orders in a vertical list and lets the user narrow them by date
 * range and order status. onCreate builds the adapter, then either shows an underlined upgrade
 * prompt or fetches all orders at once. The filter dialog writes typeFilter, dateFilter and
 * statusFilter, and loadTransactions turns the date choice into start and end timestamps for
 * fetchTransactions. fetchTransactions sends an asynchronous request and, on reply, fills the
 * adapter in reversed order or shows a message in emptyText. Tapping emptyText retries with the
 * current filters or opens the upgrade screen, and tapping a row opens the details screen for that
 * transaction number.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.TransactionRow;
import com.quadatro.viva.objects.NamedItem;
import com.quadatro.viva.objects.Transaction2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class TransactionsActivity extends BaseActivity {

	/**
	 * Holds a raw list of TransactionRow objects; setItems keeps the reference it is given rather
	 * than a copy, and both setItems and clearItems redraw the whole list.
	 */
	public class TransactionsAdapter extends RecyclerView.Adapter {
		public RowClickListener clickListener;
		public ArrayList items = new ArrayList();

		public TransactionsAdapter(RowClickListener rowClickListener) {
			clickListener = rowClickListener;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public TransactionRow getItem(int index) {
			return (TransactionRow) items.get(index);
		}

		/**
		 * The stored date is parsed with rowDateFormat and shown with displayDateFormat; if
		 * parsing throws, the exception is swallowed and the current time is shown instead. The
		 * total is prefixed by the currency and a space, so 12.0 in a row with currency "USD"
		 * shows as "USD 12".
		 */
		public void bindRow(TransactionViewHolder viewHolder, int position) {
			TransactionRow row = (TransactionRow) items.get(position);

			viewHolder.serviceText.setText(row.Service);
			viewHolder.statusText.setText(row.StatusName);

			Date date = new Date();
			try {
				date = rowDateFormat.parse(row.TransactionDate);
			} catch (Exception e) {
				e.getMessage();
			}

			viewHolder.dateText.setText(displayDateFormat.format(date));
			viewHolder.totalText.setText(TextUtils.concat(row.Currency, " ", amountFormat.format(row.Total)));
		}

		@Override
		public TransactionsAdapter.TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = View.inflate(parent.getContext(), R.layout.transaction_row_layout, null);
			return new TransactionViewHolder(itemView, clickListener);
		}

		public void clearItems() {
			// Swaps in a fresh empty list instead of clearing the current one, so a list earlier
			// handed to setItems is left untouched.
			items = new java.util.ArrayList();
			notifyDataSetChanged();
		}

		public void setItems(ArrayList newItems) {
			items = newItems;
			notifyDataSetChanged();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindRow((TransactionViewHolder) holder, position);
		}

		public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public TextView totalText;
			public TextView statusText;
			public TextView dateText;
			public TextView serviceText;
			public RowClickListener listener;

			public TransactionViewHolder(View itemView, RowClickListener rowClickListener) {
				super(itemView);
				serviceText = itemView.findViewById(R.id.tv_ServiceName);
				statusText = itemView.findViewById(R.id.tv_Status);
				dateText = itemView.findViewById(R.id.tv_TransDate);
				totalText = (TextView) itemView.findViewById(R.id.tv_Total);
				itemView.setOnClickListener(this);
				listener = rowClickListener;
			}

			@Override
			public void onClick(View v) {
				// getAdapterPosition() can be NO_POSITION (-1) while a layout change is pending,
				// and that value reaches the listener unchanged.
				listener.onRowClick(v, getAdapterPosition());
			}
		}
	}


	public Context context;
	public String accountId;
	public TransactionsAdapter adapter;
	/**
	 * Keeps at most two decimals and drops trailing zeros, so 3.456 becomes "3.46" and 5.10
	 * becomes "5.1".
	 */
	public NumberFormat amountFormat = new DecimalFormat("0.##");
	public RecyclerView recyclerView;
	public ProgressBar progressBar;
	public TextView emptyText;
	/**
	 * -1, -1 and "-" mean no filter; they match the "All" entries placed first in each option
	 * list, and fetchTransactions compares all three against them to pick its empty-list message.
	 */
	public int typeFilter = -1;
	public int dateFilter = -1;
	public String statusFilter = "-";

	public AlertDialog filterDialog;
	public ArrayList dateOptions;
	public ArrayList platformOptions;
	/**
	 * Maps each shown status label to the one-letter code sent to the server; insertion order is
	 * kept, so the spinner lists labels in the order loadStatusOptions adds them.
	 */
	public LinkedHashMap statusCodes;
	/**
	 * Created in onCreate, so nothing that formats or parses dates may run before it.
	 */
	public SimpleDateFormat queryDateFormat, rowDateFormat, displayDateFormat;


	/**
	 * Built once and cached; an "All" entry with id -1 comes first, then one entry per DateFilter
	 * value keyed by its code.
	 */
	private void loadDateOptions() {
		if (dateOptions == null) {
			dateOptions = new ArrayList();
			dateOptions.add(new NamedItem(-1L, getString(R.string.all)));
			for (Transaction2.DateFilter filter : Transaction2.DateFilter.values()) {
				dateOptions.add(new NamedItem((long) filter.getCode(), filter.getLabel(context)));
			}
		}
	}

	private synchronized void showFilterDialog() {
		// Stops a second tap on the filter action from stacking a second dialog.
		if (filterDialog != null && filterDialog.isShowing())
			return;

		loadPlatformOptions();
		loadDateOptions();
		loadStatusOptions();

		View layout = getLayoutInflater().inflate(R.layout.view_trans_filter, null);
		ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, new ArrayList(statusCodes.keySet()));
		ArrayAdapter<NamedItem> typesAdapter = new ArrayAdapter<NamedItem>(context, android.R.layout.simple_spinner_item, platformOptions);
		ArrayAdapter<NamedItem> dateAdapter = new ArrayAdapter<NamedItem>(context, android.R.layout.simple_spinner_item, dateOptions);

		typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The type section is hidden, but its spinner is still filled, and on OK its selection is
		// still read into typeFilter.
		layout.findViewById(R.id.layoutStatus).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.layoutType).setVisibility(View.GONE);

		final Spinner typeSpinner = layout.findViewById(R.id.spnTransType);
		final Spinner dateSpinner = layout.findViewById(R.id.spnTransDate);
		((TextView) layout.findViewById(R.id.titleType)).setText(R.string.platform);
		final Spinner statusSpinner = layout.findViewById(R.id.spnTransStatus);

		typeSpinner.setAdapter(typesAdapter);
		dateSpinner.setAdapter(dateAdapter);
		statusSpinner.setAdapter(statusAdapter);

		// Preselects each spinner from the current filters, so reopening the dialog shows the last
		// choices.
		selectNumericItem(typeSpinner);
		selectNumericItem(dateSpinner);
		selectStatusItem(statusSpinner);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				typeFilter = (int) ((NamedItem) typeSpinner.getSelectedItem()).getItemId();
				dateFilter = (int) ((NamedItem) dateSpinner.getSelectedItem()).getItemId();
				// The chosen label is mapped back to its code through statusCodes; for example the
				// "All" label gives "-".
				statusFilter = (String) statusCodes.get((String) statusSpinner.getSelectedItem());

				loadTransactions(dateFilter, statusFilter);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		// Both the builder and the dialog are non-cancelable, so only OK or Cancel closes it.
		builder.setCancelable(false);
		filterDialog = builder.create();
		filterDialog.setCancelable(false);
		filterDialog.show();
	}

	/**
	 * Turns a DateFilter code into a range. The calendar starts at midnight today and moves back
	 * one unit of the chosen field, so THIS_MONTH runs from midnight on the same day last month to
	 * now, and YESTERDAY from midnight yesterday to 23:59:59 yesterday. A dateFilter of -1, or a
	 * code fromCode does not recognise, leaves both dates empty.
	 */
	public final void loadTransactions(int dateFilter, String statusFilter) {
		String initialDate = "";
		String endDate = "";

		if (dateFilter != -1) {
			Transaction2.DateFilter filter = Transaction2.DateFilter.fromCode(dateFilter);
			if (filter != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				// Filters not named in the switch leave this null, so their start stays at
				// midnight today and their end is now.
				Integer calendarField = null;
				switch (filter) {
					case THIS_WEEK:
						calendarField = Calendar.WEEK_OF_YEAR;
						break;
					case THIS_MONTH:
						calendarField = Calendar.MONTH;
						break;
					case THIS_YEAR:
						calendarField = Calendar.YEAR;
						break;
					case YESTERDAY:
						calendarField = Calendar.DAY_OF_YEAR;
						break;

				}

				if (calendarField != null) {
					// Move back 1 unit of this calendar field
					calendar.add(calendarField, -1);
				}
				initialDate = queryDateFormat.format(calendar.getTime());

				// Here the calendar is already moved back one day, so only the time is pushed to
				// the end of that day.
				if (filter == Transaction2.DateFilter.YESTERDAY) {
					calendar.set(Calendar.HOUR_OF_DAY, 23);
					calendar.set(Calendar.MINUTE, 59);
					calendar.set(Calendar.SECOND, 59);
					endDate = queryDateFormat.format(calendar.getTime());
				} else {
					endDate = queryDateFormat.format(new Date());
				}
			}
		}

		// The list is cleared before the request so rows from the previous filter are never shown
		// under the new one.
		adapter.clearItems();
		fetchTransactions(initialDate, endDate, statusFilter);
	}

	/**
	 * When offline it sends nothing and shows a tap-to-refresh message with a refresh icon.
	 * Otherwise it shows progress, hides the message and asks the order-list API for this
	 * account's orders in the range with the given status, sending empty strings when no range
	 * applies. The reply arrives later, so the filter fields read in onResponse are those current
	 * at that moment.
	 */
	public final void fetchTransactions(String dateFrom, String dateTo, String orderStatus) {
		if (!AppUtils.isOnlineNotRoaming(context)) {
			Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
			emptyText.setText(R.string.msg_click_to_refresh);
			emptyText.setVisibility(View.VISIBLE);
			setEmptyIcon(R.drawable.ic_refresh);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		setEmptyIcon(0);

		Retrofit client = ApiClientFactory.createTimeoutRetrofit(context);

		String accountId = AppPreferences.getInstance(context).getAccountId();
		client.create(ApiClientFactory.CatalogOrderListApi.class)
				.getOrders(accountId,dateFrom,dateTo,orderStatus,"0")
				.enqueue(new Callback() {
					@Override
					public void onResponse(Call call, Response response) {
						progressBar.setVisibility(View.GONE);
						if (response.isSuccessful()) {
							ArrayList items = (ArrayList) response.body();
							if (items != null && items.size() > 0) {
								// The reply is reversed before display, so the server's order [a,
								// b, c] is shown as c, b, a.
								java.util.Collections.reverse(items);
								adapter.setItems(items);
							} else {
								// Tells an empty account apart from an empty filter result by
								// checking all three filters against their no-filter values.
								if (typeFilter == -1 && dateFilter == -1 && statusFilter.equals("-"))
									emptyText.setText(R.string.msg_no_trans_available);
								else
									emptyText.setText(R.string.no_data_found_according_to_filter);
								emptyText.setVisibility(View.VISIBLE);
							}
						} else {
							// A non-2xx reply gets the tap-to-refresh text, so tapping emptyText
							// sends the request again.
							emptyText.setText(R.string.msg_click_to_refresh);
							emptyText.setVisibility(View.VISIBLE);
							setEmptyIcon(R.drawable.ic_refresh);
						}
					}

					@Override
					public void onFailure(Call call, Throwable t) {
						// A network failure shows the no-transactions text and sets no refresh
						// icon.
						progressBar.setVisibility(View.GONE);
						emptyText.setText(R.string.msg_no_trans_available);
						emptyText.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Labels come from string resources and the codes are fixed, with "-" standing for all
	 * statuses; the map is built only on the first call.
	 */
	public final void loadStatusOptions() {
		if (statusCodes == null) {
			statusCodes = new LinkedHashMap();
			statusCodes.put(getString(R.string.all), "-");
			statusCodes.put(getString(R.string.Trabsaction_Status_Paid), "A");
			statusCodes.put(getString(R.string.Trabsaction_Status_Delivered), "D");
			statusCodes.put(getString(R.string.Trabsaction_Status_InProcess), "E");
			statusCodes.put(getString(R.string.Trabsaction_Status_Pending), "P");
			statusCodes.put(getString(R.string.Trabsaction_Status_Canceled), "Y");
		}
	}
	/**
	 * Ids are not in display order (Web 0, Mobile 2, POS 1), so selection must match by id, not by
	 * position.
	 */
	public final void loadPlatformOptions() {
		if (platformOptions == null) {
			platformOptions = new ArrayList();
			platformOptions.add(new NamedItem(-1L, getString(R.string.all)));
			platformOptions.add(new NamedItem(0L, getString(R.string.web)));
			platformOptions.add(new NamedItem(2L, getString(R.string.mobile)));
			platformOptions.add(new NamedItem(1L, getString(R.string.pos)));
		}
	}

	/**
	 * The spinner's view id picks which filter to match, and any other spinner is left alone. If
	 * no option has a matching id, the spinner keeps its default first item.
	 */
	public final void selectNumericItem(Spinner spinner) {
		int globalValue;
		switch (spinner.getId()) {
			case R.id.spnTransDate:
				globalValue = dateFilter;
				break;
			case R.id.spnTransType:
				globalValue = typeFilter;
				break;
			default:
				return;
		}

		ArrayAdapter<NamedItem> adapter = (ArrayAdapter<NamedItem>) spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			NamedItem option = adapter.getItem(i);
			if ((int) option.getItemId() == globalValue) {
				spinner.setSelection(i);
				break;
			}
		}
	}
	/**
	 * Each label is looked up in statusCodes and compared case-insensitively with statusFilter; if
	 * none matches, the first item stays selected.
	 */
	public final void selectStatusItem(Spinner spinner) {
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			String option = adapter.getItem(i);
			String code  = (String) statusCodes.get(option);
			if (statusFilter.equalsIgnoreCase(code)) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * A positive id puts that drawable on the left and tints it with black_low using MULTIPLY;
	 * zero or less removes all compound drawables.
	 */
	private void setEmptyIcon(int drawableId) {
		if (drawableId > 0) {
			emptyText.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
			Drawable drawable = emptyText.getCompoundDrawables()[0];
			if (drawable != null) {
				drawable.setColorFilter(getResources().getColor(R.color.black_low), PorterDuff.Mode.MULTIPLY);
			}
		} else {
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recyclerview_layout);

		// The activity itself, used as the context for the adapters, dialogs, preferences and
		// network calls.
		context = this;

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.transactions);
		}

		// US locale keeps digits and the literal 'T' in a fixed form whatever the device locale,
		// since these strings go to the server.
		queryDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		rowDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		displayDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault());


		findViewById(R.id.root).setBackgroundColor(getResources().getColor(R.color.super_light_gray));
		recyclerView = findViewById(R.id.recyclerView);
		progressBar = findViewById(R.id.progress_bar);
		emptyText = findViewById(R.id.text_empty);
		emptyText.setVisibility(View.GONE);
		emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		// This field is filled from the application, while the request in fetchTransactions reads
		// the account id from AppPreferences into a local variable.
		accountId = ((QuadatroApplication) getApplicationContext()).getPrimaryDomain();
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);

		adapter = new TransactionsAdapter(new RowClickListener() {
			@Override
			public void onRowClick(View v, int position) {
				// The tapped position selects the row, and the details screen receives its number
				// under the key "TransactionNumber".
				TransactionRow row = adapter.getItem(position);
				Intent intent = new Intent(context, TransactionDetailsActivity.class);
				intent.putExtra("TransactionNumber", row.TransactionNumber);
				startActivity(intent);
			}
		});
		recyclerView.setAdapter(adapter);

		emptyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The upgrade state is checked again on every tap: upgraded accounts retry with
				// the current filters, others go to the upgrade screen and this activity finishes.
				if (AppPreferences.getInstance(context).isUpgraded())
					loadTransactions(dateFilter, statusFilter);
				else {
					Intent intent = new Intent(context, UpgradeAccountActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		// check if the account is upgraded
		if (!AppPreferences.getInstance(context).isUpgraded()) {
			// Non-upgraded accounts never fetch; the whole message is underlined and recolored,
			// and tapping it goes through the emptyText listener above.
			String upgradeaccountMsg = getString(R.string.upgradeaccount_message);
			SpannableString ss = new SpannableString(upgradeaccountMsg);
			ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
			emptyText.setText(ss);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setTextColor(getResources().getColor(R.color.viva_color));
		} else {
			//This will call only if the account is upgraded
			fetchTransactions("", "", statusFilter);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);

			// The filter action gets the id R.id.search_item, which onOptionsItemSelected matches
			// to open the dialog.
			menu.add(0, R.id.search_item, 0, "Filter").setIcon(R.drawable.ic_filter_list).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);

			return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			// Every path returns true, so the event is reported as handled even for ids not
			// matched here.
			super.onOptionsItemSelected(item);
			int id = item.getItemId();
			switch (id) {
				case android.R.id.home:
					onBackPressed();
					return true;
				case R.id.search_item:
					showFilterDialog();
					return true;
			}
			return true;
	}
}
