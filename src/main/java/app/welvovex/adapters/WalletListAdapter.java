/*
 * Lists wallets (TopUpState) as cards and fills in each wallet's balance and loyalty points from
 * the server. Binding colours the card by currency and shows cached values, then may start an
 * asynchronous account-balance request. The reply is written into the shared wallets list and
 * pushed to the row only if that row still shows the same position. In share mode items fill the
 * RecyclerView, the share button reports the wallet id and taps open nothing. Outside share mode a
 * tap opens WalletDetailsActivity once balance and points are known.
 */
package app.welvovex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.welvovex.activities.WalletDetailsActivity;
import com.quadatro.viva.model.WelvoVexModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import app.wallet.model.TopUpState;

public class WalletListAdapter extends RecyclerView.Adapter {
    public final List                wallets;
    public final Activity            activity;
    /**
     * Both formats use the default locale's separators and round half-even: 1234.5 shows as
     * 1,234.5 and 1234.567 as 1,234.57, while wholeFormat turns 1234.6 into 1,235.
     */
    public final NumberFormat        balanceFormat = new DecimalFormat("#,###.##");
    public final NumberFormat        wholeFormat   = new DecimalFormat("#,###");
    /**
     * Unboxed in several places, so it must be non-null.
     */
    public final Boolean             shareMode;
    
    public final ShareClickListener  shareListener;
    
    public WalletListAdapter(Activity activity, List wallets, Boolean shareMode, ShareClickListener shareListener) {
        this.activity = activity;
        this.wallets = wallets;
        this.shareMode = shareMode;
        this.shareListener = shareListener;
    }
    
    @Override
    public int getItemCount() {
        return wallets.size();
    }
    
    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View           view     = inflater.inflate(R.layout.live_account_wallet_item, parent, false);
        
        // In share mode each item is sized to fill the parent in both directions, so one wallet
        // occupies the whole visible area.
        if (shareMode) {
            view.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        }
        
