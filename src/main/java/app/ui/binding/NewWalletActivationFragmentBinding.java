/*
 * Binds the new_wallet_activation_fragment layout: a ConstraintLayout root holding a CardView and
 * three ImageViews. inflate inflates the layout and passes the root to bind, which checks the four
 * children in order and throws on the first missing one, so an instance always carries all four.
 * Only the three-argument inflate exists, so callers always state the parent and whether to
 * attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/**
 * The fields are final and fixed by the constructor; getRoot returns the same root the four
 * children were found under.
 */
public final class NewWalletActivationFragmentBinding {
  @androidx.annotation.NonNull
  public final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final CardView idCardView;

  @androidx.annotation.NonNull
  public final ImageView ivAdd;

  @androidx.annotation.NonNull
  public final ImageView ivPicture;

  @androidx.annotation.NonNull
  public final ImageView ivRemove;

  public NewWalletActivationFragmentBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull CardView idCardView, @androidx.annotation.NonNull ImageView ivAdd,
      @androidx.annotation.NonNull ImageView ivPicture, @androidx.annotation.NonNull ImageView ivRemove) {
    this.rootView = rootView;
    this.idCardView = idCardView;
    this.ivAdd = ivAdd;
    this.ivPicture = ivPicture;
    this.ivRemove = ivRemove;
  }

  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static NewWalletActivationFragmentBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching is left to the next step, so passing false
    // keeps the view detached for the caller to place.
    View root = inflater.inflate(R.layout.new_wallet_activation_fragment, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static NewWalletActivationFragmentBinding bind(@androidx.annotation.NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // id is set before each lookup, so on a break it names the missing child. For example, if
    // ivPicture is absent, the first two checks pass and id holds R.id.ivPicture when control
    // reaches the throw.
    missingId: {
      id = R.id.idCardView;
      CardView idCardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (idCardView == null) {
        break missingId;
      }

      id = R.id.ivAdd;
      ImageView ivAdd = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.ivPicture;
      ImageView ivPicture = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPicture == null) {
        break missingId;
      }

      id = R.id.ivRemove;
      ImageView ivRemove = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivRemove == null) {
        break missingId;
      }

      // Casting rootView fails with ClassCastException when the layout root is not a
      // ConstraintLayout.
      return new NewWalletActivationFragmentBinding((ConstraintLayout) rootView, idCardView, ivAdd,
          ivPicture, ivRemove);
    }
    // Converts the failing id into its package:type/entry name, so the message identifies the
    // layout entry, for example one ending in id/ivRemove.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
