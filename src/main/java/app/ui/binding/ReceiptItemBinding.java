/*
 * Binds the four text views of a receipt line item (product, quantity, TVA and total) inside a
 * card root. The inflate method inflates the item layout and hands the root to bind, which finds
 * each text view by id and throws with the missing view's name if any is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.quadatro.viva.R;
import androidx.viewbinding.ViewBindings;

public final class ReceiptItemBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final TextView tvProduct;

  @NonNull
  public final TextView tvQuantity;

  @NonNull
  public final TextView tvTVA;

  @NonNull
  public final TextView tvTotal;

  public ReceiptItemBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvProduct,
      @NonNull TextView tvQuantity, @NonNull TextView tvTVA, @NonNull TextView tvTotal) {
    this.rootView = rootView;
    this.tvProduct = tvProduct;
    this.tvQuantity = tvQuantity;
    this.tvTVA = tvTVA;
    this.tvTotal = tvTotal;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Only a three-argument inflate exists, so a parent, usually the list the item goes into, is
   * always passed to give the card its layout params.
   */
  @NonNull
  public static ReceiptItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_account_receipt_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.tvProduct;
      TextView tvProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvProduct == null) {
        break missingId;
      }

      id = R.id.tvQuantity;
      TextView tvQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantity == null) {
        break missingId;
      }

      id = R.id.tvTVA;
      TextView tvTVA = ViewBindings.findChildViewById(rootView, id);
      if (tvTVA == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      // The root must itself be a MaterialCardView; the cast fails with ClassCastException for any
      // other root type.
      return new ReceiptItemBinding((MaterialCardView) rootView, tvProduct, tvQuantity, tvTVA,
          tvTotal);
    }
    // id holds the lookup that failed, e.g. R.id.tvTVA when the first two views are found but the
    // third is not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
