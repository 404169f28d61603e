/*
 * Wraps a context so that a view's theme overlay attribute takes effect. c reads the overlay id
 * through b and leaves the context alone when there is no overlay or the context is already a d_2
 * for the same id. Otherwise it wraps the context in a new d_2 with that overlay. It then
 * reapplies the theme from the view's attributes on top, which a resolves from two attributes.
 */
package r9;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import k.d_2;

import app.drawable.b_2;

public abstract class a_2 {
   /**
    * Index order matters: a reads entry 0 first and entry 1 as the fallback.
    */
   public static final int[] a = {16842752, b_2.theme};
   public static final int[] b = {b_2.materialThemeOverlay};

   public static int a(Context context, AttributeSet attrs) {
      TypedArray array = context.obtainStyledAttributes(attrs, a);
      int themeId = array.getResourceId(0, 0);
      int fallbackThemeId = array.getResourceId(1, 0);
      array.recycle();
      // The first attribute wins; the second is used only when the first is unset.
      if (themeId == 0) {
         themeId = fallbackThemeId;
      }

      return themeId;
   }

   public static int b(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      TypedArray array = context.obtainStyledAttributes(attrs, b, defStyleAttr, defStyleRes);
      int overlayId = array.getResourceId(0, 0);
      array.recycle();
      return overlayId;
   }

   public static Context c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      int overlayId = b(context, attrs, defStyleAttr, defStyleRes);
      boolean alreadyApplied = context instanceof d_2;
      // Matching ids mean a wrapper for this overlay already exists, so nested views don't stack
      // identical wrappers.
      if (alreadyApplied && ((d_2)context).c() == overlayId) {
         alreadyApplied = true;
      } else {
         alreadyApplied = false;
      }

      if (overlayId != 0 && !alreadyApplied) {
         Context themedContext = new d_2(context, overlayId);
         // The theme is read from the original context's attributes and applied with force true,
         // so its values override the overlay's.
         int themeId = a(context, attrs);
         if (themeId != 0) {
            themedContext.getTheme().applyStyle(themeId, true);
         }
         return themedContext;
      }

      return context;
   }
}
