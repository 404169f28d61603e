/*
 * Message with key 430 that only writes. After the base content it adds the row id and the text,
 * each ended by U+001F.
 */
package app.protocol.message;

public class NoteMessage extends BaseMessage {

	public long rowId;
	public String text;

	public NoteMessage(String from, String to, String key, long rowid, String text) {
		super(from, to, key);
		this.rowId = rowid;
		this.text = text;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		sb.append(rowId);sb.append('\u001f');
		sb.append(text);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "430";
	}

}
