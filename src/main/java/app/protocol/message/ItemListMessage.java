package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

import java.util.ArrayList;

public class ItemListMessage extends BaseMessage{

	/**
	 * Parsed entries are appended to this list, so parsing twice into the same instance keeps the
	 * earlier entries.
	 */
	public ArrayList items = new ArrayList();
	public int size;
	public long fromId, toId;
	public String prefix, suffix;

	public ItemListMessage(String owner, String recipient, String reference, long fromId, long toId, String prefix, String suffix) {
		super(owner, recipient, reference);

		this.fromId = fromId;
		this.toId = toId;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);

		sb.append(fromId);
		sb.append('\u001f');
		sb.append(toId);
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

		// size is the number of three-field groups that follow.
		this.size = FrameCodec.readInteger(messageContent, position);
		for (int i = 0; i < size; i++) {

			String first = FrameCodec.readUntilSeparator(messageContent, position);
			String second = FrameCodec.readUntilSeparator(messageContent, position);
			String third = FrameCodec.readUntilSeparator(messageContent, position);

			// Each group is joined with ";": "a", "b", "c" gives "a;b;c".
			items.add(first + ";" + second + ";" + third);
		}

		return true;
	}

	public ArrayList getItems() {
		return items;
	}

	public int getSize() {
		return size;
	}
}
