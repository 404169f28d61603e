package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.ByteConverter;
import com.quadatro.viva.globaltools.IntCounter;

public class Upload extends BaseMessage {
	public long ownerId;
	public String fileName;
	public long modified;
	public String description;
	public String title;
	public byte[] data;
	public String footer;
	public long size;
	
	public Upload(String owner, String recipient, String reference,long ownerId,String fileName,long modified,
			String description,String title,byte[] data,String footer)
	{
		super(owner, recipient, reference);
		this.ownerId = ownerId;
		this.fileName = fileName;
		this.modified = modified;
		this.description = description;
		this.title = title;
		this.data = data;
		this.footer = footer;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		buffer.append(this.ownerId);
		
		buffer.append('\u001f');
		
		buffer.append(this.fileName);
		buffer.append(this.modified);
		buffer.append('\u001f');
		
		try {
			// Description and title are converted from their UTF-8 bytes before being appended. If
			// that throws, the unconverted string is appended instead.
			this.description= ByteConverter.bytesToString(this.description.getBytes("UTF-8"));
		}
		catch (Exception e) {
			;
		}
		buffer.append(this.description);
		buffer.append('\u001f');
		
		try {
			this.title= ByteConverter.bytesToString(this.title.getBytes("UTF-8"));
		}
		catch (Exception e) {
			;
		}
		buffer.append(this.title);
		buffer.append('\u001f');
		
		// "F" marks no data. "T" is followed by a two-unit length and then the bytes themselves.
		if(this.data == null)
		{
			buffer.append("F");
		}
			
		if(this.data != null)
		{
			buffer.append("T");
			// the length of the binary data
			buffer.append(ByteConverter.bytesToString(ByteConverter.longToBytes(this.data.length, 2)));
			
			// the binary data itself
			buffer.append(ByteConverter.bytesToString(this.data));
		}
		
		// The footer is appended last, with no separator after it.
		buffer.append(this.footer);
		
		return true;
	}
		
	@Override
	public String getKey() {
		return "308";
	}
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);
		
		// The reply carries only a size after the base fields.
		this.size = FrameCodec.readLongField(fields, pos);
		return true;
	}
	public long getSize() {
		return this.size;
	}
}
