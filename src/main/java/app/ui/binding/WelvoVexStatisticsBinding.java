/*
 * Wraps the views of a statistics screen that shows a line chart next to a wallet name and
 * balance. inflateAndAttach inflates the layout and hands its root to bind, which resolves seven
 * child views by id in order and passes them to the constructor. A missing id ends bind with an
 * exception naming that id, so a returned binding has no null fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/**
 * Immutable after construction; every field is final and set once from bind's lookups.
 */
public final class WelvoVexStatisticsBinding {
    public final ConstraintLayout rootLayout;

    public final LineChart chart;

    public final ConstraintLayout infoLayout;

    public final MaterialCardView cardView;

    public final MaterialToolbar toolbar;

    public final TextView balanceText;

    public final TextView nameText;

    /**
     * Stored as plain View since bind does not cast the lookup for the id view.
     */
    public final View divider;

    public WelvoVexStatisticsBinding(
            ConstraintLayout rootLayout,
            LineChart chart,
            ConstraintLayout infoLayout,
            MaterialCardView cardView,
            MaterialToolbar toolbar,
            TextView balanceText,
            TextView nameText,
            View divider
    ) {
        this.rootLayout = rootLayout;
        this.chart = chart;
        this.infoLayout = infoLayout;
        this.cardView = cardView;
        this.toolbar = toolbar;
        this.balanceText = balanceText;
        this.nameText = nameText;
        this.divider = divider;
    }

    /**
     * Named getRoot here; it returns the ConstraintLayout that bind was given.
     */
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static WelvoVexStatisticsBinding inflate(LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    public static WelvoVexStatisticsBinding inflateAndAttach(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflated without attaching; when attachToParent is true the view is added to parent
        // next, which therefore must not be null.
        View root = inflater.inflate(R.layout.live_account_statistics_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Requires a ConstraintLayout root that contains every required id; child casts throw
     * ClassCastException on a type mismatch.
     */
    public static WelvoVexStatisticsBinding bind(View rootView) {
        int id;
        missingId:
        {
            // Each lookup overwrites id first, so if the chart and a later view are both missing,
            // the chart's id is the one reported.
            id = R.id.idLineChart;
            LineChart chart = (LineChart) ViewBindings.findChildViewById(rootView, id);
            if (chart == null) break missingId;

            id = R.id.lyInfo;
            ConstraintLayout infoLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) break missingId;

            id = R.id.materialCardView;
            MaterialCardView cardView = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) break missingId;

            id = R.id.toolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;

            id = R.id.txtWalletBalance;
            TextView balanceText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (balanceText == null) break missingId;

            id = R.id.txtWalletName;
            TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) break missingId;

            id = R.id.view;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) break missingId;

            // Reached only after all seven lookups succeeded; the root cast fails if the root is
            // not a ConstraintLayout.
            return new WelvoVexStatisticsBinding((ConstraintLayout) rootView, chart, infoLayout,
                    cardView, toolbar, balanceText, nameText, divider);
        }
        // getResourceName maps the failing id to its full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
