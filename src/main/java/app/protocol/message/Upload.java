package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.ByteConverter;
import com.quadatro.viva.globaltools.IntCounter;

public class Upload extends BaseMessage {
	public long ownerId;
	public String action;
	public long groupId;
	public String groupName;
	public String description;
	public byte[] data;
	public String isPublic;
	public long createdGroupId;
	
	public Upload(String owner, String recipient, String reference,long ownerId,String action,long groupId,
			String groupName,String description,byte[] data,String isPublic)
	{
		super(owner, recipient, reference);
		this.ownerId = ownerId;
		this.action = action;
		this.groupId = groupId;
		this.groupName = groupName;
		this.description = description;
		this.data = data;
		this.isPublic = isPublic;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		buffer.append(this.ownerId);
		
		buffer.append('\u001f');
		
		buffer.append(this.action);
		buffer.append(this.groupId);
		buffer.append('\u001f');
		
		try {
			// The group name and description are converted from their UTF-8 bytes before being
			// appended. If that throws, the unconverted string is appended instead.
			this.groupName= ByteConverter.bytesToString(this.groupName.getBytes("UTF-8"));
		}
		catch (Exception e) {
			;
		}
		buffer.append(this.groupName);
		buffer.append('\u001f');
		
		try {
			this.description= ByteConverter.bytesToString(this.description.getBytes("UTF-8"));
		}
		catch (Exception e) {
			;
		}
		buffer.append(this.description);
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
		
		// isPublic is appended last, with no separator after it.
		buffer.append(this.isPublic);
		
		return true;
	}
		
	@Override
	public String getKey() {
		return "308";
	}
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);
		
		// The reply carries only the created group's id after the base fields.
		this.createdGroupId = FrameCodec.readLongField(fields, pos);
		return true;
	}
	public long getCreatedGroupId() {
		return this.createdGroupId;
	}
}
