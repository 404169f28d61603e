/*
 * Gives typed access to the views of a scan-to-pay confirmation screen: a toolbar, cancel and
 * pay-now buttons, an animation view and text fields for amount, sender and recipient.
 * inflateAndAttach inflates the layout and passes the root to bind, which resolves ten child views
 * by id and hands them to the constructor. If any id is absent, bind throws naming the first
 * missing one, so every field of a returned binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/**
 * Each instance only wraps the views of one inflated tree; creating a second binding over the same
 * root yields new references to the same views.
 */
public final class ScanToPayConfirmationBinding {
    public final ConstraintLayout rootLayout;

    public final Button cancelButton;

    public final Button payNowButton;

    public final LottieAnimationView lottieView;

    public final TextView headerText;

    public final TextView fromTitle;

    public final TextView toTitle;

    public final Toolbar toolbar;

    public final TextView amountText;

    public final TextView fromText;

    public final TextView toText;

    /**
     * Arguments are positional and must follow the order used in bind; the fields are assigned one
     * to one.
     */
    public ScanToPayConfirmationBinding(
            ConstraintLayout rootLayout,
            Button cancelButton,
            Button payNowButton,
            LottieAnimationView lottieView,
            TextView headerText,
            TextView fromTitle,
            TextView toTitle,
            Toolbar toolbar,
            TextView amountText,
            TextView fromText,
            TextView toText
    ) {
        this.rootLayout = rootLayout;
        this.cancelButton = cancelButton;
        this.payNowButton = payNowButton;
        this.lottieView = lottieView;
        this.headerText = headerText;
        this.fromTitle = fromTitle;
        this.toTitle = toTitle;
        this.toolbar = toolbar;
        this.amountText = amountText;
        this.fromText = fromText;
        this.toText = toText;
    }

    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Uses no parent, so the root's layout parameters from XML are not applied until the caller
     * attaches it.
     */
    public static ScanToPayConfirmationBinding inflate(LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    public static ScanToPayConfirmationBinding inflateAndAttach(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates detached and attaches by hand below; when attachToParent is true the parent
        // must not be null.
        View root = inflater.inflate(R.layout.activity_scan_to_pay_confirmation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Expects the root to be a ConstraintLayout holding all ten required ids.
     */
    public static ScanToPayConfirmationBinding bind(View rootView) {
        // Kept outside the labeled block so the exception after it can report which lookup failed.
        int id;
        missingId:
        {
            // Lookups run in a fixed order and id is overwritten before each one, so only the
            // first missing view is reported. A view with the right id but another type causes
            // ClassCastException.
            id = R.id.btnCancel;
            Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) break missingId;

            id = R.id.btnPayNow;
            Button payNowButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (payNowButton == null) break missingId;

            id = R.id.lottie;
            LottieAnimationView lottieView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (lottieView == null) break missingId;

            // Bound to headerText although the id is textView45; code using the binding goes
            // through the field name.
            id = R.id.textView45;
            TextView headerText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) break missingId;

            id = R.id.titleFrom;
            TextView fromTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fromTitle == null) break missingId;

            id = R.id.titleTo;
            TextView toTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (toTitle == null) break missingId;

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;

            id = R.id.txtAmount;
            TextView amountText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (amountText == null) break missingId;

            id = R.id.txtFrom;
            TextView fromText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fromText == null) break missingId;

            id = R.id.txtTo;
            TextView toText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (toText == null) break missingId;

            // Runs only when all ten views were found; the root cast fails with ClassCastException
            // if the root is another layout type.
            return new ScanToPayConfirmationBinding((ConstraintLayout) rootView, cancelButton,
                    payNowButton, lottieView, headerText, fromTitle, toTitle, toolbar, amountText,
                    fromText, toText);
        }
        // Turns the numeric id into its full resource name for a readable message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
