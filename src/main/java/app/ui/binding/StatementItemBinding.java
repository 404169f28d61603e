package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.quadatro.viva.R;

/**
 * Binds one statement or transaction row of a WelvoVex wallet, whose root is a
 * MaterialCardView. Only the three-argument inflate is offered.
 */
public final class StatementItemBinding {
    public final MaterialCardView rootView;
    public final TextView amount;
    public final TextView balance;
    public final TextView date;
    public final TextView service;

    public StatementItemBinding(MaterialCardView rootView, TextView amount, TextView balance, TextView date, TextView service) {
        this.rootView = rootView;
        this.amount = amount;
        this.balance = balance;
        this.date = date;
        this.service = service;
    }

    public MaterialCardView getRoot() {
        return rootView;
    }

    public static StatementItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.live_account_statement_item, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * Requires amount, balance, date and service in that order. The first absent one is named in
     * a NullPointerException.
     */
    public static StatementItemBinding bind(View rootView) {
        int id = R.id.amount;
        TextView amount = ViewBindings.findChildViewById(rootView, id);
        if (amount != null) {
            id = R.id.balance;
            TextView balance = ViewBindings.findChildViewById(rootView, id);
            if (balance != null) {
                id = R.id.date;
                TextView date = ViewBindings.findChildViewById(rootView, id);
                if (date != null) {
                    id = R.id.service;
                    TextView service = ViewBindings.findChildViewById(rootView, id);
                    if (service != null) {
                        return new StatementItemBinding((MaterialCardView) rootView, amount, balance, date, service);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