        return new WalletViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWallet((WalletViewHolder) holder, position);
    }
    
    /**
     * Entries must be TopUpState. The share button's listener is cleared outside share mode
     * because holders are reused, and the item click listener is set only outside share mode.
     */
    public void bindWallet(WalletViewHolder holder, int position) {
        final TopUpState wallet = (TopUpState) wallets.get(position);
        
        fillWallet(holder, position, wallet);
        
        if (shareMode) {
            holder.shareButton.setOnClickListener(v -> onShareClick(wallet, v));
        } else {
            holder.shareButton.setOnClickListener(null);
        }
        
        if (!shareMode) {
            holder.itemView.setOnClickListener(v -> onWalletClick(wallet, v));
        }
    }
    
    
    /**
     * The card is green when the currency contains usd in any case (USD, usd) and blue otherwise,
     * including a null currency. Outside share mode every bind fetches fresh numbers. In share
     * mode a wallet whose balance and points are both already set is shown from those values
     * without a request.
     */
    public final void fillWallet(WalletViewHolder holder, int position, TopUpState wallet) {
        
        if (wallet.currency != null && wallet.currency.toLowerCase().contains("usd")) {
            holder.cardView.setCardBackgroundColor(0xFF37C58B);
        } else {
            holder.cardView.setCardBackgroundColor(0xFF379BF3);
        }
        
        holder.nameView.setText(wallet.name == null ? "" : wallet.name);
        holder.currencyView.setText(wallet.currencyLabel());
        // A null currency shows as an empty prefix before the balance.
        holder.balanceView.setText(wallet.balance == null ? "" : String.format("%s %s", wallet.currencyLabel(), balanceFormat.format(wallet.balance)));
        holder.pointsView.setText(wallet.points == null ? "" : wholeFormat.format(wallet.points));
        
        if (!shareMode || wallet.balance == null || wallet.points == null) {
            loadBalance(holder, wallet, position);
        }
    }
    
    
    /**
     * Builds a Retrofit client for the wallet's merchant and queues the balance call for the
     * wallet id. The position and holder are captured so the result can be matched to the row
     * later.
     */
    public final void loadBalance(WalletViewHolder holder, TopUpState wallet, int position) {
        final ApiClient.WelvoVexApi api     = ApiClient.createMerchantRetrofit(wallet.merchantId)
                                                .create(ApiClient.WelvoVexApi.class);
        final Call        request = api.getAccountBalance(wallet.id);
        request.enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // Only a timeout is turned into zeros; any other failure leaves the
                        // balance and points as they were, so a wallet that never loaded stays
                        // unclickable.
                        if (t instanceof SocketTimeoutException) {
                            applyBalance(0, 0);
                        }
                    }
                    
                    @Override
                    public void onResponse(Call call, Response response) {
                        WelvoVexModel.AccountBalanceResponse responseBody = (WelvoVexModel.AccountBalanceResponse) response.body();
                        
                        // Retrofit gives a null body for non-2xx responses, so such a reply shows
                        // as a balance and points of 0.
                        double balance = 0;
                        double points  = 0;
                        
                        if (responseBody != null) {
                            balance = responseBody.availableBalance;
                            
                            // Only loyalty wallets (hasLoyalty "T", which the wallets table
                            // keeps) have points, taken from the first accountBalance entry.
                            // Others keep 0. accountBalance must be non-null.
                            if ("T".equals(wallet.hasLoyalty) && !responseBody.accountBalance.isEmpty()) {
                                points = responseBody.accountBalance.get(0).balance;
                            }
                        }
                        
                        applyBalance(balance, points);
                    }
                    
                    // Stores the result in the list entry at the captured position, so later binds
                    // show it and onWalletClick can proceed. amount takes the points truncated
                    // toward zero, so 7.9 points give 7.
                    public final void applyBalance(double balance, double points) {
                        ((TopUpState) getWallets(WalletListAdapter.this).get(position)).balance = balance;
                        ((TopUpState) getWallets(WalletListAdapter.this).get(position)).points = points;
                        ((TopUpState) getWallets(WalletListAdapter.this).get(position)).amount = (long) points;
                        
                        AppUtils.runOnUiThread(getActivity(WalletListAdapter.this), () -> {
                            // The holder may have been recycled for another row while the request
                            // ran. Its views are updated only if it still sits at the requested
                            // position; otherwise the next bind shows the stored values.
                            if (holder.getAdapterPosition() == position) {
                                updateBalanceViews(holder, wallet, balance, points);
                            }
                        });
                    }
                    
                    public final void updateBalanceViews(WalletViewHolder holder, TopUpState wallet, double balance, double points) {
                        holder.balanceView.setText(String.format("%s %s", wallet.currencyLabel(), getBalanceFormat(WalletListAdapter.this).format(balance)));
                        holder.pointsView.setText(getWholeFormat(WalletListAdapter.this).format(points));
                    }
                });
    }
    
    /**
     * Opens the details screen with the full list and the tapped wallet's index. The list must be
     * an ArrayList of TopUpState for the cast to work, and indexOf returns the first equal entry.
     */
    public final void onWalletClick(TopUpState wallet, View view) {
        
        if (wallet.balance == null || wallet.points == null) { // not loaded yet
            return;
        }
        
        Intent intent = new Intent(activity, WalletDetailsActivity.class);
        intent.putParcelableArrayListExtra("wallets", (ArrayList<TopUpState>) wallets);
        intent.putExtra("currentWalletIndex", wallets.indexOf(wallet));
        activity.startActivity(intent);
    }
    
    
    public final void onShareClick(TopUpState wallet, View v) {
        if (shareListener != null) {
            shareListener.onShare(wallet.id);
        }
    }
    
    /**
     * Static accessors that the anonymous Callback in loadBalance uses to reach the adapter's
     * list, activity and formats.
     */
    public static List getWallets(WalletListAdapter adapter) {
        return adapter.wallets;
    }
    
    public static Activity getActivity(WalletListAdapter adapter) {
        return adapter.activity;
    }
    
    public static NumberFormat getBalanceFormat(WalletListAdapter adapter) {
        return adapter.balanceFormat;
    }
    
    public static NumberFormat getWholeFormat(WalletListAdapter adapter) {
        return adapter.wholeFormat;
    }
    
    public class WalletViewHolder extends RecyclerView.ViewHolder {
        
        public TextView          currencyView;
        public TextView          nameView;
        public TextView          balanceView;
        public TextView          pointsView;
        public LinearLayout      shareButton;
        public MaterialCardView  cardView;
        
        public WalletViewHolder(View view) {
            super(view);
            
            nameView = view.findViewById(R.id.txtName);
            currencyView = view.findViewById(R.id.txtCurrency);
            balanceView = view.findViewById(R.id.txtBalance);
            pointsView = view.findViewById(R.id.txtPoints);
            cardView = view.findViewById(R.id.walletCard);
            shareButton = view.findViewById(R.id.share);
        }
    }
    
    public static class TopSpacingDecoration extends RecyclerView.ItemDecoration {
        
        public final int spacing;
        
        
        public TopSpacingDecoration(int spacing) {
            this.spacing = AppUtils.dpToPxDensity(spacing);
        }
        
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            
            if (position > 0) {
                outRect.top = spacing;
            }
        }
    }
    
    /**
     * Receives the id of the wallet whose share button was tapped; it is called only in share
     * mode.
     */
    public interface ShareClickListener {
        
        void onShare(long walletId);
    }
}
