/*
 * Binds the three text children of the live_account_coupon_item layout, whose root must be a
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

public final class CouponItemBinding {
    public final MaterialCardView rootView;
    public final TextView amountText;
    public final TextView nameText;
    public final TextView typeText;

    public CouponItemBinding(MaterialCardView rootView, TextView amountText, TextView nameText, TextView typeText) {
        this.rootView = rootView;
        this.amountText = amountText;
        this.nameText = nameText;
        this.typeText = typeText;
    }

    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Offers only this overload. parent may be null only when attachToParent is false. A parent
     * passed without attaching still supplies the card's layout params.
     */
    public static CouponItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.live_account_coupon_item, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * Looks up txtAmount, txtName and txtType in that order; the cast needs a MaterialCardView
     * root.
     */
    public static CouponItemBinding bind(View rootView) {
        int id = R.id.txtAmount;
        TextView amountText = ViewBindings.findChildViewById(rootView, id);
        if (amountText != null) {
            id = R.id.txtName;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText != null) {
                id = R.id.txtType;
                TextView typeText = ViewBindings.findChildViewById(rootView, id);
                if (typeText != null) {
                    return new CouponItemBinding((MaterialCardView) rootView, amountText, nameText, typeText);
                }
            }
        }
        // If txtAmount resolves but txtName does not, id is R.id.txtName and the message names it;
        // txtType is never looked up.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
