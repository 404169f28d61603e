/*
 * A ListPreference that shows the chosen entry as its summary and can colour that summary red. On
 * bind it resolves the theme's secondary text colour, caches it in summaryColor, and applies
 * either red or that cached colour depending on useRedSummary.
 */
package com.quadatro.viva.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.preference.ListPreference;

import com.quadatro.viva.R;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;

public class ListPreferenceWithSummary extends ListPreference {

    public boolean useRedSummary = false;
    public Integer summaryColor = null;

    public ListPreferenceWithSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreferenceWithSummary(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        Context context = getContext();

        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (summary != null) {
            // The colour is resolved lazily on the first bind only. A resourceId of 0 means the
            // attribute held a literal colour, which is read from data instead.
            if (summaryColor == null) {
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = context.getTheme();
                theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
                int resId = typedValue.resourceId;
                if (resId != 0) {
                    summaryColor = ContextCompat.getColor(context, resId);
                } else {
                    summaryColor = typedValue.data;
                }
            }

            if (useRedSummary) {
                summary.setTextColor(ContextCompat.getColor(context, R.color.profile_btn_red_text_color));
            } else {
                summary.setTextColor(summaryColor);
            }
        }

    }

    public void setRedSummary(boolean red) {
        useRedSummary = red;
        // notifyChanged makes the list rebind this row, so onBindViewHolder applies the new
        // colour.
        notifyChanged();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // getEntry returns the label matching the new value. It returns null when the value is not
        // among the entry values, which clears the summary.
        CharSequence entry = getEntry();
        setSummary(entry);
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
    }
}
