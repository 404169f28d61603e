/*
 * Message with key 540 that sends a user id, a role and a tag, and parses an alias from a reply
 * after the base fields.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class NameMessage extends BaseMessage {

	public String alias;
	public long userId;
	public String tag;
	public String role;

	/**
	 * role comes before tag both here and in appendContent. alias stays null until parseFields
	 * runs.
	 */
	public NameMessage(String from, String to, String key, long userId, String role, String tag) {
		super(from, to, key);
		this.userId = userId;
		this.tag = tag;
		this.role = role;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		sb.append(userId);sb.append('\u001f');
		sb.append(role);sb.append('\u001f');
		sb.append(tag);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "540";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		super.parseFields(value, ic);
		// The alias is the only field this class reads from the reply.
		alias = FrameCodec.readUntilSeparator(value, ic);
		return true;
	}

	public String getAlias() {
		return alias;
	}

}
