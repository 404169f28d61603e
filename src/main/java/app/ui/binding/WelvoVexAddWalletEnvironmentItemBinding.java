/*
 * Binds the live_account_add_wallet_environment_item layout, whose root is a MaterialCardView
 * holding one ImageView and two TextViews. inflate inflates the layout and passes the root to
 * bind. bind checks the three children in order and throws on the first one missing, so every
 * returned binding has all three. Only the three-argument inflate is offered, so callers always
 * give the parent and the attach flag.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

public final class WelvoVexAddWalletEnvironmentItemBinding {
  @androidx.annotation.NonNull
  public final MaterialCardView rootView;

  /**
   * Resolved from R.id.imageView7, so the field name and the layout id differ.
   */
  @androidx.annotation.NonNull
  public final ImageView imageView;

  @androidx.annotation.NonNull
  public final TextView txtReference;

  @androidx.annotation.NonNull
  public final TextView txtType;

  public WelvoVexAddWalletEnvironmentItemBinding(@androidx.annotation.NonNull MaterialCardView rootView,
      @androidx.annotation.NonNull ImageView imageView, @androidx.annotation.NonNull TextView txtReference,
      @androidx.annotation.NonNull TextView txtType) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.txtReference = txtReference;
    this.txtType = txtType;
  }

  @androidx.annotation.NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static WelvoVexAddWalletEnvironmentItemBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only shapes the layout params; false leaves the view detached unless attachToParent
    // asks otherwise.
    View root = inflater.inflate(R.layout.live_account_add_wallet_environment_item, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static WelvoVexAddWalletEnvironmentItemBinding bind(@androidx.annotation.NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Because id is assigned before each lookup, a missing image reports imageView7 and never the
    // field name imageView.
    missingId: {
      id = R.id.imageView7;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.txtReference;
      TextView txtReference = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtReference == null) {
        break missingId;
      }

      id = R.id.txtType;
      TextView txtType = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtType == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView, or ClassCastException is
      // thrown.
      return new WelvoVexAddWalletEnvironmentItemBinding((MaterialCardView) rootView, imageView,
          txtReference, txtType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
