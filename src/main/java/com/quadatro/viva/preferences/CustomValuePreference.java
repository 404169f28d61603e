/*
 * A preference that shows a value text beside its title, using the preference_with_value layout.
 * valueView is captured on every bind and coloured primaryColor. setValueText and setValueIcon
 * write straight into that view and do nothing before the first bind. Nothing stores what they
 * set, so a later bind does not reapply it.
 */
package com.quadatro.viva.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;

import com.quadatro.viva.R;

import androidx.preference.PreferenceViewHolder;

public class CustomValuePreference extends Preference {

    public TextView valueView;

    public CustomValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLayout();
    }

    public final void applyLayout() {
        setLayoutResource(R.layout.preference_with_value);
    }

    public void setValueIcon(int icon) {
        if (valueView != null) {
            // A positive drawable id is placed on the left side. Zero or a negative value clears
            // all four compound drawables.
            if (icon > 0) {
                valueView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            } else {
                valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    public void setValueText(String text) {
        if (valueView != null) {
            valueView.setText(text);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        valueView = (TextView) holder.findViewById(R.id.preference_value);
        valueView.setTextColor(getContext().getResources().getColor(R.color.primaryColor));
    }
}
