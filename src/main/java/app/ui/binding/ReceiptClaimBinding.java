/*
 * Gives typed, non-null access to the views of the receipt-claim layout: text inputs with their
 * wrapping layouts, date and time picker text views, a claim button, a toolbar and wallet name and
 * balance labels. Callers either inflate the layout through inflate, or pass an already inflated
 * root to bind. Both paths end in bind, which looks up every child view by id and builds the
 * binding only when all of them are found. The binding keeps no state beyond these final
 * references, so one instance stays tied to the one root it was built from.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds one final reference per view with an id in the layout, plus the root; instances are meant
 * to come from bind, which checks every reference before the constructor runs.
 */
public final class ReceiptClaimBinding {
  /**
   * Root of the inflated layout; bind casts the view it receives to ConstraintLayout, so a layout
   * whose top-level view is of another type fails with ClassCastException once all lookups have
   * passed.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnClaim;

  @NonNull
  public final CircularRevealCardView btnScanMerchantDetails;

  @NonNull
  public final MaterialTextView datePickerButton;

  @NonNull
  public final TextInputEditText etAdditionalInfo;

  @NonNull
  public final TextInputEditText etAmount;

  /**
   * Unlike the other et fields this input is an auto-complete text view, so code that sets its
   * text or adapter must use the auto-complete API rather than TextInputEditText's.
   */
  @NonNull
  public final MaterialAutoCompleteTextView etMerchantLocation;

  @NonNull
  public final TextInputEditText etMerchantName;

  @NonNull
  public final TextInputEditText etMerchantPhoneNumber;

  @NonNull
  public final TextInputEditText etOrder;

  @NonNull
  public final ConstraintLayout linearLayoutMerchantDetails;

  @NonNull
  public final TextInputLayout lyAdditionalInfo;

  @NonNull
  public final TextInputLayout lyAmount;

  @NonNull
  public final ConstraintLayout lyDate;

  @NonNull
  public final ConstraintLayout lyInfo;

  @NonNull
  public final TextInputLayout lyMerchantLocation;

  @NonNull
  public final TextInputLayout lyMerchantName;

  @NonNull
  public final TextInputLayout lyMerchantPhoneNumber;

  @NonNull
  public final TextInputLayout lyOrder;

  @NonNull
  public final ConstraintLayout lyOrderDetails;

  @NonNull
  public final MaterialTextView materialTextView3;

  @NonNull
  public final ShapeableImageView shapeableImageView2;

  @NonNull
  public final MaterialTextView timePickerButton;

  @NonNull
  public final MaterialTextView titleMerchantDetails;

  @NonNull
  public final MaterialTextView titleOrderDetails;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView txtWalletBalance;

  @NonNull
  public final TextView txtWalletName;

