/*
 * Opens a dialog for typing one contact's share of the bill when that contact's price text is
 * tapped. onClick builds a centred layout holding a single-line decimal field, pre-filled from the
 * contact's current amount. It then passes the field and this listener to AmountSaveListener as
 * the OK-button handler, and that handler reads the activity and contact back from this listener's
 * fields to apply the value.
 */
package com.quadatro.viva.activities.services.catalog;

import android.app.Dialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.objects.ContactEntry;

import androidx.core.content.ContextCompat;

public class AmountEditListener implements View.OnClickListener {

	/**
	 * Read directly by AmountSaveListener to reach the activity and the contact being edited.
	 */
	public final SplitBillActivity activity;
	public final ContactEntry contact;
	
	public AmountEditListener(SplitBillActivity activity, ContactEntry contact) {
		this.activity = activity;
		this.contact = contact;
	}
	
	@Override
	public void onClick(View v) {
		LinearLayout layout = new LinearLayout(SplitBillActivity.getContext(activity));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		final AppCompatEditText input = new AppCompatEditText(SplitBillActivity.getContext(activity));
		input.setWidth(AppUtils.dpToPx(SplitBillActivity.getContext(activity), 190));
		input.setInputType(InputType.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
		input.setSingleLine();
		input.setTextColor(ContextCompat.getColor(SplitBillActivity.getContext(activity), R.color.primaryColor));
		input.setHint(R.string.msg_please_input_amt);
		// The amount uses the activity's "#.##" format and is then fully selected, so typing
		// replaces it instead of appending to it.
		input.setText(SplitBillActivity.getPriceFormat(activity).format(contact.getTimeStamp()));
		input.setSelection(0, input.length());
		input.setTextSize(15.0f);
        // Example: a bill of 1234.56 gives "1234", four digits, so the field takes at most seven
        // characters, such as "1234.56".
        AppUtils.setMaxLength(input, String.valueOf((int)SplitBillActivity.getBillAmount(activity)).length() + 3);// integer digits of the bill plus three characters
		layout.addView(input);

		AlertDialog.Builder builder = new AlertDialog.Builder(SplitBillActivity.getContext(activity));
		builder.setTitle(R.string.messenger_Amount);
		builder.setView(layout);
		builder.setPositiveButton(R.string.ok, new AmountSaveListener(AmountEditListener.this, input));
		builder.setCancelable(true);
		final Dialog dialog = builder.create();
		// The dialog window can be null, hence the check; when present, it asks for the soft
		// keyboard to open with the dialog.
		if (dialog.getWindow() != null) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		dialog.show();
	}
}
