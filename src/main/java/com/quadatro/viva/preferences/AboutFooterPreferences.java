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
  private String storedVersion;
  private String storedCopyright;

  public AboutFooterPreferences(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Before the row is bound, both views are null. The text is kept and applied when the row is
   * bound.
   */
  public void setVersionAndCopyright(String version, String copyright) {
    storedVersion = version;
    storedCopyright = copyright;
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
    // This is skipped when no text was ever set, so a rebind before any call leaves the layout's
    // own text in place.
    if (storedVersion != null || storedCopyright != null) {
      setVersionAndCopyright(storedVersion, storedCopyright);
    }
  }
}
