/*
 * Shows the coupon transactions of one wallet and service in a list loaded from a web API.
 * onCreate reads the ids from the intent and calls loadTransactions, which runs CouponFetchTask on
 * a new thread. That task makes a blocking request and posts either CouponResultPoster or
 * CouponErrorPoster back to the UI thread. The result poster fills TransactionAdapter, or on an
 * empty result opens a dialog whose OK button leaves the screen. The loading flag is set before
 * the first fetch, so a 401 reply can trigger one token refresh and one repeat of the same task.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.media.SpacingItemDecoration2;
import app.image.ImageLoaderHolder;
import retrofit2.Retrofit;
import retrofit2.Response;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.VCoupon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VCouponTransactionListActivity extends BaseActivity {
    public Context context;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public TransactionAdapter adapter;
    public long walletId;
    public long serviceId;
    public String serviceName;
    public String serviceUrl;
    public SimpleDateFormat dateParser; // parser format
    public SimpleDateFormat dateFormatter; // formatter
    /**
     * True only until the first 401 reply has been handled; CouponResultPoster clears it so that a
     * second 401 is not retried.
     */
    public boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.vcoupon);
        context = this;

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyText = (TextView) findViewById(R.id.text_empty);

        // Missing extras become -1, and that value is still sent to the API as the text "-1".
        walletId = getIntent().getLongExtra("WalletID", -1);
        serviceId = getIntent().getLongExtra("ServiceID", -1);
        serviceName = getIntent().getStringExtra("ServiceName");
        serviceUrl = getIntent().getStringExtra("ServiceUrl");
        // set activity title
        if (!TextUtils.isEmpty(serviceName)) {
            getSupportActionBar().setTitle(serviceName);
        }
        // Turns the server's text, with a literal T between date and time, into a Date. Both
        // formats use Locale.US so month names and AM/PM stay in English, and both use the device
        // time zone.
        dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The output uses a 12-hour clock, so a time of 14:05 shows as 02:05 PM, with two spaces
        // before the hour and one trailing space.
        dateFormatter = new SimpleDateFormat("dd MMM yyyy  hh:mm aa ", Locale.US);

        adapter = new TransactionAdapter(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration2(this, AppUtils.dpToPx(this, 10), AppUtils.dpToPx(this, 10)));
        recyclerView.setAdapter(adapter);

        // Arms the single 401 retry before the first request starts.
        loading = true;
        loadTransactions(walletId, serviceId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Always reports the item as handled, whatever super returned; only Home has an action.
        return true;
    }

    /**
     * Holds the rows as a raw list; bindTransaction casts each entry to
     * VCoupon.VCouponTransaction, so setItems must only receive that type.
     */
    public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
        public Context context;
        public LayoutInflater inflater;
        public List items = new ArrayList();

        public TransactionAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void bindTransaction(TransactionViewHolder vh, int position) {
            VCoupon.VCouponTransaction transaction = (VCoupon.VCouponTransaction) items.get(position);

            vh.accountNameView.setText(transaction.AccountName);
            vh.transactionView.setText(String.valueOf(transaction.Number));

            Date date = null;
            // Any failure to parse DateTime makes the row show the current time instead of failing
            // the bind.
            try {
                date = dateParser.parse(transaction.DateTime);
            } catch (Exception ex) {
                date = new Date();
            }
            vh.dateView.setText(dateFormatter.format(date));

            // set the profile picture
            ImageLoaderHolder.getInstance().load(transaction.ProfilePicUrl)
                    .placeholder(R.drawable.rounded_avatar_contact)
                    .error(R.drawable.rounded_avatar_contact)
                    .into(vh.avatarView);
        }

        @Override
        public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches row views itself.
            View view = inflater.inflate(R.layout.vcoupontransaction_row, parent, false);
            return new TransactionViewHolder(view);
        }

        /**
         * Replaces the old rows with a copy of the given ones, then redraws every row; an empty
         * list clears the screen.
         */
        public void setItems(List items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(TransactionViewHolder holder, int position) {
            bindTransaction(holder, position);
        }

        /**
         * Looks up the row's views once per inflated row, so rebinding reuses them.
         */
        public class TransactionViewHolder extends RecyclerView.ViewHolder {
            public TextView accountNameView;
            public TextView transactionView;
            public TextView dateView;
            public ImageView avatarView;

            public TransactionViewHolder(View itemView) {
                super(itemView);
                accountNameView = (TextView) itemView.findViewById(R.id.tv_account);
                transactionView = (TextView) itemView.findViewById(R.id.tv_transaction);
                dateView = (TextView) itemView.findViewById(R.id.tv_data);
                avatarView = (ImageView) itemView.findViewById(R.id.img_service);
            }
        }

    }


    /**
     * Runs on the UI thread with the finished HTTP response and chooses between showing rows,
     * retrying after a 401, and showing the no-coupons dialog.
     */
    private static class CouponResultPoster implements Runnable {
        private final CouponFetchTask fetchTask;
        private final Response response;

        CouponResultPoster(CouponFetchTask fetchTask, Response response) {
            this.fetchTask = fetchTask;
            this.response = response;
        }

        @Override
        public void run() {
            // Hidden first; the 401 branch shows it again while the retry runs.
            fetchTask.activity.progressBar.setVisibility(View.GONE);

            ArrayList transactions = null;

            // isSuccessful covers 2xx codes; the body is cast to ArrayList, so the API must return
            // a list body.
            if (response.isSuccessful()) {
                transactions = (ArrayList) response.body();
            } else if (response.code() == 401 && fetchTask.activity.loading) {
                fetchTask.activity.loading = false;
                fetchTask.activity.progressBar.setVisibility(View.VISIBLE);
                // The token is renewed over the socket, so off the UI thread, before the retry.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        VivaAppManager.getInstance(fetchTask.activity.getApplicationContext()).refreshToken(true);
                        // Runs the same task on this background thread. The task reads the token
                        // from AppPreferences again, so it uses whatever token is stored after the
                        // refresh.
                        fetchTask.run();
                    }
                }).start();
                // Returns so that neither the list nor the dialog appears until the retried
                // request answers.
                return;
            }

            // A null body, an empty list and any non-2xx reply other than the first 401 all lead
            // to the dialog.
            if (transactions != null && transactions.size() > 0) {
                fetchTask.activity.adapter.setItems(transactions);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(fetchTask.activity.context);
                builder.setTitle(R.string.vcoupon);
                builder.setMessage(R.string.novcouponfound);
                builder.setPositiveButton(R.string.ok, new DismissListener(this));
                builder.show();
            }
        }
    }


    /**
     * Reports a request that threw, such as a network or timeout failure, as a long toast of the
     * exception message.
     */
    private static class CouponErrorPoster implements Runnable {
        private final CouponFetchTask fetchTask;
        private final Exception error;

        CouponErrorPoster(CouponFetchTask fetchTask, Exception error) {
            this.fetchTask = fetchTask;
            this.error = error;
        }

        @Override
        public void run() {
            fetchTask.activity.progressBar.setVisibility(View.GONE);
            Toast.makeText(fetchTask.activity.context, error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Performs the blocking request, so it must run off the UI thread because execute() waits for
     * the reply. It keeps the activity so the posters can reach its views, adapter and flag.
     */
    private static class CouponFetchTask implements Runnable {
        private final VCouponTransactionListActivity activity;
        private final long walletId;
        private final long serviceId;

        CouponFetchTask(VCouponTransactionListActivity activity, long walletId, long serviceId) {
            this.activity = activity;
            this.walletId = walletId;
            this.serviceId = serviceId;
        }

        @Override
        public void run() {
            try {
                // A fresh client is built on every run, including the retry.
                Retrofit apiClient = ApiClientFactory.createTimeoutRetrofit(activity.context);
                String token = AppPreferences.getInstance(activity.getApplicationContext()).getToken();
                ApiClientFactory.VCouponTransactionApi api = apiClient.create(ApiClientFactory.VCouponTransactionApi.class);
                // The ids are sent as decimal strings.
                Response response = api.getTransactions(token, String.valueOf(walletId), String.valueOf(serviceId)).execute();
                // Either outcome is handed to the UI thread, since the views and the adapter must
                // only be touched there.
                activity.runOnUiThread(new CouponResultPoster(this, response));
            } catch (Exception ex) {
                // Any exception, including one from building the client or reading the token, goes
                // to the toast path with no retry.
                activity.runOnUiThread(new CouponErrorPoster(this, ex));
            }
        }
    }


    /**
     * Handles OK in the no-coupons dialog by leaving the screen through the activity's back
     * handling.
     */
    private static class DismissListener implements DialogInterface.OnClickListener {
        private final CouponResultPoster poster;

        DismissListener(CouponResultPoster poster) {
            this.poster = poster;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            poster.fetchTask.activity.onBackPressed();
        }
    }


    public void loadTransactions(long walletId, long serviceId) {
        // Shows the bar before the thread starts; the posters hide it when the request ends.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new CouponFetchTask(this, walletId, serviceId)).start();
    }
}
