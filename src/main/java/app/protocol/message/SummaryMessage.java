/*
 * Message with key 565 that sends a cost and a comment, and parses a reason from a reply after the
 * base fields.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class SummaryMessage extends BaseMessage {

	public String reason;
	public long cost;
	public String comment;

	/**
	 * The accountId argument is stored as cost, which appendContent writes before the comment.
	 * reason stays null until a reply is parsed.
	 */
	public SummaryMessage(String from, String to, String key, long accountId, String comment) {
		super(from, to, key);
		this.cost = accountId;
		this.comment = comment;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		sb.append(cost);sb.append('\u001f');
		sb.append(comment);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "565";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		super.parseFields(value, ic);
		reason = FrameCodec.readUntilSeparator(value, ic);
		return true;
	}

	public String getReason() {
		return reason;
	}

}
