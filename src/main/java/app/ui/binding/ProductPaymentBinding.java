/*
 * Gives typed access to the child views of the eservices_product_payment layout. The inflate
 * overloads create the layout from a LayoutInflater and pass its root to bind. bind looks up each
 * required child by id in a fixed order, casts it to its expected class and hands the results to
 * the constructor; bind can also be called directly on a root inflated elsewhere. After
 * construction nothing changes: every field is final and set once, and getRoot hands back the
 * outer ConstraintLayout under which bind found all the other views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.google.android.material.textview.MaterialTextView;
import com.quadatro.viva.R;
import androidx.viewbinding.ViewBindings;

public final class ProductPaymentBinding {
  /**
   * Outer view of the layout; only the cast at the end of bind enforces that it is a
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CircularRevealCardView btnOperation;

  @NonNull
  public final LinearLayout creditCardContainer;

  @NonNull
  public final ScrollView creditCardScrollView;

  /**
   * Both expand-collapse icons are plain ImageViews, and bind casts to ImageView, so any ImageView
   * subclass carrying these ids is accepted.
   */
  @NonNull
  public final ImageView expandCollapseIcon;

  @NonNull
  public final ImageView expandCollapseIconCreditCard;

  @NonNull
  public final TextView headerCreditCard;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout headerLayoutCreditCard;

  @NonNull
  public final ConstraintLayout lyPayment;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The androidx appcompat Toolbar rather than android.widget.Toolbar, which is the type
   * AppCompatActivity.setSupportActionBar accepts.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MaterialTextView txtOperation;

  @NonNull
  public final LinearLayout walletsContainer;

  @NonNull
  public final TextView walletsHeader;

  @NonNull
  public final ScrollView walletsScrollView;

  /**
   * Stores the arguments as given without null or type checks. Several parameters share a class
   * (two ConstraintLayouts, three LinearLayouts, two ScrollViews, two ImageViews, two TextViews),
   * so swapping two of them still compiles; bind passes them in declaration order.
   */
  public ProductPaymentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircularRevealCardView btnOperation, @NonNull LinearLayout creditCardContainer,
      @NonNull ScrollView creditCardScrollView, @NonNull ImageView expandCollapseIcon,
      @NonNull ImageView expandCollapseIconCreditCard, @NonNull TextView headerCreditCard,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout headerLayoutCreditCard,
      @NonNull ConstraintLayout lyPayment, @NonNull ProgressBar progressBar,
      @NonNull Toolbar toolbar, @NonNull MaterialTextView txtOperation,
      @NonNull LinearLayout walletsContainer, @NonNull TextView walletsHeader,
      @NonNull ScrollView walletsScrollView) {
    this.rootView = rootView;
    this.btnOperation = btnOperation;
    this.creditCardContainer = creditCardContainer;
    this.creditCardScrollView = creditCardScrollView;
    this.expandCollapseIcon = expandCollapseIcon;
    this.expandCollapseIconCreditCard = expandCollapseIconCreditCard;
    this.headerCreditCard = headerCreditCard;
    this.headerLayout = headerLayout;
    this.headerLayoutCreditCard = headerLayoutCreditCard;
    this.lyPayment = lyPayment;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.txtOperation = txtOperation;
    this.walletsContainer = walletsContainer;
    this.walletsHeader = walletsHeader;
    this.walletsScrollView = walletsScrollView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root passed to the constructor; when the instance comes from bind, every other
    // field was found beneath this view.
    return rootView;
  }

  /**
   * Inflates with no parent, so layout_ attributes on the layout's top element are not resolved
   * against any container and the root is left detached.
   */
  @NonNull
  public static ProductPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout's own root rather than parent;
    // parent only supplies layout params, and attaching is done separately below.
    View root = inflater.inflate(R.layout.eservices_product_payment, parent, false);
    // attachToParent true needs a non-null parent; with parent null, addView is called on null and
    // throws NullPointerException before any binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required child is missing the root already sits inside
    // parent when bind throws.
    return bind(root);
  }

  @NonNull
  public static ProductPaymentBinding bind(@NonNull View rootView) {
    // id tracks the view currently looked up, so a missing one can be named in the error
    int id = R.id.btnOperation;
    // findChildViewById searches the descendants of rootView, not rootView itself; a view with
    // this id but another class fails the cast with ClassCastException instead of producing the
    // missing-view error.
    CircularRevealCardView btnOperation = (CircularRevealCardView) ViewBindings.findChildViewById(rootView, R.id.btnOperation);
    // Each lookup runs only if the previous one succeeded, so when several views are missing only
    // the first in this order is reported.
    if (btnOperation != null) {
      id = R.id.creditCardContainer;
      LinearLayout creditCardContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.creditCardContainer);
      if (creditCardContainer != null) {
        id = R.id.creditCardScrollView;
        ScrollView creditCardScrollView = (ScrollView) ViewBindings.findChildViewById(rootView, R.id.creditCardScrollView);
        if (creditCardScrollView != null) {
          id = R.id.expandCollapseIcon;
          ImageView expandCollapseIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.expandCollapseIcon);
          if (expandCollapseIcon != null) {
            id = R.id.expandCollapseIconCreditCard;
            ImageView expandCollapseIconCreditCard = (ImageView) ViewBindings.findChildViewById(rootView, R.id.expandCollapseIconCreditCard);
            if (expandCollapseIconCreditCard != null) {
              id = R.id.headerCreditCard;
              TextView headerCreditCard = (TextView) ViewBindings.findChildViewById(rootView, R.id.headerCreditCard);
              if (headerCreditCard != null) {
                id = R.id.headerLayout;
                LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.headerLayout);
                if (headerLayout != null) {
                  id = R.id.headerLayoutCreditCard;
                  LinearLayout headerLayoutCreditCard = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.headerLayoutCreditCard);
                  if (headerLayoutCreditCard != null) {
                    id = R.id.lyPayment;
                    ConstraintLayout lyPayment = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.lyPayment);
                    if (lyPayment != null) {
                      id = R.id.progressBar;
                      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progressBar);
                      if (progressBar != null) {
                        id = R.id.toolbar;
                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                        if (toolbar != null) {
                          id = R.id.txtOperation;
                          MaterialTextView txtOperation = (MaterialTextView) ViewBindings.findChildViewById(rootView, R.id.txtOperation);
                          if (txtOperation != null) {
                            id = R.id.walletsContainer;
                            LinearLayout walletsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.walletsContainer);
                            if (walletsContainer != null) {
                              id = R.id.walletsHeader;
                              TextView walletsHeader = (TextView) ViewBindings.findChildViewById(rootView, R.id.walletsHeader);
                              if (walletsHeader != null) {
                                id = R.id.walletsScrollView;
                                ScrollView walletsScrollView = (ScrollView) ViewBindings.findChildViewById(rootView, R.id.walletsScrollView);
                                if (walletsScrollView != null) {
                                  // Reached only when all fifteen lookups are non-null; the root
                                  // is cast here, so a root that is not a ConstraintLayout throws
                                  // ClassCastException after every child was found.
                                  return new ProductPaymentBinding((ConstraintLayout) rootView,
                                      btnOperation, creditCardContainer, creditCardScrollView,
                                      expandCollapseIcon, expandCollapseIconCreditCard,
                                      headerCreditCard, headerLayout, headerLayoutCreditCard,
                                      lyPayment, progressBar, toolbar, txtOperation,
                                      walletsContainer, walletsHeader, walletsScrollView);
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached when any lookup returns null, with id still set to that lookup: for example, if
    // btnOperation and creditCardContainer are found but creditCardScrollView is not, id was last
    // set to R.id.creditCardScrollView, and getResourceName gives its full package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Signalled as NullPointerException, so code recovering from a failed bind or inflate must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
