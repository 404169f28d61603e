package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.Place;

import java.util.ArrayList;

public class OrderList extends BaseMessage {
	public long customerId;
	public ArrayList places;
	public int count;
	public String latitude;
	public String longitude;
	
	public OrderList(String owner, String recipient, String reference,long customerId,String latitude,String longitude)
	{
		super(owner, recipient, reference);
		this.customerId = customerId;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		buffer.append(this.customerId);
		buffer.append('\u001f');

		// The coordinates are sent as the strings given, with no formatting here.
		buffer.append(this.latitude);
		buffer.append('\u001f');
		
		buffer.append(this.longitude);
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
		this.places = new ArrayList();
		
		for(int i = 0; i < this.count; ++i) {
			// Nine fields per place in fixed order, mixing strings, ints and doubles. A misread
			// field shifts every later one.
			Place place = new Place();
			place.setPlaceCode(FrameCodec.readLongField(fields, pos));
			place.setName(FrameCodec.readUntilSeparator(fields, pos));
			place.setAddress(FrameCodec.readUntilSeparator(fields, pos));
			place.setRating(FrameCodec.readInteger(fields, pos));
			place.setCapacity(FrameCodec.readInteger(fields, pos));
			place.setCity(FrameCodec.readUntilSeparator(fields, pos));
			place.setLatitude(FrameCodec.readDouble(fields, pos));
			place.setLongitude(FrameCodec.readDouble(fields, pos));
			place.setZipCode(FrameCodec.readUntilSeparator(fields, pos));
			this.places.add(place);
		}
		return true;
	}
	public ArrayList getPlaces() {
		return this.places;
	}
}
