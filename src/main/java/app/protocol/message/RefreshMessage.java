/*
 * Message with key 439 that sends an owner id and reads back a holder text after the base fields.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class RefreshMessage extends BaseMessage {

	public String holder;
	public long ownerId;

	public RefreshMessage(String from, String to, String key, long ownerId) {
		super(from, to, key);
		this.ownerId = ownerId;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		sb.append(ownerId);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "439";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		super.parseFields(value, ic);
		// holder stays null until a reply is parsed, and it is the only field this class reads.
		holder = FrameCodec.readUntilSeparator(value, ic);
		return true;
	}

	public String getHolder() {
		return holder;
	}

}
