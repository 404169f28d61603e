package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.TimeWindow;

import java.util.ArrayList;

/**
 * Message keyed "511". The request sends a reference, level, label, weight and a counted list of
 * windows. The reply fills the address and coordinate fields.
 */
public class ReportRequest extends BaseMessage {
	public long reference;
	public int count;
	public String label;
	public double weight;
	public ArrayList segments;
	public double radius;
	public String region;
	public String city;
	public double distance;
	public String street;
	public String postal;
	public double latitude;
	
	public ReportRequest(String userId, String password, 
			String type,long source,int level,String tag,double severity,
			ArrayList parts,double note)
	{	
		super(userId, password, type);
		this.reference = source;
		this.count = level;
		this.label = tag;
		this.weight = severity;
		this.segments = parts;
		this.radius = note;
	}
	
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		buffer.append(this.reference);
		buffer.append('\u001f');		
		
		buffer.append(this.count);
		buffer.append('\u001f');		
		
		buffer.append(this.label);
		buffer.append('\u001f');		
		
		buffer.append(this.weight);
		buffer.append('\u001f');		
		
		// number of time windows, followed by each window's bounds
		buffer.append(this.segments.size());
		buffer.append('\u001f');		
		
		// Each element must be a TimeWindow. Each window adds its start and end after the count.
		for(int i = 0; i < this.segments.size(); ++i)
		{
			TimeWindow ti = (TimeWindow)this.segments.get(i);
			buffer.append(ti.getStartTime());
			buffer.append('\u001f');	
			
			buffer.append(ti.getEndTime());
			buffer.append('\u001f');	
		}
		
		buffer.append(this.weight);
		buffer.append('\u001f');	
		
		return true;
	}

	@Override
	public String getKey() {
		return "511";
	}
	
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);
		
		// The reply order is street, latitude, city, region, postal, distance. Strings and doubles
		// alternate, so reordering a read shifts every later field.
		this.street = FrameCodec.readUntilSeparator(fields, pos);
		this.latitude = FrameCodec.readDouble(fields, pos);
		this.city = FrameCodec.readUntilSeparator(fields, pos);
		this.region = FrameCodec.readUntilSeparator(fields, pos);
		this.postal = FrameCodec.readUntilSeparator(fields, pos);
		this.distance = FrameCodec.readDouble(fields, pos);
		
		return true;
	}
	public String getRegion() {
		return this.region;
	}
	public String getCity() {
		return this.city;
	}
	public double getDistance() {
		return this.distance;
	}
	public String getPostal() {
		return this.postal;
	}
	public String getStreet() {
		return this.street;
	}
	public double getLatitude() {
		return this.latitude;
	}
}
