package app.protocol.message;

import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.MessageRecord;

import java.util.ArrayList;

public class EntriesResponse extends BaseMessage {
	public long requestId;
	public ArrayList entries;
	
	public EntriesResponse(String owner, String recipient, String reference,long requestId,ArrayList entries)
	{
		super(owner, recipient, reference);
		this.requestId = requestId;
		this.entries = entries;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		buffer.append(this.requestId);
		
		buffer.append('\u001f');
		
		// The count comes first so the reader knows how many timestamp and sync-time pairs follow.
		// An empty list writes only 0.
		int numParts = this.entries.size();
		buffer.append(numParts);
		buffer.append('\u001f');
		
		for(int i = 0; i < this.entries.size(); ++i) {
			// Entries must be MessageRecord instances or the cast throws.
			MessageRecord mi = (MessageRecord)this.entries.get(i);
			
			buffer.append(mi.getTimestamp());
			buffer.append('\u001f');		
			
			buffer.append(mi.getSyncTime());
			buffer.append('\u001f');
		}
		
		return true;
	}
		
	@Override
	public String getKey() {
		return "232";
	}
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		// The reply has nothing beyond the base fields.
		super.parseFields(fields, pos);
		
		return true;
	}
}
