/*
 * Message with key 426 whose only content is the heartbeat time in milliseconds, ended by U+001F.
 * No base content is written.
 */
package app.protocol.message;

public class HeartbeatMessage extends BaseMessage {

	public HeartbeatMessage(String from, String to, String key, long millis) {
		super(from, to, key);
		heartbeatTime = millis;
	}

	public long heartbeatTime;

	@Override
	public boolean appendContent(StringBuffer msg) {
		msg.append(heartbeatTime);msg.append('\u001f');
		return true;
	}
	@Override
	public String getKey() {
		return "426";
	}

}
