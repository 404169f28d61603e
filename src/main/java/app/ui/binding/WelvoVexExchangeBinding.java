/*
 * Gives typed, final references to the views of one inflated layout, so callers never look up
 * children themselves. Both inflate overloads build the view tree with LayoutInflater and pass its
 * root to bind. bind looks up twenty children by id in a fixed order and passes them, with the
 * root, to the constructor. It either returns a fully filled object or throws at the first id it
 * cannot find, so no caller ever receives a partly bound instance. After construction the object
 * only holds these references and keeps no other state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/** View binding for `live_account_exchange_activity`. */
public final class WelvoVexExchangeBinding {
  /**
   * Top view of the inflated layout, returned by getRoot; bind casts the view it is given to
   * ConstraintLayout, so the layout's root element must be one.
   */
  @NonNull public final ConstraintLayout root;

  /**
   * Each field from here on holds the child that bind found under the id of the same name, and
   * none is null once bind has built the object.
   */
  @NonNull public final CircularRevealCardView btnOperation;

  @NonNull public final MaterialAutoCompleteTextView edtBeneficiaryWallet;

  @NonNull public final TextInputEditText etAmount;

  @NonNull public final TextInputEditText etTotalAmount;

  @NonNull public final TextView labelFees;

  @NonNull public final ConstraintLayout lyAddWalet;

  @NonNull public final TextInputLayout lyAmount;

  @NonNull public final TextInputLayout lyBeneficiaryWallet;

  @NonNull public final ConstraintLayout lyExchange;

  @NonNull public final LinearLayout lyFees;

  @NonNull public final ConstraintLayout lyInfo;

  @NonNull public final LinearLayout lyRate;

  @NonNull public final TextInputLayout lyTotalAmount;

  @NonNull public final MaterialToolbar toolbar;

  @NonNull public final TextView txtExchangeRate;

  @NonNull public final TextView txtFees;

  @NonNull public final MaterialTextView txtOperation;

  @NonNull public final TextView txtTotalFees;

  @NonNull public final TextView txtWalletBalance;

  @NonNull public final TextView txtWalletName;

  /**
   * Stores the given views without looking anything up or checking them; bind is the path that
   * guarantees each one came from the same hierarchy and is non-null.
   */
  public WelvoVexExchangeBinding(
      @NonNull ConstraintLayout root,
      @NonNull CircularRevealCardView btnOperation,
      @NonNull MaterialAutoCompleteTextView edtBeneficiaryWallet,
      @NonNull TextInputEditText etAmount,
      @NonNull TextInputEditText etTotalAmount,
      @NonNull TextView labelFees,
      @NonNull ConstraintLayout lyAddWalet,
      @NonNull TextInputLayout lyAmount,
      @NonNull TextInputLayout lyBeneficiaryWallet,
      @NonNull ConstraintLayout lyExchange,
      @NonNull LinearLayout lyFees,
      @NonNull ConstraintLayout lyInfo,
      @NonNull LinearLayout lyRate,
      @NonNull TextInputLayout lyTotalAmount,
      @NonNull MaterialToolbar toolbar,
      @NonNull TextView txtExchangeRate,
      @NonNull TextView txtFees,
      @NonNull MaterialTextView txtOperation,
      @NonNull TextView txtTotalFees,
      @NonNull TextView txtWalletBalance,
      @NonNull TextView txtWalletName) {
    this.root = root;
    this.btnOperation = btnOperation;
    this.edtBeneficiaryWallet = edtBeneficiaryWallet;
    this.etAmount = etAmount;
    this.etTotalAmount = etTotalAmount;
    this.labelFees = labelFees;
    this.lyAddWalet = lyAddWalet;
    this.lyAmount = lyAmount;
    this.lyBeneficiaryWallet = lyBeneficiaryWallet;
    this.lyExchange = lyExchange;
    this.lyFees = lyFees;
    this.lyInfo = lyInfo;
    this.lyRate = lyRate;
    this.lyTotalAmount = lyTotalAmount;
    this.toolbar = toolbar;
    this.txtExchangeRate = txtExchangeRate;
    this.txtFees = txtFees;
    this.txtOperation = txtOperation;
    this.txtTotalFees = txtTotalFees;
    this.txtWalletBalance = txtWalletBalance;
    this.txtWalletName = txtWalletName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root stored at construction each time, without a new lookup or inflation.
    return root;
  }

  @NonNull
  public static WelvoVexExchangeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater cannot turn the root's layout_ attributes into
    // LayoutParams, so the root starts without parent-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelvoVexExchangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build LayoutParams for that
    // parent while still returning the layout's own root rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.live_account_exchange_activity, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly and a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelvoVexExchangeBinding bind(@NonNull View rootView) {
    // Always holds the id of the most recent lookup, so after a break it is the id of the view
    // that was not found.
    int id;
    // A break from this labelled block skips the return and falls through to the exception. Only a
    // complete set of lookups reaches the constructor.
    missingId: {
      id = R.id.btnOperation;
      // Each id is assigned before its lookup, which keeps the reported id correct. A view that
      // has this id but a different class throws ClassCastException here instead of being reported
      // as missing.
      CircularRevealCardView btnOperation = (CircularRevealCardView) ViewBindings.findChildViewById(rootView, id);
      if (btnOperation == null) {
        break missingId;
      }

      id = R.id.edtBeneficiaryWallet;
      MaterialAutoCompleteTextView edtBeneficiaryWallet =
          (MaterialAutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
      if (edtBeneficiaryWallet == null) {
        break missingId;
      }

      id = R.id.etAmount;
      TextInputEditText etAmount = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      id = R.id.etTotalAmount;
      TextInputEditText etTotalAmount = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etTotalAmount == null) {
        break missingId;
      }

      id = R.id.labelFees;
      TextView labelFees = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelFees == null) {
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

      id = R.id.lyBeneficiaryWallet;
      TextInputLayout lyBeneficiaryWallet = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyBeneficiaryWallet == null) {
        break missingId;
      }

      id = R.id.lyExchange;
      ConstraintLayout lyExchange = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyExchange == null) {
        break missingId;
      }

      id = R.id.lyFees;
      LinearLayout lyFees = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyFees == null) {
        break missingId;
      }

      id = R.id.lyInfo;
      ConstraintLayout lyInfo = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyInfo == null) {
        break missingId;
      }

      id = R.id.lyRate;
      LinearLayout lyRate = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyRate == null) {
        break missingId;
      }

      id = R.id.lyTotalAmount;
      TextInputLayout lyTotalAmount = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyTotalAmount == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtExchangeRate;
      TextView txtExchangeRate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtExchangeRate == null) {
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

      id = R.id.txtTotalFees;
      TextView txtTotalFees = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtTotalFees == null) {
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

      // Arguments are matched to constructor parameters by position. Many share the type TextView,
      // so swapping two of them still compiles but binds the wrong view to a field.
      return new WelvoVexExchangeBinding((ConstraintLayout) rootView, btnOperation,
          edtBeneficiaryWallet, etAmount, etTotalAmount, labelFees, lyAddWalet, lyAmount,
          lyBeneficiaryWallet, lyExchange, lyFees, lyInfo, lyRate, lyTotalAmount, toolbar,
          txtExchangeRate, txtFees, txtOperation, txtTotalFees, txtWalletBalance, txtWalletName);
    }
    // Turns the numeric id into its resource name for the message. For example, if etAmount is
    // absent, the first three lookups succeed, the fourth sets id to R.id.etAmount and breaks, and
    // the message names that id's resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, keeps the @NonNull contract of bind and of every
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
