/*
 * Message with key 401 that writes a user id and a sequence, each ended by U+001F, and reads a
 * reply of sequence, presence, status text and status date. It calls no base-class method in
 * either appendContent or parseFields, so neither path carries base content.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class AccountMessage extends BaseMessage {

	public long statusDate;
	public int presence;
	public String statusText;
	public long userId;
	public long sequence;

	public AccountMessage(String from, String to, String key, long userId, long stamp) {
		super(from, to, key);
		this.userId = userId;
		this.sequence = stamp;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		sb.append(userId);sb.append('\u001f');
		sb.append(sequence);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "401";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		// A parse overwrites the sequence given to the constructor, so a later appendContent
		// writes the replied value.
		sequence = FrameCodec.readLongField(value, ic);
		presence = FrameCodec.readInteger(value, ic);
		statusText = FrameCodec.readUntilSeparator(value, ic);
		// The date is read as a double and cast to long, which drops any fraction; for example,
		// 1700.9 becomes 1700.
		statusDate = (long) FrameCodec.readDouble(value, ic);
		return true;
	}

	public String getStatusText() {
		return statusText;
	}

	public long getStatusDate() {
		return statusDate;
	}

	/**
	 * The int presence is widened to long.
	 */
	public long getPresence() {
		return presence;
	}

}
