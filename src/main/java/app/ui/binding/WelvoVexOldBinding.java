/*
 * Gives typed, final references to the four children of a layout holding a toolbar, a text view
 * and two containers. The inflate overloads build the tree and pass its root to bind. bind checks
 * each child in order and either returns a fully filled object or throws, naming the first id it
 * could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/** View binding for `live_account_old`. */
public final class WelvoVexOldBinding {
  /**
   * bind casts the given view to this type, so the layout root must be a ConstraintLayout.
   */
  @NonNull public final ConstraintLayout root;

  @NonNull public final ConstraintLayout layoutSignedIn;

  @NonNull public final MaterialTextView materialTextView;

  @NonNull public final LinearLayout rlPayment;

  @NonNull public final MaterialToolbar toolbar;

  /**
   * Stores the views without checks; bind is the path that guarantees each one is non-null.
   */
  public WelvoVexOldBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout layoutSignedIn, @NonNull MaterialTextView materialTextView,
      @NonNull LinearLayout rlPayment, @NonNull MaterialToolbar toolbar) {
    this.root = root;
    this.layoutSignedIn = layoutSignedIn;
    this.materialTextView = materialTextView;
    this.rlPayment = rlPayment;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static WelvoVexOldBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so no parent LayoutParams are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelvoVexOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout's own root. Attaching is done afterwards only
    // on request, and then the parent must be non-null.
    View root = inflater.inflate(R.layout.live_account_old, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelvoVexOldBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The id is set before each lookup so that a break leaves it naming the view that failed.
      id = R.id.layoutSignedIn;
      ConstraintLayout layoutSignedIn = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutSignedIn == null) {
        break missingId;
      }

      id = R.id.materialTextView;
      MaterialTextView materialTextView = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (materialTextView == null) {
        break missingId;
      }

      // Filled from the id rl_payment; the field name rlPayment does not match it.
      id = R.id.rl_payment;
      LinearLayout rlPayment = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlPayment == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout throws ClassCastException here.
      return new WelvoVexOldBinding((ConstraintLayout) rootView, layoutSignedIn, materialTextView,
          rlPayment, toolbar);
    }
    // For example, a missing rl_payment leaves id as R.id.rl_payment, and the message shows that
    // resource name rather than rlPayment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
