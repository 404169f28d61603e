/*
 * Sends key "312" with a from id and a group id, followed by prefix and suffix, and parses a reply
 * that lists members. Each member arrives as three consecutive fields and is stored as one string
 * joined with semicolons.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

import java.util.ArrayList;

public class ItemListMessage extends BaseMessage{

	/**
	 * Created with the object; parseFields adds to it without clearing it, so a second parse on
	 * the same instance appends after the earlier entries.
	 */
	public ArrayList members = new ArrayList();
	public int memberCount;
	public long fromId, groupId;
	public String prefix, suffix;

	public ItemListMessage(String owner, String recipient, String reference, long fromId, long groupId, String prefix, String suffix) {
		super(owner, recipient, reference);

		this.fromId = fromId;
		this.groupId = groupId;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);

		sb.append(fromId);
		sb.append('\u001f');
		sb.append(groupId);
		sb.append('\u001f');
		sb.append(prefix);
		sb.append(suffix);
		sb.append('\u001f');

		return true;
	}



	@Override
	public String getKey() {
		return "312";
	}



	@Override
	public boolean parseFields(String messageContent, IntCounter position) {

		super.parseFields(messageContent, position);

		// memberCount is the number of three-field groups that follow.
		this.memberCount = FrameCodec.readInteger(messageContent, position);
		for (int i = 0; i < memberCount; i++) {

			String first = FrameCodec.readUntilSeparator(messageContent, position);
			String second = FrameCodec.readUntilSeparator(messageContent, position);
			String third = FrameCodec.readUntilSeparator(messageContent, position);

			// The fields "a", "b" and "c" become the single entry "a;b;c".
			members.add(first + ";" + second + ";" + third);
		}

		return true;
	}

	public ArrayList getMembers() {
		return members;
	}

	public int getMemberCount() {
		return memberCount;
	}
}
