/*
 * A CheckBoxPreference whose widget is replaced by one of two switch layouts. Every constructor
 * stores its context and then calls applyStyleAttributes. When attributes are given, that method
 * reads an integer from the SwitchPreferenceCompat styleable, and the integer selects the widget
 * layout.
 */
package com.quadatro.viva.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import com.quadatro.viva.R;

public class SwitchPreferenceCompat extends CheckBoxPreference {
    /**
     * Starts at -1, which keeps the standard layout. It stays -1 for the code-only constructor,
     * which passes null attributes.
     */
    public int variant = -1;
    public Context prefContext;

    public SwitchPreferenceCompat(Context context) {
        super(context);
        prefContext = context;
        applyStyleAttributes(null);
    }

    public final void applyStyleAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Index 8 of the styleable is read with -1 as the default, so attributes without that
            // value keep the standard layout.
            TypedArray ta = prefContext.obtainStyledAttributes(attrs, R.styleable.SwitchPreferenceCompat, 0,
                    0);
            variant = ta.getInt(8, -1);
            // The TypedArray is recycled right after the single read, as its instances are pooled.
            ta.recycle();
        }
        // Only variant 0 selects the red layout. For example, a variant of 1 or -1 gives
        // preference_switch_layout.
        setWidgetLayoutResource(variant >= 0 && (variant == 0) ? R.layout.preference_switch_layout_red
                : R.layout.preference_switch_layout);
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefContext = context;
        applyStyleAttributes(attrs);
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prefContext = context;
        applyStyleAttributes(attrs);
    }

    @TargetApi(21)
    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        prefContext = context;
        applyStyleAttributes(attrs);
    }
}
