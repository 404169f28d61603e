/*
 * Lists transfer transactions for the current account, fetched from a remote API for a date range
 * and shown in a RecyclerView. onViewCreated builds the date formats and views. It then either
 * shows an underlined upgrade message when the session is not upgraded, or computes both bounds
 * with getPeriodStart and calls loadTransactions. loadTransactions checks connectivity and sends
 * the account id, user id and yyyy-MM-dd dates through a Retrofit call; on success it hands the
 * reversed result list to TransferAdapter. The empty text also serves as the status line for the
 * offline, error and no-data cases, with setEmptyIcon adding or clearing its refresh icon.
 */
package app.catalog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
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
import com.quadatro.viva.model.AccountTransactionTransfer;
import com.quadatro.viva.objects.Transaction2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class TransferListFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public TransferAdapter adapter;
    public ProgressBar progressBar;
    public TextView emptyText;
    /**
     * The date formats are null until onViewCreated creates them; bindTransfer uses isoDateFormat
     * and displayDateFormat, and loadTransactions uses dateFormat.
     */
    public SimpleDateFormat isoDateFormat;
    public SimpleDateFormat dateTimeFormat;
    public SimpleDateFormat displayDateFormat;
    public SimpleDateFormat dateFormat;
    public NumberFormat amountFormat = new DecimalFormat("#.##");
    public Context context;

    /**
     * Starts with an empty list, which setItems replaces whole.
     */
    public class TransferAdapter extends RecyclerView.Adapter {
        public ArrayList items = new ArrayList();
        public RowClickListener listener;

        public TransferAdapter(RowClickListener listener) {
            this.listener = listener;
        }

        public int getItemCount() {
            return this.items.size();
        }

        /**
         * TransactionDate is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss in the device zone; a
         * value that fails to parse shows the current time. The display uses a 12-hour clock with
         * an AM/PM marker in the default locale.
         */
        public void bindTransfer(TransferViewHolder holder, int position) {
            AccountTransactionTransfer item = (AccountTransactionTransfer) items.get(position);
            holder.serviceName.setText(item.Type);

            holder.recipient.setText(item.Recipient);
            holder.sender.setText(item.Sender);
            holder.transactionNumber.setText(item.TransactionNb);

            Date date;
            try {
                date = isoDateFormat.parse(item.TransactionDate);
            } catch (Exception e) {
                String message = e.getMessage();
                date = new Date();
            }
            holder.date.setText(displayDateFormat.format(date));
            // Amount is shown as the raw string from the response, with no formatting.
            holder.amount.setText(item.Amount);
        }

        public TransferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_transfer_row_layout, parent, false);
            // Each holder gets the adapter's listener, so row clicks reach the one listener given
            // to the adapter.
            return new TransferViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTransfer((TransferViewHolder) holder, position);
        }

        /**
         * Replaces the list reference and redraws every row, not only the changed ones.
         */
        public void setItems(ArrayList items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public class TransferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView amount;
            public TextView date;
            public TextView recipient;
            public TextView sender;
            public TextView serviceName;
            public RowClickListener listener;
            public TextView transactionNumber;

            public TransferViewHolder(View v, RowClickListener listener) {
                super(v);
                this.serviceName = (TextView) v.findViewById(R.id.tv_ServiceName);
                this.sender = (TextView) v.findViewById(R.id.tv_Sender);
                this.recipient = (TextView) v.findViewById(R.id.tv_Recipient);
                this.transactionNumber = (TextView) v.findViewById(R.id.tv_TransNb);
                this.date = (TextView) v.findViewById(R.id.tv_TransDate);
                this.amount = (TextView) v.findViewById(R.id.tv_Total);
                v.setOnClickListener(this);
                this.listener = listener;
            }

            public void onClick(View v) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                // pending, and that value is passed on as is.
                this.listener.onRowClick(v, getAdapterPosition());
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment supplies no view.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.recyclerview_layout, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context is cached here because loadTransactions and its async callbacks use it after
        // this method returns.
        this.context = getContext();
        this.isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        this.dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        this.displayDateFormat = new SimpleDateFormat("dd/MM/yyyy  hh:mm a", Locale.getDefault());
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // getView() returns the layout created in onCreateView, which holds these three views.
        this.recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        this.progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        this.emptyText = (TextView) getView().findViewById(R.id.text_empty);
        // Each view starts with the status text hidden and with no icon.
        this.emptyText.setVisibility(View.GONE);
        this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new TransferAdapter(new RowClickListener() {
            public void onRowClick(View row, int position) {
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        this.emptyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        // A session that is not upgraded shows the message and returns, so no request is sent.
        if (!UserSession.getInstance(this.context).isUpgraded()) {
            SpannableString content = new SpannableString(getString(R.string.upgradeaccount_message));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            this.emptyText.setText(content);
            this.emptyText.setVisibility(View.VISIBLE);
            TextView textView = this.emptyText;
            textView.setTextColor(getResources().getColor(R.color.viva_color));
            return;
        }
        // Example with THIS_MONTH: the start is one month before today's midnight and the end is
        // today's midnight; with YESTERDAY both bounds are yesterday's midnight.
        loadTransactions(getPeriodStart(true), getPeriodStart(false));
    }

    // Midnight today, moved back by one unit of the selected period
    private long getPeriodStart(boolean startOrEnd) {
        // startOrEnd true gives the lower bound and false the upper one. selectedDateFilter is a
        // static of TransactionsTabActivity, read at call time. A code of -1, or one fromCode does
        // not know, gives 0 (the epoch) for both bounds.
        if (TransactionsTabActivity.selectedDateFilter == -1) {
            return 0;
        }
        Transaction2.DateFilter filter = Transaction2.DateFilter.fromCode(TransactionsTabActivity.selectedDateFilter);
        if (filter == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        // Every bound starts as local midnight today.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Integer posiblePeriod = null;
        // For THIS_MONTH on the 15th, the start is the 15th of the previous month. Filters not
        // listed stay at today's midnight.
        if (startOrEnd) {
            switch (filter) {
                case YESTERDAY:
                    posiblePeriod = Calendar.DAY_OF_YEAR;
                    break;
                case THIS_WEEK:
                    posiblePeriod = Calendar.WEEK_OF_YEAR;
                    break;
                case THIS_MONTH:
                    posiblePeriod = Calendar.MONTH;
                    break;
                case THIS_YEAR:
                    posiblePeriod = Calendar.YEAR;
                    break;
            }
        } else if (filter == Transaction2.DateFilter.YESTERDAY) {
            posiblePeriod = Calendar.DAY_OF_YEAR;
        }
        if (posiblePeriod != null) {
            // Calendar is lenient, so an underflow rolls over; for example, THIS_MONTH in January
            // sets MONTH to -1, which becomes December of the previous year.
            cal.set(posiblePeriod.intValue(), cal.get(posiblePeriod.intValue()) - 1);
        }
        return cal.getTimeInMillis();
    }

    private void loadTransactions(long startDate, long endDate) {
        // When offline or roaming, a toast and a tap-to-refresh message with the refresh icon are
        // shown, and no request is sent.
        if (!AppUtils.isOnlineNotRoaming(this.context)) {
            Toast.makeText(this.context, R.string.checkconnectionerror, Toast.LENGTH_SHORT).show();
            this.emptyText.setText(R.string.msg_click_to_refresh);
            this.emptyText.setVisibility(View.VISIBLE);
            setEmptyIcon(R.drawable.ic_refresh);
            return;
        }
        this.progressBar.setVisibility(View.VISIBLE);
        this.emptyText.setVisibility(View.GONE);
        // Only the date part reaches the API, so the time of day in each bound is dropped; a bound
        // of 0 becomes the date of the epoch in the device's zone.
        String toDate = this.dateFormat.format(Long.valueOf(endDate));
        String fromDate = this.dateFormat.format(Long.valueOf(startDate));
        // The icon is cleared while a request is in flight.
        setEmptyIcon(0);
        // A new Retrofit service is created for every load.
        ApiClientFactory.AccountTransactionApi ws = ApiClientFactory
                .createTimeoutRetrofit(this.context)
                .create(ApiClientFactory.AccountTransactionApi.class);
        String accountId = UserSession.getInstance(this.context).getAccountId();
        ws.getTransactions(accountId,
                String.valueOf(UserSession.getUserId(this.context)),
                fromDate,
                toDate
        ).enqueue(new Callback<ArrayList<AccountTransactionTransfer>>() {
            @Override
            public void onFailure(Call<ArrayList<AccountTransactionTransfer>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                emptyText.setText(R.string.msg_no_trans_available);
                emptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<ArrayList<AccountTransactionTransfer>> call, Response<ArrayList<AccountTransactionTransfer>> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    ArrayList<AccountTransactionTransfer> result = response.body();
                    // A success with a null or empty body shows the no-data message and leaves the
                    // adapter's current list unchanged.
                    if (result == null || result.size() <= 0) {
                        emptyText.setText(R.string.no_data_found);
                        emptyText.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Reverses the server's order in place before the list is handed to the
                    // adapter.
                    Collections.reverse(result);
                    adapter.setItems(result);
                    return;
                }
                // A response outside the success range shows the tap-to-refresh message with the
                // refresh icon.
                emptyText.setText(R.string.msg_click_to_refresh);
                emptyText.setVisibility(View.VISIBLE);
                setEmptyIcon(R.drawable.ic_refresh);
            }
        });
    }

    /**
     * A positive resource id sets the icon on the left and tints it with MULTIPLY; 0 or any
     * negative value clears all four compound drawables.
     */
    private void setEmptyIcon(int icon) {
        if (icon > 0) {
            this.emptyText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            // Index 0 of getCompoundDrawables is the left drawable, the one set on the line above.
            Drawable imgEntry = this.emptyText.getCompoundDrawables()[0];
            if (imgEntry != null) {
                imgEntry.setColorFilter(this.context.getResources().getColor(R.color.black_low), PorterDuff.Mode.MULTIPLY);
                return;
            }
            return;
        }
        this.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
