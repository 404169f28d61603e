/*
 * Binds the new_wallet_activation layout to final fields: the root ConstraintLayout plus
 * twenty-nine child views. Either inflate overload ends in bind, which resolves the children one
 * at a time in declaration order. bind stops at the first absent child and names it in a
 * NullPointerException, so only a tree holding all twenty-nine yields an instance. The text entry
 * parts are split between TextInputLayout fields and TextInputEditText fields, and each of these
 * is looked up by its own id. A layout that keeps one of those views but drops another therefore
 * still fails to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances never change after construction. Each field refers to a view inside the tree returned
 * by getRoot, so a binding is only meaningful while that tree is in use.
 */
public final class NewWalletActivationBinding {
  @androidx.annotation.NonNull
  public final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final AppCompatButton btnActivate;

  @androidx.annotation.NonNull
  public final AppCompatButton btnConfirm;

  @androidx.annotation.NonNull
  public final ConstraintLayout constraintLayout4;

  @androidx.annotation.NonNull
  public final TextView errorMessage;

  @androidx.annotation.NonNull
  public final TextInputEditText etConfirmPassword;

  @androidx.annotation.NonNull
  public final TextInputEditText etEmail;

  @androidx.annotation.NonNull
  public final TextInputEditText etFirstName;

  @androidx.annotation.NonNull
  public final TextInputEditText etLastName;

  @androidx.annotation.NonNull
  public final TextInputEditText etPassword;

  /**
   * Looked up by R.id.et_pincode, not by an id spelled like the field, so searching the layout for
   * etPincode finds nothing.
   */
  @androidx.annotation.NonNull
  public final TextInputEditText etPincode;

  @androidx.annotation.NonNull
  public final ConstraintLayout layoutRegister;

  @androidx.annotation.NonNull
  public final FrameLayout layoutVerify;

  @androidx.annotation.NonNull
  public final LinearLayoutCompat linearLayoutCompat2;

  @androidx.annotation.NonNull
  public final LinearLayoutCompat linearLayoutCompat3;

  @androidx.annotation.NonNull
  public final LinearLayoutCompat linearLayoutCompat4;

  @androidx.annotation.NonNull
  public final TextInputLayout lyConfirmPassword;

  @androidx.annotation.NonNull
  public final TextInputLayout lyEmail;

  @androidx.annotation.NonNull
  public final TextInputLayout lyFirstName;

  @androidx.annotation.NonNull
  public final TextInputLayout lyLastName;

  @androidx.annotation.NonNull
  public final TextInputLayout lyPassword;

  @androidx.annotation.NonNull
  public final TabLayout tabLayout;

  /**
   * textView40 and textView41 are bound by ids with exactly these names, R.id.textView40 and
   * R.id.textView41.
   */
  @androidx.annotation.NonNull
  public final TextView textView40;

  @androidx.annotation.NonNull
  public final TextView textView41;

  /**
   * Resolved from R.id.tl_pincode; the field uses the camel-case form of that id.
   */
  @androidx.annotation.NonNull
  public final TextInputLayout tlPincode;

  /**
   * Declared as the androidx.appcompat Toolbar rather than the MaterialToolbar used by the other
   * bindings here. MaterialToolbar extends this class, so a MaterialToolbar in the layout still
   * passes the cast in bind.
   */
  @androidx.annotation.NonNull
  public final Toolbar toolbar;

  /**
   * Resolved from R.id.tv_about.
   */
  @androidx.annotation.NonNull
  public final TextView tvAbout;

  @androidx.annotation.NonNull
  public final TextView txtPhoneNumber;

  @androidx.annotation.NonNull
  public final TextView txtUsername;

  @androidx.annotation.NonNull
  public final ViewPager2 viewPager;

