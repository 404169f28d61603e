/*
 * Shows wallet transaction report entries using the same row layout as the statement list, but
 * without the balance column. onBindViewHolder casts the holder, bindReport takes the
 * WalletTransactionsReport at that position, and the holder's bind fills the service, date, and
 * amount. The currency label comes from the static TransactionsActivity.wallet. setReports
 * replaces the list and rebinds all rows.
 */
package app.welvovex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.welvovex.activities.TransactionsActivity;
import com.quadatro.viva.model.WelvoVexModel;
import com.quadatro.viva.objects.DateTimeParser;

import app.ui.binding.StatementItemBinding;

import java.util.List;

public class WalletTransactionsAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    /**
     * Raw list whose elements must all be WelvoVexModel.WalletTransactionsReport objects, since
     * bindReport casts each one.
     */
    public List transactions;

    public static class WalletTransactionViewHolder extends RecyclerView.ViewHolder {
        public final StatementItemBinding binding;

        public WalletTransactionViewHolder(StatementItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(Activity activity, WelvoVexModel.WalletTransactionsReport item) {
            binding.service.setText(item.getService());

            // Only the date part is shown, as in the statement rows.
            DateTimeParser dateTimeParser = new DateTimeParser(item.getTransDateTime());
            binding.date.setText(dateTimeParser.getDate());

            // No sign or color is applied; the amount is shown as stored, followed by a space and
            // the currency label.
            binding.amount.setText(item.getAmount() + " " + TransactionsActivity.wallet.currencyLabel());
            // The shared StatementItemBinding layout includes a balance view, which is hidden on
            // every bind because these reports have no balance.
            binding.balance.setVisibility(View.GONE);
        }
    }

    public WalletTransactionsAdapter(Activity activity, List transactions) {
        this.activity = activity;
        this.transactions = transactions;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    public void bindReport(WalletTransactionViewHolder holder, int position) {
        WelvoVexModel.WalletTransactionsReport report = (WelvoVexModel.WalletTransactionsReport) transactions.get(position);
        holder.bind(activity, report);
    }

    @Override
    public WalletTransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        StatementItemBinding binding = StatementItemBinding.inflate(inflater, parent, false);
        return new WalletTransactionViewHolder(binding);
    }

    public void setReports(List reports) {
        this.transactions = reports;
        // Replaces the list by reference and rebinds every visible row.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReport((WalletTransactionViewHolder) holder, position);
    }
}
