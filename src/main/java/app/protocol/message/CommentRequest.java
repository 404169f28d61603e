package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class CommentRequest extends BaseMessage {
	public long created;
	public long updated;
	public String reason;
	public String comment;
	
	public CommentRequest(String owner, String recipient, String reference,long created,long updated,String reason)
	{
		super(owner, recipient, reference);
		this.created = created;
		this.updated = updated;
		this.reason = reason;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		// Request fields are written in the order created, updated, reason.
		buffer.append(this.created);
		
		buffer.append('\u001f');
		
		buffer.append(this.updated);
		buffer.append('\u001f');
		
		buffer.append(this.reason);
		buffer.append('\u001f');
		
		return true;
	}
		
	@Override
	public String getKey() {
		return "539";
	}
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);
		
		// The first two reply fields are read only to move pos past them, and their values are
		// dropped.
		FrameCodec.readUntilSeparator(fields, pos);
		FrameCodec.readUntilSeparator(fields, pos);
		this.comment = FrameCodec.readUntilSeparator(fields, pos);
		
		return true;
	}
	public String getComment() {
		return this.comment;
	}

}
