/*
 * Lists money transfer offers fetched from a remote service and works in one of two modes. In mode
 * 1 each row carries a check box, and ticking an offer adds its converted amount to a running
 * total kept by the host activity. In mode 2 row clicks come back to the fragment, which offers
 * account activation when the session's account is not activated. loadOffers picks a search,
 * filter or plain fetch call from the query, the host's filter and fromLebanon, then turns each
 * returned submission into a MyOffer in the shared offers list that the nested adapter binds. The
 * host activity must implement FilterActivity, and the arguments must be read before the first
 * load.
 */
package app.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment;
import app.media.BaseListAdapter;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.activities.services.FilterActivity;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.activities.services.TransferSolutionAddFavoriteActivity;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.fragments.Balbale.EndlessScrollListener;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.CountryFlags;
import com.quadatro.viva.model.MoneyTransferSolution;
import com.quadatro.viva.model.MoneyTransferSolution.MyOffer;
import com.quadatro.viva.model.MoneyTransferSolution.ReturnedSubmission;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RelevantOffersFragment extends BaseFragment
        implements RowClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * These static accessors let the anonymous callbacks and nested classes reach the fragment's
     * fields. They return the live fields, so anything read before onCreate or onCreateView still
     * holds null or its default.
     */
    public static Activity getHostActivity(RelevantOffersFragment fragment) { return fragment.activity; }
    public static SwipeRefreshLayout getSwipeRefresh(RelevantOffersFragment fragment) { return fragment.swipeRefresh; }
    public static Context getAppContext(RelevantOffersFragment fragment) { return fragment.context; }
    public static ArrayList getOffers(RelevantOffersFragment fragment) { return fragment.offers; }
    public static OffersAdapter getAdapter(RelevantOffersFragment fragment) { return fragment.adapter; }
    public static ProgressBar getProgressBar(RelevantOffersFragment fragment) { return fragment.progressBar; }
    public static RobotoTextView getEmptyText(RelevantOffersFragment fragment) { return fragment.emptyText; }
    public static LinearLayout getOffersLayout(RelevantOffersFragment fragment) { return fragment.offersLayout; }
    public static boolean isFromLebanon(RelevantOffersFragment fragment) { return fragment.fromLebanon; }
    public static int getMode(RelevantOffersFragment fragment) { return fragment.mode; }

    public RelevantOffersFragment() {}

    /**
     * Set in onViewCreated from the arguments. It selects the Lebanon endpoints and decides
     * whether rows show the destination or the origin country.
     */
    public boolean fromLebanon;
    /**
     * Reset to 1 whenever a load shows the progress bar.
     */
    public int page;
    /**
     * When non-null, loads go to the search endpoint instead of the fetch or filter endpoints.
     */
    public String query;
    /**
     * A value of 1 shows selectable check boxes and 2 forwards row clicks to onRowClick. Any other
     * value does neither.
     */
    public int mode;
    public Activity activity;
    public Context context;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    public LinearLayout offersLayout;
    public RecyclerView recyclerView;
    public RobotoTextView emptyText;
    public OffersAdapter adapter;
    /**
     * This is the same list object the adapter is built with. It is cleared and refilled only on a
     * successful, non-empty response.
     */
    public ArrayList offers = new ArrayList();

    /**
     * With no query, loads use the fetch or filter endpoints.
     */
    public static RelevantOffersFragment newInstance(boolean isFromLebanon, int mode) {
        return newInstance(isFromLebanon, mode, null);
    }

    /**
     * Values go both into the arguments bundle and straight onto the fields. onCreate reads them
     * back from the bundle, so they survive when the framework recreates the fragment through the
     * empty constructor.
     */
    public static RelevantOffersFragment newInstance(boolean isFromLebanon, int mode, String query) {
        RelevantOffersFragment myOffersFragment = new RelevantOffersFragment();
        Bundle args = new Bundle();
        args.putBoolean("extraIsFromLebanon", isFromLebanon);
        args.putInt("extraMode", mode);
        args.putString("extraQuery", query);
        myOffersFragment.setArguments(args);
        myOffersFragment.mode = mode;
        myOffersFragment.query = query;
        return myOffersFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        context = getContext();
        if (getArguments() != null) {
            // The current field value is the fallback when a key is absent.
            mode = getArguments().getInt("extraMode", mode);
            query = getArguments().getString("extraQuery", query);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is created, so onViewCreated is not called and no load starts.
        if (container == null)
            return null;
        View view = inflater.inflate(R.layout.fragment_transfer_solution_relevant_offers, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setColorSchemeResources(R.color.yellow, R.color.green, R.color.viva_color, R.color.white);
        swipeRefresh.setOnRefreshListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        offersLayout = (LinearLayout) view.findViewById(R.id.layoutOffers);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyText = (RobotoTextView) view.findViewById(R.id.text_empty);
        CheckBox emptyPosition = (CheckBox) view.findViewById(R.id.emptyChkBox);
        // INVISIBLE keeps the check box's space in the layout, while GONE removes it entirely.
        if(mode == 1){
            emptyPosition.setVisibility(View.INVISIBLE);
        }else {
            emptyPosition.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // onReachedEnd does nothing and isLoading is always false, so scrolling never loads
        // further pages.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onReachedEnd() {
            }

            @Override
            public void onAtTopChanged(boolean isAtTop) {
                // Pull-to-refresh is enabled only while the list is at its top, so the gesture
                // does not compete with scrolling. A refresh already in progress keeps it enabled.
                if (isAtTop)
                    getSwipeRefresh(RelevantOffersFragment.this).setEnabled(true);
                else if (!getSwipeRefresh(RelevantOffersFragment.this).isRefreshing())
                    getSwipeRefresh(RelevantOffersFragment.this).setEnabled(false);
            }

            @Override
            public boolean isLoading() {
                return false;
            }
        });
        // The adapter wraps the very offers list that loadOffers clears and fills.
        adapter = new OffersAdapter(getAppContext(RelevantOffersFragment.this), offers);
        // Only in mode 2 do row clicks reach onRowClick. In the other modes the holder's listener
        // stays as the base adapter provides it.
        if(mode == 2){
            adapter.setRowClickListener(RelevantOffersFragment.this);
        }
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must be set before loadOffers, because both the endpoint choice and bindOffer read
        // it.
        fromLebanon = getArguments() != null && getArguments().getBoolean("extraIsFromLebanon");
        loadOffers(query, true);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once, and loadOffers with showProgress true shows the
        // progress bar instead.
        swipeRefresh.setRefreshing(false);
        loadOffers(query, true);
        // The host's running total is reset here on refresh, because the reload clears every
        // selection.
        if (getHostActivity(RelevantOffersFragment.this) instanceof TransferSolutionAddFavoriteActivity) {
            ((TransferSolutionAddFavoriteActivity) getHostActivity(RelevantOffersFragment.this)).initAmount();
        }
    }

    @Override
    public void onRowClick(View v, int position) {
        // Only an account that is not activated gets a response here. Its dialog offers to open
        // UpgradeAccountActivity with request code 0.
        if (!UserSession.getInstance(getAppContext(RelevantOffersFragment.this)).isAccountActivated()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getAppContext(RelevantOffersFragment.this));
            dialog.setTitle(R.string.transaction);
            dialog.setMessage(R.string.activateaccount_message);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivityForResult(new Intent(getAppContext(RelevantOffersFragment.this), UpgradeAccountActivity.class), 0);
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }

    /**
     * The method builds a service, chooses one request from query, filter and fromLebanon, then
     * fills offers asynchronously. Passing showProgress true resets page to 1, hides the list and
     * the message, and shows the progress bar. Passing false leaves the current list visible while
     * the request runs.
     */
    public void loadOffers(String query, boolean showProgress) {
        // A new Retrofit instance and service are created on every call.
        ApiClient.TransferSolutionService service = ApiClient.createDefaultRetrofit().create(ApiClient.TransferSolutionService.class);

        if (showProgress) {
            page = 1;
            getOffersLayout(RelevantOffersFragment.this).setVisibility(View.GONE);
            getEmptyText(RelevantOffersFragment.this).setVisibility(View.GONE);
            getProgressBar(RelevantOffersFragment.this).setVisibility(View.VISIBLE);
        }

        Call<ArrayList<MoneyTransferSolution.ReturnedSubmission>> call;

        // The host activity must implement FilterActivity, or this cast throws ClassCastException.
        MoneyTransferSolution.IFilter iFilter = ((FilterActivity) activity).getFilter();
        // Only a ToleranceFilter is passed to the search call; any other filter type becomes null
        // there.
        MoneyTransferSolution.ToleranceFilter filter = iFilter instanceof MoneyTransferSolution.ToleranceFilter ? (MoneyTransferSolution.ToleranceFilter) iFilter : null;

        // The search path ignores fromLebanon and the Filter fields.
        if (query != null)
            call = service.searchOffers(query, filter);

        else {

            // If the host's filter is not a Filter, for example a ToleranceFilter, the plain fetch
            // endpoint is used without filtering.
            MoneyTransferSolution.Filter myFilter = (iFilter instanceof MoneyTransferSolution.Filter) ? (MoneyTransferSolution.Filter) iFilter : null;
            if (fromLebanon) {
                if (myFilter == null)
                    call = service.fetchLebanonOffers(null, null);
                else call = service.filterLebanonOffers(myFilter.getCountryId(),
                        myFilter.getCurrencyId(),
                        myFilter.getFromDate(),
                        myFilter.getToDate(),
                        myFilter.getFromAmount(),
                        myFilter.getToAmount(), null, null);
            } else {
                if (myFilter == null)
                    call = service.fetchOffers(null, null);
                else call = service.filterOffers(myFilter.getCountryId(),
                        myFilter.getCurrencyId(),
                        myFilter.getFromDate(),
                        myFilter.getToDate(),
                        myFilter.getFromAmount(),
                        myFilter.getToAmount(), null, null);
            }

        }

        // On Android, Retrofit delivers these callbacks on the main thread, so they can change
        // views directly.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // A failed request shows the pull-down hint in place of the list.
                getProgressBar(RelevantOffersFragment.this).setVisibility(View.GONE);
                getEmptyText(RelevantOffersFragment.this).setVisibility(View.VISIBLE);
                getEmptyText(RelevantOffersFragment.this).setText(R.string.msg_pull_down_to_refresh);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ArrayList<ReturnedSubmission> returnedSubmissionList = (ArrayList<ReturnedSubmission>) response.body();

                    // A null or empty body shows the no-data message instead.
                    if (!AppUtils.isEmptyList(returnedSubmissionList)) {
                        // Both the offers and the selected ids are cleared, so all ticks are lost
                        // on every successful, non-empty reload.
                        getOffers(RelevantOffersFragment.this).clear();
                        getAdapter(RelevantOffersFragment.this).getSelectedIds().clear();

                        // Mode 1 formats due dates with the dash format, and every other mode uses
                        // the ISO format.
                        SimpleDateFormat dueDateFormat = CountryFlags.isoDateFormat;
                        if(getMode(RelevantOffersFragment.this) == 1){
                            dueDateFormat = CountryFlags.dashDateFormat;
                        }

                        for (ReturnedSubmission returnedSubmission : returnedSubmissionList) {
                            MyOffer myOffer = new MyOffer();
                            myOffer.setId(returnedSubmission.getId());
                            myOffer.setAmount(returnedSubmission.getAmount());
                            myOffer.setFromCountryName(returnedSubmission.getFromCountryName());
                            myOffer.setFromCountryId(returnedSubmission.getFromCountryId());
                            myOffer.setToCountryName(returnedSubmission.getToCountryName());
                            myOffer.setCurrencyAbbreviation(returnedSubmission.getCurrencyAbreviation());
                            myOffer.setDueDate(returnedSubmission.getDueDateTime());
                            myOffer.setAppConvertedAmount(returnedSubmission.getAppConvertedAmount());
                            myOffer.setFromCountryIso2(returnedSubmission.getFromIsoCode2());
                            myOffer.setToCountryIso2(returnedSubmission.getToIsoCode2());
                            // The display string is computed once here from the chosen format, and
                            // bindOffer only reads it back.
                            myOffer.refreshFormalDueDate(dueDateFormat);
                            getOffers(RelevantOffersFragment.this).add(myOffer);
                        }
                        // The adapter receives the same list object it was built with.
                        getAdapter(RelevantOffersFragment.this).setItems(getOffers(RelevantOffersFragment.this));

                        getProgressBar(RelevantOffersFragment.this).setVisibility(View.GONE);

                        getEmptyText(RelevantOffersFragment.this).setVisibility(View.GONE);
                        getOffersLayout(RelevantOffersFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        getProgressBar(RelevantOffersFragment.this).setVisibility(View.GONE);
                        getEmptyText(RelevantOffersFragment.this).setVisibility(View.VISIBLE);
                        getEmptyText(RelevantOffersFragment.this).setText(R.string.no_data_found);
                    }
                } else {
                    getProgressBar(RelevantOffersFragment.this).setVisibility(View.GONE);
                    getEmptyText(RelevantOffersFragment.this).setVisibility(View.VISIBLE);
                    getEmptyText(RelevantOffersFragment.this).setText(R.string.msg_pull_down_to_refresh);
                }
            }
        });
    }

    /**
     * This reuses the query stored at creation, so a search fragment keeps searching.
     */
    public void reloadOffers(boolean showProgress) {
        loadOffers(query, showProgress);
    }

    /**
     * This returns the adapter's selected id list, not its items. It is the live list, so callers
     * see later ticks and unticks.
     */
    public List getAdapterItems() {
        return adapter.getSelectedIds();
    }

    public class OffersAdapter extends BaseListAdapter {

        /**
         * All three accessors return the same items list from the base adapter.
         */
        public static List itemsForSelection(OffersAdapter adapter) { return adapter.items; }
        public static List itemsForClick(OffersAdapter adapter) { return adapter.items; }
        public static List itemsForOffer(OffersAdapter adapter) { return adapter.items; }
        public static List selectedIdsOf(OffersAdapter adapter) { return adapter.selectedIds; }

        /**
         * Holds the ids of ticked offers in mode 1. It is cleared on each successful, non-empty
         * load.
         */
        public List selectedIds = new ArrayList();

        public OffersAdapter(Context applicationContext, List offers) {
            super(applicationContext, offers);
        }

        public List getSelectedIds() {
            return selectedIds;
        }

        @Override
        public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.custom_transfer_solution_relevant_offers_item, parent, false);
            OfferViewHolder openHolder = new OfferViewHolder(view, rowClickListener);
            view.setTag(openHolder);
            return openHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOffer((OfferViewHolder) holder, position);
        }

        public void bindOffer(OfferViewHolder holder, int position) {
            // Rows alternate backgrounds: even positions get the card color and odd positions
            // white, so position 0 is card and position 1 is white.
            if (position % 2 == 0)
                OfferViewHolder.getParentLayout(holder).setBackgroundColor(context.getResources().getColor(R.color.card));
            else
                OfferViewHolder.getParentLayout(holder).setBackgroundColor(context.getResources().getColor(R.color.white));

            MyOffer offer = (MyOffer) items.get(position);
            String amount = AppUtils.formatNumber(String.valueOf(offer.getAmount()), 2, true, true);
            OfferViewHolder.getDueDateText(holder).setText(offer.getFormalDueDate());
            OfferViewHolder.getAmountText(holder).setText(TextUtils.concat(amount, " ", offer.getCurrencyAbbreviation()));
            // Offers loaded from Lebanon show the destination country and flag, while others show
            // the origin country. The flag is hidden when the ISO code is empty or CountryFlags
            // has no flag for it.
            if (isFromLebanon(RelevantOffersFragment.this)) {
                OfferViewHolder.getCountryText(holder).setText(offer.getToCountryName());
                if (!TextUtils.isEmpty(offer.getToCountryIso2()) && CountryFlags.getFlag(offer.getToCountryIso2()) != null) {
                    OfferViewHolder.getFlagImage(holder).setVisibility(View.VISIBLE);
                    OfferViewHolder.getFlagImage(holder).setImageResource(CountryFlags.getFlag(offer.getToCountryIso2()));
                } else {
                    OfferViewHolder.getFlagImage(holder).setVisibility(View.GONE);
                }
            } else {
                OfferViewHolder.getCountryText(holder).setText(offer.getFromCountryName());
                if (!TextUtils.isEmpty(offer.getFromCountryIso2()) && CountryFlags.getFlag(offer.getFromCountryIso2()) != null) {
                    OfferViewHolder.getFlagImage(holder).setVisibility(View.VISIBLE);
                    OfferViewHolder.getFlagImage(holder).setImageResource(CountryFlags.getFlag(offer.getFromCountryIso2()));
                } else {
                    OfferViewHolder.getFlagImage(holder).setVisibility(View.GONE);
                }
            }
            if (getMode(RelevantOffersFragment.this) == 1) {
                OfferViewHolder.getFavoriteCheck(holder).setVisibility(View.VISIBLE);
                // Both states are set explicitly because recycled holders keep the previous row's
                // checked state.
                if (offer.isChecked()) {
                    OfferViewHolder.getFavoriteCheck(holder).setChecked(true);
                } else {
                    OfferViewHolder.getFavoriteCheck(holder).setChecked(false);
                }
            } else {
                OfferViewHolder.getFavoriteCheck(holder).setVisibility(View.GONE);
            }
        }

        public class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView countryText;
            public TextView dueDateText;
            public TextView amountText;
            public LinearLayout parentLayout;
            public RowClickListener listener;
            public CheckBox favoriteCheck;
            public ImageView flagImage;


            public static LinearLayout getParentLayout(OfferViewHolder holder) { return holder.parentLayout; }
            public static TextView getDueDateText(OfferViewHolder holder) { return holder.dueDateText; }
            public static TextView getAmountText(OfferViewHolder holder) { return holder.amountText; }
            public static TextView getCountryText(OfferViewHolder holder) { return holder.countryText; }
            public static ImageView getFlagImage(OfferViewHolder holder) { return holder.flagImage; }
            public static CheckBox getFavoriteCheck(OfferViewHolder holder) { return holder.favoriteCheck; }

            public OfferViewHolder(View itemView, RowClickListener listener) {
                super(itemView);

                parentLayout = (LinearLayout) itemView.findViewById(R.id.parent);
                amountText = (TextView) itemView.findViewById(R.id.amount);
                dueDateText = (TextView) itemView.findViewById(R.id.dueDate);
                countryText = (TextView) itemView.findViewById(R.id.country);
                favoriteCheck = (CheckBox) itemView.findViewById(R.id.chkFav);
                flagImage = (ImageView) itemView.findViewById(R.id.countryFlag);

                this.listener = listener;
                // The check box and the whole row share this handler, which tells them apart by
                // view id.
                favoriteCheck.setOnClickListener(this);
                parentLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                MyOffer offer = (MyOffer) itemsForOffer(OffersAdapter.this).get(getAdapterPosition());
                // In mode 1 rows toggle their check box; selection is capped by the host's offer amount
                if (getMode(RelevantOffersFragment.this) == 1) {
                    // In mode 1 only a check box click changes selection. A row click is turned
                    // into a check box click below.
                    if (v.getId() == favoriteCheck.getId()) {
                        // Unticking removes the id and, for a favorite host, subtracts the
                        // converted amount from the total.
                        if (offer.isChecked()) {
                            offer.setChecked(false);
                            selectedIdsOf(OffersAdapter.this).remove(offer.getId());
                            if (getHostActivity(RelevantOffersFragment.this) instanceof TransferSolutionAddFavoriteActivity) {
                                ((TransferSolutionAddFavoriteActivity) getHostActivity(RelevantOffersFragment.this)).subtractAmount(offer.getAppConvertedAmount());
                            }
                        } else {
                            if (getHostActivity(RelevantOffersFragment.this) instanceof TransferSolutionAddFavoriteActivity) {
                                TransferSolutionAddFavoriteActivity addFavoriteActivity = (TransferSolutionAddFavoriteActivity) getHostActivity(RelevantOffersFragment.this);
                                // The new total is the current total plus this offer's converted
                                // amount. For example, with a total of 150 and an offer of 40,
                                // itemTotal is 190. An offer amount of 200 lets the tick through
                                // and the total becomes 190; with 180 nothing changes.
                                BigDecimal itemTotal = addFavoriteActivity.getAmount().add(new BigDecimal(offer.getAppConvertedAmount().doubleValue()));
                                // The comparison is done in double, and the less-or-equal test
                                // allows a total that exactly reaches the offer amount.
                                if (itemTotal.doubleValue() <= addFavoriteActivity.getOfferAmount()) {
                                    ((MyOffer) itemsForSelection(OffersAdapter.this).get(getAdapterPosition())).setChecked(true);
                                    selectedIdsOf(OffersAdapter.this).add(offer.getId());
                                    addFavoriteActivity.setAmount(itemTotal);
                                }
                            } else {
                                ((MyOffer) itemsForClick(OffersAdapter.this).get(getAdapterPosition())).setChecked(true);
                                // Hosts other than the favorite activity put no cap on selection.
                                selectedIdsOf(OffersAdapter.this).add(offer.getId());
                            }
                        }
                        // Rebinding resets the box from the model, so a refused tick appears
                        // unticked again even though the click toggled the box.
                        notifyItemChanged(getAdapterPosition());
                    } else {
                        // performClick re-enters onClick with the check box as the view, so a row
                        // click toggles the same way a direct box click does.
                        favoriteCheck.performClick();
                    }
                } else {
                    // The fragment sets this listener only in mode 2.
                    if (listener != null) {
                        listener.onRowClick(v, getAdapterPosition());
                    }
                }

            }
        }
    }
}
