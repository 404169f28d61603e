package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

import java.util.ArrayList;

/**
 * Message keyed "464". The request sends ids, address fields and a timestamp. The reply is read
 * into separate fields: name, amount, a counted list of strings and five doubles.
 */
public class Order extends BaseMessage {
	public long orderId;
	public String customer;
	public String address;
	public String city;
	public String zip;
	public long timestamp5;
	public ArrayList items;
	public String tag;
	public String name;
	public double amount;
	public double total;
	public double discount;
	public double tax;
	public double fee;
	public double rate;
	
	public Order(String owner, String recipient, String reference,int sessionId,long orderId,String customer,String
			address,String city,String zip,long timestamp5)
	{
		super(owner, recipient, reference,sessionId);
		this.orderId = orderId;
		this.customer = customer;
		this.address = address;
		this.city = city;
		this.zip = zip;
		this.timestamp5 = timestamp5;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		buffer.append(this.orderId);
		
		buffer.append('\u001f');
		
		buffer.append(this.customer);
		buffer.append('\u001f');
		
		buffer.append(this.address);
		buffer.append('\u001f');
		
		buffer.append(this.city);
		buffer.append('\u001f');
		
		buffer.append(this.zip);
		buffer.append('\u001f');
		
		buffer.append(this.timestamp5);
		buffer.append('\u001f');
		
		// An empty field still adds a separator, so the request always carries seven fields after
		// the base content.
		buffer.append("");
		buffer.append('\u001f');
		
		return true;
	}
	@Override
	public String getKey() {
		return "464";
	}
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);
		
		this.name = FrameCodec.readUntilSeparator(fields, pos);
		this.amount = FrameCodec.readDouble(fields, pos);
		
		// The count sets how many strings follow, and zero leaves items empty. tag keeps only the
		// last string read.
		int numParts = FrameCodec.readInteger(fields, pos);
		this.items = new ArrayList();
		
		for(int i = 0; i < numParts; ++i) {
			this.tag = FrameCodec.readUntilSeparator(fields, pos);
			this.items.add(this.tag);
		}
		
		// The five doubles follow the list in this exact order. Swapping two reads would silently
		// swap their values.
		this.fee = FrameCodec.readDouble(fields, pos);
		this.rate = FrameCodec.readDouble(fields, pos);
		this.discount = FrameCodec.readDouble(fields, pos);
		this.tax = FrameCodec.readDouble(fields, pos);
		this.total = FrameCodec.readDouble(fields, pos);
		
		return true;
	}
	public ArrayList getItems() {
		return this.items;
	}
	public String getName() {
		return this.name;
	}
	public double getDiscount() {
		return this.discount;
	}
	public double getTax() {
		return this.tax;
	}
	public double getRate() {
		return this.rate;
	}
	public double getTotal() {
		return this.total;
	}
	public double getAmount() {
		return this.amount;
	}
	public double getFee() {
		return this.fee;
	}


}
