/*
 * A ListPreference with no added behaviour that only forwards the XML-inflation constructor.
 */
package com.quadatro.viva.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class CustomListPreference extends ListPreference {
    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
