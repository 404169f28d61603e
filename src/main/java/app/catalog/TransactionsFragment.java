/*
 * Loads the account's transactions for the date range picked in TransactionsTabActivity and lists
 * them in a RecyclerView. onViewCreated shows an underlined upgrade message for accounts that are
 * not upgraded. Otherwise it derives the start and finish days through getPeriodStartMillis and
 * calls loadTransactions. That method sends one of two Retrofit calls, chosen by the
 * "TransactionsType" argument. In its asynchronous callbacks it hides the progress bar and either
 * hands the list to the adapter or shows a message in emptyText, adding a refresh icon where a
 * retry is offered. The adapter formats each row's date and total with the fragment's shared
 * formats.
 */
package app.catalog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.activities.services.TransactionsTabActivity;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.AccountTransactionOther;
import com.quadatro.viva.objects.Transaction2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TransactionsFragment extends BaseFragment {
    /**
     * Up to two fraction digits, no grouping and no trailing zeros, e.g. 12.50 gives "12.5", 3.0
     * gives "3" and 3.456 gives "3.46".
     */
    public NumberFormat amountFormat = new DecimalFormat("0.##");
    /**
     * Parses each row's TransactionDate; displayDateFormat then renders it in the device locale
     * with a 12-hour clock.
     */
    public SimpleDateFormat isoDateFormat;
    public SimpleDateFormat dateTimeFormat;
    public SimpleDateFormat dateOnlyFormat;
    public SimpleDateFormat displayDateFormat;
    /**
     * 3 selects the alternate call in loadTransactions; 2 and any other value select the
     * other-transactions call.
     */
    public int transactionsType = 2;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyText;
    public TransactionsAdapter adapter;
    public Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has no view, so onViewCreated is not called and nothing
        // loads.
        return (container == null) ? null :
                inflater.inflate(R.layout.recyclerview_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getContext();

        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy  hh:mm a", Locale.getDefault());
        dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        emptyText = (TextView) getView().findViewById(R.id.text_empty);
        // explicitly hide icon for empty text
        emptyText.setVisibility(View.GONE);
        // Clears any compound drawable the layout gives the empty text, so only setEmptyIcon adds
        // one.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key keeps the default of 2.
            transactionsType = bundle.getInt("TransactionsType", 2);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TransactionsAdapter(new RowClickListener() {
            @Override
            public void onRowClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(adapter);

        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Accounts that are not upgraded get this message only; no request is sent.
        if (!UserSession.getInstance(context).isUpgradedAccount()) {
            // Not upgrade account
            SpannableString upgradeAccount = new SpannableString(getString(R.string.upgradeaccount_message));
            upgradeAccount.setSpan(new UnderlineSpan(), 0, upgradeAccount.length(), 0);

            emptyText.setText(upgradeAccount);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setTextColor(getResources().getColor(R.color.viva_color));
        } else {
            // Get date boundaries
            long dateStart = getPeriodStartMillis(true);
            // With the filter THIS_MONTH, start is today's midnight one month back and finish is
            // today's midnight; with no filter both are 0.
            long dateFinish = getPeriodStartMillis(false);

            loadTransactions(dateStart, dateFinish);
        }
    }

    public final void loadTransactions(long dateStartMillis, long dateFinishMillis) {
        // Check connection
        if (!AppUtils.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.checkconnectionerror, Toast.LENGTH_SHORT)
                    .show();
            // Returns before the progress bar is shown, leaving a refresh prompt with its icon.
            emptyText.setText(R.string.msg_click_to_refresh);
            emptyText.setVisibility(View.VISIBLE);
            setEmptyIcon(R.drawable.ic_refresh);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        // Only the calendar day, in the device time zone, is sent; the midnight times built by
        // getPeriodStartMillis go no further.
        String finishDate = dateOnlyFormat.format(dateFinishMillis);
        String startDate = dateOnlyFormat.format(dateStartMillis);
        // Removes a refresh icon left by an earlier offline or error state.
        setEmptyIcon(0);

        Retrofit client = ApiClientFactory.createTimeoutRetrofit(context);
        String sessionId = UserSession.getInstance(context).getSessionId();
        ApiClientFactory.AccountTransactionApi api = client.create(ApiClientFactory.AccountTransactionApi.class);
        Call transactionsCall;
        switch (transactionsType) {
            case 2:
            default:
                transactionsCall = api.getOtherTransactions(
                        sessionId,
                        String.valueOf(UserSession.getAccountId(context)),
                        startDate,
                        finishDate
                );
                break;
            case 3:
                transactionsCall = api.getAlternateTransactions(
                        sessionId,
                        String.valueOf(UserSession.getAccountId(context)),
                        startDate,
                        finishDate
                );
                break;
        }
        // Asynchronous; Retrofit on Android runs these callbacks on the main thread, so they can
        // touch the views directly. Both paths hide the progress bar.
        transactionsCall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                // A network failure or a body that cannot be converted ends here, with no refresh
                // icon.
                progressBar.setVisibility(View.GONE);
                emptyText.setText(R.string.msg_no_trans_available);
                emptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Unchecked cast: the body is read as a list of AccountTransactionOther.
                    ArrayList<AccountTransactionOther> transactions = (ArrayList<AccountTransactionOther>) response.body();
                    // A null body and an empty list both show the no-data message, and the adapter
                    // keeps the items it had.
                    if (transactions != null && transactions.size() > 0) {
                        adapter.setItems(transactions);
                    } else {
                        emptyText.setText(R.string.no_data_found);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-2xx status offers a refresh, with the icon.
                    emptyText.setText(R.string.msg_click_to_refresh);
                    emptyText.setVisibility(View.VISIBLE);
                    setEmptyIcon(R.drawable.ic_refresh);
                }
            }
        });
    }

    /**
     * Returns local midnight of a boundary day for the code in
     * TransactionsTabActivity.selectedDateFilter. With forHeader true it gives the period start,
     * otherwise the finish. It returns 0 when the code is -1 or fromCode gives null.
     */
    public final long getPeriodStartMillis(boolean forHeader) {
        int selectedFilter = TransactionsTabActivity.selectedDateFilter;
        if (selectedFilter != -1) {
            Transaction2.DateFilter dateFilter = Transaction2.DateFilter.fromCode(selectedFilter);
            if (dateFilter != null) {
                // Truncates now to midnight today, so every boundary falls on a day start.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                Integer mappedField = null;

                // The start goes back one unit of the period: a year, a month, seven days, or one
                // day for YESTERDAY. Any other filter starts at today's midnight.
                if (forHeader) {
                    switch (dateFilter) {
                        case THIS_YEAR:
                            mappedField = Calendar.YEAR;
                            break;
                        case THIS_MONTH:
                            mappedField = Calendar.MONTH;
                            break;
                        case THIS_WEEK:
                            mappedField = Calendar.WEEK_OF_YEAR;
                            break;
                        case YESTERDAY:
                            mappedField = Calendar.DAY_OF_YEAR;
                            break;
                        default:
                            break;
                    }
                } else if (dateFilter == Transaction2.DateFilter.YESTERDAY) {
                    mappedField = Calendar.DAY_OF_YEAR;
                }

                if (mappedField != null) {
                    // Calendar.add carries into larger fields, e.g. a month back from a January
                    // date lands in December of the year before.
                    calendar.add(mappedField, -1);
                }
                return calendar.getTimeInMillis();
            }
        }
        return 0;
    }

    // Needs resource id of icon
    private void setEmptyIcon(int iconId) {
        // Draws the icon at the left and tints it with black_low by multiplication; 0 or a
        // negative id removes every compound drawable.
        if (iconId > 0) {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            // Index 0 of getCompoundDrawables is the left drawable just set.
            Drawable drawable = emptyText.getCompoundDrawables()[0];
            if (drawable != null) {
                drawable.setColorFilter(
                        context.getResources().getColor(R.color.black_low),
                        PorterDuff.Mode.MULTIPLY
                );
            }
        } else {
            emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Holds the list given to setItems and binds one AccountTransactionOther per row. Row taps go
     * to the listener passed in, which does nothing here.
     */
    public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.TransactionViewHolder> {
        public RowClickListener clickListener;
        public ArrayList<AccountTransactionOther> items = new ArrayList();

        public TransactionsAdapter(RowClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_others_row_layout, parent, false);

            return new TransactionViewHolder(view, clickListener);
        }

        @Override
        public void onBindViewHolder(TransactionViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bindItem(TransactionViewHolder holder, int position) {
            AccountTransactionOther transaction = items.get(position);

            holder.serviceNameView.setText(transaction.ServiceName);
            holder.paymentStateView.setText(transaction.PaymentState);
            holder.paymentTypeView.setText(transaction.PaymentType);
            holder.transactionNbView.setText(transaction.TransactionNb);


            Date date;
            try {
                // A date that is missing or does not match the ISO pattern shows the current time
                // instead of failing the bind.
                date = isoDateFormat.parse(transaction.TransactionDate);
            } catch (Exception ex) {
                ex.getMessage();
                date = new Date();
            }
            holder.transactionDateView.setText(displayDateFormat.format(date));
            // Transaction price
            try {
                // A numeric total reads as amount then currency, e.g. "12.50" with currency "X"
                // gives "12.5 X". A total that does not parse, null included, falls to the catch
                // and shows the currency first with the raw text, e.g. "X abc".
                holder.totalView.setText(TextUtils.concat(
                        amountFormat.format(Double.parseDouble(transaction.Total)),
                        " ",
                        transaction.Currency
                ));
            } catch (Exception ex) {
                ex.getMessage();
                holder.totalView.setText(TextUtils.concat(
                        transaction.Currency,
                        " ",
                        transaction.Total
                ));
            }


        }

        public void setItems(ArrayList<AccountTransactionOther> items) {
            // Keeps the caller's list itself and redraws every row.
            this.items = items;
            notifyDataSetChanged();
        }

        public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView serviceNameView, paymentStateView, paymentTypeView, transactionNbView,
                    transactionDateView, totalView;
            public RowClickListener clickListener;

            public TransactionViewHolder(View itemView, RowClickListener listener) {
                super(itemView);

                serviceNameView = (TextView) itemView.findViewById(R.id.tv_ServiceName);
                paymentStateView = (TextView) itemView.findViewById(R.id.tv_PaymentState);
                paymentTypeView = (TextView) itemView.findViewById(R.id.tv_PaymentType);
                transactionNbView = (TextView) itemView.findViewById(R.id.tv_TransNb);
                transactionDateView = (TextView) itemView.findViewById(R.id.tv_TransDate);
                totalView = (TextView) itemView.findViewById(R.id.tv_Total);
                itemView.setOnClickListener(this);
                clickListener = listener;
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                // pending, and that value is passed on unchanged.
                clickListener.onRowClick(v, getAdapterPosition());
            }
        }
    }
}