  /**
   * The parameter order must match the argument list in bind exactly. Many neighbouring parameters
   * share a type (six TextInputEditText, six TextInputLayout, five TextView), so swapping two of
   * them compiles without complaint and silently crosses the fields.
   */
  public NewWalletActivationBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull AppCompatButton btnActivate,
      @androidx.annotation.NonNull AppCompatButton btnConfirm,
      @androidx.annotation.NonNull ConstraintLayout constraintLayout4,
      @androidx.annotation.NonNull TextView errorMessage,
      @androidx.annotation.NonNull TextInputEditText etConfirmPassword,
      @androidx.annotation.NonNull TextInputEditText etEmail,
      @androidx.annotation.NonNull TextInputEditText etFirstName,
      @androidx.annotation.NonNull TextInputEditText etLastName,
      @androidx.annotation.NonNull TextInputEditText etPassword,
      @androidx.annotation.NonNull TextInputEditText etPincode,
      @androidx.annotation.NonNull ConstraintLayout layoutRegister,
      @androidx.annotation.NonNull FrameLayout layoutVerify,
      @androidx.annotation.NonNull LinearLayoutCompat linearLayoutCompat2,
      @androidx.annotation.NonNull LinearLayoutCompat linearLayoutCompat3,
      @androidx.annotation.NonNull LinearLayoutCompat linearLayoutCompat4,
      @androidx.annotation.NonNull TextInputLayout lyConfirmPassword,
      @androidx.annotation.NonNull TextInputLayout lyEmail,
      @androidx.annotation.NonNull TextInputLayout lyFirstName,
      @androidx.annotation.NonNull TextInputLayout lyLastName,
      @androidx.annotation.NonNull TextInputLayout lyPassword, @androidx.annotation.NonNull TabLayout tabLayout,
      @androidx.annotation.NonNull TextView textView40, @androidx.annotation.NonNull TextView textView41,
      @androidx.annotation.NonNull TextInputLayout tlPincode, @androidx.annotation.NonNull Toolbar toolbar,
      @androidx.annotation.NonNull TextView tvAbout, @androidx.annotation.NonNull TextView txtPhoneNumber,
      @androidx.annotation.NonNull TextView txtUsername, @androidx.annotation.NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnActivate = btnActivate;
    this.btnConfirm = btnConfirm;
    this.constraintLayout4 = constraintLayout4;
    this.errorMessage = errorMessage;
    this.etConfirmPassword = etConfirmPassword;
    this.etEmail = etEmail;
    this.etFirstName = etFirstName;
    this.etLastName = etLastName;
    this.etPassword = etPassword;
    this.etPincode = etPincode;
    this.layoutRegister = layoutRegister;
    this.layoutVerify = layoutVerify;
    this.linearLayoutCompat2 = linearLayoutCompat2;
    this.linearLayoutCompat3 = linearLayoutCompat3;
    this.linearLayoutCompat4 = linearLayoutCompat4;
    this.lyConfirmPassword = lyConfirmPassword;
    this.lyEmail = lyEmail;
    this.lyFirstName = lyFirstName;
    this.lyLastName = lyLastName;
    this.lyPassword = lyPassword;
    this.tabLayout = tabLayout;
    this.textView40 = textView40;
    this.textView41 = textView41;
    this.tlPincode = tlPincode;
    this.toolbar = toolbar;
    this.tvAbout = tvAbout;
    this.txtPhoneNumber = txtPhoneNumber;
    this.txtUsername = txtUsername;
    this.viewPager = viewPager;
  }

  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static NewWalletActivationBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // Inflates with no parent: the view gets no container layout params and stays detached until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static NewWalletActivationBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // parent is only used to derive layout params here; the false keeps the inflater from
    // attaching, leaving that choice to attachToParent.
    View root = inflater.inflate(R.layout.new_wallet_activation, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null, before bind
      // ever runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static NewWalletActivationBinding bind(@androidx.annotation.NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // The lookups run in field order, so when several views are absent the exception reports the
    // earliest one. For example, if both etEmail and viewPager are missing, the block breaks at
    // etEmail with id set to R.id.etEmail, and viewPager is never searched.
    missingId: {
      id = R.id.btnActivate;
      AppCompatButton btnActivate = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnActivate == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      AppCompatButton btnConfirm = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.constraintLayout4;
      ConstraintLayout constraintLayout4 = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout4 == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.etConfirmPassword;
      TextInputEditText etConfirmPassword = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText etEmail = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etFirstName;
      TextInputEditText etFirstName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etFirstName == null) {
        break missingId;
      }

      id = R.id.etLastName;
      TextInputEditText etLastName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etLastName == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText etPassword = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      // The id spelling differs from the local name; a rename in the layout has to update this
      // line, or the lookup fails at bind time.
      id = R.id.et_pincode;
      TextInputEditText etPincode = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etPincode == null) {
        break missingId;
      }

      id = R.id.layoutRegister;
      ConstraintLayout layoutRegister = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutRegister == null) {
        break missingId;
      }

      id = R.id.layoutVerify;
      FrameLayout layoutVerify = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutVerify == null) {
        break missingId;
      }

      id = R.id.linearLayoutCompat2;
      LinearLayoutCompat linearLayoutCompat2 = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutCompat2 == null) {
        break missingId;
      }

      id = R.id.linearLayoutCompat3;
      LinearLayoutCompat linearLayoutCompat3 = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutCompat3 == null) {
        break missingId;
      }

      id = R.id.linearLayoutCompat4;
      LinearLayoutCompat linearLayoutCompat4 = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutCompat4 == null) {
        break missingId;
      }

      id = R.id.lyConfirmPassword;
      TextInputLayout lyConfirmPassword = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyConfirmPassword == null) {
        break missingId;
      }

      id = R.id.lyEmail;
      TextInputLayout lyEmail = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyEmail == null) {
        break missingId;
      }

      id = R.id.lyFirstName;
      TextInputLayout lyFirstName = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyFirstName == null) {
        break missingId;
      }

      id = R.id.lyLastName;
      TextInputLayout lyLastName = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyLastName == null) {
        break missingId;
      }

      id = R.id.lyPassword;
      TextInputLayout lyPassword = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyPassword == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.textView40;
      TextView textView40 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView40 == null) {
        break missingId;
      }

      id = R.id.textView41;
      TextView textView41 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView41 == null) {
        break missingId;
      }

      // Same underscore id style as et_pincode; tl_pincode is the id, tlPincode only the Java
      // name.
      id = R.id.tl_pincode;
      TextInputLayout tlPincode = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tlPincode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // tv_about is the layout id behind tvAbout.
      id = R.id.tv_about;
      TextView tvAbout = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.txtPhoneNumber;
      TextView txtPhoneNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtPhoneNumber == null) {
        break missingId;
      }

      id = R.id.txtUsername;
      TextView txtUsername = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtUsername == null) {
        break missingId;
      }

      // viewPager is the last lookup, so the constructor below is reached only after all
      // twenty-nine checks have passed.
      id = R.id.viewPager;
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a tree with any other root class throws
      // ClassCastException even when every child is found.
      return new NewWalletActivationBinding((ConstraintLayout) rootView, btnActivate, btnConfirm,
          constraintLayout4, errorMessage, etConfirmPassword, etEmail, etFirstName, etLastName,
          etPassword, etPincode, layoutRegister, layoutVerify, linearLayoutCompat2, linearLayoutCompat3,
          linearLayoutCompat4, lyConfirmPassword, lyEmail, lyFirstName, lyLastName, lyPassword, tabLayout,
          textView40, textView41, tlPincode, toolbar, tvAbout, txtPhoneNumber, txtUsername, viewPager);
    }
    // id is still the value set just before the failing lookup, so getResourceName turns it into a
    // package:type/entry string, such as one ending in id/tv_about.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
