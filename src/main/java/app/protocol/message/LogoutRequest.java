package app.protocol.message;

public class LogoutRequest  extends BaseMessage {
	public long userId;
	
	public LogoutRequest(long userId)
	{		
		super("username", "password", "serial");
		this.userId = userId;
	}
	
	@Override
	public boolean appendContent(StringBuffer buffer) {
		// Only the user id is written and the base content is skipped.
		buffer.append(this.userId);
		buffer.append('\u001f');
		
		return true;
	}

	@Override
	public String getKey() {
		return "313";
	}
}
