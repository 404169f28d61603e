package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.TimeWindow;

import java.util.ArrayList;

/**
 * Request keyed "512" sends a time range and a list of windows. The reply is read into a different
 * set of fields.
 */
public class HistoryEntry extends BaseMessage {
	public long startTime;
	public long endTime;
	public ArrayList parts;
	public String note;
	public String source2;
	public String title;
	public String code;
	public String label;
	public double score;
	
	public HistoryEntry(String userId, String type, String tag, 
			int partCount, long startTime, long endTime,ArrayList parts, String source, String note)
	{
		
		super(userId, type, tag, partCount);
		this.startTime = startTime;
		this.endTime = endTime;
		this.parts = parts;
		this.note = source;
		this.source2 = note;
	}
	
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		buffer.append(this.startTime);
		buffer.append('\u001f');		
		
		buffer.append(this.endTime);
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
		
		buffer.append(this.note);
		buffer.append('\u001f');	
		
		buffer.append(this.source2);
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

		// This overwrites the startTime that was sent with the value from the reply.
		this.startTime = FrameCodec.readLongField(fields, pos);
		this.title = FrameCodec.readUntilSeparator(fields, pos);
		this.code = FrameCodec.readUntilSeparator(fields, pos);
		this.label = FrameCodec.readUntilSeparator(fields, pos);
		this.score = FrameCodec.readDouble(fields, pos);
		return true;
	}
	
	public String getTitle() {
		return this.title;
	}
	public String getLabel() {
		return this.label;
	}
	public double getScore() {
		return this.score;
	}
	public String getCode() {
		return this.code;
	}
}
