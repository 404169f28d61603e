package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.ByteConverter;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;

public class ZoneReply extends BaseMessage {
	public long accountId;
	public ArrayList zones;
	public boolean withNames;
	
	public ZoneReply(String owner, String recipient, String reference,long accountId,boolean withNames)
	{
		super(owner, recipient, reference);
		this.accountId = accountId;
		// zones is created only here and never cleared, so parsing twice appends to the same list.
		this.zones = new ArrayList();
		this.withNames = withNames;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		buffer.append(this.accountId);
		
		buffer.append('\u001f');
		
		// The same flag decides whether each reply entry carries length-prefixed photo bytes, so
		// it must match what the reply holds.
		buffer.append(this.withNames ? "T" : "F");
		buffer.append('\u001f');
		
		return true;
	}
		
	@Override
	public String getKey() {
		return "145";
	}
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);
		
		int numAttributes = FrameCodec.readInteger(fields, pos);
		
		for(int i = 0; i < numAttributes; ++i) {
			ContactInfo2 contact = new ContactInfo2();
			contact.setId(FrameCodec.readLongField(fields, pos));			
			contact.setStatusCode(FrameCodec.readInteger(fields, pos));
			
			if(this.withNames) {
				// A two-unit length prefix, then that many raw units converted to bytes.
				int nLen = (int)FrameCodec.readLong(fields, pos, 2);
				String name = FrameCodec.readRaw(fields, pos, nLen);
				contact.setPhotoBytes(ByteConverter.toBytes(name));
			}
			this.zones.add(contact);
		}
		return true;
	}
	public ArrayList getZones() {
		return this.zones;
	}
}
