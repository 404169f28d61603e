/*
 * Wraps the views of a top-up screen: a toolbar, a wallet name and balance block, and a tab layout
 * with a ViewPager2 for its pages. inflateAndAttach inflates the layout and passes the root to
 * bind, which looks up six child views by id and builds the binding. If any id is missing, bind
 * throws with that id's name instead of returning a partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/**
 * All fields are final references to views inside the inflated tree; the class adds no behaviour
 * of its own.
 */
public final class WelvoVexTopUpBinding {
    public final RelativeLayout rootLayout;

    public final ConstraintLayout infoLayout;

    public final TabLayout tabLayout;

    public final MaterialToolbar toolbar;

    public final TextView balanceText;

    public final TextView nameText;

    public final ViewPager2 viewPager;

    public WelvoVexTopUpBinding(
            RelativeLayout rootLayout,
            ConstraintLayout infoLayout,
            TabLayout tabLayout,
            MaterialToolbar toolbar,
            TextView balanceText,
            TextView nameText,
            ViewPager2 viewPager
    ) {
        this.rootLayout = rootLayout;
        this.infoLayout = infoLayout;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.balanceText = balanceText;
        this.nameText = nameText;
        this.viewPager = viewPager;
    }

    /**
     * Returns the RelativeLayout root given to bind.
     */
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    public static WelvoVexTopUpBinding inflate(LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    public static WelvoVexTopUpBinding inflateAndAttach(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflated detached and added below only when requested, so parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.live_account_top_up_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a RelativeLayout and contain all six required ids; a child of the wrong
     * type causes ClassCastException.
     */
    public static WelvoVexTopUpBinding bind(View rootView) {
        int id;
        missingId:
        {
            // id is set before each lookup so the exception after the block names the first view
            // found missing.
            id = R.id.lyInfo;
            ConstraintLayout infoLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) break missingId;

            id = R.id.tabLayout;
            TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) break missingId;

            id = R.id.toolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;

            id = R.id.txtWalletBalance;
            TextView balanceText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (balanceText == null) break missingId;

            id = R.id.txtWalletName;
            TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) break missingId;

            id = R.id.viewPager;
            ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) break missingId;

            // Only reached when every lookup returned a view; the cast throws ClassCastException
            // if the root is a different layout type.
            return new WelvoVexTopUpBinding((RelativeLayout) rootView, infoLayout, tabLayout,
                    toolbar, balanceText, nameText, viewPager);
        }
        // Converts the failing id to its resource name and throws, so a binding is never returned
        // with null fields.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
