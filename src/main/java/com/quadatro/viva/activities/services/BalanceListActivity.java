/*
 * Shows the user's wallet balances in a RecyclerView with swipe-to-refresh. loadBalances runs when
 * the activity is created and on each swipe. It checks connectivity, then fetches balances
 * asynchronously from VivaRepository. The response callback hides the progress bar and stops the
 * refresh spinner. It then passes wallets with a positive WalletId to BalanceAdapter, or shows the
 * empty text. BalanceAdapter binds each row's formatted balance with its currency and the wallet
 * name, plus one sub-row for each loyalty point account.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseActivity;
import app.media.SpacingItemDecoration2;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.WalletBalance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class BalanceListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	
	public Context context;
	
	public SwipeRefreshLayout swipeRefreshLayout;
 
	public BalanceAdapter adapter;

	public RecyclerView balanceRecycler;

	public ProgressBar progressBar;
	public TextView emptyText;
	
	/**
	 * Groups thousands and keeps up to two decimals without trailing zeros: 1234.5 formats as
	 * "1,234.5" and 1000 as "1,000". Separators follow the default locale.
	 */
	public NumberFormat amountFormat = new DecimalFormat("#,###.##");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swipe_recyclerview_layout);

		  context = this;
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.balance);
		}
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
		swipeRefreshLayout.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color, R.color.primaryColor);
		swipeRefreshLayout.setOnRefreshListener(this);

		balanceRecycler = (RecyclerView) findViewById(R.id.recyclerView);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		emptyText = (TextView) findViewById(R.id.text_empty);
		
		emptyText.setVisibility(View.GONE);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		balanceRecycler.setLayoutManager(layoutManager);
		balanceRecycler.addItemDecoration(new SpacingItemDecoration2(this));
		adapter = new BalanceAdapter();
		balanceRecycler.setAdapter(adapter);

		// The first load happens here; swipes reuse the same method through onRefresh.
		loadBalances();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}

		// Returns true for every item, handled or not.
		return true;
	}

	@Override
	public void onRefresh() {
		loadBalances();
	}

	/**
	 * Keeps only entries with WalletId greater than zero, in their original order; ids 3, 0, -1, 7
	 * give a list holding 3 and 7.
	 */
	public final ArrayList<WalletBalance> filterWalletsById(ArrayList<WalletBalance> balances) {
		
		ArrayList<WalletBalance> filterList = new ArrayList<WalletBalance>();

		for (WalletBalance walletBalance : balances) {
			if(walletBalance.WalletId > 0)
			{
				filterList.add(walletBalance);
			}
		}

		return filterList;

	}

	public final void loadBalances() {

		// Offline: shows a toast and the empty text, stops the spinner, and sends no request. Rows
		// already in the adapter stay in place.
		if (!AppUtils.isOnlineNotRoaming(context)) {
			Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
			emptyText.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setRefreshing(false);
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);

		 // enqueue runs the call in the background, and Retrofit on Android delivers the callbacks
		 // on the main thread, so they update views directly.
		 VivaRepository.getInstance(context).getWalletBalances().enqueue(new Callback() {

			@Override
			public void onFailure(Call call, Throwable t) {

				// On failure the current list is left unchanged; only the empty text appears.
				progressBar.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onResponse(Call call, Response response) {

				progressBar.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false);
				if (response.isSuccessful()) {
					// The raw Callback makes body() an Object, so the list type depends on this
					// unchecked cast.
					ArrayList<WalletBalance> balances =(ArrayList<WalletBalance>) response.body();

					// A null or empty body shows the empty text and leaves the adapter's previous
					// list. A list that the filter empties is still set, so no rows appear but no
					// empty text either.
					if((balances!=null)&&(balances.size() >0))
					{
						ArrayList<WalletBalance> filterList= filterWalletsById(balances);
						adapter.setBalances(filterList);
					}
					else
					{
						emptyText.setVisibility(View.VISIBLE);
					}
					
				}
				else
				{
					emptyText.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	
	public class BalanceAdapter extends RecyclerView.Adapter {

		public ArrayList<WalletBalance> balances = new ArrayList<WalletBalance>();

		public BalanceAdapter() {
			super();
		}

		@Override
		public int getItemCount() {
			return balances.size();
		}
		

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
			bindBalanceRow((BalanceViewHolder) vh, position);
		}
		
		/**
		 * Handed to every new view holder; while it is null, taps on rows do nothing.
		 */
		public RowClickListener itemClickListener;
		@Override
		public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = View.inflate(parent.getContext(), R.layout.balance_row_layout, null);
			return new BalanceViewHolder(v, itemClickListener);
		}

		public void setBalances(ArrayList<WalletBalance> balances) {
			// Replaces the list reference rather than copying it, then redraws every row.
			this.balances = balances;
			notifyDataSetChanged();
		}
		 
		public void bindBalanceRow(BalanceViewHolder balanceViewHolder, int position) {
			WalletBalance balance = balances.get(position);
			
			// For example, AvailableBalance 1500.5 with Currency "EUR" shows "1,500.5 EUR".
			balanceViewHolder.balanceView.setText(TextUtils.concat(amountFormat.format(balance.AvailableBalance), " ", balance.Currency));

			 balanceViewHolder.walletNameView.setText(balance.WalletName);

			// A recycled holder still holds sub-rows from its last position, so they are cleared
			// before new ones are added.
			balanceViewHolder.loyaltyLayout.removeAllViews();
			
			if (balance.Points != null && balance.Points.size() > 0) {

				for (WalletBalance.Point point : balance.Points) {
					View subView = getLayoutInflater().inflate(R.layout.loyalty_subrow_layout, null);

					TextView loyaltyNameCtrl = (TextView) subView.findViewById(R.id.tv_loyaltyName);
					TextView loyaltyPointsCtrl = (TextView) subView.findViewById(R.id.tv_loyaltyBalance);

					loyaltyNameCtrl.setText(point.AccountName);
					// For example, a Balance of 250 shows "250 Pts".
					loyaltyPointsCtrl.setText(TextUtils.concat(amountFormat.format(point.Balance), " Pts"));

					 balanceViewHolder.loyaltyLayout.addView(subView);

					
				}

			 

			}

		}

		public class BalanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			public TextView walletNameView;
			public TextView balanceView;
			public LinearLayout loyaltyLayout;
 
			public RowClickListener clickListener;

			public BalanceViewHolder(View itemView, RowClickListener itemClickListener) {
				super(itemView);
				walletNameView = (TextView) itemView.findViewById(R.id.tv_walletName);
				balanceView = (TextView) itemView.findViewById(R.id.tv_walletBalance);
				loyaltyLayout = (LinearLayout) itemView.findViewById(R.id.loyaltyLayout);

				itemView.setOnClickListener(this);
				clickListener = itemClickListener;
			}
 
			public void onClick(View v) {
				if (clickListener != null) {
					// The position is read at click time, so it reflects the row's current index
					// in the adapter.
					clickListener.onRowClick(v, getAdapterPosition());
				}
			}
		}

	}

}
