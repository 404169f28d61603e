/*
 * Shows stored transactions as a list, loaded from the ticket content provider through a
 * CursorLoader and narrowed by history type, transaction type and date range. onCreate resolves
 * the history type from the intent, wires the list and starts loader 0. onCreateLoader turns the
 * history type and the filterTypeId and filterDateId fields into a SQL selection, and
 * onLoadFinished passes the cursor to populateTransactions, which fills the items list that
 * TransactionAdapter shares. The filter dialog writes new filter ids and restarts the loader, and
 * the context menu shares a receipt or deletes a row.
 */
package com.telsano.merchant.activities;

import app.cache.LayoutRes;
import app.cache.MenuIds;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.cache.StyleRes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.transaction.filter.BaseActivity;
import app.database.TicketDao;
import app.transaction.filter2.DateFilter;
import app.transaction.filter2.DateTimeParser;
import app.transaction.filter2.StatusMessage;
import app.transaction.filter2.Transaction2;
import app.transaction.filter2.Transaction2.TransactionType;
import app.merchant.AppUtils;

import com.telsano.merchant.database.TicketProvider;
import com.telsano.merchant.models.TerminalInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class TransHistoryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks{
	
	/**
	 * Backing list for the adapter. The same instance is handed to TransactionAdapter, so clearing
	 * or adding here changes what the list shows once notifyDataSetChanged runs.
	 */
	public ArrayList items;
	public TransactionAdapter transactionAdapter;

	public SimpleDateFormat dateFormat;
	public String currencyId;

	public FrameLayout layoutNoData;
	public ListView lstView;
	public TextView noDataText;

	/**
	 * Spinner entries for the filter dialog, built on first open and reused after that. Each list
	 * starts with a code -1 entry for all.
	 */
	public ArrayList<StatusMessage> dateList;
	public ArrayList<StatusMessage> typeList;
	/**
	 * -1 means no restriction in onCreateLoader. onCreate sets filterDateId to today's code, so
	 * the first load shows only today's rows.
	 */
	public int filterDateId = -1;
	public int filterTypeId = -1;
	public AlertDialog transactionFilterDialog;
	public TransHistoryType transHistoryType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_trans_history);
		
		Intent callingIntent = getIntent();
		if (callingIntent != null){
			if (callingIntent.hasExtra("extraHistoryTypeID")) {
				// An extra that matches no TransHistoryType, for example 2, gives null here and
				// the activity closes below. A missing extra means ALL.
				transHistoryType = TransHistoryType.fromId(callingIntent.getExtras().getInt("extraHistoryTypeID"));
			} else {
				transHistoryType = TransHistoryType.ALL;
			}
		}
		
		// Also reached when there is no calling intent, since transHistoryType then stays unset.
		if (transHistoryType == null){
			finish();
			return;
		}

		Toolbar mToolbar = (Toolbar) findViewById(ResourceIds.toolbar);
		mToolbar.bringToFront();
		setSupportActionBar(mToolbar);
		
		if (getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		layoutNoData = (FrameLayout) findViewById(ResourceIds.layoutNoData);
		noDataText = (TextView) findViewById(ResourceIds.txtNoData);
		lstView = (ListView) findViewById(ResourceIds.lstView);
		
		TerminalInfo terminal = sessionManager.getTerminalInfo();
		// With no terminal info, prices are shown with no currency suffix.
		currencyId = (terminal != null) ? terminal.getCurrencyId() : "";
		
		// Handed to DateTimeParser for every row in getView.
		dateFormat = new SimpleDateFormat("dd/MM/yyyy'T'hh:mm a", Locale.US);

		items = new ArrayList();
		transactionAdapter = new TransactionAdapter(items);
		lstView.setAdapter(transactionAdapter);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Transaction2 transaction = (Transaction2) parent.getItemAtPosition(position);
				launchTicketActivity(transaction.getTransNumber());
			}
		});
		
		registerForContextMenu(lstView);

		filterDateId = DateFilter.TODAY.getCode();

		// onCreateLoader reads the filter fields, so this must run after filterDateId is set.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Adds one entry per DateFilter, in enum order, after the all entry. selectSpinnerItem matches
	 * these codes against filterDateId.
	 */
	private void ensureDateItems(){
		if (dateList == null){
			dateList = new ArrayList<StatusMessage>();
			dateList.add(new StatusMessage(-1, getString(MerchantStrings.tlpmerchant_all)));
			for (DateFilter dateFilter : DateFilter.values()) {
				dateList.add(new StatusMessage(dateFilter.getCode(), dateFilter.getLabel(context)));
			}
		}
	}

	private void ensureTypeItems() {
		if (typeList == null) {
			ArrayList typeIdList = transHistoryType.getTypeIdList();
			typeList = new ArrayList<StatusMessage>();
			typeList.add(new StatusMessage(-1, getString(MerchantStrings.tlpmerchant_all)));

			// For ALL, every transaction type is offered. Otherwise only types whose code is in
			// the history type's id list are offered, so a type outside that list can't be picked
			// as a filter.
			for (TransactionType type : TransactionType.values()){
				//-- Only add stuff for matching history type
				if (transHistoryType == TransHistoryType.ALL || (typeIdList != null && typeIdList.contains(type.getCode()))){
					typeList.add(new StatusMessage(type.getCode(), type.getLabel(context)));
				}
			}
		}
	}

	/**
	 * Returns early while the dialog is already showing, so repeated taps on the search action
	 * don't stack dialogs.
	 */
	private synchronized void showFilterDialog(){
		if ((transactionFilterDialog != null) && transactionFilterDialog.isShowing()){
			return;
		}

		ensureTypeItems();
		ensureDateItems();

		View filterView = getLayoutInflater().inflate(LayoutRes.view_trans_filter, null);

		final ArrayAdapter<StatusMessage> typeAdapter = new ArrayAdapter<StatusMessage>(context, android.R.layout.simple_spinner_item, typeList);
		final ArrayAdapter<StatusMessage> dateAdapter = new ArrayAdapter<StatusMessage>(context, android.R.layout.simple_spinner_item, dateList);

		typeAdapter.setDropDownViewResource(LayoutRes.simple_spinner_dropdown_item);
		dateAdapter.setDropDownViewResource(LayoutRes.simple_spinner_dropdown_item);

		final Spinner typeSpinner = (Spinner) filterView.findViewById(ResourceIds.spnTransType);
		final Spinner dateSpinner = (Spinner) filterView.findViewById(ResourceIds.spnTransDate);

		typeSpinner.setAdapter(typeAdapter);
		dateSpinner.setAdapter(dateAdapter);

		// Preselects the current filters so that reopening the dialog shows what is applied.
		selectSpinnerItem(typeSpinner);
		selectSpinnerItem(dateSpinner);

		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleRes.CustomAlertDialogStyleDefault);
		builder.setView(filterView);
		builder.setPositiveButton(MerchantStrings.tlpmerchant_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Filters change only on OK. Cancel keeps the previous ids and leaves the loaded
				// list as it is.
				filterTypeId = ((StatusMessage)typeSpinner.getSelectedItem()).getCode();
				filterDateId = ((StatusMessage)dateSpinner.getSelectedItem()).getCode();
				startTransactionLoader(null);
			}
		});
		//-- NOTE: If a listener is not added, using null as its value will default to dismiss the dialog
		builder.setNegativeButton(MerchantStrings.tlpmerchant_cancel, null);
		builder.setCancelable(false);

		transactionFilterDialog = builder.create();
		transactionFilterDialog.setCancelable(false);
		transactionFilterDialog.show();
	}

	/**
	 * Picks filterTypeId or filterDateId by the spinner's view id and selects the first entry with
	 * that code. With no match the spinner stays on its default position, and a spinner with any
	 * other id is left alone.
	 */
	private void selectSpinnerItem(final Spinner spinner){
		int codeToSelect = -1;
		if (spinner.getId() == ResourceIds.spnTransType){
			codeToSelect = filterTypeId;
		} else if (spinner.getId() == ResourceIds.spnTransDate){
			codeToSelect = filterDateId;
		} else {
			return;
		}

		Adapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++){
			StatusMessage message = (StatusMessage) adapter.getItem(i);
			if (message.getCode() == codeToSelect){
				spinner.setSelection(i);
				break;
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// position is the adapter index of the long-pressed row.
		final AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = contextInfo.position;
		try {
			final Transaction2 transaction = (Transaction2) transactionAdapter.getItem(position);
			if (transaction != null) {
				switch (item.getItemId()) {
				// Item ids 1 and 2 are the ones added in onCreateContextMenu.
				case 1: //Share
					// The receipt text comes from the stored ticket, looked up by transaction
					// number. Any exception here is caught below, and the call then falls through
					// to super.
					Intent sendIntent = AppUtils.createShareIntent(TicketDao.getByTransNb(context, transaction.getTransNumber()).toReceiptText(context));
					startActivity(Intent.createChooser(sendIntent, null));
					return true;
				case 2: //Delete
					String message = getString(MerchantStrings.tlpmerchant_msg_sure_remove_trans_history_item);
					AppUtils.showConfirmationDialog(context, message, new AppUtils.ConfirmListener() {
						@Override
						public void onConfirm() {
							boolean deleted = TicketDao.deleteByTransNb(context, transaction.getTransNumber());
							// The row leaves the list only when the database reports a delete, so
							// a failed delete keeps it shown.
							if (deleted) {
								items.remove(transaction);
								transactionAdapter.notifyDataSetChanged();
							}
						}
						@Override
						public void onCancel() {
							
						}
					});
					return true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(null);
        menu.add(0, 1, 0, MerchantStrings.tlpmerchant_share);
        menu.add(0, 2, 1, MerchantStrings.tlpmerchant_delete);
    }

	/**
	 * Renders each Transaction2 row. Resource 0 is passed to ArrayAdapter because getView inflates
	 * its own layout.
	 */
	public class TransactionAdapter extends ArrayAdapter{
		
		public ArrayList items;
		public LayoutInflater inflater;
		
		public TransactionAdapter(ArrayList items){
			super(context, 0, items);
			
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are recycled. A new row inflates the layout and caches its TextViews in a
			// ViewHolder tag; a reused row takes the holder back from its tag.
			if (convertView == null){
				convertView = inflater.inflate(LayoutRes.list_trans_history, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Guards against positions past the end of the list.
			if (items != null && items.size() > position){
				Transaction2 transaction = (Transaction2) items.get(position);
				if (transaction != null){
					TransactionType type = transaction.getTransactionType();
					
					holder.transNbText.setText(transaction.getTransNumber());

					if (type != null){
						holder.transTypeText.setText(
								AppUtils.fromHtml("<i><b>" + type.getLabel(context) + "</b></i>")
						);
					}

					DateTimeParser dateTimeParser = new DateTimeParser(transaction.getTransDate(), dateFormat);
					
					holder.transDateText.setText(TextUtils.concat(
							dateTimeParser.getDate(),
							"  ",
							dateTimeParser.getTime()
					));

					// Non-printable types get their own title. PARTNER_PAY_BILL shows points, with
					// the earned title when the product name is "e" in any case and the used title
					// otherwise. VOID_TRANSACTION shows the product name under its own title.
					// Printable or untyped rows show the product.
					if (type != null && !type.isPrintable()) {
						switch (type) {
						case PARTNER_PAY_BILL:
							if (transaction.getProductName().equalsIgnoreCase("e")) {
								holder.titleText.setText(MerchantStrings.tlpmerchant_txt_title_earned_points);
							} else {
								holder.titleText.setText(MerchantStrings.tlpmerchant_txt_title_used_points);
							}
							holder.productText.setText(String.valueOf(transaction.getPoints()));
							break;
						case VOID_TRANSACTION:
							holder.titleText.setText(MerchantStrings.tlpmerchant_txt_title_x_trans);
							holder.productText.setText(transaction.getProductName());
							break;
						default:
							break;
						}
					} else {
						holder.titleText.setText(MerchantStrings.tlpmerchant_txt_title_product);
						holder.productText.setText(transaction.getProductName());
					}

					// The amount is formatted with two decimals and followed by the terminal's
					// currency id.
					holder.priceText.setText(TextUtils.concat(AppUtils.formatAmountWithDecimals(String.valueOf(transaction.getAmount()), 2), " ", currencyId));
					
				}
			}
			
			
			return convertView;
		}
		
		public class ViewHolder{
			public TextView titleText;
			public TextView transNbText;
			public TextView transTypeText;
			public TextView transDateText;
			public TextView productText;
			public TextView priceText;
			
			public ViewHolder(View view){
				titleText = (TextView) view.findViewById(ResourceIds.txtTitleProduct);
				transNbText = (TextView) view.findViewById(ResourceIds.txtTransNb);
				transTypeText = (TextView) view.findViewById(ResourceIds.txtTransType);
				transDateText = (TextView) view.findViewById(ResourceIds.txtTransDate);
				productText = (TextView) view.findViewById(ResourceIds.txtProduct);
				priceText = (TextView) view.findViewById(ResourceIds.txtPrice);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.history_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		if (menuId == android.R.id.home){
			onBackPressed();
			return true;
		}

		if(menuId == ResourceIds.action_search){
			showFilterDialog();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Column indexes follow the projection built in onCreateLoader: 0 transNb, 1 serviceId (read
	 * as the type code), 2 transDate, 3 transTotal, 4 productName, 5 pointsAmount.
	 */
	public void populateTransactions(Loader loader, Cursor cursor){
		if (cursor != null && cursor.moveToFirst()) {
			ArrayList<Transaction2> transactions = new ArrayList<Transaction2>();

			do {
				Transaction2 transaction = new Transaction2();
				transaction.setTransNumber(cursor.getString(0));
				transaction.setType(cursor.getInt(1));
				transaction.setTransDate(cursor.getLong(2));
				transaction.setAmount(cursor.getDouble(3));
				transaction.setProductName(cursor.getString(4));
				transaction.setPoints(cursor.getDouble(5));

				transactions.add(transaction);
			} while (cursor.moveToNext());

			// Rows are appended to a list that onCreateLoader has already cleared. A null or empty
			// cursor adds nothing, and the empty view is shown.
			items.addAll(transactions);
		}

		transactionAdapter.notifyDataSetChanged();
		updateEmptyView();

		// The loader is dropped once it has been read. restartLoader with the same id, in
		// startTransactionLoader, builds a new one for the next filter.
		getSupportLoaderManager().destroyLoader(loader.getId());
	}

	public final void updateEmptyView(){
		if (items != null && items.size() > 0){
			layoutNoData.setVisibility(View.GONE);
			lstView.setVisibility(View.VISIBLE);
		} else {
			lstView.setVisibility(View.GONE);
			layoutNoData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * params reaches onCreateLoader as args, which it doesn't read; the query comes from the
	 * filter fields.
	 */
	public final synchronized void startTransactionLoader(Bundle params){
		getSupportLoaderManager().restartLoader(0, params, this);
	}

	public final void launchTicketActivity(final String transNb){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips the launch when the activity is closing.
				if (isFinishing()) return;

				Intent intent = new Intent(context, TicketActivity.class);
				intent.putExtra(TicketActivity.EXTRA_TICKET_TRANS_NB, transNb);
				startActivity(intent);
			}
		});
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Clears the old rows first, so the list is empty while the new query runs.
		items.clear();
		transactionAdapter.notifyDataSetChanged();

		String[] projection = {
				"transNb",
				"serviceId",
				"transDate",
				"transTotal",
				"productName",
				"pointsAmount"
		};

		String selection = null;
		ArrayList selectionArgs = new ArrayList();

		// serviceIds is null only for ALL, whose rows are not restricted by service.
		String[] serviceIds = transHistoryType.getServiceIds();
		if (transHistoryType != TransHistoryType.ALL){
			String serviceIdParam;
			// A history type with three type ids gives one placeholder per id inside "serviceId
			// IN(...)" and three string args. A non-ALL type with no ids queries serviceId = -1.
			if (serviceIds != null && serviceIds.length > 0){
				serviceIdParam = AppUtils.buildPlaceholders(serviceIds.length);
				selection = "serviceId IN(" + serviceIdParam + ")";
				Collections.addAll(selectionArgs, serviceIds);
			} else {
				selectionArgs.add("-1");
				selection = "serviceId = ?";
			}
		}

		// The type filter is ANDed onto any history-type clause.
		if (filterTypeId != -1) {
			selection = (TextUtils.isEmpty(selection) ? "" : (selection + " AND ")) + "serviceId = ?";
			selectionArgs.add(String.valueOf(filterTypeId));
		}

		if (filterDateId != -1) {
			DateFilter dateFilter = DateFilter.fromCode(filterDateId);
			if (dateFilter != null) {
				// Starts at today's midnight, local time. TODAY, and any date filter not listed
				// below, keeps that bound.
				Calendar calendar = Calendar.getInstance();

				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				// Start from today's midnight and step back one unit of the chosen range
				Integer dateFilterType = null;

				switch (dateFilter) {
					case YESTERDAY:
						dateFilterType = Calendar.DAY_OF_YEAR;
						break;
					case THIS_WEEK:
						dateFilterType = Calendar.WEEK_OF_YEAR;
						break;
					case THIS_MONTH:
						dateFilterType = Calendar.MONTH;
						break;
					case THIS_YEAR:
						dateFilterType = Calendar.YEAR;
						break;
				}

				// YESTERDAY gives the previous day's midnight, THIS_WEEK the same weekday one week
				// earlier, THIS_MONTH the same day one month earlier and THIS_YEAR one year
				// earlier. Calendar's default leniency rolls a first-of-month day back into the
				// previous month.
				if (dateFilterType != null) {
					calendar.set(dateFilterType, calendar.get(dateFilterType) - 1);
				}

				selection = (TextUtils.isEmpty(selection) ? "" : (selection + " AND ")) + "transDate >= ?";

				// transDate is compared as epoch milliseconds.
				selectionArgs.add(String.valueOf(calendar.getTimeInMillis()));
			}
		}

		String[] strArgs = null;
		// With no filters at all, both selection and args stay null and every row is returned.
		if (selectionArgs.size() > 0) {
			strArgs = ((String[]) selectionArgs.toArray(new String[0]));
		}

		// Rows come newest first.
		return new CursorLoader(
				context,
				TicketProvider.ticketContentUri,
				projection,
				selection,
				strArgs,
				"transDate DESC"
		);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// populateTransactions destroys this loader after reading the cursor.
		populateTransactions(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the rows when the loader's data goes away.
		items.clear();
	}

	/**
	 * Maps the history type ids used in the intent extra to the transaction type codes that each
	 * one covers. ALL has no list and is not filtered by service.
	 */
	public enum TransHistoryType{
		ALL	(-1,	null),
		VIVA_CARD	(0,	 Transaction2.TransactionType.getVoucherTypes()),
		E_RECHARGE	(1,	Transaction2.TransactionType.getDollarTypes()),
		SALESMAN	(6,	Transaction2.TransactionType.getOnlineTypes()),
		BILL_PAYMENT	(3,	Transaction2.TransactionType.getTopUpTypes()),
		FINANCIAL	(4,	Transaction2.TransactionType.getPartnerTypes());


		public int id;
		public Integer[] typeIds;

		private TransHistoryType(int id, Integer[] typeIds){
			this.id = id;
			this.typeIds = typeIds;
		}

		/**
		 * Returns the fixed order in which the types are listed.
		 */
		public static TransHistoryType[] getAllTypes(){
			return new TransHistoryType[]{ALL, VIVA_CARD, E_RECHARGE, SALESMAN, BILL_PAYMENT, FINANCIAL};
		}

		/**
		 * Linear search by id. Returns null when nothing matches, which makes onCreate finish the
		 * activity.
		 */
		public static TransHistoryType fromId(int id){
			for (TransHistoryType historyType : TransHistoryType.values()){
				if (historyType.getId() == id){
					return historyType;
				}
			}

			return null;
		}

		public int getId(){
			return id;
		}

		/**
		 * Returns null for ALL; otherwise returns a new mutable list of the ids.
		 */
		public ArrayList getTypeIdList(){
			if (typeIds == null) return null;
			if (typeIds.length == 0) return new ArrayList();

			return new ArrayList(Arrays.asList(typeIds));
		}

		/**
		 * Returns the same ids as strings for use as selection args, or null for ALL.
		 */
		public String[] getServiceIds(){
			if (typeIds == null) return null;
			if (typeIds.length == 0) return new String[0];

			String[] typeIdsArr = new String[typeIds.length];
			for (int i = 0; i < typeIds.length; i++){
				typeIdsArr[i] = String.valueOf(typeIds[i]);
			}

			return typeIdsArr;
		}
	}
}
