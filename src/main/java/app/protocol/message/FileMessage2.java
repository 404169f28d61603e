/*
 * Message with key 400 that only writes. After the base content it adds the start id, the end id
 * and the payload, each ended by U+001F.
 */
package app.protocol.message;

public class FileMessage2 extends BaseMessage {

	public long startId;
	public long endId;
	public String payload;

	public FileMessage2(String from, String to, String key,
			long startId, long endId, String payload) {
		super(from, to, key);
		this.startId = startId;
		this.endId = endId;
		this.payload = payload;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		sb.append(startId);sb.append('\u001f');
		sb.append(endId);sb.append('\u001f');
		// StringBuffer writes a null payload as the text "null".
		sb.append(payload);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "400";
	}
}
