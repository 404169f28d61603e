/*
 * Binds the views of the live_account_wallet_details layout to typed final fields. The inflate
 * overloads inflate that layout and pass its root to bind. bind looks up nine required IDs in a
 * fixed order under that view and stops at the first one missing, naming it in a
 * NullPointerException. Otherwise it casts the view itself to ConstraintLayout as the root and
 * builds the object, which holds only these references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

public final class WalletDetailsBinding {
    public final ConstraintLayout root;
    public final ConstraintLayout layoutPay;
    /**
     * lyPay and pay are both typed CircularRevealCardView, and bind casts the views with these IDs
     * to that class, so the layout must use it or a subclass for both.
     */
    public final CircularRevealCardView lyPay;
    public final MaterialTextView materialTextView3;
    public final CircularRevealCardView pay;
    public final RecyclerView rvService;
    public final ShapeableImageView shapeableImageView2;
    public final MaterialToolbar toolbar;
    public final MaterialTextView txtPay;
    public final ViewPager2 walletPager;

    /**
     * The constructor stores its arguments without checks. The parameter order must match the
     * argument order in bind's final call.
     */
    public WalletDetailsBinding(ConstraintLayout root, ConstraintLayout layoutPay, CircularRevealCardView lyPay, MaterialTextView materialTextView3, CircularRevealCardView pay, RecyclerView rvService, ShapeableImageView shapeableImageView2, MaterialToolbar toolbar, MaterialTextView txtPay, ViewPager2 walletPager) {
        this.root = root;
        this.layoutPay = layoutPay;
        this.lyPay = lyPay;
        this.materialTextView3 = materialTextView3;
        this.pay = pay;
        this.rvService = rvService;
        this.shapeableImageView2 = shapeableImageView2;
        this.toolbar = toolbar;
        this.txtPay = txtPay;
        this.walletPager = walletPager;
    }

    /**
     * bind uses the same pattern as the activation binding: id is set before each lookup, each
     * null falls through to the throw, and a view of the wrong class throws ClassCastException at
     * its cast.
     */
    public static WalletDetailsBinding bind(View view) {
        int id = R.id.layoutPay;
        ConstraintLayout layoutPay = (ConstraintLayout) ViewBindings.findChildViewById(view,R.id.layoutPay);
        if (layoutPay != null) {
            id = R.id.lyPay;
            CircularRevealCardView lyPay = (CircularRevealCardView) ViewBindings.findChildViewById(view,R.id.lyPay);
            if (lyPay != null) {
                id = R.id.materialTextView3;
                MaterialTextView materialTextView3 = (MaterialTextView) ViewBindings.findChildViewById(view,R.id.materialTextView3);
                if (materialTextView3 != null) {
                    id = R.id.pay;
                    CircularRevealCardView pay = (CircularRevealCardView) ViewBindings.findChildViewById(view,R.id.pay);
                    if (pay != null) {
                        id = R.id.rvService;
                        RecyclerView rvService = (RecyclerView) ViewBindings.findChildViewById(view,R.id.rvService);
                        if (rvService != null) {
                            id = R.id.shapeableImageView2;
                            ShapeableImageView shapeableImageView2 = (ShapeableImageView) ViewBindings.findChildViewById(view,R.id.shapeableImageView2);
                            if (shapeableImageView2 != null) {
                                id = R.id.toolbar;
                                MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(view,R.id.toolbar);
                                if (toolbar != null) {
                                    id = R.id.txtPay;
                                    MaterialTextView txtPay = (MaterialTextView) ViewBindings.findChildViewById(view,R.id.txtPay);
                                    if (txtPay != null) {
                                        id = R.id.walletPager;
                                        ViewPager2 walletPager = (ViewPager2) ViewBindings.findChildViewById(view,R.id.walletPager);
                                        if (walletPager != null) {
                                                // The cast of view to ConstraintLayout runs only
                                                // after all nine lookups succeed.
                                                return new WalletDetailsBinding((ConstraintLayout) view, layoutPay, lyPay, materialTextView3, pay, rvService, shapeableImageView2, toolbar, txtPay, walletPager);
                                            }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static WalletDetailsBinding inflate(LayoutInflater from) {
        return inflate(from, null, false);
    }

    /**
     * parent must be non-null when attach is true. The root is added to parent before bind runs,
     * so a failing bind leaves it attached.
     */
    public static WalletDetailsBinding inflate(LayoutInflater from, ViewGroup parent, boolean attach) {
        View root = from.inflate(R.layout.live_account_wallet_details, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }
}
