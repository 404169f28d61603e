/*
 * Binds the live_account_add_wallet_activity layout, whose root is a RelativeLayout holding a
 * TabLayout, a MaterialToolbar and a ViewPager2. Both inflate overloads end in bind, which checks
 * the three children in that order and throws on the first one it cannot find. A returned binding
 * therefore always carries all three views, and getRoot gives back the RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.quadatro.viva.R;

import androidx.viewbinding.ViewBindings;

/**
 * The class name does not match the layout it inflates; the layout is
 * live_account_add_wallet_activity.
 */
public final class WelvoVexAddWalletActivityBinding {
  @androidx.annotation.NonNull
  public final RelativeLayout rootView;

  @androidx.annotation.NonNull
  public final TabLayout tabLayout;

  @androidx.annotation.NonNull
  public final MaterialToolbar toolbar;

  @androidx.annotation.NonNull
  public final ViewPager2 viewPager;

  public WelvoVexAddWalletActivityBinding(@androidx.annotation.NonNull RelativeLayout rootView,
      @androidx.annotation.NonNull TabLayout tabLayout,
      @androidx.annotation.NonNull MaterialToolbar toolbar, @androidx.annotation.NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @androidx.annotation.NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static WelvoVexAddWalletActivityBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // No parent is given: the root is not attached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static WelvoVexAddWalletActivityBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves attaching to the flag below, while parent still shapes the layout
    // params.
    View root = inflater.inflate(R.layout.live_account_add_wallet_activity, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static WelvoVexAddWalletActivityBinding bind(@androidx.annotation.NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Each lookup sets id first, so a missing viewPager, for example, leaves id at R.id.viewPager
    // after tabLayout and toolbar have both been found.
    missingId: {
      id = R.id.tabLayout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root class throws
      // ClassCastException here.
      return new WelvoVexAddWalletActivityBinding((RelativeLayout) rootView, tabLayout, toolbar,
          viewPager);
    }
    // The message carries the resource name of the first id that failed, not its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
