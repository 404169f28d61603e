package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text for a numeric PIN: digits only, shown masked, four digits at most.
 */
public class PinEntryEditText extends AppCompatEditText
{
  public static final int MAX_LENGTH = 4;

  public PinEntryEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PinEntryEditText(Context context) {
    super(context);
    init();
  }

  public void init() {
    setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
  }
}
