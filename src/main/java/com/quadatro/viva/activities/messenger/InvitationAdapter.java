/*
 * Fills the rows of an invitation list from a message cursor. Each row shows a contact picture, a
 * title and a details line, with accept and reject buttons. newView inflates a row and stores the
 * layout's original details color and reject label in view tags. bindView resets a recycled row
 * from those tags, then lays it out by message type (25, 11 or 36), direction and status, looking
 * up account names through ChatRepository. Button taps go to the InvitationActionListener set by
 * setActionListener, with the row's cursor position and the tapped button's id.
 */
package com.quadatro.viva.activities.messenger;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.EmojiUtils;

import androidx.cursoradapter.widget.CursorAdapter;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;

import java.util.Date;
import java.util.Locale;

public class InvitationAdapter extends CursorAdapter {

	public LayoutInflater inflater;
	public long clientId;
	public Context context;
	public String baseUrl;
	/**
	 * These are read by index in the account lookups: 0 display_name, 1 identifier, 2 presence.
	 */
	public String[] projection = new String[] { "display_name", "identifier", "presence" };
	public InvitationActionListener actionListener;

	public InvitationAdapter(Context context, Cursor cursor, long clientId) {
		// With this flag the adapter watches the cursor for content changes and refreshes its rows
		// when the data changes.
		super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.clientId = clientId;
		// Prefix for the contact picture requests built in bindView.
		this.baseUrl = ((QuadatroApplication)context.getApplicationContext()).getPrimaryDomain();
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tvTittle = (TextView)view.findViewById(R.id.tvInvTittle);
		TextView tvDetails = (TextView)view.findViewById(R.id.tvInvDetails);
		ImageView imgContact = (ImageView)view.findViewById(R.id.imgContact);
		Button btnAccept = (Button)view.findViewById(R.id.btnAccept);
		Button btnReject = (Button)view.findViewById(R.id.btnReject);
		// The position is captured when the row is bound, so the click handlers report the row as
		// it was bound.
		final int position = cursor.getPosition();
		// A recycled row gets the layout's buttons, label, color and icon back before it is bound.
		tvDetails.setTextColor((ColorStateList)tvDetails.getTag());
		tvDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		btnAccept.setVisibility(View.VISIBLE);
		btnReject.setVisibility(View.VISIBLE);
		// These tags hold what newView read from the freshly inflated layout.
		btnReject.setText((CharSequence)btnReject.getTag());

		// Cursor columns used: 1 account id, 2 direction, 3 type, 4 message, 5 timestamp, 7
		// status.
		long accountId = cursor.getLong(1);
		int type = cursor.getInt(3);
		int direction = cursor.getInt(2);
		long timeStamp = cursor.getLong(5);
		String message = cursor.getString(4);
		int status = cursor.getInt(7);

		Date date = new Date();
		date.setTime(timeStamp);

		// Only the status lines of type 36 use this relative time.
		String displayTime = AppUtils.formatRelativeDate(this.context, date);

		// contact picture request
		if (accountId > 0) {
			// The picture request carries the account id and this adapter's clientId. The contact
			// drawable shows while the picture loads and when loading fails; rows without an
			// account id (0 or less) show it directly.
			String url = baseUrl + "/?USERNAME=TLPHttpClient&PASSWORD=YOUR_PASSWORD&COMMAND_ID=CP&REQUESTED=" + accountId + "&CLIENT_ID=" + clientId + "&t=";
			ImageLoaderHolder.getInstance().load(url).placeholder(R.drawable.contact).error(R.drawable.contact).into(imgContact);
		}
		else {
			imgContact.setImageResource(R.drawable.contact);
		}

		// Only types 25, 11 and 36 set the row's texts and button handlers.
		switch (type) {
		case 25:
			// The message is "|"-separated and the field at index 1 becomes the title, so it needs
			// at least two fields.
			String pin = message.split("[|]")[1];
			tvTittle.setText(pin);

			// Looks up the invitation's account by _id with a bound argument.
			Cursor cAccount = ChatRepository.queryAccounts(this.context, projection, "_id=?", new String[] { accountId + "" }, null);

			String displayName = "";
			String identifier = "";

			if (cAccount.moveToFirst()) {
				displayName = cAccount.getString(0);
				identifier = cAccount.getString(1);
				cAccount.getInt(2);
			}
			cAccount.close();

			// Falls back from display name to identifier, then to the "unknown" string. With
			// exactly two comma-separated tokens the second is used, otherwise the first, and a
			// leading "00" becomes "+": "x@y,00441234" gives "+441234".
			if (TextUtils.isEmpty(displayName)) {
				if (TextUtils.isEmpty(identifier)) {
					displayName = this.context.getString(R.string.unknown);
				}
				else {
					String[] tokens = identifier.split(",");
					if (tokens.length == 2) {
						if (tokens[1].startsWith("00")) {
							displayName = tokens[1].replaceFirst("00", "+");
						}
						else {
							displayName = tokens[1];
						}
					}
					else {
						if (tokens[0].startsWith("00")) {
							displayName = tokens[0].replaceFirst("00", "+");
						}
						else {
							displayName = tokens[0];
						}
					}
				}
			}

			tvDetails.setText(displayName);
			break;
			
		case 11:
			// For an outgoing message, field 0 is the code and optional field 1 a note. For an
			// incoming one, fields 2 and 3 form the sender's name and field 5 is the note, so it
			// needs at least six fields.
			String[] toknes = message.split("[|]");
			if (direction == 0) {
				String infoMessage = this.context.getString(R.string.pin_invitation_sent_message, toknes[0].toUpperCase(Locale.US));
				SpannableStringBuilder spanMessage = new SpannableStringBuilder(infoMessage);
				// Both spans start at character 13 of the formatted text and cover the code's
				// length, the size span one character more. They match the code only where the
				// string resource places it at character 13.
				spanMessage.setSpan(new StyleSpan(Typeface.BOLD), 13, 13 + toknes[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanMessage.setSpan(new RelativeSizeSpan(1.05f), 13, 14 + toknes[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTittle.setText(spanMessage);
				if (toknes.length > 1) {
					tvDetails.setText(EmojiUtils.getSpannable(this.context, toknes[1]));
				}
				// An outgoing invitation shows only the reject button, relabelled Cancel.
				btnAccept.setVisibility(View.GONE);
				btnReject.setText(R.string.cancel);
				btnReject.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clicks call actionListener directly, so setActionListener must run
						// before a button is tapped.
						actionListener.onAction(position, R.id.btnReject);
						
					}
				});
				tvDetails.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_invitation_icon_red, 0, 0, 0);
			}
			else {
				// The sender's name comes first in the formatted text, so the spans below run from
				// character 0 over its length.
				String nonPinFromInfo = TextUtils.concat(toknes[2], " ", toknes[3]).toString(); 
				String infoMesage = this.context.getString(R.string.pin_invitation_receive_message, nonPinFromInfo);
				SpannableStringBuilder spanInfoMessage = new SpannableStringBuilder(infoMesage);
				spanInfoMessage.setSpan(new StyleSpan(Typeface.BOLD), 0, nonPinFromInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanInfoMessage.setSpan(new RelativeSizeSpan(1.05f), 0, nonPinFromInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTittle.setText(spanInfoMessage);
				tvDetails.setText(EmojiUtils.getSpannable(this.context, toknes[5]));
				btnReject.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						actionListener.onAction(position, R.id.btnReject);
						
					}
				});
				btnAccept.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						actionListener.onAction(position, R.id.btnAccept);
						
					}
				});
				tvDetails.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_invitation_icon_red, 0, 0, 0);
			}
			break;
			
		case 36:
			
			// Looks up the forwarded account and builds its name with the same fallback as type
			// 25.
			Cursor acc = ChatRepository.queryAccounts(this.context, projection, "_id=?", new String[] { accountId + "" }, null);

			// displayName and identifier are the locals declared under case 25. They share the
			// switch block's scope, so they are reset here before use.
			displayName = "";
			identifier = "";

			if (acc.moveToFirst()) {
				displayName = acc.getString(0);
				identifier = acc.getString(1);
				acc.getInt(2);
			}
			acc.close();

			if (TextUtils.isEmpty(displayName)) {
				if (TextUtils.isEmpty(identifier)) {
					displayName = this.context.getString(R.string.unknown);
				}
				else {
					String[] tokens = identifier.split(",");
					if (tokens.length == 2) {
						if (tokens[1].startsWith("00")) {
							displayName = tokens[1].replaceFirst("00", "+");
						}
						else {
							displayName = tokens[1];
						}
					}
					else {
						if (tokens[0].startsWith("00")) {
							displayName = tokens[0].replaceFirst("00", "+");
						}
						else {
							displayName = tokens[0];
						}
					}
				}
			}
			if (direction == 0) {
				// As in type 11, the bold and size spans assume the upper-cased name starts at
				// character 13 of the formatted text.
				String infoMessage = this.context.getString(R.string.forward_invitation_sent_message, displayName.toUpperCase(Locale.US));
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(infoMessage);
				spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 13, 13 + displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStringBuilder.setSpan(new RelativeSizeSpan(1.05f), 13, 14 + displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTittle.setText(spannableStringBuilder);
				
				btnReject.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						actionListener.onAction(position, R.id.btnReject);
					}
				});
				
				// For an outgoing invitation, status 2 (accepted) hides both buttons and shows
				// green, and status 1 (pending) keeps only Cancel and shows red. Any other status
				// keeps the reset layout.
				switch (status) {
				case 2:
					btnAccept.setVisibility(View.GONE);
					btnReject.setVisibility(View.GONE);
					tvDetails.setText(TextUtils.concat(this.context.getString(R.string.accepted), " | ", displayTime));
					tvDetails.setTextColor(this.context.getResources().getColor(R.color.green));
					tvDetails.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forward_invitation_icon_green, 0, 0, 0);
					break;
					
				case 1:
					btnAccept.setVisibility(View.GONE);
					btnReject.setText(R.string.cancel);
					tvDetails.setText(TextUtils.concat(this.context.getString(R.string.messenger_pending), " | ", displayTime));
					tvDetails.setTextColor(this.context.getResources().getColor(R.color.call_red));
					tvDetails.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forward_invitation_icon_red, 0, 0, 0);
					break;
				}
			}
			else {
				String infoMesage = this.context.getString(R.string.forward_invitation_receive_message, displayName);
				SpannableStringBuilder spanInfoMessage = new SpannableStringBuilder(infoMesage);
				spanInfoMessage.setSpan(new StyleSpan(Typeface.BOLD), 0, displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanInfoMessage.setSpan(new RelativeSizeSpan(1.05f), 0, displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvTittle.setText(spanInfoMessage);
				
				btnReject.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						actionListener.onAction(position, R.id.btnReject);
					}
				});
				
				btnAccept.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						actionListener.onAction(position, R.id.btnAccept);
					}
				});
				
				// For an incoming invitation, status 2 keeps only the reject button, relabelled
				// Cancel, and status 1 keeps both buttons with a red pending line.
				switch (status) {
				case 2:
					btnAccept.setVisibility(View.GONE);
					btnReject.setText(R.string.cancel);
					tvDetails.setText(TextUtils.concat(this.context.getString(R.string.accepted), " | ", displayTime));
					tvDetails.setTextColor(this.context.getResources().getColor(R.color.green));
					tvDetails.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forward_invitation_icon_green, 0, 0, 0);
					break;
					
				case 1:
					tvDetails.setText(TextUtils.concat(this.context.getString(R.string.messenger_pending), " | ", displayTime));
					tvDetails.setTextColor(this.context.getResources().getColor(R.color.call_red));
					tvDetails.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_forward_invitation_icon_red, 0, 0, 0);
					break;
				}
			}
			break;
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.invitation_row_layout, parent, false);
		Button btnReject = (Button)view.findViewById(R.id.btnReject);
		// The tags saved here let bindView restore the reject label and details color when a row
		// is recycled.
		btnReject.setTag(btnReject.getText());
		TextView tvDetails = (TextView)view.findViewById(R.id.tvInvDetails);
		tvDetails.setTag(tvDetails.getTextColors());
		return view;
	}

	/**
	 * Gets button taps: position is the row's cursor position, and action is R.id.btnAccept or
	 * R.id.btnReject.
	 */
	public static interface InvitationActionListener {

		void onAction(int position, int action);

	}

	/**
	 * Must be set before rows can be tapped, since the click handlers call the listener without a
	 * null check.
	 */
	public void setActionListener(InvitationActionListener actionListener) {
		this.actionListener = actionListener;
	}

}
