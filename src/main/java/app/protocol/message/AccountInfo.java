package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class AccountInfo extends BaseMessage {
	public String token;
	public String mobile;
	public String email;
	public long expires;
	public long issued;
	public String programCode;
	public String memberId;
	
	public AccountInfo(String owner, String recipient, String reference,long issued,long expires,String programCode,String
			memberId)
	{
		super(owner, recipient, reference);
		this.expires = expires;
		this.issued = issued;
		this.programCode = programCode;
		this.memberId = memberId;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		// issued is written before expires, which is the reverse of the field declaration order.
		buffer.append(this.issued);
		
		buffer.append('\u001f');
		
		buffer.append(this.expires);
		buffer.append('\u001f');
		
		buffer.append(this.programCode);
		buffer.append('\u001f');
		
		buffer.append(this.memberId);
		buffer.append('\u001f');
		
		return true;
	}
		
	@Override
	public String getKey() {
		return "441";
	}
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);
		
		this.token = FrameCodec.readUntilSeparator(fields, pos);
		// The reply overwrites expires, so getExpires returns the sent value only until parsing.
		this.expires = FrameCodec.readLongField(fields, pos);
		// Reply order is token, expires, mobile, email. Reordering a read shifts every later field.
		this.mobile = FrameCodec.readUntilSeparator(fields, pos);
		this.email = FrameCodec.readUntilSeparator(fields, pos);
		
		return true;
	}
	public long getExpires() {
		return this.expires;
	}
	public String getMobile() {
		return this.mobile;
	}
	public String getEmail() {
		return this.email;
	}
	public String getToken() {
		return this.token;
	}
}
