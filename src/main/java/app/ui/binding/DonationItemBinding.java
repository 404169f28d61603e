/*
 * Binds an image and two text children of the live_account_donation_item layout, whose root must
 * be a MaterialCardView; inflate builds the card and bind resolves the children or throws naming
 * the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.quadatro.viva.R;

public final class DonationItemBinding {
    public final MaterialCardView rootView;
    /**
     * Filled from R.id.imageView7.
     */
    public final ImageView iconImage;
    public final TextView referenceText;
    public final TextView typeText;

    public DonationItemBinding(MaterialCardView rootView, ImageView iconImage, TextView referenceText,
            TextView typeText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.referenceText = referenceText;
        this.typeText = typeText;
    }

    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Offers only this overload. parent may be null only when attachToParent is false. A parent
     * passed without attaching still supplies the card's layout params.
     */
    public static DonationItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.live_account_donation_item, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    /**
     * Looks up imageView7, txtReference and txtType in that order; the cast needs a
     * MaterialCardView root.
     */
    public static DonationItemBinding bind(View rootView) {
        int id = R.id.imageView7;
        ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
        if (iconImage != null) {
            id = R.id.txtReference;
            TextView referenceText = ViewBindings.findChildViewById(rootView, id);
            if (referenceText != null) {
                id = R.id.txtType;
                TextView typeText = ViewBindings.findChildViewById(rootView, id);
                if (typeText != null) {
                    return new DonationItemBinding((MaterialCardView) rootView, iconImage, referenceText, typeText);
                }
            }
        }
        // If imageView7 resolves but txtReference does not, id is R.id.txtReference and the
        // message names it; txtType is never looked up.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
