/*
 * Message with key 460 that writes a level, a stamp and a detail with no base content. It reads
 * back a single token, also without base fields.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class TokenMessage extends BaseMessage {

	public int level;
	public long stamp;
	public String detail;
	public String token;

	/**
	 * The pass argument is stored in detail and written last, after level and stamp.
	 */
	public TokenMessage(String from, String to, String key, int level, long stamp, String pass) {
		super(from, to, key);
		this.level = level;
		this.detail = pass;
		this.stamp = stamp;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		sb.append(level);sb.append('\u001f');
		sb.append(stamp);sb.append('\u001f');
		sb.append(detail);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "460";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		// No base fields are read first, so the token is taken from wherever ic currently points.
		token = FrameCodec.readUntilSeparator(value, ic);
		return true;		
	}

	public String getToken() {
		return token;
	}
}
