package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

import java.util.ArrayList;

public class IdList extends BaseMessage {
	public long from;
	public long to;
	public ArrayList ids;
	
	public IdList(String owner, String recipient, String reference,long from,long to)
	{
		super(owner, recipient, reference);
		this.from = from;
		this.to = to;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		// Request fields are written in the order from, to.
		buffer.append(this.from);
		
		buffer.append('\u001f');
		
		buffer.append(this.to);
		buffer.append('\u001f');
		
		return true;
	}
		
	@Override
	public String getKey() {
		return "456";
	}
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);
		
		// A count is followed by that many long ids, stored boxed. A new list is created on each
		// parse.
		int numAttributes = FrameCodec.readInteger(fields, pos);
		this.ids = new ArrayList();
		
		for(int i = 0; i < numAttributes; ++i) {
			long id = FrameCodec.readLongField(fields, pos);
			this.ids.add(id);
		}
		
		return true;
	}
	public ArrayList getIds() {
		return this.ids;
	}
}
