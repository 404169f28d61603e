/*
 * Collects typed references to the children of the live_account layout so callers reach each view
 * through a field instead of repeated id lookups. Either inflate overload builds the view tree and
 * hands its root to bind, which resolves nine children by id and throws if any is absent. Every
 * field is final and set once by the constructor, so one instance stays tied to one inflated tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;

public final class AccountBinding {
    public final ConstraintLayout rootView;
    public final CircularRevealCardView addWalletButton;
    public final ConstraintLayout noWalletsLayout;
    public final ConstraintLayout walletsLayout;
    public final ConstraintLayout addWalletLayout;
    public final MaterialTextView sectionTitle;
    public final RecyclerView walletList;
    public final MaterialToolbar toolbar;
    public final MaterialTextView noWalletsText;
    public final VideoView videoView;

    /**
     * Stores each argument as given, with no null checks. bind calls it only after proving every
     * child non-null, so a direct caller has to keep that guarantee.
     */
    public AccountBinding(ConstraintLayout rootView, CircularRevealCardView addWalletButton,
            ConstraintLayout noWalletsLayout, ConstraintLayout walletsLayout, ConstraintLayout addWalletLayout,
            MaterialTextView sectionTitle, RecyclerView walletList, MaterialToolbar toolbar,
            MaterialTextView noWalletsText, VideoView videoView) {
        this.rootView = rootView;
        this.addWalletButton = addWalletButton;
        this.noWalletsLayout = noWalletsLayout;
        this.walletsLayout = walletsLayout;
        this.addWalletLayout = addWalletLayout;
        this.sectionTitle = sectionTitle;
        this.walletList = walletList;
        this.toolbar = toolbar;
        this.noWalletsText = noWalletsText;
        this.videoView = videoView;
    }

    /**
     * Returns the same root view that bind received, which is the view to attach or display.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToRoot false so parent only lends layout params to the root, then
     * attaches explicitly. When attachToParent is true, a null parent makes addView throw a
     * NullPointerException.
     */
    public static AccountBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.live_account, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * Passes a null parent and no attach, so the root's layout_ attributes have nothing to resolve
     * against and the view comes back detached.
     */
    public static AccountBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Looks the children up in a fixed order, reusing id to remember the lookup in progress. Each
     * nested if runs only after the previous view was found, so reaching the constructor means all
     * nine are non-null. The cast needs rootView itself to be a ConstraintLayout; otherwise a
     * ClassCastException is thrown instead of the missing-view error.
     */
    public static AccountBinding bind(View rootView) {
        int id = R.id.btnAddWallet;
        CircularRevealCardView addWalletButton = ViewBindings.findChildViewById(rootView, id);
        if (addWalletButton != null) {
            id = R.id.layoutNoWallets;
            ConstraintLayout noWalletsLayout = ViewBindings.findChildViewById(rootView, id);
            if (noWalletsLayout != null) {
                id = R.id.layoutWallets;
                ConstraintLayout walletsLayout = ViewBindings.findChildViewById(rootView, id);
                if (walletsLayout != null) {
                    id = R.id.lyAddWalet;
                    ConstraintLayout addWalletLayout = ViewBindings.findChildViewById(rootView, id);
                    if (addWalletLayout != null) {
                        id = R.id.materialTextView3;
                        MaterialTextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
                        if (sectionTitle != null) {
                            id = R.id.rvWallet;
                            RecyclerView walletList = ViewBindings.findChildViewById(rootView, id);
                            if (walletList != null) {
                                id = R.id.toolbar;
                                MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                if (toolbar != null) {
                                    id = R.id.txtNoWallets;
                                    MaterialTextView noWalletsText = ViewBindings.findChildViewById(rootView, id);
                                    if (noWalletsText != null) {
                                        id = R.id.videoView;
                                        VideoView videoView = ViewBindings.findChildViewById(rootView, id);
                                        if (videoView != null) {
                                            return new AccountBinding((ConstraintLayout) rootView, addWalletButton,
                                                    noWalletsLayout, walletsLayout, addWalletLayout, sectionTitle,
                                                    walletList, toolbar, noWalletsText, videoView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, and id still holds that failing id, so the
        // message names the first missing view. For example, if btnAddWallet resolves but
        // layoutNoWallets does not, id is R.id.layoutNoWallets and getResourceName appends its
        // full package:id/entry name. The seven later views are never searched.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
