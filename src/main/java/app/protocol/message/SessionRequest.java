package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class SessionRequest extends BaseMessage {
	public String userId;
	public String sessionKey;
	
	public SessionRequest(String sessionKey) {
		super("username", "password", "serial");
		this.sessionKey = sessionKey;
	}

	@Override
	public boolean appendContent(StringBuffer buffer) {
		// Only the session key is written and the base content is skipped, so the frame holds a
		// single field.
		buffer.append(this.sessionKey);
		buffer.append('\u001f');
		
		return true;
	}

	@Override
	public String getKey() {
		return "427";
	}
	
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		// Only the user id is read, and base fields are not parsed first.
		this.userId = FrameCodec.readUntilSeparator(fields, pos);
		
		return true;
	}
	public String getUserId() {
		return this.userId;
	}
}
