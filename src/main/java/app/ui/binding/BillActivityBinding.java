/*
 * Collects typed references to the nine required children of the live_account_bill_activity
 * layout. Either inflate overload builds the tree and passes its root to bind. bind checks each id
 * in turn and either returns a fully populated instance or throws, naming the first absent view.
 * Fields are final and set once, so the instance stays bound to that tree.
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

public final class BillActivityBinding {
    public final ConstraintLayout rootView;
    public final CircularRevealCardView operationButton;
    /**
     * Filled from R.id.lyAddWalet, the same id AccountBinding reads. Each bind searches only under
     * its own rootView, so shared ids such as this one, recyclerView and toolbar resolve
     * separately per layout.
     */
    public final ConstraintLayout layoutAddWallet;
    public final ConstraintLayout layoutInfo;
    public final RecyclerView recyclerView;
    public final MaterialToolbar toolbar;
    public final MaterialTextView historyText;
    public final MaterialTextView operationText;
    /**
     * Declared as plain TextView, so the layout may use TextView or any subclass for
     * txtWalletBalance and txtWalletName.
     */
    public final TextView walletBalanceText;
    public final TextView walletNameText;

    /**
     * Stores arguments unchecked; only the bind path guarantees they are non-null.
     */
    public BillActivityBinding(ConstraintLayout rootView, CircularRevealCardView operationButton,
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
     * attachToRoot false lets parent supply layout params without attaching the view. The explicit
     * addView then needs a non-null parent whenever attachToParent is true.
     */
    public static BillActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.live_account_bill_activity, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * With no parent, the root's layout_ attributes are not applied and the view stays detached.
     */
    public static BillActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Nested checks in a fixed order keep id pointing at the lookup in progress. The constructor
     * is reached only when all nine views are non-null, and the root must be a ConstraintLayout
     * for the cast.
     */
    public static BillActivityBinding bind(View rootView) {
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
                                            return new BillActivityBinding((ConstraintLayout) rootView, operationButton,
                                                    layoutAddWallet, layoutInfo, recyclerView, toolbar, historyText,
                                                    operationText, walletBalanceText, walletNameText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if the first five lookups succeed and txtHistory is missing, id is
        // R.id.txtHistory. The message then carries its full resource name, and the three later
        // lookups never run.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
