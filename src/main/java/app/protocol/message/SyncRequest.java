package app.protocol.message;

import com.quadatro.viva.globaltools.IntCounter;

public class SyncRequest extends BaseMessage {
	
	public long sequence;
	public String note;
	
	public SyncRequest(String username, String password,
			String userId, long lastTimestamp, String deviceId) {
		
		super(username, password, userId);
		this.sequence = lastTimestamp;
		this.note = deviceId;
	}

	@Override
	public boolean appendContent(StringBuffer buffer) {
		// Base content comes first, then sequence and note, each closed by a separator.
		super.appendContent(buffer);
		buffer.append(sequence);
		buffer.append('\u001f');
		
		buffer.append(note);
		buffer.append('\u001f');
		
		return true;
	}

	@Override
	public String getKey() {
		return "243";
	}
	
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		// The reply has nothing beyond the base fields.
		super.parseFields(fields, pos);
		return true;
	}
}
