/*
 * Message with key 491 that sends a transaction id and a payment mode, and parses a reply holding
 * a timestamp and three amounts. parseFields reads the base fields, discards two text fields, then
 * reads the timestamp before the amount, fee and balance, so the read order must match the reply
 * layout.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateMessage extends BaseMessage {

	public String transactionId;
	public int paymentMode;
	public double amount;
	public double fee;
	public double balance;
	public Date timestamp4;

	public DateMessage(String from, String to, String key,
					   int mode, String transactionId, int paymentMode) {
		// mode goes to the four-argument base constructor, unlike the three-argument form used by
		// most sibling messages.
		super(from, to, key, mode);
		this.transactionId = transactionId;
		this.paymentMode = paymentMode;
	}

	@Override
	public boolean appendContent(StringBuffer msg) {
		super.appendContent(msg);
		msg.append(transactionId);msg.append('\u001f');
		msg.append(paymentMode);msg.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "491";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		super.parseFields(value, ic);
		// two leading fields are skipped
		FrameCodec.readUntilSeparator(value, ic);
		FrameCodec.readUntilSeparator(value, ic);
		// The pattern expects day before month and a 12-hour clock with an AM/PM marker in US
		// English.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
		String ts = FrameCodec.readUntilSeparator(value, ic);
		try {
			timestamp4 = df.parse(ts);
		} catch (ParseException e) {
			// Text that does not match the pattern yields the current time instead of an error,
			// and reading continues with the amounts.
			timestamp4 = new Date();
		}
		// The amount, fee and balance follow the timestamp in this fixed order.
		amount = FrameCodec.readDouble(value, ic);
		fee = FrameCodec.readDouble(value, ic);
		balance = FrameCodec.readDouble(value, ic);
		return true;
	}

	public double getFee() {
		return fee;
	}

	public double getBalance() {
		return balance;
	}

	public Date getTimestamp() {
		return timestamp4;
	}

	public double getAmount() {
		return amount;
	}
}
