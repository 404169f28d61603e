/*
 * Screen that lists the user's own transfer offers as parent offers with collapsible child offers,
 * and routes each per-offer action (edit, documents, requests, agreement, cancel) to other screens
 * or to server calls. loadOffers fetches the list, drops cancelled offers, places each child after
 * its parent and hands the list to MyOffersAdapter, which keeps only the rows that should be
 * visible. Adding or editing an offer first needs the fees policy, which requestFeesPolicy fetches
 * and which is then cached globally. Screens started for a result report back through
 * onActivityResult, which either patches the list in place or reloads it.
 */
package com.quadatro.viva.activities.services;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.fragments.Balbale.EndlessScrollListener;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.CountryFlags;
import com.quadatro.viva.model.MoneyTransferSolution.MyOffer;
import com.quadatro.viva.model.MoneyTransferSolution.ReturnedSubmission;
import com.quadatro.viva.model.MoneyTransferSolution.SubmissionStatus;

import app.base.BaseActivity;
import app.media.BaseListAdapter;
import app.media.DebouncedClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TransferSolutionMyOffersActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

	public LinearLayout offersLayout;
	public SwipeRefreshLayout swipeRefresh;
	public RobotoTextView emptyText;
	public RecyclerView recyclerView;
	public FloatingActionButton addButton;

	/**
	 * offers is the list handed to the adapter; loadOffers and onActivityResult change it and then
	 * pass it again through setItems.
	 */
	public MyOffersAdapter adapter;
	public ArrayList<MyOffer> offers = new ArrayList<>();

	/**
	 * True only after the last list load succeeded; onActivityResult uses it to choose between
	 * inserting a new offer locally and reloading the whole list.
	 */
	public boolean loaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_solution_my_offers);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		AppUtils.boldToolbarTitle(toolbar, activity);
		if(getSupportActionBar() != null){
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		offersLayout = findViewById(R.id.layoutOffers);
		swipeRefresh = findViewById(R.id.swipe_refresh_widget);
		emptyText = findViewById(R.id.text_empty);
		recyclerView = findViewById(R.id.rv);
		addButton = findViewById(R.id.fab);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

		// The adapter gets the same offers list object that loadOffers later fills.
		adapter = new MyOffersAdapter(hostContext, offers);
		recyclerView.setAdapter((adapter));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		DividerItemDecoration rvItemDecoration = new DividerItemDecoration(hostContext, DividerItemDecoration.VERTICAL);
		recyclerView.addItemDecoration(rvItemDecoration);

		offersLayout = findViewById(R.id.layoutOffers);
		// Hidden until a load returns at least one offer.
		offersLayout.setVisibility(View.GONE);

		addButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onSafeClick(View v) {

				// Inactive accounts get a dialog that offers the upgrade screen (request code 0)
				// instead of the editor.
				if(!UserSession.fromContext(hostContext).isAccountActivated()){
					AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
					builder.setTitle(R.string.transaction);
					builder.setMessage(R.string.activateaccount_message);
					builder.setPositiveButton(R.string.ok, (dialog, which) -> openUpgradeAccount(dialog, which));
					builder.setNegativeButton(R.string.cancel, null);
					builder.show();
				}else {

					// Opens the editor for a new offer under request code 1, which
					// onActivityResult handles.
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							final Intent intent = new Intent(hostContext, TransferSolutionUpsertOfferActivity.class);
							startActivityForResult(intent, 1);
						}
					};

					// The editor opens at once only when a fees policy is already cached.
					// Otherwise the policy is fetched first behind a progress indicator, and the
					// editor opens only if that fetch succeeds.
					if (VivaAppManager.getFeesPolicy() != null) {
						runnable.run();
					} else {
						showProgress();

						requestFeesPolicy(new ApiClient.ResultCallback2() {
							@Override
							public void onSuccess(Object data) {
								dismissProgress();

								runnable.run();
							}

							@Override
							public void onError(int statusCode, String message) {
								dismissProgress();

								Toast.makeText(hostContext, message, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(Throwable exception) {
								dismissProgress();

								Toast.makeText(hostContext, exception.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}

			private void openUpgradeAccount(DialogInterface dialog, int which) {
				Intent intent = new Intent(hostContext, UpgradeAccountActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		swipeRefresh.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color, R.color.white);
		swipeRefresh.setOnRefreshListener(this);
		recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
			@Override
	        public void onReachedEnd() {

			}

			@Override
			public boolean isLoading() {
				return false;
			}

			@Override
	        public void onAtTopChanged(boolean atTop) {
				// Pull-to-refresh is allowed only at the top of the list. While a refresh is
				// running, its enabled state is left as it is so it is not switched off
				// mid-refresh.
				if(atTop) {
					swipeRefresh.setEnabled(true);
				}else if(swipeRefresh.isRefreshing()) {

				}else {
					swipeRefresh.setEnabled(false);
				}
			}
		});

		attachAdapterListener();

		// When offline at start, an alert is shown and closing it finishes the screen. When online
		// with an inactive account, nothing is loaded and the list stays hidden.
		if(QuadatroApplication.getInstance().isNetConnected()){
			if(sessionManager.isAccountActivated()) {
				// Prefetches the fees policy with no callback, so the result is only cached and
				// later add or edit actions can skip the fetch.
				requestFeesPolicy(null);
				loadOffers();
			}
		}else{
			AppUtils.showAlertDialog(hostContext,null,getString(R.string.checkconnectionerror),(dialog, which) -> onErrorDialogClosed(dialog,which));
		}
	}

	private void attachAdapterListener() {
		adapter.setRowClickListener((view, position) -> onOfferClicked(view, position));
	}

	@Override
	public void onRefresh() {
		// The swipe spinner is stopped at once; loadOffers shows its own progress indicator
		// instead.
		swipeRefresh.setRefreshing(false);

		loadOffers();
	}

	/**
	 * Fetches the user's offers and rebuilds the list. Cancelled offers are removed, and when any
	 * child offers exist the list is reordered so that each parent is directly followed by its
	 * children, which is the order MyOffersAdapter.rebuildVisibleRows relies on. When offline, it
	 * only shows a toast and the pull-to-refresh hint.
	 */
	private void loadOffers() {
		if(!QuadatroApplication.getInstance().isNetConnected()){
			Toast.makeText(hostContext,R.string.checkconnectionerror,Toast.LENGTH_SHORT).show();
			offersLayout.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.msg_pull_down_to_refresh);
			return;
		}

		showProgress();

		ApiClient.TransferSolutionService service = ApiClient.createDefaultRetrofit().create(ApiClient.TransferSolutionService.class);

		String token = UserSession.getToken(hostContext);

		Call<ArrayList<ReturnedSubmission>> call = service.getMyOffers(token);
		// A new anonymous callback is created for each load, so parentOffers and childOffers start
		// empty every time.
		call.enqueue(new Callback<ArrayList<ReturnedSubmission>>() {
			@Override
			public void onResponse(Call<ArrayList<ReturnedSubmission>> apiCall, Response<ArrayList<ReturnedSubmission>> response) {
				// Cleared before the success check so every outcome starts from an empty list.
				offers.clear();

				if (response.isSuccessful()) {
					loaded = true;

					ArrayList<ReturnedSubmission> replies = response.body();

					if (!AppUtils.isEmptyList(replies)) {
						for (ReturnedSubmission reply : replies) {
							MyOffer item = new MyOffer();
							item.setId(reply.getId());
							item.setAmount(reply.getAmount());
							item.setFromCountryName(reply.getFromCountryName());
							item.setFromCountryId(reply.getFromCountryId());
							item.setToCountryName(reply.getToCountryName());
							item.setCurrencyAbbreviation(reply.getCurrencyAbreviation());
							item.setDueDate(reply.getDueDateTime());
							item.setHasFavorites(reply.hasFavorites());
							item.setOwnerStatusId(reply.getOwnerStatusId());
							item.setPartnerStatusId(reply.getPartnerStatusId());
							item.setStatusName(reply.getOwnerStatusDesc());
							item.setParentId(reply.getParentId());
							item.setFromCountryIso2(reply.getFromIsoCode2());
							item.setToCountryIso2(reply.getToIsoCode2());
							item.setAgreedSubmissionId(reply.getAgreedSubmissionId());
							item.setFavorisedSubmissionNb(reply.getFavorisedSubmissionNb());

							item.refreshFormalDueDate();

							// Offers whose status name matches the cancelled status's name are
							// left out.
							if(!item.getStatusName().equals(SubmissionStatus.CANCELLED.getName())) {
								offers.add(item);
							}
						}

						// Example: A (parent), B (child of A), C (parent), D (child of A) gives
						// parentOffers [A, C] and childOffers [B, D]. A is then marked as having
						// children, and the list becomes A, B, D, C.
						if(offers.size() > 0) {
							for (MyOffer offer : offers) {
								if (TextUtils.isEmpty(offer.getParentId())) {
									parentOffers.add(offer);
								} else {
									childOffers.add(offer);
								}
							}

							// Check what parent offers have one or more child offers
							for (MyOffer parentOffer : parentOffers) {
								if (hasChildOffers(parentOffer.getId())) {
									parentOffer.setHasChildren(true);
								}
							}

							// Resort parent and child offers into offers list
							if (childOffers.size() > 0) {
								// When there are no child offers, the filtered server order is
								// kept unchanged. During this rebuild, a child whose parent id
								// matches no parent in the list is not added back.
								offers.clear();

								for (MyOffer parentOffer : parentOffers) {
									offers.add(parentOffer);

									if (parentOffer.hasChildren()) {
										offers.addAll(childrenOf(parentOffer.getId()));
									}
								}
							}
						}
					}

					// setItems also collapses every parent, because the adapter clears its
					// expanded state.
					adapter.setItems(offers);
					dismissProgress();

					if(offers.size() > 0) {
						offersLayout.setVisibility(View.VISIBLE);
						emptyText.setVisibility(View.GONE);
					}else {
						offersLayout.setVisibility(View.GONE);
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText(R.string.no_data_found);
					}
				} else {
					// On an error response the list is emptied, the pull-to-refresh hint is shown
					// and the server's error message is toasted.
					loaded = false;

					offers.clear();
					adapter.setItems(offers);

					dismissProgress();

					offersLayout.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(R.string.msg_pull_down_to_refresh);

					Toast.makeText(hostContext, AppUtils.parseErrorInfo(response).getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call<ArrayList<ReturnedSubmission>> apiCall, Throwable exception) {
				loaded = false;

				offers.clear();
				adapter.setItems(offers);

				dismissProgress();

				offersLayout.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(R.string.msg_pull_down_to_refresh);

				Toast.makeText(hostContext,R.string.occured_error, Toast.LENGTH_SHORT).show();
			}

			// Returns the children of one parent in their original list order, or an empty list
			// when there are none.
			private ArrayList<MyOffer> childrenOf(String parentId) {
				if (AppUtils.isEmptyList(childOffers)) {
					return new ArrayList<>();
				}

				ArrayList<MyOffer> children = new ArrayList<>();

				for (MyOffer child : childOffers) {
					if (child.getParentId().equals(parentId)) {
						children.add(child);
					}
				}

				return children;
			}

			ArrayList<MyOffer> parentOffers = new ArrayList<>();
			ArrayList<MyOffer> childOffers = new ArrayList<>();

			// Returns true at the first child whose parent id equals id; an empty id, or having no
			// child offers at all, gives false.
			private boolean hasChildOffers(String id) {
				if (TextUtils.isEmpty(id) || AppUtils.isEmptyList(childOffers)) {
					return false;
				}

				boolean hasChildren = false;

				for (MyOffer offer : childOffers) {
					if (offer.getParentId().equals(id)) {
						hasChildren = true;

						break;
					}
				}

				return hasChildren;
			}
		});
	}

	/**
	 * Opens the editor for the tapped row under request code 2; unlike EditOfferRunnable, it sends
	 * no has-children flag.
	 */
	private void onOfferClicked(View view, int position) {
		final MyOffer offer = adapter.getItem(position);

		final Intent intent = new Intent(hostContext, TransferSolutionUpsertOfferActivity.class);
		intent.putExtra("extraSubmissionId", offer.getId());

		startActivityForResult(intent, 2);
	}

	/**
	 * Asks the server to cancel the offer with this id and reloads the list on success, where
	 * loadOffers filters out cancelled offers. On an error response the server's message is
	 * toasted; on a failure a generic message is toasted.
	 */
	public void deleteOffer(String id){


		if(!QuadatroApplication.getInstance().isNetConnected()){
			Toast.makeText(hostContext,R.string.checkconnectionerror,Toast.LENGTH_SHORT).show();
			return;
		}

		showProgress();

		ApiClient.TransferSolutionService service = ApiClient.createDefaultRetrofit().create(ApiClient.TransferSolutionService.class);

		Call call = service.cancelSubmission(id);
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call apiCall, Response response) {
				if (response.isSuccessful()) {
					// Progress is dismissed before loadOffers, which shows it again for the
					// reload.
					dismissProgress();
					loadOffers();
					Toast.makeText(hostContext, R.string.msg_submission_deleted, Toast.LENGTH_SHORT).show();
				} else {
					dismissProgress();

					Toast.makeText(hostContext, AppUtils.parseErrorInfo(response).getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call apiCall, Throwable exception) {
				dismissProgress();
				Toast.makeText(hostContext,R.string.occured_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Request codes handled here: 1 for a new offer, 2 for an edited offer, and 4 and 5 for the
	 * requests and favorites screens. Codes 0 and 3 are also started by this class but have no
	 * case here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1: {
				if (resultCode == Activity.RESULT_OK) {
					// After a successful load, the new offer returned by the editor is put at the
					// top without a server round trip; if the list never loaded, it is fetched in
					// full instead. Since setItems resets expansion, all parents collapse.
					if (loaded) {
						if (data == null) {
							return;
						}

						final MyOffer offer = data.getParcelableExtra("extraMyOffer");

						offersLayout.setVisibility(View.VISIBLE);
						emptyText.setVisibility(View.GONE);

						offers.add(0, offer);
						adapter.setItems(offers);
					} else {
						loadOffers();
					}
				}

				break;
			}

			case 2: {
				if (resultCode == Activity.RESULT_OK) {
					if (data == null) {
						return;
					}

					final MyOffer offer = data.getParcelableExtra("extraMyOffer");

					// Only the first offer with a matching id is patched, and only the listed
					// fields; status, parent and favorite data keep their old values.
					for (MyOffer item : offers) {
						if (item.getId().equals(offer.getId())) {
							item.setAmount(offer.getAmount());
							item.setFromCountryName(offer.getFromCountryName());
							item.setFromCountryId(offer.getFromCountryId());
							item.setToCountryName(offer.getToCountryName());
							item.setCurrencyAbbreviation(offer.getCurrencyAbbreviation());
							item.setDueDate(offer.getDueDate());
							item.refreshFormalDueDate();

							adapter.updateItem(item);

							break;
						}
					}
				}

				break;
			}

			case 4:
			case 5: {
				// Changes made on those screens are picked up by a full reload.
				if (resultCode == Activity.RESULT_OK) {
					loadOffers();
				}

				break;
			}
		}
	}

	/**
	 * Closing the no-connection alert shown by onCreate ends the screen.
	 */
	public void onErrorDialogClosed(DialogInterface dialogInterface, int i){

		finish();

	}

	/**
	 * Adds three entries that appear only in the overflow menu: public submissions, offers that
	 * favorised the user, and cancelled submissions.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE,R.id.select_offer,Menu.NONE,R.string.toolbar_title_public_submissions).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE,R.id.favorite,1,R.string.toolbar_title_favorised_me).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE,R.id.cancelled_submissions,2,R.string.toolbar_title_cancelled_submissions).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();
				break;

			// Request code 3 has no case in onActivityResult, so the result of this screen is
			// ignored.
			case R.id.select_offer:
				final Intent relevantOffersIntent = new Intent(hostContext, TransferSolutionRelevantOffersActivity.class);
				startActivityForResult(relevantOffersIntent, 3);

				break;

			case R.id.favorite:
				final Intent intent = new Intent(hostContext, TransferSolutionFavorisedActivity.class);
				startActivityForResult(intent, 5);

				break;

			// Opened without a result, so returning from it does not reload the list.
			case R.id.cancelled_submissions:
				final Intent cancelledIntent = new Intent(hostContext, BaseServiceActivity2.class);
				startActivity(cancelledIntent);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Latest callback for the fees request; each requestFeesPolicy call overwrites it, including
	 * with null.
	 */
	public ApiClient.ResultCallback2 feesCallback;
	/**
	 * True while a fees request is in flight; FeesCallback clears it, or FeesLoader does when
	 * offline.
	 */
	public boolean feesLoading;

	/**
	 * Registers callback and starts a fees request unless one is already running. If one is
	 * running, the new callback still takes over, because FeesLoader reads feesCallback only when
	 * it posts the outcome, so the earlier caller is not called back. FeesLoader.run is called
	 * directly on this thread; only the network call is asynchronous.
	 */
	public void requestFeesPolicy(ApiClient.ResultCallback2 callback) {
		feesCallback = callback;

		if (feesLoading) {
			return;
		}

		feesLoading = true;

		Runnable runnable = new FeesLoader(this);
		runnable.run();
	}

	/**
	 * Adapter whose row count comes from rows rather than from the full item list, so child offers
	 * appear only under an expanded parent.
	 */
	public class MyOffersAdapter extends BaseListAdapter<MyOffer, MyOffersAdapter.OfferViewHolder> {

		/**
		 * Expanded flag for each parent offer id; an id missing from the map counts as collapsed.
		 */
		public HashMap expandedState = new HashMap();

		/**
		 * The offers that are shown, rebuilt from items by rebuildVisibleRows.
		 */
		public List<MyOffer> rows = new ArrayList<>();

		public MyOffersAdapter(Context context, List<MyOffer> items) {
			super(context, items);

			rebuildVisibleRows();
		}

		@Override
		public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View v = inflater.inflate(R.layout.custom_transfer_solution_my_offers_item, parent, false);
			final OfferViewHolder holder = new OfferViewHolder(v, rowClickListener);

			v.setTag(holder);

			return holder;
		}

		@Override
		public int getItemCount() {
			return rows.size();
		}

		@Override
		public void onBindViewHolder(OfferViewHolder holder, int position) {
			bindOffer(holder, position);
		}

		/**
		 * Rows alternate card and white backgrounds by visible position, so the colours shift when
		 * a parent is expanded or collapsed.
		 */
		public void bindOffer(OfferViewHolder holder, int position) {
			if(position % 2 == 0) {
				holder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.card));
			}else {
				holder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			MyOffer item = rows.get(position);

			boolean isParent = (TextUtils.isEmpty(item.getParentId()));

			String amountText = AppUtils.formatNumber(String.valueOf(item.getAmount()), 2, true, true);

			holder.dueDateText.setText(item.getFormalDueDate());
			holder.amountText.setText(TextUtils.concat(amountText, " ", item.getCurrencyAbbreviation()));
			holder.fromCountryText.setText(item.getFromCountryName());
			holder.toCountryText.setText(item.getToCountryName());
			holder.statusText.setText(item.getStatusName());

			// A flag is shown only when the ISO code is present and CountryFlags has an image for
			// its lower-case form. Otherwise it is hidden, which also resets views that are
			// reused.
			if(!TextUtils.isEmpty(item.getFromCountryIso2())) {
				if(CountryFlags.getFlag(item.getFromCountryIso2().toLowerCase(Locale.US)) != null) {
					holder.fromFlag.setImageResource(CountryFlags.getFlag(item.getFromCountryIso2().toLowerCase(Locale.US)));
					holder.fromFlag.setVisibility(View.VISIBLE);
				}else {
					holder.fromFlag.setVisibility(View.GONE);
				}
			}else {
				holder.fromFlag.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(item.getToCountryIso2())) {
				if(CountryFlags.getFlag(item.getToCountryIso2().toLowerCase(Locale.US)) != null) {
					holder.toFlag.setImageResource(CountryFlags.getFlag(item.getToCountryIso2().toLowerCase(Locale.US)));
					holder.toFlag.setVisibility(View.VISIBLE);
				}else {
					holder.toFlag.setVisibility(View.GONE);
				}
			}else {
				holder.toFlag.setVisibility(View.GONE);
			}



			// Parents get even 10dp padding and show the expand arrow only when they have
			// children, turned 90 degrees when expanded. Children are indented 60dp on the left
			// and never show the arrow.
			if (isParent) {
				// Parent offers
				final int p = AppUtils.dpToPxDensity(10f);

				holder.parentLayout.setPadding(p,p,p,p);

				if (item.hasChildren()) {
					holder.expandIcon.setImageResource(R.drawable.ic_arrow_right);
					holder.expandIcon.setVisibility(View.VISIBLE);

					// Check expanded state of offer
					if (isExpanded(item.getId())) {
						holder.expandIcon.setRotation(90f);
					} else {
						holder.expandIcon.setRotation(0f);
					}
				} else {
					holder.expandIcon.setVisibility(View.GONE);
				}
			} else {
				// Child offers
				final int p = AppUtils.dpToPxDensity(10f);
				final int leftPadding = AppUtils.dpToPxDensity(60f);

				holder.parentLayout.setPadding(leftPadding,p,p,p);

				holder.expandIcon.setVisibility(View.GONE);
			}
		}

		/**
		 * New items reset every expanded flag before the visible rows are rebuilt.
		 */
		@Override
		public void setItems(List<MyOffer> items) {
			super.setItems(items);

			expandedState.clear();
			rebuildVisibleRows();
		}

		public final boolean isExpanded(String id) {
			Boolean expanded = (Boolean)expandedState.get(id);

			return expanded != null ? expanded : false;
		}

		/**
		 * Walks the items in order and tracks whether the most recent parent both has children and
		 * is expanded; each child row is shown only under such a parent, and a child before any
		 * parent stays hidden. Example: with A expanded, items A, B, D, C give rows A, B, D, C;
		 * with A collapsed they give A, C.
		 */
		private void rebuildVisibleRows() {
			rows.clear();

			if (!AppUtils.isEmptyList(items)) {
				boolean parentExpanded = false;

				for (MyOffer item : items) {
					if (TextUtils.isEmpty(item.getParentId())) {
						parentExpanded = item.hasChildren() && isExpanded(item.getId());

						rows.add(item);
					} else {
						if (parentExpanded) {
							rows.add(item);
						}
					}
				}
			}

			// A full refresh, since several rows can be added or removed at once.
			notifyDataSetChanged();
		}

		@Override
		public void onViewRecycled(OfferViewHolder holder) {
			clearRecycledListener(holder);
		}

		/**
		 * Drops any long-click listener before the view is reused, then lets the base class finish
		 * recycling it.
		 */
		public void clearRecycledListener(OfferViewHolder holder) {
			holder.itemView.setOnLongClickListener(null);
			super.onViewRecycled(holder);
		}

		/**
		 * Sends clicks on the arrow to expand or collapse, and clicks on the data area to a popup
		 * menu for that offer; both look up the offer in rows by adapter position.
		 */
		public class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			public RowClickListener listener;
			public LinearLayout parentLayout, dataLayout;
			public ImageView expandIcon,fromFlag,toFlag;
			public TextView dueDateText;
			public TextView amountText, fromCountryText, toCountryText, statusText;

			public OfferViewHolder(View view, RowClickListener listener) {
				super(view);

				parentLayout = view.findViewById(R.id.parent);
				expandIcon = view.findViewById(R.id.imgExpand);
				dataLayout = view.findViewById(R.id.layoutData);
				amountText = view.findViewById(R.id.amount);
				dueDateText = view.findViewById(R.id.dueDate);
				fromCountryText = view.findViewById(R.id.sendedCountry);
				toCountryText = view.findViewById(R.id.rcvCountry);
				statusText = view.findViewById(R.id.tvStatus);
				fromFlag = view.findViewById(R.id.fromCountryFlag);
				toFlag = view.findViewById(R.id.toCountryFlag);

				this.listener = listener;

				expandIcon.setOnClickListener(this);
				dataLayout.setOnClickListener(this);
			}

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.imgExpand: {
						final MyOffer offer = rows.get(getAdapterPosition());

						// Flips the stored flag and rebuilds the rows, which adds or removes that
						// parent's children.
						expandedState.put(offer.getId(), !isExpanded(offer.getId()));
						rebuildVisibleRows();

						break;
					}

					case R.id.layoutData: {
						// The popup is anchored to the imgTo view inside the clicked layout.
						PopupMenu popup = new PopupMenu(hostContext, view.findViewById(R.id.imgTo));

						final MyOffer offer = rows.get(getAdapterPosition());

						int editTitle;
						// Offers with favorites or children get a preview entry instead of an edit
						// entry; the same menu_edit action runs either way.
						if (offer.hasFavorites() || offer.hasChildren()) {
							editTitle = R.string.preview;
						} else {
							editTitle = R.string.menu_edit;
						}

						popup.getMenu().add(Menu.NONE,R.id.menu_edit,Menu.NONE,editTitle);

						// Not applicable for offers that have children
						if (!offer.hasChildren()) {
							// The who-requested entry appears only for a positive count and shows
							// that count in its title.
							if(offer.getFavorisedSubmissionNb() != null && offer.getFavorisedSubmissionNb() > 0) {
								popup.getMenu().add(Menu.NONE,R.id.who_requested, Menu.NONE, getString(R.string.who_requested, offer.getFavorisedSubmissionNb()));
							}
							if(offer.getAgreedSubmissionId() != null) {
								popup.getMenu().add(Menu.NONE, R.id.agreement_info, Menu.NONE, R.string.agreement);
							}
							popup.getMenu().add(Menu.NONE,R.id.menu_documents,Menu.NONE,R.string.documents);

							// The requests entry is offered only for offers whose from-country id
							// is 117.
							if (offer.getFromCountryId() == 117) {
								popup.getMenu().add(Menu.NONE,R.id.favorite,Menu.NONE,R.string.requests);
							}

							popup.getMenu().add(Menu.NONE,R.id.delete,Menu.NONE,R.string.menu_delete);
						}

						popup.setOnMenuItemClickListener((item)-> onMenuItemClicked(offer, item));
						popup.show();

						break;
					}
				}
			}

			/**
			 * Always returns false after handling the choice.
			 */
			private boolean onMenuItemClicked(MyOffer offer, MenuItem item) {
				switch (item.getItemId()) {
					case R.id.agreement_info:
						Intent agreementIntent = new Intent(hostContext,TransferSolutionAgreementInfoActivity.class);

						// For from-country 117, the offer's own id is sent as the main submission
						// and the agreed id as the other, with the favorite flag set to true. For
						// any other country the two ids are swapped and the flag is false.
						if(offer.getFromCountryId() == 117){
							agreementIntent.putExtra("extraMainSubmissionInfo",offer.getId());
							agreementIntent.putExtra("extraSubmissionInfo",offer.getAgreedSubmissionId());
							agreementIntent.putExtra("extraIsFavorite",true);
						}else{
							agreementIntent.putExtra("extraMainSubmissionInfo",offer.getAgreedSubmissionId());
							agreementIntent.putExtra("extraSubmissionInfo",offer.getId());
							agreementIntent.putExtra("extraIsFavorite",false);
						}



						startActivity(agreementIntent);
						break;
					case R.id.menu_edit:
						Runnable runnable = new EditOfferRunnable(TransferSolutionMyOffersActivity.this, offer);

						// Same fees-policy precondition as adding an offer: the editor runs at
						// once when a policy is cached; otherwise the policy is fetched first and
						// SessionCallback runs the editor on success.
						if (VivaAppManager.getFeesPolicy() != null) {
							runnable.run();
						} else {
							showProgress();
							requestFeesPolicy(new SessionCallback(TransferSolutionMyOffersActivity.this,runnable));
						}
						break;

					case R.id.who_requested:
						Intent favoritesIntent = new Intent(hostContext,TransferSolutionMyFavoritesActivity.class);
						// Mode 101 under request code 5, so a successful return reloads the list.
						favoritesIntent.putExtra("extraMode",101);
						favoritesIntent.putExtra("extraMySubmissionInfo",offer);

						if(offer.getFromCountryId() == 117){
							favoritesIntent.putExtra("extraFromCountry",true);
						}
						startActivityForResult(favoritesIntent,5);
						break;
					case R.id.menu_documents:
						Intent intent = new Intent(hostContext, TransferSolutionDocumentsActivity.class);
						intent.putExtra("extraSubmissionId",offer.getId());
						intent.putExtra("extraSubmissionInfo",offer);

						startActivity(intent);
						break;

					case R.id.favorite:
						// Mode 100 under request code 4; isSender is true only when the
						// from-country id is 117.
						boolean isSender = false;

						if(offer.getFromCountryId() == 117){
							isSender = true;
						}

						Intent favoriteIntent = new Intent(hostContext, TransferSolutionMyFavoritesActivity.class);
						favoriteIntent.putExtra("extraFromCountry",isSender);
						favoriteIntent.putExtra("extraHasFavorites",offer.hasFavorites());
						favoriteIntent.putExtra("extraMySubmissionInfo", offer);
						favoriteIntent.putExtra("extraMode", 100);

						startActivityForResult(favoriteIntent, 4);
						break;

					case R.id.delete:
						// Cancellation runs only after the user confirms; CancelConfirmCallback
						// then calls deleteOffer.
						AppUtils.showConfirmDialog(hostContext,
								null,
								getString(R.string.confirmation_cancel_submission),
								new CancelConfirmCallback(TransferSolutionMyOffersActivity.this, offer));
						break;
				}

				return false;
			}
		}
	}
}
