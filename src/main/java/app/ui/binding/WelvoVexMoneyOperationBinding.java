/*
 * Gives typed, final references to the nineteen child views of a layout with an amount field, fee
 * and total labels, a QR image and two card buttons. The inflate overloads create the tree with
 * LayoutInflater and pass the root to bind. bind looks up every child by id in a fixed order and
 * calls the constructor only when all of them are found. Otherwise it throws at the first absent
 * id. Several fields take ids that differ from their own names, so the names in error messages do
 * not always match the fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/** View binding for `live_account_money_operation`. */
public final class WelvoVexMoneyOperationBinding {
  /**
   * bind casts the given view to ConstraintLayout, so the layout's root element must be a
   * ConstraintLayout.
   */
  @NonNull public final ConstraintLayout root;

  @NonNull public final CircularRevealCardView btnOperation;

  @NonNull public final CircularRevealCardView btnScanQR;

  @NonNull public final TextInputEditText etAmount;

  @NonNull public final LinearLayout fLayout;

  @NonNull public final ImageView ivQrCode;

  @NonNull public final TextView labelFees;

  @NonNull public final TextView labelT;

  @NonNull public final ConstraintLayout lyAddWalet;

  @NonNull public final TextInputLayout lyAmount;

  @NonNull public final ConstraintLayout lyInfo;

  /**
   * Filled from the id lyfees, written in lower case, not from an id named lyFees.
   */
  @NonNull public final LinearLayout lyFees;

  /**
   * Filled from the id materialTextView3.
   */
  @NonNull public final MaterialTextView materialTextView;

  /**
   * Filled from the id shapeableImageView2.
   */
  @NonNull public final ShapeableImageView shapeableImageView;

  @NonNull public final MaterialToolbar toolbar;

  @NonNull public final TextView totalAmount;

  @NonNull public final TextView txtFees;

  @NonNull public final MaterialTextView txtOperation;

  @NonNull public final TextView txtWalletBalance;

  @NonNull public final TextView txtWalletName;

  /**
   * Assigns the references as given and checks nothing; bind is what makes each one non-null.
   */
  public WelvoVexMoneyOperationBinding(@NonNull ConstraintLayout root,
      @NonNull CircularRevealCardView btnOperation, @NonNull CircularRevealCardView btnScanQR,
      @NonNull TextInputEditText etAmount, @NonNull LinearLayout fLayout,
      @NonNull ImageView ivQrCode, @NonNull TextView labelFees, @NonNull TextView labelT,
      @NonNull ConstraintLayout lyAddWalet, @NonNull TextInputLayout lyAmount,
      @NonNull ConstraintLayout lyInfo, @NonNull LinearLayout lyFees,
      @NonNull MaterialTextView materialTextView, @NonNull ShapeableImageView shapeableImageView,
      @NonNull MaterialToolbar toolbar, @NonNull TextView totalAmount, @NonNull TextView txtFees,
      @NonNull MaterialTextView txtOperation, @NonNull TextView txtWalletBalance,
      @NonNull TextView txtWalletName) {
    this.root = root;
    this.btnOperation = btnOperation;
    this.btnScanQR = btnScanQR;
    this.etAmount = etAmount;
    this.fLayout = fLayout;
    this.ivQrCode = ivQrCode;
    this.labelFees = labelFees;
    this.labelT = labelT;
    this.lyAddWalet = lyAddWalet;
    this.lyAmount = lyAmount;
    this.lyInfo = lyInfo;
    this.lyFees = lyFees;
    this.materialTextView = materialTextView;
    this.shapeableImageView = shapeableImageView;
    this.toolbar = toolbar;
    this.totalAmount = totalAmount;
    this.txtFees = txtFees;
    this.txtOperation = txtOperation;
    this.txtWalletBalance = txtWalletBalance;
    this.txtWalletName = txtWalletName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static WelvoVexMoneyOperationBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root's layout_ attributes do not produce
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelvoVexMoneyOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root that bind expects. Attaching
    // happens on the next step, and only if asked for.
    View root = inflater.inflate(R.layout.live_account_money_operation, parent, false);
    // With attachToParent true, the parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelvoVexMoneyOperationBinding bind(@NonNull View rootView) {
    int id;
    // Every break exits this block straight to the exception code, with id holding the id that was
    // not found.
    missingId: {
      id = R.id.btnOperation;
      CircularRevealCardView btnOperation = (CircularRevealCardView) ViewBindings.findChildViewById(rootView, id);
      if (btnOperation == null) {
        break missingId;
      }

      id = R.id.btnScanQR;
      // If a view with this id exists but is not a CircularRevealCardView, the cast throws
      // ClassCastException, which is a different error from the missing-view path.
      CircularRevealCardView btnScanQR = (CircularRevealCardView) ViewBindings.findChildViewById(rootView, id);
      if (btnScanQR == null) {
        break missingId;
      }

      id = R.id.etAmount;
      TextInputEditText etAmount = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.fLayout;
      LinearLayout fLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (fLayout == null) {
        break missingId;
      }

      id = R.id.ivQrCode;
      ImageView ivQrCode = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.labelFees;
      TextView labelFees = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelFees == null) {
        break missingId;
      }

      id = R.id.labelT;
      TextView labelT = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelT == null) {
        break missingId;
      }

      id = R.id.lyAddWalet;
      ConstraintLayout lyAddWalet = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyAddWalet == null) {
        break missingId;
      }

      id = R.id.lyAmount;
      TextInputLayout lyAmount = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyAmount == null) {
        break missingId;
      }

      id = R.id.lyInfo;
      ConstraintLayout lyInfo = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyInfo == null) {
        break missingId;
      }

      // If the view or the field is renamed, this id must still match the layout. A mismatch fails
      // at compile time if the R constant disappears, and at run time if the view is absent.
      id = R.id.lyfees;
      LinearLayout lyFees = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyFees == null) {
        break missingId;
      }

      id = R.id.materialTextView3;
      MaterialTextView materialTextView = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (materialTextView == null) {
        break missingId;
      }

      id = R.id.shapeableImageView2;
      ShapeableImageView shapeableImageView = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (shapeableImageView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.totalAmount;
      TextView totalAmount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalAmount == null) {
        break missingId;
      }

      id = R.id.txtFees;
      TextView txtFees = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtFees == null) {
        break missingId;
      }

      id = R.id.txtOperation;
      MaterialTextView txtOperation = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtOperation == null) {
        break missingId;
      }

      id = R.id.txtWalletBalance;
      TextView txtWalletBalance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtWalletBalance == null) {
        break missingId;
      }

      id = R.id.txtWalletName;
      TextView txtWalletName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtWalletName == null) {
        break missingId;
      }

      // The constructor takes its arguments by position, and many are TextViews, so a swapped pair
      // compiles yet binds the wrong views.
      return new WelvoVexMoneyOperationBinding((ConstraintLayout) rootView, btnOperation,
          btnScanQR, etAmount, fLayout, ivQrCode, labelFees, labelT, lyAddWalet, lyAmount, lyInfo,
          lyFees, materialTextView, shapeableImageView, toolbar, totalAmount, txtFees, txtOperation,
          txtWalletBalance, txtWalletName);
    }
    // Example: if the view with id lyfees is absent, every earlier lookup succeeds, id stays
    // R.id.lyfees, and the message names lyfees rather than the field lyFees.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
