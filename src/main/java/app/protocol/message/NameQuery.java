package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class NameQuery extends BaseMessage {
	public long walletId;
	public String item;
	public String code;
	public long storeId;
	
	public NameQuery(String owner, String recipient, String reference,long walletId,String item,long storeId)
	{
		super(owner, recipient, reference);
		this.walletId = walletId;
		this.item = item;
		this.storeId = storeId;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		// Request fields are written in the order walletId, item, storeId.
		buffer.append(this.walletId);
		
		buffer.append('\u001f');
		
		buffer.append(this.item);
		buffer.append('\u001f');
		
		buffer.append(this.storeId);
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
		
		// code is filled only by the reply, never sent. It stays null until parsing.
		this.code = FrameCodec.readUntilSeparator(fields, pos);
		return true;
	}
	public String getCode() {
		return this.code;
	}
}
