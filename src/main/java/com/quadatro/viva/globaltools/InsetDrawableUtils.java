/*
 * Wraps a drawable resource in a single-layer LayerDrawable inset by the same density-independent
 * amount on all four sides.
 */
package com.quadatro.viva.globaltools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import androidx.core.content.ContextCompat;

public abstract class InsetDrawableUtils {

    public static Drawable createInsetDrawable(Context aContext, int aDrawableId,int aInsetDps){
        Drawable drawable = ContextCompat.getDrawable(aContext, aDrawableId);
        float scale = aContext.getResources().getDisplayMetrics().density;
        // Converts dp to pixels and truncates: 5 dp at density 2.75 is 13.75, giving 13 px.
        int dpAsPixels = (int) (aInsetDps*scale);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable});
        layerDrawable.setLayerInset(0, dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
        return layerDrawable;
    }
}
