/*
 * Message with key 541 that only writes. After the base content it adds the size in bytes and the
 * MIME type, each ended by U+001F.
 */
package app.protocol.message;

public class ReferenceMessage extends BaseMessage {

	public long sizeBytes;
	public String mimeType;

	public ReferenceMessage(String from, String to, String key, long sizeBytes, String mimeType) {
		super(from, to, key);
		this.sizeBytes = sizeBytes;
		this.mimeType = mimeType;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		sb.append(sizeBytes);sb.append('\u001f');
		sb.append(mimeType);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "541";
	}

}
