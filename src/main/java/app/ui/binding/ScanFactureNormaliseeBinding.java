/*
 * Gives typed access to the views of the standardized-invoice scan layout: a scan card, an info
 * layout, a toolbar, an image, a text view and wallet name and balance labels. inflate inflates
 * the layout and passes its root to bind, which finds each of the seven views by id. If any lookup
 * fails, bind throws with the resource name of the first missing view instead of returning a
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;
import androidx.viewbinding.ViewBindings;

public final class ScanFactureNormaliseeBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CircularRevealCardView btnScanQR;

  @NonNull
  public final ConstraintLayout lyInfo;

  @NonNull
  public final MaterialTextView materialTextView3;

  @NonNull
  public final ShapeableImageView shapeableImageView2;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView txtWalletBalance;

  @NonNull
  public final TextView txtWalletName;

  /**
   * Stores the views without lookups or checks; bind is the path that guarantees each one was
   * found under the root.
   */
  public ScanFactureNormaliseeBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircularRevealCardView btnScanQR, @NonNull ConstraintLayout lyInfo,
      @NonNull MaterialTextView materialTextView3, @NonNull ShapeableImageView shapeableImageView2,
      @NonNull MaterialToolbar toolbar, @NonNull TextView txtWalletBalance,
      @NonNull TextView txtWalletName) {
    this.rootView = rootView;
    this.btnScanQR = btnScanQR;
    this.lyInfo = lyInfo;
    this.materialTextView3 = materialTextView3;
    this.shapeableImageView2 = shapeableImageView2;
    this.toolbar = toolbar;
    this.txtWalletBalance = txtWalletBalance;
    this.txtWalletName = txtWalletName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, leaving the caller to add the returned root.
   */
  @NonNull
  public static ScanFactureNormaliseeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanFactureNormaliseeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so parent only supplies layout params; attaching, if
    // requested, is done below by addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.live_account_scan_facture_normalisee, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up seven views in order; the first one that returns null ends the search, and later ones
   * are not checked.
   */
  @NonNull
  public static ScanFactureNormaliseeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnScanQR;
      CircularRevealCardView btnScanQR = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQR == null) {
        break missingId;
      }

      id = R.id.lyInfo;
      ConstraintLayout lyInfo = ViewBindings.findChildViewById(rootView, id);
      if (lyInfo == null) {
        break missingId;
      }

      id = R.id.materialTextView3;
      MaterialTextView materialTextView3 = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView3 == null) {
        break missingId;
      }

      id = R.id.shapeableImageView2;
      ShapeableImageView shapeableImageView2 = ViewBindings.findChildViewById(rootView, id);
      if (shapeableImageView2 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtWalletBalance;
      TextView txtWalletBalance = ViewBindings.findChildViewById(rootView, id);
      if (txtWalletBalance == null) {
        break missingId;
      }

      id = R.id.txtWalletName;
      TextView txtWalletName = ViewBindings.findChildViewById(rootView, id);
      if (txtWalletName == null) {
        break missingId;
      }

      // Reached only when all seven lookups found their views; the root cast fails with
      // ClassCastException if the top-level view is not a ConstraintLayout.
      return new ScanFactureNormaliseeBinding((ConstraintLayout) rootView, btnScanQR, lyInfo,
          materialTextView3, shapeableImageView2, toolbar, txtWalletBalance, txtWalletName);
    }
    // id still holds the failed lookup, e.g. R.id.toolbar when the first four views are found and
    // the fifth is not, and getResourceName turns it into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
