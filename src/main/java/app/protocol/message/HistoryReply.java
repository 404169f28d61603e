package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.ByteConverter;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.MessageRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Requests records since a given value. Parsing appends MessageRecord objects to records, which is
 * created once per instance.
 */
public class HistoryReply extends BaseMessage {
	public long since;
	public ArrayList records = new ArrayList();
	
	public HistoryReply(String userId, String password, 
			String languageCode, long since)
	{	
		super(userId, password, languageCode);
		this.since = since;
	}
	
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		buffer.append(this.since);
		buffer.append('\u001f');
		
		return true;
	}

	@Override
	public String getKey() {
		return "195";
	}
	
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);
		
		int n = FrameCodec.readInteger(fields, pos);
		
		//now get the message records
		
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		for(int jj = 0; jj < n; ++jj) {
			MessageRecord message = null;
			
			try {
				message = new MessageRecord();
				message.setTimestamp(FrameCodec.readLongField(fields, pos));
				message.setStatus(FrameCodec.readInteger(fields, pos));

				String text = null;
			
				// the body layout depends on the message status
				switch(message.getStatus()) {
					case 2:
						// A two-unit length prefix gives how many raw units to read. These are
						// turned into bytes and decoded as UTF-8.
						int length = (int)FrameCodec.readLong(fields, pos, 2);
						text = FrameCodec.readRaw(fields, pos, length);
						text = new String(ByteConverter.toBytes(text), "UTF-8");
					break;

					// These statuses carry text, then a length-prefixed thumbnail, then a received
					// time.
					case 16:
					case 46:
					case 5:
					case 6:
						text = FrameCodec.readUntilSeparator(fields, pos);
						byte[] payload = ByteConverter.toBytes(FrameCodec.readRaw(fields, pos, (int)FrameCodec.readLong(fields, pos, 2)));
						message.setThumbnail(payload);
						message.setReceivedAt(FrameCodec.readLongField(fields, pos));
						break;
					case 25:
						// Four '|'-terminated parts are rejoined with '|' into the text. A
						// separator-terminated field after the thumbnail is skipped.
						text = FrameCodec.readUntilChar(fields, '|', pos) + "|" + FrameCodec.readUntilChar(fields, '|', pos);
						text = text + "|" + FrameCodec.readUntilChar(fields, '|', pos);
						text = text + "|" + FrameCodec.readUntilChar(fields, '|', pos);
						message.setThumbnail(ByteConverter.toBytes(FrameCodec.readRaw(fields, pos, (int)FrameCodec.readLong(fields, pos, 2))));
						FrameCodec.readUntilSeparator(fields, pos);
						break;
					case 27:
						// The first part selects the layout: A, U or D. Any other value keeps only
						// that part as text.
						text = FrameCodec.readUntilChar(fields, '|', pos);
						if(text.equals("A")) {
							text = text + "|" + FrameCodec.readUntilChar(fields, ',', pos);
							text = text + "," + FrameCodec.readUntilChar(fields, ',', pos);
							text = text + "," + FrameCodec.readUntilSeparator(fields, pos);
						}
						else if(text.equals("U")) {
							text = text + "|" + FrameCodec.readUntilChar(fields, ',', pos);
							text = text + "," + FrameCodec.readUntilChar(fields, ',', pos);
							// a thumbnail follows unless the field ends here
							if((char)(int)FrameCodec.readLong(fields, pos, 1) != '\u001f') {
								pos.setValue(pos.getValueAsInt()-1);
								message.setThumbnail(ByteConverter.toBytes(FrameCodec.readRaw(fields, pos, (int)FrameCodec.readLong(fields, pos, 2))));
								FrameCodec.readUntilSeparator(fields, pos);
							}
						}
						else if(text.equals("D")) {
							// D is followed by a count and then that many comma-terminated items,
							// joined as "D|a,b,c". A non-numeric count throws and fails the
							// parse.
							int count = Integer.parseInt(FrameCodec.readUntilChar(fields, '|', pos));
							for(int i = 0; i < count; ++i) {
								if(i == 0) {
									text = text + "|" + FrameCodec.readUntilChar(fields, ',', pos);
								}
								else {
									text = text + "," + FrameCodec.readUntilChar(fields, ',', pos);
								}
							}
							FrameCodec.readUntilSeparator(fields, pos);
						}
						break;
					case 21:
						message.setThumbnail(ByteConverter.toBytes(FrameCodec.readRaw(fields, pos, (int)FrameCodec.readLong(fields, pos, 2))));
						text = FrameCodec.readUntilSeparator(fields, pos);
						break;
					default:
						text = FrameCodec.readUntilSeparator(fields, pos);
						break;
				}
					
				message.setText(text);
					
				// sync time, optionally followed by the size
				String extra = FrameCodec.readUntilSeparator(fields, pos);
				// "1700|42" gives sync time 1700 and size 42, while "1700" gives size -1.
				// Non-numeric parts throw and fail the parse.
				String[] parts = extra.split("[|]");
				if(parts.length > 1) {
					message.setSyncTime(Long.parseLong(parts[0]));
					message.setSize(Long.parseLong(parts[1]));
				}
				else {
					message.setSyncTime(Long.parseLong(parts[0]));
					message.setSize(-1L);
				}
					
				//get the message time
				try	{
					String dateText = FrameCodec.readUntilSeparator(fields, pos);
					message.setDate(df.parse(dateText));
				}
				catch (ParseException e) {
					// An unparseable date falls back to the current time instead of dropping the
					// record.
					message.setDate(new Date());
				}
					
				// trailing field, not used
				FrameCodec.readLongField(fields, pos);
					
				records.add(message);
			} catch (Exception e) {
				return false;
			}
		}
		
		return true;
	}
	
}
