/*
 * Binds the nine required children of the live_account_coupon_activity layout, using the same
 * field names, types, ids and lookup order as BillActivityBinding; only the inflated layout
 * differs. The two classes share no common type, so code that handles both has to be written once
 * per class. inflate hands the root to bind, which returns a full instance or throws naming the
 * first missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;

public final class CouponActivityBinding {
    public final ConstraintLayout rootView;
    public final CircularRevealCardView operationButton;
    /**
     * Filled from R.id.lyAddWalet. Ids are resolved under this binding's own root, so reusing them
     * across layouts causes no clash.
     */
    public final ConstraintLayout layoutAddWallet;
    public final ConstraintLayout layoutInfo;
    public final RecyclerView recyclerView;
    public final MaterialToolbar toolbar;
    public final MaterialTextView historyText;
    public final MaterialTextView operationText;
    public final TextView walletBalanceText;
    public final TextView walletNameText;

    /**
     * Stores arguments unchecked; bind is the path that guarantees every one is non-null.
     */
    public CouponActivityBinding(ConstraintLayout rootView, CircularRevealCardView operationButton,
            ConstraintLayout layoutAddWallet, ConstraintLayout layoutInfo, RecyclerView recyclerView,
            MaterialToolbar toolbar, MaterialTextView historyText, MaterialTextView operationText,
            TextView walletBalanceText, TextView walletNameText) {
        this.rootView = rootView;
        this.operationButton = operationButton;
        this.layoutAddWallet = layoutAddWallet;
        this.layoutInfo = layoutInfo;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.historyText = historyText;
        this.operationText = operationText;
        this.walletBalanceText = walletBalanceText;
        this.walletNameText = walletNameText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without attaching, so parent only supplies layout params. A true attachToParent
     * with a null parent makes addView throw.
     */
    public static CouponActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.live_account_coupon_activity, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * With a null parent, the root's layout_ attributes go unused and the view is returned
     * detached.
     */
    public static CouponActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Checks the same nine ids as BillActivityBinding, in the same order. id tracks the current
     * lookup for the error message, and the root must be a ConstraintLayout.
     */
    public static CouponActivityBinding bind(View rootView) {
        int id = R.id.btnOperation;
        CircularRevealCardView operationButton = ViewBindings.findChildViewById(rootView, id);
        if (operationButton != null) {
            id = R.id.lyAddWalet;
            ConstraintLayout layoutAddWallet = ViewBindings.findChildViewById(rootView, id);
            if (layoutAddWallet != null) {
                id = R.id.lyInfo;
                ConstraintLayout layoutInfo = ViewBindings.findChildViewById(rootView, id);
                if (layoutInfo != null) {
                    id = R.id.recyclerView;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                    if (recyclerView != null) {
                        id = R.id.toolbar;
                        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                        if (toolbar != null) {
                            id = R.id.txtHistory;
                            MaterialTextView historyText = ViewBindings.findChildViewById(rootView, id);
                            if (historyText != null) {
                                id = R.id.txtOperation;
                                MaterialTextView operationText = ViewBindings.findChildViewById(rootView, id);
                                if (operationText != null) {
                                    id = R.id.txtWalletBalance;
                                    TextView walletBalanceText = ViewBindings.findChildViewById(rootView, id);
                                    if (walletBalanceText != null) {
                                        id = R.id.txtWalletName;
                                        TextView walletNameText = ViewBindings.findChildViewById(rootView, id);
                                        if (walletNameText != null) {
                                            return new CouponActivityBinding((ConstraintLayout) rootView,
                                                    operationButton, layoutAddWallet, layoutInfo, recyclerView,
                                                    toolbar, historyText, operationText, walletBalanceText,
                                                    walletNameText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if every view but txtWalletName resolves, id is R.id.txtWalletName when the
        // nesting unwinds, and the message ends with that resource's full name.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
