/*
 * Holds typed references to the views of the live_profile layout, so callers can reach them
 * without repeated lookups. A binding comes either from inflate, which inflates the layout and
 * then hands its root to bind, or from calling bind directly on a view already inflated from that
 * layout. bind resolves ten children by id in a fixed order and stops at the first one it cannot
 * find, throwing an exception that names it. A constructed instance therefore has every field set,
 * and getRoot returns the ConstraintLayout those lookups ran against.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once in the constructor, so a binding stays tied to the one view
 * tree it was built from and is never re-pointed.
 */
public final class LiveProfileBinding {
  @androidx.annotation.NonNull
  public final ConstraintLayout rootView;

  @androidx.annotation.NonNull
  public final AppCompatButton btnGenerateVnc;

  @androidx.annotation.NonNull
  public final LinearLayout lyEmail;

  @androidx.annotation.NonNull
  public final ConstraintLayout lyVnc;

  @androidx.annotation.NonNull
  public final ProgressBar pgVncLoading;

  @androidx.annotation.NonNull
  public final MaterialToolbar toolbar;

  @androidx.annotation.NonNull
  public final TextView tvAccInfo;

  @androidx.annotation.NonNull
  public final TextView tvEmail;

  @androidx.annotation.NonNull
  public final TextView tvEmailTitle;

  @androidx.annotation.NonNull
  public final TextView tvVnc;

  @androidx.annotation.NonNull
  public final TextView tvVncTitle;

  /**
   * Stores the views as given and checks none of them; bind is the path that guarantees each
   * argument was really found under the root.
   */
  public LiveProfileBinding(@androidx.annotation.NonNull ConstraintLayout rootView,
      @androidx.annotation.NonNull AppCompatButton btnGenerateVnc,
      @androidx.annotation.NonNull LinearLayout lyEmail, @androidx.annotation.NonNull ConstraintLayout lyVnc,
      @androidx.annotation.NonNull ProgressBar pgVncLoading,
      @androidx.annotation.NonNull MaterialToolbar toolbar, @androidx.annotation.NonNull TextView tvAccInfo,
      @androidx.annotation.NonNull TextView tvEmail, @androidx.annotation.NonNull TextView tvEmailTitle,
      @androidx.annotation.NonNull TextView tvVnc, @androidx.annotation.NonNull TextView tvVncTitle) {
    this.rootView = rootView;
    this.btnGenerateVnc = btnGenerateVnc;
    this.lyEmail = lyEmail;
    this.lyVnc = lyVnc;
    this.pgVncLoading = pgVncLoading;
    this.toolbar = toolbar;
    this.tvAccInfo = tvAccInfo;
    this.tvEmail = tvEmail;
    this.tvEmailTitle = tvEmailTitle;
    this.tvVnc = tvVnc;
    this.tvVncTitle = tvVncTitle;
  }

  @androidx.annotation.NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static LiveProfileBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // No parent is given here, so the inflated root gets no container-specific layout params and
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static LiveProfileBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params suited to that container, while false
    // stops it from attaching the view itself; attaching happens below, and only on request.
    View root = inflater.inflate(R.layout.live_profile, parent, false);
    if (attachToParent) {
      // If attachToParent is true while parent is null, this call throws NullPointerException and
      // no binding is returned.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static LiveProfileBinding bind(@androidx.annotation.NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Each step writes the resource id into id before its lookup, so when a break leaves this
    // block, id still holds the id that failed. For example, if only tvVnc is absent, the first
    // nine lookups pass, id is R.id.tvVnc, and the message below names that entry. A child found
    // under an id but of a different class than its cast expects throws ClassCastException
    // instead.
    missingId: {
      id = R.id.btnGenerateVnc;
      AppCompatButton btnGenerateVnc = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateVnc == null) {
        break missingId;
      }

      id = R.id.lyEmail;
      LinearLayout lyEmail = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyEmail == null) {
        break missingId;
      }

      id = R.id.lyVnc;
      ConstraintLayout lyVnc = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (lyVnc == null) {
        break missingId;
      }

      id = R.id.pgVncLoading;
      ProgressBar pgVncLoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (pgVncLoading == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAccInfo;
      TextView tvAccInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAccInfo == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView tvEmail = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvEmailTitle;
      TextView tvEmailTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEmailTitle == null) {
        break missingId;
      }

      id = R.id.tvVnc;
      TextView tvVnc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVnc == null) {
        break missingId;
      }

      id = R.id.tvVncTitle;
      TextView tvVncTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVncTitle == null) {
        break missingId;
      }

      // rootView itself is cast, so binding a tree whose root is not a ConstraintLayout throws
      // ClassCastException even when all ten children are present.
      return new LiveProfileBinding((ConstraintLayout) rootView, btnGenerateVnc, lyEmail, lyVnc,
          pgVncLoading, toolbar, tvAccInfo, tvEmail, tvEmailTitle, tvVnc, tvVncTitle);
    }
    // getResourceName returns the full package:type/entry form, such as one ending in id/tvVnc, so
    // the message points at the layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
