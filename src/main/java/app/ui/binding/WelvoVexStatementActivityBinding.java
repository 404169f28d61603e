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

/**
 * Binds the statement and transactions screens of a WelvoVex wallet: the wallet header and its
 * list.
 */
public final class WelvoVexStatementActivityBinding {
    public final ConstraintLayout rootView;
    public final RecyclerView recyclerView;
    public final MaterialToolbar toolbar;
    public final TextView walletBalance;
    public final TextView walletName;

    public WelvoVexStatementActivityBinding(ConstraintLayout rootView, RecyclerView recyclerView, MaterialToolbar toolbar, TextView walletBalance, TextView walletName) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.walletBalance = walletBalance;
        this.walletName = walletName;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static WelvoVexStatementActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WelvoVexStatementActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.live_account_statement_activity, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * Requires recyclerView, toolbar, walletBalance and walletName in that order. The first absent
     * one is named in a NullPointerException.
     */
    public static WelvoVexStatementActivityBinding bind(View rootView) {
        int id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView != null) {
            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar != null) {
                id = R.id.walletBalance;
                TextView walletBalance = ViewBindings.findChildViewById(rootView, id);
                if (walletBalance != null) {
                    id = R.id.walletName;
                    TextView walletName = ViewBindings.findChildViewById(rootView, id);
                    if (walletName != null) {
                        return new WelvoVexStatementActivityBinding((ConstraintLayout) rootView, recyclerView, toolbar, walletBalance, walletName);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
