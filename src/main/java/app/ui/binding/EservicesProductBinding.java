/*
 * Builds a typed holder for one product card layout, with quantity controls, a purchase button and
 * a favourite animation. inflateAndAttach inflates the layout and bind looks up fifteen child
 * views by id, storing each in a public final field. bind checks each lookup in a fixed order and
 * throws on the first id it cannot find, so a returned binding never has a null field. No state is
 * shared between instances; each call to bind returns a new holder over the given root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds references only; it keeps no state of its own beyond the views handed to the constructor.
 */
public final class EservicesProductBinding {
    public final RelativeLayout rootLayout;

    public final TextView addText;

    public final TextView closeText;

    public final LinearLayout purchaseButton;

    public final EditText quantityInput;

    public final ImageView productImage;

    /**
     * Typed as plain View because bind does not cast this lookup, so the layout may use any view
     * class for it.
     */
    public final View animationContainer;

    public final LottieAnimationView favouriteAnimation;

    public final LinearLayoutCompat priceLayout;

    public final ConstraintLayout productLayout;

    public final LinearLayoutCompat quantityLayout;

    public final TextView subtractText;

    public final TextView priceText;

    public final TextView productNameText;

    public final TextView purchaseText;

    public final TextView purchasePriceText;

    /**
     * Parameter names follow the layout ids used in bind, while the fields carry other names.
     * Arguments are positional, so their order must match the constructor call in bind exactly.
     */
    public EservicesProductBinding(
            RelativeLayout rootLayout,
            TextView add,
            TextView btnClose,
            LinearLayout btnPurchase,
            EditText edtQty,
            ImageView imgProduct,
            View lavContainer,
            LottieAnimationView lavFavourite,
            LinearLayoutCompat lyPrice,
            ConstraintLayout lyProduct,
            LinearLayoutCompat lyQuantity,
            TextView subtract,
            TextView txtPrice,
            TextView txtProductName,
            TextView txtPurchase,
            TextView txtPurchasePrice
    ) {
        this.rootLayout = rootLayout;
        this.addText = add;
        this.closeText = btnClose;
        this.purchaseButton = btnPurchase;
        this.quantityInput = edtQty;
        this.productImage = imgProduct;
        this.animationContainer = lavContainer;
        this.favouriteAnimation = lavFavourite;
        this.priceLayout = lyPrice;
        this.productLayout = lyProduct;
        this.quantityLayout = lyQuantity;
        this.subtractText = subtract;
        this.priceText = txtPrice;
        this.productNameText = txtProductName;
        this.purchaseText = txtPurchase;
        this.purchasePriceText = txtPurchasePrice;
    }

    /**
     * Returns the root view that bind received, which is the view to hand to setContentView or add
     * to a parent.
     */
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Passes a null parent, so the root's own layout parameters from XML are not resolved against
     * any container and the caller must place the view.
     */
    public static EservicesProductBinding inflate(LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    public static EservicesProductBinding inflateAndAttach(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // The root is
        // inflated detached and added by hand, so parent must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(com.quadatro.viva.R.layout.eservices_product, parent, false);
        // Adding the view after inflating keeps inflation and attachment separate, while the
        // non-null parent still lets the inflater build matching layout parameters for the root.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any already inflated view tree whose root is a RelativeLayout and which contains
     * every required id.
     */
    public static EservicesProductBinding bind(View rootView) {
        // Declared outside the labeled block so the failure path after it can still read the id of
        // the lookup that came back null.
        int id;
        // Breaking out of this block skips the return at its end and falls through to the
        // exception below.
        missingId:
        {
            // id is overwritten before every lookup, so the error names the first missing view in
            // this order. Each cast throws ClassCastException if a view with that id has a
            // different type.
            id = R.id.add;
            TextView add = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (add == null) break missingId;

            id = com.quadatro.viva.R.id.btnClose;
            TextView btnClose = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) break missingId;

            id = com.quadatro.viva.R.id.btnPurchase;
            LinearLayout btnPurchase = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (btnPurchase == null) break missingId;

            id = com.quadatro.viva.R.id.edtQty;
            EditText edtQty = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (edtQty == null) break missingId;

            id = com.quadatro.viva.R.id.imgProduct;
            ImageView imgProduct = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgProduct == null) break missingId;

            id = com.quadatro.viva.R.id.lavContainer;
            View lavContainer = ViewBindings.findChildViewById(rootView, id);
            if (lavContainer == null) break missingId;

            id = com.quadatro.viva.R.id.lavFavourite;
            LottieAnimationView lavFavourite = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if (lavFavourite == null) break missingId;

            id = com.quadatro.viva.R.id.lyPrice;
            LinearLayoutCompat lyPrice = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
            if (lyPrice == null) break missingId;

            id = com.quadatro.viva.R.id.lyProduct;
            ConstraintLayout lyProduct = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (lyProduct == null) break missingId;

            id = com.quadatro.viva.R.id.lyQuantity;
            LinearLayoutCompat lyQuantity = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
            if (lyQuantity == null) break missingId;

            id = com.quadatro.viva.R.id.subtract;
            TextView subtract = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtract == null) break missingId;

            id = com.quadatro.viva.R.id.txtPrice;
            TextView txtPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtPrice == null) break missingId;

            id = com.quadatro.viva.R.id.txtProductName;
            TextView txtProductName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtProductName == null) break missingId;

            id = com.quadatro.viva.R.id.txtPurchase;
            TextView txtPurchase = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtPurchase == null) break missingId;

            id = com.quadatro.viva.R.id.txtPurchasePrice;
            TextView txtPurchasePrice = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtPurchasePrice == null) break missingId;

            // Reached only when all fifteen lookups succeeded. The cast throws ClassCastException
            // if the root is not a RelativeLayout.
            return new EservicesProductBinding((RelativeLayout) rootView, add, btnClose, btnPurchase,
                    edtQty, imgProduct, lavContainer, lavFavourite, lyPrice, lyProduct, lyQuantity,
                    subtract, txtPrice, txtProductName, txtPurchase, txtPurchasePrice);
        }
        // getResourceName gives the full package:type/entry name of the id, which makes the
        // message point at the exact layout entry.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here instead of returning null means callers never have to null-check the
        // binding or its fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