  /**
   * Stores the given views as they are, with no lookup or check; only bind guarantees the
   * arguments really sit under the root, so a direct caller must make sure of that itself.
   */
  public ReceiptClaimBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnClaim,
      @NonNull CircularRevealCardView btnScanMerchantDetails,
      @NonNull MaterialTextView datePickerButton, @NonNull TextInputEditText etAdditionalInfo,
      @NonNull TextInputEditText etAmount,
      @NonNull MaterialAutoCompleteTextView etMerchantLocation,
      @NonNull TextInputEditText etMerchantName,
      @NonNull TextInputEditText etMerchantPhoneNumber, @NonNull TextInputEditText etOrder,
      @NonNull ConstraintLayout linearLayoutMerchantDetails,
      @NonNull TextInputLayout lyAdditionalInfo, @NonNull TextInputLayout lyAmount,
      @NonNull ConstraintLayout lyDate, @NonNull ConstraintLayout lyInfo,
      @NonNull TextInputLayout lyMerchantLocation, @NonNull TextInputLayout lyMerchantName,
      @NonNull TextInputLayout lyMerchantPhoneNumber, @NonNull TextInputLayout lyOrder,
      @NonNull ConstraintLayout lyOrderDetails, @NonNull MaterialTextView materialTextView3,
      @NonNull ShapeableImageView shapeableImageView2, @NonNull MaterialTextView timePickerButton,
      @NonNull MaterialTextView titleMerchantDetails, @NonNull MaterialTextView titleOrderDetails,
      @NonNull MaterialToolbar toolbar, @NonNull TextView txtWalletBalance,
      @NonNull TextView txtWalletName) {
    this.rootView = rootView;
    this.btnClaim = btnClaim;
    this.btnScanMerchantDetails = btnScanMerchantDetails;
    this.datePickerButton = datePickerButton;
    this.etAdditionalInfo = etAdditionalInfo;
    this.etAmount = etAmount;
    this.etMerchantLocation = etMerchantLocation;
    this.etMerchantName = etMerchantName;
    this.etMerchantPhoneNumber = etMerchantPhoneNumber;
    this.etOrder = etOrder;
    this.linearLayoutMerchantDetails = linearLayoutMerchantDetails;
    this.lyAdditionalInfo = lyAdditionalInfo;
    this.lyAmount = lyAmount;
    this.lyDate = lyDate;
    this.lyInfo = lyInfo;
    this.lyMerchantLocation = lyMerchantLocation;
    this.lyMerchantName = lyMerchantName;
    this.lyMerchantPhoneNumber = lyMerchantPhoneNumber;
    this.lyOrder = lyOrder;
    this.lyOrderDetails = lyOrderDetails;
    this.materialTextView3 = materialTextView3;
    this.shapeableImageView2 = shapeableImageView2;
    this.timePickerButton = timePickerButton;
    this.titleMerchantDetails = titleMerchantDetails;
    this.titleOrderDetails = titleOrderDetails;
    this.toolbar = toolbar;
    this.txtWalletBalance = txtWalletBalance;
    this.txtWalletName = txtWalletName;
  }

  /**
   * Returns the same root stored at construction, the view to put on screen; all other fields are
   * descendants of it.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached for the caller to add.
   */
  @NonNull
  public static ReceiptClaimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptClaimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when attachToParent is true: the parent then
    // only supplies layout params, and root stays the layout's own top-level view rather than the
    // parent that LayoutInflater returns when it attaches.
    View root = inflater.inflate(R.layout.live_account_receipt_claim, parent, false);
    // parent must be non-null on this path, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing the exception is thrown with root
    // already added to parent.
    return bind(root);
  }

  /**
   * Looks up 27 child views in a fixed order and returns a binding only when each is found; the
   * first null lookup stops the search and nothing further is checked.
   */
  @NonNull
  public static ReceiptClaimBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Any lookup that returns null breaks out of this labeled block, skipping the return and
    // falling through to the throw below with id still holding the failed lookup's id.
    missingId: {
      id = R.id.btnClaim;
      // findChildViewById gives null when no view with this id is found under rootView; its
      // generic result is cast to MaterialButton here, so a view of another type under this id
      // fails with ClassCastException instead of the missing-view error.
      MaterialButton btnClaim = ViewBindings.findChildViewById(rootView, id);
      if (btnClaim == null) {
        break missingId;
      }

      id = R.id.btnScanMerchantDetails;
      CircularRevealCardView btnScanMerchantDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnScanMerchantDetails == null) {
        break missingId;
      }

      id = R.id.datePickerButton;
      MaterialTextView datePickerButton = ViewBindings.findChildViewById(rootView, id);
      if (datePickerButton == null) {
        break missingId;
      }

      id = R.id.etAdditionalInfo;
      TextInputEditText etAdditionalInfo = ViewBindings.findChildViewById(rootView, id);
      if (etAdditionalInfo == null) {
        break missingId;
      }

      id = R.id.etAmount;
      TextInputEditText etAmount = ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.etMerchantLocation;
      // Same lookup as the others, but the result must be a MaterialAutoCompleteTextView, matching
      // the field's type.
      MaterialAutoCompleteTextView etMerchantLocation = ViewBindings.findChildViewById(rootView, id);
      if (etMerchantLocation == null) {
        break missingId;
      }

      id = R.id.etMerchantName;
      TextInputEditText etMerchantName = ViewBindings.findChildViewById(rootView, id);
      if (etMerchantName == null) {
        break missingId;
      }

      id = R.id.etMerchantPhoneNumber;
      TextInputEditText etMerchantPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (etMerchantPhoneNumber == null) {
        break missingId;
      }

      id = R.id.etOrder;
      TextInputEditText etOrder = ViewBindings.findChildViewById(rootView, id);
      if (etOrder == null) {
        break missingId;
      }

      id = R.id.linearLayoutMerchantDetails;
      ConstraintLayout linearLayoutMerchantDetails = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutMerchantDetails == null) {
        break missingId;
      }

      id = R.id.lyAdditionalInfo;
      TextInputLayout lyAdditionalInfo = ViewBindings.findChildViewById(rootView, id);
      if (lyAdditionalInfo == null) {
        break missingId;
      }

      id = R.id.lyAmount;
      TextInputLayout lyAmount = ViewBindings.findChildViewById(rootView, id);
      if (lyAmount == null) {
        break missingId;
      }

      id = R.id.lyDate;
      ConstraintLayout lyDate = ViewBindings.findChildViewById(rootView, id);
      if (lyDate == null) {
        break missingId;
      }

      id = R.id.lyInfo;
      ConstraintLayout lyInfo = ViewBindings.findChildViewById(rootView, id);
      if (lyInfo == null) {
        break missingId;
      }

      id = R.id.lyMerchantLocation;
      TextInputLayout lyMerchantLocation = ViewBindings.findChildViewById(rootView, id);
      if (lyMerchantLocation == null) {
        break missingId;
      }

      id = R.id.lyMerchantName;
      TextInputLayout lyMerchantName = ViewBindings.findChildViewById(rootView, id);
      if (lyMerchantName == null) {
        break missingId;
      }

      id = R.id.lyMerchantPhoneNumber;
      TextInputLayout lyMerchantPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (lyMerchantPhoneNumber == null) {
        break missingId;
      }

      id = R.id.lyOrder;
      TextInputLayout lyOrder = ViewBindings.findChildViewById(rootView, id);
      if (lyOrder == null) {
        break missingId;
      }

      id = R.id.lyOrderDetails;
      ConstraintLayout lyOrderDetails = ViewBindings.findChildViewById(rootView, id);
      if (lyOrderDetails == null) {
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

      id = R.id.timePickerButton;
      MaterialTextView timePickerButton = ViewBindings.findChildViewById(rootView, id);
      if (timePickerButton == null) {
        break missingId;
      }

      id = R.id.titleMerchantDetails;
      MaterialTextView titleMerchantDetails = ViewBindings.findChildViewById(rootView, id);
      if (titleMerchantDetails == null) {
        break missingId;
      }

      id = R.id.titleOrderDetails;
      MaterialTextView titleOrderDetails = ViewBindings.findChildViewById(rootView, id);
      if (titleOrderDetails == null) {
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

      // Reached only when all 27 lookups returned views; the cast of rootView is the last point
      // where a wrongly typed root can still fail.
      return new ReceiptClaimBinding((ConstraintLayout) rootView, btnClaim, btnScanMerchantDetails,
          datePickerButton, etAdditionalInfo, etAmount, etMerchantLocation, etMerchantName,
          etMerchantPhoneNumber, etOrder, linearLayoutMerchantDetails, lyAdditionalInfo, lyAmount,
          lyDate, lyInfo, lyMerchantLocation, lyMerchantName, lyMerchantPhoneNumber, lyOrder,
          lyOrderDetails, materialTextView3, shapeableImageView2, timePickerButton,
          titleMerchantDetails, titleOrderDetails, toolbar, txtWalletBalance, txtWalletName);
    }
    // getResourceName turns the numeric id into its full resource name for the message; for
    // example, if the first ten lookups succeed and the eleventh returns null, id is
    // R.id.lyAdditionalInfo and that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so inflate and bind declare nothing and callers never receive a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
