package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateMessage extends BaseMessage {

	public String note;
	public int priority;
	public double open;
	public double high;
	public double low;
	public Date timestamp4;

	public DateMessage(String from, String to, String key,
					   int mode, String note, int priority) {
		super(from, to, key, mode);
		this.note = note;
		this.priority = priority;
	}

	@Override
	public boolean appendContent(StringBuffer msg) {
		super.appendContent(msg);
		msg.append(note);msg.append('\u001f');
		msg.append(priority);msg.append('\u001f');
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
		// Locale.US keeps the AM/PM marker parseable whatever the default locale is.
		// SimpleDateFormat is not thread-safe, so a fresh one is built per call rather than
		// shared.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
		String ts = FrameCodec.readUntilSeparator(value, ic);
		try {
			timestamp4 = df.parse(ts);
		} catch (ParseException e) {
			timestamp4 = new Date();
		}
		// The three prices follow the timestamp in this fixed order.
		open = FrameCodec.readDouble(value, ic);
		high = FrameCodec.readDouble(value, ic);
		low = FrameCodec.readDouble(value, ic);
		return true;
	}

	public double getHigh() {
		return high;
	}

	public double getLow() {
		return low;
	}

	public Date getTimestamp() {
		return timestamp4;
	}

	public double getOpen() {
		return open;
	}
}
