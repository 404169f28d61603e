/*
 * Gives typed access to the views of the receipt-scan layout: scan, confirm and claim cards, a
 * not-found card, a progress indicator, a RecyclerView for receipt lines, invoice number, currency
 * and total labels, and wallet labels. inflate inflates the layout and passes its root to bind,
 * and bind finds every view by id before building the binding. A missing view stops bind at the
 * first failure and throws with that view's resource name. Besides these final references the
 * binding keeps no state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds one final reference per view with an id in the scan layout; the references never change
 * after construction.
 */
public final class ReceiptScanBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CircularRevealCardView btnClaim;

  @NonNull
  public final CircularRevealCardView btnClaimReceipt;

  @NonNull
  public final CircularRevealCardView btnConfirmReceipt;

  @NonNull
  public final CircularRevealCardView btnScanQR;

  @NonNull
  public final ConstraintLayout lyInfo;

  /**
   * Typed as a card view, not a layout, so anything shown or hidden through it follows card view
   * behavior.
   */
  @NonNull
  public final CircularRevealCardView lyInvoiceNotFound;

  @NonNull
  public final ConstraintLayout lyReceipt;

  @NonNull
  public final MaterialTextView materialTextView3;

  @NonNull
  public final MaterialTextView materialTextView31;

  @NonNull
  public final MaterialTextView materialTextView32;

  @NonNull
  public final MaterialTextView materialTextView33;

  @NonNull
  public final CircularProgressIndicator progressBar;

  /**
   * Only the view is bound here; its adapter and layout manager are left for the caller to set.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ShapeableImageView shapeableImageView2;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvCurrency;

  @NonNull
  public final TextView tvInvoiceNumber;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final TextView txtWalletBalance;

  @NonNull
  public final TextView txtWalletName;

  /**
   * Looked up last in bind, so it is only checked once every other view has been found.
   */
  @NonNull
  public final MaterialTextView txtone;

  /**
   * Assigns the views as given with no checks; only the path through bind proves they belong to
   * rootView.
   */
  public ReceiptScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircularRevealCardView btnClaim,
      @NonNull CircularRevealCardView btnClaimReceipt,
      @NonNull CircularRevealCardView btnConfirmReceipt,
      @NonNull CircularRevealCardView btnScanQR, @NonNull ConstraintLayout lyInfo,
      @NonNull CircularRevealCardView lyInvoiceNotFound, @NonNull ConstraintLayout lyReceipt,
      @NonNull MaterialTextView materialTextView3, @NonNull MaterialTextView materialTextView31,
      @NonNull MaterialTextView materialTextView32, @NonNull MaterialTextView materialTextView33,
      @NonNull CircularProgressIndicator progressBar, @NonNull RecyclerView recyclerView,
      @NonNull ShapeableImageView shapeableImageView2, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvCurrency, @NonNull TextView tvInvoiceNumber, @NonNull TextView tvTotal,
      @NonNull TextView txtWalletBalance, @NonNull TextView txtWalletName,
      @NonNull MaterialTextView txtone) {
    this.rootView = rootView;
    this.btnClaim = btnClaim;
    this.btnClaimReceipt = btnClaimReceipt;
    this.btnConfirmReceipt = btnConfirmReceipt;
    this.btnScanQR = btnScanQR;
    this.lyInfo = lyInfo;
    this.lyInvoiceNotFound = lyInvoiceNotFound;
    this.lyReceipt = lyReceipt;
    this.materialTextView3 = materialTextView3;
    this.materialTextView31 = materialTextView31;
    this.materialTextView32 = materialTextView32;
    this.materialTextView33 = materialTextView33;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.shapeableImageView2 = shapeableImageView2;
    this.toolbar = toolbar;
    this.tvCurrency = tvCurrency;
    this.tvInvoiceNumber = tvInvoiceNumber;
    this.tvTotal = tvTotal;
    this.txtWalletBalance = txtWalletBalance;
    this.txtWalletName = txtWalletName;
    this.txtone = txtone;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, so the caller adds the returned root wherever it is
   * needed.
   */
  @NonNull
  public static ReceiptScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here: the parent supplies only layout params, and root stays the
    // layout's own top-level view instead of the parent that LayoutInflater would return when
    // attaching.
    View root = inflater.inflate(R.layout.live_account_receipt_scan, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it before
    // binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up 21 child views in a fixed order; the order decides which id is reported when several
   * are missing, since only the first null lookup is reached.
   */
  @NonNull
  public static ReceiptScanBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A null result breaks out of this labeled block past the return, so control reaches the throw
    // with id set to the view that was not found.
    missingId: {
      id = R.id.btnClaim;
      // The generic result is cast to CircularRevealCardView at this assignment; a view of a
      // different type under this id fails with ClassCastException instead of the missing-view
      // message.
      CircularRevealCardView btnClaim = ViewBindings.findChildViewById(rootView, id);
      if (btnClaim == null) {
        break missingId;
      }

      id = R.id.btnClaimReceipt;
      CircularRevealCardView btnClaimReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnClaimReceipt == null) {
        break missingId;
      }

      id = R.id.btnConfirmReceipt;
      CircularRevealCardView btnConfirmReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmReceipt == null) {
        break missingId;
      }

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

      id = R.id.lyInvoiceNotFound;
      CircularRevealCardView lyInvoiceNotFound = ViewBindings.findChildViewById(rootView, id);
      if (lyInvoiceNotFound == null) {
        break missingId;
      }

      id = R.id.lyReceipt;
      ConstraintLayout lyReceipt = ViewBindings.findChildViewById(rootView, id);
      if (lyReceipt == null) {
        break missingId;
      }

      id = R.id.materialTextView3;
      MaterialTextView materialTextView3 = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView3 == null) {
        break missingId;
      }

      id = R.id.materialTextView31;
      MaterialTextView materialTextView31 = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView31 == null) {
        break missingId;
      }

      id = R.id.materialTextView32;
      MaterialTextView materialTextView32 = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView32 == null) {
        break missingId;
      }

      id = R.id.materialTextView33;
      MaterialTextView materialTextView33 = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView33 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // Must be a RecyclerView; any other view type under this id fails at this assignment.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      id = R.id.tvCurrency;
      TextView tvCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrency == null) {
        break missingId;
      }

      id = R.id.tvInvoiceNumber;
      TextView tvInvoiceNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvInvoiceNumber == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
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

      id = R.id.txtone;
      MaterialTextView txtone = ViewBindings.findChildViewById(rootView, id);
      if (txtone == null) {
        break missingId;
      }

      // Reached only when all 21 lookups succeeded; the root itself must be a ConstraintLayout for
      // this cast to pass.
      return new ReceiptScanBinding((ConstraintLayout) rootView, btnClaim, btnClaimReceipt,
          btnConfirmReceipt, btnScanQR, lyInfo, lyInvoiceNotFound, lyReceipt, materialTextView3,
          materialTextView31, materialTextView32, materialTextView33, progressBar, recyclerView,
          shapeableImageView2, toolbar, tvCurrency, tvInvoiceNumber, tvTotal, txtWalletBalance,
          txtWalletName, txtone);
    }
    // Converts the numeric id to its full resource name; for example, if btnClaim is absent, the
    // first lookup fails and R.id.btnClaim's name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers get no partly bound object and need no throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
