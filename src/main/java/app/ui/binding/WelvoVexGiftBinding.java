/*
 * Gives typed, final references to the views of a screen made of five children, one of them a
 * RecyclerView. The inflate overloads create the tree with LayoutInflater and hand its root to
 * bind. bind finds each child by id in a fixed order and builds the object only when all five are
 * present; otherwise it throws, naming the first id it could not find.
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
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/** View binding for `live_account_gift_activity`. */
public final class WelvoVexGiftBinding {
  /**
   * bind casts the view it is given to ConstraintLayout, so the layout's root element must be of
   * that type.
   */
  @NonNull public final ConstraintLayout root;

  @NonNull public final ConstraintLayout lyInfo;

  @NonNull public final RecyclerView recyclerView;

  @NonNull public final MaterialToolbar toolbar;

  @NonNull public final TextView txtWalletBalance;

  @NonNull public final TextView txtWalletName;

  /**
   * Only assigns the fields. The non-null guarantee for each view comes from bind.
   */
  public WelvoVexGiftBinding(
      @NonNull ConstraintLayout root,
      @NonNull ConstraintLayout lyInfo,
      @NonNull RecyclerView recyclerView,
      @NonNull MaterialToolbar toolbar,
      @NonNull TextView txtWalletBalance,
      @NonNull TextView txtWalletName) {
    this.root = root;
    this.lyInfo = lyInfo;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.txtWalletBalance = txtWalletBalance;
    this.txtWalletName = txtWalletName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static WelvoVexGiftBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no LayoutParams built from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelvoVexGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root, not the parent.
    // Attaching, when asked for, is done separately, and with attachToParent true a null parent
    // throws on addView.
    View root = inflater.inflate(R.layout.live_account_gift_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelvoVexGiftBinding bind(@NonNull View rootView) {
    int id;
    // Each break jumps past the return to the exception code, leaving id set to the lookup that
    // failed.
    missingId: {
      id = R.id.lyInfo;
      ConstraintLayout lyInfo = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyInfo == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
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

      // A cast failure on rootView throws ClassCastException rather than the missing-view
      // exception.
      return new WelvoVexGiftBinding((ConstraintLayout) rootView, lyInfo, recyclerView, toolbar,
          txtWalletBalance, txtWalletName);
    }
    // The resource name, not the field name, appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
