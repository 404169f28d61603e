package app.protocol.message;

public class FileMessage2 extends BaseMessage {

	public long startId;
	public long endId;
	public String payload4;

	public FileMessage2(String from, String to, String key,
			long startId, long endId, String payload4) {
		super(from, to, key);
		this.startId = startId;
		this.endId = endId;
		this.payload4 = payload4;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		// Three fields follow the base content. Parsing of replies is left to BaseMessage.
		sb.append(startId);sb.append('\u001f');
		sb.append(endId);sb.append('\u001f');
		sb.append(payload4);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "400";
	}
}
