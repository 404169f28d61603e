package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that reports every change of its visibility to a listener.
 */
public class ImageViewHandleChangeVisibility extends AppCompatImageView
{
  public interface OnVisibilityChangedListener {
    void onVisibilityChanged(int visibility);
  }

  public OnVisibilityChangedListener onVisibilityChangedListener;

  public ImageViewHandleChangeVisibility(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ImageViewHandleChangeVisibility(Context context) {
    super(context);
  }

  /**
   * A null listener stops the reports.
   */
  public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
    this.onVisibilityChangedListener = listener;
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (onVisibilityChangedListener != null) {
      onVisibilityChangedListener.onVisibilityChanged(visibility);
    }
  }
}
