/*
 * Binds the three text children of the live_account_bill_item layout, whose root must be a
 * MaterialCardView; inflate builds the card and bind resolves the children or throws naming the
 * first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.quadatro.viva.R;

public final class BillItemBinding {
    public final MaterialCardView rootView;
    public final TextView paymentText;
    public final TextView referenceText;
    public final TextView typeText;

    public BillItemBinding(MaterialCardView rootView, TextView paymentText, TextView referenceText, TextView typeText) {
        this.rootView = rootView;
        this.paymentText = paymentText;
        this.referenceText = referenceText;
        this.typeText = typeText;
    }

    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Offers only this overload. parent may be null only when attachToParent is false. Passing a
     * parent without attaching still lets it supply the card's layout params.
     */
    public static BillItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.live_account_bill_item, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * Looks up txtPayment, txtReference and txtType in that order; the cast needs a
     * MaterialCardView root.
     */
    public static BillItemBinding bind(View rootView) {
        int id = R.id.txtPayment;
        TextView paymentText = ViewBindings.findChildViewById(rootView, id);
        if (paymentText != null) {
            id = R.id.txtReference;
            TextView referenceText = ViewBindings.findChildViewById(rootView, id);
            if (referenceText != null) {
                id = R.id.txtType;
                TextView typeText = ViewBindings.findChildViewById(rootView, id);
                if (typeText != null) {
                    return new BillItemBinding((MaterialCardView) rootView, paymentText, referenceText, typeText);
                }
            }
        }
        // If txtPayment resolves but txtReference does not, id is R.id.txtReference and the
        // message names it; txtType is never looked up.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
