/*
 * Shows wallet statement entries as rows with the service, date, a signed and colored amount, and
 * the running balance. onBindViewHolder casts the holder, bindStatement picks the WalletStatement
 * at that position, and the holder's bind fills the row using the activity for color resources and
 * the static StatementActivity.wallet for the currency label. setStatements replaces the list and
 * rebinds every row, and WalletStatementDecoration spaces the rows.
 */
package app.welvovex.adapters;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.welvovex.activities.StatementActivity;
import com.quadatro.viva.model.WelvoVexModel;
import com.quadatro.viva.objects.DateTimeParser;

import app.ui.binding.StatementItemBinding;

import java.util.List;

public class WalletStatementAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    /**
     * Raw list; every element must be a WelvoVexModel.WalletStatement, since bindStatement casts
     * each one.
     */
    public List items;

    public static class WalletStatementDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public WalletStatementDecoration(int heightDp) {
            spacing = AppUtils.dpToPxDensity(heightDp);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
            // Only item 0 gets top spacing and every item gets bottom spacing, so rows sit one
            // spacing apart with padded list edges.
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        }
    }

    public static class WalletStatementViewHolder extends RecyclerView.ViewHolder {
        public final StatementItemBinding binding;

        public WalletStatementViewHolder(StatementItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(Activity activity, WelvoVexModel.WalletStatement item) {
            binding.service.setText(item.getService());

            // Only the date part from DateTimeParser is shown; any time part is not displayed.
            DateTimeParser dateTimeParser = new DateTimeParser(item.getTransDateTime());
            binding.date.setText(dateTimeParser.getDate());

            // The currency label is read from the static wallet on each bind, so rows bound after
            // the wallet changes show the new label.
            String amount = item.getAmount() + " " + StatementActivity.wallet.currencyLabel();
            TextView amountView = binding.amount;
            // isInOut selects both the sign and the color: true gives "+" and green, false gives
            // "-" and red. For example, an amount of 25 with true shows "+25 " followed by the
            // label.
            amountView.setText(item.isInOut() ? "+" + amount : "-" + amount);
            binding.amount.setTextColor(activity.getResources().getColor(item.isInOut() ? R.color.transfer_money_solution_green : R.color.transfer_money_solution_red));
            binding.balance.setText(item.getBalance() + " " + StatementActivity.wallet.currencyLabel());
        }
    }

    public WalletStatementAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindStatement(WalletStatementViewHolder holder, int position) {

        WelvoVexModel.WalletStatement item = (WelvoVexModel.WalletStatement) items.get(position);

        holder.bind(activity, item);
    }

    @Override
    public WalletStatementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        StatementItemBinding binding = StatementItemBinding.inflate(inflater, parent, false);
        return new WalletStatementViewHolder(binding);
    }

    public void setStatements(List statements) {
        this.items = statements;
        // The new list is stored by reference and every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStatement((WalletStatementViewHolder) holder, position);
    }
}
