/*
 * Binds a card layout holding an image and three text views, which suggests it is inflated once
 * per list row. The single inflate method always takes the parent and an attach flag and then
 * calls bind. bind looks up the four children by id and throws at the first one it does not find,
 * so a returned object has all of its fields set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/** View binding for `live_account_gift_item`. */
public final class WelvoVexGiftItemBinding {
  /**
   * The root is a MaterialCardView; bind casts the view it is given to that type, and any other
   * root type throws ClassCastException.
   */
  @NonNull public final MaterialCardView root;

  /**
   * Filled from the id imageView6, so the field name and the id differ. A missing-view error names
   * imageView6, not imageView.
   */
  @NonNull public final ImageView imageView;

  @NonNull public final TextView textDescription;

  @NonNull public final TextView textPoints;

  @NonNull public final TextView textTitle;

  public WelvoVexGiftItemBinding(
      @NonNull MaterialCardView root,
      @NonNull ImageView imageView,
      @NonNull TextView textDescription,
      @NonNull TextView textPoints,
      @NonNull TextView textTitle) {
    this.root = root;
    this.imageView = imageView;
    this.textDescription = textDescription;
    this.textPoints = textPoints;
    this.textTitle = textTitle;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static WelvoVexGiftItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for LayoutParams only. With attachToParent true the view is added with
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.live_account_gift_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelvoVexGiftItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order listed, and the first one that returns null ends the block with
      // id still pointing at it.
      id = R.id.imageView6;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textDescription;
      TextView textDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.textPoints;
      TextView textPoints = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textPoints == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The arguments after the root are positional, and three of them are TextViews, so their
      // order must follow the constructor's parameters.
      return new WelvoVexGiftItemBinding((MaterialCardView) rootView, imageView, textDescription,
          textPoints, textTitle);
    }
    // Example: if the text view with id textPoints is absent, the first two lookups succeed, id is
    // left as R.id.textPoints, and the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
