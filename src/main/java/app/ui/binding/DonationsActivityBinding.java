/*
 * Binds the five required children of the live_account_donations_activity layout: an info
 * container, a list, a toolbar and two text views. Either inflate overload passes the built tree
 * to bind, which resolves the children in order and throws naming the first missing one. Unlike
 * BillActivityBinding, it expects no operation button, no add-wallet container and no history or
 * operation texts.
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
import com.quadatro.viva.R;

public final class DonationsActivityBinding {
    public final ConstraintLayout rootView;
    public final ConstraintLayout layoutInfo;
    public final RecyclerView recyclerView;
    public final MaterialToolbar toolbar;
    public final TextView walletBalanceText;
    public final TextView walletNameText;

    /**
     * Stores arguments unchecked; bind supplies them only after all five are found.
     */
    public DonationsActivityBinding(ConstraintLayout rootView, ConstraintLayout layoutInfo,
            RecyclerView recyclerView, MaterialToolbar toolbar, TextView walletBalanceText, TextView walletNameText) {
        this.rootView = rootView;
        this.layoutInfo = layoutInfo;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.walletBalanceText = walletBalanceText;
        this.walletNameText = walletNameText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * attachToRoot false lets parent supply layout params only. Attaching happens through addView,
     * which needs a non-null parent when attachToParent is true.
     */
    public static DonationsActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.live_account_donations_activity, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * With a null parent, the root's layout_ attributes are not applied and the view stays
     * detached.
     */
    public static DonationsActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Resolves lyInfo, recyclerView, toolbar, txtWalletBalance and txtWalletName in that order. id
     * always holds the lookup in progress, and the root must be a ConstraintLayout for the cast.
     */
    public static DonationsActivityBinding bind(View rootView) {
        int id = R.id.lyInfo;
        ConstraintLayout layoutInfo = ViewBindings.findChildViewById(rootView, id);
        if (layoutInfo != null) {
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView != null) {
                id = R.id.toolbar;
                MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                if (toolbar != null) {
                    id = R.id.txtWalletBalance;
                    TextView walletBalanceText = ViewBindings.findChildViewById(rootView, id);
                    if (walletBalanceText != null) {
                        id = R.id.txtWalletName;
                        TextView walletNameText = ViewBindings.findChildViewById(rootView, id);
                        if (walletNameText != null) {
                            return new DonationsActivityBinding((ConstraintLayout) rootView, layoutInfo,
                                    recyclerView, toolbar, walletBalanceText, walletNameText);
                        }
                    }
                }
            }
        }
        // For example, if lyInfo itself is missing, id is still R.id.lyInfo, the message names it,
        // and none of the other four lookups run.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
