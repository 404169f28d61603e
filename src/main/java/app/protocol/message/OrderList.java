package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.Place;

import java.util.ArrayList;

public class OrderList extends BaseMessage {
	public long customerId;
	public ArrayList orders;
	public int count;
	public String startDate;
	public String endDate;
	
	public OrderList(String owner, String recipient, String reference,long customerId,String startDate,String endDate)
	{
		super(owner, recipient, reference);
		this.customerId = customerId;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		buffer.append(this.customerId);
		buffer.append('\u001f');

		// The dates are sent as the strings given, with no formatting here.
		buffer.append(this.startDate);
		buffer.append('\u001f');
		
		buffer.append(this.endDate);
		buffer.append('\u001f');
		
		return true;
	}
		
	@Override
	public String getKey() {
		return "431";
	}
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);
		
		// count stays set after parsing and equals the number of places read.
		this.count = FrameCodec.readInteger(fields, pos);
		this.orders = new ArrayList();
		
		for(int i = 0; i < this.count; ++i) {
			// Nine fields per place in fixed order, mixing strings, ints and doubles. A misread
			// field shifts every later one.
			Place contact = new Place();
			contact.setPlaceCode(FrameCodec.readLongField(fields, pos));
			contact.setName(FrameCodec.readUntilSeparator(fields, pos));
			contact.setAddress(FrameCodec.readUntilSeparator(fields, pos));
			contact.setRating(FrameCodec.readInteger(fields, pos));
			contact.setCapacity(FrameCodec.readInteger(fields, pos));
			contact.setCity(FrameCodec.readUntilSeparator(fields, pos));
			contact.setLatitude(FrameCodec.readDouble(fields, pos));
			contact.setLongitude(FrameCodec.readDouble(fields, pos));
			contact.setZipCode(FrameCodec.readUntilSeparator(fields, pos));
			this.orders.add(contact);
		}
		return true;
	}
	public ArrayList getOrders() {
		return this.orders;
	}
}
