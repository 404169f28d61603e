/*
 * Binds the live_account_add_wallet_viva_card_fragment layout to eleven child views under a
 * ConstraintLayout root. inflate inflates the layout and hands the root to bind. bind resolves the
 * children in declaration order and throws a NullPointerException naming the first absent one, so
 * every field of a built instance is set. The two clickable-looking fields, btnOperation and
 * btnScanQR, are CircularRevealCardView views rather than buttons, and the text entry parts are
 * split between TextInputLayout and TextInputEditText fields bound by separate ids.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/**
 * Fields are final, so a binding always refers to the views of the one tree it was built from.
 */
public final class WelvoVexAddWalletCardFragmentBinding {
  @androidx.annotation.NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed as CircularRevealCardView despite the btn prefix, so button-specific APIs are not
   * available on it without a cast.
   */
  @androidx.annotation.NonNull
  public final CircularRevealCardView btnOperation;

  @androidx.annotation.NonNull
  public final CircularRevealCardView btnScanQR;

  @androidx.annotation.NonNull
  public final TextInputEditText etCardNumber;

  @androidx.annotation.NonNull
  public final TextInputEditText etPinCode;

  @androidx.annotation.NonNull
  public final ConstraintLayout lyAddWallet;

  @androidx.annotation.NonNull
  public final ConstraintLayout lyOperation;

  @androidx.annotation.NonNull
  public final TextInputLayout lyPinCode;

  /**
   * The lowercase c matches the layout id R.id.lycardNumber exactly; writing lyCardNumber in the
   * layout would make the lookup in bind fail.
   */
  @androidx.annotation.NonNull
  public final TextInputLayout lycardNumber;

  /**
   * Bound from R.id.shapeableImageView2, so the field name and the layout id differ.
   */
  @androidx.annotation.NonNull
  public final ShapeableImageView shapeableImage;

  @androidx.annotation.NonNull
  public final MaterialTextView txtOperation;

  @androidx.annotation.NonNull
  public final MaterialTextView txtScanQr;

  /**
   * The argument order in bind must follow this parameter list. Pairs of the same type sit next to
   * each other (btnOperation and btnScanQR, etCardNumber and etPinCode, lyAddWallet and
   * lyOperation), so a swap still compiles.
   */
  public WelvoVexAddWalletCardFragmentBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull CircularRevealCardView btnOperation,
      @androidx.annotation.NonNull CircularRevealCardView btnScanQR,
      @androidx.annotation.NonNull TextInputEditText etCardNumber,
      @androidx.annotation.NonNull TextInputEditText etPinCode,
      @androidx.annotation.NonNull ConstraintLayout lyAddWallet,
      @androidx.annotation.NonNull ConstraintLayout lyOperation,
      @androidx.annotation.NonNull TextInputLayout lyPinCode,
      @androidx.annotation.NonNull TextInputLayout lycardNumber,
      @androidx.annotation.NonNull ShapeableImageView shapeableImage,
      @androidx.annotation.NonNull MaterialTextView txtOperation,
      @androidx.annotation.NonNull MaterialTextView txtScanQr) {
    this.rootView = rootView;
    this.btnOperation = btnOperation;
    this.btnScanQR = btnScanQR;
    this.etCardNumber = etCardNumber;
    this.etPinCode = etPinCode;
    this.lyAddWallet = lyAddWallet;
    this.lyOperation = lyOperation;
    this.lyPinCode = lyPinCode;
    this.lycardNumber = lycardNumber;
    this.shapeableImage = shapeableImage;
    this.txtOperation = txtOperation;
    this.txtScanQr = txtScanQr;
  }

  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static WelvoVexAddWalletCardFragmentBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent provides layout params only; the explicit false keeps attaching under the control of
    // attachToParent.
    View root = inflater.inflate(R.layout.live_account_add_wallet_viva_card_fragment, parent, false);
    if (attachToParent) {
      // With attachToParent true and parent null, this throws NullPointerException before any
      // binding is made.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static WelvoVexAddWalletCardFragmentBinding bind(@androidx.annotation.NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // The order of these lookups decides which missing view is reported. For example, with both
    // lyPinCode and txtScanQr absent, the block breaks at lyPinCode and id holds R.id.lyPinCode.
    missingId: {
      id = R.id.btnOperation;
      CircularRevealCardView btnOperation = (CircularRevealCardView) ViewBindings.findChildViewById(rootView, id);
      if (btnOperation == null) {
        break missingId;
      }

      id = R.id.btnScanQR;
      CircularRevealCardView btnScanQR = (CircularRevealCardView) ViewBindings.findChildViewById(rootView, id);
      if (btnScanQR == null) {
        break missingId;
      }

      id = R.id.etCardNumber;
      TextInputEditText etCardNumber = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etCardNumber == null) {
        break missingId;
      }

      id = R.id.etPinCode;
      TextInputEditText etPinCode = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etPinCode == null) {
        break missingId;
      }

      id = R.id.lyAddWallet;
      ConstraintLayout lyAddWallet = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyAddWallet == null) {
        break missingId;
      }

      id = R.id.lyOperation;
      ConstraintLayout lyOperation = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyOperation == null) {
        break missingId;
      }

      id = R.id.lyPinCode;
      TextInputLayout lyPinCode = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyPinCode == null) {
        break missingId;
      }

      id = R.id.lycardNumber;
      TextInputLayout lycardNumber = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (lycardNumber == null) {
        break missingId;
      }

      // The id here is shapeableImageView2 while the local and field name is shapeableImage; a
      // message for this step names shapeableImageView2.
      id = R.id.shapeableImageView2;
      ShapeableImageView shapeableImage = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (shapeableImage == null) {
        break missingId;
      }

      id = R.id.txtOperation;
      MaterialTextView txtOperation = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtOperation == null) {
        break missingId;
      }

      id = R.id.txtScanQr;
      MaterialTextView txtScanQr = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (txtScanQr == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed. Casting the root throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new WelvoVexAddWalletCardFragmentBinding((ConstraintLayout) rootView, btnOperation,
          btnScanQR, etCardNumber, etPinCode, lyAddWallet, lyOperation, lyPinCode, lycardNumber,
          shapeableImage, txtOperation, txtScanQr);
    }
    // getResourceName turns the last id assigned, the one that failed, into a readable
    // package:type/entry string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
