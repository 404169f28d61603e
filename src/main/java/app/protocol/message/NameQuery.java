package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class NameQuery extends BaseMessage {
	public long version3;
	public String locale;
	public String name;
	public long size;
	
	public NameQuery(String owner, String recipient, String reference,long version3,String locale,long size)
	{
		super(owner, recipient, reference);
		this.version3 = version3;
		this.locale = locale;
		this.size = size;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		// Request fields are written in the order version3, locale, size.
		buffer.append(this.version3);
		
		buffer.append('\u001f');
		
		buffer.append(this.locale);
		buffer.append('\u001f');
		
		buffer.append(this.size);
		buffer.append('\u001f');
		
		return true;
	}
		
	@Override
	public String getKey() {
		return "597";
	}
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);
		
		// name is filled only by the reply, never sent. It stays null until parsing.
		this.name = FrameCodec.readUntilSeparator(fields, pos);
		return true;
	}
	public String getName() {
		return this.name;
	}
}
