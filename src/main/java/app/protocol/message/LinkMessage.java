/*
 * Message with key 436 that only writes base content followed by the file size, the version and
 * the checksum, each ended by U+001F.
 */
package app.protocol.message;

public class LinkMessage extends BaseMessage {

	public long version2;
	public String checksum;
	public long fileSize;

	/**
	 * The constructor takes fileSize before version2 and checksum, which is the same order
	 * appendContent writes them.
	 */
	public LinkMessage(String from, String to, String key, long fileSize, long version2, String checksum) {
		super(from, to, key);
		this.version2 = version2;
		this.checksum = checksum;
		this.fileSize = fileSize;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		sb.append(fileSize);sb.append('\u001f');
		sb.append(version2); sb.append('\u001f');
		sb.append(checksum); sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "436";
	}

}
