package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.TimeWindow;

import java.util.ArrayList;

/**
 * Request keyed "512" sends a product and an account id, a list of time windows, the payments XML
 * and a phone number. The reply is read into a different set of fields.
 */
public class HistoryEntry extends BaseMessage {
	public long productId;
	public long accountId;
	public ArrayList parts;
	public String paymentXml;
	public String phoneNumber;
	public String requestReference;
	public String transactionId;
	public String label;
	public double amount;
	
	public HistoryEntry(String owner, String recipient, String reference, 
			int version, long productId, long accountId,ArrayList parts, String paymentXml, String phoneNumber)
	{
		
		super(owner, recipient, reference, version);
		this.productId = productId;
		this.accountId = accountId;
		this.parts = parts;
		this.paymentXml = paymentXml;
		this.phoneNumber = phoneNumber;
	}
	
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		buffer.append(this.productId);
		buffer.append('\u001f');		
		
		buffer.append(this.accountId);
		buffer.append('\u001f');		
		
		// number of time windows, followed by each window's bounds
		buffer.append(this.parts.size());
		buffer.append('\u001f');		
		
		// Every element must be a TimeWindow or the cast throws. Two windows give five fields
		// including the count: 2, s1, e1, s2, e2.
		for(int i = 0; i < this.parts.size(); ++i)
		{
			TimeWindow ti = (TimeWindow)this.parts.get(i);
			buffer.append(ti.getStartTime());
			buffer.append('\u001f');	
			
			buffer.append(ti.getEndTime());
			buffer.append('\u001f');	
		}
		
		buffer.append(this.paymentXml);
		buffer.append('\u001f');	
		
		buffer.append(this.phoneNumber);
		buffer.append('\u001f');	
		
		return true;
	}

	@Override
	public String getKey() {
		return "512";
	}
	
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);

		// This overwrites the productId that was sent with the value from the reply.
		this.productId = FrameCodec.readLongField(fields, pos);
		this.requestReference = FrameCodec.readUntilSeparator(fields, pos);
		this.transactionId = FrameCodec.readUntilSeparator(fields, pos);
		this.label = FrameCodec.readUntilSeparator(fields, pos);
		this.amount = FrameCodec.readDouble(fields, pos);
		return true;
	}
	
	public String getRequestReference() {
		return this.requestReference;
	}
	public String getLabel() {
		return this.label;
	}
	public double getAmount() {
		return this.amount;
	}
	public String getTransactionId() {
		return this.transactionId;
	}
}
