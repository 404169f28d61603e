package com.quadatro.viva.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.quadatro.viva.R;
import com.quadatro.viva.android.widget.RobotoTextView;

import androidx.preference.PreferenceViewHolder;

public class AboutFooterPreferences extends Preference {

  public RobotoTextView versionView;
  public RobotoTextView copyrightView;

  public AboutFooterPreferences(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Before the row is bound, both views are null and the call does nothing. The text is not kept
   * for a later bind.
   */
  public void setVersionAndCopyright(String version, String copyright) {
    if (versionView != null) {
      versionView.setText(version);
    }

    if (copyrightView != null) {
      copyrightView.setText(copyright);
    }
  }

  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);

    versionView = (RobotoTextView) holder.findViewById(R.id.app_version);
    copyrightView = (RobotoTextView) holder.findViewById(R.id.app_copyright);
  }
}
